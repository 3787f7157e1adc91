/*
 * Keeps one process-wide map from session keys to User objects and gives each added user a random
 * 32-character key of letters and digits. The public add, remove and clear methods change the
 * local map and then pass the change to UserSessionCluster, while the package-private methods
 * ending in Local change only the map.
 */
package com.melvarix.ewc.service.user;

import java.security.SecureRandom;
import java.util.HashMap;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UsersSession {
    static Log log = LogFactory
            .getLog(com.melvarix.wasf.common.UserSession.class);
    private static final int SESSION_SIZE = 32;
    // session keys must not be predictable
    private static final SecureRandom RANDOM = new SecureRandom();
    private static UsersSession instance = new UsersSession();
    /**
     * Keyed by session key; every read and write holds this instance's lock.
     */
    private HashMap users = new HashMap();
    private UserSessionCluster userSessionCluster = new UserSessionCluster();

    public static UsersSession getInstance() {
        return instance;
    }

    private UsersSession() {
    }

    public synchronized User getUser(String sessionKey) {
        return (User) users.get(sessionKey);
    }


    public void addUser(User user) {
        // The key must be set first, because addUserLocal reads it back from the user.
        user.setSessionKey(generateSessionKey(user));
        addUserLocal(user);
        userSessionCluster.addUser(user);
    }


    public boolean removeUser(String sessionKey) {
        // The cluster is told only when the key was present here.
        if (removeUserLocal(sessionKey)) {
            userSessionCluster.removeUser(sessionKey);
            return true;
        }
        return false;
    }

    public synchronized boolean containsUser(String sessionKey) {
        return users.containsKey(sessionKey);
    }

    public void clearUsers() {
        clearUsersLocal();
        userSessionCluster.clearUsers();
    }

    public synchronized int countUsers() {
        return users.size();
    }

    public String generateSessionKey(User user) {
        // A start and end of 0 with letters and numbers true draw from letters and digits, using
        // RANDOM.
        return RandomStringUtils.random(SESSION_SIZE, 0, 0, true, true, null, RANDOM);
    }

    /**
     * Does not notify the cluster; a repeated key replaces the earlier user.
     */
    synchronized void addUserLocal(User user) {
        String sessionKey = user.getSessionKey();
        users.put(sessionKey, user);
        log.debug("addUser user=" + user);
    }

    synchronized boolean removeUserLocal(String sessionKey) {
        log.debug("removeUser sessionKey=" + sessionKey);
        return users.remove(sessionKey) != null;
    }

    synchronized void clearUsersLocal() {
        log.debug("clearUsers");
        users.clear();
    }


}
