/*
 * Serves SQL text by ID from XML query-map files, caching each mapFile.queryID entry in a static
 * table shared by all instances. getQuery looks up the cache, re-reads the file time on a hit, and
 * re-parses via setQuery when the file is newer; setQuery runs a SAX parse with a QueryMapHandler
 * and records an error message on failure, which getQuery logs at debug level.
 */
package com.melvarix.hanacms.util;

import com.melvarix.ewc.service.ServiceManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class xBankQueryUtil {

	static Log log = LogFactory.getLog(xBankQueryUtil.class);

	private static Hashtable m_queryHash;
	private String m_querypath;
	private String m_errMsg;

	public xBankQueryUtil(){
		// The configured path is prefixed directly to the file name, so it must end with a
		// separator: "/q/" plus "user" gives "/q/user.q".
		m_querypath = ServiceManager.getConfiguration().getString("derby.querypath");
		if( m_queryHash == null ){
			m_queryHash = new Hashtable();
		}
	}

	public String getQuery( String mapFile, String queryID ) {
		if( mapFile == null || queryID == null ){
			m_errMsg = "[" + mapFile + "." + queryID + "]" + "를 확인해 주시기 바랍니다.";
			return null;
		}

		xBankQuery bq = null;
		String retQuery = null;
		boolean isParsing = false;
		long newLastModified = 0;

		String findKey = mapFile + "." + queryID;

		bq = (xBankQuery)m_queryHash.get( findKey );

		if( bq == null ){
			// Query not cached yet
			isParsing = true;
		}else{
			// File.lastModified returns 0 for a missing file, so deleting the map keeps serving
			// the cached query.
			newLastModified = getNewLastModified(mapFile);
			if( bq.isChanged( newLastModified ) ){
				isParsing = true;
			}
		}

		if( isParsing ){
			retQuery = setQuery( mapFile, queryID );
			if( retQuery != null ){
				if( bq == null ) {
					bq = new xBankQuery();
				}else{
					m_queryHash.remove(findKey);
				}
				// On a cache miss newLastModified is still 0, since the file time is read only on
				// a hit.
				bq.setLastModifed(newLastModified);
				bq.setQuery( retQuery );
				m_queryHash.put( findKey, bq );
			}
		}else{
			retQuery = bq.getQuery();
		}

		// A failed re-parse leaves the older cache entry in place but still returns null.
		if( retQuery == null )
			log.debug( m_errMsg );

		return retQuery;
	}

	private long getNewLastModified( String mapFile ){
		File f = new File( m_querypath + mapFile + ".q" );
		return f.lastModified();
	}

	private String setQuery( String mapFile, String queryID ) {
		XMLReader xr;

		String retQuery = null;

		FileReader fp = null;

		try {
			xr = (XMLReader)XMLReaderFactory.createXMLReader( "org.apache.xerces.parsers.SAXParser" );
			xr.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			xr.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );

			QueryMapHandler lh = new QueryMapHandler();

			xr.setContentHandler(lh);

			fp = new FileReader( m_querypath + mapFile + ".q" );
			xr.parse( new InputSource(fp) );

			retQuery = (String)lh.getQuery( queryID );

			if( retQuery == null ){
				m_errMsg = "file [" + m_querypath + mapFile + ".q]" + "에 id가 없습니다. map을 확인해 주세요.";
			}

		}catch( FileNotFoundException fnfe ){
			m_errMsg = fnfe.getMessage();
		}catch( Exception e ){
			e.printStackTrace();
		}finally{
			if( fp != null ){
				try{
					fp.close();
				}catch( Exception e ){}
			}
		}

		return retQuery;
	}
}
