package com.melvarix.ewc.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 원 stream에서 한 라인씩 읽어들이기 위한 class<BR>
 * 
 * 버퍼 크기는 필요에 따라 늘어나며, read, readLine으로 읽기를 할 수 있다.<BR>
 * 
 * readLine은 잘리지 않은 한 라인 전체를 추출할 수 있다.
 */
public class LineInputStream extends FilterInputStream
{
	private static final String STR_NULL = null;
	private int bufferLength;
    private byte[] buffer; // str buffer
    private boolean skipLF;

    public LineInputStream(InputStream in)
    {
        this(in, 1024);
    }

    public LineInputStream(InputStream in, int bufferLength)
    {
        super(in);
        this.bufferLength = bufferLength;
        buffer = new byte[bufferLength];
    }

    /**
     * After a '\r' ends a line, a '\n' that follows straight after is swallowed, so "\r\n" counts
     * as one break. The flag is cleared after the next byte either way.
     */
    public int read() throws IOException
    {
        int b = super.read();
        if (b == -1)
            return b;
        if (skipLF)
        {
            if (b == '\n')
                b = read(); // recall the function
            skipLF = false;
        }
        return b;
    }

    public String readLine() throws IOException
    {
        return readLine(false);
    }

    /**
     * <pre>
     * 라인스트림에서 라인을 읽어들여 String 객체로 반환을 한다.
     * 
     * @param  ignoreLF 이전 라인에서 읽기를 멈춘 곳에서 '\n'을 무시해야 할 경우 true로 설정한다.
     * @return String
     * @throws IOException
     * </pre>
     */
    public String readLine(boolean ignoreLF) throws IOException
    {
        boolean omitLF = ignoreLF || skipLF;
        boolean eof = false;
        int b;
        int bufferCount = 0;
        synchronized(this)
        {
            ensureOpen();
            for (;;)
            {
                b = read();
                // Only the first byte of a new line is checked against a pending '\n'.
                if (bufferCount == 0 && omitLF)
                {
                    if (b == '\n')
                        b = read();
                    omitLF = skipLF = false;
                    if (b == -1)
                    {
                        eof = true;
                        break;
                    }
                }
                if (b == -1)
                {
                    eof = true;
                    break;
                }
                if (b == '\n')
                    break; // line data received
                // The line ends at '\r' without reading ahead, so a caller is not blocked waiting
                // for the next byte.
                if (b == '\r')
                {
                    skipLF = true;
                    break; // line data received
                }
                // Grows the buffer before writing index bufferCount.
                ensureLength(bufferCount);
                // 0x08, 0x10은 각각 '\n', '\r'로 변환하여 저장
                if (b == 0x08)
                    buffer[bufferCount++] = '\n';
                else if (b == 0x10)
                    buffer[bufferCount++] = '\r';
                else
                    buffer[bufferCount++] = (byte) b;
            }
            // An empty line gives "". Null is returned only at end of stream with nothing read.
            if (bufferCount == 0)
                return eof ? null : "";
            else
                return new String(buffer, 0, bufferCount);
        }
    }

    private void ensureLength(int minLength)
    {
        int oldLength = bufferLength;
        if (minLength >= oldLength)
        {
            byte[] oldBuffer = buffer;
            // Doubles the size, e.g. 1024 becomes 2048 when byte index 1024 is about to be
            // written. Existing bytes are copied over.
            int newLength = oldLength * 2;
            if (newLength < minLength)
                newLength = minLength;
            bufferLength = newLength;
            buffer = new byte[newLength];
            System.arraycopy(oldBuffer, 0, buffer, 0, oldLength);
        }
    }

    /** Check to make sure that the stream has not been closed */
    private void ensureOpen() throws IOException
    {
        if (in == null)
            throw new IOException("입력흐름이 종료되었습니다.");
    }
}
