/*
 * Collects call arguments for an EJB from the mapped SOURCE and sends them through a protocol
 * connection, returning the record set that connection yields. makeInput reads the bean name,
 * type, JNDI name and method from the SOURCE. It then turns each TABLE into a result set whose
 * column values come from scripts on the shared jsEngine or from getSourceValue, and wraps them
 * all in one EFEjbElement. getContent runs makeInput first, then opens an EFConnection for the URL
 * and context, hands it that single element and reads its content.
 */
package com.melvarix.wasf.dom;

import FESI.jslib.JSException;

import com.melvarix.wasf.common.Global;
import com.melvarix.wasf.common.UserRequest;
import com.melvarix.wasf.common.UserSession;
import com.melvarix.wasf.common.WasfContext;
import com.melvarix.wasf.efsql.EFRecordSet;
import com.melvarix.wasf.efsql.EFResultSet;
import com.melvarix.wasf.efsql.EFTypes;
import com.melvarix.wasf.efsql.efColumn;
import com.melvarix.wasf.efsql.efRow;
import com.melvarix.wasf.protocol.EFConnection;
import com.melvarix.wasf.protocol.Protocol;
import com.melvarix.wasf.wjs.ScriptEngine;
import com.melvarix.wasf.xmlmap.COLUMN;
import com.melvarix.wasf.xmlmap.SOURCE;
import com.melvarix.wasf.xmlmap.ScriptableElement;
import com.melvarix.wasf.xmlmap.TABLE;

import java.sql.SQLException;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EFEjb2DSMgr extends DSMgr
{
	static Log log = LogFactory.getLog( EFEjb2DSMgr.class );

	public EFEjb2DSMgr(
		String url,SOURCE src,UserRequest in,UserSession us, Global g,
		Hashtable aFromJS, DataSourceMap ds,ScriptEngine jsEngine)
	{
		super(url, src, in, us , g, aFromJS, ds, jsEngine);
		log.debug("EFEjb2DSMgr end");
	}

	public EFEjb2DSMgr(WasfContext context)
	{
		super(context);
	}

/*
<SOURCE TYPE="EJBS" BEANNAME="sample.ejb.SampleFinder" JNDI="java:comp/env/ejb/SampleFinder" METHOD="" BEANTYPE="session">
	<TABLE ID="bean" >
		<COLUMN REF="@varname(0)" />
	</TABLE>
</SOURCE>
*/

	private EFEjbElement makeInput() throws JSException, InvalidReferenceException
	{
		// Script failures in an IF, COUNTREF, REF or VALUE script propagate as JSException;
		// unresolved column references and bad COUNT_REF values are absorbed.
		log.debug("makeInput() begin");
		ScriptableElement scriptElement =null;
		EFRecordSet rcs = new EFRecordSet();
		// All Entity Beans parameter
		String beanName = mapSource.getAttrValue("BEANNAME");
		// BEANTYPE defaults to session; the other bean attributes are passed unchanged into the
		// EFEjbElement.
		String beanType	=  mapSource.getAttrValue("BEANTYPE", "session");
		String beanJndi = mapSource.getAttrValue("JNDI");
		String beanMethod = mapSource.getAttrValue("METHOD");

		// All Entity Beans parameter end

		for(int h = 0; h < mapSource.getSize(); h++)
		{
			// Resets __rowIndex so this table's IF and COUNTREF scripts see row 0 rather than the
			// previous table's last index.
			if(jsEngine != null) jsEngine.setScope(new Integer(0), "__rowIndex");

			EFResultSet rs = new EFResultSet();
			TABLE tmpTable = mapSource.getTable(h);
			String tableID = tmpTable.getAttrValue("ID", "rs"+h);
			String sumData = tmpTable.getAttrValue("SUM", "false");
			String countRef = tmpTable.getAttrValue("COUNT_REF");

			String fsizeStr  = tmpTable.getAttrValue("FETCHSIZE");

			int fetchSize =  -1;

			if(jsEngine != null){	// for JS
				scriptElement = (ScriptableElement) tmpTable.getElement("IF");
				if(scriptElement != null) {
					try {
						// Only a script result equal to true, in any letter case, keeps the table;
						// anything else, including null, skips it.
						if(! new Boolean( jsEngine.eval(scriptElement.getScript()) ).booleanValue()) {
							continue;	// pass this Table element..
						}
					} catch (JSException je) {
						throw je;
					}
				}
			}

			// FETCHSIZE is optional; a missing or non-numeric value leaves fetchSize at -1, and
			// the value is used only when the table ID is bean.
			if(fsizeStr != null)
			{
				try
				{
					fetchSize = Integer.parseInt( fsizeStr);
				}
				catch(NumberFormatException ne)
				{
					log.error("SQL Table의 FETCHSIZE 속성이 숫자값이 아닙니다!!");
				}
			}

			int rowCount = -1;
			try
			{
				// A table without columns keeps rowCount at -1, so no rows are built, but an empty
				// result set is still added under its ID. Here COUNT_REF applies to every table:
				// "3" gives three rows, and an unparsable value is logged and leaves one row.
				if(tmpTable.getSize() > 0) {
					rowCount = 1;
					if(jsEngine != null)
					{
						scriptElement = (ScriptableElement) tmpTable.getElement("COUNTREF");
						if(scriptElement != null)
							countRef = jsEngine.eval(scriptElement.getScript()) ;
					}
					if(countRef != null) {
						try {
							rowCount = Integer.parseInt(countRef);
						} catch (NumberFormatException nne) {
							try {
								rowCount= Integer.parseInt(getSourceValue(countRef));
							} catch (NumberFormatException ne) {
								log.error("TABLE["+tableID+"] 의 COUNT_REF 속성의 값이 Number가 아닙니다!!");
							} catch (InvalidReferenceException ire)
							{
								// from getSourceValue() Exception
							}
						}
					}
				}
				/*************************** 동적 COLUMN 변수 설정	*************************/
				int [] tmpColumnType = new int[tmpTable.getSize()];

				StringBuffer keyValueKey,keyValue;
				keyValueKey = new StringBuffer();
				keyValue = new StringBuffer();
				for(int i=0; i<rowCount; i++) {
					efRow row = new efRow();
					if(jsEngine != null) jsEngine.setScope( new Integer(i), "__rowIndex");
					for(int j=0; j<tmpTable.getSize(); j++){
						COLUMN tmpColumn= tmpTable.getColumn(j);
						String inputRef = tmpColumn.getAttrValue("REF");
						String defaultVal = tmpColumn.getAttrValue("DEFAULT");

						String columnVal = null; // both of java and JS has codes
						String columnID = tmpColumn.getAttrValue("ID", "COL" + j);
						// An InvalidReferenceException from resolving REF leaves columnVal null
						// without logging.
						try
						{
							if( jsEngine != null)
							{
								scriptElement = (ScriptableElement)tmpColumn.getElement("REF");
								if(scriptElement != null)
									inputRef = jsEngine.eval(scriptElement.getScript());
								scriptElement = (ScriptableElement)tmpColumn.getElement("VALUE");
								if(scriptElement != null)
									columnVal = jsEngine.eval(scriptElement.getScript());
								else
									columnVal = getSourceValue(inputRef, i, defaultVal);
							}
							else
							{
								columnVal = getSourceValue(inputRef, i, defaultVal);
							}
						}
						catch (InvalidReferenceException ire)
						{
							// unresolved reference leaves the column value null
						}
						log.debug("COLUMN " + "ID=[" + columnID +"],REF=["+inputRef+"],DEFAULT=[" + defaultVal +"],VALUE=[" + columnVal +"]");
						if(i==0)	// only i=0 === been executed...
						{
							rs.addColumn(tmpColumn.getColumn(columnID));
							tmpColumnType[j] = tmpColumn.getColumn(columnID).getColType();
							// For the table with ID bean, an INT column named fetchsize is added
							// right after the first column definition, and its value is set only
							// in row 0.
							if(j==0) {
								if(tableID.equals( "bean"))
								{
									//	key for Fetching Block Size........ in StateFul EJBs
									rs.addColumn(new efColumn("fetchsize",EFTypes.getEFSQLType("INT")));
									row.add("fetchsize", new Integer(fetchSize));

								} // if(tableID
							}
						}
						row.add( columnID, columnVal, tmpColumnType[j]);
					}	// for(j) END
					rs.addRow(row);
				}// for(i) END
			}	catch (SQLException se) {
				log.error(se);
			}
			// Stores each result set under its table ID; tables skipped by their IF script leave
			// no entry.
			rcs.addResultSet(tableID,rs);	// Instance  rcs
		}          // for h .... mapSource.getSize() end
		// Puts every result set into one EFEjbElement named ejbreturn, together with the bean
		// attributes read above.
		EFEjbElement EJBs = new EFEjbElement("ejbreturn",beanName, beanType, beanJndi, beanMethod,rcs);
		log.debug("makeInput() end");

		return EJBs;
	}	// makeInput()

	public EFRecordSet getContent()
	{
		log.debug("getContent() begin");
		EFEjbElement inEJB = null;
		EFRecordSet efrs = null;
		try
		{
			inEJB= makeInput();
		}
		catch (JSException e)
		{
			// A script or reference failure returns an empty record set carrying WASF result 40210
			// and the exception message, without opening any connection.
			efrs = new EFRecordSet();
			efrs.setWASFResult(40210, e.getMessage());
			return  efrs;
		}
		catch (InvalidReferenceException ire)
		{
			efrs = new EFRecordSet();
			efrs.setWASFResult(40210, ire.getMessage());
			return  efrs;
		}
		// The connection takes an array, which here holds exactly the one element built above.
		EFEjbElement[] inEJBs = {inEJB};
		EFConnection uc = null;
		try
		{
			// Any failure while opening the connection or reading its content is logged, and
			// getContent then returns null because efrs was never assigned.
			Protocol p = new Protocol(getURL(),context);
			uc = (EFConnection) p.openConnection();
			uc.setEJBs(inEJBs);
			efrs = (EFRecordSet) uc.getContent();
		}
		catch(Exception e)
		{log.error("in getContent: Protocol.openConnection() 실패입니다.", e);}
		log.debug("getContent() end");
		return  efrs;
	}
}
