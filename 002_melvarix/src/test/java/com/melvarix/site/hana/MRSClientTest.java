/*
 * Tests two clients against local hosts. MRSClient takes its send port, receive port and timeout
 * only from the protocol config set just before it is built; it sends one raw record and gets the
 * reply for that record's key. HanaMRSClient connects directly to a LuGateway, calls lookup, and
 * then receives the number of bytes reported by getDataSize.
 */
package com.melvarix.site.hana;

import static org.junit.Assert.assertEquals;

import com.melvarix.wasf.WasfTestSupport;
import com.melvarix.wasf.util.Const;

import java.util.Properties;

import org.junit.Test;

import standin.LuGateway;
import standin.MrsHost;

/** MRSClient over common.net.async (SocketorPool, SendSocket/RecvSocket, the monitors); HanaMRSClient */
public class MRSClientTest {
	/**
	 * Left-justifies s in a field n characters wide, padding with trailing spaces and never
	 * cutting: pad("CAPSULE", 39) is 7 letters followed by 32 spaces.
	 */
	private static String pad(String s, int n) {
		return String.format("%-" + n + "s", s);
	}

	@Test
	public void sendAndReceiveByKey() throws Exception {
		WasfTestSupport.begin();
		MrsHost host = new MrsHost(0, 0);
		host.start();
		Properties p = Const.getProtocolConfig();
		p.setProperty("efmap.hanamrs.send.port", "" + host.getPort());
		p.setProperty("efmap.hanamrs.recv.port", "" + host.getRecvPort());
		p.setProperty("efmap.hanamrs.recv.timeout", "5000");
		MRSClient client = new MRSClient(null, null);
		try {
			// length 10, type 1, 9 skipped, 4 + key 6, SM type 3, capsule 39, 11 skipped, transaction 150, input
			String raw = "0000000000T123456789" + "0000KEY001" + "003" + pad("CAPSULE", 39) + pad("", 11)
					+ pad("TRAN", 150) + "balance 1000";
			// The header adds up to 20 + 10 + 3 + 39 + 11 + 150 = 233 characters, so the input
			// "balance 1000" starts at offset 233.
			client.send(raw.getBytes());
			// The assertion expects the input back upper-cased, decoded with the Cp933 charset.
			assertEquals("BALANCE 1000", new String(client.receive(), "Cp933"));
		} finally {
			client.close();
			host.close();
		}
	}

	@Test
	public void hanaMrsFourDigitLength() throws Exception {
		WasfTestSupport.begin();
		LuGateway host = new LuGateway(0, true);
		host.start();
		// The receive header table is set before the client is built.
		Const.getProtocolConfig().setProperty("efmap.hanaMRS.recv.headertable", "hosthdr.tbl");
		HanaMRSClient client = new HanaMRSClient("127.0.0.1", host.getPort());
		try {
			client.send("Test Client");
			client.lookup();
			assertEquals("Test Client", new String(client.receive(client.getDataSize())));
		} finally {
			client.close();
			host.close();
		}
	}
}
