package com.melvarix.ewc;

import com.melvarix.wasf.WasfTestSupport;
import com.melvarix.wasf.util.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Runs the shipped web application (web.xml and config/) in Jetty on 127.0.0.1, begun behind the WASF licence
 * check (WasfTestSupport), with the WASF maps of the shipped web app; stop() gives the test maps back.
 * Use: start() in @BeforeClass, stop() in @AfterClass; post(xbini) to ServiceController, get(path) for others.
 */
public class EwcTestServer {
	private static final String[] MAPS = { "map.lmap.repository", "map.pmap.repository", "map.lmap.tableset.repository" };
	private static Server server;
	private static String base;
	private static Properties saved = new Properties();

	/** starts the web app; returns its base URL (http://127.0.0.1:port) */
	public static synchronized String start() throws Exception {
		// The server is shared: a second start() returns the running server's URL.
		if (server != null) return base;
		WasfTestSupport.begin();
		Properties config = Config.getProperties();
		String[] dirs = { "lmap", "pmap", "tableset" };
		for (int i = 0; i < MAPS.length; i++) {
			// The old map locations are kept so that stop() can put them back.
			saved.put(MAPS[i], config.getProperty(MAPS[i]));
			config.put(MAPS[i], WasfTestSupport.WEBAPP + "/maps/" + dirs[i]);
		}
		// Port 0 lets the system pick a free port, which is read back once the server has started.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		WebAppContext webapp = new WebAppContext(WasfTestSupport.WEBAPP, "/");
		webapp.setParentLoaderPriority(true); // the same Config and ServiceManager classes as the test
		// A web app that fails to start makes start() throw instead of leaving a server that
		// answers with errors.
		webapp.setThrowUnavailableOnStartupException(true);
		server.setHandler(webapp);
		server.start();
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		return base;
	}

	public static synchronized void stop() throws Exception {
		if (server == null) return;
		server.stop();
		// Cleared so a later start() builds the server again.
		server = null;
		Config.getProperties().putAll(saved);
	}

	/** POSTs the form parameter xbini (EUC-KR) to /servlet/ServiceController */
	public static String post(String xbini) throws Exception {
		return request("/servlet/ServiceController", "xbini=" + URLEncoder.encode(xbini, "EUC-KR"));
	}

	public static String get(String pathAndQuery) throws Exception {
		return request(pathAndQuery, null);
	}

	/** sends a GET (form == null) or a form POST; returns the body, decoded by its charset (else EUC-KR, as terminals read it) */
	public static String request(String pathAndQuery, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + pathAndQuery).openConnection();
		c.setConnectTimeout(5000);
		c.setReadTimeout(30000);
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			// The form is already URL-encoded and so is ASCII; ISO-8859-1 sends it byte for byte.
			out.write(form.getBytes("ISO-8859-1"));
			out.close();
		}
		// On an error status the body comes from the error stream, which may be null; the read
		// loop allows for that.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; in != null && (n = in.read(b)) > 0;) body.write(b, 0, n);
		String type = c.getContentType();
		int cs = type == null ? -1 : type.indexOf("charset=");
		// Skips the 8 characters of "charset=" and takes the rest of the header as the charset
		// name.
		return body.toString(cs < 0 ? "EUC-KR" : type.substring(cs + 8).trim());
	}
}
