/*
 * Sends the message as a single UDP datagram, from a fresh socket and with no length prefix, to
 * the given host and port. A null or blank ip is rejected with an IOException before any lookup.
 * Errors are logged and rethrown, and the socket is closed in finally.
 */
package com.melvarix.common.daemon.proc.message;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MessageSendingWithUDP implements MessageSendingStrategy {
	
	/**
	 * Logger per instance, unlike the static loggers in the sibling classes.
	 */
	Log log = LogFactory.getLog(MessageSendingWithUDP.class);
	
	public MessageSendingWithUDP() {
	}

	public void send(String msg, String ip, int port) throws IOException, Exception {
		InetAddress inet = null;
		DatagramPacket soutData = null;
		DatagramSocket client = null;
        
		try {
			log.debug(new StringBuffer().append("$$$ UDP MSG 전송 --- start ip[").append(ip).append("] port[").append(port).append("]").toString());

			if (ip == null || ip.trim().length() <= 0) {
				throw new IOException("수신측 IP가 null");
			}

			 
			inet = InetAddress.getByName( ip ); //고유의 아이피를 얻게 하는 메소드
			log.debug("$$$ UDP MSG 전송 --- 1 create InetAddress");
			 
			// DatagramSocket 객체 생성
			client = new DatagramSocket();
			log.debug("$$$ UDP MSG 전송 --- 1 create DatagramSocket");
			 
			// 패킷에 담을 내용을 작성한다.
			soutData = new DatagramPacket( msg.getBytes() , msg.getBytes().length , inet , port );
			log.debug("$$$ UDP MSG 전송 --- 1 create DatagramPacket");
			 
			// 서버에 메시지 전송  
			client.send( soutData );
			log.debug("$$$ UDP MSG 전송 --- 1 send to client");
    	  
			log.debug("$$$ UDP MSG 전송 --- end");
		} catch ( IOException e ) {
			log.error("UDP Send IOException : ", e);
			throw e;
		} catch ( Exception ex ) {
			log.error("UDP Send Exception : ", ex);                		
			throw ex;
		} finally {
			if( client != null ) client.close();
			client = null;
		}
    }
}
