/*
 * Loads a properties-style file into static state when the class is first used and keeps it
 * current. init reads the file and, on first load, starts a monitor thread that reloads it on
 * change, initializes the plug-in layer and validates the system id. Each accessor reads the
 * shared Properties, so every one of them throws NullPointerException once a failed id check has
 * set config to null. Values may refer to earlier keys, user entries or webapp.home through ${...}
 * placeholders.
 */
package com.melvarix.wasf.util;

import com.melvarix.plug.InitConfig;
import com.melvarix.plug.Plugger;
import com.melvarix.wasf.common.Global;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.Properties;

public class Config extends InitConfig implements Serializable {
	private static Properties config;
	public static String SYSTEMID;
	public static String VERSION;
	private static String _global_js_ = null;
	public static Object __DESSecretKey__;
	private static Object lock = new Object();
	
	static {
		try {
			// Errors from the first load are swallowed, so class loading still succeeds.
			init();		
		} catch (Exception e ) {		
		}
		
	}
	public static Properties getProperties() {
		return config;
	}
	
	/**
	 * init
	 * @throws Exception
	 */
	public static void init() throws Exception {
		init(false);
	}
	public static void init(boolean reflag) throws Exception {
		String configfile = InitConfig.getConfigFilePath();
		if(configfile == null) {
			// Without a configured path, the fallback is .wasf.properties in the user's home
			// directory.
			configfile = System.getProperty("user.home")+File.separator+".wasf.properties";
		}

		/** config 설정 loading중 Lock */
		synchronized(configClass==null?(configClass= classForName("com.melvarix.wasf.util.Config")):configClass) {
			// Each load builds a fresh Properties and swaps the reference under the class lock, so
			// keys removed from the file vanish on reload.
			config = Config.getProperties(configfile);
			// the monitor reloads on change; a reload must not start another one
			if (!reflag) {
				(new ConfigMonitor(configfile)).start();
			}
		}

		/** First initialize. need PlugManager. */
		if (!reflag) {
			// This runs only on the first load, since the monitor calls init(true).
			Plugger.initPlugger();

			// A missing wasf.systemid key makes checkSystemID throw before config is cleared, so
			// config stays loaded and VERSION stays unset.
			if (!checkSystemID()) { 
				// if config is null, program progress stop. 
				config = null;
			} else {
				VERSION = config.getProperty("wasf.version");
			}
		}
	}
		
	/**
	 * Secure mode is on only when "wasf.secure" is set and javax.crypto is available.
	 */ 
	private static boolean checkSecure() {
		// Any value other than true, ignoring case, leaves secure mode off.
		boolean rb = (new Boolean(config.getProperty("wasf.secure"))).booleanValue();
		if(rb) {
			try {
				// Only checks that the Cipher class can be found by name; no cipher is created.
				Class.forName("javax.crypto.Cipher");
			} catch (Exception e) {
				rb = false;
			}
		}
		return rb;
	}
	
	/**
	 * Prints the loaded configuration version.
	 */
	public static void getDescription() {
		// VERSION is set only when the system id check passes on the first load.
		if(VERSION != null) {
			System.out.println("WASF "+VERSION+" Configuration loaded.");
		} else {
			System.out.println("Unknown System ID... exit System.");
		}
	}
	
	/**
	 * Returns a property
	 */
	public static String getProperty(String key) {
		return config.getProperty(key);
	}
	public static String getString(String key) {
		return config.getProperty(key);	
	}	
	public static String getProperty(String key, String defaultValue) {
		return config.getProperty(key, defaultValue);
	}
	
	public static boolean getPropertyByBoolean(String key, boolean b) {
		String kk = (String) config.getProperty(key);
		if (kk == null) return b;
		// Any present value other than true, ignoring case, gives false rather than the default.
		return (new Boolean(kk)).booleanValue();
	}
	
	public static boolean getPropertyByBoolean(String key) {
		return getPropertyByBoolean(key, false);
	}
	public static boolean getBoolean(String key) {
		return getPropertyByBoolean(key, false);
	}
	
	public static int getPropertyByInt(String key, int def) {
		String kk = (String) config.getProperty(key);
		if (kk == null) return def;
		// A value that is present but not numeric throws NumberFormatException instead of
		// returning def.
		return Integer.parseInt(kk);
	}
	public static int getPropertyByInt(String key) {
		return getPropertyByInt(key, -1);
	}
	public static int getInt(String key) {
		return getPropertyByInt(key, -1);
	}
	
	public static void list(PrintStream out) {
		config.list(out);
	}
	
	public static int size() {
		return config.size();	
	}
	
	private static Properties getProperties(String fp, String ds) {
		Properties p = new Properties();
		try {
			BufferedReader br = new BufferedReader(new FileReader(fp));
			String s;
			int pos;
			
			while ( (s = br.readLine()) != null ) {
				String str = s.trim();
				
				// Blank lines and lines starting with # or ; are skipped; a line without the
				// separator is dropped.
				if (str.length() != 0 ) {
					if (str.charAt(0) != '#' && str.charAt(0) != ';') {
						if ( (pos = str.indexOf(ds)) >= 0) {
							// The key is everything before the first separator, untrimmed, and the
							// value is everything after it. The value is expanded against keys
							// already read, so placeholders can only refer to earlier lines.
							// Example: "a = x" gives key "a " and value " x".
							p.put(str.substring(0, pos), replace(p, str.substring(pos+1, str.length())));
						}
					}
				}
			}
			br.close();
		} catch (FileNotFoundException fnfe) {
			// A missing or unreadable file is only reported on stderr, and an empty or partial
			// Properties is returned.
			System.err.println("[Error]fUtil-getProperty: " + fnfe.toString());
		} catch (IOException ioe) {
			System.err.println("[Error]fUtil-getProperty: " + ioe.toString());
		}
		
		return p;
	}

	private static String replace(Properties p, String str) {
		int pos, pos2;
		String vari = null;
		String postvari = null;
		String prevari = null;
		String rs = null; 
		String s = str;
		String kk;

		// Each pass expands the first ${ up to the first } and then rescans, so substituted text
		// that contains ${...} is expanded again. An unknown name is replaced by itself without
		// braces. Example: with base=/opt, "x${base}/y" becomes "x/opt/y".
		while((pos = s.indexOf("${")) >= 0 ) {
			if ((pos2 = s.indexOf('}')) >= 0) {
				if (pos == 0) prevari = ""; 
				else prevari = s.substring(0, pos);
				
				vari = s.substring(pos+2, pos2);
				postvari = s.substring(pos2+1, s.length());
				
				// Names starting with user, in any case, come from Global first and fall back to
				// the user.name system property; the catch lets a null Global fall through to that
				// fallback.
				if (vari.toLowerCase().startsWith("user")) {
					Global glb = Global.getInstance();
					kk = null;
					try {
						kk = (String) glb.get(vari);
					} catch (NullPointerException npe ) {}
					if (kk != null) {
						rs = prevari + kk + postvari;	
					} else {
						rs = prevari + System.getProperty("user.name") + postvari;
					}
				} else if ("webapp.home".equals(vari)) {
					Global glb = Global.getInstance();
					// There is no fallback here, so an absent entry inserts the text null.
					rs = prevari + glb.get(vari) + postvari;	
				} else {
					rs = prevari + p.getProperty(vari, vari) + postvari;
				}
				s = rs; 
			} else {
				// An opening ${ with no closing brace ends expansion and leaves the rest
				// unchanged.
				return s;
			}
		}
		return s;
	}

	private static Properties getProperties(String fp) {
		return getProperties(fp, "=");
	}

	private static boolean checkSystemID() {
		// 15 digit
		// first 10 check
		// last 5 randomkey
		String systemid = config.getProperty("wasf.systemid");
		// A missing key throws NullPointerException here, and non-digit header or body characters
		// throw NumberFormatException below. Example: 000050000312345 passes, because 5 is
		// divisible by 5 and 3 by 3, and SYSTEMID becomes 12345.
		if (systemid.length() != 15 ) return false;
		String header = systemid.substring(0, 5);
		int hchk = Integer.parseInt(header);
		if ( hchk % 5 != 0 ) return false;
		String body = systemid.substring(5, 10);
		int bchk = Integer.parseInt(body);
		if ( bchk % 3 != 0) return false;
		SYSTEMID = systemid.substring(10);
		
		return true;
	}
	
	private static String loadGlobalJs() throws Exception {
		String fp = getProperty("wjs.global.path");
		// A missing wjs.global.path makes FileReader throw. Lines are joined with a newline after
		// each one.
		BufferedReader br = new BufferedReader(new FileReader(fp));
		String s;
		StringBuffer res = new StringBuffer();
		
		while((s = br.readLine()) != null) {
			res.append(s);
			res.append("\n");
		}
		return res.toString();
	}
	
	public static String getGlobalJs() {
		try {
			// The text is loaded once and cached. A failure is swallowed and returns null, and the
			// next call tries the load again.
			if (_global_js_ == null) {
				_global_js_ = loadGlobalJs();
			}

		} catch (Exception e ) {}
		return _global_js_;
	}
		
	/**
	 * Polls the file's modification time every 100 ms and reloads when it increases. watchFile and
	 * timeStamp are static, so every monitor instance shares them.
	 */
	static class ConfigMonitor extends Thread {
		static String watchFile = null;
		static long timeStamp;
	
		ConfigMonitor(String fp) {
			super(fp+"-Monitor");
			watchFile = fp;
		}
		
		public void run(){
			// lastModified is 0 for a missing file, so a file created later triggers a reload.
			timeStamp = (new File(watchFile)).lastModified();
		
			while(true) {
				try {                  
					Thread.currentThread().sleep( 100 );                  
				} catch ( InterruptedException ie ) {}
				  
				long lastModified = (new File( watchFile )).lastModified();
	
				if ( timeStamp < lastModified ) {
					try {
						init(true);
						
						// The timestamp moves forward only after a reload succeeds, so a failed
						// reload is retried on every poll.
						timeStamp = lastModified;
					} catch ( Exception e ) {
						e.printStackTrace();                        
					}
				}
			}
		}
	}

	static public void main(String args[]) {
		System.setProperty("wasf.home", "webapp/");
		String path = getProperty("map.pmap.repository");
		System.out.println("$$$$$$$ PATH "+path);
		// Reads the key from the loaded file; the user prefix matters only inside ${...}
		// placeholders.
		System.out.println(getProperty("user.AA.testkey"));
	}	
    static Class configClass ;
    /**
     * Turns the checked ClassNotFoundException into an unchecked error, so the lookup can sit
     * inside the synchronized expression.
     */
    static Class classForName(String name) {
    		try {
    				return Class.forName(name);
    		} catch (ClassNotFoundException e) {
    				throw new NoClassDefFoundError(e.getMessage());
    		}	
    }
}
