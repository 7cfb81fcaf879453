/*
 * Keeps the bytes used on each medium, with every add rounded up to whole blocks; a medium with no
 * adds reads as 0.
 */
package com.installshield.archive;

import java.io.File;
import java.util.Hashtable;

/**
 * The bytes stored on each medium, in whole blocks.
 */
public class MediaBytesTable
{
	private long blockSize;
	private Hashtable bytes = new Hashtable();

	public MediaBytesTable(long blockSize) {
		this.blockSize = blockSize;
	}

	public void add(int media, long count) {
		// With blockSize 2048, 3000 bytes gives (3000 + 2047) / 2048 = 2 blocks, so 4096 is added;
		// 0 bytes adds nothing.
		long blocks = (count + blockSize - 1) / blockSize;
		bytes.put(Integer.valueOf(media), Long.valueOf(getBytes(media) + blocks * blockSize));
	}

	public void addFile(int media, File file) {
		add(media, file.length());
	}

	public long getBytes(int media) {
		Long count = (Long) bytes.get(Integer.valueOf(media));
		return count == null ? 0 : count.longValue();
	}
}
