/*
 * Sends one text line over an already connected socket on its own thread, prints each server reply
 * line, then closes the reader, writer and socket. main connects to the address from the
 * msgsender.ip system property (loopback by default) on the static port and starts one sender per
 * connection.
 */
package com.melvarix.ewc.service.admin.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * 소켓으로 메시지를 전송하고 서버 응답을 출력하는 쓰레드
 */
public class MsgSender extends Thread {
	static boolean debug = false;
	static int port = 10000;
	static int tcnt = 0;
	private Socket peer;
	private String msg;

	BufferedReader in = null;
	PrintWriter out = null;

	public MsgSender (Socket peer, String msg) {
		this.peer = peer;
		this.msg = msg;
	}

	public void run() {
		try {
			// A static count shared by all senders, printed only when debug is set.
			tcnt++;
			if (debug) System.out.println("MsgSender thread count : " + tcnt);
			in = new BufferedReader(new InputStreamReader(peer.getInputStream()));
			out = new PrintWriter(peer.getOutputStream());
			out.println(msg);
			out.flush();
			if (debug) System.out.println("sende msg :" + msg);

			String s;
			// Reading stops at end of stream or at the first reply exactly equal to "OK.". Every
			// line up to and including that one is printed.
			while ((s = in.readLine()) != null) {
				System.out.println("Server: " + s);
				if (s.equals("OK.")) {
					break;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			// Each close has its own try, so a failure in one still lets the others run.
			try { if (in != null) in.close(); } catch(Exception e) {}
			try { if (out != null) out.close(); } catch(Exception e) {}
			try { if (peer != null) peer.close(); } catch(Exception e) {}
		}
	}

	public static void main(String[] args) throws IOException {
		String ipList[] = null;
		String content = null;

		ipList = new String[]{System.getProperty("msgsender.ip", "127.0.0.1")}; // 터미널 주소 (-Dmsgsender.ip=...)
		// A fixed comma-separated payload, sent as a single line.
		content = "NID,NOTICE_YM,\" \",NOTICE,SEQ,\" \",SCR_NO,0000,MESSAGE,\"TEST\"";

		try {
			for (int i=0; i<ipList.length; i++) {
				try {
					// Connection failures are caught per address, so the loop goes on to the next
					// address.
					Socket socket = new Socket(ipList[i], port);
					if (debug) System.out.println("create socket ip : " + ipList[i] + " / port :" + port);
					new MsgSender(socket, content).start();
				} catch (UnknownHostException e) {
					System.err.println("Don't know about host:" + ipList[i]);
				} catch (IOException e) {
					System.err.println("Couldn't get I/O for " +
									   "the connection to:" + ipList[i]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
