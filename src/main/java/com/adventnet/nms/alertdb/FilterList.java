package com.adventnet.nms.alertdb;

import com.adventnet.nms.eventdb.EventFilter;

import javax.swing.JApplet;

/**
 * The list of alert filters (AlertFilter objects), loaded from and saved to conf/alert.filters in
 * the form of the event filter list, under the root ALERT_FILTERS.
 */
public class FilterList extends com.adventnet.nms.eventdb.FilterList
{
	public FilterList()
	{
		super();
	}

	public FilterList(JApplet applet)
	{
		super(applet);
	}

	/**
	 * The base list builds its filters through this, so a loaded file yields AlertFilter objects.
	 */
	protected EventFilter newFilter()
	{
		return new AlertFilter();
	}

	protected String getRootName()
	{
		// Must match the root element of conf/alert.filters.
		return "ALERT_FILTERS"; // No I18N
	}
}
