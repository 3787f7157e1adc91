package com.melvarix.common.net.exception;

/**
 * 소켓 큐에서 연결을 얻지 못한 경우.
 */
public class NotEnoughQueueException extends Exception
{
	public NotEnoughQueueException(String message)
	{
		super(message);
	}
}
