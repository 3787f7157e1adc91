/*
 * Builds the INI-style text reply sent to the client. It has a [@header] section with status and
 * error fields, a [fields] section of name=value pairs, and grid sections whose rows are keyed by
 * a sequence number. Each builder returns or extends a StringBuffer; the caller joins the buffers
 * in order and passes the result to send, which writes it to the JSP output. Each value passes
 * through StringUtilities.processSeparatorToC before it is appended, and every line ends with the
 * platform line separator held in nl.
 */
package com.melvarix.hanacms.util;

import com.melvarix.ewc.util.StringUtilities;

import javax.servlet.jsp.JspWriter;

public class OutputDataManager{
	public static String nl = System.getProperty("line.separator");
	
	public StringBuffer getINIHeader(
		String strErrorCode, 
		String strErrorMsg, 
		String strBlsErrorCode, 
		String strBlsErrorPgm, 
		String strBlsErrorPos, 
		String strBlsErrorMsg){

		StringBuffer sb = new StringBuffer("[@header]").append(nl);
		sb.append("@type=header").append(nl);
		sb.append("@dataType=free").append(nl);
		sb.append("flag=").append(StringUtilities.processSeparatorToC(strErrorCode)).append(nl);
		sb.append("message=").append(StringUtilities.processSeparatorToC(strErrorMsg)).append(nl);
		// The parameters arrive as code, program, position, message, but the lines are written in
		// the order errcd, errmsg, errpgm, errpos.
		sb.append("errcd=").append(StringUtilities.processSeparatorToC(strBlsErrorCode)).append(nl);
		sb.append("errmsg=").append(StringUtilities.processSeparatorToC(strBlsErrorMsg)).append(nl);
		sb.append("errpgm=").append(StringUtilities.processSeparatorToC(strBlsErrorPgm)).append(nl);
		sb.append("errpos=").append(StringUtilities.processSeparatorToC(strBlsErrorPos)).append(nl);
		return sb;
	}
	
	public StringBuffer getINIHeader(
		String strBlsErrorCode, 
		String strBlsErrorPgm, 
		String strBlsErrorPos, 
		String strBlsErrorMsg)
	{
		// The flag and message lines are written with empty values.
		return getINIHeader("","",strBlsErrorCode,strBlsErrorPgm,strBlsErrorPos,strBlsErrorMsg);
	}

	public StringBuffer getINIHeader(
		String strErrorCode, 
		String strErrorMsg)
	{
		// The errcd, errmsg, errpgm and errpos lines are written with empty values.
		return getINIHeader(strErrorCode,strErrorMsg,"","","","");
	}

	public StringBuffer getINIFreeDataHeader()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("[fields]").append(nl);
		sb.append("@type=data").append(nl);
		sb.append("@dataType=free").append(nl);
		sb.append("@target=screen").append(nl);
		return sb;
	}

	public void addINIFreeData(StringBuffer sb, String name, Object value)
	{
		// The value is converted with toString before processing, so any object type can be
		// stored.
		sb.append(name).append("=").append(
			StringUtilities.processSeparatorToC(value.toString())
			).append(nl);
	}

	public StringBuffer getINIGridRowDataHeader(String gridName, String[] columns)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("[").append(gridName).append("]").append(nl);
		sb.append("@type=data").append(nl);
		sb.append("@dataType=gridRow").append(nl);
		sb.append("@target=screen").append(nl);
		sb.append("column=");
		// Columns are joined with the full-width vertical bar '｜', not an ASCII pipe. An empty
		// array yields a bare column= line.
		for(int i = 0; i < columns.length; i++)
		{
			if(i>0)
				sb.append('｜');
			sb.append( StringUtilities.processSeparatorToC(columns[i]) );
		}
		sb.append(nl);
		return sb;
	}
    
	public void addINIGridRowData(StringBuffer sb, int seq, Object[] values)
	{
		// Writes one row as seq=values. For example, seq 0 with 111, 222, 333 gives 0=111｜222｜333,
		// provided processSeparatorToC leaves those values unchanged.
		String key = String.valueOf(seq);
		sb.append(key).append('=');
		int valueLength = values.length;
		for(int j = 0; j < valueLength; j++)
		{
			if(j > 0)
				sb.append('｜');
			sb.append( StringUtilities.processSeparatorToC(values[j].toString()) );
		}
		sb.append(nl);
	}
    
    public void send(JspWriter out, StringBuffer outputData){
		// Any exception while writing is only reported on the console and is not passed back to
		// the caller.
		try{
			System.out.println("출력데이터:"+outputData);
			out.println(outputData.toString());
			out.flush();
		}catch (Exception e){
			System.out.println("JspWriter로 쓰는중 오류발생");
		}
	}
    
	/**
	 * Assembles a header, a free-data section and a one-row ZipCode grid, then prints the combined
	 * text in the order the sections are concatenated.
	 */
	public static void main(String[] args){
		StringBuffer outputData = new StringBuffer();	
		OutputDataManager odm = new OutputDataManager();
		StringBuffer sb = odm.getINIHeader("20000","성공적으로처리되었습니다.","cbsErrorCode","cbsErrorPgm","cbsErrorPos","cbsErrorMsg");
		StringBuffer sb2 = odm.getINIFreeDataHeader();
		odm.addINIFreeData(sb2, "name", "value");
		odm.addINIFreeData(sb2, "name1", "value1");
		String[] xxx = {"aaa","bbb","ccc"};
		StringBuffer sbGridRow = odm.getINIGridRowDataHeader("ZipCode",xxx);
		String[] zzz = {"111","222","333"};
		odm.addINIGridRowData(sbGridRow,0,zzz);
		outputData.append(sb).append(sb2).append(sbGridRow);
		System.out.println(outputData);		
	}
}
