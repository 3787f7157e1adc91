/*
 * Opens a TCP socket to the given host and port in the constructor and wraps its streams in public
 * DataInputStream and DataOutputStream fields, which callers read and write directly. close
 * releases the streams and the socket.
 */
package com.melvarix.common.net.async;

import com.melvarix.common.net.exception.AsyncSocketException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Socketor
{
	private Log log = LogFactory.getLog(Socketor.class);

	private String strIpAddr;
	private int iPort;

	public Socket socket;
	public DataInputStream in = null;
	public DataOutputStream out = null;

	public Socketor(String ipAddr, int port) throws SocketException, IOException
	{
		this.strIpAddr = ipAddr;
		this.iPort = port;

		// SocketException and IOException are logged and rethrown as they are; any other exception
		// is rethrown as an AsyncSocketException with the same message.
		try
		{
			log.debug("Open Socket  : " + ipAddr + " " + port);

			this.socket = 
				new Socket(ipAddr, port);

			this.in = new DataInputStream(this.socket.getInputStream());
			this.out = new DataOutputStream(this.socket.getOutputStream());
		}
		catch(SocketException e)
		{
			log.debug(e.getMessage());
			throw e;
		}
		catch(IOException e)
		{
			log.error("Open Socket Error :  " + e.getMessage());
			throw e;
		}
		catch(Exception e)
		{
			log.error("Open Socket Error " + e.getMessage());
			throw new AsyncSocketException(e.getMessage());
		}
	}

	public void close() throws IOException
	{
		// Closes the input stream, then the output stream, then the socket, skipping any that is
		// null.
		if(in != null)
			in.close();
		if(out != null)
			out.close();
		if(socket != null)
			socket.close();
	}

	public String getIPAddr()
	{
		return this.strIpAddr;
	}

	public int getPort()
	{
		return this.iPort;
	}

	public Socket getSocket()
	{
		return this.socket;
	}

}
