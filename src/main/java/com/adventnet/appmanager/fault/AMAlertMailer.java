package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.advancedreports.ReportsPeriodUtil;

/**
 * Helpers of the alert mails.
 */
public class AMAlertMailer {

	/** A time span in ms as the mails show it: days, hours, minutes and seconds. */
	public static String format(long millis) {
		// All formatting is left to ReportsPeriodUtil.formatWithDays.
		return ReportsPeriodUtil.formatWithDays(millis);
	}
}
