/*
 * Base for the daemon's data getters: holds the config category each getter reads, decides through
 * isAvaliable whether a getter may run, and converts an EFRecordSet into a ServiceResponse.
 * Subclasses fill their result in runDataMining and hand it out through returnGetterResult;
 * GetDataFromDB passes its query result to toServiceResponse.
 */
package com.melvarix.common.daemon.getter;

import com.melvarix.common.daemon.DaemonContext;
import com.melvarix.common.daemon.common.XmlConfig;
import com.melvarix.ewc.service.ServiceData;
import com.melvarix.ewc.service.ServiceDataList;
import com.melvarix.ewc.service.ServiceResponse;
import com.melvarix.wasf.common.WasfContext;
import com.melvarix.wasf.efsql.EFRecordSet;
import com.melvarix.wasf.efsql.EFResultSet;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class GetterFactory implements Getter{

	static Log log = LogFactory.getLog(GetterFactory.class);
	static XmlConfig xConf = XmlConfig.getXmlConfig();
	String category = null;
	
	public GetterFactory(String cat){
		category = cat;
	}
	
	public abstract void runDataMining(DaemonContext context);
	public abstract Object returnGetterResult();
	
	public boolean isAvaliable(){
		// A missing setting defaults to "true"; any value other than "true" in some letter case,
		// such as "yes", turns the getter off.
		boolean isAval = new Boolean(xConf.getProperty("avaliable", "true", category)).booleanValue();
		
		return isAval;
	}

	/**
	 * Allimi가 쓰는 형태(header + 테이블별 FREE 데이터, WasfContext의 recordSet)로 결과를 만든다.
	 */
	protected ServiceResponse toServiceResponse(EFRecordSet rs) throws SQLException {
		ServiceDataList list = new ServiceDataList();
		ServiceData header = new ServiceData("header", 1);
		header.add("errcd", "");
		header.add("errmsg", "");
		// State 70000 becomes flag 20000; any other state passes through as its number in text.
		header.add("flag", rs.getWASFState() == 70000 ? "20000" : String.valueOf(rs.getWASFState()));
		header.add("message", rs.getWASFMsg());
		list.add(header);
		for (Iterator it = rs.getTableNames(); it.hasNext();) {
			String name = (String) it.next();
			EFResultSet table = rs.getEFResultSet(name);
			ResultSetMetaData meta = table.getMetaData();
			Object[][] rows = table.toObjectArray();
			ServiceData data = new ServiceData(name);
			data.setTargetType("screen");
			// Values are added column by column: with columns A, B and three rows, A gets all
			// three row values before B. Metadata columns are 1-based, hence j+1 against the
			// 0-based row array.
			for (int j = 0; j < meta.getColumnCount(); j++)
				for (int i = 0; i < rows.length; i++) data.add(meta.getColumnName(j + 1), rows[i][j]);
			list.add(data);
		}
		WasfContext wc = new WasfContext();
		// The raw record set is kept under recordSet next to the flattened screen data.
		wc.put("recordSet", rs);
		ServiceResponse res = new ServiceResponse();
		res.setServiceDataList(list);
		res.setWasfContext(wc);
		return res;
	}
}
