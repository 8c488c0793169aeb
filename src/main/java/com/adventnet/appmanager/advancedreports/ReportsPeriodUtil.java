package com.adventnet.appmanager.advancedreports;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.me.apm.common.api.constants.TimePeriod;

/**
 * The report periods: a period is the number the report forms send (0 today, 1 last 24 hours,
 * 2 last 30 days, ... as TimePeriod's report ids), 4 being a custom range given by its start and
 * end times.
 */
public class ReportsPeriodUtil {

	public static final String CUSTOM_PERIOD = "4";

	private static final String[] CUSTOM_TIME_FORMATS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH", "yyyy-MM-dd" };

	private static final String DISPLAY_FORMAT = "MMM d, yyyy HH:mm";

	/** {start, end} in ms of the period; an unknown period gives today. */
	public static long[] getTimeStamp(String period) {
		String code = null;
		try {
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
		if (t.matches("\\d{10,}")) {
			return Long.parseLong(t);
		}
		for (String format : CUSTOM_TIME_FORMATS) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(format);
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
}
