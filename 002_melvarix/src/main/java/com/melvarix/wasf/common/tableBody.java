/*
 * Builds HTML table markup in rsbf from a pre-header string, header rows, a column-definition
 * string, and body templates whose placeholders are filled from data rows. Each template is split
 * on the marker df and each data row on "|", and the pieces are interleaved. gen, gen(int) and
 * gen1 all append pre-header, header, column definition and body in that order. They differ only
 * in how tbody and tr tags wrap the body rows.
 */
package com.melvarix.wasf.common;

import java.util.StringTokenizer;
import java.util.regex.Pattern;
import java.util.Vector;

public class tableBody extends htmlComponent  {
	private Vector hv,bv,dv;
	private String sb,linedms;
	/**
	 * Placeholder marker inside body templates, replaceable through the String constructor.
	 */
	private String df="_S_";
	private String PreHeader = new String("");

	/**
	 * Only the boolean constructor sets this, making header rows open with tbody instead of thead.
	 */
	private boolean bool=false;

	public tableBody() {
		hv=new Vector(); bv=new Vector(); dv=new Vector(); sb=new String(); linedms="\n";
		bool=false;
	}

	public tableBody(String d) {
		hv=new Vector(); bv=new Vector(); dv=new Vector(); sb=new String(); linedms="\n";
		bool=false;
		df=d;
	}

	public tableBody(boolean bool) {
		hv=new Vector(); bv=new Vector(); dv=new Vector(); sb=new String(); linedms="\n";
		this.bool=true;
	}

	public tableBody(Vector headRow, Vector bodyRow, Vector dataRow, String cg) {
		hv=headRow; bv=bodyRow; dv=dataRow; sb=cg; linedms="\n";
		bool=false;
	}
	public tableBody(Vector headRow, Vector bodyRow, Vector dataRow, String cg, String ds) {
		hv=headRow; bv=bodyRow; dv=dataRow; sb=cg; linedms=ds;
	}

	public void addPreHead(String s) {
		 PreHeader = s;
	}

	private void putPreHead() {
		 rsbf.append(PreHeader + "\n");
	}

	public void addColDefine(String s) { sb = s; }
	private void putColDefine() { rsbf.append(sb + "\n"); }

	public void addHeadRow(String hrstr) { hv.addElement(hrstr); }
	public void addBodyRow(String brstr) { bv.addElement(brstr); }

	public void addBodyRows(String[] brstrArr) {
		for(int i=0;i<brstrArr.length;i++)
			bv.addElement(brstrArr[i]);
	}

	private void putTableHeader() {
		if(hv.size()==0) return;
		if(bool)rsbf.append("<!-- Header part start -->\n<tbody>\n");
		else rsbf.append("<!-- Header part start -->\n<thead>\n");
		for(int i=0;i<hv.size();i++)	{
			rsbf.append("<tr>" + (String)hv.elementAt(i) + "</tr>\n");
		}
		rsbf.append("<!-- Header part end -->\n");
	}

	private String[] makeStringArray(String s, String d) {
		if(s==null) return null;
		if(s.length()==0) return null;
		// Pattern.quote makes "|" literal. A limit of -1 keeps trailing empty fields, so "a| |"
		// gives ["a", "", ""] once whitespace-only fields are blanked.
		String[] sarr = s.split(Pattern.quote(d), -1);
		int i=0;
		String dS = null;
				while(i < sarr.length) {
					if( sarr[i].trim().length()==0) {
						sarr[i] = "";
					}
					i++;
		}
		return sarr;
	}

	private String makeBody(String bs, String ds, String dd) {
		String ts = null;
		StringBuffer rsb = new StringBuffer();
		int i=0;
		int tkcnt;
		String[] sarr = makeStringArray(ds, dd);
		// A null or empty data row produces no markup at all, not even the template text.
		if(sarr==null) return "";
		if(sarr.length==0) return "";
		// For example, "<td>_S_</td><td>_S_</td>" splits into ["<td>", "</td><td>", "</td>"].
		// Filled with "a|b", it yields "<td>a</td><td>b</td>".
		String[] tarr = bs.split(Pattern.quote(df), -1);
		tkcnt = tarr.length;
		while(i < tkcnt) {
			ts  = tarr[i];
			rsb.append(ts);
			// A data field goes between each pair of template pieces. Missing fields leave the gap
			// empty, and extra fields are ignored.
			if (i < sarr.length && tkcnt-1 > i) rsb.append(sarr[i]);
			else if (tkcnt-1-i != 0 ) rsb.append("");
			i++;
		}
		return rsb.toString();
	}


	private void putTableBody() {
		// tbody is opened here only when header rows exist.
		if(hv.size()!=0) rsbf.append("<tbody>\n");
		for(int i=0;i<dv.size();i++) {
			rsbf.append("<tr>\n");
			// Templates are reused cyclically; with two templates, rows 0, 2 and 4 use the first.
			// With data rows but no templates, i % 0 throws ArithmeticException.
			rsbf.append(makeBody((String)bv.elementAt(i%bv.size()),(String)dv.elementAt(i),"|"));
			rsbf.append("\n</tr>\n");
		}
	}
	private void putTableBody(int cnt) {
		for(int i=0;i<dv.size();i++) {
			// Opens a tbody before every data row, regardless of headers.
			rsbf.append("<tbody>\n");
			rsbf.append("<tr>\n");
			rsbf.append(makeBody((String)bv.elementAt(i%bv.size()),(String)dv.elementAt(i),"|"));
			rsbf.append("\n</tr>\n");
		}
	}
	private void putTableBody1() {
		if(hv.size()!=0) rsbf.append("<tbody>\n");
		for(int i=0;i<dv.size();i++) {
			// Rows are emitted without tr wrappers or newlines.
			rsbf.append(makeBody((String)bv.elementAt(i%bv.size()),(String)dv.elementAt(i),"|"));
		}
	}

	public void addRow(String s) { dv.addElement(s); }

	public void addRows(String[] s) {
		if(s==null)return;
		for(int i=0;i<s.length;i++) dv.addElement(s[i]);
	}
    public void addRows(String[] s1, String[] s2) {
        // Unlike the single-array form, a null argument here throws NullPointerException.
        for(int i=0;i<s1.length;i++) dv.addElement(s1[i]);
        for(int i=0;i<s2.length;i++) dv.addElement(s2[i]);
    }
	public void gen() {
		putPreHead();
		putTableHeader();
		putColDefine();
		putTableBody();
	}

	public void gen(int tBodyOnCnt) {
		putPreHead();
		putTableHeader();
		putColDefine();
		putTableBody(tBodyOnCnt);
	}

	public void gen1() {
		putPreHead();
		putTableHeader();
		putColDefine();
		putTableBody1();
	}

}
