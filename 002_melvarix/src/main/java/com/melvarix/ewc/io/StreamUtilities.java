package com.melvarix.ewc.io;

import com.melvarix.ewc.util.StringList;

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
 * 사용자에게 스트림과 관련된 유틸리티를 제공하기 위한 클래스<BR>
 * 
 * 이 클래스는 인스턴스화될 수 없으며 static 메쏘드만 정의하고 있다.
 */
public class StreamUtilities
{
	/**
	 * 인스턴스 생성을 금지한다
	 */
	private StreamUtilities()
	{

	}

	/**
	 * 입력 스트림으로부터 읽은 데이터를 출력 스트림으로 출력한다.
	 * 
	 * @param in 입력 스트림
	 * @param out 출력 스트림
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException
	{
		// Copies one byte per call, so callers pass buffered streams, as copyToFile and
		// copyFromFile do. Neither stream is closed here.
		for (int b = in.read(); b != -1; b = in.read())
		{
			out.write(b);
		}
	}

	/**
	 * 입력 스트림으로부터 읽은 데이터를 출력 스트림으로 주어진 길이만큼 출력한다.
	 * 
	 * @param in 입력 스트림
	 * @param out 출력 스트림
	 * @param length 길이
	 */
	public static long copyByLength(InputStream in, OutputStream out, long length) throws IOException
	{
		// Returns the count actually copied, which is less than length if the stream ends early.
		// For example, a length of 10 with 4 bytes left returns 4. A length of zero or less copies
		// nothing and returns length unchanged.
		for (long i = 0L; i < length; i++)
		{
			int b = in.read();
			if (b == -1) return i;
			out.write(b);
		}
		return length;
	}

	/**
	 * 입력 스트림으로부터 읽은 데이터를 지정된 이름의 파일에 기록한다.
	 *
	 * @param in 입력 스트림
	 * @param filename 파일 이름
	 */
	public static void copyToFile(InputStream in, String filename) throws IOException
	{
		// An existing file is overwritten. in is left open for the caller.
		FileOutputStream out = new FileOutputStream(filename);
		BufferedOutputStream bout = new BufferedOutputStream(out);

		try
		{
			copy(in, bout);
			bout.flush();
		}
		finally
		{
			try
			{
				bout.close();
				out.close();
			}
			catch (IOException e)
			{
				//ignore
			}
		}
	}

	/**
	 * 입력 스트림으로부터 읽은 데이터를 지정된 이름의 파일에 입력된 길이만큼 기록한다.
	 *
	 * @param in 입력 스트림
	 * @param repository 저장할 디렉토리 이름
	 * @param filename 파일 이름
	 * @param length 길이
	 */
	public static long copyToFileByLength(InputStream in, String repository, String filename, long length)
			throws IOException
	{
		FileOutputStream out = null;
		BufferedOutputStream bout = null;

		try
		{
			File dir = new File(repository);

			if (!dir.exists())
			{
				// mkdirs also creates any missing parent directories.
				dir.mkdirs();
			}

			File file = new File(dir, filename);

			out = new FileOutputStream(file);
			bout = new BufferedOutputStream(out);

		}
		catch (Exception e)
		{
			System.out.println("eeee: " + e);
		}

		try
		{
			long copied = copyByLength(in, bout, length);
			bout.flush();
			return copied;
		}
		finally
		{
			try
			{
				bout.close();
				out.close();
			}
			catch (IOException e)
			{
				//ignore
			}
		}
	}

	/**
	 * 지정된 이름의 파일의 내용을 출력 스트림에 기록한다.
	 *
	 * @param filename 파일 이름
	 * @param out 출력 스트림
	 */
	public static void copyFromFile(String filename, OutputStream out) throws IOException
	{
		FileInputStream in = new FileInputStream(filename);
		BufferedInputStream bin = new BufferedInputStream(in);

		try
		{
			copy(bin, out);
		}
		finally
		{
			try
			{
				bin.close();
				in.close();
			}
			catch (IOException e)
			{
				//ignore
			}
		}
	}

	/**
	 * 입력 스트림으로부터 읽은 데이터를 바이트 배열로 변환한다.
	 *
	 * @param in 입력 스트림
	 * @return 바이트 배열
	 */
	public static byte[] toByteArray(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		copy(in, out);

		out.close();
		return out.toByteArray();
	}

	/**
	 * 입력 스트림으로부터 읽은 데이터를 문자열로 변환한다.
	 * 내용은 생성되는 OS의 디폴트 캐릭터 셋으로 인코딩된다.
	 *
	 * @param in 입력 스트림
	 * @return 문자열
	 */

	public static String toString(InputStream in) throws IOException
	{
		return new String(toByteArray(in));
	}

	/**
	 * 입력 스트림으로부터 읽은 데이터를 라인별로 스트링리스트로 변환한다.
	 * 내용은 생성되는 OS의 디폴트 캐릭터 셋으로 인코딩된다.
	 *
	 * @param in 입력 스트림
	 * @return 문자열 리스트
	 */

	public static StringList toStringListByLine(InputStream in) throws IOException
	{
		InputStreamReader reader = new InputStreamReader(in);
		return toStringListByLine(reader);
	}

	/**
	 * 입력 스트림으로부터 읽은 데이터를 라인별로 스트링리스트로 변환한다.
	 *
	 * @param in 입력 스트림
	 * @return 문자열 리스트
	 */

	public static StringList toStringListByLine(Reader in) throws IOException
	{
		// A reader that is already buffered is used as is rather than wrapped again.
		BufferedReader bin = (in instanceof BufferedReader) ? (BufferedReader) in : new BufferedReader(in);

		StringList list = new StringList();

		// Line terminators are dropped, and a last line without a terminator is still added. Empty
		// input gives an empty list.
		String line = bin.readLine();

		while (line != null)
		{
			list.add(line);
			line = bin.readLine();
		}

		return list;
	}

	/**
	 * 지정된 이름의 파일의 내용을 문자열로 변환한다
	 * 내용은 생성되는 OS의 디폴트 캐릭터 셋으로 인코딩된다.
	 *
	 * @param filename 파일이름
	 */

	public static String fileToString(String filename) throws IOException
	{
		FileInputStream in = null;

		try
		{
			in = new FileInputStream(filename);
			// The file is closed in finally even when reading fails. Close errors are ignored so
			// the result or the original exception is what reaches the caller.
			return toString(in);
		}
		finally
		{
			try
			{
				if (in != null) in.close();
			}
			catch (IOException e)
			{
				//ignore
			}
		}
	}

	/**
	 * 지정된 이름의 파일의 내용을  라인별로 스트링리스트로 변환한다.
	 *
	 * @param filename 파일이름
	 */

	public static StringList fileToStringListByLine(String filename) throws IOException
	{
		FileInputStream in = null;

		try
		{
			in = new FileInputStream(filename);
			return toStringListByLine(in);
		}
		finally
		{
			try
			{
				if (in != null) in.close();
			}
			catch (IOException e)
			{
				//ignore
			}
		}
	}
}
