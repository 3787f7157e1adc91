package com.melvarix.common.daemon.getter;

import com.melvarix.common.daemon.DaemonContext;
import com.melvarix.ewc.config.Configuration;
import com.melvarix.ewc.service.ServiceData;
import com.melvarix.ewc.service.ServiceDataList;
import com.melvarix.ewc.service.ServiceManager;
import com.melvarix.ewc.service.ServiceResource;
import com.melvarix.ewc.service.sequence.SequenceService;
import com.melvarix.ewc.service.wasf.ResultOfLmp;
import com.melvarix.ewc.util.StringUtilities;
import com.melvarix.wasf.common.UserRequest;
import com.melvarix.wasf.common.WasfContext;
import com.melvarix.wasf.efsql.EFRecordSet;
import com.melvarix.wasf.efsql.EFResultSet;
import com.melvarix.wasf.efsql.EFResultSetMetaData;
import com.melvarix.wasf.util.WasfUtil;
import com.melvarix.wasf.xmlhandler.LMapPool;
import com.melvarix.wasf.xmlmap.COLUMN;
import com.melvarix.wasf.xmlmap.LMAP;
import com.melvarix.wasf.xmlmap.OMAP;
import com.melvarix.wasf.xmlmap.TABLE;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RunWasfMap {

  private ServiceDataList reqList;              //UserRequest의 정보를 ServiceDataList형식으로 받아서 가지고 있는다.
  private String lmp_no;                        //User요청 lmp id
  private String user_no;                         //User id
  private Configuration config;                   //Configuration
  private ServiceResource resource;  // 에러메시지를 얻어 오기 위한 클래스
  private WasfContext context;                  //Wasf Context

  private DaemonContext dcontext = null;

  static Log log = LogFactory.getLog(RunWasfMap.class);

  public RunWasfMap(DaemonContext  d) {
    log.debug("ParsingWasfData Constructor --- 시작");
    dcontext = d;
    resource = ServiceManager.getServiceResource();              //ServiceResource
    config = ServiceManager.getConfiguration();                  //Configuration
    log.debug("ParsingWasfData Constructor --- 종료");
  }

  /**
   * Wasf 서비스를 수행하여 결과 ServiceDataList를 리턴한다.
   * @return com.melvarix.ewc.service.ServiceDataList
   */
  public ServiceDataList getWasfServiceDataList() {
    log.debug("getWasfServiceDataList() --- 시작");

    ServiceDataList resultList = new ServiceDataList();
    EFRecordSet recordSet = null;
    ResultOfLmp resultLmp = null;
    UserRequest req = dcontext.getUserRequest();

    // 중요!!! OMAP를 얻기 위해 요청의 trcode를 lmp_no로 설정
    this.lmp_no = req.getParameter("trcode");

    // 임시로 USER ID 설정
    this.user_no = "AllimiDaemon";

    // 요청의 trcode를 header의 transactionNo로 가지고 있는다.
    ServiceData header = new ServiceData("header", 1);
    header.add("transactionNo", this.lmp_no);
    this.reqList = new ServiceDataList();
    this.reqList.add(header);

    resultLmp = new ResultOfLmp(this.lmp_no);
    resultLmp.setUserNo(this.user_no);
    recordSet = resultLmp.execute(req);
    this.context = resultLmp.getWasfContext();

    this.context.put("recordSet", recordSet);
    this.context = resultLmp.getWasfContext();

    //Wasf로 부터 받은 데이터 들을 ServiceDataList형식으로 생성한다.
    resultList = getServiceDataList(recordSet);

    log.debug("getWasfServiceDataList() --- 종료");

    return resultList;
  }

  /**
   * 업무호출시 필요한 정보를 UserRequest객체에 add한다.
   * @param req com.melvarix.wasf.common.UserRequest
   */
  public void addUserRequest(UserRequest req) {
    ServiceData header = this.reqList.get("header");
    if (header != null) {
      req.put("TRNO", header.get("transactionNo"));
      req.put("TRSEQ", header.get("transactionSeq"));
      req.put("TANSDATE", header.get("requestDate"));
      req.put("TANSTIME", header.get("requestTime"));
      req.put("SERTYPE", header.get("serviceType"));
    }

    ServiceData user = this.reqList.get("user");
    if (user != null) {
      req.put("USERID", StringUtilities.getString(user.get("userNo")));
      req.put("LOGINIP", StringUtilities.getString(user.get("userIP")));
      req.put("BRCODE", StringUtilities.getString(user.get("branchNo")));
    }
  }

  /**
   * Wasf로 부터 받은 데이터 들을 ServiceDataList형식으로 생성한다.
   * @return com.melvarix.ewc.service.ServiceDataList
   * @param recordSet com.melvarix.wasf.efsql.EFRecordSet
   */
  public ServiceDataList getServiceDataList(EFRecordSet recordSet) {
    //variable 선언
    ServiceDataList resultList = null;
    ServiceData resultHeader = null, resultData = null;
    EFResultSet resultSet = null;

    EFResultSetMetaData meta = null;
    String tblID = null, name = null;
    Object value = null;
    int rowCount = 0;
    int colCount = 0;

    //LMAP관련 변수
    LMapPool lmpPool = null;
    LMAP lmp = null;
    OMAP omp = null;
    TABLE tbl = null;

    //Header부 설정
    resultList = new ServiceDataList();                     //결과를 담는 ServiceDataList
    resultHeader = new ServiceData("header", 1);   //header부분

    //WASF로 부터 받은 Error Flag와 Error Message에 따라 결과 코드와 메시지 결정
    int EwcCode=0;
    String Ewcmessage=null;

    if ( recordSet == null ) {
      EwcCode=40206;
      Ewcmessage=resource.getServiceMessage(40206).trim();
    } else {
    if ( (recordSet.getWASFState() == 70000) ||(recordSet.getWASFState() == 79999) ||
         (recordSet.getWASFState() == 70000) || (recordSet.getWASFState() == 61000))   {
      EwcCode=20000;
      Ewcmessage=recordSet.getWASFMsg().trim();
    } else {
        if ( recordSet.getWASFState() == 40201 ) {
          EwcCode=40201;
          Ewcmessage=resource.getServiceMessage(40201)+" ("+recordSet.getWASFMsg().substring(0,recordSet.getWASFMsg().indexOf("(")-1)+")";
        } else if ( recordSet.getWASFState() == 40202 ) {
          EwcCode=40202;
          Ewcmessage=resource.getServiceMessage(40202).trim();
        } else if ( recordSet.getWASFState() == 40203 ) {
          EwcCode=40203;
          Ewcmessage=resource.getServiceMessage(40203).trim();
        } else if ( recordSet.getWASFState() == 40204 ) {
          EwcCode=40204;
          Ewcmessage=resource.getServiceMessage(40204).trim();
        } else if ( recordSet.getWASFState() == 40205 ) {
          EwcCode=40205;
          Ewcmessage=recordSet.getWASFMsg().trim();
        } else if ( recordSet.getWASFState() == 40206 ) {
          EwcCode=40206;
          Ewcmessage=resource.getServiceMessage(40206).trim();
        } else if ( recordSet.getWASFState() == 40207 ) {
          EwcCode=40207;
          Ewcmessage=resource.getServiceMessage(40207).trim();
        } else if ( recordSet.getWASFState() == 40208 ) {
        	EwcCode=40208;
        	Ewcmessage=resource.getServiceMessage(40208).trim();
        } else {
          EwcCode=recordSet.getWASFState();
          Ewcmessage=recordSet.getWASFMsg();

        }
    }
    }

    if(Ewcmessage == null) {
        EwcCode=40013;
        Ewcmessage=resource.getServiceMessage(40013).trim();
    }
    //header세팅
    setHostMessage(resultHeader, context, "_HOST_CODE_", "_HOST_MSG_");   //Host code, msg
    setEwcMessage(resultHeader, context, ""+EwcCode,  Ewcmessage,    //Ewc code, msg
                  "_EWC_CODE_", "_EWC_MSG_");

    resultList.add(resultHeader);
    log.debug("결과 ServiceDataList의 Header부분 생성 ==> " + resultList);

    //body부분을 생성한다.
    log.debug("Wasf에서 받은 데이터로 ServiceDataList형식의 데이터 만들기 --- 시작");

    //대량거래 처리기능
    int maxCapa = 10;             //전송한계건수 설정.(디폴트 10)
    if ( config != null ) {
      maxCapa = config.getInt("service.wasf.maximumCapacity");
    }
    int tableCount = 0;           //GRID 테이블 로우수의 합계


    if (recordSet != null) {
    for (Iterator iterator = recordSet.getTableNames(); iterator.hasNext();) {
      tblID = (String)iterator.next();
      if (tblID == null || tblID.equals("")) {
        continue;
      }

      try {
          //lmp에서 tbltype을 얻음
          lmpPool = new LMapPool();
          lmp = lmpPool.getLMap( this.lmp_no );
          //unfix영역에 등록된 omap이 있을 경우 마스킹 처리를 위해 사용.
          //OMAP를 얻기 위한 부분.
          OMAP omp_unfix = (OMAP) context.get("_OMAP_UNFIX");

          if(omp_unfix!=null)
            omp = omp_unfix;
          else
            omp = lmp.getOMap();

          tbl=omp.getTable(tblID);
          if(tbl == null){
              log.warn("OMAP 에 TABLE ID " + tblID + " 정의되어있지않습니다. Client에 필요시 정의하여 주세요.");
              continue;
          }
      } catch(IOException ex) {
          if(log.isWarnEnabled())
              log.warn(ex + "");
      }
      resultData = new ServiceData(tblID);

      if(this.lmp_no.toLowerCase().indexOf("code") != -1) {
          resultData.setTargetType("code");
      }
      else {
          resultData.setTargetType("screen");
      }
      //컬럼별로 암호화컬럼 등의 부가 정보 확인
      TABLE nowTbl = omp.getTable(tblID);
      ArrayList alEnc = new ArrayList();
      ArrayList alImg = new ArrayList();

      COLUMN[] cols = nowTbl.getColumnArray();
      boolean isTableEnc = false;
      if( "ENC".equals(nowTbl.getAttrValue("ENC_TYPE")) ) {
          isTableEnc = true;
      }
      for (int i = 0; i < cols.length; i++) {
          COLUMN col = nowTbl.getColumn(i);
          //ENC TYPE을 체크
          String tmp = col.getAttrValue("ENC_TYPE");
          if( "ENC".equals(tmp) ) {
              alEnc.add(col.getAttrValue("ID"));
          }
          //IMAGE TYPE을 체크
          tmp = col.getAttrValue("TYPE");
          if( "IMAGE".equals(tmp) ) {
              alImg.add(col.getAttrValue("ID"));
          }
      }

      resultSet = recordSet.getEFResultSet(tblID);
      if(resultSet == null) {
          continue;
      }

      try {
        //ServiceData 생성하고 ServiceDataList에 추가
      String tblType = tbl.getAttrValue("TYPE");
      meta = (EFResultSetMetaData) resultSet.getMetaData();  //결과엘리먼트의 세트정보객체
      rowCount = resultSet.getRowCount();   //로우수
      colCount = meta.getColumnCount();     //컬럼수

          if(tbl.getAttrValue("DEVICE") != null) {
              resultData.setTargetType(tbl.getAttrValue("DEVICE"));
          }

      Object[][] wasfData = resultSet.toObjectArray();
      boolean datatrim =
        config.getBoolean("service.wasf.datatrim", false);

      if ("FREE".equals(tblType.toUpperCase())) {
        //tblType이 "FREE" 일경우, 컬럼별로 데이터를 추가한다.
        for (int j = 0; j < colCount; j++) {
          name = meta.getColumnName(j+1);          //컬럼명
          for (int i = 0; i < rowCount; i++) {
            // wasf data
      if (datatrim) {
              value =
                StringUtilities.rtrim(WasfUtil.getInstance()
                  .objectToString(wasfData[i][j]).toString());
      } else {
                value = wasfData[i][j];
      }
            //컬럼이 Image로 내려 가야 하는 경우 add한다.
            if( alImg.contains(name)) {
                resultData.addImgColList(name);
            }
            //컬럼이 ENC로 내려 가야 하는 경우 add한다.
            if( alEnc.contains(name)) {
                resultData.addEncColList(name);
            }

            resultData.add(name, value);
          }
        }
        resultList.add(resultData);
      } else if("GRID".equals(tblType.toUpperCase())){

              // grid type일 경우 현재 테이블 전부가 ENC일경우
              if(isTableEnc) {
                  resultData.addEncColList("ALL");
              }
        //대량거래처리를 위한 테이블 건수합산
        tableCount +=rowCount;

        //tblType이 "GRID" 일경우,  테이블에 대한 컬럼명과 데이터를 미리 wasf에서 갖고 있다.
        String colName = "";   //컬럼명 문자열
        for (int i = 0; i < colCount; i++) {
          colName += (meta.getColumnName(i+1));
          if (i < colCount-1) colName += "\uff5c";
        }

          resultData.setDataType(3);
          resultData.add("column", colName);
          resultData.add(tblID, wasfData);
          //ServiceDataList 결과값 추가
          resultList.add(resultData);
        }
      } catch (SQLException ex) {
        if(log.isWarnEnabled()) log.warn("SQLException : " + ex);
      } catch (Exception e) {
        log.warn("Exception : " + e, e);
      }
    }
    }

    //대량거래용 로직
    boolean isMaxProcess = false;
    String checkProtocol = config.getString("service.sequence.protocol", "");
   //config 값이 없으면 대량거래 처리안함..
   String currProtocol = getProtocol(this.context);
   if ( checkProtocol != null && currProtocol != null ) {
     //대상 프로토콜이 설정되어 있는경우..
     String[] seqProtocol = WasfUtil.getInstance().StringToArray( checkProtocol, ";");
     for (int seqi=0; seqi<seqProtocol.length; seqi++){
               if ( seqProtocol [seqi].equals(currProtocol) ) {
                   isMaxProcess = true;
               }
     }
   }

     if ( isMaxProcess && tableCount > maxCapa) {
     log.debug("대량거래로 처리됨. tableCount=["+tableCount+"], maxCapacity=["+maxCapa+"]");
     //테이블형태로 넘어오는 대량 웹데이터 결과셋 ServiceDataList 를
     // Key/Value 형식의 ServiceDataList로 변환한다.
     int listSize = resultList.size();
     boolean isSequence = false;
     for(int i=0; i<listSize; i++) {
       ServiceData temp = resultList.get(i);
       if( (temp.getType() == 2) && (temp.getDataType() == 2) ) {
         resultData = new ServiceData( temp.getName());
         resultData.setDataType(3);

         //테이블을 이루는 결과셋용 변수
         String colName = new String();  //컬럼명 문자열
         Object [][] data = new Object[temp.keys().length][];  //전체 데이터
         int col_Count=0;                //전체 컬럼수
         int row_Count=0;                //전체 로우수
         /**********************/
         //테이블 형태의 데이터의 컬럼 데이터와, 로우 데이터의 추출과정
         /**********************/
         Object[] keys = temp.keys();
         for(int j=0; j<keys.length; j++){
           //컬럼문자열 추출
           colName +=temp.keys()[j]+ "\uff5c";
           //컬럼별 데이터 추출
           data[j] = temp.values(keys[j].toString());
             //로우 수 추출
             row_Count = data[j].length;
         }
         //전체 컬럼수 추출
         col_Count = temp.keys().length;

         /**********************/
         //테이블 형태를 Key/Value형태로 변환( Key-> 로우번호, Value-> 데이터값 )
         /**********************/
         //추출된 key/value 형태를 결과셋으로 담아놓는다.
         //1. 컬럼명...
         resultData.add("column", colName);
         //2. Key/Value형태의 결과셋
         for(int k=0; k <row_Count; k++) {
           for(int j=0; j<col_Count; j++) {
             resultData.add(String.valueOf(k), data[j][k]);
           }
         }
         //리스트안에 넣어놨던 기존 데이터 삭제
         resultList.remove(i);
         //처리된 key/value형식으로 결과셋생성한 데이터 삽입
         resultList.add(resultData);
         i--;
         listSize--;

         //연속거래용으로 저장하고 Redirect용 ServiceDataList로 대체한다.
         isSequence = true;

       } else if ( (temp.getType() == 2) && (temp.getDataType() == 3) ) {
         //대량거래용 처리로직 적용
         isSequence = true;
       }
     }
     if (isSequence) {
       resultList = executeSequenceService(resultList);
     }
   } else {
     log.debug("일반거래로 처리됨. tableCount=["+tableCount+"], maxCapacity=["+maxCapa+"]");

    }

    log.debug("Wasf에서 받은 데이터로 ServiceDataList형식의 데이터 만들기 --- 종료");
    log.debug("getServiceDataList() --- 종료");
    return resultList;
  }

  /**
   * Sequence Service를 수행한다.
   * 연속거래용 Sequence 키를 생성하여 저장하고, Redirect할 ServiceDataList를 리턴한다.
   * @return com.melvarix.ewc.service.ServiceDataList
   */
  private ServiceDataList executeSequenceService(ServiceDataList resultList) {
    log.debug("연속거래용 ServiceDataList객체 생성 --- 시작");

    // 연속거래용 SEQUENCE 값을 생성함.
    SequenceService service = new SequenceService();

    // Sequence을 생성함
    String sequenceKey = service.generateSequenceKey(this.reqList, resultList);

    // Sequence와 연관된 정보를 저장함.
    service.saveServiceDataList(sequenceKey);

    ServiceDataList list = getRedirectData(resultList, sequenceKey);

    log.debug("연속거래용 ServiceDataList 결과 ==> " + list);
    log.debug("연속거래용 ServiceDataList객체 생성 --- 종료");

    return list;
  }

  /**
   * 생성된 SEQUENCE 정보를 이용하여 Redirect할 ServiceDataList가 추가된 DataList를 생성함.
   */
  private ServiceDataList getRedirectData(ServiceDataList resultList, String sequenceKey) {
        ServiceData header = resultList.get("header");
        header.add("redirect", "true");

      //Data부분 set
      ServiceData redirect = new ServiceData("redirect", 1);
      redirect.add("redirectService", "sequence");

      ServiceData seq = new ServiceData("sequence");
      seq.add("sequenceKey", sequenceKey);

      seq.add("sequenceIndex", "-1");

      ServiceDataList list = new ServiceDataList();
      list.add(header);
      list.add(redirect);
      list.add(seq);

      return list;
  }

  /**
   * 설정된 정보를 확인하여 데이터 압축 여부를 판단한다.
   * @return boolean
   */
  public boolean isCompress() {
    return Boolean.valueOf((String)this.context.get("COMPRESS")).booleanValue();
  }

  /**
   * @return com.melvarix.wasf.common.WasfContext
   */
  public WasfContext getWasfContext() {
    return this.context;
  }

  /**
   * 현재의 프로토콜을 리턴한다.
   */
  private String getProtocol(WasfContext context) {
    if ( context == null ) {
      return null;
    } else {
      String protocol=null;
      String urlStr = context.getCurrentSourceURL();

      if ( urlStr == null ) {
        return protocol;
      } else {
        int pos = urlStr.indexOf(':');
        if (pos > 0 ) {
          protocol = urlStr.substring(0, pos);
        }
      }

      return protocol;
    }
  }

  /**
   * Description : resultHeader오브젝트에 코드명, 메지시명, 실패시 자세한 에러메시지를 설정한다.
   */
  private void setEwcMessage(ServiceData resultHeader, WasfContext context, String code, String msg, String codeKey, String msgKey) {
    String scode = code, smsg = msg;

    if (context != null) {
      if (context.get(codeKey) != null) {
        scode = (String) context.get(codeKey);
      }
      if (context.get(msgKey) != null) {
        smsg = (String) context.get(msgKey);
      }
    }

    resultHeader.add("flag", scode);
    resultHeader.add("message", smsg);
  }

  /**
   * Description : resultHeader오브젝트에 Host의 코드, 메지시 값들을 설정한다.
   */
  private void setHostMessage(ServiceData resultHeader, WasfContext context, String codeKey, String msgKey) {
    if (context == null) {
      resultHeader.add("errcd", "");
      resultHeader.add("errmsg", "");
    } else {
      resultHeader.add("errcd", StringUtilities.getString((String)context.get(codeKey)));
      resultHeader.add("errmsg", StringUtilities.getString((String)context.get(msgKey)));
    }
  }

}
