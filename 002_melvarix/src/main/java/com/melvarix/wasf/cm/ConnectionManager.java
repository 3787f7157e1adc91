/*
 * Hands out and takes back connections for named protocols, driven by the properties from
 * Const.getProtocolConfig(). When "<protocol>.usepool" is true or "other", a PoolBase is built by
 * reflection from "<protocol>.class", cached in a shared static map, and both getConnection and
 * release go through it. Otherwise each getConnection builds a fresh object by reflection and
 * wraps it in a Connector, and release calls its public close() by reflection. The lazily built
 * singleton preloads a pool for each protocol in the "support" list, and a connection that cannot
 * be obtained is reported to the first registered DBMonitoringListener.
 */
package com.melvarix.wasf.cm;

import com.melvarix.site.xbank.JdbcPool;
import com.melvarix.wasf.cm.event.ConnectionEvent;
import com.melvarix.wasf.cm.event.DBMonitoringListener;
import com.melvarix.wasf.common.Global;
import com.melvarix.wasf.util.Const;
import com.melvarix.wasf.util.WasfUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * 
 * Connection Manager class
 */
public class ConnectionManager {
    /**
     * Singleton made by getInstance; init() only forces that creation early.
     */
    private static ConnectionManager __cm__ = null;
    static Log log = LogFactory.getLog(ConnectionManager.class);
    /**
     * Maps a protocol name to its loaded PoolBase; loadObjectPool registers only pools that pass
     * its count/"other" check, so a missing entry means no usable pool.
     */
    private static final HashMap ObjectPool = new HashMap();
    /**
     * Caches the parsed usepool flag per protocol, so later changes to that property are not read
     * again for a protocol already seen.
     */
    private static final HashMap UsePool = new HashMap();
    private static final WasfUtil wu = WasfUtil.getInstance();
    private final static Properties cmConfig = Const.getProtocolConfig();
    private static Monitor cmm = null;
    /**
     * Becomes true once any protocol is configured as "other"; nothing here sets it back to false.
     */
    private boolean isOtherPool = false;
    /**
     * Created on the first listener added; fireEvent notifies only the element at index 0.
     */
    private Vector m_vListener;
    
    /**
     * Keyed store for the recycle methods below; a read removes the entry, so each stored value is
     * handed out at most once.
     */
    private static final HashMap recycle = new HashMap();
    public final void setRecycleProtocol(String s) { recycleProtocol=s; }
    public final Object addRecycle(Object key, Object value) { return recycle.put(key, value); }
    public final Object getRecycle(Object key) { return recycle.remove(key); }
    public final Object getRecycleConnection(Object key) { return getRecycle(key); }
    public final void releaseToRecycle(Object key, Object value) { addRecycle(key, value); }
    /**
     * Drops the entry and hands it to release under the "recycle" protocol, so it goes back to
     * that pool or is closed.
     */
    public final void removeRecycle(Object key) { 
        Object o = recycle.remove(key);
        release(recycleProtocol, o);
    }
    private String recycleProtocol;
    /**
     * Pools are preloaded before recycleProtocol is set, so during construction only the support
     * list matters.
     */
    private ConnectionManager() { 
        setSupportProtocol(getSupportList()); 
        setRecycleProtocol(Const.getProtocolConfig().getProperty("recycle"));
    }
    public final static void init() { __cm__ = getInstance(); }
    public final static ConnectionManager getInstance() {
        
        // Double-checked creation; if the constructor throws, the error is logged, null is
        // returned and the next call tries again.
        if (__cm__ == null) synchronized(ConnectionManager.class) {
            try {
                if(__cm__ == null) __cm__ = new ConnectionManager();
            }catch(Throwable e) { log.error("생성 오류", e); } 
        }
        
        return __cm__;
    }
    /**
     * Returns null when no pool was registered for the protocol.
     */
    public final synchronized PoolBase getObjectPool(String protocol) {
        Object o = ObjectPool.get(protocol);
        PoolBase p = (PoolBase)o;
        return p;
    }
    
    public final void setObjectPool(String protocol) {
            if(usePool(protocol)) {
                loadObjectPool(protocol);
            }
    }
    
    protected final synchronized void removeObjectPool(String protocol) {
        if(getObjectPool(protocol) != null) {
            ObjectPool.remove(protocol);
            if(log.isInfoEnabled()) log.info("{"+protocol+"} Connection Pool is removed");
        }
    }
    
    /**
     * If the reload gives an empty pool that is not "other", no pool stays registered, and the
     * count is logged only when one is.
     */
    public void resetObjectPool(String protocol) {
        if(usePool(protocol)) {
            removeObjectPool(protocol); 
            loadObjectPool(protocol);
            if(log.isInfoEnabled() && getObjectPool(protocol) != null) log.info("{ "+protocol+" } resetObjectPool: Connection Count->"+getObjectPool(protocol).getConnectionCount());
        }
    }
    public final synchronized boolean usePool(String protocol) {
        Boolean isPool = null;
        isPool = (Boolean)UsePool.get(protocol);
        if(isPool == null) {
            // Examples: "Other" becomes "other" and counts as true while setting isOtherPool;
            // "TRUE" is true; "yes" or a missing key gives false, since new Boolean accepts only
            // "true" ignoring case.
            String strPoolChk = Const.getProtocolConfig().getProperty(protocol+".usepool", "false").toLowerCase();
            if(strPoolChk.equals("other")) {
                strPoolChk = "true";
                this.isOtherPool = true;
            }
            isPool = new Boolean(strPoolChk);
            UsePool.put(protocol, isPool);
        }
        return isPool.booleanValue();
    }
    //jdbc connection pool이 불가능상태인지 계속시도시 반복횟수를 알아본다.
    private int tryToLoadPoolCnt = 0;

    /**
     * 
     * Protocol 별로 connection을 반환한다.
     * connection pool을 사용하여 지정된 connection을 반환한다.
     * @param protocol protocol명
     * @return Connector connection
     */
    public final Connector getConnection(String protocol) {
        Object o = null;
        Connector ctor = null;
        PoolBase pool = null;
        boolean isPool = false;
        if(usePool(protocol)) {
            pool = getObjectPool(protocol);
            isPool = true;
        }
        
        if (isPool) {
            // While Const.isChange is set, every cached pool is dropped and the retry counter
            // reset, forcing the null-pool branch to reload this protocol.
            if (Const.isChange) {
                synchronized(this) {
                    pool = null;
                    ObjectPool.clear();
                    tryToLoadPoolCnt = 0; //repeat count init
                }
            }
            
            if (pool != null) {
	    	        ctor = pool.getConnection();
                    if (pool instanceof JdbcPool) {
                    ((Connector)ctor).setStatus(true);
                    }			                	
            }else{
                // The counter is shared by all protocols and is not reset after a successful load.
                // Example: with a pool that never loads, the calls at count 0, 1 and 2 each load,
                // wait a second and recurse, and the call at count 3 notifies listeners and
                // returns null after about three seconds.
                if(tryToLoadPoolCnt < 3) {
                	tryToLoadPoolCnt++; 
                    if(log.isWarnEnabled()) log.warn("Try to Load { "+protocol+" } Connection Pool: try count->"+tryToLoadPoolCnt);
                    loadObjectPool(protocol);
                    //Connection Pool의 생성이 null이면 새로 생성될때까지 1초 동안 기다린다.
                    try { Thread.sleep(1000L); }catch(java.lang.InterruptedException e) {}
                    // Cleared before recursing, so the recursive call does not throw away the pool
                    // just loaded.
                    Const.isChange = false;
                    ctor = getConnection(protocol);
                }else {
                    fireEvent();
                    if(log.isErrorEnabled()) log.error("Failed to getConnection { "+protocol+" } Connection Pool is Null!!");
                }              
            }            
        }else {
	    	// indexOf matches "effile" anywhere in the name; the alias is the text after the first
	    	// dot, e.g. "effile.abc" gives "abc", and with no dot substring(0) gives the whole
	    	// name.
	    	int pos = protocol.indexOf("effile");
	    	if (pos >= 0) {//effile은 별도의 존재하지 않은 바이너리 접근이다
	    		pos = protocol.indexOf(".");
	    		String salias = protocol.substring(pos+1);
	    		
	    		String key = protocol + ".class";
	    		String className = Const.getProtocolConfig().getProperty(key);
	    		try{
					// The class needs a public constructor taking one String, the alias.
					Class cls = Class.forName(className);
					Class[] cp = {String.class};
					Constructor cst = cls.getConstructor(cp);
					Object[] ap = {salias};
					o = cst.newInstance(ap);
					ctor = new Connector(null, o);
				}catch (LinkageError lke) {
                    if(log.isErrorEnabled()) log.error("LinkageError ", lke);
                    return null;
				}catch (ClassNotFoundException cnfe) {
                    if(log.isErrorEnabled()) log.error("ClassNotFoundException ", cnfe);
                    return null;
				}catch (InstantiationException ie) {
                    if(log.isErrorEnabled()) log.error("InstantiationException ", ie);
                    return null;
				}catch (IllegalAccessException iae) {
                    if(log.isErrorEnabled()) log.error("IllegalAccessException ", iae);
                    return null;
				}catch (NoSuchMethodException nsme) {
                    if(log.isErrorEnabled()) log.error("NoSuchMethodException ", nsme);
                    return null;
				}catch (InvocationTargetException ite) {
                    if(log.isErrorEnabled()) log.error("InvocationTargetException = "+ite.toString(), ite.getTargetException());
                    return null;
				}
					
	    	}else {
    	        // Server and port are passed to a public (String, String) constructor as read,
    	        // null when the keys are absent.
    	        String key = protocol + ".class";
	            String className = Const.getProtocolConfig().getProperty(key);
	            String server = Const.getProtocolConfig().getProperty(protocol+".server");
	            String port = Const.getProtocolConfig().getProperty(protocol+".port");
	            
                if(log.isInfoEnabled()) log.info("[Step:6] Protocol=["+protocol+"],Server=["+server+"],Port=["+port+"],ClassName=["+className+"]");
                // A missing class key is reported to listeners and then thrown, not returned as
                // null.
                if(className == null) {
                	fireEvent();
                    if(log.isErrorEnabled()) log.error("Protocol ["+protocol+"]에 해당하는 class를 찾을수 없습니다. host명을 확인해 주십시오.");
                    throw new NullPointerException("Protocol ["+protocol+"]에 해당하는 class를 찾을수 없습니다. host명을 확인해 주십시오.");
                }               
                // Every catch below returns at once, so these failures skip the listener
                // notification at the end of the method.
                try {
                    Class cls = Class.forName(className);
                    Class[] cp = {String.class, String.class};
                    Constructor cst = cls.getConstructor(cp);
                    Object[] ap = {server, port};
                    o = cst.newInstance(ap);
                    ctor = new Connector(null, o);
                }catch (LinkageError lke) {
                    if(log.isErrorEnabled()) log.error("LinkageError = "+lke.toString(), lke);
                    return null;
                }catch (ClassNotFoundException cnfe) {
                    if(log.isErrorEnabled()) log.error("ClassNotFoundException = "+cnfe.toString(), cnfe);
                    return null;
                }catch (InstantiationException ie) {
                    if(log.isErrorEnabled()) log.error("InstantiationException = "+ie.toString(), ie);
                    return null;
                }catch (IllegalAccessException iae) {
                    if(log.isErrorEnabled()) log.error("IllegalAccessException = "+iae.toString(), iae);
                    return null;
                }catch (NoSuchMethodException nsme) {
                    if(log.isErrorEnabled()) log.error("NoSuchMethodException = "+nsme.toString(), nsme);
                    return null;
                }catch (InvocationTargetException ite) {
                    if(log.isErrorEnabled()) log.error("InvocationTargetException = "+ite.toString(), ite.getTargetException());
                    return null;
               }catch (Exception ex) {
                    if(log.isErrorEnabled()) log.error("Exception = "+ex.toString(), ex);
                    return null;
               }
	    	}
        }
        
        // Reached with null when a pool returned no connection or a retry chain gave up, so
        // listeners are notified at each such level.
        if (ctor == null) {
        	fireEvent();
        }
        return ctor;
    }
    
    protected final synchronized void loadObjectPool(String protocol) {
        String key = protocol + ".class";
        String className = Const.getProtocolConfig().getProperty(key);
        Class cls = null;
        PoolBase p = null;
        // "<protocol>.isOptPool" picks the constructor: (boolean, String) given false and the
        // protocol name, or the no-arg one.
        boolean isOptPool = new Boolean(Const.getProtocolConfig().getProperty(protocol+".isOptPool", "false")).booleanValue();
        try {
            if (isOptPool) {
                cls = Class.forName(className);
                Class[] cp = {boolean.class, String.class};
                Constructor cst = cls.getConstructor(cp);
                Object[] ap = {Boolean.FALSE, protocol};
                p = (PoolBase)cst.newInstance(ap);            	
            }else {
                cls = Class.forName(className);
                p = (PoolBase)cls.newInstance();        	
            }
            
        }catch (LinkageError lke) {
            if(log.isErrorEnabled()) log.error(protocol+" Connection Pool is load exception", lke);
            return;
        }catch (ClassNotFoundException cnfe) {
            if(log.isErrorEnabled()) log.error(protocol+" Connection Pool is load exception", cnfe);
            return;
        }catch (InstantiationException ie) {
            if(log.isErrorEnabled()) log.error(protocol+" Connection Pool is load exception", ie);
            return;
        }catch (IllegalAccessException iae) {
            if(log.isErrorEnabled()) log.error(protocol+" Connection Pool is load exception", iae);
            return;
        }catch (Exception ex) {
            if(log.isErrorEnabled()) log.error(protocol+" Connection Pool is load exception", ex);
            return;
        }
        
        // A pool with no connections is dropped unless usepool is "other", read from the config
        // here rather than from the UsePool cache.
        if(p != null) {
            //Connection Pool이 정상적으로 생성되었을때만 등록한다.
            if(p.getConnectionCount() > 0 || "other".equals(Const.getProtocolConfig().getProperty(protocol+".usepool", "false").toLowerCase())) {
                ObjectPool.put(protocol, p);
                if(log.isInfoEnabled()) log.info("[Step:6] { "+protocol+" } Connection Pool is loaded successfully !");
            }
        }
    }
    
    /**
     * Pooled connections go back to their pool, and JDBC ones are marked idle afterwards; for
     * others the wrapped object's close() is called and any error is logged, not rethrown.
     */
    public final void release(String protocol, Object o) {
        PoolBase p = null;
        if(usePool(protocol)) {
            p = getObjectPool(protocol);
            p.release((Connector)o);
        	if (p instanceof JdbcPool) {
                ((Connector)o).setStatus(false);
            }
        }else {
            Method closeM = null;
            try {
	            Object obj = ((Connector)o).getObject();
	            Class cls = obj.getClass();
	            closeM = cls.getMethod("close");
	            if (closeM == null) {
	            	if(log.isErrorEnabled()) log.error("No close in " + obj.getClass());
	            } else {
	    			// A null argument array invokes close() with no arguments.
	    			closeM.invoke(obj, null);	            	
	            }
            } catch(Exception e) {
            	if(log.isErrorEnabled()) log.error("ConnectionManager->release has error", e);
            }
            
        }
    }
    /**
     * Passes the connector to the pool's traceRelease only for pooled protocols.
     */
    private final synchronized void traceRelease(String protocol, Object o) {
    	PoolBase p = null;
        if(usePool(protocol)) {
            p = getObjectPool(protocol);
        	p.traceRelease((Connector)o);
        }
    }
    /**
     * Comma-separated protocol names; StringToArray splits them and each is trimmed before
     * loading.
     */
    public final String getSupportList() { return Const.getProtocolConfig().getProperty("support"); }
    private final void setSupportProtocol(String s) {
        log.debug("setSupportPortocol-Protocol=["+s+"]");
        String[] slist = wu.StringToArray(s, ",");
        for(int i=0; i<slist.length; i++) {
            setObjectPool(slist[i].trim());
        }
    }
    
    /**
     * Returns a new Vector of the registered protocol names, so callers can walk it without
     * holding this object's lock.
     */
    public final synchronized Vector getSupportPoolList() {
        Set set = ObjectPool.entrySet();
        Iterator iter = set.iterator();
        Vector vec = new Vector();
        while(iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            vec.addElement(entry.getKey());
        }
        return vec;
    }
    //-------------------------------------------------------------------------
    // Interface Method
    //-------------------------------------------------------------------------
    public void addConnectionListener(DBMonitoringListener listener)  { 
        if(m_vListener == null) m_vListener = new Vector();
        m_vListener.addElement(listener); 
    }
    /**
     * Removes the listener if present; does nothing before any listener was added.
     */
    public void removeCalendarListener(DBMonitoringListener listener) { 
        if(m_vListener == null) return; 
        m_vListener.removeElement(listener); 
    }
    
    /**
     * The event carries this host's IP, the code 20001 and the "dbmonitor.message" property as its
     * text.
     */
    private void fireEvent() {
    	if(m_vListener != null && !m_vListener.isEmpty()) {
        ((DBMonitoringListener)m_vListener.elementAt(0)).notifyDisconn(new ConnectionEvent(this, 
        		  Global.getInstance().getHostIp(), 
        		  20001, 
        		  cmConfig.getProperty("dbmonitor.message")));
    	}
    }

    /**
     * Non-pooled protocols report 0; pooled ones report the pool's own count.
     */
    public final int getConnectionCount(String protocol) {
        Object o = null;
        int cnt = -1;
        PoolBase pool = null;
        boolean isPool = false;
        if(usePool(protocol)) {
            pool = getObjectPool(protocol);
            isPool = true;
        }
        if(isPool) {
            cnt = pool.getConnectionCount();
        }else {
            cnt = 0;
        }
        return cnt;
    }
}
