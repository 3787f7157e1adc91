/*
 * Tests that SQL recorded by SaveFailDBTran in a file under repository.file is replayed by
 * executeFailTran. Records without an employee or reason replay in order and leave the file empty.
 * A truncated record stops the replay, and that record and every record after it stay in the file.
 * Before each test, failamt is reset to n = 0 and the file is deleted.
 */
package com.melvarix.ewc.service.wasf.fail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvarix.ewc.EwcTestServer;
import com.melvarix.ewc.service.ServiceManager;
import com.melvarix.wasf.WasfTestSupport;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Amount SQL saved on a DB failure (repository.file/failTran.txt) and replayed on efsql.<service.amount.amountdb>. */
public class SaveFailDBTranTest {
	private static File file;

	@BeforeClass
	public static void setUp() throws Exception {
		EwcTestServer.start(); // the web app's configuration
		// Resolved once after the server starts, from repository.file and the class's file name.
		file = new File(ServiceManager.getConfiguration().getString("repository.file"), SaveFailDBTran.fileName);
		try {
			WasfTestSupport.sql("create table failamt (id varchar(5), n int)");
		} catch (java.sql.SQLException e) {
		}
	}

	@AfterClass
	public static void tearDown() throws Exception {
		EwcTestServer.stop();
	}

	@Before
	public void clean() throws Exception {
		WasfTestSupport.sql("delete from failamt", "insert into failamt values ('A', 0)");
		file.delete();
	}

	private static int amount() throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:derby:target/derby/ewc", "app", "app");
				ResultSet rs = c.createStatement().executeQuery("select n from failamt where id = 'A'")) {
			assertTrue(rs.next());
			return rs.getInt(1);
		}
	}

	@Test
	public void recordWithoutEmployeeOrReasonReplays() throws Exception {
		SaveFailDBTran save = SaveFailDBTran.getInstance();
		// Employee and reason may be null. The two updates add 1 and 10, so a full replay gives 0
		// + 1 + 10 = 11.
		save.saveTran(null, 0, "update failamt set n = n + 1 where id = 'A'", null);
		save.saveTran(null, 0, "update failamt set n = n + 10 where id = 'A'", "시재 오류");
		assertTrue(save.executeFailTran());
		assertEquals(11, amount());
		assertEquals(0, file.length());
	}

	@Test
	public void stoppedReplayLeavesNoCommittedLine() throws Exception {
		SaveFailDBTran save = SaveFailDBTran.getInstance();
		save.saveTran("E1", 0, "update failamt set n = n + 1 where id = 'A'", "r");
		Files.write(file.toPath(), "E2｜0\n".getBytes(), StandardOpenOption.APPEND); // a record cut short: the replay stops on it
		save.saveTran("E3", 0, "update failamt set n = n + 10 where id = 'A'", "r");
		// The exception is swallowed so the database and the file can be checked afterwards.
		try {
			save.executeFailTran();
		} catch (RuntimeException stopped) {
		}
		// Only E1's update ran, giving n = 1. E1's line is gone, while the cut record and E3's
		// line, written as employee｜0｜sql｜reason, remain.
		assertEquals(1, amount());
		assertEquals("E2｜0\nE3｜0｜update failamt set n = n + 10 where id = 'A'｜r\n", new String(Files.readAllBytes(file.toPath())));
	}
}
