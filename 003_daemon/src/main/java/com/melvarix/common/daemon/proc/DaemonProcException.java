/*
 * Checked exception that carries a numeric error code alongside its message, read back through
 * getFlag.
 */
package com.melvarix.common.daemon.proc;

public class DaemonProcException extends Exception {

	private static final long serialVersionUID = -2258631238939000592L;
	int flag = 0;

	public DaemonProcException( int errorFlag, String msg ) {
		super(msg);
		this.flag = errorFlag;
	}

	public int getFlag() {
		return this.flag;
	}
}
