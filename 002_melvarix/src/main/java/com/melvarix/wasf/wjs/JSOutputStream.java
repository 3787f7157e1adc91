/*
 * Collects everything written to it in an in-memory StringBuffer rather than passing bytes on. The
 * text is read back with toString, copied out with writeTo, or shown with an error message by
 * toErrorString. The string helpers go through the byte-array path, which decodes with the
 * platform default charset.
 */
package com.melvarix.wasf.wjs;

import java.io.IOException;
import java.io.OutputStream;

public class JSOutputStream extends OutputStream
{
    private int count;
    private StringBuffer buf = new StringBuffer();

    public synchronized void writeln(String text) throws IOException {
      String str = text;
      this.write (str.getBytes());
      newLine ();
    }

    private void newLine ()  {
// System.getProperty("line.separator") 로 처리함
    	try {
    	 // Uses the platform line separator, and any failure while appending it is swallowed, so
    	 // writeln never reports it.
    	 write (System.getProperty("line.separator"));
    	} catch(Exception e) {

    	}
    }
	
	public void clear () {
		this.buf.setLength(0);
	}

    public synchronized void write(String text) throws Exception {
      String str = text;
      this.write (str.getBytes());
    } 
    
    public synchronized void print(String text) throws Exception {
      write (text);
    }
	
    public synchronized void println(String text) throws Exception {
      writeln(text);
    }

    public synchronized void write(int b)
    {
      buf.append (b);
    }

    public synchronized void write(byte[] b, int off, int len)
    {
      buf.append (new String (b, off, len));
    }

    public synchronized void writeTo(OutputStream out) throws IOException
    {
      out.write (buf.toString().getBytes());
    }

    public synchronized void reset()
    {
      buf.setLength (0);
    }

    /**
     * Returns the current size of the buffer.
     *
     * @return the current size of the buffer in characters
     */
    public int size() {
      return buf.length();
    }

    public String toString()
    {
      return buf.toString();
    }

	public String toErrorString (String errMsg) {
		// Builds on a copy, so the buffer keeps only the normal output.
		StringBuffer sb = new StringBuffer (this.buf.toString());

		sb.append ("\n\nVVVVVVVVVVVVVVVV\n");
		sb.append ("<h1> Has error... </h1>");
		sb.append (errMsg);
		
		return sb.toString();
	}
}
