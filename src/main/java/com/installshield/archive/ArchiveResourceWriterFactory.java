package com.installshield.archive;

import com.installshield.archive.index.ArchiveIndexEntry;

import java.io.IOException;

/**
 * Makes the writers that store resources in one archive stream.
 */
public class ArchiveResourceWriterFactory
{
	private ArchiveWriterOutputStream out;

	public ArchiveResourceWriterFactory(ArchiveWriterOutputStream out, String tempDir) {
		this.out = out;
	}

	public ResourceWriter createResourceWriter(String resPath) {
		return new ResourceWriter(out, new ArchiveWriterEntry(1, resPath));
	}

	public IndexedResourceWriter createNormalResourceWriter(ArchiveIndexEntry indexEntry, String localPath) {
		return new IndexedResourceWriter(new ResourceWriter(out, new ArchiveWriterEntry(localPath, indexEntry)));
	}

	/** as a normal writer, and the entry is added to the archive index **/
	public IndexedResourceWriter createIndexedResourceWriter(ArchiveIndexEntry indexEntry, String localPath) {
		out.getIndex().addEntry(indexEntry);
		return createNormalResourceWriter(indexEntry, localPath);
	}

	public void finishFixedResources() throws IOException {
		out.finalizeFixedResources();
	}
}
