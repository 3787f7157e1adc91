/*
 * Starts a Derby network server on a free loopback port and waits until it answers a ping. It then
 * points pool.derby.jdbcurl at an in-memory database on that server and checks that a DerbyPool
 * connection evaluates a SQL expression. The old URL is restored and the server is shut down in
 * finally, so later tests that share the protocol config see the earlier URL.
 */
package com.melvarix.site.xbank;

import static org.junit.Assert.assertEquals;

import com.melvarix.wasf.WasfTestSupport;
import com.melvarix.wasf.cm.Connector;
import com.melvarix.wasf.util.Const;

import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Properties;

import org.apache.derby.drda.NetworkServerControl;
import org.junit.Test;

/** DerbyPool hands out connections of the Derby network server (its client driver) */
public class DerbyPoolTest {
	@Test
	public void connectionsFromNetworkServer() throws Exception {
		WasfTestSupport.begin();
		int port;
		// A socket is opened on port 0 and closed again only to learn a free port number for the
		// server.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		NetworkServerControl server = new NetworkServerControl(InetAddress.getLoopbackAddress(), port);
		server.start(new PrintWriter(System.out));
		// Up to 50 pings 100 ms apart, about five seconds in all; the loop stops at the first ping
		// that succeeds, and the test goes on either way.
		for (int i = 0; i < 50; i++) {
			try {
				server.ping();
				break;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		Properties p = Const.getProtocolConfig();
		String url = p.getProperty("pool.derby.jdbcurl");
		// create=true makes Derby create the in-memory database pooltest on the first connection.
		p.setProperty("pool.derby.jdbcurl", "jdbc:derby://127.0.0.1:" + port + "/memory:pooltest;create=true");
		try {
			DerbyPool pool = new DerbyPool();
			Connector c = pool.getConnection();
			// "values 6*7" is a query without a table that yields one row holding 42.
			try (ResultSet rs = ((Connection) c.getObject()).createStatement().executeQuery("values 6*7")) {
				rs.next();
				assertEquals(42, rs.getInt(1));
			}
			pool.release(c);
		} finally {
			p.setProperty("pool.derby.jdbcurl", url);
			server.shutdown();
		}
	}
}
