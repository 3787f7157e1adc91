/*
 * Does the same pool setup as the Derby pool, but loads the driver class named by the "jdbcdriver"
 * setting and records connectors only in the pool. create, called from the constructor, reads the
 * "pool.derby." settings, registers the driver, then opens getMin() connections with auto-commit
 * off. Each connection is added as a Connector whose id is cid plus its index. Setup errors are
 * printed or logged rather than thrown.
 */
package com.melvarix.site.xbank;

import com.melvarix.wasf.cm.Connector;
import com.melvarix.wasf.cm.PoolBase;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JdbcPool extends PoolBase {

	static Log log = LogFactory.getLog(JdbcPool.class);

    public JdbcPool() {
        super( false);
        log.debug("Constructor() --- START");
        this.desc = "efsql.derby";
        this.create();  //CM Creation
        log.debug("Constructor() --- END");
    }

    public final void create() {

		cmPrefix = "pool.derby.";
		String cid = cmConfig.getProperty( cmPrefix + "idbase" );
		String jdbcurl = cmConfig.getProperty( cmPrefix + "jdbcurl");
        String user = cmConfig.getProperty(cmPrefix + "user");
        String pass = 	cmConfig.getProperty(cmPrefix + "passwd");
        String jdbcname = cmConfig.getProperty(cmPrefix + "jdbcdriver");
        int encode = Integer.parseInt( cmConfig.getProperty( cmPrefix + "encode", "-1" ) );
        int decode = Integer.parseInt( cmConfig.getProperty( cmPrefix + "decode", "-1" ) );

        this.setMin( Integer.parseInt( cmConfig.getProperty( cmPrefix + "mincount", "-1") ) );
        this.setMax( Integer.parseInt( cmConfig.getProperty( cmPrefix + "maxcount", "-1" ) ) );


        // for easy debug
        log.debug( "jdbcurl: " + jdbcurl );
        log.debug( "cid: " + cid );

        log.debug( "user: " + user );
        log.debug( "pass: ****" );


        log.debug( "jdbcdrivername" + jdbcname );


        // 개수가 확실 할 경우에는 상관 없지만. [] ==> Arrayist로 고려해야 할 듯
        // 왜냐하면 개수가 변동될 경우 문제가 발생 할수 있기 때문이다.

        Connection[] c = null;

        try   {

            // Loading and instantiating the class reflectively lets configuration name any JDBC
            // driver on the classpath; the instance must implement java.sql.Driver or the cast
            // fails.
            Class cs= Class.forName(jdbcname);
            Object obj = cs.newInstance();
            DriverManager.registerDriver((Driver) obj);

            c = new Connection[getMin()];

        }
        catch ( SQLException sqlex) {
            log.error( "DriverManager : " + sqlex );
        }
        catch (InstantiationException e2) {
            log.debug("driver 명이 틀립니다.");
            e2.printStackTrace();
        }
        catch (IllegalAccessException e2) {
            e2.printStackTrace();
        }
        catch (ClassNotFoundException e2) {
            e2.printStackTrace();
        }



        String  encrytion =
                cmConfig.getProperty( cmPrefix + "encrytion"  );


        try   {

            for (int i = 0; i < getMin(); i++) {
                // Each pass opens a new connection with the configured credentials; for example,
                // mincount=2 yields connectors cid0 and cid1.
                c[i] = DriverManager.getConnection(jdbcurl, user, pass);

                c[i].setAutoCommit(false);

                // Uses the four-argument Connector constructor, whereas the Derby pool passes an
                // extra false.
                Connector ctor = new Connector(cid + i,
                                            c[i],
                                            encode,
                                            decode);
                addConnection( ctor );

            } // End of for
        }

        catch( SQLException sqlex ) {
            // A failure stops the loop, and the connectors already added stay in the pool.
            log.error( "other 2 : " + sqlex, sqlex );
        }

        catch( Exception e ) {
            log.error( "Local DB connection error.......", e);
        }

    }

    protected Connector getConnector(boolean block) {
        return null;
    }
}
