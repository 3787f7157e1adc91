package com.melvarix.wasf.cm;

import com.melvarix.wasf.util.Config;
import com.melvarix.wasf.util.Const;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Observable;
import java.util.Observer;

/**
 * Class:        Monitor.java
 * Description:  Abstract class for observer class
 */
public abstract class Monitor implements Observer {

    public PrintStream logprs;

    public Monitor() {
        String mfile = Config.getProperty("log.monitor");
        if (Const.isWeb == false) {
            mfile = mfile + "_app";
        }
        setTarget( mfile );
    }

    /**
        ** This method is called whenever the observed object is changed. An
        ** application calls an <tt>Observable</tt> object's
        ** <code>notifyObservers</code> method to have all the object's
        ** observers notified of the change.
        **
        ** @param   o   the observable object.
        ** @param   arg   an argument passed to the <code>notifyObservers</code>
        **                 method.
        */
    abstract public void update(Observable o, Object arg);

    /**
     * write a line to the monitor file and flush it
     *
     * @param   s   String to be written to file.
     */
    public void writeToFile ( String s ) {
        synchronized(this) {
            logprs.println( s );
            logprs.flush();            
        }
    }


    /** 
     * open the given file (append mode) as the monitor output
     *
     * @param   s   String to be changed as target
     */
    public void setTarget(String s){
        try {
            logprs = new PrintStream( new FileOutputStream( s, true ) );
        }
        catch( FileNotFoundException fnfe ) {
          System.out.println("Monitor file open error!!!");
      }
    }

    protected void finalize(){
        try {
            logprs.close();
        } 
        catch( Exception e ){
        }
    }
}
