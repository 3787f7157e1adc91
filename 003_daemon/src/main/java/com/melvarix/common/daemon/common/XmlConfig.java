/*
 * Reads settings for the daemon from the jconfig configuration named "worker". It also builds
 * `Getter` and `MessageSendingStrategy` objects by reflection from class names stored in those
 * settings. A single eager instance first points the jconfig globals at the directory given by the
 * `xml.config.path` system property and selects the nested parser. `getProperty` then looks up a
 * value by category and key. If the value starts with `$R:`, it is replaced by the property it
 * refers to. Any value that contains '%' is passed through `patternPrc`, which expands system
 * properties, command output and the current date. `main` prints a few categories and sample
 * lookups.
 */
package com.melvarix.common.daemon.common;

import com.melvarix.common.daemon.getter.Getter;
import com.melvarix.common.daemon.proc.message.MessageSendingStrategy;
import org.jconfig.Configuration;
import com.melvarix.common.jconfig.ConfigurationManager;
import com.melvarix.common.jconfig.JConfig;
import org.jconfig.parser.NestedConfigParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class XmlConfig {

	static Log log = LogFactory.getLog(XmlConfig.class);
	
	/**
	 * Configuration name that every lookup passes to `ConfigurationManager.getConfiguration`.
	 */
	private static String fileName = "worker";

	/**
	 * Initialized eagerly in the static initializer, after `log` and `fileName`, so `loadConfig`
	 * has already run before any caller can obtain the instance.
	 */
	public static XmlConfig __instance__ = new XmlConfig();
	
	public static XmlConfig getXmlConfig(){
		return __instance__;
	}

	private XmlConfig(){
		loadConfig();
	}
	
	private void loadConfig(){
		// Takes the path from the JVM system property; if that property is unset, the value passed
		// is null.
		JConfig.Global.setConfigPath(System.getProperty("xml.config.path"));
		JConfig.Global.setProperty("jconfig.parser", NestedConfigParser.class.getName());
		JConfig.Global.setProperty("jconfig.errorhandler", "org.jconfig.error.SimpleErrorHandler");
	}
	
	
	public void reloadConfig(){
		if(log.isInfoEnabled()){log.info("환경 설정을 reload를 시작 합니다.");}
		// Only re-applies the same global path, parser and error handler settings.
		loadConfig();
		if(log.isInfoEnabled()){log.info("환경 설정이 reload되었습니다.");}
	}
	
	public String getProperty(String key, String dft, String category){
		Configuration configure = ConfigurationManager.getConfiguration(fileName);
		String confVal = configure.getCategory(category).getProperty(key,dft);
		
		// A null or empty value is returned as is, with no reference or pattern processing.
		if(confVal == null || confVal.length() == 0){return confVal;}
		
		// "$R:category/key" refers to another property
		if(confVal.startsWith(REF)){
			// For "$R:system/filter/level", the remainder splits at the last '/' (char 47) into
			// category "system/filter" and key "level".
			String tmpVal = confVal.substring(REF.length());
			String tmpCat = tmpVal.substring(0,tmpVal.lastIndexOf(47));
			String tmpKey = tmpVal.substring(tmpVal.lastIndexOf(47)+1);
			// The referenced value is looked up once and not checked for another `$R:` prefix, but
			// it still goes through pattern expansion below.
			confVal = configure.getProperty(tmpKey,null,tmpCat);
		}
		
		if(confVal == null || confVal.length() == 0){return confVal;}
		
		// 37 is '%'. Values without it skip the character-by-character expansion.
		int endIdx = confVal.indexOf(37);
		
		if(endIdx < 0){
			return confVal;
		} else {
			confVal = patternPrc(confVal);
		}
		
		return confVal;
	}
	
	
	public Getter getGetter(String name){
		Configuration configure = ConfigurationManager.getConfiguration(fileName);
		
		// The category named by `name` must hold the implementation class under `data_class`. That
		// class needs a public constructor taking a single String, which receives the category
		// name.
		String className = configure.getCategory(name).getProperty("data_class");
		if(className == null || className.length() == 0){return null;}
		
		Getter getter = null;
		try{
			Class clz = Class.forName(className);
			Constructor cst = clz.getConstructor(new Class[]{String.class});
			getter = (Getter)cst.newInstance(new Object[]{name});
		}catch(Exception e){
			log.error("get getter class fail",e);
			getter = null;
		}
		
		return getter;
	}
	
	public MessageSendingStrategy getSender(String name){
		Configuration configure = ConfigurationManager.getConfiguration(fileName);
		
		String className = configure.getCategory(name).getProperty("class");
		if(className == null || className.length() == 0){return null;}
		
		MessageSendingStrategy msgSender = null;
		try{
			Class clz = Class.forName(className);
			// Unlike `getGetter`, the sender class is created through its public no-argument
			// constructor and receives no category name.
			msgSender = (MessageSendingStrategy)clz.newInstance();
		}catch(Exception e){
			log.error("get MessageSender class fail",e);
			msgSender = null;
		}
		
		return msgSender;
	}
	
	// Expands %s[system property], %U[command output] and %d[date format]
	private String patternPrc(String str){
		
		// Builds the output by string concatenation, one character or expansion at a time.
		String result = "";
		int len = str.length();
		
		for(int i=0; i < len; i++){
			char c = str.charAt(i);
			
			// A '%' starts an expansion only when the next character is s, U or d. Otherwise, and
			// for a trailing '%', the '%' is copied literally.
			if(c == 37 && i + 1 < len && "sUd".indexOf(str.charAt(i + 1)) >= 0){
				c = str.charAt(++i);
				if (c == 's'){
					c = str.charAt(++i);
					if (c != '['){
						// When the letter is not followed by '[', the index steps back so the next
						// iteration processes the character after the letter. The '%' and the
						// letter are dropped from the output.
						i--;
					}else{
						String tmpStr = str.substring(i);
						int idx = tmpStr.indexOf(']');
						
						tmpStr = tmpStr.substring(1,idx);
						// Moves `i` onto the closing ']', so the loop increment resumes just after
						// the bracket. For "a%d[yyyy]b", `idx` is 5 and 'b' is copied next.
						i = i + idx;
						// An unset system property contributes nothing rather than "null".
						if(System.getProperty(tmpStr) != null){
							result += System.getProperty(tmpStr);
						}
					}
				} else if (c == 'U'){
					c = str.charAt(++i);
					if (c != '['){
						i--;
					}else{
						String tmpStr = str.substring(i);
						int idx = tmpStr.indexOf(']');

						tmpStr = tmpStr.substring(1,idx);
						i = i + idx;

						String tmp = getCommand(tmpStr);
						if(tmp != null){
							result += tmp;
						}
					}
				} else if(c == 'd'){
					c = str.charAt(++i);
					if(c != '['){
						i--;
					}else{
						String tmpStr = str.substring(i);
						int idx = tmpStr.indexOf(']');

						tmpStr = tmpStr.substring(1,idx);
						i = i + idx;

						// The bracket text is used as a `SimpleDateFormat` pattern applied to the
						// current time.
						SimpleDateFormat sdf = new SimpleDateFormat(tmpStr);
						
						result += sdf.format(new Date());
					}
				}
				
			} else {
				result += new String(new char[]{c});
			}
		}
		
		return result;
	}
	
	
	private String getCommand(String cmd){
		
		// Runs the bracket text from `%U[...]` as an external process through `Runtime.exec` and
		// collects its standard output.
		Runtime run = Runtime.getRuntime();
		String rst = "";
		
		InputStream ins = null;
		BufferedReader br = null;
		
		try{
		    Process prc = run.exec(cmd);
		    ins = prc.getInputStream();
		    br = new BufferedReader(new InputStreamReader(ins));

		    String tmp = null;

		    while( (tmp = br.readLine()) != null){
		       // Lines are joined without separators, so two output lines "a" and "b" become "ab".
		       rst += tmp;
		    }
		    
		}catch(Exception e){
			// Any failure yields an empty string, so the expansion adds nothing.
			return "";
		}finally{
			try{
				if(ins != null){	 ins.close();}
				if(br != null){br.close();}
				ins = null;
				br = null;
			}catch(Exception fe){}
		}
				
		return rst;
	}
	
	public static void main(String[] args) throws Exception {
		// Reads the configuration directly, without going through the singleton. The "jeus"
		// category is the one printed under the "system" banner.
		Configuration configure = ConfigurationManager.getConfiguration(fileName);
		
		System.out.println("main---------------------");
		configure.getProperties("main").list(System.out);
		System.out.println("---------------------");
		
		System.out.println("sender---------------------");
		configure.getProperties("sender").list(System.out);
		System.out.println("---------------------");
		
		System.out.println("system---------------------");
		configure.getProperties("jeus").list(System.out);
		System.out.println("---------------------");
		
		XmlConfig config = XmlConfig.getXmlConfig();
		
		System.out.println("system/alarm :" + config.getProperty("class-name", "err", "system/filter"));

		System.out.println("logfile-path :" + config.getProperty("logfile-path", "fail", "system"));
		
		System.out.println("logfile-names :" + config.getProperty("logfile-names", "fail", "jeus"));

		
	}
	
	public static final String REF = "$R:";
	public static final String ELE = "$E:";
	public static final String MTH = "$M:";
}
