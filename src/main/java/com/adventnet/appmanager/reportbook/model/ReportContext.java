package com.adventnet.appmanager.reportbook.model;

import com.adventnet.appmanager.advancedreports.ReportsPeriodUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.reportbook.util.ReportBookNotificationHandler;

import java.util.Map;

/**
 * Holds the context for a single report execution.
 */
public class ReportContext {

	/**
	 * Both are set only by parseTimePeriodParam in the constructor. They stay 0 when no period is
	 * given or parsing fails.
	 */
	private final ReportBook reportBook;
	private final Map<String, Object> requestParams;
	private long startTime;
	private long endTime;
	private ReportBookNotificationHandler notificationHandler;

	public ReportContext(ReportBook rb, Map<String, Object> req) {
		this.reportBook = rb;
		this.requestParams = req;
		// This runs last, so getFilterValue can already read requestParams.
		parseTimePeriodParam();
	}

	public ReportBook getReportBook() {
		return reportBook;
	}

	public Map<String, Object> getRequestParams() {
		return requestParams;
	}

	/**
	 * Helper method to get a filter value as String directly from request params.
	 */
	public String getFilterValue(String filterName) {
		Object value = requestParams.get(filterName);
		return value != null ? value.toString() : null;
	}

	/**
	 * Resolves an argument value from the request filters, falling back to its default value.
	 *
	 * @param argument The argument configuration
	 * @return Resolved string value, or null if not found
	 */
	public String resolveArgument(Argument argument) {
		if (argument == null) {
			return null;
		}

		String source = argument.getSource();
		// The source match ignores case. A FILTER argument whose parameter is absent or null still
		// falls back to the default, just like any other source.
		if ("FILTER".equalsIgnoreCase(source)) {
			String filterParamRef = argument.getFilterParamRef();
			Object value = requestParams.get(filterParamRef);
			if (value != null) {
				return value.toString();
			}
		}
		// Otherwise fall back to the default value
		return argument.getDefaultValue();
	}

	/**
	 * Parses and stores the time period parameters from request params.
	 */
	private void parseTimePeriodParam() {
		try {
			String period = getFilterValue("period");
			if (period == null || period.isEmpty()) {
				return;
			}

			// Any period other than "4" is resolved by ReportsPeriodUtil. For "4", the bounds come
			// from the "startTime" and "endTime" request parameters instead.
			if (!"4".equals(period)) {
				long[] timeperiods = ReportsPeriodUtil.getTimeStamp(period);
				this.startTime = timeperiods[0];
				this.endTime = timeperiods[1];
			} else {
				// Custom time period
				this.startTime = ReportsPeriodUtil.parseCustomTime((String) requestParams.get("startTime"));
				this.endTime = ReportsPeriodUtil.parseCustomTime((String) requestParams.get("endTime"));
			}
		} catch (Exception e) {
			AMLog.debug("Error parsing time period: " + e.getMessage());
		}
	}

	/**
	 * The long is boxed, so this never returns null. Use 0 to detect that no period was parsed.
	 */
	public Long getStartTime() {
		return startTime;
	}

	public Long getEndTime() {
		return endTime;
	}

	public ReportBookNotificationHandler getNotificationHandler() {
		return notificationHandler;
	}

	public void setNotificationHandler(ReportBookNotificationHandler notificationHandler) {
		this.notificationHandler = notificationHandler;
	}

	@Override
	public String toString() {
		return "ReportContext{" +
				"reportBook=" + reportBook +
				", requestParams=" + requestParams +
				'}';
	}
}
