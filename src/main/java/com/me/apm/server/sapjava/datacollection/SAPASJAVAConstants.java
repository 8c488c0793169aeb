/*
 * Declares string constants for monitoring an SAP Java application server: fixed text values,
 * markers that bound a license table, and three pairs of arrays. In each pair, short attribute
 * names line up by position with slash-separated metric paths under Kernel, Performance or
 * Services.
 */
package com.me.apm.server.sapjava.datacollection;

public class SAPASJAVAConstants {
	
	public static final String AUTHENTICATION		        						= "authentication";
	public static final String FAILED					        						= "failed";
	public static final String ACTIVE												= "ACTIVE";
	public static final String AVAILABLE											= "AVAILABLE";
	public static final String ATTR_VALUE											= "Value";
	public static final String ATTR_CHILDREN										= "Children";
	public static final String ATTR_AVERAGEDURATION									= "AverageDuration";
	/**
	 * These start and end markers bracket a LicenseManager table in text.
	 * TABLE_LICENSEMANAGER_COLUMN is that table's header row, with its columns split by " | ".
	 */
	public static final String TABLE_LICENSEMANAGER_ST								= "<--table LicenseManager starts-->";
	public static final String TABLE_LICENSEMANAGER_EN								= "<--table LicenseManager ends-->";
	public static final String TABLE_LICENSEMANAGER_COLUMN							= "Software Product | Validity";
	
	/**
	 * Twenty attribute names in the same order as the twenty paths of SERVICESMETRICNAMES. Index
	 * 0, FailedToStartApplications, sits beside the Failed To Start Applications path, and index
	 * 19, AverageProcessingTime, beside the Web Container path. Adding or moving an entry in one
	 * array without the other breaks the pairing.
	 */
	public static final String SERVICESATTRS[]	={"FailedToStartApplications",
		"AllRequestsCount",
		"NotStartedVPscount",
		"NotificationQueueThreadUsage",
		"NotificationQueueSize",
		"CacheFillRate",
		"AllMessages",
		"TotalLogFilesSize",
		"ErrorMessages",
		"FatalMessages",
		"WarningMessages",
		"AllocatedMemoryRate",
		"AllocatedMemory",
		"AvailableMemory",
		"UsageRate",
		"UsedMemoryRate",
		"UsedMemory",
		"UnsuccessfulLogonAttemptsCount",
		"EstimatedFrequencyPerMinute",
		"AverageProcessingTime"
		};
	
	/**
	 * Nine names paired by position with PERFORMANCEMETRICNAMES. For example, FreeDiskSpaceGB at
	 * index 6 sits beside "/Performance/System/Free Disk Space (GB)".
	 */
	public static final String PERFATTRS[]	={"AverageRFCIO",
		"AverageRFCTime",
		"ExternalRFCCalls",
		"ExternalWebServiceCalls",
		"AvgWebServiceIO",
		"AvgWebServiceTime",
		"FreeDiskSpaceGB",
		"FreeDiskSpace",
		"TotalDiskSpace"};
	
	/**
	 * Seven names paired by position with KERNELMETRICNAMES. For example, index 6,
	 * ActiveWebSession, sits beside the Active Web Sessions Count path.
	 */
	public static final String KERLATTRS[]	={"WaitingTasksUsageRate",
		"ThreadPoolUsageRate",
		"LoggedInUsersCount",
		"OpenedEJBSessionsCount",
		"OpenedSecuritySessionsCount",
		"OpenedWebSessionsCount",
		"ActiveWebSession"};

	/**
	 * Single metric paths kept outside the arrays. AVGPROCESSINGTIMEMETRIC repeats the last
	 * SERVICESMETRICNAMES entry word for word, so the two must change together.
	 */
	public static final String LICENSEVALIDITYMETRIC			="/Kernel/Licensing Manager/License Validity Period";
	public static final String AVGPROCESSINGTIMEMETRIC			="/Services/Web Container/AverageProcessingTime";

	/**
	 * Each path runs from a top-level area through a component to the metric name, with segments
	 * separated by "/".
	 */
	public static final String KERNELMETRICNAMES[]	={"/Kernel/Application Threads Pool/Waiting Tasks Count",
		"/Kernel/Application Threads Pool/Thread Pool Usage Rate",
		"/Kernel/Session Manager/Logged-In Users Count",
		"/Kernel/Session Manager/Opened EJB Sessions Count",
		"/Kernel/Session Manager/Opened Security Sessions Count",
		"/Kernel/Session Manager/Opened Web Sessions Count",
		"/Kernel/Session Manager/Active Web Sessions Count"};

	public static final String PERFORMANCEMETRICNAMES[]	={"/Performance/External Communication/Average RFC IO",
		"/Performance/External Communication/Average RFC Time",
		"/Performance/External Communication/External RFC Calls",
		"/Performance/External Communication/External WebService Calls",
		"/Performance/External Communication/Average WebService IO",
		"/Performance/External Communication/Average WebService Time",
		"/Performance/System/Free Disk Space (GB)",
		"/Performance/System/Free Disk Space",
		"/Performance/System/Total Disk Space"};

	public static final String SERVICESMETRICNAMES[]	={"/Services/Deploy/Common Information/Failed To Start Applications",
		"/Services/Http Provider/General/AllRequestsCount",
		"/Services/JMS/Num of not started VPs/Not Started Virtaul Providers count",
		"/Services/JMX Adapter/NotificationQueue/ThreadUsage",
		"/Services/JMX Adapter/NotificationQueue/Size",
		"/Services/JMX Adapter/ObjectNameCache/CacheFillRate",
		"/Services/Log Configurator/Messages/All",
		"/Services/Log Configurator/General/TotalLogFilesSize",
		"/Services/Log Configurator/Messages/Error",
		"/Services/Log Configurator/Messages/Fatal",
		"/Services/Log Configurator/Messages/Warning",
		"/Services/Memory Info/Allocated Memory Rate",
		"/Services/Memory Info/Allocated Memory",
		"/Services/Memory Info/Available Memory",
		"/Services/Memory Info/Usage Rate",
		"/Services/Memory Info/Used Memory Rate",
		"/Services/Memory Info/Used Memory",
		"/Services/Security/Aggregated Data/UnsuccessfulLogonAttemptsCount",
		"/Services/Timeout/EstimatedFrequencyPerMinute",
		"/Services/Web Container/AverageProcessingTime"};
	
	

}
