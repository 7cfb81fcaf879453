/*
 * Collects installer start settings in a Properties table. Setters replace one key, the add
 * methods append to a comma-separated list, and write saves the table in Properties text form.
 */
package com.installshield.boot;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

/**
 * run.inf: the properties that tell the installer engine how to start.
 */
public class BootInf
{
	private Properties props = new Properties();

	public void setInstallResourcePath(String path) {
		props.put("install.resource.path", path);
	}

	public void setEngineVersion(String version) {
		props.put("engine.version", version);
	}

	public void setEngineUpdateVersion(String version) {
		props.put("engine.update.version", version);
	}

	public void setStartClass(String className) {
		props.put("start.class", className);
	}

	public void setRootUUID(String uuid) {
		props.put("root.uuid", uuid);
	}

	public void setRootVersion(String version) {
		props.put("root.version", version);
	}

	public void setSpanned(boolean spanned) {
		props.put("spanned", String.valueOf(spanned));
	}

	public void addInstallData(String uuid, String version) {
		// Each item is uuid:version, so two calls give "u1:1.0,u2:2.0".
		addToList("install.data", uuid + ":" + version);
	}

	public void addExtensionJar(String name) {
		addToList("extension.jars", name);
	}

	public void addLibraryJar(String name) {
		addToList("library.jars", name);
	}

	/** appends value to the comma-separated list under key **/
	private void addToList(String key, String value) {
		String list = props.getProperty(key);
		props.put(key, list == null ? value : list + "," + value);
	}

	public void write(OutputStream out) throws IOException {
		// Settings changed after this call are not in what was written.
		props.store(out, null);
	}
}
