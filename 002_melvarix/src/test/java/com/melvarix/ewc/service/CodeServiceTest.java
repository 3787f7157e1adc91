/*
 * Drives serviceType code through ServiceController. retrieveCode and retrieveZipcode query rows
 * seeded into code_info and zip_code. reloadCode and unloadCode work on the code cache while
 * service.code.isCache is on. pushCode sends codes to a terminal socket. Every request goes
 * through code(), which reuses ServiceControllerTest.ini with user ewccode and a [fields] section;
 * multi-row values come back joined with "|".
 */
package com.melvarix.ewc.service;

import static org.junit.Assert.assertTrue;

import com.melvarix.ewc.EwcTestServer;
import com.melvarix.wasf.WasfTestSupport;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stub.TerminalReceiver;

/** CodeService (serviceType code) through ServiceController: codes from code_info, its cache, zip codes, push to a terminal. */
public class CodeServiceTest {
	@BeforeClass
	public static void setUp() throws Exception {
		EwcTestServer.start();
		WasfTestSupport.sql("delete from code_info where code_class = 'EWCC'",
				"insert into code_info values ('EWCC', '01', 'one'), ('EWCC', '02', 'two')",
				"delete from zip_code where zipcode = '999001'", "insert into zip_code values ('999001', 'SEOUL', 'JUNG', 'EULJI', 'RI', '1', '99')",
				"delete from GWSACCESSUSER where STRASSENTID = 'EWCCODE'", "insert into GWSACCESSUSER values ('EWCCODE')");
	}

	@AfterClass
	public static void tearDown() throws Exception {
		EwcTestServer.stop();
	}

	/**
	 * tr becomes the transactionNo, which picks the operation, such as retrieveCode or pushCode.
	 */
	static String code(String tr, String fields) throws Exception {
		return EwcTestServer.post(ServiceControllerTest.ini("code", tr, "ewccode", "[fields]\n" + fields));
	}

	@Test
	public void retrieveCodeAndZipcode() throws Exception {
		String res = code("retrieveCode", "name=EWCC\n");
		assertTrue(res, res.contains("flag=20000") && res.contains("[EWCC]") && res.contains("code=01|02") && res.contains("value=one|two"));
		res = code("retrieveCode", "name=EWCC\nsearchWord=two\n");
		// searchWord narrows the class to matching values. The trailing newlines prove only code
		// 02 is left.
		assertTrue(res, res.contains("code=02\n") && res.contains("value=two\n"));
		assertTrue(code("retrieveCode", "name=NOPE\n").contains("flag=40402"));
		res = code("retrieveZipcode", "searchWord=EULJI\n");
		assertTrue(res, res.contains("flag=20000") && res.contains("zipcode=999001") && res.contains("gugun=JUNG"));
		// searchScope=Gugun searches the gugun column, where JUNG is stored, so the seeded zip
		// code is found.
		assertTrue(code("retrieveZipcode", "searchWord=JUNG\nsearchScope=Gugun\n").contains("zipcode=999001"));
		assertTrue(!code("retrieveZipcode", "searchWord=JUNG\n").contains("999001")); // Dong by default
	}

	@Test
	public void reloadAndUnloadTheCache() throws Exception {
		assertTrue(code("reloadCode", "name=EWCC\n").contains("flag=40403")); // cache off
		// Turned on only inside the try; the finally turns it off again and reseeds both rows for
		// the other tests.
		ServiceManager.getConfiguration().setProperty("service.code.isCache", "true");
		try {
			assertTrue(code("reloadCode", "name=EWCC\n").contains("flag=20000"));
			WasfTestSupport.sql("delete from code_info where code_class = 'EWCC' and code = '02'");
			// Row 02 is now gone from the table, so seeing two again proves retrieveCode answered
			// from the cache filled by reloadCode.
			String res = code("retrieveCode", "name=EWCC\n"); // from the cache: 02 is still there
			assertTrue(res, res.contains("flag=20000") && res.contains("|") && res.contains("two"));
			assertTrue(code("unloadCode", "name=EWCC\n").contains("flag=20000"));
			// The first unload removed EWCC from the cache, so a second unload of the same name is
			// refused with 40404.
			assertTrue(code("unloadCode", "name=EWCC\n").contains("flag=40404"));
		} finally {
			ServiceManager.getConfiguration().setProperty("service.code.isCache", "false");
			WasfTestSupport.sql("delete from code_info where code_class = 'EWCC'",
					"insert into code_info values ('EWCC', '01', 'one'), ('EWCC', '02', 'two')");
		}
	}

	@Test
	public void pushCodeReachesTheTerminal() throws Exception {
		// Listens on service.code.socket.port, the port pushCode sends to.
		TerminalReceiver terminal = new TerminalReceiver(null, ServiceManager.getConfiguration().getInt("service.code.socket.port"));
		try {
			assertTrue(code("pushCode", "name=EWCC\n").contains("flag=20000"));
			String got = terminal.next(5000);
			// The push reuses the reloadCode transaction and carries the full code list.
			assertTrue(got, got.contains("transactionNo=reloadCode") && got.contains("code=01|02") && got.contains("[EWCC]"));
		} finally {
			terminal.close();
		}
		// Runs after the receiver is closed in finally, so nothing listens on the port.
		assertTrue(code("pushCode", "name=EWCC\n").contains("flag=40407")); // no terminal listening
	}
}
