/*
 * Keeps two sending and two receiving TCP connections to one host, a main and a back socket per
 * direction, and runs a framed request and reply exchange over them. getInstance builds one
 * SockManager whose init connects the four sockets, handshakes each with an 'H' frame, then starts
 * a SockMonitor thread and one SockReceiver thread per receive socket. send prefixes an encrypted
 * payload with a 'T' header holding a six-digit sequence number and writes it on the main send
 * socket, falling back to the back one. The receivers read reply frames and complete the
 * AsyncTrans that QueueManager holds under that number. The alive flags and running are shared by
 * all these threads; failures clear them, and the monitor rebuilds dead sockets, wakes parked
 * receivers and probes live sockets with 'A' frames.
 */
package com.melvarix.site.hana;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

public class SockManager
{
     /**
    * 디버깅 모드, 디버깅 모드일경우 핸드쉐이크 에러를 출력하지 않음
    * true - 디버그, false 정식
    */
    private boolean DEBUG =  false;

    /**
     * Set once by getInstance; main builds its own separate instance without storing it here.
     */
    protected static SockManager instance;
    /**
     * All four sockets go to MBSIP: the send pair on SendPort, the receive pair on RecvPort.
     * SockMonitor.reConnect replaces a socket in place whenever its alive flag is false.
     */
    private Socket 	sendMainConnect;
    private Socket 	sendBackConnect;
    private Socket 	recvMainConnect;
    private Socket 	recvBackConnect;
    /**
     * Set true after a successful connect or handshake and cleared by failed handshakes, write or
     * read errors and failed alive probes. send picks its socket from these flags, receivers park
     * while theirs is false, and reConnect rebuilds only sockets whose flag is false.
     */
    private boolean sendMainAlive = false;
    private boolean sendBackAlive = false;
    private boolean recvMainAlive = false;
    private boolean recvBackAlive = false;

    /**
     * Loop conditions of SockMonitor.run and SockReceiver.run; clearing them stops a thread only
     * when it next reaches its loop test.
     */
    private boolean monitorFlag = true;
    private boolean receiverFlag = true;

    /**
     * Last transaction sequence number, seeded from the host's handshake reply and raised by
     * incqType for each header.
     */
    private int     qType = 0;
    private String  webLogicMaNo = new String();
    private String  webLogicGuNo = new String();
    /**
     * running gates send; hostSync lets only the first successful handshake after start, or after
     * reConnect clears it, copy the host's sequence into qType.
     */
    private boolean running = false;
    private boolean hostSync = false;

    /**
     * Shared with the receivers, which call isMonitor and wake on it.
     */
    SockMonitor  sm;

    SockReceiver mainReceiver = null;
    SockReceiver backReceiver = null;

    private SockManager()
    {
        init();
    }

   /**
    * 초기화 : 설정파일을 읽어오고 소켓 연결 Send Recv 쓰레드 생성
    */
    private synchronized void init()
    {
        // Only the exact value "true" turns DEBUG on; with DEBUG on, a failed handshake below
        // leaves its alive flag set.
        HANAConfig hanaConfig = HANAConfig.getInstance();

        if(hanaConfig.getProperty("DebugMode").equals("true"))
            DEBUG = true;
        else
            DEBUG = false;

        webLogicMaNo = HANAConfig.getInstance().getMachineNo();
        webLogicGuNo = HANAConfig.getInstance().getWeblogicNo();

        // Ends false if any connect throws IOException or if either direction has no alive socket;
        // it decides between setting running and closing every socket.
        boolean connFlag = true;

        try
        {
            // Both connects share one try, so an exception on the main connect skips the back
            // connect. The back socket then stays null and fails its handshake, because syncSend
            // gets no output stream for it.
            if (sendMainAlive == false)
            {
                sendMainConnect = new Socket(HANAConfig.getInstance().MBSIP,HANAConfig.getInstance().SendPort);
                sendMainAlive = true;
            }

            if (sendBackAlive == false)
            {
                sendBackConnect = new Socket(HANAConfig.getInstance().MBSIP,HANAConfig.getInstance().SendPort);
                sendBackAlive = true;
            }
        }
        catch (UnknownHostException e)
        {
            System.err.println(e);
        }
        catch (IOException e)
        {
            connFlag = false;
            System.err.println(e);
        }

        try
        {
            if (recvMainAlive == false)
            {
                recvMainConnect = new Socket(HANAConfig.getInstance().MBSIP,HANAConfig.getInstance().RecvPort);
                recvMainAlive = true;
            }

            if (recvBackAlive == false)
            {
                recvBackConnect = new Socket(HANAConfig.getInstance().MBSIP,HANAConfig.getInstance().RecvPort);
                recvBackAlive = true;
            }
        }
        catch (UnknownHostException e)
        {
            System.err.println(e);
        }
        catch (IOException e)
        {
            connFlag = false;
            System.err.println(e);
        }

        // Handshakes run even for sockets that failed to connect, where the null socket makes
        // HandShaking return false. The first success also sets qType from the host's reply.
        if (HandShaking(sendMainConnect,"S") == false && DEBUG == false)
        {
            System.out.println(" HandShake Error ");
            sendMainAlive = false;
        }

        if (HandShaking(sendBackConnect,"S")== false && DEBUG == false)
        {
            System.out.println(" HandShake Error ");
            sendBackAlive = false;
        }

        if (HandShaking(recvMainConnect,"R")== false && DEBUG == false)
        {
            System.out.println(" HandShake Error ");
            recvMainAlive = false;
        }

        if (HandShaking(recvBackConnect,"R")== false && DEBUG == false)
        {
            System.out.println(" HandShake Error ");
            recvBackAlive = false;
        }

        if(!sendMainAlive && !sendBackAlive)
            connFlag = false;

        if(!recvMainAlive && !recvBackAlive)
            connFlag = false;

        // Threads start whether or not the connections came up. The monitor can then retry, and
        // receivers on dead sockets park until reConnect wakes them.
        startMonitor();
        startReceiver();

        // When connFlag is false the sockets are closed and running stays false. send then returns
        // -1 and wakes the monitor, whose reConnect rebuilds the sockets whose flag is false.
        if(connFlag)
            running = true;
        else
            destoryConnection();

    }

    /**
     * Reports Thread.isAlive of the main receiver; it is false before startReceiver has run.
     */
    public boolean getMainReceiverAlive()
    {
        if(mainReceiver == null) return false;
        try
        {
            return mainReceiver.isAlive();
        }
        catch(Exception e)
        {
        }
        return false;
    }


    public boolean getBackReceiverAlive()
    {
        if(backReceiver == null) return false;
        try
        {
            return backReceiver.isAlive();
        }
        catch(Exception e)
        {
        }
        return false;
    }


    /**
     * Returns "Wake" while the monitor is between sleeps doing its reconnect and probe work,
     * "Sleep" while it waits, and "Dead" when sm is still null and the call throws.
     */
    public String isMonitor()
    {
        try
        {
            if( !sm.isMonitor() )
                return(new String("Sleep"));
            else
                return(new String("Wake"));

        }
        catch(Exception e)
        {
        }
        return(new String("Dead"));
    }

    /**
     * Only clears the flag; the monitor exits after its current sleep, reconnect and probe pass.
     */
    public void killSockMonitor()
    {
        monitorFlag = false;
    }

    public void killSockReceiver()
    {
        receiverFlag = false;
    }

    /**
     * Synchronized so concurrent headers get distinct numbers; after a handshake that reported
     * 000120, the next header carries 000121.
     */
    private synchronized int incqType()
    {
        qType = qType + 1;
        return qType;
    }

    public boolean isRunning()
    {
        return running;
    }


   /**
    * 소켓 모니터 실행
    */
    private void startMonitor()
    {
        // The monitor reads and replaces this manager's sockets and flags from its own thread, so
        // it relies on init having set them first.
        sm = new SockMonitor(this);
        sm.start();
    }


   /**
    * 소켓이 정상적인지 Alive 전문으로 확인한다.
    */
       private void checkSocket()
       {
           // Probes only sockets still marked alive and leaves dead ones to reConnect. The send
           // pair waits for a reply here. The receive pair is only written to, because its reply
           // arrives through the SockReceiver, which sets the flag back to true on an 'A' frame.
           if(sendMainAlive)
            sendMainAlive = checkSocketSend(sendMainConnect);

        if(sendBackAlive)
            sendBackAlive = checkSocketSend(sendBackConnect);


        if(recvMainAlive)
            recvMainAlive = checkSocketSend(recvMainConnect,"R");

        if(recvBackAlive)
            recvBackAlive = checkSocketSend(recvBackConnect,"R");

        // Losing both send sockets stops send through running; a lost receive pair is caught by
        // send's -3 check instead.
        if(!sendMainAlive && !sendBackAlive)
            running = false;
    }

    /**
     * Writes an 'A' frame and reads the reply on the same socket. Returns true only when
     * characters 10-13 of the reply body are "0000".
     */
    private boolean checkSocketSend(Socket sock)
    {
        if(sock == null) return false;
        String alive = new String();

        alive = aliveString();
        if(alive == null) return false;

        byte[] AliveByte = alive.getBytes();

        if( syncSend(sock,AliveByte) == -1)
            return false;

        alive = syncRecv(sock);
        if(alive == null) return false;

           if(isAngleError(alive) == false)
            return false;

        return true;

    }

    /**
     * Only writes the alive frame and reports whether the write succeeded; the receiver thread
     * that owns this socket consumes any reply.
     */
    private boolean checkSocketSend(Socket sock, String CMode)
    {
        if(sock == null) return false;
        String alive = new String();

        alive = aliveString();
        if(alive == null) return false;

        byte[] aliveByte = alive.getBytes();

        if( syncSend(sock,aliveByte) == -1)
            return false;
        return true;

    }



    /**
     * Returns the byte count written, or -1 when the socket is null, its stream can't be obtained
     * or the write throws.
     */
    private int syncSend(Socket sock, byte[] str)
    {
        try
        {

            DataOutputStream os = getOutputStream(sock);
            if(os != null)
            {
                os.write(str, 0, str.length);
                os.flush();

                return str.length;
            }
        }
        catch(IOException e)
        {
            System.out.println("ERROR : Sync Send to Error of Connection : " + e);
        }

        return -1;
    }

    /**
     * Reads one frame: a 10-byte decimal length field, then that many body bytes into a 50-byte
     * buffer, returned as EUC_KR text. Returns null when the socket is null, when the length isn't
     * a number, when it exceeds 50 so read throws, or when either read returns fewer bytes than
     * asked.
     */
    private String syncRecv(Socket sock)
    {
        byte[] pHead = new byte[50];
        int  nData = 0;
        int  pData = 0;

        try
        {

            DataInputStream os = getInputStream(sock);
            if (os !=null)
            {
                nData = os.read(pHead,0,10);

                if( nData == 10 )
                {
                    nData = Integer.parseInt( new String(pHead,0,nData,"EUC_KR" ) );

                    pData = os.read(pHead,0,nData);

                    if( pData == nData )
                        return new String(pHead,0,pData,"EUC_KR");
                }

            }
        }
        catch(Exception e)
        {
            System.out.println("ERROR : Sync Recv to Error of Connection : " + e);
        }

        return null;
    }


    /**
     * Wraps the socket's stream anew on each call and returns null for a null socket or when the
     * stream can't be obtained.
     */
    private DataOutputStream getOutputStream(Socket sock)
    {

        if (sock == null)
        {
            return null;
        }
        try
        {
            return new DataOutputStream(sock.getOutputStream());
        }
        catch (IOException e)
        {
            System.out.println("DataOutputStream Error : " + e.getMessage());
        }
        return null;
    }

    private DataInputStream getInputStream(Socket sock)
    {

        if (sock == null)
        {
            return null;
        }
        try
        {
            return new DataInputStream(sock.getInputStream());
        }
        catch (IOException e)
        {
            System.out.println("DataInputStream Error : " + e.getMessage());
        }
        return null;
    }


    /**
     * Returns -1 when not running (after waking the monitor), when the header can't be built or
     * when both writes fail. Returns -2 with no send socket alive, -3 with no receive socket
     * alive, and otherwise the sequence number the reply will be matched by. Synchronized, so only
     * one frame is written at a time across both send sockets.
     */
    public synchronized int send(byte[] str )
    {
        int localqType = -1;

        if(!isRunning())
        {
            if(!sm.isMonitor()) sm.wake();
            return -1;
        }

        if(!sendMainAlive && !sendBackAlive)
            return -2;

        if(!recvMainAlive && !recvBackAlive)
            return -3;

        String qTypeStr = new String();

        // Leaves 30 bytes for the 10-byte length field and the 20-byte 'T' header. "Test" (4
        // bytes) gives a 34-byte frame whose length field counts 24.
        byte[] sendbyte = new byte[str.length+30];
        String transHead = new String();

        transHead = transHeadString(str.length);
        if (transHead == null) return localqType;

        // Characters 14-19 are the sequence digits, after the 10-character length field, the 'T'
        // and the three identifier characters.
        qTypeStr = transHead.substring(14,20);
        localqType = Integer.parseInt(qTypeStr);
        byte[] headbyte = transHead.getBytes();

        boolean sendMainFlag = true;

        try {
        // 암호화 처리
        HanaCipher kc = new HanaCipher();
        byte[] tmp = null;
        tmp = kc.encrypt(str);
        for(int i=0; i< tmp.length; i++){
            str[i] = tmp[i];
        }
        }catch(Exception e){
            e.printStackTrace();
        }

        for(int i=0;i<headbyte.length;i++)
        {
            sendbyte[i] = headbyte[i];
        }

        for(int i=0;i<str.length;i++)
        {
            sendbyte[i+headbyte.length] = str[i];
        }

        // The back socket is tried only when the main one is marked dead or its write throws. A
        // failed main write marks it dead and wakes the monitor to rebuild it.
        sendMainFlag = sendMainAlive;

        if(sendMainFlag)
        {
            DataOutputStream os = getOutputStream(sendMainConnect);
            if(os != null)
            {
                try
                {

                    os.write(sendbyte, 0, sendbyte.length);
                    os.flush();

                    return localqType;
                }
                catch(IOException e)
                {
                    System.out.println("ERROR : Send to Error of Main Connection : " + e );
                    sendMainAlive = false;
                    if(!sm.isMonitor()) sm.wake();
                    sendMainFlag = false;
                }
            }
        }

        if(!sendMainFlag)
         {
            DataOutputStream os = getOutputStream(sendBackConnect);
            if(os != null)
            {
                try
                {
                    os.write(sendbyte, 0, sendbyte.length);
                    os.flush();

                    return localqType;
                }
                catch(IOException e)
                {
                    System.out.println("ERROR : Send to Error of Back Connection : " + e );
                    sendBackAlive = false;
                    // With both writes failed, localqType becomes -1 and the monitor has been
                    // woken.
                    sm.wake();
                    localqType = -1;
                }
            }
        }

        return localqType;
   }


   /**
    * 응답을 받기위한 쓰레드 생성
    */
    public void startReceiver()
    {
        // Each receiver gets the receive socket current at this moment; later sockets reach it
        // through wake.
        startMainReceiver();
        startBackReceiver();
    }
    public void startMainReceiver()
    {
        mainReceiver = new SockReceiver(this);
        mainReceiver.setSocket(recvMainConnect,"Main");
        mainReceiver.start();
    }
    public void startBackReceiver()
    {
        backReceiver = new SockReceiver(this);
        backReceiver.setSocket(recvBackConnect,"Back");
        backReceiver.start();
    }

   /**
    * 소켓 연결을 해제한다..
    */
    public void disConnect(Socket sock,String xMode)
    {
        // Null sockets are skipped and close errors are only logged with the xMode label.
        if(sock != null)
        {
            try
            {
                sock.close();
            }
            catch(IOException e)
            {
                System.out.println(xMode + " Connection Close Error");
            }
        }

    }

   /**
    * 소켓 연결 해제
    */
    public synchronized void destoryConnection()
    {

        // Closes all four sockets; a receiver blocked reading on one then gets an IOException and
        // marks its flag false.
        disConnect(sendMainConnect,"Send Main");
        disConnect(sendBackConnect,"Send Back");

        disConnect(recvMainConnect,"Recv Main");
        disConnect(recvBackConnect,"Recv Back");

    }

   /**
    * 응답전문의 각도 부분을 비교해서 정상여부 판단
    * @param angle 각도
    */
    private boolean isAngleError(String angle)
    {
        // Returns true, meaning a good reply, when characters 10-13 of the body are "0000". A body
        // shorter than 14 characters throws in substring and gives false.
        String A = "";

        try
        {
            A = angle.substring(10,14);
        }
        catch(Exception e)
        {
            return false;
        }

        if(A.equals("0000")) return true;

        return false;

    }

   /**
    * 응답전문의 각도 부분을 비교해서 정상여부 판단(byte)
    * @param angle 각도
    */
    private boolean isAngleError(byte[] angle)
    {
        // Byte version used on the 23-byte receive header: bytes 10-13 must all be '0', and arrays
        // under 20 bytes give false.
        if(angle.length < 20) return false;

        if( angle[10] == '0' && angle[11] == '0' && angle[12] == '0' && angle[13] == '0' ) return true;

        return false;

    }

    public void closeSockManager()
    {
    }

    public void closeRecvManager()
    {
    }


   /**
    * HandShaking 해서 연결 체크를 하고 C/S Socket 을 맺는다.
    * @param sock 소켓
    * @return 접속성공 or 실패
    */
    private boolean HandShaking(Socket sock , String xMode)
    {
        // Sends an 'H' frame (mode "S" ends in SND, any other mode in RCV) and reads the reply on
        // the same socket. A null socket, a failed write, a short or missing reply or a code other
        // than "0000" returns false.
        String tmpStr = new String();

        String shake = handShakeString(xMode);

        if(shake == null) return false;

        byte[] ShakeByte = shake.getBytes();

        if( syncSend(sock,ShakeByte) == -1)
            return false;

        shake = syncRecv(sock);
        if(shake == null) return false;

           if(isAngleError(shake) == false)
            return false;

        // Only the first good handshake since hostSync was cleared takes characters 4-9 of the
        // reply as the new sequence base, so "000120" gives qType 120. A non-numeric field resets
        // it to 0.
        if(hostSync == false)
        {
            try
            {
                tmpStr = shake.substring(4,10);
                qType = Integer.parseInt(tmpStr);
            }
            catch (Exception e)
            {
                qType = 0;
            }
            hostSync = true;
        }

        return true;

    }

   /**
    * HandShake String 생성
    * @param Mode
    */
    private String handShakeString(String Mode)
    {
        String angle = new String();
        HanaCommApp dummy = new HanaCommApp();

        angle = "H";
        angle = angle + webLogicMaNo;
        angle = angle + webLogicGuNo;
        angle = angle + "000000";
        angle = angle + "0000";
        angle = angle + "      ";
        if (Mode.equals("S") || Mode == null)
            angle = angle + "SND";
        else
            angle = angle + "RCV";

        // The body must be exactly 23 characters. 20 of them are fixed here, so the machine and
        // weblogic numbers together must take 3 characters, or null is returned and the handshake
        // fails.
        if(angle.length() != 23)
            return null;
        else
        {
            // The number passed to IntToStr is the body length, 23, which leaves out the length
            // field itself.
            angle = HanaCommApp.IntToStr(angle.length(),10)	+ angle;
            return angle;
        }
     }

   /**
    * 전송 헤더 전문 생성
    * @param len
    */
    private String transHeadString(int len)
    {
        String angle = new String();
        HanaCommApp dummy = new HanaCommApp();

        angle = "T";
        angle = angle + webLogicMaNo;
        angle = angle + webLogicGuNo;
        // Each header takes a fresh sequence number, even if the length check below then fails.
        angle = angle + HanaCommApp.IntToStr(incqType(),6);
        angle = angle + "0000";
        angle = angle + " ";
        angle = angle + "Y";
        angle = angle + "    ";

        // The header body must be 20 characters. The 'Y' sits at position 15, the same place
        // SockReceiver tests in incoming headers before decrypting.
        if(angle.length() != 20)
            return null;
        else
        {
            // Unlike the handshake, the length field covers header plus payload: 20 + len.
            angle = HanaCommApp.IntToStr(angle.length() + len,10) + angle;
            return angle;
        }
    }

   /**
    * Alive 체크 전문 생성
    */
    private String aliveString()
    {
        String angle = new String();
        HanaCommApp dummy = new HanaCommApp();

        angle = "A";
        angle = angle + webLogicMaNo;
        angle = angle + webLogicGuNo;
        angle = angle + "000000";
        angle = angle + "0000";
        angle = angle + "      ";
        angle = angle + "ALV";

        // Same 23-character rule as handShakeString, with type 'A' and suffix ALV; a null result
        // makes the probe count as failed.
        if(angle.length() != 23)
            return null;
        else
        {
            angle = HanaCommApp.IntToStr(angle.length(),10) + angle;
            return angle;
        }

    }


/**
* 소켓 매니저의 객체를 리턴
* @return singleton SockManager 객체 리턴
*/
static Class sockManagerClass;

/**
 * Lazy singleton with a second null check inside a lock on the SockManager Class object, which
 * classForName loads once and caches in sockManagerClass.
 */
public static SockManager getInstance()
{
    if (instance == null)
    {
        synchronized ((sockManagerClass == null)? sockManagerClass = classForName("com.melvarix.site.hana.SockManager"): sockManagerClass)
        {
            if (instance == null)
            {
                instance = new SockManager();
            }
        }
    }
    return instance;

}


    /**
     * Standalone run: builds a separate instance, which connects and starts its threads, then
     * sends "Test" and prints the sequence number or a negative code.
     */
    public static void main(String[] args)
    {
        SockManager sock = new SockManager();

        int res = sock.send("Test".getBytes());
        System.out.println("res: "+res);
    }

    /**
     * Reader thread for one receive socket. It parses frames, decrypts flagged 'T' bodies and
     * completes waiting AsyncTrans entries, and it parks while its alive flag is false until the
     * monitor supplies a new socket.
     */
    static class   SockReceiver extends Thread
    {
        private final SockManager owner;


        public SockReceiver(SockManager owner)
        {
            this.owner = owner;

        }

        private Socket conn;
        private String xMode;
        private boolean wakeRequested = false;

        /**
         * Called before start; xMode "Main" or "Back" selects which of the owner's alive flags
         * this thread reads and clears.
         */
        public void setSocket(Socket sock,String xMode)
        {
            this.conn = sock;
            this.xMode = xMode;
        }

        /**
         * Blocks until wake sets wakeRequested, then clears it so the next lake blocks again; a
         * wake that arrives before lake is kept, not lost. An interrupt returns early and leaves
         * the flag as it was.
         */
        public synchronized void lake()
        {
            try
            {
                while(!wakeRequested)
                {
                    this.wait();
                }
                wakeRequested = false;
            }
            catch (InterruptedException e)
            {

            }
        }



        /**
         * Installs the freshly handshaken socket before notifying, so the parked run loop resumes
         * reading from it.
         */
        public synchronized void wake(Socket sock)
        {
            conn = sock;
            wakeRequested = true;
            this.notify();
        }

        public boolean isLive()
        {
            return true;
        }



       /**
        * run
        */
        public void run()
        {
            // pHead holds the 10-byte length field and hData the 23-byte header. The length counts
            // header plus body, so the body is nData - 23 bytes.
            byte[] pHead = new byte[10];
            byte[] hData = new byte[23];

            String tmpStr = new String();

            int  xLen = 10;
            int  nData = 0;
            int  qType = 0;
            boolean processFlag = true;

            HanaCommApp dummy = new HanaCommApp();

            while(owner.receiverFlag)
            {
                processFlag = true;

                if(xMode.equals("Main"))
                {
                    // With the flag false, wakes the monitor unless it is already awake, then
                    // parks until reConnect hands over a working socket.
                    if(owner.recvMainAlive == false)
                    {
                        if(!owner.sm.isMonitor()) owner.sm.wake();
                        this.lake();
                    }
                }
                if(xMode.equals("Back"))
                {
                    if(owner.recvBackAlive == false)
                    {
                        if(!owner.sm.isMonitor()) owner.sm.wake();
                        this.lake();
                    }
                }

                processFlag = true;
                try
                {
                    DataInputStream os = owner.getInputStream(conn);
                    // A single read of up to 10 bytes. Any count other than exactly 10, including
                    // -1 at end of stream, goes to the final else branch.
                    xLen = os.read(pHead,0,10);
                }
                catch (IOException e)
                {
                    System.out.println("ERROR : Head Recv to Error : " + e);
                    processFlag = false;
                }

                // A read exception marks this socket dead, so the next pass parks in lake.
                if(processFlag == false)
                {
                    if(xMode.equals("Main")) owner.recvMainAlive = false;
                    if(xMode.equals("Back")) owner.recvBackAlive = false;
                    System.out.println("["+xMode+"]" + "길이 Head부 Recv처리에러");

                    continue;
                }

                if ( xLen == 10 )
                {
                    tmpStr = HanaCommApp.EncodeValue(pHead,0,10);
                    nData = Integer.parseInt(tmpStr);

                    // Frames shorter than a header are skipped without reading further.
                    if(nData < 23) continue;

                    // Body size from the length field: nData 1000 gives a 977-byte body.
                    byte[] pData = new byte[nData-23];

                    try
                    {
                        DataInputStream os = owner.getInputStream(conn);
                        xLen = os.read(hData,0,23);
                    }
                    catch(Exception e)
                    {
                        System.out.println("ERROR : Head Recv to Error : " + e );
                        System.out.println("["+xMode+"]" + "길이 Head부 길이에러");

                        processFlag = false;
                    }

                    int offset = 0;
                    xLen = 0;
                    byte[] tmpData = new byte[520];

                    DataInputStream os = owner.getInputStream(conn);
                    // Reads the body in chunks of at most 512 bytes, polled through available().
                    // With 977 bytes due, it reads 512 once data is available, rechecking every
                    // 200 ms otherwise. The remaining 465 are under 512, so after a 10 ms pause it
                    // reads either all 465 or whatever is available, and loops until offset
                    // reaches 977.
                    while( nData > offset+23 )
                    {
                        try
                        {
                            if( nData-23-offset < 512 )
                            {
                                int a = os.available();

                                if( a > nData-23-offset )
                                {
                                    try
                                    {
                                        Thread.sleep(10);
                                    }
                                    catch(Exception e)
                                    {
                                    }
                                    xLen = os.read(tmpData,0,nData-23-offset);
                                }
                                else
                                {
                                    try
                                    {
                                        Thread.sleep(10);
                                    }
                                    catch(Exception e)
                                    {
                                    }
                                    xLen = os.read(tmpData,0,a);
                                }
                            }
                            else
                            {
                                if( os.available() > 0 )
                                    xLen = os.read(tmpData,0,512);
                                else
                                {
                                    try
                                    {
                                        Thread.sleep(200);
                                        continue;
                                    }
                                    catch(Exception e)
                                    {
                                    }
                                    continue;

                                }
                            }

                        }
                        catch(Exception e)
                        {
                            System.out.println("ERROR:Head Recv to Error: " + e);
                            processFlag = false;
                            xLen = -1;
                        }

                        // End of stream or an exception stops the loop with the body incomplete;
                        // an exception also clears processFlag.
                        if( xLen == -1 )
                            break;
                        else
                        {
                            for( int i = 0; i < xLen; i++ )
                                pData[offset+i] = tmpData[i];

                            offset += xLen;
                        }
                    }

                    // 개인정보 복호화 처리
                    if ((hData[0] == 'T') && (hData[15] == 'Y' || hData[15] == 'y')){
                               // A 'T' header with 'Y' or 'y' at byte 15 marks an encrypted region
                               // starting at header byte 20. tmp joins the header's last 3 bytes
                               // with the body, nData - 20 bytes in all, and the decrypted bytes
                               // are written back to the same places. A decryption failure is
                               // printed and the data goes on as received.
                               try{
                                   byte[] tmp = new byte[nData-20];

                                   for(int i=0; i< (nData-20); i++){
                                      if(i < 3){
                                             tmp[i] = hData[20+i];
                                      }else{
                                             tmp[i] = pData[i-3];
                                      }
                                   }

                                   HanaCipher kc = new HanaCipher();

                                   byte[] decData = kc.decrypt(tmp);

                                   for(int i=0; i<(nData-20); i++){
                                       if(i < 3){
                                             hData[20+i] = decData[i];
                                       }else{
                                             pData[i-3] = decData[i];
                                       }
                                   }

                         }catch(Exception e){
                               e.printStackTrace();
                         }
                    }

                    xLen = offset;

                    try
                    {
                        String A = "";

                        if(xLen > 200)
                            A = new String(pData,0,200,"EUC_KR");
                        else
                            A = new String(pData,0,xLen,"EUC_KR");
                    }
                    catch(Exception e)
                    {
                    }


                    // Read errors in header or body mark this socket dead and drop the frame.
                    if(processFlag == false)
                    {
                        if(xMode.equals("Main")) owner.recvMainAlive  = false;
                        if(xMode.equals("Back")) owner.recvBackAlive  = false;
                        System.out.println("["+xMode+"]" + "Data부 처리에러");

                        continue;
                    }

                    // A body shorter than announced is dropped.
                    if( pData.length != xLen )
                    {
                        if(xMode.equals("Back")) owner.recvBackAlive = false;
                        System.out.println("["+xMode+"]" + "Data부 길이가 Head와 불일치");
                        continue;
                    }

                    // A code other than "0000" marks an error reply. The digits at bytes 4-9
                    // ('0','0','0','1','2','3' gives 123) are formatted back to six characters to
                    // pop the waiting AsyncTrans. That entry gets the code and the body as error
                    // code and message and is woken with false; a reply with no waiter is dropped.
                    if(owner.isAngleError(hData) == false)
                    {
                        qType = (hData[4] - '0') *100000 + (hData[5] - '0') *10000  +
                                (hData[6] - '0') *1000   + (hData[7] - '0') *100 +
                                (hData[8] - '0') * 10 + (hData[9] - '0');
                        tmpStr = HanaCommApp.IntToStr(qType,6);

                        AsyncTrans info	= (AsyncTrans) QueueManager.getInstance().pop(tmpStr);

                        String erCodes;
                        String erMsg ;

                        if(info != null)
                        {
                            try
                            {
                                byte[] erCode = new byte[4];

                                erCode[0] = hData[10];
                                erCode[1] = hData[11];
                                erCode[2] = hData[12];
                                erCode[3] = hData[13];

                                erCodes = new String(erCode,0,4,"EUC_KR");
                                info.setErrCode(erCodes);
                                erCodes = null;
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                                // ZM99 stands in for a code that can't be decoded.
                                info.setErrCode("ZM99");
                            }
                            try
                            {
                                erMsg = new String(pData,0,pData.length,"EUC_KR");
                                info.setErrMsg(erMsg);
                                erMsg = null;
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                                info.setErrMsg("메세지 변환 에러");
                            }

                            info.wake(pData,false);
                            System.out.println("["+xMode+"]" + "MBSC에서 에러처리");
                        }

                        continue;
                    }

                    // Answer to an alive probe, which confirms this receive socket.
                    if(hData[0] == 'A')
                    {
                        if(xMode.equals("Main")) owner.recvMainAlive  = true;
                        if(xMode.equals("Back")) owner.recvBackAlive  = true;

                        continue;
                    }
                    else if(hData[0] == 'T')
                    {
                        // A normal reply: the waiting AsyncTrans is popped by its sequence number
                        // and woken with the body and true. Headers of any other type reach no
                        // branch and are ignored.
                        qType = (hData[4] - '0') *100000  + (hData[5] - '0') *10000 +
                                (hData[6] - '0') *1000    + (hData[7] - '0') * 100 +
                                (hData[8] - '0') * 10 + (hData[9] - '0');
                        tmpStr = HanaCommApp.IntToStr(qType,6);

                        AsyncTrans info	= (AsyncTrans) QueueManager.getInstance().pop(tmpStr);

                        if( info == null )
                        {
                            System.out.println("["+xMode+"]" + "정보 누락["+qType+"]");
                        }
                        else
                        {
                            info.wake(pData,true);
                            System.out.println("["+xMode+"]" + "작업 성공["+qType+"]");
                        }
                    }
                }
                else
                {
                    // A short or failed length read, where -1 means the peer closed. The socket is
                    // marked dead, so the next pass parks the thread until a reconnect.
                    String A = "";
                    if( xLen > 0 )
                    {
                        try
                        {
                            A = new String(pHead,0,xLen,"EUC_KR");
                        }
                        catch(Exception e)
                        {
                        }

                    }
                    else
                        A = "Connection Close";

                    if(xMode.equals("Main")) owner.recvMainAlive = false;
                    if(xMode.equals("Back")) owner.recvBackAlive = false;
                    System.out.println("["+xMode+"]" + "길이 Head부 길이에러");
                }
            }
        }
    }



    /**
     * Housekeeping thread: sleeps checktime ms, rebuilds dead sockets and then probes the live
     * ones; wake cuts the sleep short through interrupt.
     */
    static class  SockMonitor extends Thread
    {

        private final SockManager owner;
        public int  checktime;
        private boolean monitorWake;

        /**
         * SockMonitorWakeTerm is read in seconds, so " 30" becomes 30000 ms. A non-numeric value
         * throws NumberFormatException from the constructor, during init.
         */
        SockMonitor(SockManager owner)
        {
            this.owner = owner;
            // 소켓 점검 주기(ms)
            checktime = (int)Integer.parseInt(HANAConfig.getInstance().getProperty("SockMonitorWakeTerm").trim())*1000;
            monitorWake = false;
        }

        public boolean isMonitor()
        {
            return monitorWake;
        }

        public void run()
        {
            while(owner.monitorFlag)
            {
                try
                {
                    // monitorWake is false only around the sleep. isMonitor reports that state,
                    // and wake tests it before interrupting.
                    monitorWake = false;
                    Thread.sleep(checktime);
                }
                catch (InterruptedException e)
                {
                }
                finally
                {
                    // Set in finally, so both a finished sleep and an interrupt count as awake
                    // before the work starts.
                    monitorWake = true;
                }

                reConnect();
                owner.checkSocket();
            }
        }

        /**
         * Synchronized on the monitor. When the manager is not running, hostSync is cleared so the
         * next good handshake reseeds qType from the host. Each dead socket is closed, reopened
         * and handshaken, and each receive socket that comes back is handed to its receiver, which
         * releases it from lake.
         */
        public synchronized void reConnect()
        {
            boolean handFlag = false;
            boolean getqTypeFlag = false;

            if(!owner.isRunning())
            {
                owner.hostSync = false;
                handFlag = true;
            }

             if (owner.sendMainAlive == false)
             {
                 try
                 {
                     if(owner.sendMainConnect != null) owner.sendMainConnect.close();
                     owner.sendMainConnect = new Socket(HANAConfig.getInstance().MBSIP,HANAConfig.getInstance().SendPort);
                     if (owner.HandShaking(owner.sendMainConnect,"S") == false) owner.sendMainAlive = false;
                     else owner.sendMainAlive = true;
                 }
                 catch (UnknownHostException e)
                 {
                     System.out.println("Send Main Error "+ e.getMessage());
                 }
                 catch (IOException e)
                 {
                     System.out.println("Send Main  Error "+ e.getMessage());
                 }
             }

             if (owner.sendBackAlive == false)
             {
                 try
                 {
                     if(owner.sendBackConnect != null) owner.sendBackConnect.close();
                     owner.sendBackConnect = new Socket(HANAConfig.getInstance().MBSIP,HANAConfig.getInstance().SendPort);
                     if (owner.HandShaking(owner.sendBackConnect,"S") == false) owner.sendBackAlive = false;
                     else owner.sendBackAlive = true;
                 }
                 catch (IOException e)
                 {
                     System.out.println("Send Back  Error "+ e.getMessage());
                 }
             }

             if (owner.recvMainAlive == false)
             {
                 try
                 {
                     if(owner.recvMainConnect != null) owner.recvMainConnect.close();
                     owner.recvMainConnect = new Socket(HANAConfig.getInstance().MBSIP,HANAConfig.getInstance().RecvPort);
                     if (owner.HandShaking(owner.recvMainConnect,"R") == false) owner.recvMainAlive = false;
                     else owner.recvMainAlive = true;
                 }
                 catch (IOException e)
                 {
                     System.out.println("RecvMain  Error "+ e.getMessage());
                 }

                 if(owner.recvMainAlive == true)
                     owner.mainReceiver.wake(owner.recvMainConnect);
             }

             if (owner.recvBackAlive == false)
             {
                 try
                 {
                     if(owner.recvBackConnect != null) owner.recvBackConnect.close();
                     owner.recvBackConnect = new Socket(HANAConfig.getInstance().MBSIP,HANAConfig.getInstance().RecvPort);
                     if (owner.HandShaking(owner.recvBackConnect,"R") == false) owner.recvBackAlive = false;
                     else owner.recvBackAlive = true;
                 }
                 catch (IOException e)
                 {
                     System.out.println("RecvBack  Error "+ e.getMessage());
                 }

                 if(owner.recvBackAlive == true)
                     owner.backReceiver.wake(owner.recvBackConnect);
             }

             // Only raises running; checkSocket lowers it when both send sockets die.
             if( ( owner.sendMainAlive || owner.sendBackAlive ) && ( owner.recvMainAlive || owner.recvBackAlive ))
                 owner.running = true;

        }

       /**
        * Monitor Wake
        */
        public synchronized  void wake()
        {
            // Interrupts the thread only while it is marked asleep; when the monitor is already
            // awake the call does nothing.
            if( monitorWake == false )
            {
                try
                {
                    this.interrupt();
                }
                catch (SecurityException e)
                {
                }
            }
        }
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError, so a failed lookup in getInstance
     * surfaces as an Error.
     */
    static Class classForName(String className) {
      try {
         return Class.forName(className);
      }
      catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
    }

}
