/*
 * Wraps a Rhino Context and standard global scope in which the WasfUtil, SiteUtil, WTLUtil and
 * wasf Log singletons are published as util, site, jsutil and _log_. eval can first translate the
 * script through WJSTrans, then wraps it in a randomly named function, defines that function in
 * the global scope, calls it and returns the result as a string. close exits the Context entered
 * by init, and finalize calls close.
 */
package com.melvarix.wasf.wjs;

import com.melvarix.plug.WTLUtil;
import com.melvarix.site.SiteUtil;
import com.melvarix.wasf.util.WasfUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * WJS(WASF Javascript) 스크립팅 엔진
 */
public  class JSEngine extends ScriptableObject implements ScriptEngine {

  static Log log = LogFactory.getLog(JSEngine.class);
  Context context = null;
  Scriptable globalScope = null;

  /**
   * When true, eval runs the source through WJSTrans.trans before executing it; only the boolean
   * constructor sets it.
   */
  private boolean isWJS = false;
  //-- constructor
  public JSEngine() {
    this.init();
  }
  
  public JSEngine(JSOutputStream outputStream) {
    this.init();
  }
  
  public JSEngine (boolean flag) {
    isWJS = flag;
    this.init();
  }
  
  /**
   * Context에 진입하고 기본 내부 변수를 등록한다.
   */
  public void init() {
    log.debug("init() start");

    try {
      // Context.enter binds the context to the calling thread, so init, eval and close are
      // expected to run on that same thread.
      context = Context.enter();

      log.debug("initStandardObjects ()");
      globalScope = context.initStandardObjects(null);
      
      this.setScope (WasfUtil.getInstance(), "util");
      this.setScope (SiteUtil.getInstance(), "site");
      this.setScope (WTLUtil.getInstance(), "jsutil");
      this.setScope (com.melvarix.wasf.util.Log.getInstance(), "_log_");
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    log.debug("init() end");
  }

  public Context getContext() {
    return this.context;
  }
  
  public Scriptable getGlobal() {
    return this.globalScope;
  }
  
  public void setScope(Context cx, Object scopeObject, String name, Scriptable global) {
    if (scopeObject != null) {
      // Context.toObject wraps the Java object so scripts can call its public members; a null
      // object is skipped, which leaves that name undefined in scripts.
      Scriptable sct = Context.toObject(scopeObject, global, scopeObject.getClass());
      global.put(name, global, sct);
    } 
    
  }

  public void setScope (Object scopeObject, String name) {
    this.setScope (this.getContext (), scopeObject, name, this.getGlobal ());
  }
  
  public void removeScopes () {
  }
  
  /**
   * Completes the current Context and exits it.
   */
  public void close() {
    Context.exit();
  }

  public String getClassName() {
    return "JSEngine";
  }

  /**
   * <p>
   * Primary method.  Evaluates a script. Script tags <SCRIPT>script</SCRIPT>
   * are not accepted.
   * </p>
   * @param script the code that will be executed.
   * @return JS reply on success, null on error or undefined result
   */
  public String eval(String script) {
    String x = null;
     
    if(isWJS) {
      x = WJSTrans.trans(script);
    } else { 
      x=script;
    } 
    if(log.isInfoEnabled()) {
      log.info("JSEngine eval(" + x + ") start");
    }

    String funcName = WasfUtil.getRandomString ();
    
    // Wrapping the body in a function lets the script use return, and the returned value becomes
    // the result; for example, the body "return 1+1" yields "2".
    x = "function " + funcName + "() {\n" + x + "\n}";
    
    log.debug ("function =[" + x + "]");

    try {
			context.evaluateString(globalScope, x, "", 0, null);
			log.debug("after _cx.evaluateString()");
      Object func = globalScope.get(funcName, globalScope);
			log.debug("after _global.get()");
      Object result = ((Function)func).call (context, globalScope, globalScope, null);
			log.debug("after func.call()");
      String res = Context.toString (result);
			log.debug("after Context.toString()");
      if(log.isInfoEnabled())
        log.info("JSEngine eval (" + res + ") end");
      // A body with no return value yields undefined, which is reported as null, the same value
      // returned when evaluation throws.
      return (res.equals ("undefined") ? null : res);
    } catch (Exception ex) {
      ex.printStackTrace();
    }  
    
    return null;
  }

  protected void finalize() {
    this.close();
  }

  public String exec(String script) {
    //-- not implemetation
    return null;
  }
}
