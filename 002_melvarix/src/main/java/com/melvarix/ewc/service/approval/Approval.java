package com.melvarix.ewc.service.approval;

/**
 * 책임자 승인 요청 하나의 상태 (ApprovalSession에 sessionKey로 저장된다).
 * 상태: REQUESTING(최초), YES, NO, CANCELED, TIME_OUT, ERROR
 */
public class Approval
{
	private String			sessionKey;
	private volatile String	state	= "REQUESTING";
	private volatile String	message;

	public Approval(String sessionKey)
	{
		this.sessionKey = sessionKey;
	}

	public String getSessionKey()
	{
		return sessionKey;
	}

	public String getState()
	{
		return state;
	}

	public void setState(String state)
	{
		this.state = state;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public String toString()
	{
		return sessionKey + "[" + state + "]";
	}
}
