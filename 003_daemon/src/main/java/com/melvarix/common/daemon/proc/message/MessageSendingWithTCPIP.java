/*
 * Sends one message over a fresh TCP connection per call. A five-digit, zero-padded byte count is
 * put in front of the message, which is then written and flushed through a buffered stream. The
 * connection is closed in finally whether or not the write succeeded. Errors are logged and
 * rethrown unchanged to the caller.
 */
package com.melvarix.common.daemon.proc.message;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MessageSendingWithTCPIP implements MessageSendingStrategy {
    
    
	static Log log = LogFactory.getLog(MessageSendingWithTCPIP.class);
    
    public MessageSendingWithTCPIP() {
    }

    public void send(String msg, String ip, int port) throws IOException, Exception {
            Socket socket = null;
            InputStream ins = null;
            BufferedOutputStream bout = null;

            try {
                    
                log.debug(new StringBuffer().append("ip - [").append(ip).append("]").toString());

                log.debug(new StringBuffer().append("port - [").append(port).append("]").toString());
                
                //전문의 길이를 입력
                String strDataLength = fillZero(5, String.valueOf(msg.getBytes().length));
                
                //sending message 
                String strData = new StringBuffer().append(strDataLength).append(msg).toString(); 
				
                // The prefix counts bytes in the platform default charset, not characters: "HELLO"
                // is 5 bytes and goes out as "00005HELLO".
                if (log.isDebugEnabled()) {
					log.debug(new StringBuffer().append("Allimi Service send msg data=\n").append(strData).toString());
                }
                //소켓 생성
                socket = new Socket(ip, port);
                // Sets a read timeout of one second on the socket.
                socket.setSoTimeout(1000);
            
                ins = socket.getInputStream();
                bout = new BufferedOutputStream(socket.getOutputStream());

                log.debug("스트림 생성후");
            
                //접수시스템에 접수 요청자료 전송 
                bout.write(strData.getBytes(), 0, strData.getBytes().length);      
                
                log.debug("데이터 전송후 ");

                bout.flush();
                log.debug("after flush() ");

            } catch (IOException e) {
                    log.error("TCP/IP Send IOException : ", e);
                    throw e;
            } catch (Exception ex) {
                    log.error("TCP/IP Send Exception : ", ex);                		
                    throw ex;
            } finally {
                    // Streams are closed before the socket. A close that throws skips the
                    // remaining closes and replaces any exception from the try block.
                    if( ins != null ) ins.close();
                    if( bout != null ) bout.close();
                    if( socket != null) socket.close();

                    ins = null;
                    bout = null;
                    socket = null;
            }
    }



    /**
     * leading zero지정한 자릿수가 되도록 leading zero하여 길이를 일정하게 한다.
     *
     * @param len 만들고자 하는 자릿수
     * @param in 대상 스트링
     * @return 원시스트링의 길이가 지정한 자릿수보다 작을때 그 차만큼 zero를 채움 
     */

    public String fillZero(int len, String in) {
        StringBuffer sb = new StringBuffer();


        in = in.trim();

        // Pads with zeros only while the trimmed input is shorter than len; longer input is
        // returned as is, so 123456 with len 5 stays six digits.
        for(int i=0;i < ( len - in.length() ) ;i++ ) {
            sb.append("0");
        }
        sb.append(in);
    
        return sb.toString();
    }        
    
}
