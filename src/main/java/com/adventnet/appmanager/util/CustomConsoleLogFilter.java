package com.adventnet.appmanager.util;

import java.util.logging.Filter;
import java.util.logging.LogRecord;

/**
 * Lets only log records from the SQL Server JDBC driver loggers through.
 */
public class CustomConsoleLogFilter implements Filter{
	

	/**
	 * Accepts only records whose logger name starts with "com.microsoft.sqlserver.jdbc". Null
	 * records and unnamed loggers are rejected.
	 */
	@Override
	public boolean isLoggable(LogRecord record) {
		
		boolean to_return = false;
		if (record != null && record.getLoggerName() != null) {
			String logger_name = record.getLoggerName();
			if(logger_name == null || logger_name.length() == 0){
				to_return = false;
			}else{
				to_return = logger_name.startsWith("com.microsoft.sqlserver.jdbc");
			}
		}
		return to_return;
	}

}
