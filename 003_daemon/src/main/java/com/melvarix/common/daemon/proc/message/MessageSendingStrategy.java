/*
 * Pluggable transport that delivers a message string to a given host and port.
 */
package com.melvarix.common.daemon.proc.message;

import java.io.IOException;

public interface MessageSendingStrategy {
    
    public void send(String msg, String ip, int port) throws IOException, Exception;
    
}
