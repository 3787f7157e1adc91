/*
 * Parses a source URL by hand into protocol, authority, host, path and fragment, and maps the
 * protocol to a connection class name in this package. openConnection loads that class by
 * reflection and calls its Protocol constructor with this object.
 */
package com.melvarix.wasf.protocol;

import com.melvarix.wasf.common.WasfContext;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

/**
 * A SOURCE URL "proto://host[:port]/file#ref" and the EFConnection class of its protocol.
 */
public class Protocol {
	/**
	 * Several protocols can share one class, as efejb and efejb2 do.
	 */
	private static final Map connections = new HashMap();

	static {
		connections.put("efsql", "EFSqlURLConnection");
		connections.put("efsqlfetch", "EFSqlFetchURLConnection");
		connections.put("efmap", "EFMapURLConnection");
		connections.put("efmapunfix", "EFMapURLConnectionUnfix");
		connections.put("efsse", "EFSSEURLConnection");
		connections.put("effile", "EFFileURLConnection");
		connections.put("efejb", "EFEjbURLConnection");
		connections.put("efejb2", "EFEjbURLConnection");
		connections.put("efxml", "EFXmlURLConnection");
	}

	private String url;
	private String protocol;
	private String host;
	/**
	 * Package-visible so connection classes here can rebuild addresses that include the port.
	 */
	String authority; // host[:port]
	private String file = "";
	private String ref;
	private WasfContext context;

	public Protocol(String url) {
		this.url = url;
		int p = url.indexOf("://");
		if (p < 0) throw new IllegalArgumentException("not a WASF URL: [" + url + "]");
		protocol = url.substring(0, p);
		String rest = url.substring(p + 3);
		// The fragment is cut off first, so a slash inside it is not taken as the start of the
		// path.
		int h = rest.indexOf('#');
		if (h >= 0) {
			ref = rest.substring(h + 1);
			rest = rest.substring(0, h);
		}
		int s = rest.indexOf('/');
		if (s >= 0) {
			file = rest.substring(s);
			rest = rest.substring(0, s);
		}
		authority = rest;
		int c = rest.indexOf(':');
		host = c >= 0 ? rest.substring(0, c) : rest;
	}

	public Protocol(String url, WasfContext context) {
		this(url);
		this.context = context;
	}

	public String getProtocol() {
		return protocol;
	}

	public String getHost() {
		return host;
	}

	/** the path with its leading "/" */
	public String getFile() {
		return file;
	}

	public String getRef() {
		return ref;
	}

	public WasfContext getContext() {
		return context;
	}

	/** a new connection of the URL's protocol */
	public EFConnection openConnection() throws Exception {
		String name = (String) connections.get(protocol);
		if (name == null) throw new MalformedURLException("unknown protocol [" + protocol + "] in " + url);
		// A listed class that cannot be loaded, or that has no public Protocol constructor, fails
		// with the reflection exception, which passes up through throws Exception.
		return (EFConnection) Class.forName("com.melvarix.wasf.protocol." + name)
				.getConstructor(new Class[] { Protocol.class }).newInstance(new Object[] { this });
	}
}
