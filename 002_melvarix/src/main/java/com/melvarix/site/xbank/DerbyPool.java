/*
 * Builds a Derby client connection pool from the "pool.derby." settings in cmConfig. The
 * constructor calls create, which reads the URL, credentials, codec values and min/max counts,
 * registers the Derby client driver and opens getMin() connections up front. Each connection is
 * wrapped in a Connector whose id is cid plus its index, added to the pool and also recorded in a
 * static ConnectionInfo that getConnectionInfo hands out. Setup errors are logged, not thrown;
 * main is a standalone check that queries one table directly.
 */
package com.melvarix.site.xbank;

import com.melvarix.wasf.cm.ConnectionInfo;
import com.melvarix.wasf.cm.Connector;
import com.melvarix.wasf.cm.PoolBase;
import com.melvarix.wasf.util.Const;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.derby.jdbc.ClientDriver;

public class DerbyPool extends PoolBase {

	static Log log = LogFactory.getLog(DerbyPool.class);

	private String cid;
	private String jdbcurl,user,pass;

	private int encode;
	private int decode;

	private int iConnectorCnt;

	/**
	 * Static and shared by every instance: create replaces it with a fresh ConnectionInfo, so only
	 * the connectors of the most recently built pool are reachable through getConnectionInfo.
	 */
	private static ConnectionInfo m_CI = null;  // ConnectionInfo



	/**
	 * If no pool has been built yet, this lazily creates an empty ConnectionInfo; after create has
	 * run, it returns the one holding that pool's connectors.
	 */
	public static ConnectionInfo getConnectionInfo()     {

		log.debug("getConnectionInfo() --- START");

		if( m_CI == null)   {

			m_CI = new ConnectionInfo();

		}

		log.debug("getConnectionInfo() --- End");
		return m_CI;


	}


    public DerbyPool() {
        super( false);

        log.debug("Constructor() --- START");

        this.desc = "efsql.xbank";

        this.create();

        log.debug("Constructor() --- END");
    }



    public final void create() {

		cmPrefix = "pool.derby.";
		cid = cmConfig.getProperty( cmPrefix + "idbase" );
		jdbcurl = cmConfig.getProperty( cmPrefix + "jdbcurl");
        user = cmConfig.getProperty(cmPrefix + "user");
        pass = 	cmConfig.getProperty(cmPrefix + "passwd");
        // encode and decode default to -1 when unset, and a non-numeric value makes parseInt throw
        // out of create.
        encode = Integer.parseInt( cmConfig.getProperty( cmPrefix + "encode", "-1" ) );
        decode = Integer.parseInt( cmConfig.getProperty( cmPrefix + "decode", "-1" ) );
        this.setMin( Integer.parseInt( cmConfig.getProperty( cmPrefix + "mincount", "-1") ) );
        this.setMax( Integer.parseInt( cmConfig.getProperty( cmPrefix + "maxcount", "-1" ) ) );


        // for easy debug
        log.debug( "jdbcurl: " + jdbcurl );
        log.debug( "cid: " + cid );

        log.debug( "user: " + user );
        log.debug( "pass: ****" );


        log.debug( "min Count: " + getMin() );




        Connection[] c = null;

        try   {
            DriverManager.registerDriver(new ClientDriver());
            // The array is sized to the minimum count, so exactly that many connections are opened
            // eagerly; for example, mincount=3 gives connectors cid0, cid1 and cid2.
            c = new Connection[getMin()];
        }
        catch ( SQLException sqlex) {
            log.error( "DriverManager : " + sqlex );
        }


        String  encrytion =
                cmConfig.getProperty( cmPrefix + "encrytion"  );


        m_CI = new ConnectionInfo();

        try   {
            for (iConnectorCnt = 0; iConnectorCnt < getMin(); iConnectorCnt++) {
                c[iConnectorCnt] = DriverManager.getConnection(jdbcurl, user, pass);
                // With auto-commit off, statements run on these connections stay uncommitted until
                // commit is called.
                c[iConnectorCnt].setAutoCommit(false);

                Connector ctor = new Connector(cid + iConnectorCnt,
                                            c[iConnectorCnt],
                                            encode,
                                            decode, false);


                // Each connector goes into the pool and, keyed by its id, into the static
                // ConnectionInfo.
                addConnection( ctor );

                System.out.println("connector - " + ctor );

                // 여기서 ConnInfo를 Get 해서 iConnectorCnt 전달해 주면 될 듯^^;;^^;;
                m_CI.putConnector(ctor.getID(), ctor);


            } // End of for
        }

        catch( SQLException sqlex ) {
            // A failure part-way stops the loop, and the connectors already added stay in the
            // pool.
            log.error( "other 2 : " + sqlex, sqlex );
        }

        catch( Exception e ) {
            log.error( "Local DB connection error.......", e);
        }
    }

    protected Connector getConnector(boolean block) {
        return null;
    }

	public static void main(String[] args) {
		if ( args.length != 0 ) {
			System.out.println(args[0]);
		}
		java.sql.Connection connDerby;
		try {

		        DriverManager.registerDriver(new ClientDriver());
		        // Uses the jdbcurl from the protocol configuration with fixed credentials,
		        // independent of the pool's user and passwd settings.
		        connDerby = DriverManager.getConnection(Const.getProtocolConfig().getProperty("pool.derby.jdbcurl"), "app", "app" );
				Statement st = connDerby.createStatement();

				ResultSet rs = st.executeQuery("select * from menugrant");

				int i = 0;
				// Prints the first two columns of each row and counts the rows, so an empty table
				// triggers the fixed message below.
				while ( rs.next() ) {
					String strUserID   = rs.getString(1);
					String strUserName   = rs.getString(2);
					System.out.println(strUserID + "|" +strUserName);
					i++;
				}

				if ( i == 0 ) {
					System.out.println("바보!!!");
				}

				rs.close();
				st.close();
				connDerby.close();

		} catch ( Exception e ) {
			System.err.println("Error in test");
			e.printStackTrace(System.out);
		}

	}

}
