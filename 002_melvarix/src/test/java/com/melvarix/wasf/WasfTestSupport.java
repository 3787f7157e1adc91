package com.melvarix.wasf;

import com.melvarix.wasf.util.Config;
import com.melvarix.wasf.util.WasfUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Properties;

/**
 * Tests begin behind the licence check: the shipped WASF settings are put into Config's loaded
 * properties, as a successful check leaves them, with the maps and logs pointed at test folders.
 */
public class WasfTestSupport {
	public static final String WEBAPP = "002_melvarix/src/main/webapp";
	public static final String MAPS = "002_melvarix/src/test/resources/maps";
	public static final String OUT = "target/wasf-test";

	/**
	 * Only the first call loads settings. Once protocol.properties is present, later calls return
	 * early and only set the Derby log property again.
	 */
	public static synchronized void begin() throws Exception {
		System.setProperty("derby.stream.error.file", OUT + "/derby.log");
		Properties config = Config.getProperties();
		if (config.getProperty("protocol.properties") != null) return;
		new File(OUT, "files").mkdirs();
		new File(OUT, "xml").mkdirs();
		System.setProperty("wasf.home", WEBAPP); // ${webapp.home} of the settings
		Properties shipped = WasfUtil.getInstance().getProperties(WEBAPP + "/config/wasf.properties");
		for (Iterator it = shipped.keySet().iterator(); it.hasNext();) {
			String key = (String) it.next();
			config.put(key, shipped.getProperty(key));
		}
		String[] maps = { "map.lmap.repository", "map.pmap.repository", "map.lmap.tableset.repository" };
		for (int i = 0; i < maps.length; i++) config.put(maps[i], MAPS);
		String[] logs = { "log.file", "log.monitor", "log.history", "ftp.repository", "xml.repository" };
		// Each path keeps its file name but moves into OUT, for example logs/wasf.log becomes
		// target/wasf-test/wasf.log. Each of these keys must exist in the shipped settings, or new
		// File gets null.
		for (int i = 0; i < logs.length; i++) config.put(logs[i], OUT + "/" + new File(config.getProperty(logs[i])).getName());
	}

	/** runs SQL on the shipped in-memory database */
	public static void sql(String... statements) throws Exception {
		// The URL is read from the shipped file on every call, not from the Const config a test
		// may have changed.
		Properties p = WasfUtil.getInstance().getProperties(WEBAPP + "/config/protocol.properties");
		try (Connection c = DriverManager.getConnection(p.getProperty("pool.derby.jdbcurl"), "app", "app");
				Statement s = c.createStatement()) {
			// Statements run in order on one connection, and the first failure stops the rest.
			for (int i = 0; i < statements.length; i++) s.execute(statements[i]);
		}
	}
}
