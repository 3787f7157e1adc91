/*
 * Declares the logger contract: a lifecycle pair, string properties backed by a Configuration, and
 * session values stored by key. The constants build configuration key names from the "log."
 * prefix, so KEY_LOGGER is "log.logger" and each named logger's key appends its name, giving for
 * example "log.logger.connect"; implementations add further suffixes to these.
 */
package com.melvarix.ewc.log;

import com.melvarix.ewc.config.Configuration;

public interface ServiceLogger {

    public final static String NAME_SYSTEM_LOGGER = "system";
    public final static String NAME_USER_LOGGER = "user";
    public final static String NAME_SERVICE_LOGGER = "service";
    public final static String NAME_CONNECT_LOGGER = "connect";

    public final static String PREFIX = "log.";
    
    public final static String KEY_INITIALIZE = PREFIX + "initialize";
    public final static String KEY_CONFIGURATION_ROOT = PREFIX + "home";
    /**
     * Log4jServiceLogger reads this key as the path of the properties file it loads in initialize.
     */
    public final static String KEY_CONFIGURATION_FILE = PREFIX + "configFile";
    public final static String KEY_LOGGER = PREFIX + "logger";

    public final static String KEY_SYSTEM_LOGGER = KEY_LOGGER + "." + NAME_SYSTEM_LOGGER;
    public final static String KEY_USER_LOGGER = KEY_LOGGER + "." + NAME_USER_LOGGER;
    public final static String KEY_SERVICE_LOGGER = KEY_LOGGER + "." + NAME_SERVICE_LOGGER;
    public final static String KEY_CONNECT_LOGGER = KEY_LOGGER + "." + NAME_CONNECT_LOGGER;

    
    public void initialize();
    public void destroy();
    
    public String getProperty(String name);
    public void setProperty(String name, String value);

    public Configuration getConfiguration();
    public void setConfiguration(Configuration configuration);

    public void putSession(String key, String value);
    public void removeSession(String key);
    public String getSession(String key);

}
