/*
 * Exercises the shipped web app end to end: configuration reload and the install test page, the
 * test service's fixed answer, a repeated request in one session, an encrypted response, error
 * flags, ccfile grid files, and the wasf service's rows in GWSINILOGINFO and GWSACTHIS. Requests
 * are INI-style text built by ini. setUp fills ewcrow with 120 rows and clears log rows for ewc%
 * users, so counts start from zero. Log rows are written after the response, so their counts are
 * polled through assertCount rather than read once.
 */
package com.melvarix.ewc.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.melvarix.ewc.EwcTestServer;
import com.melvarix.wasf.WasfTestSupport;
import com.melvarix.wasf.util.Const;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** EWC start-up, reload, install test and ServiceController's INI transactions through the shipped web app. */
public class ServiceControllerTest {
	/**
	 * Absolute path of the map file, added as the lmp line only for wasf requests.
	 */
	private static final String MAP = new File(WasfTestSupport.MAPS, "ewcrows.lmp").getAbsolutePath();

	@BeforeClass
	public static void setUp() throws Exception {
		EwcTestServer.start();
		// A SQLException from create table is ignored so that a table from an earlier run is
		// reused; its rows are replaced below.
		try {
			WasfTestSupport.sql("create table ewcrow (id int, name varchar(10))");
		} catch (java.sql.SQLException e) {
		}
		StringBuffer rows = new StringBuffer("insert into ewcrow values (0, 'n0')");
		for (int i = 1; i < 120; i++) rows.append(", (").append(i).append(", 'n").append(i).append("')");
		// The like patterns cover every EWC and ewc user used in this class, so counts are not
		// affected by earlier runs.
		WasfTestSupport.sql("delete from ewcrow", rows.toString(), "delete from GWSACCESSUSER where STRASSENTID like 'EWC%'",
				"insert into GWSACCESSUSER values ('EWCUSER')", "delete from GWSINILOGINFO where STRUSERID like 'ewc%'",
				"delete from GWSACTHIS where STRUSERID like 'ewc%'");
	}

	@AfterClass
	public static void tearDown() throws Exception {
		EwcTestServer.stop();
	}

	/**
	 * Returns the request text without posting it. The header has the caller's service type and
	 * transaction number, the user section sets both userNo and userid to the same value plus
	 * custid=C1, and extra sections follow a blank line.
	 */
	static String ini(String serviceType, String tr, String userid, String sections) {
		return "[@header]\n@type=header\nserviceType=" + serviceType + "\ntransactionNo=" + tr + "\nscreenNo=0001\n"
				+ (serviceType.equals("wasf") ? "lmp=" + MAP + "\n" : "") + "\n[@user]\n@type=header\nuserNo=" + userid
				+ "\nuserid=" + userid + "\ncustid=C1\n" + (sections == null ? "" : "\n" + sections);
	}

	/** the response is closed before its log row is written: wait a bounded time for the rows */
	private static void assertCount(int expected, String sql) throws Exception {
		// Polls up to 50 more times, 100 ms apart, so the wait is about 5 seconds before the last
		// count is asserted.
		int n = count(sql);
		for (int i = 0; i < 50 && n != expected; i++) {
			Thread.sleep(100);
			n = count(sql);
		}
		assertEquals(expected, n);
	}

	/**
	 * Reads the JDBC URL from the web app's own protocol.properties (key pool.derby.jdbcurl) so
	 * the count comes from the database the server writes. The query must return one row with the
	 * count in column 1.
	 */
	private static int count(String sql) throws Exception {
		Properties p = new Properties();
		p.load(new java.io.FileInputStream(WasfTestSupport.WEBAPP + "/config/protocol.properties"));
		try (Connection c = DriverManager.getConnection(p.getProperty("pool.derby.jdbcurl"), "app", "app");
				ResultSet rs = c.createStatement().executeQuery(sql)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	public void startReloadAndInstallTest() throws Exception {
		assertEquals("true", ServiceManager.getConfiguration().getString("configuration.loaded"));
		Object ewc = ServiceManager.getConfiguration();
		Properties wasf = Const.getProtocolConfig();
		// Reloading EWC must replace the ServiceManager configuration object and leave the wasf
		// protocol Properties as the same instance. Both are checked by identity, not by content.
		EwcTestServer.get("/servlet/ReloadConfiguration?reloadType=EWC");
		assertNotSame(ewc, ServiceManager.getConfiguration());
		assertSame(wasf, Const.getProtocolConfig());
		EwcTestServer.get("/servlet/ReloadConfiguration?reloadType=WASF");
		assertNotSame(wasf, Const.getProtocolConfig());
		String page = EwcTestServer.get("/servlet/InstallTestServiceController");
		// The page must contain both fixed Korean success messages exactly as written.
		assertTrue(page, page.contains("log4j.properties파일 읽기 성공!!") && page.contains("설치 테스트 성공했습니다."));
	}

	@Test
	public void testServiceAnswersItsDatFile() throws Exception {
		String res = EwcTestServer.post(ini("test", "COM3003R1", "ewc1", null));
		assertTrue(res, res.startsWith("[@header]") && res.contains("flag=20000"));
		// The test service answers with rows A and B, whose values are joined by ｜.
		assertTrue(res, res.contains("A=1｜2｜3") && res.contains("B=x｜y｜z"));
		// Checked once without polling: the test service is expected to leave no GWSINILOGINFO row
		// for ewc1.
		assertEquals(0, count("select count(*) from GWSINILOGINFO where STRUSERID = 'ewc1'"));
	}

	@Test
	public void blankLinesInTheRequestAreSkipped() throws Exception {
		// The replace adds one more blank line before the user section.
		String res = EwcTestServer.post(ini("test", "COM3003R1", "ewc1", null).replace("\n\n[@user]", "\n\n\n[@user]"));
		assertTrue(res, res.contains("flag=20000") && res.contains("A=1｜2｜3"));
	}

	@Test
	public void sameRequestTwiceInOneSessionIsADoubleTransaction() throws Exception {
		// The request date and time are fixed, so both posts send identical text.
		String xbini = "[@header]\n@type=header\nserviceType=test\ntransactionNo=COM3003R1\nrequestDate=20240101\nrequestTime=120000\n"
				+ "\n[@user]\n@type=header\nuserNo=ewc1\ngsv_TermIpAddr=127.0.0.1\n\n[body]\nA=1\n";
		CookieHandler.setDefault(new CookieManager()); // one session
		try {
			assertTrue(EwcTestServer.post(xbini).contains("flag=20000"));
			String res = EwcTestServer.post(xbini);
			// The repeat inside the same session is answered with 90010 instead of 20000.
			assertTrue(res, res.contains("flag=90010"));
		} finally {
			// Resetting to null keeps the session cookie from reaching later tests.
			CookieHandler.setDefault(null);
		}
	}

	@Test
	public void encResponseIsEncryptedWithTheSessionId() throws Exception {
		ServiceDataList list = new ServiceDataList();
		ServiceData header = new ServiceData("header", 1);
		header.add("flag", "20000");
		list.add(header);
		ServiceResponse res = new ServiceResponse();
		res.setServiceDataList(list);
		IniServiceResponseWriter writer = new IniServiceResponseWriter();
		java.util.Hashtable context = new java.util.Hashtable();
		context.put("JSESSIONID", "node0ewcsession1");
		// The writer takes the session id from the JSESSIONID entry of its context. The same id is
		// used below as the decryption key.
		writer.setContext(context);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		writer.write(out, res, "ENC");
		byte[] plain = new com.melvarix.common.encrypt.EwcCrypto().decodeData(out.toByteArray(), "node0ewcsession1");
		// The decrypted bytes, read in the default charset, must equal the writer's plain output,
		// so ENC differs from a plain write only by the encryption.
		assertEquals(writer.getOutputData().toString(), new String(plain));
	}

	@Test
	public void singleValueReadsAsAnArray() {
		ServiceData data = new ServiceData("data", 2);
		data.set("name", "kim");
		// A value set as a single string comes back from getObjectArray as a one-element array.
		assertArrayEquals(new Object[] { "kim" }, data.getObjectArray("name"));
	}

	@Test
	public void errors() throws Exception {
		assertTrue(EwcTestServer.get("/servlet/ServiceController").contains("flag=40001"));
		String res = EwcTestServer.request("/servlet/ServiceController", "other=1");
		// Matching "flag=40001\n" with the newline makes sure the flag value ends there and is not
		// a prefix of a longer code.
		assertTrue(res, res.contains("flag=40001\n") && res.contains("message=잘못된 요청입니다."));
		res = EwcTestServer.post(ini("nosuch", "COM3003R1", "ewc1", null));
		assertTrue(res, res.contains("flag=40007") && res.contains("요청하신 서비스가 비활성화 상태입니다."));
		// Only EWCUSER is put into GWSACCESSUSER by setUp; the unknown user ewcnobody gets 40002.
		res = EwcTestServer.post(ini("test", "EWC0001", "ewcnobody", null));
		assertTrue(res, res.contains("flag=40002"));
		// The SchedulerService answer is trimmed before it is compared with "false".
		assertEquals("false", EwcTestServer.get("/servlet/SchedulerService?transactionNo=XBankTransaction").trim());
	}

	@Test
	public void ccfileSavesEachGridInItsOwnFile() throws Exception {
		// Leftover ewcuser_*_1 files are deleted first, so exactly one match after the post comes
		// from this run. listFiles returns null when the directory is missing, and the loop guards
		// for that.
		File[] old = new File("target/ewc/ccfile").listFiles((d, n) -> n.startsWith("ewcuser_") && n.endsWith("_1"));
		for (int i = 0; old != null && i < old.length; i++) old[i].delete();
		// Two gridRow sections, each with one row. The file checked afterwards holds only GRID2's
		// row, written as comma-separated values.
		String grids = "[GRID1]\n@dataType=gridRow\ncolumn=A｜B\n0=a1｜b1\n\n[GRID2]\n@dataType=gridRow\ncolumn=A｜B\n0=a2｜b2\n";
		assertTrue(EwcTestServer.post(ini("ccfile", "EWC0002", "ewcuser", grids)).contains("flag=20000"));
		File[] second = new File("target/ewc/ccfile").listFiles((d, n) -> n.startsWith("ewcuser_") && n.endsWith("_1"));
		assertEquals(1, second.length);
		assertEquals("a2,b2\n", new String(Files.readAllBytes(second[0].toPath())));
	}

	@Test
	public void wasfServiceLogsAndSmallServices() throws Exception {
		// max=2 limits the rows: keys 0 to 2 appear, so "2=2｜n2" is present and "3=3" is absent.
		String res = EwcTestServer.post(ini("wasf", "EWC0001", "ewcuser", "[fields]\nmax=2\n"));
		assertTrue(res, res.contains("column=ID｜NAME") && res.contains("2=2｜n2") && !res.contains("3=3"));
		assertTrue(res, res.contains("message=작업이 성공적으로 수행되었습니다."));
		// One wasf request leaves two GWSINILOGINFO rows and one GWSACTHIS row for ewcuser and
		// EWC0001.
		assertCount(2, "select count(*) from GWSINILOGINFO where STRUSERID = 'ewcuser' and STRINICODE = 'EWC0001'");
		assertCount(1, "select count(*) from GWSACTHIS where STRUSERID = 'ewcuser' and STRGEORAEGUBUN = 'EWC0001'");
		assertTrue(new File("target/ewc/logs/system.log").length() > 0);

		String grid = "[GRID1]\n@dataType=gridRow\ncolumn=A｜B\n0=a1｜b1\n";
		assertTrue(EwcTestServer.post(ini("ccfile", "EWC0002", "ewcuser", grid)).contains("flag=20000"));
		// Without a grid section, ccfile answers 40001.
		assertTrue(EwcTestServer.post(ini("ccfile", "EWC0002", "ewcuser", null)).contains("flag=40001"));
		assertTrue(EwcTestServer.post(ini("rejectUser", "EWC0003", "ewcuser", null)).contains("flag=20000"));
		res = EwcTestServer.post(ini("xbank", "EWC0004", "ewcuser", null));
		assertTrue(res, res.contains("flag=41001"));
		for (String type : new String[] { "security", "dbnotify" }) // services that answer nothing
			assertTrue(type, EwcTestServer.post(ini(type, "EWC0005", "ewcuser", null)).contains("flag=40012"));
	}
}
