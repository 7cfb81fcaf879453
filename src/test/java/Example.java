/*
 * Test driver: makes two small one-entry jars in a temp folder and passes them, with the chosen
 * archive type, to a BaseInstallWriter. It then queues each named file, writes, and prints every
 * file in the output folder along with the entries of each jar there. The temp folder is removed
 * at the end.
 */
import com.installshield.archive.ArchiveTypeInfo;
import com.installshield.archive.writers.BaseInstallWriter;
import com.installshield.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;
import java.util.zip.ZipEntry;

/**
 * Example <type 1-4> <output folder> <file>...: writes an installer holding the files, then prints
 * each file it made with its entries.
 */
public class Example
{
	public static void main(String[] args) throws IOException {
		String temp = FileUtils.createTempDir();
		String bootstrap = makeJar(temp, "bootstrap.jar", "Setup.class");
		String engine = makeJar(temp, "engine.jar", "Engine.class");
		// args[0] must parse as an int, or a NumberFormatException is thrown.
		int type = Integer.parseInt(args[0]);
		// 64 KB media and 2048-byte blocks, so types 3 and 4 span at 65536 bytes.
		BaseInstallWriter writer = new BaseInstallWriter(args[1], "", "setup.jar", "Example", "example-uuid", "1.0", "Example", 0, 0, engine, null, bootstrap, temp, temp, new ArchiveTypeInfo(type, 64 * 1024, 2048)) {
		};
		for (int i = 2; i < args.length; i++)
			writer.putResource(new File(args[i]).getAbsolutePath(), "files/" + new File(args[i]).getName());
		writer.write();
		print(new File(args[1]));
		FileUtils.clearTempFile(temp);
	}

	private static String makeJar(String dir, String name, String entry) throws IOException {
		File file = new File(dir, name);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		out.putNextEntry(new ZipEntry(entry));
		// The jar's one entry holds the bytes of the jar's name.
		out.write(name.getBytes());
		out.close();
		return file.getPath();
	}

	private static void print(File file) throws IOException {
		File[] files = file.listFiles();
		// Depth first: a folder's contents print before it, and only files, with the entries of
		// each jar, are printed.
		for (int i = 0; files != null && i < files.length; i++)
			print(files[i]);
		if (file.isFile())
			System.out.println(file);
		if (file.isFile() && file.getName().endsWith(".jar")) {
			ZipFile zip = new ZipFile(file);
			for (Enumeration e = zip.entries(); e.hasMoreElements(); )
				System.out.println("\t" + ((ZipEntry) e.nextElement()).getName());
			zip.close();
		}
	}
}
