/*
 * Turns a pmap file name into a path and returns the PMAP parsed from that file, keeping parsed
 * maps in a static cache keyed by the path. The cache and the recorded file modification times sit
 * in two static LimitedHashMaps that all instances share, both sized by the same config value.
 * Parse writes to both after a successful read. When the touch-check property is on, a cached map
 * is parsed again if its file is missing or has a newer modification time than the recorded one. A
 * failed parse is logged and returns null.
 */
package com.melvarix.wasf.xmlhandler;

import com.melvarix.wasf.common.WasfContext;
import com.melvarix.wasf.util.Config;
import com.melvarix.wasf.util.LimitedHashMap;
import com.melvarix.wasf.util.WasfUtil;
import com.melvarix.wasf.xmlmap.PMAP;
import com.melvarix.wasf.xmlmap.TABLE;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 *  STRUT PMAP 을 Cache 관리한다.
 *
 */
public class PMapPool {
         static Class pmapPoolClass;
                 /**
                  * Logger for the class, whose Class object is looked up once by name through
                  * classForName and kept in pmapPoolClass.
                  */
                 static Log log = LogFactory.getLog(pmapPoolClass == null ? (pmapPoolClass = classForName("com.melvarix.wasf.xmlhandler.PMapPool")) : pmapPoolClass );
         static LimitedHashMap mapPool = new LimitedHashMap(Config.getPropertyByInt("pmap.cache.size",50));
         /**
          * Holds one modification time per cached path, written right after the map itself so the
          * touch check can compare times.
          */
         static LimitedHashMap modifiedTimePool = new LimitedHashMap(Config.getPropertyByInt("pmap.cache.size",50));
        /**
         * Read once when the class loads, so changing the property later has no effect.
         */
        static boolean isTouch = Config.getPropertyByBoolean("pmap.touch-check");
       WasfContext context;

/**
 *  PMapPool의 Default 생성자
 */
public PMapPool() {}

/**
 * WasfContext를 인자로 PMapPool 객체를 생성
 *
 * @param   context		WasfContext
 */
public PMapPool(WasfContext context) {
	this.context = context;
}

/**
 * pmap 파일 name을 인자로 PMAP 객체를 return
 *
 * @param   mapFile		pmap 파일
 */
public PMAP getPMap(String mapFile){
	if(mapFile == null) return null;
	return getPMap(null,mapFile);
}

/**
 * 일반용 PMapPool에서 PMap 객체를 return
 *
 * @param   baseDir		pmap 파일 디렉터리
 * @param   mapFile		pmap 파일명
 */
public PMAP getPMap(String baseDir, String mapFile){
	String basedir = baseDir, mapFileBase = null;
	// Relative names are resolved first. With no baseDir they go under the map.pmap.repository
	// directory; otherwise under baseDir, adding a separator only if one is missing. With '/' as
	// the separator, baseDir "/maps" or "/maps/" with "A.pmp" both give "/maps/A.pmp".
	if(!WasfUtil.isAbsolutePath(mapFile)) {
		if(basedir == null) {
			mapFileBase = Config.getProperty("map.pmap.repository");
			mapFile = mapFileBase + File.separator + mapFile;
		} else {
			if(basedir.endsWith(File.separator)) {
				mapFile = basedir + mapFile;
			} else {
				mapFile = basedir + File.separator + mapFile;
			}
		}
	}
	// The cache key is the resolved path, so the same file reached through different path
	// spellings is cached separately.
	PMAP map = (PMAP)mapPool.get(mapFile);
	if(map == null) {
		if(log.isInfoEnabled()) log.info("새로운 PMap 이므로 Parsing 합니다 ...");
		return Parse(mapFile);
	} else {
		if(isTouch) {
			long lastModified = ((Long)modifiedTimePool.get(mapFile)).longValue();
			// File.lastModified returns 0 for a missing file, which is why existence is tested
			// before the times are compared.
			long curModified = new File(mapFile).lastModified();
			if(!new File(mapFile).exists()) {
				// A file that is gone is parsed again, which logs the failure and returns null
				// instead of the stale cached map.
				return Parse(mapFile);
			} else if (curModified > lastModified) {
				if(log.isInfoEnabled()) log.info("Parsing 후 수정 되었으므로 다시 Parsing 합니다 ...");
				return Parse(mapFile);
			} else {
				if(log.isInfoEnabled()) log.info("Parsing 한 PMap 이므로 Cache 된 것을 사용합니다.");
				return map;
			}
		} else {
			return map;
		}
	}
}

/**
 * Parses one pmap file with the Xerces SAX reader and a new PMapHandler. On success it stores both
 * the map and the file's current modification time under the same path key.
 */
private PMAP Parse(String mapFile) {
	PMAP physicalMap = null;
	FileReader reader = null;

	log.debug("PMap file=["+mapFile+"]");
	try {
		// The parser class is named explicitly; if it is not on the classpath, the generic catch
		// logs the error and null is returned.
		XMLReader xr = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
		PMapHandler ch = new PMapHandler();
		xr.setContentHandler(ch);
		reader =new FileReader(mapFile);
		xr.parse(new InputSource(reader));
		physicalMap = ch.getPhysicalMap();
		addMap(mapFile, physicalMap);
		addMapModifiedTime(mapFile,new File(mapFile).lastModified());
	}
	catch(SAXParseException se) {
		// Line and column from the SAX error point to the place in the pmap file.
		log.error("PMap Parsing 오류: PMAP=["+mapFile+"], MSG=["+se.toString()+"] "+se.getLineNumber()+"line, "+se.getColumnNumber()+"column");
	}
	catch (Exception e) {
		log.error("PMap 오류: PMAP=["+mapFile+"], MSG=["+e.toString()+"]");
	}finally {
		// The reader is closed on every path, including failed parses.
		try { if(reader != null) reader.close();}
		catch(IOException ioe) {
			log.error("Failed to close PMAP file =["+mapFile+"]");
		}
	}
	return physicalMap;
}

private synchronized void addMap (String mapFile,PMAP map) {
	mapPool.put(mapFile, map);
}

private synchronized void addMapModifiedTime(String mapFile ,long modified) {
	modifiedTimePool.put(mapFile, new Long(modified));
}

/**
 * Stand-alone check: loads two maps resolved against the repository property and prints them.
 */
public static void main(String[] argv) {
	PMapPool pmp = new PMapPool();
	PMAP pmap1 = pmp.getPMap("TR006_1.pmp");
	PMAP pmap2 = pmp.getPMap("TABLE006.pmp");

	System.out.println("TR006_1.pmp == \n"+pmap1.toString());
	System.out.println("TABLE006.pmp == \n"+pmap2.toString());

	TABLE table = pmap1.getTable("company");
	System.out.println("Company == \n"+table.toString());
}

/**
 * Turns ClassNotFoundException into NoClassDefFoundError so it can be used in a static field
 * initializer.
 */
static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
