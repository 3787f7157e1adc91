/*
 * Ties one IMAP, one OMAP and one SCRIPT together as a single mapping, each set and read through
 * its own accessor. None is required by the constructors, and all start null.
 */
package com.melvarix.wasf.xmlmap;

import org.xml.sax.Attributes;

public class LMAP extends ELEMENT
{
   IMAP iMap = null;
   OMAP oMap = null;
   SCRIPT script = null;
   

   public LMAP()
	{
		super();
	}

   public LMAP(Attributes attr)
   {
      // A missing ID is tolerated.
      try {
         this.setAttributes(attr);
      } catch (NullPointerException npe) {}
   }

   public void setIMap(IMAP imap) {
      iMap = imap;
   }

   public void setOMap(OMAP omap) {
      oMap = omap;
   }

   public void setScript(SCRIPT sc) {
      script = sc;
   }

   public IMAP getIMap() {
      return iMap;
   }

   public OMAP getOMap() {
      return oMap;
   }

   public SCRIPT getScript() {
      return script;
   }

	/**
	 * Requires both iMap and oMap to be set. The script is not included in the output.
	 */
	public String toString()
	{
		StringBuffer strBuf = new StringBuffer();

		strBuf.append("<MAP>");
		strBuf.append('\n');
		strBuf.append(iMap.toString());
		strBuf.append('\n');
		strBuf.append(oMap.toString());
		strBuf.append('\n');
		strBuf.append("</MAP>");

		return strBuf.toString();
	}

}
