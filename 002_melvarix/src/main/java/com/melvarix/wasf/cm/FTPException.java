/*
 * Checked exception for FTP client failures that carries a message and, optionally, a textual
 * error code.
 */
package com.melvarix.wasf.cm;

/**
 * Clas:        FTPException.java
 * Description: FTP Client Exception
 */
public class FTPException extends Exception {

  private String errorCode;

    public FTPException() {
        super();
    }

    public FTPException( String msg) {
        super(msg);
    }

    public FTPException( String code, String msg) {
        super(msg);
        errorCode = code;
    }

    public FTPException( int code, String msg) {
        super(msg);
        // Integer codes become their decimal text, so 550 is stored as "550".
        errorCode = "" + code;
    }

    public String getErrorCode()
    {
        return errorCode;
    }
}
