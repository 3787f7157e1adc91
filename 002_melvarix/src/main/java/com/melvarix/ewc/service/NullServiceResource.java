/*
 * Service resource holding one fixed message, which answers only the state-based lookup. The
 * constructor splits the message around the first ${state} token, and getServiceMessage(int) joins
 * the two halves with the state number. Every other lookup returns null.
 */
package com.melvarix.ewc.service;

import java.util.List;

/**
 * Service resource built from a single message.
 * The ${state} token in the message is replaced with the given state.
 */
public class NullServiceResource implements ServiceResource {
	public final static String TOKEN_STATE = "${state}";
	private final static int LENGTH_TOKEN_STATE = TOKEN_STATE.length();
	
	private String[] messages;
	private boolean hasStateToken;

	/**
	 * Only the first token is split out, so later ones stay in the second half as written: "Error
	 * ${state} (${state})" with state 5 gives "Error 5 (${state})".
	 */
	public NullServiceResource(String message) {
		int index = message.indexOf(TOKEN_STATE);
		if (index == -1) {
			hasStateToken = false;
			messages = new String[] { message };
		} else {
			hasStateToken = true;
			messages = new String[] {
				message.substring(0, index),	
				message.substring(index + LENGTH_TOKEN_STATE)
			};
		}
	}

	/**
	 * With "code=${state}!" the halves are "code=" and "!", so state 404 yields "code=404!";
	 * without a token the message comes back unchanged.
	 */
	public String getServiceMessage(int state) {
		return hasStateToken ? new StringBuffer().append(messages[0])
				.append(state).append(messages[1]).toString()
			: messages[0];
	}
	
	/**
	 * Parameterised and keyed lookups have no messages behind them here and return null.
	 */
	public String getServiceMessage(int state, Object param) {
		return null;
	}
	
	public String getString(String key) {
		return null;
	}
	
	public String getString(String key, Object param) {
		return null;
	}

	public String getString(String key, List params) {
		return null;
	}
}
