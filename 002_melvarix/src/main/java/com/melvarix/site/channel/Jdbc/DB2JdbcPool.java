/*
 * Builds a set of DB2 JDBC connections when the pool is constructed and hands each one, wrapped in
 * a Connector, to the PoolBase it extends. The constructor calls create(), which reads the
 * pool.db2.* settings from cmConfig, loads the driver and opens getMin() connections. The main
 * method exercises the pool with a single query.
 */
package com.melvarix.site.channel.Jdbc;

import com.melvarix.wasf.cm.Connector;
import com.melvarix.wasf.cm.PoolBase;
import com.melvarix.wasf.util.Message;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 Shared JDBC Connections for DB2 Server.  Sample implementation of JDBC Pool for WASF
 */

public class DB2JdbcPool extends PoolBase {
    static Log log=LogFactory.getLog(DB2JdbcPool.class);
    
    public DB2JdbcPool() {
        // desc must be set before create() runs, and create() fills the pool at once, so the pool
        // is populated by the time the constructor returns.
        super(false);
        log.debug("Constructor() --- START");
        desc = "efsql.db2";
        create();
        log.debug("Constructor() --- END");
    }
    
    public final void create() {
        log.debug("create() --- START");
        cmPrefix = "pool.db2.";
        
        String cid      = cmConfig.getProperty(cmPrefix+"idbase");
        String jdbcurl  = cmConfig.getProperty(cmPrefix+"jdbcurl");
        String user     = cmConfig.getProperty(cmPrefix+"user");
        String pass     = cmConfig.getProperty(cmPrefix+"passwd");
        // encode and decode default to -1 when the keys are absent; a non-numeric value makes
        // parseInt throw out of the constructor.
        int    encode   = Integer.parseInt(cmConfig.getProperty(cmPrefix+"encode", "-1"));
        int    decode   = Integer.parseInt(cmConfig.getProperty(cmPrefix+"decode", "-1"));
        // Both limits default to -1 when unset; the connection array below is sized from the
        // minimum.
        setMin(Integer.parseInt(cmConfig.getProperty(cmPrefix+"mincount", "-1")));
        setMax(Integer.parseInt(cmConfig.getProperty(cmPrefix+"maxcount", "-1")));
        
        Connection[] c = null;
        
        try {
            // Instantiating the driver class registers it with DriverManager, so getConnection can
            // resolve jdbcurl; if the class is missing, the catch below ends create() with no
            // connections added.
            Class.forName("COM.ibm.db2.jdbc.app.DB2Driver").newInstance();
            c = new Connection[getMin()];
            
            for (int i = 0; i < getMin(); i++) {
                c[i] = DriverManager.getConnection(jdbcurl, user, pass);
                // Pooled connections start with auto-commit off, so work done through them stays
                // open until a caller commits or rolls back.
                c[i].setAutoCommit (false);
                // The id is idbase plus the loop index, so idbase "db2c" with a minimum of 3 gives
                // "db2c0", "db2c1" and "db2c2".
                Connector ctor = new Connector(cid + i , c[i], encode, decode);
                addConnection(ctor);
                // Clearing the slot marks the connection as now held by the pool, so the finally
                // block leaves it open.
                c[i] = null;
            }
        } catch (SQLException sqlex) {
            System.out.println ("sqlex.toString(): " + sqlex.toString());
            System.err.println(Message.msg("02001",  "DB2", sqlex.toString() + "" + sqlex.getErrorCode(), sqlex.getSQLState()));
        } catch (ClassNotFoundException cf) {
        } catch (IllegalAccessException ie) {
        } catch (InstantiationException ie) {
        } finally {
            // Close any connections opened above but not added to the pool
            if (c != null) {
                for (int i = 0; i < c.length; i++) {
                    if (c[i] != null) {
                        try { c[i].close(); } catch (SQLException e) { }
                    }
                }
            }
        }
        
        log.debug("create() --- END");
    }
    
    /**
     * Returns null for either flag value.
     */
    protected Connector getConnector(boolean flag) {
        return null;
    }
    
    /**
     * Sets wasf.home, builds the pool, borrows one connection, prints the type of the first three
     * columns of user_info and each row, then releases the connection.
     */
    public static void main(String[] args) {
        System.setProperty("wasf.home","webapp");
        PoolBase p = new DB2JdbcPool();

        try {
            Connector ctor = p.getConnection();
            Connection c = (Connection) ctor.getObject();
            ctor.getID();
            PreparedStatement ps = c.prepareStatement("select id, name, id_status from user_info");
            ResultSet r = ps.executeQuery();
            ResultSetMetaData rm = r.getMetaData();
            System.out.println("column type = " + rm.getColumnType(1) + ":" + rm.getColumnTypeName(1));
            System.out.println("column type = " + rm.getColumnType(2) + ":" + rm.getColumnTypeName(2));
            System.out.println("column type = " + rm.getColumnType(3) + ":" + rm.getColumnTypeName(3));
            while (r.next()) {
                Object res = r.getObject(1);
                if (res instanceof String) {
                    System.out.println("String = " + r.getString(1));
                }
                res = r.getObject(2);
                if (res instanceof Integer) {
                    System.out.println("Integer = " + r.getInt(2));
                }
                // An Integer is also a Number, so an Integer in column 2 prints two lines.
                if (res instanceof Number) {
                    System.out.println("Number = " + r.getInt(2));
                }
                System.out.println("String = " + r.getString(3));
            }
            r.close();
            p.release(ctor);
        } catch (Exception e) {
            System.err.println("Error in test");
            e.printStackTrace();
        }
    }
}
