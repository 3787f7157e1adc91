/*
 * Checks the logging pieces: that LogPool runs a task, that Log lines reach the configured log
 * file, that DefaultLogServer relays a UDP datagram and that HostTRFileAppender writes one file
 * per group and name. Each test sets up its own sockets, files or appender; the file test polls
 * because the line may reach disk later.
 */
package com.melvarix.wasf.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvarix.wasf.WasfTestSupport;
import com.melvarix.wasf.log.log4j.HostTRFileAppender;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;

import org.apache.log4j.Logger;
import org.apache.log4j.MDC;
import org.apache.log4j.PatternLayout;
import org.junit.Test;

public class LogTest {
	@Test(timeout = 10000)
	public void logPoolRunsTheFirstTaskOfAnEmptyPool() throws Exception {
		java.util.concurrent.CountDownLatch ran = new java.util.concurrent.CountDownLatch(1);
		com.melvarix.wasf.log.LogPool pool = new com.melvarix.wasf.log.LogPool(0, 2);
		// The latch is released only if the pool actually runs the task; await gives it 5 s,
		// inside the 10 s test timeout.
		pool.execute(ran::countDown);
		assertTrue(ran.await(5, java.util.concurrent.TimeUnit.SECONDS));
		pool.close();
	}

	@Test
	public void logLinesReachTheLogFile() throws Exception {
		WasfTestSupport.begin();
		Log.loggingOn(Log.ERR);
		Log.log("LogTest", Log.ERR, "hello-wasf-log");
		File file = new File(Config.getProperty("log.file"));
		boolean found = false;
		// Polls up to 50 times, 100 ms apart (about 5 s), until the file exists and holds the
		// line.
		for (int i = 0; i < 50 && !found; i++) {
			Thread.sleep(100);
			found = file.isFile() && new String(Files.readAllBytes(file.toPath())).contains("hello-wasf-log");
		}
		assertTrue(found);
	}

	@Test
	public void logServerRelaysToTheGroupSetting() throws Exception {
		WasfTestSupport.begin();
		InetAddress local = InetAddress.getByName("127.0.0.1");
		try (DatagramSocket group = new DatagramSocket(4446, local); DatagramSocket client = new DatagramSocket()) {
			group.setSoTimeout(5000);
			DefaultLogServer relay = new DefaultLogServer();
			byte[] msg = "relay-me".getBytes();
			client.send(new DatagramPacket(msg, msg.length, local, Config.getPropertyByInt("logserver.port")));
			// Handles one datagram: the one sent just above to logserver.port.
			relay.receive();
			DatagramPacket p = new DatagramPacket(new byte[4096], 4096);
			group.receive(p);
			// Only the first msg.length bytes are compared, since the buffer is 4096 bytes long.
			assertEquals("relay-me", new String(p.getData(), 0, msg.length));
		}
	}

	@Test
	public void hostTrAppenderWritesPerHostFiles() throws Exception {
		HostTRFileAppender appender = new HostTRFileAppender();
		appender.setRepository(WasfTestSupport.OUT + "/tr");
		appender.setLayout(new PatternLayout("%m%n"));
		Logger logger = Logger.getLogger("LogTest.tr");
		// Without this, the line would also go to the root logger's appenders.
		logger.setAdditivity(false);
		logger.addAppender(appender);
		// The MDC group and name choose the directory, giving tr/bank/host1/hostTR.log.
		MDC.put(HostTRFileAppender.TR_GROUP, "bank");
		MDC.put(HostTRFileAppender.TR_NAME, "host1");
		logger.error("tr-line");
		// Closing flushes and releases the file before it is read.
		appender.close();
		File file = new File(WasfTestSupport.OUT + "/tr/bank/host1/hostTR.log");
		assertTrue(new String(Files.readAllBytes(file.toPath())).contains("tr-line"));
	}
}
