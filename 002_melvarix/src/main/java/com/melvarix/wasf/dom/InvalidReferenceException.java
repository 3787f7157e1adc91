package com.melvarix.wasf.dom;

public class InvalidReferenceException extends java.lang.Exception {
    /**
     *  Constructor with no argument
     */
    public InvalidReferenceException() {
        super();
    }

    /**
     *  Constructor with arbitrary messages
     */
    public InvalidReferenceException(String s) {
        super(s);
    }


}
