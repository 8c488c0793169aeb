package com.adventnet.nms.applnfw.statuspoll.server;

import java.io.Serializable;
import java.util.Properties;

/**
 * A status test of one kind of application. The status poller makes one by class name, sets the
 * target address and the test's properties (from the status-poll configuration), and runs test().
 */
public abstract class TestData implements Serializable
{
	private String targetAddress = null;
	/** Seconds to wait for the application. */
	private int timeout = 10;
	/** All the properties last given to setProperties. */
	private Properties userProperties = new Properties();

	public String getTargetAddress(){ return targetAddress; }
	public void setTargetAddress(String s){ targetAddress = s; }

	public int getTimeout(){ return timeout; }
	public void setTimeout(int i){ timeout = i; }

	/** Runs the test against the target. */
	public abstract TestResult test();

	public Properties getProperties()
	{
		Properties p = new Properties();
		if(targetAddress != null)
			p.put("targetAddress", targetAddress);
		// Always written, so the key is present even when only the default was used.
		p.put("timeout", String.valueOf(timeout));
		return p;
	}

	/** Sets the target address and timeout if p names them (the keys are read, not removed). */
	public void setProperties(Properties p)
	{
		if(p == null)
			return;
		// A copy, so later puts and removes on the caller's p are not seen here.
		userProperties = (Properties) p.clone();
		String s;
		if((s = p.getProperty("targetAddress")) != null)
			targetAddress = s;
		if((s = p.getProperty("timeout")) != null)
		{
			try
			{
				// Trimmed, so " 30 " gives 30; there is no range check, so 0 or negatives pass
				// through.
				timeout = Integer.parseInt(s.trim());
			}
			catch(NumberFormatException nfe)
			{
				// A timeout that does not parse keeps the current one.
			}
		}
	}

	/** The properties last given to setProperties (resource name, type, port, ...); empty before. */
	public Properties getUserProperties()
	{
		// The stored table itself, not a copy, so a caller's changes affect this test.
		return userProperties;
	}
}
