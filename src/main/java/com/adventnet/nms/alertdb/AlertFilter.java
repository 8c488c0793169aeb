package com.adventnet.nms.alertdb;

import com.adventnet.nms.eventdb.EventFilter;
import com.adventnet.nms.eventdb.FilterAction;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.util.Enumeration;
import java.util.Properties;

/**
 * An alert filter: the criteria are alert properties; an alert that matches every criterion of an
 * enabled filter is handed through the filter's actions in turn (an action returning null drops
 * it). Saved in the same form as the event filters (FilterList).
 */
public class AlertFilter extends EventFilter
{
	public AlertFilter()
	{
	}

	/** A filter whose criteria are the properties the alert has set (those that differ from a new Alert's). */
	public AlertFilter(Alert alert)
	{
		this(alert, null);
	}

	/**
	 * A filter for the alerts between the two: a property that both alerts set to different numbers
	 * becomes the range "&lt;between&gt; value1 and value2"; any other property set in alert1 must
	 * match as it is.
	 */
	public AlertFilter(Alert alert1, Alert alert2)
	{
		// Values equal to a new Alert's (such as id "0") are defaults and do not become criteria.
		Properties defaults = new Alert().getProperties();
		Properties p1 = alert1 == null ? new Properties() : alert1.getProperties();
		Properties p2 = alert2 == null ? null : alert2.getProperties();
		for (Enumeration e = p1.propertyNames(); e.hasMoreElements();)
		{
			String key = (String) e.nextElement();
			String v1 = p1.getProperty(key);
			// Empty values are skipped as well.
			if (v1 == null || v1.length() == 0 || v1.equals(defaults.getProperty(key)))
			{
				continue;
			}
			String v2 = p2 == null ? null : p2.getProperty(key);
			// Only two differing numbers make a range; createTime 100 and 200 give "<between> 100
			// and 200". Otherwise alert1's value must match exactly.
			if (v2 != null && !v2.equals(v1) && isNumber(v1) && isNumber(v2))
			{
				criteria.put(key, "<between> " + v1 + " and " + v2); // No I18N
			}
			else
			{
				criteria.put(key, v1);
			}
		}
	}

	private static boolean isNumber(String s)
	{
		try
		{
			// Whole numbers only; "1.5" is not a number here.
			Long.parseLong(s.trim());
			return true;
		}
		catch (NumberFormatException nfe)
		{
			return false;
		}
	}

	/** The criteria alone, to select the matching alerts from the store. */
	public Properties getFilterProperties()
	{
		Properties p = new Properties();
		p.putAll(criteria);
		return p;
	}

	/**
	 * The alert after the filter's actions when the filter is enabled and the alert matches its
	 * criteria; else the alert unchanged. Null when an action dropped the alert.
	 */
	public Alert doFilter(Alert alert)
	{
		if (alert == null || !enabled || !matches(criteria, alert.getProperties()))
		{
			return alert;
		}
		// Works on a copy of the actions.
		Object[] acts = actions == null ? new Object[0] : actions.toArray();
		// Stops as soon as an action returns null.
		for (int i = 0; i < acts.length && alert != null; i++)
		{
			try
			{
				alert = ((FilterAction) acts[i]).runAction(alert);
			}
			catch (Exception e)
			{
				// A failing action is logged and skipped; the alert keeps its value from before
				// that action.
				NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception in the filter action of alert filter ") + name, e); // No I18N
			}
		}
		return alert;
	}
}
