/*
 * Holds one Configuration shared by a logger's property accessors and leaves lifecycle and
 * per-session values to subclasses.
 */
package com.melvarix.ewc.log;

import com.melvarix.ewc.config.BaseConfiguration;
import com.melvarix.ewc.config.Configuration;

public abstract class AbstractServiceLogger implements ServiceLogger {

    private Configuration configuration;

    protected AbstractServiceLogger() {
    }

    public abstract void initialize();
    public abstract void destroy();
    public Configuration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    public String getProperty(String name) {
        // Returns null both when no configuration is set and when the key is absent, so callers
        // cannot tell these apart.
        return (configuration != null && configuration.containsKey(name)) ?
                configuration.getString(name) : null;
    }

    public void setProperty(String name, String value) {
        if (configuration == null) {
            // Created on first write, so setProperty works before any setConfiguration call; a
            // later setConfiguration replaces it.
            configuration = new BaseConfiguration();
        }

        configuration.setProperty(name, value);
    }

    public abstract void putSession(String key, String value);
    public abstract void removeSession(String key);
    public abstract String getSession(String key);


}
