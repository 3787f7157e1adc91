/*
 * Contract for parsing an InputStream into a ServiceRequest, failing with IOException.
 */
package com.melvarix.xchannel.service;

import java.io.IOException;
import java.io.InputStream;

public interface ServiceRequestReader
{
	public ServiceRequest read(InputStream in)
		throws IOException;
}
