/*
 * Lists the LMAP definitions found in a configured repository directory, returning each entry name
 * with its description as rows of a screen result. getLmapList reads the directory path from the
 * framework properties and returns the directory's entry names. execute loads each entry through
 * an LMapPool and reads its desc attribute. It then sets the header from makeHeader and the result
 * data on the response.
 */
package com.melvarix.ewc.service.admin;

import com.melvarix.ewc.service.ServiceData;
import com.melvarix.ewc.service.ServiceRequest;
import com.melvarix.ewc.service.ServiceResponse;
import com.melvarix.ewc.service.common.AbstractTransaction;
import com.melvarix.wasf.util.Config;
import com.melvarix.wasf.xmlhandler.LMapPool;
import com.melvarix.wasf.xmlmap.LMAP;

import java.io.File;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 프로그램명 LMapList.java
 */
public class LMapList extends AbstractTransaction
{

    static Log log = LogFactory.getLog(LMapList.class);
   
    /**
     * 기능 : LMap List 가져오기
     */
    public String[] getLmapList() 
    {
        String[] lmapList = null;
        
        Properties wasfConf = Config.getProperties();
        String dirName = wasfConf.getProperty("map.lmap.repository");
        
        File dirInfo = new File(dirName);
        // When the path is not a directory, null is returned instead of an empty array, so the
        // loop in execute throws and the result is set to -1.
        if(dirInfo.isDirectory())
            lmapList = dirInfo.list();        
        
        return lmapList;
    }
    
    /**
     * 기능 : LMap List 가져오기
     */
    public void execute(ServiceRequest req, ServiceResponse res) {
        
        log.debug("LMapListManager Constructor --- 시작");
        
        String tr_id = "";
        String tr_name = "";
        
        ServiceData resultData = null;        
        
        try {            
            String[] lmapList = getLmapList();            

            LMapPool mapPool = new LMapPool();
            LMAP templmp = null;
            
            resultData = new ServiceData("ResultData", 2, 3);            
            resultData.setTargetType("screen");
            // The column row and every data row use the same full-width bar as a separator. For
            // example, the first entry is stored under key "0" as its id, the bar and its
            // description.
            resultData.add("column","TR_ID｜TR_NAME");            
            
            for (int i = 0; i < lmapList.length; i++) 
            {
                tr_id = lmapList[i];
                templmp = mapPool.getLMap(tr_id);
                tr_name = templmp.getAttrValue("desc");
                resultData.add(String.valueOf(i), tr_id+"｜"+tr_name);
            }
            
            result = 20000;
        } catch(Exception e) {
            log.error(e.toString());
            
            // The header and result data are still added on failure, and resultData may be partly
            // filled or null.
            result = -1;
            errMsg = e.toString();
        }
        log.debug("LMAP LIst resultData: "+resultData);
        resultDataList.add(makeHeader());
        resultDataList.add(resultData);
        
        res.setServiceDataList(resultDataList);        
    }    
}
