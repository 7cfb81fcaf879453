/*
 * Describes one stored resource for the archive index: its type, name, size, attributes, checksum,
 * compression level and the medium that holds it. It is Serializable so ArchiveIndexWriter can
 * save it.
 */
package com.installshield.archive.index;

import com.installshield.util.FileAttributes;

import java.io.Serializable;

public class ArchiveIndexEntry implements Serializable
{
	private int type;
	private String name;
	private long size;
	private FileAttributes attributes;
	private String checksumClass;
	private byte[] checksum;
	private int compressionLevel;
	/**
	 * Stays 1 unless the spanning stream puts a type 2 entry on a later medium.
	 */
	private int media = 1;

	public ArchiveIndexEntry(int type, String name, long size, FileAttributes attributes, String checksumClass, byte[] checksum, int compressionLevel) {
		this.type = type;
		this.name = name;
		this.size = size;
		this.attributes = attributes;
		this.checksumClass = checksumClass;
		this.checksum = checksum;
		this.compressionLevel = compressionLevel;
	}

	public void setMedia(int media) {
		this.media = media;
	}
}
