package com.adventnet.appmanager.advancedreports;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import com.adventnet.appmanager.util.DBUtil;
import com.calvodex.opmanager.server.advancedreports.AdvancedReportBuilder;
import com.me.apm.common.api.constants.TimePeriod;

/**
 * The report periods: a period is the number the report forms send (0 today, 1 last 24 hours,
 * 2 last 30 days, ... as TimePeriod's report ids), 4 being a custom range given by its start and
 * end times.
 */
public class ReportsPeriodUtil {

	/**
	 * Compared as a string; getTimeStamp gives today for it, since a custom range needs its own
	 * start and end.
	 */
	public static final String CUSTOM_PERIOD = "4";

	/**
	 * Longest form first: DateFormat.parse stops where the pattern ends, so a shorter form tried
	 * first would drop the time. Parsed in the default time zone.
	 */
	private static final String[] CUSTOM_TIME_FORMATS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH", "yyyy-MM-dd" };

	private static final String DISPLAY_FORMAT = "MMM d, yyyy HH:mm";

	/** The week days, Sunday first, as the business hour details name them. */
	private static final String[] DAYS = { "sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday" };

	/** {start, end} in ms of the period; an unknown period gives today. */
	public static long[] getTimeStamp(String period) {
		String code = null;
		try {
			// A null, non-numeric or unknown period falls through to today rather than failing.
			code = TimePeriod.getCodeByReportId(Integer.parseInt(period.trim()));
		} catch (Exception e) {
			code = null;
		}
		if (code == null || TimePeriod.CUSTOM_RANGE.getCode().equals(code)) {
			code = TimePeriod.TODAY.getCode();
		}
		return TimePeriod.getTimeRangeInMillis(code);
	}

	/**
	 * A custom time ("yyyy-MM-dd HH:mm[:ss]", "yyyy-MM-dd", or the ms themselves) in ms.
	 * @throws IllegalArgumentException when the time has none of these forms
	 */
	public static long parseCustomTime(String time) {
		if (time == null || time.trim().isEmpty()) {
			throw new IllegalArgumentException("No time given");
		}
		String t = time.trim();
		// Ten or more digits are taken as ms as they stand; a shorter number goes to the date
		// forms and fails.
		if (t.matches("\\d{10,}")) {
			return Long.parseLong(t);
		}
		for (String format : CUSTOM_TIME_FORMATS) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(format);
				// Non-lenient, so an out-of-range month or hour fails instead of rolling over.
				sdf.setLenient(false);
				return sdf.parse(t).getTime();
			} catch (ParseException e) {
				// try the next format
			}
		}
		throw new IllegalArgumentException("Unparseable time: " + t);
	}

	/** The name of the period, as shown in reports. */
	public static String getPeriodDisplayValue(long period) {
		// Same as period == 4.
		if (String.valueOf(period).equals(CUSTOM_PERIOD)) {
			return TimePeriod.CUSTOM_RANGE.getDisplayName();
		}
		String code = TimePeriod.getCodeByReportId((int) period);
		TimePeriod timePeriod = code != null ? TimePeriod.getTimePeriod(code) : null;
		return timePeriod != null ? timePeriod.getDisplayName() : TimePeriod.TODAY.getDisplayName();
	}

	public static String getTimePeriodDisplayName(String period) {
		return getPeriodDisplayValue(Long.parseLong(period.trim()));
	}

	/** "name (start - end)", or "start - end" without a name. */
	public static String frameTimePeriodForReport(String displayName, long[] startEndTime) {
		SimpleDateFormat sdf = new SimpleDateFormat(DISPLAY_FORMAT);
		String range = sdf.format(new Date(startEndTime[0])) + " - " + sdf.format(new Date(startEndTime[1]));
		if (displayName == null || displayName.trim().isEmpty()) {
			return range;
		}
		return displayName + " (" + range + ")";
	}

	/** A duration as days, hours, minutes and seconds, the zero parts left out ("0 s" for none). */
	public static String formatWithDays(long millis) {
		// Negative durations count as 0. E.g. 90061000 ms is 90061 s: 1 d, 3661 s left, so "1 d 1
		// h 1 m 1 s".
		long seconds = Math.max(0, millis) / 1000;
		long days = seconds / 86400;
		long hours = (seconds % 86400) / 3600;
		long minutes = (seconds % 3600) / 60;
		long secs = seconds % 60;
		StringBuilder sb = new StringBuilder();
		if (days > 0) {
			sb.append(days).append(" d ");
		}
		if (hours > 0) {
			sb.append(hours).append(" h ");
		}
		if (minutes > 0) {
			sb.append(minutes).append(" m ");
		}
		if (secs > 0 || sb.length() == 0) {
			sb.append(secs).append(" s");
		}
		return sb.toString().trim();
	}

	/**
	 * The report's time ranges, {start, end} in ms: the period of the builder's period filters (the
	 * custom range when one is given), cut into one range a business day when business hours are set.
	 */
	public static List<long[]> fetchTimeStamps(AdvancedReportBuilder builder) {
		AdvancedReportPeriodFilters filters = builder.getPeriodFilters();
		long[] range;
		if (filters.isCustom() && filters.getStartDate() != null && filters.getEndDate() != null) {
			range = new long[2];
			range[0] = parseCustomTime(filters.getStartHour() != null ? filters.getStartDate() + " " + filters.getStartHour() : filters.getStartDate());
			if (filters.getEndHour() != null) {
				range[1] = parseCustomTime(filters.getEndDate() + " " + filters.getEndHour());
			} else {
				// a date alone ends with its day
				range[1] = parseCustomTime(filters.getEndDate()) + 24L * 60 * 60 * 1000 - 1;
			}
		} else {
			// Also reached when custom is set without both dates.
			range = getTimeStamp(filters.getTimePeriod() != null ? filters.getTimePeriod() : "0");
		}
		return splitByBusinessHours(range[0], range[1], filters.getBusinessRuleData());
	}

	/**
	 * The business hours of each day between startTime and endTime, clipped to them; the whole
	 * range when businessHours is null. An end before the start on a day runs to the next day.
	 */
	static List<long[]> splitByBusinessHours(long startTime, long endTime, int[][] businessHours) {
		List<long[]> ranges = new ArrayList<>();
		if (businessHours == null) {
			ranges.add(new long[] { startTime, endTime });
			return ranges;
		}
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(startTime);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		// start one day early so that a window running past midnight into the range is kept
		day.add(Calendar.DAY_OF_MONTH, -1);
		while (day.getTimeInMillis() <= endTime) {
			// DAY_OF_WEEK runs 1 (Sunday) to 7, so row 0 is Sunday; each row needs four entries.
			int[] hours = businessHours[day.get(Calendar.DAY_OF_WEEK) - 1];
			if (hours != null) {
				Calendar from = (Calendar) day.clone();
				// The calendar is lenient, so hour 24 rolls to the next day's midnight and {0, 0,
				// 24, 0} covers the whole day.
				from.set(Calendar.HOUR_OF_DAY, hours[0]);
				from.set(Calendar.MINUTE, hours[1]);
				Calendar to = (Calendar) day.clone();
				to.set(Calendar.HOUR_OF_DAY, hours[2]);
				to.set(Calendar.MINUTE, hours[3]);
				// An end not after the start runs overnight: {22, 0, 6, 0} on a Monday is Monday
				// 22:00 to Tuesday 06:00; equal times give 24 hours.
				if (!to.after(from)) {
					to.add(Calendar.DAY_OF_MONTH, 1);
				}
				long start = Math.max(from.getTimeInMillis(), startTime);
				long end = Math.min(to.getTimeInMillis(), endTime);
				// Windows wholly outside the range, or cut to nothing, are left out.
				if (start < end) {
					ranges.add(new long[] { start, end });
				}
			}
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		return ranges;
	}

	/**
	 * The SQL condition, starting with " AND ", that keeps the rows whose column lies in one of the
	 * ranges; with no range it keeps none.
	 */
	public static String framePeriodCondition(List<long[]> periodRanges, String column) {
		if (periodRanges == null || periodRanges.isEmpty()) {
			// Keeps the AND well formed while matching no row.
			return " AND 1=0"; //No I18N
		}
		StringBuilder condition = new StringBuilder(" AND ("); //No I18N
		for (int i = 0; i < periodRanges.size(); i++) {
			long[] range = periodRanges.get(i);
			if (i > 0) {
				condition.append(" OR "); //No I18N
			}
			// Both ends inclusive: {1000, 2000} on column T gives " AND ((T >= 1000 AND T <=
			// 2000))".
			condition.append('(').append(column).append(" >= ").append(range[0]).append(" AND ").append(column).append(" <= ").append(range[1]).append(')'); //No I18N
		}
		return condition.append(')').toString();
	}

	/**
	 * Business hours in the form DBUtil.getBusinessHoursDetail gives them (sundayStartHour,
	 * sundayStartMinute, sundayEndHour, sundayEndMinute, ... and selectedDays, the comma-separated
	 * business days) as one row a day, Sunday first; days not selected, or with no valid hours
	 * (25 marks none), are null.
	 * @throws IllegalArgumentException when no details are given
	 */
	public static int[][] parseBusinessHours(JSONObject details) {
		if (details == null) {
			throw new IllegalArgumentException("No business hour details");
		}
		String selectedDays = details.optString("selectedDays", null);
		List<String> selected = new ArrayList<>();
		if (selectedDays != null) {
			for (String day : selectedDays.split(",")) {
				selected.add(day.trim().toLowerCase());
			}
		}
		int[][] days = new int[7][];
		for (int i = 0; i < DAYS.length; i++) {
			// Without selectedDays every day is read; with it, names are matched in lower case.
			if (selectedDays != null && !selected.contains(DAYS[i])) {
				continue;
			}
			int startHour = toInt(details.opt(DAYS[i] + "StartHour"), -1);
			int endHour = toInt(details.opt(DAYS[i] + "EndHour"), -1);
			// A missing hour reads as -1 and 25 is above 24, so both leave the day null; minutes
			// are not checked and default to 0.
			if (startHour < 0 || startHour > 24 || endHour < 0 || endHour > 24) {
				continue;
			}
			days[i] = new int[] { startHour, toInt(details.opt(DAYS[i] + "StartMinute"), 0), endHour, toInt(details.opt(DAYS[i] + "EndMinute"), 0) };
		}
		return days;
	}

	private static int toInt(Object value, int defaultValue) {
		try {
			// A null value becomes "null" here, which fails to parse and gives the default.
			return Integer.parseInt(String.valueOf(value).trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * The hours of a time window "startHour-endHour" (e.g. "8-20") on every day; null, the whole
	 * day, for any other value.
	 */
	public static int[][] getTimeWindowHours(String timeWindow) {
		if (timeWindow == null || !timeWindow.trim().matches("\\d{1,2}-\\d{1,2}")) {
			return null;
		}
		// E.g. "8-20" gives {8, 0, 20, 0} every day; "20-8" runs overnight once split by business
		// hours.
		String[] hours = timeWindow.trim().split("-");
		int startHour = Integer.parseInt(hours[0]);
		int endHour = Integer.parseInt(hours[1]);
		if (startHour > 24 || endHour > 24) {
			return null;
		}
		int[][] days = new int[7][];
		for (int i = 0; i < days.length; i++) {
			days[i] = new int[] { startHour, 0, endHour, 0 };
		}
		return days;
	}

	/** The business hour of that id as DBUtil.getBusinessHoursDetail gives it; null when there is none. */
	public static JSONObject getBusinessHourDetailsInJsonObject(long businessHourID) {
		return DBUtil.getBusinessHoursDetail(String.valueOf(businessHourID), true);
	}

	/**
	 * The business hours without the excluded days (comma-separated day names, or 1 for Sunday to
	 * 7 for Saturday); with no business hours, every other day whole.
	 */
	public static int[][] removeExcludedDays(int[][] businessHours, String excludedDays) {
		int[][] days = new int[7][];
		for (int i = 0; i < days.length; i++) {
			// The rows are shared with businessHours, but only this new array has days set to
			// null, so the input is left as it was.
			days[i] = businessHours == null ? new int[] { 0, 0, 24, 0 } : businessHours[i];
		}
		if (excludedDays == null) {
			return days;
		}
		for (String day : excludedDays.split(",")) {
			String d = day.trim();
			// Unknown names and numbers outside 1 to 7 are ignored.
			int index = d.matches("[1-7]") ? Integer.parseInt(d) - 1 : Arrays.asList(DAYS).indexOf(d.toLowerCase());
			if (index >= 0) {
				days[index] = null;
			}
		}
		return days;
	}
}
