package com.melvarix.ewc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.melvarix.ewc.EwcTestServer;
import com.melvarix.wasf.WasfTestSupport;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.TerminalReceiver;

/** serviceType admin through ServiceController: one test per group of admin transactions. */
public class AdminServiceTest {
	@BeforeClass
	public static void setUp() throws Exception {
		EwcTestServer.start();
		WasfTestSupport.sql("delete from GWSACCESSUSER where STRASSENTID = 'EWCADM'", "insert into GWSACCESSUSER values ('EWCADM')",
				"delete from MEMOMGT where USERID = 'ewcadm'", "delete from COMMSND where REG_DATE = '20240101'",
				"delete from COMMLST where REG_DATE = '20240101'", "delete from TLMTELR where TELR = '1077'",
				"insert into COMMSND values ('20240101', '00000077', 'BRN=none|IDS=1077@kim;', '1', 'subject77', 'memo', '0')",
				"insert into TLMTELR values ('1077', '127.0.0.1', '001', '1', '0')");
	}

	@AfterClass
	public static void tearDown() throws Exception {
		EwcTestServer.stop();
	}

	static String admin(String tr, String sections) throws Exception {
		// Builds a request with serviceType admin, the transaction, user ewcadm and the optional
		// extra sections (null adds none).
		return EwcTestServer.post(ServiceControllerTest.ini("admin", tr, "ewcadm", sections));
	}

	@Test
	public void configReloadAndConfigFiles() throws Exception {
		Object before = ServiceManager.getConfiguration();
		admin("ConfigReload", null);
		// ConfigReload replaces the configuration object, so identity rather than content shows
		// that the reload happened.
		assertNotSame(before, ServiceManager.getConfiguration());
		File config = new File(ServiceManager.getConfiguration().getString("service.home"), "config");
		File file = new File(config, "ewc-admin-test.txt");
		Files.write(file.toPath(), "old".getBytes());
		try {
			// FILE_CONTENTS is split at | into lines (a=1 and b=2 on their own lines), and the
			// reply joins them again with a trailing |.
			assertTrue(admin("WriteFile", "[fields]\nFILE_NAME=ewc-admin-test.txt\nFILE_CONTENTS=a=1|b=2\n").contains("FILE_CONTENTS=a=1|b=2|"));
			assertEquals("a=1\nb=2", new String(Files.readAllBytes(file.toPath())).trim());
			String res = admin("ReadFile", "[fields]\nFILE_NAME=ewc-admin-test.txt\n");
			assertTrue(res, res.contains("flag=20000") && res.contains("FILE_CONTENTS=a=1|b=2|"));
			// A name leaving the config folder through ../ gives flag 40000.
			assertTrue(admin("ReadFile", "[fields]\nFILE_NAME=../WEB-INF/web.xml\n").contains("flag=40000"));
		} finally {
			// Deletes every file whose name begins with the test name, not only the exact file.
			for (File f : config.listFiles()) if (f.getName().startsWith("ewc-admin-test.txt")) f.delete();
		}
		String res = admin("LMapList", null);
		// Grid columns are separated by the full-width bar ｜.
		assertTrue(res, res.contains("flag=20000") && res.contains("column=TR_ID｜TR_NAME"));
		assertTrue(res, res.contains("=COMACCESS.lmp｜") && res.contains("=BID0001.lmp｜")); // a row for every map
	}

	@Test
	public void logs() throws Exception {
		File system = new File(ServiceManager.getConfiguration().getString("log.logger.system.file"));
		String res = admin("LogRead", "[fields]\nx=\n");
		// Without SearchDate the system log is read, and its text must be present, not the word
		// null.
		assertTrue(res, res.contains("flag=20000") && res.contains("SystemLog=") && !res.contains("SystemLog=null"));
		assertTrue(system.exists()); // LogRead deletes the copy it read
		// An unusable SearchDate such as 2024 gives flag 40013.
		assertTrue(admin("LogRead", "[fields]\nSearchDate=2024\n").contains("flag=40013"));
		// User logs are read from anonymous/<USERID>/user.log under the user log repository.
		File user = new File(ServiceManager.getConfiguration().getString("log.logger.user.repository"), "anonymous/EWCLOG/user.log");
		user.getParentFile().mkdirs();
		Files.write(user.toPath(), "line1\nline2\n".getBytes());
		res = admin("UserLogRead", "[fields]\nUSERID=EWCLOG\n");
		assertTrue(res, res.contains("UserLog=line1") && res.contains("line2"));
		// A USERID that climbs out with ../ is refused with the same flag 40013.
		assertTrue(admin("UserLogRead", "[fields]\nUSERID=../../x\n").contains("flag=40013"));
	}

	@Test
	public void notifySenderPushesNoticeOverUdp() throws Exception {
		// Listens on service.notify.port; next(3000) waits up to three seconds for a packet.
		TerminalReceiver terminal = new TerminalReceiver(null, ServiceManager.getConfiguration().getInt("service.notify.port"));
		try {
			// The gridRow carries the date and sequence of the seeded COMMSND row, so the notice
			// reads subject77 from the table.
			String res = admin("NotifySender", "[notice]\n@dataType=gridRow\ncolumn=gdi_Chk｜gdi_RegDate｜gdi_Seq\n0=N｜20240101｜00000077\n");
			assertTrue(res, res.contains("flag=20000"));
			String got = terminal.next(3000);
			assertTrue(got, got.startsWith("UDP") && got.contains("MESG_SUBJECT=subject77") && got.contains("MESG_SEQ=00000077"));
		} finally {
			terminal.close();
		}
		// Sending moves SEND_STA from '0' to '1' and records the teller's IP in COMMLST.
		assertEquals("1", one("select SEND_STA from COMMSND where REG_DATE = '20240101'"));
		assertEquals("127.0.0.1", one("select IP_ADDRESS from COMMLST where REG_DATE = '20240101' and RECV_TELR = '1077'"));
	}

	@Test
	public void systemMonitorVersionManagerAndIOBatch() throws Exception {
		String res = admin("SystemMonitor", null);
		assertTrue(res, res.contains("flag=20000") && res.contains("[CPU]") && res.contains("0=") && res.contains("[DISK]"));
		File dir = new File("target/ewc/version");
		new File(dir, "sub").mkdirs();
		// Removing Version.ini makes build report sub/a.txt as changed (변경); view afterwards
		// reports it as kept (유지).
		new File(dir, "Version.ini").delete();
		Files.write(new File(dir, "sub/a.txt").toPath(), "abc".getBytes());
		ServiceManager.getConfiguration().setProperty("service.version.screenDir", dir.getAbsolutePath());
		res = admin("VersionManager", "[fields]\ncmd=build\n");
		// The row shows the folder, the name and the size of 3 bytes for "abc".
		assertTrue(res, res.contains("flag=20000") && res.contains("=sub｜a.txt｜3｜") && res.contains("｜1｜변경"));
		res = admin("VersionManager", "[fields]\ncmd=view\n");
		assertTrue(res, res.contains("=sub｜a.txt｜3｜") && res.contains("｜1｜유지"));
		assertTrue(admin("IOBatch", null).contains("flag=20000"));
	}

	private static String one(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:derby:target/derby/ewc", "app", "app");
				ResultSet rs = c.createStatement().executeQuery(sql)) {
			// The result of next() is not checked, so a query with no rows fails in getString.
			rs.next();
			return rs.getString(1);
		}
	}
}
