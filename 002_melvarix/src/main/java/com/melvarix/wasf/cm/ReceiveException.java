/*
 * Checked exception wrapping receive failures, holding a message and an optional string error
 * code.
 */
package com.melvarix.wasf.cm;

/**
 * Clas:        ReceiveException.java
 * Description: Receive Wrapper Excpetion Handling
 */
public class ReceiveException extends Exception {

  private String errorCode;

    public ReceiveException() {
        super();
    }

    public ReceiveException( String msg) {
        super(msg);
    }

    public ReceiveException( String code, String msg) {
        super(msg);
        errorCode = code;
    }

    /**
     * Returns null when built by a constructor without a code.
     */
    public String getErrorCode()
    {
        return errorCode;
    }
}
