/*
 * Models the VALUE tag of an XML map, which carries script text alongside its attributes. The text
 * is read and written through the ScriptableElement methods, and toString places it between the
 * opening and closing tags.
 */
package com.melvarix.wasf.xmlmap;

import org.xml.sax.Attributes;

/**
 * Title:        Class For VALUE Tag of XMLMap
 * Description:  Class for <VALUE> element with ScriptableElement Interface
 *               and Script Container
 */

public class VALUE extends ELEMENT implements ScriptableElement
{
    public StringBuffer theScript = new StringBuffer();

   public VALUE()
   {
      super();
   }
   public VALUE(Attributes attr)
   {
	try {
		setAttributes(attr);
	} catch (NullPointerException npe) {
	}
   }


   public String getScript()
   {
      return theScript.toString();
   }

   public void setScript(String str)
   {
      // Appends rather than replaces, so setScript("a") followed by setScript("b") makes getScript
      // return ab.
      theScript.append(str);
   }

   public String toString()
   {
      StringBuffer strBuf = new StringBuffer();
      strBuf.append("<VALUE ");

      Object e[] = getSequencedKeyList();
      for (int i=0 ; i< e.length; i++)
      {
	  String key = (String)e[i];
	  strBuf.append(key);
	  strBuf.append("=");
	  strBuf.append("\"");
	  strBuf.append(getAttrValue(key));
	  strBuf.append("\" ");
      }
      strBuf.append(">\n");

      // The script is written as stored, with no escaping and no newline added before the closing
      // tag.
      strBuf.append(getScript());
      strBuf.append("</VALUE>");
      strBuf.append('\n');

      return strBuf.toString();
   }

}
