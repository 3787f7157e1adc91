/*
 * GZIP-compresses or decompresses a ByteBuffer's whole content in memory. On an IOException it
 * logs the error and returns the very input object, so on failure the caller gets the unchanged
 * input back.
 */
package com.melvarix.common.util;

import com.melvarix.common.io.ByteBuffer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * INI 송수신 데이터의 GZIP 압축/해제 (EWCController의 압축과 같은 형식).
 * 실패하면 원본을 그대로 반환한다.
 */
public class ZipUtil
{
	static Log log = LogFactory.getLog(ZipUtil.class);

	public static ByteBuffer convertCompress(ByteBuffer orgBuffer)
	{
		try
		{
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			GZIPOutputStream gzipOut = new GZIPOutputStream(bout);
			gzipOut.write(orgBuffer.toBytes());
			// Closing finishes the deflater and writes the GZIP trailer; reading bout before this
			// would give an incomplete stream.
			gzipOut.close();
			return new ByteBuffer(bout.toByteArray());
		}
		catch (IOException ex)
		{
			log.error("압축 에러 : ", ex);
			return orgBuffer;
		}
	}

	public static ByteBuffer convertDecompress(ByteBuffer orgBuffer)
	{
		try
		{
			// Input that lacks a GZIP header fails here with an IOException and takes the fallback
			// path.
			GZIPInputStream gzipIn = new GZIPInputStream(new ByteArrayInputStream(orgBuffer.toBytes()));
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// read returns -1 only at end of stream, so the loop drains every decompressed chunk
			// of up to 4096 bytes.
			while ((n = gzipIn.read(buf)) != -1)
			{
				bout.write(buf, 0, n);
			}
			gzipIn.close();
			return new ByteBuffer(bout.toByteArray());
		}
		catch (IOException ex)
		{
			log.error("압축 해제 에러 : ", ex);
			return orgBuffer;
		}
	}
}
