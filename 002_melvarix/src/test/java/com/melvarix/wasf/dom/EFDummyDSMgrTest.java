/*
 * Runs dummy.lmp, whose output values are computed by scripts under the shipped script setting. It
 * checks a constant 42, a string built from the name parameter, and the amount 1234567 grouped in
 * thousands as "1,234,567".
 */
package com.melvarix.wasf.dom;

import static org.junit.Assert.assertEquals;

import com.melvarix.wasf.WasfTestSupport;
import com.melvarix.wasf.common.UserRequest;
import com.melvarix.wasf.efsql.EFRecordSet;
import com.melvarix.wasf.efsql.EFResultSet;

import org.junit.Test;

public class EFDummyDSMgrTest {
	@Test
	public void valueScriptsOnRhino() throws Exception {
		WasfTestSupport.begin(); // the shipped wjs.scripttype=rhino
		UserRequest req = new UserRequest();
		req.put("name", "kim");
		req.put("amt", "1234567");
		EFRecordSet rs = new DataObjectManager("dummy.lmp", req).getContent();
		assertEquals(rs.toString(), 70000, rs.getWASFState());
		EFResultSet out = rs.getEFTable("out");
		assertEquals("42", out.getString("answer", 0));
		assertEquals("to kim", out.getString("who", 0));
		assertEquals("1,234,567", out.getString("amt", 0));
	}
}
