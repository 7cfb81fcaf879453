package com.installshield.util;

public class ZipUtils
{
	/**
	 * Returns name with '/' as separator and no leading '/'.
	 */
	public static String cleanZipEntry(String name) {
		name = name.replace('\\', '/');
		while (name.startsWith("/"))
			name = name.substring(1);
		return name;
	}
}
