/*
 * Adds a request's cash amounts to the total_cash table, one row per branch, user and date, using
 * a mapping read from the aoh.dat file. The singleton's constructor fills aohInfo from that file.
 * Each line of the file ties a key to the names of the request items that hold the branch, user,
 * date and amount values. execute(reqList, lmp_no) looks up that mapping and fetches each named
 * item through getDataString. It then queries for an existing row and either adds the amounts to
 * it or inserts a new row. The state of each call (the request, the key, the borrowed connector)
 * lives in instance fields, which is why execute is synchronized.
 */
package com.melvarix.ewc.service.wasf;

import com.melvarix.ewc.config.Configuration;
import com.melvarix.ewc.service.ServiceData;
import com.melvarix.ewc.service.ServiceDataList;
import com.melvarix.ewc.service.ServiceManager;
import com.melvarix.ewc.service.wasf.fail.SaveFailDBTran;
import com.melvarix.wasf.cm.ConnectionManager;
import com.melvarix.wasf.cm.Connector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.PreparedStatement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AmountOnHandInfo
{
	//---- Static Field
	static Log log = LogFactory.getLog(AmountOnHandInfo.class);

	//---- Instance Field
	private Configuration config;
	/**
	 * Maps the first token of each aoh.dat line to an AmountOnHand whose fields hold request item
	 * names, not amounts; execute passes each name to getDataString to fetch the actual value.
	 */
	private Hashtable aohInfo = new Hashtable();
	/**
	 * Created eagerly when the class initializes, so aoh.dat is read once; reload is private and
	 * only the constructor calls it, so later edits to the file are not picked up by this code.
	 */
	private static AmountOnHandInfo instance = new AmountOnHandInfo();
	/**
	 * Set by getConnectionManager on each execute call and handed back through cm with protocol in
	 * execute's finally block; sharing these across calls is why execute must stay synchronized.
	 */
	private Connector ctor;
	private ConnectionManager cm;
	private String protocol;
	/**
	 * Request data and key of the call in progress: getDataString reads reqList, and lmpNo is
	 * passed to SaveFailDBTran when the write fails.
	 */
	private ServiceDataList reqList;
	private String lmpNo;

	//---- Static Method
	public static AmountOnHandInfo getInstance()
	{
		return instance;
	}

	//---- Constructor
	private AmountOnHandInfo()
	{
		log.debug("AmountOnHandInfo Contstructor --- 시작");
		// reload reads its own Configuration, so it does not depend on the config field assigned
		// below.
		this.reload();

		config = ServiceManager.getConfiguration();
		log.debug("AmountOnHandInfo Contstructor --- 종료");
	}

	/**
	 * Runs one SELECT to decide between an UPDATE that adds each amount to the stored column and
	 * an INSERT of a fresh row. A failed connection is logged and the method returns without
	 * writing. The transaction is committed only when the write changes at least one row.
	 * Otherwise, or on SQLException, the literal SQL text is handed to SaveFailDBTran.
	 */
	public synchronized void execute(ServiceDataList reqList, String lmp_no)
	{
		log.debug("AmountOnHandInfo execute() --- 시작");

		this.reqList = reqList;
		this.lmpNo = lmp_no;

		// The configured value is a host name that getConnectionManager turns into a protocol,
		// e.g. "amt" becomes "efsql.amt".
		String host = config.getString("service.amount.amountdb");
		String sql = null;
		Connection con = null;
		try {
			con = this.getConnectionManager(host);
		} catch (Exception ex) {
			log.error(ex.toString());
			return;
		}

		PreparedStatement stmt = null;
		ResultSet rs = null;
		int result = 0;
		try{
			// lmp_no must be a key loaded from aoh.dat; containsKey tells callers whether it is.
			AmountOnHand aoh = (AmountOnHand)aohInfo.get(lmp_no);

			//-- 시재로 등록해야 할 기본키 셋팅
			String branch_code = getDataString(aoh.getBranch_code());	// 영업점코드
			String user_id = getDataString(aoh.getUser_id());			// 사용자 ID

			//-- 시재수량 셋팅
			String tran_date = getDataString(aoh.getTranDate());		// 거래일자
			// Blank or missing items count as 0, so a request without a cash-out item still adds 0
			// to cash_out_amt.
			long cashInAmt  = getDataLong(aoh.getCashInAmt());		// 현금입금금액
			int  cashInCnt  = getDataInt(aoh.getCashInCnt());			// 현금입금권수
			long cashOutAmt = getDataLong(aoh.getCashOutAmt());		// 현금출금금액
			int  cashOutCnt = getDataInt(aoh.getCashOutCnt());			// 현금출금권수
			long trnfInAmt  = getDataLong(aoh.getTrnfInAmt());		// 대체입금금액
			int  trnfInCnt  = getDataInt(aoh.getTrnfInCnt());			// 대체입금권수
			long trnfOutAmt = getDataLong(aoh.getTrnfOutAmt());		// 대체출금금액
			int  trnfOutCnt = getDataInt(aoh.getTrnfOutCnt());			// 대체출금권수
			long cashBuyAmt = getDataLong(aoh.getCashBuyAmt());		// 현금매입금액
			int  cashBuyCnt = getDataInt(aoh.getCashBuyCnt());		// 현금매입권수
			long cashSellAmt= getDataLong(aoh.getCashSellAmt());		// 현금매도금액
			int cashSellCnt = getDataInt(aoh.getCashSellCnt());		// 현금매도권수
			long trnfBuyAmt = getDataLong(aoh.getTrnfBuyAmt());		// 대체매입금액
			int trnfBuyCnt = getDataInt(aoh.getTrnfBuyCnt());		// 대체매입권수
			long trnfSellAmt= getDataLong(aoh.getTrnfSellAmt());		// 대체매도금액
			int trnfSellCnt = getDataInt(aoh.getTrnfSellCnt());		// 대체매도권수

			// Check deposits get no amount column of their own: checkInAmt is folded into
			// cash_in_amt in both the UPDATE and the INSERT, e.g. 50000 cash plus 100000 in checks
			// writes 150000.
			long checkInAmt = getDataLong(aoh.getCheckInAmt());		// 수표입금금액
			int checkInCnt = getDataInt(aoh.getCheckInCnt());			// 수표입금매수

			String condition = getDataString(aoh.getCondition());
            
			//----------------
            //==== SELECT
            //----------------
			sql = "select * from total_cash " +
				  "where branch_code='" +escapeSql(branch_code)+ "' and " +
				  "user_id='" +escapeSql(user_id)+ "' and " +
				  "tran_date='" +escapeSql(tran_date)+"'";
			log.debug("시재DB에 들어있는 값을 먼저 조회하는 sql=[" + sql + "]");

			stmt = con.prepareStatement("select * from total_cash " +
				  "where branch_code=? and user_id=? and tran_date=?");
			stmt.setString(1, branch_code);
			stmt.setString(2, user_id);
			stmt.setString(3, tran_date);
			rs = stmt.executeQuery();

			// Columns are read by position: 1 to 3 are the key, 4 to 19 alternate amount and
			// count, 20 and 21 are the check amount and count, and 22 is a close flag, so a change
			// in total_cash's column order shifts these.
			String db_branch_code=null, db_user_id=null, db_tran_date=null, db_closeFlag=null;
			long   db_cashInAmt=0,  db_cashOutAmt=0,  db_trnfInAmt=0, db_trnfOutAmt=0,
				   db_cashBuyAmt=0, db_cashSellAmt=0, db_trnfBuyAmt=0, db_trnfSellAmt=0,db_checkInAmt=0;
			int    db_cashInCnt=0,  db_cashOutCnt=0,  db_trnfInCnt=0,  db_trnfOutCnt=0,
				   db_cashBuyCnt=0, db_cashSellCnt=0, db_trnfBuyCnt=0, db_trnfSellCnt=0,db_checkInCnt=0;

			//----------------
            //==== UPDATE or INSERT
            //----------------
			boolean isData = false;
			// Any row found sets isData; if several rows match, the last one's values remain in
			// the db_ variables.
			while(rs.next()){

				isData = true;

				db_branch_code  = rs.getString(1);
				db_user_id      = rs.getString(2);
				db_tran_date    = rs.getString(3);

				db_cashInAmt    = rs.getLong(4);
				db_cashInCnt    = rs.getInt(5);
				db_cashOutAmt   = rs.getLong(6);
				db_cashOutCnt   = rs.getInt(7);
				db_trnfInAmt    = rs.getLong(8);
				db_trnfInCnt    = rs.getInt(9);
				db_trnfOutAmt   = rs.getLong(10);
				db_trnfOutCnt   = rs.getInt(11);

				db_cashBuyAmt   = rs.getLong(12);
				db_cashBuyCnt   = rs.getInt(13);
				db_cashSellAmt  = rs.getLong(14);
				db_cashSellCnt  = rs.getInt(15);
				db_trnfBuyAmt   = rs.getLong(16);
				db_trnfBuyCnt   = rs.getInt(17);
				db_trnfSellAmt  = rs.getLong(18);
				db_trnfSellCnt  = rs.getInt(19);

				db_checkInAmt   = rs.getLong(20);
				db_checkInCnt   = rs.getInt(21);

				db_closeFlag = rs.getString(22);
			}

			// Literal form of the same UPDATE or INSERT, kept in sql so a failure can be recorded
			// as runnable text; it is not executed here.
			if (isData){
               sql = "update total_cash set "                                                  +
               "cash_in_amt=(cash_in_amt+"     + (cashInAmt+checkInAmt)   + "), "			   +
               "cash_in_cnt=(cash_in_cnt+"     + cashInCnt    + "), "			   +
               "cash_out_amt=(cash_out_amt+"   + cashOutAmt   + "), "			   +
               "cash_out_cnt=(cash_out_cnt+"   + cashOutCnt   + "), "			   +
               "trnf_in_amt=(trnf_in_amt+"     + trnfInAmt    + "), "			   +
               "trnf_in_cnt=(trnf_in_cnt+"     + trnfInCnt    + "), "			   +
               "trnf_out_amt=(trnf_out_amt+"   + trnfOutAmt   + "), "			   +
               "trnf_out_cnt=(trnf_out_cnt+"   + trnfOutCnt   + "), "			   +

               "cash_buy_amt=(cash_buy_amt+"   + cashBuyAmt   + "), "			   +
               "cash_buy_cnt=(cash_buy_cnt+"   + cashBuyCnt   + "), "			   +
               "cash_sell_amt=(cash_sell_amt+" + cashSellAmt  + "), "			   +
               "cash_sell_cnt=(cash_sell_cnt+" + cashSellCnt  + "), "			   +
               "trnf_buy_amt=(trnf_buy_amt+"   + trnfBuyAmt   + "), "			   +
               "trnf_buy_cnt=(trnf_buy_cnt+"   + trnfBuyCnt   + "), "			   +
               "trnf_sell_amt=(trnf_sell_amt+" + trnfSellAmt  + "), "			   +
               "trnf_sell_cnt=(trnf_sell_cnt+" + trnfSellCnt  + ") "			   +
               " where branch_code='"+ escapeSql(branch_code) +"' and "                                +
               "user_id='"            + escapeSql(user_id)              + "' and "                     +
               "tran_date='"          + escapeSql(tran_date) + "'"

        ;} else {
	               // The three trailing values set the check amount, check count and close flag of
	               // a new row to 0, 0 and '0', at positions 20 to 22 as read above.
	               sql = "insert into total_cash values ('"                                    + escapeSql(branch_code)+ "', "					+
	               "'"                     + escapeSql(user_id)   + "', "                                 +
	               "'"                     + escapeSql(tran_date) + "', "                                 +
	           

	               (cashInAmt+checkInAmt)  + ", "                                 +
	               cashInCnt   + ", "                                 +
	               cashOutAmt  + ", "                                 +
	               cashOutCnt  + ", "                                 +
	               trnfInAmt   + ", "                                 +
	               trnfInCnt   + ", "                                 +
	               trnfOutAmt  + ", "                                 +
	               trnfOutCnt  + ", "                                 +
	               cashBuyAmt  + ", "                                 +
	               cashBuyCnt  + ", "                                 +
	               cashSellAmt + ", "                                 +
	               cashSellCnt + ", "                                 +
	               trnfBuyAmt  + ", "                                 +
	               trnfBuyCnt  + ", "                                 +
	               trnfSellAmt + ", "                                 +
	               trnfSellCnt + ", "                                 + 
	               
	               "0, 0, '0')";
			}

			// The executed statement inlines the amounts as numbers and uses placeholders for the
			// three key values. The UPDATE has them in its WHERE clause and the INSERT as its
			// first three columns, both in the order branch, user, date. The same setString calls
			// below therefore bind either form.
			String updateSql;
			if (isData){
				updateSql = "update total_cash set " +
					"cash_in_amt=(cash_in_amt+"     + (cashInAmt+checkInAmt) + "), " +
					"cash_in_cnt=(cash_in_cnt+"     + cashInCnt    + "), " +
					"cash_out_amt=(cash_out_amt+"   + cashOutAmt   + "), " +
					"cash_out_cnt=(cash_out_cnt+"   + cashOutCnt   + "), " +
					"trnf_in_amt=(trnf_in_amt+"     + trnfInAmt    + "), " +
					"trnf_in_cnt=(trnf_in_cnt+"     + trnfInCnt    + "), " +
					"trnf_out_amt=(trnf_out_amt+"   + trnfOutAmt   + "), " +
					"trnf_out_cnt=(trnf_out_cnt+"   + trnfOutCnt   + "), " +
					"cash_buy_amt=(cash_buy_amt+"   + cashBuyAmt   + "), " +
					"cash_buy_cnt=(cash_buy_cnt+"   + cashBuyCnt   + "), " +
					"cash_sell_amt=(cash_sell_amt+" + cashSellAmt  + "), " +
					"cash_sell_cnt=(cash_sell_cnt+" + cashSellCnt  + "), " +
					"trnf_buy_amt=(trnf_buy_amt+"   + trnfBuyAmt   + "), " +
					"trnf_buy_cnt=(trnf_buy_cnt+"   + trnfBuyCnt   + "), " +
					"trnf_sell_amt=(trnf_sell_amt+" + trnfSellAmt  + "), " +
					"trnf_sell_cnt=(trnf_sell_cnt+" + trnfSellCnt  + ") " +
					" where branch_code=? and user_id=? and tran_date=?";
			} else {
				updateSql = "insert into total_cash values (?, ?, ?, " +
					(cashInAmt+checkInAmt) + ", " +
					cashInCnt   + ", " +
					cashOutAmt  + ", " +
					cashOutCnt  + ", " +
					trnfInAmt   + ", " +
					trnfInCnt   + ", " +
					trnfOutAmt  + ", " +
					trnfOutCnt  + ", " +
					cashBuyAmt  + ", " +
					cashBuyCnt  + ", " +
					cashSellAmt + ", " +
					cashSellCnt + ", " +
					trnfBuyAmt  + ", " +
					trnfBuyCnt  + ", " +
					trnfSellAmt + ", " +
					trnfSellCnt + ", " +
					"0, 0, '0')";
			}

			// The SELECT's result set and statement are closed before stmt is reused for the
			// write; rs is nulled so the finally block does not close it again.
			rs.close();
			rs = null;
			stmt.close();
			stmt = con.prepareStatement(updateSql);
			stmt.setString(1, branch_code);
			stmt.setString(2, user_id);
			stmt.setString(3, tran_date);
			result = stmt.executeUpdate();
			// executeUpdate returns the affected row count; 0 means the UPDATE matched nothing,
			// and that is recorded as a failure instead of being committed.
			if (result > 0) {
				con.commit();

			} else {
			    SaveFailDBTran save = SaveFailDBTran.getInstance(); // 트랜잭션 수행이 실패했을때 저장하는 기능

				save.saveTran(lmpNo, 0, sql, "시재 처리시 오류가 발생하였습니다.");
			}
		}catch(SQLException ex){
			// sql holds whichever literal was built last: the SELECT text if the query failed,
			// otherwise the UPDATE or INSERT text.
			SaveFailDBTran save = SaveFailDBTran.getInstance(); // 트랜잭션 수행이 실패했을때 저장하는 기능
			save.saveTran(lmpNo, 0, sql, "시재 처리시 오류가 발생하였습니다.");

			log.error("시재처리 " + ex);
		}finally {
			try {
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
				rs = null;
				stmt = null;
			}catch(SQLException ex){}
			// Reached only after getConnectionManager succeeded, so ctor and protocol are the ones
			// borrowed by this call.
			if(cm != null){
				cm.release(protocol, ctor);
			}
		}
		log.debug("AmountOnHandInfo execute() --- 종료");
	}

	/**
	 * True when aoh.dat had a line whose first token is lmpNo; execute needs this to hold for its
	 * key.
	 */
	public boolean containsKey(String lmpNo)
	{
		getKeys();
		return aohInfo.containsKey(lmpNo);
	}

	/**
	 * Copies the current keys into a new array sized from the table; the order follows the
	 * Hashtable enumeration and is not sorted.
	 */
	public String[] getKeys()
	{
		Enumeration enumeration = aohInfo.keys();
		String[] keys = new String[aohInfo.size()];
		int count = 0;
		while(enumeration.hasMoreElements()){
			keys[count] = (String)enumeration.nextElement();
			count++;
		}
		return keys;
	}

	/**
	 * Reads service.home + "dat" + separator + "aoh.dat". No separator is added after
	 * service.home, so it must end with one, e.g. "/svc/" gives "/svc/dat/aoh.dat". A missing file
	 * is logged and leaves aohInfo empty.
	 */
	private void reload()
	{
		log.debug("AmountOnHandInfo reload() --- 시작");
		Configuration config = ServiceManager.getConfiguration();
		String serviceHome = config.getString("service.home");
		String fileName = serviceHome + "dat" + File.separator + "aoh.dat";
		FileReader fr = null;
		BufferedReader br = null;
		try {
			log.debug("시재 거래여부를 확인하는 파일=[" + fileName + "]");
			fr = new FileReader(fileName);
			br = new BufferedReader(fr);
			while(true){
				String line = br.readLine();
				if(line == null){
					break;
				}

				// startsWith checks the raw line, so "  #x" with leading spaces is parsed as data,
				// not skipped.
				if (line.startsWith("#") || line.trim().equals("")){
					continue;
				}

				// The separator is the full-width vertical bar. StringTokenizer merges adjacent
				// separators, so an empty field shifts the rest: "K｜｜B｜U" puts B in the branch
				// code and U in the user ID.
				StringTokenizer st = new StringTokenizer(line, "｜");
				int count = 0;
				try {
					String key = null;
					AmountOnHand aoh = null;
					// Token position decides the field: 0 is the key, 1 to 3 are branch, user and
					// date, and 4 to 21 are the amount and count names in the order execute reads
					// them; tokens past 21 are ignored.
					while(st.hasMoreElements()){
						if (count == 0){
							key = st.nextToken();
							log.debug("시재의 Key파일 : " + key);
							aoh = new AmountOnHand(key);
						}else if (count == 1){
							aoh.setBranch_code( st.nextToken() );
						}else if (count == 2){
							aoh.setUser_id( st.nextToken() );
						}else if (count == 3){
							aoh.setTranDate( st.nextToken() );
						}else if (count == 4){
							aoh.setCashInAmt( st.nextToken() );
						}else if (count == 5){
							aoh.setCashInCnt( st.nextToken() );
						}else if (count == 6){
							aoh.setCashOutAmt( st.nextToken() );
						}else if (count == 7){
							aoh.setCashOutCnt( st.nextToken() );
						}else if (count == 8){
							aoh.setTrnfInAmt( st.nextToken() );
						}else if (count == 9){
							aoh.setTrnfInCnt( st.nextToken() );
						}else if (count == 10){
							aoh.setTrnfOutAmt( st.nextToken() );
						}else if (count == 11){
						    aoh.setTrnfOutCnt( st.nextToken() );
						}else if (count == 12){
						    aoh.setCashBuyAmt( st.nextToken() );
						}else if (count == 13){
						    aoh.setCashBuyCnt( st.nextToken() );
						}else if (count == 14){
						    aoh.setCashSellAmt( st.nextToken() );
						}else if (count == 15){
						    aoh.setCashSellCnt( st.nextToken() );
						}else if (count == 16){
						    aoh.setTrnfBuyAmt( st.nextToken() );
						}else if (count == 17){
						    aoh.setTrnfBuyCnt( st.nextToken() );
						}else if (count == 18){
						    aoh.setTrnfSellAmt( st.nextToken() );
						}else if (count == 19){
						    aoh.setTrnfSellCnt( st.nextToken() );
						}else if (count == 20){
						    aoh.setCheckInAmt( st.nextToken() );
						}else if (count == 21){
						    aoh.setCheckInCnt( st.nextToken() );
						}
						// The entry is stored after every token, so a short line still leaves a
						// partly filled AmountOnHand whose missing fields are unset; a repeated
						// key replaces the earlier line's entry.
						aohInfo.put(key, aoh);
						count++;
					}
					count = 0;
					
				} catch (Exception e) {}
				
			}

		} catch (FileNotFoundException ex) {
			log.error(ex.toString());
		} catch (IOException ex) {
			log.error(ex.toString());
		} finally {
			if (fr != null) {
				try{fr.close();}catch(IOException ex){}
			}
			if (br != null) {
				try{br.close();}catch(IOException ex){}
			}
		}

		log.debug("AmountOnHandInfo reload() --- 종료");
	}

	/**
	 * Borrows a connector for "efsql." + host and unwraps its object as a JDBC Connection. ctor,
	 * cm and protocol stay in fields for execute to release. A failure is printed and rethrown, so
	 * execute returns early.
	 */
	private Connection getConnectionManager(String host) throws Exception
	{
		ctor = null;
		cm = ConnectionManager.getInstance();
		protocol = "efsql." + host;
		try{
			ctor = cm.getConnection(protocol);
		}catch(Exception ex){
			ex.printStackTrace();
			throw ex;
		}
		Connection con = (Connection)ctor.getObject();

		return con;
	}

	/**
	 * Looks the key up only in the first request entry of type 2; later type-2 entries are
	 * ignored. A null, empty or "null" key, or a missing item, yields "", while a list with no
	 * type-2 entry yields null.
	 */
	private String getDataString(String key)
	{
		String result = null;
		for (int i=0;i<reqList.size();i++){
			ServiceData data = reqList.get(i);
			// 문자열 목록 타입(2)의 데이터만 사용
			if (data.getType() != 2){
				continue;
			}
			if (key != null && !"".equals(key) && !"null".equals(key)){
				result = data.get(key.trim());
			}
			if (result == null){
				result = "";
			}
			break;
		}

		return result;
	}

	/**
	 * Blank values become 0, e.g. "  " becomes "0" and then 0; a non-numeric value such as "1,000"
	 * throws NumberFormatException, which execute does not catch.
	 */
	private int getDataInt(String key)
	{
		String data = getDataString(key).trim();
		if (data.equals("")) data = "0";
		return Integer.parseInt(data);
	}

	/**
	 * Amounts are parsed as long, so totals above 2147483647 (Integer.MAX_VALUE) still fit.
	 */
	private long getDataLong(String key) {
		String data = getDataString(key).trim();
		if (data.equals("")) data = "0";
		return Long.parseLong(data);
	}

	// SQL 문자열 리터럴에 넣을 값의 작은따옴표를 이스케이프
	private String escapeSql(String value) {
		// A null value stays null, which string concatenation then writes as the text null inside
		// the quotes.
		if (value == null) return null;
		return value.replace("'", "''");
	}
}
