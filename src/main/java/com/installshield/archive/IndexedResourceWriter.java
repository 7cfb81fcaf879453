/*
 * Wraps one ResourceWriter, which getResourceWriter hands back so callers can queue it.
 */
package com.installshield.archive;

public class IndexedResourceWriter
{
	private ResourceWriter writer;

	public IndexedResourceWriter(ResourceWriter writer) {
		this.writer = writer;
	}

	public ResourceWriter getResourceWriter() {
		return writer;
	}
}
