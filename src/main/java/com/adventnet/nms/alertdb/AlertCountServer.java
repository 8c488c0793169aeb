package com.adventnet.nms.alertdb;

import com.adventnet.nms.severity.SeverityInfo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * The alert counts of the back end, by category and severity, kept up to date by AlertLog as
 * alerts come, change and go, and read (by category, or "Totals" for all) by FaultMgr and the
 * alert API. countChanged tells that the counts moved since the clients were last told.
 */
public class AlertCountServer
{
	public static final String TOTALS = "Totals"; // No I18N

	/** category -> (Integer severity -> int[1] count) */
	private final Hashtable counts = new Hashtable();
	/**
	 * Volatile because the flag is set and read outside the lock.
	 */
	private volatile boolean countChanged = false;

	public synchronized void clearCount()
	{
		// Drops every category; later decrements then clamp at zero in add.
		counts.clear();
		countChanged = true;
	}

	public void setCountChanged(boolean changed)
	{
		countChanged = changed;
	}

	public boolean isCountChanged()
	{
		return countChanged;
	}

	/** After a fail-over the clients are told the counts anew. */
	public void postFailOverNotification()
	{
		countChanged = true;
	}

	/**
	 * An alert of the category went from previousSeverity to newSeverity: the count of the old
	 * severity goes down, that of the new one up. The special-purpose severity stands for no alert
	 * (a new alert's previous severity, a deleted alert's new one).
	 */
	public synchronized void updateAlertCount(String category, int newSeverity, int previousSeverity)
	{
		int none = SeverityInfo.getInstance().getSpecialPurposeSeverity();
		if (previousSeverity != none)
		{
			// The special-purpose severity means no alert, so it has no count to change.
			add(category, previousSeverity, -1);
		}
		if (newSeverity != none)
		{
			add(category, newSeverity, 1);
		}
		countChanged = true;
	}

	/** Sets the counts read from the store: a Vector of {category, Integer severity, Integer count}. */
	public synchronized void updateSeverityCountsByCategory(Vector severityCounts)
	{
		for (int i = 0; i < severityCounts.size(); i++)
		{
			Object[] row = (Object[]) severityCounts.elementAt(i);
			// A null category is stored under "", as in add.
			String category = row[0] == null ? "" : (String) row[0];
			int severity = ((Integer) row[1]).intValue();
			int[] count = slot(category, severity);
			// Counts are replaced, not added; categories and severities absent from the Vector
			// keep their old counts.
			count[0] = ((Integer) row[2]).intValue();
		}
		countChanged = true;
	}

	/**
	 * The counts of the category ("Totals" for all categories): severity name -> count, with every
	 * known severity present.
	 */
	public synchronized Properties getAlertCounts(String category)
	{
		SeverityInfo info = SeverityInfo.getInstance();
		Hashtable totals = new Hashtable();
		for (Enumeration e = counts.keys(); e.hasMoreElements();)
		{
			String cat = (String) e.nextElement();
			// "Totals" sums every category; for example, 3 and 2 critical alerts in two categories
			// give 5.
			if (!TOTALS.equals(category) && !cat.equals(category))
			{
				continue;
			}
			Hashtable bySeverity = (Hashtable) counts.get(cat);
			for (Enumeration s = bySeverity.keys(); s.hasMoreElements();)
			{
				Integer sev = (Integer) s.nextElement();
				Integer old = (Integer) totals.get(sev);
				totals.put(sev, Integer.valueOf((old == null ? 0 : old.intValue()) + ((int[]) bySeverity.get(sev))[0]));
			}
		}
		Properties p = new Properties();
		Vector names = info.getNames();
		for (int i = 0; i < names.size(); i++)
		{
			// Every known severity starts at "0" so that all names are present.
			p.put(names.elementAt(i), "0");
		}
		for (Enumeration e = totals.keys(); e.hasMoreElements();)
		{
			Integer sev = (Integer) e.nextElement();
			String name = info.getName(sev.intValue());
			// Severities without a name are left out.
			if (name != null)
			{
				p.put(name, String.valueOf(Math.max(0, ((Integer) totals.get(sev)).intValue())));
			}
		}
		return p;
	}

	private void add(String category, int severity, int delta)
	{
		int[] count = slot(category == null ? "" : category, severity);
		// Clamped so a decrement with no matching increment never goes negative; 0 - 1 stays 0.
		count[0] = Math.max(0, count[0] + delta);
	}

	private int[] slot(String category, int severity)
	{
		Hashtable bySeverity = (Hashtable) counts.get(category);
		if (bySeverity == null)
		{
			bySeverity = new Hashtable();
			counts.put(category, bySeverity);
		}
		Integer key = Integer.valueOf(severity);
		int[] count = (int[]) bySeverity.get(key);
		if (count == null)
		{
			count = new int[1];
			bySeverity.put(key, count);
		}
		return count;
	}
}
