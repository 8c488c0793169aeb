package com.me.apm.common.api.utils;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Date and time helpers for API responses.
 */
public class APIDateTimeUtil {

	/**
	 * Returns the time in global format (ISO_OFFSET DATE TIME) for the given milliseconds. Uses default ZoneId
	 * @param timeinms epoch time in milliseconds
	 * @return the ISO-8601 formatted date time
	 */
	public static String getTimeInGlobalFormat (long timeinms) {

		// Create an Instant from the milliseconds
		Instant instant = Instant.ofEpochMilli(timeinms);

		// Define the desired format
		DateTimeFormatter formatter = DateTimeFormatter.ISO_OFFSET_DATE_TIME;

		// Get the system's default time zone
		ZoneId defaultZone = ZoneId.systemDefault();

		// Convert Instant to ZonedDateTime using the time zone
		ZonedDateTime zonedDateTime = ZonedDateTime.ofInstant(instant, defaultZone);

		// Format the ZonedDateTime using the desired format
		String iso8601DateTime = zonedDateTime.format(formatter);

		return iso8601DateTime;
	}
}
