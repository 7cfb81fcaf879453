/*
 * Collects resources to store, each a reader paired with a writer, in one of two queues chosen by
 * the writer's entry type, and later writes a queue in order. Readers come from the reader factory
 * and open their data only at write time. Writers come from the writer factory and carry the entry
 * name and the archive stream. initialize must run before any put, since every put method uses
 * both factories.
 */
package com.installshield.archive;

import com.installshield.archive.index.ArchiveIndexEntry;
import com.installshield.util.FileAttributes;
import com.installshield.util.GenericProgress;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Queues resources, each as a reader and a writer, and writes them: fixed resources always go on
 * media 1, spannable ones may span the media.
 */
public class ArchiveWriter
{
	protected StandardResourceReaderFactory readerFactory;
	protected ArchiveResourceWriterFactory writerFactory;
	/**
	 * Each element is an Object[] of {reader, writer}; putResource picks the queue, and write
	 * reads index 0 as the reader and index 1 as the writer.
	 */
	private Vector fixedResources = new Vector();
	private Vector spannableResources = new Vector();
	private boolean canceled = false;

	public void initialize(StandardResourceReaderFactory reader, ArchiveResourceWriterFactory writer) {
		readerFactory = reader;
		writerFactory = writer;
	}

	public StandardResourceReaderFactory getResourceReaderFactory() {
		return readerFactory;
	}

	public ArchiveResourceWriterFactory getResourceWriterFactory() {
		return writerFactory;
	}

	public Vector getFixedResources() {
		return fixedResources;
	}

	public Vector getSpannableResources() {
		return spannableResources;
	}

	public void putResource(ResourceReader reader, ResourceWriter writer) {
		Object[] resource = { reader, writer };
		// Only type 1 entries go to the fixed queue; every other type, such as the type 2 entries
		// of normal and indexed writers, goes to the spannable queue.
		if (writer.getEntry().getType() == 1)
			fixedResources.addElement(resource);
		else
			spannableResources.addElement(resource);
	}

	public void putClassResource(String path, String remotePath) throws IOException {
		// The reader factory resolves path (absolute, or below its resource path), and the writer
		// stores it as a type 1 entry under remotePath.
		putResource(readerFactory.createResourceReader(path), writerFactory.createResourceWriter(remotePath));
	}

	public void putClassResource(InputStream in, String remotePath) throws IOException {
		// The stream is read once, at write time, and the ResourceWriter closes it afterwards.
		putResource(readerFactory.createResourceReader(in), writerFactory.createResourceWriter(remotePath));
	}

	/** puts each file entry of the archive at path that filter accepts, under its own name **/
	public void putArchive(String path, ArchiveFilter filter) throws IOException {
		// The zip stays open in the reader factory after this loop, because each reader opens its
		// entry only at write time; the factory's close() ends it.
		ZipFile archive = readerFactory.openArchive(path);
		for (Enumeration e = archive.entries(); e.hasMoreElements(); ) {
			ZipEntry entry = (ZipEntry) e.nextElement();
			// Folder entries and names the filter rejects are skipped; each kept entry is queued
			// as a type 1 resource under its own name.
			if (!entry.isDirectory() && filter.accept(entry.getName()))
				putResource(readerFactory.createResourceReader(archive, entry), writerFactory.createResourceWriter(entry.getName()));
		}
	}

	public ArchiveIndexEntry putNormalResource(String name, String remoteName) throws IOException {
		// A relative name resolves below the reader factory's resource path and is then passed on
		// as a file URL.
		return putNormalResource(readerFactory.getFile(name).toURI().toURL(), remoteName);
	}

	public ArchiveIndexEntry putNormalResource(URL url, String resPath) throws IOException {
		// The size is the URL's content length, which is -1 when unknown; the entry has type 0, no
		// attributes or checksum, and level -1, and it is returned but not added to the index.
		ArchiveIndexEntry entry = new ArchiveIndexEntry(0, resPath, url.openConnection().getContentLength(), null, null, null, -1);
		putResource(readerFactory.createResourceReader(url), writerFactory.createNormalResourceWriter(entry, resPath).getResourceWriter());
		return entry;
	}

	public ArchiveIndexEntry putIndexedResource(URL url, int type, String zipName, FileAttributes attributes, long origSize, byte[] checkSumBytes) throws IOException {
		// Same as putExternalResource with no checksum class and compression level -1.
		return putExternalResource(url, type, zipName, attributes, origSize, null, checkSumBytes, -1);
	}

	public ArchiveIndexEntry putExternalResource(URL url, int type, String zipName, FileAttributes attributes, long origSize, String checksumImplClassName, byte[] checkSumBytes, int compressionLevel) throws IOException {
		ArchiveIndexEntry entry = new ArchiveIndexEntry(type, zipName, origSize, attributes, checksumImplClassName, checkSumBytes, compressionLevel);
		// Unlike putNormalResource, the writer factory adds this entry to the archive index at
		// once, so it is saved whenever the index is written.
		putResource(readerFactory.createResourceReader(url), writerFactory.createIndexedResourceWriter(entry, zipName).getResourceWriter());
		return entry;
	}

	public synchronized void cancel() {
		// Stops write only before its next resource; a resource already being copied finishes.
		canceled = true;
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void logEvent(String key, String msg) {
		// Only the key "err" goes to standard error; start, end and other keys go to standard
		// output.
		if ("err".equals(key))
			System.err.println(msg);
		else
			System.out.println(msg);
	}

	/**
	 * Writes the queued resources in order until cancelled; a resource that fails is logged and
	 * the next one written.
	 */
	public void write(Vector resources, GenericProgress progress, String label, String startKey, String endKey) {
		logEvent(startKey, "Started writing " + label);
		// isCanceled is checked before each resource, so a cancel lets the current one finish and
		// skips the rest; an empty queue logs only the start and end lines.
		for (int i = 0; i < resources.size() && !isCanceled(); i++) {
			Object[] resource = (Object[]) resources.elementAt(i);
			try {
				((ResourceWriter) resource[1]).write(((ResourceReader) resource[0]).getInputStream());
			} catch (IOException e) {
				// An IOException from opening the reader's stream or from writing is caught here,
				// so one failed resource does not stop the loop.
				logEvent("err", e.getMessage());
			}
		}
		logEvent(endKey, "Finished writing " + label);
	}
}
