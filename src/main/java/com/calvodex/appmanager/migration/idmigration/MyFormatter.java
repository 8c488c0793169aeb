package com.calvodex.appmanager.migration.idmigration;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * The line format of the ID migration logs: "[date time] LEVEL message", then the stack trace
 * of a logged exception.
 */
public class MyFormatter extends Formatter {

	/**
	 * The date is in the JVM's local time zone. The formatter is shared, which is why format is
	 * synchronized.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	@Override
	public synchronized String format(LogRecord record) {
		StringBuilder line = new StringBuilder();
		// formatMessage applies the record's parameters and any resource bundle before the message
		// is written.
		line.append('[').append(dateFormat.format(new Date(record.getMillis()))).append("] ");
		line.append(record.getLevel().getName()).append(' ');
		line.append(formatMessage(record)).append(System.lineSeparator());
		if (record.getThrown() != null) {
			StringWriter trace = new StringWriter();
			record.getThrown().printStackTrace(new PrintWriter(trace));
			// The trace follows the message line and ends with its own line separator.
			line.append(trace);
		}
		return line.toString();
	}
}
