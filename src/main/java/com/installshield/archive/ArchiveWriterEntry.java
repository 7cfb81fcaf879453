package com.installshield.archive;

import com.installshield.archive.index.ArchiveIndexEntry;
import com.installshield.util.ZipUtils;

/**
 * An entry of an archive: type 1 is fixed (always on media 1), type 2 spannable and indexed.
 */
public class ArchiveWriterEntry
{
	private int type;
	private String name;
	private ArchiveIndexEntry indexEntry;

	public ArchiveWriterEntry(int type, String name) {
		this.type = type;
		this.name = ZipUtils.cleanZipEntry(name);
	}

	public ArchiveWriterEntry(String name, ArchiveIndexEntry indexEntry) {
		this(2, name);
		this.indexEntry = indexEntry;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public ArchiveIndexEntry getIndexEntry() {
		return indexEntry;
	}
}
