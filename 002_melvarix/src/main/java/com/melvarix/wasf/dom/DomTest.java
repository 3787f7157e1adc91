/*
 * Command-line harness that builds a DataObjectManager from the file path given as the first
 * argument and an empty UserRequest, then prints the status codes and messages of the EFRecordSet
 * it returns, every contained EFResultSet, and the elapsed time. prpFileRead is a separate helper
 * that loads "target.key=value" lines into the request, session, global or user maps.
 */
package com.melvarix.wasf.dom;

import com.melvarix.wasf.common.Global;
import com.melvarix.wasf.common.UserRequest;
import com.melvarix.wasf.common.UserSession;
import com.melvarix.wasf.efsql.EFRecordSet;
import com.melvarix.wasf.efsql.EFResultSet;
import com.melvarix.wasf.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Hashtable;
import java.util.Iterator;

public class DomTest{

    /**
     * Each line is split at its first '=' and then at the first '.' before it, so
     * "session.a.b=x=1" stores key "a.b" with value "x=1" in the session; a line lacking either
     * character makes substring throw, and an unknown target is only reported on stderr.
     */
    static void prpFileRead(String fp, UserRequest request, UserSession session, Global global, Hashtable user) throws Exception{

        BufferedReader br = new BufferedReader(new FileReader(fp));
        String s;
        while((s = br.readLine()) != null){
            int pos = s.indexOf("=");
            String key = s.substring(0, pos);
            int pos2 = key.indexOf(".");
            String target = key.substring(0, pos2);
            String key2 = key.substring(pos2+1, key.length());

            String value = s.substring(pos+1, s.length());

            if(target.equals("request")){
                request.put(key2, value);
            }else if(target.equals("session")){
                session.put(key2, value);
            }else if(target.equals("global")){
                global.put(key2, value);
            }else if(target.equals("user")){
                user.put(key2, value);
            }else{
                System.err.println(fp+"'s target= "+target+" invalid...");
            }
        }        
        br.close();
    }


    public static void main(String[] args) {

        Log wasfLog = Log.getInstance();
        try {
            long start = System.currentTimeMillis();

            UserRequest req = new UserRequest();
            UserSession ses = new UserSession();
            Global glob = Global.getInstance();
            Hashtable user = new Hashtable();

            // A missing argument throws ArrayIndexOutOfBoundsException, which the catch below
            // logs.
            String lmp = args[0];

            // DataObjectManager 객체 인스턴스 생성 (lmp 파일 init)
            DataObjectManager dom = null;
            EFRecordSet er = null;
            // execute
            dom = new DataObjectManager(lmp, req);
            // The returned record set carries both the user-level and framework-level state and
            // message printed next.
            er = dom.getContent();

            // 결과 출력
            System.out.println("+++++++++++++ EFRecordSet ++++++++++++++");
            System.out.println("USERCODE ["+er.getUserState()+
                               "] USERMSG ["+er.getUserMsg()+"]");
            System.out.println("WASFCODE ["+er.getWASFState()+
                               "] WASFMSG ["+er.getWASFMsg()+"]");

            System.out.println("\n************* EFResultSet **************");
            EFResultSet rs = null;
            String rsid = null;
            // Each table name is looked up again to print its result set.
            Iterator e = er.getTableNames();
            while (e.hasNext()) {
                rsid = (String) e.next();
                rs = er.getEFResultSet(rsid);
                System.out.println(rs.toString());
            }

            long data = System.currentTimeMillis() - start;
            // Splits milliseconds into seconds and remainder, so 2345 ms prints "2.345".
            String ds = (data/1000)+"."+(data%1000);
            System.out.println("\n\nElapsed time: "+ds);
            // Only reached on success; on an exception the error is logged and main simply
            // returns.
            System.exit(0);
        }catch (Exception ex) {  wasfLog.log(ex); }
    }
}
