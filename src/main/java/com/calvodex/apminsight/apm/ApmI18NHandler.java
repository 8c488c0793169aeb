package com.calvodex.apminsight.apm;

import com.calvodex.apminsight.server.I18NHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Date formats of the APM Insight server inside the product: ISO times in the server's zone, medium date and time text. */
public class ApmI18NHandler implements I18NHandler {

	@Override
	public SimpleDateFormat getISOFormatter() {
		// XXX prints the offset as +05:30, or Z at UTC. A new formatter is returned each call, as
		// SimpleDateFormat must not be shared between threads.
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
	}

	@Override
	public String getDateAndTimeString(long timeInMillis) {
		// Uses the JVM's default locale and time zone.
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(new Date(timeInMillis));
	}
}
