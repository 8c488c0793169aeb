/*
 * Turns one configured text element into a display string for a report. generateReport reads the
 * element's type, source and format from the fetcher's config, then dispatches on the type.
 * Helpers can format the report window's times, label how long it spans, project the next review
 * window, look up a monitor group's display name, or resolve a fetcher argument with the same
 * name. The report context supplies the start and end times and the filter values. The time and
 * label helpers catch their own failures and return fallback text such as "N/A" or an empty
 * string.
 */
package com.adventnet.appmanager.reportbook.generation.datafetchers.textdata;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.reportbook.generation.datafetchers.DataFetcherStrategy;
import com.adventnet.appmanager.reportbook.model.Fetcher;
import com.adventnet.appmanager.reportbook.model.ReportContext;
import com.adventnet.appmanager.reportbook.model.config.textfetcher.TextDataCustomConfig;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

public class TextDataFetcher extends DataFetcherStrategy {

	public TextDataFetcher(Fetcher fetcher) {
		super(fetcher);
	}

	@Override
	public Object generateReport(ReportContext reportContext) {

		TextDataCustomConfig config = (TextDataCustomConfig) fetcher.getCustomConfig();
		TextDataCustomConfig.DataElement dataElement = config.getDataElement();

		// A config with no data element yields the localized no-data text instead of failing.
		if (dataElement == null) {
			return FormatUtil.getString("am.webclient.nodata.text");
		}

		String type = dataElement.getType();
		String source = dataElement.getSource();
		String format = dataElement.getFormat();

		try {
			// Upper-casing makes type matching case-insensitive. A null type throws here, inside
			// the try, and ends in the catch below.
			switch (type.toUpperCase()) {
			case "RESOURCE_DISPLAYNAME":
				return getResourceDisplayName(source, reportContext);
			case "START_TIME":
				return formatTime(reportContext.getStartTime(), format);
			case "END_TIME":
				// The end time is exclusive, so one millisecond is taken off. A window ending at
				// midnight then shows the previous day.
				return formatTime(reportContext.getEndTime() - 1, format);
			case "NEXT_REVIEW_PERIOD":
				return getNextReviewPeriod(reportContext, format);
			case "CURRENT_TIME":
				return formatTime(System.currentTimeMillis(), format);
			case "REPORT_PERIOD_LABEL": 
				return getReportPeriodLabel(reportContext);
			default:
				// Any other type is looked up among the fetcher's arguments by the type's original
				// spelling.
				return getFromArgumentsOrDefault(type, fetcher, reportContext);
			}
		} catch (Exception e) {
			AMLog.debug("Error generating text data for type '" + type + "': " + e.getMessage());
			// The error is returned as the element's text instead of being rethrown, so the report
			// still renders.
			return "Error: " + e.getMessage();
		}
	}

	/**
	 * Only a source of "FILTER", in any case, triggers a lookup. A null source falls through to
	 * "Unknown Resource".
	 */
	private String getResourceDisplayName(String source, ReportContext reportContext) {

		if ("FILTER".equalsIgnoreCase(source)) {
			String resourceName = getMonitorGroupName(reportContext);
			// Falls back to "Selected Resource" when no group filter is set or the lookup fails.
			return resourceName != null ? resourceName : "Selected Resource";
		}

		return "Unknown Resource";
	}

	private String getMonitorGroupName(ReportContext reportContext) {
		try {
			String monitorGroupID = reportContext.getFilterValue("monitorGroupParam");

			if (monitorGroupID == null || monitorGroupID.isEmpty()) {
				return null;
			}

			// The display name is looked up by the group ID taken from the "monitorGroupParam"
			// filter.
			String monitorGroupName = DBUtil.getDisplaynameforResourceID(monitorGroupID);
			return monitorGroupName != null ? monitorGroupName : null;

		} catch (Exception e) {
			AMLog.debug("Error getting monitor group name: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Counts whole calendar months between the first days of the start and end months, using the
	 * raw end time. For example, Jan 1 to Apr 1 gives 3 and "Quarterly", and Jan 1 to Jul 1 gives
	 * 6 and "Half-Yearly". Spans of 0, 1, 8 to 10 or more than 13 months give an empty label.
	 */
	private String getReportPeriodLabel(ReportContext reportContext) {

		Long startTime = reportContext.getStartTime();
		Long endTime = reportContext.getEndTime();

		if (startTime == null || endTime == null) {
			return "";
		}

		try {
			ZoneId zoneId = ZoneId.systemDefault();
			LocalDate startDate = Instant.ofEpochMilli(startTime).atZone(zoneId).toLocalDate();
			LocalDate endDate = Instant.ofEpochMilli(endTime).atZone(zoneId).toLocalDate();

			long monthsBetween = ChronoUnit.MONTHS.between(startDate.withDayOfMonth(1), endDate.withDayOfMonth(1));

			if (monthsBetween >= 2 && monthsBetween <= 4) {
				return "Quarterly";
			} else if (monthsBetween >= 5 && monthsBetween <= 7) {
				return "Half-Yearly";
			} else if (monthsBetween >= 11 && monthsBetween <= 13) {
				return "Yearly";
			} else {
				return "";
			}

		} catch (Exception e) {
			AMLog.debug("Error determining report period label: " + e.getMessage());
			return "";
		}
	}

	private String getNextReviewPeriod(ReportContext reportContext, String format) {

		Long startTime = reportContext.getStartTime();
		Long endTime = reportContext.getEndTime();

		// Without both bounds no projection is possible, so "N/A" is shown.
		if (startTime == null || endTime == null) {
			return "N/A";
		}

		try {
			ZoneId zoneId = ZoneId.systemDefault();
			LocalDate startDate = Instant.ofEpochMilli(startTime).atZone(zoneId).toLocalDate();
			LocalDate endDate = Instant.ofEpochMilli(endTime - 1).atZone(zoneId).toLocalDate();

			// Uses the last instant inside the exclusive end, so an end of Apr 1 counts March:
			// Jan 1 to Apr 1 gives 2, next review is Apr to Jun.
			long monthsBetween = ChronoUnit.MONTHS.between(startDate.withDayOfMonth(1), endDate.withDayOfMonth(1));

			// the next period starts the month after the current one ends and spans the same number of months
			LocalDate nextReviewStart = endDate.withDayOfMonth(1).plusMonths(1);
			LocalDate nextReviewEnd = nextReviewStart.plusMonths(monthsBetween);

			// A blank format uses "MM yyyy". An invalid pattern makes ofPattern throw, and the
			// catch turns that into "N/A".
			String dateFormat = (format != null && !format.trim().isEmpty()) ? format : "MM yyyy";

			DateTimeFormatter formatter = DateTimeFormatter.ofPattern(dateFormat);
			String formattedStart = nextReviewStart.format(formatter);
			String formattedEnd = nextReviewEnd.format(formatter);

			return formattedStart + " - " + formattedEnd;

		} catch (Exception e) {
			AMLog.debug("Error calculating next review period: " + e.getMessage());
			return "N/A";
		}
	}

	/**
	 * Formats epoch milliseconds in the system time zone, using the given pattern or "yyyy-MM-dd
	 * HH:mm:ss" when the pattern is blank.
	 */
	private String formatTime(Long timeValue, String format) {
		if (timeValue == null) {
			return "N/A";
		}

		try {
			Instant instant = Instant.ofEpochMilli(timeValue);

			if (format != null && !format.trim().isEmpty()) {
				DateTimeFormatter formatter = DateTimeFormatter.ofPattern(format).withZone(ZoneId.systemDefault());
				return formatter.format(instant);
			} else {

				DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
						.withZone(ZoneId.systemDefault());
				return formatter.format(instant);
			}
		} catch (Exception e) {
			AMLog.debug("Error formatting time: " + e.getMessage());
			// An unusable pattern falls back to the raw millisecond value as text.
			return timeValue.toString();
		}
	}

	private String getFromArgumentsOrDefault(String type, Fetcher fetcher, ReportContext reportContext) {

		if (fetcher.getArguments() != null) {
			// The first argument whose name matches the type, ignoring case, is resolved through
			// the report context.
			return fetcher.getArguments().stream().filter(arg -> type.equalsIgnoreCase(arg.getName()))
					.map(arg -> reportContext.resolveArgument(arg)).findFirst().orElse("Default value for " + type);
		}

		return "Default value for " + type;
	}
}
