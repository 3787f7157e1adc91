/*
 * Appends script debug lines to a file named by the wjs.debug.default property, prefixing each
 * with the date and time values held in Global. setOutput adds an underscore and a suffix to the
 * current name and reopens the stream in append mode, so repeated calls pile up suffixes. close
 * and finalize release the stream.
 */
package com.melvarix.wasf.wjs;

import com.melvarix.wasf.common.Global;
import com.melvarix.wasf.util.Config;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * Script 디버깅용 타겟 파일을 지정한다.
 */
public class DebugStream {

  private String outputName = Config.getProperty("wjs.debug.default");
  private PrintStream printStream ;
  
  public DebugStream () {
    setStream (outputName);
  }
  
  public void setOutput (String extension) {
    outputName = outputName + "_" + extension;
    setStream (outputName);
  }
  
  private void setStream (String fileName) {
    try {
      // On the first call printStream is still null; the exception this throws is swallowed, and
      // the stream is opened in the finally block anyway.
      this.printStream.close ();
    } catch (Exception e) {}
    finally {
      try {
        this.printStream = new PrintStream (new FileOutputStream (outputName, true));
      } catch (FileNotFoundException fne){
      	fne.printStackTrace ();
      }
    }
  }
  
  public void p (String s) {
    StringBuffer sb = new StringBuffer();
    Global global = Global.getInstance();

    sb.append(global.get("date")).append(" ");
    sb.append(global.get("time")).append(" ");
    sb.append(s);
		printStream.println(sb.toString());

		// Flushing after each line puts entries in the file without waiting for close.
		printStream.flush();	
  }
  
  protected void finalize () {
    this.close ();
  }
  
  public void close () {
    try {
      this.printStream.close ();
    } catch (Exception e) {}
  }
  
  public static void main(String args[]){
  	DebugStream ds =  new DebugStream();
  	ds.setOutput("sample");
  	ds.p("test");
  	ds.p("fff");
  	ds.close();
  }
}
