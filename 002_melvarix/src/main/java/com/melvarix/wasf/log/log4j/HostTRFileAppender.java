/*
 * Configures a LevelFileAppender for per-host TR logs: the no-argument constructor fixes the
 * appender type key, the default file name and the property names used for the file, group and
 * host levels.
 */
package com.melvarix.wasf.log.log4j;

/**
 * Host 별 TR 로그를 쌓기 위한 Appender
 * 
 */
public class HostTRFileAppender extends LevelFileAppender {

    private static final String TYPE = "com.melvarix.hostTR";
    private static final String FILE_NAME = "hostTR.log";

    public static final String TR_GROUP = "HostGroup";
    public static final String TR_NAME = "HostName";
    public static final String FILE_LEVEL_NAME = "file.name";

    public HostTRFileAppender() {
        super();

        setType(TYPE);
        setFileName(FILE_NAME);
        setFileLevelName(FILE_LEVEL_NAME);
        // The group key becomes the parent level and the host name key the child level.
        setParentLevelName(TR_GROUP);
        setLevelName(TR_NAME);
    }

}
