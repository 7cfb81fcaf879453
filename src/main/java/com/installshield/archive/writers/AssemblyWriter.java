/*
 * Gathers a product's classes, packages, resource bundles, serialized definitions and other
 * resources into queues, then writes them as one zip. Relative names resolve below tempResPath.
 * Class files, streams and definitions become fixed entries. Normal resources are queued here as
 * spannable entries when storeResources is set; otherwise they go to installWriter. The write
 * method that takes an installWriter must come after all puts, since it finishes and closes the
 * zip and the reader factory.
 */
package com.installshield.archive.writers;

import com.installshield.archive.ArchiveResourceWriterFactory;
import com.installshield.archive.ArchiveWriter;
import com.installshield.archive.ArchiveWriterZipOutputStream;
import com.installshield.archive.StandardResourceReaderFactory;
import com.installshield.archive.UnknownResourceTypeException;
import com.installshield.archive.index.ArchiveIndexEntry;
import com.installshield.archive.index.ArchiveIndexWriter;
import com.installshield.util.GenericProgress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.Locale;
import java.util.Properties;

/**
 * Writes the product data to the zip assembly.jar in a temp folder; the installer stores that zip
 * as the product's install data.
 */
public class AssemblyWriter extends ArchiveWriter
{
	/**
	 * Filled by the constructor and stored as product.inf when the zip is written.
	 */
	private Properties productInf = new Properties();
	/**
	 * When true, normal resources go into this zip; when false, they are handed to installWriter.
	 */
	private boolean storeResources;
	private BaseInstallWriter installWriter;
	private String archiveFileName;
	private ArchiveWriterZipOutputStream archiveOut;

	public AssemblyWriter(String productUUID, String productVersion, String productName, int installPrecedence, int uninstallPrecedence, boolean update, String tempAssemblyDir, String tempDir, String tempResPath, ArchiveIndexWriter index, boolean storeResources, BaseInstallWriter installWriter) {
		productInf.put("uuid", productUUID);
		productInf.put("version", productVersion);
		productInf.put("name", productName);
		productInf.put("install.precedence", String.valueOf(installPrecedence));
		productInf.put("uninstall.precedence", String.valueOf(uninstallPrecedence));
		productInf.put("update", String.valueOf(update));
		this.storeResources = storeResources;
		this.installWriter = installWriter;
		// Both the returned name and archiveOut refer to assembly.jar in tempAssemblyDir; nothing
		// is opened until the first entry is written.
		archiveFileName = new File(tempAssemblyDir, "assembly.jar").getPath();
		archiveOut = new ArchiveWriterZipOutputStream(tempAssemblyDir, "", "assembly.jar", null, index);
		// Relative names are read below tempResPath, and every writer writes to archiveOut, whose
		// index is saved when archiveOut finishes.
		initialize(new StandardResourceReaderFactory(tempResPath), new ArchiveResourceWriterFactory(archiveOut, tempDir));
	}

	public String getArchiveFileName() {
		return archiveFileName;
	}

	public void putClass(String className) throws IOException {
		// For example, "com.x.Foo" becomes "com/x/Foo.class", read below tempResPath and stored
		// under that same name.
		putClassResource(className.replace('.', '/') + ".class");
	}

	/** stores the class file that the class loader finds for className at resPath **/
	public void putClassFromSource(String className, String resPath) throws IOException {
		// Searches the class loader that loaded AssemblyWriter; if it finds nothing, a
		// FileNotFoundException naming the class is thrown.
		URL url = getClass().getClassLoader().getResource(className.replace('.', '/') + ".class");
		if (url == null)
			throw new FileNotFoundException(className);
		putResource(readerFactory.createResourceReader(url), writerFactory.createResourceWriter(resPath));
	}

	public void putClassResource(String resPath) throws IOException {
		putClassResource(resPath, resPath);
	}

	public void putPackage(String packagePath) throws IOException {
		putPackage(packagePath, false);
	}

	public void putPackage(String packagePath, boolean recursive) throws IOException {
		// Each file in the folder is queued as packagePath/name; subfolders are followed only when
		// recursive is true.
		String[] names = list(packagePath);
		for (int i = 0; i < names.length; i++) {
			String path = packagePath + "/" + names[i];
			if (!readerFactory.getFile(path).isDirectory())
				putClassResource(path);
			else if (recursive)
				putPackage(path, true);
		}
	}

	/** the package's default bundles and those of the given locales **/
	public void putResourceBundles(String packagePath, Locale[] locale) throws IOException {
		String[] names = list(packagePath);
		for (int i = 0; i < names.length; i++) {
			if (!names[i].endsWith(".properties"))
				continue;
			String base = names[i].substring(0, names[i].length() - ".properties".length());
			// For example, with locale fr, Msgs.properties has no '_' and is kept,
			// Msgs_fr.properties ends with "_fr" and is kept, and Msgs_de.properties is skipped.
			boolean put = base.indexOf('_') < 0;
			for (int j = 0; j < locale.length; j++)
				put = put || base.endsWith("_" + locale[j]);
			if (put)
				putClassResource(packagePath + "/" + names[i]);
		}
	}

	private String[] list(String packagePath) throws FileNotFoundException {
		String[] names = readerFactory.getFile(packagePath).list();
		// File.list gives null when the path is not a readable folder.
		if (names == null)
			throw new FileNotFoundException(packagePath);
		return names;
	}

	public void putResource(InputStream source, String resPath) throws IOException {
		// A stream becomes a fixed entry, while the URL and path forms below become normal
		// resources.
		putClassResource(source, resPath);
	}

	public void putResource(URL absoluteURL, String resPath) throws IOException {
		putNormalResource(absoluteURL, resPath);
	}

	public void putResource(String path, String remotePath) throws IOException {
		putNormalResource(path, remotePath);
	}

	/** writes definitionClass, then obj, to resPath **/
	public void putDefinition(Object obj, Class definitionClass, String resPath) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Writes the Class object first and obj second, so a reader must read them in that order;
		// obj must be Serializable.
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(definitionClass);
		out.writeObject(obj);
		out.close();
		// Stored as a fixed entry.
		putClassResource(new ByteArrayInputStream(bytes.toByteArray()), resPath);
	}

	public void putDefinition(URL objURL, String resPath) throws IOException {
		// Content that is already serialized is copied as it is, as a fixed entry.
		putResource(readerFactory.createResourceReader(objURL), writerFactory.createResourceWriter(resPath));
	}

	public void putApplicationResource(String packageOrResource, String version) throws IOException {
		// A folder is added with all its subfolders; anything else is added as one file.
		if (readerFactory.getFile(packageOrResource).isDirectory())
			putPackage(packageOrResource, true);
		else
			putClassResource(packageOrResource);
	}

	/** when spanning, the resource is handed to the installer to be spanned with its own **/
	public ArchiveIndexEntry putNormalResource(URL url, String resPath) throws IOException {
		// When storeResources is true, the resource is queued here as a spannable type 2 entry;
		// when false, nothing is queued here. An entry with the same values is built for
		// installWriter, and it is returned either way.
		if (storeResources)
			return super.putNormalResource(url, resPath);
		ArchiveIndexEntry entry = new ArchiveIndexEntry(0, resPath, url.openConnection().getContentLength(), null, null, null, -1);
		installWriter.putNormalAssemblyResource(url, entry, resPath);
		return entry;
	}

	public void putOther(String resPath, Object localFile, Object cls) throws UnknownResourceTypeException, IOException {
		// cls as a Class wins first; then localFile is tried as a path String, a URL and an
		// InputStream, in that order.
		if (cls instanceof Class)
			putDefinition(localFile, (Class) cls, resPath);
		else if (localFile instanceof String)
			putResource((String) localFile, resPath);
		else if (localFile instanceof URL)
			putResource((URL) localFile, resPath);
		else if (localFile instanceof InputStream)
			putResource((InputStream) localFile, resPath);
		else
			throw new UnknownResourceTypeException("Unknown resource type for " + resPath);
	}

	/**
	 * Writes product.inf and the queued resources, then finishes the zip, which stores the index.
	 */
	public void write(BaseInstallWriter installWriter, String label, GenericProgress progress) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		productInf.store(out, null);
		// Queued after the other fixed resources, so it is written last among them.
		putClassResource(new ByteArrayInputStream(out.toByteArray()), "product.inf");
		// Fixed resources are written before spannable ones.
		write(getFixedResources(), progress, label, "msg1.write.fixed.res.started", "msg1.write.fixed.res.finished");
		write(getSpannableResources(), progress, label, "msg1.write.span.res.started", "msg1.write.span.res.finished");
		// Finishing stores the index entry and the zip's central directory.
		archiveOut.finish();
		archiveOut.close();
		// Closes the zips opened by putArchive; this comes after writing because their readers
		// read from them.
		getResourceReaderFactory().close();
	}
}
