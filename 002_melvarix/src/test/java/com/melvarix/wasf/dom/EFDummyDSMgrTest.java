/*
 * Tests EFDummyDSMgr, which answers a map source without a back end, both through
 * DataObjectManager with the rhino script engine and directly without an engine. run loads a map,
 * takes its first source and points the context at it before calling getContent, because
 * EFDummyDSMgr reads the current source from the context. commitable checks the commit decision
 * recorded in the context's EF2PCMgr after a dummy source names a data source to check.
 */
package com.melvarix.wasf.dom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melvarix.wasf.WasfTestSupport;
import com.melvarix.wasf.common.UserRequest;
import com.melvarix.wasf.common.WasfContext;
import com.melvarix.wasf.efsql.EFRecordSet;
import com.melvarix.wasf.efsql.EFResultSet;
import com.melvarix.wasf.protocol.EF2PCMgr;
import com.melvarix.wasf.xmlhandler.LMapPool;
import com.melvarix.wasf.xmlmap.SOURCE;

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
		// The value script formats 1234567 with grouping separators as "1,234,567".
		assertEquals("1,234,567", out.getString("amt", 0));
	}

	/** runs the map's first source through EFDummyDSMgr, without a script engine */
	private static EFRecordSet run(WasfContext cx, String map) throws Exception {
		WasfTestSupport.begin();
		// Only source 0 runs; sources after it in the map are ignored.
		SOURCE src = new LMapPool(cx).getLMap(map).getIMap().getSource(0);
		cx.setCurrentSOURCE(src);
		cx.setCurrentSourceURL(src.getAttrValue("URL"));
		return new EFDummyDSMgr(cx).getContent();
	}

	private static boolean commitable(String check) throws Exception {
		UserRequest req = new UserRequest();
		req.put("check", check);
		WasfContext cx = new WasfContext(req, null, null, null);
		cx.setDataSourceMap(new DataSourceMap());
		// Only "ok" is in the data source map, holding a default record set.
		cx.getDataSourceMap().put("ok", new EFRecordSet()); // succeeded: 70000
		cx.set2PCMGR(new EF2PCMgr());
		run(cx, "dummycommit.lmp");
		// changeFlag(true) returns whether the transaction may commit after the map's check.
		return cx.get2PCMGR().changeFlag(true);
	}

	@Test
	public void commitRollsBackUnlessTheListedSourceSucceeded() throws Exception {
		assertTrue(commitable("ok"));
		// A name missing from the data source map makes the commit fail.
		assertFalse(commitable("nosuch"));
	}

	@Test
	public void gridCountScriptWithoutEngine() throws Exception {
		EFRecordSet rs = run(new WasfContext(new UserRequest(), null, null, null), "dummygrid.lmp");
		assertEquals(rs.toString(), 70000, rs.getWASFState());
		assertEquals("A1", rs.getEFTable("t").getString("code", 0));
	}
}
