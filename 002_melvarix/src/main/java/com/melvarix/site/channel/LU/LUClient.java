/*
 * Opens a TCP socket to a server when constructed, sends commands as bytes and reads replies
 * framed by a four-byte length header. Callers construct the client, call send and receive in
 * turn, then call close. The socket and its buffered streams are shared state, set once in the
 * constructor and left null if connecting fails; send and receive check for this first. receive
 * reads the header with getByteArray, converts it with the shared WasfUtil instance, then reads
 * the body with readBody.
 */
package com.melvarix.site.channel.LU;

import com.melvarix.wasf.cm.Client;
import com.melvarix.wasf.util.Message;
import com.melvarix.wasf.util.WasfUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
   Client class for TCP/IP communication to LU.
*/
public class LUClient extends Client {

    static Log log = LogFactory.getLog(LUClient.class);

  /* Socket to the server */
  Socket socket = null;

  /* Output stream to the server */
  BufferedOutputStream out = null;

  /* Input stream from the server */
  BufferedInputStream in = null;


  private WasfUtil wasfUtil = WasfUtil.getInstance();


  /**
   * Connection errors are logged, not thrown, so a failed connection leaves an object whose socket
   * and streams stay null.
   */
  public LUClient(String server, int port) {
    try{
      socket = new Socket(server, port);
      out = new BufferedOutputStream(socket.getOutputStream());
      in = new BufferedInputStream(socket.getInputStream());
    }catch(UnknownHostException e){
      log.error(Message.msg("00201", "server"),e);
    } catch (IOException e) {
      log.error(Message.msg("00202", "server"),e);
    }
  }

  /**
   * Closes the streams before the socket; an IOException on one close skips the closes after it.
   */
  public void close() {
    try{
    if (out != null) out.close();
    if (in != null) in.close();
    if (socket != null) socket.close();
    }catch(IOException e){
      log.error(Message.msg("Socket is already closed."),e);
    }
  }

  public int send(String s) {
     // trim the string
        if (s != null || s.length() != 0) {
            s = s.trim();
        }
        return this.send(s.getBytes());
  }


  /**
   * Returns the number of bytes written, or -1 when not connected or when the write fails.
   */
  public int send(byte[] command) {
    int sendLen = command.length;
    if (out == null) {
      log.error("Failed to send data: not connected.");
      return -1;
    }

    try {
      out.write(command, 0, sendLen);
      out.flush();
    } catch (IOException e) {
      log.error("Failed to send data.", e);
      return -1;
    } finally {
      try {
          out.flush();
      } catch (Exception e) {
          log.error("Failed to send data.", e);
      }
    }

    return sendLen;
  }


  /**
   * Loops because one read may return fewer bytes than asked for: a 4-byte header can arrive as 3
   * bytes and then 1. Returns null if the stream ends first.
   */
  public byte[] getByteArray(int bsize){

    byte[] data = null;
    int readS = 0;
    data = new byte[bsize];

    try {
       int n = 0;
       while(bsize>readS){

            n = in.read(data, readS, bsize-readS);
            readS += n;
            if(n == -1){
               data = null;
               break;
            }

       }

     } catch(SocketException e){ //peer reset
        log.error("Failed to receive data.", e);
        System.out.println("##MAPClient->getByteArray->SocketException.....");
     } catch(IOException e){
        log.error("Failed to receive data.", e);
     } finally {
       try {
           out.flush();
       } catch (SocketException e) {
           log.error("Failed to receive data.", e);
       } catch (IOException e) {
           log.error("Failed to receive data.", e);
       }
       // any other failure is swallowed; the buffer is returned as is
       return data;
    }
  }

  /**
   * Receives data from LU: a 4 byte length header followed by the body.<br>
   */
  public byte[] receive() {
    byte[] data = null;
    if (in == null) {
      log.error("Failed to receive data: not connected.");
      return null;
    }
    int len = 4;
    data = getByteArray(len);
    if (data == null) return null;

    // A negative length is rejected before any body buffer is allocated.
    int _datsize = wasfUtil.ByteToInt(data);
    if (_datsize < 0) {
      log.error("Invalid data length received: " + _datsize);
      return null;
    }
    data = readBody(_datsize);

    return data;
  }

  /**
   * Reads up to size bytes, growing the buffer as data arrives.
   */
  private byte[] readBody(int size) {
    // Starts with at most 8192 bytes, so a large stated length is not allocated up front. The
    // buffer doubles when full, capped at size: for size 20000 it grows 8192, 16384, 20000.
    byte[] data = new byte[Math.min(size, 8192)];
    int readS = 0;
    try {
      while (readS < size) {
        if (readS == data.length) {
          // Long arithmetic keeps the doubling from overflowing int.
          data = Arrays.copyOf(data, (int) Math.min((long) size, (long) data.length * 2));
        }
        int n = in.read(data, readS, data.length - readS);
        if (n == -1) {
          break;
        }
        readS += n;
      }
    } catch (IOException e) {
      log.error("Failed to receive data.", e);
    }
    // If the stream ends early, the buffer is trimmed to the bytes actually read; size 0 gives an
    // empty array.
    return readS == data.length ? data : Arrays.copyOf(data, readS);
  }

  public void print(){
    System.out.println("MAPClient");
  }

  /**
   * Manual test: sends one command to a local port, reads one reply and closes.
   */
  public static void main(String args[]){

    System.setProperty("wasf.home", "webapp");
    try{
      LUClient c = new LUClient("localhost", 50000);
      byte[] dat = null;
      c.send("00003A01");
      dat = c.receive();

      c.close();
    }catch(Exception e){
      System.err.println("Error in test");
      e.printStackTrace();
    }
  }
}
