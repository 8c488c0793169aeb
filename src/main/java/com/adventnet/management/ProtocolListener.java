package com.adventnet.management;

/**
 * Gets the results of the requests sent with ManagementServer.send: the result, or the error
 * (a code and a message, or the device's own error response).
 */
public interface ProtocolListener
{
	public void setProtocolResult(Property property, Object result);

	/**
	 * ManagementServer.send reports its own errors with errorCode 1.
	 */
	public void processError(Property property, int errorCode, String errorMessage);

	public void processError(Property property, Object response);
}
