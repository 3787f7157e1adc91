/*
 * Asks the data layer, through the COMACCESS map, whether a user ID has access, treating a
 * positive number in the first column of the first result row as a grant; any other outcome yields
 * false.
 */
package com.melvarix.hanacms.util;

import com.melvarix.wasf.common.UserRequest;
import com.melvarix.wasf.dom.DataObjectManager;
import com.melvarix.wasf.efsql.EFRecordSet;
import com.melvarix.wasf.efsql.EFResultSet;

public class xBankAccess {

    private String lmapName = "COMACCESS.lmp";

    public boolean isAccessable(String userID) throws Exception {
        boolean isSuccess = false;

        UserRequest req = new UserRequest();
        req.put("STRASSENTID", userID);
        DataObjectManager dom = new DataObjectManager(lmapName, req);
        EFRecordSet recordSet = dom.getContent();
        if (recordSet != null) {
            EFResultSet rs = recordSet.getEFResultSet(0);
            // Only the first row is read; a non-numeric value makes parseInt throw, which is
            // printed and leaves the result false.
            if (rs.next()) {
                try {
                    String res = rs.getString(1);
                    if (res != null && !res.equals("")) {
                        int ires = Integer.parseInt(res);
                        if (ires > 0) isSuccess = true;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return isSuccess;
    }
}
