/*
 * Reads user records by joining user_info with channel_info and turns each row into a User
 * carrying id, name and ip. It also answers whether a request needs authentication and whether its
 * session key is known. Each query method first calls getConnectionManager, which borrows a pooled
 * connector and stores the pool, connector, pool key and decode setting in fields. The statement
 * and result set of the running query are also kept in fields, so the finally block can close them
 * and return the connector through cm.release. The connector's decode value decides whether names
 * pass through Plugger.doEncode.
 */
package com.melvarix.ewc.service.user;

import com.melvarix.ewc.config.Configuration;
import com.melvarix.ewc.service.Service;
import com.melvarix.ewc.service.ServiceData;
import com.melvarix.ewc.service.ServiceDataList;
import com.melvarix.ewc.service.ServiceManager;
import com.melvarix.ewc.service.ServiceRequest;
import com.melvarix.ewc.service.ServiceResource;
import com.melvarix.ewc.service.ServiceResponse;
import com.melvarix.ewc.util.StringUtilities;
import com.melvarix.plug.Plugger;
import com.melvarix.wasf.cm.ConnectionManager;
import com.melvarix.wasf.cm.Connector;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 사용자 정보와 관련된 업무 서비스. 사용자정보를 조회한다.
 */
public class UserService implements
        Service {

    private ServiceRequest req;
    private ServiceResponse res;
    /**
     * Statement and result set of the query in progress, kept as fields so each finally block can
     * close them; they are reset to null after closing, so the next query starts without them.
     */
    private Statement stmt = null;
    private ResultSet rs;

    static Log       log           = LogFactory.getLog(UserService.class);

    /**
     * Set by getConnectionManager on every query: cm is the pool, ctor the borrowed connector and
     * protocol the pool key, and all three are needed together to release the connector
     * afterwards.
     */
    private ConnectionManager cm;
    private Connector ctor;
    private String protocol;
    /**
     * Copied from the connector on each connection; a decode value above -1 sends names through
     * Plugger.doEncode with that value. Until the first connection it holds the int default 0.
     */
    private int encode;
    private int decode;
    private ServiceResource resource;
    private String host;
    private Configuration config;

    /**
     * Reads the database host from the "service.amount.amountdb" setting once; every query builds
     * its pool key from this host.
     */
    public UserService() {
        ServiceDataList serviceDataList = new ServiceDataList();
        resource = ServiceManager.getServiceResource();
        config = ServiceManager.getConfiguration();
        host = config.getString("service.amount.amountdb");
    }

    /**
     * 클라이언트의 요청을 저장한다.
     * @see com.melvarix.ewc.service.Service#setRequest(com.melvarix.ewc.service.ServiceRequest)
     */
    public void setRequest( ServiceRequest req ) {
        this.req = req;
    }

    /**
     * @see com.melvarix.ewc.service.Service#getResponse()
     */
    public ServiceResponse getResponse() {
        return res;
    }

    /**
     * @see com.melvarix.ewc.service.Service#execute()
     */
    public void execute() {
    }

    /**
     * Looks up one user by id. With no matching row the User still carries userNo but has a null
     * name and ip; with several rows the last one wins. A SQLException is only logged and the
     * partly filled User is still returned, while any other exception, including a failed
     * connection, returns null after the finally block has released resources.
     */
    public User getUser( String userNo ) {
        String name = null;
        String ip = null;
        Connection con = null;

        try {
            StringBuffer sql = new StringBuffer();
            sql.append("select a.name, b.ip from user_info a, channel_info b ");
            sql.append("where a.id = b.id and a.id = ?");

            con = getConnectionManager(host);

            PreparedStatement pstmt = con.prepareStatement(sql.toString());
            stmt = pstmt;
            pstmt.setString(1, userNo);
            rs = pstmt.executeQuery();

            while (rs.next()) {
                name = rs.getString(1);
                ip = rs.getString(2);
                if (decode > -1) {
                    name = Plugger.doEncode(name, decode);
                }
            }
        } catch (SQLException sqle) {
            if (log.isWarnEnabled()) {
                log.warn("SQLException : " + sqle);
            }
        } catch (Exception ex) {
            return null;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }

                if (stmt != null) {
                    stmt.close();
                }

                rs = null;
                stmt = null;
            } catch (SQLException sqle) {
            }

            if (cm != null) {
                cm.release(protocol, ctor);
            }
        }

        User user = new User(userNo, name);
        user.setIp(ip);
        return user;
    }

    /**
     * Returns the users of one group. Rows are first gathered into three strings joined by the "｜"
     * separator and then split back into parallel arrays, so index i of userNos, names and ips
     * belongs to the same row. For rows (u1, A, ip1) and (u2, B, ip2), userNo grows to "u1｜u2｜",
     * loses its trailing separator and splits into u1 and u2.
     */
    public User[] getUsers( String groupNo ) {
        String[] userNos = null;
        String[] names = null;
        String[] ips = null;
        Connection con = null;

        try {

            String userNo = "";
            String name = "";
            String ip = "";

            StringBuffer sql = new StringBuffer();
            sql.append("select a.id, a.name, b.ip from user_info a, channel_info b ");
            sql.append("where a.id = b.id and a.group_id = ?");

            con = getConnectionManager(host);

            PreparedStatement pstmt = con.prepareStatement(sql.toString());
            stmt = pstmt;
            pstmt.setString(1, groupNo);
            rs = pstmt.executeQuery();

            while (rs.next()) {
                if (decode > -1) {
                    userNo += rs.getString(1) + "｜";
                    name += Plugger.doEncode(rs.getString(2), decode)
                            + "｜";
                    ip += rs.getString(3) + "｜";
                } else {
                    userNo += rs.getString(1) + "｜";
                    name += rs.getString(2) + "｜";
                    ip += rs.getString(3) + "｜";
                }
            }

            // Drops the trailing separator. With no rows the string is empty, substring(0, -1)
            // throws, and the method returns null through the generic catch.
            userNo = userNo.substring(0, userNo.length() - 1);
            name = name.substring(0, name.length() - 1);
            ip = ip.substring(0, ip.length() - 1);

            userNos = StringUtilities.split(userNo, '｜');
            names = StringUtilities.split(name, '｜');
            ips = StringUtilities.split(ip, '｜');
        } catch (SQLException sqle) {
            if (log.isWarnEnabled()) {
                log.warn("SQLException : " + sqle);
            }
        } catch (Exception ex) {
            return null;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }

                if (stmt != null) {
                    stmt.close();
                }

                rs = null;
                stmt = null;
            } catch (SQLException sqle) {
            }

            if (cm != null) {
                cm.release(protocol, ctor);
            }
        }
        // Still null only when a SQLException stopped the query before the split, and then an
        // empty array is returned.
        if (userNos == null) {
            return new User[0];
        }
        User[] users = new User[userNos.length];
        for (int i = 0; i < users.length; i++) {
            users[i] = new User(userNos[i], names[i]);
            users[i].setIp(ips[i]);
        }

        return users;
    }

    /**
     * Same gathering and splitting as getUsers, but over every joined row, using a plain Statement
     * because the query takes no parameter.
     */
    public User[] getAllUsers() {
        String[] userNos = null;
        String[] names = null;
        String[] ips = null;
        Connection con = null;

        try {

            String userNo = "";
            String name = "";
            String ip = "";

            StringBuffer sql = new StringBuffer();
            sql
                    .append("select a.id, a.name, b.ip from user_info a, channel_info b ");
            sql.append("where a.id = b.id ");

            con = getConnectionManager(host);

            stmt = con.createStatement();
            rs = stmt.executeQuery(sql.toString());

            while (rs.next()) {
                if (decode > -1) {
                    userNo += rs.getString(1) + "｜";
                    name += Plugger.doEncode(rs.getString(2), decode)
                            + "｜";
                    ip += rs.getString(3) + "｜";
                } else {
                    userNo += rs.getString(1) + "｜";
                    name += rs.getString(2) + "｜";
                    ip += rs.getString(3) + "｜";
                }
            }

            userNo = userNo.substring(0, userNo.length() - 1);
            name = name.substring(0, name.length() - 1);
            ip = ip.substring(0, ip.length() - 1);

            userNos = StringUtilities.split(userNo, '｜');
            names = StringUtilities.split(name, '｜');
            ips = StringUtilities.split(ip, '｜');
        } catch (SQLException sqle) {
            if (log.isWarnEnabled()) {
                log.warn("SQLException : " + sqle);
            }
        } catch (Exception ex) {
            return null;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }

                if (stmt != null) {
                    stmt.close();
                }

                rs = null;
                stmt = null;
            } catch (SQLException sqle) {
            }

            if (cm != null) {
                cm.release(protocol, ctor);
            }
        }
        if (userNos == null) {
            return new User[0];
        }
        User[] users = new User[userNos.length];
        for (int i = 0; i < users.length; i++) {
            users[i] = new User(userNos[i], names[i]);
            users[i].setIp(ips[i]);
        }

        return users;
    }

    /**
     * Borrows a connector from the shared ConnectionManager under the key "efsql." plus host, and
     * records cm, ctor, protocol, decode and encode in fields that the caller's finally block
     * needs for cm.release. A failed borrow is printed and rethrown, so callers land in their
     * generic catch and return null.
     */
    private Connection getConnectionManager(String host)
            throws Exception {
        ctor = null;
        //서버에 생성된 ConnectionManager 가져오기
        cm = ConnectionManager.getInstance();
        //protocol 생성하기
        protocol = new StringBuffer().append("efsql.").append(host).toString();

        //Connection 가져오기
        try {
            ctor = cm.getConnection(protocol);
            decode = ctor.getDecode();
            encode = ctor.getEncode();
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }

        Connection con = (Connection) ctor.getObject();
        return con;
    }

    /**
     * Builds a one-entry "header" ServiceData holding the given flag and message.
     */
    private ServiceData getHeader(String flag, String message) {
        ServiceData header = new ServiceData("header", 1);
        header.add("flag", flag);
        header.add("message", message);
        return header;
    }
    
    /**
     * Decides whether a request must be authenticated. It returns false when
     * "service.authenticate.verify" is off, true when the request has no service type, false when
     * its type is listed in "service.authenticate.excludesService", and true otherwise.
     */
    public boolean isVerifyAuthentification(ServiceRequest req) {
        Configuration conf = ServiceManager.getConfiguration();
        boolean isVerify = conf.getBoolean("service.authenticate.verify");
        if (!isVerify) {
            return false;
        }
        
        String serviceType = req.getServiceType();
        if (StringUtilities.isEmpty(serviceType)) {
            return true;
        }
        
        List excludesService = conf.getList("service.authenticate.excludesService");
        if (excludesService.contains(serviceType)) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Accepts a request only when its data list has a "user" entry whose non-empty sessionKey is
     * currently held in UsersSession; each missing piece yields false.
     */
    public boolean verifyAuthentification(ServiceRequest req) {
        ServiceDataList list = req.getServiceDataList();
        if (list == null) {
            return false;
        }
        
        ServiceData user = list.get("user");
        if (user == null) {
            return false;
        }
        
        String sessionKey = user.get("sessionKey");
        if (StringUtilities.isEmpty(sessionKey)) {
            return false;
        }
        
        UsersSession usersSession = UsersSession.getInstance();
        if (!usersSession.containsUser(sessionKey)) {
            return false;
        }
        
        return true;
    }
}
