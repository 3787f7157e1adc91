/*
 * Defines integer status codes shared across the service layer, grouped so that each block of one
 * hundred covers one area. Success codes run from 20000 to 20400, and error codes start at 40000.
 * The block names the area, as 40100 to 40110 for approval or 40300 to 40308 for sequences. Each
 * area opens with a general code ending in 00, followed by specific ones. Two codes also come as
 * strings for comparing against text fields.
 */
package com.melvarix.xchannel.service;

public class ServiceState {
	public static final int SUCCESS_OK = 20000;
	/**
	 * String form of SUCCESS_OK, "20000", computed once when the class loads, for comparison with
	 * codes held as text.
	 */
	public static final String SUCCESS_OK_S = Integer.toString(SUCCESS_OK);

	public static final int ERROR_SYSTEM = 40000;
	public static final int ERROR_BAD_REQUEST = 40001;
	public static final int ERROR_UNAUTHORIZED = 40002;
	public static final int ERROR_FAILED_AUTHENTICATION = 40003;
	public static final int ERROR_USER_NOT_FOUND = 40004;
	public static final int ERROR_BAD_PASSWORD = 40005;
	public static final int ERROR_ALREADY_LOGIN = 40006;
	public static final int ERROR_SERVICE_NOT_FOUND = 40007;
	public static final int ERROR_SERVICE_UNAVAILABLE = 40008;
	public static final int ERROR_SERVICE_NOT_ALLOWED = 40009;
	public static final int ERROR_IO = 40010;
	public static final int ERROR_BAD_PROTOCOL = 40011;
	public static final int ERROR_NULL_RESPONSE = 40012;
	public static final int ERROR_UNKNOWN = 40013;
	public static final int ERROR_USER_IP = 40014;

	/**
	 * Approval outcomes use the 201xx success block, with a distinct code for yes, no and cancel,
	 * so a caller can tell an answered approval apart from an approval error in 401xx.
	 */
	public static final int SUCCESS_APPROVAL = 20100;
	public static final int SUCCESS_APPROVAL_YES = 20101;
	public static final int SUCCESS_APPROVAL_NO = 20102;
	public static final int SUCCESS_APPROVAL_CANCEL = 20103;

	public static final int ERROR_APPROVAL = 40100;
	public static final int ERROR_SUPERIOR_NOT_LOGIN = 40101;
	public static final int ERROR_FAILED_SUPERIOR_CONNECT = 40102;
	public static final int ERROR_TIME_OUT_APPROVAL = 40103;
	public static final int ERROR_CANCELED_APPROVAL = 40104;
	public static final int ERROR_APPROVAL_NOT_FOUND = 40105;
	public static final int ERROR_APPROVAL_DONE = 40106;
	public static final int ERROR_FAILED_APPROVAL_DB_CONNECT = 40107;
    /**
     * The approval error block skips 40108 and 40109, so code that maps these numbers must not
     * assume the block is contiguous.
     */
    public static final int ERROR_UNKNOWN_APPROVAL = 40110;

	public static final int ERROR_WASF = 40200;
	public static final int ERROR_LMP_NOT_FOUND = 40201;
	public static final int ERROR_LMP_NOT_WELLFORMED = 40202;
	public static final int ERROR_DB_DRIVER_NOT_FOUND = 40203;
	public static final int ERROR_FAILED_DB_CONNECT = 40204;
	public static final int ERROR_DB_TABLE_NOT_FOUND = 40205;
	public static final int ERROR_FAILED_HOST_CONNECT = 40206;
	public static final int ERROR_CANNOT_FOUND_TR = 40207;
	public static final int ERROR_NEED_APPROVAL = 40208;

	/**
	 * Two success codes separate a finished sequence from one that still has entries remaining.
	 */
	public static final int SUCCESS_SEQUENCE_COMPLETED = 20300;
	public static final int SUCCESS_SEQUENCE_REMAINED = 20301;

	public static final int ERROR_SEQUENCE = 40300;
	public static final int ERROR_SEQUENCE_KEY_REQUIRED = 40301;
	public static final int ERROR_BAD_SEQUENCE_KEY = 40302;
	public static final int ERROR_SEQUENCE_INDEX_REQUIRED = 40303;
	public static final int ERROR_BAD_SEQUENCE_INDEX = 40304;
	public static final int ERROR_SEQUENCE_DATA_NOT_FOUND = 40305;
	public static final int ERROR_GRID_INDEX_REQUIRED = 40306;
	public static final int ERROR_BAD_GRID_INDEX = 40307;
	public static final int ERROR_SEQUENCE_INDEX_OUT_OF_BOUNDS = 40308;


	public static final int ERROR_CODE = 40400;
	public static final int ERROR_FAILED_CODE_DB_CONNECT = 40401;
	public static final int ERROR_NO_DATA_CODE = 40402;
	public static final int ERROR_NOT_CACHING = 40403;
	public static final int ERROR_CODE_NOT_FOUND_IN_CACHE = 40404;
	public static final int ERROR_ZIP_SEARCH_WORD_REQUIRED = 40405;
	public static final int ERROR_IS_NO_DATA_CODE = 40406;
	public static final int ERROR_FAIL_CONNECT_TO_CLIENT = 40407;
	public static final int ERROR_INVALID_CODE_NAME = 40408;

	public static final int ERROR_LOV = 40500;
	public static final int ERROR_FAILED_LOV_DB_CONNECT = 40501;
	public static final int ERROR_PROTOCOL = 40502;
	public static final int ERROR_ARGUMENT_COUNT = 40503;
	public static final int ERROR_EXECUTE_QUERY = 40504;

	public static final int ERROR_AMOUNT = 40600;
	public static final int ERROR_FAILED_AMOUNT_DB_CONNECT = 40601;
	public static final int ERROR_FAILED_REPROCESS = 40602;

	/**
	 * The transaction block pairs success 20400 with errors from 40700; its success code does not
	 * share the errors' hundreds block, unlike approval and sequence.
	 */
	public static final int SUCCESS_TRANSACTION_PRECHECK = 20400;
	public static final int ERROR_TRANSACTION_ERROR = 40700;
	public static final int ERROR_TRANSACTION_REJECTED = 40701;
	public static final int ERROR_TRANSACTION_SESSIONKEY = 40702;
	public static final int ERROR_TRANSACTION_TR_SEQ = 40703;

	public static final int ERROR_FILE = 40800;
	public static final int ERROR_FILE_UPLOAD_FAIL = 40801;
	public static final int ERROR_FILE_DOWNLOAD_FAIL = 40802;

	public static final int ERROR_VERSION = 40900;
	public static final int ERROR_VERSION_WRITEFILE = 40901;

	public static final int ERROR_XBANK = 41000;
	public static final int ERROR_XBANK_TRANSACTION_NOT_FOUND = 41001;
	public static final int ERROR_XBANK_TRANSACTION_FAIL = 41002;
	
	public static final int ERROR_XDATA  =  41100;
	public static final int ERROR_XDATA_LMAP_NOT_FOUND   = 41101;

	/**
	 * ERROR_BLS sits outside the 40000 range used by the other errors, so a range check such as
	 * code >= 40000 && code < 50000 would miss it; ERROR_BLS_S gives its text form.
	 */
	public static final int ERROR_BLS = 60000;
	public static final String ERROR_BLS_S = Integer.toString(ERROR_BLS);

}
