/*
 * Cache entry pairing a query string with the file modification time it was read at.
 */
package com.melvarix.hanacms.util;

public class xBankQuery {

	private long lastModified;
	private String query;

	public xBankQuery(){
	}

	public void setLastModifed( long lastModified ){
		this.lastModified = lastModified;
	}

	public void setQuery( String query ){
		this.query = query;
	}

	public boolean isChanged( long newLastModified ){
		boolean isChange = false;

		// Strictly newer only: stored 1000 and new 1000 reports no change.
		if( newLastModified > lastModified )
			isChange = true;

		return isChange;
	}

	public String getQuery(){
		return query;
	}
}
