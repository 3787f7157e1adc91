/*
 * Holds one comparison as trimmed left and right operand strings plus an operator, and maps the
 * operator text to an int code. It only stores the parts and does not evaluate them.
 */
package com.melvarix.wasf.util;

public class Expression
{
    private String LVALUE = new String();
    private String RVALUE = new String();
    private String operStr = new String();
    private int oper = -99;

	public static final int GT = 0;
	public static final int LT = 1;
	public static final int EQ = 3;
	public static final int GTE = 4;
	public static final int LTE = 5;
	public static final int NE = 6;
	
	public void setLvalue(String value)
	{
		LVALUE = value.trim();
	}
	
	public String getLvalue()
	{
		return LVALUE;
	}
		
	public void setRvalue(String value)
	{
		RVALUE = value.trim();
	}
	
	public String getRvalue()
	{
		return RVALUE;
	}

	public void setOper(String value)
	{
		operStr = value;
		// Matching is exact, so ">=" gives GTE (4), but " >=" or any other text gives -99. operStr
		// keeps the raw text for toString either way.
		if (value.equals(">")){
			oper = GT;
		}
		else if (value.equals("<")){
			oper = LT;
		}
		else if (value.equals("==")){
			oper = EQ;
		}
		else if (value.equals(">=")){
			oper = GTE;
		}		
		else if (value.equals("<=")){
			oper = LTE;
		}
		else if (value.equals("!=")){
			oper = NE;
		} 
		else {
			oper = -99;
		}
	}

	public int getOper()
	{
		return oper;
	}
	
	public String toString()
	{
		return "[" + LVALUE + "],[" + operStr + "],[" + RVALUE + "]";
	}
	
}
