package com.melvarix.wasf.cm;

import com.melvarix.wasf.util.Config;
import com.melvarix.wasf.util.DatagramPrintStream;
import com.melvarix.wasf.util.WasfUtil;

import java.util.Observable;

/**
 * Class:        PoolMonitor.java
 * Description:  Concrete class for MODEL-VIEW-CONTROLLER mechanism
 */
public class PoolMonitor extends Monitor {

    WasfUtil wu = WasfUtil.getInstance();
    private static DatagramPrintStream dps = null;

    /**
     * @param   o   an Observable object
     * @param   arg   Object passed from the objectsStateChanged.
     */
    public void update(Observable o, Object arg) {
        String s = o + "<P-Monitor> " + wu.getNow() + " " + arg.toString();
        try {
            writeToFile( s );
            if (Config.getPropertyByInt("logserver.duration") > -1){
                dps = new DatagramPrintStream();
                dps.println( arg.toString() );
            }
        } catch (Exception e) {
          System.out.println( e.getMessage() );
        }
    }


}
