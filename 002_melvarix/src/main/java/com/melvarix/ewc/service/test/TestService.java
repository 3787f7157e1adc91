/*
 * Answers a request by reading a canned response from a file in a configured repository directory,
 * picked by the header's transactionNo. The constructor loads configuration, then the caller sets
 * the request, calls execute and reads the response.
 */
package com.melvarix.ewc.service.test;

import com.melvarix.ewc.config.Configuration;
import com.melvarix.ewc.service.IniServiceRequestReader;
import com.melvarix.ewc.service.Service;
import com.melvarix.ewc.service.ServiceData;
import com.melvarix.ewc.service.ServiceDataList;
import com.melvarix.ewc.service.ServiceManager;
import com.melvarix.ewc.service.ServiceRequest;
import com.melvarix.ewc.service.ServiceRequestReader;
import com.melvarix.ewc.service.ServiceResponse;
import com.melvarix.ewc.util.ExceptionUtilities;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TestService implements Service
{
	static Log log = LogFactory.getLog(TestService.class);
	
	private String repository;
	private int maximumCapacity;
	private ServiceRequest req;
	private ServiceResponse res;
	private ServiceRequestReader reader;

	public TestService()
	{
		initialize();
	}

	public void setRequest(ServiceRequest req)
	{
		// Must be set before execute, which reads the header from it.
		this.req = req;
	}

	public ServiceResponse getResponse()
	{
		return res;
	}

	public void execute()
	{
		System.out.println("testService execute");
		try
		{
			ServiceDataList reqList = req.getServiceDataList();
			ServiceData header = reqList.get("header");
			String transactionNo = header.get("transactionNo");

			String filename;
			// Missing or empty transactionNo gives "simple.dat", and "A100" gives "A100.dat". A
			// slash or backslash is rejected so the name cannot leave the repository directory.
			if (transactionNo == null || transactionNo.length() == 0)
				filename = "simple.dat";
			else if (transactionNo.indexOf('/') >= 0 || transactionNo.indexOf('\\') >= 0)
				throw new IOException("invalid transactionNo : [" + transactionNo + "]");
			else
				filename = transactionNo + ".dat";

			if (log.isDebugEnabled())
				log.debug("transactionNo = [" + transactionNo + "], filename = [" + filename + "]");

			// On a rejected transactionNo this line is never reached, so the previous response
			// stays. On a read failure the new response has no data list.
			res = new ServiceResponse();
			ServiceDataList resList = getServiceDataList(filename);
			res.setServiceDataList(resList);
		}
		catch (IOException ex)
		{
			// Failures are only logged; execute returns normally.
			if (log.isErrorEnabled())
				log.error("IOException : " + ExceptionUtilities.toString(ex));
		}
	}

	private ServiceDataList getServiceDataList(String filename) throws IOException
	{
		FileInputStream in = null;
		BufferedInputStream bin = null;
		try
		{
			in = new FileInputStream(repository + "/" + filename);
			bin = new BufferedInputStream(in);

			// The file is parsed as an INI request, and only its data list becomes the response.
			ServiceRequest req = reader.read(bin);
			return req.getServiceDataList();
		}
		finally
		{
			if (bin != null)
				try { bin.close(); } catch (IOException ex) {}
			if (in != null)
				try { in.close(); } catch (IOException ex) {}
		}
	}

	/**
	 * Runs from the constructor, so ServiceManager's configuration must be ready before a
	 * TestService is built.
	 */
	private void initialize()
	{
		Configuration conf = ServiceManager.getConfiguration();
		
		repository = conf.getString("repository.test");
		maximumCapacity = conf.getInt("service.test.maximumCapacity");
		reader = new IniServiceRequestReader();
	}
}
