/*
 * Wraps one TCP connection to a server and exchanges raw byte blocks over buffered streams. open
 * creates the socket and both streams and fetches the tracer, so it must succeed, directly or
 * through a connecting constructor, before send, receive, setHeader or writeMessage are used. When
 * a WasfContext is attached, send and receive copy each block into it. When tracing is on, they
 * also append a timestamped record to a trace file named by this client's ID. The header map,
 * header length, data size and result code and message are plain state held for callers, and close
 * releases the streams and socket.
 */
package com.melvarix.wasf.cm;

import com.melvarix.plug.Plugger;
import com.melvarix.site.UserMessageHandler;
import com.melvarix.wasf.common.WasfContext;
import com.melvarix.wasf.efsql.EFRecordSet;
import com.melvarix.wasf.util.Config;
import com.melvarix.wasf.util.Tracer;
import com.melvarix.wasf.util.WasfUtil;
import com.melvarix.wasf.xmlmap.PMAP;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Client{
    static Log log = LogFactory.getLog(Client.class);

    protected Socket            socket;
    protected PMAP              headerMap = null;
    protected int               headerLen;
    protected BufferedOutputStream out;
    protected BufferedInputStream in;
    protected byte[]            header;
    protected int               dataSize;
    protected Tracer            trace;

    /**
     * When true, send traces each block before writing it, and receive traces each block after it
     * has been fully read.
     */
    protected boolean           isTraceable;

    protected String            UserState;
    protected String            UserMsg;
    protected UserMessageHandler msgHandler = UserMessageHandler.getInstance();
    protected String ID;

    public WasfUtil wu = WasfUtil.getInstance();

    public WasfContext context;

	private boolean isTrans = true;

    public Client() {
    }

    public Client( String server, int port) throws UnknownHostException, IOException{
        open( server, port);
    }

    public void setContext( WasfContext context){
        this.context = context;
    }

    public Client( String server, int port, PMAP pmap, int hlen) throws UnknownHostException, IOException{

        this.headerMap = pmap;
        this.headerLen = hlen;

        this.open( server, port);

    }

    /**
     * The connection is opened by the four-argument constructor before the context is attached,
     * which is fine because open never reads the context.
     */
    public Client( WasfContext context, String server, int port, PMAP pmap, int hlen) throws UnknownHostException, IOException{
        this( server, port, pmap, hlen );

        this.context = context;
    }


    public void setTrace( boolean trace){
        this.isTraceable = trace;
    }


    public void setID(String cid){
        this.ID = cid;
    }


    public String getID(){
        return this.ID;
    }


    public void setHeaderMap( PMAP pmap){
        this.headerMap = pmap;
    }

    public void setHeaderLen( int hlen){
        this.headerLen = hlen;
    }

    public PMAP getHeaderMap(){
        return this.headerMap;
    }

    public int getHeaderLen(){
        return this.headerLen;
    }


    /**
     * Failures are logged with the target host and port and then rethrown; in that case trace
     * stays unassigned.
     */
    public void open( String server, int port) throws UnknownHostException, IOException{
        log.debug( "Client open() --- START");
        try {
            socket = new Socket(server, port);
            out = new BufferedOutputStream(socket.getOutputStream());
            in = new BufferedInputStream( socket.getInputStream());

        }
        catch(UnknownHostException Ue){
            log.error("Server를 찾을수 없습니다. Server 설정 값을 확인하세요!! (server=" + server + ":" + port + ")");
            throw Ue;
        }
        catch( IOException eX){
            log.error("Failed or Interrupted I/O operations!! (server=" + server + ":" + port+ ")");
            throw eX;
        }

        // trace is assigned only here, so writeMessage depends on an earlier successful open.
        trace = Plugger.getTracer();

        log.debug( "Client open() --- END");
    }


    public void close() throws IOException{
        log.debug( "Client close() --- START");

        try {
            this.out.close();
            this.in.close();

            this.socket.close();
        }
        catch(IOException Ie){
            log.error("Failed to close I/O Streams!!: " + Ie.getMessage());
            throw Ie;
        }

        log.debug( "Client close() --- END");
    }


    public int send( String s) throws IOException{

        if( s != null || s.length() != 0 ){
            s = s.trim();
        }

        return send( s.getBytes() );
    }


    /**
     * Returns the number of bytes written, or -1 when the write or first flush fails; that failure
     * is logged, not thrown. The block is stored in the context and traced before the write, so
     * both record it even when sending then fails.
     */
    public int send( byte[] command) throws IOException{
        log.debug( "Client send() --- START");

        if( context != null ){
            context.put( "socket_send_data", command );
        }
        int sendLen = command.length;

        if( isTraceable ){
            writeMessage( " SEND", command);
        }

        try{
            out.write( command, 0, sendLen);
            out.flush();
        }
        catch(IOException iex){
            sendLen = -1; //송신 실패 정보
            log.error("Failed to send data!!", iex);
        }
        finally{
            // This flush runs in every case; if it also fails, its IOException propagates instead
            // of the -1 result.
            try{out.flush();}
            catch(IOException ex){
                log.error("Failed to send data!!", ex);
                throw ex;
            }
        }


        log.debug( "Client send() --- END");
        return sendLen;
    }

    public EFRecordSet lookup() throws SocketException, IOException{
        return new EFRecordSet();
    }


    /**
     * Blocks until exactly bsize bytes arrive. A bsize of 0 returns an empty array without
     * reading, but that array is still traced and stored in the context.
     */
    public byte[] receive( int bsize) throws SocketException, IOException{
        log.debug( "Client receive() --- START");
        byte[] Data = new byte[bsize];

        try{

            // 버퍼링된 바이트들을 차례대로 수신한다.
            int n;
            // One read may return fewer bytes than asked, so the offset advances by each count.
            // For bsize 100, reads of 60 and then 40 move readS from 0 to 60 to 100, and the loop
            // stops.
            for(int readS=0; bsize > readS ; readS += n ){
                n = in.read( Data, readS, bsize-readS );

                // A stream that ends before bsize bytes arrive raises EOFException, which the
                // IOException handler below logs and rethrows.
                if ( n == -1 )
                    throw new EOFException("end of stream");   // end of stream
            }
            if( isTraceable ){
                writeMessage( " RECEIVE", Data);
            }

            if( context != null ){

                context.put( "socket_receive_data", Data );

            }

        }
        catch( SocketException se )   {

            log.error("Failed to receive data!!: " + se.getMessage());
            log.error("##MAPClient->receive->SocketException.....");
            throw se;
        }
        catch( IOException ie)   {

            log.error("Failed to receive data!!: " + ie.getMessage());
            log.error("##MAPClient->receive->IOException.....");
            throw ie;
        }
        finally {

            // The finally block flushes any bytes still buffered from earlier sends; an exception
            // here replaces one that is already propagating.
            try {

                out.flush();
                log.debug( "Client receive() --- END");
            }
            catch (SocketException soe)   {

                log.error("Failed to receive data!!: " + soe.getMessage());
                log.error("##MAPClient->receive->Finally SOE.....");
                throw soe;
            }
            catch (IOException ioe )    {

                log.error("Failed to receive data!!: " + ioe.getMessage());
                log.error("##MAPClient->receive->Finally IE.....");
                throw ioe;
            }
        }
        return Data;
    }



    public void writeMessage( String msgType, byte[] msg){

        log.debug( "Client writeMessage() --- START");

        // Each record goes to the file named by the client.trace property joined with this
        // client's ID: first a time-and-direction line, then the raw bytes.
        String s = wu.getTime() + msgType;
        String f = Config.getProperty("client.trace") + "." + this.getID();

        trace.write( f, s );
        trace.write( f, msg );

        log.debug( "Client writeMessage() --- END");
    }


    public byte[] receive() throws Exception{
        return null;
    }


    public String getInfo(){

        return "Client";
    }


    public void print(){
        System.out.println( this.getInfo() );
    }


    public String getUserState(){
        return UserState;
    }


    public String getUserMsg(){
        return UserMsg;
    }


    public void setResult( String code, String msg){
        UserState = code;
        UserMsg = msg;
    }


    /**
     * Both arrays are decoded with the platform default charset.
     */
    public void setResult( byte[] code, byte[] msg){
        UserState = new String( code);
        UserMsg = new String( msg);
    }


    public int getDataSize(){

        return dataSize;
    }


    public void setDataSize( int size){

        this.dataSize = size;
    }


    /**
     * Reads n bytes through receive, so the header is traced and stored in the context like any
     * other received block.
     */
    public void setHeader( int n)  throws SocketException, IOException{
        header = receive( n);
    }


    public byte[] getHeader(){

        return header;
    }

    public void commit() {}

    public void rollback() {}

       /**
 	 * Returns the isTrans.
 	 * @return boolean
 	 */
 	public boolean isTrans() {
 		return isTrans;
 	}

 	/**
 	 * Sets the isTrans.
 	 * @param isTrans The isTrans to set
 	 */
 	public void setTrans(boolean isTrans) {
 		this.isTrans = isTrans;
 	}

}
