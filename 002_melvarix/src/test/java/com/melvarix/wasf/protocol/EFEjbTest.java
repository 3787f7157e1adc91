/*
 * Runs ejb.lmp with an amount of 250 and checks two tables: one holds a total of 250, and two
 * holds a count of 1 and a total of 250. Each value is read from row 0.
 */
package com.melvarix.wasf.protocol;

import static org.junit.Assert.assertEquals;

import com.melvarix.wasf.WasfTestSupport;
import com.melvarix.wasf.common.UserRequest;
import com.melvarix.wasf.dom.DataObjectManager;
import com.melvarix.wasf.efsql.EFRecordSet;

import org.junit.Test;

/** efejb and efejb2 call the sample bean through the JNDI stand-in */
public class EFEjbTest {
	@Test
	public void sampleBeanThroughJndi() throws Exception {
		WasfTestSupport.begin();
		UserRequest req = new UserRequest();
		req.put("amt", "250");
		EFRecordSet rs = new DataObjectManager("ejb.lmp", req).getContent();
		assertEquals(rs.toString(), 70000, rs.getWASFState());
		assertEquals("250", rs.getEFTable("one").getString("total", 0));
		assertEquals("1", rs.getEFTable("two").getString("count", 0));
		assertEquals("250", rs.getEFTable("two").getString("total", 0));
	}
}
