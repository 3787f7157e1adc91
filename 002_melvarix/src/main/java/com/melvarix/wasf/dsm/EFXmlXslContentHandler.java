/*
 * Takes a URL whose fragment names an XSL stylesheet after a colon, fetches the XML at that URL
 * with the fragment removed, transforms it with the stylesheet read from the configured XML
 * repository directory, and returns the output as a UTF-8 string. The constructor splits the URL
 * once and keeps both parts in fields, and getContent repeats the parse and transform on every
 * call. Failures are logged rather than thrown, so a caller gets an empty string.
 */
package com.melvarix.wasf.dsm;

import com.melvarix.wasf.util.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;

public class EFXmlXslContentHandler extends EFContentHandler
{
	static Log log = LogFactory.getLog( EFXmlXslContentHandler.class );
	private URL url;
	/**
	 * Stylesheet name relative to the repository directory.
	 */
	private String xslfile;

	public EFXmlXslContentHandler(Object xmlfile) {
		URL u = (URL) xmlfile;
		String ref = u.getRef(); 
		// Everything after the first colon of the fragment, e.g. "xsl:report.xsl" gives indexOf 3,
		// so substring(4) is "report.xsl"; with no colon, -1 + 1 is 0 and the whole fragment is
		// used.
		xslfile = ref.substring( (ref.indexOf(":") + 1) );
		
		String oldUrl = u.toExternalForm();
		String newUrl = oldUrl.substring(0, oldUrl.indexOf("#"));

		log.debug("OldURL=[" + oldUrl + "]" );
		log.debug("NewURL=[" + newUrl + "]" );
		
		try {
			url = new URL(newUrl);
		} catch(MalformedURLException me) {
			log.error(" [URL: "+u.toExternalForm()+"]", me);
			// Keeps the original URL so getContent still has a source to open.
			url = u;
		}
	}

	public Object getContent() {
		String path = Config.getProperty( "xml.repository" );
		String s_xslFile = path + File.separator + xslfile;
		
		FileInputStream inStream = null;
		ByteArrayOutputStream outStream = null;
		
		String result = "";

		log.debug("xslFile=[" + s_xslFile + "]" );				
		try {
			// Set system properties
			System.setProperty("javax.xml.transform.TransformerFactory",
				"org.apache.xalan.processor.TransformerFactoryImpl");
			// These system properties are JVM-wide and must be set before the newInstance calls
			// that read them; the later reset runs only when the transform completes without an
			// exception.
			System.setProperty("javax.xml.parsers.DocumentBuilderFactory",
				"org.apache.xerces.jaxp.DocumentBuilderFactoryImpl");
			System.setProperty("javax.xml.parsers.SAXParserFactory",
				"org.apache.xerces.jaxp.SAXParserFactoryImpl");

			// Create DOM Document with xml
			DocumentBuilderFactory dFactory = DocumentBuilderFactory.newInstance();
			dFactory.setNamespaceAware(true);
			// Do not resolve external entities of the fetched document
			dFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder dBuilder = dFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(url.openStream());

			// Define transformer
			TransformerFactory tFactory = TransformerFactory.newInstance();

			// Runs after the XML has already been fetched and parsed; the IOException is caught
			// below, so a rejected path ends with an empty result.
			if (!isInsideDirectory(path + File.separator, s_xslFile)) {
				throw new IOException("XSL file is not inside the repository: [" + s_xslFile + "]");
			}
			inStream = new FileInputStream(s_xslFile);
			// Create Transformer
			Transformer transformer = tFactory.newTransformer(new StreamSource(inStream));

			// Transform to ByteArrayOutputStream
			outStream = new ByteArrayOutputStream();
			// Output is buffered in memory before it is decoded as UTF-8.
			transformer.transform(new DOMSource(doc), new StreamResult(outStream));

			// Retrieve text string
			result = outStream.toString("UTF-8");
			log.debug("Result=[" + result + "]" );
			
			// Reset system property
			System.setProperty("javax.xml.parsers.DocumentBuilderFactory",
				"com.sun.xml.parser.DocumentBuilderFactoryImpl");
		} catch (Exception e) {
			log.error(e);
		} finally {
			try {
				inStream.close();
				outStream.close();
			} catch (IOException iE) {
				log.error( iE );
			} catch (Throwable t) {
				// streams that were never opened are null here
			}
			// Returning from finally makes the method return result on every path, so the caught
			// errors never reach the caller and result stays "" if the transform did not finish.
			return result;
		}
	}

	/**
	 * Canonical paths resolve "." and ".." segments, so "repo/../etc/x.xsl" is compared as its
	 * real location; the trailing separator keeps base "/repo" from matching "/repo2/x.xsl".
	 */
	private static boolean isInsideDirectory(String base, String file) throws IOException {
		String basePath = new File(base).getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return new File(file).getCanonicalPath().startsWith(basePath);
	}
}
