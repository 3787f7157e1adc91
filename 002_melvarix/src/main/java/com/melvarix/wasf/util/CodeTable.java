/*
 * Base for fixed lookup tables. A subclass fills parallel key and value arrays in create(), which
 * each constructor calls. get binary-searches codekey, then reads the same index from codevalue or
 * from any other public array field the caller names.
 */
package com.melvarix.wasf.util;

import java.lang.reflect.Field;
import java.util.Arrays;

public abstract class CodeTable {
	public Object[] codekey = null;
	public Object[] codevalue = null;
	private int codecount = 0;
	private String desc = "Base" ;
	
	public CodeTable() {
		create();
	}
	
	public CodeTable(String s) {
		setDesc(s);
		create();
	}

	private void setDesc(String s) {
		desc = s;
	}
	
	public String getDesc() {
		return desc;
	}
	
	/**
	 * create() 
	 * 코드테이블을 만들어 내는 메쏘드 
	 * 자식클래스에서 구현되어야함.
	 */
	public abstract void create();

	public Object get(Object key) {
		return get(key, "codevalue");
	}
	public Object get(Object key, String where) {
		int keypos = -1;
		// Binary search needs codekey sorted in its elements' natural order; a miss gives a
		// negative position, so get returns null.
		keypos = Arrays.binarySearch(codekey, key);
		if (keypos < 0) return null;
		return _getValue(where, keypos);
	}
			
	private Object _getValue(String where, int idx) throws ArrayIndexOutOfBoundsException {
		Field f = null;
		Object o = null;
		Object[] or = null;
		Object ro = null;
		
		try {
			// The column is found by reflection as a public field of the runtime class. An unknown
			// name prints a stack trace and yields null, and so does a field whose value is null.
			f = this.getClass().getField(where);
			o = f.get(this);
			if (o.getClass().isArray()) {
				or = (Object []) o;
				ro = or[idx];			
			} 
		} catch(Exception e ) {
			e.printStackTrace();
		}
		return ro;
	}
			
	public int getCount() {
		// A count of 0 is treated as unset and replaced by codekey.length.
		if (codecount == 0 ) codecount = codekey.length;
		return codecount;
	}
	
	public void setCount(int cnt) {
		this.codecount = cnt;
	}

	public String toString() {
		StringBuffer strbuf = new StringBuffer();
		strbuf.append(" Code Table = [\n");
		
		for(int i = 0; i < this.getCount(); i++) {
			strbuf.append("["+codekey[i]+":");
			strbuf.append(codevalue[i]+"]\n");			
		}
		strbuf.append(" }\n");
		return strbuf.toString();
	}
}
