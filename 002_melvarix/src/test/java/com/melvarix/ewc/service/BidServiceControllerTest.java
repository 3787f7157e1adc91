/*
 * Sends one fixed-length bid message to BidServiceController and checks both the INI reply and the
 * copy pushed to a terminal socket. setUp finds a free port by binding and closing a ServerSocket
 * on port 0, opens a TerminalReceiver on that port, and points service.bid.port at it.
 */
package com.melvarix.ewc.service;

import static org.junit.Assert.assertTrue;

import com.melvarix.ewc.EwcTestServer;

import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.TerminalReceiver;

/** A fixed-length bid message through BidServiceController: parsed by common.pmp and BID0001.pmp, answered as INI, pushed to the terminal. */
public class BidServiceControllerTest {
	private static TerminalReceiver terminal;

	@BeforeClass
	public static void setUp() throws Exception {
		EwcTestServer.start();
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		terminal = new TerminalReceiver(null, port);
		ServiceManager.getConfiguration().setProperty("service.bid.port", "" + port);
	}

	@AfterClass
	public static void tearDown() throws Exception {
		terminal.close();
		EwcTestServer.stop();
	}

	@Test
	public void bidAnsweredAsIniAndPushed() throws Exception {
		// A 120-character header: 39 characters for MSG0001, 21 for BID0001, then 60 spaces. The
		// body is a 10-character bid number, a 12-digit amount, then items of a 4-character code
		// and a 3-digit quantity each; for example, A002005 becomes code A002, qty 005, at row
		// index 1.
		String header = String.format("%-39s%-21s%-60s", "MSG0001", "BID0001", "");
		String res = EwcTestServer.request("/servlet/BidServiceController", header + "B000000001000000150000A001010A002005");
		assertTrue(res, res.contains("[bid]") && res.contains("bidno=B000000001") && res.contains("amount=000000150000"));
		assertTrue(res, res.contains("[items]") && res.contains("column=code｜qty") && res.contains("1=A002｜005"));
		String pushed = terminal.next(5000);
		assertTrue(pushed, pushed != null && pushed.startsWith("TCP ") && pushed.contains("bidno=B000000001"));
	}
}
