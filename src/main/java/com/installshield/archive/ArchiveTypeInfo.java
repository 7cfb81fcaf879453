package com.installshield.archive;

public class ArchiveTypeInfo
{
	private int archiveType;
	private long mediaSize;
	private long blockSize;

	/**
	 * archiveType is 1 for a zip, 2 for a folder, 3 or 4 for spanned media of mediaSize bytes.
	 */
	public ArchiveTypeInfo(int archiveType, long mediaSize, long blockSize) {
		this.archiveType = archiveType;
		this.mediaSize = mediaSize;
		this.blockSize = blockSize;
	}

	public int getArchiveType() {
		return archiveType;
	}

	public long getMediaSize() {
		return mediaSize;
	}

	public long getBlockSize() {
		return blockSize;
	}
}
