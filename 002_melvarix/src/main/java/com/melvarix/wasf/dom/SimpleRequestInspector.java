/*
 * Supplies a concrete inspector whose doInspect does nothing, plus a private helper that renders
 * request parameters as text.
 */
package com.melvarix.wasf.dom;

import com.melvarix.wasf.common.UserRequest;
import com.melvarix.wasf.common.UserSession;
import com.melvarix.wasf.efsql.EFRecordSet;

import java.util.Iterator;

public class SimpleRequestInspector extends RequestInspector {

  public SimpleRequestInspector(UserRequest req, UserSession ses, String mapId, EFRecordSet result) {

    super(req, ses, mapId, result);
  }

  public void doInspect() {

  }

  /**
   * Builds one line per key in the form key=>value; a key with several values prints each one in
   * braces, for example a=>{1}{2}.
   */
  private String getString(UserRequest req) {

    StringBuffer strBuf = new StringBuffer();

    for(Iterator keys = req.keySet().iterator();keys.hasNext();) {

      String key = (String)keys.next();

      strBuf.append(key + "=>");

      String[] values = req.getParameterValues(key);
      // A lone value is appended bare, which requires every key to have at least one value.
      if(values.length>1) {
        for(int i=0;i<values.length;i++) {
          strBuf.append("{");
          strBuf.append(values[i]);
          strBuf.append("}");
        }
      } else
        strBuf.append(values[0]);

      strBuf.append("\n");

    }

    // An extra newline ends the whole listing with a blank line.
    strBuf.append(('\n'));

    return strBuf.toString();
  }

}
