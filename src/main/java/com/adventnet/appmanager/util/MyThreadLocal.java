package com.adventnet.appmanager.util;

import java.util.List;

/**
 * Values that belong to the thread doing a job: the user and language of the request it
 * serves, the connection pool its queries should use (report, read-only, performance, conf
 * table creation, server utility), where the job came from, and a few per-job flags.
 */
public class MyThreadLocal
{
	/**
	 * A value stays with its thread until set again or removed, so a pooled thread carries it into
	 * its next job.
	 */
	private static final ThreadLocal<String> action = new ThreadLocal<String>();
	private static final ThreadLocal<String> userName = new ThreadLocal<String>();
	private static final ThreadLocal<String> userLanguage = new ThreadLocal<String>();
	private static final ThreadLocal<String> hostName = new ThreadLocal<String>();
	private static final ThreadLocal<String> source = new ThreadLocal<String>();
	private static final ThreadLocal<String> templateAuditKey = new ThreadLocal<String>();
	private static final ThreadLocal<Boolean> reportOnlyCP = new ThreadLocal<Boolean>();
	private static final ThreadLocal<Boolean> readOnlyCP = new ThreadLocal<Boolean>();
	private static final ThreadLocal<Boolean> performanceTask = new ThreadLocal<Boolean>();
	private static final ThreadLocal<Boolean> confMonitorTableCreation = new ThreadLocal<Boolean>();
	private static final ThreadLocal<Boolean> serverUtilReport = new ThreadLocal<Boolean>();
	private static final ThreadLocal<Boolean> opmThreadStatus = new ThreadLocal<Boolean>();
	private static final ThreadLocal<Boolean> refreshOPMPlusLicenseCount = new ThreadLocal<Boolean>();
	private static final ThreadLocal<Boolean> isFromUpdateArgsForConf = new ThreadLocal<Boolean>();
	/**
	 * Raw list; its element type is up to the code that fills it.
	 */
	private static final ThreadLocal<List> severityAffectedMGroupsList = new ThreadLocal<List>();

	private static boolean isSet(ThreadLocal<Boolean> flag)
	{
		// An unset flag (null) reads as false.
		return Boolean.TRUE.equals(flag.get());
	}

	/** The action the thread is doing (for example DEVICE_ADDED, DEVICE_UPDATED). */
	public static void set(String value)
	{
		action.set(value);
	}

	public static void setUserName(String name)
	{
		userName.set(name);
	}

	public static String getUserName()
	{
		return userName.get();
	}

	public static void setUserLanguage(String language)
	{
		userLanguage.set(language);
	}

	public static String getUserLanguage()
	{
		return userLanguage.get();
	}

	public static void setHostName(String name)
	{
		hostName.set(name);
	}

	public static String getHostName()
	{
		return hostName.get();
	}

	public static void setSource(String value)
	{
		source.set(value);
	}

	public static String getSource()
	{
		return source.get();
	}

	public static String getTemplateAuditKey()
	{
		return templateAuditKey.get();
	}

	public static void setReportOnlyCP(boolean value)
	{
		reportOnlyCP.set(value);
	}

	public static boolean getReportOnlyCP()
	{
		return isSet(reportOnlyCP);
	}

	/**
	 * After remove the flag reads false, as after set(false), but the thread no longer holds an
	 * entry.
	 */
	public static void removeReportOnlyCP()
	{
		reportOnlyCP.remove();
	}

	public static void setReadOnlyCP(boolean value)
	{
		readOnlyCP.set(value);
	}

	public static boolean getReadOnlyCP()
	{
		return isSet(readOnlyCP);
	}

	public static void setperformanceTask(boolean value)
	{
		performanceTask.set(value);
	}

	public static boolean getperformanceTask()
	{
		return isSet(performanceTask);
	}

	public static void removeperformanceTask()
	{
		performanceTask.remove();
	}

	public static void setConfMonitorTableCreation(boolean value)
	{
		confMonitorTableCreation.set(value);
	}

	public static boolean getConfMonitorTableCreation()
	{
		return isSet(confMonitorTableCreation);
	}

	public static void removeConfMonitorTableCreation()
	{
		confMonitorTableCreation.remove();
	}

	public static boolean getServerUtilReport()
	{
		return isSet(serverUtilReport);
	}

	/** Whether the thread still waits for the deletion of OpManager monitors. */
	public static void setOpmThreadStatus(boolean value)
	{
		opmThreadStatus.set(value);
	}

	public static boolean getOpmThreadStatus()
	{
		return isSet(opmThreadStatus);
	}

	public static boolean getRefreshOPMPlusLicenseCount()
	{
		return isSet(refreshOPMPlusLicenseCount);
	}

	/** Whether the job runs from the "update arguments for configuration" task. */
	public static void setIsFromUpdateArgsForConf(boolean value)
	{
		isFromUpdateArgsForConf.set(value);
	}

	public static Boolean getIsFromUpdateArgsForConf()
	{
		// Never null: an unset flag gives Boolean.FALSE.
		return Boolean.valueOf(isSet(isFromUpdateArgsForConf));
	}

	public static void removeIsFromUpdateArgsForConf()
	{
		isFromUpdateArgsForConf.remove();
	}

	/** Forgets the monitor groups whose severity the thread's root cause analysis changed. */
	public static void removeSeverityAffectedMGroupsList()
	{
		severityAffectedMGroupsList.remove();
	}
}
