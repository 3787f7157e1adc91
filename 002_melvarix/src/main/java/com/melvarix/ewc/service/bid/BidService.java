/*
 * Parses a fixed-layout input message and turns it into a ServiceResponse. The first 120
 * characters are the header, read with common.pmp. The rest is the body, read with a map file
 * named after the transaction number found at characters 39 to 59. setInputString must be called
 * before execute, because both execute and mergeEFRecordSet read inputString. mergeEFRecordSet
 * renames the body's result sets using the matching .lmp layout. The merged set becomes a
 * ServiceDataList, and getResponse returns the result.
 */
package com.melvarix.ewc.service.bid;

import com.melvarix.ewc.service.ServiceData;
import com.melvarix.ewc.service.ServiceDataList;
import com.melvarix.ewc.service.ServiceRequest;
import com.melvarix.ewc.service.ServiceResponse;
import com.melvarix.ewc.service.wasf.ParsingWasfData;
import com.melvarix.wasf.dom.DomUtil;
import com.melvarix.wasf.efsql.EFRecordSet;
import com.melvarix.wasf.util.MapUtil;
import com.melvarix.wasf.xmlhandler.CMapPool;
import com.melvarix.wasf.xmlhandler.LMapPool;
import com.melvarix.wasf.xmlmap.LMAP;
import com.melvarix.wasf.xmlmap.OMAP;
import com.melvarix.wasf.xmlmap.PMAP;
import com.melvarix.wasf.xmlmap.TABLE;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 거래관련서비스BIDService class
 */
public class BidService {

	private ServiceRequest req;

	private ServiceResponse res;

	private String inputString;

	/**
	 * Header length in characters; the body starts at this offset, and input shorter than 120
	 * characters makes substring throw.
	 */
	private int headerLen = 120;

	static Log log = LogFactory.getLog(BidService.class);

	/**
	 * constructor
	 */
	public BidService() {
		res = new ServiceResponse();
	}

	/**
	 * 입력 전문 설정
	 * 
	 * @param inputString
	 *            헤더와 본문으로 된 입력 전문
	 */
	public void setInputString(String inputString) {
		this.inputString = inputString;
	}

	/**
	 * get ServiceResponse
	 * 
	 * @return ServiceResponse 입찰서전송결과
	 */
	public ServiceResponse getResponse() {
		return res;
	}

	/**
	 * 입력 전문을 헤더와 본문으로 파싱하여 ServiceResponse를 만든다.
	 */
	public void execute() {
		// substring(39, 60) takes characters 39 to 59, the end being exclusive, then trims
		// padding; a value such as "BID01" names both BID01.pmp and BID01.lmp.
		String transactionNo = inputString.substring(39, 60).trim();
		String pmp_file = "common.pmp";
		// getBytes uses the platform default charset, so byte positions match character positions
		// only for single-byte text.
		byte bHeader[] = inputString.substring(0, headerLen).getBytes();
		CMapPool cmapPool = new CMapPool();
		PMAP pMap = cmapPool.getPMap(pmp_file);
		EFRecordSet efRs = MapUtil.makeRecordSet(pMap, bHeader);

		byte bBody[] = inputString.substring(headerLen).getBytes();
		pmp_file = transactionNo + ".pmp";
		pMap = cmapPool.getPMap(pmp_file);
		EFRecordSet efRsBody = MapUtil.makeRecordSet(pMap, bBody);
		EFRecordSet efRsResult = null;
		// The body set goes first, and only it supplies tables; the header set is used only when
		// the body set is null.
		efRsResult = this.mergeEFRecordSet(efRsBody, efRs);

		// service reponse set
		ServiceDataList list = new ServiceDataList();
		ServiceData header = new ServiceData("header", 1);
		// Records the layout file name under "lmp" in a single header entry, which ParsingWasfData
		// receives with the merged set.
		header.set("lmp", transactionNo + ".lmp");
		list.add(header);
		ParsingWasfData wasfForm = new ParsingWasfData(list);
		res.setServiceDataList(wasfForm.getServiceDataList(efRsResult));
	}

	/**
	 * 2개 EFRecordSet을 mapping해서 하나의 EFrecord를 만듬.
	 */
	public EFRecordSet mergeEFRecordSet(EFRecordSet rcs1, EFRecordSet rcs2) {
		// If either set is null, the other is returned unchanged without reading any layout.
		if (rcs1 == null) {
			return rcs2;
		} else if (rcs2 == null) {
			return rcs1;
		}
		rcs2.getTableNames();
		EFRecordSet newRcs = new EFRecordSet();
		int omapSize = 0;
		LMapPool lmpPool = null;
		LMAP lmp = null;
		OMAP omap = null;
		// 해당 lmp파일명
		String lmp_no = inputString.substring(39, 60).trim() + ".lmp";

		try {
			lmpPool = new LMapPool();
			lmp = lmpPool.getLMap(lmp_no);
			omap = lmp.getOMap();
			omapSize = omap.getSize();
			String lmpTableID = null;
			// Pairs table i of the layout with result set i of the body, so the order of the
			// layout and the body must match.
			for (int i = 0; i < omapSize; i++) {
				TABLE lmpTable = omap.getTable(i);
				lmpTableID = lmpTable.getAttrValue("ID", DomUtil.getID(i));
				newRcs.addTable(lmpTableID, rcs1.getEFResultSet(i));
			}
		} catch (IOException ex) {
			// On an IOException only a warning is logged, and the partly filled set is still
			// returned.
			log.warn("IOException" + ex);
		}
		return newRcs;
	}

}
