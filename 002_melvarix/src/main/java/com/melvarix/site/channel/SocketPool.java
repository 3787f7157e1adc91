/*
 * Fills a connection pool with MapClient socket clients described by "pool.socket." configuration
 * keys. The constructor names the pool and calls create, which builds the minimum number of
 * clients and wraps each in a Connector with an id built from the configured base. When a receive
 * header table is configured, every pooled client gets that PMAP and header length. getConnector
 * supplies one extra unpooled client on request.
 */
package com.melvarix.site.channel;

import com.melvarix.wasf.cm.Connector;
import com.melvarix.wasf.cm.PoolBase;
import com.melvarix.wasf.util.WasfUtil;
import com.melvarix.wasf.xmlhandler.PMapPool;
import com.melvarix.wasf.xmlmap.PMAP;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SocketPool extends PoolBase {
	
	static Log log = LogFactory.getLog(SocketPool.class);
	
	/** Creates new SocketPool */
	public SocketPool() {
		super(false);
		log.debug("Constructor() --- START");
		
		// desc is assigned before create so that it is already set while the pool is being filled.
		desc = "efmap.sola1";
		
		create();
		log.debug("Constructor() --- END");
	}

	/**
	 * 정해진 수만큼의 Connector를 create한다.
	 */
	public void create() {
		log.debug("create() --- START");
		// Every configuration key below is built from this prefix, for example
		// "pool.socket.server".
		cmPrefix = "pool.socket.";

		String cidbase  	= cmConfig.getProperty(new StringBuffer()
                            .append(cmPrefix)
                            .append("idbase")
                            .toString()
                          );
		String server		= cmConfig.getProperty(new StringBuffer()
                            .append(cmPrefix)
                            .append("server")
                            .toString()
                          );
		// There is no fallback for port, so a missing key makes Integer.parseInt throw
		// NumberFormatException. This happens outside the try block, so it propagates out of the
		// constructor.
		int port  			= Integer.parseInt(
                    cmConfig.getProperty(new StringBuffer()
                    .append(cmPrefix)
                    .append("port")
                    .toString()));
                    
		// mincount and maxcount pass "0" as the fallback. With mincount absent, the loop below
		// creates no clients.
		setMin(Integer.parseInt(
              cmConfig.getProperty(new StringBuffer()
              .append(cmPrefix)
              .append("mincount")
              .toString(),
              "0"
              ))
        );                  
		setMax(Integer.parseInt(
            cmConfig.getProperty(new StringBuffer()
            .append(cmPrefix)
            .append("maxcount")
            .toString(),
            "0"
            ))
        );                  
		String headerTable = cmConfig.getProperty(new StringBuffer()
                              .append(cmPrefix)
                              .append("recv.headertable")
                              .toString());
		int headerSize  	= Integer.parseInt(
                          cmConfig.getProperty(new StringBuffer()
                          .append(cmPrefix)
                          .append("recv.headerlen")
                          .toString(),
                          "0"
                          )
                    );
                    		
		// pmap stays null when "recv.headertable" is not configured, and the clients are then
		// built with only server and port.
		PMAP pmap = null;
    if (headerTable != null) {
      PMapPool pmapPool = new PMapPool();
      pmap = pmapPool.getPMap(headerTable);        
    } 
        
		
		boolean trace_opt = false;

		String cid = null;	
		try {
			MapClient[] c = new MapClient[getMin()];
			for (int i=0; i<getMin(); i++) {
        if (pmap != null) {
            c[i] = new MapClient(server, port, pmap, headerSize);  
        } else {  
				    c[i] = new MapClient(server, port);
        } 
				// The id is the base plus the loop index, so base "sock" gives "sock0", "sock1"
				// and so on.
				cid = new StringBuffer()
          .append(cidbase)
          .append(i)
          .toString();	
				Connector ctor = new Connector(cid, c[i]);
				// The trace flag is read per connection from "pool.socket.trace.<id>". Any value
				// other than "true" (case-insensitive) leaves it false.
				trace_opt = new Boolean(cmConfig.getProperty(new StringBuffer()
                              .append(cmPrefix)
                              .append("trace.")
                              .append(cid)
                              .toString(),"false")).booleanValue();
                              
				c[i].setTrace(trace_opt);
				c[i].setID(cid);
				addConnection(ctor);
			}
		} catch (Exception e) {
			// A failure stops the loop, but connections already added stay in the pool, so it may
			// hold fewer than mincount.
			log.error("create() --- failed to create connection", e);
		}
		log.debug("create() --- END");
	}

	/**
	 * Returns null unless throwable is true. Otherwise it builds one extra client with id "TEMP"
	 * and no header map; it does not add this client to the pool here. If creating it fails, the
	 * stack trace is printed and null is returned.
	 */
	protected Connector getConnector(boolean throwable) {
		if (!throwable)	return null;
		
		String cidbase  	= cmConfig.getProperty(new StringBuffer()
                        .append(cmPrefix)
                        .append("idbase")
                        .toString()
                      );
		String server		= cmConfig.getProperty(new StringBuffer()
                        .append(cmPrefix)
                        .append("server")
                        .toString()
                      );
		int port  			= Integer.parseInt(cmConfig.getProperty(new StringBuffer()
                        .append(cmPrefix)
                        .append("port")
                        .toString()
                      ));

		Connector ctor = null;	

		String cid = null;	
		try {
			MapClient c = new MapClient(server, port);
			ctor = new Connector("TEMP", c);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ctor;
	}

	/**
	 * A manual exercise that takes many connections, releases one and takes more. It then sends
	 * "00003A01" on the last one, closes its socket and returns its Connector to the pool. Any
	 * error from receive is ignored.
	 */
	public static void main(String args[]) {
		PoolBase p = new SocketPool();

		WasfUtil wu = WasfUtil.getInstance();
		
		try {
			Connector ctor;
			ctor = p.getConnection();
			ctor = p.getConnection();
			ctor = p.getConnection();
			ctor = p.getConnection();
			ctor = p.getConnection();
			ctor = p.getConnection();
			ctor = p.getConnection();
			ctor = p.getConnection();
			ctor = p.getConnection();
			ctor = p.getConnection();
			p.release(ctor);
			ctor = p.getConnection();
			ctor = p.getConnection();
			ctor = p.getConnection();
			ctor = p.getConnection();
			ctor = p.getConnection();
			ctor = p.getConnection();
			ctor = p.getConnection();
			ctor = p.getConnection();
			
			MapClient c = (MapClient)ctor.getObject();
			String id = ctor.getID();
			byte[] dat = null;
			c.send("00003A01");
			//3. 전문 수신
			try {
				dat = c.receive();
			} catch (Exception d) {
			}

			String body = new String(dat);

			//3. 직접 소켓 소멸
			c.close(); // 반드시 close() 해줌!!

			//3. 커넥터 객체 소멸(connection pool로 반환)
			p.release(ctor);
		} catch (Exception e) {
			System.err.println("Error in test");
			e.printStackTrace();
		}
	}

}
