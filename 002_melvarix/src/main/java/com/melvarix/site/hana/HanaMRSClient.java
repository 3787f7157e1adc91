/*
 * Socket client that, on construction, loads a header map named by the protocol configuration and
 * installs it as the inherited header map. It wraps the parent's send and receive with console
 * logging. lookup reads a four-character length prefix and records it as the data size, returning
 * null in every case. main sends a test string, calls lookup, reads ten more bytes and closes the
 * connection.
 */
package com.melvarix.site.hana;

import com.melvarix.wasf.cm.Client;
import com.melvarix.wasf.efsql.EFRecordSet;
import com.melvarix.wasf.util.Const;
import com.melvarix.wasf.xmlhandler.CMapPool;
import com.melvarix.wasf.xmlmap.PMAP;

import java.io.IOException;
import java.net.SocketException;
import java.util.Properties;

public class HanaMRSClient extends Client {

	private String prefix = "efmap.hanaMRS.";
	private Properties protocolProp;
		
	
	  public HanaMRSClient(String server, int port) throws IOException {
	  	super(server,port);
	  	System.out.println("HanaMRSClient constructor");
		protocolProp = Const.getProtocolConfig();

        String headmapfile = protocolProp.getProperty(prefix + "recv.headertable");
        // Cuts the name at its first dot and appends .pmp, so "head.xml" becomes "head.pmp". A
        // name with no dot makes indexOf return -1 and substring throw, and a missing key throws
        // NullPointerException.
        headmapfile = headmapfile.substring(0, headmapfile.indexOf('.')) + ".pmp";
        
        CMapPool mapPool = new CMapPool();
		PMAP pMap = mapPool.getPMap(headmapfile);
		
        this.headerMap = pMap;
	  }		
	

	public int send(String s) throws IOException {
		System.out.println("Hana MRS Client send innn...");
		return super.send(s);
	}


	public int send(byte[] command) throws IOException {
		System.out.println("Hana MRS Client send byte...");
		return super.send(command);
	}


	public byte[] receive(int bsize) throws IOException {
		return super.receive(bsize);
	}


	
	
	public EFRecordSet lookup()throws SocketException,IOException {
		byte data[] = receive(4);
		System.out.println(">>>> map: " + getHeaderMap());
	  	if(data == null)
	  		return null;
	  		            
    	try {
            // A non-numeric prefix is printed and skipped, leaving the data size unchanged.
            setDataSize(Integer.parseInt(new String(data)));
        } catch (Exception e) {
            e.printStackTrace();
        }


		return null;
	}


	
	 
	public static void main(String[] args) {


		 HanaMRSClient client = null;
		try {
			client = new HanaMRSClient(Const.getProtocolConfig().getProperty("efmap.hanaMRS.server"),
					Integer.parseInt(Const.getProtocolConfig().getProperty("efmap.hanaMRS.port")));
			int len = client.send("Test Client");
			System.out.println("결과  len=" + len);
		} catch (IOException ex) {
			System.out.println("ex11: " + ex);
		}
		
		try {
			 client.lookup();
			 byte[] data = client.receive(10);
			 System.out.println("data: " + data);
			 String strData = new String(data);
			 System.out.println("strData: " + strData);			 
		} catch (Exception ex) {
			System.out.println("111: " + " + " + ex);
		}
		
		
		try {
			client.close();
		} catch (Exception ex) {
			System.out.println("ex22: " + ex);
		}
		 
	}
	
}
