/*
 * Defines the status codes the service layer reports, as five-digit int constants. Every SUCCESS_
 * code starts with 2, and every ERROR_ code starts with 4, 5, 6, 8 or 9. Codes are grouped by
 * feature area in blocks of a hundred, for example approval at 201xx and 401xx, sequence at 203xx
 * and 403xx, and LOV at 405xx. The round value of each block carries the bare area name. Two codes
 * also have String forms for callers that handle codes as text.
 */
package com.melvarix.ewc.service;

/**
 * Holds only static constants and no state, so callers refer to its fields directly.
 */
public class ServiceState {

    public final static int SUCCESS_OK = 20000;
    /**
     * Built from the int when the class initialises, so it always equals SUCCESS_OK written as
     * text.
     */
    public final static String SUCCESS_OK_S = Integer.toString(SUCCESS_OK);

    /**
     * Heads the general errors 40001 to 40014, which belong to no single area.
     */
    public final static int ERROR_SYSTEM = 40000;
    public final static int ERROR_BAD_REQUEST = 40001;

    public final static int ERROR_UNAUTHORIZED = 40002;
    public final static int ERROR_FAILED_AUTHENTICATION = 40003;
    public final static int ERROR_USER_NOT_FOUND = 40004;
    public final static int ERROR_BAD_PASSWORD = 40005;
    public final static int ERROR_ALREADY_LOGIN = 40006;
    public final static int ERROR_SERVICE_NOT_FOUND = 40007;
    public final static int ERROR_SERVICE_UNAVAILABLE = 40008;
    public final static int ERROR_SERVICE_NOT_ALLOWED = 40009;
    public final static int ERROR_IO = 40010;
    public final static int ERROR_BAD_PROTOCOL = 40011;
    public final static int ERROR_NULL_RESPONSE = 40012;
    public final static int ERROR_UNKNOWN = 40013;
    public final static int ERROR_USER_IP = 40014;

    /**
     * 20101 to 20103 are the yes, no and cancel outcomes; the error block skips 40108 and 40109
     * before ERROR_UNKNOWN_APPROVAL.
     */
    public final static int SUCCESS_APPROVAL = 20100;
    public final static int SUCCESS_APPROVAL_YES = 20101;
    public final static int SUCCESS_APPROVAL_NO = 20102;
    public final static int SUCCESS_APPROVAL_CANCEL = 20103;
    public final static int ERROR_APPROVAL = 40100;
    public final static int ERROR_SUPERIOR_NOT_LOGIN = 40101;
    public final static int ERROR_FAILED_SUPERIOR_CONNECT = 40102;
    public final static int ERROR_TIME_OUT_APPROVAL = 40103;
    public final static int ERROR_CANCELED_APPROVAL = 40104;
    public final static int ERROR_APPROVAL_NOT_FOUND = 40105;
    public final static int ERROR_APPROVAL_DONE = 40106;
    public final static int ERROR_FAILED_APPROVAL_DB_CONNECT = 40107;
    public final static int ERROR_UNKNOWN_APPROVAL = 40110;

    public final static int ERROR_WASF = 40200;
    public final static int ERROR_LMP_NOT_FOUND = 40201;
    public final static int ERROR_LMP_NOT_WELLFORMED = 40202;
    public final static int ERROR_DB_DRIVER_NOT_FOUND = 40203;
    public final static int ERROR_FAILED_DB_CONNECT = 40204;
    public final static int ERROR_DB_TABLE_NOT_FOUND = 40205;
    public final static int ERROR_FAILED_HOST_CONNECT = 40206;
    public final static int ERROR_CANNOT_FOUND_TR = 40207;
    public final static int ERROR_NEED_APPROVAL = 40208; 

    /**
     * 20300 and 20301 tell a finished sequence from one with parts remaining; 40301 to 40308 cover
     * missing or bad key, index and grid index values.
     */
    public final static int SUCCESS_SEQUENCE_COMPLETED = 20300;
    public final static int SUCCESS_SEQUENCE_REMAINED = 20301;
    public final static int ERROR_SEQUENCE = 40300;
    public final static int ERROR_SEQUENCE_KEY_REQUIRED = 40301;
    public final static int ERROR_BAD_SEQUENCE_KEY = 40302;
    public final static int ERROR_SEQUENCE_INDEX_REQUIRED = 40303;
    public final static int ERROR_BAD_SEQUENCE_INDEX = 40304;
    public final static int ERROR_SEQUENCE_DATA_NOT_FOUND = 40305;
    public final static int ERROR_GRID_INDEX_REQUIRED = 40306;
    public final static int ERROR_BAD_GRID_INDEX = 40307;
    public final static int ERROR_SEQUENCE_INDEX_OUT_OF_BOUNDS = 40308;

    public final static int ERROR_CODE = 40400;
    public final static int ERROR_FAILED_CODE_DB_CONNECT = 40401;
    public final static int ERROR_NO_DATA_CODE = 40402;
    public final static int ERROR_NOT_CACHING = 40403;
    public final static int ERROR_CODE_NOT_FOUND_IN_CACHE = 40404;
    public final static int ERROR_ZIP_SEARCH_WORD_REQUIRED = 40405;
    public final static int ERROR_IS_NO_DATA_CODE = 40406;
    public final static int ERROR_FAIL_CONNECT_TO_CLIENT = 40407;
    public final static int ERROR_INVALID_CODE_NAME=40408;

    public final static int ERROR_LOV = 40500;
    public final static int ERROR_FAILED_LOV_DB_CONNECT = 40501;
    public final static int ERROR_PROTOCOL = 40502;
    public final static int ERROR_ARGUMENT_COUNT = 40503;
    public final static int ERROR_EXECUTE_QUERY = 40504;

    public final static int ERROR_AMOUNT = 40600;
    public final static int ERROR_FAILED_AMOUNT_DB_CONNECT = 40601;
    public final static int ERROR_FAILED_REPROCESS = 40602;

    /**
     * The transaction precheck success is in 204xx while its errors sit in 407xx, so an area's
     * success and error blocks need not share the same hundred.
     */
    public final static int SUCCESS_TRANSACTION_PRECHECK = 20400;
    public final static int ERROR_TRANSACTION_ERROR = 40700;
    public final static int ERROR_TRANSACTION_REJECTED = 40701;
    public final static int ERROR_TRANSACTION_SESSIONKEY = 40702;
    public final static int ERROR_TRANSACTION_TR_SEQ = 40703;

    public final static int ERROR_FILE = 40800;
    public final static int ERROR_FILE_UPLOAD_FAIL = 40801;
    public final static int ERROR_FILE_DOWNLOAD_FAIL = 40802;
    /**
     * ServiceVersionHandler.check reports 40902 to 40906 as literal strings, so those values
     * continue this block even though no constant here names them.
     */
    public final static int ERROR_VERSION = 40900;
    public final static int ERROR_VERSION_WRITEFILE = 40901;

    //Notify
    public final static int ERROR_NOTIFY = 50100;
    public final static int ERROR_NOTIFY_RECEIVE_INSERT = 50101;

    //BLS
    public final static int ERROR_BLS = 60000;
    public final static String ERROR_BLS_S = Integer.toString(ERROR_BLS);

    //SSO
    public final static int ERROR_SSO = 90000;
    public final static int ERROR_SSO_LOGINFAIL = 90001;
    public final static int ERROR_SSO_COOKIEFAIL = 90002;
    public final static int ERROR_SSO_SESSIONTIMEOUT = 90003;
    public final static int ERROR_SSO_STRANGERLOGIN = 90004;
    public final static int ERROR_SSO_IPINFOMATIONFAIL = 90005;
    
    //2nd
    public final static int ERROR_DBL_TRANSACTION = 90010;
    
    //Xbank
    public final static int ERROR_XBANK = 41000;
    public final static int ERROR_XBANK_TRANSACTION_NOT_FOUND = 41001;
    public final static int ERROR_XBANK_TRANSACTION_FAIL = 41002;
    public final static int ERROR_XBANK_NO_ASSENTLINE = 41003;
    public final static int ERROR_XBANK_ASSENTPROC = 41004;
    public final static int ERROR_XBANK_ASSENTCANCELPROC = 41005;
    
    /**
     * The gateway codes jump to 80013 to 80016, outside the 410xx Xbank block, so a test on the
     * 410xx range alone will not match them.
     */
    public final static int ERROR_XBANK_FAIL_GATEWAY_CONNECT = 80013;
    public final static int ERROR_XBANK_INCORRECT_GWIP_OR_PORT = 80014;
    public final static int ERROR_XBANK_GATEWAY_NETWORK = 80015;
    public final static int ERROR_XBANK_GATEWAY_NO_RESPONSE = 80016;
    

}
