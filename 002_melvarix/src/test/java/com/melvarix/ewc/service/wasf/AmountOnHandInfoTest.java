/*
 * Tests that AmountOnHandInfo accumulates cash totals in total_cash. A dat file mapping the fields
 * of LMP1 is written under a temporary service.home that is in force only while the singleton is
 * first created. Two runs of the same data section must then leave one row holding the doubled
 * amount and count.
 */
package com.melvarix.ewc.service.wasf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvarix.ewc.EwcTestServer;
import com.melvarix.ewc.config.Configuration;
import com.melvarix.ewc.service.ServiceData;
import com.melvarix.ewc.service.ServiceDataList;
import com.melvarix.ewc.service.ServiceManager;
import com.melvarix.wasf.WasfTestSupport;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Cash on hand (total_cash on efsql.<service.amount.amountdb>), summed per branch, user and date as dat/aoh.dat maps the fields. */
public class AmountOnHandInfoTest {
	@BeforeClass
	public static void setUp() throws Exception {
		EwcTestServer.start(); // the web app's configuration
		// service.home is swapped only around the first getInstance and restored in finally, so
		// the rest of the server keeps its original home while the singleton keeps the test
		// mapping.
		Configuration config = ServiceManager.getConfiguration();
		Object home = config.getProperty("service.home");
		File dat = new File("target/aoh/dat");
		dat.mkdirs();
		// One line: the id LMP1, then the field names, separated by ｜ and written in EUC-KR.
		Files.write(new File(dat, "aoh.dat").toPath(), "LMP1｜branch｜user｜date｜inAmt｜inCnt\n".getBytes("EUC-KR"));
		config.setProperty("service.home", "target/aoh/");
		try {
			AmountOnHandInfo.getInstance(); // reads service.home/dat/aoh.dat once
		} finally {
			config.setProperty("service.home", home);
		}
		// A SQLException from create table is ignored so that a table from an earlier run is
		// reused. Deleting every row makes the first execute take the insert path.
		try {
			WasfTestSupport.sql("create table total_cash (branch_code varchar(10), user_id varchar(10), tran_date varchar(8), "
					+ "cash_in_amt bigint, cash_in_cnt int, cash_out_amt bigint, cash_out_cnt int, trnf_in_amt bigint, trnf_in_cnt int, "
					+ "trnf_out_amt bigint, trnf_out_cnt int, cash_buy_amt bigint, cash_buy_cnt int, cash_sell_amt bigint, cash_sell_cnt int, "
					+ "trnf_buy_amt bigint, trnf_buy_cnt int, trnf_sell_amt bigint, trnf_sell_cnt int, check_in_amt bigint, check_in_cnt int, "
					+ "close_flag char(1))");
		} catch (java.sql.SQLException e) {
		}
		WasfTestSupport.sql("delete from total_cash");
	}

	@AfterClass
	public static void tearDown() throws Exception {
		EwcTestServer.stop();
	}

	@Test
	public void secondTransactionAddsAmountAndCount() throws Exception {
		// The keys match the field names in the dat line, so inAmt and inCnt are the values that
		// get summed.
		ServiceData data = new ServiceData("data", 2, 1);
		data.set("branch", "B01");
		data.set("user", "U01");
		data.set("date", "20261218");
		data.set("inAmt", "1000");
		data.set("inCnt", "2");
		ServiceDataList reqList = new ServiceDataList();
		reqList.add(data);
		AmountOnHandInfo.getInstance().execute(reqList, "LMP1"); // insert
		AmountOnHandInfo.getInstance().execute(reqList, "LMP1"); // update of the same row
		try (Connection c = DriverManager.getConnection("jdbc:derby:target/derby/ewc", "app", "app");
				ResultSet rs = c.createStatement().executeQuery("select cash_in_amt, cash_in_cnt from total_cash where branch_code = 'B01'")) {
			assertTrue(rs.next());
			// 1000 + 1000 = 2000 and 2 + 2 = 4, which shows inAmt and inCnt land in cash_in_amt
			// and cash_in_cnt.
			assertEquals(2000, rs.getLong(1));
			assertEquals(4, rs.getInt(2));
		}
	}
}
