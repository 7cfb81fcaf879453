/*
 * Writes entries into one zip file. The file, its folders and the archiveLabel zip comment are
 * made only on the first call that needs the zip.
 */
package com.installshield.archive;

import com.installshield.archive.index.ArchiveIndexWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The zip archiveName in destPath/archiveDir, made when it is first written.
 */
public class ArchiveWriterZipOutputStream extends ArchiveWriterOutputStream
{
	private File file;
	private String archiveLabel;
	private ZipOutputStream zip;

	public ArchiveWriterZipOutputStream(String destPath, String archiveDir, String archiveName, String archiveLabel, ArchiveIndexWriter index) {
		super(index);
		file = new File(new File(destPath, archiveDir), archiveName);
		this.archiveLabel = archiveLabel;
	}

	private ZipOutputStream getZip() throws IOException {
		if (zip == null) {
			file.getParentFile().mkdirs();
			zip = new ZipOutputStream(new FileOutputStream(file));
			zip.setComment(archiveLabel);
		}
		return zip;
	}

	public void putNextEntry(ArchiveWriterEntry entry) throws IOException {
		getZip().putNextEntry(new ZipEntry(entry.getName()));
	}

	public void closeEntry() throws IOException {
		getZip().closeEntry();
	}

	public void write(int b) throws IOException {
		getZip().write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		getZip().write(b, off, len);
	}

	/**
	 * The index is stored as the entry "index" before the zip's central directory is written; no
	 * entry can be added after this.
	 */
	public void finish() throws IOException {
		super.finish();
		getZip().finish();
	}

	/**
	 * If the zip was never needed, no file exists and there is nothing to close.
	 */
	public void close() throws IOException {
		if (zip != null)
			zip.close();
	}
}
