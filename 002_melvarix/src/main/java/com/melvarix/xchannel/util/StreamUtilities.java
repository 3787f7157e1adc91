package com.melvarix.xchannel.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

/**
 * 스트림을 위한 유틸리티 클래스
 *
 */
public class StreamUtilities {

	/**
	 * Private 생성자.
	 */
	private StreamUtilities() {
	}

	/**
	 * 입력 스트림으로부터 출력 스트림으로 복사한다.
	 * 
	 * @param in	입력 스트림
	 * @param out	출력 스트림
	 * @throws IOException <code>IOException</code>
	 */
	public static void copy(InputStream in, OutputStream out)
		throws IOException {
		// Neither stream is closed here; the caller owns both.
		int b = in.read();
		while (b != -1) {
			out.write(b);
			b = in.read();
		}
	}

	/**
	 * 주어진 길이만큼 입력 스트림으로부터 출력 스트림으로 복사한다.
	 * 
	 * @param in		입력 스트림
	 * @param out		출력 스트림
	 * @param length	스트림의 길이
	 * @return			복사한 스트림의 길이
	 * @throws IOException <code>IOException</code>
	 */
	public static long copyByLength(InputStream in, OutputStream out, long length)
		throws IOException {
		long i = 0;
		int b = -1;
		while (i < length) {
			b = in.read();
			if (b == -1) {
				// The stream ended early, so this returns the bytes actually copied; a result
				// smaller than length means short input.
				return i;
			}
			out.write(b);
			i++;
		}
		// Reached only when exactly length bytes were copied. Any bytes beyond length stay unread
		// in the stream. When length is zero or negative nothing is read and length itself is
		// returned.
		return length;
	}

	/**
	 * 입력 스트림으로부터 출력 파일로 복사한다.<br>
	 * 
	 * @param in		입력 스트림
	 * @param filename	출력 파일 경로명
	 * @throws IOException <code>IOException</code>
	 */
	public static void copyToFile(InputStream in, String filename)
		throws IOException {
		FileOutputStream out = new FileOutputStream(filename);
		BufferedOutputStream bout = new BufferedOutputStream(out);
		try {
			copy(in, bout);
			// Flushing inside the try lets a write failure propagate, because errors from close
			// below are ignored.
			bout.flush();
		} finally {
			try {
				// Closing the buffered stream also closes the file stream, so the second close has
				// no further effect. Close errors are dropped so they do not hide an exception
				// from the copy.
				bout.close();
				out.close();
			} catch (IOException ex) {
			}
		}
	}

	/**
	 * 입력 스트림으로부터 출력 파일로 복사한다.
	 * 
	 * @param in		입력 스트림
	 * @param repository	출력 디렉토리 경로명
	 * @param filename	출력 파일명
	 * @param length	스트림의 길이
	 * @return			복사한 스트림의 길이
	 * @throws IOException <code>IOException</code>
	 */
	public static long copyToFileByLength(InputStream in, String repository, String filename, long length) 
	throws IOException{
        long returnValue = 0;
		FileOutputStream out = null;
		BufferedOutputStream bout = null;
		try {
			File dir = new File(repository);
			if (!dir.exists ()) {
				// If the directory cannot be created, the FileOutputStream constructor below
				// reports the failure.
				dir.mkdirs ();
			}
			File file = new File(dir, filename);
			out = new FileOutputStream(file);
            bout = new BufferedOutputStream(out);						
		}
		catch (Exception e) {	
			System.out.println("eeee: " + e);	
			// Any failure while preparing the directory or file is rethrown as an IOException with
			// the original as its cause.
			IOException ioe = new IOException(e.toString());
			ioe.initCause(e);
			throw ioe;
		}		
		try {
            returnValue = copyByLength(in, bout, length);
            bout.flush();
		} finally {
			try {
				bout.close();
				out.close();
			} catch (IOException ex) {
			}
		}        
		return returnValue;
	}


	/**
	 * 입력 파일로부터 출력 스트림으로 복사한다.<br>
	 * 해당 시스템의 문자 인코딩을 기본으로 한다.
	 * 
	 * @param filename	입력 파일 경로명
	 * @param out		출력 스트림
	 * @throws IOException <code>IOException</code>
	 */
	public static void copyFromFile(String filename, OutputStream out)
		throws IOException {
		FileInputStream in = new FileInputStream(filename);
		BufferedInputStream bin = new BufferedInputStream(in);
		try {
			copy(bin, out);
		} finally {
			try {
				bin.close();
				in.close();
			} catch (IOException ex) {
			}
		}
	}

	/**
	 * 입력 스트림을 바이트 배열로 변환한다.
	 * 
	 * @param in			입력 스트림
	 * @return				변환된 바이트 배열
	 * @throws IOException <code>IOException</code>
	 */
	public static byte[] toByteArray(InputStream in)
		throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		out.close();
		return out.toByteArray();
	}

	/**
	 * 입력 스트림을 문자열로 변환한다.<br>
	 * 해당 시스템의 문자 인코딩을 기본으로 한다.
	 * 
	 * @param in			입력 스트림
	 * @return				변환된 문자열
	 * @throws IOException <code>IOException</code>
	 */
	public static String toString(InputStream in)
		throws IOException {
		return new String(toByteArray(in));
	}

	/**
	 * 입력 스트림을 줄 단위로 구분된 문자열 리스트로 변환한다.<br>
	 * 해당 시스템의 문자 인코딩을 기본으로 한다.
	 * 
	 * @param in			입력 스트림
	 * @return				변환된 문자열 리스트
	 * @throws IOException <code>IOException</code>
	 */
	public static StringList toStringListByLine(InputStream in) 
		throws IOException {
		return toStringListByLine(new InputStreamReader(in));
	}

	/**
	 * 입력 문자 스트림을 줄 단위로 구분된 문자열 리스트로 변환한다.
	 * 
	 * @param in			입력 문자 스트림
	 * @return				변환된 문자열 리스트
	 * @throws IOException <code>IOException</code>
	 */
	public static StringList toStringListByLine(Reader in) throws IOException {
		// An existing BufferedReader is reused so that no second buffer is stacked on it.
		BufferedReader bin = in instanceof BufferedReader ? (BufferedReader)in : new BufferedReader(in);
		StringList list = new StringList();
		// Lines come without terminators, and an empty stream yields an empty list.
		String line = bin.readLine();
		while (line != null) {
			list.add(line);
			line = bin.readLine();
		}
		return list;
	}

	/**
	 * 입력 파일의 내용을 문자열로 변환한다.<br>
	 * 해당 시스템의 문자 인코딩을 기본으로 한다.
	 * 
	 * @param filename		입력 파일 경로명
	 * @return				변환된 문자열
	 * @throws IOException	IO 예외
	 */
	public static String fileToString(String filename)
		throws IOException {
		FileInputStream in = null;
		try {
			in = new FileInputStream(filename);
			return toString(in);
		} finally {
			// in is null only when opening the file failed.
			if (in != null) {
				try {
					in.close();
				} catch (IOException ex) {
				}
			}
		}
	}
	
	/**
	 * 입력 파일의 내용을 줄 단위로 구분된 문자열 리스트로 출력한다.<br>
	 * 해당 시스템의 문자 인코딩을 기본으로 한다.
	 * 
	 * @param filename			입력 파일 경로명
	 * @return					변환된 문자열 리스트
	 * @throws IOException		IO 예외
	 */
	public static StringList fileToStringListByLine(String filename)
		throws IOException {
		FileInputStream in = null;
		try {
			in = new FileInputStream(filename);
			return toStringListByLine(in);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ex) {
				}
			}
		}
	}

}
