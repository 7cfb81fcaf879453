/*
 * Tests BaseInstallWriter end to end in a temporary folder. Each test builds a writer through one
 * helper, queues jars, files, classes or indexed resources, and calls write. It then opens the
 * produced setup archive and its nested install.jar to check entries, run.inf keys and index size.
 */
package com.installshield.archive.writers;

import com.installshield.archive.ArchiveTypeInfo;
import com.installshield.archive.ResourceWriter;
import com.installshield.archive.UnknownResourceTypeException;
import com.installshield.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class BaseInstallWriterTest
{
	/**
	 * JUnit creates a fresh folder for every test and deletes it afterwards, so fixtures and
	 * output never carry over between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Only the archive type and bootstrap path vary. Output goes to "out" under the temporary
	 * root, and the root is passed as both resource directories, so relative names like
	 * "p/Foo.class" resolve there.
	 */
	private BaseInstallWriter writer(int type, String bootstrap) throws IOException {
		String res = tmp.getRoot().getPath();
		return new BaseInstallWriter(res + "/out", "", "setup.jar", "Test", "uuid", "1.0", "Product", 0, 0, jar("engine.jar"), null, bootstrap, res, res, new ArchiveTypeInfo(type, 4096, 512)) {
		};
	}

	/**
	 * Makes parent directories first so nested names such as "pkg/sub/B.txt" work.
	 */
	private File file(String name, int size) throws IOException {
		File file = new File(tmp.getRoot(), name);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[size]);
		out.close();
		return file;
	}

	/**
	 * The single Setup.class entry is what the asserts later find in setup.jar when this jar is
	 * the bootstrap.
	 */
	private String jar(String name) throws IOException {
		File file = new File(tmp.getRoot(), name);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		out.putNextEntry(new ZipEntry("Setup.class"));
		out.close();
		return file.getPath();
	}

	private ZipFile setup(String name) throws IOException {
		return new ZipFile(new File(tmp.getRoot(), "out/" + name));
	}

	/**
	 * Copies the nested install.jar to a temp file because ZipFile opens files, not streams inside
	 * another archive.
	 */
	private ZipFile installData(ZipFile setup) throws IOException {
		File file = tmp.newFile();
		FileOutputStream out = new FileOutputStream(file);
		FileUtils.copy(setup.getInputStream(setup.getEntry("install/uuid/1.0/install.jar")), out);
		out.close();
		return new ZipFile(file);
	}

	/**
	 * Reads "index" as a serialized Vector, whose size counts the indexed resources.
	 */
	private int indexSize(ZipFile installData) throws Exception {
		return ((Vector) new ObjectInputStream(installData.getInputStream(installData.getEntry("index"))).readObject()).size();
	}

	@Test
	public void writesZipInstaller() throws Exception {
		BaseInstallWriter writer = writer(1, jar("bootstrap.jar"));
		writer.putLibrary(jar("lib.jar"));
		writer.putEngineExtension(jar("ext.jar"));
		writer.putResource(file("a.txt", 10).getPath(), "files/a.txt");
		file("p/Foo.class", 10);
		writer.putClass("p.Foo");
		writer.putIndexedResource(file("b.txt", 10).toURI().toURL(), 1, "files/b.txt", null, 10, null);
		writer.write();
		ZipFile setup = setup("setup.jar");
		assertNotNull(setup.getEntry("Setup.class"));
		assertNotNull(setup.getEntry("install/engine.jar"));
		assertNotNull(setup.getEntry("install/lib/lib.jar"));
		assertNotNull(setup.getEntry("install/ext/ext.jar"));
		Properties runInf = new Properties();
		runInf.load(setup.getInputStream(setup.getEntry("run.inf")));
		assertEquals("com.installshield.wizard.Wizard", runInf.getProperty("start.class"));
		assertEquals("lib.jar", runInf.getProperty("library.jars"));
		assertEquals("ext.jar", runInf.getProperty("extension.jars"));
		assertEquals("false", runInf.getProperty("spanned"));
		ZipFile data = installData(setup);
		assertNotNull(data.getEntry("files/a.txt"));
		assertNotNull(data.getEntry("files/b.txt"));
		assertNotNull(data.getEntry("p/Foo.class"));
		assertEquals(1, indexSize(data));
	}

	@Test
	public void writesFolderInstaller() throws Exception {
		// With type 2 the test expects setup.jar to be a directory holding the same entries as
		// plain files.
		BaseInstallWriter writer = writer(2, jar("bootstrap.jar"));
		writer.write();
		String[] names = { "Setup.class", "run.inf", "install/engine.jar", "install/uuid/1.0/install.jar" };
		for (int i = 0; i < names.length; i++)
			assertTrue(names[i], new File(tmp.getRoot(), "out/setup.jar/" + names[i]).isFile());
	}

	@Test
	public void spansResourcesOverMedia() throws Exception {
		// Three 1500-byte files with type 3: the asserts below expect "a" in setup.jar, "b" and
		// "c" in setup2.jar, and no setup3.jar.
		BaseInstallWriter writer = writer(3, jar("bootstrap.jar"));
		writer.putResource(file("a", 1500).getPath(), "a");
		writer.putIndexedResource(file("b", 1500).toURI().toURL(), 1, "b", null, 1500, null);
		writer.putResource(file("c", 1500).getPath(), "c");
		writer.write();
		ZipFile setup = setup("setup.jar");
		assertNotNull(setup.getEntry("a"));
		assertNotNull(setup("setup2.jar").getEntry("b"));
		assertNotNull(setup("setup2.jar").getEntry("c"));
		assertFalse(new File(tmp.getRoot(), "out/setup3.jar").exists());
		// "b" lands in setup2.jar, yet the index in the first archive's install.jar still counts
		// it.
		assertEquals(1, indexSize(installData(setup)));
	}

	@Test
	public void cancelledWriteStoresNoQueuedResource() throws Exception {
		BaseInstallWriter writer = writer(1, jar("bootstrap.jar"));
		writer.putResource(file("a.txt", 10).getPath(), "files/a.txt");
		// After cancel, write still produces setup.jar, but it holds no bootstrap class, run.inf
		// or queued resource.
		writer.cancel();
		writer.write();
		ZipFile setup = setup("setup.jar");
		assertNull(setup.getEntry("Setup.class"));
		assertNull(setup.getEntry("run.inf"));
		assertNull(installData(setup).getEntry("files/a.txt"));
	}

	@Test
	public void missingBootstrapWritesNoArchive() throws Exception {
		// A bootstrap path that does not exist leaves no setup.jar behind.
		writer(1, "missing.jar").write();
		assertFalse(new File(tmp.getRoot(), "out/setup.jar").exists());
		String res = tmp.getRoot().getPath();
		// Here finalizeInternalResources throws, and the partial archive is again expected to be
		// gone.
		new BaseInstallWriter(res + "/out", "", "setup.jar", "Test", "uuid", "1.0", "Product", 0, 0, jar("engine.jar"), null, jar("bootstrap.jar"), res, res, new ArchiveTypeInfo(1, 4096, 512)) {
			protected void finalizeInternalResources() throws IOException {
				throw new IOException();
			}
		}.write();
		assertFalse(new File(tmp.getRoot(), "out/setup.jar").exists());
		// Lists this process's open descriptors through Linux /proc to check that the bootstrap
		// jar was closed after the failure.
		File[] open = new File("/proc/self/fd").listFiles();
		for (int i = 0; i < open.length; i++)
			assertFalse(open[i].getCanonicalPath().endsWith("bootstrap.jar"));
	}

	/**
	 * Collects entry names from queued fixed resources, where slot 1 of each Object array is the
	 * ResourceWriter. It then clears the queue so the next call sees only newly queued items.
	 */
	private Vector queued(BaseInstallWriter writer) {
		Vector names = new Vector();
		Vector resources = writer.getAssemblyWriter().getFixedResources();
		for (int i = 0; i < resources.size(); i++)
			names.addElement(((ResourceWriter) ((Object[]) resources.elementAt(i))[1]).getEntry().getName());
		resources.clear();
		return names;
	}

	@Test
	public void assemblyPicksPackagesAndBundles() throws Exception {
		BaseInstallWriter writer = writer(1, jar("bootstrap.jar"));
		file("pkg/A.properties", 1);
		file("pkg/A_de.properties", 1);
		file("pkg/A_fr.properties", 1);
		file("pkg/sub/B.txt", 1);
		// Without the recursive flag the subpackage file is not queued; passing true queues it.
		writer.putPackage("pkg");
		assertFalse(queued(writer).contains("pkg/sub/B.txt"));
		writer.putPackage("pkg", true);
		assertTrue(queued(writer).contains("pkg/sub/B.txt"));
		// Asking for German queues the base and _de bundles but not _fr.
		writer.putResourceBundles("pkg", new Locale[] { Locale.GERMAN });
		Vector bundles = queued(writer);
		assertTrue(bundles.contains("pkg/A.properties"));
		assertTrue(bundles.contains("pkg/A_de.properties"));
		assertFalse(bundles.contains("pkg/A_fr.properties"));
		// A plain Object passed to putOther is expected to raise UnknownResourceTypeException.
		try {
			writer.putOther("x", new Object(), null);
			fail();
		} catch (UnknownResourceTypeException e) {
		}
	}
}
