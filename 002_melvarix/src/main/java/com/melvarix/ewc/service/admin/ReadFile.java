/*
 * Serves the text of a file named in the request from the config folder under service.home.
 * execute takes FILE_NAME from the request's fields entry and checks with isInsideDirectory that
 * the path resolves inside that folder. It then reads the file through fileToStringByLine, which
 * passes the stream to toStringListByLine. Non-null text yields a 20000 header plus a ResultData
 * entry holding FILE_CONTENTS; a rejected name or a read error yields only a 40000 header.
 */
package com.melvarix.ewc.service.admin;

import com.melvarix.ewc.config.Configuration;
import com.melvarix.ewc.service.ServiceData;
import com.melvarix.ewc.service.ServiceDataList;
import com.melvarix.ewc.service.ServiceManager;
import com.melvarix.ewc.service.ServiceRequest;
import com.melvarix.ewc.service.ServiceResponse;
import com.melvarix.ewc.service.common.AbstractTransaction;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReadFile extends AbstractTransaction{

    static Log log = LogFactory.getLog(ReadFile.class);

    private Configuration config = ServiceManager.getConfiguration();

    public ReadFile() {

    }

    public void execute(ServiceRequest req, ServiceResponse res) {


        ServiceDataList resultDataList = null;

        ServiceDataList reqList = null;
        ServiceData reqData = null;
        ServiceData resHeader = null;
        ServiceData resultData = null;

        String file_name = null;
        String file_path = null;

        reqList = req.getServiceDataList();
        reqData = reqList.get("fields");

        file_name = reqData.get("FILE_NAME");
        // The folder string already ends in a slash, so file_name is appended with no separator;
        // the check and the read use the same concatenated path.
        file_path = config.getString("service.home") + File.separator + "config/";

        resultDataList = new ServiceDataList();
        resHeader = new ServiceData("header", 1);

        String rs = null;

        try {
            // An IOException from resolving or reading is only logged, so it ends in the 40000
            // branch just like a rejected name.
            if (isInsideDirectory(new File(file_path), new File(file_path + file_name))) {
                rs = this.fileToStringByLine(file_path + file_name);
            } else {
                log.error("Read File Error : invalid file name " + file_name);
            }
        } catch (IOException ex) {
            log.error("Read File Error : " + ex);
        }

        // An empty file gives an empty but non-null string and so counts as success.
        if (rs != null) {
            resHeader.add("flag", new Integer(20000).toString());
            resHeader.add("message", resource.getServiceMessage(20000));


            resultData = new ServiceData("ResultData");
            resultData.setTargetType("screen");

            resultData.add("FILE_CONTENTS", rs);


            resultDataList.add(resHeader);

            resultDataList.add(resultData);


        } else {
            resHeader.add("flag", new Integer(40000).toString());
            resHeader.add("message", resource.getServiceMessage(40000));
            resultDataList.add(resHeader);
        }

        res.setServiceDataList(resultDataList);

    }

    /**
     * Canonical paths resolve .. segments and symbolic links, so a name like ../x that leaves the
     * folder fails. The appended separator stops a sibling such as /a/config2/f from matching base
     * /a/config.
     */
    private static boolean isInsideDirectory(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return target.getCanonicalPath().startsWith(basePath);
    }

    public String fileToStringByLine(String filename) throws IOException {
        FileInputStream in = null;
        try {
            in = new FileInputStream(filename);
            return toStringListByLine(new InputStreamReader(in));
        } finally {
            // Runs even when reading throws; an error on close is swallowed so the read result or
            // its exception is what the caller sees.
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException ex) {
                }
            }
        }
    }

    public String toStringListByLine(Reader in) throws IOException {
        // Line terminators are dropped and each line, the last included, is followed by |, so
        // lines a and b give a|b|.
        BufferedReader bin = (in instanceof BufferedReader) ? (BufferedReader) in : new BufferedReader(in);
        StringBuffer sb = new StringBuffer();
        String line = bin.readLine();
        while (line != null) {
            sb.append(line).append("|");
            line = bin.readLine();
        }
        return sb.toString();
    }

}
