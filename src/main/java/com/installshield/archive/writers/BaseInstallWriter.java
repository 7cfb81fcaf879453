/*
 * Builds an installer archive: product content passed to the put methods goes to an assembly
 * writer, while the bootstrap archive, engine jar, optional database library and run.inf go
 * straight into this writer's own archive stream. The constructor chooses a zip, directory or
 * spanned output stream from the archive type, creates a shared index, builds the run.inf data,
 * creates the assembly writer and then initializes the base writer. write() stores the installer
 * resources first, then the fixed resources, the assembly and the spannable resources, and finally
 * closes the stream. The nested stream classes add the product data (media map and install data)
 * when the index is prepared; the spanned variant instead rewrites the assembly zip so that it
 * carries the final index.
 */
package com.installshield.archive.writers;

import com.installshield.archive.AllArchiveFilter;
import com.installshield.archive.ArchiveFilter;
import com.installshield.archive.ArchiveResourceWriterFactory;
import com.installshield.archive.ArchiveTypeInfo;
import com.installshield.archive.ArchiveWriter;
import com.installshield.archive.ArchiveWriterDirOutputStream;
import com.installshield.archive.ArchiveWriterEntry;
import com.installshield.archive.ArchiveWriterOutputStream;
import com.installshield.archive.ArchiveWriterSpanOutputStream;
import com.installshield.archive.ArchiveWriterZipOutputStream;
import com.installshield.archive.IndexedResourceWriter;
import com.installshield.archive.StandardResourceReaderFactory;
import com.installshield.archive.UnknownResourceTypeException;
import com.installshield.archive.index.ArchiveIndex;
import com.installshield.archive.index.ArchiveIndexEntry;
import com.installshield.archive.index.ArchiveIndexWriter;
import com.installshield.boot.BootInf;
import com.installshield.boot.BootResourceCache;
import com.installshield.util.FileAttributes;
import com.installshield.util.FileUtils;
import com.installshield.util.GenericProgress;
import com.installshield.util.ZipUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class BaseInstallWriter extends ArchiveWriter
{
	/**
	 * Relative path used for every BootResourceCache in this class and set as the install resource
	 * path in run.inf.
	 */
	public static final String BOOT_RES_REL_PATH = "install";

	/**
	 * Receives the product resources; it writes into its own temp directory and is written out
	 * during write().
	 */
	private AssemblyWriter assemblyWriter;
	/**
	 * Set in the constructor for archive types 1 to 4 and replaceable through setArchiveOut.
	 */
	private ArchiveWriterOutputStream archiveOut;
	private String tempAssemblyDir;
	private String productUUID;
	private String productVersion;
	private String productName;
	private int productInstallPrecedence;
	private int productUninstallPrecedence;
	private String engineRes;
	private String databaseRes;
	private String bootstrapRes;
	/**
	 * True only for the spanned types 3 and 4; it decides whether normal and indexed resources go
	 * to the base writer or to the assembly writer, and when the assembly is written.
	 */
	private boolean spanAssemblies;
	/**
	 * Collects the run.inf content; putEngineExtension and putLibrary add jars to it until write()
	 * serializes it.
	 */
	private BootInf bootInf;

	/**
	 * Copies the file at filePath into the archive stream under resPath, then deletes the file.
	 */
	private static void storeProductData(ArchiveWriterOutputStream archiveStream, String filePath, String resPath) throws IOException {
		// closeEntry below runs only if the copy succeeds; a failed copy leaves the entry open and
		// propagates the exception.
		archiveStream.putNextEntry(new ArchiveWriterEntry(1, resPath));
		FileInputStream in = null;
		try {
			in = new FileInputStream(filePath);
			FileUtils.copy(in, archiveStream);
			archiveStream.closeEntry();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch(IOException e) {
				}
			}
		}

		// Reached only after a successful copy; errors while deleting the file or clearing its
		// temp record are ignored.
		try {
			new File(filePath).delete();
			FileUtils.clearTempFile(filePath);
		} catch(Exception e) {
		}
	}

	protected BaseInstallWriter(String destPath, String archiveDir, String archiveName, String archiveLabel, String productUUID, String productVersion, String productName, int installPrecedence, int uninstallPrecedence, String engineRes, String databaseRes, String bootstrapRes, String tempResPath, String tempDir, ArchiveTypeInfo archiveTypeInfo) throws IOException {
		if (archiveTypeInfo == null)
			throw new IllegalArgumentException("archive type info cannot be null");

		// The same index writer is passed to the output stream and to the assembly writer.
		ArchiveIndexWriter index = ArchiveIndex.getWriter(tempDir + "/" + "index");

		int archiveType = archiveTypeInfo.getArchiveType();

		// 1: zip, 2: directory, 3 and 4: spanned media
		if (archiveType == 1) {
			archiveOut = new InstallWriterZipOutputStream(destPath, archiveDir, archiveName, archiveLabel, index);
			spanAssemblies = false;
		}
		else if (archiveType == 2) {
			archiveOut = new InstallWriterDirOutputStream(destPath, archiveDir, archiveName, archiveLabel, index);
			spanAssemblies = false;
		}
		else if ((archiveType == 3) || (archiveType == 4)) {
			// The master file root is the archive name up to its first dot, so "setup.jar" gives
			// "setup"; a name without a dot makes indexOf return -1, and substring then throws
			// StringIndexOutOfBoundsException.
			String masterFileRoot = archiveName.substring(0, archiveName.indexOf("."));
			archiveOut = new InstallWriterSpanOutputStream(destPath, archiveDir, archiveName, archiveLabel, masterFileRoot, index, archiveTypeInfo.getMediaSize(), archiveTypeInfo.getBlockSize());
			spanAssemblies = true;
		}

		this.productUUID = productUUID;
		this.productVersion = productVersion;
		this.productName = productName;
		this.productInstallPrecedence = installPrecedence;
		this.productUninstallPrecedence = uninstallPrecedence;
		this.engineRes = engineRes;
		this.databaseRes = databaseRes;
		this.bootstrapRes = bootstrapRes;

		// createRunInf reads spanAssemblies, so this call must come after the branch that sets it.
		bootInf = createRunInf(productUUID, productVersion);
		bootInf.addInstallData(productUUID, productVersion);

		// create the assembly writer in its own temp directory
		tempAssemblyDir = FileUtils.createTempDir();
		// The assembly writer gets its own fresh temp directory, the shared index, this writer as
		// owner and !spanAssemblies, which is true for zip and directory archives.
		assemblyWriter = ArchiveWriterFactory.createAssemblyWriter(productUUID, productVersion, productName, installPrecedence, uninstallPrecedence, false, tempAssemblyDir, tempDir, tempResPath, index, !spanAssemblies, this);

		// Readers resolve sources under tempResPath, and writers put the data into archiveOut,
		// using tempDir for scratch files.
		initialize(new StandardResourceReaderFactory(tempResPath), new ArchiveResourceWriterFactory(archiveOut, tempDir));
	}

	protected AssemblyWriter getAssemblyWriter() {
		return assemblyWriter;
	}

	protected BootInf getBootInf() {
		return bootInf;
	}

	protected boolean getSpanAssemblies() {
		return spanAssemblies;
	}

	/**
	 * Fills a BootInf with fixed engine values and the root product, which becomes the run.inf
	 * written into the archive.
	 */
	private BootInf createRunInf(String productUUID, String productVersion) throws IOException {
		BootInf bootInf = new BootInf();
		bootInf.setInstallResourcePath(BOOT_RES_REL_PATH);
		bootInf.setEngineVersion("1.0");
		bootInf.setEngineUpdateVersion(Integer.toString(16));
		// loadClass throws NoClassDefFoundError if the wizard class cannot be found; only its
		// resolved name is stored.
		bootInf.setStartClass(loadClass("com.installshield.wizard.Wizard").getName());
		bootInf.setRootUUID(productUUID);
		bootInf.setRootVersion(productVersion);
		// The spanned flag in run.inf mirrors spanAssemblies at construction time.
		bootInf.setSpanned(spanAssemblies);
		return bootInf;
	}

	/**
	 * This and the following put methods hand product content to the assembly writer; the
	 * installer-level methods further down call the base class instead.
	 */
	public void putClassFromSource(String className, String resPath) throws IOException {
		assemblyWriter.putClassFromSource(className, resPath);
	}

	public void putClass(String className) throws IOException {
		assemblyWriter.putClass(className);
	}

	public void putClassResource(String resPath) throws IOException {
		assemblyWriter.putClassResource(resPath);
	}

	public void putClassResource(InputStream in, String version) throws IOException {
		assemblyWriter.putClassResource(in, version);
	}

	public void putPackage(String packagePath) throws IOException {
		assemblyWriter.putPackage(packagePath);
	}

	public void putPackage(String packagePath, boolean recursive) throws IOException {
		assemblyWriter.putPackage(packagePath, recursive);
	}

	public void putResourceBundles(String packagePath, Locale[] locale) throws IOException {
		assemblyWriter.putResourceBundles(packagePath, locale);
	}

	public void putResource(InputStream source, String resPath) throws IOException {
		assemblyWriter.putResource(source, resPath);
	}

	public void putResource(URL absoluteURL, String resPath) throws IOException {
		assemblyWriter.putResource(absoluteURL, resPath);
	}

	public void putResource(String path, String remotePath) throws IOException {
		assemblyWriter.putResource(path, remotePath);
	}

	public void putDefinition(Object obj, Class definitionClass, String resPath) throws IOException {
		assemblyWriter.putDefinition(obj, definitionClass, resPath);
	}

	public void putDefinition(URL objURL, String resPath) throws IOException {
		assemblyWriter.putDefinition(objURL, resPath);
	}

	public void putArchive(String resourceName, ArchiveFilter filter) throws IOException {
		assemblyWriter.putArchive(resourceName, filter);
	}

	/**
	 * Calls only the base class, so external resources go to this writer's archive and never to
	 * the assembly.
	 */
	public ArchiveIndexEntry putExternalResource(URL url, int type, String zipName, FileAttributes attributes, long origSize, String checksumImplClassName, byte[] checkSumBytes, int compressionLevel) throws IOException {
		return super.putExternalResource(url, type, zipName, attributes, origSize, checksumImplClassName, checkSumBytes, compressionLevel);
	}

	public void putApplicationResource(String packageOrResource, String version) throws IOException {
		assemblyWriter.putApplicationResource(packageOrResource, version);
	}

	/**
	 * In spanned mode the resource goes through the base writer; otherwise it goes into the
	 * assembly.
	 */
	public ArchiveIndexEntry putNormalResource(String name, String remoteName) throws IOException {
		if (spanAssemblies) {
			return super.putNormalResource(name, remoteName);
		} else {
			return assemblyWriter.putNormalResource(name, remoteName);
		}
	}

	public ArchiveIndexEntry putNormalResource(URL absoluteURL, String resPath) throws IOException {
		if (spanAssemblies) {
			return super.putNormalResource(absoluteURL, resPath);
		} else {
			return assemblyWriter.putNormalResource(absoluteURL, resPath);
		}
	}

	public ArchiveIndexEntry putIndexedResource(URL url, int type, String zipName, FileAttributes attributes, long origSize, byte[] checkSumBytes) throws IOException {
		if (spanAssemblies) {
			return super.putIndexedResource(url, type, zipName, attributes, origSize, checkSumBytes);
		} else {
			return assemblyWriter.putIndexedResource(url, type, zipName, attributes, origSize, checkSumBytes);
		}
	}

	public void putOther(String resPath, Object localFile, Object cls) throws UnknownResourceTypeException, IOException {
		assemblyWriter.putOther(resPath, localFile, cls);
	}

	/**
	 * Stores an engine extension jar among the installer resources and registers it in run.inf.
	 */
	public void putEngineExtension(String path) throws IOException {
		String name = FileUtils.getName(path);
		// The jar keeps the name FileUtils.getName takes from path and is stored under the engine
		// extension location of the boot resource cache.
		super.putClassResource(path, new BootResourceCache(BOOT_RES_REL_PATH).getRelEngineExtensionJarPath(name));
		bootInf.addExtensionJar(name);
	}

	/**
	 * Stores a library jar among the installer resources and registers it in run.inf.
	 */
	public void putLibrary(String path) throws IOException {
		String name = FileUtils.getName(path);
		// Stored under the library jar location; addLibraryJar takes effect only if it runs before
		// run.inf is serialized in write().
		super.putClassResource(path, new BootResourceCache(BOOT_RES_REL_PATH).getRelLibraryJarPath(name));
		bootInf.addLibraryJar(name);
	}

	/**
	 * Installer resources skip the assembly writer and go into the installer archive.
	 */
	public void putInstallerResource(String path, String remotePath) throws IOException {
		super.putClassResource(path, remotePath);
	}

	public void putInstallerResource(InputStream in, String remotePath) throws IOException {
		super.putClassResource(in, remotePath);
	}

	public void putInstallerArchive(String path, ArchiveFilter filter) throws IOException {
		super.putArchive(path, filter);
	}

	/**
	 * Cancels the assembly writer and this writer.
	 */
	public synchronized void cancel() {
		// The assembly writer is canceled before this writer.
		assemblyWriter.cancel();
		super.cancel();
	}

	/**
	 * Writes the installer resources, the fixed and spannable resources and the product data, then closes the archive.
	 */
	public void write() {

		// The order is: installer resources, fixed resources, assembly (spanned mode), spannable
		// resources, assembly (other modes), then close.
		logEvent("msg1.write.started", "Started writing archive");
		GenericProgress progress = new GenericProgress();
		boolean doWrite = true;

		BootResourceCache bootResCache = new BootResourceCache(BOOT_RES_REL_PATH);

		// If storing the installer resources fails, nothing else is written and the archive is
		// closed unfinished.
		if (doWrite) {
			try {
				putInstallerArchive(bootstrapRes, new AllArchiveFilter());
				putInstallerResource(engineRes, bootResCache.getRelEngineJarPath());
				// The database jar is optional; when present it is stored as a library and listed
				// in run.inf.
				if (databaseRes != null)
					putLibrary(databaseRes);
				// run.inf is serialized after putLibrary so the database jar is listed, and before
				// finalizeInternalResources, so jars registered by that hook will not appear in
				// it.
				putInstallerResource(createRunInfInputStream(), "run.inf");
				finalizeInternalResources();
			} catch( IOException e ) {
				logEvent( "err", "Could not store installer resources." );
				doWrite = false;
				try {
					// On failure the stream and the reader factory are closed directly, without
					// the finish step that close() performs.
					archiveOut.close();
					getResourceReaderFactory().close();
				} catch(IOException ce) {
					logEvent( "err", ce.getMessage() );
				}
			}
		}

		if( doWrite ) {
			write(getFixedResources(), progress, "installer archive", "msg1.write.fixed.res.started", "msg1.write.fixed.res.finished");
			try {
				// Spanned archives write the assembly while the fixed resources are still open, so
				// its size counts before finishFixedResources is called.
				if(spanAssemblies) {
					assemblyWriter.write(this, "product data", progress);
				}

				// finished writing the fixed resources
				getResourceWriterFactory().finishFixedResources();

				write(getSpannableResources(), progress, "media archive", "msg1.write.span.res.started", "msg1.write.span.res.finished");

				// Zip and directory archives write the assembly last, after the spannable
				// resources.
				if(!spanAssemblies) {
					assemblyWriter.write(this, "product data", progress);
				}
			} catch(IOException e) {
				// Write errors are logged, not thrown; the finally block still closes the archive.
				logEvent( "err", e.getMessage() );
			} finally {
				try {
					close();
				} catch(IOException e) {
					logEvent( "err", e.getMessage() );
				}
			}

			// The finished message is logged only if the write was not canceled.
			if (!isCanceled()) {
				logEvent("msg1.write.finished", "Finished writing archive ");
			}
		}
	}

	/**
	 * Hook for subclasses to add installer resources before the archive is written.
	 */
	protected void finalizeInternalResources() throws IOException {
	}

	/**
	 * Serializes run.inf into memory and returns it as a stream for putInstallerResource.
	 */
	private InputStream createRunInfInputStream() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		bootInf.write(out);

		out.flush();

		return new ByteArrayInputStream(out.toByteArray());
	}

	/**
	 * Closes the archive output stream and the resource reader factory.
	 * @exception java.io.IOException 
	 */
	private void close() throws IOException {
		try {
			// an archive without entries throws a ZipException here, which is ignored
			archiveOut.finish();
			archiveOut.close();
		} catch(ZipException e) {
			// Only that empty-archive message is swallowed; any other ZipException propagates, and
			// the reader factory is then not closed.
			if (!e.getMessage().startsWith("ZIP file must have at least one entry")) {
				throw e;
			}
		}

		getResourceReaderFactory().close();
	}

	protected ArchiveWriterOutputStream getArchiveOut() {
		return archiveOut;
	}

	protected void setArchiveOut( ArchiveWriterOutputStream val ) {
		archiveOut = val;
	}

	/**
	 * Builds a writer for the given index entry and local path, opens the remote URL through the
	 * reader factory, and copies one into the other.
	 */
	public void putIndexedAssemblyResource(URL remoteURL, ArchiveIndexEntry indexEntry, String localPath) throws IOException {
		IndexedResourceWriter res = writerFactory.createIndexedResourceWriter(indexEntry, localPath);
		putResource(readerFactory.createResourceReader(remoteURL), res.getResourceWriter());
	}

	public void putNormalAssemblyResource(URL remoteURL, ArchiveIndexEntry indexEntry, String localPath) throws IOException {
		IndexedResourceWriter res = writerFactory.createNormalResourceWriter(indexEntry, localPath);
		putResource(readerFactory.createResourceReader(remoteURL), res.getResourceWriter());
	}

	/**
	 * Wraps ClassNotFoundException in NoClassDefFoundError with the cause kept, so callers need
	 * not handle a checked exception.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			NoClassDefFoundError error = new NoClassDefFoundError();
			error.initCause(e);
			throw error;
		}
	}

	/**
	 * InstallWriterZipOutputStream is a subclass of ArchiveWriterZipOutputStream that also stores the product data
	 */
	protected class InstallWriterZipOutputStream extends ArchiveWriterZipOutputStream
	{
		public InstallWriterZipOutputStream(String destPath, String archiveDir, String archiveName, String archiveLabel, ArchiveIndexWriter index) {
			super(destPath, archiveDir, archiveName, archiveLabel, index);
		}

		/**
		 * Intentionally empty: zip archives get their product data in prepareForArchiveIndex
		 * instead.
		 */
		protected void finalizeArchiveIndex(ArchiveIndexWriter index) throws IOException
		{
		}

		/**
		 * Product data is stored after the base preparation; errors are only logged, so the
		 * archive is still completed.
		 */
		protected void prepareForArchiveIndex() throws IOException {
			super.prepareForArchiveIndex();

			try {
				// store an empty media map
				BootResourceCache bootResCache = new BootResourceCache(BOOT_RES_REL_PATH);
				// The empty temp file stands for the media map, and storeProductData deletes it
				// after the copy.
				storeProductData(this, FileUtils.createTempFile(), bootResCache.getRelMediaMapFilePath(productUUID, productVersion));

				// store the assembly archive as install data
				storeProductData(this, assemblyWriter.getArchiveFileName(), bootResCache.getRelInstallDataFilePath(productUUID, productVersion));
			} catch(IOException e) {
				logEvent( "err", e.getMessage() );
				logEvent( "err", "Could not store product data" );
			}
		}
	}

	protected class InstallWriterDirOutputStream extends ArchiveWriterDirOutputStream
	{
		/**
		 * Does the same as the zip variant, but writes the product data into a directory archive.
		 */
		public InstallWriterDirOutputStream(String destPath, String archiveDir, String archiveName, String archiveLabel, ArchiveIndexWriter index) {
			super(destPath, archiveDir, archiveName, archiveLabel, index);
		}

		protected void finalizeArchiveIndex(ArchiveIndexWriter index) throws IOException {
		}

		protected void prepareForArchiveIndex() throws IOException
		{
			super.prepareForArchiveIndex();

			try {
				// store product data
				BootResourceCache bootResCache = new BootResourceCache(BOOT_RES_REL_PATH);
				// The first entry is an empty media map and the second is the assembly archive;
				// storeProductData deletes each source file.
				storeProductData(this, FileUtils.createTempFile(), bootResCache.getRelMediaMapFilePath(productUUID, productVersion));
				storeProductData(this, assemblyWriter.getArchiveFileName(), bootResCache.getRelInstallDataFilePath(productUUID, productVersion));
			} catch(IOException e) {
				logEvent( "err", e.getMessage() );
				logEvent( "err", "Could not store product data" );
			}
		}
	}

	/**
	 * Spanned output that counts the assembly toward the first media and stores it, together with
	 * the final index, once the index is done.
	 */
	public class InstallWriterSpanOutputStream extends ArchiveWriterSpanOutputStream
	{
		public InstallWriterSpanOutputStream(String destPath, String archiveDir, String archiveName, String archiveLabel, String masterFileRoot, ArchiveIndexWriter index, long mediaSize, long blockSize) {
			super(destPath, archiveDir, archiveName, archiveLabel, masterFileRoot, index, mediaSize, blockSize);
		}

		/** the assembly archive is counted towards the size of media 1 **/
		protected void finalizeFixedResources() throws IOException {
			// Adds the assembly archive file to the byte table of media 1 before the base class
			// finalizes the fixed resources.
			getMediaBytesTable().addFile(1, new File(assemblyWriter.getArchiveFileName()));

			super.finalizeFixedResources();
		}

		protected void prepareForArchiveIndex() throws IOException {
			// Only delegates; in spanned mode the product data is stored in finalizeArchiveIndex
			// instead.
			super.prepareForArchiveIndex();
		}

		/** stores the assembly archive, with the final index, as install data **/
		protected void finalizeArchiveIndex(ArchiveIndexWriter index) throws IOException {
			try {
				// prepareAssemblyData returns a temp copy, which storeProductData then copies into
				// the archive and deletes.
				storeProductData(this, prepareAssemblyData(assemblyWriter.getArchiveFileName(), index), new BootResourceCache(BOOT_RES_REL_PATH).getRelInstallDataFilePath(productUUID, productVersion));
			} catch(IOException e) {
				logEvent( "err", e.getMessage() );
				logEvent( "err", "Could not store product data" );
			}
		}

		/**
		 * Copies the assembly archive to a temp file with the final index in place of the old one,
		 * deletes the original and returns the temp file name.
		 */
		private String prepareAssemblyData(String tmpZipFile, ArchiveIndexWriter index) throws IOException {
			String tmpFile = FileUtils.createTempFile();
			// The index entry is matched by its cleaned zip name, the same form writeIndex uses
			// when adding it.
			String cleanedName = ZipUtils.cleanZipEntry(index.getIndexName());
			FileOutputStream fos = null;
			ZipOutputStream zos = null;
			ZipFile zipFile = null;
			try {
				fos = new FileOutputStream(tmpFile);
				zos = new ZipOutputStream(fos);
				zipFile = new ZipFile(tmpZipFile);
				boolean foundIndex = false;
				ZipEntry entry = null;
				for(Enumeration e = zipFile.entries(); e.hasMoreElements(); ) {
					entry = (ZipEntry)e.nextElement();
					// The old index entry is replaced in place by the final index; every other
					// entry is copied unchanged.
					if (entry.getName().equals(cleanedName)) {
						foundIndex = true;
						// write the final index file
						writeIndex(index, zos);
					} else {
						InputStream in = zipFile.getInputStream(entry);
						try {
							// A "duplicate entry" ZipException skips the entry, and an
							// EOFException is ignored only when the input has no more bytes
							// available.
							zos.putNextEntry(entry);
							FileUtils.copy(in, zos);
						} catch (ZipException ze) {
							if (! ze.getMessage().startsWith("duplicate entry")) {
								throw ze;
							}
						} catch (EOFException eof) {
							if (in != null && in.available() > 0) {
								throw eof;
							}
						}
						in.close();
						zos.closeEntry();
					}
				}

				// If the assembly had no index entry, the final index is appended at the end.
				if (! foundIndex) {
					// write the index anyhow
					writeIndex(index, zos);
				}
			} finally {
				// Errors while closing are ignored; the original assembly file is deleted only
				// after its ZipFile has been closed.
				if (zos != null) {
					try {
						zos.flush();
						zos.close();
						fos.close();
					} catch (Exception e) {
					}
				}
				if (zipFile != null) {
					try {
						zipFile.close();
						new File(tmpZipFile).delete();
					} catch (Exception e) {
					}
				}
			}
			return tmpFile;
		}

		private void writeIndex(ArchiveIndexWriter index, ZipOutputStream zos) throws IOException {
			// The index is closed first so that its temp file is complete before it is copied.
			index.close();
			String name = ZipUtils.cleanZipEntry(index.getIndexName());
			String inName = index.getTempIndexName();
			FileInputStream fis = null;
			try {
				ZipEntry indexEntry = new ZipEntry(name);
				zos.putNextEntry(indexEntry);
				fis = new FileInputStream(inName);
				FileUtils.copy(fis, zos);
				zos.closeEntry();
			} catch (ZipException ze) {
				// Only a duplicate index entry is ignored; any other zip error propagates.
				if (! ze.getMessage().startsWith("duplicate entry")) {
					// only a duplicate index entry is ignored
					throw ze;
				}
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
					}
				}
			}
			try {
				// The temp index file is removed after the copy; errors while deleting it are
				// ignored.
				new File(inName).delete();
				FileUtils.clearTempFile(inName);
			} catch (Exception e) {
			}
		}
	}
}
