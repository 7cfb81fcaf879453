/*
 * Supplies the stream to store, opened only when the resource is written.
 */
package com.installshield.archive;

import java.io.IOException;
import java.io.InputStream;

public interface ResourceReader
{
	public InputStream getInputStream() throws IOException;
}
