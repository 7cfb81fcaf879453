/*
 * Decides by entry name which zip entries putArchive queues; true keeps one.
 */
package com.installshield.archive;

public interface ArchiveFilter
{
	public boolean accept(String entryName);
}
