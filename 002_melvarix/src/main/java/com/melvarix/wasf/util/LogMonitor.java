/*
 * Writes log events on a daemon thread: callers enqueue LogEvents through log, and run dequeues
 * them, formats each with the LogMessageMaker from Plugger and prints it to every stream in a
 * MultiStream. Add streams before events arrive, since a message goes only to the streams present
 * when it is printed. stopMonitor flushes the queue on the calling thread, clears runflag and
 * closes the streams.
 */
package com.melvarix.wasf.util;

import com.melvarix.plug.Plugger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class LogMonitor extends Thread
{
	//thread control vaue
	private volatile boolean runflag = false;
	/**
	 * With one event per pass and a 2 ms sleep, a backlog drains at up to about 500 events a
	 * second.
	 */
	private final int DELAY_TIME = 2; //sleep between polls, in ms

	public LogMonitor() {
		setDaemon(true);
		// Set here so run loops as soon as start is called.
		runflag = true; //start thread
	}

	//User or System log
	private Queue logq = new Queue();
	private MultiStream logms = new MultiStream();
	////////////////////////////////////////////////////////////////////////////////
	// Use: Add an OutputStream.
	// Input: ps = PrintStream.
	// Output: void
	////////////////////////////////////////////////////////////////////////////////
	final public void addStream(PrintStream ps) {
		try {
			logms.addStream(ps);
		} catch (Exception e) {
		}
	}

	/**
	 * Opens the file for appending and creates missing parent folders; if it cannot be opened,
	 * message "00001" goes to stderr and no stream is added.
	 */
	public void addStream(String fp) {

		PrintStream ps = null;
		try {

			//Making logs Directory for logfile in case it is not there.
			
			File file = new File(fp);
			File parent = file.getParentFile();
			if (parent != null) parent.mkdirs();			
			
			
			
			FileOutputStream fos = new FileOutputStream(fp, true);
			ps = new PrintStream(fos);
		} catch (FileNotFoundException fnfe) {
			System.err.println(Message.msg("00001", fp));
		} finally {
			try {
				if (ps != null)
					addStream(ps);
			} catch (Exception e) {
			}
		}
	}

	final public void log(LogEvent e) {
		logq.enqueue(e);
	}

	/**
	 * Fetched once, when the monitor is built.
	 */
	private LogMessageMaker lmm = Plugger.getLogMessageMaker();
	public void run() { //thread
		String logmessage = null;
		LogEvent le = null;
		while (runflag) {
			if (!logq.isEmpty()) {
				le = (LogEvent) logq.dequeue();
				logmessage = lmm.writeMessage(le);
				logms.println(logmessage);
			}

			try {
				Thread.sleep(DELAY_TIME);

			} catch (InterruptedException e) {
				System.err.println("Catch Int in LogMonitor");
			}
		}
	}

	/**
	 * Synchronized so two callers cannot drain the queue at once; runflag is volatile, so run
	 * exits after its current sleep.
	 */
	final public synchronized void stopMonitor() {
		String logmessage = null;
		while (!logq.isEmpty()) {
			logmessage = lmm.writeMessage((LogEvent) logq.dequeue());
			logms.println(logmessage);
		}
		System.out.println("************* STOP LogMonitor **************");
		runflag = false; //stop thread-- this will stop the thread slave.
		Thread.currentThread().interrupt();
		logms.close();
	}

	protected void finalize() {
		stopMonitor();
	}
}
