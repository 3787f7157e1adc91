/*
 * Checks paging of a wasf query result that is too large for one answer. The first wasf request
 * returns rows 0 to 49 and a sequenceKey that names a file under target/ewc/sequence. Later
 * "sequence" requests fetch further pages by gridIndex until the last page deletes that file, and
 * closeSequence deletes it without paging. The second test drives LargeTransaction directly: it
 * saves a two-row list under a generated key, then runs with a loopback listener whose port is put
 * into service.bid.port, so the pushed page can be read back. Both tests share the server and the
 * seqrow table set up once for the class.
 */
package com.melvarix.ewc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melvarix.ewc.EwcTestServer;
import com.melvarix.ewc.service.sequence.LargeTransaction;
import com.melvarix.wasf.WasfTestSupport;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Paging of a large wasf result (over service.wasf.maximumCapacity rows): sequence pages, closeSequence. */
public class SequenceServiceTest {
	/**
	 * Absolute path of the map file, sent as the lmp header line of every wasf request built by
	 * post.
	 */
	private static final String MAP = new File(WasfTestSupport.MAPS, "seqrows.lmp").getAbsolutePath();

	@BeforeClass
	public static void setUp() throws Exception {
		EwcTestServer.start();
		// A SQLException from create table is ignored so that a table left by an earlier run is
		// reused; its rows are replaced just below.
		try {
			WasfTestSupport.sql("create table seqrow (id int, name varchar(10))");
		} catch (java.sql.SQLException e) {
		}
		// Builds one multi-row insert for ids 0 to 119 with names r0 to r119. With 50 rows a page,
		// 120 rows give the pages 0-49, 50-99 and 100-119 that pagesThenClose walks.
		StringBuffer rows = new StringBuffer("insert into seqrow values (0, 'r0')");
		for (int i = 1; i < 120; i++) rows.append(", (").append(i).append(", 'r").append(i).append("')");
		// SEQUSER is deleted before it is inserted, so repeated runs leave exactly one row for it.
		WasfTestSupport.sql("delete from seqrow", rows.toString(), "delete from GWSACCESSUSER where STRASSENTID = 'SEQUSER'",
				"insert into GWSACCESSUSER values ('SEQUSER')");
	}

	@AfterClass
	public static void tearDown() throws Exception {
		EwcTestServer.stop();
	}

	/**
	 * Builds the request text: a header section with the service type and fixed transaction and
	 * screen numbers, an lmp line only for wasf, the sequser user section, and any extra sections
	 * after a blank line.
	 */
	private static String post(String serviceType, String sections) throws Exception {
		return EwcTestServer.post("[@header]\n@type=header\nserviceType=" + serviceType + "\ntransactionNo=SEQ0001\nscreenNo=0001\n"
				+ (serviceType.equals("wasf") ? "lmp=" + MAP + "\n" : "") + "\n[@user]\n@type=header\nuserNo=sequser\nuserid=sequser\n"
				+ (sections == null ? "" : "\n" + sections));
	}

	/**
	 * gridIndex is the row offset of the page wanted: "50" returns rows 50 to 99, renumbered 0 to
	 * 49 in the answer.
	 */
	private static String page(String key, String gridIndex) throws Exception {
		return post("sequence", "[sequence]\nsequenceKey=" + key + "\nsequenceIndex=1\ngridIndex=" + gridIndex + "\n");
	}

	@Test
	public void pagesThenClose() throws Exception {
		String res = post("wasf", null);
		// No "50=" key shows that the first answer stops after 50 rows, keyed 0 to 49.
		assertTrue(res, res.contains("flag=20301") && res.contains("column=ID｜NAME") && res.contains("49=49｜r49") && !res.contains("50="));
		// 12 is the length of "sequenceKey=". Splitting on whitespace keeps the key up to the end
		// of its line.
		String key = res.substring(res.indexOf("sequenceKey=") + 12).split("\\s")[0];
		File file = new File("target/ewc/sequence", key);
		assertTrue(file.exists());
		res = page(key, "50");
		// The answer reports gridIndex=100 as the offset of the next page.
		assertTrue(res, res.contains("flag=20301") && res.contains("0=50｜r50") && res.contains("49=99｜r99") && res.contains("gridIndex=100"));
		res = page(key, "100"); // the last page: deleteSeqFile=true removes the file
		// The last 20 rows, ids 100 to 119, come back as keys 0 to 19, and the flag turns from
		// 20301 to 20300.
		assertTrue(res, res.contains("flag=20300") && res.contains("19=119｜r119") && !res.contains("20="));
		assertFalse(file.exists());
		assertTrue(page(key, "100").contains("flag=40305")); // a key with no data

		// A fresh sequence is started to test closing one before any page is read.
		res = post("wasf", null);
		key = res.substring(res.indexOf("sequenceKey=") + 12).split("\\s")[0];
		assertTrue(new File("target/ewc/sequence", key).exists());
		assertTrue(post("closeSequence", "[sequence]\nsequenceKey=" + key + "\n").contains("flag=20000"));
		assertFalse(new File("target/ewc/sequence", key).exists());
	}

	/**
	 * Builds a section from alternating key and value arguments. An odd count leaves a key without
	 * a value and throws ArrayIndexOutOfBoundsException.
	 */
	private static ServiceData data(String name, int type, int dataType, String... keysAndValues) {
		ServiceData data = new ServiceData(name, type, dataType);
		for (int i = 0; i < keysAndValues.length; i += 2) data.set(keysAndValues[i], keysAndValues[i + 1]);
		return data;
	}

	@Test
	public void largeTransactionSendsSmallResultAndFinishes() throws Exception {
		ServiceDataList saved = new ServiceDataList();
		saved.add(data("header", 1, 1, "transactionNo", "SEQ0002"));
		ServiceData grid = data("grid", 2, 3, "column", "ID｜NAME");
		grid.set("0", new String[] { "0", "r0" });
		grid.set("1", new String[] { "1", "r1" });
		saved.add(grid);
		LargeTransaction transaction = new LargeTransaction();
		// The key is generated from the saved list before saveServiceDataList writes the list
		// under it, and the request below asks for that same key.
		String key = transaction.generateSequenceKey(saved, saved);
		transaction.saveServiceDataList(key);
		ServiceDataList list = new ServiceDataList();
		list.add(data("header", 1, 1, "serviceType", "sequence", "transactionNo", "SEQ0002", "screenNo", "0001", "transactionSeq", "1"));
		list.add(data("user", 1, 1, "termIP", "127.0.0.1"));
		list.add(data("sequence", 1, 1, "sequenceKey", key, "sequenceIndex", "-1", "gridIndex", ""));
		ServiceRequest req = new ServiceRequest();
		req.setServiceDataList(list);
		transaction.setRequest(req);
		// Port 0 picks a free port on loopback. A connection queues in the backlog of 5 before
		// accept is called, so run can send its page before the test reads it.
		try (ServerSocket terminal = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
			// Set before run so that the transaction connects to this listener.
			ServiceManager.getConfiguration().setProperty("service.bid.port", "" + terminal.getLocalPort());
			transaction.run(); // the page is sent to the terminal; the response holds the end of the sequence
			assertEquals("20300", transaction.getResponse().getServiceDataList().get("header").get("flag"));
			try (Socket page = terminal.accept(); InputStream in = page.getInputStream()) {
				// readAllBytes returns once the sender closes the connection. The body is decoded
				// as EUC-KR.
				String body = new String(in.readAllBytes(), "EUC-KR");
				assertTrue(body, body.contains("flag=20300") && body.contains("0=0｜r0") && body.contains("1=1｜r1"));
			}
		}
	}
}
