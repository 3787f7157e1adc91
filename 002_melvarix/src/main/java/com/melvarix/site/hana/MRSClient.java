/*
 * Opens a pair of pooled TCP sockets to a remote MRS server, one for sending and one for
 * receiving, using addresses and settings read from the "efmap.hanamrs." protocol keys, and
 * exchanges frames that start with a 10-digit length. The constructor gets both sockets, starts
 * the send monitor, runs a handshake on each socket and then one alive exchange on the send
 * socket. send() turns a fixed-layout command string into a 20-byte plain header plus an encrypted
 * body, queues it and blocks on the receive monitor; receive() then splits and decrypts the stored
 * reply. qType is shared state: the handshakes set it and each send() increments it.
 */
package com.melvarix.site.hana;

import com.lordara.cs.SessionException;
import com.melvarix.common.io.ByteBuffer;
import com.melvarix.common.net.async.MornitorRecvData;
import com.melvarix.common.net.async.MornitorSendData;
import com.melvarix.common.net.async.RecvSocket;
import com.melvarix.common.net.async.SendSocket;
import com.melvarix.common.net.async.Socketor;
import com.melvarix.common.net.async.SocketorPool;
import com.melvarix.common.net.async.data.SendDataQueue;
import com.melvarix.common.util.CharConvert;
import com.melvarix.wasf.cm.Client;
import com.melvarix.wasf.efsql.EFRecordSet;
import com.melvarix.wasf.util.Const;
import com.melvarix.wasf.util.WasfUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
 * 서버측에 MRS소켓 TCP/IP Connection을 맺은 후,
 * Key값을 세팅한후 READ, 결과를 리턴한다.
 **/
public class MRSClient extends Client {
	Log log = LogFactory.getLog(MRSClient.class);

	WasfUtil wu = WasfUtil.getInstance();
	private String prefix;
	
	private Properties protocolProp;
	
	private SendSocket sendSocket;
	private RecvSocket recvSocket;
	MornitorSendData mornitorSendData;
	MornitorRecvData mornitorRecvData;
	
	ByteBuffer recvByteBuffer = null;
	private CharConvert cc = new CharConvert();
	private int qType = 0;
	private String machineID;
	private String wasID;

	public MRSClient(String server, String port) throws Exception {
		log.debug("WebTClient 생성자 호출 --- START");

		// 프로토콜 설정 키 접두어는 인자와 상관없이 고정값을 사용한다.
		server = "efmap.hanamrs" ;
		
		prefix = server + ".";
		protocolProp = Const.getProtocolConfig();
		
		String sendAddress = protocolProp.getProperty(prefix+"send.ip", "127.0.0.1");
		String sendPort = protocolProp.getProperty(prefix+"send.port", "6013");
		String recvAddress = protocolProp.getProperty(prefix+"recv.ip", "127.0.0.1");		
		String recvPort = protocolProp.getProperty(prefix+"recv.port", "6012");
		
		// headerLen has no default, so a missing key makes Integer.parseInt fail and the
		// constructor throws before any socket is taken.
		headerLen = Integer.parseInt(protocolProp.getProperty(prefix+"recv.headerlen"));

		//	SOCKET Pool 생성: sendSocket(1), recvSocket(-1) 생성 
		try {
			// Any failure here, including a failed cast, is rethrown as a SocketException that
			// carries only the message text, so neither monitor is created.
			sendSocket = (SendSocket)SocketorPool.getInstance().getSocketor(sendAddress,Integer.parseInt(sendPort),1);
			recvSocket = (RecvSocket)SocketorPool.getInstance().getSocketor(recvAddress,Integer.parseInt(recvPort),-1);
		} catch (Exception e) {
			log.error("소켓생성에 실패했습니다. "+e.getMessage(), e);
			throw new SocketException("소켓 생성에 실패했습니다."+e.toString());
		}
		
		mornitorSendData = new MornitorSendData(sendSocket);
		mornitorSendData.start();
		
		int iTimeOut=30000;
		try {
			String timeout=protocolProp.getProperty(prefix+"recv.timeout","30000");
			if (timeout==null){timeout="30000";}
			// A missing key gives the default "30000"; a value that is not a number is caught and
			// also falls back to 30000.
			iTimeOut=Integer.parseInt(timeout);
		} catch (Exception e) { //값이 잘못되면 기본값 30초를 사용한다
			iTimeOut=30000;
		}
		
		// The receive monitor is created but not started; send() drives it by calling run()
		// itself.
		mornitorRecvData = new MornitorRecvData(iTimeOut,recvSocket);		
		
		machineID = protocolProp.getProperty(prefix+"machineid", "09");
		wasID = protocolProp.getProperty(prefix+"wasid","1");
		
		// The boolean results are not checked, so construction completes even when a reply is
		// missing or non-zero. The receive handshake runs second, so qType keeps the value from
		// its reply.
		handShaking(sendSocket.getSocketor(), "S");
		handShaking(recvSocket.getSocketor(), "R");
		aliveSend();
		log.debug("생성자 --- END");
	}
	
	/*
	** Hand Shakeing
	*/
	private boolean handShaking(Socketor socket,String xMode){
		String shake = new String();
		
		// Writes the handshake frame, reads one framed reply, requires reason "0000" in it and
		// then takes the six-digit type number as qType, using 0 if it will not parse.
		shake = handShakeString(xMode);
		byte[] shakeByte = shake.getBytes();
		
		if(shake != null){
			syncSend(socket.out,shakeByte);
		}else{
			return false;
		}
		
		byte[] pHead = new byte[50];
		int nData = 0;
		int pData = 0;				
		String receiveResult;
		
		log.debug("send Mode: "+xMode);
		
		receiveResult = syncRecv(socket.in);
		log.debug("HandShaking receiveResult: " + receiveResult);
		
		if(receiveResult==null){
			return false;
		}
		
		if(!isAngleError(receiveResult)){
			return false;
		}
		
		try{
			// The reply has no length prefix here, so with "H", a two-character machineID and a
			// one-character wasID, characters 0–3 are those fields, 4–9 are the type number and
			// 10–13 are the reason code that isAngleError checks.
			qType = Integer.parseInt(receiveResult.substring(4,10));
			log.debug("qType>>>>>: "+"["+xMode+"]"+qType);
		}catch(Exception e){
			qType = 0;
		}
		
		return true;
	}
	
	/*
	** Hand Shakeing String 만들기
	*/
	private String handShakeString(String mode){
		// The body is 1+2+1+6+4+6+3 = 23 characters with the default ids; any other machineID or
		// wasID length gives a different total and makes the method return null.
		StringBuffer angle = new StringBuffer();
		angle.append("H");
		angle.append(machineID);//I/O장치번호 (09)
		angle.append(wasID);//채널번호(1: Type1)
		angle.append("000000");//TypeNumber(6자리:000000:Type1)
		angle.append("0000");//reason의 추가사유(4자리- 0000)
		
		angle.append("      ");//UserID = 공백		
		
		// Any mode other than "S" gets "RCV".
		if(mode.equals("S")||mode==null){
			angle.append("SND");//SND(전송)일 경우와 RCV(수신일 경우) 처리
		}else{
			angle.append("RCV");
		}
		
		if(angle.length()!=23){
			return null;
		}
		
		// Prefixes the body length as ten digits, e.g. 23 becomes "0000000023", giving a
		// 33-character frame.
		angle.insert(0, fillFrontZero(10,String.valueOf(angle.length())));
		log.debug("Hand Shakeing ["+angle+"]");
		return angle.toString();
	}
	
	/*
	** 소켓연결이 성공했는지 BIT값으로 검사하여 
	** 성공이면 TRUE를 RETURN 실패면 FALES를 RETURN한다.
	*/
	private boolean isAngleError(String Angle) {
		String result = "";
		try {
			// Returns true on success despite its name; a reply shorter than 14 characters throws
			// here and counts as failure.
			result = Angle.substring(10, 14);
		} catch (Exception e) {
			return false;			// Error !!
		}
		
		if (result.equals("0000")) {		// Success !!
			return true;
		} else {							// Error !!
			return false;
		}
	}
	
	/*
	** Alive 체크하기
	*/
	private boolean aliveSend(){		
		int iresult=0;
		String alive = aliveString();
		log.debug("alive SSSSS");
		log.debug("alive ss input: "+alive);
		
		byte[] AliveByte = alive.getBytes();
		
		// Only the send socket is checked; the reply must carry reason "0000" for the method to
		// return true.
		iresult=syncSend(sendSocket.getSocketor().out,AliveByte);
		
		if(iresult==-1){return false;}
		
		alive = syncRecv(sendSocket.getSocketor().in);
		log.debug("alive ssss result: "+alive);
		if(alive==null){return false;}
		else{
			if(!isAngleError(alive)){return false;}
			else{return true;}
		}
	}

	private boolean aliveReceive() {
		String alive = aliveString();
		log.debug("alive RRRRR");
		log.debug("alive rr input: "+alive);
		if(alive==null){return false;}
		byte[] AliveByte = alive.getBytes();		
		// Unlike aliveSend, this only writes the frame and reads no reply; on a failed write it
		// wakes the receive socket.
		int iresult=syncSend(recvSocket.getSocketor().out,AliveByte);
		if(iresult==-1){
			recvSocket.wake();
			return false;
		}
		return true;
	}
			
	private String aliveString(){
		StringBuffer angle = new StringBuffer();
		angle.append("A");
		angle.append(machineID);//I/O장치번호 (09)
		angle.append(wasID);//채널번호(1: Type1)
		angle.append("000000");//TypeNumber(6자리:000000:Type1)
		angle.append("0000");//reason의 추가사유(4자리- 0000)
		angle.append("      ");//UserID = 공백
		angle.append("ALV");
		if(angle.length()!=23){return null;}
		// Same 23-character layout as the handshake, with "A" and "ALV" in place of "H" and "SND".
		angle.insert(0, fillFrontZero(10,String.valueOf(angle.length())));
		return angle.toString();
	}
	
	/*
	 * 전송 작업
	 */
	private int syncSend(DataOutputStream os,byte[] data){
		// Returns the number of bytes written, or -1 when the stream is null or the write fails.
		try{			
			if(os!=null) {
				os.write(data, 0, data.length);
				os.flush();				
				return data.length;
			}
			
		} catch (IOException e) {
			log.error("ERROR : Sync Send to Error of Connection : "+e);
			return -1;
		}
		return -1;
	}
		
	/*
	 * 수신 작업
	 */
	private String syncRecv(DataInputStream is){
		byte[] pHead = new byte[50];
		
		int nData = 0;
		int pData = 0;
		
		try {
			log.debug("is: "+is);
			if(is!=null) {
				// 앞 10자리는 뒤따르는 데이터의 길이
				nData = is.read(pHead, 0, 10);
				log.debug("(((((((" + new String(pHead));
				log.debug("nData : " + nData);
				
				if (nData == 10) {
					nData = Integer.parseInt(new String(pHead, 0, nData,"EUC-KR"));
					pData = is.read(pHead, 0, nData);
					if (pData == nData) {
						return new String(pHead, 0, pData,"EUC-KR");
					} else {
						return null;
					}
				}
			}
		} catch (Exception e) {
			log.error("^^^^^^^^^^%%%%^^^^ERROR : Sync Recv to Error of Connection : "+e);
		}
		
		return null;
	}

	
	/*
	 * send(byte[] xxx)
	 * */
	@Override
	public int send(byte[] command) throws IOException {
		
    	log.debug("Send() --- Start send");
    	log.debug("command: "+new String(command));
		
    	// The command is decoded with the platform default charset and read at fixed character
    	// offsets, so it must be at least 233 characters long or substring throws.
    	String rawData = new String(command);

		ByteBuffer commHeader = new ByteBuffer();
		ByteBuffer ciherHeader = new ByteBuffer();
				
		// Header = character 10, then machineID, wasID, qType padded to six digits, then
		// characters 20–29. With the defaults that is 1+2+1+6+10 = 20 characters. A qType above
		// 999999 gives seven digits and shifts every field after it.
		String mrsData = rawData.substring(10,11)+ machineID+wasID+fillFrontZero(6,String.valueOf(qType++))+rawData.substring(20,30);
		ByteBuffer mrsHeader = new ByteBuffer();
		mrsHeader.append(mrsData);
		commHeader.append(mrsHeader);
		
		//SM-TYPE
		//ciherHeader
		String smType =rawData.substring(30, 33);
    	ciherHeader.append(smType.getBytes());
    	
    	//Capsula Header
    	ByteBuffer capBeforeHeader = new ByteBuffer();
    	// Characters 33–71 (39 of them) are converted to EBCDIC. Four char 0 values, four char 128
    	// values and three EBCDIC spaces are then added to form the capsule header; characters
    	// 72–82 of the command are not sent.
    	String capData = rawData.substring(33, 72);
    	capBeforeHeader.append(capData);
    	ByteBuffer capAfterHeader = cc.convertAsciiToEbcdic(capBeforeHeader);

    	for (int i = 0; i < 4; i++) {
        	char t = 0;
			capAfterHeader.append(t);
    	}
    	for (int i = 0; i < 4; i++) {
        	char t = 128;
			capAfterHeader.append(t);
    	}
    	capAfterHeader.append(cc.convertAsciiToEbcdic("   ".getBytes()));
    	ciherHeader.append(capAfterHeader);
    	
    	//Transaction Header
    	String tranData = rawData.substring(83, 233);
    	ciherHeader.append(cc.convertAsciiToEbcdic(tranData.getBytes()));
    	
    	//Input DEMO
    	String inputData = rawData.substring(233);
    	ciherHeader.append(cc.convertAsciiToEbcdic(inputData.getBytes()));
    	//암호화
    	com.lordara.cs.hanabank.HanaCipher sec = new com.lordara.cs.hanabank.HanaCipher();
    				    	
    	byte[] cipherHeader = null;
    	try {
			// Everything after the 20-character header (SM type, capsule, transaction header and
			// input data) is encrypted as one block.
			cipherHeader = sec.encrypt(ciherHeader.toBytes());
		} catch (SessionException ex) {
			throw new IOException(ex.getMessage());
		}
    	commHeader.append(cipherHeader);
    	
    	// The key is read from the combined buffer, but its positions 14–19 lie inside the plain
    	// header, i.e. command characters 24–29 when the default ids are used.
    	String SquenceKey = getSquenceKey(commHeader);
    	
    	//전송큐에 넣기
		SendDataQueue.getInstance().addData(commHeader);
		
		log.debug("Send() ---  end Send ");
		
    	log.debug("Recv() --- start Recv ");
		mornitorRecvData.wake(SquenceKey);
		
		
		recvSocket.wake();
		// run() is called directly on this thread rather than through start(), so send() returns
		// only after the monitor's run finishes. The reply is then kept in recvByteBuffer for
		// receive(). The return value is the length of the request frame, not of the reply.
		mornitorRecvData.run();
		
		recvByteBuffer = mornitorRecvData.getRecvData();
		
		log.debug("Recv() --- ");
		
		return commHeader.length();	
	}
	
	@Override
	public EFRecordSet lookup() throws SocketException, IOException {
    	log.debug("lookup() --- Start");
        EFRecordSet efRs = super.lookup();
        
        // After the base lookup, records the protocol name and the user state and message in the
        // context and in the result.
        context.put("_PROTOCOL_", "efmap.hanamrs");
        context.put("_USER_CODE_", this.UserState);
        context.put("_USER_MSG_", this.UserMsg);
        
        this.setResult(this.UserState, this.UserMsg);
        log.debug("lookup() --- End");
        return efRs;
        
	}
	
	
	@Override
	public byte[] receive() throws Exception {
		try{
			log.debug("receive() --- Start");
			log.debug("receive() --- "+recvByteBuffer);
			log.debug("headerLen: "+headerLen);
	        // Depends on recvByteBuffer from the last send(); if there is none, the null access is
	        // caught below and rethrown.
	        byte[] bBody = new byte[recvByteBuffer.length()];
	        log.debug("recvByteBuffer.length(): :"+recvByteBuffer.length());
	        recvByteBuffer.getBytes(0,recvByteBuffer.length(),bBody,0);//전체 전문
	        
			byte[] mrsByte = new byte[20]; //MRS-HEADER
			for(int i=0;i<mrsByte.length;i++){
				mrsByte[i] = bBody[i];// header end!
			}
			String mrsHeader = new String(mrsByte);
			log.debug("mrsHeader: "+mrsHeader);
			
			// The first 20 bytes are the plain header and are only logged; all the rest is
			// decrypted.
			byte[] decryptByte = new byte[bBody.length - 20]; // MRS-HEADER를 제외한 나머지 부분(CapsulaHead+TranHead+InputDataPart)
			for(int i=0;i < decryptByte.length;i++){
				decryptByte[i] = bBody[i+ 20];// header end!
			}
			//암호화 해제
	    	com.lordara.cs.hanabank.HanaCipher sec = new com.lordara.cs.hanabank.HanaCipher();
	    				    	
	    	byte[] cipherHeader = null;
	    	try {
				cipherHeader = sec.decrypt(decryptByte);
			} catch (SessionException ex) {
				throw new IOException(ex.getMessage());
			}
			
			byte[] smType = new byte[3];
			for(int i=0;i < smType.length;i++){
				smType[i] = cipherHeader[i];// smHeader
			}
			
			//Capsula Header
			byte[] capByte = new byte[50];
			for(int i=0;i < capByte.length;i++){
				capByte[i] = cipherHeader[i+smType.length];// smHeader
			}			
			cc.convertEbcdicToAscii(capByte);
			//Transaction Header
			ByteBuffer tranHeader = new ByteBuffer();
			tranHeader.append(cipherHeader);
			// Decrypted layout used here: bytes 0–2 SM type, 3–52 capsule header, 53–204
			// transaction header, 205 onward output data.
			byte[] tranByte = tranHeader.subbyte(53, 205);
			cc.convertEbcdicToAscii(tranByte);
			
			//Output Data Part
			byte[] outputByte = new byte[cipherHeader.length-205];
			log.debug("outputByte len: "+outputByte.length);
			log.debug("cipherHeader: "+cipherHeader.length);
			int temp =0;
			try{
			for(int i=0;i < outputByte.length;i++){
				// If an index goes out of range, the error is only logged and the remaining bytes
				// stay zero.
				outputByte[i] = cipherHeader[i+205];// output Start!
				temp = i;
			}
			}catch(Exception ex){
				log.debug("error temp: "+temp);
				log.debug("exxx: "+ex);
			}
			
			// This converted copy is only logged; the method returns the unconverted outputByte.
			byte[] aaa = (new String(outputByte, "Cp933")).getBytes("KSC5601");
			log.debug("2222output: "+new ByteBuffer(aaa));
			
			if(outputByte == null){return null;}
	
			return outputByte;
		}catch(Exception e){
			// Only the message is kept; the original exception and its stack trace are dropped.
			throw new Exception("수신데이터 조립시 에러 : "+e.getMessage());
		}		
	}

	@Override
	protected void finalize(){
		log.info("Filalize에 의해 Close 호출을 시작합니다.");
		close();
		log.info("Filalize에 의해 Close 호출이 끝났습니다.");
	}
	
	@Override
	public void close(){
		try{
			// Both sockets go back to the pool before the monitors stop. A failure is logged, and
			// the monitor fields are cleared anyway.
			SocketorPool.getInstance().releaseSocket(sendSocket);
			SocketorPool.getInstance().releaseSocket(recvSocket);
			
			mornitorRecvData.stop();
			mornitorSendData.stop();			 
		}catch(Exception ex){
			log.error("close error:"+ex);
		}
		mornitorRecvData = null;
		mornitorSendData = null;
	}
	
	/*
	** GetSquenceKey(키생성)
	**/
	protected String getSquenceKey(ByteBuffer sendData){
		String rtn = "";
		int srcBegin = 14;
		int srcEnd = 20;
		// Copies the six bytes at positions 14–19 of the frame, which are the key passed to the
		// receive monitor.
		byte[] dst = new byte[srcEnd-srcBegin];
		sendData.getBytes(srcBegin, srcEnd, dst, 0);
		rtn = new String(dst);
		log.debug("보낸 데이터 SequenceKey="+rtn);
		return rtn;
	}
	
	/*
	**앞자리를 0으로 채우기
	*/
	public static String fillFrontZero(int len, String in) {
		StringBuffer sb = new StringBuffer();
		in = in.trim();
		// Pads to len, e.g. (10, "23") gives "0000000023". Input that is already len or longer is
		// returned trimmed but not shortened.
		for (int i = 0; i < len - in.length(); i++) sb.append("0");
		sb.append(in);
		return sb.toString();
	}
	
	
    /**
     * Converts "Test" to EBCDIC and back, and prints the result to check the conversion.
     */
    public static void main(String[] arg) throws Exception{
    	//capsula Header
    	String capData = "Test";
    	ByteBuffer capBeforeHeader = new ByteBuffer();
    	capBeforeHeader.append(capData);
    	CharConvert aa = new CharConvert();
    	ByteBuffer capAfterHeader = aa.convertAsciiToEbcdic(capBeforeHeader);
    	capAfterHeader.ebcdicToAscii();
    	System.out.println("capAfterHeader: "+capAfterHeader.toString());
    	
	}
}
