package com.calvodex.apminsight.server;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Static entry to the product's {@link I18NHandler}, set once at start by the product's initializer. */
public class I18NHandlerApi {

	private static I18NHandler handler;

	public static void init(I18NHandler i18nHandler) {
		handler = i18nHandler;
	}

	public static SimpleDateFormat getISOFormatter() {
		// Without a handler from init, falls back to a new ISO-8601 formatter with zone offset,
		// and below to Date.toString() in the JVM's zone.
		return handler != null ? handler.getISOFormatter() : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
	}

	public static String getDateAndTimeString(long timeInMillis) {
		return handler != null ? handler.getDateAndTimeString(timeInMillis) : new Date(timeInMillis).toString();
	}
}
