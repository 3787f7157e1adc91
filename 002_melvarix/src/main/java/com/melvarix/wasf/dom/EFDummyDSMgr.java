/*
 * Builds an EFRecordSet from the table and column mapping of the configured source, without
 * querying a database, and then uses the request URL's host to decide on rolling back the global
 * transaction. getContent calls makeInput, which walks each TABLE of mapSource. A table can be
 * skipped by an IF script, grid tables get a derived row count, and each column is filled from a
 * script, a source reference or a default before the formatter runs. When the host is "commit",
 * sources named in the first result set are checked by their WASFCODE. A "rollback" host clears
 * the 2PC manager flag outright.
 */
package com.melvarix.wasf.dom;

import FESI.jslib.JSException;

import com.melvarix.plug.Plugger;
import com.melvarix.wasf.common.Global;
import com.melvarix.wasf.common.UserRequest;
import com.melvarix.wasf.common.UserSession;
import com.melvarix.wasf.common.WasfContext;
import com.melvarix.wasf.efsql.EFRecordSet;
import com.melvarix.wasf.efsql.EFResultSet;
import com.melvarix.wasf.efsql.efRow;
import com.melvarix.wasf.protocol.Protocol;
import com.melvarix.wasf.util.FormatBase;
import com.melvarix.wasf.wjs.ScriptEngine;
import com.melvarix.wasf.xmlmap.COLUMN;
import com.melvarix.wasf.xmlmap.SOURCE;
import com.melvarix.wasf.xmlmap.ScriptableElement;
import com.melvarix.wasf.xmlmap.TABLE;

import java.sql.SQLException;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EFDummyDSMgr extends DSMgr
{
	static Log log = LogFactory.getLog( EFDummyDSMgr.class );

	public EFDummyDSMgr(String url,SOURCE src,UserRequest in,UserSession us, Global g,Hashtable aFromJS, DataSourceMap ds,ScriptEngine jsEngine)
	{
		super(url, src, in, us , g, aFromJS, ds ,jsEngine);
		log.debug("EFDummyDSMgr end");
	}

	public EFDummyDSMgr(WasfContext context)
	{
		super(context);
	}

	private EFRecordSet makeInput()
		throws JSException,InvalidReferenceException
	{
		log.debug("makeInput() begin");
		EFRecordSet rcs = new EFRecordSet();
		FormatBase fo= Plugger.getFormatter();	// get Reference of default Formatter plugin
		ScriptableElement scriptElement =null;

		for(int h = 0; h < mapSource.getSize(); h++)
		{
			// Resets the script-visible row index to 0 before each table, so IF and COUNTREF
			// scripts see the first row.
			if(jsEngine != null) jsEngine.setScope(new Integer(0), "__rowIndex");

			EFResultSet rs = new EFResultSet();
			TABLE tmpTable = mapSource.getTable(h);
			// ID falls back to "rs" plus the table position, e.g. "rs2" for the third table, and
			// TYPE falls back to "free".
			String tblID = tmpTable.getAttrValue("ID", "rs"+h);
			String tblType = tmpTable.getAttrValue("TYPE", "free");
			String sumData = tmpTable.getAttrValue("SUM", "false");
			String countRef = tmpTable.getAttrValue("COUNT_REF");

			int fetchSize =  -1;

			if(jsEngine != null){	// for JS
				scriptElement = (ScriptableElement) tmpTable.getElement("IF");
				if(scriptElement != null) {
					try {
						// The script result is parsed as a boolean, so anything other than "true"
						// (case-insensitive) skips the table and it never reaches rcs.
						if(! new Boolean( jsEngine.eval(scriptElement.getScript()) ).booleanValue()) {
							continue;	// pass this Table element..
						}
					} catch (JSException je) {
						throw je;
					}
				}
			}
			int rowCount = -1;
			// A table with no columns is skipped entirely and produces no result set.
			if(tmpTable.getSize() < 1) {
				continue;
			}
			try {
				// Non-grid tables always produce exactly one row.
				rowCount=1;
				if( tblType.equals("grid") ) {
					if(jsEngine != null) scriptElement = (ScriptableElement) tmpTable.getElement("COUNTREF");
					if(scriptElement !=null)
						countRef = jsEngine.eval(scriptElement.getScript()) ;
					/*************************** ROW Count 설정	*************************/
					if(countRef != null) {
						try {
							// COUNT_REF is first read as a literal number, e.g. "12" gives 12
							// rows. If that fails it is resolved as a source reference, and if
							// neither parses rowCount stays 1.
							rowCount = Integer.parseInt(countRef);
						} catch (NumberFormatException nne) {
							try {
								rowCount= Integer.parseInt(getSourceValue(countRef));
							} catch (NumberFormatException ne) {
								log.error("TABLE["+tblID+"] 의 COUNT_REF 속성의 값이 Number가 아닙니다!!");
							} catch (InvalidReferenceException ire)
							{
								// from getSourceValue() Exception
							}
						}
					}
				}	// Grid 일때 end
				/*************************** 동적 COLUMN 변수 설정	*************************/
				int [] tmpColumnType = new int[tmpTable.getSize()];
				for(int i=0; i<rowCount; i++) {
					efRow row = new efRow();
					// Exposes the current row index so column scripts can return per-row values.
					if(jsEngine != null) jsEngine.setScope( new Integer(i), "__rowIndex");
					for(int j=0; j<tmpTable.getSize(); j++) {
						COLUMN tmpColumn= tmpTable.getColumn(j);
						String inputRef = tmpColumn.getAttrValue("REF");
						String defaultVal = tmpColumn.getAttrValue("DEFAULT");
						String colFormat = tmpColumn.getAttrValue("FORMAT");
						String columnVal = null;
						// JS Script Binding ---- COL 의 변수값을 Script로 설정하고자 할때
						if(jsEngine != null) {
							scriptElement = (ScriptableElement)tmpColumn.getElement("REF");
							if(scriptElement != null)
								inputRef = jsEngine.eval(scriptElement.getScript());

							scriptElement = (ScriptableElement)tmpColumn.getElement("VALUE");
						} // JS Binding end
						if(scriptElement != null)
							columnVal = jsEngine.eval(scriptElement.getScript());
						else
						{
							try
							{
								// Resolves the reference for row i with the DEFAULT fallback; on
								// an invalid reference the error is logged, and columnVal stays
								// null but is still formatted and added.
								columnVal = getSourceValue(inputRef, i, defaultVal);
							}
							catch (InvalidReferenceException ire)
							{
								String columnID = tmpColumn.getAttrValue("ID");
								log.error("COLUMN id ["+ columnID + "]의 Ref ["+inputRef+"]에서 값을 가져오다가 ["+ire.getMessage()+"]가 발생했습니다.");
							}
						}
						// Format 변수에 값이 있으면 Formatting 수행 -------------------------
						if( colFormat != null ) {
							// Formatting runs after value resolution, so scripted values are
							// formatted too.
							columnVal = fo.format(context,columnVal, colFormat);
						}	// if format
						// Column Instance Update -------begin
						String columnID = tmpColumn.getAttrValue("ID", "COL" + j);
						// Column definitions and types are registered only on row 0; later rows
						// reuse tmpColumnType[j].
						if(i==0) {
							rs.addColumn(tmpColumn.getColumn(columnID));
							tmpColumnType[j] = tmpColumn.getColumn(columnID).getColType();
						}
						row.add( columnID, columnVal, tmpColumnType[j]);
					}	// for(j) END
					rs.addRow(row);
				}// for(i) END
			}	catch (SQLException se) {
				log.error(se);
			}
			// Every table not skipped is added, even one that an SQLException stopped part way.
			rcs.addTable(tblID,rs);	// Instance  rcs
		}          // for h .... mapSource.getSize() end
		log.debug("makeInput() end");
		return rcs;
	}	// makeInput()

	public EFRecordSet getContent() {
		log.debug("getContent() begin");
		EFRecordSet inputRcs = null;
		try {
			inputRcs= makeInput();

			try	{
				// The URL host selects the transaction action; any other host leaves the flag
				// untouched.
				String host = new Protocol(getURL()).getHost();
				if(host.equals("commit")){
					EFResultSet rs = inputRcs.getEFResultSet(0);
					String source = "";
					rs.next();
					for(int i = 0; i < rs.getColumns().size(); i++){
						// Each column value of the current row names a source whose WASFCODE is
						// read at row 0 from the data source map.
						source = rs.getString(i+1, 0);
						String status = (String)context.getDataSourceMap().get(source+".WASFCODE",0);
						// Any status other than "70000", including null, clears the global flag;
						// the loop continues, so every failing source is logged.
						if(!"70000".equals(status)){
							log.debug("EFDummy_Source=" + source + " Fail => Rollback 셋팅");
							
							try{
								if(context.get2PCMGR() != null){ //2PC Manger 시작.
									context.get2PCMGR().changeFlag(false); // Global Transaction Rollback flag (true : OK , false : Not OK)
								}
							}catch(Exception e){}
						}
					}
				}else if(host.equals("rollback")){
					context.get2PCMGR().changeFlag(false);
					log.debug("EFDummy rollback!");
				}
			}catch(Exception e){}
			
		} catch (JSException je) {
			// A script or reference failure in makeInput yields an empty record set carrying code
			// 40210 and the exception message.
			inputRcs = new EFRecordSet();
			inputRcs.setWASFResult(40210, je.getMessage());
			return inputRcs;
		} catch (InvalidReferenceException ire) {
			inputRcs = new EFRecordSet();
			inputRcs.setWASFResult(40210, ire.getMessage());
			return inputRcs;
		}
		log.debug("getContent() end");
		return inputRcs;
	}
}
