/*
 * Holds a script's attributes and statement text and prints them as a SCRIPT tag. setStatement
 * replaces the text on each call. getStatement returns it trimmed.
 */
package com.melvarix.wasf.xmlmap;

import org.xml.sax.Attributes;

public class SCRIPT extends ELEMENT
{
   String strScript = "";

   public SCRIPT ()
	{
		super();
	}

   public SCRIPT(Attributes attr)
   {
      try {
         this.setAttributes(attr);
      } catch (NullPointerException npe) {}
   }

   /**
    * Replaces any earlier text rather than appending.
    */
   public void setStatement(char[] chars) {
      strScript = new String(chars);
   }

   /**
    * Trims surrounding whitespace. toString prints the untrimmed text.
    */
   public String getStatement() {
      return strScript.trim();
   }

   public String toString()
   {
      StringBuffer strBuf = new StringBuffer();

      strBuf.append("<SCRIPT ");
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
      strBuf.append('>');
      strBuf.append('\n');
      strBuf.append(strScript);
      strBuf.append('\n');
      strBuf.append("</SCRIPT>");

      return strBuf.toString();
   }

}
