/*
 * Configures log4j from the properties file named by "log.configFile" and keeps session values in
 * log4j's MDC. initialize loads that file and overwrites its appender File and Repository entries
 * with any non-blank paths from this logger's own configuration, creating their parent
 * directories. It then passes the merged properties to PropertyConfigurator, so configuration must
 * be in place before initialize is called.
 */
package com.melvarix.ewc.log.log4j;

import com.melvarix.ewc.log.AbstractServiceLogger;
import com.melvarix.ewc.log.ServiceLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.MDC;
import org.apache.log4j.PropertyConfigurator;

public class Log4jServiceLogger extends AbstractServiceLogger {

    public static final String NAME_ROOT_LOGGER = "com.melvarix";

    /**
     * Each key below extends a ServiceLogger logger key, so "log.logger.system" becomes
     * "log.logger.system.file".
     */
    public static final String KEY_SYSTEM_LOGGER_FILE = ServiceLogger.KEY_SYSTEM_LOGGER + ".file";
    public static final String KEY_SERVICE_LOGGER_REPOSITORY = ServiceLogger.KEY_SERVICE_LOGGER + ".repository";
    public static final String KEY_USER_LOGGER_REPOSITORY = ServiceLogger.KEY_USER_LOGGER + ".repository";
    public static final String KEY_CONNECT_LOGGER_FILE = ServiceLogger.KEY_CONNECT_LOGGER + ".file";
    
    /*
     * (non-Javadoc)
     * @see com.melvarix.ewc.log.AbstractServiceLogger#initialize()
     */
    public void initialize() {
        String configFileName = getProperty(KEY_CONFIGURATION_FILE);
        System.out.println("Start logging System - Configure file Name : " + configFileName);
        
        Properties properties = new Properties();
        try {
            FileInputStream in = new FileInputStream(configFileName);

            properties.load(in);
            in.close();
        }
        catch (IOException ex) {
            // TODO:loading Exception 처리...
            ex.printStackTrace();
            
            // Returning here skips both the path overrides and PropertyConfigurator, so log4j
            // keeps whatever configuration it already had.
            return;
        }

        // Must run before configure so that the overridden File and Repository entries are the
        // ones log4j applies.
        setLoggerFilePath(properties);
        PropertyConfigurator.configure(properties);
    }
    
    /*
     * (non-Javadoc)
     * @see com.melvarix.ewc.log.AbstractServiceLogger#destroy()
     */
    public void destroy() {
    }

    
    /**
     * Log4jServiceLogger.putSession.<br/>
     * 
     * @see com.melvarix.ewc.log.AbstractServiceLogger#putSession(java.lang.String, java.lang.String)
     */
    public void putSession(String key, String value) {
        // MDC values are held per thread, so a session value is visible only to logging on the
        // thread that put it.
        MDC.put(key, value);
    }

    /**
     * Log4jServiceLogger.removeSession
     * 
     * @see com.melvarix.ewc.log.AbstractServiceLogger#removeSession(java.lang.String)
     */
    public void removeSession(String key) {
        MDC.remove(key);
    }

    /**
     * Log4jServiceLogger.getSession
     * 
     * @see com.melvarix.ewc.log.AbstractServiceLogger#getSession(java.lang.String)
     */
    public String getSession(String key) {
        // The cast is needed because MDC.get returns Object.
        return (String) MDC.get(key);
    }

    
    /**
     * set log file path
     * @param properties
     */
    private void setLoggerFilePath(Properties properties) {
    	// set log file path of system logger
        String systemLoggerFile = getProperty(KEY_SYSTEM_LOGGER_FILE);
        // System and connect entries set an appender File path, while service and user entries set
        // a Repository property instead.
        mkdirRepository(systemLoggerFile, properties, "log4j.appender.system.File");
        
        // set log file path of service logger
        String serviceLoggerRepository = getProperty(KEY_SERVICE_LOGGER_REPOSITORY);
        mkdirRepository(serviceLoggerRepository, properties, "log4j.appender.service.Repository");
                
        // set log file path of user logger
        String userLoggerRepository = getProperty(KEY_USER_LOGGER_REPOSITORY);
        mkdirRepository(userLoggerRepository, properties, "log4j.appender.user.Repository");
        
        // set log file path of connect logger
        String connectLoggerFile = getProperty(KEY_CONNECT_LOGGER_FILE);
        mkdirRepository(connectLoggerFile, properties, "log4j.appender.connect.File");
    }

    /**
     * make directory of logging repository.
     * @param filePath "log.logger.x.repository"값
     * @param properties log4j.properties
     * @param propertyName log4j에서 사용하는 파일 저장 위치을 결정할 프로퍼티 명
     */
    private void mkdirRepository(String filePath, Properties properties, String propertyName) {
        // Blank or absent paths leave the value from the loaded file untouched; for example "  "
        // trims to length 0 and is skipped.
        if (filePath != null && filePath.trim().length() > 0) {
            mkdirs(filePath);
            
            properties.setProperty(propertyName, filePath);
        }
    }
    
    private boolean mkdirs(String filePath) {
        File file = new File(filePath);
        File parent = file.getParentFile();
        
        // Creates only the parent directories; returns false for a bare name such as "app.log",
        // which has no parent, or when the directories already exist, and mkdirRepository ignores
        // the result.
        return parent != null && parent.mkdirs();
    }
    
}
