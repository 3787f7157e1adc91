package com.melvarix.common.net.async;

import com.melvarix.common.io.ByteBuffer;

import java.io.InputStream;
import java.text.DecimalFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AsyncUtil
{
	private Log log = LogFactory.getLog(AsyncUtil.class);

	/**
	 * 수신 LENGTH의 길이는 10이다.
	 */
	protected int INT_DEFAULT_TRLENGTH = 10;

	/**
	 * <pre>
	 * 바이트 길이를 반환한다.
	 * </pre>
	 */
	public int getDataLength(InputStream in, int length)
	{
		try
		{
			ByteBuffer lengthBuffer = new ByteBuffer();
			for(int i = 0; i < length; i++)
			{
				lengthBuffer.append(in.read());
			}
			int iLengthR = Integer.parseInt(lengthBuffer.toString());

			return iLengthR;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		return -1;
	}

	/**
	 * <pre>
	 * 바이트 길이를 반환한다.
	 * </pre>
	 */
	public int getDataLength(InputStream in)
	{
		return getDataLength(in, INT_DEFAULT_TRLENGTH);
	}

	/**
	 * <pre>
	 * 바이트 길이를 10개의 문자열로 반환.
	 * </pre>
	 */
	public String getStatementLength(ByteBuffer totalStmt)
	{
		DecimalFormat df = new DecimalFormat("0000000000");
		return df.format(totalStmt.length());
	}
}
