/*
 * Saves a memo for one user and screen into the MEMOMGT table by first checking for an existing
 * row and then either inserting or updating it. execute reads the user number, the screen number
 * and name, and the memo from the request. It asks isMemoMgt whether a row already exists, then
 * calls modifyMemoMgt or addMemoMgt. Both write paths set MEMO to an empty CLOB, reselect the row
 * FOR UPDATE and stream the memo text into that CLOB before committing. The database methods share
 * the fields stmt, rs, cm and ctor, and failures are recorded in errorMsg, which execute turns
 * into the response header.
 */
package com.melvarix.ewc.service.admin;

import com.melvarix.ewc.config.Configuration;
import com.melvarix.ewc.service.ServiceData;
import com.melvarix.ewc.service.ServiceDataList;
import com.melvarix.ewc.service.ServiceManager;
import com.melvarix.ewc.service.ServiceRequest;
import com.melvarix.ewc.service.ServiceResponse;
import com.melvarix.ewc.service.common.AbstractTransaction;
import com.melvarix.wasf.cm.ConnectionManager;
import com.melvarix.wasf.cm.Connector;

import java.io.BufferedWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.jdbc.OracleResultSet;
import oracle.sql.CLOB;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HelpMemoAdd extends AbstractTransaction {

    static Log log = LogFactory.getLog(HelpMemoAdd.class);

    /**
     * Set by getConnectionManager and kept in fields so that each database method's finally block
     * can hand the connector back through cm.release, using the same protocol it was taken with.
     */
    private Connector ctor;
    private ConnectionManager cm;
    private String protocol;
    private String host;
    private int encode, decode;
    /**
     * The statement and result set are shared by all three database methods, and each finally
     * block closes and nulls them, so calls on one instance must not overlap.
     */
    private Statement stmt = null;
    private ResultSet rs = null;
    private ServiceRequest req = null;
    private ServiceResponse res = null;
    /**
     * Holds the text of a caught exception; if it is non-null when execute finishes, the response
     * carries flag 40400 with this text instead of the success flag.
     */
    private String errorMsg = null;

    public HelpMemoAdd() {
       Configuration config = ServiceManager.getConfiguration();
       host = config.getString("service.amount.amountdb");
       // The configured database name becomes the pool key; for example, a value of abc gives the
       // protocol efsql.abc.
       protocol = "efsql." + host;
    }

    public void execute(ServiceRequest req, ServiceResponse res) {
        this.req = req;
        this.res = res;

        // Each of these is null when the request lacks the user or header data set or the key.
        String USERID = getUserInfo("userNo");
        String PGMID = getHeaderInfo("screenNo");
        String PGMNAME = getHeaderInfo("screenName");
        String MEMO = getKeyValue("memo");

        // A missing memo is stored as empty text, because BufferedWriter.write throws on a null
        // string.
        MEMO = (MEMO == null) ? "" : MEMO;

        // If the existence check fails, it returns false and sets errorMsg, so the insert path is
        // tried next.
        if ( isMemoMgt(USERID, PGMID) ) {
            modifyMemoMgt(USERID, PGMID, PGMNAME, MEMO);
        }
        else {
            addMemoMgt(USERID, PGMID, PGMNAME, MEMO);
        }

        if( errorMsg == null )  this.sendResultToRequester(20000);
        else    this.sendResultToRequester(40400, errorMsg);
    }

    private String getUserInfo(String key) {
        ServiceData data = req.getServiceDataList().get("user");
        return ((data == null) ? null : data.get(key));
    }

    private String getHeaderInfo(String key) {
        ServiceData data = req.getServiceDataList().get("header");
        return ((data == null) ? null : data.get(key));
    }

    /**
     * Scans every data set and reads the key from those whose type is 2; when several match, the
     * value from the last one is kept even if it is null, and null is returned when none match.
     */
    private String getKeyValue(String key) {
        String name = null;
        for (int i = 0; i < req.getServiceDataList().size(); i++) {
            ServiceData data = req.getServiceDataList().get(i);
            if( data.getType() == 2) {
                name = data.get(key);
            }
        }
        return name;
    }

    /**
     * Replaces the response's data list with a single header carrying the flag and the given
     * message.
     */
    private void sendResultToRequester(int flag, String message) {
        ServiceDataList list = new ServiceDataList();
        list.add(this.getHeader(flag, message));
        res.setServiceDataList(list);
    }

    private void sendResultToRequester(int flag) {
        ServiceDataList list = new ServiceDataList();
        list.add(this.getHeader(flag));
        res.setServiceDataList(list);
    }

    private ServiceData getHeader(int flag, String message) {
        ServiceData header = new ServiceData("header", 1);
        header.add("flag",    (new Integer(flag)).toString());
        header.add("message", message);
        return header;
    }

    private ServiceData getHeader(int flag) {
        ServiceData header = new ServiceData("header", 1);
        header.add("flag",    (new Integer(flag)).toString());
        // The message text is looked up from the inherited resource by the flag value.
        header.add("message", resource.getServiceMessage(flag));
        return header;
    }

    public void addMemoMgt(String USERID, String PGMID, String PGMNAME, String MEMO) {
        BufferedWriter writer  = null;
        CLOB           cl      = null;

        String name = null;
        String ip   = null;
        Connection con = null;
        try {
            con = this.getConnectionManager(this.host);
            // Inserts the row with an empty CLOB placeholder and stamps UDATE and UTIME from the
            // database clock as yyyymmdd and hh24miss strings. This runs before autocommit is
            // switched off, so on an autocommit connection the row persists even if the memo write
            // below fails.
            String inStr = "INSERT INTO MEMOMGT(USERID, PGMID, PGMNAME, MEMO, UDATE, UTIME) ";
            inStr += "VALUES(?, ?, ?, empty_clob(), ";
            inStr += "TO_CHAR(sysdate, 'yyyymmdd'), TO_CHAR(sysdate, 'hh24miss'))";

            PreparedStatement pstmt = con.prepareStatement(inStr);
            stmt = pstmt;
            pstmt.setString(1, USERID);
            pstmt.setString(2, PGMID);
            pstmt.setString(3, PGMNAME);
            pstmt.executeUpdate();
            pstmt.close();

            // From here the transaction is manual, so the lock taken by FOR UPDATE is held until
            // the CLOB content is written and committed.
            con.setAutoCommit(false);

            // The CLOB locator has to be selected with a row lock before its content can be
            // written through the character stream.
            String getStr = "select MEMO from MEMOMGT where USERID = ? and PGMID = ? for update";

            pstmt = con.prepareStatement(getStr);
            stmt = pstmt;
            pstmt.setString(1, USERID);
            pstmt.setString(2, PGMID);
            rs = pstmt.executeQuery();

            // When no row is found, nothing is written, but the commit still runs.
            if( rs.next() ) {
                cl =  ((OracleResultSet)rs).getCLOB("MEMO");
                writer = new BufferedWriter(cl.getCharacterOutputStream());
                writer.write(MEMO);
                // Closing the writer flushes the buffered text into the CLOB, so it must happen
                // before the commit.
                writer.close();
            }

            con.commit();
            // With autocommit restored, resetConnection in the finally block sees no open
            // transaction and skips the rollback.
            con.setAutoCommit(true);

        } catch( SQLException sqle )    {
            if(log.isWarnEnabled()) {
                log.warn("SQLException : " + sqle);
                errorMsg = sqle.toString();
            }
            return;
        } catch( Exception ex ) {
            if(log.isWarnEnabled()) {
                log.warn("Exception : " + ex);
                errorMsg = ex.toString();
            }
            return;
        } finally {
            try {
                if (rs != null) { rs.close(); }
                if (stmt != null) { stmt.close(); }
                rs  = null;
                stmt = null;
            } catch (SQLException ex) {
                if (log.isWarnEnabled()) {
                    log.warn("SQLException : " + ex);
                }
                errorMsg = ex.toString();
            }
            // If a failure occurs after autocommit was turned off, this rolls back the partial
            // write before the connector is released to the pool.
            resetConnection(con);
            if (cm != null) {
                cm.release(protocol, ctor);
            }
        }
    }

    public void modifyMemoMgt(String USERID, String PGMID, String PGMNAME, String MEMO) {
        BufferedWriter writer  = null;
        CLOB           cl      = null;

        String name = null;
        String ip   = null;
        Connection con = null;
        try {
            con = this.getConnectionManager(this.host);
            // Clears MEMO to an empty CLOB and refreshes the screen name and timestamp. The bind
            // order here is name, user and then screen, which differs from the insert.
            String inStr = "update MEMOMGT set  PGMNAME = ?, MEMO = empty_clob(), ";
            inStr += " UDATE=TO_CHAR(sysdate, 'yyyymmdd'), UTIME=TO_CHAR(sysdate, 'hh24miss')  ";
            inStr += " where USERID=? AND PGMID = ? ";

            PreparedStatement pstmt = con.prepareStatement(inStr);
            stmt = pstmt;
            pstmt.setString(1, PGMNAME);
            pstmt.setString(2, USERID);
            pstmt.setString(3, PGMID);
            pstmt.executeUpdate();
            pstmt.close();

            con.setAutoCommit(false);

            String getStr = "select MEMO from MEMOMGT where USERID = ? and PGMID = ? for update";

            pstmt = con.prepareStatement(getStr);
            stmt = pstmt;
            pstmt.setString(1, USERID);
            pstmt.setString(2, PGMID);
            rs = pstmt.executeQuery();
            if( rs.next() ) {
                cl =  ((OracleResultSet)rs).getCLOB("MEMO");
                writer = new BufferedWriter(cl.getCharacterOutputStream());
                writer.write(MEMO);
                writer.close();
            }

            con.commit();
            con.setAutoCommit(true);

        } catch( SQLException sqle )    {
            if(log.isWarnEnabled()) {
                log.warn("SQLException : " + sqle);
                errorMsg = sqle.toString();
            }
            return;
        } catch( Exception ex ) {
            if(log.isWarnEnabled()) {
                log.warn("Exception : " + ex);
                errorMsg = ex.toString();
            }
            return;
        } finally {
            try {
                if (rs != null) { rs.close(); }
                if (stmt != null) { stmt.close(); }
                rs  = null;
                stmt = null;
            } catch (SQLException ex) {
                if (log.isWarnEnabled()) {
                    log.warn("SQLException : " + ex);
                }
                errorMsg = ex.toString();
            }
            resetConnection(con);
            if (cm != null) {
                cm.release(protocol, ctor);
            }
        }
    }

    /**
     * Acts only when autocommit is still off, meaning the commit was not reached. It rolls back
     * and restores autocommit so the pooled connection goes back in its default mode, and any
     * errors are only logged.
     */
    private void resetConnection(Connection con) {
        if (con == null) { return; }
        try {
            if (!con.getAutoCommit()) {
                con.rollback();
                con.setAutoCommit(true);
            }
        } catch (SQLException ex) {
            if (log.isWarnEnabled()) { log.warn("SQLException : " + ex); }
        }
    }

    /**
     * Returns true when at least one MEMOMGT row matches the user and screen, and false on any
     * failure after setting errorMsg. It needs no resetConnection because it never turns
     * autocommit off.
     */
    public boolean isMemoMgt(String USERID, String PGMID) {
        Connection con = null;
        boolean isMemo  = false;
        try {
            con = this.getConnectionManager(this.host);

            String getStr = "select PGMNAME from MEMOMGT where USERID = ? and PGMID = ?";

            PreparedStatement pstmt = con.prepareStatement(getStr);
            stmt = pstmt;
            pstmt.setString(1, USERID);
            pstmt.setString(2, PGMID);
            rs = pstmt.executeQuery();
            if( rs.next() ) {
                isMemo = true;
            }
        } catch( SQLException sqle )    {
            if(log.isWarnEnabled()) {  log.warn("SQLException : " + sqle); }
            errorMsg = sqle.toString();
        } catch( Exception ex ) {
            if(log.isWarnEnabled()) {  log.warn("Exception : " + ex); }
            errorMsg = ex.toString();
        } finally {
            try {
                if (rs != null) { rs.close(); }
                if (stmt != null) { stmt.close(); }
                rs  = null;
                stmt = null;
            } catch (SQLException ex) {
                if (log.isWarnEnabled()) {   log.warn("SQLException : " + ex); }
                errorMsg = ex.toString();
            }
            if (cm != null) {
                cm.release(protocol, ctor);
            }
        }
        return isMemo;
    }

    /**
     * Takes a connector from the singleton pool using the protocol field and stores the manager
     * and connector in fields for the caller's release. On failure the error text is recorded and
     * the exception is rethrown. The connector's object is cast to a JDBC Connection.
     */
    private Connection getConnectionManager(String host) throws Exception {
        ctor = null;
        cm = com.melvarix.wasf.cm.ConnectionManager.getInstance();
        try {
            ctor = cm.getConnection(protocol);
            decode = ctor.getDecode();
            encode = ctor.getEncode();
        } catch (Exception ex) {
            errorMsg = ex.toString();
            ex.printStackTrace();
            throw ex;
        }

        Connection con = (Connection) ctor.getObject();
        return con;
    }
}
