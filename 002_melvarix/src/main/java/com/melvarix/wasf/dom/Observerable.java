/*
 * Declares one callback through which implementers receive a replacement EFRecordSet.
 */
package com.melvarix.wasf.dom;

import com.melvarix.wasf.efsql.EFRecordSet;


public interface Observerable {

  void setReulstRcs(EFRecordSet newobj);
}
