/*
 * Process-wide singleton that loads a properties file named by the daemon.properties.path system
 * property and reads keys under the "common." prefix. getRequestProcClass takes a four-character
 * transaction code from a request string and looks up a ProcessRequest class for the current
 * system group, falling back to the group's default class. It then builds that class by
 * reflection, passing the request string to its constructor.
 */
package com.melvarix.common.daemon.common;

import com.melvarix.common.daemon.proc.ProcessRequest;

import java.io.FileInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DaemonConfig {
	static Log log = LogFactory.getLog(DaemonConfig.class);
	
	/**
	 * Created during class initialisation, so the file is read when the class first loads. If the
	 * path property is absent or the load fails, prof stays null, and getProperty needs a
	 * successful load.
	 */
	private static DaemonConfig __instance__ = new DaemonConfig();
	private static boolean configLoad = false;
	public static String SYSTEM_GBN_STR ;
	public static String PREFIX ;

	  static
	  {
		// The system group comes from daemon.system.gbn and defaults to GENERAL when unset or
		// empty.
		SYSTEM_GBN_STR=System.getProperty("daemon.system.gbn");
		if(SYSTEM_GBN_STR==null||SYSTEM_GBN_STR.length()==0)
			SYSTEM_GBN_STR="GENERAL";
		
		PREFIX = "common.";
	  }

	private Properties prof = null;

	public static DaemonConfig getInstance() {
		return __instance__;
	}
	
	private DaemonConfig() {
		config();
	}
	
	private void config() {
		String configFileStr = System.getProperty("daemon.properties.path");
		if (configFileStr == null) {
			log.error("config ");
			return;
		}
		
		
		synchronized (DaemonConfig.class) {
			if (!configLoad) {
				try {
					prof = new Properties();
					prof.load(new FileInputStream(configFileStr));
					configLoad = true;

				} catch (Exception e) {
					log.error("load config fail \n", e);
				}
			}
		}
	}

	/**
	 * Prepends PREFIX, so a name x is looked up as common.x.
	 */
	public String getProperty(String name) {
		return prof.getProperty(PREFIX+name);
	}
	
	public String getProperty(String name, String dft) {
		return prof.getProperty(PREFIX+name, dft);
	}
	
	/**
	 * Characters at indices 16 to 19 form the code, e.g. with group GENERAL and code 1234 the key
	 * read is common.GENERAL.reqProc.1234.class, with common.GENERAL.reqProc.class as the
	 * fallback. A string shorter than 20 characters throws StringIndexOutOfBoundsException, which
	 * none of the catch blocks handle.
	 */
	public ProcessRequest getRequestProcClass(String data) throws Exception {
		ProcessRequest prc = null;
		try {
			
			// trcode 16-19 자리
			String className = null;
			String trCode = data.substring(16,20);
			String confKey = SYSTEM_GBN_STR+".reqProc."+trCode+".class";
			className = getProperty(confKey);
		
			if( className == null || className.length() == 0 ){
				confKey = SYSTEM_GBN_STR+".reqProc.class";
				className = getProperty(confKey);
				log.info("Choose default ProcessRequest["+className+"]");
			}else{
				log.info("Choose ProcessRequest["+className+"]");
			}
			
			// getConstructor finds only a public constructor that takes a single String.
			Class[] cp = new Class[]{java.lang.String.class};
			Class cls = Class.forName(className);
			Constructor cst = cls.getConstructor(cp);
			
			Object[] ap = {data};
			Object obj = cst.newInstance(ap);
			prc = (ProcessRequest)obj;
			
		} catch ( ClassNotFoundException cnfe ) {
			log.error("DAEMON $$$ getProcClass() FAIL MSG[" + cnfe.toString(), cnfe);
			throw cnfe;
		} catch ( InstantiationException ie ) {
			log.error("DAEMON $$$ getProcClass() FAIL MSG[" + ie.toString(), ie);
			throw ie;
		} catch ( IllegalAccessException iae ) {
			log.error("DAEMON $$$ getProcClass() FAIL MSG[" + iae.toString(), iae);
			throw iae;
		} catch ( NoSuchMethodException nsme ) {
			log.error("DAEMON $$$ getProcClass() FAIL MSG[" + nsme.toString(), nsme);
			throw nsme;
		} catch ( InvocationTargetException ite ) {
			log.error("DAEMON $$$ getProcClass() FAIL MSG[" + ite.toString(), ite);
			throw ite;
		}
		return prc;
	}

}
