package com.melvarix.wasf.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.logging.LogFactory;

/**
 * Cut --- cut 대신 쓰는 명령어 <br/>
 * ----------------------------------- <br>
 * java com.melvarix.wasf.util.Cut file columnIndex<br>
 *
 */
public class Cut {
	
	static org.apache.commons.logging.Log log = LogFactory.getLog(Cut.class);
	
	String src = null;
	FileReader fR = null;
	BufferedReader bR = null;
	Vector vec = new Vector();
	WasfUtil wu = WasfUtil.getInstance();
	
	public Cut() {
		
	}
	
	/**
	 * 생성자
	 * @param     fn - 입력 파일
	 * 						
	 */
	public Cut(String fn) {
		try{			
			src = fn;
			fR = new FileReader(fn);
			bR = new BufferedReader(fR);	
				
			String tmp = bR.readLine();
			while(tmp != null){				
				vec.addElement(tmp);
				tmp = bR.readLine();
			}
		}catch(IOException ie){
			// Only logged; lines read before the failure are still cut.
			log.error(ie);
		}
		vec.trimToSize();
	}
	
	/**
	 * <pre> cutByColumnIndex(String str)
	 * - cut -c option 역할 수행
	 * - 지정한 문자열 컬럼 인덱스에 해당되는 길이만큼 잘라냄
	 * </pre>
	 * @param  str - ex. 1, 2-4, 1,4,7
	 */
	public void cutByColumnIndex(String str) {		
		
		if(str == null || str.length() ==0 ){
			log.error("column index 가 null 이거나 잘 못 지정되었습니다!! (str="+str+")" );
			return;
		}
		
		StringBuffer sb = new StringBuffer();
		String [] data = wu.vector2StringArray(vec);
		for(int i=0;i<data.length;i++){
			String tmp = "";
			int lineLen = data[i].length(); 
			StringTokenizer st = new StringTokenizer(str, ",");
			while(st.hasMoreTokens()){
				String tok = st.nextToken();
				// Reset per token, so an unparsable token appends nothing.
				tmp = "";
				int pos = tok.indexOf("-");
				int idx1 = 0;
				int idx2 = 0;
				
				try{
					// A dash counts as a range only when digits follow it; "3-" falls to the else
					// branch and means column 3 to the end of the line.
					if(pos > 0 && tok.length() > pos+1){
						idx1 = Integer.parseInt(tok.substring(0, pos));
						idx2 = Integer.parseInt(tok.substring(pos+1));
						if(idx1 > idx2) {
							log.error("Colulmn index 는 '작은수'-'큰수'로 지정해야 합니다. ["+tok+"]");
							// A reversed range stops the whole call, so nothing is printed.
							return;
						}
						// Columns are 1-based and inclusive: "2-4" on "abcdef" gives "bcd". A line
						// shorter than the range end but reaching its start yields the tail.
						if(lineLen >=idx2){
							tmp = data[i].substring(idx1-1, idx2 );
						}else if(lineLen >=idx1 && lineLen < idx2){
							tmp = data[i].substring(idx1-1 );
						}else{
							tmp = "";
						}
					}else{
						if(pos < 0) {
							idx1 = Integer.parseInt(tok);
						}else {
							idx1 = Integer.parseInt(tok.substring(0, pos));
						}
						if(lineLen >=idx1){
							tmp = pos < 0 ? data[i].substring(idx1-1, idx1) : data[i].substring(idx1-1);
						}else{
							tmp = "";
						}
					}
				}catch(NumberFormatException ne){
					log.error("Invalid Column index!! ["+tok+"]" , ne);
				}			
				sb.append(tmp);			
			}
			// Newline only between lines; println supplies the last.
			if(i < data.length-1) sb.append("\n");
		}
		System.out.println(sb.toString());
	}
	
	/**
	 * <pre> cutByDelimiter(String dlm, String sidx)
	 * cut -d option 역할 수행
	 * - 지정한 구분자(파이프,콤마 등) 인덱스에 해당되는 구분단위(필드)를 선택함
	 * </pre>
	 * @param  dlm - 구분문자
	 * @param  sidx - 인덱스
	 */
	public void cutByDelimiter(String dlm, String sidx) {		
		if (dlm ==null || dlm.length()==0 || sidx == null || sidx.length()==0 ){
			log.error("delimiter 나 index 가 null 이거나 잘 못 지정되었습니다!! (delim="+dlm+", index="+sidx+")" );
			return;
		}
		
		StringBuffer sb = new StringBuffer();
		String[][] data = wu.vector2DStringArray(vec,dlm);
		StringTokenizer st = null;		
		//loop by line
		for(int i=0;i<data.length;i++) {
			st = new StringTokenizer(sidx,",");
			int idx = 0;
			String tmp = "";		
			//loop by index
			while(st.hasMoreTokens()){				
				try{
					tmp = st.nextToken();
					idx = Integer.parseInt(tmp);
				}catch(NumberFormatException ne){
					log.error("Invalid index!! ["+tmp+"]", ne);
					// An unparsable index is pushed past any field count so the length check below
					// skips it.
					idx = Integer.MAX_VALUE;
				}
				if(data[i].length >= idx){
					// Selected fields are joined with no separator.
					sb.append(data[i][idx-1]);
				}
			} 
			if(i < data.length-1) sb.append("\n");
		}
	  System.out.println(sb.toString());				
	}
	/**
	 * Main method for testing.
	 * @param     args - args[0] : 입력 파일, args[1] : 컬럼 인덱스
	 */
	public static void main(String[] args) {
		Cut c = new Cut(args[0]);
		c.cutByColumnIndex(args[1]);
	}
}
