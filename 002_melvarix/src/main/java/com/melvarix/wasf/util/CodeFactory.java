/*
 * Keeps a process-wide registry of CodeTable objects by name. getInstance lazily creates the
 * single instance, and put, get and remove all act on one static HashMap that every caller shares.
 */
package com.melvarix.wasf.util;

import java.util.HashMap;

public class CodeFactory {
	private static HashMap codeFactory = null; 
	private static CodeFactory __cpool__ = null;
	
	private CodeFactory() {
		codeFactory = new HashMap();
	}
	
	public static CodeFactory getInstance() {
		if (__cpool__ == null) {
			// Double-checked locking on the class object, which is looked up by name once and
			// cached in codeFactoryClass. This is meant to let only one racing thread build the
			// instance.
			synchronized(codeFactoryClass==null?(codeFactoryClass= classForName("com.melvarix.wasf.util.CodeFactory")):codeFactoryClass) {
				if (__cpool__ == null) {
					__cpool__ = new CodeFactory();
				}
			}
		}
		return __cpool__;
	}
	
	public void put(String key, CodeTable h) {
		codeFactory.put(key, h);
	}
	
	/**
	 * 
	 * @param key	the name of the requested CodeTable.
	 * @return a CodeTable.
	 */
	public CodeTable get(String key) {
		CodeTable h = null;
		// Returns null for a key that was never put or has been removed; the cast expects every
		// stored value to be a CodeTable.
		h = (CodeTable) codeFactory.get(key);
		return h;
	}
	
	public CodeTable remove(String key) {
		CodeTable h = null;
		h = (CodeTable) codeFactory.remove(key);	
		return h;
	}
	public static void main(String args[]) {
		CodeFactory cp = CodeFactory.getInstance();
		cp.put("a1", new CodeTableImplSample("test"));
		// With the sample table, key "1" maps to "a", so this prints a.
		String s = (String) cp.get("a1").get("1"); 
		System.out.println(s);		
	}
    static Class codeFactoryClass;
    static Class classForName(String name) {
        try {
                return Class.forName(name);
        } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
