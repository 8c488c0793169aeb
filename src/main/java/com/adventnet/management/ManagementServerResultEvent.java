package com.adventnet.management;

/**
 * The answer to a request sent with ManagementServer.syncSend: the result (the response's text or
 * message, as the request's result type asks), or null with the reason in getErrString. The
 * property is the request it answers.
 */
public class ManagementServerResultEvent
{
	private Object result;
	private String errString;

	/**
	 * The property is not kept; only the result and the error string can be read back.
	 */
	public ManagementServerResultEvent(Property property, Object result, String errString)
	{
		this.result = result;
		this.errString = errString;
	}

	public Object getResult()
	{
		return result;
	}

	public String getErrString()
	{
		return errString;
	}
}
