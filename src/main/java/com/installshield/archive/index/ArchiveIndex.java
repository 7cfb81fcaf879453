/*
 * Makes an index writer that saves its entries to tempIndexName.
 */
package com.installshield.archive.index;

public class ArchiveIndex
{
	public static ArchiveIndexWriter getWriter(String tempIndexName) {
		return new ArchiveIndexWriter(tempIndexName);
	}
}
