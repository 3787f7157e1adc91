/*
 * Calls the hanacms helpers directly, as JSPs would, inside the started web app's settings.
 * OutputDataManager builds an INI answer that InputDataManager parses back from a request's xbini
 * parameter. GWSendDataManager builds a request, turns it into a ServiceDataList and runs the
 * COMACCESS map. MessageManager stores a message with its receivers, xBankQueryUtil looks up
 * stored SQL by group and name, and LoginService with LoginWithLmap reads login data. Requests are
 * dynamic proxies over HttpServletRequest that answer parameter lookups from a map.
 */
package com.melvarix.hanacms.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melvarix.ewc.EwcTestServer;
import com.melvarix.ewc.service.ServiceDataList;
import com.melvarix.ewc.service.ServiceResponse;
import com.melvarix.ewc.service.login.LoginService;
import com.melvarix.ewc.service.login.LoginWithLmap;
import com.melvarix.wasf.WasfTestSupport;
import com.melvarix.wasf.efsql.EFResultSet;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The hanacms helpers and the LMAP login as JSPs call them, in the started web app's settings. */
public class HanacmsHelpersTest {
	@BeforeClass
	public static void setUp() throws Exception {
		EwcTestServer.start();
		// Clears message rows from earlier runs so the later counts are exactly 1.
		WasfTestSupport.sql("delete from GWSACCESSUSER where STRASSENTID = 'EWCHELP'", "insert into GWSACCESSUSER values ('EWCHELP')",
				"delete from COM_MSG where REG_USERID = 'EWCHELP'", "delete from COM_MSG_RCVLST where RCV_USERID = 'EWCRCV'");
	}

	@AfterClass
	public static void tearDown() throws Exception {
		EwcTestServer.stop();
	}

	/** the parameters a JSP's request holds */
	private static HttpServletRequest request(Map<String, String> params) {
		// getParameterValues wraps the single mapped value in an array, getAttributeNames is
		// empty, toString shows the map, and any other method returns null.
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, (proxy, m, args) -> {
					switch (m.getName()) {
					case "getParameterNames": return Collections.enumeration(params.keySet());
					case "getParameter": return params.get(args[0]);
					case "getParameterValues": return new String[] { params.get(args[0]) };
					case "getAttributeNames": return Collections.emptyEnumeration();
					default: return m.getName().equals("toString") ? "request" + params : null;
					}
				});
	}

	@Test
	public void iniInAndOutAndGwSendLmp() throws Exception {
		OutputDataManager out = new OutputDataManager();
		// A header carrying flag 20000, then a GRID1 grid with columns A and B and one row at
		// index 0.
		StringBuffer ini = out.getINIHeader("20000", "OK").append(OutputDataManager.nl);
		ini.append(out.getINIGridRowDataHeader("GRID1", new String[] { "A", "B" }));
		out.addINIGridRowData(ini, 0, new Object[] { "a0", "b0" });
		ServiceDataList in = new InputDataManager().getServiceDataList(request(Map.of("xbini", ini.toString())));
		assertEquals("20000", in.get("header").get("flag"));
		assertEquals(3, in.get("GRID1").getDataType()); // gridRow

		GWSendDataManager gw = new GWSendDataManager();
		StringBuffer req = gw.getINIHeader().append(GWSendDataManager.nl).append(gw.getINIFreeDataHeader());
		gw.addINIFreeData(req, "STRASSENTID", "EWCHELP");
		// The request built above is parsed back from a byte stream; the fields section gains an
		// ip value from the web app's settings.
		ServiceDataList sdl = gw.ini2sdl(new ByteArrayInputStream(req.toString().getBytes()));
		assertEquals("127.0.0.1", sdl.get("fields").get("ip")); // hanacbs.ip
		// Runs the COMACCESS map with STRASSENTID EWCHELP, the access row seeded in setUp.
		ServiceResponse res = gw.executeLMP(sdl, "COMACCESS");
		assertTrue(String.valueOf(res.getServiceDataList()), gw.isSuccess(res));
	}

	@Test
	public void messageQueryAndLogin() throws Exception {
		// msg holds one message's columns, each listed key set to "1" before two are overridden.
		// rcv maps the index "0" to one receiver's columns.
		Hashtable msg = new Hashtable(), rcv = new Hashtable(), rcv0 = new Hashtable();
		String[] keys = { "REG_DATE", "REG_TIME", "MESG_TYPE", "SEND_STA", "RESERVE_TYPE", "RESERVE_DATE", "RESERVE_TIME", "RECV_TYPE",
				"EXPR_STRT_DATE", "EXPR_END_DATE", "SUBJECT", "MEMO", "JOB_TYPE", "RECEIVE_OK", "JOB_GUBUN", "JOB_KEY", "PGMID",
				"PGM_ARGUMENT", "REG_CUSTNAME", "REG_USERNAME" };
		for (String k : keys) msg.put(k, "1");
		msg.put("REG_DATE", "20240101");
		msg.put("REG_USERID", "EWCHELP");
		for (String k : new String[] { "REG_DATE", "RCV_USERID", "RCV_CUSTNAME", "RCV_USERNAME" }) rcv0.put(k, "EWCRCV");
		rcv.put("0", rcv0);
		new MessageManager().insertMessage(msg, rcv);
		// The stored message row has STA '0'.
		assertEquals("1", one("select count(*) from COM_MSG where REG_USERID = 'EWCHELP' and STA = '0'"));
		assertEquals("1", one("select count(*) from COM_MSG_RCVLST where RCV_USERID = 'EWCRCV'"));

		xBankQueryUtil queries = new xBankQueryUtil();
		// getQuery returns the stored SQL text and null for a name the group does not have.
		assertTrue(queries.getQuery("code", "codeList").startsWith("select code, name from code_info"));
		assertNull(queries.getQuery("code", "nosuch"));

		// The proxy request carries the map file, the user number and STRASSENTID for the LMAP
		// login.
		LoginService login = new LoginService(new LoginWithLmap(request(Map.of("lmp", "COMACCESS.lmp", "userNo", "EWCHELP",
				"STRASSENTID", "EWCHELP"))));
		EFResultSet rs = login.getLoginData().getEFResultSet(0);
		assertTrue(rs.next());
		assertEquals("1", rs.getString(1));
		assertEquals("", login.getErrCode("_HOST_CODE_"));
	}

	private static String one(String sql) throws Exception {
		// Opens its own connection to the Derby database under target/derby/ewc and returns the
		// first column of the first row as a string.
		try (Connection c = DriverManager.getConnection("jdbc:derby:target/derby/ewc", "app", "app");
				ResultSet rs = c.createStatement().executeQuery(sql)) {
			rs.next();
			return rs.getString(1);
		}
	}
}
