/*
 * Holds a filter's attributes and a script body, and prints them back as a FILTER tag. The body is
 * built up through setScript and read back whole through getScript. The attribute constructor
 * accepts a tag without an ID.
 */
package com.melvarix.wasf.xmlmap;

import org.xml.sax.Attributes;

public class FILTER extends ELEMENT implements ScriptableElement
{
   /**
    * Public and mutable, so callers can also append to it directly.
    */
   public StringBuffer theScript;

   public FILTER(){
      super();
      theScript = new StringBuffer();
   }

   public FILTER(Attributes attr)
   {
      theScript = new StringBuffer();
      try {
         // The missing-ID NullPointerException is ignored. The attributes already stored are kept.
         this.setAttributes(attr);
      } catch (NullPointerException npe) {}
   }

   public String getScript() {
      return theScript.toString();
   }

   /**
    * Appends rather than replaces, so successive calls concatenate, for example "a" then "b" gives
    * "ab".
    */
   public void setScript(String str) {
      theScript.append(str);
   }

   public String toString()
   {
      StringBuffer strBuf = new StringBuffer();

      strBuf.append("<FILTER ");
      Object[] e = this.getSequencedKeyList();
      String key = null;
      for(int i = 0; i < e.length; i++)
      {
         key = (String)e[i];

         strBuf.append(key);
         strBuf.append('=');

         strBuf.append('\"');
         strBuf.append(getAttrValue(key));
         strBuf.append("\" ");
      }
      strBuf.append(">\n");
      strBuf.append(getScript());
      strBuf.append("</FILTER>");
      strBuf.append('\n');

      return strBuf.toString();
   }

}
