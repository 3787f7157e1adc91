/*
 * Tests the user services through the shipped web app. Login checks the password, fills branch and
 * group names from tbcm_code, and keeps a session key in the UsersSession singleton, which logout
 * removes. Messages are pushed to a terminal stub on the notify port. Login and logout are
 * mirrored to a cluster peer that loads its own copy of the user package. The BEA, Http and CBEWC
 * controllers are driven with raw bodies, authentication and gzip. setUp reseeds user_info,
 * channel_info, tbcm_code and GWSACCESSUSER for the EWCU users.
 */
package com.melvarix.ewc.service.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvarix.ewc.EwcTestServer;
import com.melvarix.ewc.config.Configuration;
import com.melvarix.ewc.service.CBEWCController;
import com.melvarix.ewc.service.ServiceManager;
import com.melvarix.ewc.service.ServiceServer;
import com.melvarix.wasf.WasfTestSupport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.servlet.Servlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.TerminalReceiver;

/** Login/logout, messages, cluster session sync and the BEA/Http/CBEWC controllers through the shipped web app. */
public class UsersTest {
	/**
	 * Two user_info rows. EWCU1 logs in with pw1, and EWCU0 is the user the login answer reports
	 * as EWCU1's superiorNo.
	 */
	private static final String USERS = "('EWCU1','pw1','Kim','Kim','B01','D01','C1','0','N',NULL,'EWCU1','Kim','G1'), "
			+ "('EWCU0','pw0','Park','Park','B01','D01','C0','1','Y','127.0.0.1','EWCU0','Park','G1')";

	@BeforeClass
	public static void setUp() throws Exception {
		EwcTestServer.start();
		// The tbcm_code rows pair B01 with Main and D01 with Sales, which login returns as
		// branchName and groupName.
		WasfTestSupport.sql("delete from user_info where user_id like 'EWCU%'", "insert into user_info values " + USERS,
				"delete from channel_info where id like 'EWCU%'", "insert into channel_info values ('EWCU1', '127.0.0.1')",
				"delete from tbcm_code where code in ('B01', 'D01')",
				"insert into tbcm_code values ('01000', 'B01', 'Main'), ('34000', 'D01', 'Sales')",
				"delete from GWSACCESSUSER where STRASSENTID = 'EWCU1'", "insert into GWSACCESSUSER values ('EWCU1')");
	}

	@AfterClass
	public static void tearDown() throws Exception {
		EwcTestServer.stop();
	}

	/**
	 * The user section always names EWCU1. The caller's user text is inserted inside that section,
	 * so it must end with a newline. Tests swap users with replace, which changes both userNo and
	 * userid.
	 */
	static String ini(String serviceType, String tr, String user, String sections) {
		return "[@header]\n@type=header\nserviceType=" + serviceType + "\ntransactionNo=" + tr + "\nscreenNo=0001\n\n"
				+ "[@user]\n@type=header\nuserNo=EWCU1\nuserid=EWCU1\nmanagejob=Y\ntermIP=127.0.0.1\n" + user
				+ (sections == null ? "" : "\n" + sections);
	}

	static String login(String password) throws Exception {
		return EwcTestServer.post(ini("login", "XBGWLGN01", "password=" + password + "\n", null));
	}

	static String key(String res) {
		// Captures the word characters after sessionKey= and fails the test when the answer has
		// none.
		Matcher m = Pattern.compile("sessionKey=(\\w+)").matcher(res);
		assertTrue(res, m.find());
		return m.group(1);
	}

	@Test
	public void loginAndLogout() throws Exception {
		String res = login("bad");
		assertTrue(res, res.contains("flag=40005") && res.contains("message=비밀번호가 틀립니다."));
		// EWCU9 does not exist in user_info and gets 40004, while a wrong password for a known
		// user gets 40005.
		res = EwcTestServer.post(ini("login", "XBGWLGN01", "password=pw1\n", null).replace("EWCU1", "EWCU9"));
		assertTrue(res, res.contains("flag=40004"));
		res = login("pw1");
		assertTrue(res, res.contains("flag=20000") && res.contains("userName=Kim") && res.contains("branchName=Main")
				&& res.contains("groupName=Sales") && res.contains("superiorNo=EWCU0｜"));
		String key = key(res);
		assertTrue(UsersSession.getInstance().containsUser(key));
		String logout = ini("logout", "XBGWLGN01", "sessionKey=" + key + "\n", null);
		assertTrue(EwcTestServer.post(logout).contains("flag=20000"));
		assertTrue(!UsersSession.getInstance().containsUser(key));
		// Once the key has been removed, a second logout with it is answered with 40002.
		assertTrue(EwcTestServer.post(logout).contains("flag=40002"));
	}

	@Test
	public void wrongPasswordLeavesLoginStateAlone() throws Exception {
		WasfTestSupport.sql("insert into user_info values ('EWCU2','pw2','Lee','Lee','B01','D01','C2','0','N',NULL,'EWCU2','Lee','G1')");
		String res = EwcTestServer.post(ini("login", "XBGWLGN01", "password=bad\n", null).replace("EWCU1", "EWCU2"));
		assertTrue(res, res.contains("flag=40005"));
		// After the failed login, LOGIN_FG and LOGIN_IP still hold the 'N' and NULL that were
		// inserted.
		try (Connection c = DriverManager.getConnection("jdbc:derby:target/derby/ewc", "app", "app");
				ResultSet rs = c.createStatement().executeQuery("select LOGIN_FG, LOGIN_IP from user_info where user_id = 'EWCU2'")) {
			assertTrue(rs.next());
			assertEquals("N", rs.getString(1));
			assertEquals(null, rs.getString(2));
		}
	}

	@Test
	public void messagesPushedToTheTerminal() throws Exception {
		// The stub listens on the configured notify port. It is closed in finally so the port is
		// freed even when an assertion fails.
		TerminalReceiver terminal = new TerminalReceiver(null, ServiceManager.getConfiguration().getInt("service.notify.port"));
		try {
			String msg = "[message]\nmessageType=normal\nsenderNo=EWCU0\nsenderName=Park\nreceiverType=MSG_RCV1\n"
					+ "receiverNo=EWCU1\nreceiverName=Kim\ntitle=hello\ncontent=see me\n";
			assertTrue(EwcTestServer.post(ini("messageSend", "EWCMSG01", "", msg)).contains("flag=20000"));
			String got = terminal.next(5000);
			assertTrue(got, got.startsWith("TCP [@header]") && got.contains("serviceType=messageSend")
					&& got.contains("title=hello") && got.contains("content=see me") && got.contains("receiverNo=EWCU1"));
		} finally {
			terminal.close();
		}
		// After the send, messageList returns at least one [message] section.
		String res = EwcTestServer.post(ini("messageList", "EWCMSG02", "", null));
		assertTrue(res, res.contains("serviceType=messageList") && res.contains("flag=20000") && res.contains("[message]"));
	}

	@Test
	public void clusterPeerFollowsLoginAndLogout() throws Exception {
		// The location of the compiled classes that hold UsersSession, from which the peer's
		// loader reads its own copies.
		final URL classes = UsersSession.class.getProtectionDomain().getCodeSource().getLocation();
		// the peer gets its own user package (its own UsersSession), as a second server would
		ClassLoader own = new URLClassLoader(new URL[] { classes }, UsersTest.class.getClassLoader()) {
			// Classes of the user package are loaded child-first and everything else goes to the
			// parent, so the peer shares ServiceManager but has its own UsersSession singleton.
			// The class-loading lock and findLoadedClass keep a class from being defined twice,
			// which would throw LinkageError.
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (!name.startsWith("com.melvarix.ewc.service.user.")) return super.loadClass(name, resolve);
				synchronized (getClassLoadingLock(name)) {
					Class<?> c = findLoadedClass(name);
					return c != null ? c : findClass(name);
				}
			}
		};
		// Port 0 on loopback, read back below from the first connector.
		Server peer = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler();
		// Created through the peer's loader, so the servlet's references to UsersSession resolve
		// to the peer's copy.
		Servlet servlet = (Servlet) own.loadClass(UserSessionClusterServer.class.getName()).getDeclaredConstructor().newInstance();
		context.addServlet(new ServletHolder(servlet), "/servlet/" + UserSessionClusterServer.class.getName());
		peer.setHandler(context);
		peer.start();
		try {
			int port = ((ServerConnector) peer.getConnectors()[0]).getLocalPort();
			// The server list points at the peer so that login and logout are forwarded there.
			// finally restores an empty list so other tests send nothing.
			ServiceManager.setServerList(Collections.singletonList(new ServiceServer(new URL("http://127.0.0.1:" + port + "/servlet/"))));
			Class<?> sessions = own.loadClass(UsersSession.class.getName());
			// Reflection is needed because the peer's UsersSession is a different class from the
			// test's, so a cast would throw ClassCastException.
			Object peerSession = sessions.getMethod("getInstance").invoke(null);
			Method contains = sessions.getMethod("containsUser", String.class);
			String key = key(login("pw1"));
			assertTrue(waitFor(contains, peerSession, key, true));
			EwcTestServer.post(ini("logout", "XBGWLGN01", "sessionKey=" + key + "\n", null));
			assertTrue(waitFor(contains, peerSession, key, false));
		} finally {
			ServiceManager.setServerList(Collections.emptyList());
			peer.stop();
		}
	}

	@Test
	public void clusterCopyKeepsKoreanNames() throws Exception {
		// A round trip through toHashtable and toUser must keep the Korean name and group name
		// unchanged.
		User user = new User("EWCU1", "김철수");
		user.setGroupName("영업부");
		User copy = UserSessionCluster.toUser(UserSessionCluster.toHashtable(user));
		assertEquals("김철수", copy.getName());
		assertEquals("영업부", copy.getGroupName());
	}

	/**
	 * Polls up to 50 times, 100 ms apart, for the expected Boolean from containsUser. It returns
	 * false instead of failing, so the caller's assertTrue reports the timeout.
	 */
	private static boolean waitFor(Method contains, Object session, String key, boolean present) throws Exception {
		for (int i = 0; i < 50; i++) {
			if (contains.invoke(session, key).equals(present)) return true;
			Thread.sleep(100);
		}
		return false;
	}

	@Test
	public void rawParameterAndLengthFramedControllers() throws Exception {
		Configuration conf = ServiceManager.getConfiguration();
		String test = "[@header]\n@type=header\nserviceType=test\ntransactionNo=COM3003R1\n\n[@user]\n@type=header\n";
		// With verification on, a request without a session key gets s_code=40002 from both the
		// BEA and Http controllers. finally sets all three properties back to false.
		conf.setProperty("service.authenticate.verify", "true");
		try {
			assertTrue(bea(test.getBytes(), false).contains("s_code=40002"));
			assertTrue(EwcTestServer.get("/servlet/HttpServiceController?serviceType=test&transactionNo=COM3003R1").contains("s_code=40002"));
			String login = "[@header]\n@type=header\nserviceType=login\n\n[@user]\n@type=header\nuserNo=EWCU1\npassword=pw1\ntermIP=127.0.0.1\n";
			// The request ends inside its user section, so the sessionKey line from the BEA login
			// joins that section.
			String withKey = test + "sessionKey=" + key(bea(login.getBytes(), false)) + "\n";
			assertTrue(bea(withKey.getBytes(), false).contains("A=1｜2｜3"));
			// Compression is turned on in both directions, so the request body is gzipped here and
			// the answer is gunzipped by bea.
			conf.setProperty("request.reader.compress", "true");
			conf.setProperty("response.writer.compress", "true");
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (GZIPOutputStream z = new GZIPOutputStream(zipped)) {
				z.write(withKey.getBytes());
			}
			assertTrue(bea(zipped.toByteArray(), true).contains("B=x｜y｜z"));
		} finally {
			conf.setProperty("service.authenticate.verify", "false");
			conf.setProperty("request.reader.compress", "false");
			conf.setProperty("response.writer.compress", "false");
		}
		// With verification back off, the Http controller answers the test request without a key.
		assertTrue(EwcTestServer.get("/servlet/HttpServiceController?serviceType=test&transactionNo=COM3003R1").contains("A=1｜2｜3"));

		byte[] body = test.getBytes();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// CBEWC frames the body with a 7-digit zero-padded length. The 86-byte test body becomes
		// "0000086" followed by the body.
		CBEWCController cb = new CBEWCController(new ByteArrayInputStream((String.format("%07d", body.length) + test).getBytes()), out);
		assertTrue(cb.process() == out);
		String res = out.toString();
		// The answer uses the same framing: its first 7 characters give the count of the bytes
		// after them. process returns the very stream it was given.
		assertEquals(res, out.size() - 7, Integer.parseInt(res.substring(0, 7)));
		assertTrue(res, res.substring(7).startsWith("[@header]") && res.contains("A=1｜2｜3"));
	}

	/** POSTs a raw body to BEAServiceController; the answer gunzipped when zipped */
	private static String bea(byte[] body, boolean zipped) throws Exception {
		// The value returned by EwcTestServer.start() is used as the base URL.
		HttpURLConnection c = (HttpURLConnection) new URL(EwcTestServer.start() + "/servlet/BEAServiceController").openConnection();
		c.setDoOutput(true);
		c.setReadTimeout(30000);
		try (OutputStream o = c.getOutputStream()) {
			o.write(body);
		}
		// Gunzips only when the caller asks. The text is decoded with the default charset.
		InputStream in = zipped ? new GZIPInputStream(c.getInputStream()) : c.getInputStream();
		return new String(in.readAllBytes());
	}
}
