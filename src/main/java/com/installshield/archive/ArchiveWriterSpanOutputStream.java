/*
 * Buffers each entry in memory and, when the entry is closed, picks its medium and copies it into
 * that medium's zip. A type 2 entry goes on the current medium unless it would overflow, and then
 * on the next one; every other type goes on medium 1. Byte counts are kept in the MediaBytesTable,
 * and the media zips, which share this stream's index, are made when first needed.
 */
package com.installshield.archive;

import com.installshield.archive.index.ArchiveIndexWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * An archive spanned over media of mediaSize bytes: media 1 is the zip archiveName in
 * destPath/archiveDir, media n the zip masterFileRoot + n + ".jar" beside it.
 */
public class ArchiveWriterSpanOutputStream extends ArchiveWriterOutputStream
{
	private String destPath;
	private String archiveDir;
	private String archiveName;
	private String archiveLabel;
	private String masterFileRoot;
	private long mediaSize;
	private MediaBytesTable mediaBytes;
	private Vector media = new Vector();
	private int currentMedia = 1;
	private ArchiveWriterEntry entry;
	private ByteArrayOutputStream buffer;

	public ArchiveWriterSpanOutputStream(String destPath, String archiveDir, String archiveName, String archiveLabel, String masterFileRoot, ArchiveIndexWriter index, long mediaSize, long blockSize) {
		super(index);
		this.destPath = destPath;
		this.archiveDir = archiveDir;
		this.archiveName = archiveName;
		this.archiveLabel = archiveLabel;
		this.masterFileRoot = masterFileRoot;
		this.mediaSize = mediaSize;
		mediaBytes = new MediaBytesTable(blockSize);
	}

	public MediaBytesTable getMediaBytesTable() {
		return mediaBytes;
	}

	private ArchiveWriterZipOutputStream getMedia(int n) {
		// Makes every missing medium up to n, in order; with none made, n = 3 adds archiveName,
		// then masterFileRoot + "2.jar", then masterFileRoot + "3.jar".
		while (media.size() < n) {
			int next = media.size() + 1;
			String name = (next == 1) ? archiveName : masterFileRoot + next + ".jar";
			media.addElement(new ArchiveWriterZipOutputStream(destPath, archiveDir, name, archiveLabel, getIndex()));
		}
		return (ArchiveWriterZipOutputStream) media.elementAt(n - 1);
	}

	/** the entry is held until closeEntry(), when its size decides its medium **/
	public void putNextEntry(ArchiveWriterEntry entry) throws IOException {
		this.entry = entry;
		buffer = new ByteArrayOutputStream();
	}

	public void closeEntry() throws IOException {
		int n = 1;
		if (entry.getType() == 2) {
			long used = mediaBytes.getBytes(currentMedia);
			// With mediaSize 65536, 61440 used and a 5000-byte entry, 66440 > 65536, so the entry
			// moves to medium 2. A medium with nothing used takes the entry however large it is,
			// and the current medium never goes back.
			if (used > 0 && used + buffer.size() > mediaSize)
				currentMedia++;
			n = currentMedia;
			// The index entry records which medium holds the data.
			entry.getIndexEntry().setMedia(n);
		}
		// Counted in whole blocks, so fixed entries on medium 1 also cut the room that spannable
		// entries have there.
		mediaBytes.add(n, buffer.size());
		ArchiveWriterZipOutputStream out = getMedia(n);
		out.putNextEntry(entry);
		buffer.writeTo(out);
		out.closeEntry();
		entry = null;
		buffer = null;
	}

	public void write(int b) throws IOException {
		buffer.write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		buffer.write(b, off, len);
	}

	/**
	 * Closes each medium's zip made so far; a medium never written has no zip.
	 */
	public void close() throws IOException {
		for (int i = 0; i < media.size(); i++)
			((ArchiveWriterZipOutputStream) media.elementAt(i)).close();
	}
}
