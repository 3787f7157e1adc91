package com.melvarix.common.daemon.allimi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melvarix.common.daemon.common.XmlConfig;
import com.melvarix.common.daemon.proc.message.MessageSender;
import com.melvarix.ewc.config.BaseConfiguration;
import com.melvarix.ewc.service.PropertyServiceResource;
import com.melvarix.ewc.service.ServiceManager;
import com.melvarix.wasf.WasfTestSupport;
import com.melvarix.wasf.util.Config;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Iterator;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.TerminalReceiver;

/** Allimi with the shipped worker_config.xml, maps and schema, pushing to the stand-in terminal on 127.0.0.1:10001. */
public class AllimiTest {
	static TerminalReceiver terminal;
	static Object lmaps;

	@BeforeClass
	public static void setUp() throws Exception {
		WasfTestSupport.begin();
		lmaps = Config.getProperties().put("map.lmap.repository", WasfTestSupport.WEBAPP + "/maps/lmap");
		System.setProperty("daemon.properties.path", WasfTestSupport.WEBAPP + "/config/daemon.properties");
		if (ServiceManager.getConfiguration() == null) { // as ServiceConfigurator leaves it, with the keys the daemon reads
			BaseConfiguration conf = new BaseConfiguration();
			conf.setProperty("service.wasf.maximumCapacity", "1000");
			conf.setProperty("service.wasf.datatrim", "true");
			ServiceManager.setConfiguration(conf);
			ServiceManager.setServiceResource(new PropertyServiceResource());
		}
		WasfTestSupport.sql("delete from ALLIMI_RCV where REG_DATE like '2000%'", "delete from ALLIMI_MSG where REG_DATE like '2000%'");
		terminal = new TerminalReceiver(null, 10001);
	}

	@AfterClass
	public static void tearDown() throws Exception {
		for (Iterator it = MessageSender.Allimi_Register.keySet().iterator(); it.hasNext();)
			MessageSender.Allimi_Register.put(it.next(), Boolean.FALSE);
		Config.getProperties().put("map.lmap.repository", lmaps);
		terminal.close();
	}

	private static void message(String type, String date, int seq, String title, String... users) throws Exception {
		WasfTestSupport.sql("insert into ALLIMI_MSG (DATA_TYPE, REG_DATE, SEQ, TITLE, BODY) values ('" + type + "', '" + date + "', " + seq + ", '" + title + "', 'body')");
		for (int i = 0; i < users.length; i += 2)
			WasfTestSupport.sql("insert into ALLIMI_RCV (DATA_TYPE, REG_DATE, SEQ, RCV_USERID, RCV_IP) values ('" + type + "', '" + date + "', " + seq + ", '" + users[i] + "', '" + users[i + 1] + "')");
	}

	private static String status(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:derby:target/derby/ewc", "app", "app");
				ResultSet rs = c.createStatement().executeQuery("select SEND_STA from " + sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	private static void init(HttpServlet servlet) throws Exception {
		servlet.init(new ServletConfig() {
			public String getServletName() { return "Allimi"; }
			public ServletContext getServletContext() { return null; }
			public String getInitParameter(String name) { return null; }
			public Enumeration getInitParameterNames() { return null; }
		});
	}

	private static String drain() throws Exception {
		StringBuilder all = new StringBuilder();
		for (String m; (m = terminal.next(500)) != null;) all.append(m).append('\n');
		return all.toString();
	}

	/** job 1: at start-up each worker pushes its pending messages (TCP and UDP) and marks the rows */
	@Test
	public void starterPushesPendingMessages() throws Exception {
		drain();
		message("N", "20000101", 1, "first", "u1", "127.0.0.1", "u2", "127.0.0.2"); // u2 does not listen
		message("N", "20000101", 2, "second", "u1", "127.0.0.1");
		message("M", "20000101", 1, "memo", "u1", "127.0.0.1");
		init(new AllimiStarter());
		for (int i = 0; i < 150 && !"9".equals(status("ALLIMI_MSG where DATA_TYPE = 'M' and REG_DATE = '20000101'")); i++) Thread.sleep(100);
		assertEquals("1", status("ALLIMI_MSG where DATA_TYPE = 'N' and REG_DATE = '20000101' and SEQ = 1"));
		assertEquals("9", status("ALLIMI_MSG where DATA_TYPE = 'N' and REG_DATE = '20000101' and SEQ = 2"));
		assertEquals("9", status("ALLIMI_MSG where DATA_TYPE = 'M' and REG_DATE = '20000101'"));
		assertEquals("0", status("ALLIMI_RCV where DATA_TYPE = 'N' and SEQ = 1 and RCV_USERID = 'u1' and REG_DATE = '20000101'"));
		assertEquals("1", status("ALLIMI_RCV where DATA_TYPE = 'N' and SEQ = 1 and RCV_USERID = 'u2' and REG_DATE = '20000101'"));
		assertEquals("0", status("ALLIMI_RCV where DATA_TYPE = 'M' and REG_DATE = '20000101'"));
		String got = drain();
		assertTrue(got, got.contains("TCP [@header]") && got.contains("[MSG]") && got.contains("TITLE=first") && got.contains("TITLE=second"));
		assertTrue(got, got.contains("UDP [@header]") && got.contains("TITLE=memo"));
	}

	/** job 2: the scheduler starter runs one pass and returns */
	@Test(timeout = 30000)
	public void schedulerRunsOnePass() throws Exception {
		message("N", "20000102", 1, "scheduled", "u1", "127.0.0.1");
		drain();
		init(new AllimiStarterForScheduler());
		assertEquals("9", status("ALLIMI_MSG where REG_DATE = '20000102'"));
		assertTrue(terminal.next(2000).contains("TITLE=scheduled"));
	}

	/** job 4: XmlConfig.main prints the worker settings */
	@Test
	public void xmlConfigMainPrintsSettings() throws Exception {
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
		assertTrue(out.toString(), out.toString().contains("worklist=notice,memo"));
		assertTrue(out.toString(), out.toString().contains("class=com.melvarix.common.daemon"));
	}
}
