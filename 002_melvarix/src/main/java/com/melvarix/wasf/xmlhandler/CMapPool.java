/*
 * Caches parsed physical maps in static maps shared by all instances, keyed by resolved file path,
 * with each file's modification time recorded when it was parsed. getPMap resolves the name and
 * returns the cached map while the file exists and is no newer than that recorded time. Otherwise
 * Parse rereads the file with a SAX parser driven by CMapHandler, then stores both the map and its
 * timestamp.
 */
package com.melvarix.wasf.xmlhandler;

import com.melvarix.wasf.util.Config;
import com.melvarix.wasf.xmlmap.PMAP;
import com.melvarix.wasf.xmlmap.TABLE;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;


public class CMapPool {

	static Log log = LogFactory.getLog(CMapPool.class);
	
	static HashMap mapPool = new HashMap();
	static HashMap modifiedTimePool = new HashMap();

	public PMAP getPMap(String mapFile) {
		return this.getPMap(null, mapFile);
	}
	public PMAP getPMap(String basedir, String mapFile) {
		String	mapPath		= basedir;
		String mapFileBase = null;
		// Names containing a separator are used as given. Otherwise, for example, basedir "/maps"
		// with "a.pmp" gives "/maps/a.pmp", and the trailing-separator check keeps "/maps/" from
		// doubling the separator.
		if (mapFile.indexOf(File.separator) <= -1)
		{
			if (mapPath == null)
			{
				// With no base directory, the configured repository path becomes the prefix.
				mapFileBase = Config.getProperty("map.pmap.repository");
				mapFile = mapFileBase + File.separator + mapFile;

			}
			else
			{
				if (mapPath.endsWith(File.separator))
				{
					mapFile = mapPath + mapFile;
				}
				else
				{
					mapFile = mapPath + File.separator + mapFile;
				}
			}
		}

		PMAP map = (PMAP)mapPool.get(mapFile);

		if (map == null) {
			log.debug(" new Physical Map, try to parsing it ");
			return Parse(mapFile);
		} else { // map.pmp 가 변경되었을 경우를 고려한다.
			// Parse stores the map and its time together, so a cached map has a recorded time
			// here.
			long lastModified = ((Long)modifiedTimePool.get(mapFile)).longValue();
			long curModified  = new File(mapFile).lastModified();
			// A missing file skips the cache, so Parse fails on opening it and returns null.
			if ( !(new File(mapFile).exists()) ) {
				return Parse(mapFile);
			} else if ( curModified <= lastModified ) {
				log.debug(" cached Physical Map, use it ");
				return map;
			} else {
				log.debug(" cached but modified Physical Map, try to parsing ");
				return Parse(mapFile);
			}
		}

		
	}

	private PMAP Parse(String mapFile) {
		PMAP cm = null;
		
      		FileReader fp = null;
		
		try {
			XMLReader xr = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
			CMapHandler ch = new CMapHandler();
			xr.setContentHandler(ch);
			fp = new FileReader(mapFile);
			xr.parse(new InputSource(fp));
		
			// The handler's map is only complete after parse has returned.
			cm = ch.getPhysicalMap();
			addMap(mapFile, cm);
			addMapModifiedTime(mapFile, new File(mapFile).lastModified());
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			try { if (fp != null) fp.close(); } catch (IOException ioe) { }
		}

		return cm;
	}
	
	synchronized private void addMap(String mapFile, PMAP map) {
		mapPool.put(mapFile, map);
	}

	synchronized private void addMapModifiedTime(String mapFile, long modified) {
		modifiedTimePool.put(mapFile, new Long(modified));
	}
	
	public static void main(String argv[]) {
		PMAP pm, pm2;
		CMapPool pmp = new CMapPool();
		pm = pmp.getPMap("TR006_1.pmp");
		pm2 = pmp.getPMap("TABLE006.pmp");

		System.out.println("TR006_1.pmp == \n" + pm.toString());
		System.out.println("TABLE006.pmp == \n" + pm2.toString());
		TABLE t = pm.getTable("company");
		System.out.println("Company == \n" + t.toString());
	}
}
