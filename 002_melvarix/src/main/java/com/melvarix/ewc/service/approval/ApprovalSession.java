/*
 * Keeps one process-wide table of Approval objects keyed by session key, reached through
 * getInstance. Hashtable synchronizes each single call on the table.
 */
package com.melvarix.ewc.service.approval;

import java.util.Hashtable;

public	class	ApprovalSession
{
	/**
	 * Created eagerly when the class loads, and the private constructor keeps it the only
	 * instance.
	 */
	private static	ApprovalSession	instance = new ApprovalSession();
	private Hashtable		table	= new Hashtable();
	
	private ApprovalSession()
	{
	}
	
	public static ApprovalSession	getInstance()
	{
		return	instance;
	}
	
	public Approval getApproval(String sessionKey)
	{
		return (Approval)table.get(sessionKey);
	}
	
	/**
	 * Hashtable throws NullPointerException for a null key or a null approval, and it replaces any
	 * approval already stored under the same key.
	 */
	public void addApproval(String sessionKey, Approval approval)
	{
		table.put(sessionKey, approval);
	}
	
	/**
	 * Returns true only when an entry existed for the key and was removed.
	 */
	public boolean removeApproval(String sessionKey)
	{
		Object	obj = table.remove(sessionKey);
		if (obj != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public void clearApproval()
	{
		table.clear();
	}
	
	public int countApprovals()
	{
		return table.size();
	}
	
	public boolean containsApproval(String sessionKey)
	{
		return table.containsKey(sessionKey);
	}
	
	public String toString()
	{
		return table.toString();
	}
}
