/*
 * Hands out EwcSession implementations through one shared manager. getInstance creates that
 * manager lazily under a class-level lock. getEwcSession reads an implementation class name from
 * the service.ewcsession configuration key and instantiates it by reflection through its
 * no-argument constructor. When loading or creating that class fails, it falls back to
 * DefaultEwcSession.
 */
package com.melvarix.ewc.session;

import com.melvarix.ewc.service.ServiceController;
import com.melvarix.ewc.service.ServiceManager;

import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EwcSessionManager{

	Log log = LogFactory.getLog(ServiceController.class);

    /**
     *  EwcSession의 MyInstance
     */
    public static EwcSessionManager instance = null;

    /**
    * 세션의 처리 객체를 포함하고 있는 Pool
    */
    private Hashtable m_hsEwcObjPool = new Hashtable();

    /**
     *  EwcSession의 MyInstance 
     */
    public static EwcSessionManager getInstance() {
        // Locking on the class object means concurrent first calls create only one manager.
        synchronized(EwcSessionManager.class) {
            if(instance == null) {
                instance = new EwcSessionManager();
                return instance;
            }
            else {
                return instance;
            }
        }
    }

    /**
     *  class constructor
     */
    private EwcSessionManager() {

    }
    
    /**
     *  ewcsession 을 리턴한다.
     */
    @SuppressWarnings("unchecked")
    public EwcSession getEwcSession()
    {
        EwcSession lnkEwcSession = null;

        String className = ServiceManager.getConfiguration().getString("service.ewcsession");

        if(m_hsEwcObjPool.contains("service.ewcsession")) {

            Object obj = m_hsEwcObjPool.get("service.ewcsession");

            if(obj instanceof EwcSession) {
                return (EwcSession) obj;
            }
        }

        EwcSession actualEwcSession;
        try
        {
            // The configured class must be loadable, have an accessible no-argument constructor
            // and implement EwcSession. A ClassCastException from the cast below is not among the
            // caught exceptions, so it reaches the caller.
            Class clsStatus = Class.forName(className);
            actualEwcSession = (EwcSession) clsStatus.newInstance();
            // The new instance is stored in the pool under its class name.
            m_hsEwcObjPool.put(className, actualEwcSession);
            
            lnkEwcSession = actualEwcSession;
        }
        catch(ClassNotFoundException e)
        {
        	log.error("Session 객체 Load시 에러 : " + e);
        }
        catch(InstantiationException e)
        {
        	log.error("Session 객체 Load시 에러 : " + e);
        }
        catch(IllegalAccessException e)
        {
        	log.error("Session 객체 Load시 에러 : " + e);
        }
        
        // Load failures are only logged, so the caller still receives a usable DefaultEwcSession.
        if(lnkEwcSession == null) {
            lnkEwcSession = new DefaultEwcSession();
        }

        return lnkEwcSession;
    }

}
