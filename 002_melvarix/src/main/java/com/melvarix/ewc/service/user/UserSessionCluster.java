/*
 * Spreads user session changes to the other cluster servers over XML-RPC. A User is flattened into
 * a Hashtable of eleven string fields, with nulls replaced by a marker and each value passed
 * through StringUtilities.toEnglish, and toUser reverses both steps on the receiving side. The
 * public addUser, removeUser and clearUsers walk the server list from ServiceManager, build a
 * client for each server's UserSessionClusterServer URL and start one RpcSend thread per server.
 * Because of that thread, the calls return before any remote work finishes, and remote failures
 * are only logged.
 */
package com.melvarix.ewc.service.user;

import com.melvarix.ewc.service.ServiceManager;
import com.melvarix.ewc.service.ServiceServer;
import com.melvarix.ewc.util.StringUtilities;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlrpc.XmlRpcClient;
import org.apache.xmlrpc.XmlRpcException;

/**
 * 클러스터링 된 타 서버의 사용자 세션을 연동하기 위한 RPC용 클래스
 * @see com.melvarix.ewc.service.user.UserSessionClusterServer
 */
public class UserSessionCluster {

    public static final String CHARSET = "EUC-KR";
    static Log log = LogFactory.getLog(UserSessionCluster.class);
    /**
     * Marker sent in place of a null field, since a Hashtable cannot hold null values.
     */
    private static final String NULL_STR = "NULL";

    /**
     * Each getter value is turned into the marker when null and then encoded, so the marker itself
     * travels encoded too.
     */
    public static Hashtable toHashtable(User user) {
        String no = encode(nullToConstant(user.getNo()));
        String name = encode(nullToConstant(user.getName()));
        String password = encode(nullToConstant(user.getPassword()));
        String groupNo = encode(nullToConstant(user.getGroupNo()));
        String groupName = encode(nullToConstant(user.getGroupName()));
        String superiorNo = encode(nullToConstant(user.getSuperiorNo()));
        String superiorName = encode(nullToConstant(user.getSuperiorName()));
        String branchNo = encode(nullToConstant(user.getBranchNo()));
        String branchName = encode(nullToConstant(user.getBranchName()));
        String ip = encode(nullToConstant(user.getIp()));
        String sessionKey = encode(nullToConstant(user.getSessionKey()));

        Hashtable hashtable = new Hashtable();
        hashtable.put("no", no);
        hashtable.put("name", name);
        hashtable.put("password", password);
        hashtable.put("groupNo", groupNo);
        hashtable.put("groupName", groupName);
        hashtable.put("superiorNo", superiorNo);
        hashtable.put("superiorName", superiorName);
        hashtable.put("branchNo", branchNo);
        hashtable.put("branchName", branchName);
        hashtable.put("ip", ip);
        hashtable.put("sessionKey", sessionKey);
        return hashtable;
    }

    /**
     * Decodes before comparing with the marker, the reverse of toHashtable's order, so a field
     * whose real value is the text "NULL" comes back as null. A key missing from the table stays
     * null, because decode passes null through.
     */
    public static User toUser(Hashtable hashtable) {
        String no = constantToNull(decode((String) hashtable.get("no")));
        String name = constantToNull(decode((String) hashtable.get("name")));
        String password = constantToNull(decode((String) hashtable.get("password")));
        String groupNo = constantToNull(decode((String) hashtable.get("groupNo")));
        String groupName = constantToNull(decode((String) hashtable.get("groupName")));
        String superiorNo = constantToNull(decode((String) hashtable.get("superiorNo")));
        String superiorName = constantToNull(decode((String) hashtable.get(
                "superiorName")));
        String branchNo = constantToNull(decode((String) hashtable.get("branchNo")));
        String branchName = constantToNull(decode((String) hashtable.get("branchName")));
        String ip = constantToNull(decode((String) hashtable.get("ip")));
        String sessionKey = constantToNull(decode((String) hashtable.get("sessionKey")));

        User user = new User(no, name);
        user.setPassword(password);
        user.setGroupNo(groupNo);
        user.setGroupName(groupName);
        user.setSuperiorNo(superiorNo);
        user.setSuperiorName(superiorName);
        user.setBranchNo(branchNo);
        user.setBranchName(branchName);
        user.setIp(ip);
        user.setSessionKey(sessionKey);
        return user;
    }

    private static String nullToConstant(String str) {
        if (str == null) {
            return NULL_STR;
        }
        return str;
    }

    private static String constantToNull(String str) {
        if (NULL_STR.equals(str)) {
            return null;
        }
        return str;
    }

    /**
     * Null and empty strings pass through unchanged; only non-empty text is converted.
     */
    private static String encode(String str) {
        if (str == null || str.length() == 0) {
            return str;
        }

        return StringUtilities.toEnglish(str);
    }

    private static String decode(String str) {
        if (str == null || str.length() == 0) {
            return str;
        }

        return StringUtilities.toKorean(str);
    }

    /**
     * 타 서버의 사용자세션에 접속자 추가
     * @param user
     */
    public void addUser(User user) {
        // A null server list counts as empty. Each server is tried on its own, so an error for one
        // is logged and the loop goes on; the success log only means the sending thread was
        // started.
        List serverList = ServiceManager.getServerList();
        int size = serverList == null ? 0 : serverList.size();
        for (int i = 0; i < size; i++) {
            try {
                addUser((ServiceServer) serverList.get(i), user);

                if (log.isInfoEnabled()) {
                    log.info("타 서버의 사용자 세션 추가 성공");
                }
            } catch (Exception ex) {
                if (log.isWarnEnabled()) {
                    log.warn("타 서버의 사용자 세션을 추가하는 도중에 오류가 발생하였다. server=" +
                            serverList.get(i), ex);
                }
            }
        }
    }

    /**
     * 타 서버의 사용자세션에 접속자 제거
     * @param sessionKey 사용자 접속 Key
     */
    public void removeUser(String sessionKey) {
        // Same per-server loop as addUser, sending only the session key.
        List serverList = ServiceManager.getServerList();
        int size = serverList == null ? 0 : serverList.size();
        for (int i = 0; i < size; i++) {
            try {
                removeUser((ServiceServer) serverList.get(i), sessionKey);

                if (log.isInfoEnabled()) {
                    log.info("타 서버의 사용자 세션 삭제 성공");
                }
            } catch (Exception ex) {
                if (log.isWarnEnabled()) {
                    log.warn("타 서버의 사용자 세션을 삭제하는 도중에 오류가 발생하였다. server=" +
                            serverList.get(i), ex);
                }
            }
        }
    }

    /**
     * 타 서버의 사용자세션에 접속자 모두 제거
     */
    public void clearUsers() {
        List serverList = ServiceManager.getServerList();
        int size = serverList == null ? 0 : serverList.size();
        for (int i = 0; i < size; i++) {
            try {
                clearUsers((ServiceServer) serverList.get(i));

                if (log.isInfoEnabled()) {
                    log.info("타 서버의 사용자 세션 모두 삭제 성공");
                }
            } catch (Exception ex) {
                if (log.isWarnEnabled()) {
                    log.warn(
                            "타 서버의 사용자 세션을 모두 삭제하는 도중에 오류가 발생하였다. server=" +
                            serverList.get(i), ex);
                }
            }
        }
    }

    /**
     * Builds the client and hands the call to a new RpcSend thread without waiting, so only URL or
     * client setup errors reach the caller's catch.
     */
    private void addUser(ServiceServer server, User user)
            throws MalformedURLException, IOException, XmlRpcException {
        URL url = getServerUrl(server);
        XmlRpcClient client = new XmlRpcClient(url);

        Vector parameters = new Vector();
        parameters.addElement(toHashtable(user));

        // 클러스터 사용자 세션관리 Server의 UserSessionClusterServer.addUser() 메소드 실행
        // 별도 스레드로 처리
        RpcSend send = new RpcSend(this, client,
                "UserSessionClusterServer.addUser", parameters);
        send.start();
    }

    private void removeUser(ServiceServer server, String sessionKey)
            throws MalformedURLException, IOException, XmlRpcException {
        URL url = getServerUrl(server);
        XmlRpcClient client = new XmlRpcClient(url);

        Vector parameters = new Vector();
        parameters.addElement(sessionKey);

        // 클러스터 사용자 세션관리 Server의 UserSessionClusterServer.removeUser() 메소드 실행
        // 별도 스레드로 처리
        RpcSend send = new RpcSend(this, client,
                "UserSessionClusterServer.removeUser", parameters);
        send.start();
    }

    private void clearUsers(ServiceServer server)
            throws MalformedURLException, IOException, XmlRpcException {
        URL url = getServerUrl(server);
        XmlRpcClient client = new XmlRpcClient(url);

        // The clear call takes no arguments, so an empty parameter list is sent.
        Vector parameters = new Vector();

        // 클러스터 사용자 세션관리 Server의 UserSessionClusterServer.clearUsers() 메소드 실행
        // 별도 스레드로 처리
        RpcSend send = new RpcSend(this, client,
                "UserSessionClusterServer.clearUsers", parameters);
        send.start();
    }

    /**
     * Resolves the class name of UserSessionClusterServer against the server's URL as a relative
     * reference, so it replaces whatever follows the last slash of that URL's path.
     */
    private URL getServerUrl(ServiceServer server)
            throws MalformedURLException {
        URL parentUrl = server.getUrl();
        // 클러스터 사용자 세션관리 Server URL얻기
        URL url = new URL(parentUrl,
                UserSessionClusterServer.class.getName());
        return url;
    }

    /**
     * Runs one XML-RPC call on its own thread; methodGubun names the remote handler method and
     * parameters holds its arguments.
     */
    public static class RpcSend extends Thread {

        XmlRpcClient client = null;
        Vector parameters = null;
        String methodGubun = null;
        private final UserSessionCluster cluster;

        public RpcSend(UserSessionCluster cluster, XmlRpcClient client, String methodGubun,
                       Vector parameters) {
            this.cluster = cluster;
            this.client = client;
            this.methodGubun = methodGubun;
            this.parameters = parameters;
        }

        /**
         * Any failure of the remote call ends here. It is logged at error level with the method
         * name and never reported back to the caller.
         */
        public void run() {
            try {
                client.execute(methodGubun, parameters);
            } catch (Exception e) {
                if (log.isErrorEnabled()) {
                    log.error("타 서버의 사용자 세션 작업중 오류가 발생하였다." + "[" +
                              methodGubun + "]", e);
                }
            }
        }
    }
}
