/*
 * Holds shared constants for SharePoint monitoring: record separators, version and edition labels,
 * status words, text markers, PowerShell script file names, service-list strings and display
 * names. escapeConstant wraps a value in single quotes, the same shape the SERVICES strings
 * already carry. A static block fills groupNameE2nMappping once at class load, mapping metric
 * group names to resource-style keys or literal labels. Apart from that public map, the class
 * keeps no state.
 */
package com.me.apm.server.sharepoint.constants;

import java.util.HashMap;

public class SPConstants {
	/**
	 * The value is a dash then a pipe; the tab form below is a tab then a pipe.
	 */
	public static final String SEPARATORWITHHASH = "-|";
	public static final String SEPARATORWITHTAB = "\t|";
	public static final String NEWLINE = "\n";
	public static final String SPVERSION_2010 = "14";
	public static final String SPVERSION_2013 = "15";
	public static final String SPVERSION_2016 = "16";
	public static final String SP_2007 = "2007";
	public static final String SP_2010 = "2010";
	public static final String SP_2013 = "2013";
	public static final String SP_2016 = "2016";
	public static final String SP_2019 = "2019";
	public static final String SP_SE = "SE";
	public static final int SP_SERVERID = 15755;
	public static final String PS_LINEBREAK = "*******";
	public static final String GROUP_DELIMITER = ":::";
	public static final String ERROR_STREAM = "<--ErrorStream->";
	public static final String TABLE_ROW = "<--table";
	public static final String TABLE_STARTS = "starts-->";
	public static final String TABLE_ENDS = "ends-->";
	public static final String REMOTE_SESSION_FAILED = "RemoteSessionFailed";
	public static final String TYPE_FARM = "Farm";
	public static final String BOOLEAN_FALSE = "False";
	public static final String BOOLEAN_TRUE = "True";
	public static final String TYPE_SERVER = "SPServer";
	public static final String SP_RESOURCETYPE = "OfficeSharePointServer";
	/**
	 * Concatenates the quotes around the argument, e.g. escapeConstant("Farm") returns 'Farm' and
	 * a null argument gives 'null'.
	 */
	public static String escapeConstant(String cons){
		return "'"+cons+"'";
	}
	//Note while adding support new version should update this.
	public static final String SERVICES2007 = "'ExcelServices,DocumentConversions,OfficeSearchGatherer'";
	/**
	 * Each SERVICES value is one single-quoted, comma-separated list rather than one quoted item
	 * per service, and VisioWebAccess Services keeps its inner space.
	 */
	public static final String SERVICES2010 = "'SharepointServices,WebApplication,ContentDB,TimerJobs," +
			"AccessServices,InfoPathServices,VisioWebAccess Services,ExcelServices,OfficeSearchGatherer'";
	/**
	 * Compared with SERVICES2010, ExcelServices and OfficeSearchGatherer are absent and
	 * SearchServices is added.
	 */
	public static final String SERVICES2016 = "'SharepointServices,WebApplication,ContentDB,TimerJobs," +
			"AccessServices,InfoPathServices,VisioWebAccess Services,SearchServices'";
	public static final String SP_SERVERSERVICES = "Share Point Server Services";
	public static final String SP_WEBAPPLICATION = "SharePoint Web Applications";
	public static final String SP_CONTENTDATABASE = "SharePoint Content Databases";
	public static final String SPFARM_SYSTEMSERVICES = "SharePoint System Services";
	public static final String SPFARM_SERVERSERVICES = "SharePoint Farm Server Services";
	public static final String SP_SPSERVICES = "SP Server Services";
	public static final String SP_SPWRITERSERVICE = "Windows SharePoint Services Writer";
	public static final String SP_SPADMINSERVICE = "Windows SharePoint Services Admin";
	public static final String SP_SPUSERCODESERVICE = "Windows SharePoint Services UserCode";
	public static final String SPMASTER = "SPMaster.ps1";
	public static final String SPMASTERFARM = "SPMasterFarm.ps1";
	public static final String SPFARMDISCOVERY = "SharePointFarmDiscovery.ps1";
	public static final String SPATTRIBUTES = "SPAttributes.ps1";
	public static final String APPVERSION = "SPVersion.ps1";
	public static final String STATUS_RUNNING = "Running";
	public static final String STATUS_STOPPED = "Stopped";
	public static final String STATUS_ONLINE = "Online";
	public static final String STATUS_OFFLINE = "Offline";
	public static final String STATUS_DISABLED = "Disabled";
	/**
	 * Equal to SEPARATORWITHTAB, then the state digit, then SEPARATORWITHTAB again, e.g. tab,
	 * pipe, 1, tab, pipe for up; SERVICE_UP and SERVICE_DOWN below drop the leading separator.
	 */
	public static final String SERVICE_UP_WITHTAB = "\t|1\t|";
	public static final String SERVICE_DOWN_WITHTAB = "\t|0\t|";
	public static final String SERVICE_DISABLED_WITHTAB = "\t|-1\t|";
	public static final String SERVICE_UP = "1\t|";
	public static final String SERVICE_DOWN = "0\t|";
	
	/**
	 * Public, non-final and a plain HashMap, so any caller can change its contents; every entry is
	 * put in by the static block when the class loads.
	 */
	public static HashMap<String, String> groupNameE2nMappping =new HashMap<String, String>();
	
	static{
		// Keys are case-sensitive and must be used exactly as written, e.g.
		// SearchSchemaPluginStats starts with a capital S while most keys do not.
		groupNameE2nMappping.put("accessDataServicesApplicationServerStats", "am.sharepoint.AccessDataServicesapplicationserver");
		groupNameE2nMappping.put("accessServicesDataAccessLayerStats", "am.sharepoint.AccessServicesDataAccessLayer");
		groupNameE2nMappping.put("aspStats", "am.sharepoint.ActiveServerPages");
		// cpuStats and memorystats map to the same value, as do AllScalarMetrics and Performance
		// Metrics, so the mapping cannot be reversed one to one.
		groupNameE2nMappping.put("cpuStats", "am.sharepoint.ServerStats");
		groupNameE2nMappping.put("documentconversions", "am.sharepoint.DocumentConversions");
		groupNameE2nMappping.put("excelCalculationServicesStas", "am.sharepoint.ExcelCalculationServices");
		groupNameE2nMappping.put("excelServicesWebFrontEndStas", "am.sharepoint.ExcelServicesWebFrontEnd");
		groupNameE2nMappping.put("excelWebAccess", "am.sharepoint.ExcelWebAccess");
		groupNameE2nMappping.put("infoPathServicesStats", "am.sharepoint.InfoPathFormsServices");
		groupNameE2nMappping.put("memorystats", "am.sharepoint.ServerStats");
		groupNameE2nMappping.put("officesearchGathererStats", "am.sharepoint.SearchGatherer");
		// Values mix am.-prefixed keys with literal text such as this one.
		groupNameE2nMappping.put("publishingCaheStats", "Web Content Management-Publishing Cache");
		groupNameE2nMappping.put("searchArchivalPluginStats", "am.sharepoint.OfficeSearchArchivalPlugins");
		groupNameE2nMappping.put("searchIndexerStats", "Office Server Search Indexer Catalogs");
		groupNameE2nMappping.put("searchQueryProcessorStats", "am.sharepoint.SearchQueryProcessor");
		groupNameE2nMappping.put("SearchSchemaPluginStats", "Office Search Schema Plugin");
		groupNameE2nMappping.put("visioWebAccessServicesStats", "am.sharepoint.VisioWebAccessServices");
		groupNameE2nMappping.put("WebApplication", "am.sharepoint.tab.WebApplications");
		groupNameE2nMappping.put("TimerJobs", "am.sharepoint.tab.TimerJobs");
		groupNameE2nMappping.put("ContentDB", "am.sharepoint.tab.Databases");
		groupNameE2nMappping.put("SharepointServices", "am.sharepoint.tab.SharepointServices");
		// The value matches SP_SERVERSERVICES exactly.
		groupNameE2nMappping.put("SharePointServerServices", "Share Point Server Services");
		groupNameE2nMappping.put("AllTabularMetrics", "am.sharepoint.tabular.metric.names");
		groupNameE2nMappping.put("AllScalarMetrics", "am.webclient.alb.perfmetrics");
		// This key contains a space, unlike the other keys.
		groupNameE2nMappping.put("Performance Metrics", "am.webclient.alb.perfmetrics");
	}
}
