package com.melvarix.wasf.cm;

import com.ibm.network.ftp.FileInfo;
import com.ibm.network.ftp.protocol.FTPProtocol;
import com.melvarix.wasf.util.Const;
import com.melvarix.wasf.util.Message;
import com.melvarix.wasf.util.WasfUtil;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Clas:        FTPClient.java
 * Description: FTP Client wrapped class
 */

/*
// Mandatory Properities
cmConfig.properties

#------------------------------------------------------------
# Alias for eGov File Transfer Hosts / Directories
#   Used in EAI data handling
#           e.g. effile.ewt.defaultDir=/data/ewt/inbound
#------------------------------------------------------------
effile.ewt.defaultDir=<remote directory>
effile.ewt.server=localhost
effile.ewt.port=21
effile.ewt.user=<user>
effile.ewt.pswd=<password>

*/
public class FTPClient {

    /** Logger for this class
     */
    static Log log = LogFactory.getLog ( FTPClient.class );

    private FTPProtocol ftp;

    /**
     * Holds the reply code of the most recent protocol call, and every operation overwrites it. It
     * is -1 until the first connect, so getSTATE() only ever describes the last step reached.
     */
    private int STATE=-1;

    /**
     * This is fetched once when the class is initialized and shared by every instance. Each alias
     * looks up keys of the form "effile.<alias>.<name>".
     */
    private static Properties cmConfig = Const.getProtocolConfig();

    public WasfUtil wu = WasfUtil.getInstance();


    //
    // ---------------------------------------------------------------------------------------
    //


    /**
     * Def Constructor
     *
     * @exception IllegalArgumentException
     * @exception FTPException
     */
    public FTPClient() throws IllegalArgumentException, FTPException {
        ftp = new FTPProtocol();
        // IMAGE is binary transfer mode, so files are sent byte for byte with no line-ending
        // conversion.
        ftp.setType("IMAGE");
    }


    /**
     * FTP Client Constructor with Host Aliase
     *
     * @param salias    Host Alias
     * @exception IllegalArgumentException
     * @exception FTPException
     */
    public FTPClient(String salias) throws IllegalArgumentException, FTPException {
        log.debug("FTPClient Constructor() --- START");
        ftp = new FTPProtocol();
        ftp.setType("IMAGE");
        try {
            open(salias);
        } catch (IllegalArgumentException iae) {
            log.error("FAILED to open Ftp Connection !!");
            // The connection failure is rethrown as FTPException with the last reply code, so
            // callers handle a single exception type.
            throw new FTPException( getSTATE(), iae.getMessage());
        }
        log.debug("FTPClient Constructor() --- END");
    }


    //
    // ---------------------------------------------------------------------------------------
    //

    /**
     * Open / Establish a ftp connection
     *
     * @param salias    Host Alias
     * @exception IllegalArgumentException
     * @exception FTPException
     */
    public void open( String salias ) throws IllegalArgumentException,FTPException {
        log.debug("FTPClient open() --- START");

        // The server defaults to localhost, the port to 21 and the directory to ".". User and
        // password have no default and are passed as null when their keys are missing.
        String server = cmConfig.getProperty("effile."+salias+".server", "localhost");
        String port = cmConfig.getProperty("effile."+salias+".port", "21");
        String user = cmConfig.getProperty("effile."+salias+".user");
        String pswd = cmConfig.getProperty("effile."+salias+".pswd");
        String dir = cmConfig.getProperty("effile."+salias+".defaultDir", ".");

        try {
            //
            // Connect to FTP server
            //
            STATE = ftp.connectLogin(server, port, user, pswd);
            // 230 is the FTP reply for a completed login. Any other code returns quietly without
            // throwing, so callers must check getSTATE() or isConnected() after opening.
            if (STATE != 230) {
                log.error( getStatus() );
                return;
            }
            log.debug("FTPClient open() --- current dir(local)=["+ftp.getCurrentDir(false)+"]");
            log.debug("FTPClient open() --- dir=["+dir+"]");
            changeDir( dir, true );
            log.debug("FTPClient open() --- current dir(local)=["+ftp.getCurrentDir(false)+"]");
        }
        catch( IllegalArgumentException ae ) {
            log.error("{OPEN} " + getStatus(), ae );
            throw new FTPException( getSTATE(), ae.getMessage());
        }
        log.debug("FTPClient open() --- END");
    }


    /**
     * Open / Establish a ftp connection
     *
     * @exception FTPException
     */
    public void open( String server, String port, String user, String pswd, String cwd ) throws FTPException {
        try {
            //
            // Connect to FTP server
            //
            STATE = ftp.connectLogin(server, port, user, pswd);
            if (STATE != 230) {
                log.error( getStatus() );
                return;
            }
            // A null cwd leaves the remote side in the server's login directory.
            if (cwd != null) {
                changeDir( cwd, true );
            }
        }
        catch( IllegalArgumentException ae ) {
            log.error("{OPEN} " + getStatus(), ae );
            throw new FTPException( getSTATE(), ae.getMessage());
        }
    }


    /**
     * Close / disconnect a ftp connection
     *
     * @exception IOException 
     */
    public void close() throws java.io.IOException {
        log.debug("FTPClient close() --- START");
        ftp.disconnect();
        log.debug("FTPClient close() --- END");
    }


//
// ---------------------------------------------------------------------------------------
//


    /**
     * Upload a source file to the ftp host / directory
     *
     * @param source    Source File Name (supports full pathed names)
     * @param target    Target File Name (in destination directory)
     *
     * @return boolean
     * @exception IllegalArgumentException (NT)
     * @exception FTPException
     */
    public boolean put( String source, String target ) throws IllegalArgumentException,FTPException {
        log.debug("FTPClient put() --- START");
        boolean success = false;
        String workDir = null;
        String fp = null;
        int pos=-1;

        // The null and empty check runs before trimming, so a value of only spaces passes here and
        // reaches the protocol empty.
        if ((source == null) || (source.length() == 0) || (target == null) || (target.length() == 0))  {
            log.error(Message.msg("00205", source, target) );
            return (success);
        }

        // Trimming strips surrounding spaces from both names before the path is split.
        source = source.trim();
        target = target.trim();

        //
        // Send file to FTP server
        //
        try {
            if (WasfUtil.isAbsolutePath(source) == true ) {
                fp = source;
                pos = fp.lastIndexOf(File.separator);
                // The path is split after its last File.separator: "/data/out/a.dat" gives workDir
                // "/data/out/" and source "a.dat". The local directory change stays in effect
                // after put returns.
                workDir = fp.substring(0, pos+1);
                source = fp.substring(pos+1);
                changeDir( workDir, false );
            }
            if( log.isInfoEnabled() )
                log.info("FTPClient {PUT} source [" + getCurrentDir(false) + source + "]" );

            // The target path is split with the local File.separator as well, and the remote
            // directory change also stays in effect for later calls.
            if (WasfUtil.isAbsolutePath(target) == true ) {
                fp = target;
                pos = fp.lastIndexOf(File.separator);
                workDir = fp.substring(0, pos+1);
                target = fp.substring(pos+1);
                changeDir( workDir, true );
            }
            if( log.isInfoEnabled() )
                log.info("FTPClient {PUT} target [" + getCurrentDir(true) + File.separator + target + "]" );

            //
            // Perform FTP Protocol
            //
            STATE = ftp.putFile(source, target);
        }
        catch( IllegalArgumentException aex ) {
            log.error( getStatus() );
            // STATE here may still hold the code from an earlier changeDir or login, because
            // putFile did not finish.
            throw new FTPException( STATE, aex.getMessage());
        }

        // 226 is the FTP reply for a completed transfer. Any other code returns false without an
        // exception.
        if (STATE == 226) {
            success = true;
            if( log.isInfoEnabled() )
                log.info("FTPClient {PUT} " + getStatus());
        }
        return success;
    }


    /**
     * Download a file by remote File Name (in destination directory)
     *
     * @param source    Remote File Name (supports full pathined named)
     * @return boolean
     * @exception IllegalArgumentException (NT)
     * @exception FTPException
     */
    public boolean get( String source ) throws IllegalArgumentException,FTPException {
        return get( source, source );
    }


    /**
     * Download a file by remote File Name (in destination directory)
     *
     * @param source    Remote File Name (supports full pathined named)
     * @param target    Local Target File Name (in destination directory)
     *
     * @return boolean
     * @exception IllegalArgumentException (NT)
     * @exception FTPException
     */
    public boolean get( String source, String target ) throws IllegalArgumentException,FTPException {
        log.debug("FTPClient get() --- START");
        boolean success = false;
        String workDir = null;
        String fp = null;
        int pos=-1;

        if ((source == null) || (source.length() == 0) || (target == null) || (target.length() == 0)) {
            log.error(Message.msg("00205", source, target) );
            return (success);
        }

        source = source.trim();
        target = target.trim();

        //
        // Rcv File from FTP Server
        //
        try {
            if (WasfUtil.isAbsolutePath(source) == true) {
                fp = source;
                pos = fp.lastIndexOf(File.separator);
                // In the reverse of put, an absolute source moves the remote directory and an
                // absolute target moves the local one.
                workDir = fp.substring(0, pos+1);
                source = fp.substring(pos+1);
                changeDir( workDir, true );
            }
            if( log.isInfoEnabled() )
                log.info("FTPClient {GET} source [" + getCurrentDir(true) + File.separator + source + "]" );

            if ( WasfUtil.isAbsolutePath(target) == true ) {
                fp = target;
                pos = fp.lastIndexOf(File.separator);
                workDir = fp.substring(0, pos+1);
                target = fp.substring(pos+1);
                changeDir( workDir, false );
            }
            if( log.isInfoEnabled() )
                log.info("FTPClient {GET} target [" + getCurrentDir(false) + target + "]" );

            //
            // Perform FTP Protocol
            //
            STATE = ftp.getFile(source, target);
        }
        catch( IllegalArgumentException aex ) {
            log.error( getStatus() );
            // STATE may still hold the code of the last step completed before the failure.
            throw new FTPException( STATE, aex.getMessage());
        }

        if (STATE == 226) {
            success = true;
            if( log.isInfoEnabled() )
                log.info("FTPClient {GET} " + getStatus());
        }
        return success;
    }


    //
    // ---------------------------------------------------------------------------------------
    //


    /**
     * Get a list of file names in target directory
     *
     * @param If true list content on REMOTE directroy
     *        If false list content on LOCAL directroy
     * @return Vector
     */
    public Vector getFileNameList( boolean remote ) {
        // Each element is cast to FileInfo and reduced to its name, keeping the listing order.
        Vector v = ftp.fileList( remote );
        Vector r = new Vector();
        FileInfo fi = null;
        for (int i=0; i< v.size();i++ ) {
            fi = (FileInfo)v.elementAt(i);
            r.addElement(fi.getName());
        }
        return( r );
    }


    /**
     * Get a list of file infomration in target directory
     *
     * @param If true list content on REMOTE directroy
     *        If false list content on LOCAL directroy
     * @return Vector
     */
    public Vector getFileInfoList( boolean remote ) {
        // The listing from the protocol object is returned as is, without conversion.
        return( ftp.fileList( remote ));
    }


    /**
     * Create a new directory inside target directory
     *
     * @param If true create new directroy on REMOTE directroy
     *        If false create new directroy on LOCAL directroy
     * @return boolean
     */
    public boolean makeDir( String dir, boolean remote ) {
        boolean success = false;
        // Only a 257 reply counts as success.
        STATE = ftp.makeDir( dir, remote );
        if (STATE == 257) {
            success = true;
            log.error("FTPClient {MKDIR} " + getStatus() );
        }
        return( success );
    }


    /**
     * Change current directory in FTP connection
     *
     * @param If true change directroy on REMOTE side
     *        If false change directroy on LOCAL side
     * @return boolean
     */
    public boolean changeDir( String dir, boolean remote ) {
        boolean success = false;
        // Success is reported only for a 257 reply. Any other code, including a failed change,
        // returns false and leaves STATE holding it.
        STATE = ftp.changeDir( dir, remote );
        if (STATE == 257) {
            success = true;
            log.error("FTPClient {CWD} " + getStatus() );
        }
        return( success );
    }

    /**
     * Remove a file in the target directory (using file name)
     *
     * @param fn    target file (to be removed)
     * @param remote nif true remove file on remote directoru
     *               if false remove file on local client
     * @return boolean
     */
    public boolean deleteFile( String fn, boolean remote ) {
        boolean success = false;
        // Only a 226 reply counts as success.
        STATE = ftp.deleteFile( fn, remote );
        if (STATE == 226) {
            success = true;
            log.error("FTPClient {RMDIR} " + getStatus() );
        }
        return( success );
    }


    /**
     * Rename file on target directory
     *
     * @param oldfn    old file name to be renamed
     * @param newfn    new file name to be renamed
     * @return boolean
     */
    public boolean rename( String oldfn, String newfn, boolean remote ) {
        boolean success = false;
        // Only a 350 reply counts as success.
        STATE = ftp.rename( oldfn, newfn, remote );
        if (STATE == 350) { // 350=Requested file action pending further information.
            success = true;
            log.error("FTPClient {REN} " + getStatus() );
        }
        return( success );
    }


    //
    // ---------------------------------------------------------------------------------------
    //


    /**
     * Get ftp connection status message (command return description)
     *
     * @return  String
     */
    public String getStatus() {
        return( ftp.getStatus() );
    }


    /**
     * Get ftp connection status code
     *
     * @return  int
     */
    public int getSTATE() {
        return( STATE );
    }


    /**
     * Get current dir on target location
     *
     * @param If true get current directroy on REMOTE directroy
     *        If false get current directroy on LOCAL directroy
     * @return String
     */
    public String getCurrentDir( boolean remote ) {
        return ( ftp.getCurrentDir( remote ));
    }


    /**
     * Get local dir on FTP client
     *
     * @return  String
     */
    public String getLocalDir() {
        return ( ftp.getLocalDir() );
    }


    /**
     * Check if the ftp connection is established
     *
     * @return boolean
     */
    public boolean isConnected() {
        return( ftp.isStillConnected() );
    }


    //
    // ---------------------------------------------------------------------------------------
    //
    public String getInfo(){
        return "FTPClient";
    }

    public void print(){
        System.out.println(getInfo());
    }

//
// ---------------------------------------------------------------------------------------
//

    public static void main(String s[]) {

        boolean success = false;
        String salias = null;

        // With anything other than exactly one argument, the "ewt" alias is used.
        if (s.length==1) {
            salias = s[0];
        }
        else
            salias = "ewt";

        try {
            FTPClient ftp = new FTPClient( salias );
            System.out.println("current dir(local) : " + ftp.getCurrentDir(false) );
            System.out.println("current dir(remote) : " + ftp.getCurrentDir(true) );

            System.out.println("------------------ REMOTE Dir ");
            Vector v = ftp.getFileNameList( true );
            System.out.println("------------------ LOCAL Dir ");
            v = ftp.getFileNameList( false );
            System.out.println("status after PUT() [" + ftp.getStatus() +"]" );
            // The trailing space in the source name is removed by the trim in get.
            success = ftp.get( "test.dat ", "test2.dat" );
            System.out.println("status after GET() [" + success + "]" );
            System.out.println("Done....");
            ftp.close();
        }
        catch( Exception e ) {
            System.out.println("Exception....");
        }
    }
}
