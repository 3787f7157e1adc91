/*
 * Fetches a record set by opening a protocol connection to this data source's URL and reading its
 * content. Both constructors hand all setup to DSMgr. getContent relies on getURL() and the
 * inherited context. Any failure is logged rather than thrown.
 */
package com.melvarix.wasf.dom;

import com.melvarix.wasf.common.Global;
import com.melvarix.wasf.common.UserRequest;
import com.melvarix.wasf.common.UserSession;
import com.melvarix.wasf.common.WasfContext;
import com.melvarix.wasf.efsql.EFRecordSet;
import com.melvarix.wasf.protocol.EFConnection;
import com.melvarix.wasf.protocol.Protocol;
import com.melvarix.wasf.wjs.ScriptEngine;
import com.melvarix.wasf.xmlmap.SOURCE;

import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EFXmlDSMgr extends DSMgr {


  static Log           log    = LogFactory.getLog(EFXmlDSMgr.class);

  public EFXmlDSMgr(String sCurReqURL, SOURCE soSource, UserRequest host_req, UserSession ssIn
                           , Global WAS_GLOB_TBL, Hashtable user_args, DataSourceMap dataTbl, ScriptEngine jsEngine) {
    super(sCurReqURL, soSource, host_req, ssIn, WAS_GLOB_TBL, user_args, dataTbl, jsEngine);
    log.debug("EFXmlDSMgr end");
  }

  public EFXmlDSMgr(WasfContext context) {
    super(context);
  }

  public EFRecordSet getContent() {

    log.debug("getContent() begin");

    EFConnection hc = null;
    EFRecordSet efrs = null;

    try {
      // The connection is expected to be an EFConnection whose content is an EFRecordSet; any
      // other type fails the cast and ends up in the catch.
      Protocol p= new Protocol(getURL(),context);
      hc = (EFConnection)p.openConnection();

      efrs  = (EFRecordSet)hc.getContent();

      // If the content is null, toString throws, the catch logs it, and null is returned.
      log.debug(" RecordSet = "+efrs.toString());
    } catch (Exception ee) {
      // Callers must handle a null result, since no exception escapes this method.
      log.error( "in getContent: Protocol.openConnection() 실패입니다.", ee ) ;
    }
    log.debug("getContent() end");
    return efrs;
  }

}
