/*
 * Receives UDP log datagrams in a loop on the socket from Const and hands each buffer to the
 * subclass's write.
 */
package com.melvarix.wasf.util;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

public abstract class LogServer extends Thread {
	protected DatagramSocket socket = null;

	public LogServer() throws IOException {
		this("LogServer");
	}

	public LogServer(String name) throws IOException {
		super(name);
		socket = Const.getLogSocket();
	}

	//Received LogMessage
	protected synchronized void receive() {
		// Size comes from "logserver.maxlength", default 2048 bytes.
		byte[] buf =
			new byte[Integer.parseInt(Config.getProperty("logserver.maxlength", "2048"))]; //2Kb
		try {
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			socket.receive(packet);
			// getData returns the whole buffer, so write gets its full length, with unused
			// trailing bytes left at zero.
			buf = packet.getData();
			write(buf);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public abstract void write(byte[] buf);

	public void run() {
		// "logserver.duration" has no default; a negative value becomes 5 ms.
		int durValue =
			Integer.parseInt(Config.getProperty("logserver.duration")); //duration for CPU using.
		if (durValue < 0) {
			durValue = 5;
		}
		// The loop never ends; receive blocks until a datagram arrives.
		while (true) {
			receive();
			try {
				Thread.sleep(durValue);
			} catch (InterruptedException e) {
			}
			System.out.println("LogServer");
		}
	}

	protected void finalize() {
		socket.close();
	}

}
