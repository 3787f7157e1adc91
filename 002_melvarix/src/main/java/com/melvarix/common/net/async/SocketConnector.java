package com.melvarix.common.net.async;

public interface SocketConnector
{
	/**
	 * 송신의 경우 1을 반환한다. 수신의 경우 -1을 반환한다.
	 */
	public int TYPE_SEND = 1;
	public int TYPE_RECV = -1;

	/**
	 * 송신일경우 1, 수신일경우 -1을 반환한다.
	 */
	public int getTransType();
}
