/*
 * Lazily created singleton whose getDataObjectManager returns a new DataObjectManager on each
 * call; init forces creation early, and getInstance uses double-checked locking on the class
 * object.
 */
package com.melvarix.wasf.dom;

/**
 * Purpose   : Dom Package의 Main 클래스.<br>
 *             이 클래스는 Singleton으로 제공된다. <br>
 */

public class DomFactory {

    private static DomFactory __domFac__ = null;

    private DomFactory() { }

    static public void init()
    {
        __domFac__ = getInstance();
    }

    /**
     * Get Singleton DomFactory Object.
     * @return DomFactory
     */
    static public DomFactory getInstance()
    {
        // The second null check inside the lock stops two threads that both saw null from creating
        // two instances.
        if (__domFac__ == null) {
            synchronized (domFactoryClass==null? (domFactoryClass =
                          loadClass("com.melvarix.wasf.dom.DomFactory"))
                          : domFactoryClass)
            {
                if (__domFac__ == null) {
                    __domFac__ = new DomFactory();
                }
            }
        }
        return __domFac__;
    }

    public DataObjectManager getDataObjectManager() {
        return new DataObjectManager();
    }

    public void release(DataObjectManager dom)
    {
        dom =null;
    }

    /**
     * Set on the first lock attempt by the conditional in getInstance; loadClass turns
     * ClassNotFoundException into NoClassDefFoundError.
     */
    static Class domFactoryClass;
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
