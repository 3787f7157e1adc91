/*
 * Drives an efmap request over HTTP to an embedded web app and checks the INI-style answer. setUp
 * starts the server once for the class and copies its port into the protocol config, so the test's
 * request goes to that server; tearDown stops it. The test points the PMAP repository at the test
 * maps only while DataObjectManager builds the record set, and restores it before any assertion
 * runs.
 */
package com.melvarix.site.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvarix.ewc.EwcTestServer;
import com.melvarix.wasf.WasfTestSupport;
import com.melvarix.wasf.common.UserRequest;
import com.melvarix.wasf.dom.DataObjectManager;
import com.melvarix.wasf.efsql.EFRecordSet;
import com.melvarix.wasf.efsql.EFResultSet;
import com.melvarix.wasf.util.Config;
import com.melvarix.wasf.util.Const;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** efmap over HttpClient: an LMAP's request POSTed to the running web app's ServiceController, its INI answer parsed by PMAP */
public class HttpClientTest {
	@BeforeClass
	public static void setUp() throws Exception {
		String base = EwcTestServer.start();
		Const.getProtocolConfig().setProperty("efmap.ewchttp.port", base.substring(base.lastIndexOf(':') + 1));
	}

	@AfterClass
	public static void tearDown() throws Exception {
		EwcTestServer.stop();
	}

	@Test
	public void postToServiceController() throws Exception {
		String pmaps = Config.getProperty("map.pmap.repository");
		// The finally block below restores the previous repository even when getContent throws, so
		// later tests see the old setting.
		Config.getProperties().put("map.pmap.repository", WasfTestSupport.MAPS);
		UserRequest req = new UserRequest();
		// The request body is INI text with a header section naming the service type and
		// transaction number and a user section naming the user.
		req.put("xbini", "[@header]\n@type=header\nserviceType=test\ntransactionNo=COM3003R1\n\n[@user]\n@type=header\nuserNo=ewc1\n");
		EFRecordSet rs;
		try {
			rs = new DataObjectManager(new java.io.File(WasfTestSupport.MAPS, "http.lmp").getAbsolutePath(), req).getContent();
		} finally {
			Config.getProperties().put("map.pmap.repository", pmaps);
		}
		assertEquals(rs.toString(), 70000, rs.getWASFState());
		EFResultSet lines = rs.getEFTable("lines");
		assertEquals("[@header]", lines.getString("line", 0));
		StringBuffer all = new StringBuffer();
		for (int i = 0; i < lines.getRowCount(); i++) all.append(lines.getString("line", i)).append('\n');
		assertTrue(all.toString(), all.indexOf("flag=20000\n") > 0);
	}
}
