package com.installshield.archive;

import com.installshield.archive.index.ArchiveIndexWriter;
import com.installshield.util.FileUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An installer archive: entries are put, written to and closed one at a time.
 */
public abstract class ArchiveWriterOutputStream extends OutputStream
{
	private ArchiveIndexWriter index;

	public ArchiveWriterOutputStream(ArchiveIndexWriter index) {
		this.index = index;
	}

	public ArchiveIndexWriter getIndex() {
		return index;
	}

	public abstract void putNextEntry(ArchiveWriterEntry entry) throws IOException;

	public abstract void closeEntry() throws IOException;

	public void finish() throws IOException {
		prepareForArchiveIndex();
		finalizeArchiveIndex(index);
	}

	protected void prepareForArchiveIndex() throws IOException {
	}

	/** called once all fixed resources are written **/
	protected void finalizeFixedResources() throws IOException {
	}

	/** stores the index as a fixed entry **/
	protected void finalizeArchiveIndex(ArchiveIndexWriter index) throws IOException {
		index.close();
		putNextEntry(new ArchiveWriterEntry(1, index.getIndexName()));
		FileInputStream in = new FileInputStream(index.getTempIndexName());
		try {
			FileUtils.copy(in, this);
			closeEntry();
		} finally {
			in.close();
		}
	}
}
