/*
 * Keeps named Code groups in a Hashtable, reached through one shared instance created when the
 * class loads; callers add, look up, remove or clear groups by key, and keys() lists the current
 * group names.
 */
package com.melvarix.ewc.service.code;

import com.melvarix.ewc.util.StringUtilities;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CodeData {

  private static CodeData instance = new CodeData();

  // 기본 상수 및 변수
  private Hashtable table = new Hashtable();

  public CodeData() {
  }

  public static CodeData getInstance() {
    return instance;
  }

  /**
   * Returns null when no group is stored under the key.
   */
  public Code getCode(String key) {
    // code 가 Hashtable 형태로 들어가 있음
    return (Code)table.get(key);
  }

  public void addCode(String key, Code code) {
    table.put(key, code);
  }

  /**
   * True only when a group was stored under the key and has now been removed.
   */
  public boolean removeCode(String key) {
    if (table.remove(key) != null) {
      return true;
    } else {
      return false;
    }
  }

  public void clearCode() {
    table.clear();
  }

  public int countCodes() {
    return table.size();
  }

  public boolean containsCode(String key) {
    return table.containsKey(key);
  }

  public String[] keys() {
    Enumeration enumeration = table.keys();
    Vector keys = new Vector();

    while(enumeration.hasMoreElements()) {
      keys.addElement(enumeration.nextElement());
    }
    return StringUtilities.OneVectorToStringArray(keys);
  }

  public String toString() {
    return table.toString();
  }

}
