/*
 * Answers a file-download request by reading a directory and file name from the request's "file"
 * data and building a response list with a status header and, when neither name has a ".."
 * segment, a download entry with the joined path. Callers set the request, call execute, then read
 * the response.
 */
package com.melvarix.ewc.service.file;

import com.melvarix.ewc.service.Service;
import com.melvarix.ewc.service.ServiceData;
import com.melvarix.ewc.service.ServiceDataList;
import com.melvarix.ewc.service.ServiceManager;
import com.melvarix.ewc.service.ServiceRequest;
import com.melvarix.ewc.service.ServiceResource;
import com.melvarix.ewc.service.ServiceResponse;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DownLoadService implements Service {

	private ServiceRequest req;
	private ServiceResponse res;
	private ServiceResource resource;

	static Log log = LogFactory.getLog(DownLoadService.class);

	public DownLoadService() {
		log.debug("DownLoadService Constructor --- 시작");
		res = new ServiceResponse();
		// Supplies the message text for each status code used in execute.
		resource = ServiceManager.getServiceResource();
		log.debug("DownLoadService Constructor --- 끝");
	}

	public void setRequest(ServiceRequest req) {
		this.req = req;
	}

	public ServiceResponse getResponse() {
		return res;
	}

	public void execute() {
		log.debug("DownLoadService execute() --- 시작");

		ServiceDataList list = req.getServiceDataList();
		list.get("header");
		ServiceData file = list.get("file");

		log.debug("file name [" + file.get("filename") + "]");

		ServiceDataList resultList = new ServiceDataList();

		File fdir = new File(file.get("filedir"));
		File fpath = new File(fdir, file.get("filename"));
		// For example, "a/../b" splits into "a", "..", "b" and fails, while "a..b" is one segment
		// and passes.
		boolean safePath = !hasParentSegment(file.get("filedir"))
				&& !hasParentSegment(file.get("filename"));

		ServiceData resultData = null;
		resultData = new ServiceData("@file");
		resultData.setTargetType("filedownload");
		resultData.setDataType(4);

		resultData.add("filename", file.get("filename"));
		resultData.add("filepath", fpath.toString());

		// Code 20000 needs both the check and an existing file; every other case, including a
		// failed check, gets 40802.
		if (safePath && fpath.exists()) {
			resultList.add(getHeader(new Integer(20000).toString(),
					resource.getServiceMessage(20000)));
		} else {
			resultList.add(getHeader(
					new Integer(40802).toString(),
					resource.getServiceMessage(40802)));
		}

		// A missing file still gets the entry; only a ".." segment drops it, leaving just the
		// error header.
		if (safePath) {
			resultList.add(resultData);
		}
		res.setServiceDataList(resultList);

		log.debug("DownLoadService execute() --- 종료");
	}

	private static boolean hasParentSegment(String name) {
		if (name == null) {
			return false;
		}
		// Splits on forward and back slashes alike; a null name counts as having no such segment.
		String[] parts = name.split("[/\\\\]");
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].equals("..")) {
				return true;
			}
		}
		return false;
	}

	private ServiceData getHeader(String flag, String message) {
		ServiceData header = new ServiceData("header", 1);
		header.add("flag", flag);
		header.add("message", message);

		return header;
	}

}
