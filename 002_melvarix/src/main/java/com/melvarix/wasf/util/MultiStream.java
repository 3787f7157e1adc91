/*
 * Sends each print call to a list of PrintStreams, such as files opened in append mode, and
 * flushes after each plain write. Streams are added up to a cap fixed at construction and written
 * in the order they were added. close() or finalization closes them all together. Throwables are
 * printed as stack traces, except on streams whose class name contains Datagram, which get the
 * throwable itself.
 */
package com.melvarix.wasf.util;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Vector;

/**
	목적  : 여러개의 PrintStream 을 한번에 출력하기 위한 클래스. 
			원도우 화면, 파일, 네트웍 등으로 출력이 가능함. 
			System.out.println() 과 같은 형식으로 출력이 가능함
*/
public class MultiStream {
   	//-- PrintStream 컨테이너
	protected Vector mps = new Vector() ;
	/**
	 * Cap on the number of held streams; both addStream overloads throw MaxStreamException once
	 * mps holds this many, so with the default of 5 a sixth add fails.
	 */
	private		int	_MAX_ ;
	//-- constructor
	protected MultiStream(){
		this(5);
	}
	protected MultiStream(int max){
		_MAX_ = max ;
	}
	//-- Use Stream Path
	public void addStream(String fp) throws MaxStreamException {
		// The cap is checked before the file is opened, so no file handle is created when the list
		// is already full.
		if (mps.size() >= _MAX_){
			throw new MaxStreamException("Max stream("+_MAX_+") reached.") ;
		}
		PrintStream ps = null ;
		try {
			FileOutputStream  fos = new FileOutputStream(fp,true) ;
			ps = new PrintStream(fos) ;
		} catch (FileNotFoundException fnfe ){
			// A path that cannot be opened is only reported on System.err; the method returns
			// normally and adds nothing.
			System.err.println("파일 (" + fp + ") 을 찾을 수 없습니다.") ;
		}
		if (ps != null) {
			addStream(ps) ;
		}
	}
	public void addStream(PrintStream ps) throws MaxStreamException {
		if (mps.size() >= _MAX_){
			throw new MaxStreamException("Max stream("+_MAX_+") reached.") ;
		}
		mps.addElement(ps) ;
	}
	/**
	 * Prints each held stream's toString to System.out while holding this object's lock.
	 */
	protected final void getStreamList(){
		synchronized(this){
			for (int i = 0 ; i < mps.size() ; i++) {
				System.out.println(mps.elementAt(i));
			}
		}
	}
	public void println(Object x) {
		PrintStream ps = null ;
		for (int i = 0 ; i < mps.size() ; i++) {
			ps = (PrintStream)mps.elementAt(i) ;
			ps.println(x);
			// Flushing after every write keeps each target current even when it is a buffered file
			// stream.
			ps.flush() ;
		}
	}
	public void println(String x) {
		PrintStream ps = null ;
		for (int i = 0 ; i < mps.size() ; i++) {
			ps = (PrintStream)mps.elementAt(i) ;
			ps.println(x);
			ps.flush() ;
		}
	}
	public void println(){
		PrintStream ps = null ;
		for (int i = 0 ; i < mps.size() ; i++) {
			ps = (PrintStream)mps.elementAt(i) ;
			ps.println();
			ps.flush() ;
		}
	}
	public void print(Object x) {
		PrintStream ps = null ;
		for (int i = 0 ; i < mps.size() ; i++) {
			ps = (PrintStream)mps.elementAt(i) ;
			ps.print(x);
			ps.flush() ;
		}
	}
	public void print(String x) {
		PrintStream ps = null ;
		for (int i = 0 ; i < mps.size() ; i++) {
			ps = (PrintStream)mps.elementAt(i) ;
			ps.print(x);
			ps.flush() ;
		}
	}
	public void  println(Exception e){
		// Widening to Throwable makes the next call resolve to println(Throwable), so exceptions
		// get stack traces rather than the toString output of println(Object).
		Throwable ta = e ;
		println(ta);
	}
	public void println(Throwable t){
		PrintStream ps = null ;
		Object o = null ;
		String cls = null ;
		for (int i = 0 ; i < mps.size() ; i++) {
			o = mps.elementAt(i) ;
			// Streams are told apart by class name: an element whose class name contains Datagram
			// is cast to DatagramPrintStream and passed the throwable, and every other element
			// receives its printed stack trace.
			cls = o.getClass().getName();
			if (cls.indexOf("Datagram") >= 0 ) {
				((DatagramPrintStream)o).println(t);
			} else {
				ps = (PrintStream)o ;
				t.printStackTrace(ps);
			}
		}
	}
	public void close(){
		PrintStream ps = null ;
		for (int i = 0 ; i < mps.size() ; i++) {
			ps = (PrintStream)mps.elementAt(i) ;
			ps.close() ;
		}
	}
	/**
	 * Closes the same streams as close() when the object is collected, so files added by path are
	 * released even if close() was never called.
	 */
	protected void finalize() {
		PrintStream ps = null ;
		for (int i = 0 ; i < mps.size() ; i++) {
			ps = (PrintStream)mps.elementAt(i) ;
			ps.close() ;
		}
	}
}
