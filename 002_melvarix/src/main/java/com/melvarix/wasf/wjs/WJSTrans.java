/*
 * Rewrites WJS shorthand property access into explicit get calls before evaluation. trans splits
 * the script on bracket and operator characters, keeping the delimiters as tokens. It passes each
 * token through find and joins the results, so any text that is not rewritten is reproduced
 * exactly.
 */
package com.melvarix.wasf.wjs;

import com.melvarix.wasf.util.LimitedHashMap;

import java.util.StringTokenizer;

public class WJSTrans {
  
  public WJSTrans() {}
  
  public static LimitedHashMap parsed = new LimitedHashMap (100);

  //-- WJS 단축 표현(request.name 등)을 get 호출로 변환한다.
  public static String trans(String script)  {
  	// A translation already held in the shared size-limited cache is returned at once.
  	String javascript, str = (String) parsed.get (script);
  	if (str != null) {
  		return str;
  	}
  	str = null;
  	// Spaces and dots are not delimiters, so "a = request.name;" yields "a ", "=", " request.name"
  	// and ";", and only the third is rewritten.
  	StringTokenizer stk = new StringTokenizer (script, "{}()=+/%*;!<>|&", true);
  	StringBuffer sb = new StringBuffer ();
  	while (stk.hasMoreTokens()) {
  		str = stk.nextToken();
  		sb.append(find(str));
  	}
  	javascript = sb.toString ();
  	return javascript; 
  }

	private static String find(String token) {
		String str = token.trim();
	    int pos = -1;
	    String check;
	    // Matching uses the trimmed token, but unchanged tokens keep their original spaces; a
	    // rewritten token loses them.
	    if(str.indexOf(".") < 0) {
	    	return token;
	    }
	    
	    // The key is the text after the first dot, so " request.name" becomes request.get('name',
	    // __rowIndex ); keys beginning with get or put stay as method calls.
	    if(str.startsWith("request")) {
	    	pos = str.indexOf(".");
	    	check = str.substring(pos+1, str.length());
	    	if(!check.startsWith("get") && !check.startsWith("put")) {
			    str = "request.get('" + check + "', __rowIndex )";
	    	}
	    } else if(str.startsWith("session")) {
	    	pos = str.indexOf(".");
	    	check = str.substring(pos+1, str.length());
	    	if(!check.startsWith("get") &&  !check.startsWith("put")) {
			    str = "session.get('" + check + "')";
	    	}
	    } else if(str.startsWith("global")) {
	    	pos = str.indexOf(".");
	    	check = str.substring(pos+1, str.length());
	    	if(!check.startsWith("get") &&  !check.startsWith("put")) {
			    str = "global.get('" + check + "')";
	    	}
	    } else if(str.startsWith("map")) {
	    	pos = str.indexOf(".");
	    	check = str.substring(pos+1, str.length());
	    	if(!check.startsWith("get")) {
			    str = "map.get('" + check + "')";
	    	}
	    } else if(str.startsWith("row")) {
	    	pos = str.indexOf(".");
	    	check = str.substring(pos+1, str.length());
	    	if(!check.startsWith("get")) {
			    str = "row.get('" + check + "')";
	    	}
	    } else if(str.startsWith("dsm")) {
	    	pos = str.indexOf(".");
	    	check = str.substring(pos+1, str.length());
	    	if(!check.startsWith("get")) {
			    str = "dsm.get('" + check + "', __rowIndex)";
	    	}
	    } else if(str.startsWith("dom")) {
	    	pos = str.indexOf(".");
	    	check = str.substring(pos+1, str.length());
	    	if(!check.startsWith("get")) {
			    str = "dom.get('" + check + "', __rowIndex)";
	    	}
	    } else if(str.startsWith("header")) {
	    	pos = str.indexOf(".");
	    	check = str.substring(pos+1, str.length());
	    	if(!check.startsWith("get")) {
			    str = "header.get('" + check + "')";
	    	}
	    } else {
	    	str = token;
	    }
		return  str;
	}

}
