/*
 * Holds one group of code-to-value string pairs in a Hashtable; keys() copies the current keys
 * into a String array, and toString renders each pair as key=value on its own line.
 */
package com.melvarix.ewc.service.code;

import com.melvarix.ewc.util.StringUtilities;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Code {
  private Hashtable table = new Hashtable();

  public Code() {}

  public void addCode(String code, String value) {
    table.put(code, value);
  }

  public String getCode(String key) {
    return (String)table.get(key);
  }

  /**
   * Key order follows the Hashtable's enumeration, not the order codes were added.
   */
  public String[] keys() {
    Enumeration enumeration = table.keys();
    Vector keys = new Vector();

    while(enumeration.hasMoreElements()) {
      keys.addElement(enumeration.nextElement());
    }
    return StringUtilities.OneVectorToStringArray(keys);
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    for(int i=0; i<keys().length; i++) {
      buf.append(keys()[i]);
      buf.append("=");
      buf.append(table.get(keys()[i]));
      buf.append("\n");
    }
    buf.append("]");
    return buf.toString();
  }

}
