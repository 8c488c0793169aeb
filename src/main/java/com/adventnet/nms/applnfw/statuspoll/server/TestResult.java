package com.adventnet.nms.applnfw.statuspoll.server;

import java.io.Serializable;
import java.util.Properties;

/**
 * The outcome of one status test (TestData.test): whether it succeeded, the response time in
 * milliseconds, the severity and message to report, and any further values as user properties.
 */
public class TestResult implements Serializable
{
	private boolean testSucceded = false;
	/**
	 * -1 until set, meaning no response time was measured.
	 */
	private int responseTime = -1;
	/**
	 * -1 until the test sets a severity.
	 */
	private int testSeverity = -1;
	private String messageToMgr = null;
	private Properties userProperties = new Properties();

	public TestResult()
	{
	}

	public boolean getTestSucceded(){ return testSucceded; }
	public void setTestSucceded(boolean b){ testSucceded = b; }

	public int getResponseTime(){ return responseTime; }
	public void setResponseTime(int i){ responseTime = i; }

	public int getTestSeverity(){ return testSeverity; }
	public void setTestSeverity(int i){ testSeverity = i; }

	public String getMessageToMgr(){ return messageToMgr; }
	public void setMessageToMgr(String s){ messageToMgr = s; }

	public void addUserProperty(String name, String value)
	{
		// Nulls are dropped silently, because a Properties table throws on a null key or value.
		if(name != null && value != null)
			userProperties.put(name, value);
	}

	public Properties getUserProperties()
	{
		// The live table, not a copy.
		return userProperties;
	}
}
