/*
 * Turns a raw byte payload into an EFRecordSet of named tables, following a PMAP map definition.
 * getEFRecordSet loads the map and uses fixed-length parsing (makeRecordSet) when the map has no
 * delimiter attribute. Otherwise it uses delimited parsing: makeRecordSetToDel splits the payload
 * into tables and makeResultSetToDel builds each one. Table IF scripts and column VALUE scripts
 * run in one shared ScriptEngine, and __rowIndex, row and header in its scope are updated as
 * parsing moves. headRcs must be set before parsing whenever a COUNT_REF names a header table.
 */
package com.melvarix.wasf.dsm;

import com.melvarix.site.SiteUtil;
import com.melvarix.site.UserMessageHandler;
import com.melvarix.wasf.common.Global;
import com.melvarix.wasf.common.UserRequest;
import com.melvarix.wasf.common.UserSession;
import com.melvarix.wasf.common.WasfContext;
import com.melvarix.wasf.efsql.EFRecordSet;
import com.melvarix.wasf.efsql.EFResultSet;
import com.melvarix.wasf.efsql.EFTypes;
import com.melvarix.wasf.efsql.efColumn;
import com.melvarix.wasf.efsql.efRow;
import com.melvarix.wasf.supp.Logable;
import com.melvarix.wasf.util.Const;
import com.melvarix.wasf.util.WasfUtil;
import com.melvarix.wasf.wjs.ScriptEngine;
import com.melvarix.wasf.xmlhandler.PMapPool;
import com.melvarix.wasf.xmlmap.COLUMN;
import com.melvarix.wasf.xmlmap.IF;
import com.melvarix.wasf.xmlmap.PMAP;
import com.melvarix.wasf.xmlmap.TABLE;
import com.melvarix.wasf.xmlmap.VALUE;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 외부 Protocol 에서 들어온 Byte[] 를 Map파일 해석하여 결과를 RecordSet으로 만드는 Class 이다.
 */

public class EFContentHandler implements Logable {

	static Log log = LogFactory.getLog(EFContentHandler.class);
    public WasfUtil wu = WasfUtil.getInstance();
	public Properties cmConfig = Const.getProtocolConfig();
	public WasfContext context = null;
	public UserRequest request = null; 
	public UserSession session = null; 
	public Global global = null; 
	public Hashtable user = null;
	public ScriptEngine jsEngine = null;
	/**
	 * Header record set. makeRecordSet exposes it to scripts as "header" and searches it first
	 * when resolving a TABLE.COLUMN COUNT_REF.
	 */
	public EFRecordSet headRcs = null;
	protected UserMessageHandler msgHandler = UserMessageHandler.getInstance();
    
    /**
     * 생성자
     */
	public EFContentHandler() {		
	}

	/**
	 * 생성자
	 * @param context 
	 */
	public EFContentHandler(WasfContext context) {
		this.context = context;
	}
	public Object getContent(Object obj) {
		return null;
	}
	public Object getContent() {
		String str = "Can't reset connection : already connected!!";
 		return str;
	}

	/**
	 * Stores the caller's scope objects. getEFRecordSet later replaces jsEngine with the context's
	 * engine, so the engine passed here only lasts until that call.
	 */
	public void setScope(
		UserRequest request,
		UserSession session,
		Global global,
		Hashtable user,
		ScriptEngine jsEngine)
	{
	    log.debug("EFContentHandler setScope() --- START");
		this.request = request; 
		this.session = session; 
		this.global = global; 
		this.user = user;
		this.jsEngine = jsEngine;
	    log.debug("EFContentHandler setScope() --- END");
	}

/**
 * Splits the payload on the map-level delimiter and pairs the n-th token with the n-th TABLE of
 * the map. Tables whose IF script returns false are left out of the result.
 */
private EFRecordSet makeRecordSetToDel(PMAP pMap,byte[] bin) throws Exception { 
	log.debug("EFContentHandler makeRecordSetToDel() : Start" );
	EFRecordSet clientRecordSet = new EFRecordSet();
	efRow row = new efRow();

 	// Gives scripts a row index of 0 before any table is read.
 	if(jsEngine != null) jsEngine.setScope(new Integer(0),"__rowIndex");

	int tableIndex = 0;

	String del_pmap = pMap.getAttrValue("delimiter","");
	log.debug("bin is "+new String(bin));
	ByteStreamTokenizer bst_tbl = new ByteStreamTokenizer(bin,del_pmap);
	log.debug("End Starting" );


	while(bst_tbl.hasMoreTokens()) {
		EFResultSet efRs = null;

		TABLE pmpTable = pMap.getTable(tableIndex);
		byte[] bt_tbl = bst_tbl.nextToken();

		// Tables without an ID are named by position, so the third table becomes "ID2".
		String pmpTableID = pmpTable.getAttrValue("ID",getID(tableIndex));
		String pmpTabledel = pmpTable.getAttrValue("delimiter","");
		
		efRs= makeResultSetToDel(pmpTable,bt_tbl);
		if (efRs!=null)
			clientRecordSet.addTable(pmpTableID,efRs);
		log.debug("clientRecordSet.addTable");
		tableIndex++;

	}

	log.debug("makeRecordSetToDel() : End" );
	return clientRecordSet;
}
/**
 * Table 단위로 main function 에 의거하여 ResultSet을 생성한다.
 * @param pmpTable
 * @param b
 * @throws Exception
 */
private EFResultSet makeResultSetToDel(TABLE pmpTable, byte[] b) throws Exception{

	EFResultSet efRs = new EFResultSet();

    byte [] bt_col = null;
    byte [] bt_row = null;

	String del_tbl= "";
	String del_row = "";
	String strSum = "";

	try{

		log.debug("bt_tbl is "+ new String(b));

		// The IF script result is read as a Boolean string, so only "true" (any case) keeps the
		// table.
		IF pmpIF = (IF)pmpTable.getElement("IF");
		if(pmpIF != null) {
			String ifScript = pmpIF.getScript();
			String ifResult = jsEngine.eval(ifScript);
			if(!new Boolean(ifResult).booleanValue()) return null;
		}
		strSum = pmpTable.getAttrValue("SUM","false");
		del_tbl = pmpTable.getAttrValue("delimiter","");
    
		if(pmpTable.getAttrValue("rowdel","") != null ){
			del_row = pmpTable.getAttrValue("rowdel","");
		} else {
			del_row = "";
		}
	
		log.debug("rowdel = "+del_row+";;");
	
		boolean sumFlag = new Boolean(strSum).booleanValue();
	    ByteStreamTokenizer bst_col = null;
	    ByteStreamTokenizer bst_row = null;
        
        // With no rowdel, every token is a column value and rows are formed by counting tokens
        // against the column count.
        if ( del_row.equals("")){ // if there's not attribute 'rowdel' per table

            bst_col = new ByteStreamTokenizer(b, del_tbl);

	        int colSize= pmpTable.getSize();
	        int colIndex= 0;
	        int loopIndex = 0;
	        boolean coltype = true;
	        efRow row = new efRow();

		    while(bst_col.hasMoreTokens()) {
	            // A new row starts each time the column index wraps to 0, and __rowIndex then
	            // advances by one.
	            if( colIndex == 0 ){
			        row = new efRow();
	
				    if(jsEngine != null) jsEngine.setScope(new Integer(loopIndex),"__rowIndex");
	    		    loopIndex ++;
	            }

		        bt_col = bst_col.nextToken();
				COLUMN pmpColumn = pmpTable.getColumn(colIndex);

				String columnID = pmpColumn.getAttrValue("ID",getID(colIndex));
				String columnType = pmpColumn.getAttrValue("TYPE","CHAR");
				Object columnVal = getColumnValue(columnType.toUpperCase(),bt_col);
				// coltype is true only during the first row, so the column definitions are added
				// to the result set just once.
				if(coltype ){
					efColumn efCol = new efColumn(columnID,EFTypes.getEFSQLType(columnType));
					efRs.addColumn(efCol);	
				}
				row.add(columnID,columnVal);
				
				// A VALUE script sees the row built so far as "row", and its string result is
				// added again under the same column ID.
				VALUE valElement = (VALUE)pmpColumn.getElement("VALUE");
				if(valElement != null) {
					jsEngine.setScope(row,"row");
					String valScript = valElement.getScript();
					String valResult = jsEngine.eval(valScript);
					row.add( columnID,valResult);
				}

				// With 2 columns and tokens a,b,c,d,e, rows (a,b) and (c,d) are added here; e
				// stays in a row that is never added.
				if(++colIndex == colSize) {
					coltype = false;
					colIndex = 0;
					try{
						efRs.addRow(row,sumFlag);
					} catch (SQLException se){
			            log.error(se);
			            throw se;
			        }
				}


	    	}

        	return efRs;
        }
        else
        { 
	       	// if there's attribute 'rowdel' per table
            
            int colIndex= 0;
	        int colSize= pmpTable.getSize();

            log.debug("There's atrribute 'row_del'");
 	        
    	    // In rowdel mode all column definitions are registered up front, before any data is
    	    // read.
    	    for (colIndex = 0; colIndex < colSize; colIndex++) {
    	    
     	    	COLUMN pmpColumn = pmpTable.getColumn(colIndex);
				String columnID   = pmpColumn.getAttrValue("ID",getID(colIndex));
				String columnType = pmpColumn.getAttrValue("TYPE","CHAR");
    	    
					
				efRs.addColumn(new efColumn(columnID,EFTypes.getEFSQLType(columnType)));	
    	    }           
            // Each rowdel token is one row, and it is split again by the table delimiter to get
            // its column values.
            bst_row = new ByteStreamTokenizer(b, del_row);
            
            int rowIndex = 0;
            
            while(bst_row.hasMoreTokens()){
				bt_row = bst_row.nextToken();
	            bst_col = new ByteStreamTokenizer(bt_row, del_tbl);
				
				efRow row = new efRow();

				if(jsEngine != null) jsEngine.setScope(new Integer(rowIndex),"__rowIndex");
				if(jsEngine != null) jsEngine.setScope(row,"row");

				for (colIndex = 0; colIndex < colSize; colIndex++) {
					
					COLUMN pmpColumn = pmpTable.getColumn(colIndex);
					
					String columnID = pmpColumn.getAttrValue("ID",getID(colIndex));
					String columnType = pmpColumn.getAttrValue("TYPE","CHAR");
					Object columnVal;
					
					
					VALUE valElement = (VALUE)pmpColumn.getElement("VALUE");
					
					// A VALUE column takes its script result and consumes no token, so later data
					// columns keep their token order.
					if(valElement != null) {
						String valScript = valElement.getScript();
						String valResult = jsEngine.eval(valScript);
						row.add( columnID,valResult);
					} else {
						// When a row has fewer tokens than columns, the column loop stops and the
						// shorter row is still added below.
						if (bst_col.hasMoreTokens()){
					   		bt_col = bst_col.nextToken();
							columnVal = getColumnValue(columnType.toUpperCase(),bt_col);
		
							log.debug( "Row=["+rowIndex+"],Col=["+colIndex+"],ColumnID=["+columnID+"],ColumnValue=["+columnVal+"]");
							row.add(columnID,columnVal);
						} else {
							break;
						}
					}
				
				}
				
				efRs.addRow(row,sumFlag);

				rowIndex ++;

		    }
        	return efRs;
        }
    }catch(Exception e) {
	    log.error("makeResultSetToDel() : Error = " + e.getMessage(),e);
		throw e;
	}

}


/**
 * 수신된 바이너리를 Map 파일에 의거하여 변환하여 RecordSet으로 반환한다.
 *
 * @param mapfile
 * @param bin
 * @throws Exception
 */
public EFRecordSet getEFRecordSet(String mapfile, byte bin[]) throws Exception{
	
	log.debug("getEFRecordSet() : Start" );
    
    
	// The map is looked up through a pool built on context, so this needs the constructor that
	// takes a context.
	PMapPool mapPool = new PMapPool(context);
	PMAP pMap = mapPool.getPMap(mapfile);
	String value = pMap.getAttrValue("delimiter","");
    

	// Parsing always uses the context's script engine, whatever setScope stored.
	jsEngine = context.getScriptEngine();
	log.debug("bin = ["+new String(bin)+"]");
	EFRecordSet rSet = null;
	// An empty or missing map delimiter selects fixed-length parsing; any other value selects
	// delimited parsing.
	if(value.equals(""))
		rSet = makeRecordSet(pMap, bin);
	else
		rSet = makeRecordSetToDel(pMap, bin);

	log.debug("getEFRecordSet() : End" );

	log.debug(" getEFRecordSet() : RecordSet = " +rSet.toString());
	
	return rSet;
	
}


/**
 * 전체구조(Record Set)단위로 main function 에 의거하여 ResultSet을 생성한다.
 * @param pmap
 * @param bin
 * @throws Exception
 */
public EFRecordSet makeRecordSet(PMAP pmap, byte[] bin) throws Exception {

	log.debug("makeRecordSet() : Start" );
	EFRecordSet clientRecordSet = new EFRecordSet();
	int curPos = 0;

 	if(jsEngine != null) jsEngine.setScope(new Integer(0),"__rowIndex");
 	// Makes the header record set visible to IF and VALUE scripts as "header".
 	if(jsEngine != null) jsEngine.setScope(headRcs,"header");
    
	// The map-level CONVERT is the default conversion for columns that have no CONVERT of their
	// own.
	String mapConvert = pmap.getAttrValue("CONVERT");
	int pmpSz = pmap.getSize();
	// Tables are read while input remains; once curPos reaches the end, later tables are not
	// created.
	for (int i=0; i<pmpSz && curPos < bin.length; i++) {
		EFResultSet efRs = new EFResultSet();

		TABLE pmpTable = pmap.getTable(i);

    	IF pmpIF = (IF)pmpTable.getElement("IF");
    	if(pmpIF != null) {
    	    String ifScript = pmpIF.getScript();
    	    String ifResult = jsEngine.eval(ifScript);
    	    if(!new Boolean(ifResult).booleanValue()) continue;
    	}

		String pmpTableID = pmpTable.getAttrValue("ID",getID(i));
		String pmpTableType = pmpTable.getAttrValue("TYPE","FREE") ;
		String pmpCountRef = pmpTable.getAttrValue("COUNT_REF");
		String strSum = pmpTable.getAttrValue("SUM","false");

		boolean sumFlag = new Boolean(strSum).booleanValue();
		int pmpCount = 1;
		boolean everLoop = false;
		
		// A GRID table without COUNT_REF repeats rows until the input runs out. Otherwise the row
		// count comes from COUNT_REF, or is 1 when COUNT_REF is absent.
		if(pmpCountRef == null && pmpTableType.toUpperCase().equals("GRID")) everLoop = true;
		else if(pmpCountRef != null) {
			// A COUNT_REF without a dot is a literal count. If it is not numeric, the error is
			// logged and the count stays 1.
			if(pmpCountRef.indexOf('.') < 0) {
				try {
					pmpCount = Integer.parseInt(pmpCountRef);
				} catch(NumberFormatException ne) {
					log.error("지정된 COUNT_REF 의 값이 잘못되었습니다.{"+pmpCountRef+"}",ne);
				}
			} 
			else {
				// For "HDR.CNT" the count is read from column CNT in row 0 of table HDR. The
				// header record set is searched before tables parsed earlier in this payload.
				String refTable = getTableName(pmpCountRef);
				String refColumn = getColumnName(pmpCountRef);
				
				try {
				    EFResultSet rs = headRcs == null ? null : headRcs.getEFTable(refTable);
		        	if( rs == null) rs = clientRecordSet.getEFTable(refTable);
		        	if(rs == null) {
		        		log.warn("지정된 테이블 "+pmpTableID+" 의 COUNT_REF 의 값을 참조할수 없습니다.["+pmpCountRef+"]");
		        		// An unresolvable reference gives zero rows, and the table is still added
		        		// with no columns.
		        		pmpCount = 0;
		        	} else pmpCount = Integer.parseInt(rs.getString(refColumn,0));
				} catch (SQLException se) {
					log.error("지정된 COUNT_REF 의 값이 잘못되었습니다.{"+pmpCountRef+"}",se);
				}
			}
		}
		
		for (int j=0; (everLoop || j<pmpCount) && curPos < bin.length; j++) {
			efRow row = new efRow();

	 	    if(jsEngine != null) jsEngine.setScope(new Integer(j),"__rowIndex");

			int ptblSz = pmpTable.getSize();
			int type = 0 ;
			// Columns are cut consecutively by LEN. With lengths 3 and 5 starting at 0, the
			// columns take bytes 0–2 and 3–7, and curPos ends at 8.
			for (int k=0; k<ptblSz && curPos < bin.length; k++) {
					
				COLUMN pmpColumn = pmpTable.getColumn(k);
				String columnID = pmpColumn.getAttrValue("ID")==null?getID(k):pmpColumn.getAttrValue("ID");
				String columnType = pmpColumn.getAttrValue("TYPE")==null?"CHAR":pmpColumn.getAttrValue("TYPE");
				int columnLen = Integer.parseInt(pmpColumn.getAttrValue("LEN"));
				String colConvert = pmpColumn.getAttrValue("CONVERT",mapConvert);

				Object columnVal = getColumnValue(columnType.toUpperCase(),curPos,columnLen,bin,colConvert);
				curPos += columnLen;

				// Column definitions come only from the first row, and a TYPE that EFTypes maps to
				// 0 aborts parsing.
				if(j == 0 )
				{
					type = EFTypes.getEFSQLType(columnType);

					if(type == 0 ) throw new NullPointerException("TYPE [" + columnType + "]는 없는 TYPE이거나, 현재 지원하지 않는 TYPE입니다.");

					efColumn efCol = new efColumn(columnID,type);
					efRs.addColumn(efCol);	
				}

				row.add(columnID,columnVal);

                VALUE valElement = (VALUE)pmpColumn.getElement("VALUE");
                if(valElement != null ){
                    jsEngine.setScope(row,"row");
                    String valScript = valElement.getScript();
                    String valResult = jsEngine.eval(valScript);
                    row.add( columnID,valResult);
                }

			} // column

			try{
				efRs.addRow(row,sumFlag);
			}catch ( SQLException se){
				se.printStackTrace();
				throw se;
			}


		} // count

		// A table skipped by its IF script is never added; every other table is added, even when
		// it has no rows.
		clientRecordSet.addTable(pmpTableID,efRs);

	} // Table

	log.debug("makeRecordSet() : End" );
	return clientRecordSet;
}

/**
 * Builds the default identifier from the position, for example 2 gives "ID2".
 */
private String getID(int index) {
	return "ID"+index;
}

/**
 * Returns the text before the first dot, so "A.B.C" gives "A". Returns null when there is no dot.
 */
private String getTableName(String columnRef) throws Exception {	
	int dotIndex = columnRef.indexOf('.');
	if(dotIndex < 0)
		return null;
	else 
		return columnRef.substring(0,dotIndex);
}

/**
 * Returns everything after the first dot, so "A.B.C" gives "B.C". Returns null when there is no
 * dot.
 */
private String getColumnName(String columnRef) throws Exception {	
	int dotIndex = columnRef.indexOf('.');
	if(dotIndex < 0)
		return null;
	else 
		return columnRef.substring(dotIndex+1);
}

/**
 * Copies len bytes starting at start, then converts them with SiteUtil when a conversion name
 * applies. The result is raw or converted bytes, never a parsed number or string.
 */
private Object getColumnValue(String type, int start, int len, byte[] bin, String colConvert)  throws Exception {
	byte colByte[] = new byte[len];
	for(int i=start; i<start+len; i++) colByte[i-start] = bin[i];
    if(colConvert != null)
    	colByte = (byte[])SiteUtil.convert(colConvert,type,colByte);
	return colByte;
}

/**
 * Used by delimited parsing: the token bytes are returned unchanged and the type is ignored.
 */
private Object getColumnValue(String type, byte [] value)  throws Exception {
   	return value;
}

/**
 * Reads the bytes as a big-endian unsigned number. {0x01, 0xFF} gives 1, then 256 + 127 + 128 =
 * 511. With more than four bytes, the leading bytes are shifted out of the int.
 */
public int ByteToInt(byte[] bytes) throws Exception {
	int val = 0;
	byte temp =  0;
	for(int i=0; i < bytes.length; i++) {
		val = val << 8;
   		temp = (byte) bytes[i];
   		// A negative byte has its sign bit masked off and 128 added back, giving its unsigned
   		// value 0–255.
   		if(temp < 0 ) {
			temp = (byte) (temp & 0x7f);
			val += temp;
			val += 128;
   		} else {
   			val += temp;
   		}
    }
    return val;
}

	public EFRecordSet getHeadRcs() {
		return headRcs;
	}

	public void setHeadRcs(EFRecordSet set) {
		headRcs = set;
	}

}
