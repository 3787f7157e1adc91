/*
 * Exposes three XML-RPC methods so that a remote caller can apply user-session changes to this
 * node's local UsersSession store. init builds the XmlRpcServer and registers this servlet as the
 * handler under NAME, so doPost works only after the container has called init. Each POST body
 * goes to the server, which calls addUser, removeUser or clearUsers, and the encoded reply is
 * written back as EUC-KR XML.
 */
package com.melvarix.ewc.service.user;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.xmlrpc.XmlRpc;
import org.apache.xmlrpc.XmlRpcServer;

public class UserSessionClusterServer extends HttpServlet {

    public static final String NAME = "UserSessionClusterServer";
    /**
     * Each method constant is the handler name plus a method name, such as
     * "UserSessionClusterServer.addUser", which matches the registration under NAME in init.
     */
    public static final String METHOD_ADD_USER = NAME + ".addUser";
    public static final String METHOD_REMOVE_USER = NAME + ".removeUser";
    public static final String METHOD_CLEAR_USERS = NAME + ".clearUsers";
    private XmlRpcServer rpcServer;

    public UserSessionClusterServer() {
        super();
    }

    /**
     * UserSessionCluster.toUser turns the incoming struct into a User before it is stored locally;
     * the method then returns true as a constant.
     */
    public boolean addUser(Hashtable param) {
        User user = UserSessionCluster.toUser(param);
        UsersSession.getInstance().addUserLocal(user);
        return true;
    }

    /**
     * The boolean from removeUserLocal is passed back unchanged as the XML-RPC result.
     */
    public boolean removeUser(String sessionKey) {
        return UsersSession.getInstance().removeUserLocal(sessionKey);
    }

    public boolean clearUsers() {
        UsersSession.getInstance().clearUsersLocal();
        return true;
    }

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        // setEncoding is a static setting on XmlRpc, and it matches the charset that doPost
        // declares on every reply.
        XmlRpc.setEncoding("EUC-KR");
        rpcServer = new XmlRpcServer();
        rpcServer.addHandler(NAME, this);
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        // execute parses the request, calls the handler and returns the whole reply as bytes, so
        // the content length can be set exactly before writing.
        byte[] result = rpcServer.execute(req.getInputStream());
        res.setContentType("text/xml; charset=EUC-KR");
        res.setContentLength(result.length);
        OutputStream out = res.getOutputStream();
        out.write(result);
        out.flush();
    }
}
