/*
 * Moves files between a local and a remote directory through an FTPProtocol session whose host,
 * port, login and start directory come from protocol config keys named after an alias. The session
 * is set to binary "IMAGE" type before any connection; open logs in and then changes the remote
 * directory. put and get split absolute paths into directory and file name, change the matching
 * local or remote directory, and then transfer. The connect, transfer, mkdir, cd, delete and
 * rename calls store their reply code in STATE, which getSTATE exposes and FTPException carries,
 * and each judges success by comparing that code with one fixed value.
 */
package com.melvarix.site.channel;

import com.ibm.network.ftp.FileInfo;
import com.ibm.network.ftp.protocol.FTPProtocol;
import com.melvarix.wasf.cm.FTPException;
import com.melvarix.wasf.util.Const;
import com.melvarix.wasf.util.Message;
import com.melvarix.wasf.util.WasfUtil;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FTPClient
{
   /**
    * The logger is looked up through the class$ helper, which turns a ClassNotFoundException into
    * a NoClassDefFoundError.
    */
   static Log log = LogFactory.getLog(class$("com.melvarix.site.channel.FTPClient"));
   private FTPProtocol ftp;
   /**
    * Last FTP reply code seen; it stays -1 until the first protocol call.
    */
   private int STATE = -1;
   private Properties	               cmConfig = Const.getProtocolConfig();
   public WasfUtil	                   wu       = WasfUtil.getInstance();

   public FTPClient() throws IllegalArgumentException,FTPException
   {
       // Binary type is set before connecting, so later transfers use it.
       ftp = new FTPProtocol();
       ftp.setType("IMAGE");
   }

   /**
    * Connects as soon as the object is built; if the login reply is not 230, open returns without
    * throwing, so callers must check getSTATE or isConnected.
    */
   public FTPClient(String salias) throws IllegalArgumentException,FTPException
   {
       log.debug("Constructor() --- START");
       ftp = new FTPProtocol();
       ftp.setType("IMAGE");
       try {
           open(salias);
       } catch ( IllegalArgumentException iae ) {
           log.error("FAILED to open Ftp Connection !!",iae);
           throw new FTPException(getSTATE(), iae.getMessage() );
       }

       log.debug("Constructor() --- END");
   }


   public void open(String salias) throws IllegalArgumentException,FTPException
   {
       log.debug("open() --- START");

       // Reads effile.<alias>.server, port, user, pswd and defaultDir; server, port and dir
       // default to localhost, 21 and ".", while user and pswd have no default.
       String server	= cmConfig.getProperty("effile."+salias+".server", "localhost");
       String port	    = cmConfig.getProperty("effile."+salias+".port", "21");
       String user 	    = cmConfig.getProperty("effile."+salias+".user");
       String pswd	    = cmConfig.getProperty("effile."+salias+".pswd");
       String dir       = cmConfig.getProperty("effile."+salias+".defaultDir", ".");

       try
       {
           // 230 is the FTP "logged in" reply; any other code is only logged and the method
           // returns without changing directory or throwing.
           STATE = ftp.connectLogin(server,port,user,pswd);
           if ( STATE != 230 )
           {
               log.error(getStatus());
               return;
           } else {
               // The result of changeDir is ignored, so a bad defaultDir does not fail the open.
               changeDir(dir,true);
           }
       }
       catch ( IllegalArgumentException ae )
       {
           log.error("{OPEN} "+getStatus(),ae);
           throw new FTPException(getSTATE(), ae.getMessage() );
       }
       log.debug("open() --- END");
   }


   /**
    * Same flow with explicit values; a null cwd leaves the remote directory where the login placed
    * it.
    */
   public void open(String server, String port, String user, String pswd, String cwd)
        throws FTPException
   {
       try
       {
           STATE = ftp.connectLogin(server,port,user,pswd);
           if ( STATE != 230 )
           {
               log.error(getStatus());
               return;
           } else {
               if ( cwd != null )
                   changeDir(cwd,true);
           }
       }
       catch ( IllegalArgumentException ae )
       {
           log.error("{OPEN} "+getStatus(),ae);
           throw new FTPException(getSTATE(), ae.getMessage() );
       }
   }


   public void close()
        throws IOException
   {
       log.debug("close() --- START");
       ftp.disconnect();

       log.debug("close() --- END");
   }


   public boolean put(String source, String target)
         throws IllegalArgumentException,FTPException
   {
       log.debug("put() --- START");
       boolean success = false;

       String workDir = null;
       String fp = null;
       int pos = -1;

       // Null or empty names are logged and give false before trimming, without touching the
       // connection.
       if ( source == null || source.length() == 0 ||
            target == null || target.length() == 0 )
       {
           log.error(Message.msg("00205",source,target));
            return success;
       }

       source	= source.trim();
   	   target 	= target.trim();

       try
       {
           // An absolute source is split at its last File.separator, e.g. "/data/in/a.csv" gives
           // workDir "/data/in/" and source "a.csv"; for put the source side is local, so
           // changeDir gets false.
           if ( WasfUtil.isAbsolutePath(source) )
           {
               fp = source;
               pos     = fp.lastIndexOf(File.separator);
               workDir = fp.substring(0,pos+1);
               source  = fp.substring(pos+1);
               changeDir(workDir,false);
           }

          if (log.isInfoEnabled())
              log.info("{PUT} source ["+getCurrentDir(false)+source+"]");

           // The target side of put is remote, so its directory is changed with remote set to
           // true.
           if ( WasfUtil.isAbsolutePath(target) )
           {
               fp = target;
               pos     = fp.lastIndexOf(File.separator);
               workDir = fp.substring(0,pos+1);
               target  = fp.substring(pos+1);
               changeDir(workDir,true);
           }

           if (log.isInfoEnabled())
        	   log.info("{PUT} target ["+getCurrentDir(true)+File.separator+target+"]");
           // putFile takes bare names, relying on the current local and remote directories set
           // just above.
           STATE = ftp.putFile(source,target);
       }
       catch ( IllegalArgumentException aex )
       {
           log.error(getStatus());
           throw new FTPException(STATE, aex.getMessage() );
       }

       // 226 is the FTP "transfer complete" reply; any other code returns false without an
       // exception.
       if ( STATE == 226 )
       {
    	   	success = true;
           if (log.isInfoEnabled())
        	   log.info("{PUT} "+getStatus());
       }
       return success;
   }


   /**
    * Uses the same name for the remote source and the local target.
    */
   public boolean get(String source)
    	throws IllegalArgumentException,FTPException
   {
       return get(source,source);
   }


   public boolean get(String source, String target)
        throws IllegalArgumentException,FTPException
   {
       log.debug("get() --- START");
       boolean success = false;

       String workDir = null;
       String fp = null;
       int pos = -1;

       if ( source == null || source.length() == 0 ||
            target == null || target.length() == 0 )
       {
           log.error(Message.msg("00205",source,target));
           return success;
       }

       source	= source.trim();
   	   target 	= target.trim();

       try
       {
           // get mirrors put: the source directory is changed remotely and the target directory
           // locally.
           if ( WasfUtil.isAbsolutePath(source) )
           {
               fp = source;
               pos     = fp.lastIndexOf(File.separator);
               workDir = fp.substring(0,pos+1);
               source  = fp.substring(pos+1);
               changeDir(workDir,true);
           }

           if (log.isInfoEnabled())
        	   log.info("{GET} source ["+getCurrentDir(true)+File.separator+source+"]");

           if ( WasfUtil.isAbsolutePath(target) )
           {
               fp = target;
               pos     = fp.lastIndexOf(File.separator);
               workDir = fp.substring(0,pos+1);
               target  = fp.substring(pos+1);
               changeDir(workDir,false);
           }

           if (log.isInfoEnabled())
        	   log.info("{GET} target ["+getCurrentDir(false)+target+"]");
           STATE = ftp.getFile(source,target);
       }
       catch ( IllegalArgumentException aex )
       {
           log.error(getStatus());
           throw new FTPException(STATE, aex.getMessage() );
       }

      if ( STATE == 226 )
      {
    	  success = true;

          if (log.isInfoEnabled())
              log.info("{GET} "+getStatus());
      }
      return success;
  }


   /**
    * Keeps only the names from the FileInfo entries; remote picks which side is listed.
    */
   public Vector getFileNameList(boolean remote)
   {
       Vector v = ftp.fileList(remote);
       Vector r = new Vector();
       FileInfo fi = null;

       for (int i=0;i<v.size();i++)
       {
           fi = (FileInfo)v.elementAt(i);
           r.addElement(fi.getName());
       }
       return r;
   }


   public Vector getFileInfoList(boolean remote)
   {
       return ftp.fileList(remote);
   }

   
    public boolean makeDir(String dir, boolean remote)
    {
        boolean success = false;

        // True only when the reply is 257.
        STATE = ftp.makeDir(dir,remote);
        if ( STATE == 257 )
        {
        	success = true;
            log.error("{MKDIR} "+getStatus());
        }
        return success;
    }


    public boolean changeDir(String dir, boolean remote)
    {
        boolean success = false;

        // Success is tested against reply 257; any other code gives false while STATE still holds
        // the reply.
        STATE = ftp.changeDir(dir,remote);
        if ( STATE == 257 )
        {
        	success = true;
            log.error("{CWD} "+getStatus());
        }
        return success;
    }


    public boolean deleteFile(String fn, boolean remote)
    {
        boolean success = false;

        // True only when the reply is 226.
        STATE = ftp.deleteFile(fn,remote);
        if ( STATE == 226 )
        {
        	success = true;
            log.error("{RMDIR} "+getStatus());
        }
        return success;
     }


    public boolean rename(String oldfn, String newfn, boolean remote)
    {
        boolean success = false;

        // True only when the reply is 350.
        STATE = ftp.rename(oldfn,newfn,remote);
        if ( STATE == 350 )
        {
        	success = true;
            log.error("{REN} "+getStatus());
        }
        return success;
    }


    /**
     * Text of the last reply as kept by the protocol object, used in the log lines above.
     */
    public String getStatus()
    {
        return ftp.getStatus();
    }


    public int getSTATE()
    {
        return STATE;
    }

    public String getCurrentDir(boolean remote)
    {
    	return ftp.getCurrentDir(remote);
    }
    
    public String getLocalDir()
    {
    	return ftp.getLocalDir();
    }
    
    public boolean isConnected()
    {
    	return ftp.isStillConnected();
    }

    public String getInfo()
    {
        String info = "FTPClient";
        return info;
    }

    public void print()
    {
        System.out.println(getInfo());
    }

    /**
     * Demo run: sets the wasf.home property, takes the alias from the single argument or uses
     * "sola1", lists both sides, puts and gets one file each, then closes; any exception is
     * printed.
     */
    public static void main(String[] args)
    {
    	System.setProperty("wasf.home", "webapp");
    	boolean success = false;
    	String salias = null;

    	if(args.length == 1)
    		salias = args[0];
    	else
    		salias = "sola1";
    	
        try
        {     
            FTPClient ftp = new FTPClient(salias);
            Vector v = ftp.getFileNameList(true);
            v = ftp.getFileNameList(false);

           	success = ftp.put("/solu2/WASF/wasf/com/melvarix/wasf/cm/sample.csv",
                              "/solu2/WASF/wasf/site/mapfiles/ftpfiles/tosample.csv");
                            
            success = ftp.get("/solu2/WASF/wasf/site/mapfiles/ftpfiles/y2ontest.txt",
                              "/solu2/WASF/wasf/com/melvarix/wasf/cm/fmftp.txt");
          	
          	ftp.close();
      	}
      	catch (Exception e)
      	{
          	System.out.println("Exception : "+e);
      	}
    }
    
	/**
	 * Resolves a class by name at run time; a missing class becomes a NoClassDefFoundError.
	 */
	static Class class$(String string)
  	{
  		try
  		{
    			return Class.forName(string);
  		}catch (ClassNotFoundException classNotFoundException)
    		{
				throw new NoClassDefFoundError(classNotFoundException.getMessage());
  		}
  	}    
} // class FTPClient
