/*
 * Sends pending notices to logged-in users over UDP and records who they went to. execute reads
 * each notice's registration date and sequence from the request rows. getTargetList then loads
 * each notice's target text and message body from COMMSND. For every notice, selectIPList resolves
 * the targets to user IDs and terminal IPs, noticeSend sends one UDP datagram per receiver and
 * writes COMMLST rows, and updateDone marks the notice sent. The steps pass data through msgList
 * and sendDataList, and every getConnectionManager call overwrites ctor, cm, decode and encode, so
 * each step relies on what the previous one left in these fields.
 */
package com.melvarix.ewc.service.admin;

import com.melvarix.ewc.config.Configuration;
import com.melvarix.ewc.service.ServiceData;
import com.melvarix.ewc.service.ServiceDataList;
import com.melvarix.ewc.service.ServiceManager;
import com.melvarix.ewc.service.ServiceRequest;
import com.melvarix.ewc.service.ServiceResponse;
import com.melvarix.ewc.service.common.AbstractTransaction;
import com.melvarix.ewc.util.StringList;
import com.melvarix.ewc.util.StringUtilities;
import com.melvarix.plug.Plugger;
import com.melvarix.wasf.cm.ConnectionManager;
import com.melvarix.wasf.cm.Connector;
import com.melvarix.wasf.common.Global;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Transaction whose entry point is execute, which reads the request's data list and writes a
 * header with flag and message into the response.
 */
public class NotifySender extends AbstractTransaction {
    
    static Log log = LogFactory.getLog(NotifySender.class);

    /**
     * Connector from the most recent getConnectionManager call; each database method releases it
     * in its finally block.
     */
    private Connector ctor;

    /**
     * Connection manager singleton, stored so that finally blocks can release ctor under protocol.
     */
    private ConnectionManager cm;

    // DB 연결에 사용할 프로토콜명과 호스트
    private String protocol;

    /**
     * Database name from service.amount.amountdb; protocol is "efsql." followed by this value.
     */
    private String host;

    /**
     * Copied from the connector each time a connection is taken.
     */
    private int encode;

    /**
     * Copied from the connector on each connection; a value above -1 makes makeEmcMesgData pass
     * subject and memo through Plugger.doEncode with this value.
     */
    private int decode;

    // 공지 전송 Port
    private int port;

    // 공지 수신자 리스트
    private Hashtable msgList;
    
    // 공지 전송 데이터(송신 IP, Port 무관)
    private Hashtable sendDataList; 

    /**
     * Reads the database name and UDP port once; every NoticeUDP thread created later uses this
     * port.
     */
    public NotifySender() {
        Configuration config = ServiceManager.getConfiguration();
        this.host = config.getString("service.amount.amountdb");
        this.protocol = new StringBuffer().append("efsql.").append(this.host)
                .toString();
        this.port = config.getInt("service.notify.port");
        log.debug(new StringBuffer().append("port=[").append(this.port).append(
                "]").toString());
    }

    public void execute(ServiceRequest req, ServiceResponse res) {
        
        try {
            ServiceDataList reqList = req.getServiceDataList();
            int count = 0;
            String[] keyArray = null;

            StringList target_ids = new StringList();
            StringList notice_date = new StringList();
            StringList notice_seq = new StringList();
            
            // 공지사항 정보를 가져온다
            for( int i=0; i < reqList.size(); i++) {
                ServiceData temp = (ServiceData)reqList.get(i);
                // Only blocks with type 2 and data type 3 carry the notice grid: key "column"
                // holds the column names, and every other key is a row index ("0", "1", ...) whose
                // array holds that row's values by column position.
                if( temp.getType() == 2 && 3 == temp.getDataType() ) {
                    
                    count = 0;
                    for( int j=0, keys = temp.keys().length; j < keys; j++) {
                        
                        if( temp.keys()[j].equals("column") ) {
                            keyArray = 	temp.getArray(temp.keys()[j].toString());
                        } else { 
                            count++;
                        }
                    }

                    // Columns form the outer loop and rows the inner one, so all dates are added
                    // before all sequences, but each list is still in row order. Example: column =
                    // {"x","gdi_RegDate","gdi_Seq"} with rows "0" and "1" gives count 2, and each
                    // row whose first value is not "S" adds one date and one seq at the same
                    // index.
                    for( int l=0; l < keyArray.length; l++ ) {
                        for( int k=0; k < count; k++ ) {
                            
                            if( !temp.getArray(String.valueOf(k))[0].equals("S") ) {
                                if( keyArray[l].equals("gdi_RegDate")) {
                                    notice_date.add(temp.getArray(String.valueOf(k))[l]);    	
                                } else if( keyArray[l].equals("gdi_Seq") ) {
                                    notice_seq.add(temp.getArray(String.valueOf(k))[l]);
                                }
                            }
                        }
                    }
                }
            }
            
            // Returns one entry per notice_date index, with "" for a notice not found, so
            // target_ids.get(i) lines up with notice_date.get(i) and notice_seq.get(i).
            target_ids = getTargetList(notice_date, notice_seq);	

            StringTokenizer st = null;
            String bujums = null;
            String ids = null;
            String temp = null;
            String sendResult = null;

            for( int i=0; i < target_ids.size(); i++ ) { // 여러개의 공지데이터가 취합되었을 때 필요합니다.
                // 새로운 공지 인스턴스를 위한 초기화과정 
                StringList bujumList = new StringList();
                StringList idList = new StringList();
                // Reset per notice so receivers of an earlier notice are not sent again by
                // noticeSend or inserted again by insertRecord.
                this.msgList = new Hashtable();

                // 공지 대상자 추출을 위한 데이터 처리과정
                log.debug(new StringBuffer().append("target_ids: ").append(target_ids.get(i)).toString());
                if( target_ids.get(i) == null || target_ids.get(i).equals("") ) { // 공지대상자가 없을 때는 대상자 선정 시도 불필요
                    continue;
                }
                
                // The target text has the form "name=branches|name=ids". Example:
                // "B=001@a;all|I=T12@b" gives bujums "001@a;all" and ids "T12@b".
                bujums = target_ids.get(i).substring(0,target_ids.get(i).indexOf("|"));
                bujums = bujums.substring(bujums.indexOf("=")+1);

                ids = target_ids.get(i).substring(target_ids.get(i).indexOf("|")+1);
                ids = ids.substring(ids.indexOf("=")+1);

                // 공지 대상 부점 리스트를 치환된 문장으로부터 추출
                st = new StringTokenizer(bujums, ";");
                while( st.hasMoreElements() ) {
                    
                    temp = st.nextToken();
                    if( temp.equals("none") ) {continue;}
                    // "all" becomes the SQL LIKE wildcard "%", so selectIPList matches every
                    // branch.
                    if( temp.equals("all") ) {
                        bujumList.add("%");
                        continue;
                    }
                    // Keeps only the part before '@'. In the example above this gives "001", so
                    // bujumList becomes ["001", "%"].
                    bujumList.add(temp.substring(0,temp.indexOf("@")));
                }
                log.debug(new StringBuffer().append("bujumList: " ).append(bujumList).toString());

                // 공지 대상 ID 리스트를 치환된 문장으로부터 추출
                st = null;
                st = new StringTokenizer(ids, ";");
                while( st.hasMoreElements() ) {
                    temp = st.nextToken();
                    if( temp.equals("none") ) {continue;}
                    // Same token rule as for branches, but "all" has no special meaning here.
                    idList.add(temp.substring(0,temp.indexOf("@")));
                }
                
                // 실질적으로 미전송된 공지사항을 전송합니다.

                // 문자 수신자 수신정보를 추출
                selectIPList(bujumList.toArray(), idList.toArray(), notice_date.get(i), notice_seq.get(i));
                // 추출된 IP정보를 이용 공지를 전송(Thread를 이용 비동기 전송)
                sendResult = noticeSend();
                // Runs after noticeSend whatever it returned, so the notice is flagged as sent
                // even when no COMMLST row was written.
                updateDone(notice_date.get(i), notice_seq.get(i));
            } // End of for Sending Notice Messages

            
            ServiceDataList resList = new ServiceDataList();
            ServiceData resHeader = new ServiceData("header", 1);
            // sendResult holds the value from the most recent noticeSend call. It is null when
            // that call succeeded or when no notice reached the send step, and both cases report
            // 20000.
            if( sendResult == null ) {
                resHeader.add("flag", new Integer(20000).toString());
                resHeader.add("message", resource.getServiceMessage(20000));
            } else {
                resHeader.add("flag", sendResult);
                resHeader.add("message", resource.getServiceMessage(Integer.parseInt(sendResult)));
            }
            resList.add(resHeader);
            res.setServiceDataList(resList);
            
        } catch( Exception ex ) {
            // On any exception the response data list is not set.
            log.error(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Queries COMMSND once per date/seq pair on one connection, collecting each matching row's
     * TARGET. makeEmcMesgData also stores the row's message text in a new sendDataList.
     */
    private StringList getTargetList(StringList notice_date, StringList notice_seq) {
        this.sendDataList = new Hashtable();
        StringList target_ids = new StringList();
        String sql = null;

        // DBConnection의 설정 코드
        Connection con = null;
        try {
            con = getConnectionManager(this.host);
        } catch( Exception ex ) {
            log.error(new StringBuffer().append("공지사항 Connection Error=[").append(ex).append("]").toString());
        }

        int count = 0;
        // 질의실행결과 저장될 ResultSet 객체
        ResultSet rs = null;
        // SQL구문을 실행시킬 Statement객체
        Statement stmt = null;
        try {
            for( int i=0; i < notice_date.size(); i++ ) {
                sql = "select trim(TARGET), MESG_TYPE, TRIM(SUBJECT), TRIM(MEMO), REG_DATE, lpad(SEQ,8,'0')  from COMMSND where REG_DATE = ? and SEQ = ?";
                 
                // Closes the previous iteration's result set and statement before preparing the
                // next query.
                if( rs != null ) {rs.close();}
                if( stmt != null ) {stmt.close();}
                PreparedStatement pstmt = con.prepareStatement(sql);
                stmt = pstmt;
                pstmt.setString(1, notice_date.get(i));
                pstmt.setString(2, notice_seq.get(i));
                rs = pstmt.executeQuery();

                int before = target_ids.size();
                while( rs.next() ) {
                    target_ids.add(rs.getString(1));
                    this.makeEmcMesgData(rs);
                }
                // Adds "" when the query returned no row, keeping the list aligned with the
                // request's notices.
                if( target_ids.size() == before ) {target_ids.add("");}
            } // end of for
        } catch( SQLException ex ) {
            log.error(new StringBuffer().append("공지대상 IP조회시 오류=[").append(ex).append("]").toString());
        } finally {
            try {
                // 데이터 조회를 위하여 열었던, ResultSet과 Statement는 닫아준다.
                if( rs != null ) {rs.close();}
                if( stmt != null ) {stmt.close();}
                rs = null;
                stmt = null;
            } catch( SQLException ex ) {
            }
            // Releases the connector even when the query failed, returning it to the connection
            // manager.
            if( cm != null ) {cm.release(this.protocol, ctor);}
        }
        
        return target_ids;
    }

    /**
     * Builds the datagram text for the current row as KEY=value fields, each ending in the
     * full-width bar "｜", not the ASCII "|" used in target text. It must be called while the row
     * is current and after getConnectionManager has set decode.
     */
    public void makeEmcMesgData(ResultSet rs) {
        StringBuffer result = new StringBuffer();

        String MESG_TYPE = "MESG_TYPE=";
        String MESG_DISP_TYPE = "MESG_DISP_TYPE=";
        String MESG_GET_TYPE = "MESG_GET_TYPE=";
        String MESG_SCREEN = "MESG_SCREEN=";
        String MESG_SUBJECT = "MESG_SUBJECT=";
        String MESG_MEMO = "MESG_MEMO=";
        String MESG_DATE = "MESG_DATE=";
        String MESG_SEQ = "MESG_SEQ=";
        try {
            // The type, display type, get type and screen fields are fixed constants; only
            // subject, memo, date and seq come from the row.
            result.append(MESG_TYPE).append("0").append("｜");
            result.append(MESG_DISP_TYPE).append("1").append("｜");
            result.append(MESG_GET_TYPE).append("1").append("｜");
            result.append(MESG_SCREEN).append("co907116_00.scn").append("｜");

            // decode 값이 있으면 제목과 내용을 인코딩하여 담는다.
            if( rs.getString(3) != null ) {
                if( this.decode > -1 ) {
                    result.append(MESG_SUBJECT).append(Plugger.doEncode(rs.getString(3), this.decode)).append(
                            "｜");
                } else {
                    result.append(MESG_SUBJECT).append(rs.getString(3)).append("｜");    
                }
            } else {
                result.append(MESG_SUBJECT).append("").append("｜");
            }

            if( rs.getString(4) != null ) {
                if( this.decode > -1 ) {
                    result.append(MESG_MEMO).append(Plugger.doEncode(rs.getString(4), this.decode)).append(
                            "｜");
                } else {
                    result.append(MESG_MEMO).append(rs.getString(4)).append("｜");
                }
            } else {
                result.append(MESG_MEMO).append("").append("｜");
            }
            result.append(MESG_DATE).append(rs.getString(5)).append("｜");
            result.append(MESG_SEQ).append(rs.getString(6)).append("｜");
            // Key is REG_DATE followed by SEQ padded by the query to 8 digits. Example: SEQ 42
            // becomes "00000042". noticeSend looks messages up by the receiver's date and seq
            // joined the same way.
            sendDataList.put(new StringBuffer().append(rs.getString(5)).append(rs.getString(6)).toString(), result.toString());
        } catch( SQLException ex ) {
            // If reading a column fails, nothing is stored for this notice.
            log.error("makeEmcMesgData() : 메시지 데이터 생성 실패");
        }
    }

    // 공지받을 사용자의 ID와 IP정보를 DB에서 읽어 msgList에 담는다.
    private void selectIPList(String[] target_bujums, String[] target_ids, String notice_date, String notice_seq) {
        // Runs the branch queries first, then the ID queries, all on one connection. Results from
        // both go into msgList.
        String sql = null;

        // DBConnection의 설정 코드
        Connection con = null;
        try {
            con = getConnectionManager(this.host);
        } catch( Exception ex ) {
            log.error(new StringBuffer().append("공지사항 Connection Error=[").append(ex).append("]").toString());
        }

        int count = 0;
        // 질의실행결과 저장될 ResultSet 객체
        ResultSet rs = null;
        // SQL구문을 실행시킬 Statement객체
        Statement stmt = null;
        try {

            // 부점 단위로 메시지 대상자 추출 부분..
            for( int i=0; i < target_bujums.length; i++ ) {
                
                // The parameter is matched with LIKE against BRN, so "%" selects users of every
                // branch. Only rows with LOGIN_STA '1' and STA '0' are returned.
                sql = "select TELR, trim(LOGIN_TERM_IP) from TLMTELR where BRN like ? and LOGIN_STA = '1' and STA='0' and (substr(telr,1,1) = '1' or substr(telr,1,1) = '2' or substr(telr,1,1) = '2' or substr(telr,1,1) = '2')";

                if( rs != null ) {rs.close();}
                if( stmt != null ) {stmt.close();}
                PreparedStatement pstmt = con.prepareStatement(sql);
                stmt = pstmt;
                pstmt.setString(1, target_bujums[i]);
                rs = pstmt.executeQuery();
                while( rs.next() ) {
                    // Skips users without a login IP or with a blank TELR, since they have no
                    // address to send to.
                    if( rs.getString(2) != null && !rs.getString(1).trim().equals("") ) {

                        // Key is date｜seq｜TELR, so a user found by both branch and ID is stored
                        // only once; the later put replaces the earlier receiver.
                        this.msgList.put(new StringBuffer().append(notice_date).append("｜").append(notice_seq).append("｜").append(rs.getString(1)).toString(), new NotifyReceiver(rs
                                .getString(1), rs.getString(2), notice_date, notice_seq));
                    }
                }
            }

            // ID기준으로 메시지 전송 대상자 추출 부분..
            for( int i=0; i < target_ids.length; i++ ) {
                
                // Same filters as the branch query, but the parameter is matched against TELR.
                sql = "select TELR, trim(LOGIN_TERM_IP) from TLMTELR where TELR like ? and LOGIN_STA = '1' and STA='0' and (substr(telr,1,1) = '1' or substr(telr,1,1) = '2' or substr(telr,1,1) = '2' or substr(telr,1,1) = '2')";

                if( rs != null ) {rs.close();}
                if( stmt != null ) {stmt.close();}
                PreparedStatement pstmt = con.prepareStatement(sql);
                stmt = pstmt;
                pstmt.setString(1, target_ids[i]);
                rs = pstmt.executeQuery();
                while( rs.next() ) {
                    if( rs.getString(2) != null && !rs.getString(1).trim().equals("") ) {
                        this.msgList.put(new StringBuffer().append(notice_date).append("｜").append(notice_seq).append("｜").append(rs.getString(1)).toString(), new NotifyReceiver(rs
                                .getString(1), rs.getString(2), notice_date, notice_seq));
                    }
                }
            }

            log.debug(new StringBuffer().append("공지 대상 목록=[").append(this.msgList).append("]").toString());
        } catch( SQLException ex ) {
            log.error(new StringBuffer().append("공지대상 IP조회시 오류=[").append(ex).append("]").toString());
        } finally {
            try {
                // 데이터 조회를 위하여 열었던, ResultSet과 Statement는 닫아준다.
                if( rs != null ) {rs.close();}
                if( stmt != null ) {stmt.close();}
                rs = null;
                stmt = null;
            } catch( SQLException ex ) {
            }

            if( cm != null ) {
                cm.release(this.protocol, ctor);
            }
        }
    }

    // 문자를 전송했음을 의미하는 Flag(SEND_STA)를 COMMSND 테이블에 Update해 줍니다.
    public void updateDone(String NOTICE_DATE, String NOTICE_SEQ) {

        // A failure to get a connection is swallowed here without logging.
        Connection con = null;
        try {
            con = getConnectionManager(this.host);
        } catch( Exception ex ) {
        }

        Statement stmt = null;

        try {
            String sql = "update COMMSND set SEND_STA='1' where REG_DATE=? and SEQ=?";

            log.debug(new StringBuffer()
                    .append("공지 테이블 Update하기 위한 SQL문장=[").append(sql).append("]").toString());

            PreparedStatement pstmt = con.prepareStatement(sql);
            stmt = pstmt;
            pstmt.setString(1, NOTICE_DATE);
            pstmt.setString(2, NOTICE_SEQ);
            pstmt.executeUpdate();

            // Commits explicitly, so the update stays pending until this line runs.
            con.commit();
        } catch( SQLException ex ) {
            log.error(new StringBuffer().append("메시지 Table COMMSND Update Error:").append(ex).toString());
        } finally {

            try {
                if( stmt != null ) {stmt.close();}
                stmt = null;
            } catch( SQLException ex ) {
            }

            if( cm != null ) {
                cm.release(this.protocol, ctor);
            }
        }

    }

    /**
     * Inserts one COMMLST row per receiver in msgList, with SEND_STA and CONFIRM_STA set to '0'
     * and blank confirm date and time. Returns the row count of the last insert, or -1 when
     * msgList is empty or an SQLException occurs.
     */
    public int insertRecord() {
        Connection con = null;
        try {
            con = getConnectionManager(this.host);
        } catch( Exception ex ) {
        }

        Statement stmt = null;
        int index = -1;
        try {

            Enumeration keys = this.msgList.keys();
            NotifyReceiver receiver = null;
            String sql = null, time;
            while( keys.hasMoreElements() ) {
                receiver = (NotifyReceiver) this.msgList.get(keys.nextElement());
                // Strips the fraction and the colons from the global time value. Example:
                // "12:30:45.123" becomes "123045".
                time = (String) Global.getInstance().get("time");
                if( time.indexOf(".") != -1 ) {
                    time = time.substring(0, time.indexOf("."));
                }
                time = StringUtilities.replace(time, ":", "");

                sql = "INSERT INTO COMMLST  (REG_DATE, SEQ, RECV_TELR, IP_ADDRESS, SEND_STA, CONFIRM_STA, CONFIRM_DATE, CONFIRM_TIME) VALUES (?,?,?,?,'0','0','','' )";

                log.debug(new StringBuffer()
                        .append("공지 수신자 리스트를 저장하기 위한 SQL문장=[").append(sql).append("]").toString());

                if( stmt != null ) {stmt.close();}
                PreparedStatement pstmt = con.prepareStatement(sql);
                stmt = pstmt;
                pstmt.setString(1, String.valueOf(receiver.getNoticeDate()));
                pstmt.setString(2, String.valueOf(receiver.getNoticeSeq()));
                pstmt.setString(3, String.valueOf(receiver.getID()));
                pstmt.setString(4, String.valueOf(receiver.getIP()));
                // Overwritten on each insert, so only the final statement's count is returned.
                index = pstmt.executeUpdate();
            }
            // One commit covers every insert in the loop.
            con.commit();
            return index;
        } catch( SQLException ex ) {
            log.error(new StringBuffer().append("SQLException in insertRecord :").append(ex).toString());
        } finally {
            try {
                if( stmt != null ) {stmt.close();}
                stmt = null;
            } catch( SQLException ex ) {
            }

            if( cm != null ) {
                cm.release(this.protocol, ctor);
            }
        }

        return index;
    }

    /**
     * Starts one UDP thread per receiver and does not wait for them, then records the receivers
     * through insertRecord. Returns "50101" when insertRecord reports zero or fewer rows,
     * including the case of no receivers, and null otherwise.
     */
    public String noticeSend() {

        NoticeUDP thread = null;

        // UDP 방식으로 전송합니다.
        Enumeration keys = msgList.keys();
        NotifyReceiver receiver = null;
        while( keys.hasMoreElements() ) {
            receiver = (NotifyReceiver) this.msgList.get(keys.nextElement());
            try {
                log.debug(new StringBuffer().append
                        ("공지 전송할 IP=[").append(receiver.getIP()).append("]").toString());
                // Picks the message by the receiver's date and seq joined without a separator,
                // matching the key form used in makeEmcMesgData.
                thread = new NoticeUDP((String)this.sendDataList.get(new StringBuffer().append
                        (receiver.getNoticeDate()).append(receiver.getNoticeSeq()).toString()), receiver.getIP(), this.port);
                thread.start();
            } catch( Exception ex ) {
                log.error(ex);
            }
        }

        int dbRs = insertRecord();
        if( dbRs <= 0 ) {
            return String.valueOf(50101);
        }

        return null;
    }

    /**
     * Logs each IP in ips together with the configured notice port; any exception in the loop,
     * such as a null array, is logged.
     */
    public void dbNoticeSend(String reqMessage, String[] ips) {
        // 공지 전송 트랜젝션의 처리시작 시점
        String clintSignal = "NID";
        String tmpStr = null;
        
        try {
            for( int i=0; i < ips.length; i++ ) {
                log.debug(new StringBuffer()
                        .append("공지를 전송할 IP=[").append(ips[i]).append("] Port=[").append(this.port).append("]").toString());
            }

        } catch( Exception ex ) {
            log.error(new StringBuffer().append("공지 전송 에러 : ").append(ex).toString());
        }
    }

    /**
     * Takes a connector for protocol from the connection manager and stores it in ctor for the
     * caller's finally block. Also copies the connector's decode and encode values. On failure it
     * prints and rethrows, and callers catch this and continue with a null connection.
     */
    private Connection getConnectionManager(String host) throws Exception {
        this.ctor = null;
        this.cm = ConnectionManager.getInstance();
		try {
			ctor = cm.getConnection(protocol);
            this.decode = ctor.getDecode();
            this.encode = ctor.getEncode();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
        Connection con = (Connection) ctor.getObject();
        
        return con;
    }
    
    /**
     * Sends one datagram to one receiver. Each thread owns its socket, created in the constructor
     * and closed after the send.
     */
    class NoticeUDP extends Thread {

        private InetAddress inet;

        private String reqMessage;

        private String ip;

        private int port;

        private DatagramSocket server, client;

        private DatagramPacket soutData;

        public NoticeUDP(String reqMessage, String ip, int port) {
            this.reqMessage = reqMessage;
            this.ip = ip;
            this.port = port;
            try {
                // If the socket cannot be created, client stays null and run later fails and logs
                // the error.
                client = new DatagramSocket();
            } catch( IOException e ) {
                e.printStackTrace();
            }
        }

        public void run() {
            soutData = null;    
            try {
                log.debug("UDP 공지 전송 --- start");
                inet = InetAddress.getByName(this.ip);
                // The packet carries the message encoded with the platform default charset; its
                // length is that byte array's length.
                soutData = new DatagramPacket(reqMessage.getBytes(), reqMessage.getBytes().length, 
                        inet, port);
                client.send(soutData);
                client.close();
                log.debug("UDP 공지 전송 --- end");
            } catch( Exception ex ) {
                log.error(new StringBuffer().append("UDP Send Exception : ").append(ex).toString());
                ex.printStackTrace();
            } 
            
        }
    }


    /**
     * Sends the message over TCP to ip and port, writing its bytes once and then closing.
     */
    class NoticeSocket extends Thread {

        private String reqMessage;

        private String ip;

        private int port;

        private Socket socket;

        private BufferedReader in = null;

        private OutputStream out = null;


        public NoticeSocket(String reqMessage, String ip, int port) {
            this.reqMessage = reqMessage;
            this.ip = ip;
            this.port = port;
        }

        public void run() {
            try {
                log.debug(new StringBuffer().append("공지를 전송할 IP=[").append(ip).append("] Port=[").append(port)
                        .append("]").toString());

                // A refused or unreachable host throws here and is logged together with the target
                // IP.
                socket = new Socket(this.ip, this.port);
                in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                out = socket.getOutputStream();
                out.write(reqMessage.getBytes());
                if( socket != null ) {
                    socket.close();
                }
                if( out != null ) {
                    out.close();
                }
            } catch( Exception ex ) {
                log.error(new StringBuffer().append("공지 전송 에러 : ").append(ex).append(", 공지전송 실패한 IP=[").append(
                        this.ip).append("]").toString());
            } finally {
                // Closing again in finally covers the exception path; closing an already-closed
                // socket or stream does nothing.
                try {
                    if( socket != null ) {socket.close();} 
                    if( out != null ) {out.close();}
                    socket = null;
                    out = null;             
                } catch( Exception ex ) {
                    log.error(new StringBuffer().append("공지 전송 소켓 에러: ").append(ex).toString());
                }
            }
        }
    }
}
