/*
 * Opens a fixed number of Informix JDBC connections when the pool is constructed and registers
 * each one with the inherited pool. The constructor sets desc and then calls create(), which reads
 * its settings from cmConfig under the "pool.informix." prefix. Each connection is wrapped in a
 * Connector and passed to addConnection.
 */
package com.melvarix.site.channel.Jdbc;

import com.melvarix.wasf.cm.Connector;
import com.melvarix.wasf.cm.PoolBase;
import com.melvarix.wasf.util.Message;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InformixJdbcPool extends PoolBase {
    static Log log=LogFactory.getLog(InformixJdbcPool.class);
    
    public InformixJdbcPool() {
        super(true);
        // desc is set before create() because create() prints it each time a connection is opened.
        desc = "efsql.informix";
        create();
    }
    
    public void create() {
        log.debug("create() started");
        cmPrefix = "pool.informix.";
        
        String cid       = cmConfig.getProperty(cmPrefix+"idbase");
        String jdbcurl   = cmConfig.getProperty(cmPrefix+"jdbcurl");
        String user      = cmConfig.getProperty(cmPrefix+"user");
        String pass      = cmConfig.getProperty(cmPrefix+"passwd");
        int    encode    = Integer.parseInt(cmConfig.getProperty(cmPrefix+"encode","-1"));
        int    decode    = Integer.parseInt(cmConfig.getProperty(cmPrefix+"decode","-1"));
        // A missing maxcount gives 0, so no connections are opened.
        int    maxconnection  = Integer.parseInt(cmConfig.getProperty(cmPrefix+"maxcount","0"));
        
        try {
            Class.forName("com.informix.jdbc.IfxDriver");
            // If the driver class is not found, the empty catch below means no connections are
            // opened and nothing is printed.
            Connection[] c1 = new Connection[maxconnection];
            for (int i = 0; i < maxconnection; i++) {
                // If opening a connection fails, connections already added stay in the pool and
                // the remaining ones are skipped.
                c1[i] = DriverManager.getConnection(jdbcurl, user, pass);
                if (LOGON) {
                    System.out.println (desc + "< " + c1[i] + " > created.");
                }
                // Ids append the index to idbase, so idbase "db" with maxcount 3 gives "db0",
                // "db1" and "db2".
                Connector ctor = new Connector(cid + i, c1[i], encode, decode);
                addConnection(ctor);
            }
        } catch (SQLException sqlex) {
            System.err.println(Message.msg("02001",  "Infomix", "" + sqlex.getErrorCode(), sqlex.getSQLState())); // error on open database
        } catch (ClassNotFoundException cf) {
        }
        log.debug("create() ended");
    }
}
