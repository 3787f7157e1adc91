/*
 * Sends printed text as UDP datagrams to a log server, one packet per print or println call,
 * instead of writing it to the wrapped stream. Each constructor resolves the host and opens the
 * DatagramSocket that every send uses. The wrapped stream receives only stack traces of failures.
 * Throwables are sent as their full stack-trace text and other objects as their class name, and
 * close releases the socket.
 */
package com.melvarix.wasf.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class DatagramPrintStream extends PrintStream {
	private DatagramPacket packet;
	private InetAddress addr;
	/**
	 * Read from configuration as the object is built, before any constructor body runs; the
	 * host-and-port constructor overwrites it.
	 */
	private int port = Integer.parseInt(Config.getProperty("logserver.port"));
	private DatagramSocket dgs;
	private byte[] buf;
	
	public DatagramPrintStream() {
		this(System.err);
	}
	
	public DatagramPrintStream(OutputStream os){
		super(os);			
		try{
			addr = InetAddress.getByName(Config.getProperty("logserver.host"));
			dgs = new DatagramSocket();
		}catch(Exception e){
			e.printStackTrace(new PrintStream(out));
		}
		
	}
			
	public DatagramPrintStream(String host, int port){
		// Runs the default setup first, after which the given host and port replace the configured
		// ones.
		this();
		this.port = port;			
		try{
			addr = InetAddress.getByName(host);
			dgs = new DatagramSocket();
		}catch(Exception e){
			e.printStackTrace(System.err);
		}
	}
		
	public void println(Throwable t){
		Throwable ta = t;
		buf = getBytesFromThrowable(ta);
		synchronized(this) {
			packet = new DatagramPacket(buf, buf.length, addr, port);
			try{			
				dgs.send(packet);
			}catch(IOException ioe){
				ioe.printStackTrace(new PrintStream(out));
			}
		}
	}

	public void println(Exception e){
		Throwable ta = e;
		this.println(ta);
	}
	
 		
	private byte[] getBytesFromThrowable(Throwable t){
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		PrintWriter p = new PrintWriter(bo);
		// Closing the writer flushes it, so the trace bytes are in the buffer before toByteArray
		// reads them.
		t.printStackTrace(p);
		p.close();

		return bo.toByteArray();
	}

	public void println(Object o) {
		println(o.getClass().getName());
	}
	
	
	public void println(String x) {
		buf = x.getBytes();
		synchronized(this) {
			packet = new DatagramPacket(buf, buf.length, addr, port);
			try{			
				dgs.send(packet);
			}catch(IOException ioe){
				ioe.printStackTrace(new PrintStream(out));
			}
		}
	}
	
	public void print(Object o) { 
		this.println(o);
	}

	public void print(String s) {
		this.println(s);
	}
	
	public void println() {
		String s = "";
		this.println(s);
	}
	
	/**
	 * Nothing is buffered here, because each println sends its packet at once.
	 */
	public void flush() {
	}

	public void close() {
		synchronized(this) {
			System.out.println("Close!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			dgs.close();
		}
	}
	
	protected void finalize() throws Throwable {
		dgs.close();
	}
	

	
}
