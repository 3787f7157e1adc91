/*
 * Reads a multipart request body line by line, counting consumed bytes and reporting end of input
 * once the expected total is reached. The string readLine fills the shared 80 KB buffer through
 * the byte-level readLine, decodes it as ISO-8859-1 and strips the line ending.
 */
package com.melvarix.wasf.servlet;

import java.io.IOException;

import javax.servlet.ServletInputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MultipartInputStreamHandler {
	static Log log = LogFactory.getLog(MultipartInputStreamHandler.class);

    ServletInputStream in;
    String boundary;
    int totalExpected;
    int totalRead = 0;
    byte[] buf = new byte[80*1024];

    public MultipartInputStreamHandler(ServletInputStream in, String boundary,
                                       int totalExpected) {
        this.in = in;
        this.boundary = boundary;
        this.totalExpected = totalExpected;
    }
    
    public String readLine() throws IOException {
        StringBuffer buffer = new StringBuffer();
        int result= readLine(buf, 0, buf.length);
        if(result != -1) {
        	buffer.append(new String(buf, 0, result, "ISO-8859-1"));
        }
        // A -1 or zero-length read leaves the buffer empty, which is reported as null.
        if (buffer.length() == 0) return null;
        // Drops the trailing CR LF, so "abc\r\n" becomes "abc".
        buffer.setLength(buffer.length() - 2);
        return buffer.toString();
    }
    
    public int readLine(byte[] tmpBuf, int off, int len) throws IOException {
    	log.debug("readLine start");
		log.debug("totalRead=[" + totalRead + "]");
		log.debug("totalExpected=[" + totalExpected + "]");
        // Once the counted bytes reach the expected length, end is reported without touching the
        // stream.
        if (totalRead >= totalExpected) {
			log.debug("end");
            return -1;
        }
		log.debug("go on");
        int result = in.readLine(tmpBuf, off, len);
		log.debug("result=[" + result + "]");
        // Only positive counts are added, so a -1 from the stream never lowers totalRead.
        if (result > 0) {
            totalRead += result;
        }
        return result;
    }
}
