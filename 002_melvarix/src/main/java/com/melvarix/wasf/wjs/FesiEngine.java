/*
 * Wraps a FESI evaluator so JavaScript strings can run with helper objects bound as globals. Both
 * constructors call init, which builds the evaluator with the JavaAccess extension and binds four
 * helpers as util, site, _log_ and jsutil through setScope. eval can first rewrite WJS shorthand
 * through WJSTrans, then evaluates the script as a function body and returns the result as a
 * string.
 */
package com.melvarix.wasf.wjs;

import FESI.jslib.JSException;
import FESI.jslib.JSGlobalObject;
import FESI.jslib.JSUtil;

import com.melvarix.plug.WTLUtil;
import com.melvarix.site.SiteUtil;
import com.melvarix.wasf.util.WasfUtil;

import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * WJS(WASF Javascript) 스크립팅 엔진
 */
public class FesiEngine implements ScriptEngine {

  static Log log = LogFactory.getLog(FesiEngine.class);
  //-- FESI javascript엔진을 초기화한다.
  public final static String FESI_EXTENSIONS[] = { "FESI.Extensions.JavaAccess" };

  public JSGlobalObject jsObject ;
  protected String script ;
  private Vector scopes = new Vector ();
  /**
   * Decides whether eval runs WJSTrans first; only the boolean constructor sets it.
   */
  private boolean isWJS = false;
  private WTLUtil wtlUtil = WTLUtil.getInstance();
  
  //-- constructor
  public FesiEngine () {
    this.init();
  }
  
  public FesiEngine (boolean flag) {
    isWJS = flag;
    this.init();
  }
      
  /**
   * 엔진을 생성하고 기본 내부 변수를 등록한다.
   */
  public final void init () {
    try {
      jsObject = JSUtil.makeEvaluator(FESI_EXTENSIONS);
      
      //-- 엔진 내부 변수를 셋팅한다.
      this.setScope (WasfUtil.getInstance(), "util");
      this.setScope (SiteUtil.getInstance(), "site");
      this.setScope (com.melvarix.wasf.util.Log.getInstance(), "_log_");
      this.setScope (wtlUtil, "jsutil");
    } catch (JSException e) {
      e.printStackTrace();
    }
  }
  
  /**
   * 엔진의 내부 변수를 setting한다.
   */
  public final void setScope(Object object, String name) {
  	try {
  	  if(object != null) {
 	      // Only non-null objects are wrapped, but setMember runs for null too.
 	      jsObject.makeBeanWrapper(object);      
  	  }
      jsObject.setMember(name, object);
    } catch (JSException e) {
      e.printStackTrace();
    }
  }
  
  public void removeScope (String name) {
  }
  
  public void removeScopes () {
  }

  public final String eval (String script) throws JSException {
    if (script == null) {
      return null;
    } else {
      // Empty scripts and scripts starting with a digit are returned unevaluated, so "3+4" comes
      // back as "3+4", not 7.
      if (script.length() == 0 || Character.isDigit(script.charAt(0))) {
        //-- pass ...
        return script;
      }
    }
    String javascript = null;
    String res = null;

    if (isWJS) {
      javascript = WJSTrans.trans(script);
    } else {
      javascript = script;
    }

    log.debug("FesiEngine eval(" + javascript + ") start");

    try {
      // A JSException is logged and rethrown; any other exception, such as a null result reaching
      // toString, is only logged and res stays null.
      Object result = this.jsObject.evalAsFunction(javascript);

      res = result.toString();
    } catch (JSException je) {
      log.error(je.getMessage());
      throw je;
    } catch (Exception e) {
      log.error(e);
    }

    log.debug("FesiEngine eval (" + res + ") end");

    return res;
  }

  public String exec(String script) {
    return null;
  }

  public void close() {
  }

  public String getClassName() {
    return "FESIEngine";
  }
}
