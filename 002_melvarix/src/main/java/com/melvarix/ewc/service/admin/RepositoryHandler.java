package com.melvarix.ewc.service.admin;

import java.io.File;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Maps each file's path, minus the root prefix, to its formatted last-modified time, walking
 * subdirectories recursively.
 */
public class RepositoryHandler {
    static Log log = LogFactory.getLog(RepositoryHandler.class);
    private String rootPath;
    private AdminUtil oUtil = new AdminUtil();
    public int iRepoNameLength;

    /** Constructor **/
    public RepositoryHandler(String strRootPath) {
        rootPath = strRootPath;
        // Every path must start with the root path, since keys drop this many leading characters:
        // root "/repo/" (6) turns "/repo/a/b.txt" into "a/b.txt".
        iRepoNameLength = strRootPath.length();
    }

    /**
     * Function Name : GetFileList
     *  - 패키지내의 파일에 대한 리스트(서브패키지 포함)가 만들어짐.
     *
     * @param strTranNo
     * @param strSubPath
     * @param htRepoData
     * @return int - 항상 0
     */
    public int GetFileList(String strTranNo, String strSubPath, Hashtable htRepoData) {
        log.debug("START GetFileList ");
        String strFile = new String();
        String strPath = new String();

        // Entry names are appended with no separator, so strSubPath must end with one.
        strPath = strPath + strSubPath;

        File oFile = new File(strPath);

        log.debug("FileList Directory = " + strPath);

        try {
            // list() returns null for a non-directory or I/O error, and the length check then
            // throws into the catch below.
            String[] strarr = oFile.list();

            for (int i = 0; i < strarr.length; i++) {
                strFile = new String();
                strFile = strPath + strarr[i];

                // 파일인지 디렉토리인지 검사를 한다.
                // 디렉토리이면 GetFileList 분기
                // 파일이면 리스트버퍼에 추가수행
                File fFile = new File(strFile);

                if (fFile.isDirectory()){
                    String str = new String(strSubPath);
                    str = str + strarr[i];
                    str = str + File.separator;

                    //  더 이상 진행하지 않고 자기 자신을 다시 호출한다.
                    GetFileList(strTranNo, str, htRepoData);
                }
                // 디렉토리가 아니고 파일이면 다음 과정을 수행한다
                else {
                    long lLastModified = fFile.lastModified();
                    String strTime = oUtil.lastModifiedString(lLastModified);
                    htRepoData.put(GetHtRepoKeyName(strSubPath + strarr[i]), strTime);
                }
            }
        } catch (Exception ex) {
            log.debug("Err = " + ex.toString());
        }
        log.debug("END GetFileList");
        return 0;
    }

    /** 루트 경로 길이만큼 앞부분을 잘라낸 키 이름을 만든다. **/
    private String GetHtRepoKeyName(String strName){
        int iLen = strName.length();
        String strRet = strName.substring(iRepoNameLength,iLen);

        return strRet;
    }

}
