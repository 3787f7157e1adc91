/*
 * Holds attributes, child elements and TABLE objects keyed by id, and prints them as a PMAP tag.
 * Children are printed before tables. addTable has no duplicate check. The attribute constructor
 * lets a missing-ID NullPointerException reach the caller.
 */
package com.melvarix.wasf.xmlmap;

import com.melvarix.wasf.util.SequencedHashMap;

import org.xml.sax.Attributes;

public class PMAP extends ELEMENT
{
   SequencedHashMap inputTable = new SequencedHashMap();

   public PMAP()
	{
		super();	
	}


   public PMAP(Attributes attr)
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

   public String toString()
   {
      StringBuffer strBuf = new StringBuffer();

      strBuf.append("<PMAP ");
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
      // Child elements are printed in their sequence with no separator added, so any line breaks
      // come from each child's own toString. Tables follow, one per line.
      if(getElementSize() > 0)
      {
         Object[] el = elements.getSequencedKeyList();
         for(int i = 0; i < el.length; i++) {
            key = (String)el[i];
            strBuf.append(getElement(key).toString());
         }
      }

      for(int i = 0; i < this.getSize(); i++)
      {
         strBuf.append(getTable(i).toString());
         strBuf.append('\n');
      }
      strBuf.append("</PMAP>");

      return strBuf.toString();
   }

}
