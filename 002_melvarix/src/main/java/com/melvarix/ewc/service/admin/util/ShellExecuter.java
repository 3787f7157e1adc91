/*
 * Runs an external command and returns its standard output as a jagged array: each output line is
 * trimmed and split on runs of spaces. If starting or reading fails, the message goes to stderr
 * and only the lines read so far are returned.
 */
package com.melvarix.ewc.service.admin.util;

import com.melvarix.ewc.util.StringUtilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 *  외부 명령을 실행하고 출력의 각 줄을 공백 기준으로 나누어 반환
 */
public class ShellExecuter {
	private static final boolean debug = false;
	/**
	 * A regex for one or more spaces (possessive), e.g. "a   b" gives ["a","b"]. Tabs are not
	 * split.
	 */
	private static final String  DELIM = " ++";
	private static String        AbsoluteDir = "";

	private Runtime runtime;

    public ShellExecuter(){
        this.runtime = Runtime.getRuntime();
    }

    public String[][] execute(String[] params){
    	String line;
    	ArrayList arrayList = new ArrayList();
		BufferedReader in=null;

        try
        {
			// The array goes straight to exec with no shell, so element 0 must be an executable
			// and the rest are its arguments. Only standard output is read.
			Process process = this.runtime.exec(params);
			in = new BufferedReader(new InputStreamReader(process.getInputStream()));

			while((line = in.readLine()) != null){
                arrayList.add(line.trim().split(DELIM));
			}
        }
        catch(IOException e)
        {
            System.err.println(e.getMessage());
        } finally {
        	// in stays null if exec failed; the resulting exception from close is swallowed.
        	try { in.close(); } catch(Exception e) {}
		}

        /*
         * ArrayList를 String[][] array로 변환하기
         */
        String[][] result = new String[arrayList.size()][];
        for (int i=0; i < result.length; i++) {
            result[i] = (String[])arrayList.get(i);
        }
        return result;
    }

    public static void main(String[] args){
		String[] params = new String[]{"dir", "-l"};
		String[][]result = new ShellExecuter().execute(params);

		for ( int i=0; i < result.length ; i++) {
			for ( int j=0; j < result[i].length ; j++)
				System.out.print(result[i][j] + "/");
			System.out.println();
		}
		// Explicit exit after printing.
		System.exit(0);
    }
}
