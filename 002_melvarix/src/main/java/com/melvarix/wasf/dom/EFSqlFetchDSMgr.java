/*
 * Builds a paged fetch request from the SQL definitions of a SOURCE, sends it over a protocol
 * connection and returns the resulting record set. getContent first calls makeInput, which walks
 * the SQL definitions in order. For each one it evaluates optional script conditions and
 * statements, registers an EFStatement under the SQL ID in a shared ordered query table, and adds
 * a paging metadata table and an input-row table to one record set. getSqlMetaInfo builds that
 * metadata from the SQL attributes, request values and per-host protocol config. Most failures
 * come back as a record set carrying a result code rather than as an exception.
 */
package com.melvarix.wasf.dom;

import FESI.jslib.JSException;

import com.melvarix.wasf.common.Global;
import com.melvarix.wasf.common.UserRequest;
import com.melvarix.wasf.common.UserSession;
import com.melvarix.wasf.common.WasfContext;
import com.melvarix.wasf.efsql.EFRecordSet;
import com.melvarix.wasf.efsql.EFResultSet;
import com.melvarix.wasf.efsql.EFSQLException;
import com.melvarix.wasf.efsql.EFStatement;
import com.melvarix.wasf.efsql.MassConst;
import com.melvarix.wasf.efsql.efColumn;
import com.melvarix.wasf.efsql.efRow;
import com.melvarix.wasf.log.SQLLog;
import com.melvarix.wasf.protocol.EFConnection;
import com.melvarix.wasf.protocol.Protocol;
import com.melvarix.wasf.util.Config;
import com.melvarix.wasf.util.Const;
import com.melvarix.wasf.util.SequencedHashMap;
import com.melvarix.wasf.wjs.ScriptEngine;
import com.melvarix.wasf.xmlmap.COLUMN;
import com.melvarix.wasf.xmlmap.SOURCE;
import com.melvarix.wasf.xmlmap.SQL;
import com.melvarix.wasf.xmlmap.ScriptableElement;

import java.sql.SQLException;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EFSqlFetchDSMgr extends DSMgr implements MassConst {


  Log             log    = LogFactory.getLog(EFSqlFetchDSMgr.class);


  public EFSqlFetchDSMgr(String sCurReqURL, SOURCE soSource, UserRequest host_req, UserSession ssIn
                        , Global WAS_GLOB_TBL, Hashtable user_args, DataSourceMap dataTbl, ScriptEngine jsEngine) {
    super(sCurReqURL, soSource, host_req, ssIn, WAS_GLOB_TBL, user_args, dataTbl, jsEngine);
    log.debug("EFSqlDSMgr end");
  }

  public EFSqlFetchDSMgr(WasfContext context) {
    super(context);
  }

  /**
   * SOURCE의 SQL 정의마다 쿼리 문장을 queryTable에 등록하고,
   * 페이징 메타정보와 입력 데이터를 Result Set으로 구성하여
   * Result Set List에 addTable()로 넣는다.
   *
   */
  private final EFRecordSet makeInput(SequencedHashMap queryTable) throws SQLException, JSException, InvalidReferenceException {

    log.debug("makeInput() begin ");

    //
    //  Query Scenarios
    //
    EFRecordSet rcs = new EFRecordSet();

    EFResultSet rs;
    ScriptableElement sele = null;


    int mssz = mapSource.getSize();

    for (int h = 0; h < mssz; h++) {

      // Resets __rowIndex to 0 before this definition's IF and VALUE scripts run, because the row
      // loop of the previous definition leaves it at that definition's last row index.
      if (jsEngine != null)
        jsEngine.setScope(new Integer(0), "__rowIndex");

      rs = new EFResultSet();
      //
      //  SQL Query Condition
      //
      SQL tmpSql = (com.melvarix.wasf.xmlmap.SQL) mapSource.getSql(h);

      if (context != null)
        context.setCurrentSQLmap(tmpSql);

      // Unset attributes fall back to defaults, so the third definition without an ID is named
      // "rs2", TYPE becomes "prepare" and SUM becomes "false".
      String sqlID          = tmpSql.getAttrValue("ID", "rs" + h);
      String sqlType        = tmpSql.getAttrValue("TYPE", "prepare");
      String strSum         = tmpSql.getAttrValue("SUM", "false");
      String countRef       = tmpSql.getAttrValue("COUNT_REF");
      // fetch-size
      String fsizeStr      = tmpSql.getAttrValue("FETCHSIZE");
      // Stays -1 when FETCHSIZE is absent or is not an integer.
      int fetchSize = -1;

      if (jsEngine != null) {
        sele = (ScriptableElement) tmpSql.getElement("IF");
        if (sele != null) {
          try {
           // The script result goes through the Boolean(String) constructor, so only "true" in any
           // letter case keeps this SQL; any other text, or null, skips to the next definition.
           if (!new Boolean(jsEngine.eval(sele.getScript())).booleanValue())
             continue;  //forget it. and go to the next SQL
          } catch (JSException je) {
            throw je;
          }
        }
      }

      if (fsizeStr != null) {
        try {
          fetchSize = Integer.parseInt(fsizeStr);
        } catch (NumberFormatException ne) {
          // do nothing
        }
      }


      //
      //  Query Statement
      //
      int rowCount = -1;
      // A VALUE script element, when present, overrides the VALUE attribute.
      String sqlstmt = tmpSql.getAttrValue("VALUE");
      if (jsEngine != null) {
        sele = (ScriptableElement) tmpSql.getElement("VALUE");
        if (sele != null) {
          try {
            sqlstmt = jsEngine.eval(sele.getScript());
          } catch (JSException je) {
            log.error("makeInput" + je.getMessage());
            throw je;
          }
        }
      }

      // Returns null from the whole method, so any tables already added are dropped and later
      // definitions are not processed.
      if (sqlstmt == null) {
        return null;
      }

      // 쿼리의 flow를 쉽게 파악하도록, 생성된 쿼리를 context에 누적한다.
      context.put("__current_sql_statement__", sqlstmt);

      // Appends each statement to the running __SQL_QUERY__ text with the configured delimiter
      // between them, so statements A then B become "A", then "A<delimiter>B".
      String sqlQuery = (String)context.get("__SQL_QUERY__");
      if (sqlQuery == null) {
        sqlQuery = sqlstmt;
      } else {
        sqlQuery += Config.getProperty("efsql.hostquery.delimeter") + sqlstmt;
      }
      context.put("__SQL_QUERY__", sqlQuery);
      SQLLog.efSqlLog(context);


      // The statement is registered under sqlID, and its metadata table is named from the same ID,
      // for example "rs0-metadata".
      queryTable.put(sqlID, new EFStatement(sqlstmt, sqlType, fetchSize, (new Boolean(strSum)).booleanValue()));

      rcs.addTable(sqlID+"-metadata",getSqlMetaInfo(tmpSql, sqlID, queryTable));

      // Input rows are only built when the SQL defines at least one column.
      if (tmpSql.getSize() >= 1) {
        try {

          // Defaults to one row. COUNT_REF, from the attribute or a script, may be a literal such
          // as "3" (three rows) or a reference resolved through getSourceValue. If that lookup
          // fails, rowCount stays 1.
          rowCount = 1;
          if (jsEngine != null) {
            sele = (ScriptableElement) tmpSql.getElement("COUNTREF");
            if (sele != null) {
              countRef = jsEngine.eval(sele.getScript());
            }
          }
          if (countRef != null) {
            try {
              rowCount = Integer.parseInt(countRef);
            } catch(NumberFormatException nne) {
              try {
                rowCount = Integer.parseInt(getSourceValue(countRef));//WAS_Source을 Check
              } catch(NumberFormatException ne) {
                log.error("SQL id ["+sqlID+"] 의 COUNT_REF 속성의 값이 Number가 아닙니다.");
              } catch(InvalidReferenceException ire) {
              } catch(Exception e) {
                log.error(e);
                e.printStackTrace();
              }
            }
          }


          int sqlSize = tmpSql.getSize();

          int tmpColumnType = -1;
          // Column types are captured only while building row 0 and are reused for every later
          // row.
          int[] colTypes = new int[sqlSize];

          for (int i = 0; i < rowCount ; i++) {
            efRow row = new efRow();
            // Sets __rowIndex to the current row so that column scripts can address values for
            // that row.
            if (jsEngine != null)
              jsEngine.setScope(new Integer(i), "__rowIndex");
            //행(Row) 별 Column 루프
            for (int j = 0; j < sqlSize; j++) {

              COLUMN tmpColumn = tmpSql.getColumn(j);
              String inputRef = tmpColumn.getAttrValue("REF");
              String defaultVal = tmpColumn.getAttrValue("DEFAULT");
              String columnVal = null;


              if (jsEngine != null) {
                sele = (ScriptableElement) tmpColumn.getElement("REF");
                if (sele != null) {
                  inputRef = jsEngine.eval(sele.getScript());
                }
                sele = (ScriptableElement) tmpColumn.getElement("VALUE");
              }

              String columnID = tmpColumn.getAttrValue("ID", "COL" + j);
              // A VALUE script takes precedence over a REF lookup. Otherwise the value comes from
              // getSourceValue for row i, falling back to DEFAULT.
              if (sele != null) {
                columnVal = jsEngine.eval(sele.getScript());
              } else {

                try {
                  columnVal = getSourceValue(inputRef, i, defaultVal);
                } catch (InvalidReferenceException ire) {
                  //참조할 수 없는 입력값은 null 값으로 두고 계속 진행한다.
                  String direction =  tmpColumn.getAttrValue("DIRECTION");
                  if (direction != null && direction.indexOf("in") >= 0) {
                  }
                }
              }
              // Column definitions are added to the result set once, on the first row. A
              // NullPointerException from the column lookup is reported as an
              // InvalidReferenceException.
              if (i == 0) {
                try {
                  efColumn tmpEfColumn = tmpColumn.getColumn(columnID);
                  rs.addColumn(tmpEfColumn);
                  tmpColumnType = tmpEfColumn.getColType();
                  colTypes[j] = tmpColumnType;
                } catch (NullPointerException npe) {
                  throw new InvalidReferenceException(npe.getMessage());
                }
              }
              try {
                // A value that does not fit the column's type is logged and left out of the row,
                // and the remaining columns are still added.
                row.add(columnID, columnVal, colTypes[j]);
              } catch (NumberFormatException nfe) {
                log.error("Column ID ["+columnID+"]의 data type을 확인해 주십시오.");
              }
            }
            rs.addRow(row);

          }
        } catch (SQLException se) {
          throw se;
        } catch (JSException je) {
          throw je;
        }

        // The input rows are stored under sqlID, next to the "-metadata" table added earlier.
        rcs.addTable(sqlID, rs);
      }
    }
    log.debug("makeInput() end "+rcs);

    return rcs;
  }

  /**
   * 쿼리 구성을 위한 정보 파라메터는 본 객체에서 관여안한다.
   *
   */
  public final EFRecordSet getContent() {

    log.debug("EFSqlFetchDSMGR : getContent() begin");
    // A fresh query table per call; makeInput fills it, and it is then handed to the connection.
    SequencedHashMap queryTable = new SequencedHashMap();
    EFRecordSet inputRcs = null;

    // Script, SQL and reference failures while building the input become a record set with result
    // 40210 and the exception message. Any other exception is printed and null is returned.
    try {
      inputRcs = makeInput(queryTable);
    } catch (JSException je) {
      // JS VARIABLE UNDEFINED
      inputRcs = new EFRecordSet();
      inputRcs.setWASFResult(40210, je.getMessage());
      return inputRcs;
    } catch (SQLException se) {
      inputRcs = new EFRecordSet();
      inputRcs.setWASFResult(40210, se.getMessage());
      return inputRcs;
    } catch (InvalidReferenceException ire) {
      inputRcs = new EFRecordSet();
      inputRcs.setWASFResult(40210, ire.getMessage());
      return inputRcs;
    } catch(Exception e) {
      e.printStackTrace();
      return null;
    }


    EFConnection uc = null;
    EFRecordSet efrs = null;

    try {
      // The query table and the input data are set on the connection before getContent reads the
      // reply.
      Protocol p = new Protocol(getURL(), context);
      uc = (EFConnection)p.openConnection();
      uc.setQuery(queryTable);
      uc.setQueryData(inputRcs);

      efrs = (EFRecordSet)uc.getContent();

    } catch(InvalidReferenceException ire) {
      efrs = new EFRecordSet();
      efrs.setWASFResult(40210, ire.getMessage());
      return efrs;
    } catch (Exception ee) {
      log.error("in getContent: Protocol.openConnection() 실패입니다.", ee);
      efrs = new EFRecordSet();
      efrs.setWASFResult(25000, ee.getMessage());
      return efrs;
    }

    log.debug("EFSqlFetchDSMGR : getContent() end");
    return efrs;
  }


  /**
   * SQL 정의의 페이징 속성으로 메타정보 Result Set을 만든다.
   *
   * @param tmpSql SQL
   * @return EFResultSet
   * @throws SQLException
   */

  protected EFResultSet getSqlMetaInfo( SQL tmpSql,String tableID,SequencedHashMap queryTable ) throws SQLException {

    Protocol protocol = new Protocol(getURL(),this.context);

    // Config keys are built as protocol.host.name, for example "efsql.db1.query.max_count". The
    // default of -1, or a value that is not a number, leaves the count unchecked.
    String tmp = Const.getProtocolConfig().getProperty(protocol.getProtocol() + "." + protocol.getHost() + "."+"query.max_count", "-1");
    int max_count = -1;
    try {
      max_count = Integer.parseInt(tmp);
    }catch(NumberFormatException nfe ) {
      max_count = -1;
    }

    String strFetchSize = Const.getProtocolConfig().getProperty(protocol.getProtocol() + "." + protocol.getHost() + "."+"FETCH_SIZE", "1000");
    String strFetchSizeMin = Const.getProtocolConfig().getProperty(protocol.getProtocol() + "." + protocol.getHost() + "."+"fetch.min_size", "1000");
    String strFetchSizeMax = Const.getProtocolConfig().getProperty(protocol.getProtocol() + "." + protocol.getHost() + "."+"fetch.max_size", "10000");

    EFResultSet rsMass = new EFResultSet();
    efRow one_rows = new efRow();

    // Builds one column per MASS_KEYS entry and a single row holding the value for each key.
    for ( int i =0; i < MASS_KEYS.length; i++) {
      efColumn column = new efColumn(MASS_KEYS[i]);
      rsMass.addColumn(column);
      Object value = tmpSql.getAttrValue(MASS_KEYS[i]);
      // FETCH_SIZE is taken from the attribute or else from config, then clamped to the range
      // min..max. With the defaults, 500 becomes 1000 and 20000 becomes 10000. If any of the three
      // values fails to parse, all three fall back to the defaults.
      if ( MASS_KEYS[i].equals("FETCH_SIZE") ) {
        if ( value == null) value = strFetchSize;

        int iFetchSize = 1000;
        int iFetchSizeMin = 1000;
        int iFetchSizeMax = 10000;

        try {
          iFetchSize = Integer.parseInt(value.toString());
          iFetchSizeMin = Integer.parseInt(strFetchSizeMin);
          iFetchSizeMax = Integer.parseInt(strFetchSizeMax);
        }catch(Exception e) {
          iFetchSize = 1000;
          iFetchSizeMin = 1000;
          iFetchSizeMax = 10000;
        }
        if (iFetchSize < iFetchSizeMin) iFetchSize=iFetchSizeMin;
        if (iFetchSize > iFetchSizeMax) iFetchSize=iFetchSizeMax;
        value= String.valueOf(iFetchSize);

      }
      // Every key must have a value. FETCH_SIZE always has one by this point.
      if ( value == null ) throw new EFSQLException("필드  ["+ MASS_KEYS[i] + "]값은 필수입니다. ");
      String attVal = value.toString();
      // A value such as "request.page" is replaced by the request entry named "page".
      if ( attVal.startsWith("request.") ) {
        value = request.get( attVal.substring("request".length() + 1,attVal.length()));
      }
      // A null here can only come from the request lookup, so the message names the missing
      // request entry.
      if ( value == null )  throw new EFSQLException( attVal.substring("request".length()+1,attVal.length()) + "의 값이 입력되지 않았습니다.");


      // SQL_GET_CNT must be an integer and may not exceed max_count when max_count is 0 or more.
      if (MASS_KEYS[i].equals("SQL_GET_CNT")) {

        try {
          int i_query_cnt = Integer.parseInt(value.toString() );
          if ( max_count >= 0 && i_query_cnt > max_count) throw new EFSQLException("SQL_GET_CNT의 값은 최대 ["+max_count+"]를 넘을 수 없습니다." );
        } catch (NumberFormatException nfe) {
          log.error("SQL_GET_CNT값이 숫자가 아닙니다.",nfe);
          throw new EFSQLException("[SQL_GET_CNT]의 값이 숫자가 아닙니다." + nfe.getMessage() );

        }

      }

      one_rows.add(MASS_KEYS[i], value);
    }




    // Refuses a NEXT request when SQL_LAST_FLAG is exactly "Y", and a PREV request when
    // SQL_CURT_PAGE is "0", because there is no further page in that direction.
    if ( "NEXT".equals(one_rows.get("SQL_FLOW_TYPE").toString().trim().toUpperCase())
       && "Y".equals(one_rows.get("SQL_LAST_FLAG"))  ) {
         throw new EFSQLException("더이상 조회 자료가 없습니다." );
    }
    if ( "0".equals(one_rows.get("SQL_CURT_PAGE"))
      && "PREV".equals(one_rows.get("SQL_FLOW_TYPE").toString().trim().toUpperCase()) ) {
        throw new EFSQLException("첫페이지입니다. 더 이상조회할 데이터가 없습니다." );
    }

    rsMass.addRow(one_rows);

    return rsMass;

  }


}
