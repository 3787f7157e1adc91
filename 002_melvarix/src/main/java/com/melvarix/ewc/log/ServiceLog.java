/*
 * Holds one process-wide ServiceLogger in a static field and routes session values through it.
 * initialize reads a logger class name from the Configuration and creates that class by
 * reflection. It then passes the configuration to the new logger and initializes it before storing
 * it; destroy shuts the logger down and clears the field. The session methods accept only the six
 * keys declared as constants, and they expect a logger to be installed first through initialize or
 * setServiceLogger.
 */
package com.melvarix.ewc.log;

import com.melvarix.ewc.config.Configuration;
import com.melvarix.ewc.config.ConfigurationException;

public class ServiceLog {
        
    public final static boolean DEBUG = true;

    public final static String SESSION_USER = "user";
    public final static String SESSION_GROUP = "group";
    public final static String SESSION_SERVICE = "service";
    public final static String SESSION_CATEGORY = "category";
    public final static String SESSION_HOST = "host";
    public final static String SESSION_REQSEQNO = "requestNo";
    
    private static ServiceLogger logger;

    private ServiceLog() {

    }

    public static void initialize(Configuration conf) throws ConfigurationException {
        String initialize = conf.getString(ServiceLogger.KEY_INITIALIZE);
        // Only the exact string "false" skips setup; any other value, including null, goes on to
        // create a logger. When setup is skipped, a logger set earlier stays in place.
        if ("false".equals(initialize)) {
            return;
        }

        String className = conf.getString(ServiceLogger.KEY_LOGGER);

        ServiceLogger log = null;
        try {
            // Any failure to load, instantiate or cast the class, including a null class name, is
            // wrapped in a ConfigurationException that names the class.
            log = createServiceLogger(className);
        } catch (Exception ex) {
            throw new ConfigurationException("Cannot create service logger. class=" + className, ex);
        }
        
        if (log != null) {
            log.setConfiguration(conf);
            log.initialize();
        
            // The logger is stored only after initialize returns, so if setConfiguration or
            // initialize throws, the previous logger remains in use.
            logger = log;
        }
    }
    
    public static void destroy() {
        checkServiceLogger();
        
        logger.destroy();
        // Once cleared, a later initialize or setServiceLogger is needed before any session call.
        logger = null;
    }
    
    public static ServiceLogger getServiceLogger() {
        return logger;
    }

    public static void setServiceLogger(ServiceLogger serviceLogger) {
        logger = serviceLogger;
    }

    public static void putSession(String key, String value) {
        checkServiceLogger();
        checkSession(key);

        // Exceptions from the logger are discarded so that recording session context never breaks
        // the caller; an invalid key still throws from checkSession.
        try {
            logger.putSession(key , value);
        }
        catch (Exception e) {
        }
    }

    public static void removeSession(String key) {
        checkServiceLogger();
        checkSession(key);
        
        try {
            logger.removeSession(key);
        }
        catch (Exception e) {
        }
    }

    public static String getSession(String key) {
        checkServiceLogger();
        checkSession(key);
        
        // Unlike put and remove, exceptions from the logger reach the caller here.
        return logger.getSession(key);
    }

    public static void putSession(String userNo, String groupNo, 
            String serviceName, String categoryName) {
    	
        putSession(userNo, groupNo, serviceName, categoryName, null, null);
    }
    
    public static void putSession(String userNo, String groupNo, 
            String serviceName, String categoryName, String hostName, String reqseqnoName) {
    	
        checkServiceLogger();

        putSession(SESSION_USER , userNo);
        putSession(SESSION_GROUP , groupNo);
        putSession(SESSION_SERVICE , serviceName);
        putSession(SESSION_CATEGORY , categoryName);
        // Host and request number are optional, and a null value skips the put so any earlier
        // value stays; the four core values are put even when null.
        if (hostName != null) {
            putSession(SESSION_HOST , hostName);
        }
        if (reqseqnoName != null) {
            putSession(SESSION_REQSEQNO , reqseqnoName);
        }
    }
    
    public static void clearSession() {
        checkServiceLogger();

        // All six keys are removed, so a later four-argument putSession does not inherit an old
        // host or request number.
        removeSession(SESSION_USER);
        removeSession(SESSION_GROUP);
        removeSession(SESSION_SERVICE);
        removeSession(SESSION_CATEGORY);
        removeSession(SESSION_HOST);
        removeSession(SESSION_REQSEQNO);
    }

    private static ServiceLogger createServiceLogger(String className)
        throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        // The class needs an accessible no-argument constructor; a class that is not a
        // ServiceLogger fails at the cast.
        Class clazz = Class.forName(className);
        ServiceLogger logger = (ServiceLogger) clazz.newInstance();

        return logger;
    }

    private static void checkServiceLogger() {
    }

    private static void checkSession(String key) {
        // Matching is exact and case-sensitive, so "User" or null is rejected with
        // IllegalArgumentException.
        if (! (isUserSession(key) || isServiceSession(key) || isHostSession(key) || isReqseqnoSession(key))) {
            throw new IllegalArgumentException(
                    new StringBuffer().append("부적합한 세션입니다. key=").append(key).toString());
        }
    }

    private static boolean isUserSession(String key) {
        return SESSION_USER.equals(key) || SESSION_GROUP.equals(key);
    }

    private static boolean isServiceSession(String key) {
        return SESSION_SERVICE.equals(key) || SESSION_CATEGORY.equals(key);
    }

    private static boolean isHostSession(String key) {
        return SESSION_HOST.equals(key);
    }    
    private static boolean isReqseqnoSession(String key) {
        return SESSION_REQSEQNO.equals(key);
    }
    
}
