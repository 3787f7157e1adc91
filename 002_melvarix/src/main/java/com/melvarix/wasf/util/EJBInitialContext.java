/*
 * Builds a JNDI InitialContext from the given provider URL and context factory class name. On
 * NamingException it prints the message and returns null, so callers must check the result.
 */
package com.melvarix.wasf.util;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class EJBInitialContext {

	public static Context getInitialContext(String url, String factory) {
		try {
			Properties p = new Properties();
			p.put(Context.PROVIDER_URL, url);
			p.put(Context.INITIAL_CONTEXT_FACTORY, factory);
			return new InitialContext(p);
		} catch(NamingException ne) {
			System.out.println("ERROR: Fail getInitialContext() : " + ne.getMessage());
			return null;
		}
	}
}
