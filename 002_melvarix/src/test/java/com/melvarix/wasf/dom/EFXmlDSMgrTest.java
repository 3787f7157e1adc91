/*
 * Serves a fixed XML document from a JDK HttpServer on a free loopback port and passes that port
 * to two LMAPs as a request parameter. xml.lmp fetches the document, returns its text with a
 * trailing newline and leaves a copy named a.xml in the test xml folder. xsl.lmp then transforms
 * the document with a stylesheet that the test writes into that folder first.
 */
package com.melvarix.wasf.dom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvarix.wasf.WasfTestSupport;
import com.melvarix.wasf.common.UserRequest;
import com.melvarix.wasf.efsql.EFRecordSet;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class EFXmlDSMgrTest {
	@Test
	public void fetchesAndStoresXml() throws Exception {
		WasfTestSupport.begin();
		final byte[] doc = "<doc>hi</doc>".getBytes();
		// Port 0 picks a free port; a backlog of 0 leaves the queue length to the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/a.xml", ex -> {
			// The declared length is the exact byte count, 13 for "<doc>hi</doc>".
			ex.sendResponseHeaders(200, doc.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(doc);
			}
		});
		server.start();
		try {
			UserRequest req = new UserRequest();
			req.put("port", String.valueOf(server.getAddress().getPort()));
			EFRecordSet rs = new DataObjectManager("xml.lmp", req).getContent();
			assertEquals(rs.toString(), 70000, rs.getWASFState());
			assertEquals("<doc>hi</doc>\n", rs.getEFTable("out").getString("content", 0));
			assertTrue(new File(WasfTestSupport.OUT + "/xml/a.xml").isFile());

			// The text output method writes no XML declaration, so the result is the literal "say
			// " followed by the doc element's text, "say hi".
			Files.write(Paths.get(WasfTestSupport.OUT, "xml", "greet.xsl"), ("<xsl:stylesheet version=\"1.0\" xmlns:xsl="
					+ "\"http://www.w3.org/1999/XSL/Transform\"><xsl:output method=\"text\"/><xsl:template match=\"/doc\">"
					+ "say <xsl:value-of select=\".\"/></xsl:template></xsl:stylesheet>").getBytes());
			rs = new DataObjectManager("xsl.lmp", req).getContent();
			assertEquals(rs.toString(), 70000, rs.getWASFState());
			assertEquals("say hi", rs.getEFTable("out").getString("content", 0));
		} finally {
			// A delay of 0 stops the server without waiting for open exchanges to finish.
			server.stop(0);
		}
	}
}
