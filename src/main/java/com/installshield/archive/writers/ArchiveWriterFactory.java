/*
 * Builds an AssemblyWriter, passing every argument through unchanged, and holds no state itself.
 * The index given is shared with the assembly zip, so entries added through it are saved in that
 * zip.
 */
package com.installshield.archive.writers;

import com.installshield.archive.index.ArchiveIndexWriter;

public class ArchiveWriterFactory
{
	public static AssemblyWriter createAssemblyWriter(String productUUID, String productVersion, String productName, int installPrecedence, int uninstallPrecedence, boolean update, String tempAssemblyDir, String tempDir, String tempResPath, ArchiveIndexWriter index, boolean storeResources, BaseInstallWriter installWriter) {
		return new AssemblyWriter(productUUID, productVersion, productName, installPrecedence, uninstallPrecedence, update, tempAssemblyDir, tempDir, tempResPath, index, storeResources, installWriter);
	}
}
