package com.adventnet.nms.util;

import java.util.Calendar;
import java.util.StringTokenizer;

/**
 * The time to wait until the next run of a calendar schedule, as the back-up (conf/BackUp.conf)
 * and the rediscovery of networks (seed file) give it:
 * <ul>
 * <li>hours: comma separated hours of the day, 0 to 24 (24 is midnight);</li>
 * <li>weekDays: comma separated days of the week (SUN, MON, ..., SAT), "*" for every day, or "-1"
 * for none;</li>
 * <li>monthDays: days of the month separated by "-" (e.g. "1-15"), "*" for every day, or "-1" for
 * none.</li>
 * </ul>
 * A day is due when it is one of the week days or one of the month days ("*" in either makes
 * every day due). With no due day the schedule never runs, and the interval is so long that it
 * never ends.
 */
public class SchedulingInterval
{
	/**
	 * The order matches Calendar.DAY_OF_WEEK - 1, so index 0 is Sunday.
	 */
	private static final String[] DAYS = { "SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT" };

	/** Milliseconds from now to the next due hour; an entry that cannot be read throws IllegalArgumentException. */
	public long getInterval(String monthDays, String weekDays, String hours)
	{
		// "*" in either list makes every day due, and neither list is parsed, so an unreadable day
		// entry then throws nothing.
		boolean everyDay = "*".equals(trim(monthDays)) || "*".equals(trim(weekDays));
		// Indexed by day of the month, 1 to 31; index 0 is unused.
		boolean[] monthDue = new boolean[32];
		boolean[] weekDue = new boolean[7];
		if(!everyDay)
		{
			parseMonthDays(trim(monthDays), monthDue);
			parseWeekDays(trim(weekDays), weekDue);
		}
		boolean[] hourDue = new boolean[24];
		boolean anyHour = false;
		StringTokenizer st = new StringTokenizer(hours == null ? "" : hours, ",");
		while(st.hasMoreTokens())
		{
			// A token that is not a number throws NumberFormatException, which is an
			// IllegalArgumentException.
			int h = Integer.parseInt(st.nextToken().trim());
			if(h < 0 || h > 24)
				throw new IllegalArgumentException("Invalid hour " + h);
			// 24 wraps to 0, so "0,24" names midnight once.
			hourDue[h % 24] = true;
			anyHour = true;
		}
		if(!anyHour)
			throw new IllegalArgumentException("No hour given");

		long now = System.currentTimeMillis();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		// Starts at the top of the current hour, which is never after now. At 10:20 with hours
		// "10,14" and every day due, the result is 14:00, that is 13,200,000 ms.
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// Hour by hour over the next year, the first due hour after now.
		for(int i = 0; i <= 24 * 366; i++)
		{
			if(c.getTimeInMillis() > now && hourDue[c.get(Calendar.HOUR_OF_DAY)]
				&& (everyDay || monthDue[c.get(Calendar.DAY_OF_MONTH)] || weekDue[c.get(Calendar.DAY_OF_WEEK) - 1]))
				return c.getTimeInMillis() - now;
			c.add(Calendar.HOUR_OF_DAY, 1);
		}
		// Half of Long.MAX_VALUE, so that the current time plus the interval still fits in a long.
		return Long.MAX_VALUE / 2;
	}

	private static String trim(String s)
	{
		// A null list is taken as "-1": no days.
		return (s == null) ? "-1" : s.trim();
	}

	private static void parseMonthDays(String days, boolean[] due)
	{
		if(days.equals("-1"))
			return;
		// "1-15" names days 1 and 15 only, not a range.
		StringTokenizer st = new StringTokenizer(days, "-");
		while(st.hasMoreTokens())
		{
			int d = Integer.parseInt(st.nextToken().trim());
			if(d < 1 || d > 31)
				throw new IllegalArgumentException("Invalid day of the month " + d);
			due[d] = true;
		}
	}

	private static void parseWeekDays(String days, boolean[] due)
	{
		if(days.equals("-1"))
			return;
		StringTokenizer st = new StringTokenizer(days, ",");
		while(st.hasMoreTokens())
		{
			String d = st.nextToken().trim().toUpperCase();
			int i = 0;
			// Matched by prefix, so "MONDAY" counts as MON but "MO" throws.
			while(i < DAYS.length && !d.startsWith(DAYS[i]))
				i++;
			if(i == DAYS.length)
				throw new IllegalArgumentException("Invalid day of the week " + d);
			due[i] = true;
		}
	}
}
