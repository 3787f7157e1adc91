/*
 * Runs as a thread that sends an already-built ServiceResponse to every address in a list
 * separated by full-width bars. The port comes from "service.bid.port" when ServiceManager
 * provides a configuration, and is 5555 otherwise. For each address, run opens a socket, writes
 * the response with IniServiceResponseWriter, and closes the socket in finally. An exception is
 * logged as a warning and does not stop the remaining addresses.
 */
package com.melvarix.ewc.service.bid;

import com.melvarix.ewc.config.Configuration;
import com.melvarix.ewc.service.IniServiceResponseWriter;
import com.melvarix.ewc.service.ServiceData;
import com.melvarix.ewc.service.ServiceDataList;
import com.melvarix.ewc.service.ServiceManager;
import com.melvarix.ewc.service.ServiceResponse;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 거래 관련 BIDSocket class
 */
public class BidSocket extends Thread {
	Socket socket = null;

	String[] strIP = null;

	String m_strMessage;

	PrintWriter pw;

	int m_iPort = 5555;

	String m_strDept;

	String m_strFromName;

	String m_strToName;

	String m_strDate;

	String m_strTitle;

	String m_strText;

	String[] Ips;

	ServiceData header;

	ServiceData data;

	ServiceDataList list;

	ServiceResponse res;

	String ip;

	int port;

	BufferedReader in = null;

	static Log log = LogFactory.getLog(BidSocket.class);

	private Configuration config;

	/**
	 * Reads the port once at construction, so later configuration changes do not affect a running
	 * send.
	 */
	public BidSocket(ServiceResponse res, String ip) {
		this.res = res;
		this.ip = ip;
		config = ServiceManager.getConfiguration();

		if (config != null) {
			m_iPort = config.getInt("service.bid.port");
		}
	}

	public void run() {
		log.debug("Bid거래 Socket실행 --- 시작");

		// The separator is the full-width "｜", not ASCII "|"; "a｜b" yields two addresses, while
		// "a|b" stays one.
		StringTokenizer st = new StringTokenizer(ip, "｜");
		Ips = new String[st.countTokens()];

		int count = 0;
		while (st.hasMoreTokens()) {
			Ips[count] = st.nextToken();
			count += 1;
		}

		for (int i = 0; i < Ips.length; i++) {
			try {
				log.debug("ip = [" + Ips[i] + "], port = [" + m_iPort + "]");
				// Each address reuses the shared socket field, replacing the previous connection.
				socket = new Socket(Ips[i], m_iPort);
				log.debug("소켓 생성 = [" + socket + "]");
				in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				// send bid data
				log.debug("content = [" + res.getServiceDataList() + "]");
				IniServiceResponseWriter iniSRW = new IniServiceResponseWriter();
				// The whole response is written to each address in turn, and no reply is read
				// back.
				iniSRW.write(socket.getOutputStream(), res);
			}
			catch (Exception ex) {
				if (log.isWarnEnabled()) {
					log.warn("Exception : " + ex);
				}
			} finally {
				try {
					if (socket != null)
						socket.close();
				} catch (Exception ex) {
					if (log.isWarnEnabled()) {
						log.warn("Exception : " + ex);
					}
				}
			}
		}

		log.debug("Bid 거래 Socket 실행 --- 종료");
	}
}
