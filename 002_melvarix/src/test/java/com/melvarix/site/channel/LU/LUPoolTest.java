package com.melvarix.site.channel.LU;

import static org.junit.Assert.assertEquals;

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
			w.write("idbase=lu\nserver=127.0.0.1\nmaxcount=1\nLU0=" + host.getPort() + "\n");
		}
		Config.getProperties().put("LU.properties", file);
		LUPool pool = new LUPool();
		Connector c = pool.getConnection();
		LUClient lu = (LUClient) c.getObject();
		try {
			lu.send("00003A01");
			assertEquals("00003A01", new String(lu.receive()));
		} finally {
			lu.close();
			pool.release(c);
			host.close();
		}
	}
}
