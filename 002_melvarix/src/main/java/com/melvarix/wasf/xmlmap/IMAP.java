/*
 * Holds an input map's attributes and its SOURCE objects keyed by id, and prints them as an IMAP
 * tag. addSource rejects a repeated id. Sources are read by id or by position in the sequence that
 * toString walks.
 */
package com.melvarix.wasf.xmlmap;

import com.melvarix.wasf.util.SequencedHashMap;

import org.xml.sax.Attributes;

public class IMAP extends ELEMENT
{
   SequencedHashMap sources = new SequencedHashMap();

   public IMAP ()
	{
		super();
	}

   public IMAP(Attributes attr)
   {
      try {
         this.setAttributes(attr);
      } catch (NullPointerException npe) {}
   }


   /**
    * A repeated id is logged and a DuplicateException is thrown before put, so the first SOURCE
    * stays in place.
    */
   public void addSource(String id, SOURCE source) throws DuplicateException{
      if(sources.get(id) != null) {
         log.error("IMAP의 SOURCE id ["+ id +"]가 이미 존재합니다.");
         throw new DuplicateException("IMAP의 SOURCE id ["+
                id +"]가 이미 존재합니다.");
      }
      sources.put(id, source);
   }

   public SOURCE getSource(String id) {
      return (SOURCE)sources.get(id);
   }

   /**
    * Index follows the SequencedHashMap's sequence. toString relies on this to print sources in
    * order.
    */
   public SOURCE getSource(int index)
	{
		return (SOURCE) sources.get(index);
	}

	public int getSize()
	{
		return sources.size();
	}

	public String toString()
	{
		StringBuffer strBuf = new StringBuffer();

		strBuf.append("<IMAP ");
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
			strBuf.append(getSource(i).toString());
			strBuf.append('\n');
		}

		strBuf.append("</IMAP>");

		return strBuf.toString();
	}

}
