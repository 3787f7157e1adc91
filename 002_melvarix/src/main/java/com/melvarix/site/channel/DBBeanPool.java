/*
 * Hands out Connector objects that wrap a DBBean and closes that bean on release. Because create
 * does nothing, getConnection builds a new DBBean and Connector on every call instead of drawing
 * from stored objects. release expects a Connector whose object is a DBBean.
 */
package com.melvarix.site.channel;

import com.melvarix.wasf.cm.Connector;
import com.melvarix.wasf.cm.PoolBase;
import com.melvarix.wasf.supp.Logable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DBBeanPool extends PoolBase implements Logable
{
    static Log log = LogFactory.getLog(class$("com.melvarix.site.channel.DBBeanPool"));

    /**
     * 생성자
     */
    public DBBeanPool()
    {
        super(false);
        desc = "DB2 Bean Pool";
        create();
    }

    /**
     * Object Pool 생성
     */
    public void create()
    {
    }

    public Connector getConnection()
    {
        log.debug("getConnection start");
        Connector ctor = null;
        try {
            ctor = new Connector(null, new DBBean(), -1, -1);

        }catch (Exception e)
        {
            // If building the Connector fails, the exception is printed and getConnection returns
            // null, so callers must check the result.
            e.printStackTrace();
        }
        return ctor;
    }

    public void release(Connector o)
    {
        log.debug("release start");
        DBBean bean = (DBBean)o.getObject();
        bean.close();
    }


	static  Class class$(String string)
	{
	  try
	  {
	    return Class.forName(string);
	  }
	  catch (ClassNotFoundException classNotFoundException)
	  {
	    throw new NoClassDefFoundError(classNotFoundException.getMessage());
	  }
	}
	
}
