/*
 * Holds the fixed values shared by IIS monitoring code, grouped by use. These are IIS service
 * state codes, the target, operation and result words for start/stop/restart/recycle actions, and
 * the pieces of a WinRM command line with its resource URI templates and wait times. The rest are
 * WMI/WinRM mode names, error map keys, and the markers and pipe-separated column headers that
 * frame each table block of collected output. The class cannot be instantiated and has no logic;
 * every member is a static final constant.
 */
package com.adventnet.appmanager.server.framework.datacollection.iis;

/**
 * Centralized constants for IIS monitoring.
 * Contains IIS service states, operations, table headers, metric counters, and configuration values.
 */
public final class IISConstants {

	/**
	 * The private constructor together with the final class means only the static constants are
	 * ever used.
	 */
	private IISConstants() {}

    // =====================================================================
    // Available Status Constants
    // =====================================================================

    /** IIS service states returned by the IIS WMI/WinRM API. */
	public static final int IIS_STATE_STARTING = 0;
	public static final int IIS_STATE_STARTED = 1;
	public static final int IIS_STATE_STOPPING = 2;
	public static final int IIS_STATE_STOPPED = 3;
	/**
	 * -1 lies outside the 0 to 3 range of the real states, so it cannot be confused with one of
	 * them.
	 */
	public static final int IIS_STATE_UNKNOWN = -1;

    // =====================================================================
    // Target / Operation / Result Constants
    // =====================================================================

    /** Target types for power actions. */
	public static final String TARGET_WEBSITE = "website";
	public static final String TARGET_APP_POOL = "applicationpool";

    /** Operations. */
	public static final String OP_START = "start";
	public static final String OP_STOP = "stop";
	public static final String OP_RESTART = "restart";
	public static final String OP_RECYCLE = "recycle";

    /** Result strings. */
	public static final String RESULT_STARTED = "started";
	public static final String RESULT_STOPPED = "stopped";
	public static final String RESULT_RESTARTED = "restarted";
	/**
	 * Each result is the past tense of the matching operation; the two "already" results carry a
	 * space inside the word pair.
	 */
	public static final String RESULT_RECYCLED = "recycled";
	public static final String RESULT_ALREADY_STARTED = "already started";
	public static final String RESULT_ALREADY_STOPPED = "already stopped";
	public static final String RESULT_FAILED = "failed";

	// WinRM command constants
	public static final String WINRM_COMMAND = "winrm.cmd";
	/**
	 * "invoke" is the winrm subcommand that calls a method on a resource, and the four names after
	 * it are the WebAdministration method names it is given.
	 */
	public static final String WINRM_INVOKE = "invoke";
	public static final String WINRM_GET_STATE = "GetState";
	public static final String WINRM_START = "Start";
	public static final String WINRM_STOP = "Stop";
	public static final String WINRM_RECYCLE = "Recycle";
	/**
	 * Option that makes winrm skip the certificate authority check on an HTTPS connection.
	 */
	public static final String WINRM_SKIP_CA_CHECK = "-SkipCAcheck";
	/**
	 * Same value as the default timeout field of IISDataCollectionContext.
	 */
	public static final int WINRM_TIMEOUT = 30;

	// WinRM URL templates
	public static final String SITE_URL_TEMPLATE = "http://schemas.microsoft.com/wbem/wsman/1/wmi/root/webadministration/Site?Name=%s";
	/**
	 * The %s is filled with the site or pool name, e.g. String.format with "Default Web Site"
	 * gives a URI ending in Site?Name=Default Web Site; the name is inserted as given.
	 */
	public static final String APP_POOL_URL_TEMPLATE = "http://schemas.microsoft.com/wbem/wsman/1/wmi/root/webadministration/ApplicationPool?Name=%s";

	// Sleep times for state verification (in milliseconds)
	public static final int WEBSITE_SLEEP_TIME = 2000;
	/**
	 * Application pools get a longer wait (5000 ms) than websites (2000 ms) before their state is
	 * checked again.
	 */
	public static final int APP_POOL_SLEEP_TIME = 5000;

    // =====================================================================
    // Monitor / Mode Constants
    // =====================================================================

	/** Monitor type and namespace */
	public static final String IIS_SERVER_MONITOR_TYPE = "IIS-server";
	/**
	 * Same namespace as the root/webadministration path in the URL templates above, written with
	 * different case.
	 */
	public static final String WEB_ADMINISTRATION_NAMESPACE = "root/WebAdministration";
	public static final String WMI_MODE = "wmi";
	public static final String WINRM_MODE = "winrm";
	/**
	 * Instance name that Windows performance counters use for the sum over all instances.
	 */
	public static final String TOTAL_INSTANCE = "_Total";

	/** Error key constants */
	public static final String KEY_ERROR_MSG = "ErrorMsg";
	public static final String KEY_ERROR_BUFF = "ErrorBuff";

	// =====================================================================
	// Table Headers
	// =====================================================================

    /** Table delimiters. */
	public static final String TABLE_WEBSITE_START = "<--table IIS-Website starts-->\n";
	/**
	 * Every marker and header ends in a newline, so start marker, header, rows and end marker can
	 * be joined as separate lines.
	 */
	public static final String TABLE_WEBSITE_END = "<--table IIS-Website ends-->\n";
	public static final String TABLE_APP_POOL_START = "<--table IIS-ApplicationPool starts-->\n";
	public static final String TABLE_APP_POOL_END = "<--table IIS-ApplicationPool ends-->\n";
	public static final String TABLE_APPLICATION_START = "<--table IIS-Application starts-->\n";
	public static final String TABLE_APPLICATION_END = "<--table IIS-Application ends-->\n";

	/** Column headers of each <b>table</b> block. */
	public static final String WEBSITE_COLUMNS = "WEBSITENAME|BINDING|BYTESSENT|BYTESRECEIVED|BYTESTOTAL|FILESSENT|FILESRECEIVED|FILES|ANONYMOUSUSERS|NONANONYMOUSUSERS|CURRENTCONNECTIONS|MAXIMUMCONNECTIONS|CURRENTANONYMOUSUSERS|CURRENTNONANONYMOUSUSERS|custom_row_availability|custom_row_message\n";
	/**
	 * Agent layout has 24 columns against 16 for the plain layout: CURRENTCONNECTIONS moves to the
	 * third position and eight PERSEC columns are added before the two custom_row columns.
	 */
	public static final String WEBSITE_AGENT_COLUMNS = "WEBSITENAME|BINDING|CURRENTCONNECTIONS|BYTESSENT|BYTESRECEIVED|BYTESTOTAL|FILESSENT|FILESRECEIVED|FILES|ANONYMOUSUSERS|NONANONYMOUSUSERS|MAXIMUMCONNECTIONS|CURRENTANONYMOUSUSERS|CURRENTNONANONYMOUSUSERS|BYTESSENTPERSEC|BYTESRECEIVEDPERSEC|BYTESTOTALPERSEC|FILESSENTPERSEC|FILESRECEIVEDPERSEC|FILESPERSEC|ANONYMOUSUSERSPERSEC|NONANONYMOUSUSERSPERSEC|custom_row_availability|custom_row_message\n";
	public static final int WEBSITE_AGENT_UNSUPPORTED_METRIC_COUNT = 19;
	/**
	 * 27 columns: the pool name, 25 metric columns, then the two custom_row columns every table
	 * ends with.
	 */
	public static final String APP_POOL_COLUMNS = "APPLICATIONPOOLNAME|RUNTIME|CPUUSAGE|MEMORYUSAGE|WORKERPROCESSCOUNT|QUEUELENGTH|MAXPROCESSES|SHAREDMEMORY|PRIVATEMEMORY|PRIVATEBYTES|IOOPERATIONS|THREADCOUNT|LOADERHEAP|ASSEMBLIES|APPDOMAINS|EXCEPTIONSPERSEC|GCTIME|TOTALHEAP|GEN0HEAP|GEN1HEAP|GEN2HEAP|LARGEOBJECTHEAP|PHYSICALTHREADS|LOGICALTHREADS|QUEUEDTHREADS|custom_row_availability|custom_row_message\n";
	/**
	 * 30 columns: five naming columns (APPNAME to APPPATH), 23 metric columns from REQUESTSPERSEC
	 * to TURNOVERRATE, then the two custom_row columns.
	 */
	public static final String APPLICATION_COLUMNS = "APPNAME|POOLNAME|SITENAME|PROTOCOL|APPPATH|REQUESTSPERSEC|TOTALFAILEDREQUESTS|QUEUEDREQUESTS|BYTESRECEIVED|BYTESSENT|CONCURRENTREQUESTS|TOTALREQUESTS|REQUESTSUCCESS|REQUEST500|REQUEST404|REQUEST401|REQUEST503|REQUESTSDISCONNECTED|ANONYMOUSREQUESTS|ACTIVESESSION|SQLCONNECTION|STATECONNECTION|CONNECTIONTIMEOUT|TOTALENTRIES|APIHITRATIO|OUTPUTHITSRATIO|MEMORYLIMIT|TURNOVERRATE|custom_row_availability|custom_row_message\n";
	/** ASP.NET metric count of the application table */
	public static final int APPLICATION_ASPNET_METRIC_COUNT = 23;

}
