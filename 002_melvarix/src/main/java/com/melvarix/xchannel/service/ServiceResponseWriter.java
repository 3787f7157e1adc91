/*
 * Contract for serializing a ServiceResponse onto an OutputStream, failing with IOException.
 */
package com.melvarix.xchannel.service;

import java.io.IOException;
import java.io.OutputStream;

public interface ServiceResponseWriter
{
	public void write(OutputStream out, ServiceResponse response)
		throws IOException;
}
