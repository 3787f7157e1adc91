/*
 * Base for every map element: a SequencedHashMap of uppercased attribute names to values, plus a
 * second map, elements, for child elements. Attribute reads go through getAttrValue, which
 * uppercases the name, so lookups ignore case. setAttributes requires an ID, and subclasses either
 * swallow or propagate that check. toString returns null here, and each subclass supplies its own
 * tag output.
 */
package com.melvarix.wasf.xmlmap;

import com.melvarix.wasf.supp.Logable;
import com.melvarix.wasf.util.SequencedHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;

public class ELEMENT extends SequencedHashMap implements Logable
{
   /**
    * elementClass is still null when this initializer runs, so loadClass resolves the class and
    * caches it in elementClass.
    */
   static Log log = LogFactory.getLog(ELEMENT.elementClass == null ?
			(ELEMENT.elementClass = loadClass("com.melvarix.wasf.xmlmap.ELEMENT")) : ELEMENT.elementClass);

   protected SequencedHashMap elements = null;

   public ELEMENT() {
      super();
      elements = new SequencedHashMap();
   }

   /**
    * The implicit super() runs first. elements is created before setAttributes, which may throw
    * when ID is missing.
    */
   public ELEMENT(Attributes attr) {
      elements = new SequencedHashMap();
      this.setAttributes(attr);
   }

   public Object addElement(String key, Object element) {
      return elements.put (key, element);
   }

   public Object getElement(String key) {
      return elements.get(key);
   }

   public int getElementSize() {
      return elements.size();
   }

   /**
    * An empty value is treated the same as an absent one and returns null.
    */
   public String getAttrValue(String name) {
      String attrVal = (String)get(name.toUpperCase());
      if(attrVal != null && !attrVal.equals(""))
         return attrVal;
      else
         return null;
   }   

   public void setDefault(String name, String value) {
      String newKey = name.toUpperCase();

      put (newKey, value);
   }

   public void setAttribute(String name, String value) {
      String newKey = name.toUpperCase();

      put (newKey, value);
   }

   /**
    * All attributes are stored before the check, so the map is filled even when the
    * NullPointerException for a missing or blank ID is thrown.
    */
   public void setAttributes(Attributes attr)
   {
      for(int i = 0; i < attr.getLength(); i++)
         put (attr.getLocalName(i).toUpperCase(), attr.getValue(i));
      String id = (String)get("ID");
      if(id == null || id.trim().equals(""))
         throw new NullPointerException("ID가 존재하지 않습니다.");
   }

   public Object[] getAttrList() {
      return (Object[])this.getSequencedKeyList();
   }

   /**
    * Falls back to defaultVal for both absent and empty values. For example, TYPE="" yields "CHAR"
    * from getAttrValue("type", "CHAR").
    */
   public String getAttrValue(String name, String defaultVal) {
      String attrVal = (String)get(name.toUpperCase());
      if(attrVal == null || attrVal.equals(""))  
         attrVal = defaultVal;
      return attrVal;
   }

   public String toString() {
      return null;
   }
   /**
    * Turns ClassNotFoundException into NoClassDefFoundError so it can be used in a static
    * initializer.
    */
   static Class loadClass(String className) {
		try {
			return Class.forName (className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError (e.getMessage());
		}
	}
    static Class elementClass;
}
