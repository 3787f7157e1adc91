/*
 * Sends a request to an HTTP servlet and reads back its reply, as a Client whose callers use send,
 * then lookup, then receive, then close. send parses a "servletName|key=value" payload, posts the
 * form-encoded body and keeps the open URLConnection in a field. readData later reads the response
 * from that same connection, so receive is only valid after a send. The time from send to the end
 * of the read is logged and stored on the inherited request context, and close shuts whichever
 * streams the last calls left open.
 */
package com.melvarix.site.channel;

import com.melvarix.wasf.cm.Client;
import com.melvarix.wasf.efsql.EFRecordSet;
import com.melvarix.wasf.util.Const;
import com.melvarix.wasf.util.WasfUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HttpClient extends Client {
	static Log log = LogFactory.getLog(HttpClient.class);
	private WasfUtil wu = WasfUtil.getInstance();
	
	/**
	 * Set by send and read by readData, so it carries one request's connection between the two
	 * calls.
	 */
	private URLConnection con;
	private InputStream  in;
	private OutputStream out;

	private String server;
	private String port;
	private String target; 

	/**
	 * Start and end times in milliseconds for one exchange. trStart is taken in send before the
	 * URL is opened, so the elapsed time includes connecting, writing and reading.
	 */
	private long trStart;
	private long trEnd;

	public HttpClient() {
	}

	public HttpClient(String server, String port) {
		this.server = server;
		this.port = port;
	}
	
	/**
	 * Returns -1 without touching the network when the payload has no "|". Otherwise it returns
	 * the number of form bytes written. Bytes become a String with the platform default charset.
	 */
	public int send(byte[] inputXml) throws IOException {
		// inputXml has the form "servletName|key=value"; only the value is URL-encoded
		String inData = new String(inputXml);
		int pos = inData.indexOf("|");
		if (pos < 0) {
			return -1;
		}
		
		String servletName = inData.substring(0, pos);	
		
		String befEnc = inData.substring(pos+1);  // "key=value"
		// If there is no "=", index is -1, so strKey is "" and the whole remainder is encoded as
		// the value. With the XML in main, the first "=" is inside `version="1.0"`, so the key
		// becomes `<?xml version=` and everything after it is encoded.
		int	index = befEnc.indexOf("=");
		String strKey = befEnc.substring(0, index+1);	// "key="
		String strVal = befEnc.substring(index+1);	// "value"

		// The single-argument URLEncoder.encode uses the platform default encoding, and getBytes
		// also uses the default charset.
		byte [] inputData = new StringBuffer()
			.append(strKey)
			.append(URLEncoder.encode(strVal))
			.toString().getBytes();

		String target = new StringBuffer()
									.append(server)
									.append(":")
									.append(port)
									.append("/")
									.append(servletName)
									.toString();
		log.debug(new StringBuffer()
									.append("target=[")
									.append(target)
									.append("]")
									.toString());

		trStart = System.currentTimeMillis();
		URL url = new URL(target);
		con = url.openConnection();
		con.setDoInput(true);    
		con.setDoOutput(true);    
		con.setUseCaches(false);    
		con.setRequestProperty("Accept-Language","ko");
		con.setRequestProperty("enctype", "euc-kr");
		con.setRequestProperty("Content-Type","application/x-www-form-urlencoded"); 

		// A write failure is held back so that the finally block can flush and close the stream
		// before the exception is rethrown at the end.
		IOException ioe=null;
        try {
		    out = con.getOutputStream();
			out.write(inputData);
		} catch(IOException ie) {
			log.error(new StringBuffer()
				.append("OutputStream write 하는 도중 오류 발생!! : ")
				.append(ie.toString())
				.toString());
			ioe = ie;
		} finally {
  		  if (out!=null) try { out.flush();} catch (IOException ie) {} 
		  if (out!=null) try {out.close();} catch (IOException ie) {}
		}
		
		if (ioe != null) throw ioe;
		return	inputData.length;
	}

	/**
	 * Makes no network call. It only records the fixed code "10000" and message "Success!" as the
	 * result and returns an empty record set.
	 */
	public EFRecordSet lookup()
		throws SocketException,IOException
	{
		String rsltCode = "10000";
		String rsltMsg  = "Success!";
	
		setResult(rsltCode, rsltMsg);

		return new EFRecordSet();
	}
	
	public byte[] receive() throws Exception {
			byte[] data = readData();
			return data;
	}
	
	/**
	 * Depends on con having been opened by send. getInputStream is where the HTTP response is
	 * actually obtained, so server errors surface here as IOException.
	 */
	public byte[] readData() throws IOException
	{
		log.debug("HttpClient:readData() --- start");
		BufferedInputStream bin=null;
		ByteArrayOutputStream bout=null;
		try {
			in  = con.getInputStream();
			bin = new BufferedInputStream(in);
			bout = new ByteArrayOutputStream();
			int read;
			// NUL bytes in the response are dropped
			while ((read = bin.read()) != -1) { 
				// Zero bytes are filtered out, so a reply of 41 00 42 yields the two bytes 41 42.
				if (read!=0) bout.write(read);
  			}
			trEnd = System.currentTimeMillis();
			log.debug(new StringBuffer()
          .append("TR Elapsed Time= ")
          .append(Long.toString(trEnd-trStart))
          .append(" millis sec.")
          .toString()
      );
			// Stores the elapsed milliseconds as a String under "SndRcvElapsedTime" in the request
			// of the inherited context. With trStart 1000 and trEnd 1250, it stores "250".
			context.getRequest()
        .put("SndRcvElapsedTime", Long.toString(trEnd-trStart));

		} catch(IOException ie) {
			log.error(ie);
			throw ie;
		} finally {
			if (in!=null) 	try {in.close();} catch (IOException ie) {}
			if (bin!=null)  try {bin.close();} catch (IOException ie) {}
			// Closing a ByteArrayOutputStream has no effect, so toByteArray below still returns
			// the collected bytes.
			if (bout!=null) try {bout.close();} catch (IOException ie) {}
		}
		
		log.debug("HttpClient:readData() --- end");
		return bout.toByteArray();
	}
	
	public String getInfo() {
		return	"HttpClient";
	}

	/**
	 * Logs the output of Const.getJVMstat when the object is collected. Any Throwable from the
	 * superclass finalizer is swallowed.
	 */
	protected void finalize() {
		try { super.finalize(); } catch (Throwable e) {}
		log.debug(new StringBuffer()
   		.append("HttpClient:finalize() ---> ")
   		.append(Const.getJVMstat())
   		.toString()
    );
	}
	
	/**
	 * out is closed before in. If closing out throws, in is left open and the exception is logged
	 * and rethrown.
	 */
	public void close() throws IOException  {
   		log.debug("HttpClient:close() --- start");
		// close streams
		try {
			if (out!=null) out.close();
			if (in!=null) in.close();
		} catch (IOException ie) {
			log.error(new StringBuffer()
				.append("Failed to close http I/O Streams!!: ")
				.append(ie.getMessage())
				.toString()
			);
			throw ie;
		}
		log.debug("HttpClient:close() --- end");
	}
	
	/**
	 * A manual run that sets the "wasf.home" system property and posts a large XML message to
	 * servlet "BASVL". It then calls lookup and receive and exits the JVM whatever happens.
	 */
	public static void main(String args[]) {
		System.setProperty("wasf.home",	"webapp");	
		try {
			HttpClient c=new HttpClient("http://localhost/t.jsp","8088");
			String cmd="<?xml version=\"1.0\" encoding=\"euc-kr\" ?><appMsg><cmdDat><cmd>ksfc.it.kbbank.cmd.A01AcctProcessCMD</cmd><fxdHdr txCd=\"0\" txDv=\"0\" bizCd=\"0\" prosMan=\"0\" mngMan=\"0\" brCd=\"0\" orgCd=\"SA\" teamCd=\"0\" scrNo=\"0\" termIp=\"0\" chnlDv=\"0\" txStartDt=\"0\" txStartHHMM=\"0\" inputType=\"0\" mediaType=\"0\" ctrl=\"0\" seqNo=\"0\" type=\"0\" partScrInInfo=\"0\" txSeq=\"0\" /></cmdDat><sndDat><header><rw><mapLoc>EI</mapLoc><orgCd>SA</orgCd><txKind>0200</txKind><cmdDv>0001</cmdDv><respCd>    </respCd><datlDNo>030402SD0000</datlDNo><sendDt>20030402</sendDt><sendHHmmss>111111</sendHHmmss><recvDt>        </recvDt><recvHHmmss>      </recvHHmmss><timeout>300</timeout><asyncDv>s</asyncDv><extOrgCd>          </extOrgCd><opNo>123</opNo><termIP>127.0.0.1           </termIP><fillerHeader>                                                                                                           </fillerHeader></rw></header><acntInfo><rw><acntCd>00000001</acntCd><statCd>00</statCd><txnDvCd>02</txnDvCd><prosBrCd>001</prosBrCd><prosDeptCd>1234</prosDeptCd><cnt>1</cnt><amt>00000000000000001000</amt><fundDv>1 </fundDv></rw><rw><acntCd>00000001</acntCd><statCd>00</statCd><txnDvCd>02</txnDvCd><prosBrCd>001</prosBrCd><prosDeptCd>1234</prosDeptCd><cnt>1</cnt><amt>00000000000000001000</amt><fundDv>1 </fundDv></rw><rw><acntCd>00000001</acntCd><statCd>00</statCd><txnDvCd>02</txnDvCd><prosBrCd>001</prosBrCd><prosDeptCd>1234</prosDeptCd><cnt>1</cnt><amt>00000000000000001000</amt><fundDv>1 </fundDv></rw><rw><acntCd>00000001</acntCd><statCd>00</statCd><txnDvCd>02</txnDvCd><prosBrCd>001</prosBrCd><prosDeptCd>1234</prosDeptCd><cnt>1</cnt><amt>00000000000000001000</amt><fundDv>1 </fundDv></rw><rw><acntCd>00000001</acntCd><statCd>00</statCd><txnDvCd>02</txnDvCd><prosBrCd>001</prosBrCd><prosDeptCd>1234</prosDeptCd><cnt>1</cnt><amt>00000000000000001000</amt><fundDv>1 </fundDv></rw><rw><acntCd>00000001</acntCd><statCd>00</statCd><txnDvCd>02</txnDvCd><prosBrCd>001</prosBrCd><prosDeptCd>1234</prosDeptCd><cnt>1</cnt><amt>00000000000000001000</amt><fundDv>1 </fundDv></rw><rw><acntCd>00000001</acntCd><statCd>00</statCd><txnDvCd>02</txnDvCd><prosBrCd>001</prosBrCd><prosDeptCd>1234</prosDeptCd><cnt>1</cnt><amt>00000000000000001000</amt><fundDv>1 </fundDv></rw><rw><acntCd>00000001</acntCd><statCd>00</statCd><txnDvCd>02</txnDvCd><prosBrCd>001</prosBrCd><prosDeptCd>1234</prosDeptCd><cnt>1</cnt><amt>00000000000000001000</amt><fundDv>1 </fundDv></rw><rw><acntCd>00000001</acntCd><statCd>00</statCd><txnDvCd>02</txnDvCd><prosBrCd>001</prosBrCd><prosDeptCd>1234</prosDeptCd><cnt>1</cnt><amt>00000000000000001000</amt><fundDv>1 </fundDv></rw><rw><acntCd>00000001</acntCd><statCd>00</statCd><txnDvCd>02</txnDvCd><prosBrCd>001</prosBrCd><prosDeptCd>1234</prosDeptCd><cnt>1</cnt><amt>00000000000000001000</amt><fundDv>1 </fundDv></rw><rw><acntCd>00000001</acntCd><statCd>00</statCd><txnDvCd>02</txnDvCd><prosBrCd>001</prosBrCd><prosDeptCd>1234</prosDeptCd><cnt>1</cnt><amt>00000000000000001000</amt><fundDv>1 </fundDv></rw><rw><acntCd>00000001</acntCd><statCd>00</statCd><txnDvCd>02</txnDvCd><prosBrCd>001</prosBrCd><prosDeptCd>1234</prosDeptCd><cnt>1</cnt><amt>00000000000000001000</amt><fundDv>1 </fundDv></rw><rw><acntCd>00000001</acntCd><statCd>00</statCd><txnDvCd>02</txnDvCd><prosBrCd>001</prosBrCd><prosDeptCd>1234</prosDeptCd><cnt>1</cnt><amt>00000000000000001000</amt><fundDv>1 </fundDv></rw><rw><acntCd>00000001</acntCd><statCd>00</statCd><txnDvCd>02</txnDvCd><prosBrCd>001</prosBrCd><prosDeptCd>1234</prosDeptCd><cnt>1</cnt><amt>00000000000000001000</amt><fundDv>1 </fundDv></rw><rw><acntCd>00000001</acntCd><statCd>00</statCd><txnDvCd>02</txnDvCd><prosBrCd>001</prosBrCd><prosDeptCd>1234</prosDeptCd><cnt>1</cnt><amt>00000000000000001000</amt><fundDv>1 </fundDv></rw><rw><acntCd>00000001</acntCd><statCd>00</statCd><txnDvCd>02</txnDvCd><prosBrCd>001</prosBrCd><prosDeptCd>1234</prosDeptCd><cnt>1</cnt><amt>00000000000000001000</amt><fundDv>1 </fundDv></rw><rw><acntCd>00000001</acntCd><statCd>00</statCd><txnDvCd>02</txnDvCd><prosBrCd>001</prosBrCd><prosDeptCd>1234</prosDeptCd><cnt>1</cnt><amt>00000000000000001000</amt><fundDv>1 </fundDv></rw><rw><acntCd>00000001</acntCd><statCd>00</statCd><txnDvCd>02</txnDvCd><prosBrCd>001</prosBrCd><prosDeptCd>1234</prosDeptCd><cnt>1</cnt><amt>00000000000000001000</amt><fundDv>1 </fundDv></rw><rw><acntCd>00000001</acntCd><statCd>00</statCd><txnDvCd>02</txnDvCd><prosBrCd>001</prosBrCd><prosDeptCd>1234</prosDeptCd><cnt>1</cnt><amt>00000000000000001000</amt><fundDv>1 </fundDv></rw><rw><acntCd>00000001</acntCd><statCd>00</statCd><txnDvCd>02</txnDvCd><prosBrCd>001</prosBrCd><prosDeptCd>1234</prosDeptCd><cnt>1</cnt><amt>00000000000000001000</amt><fundDv>1 </fundDv></rw></acntInfo><flds><rw><sheet>1</sheet><slipPageNo>01</slipPageNo><massSlipUseYN>0</massSlipUseYN><remark>this is remark                                                                                      </remark></rw></flds><chgInfo><rw><chgAcntCd>00000001</chgAcntCd><chgAcntAmt>00000000000000001000</chgAcntAmt></rw><rw><chgAcntCd>00000001</chgAcntCd><chgAcntAmt>00000000000000001000</chgAcntAmt></rw><rw><chgAcntCd>00000001</chgAcntCd><chgAcntAmt>00000000000000001000</chgAcntAmt></rw><rw><chgAcntCd>00000001</chgAcntCd><chgAcntAmt>00000000000000001000</chgAcntAmt></rw><rw><chgAcntCd>00000001</chgAcntCd><chgAcntAmt>00000000000000001000</chgAcntAmt></rw></chgInfo></sndDat></appMsg>";
			c.send(
				new StringBuffer()
				.append("BASVL|")
				.append(cmd)
				.toString()
				.getBytes()
			);
			c.lookup();
			c.receive();
		} catch (Exception ex) {
			ex.printStackTrace(System.out);
		}

		System.exit(0);
	}
}
