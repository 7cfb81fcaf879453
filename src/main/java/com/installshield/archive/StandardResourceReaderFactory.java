/*
 * Makes ResourceReaders for a URL, a file, an already open stream or a zip entry. It also keeps
 * the zips it opens so that close() can release them once writing is done.
 */
package com.installshield.archive;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Makes readers that open their resource only when it is written.
 */
public class StandardResourceReaderFactory
{
	private String resPath;
	private Vector archives = new Vector();

	public StandardResourceReaderFactory(String resPath) {
		this.resPath = resPath;
	}

	/** an absolute name as it is, else the name below the resource path **/
	public File getFile(String name) {
		File file = new File(name);
		// With resPath "/tmp/res", "a/B.class" becomes /tmp/res/a/B.class.
		return file.isAbsolute() ? file : new File(resPath, name);
	}

	public ResourceReader createResourceReader(final URL url) {
		return new ResourceReader() {
			public InputStream getInputStream() throws IOException {
				return url.openStream();
			}
		};
	}

	public ResourceReader createResourceReader(String name) {
		// The name is resolved now, but the file is opened only by getInputStream, so it only
		// needs to exist at write time.
		final File file = getFile(name);
		return new ResourceReader() {
			public InputStream getInputStream() throws IOException {
				return new FileInputStream(file);
			}
		};
	}

	public ResourceReader createResourceReader(final InputStream in) {
		return new ResourceReader() {
			public InputStream getInputStream() {
				// Returns the same stream on every call, so once it has been written and closed it
				// cannot be read again.
				return in;
			}
		};
	}

	public ResourceReader createResourceReader(final ZipFile archive, final ZipEntry entry) {
		return new ResourceReader() {
			public InputStream getInputStream() throws IOException {
				// Needs the archive still open, so close() must come after writing.
				return archive.getInputStream(entry);
			}
		};
	}

	/** opens the archive and keeps it open until close() **/
	public ZipFile openArchive(String name) throws IOException {
		ZipFile archive = new ZipFile(getFile(name));
		archives.addElement(archive);
		return archive;
	}

	public void close() throws IOException {
		for (int i = 0; i < archives.size(); i++)
			((ZipFile) archives.elementAt(i)).close();
		// Clearing the list lets close() run twice.
		archives.removeAllElements();
	}
}
