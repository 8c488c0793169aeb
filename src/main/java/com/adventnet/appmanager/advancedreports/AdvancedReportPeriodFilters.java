package com.adventnet.appmanager.advancedreports;

/**
 * The period part of an advanced report's filters: a report period (ReportsPeriodUtil's period
 * numbers) or a custom range of dates and hours, and the business hours that limit it.
 * businessRuleData holds one row a week day, Sunday first: {startHour, startMinute, endHour,
 * endMinute}, or null for a day outside the business hours; a null array means the whole day on
 * every day.
 */
public class AdvancedReportPeriodFilters {
	private String timePeriod;
	/**
	 * Used only when startDate and endDate are both set too; otherwise fetchTimeStamps falls back
	 * to timePeriod, and to "0" (today) without one.
	 */
	private boolean custom = false;
	private String startDate;
	private String endDate;
	/**
	 * Joined to its date with a space, so it must read HH, HH:mm or HH:mm:ss. A null endHour ends
	 * the range at the end date's last millisecond.
	 */
	private String startHour;
	private String endHour;
	private String timeWindow;
	private String excludedDays;
	private int[][] businessRuleData;

	public String getTimePeriod() {
		return timePeriod;
	}

	public void setTimePeriod(String timePeriod) {
		this.timePeriod = timePeriod;
	}

	public boolean isCustom() {
		return custom;
	}

	public void setCustom(boolean custom) {
		this.custom = custom;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getStartHour() {
		return startHour;
	}

	public void setStartHour(String startHour) {
		this.startHour = startHour;
	}

	public String getEndHour() {
		return endHour;
	}

	public void setEndHour(String endHour) {
		this.endHour = endHour;
	}

	public String getTimeWindow() {
		return timeWindow;
	}

	public void setTimeWindow(String timeWindow) {
		this.timeWindow = timeWindow;
	}

	public String getExcludedDays() {
		return excludedDays;
	}

	public void setExcludedDays(String excludedDays) {
		this.excludedDays = excludedDays;
	}

	public int[][] getBusinessRuleData() {
		return businessRuleData;
	}

	/**
	 * Stored as given, not copied; changes to the array show in these filters.
	 */
	public void setBusinessRuleData(int[][] businessRuleData) {
		this.businessRuleData = businessRuleData;
	}
}
