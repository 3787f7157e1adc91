package com.melvarix.wasf.util;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;

public class DefaultLogServer extends LogServer {
	
	private WasfUtil wasfUtil = WasfUtil.getInstance();
		
	public DefaultLogServer() throws IOException {
		super("DefaultLogServer");
	}
	
	public void write(byte[] b) {
		try {
			int port = 4446; 
			// Each call sends b as one UDP datagram to this multicast group on port 4446; send
			// errors are dropped.
			InetAddress group = InetAddress.getByName(Config.getProperty("logserver.group", "230.0.0.1")); 
			DatagramPacket packet; 
			packet = new DatagramPacket(b, b.length, group, port); 
			socket.send(packet);
		}catch(Exception e) {
		}
	}
	
	public static void main(String[] args) throws IOException {
		LogServer logger = new DefaultLogServer();
		logger.start();
	}
	
}
