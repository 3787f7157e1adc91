/*
 * Rewrites an efxml source as an http URL. It picks the plain-file handler when there is no
 * fragment and the XSL handler when there is one, then wraps the handler's content in a
 * one-column, one-row table named xml. Any exception instead leaves the record set without that
 * table and sets an error result on it.
 */
package com.melvarix.wasf.protocol;

import com.melvarix.wasf.dsm.EFContentHandler;
import com.melvarix.wasf.dsm.EFXmlFileContentHandler;
import com.melvarix.wasf.dsm.EFXmlXslContentHandler;
import com.melvarix.wasf.efsql.EFRecordSet;
import com.melvarix.wasf.efsql.EFResultSet;
import com.melvarix.wasf.efsql.efColumn;
import com.melvarix.wasf.efsql.efRow;

import java.net.URL;
import java.sql.Types;

/**
 * efxml://host[:port]/file[#xsl:file.xsl]: fetches the XML document over HTTP (stored under
 * xml.repository), or its XSL transform, and returns it as the one-row table "xml", column "content".
 */
public class EFXmlURLConnection extends EFConnection {
	public EFXmlURLConnection(Protocol p) {
		super(p);
	}

	public Object getContent() {
		EFRecordSet recSet = new EFRecordSet();
		try {
			String ref = protocol.getRef();
			URL url = new URL("http://" + protocol.authority + protocol.getFile() + (ref == null ? "" : "#" + ref));
			EFContentHandler handler = ref == null ? (EFContentHandler) new EFXmlFileContentHandler(url) : new EFXmlXslContentHandler(url);
			EFResultSet rs = new EFResultSet();
			rs.addColumn(new efColumn("content", Types.VARCHAR));
			efRow row = new efRow();
			row.add("content", handler.getContent());
			rs.addRow(row);
			rs.setWASFResult(70000, "작업이 성공적으로 수행되었습니다.!!");
			recSet.addTable("xml", rs);
		} catch (Exception e) {
			log.error("efxml: " + e.getMessage(), e);
			recSet.setWASFResult(20300, e.toString());
		}
		return recSet;
	}
}
