package com.adventnet.nms.poll;

import java.io.Serializable;
import java.util.Properties;

/**
 * The schedule of one report class run by the poll module: daily or weekly, at the given hour,
 * on the given days of the month or of the week; timeVal is the next run time (-1: not scheduled).
 */
public class ReportObject implements Serializable
{
	private String className;
	private boolean daily;
	private boolean weekly;
	private String hour;
	private String monthDays;
	private String weekDays;
	/**
	 * -1 means not scheduled.
	 */
	private long timeVal = -1;

	public String getClassName() { return className; }
	public void setClassName(String className) { this.className = className; }
	public boolean isDaily() { return daily; }
	public void setDaily(boolean daily) { this.daily = daily; }
	public boolean isWeekly() { return weekly; }
	public void setWeekly(boolean weekly) { this.weekly = weekly; }
	public String getHour() { return hour; }
	public void setHour(String hour) { this.hour = hour; }
	public String getMonthDays() { return monthDays; }
	public void setMonthDays(String monthDays) { this.monthDays = monthDays; }
	public String getWeekDays() { return weekDays; }
	public void setWeekDays(String weekDays) { this.weekDays = weekDays; }
	public long getTimeVal() { return timeVal; }
	public void setTimeVal(long timeVal) { this.timeVal = timeVal; }

	/** Fills the fields from a row of the Reports table (column names as keys, any case). */
	public void setProperties(Properties p)
	{
		// Keys are matched in lower case, so "ClassName" and "CLASSNAME" both fill className.
		// Unknown keys are ignored.
		for (java.util.Enumeration e = p.keys(); e.hasMoreElements();)
		{
			String key = (String) e.nextElement();
			// For daily and weekly, anything but "true" in any case, including null, gives false.
			String val = p.getProperty(key);
			// A timeval that is not a number throws NumberFormatException. Keys already read stay
			// set, and the rest, taken in hash order, stay unset.
			String k = key.toLowerCase();
			if (k.equals("classname")) className = val;
			else if (k.equals("daily")) daily = "true".equalsIgnoreCase(val);
			else if (k.equals("weekly")) weekly = "true".equalsIgnoreCase(val);
			else if (k.equals("hour")) hour = val;
			else if (k.equals("monthdays")) monthDays = val;
			else if (k.equals("weekdays")) weekDays = val;
			else if (k.equals("timeval")) timeVal = Long.parseLong(val);
		}
	}
}
