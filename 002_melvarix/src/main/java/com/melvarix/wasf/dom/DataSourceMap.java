/*
 * Maps source IDs to EFRecordSets and keeps key order through SequencedHashMap, so entries can
 * also be reached by position. The dotted-key get resolves a source's status fields, a table, or a
 * column value at a row. getStatusTable reuses that lookup to build a four-row summary of each
 * source's status codes and messages. The positional getters and toString treat stored values as
 * EFRecordSet.
 */
package com.melvarix.wasf.dom;

import com.melvarix.wasf.efsql.EFRecordSet;
import com.melvarix.wasf.efsql.EFResultSet;
import com.melvarix.wasf.efsql.efColumn;
import com.melvarix.wasf.efsql.efRow;
import com.melvarix.wasf.supp.Logable;
import com.melvarix.wasf.util.SequencedHashMap;
import com.melvarix.wasf.util.WasfUtil;

import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DataSourceMap extends SequencedHashMap implements Logable {

    /****************************************************************************
            Field
    ****************************************************************************/
    
    static Log log =
        LogFactory.getLog(
            DataSourceMap.dataSourceMapClass == null
                ? (DataSourceMap.dataSourceMapClass =
                    loadClass("com.melvarix.wasf.dom.DataSourceMap"))
                : DataSourceMap.dataSourceMapClass);
    /**
     * Filled while log is being initialized, which runs first: it is still null then, so loadClass
     * resolves the class once and caches it here.
     */
    static Class dataSourceMapClass;

    /***************************************************************************
            Methods
    ***************************************************************************/

    public final Object get(int rcsIndex) {
        return super.get(rcsIndex);
    }

    /**
     * Table..
     */
    public final Object get(int rcsIndex, int rsIndex) {
        // Finds the record set by position, then the table inside it by position; a missing record
        // set yields null.
        EFRecordSet rcs = (EFRecordSet) super.get(rcsIndex);
        if (rcs == null) return null;
        else return rcs.getEFTable(rsIndex);
    }

    /**
     *
     * CUR_ROW_DATA.&lt;SOURCE ID&gt;.[WASFCODE | WASFMSG | USERCODE | USERMSG]
     * 또는
     * CUR_ROW_DATA.&lt;SOURCE ID&gt;.&lt;TABLE ID&gt;.[WASFCODE | WASFMSG | USERCODE | USERMSG]
     * 또는
     * CUR_ROW_DATA.&lt;SOURCE ID&gt;.&lt;TABLE ID&gt;.&lt;COLUMN ID&gt;
     * @param  String key
     * @param  int   rowIndex
     * @return Object
     * @signature   public final Object get(String key, int rowIndex)

     */
    public final Object get(String key, int rowIndex) {
        // key : srcID.tblID.colID
        String srcName = null;
        String tblName = null;
        String colName = null;

        // Splits only at the first two dots: "emp.list.NAME" gives source "emp", table "list" and
        // column "NAME", while "emp.list.A.B" leaves "A.B" as the column; a key without a dot goes
        // straight to the plain lookup at the end.
        int index = key.indexOf('.');
        if (index > -1) {
            srcName =  key.substring(0, index);
            String tblFullName = key.substring(index+1);
            index = tblFullName.indexOf('.');
            if (index > -1) {
                tblName =  tblFullName.substring(0, index);
                colName =  tblFullName.substring(index+1);
                // rs is null when either the source or the table is missing; status branches then
                // log and return null, and column branches return null through their catch.
                EFRecordSet src = (EFRecordSet) super.get(srcName);
                EFResultSet rs = src == null ? null : src.getEFTable(tblName);
                // For an indexed column the row comes from the number inside the name, not from
                // rowIndex; any failure, such as a null table or a non-numeric index, yields null.
                if (WasfUtil.isIndexedColumn(colName)) {
                    // colName[n] --> n-th index
                    String[] ic = WasfUtil.getIndexedColumn(colName);
                    try {
                        return rs.getString(ic[0], Integer.parseInt(ic[1]));
                    } catch (Exception ex) { return null; }
                } else if (colName.equals("WASFCODE")) {
                    if (rs != null) {
                        return String.valueOf(rs.getWASFState());
                    }
                    log.debug("지정된 TABLE ID = [" + srcName + "." + tblName
                        + "] 가 없습니다. "); return null;
                } else if (colName.equals("WASFMSG")) {
                    if (rs != null) {
                        return rs.getWASFMsg();
                    }
                    log.debug("지정된 TABLE ID = [" + srcName + "." + tblName
                        + "] 가 없습니다. "); return null;
                } else if (colName.equals("USERCODE")) {
                    if (rs != null) {
                        return rs.getUserState();
                    }

                    log.debug("지정된 TABLE ID = [" + srcName + "." + tblName
                        + "] 가 없습니다. "); return null;
                } else if (colName.equals("USERMSG")) {
                    if (rs != null) {
                        return rs.getUserMsg();
                    }

                    log.debug("지정된 TABLE ID = [" + srcName + "." + tblName
                        + "] 가 없습니다. "); return null;
                } else if (colName.equals("ROWCOUNT")) {
                    if (rs != null) {
                        return ""+rs.getRowCount();
                    }
                    log.debug("지정된 TABLE ID = [" + srcName + "." + tblName
                        + "] 가 없습니다. "); return null;
                } else {
					try{
    					log.debug("movie_dsm_v2_CurRowColumn " + colName+ "rowIndex "+ rowIndex);
                    	// rowIndex selects the row; an unknown column, a bad row or a null table
                    	// is caught and returned as null.
                    	String result = rs.getString(colName, rowIndex);
                    	log.debug("movie_dsm_v3" + result);
                    	return result;
                	}catch(Exception e) { return null; }
                }
            } else { // 데이터셋 상태정보인지를 알아 본다, maybe...
                // Two-part keys address the record set itself: the four status keywords read its
                // own status, and any other second part is treated as a table ID.
                if (tblFullName.equals("WASFCODE")) {
                    EFRecordSet src = (EFRecordSet) super.get(srcName);
                    if (src != null) {
                        return String.valueOf(src.getWASFState());
                    }
                    log.debug("지정된 SOURCE ID = " + srcName + " 가 없습니다. "); return null;
                } else if (tblFullName.equals("WASFMSG")) {
                    EFRecordSet src = (EFRecordSet) super.get(srcName);
                    if (src != null) {
                        return src.getWASFMsg();
                    }
                    log.debug("지정된 SOURCE ID = " + srcName + " 가 없습니다. "); return null;
                } else if (tblFullName.equals("USERCODE")) {
                    EFRecordSet src = (EFRecordSet) super.get(srcName);
                    if (src != null) {
                        return src.getUserState();
                    }
                    log.debug("지정된 SOURCE ID = " + srcName + " 가 없습니다. "); return null;
                } else if (tblFullName.equals("USERMSG")) {
                    EFRecordSet src = (EFRecordSet) super.get(srcName);
                    if (src != null) {
                        return src.getUserMsg();
                    }
                    log.debug("지정된 SOURCE ID = " + srcName + " 가 없습니다. "); return null;
                } else {
                    // COLUMN 없이 TABLE ID만 지정된 경우, 해당 Table을 돌려준다
                    log.debug(" : COLUMN 이 지정되지 않았습니다... ");
                    // If the source is missing nothing is returned here, so control falls through
                    // to super.get with the whole dotted key.
                    EFRecordSet src = (EFRecordSet) super.get(srcName);
                    if (src != null) {
                        return src.getEFTable(tblFullName);
                    }
                }
            } // end of EFResultSet or Variable Mode

        } // end of dotted case
        return super.get(key);
    }

    /**
     * Builds one column per source ID and four rows holding WASFCODE, WASFMSG, USERCODE and
     * USERMSG, read through the two-part get. With sources A and B, the result has two columns,
     * and row 0 holds A's and B's WASFCODE.
     */
    public EFResultSet getStatusTable() {
        EFResultSet statusTable = new EFResultSet();

        Object[] sourceIDs = super.getSequencedKeyList();
        efRow[] statusRows = new efRow[4]; // fixed as 4
        for (int i = 0; i < 4; i++ ) statusRows[i] = new efRow();

        for (int i=0; i<sourceIDs.length; i++) {
            String sID = (String) sourceIDs[i];
            log.debug("In getStatusTable() Source ID = " + sID);
            efColumn sColumn = new efColumn(sID);
            log.debug("In getStatusTable() row 0" + statusRows[0]);
            statusRows[0].add(sID, this.get(sID+".WASFCODE", 0));
            statusRows[1].add(sID, this.get(sID+".WASFMSG", 0));
            statusRows[2].add(sID, this.get(sID+".USERCODE", 0));
            statusRows[3].add(sID, this.get(sID+".USERMSG", 0));

            statusTable.addColumn(sColumn);
        }

        // An SQLException from addRow is swallowed, so the table comes back with the rows added
        // before the failure.
        try {
            for (int i=0; i<4; i++) statusTable.addRow(statusRows[i]);
        } catch (SQLException se) { }

        return statusTable;

    }

    public final String toString() {
        StringBuffer strbuf = new StringBuffer();
        strbuf.append("DataSources=[\n");
        // Each value is taken by position and printed through EFRecordSet.toString, one per line,
        // in sequence order.
        for (int i=0; i < super.size(); i++) {
            strbuf.append(((EFRecordSet) super.get(i)).toString());
            strbuf.append("\n");
        }
        strbuf.append("]\n");
        return strbuf.toString();
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, so a failure surfaces as an Error
     * during static initialization.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
