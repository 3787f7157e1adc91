package com.melvarix.wasf.cm;

import com.melvarix.plug.Plugger;
import com.melvarix.wasf.util.Const;
import com.melvarix.wasf.util.Queue;
import com.melvarix.wasf.util.WasfUtil;

import java.util.Properties;

/**
 * Abstract class:  PoolBase.java
 * Description:     class to be used as parental class to pools etc (CLDMPool etc.)
 */
public abstract class PoolBase {

    // Connection Properties
    public Properties cmConfig = null;
    public String cmPrefix = null;

    public Queue queue;
    public String desc = "BasePool"; //to be overwritten by sub classes

    public boolean LOGON;          // for log on this class or not
    public long createTime;

    public Monitor pm; // pool monitor (observer)

    // Pool Configuration Parameter
    private int minconnection=0;           // minimum connection count
    private int maxconnection=0;           // maximum connection that the pool may open
    private int curconnection=0;           // current connection that the pool may open

    // connection count used when not running as a web application
    private int DEFAULT_CONNECTION_COUNT_FOR_APP = 3;


    public final void setMax(int n) { maxconnection = n; }
    public final void setMin(int n) {
        int tcnt = Const.isWeb ? n : DEFAULT_CONNECTION_COUNT_FOR_APP;
        curconnection = tcnt;
        minconnection = tcnt;
    }
    public final int getMax() { return maxconnection; }
    public final int getMin() { return minconnection; }
    public final int getCur() { return curconnection; }

    private static WasfUtil wu = WasfUtil.getInstance();

    public PoolBase(){
        this(false);
    }

    public PoolBase(boolean logmode){
        pm = Plugger.getPoolMonitor();
        cmConfig = Const.getProtocolConfig();
        LOGON = logmode;
        queue = new Queue(5);
        createTime = System.currentTimeMillis();
    }

    public PoolBase(boolean logmode, String cmPrefix){
        pm = Plugger.getPoolMonitor();
        cmConfig = Const.getProtocolConfig();
        LOGON = logmode;
        queue = new Queue(5);
        this.cmPrefix = cmPrefix;
        createTime = System.currentTimeMillis();
    }

    public long getCreationTime(){
        return createTime;
    }

    abstract public void create();


    public Connector getConnection(){
        Connector ctor = null;
        boolean addFlag = false; //if a connection is added.

        String msg = null;
        StringBuffer report = new StringBuffer();
        String deli = "||";
        int delay = 200;

        Object ooo = queue.dequeue();
        ctor = (Connector) ooo;

        return ctor;
    }

    public void release(Connector o){
        queue.enqueue(o);
    }

    protected final void traceRelease(Connector o) {
        queue.enqueue(o);
    }

    public final void addConnection(Connector o){
        queue.enqueue(o);
    }

    /**
     * create a connector
     * @param b unused
     */
    protected Connector getConnector(boolean b){
        Connector c = null;
        return c;
    }

    /**
     * get connection count of this pool
     * return int
     */
    public final int getConnectionCount(){
        return queue.qsize ;
    }

    public String getDescription(){
        return desc;
    }

    /**
     * List detail of the PoolBase. (connectors in the pool)
     */
    public void list(){

    }





}
