package com.melvarix.wasf.util;

/** raised by MultiStream when no more streams may be added */
public class MaxStreamException extends Exception {
	public MaxStreamException(String message) {
		super(message);
	}
}
