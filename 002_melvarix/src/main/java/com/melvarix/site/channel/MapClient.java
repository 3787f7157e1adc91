/*
 * A socket client that reads length-prefixed replies: lookup() reads a fixed-size header, parses
 * it through the header map and stores its "header.bodylen" value as the data size, and receive()
 * then reads exactly that many bytes. Both reads depend on that shared data size, so a body read
 * is sized by the most recent lookup(). The send overloads simply pass through to the base client.
 */
package com.melvarix.site.channel;

import com.melvarix.wasf.cm.Client;
import com.melvarix.wasf.efsql.EFRecordSet;
import com.melvarix.wasf.util.MapUtil;
import com.melvarix.wasf.util.WasfUtil;
import com.melvarix.wasf.xmlmap.PMAP;

import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MapClient extends Client {
	static Log log = LogFactory.getLog(MapClient.class);
	
	public MapClient(String server, int port) 
		throws UnknownHostException,IOException
	{
		super(server, port);
		log.debug("Constructor() --- created");
	}

	public MapClient(String server, int port
		, PMAP pmap, int headerLen) 
		throws UnknownHostException,IOException
	{
		super(server, port, pmap, headerLen);
		log.debug(new StringBuffer()
    .append("Constructor() --- created")
    .append(pmap.toString())
    .toString()
  );
	}

	public int send(String s) throws IOException
	{
		return super.send(s);
	}

	public int send(byte[] data) throws IOException {
		return super.send(data);
	}

	public EFRecordSet lookup()
		throws SocketException,IOException
	{
		log.debug("lookup() --- START");
		
		// A null header read returns null before any parsing, so the data size keeps its previous
		// value.
		byte bsz[] = receive(getHeaderLen());
		if (bsz==null) {
			return null;
		}
		try { 
			// the header record carries the length of the body to read next
			EFRecordSet rcs = MapUtil.makeRecordSet(getHeaderMap(),bsz);
			String bodyLength = rcs.getString("header.bodylen");
			log.debug("bodyLength = " + bodyLength);
			// For example, a bodylen of "00120" sets the data size to 120; a missing or
			// non-numeric value makes parseInt throw.
			setDataSize(Integer.parseInt(bodyLength));
			log.debug("lookup() --- END");
			return rcs;

		} catch (Exception se) {
			se.printStackTrace();
			return null;
		}
	}
	
	public byte[] receive() throws Exception {
		String rsltCode = "01";
		String rsltMsg  = "작업이 성공적으로 수행되었습니다.";
		
			context.put("_PROTOCOL_", "efmap.sola1");	
			context.put("_USER_CODE_", rsltCode);	
			
			log.debug(new StringBuffer()
        .append("&&&&&&&&&& _PROTOCOL_ [")
        .append((String)context.get("_PROTOCOL_"))
        .append("]")
        .toString()
      );
			log.debug(new StringBuffer()
        .append("&&&&&&&&&& _USER_CODE_ [")
        .append((String)context.get("_USER_CODE_"))
        .append("]")
        .toString()
      );
		// The result code "01" and its message are recorded before the body read.
		setResult(rsltCode, rsltMsg);
		byte[] data = receive(getDataSize());
		return data;
	}
	
	public String getInfo() {
		return	"MAPClient";
	}
	
	/**
	 * Errors from close() are swallowed here.
	 */
	protected void finalize() {
		try { close(); } catch (Exception e) {}
	}
	
	public static void main(String args[]) {
		System.setProperty("wasf.home",	"webapp");

		WasfUtil.getInstance();

		MapClient c;
		try {
			c = new MapClient("localhost", 7777);
			if (args.length < 1 ) {
				// With no argument, a fixed request string is sent.
				c.send("00003A01");
			} else {
				c.send(args[0]);
			}
			// This reads getDataSize() bytes without a preceding lookup().
			byte[] body = c.receive();
			c.close(); // 반드시 close() 해줌!!
			
			System.out.println(new StringBuffer()
        .append("body [")
        .append(new String(body))
        .append("]")
        .toString()
      );
			
		} catch (Exception e) {
			System.err.println("Error in test");
			e.printStackTrace();
		}
	}
}
