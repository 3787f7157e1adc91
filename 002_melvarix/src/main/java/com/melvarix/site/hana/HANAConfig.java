/*
 * Lazily builds one shared configuration whose constructor overwrites the static MBS address and
 * ports from the protocol settings, falling back to the built-in values. It also fills a private
 * table with a debug flag and a monitor term for getProperty. The statics hold configured values
 * only after getInstance first runs.
 */
package com.melvarix.site.hana;

import com.melvarix.wasf.util.Const;

import java.util.Properties;

public class HANAConfig {
	private static HANAConfig instance;

	public static String MBSIP = "203.0.113.222";		//(MBS IP)
	public static int SendPort = 8080;			//MRS로 송신시 Local Port
	public static int RecvPort = 80;				//MBS Port
	
	private Properties prop = new Properties();

	private HANAConfig(){
		prop.put("DebugMode", "true");		
		Properties p = Const.getProtocolConfig();
		MBSIP = p.getProperty("hana.mbs.ip", MBSIP);
		// A non-numeric configured value throws NumberFormatException here.
		SendPort = Integer.parseInt(p.getProperty("hana.mbs.sendport", "" + SendPort));
		RecvPort = Integer.parseInt(p.getProperty("hana.mbs.recvport", "" + RecvPort));
		prop.put("SockMonitorWakeTerm", p.getProperty("hana.mbs.monitor.term", "60"));
	}

	public static HANAConfig getInstance()
	{
		if (instance == null)
			instance = new HANAConfig();

		return instance;
	}
	
	public String getProperty(String key){
		return prop.getProperty(key);
	}

	public static String getMachineNo()
	{
		return "00";
	}

	public static String getWeblogicNo()
	{
		return "1";
	}
}
