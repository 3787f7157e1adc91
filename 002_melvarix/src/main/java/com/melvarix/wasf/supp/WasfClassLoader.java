/*
 * Resolves a class by name and keeps it for get(), which returns null when loading failed. The
 * two-argument constructor may prefix the name with a package read from a configuration property,
 * falls back to the bare name, and caches results in a map shared by all instances.
 */
package com.melvarix.wasf.supp;

import com.melvarix.wasf.util.Config;

import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WasfClassLoader {
	static Log log = LogFactory.getLog(WasfClassLoader.class);
	private Class retClass ;
	/**
	 * Keyed by the name first tried; every access synchronizes on the map itself.
	 */
	private static HashMap classFactory = new HashMap();

	/**
	 * Default Constructor
	 *
	 */	
	public WasfClassLoader() {
		retClass = null;
	}
	
	public WasfClassLoader(String loadClass) {
		try {
			retClass = Class.forName(loadClass);
		} catch (LinkageError lke) {
			log.error("Class "+loadClass+" LinkageError found.", lke);			
		} catch (ClassNotFoundException cnfe0) {
			log.error("Class "+loadClass+" not found.", cnfe0);			
		}
	}
	
	public WasfClassLoader(String loadClass, String baseDirective) {
		String prefix, cCls;
		prefix = cCls = null;
		
		if (baseDirective != null) {
			prefix = Config.getProperty(baseDirective);
			log.debug("IQ : baseDirective = "+baseDirective+" , property = "+prefix);			
			// With property "a.b" and loadClass "X" the name becomes "a.b.X"; a missing or empty
			// property leaves "X".
			cCls = (prefix != null && prefix.length() > 0 )?prefix+"."+loadClass:loadClass;
		} else {
			cCls = loadClass;
		}
		
		log.debug("IQ : baseDirective = "+baseDirective+" , property = "+prefix);
		
		Object o;
		synchronized (classFactory) {
			o = classFactory.get(cCls);
		}
		if ( o != null) {
			this.retClass = (Class) o;
		} else {
			try {
				retClass = Class.forName(cCls);			
			} catch (ClassNotFoundException cnfe0) {
				xTry(loadClass);
			} catch (NoClassDefFoundError ncde0) {
				xTry(loadClass);
			} finally {
				// Only successful loads are cached, and a class found by the fallback is stored
				// under the prefixed key.
				if (retClass != null) {
					synchronized (classFactory) {
						classFactory.put(cCls, retClass);
					}
				}
			}
		}
	}

	public Class get() {
		return retClass;	
	}	
	
	private void xTry(String cls) {
		// ClassPath에서 다시한번 시도한다.
		try {
			retClass = Class.forName(cls);
		} catch (ClassNotFoundException cnfe01) {
			log.error("Class "+cls+" not found.", cnfe01);
		}		
	}
}
