/*
 * Keeps prepared statements for each JDBC connection in one shared singleton, keyed first by
 * Connection and then by a caller-chosen id. Callers register SQL with addStatement and later
 * fetch that PreparedStatement with getStatement, using the same connection and id.
 */
package com.melvarix.wasf.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;

public class StatementCache {

    private static StatementCache __sc__ = null;
    private static HashMap connVsSH = new HashMap();

    private StatementCache() {
    }

    /**
     * Creates the single instance lazily, using double-checked locking on the class.
     */
    public static StatementCache getInstance() {
        if (__sc__ == null) {
            synchronized (StatementCache.class) {
                if (__sc__ == null) {
                    __sc__ = new StatementCache();
                }
            }
        }
        return __sc__;
    }
    
    private void setUpConnection(Connection con){
        HashMap sH = new HashMap();
        connVsSH.put(con, sH);
    }

    /**
     * Creates the inner map the first time a connection is seen, then prepares the SQL again on
     * every call; a repeated uniqueId replaces the earlier statement.
     */
    public synchronized void addStatement(Connection con, String uniqueId, String sql) throws SQLException{
        Object o = connVsSH.get(con);
        if (o == null){
            setUpConnection(con);
        }
        o = connVsSH.get(con);
        PreparedStatement ps = con.prepareStatement(sql);
        HashMap hm = (HashMap)o;
        hm.put(uniqueId, ps);
    }

    /**
     * Returns null both when the connection was never registered and when the id is unknown for
     * it.
     */
    public PreparedStatement getStatement(Connection con, String uniqueId){
        Object o = connVsSH.get(con);
        if (o == null){
            return null;
        }
        HashMap hm = (HashMap)o;
        PreparedStatement ps = (PreparedStatement)hm.get(uniqueId);
        return ps ;
    }
}
