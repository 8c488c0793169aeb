package com.adventnet.management.policydb;

import java.util.Properties;

/**
 * A policy that runs every period seconds once enabled.
 */
public abstract class PeriodicPolicyObject extends PolicyObject
{
	/**
	 * In seconds, default 300 (5 minutes). At 0 or below, PeriodicScheduler schedules nothing.
	 */
	private int period = 300;

	public int getPeriod()
	{
		return period;
	}

	public void setPeriod(int period)
	{
		this.period = period;
	}

	public Properties getProperties()
	{
		Properties p = super.getProperties();
		p.put("period", String.valueOf(period));
		return p;
	}

	public void setProperties(Properties p)
	{
		super.setProperties(p);
		// A missing or blank period keeps the current value. A non-number throws
		// NumberFormatException after super has already applied its properties.
		if(p.getProperty("period") != null && p.getProperty("period").trim().length() > 0)
		{
			period = Integer.parseInt(p.getProperty("period").trim());
		}
	}
}
