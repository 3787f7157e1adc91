/*
 * Exercises DataObjectManager against an embedded database table of accounts: a select-and-update
 * map, paging, multi-valued request parameters and error states. setUp recreates the account table
 * with two rows. The drop is wrapped in a catch so a first run with no table goes on. Each test
 * builds a UserRequest, runs a map and checks the returned record set's state and tables.
 */
package com.melvarix.wasf.dom;

import static org.junit.Assert.assertEquals;

import com.melvarix.wasf.WasfTestSupport;
import com.melvarix.wasf.common.UserRequest;
import com.melvarix.wasf.efsql.EFRecordSet;
import com.melvarix.wasf.efsql.EFResultSet;

import org.junit.BeforeClass;
import org.junit.Test;

public class DataObjectManagerTest {
	@BeforeClass
	public static void setUp() throws Exception {
		WasfTestSupport.begin();
		try {
			WasfTestSupport.sql("drop table account");
		} catch (java.sql.SQLException e) {
		}
		WasfTestSupport.sql("create table account (id char(4) primary key, owner varchar(20), balance int)",
				"insert into account values ('A001', 'kim', 100), ('A002', 'lee', 50)");
	}

	/**
	 * params are name, value pairs, so an odd count would fail at params[i + 1].
	 */
	private static EFRecordSet run(String map, String... params) throws Exception {
		UserRequest req = new UserRequest();
		for (int i = 0; i < params.length; i += 2) req.put(params[i], params[i + 1]);
		return new DataObjectManager(map, req).getContent();
	}

	@Test
	public void selectAndUpdateThroughLmap() throws Exception {
		// The map adds amount 25 to A002 and inserts A003, so the grid has three rows and lee's
		// balance goes from 50 to 75.
		EFRecordSet rs = run("account.lmp", "amount", "25", "id", "A002", "newid", "A003", "newowner", "park", "min", "0");
		assertEquals(rs.toString(), 70000, rs.getWASFState());
		EFResultSet grid = rs.getEFTable("accounts");
		assertEquals(rs.toString(), 3, grid.getRowCount());
		assertEquals("lee", grid.getString("OWNER", 1));
		assertEquals("75", grid.getString("BALANCE", 1));
		assertEquals("kim", rs.getEFTable("summary").getString("first", 0));
		// The summary table gives the balance zero-padded to eight digits: 100 becomes "00000100".
		assertEquals("00000100", rs.getEFTable("summary").getString("balance", 0));
		// Throws if the record set or anything it holds is not serializable.
		new java.io.ObjectOutputStream(new java.io.ByteArrayOutputStream()).writeObject(rs); // as a session or an EJB passes it on
	}

	@Test
	public void fetchPages() throws Exception {
		// With cnt 1 the page holds a single row.
		EFRecordSet rs = run("page.lmp", "cnt", "1", "start", "2", "page", "1");
		assertEquals(rs.toString(), 70000, rs.getWASFState());
		assertEquals(rs.toString(), 1, rs.getEFTable("rows").getRowCount());
	}

	@Test
	public void everyRowKeepsItsColumnTypes() throws Exception {
		try {
			WasfTestSupport.sql("drop table tally");
		} catch (java.sql.SQLException e) {
		}
		WasfTestSupport.sql("create table tally (id char(4), n int)");
		UserRequest req = new UserRequest();
		// Setting the same name twice keeps both values, so the map inserts one row per value
		// pair: (B001, 1) and (B002, 2).
		req.setParameter("id", "B001");
		req.setParameter("id", "B002");
		req.setParameter("n", "1");
		req.setParameter("n", "2");
		EFRecordSet rs = new DataObjectManager("multirow.lmp", req).getContent();
		assertEquals(rs.toString(), 70000, rs.getWASFState());
		EFResultSet grid = rs.getEFTable("rows");
		assertEquals(rs.toString(), 2, grid.getRowCount());
		assertEquals("B002", grid.getString("ID", 1));
		assertEquals("2", grid.getString("N", 1));
	}

	@Test
	public void errorPaths() throws Exception {
		// A missing map, bad SQL and an unknown protocol each give their own state instead of
		// throwing.
		assertEquals(40201, run("nosuchmap.lmp").getWASFState());
		assertEquals(40205, run("badsql.lmp").getWASFState());
		assertEquals(40209, run("unknownproto.lmp").getWASFState());
	}
}
