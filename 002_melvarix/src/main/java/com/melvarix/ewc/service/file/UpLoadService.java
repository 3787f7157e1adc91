/*
 * Answers a file upload request. setRequest must be called before execute, which reads the
 * request's "file" entry and builds a response holding a header and an "@file" entry that echoes
 * the filename. The header flag is 20000 when the file's status is exactly "OK" and 40801
 * otherwise, with the matching message from the service resource. getResponse returns the response
 * object the constructor created.
 */
package com.melvarix.ewc.service.file;

import com.melvarix.ewc.service.Service;
import com.melvarix.ewc.service.ServiceData;
import com.melvarix.ewc.service.ServiceDataList;
import com.melvarix.ewc.service.ServiceManager;
import com.melvarix.ewc.service.ServiceRequest;
import com.melvarix.ewc.service.ServiceResource;
import com.melvarix.ewc.service.ServiceResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UpLoadService implements Service {

	private ServiceRequest req;
	private ServiceResponse res;
	private ServiceResource resource;

	static Log log = LogFactory.getLog(UpLoadService.class);

	public UpLoadService() {
		log.debug("UpLoadService Constructor --- 시작");
		res = new ServiceResponse();
		resource = ServiceManager.getServiceResource();
		log.debug("UpLoadService Constructor --- 끝");
	}

	public void setRequest(ServiceRequest req) {
		this.req = req;
	}

	public ServiceResponse getResponse() {
		return res;
	}

	public void execute() {
		log.debug("UpLoadService execute() --- 시작");

		ServiceDataList list = req.getServiceDataList();
		list.get("header");
		// Assumes a "file" entry is present and carries a status value.
		ServiceData file = list.get("file");

		log.debug("file name [" + file.get("filename") + "]");

		ServiceData resultData = null;
		// The echoed entry is typed as fileupload with data type 1 and carries only the filename.
		resultData = new ServiceData("@file");
		resultData.setTargetType("fileupload");
		resultData.setDataType(1);
		resultData.add("filename", file.get("filename"));

		ServiceDataList resultList = new ServiceDataList();

		String status = file.get("status");

		// The comparison is case-sensitive, so "ok" or any other status takes the 40801 branch.
		if (status.equals("OK")) {
			resultList.add(getHeader(new Integer(20000).toString(),
					resource.getServiceMessage(20000)));
		} else {
			resultList.add(getHeader(
					new Integer(40801).toString(),
					resource.getServiceMessage(40801)));
		}

		resultList.add(resultData);
		res.setServiceDataList(resultList);

		log.debug("UpLoadService execute() --- 종료");
	}

	private ServiceData getHeader(String flag, String message) {
		ServiceData header = new ServiceData("header", 1);
		header.add("flag", flag);
		header.add("message", message);

		return header;
	}
}
