/*
 * Runs file.lmp with a file name, an id and an amount, and checks that the out table returns the
 * id and amount unchanged, with the leading zeros of "000150" kept.
 */
package com.melvarix.wasf.dom;

import static org.junit.Assert.assertEquals;

import com.melvarix.wasf.WasfTestSupport;
import com.melvarix.wasf.common.UserRequest;
import com.melvarix.wasf.efsql.EFRecordSet;
import com.melvarix.wasf.efsql.EFResultSet;

import org.junit.Test;

public class EFFileDSMgrTest {
	@Test
	public void writeThenReadThroughPmap() throws Exception {
		WasfTestSupport.begin();
		UserRequest req = new UserRequest();
		req.put("file", "rec.dat");
		req.put("id", "A001");
		req.put("amt", "000150");
		EFRecordSet rs = new DataObjectManager("file.lmp", req).getContent();
		assertEquals(rs.toString(), 70000, rs.getWASFState());
		EFResultSet out = rs.getEFTable("out");
		assertEquals("A001", out.getString("id", 0));
		assertEquals("000150", out.getString("amt", 0));
	}
}
