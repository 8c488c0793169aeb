package com.calvodex.apminsight.server;

import java.text.SimpleDateFormat;

/** Date formats of the product the APM Insight server runs in; handed to {@link I18NHandlerApi#init}. */
public interface I18NHandler {

	/** A new formatter of ISO-8601 times (formatters are not thread safe, so each call gets its own). */
	SimpleDateFormat getISOFormatter();

	/** The time as a date and time text in the product's format. */
	String getDateAndTimeString(long timeInMillis);
}
