/*
 * Provides a Rhino top-level scope with an include function that evaluates JavaScript into the
 * calling scope. The private constructor enters a Context, installs the standard objects and
 * include, and exits the Context in finally; getInstance returns a new scope on every call.
 * include passes each argument, as a string, to processInclude, which reads that file, or uses
 * Config.getGlobalJs for a null path, and evaluates it.
 */
package com.melvarix.wasf.wjs;

import com.melvarix.wasf.util.Config;

import java.io.BufferedReader;
import java.io.FileReader;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ImporterTopLevel;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * top level JavaScript global scope
 * JavaScript Global Style.  function case only.
 */
public class WasfGlobal extends ImporterTopLevel {

  private WasfGlobal() {
    Context cx = Context.enter();
		cx.initStandardObjects(this, false);
		String[] definedFunctions = { "include" };
		
		try {
      defineFunctionProperties(definedFunctions, WasfGlobal.class, ScriptableObject.DONTENUM);
      Config.getProperty("wjs.global.path");
      
	  } catch (EvaluatorException pe) {
      throw new Error(pe.getMessage());
    } finally {
      Context.exit();
    }
	}

  public static WasfGlobal getInstance() {
    return (new WasfGlobal ());
  }

  public String getClassName() {
  	return "wasfGlobal";
  }

  public static void include (Context cx, 
                              Scriptable thisObj,
  		                        Object[] args,
  		                        Function funObj) {		      		      
    for (int i = 0; i < args.length; i++) {
      processInclude(cx, thisObj, Context.toString(args[i]));
    }

  }

  public static void processInclude(Context cx, Scriptable scope, String filePath)
  {
    try { 	
     String script = null;
     if(filePath != null) {
	     script = WasfGlobal.getFileContent(filePath);
     } else {
     	script = Config.getGlobalJs();
     }
		
	   // Read and evaluation errors are printed and swallowed, so a failing include does not stop
	   // the remaining arguments; any result other than undefined goes to standard error.
	   Object result = cx.evaluateString(scope, script, "", 0, null);
		 
     if (result != Context.getUndefinedValue()) {
           System.err.println(Context.toString(result));
	   }
    } catch (Exception e) {
        e.printStackTrace();
    }
  }
  
  private static String getFileContent (String filePath) throws Exception {
    BufferedReader br = new BufferedReader (new FileReader (filePath));
    try {
    String tmpRead;
    StringBuffer res = new StringBuffer ();
				
    // readLine strips line endings, so each line is rejoined with "\n" whatever separators the
    // file used.
    while ( (tmpRead = br.readLine()) != null) { 
      res.append (tmpRead);
		  res.append ("\n");
	  }
	  
	  return res.toString();
    } finally {
      br.close();
    }
  }
}
