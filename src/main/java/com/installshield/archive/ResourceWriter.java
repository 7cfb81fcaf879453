/*
 * Pairs one archive entry with the stream it goes to, and copies a source into that stream as one
 * whole entry.
 */
package com.installshield.archive;

import com.installshield.util.FileUtils;

import java.io.IOException;
import java.io.InputStream;

public class ResourceWriter
{
	private ArchiveWriterOutputStream out;
	private ArchiveWriterEntry entry;

	public ResourceWriter(ArchiveWriterOutputStream out, ArchiveWriterEntry entry) {
		this.out = out;
		this.entry = entry;
	}

	public ArchiveWriterEntry getEntry() {
		return entry;
	}

	/**
	 * Stores what in holds as this writer's entry, then closes in.
	 */
	public void write(InputStream in) throws IOException {
		try {
			// If copying fails, closeEntry is skipped, but the source is still closed.
			out.putNextEntry(entry);
			FileUtils.copy(in, out);
			out.closeEntry();
		} finally {
			in.close();
		}
	}
}
