package com.installshield.archive.index;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Vector;

public class ArchiveIndexWriter
{
	private String tempIndexName;
	private Vector entries = new Vector();

	public ArchiveIndexWriter(String tempIndexName) {
		this.tempIndexName = tempIndexName;
	}

	public void addEntry(ArchiveIndexEntry entry) {
		entries.addElement(entry);
	}

	public String getIndexName() {
		return "index";
	}

	public String getTempIndexName() {
		return tempIndexName;
	}

	/**
	 * Writes every entry so far, as one Vector, to the temp index file; may run again.
	 */
	public void close() throws IOException {
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tempIndexName));
		try {
			out.writeObject(entries);
		} finally {
			out.close();
		}
	}
}
