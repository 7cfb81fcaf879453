/*
 * Accepts every entry name, so putArchive copies each file entry it finds.
 */
package com.installshield.archive;

public class AllArchiveFilter implements ArchiveFilter
{
	public boolean accept(String entryName) {
		return true;
	}
}
