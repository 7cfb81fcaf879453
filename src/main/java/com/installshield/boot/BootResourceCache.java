/*
 * Builds paths by joining resPath and fixed names with '/', with no file access.
 */
package com.installshield.boot;

/**
 * The paths of the installer's boot resources, relative to the archive and below resPath.
 */
public class BootResourceCache
{
	private String resPath;

	public BootResourceCache(String resPath) {
		this.resPath = resPath;
	}

	public String getRelEngineJarPath() {
		return resPath + "/engine.jar";
	}

	public String getRelEngineExtensionJarPath(String name) {
		return resPath + "/ext/" + name;
	}

	public String getRelLibraryJarPath(String name) {
		return resPath + "/lib/" + name;
	}

	public String getRelMediaMapFilePath(String uuid, String version) {
		// With resPath "res", uuid "u" and version "1.0", this gives res/u/1.0/media.map, and
		// install.jar sits beside it.
		return resPath + "/" + uuid + "/" + version + "/media.map";
	}

	public String getRelInstallDataFilePath(String uuid, String version) {
		return resPath + "/" + uuid + "/" + version + "/install.jar";
	}
}
