/*
 * Resolves dotted reference strings against request parameters, session, global and user maps, the
 * DOM recordset and data-source recordsets, and uses the results to evaluate map conditions, build
 * a status message table and set commit modes. getColumnValue is the central resolver: checkIf and
 * makeUserMsgTable call it, and it calls itself to resolve index references and '$' defaults,
 * throwing InvalidReferenceException when neither a value nor a default exists. checkUnless and
 * checkDependency read state codes kept on EFRecordSet and EFResultSet objects, using 60001 to
 * 79999, the band makeUserMsgTable labels TR_SUCCESS. setSrcCommitMode reads the 2PC flag that
 * setMapCommitMode writes on the context, so the map-level call must come first. All working state
 * lives in the WasfContext passed in; the class itself holds only a static logger.
 */
package com.melvarix.wasf.dom;

import FESI.jslib.JSException;

import com.melvarix.wasf.common.WasfContext;
import com.melvarix.wasf.efsql.EFRecordSet;
import com.melvarix.wasf.efsql.EFResultSet;
import com.melvarix.wasf.efsql.efRow;
import com.melvarix.wasf.protocol.EF2PCMgr;
import com.melvarix.wasf.util.Config;
import com.melvarix.wasf.util.Expression;
import com.melvarix.wasf.util.WasfUtil;
import com.melvarix.wasf.wjs.ScriptEngine;
import com.melvarix.wasf.xmlmap.COLUMN;
import com.melvarix.wasf.xmlmap.IMAP;
import com.melvarix.wasf.xmlmap.SOURCE;
import com.melvarix.wasf.xmlmap.ScriptableElement;
import com.melvarix.wasf.xmlmap.TABLE;

import java.sql.SQLException;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * DOM Map처리와 관련한 각종 유틸리티 함수를 제공
 */
public class DomUtil {

    /** 로그를 위한 Category */
    static Log log = LogFactory.getLog(DomUtil.class);

    /**
     * LMPMap의 IF attribute와 request 인자를 활용한 실행 여부 판단
     * @param context WasfContext 객체
     * @param dsmRecordSet DataSourceMap 객체
     * @param strIF 비교를 위한 문자열
     * @return boolean 결과
     */
    public static final boolean checkIf(WasfContext context,DataSourceMap dsmRecordSet,String strIF){
	// parseExpression splits the IF string into a left operand, an integer operator code and a
	// right operand; each side is first tried as an integer literal and, failing that, resolved as
	// a reference through getColumnValue.
	Expression expr = WasfUtil.parseExpression(strIF);
	boolean result=false;
	
	String leftEnd = expr.getLvalue();
	String rightEnd = expr.getRvalue();
	int oper=expr.getOper();

	int loperand=0;
	int roperand=0;

	// Any failure gives false rather than an exception: an unresolvable reference returns from the
	// inner catch, and a resolved value that is not numeric lands in the outer
	// NumberFormatException catch, e.g. a ref resolving to "" with no default makes parseInt("")
	// fail and the check false.
	try{
          try {
	    loperand=Integer.parseInt(leftEnd);
          }catch(Exception e1){
	    try{
	    	Object temp = getColumnValue(context,leftEnd);
		//binary block은 문자열로 변환
		if (temp instanceof byte[]) temp = new String((byte[])temp);
	    	loperand=Integer.parseInt(temp.toString());
	    } catch(InvalidReferenceException se) {
              return  false;
	    }
          }
	  try{
            roperand=Integer.parseInt(rightEnd);
          }catch (Exception e2){
            try{
		Object temp = getColumnValue(context,rightEnd);
		//binary block은 문자열로 변환
		if (temp instanceof byte[]) temp = new String((byte[])temp);
		roperand=Integer.parseInt(temp.toString());
	    } catch(InvalidReferenceException se) {
              return  false;
	    }
          }
        }catch (NumberFormatException nfe){
		  return false;
	}
		 
        // Operator codes: 0 is >, 1 is <, 3 is ==, 4 is >=, 5 is <=, 6 is !=; code 2 or any other
        // code leaves result false. With loperand 5 and roperand 3, code 0 yields true and code 1
        // yields false.
        switch (oper) {
	     case 0:
	      if (loperand >  roperand) result = true;
	      break;
	     case 1:
	      if (loperand < roperand) result = true;
               break;
	     case 3:
	      if (loperand == roperand) result = true;
	      break;
	     case 4:
	      if (loperand >= roperand) result = true;
	      break;
	     case 5:
	      if (loperand <= roperand) result = true;
	      break;
	     case 6:
	      if (loperand != roperand) result = true;
	      break;
        }
        return result;
    }

    /**
     * LMPMap의 UNLESS attribute 판단을 위한 함수
     * @param dsmRecordSet DataSourceMap 객체
     * @param unlessList unless list 문자열
     * @return boolean 결과
     */
    public static final boolean checkUnless(DataSourceMap dsmRecordSet,String unlessList){
	// Same check with no DOM fallback, so ids that are not data sources never block.
	return checkUnless(dsmRecordSet, unlessList, null);
    }
    /**
     * LMPMap의 UNLESS attribute 판단을 위한 함수
     * @param dsmRecordSet DataSourceMap 객체
     * @param unlessList unless list 문자열
     * @param dom DOM 레코드셋
     * @return boolean 결과
     */
    public static final boolean checkUnless(DataSourceMap dsmRecordSet,String unlessList,EFRecordSet dom){
        // Starts true and flips to false at the first listed item found in the success band,
        // stopping the scan; an empty or all-comma list returns true.
        boolean tmpBool = true;
        StringTokenizer uList = new StringTokenizer(unlessList,",");
        while (uList.hasMoreTokens()) {
          String tmpID = uList.nextToken().trim();
          String tmpSource = null;
          String tmpTable = null;
          // "emp.list" splits into source "emp" and table "list", while "emp" keeps table null;
          // indexOf > 0 means an id with a leading dot stays whole as a source name.
          if(tmpID.indexOf(".")>0){
                tmpSource = tmpID.substring(0,tmpID.indexOf("."));
                tmpTable = tmpID.substring(tmpID.indexOf(".")+1);
          }else{
                tmpSource = tmpID;
          }
          EFRecordSet tmpRcs = (EFRecordSet) dsmRecordSet.get(tmpSource);
          if(tmpRcs != null){
                if(tmpTable == null){
                  // A bare source id blocks when its whole recordset's WASFState is between 60001
                  // and 79999.
                  if((tmpRcs.getWASFState() >= 60001) && (tmpRcs.getWASFState() <= 79999)){
                        tmpBool = false;
                        break;
                  }
                }else{
                  // A table that does not exist in an existing source does not block.
                  EFResultSet tmpRs = tmpRcs.getEFResultSet(tmpTable);
                  if((tmpRs != null) && (tmpRs.getWASFState() >= 60001) && (tmpRs.getWASFState() <= 79999)){
                        tmpBool = false;
                        break;
                  }
                }
          }else{
                // For an undotted id that is not a data source, the mere presence of a DOM table
                // with that name blocks, whatever its state; dotted ids absent from the map are
                // ignored.
                if(tmpTable == null && dom != null){
                  EFResultSet tmpRs = dom.getEFResultSet(tmpSource);
                  if(tmpRs != null){
                        tmpBool = false;
                        break;
                  }
                }
          }
        }
        return tmpBool;
    }
    /**
     * LMPMap의 Depend 판단을 위한 함수
     * @param dsmRecordSet DataSourceMap 객체
     * @param dependList dependency를 판단하기 위한 문자열
     * @return boolean 결과
     */
    public static final boolean checkDependency(DataSourceMap dsmRecordSet,String dependList){
	// Same check without DOM fallback, so any id missing from the data-source map fails it.
	return checkDependency(dsmRecordSet, dependList, null);
    }
    /**
     * LMPMap의 Depend 판단을 위한 함수
     * @param dsmRecordSet DataSourceMap 객체
     * @param dependList dependency를 판단하기 위한 문자열
     * @param dom DOM 레코드셋
     * @return boolean 결과
     */
    public static final boolean checkDependency(DataSourceMap dsmRecordSet,String dependList,EFRecordSet dom){
        // Mirror of checkUnless: every listed item must exist and be in 60001..79999, and the
        // first miss returns false; an empty list returns true.
        boolean tmpBool = true;
        StringTokenizer dList = new StringTokenizer(dependList,",");
        while (dList.hasMoreTokens()) {
          String tmpID = dList.nextToken().trim();
          String tmpSource = null;
          String tmpTable = null;
          if(tmpID.indexOf(".")>0){
                tmpSource = tmpID.substring(0,tmpID.indexOf("."));
                tmpTable = tmpID.substring(tmpID.indexOf(".")+1);
          }else{
                tmpSource = tmpID;
          }
          EFRecordSet tmpRcs = (EFRecordSet) dsmRecordSet.get(tmpSource);
          // When the id is not a data source, an undotted id passes only if a DOM table of that
          // name exists (its state is not checked); a dotted id, or any id when dom is null,
          // fails.
          if(tmpRcs == null){
                if(tmpTable == null && dom != null){
                  EFResultSet tmpRs = dom.getEFResultSet(tmpSource);
                  if(tmpRs == null){
                        tmpBool = false;
                        break;
                  }
                }else{
                  tmpBool = false;
                  break;
                }
          }else{
                if(tmpTable == null){
                  if((tmpRcs.getWASFState() < 60001) || (tmpRcs.getWASFState() > 79999)){
                        tmpBool = false;
                        break;
                  }
                }else{
                  EFResultSet tmpRs = tmpRcs.getEFResultSet(tmpTable);
                  // A missing table counts as a failed dependency, the same as a table outside the
                  // success band.
                  if(tmpRs == null || (tmpRs.getWASFState() < 60001) || (tmpRs.getWASFState() > 79999)){
                        tmpBool = false;
                        break;
                  }
                }
          }
        }
        return tmpBool;
    }

   /**
    * 현재의 STATE CODE에 해당되는 사용자 메시지를 만들어내고 이것을 EFResultSet객체에 설정
    * @param context WasfContext 객체
    * @param lmpTable LMPMap TABLE객체
    * @return 현재의 STATE CODE에 해당되는 사용자 메시지가 설정된 EFResultSet객체
    * @throws JSException 자바스크립트인 경우 에러가 발생한 경우
    * @throws InvalidReferenceException 정확한 ref가 제공되지 않을 경우 발생하는 에러
    */
    public static final EFResultSet makeUserMsgTable(WasfContext context,TABLE lmpTable) throws JSException,InvalidReferenceException{
       //	Status Table 생성작업.	
       ScriptEngine jsEngine=context.getScriptEngine();
       // Builds one result set holding a single row; each COLUMN that yields a non-empty value
       // adds one column definition and one cell keyed by its ID.
       EFResultSet rs = new EFResultSet();
       efRow row = new efRow();
       int msgCount =0;
       int sourceState = 0;

       for (int k =0; k < lmpTable.getSize(); k++) {
        COLUMN lmpColumn = lmpTable.getColumn(k);
	// Without an ID attribute the key comes from the column position, e.g. the third column gets
	// "ID2".
	String columnID = lmpColumn.getAttrValue("ID", DomUtil.getID(k));
	String column_val = null;
	
        ScriptableElement element0 = (ScriptableElement) lmpColumn.getElement("VALUE");

	// A VALUE script takes precedence: its result is used directly and the SOURCE/STATE matching
	// below is skipped entirely.
	if(jsEngine != null && element0 != null){
	    String script = element0.getScript();
            try{
			column_val = jsEngine.eval(script);
	    } catch(JSException je) {
			throw je;
	    }
	}else{
           String source = lmpColumn.getAttrValue("SOURCE");
           String state = lmpColumn.getAttrValue("STATE");
           String state_from = lmpColumn.getAttrValue("STATE_FROM");
           String state_to = lmpColumn.getAttrValue("STATE_TO");
           String def = lmpColumn.getAttrValue("DEFAULT");
           String ref = lmpColumn.getAttrValue("REF");

           //SOURCE의 id별 state를 가져옴.

	try{
		// Reads the source's status code through getColumnValue's data-source branch, where
		// "SRC.WASFCODE" with no such table maps to the recordset's WASFState; a missing source or
		// non-numeric code skips this column.
		Object temp =  getColumnValue(context,source+".WASFCODE");
		//binary block은 문자열로 변환
		if (temp instanceof byte[]) temp = new String((byte[])temp);
                sourceState = Integer.parseInt(temp.toString());
	}catch (Exception eee){
           	if (log.isInfoEnabled()) 
                log.info(source+".WASFCODE value is not NUMBER !!!!.", eee);
	   	continue;
	}

           // 99999 stays as the bound when a name is not recognised, e.g. STATE_FROM=TR_FAIL with
           // an unknown STATE_TO gives the range 40000..99999.
           int stateFrom = 99999;
           int stateTo = 99999;

	   // STATE_FROM and STATE_TO are used only when both are present; with just one of them the
	   // code falls through to STATE, and without STATE the column is skipped.
	   if (state_from != null && state_to != null){
	   	//state이용을 안하고 state_from, state_to 값을 직접 설정할 때 이용.
	   	if (state_from.equals("SYS_FAIL")){
              		stateFrom = 20000;
	   	}else if (state_from.equals("TR_FAIL")){
              		stateFrom = 40000;
	   	}else if (state_from.equals("TR_INFO")){
              		stateFrom = 60000;
	   	}else if (state_from.equals("TR_SUCCESS")){
              		stateFrom = 60001; //SUCCESS는 WASFCODE가 60001임.
           	}else {
              		if (log.isInfoEnabled()) log.info("state_from 에 알수 없는 값이 지정되었습니다.");
	   	}

	   	if (state_to.equals("SYS_FAIL")){
              		stateTo = 29999;
	   	}else if (state_to.equals("TR_FAIL")){
              		stateTo = 49999;
	   	}else if (state_to.equals("TR_INFO")){
              		stateTo = 69999;
	   	}else if (state_to.equals("TR_SUCCESS")){
              		stateTo = 79999; 
           	}else {
              		if (log.isInfoEnabled()) log.info("state_from 에 알수 없는 값이 지정되었습니다.");
	   	}
	   }else if (state == null){
              	if (log.isInfoEnabled()) log.info("Status Table의 COLUMN 에는 state 또는 state_from 과 state_to 가 지정되어야 합니다..");
              continue;
	   }else {
	   	// Ranges: SYS_FAIL 20000..29999, TR_FAIL 40000..49999, TR_INFO 60000..69999, TR_SUCCESS
	   	// 60001..79999, so codes 60001..69999 match both TR_INFO and TR_SUCCESS.
	   	if (state.equals("SYS_FAIL")){
              		stateFrom = 20000;
              		stateTo = 29999;
	   	}else if (state.equals("TR_FAIL")){
              		stateFrom = 40000;
              		stateTo = 49999;
	   	}else if (state.equals("TR_INFO")){
              		stateFrom = 60000;
              		stateTo = 69999;
	   	}else if (state.equals("TR_SUCCESS")){
              		stateFrom = 60001;
              		stateTo = 79999;
           	}else {
              		if (log.isInfoEnabled()) log.info("state_from 에 알수 없는 값이 지정되었습니다.");
	   	}
	   }

           // Keeps the column only when the source's code lies in the range, e.g. WASFCODE 45000
           // passes STATE=TR_FAIL and is skipped for TR_SUCCESS.
           if (!(sourceState >= stateFrom && sourceState <= stateTo)) continue;
	   
	   String tmpColRef = null;
        try {
	     // A REF script's result becomes the reference string, otherwise the REF attribute is
	     // used; both read row 0 with DEFAULT as fallback, and an InvalidReferenceException
	     // propagates to the caller.
	     ScriptableElement element = (ScriptableElement) lmpColumn.getElement("REF");

	     if(jsEngine != null && element != null){
              String script = element.getScript();
              tmpColRef = jsEngine.eval(script);
              log.debug(" COLUMN REF return=["+tmpColRef+"]");
	      
		Object temp =  getColumnValue(context,tmpColRef,0,def);
		if (temp instanceof byte[]) temp = new String((byte[])temp);
                column_val = temp.toString();
	     }
	     else {
		Object temp =  getColumnValue(context,ref,0,def);
		if (temp instanceof byte[]) temp = new String((byte[])temp);
                column_val = temp.toString();
	     }
        } catch(InvalidReferenceException se) {
          throw se;
        }
	
        }
	    // Null or empty values add nothing, so the column list and the row cells stay the same
	    // length.
	    if(column_val == null || column_val.equals("")) continue;

	    rs.addColumn(lmpColumn.getColumn());
	    row.add(columnID,column_val);
	    msgCount ++;

       }
       // Null is returned both when no column matched and when addRow raises SQLException, so
       // callers cannot tell the two apart.
       if(msgCount > 0){
		try{
			rs.addRow(row);
			return rs;
		}catch(SQLException sese){
			return null;
		}
       }
       else{
		return null;
       }
    }

    /**
     * 하나의 COLUMN에 대한 값을 획득
     * @param context WasfContext 객체
     * @param columnRef ref문자열
     * @return columnVal 
     * @throws InvalidReferenceException 유효한 ref가 아닌 경우 발생한 에러
     */
    public static final Object getColumnValue(WasfContext context,String columnRef) throws InvalidReferenceException{
	// Reads row 0 with no default, so a null value throws InvalidReferenceException.
	return getColumnValue(context,columnRef,0);
    }
    /**
     * 하나의 COLUMN에 대한 값을 획득
     * @param context WasfContext 객체
     * @param columnRef ref문자열
     * @param rowIndex ROW index
     * @return columnVal
     * @throws InvalidReferenceException 유효한 ref가 아닌 경우 발생한 에러
     */
    public static final Object getColumnValue(WasfContext context,String columnRef,int rowIndex) throws InvalidReferenceException{
	// No default, so a null value throws while an empty string is returned.
	return getColumnValue(context,columnRef,rowIndex,null);
    }
    /**
     * 하나의 COLUMN에 대한 값을 획득
     * @param context WasfContext 객체
     * @param columnRef ref문자열
     * @param rowIndex ROW index
     * @param defaultVal default 값
     * @return columnVal
     * @throws InvalidReferenceException 유효한 ref가 아닌 경우 발생한 에러
     */
    public static final Object getColumnValue(WasfContext context,String columnRef,int rowIndex,String defaultVal) throws InvalidReferenceException {
	// The first dotted field picks the branch: "$X.T" yields a row count, "request", "session",
	// "global", "user" and "dom" read context stores, and any other name is looked up as a
	// data-source id.
	Object columnVal = null;
	String sourceName = null;
	String tableName = null;
	String columnName = null;
        
	// With a null ref, a non-empty default is returned as written, with no '$' resolution; a null
	// or empty default throws.
	if(columnRef == null){
          if (defaultVal != null && !defaultVal.equals("")) {
            return defaultVal;
	  } else {
            log.error("[DomUtil] column의 ref와 default 모두 존재하지 않습니다.");
            throw new InvalidReferenceException("column의 ref와 default 모두 존재하지 않습니다.");
          }
        }
        sourceName = WasfUtil.getFieldName(columnRef, ".", 1);
        try {
       	  //'$'로 시작하는 ref는 해당 데이타의 row count를 구함
          if(sourceName.startsWith("$")){
            sourceName = sourceName.substring(1);
            tableName = WasfUtil.getFieldName(columnRef, ".", 2);
	  if(sourceName.equals("request")){
	    if(context.getRequest() == null){
              log.error("ref ["+columnRef+"]의 Request가 Null입니다.");
	      throw new InvalidReferenceException("ref ["+columnRef+"]의 Request가 Null입니다.");
	    }
            // The lmap.version property selects the request accessor: "3" uses getParameterValues,
            // any other value getTableNameValues.
            String lmapVersion = Config.getProperty("lmap.version","");
	    String[] countParam = null;
            if(lmapVersion.equals("3")) {
              countParam = context.getRequest().getParameterValues(tableName);
	    }else{
              countParam = context.getRequest().getTableNameValues(tableName);
	    }
	    if(countParam==null){
              log.error("ref ["+columnRef+"]가 request에 존재하지 않습니다.");
              throw new InvalidReferenceException("ref ["+columnRef+"]가 request에 존재하지 않습니다.");
	    }
	    log.debug(columnRef+" 의 parameters = "+countParam);
	    log.debug(columnRef+" = "+countParam.length);
	    // The count is returned as a String, e.g. three values give "3".
	    columnVal = Integer.toString(countParam.length);
	  } else {
            if(sourceName.equals("session")){
              log.error("ref ["+columnRef+"] UserSession 에서는 row count를 사용하지 않습니다!!");
              throw new InvalidReferenceException("ref ["+columnRef+"] UserSession 에서는 row count를 사용하지 않습니다!");
            }
            if(sourceName.equals("global")){
              log.error("ref ["+columnRef+"] Global 에서는 row count를 사용하지 않습니다!!");
              throw new InvalidReferenceException("ref ["+columnRef+"] Global 에서는 row count를 사용하지 않습니다!");
            }
            if(sourceName.equals("user")){
              try{
                // A missing key or a non-array value throws inside the try and the count falls
                // back to "1".
                String[] countParam = (String[])context.getUser().get(tableName);
                columnVal = Integer.toString(countParam.length);
              }catch (Exception usere){
		//MultiRow가 아닌 경우에도 default로 1을 사용함.
                if (log.isInfoEnabled()) log.info(" COLUMN의 REF에 지정된 값이 MultiRow가 아닙니다.. 그래서 default로 1을 설정합니다.. 참고하세여..");
                columnVal = "1";
              }
	    } else {
              EFRecordSet rcs = (EFRecordSet)context.getDataSourceMap().get(sourceName);
              if(rcs == null) {
                log.error("ref ["+columnRef+"]중 Source id ["+sourceName+"]가 존재하지 않습니다.");
                throw new InvalidReferenceException("ref ["+columnRef+"]중 Source id ["+sourceName+"]가 존재하지 않습니다.");
              }
              EFResultSet rs = rcs.getEFTable(tableName);
              if(rs == null) {
                throw new InvalidReferenceException("ref ["+columnRef+"]중 SQL 또는 TABLE id ["+tableName+"]가 존재하지 않습니다.");
              }
              columnVal = Integer.toString(rs.getRowCount());
            }
          }
        }else if(sourceName.equals("request"))  {
          // Indexed request refs split into a parameter name and an index; the index is an integer
          // literal or another reference resolved recursively, and the rowIndex argument is
          // ignored on this path.
          if(WasfUtil.isIndexedColumn(columnRef)){
              columnName=columnRef.substring(columnRef.indexOf(".")+1);
              String tmpColIndexStr = null;
              String tmpColName=WasfUtil.getIndexedColumnName(columnName);
              tmpColIndexStr=WasfUtil.getIndexedColumnIndexStr(columnName);
             
	      int tmpColIndex = -1;
              try{
		tmpColIndex = Integer.parseInt(tmpColIndexStr);
	      }catch(Exception eee){
		try{
		   Object temp = getColumnValue(context,tmpColIndexStr);
		   //binary block은 문자열로 변환
		   if (temp instanceof byte[]) temp = new String((byte[])temp);
		   tmpColIndex = Integer.parseInt(temp.toString());
		}catch (Exception nue){
		    log.error("Ref =["+columnRef+"] 의 index 값이 Number 가 아니거나 지정되지 않았습니다 !! ");
		    throw new InvalidReferenceException("Ref =["+columnRef+"] 의 index 값이 Number 가 아니거나 지정되지 않았습니다 !");
		}
	      }
              columnVal = context.getRequest().getParameter(tmpColName,tmpColIndex);
          } else {
              // Non-indexed refs read field 2, appending field 3 with a dot if present, so
              // "request.a.b" reads parameter "a.b" at rowIndex.
              columnName=WasfUtil.getFieldName(columnRef, ".", 2); 	
              String colName = WasfUtil.getFieldName(columnRef, ".", 3); 	
              if(colName != null) columnName = columnName + "."+ colName;
              columnVal = context.getRequest().getParameter(columnName,rowIndex);
          }
	} else if (sourceName.equals("session")) {
            columnName = WasfUtil.getFieldName(columnRef, ".", 2);
	    // Session, global and user values are stringified by toStringOrNull and do not use
	    // rowIndex.
	    columnVal  =  toStringOrNull(context.getSession().get(columnName));
          } else if (sourceName.equals("global")) {
            columnName = WasfUtil.getFieldName(columnRef, ".", 2);
            columnVal  =  toStringOrNull(context.getGlobal().get(columnName));
          }	else if (sourceName.equals("user")) {
            columnName=WasfUtil.getFieldName(columnRef, ".", 2); 	
	    columnVal  = toStringOrNull(context.getUser().get(columnName));
          }	else if (sourceName.equals("dom")) {
	    // DOM refs read rowIndex unless the ref carries an explicit index, which replaces it.
	    int tmpColIndex = rowIndex;
            if(WasfUtil.isIndexedColumn(columnRef)){
              String tmpColIndexStr =WasfUtil.getIndexedColumnIndexStr(columnRef);
              try{
                tmpColIndex = Integer.parseInt(tmpColIndexStr);
              }catch(Exception eee){
                try{
                   Object temp = getColumnValue(context,tmpColIndexStr);
		   //binary block은 문자열로 변환
		   if (temp instanceof byte[]) temp = new String((byte[])temp);
                   tmpColIndex = Integer.parseInt(temp.toString());
                }catch (Exception nue){
                    log.error("Ref =["+columnRef+"] 의 index 값이 Number 가 아니거나 지정되지 않았습니다 !! ");
                    throw new InvalidReferenceException("Column Ref =["+columnRef+"] 의 index 값이 Number 가 아니거나 지정되지 않았습니다 !");
                }
              }
              tableName = WasfUtil.getFieldName(columnRef, ".", 2);
              columnName = WasfUtil.getFieldName(columnRef, ".", 3);
	      // The column name keeps only the text before '[', dropping the index suffix.
	      columnName = columnName.substring(0,columnName.indexOf("["));
              EFResultSet tmpRes = context.getDom().getEFTable(tableName);
              if(tmpRes == null) {
                log.error("ref ["+columnRef+"]중 TABLE id ["+tableName+"]가 존재하지 않습니다.");
                throw new InvalidReferenceException("ref ["+columnRef+"]중 TABLE id ["+tableName+"]가 존재하지 않습니다.");
              }
              try{
                // A SQLException is only logged; columnVal stays null and the default handling
                // below decides the result.
                columnVal = tmpRes.getString(columnName,tmpColIndex);
		log.debug("여긴가 1="+columnVal);
              }catch(SQLException se) {
                log.error("dom 에서 "+columnRef+" 가져오기 오류 "+se.toString(), se);
              }
            }else if(WasfUtil.isFunctionedColumn(columnRef)){
              tableName = WasfUtil.getFieldName(columnRef, ".", 2);
              columnName = WasfUtil.getFieldName(columnRef, ".", 3);
	      String tmpFunName = WasfUtil.getFunctionedColumnFunction(columnName);
	      String tmpColName = WasfUtil.getFunctionedColumnName(columnName);
	      log.debug("Process Functioned Column=["+tmpFunName+"("+tmpColName+")");
              EFResultSet tmpRes = context.getDom().getEFTable(tableName);
              if(tmpRes == null) {
                log.error("ref ["+columnRef+"]중 TABLE id ["+tableName+"]가 존재하지 않습니다.");
                throw new InvalidReferenceException("ref ["+columnRef+"]중 TABLE id ["+tableName+"]가 존재하지 않습니다.");
              }
	      // Only "sum" is accepted; getSumString returns the total for the named column.
	      if(!tmpFunName.equals("sum")){
                 log.error("Functioned Column=["+tmpFunName+"("+tmpColName+") is NOT yet SUPPORTED.!!");
                 throw new InvalidReferenceException("Functioned Column=["+tmpFunName+"("+tmpColName+") is NOT yet SUPPORTED.");
              }
              columnVal = tmpRes.getSumString(tmpColName);
	      log.debug("여긴가 2="+columnVal);
	    } else {
              tableName = WasfUtil.getFieldName(columnRef, ".", 2);
              columnName = WasfUtil.getFieldName(columnRef, ".", 3);
              EFResultSet tmpRes = context.getDom().getEFTable(tableName);
              if(tmpRes == null) {
                log.error("ref ["+columnRef+"]중 TABLE id ["+tableName+"]가 존재하지 않습니다.");
                throw new InvalidReferenceException("ref ["+columnRef+"]중 TABLE id ["+tableName+"]가 존재하지 않습니다.");
              }
              try{
                columnVal = tmpRes.getString(columnName,tmpColIndex);
		log.debug("여긴가 3="+columnVal);
              }catch(SQLException se) {
                log.error("dom 에서 "+columnRef+" 가져오기 오류 "+se.toString());
              }
	    }
        } else {
       // DB data source를 이용한 경우..
          tableName = WasfUtil.getFieldName(columnRef, ".", 2);

          // Data-source branch: field 2 names a table in the recordset and field 3 a column.
          EFRecordSet efRcs = (EFRecordSet) context.getDataSourceMap().get(sourceName);
          if(efRcs == null){
                log.error("ref ["+columnRef+"]중 Source id ["+sourceName+"]가 존재하지 않습니다.");
                throw new InvalidReferenceException("ref ["+columnRef+"]중 Source id ["+sourceName+"]가 존재하지 않습니다.");
          }
          EFResultSet efRes = efRcs.getEFTable(tableName);
          // When field 2 is not a table it is read as a recordset status name (WASFCODE, WASFMSG,
          // USERCODE, USERMSG); any other name leaves the value null for the default handling.
          if(efRes == null) {
		//WASFCODE, WASFMSG Column이 지정되었는지 조사하자..
		if(tableName.equals("WASFCODE")){
                        columnVal ="" + efRcs.getWASFState();
		}else if(tableName.equals("WASFMSG")){
                        columnVal = efRcs.getWASFMsg();
		}else if(tableName.equals("USERCODE")){
                        columnVal = efRcs.getUserState();
		}else if(tableName.equals("USERMSG")){
                        columnVal = efRcs.getUserMsg();
		}
	  } else {
           if(WasfUtil.isIndexedColumn(columnRef)){
              // getIndexedColName drops the source and table fields, e.g. "SRC.T.col[1]" gives
              // "col[1]", before the name and index are split.
              columnName = getIndexedColName(columnRef); 
              String tmpColName = WasfUtil.getIndexedColumnName(columnName);
              String tmpColIndexStr =WasfUtil.getIndexedColumnIndexStr(columnName);
              int tmpColIndex = -1;
              try{
                tmpColIndex = Integer.parseInt(tmpColIndexStr);
              }catch(Exception eee){
                try{
                   Object temp = getColumnValue(context,tmpColIndexStr);
		   //binary block은 문자열로 변환
		   if (temp instanceof byte[]) temp = new String((byte[])temp);
                   tmpColIndex = Integer.parseInt(temp.toString());
                }catch (Exception nue){
                    log.error("Ref="+"["+columnRef+"] 의 index 값이 Number 가 아니거나 지정되지 않았습니다.");
                    throw new InvalidReferenceException("Ref=["+columnRef+"] 의 index 값이 Number 가 아니거나 지정되지 않았습니다.");
                }
              }
              // A SQLException here skips the rest of the branch and is caught by the outer
              // handler, leaving the value null.
              columnVal = efRes.getString(tmpColName, tmpColIndex);	
	      log.debug("여긴가 4="+columnVal);
            }else if(WasfUtil.isFunctionedColumn(columnRef)){
              columnName = WasfUtil.getFieldName(columnRef, ".", 3);
              String tmpFunName = WasfUtil.getFunctionedColumnFunction(columnName);
              String tmpColName = WasfUtil.getFunctionedColumnName(columnName);
              log.debug("Process Functioned Column=["+tmpFunName+"("+tmpColName+")");
              if(!tmpFunName.equals("sum")){
                log.error("Functioned Column=["+tmpFunName+"("+tmpColName+") is NOT yet SUPPORTED.!!");
                throw new InvalidReferenceException("Functioned Column=["+tmpFunName+"("+tmpColName+") is NOT yet SUPPORTED.!!");
              }
              columnVal = efRes.getSumString(tmpColName);
	      log.debug("여긴가 5="+columnVal);
	   }else{
              columnName = WasfUtil.getFieldName(columnRef, ".", 3);
	      // Reserved names return the table's status or ROWCOUNT; any other column is read at
	      // rowIndex as a Java object, which may be a byte[], which is why callers convert byte[]
	      // before parsing.
	      if(columnName.equals("WASFCODE")){
		     columnVal ="" + efRes.getWASFState();
	      }else if(columnName.equals("WASFMSG")){
		     columnVal = efRes.getWASFMsg();
	      }else if(columnName.equals("USERCODE")){
		     columnVal = efRes.getUserState();
	      }else if(columnName.equals("USERMSG")){
		     columnVal = efRes.getUserMsg();
	      }else if(columnName.equals("ROWCOUNT")){
		     columnVal ="" + efRes.getRowCount();
	      }else{
		     columnVal = efRes.getJavaObject(columnName,rowIndex);
	      log.debug("여긴가 6="+columnVal);
	      }
	   }
          }
        }
      } catch(SQLException se){
        // A SQLException from any branch is logged at debug level and execution falls through to
        // the default handling.
        log.debug(se);
      }
      
      // A "$"-prefixed default is resolved recursively as a reference with no default of its own,
      // so it can throw; if that gives null, or the default is literal, the literal default
      // replaces only a null value, while an empty string is returned unchanged.
      if(columnVal == null || columnVal.equals("")) {
        if(defaultVal != null) {
          //default가 '$'로 시작하는 ref인 경우 해당 ref의 값을 사용
          if(defaultVal.startsWith("$")){
            columnVal = getColumnValue(context,defaultVal.substring(1));
          }

          if(columnVal == null){
            columnVal = defaultVal;
	    log.debug("("+columnRef+") assigned as default value ("+defaultVal+")");
          }
        } else if(columnVal == null){
                // With no default, only a null value throws; an empty string is returned as is.
                throw new InvalidReferenceException("ref ["+columnRef+"]의 값과 default 모두 존재하지 않습니다.");
	}
      }
      return columnVal;
    }


    private static final Object toStringOrNull(Object value){
          // Keeps null as null so the default logic in getColumnValue still applies.
          return value == null ? null : value.toString();
    }

    /**
     * Ref문자열에서 DOM테이블명과 indexed column명을 제외한 컬럼명만을 추출
     * @param columnRef ref문자열
     * @return indexed column명
     */
    private static final String getIndexedColName(String columnRef){
          // Skips the text up to and including the first two dots; a ref with no dot is returned
          // unchanged.
          String fullTable = columnRef.substring(columnRef.indexOf('.')+1);
            return fullTable.substring(fullTable.indexOf('.')+1);
    }

    /**
     * ID에서 Source명만을 추출하는 함수
     * @param columnRef column id
     * @return Source명
     */
    public static final String getSourceName(String columnRef){
	String columnValue=null;
	try {
        	// Returns the text before the first dot, e.g. "emp.list.name" gives "emp"; with no
        	// dot, indexOf returns -1, substring throws, and null is returned.
        	return columnRef.substring(0,columnRef.indexOf('.'));
	}catch (StringIndexOutOfBoundsException sioe){
		return  null;
	}
    }



    /**
     * ID에서 Table명만을 추출하는 함수
     * @param columnRef column id
     * @return Table명
     */
    public static final String getTableName(String columnRef){
        // Returns the second field only when both leading fields are non-empty, e.g. "a.b.c" gives
        // "b", while "a.b" and ".b.c" give null.
        int tmpidx = columnRef.indexOf('.');
        if(tmpidx > 0){
          String fullTable = columnRef.substring(tmpidx+1);
          tmpidx = fullTable.indexOf('.');
          if(tmpidx > 0){
            return fullTable.substring(0,tmpidx);
          }else{
            return null;
          }
       }else{
          return null;
       }
    }
    /**
     * ID에서 Column명만을 추출하는 함수
     * @param columnRef column id
     * @return Column명
     */
    public static final String getColumnName(String columnRef){
	// Returns the text after the last dot, e.g. "a.b.c" gives "c"; a string with no dot is
	// returned whole.
	return columnRef.substring(columnRef.lastIndexOf('.')+1);
    }

	/**
	 * index에 해당하는 ID를 추출하는 함수
	 * @param index ID index
	 * @return ID 문자열
	 */
	public static final String getID(int index) {
		// Positional key used when a COLUMN has no ID, e.g. index 0 gives "ID0".
		return "ID" + index;
	}

	/**
	 * 커밋 모드 설정 함수
	 * @param context WasfContext 객체
	 * @param imap IMAP 객체
	 */
	public static final void setMapCommitMode(WasfContext context, IMAP imap){

		if (log.isInfoEnabled()) log.info("[Step:3.1] DOM : Commit Mode = " + imap.getAttrValue("COMMIT","__DEFAULT_MODE__"));
		String imap_commit_mode = imap.getAttrValue("COMMIT","__DEFAULT_MODE__");
		// A missing COMMIT attribute is treated like AUTO_COMMIT and turns 2PC off; the comparison
		// is case-sensitive, unlike the source-level check.
		if(imap_commit_mode.equals("AUTO_COMMIT") || imap_commit_mode.equals("__DEFAULT_MODE__")){
			context.set2PCFlag(false);
			if (log.isInfoEnabled()) log.info("[Step:3.2] DOM :  AUTO Commit Mode ver 1.0");	
		}else if (imap_commit_mode.equals("2_PHASE_COMMIT")){
			context.set2PCFlag(true);
			// 2_PHASE_COMMIT sets the flag and puts a new EF2PCMgr on the context for the sources
			// that follow.
			context.set2PCMGR(new EF2PCMgr());
			if (log.isInfoEnabled()) log.info("[Step:3.2] DOM :  2Phase Commit Mode ver 1.0");
		}else{
			// Any other value falls back to auto-commit and is only logged.
			context.set2PCFlag(false);
			if (log.isInfoEnabled()) log.info("[Step:3.2] DOM :  AUTO Commit Mode ver 1.0 : Commit Mode" + imap_commit_mode + "값 무시 ");
		}
	}

	/**
	 * DataSource별 커밋 모드 설정 함수
	 * @param context WasfContext 객체
	 * @param source LMPMap SOURCE객체
	 */
	public static final void setSrcCommitMode(WasfContext context, SOURCE source){
		// A source with no COMMIT attribute inherits the map mode: it commits on its own only when
		// 2PC is off; AUTO_COMMIT in any letter case forces true, and any other explicit value
		// gives false.
		String src_commit = source.getAttrValue("COMMIT", "NON_DEF");

		if (log.isInfoEnabled()) log.info("[Step:3.3] DOM : processSOURCE : Current Source Commitable 상 = " + src_commit);
		
		if(src_commit.equals("NON_DEF"))	{
			if (context.is2PCFlag()) context.setCurSrcCommit(false);
			else context.setCurSrcCommit(true);	
		}else if (src_commit.toUpperCase().equals("AUTO_COMMIT"))	context.setCurSrcCommit(true);
		else context.setCurSrcCommit(false);
		// The chosen value stays on the context as the current source's setting until the next
		// call replaces it.
		if (log.isInfoEnabled()) log.info("[Step:3.4] DOM : processSOURCE : Current Source Commitable 여부 = " + context.isCurSrcCommit());

	}

}
