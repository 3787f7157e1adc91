/*
 * Holds an output map's attributes and its TABLE objects keyed by id, and prints them as an OMAP
 * tag. addTable rejects a repeated id. Tables are read by id or by position, and toString walks
 * them by position.
 */
package com.melvarix.wasf.xmlmap;

import com.melvarix.wasf.util.SequencedHashMap;

import org.xml.sax.Attributes;

public class OMAP extends ELEMENT
{
   SequencedHashMap inputTable = new SequencedHashMap();

   public OMAP()
	{
		super();
	}

   public OMAP(Attributes attr)
   {
      try {
         this.setAttributes(attr);
      } catch (NullPointerException npe) {}
   }

   /**
    * The duplicate check runs before put, so an existing TABLE is never replaced. The id is logged
    * and reported in the DuplicateException.
    */
   public void addTable(String id, TABLE table) throws DuplicateException{
      if(inputTable.get(id) != null) {
         log.error("OMAP의 TABLE id ["+ id +"]가 중복으로 선언되었습니다.");
         throw new DuplicateException("OMAP의 TABLE id ["+
                id +"]가 중복으로 선언되었습니다.");
      }
      inputTable.put(id, table);
   }

   public TABLE getTable(String tableID) {
      return (TABLE)inputTable.get(tableID);
   }

   public TABLE getTable(int index)
	{
		return (TABLE) inputTable.get(index);
	}

	public int getSize()
	{
		return inputTable.size();
	}

	/**
	 * An attribute whose value is empty prints as "null", since getAttrValue returns null for it.
	 */
	public String toString()
	{
		StringBuffer strBuf = new StringBuffer();

		strBuf.append("<OMAP ");
		Object[] e = this.getSequencedKeyList();
		String key = null;
		for (int i = 0; i < e.length; i++)
		{
			key = (String) e[i];

			strBuf.append(key);
			strBuf.append('=');

			strBuf.append('\"');
			strBuf.append(getAttrValue(key));
			strBuf.append("\" ");
		}
		strBuf.append('>');
		strBuf.append('\n');
		for (int i = 0; i < this.getSize(); i++)
		{
			strBuf.append(getTable(i).toString());
			strBuf.append('\n');
		}

		strBuf.append("</OMAP>");

		return strBuf.toString();
	}

}
