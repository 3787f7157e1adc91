/*
 * Turns the attributes of a COLUMN tag into stored values and builds efColumn objects from them.
 * setAttributes maps custom types through CustomTypes to an EF type name and length. getColumn
 * then resolves the stored TYPE through EFTypes. toString writes the tag back, nesting any child
 * elements.
 */
package com.melvarix.wasf.xmlmap;

import com.melvarix.site.CustomTypes;
import com.melvarix.wasf.efsql.EFTypes;
import com.melvarix.wasf.efsql.efColumn;

import org.xml.sax.Attributes;

public class COLUMN extends ELEMENT
{
   public COLUMN() 
   {
      super();
   } 

   /**
    * Any NullPointerException from setAttributes is logged and rethrown, so the column is never
    * half-accepted silently.
    */
   public COLUMN(Attributes attr)
   {
      try {
         this.setAttributes(attr);
      } catch (NullPointerException npe) {
         log.error("COLUMN의 id가 존재하지 않습니다.");
         throw npe;
      }
   }

   /**
      * 주어진 attribute들을 프로퍼티에 셋팅한다.
      *
      * @param	attr	org.xml.sax.Attributes
      * 
      */
	 public void setAttributes(Attributes attr)
	 {
		 // Replaces ELEMENT.setAttributes, so the ID check made there does not run for columns.
		 String type = null;
		 String customType = null;
		 String value = null;
		 boolean customFlag = false;

		 for(int i = 0; i < attr.getLength(); i++)
		 {
			 type = attr.getLocalName(i).toUpperCase();
			 value = attr.getValue(i);
			 if(type.equals("TYPE") && CustomTypes.isCustomType(value)) {
				 customFlag = true;
				 customType = value;
			 }
			 put(type, value);
		 }

		 // The conversion runs after the loop so LEN is already stored whatever order the
		 // attributes came in. It computes the length from the custom type and the original LEN.
		 // If it throws, the stack trace is printed and any values already put are kept.
		 if(customFlag) {
				 try {
					 String len = getAttrValue("LEN");
					 put("TYPE", CustomTypes.getEFTypeName(customType));
					 put("LEN", CustomTypes.getEFTypeLen(customType, len));
				 } catch (Exception see) {
					 see.printStackTrace();
				 }
		 }
		 return;
	 }

   public efColumn getColumn()
   {
      // TYPE defaults to CHAR and is uppercased. getAttrValue uppercases names, so "direction"
      // reads the stored DIRECTION key and defaults to "in". The SQL type name is stored on the
      // column as well as the EF code.
      String tmpID = this.getAttrValue("ID");
      String columnType = this.getAttrValue("TYPE", "CHAR").toUpperCase();
      String columnDir = this.getAttrValue("direction", "in");

      efColumn col = new efColumn(tmpID, EFTypes.getEFSQLType(columnType), columnDir);
      col.type = EFTypes.getSQLTypeName(EFTypes.getEFSQLType(columnType));

      return col;
   }

   /**
    * A non-empty name replaces the ID as the column id. With neither, null is returned.
    */
   public efColumn getColumn(String name)
   {
      String tmpID = null;
      if(name == null || name.equals("")) {
         tmpID = this.getAttrValue("ID");
      } else
         tmpID = name;
      if(tmpID == null) return null; 

      String columnType = this.getAttrValue("TYPE", "CHAR").toUpperCase();
      String columnDir = this.getAttrValue("DIRECTION", "in");
      int tmpColumnType = -1;

      // A NullPointerException from the type lookup means the type is unsupported. It is logged
      // and rethrown with the column id and type in the message.
      try {
         tmpColumnType = EFTypes.getEFSQLType(columnType);
      } catch (NullPointerException npe) {
         npe.printStackTrace();
         log.error("Column ID ["+ tmpID +"]의 type["+ columnType +"]은 현재 지원하지 않습니다.");
         throw new NullPointerException
            ("Column ID ["+ tmpID +"]의 type["+ columnType +"]은 현재 지원하지 않습니다.");
      }

      return new efColumn(tmpID, tmpColumnType, columnDir);
   }

   public String toString()
   {
      StringBuffer strBuf = new StringBuffer();

      strBuf.append("<COLUMN ");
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
      // Without child elements the tag self-closes. Otherwise each child is printed on its own
      // line before a tab-indented closing tag.
      if(getElementSize() > 0)
      {
         strBuf.append('>');
         Object[] el = elements.getSequencedKeyList();
         for(int i = 0; i < el.length; i++) {
            key = (String)el[i];
            strBuf.append(getElement(key).toString());
            strBuf.append('\n');
         }
         strBuf.append("\t</COLUMN>");
      } else {
         strBuf.append("/>");
      }
      strBuf.append('\n');

      return strBuf.toString();
   }
}
