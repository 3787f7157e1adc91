/*
 * Command-line client that fetches one serialized EFRecordSet over HTTP for the .lmp name given as
 * the first argument, or test1.lmp by default. Each class in the stream is checked by
 * isExpectedClass before it is resolved. The program then prints the record set, its status codes
 * and messages, each table and the elapsed time.
 */
package com.melvarix.wasf.dom;

import com.melvarix.wasf.efsql.EFRecordSet;
import com.melvarix.wasf.efsql.EFResultSet;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;

public class DomTest2{

    /**
     * Strips leading '[' array markers. A primitive array leaves one type letter and passes. An
     * object array loses its L...; wrapper, and the remaining name passes only with a
     * com.melvarix.wasf. or java. prefix. E.g. "[[I" passes, "[Ljava.lang.String;" becomes
     * java.lang.String and passes, and "javax.x" fails.
     */
    private static boolean isExpectedClass(String name) {
        String n = name;
        boolean array = false;
        while (n.startsWith("[")) { n = n.substring(1); array = true; }
        if (array && n.length() == 1) return true;
        if (array && n.startsWith("L") && n.endsWith(";")) n = n.substring(1, n.length() - 1);
        return n.startsWith("com.melvarix.wasf.") || n.startsWith("java.");
    }
    
    public static void main(String[] args) throws Exception{
        
        long start = System.currentTimeMillis();

        String lmp = null;

        if(args.length>0){
            lmp = args[0];
        }

        if(lmp==null || lmp.length()<1){
            lmp = "test1.lmp";
        }


        System.out.println("1111");
        URL u = new URL("http://wasf-test.example:8080/wasf/DomTester2?lmp="+lmp);
        System.out.println("2222");
        URLConnection uc = u.openConnection();
        uc.setUseCaches(false);
        ObjectInputStream ois = new ObjectInputStream(uc.getInputStream()) {
            protected Class resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException {
                // Rejection throws InvalidClassException, so readObject fails before the class is
                // resolved.
                if (!isExpectedClass(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "unexpected class in stream");
                }
                return super.resolveClass(desc);
            }
        };
        
        EFRecordSet er = (EFRecordSet)ois.readObject();

        System.out.println(er.toString());
        
            System.out.println("+++++++++++++ EFRecordSet ++++++++++++++");
            System.out.println("USERCODE ["+er.getUserState()+
                               "] USERMSG ["+er.getUserMsg()+"]");
            System.out.println("WASFCODE ["+er.getWASFState()+
                               "] WASFMSG ["+er.getWASFMsg()+"]");

            System.out.println("\n************* EFResultSet **************");
            EFResultSet rs = null;
            String rsid = null;
            Iterator e = er.getTableNames();
            while (e.hasNext()) {
                rsid = (String) e.next();
                rs = er.getEFResultSet(rsid);
                System.out.println(rs.toString());
            }

            long data = System.currentTimeMillis() - start;
            // Whole seconds and remaining milliseconds are joined by a dot: 1234 ms prints as
            // 1.234.
            String ds = (data/1000)+"."+(data%1000);
            System.out.println("\n\nElapsed time: "+ds);

        }
    }
