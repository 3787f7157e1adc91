package com.melvarix.site.channel.LU;

import com.melvarix.wasf.cm.Connector;
import com.melvarix.wasf.cm.PoolBase;
import com.melvarix.wasf.util.Config;
import com.melvarix.wasf.util.WasfUtil;

import java.util.Properties;

/**
 * A pool of LU client connections. It loads its properties from the
 * file named by LU.properties and creates the configured number of
 * connections at construction time.
 */
public class LUPool extends PoolBase {


  // Construction //----------------------------------------------

  /**
   Creates a connection pool from the LU properties:<br>
   idbase<br>
   server<br>
   maxcount<br>
   LU[i]<br>
   */

  public LUPool() {

    super(false);
    desc = "Socket Client Pool";
    String profile = Config.getProperty("LU.properties");
    Properties p = WasfUtil.getInstance().getProperties(profile);
    create(p);
  }

  public void create(){}

  public void create(Properties p) {

    String cid = p.getProperty("idbase");
    String server = p.getProperty("server");
    // maxcount defaults to 0, which gives an empty pool; every key LU0 to LU(maxcount-1) must hold
    // a number or parseInt throws.
    int maxconnection = Integer.parseInt(p.getProperty("maxcount", "0"));
    int[] port = new int[maxconnection];
    for(int i=0;i < maxconnection; i++ ) {
        port[i] = Integer.parseInt(p.getProperty("LU"+i));
    }
    LUClient[] c = new LUClient[maxconnection];
      //create and name the connections and add to pool
      for (int i = 0; i < maxconnection; i++) {
        // A client that failed to connect is still added to the pool.
        c[i] = new LUClient(server, port[i]);
        if (LOGON) {
          System.out.println(desc + "< " + c[i] + " > created.");
        }
        // Connection ids are idbase plus the index, so idbase "lu" gives "lu0", "lu1" and so on.
        Connector ctor = new Connector(cid+i, c[i]);
        addConnection(ctor);
      }
  }


}
