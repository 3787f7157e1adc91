/*
 * Bean whose constructor and close do nothing; DBBeanPool wraps one per Connector.
 */
package com.melvarix.site.channel;

public class DBBean
{

    public DBBean()
    { 
    		
    }

    public void close()
    {
    	
    }
}
