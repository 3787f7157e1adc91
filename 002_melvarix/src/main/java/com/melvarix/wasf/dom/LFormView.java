/*
 * Generates a page template that mixes HTML with embedded <% %> script blocks, built from an LMAP
 * loaded through LMapPool for the configured base directory and file name. getLFormView assembles
 * three pieces in order: the head, the body and the closing tags. The body has two sections. The
 * input section renders one text field for each distinct column whose REF starts with "request".
 * The output section emits script that binds each OMAP table and prints its rows as an HTML table.
 * Column names already rendered are kept in colList, which lives as long as the instance does.
 */
package com.melvarix.wasf.dom;

import com.melvarix.wasf.xmlhandler.LMapPool;
import com.melvarix.wasf.xmlmap.COLUMN;
import com.melvarix.wasf.xmlmap.COLUMNContainable;
import com.melvarix.wasf.xmlmap.ELEMENT;
import com.melvarix.wasf.xmlmap.IMAP;
import com.melvarix.wasf.xmlmap.LMAP;
import com.melvarix.wasf.xmlmap.OMAP;
import com.melvarix.wasf.xmlmap.SOURCE;

import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LFormView {

  static Log log = LogFactory.getLog(LFormView.class);

  String baseDir = null;
  String fileName = null;
  private String urlString = "#";
  /**
   * Holds each request column name already turned into an input field, so a name referenced by
   * several columns or sources yields only one field; entries are never removed.
   */
  HashMap colList = new HashMap();

  public LFormView(String filename)
  {
    this(null, filename);
  }


  public LFormView(String basedir, String filename)
  {
    this.baseDir = basedir;
    this.fileName = filename;
  }

  /**
   * Each piece is appended only after the previous one succeeds, so a failure in setBody leaves
   * just the head in the returned buffer.
   */
  public StringBuffer getLFormView()
  {
    StringBuffer lfv = new StringBuffer();

    LMapPool mapPool = new LMapPool();
    LMAP lmp = null;

    try {
      lmp = mapPool.getLMap(baseDir, fileName);

      lfv.append(setHead());

      lfv.append(setBody(lmp));

      lfv.append(setTail());


    }catch(Exception ex) {
      // Failures, including a map that cannot be loaded, are only logged; the caller always gets a
      // buffer back, possibly empty.
      log.error(ex);
    }

    return lfv;
  }


  private StringBuffer setHead()
  {
    StringBuffer html = new StringBuffer();

    html.append("// LForm utility generation source\n\n");

    html.append("<HTML>\n");
    html.append("<HEAD>\n");
    html.append("<link rel=stylesheet href=/wasf-home/style/formview.css type=text/css media=screen>\n");
    html.append("<TITLE>" +fileName + " </TITLE>\n");
    html.append("</HEAD>\n");
    html.append("<BODY>\n\n");
    html.append("// LForm generation input section start\n");

    return html;
  }

  /**
   * Assumes ref begins with the eight-character "request." prefix, so "request.userId" yields key
   * "userId". The emitted script prints the request value with &, <, >, " and ' escaped, or the
   * literal def if the value is absent; def is inserted without escaping.
   */
  private String getValueString(String ref, String def) {
    StringBuffer sb = new StringBuffer();
    String prefix = "request.";
    String key = ref.substring(prefix.length());

    sb.append("\n<%\nif (" + prefix + "get(\"" + key +"\") != null) print((\"\" + " + prefix + "get(\"" + key + "\")).replace(/&/g, \"&amp;\").replace(/</g, \"&lt;\").replace(/>/g, \"&gt;\").replace(/\"/g, \"&quot;\").replace(/'/g, \"&#39;\"));\n");
    sb.append("else print(\""+def+"\");\n%>\n");

    return sb.toString();
  }

  /**
   * Only columns from IMAP sources become inputs, while OMAP tables drive the output section;
   * reqCnt counts the inputs actually emitted.
   */
  private StringBuffer setBody(LMAP lmp)
  {
    StringBuffer html = new StringBuffer();

    IMAP imap = lmp.getIMap();
    OMAP omap = lmp.getOMap();

    int srcCnt = imap.getSize();

    int reqCnt = 0;

    html.append("<FORM name=\"genLform\" METHOD=\"post\" ACTION=\"" + this.urlString  + "\" >\n");
    html.append("<TABLE>\n");

    for(int i = 0; i < srcCnt; i++) {

      SOURCE source = imap.getSource(i);
      int tableCnt = source.getSize();
      source.getAttrValue("URL");


      for(int j = 0; j < tableCnt; j++) {

        ELEMENT table = source.getChild(j);
        int colCnt = ((COLUMNContainable)table).getSize();

        for(int k = 0;  k < colCnt; k++) {
          COLUMN col = ((COLUMNContainable)table).getColumn(k);
          String refStr = col.getAttrValue("REF");

          if(refStr.startsWith("request")) {
            String colName = getName(col.getAttrValue("REF"));

            if(colList.get(colName) == null) {

              // The label falls back from DESC to ID to the column name itself.
              html.append("<TR><TD>" + col.getAttrValue("DESC", col.getAttrValue("ID", colName)) +"</TD><TD><INPUT type=text name=").append(colName);

              String colSz = col.getAttrValue("LEN");
              if(colSz == null) {
                // Columns without LEN get a field width of 10.
                colSz = "10";
              }

              html.append(" size=").append(colSz);
              html.append(" value=\"").append(getValueString(refStr, col.getAttrValue("DEFAULT", ""))).append("\" ");
              html.append("onClick='this.select()'></TD></TR>\n");

              colList.put(colName, colName);
              reqCnt++;
            }
          }
        }
      }
    }

    html.append("</TABLE>\n");
    html.append("<BR><BR>\n");

    // The submit and cancel buttons appear only when at least one input field was emitted.
    if(reqCnt > 0) {
      html.append("<INPUT TYPE=SUBMIT VALUE=확인>\n");
      html.append("<INPUT TYPE=BUTTON VALUE=취소>\n");
    }

    html.append("</FORM>\n");

    int omapTables = omap.getSize();

    html.append("<BR><BR>\n");

    html.append("// LForm generation input section end\n\n");
    html.append("// LForm generation output section start\n");

    html.append("<% __lmp_name__ = \"").append(fileName).append("\"; %>\n\n");

    if(reqCnt > 0) {
      // With inputs present, the output section runs only when the request holds at least two
      // entries; otherwise one is enough.
      html.append("<% if( request.size() > 1 ) { %>\n\n");
    }else {
      html.append("<% if( request.size() > 0 ) { %>\n\n");
    }

    html.append("<%@ usemap(\"_map_\", __lmp_name__); %>\n");

    for(int i = 0; i < omapTables; i++) {
      String tableID = omap.getTable(i).getAttrValue("ID");

      html.append("// use ").append(tableID).append(" table in ").append(fileName).append(" start\n");
      // Each OMAP table at index i is bound to a script variable named map plus i, for example
      // map0, map1.
      html.append("<%@ usetable(\"map").append(i).append("\", \"_map_\", \"").append(tableID).append("\"); %>\n" );
      html.append("<BR><BR>\n");

      html.append("<TABLE border=1>\n");

      html.append("<%\n");
      html.append("\tvar str = '';\n");
      html.append("\tfor(var i = 0;i<map").append(i).append(".length;i++) {\n");
      html.append("\t\tstr += \"<TR>\";\n");
      // The column count for every row is taken from row 0.
      html.append("\t\tfor(var j = 0;j<map").append(i).append("[0].length;j++) {\n");
      html.append("\t\t\tstr += \"<TD>\"\n");
      html.append("\t\t\tstr += map").append(i).append("[i][j];\n");
      html.append("\t\t\tstr += \"</TD>\";\n");
      html.append("\t\t}\n");
      html.append("\t\tstr += \"</TR>\";\n");
      html.append("\t\tprintln(str);\n");
      html.append("\t\tstr = '';\n");
      html.append("\t}\n");

      html.append("%>\n");

      html.append("</TABLE>\n");

      html.append("<BR><BR>\n");


      html.append("// use ").append(tableID).append(" table in ").append(fileName).append(" end\n");
    }

    html.append("<% } %>\n\n");
    html.append("// LForm generation output section end\n");

    return html;
  }

  /**
   * Returns the text after the first dot, so "request.name" gives "name"; other refs are returned
   * unchanged.
   */
  private String getName(String ref)
  {
    if(ref.startsWith("request")) {
      return ref.substring(ref.indexOf(".")+1);
    } else {
      return ref;
    }
  }

  private StringBuffer setTail()
  {
    StringBuffer html = new StringBuffer();

    html.append("</BODY>\n");
    html.append("</HTML>\n");

    return html;
  }
}
