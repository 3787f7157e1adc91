/*
 * Overwrites a named file under the service home's config directory with submitted text, backing
 * up the old file first, then reads the file back and returns its contents. execute takes
 * FILE_NAME and FILE_CONTENTS from the "fields" section, rejects names that resolve outside the
 * directory, copies the current file to a backup with a date-and-time suffix, saves the new text
 * with '|' turned into newlines, and returns the re-read text with line ends turned back into '|'.
 * Any failure yields only an error header.
 */
package com.melvarix.ewc.service.admin;

import com.melvarix.ewc.config.Configuration;
import com.melvarix.ewc.service.ServiceData;
import com.melvarix.ewc.service.ServiceDataList;
import com.melvarix.ewc.service.ServiceManager;
import com.melvarix.ewc.service.ServiceRequest;
import com.melvarix.ewc.service.ServiceResponse;
import com.melvarix.ewc.service.common.AbstractTransaction;
import com.melvarix.wasf.common.Global;
import com.melvarix.wasf.util.WasfUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WriteFile extends AbstractTransaction {

    static Log log = LogFactory.getLog(WriteFile.class);

    private Configuration config = ServiceManager.getConfiguration();

    public void execute(ServiceRequest req, ServiceResponse res) {

        ServiceDataList reqList = req.getServiceDataList();
        ServiceData section = reqList.get("fields");

        String file_name = section.get("FILE_NAME");
        String file_contents = section.get("FILE_CONTENTS");
        String path = config.getString("service.home") + File.separator + "config/";
        String rs = null;

        try {
        	// Comparing canonical paths stops names such as "../x.txt", which resolve to
        	// service.home/x.txt outside config/, before anything is copied or written.
        	if (!isWithinDirectory(new File(path), new File(path + file_name))) {
        		throw new IOException("invalid file name: " + file_name);
        	}
        	log.debug("src:" + path + file_name);
        	log.debug("dest:" + path + file_name + "." + Global.getInstance().get("date") + Global.getInstance().get("time"));
        	// The backup is taken before the overwrite, so the previous contents survive under the
        	// name plus the concatenated date and time values.
        	WasfUtil.getInstance().Copy(path + file_name,
        			path + file_name + "." + Global.getInstance().get("date") +Global.getInstance().get("time")
        	);
	        // In the request, '|' stands for a line break, so a literal '|' in the contents cannot
	        // be kept.
	        file_contents = file_contents.replace('|', '\n');
	        WasfUtil.getInstance().saveToFile(path + file_name, file_contents);
	        rs = fileToStringByLine(path + file_name);
        } catch (Exception e) {
            log.error("에러발생", e);
            // result and errMsg are inherited fields and are set before makeHeader is called.
            result = -1;
            errMsg = e.toString();
            resultDataList.add(makeHeader());
            res.setServiceDataList(resultDataList);
            return;
        }

        ServiceDataList resList = new ServiceDataList();
        ServiceData resHeader = new ServiceData("header", 1);

        // Code 20000 marks success, and its text comes from the resource messages.
        resHeader.add("flag", new Integer(20000).toString());
        resHeader.add("message", resource.getServiceMessage(20000));
        log.debug("resHeader: " + resHeader);

        ServiceData dataFree = new ServiceData("ResultData");
        dataFree.setTargetType("screen");

        dataFree.add("FILE_CONTENTS", rs);
        log.debug("dataFree: " + dataFree);

        resList.add(resHeader);
        resList.add(dataFree);

        log.debug("마지막 결과입니다... ["+ resList.toString());

        res.setServiceDataList(resList);
    }

  /**
   * The trailing separator keeps a sibling such as /home/configX/a from matching the base
   * /home/config.
   */
  private boolean isWithinDirectory(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
        }
        return target.getCanonicalPath().startsWith(basePath);
  }

  /**
   * The stream is closed in finally and close errors are ignored; the reader uses the platform
   * default charset.
   */
  public String fileToStringByLine(String filename) throws IOException {
        FileInputStream in = null;
        try {
                in = new FileInputStream(filename);
                return toStringListByLine(new InputStreamReader(in));
        }
        finally {
                if (in != null) {
                        try {
                                in.close();
                        }
                        catch (IOException ignore) {
                        }
                }
        }
  }

  /**
   * readLine drops each line ending and a '|' is added after every line, so "a\nb" becomes "a|b|"
   * and an empty file gives "".
   */
  public String toStringListByLine(Reader in) throws IOException {
        String line;
        BufferedReader bin;
        if (in instanceof BufferedReader) {
                bin = (BufferedReader) in;
        }
        else {
                bin = new BufferedReader(in);
        }

        StringBuffer sb = new StringBuffer();
        while ((line = bin.readLine()) != null) {
        	log.debug(line);
        	sb.append(line);
        	sb.append("|");
        }

        return sb.toString();
  }

}
