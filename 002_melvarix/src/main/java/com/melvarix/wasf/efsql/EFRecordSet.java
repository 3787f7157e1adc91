package com.melvarix.wasf.efsql;

import com.melvarix.wasf.util.WasfUtil;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds named EFResultSet tables in m_recordSet, with m_recordKey giving their order for index
 * access, plus one overall state and message and a user state and message.
 */
public class EFRecordSet implements Serializable  {
    /**
     * Logging Class<br>
     */    
	Log log = LogFactory.getLog( EFRecordSet.class ); 

	/**
	 * Record Set 내역을 유지한다.<br>
	 */
	private HashMap m_recordSet = null;
	private ArrayList m_recordKey = null;

	/**
	 * SQL 에러 코드 값이다.<br>
	 */
	private int m_wasfState = 70000;

	/**
	 * SQL 에러 메세지 값이다.<br>
	 */
	private String m_wasfMsg = "작업이 성공적으로 수행되었습니다.!!";

	/**
	 * 응답 코드 값이다.<br>
	 */
	private String m_userState = null;

	/**
	 * 응답 메세지다.
	 */
	private String m_userMsg = null;

	/**
	 * NGM 헤더 메세지 클래스
	 */
	private String m_headerMsg = null;
	
	private String m_strWasfState= null;

	/**
	 * EFRecordSet 객체를 생성한다.<br>
	 */
	public EFRecordSet() {
		m_recordKey = new ArrayList();
		m_recordSet = new HashMap();
	}

	/**
	 * EFRecordSet 을 초기화한다.<br>
	 */
	public void clear() {
		EFResultSet res = null;
		if (m_recordSet != null) {
			// This walks positions in m_recordKey while bounded by the map's size, so both
			// collections must hold the same tables. Each table is cleared before the map drops
			// it.
			for(int i=0;i<size();i++) {
				res = getEFTable(i);
				res.clear();
			}
			m_recordSet.clear();
		}
		if (m_recordKey != null) {
			m_recordKey.clear();
		}
	}

	/**
	 * ColumnFullName 을 분석하여 table Name 을 가져온다.<br>
	 * @param columnName Table Name과 Column Name 포함
	 * @return String
	 */
	private String getTableNamePart(String columnName) {
		if(columnName == null) return null;
		String tableName ;
		// The split is at the first dot, so "a.b.c" gives "a", and no dot gives null.
		int tmpIndex = columnName.indexOf('.');
		if(tmpIndex < 0) return null;
		tableName = columnName.substring(0,tmpIndex);
		return tableName;
	}

	/**
	 * ColumnFullName 을 분석하여 Column Name 을 가져온다.<br>
	 * @param columnName Table Name과 Column Name 포함
	 * @return String
	 */
	private String getColumnName(String columnName) {
		if(columnName == null) return null;
		String colName;
		// This takes everything after the first dot, so "a.b.c" gives "b.c", and no dot gives
		// null.
		int tmpIndex = columnName.indexOf('.');
		if(tmpIndex < 0) return null;
		colName = columnName.substring(tmpIndex+1);
		return colName;
	}

	/**
	 * SQL State 값을 설정한다.<br>
	 * @param state SQLState 값
	 * @param msg SQL Msg 값
	 */
	public void setWASFResult(int state, String msg) {
		m_wasfState = state;
		m_wasfMsg = msg;
	}

	/**
	 * SQL State 값을 설정한다.<br>
	 * @param state SQLState 값
	 */
	public void setWASFState(int state) {
		m_wasfState = state;
	}

	/**
	 * SQL Msg 값을 설정한다.<br>
	 * @param msg SQLMsg 값
	 */
	public void setWASFMsg(String msg) {
		m_wasfMsg = msg;
	}

	/**
	 * SQL State 값을 반환한다.<br>
	 * @return int
	 */
	public int getWASFState() {
		return m_wasfState;
	}

	/**
	 * SQL Msg 값을 반환한다.<br>
	 * @return String
	 */
	public String getWASFMsg() {
		return m_wasfMsg;
	}
    
    /**
	 * strSQL State 값을 설정한다.<br>
	 * @param state strSQLState 값
	 */
	public void setWASFState(String state) {
		// This is stored apart from the int state. updateStatus and the output methods never read
		// it.
		m_strWasfState = state;
	}
    
	/**
	 * strSQL State 값을 반환한다.<br>
	 * @return String
	 */
	public String getStrWASFState() {
		return m_strWasfState;
	}
    
	/**
	 * User Sate 값을 설정한다.<br>
	 * @param state UserState 값
	 * @param msg UserMsg 값
	 */
	public void setUserResult(String state, String msg) {
		m_userState = state;
		m_userMsg = msg;
	}

	/**
	 * User Sate 값을 설정한다.<br>
	 * @param state UserState 값
	 * @param msg UserMsg 값
	 */
	public void setUserResult(int state, String msg) {
		// The value is stored as decimal text, e.g. 12 becomes "12".
		m_userState = new Integer(state).toString();
		m_userMsg = msg;
	}

	/**
	 * User State 값을 설정한다.<br>
	 * @param state UserState 값
	 */
	public void setUserState(String state) {
		m_userState = state;
	}

	/**
	 * User State 값을 설정한다.<br>
	 * @param state UserState 값
	 */
	public void setUserState(int state) {
		m_userState = new Integer(state).toString();
	}

	/**
	 * User Msg 값을 설정한다.<br>
	 * @param msg UserMsg 값
	 */
	public void setUserMsg(String msg) {
		m_userMsg = msg;
	}

	/**
	 * User State 값을 반환한다.<br>
	 * @return String
	 */
	public String getUserState() {
		return m_userState;
	}

	/**
	 * User Msg 값을 반환한다.<br>
	 * @return String
	 */
	public String getUserMsg() {
		return m_userMsg;
	}

	public void setHeaderMsg(String headerMsg) {
		m_headerMsg = headerMsg;
	}

	public String getHeaderMsg() {
		return m_headerMsg;
	}

	/**
	 * 입력받은 EFResultSet 의 상태를 가져와서
	 * EFRecordSet 이 가지고 있는 EFResultSet 중
	 * 상태가 가장 낮은것을 보여준다.<br>
	 * @param rs ResultSet
	 */
	private void updateStatus(EFResultSet rs) {
		if(rs == null) return;
		// Only a strictly lower state replaces the current one, so the set keeps the lowest state
		// seen. The user state and message are copied in the same step, so all four fields come
		// from the same table.
		if (rs.getWASFState() < m_wasfState) {
			m_wasfState = rs.getWASFState();
			m_wasfMsg = rs.getWASFMsg();
			m_userState = rs.getUserState();
			m_userMsg = rs.getUserMsg();
		}
	}

	/**
	 * Table Name 을 가지고 있는 빈 table 을 추가하다. <br>
	 * @param table Table Name
	 */
	public void addTable(String table) {
		EFResultSet rs = (EFResultSet)m_recordSet.get(table);
		// An existing table is left as is and keeps its position. The contains check below matters
		// only if a name is listed without a map entry.
		if (rs == null) {
			rs = new EFResultSet();
			if(m_recordKey.contains(table)) {
				m_recordKey.remove(table);
			}
			m_recordKey.add(table);
			m_recordSet.put(table, rs);
			this.updateStatus(rs);
		}
	}

	/**
	 * Record Set 을 추가한다.<br>
	 * @param table Table Name
	 * @param row Row 하나
	 */
	public void addRow(String table, efRow row) {
		EFResultSet rs = (EFResultSet)m_recordSet.get(table);
		try {
			if (rs == null) {
				rs = new EFResultSet();
				// Columns are defined only when the table is created here, from the first row's
				// keys in their key-set iteration order.
				Object[] key = row.keySet().toArray();
				for(int i=0;i<key.length;i++) {
					rs.addColumn(new efColumn((String)key[i]));
				}
				rs.addRow(row);
				m_recordSet.put(table, rs);
				m_recordKey.add(table);
			} else {
				rs.addRow(row);
				m_recordSet.put(table, rs);
			}
		} catch(SQLException se) {
			log.error( "Table ("+table+") 에 row를 추가중 Error 발생: "+se.toString());
		}
	}

	/**
	 * Record Set 에 Column 을 추가한다.<br>
	 * @param table Table Name
	 * @param col Column 하나
	 */
	public void addColumn(String table, efColumn col) {
		EFResultSet rs = (EFResultSet)m_recordSet.get(table);
		if (rs == null) {
			rs = new EFResultSet();
			rs.addColumn(col);
			m_recordSet.put(table, rs);
			m_recordKey.add(table);
		} else {
			rs.addColumn(col);
			m_recordSet.put(table, rs);
		}
	}

	/**
	 * Record Set 에 Column 을 추가한다.<br>
	 * @param table Table Name
	 * @param v_col Column 객체 ArrayList
	 */
	public void addColumns(String table, ArrayList v_col) {
		EFResultSet rs = (EFResultSet)m_recordSet.get(table);
		if (rs == null) {
			rs = new EFResultSet();
			rs.addColumns(v_col);
			m_recordSet.put(table, rs);
			m_recordKey.add(table);
		} else {
			rs.addColumns(v_col);
			m_recordSet.put(table, rs);
		}
	}

	/**
	 * Table 이름의 Iterator 를 반환한다.<br>
	 * @return Iterator
	 */
	public Iterator getTableNames() {
		return (Iterator)getTableNames(false);
	}

	/**
	 * asEnumeration 이 true 이면 Table 이름의 Enumeration 을,
	 * 아니면 Iterator 를 반환한다.<br>
	 * @return Enumeration 또는 Iterator
	 */
	public Object getTableNames(boolean asEnumeration) {
		if (asEnumeration) {
			return Collections.enumeration(m_recordKey);
		}
		// This iterates the live list, so adding or replacing a table while iterating makes the
		// iterator fail.
		return m_recordKey.iterator();
	}

	private boolean isIndexedColumn(String columnID) {
		// Only the presence of '[' is checked.
		int index = columnID.indexOf('[');
		if (index == -1) {
			return false;
		} else {
			return true;
		}
	}

	private String getIndexedColumnName(String columnID) {
		int startIndex = columnID.indexOf('[');
		return columnID.substring(0, startIndex);
	}

	private int getIndexedColumnIndex(String columnID) {
		int startIndex = columnID.indexOf('[');
		int endIndex = columnID.indexOf(']');
		// This parses the text between the first '[' and the first ']', so "name[3]" gives 3.
		return Integer.parseInt(columnID.substring(startIndex+1, endIndex));
	}

	/**
	 * Table Name 과 Column Name 을 . 으로 구분해서
	 * 하나의 column 값을 가져온다.<br>
	 * @param colFullname Table Name과 Column Name 포함
	 * @return String
	 */
	public String getString(String colFullname) throws SQLException {
		// colFullname is "table.column" or "table.column[n]", e.g. "emp.name[2]" reads column
		// "name" at index 2 of table "emp", and "emp.name" uses index 0.
		String table = getTableNamePart(colFullname);
		String column = getColumnName(colFullname);
		EFResultSet rs = this.getEFResultSet(table);
		if(rs == null) {
			// With no dot the table part is null, so names without a table also end here.
			log.error( "지정된 table ("+table+") 이 없습니다 !!" );
			return null;
		}
		try {
			// A '[' with no ']' after it, or a non-numeric index, throws an unchecked exception
			// that the SQLException handler below does not catch.
			if (isIndexedColumn(column)) {
				String columnRef = this.getIndexedColumnName(column);
				int index = this.getIndexedColumnIndex(column);
				return rs.getString(columnRef, index);
			} else {
				return rs.getString(column, 0);
			}
		} catch (SQLException se) {
			log.error( "Table ("+table+") 의 column ("+column+") 값 ftech 중 Error ", se );
			throw se;
		}
	}

	/**
	 * Key 에 해당하는 객체를 반환한다.<br>
	 * @param colFullname 조회할 Key
	 * @return Object
	 */
	public String get(Object colFullname) {
		String res = null;

		try {
			// SQLException is swallowed, so null cannot tell a failed fetch from a missing table.
			// A non-String key throws ClassCastException.
			res = this.getString((String)colFullname);
		} catch (SQLException se) {}
		return res;
	}

	/**
	 * table 이름에 해당하는 ResultSet 객체를 반환한다.<br>
	 * table 이름이 없거나 없는 table 이름이 되면
	 * null 을 반환한다.<br>
	 * @param table Table Name
	 * @return ResultSet 객체
	 * @see EFResultSet
	 */
	public ResultSet getTable(String table) {
		if(table == null) {
			return null;
		}
		return (ResultSet)m_recordSet.get(table);
	}

	/**
	 * 입력받은 Index 에 해당하는 ResultSet 객체를 반환한다.<br>
	 * @param index 조회할 인덱스
	 * @return ResultSet 객체
	 * @see EFResultSet
	 */
	public ResultSet getTable(int index) {
		// The index is the position in m_recordKey. Out of range throws IndexOutOfBoundsException.
		return (ResultSet)m_recordSet.get((String)m_recordKey.get(index));
	}

	/**
	 * 입력받은 Index 에 해당하는 table 이름 반환한다.<br>
	 * @param index 조회할 Index
	 * @return table 이름
	 */
	public String getTableName(int index) {
		return (String)m_recordKey.get(index);
	}

	/**
	 * table 이름에 해당하는 EFResultSet 객체를 반환한다.<br>
	 * table 이름이 없거나 없는 table 이름이 되면
	 * null 을 반환한다.<br>
	 * @param table Table Name
	 * @return EFResultSet 객체
	 * @see EFResultSet
	 */
	public EFResultSet getEFTable(String table) {
		EFResultSet res = null;

		if(table == null) {
			return null;
		}
		res = (EFResultSet)m_recordSet.get(table);
		return res;
	}

	/**
	 * 입력받은 Index 에 해당하는 EFResultSet 객체를 반환한다.<br>
	 * @param index 조회할 인덱스
	 * @return EFResultSet 객체
	 * @see EFResultSet
	 */
	public EFResultSet getEFTable(int index) {
		// The index is the position in m_recordKey. Out of range throws IndexOutOfBoundsException.
		return (EFResultSet)m_recordSet.get((String)m_recordKey.get(index));
	}

	/**
	 * 입력받은 Index 에 해당하는 table 이름 반환한다.<br>
	 * @param index 조회할 Index
	 * @return table 이름
	 */
	public String getEFTableName(int index) {
		return (String)m_recordKey.get(index);
	}

	/**
	 * table 이름에 해당하는 ResultSet 객체를 반환한다.<br>
	 * table 이름이 없거나 없는 table 이름이 되면
	 * null 을 반환한다.<br>
	 * @param table Table Name
	 * @return ResultSet 객체
	 * @see EFResultSet
	 */
	public ResultSet getResultSet(String table) {
		if(table == null) {
			return null;
		}
		return (ResultSet)m_recordSet.get(table);
	}

	/**
	 * 입력받은 Index 에 해당하는 ResultSet 객체를 반환한다.<br>
	 * @param index 조회할 인덱스
	 * @return ResultSet 객체
	 * @see EFResultSet
	 */
	public ResultSet getResultSet(int index) {
		return (ResultSet)m_recordSet.get((String)m_recordKey.get(index));
	}

	/**
	 * 입력받은 Index 에 해당하는 table 이름 반환한다.<br>
	 * @param index 조회할 Index
	 * @return table 이름
	 */
	public String getResultSetName(int index) {
		return (String)m_recordKey.get(index);
	}

	/**
	 * table 이름에 해당하는 EFResultSet 객체를 반환한다.<br>
	 * table 이름이 없거나 없는 table 이름이 되면
	 * null 을 반환한다.<br>
	 * @param table Table Name
	 * @return EFResultSet 객체
	 * @see EFResultSet
	 */
	public EFResultSet getEFResultSet(String table) {
		if(table == null) {
			return null;
		}
		return (EFResultSet)m_recordSet.get(table);
	}

	/**
	 * 입력받은 Index 에 해당하는 EFResultSet 객체를 반환한다.<br>
	 * @param index 조회할 인덱스
	 * @return EFResultSet 객체
	 * @see EFResultSet
	 */
	public EFResultSet getEFResultSet(int index) {
		return (EFResultSet)m_recordSet.get((String)m_recordKey.get(index));
	}

	/**
	 * 입력받은 Index 에 해당하는 table 이름 반환한다.<br>
	 * @param index 조회할 Index
	 * @return table 이름
	 */
	public String getEFResultSetName(int index) {
		return (String)m_recordKey.get(index);
	}

	/**
	 * table 이름이 같는 ResultSet 객체를 Record Set 에 추가한다.
	 * table 이름이 이미 존재하고있으면 ResultSet 객체를 대체한다.<br>
	 * @param table 설정할 table Name
	 * @param rs 추가할 ResultSet 객체
	 */
	public void addTable(String table, ResultSet rs) {
		addResultSet(table, rs);
	}

	/**
	 * table 이름이 같는 EFResultSet 객체를 Record Set 에 추가한다.
	 * 이때, EFResultSet 의 상태를 체크하여 Record Set 의 상태 정보를 변경한다.
	 * table 이름이 이미 존재하고있으면 EFResultSet 객체를 대체한다.<br>
	 * @param table 설정할 table Name
	 * @param rs 추가할 EFResultSet 객체
	 */
	public void addTable(String table, EFResultSet rs) {
		addResultSet(table, rs);
	}

	/**
	 * table 이름이 같는 ResultSet 객체를 Record Set 에 추가한다.
	 * table 이름이 이미 존재하고있으면 EFResultSet 객체를 대체한다.<br>
	 * @param table 설정할 table Name
	 * @param rs 추가할 ResultSet 객체
	 */
	public void addResultSet(String table, ResultSet rs) {
		// Removing before adding moves an existing name to the end, so each name appears once, in
		// order of its last registration.
		if(m_recordKey.contains(table)) {
			m_recordKey.remove(table);
		}
		m_recordKey.add(table);

		if(rs == null) {
			m_recordSet.put(table, new EFResultSet());
		} else {
			// The wrapped ResultSet's state is not merged through updateStatus, unlike the
			// EFResultSet overload.
			m_recordSet.put(table, new EFResultSet(rs));
		}
	}

	/**
	 * table 이름이 같는 EFResultSet 객체를 Record Set 에 추가한다.
	 * 이때, EFResultSet 의 상태를 체크하여 Record Set 의 상태 정보를 변경한다.
	 * table 이름이 이미 존재하고있으면 EFResultSet 객체를 대체한다.<br>
	 * @param table 설정할 table Name
	 * @param rs 추가할 EFResultSet 객체
	 */
	public void addResultSet(String table, EFResultSet rs) {
		if(rs == null) {
			rs = new EFResultSet();
		}
		if(m_recordKey.contains(table)) {
			m_recordKey.remove(table);
		}
		m_recordKey.add(table);
		m_recordSet.put(table, rs);
		this.updateStatus(rs);
	}

	/**
	 * Record Set 의 크기를 반환한다.<br>
	 * @return 크기
	 */
	public int size() {
		// This counts map entries, which matches the m_recordKey length only while every add
		// updates both.
		return m_recordSet.size();
	}

	/**
	 * EFRecordSet 에 대해 구체적인 정보를 원한다.<br>
	 * @return String
	 */
	public String toString() {
		StringBuffer retStr = new StringBuffer();
		retStr.append("TRState = " + this.getUserState() + "\n");
		retStr.append("TRMsg   = " + this.getUserMsg() + "\n");
		retStr.append("SQLState = " + this.getWASFState() + "\n");
		retStr.append("SQLMsg   = " + this.getWASFMsg() + "\n");
		retStr.append("NGMHEADER= " + this.getHeaderMsg() + "\n\n");
		Map.Entry entry = null;
		String tmpTable = null;

		// This walks the HashMap, so tables print in hash order, not in the m_recordKey order.
		Set set = m_recordSet.entrySet();
		Iterator iter = set.iterator();
		while(iter.hasNext()) {
			entry = (Map.Entry)iter.next();
			tmpTable = (String)entry.getKey();
			retStr.append("\tEFResultSet Name=[");
			retStr.append(tmpTable);
			retStr.append("],\n");
			retStr.append("\tEFResultSet Data=[\n" + this.getTable(tmpTable).toString() + "\t]");
			retStr.append("\n\n");
		}
		return retStr.toString();
	}

	/**
	 * errmsg true 인 경우는 디버깅용으로 사용하며<br>
	 *  toString 을 호출 한다.<br>
	 * errmsg false 의 경우는 데이터에 대해서만 간략하게
     * 나올수 있도록 해준다.<br>
	 * @param errmsg 디버깅 유무
	 * @return String
	 */
	public String toString(boolean errmsg) {
		if(errmsg) {
			return this.toString();
		}
		StringBuffer retStr = new StringBuffer();
		retStr.append("Record Set\n");
		Map.Entry entry = null;
		String tmpTable = null;

		Set set = m_recordSet.entrySet();
		Iterator iter = set.iterator();
		while(iter.hasNext()) {
			entry = (Map.Entry)iter.next();
			tmpTable = (String)entry.getKey();
			retStr.append(tmpTable);
			retStr.append("], ResultSet=["+this.getTable(tmpTable).toString()+"]");
			retStr.append('\n');
		}
		return retStr.toString();
	}

	public String toXml() {
		StringBuffer retStr = new StringBuffer();
		retStr.append("<EFRecordSet ");
		retStr.append("SQLState=\"" + this.getWASFState() + "\" ");
		retStr.append("SQLMsg=\"" + this.getWASFMsg() + "\" >\n");

		Map.Entry entry = null;
		String tmpTable = null;
		// Tables come out in hash order, not in the m_recordKey order.
		Set set = m_recordSet.entrySet();
		Iterator iter = set.iterator();
		EFResultSet ers = null;
		while(iter.hasNext()) {
			entry = (Map.Entry)iter.next();
			tmpTable = (String)entry.getKey();
			ers = (EFResultSet)this.getTable(tmpTable);
			retStr.append(ers.toXml());
			retStr.append('\n');
		}
		retStr.append("</EFRecordSet>\n");
		return retStr.toString();
	}

	public String toHtml() {
		StringBuffer retStr = new StringBuffer();
		retStr.append("<table border=1>");
		retStr.append("<tr><td>SQLState</td><td>SQLState=\"" + this.getWASFState() + "\" </td></tr>");
		retStr.append("<tr><td>SQLMsg</td><td>SQLMsg=\"" + this.getWASFMsg() + "\" </td></tr>");
		retStr.append("</table>");

		retStr.append("<table>");
		Map.Entry entry = null;
		String tmpTable = null;
		// Tables come out in hash order, not in the m_recordKey order.
		Set set = m_recordSet.entrySet();
		Iterator iter = set.iterator();
		while(iter.hasNext()) {
			entry = (Map.Entry)iter.next();
			tmpTable = (String)entry.getKey();
			retStr.append(this.getEFTable(tmpTable).toHtml(tmpTable));
		}
		retStr.append("</table>\n");
		return retStr.toString();
	}

	public byte[] toBytes() {
		byte[] byteArr = new byte[0];
		Map.Entry entry = null;
		String tmpTable = null;
		// Each table's bytes are joined in hash-map order with no separator. A set with no tables
		// gives a zero-length array.
		Set set = m_recordSet.entrySet();
		Iterator iter = set.iterator();
		EFResultSet ers = null;
		
		while(iter.hasNext()) {
			entry = (Map.Entry)iter.next();
			tmpTable = (String)entry.getKey();
			
			ers = (EFResultSet)this.getTable(tmpTable);
			byteArr = WasfUtil.arrayAppend(byteArr, ers.toBytes());
		}
		return byteArr;
	}
}
