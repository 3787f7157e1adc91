/*
 * Carries one bean call for the protocol connection: table ID, bean name, type, JNDI name, method
 * and the call's data. The data is either an EFResultSet or an EFRecordSet, set by the constructor
 * used, and the other stays null.
 */
package com.melvarix.wasf.dom;

import com.melvarix.wasf.efsql.EFRecordSet;
import com.melvarix.wasf.efsql.EFResultSet;

public class EFEjbElement {
  private String id = null;
  private String beanName = null;
  private String beanType = null;
  private String jndi = null;
  private String method = null;

  private EFResultSet inRs = null;

  private EFRecordSet inRcs = null;

  public EFEjbElement(String tID, String name, String type, String tJndi, String tMethod, EFResultSet rs) {
    id	= tID;
		beanName	= name;
		beanType	= type;
		jndi	= tJndi;
		method = tMethod;

		inRs	= rs;
  }

  /**
   * Leaves inRs null, so getData and getEFResultSet return null for elements built this way.
   */
  public EFEjbElement(String tID, String name, String type, String tJndi, String tMethod, EFRecordSet rcs) {
    id	= tID;
    beanName	= name;
    beanType	= type;
    jndi	= tJndi;
    method = tMethod;

    inRcs	= rcs;
  }

  public String getID() {
    return id;
  }

  public String getBeanName() {
    return beanName;
  }

  public String getBeanType() {
    return beanType;
  }

  public String getJndi() {
    return jndi;
  }

  public String getMethod() {
    return method;
  }

  /**
   * Returns the same set as getEFResultSet.
   */
  public EFResultSet getData() {
    return inRs;
  }

  public EFResultSet getEFResultSet() {
		return inRs;
  }

  public EFRecordSet getEFRecordSet() {
    return inRcs;
  }

  /**
   * Writes the bean attributes on one line, then adds a data line for each data set that is
   * present.
   */
  public String toString() {

    StringBuffer strBuf = new StringBuffer();

    strBuf.append("[BEAN name=" + beanName + " type=" + beanType +
        " jndi=" + jndi + " method=" + method + "\n");

    if (inRs != null) {
      strBuf.append("      data=[" + inRs.toString() + "]]\n");
    }

    if (inRcs != null) {
      strBuf.append("      data=[" + inRcs.toString() + "]]\n");
    }

    return strBuf.toString();
  }

}
