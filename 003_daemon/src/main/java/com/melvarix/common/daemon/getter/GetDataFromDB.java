/*
 * Runs one configured SQL query for the daemon and keeps the result as a ServiceResponse for
 * returnGetterResult. runDataMining resolves the query's config section from msg, borrows a WASF
 * connection by protocol name, binds request values, wraps the rows in an EFRecordSet and converts
 * it with the inherited toServiceResponse. res stays null until a run completes, so runDataMining
 * must come first.
 */
package com.melvarix.common.daemon.getter;

import com.melvarix.common.daemon.DaemonContext;
import com.melvarix.common.daemon.common.XmlConfig;
import com.melvarix.common.daemon.util.DaemonUtil;
import com.melvarix.ewc.service.ServiceResponse;
import com.melvarix.wasf.cm.ConnectionManager;
import com.melvarix.wasf.cm.Connector;
import com.melvarix.wasf.common.UserRequest;
import com.melvarix.wasf.efsql.EFRecordSet;
import com.melvarix.wasf.efsql.EFResultSet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <pre>
 * db에 대한 질의를 할 경우 사용 
 * </pre>
 */
public class GetDataFromDB extends GetterFactory {

	static Log log = LogFactory.getLog(GetDataFromDB.class);
	private ServiceResponse res = null;
	
	public GetDataFromDB(String cat){
		super(cat);
	}
	
	public void runDataMining(DaemonContext context) {

		// With the category's avaliable flag off, the run stops here and res keeps its earlier
		// value.
		if(!this.isAvaliable()){
			log.error("기능이 off되어 있습니다.");
			return;
		}

		// msg=$E:<cat> : <cat>/sql 질의를 <cat>/protocol(WASF 연결, 기본 efsql.derby)로 수행하고
		// <cat>/param의 name 순서대로 요청값을 바인딩한다. 결과 테이블명은 <cat>/table(기본 MSG).
		UserRequest ureq = context.getUserRequest();
		String msg = xConf.getProperty("msg", null, category);
		if(msg == null || !msg.startsWith(XmlConfig.ELE)){
			throw new IllegalStateException("msg value not valid");
		}
		String cat = msg.substring(XmlConfig.ELE.length());
		String protocol = xConf.getProperty("protocol", "efsql.derby", cat);
		String[] names = DaemonUtil.getUtil().parseWithDeli(",", xConf.getProperty("name", null, cat + "/param"));
		ConnectionManager cm = ConnectionManager.getInstance();
		Connector ctor = cm.getConnection(protocol);
		try{
			PreparedStatement ps = ((Connection)ctor.getObject()).prepareStatement(xConf.getProperty("sql", null, cat));
			// JDBC placeholders are 1-based, so the i-th configured name fills placeholder i+1;
			// with no name list nothing is bound.
			for(int i = 0; names != null && i < names.length; i++){
				ps.setString(i + 1, ureq.getParameter(names[i]));
			}
			EFRecordSet rs = new EFRecordSet();
			rs.addTable(xConf.getProperty("table", "MSG", cat), new EFResultSet(ps.executeQuery()));
			// State 70000 is what toServiceResponse turns into header flag 20000.
			rs.setWASFResult(70000, "OK");
			ps.close();
			res = toServiceResponse(rs);
		}catch(SQLException e){
			throw new IllegalStateException(e.getMessage());
		}finally{
			// The connection is handed back in finally, whether the query succeeds or throws.
			cm.release(protocol, ctor);
		}
	}

	public Object returnGetterResult() {
		return res;
	}

}
