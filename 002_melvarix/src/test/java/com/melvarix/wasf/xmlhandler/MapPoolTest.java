/*
 * Checks that each map pool parses a map file and gives back the same object when a new pool
 * instance asks for it again, so the cache is shared across pool instances. It also reads one
 * column of a table from TABLEPool.
 */
package com.melvarix.wasf.xmlhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.melvarix.wasf.WasfTestSupport;
import com.melvarix.wasf.xmlmap.LMAP;
import com.melvarix.wasf.xmlmap.PMAP;

import org.junit.Test;

public class MapPoolTest {
	@Test
	public void mapsAreParsedOnceAndCached() throws Exception {
		WasfTestSupport.begin();
		LMAP lmap = new LMapPool().getLMap("account.lmp");
		assertNotNull(lmap.getIMap());
		assertSame(lmap, new LMapPool().getLMap("account.lmp"));
		PMAP pmap = new PMapPool().getPMap("rec.pmp");
		assertEquals(3, pmap.getTable("rec").getSize());
		assertSame(pmap, new PMapPool().getPMap("rec.pmp"));
		// CMapPool gets the same file name as PMapPool, and only its caching is checked here, not
		// its content.
		PMAP cmap = new CMapPool().getPMap("rec.pmp");
		assertSame(cmap, new CMapPool().getPMap("rec.pmp"));
		// headers.L1 names a table whose first column must carry ID=code.
		assertEquals("code", new TABLEPool().getTable("headers.L1").getColumn(0).getAttrValue("ID"));
	}
}
