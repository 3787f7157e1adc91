package com.melvarix.plug;

import java.io.File;

/**
 * Locates wasf.properties: the system property "wasf.config", else
 * ${wasf.home}/config/wasf.properties when it exists; null lets Config use ~/.wasf.properties.
 */
public class InitConfig {
	public static String getConfigFilePath() {
		String path = System.getProperty("wasf.config");
		if (path != null && path.length() > 0) return path;
		String home = System.getProperty("wasf.home");
		if (home == null) return null;
		File f = new File(home, "config" + File.separator + "wasf.properties");
		return f.isFile() ? f.getPath() : null;
	}
}
