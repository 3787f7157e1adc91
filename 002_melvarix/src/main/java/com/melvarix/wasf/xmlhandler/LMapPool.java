/*
 * Resolves an LMap file path, returns its parsed LMAP from static size-limited caches shared by
 * every instance, and parses the file again when it is not cached or, with touch-check on, when it
 * has vanished or changed since it was parsed. Parse drives a Xerces SAX reader with an
 * LMapHandler, then records the map and the file's modification time. It then scans the map's
 * sources whose URL starts with "efmap" for columns marked LOGMASK, and stores their {offset,
 * length} pairs in Global under the request's transactionNo. That step reads the request from the
 * WasfContext given to the constructor.
 */
package com.melvarix.wasf.xmlhandler;

import com.melvarix.wasf.common.Global;
import com.melvarix.wasf.common.UserRequest;
import com.melvarix.wasf.common.WasfContext;
import com.melvarix.wasf.util.Config;
import com.melvarix.wasf.util.LimitedHashMap;
import com.melvarix.wasf.util.WasfUtil;
import com.melvarix.wasf.xmlmap.COLUMN;
import com.melvarix.wasf.xmlmap.IMAP;
import com.melvarix.wasf.xmlmap.LMAP;
import com.melvarix.wasf.xmlmap.SOURCE;
import com.melvarix.wasf.xmlmap.TABLE;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class LMapPool {

	/**
	 * The logger's class comes from loadClass and is kept in lMapPoolClass, so the lookup runs
	 * once.
	 */
	static Log log = LogFactory
			.getLog((LMapPool.lMapPoolClass == null) ? (LMapPool.lMapPoolClass = loadClass(
					"com.melvarix.wasf.xmlhandler.LMapPool")) : LMapPool.lMapPoolClass);

	/**
	 * Both caches are keyed by the resolved file path and sized from lmap.cache.size, with a
	 * default of 50, so their capacities match.
	 */
	static LimitedHashMap mapPool;
	static LimitedHashMap modifiedTimePool;
	/**
	 * When false, a cached map is returned without ever looking at the file again.
	 */
	static boolean isTouch;

	static {
		mapPool = new LimitedHashMap(Config.getPropertyByInt("lmap.cache.size", 50));
		modifiedTimePool = new LimitedHashMap(Config.getPropertyByInt("lmap.cache.size", 50));
		isTouch = Config.getPropertyByBoolean("lmap.touch-check");
	}

	private WasfContext context;

	public LMapPool() {
	}

	public LMapPool(WasfContext context) {
		this.context = context;
	}

	public LMAP getLMap(String mapFile) throws IOException {
		return getLMap(null, mapFile);
	}

	/**
	 * Relative names are joined to basedir, or to the map.lmap.repository property when basedir is
	 * null: "a.lmp" with "/maps" or "/maps/" both give "/maps/a.lmp". Absolute names are used
	 * unchanged.
	 */
	public LMAP getLMap(String basedir, String mapFile) throws IOException {
		String mapPath = basedir;
		String mapFileBase = null;
		LMAP map = null;

		if (!WasfUtil.isAbsolutePath(mapFile)) {
			if (mapPath == null) {
				mapFileBase = Config.getProperty("map.lmap.repository");
				mapFile = mapFileBase + File.separator + mapFile;
				log.debug("mapFile=[" + mapFile + "]");
			} else
				if (mapPath.endsWith(File.separator)) {
					mapFile = mapPath + mapFile;
				} else {
					mapFile = mapPath + File.separator + mapFile;
				}
		}

		// The resolved path is the cache key, so two spellings of one file give two separate
		// entries.
		map = (LMAP) mapPool.get(mapFile);
		if (map == null) {
			log.debug("새로운 LMap 이므로 Parsing 합니다 ...");
			map = Parse(mapFile);
		} else {
			if (isTouch) {
				long lastModified = ((Long) modifiedTimePool.get(mapFile))
						.longValue();
				long curModified = (new File(mapFile)).lastModified();

				// The existence check decides before the times are compared, so a deleted file
				// goes to Parse, whose FileNotFoundException reaches the caller.
				if (!(new File(mapFile)).exists()) {
					map = Parse(mapFile);
				} else if (curModified <= lastModified) {
					log.debug("Parsing 한 LMap 이므로 Cache 된 것을 사용합니다.");
				} else {
					log.debug("Parsing 후 수정 되었으므로 다시 Parsing 합니다 ...");
					map = Parse(mapFile);
				}
			}
		}
		return map;
	}

	/**
	 * Returns null when SAX or other parse errors occur, since these are only logged;
	 * FileNotFoundException is rethrown.
	 */
	private LMAP Parse(String mapFile) throws IOException {
		LMAP map = null;
		FileReader fp = null;

		log.debug("LMap file=[" + mapFile + "]");
		try {
			XMLReader xr = XMLReaderFactory
					.createXMLReader("org.apache.xerces.parsers.SAXParser");
			LMapHandler lh = new LMapHandler(context);
			xr.setContentHandler(lh);

			fp = new FileReader(mapFile);
			xr.parse(new InputSource(fp));
			map = lh.getLMap();
			// The map is cached before the masking step, so a failure there is logged and the
			// parsed map is still kept and returned.
			addMap(mapFile, map);
			addMapModifiedTime(mapFile, (new File(mapFile)).lastModified());

			// collect {start, length} of LOGMASK columns for log masking
			List list = new ArrayList();
			try {
				IMAP imap = map.getIMap();
				int sz = imap.getSize();
				for (int s = 0; s < sz; s++) {
					SOURCE tmpSource = imap.getSource(s);
					String urlStr = tmpSource.getAttrValue("URL");

					if (urlStr == null) continue;
					if (!urlStr.startsWith("efmap")) continue;

					int mgsz = tmpSource.getSize();
					for (int y = 0; y < mgsz; y++) {
						TABLE tmpTable = tmpSource.getTable(y);
						// Tables that carry a replace attribute add no offsets at all.
						if (tmpTable.getAttrValue("replace", null) != null) {
							continue;
						}
						int tgsz = tmpTable.getSize();
						// The offset is reset to zero for each table and grows by each column's
						// LEN, so columns with LEN 4, 6 and 3, where only the second is
						// LOGMASK=yes, give {4, 6}.
						int sPos = 0;
						for (int k = 0; k < tgsz; k++) {
							COLUMN tmpColumn = tmpTable.getColumn(k);
							String colLogMsk = tmpColumn.getAttrValue(
									"LOGMASK", "NO");
							String colLenRef = tmpColumn.getAttrValue("LEN",
									"-1");
							int colLen = Integer.parseInt(colLenRef);
							if ("yes".equalsIgnoreCase(colLogMsk)) {
								list.add(new int[] { sPos, colLen });
								log.debug("--------->" + sPos + "/" + colLen);
							}
							sPos += colLen;
						}
					}
				}
				// An empty list is not stored; a non-empty one replaces any earlier entry for the
				// same transactionNo.
				if (list != null && list.size() > 0) {
					UserRequest ureq = context.getRequest();
					String trNo = ureq.getParameter("transactionNo");
					log.debug("--------->" + trNo);
					Global.getInstance().put(trNo, list);
					log.debug(Global.getInstance().toString());
				}
			} catch (Exception e) {
				log.error("masking 정보 생성중 오류 발생.", e);
			}
		} catch (SAXParseException se) {
			log.error("LMap Parsing 오류: LMAP=[" + mapFile + "], MSG=["
					+ se.toString() + "] " + se.getLineNumber() + "line, "
					+ se.getColumnNumber() + "column", se);
		} catch (FileNotFoundException ex) {
			throw ex;
		} catch (Exception e) {
			log.error("LMap 오류: LMAP=[" + mapFile + "], MSG=[" + e.toString()
					+ "]", e);
		} finally {
			try {
				// Closing happens in finally whether or not parsing succeeded; any exception other
				// than IOException raised here is ignored.
				fp.close();
			} catch (IOException ioe) {
				log.error("Failed to close LMAP file =[" + mapFile + "]", ioe);
			} catch (Exception e) {
			}
		}
		return map;
	}

	private synchronized void addMap(String mapName, LMAP map) {
		mapPool.put(mapName, map);
	}

	private synchronized void addMapModifiedTime(String mapName, long modified) {
		modifiedTimePool.put(mapName, new Long(modified));
	}

	public static void main(String argv[]) throws IOException {
		LMapPool lmp = new LMapPool();
		// Uses the no-context constructor, so the name resolves against the repository property.
		LMAP lm = lmp.getLMap("test1.lmp");
		System.out.println(lm.toString());
	}
	static Class lMapPoolClass;

	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, so the failure surfaces while the
	 * class is initialised.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
