/*
 * Runs the SocketPool and MapClient path against an in-process BankHost for three map kinds:
 * fixed-length, nested and delimited. setUp starts the host on a free port, then writes that port
 * and each map kind's header table names into the shared protocol configuration before any test
 * runs. Each test builds a request through run and checks the record set DataObjectManager
 * returns. delimitedHeaderKeepsEveryColumn changes one of those settings and restores it in
 * finally, so later tests still see host.sse.
 */
package com.melvarix.site.channel;

import static org.junit.Assert.assertEquals;

import com.melvarix.wasf.WasfTestSupport;
import com.melvarix.wasf.common.UserRequest;
import com.melvarix.wasf.dom.DataObjectManager;
import com.melvarix.wasf.efsql.EFRecordSet;
import com.melvarix.wasf.util.Const;

import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.BankHost;

/** efmap, efmapunfix (nested) and efsse (delimited): an LMAP's fixed-length request through SocketPool/MapClient to the bank host, reply by PMAP */
public class SocketPoolTest {
	private static BankHost host;

	@BeforeClass
	public static void setUp() throws Exception {
		WasfTestSupport.begin();
		// Port 0 lets the OS pick a free port, which getPort reports below.
		host = new BankHost(0, 9);
		host.start();
		// getProtocolConfig is changed in place, so every later map run reads these values; they
		// must be set before the first DataObjectManager call.
		Properties p = Const.getProtocolConfig();
		p.setProperty("pool.socket.port", "" + host.getPort());
		p.setProperty("pool.socket.recv.headertable", "hosthdr.pmp");
		p.setProperty("efmap.sola1.send.headertable", "host.send");
		p.setProperty("efmapunfix.sola1.send.headertable", "host.send");
		p.setProperty("efmapunfix.sola1.unfixpmp", "unfix.pmp");
		p.setProperty("efsse.sola1.send.headertable", "host.sse");
	}

	@AfterClass
	public static void tearDown() throws Exception {
		host.close();
	}

	/**
	 * Puts the account number and amount into a fresh request and runs the named map end to end
	 * through the host.
	 */
	private static EFRecordSet run(String lmp, String no, String amt) throws Exception {
		UserRequest req = new UserRequest();
		req.put("no", no);
		req.put("amt", amt);
		return new DataObjectManager(lmp, req).getContent();
	}

	@Test
	public void requestAndReplyByPmap() throws Exception {
		EFRecordSet rs = run("host.lmp", "1002003004", "500");
		// 70000 is the state a successful run reports; the record set's text is the failure
		// message.
		assertEquals(rs.toString(), 70000, rs.getWASFState());
		assertEquals("1002003004", rs.getEFTable("out").getString("no", 0));
		// The fixed-length reply keeps the field's padding, so "500" comes back right-padded with
		// spaces to six characters.
		assertEquals("500   ", rs.getEFTable("out").getString("amt", 0));
		assertEquals("0000", rs.getEFTable("hdr").getString("rcode", 0));
		// the host's error code comes back in the reply header
		assertEquals("E001", run("host.lmp", "", "").getEFTable("hdr").getString("rcode", 0));
	}

	@Test
	public void nestedReplyByOpCode() throws Exception {
		EFRecordSet rs = run("unfix.lmp", "1002003004", "500");
		assertEquals(rs.toString(), 70000, rs.getWASFState());
		assertEquals("9100", rs.getEFTable("op").getString("opcode", 0));
		assertEquals("1002003004", rs.getEFTable("out").getString("no", 0));
		assertEquals("500   ", rs.getEFTable("out").getString("amt", 0));
	}

	@Test
	public void delimitedRequestAndReply() throws Exception {
		EFRecordSet rs = run("sse.lmp", "1002003004", "500");
		assertEquals(rs.toString(), 70000, rs.getWASFState());
		assertEquals("1002003004", rs.getEFTable("acct").getString("no", 0));
		// The delimited reply carries no padding, so the amount is exactly "500", unlike the
		// fixed-length case.
		assertEquals("500", rs.getEFTable("acct").getString("amt", 0));
	}

	@Test
	public void delimitedHeaderKeepsEveryColumn() throws Exception {
		Properties p = Const.getProtocolConfig();
		// Switches to a two-column send header, and the reply must still map every account column.
		p.setProperty("efsse.sola1.send.headertable", "host.sse2"); // bodylen|trcode
		try {
			EFRecordSet rs = run("sse.lmp", "1002003004", "500");
			assertEquals(rs.toString(), 70000, rs.getWASFState());
			assertEquals("1002003004", rs.getEFTable("acct").getString("no", 0));
		} finally {
			// Restores the header used by delimitedRequestAndReply, because the configuration
			// outlives this test.
			p.setProperty("efsse.sola1.send.headertable", "host.sse");
		}
	}
}
