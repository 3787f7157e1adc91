/*
 * Loads a line-based configuration file into a Properties object as soon as the constructor runs.
 * Each line that is not blank or a comment is split at the first delimiter. Values are expanded
 * for ${...} references against keys read earlier, the Global singleton or the user.name system
 * property. A prefixConf line and a packageConf line together arm a one-shot copy: the next
 * ordinary line is stored, then every key under that prefix is duplicated under the package name.
 * The parsing state lives in fields, so results depend on the order of lines in the file.
 */
package com.melvarix.wasf.util;

import com.melvarix.wasf.common.Global;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.commons.logging.LogFactory;

public class ConfigReader {

	org.apache.commons.logging.Log log = LogFactory.getLog(ConfigReader.class);

	private static final String PREFIX = "prefixConf";
	private static final String PACKAGE = "packageConf";

	private Properties cmConf = null;
	private String fp = null;
	private String ds = "=";
	/**
	 * Pending prefix and package names; both must be set before the next ordinary line triggers
	 * the copy, after which both are cleared.
	 */
	private String prefixConf = null;
	private String packageConf = null;

	/**
	 * <pre>Constructor
	 * @param  f - configuation 파일
	 * @param  d - delimiter
	 * </pre>
	 */
	public ConfigReader(String f, String d){
		fp = f;
		ds = d;
		cmConf = new Properties();
	
		init();
	}

	/**
	 * A read error is only printed to standard error, leaving cmConf with whatever lines were
	 * parsed before the failure.
	 */
	private void init() {		
		FileReader fr = null;
		BufferedReader br = null;
		
		try{
			fr = new FileReader(fp);
			br = new BufferedReader(fr);

			String s;
			while ((s = br.readLine()) != null) {
				String str = s.trim();				
				if (str.length()==0) continue;				 
				// Lines starting with # or ; are comments; the check runs after trimming, so
				// indented comments are skipped too.
				if (str.charAt(0) != '#' && str.charAt(0) != ';')
					getPrefixConf(str);
			}
		}catch(FileNotFoundException fnfe){
			System.err.println("[Error]fUtil-getProperty: " + fnfe.toString());
		}catch(IOException ioe){
			System.err.println("[Error]fUtil-getProperty: " + ioe.toString());
		}finally{
			try {
				fr.close();
				br.close();
			} catch (Exception e) {}
		}
	}

	/**
	 * 한 줄의 설정을 읽어 prefix/package 설정 또는 일반 설정으로 등록한다.
	 */
	private void getPrefixConf(String str) {
		String key = null;
		String val = null;
		
		int pos;
		
		// Only the first delimiter splits, so "a=b=c" gives key "a" and value "b=c"; key and value
		// are not trimmed around it.
		pos = str.indexOf(ds);
		if (pos < 0) return;
		
		key = str.substring(0, pos);
		val = str.substring(pos + 1);		
		
		// Prefix와 Package 명은 필수이므로 순서가 같다고 가정함
		if( key.endsWith(PREFIX))
		{
			this.prefixConf = val;
			return;
		} 
		else if(key.endsWith(PACKAGE)) {
			this.packageConf = val;
			return;
		} 
		else if( prefixConf != null && packageConf != null )
		{
			// The triggering line is stored with its raw value, without ${} expansion.
			cmConf.put(key, val);
			Hashtable tmpMap = new Hashtable(); 
			String tKey = null;
			Enumeration enumeration = cmConf.keys();

			while (enumeration.hasMoreElements()) {
				tKey = (String) enumeration.nextElement();
				// Example: prefixConf=db, then packageConf=com.app, then db.url=x stores db.url=x
				// and also com.app.url=x, because the remainder ".url", dot included, is appended
				// to the package name.
				if ( tKey.startsWith(prefixConf) && "." .equals(tKey.substring(prefixConf.length(), prefixConf.length()+1))) {					
					tmpMap.put(packageConf + tKey.substring(prefixConf.length()), cmConf.get(tKey));								
				} 			
			}	
			prefixConf = null;
			packageConf = null;
			
			Enumeration enums = tmpMap.keys();
				
			String tKeys = null;

			while (enums.hasMoreElements()) {
				tKeys = (String) enums.nextElement();
				cmConf.put(tKeys, (String)tmpMap.get(tKeys));				
			}
		}else{
			cmConf.put(key, replace(val));
		}
		
	}	

	/**
	 * <pre> replace(String str)
	 * - ${user...} 는 Global 값이 없으면 java의 user.name 을 사용함
	 * </pre>
	 * @param  str - ${}로 묶인 키를 치환할 문자열
	 * @return 치환된 결과
	 */
	private String replace(String str) {
    int pos, pos2;
    String vari = null;
    String postvari = null;
    String prevari = null;
    String rs = null;
    
    String s = str;
    while (true) {
      pos = s.indexOf("${");
      if (pos < 0) return s;
      // Takes the first closing brace anywhere in the string, not necessarily one after the
      // opening marker.
      pos2 = s.indexOf('}');
      if (pos2 < 0) return s;
      
      if (pos == 0) prevari = "";
      else prevari = s.substring(0, pos);
      
      vari = s.substring(pos + 2, pos2);
      postvari = s.substring(pos2 + 1, s.length());

      if (vari.toLowerCase().startsWith("user")) {
        Global glb = Global.getInstance();
        String userkey = null;
        try{
          userkey = (String)glb.get(vari);
        }catch(NullPointerException npe){}

        if (userkey != null) rs = prevari + userkey + postvari;
        else rs = prevari + System.getProperty("user.name") + postvari;
      }else if("webapp.home".equals(vari)) {
        Global glb = Global.getInstance();
        rs = prevari + glb.get(vari) + postvari;
      }else
        rs = prevari + cmConf.getProperty(vari, vari) + postvari;

	    s = rs;
    }
	}

	/**
	 * <pre> Properties getProperties()
	 * </pre>
	 * @return Properties
	 */
	public Properties getProperties() {
		return cmConf;
	}

	/**
	 * <pre> String toString()
	 * </pre>
	 * @return String
	 */
	public String toString() {
		StringBuffer sbf = new StringBuffer();
		String key = null;

		Enumeration enumeration = cmConf.keys();
	  // Output order follows Hashtable enumeration, not file order.
	  while (enumeration.hasMoreElements()) {
	    key = (String)enumeration.nextElement();
			sbf.append(key).append("=").append(cmConf.getProperty(key)).append("\n");
	  }
	  return sbf.toString();
	}

	/**
	 * <pre> main(String[] args)
	 * </pre>
	 * @param  args - args[0] : configuration 파일
	 */
	public static void main(String[] args) {
		ConfigReader cReader = new ConfigReader(args[0],"=");
		Properties p = cReader.getProperties();
		p.toString();
  }    
}
