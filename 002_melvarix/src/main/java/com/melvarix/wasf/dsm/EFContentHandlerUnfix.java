/*
 * Turns a received byte message into an EFRecordSet of named tables, laid out by a PMAP file.
 * getEFRecordSet loads the PMAP and picks one of two paths: a delimiter-split parse, or a
 * fixed-length parse that moves a byte cursor through the message. The fixed-length path picks
 * further PMAP files from values already parsed, using NEST_REF, NEST_SIZE and NEST_CHECK
 * attributes, the naming rules in the protocol config, and the header record set. It then builds
 * an OMAP from the LMAP files picked for each parsed opcode and stores it in the context. The
 * caller should set prefix, channelPmp and headRcs before parsing, because config keys, nested
 * file names and header lookups all read them.
 */
package com.melvarix.wasf.dsm;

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
import com.melvarix.wasf.xmlhandler.LMapPool;
import com.melvarix.wasf.xmlhandler.PMapPool;
import com.melvarix.wasf.xmlmap.COLUMN;
import com.melvarix.wasf.xmlmap.IF;
import com.melvarix.wasf.xmlmap.LMAP;
import com.melvarix.wasf.xmlmap.OMAP;
import com.melvarix.wasf.xmlmap.PMAP;
import com.melvarix.wasf.xmlmap.TABLE;
import com.melvarix.wasf.xmlmap.VALUE;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EFContentHandlerUnfix implements Logable{

    /**
     * Shared by every instance. Also used for the parse trace, which logs whole received buffers
     * at debug level.
     */
    static Log log = LogFactory.getLog(EFContentHandlerUnfix.class);

    public WasfUtil wu = WasfUtil.getInstance();
    /**
     * Protocol configuration. Every key is built from prefix, either as "efmapunfix." + prefix +
     * ".op_code" or as prefix glued straight onto a suffix such as "naming" or "pmpdir".
     */
    public Properties cmConfig = Const.getProtocolConfig();
    /**
     * Needed by getEFRecordSet and makeRecordSet for the PMAP pool, the script engine, the LMAP
     * and the request. With the no-argument constructor it stays null, so those calls would fail.
     */
    public WasfContext  context = null;
    public UserRequest request = null;
    public UserSession session = null;
    public Global global = null;
    public Hashtable user = null;
    /**
     * getEFRecordSet replaces this with the context's engine before either parse path runs. The
     * parse helpers therefore never see the engine passed to setScope.
     */
    public ScriptEngine jsEngine = null;
    /**
     * Record set of the already parsed header. NEST_REF, NEST_SIZE and COUNT_REF lookups try it
     * before the tables parsed so far, and scripts see it under the name "header".
     */
    public EFRecordSet headRcs = null;
    /**
     * Key fragment for every protocol-config lookup, so a null or wrong value makes every naming,
     * directory and opcode lookup miss.
     */
    public String prefix      = null;
    /**
     * PMAP file path used as it stands when a nested reference equals the configured op_code
     * value.
     */
    public String channelPmp  = null;

    protected UserMessageHandler msgHandler = UserMessageHandler.getInstance();
    public EFContentHandlerUnfix() {  }

    /**
     * 컨텍스트를 지정하는 생성자
     * @param context
     */
    public EFContentHandlerUnfix(WasfContext context)
    {
		this.context = context;
    }

    /**
     * 항상 null 을 반환
     * @param obj
     * @return Object
     */
    public Object getContent(Object obj)
    {
		return null;
    }

    /**
     * 고정 메시지를 반환
     * @return Object
     */
    public Object getContent()
    {
		Object obj = "Can't reset connection : already connected!!";
		return obj;
    }


    /**
     * 스크립트 처리에 사용할 scope 를 지정
     */
    public void setScope(UserRequest req,UserSession ses,Global glb,Hashtable usr,ScriptEngine js_engine)
    {
		log.debug("EFContentHandler setScope() --- START");
		request = req;
		session = ses;
		global = glb;
		user = usr;
		// Only the engine reference is reused by the parse helpers, and getEFRecordSet overwrites
		// it first.
		jsEngine = js_engine;
		log.debug("EFContentHandler setScope() --- END");
		}

    /**
     * PMP의 delimeter가 정의되어 있을경우 
     * receiveData를 delimiter를 기준으로 parsing하여 EFRecordSet으로 return한다.
     * @param PMAP,byte[]
     * @return EFRecordSet
     * @throws Exception
     */
    private EFRecordSet makeRecordSetToDel(PMAP pMap,byte[] bin) throws Exception
    {
	    	log.debug("EFContentHandler makeRecordSetToDel() : Start");
	    	
			// Filled table by table. Each delimiter-separated chunk of the input is paired with
			// the PMAP table at the same position.
			EFRecordSet clientRecordSet = new EFRecordSet();
			EFResultSet efRs = null;
	
			efRow row = new efRow();
			int pmpIndex = 0;
			// Resets the script-visible row counter before any table, so IF scripts of the first
			// table see 0.
			if(jsEngine != null)
			jsEngine.setScope(new Integer(0),"__rowIndex"); // Tag <for>에 대한 결과수신시 '__rowIndex'가 몇 번째 반복문인지 
    
			// The PMAP-level delimiter cuts bin into one token per table. For example, with
			// delimiter "#" the input "a,b#c,d" gives two table tokens.
			String del_pmap = pMap.getAttrValue("delimiter","");
			log.debug("bin is " + new String(bin));
        //		Table 단위로 bin을 나눔
			byte bt_tbl[]=null;
			ByteStreamTokenizer bst_tbl = new ByteStreamTokenizer(bin,del_pmap);
			TABLE pmpTable=null; 
			String pmpTableID ="";
	
			log.debug("End Starting");
			while(bst_tbl.hasMoreTokens()) {
				efRs = null;
				pmpTable = pMap.getTable(pmpIndex);
				bt_tbl = bst_tbl.nextToken();
				// A TABLE without an ID attribute is stored as "ID" plus its position, for example
				// "ID1".
				pmpTableID=pmpTable.getAttrValue("ID",getID(pmpIndex));

				String del_tbl = pmpTable.getAttrValue("delimiter","");
	
				// A null result means the table's IF script rejected it. The table is left out,
				// but pmpIndex still advances, so the next token pairs with the next PMAP table.
				efRs=makeResultSetToDel(pmpTable,bt_tbl);

                if (efRs != null) {
					clientRecordSet.addTable(pmpTableID,efRs);
                }
				log.debug("clientRecordSet.addTable");
				pmpIndex++;
			}
			log.debug("makeRecordSetToDel() : End");
			return clientRecordSet;
    }


    /**
     * Parses one table token into an EFResultSet, or returns null when the table's IF script does
     * not yield "true". The "delimiter" attribute splits columns. The optional "rowdel" attribute
     * splits rows first. Without it, the column tokens are dealt into rows of getSize() columns
     * each. Column values are raw byte arrays, and a VALUE script can add a computed value under
     * the same column ID. Any exception is logged and rethrown unchanged.
     */
    private EFResultSet makeResultSetToDel(TABLE pmpTable,byte[] bt_tbl) throws Exception
    {
			EFResultSet efRs = new EFResultSet();
	
			try{
                log.debug("bt_tbl is "+new String(bt_tbl));
	
                COLUMN pmpColumn=null;
                IF pmpIF = (IF)pmpTable.getElement("IF");
                if (pmpIF != null) {
                    String ifScript = pmpIF.getScript();
                    // The script result is a string, and java.lang.Boolean treats it as true only
                    // if it equals "true", ignoring case. Any other text, or null, makes the table
                    // skipped.
                    String ifResult = jsEngine.eval(ifScript);
                    if (!(new Boolean(ifResult)).booleanValue()) {
                        return null;
                    }
                }
	
                String strSum = pmpTable.getAttrValue("SUM","false");
                String del_tbl = pmpTable.getAttrValue("delimiter","");
                String del_row = "";
                if (pmpTable.getAttrValue("rowdel","") != null)
                       del_row = pmpTable.getAttrValue("rowdel","");
                else    
                       del_row = "";
		
				log.debug("rowdel = "+del_row+";;");
				// Passed to every addRow call, taken from the SUM attribute (default false).
				boolean sumFlag=(new Boolean(strSum)).booleanValue();
				ByteStreamTokenizer bst_col = null;
				ByteStreamTokenizer bst_row = null;
                // No row delimiter: tokens are read in one stream and colIndex wraps at colSize.
                // With 3 columns and tokens a..f this gives rows (a,b,c) and (d,e,f). With only 4
                // tokens the second row is started but never added, because addRow runs only when
                // colIndex reaches colSize.
                if (del_row.equals("")) { 
                    bst_col = new ByteStreamTokenizer(bt_tbl,del_tbl);
                    byte bt_col[];
                    int colSize = pmpTable.getSize(); // 한테이블에 칼럼수
                    int colIndex = 0; // 롤내에서 currentColumn Index값 
                    int loopIndex =0; //rs 내에 currentRow Index값 
                    // Column metadata is added to efRs only while the first row is built. Later
                    // rows reuse those columns.
                    boolean coltype = true;
                    efRow row = new efRow();
                    while(bst_col.hasMoreTokens()) {
                         if(colIndex == 0) {
                             row = new efRow();
                             if(jsEngine != null)
                             jsEngine.setScope(new Integer(loopIndex),"__rowIndex");
                             loopIndex++;
                         }
                         // 한 로우에서의 칼럼 
                         bt_col = bst_col.nextToken();
                         pmpColumn = pmpTable.getColumn(colIndex);
                         String columnID = pmpColumn.getAttrValue("ID",getID(colIndex));
    					 String columnType = pmpColumn.getAttrValue("TYPE","CHAR");
                         String pMask = pmpColumn.getAttrValue("LOGMASK","NO");
                         // Returns the token bytes themselves, not a decoded value.
                         Object columnVal = getColumnValue(columnType.toUpperCase(),bt_col);
                         if (coltype == true) {
                             efColumn efCol = new efColumn(columnID,EFTypes.getEFSQLType(columnType));
                             efRs.addColumn(efCol);
                         }
                         row.add(columnID,columnVal);
                         VALUE valElement = (VALUE)pmpColumn.getElement("VALUE");
					
                         if ( valElement != null ) {
							// The row bound here holds the columns added so far in this row,
							// including the raw value just added for this column.
							jsEngine.setScope(row,"row");
							String valScript = valElement.getScript();
							String valResult = jsEngine.eval(valScript);
		
							row.add(columnID,valResult);
                         }
    					 try {
                             // Pre-increment: the row is complete and stored once the counter
                             // reaches colSize, then counting restarts at 0 for the next row.
                             if (++colIndex == colSize) {
                                 coltype = false;
                                 colIndex = 0;
                                 efRs.addRow(row,sumFlag);
                             } 
    					 } catch(SQLException se) {
                               log.error(se);
                               throw se;
                         }
                    }
                    return efRs;

                } else {
    					// Row delimiter present: column metadata comes straight from the PMAP up
    					// front, so the result has every column even if no row token exists.
    					int colSize = pmpTable.getSize(); // 한테이블에 칼럼수
    					log.debug("There's atrribute 'row_del'");
						// create column info
    					for( int colIndex = 0; colIndex < colSize; colIndex++) {
							pmpColumn = pmpTable.getColumn(colIndex);
							String columnID = pmpColumn.getAttrValue("ID",getID(colIndex));
							String columnType = pmpColumn.getAttrValue("TYPE","CHAR");						
							efRs.addColumn(new efColumn(columnID,EFTypes.getEFSQLType(columnType)));
    					}
						
						//ROW
						bst_row = new ByteStreamTokenizer(bt_tbl,del_row);
						int rowIndex = 0;
						
						//one row에 대해
						byte bt_row[];
						while(bst_row.hasMoreTokens())
						{
							bt_row = bst_row.nextToken(); //ROW
							// Each row token is split again by the column delimiter. This gives
							// the row's own token stream, so a short row cannot take tokens from
							// the next row.
							bst_col = new ByteStreamTokenizer(bt_row,del_tbl); //칼럼
							efRow row = new efRow();
							if(jsEngine != null)
                            jsEngine.setScope(new Integer(rowIndex),"__rowIndex");
							if(jsEngine != null)
							jsEngine.setScope(row,"row");
							for( int colIndex = 0; colIndex < colSize; colIndex++) {
                                // pmpColumn을 구함
                                pmpColumn = pmpTable.getColumn(colIndex);
								// 한 로우에서의 칼럼값 
								String columnID = pmpColumn.getAttrValue("ID",getID(colIndex));
    		                    String columnType = pmpColumn.getAttrValue("TYPE","CHAR");
								VALUE valElement = (VALUE)pmpColumn.getElement("VALUE");
                                Object columnVal = null;
								// A column with a VALUE element takes no token from the input. Its
								// value comes only from the script, so the remaining tokens line
								// up with the remaining non-VALUE columns.
								if(valElement != null){
									String valScript = valElement.getScript();
									String valResult = jsEngine.eval(valScript);
									row.add(columnID,valResult);
                                } else {
                                      if(bst_col.hasMoreTokens()) {
                                      byte bt_col[] = bst_col.nextToken();
									  columnVal = getColumnValue(columnType.toUpperCase(),bt_col);
                                      
									  log.debug("Row=["+rowIndex+"],Col=["+colIndex+"],ColumnID=["+columnID+"],ColumnValue=["+columnVal+"]");

									  row.add(columnID,columnVal);
                                      } else
                                          break;
								}
							}
							efRs.addRow(row,sumFlag);
							rowIndex++;
						}
						return efRs;
                } // end if
            } catch (Exception e) {
    				log.error("makeResultSetToDel() : Error = "+e.getMessage(),e);
    				throw e;
			}
    }

    /**
     * 정상적인 표준PMAP으로 처리디어 있을경우
     * receiveData를 parsing하여 EFRecordSet으로 return한다.
     * @param String,byte[]
     * @return EFRecordSet
     * @throws Exception
     */
    public EFRecordSet getEFRecordSet(String mapfile,byte[] bin) throws Exception
    {
        log.debug("getEFRecordSet() : Start");
        
    // The PMAP pool is bound to the context and looks the map up by the given name.
    PMapPool mapPool = new PMapPool(context);
    PMAP pMap = mapPool.getPMap(mapfile);
    // An empty PMAP-level delimiter selects the fixed-length layout. Any other value selects the
    // delimiter-split layout.
    String value = pMap.getAttrValue("delimiter","");
		jsEngine = context.getScriptEngine();

		log.debug("bin = ["+new String(bin)+"]");
        
		EFRecordSet rSet = null;
        if (value.equals("")){ // standard(default)
			rSet = makeRecordSet(pMap,bin);
        } else {
			rSet = makeRecordSetToDel(pMap,bin);
        }
        
        log.debug("getEFRecordSet() : End");
        // Both parse paths return a new EFRecordSet, never null, so toString here is always safe
        // to call.
        log.debug(" getEFRecordSet() : RecordSet = " + rSet.toString() );
        
        return rSet;
    }
    /**
     * 기본이 standard(default) 일경우
     * @param PMAP, byte[]
     * @return EFRecordSet
     * @throws Exception
     */
    private EFRecordSet makeRecordSet(PMAP pmap,byte[] bin) throws Exception
    {
    
	    log.debug("makeRecordSet() : Start");
	    
	    // Accumulates every parsed table. Later tables can read values from earlier ones through
	    // NEST_REF, NEST_SIZE and COUNT_REF when the header lacks that table.
	    EFRecordSet clientRecordSet = new EFRecordSet();
	    EFResultSet efRs = null;
	    
	    // Byte cursor into bin. Every column read advances it by its length, and all loops stop
	    // once it reaches bin.length.
	    int curPos = 0; // Array bin의 index
	    
		//__rowIndex 초기화
		if(jsEngine != null)
		jsEngine.setScope(new Integer(0),"__rowIndex");
		//Head영역의 컬럼객체접근시
		if(jsEngine != null)
		jsEngine.setScope(headRcs,"header");
		
		// Set when the channel PMAP ends with the configured pmp.nouse suffix. It stops the parse
		// at once, and later it keeps the context's own OMAP tables out of the result.
		boolean ompNouse = false; // 업무 OMAP 을 사용하지 않는지 여부
		/* Start Basic Nest Proc */
				int nestTableSize = 0;
				int nestTableIndex = 0;
        PMAP nextPMap = null;
		// Pipe-joined values of the first column of table 0 in the plain path, one per record, for
		// example "1500|2100|". They pick the LMAP files after parsing.
		String OPCodeOrder = ""; // 거래 코드 순서.
		// 한번에 여러개의 테이블(테이블 개수를 여러개 지정했거나 NEST_REF 속성을 이용)을 처리하기 위해 loop을 돔
        int pmpSz = pmap.getSize(); // PMAP 테이블 수
        int i = 0; // PMAP 테이블 index
        // Cycles through the top PMAP's tables until the buffer is used up. When i reaches pmpSz
        // it wraps to 0 and the nesting state is reset, so a PMAP of 2 tables is applied as
        // 0,1,0,1,… to each further record in bin.
        while (curPos < bin.length) {
			 if (i == pmpSz) {
					i = 0;
					nestTableSize = 0;
					nestTableIndex = 0;
			 }
			 efRs = new EFResultSet();
				TABLE pmpTable = null;
        pmpTable = pmap.getTable(i);
				
		// A table whose IF script does not return "true" is skipped whole, and no bytes are
		// consumed for it.
		IF pmpIF = (IF)pmpTable.getElement("IF");
		// IF check
		if (pmpIF != null) {
			String ifScript = pmpIF.getScript();
			String ifResult = jsEngine.eval(ifScript);
			if ((new Boolean(ifResult)).booleanValue() == false) {
			i++;
			continue;
			}
		}
			// NEST_REF has the form "table.column". The value is read from row 0, first in
			// headRcs, then in the tables parsed so far.
			String pmpNestRef = pmpTable.getAttrValue("NEST_REF");
			String pmpNest = null;
			boolean opcodechk = false;
			String nestsize = "0";
			if (pmpNestRef != null) {
				String refTable = getTableName(pmpNestRef);
				String refColumn = getColumnName(pmpNestRef);
				try {
					EFResultSet rs = headRcs == null ? null : headRcs.getEFTable(refTable);
					if (rs == null) {
						rs = clientRecordSet.getEFTable(refTable);
					}
					// If neither source has the table, rs is null. The resulting exception is
					// caught below and rethrown with the reference in its message.
					pmpNest = rs.getString(refColumn,0);
				} catch (Exception se) {
					log.error("수신데이타와 PMAP정의 일치 확인요망.["+ pmpNestRef +"=" + pmpNest + " : " + se.getMessage() + "]" + "(프로그램: EFContentHandlerUnfix.java : Basic_NEST_REF체크)", se);
					throw new Exception("수신데이타와 PMAP정의 일치여부 확인요망.["+ pmpNestRef +"=" + pmpNest + " : " + se.getMessage() + "]" + "(프로그램: EFContentHandlerUnfix.java : Basic_NEST_REF체크)");
				}
				log.info("새로운 OPCODE[" + pmpNest + "] 에 따른 거래를 시작합니다.");
		
				//OPCODE가 op_code 와 같으면 채널 PMP 사용
				String opCode = cmConfig.getProperty("efmapunfix." + prefix + "." + "op_code", "9100");
				if (pmpNest.equals(opCode)) {
					pmpNest = channelPmp;
					opcodechk = true;
				}

				// NEST_SIZE names a "table.column" holding a total length. The configured
				// overlength value (default "9") is subtracted from it, so "120" gives 111 bytes.
				// Columns without LEN in this table read that many bytes.
				String pmpNestSize = pmpTable.getAttrValue("NEST_SIZE");

				if (pmpNestSize != null) {
					refTable = getTableName(pmpNestSize);
					refColumn = getColumnName(pmpNestSize);
					int nestDataLen = 0;
					String dataLength = "";
					try {
						EFResultSet rs = headRcs == null ? null : headRcs.getEFTable(refTable);
						if (rs == null) {
							rs = clientRecordSet.getEFTable(refTable);
						}
						dataLength = rs.getString(refColumn,0);
						nestDataLen = Integer.parseInt(dataLength) - Integer.parseInt(cmConfig.getProperty("efmapunfix."+ prefix +"."+ "overlength", "9"));
					} catch(NumberFormatException nfe) {
						nestDataLen = 0;
						log.error("수신데이타와 PMAP정의 일치여부 확인요망.["+ pmpNestSize  +"=" + dataLength + " : " + nfe.getMessage() + "]" + "(프로그램: EFContentHandlerUnfix.java : Basic_NEST_SIZE체크)", nfe);
						throw new Exception("수신데이타와 PMAP정의 일치여부 확인요망.["+ pmpNestSize  +"=" + dataLength + " : " + nfe.getMessage() + "]" + "(프로그램: EFContentHandlerUnfix.java : Basic_NEST_SIZE체크)");
					} catch (Exception se) {
						nestDataLen = 0;
						log.error("수신데이타와 PMAP정의 일치여부 확인요망.["+ pmpNestSize +"=" + dataLength + " : " + se.getMessage() + "]" + "(프로그램: EFContentHandlerUnfix.java : Basic_NEST_SIZE체크)", se);
						throw new Exception("수신데이타와 PMAP정의 일치여부 확인요망.["+ pmpNestSize +"=" + dataLength + " : " + se.getMessage() + "]" + "(프로그램: EFContentHandlerUnfix.java : Basic_NEST_SIZE체크)");
					}
					nestsize = String.valueOf(nestDataLen);
					log.info("기본OP RECORD 순수DATA LENG[" + nestsize + "]");
				}
			}
			if (pmpNest != null) {
				String pmpFile = "";
				// Naming rules are ';'-separated entries of the form "low-high.name". If the
				// numeric opcode lies in [low, high] inclusive, name is put in front of it. For
				// example, rule "1000-1999.AB" with opcode "1500" gives "AB1500". Entries that
				// fail to parse are skipped.
				if (!opcodechk) { // Naming Rule 로 PMP 명 결정
                	boolean rename = false;               
                    String pmpNaming = cmConfig.getProperty(prefix + "naming");
					String[] namingRule = wu.StringToArray(pmpNaming,";");
					for (int namei = 0; namei < namingRule.length; namei++) {
						String namekey = getTableName(namingRule[namei]);
						   String namevalue = getColumnName(namingRule[namei]);
						String namekey1 = getTableName(namekey,"-");
						String namekey2 = getColumnName(namekey,"-");
						try {
							int checkkey = Integer.parseInt(pmpNest);
							int checkkey1 = Integer.parseInt(namekey1);
						   int checkkey2 = Integer.parseInt(namekey2);
						   if ((checkkey1 <= checkkey) && (checkkey <= checkkey2)) {
							   pmpNest = namevalue + pmpNest;
							   rename = true;
							   break;
						   }
						} catch (Exception ignore) {
							continue;
						}
					}
                    // This compares with the key prefix + "op_code", not the "efmapunfix." form
                    // used above. On a match the whole top-level table is skipped.
                    if (pmpNest.equals(cmConfig.getProperty(prefix +"op_code"))) {
						i++;
						continue;
					}
                    // No range matched, so the whole name is replaced by the configured
                    // naming.default value.
                    if (!rename) {
                        log.info("OPCODE[" + pmpNest +"] Naming Rule에 정의안됨.");
						pmpNest = cmConfig.getProperty(prefix + "naming.default");
                        log.info("따라서 "+prefix + "naming.default 에 정의된 " + pmpNest +".pmp 사용합니다.");
                   }
					// The nested PMAP path is pmpdir + "/" + name + ".pmp", for example
					// "<pmpdir>/AB1500.pmp".
					pmpFile = cmConfig.getProperty(prefix + "pmpdir") + "/"+ pmpNest +".pmp";
				} else { // 채널 PMP 명을 그대로 사용
				   pmpFile = pmpNest;
                   log.info("LMP 에 정의된 PMP 명을 호출합니다.");
                    // 지정된 업무 pmp 는 파싱하지 않음
                    String pmpNouse = cmConfig.getProperty(prefix + "pmp.nouse");
                    // A channel PMAP ending in the pmp.nouse suffix ends the outer loop: no more
                    // of bin is parsed, and ompNouse changes the OMAP assembly.
                    if (pmpNest.endsWith(pmpNouse)) {
                        ompNouse = true;
                        log.info("업무에관련된 " + pmpNouse +"는 파싱하지않는것으로 정의되었습니다.");
                        break;
                    }
                }
                log.info("기본OP RECORD NEST REF PMP 파일명 ["+ pmpFile +"]");
				PMapPool mapPool = new PMapPool();
                try { 
					nextPMap = mapPool.getPMap(pmpFile);
                        nestTableSize = nextPMap.getSize();
                        nestTableIndex = 0;
				} catch(Exception e) {
                    log.error("파일존재 하지않거나 수신데이타와 PMAP정의 확인중 오류발생.[" + pmpFile +" : "+ e.getMessage() +"]" + "(프로그램: EFContentHandlerUnfix.java : pmap생성오류)", e);
					throw new Exception("파일존재 하지않거나 수신데이타와 PMAP정의 확인중 오류발생.[" + pmpFile +" : "+ e.getMessage() +"]" + "(프로그램: EFContentHandlerUnfix.java : pmap생성오류)");
				}
				log.info("기본OP RECORD NEST REF PMP View["+ nextPMap +"]");
                // The nested PMAP's first table takes the place of the top-level table for the
                // screen loop. Its other tables are consumed as nestTableIndex advances at the end
                // of each pass.
                if (nestTableSize > nestTableIndex) {
					pmpTable = nextPMap.getTable(nestTableIndex++);
                }
            }
            /* End Basic Nest Proc */
            boolean breakLoop = false;
            boolean loopCheck = true;
            // Parses pmpTable, then takes the next table of the nested PMAP, if any, until none
            // remain. Each pass either recurses one more level through pmpNest1, or reads the
            // table's own columns.
            while (loopCheck) { // 스크린 테이블 처리
				String pmpNestRef1 = pmpTable.getAttrValue("NEST_REF");
				String pmpNest1 = null;
                boolean opcodechk1 = false;
                String nestsize1 = "0";
                if (pmpNestRef1 != null) {
                	// A screen table's NEST_REF may join several "table.column" references with
                	// '+'. Their row-0 values are concatenated, so "HD.A+HD.B" with "12" and "34"
                	// gives "1234". Only SQLException is wrapped here; any other exception
                	// propagates as it is.
                	String[] nestRef = wu.StringToArray(pmpNestRef1,"+");
					String realRef = "";
                	for (int nesti = 0; nesti < nestRef.length; nesti++) {
						String refTable = getTableName(nestRef[nesti]);
						String refColumn = getColumnName(nestRef[nesti]);
                    	try {
							EFResultSet rs = headRcs == null ? null : headRcs.getEFTable(refTable);
							if (rs == null) {
								rs = clientRecordSet.getEFTable(refTable);
							}
							realRef = realRef + rs.getString(refColumn,0);
                    	} catch (SQLException se) {
							log.error("수신데이타와 PMAP정의 일치여부 확인요망.[" + pmpNestRef1 + "=" + realRef + " : " + se.getMessage() + "]" + "(프로그램: EFContentHandlerUnfix.java : 지정된 NEST_REF 의 값이 잘못됨)", se);
							throw new Exception("수신데이타와 PMAP정의 일치여부 확인요망.[" + pmpNestRef1 + "=" + realRef + " : " + se.getMessage() + "]" + "(프로그램: EFContentHandlerUnfix.java : 지정된 NEST_REF 의 값이 잘못됨)");
						}
                	} // end for
					// Without NEST_CHECK, the concatenated value is used directly as the PMAP
					// name, or replaced by channelPmp when it equals the configured op_code.
					String pmpNestCheck = pmpTable.getAttrValue("NEST_CHECK");
					if (pmpNestCheck == null) {
						String opCode = cmConfig.getProperty("efmapunfix." + prefix + "." + "op_code", "9100");
						if (realRef.equals(opCode)) {
							pmpNest1 = channelPmp;
							opcodechk1 = true;
                    	} else {
							pmpNest1 = realRef;
						}
                } else {
						// NEST_CHECK is a ';' list of "condition:name". A condition "<n", ">n" or
						// "!=n" compares realRef as an integer, and any other condition must equal
						// realRef exactly. The first match wins. For example, "<100:SMALL;200:TWO"
						// maps "50" to SMALL and "200" to TWO. A non-numeric value in a comparison
						// throws.
						String[] nestCheck = wu.StringToArray(pmpNestCheck,";");
						String lt = "<";
						String realCheck = "";
						for (int nesti = 0; nesti < nestCheck.length; nesti++) {
							String refTable = WasfUtil.NVL(getTableName(nestCheck[nesti],":"));
							String refColumn = WasfUtil.NVL(getColumnName(nestCheck[nesti],":"));
							if (refTable.toUpperCase().startsWith(lt)) {
							    try {
                                    int bigo1 = Integer.parseInt(realRef);
                                    int bigo2 = Integer.parseInt(refTable.substring(lt.length()));
                                    if ( bigo1 < bigo2 ) {
										realCheck = refColumn;
                                        break;
                                    }
                                } catch (Exception e) {
									log.error("LT 에서 오류가 발생했습니다.[" + realRef +"="+ refTable +" : "+ e.getMessage() +"]" + "(프로그램: EFContentHandlerUnfix.java : PMAP 파일의 NEST_CHECK 오류)", e);
									throw new Exception("LT 에서 오류가 발생했습니다.[" + realRef +"="+ refTable +" : "+ e.getMessage() +"]" + "(프로그램: EFContentHandlerUnfix.java : PMAP 파일의 NEST_CHECK 오류)");
								}
							} else if (refTable.toUpperCase().startsWith(">")) {
							    try {
                                    int bigo1 = Integer.parseInt(realRef);
                                    int bigo2 = Integer.parseInt(refTable.substring(">".length()));
                                    if ( bigo1 > bigo2 ) {
										realCheck = refColumn;
                                        break;
                                    }
                                } catch (Exception e) {
									log.error("GT 에서 오류가 발생했습니다.[" + realRef +"="+ refTable +" : "+ e.getMessage() +"]" + "(프로그램: EFContentHandlerUnfix.java : PMAP 파일의 NEST_CHECK 오류)", e);
									throw new Exception("GT 에서 오류가 발생했습니다.[" + realRef +"="+ refTable +" : "+ e.getMessage() +"]" + "(프로그램: EFContentHandlerUnfix.java : PMAP 파일의 NEST_CHECK 오류)");
								}
							} else if (refTable.toUpperCase().startsWith("!=")) {
							    try {
                                    int bigo1 = Integer.parseInt(realRef);
                                    int bigo2 = Integer.parseInt(refTable.substring("!=".length()));
                                    if ( bigo1 != bigo2 ) {
										realCheck = refColumn;
   				                    	break;
                                    }
                                } catch (Exception e) {
									log.error("NOT Equal(!=) 에서 오류가 발생했습니다.[" + realRef +"="+ refTable +" : "+ e.getMessage() +"]" + "(프로그램: EFContentHandlerUnfix.java : PMAP 파일의 NEST_CHECK 오류)", e);
									throw new Exception("NOT Equal(!=) 에서 오류가 발생했습니다.[" + realRef +"="+ refTable +" : "+ e.getMessage() +"]" + "(프로그램: EFContentHandlerUnfix.java : PMAP 파일의 NEST_CHECK 오류)");
								}
                    		} else if (refTable.equals(realRef)) {
								realCheck = refColumn;
								break;
							}
						} // end for
						// No condition matched, so this table is skipped through breakLoop.
						// Parsing moves to the next nested table, or the screen loop ends.
						if (realCheck != null && !realCheck.equals("")) {
							pmpNest1 = realCheck;
						} else {
                        	breakLoop = true;
                            log.info("nest_check 일치조건이 없다." + pmpNestRef1 +"]");
						}
					}
				}
                if (breakLoop) {
					breakLoop = false;
					if (nestTableSize > nestTableIndex) {
						pmpTable = nextPMap.getTable(nestTableIndex++);
                    	loopCheck = true;
						efRs = new EFResultSet();
                	} else {
                  		loopCheck = false;
                	}
					continue;
				}
				// OPCODE에 따라 PMAP 명 변경
                boolean loopCheck1 = true;
                // A resolved second-level name loads another PMAP. Each of its tables is parsed in
                // order from the current cursor before control returns to the screen loop.
                if (pmpNest1 != null) {
                    int nestTableSize1 = 0;
                    int nestTableIndex1 = 0;

                    PMAP nextPMap1 = null;
                    TABLE pmpTable1 = null;

                    String pmpFile = "";
                    if (opcodechk1) { // 채널 PMP 명을 그대로 사용
						pmpFile = pmpNest1;
                    } else {  // OPCODE에 따라 PMAP 명 변경
						// Names taken from the received data must not contain '/', '\\' or NUL
						// before they are joined onto pmpdir.
						if (!isFileNameOnly(pmpNest1)) {
							log.error("지정된 NEST_REF 의 값이 잘못됨[" + pmpNestRef1 + "=" + pmpNest1 + "]" + "(프로그램: EFContentHandlerUnfix.java : 지정된 NEST_REF 의 값이 잘못됨)");
							throw new Exception("지정된 NEST_REF 의 값이 잘못됨[" + pmpNestRef1 + "=" + pmpNest1 + "]" + "(프로그램: EFContentHandlerUnfix.java : 지정된 NEST_REF 의 값이 잘못됨)");
						}
						pmpFile = cmConfig.getProperty(prefix +"pmpdir") + "/"+ pmpNest1 +".pmp";
                    }
                    log.info("스크린 테이블 NEST REF PMP 파일명 ["+ pmpFile +"]");
					PMapPool mapPool = new PMapPool();
                    try { 
						nextPMap1 = mapPool.getPMap(pmpFile);
                        nestTableSize1 = nextPMap1.getSize();
                    } catch (Exception e) {
                        log.error("업무pmap에서 파일이 존재하지 않습니다." + "[" + pmpFile +" : "+ e.getMessage() +"]" + "(프로그램: EFContentHandlerUnfix.java : PMAP 풀 생성 오류)", e);
						throw new Exception("업무pmap에서 파일이 존재하지 않습니다." + "[" + pmpFile +" : "+ e.getMessage() +"]" + "(프로그램: EFContentHandlerUnfix.java : PMAP 풀 생성 오류)");
					}
					if (nestTableSize1 > nestTableIndex1) {
						pmpTable1 = nextPMap1.getTable(nestTableIndex1++);
					}
                    // For each table of the second-level PMAP: read its rows, store it under its
                    // ID, then move on. When it is used up, the outer nested table advances too,
                    // or the screen loop ends.
                    while (loopCheck1) {
						// A table without an ID gets a default ID from the top-level index i, not
						// from its position in this PMAP.
						String pmpTableID = pmpTable1.getAttrValue("ID",getID(i));
						String pmpTableType = pmpTable1.getAttrValue("TYPE","FREE");
                        String pmpCountRef = pmpTable1.getAttrValue("COUNT_REF");
		                String strSum = pmpTable1.getAttrValue("SUM","false");
						boolean sumFlag = (new Boolean(strSum)).booleanValue();
						log.info("NEST REF PMP TABLE  ["+ pmpTableID +"]");
						// Row count rules: 1 by default. A GRID table without COUNT_REF repeats
						// until bin is used up. A COUNT_REF is either a literal number or a
						// "table.column" reference, and a reference to a table that cannot be
						// found gives 0 rows.
						int pmpCount = 1; // ==1일경우 loop 한번만 돈다고 정의
			                            			boolean everLoop = false;
						if ((pmpCountRef == null) && (pmpTableType.toUpperCase().equals("GRID"))) {
							everLoop = true;
                        } else if (pmpCountRef != null) { // COUNT_REF의 속성 분기하기 위한 부분  
							if (pmpCountRef.indexOf('.') < 0) {
								try {
									pmpCount = Integer.parseInt(pmpCountRef);
								} catch (NumberFormatException ne) {
									log.error("지정된 COUNT_REF 의 값이 잘못됨["+ pmpCountRef +" : "+ ne.getMessage() +"]" + "(프로그램: EFContentHandlerUnfix.java : COUNT_REF 오류)", ne);
									throw new Exception("지정된 COUNT_REF 의 값이 잘못됨["+ pmpCountRef +" : "+ ne.getMessage() +"]" + "(프로그램: EFContentHandlerUnfix.java : COUNT_REF 오류)");
								}
                            }	else { // '.' 포함되어 있음
								String refTable = getTableName(pmpCountRef);
								String refColumn = getColumnName(pmpCountRef);

                                try {
									EFResultSet rs = headRcs == null ? null : headRcs.getEFTable(refTable);
									if (rs == null) {
										rs = clientRecordSet.getEFTable(refTable);
									}
									if (rs == null) {
	                                    log.warn("지정된 테이블 "+ pmpTableID + " 의 COUNT_REF 의 값을 참조할수 없습니다.["+ pmpCountRef +"]");
										pmpCount = 0;
									}	else {
										pmpCount = Integer.parseInt(rs.getString(refColumn,0));
									}
								} catch (Exception se) {
									log.error("지정된 COUNT_REF 의 값이 잘못됨["+ pmpCountRef +" : "+ se.getMessage() +"]" + "(프로그램: EFContentHandlerUnfix.java : COUNT_REF 오류)", se);
									throw new Exception("지정된 COUNT_REF 의 값이 잘못됨["+ pmpCountRef +" : "+ se.getMessage() +"]" + "(프로그램: EFContentHandlerUnfix.java : COUNT_REF 오류)");
								}
                            }
						}    

						// The cursor check ends the loop even before the requested count, and it
						// is the only exit for a GRID table with no count.
						for (int j = 0; everLoop || j < pmpCount; j++ ) {
							if (curPos >= bin.length) break;
							efRow row = new efRow();
							if(jsEngine != null)
							jsEngine.setScope(new Integer(j),"__rowIndex"); // Count들을 지정해후면 __rowIndex 값이 0값부터 증가됨

							int ptblSz = pmpTable1.getSize(); // 한테이블에 칼럼수는 동일하다고 가정
							int type = 0;

							for (int k = 0; k < ptblSz; k++ ) {
								if (curPos >= bin.length) break;
								COLUMN pmpColumn = pmpTable1.getColumn(k);
								String columnID = pmpColumn.getAttrValue("ID")==null?getID(k):pmpColumn.getAttrValue("ID");
								String columnType = pmpColumn.getAttrValue("TYPE")==null?"CHAR":pmpColumn.getAttrValue("TYPE");
								// nestsize1 stays "0" in this path, so a column without a LEN
								// attribute reads zero bytes here.
								int columnLen = Integer.parseInt(pmpColumn.getAttrValue("LEN") == null ? nestsize1 :	pmpColumn.getAttrValue("LEN"));
								// Copies columnLen bytes starting at curPos. If the column runs
								// past the end of bin, the copy throws
								// ArrayIndexOutOfBoundsException.
								Object columnVal = getColumnValue(columnType.toUpperCase(),curPos,columnLen,bin);
														curPos += columnLen;
								// 첫 행에서만 컬럼 정보 생성
								if(j==0)
								{
									type = EFTypes.getEFSQLType(columnType);
									if(type == 0) 
										throw  new NullPointerException("TYPE [" + columnType +"]는 없는 TYPE이거나, 현재 지원하지 않는 TYPE입니다.");
									efColumn efCol = new efColumn(columnID,type);
									efRs.addColumn(efCol);
								}
                                row.add(columnID,columnVal);
                                // Value grammer
                                VALUE valElement = (VALUE)pmpColumn.getElement("VALUE");
								if(valElement != null){
									jsEngine.setScope(row,"row");
									String valScript = valElement.getScript();
									String valResult = jsEngine.eval(valScript);
									row.add(columnID,valResult);
                                }
							}
							// The row is added even if the column loop stopped early at the end of
							// bin, so the last row may be partial.
							try{
								efRs.addRow(row,sumFlag);
							}	catch (SQLException se) {
								se.printStackTrace();
								throw se;
							}
                        }
						clientRecordSet.addTable(pmpTableID,efRs);
						if (nestTableSize1 > nestTableIndex1) {
						  pmpTable1 = nextPMap1.getTable(nestTableIndex1++);
                          loopCheck1 = true;
						  efRs = new EFResultSet();
                        } else {
							loopCheck1 = false;
                            if (nestTableSize > nestTableIndex) {
								pmpTable = nextPMap.getTable(nestTableIndex++);
                                loopCheck = true;
								efRs = new EFResultSet();
							} else {
								loopCheck = false;
                            }
                        }
                    } //end while(loopCheck1) 
                    // Goes back to the screen loop test. pmpTable and loopCheck were already
                    // advanced or cleared in the inner loop.
                    continue;
                }
				// Plain path: no second-level PMAP applies, so this table's own columns are read
				// straight from the cursor.
				String pmpTableID = pmpTable.getAttrValue("ID",getID(i));
				String pmpTableType = pmpTable.getAttrValue("TYPE","FREE");
				String pmpCountRef = pmpTable.getAttrValue("COUNT_REF");
				String strSum = pmpTable.getAttrValue("SUM","false");
				boolean sumFlag = (new Boolean(strSum)).booleanValue();
				log.info("일반 TABLE 처리함 ["+ pmpTableID +"]");

				int pmpCount = 1; // ==1일경우 loop 한번만 돈다고 정의
				boolean everLoop = false;
				if ((pmpCountRef == null) && (pmpTableType.toUpperCase().equals("GRID"))) {
					everLoop = true;
				} else if (pmpCountRef != null) { // COUNT_REF의 속성 분기하기 위한 부분  
                    if (pmpCountRef.indexOf('.') < 0) {
						try {
						  pmpCount = Integer.parseInt(pmpCountRef);
						} catch (NumberFormatException ne) {
							log.error("지정된 COUNT_REF 의 값이 잘못됨["+ pmpCountRef +" : "+ ne.getMessage() +"]" + "(프로그램: EFContentHandlerUnfix.java : COUNT_REF 오류)", ne);
							throw new Exception("지정된 COUNT_REF 의 값이 잘못됨["+ pmpCountRef +" : "+ ne.getMessage() +"]" + "(프로그램: EFContentHandlerUnfix.java : COUNT_REF 오류)");
						}
                  } else { // '.' 포함되어 있음
					  	String refTable = getTableName(pmpCountRef);
						String refColumn = getColumnName(pmpCountRef);
                    	try {
							EFResultSet rs = headRcs == null ? null : headRcs.getEFTable(refTable);
							if (rs == null) {
								rs = clientRecordSet.getEFTable(refTable);
							}
		                    if (rs == null) {
								log.warn("지정된 테이블 "+ pmpTableID + " 의 COUNT_REF 의 값을 참조할수 없습니다.["+ pmpCountRef +"]");
								pmpCount = 0;
	                    	} else {
	      						pmpCount = Integer.parseInt(rs.getString(refColumn,0));
							}
                    	} catch (Exception se) {
							log.error("지정된 COUNT_REF 의 값이 잘못됨["+ pmpCountRef +" : "+ se.getMessage() +"]" + "(프로그램: EFContentHandlerUnfix.java : COUNT_REF 오류)", se);
							throw new Exception("지정된 COUNT_REF 의 값이 잘못됨["+ pmpCountRef +" : "+ se.getMessage() +"]" + "(프로그램: EFContentHandlerUnfix.java : COUNT_REF 오류)");
						}
					}
				}    

				for (int j = 0; everLoop || j < pmpCount; j++ ) {
					if (curPos >= bin.length) break;
					efRow row = new efRow();
					if(jsEngine != null)
					jsEngine.setScope(new Integer(j),"__rowIndex"); // Count들을 지정해후면 __rowIndex 값이 0값부터 증가됨
                    
					int ptblSz = pmpTable.getSize(); // 한테이블에 칼럼수는 동일하다고 가정
					int type = 0;
					for (int k = 0; k < ptblSz; k++ ) {
						if (curPos >= bin.length) break;
						COLUMN pmpColumn = pmpTable.getColumn(k);
						String columnID = pmpColumn.getAttrValue("ID")==null?getID(k):pmpColumn.getAttrValue("ID");
						String columnType = pmpColumn.getAttrValue("TYPE")==null?"CHAR":pmpColumn.getAttrValue("TYPE");
						// A column without LEN uses the length derived from the top-level
						// NEST_SIZE, or "0" when there was none.
						int columnLen = Integer.parseInt(pmpColumn.getAttrValue("LEN") == null ? nestsize : pmpColumn.getAttrValue("LEN"));
						Object columnVal = getColumnValue(columnType.toUpperCase(),curPos,columnLen,bin);
						curPos += columnLen;
						// 첫 행에서만 컬럼 정보 생성
						if (j == 0) {
							type = EFTypes.getEFSQLType(columnType);
							if (type == 0) throw  new NullPointerException("TYPE [" + columnType +"]는 없는 TYPE이거나, 현재 지원하지 않는 TYPE입니다.");
							efColumn efCol = new efColumn(columnID,type);
							efRs.addColumn(efCol);
						}
						row.add(columnID,columnVal);
						// Value grammer
						VALUE valElement = (VALUE)pmpColumn.getElement("VALUE");
						if (valElement != null) {
							jsEngine.setScope(row,"row");
							String valScript = valElement.getScript();
							String valResult = jsEngine.eval(valScript);
							row.add(columnID,valResult);
						}
						//첫 테이블 첫 컬럼값(OPCODE)의 순서 저장
                		if (i == 0 && k == 0) {
	                      	OPCodeOrder = OPCodeOrder + wu.objectToString(columnVal) + "|";
                        }
                    }
                    try{
						efRs.addRow(row,sumFlag);
                    } catch (SQLException se) {
						se.printStackTrace();
						throw se;
                    }
                }
				clientRecordSet.addTable(pmpTableID,efRs);
				// Advances through the nested PMAP, with a fresh result set for each table. When
				// it is used up, the outer loop moves to the next top-level table.
				if (nestTableSize > nestTableIndex) {
					pmpTable = nextPMap.getTable(nestTableIndex++);
                    loopCheck = true;
					efRs = new EFResultSet();
				} else {
					loopCheck = false;
				}
			}
			i++; 
		}
		// Builds the OMAP for the output. Its tables come from the LMAP of each parsed opcode, the
		// context's own OMAP, the receive-header LMAP and the oporder LMAP. Load failures are only
		// logged as warnings.
		LMapPool lmpPool = new LMapPool();
		OMAP baseomp = new OMAP();
		OMAP omp = null;
		LMAP lmp = null;
		boolean isOPScreen = false;
		try {
			// Copies only the COMPRESS attribute from the context's OMAP, and only when it is set.
			String compress = context.getLMAP().getOMap().getAttrValue("COMPRESS");
			if (compress != null) baseomp.setAttribute("COMPRESS",compress);
		} catch (Exception e) {
			log.warn("exception",e);
		}
                //OPCODE값에 따라 수신i/f해당 LMP 호출.    
		String opCode[] = wu.StringToArray(OPCodeOrder,"|");
		String name = null;
		String value = null;
                
		String opname = "";
		// Every opcode other than the configured op_code is renamed by the same range rules as the
		// PMAP names and loads lmpdir/<name>.lmp. For example, "1500" with rule "1000-1999.AB"
		// loads AB1500.lmp and appends "AB1500|" to opname.
		for (int opi = 0; opi < opCode.length; opi++) {
			boolean rename = false;               
			value = opCode[opi];

			if (!value.equals(cmConfig.getProperty(prefix + "op_code"))) {
				//NAMING기반으로 OPCODE에 따라 LMP명 설정          
				String pmpNaming = cmConfig.getProperty(prefix + "naming");                
				String[] namingRule = wu.StringToArray(pmpNaming,";");
                    for(int namei = 0; namei < namingRule.length; namei++) {
			   String namekey = getTableName(namingRule[namei]);
			   String namevalue = getColumnName(namingRule[namei]);
			   String namekey1 = getTableName(namekey,"-");
			   String namekey2 = getColumnName(namekey,"-");

			   try {
			      int checkkey = Integer.parseInt(value);
			      int checkkey1 = Integer.parseInt(namekey1);
			      int checkkey2 = Integer.parseInt(namekey2);

			      if ((checkkey1 <= checkkey) && (checkkey <= checkkey2)) {
                    value = namevalue + value;
			         rename = true;
				    break;
			      }
		       } catch (Exception ignore) {
		            log.warn("exception",ignore);
		       }
	        }
		// As in the PMAP path, an opcode no rule covers falls back to naming.default.
		if (!rename) {
               value = cmConfig.getProperty(prefix + "naming.default");
		}
			opname = opname + value + "|";
			String relmp = null;
			try {
                relmp = cmConfig.getProperty(prefix +"lmpdir") +"/"+ value +".lmp";
                lmp = lmpPool.getLMap(relmp);
                omp = lmp.getOMap();
				for( int i1=0; i1 < omp.getSize(); i1++) {
					try {
					  TABLE ompTable = omp.getTable(i1);
					  String ompTableID = ompTable.getAttrValue("ID",getID(i1));
					  baseomp.addTable(ompTableID,ompTable);
					} catch (Exception e) {
						if (log.isWarnEnabled())
							log.warn(""+ e);
					}
                }
            } catch (IOException ex) {
			  if (log.isWarnEnabled())
            	          log.warn(""+ ex);
            } catch (Exception e) {
			  if (log.isWarnEnabled())
                    log.warn(""+ e);
			}
            } else { // processing default op screen
			opname = opname + value + "|";
			isOPScreen = true; 
		}
	}            
	try {
		// 기본 OP 화면의 OMAP 추가
		if (isOPScreen && !ompNouse) {
			omp = context.getLMAP().getOMap();
			for (int i1=0; i1 < omp.getSize(); i1++) {
	                     try {
			  TABLE ompTable = omp.getTable(i1);
			  String ompTableID = ompTable.getAttrValue("ID",getID(i1));
			  baseomp.addTable(ompTableID,ompTable);
	                     } catch (Exception e) {
			if (log.isWarnEnabled())
                         log.warn(""+ e);
			}
			}
		}
        } catch (Exception e) {
        	if (log.isWarnEnabled())
                  log.warn(""+ e);
        }
	// 수신 헤더 LMP 의 OMAP 중 아직 없는 테이블만 추가
        String relmp;
			try {
			  // The receive-header LMAP adds a table only when baseomp has none under that ID, so
			  // tables already added from opcode LMAPs take precedence.
			  relmp = cmConfig.getProperty(prefix +"lmpdir") + "/" + cmConfig.getProperty(prefix +"header.receive");
        lmp = lmpPool.getLMap(relmp); 
        omp = lmp.getOMap();        

					for( int i1=0; i1 < omp.getSize(); i1++) {
						try {
				      TABLE ompTable = omp.getTable(i1);
				      String ompTableID = ompTable.getAttrValue("ID",getID(i1));
					TABLE testTABLE = baseomp.getTable(ompTableID);
                if (testTABLE == null) {
					  baseomp.addTable(ompTableID,ompTable); // add header..
					}
                        } catch (Exception e) {
                        	if (log.isWarnEnabled())
				  log.warn(""+ e);
                        }
					}
                } catch (IOException ex) {
				  if (log.isWarnEnabled()) log.warn(""+ ex);
                } catch (Exception e) {
                    if (log.isWarnEnabled())log.warn(""+ e);
		}

				try {
				  // oporder LMP 의 OMAP 추가
				  relmp = cmConfig.getProperty(prefix +"lmpdir") + "/" + cmConfig.getProperty(prefix +"oporder");
				  lmp = lmpPool.getLMap(relmp); 
				  omp = lmp.getOMap();        

					for( int i1=0; i1 < omp.getSize(); i1++) {
						try {
				      TABLE ompTable = omp.getTable(i1);
				      String ompTableID = ompTable.getAttrValue("ID",getID(i1));
					baseomp.addTable(ompTableID,ompTable);
                        } catch (Exception e) {
							if (log.isWarnEnabled()) log.warn(""+ e);
                        }
					}
				} catch (IOException ex) {
					if (log.isWarnEnabled()) log.warn(""+ ex);
				} catch (Exception e) {
                    if (log.isWarnEnabled()) log.warn(""+ e);
            	}

                //요청에 OPNAME저장
            	context.getRequest().put(cmConfig.getProperty(prefix + "opkey"),opname);

                //컨텍스트에 최종적용된 OMAP값 처리
            	context.put("_OMAP_UNFIX",baseomp);
				log.debug("efmapunfix new omap 결과["+ baseomp +"");
            log.debug("makeRecordSet() : End");
		return clientRecordSet;

    	}

	    /**
	     * convertion column id
	     * @param int
	     * @return String
	     */
	    private String getID(int index) {
			// Default ID for an element at the given position, for example 3 gives "ID3".
			return "ID" + index;
	    }

	    /**
	     * 디렉토리 구분자를 포함하지 않는 파일명인지 확인
	     * @param String
	     * @return boolean
	     */
	    private boolean isFileNameOnly(String name) {
			// True only when the name contains no '/', no '\\' and no NUL character.
			return name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
	    }

	    /**
	     * getTableName(String) : columnRef에서 테이블이름을 구함
	     * @param String
	     * @return String
	     */
	    private String getTableName(String columnRef) throws Exception {
			// Text before the first '.', or null if there is none. "HD.LEN" gives "HD".
			int dotIndex = columnRef.indexOf('.');
			if (dotIndex < 0) {
			    return null;
			}
			return (columnRef.substring(0,dotIndex));
	    }

	    /**
	     * Same split on the first occurrence of keyString. "1000-1999" with "-" gives "1000".
	     */
	    private String getTableName(String columnRef,String keyString) throws Exception {
			int dotIndex = columnRef.indexOf(keyString);
			if (dotIndex < 0) {
			    return null;
			}
			return (columnRef.substring(0,dotIndex));
	    }

	    /**
	     * getColumnName(String) : columnRef에서 컬럼명을 구함
	     * @param String
         * @return String
	     */
	    private String getColumnName(String columnRef) throws Exception {
			// Text after the first '.', so "A.B.C" gives "B.C", and null if there is no dot.
			int dotIndex = columnRef.indexOf('.');
			if (dotIndex < 0) {
			    return null;
			}
			return (columnRef.substring(dotIndex+1));
	    }
        
        /**
         * Counterpart of the two-argument getTableName. "1000-1999" with "-" gives "1999". A
         * multi-character key skips only its first character.
         */
        private String getColumnName(String columnRef,String keyString) throws Exception {
			int dotIndex = columnRef.indexOf(keyString);
			if (dotIndex < 0) {
			    return null;
			}
			return (columnRef.substring(dotIndex+1));
	    }

	    /**
	    * byte배열에서 지정된 위치의 값을 가져옴
	    * @param String (값에 대한 TYPE),int(시작값),int(얻으려고 하는 길이)
	    * @return Object
	    * @throws Exception
	    */
	private Object getColumnValue(String type,int start,int len,byte[] bin) throws Exception
	{
          // Copies bin[start .. start+len-1] into a new array. A zero length gives an empty array,
          // and a range past the end of bin throws.
          byte colByte[] = new byte[len];           
          for(int i=start; i<start+len; i++)
          	colByte[i-start] = bin[i];
          return  colByte;
	}

	private Object getColumnValue(String type,byte bin[]) throws Exception
	{
          // Returns the given token array itself, with no copy.
          return  bin;
	}

    /**
     * byte 배열을 int로 변환
     * @param byte
     * @return int
     * @throws Exception
     */
	public int ByteToInt(byte byt[]) throws Exception
	{
		// Reads the bytes as a big-endian unsigned number. A negative byte is rebuilt as (b &
		// 0x7F) + 128, its unsigned value. {0x01, 0xFF} gives 1, then 256 + 255 = 511. An empty
		// array gives 0, and above four bytes the earliest bytes are shifted out of the int.
		int val = 0;byte temp = 0;
		for(int i=0 ; i<byt.length ; i++)
		{
			val = val<<8;
			temp = byt[i];
			if(temp < 0) 
			{
				temp = (byte)(temp&0x7F);
				val += temp;
				val += 128;
			}
			else
			{
				val += temp;
			}
		}
		return val;
	}
	public EFRecordSet getHeadRcs() {
		return headRcs;
	}
	/**
	 * Set this before getEFRecordSet so header references and the script "header" binding see the
	 * parsed header.
	 */
	public void setHeadRcs(EFRecordSet headRcs) {
		this.headRcs = headRcs;
	}

}
