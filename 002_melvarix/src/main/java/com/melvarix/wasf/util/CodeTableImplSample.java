/*
 * Sample table with keys "1" to "3", already sorted for the binary search, and two value columns:
 * codevalue and the extra public field v3.
 */
package com.melvarix.wasf.util;

public class CodeTableImplSample extends CodeTable {
	public Object[] v3;	
	
	public CodeTableImplSample(String s) {
		super(s);
	}
	public void create() {
		codekey = new String[3];
		codekey[0]="1";
		codekey[1]="2";
		codekey[2]="3";
		
		codevalue = new String[3];
		codevalue[0]="a";
		codevalue[1]="b";
		codevalue[2]="c";

		v3 = new String[3];
		v3[0]="aaaaaaaaaaa";
		v3[1]="bbbbbbbbbbb";
		v3[2]="ccccccccccc";
		
		setCount(3);
	}
	
	//===== TEST PURPOSE
	public static void main(String args[]) {
		CodeTableImplSample  cT = new CodeTableImplSample("SampleImplement of CodeTable");
		
		System.out.println((String) cT.get("1", "codevalue"));
		System.out.println((String) cT.get("1", "codevalue"));
		// Key "1" sits at index 0, so the v3 column gives aaaaaaaaaaa.
		System.out.println((String) cT.get("1", "v3"));
		System.out.println(cT.getCount());
		System.out.println(cT.getDesc());
	}	
}
