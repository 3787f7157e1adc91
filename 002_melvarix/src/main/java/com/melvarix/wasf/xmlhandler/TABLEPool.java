/*
 * Returns a TABLE for a dotted name "file.table". The part before the first dot picks a tableset
 * file, which is parsed once with TableSetHandler and cached in a static HashMap shared by all
 * instances. The part after the dot is the table looked up in that set. Cached tablesets are never
 * checked against the file again.
 */
package com.melvarix.wasf.xmlhandler;

import com.melvarix.wasf.util.Config;
import com.melvarix.wasf.xmlmap.TABLE;
import com.melvarix.wasf.xmlmap.TABLESET;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * STRUT 의 TABLESET Parsing & Cache 관리하는 Pool
 *
 */
public class TABLEPool {
     static Class tablePoolClass;
             static Log log = LogFactory.getLog(tablePoolClass == null ? (tablePoolClass = classForName("com.melvarix.wasf.xmlhandler.TABLEPool")) : tablePoolClass) ;
     static HashMap tablePool = new HashMap();

public TABLEPool() {}

public TABLE getTable(String mapName) {
	log.debug("jdoe test : mapName . tableName-" + mapName);
	// For "InputTable.L1", the file key is "InputTable" and the table name is "L1".
	String tableFile = getTableFileName(mapName);
	String tableName = getTableName(mapName);
	TABLESET tableSet = (TABLESET)tablePool.get(tableFile);
	if(tableSet == null) {
		log.debug("새로운 TableSet 이므로 Parsing 합니다 ...");
		// Parse caches under the same bare file key that was read above, so the next call for this
		// file hits the cache.
		tableSet = Parse(tableFile);
	} else {
		log.debug("Parsing 한 TableSet 이므로 Cache 된 것을 사용합니다.");
	}
	return tableSet.getTable(tableName);
}

private TABLESET Parse(String mapName) {
	// Builds repository + separator + name + extension. For example, repository "/t", extension
	// ".tbl" and name "InputTable" give "/t/InputTable.tbl". With no repository, the name plus
	// extension is used as a relative path.
	String mapFileBase = Config.getProperty("map.lmap.tableset.repository");
	String mapFile = null;
	if(mapFileBase == null) {
		mapFile = mapName + Config.getProperty("map.lmap.tableset.extension");
	} else {
		mapFile = mapFileBase + File.separator + mapName + Config.getProperty("map.lmap.tableset.extension");
	}
	TABLESET tableSet = null;
	FileReader reader = null;

	log.debug("TableSet file=["+mapFile+"]");
	try {
		XMLReader xr = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
		TableSetHandler ch = new TableSetHandler();
		xr.setContentHandler(ch);
		reader = new FileReader(mapFile);
		xr.parse(new InputSource(reader));
		tableSet = ch.getTableSet();
		// Cached only after a successful parse; a failure is logged and returns null without
		// adding anything.
		addMap(mapName, tableSet);
	}
	catch (Exception e) {
		log.error("in TableSet Map parsing, MSG : "+e.toString());
		e.printStackTrace();
	} finally {
		try { if(reader != null) reader.close();}
		catch( IOException ioe ) {}
	}
	return tableSet;
}

private synchronized void addMap (String mapName, TABLESET map) {
	tablePool.put(mapName, map);
}

private String getTableFileName(String mapName) {
	// Cuts at the first dot. A name with no dot makes indexOf return -1, and substring throws
	// StringIndexOutOfBoundsException.
	return mapName.substring(0,mapName.indexOf('.'));
}

private String getTableName(String mapName) {
	// Takes everything after the first dot, so "A.B.C" gives table "B.C".
	return mapName.substring(mapName.indexOf('.') + 1);
}

/**
 * Stand-alone check: the second pool finds the tableset the first one cached, because the map is
 * static.
 */
public static void main(String[] argv) {
	TABLEPool pool = new TABLEPool();
	pool.getTable("InputTable.L1");
	TABLEPool pool2 = new TABLEPool();
	pool2.getTable("InputTable.L1");
}

static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
