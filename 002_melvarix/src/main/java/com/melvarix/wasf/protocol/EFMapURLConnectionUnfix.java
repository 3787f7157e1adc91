package com.melvarix.wasf.protocol;

import com.melvarix.wasf.dsm.EFMapContentHandlerUnfix;

/**
 * efmapunfix: a host exchange over a pooled Client, like efmap, whose answer has no fixed length.
 */
public class EFMapURLConnectionUnfix extends EFMapURLConnection {
	public EFMapURLConnectionUnfix(Protocol u) {
		super(u);
	}

	public Object getContent() {
		return new EFMapContentHandlerUnfix(this.context).getContent(this);
	}
}
