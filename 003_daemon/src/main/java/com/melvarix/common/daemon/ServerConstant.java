/*
 * Loads the daemon's settings from the DaemonConfig singleton into static fields once, when the
 * class is first used. Most keys are the SYSTEM_GBN_STR prefix plus a fixed suffix, so one
 * properties file can hold settings for several systems. Keys with a default fall back to it when
 * absent. Numeric keys without a default go straight to Integer.parseInt, so a missing or
 * non-numeric value throws during class initialization and any later use of the class fails too.
 */
package com.melvarix.common.daemon;

import com.melvarix.common.daemon.common.DaemonConfig;

/**
 * server상수값 입니다.
 * 
 */
public class ServerConstant
{
    /**
     * Must stay the first field, because static initializers run in textual order and every field
     * below reads through this instance.
     */
    public static DaemonConfig daemonConf = DaemonConfig.getInstance();

    /** 일반오류코드 **/
    public static String GENERAL_ERROR_CODE = daemonConf.getProperty(DaemonConfig.SYSTEM_GBN_STR + ".general.error.msg" + ".general.error.code");

    /** 일반오류메세지 **/
    public static String GENERAL_ERROR_MSG = daemonConf.getProperty(DaemonConfig.SYSTEM_GBN_STR + ".general.error.msg");

    /** 일반성공코드 **/
    public static String GENERAL_SUCCESS_CODE = daemonConf.getProperty(DaemonConfig.SYSTEM_GBN_STR + ".general.success.code");

    /** 일반 Thread Count **/
    public static int NORMAL_THREADS = Integer.parseInt(daemonConf.getProperty(DaemonConfig.SYSTEM_GBN_STR + ".threadcnt.min"));

    /** 최대 Thread count **/
    public static int MAX_THREADS = Integer.parseInt(daemonConf.getProperty(DaemonConfig.SYSTEM_GBN_STR + ".threadcnt.max"));

    /** MessageHead량 **/
    public static int PRE_READ_LEN = Integer.parseInt(daemonConf.getProperty(DaemonConfig.SYSTEM_GBN_STR + ".request.prefixedlen"));

    /** Socket TimeOut시간 **/
    public static int TIME_OUT = Integer.parseInt(daemonConf.getProperty(DaemonConfig.SYSTEM_GBN_STR + ".request.timeout"));

    /** Head Size **/
    public static int HEADLEN = Integer.parseInt(daemonConf.getProperty(DaemonConfig.SYSTEM_GBN_STR + ".parserMap.headlength", "200"));

    /** parserMap Cache Size **/
    public static int POOLSIZE = Integer.parseInt(daemonConf.getProperty(DaemonConfig.SYSTEM_GBN_STR + ".parserMap.cache.size", "5"));

    /** parserMap파일 경로 **/
    public static String parserMapPATH = daemonConf.getProperty(DaemonConfig.SYSTEM_GBN_STR + ".parserMap.repository.path", "/ibsap/melvarix/ibsApp/ibs/WEB-INF/maps/csv");

    /** parserMap파일 확장자 **/
    public static String parserMapEXT = daemonConf.getProperty(DaemonConfig.SYSTEM_GBN_STR + ".parserMap.ext", ".csv");

    /** 프로토콜 Head **/
    public static String HEAD = daemonConf.getProperty(DaemonConfig.SYSTEM_GBN_STR + ".parserMap.head", "head");

    /** 메시지구문 class **/
    public static String CLASS_NAME = daemonConf.getProperty(DaemonConfig.SYSTEM_GBN_STR + ".parserMap.class");

    /** 처리자 class **/
    public static String PRC_CLASS_NAME = daemonConf.getProperty(DaemonConfig.SYSTEM_GBN_STR + ".reqProc.class");

    /** 결과코드 키 **/
    public static String RESULT_CODE_K = "STATE_CODE";

    /** 결과메세지 키 **/
    public static String RESULT_MSG_K = "RESMSG";

    /** 실제 요청 처리자 pool **/
    public static int REQPRC_POOL = Integer.parseInt(daemonConf.getProperty(DaemonConfig.SYSTEM_GBN_STR + ".reqProc.pool.size", "10"));

    /** FixedLengthBase 사용여부 및 길이**/
    public static boolean isFixedLenBase = new Boolean(daemonConf.getProperty(DaemonConfig.SYSTEM_GBN_STR + ".Fixed.isFixed", "false")).booleanValue();

    /**
     * Defaults to 0 when unset. new Integer parses like parseInt, so text such as "abc" fails
     * class initialization just as the other numeric keys do.
     */
    public static int fixedLength = new Integer(daemonConf.getProperty(DaemonConfig.SYSTEM_GBN_STR + ".fixed.length", "0")).intValue();

    /** 테스트용 호출 키 **/
    public static String TEST_CALL_GBN = daemonConf.getProperty(DaemonConfig.SYSTEM_GBN_STR + ".testCallKey");

    /**
     * These three suffixes and the two result keys above are fixed in code and not read from
     * configuration.
     */
    public static String MSG_LMAP = "_MSG.lmp";
    
    public static String SLST_LMAP = "_SLST.lmp";
    
    public static String UDPT_LMAP = "_UDPT.lmp";

    /**
     * Builds one name=value line per setting for logging. It leaves out the error and success
     * codes, the fixed-length settings and the test call key.
     */
    public String toString()
    {
        StringBuffer sbuf = new StringBuffer();
        sbuf.append("\n");
        sbuf.append("SYSTEM_GBN_STR=" + DaemonConfig.SYSTEM_GBN_STR).append("\n");
        sbuf.append("NORMAL_THREADS=" + NORMAL_THREADS).append("\n");
        sbuf.append("MAX_THREADS=" + MAX_THREADS).append("\n");
        sbuf.append("PRE_READ_LEN=" + PRE_READ_LEN).append("\n");
        sbuf.append("TIME_OUT=" + TIME_OUT).append("\n");
        sbuf.append("HEADLEN=" + HEADLEN).append("\n");
        sbuf.append("parserMapPATH=" + parserMapPATH).append("\n");
        sbuf.append("parserMapEXT=" + parserMapEXT).append("\n");
        sbuf.append("HEAD=" + HEAD).append("\n");
        sbuf.append("POOLSIZE=" + POOLSIZE).append("\n");
        sbuf.append("CLASS_NAME=" + CLASS_NAME).append("\n");
        sbuf.append("PRC_CLASS_NAME=" + PRC_CLASS_NAME).append("\n");
        sbuf.append("REQPRC_POOL=" + REQPRC_POOL).append("\n");
        // The port key puts "common." before the system prefix, unlike the fields above. It is
        // also looked up again on every call rather than cached.
        sbuf.append("PORT=" + daemonConf.getProperty("common." + DaemonConfig.SYSTEM_GBN_STR + ".port")).append("\n");
        return sbuf.toString();
    }
}
