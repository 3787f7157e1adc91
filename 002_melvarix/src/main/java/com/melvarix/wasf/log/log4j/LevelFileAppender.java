package com.melvarix.wasf.log.log4j;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.AsyncAppender;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.MDC;
import org.apache.log4j.spi.LoggingEvent;

/**
 * LevelFileAppender is a custom FileAppender.
 * 
 * LevelFileAppender routes the logging event to multiple appender,
 * depending on the MDC keys given as parent level name and level name.
 */

public class LevelFileAppender extends AppenderSkeleton {
    // Special level signifying the anonymous appender.
    private static final String ANONYMOUS_APPENDER = "anonymous";
    // Defaults to daily rolling log.
    private static final String DATE_PATTERN = "'.'yyyy-MM-dd";
    
    private String type;
    /**
     * Keys are "parentValue.value" taken from the MDC, or "anonymous"; each value is an
     * AsyncAppender wrapping a daily rolling file appender. The map is not synchronized and relies
     * on AppenderSkeleton.doAppend holding this appender's lock around append.
     */
    private HashMap appenders = new HashMap();
    private String repository;
    private String fileName;
    private boolean fileAppend;
    private String parentLevelName;
    private String fileLevelName;
    private String levelName;
   
    public String getFileLevelName() {
		return fileLevelName;
	}

	public void setFileLevelName(String fileLevelName) {
		this.fileLevelName = fileLevelName;
	}

	public String getType() {
        return type;
    }
    
    public void setType(String type) {
        this.type = type;
    }

    public String getRepository() {
        return repository;
    }
    
    public void setRepository(String repository) {
        this.repository = repository;
    }
    
    public String getFileName() {
        return fileName;
    }
    
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    
    public boolean getAppend() {
        return fileAppend;
    }

    public void setAppend(boolean fileAppend) {
        this.fileAppend = fileAppend;
    }

    public String getParentLevelName() {
        return parentLevelName;
    }
    
    public void setParentLevelName(String name) {
        this.parentLevelName = name;
    }

    public String getLevelName() {
        return levelName;
    }
    
    public void setLevelName(String name) {
        this.levelName = name;
    }

    public Appender getServiceAppender(String parentName, String name) {
    	return (Appender) appenders.get(parentName + "." + name);
    }

    public Appender getAnonymousServiceAppender() {
        return (Appender) appenders.get (ANONYMOUS_APPENDER);
    }
    
    public void close () {
        if (closed) {
            return;
        }
       
        if (!appenders.isEmpty()) {
            Iterator iter = appenders.values().iterator();
            while (iter.hasNext()) {
                ((Appender) iter.next()).close();
            }
            return;
        }
    }

    public boolean requiresLayout() {
        return true;
    }
    
    protected void append(LoggingEvent event) {
      // parentLevelName and levelName hold MDC keys, not values; the current thread's MDC values
      // for those keys pick the target appender. Events where either value is missing or blank are
      // not written here.
      String levelName = (String) MDC.get(this.parentLevelName);
      String name = (String) MDC.get(this.levelName);
      
      if (!isAnonymous(levelName, name)) {
    	  Appender appender = getAppender(levelName ,name);
          if (appender != null) {
              appender.doAppend(event);
          }
      }
    }

  /**
    Get the appender for the specified HostGroup
	and host name. There would be no more than a
    single appender active for any given name.
    
    If the appender does not exist yet, it is created;
    null is returned only if creating it fails.
   */
    protected Appender getAppender(String levelName, String name) {
        String level = levelName + "." + name;
        
        // If creation throws, nothing is cached, so the next event with the same key tries again;
        // until then null comes back and append drops the event.
        Appender appender = (Appender) appenders.get (level);
        if (appender == null) {
            try {
                appender = createAppender (levelName, name);
                // Example: type "svc" and key "grp.h1" give the name "svc.grp.h1".
                appender.setName (type + "." + level);
                appender.setLayout (getLayout());
                appenders.put (level, appender);
            } catch (IOException ex) {
                ex.printStackTrace ();
            }
        }
       
        return appender;
    }

    /**
       Get the anonymous appender.  There would be no
       more than an appender active for this.
     */
    protected Appender getAnonymousAppender() {
        Appender appender = (Appender) appenders.get(ANONYMOUS_APPENDER);
        if (appender == null) {
            try {
                appender = createAnonymousAppender ();
                appender.setName (type + "." + ANONYMOUS_APPENDER);
                appender.setLayout (getLayout());
                appenders.put (ANONYMOUS_APPENDER, appender);
            } catch (IOException ex) {
                ex.printStackTrace ();
            }
        }
       
        return appender;
    }
    
    // Returns an appender.
    protected Appender createAppender(String levelName, String name) throws IOException {
        StringBuffer filePath = new StringBuffer(64);
        filePath.append(getRepository());
        filePath.append ('/').append (levelName);
        // Example: repository "/logs", levels "grp" and "h1", fileName "app.log" give
        // "/logs/grp/h1/app.log"; a name of "N/A", in any case, gives "/logs/grp/app.log".
        if(!"N/A".equalsIgnoreCase(name)){
        	filePath.append ('/').append (name);
        }
        File parent = new File (filePath.toString());
        if (!parent.exists()) {
            parent.mkdirs (); // make sure parents exist
        }

        // The custom file name is read from the MDC only when the appender for a key is first
        // created; later events with that key keep writing to the same file.
        Object value = MDC.get(getFileLevelName());
		String tmpFileName = null;
        if(value != null){
        	tmpFileName = (String)value;
        }else{
        	tmpFileName ="";
        }
        if(tmpFileName.length() > 0){
            filePath.append ('/').append (tmpFileName); // Append the custom filename.
        }else{
            filePath.append ('/').append (fileName); // Append the default filename.
        }

        DailyRollingFileAppender appender =
            new DailyRollingFileAppender(getLayout(), filePath.toString(), getDatePattern());
        appender.setAppend(getAppend());
        // The async wrapper, not the file appender, is what gets cached, named and closed; file
        // writes happen on its background thread.
        AsyncAppender asyncApp = new AsyncAppender();
        asyncApp.addAppender(appender);
        return asyncApp;

    }

    /**
     * Always writes to repository/anonymous/fileName; the MDC custom file name is not consulted
     * here.
     */
    protected Appender createAnonymousAppender() throws IOException {
        File parent = new File(
                new StringBuffer()
                .append (getRepository())
                .append ("/")
                
                .append (ANONYMOUS_APPENDER)
                .toString());
        if (!parent.exists()) {
            parent.mkdirs (); // make sure parents exist
        }

        String filePath = new StringBuffer()
            .append (getRepository())
            .append ("/")
            
            .append (ANONYMOUS_APPENDER)
            .append ("/")
            
            .append (fileName)
            .toString();
        DailyRollingFileAppender appender =
            new DailyRollingFileAppender(getLayout(), filePath, getDatePattern());
        appender.setAppend (getAppend());
        AsyncAppender asyncApp = new AsyncAppender();
        asyncApp.addAppender(appender);
        return asyncApp;
    }
 
    /**
       Is the given service name is not set for log tracing? 
   
       We assume that the service name is anonymous, if the specified
       level name is null or consists of whitespace characters
    */
    private boolean isAnonymous(String levelName, String name) {
        // Whitespace-only values count as missing, the same as null.
        return levelName == null ||
            levelName.trim().length()== 0 ||
        	name == null ||
            name.trim().length()==0;
    }

    // Hook to inject the own date pattern here.
    private String getDatePattern () {
        // Rolled files get a suffix of a dot plus year-month-day, so a new file starts each day.
        return DATE_PATTERN;
    }
    
 
}
