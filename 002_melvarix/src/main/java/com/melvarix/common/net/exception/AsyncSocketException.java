package com.melvarix.common.net.exception;

import java.io.IOException;

/**
 * 비동기 소켓을 열거나 쓰지 못한 경우.
 */
public class AsyncSocketException extends IOException
{
	public AsyncSocketException(String message)
	{
		super(message);
	}
}
