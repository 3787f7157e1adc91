/*
 * Checks an IP address against the COMIP01R1 map, returning true only when the first result set
 * has rows and its value at (1,0) parses to a number above zero.
 */
package com.melvarix.hanacms.util;

import com.melvarix.wasf.common.UserRequest;
import com.melvarix.wasf.dom.DataObjectManager;
import com.melvarix.wasf.efsql.EFRecordSet;
import com.melvarix.wasf.efsql.EFResultSet;

public class xBankIPAccess {

	private String lmapName = "COMIP01R1.lmp";
	
	public boolean isAccessedIP(String IP) {
		boolean isSuccess = false;
		UserRequest req = new UserRequest();
		req.put("STRUSERIP",IP);
		DataObjectManager dom = new DataObjectManager(lmapName, req);
		EFRecordSet recordSet = dom.getContent();

		if(recordSet != null) {
			EFResultSet rs = recordSet.getEFResultSet(0);
			if(rs.getRowCount() != 0) {
				// Parse failures are swallowed silently, so a non-numeric value just yields false.
				try {
					String res = rs.getString(1,0);
					if(res != null && !res.equals("")) {
						int ires = Integer.parseInt(res);
						if(ires > 0) isSuccess = true;
					}
				}
				catch(Exception e){}
			}
		}
		return isSuccess;
	}
}
