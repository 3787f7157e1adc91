/*
 * Holds a query result in memory as an efResult, which is a column list, a row list and an
 * optional sum row, and serves it through the java.sql.ResultSet interface. The constructors that
 * take a live ResultSet read its column metadata, reusing a MetaData cached under a ref key in a
 * shared bounded map when one is given. They then copy each row through addRowData, which converts
 * every value according to its SQL type. After that the cursor methods (next, previous, first,
 * last, relative) move current_row_index and current_row, and the single-argument getters read the
 * row under the cursor, while the getters with a rowIndex argument address a zero-based row
 * directly and leave the cursor alone. Column names resolve to 1-based positions through a lazily
 * built column_map, and framework and user status fields travel alongside the data.
 */
package com.melvarix.wasf.efsql;

import com.melvarix.plug.Plugger;
import com.melvarix.wasf.common.tableBody;
import com.melvarix.wasf.common.tableModel;
import com.melvarix.wasf.supp.Logable;
import com.melvarix.wasf.util.LimitedHashMap;
import com.melvarix.wasf.util.WasfUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.NClob;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import oracle.jdbc.OracleResultSet;
import oracle.sql.BLOB;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;


/**
 * Besides the JDBC methods, it offers export helpers (toXml, toHtml, toBytes, array conversions),
 * a running sum row and in-place updates of the current row; the update methods that work change
 * only the in-memory efRow and never reach a database.
 */
public class EFResultSet implements ResultSet, java.io.Serializable, Logable, MassConst{

	Log log = LogFactory.getLog(EFResultSet.class);
	/**
	 * Every accessor reads from this object; the ResultSet-based constructors fill a fresh
	 * efResult whose initial capacity is at least 10.
	 */
	private efResult result;
	/**
	 * Kept in step with current_row_index: it is the row at index current_row_index - 1, or null
	 * while the cursor is before the first row or after the last.
	 */
	private efRow current_row;
	/**
	 * 1-based cursor position: 0 means before the first row, 1..size means on row index-1, and
	 * size+1 means after the last row (set only by afterLast and relative).
	 */
	private int current_row_index = 0;
	/**
	 * Built lazily from result by getMetaData or getEFMetaData and reused afterwards; clear()
	 * drops it so the next call rebuilds it.
	 */
	private EFResultSetMetaData meta;
	/**
	 * Maps a column name to its 1-based position. findColumn and getColumnNames build it on first
	 * use, addColumn and addColumns rebuild it, and clear() discards it.
	 */
	private HashMap column_map = null;

	/**
	 * Framework status returned by getWASFState and getWASFMsg and written into toXml's SQLState
	 * and SQLMsg attributes; clear() restores these starting values.
	 */
	private int    m_wasfState = 70000;
	private String m_wasfMsg = "작업이 성공적으로 수행되었습니다.!!";
	/**
	 * User status is stored as a String; the int setters convert with Integer.toString, so 5 is
	 * kept as "5".
	 */
	private String m_userState = null;
	private String m_userMsg = null;
	WasfUtil wu = WasfUtil.getInstance();

	/**
	 * metaHash는 ResultSet의 MetaData를 보관하는 곳이다.
	 * 데이터 fetch를 위한 ResultSet은 매번 새로 생성되지만, 같은 ref로 조회할 경우
	 * 매번 Metadata정보를 가져오는 것은 자원낭비이다.
	 * 따라서, metaData Hashtable을 두어 이미 만들어진 Metadata가 있으면 그것을 사용하게 한다.
	 */
	private static LimitedHashMap metaHash = new LimitedHashMap(20);
	/**
	 * Instance fields with the same names and values as the ResultSet interface constants; inside
	 * this class they hide the interface ones.
	 */
	int FETCH_FORWARD            = 1000;
	int FETCH_REVERSE            = 1001;
	int FETCH_UNKNOWN            = 1002;
	int TYPE_FORWARD_ONLY        = 1003;
	int TYPE_SCROLL_INSENSITIVE  = 1004;
	int TYPE_SCROLL_SENSITIVE    = 1005;
	int CONCUR_READ_ONLY         = 1007;
	int CONCUR_UPDATABLE         = 1008;
	
		/**
		 * Starts with no columns, so addRow rejects rows until columns are supplied through
		 * addColumn or addColumns.
		 */
		public EFResultSet(){
				result = new efResult();
		}
    
		 public EFResultSet(int capacity){
				result = new efResult(capacity);
		}
    
		/**
		 * Keeps the given efResult by reference, so rows or columns added here are visible to
		 * anyone else holding r, and the reverse.
		 */
		public EFResultSet(efResult r){
			result = r;
		}
    
		/**
		 * These convenience constructors all delegate to the five-argument form; a fetchSize of -1
		 * means copy every row and a decode of -1 means strings are stored exactly as the driver
		 * returns them.
		 */
		public EFResultSet(ResultSet rs){
			this(rs, -1, -1, false, null);
		}
    
		public EFResultSet(ResultSet rs, boolean sum){
			this(rs, -1, -1, sum, null);
		}
    
		public EFResultSet(ResultSet rs, int fetchSize) {
			this(rs, fetchSize, -1, false, null);
		}
    
		public EFResultSet(ResultSet rs, int fetchSize, boolean sum) {
			this(rs, fetchSize, -1, sum, null);
		}
    
		public EFResultSet(ResultSet rs, int fetchSize, int decode) {
			this(rs, fetchSize, decode, false, null);
		}
    
		public EFResultSet(ResultSet rs, int fetchSize, int decode, boolean sum){
    
			this(rs, fetchSize, decode, sum, null);
		}
    
		/**
		 * 테이블 타입이 OracleResultSet 으로 부터 생성
		 */
		public EFResultSet(ResultSet rs,int decode, boolean sum, String ref,int fetchSize,int query_cnt,int query_point,int read_type) throws SQLException {
			// Capacity is fetchSize with a floor of 10, so fetchSize 0 or 5 gives 10 and 50 gives
			// 50; it sizes efResult and is also passed to the driver as its fetch size hint.
			int capacity = fetchSize > 10 ? fetchSize : 10;
			result = new efResult(capacity);
			boolean fetchFlag = fetchSize > 0 ? true : false;
			MetaData meta = null;
    
			try {
				// The positioning calls below (absolute, previous) need a scrollable driver
				// ResultSet; a forward-only one makes them throw, which ends up in the catch
				// block.
				rs.setFetchSize(capacity);
				ResultSetMetaData rsmd = null;
				// With no ref, metadata is read from the driver every time and nothing is cached.
				// With a ref, the first call for that key reads and caches it, and later calls
				// rebuild the columns from the cached names and types alone. The arrays are sized
				// columnCount+1 so that index i matches JDBC's 1-based column numbers, which
				// leaves slot 0 unused.
				if(ref == null) {
					rsmd = rs.getMetaData();
					meta = new MetaData();
					meta.columnCount = rsmd.getColumnCount();
					meta.columnName = new String[meta.columnCount+1];
					meta.columnType = new int[meta.columnCount+1];
					for(int i=1; i<meta.columnCount+1; i++) {
						// Names are upper-cased here, and these upper-case forms become both the
						// row keys and the column_map keys, so later name lookups must use upper
						// case.
						meta.columnName[i] = rsmd.getColumnName(i).toUpperCase();
						meta.columnType[i] = rsmd.getColumnType(i);
	                
						efColumn column = new efColumn(meta.columnName[i], meta.columnType[i]);
						column.type = EFTypes.getSQLTypeName(meta.columnType[i]);
                    
						column.table = rsmd.getTableName(i);
						column.schema = rsmd.getSchemaName(i);
						column.nullable = rsmd.isNullable(i);
						result.columns.add(column);
					}
				} else {
					// metaHash is static, so one cache is shared by every instance; its size limit
					// of 20 is handled inside LimitedHashMap.
					Object refMeta = metaHash.get(ref);
					if(refMeta == null) {
						rsmd = rs.getMetaData();
						meta = new MetaData();
						meta.columnCount = rsmd.getColumnCount();
						meta.columnName = new String[meta.columnCount+1];
						meta.columnType = new int[meta.columnCount+1];
						for(int i=1; i<meta.columnCount+1; i++) {
							meta.columnName[i] = rsmd.getColumnName(i).toUpperCase();
							meta.columnType[i] = rsmd.getColumnType(i);
                    
							efColumn column = new efColumn(meta.columnName[i], meta.columnType[i]);
							column.type = EFTypes.getSQLTypeName(meta.columnType[i]);
							column.table = rsmd.getTableName(i);
							column.schema = rsmd.getSchemaName(i);
							column.nullable = rsmd.isNullable(i);
							result.columns.add(column);
						}
						// The entry is stored only after the loop completes, so a driver error
						// partway through leaves no partial MetaData in the cache.
						metaHash.put(ref, meta);
                
					} else {
						/**
						 * 이미 만들어진 metaData가 있을 경우 바로 가져오자
						 */
						meta = (MetaData) refMeta;
						// The cached path asks the driver for nothing, so a query run under the
						// same ref must return the same column order and types. Otherwise
						// addRowData converts values with the wrong type. Columns built here carry
						// null table and schema and a nullable of 0.
						for(int i=1; i<meta.columnCount+1; i++) {
							efColumn column = new efColumn(meta.columnName[i], meta.columnType[i]);
							column.type = EFTypes.getSQLTypeName(meta.columnType[i]);
							column.table = null;
							column.schema = null;
							column.nullable = 0;
							result.columns.add(column);
						}
					}
				}
				// Counts copied rows starting at 1, so the loop below copies at most query_cnt
				// rows.
				int rowCount = 1;
    
				rs.absolute(1);
				// A page start of 0 is treated as row 1, since JDBC rows are numbered from 1.
				if(query_point == 0) query_point =1;
				
				// Example: forward read with query_point 11 and query_cnt 10 positions at row 11,
				// steps back to row 10, and the first next() lands on 11, so rows 11 to 20 are
				// copied. With read_type -1 and query_point 41, currentPositionCal gives 21 and
				// rows 21 to 30 are copied.
				query_point = currentPositionCal(query_point,query_cnt,read_type);
				rs.absolute(query_point);
				rs.previous();
				// rs.next() is evaluated before the count check, so near the end of the data fewer
				// than query_cnt rows are copied and the loop simply stops.
				while(rs.next() && rowCount <= query_cnt) {
					efRow row = new efRow();
					row = addRowData(row, meta, rs, decode);
					result.rows.add(row);
					rowCount++;
				}
			} catch (SQLException se) {
				log.error("ResultSet을 EFResultSet으로 만드는 과정에서 오류 발생 "+se.toString(), se);
				throw new EFSQLException("ResultSet을 EFResultSet으로 만드는 과정에서 오류 발생 "+se.toString());
			} catch (IOException ex) {
				log.error("Clob타입의 ResultSet을 EFResultSet으로 만드는 과정에서 오류 발생 "+ex.toString(), ex);
				throw new EFSQLException("Clob타입의 EFResultSet으로 만드는 과정에서 오류 발생 "+ex.toString());
    
			}
    
    
		}
    
		// 역방향 조회(read_type == -1)이면 시작 위치를 query_cnt 두 배만큼 되돌린다.
		private int currentPositionCal(int query_point,int query_cnt,int read_type){
			// Example: query_point 31, query_cnt 10 and read_type -1 give 31 - 20 = 11. Only an
			// exact 0 is changed to 1; a negative result is returned as it is.
			if(read_type == -1)
					query_point -= (query_cnt * 2);
			if(query_point==0) query_point=1;
			return query_point;
		}
		/**
		 * 테이블 타입이 OracleResultSet 으로 부터 생성
		 */
		public EFResultSet(ResultSet rs, int fetchSize, int decode, boolean sum, String ref) {
			// Same floor of 10 as the paging constructor, but here it only sizes efResult and is
			// not passed to the driver.
			int capacity = fetchSize > 10 ? fetchSize : 10;
			result = new efResult(capacity);
			boolean fetchFlag = fetchSize > 0 ? true : false;
			ResultSetMetaData rsmd = null;
			MetaData meta = null;
			try {
				Object refMeta = null;
				// The metadata handling matches the paging constructor: read fresh when ref is
				// null, otherwise read once and cache it under ref in the shared metaHash.
				if(ref == null) {
					rsmd = rs.getMetaData();
					meta = new MetaData();
					meta.columnCount = rsmd.getColumnCount();
					meta.columnName = new String[meta.columnCount+1];
					meta.columnType = new int[meta.columnCount+1];
					for(int i=1; i<meta.columnCount+1; i++) {
						meta.columnName[i] = rsmd.getColumnName(i).toUpperCase();
						meta.columnType[i] = rsmd.getColumnType(i);
                    
						efColumn column = new efColumn(meta.columnName[i], meta.columnType[i]);
						column.type = EFTypes.getSQLTypeName(meta.columnType[i]);
                    
						column.table = rsmd.getTableName(i);
						column.schema = rsmd.getSchemaName(i);
						column.nullable = rsmd.isNullable(i);
						result.columns.add(column);
					}
				} else {
					refMeta = metaHash.get(ref);
					if(refMeta == null) {
						rsmd = rs.getMetaData();
						meta = new MetaData();
						meta.columnCount = rsmd.getColumnCount();
						meta.columnName = new String[meta.columnCount+1];
						meta.columnType = new int[meta.columnCount+1];
						for(int i=1; i<meta.columnCount+1; i++) {
							meta.columnName[i] = rsmd.getColumnName(i).toUpperCase();
							meta.columnType[i] = rsmd.getColumnType(i);
                    
							efColumn column = new efColumn(meta.columnName[i], meta.columnType[i]);
							column.type = EFTypes.getSQLTypeName(meta.columnType[i]);
							column.table = rsmd.getTableName(i);
							column.schema = rsmd.getSchemaName(i);
							column.nullable = rsmd.isNullable(i);
							result.columns.add(column);
						}
						metaHash.put(ref, meta);
                
					} else {
						/**
						 * 이미 만들어진 metaData가 있을 경우 바로 가져오자
						 */
						meta = (MetaData) refMeta;
						for(int i=1; i<meta.columnCount+1; i++) {
							efColumn column = new efColumn(meta.columnName[i], meta.columnType[i]);
							column.type = EFTypes.getSQLTypeName(meta.columnType[i]);
							column.table = null;
							column.schema = null;
							column.nullable = 0;
							result.columns.add(column);
						}
					}
				}
				int rowCount = 1;
    
				// When fetchSize is 0 or less, every row is copied. Otherwise the post-increment
				// check allows exactly fetchSize rows: with fetchSize 3 it compares 1, 2 and 3 as
				// true and 4 as false. The rs.next() that reaches the limit has already advanced
				// the driver cursor.
				while(rs.next() && (!fetchFlag || rowCount++ <= fetchSize)) {
					efRow row = new efRow();
					row = addRowData(row, meta, rs, decode);
					result.rows.add(row);
				}
			} catch (SQLException se) {
				log.error("ResultSet을 EFResultSet으로 만드는 과정에서 오류 발생 "+se.toString(), se);
			} catch (IOException ex) {
				log.error("Clob타입의 ResultSet을 EFResultSet으로 만드는 과정에서 오류 발생 "+ex.toString(), ex);
			}
		}
    
		/**
		 * Converts each column of the driver's current row into a value stored in row under the
		 * column's upper-case name, choosing the conversion by the JDBC type saved in meta. It
		 * returns the same row object it was given.
		 */
		private efRow addRowData(efRow row, MetaData meta, ResultSet rs, int decode) throws SQLException,IOException{
    
			for(int i=1; i<meta.columnCount+1; i++) {
				switch(meta.columnType[i]) {
					// BIGINT goes through the deprecated scale-taking getBigDecimal with scale 0,
					// so the value is stored as a whole-number BigDecimal; addSum's toLong accepts
					// it because it is a Number.
					case Types.BIGINT:
						row.add(meta.columnName[i], rs.getBigDecimal(i, 0));
						break;
					case Types.NUMERIC:
					case Types.DECIMAL:
						row.add(meta.columnName[i], rs.getBigDecimal(i));
						break;
					// getDouble and getFloat return primitives, and JDBC gives 0 for SQL NULL, so
					// a null in these columns is stored as 0.
					case Types.DOUBLE:
						row.add(meta.columnName[i], rs.getDouble(i));
						break;
					case Types.FLOAT:
						row.add(meta.columnName[i], rs.getFloat(i));
						break;
					// INTEGER is also stored as a BigDecimal, not an Integer; getJavaObject
					// therefore returns a BigDecimal for these columns.
					case Types.INTEGER:
						row.add(meta.columnName[i], rs.getBigDecimal(i));
						break;
					case Types.CHAR:
					case Types.VARCHAR:
					case Types.LONGVARCHAR://-1
						// A decode of 0 or more routes the string through Plugger.doEncode with
						// decode as its selector; -1 keeps the driver's string.
						if(decode > -1) 
							row.add(meta.columnName[i], Plugger.doEncode(rs.getString(i), decode));
						else 
							row.add(meta.columnName[i], rs.getString(i));
						break;
            
					// DATE is stored as a 14-digit yyyyMMddHHmmss string built from the Timestamp
					// fields: the year is getYear()+1900, the month is getMonth()+1, and each part
					// below 10 is zero-padded, so month 3 becomes "03" and second 7 becomes "07".
					// A SQL NULL becomes "". getDate and getTimestamp parse this same pattern.
					case Types.DATE:
						Timestamp stamp = rs.getTimestamp(i);
						String result = "";
						if(stamp!=null) {
							int month = stamp.getMonth() + 1;
							int date = stamp.getDate();
							long hours = stamp.getHours();
							long minutes = stamp.getMinutes();
							long seconds = stamp.getSeconds();
							result =  (stamp.getYear() + 1900) + 
								(month > 9 ? "" + month : "0" + month) +
								(date > 9 ? "" + date : "0" + date) +
								(hours > 9 ? "" + hours : "0" + hours) +
								(minutes > 9 ? "" + minutes : "0" + minutes) +
								(seconds > 9 ? "" + seconds : "0" + seconds);
						}					 
						row.add(meta.columnName[i], result);
						break;
					case Types.BLOB:
						// The cast requires the driver's ResultSet to be an OracleResultSet, and
						// the column is looked up by name. The whole BLOB, sized by blob.length()
						// cast to int, is read into one buffer and stored as a String decoded with
						// the platform default charset.
						BLOB blob = ((OracleResultSet)rs).getBLOB(meta.columnName[i]);
						BufferedInputStream in  = new BufferedInputStream(blob.getBinaryStream());
						int nFileSize = (int) blob.length();
						byte buf[] = new byte[nFileSize];
						in.read(buf,0,nFileSize);
						if (in != null) in.close();
						row.add(meta.columnName[i], new String(buf));
						break;
            
					// TIMESTAMP keeps the driver's Timestamp object, unlike DATE, which becomes a
					// string.
					case Types.TIMESTAMP:
						row.add(meta.columnName[i], rs.getTimestamp(i));
						break;
					// The CLOB is read by column name in chunks of 1024 characters until read
					// returns -1, and the full text is stored as a String.
					case Types.CLOB:
						Reader rd = rs.getCharacterStream(meta.columnName[i]);
						StringBuffer sb = new StringBuffer();
						char [] cBuf = new char[1024];
						int readcnt; 
						while((readcnt = rd.read(cBuf,0,1024)) != -1){
							sb.append(cBuf,0,readcnt);
						}
						row.add(meta.columnName[i], sb.toString());
						rd.close();
						break;
					// Any other type keeps whatever object the driver returns.
					default:
						row.add(meta.columnName[i], rs.getObject(i));
						break;

				}
			}
			return row;
		}
    

		
		/**
		 * Resets the cursor, the cached metadata, the column map and both status pairs, but keeps
		 * the columns, rows and sum row in result, so the next call to next() starts again at the
		 * first row.
		 */
		public void clear() {
			this.current_row = null;
			this.current_row_index = 0;
			this.meta = null;
			if (this.column_map != null) this.column_map.clear();
			this.column_map = null;
			m_wasfState = 70000;
			m_wasfMsg = "작업이 성공적으로 수행되었습니다.!!";
			m_userState = null;
			m_userMsg = null;
		}
    
		/**
		 * Rows are accepted only once at least one column exists. The row is appended by
		 * reference, and its keys are not checked against the columns.
		 */
		public void addRow(efRow row) throws SQLException{
			if( result.numcols() < 1) throw new SQLException("column 이 지정되지 않았습니다!!!");
			result.rows.add(row);
		}

    
		/**
		 * With sum set, the row is folded into result.sumRow before it is appended, so the running
		 * totals include it.
		 */
		public void addRow(efRow row, boolean sum) throws SQLException {
				if (result.numcols() < 1) throw new SQLException("column 이 지정되지 않았습니다!!!");
				if(sum){
						addSum(row);
				}
				result.rows.add(row);
		}
    
		/**
		 * SUM Row 를 추가합니다.
		 */
		private void addSum(efRow row) throws SQLException {
    
				log.debug("addSum() started");
				/**
				 * SUM Row를 만든다.
				 */
				for (int i=0; i < result.numcols(); i++) {
						// For each column, keeps a running total in result.sumRow under the column
						// name, with the handling chosen by column type. The first non-null value
						// starts the total; for example, BIGINT values 5 and then 7 store 5 and
						// then 12. Columns of other types are skipped.
						efColumn col = result.columnAtIndex(i);
						String colName = col.getColName();
						Long sum_l;
						Long addvalue_l;
						long sum_l_int,addvalue_l_int,ret;
						Integer sum_i;
						Integer addvalue_i;
						int sum_i_int,addvalue_i_int,ret_i;
        
						Float sum_f;
						Float addvalue_f;
						float sum_f_int,addvalue_f_int,ret_f;
        
						Double sum_d;
						Double addvalue_d;
						double sum_d_int,addvalue_d_int,ret_d;
						switch(col.getColType()) {
								case java.sql.Types.BIGINT :
										log.debug("Type INT : sum("+colName+") started");
										// toLong accepts any Number, including the BigDecimal that
										// addRowData stores for BIGINT. A value that is not a
										// Number counts as 0 once a total exists, and a null total
										// is replaced by the incoming value, even when that value
										// is null.
										sum_l = toLong(result.sumRow.columnAsObject(colName));
										addvalue_l = toLong(row.columnAsObject(colName));
										if( sum_l != null) {
												sum_l_int = sum_l.longValue();
												addvalue_l_int = addvalue_l == null ? 0 : addvalue_l.longValue();
												ret = sum_l_int + addvalue_l_int;
												result.sumRow.add(colName, new Long(ret));
										} else {
												result.sumRow.add(colName, addvalue_l);
										}
										break;
								case Types.DECIMAL :
								case Types.NUMERIC :
										log.debug("Type NUMERIC : sum("+colName+") started");
										// Only actual BigDecimal values take part; any other type
										// reads as null through toBigDecimal. A null addend leaves
										// the total unchanged.
										BigDecimal sum_bd = toBigDecimal(result.sumRow.columnAsObject(colName));
										BigDecimal addvalue_bd = toBigDecimal(row.columnAsObject(colName));
										log.debug(" sum("+colName+")  added value = "+sum_bd);
										if( sum_bd != null) {
												log.debug(" sum("+colName+") = "+sum_bd);
												result.sumRow.add(colName, addvalue_bd == null ? sum_bd : sum_bd.add(addvalue_bd));
										} else {
												log.debug(" sum("+colName+")  summed value = "+addvalue_bd);
												result.sumRow.add(colName, addvalue_bd);
										}
										break;
								// INTEGER and SMALLINT values are parsed from the row's string
								// form with WasfUtil.unFormatInt, and the stored total is read
								// back as an Integer. The int addition wraps silently on overflow.
								case Types.INTEGER:
								case Types.SMALLINT :
										log.debug("Type INT : sum("+colName+") started");
										sum_i = (Integer)result.sumRow.columnAsObject(colName);
										addvalue_i = WasfUtil.unFormatInt(row.columnAsString(colName));
										if( sum_i != null) {
												sum_i_int = sum_i.intValue();
												addvalue_i_int = addvalue_i.intValue();
												ret_i = sum_i_int + addvalue_i_int;
												result.sumRow.add(colName, new Integer(ret_i));
										} else {
												result.sumRow.add(colName, addvalue_i);
										}
										break;
								// FLOAT and DOUBLE also parse the row's string form, through
								// unFormatFloat and unFormatDouble, and read the stored total back
								// as a Float or a Double.
								case Types.FLOAT :
										log.debug("Type FLOAT : sum("+colName+") started");
										sum_f = (Float)result.sumRow.columnAsObject(colName);
										addvalue_f = WasfUtil.unFormatFloat(row.columnAsString(colName));
										if( sum_f != null) {
												sum_f_int = sum_f.floatValue();
												addvalue_f_int = addvalue_f.floatValue();
												ret_f = sum_f_int + addvalue_f_int;
												result.sumRow.add(colName, new Float(ret_f));
										} else {
												result.sumRow.add(colName, addvalue_f);
										}
										break;
								case Types.DOUBLE :
										log.debug("Type DOUBLE : sum("+colName+") started");
										sum_d = (Double)result.sumRow.columnAsObject(colName);
										addvalue_d = WasfUtil.unFormatDouble(row.columnAsString(colName));
										if( sum_d != null) {
												sum_d_int = sum_d.doubleValue();
												addvalue_d_int = addvalue_d.doubleValue();
												ret_d = sum_d_int + addvalue_d_int;
												result.sumRow.add(colName, new Double(ret_d));
										} else {
												result.sumRow.add(colName, addvalue_d);
										}
										break;
            
								default :
										log.debug("this type cannot be summed.. sum skipped..");
										break;
						}
				}
				log.debug("addSum() ended");
		}
    
		/**
		 * Converts through longValue, so a fractional Number is truncated; for example, BigDecimal
		 * 2.9 becomes 2.
		 */
		private static Long toLong(Object o) {
			return o instanceof Number ? new Long(((Number)o).longValue()) : null;
		}

		/**
		 * Only an actual BigDecimal instance is returned; Integer, Double and other types give
		 * null.
		 */
		private static BigDecimal toBigDecimal(Object o) {
			return o instanceof BigDecimal ? (BigDecimal)o : null;
		}
    
		/**
		 * Rebuilds the sum row from scratch by folding in every row in order. An SQLException
		 * stops the loop and is only logged, which leaves the totals for the rows processed up to
		 * that point.
		 */
		public void makeSumRow() {
			result.sumRow = new efRow();
			try{
				for (int i = 0; i < getRowCount(); i++) {
					efRow row = getIndexedRow(i);
					addSum(row);
				}
			}catch(SQLException se){
				log.error("SUM Row 를 작성하는 중 오류 발생!! : "+se.getMessage(), se);
			}
		}
    
		/**
		 * Rebuilding the map right away lets findColumn see the new column at its 1-based
		 * position.
		 */
		public void addColumn(efColumn col) {
				result.columns.add(col);
				// 이경우 column_map 을 갱신해 줘야 한다.
				this.refreshColumnMap();
		}
    
		/**
		 * Replaces the whole column list by reference; rows already held are not checked or
		 * changed.
		 */
		public void addColumns(ArrayList v_col) {
				result.columns = v_col ;
				//column_map 을 갱신해준다.
				this.refreshColumnMap();
		}
    
		/**
		 * Each name maps to i+1 so that positions match JDBC's 1-based numbering; if two columns
		 * share a name, the later position wins.
		 */
		public void refreshColumnMap(){
				int i,maxi;
				column_map = new HashMap(maxi=result.numcols());
				for (i=0; i<maxi; i++) {
						efColumn tsc = result.columnAtIndex(i);
						column_map.put(tsc.name, new Integer(i+1));
				}        
		}
    
		/**
		 * The four status values come first, then the data as rendered by efResult.toString.
		 */
		public String toString(){
				return "\t\tUserState = " + getUserState() + "\n" +
						"\t\tUserMsg   = " + getUserMsg() + "\n" +
						"\t\tWASFState = " + getWASFState() + "\n" +
						"\t\tWASFMsg   = " + getWASFMsg() + "\n" +
						"\t\t\n" + result.toString();
    
		}
		
		/**
		 * Passing false leaves out the status lines and prints only a heading and the data.
		 */
		public String toString(boolean errmsg){
			if(	errmsg	)
				return this.toString();
			else
				return  "EFResultSet \n"+ result.toString();
		}
		
		public String toXml(){
			return toXml("");
		}
		
		/**
		 * Wraps result.toXml() in an EFResultSet element whose id, SQLState and SQLMsg attributes
		 * come from rsID and the framework status.
		 */
		public String toXml(String rsID){
				StringBuffer retStr = new StringBuffer();
				retStr.append("<EFResultSet id=\""+rsID+"\" ");
				retStr.append("SQLState=\""+getWASFState()+"\" ");
				retStr.append("SQLMsg=\""+getWASFMsg()+"\"> \n");
				retStr.append(result.toXml());
				retStr.append("</EFResultSet> \n");
				return retStr.toString();
		}
    
		public ArrayList toArrayList(){
				return result.toArrayList();
		}
		
    
		/**
		 * toBytes
		 * <p>
		 * EFResultSet  byte[]로 변환한다.
		 * 에러가 발생하면 NULL을 반환한다.
		 */
		public byte[] toBytes() {
				ResultSetMetaData rsMeta = null;
				int colNum = 0;
				// Concatenates the bytes of every cell's string form, encoded with the platform
				// default charset, in row-major order with no separators. It returns null if the
				// metadata fails or there are no columns, and an empty array if there are no rows.
				// A cell whose getString throws is logged and left out.
				int rowNum = result.size();
				try {
						rsMeta = this.getMetaData();
						colNum = rsMeta.getColumnCount();
				}
				catch (SQLException se) {
						return null;
				}
				if (colNum == 0) { return null; }
				
				if ( rowNum == 0 ) return new byte[0];
				
				byte[] byteArr = new byte[0];
				byte[] addArr = null;
    
				for (int i=0; i<rowNum; i++) {
						for( int j=1 ; j <= colNum ; j++) {
								try {
										addArr = this.getString(j,i).getBytes();
										byteArr =  WasfUtil.arrayAppend(byteArr, addArr);
								} catch (SQLException se) {
										log.error("toBytes() : Error at ["+i+","+j+"]", se);
										continue;
								}
						} // end of for j
            
				} // end of for i
				return byteArr;
		}
    
		/**
		 * Same value as size(); both report the row count of result.
		 */
		public int getRowCount(){
			return result.size();
		}
    
		public int size(){
			return result.size();
		}
    
		/**
		 * Zero-based and independent of the cursor; getIndexedRow returns the same thing.
		 */
		public efRow getRow(int i){
			return result.rowAt(i);
		}
    
		public ArrayList getColumns(){
			return result.columns;
		}
    
		public Object[] getColumnNames(){
			int  i,maxi;
			// Builds the map the same way findColumn does when it has not been built yet. The
			// names come from a HashMap key set, so their order does not follow the column order,
			// and duplicate names appear once.
			if (column_map == null) {
				column_map = new HashMap(maxi=result.numcols());
				for (i=0; i<maxi; i++) {
					efColumn tsc = result.columnAtIndex(i);
					column_map.put(tsc.name, new Integer(i+1));
				}
			}
			Set key_set = column_map.keySet();
			return key_set.toArray();
		}
    
		public efRow getIndexedRow(int index) {
			return result.rowAt(index);
		}
    
    
		/**
		 * Only valid while the cursor is on a row, that is, after next, first, last, previous or
		 * relative has positioned it.
		 */
		public efRow getCurrentRow() throws SQLException{
			if( current_row == null ) {
				log.error("Row 지정이 잘 못 되었습니다!!,  next() 를 확인하세요..");
				throw new SQLException("Row index error !!!");
			}
			return this.current_row;
		}    
    
		public String[][] toStringArray(){
			ResultSetMetaData rsMeta = null;
			int colNum = 0;
			int rowNum = result.size();
			String strValue = "";
			try {
				rsMeta = this.getMetaData();
				colNum = rsMeta.getColumnCount();
			}
			catch (SQLException se) {
				return null;
			}
			if (colNum == 0) { return null; }
			
			if( rowNum == 0 ) return new String[0][0];
			
			// Cell [i][j-1] holds the string form of 1-based column j in zero-based row i. A cell
			// whose read throws is logged and left null, while null metadata or no columns gives
			// null and no rows gives an empty array.
			String[][] strArray = new String[rowNum][colNum];
    
			for (int i=0; i<rowNum; i++) {
				for( int j=1 ; j <= colNum ; j++) {
					try {
						strValue = this.getString(j,i);
						strArray[i][j-1] = strValue;
					} catch (SQLException se) {
						log.error("toStringArray() : ["+i+","+j+"]", se);
						continue;
					}
				} // end of for j
            
			} // end of for i
			return strArray;
		}
    
		public Object[][] toObjectArray(){
				ResultSetMetaData rsMeta = null;
				int colNum = 0;
				int rowNum = result.size();
				Object objct;
				try {
						rsMeta = this.getMetaData();
						colNum = rsMeta.getColumnCount();
				}
				catch (SQLException se) {
						return null;
				}
				if (colNum == 0) { return null; }
    
				if( rowNum == 0 ) return new Object[0][0];
    
				// Same layout and edge cases as toStringArray, but each cell holds the stored
				// object from getJavaObject, such as a BigDecimal for NUMERIC.
				Object[][] objArray = new Object[rowNum][colNum];
    
				for (int i=0; i<rowNum; i++) {
						for( int j=1 ; j <= colNum ; j++) {
								try {
										objct = this.getJavaObject(j,i);
										objArray[i][j-1] = objct;
								} catch (SQLException se) {
										log.error("objArray() : ["+i+","+j+"]", se);
										continue;
								}
						} // end of for j
            
				} // end of for i
				return objArray;
		}
		
		public String[] FirstColumnsToString(){
			return columnsToStringArray(1);
		}
		

		/**
		 * colIndex is 1-based, as in getString. A row whose read throws is logged and its slot
		 * stays null.
		 */
		public String[] columnsToStringArray(int colIndex){
				int rowNum = result.size();
				String strValue = "";
    
				if( rowNum == 0 ) return new String[0];
    
				String[] strArray = new String[rowNum];
    
				for (int i=0; i<rowNum; i++) {
						try {
								strValue = this.getString(colIndex,i);
								strArray[i] = strValue;
						} catch (SQLException se) { 
								log.error("toStringArray() : [0,"+i+"]", se);
								continue;
						}
            
				} // end of for i
				return strArray;
		}
		
		public String toHtml(){
			return toHtml("");
		}
		
		/**
		 * toHtml
		 * <p>
		 * EFResultSet을 HTML로 변환한다.
		 */
		public String toHtml(String id) {
			tableBody bd = new tableBody();
			ResultSetMetaData rsMeta = null;
			int colNum = 0;
			try {
				rsMeta = this.getMetaData();
				colNum = rsMeta.getColumnCount();
			}
			catch (SQLException e) {}
			StringBuffer strHead = new StringBuffer();
			StringBuffer strBody = new StringBuffer();
			String colLabel = "";
    
			for(int i=1; i<=colNum; i++) {
				try {
					colLabel = rsMeta.getColumnName(i).toUpperCase();
					strHead.append("<td>").append(colLabel).append("</td>");
					strBody.append("<td>_S_</td>");
				}
				catch (SQLException e) {}
			}
			bd.addHeadRow(strHead.toString());
			bd.addBodyRow(strBody.toString());
			for (int i=0; i<result.size(); i++) {
				StringBuffer strRow = new StringBuffer();
				for (int j=1; j<=colNum; j++) {
					try {
						strRow.append(this.getString(j,i)).append("|");
					} catch (SQLException e) {}
				}
				bd.addRow(strRow.toString());
			}
    
			tableModel hd = new tableModel(bd);
			
			return hd.p();
		}
		
		//For WASF State and Message
    
		public void setWASFResult(int state, String msg){
				// Sets both framework status fields together; toXml and toString report them.
				this.m_wasfState = state;
				this.m_wasfMsg = msg;
		}
    
		public void setWASFState(int state){ this.m_wasfState = state; }
		public void setWASFMsg(String msg){  this.m_wasfMsg = msg; }
		public int getWASFState(){ return this.m_wasfState; }
		public String getWASFMsg(){return m_wasfMsg;}
    
		// For User State and Message
		public void setUserResult(int state, String msg){
				// Stores the number as its decimal string, as the single-value setUserState(int)
				// also does.
				this.m_userState = new Integer(state).toString();
				this.m_userMsg = msg;
		}
    
		public void setUserResult(String state, String msg){
				this.m_userState = state;
				this.m_userMsg = msg;
		}
		public void setUserState(int state){ this.m_userState = new Integer(state).toString(); }
		public void setUserState(String state){ this.m_userState = state; }
		public void setUserMsg(String msg){ this.m_userMsg = msg; }
    
		public String getUserState(){ return this.m_userState; }
		public String getUserMsg(){return m_userMsg;}
    
    // JDBC ResultSet 관련 method 구현
    
		public synchronized boolean next() throws SQLException {
			// An empty result returns false without touching the cursor. At the end of the data,
			// next() returns false but leaves current_row on the last row: with two rows it moves
			// 0→1, then 1→2, and then it stops at 2, so isAfterLast stays false.
			try {
				if (result.size() < 1) return false;
				if (current_row_index == result.size()) return false;
				current_row_index++;
				current_row = (efRow) result.rowAt(current_row_index - 1);
				return true;
			} catch(Exception e) {
				throw new SQLException(e.getMessage());
			}
		}
    
		/**
		 * Does nothing, so the data stays readable after close().
		 */
		public void close() throws SQLException {
        
		}
    
    
		/**
		 * Returns false unconditionally; callers must check the getters' own results, such as null
		 * or 0, to detect a missing value.
		 */
		public boolean wasNull() throws SQLException{
				return false;
		}
    
		/**
		 * Replaces the sum row by reference; addSum and the getSum methods then work on this
		 * object.
		 */
		public void setSumRow(efRow row){
				this.result.sumRow = row;
		}
    
    
		public efRow getSumRow(){
				return this.result.sumRow;
		}
    
		public String getSumString(String column)  throws SQLException{
				// The name is upper-cased to match the upper-case keys that addSum stores.
				String sumValue = this.result.sumRow.columnAsString(column.toUpperCase());
				return sumValue;
		}
    
    
		/**
		 * SumString.
		 * <p>
		 * column index(1부터 시작)를 가져온다.
		 */  
		public String getSumString(int column)  throws SQLException{
				// Converts the 1-based index into the column name and then delegates to the
				// name-based lookup.
				efColumn col = result.columnAtIndex(column-1);
				return getSumString(col.getColName());
		}
    
    
		public int getSumInt(int column) throws SQLException{
				efColumn col = result.columnAtIndex(column-1);
				return getSumInt(col.getColName());
		}
    
    
		public int getSumInt(String column) throws SQLException {
				// Returns -1 when the column has no total; otherwise the stored total must be an
				// Integer, as the INTEGER and SMALLINT branches of addSum store.
				Integer sumValue = (Integer)this.result.sumRow.columnAsObject(column.toUpperCase());
				if( sumValue == null) return -1;
				return (int)sumValue.intValue();
		}
    
		/**
		 * getSumDouble (By Column Index)
		 * <p>
		 * column index(1부터 시작)를 가져온다.
		 */  
    public double getSumDouble(int column) throws SQLException{
			efColumn col = result.columnAtIndex(column-1);
			return getSumDouble(col.getColName());
    }
    
    public double getSumDouble(String column) throws SQLException{
			// Parses the total's string form, returning -1 when there is none.
			String sumValue = this.result.sumRow.columnAsString(column.toUpperCase());
			if( sumValue == null) return -1;
			return Double.parseDouble(sumValue);
    }
    
		/**
		 * column is 1-based and rowIndex is 0-based, and the cursor is not moved; an out-of-range
		 * index is logged and rethrown as SQLException.
		 */
		public String getString(int column, int rowIndex) throws SQLException {
				try {
						efColumn col = result.columnAtIndex(column -1);
						efRow tmpRow = result.rowAt(rowIndex);
						return tmpRow.columnAsString(col);
				} catch(IndexOutOfBoundsException aioe ) {
						log.error("Row 지정이 잘 못 되었습니다!!,  지정한 row index를 확인하세요..", aioe);
						throw new SQLException("Row index error !!!" + aioe.getMessage());
				}
		}
    
		public String getString(String column, int rowIndex) throws SQLException {
				return getString(this.findColumn(column), rowIndex);
		}
    
		/**
		 * Checks the column first, then the cursor, so a bad column index is reported even when no
		 * row is selected.
		 */
		public String getString(int column) throws SQLException {
        
		  efColumn col = result.columnAtIndex(column -1);
		  if( col == null ) {
		  		log.error("지정된 column["+column+"] 이 없습니다 ");
		  		throw new SQLException("Column index error !!!");
		  }
		  if(current_row == null) {
		  		log.error("Row 지정이 잘 못 되었습니다!!,  next() 를 확인하세요..");
		  		throw new SQLException("Row index error !!!");
		  }
		  return this.current_row.columnAsString(col);
		}
		
		/**
		 * An empty string gives 0, and the int is narrowed to a byte, so "300" becomes 44.
		 */
		public byte getByte(int column) throws SQLException {
				String str = this.getString(column);
				if( str.equals("")) return 0;
				try {
						return (byte)Integer.valueOf(str).intValue();
				} catch (NumberFormatException e) {
						throw new SQLException(e.getMessage());
				}
		}
		
		/**
		 * Only "" and "0" give false; any other text, including "false", gives true, and an
		 * exception such as one from a null string becomes an SQLException.
		 */
		public boolean getBoolean(int column) throws SQLException {
			try{
				String str = this.getString(column);
				if( str.equals("")) return false;
				if( str.equals("0")) return false;
				return true;
			}catch(Exception e){
				throw new SQLException(e.getMessage());
			}
		}
    
		/**
		 * A null string gives 0, and the parsed int is narrowed to a short, so "70000" becomes
		 * 4464.
		 */
		public short getShort(int column) throws SQLException {
				String str = this.getString(column);
				if( str==null) return 0;
				try {
						return (short)Integer.valueOf(str).intValue();
				} catch (NumberFormatException e) {
						throw new SQLException(e.getMessage());
				}
		}
		
		/**
		 * A null string gives 0, and text that Integer.valueOf cannot parse becomes an
		 * SQLException; getLong, getFloat and getDouble follow the same pattern with their own
		 * parsers.
		 */
		public int getInt(int column) throws SQLException {
				String str = this.getString(column);
				if( str==null) return 0;
				try {
						return Integer.valueOf(str).intValue();
				} catch (NumberFormatException e) {
						throw new SQLException(e.getMessage());
				}
		}
    
		public long getLong(int column) throws SQLException {
				String str = this.getString(column);
				if (str == null) return 0;
				try {
						return Long.valueOf(str).longValue();
				} catch (NumberFormatException e) {
						throw new SQLException(e.getMessage());
				}
		}
    
		public float getFloat(int column) throws SQLException {
				String str = this.getString(column);
				if (str == null) return 0;
				try {
						return Float.valueOf(str).floatValue();
				} catch (NumberFormatException e) {
						throw new SQLException(e.getMessage());
				}
		}
    
		public double getDouble(int column) throws SQLException {
				String str = this.getString(column);
				if (str == null) return 0;
				try {
						return Double.valueOf(str).doubleValue();
				} catch (NumberFormatException e) {
						throw new SQLException(e.getMessage());
				}
		}
    
		/**
		 *  @deprecated
		 *  Not JDBC 2.0
		 */
		public BigDecimal getBigDecimal(int column, int scale) throws SQLException {
				// Rounds half up to the requested scale, so "2.345" at scale 2 gives 2.35; a null
				// string gives zero at that scale.
				String str = this.getString(column);
				if (str==null) return new BigDecimal(new BigInteger("0"),scale);
				return new BigDecimal(str).setScale(scale, BigDecimal.ROUND_HALF_UP);
		}
    
		public byte[] getBytes(int column) throws SQLException {
				String str = this.getString(column);
				if (str==null) return null;
				try {
						// Encodes with the platform default charset, the same one that addRowData
						// used when it turned BLOB bytes into a String.
						return str.getBytes(java.nio.charset.Charset.defaultCharset().name());
				} catch (UnsupportedEncodingException e) {
						throw new SQLException("Bad bytes!: "+e.getMessage());
				}
		}
    
		/**
		 * Returns the stored object itself rather than its string form, as addRowData or the
		 * update methods put it there.
		 */
		public Object getJavaObject(int column) throws SQLException {
        
				efColumn col = result.columnAtIndex(column -1);
				if( col == null ) {
						log.error("지정된 column["+column+"] 이 없습니다 ");
						throw new SQLException("Column index error !!!");
				}
				if(current_row == null) {
						log.error("Row 지정이 잘 못 되었습니다!!,  next() 를 확인하세요..");
						throw new SQLException("Row index error !!!");
				}
				return this.current_row.columnAsObject(col);
		}
    
		/**
		 * Direct access by 1-based column and 0-based row, with the same index handling as
		 * getString(int, int).
		 */
		public Object getJavaObject(int column, int rowIndex) throws SQLException {
				try {
						efColumn col = result.columnAtIndex(column -1);
						efRow tmpRow = result.rowAt(rowIndex);
						return tmpRow.columnAsObject(col);
				} catch(IndexOutOfBoundsException aioe ) {
						log.error("Row 지정이 잘 못 되었습니다!!,  지정한 row index를 확인하세요..", aioe);
						throw new SQLException("Row index error !!!" + aioe.getMessage());
				}
		}
    
		public Object getJavaObject(String column, int rowIndex) throws SQLException {
				return this.getJavaObject(this.findColumn(column), rowIndex);
		}
    
		/**
		 * First tries yyyyMMddHHmmss, the pattern addRowData writes for DATE, and then the pattern
		 * that Date.toString produces. If both fail, d is null and the resulting exception becomes
		 * an SQLException; this includes the "" stored for a null DATE.
		 */
		public Date getDate(int column) throws SQLException {
				String str = getString(column);
				if ( str == null) return null;
				try {
						SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
						java.util.Date d = fmt.parse(str, new ParsePosition(0));
						if (d == null) d = new SimpleDateFormat("EEE MMM dd hh:mm:ss z yyyy").parse(str, new ParsePosition(0));
						return new Date(d.getTime());
				}
				catch (Exception e) {
						throw new SQLException("Date format error: " + e.getMessage());
				}
		}
    
		public Time getTime(int column) throws SQLException {
				String str = getString(column);
				if ( str == null) return null;
				try {
						// Only the Date.toString-style pattern is tried, with 12-hour hh, so a
						// 14-digit DATE string does not parse here.
						SimpleDateFormat fmt = new SimpleDateFormat("EEE MMM dd hh:mm:ss z yyyy");
						java.util.Date d = fmt.parse(str, new ParsePosition(0));
						return new Time(d.getTime());
				}
				catch (Exception e) {
						throw new SQLException("Data format error: " + e.getMessage());
				}
		}
    
		public Timestamp getTimestamp(int column) throws SQLException {
				String str = getString(column);
				if ( str == null) return null;
				try {
						// Accepts only the 14-digit yyyyMMddHHmmss form; a failed parse leaves d
						// null and ends in an SQLException.
						SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
						java.util.Date d = fmt.parse(str, new ParsePosition(0));
						return new Timestamp(d.getTime());
				}
				catch (Exception e) {
						throw new SQLException("Data format error: " + e);
				}
		}
    
		public InputStream getAsciiStream(int column) throws SQLException {
				return null;
		}
    
		public InputStream getUnicodeStream(int column) throws SQLException {
				return null;
		}
    
		public InputStream getBinaryStream(int column) throws SQLException {
				return null;
		}
    
		public String getCursorName() throws SQLException {
				return "";
		}
    
		public ResultSetMetaData getMetaData() throws SQLException {
				// Built from result once and then reused; addColumn does not reset it, while
				// clear() does.
				if (meta == null) {
						meta = new EFResultSetMetaData(result);
				}
				return (ResultSetMetaData)meta;
		}
    
		public EFResultSetMetaData getEFMetaData() throws SQLException {
				if (meta == null) {
						meta = new EFResultSetMetaData(result);
				}
				return meta;
		}
    
		public Object getObject(int column, int type, int scale) throws SQLException {
    
				// Chooses the typed getter by the given JDBC type, which can differ from the
				// stored column type. TINYINT becomes a Character of the int value, SMALLINT is
				// boxed as an Integer, and an unknown type gives null.
				switch (type) {
						case java.sql.Types.BIT:
								return new Boolean(getBoolean(column));
            
						case java.sql.Types.TINYINT:
								Character ch = new Character((char)getInt(column));
								return ch;
            
						case java.sql.Types.INTEGER:
								Integer i = new Integer(getInt(column));
								return i;
            
						case java.sql.Types.SMALLINT:
								Integer s = new Integer(getShort(column));
								return s;
            
						case java.sql.Types.BIGINT:
								Long l = new Long(getLong(column));
								return l;
            
						case java.sql.Types.FLOAT:
								Float f = new Float(getFloat(column));
								return f;
            
						case java.sql.Types.DOUBLE:
								Double d = new Double(getDouble(column));
								return d;
            
						case java.sql.Types.REAL:
								Float f2 = new Float(getFloat(column));
								return f2;
            
						case java.sql.Types.NUMERIC:
								BigDecimal bd = getBigDecimal(column, scale);
								return bd;
            
						case java.sql.Types.DECIMAL:
								BigDecimal bigd = getBigDecimal(column, scale);
								return bigd;
            
						case java.sql.Types.BINARY:
								return getBytes(column);
            
						case java.sql.Types.VARBINARY:
								return getBytes(column);
            
						case java.sql.Types.LONGVARBINARY:
								return getBytes(column);
            
						case java.sql.Types.DATE:
								Date dt = getDate(column);
								return dt;
            
						case java.sql.Types.TIME:
								Time tm = getTime(column);
								return tm;
            
						case java.sql.Types.TIMESTAMP:
								Timestamp ts = getTimestamp(column);
								return ts;
            
						case java.sql.Types.CHAR:
						case java.sql.Types.CLOB:
						case java.sql.Types.BLOB:
								return getString(column);
            
						case java.sql.Types.VARCHAR:
						case java.sql.Types.LONGVARCHAR:
								return getString(column);
            
						case java.sql.Types.JAVA_OBJECT:
								return getJavaObject(column);
            
						default:
								return null;
				}
		}
    
		public Object getObject(int column, int type) throws SQLException {
				return this.getObject(column, type, 0);
		}
    
		public Object getObject(int column) throws SQLException {
				// The type comes from the metadata built from result, so the conversion follows
				// the declared column type.
				ResultSetMetaData meta = this.getMetaData();
				int type = meta.getColumnType(column);
				return this.getObject(column, type);
		}
    
		public String getString(String name) throws SQLException {
				// All name-based getters resolve through findColumn, which matches names exactly,
				// so pass the upper-case names that the ResultSet constructors store.
				return this.getString(this.findColumn(name));
		}
    
		public byte getByte(String columnName) throws SQLException {
				return this.getByte(this.findColumn(columnName));
		}
		
		public boolean getBoolean(String columnName) throws SQLException {
				return this.getBoolean(this.findColumn(columnName));
		}
    
		public short getShort(String columnName) throws SQLException {
				return this.getShort(this.findColumn(columnName));
		}
    
		public int getInt(String columnName) throws SQLException {
				return this.getInt(this.findColumn(columnName));
		}
    
		public long getLong(String columnName) throws SQLException {
				return this.getLong(this.findColumn(columnName));
		}
    
		public float getFloat(String columnName) throws SQLException {
				return this.getFloat(this.findColumn(columnName));
		}
    
		public double getDouble(String columnName) throws SQLException {
				return this.getDouble(this.findColumn(columnName));
		}
    
		public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {
				return this.getBigDecimal(this.findColumn(columnName),scale);
		}
    
		public byte[] getBytes(String columnName) throws SQLException {
				return this.getBytes(this.findColumn(columnName));
		}
    
		public Object getJavaObject(String columnName) throws SQLException{
				return this.getJavaObject(this.findColumn(columnName));
		}
    
		public Date getDate(String columnName) throws SQLException {
				return this.getDate(this.findColumn(columnName));
		}
    
		public Time getTime(String columnName) throws SQLException {
				return this.getTime(this.findColumn(columnName));
		}
    
		public Timestamp getTimestamp(String columnName) throws SQLException{
				return this.getTimestamp(this.findColumn(columnName));
		}
    
		public InputStream getAsciiStream(String columnName) throws SQLException {
				return this.getAsciiStream(this.findColumn(columnName));
		}
    
		public InputStream getUnicodeStream(String columnName) throws SQLException {
				return this.getUnicodeStream(this.findColumn(columnName));
		}
    
		public InputStream getBinaryStream(String columnName) throws SQLException{
				return this.getBinaryStream(this.findColumn(columnName));
		}
    
		public Object getObject(String columnName, int sqlType, int scale) throws SQLException{
				return this.getObject(this.findColumn(columnName), sqlType,scale);
		}
    
		public Object getObject(String columnName, int type) throws SQLException{
				return this.getObject(this.findColumn(columnName), type, 0);
		}
    
		public Object getObject(String columnName) throws SQLException{
    
				return this.getObject(this.findColumn(columnName));
		}
    
		public int findColumn(String name)throws SQLException {
				int  i,maxi;
				// Builds the map lazily on first lookup. The match is exact and case-sensitive, so
				// when the stored name is "ID", asking for "id" throws.
				if (column_map == null) {
						column_map = new HashMap(maxi=result.numcols());
						for (i=0; i<maxi; i++) {
								efColumn tsc = result.columnAtIndex(i);
								column_map.put(tsc.name, new Integer(i+1));
						}
				}
				Integer num = (Integer)column_map.get(name);
				if (num == null) throw new SQLException("Invalid column name: " + name);
				return num.intValue();
		}
    
		public SQLWarning getWarnings() throws SQLException {
				return null;
		}
    
		public void clearWarnings() throws SQLException {}
    
		public Reader getCharacterStream(int columnIndex) throws SQLException{
				return null;
		}
    
		public Reader getCharacterStream(String columnName) throws SQLException{
				return null;
		}
    
		public BigDecimal getBigDecimal(int columnIndex) throws SQLException{
				return null;
		}
    
		public BigDecimal getBigDecimal(String columnName) throws SQLException{
				return null;
		}
    
		public boolean isBeforeFirst() throws SQLException{
        
	
			// True while the cursor is at 0 and at least one row exists: after construction,
			// clear, beforeFirst, or relative moving below row 1.
			if(this.getRowCount() > 0 && this.current_row_index < 1) return true;
			else return false;
		}
    
		public boolean isAfterLast() throws SQLException{
        
			// next() stops on the last row, so only afterLast() or relative() past the end makes
			// this true.
			if(this.getRowCount() > 0 && this.current_row_index > this.getRowCount()) return true;
			else return false;
		}
    
		public boolean isFirst() throws SQLException{
        
			if(this.current_row_index == 1) return true;
			else return false;
		}
    
		public boolean isLast() throws SQLException{
        
			// The index > 0 guard keeps an empty result, where size and index are both 0, from
			// counting as on the last row.
			if(this.current_row_index > 0 && this.current_row_index == this.getRowCount()) return true;
			else return false;
		}
    
    
		public void beforeFirst() throws SQLException{
        
			// next() then starts again from the first row.
			this.current_row_index = 0;
			this.current_row = null;
		}
    
		public void afterLast() throws SQLException{
        
			// On an empty result this leaves the cursor where it is.
			if(this.getRowCount() > 0) {
				this.current_row_index = this.getRowCount() + 1;
				this.current_row = null;
			}
		}
    
		public boolean first() throws SQLException{
        
			if(this.getRowCount() > 0) {
				this.current_row_index = 1;
				this.current_row = (efRow)result.rowAt(this.current_row_index -1);
				return true;
			}
			return false;
		}
    
		public boolean last() throws SQLException{
        
			if(this.getRowCount() > 0) {
				this.current_row_index = this.getRowCount();
            
				this.current_row = (efRow)result.rowAt(this.current_row_index -1);
				return true;
			}
			return false;
		}
    
		public int getRow() throws SQLException{
        
			// Returns -1 when the cursor is not on a row.
			if(this.current_row_index >= 1 && this.current_row_index <= this.getRowCount()) return this.current_row_index;
			else return -1;
		}
    
		public boolean absolute(int row) throws SQLException{
        
			/* 선 지정 row 이동 기능 지원 필요 */
			return false;
		}
    
		public boolean relative(int rows) throws SQLException{
			try{
				// Works only while the cursor is on a row; otherwise it throws. Moving below row 1
				// parks the cursor before the first row and moving past the end parks it after the
				// last, and both return false. With 5 rows at index 4, relative(2) gives index 6
				// and false, and relative(-2) gives row 2 and true.
				if(this.current_row_index >= 1 &&
	      		this.current_row_index <= this.getRowCount()  ){
					if(this.current_row_index + rows < 1){
						this.current_row_index = 0;
						this.current_row = null;
						return false;
					}else if (this.current_row_index + rows > this.getRowCount()){
						this.current_row_index = this.getRowCount() + 1;
						this.current_row = null;
						return false;
					}else{
						this.current_row_index = this.current_row_index + rows;
						this.current_row = (efRow)result.rowAt(this.current_row_index - 1);
						return true;
					}
				}else{
					throw new SQLException("지정된 row 가 없습니다.... ");
				}
			}catch(Exception e){
				throw new SQLException(e.getMessage());
			}
		}
    
		public boolean previous() throws SQLException {
			try {
				if (result.size() < 1) return false;
				// On row 1, or before it, this returns false without moving, so current_row stays
				// where it was.
				if (current_row_index <= 1) return false;
				current_row_index--;
				current_row = (efRow)result.rowAt(current_row_index - 1);
				return true;
			} catch(Exception e) {
				throw new SQLException(e.getMessage());
			}
		}
    
		/**
		 * The direction is ignored; the getter below throws instead of reporting one.
		 */
		public void setFetchDirection(int direction) throws SQLException{
    	
        
		}
    
		public int getFetchDirection() throws SQLException{
				throw new SQLException("efSQL does not support fetch direction.");
		}
    
		public void setFetchSize(int rows) throws SQLException{
				throw new SQLException("efSQL does not support set fetch size.");
		}
    
		public int getFetchSize() throws SQLException{
				throw new SQLException("efSQL does not support get fetch size.");
		}
    
		public int getType() throws  SQLException{
				throw new SQLException("efSQL does not support getType.");
		}
    
		public int getConcurrency() throws SQLException{
				throw new SQLException("efSQL does not support getComcurrency.");
		}
    
		public boolean rowUpdated() throws SQLException{
				return false;
		}
    
		public boolean rowInserted() throws SQLException{
				return false;
		}
    
		public boolean rowDeleted() throws SQLException{
				return false;
		}
    
		public void updateNull(int columnIndex) throws SQLException{
				throw new SQLException("efSQL does not support updateNull.");
    
		}
    
		public void updateBoolean(int columnIndex, boolean x) throws SQLException{
				throw new SQLException("efSQL does not support updateBoolean.");
    
		}
    
		public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException{
        
			// Changes the value held in the current in-memory row after checking the column's
			// declared type. The column is looked up before the row check, so an out-of-range
			// index fails first.
			efColumn column = result.columnAtIndex(columnIndex-1);
			int colType = column.getColType();
			if(current_row == null){
				throw new SQLException("updateBigDecimal : current row가 없습니다.... !!");
			}
			if(colType != java.sql.Types.NUMERIC 
	    	  && colType != java.sql.Types.INTEGER
	    	  && colType != java.sql.Types.DECIMAL ){
				throw new SQLException("updateBigDecimal : 지정된 Column의 Type이 맞지 않습니다...!!!");
			}
			this.current_row.update(column.getColName(), (BigDecimal) x);
    
		}
    
		public void updateBigDecimal(String columnName, BigDecimal x) throws SQLException{
				this.updateBigDecimal(this.findColumn(columnName), x);
    
		}
    
		public void updateString(int columnIndex, String x) throws SQLException{
    
			efColumn column = result.columnAtIndex(columnIndex-1);
			int colType = column.getColType();
			if(current_row == null){
				throw new SQLException("updateString : current row가 없습니다.... !!");
			}
			// BLOB is allowed because addRowData stores BLOB contents as a String.
			if(colType != java.sql.Types.CHAR
		    	&& colType != java.sql.Types.VARCHAR
		      && colType != java.sql.Types.LONGVARCHAR
		      && colType != java.sql.Types.BLOB ){
				throw new SQLException("updateString : 지정된 Column의 Type이 맞지 않습니다...!!!");
			}
			this.current_row.update(column.getColName(), (String) x);
    
		}
    
		public void updateString(String columnName, String x) throws SQLException{
				this.updateString(this.findColumn(columnName), x);
    
		}
    
		public void updateTime(int columnIndex, Time x) throws SQLException{
				throw new SQLException("efSQL does not support updateTime.");
    
		}
    
		public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException{
				throw new SQLException("efSQL does not support updateTimestamp.");
    
		}
    
		public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException{
				throw new SQLException("efSQL does not support updateAsciiStream.");
    
		}
    
		public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException{
				throw new SQLException("efSQL does not support updateBinaryStream.");
    
		}
    
		public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException{
				throw new SQLException("efSQL does not support updateCharacterStream.");
    
		}
    
		public void updateObject(int columnIndex, Object x, int scale) throws SQLException{
				throw new SQLException("efSQL does not support updateObject.");
    
		}
    
		public void updateObject(int columnIndex, Object x) throws SQLException{
				throw new SQLException("efSQL does not support updateObject.");
    
		}
    
		public void updateNull(String columnName) throws SQLException{
				throw new SQLException("efSQL does not support updateNull.");
    
		}
    
		public void updateBoolean(String columnName, boolean x) throws SQLException{
				throw new SQLException("efSQL does not support updateBoolean.");
    
		}
    
		public void updateBytes(int columnIndex, byte[] x) throws SQLException{
        
			efColumn column = result.columnAtIndex(columnIndex-1);
			int colType = column.getColType();
			if(current_row == null){
				throw new SQLException("updateBytes : current row가 없습니다.... !!");
			}
			if(colType != java.sql.Types.BINARY
		    	&& colType != java.sql.Types.VARBINARY
		      && colType != java.sql.Types.LONGVARBINARY ){
				throw new SQLException("updateBytes : 지정된 Column의 Type이 맞지 않습니다...!!!");
			}
			// The bytes are stored as a String decoded with the platform charset, the same form
			// addRowData uses for BLOB.
			this.current_row.update(column.getColName(), new String(x));
    
		}
    
		public void updateBytes(String columnName, byte[] x) throws SQLException{
				this.updateBytes(this.findColumn(columnName), x);
    
		}
    
		public void updateByte(int columnIndex, byte x) throws SQLException{
        
			efColumn column = result.columnAtIndex(columnIndex-1);
			int colType = column.getColType();
			if(current_row == null){
				throw new SQLException("updateByte : current row가 없습니다.... !!");
			}
			// Only a BINARY column accepts a single byte, which is stored as a Byte.
			if(colType != java.sql.Types.BINARY ){
				throw new SQLException("updateByte : 지정된 Column의 Type이 맞지 않습니다...!!!");
			}
			this.current_row.update(column.getColName(), new Byte(x));
    
		}
    
		public void updateByte(String columnName, byte x) throws SQLException{
				this.updateByte(this.findColumn(columnName), x);
    
		}
    
		public void updateShort(int columnIndex, short x) throws SQLException{
        
			efColumn column = result.columnAtIndex(columnIndex-1);
			int colType = column.getColType();
			if(current_row == null){
				throw new SQLException("updateShort : current row가 없습니다.... !!");
			}
			if(colType != java.sql.Types.NUMERIC
	 	      && colType != java.sql.Types.DECIMAL
	 		    && colType != java.sql.Types.SMALLINT
	 		    && colType != java.sql.Types.TINYINT ){
				throw new SQLException("updateShort : 지정된 Column의 Type이 맞지 않습니다...!!!");
			}
			// Each numeric update stores a wrapper of its own parameter type, here a Short, so the
			// cell's Java type can differ from what addRowData stored, for example a Short in a
			// NUMERIC cell that held a BigDecimal.
			this.current_row.update(column.getColName(), new Short(x));
    
		}
    
		public void updateShort(String columnName, short x) throws SQLException{
				this.updateShort(this.findColumn(columnName), x);
    
		}
    
		public void updateInt(int columnIndex, int x) throws SQLException{
        
			efColumn column = result.columnAtIndex(columnIndex-1);
			int colType = column.getColType();
			if(current_row == null){
				throw new SQLException("updateInt : current row가 없습니다.... !!");
			}
			if(colType != java.sql.Types.NUMERIC
		 	  && colType != java.sql.Types.DECIMAL
		      && colType != java.sql.Types.INTEGER
		 		  && colType != java.sql.Types.BIGINT
		 		  && colType != java.sql.Types.SMALLINT
		 		  && colType != java.sql.Types.TINYINT ){
				throw new SQLException("updateInt : 지정된 Column의 Type이 맞지 않습니다...!!!");
			}
			// Accepts every integer and decimal column type and stores an Integer, even in a
			// BIGINT cell where addRowData had stored a BigDecimal.
			this.current_row.update(column.getColName(), new Integer(x));
    
		}
    
		public void updateInt(String columnName, int x) throws SQLException{
				this.updateInt(this.findColumn(columnName), x);
    
		}
    
		public void updateLong(int columnIndex, long x) throws SQLException{
        
			efColumn column = result.columnAtIndex(columnIndex-1);
			int colType = column.getColType();
			if(current_row == null){
				throw new SQLException("updateLong : current row가 없습니다.... !!");
			}
			if(colType != java.sql.Types.NUMERIC
			    && colType != java.sql.Types.DECIMAL
			    && colType != java.sql.Types.INTEGER
		  	  && colType != java.sql.Types.BIGINT ){
				throw new SQLException("updateLong : 지정된 Column의 Type이 맞지 않습니다...!!!");
			}
			this.current_row.update(column.getColName(), new Long(x));
    
		}
    
		public void updateLong(String columnName, long x) throws SQLException{
				this.updateLong(this.findColumn(columnName), x);
    
		}
    
		public void updateFloat(int columnIndex, float x) throws SQLException{
        
			efColumn column = result.columnAtIndex(columnIndex-1);
			int colType = column.getColType();
			if(current_row == null){
				throw new SQLException("updateFloat : current row가 없습니다.... !!");
			}
			if(colType != java.sql.Types.NUMERIC
		  		&& colType != java.sql.Types.FLOAT
		  		&& colType != java.sql.Types.REAL ){
				throw new SQLException("updateFloat : 지정된 Column의 Type이 맞지 않습니다...!!!");
			}
			// Stores a Float; later getFloat and getString calls read it through efRow's string
			// form.
			this.current_row.update(column.getColName(), new Float(x));
    
		}
    
		public void updateFloat(String columnName, float x) throws SQLException{
				this.updateFloat(this.findColumn(columnName), x);
    
		}
    
		public void updateDouble(int columnIndex, double x) throws SQLException{
        
			efColumn column = result.columnAtIndex(columnIndex-1);
			int colType = column.getColType();
			if(current_row == null){
				throw new SQLException("updateDouble : current row가 없습니다.... !!");
			}
			if(colType != java.sql.Types.NUMERIC
		    	&& colType != java.sql.Types.DOUBLE
		    	&& colType != java.sql.Types.REAL ){
				throw new SQLException("updateDouble : 지정된 Column의 Type이 맞지 않습니다...!!!");
			}
			this.current_row.update(column.getColName(), new Double(x));
    
		}
    
		public void updateDouble(String columnName, double x) throws SQLException{
				this.updateDouble(this.findColumn(columnName), x);
    
		}
    
		public void updateDate(int columnIndex, Date x) throws SQLException{
        
			efColumn column = result.columnAtIndex(columnIndex-1);
			int colType = column.getColType();
			if(current_row == null){
				throw new SQLException("updateDate : current row가 없습니다.... !!");
			}
			if(colType != java.sql.Types.DATE
		      && colType != java.sql.Types.TIME
		    ){
				throw new SQLException("updateDate : 지정된 Column의 Type이 맞지 않습니다...!!!");
			}
        
			// Stores the java.sql.Date object itself, whereas addRowData kept DATE values as
			// 14-digit strings.
			this.current_row.update(column.getColName(), (Date) x);
    
		}
    
		public void updateDate(String columnName, Date x) throws SQLException{
				this.updateDate(this.findColumn(columnName), x);
    
		}
    
		public void updateTime(String columnName, Time x) throws SQLException{
				throw new SQLException("efSQL does not support updateTime.");
    
		}
    
		public void updateTimestamp(String columnName, Timestamp x) throws SQLException{
				throw new SQLException("efSQL does not support updateTimestamp.");
    
		}
    
		public void updateAsciiStream(String columnName, InputStream x, int length) throws SQLException{
				throw new SQLException("efSQL does not support updateAsciiStream.");
    
		}
    
		public void updateBinaryStream(String columnName, InputStream x, int length) throws SQLException{
				throw new SQLException("efSQL does not support updateBinaryStream.");
    
		}
    
		public void updateCharacterStream(String columnName, Reader reader, int length) throws SQLException{
				throw new SQLException("efSQL does not support updateCharacter.");
    
		}
    
		public void updateObject(String columnName, Object x, int scale) throws SQLException{
				throw new SQLException("efSQL does not support updateObject.");
    
		}
    
		public void updateObject(String columnName, Object x) throws SQLException{
				throw new SQLException("efSQL does not support updateObject.");
    
		}
    
		public void insertRow() throws SQLException{
			throw new SQLException("efSQL does not support insertRow.");
    
		}
    
		public void updateRow() throws SQLException{
				throw new SQLException("efSQL does not support updateRow.");
    
		}
    
		public void deleteRow() throws SQLException{
			throw new SQLException("efSQL does not support deleteRow.");
    
		}
		
		public void deleteRow( int iDx ) throws SQLException{
			// iDx is 0-based and is checked against the row count. The cursor fields are not
			// adjusted, so current_row keeps the object it pointed to while later rows shift down
			// by one.
			if( this.getRowCount() < 1 )  throw new SQLException("EFResultSet is Empty...");
			if(iDx >= this.getRowCount() )  throw new SQLException("Row index is invalid..");
			result.rows.remove(iDx);
		}
    
		public void refreshRow() throws SQLException{
				throw new SQLException("efSQL does not support RefreshRow.");
    
		}
    
		public void cancelRowUpdates() throws SQLException{
				throw new SQLException("efSQL does not support cancelRowUpdate.");
    
		}
    
		public void moveToInsertRow() throws SQLException{
				throw new SQLException("efSQL does not support moveToInsertRow.");
    
		}
    
		public void moveToCurrentRow() throws SQLException{
				throw new SQLException("efSQL does not support moveToCurrentRow.");
    
		}
    
		public Statement getStatement() throws SQLException{
			throw new SQLException("efSQL does not support getStatement.");
		}
    
		public Object getObject(int i, Map map) throws SQLException{
			throw new SQLException("efSQL does not support getObject.");
		}
    
		public Ref getRef(int i) throws SQLException{
			throw new SQLException("efSQL does not support getRef.");
		}
    
		public Blob getBlob(int i) throws SQLException{
			throw new SQLException("efSQL does not support getBlob.");
		}
    
		public Clob getClob(int i) throws SQLException{
			throw new SQLException("efSQL does not support getClob.");
		}
    
		public Array getArray(int i) throws SQLException{
			throw new SQLException("efSQL does not support getArray.");
		}
    
		public Object getObject(String colName, Map map) throws SQLException{
			throw new SQLException("efSQL does not support getObject.");
		}
    
		public Ref getRef(String colName) throws SQLException{
			throw new SQLException("efSQL does not support getRef.");
		}
    
		public Blob getBlob(String colName) throws SQLException{
			throw new SQLException("efSQL does not support getBlob.");
		}
    
		public Clob getClob(String colName) throws SQLException{
			throw new SQLException("efSQL does not support getClob.");
		}
    
		public Array getArray(String colName) throws SQLException{
			throw new SQLException("efSQL does not support getArray.");
		}
    
		public Date getDate(int columnIndex, Calendar cal) throws SQLException{
			throw new SQLException("efSQL does not support getDate.");
		}
    
		public Date getDate(String columnName, Calendar cal) throws SQLException{
			throw new SQLException("efSQL does not support getDate.");
		}
    
		public Time getTime(int columnIndex, Calendar cal) throws SQLException{
			throw new SQLException("efSQL does not support getTime.");
		}
    
		public Time getTime(String columnName, Calendar cal) throws SQLException{
			throw new SQLException("efSQL does not support getTime.");
		}
    
		public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException{
			throw new SQLException("efSQL does not support getTimestamp.");
		}
    
		public Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException{
			throw new SQLException("efSQL does not support getTimestamp.");
		}
    
		/**
		 * No URL values are produced; both overloads return null.
		 */
		public URL getURL(int columnIndex)  throws SQLException{
			return null;
		}
    
		public URL getURL(String columnName) throws SQLException{
			return null;
		}
    
		/**
		 * These update methods for Ref, Blob, Clob and Array accept the call and change nothing.
		 */
		public void updateRef(int columnIndex, Ref x) throws SQLException{
    
		}
    
		public void updateRef(String columnName, Ref x) throws SQLException{
    
		}
    
		public void updateBlob(int columnIndex, Blob x) throws SQLException{
    
		}
    
		public void updateBlob(String columnName, Blob x) throws SQLException{
    
		}
    
		public void updateClob(int columnIndex, Clob x) throws SQLException{
    
		}
    
		public void updateClob(String columnName, Clob x) throws SQLException{
    
		}
    
		public void updateArray(int columnIndex, Array x) throws SQLException{
    
		}
    
		public void updateArray(String columnName, Array x) throws SQLException{
    
		}

		// JDBC 4 members: not supported by this read-only result set
		public RowId getRowId(int i) throws SQLException { throw new SQLFeatureNotSupportedException(); }
		public RowId getRowId(String i) throws SQLException { throw new SQLFeatureNotSupportedException(); }
		public void updateRowId(int i, RowId x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
		public void updateRowId(String i, RowId x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
		public int getHoldability() throws SQLException { throw new SQLFeatureNotSupportedException(); }
		public boolean isClosed() throws SQLException { throw new SQLFeatureNotSupportedException(); }
		public void updateNString(int i, String x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
		public void updateNString(String i, String x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
		public void updateNClob(int i, NClob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
		public void updateNClob(String i, NClob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
		public NClob getNClob(int i) throws SQLException { throw new SQLFeatureNotSupportedException(); }
		public NClob getNClob(String i) throws SQLException { throw new SQLFeatureNotSupportedException(); }
		public SQLXML getSQLXML(int i) throws SQLException { throw new SQLFeatureNotSupportedException(); }
		public SQLXML getSQLXML(String i) throws SQLException { throw new SQLFeatureNotSupportedException(); }
		public void updateSQLXML(int i, SQLXML x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
		public void updateSQLXML(String i, SQLXML x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
		public String getNString(int i) throws SQLException { throw new SQLFeatureNotSupportedException(); }
		public String getNString(String i) throws SQLException { throw new SQLFeatureNotSupportedException(); }
		public Reader getNCharacterStream(int i) throws SQLException { throw new SQLFeatureNotSupportedException(); }
		public Reader getNCharacterStream(String i) throws SQLException { throw new SQLFeatureNotSupportedException(); }
		public void updateNCharacterStream(int i, Reader x, long n) throws SQLException { throw new SQLFeatureNotSupportedException(); }
		public void updateNCharacterStream(String i, Reader x, long n) throws SQLException { throw new SQLFeatureNotSupportedException(); }
		public void updateAsciiStream(int i, InputStream x, long n) throws SQLException { throw new SQLFeatureNotSupportedException(); }
		public void updateBinaryStream(int i, InputStream x, long n) throws SQLException { throw new SQLFeatureNotSupportedException(); }
		public void updateCharacterStream(int i, Reader x, long n) throws SQLException { throw new SQLFeatureNotSupportedException(); }
		public void updateAsciiStream(String i, InputStream x, long n) throws SQLException { throw new SQLFeatureNotSupportedException(); }
		public void updateBinaryStream(String i, InputStream x, long n) throws SQLException { throw new SQLFeatureNotSupportedException(); }
		public void updateCharacterStream(String i, Reader x, long n) throws SQLException { throw new SQLFeatureNotSupportedException(); }
		public void updateBlob(int i, InputStream x, long n) throws SQLException { throw new SQLFeatureNotSupportedException(); }
		public void updateBlob(String i, InputStream x, long n) throws SQLException { throw new SQLFeatureNotSupportedException(); }
		public void updateClob(int i, Reader x, long n) throws SQLException { throw new SQLFeatureNotSupportedException(); }
		public void updateClob(String i, Reader x, long n) throws SQLException { throw new SQLFeatureNotSupportedException(); }
		public void updateNClob(int i, Reader x, long n) throws SQLException { throw new SQLFeatureNotSupportedException(); }
		public void updateNClob(String i, Reader x, long n) throws SQLException { throw new SQLFeatureNotSupportedException(); }
		public void updateNCharacterStream(int i, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
		public void updateNCharacterStream(String i, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
		public void updateAsciiStream(int i, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
		public void updateBinaryStream(int i, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
		public void updateCharacterStream(int i, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
		public void updateAsciiStream(String i, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
		public void updateBinaryStream(String i, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
		public void updateCharacterStream(String i, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
		public void updateBlob(int i, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
		public void updateBlob(String i, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
		public void updateClob(int i, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
		public void updateClob(String i, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
		public void updateNClob(int i, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
		public void updateNClob(String i, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
		public <T> T getObject(int i, Class<T> x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
		public <T> T getObject(String i, Class<T> x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
		/**
		 * Even the wrapper queries throw instead of answering, so callers cannot use them to probe
		 * this class.
		 */
		public <T> T unwrap(Class<T> i) throws SQLException { throw new SQLFeatureNotSupportedException(); }
		public boolean isWrapperFor(Class<?> i) throws SQLException { throw new SQLFeatureNotSupportedException(); }
}
