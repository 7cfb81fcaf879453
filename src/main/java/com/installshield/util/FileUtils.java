/*
 * Stream copy, temp file and folder helpers, and a path name splitter.
 */
package com.installshield.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils
{
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int count;
		// Copies in 8 KB chunks until end of stream; neither stream is closed.
		while ((count = in.read(buffer)) != -1)
			out.write(buffer, 0, count);
	}

	public static String createTempFile() throws IOException {
		return File.createTempFile("tmp", null).getPath();
	}

	public static String createTempDir() throws IOException {
		File dir = File.createTempFile("tmp", null);
		// A unique temp file name is made, then the file is swapped for a folder of that same
		// name.
		dir.delete();
		dir.mkdir();
		return dir.getPath();
	}

	/**
	 * Deletes the temp file or folder at path, with its contents, where it is still there.
	 */
	public static void clearTempFile(String path) {
		File file = new File(path);
		String[] names = file.list();
		// Children go first, since a folder must be empty to delete; failures are ignored.
		for (int i = 0; names != null && i < names.length; i++)
			clearTempFile(new File(file, names[i]).getPath());
		file.delete();
	}

	public static String getName(String path) {
		// Splits at the last '/' or '\'; with neither, -1 + 1 = 0 keeps the whole string.
		return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
	}
}
