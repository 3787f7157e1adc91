/*
 * Builds a fresh version listing of the screen package with MakeVersionIni, compares each
 * component entry against the INI file already saved in the package directory, and returns a grid
 * that labels every entry "유지" (same) or "변경" (changed). execute reads the request's cmd field,
 * and only "build" saves the new listing. The response header carries flag 20000 on success or
 * 40901 otherwise, and the grid is sent only on success. makeGridRow turns delimited strings into
 * a fixed number of "｜"-separated cells, and getComparedProperty appends the status cell.
 */
package com.melvarix.ewc.service.admin;

import com.melvarix.ewc.config.Configuration;
import com.melvarix.ewc.service.ServiceData;
import com.melvarix.ewc.service.ServiceDataList;
import com.melvarix.ewc.service.ServiceManager;
import com.melvarix.ewc.service.ServiceRequest;
import com.melvarix.ewc.service.ServiceResponse;
import com.melvarix.ewc.service.admin.util.IniSection;
import com.melvarix.ewc.service.admin.util.MakeVersionIni;
import com.melvarix.ewc.service.admin.util.SimpleIniParser;
import com.melvarix.ewc.service.admin.util.StringComparator;
import com.melvarix.ewc.service.common.AbstractTransaction;
import com.melvarix.ewc.util.StringUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VersionManager extends AbstractTransaction {
	private String packageDir = null;
	private String outputFilename = null; //목표파일명.
	private String appFilename = null; //응용프로그램명.

	private String COMP_SECTION = null;
	private String INFO_SECTION = null;
	private String MODIFYDATE = null;

	private String screenDir;

    static Log log = LogFactory.getLog(VersionManager.class);

    public VersionManager() {
    	Configuration conf = ServiceManager.getConfiguration();
		// The same directory is the scan root for build and the location of the saved INI used as
		// the comparison baseline.
		packageDir = conf.getString("service.version.screenDir");
		outputFilename = conf.getString("service.version.outputFilename");
		appFilename = conf.getString("service.version.appFilename");

		COMP_SECTION = conf.getString("service.version.COMP_SECTION");
		INFO_SECTION = conf.getString("service.version.INFO_SECTION");
		MODIFYDATE = conf.getString("service.version.MODIFYDATE");
    }

    public void execute(ServiceRequest req, ServiceResponse res) {
    	log.debug("VersionManager실행 시작");
        ServiceDataList reqList = req.getServiceDataList();
        reqList.get("header");
        ServiceData user = reqList.get("fields");

        String cmd = user.get("cmd");
        // A missing or blank cmd falls back to "view", so a bare request still gets the listing
        // without saving anything.
        if (cmd == null || cmd.trim().length() == 0)
        	cmd = "view";

        log.debug("versionmanager cmd = ["+ cmd+"]");

        boolean result = false;
        String modifyDate = "";
        ArrayList resultGrid1 = new ArrayList();

        SimpleIniParser newSimpleIniParser = new SimpleIniParser();

        MakeVersionIni makeVer = new MakeVersionIni();
	    try {
	        // If build returns false, nothing is compared and result stays false, so the response
	        // has the 40901 header and no grid.
	        if (makeVer.build(packageDir, outputFilename, appFilename)) {
	            newSimpleIniParser.load(makeVer.getContent());

	    		IniSection iniSection_new = newSimpleIniParser.getSection(COMP_SECTION);

	    		String[] keyList_new = iniSection_new.getKeyList();
	    		// Sorting the keys fixes the grid row order, which follows StringComparator.
	    		Arrays.sort(keyList_new, new StringComparator());

	    		File iniFile = new File(packageDir + File.separator + outputFilename);

	    		if (iniFile.exists()) {
	    			SimpleIniParser oldSimpleIniParser = new SimpleIniParser();
	    			oldSimpleIniParser.load(new FileInputStream(iniFile));

	    			IniSection iniSection_old = oldSimpleIniParser.getSection(COMP_SECTION);

	    			// On the first run this stays empty, because no saved file exists.
	    			modifyDate = oldSimpleIniParser.getSection(INFO_SECTION).getProperty(MODIFYDATE);

	    			for (int i=0; i<keyList_new.length; i++) {
	    				// Each row starts with the key split into PATH and FILENAME cells, then
	    				// three property cells and the status. A key absent from the old file gets
	    				// "변경", because String.equals(null) is false.
	    				resultGrid1.add (
	    							makeGridRow(keyList_new[i], "\\\\", 2, false) +
									getComparedProperty(
		    							iniSection_new.getProperty(keyList_new[i]),
		    							iniSection_old.getProperty(keyList_new[i]))
								);
	    			}
	    		} else {
					//최초의 경우.
					for (int i=0; i<keyList_new.length; i++) {
	    				// With no saved baseline, every entry is reported as changed.
	    				resultGrid1.add (
	    							makeGridRow(keyList_new[i], "\\\\", 2, false) + "｜" +
									makeGridRow(iniSection_new.getProperty(keyList_new[i]), ",", 3, true) + "｜"+ "변경"
								);
	    			}
			    }

	    		// Any cmd other than "build" or "view" leaves result false, so the computed grid
	    		// is discarded and the failure header is sent.
	    		if(cmd.equals("build")) {
	    		   result = makeVer.save(packageDir, outputFilename);
	    		} else if (cmd.equals("view")) {
	    		   result = true;
	    		}
	    	}
	    } catch (IOException e) {
	    	System.err.println (e.getMessage());
	    	log.debug(e.getMessage());
	    }

        ServiceDataList resList = new ServiceDataList();

        ServiceData resHeader = new ServiceData("header", 1);

        if (result) {
        	resHeader.add("flag", new Integer(20000).toString());
        	resHeader.add("message", resource.getServiceMessage(20000));
        } else {
        	resHeader.add("flag", new Integer(40901).toString());
            resHeader.add("message", resource.getServiceMessage(40901));
        }

        resList.add(resHeader);

        if (result) {
	        ServiceData dataFree = new ServiceData("free1");
	        dataFree.setTargetType("screen");

	        dataFree.add("PACKAGE_DIR", packageDir);
	        dataFree.add("OUTPUT_FILENAME", outputFilename);
	        dataFree.add("APPNAME", appFilename);
	        dataFree.add("MODIFYDATE", modifyDate);

	        resList.add(dataFree);

	        //grid data
	        ServiceData gridRow = new ServiceData("tb1");
	        gridRow.setTargetType("screen");
	        gridRow.setDataType(3);
	        // The six column names match each row: two cells from the key, three from the property
	        // and one status.
	        gridRow.add("column", "PATH｜FILENAME｜FILESIZE｜MODIFYDATE｜ATTRIBUTE｜CHANGE");

	        for (int i=0; i<resultGrid1.size(); i++)
	        	gridRow.add(String.valueOf(i), (String)resultGrid1.get(i));

	        resList.add(gridRow);
		}

        res.setServiceDataList(resList);
    }

    /**
     * Counts keys of the first section whose values differ in the second, plus any size surplus of
     * the second. For example, {a=1,b=2} against {a=1,b=3,c=4} gives 1 for b plus 3-2, so 2.
     */
    public int getCompareIniSectionConut(IniSection iniSection1, IniSection iniSection2) {
    	StringComparator sComparator = new StringComparator();
    	String[] keyList1 = iniSection1.getKeyList();
    	Arrays.sort(keyList1, sComparator);
    	int diffCnt = 0;
    	boolean[] bools = new boolean[keyList1.length];
    	for (int i=0; i<keyList1.length; i++)
    		if (!iniSection1.getProperty(keyList1[i]).equals(iniSection2.getProperty(keyList1[i])))
    			diffCnt++;

    	if (iniSection1.size() < iniSection2.size())
    		diffCnt += (iniSection2.size() - iniSection1.size());

    	return diffCnt;
    }

    public String makeGridRow(String source, String separator, int colCount, boolean rightMerge) {
    	StringBuffer buff = new StringBuffer();
    	// The two-backslash marker means split on a single backslash. Those pieces are later
    	// rejoined with "/" instead.
    	String[] tempList = StringUtilities.split(source, "\\\\".equals(separator) ? "\\" : separator);

    	if ("\\\\".equals(separator))
    		separator = "/";

    	String[] list = null;
    	// Extra pieces are folded into the last cell when rightMerge is true, otherwise into the
    	// first. For example, "a\b\c\f.txt" with 2 columns gives "a/b/c｜f.txt", and "10,20,30,40"
    	// with 3 columns and rightMerge gives "10｜20｜30,40".
    	if (tempList.length > colCount) {
    		list = new String[colCount];
    		if (rightMerge) {
    			for (int i= colCount; i<tempList.length; i++)
    				tempList[colCount-1] = tempList[colCount-1] + separator + tempList[i];

    			System.arraycopy(tempList, 0, list, 0, list.length);
    		} else {
		    	list[0] = tempList[0];
		    	for (int i=1; i<=(tempList.length-colCount); i++) {
		    		list[0] = list[0] + separator + tempList[i];
		    	}
		    	// Copies the last colCount-1 pieces, which start right after the ones merged into
		    	// list[0].
		    	System.arraycopy(tempList, tempList.length-colCount+1, list, 1, list.length-1);
    		}
    	} else {
    		// A bare filename gets "./" as its path, so the path cell is never left as the name.
    		if (tempList.length == 1 && !rightMerge) {
    			tempList = new String[] {"./", tempList[0]};
    		}
    		list = tempList;
    	}

    	int cnt;
    	// A null piece is written as a space so the cell still exists.
    	for (cnt = 0; cnt<colCount && cnt < list.length; cnt++)
    		if (cnt == 0)
    			buff.append(list[cnt]);
			else
    			buff.append("｜").append(list[cnt] == null ? " " : list[cnt]);

    	// Pads rows that had fewer pieces with empty cells, so every row has colCount cells.
    	for (; cnt<colCount; cnt++)
    		if (cnt != 0) {
    			buff.append("｜");
			}

    	return buff.toString();
    }

    public String getComparedProperty(String property1, String property2) {
    	StringBuffer buff = new StringBuffer();

        buff.append("｜").append(makeGridRow(property1, ",", 3, true));

    	// The whole raw property strings are compared, not the split cells.
    	if (property1.equals(property2))
    		buff.append("｜").append("유지");
    	else
    		buff.append("｜").append("변경");

        return buff.toString();
    }

}
