/*
 * Stores each archive entry as its own file under a folder instead of in a zip. putNextEntry opens
 * the file the entry names, writes go straight to it, and closeEntry closes it, so only one file
 * is open at a time.
 */
package com.installshield.archive;

import com.installshield.archive.index.ArchiveIndexWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The folder archiveName in destPath/archiveDir, each entry a file below it.
 */
public class ArchiveWriterDirOutputStream extends ArchiveWriterOutputStream
{
	private File dir;
	private OutputStream out;

	public ArchiveWriterDirOutputStream(String destPath, String archiveDir, String archiveName, String archiveLabel, ArchiveIndexWriter index) {
		super(index);
		dir = new File(new File(destPath, archiveDir), archiveName);
	}

	public void putNextEntry(ArchiveWriterEntry entry) throws IOException {
		// Closes any file still open, so calling putNextEntry twice without closeEntry leaves no
		// stream behind.
		closeEntry();
		File file = new File(dir, entry.getName());
		// Makes the folders for nested names such as a/b.txt.
		file.getParentFile().mkdirs();
		out = new FileOutputStream(file);
	}

	public void closeEntry() throws IOException {
		if (out != null)
			out.close();
		// Clearing out makes a second closeEntry do nothing.
		out = null;
	}

	public void write(int b) throws IOException {
		out.write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
	}
}
