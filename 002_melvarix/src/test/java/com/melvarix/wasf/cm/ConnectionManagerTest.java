/*
 * Borrows a JDBC connection for the efsql.derby host from the ConnectionManager singleton, runs a
 * one-row query and releases it under the same name. It then registers a listener and asks for a
 * host that has no settings. That request throws NullPointerException, and the listener has
 * recorded exactly one ConnectionEvent, with error code 20001.
 */
package com.melvarix.wasf.cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melvarix.wasf.WasfTestSupport;
import com.melvarix.wasf.cm.event.ConnectionEvent;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ConnectionManagerTest {
	@Test
	public void poolHandsOutJdbcConnectionsAndReportsFailures() throws Exception {
		WasfTestSupport.begin();
		ConnectionManager cm = ConnectionManager.getInstance();
		Connector ctor = cm.getConnection("efsql.derby");
		try (ResultSet rs = ((Connection) ctor.getObject()).createStatement().executeQuery("values 1")) {
			assertTrue(rs.next());
		}
		cm.release("efsql.derby", ctor);

		final List<ConnectionEvent> events = new ArrayList<ConnectionEvent>();
		// The listener is added after the successful release, so the count covers only the failing
		// request.
		cm.addConnectionListener(evt -> events.add(evt));
		try {
			cm.getConnection("efsql.nohost");
			fail("a host without settings has no connection");
		} catch (NullPointerException expected) {
		}
		assertEquals(1, events.size());
		assertEquals(20001, events.get(0).getErrorCode());
	}
}
