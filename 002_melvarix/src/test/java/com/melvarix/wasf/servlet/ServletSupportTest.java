/*
 * Builds an HttpServletRequest from a dynamic proxy that answers only calls for parameters,
 * content type, content length and the input stream, and feeds it to UserRequest and
 * MultipartRequest. The parameter test reads a single value and an indexed value. The multipart
 * tests parse bodies with boundary XYZ, store the uploads in a test folder with makeUploadFile,
 * and check the saved bytes, including a last file that contains an inner CRLF.
 */
package com.melvarix.wasf.servlet;

import static org.junit.Assert.assertEquals;

import com.melvarix.wasf.WasfTestSupport;
import com.melvarix.wasf.common.UserRequest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class ServletSupportTest {
	/** a request carrying these parameters, or this multipart body */
	static HttpServletRequest request(final Map<String, String[]> params, final String type, final byte[] body) {
		// One stream is shared by every getInputStream call on this request, so a second caller
		// continues where the first stopped.
		final ByteArrayInputStream in = new ByteArrayInputStream(body);
		return (HttpServletRequest) Proxy.newProxyInstance(ServletSupportTest.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, (proxy, m, args) -> {
					switch (m.getName()) {
					case "getParameterNames": return Collections.enumeration(params.keySet());
					case "getParameterValues": return params.get(args[0]);
					// Returns the first value of a multi-valued parameter, and null for an unknown
					// name.
					case "getParameter": return params.containsKey(args[0]) ? params.get(args[0])[0] : null;
					case "getContentType": return type;
					// The length is the byte count of body, 0 for the empty body of the parameter
					// test.
					case "getContentLength": return body.length;
					case "getInputStream": return new ServletInputStream() {
							// ByteArrayInputStream.read returns -1 at the end of the array, which
							// readers take as end of stream.
							public int read() {
								return in.read();
							}
						};
					// Every other method returns null, including getHeader and
					// getCharacterEncoding; a method with a primitive return type would throw
					// NullPointerException here when the proxy unboxes that null.
					default: return null;
					}
				});
	}

	@Test
	public void userRequestTakesTheParameters() throws Exception {
		WasfTestSupport.begin();
		Map<String, String[]> params = new HashMap<String, String[]>();
		params.put("id", new String[] { "A001" });
		params.put("acct", new String[] { "1", "2" });
		UserRequest req = new UserRequest(request(params, null, new byte[0]));
		assertEquals("A001", req.get("id"));
		// Index 1 of acct is its second value, "2".
		assertEquals("2", req.getParameter("acct", 1));
	}

	@Test
	public void multipartUploadStoresTheFile() throws Exception {
		WasfTestSupport.begin();
		String body = "--XYZ\r\nContent-Disposition: form-data; name=\"memo\"\r\n\r\nhello\r\n"
				+ "--XYZ\r\nContent-Disposition: form-data; name=\"up\"; filename=\"a.txt\"\r\nContent-Type: text/plain\r\n\r\n"
				+ "file-body\r\n--XYZ--\r\n";
		MultipartRequest mreq = new MultipartRequest(request(new HashMap<String, String[]>(),
				"multipart/form-data; boundary=XYZ", body.getBytes("ISO-8859-1")));
		File dir = new File(WasfTestSupport.OUT, "upload");
		dir.mkdirs();
		mreq.makeUploadFile(dir.getPath());
		assertEquals("hello", mreq.getParameter("memo"));
		assertEquals("text/plain", mreq.getContentType("up"));
		// trim allows for line breaks or blanks around the stored content.
		assertEquals("file-body", new String(Files.readAllBytes(mreq.getFile("up").toPath())).trim());
	}

	@Test
	public void multipartUploadOfTwoFilesStoresTheLastOneAsSent() throws Exception {
		WasfTestSupport.begin();
		String body = "--XYZ\r\nContent-Disposition: form-data; name=\"up1\"; filename=\"a.txt\"\r\nContent-Type: text/plain\r\n\r\n"
				+ "first\r\n--XYZ\r\nContent-Disposition: form-data; name=\"up2\"; filename=\"b.txt\"\r\nContent-Type: text/plain\r\n\r\n"
				+ "second\r\nline\r\n--XYZ--\r\n";
		MultipartRequest mreq = new MultipartRequest(request(new HashMap<String, String[]>(),
				"multipart/form-data; boundary=XYZ", body.getBytes("ISO-8859-1")));
		File dir = new File(WasfTestSupport.OUT, "upload");
		dir.mkdirs();
		mreq.makeUploadFile(dir.getPath());
		// The comparison is exact and uses no trim: the inner "\r\n" between "second" and "line"
		// must be kept, and the CRLF before the closing boundary must not be stored.
		assertEquals("second\r\nline", new String(Files.readAllBytes(mreq.getFile("up2").toPath()), "ISO-8859-1"));
	}
}
