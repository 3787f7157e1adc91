/*
 * Keeps a set of Oracle JDBC connections for the PoolBase it extends. The constructor first runs
 * init(), which copies the pool.oracle.* settings into fields, then create(), which asks
 * createConnector() for getMin() connections. Any connector that fails to open is left out. The
 * main method runs one test query through the pool.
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

import oracle.jdbc.driver.OracleDriver;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 Shared JDBC Connections for Oracle Server.  Sample implementation of JDBC Pool for WASF
 */

public class OracleJdbcPool extends PoolBase {
    static Log log=LogFactory.getLog(OracleJdbcPool.class);
    
    /**
     * These fields are filled by init() and read by every createConnector() call, so they must be
     * set before any connector is built.
     */
    String cid      = null;
    String jdbcurl  = null;
    String user     = null;
    String pass     = null;
    int    encode   = -1;
    int    decode   = -1;
    
    public OracleJdbcPool() {
        super(false);
        log.debug("Constructor() --- START");
        desc = "efsql.sola1";
        init();
        // init() has to come first, because create() reads the minimum count and createConnector()
        // reads the fields.
        create();
        log.debug("Constructor() --- END");
    }
    
    private final void init() {
        cmPrefix = "pool.oracle.";
        cid      = cmConfig.getProperty(cmPrefix+"idbase");
        jdbcurl  = cmConfig.getProperty(cmPrefix+"jdbcurl");
        user     = cmConfig.getProperty(cmPrefix+"user");
        pass     = cmConfig.getProperty(cmPrefix+"passwd");
        encode   = Integer.parseInt(cmConfig.getProperty(cmPrefix+"encode", "-1"));
        decode   = Integer.parseInt(cmConfig.getProperty(cmPrefix+"decode", "-1"));
        setMin(Integer.parseInt(cmConfig.getProperty(cmPrefix+"mincount", "-1")));
        setMax(Integer.parseInt(cmConfig.getProperty(cmPrefix+"maxcount", "-1")));
    }
    
    public final void create() {
        log.debug("create() --- START");
        
        Connector ctor = null;
        
        for (int i = 0; i < getMin(); i++) {
            ctor = createConnector(i);
            // A failed open returns null and is skipped, so the pool can hold fewer than the
            // minimum, with gaps in the ids: a failure at i=1 leaves cid0 and cid2.
            if (ctor != null) {
                addConnection(ctor);
            }
        }
        
        log.debug("create() --- END");
    }
    
    public final Connector createConnector(int i) {
        Connector ctor = null;
        
        try {
            // A new driver instance is registered on every call, not once per pool.
            DriverManager.registerDriver(new OracleDriver());
            Connection conn = DriverManager.getConnection (jdbcurl, user, pass);
            // Auto-commit is turned off, so callers must commit or roll back their own work.
            conn.setAutoCommit (false);
            ctor = new Connector(cid + i, conn, encode, decode);
        } catch (SQLException sqlex) {
            // The message carries the vendor error code and the SQL state; ctor stays null.
            System.err.println(Message.msg("02001",  "Oracle", "" + sqlex.getErrorCode(), sqlex.getSQLState())); // error on open database
        }
        // This is null when the connection could not be opened.
        return ctor;
    }
    
    protected Connector getConnector(boolean flag) {
        return null;
    }
    
    /**
     * Same test harness as the DB2 pool, but it selects e_mail as the third column.
     */
    public static void main(String[] args) {
        System.setProperty("wasf.home","webapp");
        PoolBase p = new OracleJdbcPool();
        
        try {   
            Connector ctor = p.getConnection();
            Connection c = (Connection) ctor.getObject();
            ctor.getID();
            PreparedStatement ps = c.prepareStatement("select id, name, e_mail from user_info");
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
                // An Integer passes both checks, so it is printed twice.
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
