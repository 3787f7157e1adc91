/*
 * Runs the Allimi daemon end to end: messages inserted into ALLIMI_MSG and ALLIMI_RCV are pushed
 * by worker threads to the TerminalReceiver, and the tests check what arrived and each row's
 * SEND_STA. setUp inserts the pending messages before the web app starts, so its workers find them
 * at start-up. Tests share the static received buffer, so text from one test stays visible to the
 * next. quiesce stops and wakes the worker threads before setup and after teardown. The controller
 * and scheduler tests reach the workers through servlet GETs, and the grid test points XmlConfig
 * at test resources and then restores it.
 */
package com.melvarix.common.daemon.allimi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melvarix.common.daemon.DaemonContext;
import com.melvarix.common.daemon.common.XmlConfig;
import com.melvarix.common.daemon.getter.RunWasfMap;
import com.melvarix.common.daemon.proc.message.MessageSender;
import com.melvarix.ewc.EwcTestServer;
import com.melvarix.wasf.WasfTestSupport;
import com.melvarix.wasf.common.UserRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Iterator;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.TerminalReceiver;

/**
 * Allimi in the shipped web app (AllimiStarter at load-on-startup 3, the shipped worker_config.xml, maps and schema),
 * pushing to the stand-in terminal on 127.0.0.1:10001.
 */
public class AllimiTest {
	/**
	 * Every test message uses a REG_DATE in 2000, so these two statements clear all of them before
	 * and after the class.
	 */
	private static final String DELETE[] = { "delete from ALLIMI_RCV where REG_DATE like '2000%'", "delete from ALLIMI_MSG where REG_DATE like '2000%'" };
	static TerminalReceiver terminal;
	static StringBuilder received = new StringBuilder();

	@BeforeClass
	public static void setUp() throws Exception {
		// Must be set before begin and the server start read the daemon configuration.
		System.setProperty("daemon.properties.path", WasfTestSupport.WEBAPP + "/config/daemon.properties");
		quiesce(); // workers another class's web app left asleep
		WasfTestSupport.begin();
		WasfTestSupport.sql(DELETE);
		terminal = new TerminalReceiver(null, 10001);
		message("N", "20000101", 1, "first", "u1", "127.0.0.1", "u2", "127.0.0.2"); // u2 does not listen
		message("N", "20000101", 2, "second", "u1", "127.0.0.1");
		message("M", "20000101", 1, "memo", "u1", "127.0.0.1");
		EwcTestServer.start(); // its AllimiStarter starts the workers
	}

	@AfterClass
	public static void tearDown() throws Exception {
		EwcTestServer.stop();
		quiesce();
		terminal.close();
		WasfTestSupport.sql(DELETE);
	}

	/** marks every worker stopped and wakes those asleep in their loop, so that they end now */
	private static void quiesce() throws Exception {
		// Setting each registered worker to FALSE tells its loop to end.
		for (Iterator it = MessageSender.Allimi_Register.keySet().iterator(); it.hasNext();)
			MessageSender.Allimi_Register.put(it.next(), Boolean.FALSE);
		// enumerate fills at most 64 slots, so any threads past that are not interrupted.
		Thread[] threads = new Thread[64];
		for (int i = MessageSender.pool.enumerate(threads) - 1; i >= 0; i--)
			if (threads[i].getState() == Thread.State.TIMED_WAITING) threads[i].interrupt();
	}

	/**
	 * users come in pairs of user id and IP, one ALLIMI_RCV row per pair.
	 */
	private static void message(String type, String date, int seq, String title, String... users) throws Exception {
		WasfTestSupport.sql("insert into ALLIMI_MSG (DATA_TYPE, REG_DATE, SEQ, TITLE, BODY) values ('" + type + "', '" + date + "', " + seq + ", '" + title + "', 'body')");
		for (int i = 0; i < users.length; i += 2)
			WasfTestSupport.sql("insert into ALLIMI_RCV (DATA_TYPE, REG_DATE, SEQ, RCV_USERID, RCV_IP) values ('" + type + "', '" + date + "', " + seq + ", '" + users[i] + "', '" + users[i + 1] + "')");
	}

	/**
	 * sql is the rest of the query after "select SEND_STA from", for example "ALLIMI_MSG where
	 * ...". It returns the first row's value, or null if no row matches.
	 */
	private static String status(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:derby:target/derby/ewc", "app", "app");
				ResultSet rs = c.createStatement().executeQuery("select SEND_STA from " + sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** all the terminal has got so far, waiting (at most 15 s) until it holds each of the texts */
	private static String received(String... texts) throws Exception {
		// Up to 30 polls of 500 ms. Each pass counts how many texts, in order, are already in the
		// buffer, stopping at the first missing one; the loop ends once n reaches texts.length.
		for (int i = 0, n = 0; i < 30 && n < texts.length; i++) {
			String m = terminal.next(500);
			if (m != null) received.append(m).append('\n');
			for (n = 0; n < texts.length && received.indexOf(texts[n]) >= 0;) n++;
		}
		// Returns the whole buffer even if some texts never came, so the caller's assertion shows
		// what did arrive.
		return received.toString();
	}

	/** job 1: at start-up each worker pushes its pending messages (TCP and UDP) and marks the rows */
	@Test
	public void starterPushesPendingMessages() throws Exception {
		String got = received("TITLE=first", "TITLE=second", "UDP [@header]");
		assertTrue(got, got.contains("TCP [@header]") && got.contains("[MSG]") && got.contains("TITLE=memo"));
		// The memo worker may mark its row after the terminal has its text, so this waits up to 5
		// s for "9".
		for (int i = 0; i < 50 && !"9".equals(status("ALLIMI_MSG where DATA_TYPE = 'M' and REG_DATE = '20000101'")); i++) Thread.sleep(100);
		// Message 1 had an undelivered receiver (u2), and the test expects its row to end "1", not
		// "9".
		assertEquals("1", status("ALLIMI_MSG where DATA_TYPE = 'N' and REG_DATE = '20000101' and SEQ = 1"));
		assertEquals("9", status("ALLIMI_MSG where DATA_TYPE = 'N' and REG_DATE = '20000101' and SEQ = 2"));
		assertEquals("9", status("ALLIMI_MSG where DATA_TYPE = 'M' and REG_DATE = '20000101'"));
		assertEquals("0", status("ALLIMI_RCV where DATA_TYPE = 'N' and SEQ = 1 and RCV_USERID = 'u1' and REG_DATE = '20000101'"));
		// u2's row is expected to be "1", and u1's delivered row "0".
		assertEquals("1", status("ALLIMI_RCV where DATA_TYPE = 'N' and SEQ = 1 and RCV_USERID = 'u2' and REG_DATE = '20000101'"));
		assertEquals("0", status("ALLIMI_RCV where DATA_TYPE = 'M' and REG_DATE = '20000101'"));
	}

	/** job 2: the scheduler starter runs one pass when loaded, and returns */
	@Test(timeout = 30000)
	public void schedulerRunsOnePass() throws Exception {
		message("N", "20000102", 1, "scheduled", "u1", "127.0.0.1");
		// The GET returns after the pass, so the status can be checked at once.
		EwcTestServer.get("/servlet/AllimiStarterForScheduler");
		assertEquals("9", status("ALLIMI_MSG where REG_DATE = '20000102'"));
		assertTrue(received("TITLE=scheduled").contains("TITLE=scheduled"));
	}

	/** job 3: the controller stops every worker, and start runs them again */
	@Test
	public void controllerStopsAndStarts() throws Exception {
		String path = "/servlet/com.melvarix.common.daemon.allimi.AllimiController?param=";
		assertEquals("Allimi Service has been interrupted by admin", EwcTestServer.get(path + "stop").trim());
		// The register must still list the workers, all marked FALSE after stop.
		assertFalse(MessageSender.Allimi_Register.isEmpty());
		assertFalse(MessageSender.Allimi_Register.containsValue(Boolean.TRUE));
		message("M", "20000103", 1, "restarted", "u1", "127.0.0.1");
		assertEquals("Allimi Service has been started by admin", EwcTestServer.get(path + "start").trim());
		assertTrue(received("TITLE=restarted").contains("TITLE=restarted"));
		// After start no worker is left marked stopped.
		assertFalse(MessageSender.Allimi_Register.containsValue(Boolean.FALSE));
	}

	/** the test's own workers: a message map with a GRID table (GetDataFromMap) and GetDataFromDB, in one scheduler pass */
	@Test(timeout = 30000)
	public void gridTableAndDbGetterPush() throws Exception {
		message("G", "20000104", 1, "grid", "u1", "127.0.0.1", "u3", "127.0.0.1");
		message("D", "20000104", 1, "fromdb", "u1", "127.0.0.1");
		// Points XmlConfig at the test's worker settings. The finally block restores the web app's
		// settings so later tests see them.
		System.setProperty("xml.config.path", "003_daemon/src/test/resources/allimi");
		XmlConfig.getXmlConfig().reloadConfig();
		try {
			MessageSender.startAllimiForScheduler();
		} finally {
			System.setProperty("xml.config.path", WasfTestSupport.WEBAPP + "/config");
			XmlConfig.getXmlConfig().reloadConfig();
		}
		// Each receiver line is indexed from 0 and joins user id and IP with the separator shown.
		String got = received("0=u1｜127.0.0.1", "1=u3｜127.0.0.1", "TITLE=fromdb");
		assertTrue(got, got.contains("[RCV]") && got.contains("0=u1｜127.0.0.1") && got.contains("1=u3｜127.0.0.1"));
		assertTrue(got, got.contains("TITLE=fromdb"));
		assertEquals("9", status("ALLIMI_MSG where DATA_TYPE = 'G'"));
		assertEquals("9", status("ALLIMI_MSG where DATA_TYPE = 'D'"));
	}

	/** a map result over service.wasf.maximumCapacity rows (as GetDataFromMap runs it) goes to the sequence path, keyed by the map */
	@Test
	public void largeMapResultGoesToSequence() throws Exception {
		// The table may already exist from an earlier run, so the create error is ignored and the
		// rows are replaced below.
		try {
			WasfTestSupport.sql("create table seqrow (id int, name varchar(10))");
		} catch (java.sql.SQLException e) {
		}
		StringBuffer rows = new StringBuffer("insert into seqrow values (0, 'r0')");
		// Builds one insert of 120 rows, ids 0 to 119.
		for (int i = 1; i < 120; i++) rows.append(", (").append(i).append(", 'r").append(i).append("')");
		WasfTestSupport.sql("delete from seqrow", rows.toString());
		String map = new File(WasfTestSupport.MAPS, "seqrows.lmp").getAbsolutePath();
		UserRequest req = new UserRequest();
		// trcode carries the absolute map path, which the sequence key is built from.
		req.put("trcode", map);
		DaemonContext context = new DaemonContext();
		context.setUserRequest(req);
		String key = new RunWasfMap(context).getWasfServiceDataList().get("sequence").get("sequenceKey");
		// The key is the map path followed by "_" and a suffix.
		assertTrue(key, key.startsWith(map + "_"));
	}

	/** job 4: XmlConfig.main prints the worker settings */
	@Test
	public void xmlConfigMainPrintsSettings() throws Exception {
		// Sets the web app's config path again so main prints its worker settings, whatever an
		// earlier test loaded.
		System.setProperty("xml.config.path", WasfTestSupport.WEBAPP + "/config");
		XmlConfig.getXmlConfig().reloadConfig();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			XmlConfig.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		// Expects the shipped worklist and a worker class in the daemon package.
		assertTrue(out.toString(), out.toString().contains("worklist=notice,memo"));
		assertTrue(out.toString(), out.toString().contains("class=com.melvarix.common.daemon"));
	}
}
