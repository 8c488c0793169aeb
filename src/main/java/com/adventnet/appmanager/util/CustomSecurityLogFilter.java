/*
 * Filters log records, dropping those from loggers whose names contain any of three fixed package
 * strings and passing all others.
 */
package com.adventnet.appmanager.util;

import java.util.logging.Filter;
import java.util.logging.LogRecord;

public class CustomSecurityLogFilter implements Filter {

@Override
  public boolean isLoggable(final LogRecord record) {
        // The test looks for the string anywhere in the name, not only as a prefix; a null record,
        // or a null or empty logger name, is always kept.
        boolean to_return = true;
        if(record != null && record.getLoggerName() != null)
        {
                final String logger_name = record.getLoggerName();
                if(logger_name != null && logger_name.length() != 0)
                {
                        final boolean reject_log_1 = logger_name.indexOf("com.adventnet.iam") != -1;
                        final boolean reject_log_2 = logger_name.indexOf("com.zoho.security") != -1;
                        final boolean reject_log_3 = logger_name.indexOf("org.glassfish.jersey.internal") != -1;
                        if(reject_log_1 || reject_log_2 || reject_log_3 )
                        {
                                to_return = false;
                        }
                }
        }
        return to_return;
  }
}
