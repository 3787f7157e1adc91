/*
 * Sends a body through the SockManager singleton and checks that the reply reaches the Trans that
 * was pushed into the QueueManager singleton under the same six-digit key beforehand. Trans
 * records the callbacks and releases a latch, so the test thread waits at most five seconds. The
 * ports go into the protocol config before the first send. The connection is destroyed in finally,
 * before the host is closed.
 */
package com.melvarix.site.hana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvarix.wasf.WasfTestSupport;
import com.melvarix.wasf.util.Const;

import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import standin.MbsHost;

/** SockManager to the MBS host: the answer reaches the AsyncTrans queued under its qType */
public class SockManagerTest {
	/**
	 * Records what the async side reports: wake stores the data and the outcome and then opens the
	 * latch, while setErrCode only stores the code.
	 */
	static class Trans extends AsyncTrans {
		final CountDownLatch done = new CountDownLatch(1);
		String code;
		byte[] data;
		boolean ok;

		public void setErrCode(String code) {
			this.code = code;
		}

		public void wake(byte[] data, boolean ok) {
			this.data = data;
			this.ok = ok;
			done.countDown();
		}
	}

	/**
	 * The Trans is queued before the send so that the reply has a waiter under its key.
	 */
	private static Trans send(String key, String body) throws Exception {
		Trans t = new Trans();
		QueueManager.getInstance().push(key, t);
		// send returns a number that is compared with the key parsed as an int, so "000001" must
		// come back as 1.
		assertEquals(Integer.parseInt(key), SockManager.getInstance().send(body.getBytes()));
		assertTrue(t.done.await(5, TimeUnit.SECONDS));
		return t;
	}

	@Test
	public void answerAndHostError() throws Exception {
		WasfTestSupport.begin();
		MbsHost host = new MbsHost(0, 0);
		host.start();
		Properties p = Const.getProtocolConfig();
		p.setProperty("hana.mbs.sendport", "" + host.getPort());
		p.setProperty("hana.mbs.recvport", "" + host.getRecvPort());
		try {
			Trans t = send("000001", "003pay 100");
			assertTrue(t.ok);
			assertEquals("PAY 100", new String(t.data));
			// A body with only blanks after the type is expected to come back with ok false and
			// the host's code E001.
			t = send("000002", "003   ");
			assertEquals(false, t.ok);
			assertEquals("E001", t.code);
		} finally {
			SockManager.getInstance().destoryConnection();
			host.close();
		}
	}
}
