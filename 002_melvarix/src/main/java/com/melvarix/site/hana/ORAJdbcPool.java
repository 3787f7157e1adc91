/*
 * Fills an Oracle JDBC connection pool from the "pool.hanaDB." keys in cmConfig. The constructor
 * calls create(), which reads the URL, credentials, encode/decode flags and min/max counts,
 * registers the driver and opens the minimum number of connections up front. Each connection has
 * autocommit switched off and is wrapped in a Connector named idbase plus its index. A
 * SQLException is printed to stderr and ends the filling, leaving whatever connections were
 * already added.
 */
package com.melvarix.site.hana;

import com.melvarix.wasf.cm.Connector;
import com.melvarix.wasf.cm.PoolBase;
import com.melvarix.wasf.util.Message;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import oracle.jdbc.driver.OracleDriver;

/*
 * Class ORAJdbcPool
 * Oracle JDBC 드라이버 사용시의 Connector 생성 클래스
 */
public class ORAJdbcPool extends PoolBase{
    public ORAJdbcPool() {
        super(false);
        desc = "efsql.hanaDB";
        create();
    }
    
    public final void create() {
        cmPrefix = "pool.hanaDB.";

        String cid          = cmConfig.getProperty(cmPrefix+"idbase");
        String jdbcurl      = cmConfig.getProperty(cmPrefix+"jdbcurl");
        String user         = cmConfig.getProperty(cmPrefix+"user");
        String pass         = cmConfig.getProperty(cmPrefix+"password");
        // The encode and decode flags default to -1 when their keys are absent and are passed
        // unchanged to each Connector.
        int encode          = Integer.parseInt(cmConfig.getProperty(cmPrefix+"encode","-1"));
        int decode          = Integer.parseInt(cmConfig.getProperty(cmPrefix+"decode","-1"));

        setMin(Integer.parseInt(cmConfig.getProperty(cmPrefix+"mincount","-1")));
        setMax(Integer.parseInt(cmConfig.getProperty(cmPrefix+"maxcount","-1")));

        //Driver Manager Register
        try {         
            DriverManager.registerDriver(new OracleDriver());
            //Find Connection using the Driver
            Connection[] c = new Connection[getMin()];
            for(int i=0;i<getMin();i++){              
                c[i] = DriverManager.getConnection(jdbcurl,user,pass);
                c[i].setAutoCommit(false); 
                // With an idbase of "db", the connections are named "db0", "db1" and so on.
                Connector ctor=new Connector(cid+i,c[i],encode,decode);
                addConnection(ctor);
            }
        } catch(SQLException sqlex) {
            System.err.println(Message.msg("02001","Oracle",sqlex.getErrorCode()+"",sqlex.getSQLState()));
        }
    }
    /**
     * Always returns null, whatever the argument.
     */
    protected Connector getConnector(boolean b){
        return null;
    }
}
