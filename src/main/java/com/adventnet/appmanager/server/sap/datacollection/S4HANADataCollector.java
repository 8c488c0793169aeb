/*
 * Adapts the S4HANAEUMDataCollector to the CustomDCInf contract. Each call copies the incoming
 * properties, adds tuning values read from server or global configuration with fixed fallbacks,
 * and hands them to a new collector instance. callMain converts the returned map into the agent
 * result string and falls back to an empty-map result on any exception, while the job history and
 * trace methods return the collector's lists unchanged.
 */
package com.adventnet.appmanager.server.sap.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.eum.s4hana.datacollection.S4HANAEUMDataCollector;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class S4HANADataCollector implements CustomDCInf{

	private static final int DEFAULT_ALERT_LOOKBACK_HOURS = 24;
	private static final int DEFAULT_MAX_PROCESS_CHAINS_DISPLAYED = 50;
	private static final int DEFAULT_PROCESS_CHAINS_FILTER_DAYS = 0;
	
	@Override
	public String callMain(Properties props) {
		
		// Only used for logging; with null props the putAll below throws NullPointerException,
		// which the catch turns into the empty result.
		String resourceid = (props != null) ? props.getProperty("resourceid","") : "";
		AMLog.logERPDC("S4HANADataCollector :: callMain() ENTRY :: RESOURCEID: "+ resourceid);
		try{
			// Working on a copy keeps the caller's Properties free of the added keys.
			Properties enrichedProps =new Properties();
			enrichedProps.putAll(props);
			// Configuration holds hours but the collector gets minutes, so the default 24 becomes
			// "1440".
			enrichedProps.setProperty("alertLookbackMinutes", String.valueOf(readAlertLookbackHours() * 60));
			enrichedProps.setProperty("maxProcessChainsDisplayed", String.valueOf(readMaxProcessChainsDisplayed()));
			enrichedProps.setProperty("processChainsFilterDays", String.valueOf(readProcessChainsFilterDays()));
			S4HANAEUMDataCollector eumDC = new S4HANAEUMDataCollector();
			HashMap response = eumDC.startDatacollection(enrichedProps);
			AMLog.logERPDC("S4HANADataCollector :: callMain() EXIT :: response="+response);
			return AgentUtil.getInstance().getResultString(response);
		}catch(Exception e){
			AMLog.logERPDC("S4HANADataCollector :: callMain() :: RESOURCEID: "+ resourceid+" :: Exception: "+ e.getMessage());
		}
		return AgentUtil.getInstance().getResultString(new HashMap());
	}

	/**
	 * Falls back to 24 when the value fails SecurityUtil.isValid or is not an integer, e.g. "abc";
	 * zero or negative numbers pass through unchanged.
	 */
	private static int readAlertLookbackHours() {
		String hoursStr = DBUtil.getServerConfigValue("am.s4hana.alerts.last.n.hrs");
		try {
			return  !SecurityUtil.isValid(hoursStr) ? DEFAULT_ALERT_LOOKBACK_HOURS :  Integer.parseInt(hoursStr);
		} catch (NumberFormatException e) {
			return DEFAULT_ALERT_LOOKBACK_HOURS;
		}
	}

	/**
	 * Same fallback rule as the alert lookback, with 50 as the default record cap.
	 */
	private static int readMaxProcessChainsDisplayed() {
		String limitStr =  DBUtil.getServerConfigValue("am.s4hana.process.chains.last.n.records");
		try {
			return  !SecurityUtil.isValid(limitStr) ? DEFAULT_MAX_PROCESS_CHAINS_DISPLAYED : Integer.parseInt(limitStr);
		} catch (NumberFormatException e) {
			return DEFAULT_MAX_PROCESS_CHAINS_DISPLAYED;
		}
	}

	/**
	 * Unlike the two readers above, this one reads global rather than server configuration; the
	 * default is 0.
	 */
	private static int readProcessChainsFilterDays() {
		String daysStr =    DBUtil.getGlobalConfigValue("am.s4hana.process.chains.filter.days");
		try {
			return !SecurityUtil.isValid(daysStr) ? DEFAULT_PROCESS_CHAINS_FILTER_DAYS : Integer.parseInt(daysStr);
		} catch (NumberFormatException e) {
			return DEFAULT_PROCESS_CHAINS_FILTER_DAYS;
		}
	}

	@Override
	public Properties CheckAuthentication(Properties props) {
		AMLog.logERPDC("S4HANADataCollector :: CheckAuthentication() ENTRY :: host="+ props.getProperty("host", "")
		+" port="+props.getProperty("port", "")
		+" client="+props.getProperty("client", ""));
		Properties result = new S4HANAEUMDataCollector().CheckAuthentication(props);
		// Logs the authentication and error keys of the collector's result before returning it
		// unchanged.
		AMLog.logERPDC("S4HANADataCollector :: CheckAuthentication() EXIT :: authentication="+result.getProperty("authentication")
		+" error="+result.getProperty("error"));
		return result;
	}

	public List<Map<String,String>> fetchJobHistory(Properties props, String jobName){
		Properties enrichedProps =new Properties();
		enrichedProps.putAll(props);
		// The count is never parsed here, so any string that passes isValid goes to the collector
		// as is; otherwise "10" is used.
		String historyCount = DBUtil.getGlobalConfigValue("am.s4hana.bgjob.history.count");
		if(!SecurityUtil.isValid(historyCount))
			historyCount = "10";
		enrichedProps.setProperty("historyCount", historyCount);
		return new S4HANAEUMDataCollector().fetchJobHistory(enrichedProps,jobName);
	}

	public List<Map<String,String>> fetchJobTrace(Properties props, String jobName,String jobRunCount){
		// Unlike the other calls, the properties are passed without copying or enrichment.
		return new S4HANAEUMDataCollector().fetchJobTrace(props,jobName,jobRunCount);
	}
}
