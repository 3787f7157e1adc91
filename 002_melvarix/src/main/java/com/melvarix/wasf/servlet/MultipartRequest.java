package com.melvarix.wasf.servlet;

import com.melvarix.wasf.util.Config;
import com.melvarix.wasf.util.WasfUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*****
 * 
 * multipart/form-data 형식으로 넘어온 데이터를 분리하는 클래스.
 *
 *****/
public class MultipartRequest {
	static Log log = LogFactory.getLog(MultipartRequest.class);

    /**
     * This is 1,073,741,824 bytes, which fits in an int.
     */
    private static final int DEFAULT_MAX_POST_SIZE = 1 * 1024 * 1024 * 1024; // 1Gb

    private ServletRequest req;
    private File dir;
    private int maxSize;
    private Hashtable parameters = new Hashtable(); // name - String[] of values
    private Hashtable files = new Hashtable(); // name - UploadedFile
    private ServletInputStream sis;
    private Vector fData = new Vector();
    private String contentType;
    private String fID = "";
    private String filenameCheck = null;

    /**
     * Constructs a MultipartRequest to handle the specified request and
     * parses it.
     *
     * @param request
     * the servlet request
     *
     * @exception IOException
     * if the uploaded content is larger than 1 Gigabyte or there's a problem
     * reading or parsing the request
     */
    public MultipartRequest(ServletRequest request) throws IOException {
        this(request, DEFAULT_MAX_POST_SIZE);
    }

    /**
     * Constructs a MultipartRequest to handle the specified request, limiting
     * the upload size to the specified length. If the content is too large,
     * an IOException is thrown. This constructor actually parses the
     * <tt>multipart/form-data</tt> and throws an IOException if there's any
     * problem reading or parsing the request.
     *
     * @param request
     * the servlet request
     * @param maxPostSize
     * the maximum size of the POST content
     *
     * @exception IOException
     * if the uploaded content is larger than <tt>maxPostSize</tt> or
     * there's a problem reading or parsing the request
     */
    public MultipartRequest(ServletRequest request,
                            int maxPostSize) throws IOException {
        if (request == null) {
            throw new IllegalArgumentException("request cannot be null");
        }
        // Zero is accepted, and then any request with a positive declared length is refused.
        if (maxPostSize < 0) {
            throw new IllegalArgumentException("maxPostSize must be positive");
        }

        // Save the request and max size
        req = request;
        // The body stream can be read only once. parseRequest consumes it here, and later calls
        // work only on what was collected.
        sis = req.getInputStream();
        maxSize = maxPostSize;

        // Now parse the request
        parseRequest();
    }

    /**
     * Returns the names of all the parameters as an Enumeration of Strings. It
     * returns an empty Enumeration if there are no parameters.
     *
     * @return the names of all the parameters as an Enumeration of Strings
     */
    public Enumeration getParameterNames() {
        return parameters.keys();
    }

    /**
     * Returns the names of all the uploaded files as an Enumeration of
     * Strings. It returns an empty Enumeration if there are no uploaded files.
     * Each file name is the name specified by the form, not by the user.
     *
     * @return the names of all the uploaded files as an Enumeration of Strings
     */
    public Enumeration getFileNames() {
        return files.keys();
    }

    /**
     * Returns the values of the specified parameter as a String array, or
     * <code>null</code> if the parameter does not exist.
     *
     * @param name
     * the parameter name
     *
     * @return the values of the specified parameter
     */
    public String[] getParameterValues(String name) {
        return (String[]) parameters.get(name);
    }

    /**
     * Returns the value of the named parameter as a String, or null if the
     * parameter was not sent or was sent without a value. If the parameter has
     * multiple values, only the first one is returned.
     *
     * <p>
     * For example, for a parameter with the name "foo" and a value "bar",
     * <tt>getParameter ("foo")</tt> returns "bar". If there were no "foo"
     * parameter, <tt>getParameter("foo")</tt> returns null.
     *
     * @param name
     * the parameter name
     *
     * @return the parameter value
     *
     */
    public String getParameter(String name) {
        try {
            // A missing name or any failure returns null instead of throwing.
            String[] paramValues = (String[]) parameters.get(name);
            if (paramValues == null) {
                return null;
            }
                    // Return the first value in the array
                    return paramValues[0];
                }
                catch (Exception e) {
                    return null;
                }
    }

    /**
     * Returns the filesystem name of the specified file, or null if the file
     * was not included in the upload.
     *
     * @param name
     * the file name
     *
     * @return the filesystem name of the file
     */
    public String getFileSystemName(String name) {
        try {
            // A field absent from files returns null through the caught exception.
            UploadedFile file = (UploadedFile) files.get(name);
            return file.getFileSystemName();
        } catch (Exception e) {
                    return null;
                }
    }

    /**
     * Returns the content type of the specified file (as supplied by the client
     * browser), or null if the file was not included in the upload.
     *
     * @param name
     * the file name
     *
     * @return the content type of the file
     */
    public String getContentType(String name) {
        try {
            UploadedFile file = (UploadedFile) files.get(name);
            return file.getContentType();
        } catch (Exception e) {
        	return null;
        	}
    }

    /**
     * Returns a File object for the specified file saved on the server's
     * filesystem, or null if the file was not included in the upload.
     *
     * @param name
     * the file name
     *
     * @return a File object for the named file
     */
    public File getFile(String name) {
        try {
            UploadedFile file = (UploadedFile) files.get(name);
            return file.getFile();
        } catch (Exception e) {
        	return null;
                }
    }
    
       
	/**
       * Parses the multipart/form-data request stream. Form field values are
       * stored as parameters; file contents are collected for a later call
       * to makeUploadFile.
       *
       * @exception IOException
       * if the request is not multipart/form-data, too large or corrupt
       */
     
	protected void parseRequest() throws IOException {
		log.debug("Start parseRequest");
        String type = req.getContentType();
        if (type == null || !type.toLowerCase().startsWith("multipart/form-data")) {
            throw new IOException("Posted content type is not multipart/form-data");
        }
        int length = req.getContentLength();
        // getContentLength returns -1 when the length is unknown, and such a request passes this
        // check.
        if (length > maxSize) {
            throw new IOException("Posted content length of " + length + " exceeds limit of " + maxSize);
        }
        String boundary = extractBoundary(type);
        if (boundary == null) {
            throw new IOException("Separation boundary was  not specified in Posted content");
        }
        

        MultipartInputStreamHandler in = new MultipartInputStreamHandler(sis, boundary, length);
        String line = in.readLine();
        if (line == null) throw new IOException("Corrupt form data : premature ending");
        
        // verify that the content starts with the boundary
        if (!line.startsWith(boundary)) 
            throw new IOException("Corrupt form data : no leading boundary");
        
        //파일 데이타 읽기...
        boolean done = false;
        // readNextPart returns true only when readLine yields null, so parsing runs until the
        // stream is exhausted.
        while (!done) {
            done = readNextPart(in, boundary);
        }
    }
    
    /**
     * This must run after construction, because it uses fData, fID and filenameCheck filled by
     * parseRequest. It writes at most one file, the last file part read.
     */
    public void makeUploadFile(String saveDirectory) throws IOException {
    	log.debug("Start makeUploadFile");
    	log.debug("saveDirectry=" + saveDirectory);
		String sFullFileName = "";
		if (saveDirectory == null) {
			throw new IllegalArgumentException("saveDir cannot be null");
		}
		
		log.debug("saveDirectory not null");
		
		dir = new File(saveDirectory);
		
		// 디렉토리 체크
		if (!dir.isDirectory()) {
			throw new IllegalArgumentException("Not a Directory: " + dir);
		}
		
		// saveDirectory is writable
		if (!dir.canWrite()) {
			throw new IllegalArgumentException("Not writable: " + dir);
		}
		
		log.debug("dir ok");
		
		// request type 체크
		String type = req.getContentType();
		if (type == null
				|| !type.toLowerCase().startsWith("multipart/form-data")) {
			throw new IOException(
					"Posted content type is not multipart/form-data");
		}
		
		// request 사이즈 체크
		int length = req.getContentLength();
		if (length > maxSize) {
			throw new IOException("Posted content length of " + length
					+ " exceeds limit of " + maxSize);
		}
		
		String boundary = extractBoundary(type);
		if (boundary == null) {
			throw new IOException("Separation boundary was  not specified in Posted content");
		}

		log.debug("boundary=" + boundary);
		log.debug("filenameCheck=" + filenameCheck);
		
		// 화일 저장 작업 
		if (filenameCheck != null) {
			log.debug("Start file");
			
			sFullFileName = uploadFile(boundary, filenameCheck);
			
			log.debug("uploadFile end");
			
			// "unknown" is the name given to a filename sent empty. The field is still registered
			// so getFileNames lists it, but no upload parameters are added.
			if (filenameCheck.equals("unknown")) {
				files.put(fID, new UploadedFile(null, null, null));
			} else {
				files.put(fID, new UploadedFile( dir.toString(), sFullFileName, contentType));
				
				// 업로드된 화일 정보를 params에 넣는다.
				putParameters("WASFUPFILENAME", sFullFileName);
				putParameters("WASFPASTFILENAME", filenameCheck);
			}
		}
	} // end makeUploadFile
    /**
	 * Read the next part of the multipart request stream. This may be a form
	 * field or a file. If it is a file, its data lines are collected for a
	 * later upload. Returns a boolean indicating whether this was the
	 * last part.
	 * 
	 * @param in
	 *            the MultipartInputStreamHandler to be read.
	 * @param boundary
	 *            the request boundary to be used.
	 */
    protected boolean readNextPart(MultipartInputStreamHandler in, String boundary)
                                   throws IOException {
    	
		log.debug("Start readNextPart");
        // find content disposition line
        String line = in.readLine();
        log.debug("line=" + line);
        
        // A null line means end of stream, and true stops the parse loop.
        if (line == null) return true;
        String[] dispInfo = extractDispositionInfo(line);
        String disposition = dispInfo[0];
        String name = dispInfo[1];
        String filename = dispInfo[2];        
        String sFullFileName ="";
        
        // found content-type ?
        line = in.readLine();
        log.debug("line2=" + line);
        if (line == null) return true;
        
        // A null result means the line just read was the blank line ending the headers.
        contentType = extractContentType(line);
        if (contentType != null) {
            // length of next line = 0
            line = in.readLine();
            log.debug("line3=" + line);
            // After a Content-Type header the next line must be the blank separator.
            if (line == null || line.length() > 0) {
                throw new IOException("Content-type 다음줄은 공백라인 이어야 한다.!!!");
            }
        } else {
            contentType = "application/octet-stream";
        }
        // line is either a parameter or file contents
        if (filename != null && (filename != "" && (filename.trim() != "unknown"))) {
        	fID = name;
        	log.debug("name = " + name) ;
        	log.debug("\n%%%%%%%%%%%%%%filename=" + filename );
        	filenameCheck = filename;

			log.debug("have file");
						
			int len;
			int realLen;			
			byte[] buf = new byte[80 * 1024];
			int vLine = 0;
			// Each file part clears the collected data, and fID and filenameCheck are overwritten.
			// Only the last file part in a request is kept for makeUploadFile.
			fData.removeAllElements();
			
			while ((len = in.readLine(buf, 0,  buf.length)) != -1) {
				// ISO-8859-1 maps each byte to exactly one char, so the boundary test works on raw
				// file bytes without decoding errors.
				String subvalue = new String(buf, 0, len, "ISO-8859-1");			
				
				if (subvalue.startsWith(boundary)) {					
					// A boundary line ends the file part. Returning false makes parseRequest read
					// the next part's headers.
					return false;
				} else {	
					realLen = len;
					// The bytes are copied out because buf is reused on the next read. A line
					// longer than 81,920 bytes arrives in several reads and is stored as several
					// elements.
					byte[] data = new byte[realLen];
					
					for (int i = 0; i < realLen; i++) {						
						data[i] = buf[i];
					}
					fData.add(vLine++, data);
				}
			}					
        } else {
			String value = readParameter(in, boundary);
			log.debug("value=" + value);
			// A field named "file" is read to consume its lines but is not stored.
			if (!name.trim().equals("file")) {
				putParameters(name, value);
			}
        }
             
        return false;
    }
        
    protected String readParameter(MultipartInputStreamHandler in, String boundary)
		throws IOException {
		StringBuffer sbuf = new StringBuffer();
		String line;

		// Lines are joined with CRLF up to the boundary. For example, lines "a" and "b" give
		// "a\r\nb", and a single empty line gives "".
		while ((line = in.readLine()) != null) {
			log.debug("line4=" + line);
			if (line.startsWith(boundary)) break;
			sbuf.append(line + "\r\n");
		}
		// Null is also returned when the boundary follows immediately.
		if (sbuf.length() == 0) return null; // end of stream
		sbuf.setLength(sbuf.length() - 2); // cut off last CRLF
		return sbuf.toString();
	}

	protected String uploadFile(String boundary, String filename) throws IOException {
		WasfUtil wu = WasfUtil.getInstance();
		
		log.debug("Start uploadFile");
		
		String sFullFileName = "";
		String fnameVoluntary = Config.getProperty("fname.voluntary");

		log.debug("FilenameCheck = " + fnameVoluntary);
		log.debug("=========================" + dir + ", " + filename);
	
		
		// 화일명 처리 (임의화일명)
		if (fnameVoluntary != null && !fnameVoluntary.equals("false")) {
			sFullFileName = Config.getProperty("uploaddir.wasf", null);
			log.debug("=========================" + sFullFileName);
			sFullFileName += "/" + WasfUtil.getRandomString();
		} else {
			// filename has already had any client path removed by extractDispositionInfo.
			sFullFileName = dir + File.separator + filename;
		}
		
		log.debug("filename=" + sFullFileName);
		
		// file 만들기
		DataOutputStream out = new DataOutputStream(new FileOutputStream(
				sFullFileName));
		
		//Vector data를 byteArray 변환
		byte[] buffer = wu.vector2ByteArray(fData);
		
		try {
			// The last two bytes are the CRLF that comes before the boundary line and are not file
			// content. For example, content "abc" is stored as "abc\r\n" (5 bytes) and 3 bytes are
			// written.
			out.write(buffer, 0, buffer.length - 2);
			out.flush();
			out.close();
			//  Vector 데이터  삭제함.
			fData.removeAllElements();
		} catch (Exception e) {
			System.out.println("Error : " + e.toString());
			log.debug("End uploadFile");
			return "";
		}
		
		return sFullFileName;
	} // end uploadFile
	
	/*
	 * HashTable parameters에 name/value 넣기 (중복 받아들임)
	 */
	private void putParameters(String name, String value) {
		
		// Duplicate names keep every value in arrival order, and each new value grows the array by
		// one.
		String[] paramValues = getParameterValues(name);
		if (paramValues != null) {
			// Create a new value array
			String[] newValues = new String[paramValues.length + 1];
			// Copy the old values into the first part of the new
			// value array
			for (int i = 0; i < paramValues.length; i++) {
				newValues[i] = paramValues[i];
			}
			// Put the new value into the last slot of the new
			// value array
			newValues[paramValues.length] = value;
			// Put the new value array into the parameters table
			parameters.put(name, newValues);
		} else {
			// Create a new value array with just this value
			paramValues = new String[1];
			paramValues[0] = value;
			// Put the value array into the parameters table
			parameters.put(name, paramValues);
		}
	}

	// 내용의 separation boundary 추출한다.
    private String extractBoundary(String line) {
        int index = line.indexOf("boundary=");
        if (index == -1) {
            return null;
        } else {
        	String boundary = line.substring(index + 9); // 9 for "boundary="
        	// In the body every delimiter line is "--" plus the boundary. For example,
        	// "boundary=XyZ" gives "--XyZ".
        	boundary = "--" + boundary;
        	return boundary;
        }
    }
    
    //Content Disposition 내용중에서 정보를 추출한다.
    private String[] extractDispositionInfo(String line)
                                                        throws IOException {
        String[] dispInfo = new String[3];

        String origine = line;
        // Searches run on the lower-cased copy and the indexes are applied to the original, so
        // name and filename keep their case.
        line = origine.toLowerCase();

        int start = line.indexOf("content-disposition: ");
	    int end = line.indexOf(";");

        if (start == -1 || end == -1) {
        	throw new IOException("Content Disposiation이 잘못구성되었습니다 " + origine);
		}
        // 21 is the length of "content-disposition: ". For example, "Content-Disposition:
        // form-data; name=\"a\"" gives "form-data".
        String disposition = line.substring(start + 21, end);
        if (!disposition.equals("form-data")) throw new IOException("Invalid Content Disposition : " + disposition);
        
        // get the name data
	    start = line.indexOf("name=\"", end);
	    end = line.indexOf("\"", start + 7);

        if (start == -1 || end == -1) {
        	throw new IOException("Content Disposiation이 잘못구성되었습니다 " + origine);        	
        }
        // 6 skips over name=" so only the name between the quotes remains.
        String name = origine.substring(start + 6, end);
        String filename = null;
        
        // Get the filename(optional data)
	    start = line.indexOf("filename=\"", end + 2);
	    end = line.indexOf("\"", start + 10);
        if (start != -1 && end != -1) {
            // Everything went ok, so return the filename
            //start + 10 means the length of "filename=\"".
            filename = origine.substring(start + 10, end);
            // Only the part after the last / or \ is kept. For example, "C:\dir\a.txt" gives
            // "a.txt".
            int slash = Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));
            if (slash > -1) {
                filename = filename.substring(slash + 1); // past last slash
            }
            if(filename.equals("")){
				// 화일명이 없는경우 "unknown" 처리.
            	filename = "unknown";
            }
        }
        
        dispInfo[0] = disposition;
        dispInfo[1] = name;
        dispInfo[2] = filename;
        
        return dispInfo;
    }
    
	//line은 대소문자가 섞여 있음으로 소문자로 바꿔서 비교한다.
    private String extractContentType(String line) throws IOException {
        String contentType = null;

        String origine = line;
        line = origine.toLowerCase();
        if (line.startsWith("content-type")) {
            // get the content type
            int start = line.indexOf(" ");
            if (start == -1) {
            	throw new IOException("Content type이 잘못되었습니다... " + origine);        	
            } else {
            	// The value after the first space is returned lower-cased. For example,
            	// "Content-Type: Image/PNG" gives "image/png".
            	contentType = line.substring(start + 1);
            }
        } else if (line.length() != 0) {
            // no content type, so should be empty line
        	throw new IOException("Content-Disposition 다음라인이 잘못 되었습니다.." + origine);        	
        }
        return contentType;
    }   
}
