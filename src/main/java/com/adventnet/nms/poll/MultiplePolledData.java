package com.adventnet.nms.poll;

import java.util.Properties;

/**
 * A PolledData that polls a table column, so that each poll gives one value for each instance
 * (row index) of the table. The current index names the instance whose collected data is read
 * (PollerMgr.getData).
 */
public class MultiplePolledData extends PolledData
{
	private String currentIndex = null;

	public MultiplePolledData()
	{
		super();
		// The flag is set here, so every instance reports itself as a multiple polled data.
		setIsMultiplePolledData(true);
	}

	public String getCurrentIndex()
	{
		return currentIndex;
	}

	public java.util.Properties getProperties()
	{
		Properties p = super.getProperties();
		// Only a set index is added; a null index never reaches the Properties.
		if(currentIndex != null)
			p.put("currentIndex", currentIndex);
		return p;
	}

	/** Reads the current index if p names it; the other properties go to PolledData. */
	public void setProperties(java.util.Properties p)
	{
		if(p == null)
			return;
		// Works on a clone, so the caller's Properties keep currentIndex, while PolledData never
		// sees that key. A missing currentIndex keeps the index already set.
		Properties rest = (Properties)p.clone();
		String s = (String)rest.remove("currentIndex");
		if(s != null)
			currentIndex = s;
		super.setProperties(rest);
	}

	/** Checks a string value of one instance (row) against the thresholds; events name the instance. */
	void checkAgainstThresholds(String val, String instance)
	{
		// The instance is swapped only for the check, so threshold events name the row; the old
		// instance is put back after it. The current time is used, not the collection time.
		String old = getInstance();
		setInstance(instance);
		checkAgainstThresholds(System.currentTimeMillis(), val);
		setInstance(old);
	}
}
