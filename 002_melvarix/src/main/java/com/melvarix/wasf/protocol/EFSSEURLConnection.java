package com.melvarix.wasf.protocol;

import com.melvarix.wasf.dsm.EFSSEContentHandler;

/**
 * efsse: a host exchange over a pooled Client, like efmap, answered in the SSE (delimited) form.
 */
public class EFSSEURLConnection extends EFMapURLConnection {
	public EFSSEURLConnection(Protocol u) {
		super(u);
	}

	public Object getContent() {
		return new EFSSEContentHandler(this.context).getContent(this);
	}
}
