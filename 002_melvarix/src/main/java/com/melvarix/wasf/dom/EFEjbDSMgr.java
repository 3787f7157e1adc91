/*
 * Builds bean-call input from the mapped source tables and sends it over a protocol connection to
 * get an EFRecordSet back. getContent calls makeInput, which walks each TABLE of mapSource and
 * runs its optional IF, COUNTREF, REF and VALUE scripts in jsEngine. It resolves column values
 * through getSourceValue, fills an EFResultSet row by row, can sort it, and wraps it with the bean
 * attributes in an EFEjbElement. The "__rowIndex" scope variable is set before each table and each
 * row, so scripts see the current row. Script and reference failures come back as an EFRecordSet
 * carrying result code 40210 and the exception message.
 */
package com.melvarix.wasf.dom;

import FESI.jslib.JSException;

import com.melvarix.wasf.common.Global;
import com.melvarix.wasf.common.UserRequest;
import com.melvarix.wasf.common.UserSession;
import com.melvarix.wasf.common.WasfContext;
import com.melvarix.wasf.efsql.EFRecordSet;
import com.melvarix.wasf.efsql.EFResultSet;
import com.melvarix.wasf.efsql.EFSqlUtil;
import com.melvarix.wasf.efsql.EFTypes;
import com.melvarix.wasf.efsql.efColumn;
import com.melvarix.wasf.efsql.efRow;
import com.melvarix.wasf.protocol.EFConnection;
import com.melvarix.wasf.protocol.Protocol;
import com.melvarix.wasf.wjs.ScriptEngine;
import com.melvarix.wasf.xmlmap.COLUMN;
import com.melvarix.wasf.xmlmap.SORT;
import com.melvarix.wasf.xmlmap.SOURCE;
import com.melvarix.wasf.xmlmap.ScriptableElement;
import com.melvarix.wasf.xmlmap.TABLE;

import java.sql.SQLException;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EFEjbDSMgr extends DSMgr {

  static Log log = LogFactory.getLog(EFEjbDSMgr.class);

  public EFEjbDSMgr(final String url, final SOURCE src, final UserRequest req,
      final UserSession ses, final Global glob, final Hashtable userIn,
      final DataSourceMap rsets, final ScriptEngine jsEngine) {

    super(url, src, req, ses, glob, userIn, rsets, jsEngine);

    log.debug("EFEjbDSMgr end");
  }

  public EFEjbDSMgr(final WasfContext ctx) {
    super(ctx);
  }

  /**
   * Returns an array sized to every table in mapSource, one slot per table index; a table skipped
   * by its IF script leaves its slot null.
   */
  private EFEjbElement[] makeInput() throws JSException,
      InvalidReferenceException {

    log.debug("makeInput() begin");

    final EFEjbElement[] EJBs = new EFEjbElement[mapSource.getSize()];

    ScriptableElement scriptElement = null;

    for (int h = 0; h < mapSource.getSize(); h++) {

      if (jsEngine != null) {
        // Resets the row index to 0, so the IF and COUNTREF scripts, which run before the row
        // loop, see row 0.
        jsEngine.setScope(new Integer(0), "__rowIndex");
      }

      EFResultSet rs = new EFResultSet();
      final TABLE tmpTable = mapSource.getTable(h); // SourceMap
      // A missing ID falls back to the table index, so the third table becomes "rs2".
      final String tableID = tmpTable.getAttrValue("ID", "rs" + h);
      final String beanName = tmpTable.getAttrValue("BEANNAME");
      final String beanType = tmpTable.getAttrValue("BEANTYPE", "session");
      final String beanJndi = tmpTable.getAttrValue("JNDI");
      final String beanMethod = tmpTable.getAttrValue("METHOD");
      final String sum = tmpTable.getAttrValue("SUM", "false");
      String countRef = tmpTable.getAttrValue("COUNT_REF");
      final String fsizeStr = tmpTable.getAttrValue("FETCHSIZE");
      // Stays -1 when FETCHSIZE is absent or not numeric.
      int fetchSize = -1;

      final SORT srtElement = (SORT) tmpTable.getElement("SORT");

      if (jsEngine != null) {
        scriptElement = (ScriptableElement) tmpTable.getElement("IF");

        if (scriptElement != null) {

          // new Boolean(String) is true only for "true" in any letter case, so any other script
          // result, null included, skips the table.
          try {
            // skip this table when the IF script does not evaluate to true
            if (!new Boolean(jsEngine.eval(scriptElement.getScript()))
                .booleanValue())
              continue;
          } catch (final JSException je) {
            throw je;
          }

        }
      }

      if (fsizeStr != null) {

        try {
          fetchSize = Integer.parseInt(fsizeStr);
        } catch (final NumberFormatException ne) {
          log.error("SQL Table의 FETCHSIZE 속성이 숫자값이 아닙니다!!");
        }
      }

      // A table with no columns keeps -1, so the row loop never runs and its result set gets no
      // columns or rows.
      int rowCount = -1;

      try {

        if (tmpTable.getSize() > 0) {
          // Table형식 일경우 loop를 몇번 돌 것인가를 결정하기 위해서임...
          // Count가 없는 경우 한번만 loop를 돌게 됨.... 그래서 넘기게 됨....

          rowCount = 1;

          if (jsEngine != null) {
            scriptElement = (ScriptableElement) tmpTable.getElement("COUNTREF");

            if (scriptElement != null) {
              // A COUNTREF script result replaces the COUNT_REF attribute value.
              countRef = jsEngine.eval(scriptElement.getScript());
            }
          }

          if (countRef != null) {

            try {
              // A literal such as "5" gives five rows; otherwise the text is resolved as a
              // reference, so a reference yielding "3" gives three rows.
              rowCount = Integer.parseInt(countRef);
            } catch (final NumberFormatException nne) {

              try {
                final Object rtObj = (String) getSourceValue(countRef);
                rowCount = Integer.parseInt((String) rtObj);
              } catch (final NumberFormatException ne) {
                log.error("TABLE[" + tableID + "] 의 COUNT_REF 속성의 값이 Number가 아닙니다!!");
              } catch (final InvalidReferenceException ire) {
                // an unresolved reference keeps the current row count
              }
            }
          }
        }

        // Column types are recorded while building the first row and reused for every later row.
        final int tmpColumnType[] = new int[tmpTable.getSize()];

        // Table을 Loop를 돌면서 데이타를 추가시킨다.
        StringBuffer inBuffer = new StringBuffer();
        StringBuffer sOut = new StringBuffer();

        // Table형식이 아닐경우는 loop를 한번 : rowSize가 1이다... 그래서, loop를 한번 돌게 된다.
        for (int i = 0; i < rowCount; i++) {
          // EFSQLClient에 보낼 Row를 생성한다..
          final efRow row = new efRow();

          if (jsEngine != null) {
            // Exposes the current row index so REF and VALUE scripts can pick per-row data.
            jsEngine.setScope(new Integer(i), "__rowIndex");
          }

          // add columns
          for (int j = 0; j < tmpTable.getSize(); j++) {
            final COLUMN tmpColumn = tmpTable.getColumn(j);
            String inputRef = tmpColumn.getAttrValue("REF");
            final String defaultVal = tmpColumn.getAttrValue("DEFAULT");

            String columnVal = null;
            final String columnID = tmpColumn.getAttrValue("ID", "COL" + j);

            try {

              if (jsEngine != null) {
                // A REF script overrides the REF attribute; a VALUE script then bypasses the
                // reference lookup entirely.
                scriptElement = (ScriptableElement) tmpColumn.getElement("REF");

                if (scriptElement != null) {
                  inputRef = jsEngine.eval(scriptElement.getScript());
                }

                scriptElement = (ScriptableElement) tmpColumn
                    .getElement("VALUE");

                if (scriptElement != null) {
                  columnVal = jsEngine.eval(scriptElement.getScript());
                } else {
                  // Passes row index i and the DEFAULT value, so each row can take its own value
                  // of a repeated reference.
                  columnVal = (String) getSourceValue(inputRef, i, defaultVal);
                }
              } else {
                columnVal = (String) getSourceValue(inputRef, i, defaultVal);
              }

            } catch (final InvalidReferenceException ire) {
              // an unresolved reference leaves the column value null
            }

            // Columns are registered on the result set only once, during the first row.
            if (i == 0) {
              rs.addColumn(tmpColumn.getColumn(columnID));

              tmpColumnType[j] = tmpColumn.getColumn(columnID).getColType();

              // For a table with ID "bean", an INT "fetchsize" column is added right after the
              // first column, and only the first row carries the value.
              if (j == 0 && tableID.equals("bean")) {
                rs.addColumn(new efColumn("fetchsize", EFTypes
                    .getEFSQLType("INT")));
                row.add("fetchsize", new Integer(fetchSize));
              }
            }

            row.add(columnID, columnVal, tmpColumnType[j]);
          }

          // add row
          rs.addRow(row);
        }
      } catch (final SQLException se) {
        // The table still gets an element holding whatever rows were built before the error.
        log.error(se);
      }

      // Method defaults to "A"; a missing key or a failed sort is only logged, and the unsorted
      // set is kept.
      if (srtElement != null) {
        final String sortKey = srtElement.getAttrValue("KEY");
        final String sortMethod = srtElement.getAttrValue("METHOD", "A");

        if (sortKey == null) {
          log.error("TABLE ID=[" + tableID + "], Sort key undefined !!");
        } else {

          try {
            rs = EFSqlUtil.sortEFResultSet(rs, sortKey, sortMethod);
          } catch (final Exception seee) {
            log.error("TABLE ID=[" + tableID + "], Sort faild !!!!!!!");
          }
        }
      }

      EJBs[h] = new EFEjbElement(tableID, beanName, beanType, beanJndi,
          beanMethod, rs);
    }

    log.debug("makeInput() end");

    return EJBs;
  }

  /* ############################ getContent() ################################## */
  public EFRecordSet getContent() {

    log.debug("getContent() begin");

    EFEjbElement[] inEJBs = null;
    EFRecordSet efrs = null;
    EFConnection uc = null;

    try {
      // The input is built before any connection is opened, so script and reference errors return
      // before the protocol is touched.
      inEJBs = makeInput();

      Protocol p = null;

      try {
        // Any protocol or connection error is only logged, leaving efrs null as the return value.
        p = new Protocol(getURL(), context);
        uc = (EFConnection) p.openConnection();
        uc.setEJBs(inEJBs);
        efrs = (EFRecordSet) uc.getContent();
      } catch (final Exception ee) {
        log.error("in getContent: Protocol.openConnection() 실패입니다.", ee);
      }
    } catch (final JSException je) {
      // Script errors and reference errors map to the same result code, with the exception message
      // as text.
      efrs = new EFRecordSet();
      efrs.setWASFResult(40210, je.getMessage());

      return efrs;
    } catch (final InvalidReferenceException ire) {
      efrs = new EFRecordSet();
      efrs.setWASFResult(40210, ire.getMessage());

      return efrs;
    }

    log.debug("getContent() end");

    return efrs;
  }

}
