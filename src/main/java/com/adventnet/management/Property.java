package com.adventnet.management;

import java.util.Properties;

/**
 * What the ManagementServer needs to talk to a device over one protocol: the device (targetHost,
 * targetPort), the session the request goes on, the component told of results and events, how
 * results come back (resultType: RESULT_STRING for the response's text, else the parsed message)
 * and the caller's own user properties. Protocol subclasses add their request fields.
 */
public class Property
{
	/**
	 * RESULT_OBJECT is the default. Any value other than RESULT_STRING gets the parsed message.
	 */
	public static final int RESULT_OBJECT = 0;
	public static final int RESULT_STRING = 1;

	/**
	 * establishSession sets this. An id whose session is gone makes the next request open or find
	 * another one.
	 */
	private String sessionId = null;
	private String targetHost = null;
	private String targetPort = null;
	private Object component = null;
	private int resultType = RESULT_OBJECT;
	private Properties userProperties = new Properties();

	public String getSessionId()
	{
		return sessionId;
	}

	public void setSessionId(String sessionId)
	{
		this.sessionId = sessionId;
	}

	public String getTargetHost()
	{
		return targetHost;
	}

	public void setTargetHost(String targetHost)
	{
		this.targetHost = targetHost;
	}

	/**
	 * Kept as text. establishSession trims it and parses it as an integer.
	 */
	public String getTargetPort()
	{
		return targetPort;
	}

	public void setTargetPort(String targetPort)
	{
		this.targetPort = targetPort;
	}

	/**
	 * The object told of this request's results, errors, events and connection loss (a
	 * ProtocolListener, MSEventListener, DeviceConnectionListener or ExceptionListener).
	 */
	public Object getComponent()
	{
		return component;
	}

	public void setComponent(Object component)
	{
		this.component = component;
	}

	public int getResultType()
	{
		return resultType;
	}

	public void setResultType(int resultType)
	{
		this.resultType = resultType;
	}

	public String getUserProperty(String key)
	{
		return userProperties.getProperty(key);
	}

	public void setUserProperty(String key, String value)
	{
		// Properties throws NullPointerException on a null key or value.
		userProperties.setProperty(key, value);
	}

	/**
	 * Sets the fields named by the keys targetHost, targetPort and sessionId.
	 */
	public void setProperties(Properties p)
	{
		// Absent keys leave the fields unchanged, and other keys are ignored, including user
		// properties.
		if(p.getProperty("targetHost") != null)
		{
			targetHost = p.getProperty("targetHost");
		}
		if(p.getProperty("targetPort") != null)
		{
			targetPort = p.getProperty("targetPort");
		}
		if(p.getProperty("sessionId") != null)
		{
			sessionId = p.getProperty("sessionId");
		}
	}
}
