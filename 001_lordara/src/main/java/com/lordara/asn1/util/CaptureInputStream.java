/*
 * Copies the bytes a caller reads from a wrapped stream into an internal buffer while capture is
 * switched on, so the exact bytes consumed can be retrieved later. The expected order is
 * startCapture, then reads, then endCapture and getCapturedData; skipped bytes pass through
 * without being recorded.
 */
package com.lordara.asn1.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CaptureInputStream extends FilterInputStream {

    protected ASN1ByteArrayOutputStream buf =
    		new ASN1ByteArrayOutputStream(1024);
    /**
     * Starts off, so nothing is recorded until startCapture is called.
     */
    private boolean capture = false;

    public CaptureInputStream(InputStream is) {
        super(is);
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#read()
     */
    public int read() throws IOException {
        int data = this.in.read();
        if (data < 0)
            return -1;
        if (capture)
            buf.write(data);
        return data;
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#read(byte[], int, int)
     */
    public int read(byte[] b, int off, int len) throws IOException {
        int numRead = this.in.read(b, off, len);
        if (numRead < 0)
            return -1;
        // Only numRead bytes are appended, not len, so a short read records just the bytes
        // delivered.
        if (capture)
            buf.write(b, off, numRead);
        return numRead;
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#available()
     */
    public int available() throws IOException {
        return this.in.available();
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#skip(long)
     */
    public long skip(long n) throws IOException {
        // Skipped bytes go straight to the wrapped stream and never reach the capture buffer.
        return this.in.skip(n);
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#markSupported()
     */
    public boolean markSupported() {
        return false;
    }

    // Closes only the capture buffer; the wrapped stream stays open.
    public void close() throws IOException {
        buf.close();
    }

    public void startCapture() {
        capture = true;
        // Clears earlier captures, so each capture holds only bytes read after this call.
        buf.reset();
    }

    public void endCapture() {
        capture = false;
    }

    public byte[] getCapturedData() {
        return buf.toByteArray();
    }
}
