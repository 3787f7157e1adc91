/*
 * Each test starts a local LuGateway on a free port, writes an LU.properties naming that port as
 * LU0 (and a second as LU1), and points Config at the file before it builds an LUPool. The pool
 * hands out Connectors whose object is an LUClient. The first test sends one message and reads it
 * back; the second takes two clients and checks that they reached different gateways.
 */
package com.melvarix.site.channel.LU;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.melvarix.wasf.WasfTestSupport;
import com.melvarix.wasf.cm.Connector;
import com.melvarix.wasf.util.Config;

import java.io.FileWriter;

import org.junit.Test;

import standin.LuGateway;

/** LUPool from its LU.properties; LUClient reads the 4-byte length and the body */
public class LUPoolTest {
	@Test
	public void poolAndExchange() throws Exception {
		WasfTestSupport.begin();
		LuGateway host = new LuGateway(0, false);
		host.start();
		String file = WasfTestSupport.OUT + "/LU.properties";
		try (FileWriter w = new FileWriter(file)) {
			// maxcount=1 with a single entry; LU entries are keyed by index, starting from LU0.
			w.write("idbase=lu\nserver=127.0.0.1\nmaxcount=1\nLU0=" + host.getPort() + "\n");
		}
		Config.getProperties().put("LU.properties", file);
		LUPool pool = new LUPool();
		Connector c = pool.getConnection();
		LUClient lu = (LUClient) c.getObject();
		try {
			// The assertion expects the same eight characters to come back from the gateway.
			lu.send("00003A01");
			assertEquals("00003A01", new String(lu.receive()));
		} finally {
			// Order of cleanup: close the client, return its connector to the pool, then stop the
			// gateway.
			lu.close();
			pool.release(c);
			host.close();
		}
	}

	@Test
	public void eachClientConnectsToItsOwnPort() throws Exception {
		WasfTestSupport.begin();
		LuGateway lu0 = new LuGateway(0, false), lu1 = new LuGateway(0, false);
		lu0.start();
		lu1.start();
		String file = WasfTestSupport.OUT + "/LU.properties";
		try (FileWriter w = new FileWriter(file)) {
			w.write("idbase=lu\nserver=127.0.0.1\nmaxcount=2\nLU0=" + lu0.getPort() + "\nLU1=" + lu1.getPort() + "\n");
		}
		Config.getProperties().put("LU.properties", file);
		LUPool pool = new LUPool();
		LUClient a = (LUClient) pool.getConnection().getObject(), b = (LUClient) pool.getConnection().getObject();
		try {
			// With maxcount=2 and two gateways on distinct ports, the remote ports match only if
			// both clients were given the same LU entry.
			assertNotEquals(a.socket.getPort(), b.socket.getPort());
		} finally {
			a.close();
			b.close();
			lu0.close();
			lu1.close();
		}
	}
}
