/*
 * Holds a tag's attributes plus a map of TABLE objects keyed by id, and prints both back as a CMAP
 * tag. Tables are read by id or by position in the map's sequence. addTable does no duplicate
 * check. The attribute constructor lets ELEMENT.setAttributes' NullPointerException for a missing
 * or blank ID pass to the caller.
 */
package com.melvarix.wasf.xmlmap;

import com.melvarix.wasf.util.SequencedHashMap;

import org.xml.sax.Attributes;

public class CMAP extends ELEMENT
{
   SequencedHashMap inputTable = new SequencedHashMap();

   public CMAP()
	{
		super();
	}


   public CMAP(Attributes attr)
   {
	   this.setAttributes(attr);
   }

   public void addTable(String id, TABLE table)
   {
      inputTable.put(id, table);
   }

   public TABLE getTable(String tableID)
   {
      return (TABLE)inputTable.get(tableID);
   }

   public TABLE getTable(int index)
   {
      return (TABLE)inputTable.get(index);
   }

   public int getSize()
   {
      return inputTable.size();
   }

   /**
    * Prints KEY="value" for each attribute, then each table on its own line. Because getAttrValue
    * maps an empty value to null, such an attribute prints as "null".
    */
   public String toString()
   {
      StringBuffer strBuf = new StringBuffer();

      strBuf.append("<CMAP ");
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
      for(int i = 0; i < this.getSize(); i++)
      {
         strBuf.append(getTable(i).toString());
         strBuf.append('\n');
      }

      strBuf.append("</CMAP>");

      return strBuf.toString();
   }

}
