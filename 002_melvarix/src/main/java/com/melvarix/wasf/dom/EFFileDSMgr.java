package com.melvarix.wasf.dom;

import com.melvarix.site.SiteUtil;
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
import com.melvarix.wasf.xmlmap.TABLE;

import java.sql.SQLException;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
* file DataSource를 관리한다.
*
* usage:<br>
* <li> dsMgr = new EFFileDSMgr(url, src, req, ses, glob, userIn, rsets, jsEngine)
* <li> rs = dsMgr.getContent()
*
*/

public class EFFileDSMgr extends DSMgr {

  static Log log = LogFactory.getLog(EFFileDSMgr.class);

  public EFFileDSMgr(String url, 	SOURCE src, UserRequest req,
							UserSession ses, Global glob, Hashtable userIn, DataSourceMap rsets,
							ScriptEngine jsEngine) {
		super(url, src, req, ses, glob, userIn, rsets, jsEngine);
		log.debug("EFFileDSMgr end");
	}

  public EFFileDSMgr(WasfContext ctx) {
    super(ctx);
  }

	/**
	 * Builds the single-row input record set handed to the file connection, keyed by the fileinfo
	 * TABLE ID. Returns null when the fileinfo TABLE is missing or one of its COLUMNs has no ID.
	 */
	private EFRecordSet makeInput() throws InvalidReferenceException {

    boolean dataFlag = true;
    boolean fileFlag = true;
    log.debug("makeInput() begin");

    StringBuffer content = new StringBuffer();

    EFRecordSet rcs = new EFRecordSet();
    EFResultSet rs = new EFResultSet();

    // fileinfo table(row)
    TABLE fileinfoTable = mapSource.getTable("fileinfo");

    if (fileinfoTable == null) {
      log.error("effile: 반드시 하나의 fileinfo TABLE 이 지정되어야 합니다!!");

      return null;
    }

    efRow row = new efRow();

    try {

      // fileinfo TABLE의 ACTION 속성 코드
      String fileAction = fileinfoTable.getAttrValue("ACTION", "read");

      // 더 이상의 row Data는 필요치 않고 Column Data만 필요함
      // 이 Column Data에 대한 data를 구성한다.
      // 여기에는 ACTION / content 와 같은 data가 담기게 된다.
      rs.addColumn(new efColumn("file_action", EFTypes.getEFSQLType("CHAR")));
      // ACTION defaults to "read" when the fileinfo TABLE does not set it.
      row.add("file_action", fileAction);

      rs.addColumn(new efColumn("file_name", EFTypes.getEFSQLType("CHAR")));
      rs.addColumn(new efColumn("file_content", EFTypes.getEFSQLType("CHAR")));

      // if dump? makeInput에서는 단지 dump될 data를 구성해 주어야 하며..
      //							실제 Action은 EFConnection에서 하게 된다.

      rs.addColumn(new efColumn("dump", EFTypes.getEFSQLType("CHAR")));


      // 기존의 일반적인 Query문에서 TABLE 및 COLUMN정보를 통해 Row, Column Data를 넣을때와
      // 같은 형식으로 하되 그 내용이 간단하므로..
      // 일반적인 Loop를 돌 필요는 없다.
      // fileinfo 는 기본적으로 1개의 row만을 필요로 하므로..
      for (int j = 0; j < fileinfoTable.getSize(); j++) {
        COLUMN tmpColumn = fileinfoTable.getColumn(j);
        String inputRef = tmpColumn.getAttrValue("REF");

        // default value는 사실 fileinfo에서는 필요치 않으나 굳이.. 추가했다.
        String defaultVal = tmpColumn.getAttrValue("DEFAULT");
        String columnVal = null;
        String columnID = tmpColumn.getAttrValue("ID");

        if (columnID == null) {
          log.error("effile: fileinfo TABLE 의  COLUMN 에는 반드시 ID 속성이 지정되어야 합니다!!");
          return null;
        }

        // if 부가 dump일 경우는 dump 해야 할 대상은 또 다른 RecordSet이므로..
        // inputRef에는 RecordSet의 ID를 넣어 놓도록 한다.
        if (columnID.equals("dump")) {
          dataFlag = false;
          // For dump the REF is kept as the name of the record set to dump, not resolved to a
          // value.
          columnVal = inputRef;

          // original recordset만 예외로 request, session, global, user가 올 수도 있다.
          if (!inputRef.equals("request") && !inputRef.equals("session") &&
              !inputRef.equals("global") && !inputRef.equals("user")) {

            rcs = (EFRecordSet)dsmRecordSet.get(inputRef);

            if (rcs == null) {
              log.error("effile: dump 해야할 Object 지정이 잘못되었습니다!!");
            }
          }

        } else {

          try {
            // The REF is resolved through the scopes, with DEFAULT as the fallback.
            columnVal = (String)getSourceValue(inputRef, defaultVal);
          } catch (InvalidReferenceException ire) {
						log.error("COLUMN id [" + columnID + "]의 Ref [" +
							inputRef + "]에서 값을 가져오다가 [" +
							ire.getMessage() + "]가 발생했습니다.");
							throw new InvalidReferenceException("COLUMN id ["
							+ columnID + "]의 Ref [" + inputRef +
							"]에서 값을 가져오다가 [" +
							ire.getMessage() + "]가 발생했습니다.");
          }
        }

        if (columnID.equals("file_content")) {
					fileFlag = false;
        }

        rs.addColumn(tmpColumn.getColumn(columnID));
        row.add(columnID, columnVal);
      }

      // dump 또는 file_content COLUMN이 지정되었으면 content를 만들지 않고 바로 리턴한다.
      if (!(dataFlag && fileFlag)) {
        rs.addRow(row);
        rcs.addTable(fileinfoTable.getAttrValue("ID"), rs);

        if (log.isInfoEnabled()) {
          log.info("effile: dump or file_content COLUMN 이 지정되었습니다..");
        }

        return rcs;
      }
    } catch (SQLException se) {
      log.error(se);
      // The record set may not yet hold the fileinfo table at this point.
      return rcs;
    }

    // 최상위 file RecordSet을 검색하여 Table 루프를 돌면서..
    // content를 만들기 위함..
    String mapConvert = mapSource.getAttrValue("CONVERT");
    // Appended after every table, including the last one and the skipped fileinfo table.
    String tableDel = mapSource.getAttrValue("DELIMITER", "\n");

    for (int i = 0; i < mapSource.getSize(); i++) {

      // RecordSet Level의 Table을 검색하여
      // 각각의 것들을 루프를 돌면서.. 을리각각의 것들에 Column 정보를 이용해서 출력을 해나간다..
      TABLE tmpTable = mapSource.getTable(i); // SourceMap

      String tableID = tmpTable.getAttrValue("ID");

      String rowDel = tmpTable.getAttrValue("ROW_DELIMITER");
      String columnDel = tmpTable.getAttrValue("COLUMN_DELIMITER");

      // column struct의 delimiter를 공통으로 파싱한다.
      if (columnDel == null) {
        // COLUMN_DELIMITER falls back to DELIMITER and then to ",".
        columnDel = tmpTable.getAttrValue("DELIMITER", ",");
      }

      // row Struct의 delimiter를 공통으로 파싱한다.
      if (rowDel == null) {
        // Without ROW_DELIMITER, rows are split by the same string as columns.
        rowDel = columnDel;
      }

      // 단 한가지, fileinfo는 skip한다.
      if (tableID.equals("fileinfo")) {
        continue;
      }


      String tableType = tmpTable.getAttrValue("TYPE");
      // Non-GRID tables always emit exactly one row. A GRID count of 0 or less emits no row but
      // still gets the table delimiter.
      int tableRows = 1;

      if (tableType != null && tableType.toUpperCase().equals("GRID")) {
				// 두개중 1개의 조건이라.. 정말 다행이다...
				// 만약 두개라면 가장 잘못되어는 결과를 도출할 수도 있다!!
				String countRef = tmpTable.getAttrValue("COUNT_REF");

				if (countRef != null) {

					try {
						// COUNT_REF is tried as a literal number first and only then as a
						// reference to a value.
						tableRows = Integer.parseInt(countRef);
					} catch (NumberFormatException nne) {
						try {
							tableRows = Integer.parseInt((String)
								getSourceValue(countRef));
						} catch (NumberFormatException ne) {
							log.error("TABLE id [" + tableID + "] COUNT_REF 속성값 지정 오류. Number format error!!");
							throw new InvalidReferenceException(
							  "TABLE id ["	+ tableID	+	"]의 COUNT_REF 속성의 값이 Number가 아닙니다.");
						} catch (InvalidReferenceException ire) {
							throw new InvalidReferenceException("TABLE id ["	+ tableID	+	"]의 COUNT_REF 속성의 [" + countRef +
								"]값을 처리하다가 [" + ire.getMessage() + "]가 발생했습니다.");
						}
					}
				}
      }

      // Table Type이건.. 아니건.. 그리고 table row가 2개이상일 경우는..
      // 일단. countRef를 애초부터 가져오게 하여..
      // 1일 경우는 씹고..
      // 0일경우는 loop를 안타게 하는 방식을 쓰면.. 쉽다.
      for (int k = 0; k < tableRows; k++) {

        for (int j = 0; j < tmpTable.getSize(); j++) {
          COLUMN tmpColumn = tmpTable.getColumn(j);
          String colType = tmpColumn.getAttrValue("TYPE");
          String colLenRef = tmpColumn.getAttrValue("LEN", "-1");
          int colLen = Integer.parseInt(colLenRef);

          // col Level에 있는 ref
          String colRef = tmpColumn.getAttrValue("REF");

          // col Level에 있는 convert
          String colConvert = tmpColumn.getAttrValue("CONVERT");

          // bydefault의 속성은 col Ref가 없을때 사용할 default Value이다.
          String defaultVal = tmpColumn.getAttrValue("DEFAULT");

          String colID	= tmpColumn.getAttrValue("ID");
          String colValue = null;

          try {
            // The row index k is passed so that each GRID row reads its own value.
            colValue = (String) getSourceValue(colRef, k, defaultVal);
          } catch (InvalidReferenceException ire) {
            log.error("COLUMN id [" + colID + "]의 Ref [" + colRef +
									 "]에서 값을 가져오다가 [" + ire.getMessage() + "]가 발생했습니다.");

						throw new InvalidReferenceException("COLUMN id [" +
							colID	+ "]의 Ref [" + colRef	+
							"]에서 값을 가져오다가 [" + ire.getMessage() +
							"]가 발생했습니다.");
          }

          // 마지막 column은 column delimiter가 붙지 않는다.
          // 이것을 조건으로 주지 않으면.. 쓸때업는 buffer operation이 생겨날수 있다.
          if (j < tmpTable.getSize() - 1) {
            // The delimiter is added before conversion, so CONVERT sees the value with its
            // trailing delimiter. For example, values "a" and "b" with "," and ROW_DELIMITER ";"
            // over 2 rows give "a,b;a,b", followed by the table delimiter.
            colValue = colValue + columnDel;
          }

          String columnValue = colValue;

					// A column CONVERT takes precedence over the source-level CONVERT.
					if (colConvert != null) {
						columnValue = (String)SiteUtil.convert(colConvert, colValue);
					} else if (mapConvert != null) {
						columnValue = (String)SiteUtil.convert(mapConvert, colValue);
					}

					content.append(columnValue);
        }

        // 마지막 row에는 row delimiter가 붙지 않는다.
        if (k < tableRows - 1) {
					content.append(rowDel);
				}
      }

      // table이 끝날 때마다 table delimiter를 붙인다.
      content.append(tableDel);
    }

    String contentStr	= content.toString();

    if (contentStr != null && contentStr != "") {
      efColumn colCont = new efColumn("file_content", EFTypes.getEFSQLType("CHAR"));
      rs.addColumn(colCont);
      row.add("file_content", contentStr);
    }

    try {
      rs.addRow(row);
    } catch (SQLException se) {
      log.error(se);
      return null;
    }

    rcs.addTable(fileinfoTable.getAttrValue("ID"), rs);

    return rcs;
  }


  /**
   * Builds the input, sends it over the connection chosen by the URL and returns the result. A
   * reference error comes back as a record set with result 40210. Any other failure is only
   * logged, and whatever efrcs holds is returned.
   */
  public EFRecordSet getContent() {
    log.debug("getContent() begin");

    EFRecordSet inputRcs	= null;
    EFConnection uc		= null;
    EFRecordSet efrcs		= null;

    System.out.println(" EFFileDSMgr\t:  RecordSet = " + inputRcs);

    try {
      inputRcs = makeInput();
      Protocol p = null;

			p = new Protocol(getURL(), context);
			uc = (EFConnection)p.openConnection();
			// Scopes are set before the query data so the connection can resolve references
			// against them.
			uc.setScope(request, session, global, user, jsEngine);

      log.debug("Input RecordSet = " + inputRcs.toString());

      uc.setQueryData(inputRcs);

			efrcs = (EFRecordSet)uc.getContent();

      log.debug("RecordSet = " + efrcs.toString());

    } catch (InvalidReferenceException ire) {
      inputRcs = new EFRecordSet();

      inputRcs.setWASFResult(40210,
			ire.getMessage());

      return inputRcs;
    } catch (Exception ee) {
      log.error("in getContent: Protocol.openConnection() 실패입니다.",	ee);
    }

    log.debug("getContent() end");
    return efrcs;
  }
}
