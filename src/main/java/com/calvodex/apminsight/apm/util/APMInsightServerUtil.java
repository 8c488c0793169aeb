package com.calvodex.apminsight.apm.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.jmx.JDK15Util;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.comm.CommDBUtil;
import com.adventnet.appmanager.server.template.MonitorGroupUtil;
import com.adventnet.appmanager.util.AMSecondaryManagedObjectUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.APMInsightAPMConstants;
import com.adventnet.appmanager.util.APMInsightCommonUtil;
import com.adventnet.appmanager.util.APMInsightReportsUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.UserUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.apminsight.apm.server.APMInsightHandler;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.common.util.ArrayUtils;
import com.calvodex.apminsight.common.util.StringUtils;
import com.calvodex.apminsight.framework.applogs.ApplogsQueryAPI;
import com.calvodex.apminsight.framework.common.ExecutorsUtil;
import com.calvodex.apminsight.framework.datamgmt.DataTableType;
import com.calvodex.apminsight.framework.datamgmt.DataType;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.framework.mo.APMDataTableType;
import com.calvodex.apminsight.framework.thread.ThreadLocalsPropagator;
import com.calvodex.apminsight.server.APMInsightCacheAPI;
import com.calvodex.apminsight.server.APMInsightConstants;
import com.calvodex.apminsight.server.I18NHandlerApi;
import com.calvodex.apminsight.server.RequestInfo;
import com.calvodex.apminsight.server.attributes.APMInsightAutoscaleScheduler;
import com.calvodex.apminsight.server.attributes.Attribute;
import com.calvodex.apminsight.server.dao.AgentConfigInfo;
import com.calvodex.apminsight.server.dao.ApplicationConfig;
import com.calvodex.apminsight.server.dao.ApplicationInfo;
import com.calvodex.apminsight.server.dao.InstanceInfo;
import com.calvodex.apminsight.server.dao.InstanceType;
import com.calvodex.apminsight.server.dao.ResourceType;
import com.calvodex.apminsight.server.dao.TransactionType;
import com.calvodex.apminsight.server.db.APMInsightDBUtil;
import com.calvodex.apminsight.server.db.APMInsightQueryConstructor;
import com.calvodex.apminsight.server.db.DefaultPartitionHandler;
import com.calvodex.apminsight.server.db.PartitionContext;
import com.calvodex.apminsight.server.metric.core.MetricDefinition;
import com.calvodex.apminsight.server.metric.core.MetricRegistry;
import com.calvodex.apminsight.server.metric.strategy.MetricQueryStrategy;
import com.calvodex.apminsight.server.schema.RawTableSchema;
import com.calvodex.apminsight.server.util.InsightUtilApi;
import com.calvodex.appmanager.util.RUMUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.invoke.MethodHandle;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class APMInsightServerUtil {
	/**
	 * Shared map of metric key to the string "true" or "false", filled lazily by
	 * getApmInsightMetrics. The same instance is returned to callers and is stored in the session
	 * as-is by loadMetricsInSession when no file exists, so any caller that edits it changes the
	 * defaults seen by every later caller.
	 */
	private static Properties apmInsightMetrics = new Properties();
	/**
	 * Process-wide reload flag: processMetrics sets it after an admin call on a managed server,
	 * setSessionValues reads it to force a reload, and loadMetricsInSession clears it. Because it
	 * is one flag for all sessions, the first session that reloads clears it for the rest.
	 */
	private static boolean apminsight_metrics_updated = false;
	/**
	 * Agent type mapped to a file path relative to the "webnms.rootdir" system property; loaded on
	 * first use by isAgentFileExists whenever it is still empty.
	 */
	private static Properties autoUpgradeSupportedAgents = new Properties();
	/**
	 * Attribute names, compared after upper-casing, that force getAPMInsightMultiAttrMetricQuery
	 * to group by resource and collection time even when no aggregate function is requested.
	 */
	private static final Set<String> AGGREGATION_REQUIRED_ATTRS = new HashSet<String>(Arrays.asList(
		"HEAPMEMORYUSAGE",
		"OBJCOLLECTIONCOUNT", 
		"OBJCOLLECTIONTIME", 
		"GCCOUNT", 
		"GCTIME"
    ));
	
	/**
	 * Writes the complete set of metric keys that processMetrics and loadMetricsInSession iterate
	 * over; a key absent here is never read from the request or the file. Keys under
	 * "apminsight.txn." and "apminsight.trace." map to the strings "true" or "false", which are
	 * the defaults used when neither request nor file supplies a value.
	 */
	public static void setApmInsightMetrics(){
		apmInsightMetrics.put("apminsight.txn.apdex", "true");
		apmInsightMetrics.put("apminsight.txn.count", "true");
		apmInsightMetrics.put("apminsight.txn.error", "true");
		apmInsightMetrics.put("apminsight.txn.avgrt", "true");
		apmInsightMetrics.put("apminsight.txn.minrt", "false");
		apmInsightMetrics.put("apminsight.txn.maxrt", "false");
		apmInsightMetrics.put("apminsight.txn.totrt", "false");
		apmInsightMetrics.put("apminsight.txn.avgcputime", "true");
		apmInsightMetrics.put("apminsight.txn.fatal", "true");
		apmInsightMetrics.put("apminsight.txn.avgbytesin", "true");
		apmInsightMetrics.put("apminsight.txn.minbytesin", "false");
		apmInsightMetrics.put("apminsight.txn.maxbytesin", "false");
		apmInsightMetrics.put("apminsight.txn.totbytesin", "false");
		apmInsightMetrics.put("apminsight.txn.avgbytesout", "true");
		apmInsightMetrics.put("apminsight.txn.minbytesout", "false");
		apmInsightMetrics.put("apminsight.txn.maxbytesout", "false");
		apmInsightMetrics.put("apminsight.txn.totbytesout", "false");
		apmInsightMetrics.put("apminsight.trace.respTime", "true");
		apmInsightMetrics.put("apminsight.trace.cpuTime", "true");
		apmInsightMetrics.put("apminsight.trace.externalcalls", "true");
		apmInsightMetrics.put("apminsight.trace.exceptionCount", "true");
		apmInsightMetrics.put("apminsight.trace.sqlTime", "true");
		apmInsightMetrics.put("apminsight.trace.traceAvgrt", "true");
		apmInsightMetrics.put("apminsight.trace.bytesIn", "false");
		apmInsightMetrics.put("apminsight.trace.bytesout", "false");
		apmInsightMetrics.put("apminsight.trace.memoryUsed", "false");
		apmInsightMetrics.put("apminsight.trace.dtcalls", "true");
		apmInsightMetrics.put("apminsight.trace.methodcalls","false");
		apmInsightMetrics.put("apminsight.trace.instanceName", "true");
		apmInsightMetrics.put("apminsight.txn.successcount", "false");
		apmInsightMetrics.put("apminsight.txn.successpercentage", "false");
	}
	
	public static Properties getApmInsightMetrics(){
		// Filled on first use only when empty; the returned object is the shared static instance,
		// not a copy.
		if(apmInsightMetrics.isEmpty())
			setApmInsightMetrics();
		return apmInsightMetrics;
	}
	
	/**
	 * Read by setSessionValues to decide whether the session's metric selection must be reloaded.
	 */
	public static boolean getAPMInsightMetricsUpdatedStatus(){
		return apminsight_metrics_updated;
	}
	
	public static void setAPMInsightMetricsUpdatedStatus(boolean apminsightmetrics_updated){
		apminsight_metrics_updated = apminsightmetrics_updated;
	}
	
	/* Function To Construct Query For APM Insight show polled data option */
	public static String getAPMInsightQuery(String columnDetails,int resourceId,String dataTableName,long startTime,long endTime,String condition){
		// Overload for an int resource id; passes isSecondaryMO as false, so the id is resolved as
		// an application or an instance.
		return getAPMInsightQuery(columnDetails, resourceId, dataTableName, startTime, endTime, condition, false);
	}
	
	public static String getAPMInsightQuery(String columnDetails,long resourceId,String dataTableName,long startTime,long endTime,String condition, boolean isSecondaryMO){
		// Wraps the single id in a list so that the list overload performs the table resolution.
		ArrayList<String> resIdList = new ArrayList();
		resIdList.add(String.valueOf(resourceId));
		return getAPMInsightQuery(columnDetails,resIdList,dataTableName,startTime,endTime,condition, isSecondaryMO);
	}
	
	public static String getAPMInsightQuery(String columnDetails,ArrayList<String> resourceidsList,String dataTableName,long startTime,long endTime,String condition){
		return getAPMInsightQuery(columnDetails, resourceidsList, dataTableName, startTime, endTime, condition, false);
	}
	
	/**
	 * Resolves the raw tables to union for the given resources. Each id is mapped to an
	 * application id: for a secondary resource through its key transaction; otherwise the id
	 * itself when it is a known application, else the application owning the instance. Tables are
	 * fetched only when the application id differs from the previous id's, so adjacent ids of one
	 * application share one lookup, while an order such as A, B, A lists A's tables twice. An
	 * empty id list yields an empty table list and therefore "".
	 */
	public static String getAPMInsightQuery(String columnDetails,ArrayList<String> resourceidsList,String dataTableName,long startTime,long endTime,String condition, boolean isSecondaryMo){
		ArrayList<String> dbTables = new ArrayList<>();
		try{			
			// Both bounds zero means "today so far": local midnight up to the current time, from
			// getStartTimeAndEndTime.
			if(startTime == 0 && endTime == 0){
				Properties prop = getStartTimeAndEndTime();
				startTime = Long.parseLong(prop.get("STARTTIME").toString());
				endTime = Long.parseLong(prop.get("ENDTIME").toString());
			}
			
			// The table type is looked up by the lower-cased table name; any name not in the map
			// falls back to INS_APDEX_DATA.
			APMDataTableType dtType = APMInsightAPMConstants.PARTITIONINFO_DATATYPEMAP.getOrDefault(dataTableName.toLowerCase(), APMDataTableType.INS_APDEX_DATA);
			
			if(resourceidsList.size() > 0){
				long applicationid = -1;
				for(String resourceid : resourceidsList){
					long tempAppId = -1;
					if(isSecondaryMo){
						tempAppId = APMInsightDBUtil.getAppIdForKeyTxnId(Long.parseLong(resourceid));
					} else{
						tempAppId = (APMInsightDBUtil.getAllApplicationInfo().get(Long.valueOf(resourceid)) != null 
								? Long.parseLong(resourceid) : APMInsightDBUtil.getAppIdForInsId(Long.parseLong(resourceid)));
					}
					// The first id always differs from the initial -1 unless resolution itself
					// returned -1, in which case no tables are added for it.
					if(applicationid != tempAppId) {
						applicationid = tempAppId;
						dbTables.addAll(Arrays.asList(DefaultPartitionHandler.getTables(dtType, DataType.RAW, applicationid, startTime, endTime)));
					}
				}
			}
			// Hands the collected table names over; names whose tables do not exist are dropped
			// there.
			return constructQueryforAPMInsight(columnDetails, dbTables, condition);
			
		}catch(Exception e){
			// Any failure, such as a non-numeric id in the list, ends here and the method returns
			// "", which callers test with isEmptyString.
			AMLog.debug("[APMInsightServerUtil] [getAPMInsightQuery] Exception in fetching application id for instance id "+e.getMessage());
		}
		return "";
	}

	/* Function to construct a UNION query over the given tables that exist */
	public static String constructQueryforAPMInsight(String columnDetails,List<String> tableList,String condition){
		try{
			Iterator it = tableList.iterator();
			StringBuilder queryList = new StringBuilder();
			while(it.hasNext()){
				String tableName = (String)it.next();
				// Tables listed by partition metadata may not have been created; skipping them
				// keeps the union valid.
				if(!DBUtil.isTableExists(tableName)) {
					continue;
				}
				// The separator goes only between branches, so the first existing table gets no
				// leading UNION.
				if(queryList.length() > 0){
					queryList.append( " UNION " );
				}

				queryList.append("SELECT " + columnDetails + " FROM " + tableName);
				
				// A null condition leaves each branch as a bare SELECT ... FROM table.
				if(condition != null){
					queryList.append( " " + condition );
				}
			}
			AMLog.debug("[APMInsightServerUtil] [constructQueryforAPMInsight] APMInsightquery"+queryList.toString());
			return queryList.toString();
		}
		catch(Exception e){
			AMLog.debug("[APMInsightServerUtil] [constructQueryforAPMInsight] Exception while Constructing Union Query for APM Insight "
							+ "show polled data option " + e.getMessage());
		}
		return "";
	}
	/* Function to construct and return collection time period condition for polled data */
	public static String getColtimeCondition(String colTime_val,long startTime,long endTime){
		String colTimeCondition = "";
		try{
			if(startTime == 0 && endTime == 0){
				Properties prop =  getStartTimeAndEndTime();
				startTime = Long.parseLong(prop.get("STARTTIME").toString());
				endTime = Long.parseLong(prop.get("ENDTIME").toString());
			}
			colTimeCondition = " and "+colTime_val +" >= "+startTime+" and " +colTime_val +" <= "+endTime  ;
		}catch(Exception e){
			AMLog.debug("[APMInsightServerUtil] [constructQueryforAPMInsight] Exception while construction collection time period condition "+e.getMessage());
		}
		return colTimeCondition;
	}
	/**
	 * The start is midnight of the current day in the default time zone, because
	 * Calendar.getInstance uses that zone and the hour, minute, second and millisecond fields are
	 * zeroed; the end is the current time. Both are stored as Long values, and callers read them
	 * back through toString and Long.parseLong.
	 */
	public static Properties getStartTimeAndEndTime(){
		Properties timeProp = new Properties();
		long endTime =  System.currentTimeMillis();
		Date currentTimeAsDate = new Date(endTime);
		Calendar cldr = Calendar.getInstance();
		cldr.setTime(currentTimeAsDate);
		cldr.set(Calendar.HOUR_OF_DAY, 0);
		cldr.set(Calendar.SECOND, 0);
		cldr.set(Calendar.MILLISECOND, 0);
		cldr.set(Calendar.MINUTE, 0);
		long startTime = cldr.getTime().getTime();
		timeProp.put("STARTTIME", startTime);
		timeProp.put("ENDTIME", endTime);
		return timeProp;
	}
	
	/**
	 * Builds the selection key by key over the default set: a request value of "true" or "false"
	 * (in any case) wins; with no request value, the file's value is used, else the default. The
	 * result is written to the file first and then put in the session. A failed write
	 * (storeMetricsInFile returns false) does not stop the session update.
	 */
	public static void processMetrics(HttpServletRequest request){
		try{			
			HttpSession session = request.getSession();
			Properties prop = new Properties();
			Properties metricsInfile = APMInsightCommonUtil.readAPMInsightMetricsFromFile();
			Properties defaultMetrics = getApmInsightMetrics();		
			for(Object list : defaultMetrics.keySet()){
				String name = list.toString();
				// A present parameter with any other value, such as "yes", matches neither branch,
				// so that key is left out of the saved selection altogether.
				if(request.getParameter(name) != null){
					if(request.getParameter(name).equalsIgnoreCase("true"))
						prop.put(name,"true");
					else if(request.getParameter(name).equalsIgnoreCase("false"))
						prop.put(name,"false");
					}
				else
					prop.put(name,metricsInfile!=null && metricsInfile.get(list)!=null?metricsInfile.get(list):defaultMetrics.get(list));				
			}
			// Accepts either a checkbox value "on" or "true"; anything else, including a missing
			// parameter, stores "false".
			Boolean applyAll = "on".equalsIgnoreCase(request.getParameter("apminsight.apply.all.mas")) || "true".equalsIgnoreCase(request.getParameter("apminsight.apply.all.mas"));
            prop.put("apminsight.apply.all.mas", applyAll.toString());
			storeMetricsInFile(prop);
			// Only an admin-originated call on a managed server raises the reload flag, so
			// sessions pick up the change on their next showAppData request.
			if(request.getParameter("callfromadmin")!=null && request.getParameter("callfromadmin").equalsIgnoreCase("admin") && EnterpriseUtil.isManagedServer()){
				setAPMInsightMetricsUpdatedStatus(true);
			}
			session.setAttribute("selectedMetrics", prop);	
		}catch(Exception e){
			AMLog.debug("[APMInsightServerUtil][processMetrics] Exception while saving metrics in session and file. "+e.getMessage());
		}
	}
	
	/**
	 * When the file exists, any default key missing from it is added with its default value, so
	 * the session always holds the full key set. Without a file, the shared defaults object itself
	 * goes into the session. The global reload flag is cleared afterwards.
	 */
	public static void loadMetricsInSession(HttpServletRequest request){
		try{
		HttpSession session = request.getSession();  
		Properties prop = APMInsightCommonUtil.readAPMInsightMetricsFromFile();
		Properties defaultMetrics = getApmInsightMetrics();
		if(prop!= null){
			AMLog.debug("File exists");
			for(Object list : defaultMetrics.keySet()){
				String name = list.toString();
				if(!prop.containsKey(list))
					prop.put(name, defaultMetrics.get(list).toString());
			}
		}
		else
			prop = defaultMetrics;
		session.setAttribute("selectedMetrics", prop);
		setAPMInsightMetricsUpdatedStatus(false);
		}
		catch(Exception e){
			AMLog.debug("[APMInsightServerUtil][loadSessionMetrics] Exception while fetching values from the file "+e.getMessage());
		}
	}
	
	/**
	 * Overwrites the file at Constants.APMINSIGHT_FILE_PATH, creating it when absent, with the
	 * given properties; Properties.store also writes a comment line and a timestamp line. Returns
	 * false on any failure and true only after a completed write; the stream is closed in finally
	 * either way.
	 */
	private static boolean storeMetricsInFile(Properties prop){
		try{
			String path = Constants.APMINSIGHT_FILE_PATH;
			File f = new File(path);
			if(!f.exists()){
				f.createNewFile();
			}
			FileOutputStream outStream = null;
			try
			{
				outStream = new FileOutputStream(f);
				prop.store(outStream, "");
			}
			catch (Exception exe)
			{
				AMLog.debug("Exception while writing data in file " + exe.getMessage());
				return false;
			}
			finally
			{
				if (outStream != null)
				{
					try
					{
						outStream.close();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			return true;
		}
		catch(Exception e){
			AMLog.debug("[APMInsightServerUtil][storeMetricsInFile] Exception While Saving Metrics in File "+e.getMessage());
			return false;
		}
	}
	
	/**
	 * Converts a millisecond string to Date.toString text in the default zone. "-1" and "" give
	 * "N/A", and a non-numeric string also gives "N/A" through the catch. The Timestamp step
	 * carries the same millisecond value through unchanged.
	 */
	private static String timeStampToDate(String date){
		try {
			if(date.equals("-1") || date.equals("")) {
				return "N/A";
			}
			long l = Long.parseLong(date);
			java.sql.Timestamp stamp = new java.sql.Timestamp(l);
			java.util.Date dateToReturn = new java.util.Date(stamp.getTime());
			return dateToReturn.toString();
		} catch(Exception e) {
			AMLog.debug("APMInsightServerUtil :: timeStampToDate :: Unable To Convert From TimeStamp To Date :: "+e.getMessage());
			return "N/A";
		}
	}
    
	/**
	 * Reads the first row of the per-application agent query: column 0 is the display name, 1 the
	 * agent type and 3 the application name, while host and instance counts come from
	 * ApplicationInfo. If the query returns no rows, get(0) throws and the method returns an empty
	 * object with no "data" key. The same happens on any other failure, because "data" is added
	 * only as the last step.
	 */
	public static Object fetchMonitorDetailsForApplication(int applicationId) {
		ArrayList<Object[]> agentDetials = null;
		JSONObject monitorInfo = new JSONObject();
		JSONObject toReturn = new JSONObject();
		try {				
			ApplicationInfo appInfo = APMInsightDBUtil.getApplicationInfo(applicationId);
			String query = SQLQueryAPI.getSQLString("get.agentDetails.allbyapp_id", new Object[] {applicationId});
			agentDetials = SQLQueryAPI.getAsListOfArray(query, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
			Object[] queryValues = agentDetials.get(0);		
			monitorInfo.put("displayName", ((queryValues[0].toString() == null) ? "N/A" : queryValues[0].toString()));
			monitorInfo.put("hosts", (String.valueOf(appInfo.getHostCount()) == null) ? "N/A" : String.valueOf(appInfo.getHostCount()));	
			monitorInfo.put("agentType", (queryValues[1].toString() == null) ? "N/A" : queryValues[1].toString());
			monitorInfo.put("Instances", (String.valueOf(appInfo.getInstanceCount()) == null) ? "N/A" : String.valueOf(appInfo.getInstanceCount()));
			monitorInfo.put("applicationName", (queryValues[3].toString() == null) ? "N/A" : queryValues[3].toString());
			
			// Monitor-group membership is looked up with the application id standing in as the
			// resource id.
			Object[] instanceObject = {applicationId};
			monitorInfo.put("AssociatedGroups", MonitorGroupUtil.getMGsOfResource(instanceObject));
			List<Long> serverIds = InsightUtilApi.getServerIdsForIns((long) applicationId);
			List serverData = getServerMonitorDetails(serverIds);
			// The server list is attached only when the application has mapped server ids and at
			// least one of them resolved to a display name.
			if(serverIds != null && !serverIds.isEmpty() && !serverData.isEmpty()){
				monitorInfo.put("serverDetails", serverData);
			}
			toReturn.put("data", monitorInfo);
			
		} catch(Exception e) {
			AMLog.debug("APMInsightServerUtil :: fetchMonitorDetailsForApplication :: Error while fetching monitor information for Application :: "+applicationId+" :: Exception :: "+e.getMessage());
		}
		return toReturn;
	}

	/**
	 * Reads the first row of the per-instance agent query, whose columns are used as: 0 host, 1
	 * port, 2 agent type, 3 agent version, 4 display name, 5 creation time, 6 actual host name, 7
	 * service version, 8 IP address, 9 FQDN and 10 collector version. A port of "0" and a
	 * collector version of "0" are both shown as "N/A". Any failure before the last step leaves
	 * the returned object empty.
	 */
	public static Object fetchMonitorDetailsForInstance(int instanceId) {
		ArrayList<Object[]> agentDetials = null;
		JSONObject monitorInfoValues = new JSONObject();
		JSONObject toReturnData = new JSONObject();
		try {
			Object[] instanceObject = {instanceId};
			monitorInfoValues.put("AssociatedGroups", MonitorGroupUtil.getMGsOfResource(instanceObject));	
			String query = SQLQueryAPI.getSQLString("get.agentDetails.allbyins_id", new Object[] {instanceId});
			agentDetials = SQLQueryAPI.getAsListOfArray(query, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
			Object[] queryValues = agentDetials.get(0);		
			String serviceVersion = ((queryValues[7] == null) ?  "" : queryValues[7].toString());
			monitorInfoValues.put("displayName", ((queryValues[4]== null) ? "N/A" : queryValues[4].toString()));
			monitorInfoValues.put("ipAddress", ((queryValues[8]== null) ?  "" : queryValues[8].toString()));
			monitorInfoValues.put("monitorCreationTime", timeStampToDate(queryValues[5].toString()));
			monitorInfoValues.put("agentType", (queryValues[2] == null) ? "N/A" : queryValues[2].toString());
			monitorInfoValues.put("host", (queryValues[0] == null) ? "N/A" : queryValues[0].toString());
			// A collector version of "0" is treated like a missing value and shown as "N/A".
			monitorInfoValues.put("collector_version", (queryValues[10] != null && !"0".equals(queryValues[10].toString())) ? queryValues[10].toString() : "N/A");
			monitorInfoValues.put("agentVersion", queryValues[3].toString());
			monitorInfoValues.put("port",((queryValues[1].toString().equals("0")) ? "N/A" : queryValues[1].toString()));
			monitorInfoValues.put("service_version",serviceVersion);
			monitorInfoValues.put("fqdn", ((queryValues[9] == null) ?  "" : queryValues[9].toString()));
			// The actual host name is added only for agents whose type is "Java", compared
			// case-insensitively.
			if(queryValues[2]!=null && queryValues[2].toString().equalsIgnoreCase("Java")){
				String actualHostName = ((queryValues[6] != null && !queryValues[6].toString().isEmpty()) ? queryValues[6].toString() : "N/A");
				monitorInfoValues.put("actualHostName", actualHostName);
			}

			// Last communication time comes from the cache, not the database. When the cache holds
			// no entry, temp is null, toString throws, and the catch records "N/A".
			try{
				String cacheKey = APMInsightCacheAPI.getCacheKeyWithId("AGENT_LAST_COMMUNICATION_TIME",instanceId);
				Object temp = APMInsightCacheAPI.getSimpleValue(cacheKey);
				Long lastCommunication = Long.parseLong(temp.toString());
				monitorInfoValues.put("lastCommunicationTime",lastCommunication == null?"N/A":timeStampToDate(lastCommunication.toString()));
			}catch(Exception e){
				AMLog.debug("APminsightServerUtil :: fetchMonitorDetailsForInstance :: Unable to fetch Last Communication Time "+e.getMessage());
				monitorInfoValues.put("lastCommunicationTime","N/A");
			}

			long resourceId = instanceId;
			JSONObject agentEnvInfo = getEnvironmentalVariables(resourceId);
			// The map gives display keys against environment-variable names for this agent type
			// and service version; only names that are present in the decoded environment JSON are
			// copied, and a null JSON copies nothing.
			Map<String,String> agentEnvironmentalVariables = APMInsightAPMConstants.GET_AGENT_ENVIRONMENTAL_PARAMETERS(queryValues[2].toString().toLowerCase(),serviceVersion);
			for(Map.Entry<String,String> keyValue : agentEnvironmentalVariables.entrySet()){
				
				if(agentEnvInfo!=null && agentEnvInfo.get(keyValue.getValue())!=null)
					monitorInfoValues.put(keyValue.getKey(),agentEnvInfo.get(keyValue.getValue()));
				
			}
			// -1 stands for "no mapped server"; the server list is attached only for another id
			// that resolves to a display name.
			Long serverId = InsightUtilApi.getMappedServerMonitor(instanceId);
			List serverData = getServerMonitorDetails(Collections.singletonList(serverId));
			if(serverId != -1L && serverData != null && !serverData.isEmpty()){
			monitorInfoValues.put("serverDetails", serverData);
			} 		
			toReturnData.put("data", monitorInfoValues);
		} catch(Exception e) {
			AMLog.debug("APMInsightServerUtil :: fetchMonitorDetailsForInstance :: Error while fetching monitor information for instanceId :: "+instanceId+" :: Exception :: "+e.getMessage());
		}
		return toReturnData;
	}

	/**
	 * Requires a "method" request parameter. Only for "showAppData" is the metric selection
	 * (re)loaded into the session, either when the session has none yet or when the global reload
	 * flag is set. The same request object is returned.
	 */
	public static HttpServletRequest setSessionValues(HttpServletRequest request) {
		HttpSession session = request.getSession();
		if(request.getParameter("method").equals("showAppData")) {
			if(session.getAttribute("selectedMetrics") == null || APMInsightServerUtil.getAPMInsightMetricsUpdatedStatus()){
				APMInsightServerUtil.loadMetricsInSession(request);
			}
		}
		return request;
	}

	/**
	 * Builds the path from the "webnms.rootdir" system property, the platform separator and the
	 * path configured for the agent type, then reports whether that file exists. Any exception
	 * gives false.
	 */
	public static boolean isAgentFileExists(String agentType) {
		try {
			if(autoUpgradeSupportedAgents.isEmpty()) {
				autoUpgradeSupportedAgents = APMInsightAPMConstants.getAutoUpgradeSupportedAgents();
			}
			File file = new File(System.getProperty("webnms.rootdir") +  File.separator +
					autoUpgradeSupportedAgents.getProperty(agentType));
			return file.exists();
		} catch(Exception e) {
			AMLog.debug("APMInsightServerUtil :: isAgentFileExists :: Error while checking agent files  :: Exception :: "+e.getMessage());
		}
		return false;
	}

	/**
	 * Collects one server entry per managed-server range that hosts an application resource. The
	 * range is the managed server index times EnterpriseUtil.RANGE, so every application on the
	 * same server yields the same range and is processed once. When a range returns two servers,
	 * the first is chosen if getEnterpriseServerStatus reports it up, otherwise the second. On an
	 * exception, the servers collected so far are returned.
	 */
	public static List getDistributedAPMInsightServers() {
		String masResourceIdQuery = "SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE = 'APM-Insight-Application'";
		ResultSet rs = null;
		List<Object> serverList  = new ArrayList<Object>();
		Set<Integer> uniqueServerRanges = new HashSet<Integer>();
		try {
			rs = AMConnectionPool.executeQueryStmt(masResourceIdQuery);
			while (rs.next()) {
				int serverRange = EnterpriseUtil.getManagedServerIndex(rs.getInt("RESOURCEID")) * EnterpriseUtil.RANGE;
				if(!uniqueServerRanges.contains(serverRange)){
					uniqueServerRanges.add(serverRange);	
					List<Map> insightServerDetails = CommDBUtil.getDistributedServers(serverRange,true);
					if(!insightServerDetails.isEmpty()){
						Map serverData = insightServerDetails.get(0);
						if(insightServerDetails.size() > 1){
							serverData = (getEnterpriseServerStatus(insightServerDetails.get(0))) ? insightServerDetails.get(0) : insightServerDetails.get(1);
						}
						serverList.add(serverData);	
						APMInsightLogger.getLogger().log(Level.INFO,"APMInsightServerUtil :: getDistributedAPMInsightServers :: Fetching data from Server "+serverData);
					}				
				}
			}	
		} catch(Exception e){
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return serverList;
	}

	/**
	 * This method returns Data table type for the given resource type and metric
	 */
	public static DataTableType getDataTableType(ResourceType rType, String metric){
		DataTableType dType = null;
		if(rType.equals(ResourceType.BG_TRANSACTION)) {
			dType = APMDataTableType.BGT_TIME_DATA;
		}
		else if(rType.equals(ResourceType.TRANSACTION) || rType.equals(ResourceType.TRACE)){
			dType = APMDataTableType.WT_APDEX_DATA;
		}
		else if(rType.equals(ResourceType.DBOPERATION)){
			dType = APMDataTableType.DBO_TIME_DATA;
		}
		else if(rType.equals(ResourceType.EXCEPTION) || rType.equals(ResourceType.HTTP)){
			dType = APMDataTableType.ERRORS_RAW;
		}
		else if(rType.equals(ResourceType.COMPONENT)){
			dType = APMDataTableType.COMPONENTDETAILS_DATA;
		} else if (rType.equals(ResourceType.APPPARAM) || rType.equals(ResourceType.APPPARAMVIEW)){
			dType = APMDataTableType.INS_PARAM_DATA;
		}
		else {
			if(metric.equalsIgnoreCase("db")){
				dType = APMDataTableType.INS_DB_TIME_DATA;
			}
			else{
				dType = APMDataTableType.INS_APDEX_DATA;
			}
		}
		return dType;
	}

	/**
	 * This method returns Query for RequestInfo object
	 */
	public static String getQuery(String queryKey,RequestInfo requestInfo, boolean includeIdColumnName) throws Exception {
		Object[] queryParams = getQueryParamsForQueryConstructor(requestInfo,includeIdColumnName);
		if(queryKey.contains("throughput")){
			return constructQuery(queryKey, getQueryParamsForThroughput(queryParams, requestInfo, 3), requestInfo, 4);
		}
		else if(queryKey.contains("datatp")){
			queryParams = getQueryParamsForThroughput(queryParams, requestInfo, 3);
			return constructQuery(queryKey, getQueryParamsForThroughput(queryParams, requestInfo, 4), requestInfo, 5);
		} else {
			// For background requests index 5 is set to 0L. With the id column present, index 5 is
			// the resource id; without it, index 5 is the parent id.
			if(requestInfo.getCustom("isBgn") != null && (boolean) requestInfo.getCustom("isBgn")) {
				queryParams[5] = 0L;
			}
		}
		return constructQuery(queryKey, queryParams, requestInfo, 3);
	}

	/**
	 * For application or serverless scope, the sub-resource parameter is used. When that is the
	 * "#VALUE_AS_VARIABLENAME#" marker and the current table's id column equals the INS_APDEX_DATA
	 * id column, the column name replaces the marker. Any other scope yields the scope id as a
	 * string.
	 */
	protected static String processParamsForApp(RequestInfo requestInfo){
		if(requestInfo.getScope().equals(ResourceType.APPLICATION) || requestInfo.getScope().equals(ResourceType.SERVERLESS)){
			String resIdParam = requestInfo.checkAndGetSubResourceParam(true);
			if(resIdParam.equals("#VALUE_AS_VARIABLENAME#") && requestInfo.getPartitionContext()!=null && 
					requestInfo.getPartitionContext().getDataTableType() != null){
				String idColumnName = requestInfo.getPartitionContext().getDataTableType().getIdColumnName();
				if(idColumnName != null && idColumnName.equalsIgnoreCase(APMDataTableType.INS_APDEX_DATA.getIdColumnName())){
					resIdParam = idColumnName;
				}
			}
			return resIdParam;
		}
		return String.valueOf(requestInfo.getScopeId());
	}
	
	/**
	 * Uses a day offset of zero and appends the five trailing time parameters from
	 * getQueryAdditionalParameters.
	 */
	public static Object[] getQueryParamsForQueryConstructor(RequestInfo requestInfo,boolean includeIdColumnName){
		Object[] params = getQueryParamsForQueryConstructor(requestInfo, includeIdColumnName, 0);
		return addAdditionalParams(params,requestInfo,0);
	}
	/**
	 * Serverless scope and scope equal to the resource type both take the resource id from
	 * processParamsForApp; the latter also uses the application id as parent. Application scope
	 * takes the parent from getParentIdParam. Otherwise the request's resource and scope ids are
	 * used unchanged.
	 */
	public static Object[] getQueryParamsForQueryConstructor(RequestInfo requestInfo,boolean includeIdColumnName,long dayDiffMillis){
		long rInterval = requestInfo.getRenderInterval();
		Object resIdParam = requestInfo.getResourceId();
		Object parentIdParam = requestInfo.getScopeId();
		long applicationId = requestInfo.getApplicationId();
		if(requestInfo.getScope().equals(ResourceType.SERVERLESS)){
			resIdParam = processParamsForApp(requestInfo);
			parentIdParam = getParentIdParam(requestInfo);
		}
		else if(requestInfo.getScope().equals(requestInfo.getResourceType())){
			parentIdParam = new Long(applicationId);
			resIdParam = processParamsForApp(requestInfo);
		}
		else if(requestInfo.getScope().equals(ResourceType.APPLICATION)){
			parentIdParam = getParentIdParam(requestInfo);
		}

		if(includeIdColumnName){
			String idColumnName = requestInfo.getPartitionContext().getDataTableType().getIdColumnName();
			// A component id is widened to the ids of every component in the application that has
			// the same name, so the query covers all of them.
			if(requestInfo.getResourceType().equals(ResourceType.COMPONENT))
				resIdParam = APMInsightDBUtil.getComponentIdsForType(applicationId,APMInsightDBUtil.getComponentNameById(applicationId,StringUtils.getAsLong(resIdParam)));	
			
			return new Object[]{dayDiffMillis,rInterval,rInterval,null,idColumnName,resIdParam,parentIdParam};
		}
		return new Object[]{dayDiffMillis,rInterval,rInterval,null,resIdParam,parentIdParam};
	}

	/**
	 * Concatenates the base parameters with the five time parameters; the original array is left
	 * unchanged.
	 */
	public static Object[] addAdditionalParams(Object[] params,RequestInfo requestInfo,long dayDiffMillis){
			Object[] tail = getQueryAdditionalParameters(requestInfo,dayDiffMillis);
			Object[] finalParams = new Object[params.length+tail.length];
			System.arraycopy(params, 0, finalParams, 0, params.length);
			System.arraycopy(tail, 0, finalParams, params.length, tail.length);
			return finalParams;	
	}

	/**
	 * Returns [start - dayDiff, end - dayDiff, dayDiff, interval, interval]. With time pair (1000,
	 * 5000) and dayDiff 200, that is [800, 4800, 200, interval, interval]. The shift lets the same
	 * query read an earlier window for day-over-day comparison.
	 */
	public static Object[] getQueryAdditionalParameters(RequestInfo requestInfo,long dayDiffMillis){
		Long[] time = requestInfo.getTimePair();
		long rInterval = requestInfo.getRenderInterval();
		return new Object[]{time[0]-dayDiffMillis,time[1]-dayDiffMillis,dayDiffMillis,rInterval,rInterval};
	}

	/**
	 * Returns a new array one element longer, with the render interval placed at location and the
	 * later elements shifted right by one.
	 */
	public static Object[] getQueryParamsForThroughput(Object[] queryParams,RequestInfo requestInfo,int location) throws Exception{
		Object[] finalParams = ArrayUtils.insertElement(queryParams, requestInfo.getRenderInterval(), location);
		return finalParams;
	}
	
	public static String constructQuery(String queryKey,Object[] queryParams,RequestInfo requestInfo,int tableNameIndex) throws Exception {
		return constructQuery(queryKey, queryParams, requestInfo, tableNameIndex, 0);
	}

	/**
	 * The lookup info is computed from the context's table type before a "rate" URL swaps that
	 * type to the scope's apdex table, so the constructor receives lookup info for the original
	 * type with a context holding the new one. The swap changes the context object obtained from
	 * the request.
	 */
	public static String constructQuery(String queryKey,Object[] queryParams,RequestInfo requestInfo,int tableNameIndex,long dayDiffMillis) throws Exception {
		PartitionContext context = requestInfo.getPartitionContext();
		String lookupInfo = context.getDataTableType().getLookupInfo(DataType.RAW, context.getApplicationId());
		
		if(requestInfo.getRequestUrl().contains("rate")) {
	    	DataTableType dtType = APMInsightServerUtil.getDataTableType(requestInfo.getScope(), "apdex");
        	context.setDataTableType(dtType);
		}
		// The time pair shifted back by dayDiffMillis bounds the partitions and rows the
		// constructor reads.
		Long[] time = requestInfo.getDaysDiffTimePair(dayDiffMillis);
		APMInsightQueryConstructor qC = new APMInsightQueryConstructor(lookupInfo,time);
		String query = qC.constructQuery(queryKey,context,queryParams,tableNameIndex);
		return query;
	}

	/**
	 * Runs the query on the raw-data adapter and converts the rows with
	 * loadDataSetToHashMapForTimeSeries.
	 */
	public static Map<String, Double> getResultAsMap(String query,String statName) throws Exception{
		APMInsightLogger.getClientLogger().log(Level.FINE, "Query to fetch data for plotting {0} graph is {1}",new String[]{statName,query});
		ArrayList<Object[]> dataSet = SQLQueryAPI.getAsListOfArray(query, SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
		return loadDataSetToHashMapForTimeSeries(dataSet,statName);
	}

	/**
	 * Each row is [collection time in ms, value]; the time may arrive as any numeric text and is
	 * read through BigDecimal before being formatted with the ISO formatter. Rows with a null
	 * value are skipped. Apdex and CPU_UTIL values are rounded to two decimals: 0.8567 becomes
	 * round(85.67) / 100 = 0.86. Rows that format to the same time key overwrite one another, and
	 * the later row wins.
	 */
	public static Map<String,Double> loadDataSetToHashMapForTimeSeries(List<Object[]> dataSet,String statName){
		HashMap<String, Double> dataSetHM = new HashMap<String, Double>();
		boolean isApdex = statName.equalsIgnoreCase("Apdex");
		boolean isCpuUtil = statName.equalsIgnoreCase("CPU_UTIL");
		SimpleDateFormat local = I18NHandlerApi.getISOFormatter();
		for(Object[] data : dataSet){
			if(data[1] != null) {
				String collectionTime = local.format(Long.valueOf((new BigDecimal(data[0].toString())).longValue()));
				double value = StringUtils.getAsDouble(data[1].toString());
				value = (isApdex || isCpuUtil) ? (Math.round(value * 100.0) / 100.0) : value;
				dataSetHM.put(collectionTime, value);
			}
		}
		APMInsightLogger.getClientLogger().log(Level.FINE, "Fetched data for plotting {0} graph is {1}",new Object[]{statName,dataSetHM});
		return dataSetHM;		
	}

	/**
	 * Scope equal to the resource type gives the application id; application scope gives the
	 * sub-resource parameter with the true flag and serverless scope without it; any other scope
	 * gives the scope id.
	 */
	public static Object getParentIdParam(RequestInfo requestInfo){
		Object parentIdParam = null;
		if(requestInfo.getScope().equals(requestInfo.getResourceType())){
			parentIdParam = requestInfo.getApplicationId();
		}
		else if(requestInfo.getScope().equals(ResourceType.APPLICATION)){
			return requestInfo.checkAndGetSubResourceParam(true);
		}
		else if(requestInfo.getScope().equals(ResourceType.SERVERLESS)){
			return requestInfo.checkAndGetSubResourceParam();
		}
		else {
			parentIdParam = requestInfo.getScopeId();
		}
		return parentIdParam;
	}

	/**
	 * Counts exceptions from the application-log store over the request's time window and render
	 * interval. A positive excepId adds an id filter; application scope filters by the application
	 * key and other scopes by the instance key; an HTTP resource type passes 1 as the error-code
	 * flag. On failure the result is an empty list.
	 */
	public static List<Object[]> getExceptionRawDataFromLogs(RequestInfo requestInfo,long excepId){
		try {
			String query = null;
			if(excepId > 0){
				Object[] queryParams = new Object[]{"s247apmexceptions",requestInfo.getScope().equals(ResourceType.APPLICATION) ? APMInsightConstants.APM_APPLOG_KEYS.applicationid : APMInsightConstants.APM_APPLOG_KEYS.instanceid,requestInfo.getScopeId(),excepId, requestInfo.getResourceType().equals(ResourceType.HTTP)? 1 : 0};
				query = SQLQueryAPI.getSQLString("logs.get.excep.count.by.id",queryParams);
			}
			else
			{
				Object[] queryParams = new Object[]{"s247apmexceptions",requestInfo.getScope().equals(ResourceType.APPLICATION) ? APMInsightConstants.APM_APPLOG_KEYS.applicationid : APMInsightConstants.APM_APPLOG_KEYS.instanceid,requestInfo.getScopeId(), requestInfo.getResourceType().equals(ResourceType.HTTP)? 1 : 0};
				query = SQLQueryAPI.getSQLString("logs.get.excep.count", queryParams);
			}
			return ApplogsQueryAPI.getTimeVsExceptionCount(query, requestInfo.getTimePair(), requestInfo.getRenderInterval());
		} catch(Exception e){
			APMInsightLogger.getLogger().log(Level.SEVERE,"Exception in getting exception raw data",e);
		}
		return new ArrayList<Object[]>();
	}

	/**
	 * Same path as getQuery but with exception parameters; the null placeholder sits at index 3.
	 */
	public static String getExceptionQuery(String queryKey,RequestInfo requestInfo) throws Exception{
		Object[] queryParams = getQueryParamsForException(requestInfo);
		queryParams = addAdditionalParams(queryParams, requestInfo, 0);
		return constructQuery(queryKey,queryParams,requestInfo,3);
	}
	/**
	 * A positive resource id is passed as the exception id; otherwise the exception-id column name
	 * is passed in its place. Application scope swaps the scope id for the sub-resource parameter.
	 * A "rate" URL returns only the five leading values, without resource id or HTTP flag.
	 */
	public static Object[] getQueryParamsForException(RequestInfo requestInfo){
		long rInterval = requestInfo.getRenderInterval();
		Object resIdParam = requestInfo.getResourceId() > 0 ? requestInfo.getResourceId() : RawTableSchema.Column.exceptionid.name();
		Object ids = requestInfo.getScopeId();
		int isHttpCode = requestInfo.getResourceType().equals(ResourceType.HTTP) ? 1 : 0;
		if(requestInfo.getScope().equals(ResourceType.APPLICATION)) ids = requestInfo.checkAndGetSubResourceParam();
		return requestInfo.getRequestUrl().contains("rate") ? new Object[]{0,rInterval,rInterval,null,ids} : new Object[]{0,rInterval,rInterval,null,ids,resIdParam, isHttpCode};
	}

	/**
	 * Builds time-keyed values from any two columns of each row: covert formats the key column
	 * from milliseconds with the ISO formatter, otherwise the raw value is stringified. Null
	 * values become 0. Rows with equal keys overwrite one another, and an empty input gives an
	 * empty map.
	 */
	public static Map<String,Double>  constrMap(List<Object[]> dataSet,boolean covert,  int keyIndex, int valueIndex) {
		Map<String,Double> data = new HashMap<>();
		SimpleDateFormat local = I18NHandlerApi.getISOFormatter();
		if(dataSet.size() > 0) {
			for(Object[] temp : dataSet) {
				String collectionTime = covert ? local.format(Long.valueOf((new BigDecimal(temp[keyIndex].toString())).longValue())) : String.valueOf(temp[keyIndex]);
				data.put(collectionTime , temp[valueIndex] == null ? 0 : StringUtils.getAsDouble(temp[valueIndex]));
			}
		}
		return data;
	}

	/**
	 * Reads the stored environment text for the resource, decrypts it with InsightUtilApi and
	 * parses it as a JSON object. When the driver returns a Clob rather than a String, the cast
	 * fails and the query is run a second time to read the Clob's full text. Any failure,
	 * including text that is not a JSON object, gives null.
	 */
	public static JSONObject getEnvironmentalVariables(long resourceId) {
		JSONObject agentEnvInfo = null;
		try {
			String envVariablesQuery = SQLQueryAPI.getSQLString("get.appenvironment.byins", new Object[] {resourceId});
			String instanceConfig = "";
			try {
				instanceConfig = (String) SQLQueryAPI.getResultFromColumn(envVariablesQuery, 1, (String) null, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
			}catch (ClassCastException e) {
				Object instanceConfigObject = SQLQueryAPI.getResultFromColumn(envVariablesQuery, 1, (String) null, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
				if(instanceConfigObject instanceof Clob) {
					instanceConfig = ((Clob) instanceConfigObject).getSubString(1, new Long(((Clob) instanceConfigObject).length()).intValue());
				}
			}
			instanceConfig = InsightUtilApi.getDecryptedValue(resourceId,instanceConfig);
			agentEnvInfo = (JSONObject) new JSONParser().parse(instanceConfig.trim());
		} catch(Exception e) {
			AMLog.debug("APMInsightServerUtil :: getEnvironmentalVariables :: Exception while fetching Environment Variables for resource Id  :: "+resourceId+" :: Exception :: "+e);
		}
		return agentEnvInfo;
	}

	/**
	 * Only adds surrounding double quotes; quotes already inside the input are left as they are,
	 * so a"b becomes "a"b".
	 */
	public static String wrapDoubleQuotes(String input) {
    	String wrappedOutput = String.format("\"%s\"", input);
        return wrappedOutput;
	}

    /**
     * When HTTP is enabled, the port comes from the "webserver.port" system property with protocol
     * http; otherwise from "ssl.port" with https.
     */
    public static Map<String,String> getApmHostData(){
	boolean isHttpEnabled = AMAutomaticPortChanger.getEnableHttp();
	Map<String,String> hostData = new HashMap<String,String>();
	hostData.put("host",Constants.getAppHostName());
	if(isHttpEnabled){
		hostData.put("port",System.getProperty("webserver.port"));
		hostData.put("protocol","http");
    	}
	else{
		hostData.put("port",System.getProperty("ssl.port"));
		hostData.put("protocol", "https");
	}
	return hostData;
    }

    public static String getAPMHostDetails(String hostName){
	Map<String,String> hostData = getApmHostData();
	String apmHostName = (hostName == null || hostName.length() == 0) ? hostData.get("host") : hostName;
	String toReturn = new StringBuilder(hostData.get("protocol")).append("://").append(apmHostName).append(":").append(hostData.get("port")).toString();
	return toReturn;
    }
    
    /**
     * A server counts as up only when SERVERSTATUS is "1" and STATE is "1000"; a null map counts
     * as down.
     */
    public static boolean getEnterpriseServerStatus(Map enterpriseServerInfo){
		return enterpriseServerInfo != null && enterpriseServerInfo.get("SERVERSTATUS").equals("1") && "1000".equals(enterpriseServerInfo.get("STATE"));
	}
    
	/**
	 * Collects the instance ids of every application among the given resource ids, joined by
	 * commas. On the admin server the children come from the parent-child mapper as strings and
	 * are converted to Long; elsewhere they come from APMInsightDBUtil. On failure, the ids
	 * gathered so far are returned; none gives "".
	 */
	public static String getInsIdsForAppFromResources(String resIds){
		List<Long> resourceList = new ArrayList<Long>();
		try{
			Long[] appResIds = DBUtil.getResourceIdForType(new String[]{"APM-Insight-Application"}, resIds);
			for(Long appId : appResIds){
				List<Long> instanceIds;
				if(EnterpriseUtil.isAdminServer()){
					List<String> stringIds = DBUtil.getChildIdsFromParentChildMapper(Math.toIntExact(appId));
					instanceIds = stringIds.stream()
						.map(Long::valueOf)
						.collect(Collectors.toList());
				} else {
					instanceIds = Arrays.asList(APMInsightDBUtil.getInstanceIdsForAppId(appId));
				}
				resourceList.addAll(instanceIds);
			}
		}
		catch(Exception e){
			APMInsightLogger.getClientLogger().log(Level.WARNING, "Unable to find the user specific apminsight instance ids",e);
		}
		String insIds = resourceList.stream()
            .map(String::valueOf)
            .collect(Collectors.joining(","));
		
		return insIds;
	}

	/**
	 * When the global config value is empty, the default preference is returned and stored for
	 * next time; an insert failure is logged and the default is still returned. A stored value
	 * that fails to parse leaves an empty JSON object as the result.
	 */
	public static JSONObject getUserPreference(){
		JSONObject userPref = new JSONObject();
		String userPrefGCValue = DBUtil.getGlobalConfigValue("am.apminsight.home.user-pref");
		if(StringUtils.isEmptyString(userPrefGCValue)){
			userPref = APMInsightAPMConstants.defaultUserPref();
			try{
				DBUtil.insertIntoGlobalConfig("am.apminsight.home.user-pref",userPref.toJSONString());
			} catch(Exception e){
				APMInsightLogger.getClientLogger().log(Level.WARNING, "APMInsightServerUtil :: getUserPreference :: Unable to Insert the User pref glocal config values",e);
				e.printStackTrace();
			}
		} else{
			JSONParser parser = new JSONParser();
		    try{
				userPref = (JSONObject)parser.parse(userPrefGCValue);
			} catch(ParseException e){
				AMLog.debug("APMInsightServerUtil :: getUserPreference :: Exception while decoding the User preference "+userPrefGCValue);
				e.printStackTrace();
			}
		}
		return userPref;
	}

	/**
	 * The cache is filled from the database on first use or whenever empty, with keys converted to
	 * String. Despite the declared Map<Long, String> type, lookups must use String keys, as the
	 * long overload does. On a load failure, the empty or missing cache leads to an empty map.
	 */
	public static Map<Long,String> getAPMiDisplayNames(){
		Map dispNameCache = APMInsightCacheAPI.getMap("MONITOR_DISPLAY_NAME_CACHE");
		if(dispNameCache == null || dispNameCache.isEmpty()){
			try{
				String query = SQLQueryAPI.getSQLString("get.mo.displayname.by.restype");
				dispNameCache = SQLQueryAPI.getAsMapForColumnKey(query,1,true,SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
				dispNameCache = (Map) dispNameCache.entrySet().stream().collect(Collectors.toMap(e -> String.valueOf(((Map.Entry) e).getKey()), e -> ((Map.Entry) e).getValue()));
				APMInsightCacheAPI.addToCache("MONITOR_DISPLAY_NAME_CACHE",dispNameCache);
			} catch(Exception e){
				APMInsightLogger.getLogger().log(Level.SEVERE, "Exception in getting exception display name from MO table",e);
			}
		}
		return  dispNameCache != null ? dispNameCache : new HashMap<Long,String>();
	}

	public static String getAPMiDisplayNames(long resourceId){
		// Returns "" when the id has no cached display name.
		return getAPMiDisplayNames().getOrDefault(String.valueOf(resourceId),"");
	}
	
	/**
	 * Rewrites the "(App Name: ...)" part of every instance display name of the application in one
	 * UPDATE. For instance ids [7, 9], the statement is "... CASE RESOURCEID WHEN 7 THEN ? WHEN 9
	 * THEN ? END WHERE RESOURCEID IN (?,?)", bound with the two new names and then the two ids. A
	 * name failing the display-name pattern check changes nothing. The cache entries are updated
	 * inside the loop, before the UPDATE runs.
	 */
	public static void updateAPMiChildDisplayNames(Long appId, String newDisplayName) throws SQLException {
		if (!AMSecurityUtil.matchDisplayNamePattern(newDisplayName)) {
			APMInsightLogger.getLogger().log(Level.WARNING, "[APMInsightServerUtil][updateAPMiChildDisplayNames] :: Invalid display name pattern detected. App Id: {0} , Display name: {1}", new Object[]{appId, newDisplayName});
			return;
		}	
		Long[] apmInsightInsIds = APMInsightDBUtil.getInstanceIdsForAppId(appId);

		if(apmInsightInsIds != null && apmInsightInsIds.length > 0){
			StringBuilder caseStatement = new StringBuilder("UPDATE AM_ManagedObject SET DISPLAYNAME = CASE RESOURCEID ");
			Map<Long, String> updatedDisplayNames = new HashMap<>();
			List<String> parameterValues = new ArrayList<>();
			
			for (Long insightId : apmInsightInsIds) {
				String displayName = DBUtil.getDisplaynameforResourceID(String.valueOf(insightId));
				// The lazy match stops at the first ")" after "App Name: ": "ins1 (App Name: old)"
				// with "shop" becomes "ins1 (App Name: shop)". The replacement string is built
				// from "$1" plus the new name.
				String updatedDisplayName = displayName.replaceAll("(App Name: ).*?\\)","$1" + newDisplayName + ")");
				caseStatement.append("WHEN ").append(insightId).append(" THEN ? ");
				updatedDisplayNames.put(insightId, updatedDisplayName);
				parameterValues.add(updatedDisplayName);
				APMInsightCacheAPI.addToMap("MONITOR_DISPLAY_NAME_CACHE", String.valueOf(insightId), updatedDisplayName);
			}
			
			caseStatement.append("END WHERE RESOURCEID IN (")
				.append(String.join(",", Collections.nCopies(apmInsightInsIds.length, "?")))
				.append(")");
				
			String updateMODisplayNameQuery = caseStatement.toString();
			
			try (PreparedStatement ps = AMConnectionPool.getPreparedStatement(updateMODisplayNameQuery)) {
				// Binding order must follow the statement text: every CASE placeholder first, in
				// id order, then every IN placeholder.
				int paramIndex = 1;
                for (String displayName : parameterValues) {
					ps.setString(paramIndex++, displayName);
				}
				for(Long insightId : apmInsightInsIds) {
					ps.setLong(paramIndex++,insightId);
				}
                ps.executeUpdate();
				// On a managed server, the statement is recorded for replication with its values
				// written inline, once the local update has succeeded.
				if(EnterpriseUtil.isManagedServer()){
					StringBuilder replicatedQuery = new StringBuilder("UPDATE AM_ManagedObject SET DISPLAYNAME = CASE RESOURCEID ");
					for (Long insightId : apmInsightInsIds) {
						// Single quotes are doubled so the name stays a valid SQL string literal
						// once it is inlined.
						replicatedQuery.append("WHEN ").append(insightId).append(" THEN '").append(updatedDisplayNames.get(insightId).replace("'", "''")).append("' ");
					}
					replicatedQuery.append("END WHERE RESOURCEID IN (").append(Arrays.stream(apmInsightInsIds).map(String::valueOf).collect(Collectors.joining(","))).append(")");
					EnterpriseUtil.addUpdateQueryToFile(replicatedQuery.toString());
				}
			} catch(Exception ex) {
				APMInsightLogger.getLogger().log(Level.SEVERE, "Exception in updating display name in MO table", ex);
			}
		}
	}

	/**
	 * Adds the "standardize.memory.pools" flag to the agent's specific config JSON; a missing or
	 * non-"true" global value becomes false. The object returned by the config is changed and
	 * returned.
	 */
	public static JSONObject getAPMAgentSpecificInfo(AgentConfigInfo config){
		JSONObject configInfo = config.getAgentSpecificConfig();
		boolean keyValue = Boolean.parseBoolean(DBUtil.getGlobalConfigValue("am.apminsight.standardize.memory.pools"));
		configInfo.put("standardize.memory.pools",keyValue);
		return configInfo;
	}	
	
	/**
	 * Builds a polled-data query across the given resources. The inner union selects the resource
	 * column, a value expression and a time column from each partition table of the attribute. The
	 * outer select filters the same resource ids and the time window and, for count attributes,
	 * sums per resource and time. Several attributes bucket time to whole minutes inside, as in
	 * the report builder below. Unknown attributes without a registry strategy keep the defaults:
	 * no condition, the raw time column and columnsToQuery.
	 */
	public static String buildAPMInsightPolledDataQuery(String attrId, String coltime_col, String resid_col,String value_col, String columnsToQuery, String datatable,ArrayList<String> resourceIds,String resourceType,long startTime, long endTime) {
    	String customColumnCondition = "", innerGroupByCondition = "", outerGroupByCondition = "", outerValueCol = columnsToQuery, innerColtime = coltime_col,innerValueExpression = null;
    	String attName = AttributesGlobalCache.getAttributeDetails(Long.parseLong(attrId)).get("ATTRIBUTE");
    	if (attName != null) {
	    	switch (attName) {
				case "4XXERRORCOUNT": 
				case "5XXERRORCOUNT":
					// 4XXERRORCOUNT covers exception ids 400 to 499 and 5XXERRORCOUNT 500 to 599,
					// both upper bounds exclusive.
					int lowerBound = attName.equals("4XXERRORCOUNT") ? 400 : 500;
					int upperBound = lowerBound + 100;
					customColumnCondition = "WHERE exceptionid >= " + lowerBound + " AND exceptionid < " + upperBound + " AND TRANSACTIONID = 0 AND ISERRORCODE = 1 AND " + DBQueryUtil.getConditionLong(resid_col, resourceIds);
					// Integer division truncates to the minute: with integer columns, a collection
					// time of 125000 gives (125000 / 60000) * 60000 = 120000.
					innerColtime = "(COLLECTIONTIME / 60000) * 60000 AS COLLECTIONTIME";
					innerGroupByCondition = " GROUP BY (COLLECTIONTIME / 60000) * 60000 ,EXCEPTIONID,ISERRORCODE,TRANSACTIONID,RESOURCEID";
					outerValueCol = "SUM(COUNT)";
					outerGroupByCondition = " GROUP BY " + resid_col + "," + coltime_col;
					break;

				case "HEAPMEMORYUSAGE":
					innerColtime = "(COLLECTIONTIME / 60000) * 60000 AS COLLECTIONTIME";
					// Pool type 0 alone is kept, and rows are grouped per minute per resource.
					customColumnCondition = "WHERE pooltype = 0  AND " + DBQueryUtil.getConditionLong(resid_col, resourceIds);
					innerGroupByCondition = " GROUP BY (COLLECTIONTIME / 60000) * 60000 ,pooltype,"+ resid_col;
					break;
				case "GCCOUNT":
				case "GCTIME":
					innerColtime = "(COLLECTIONTIME / 60000) * 60000 AS COLLECTIONTIME";
					customColumnCondition = "WHERE " + DBQueryUtil.getConditionLong(resid_col, resourceIds);
					innerGroupByCondition = " GROUP BY (COLLECTIONTIME / 60000) * 60000 ,"+ resid_col;
					break;

				case "ERRORCOUNTVALUE":
					innerColtime = "(COLLECTIONTIME / 60000) * 60000 AS COLLECTIONTIME";
					customColumnCondition = "WHERE ISERRORCODE = 1 AND TRANSACTIONID = 0 AND " + DBQueryUtil.getConditionLong(resid_col, resourceIds);
					innerGroupByCondition = " GROUP BY (COLLECTIONTIME / 60000) * 60000 ,ISERRORCODE,TRANSACTIONID,RESOURCEID";
					outerValueCol = "SUM(COUNT)";
					outerGroupByCondition = " GROUP BY " + resid_col + "," + coltime_col;
					break;
				case "EXCEPTIONCOUNT":
					outerValueCol = "EXCEPTIONCOUNT";
					break;
				case "LIVETHREADCOUNT":
					innerColtime = "(COLLECTIONTIME / 60000) * 60000 AS COLLECTIONTIME";
					customColumnCondition = "WHERE " + DBQueryUtil.getConditionLong(resid_col, resourceIds);
					innerGroupByCondition = " GROUP BY (COLLECTIONTIME / 60000) * 60000,LIVETHREADS,"+ resid_col;
					break;
				case "RUNTIMEMEMORYUSAGE":
					innerColtime = "(COLLECTIONTIME / 60000) * 60000 AS COLLECTIONTIME";
					customColumnCondition = "WHERE " + DBQueryUtil.getConditionLong(resid_col, resourceIds);
					innerGroupByCondition = " GROUP BY (COLLECTIONTIME / 60000) * 60000 , RUNTIMETOTALMEMORY , RUNTIMEFREEMEMORY ,"+ resid_col;
					break;
				default:

					MetricDefinition frameworkDef = MetricRegistry.findByName(attName);
					// The strategy replaces each piece only when it supplies it: where and
					// group-by clauses must be non-empty, while the value column, outer group-by,
					// time column and raw value column must be non-null.
					if(frameworkDef != null && frameworkDef.getStrategy() != null) {
						MetricQueryStrategy s = frameworkDef.getStrategy();
						String wc = s.getWhereClause(resid_col, resourceType);
						String gb = s.getGroupBy(resid_col, resourceType);
						if(wc != null && !wc.isEmpty()) customColumnCondition = wc;
						if(gb != null && !gb.isEmpty()) innerGroupByCondition = gb;
						if(s.getValueColumn() != null) outerValueCol = s.getValueColumn();
						if(s.getOuterGroupBy(resid_col) != null) outerGroupByCondition = s.getOuterGroupBy(resid_col);
						if(s.getInnerTimeColumn() != null) innerColtime = s.getInnerTimeColumn();
						if(s.getRawValueColumn() != null) innerValueExpression = s.getRawValueColumn();
					}
					break;
			}
    	}
		// Condition and grouping travel together as the per-branch suffix; when both are empty,
		// null is passed so no suffix is appended.
		String innerConditionQuery = customColumnCondition + innerGroupByCondition;
		// A strategy's raw value column takes priority over the expression derived from the
		// attribute name.
		String valueExpression = (innerValueExpression != null) ? innerValueExpression : APMInsightCommonUtil.getInsightExpressionQueryForAttribute(attName, columnsToQuery);
		String innerColumnDetails = resid_col + "," + valueExpression + "," + innerColtime;
		String innerQuery = APMInsightServerUtil.getAPMInsightQuery(innerColumnDetails, resourceIds, datatable, startTime, endTime, StringUtils.isEmptyString(innerConditionQuery) ? null : innerConditionQuery);
		if(!StringUtils.isEmptyString(innerQuery)) {
			String colCondition = APMInsightServerUtil.getColtimeCondition(coltime_col,startTime, endTime);
			// The outer filter repeats the resource-id condition and appends the time condition,
			// which begins with " and ". The union is aliased with the data table name.
			return "SELECT " + resid_col + "," + outerValueCol + " as " + value_col + ","
				+ coltime_col + " from (" + innerQuery + ") as " + datatable + "  where "
				+ DBQueryUtil.getConditionLong(resid_col,resourceIds) + colCondition+outerGroupByCondition;
		}
    	return "";
    }
	
	/**
	 * Returns the raw read spec for the given attribute: its filter predicate and the resolved resource id (or null).
	 * For a secondary-scoped attribute the key transaction monitor id is resolved to its transaction id.
	 *
	 * @param attributeId id of the requested attribute
	 * @param originalResId resource id passed in by the caller
	 * @return String[] of {filterPredicate, resolvedResIdOrNull}, or null if the attribute is not registered or on error
	 */
	public static String[] getRawReadSpecForAttribute(String attributeId, long originalResId) {
		try {
			if (attributeId == null) return null;
			MetricDefinition def = MetricRegistry.findById(Integer.parseInt(attributeId.trim()));
			if (def == null) return null;
			String filter = def.getStrategy() == null ? null : def.getStrategy().getFilterPredicate();
			String resolvedId = null;
			// A key transaction id is resolved only for secondary-scoped definitions whose
			// transaction id equals the attribute id itself.
			if (def.isSecondaryScoped() && def.getTxnId() == Integer.parseInt(attributeId.trim())) {
				Long txnId = APMInsightDBUtil.getTxnIdForKeyTxnMon(originalResId);
				// An unresolved transaction leaves the second element null while the filter is
				// still returned.
				if (txnId != null) {
					resolvedId = String.valueOf(txnId);
				}
			}
			return new String[]{filter, resolvedId};
		} catch (Exception e) {
			AMLog.debug("[APMInsightServerUtil] getRawReadSpecForAttribute failed for " + attributeId + " : " + e.getMessage());
			return null;
		}
	}
	
	public static String processQueryForReportbasedOnAttr(String colTimeColumnName, String attName, String valueColName, String resourceIdColumnName, String tableName, long startTime, long endTime, int resID,String resourceType, String  colTimeCondition){
		// Overload for an int resource id with isSecondaryMO false.
		return processQueryForReportbasedOnAttr(colTimeColumnName,attName,valueColName,resourceIdColumnName,tableName,startTime,endTime,resID,resourceType,colTimeCondition,false);
	}

	/**
	 * Builds a single-resource report query: an inner union over the partition tables and an outer
	 * select filtered on the resource id and the given time condition, ordered by time descending.
	 * A blank resource type is looked up from the resource id. For transaction raw tables, the
	 * actual table is chosen from the transaction's type, and a column that BGT tables lack
	 * returns "" for BGT tables. Attribute handling mirrors buildAPMInsightPolledDataQuery, with
	 * an outer sum grouped only by collectiontime.
	 */
	public static String processQueryForReportbasedOnAttr(String colTimeColumnName, String attName, String valueColName, String resourceIdColumnName, String tableName, long startTime, long endTime, long resID,String resourceType, String  colTimeCondition, boolean isSecondaryMO){
		if(StringUtils.isEmptyString(resourceType)) resourceType = DBUtil.getResourceType(String.valueOf(resID));
		String valueQuery = "", customColumnCondition = "", groupByCondition = "", outerGroupByCondition = "";
		String resourceIdValidation=resourceIdColumnName+"="+resID+" ";
		// For a secondary transaction monitor, the outer filter compares against the underlying
		// transaction id instead of the monitor id.
		if(isSecondaryMO && ResourceType.TRANSACTION.getName().equalsIgnoreCase(resourceType)){
			Long txnId = APMInsightDBUtil.getTxnIdForKeyTxnMon(resID);
			resourceIdValidation = resourceIdValidation = resourceIdColumnName+"="+txnId+" ";;
		}
		String colTimeColumnNameForInnerQuery = "";
		String innerValueExpression = null;
		boolean isresourceIdColumnRequired = true;
		
		switch(attName) {
			case "4XXERRORCOUNT": 
			case "5XXERRORCOUNT":
				int lowerBound = attName.equals(Attribute.ERROR_COUNT_4xx.getName()) ? 400 : 500;
				int upperBound = lowerBound + 100;
				StringBuilder conditionBuilder = new StringBuilder();
				conditionBuilder.append("WHERE exceptionid >= ").append(lowerBound)
						.append(" AND exceptionid < ").append(upperBound)
						.append(" AND ISERRORCODE = 1");
				// A secondary 4xx/5xx request counts transaction-level rows (TRANSACTIONID > 0)
				// limited to resources present in apm_instances; a primary request counts only
				// instance-level rows (TRANSACTIONID = 0).
				if(isSecondaryMO) {
					conditionBuilder.append(" AND TRANSACTIONID > 0")
							.append(" AND RESOURCEID IN (SELECT i.RESOURCEID FROM apm_instances i)");
				} else {
					conditionBuilder.append(" AND TRANSACTIONID = 0");
				}
				customColumnCondition = conditionBuilder.toString();
				colTimeColumnNameForInnerQuery = "(COLLECTIONTIME / 60000) * 60000 AS COLLECTIONTIME";
				groupByCondition = " GROUP BY (COLLECTIONTIME / 60000) * 60000 ,EXCEPTIONID,ISERRORCODE,TRANSACTIONID,RESOURCEID";
				valueColName="SUM(COUNT)";
				outerGroupByCondition=" GROUP BY collectiontime";

				// For an instance resource type, RESOURCEID is appended to the inner grouping once
				// more.
				if ("APM-Insight-Instance".equals(resourceType)) {
					groupByCondition +=",RESOURCEID";
				}
				break;

			case "HEAPMEMORYUSAGE":
				colTimeColumnNameForInnerQuery = "(COLLECTIONTIME / 60000) * 60000 AS COLLECTIONTIME";
				customColumnCondition = "WHERE pooltype = 0 ";
				groupByCondition = " GROUP BY (COLLECTIONTIME / 60000) * 60000 ,pooltype,"+ resourceIdColumnName;
				break;

			case "GCCOUNT":
			case "GCTIME":
				colTimeColumnNameForInnerQuery = "(COLLECTIONTIME / 60000) * 60000 AS COLLECTIONTIME";
				groupByCondition = " GROUP BY (COLLECTIONTIME / 60000) * 60000 ,"+ resourceIdColumnName;
				break;

			case "ERRORCOUNTVALUE":
				colTimeColumnNameForInnerQuery = "(COLLECTIONTIME / 60000) * 60000 AS COLLECTIONTIME";
				customColumnCondition = "WHERE ISERRORCODE = 1 AND TRANSACTIONID = 0";
				groupByCondition = " GROUP BY (COLLECTIONTIME / 60000) * 60000 ,ISERRORCODE,TRANSACTIONID,RESOURCEID";
				if ("APM-Insight-Instance".equals(resourceType)) {
					groupByCondition +=",RESOURCEID"; 
				}
				valueColName="SUM(COUNT)";
				outerGroupByCondition=" GROUP BY collectiontime";
				break;
			case "EXCEPTIONCOUNT":
				valueColName="EXCEPTIONCOUNT";
				break;
				
			case "LIVETHREADCOUNT":
				colTimeColumnNameForInnerQuery = "(COLLECTIONTIME / 60000) * 60000 AS COLLECTIONTIME";
				groupByCondition = " GROUP BY (COLLECTIONTIME / 60000) * 60000,LIVETHREADS,"+ resourceIdColumnName;
				break;

			case "RUNTIMEMEMORYUSAGE":
				colTimeColumnNameForInnerQuery = "(COLLECTIONTIME / 60000) * 60000 AS COLLECTIONTIME";
				groupByCondition = " GROUP BY (COLLECTIONTIME / 60000) * 60000 , RUNTIMETOTALMEMORY , RUNTIMEFREEMEMORY ,"+ resourceIdColumnName;
				break;
			default:

				MetricDefinition frameworkDef = MetricRegistry.findByName(attName);
				if(frameworkDef != null && frameworkDef.getStrategy() != null) {
					MetricQueryStrategy s = frameworkDef.getStrategy();
					String wc = s.getWhereClause(resourceIdColumnName, resourceType);
					String gb = s.getGroupBy(resourceIdColumnName, resourceType);
					if(wc != null && !wc.isEmpty()) customColumnCondition = wc;
					if(gb != null && !gb.isEmpty()) groupByCondition = gb;
					if(s.getValueColumn() != null) valueColName = s.getValueColumn();
					if(s.getOuterGroupBy(resourceIdColumnName) != null) outerGroupByCondition = s.getOuterGroupBy(resourceIdColumnName);
					if(s.getInnerTimeColumn() != null) colTimeColumnNameForInnerQuery = s.getInnerTimeColumn();
					// A strategy's inner value expression ends the case here, so a raw value
					// column is not read when an inner expression exists.
					if(s.getInnerValueExpression() != null) { innerValueExpression = s.getInnerValueExpression(); break; }
					if(s.getRawValueColumn() != null) innerValueExpression = s.getRawValueColumn();
				}
				break;
		}

		String innerConditionQuery = "";
		// Condition and grouping are combined only when at least one of them is set; otherwise no
		// suffix follows the FROM clause.
		if(!StringUtils.isEmptyString(customColumnCondition) || !StringUtils.isEmptyString(groupByCondition)) {
			innerConditionQuery = customColumnCondition + groupByCondition;
		}
		// The select list starts with the bucketed time column when one was set, else the plain
		// time column, followed by the value expression.
		StringBuilder columnDetailsBuilder =  new StringBuilder()
					.append(StringUtils.isEmptyString(colTimeColumnNameForInnerQuery) ? colTimeColumnName : colTimeColumnNameForInnerQuery).append(",")
					.append(innerValueExpression != null ? innerValueExpression : APMInsightCommonUtil.getInsightExpressionQueryForAttribute(attName,valueColName));
		boolean resourceIdAlreadySelected = false;
		// Each comma-separated piece is trimmed and compared case-insensitively, so the resource
		// id column is not selected twice when the value expression already names it.
		for (String selected : columnDetailsBuilder.toString().split(",")) {
			if (selected.trim().equalsIgnoreCase(resourceIdColumnName)) {
				resourceIdAlreadySelected = true;
				break;
			}
		}
		if(isresourceIdColumnRequired && !resourceIdAlreadySelected) columnDetailsBuilder.append(",").append(resourceIdColumnName);
		String columnDetails = columnDetailsBuilder.toString();

		String resolvedTableName = tableName;
		// Only tables in the transaction raw list are remapped by transaction type; other tables
		// are used as given.
		java.util.List<String> txnTables = APMInsightReportsUtil.transactionRawTables;
		if (txnTables != null && txnTables.contains(tableName)) {
			long txnId = resID;
			if (isSecondaryMO && ResourceType.TRANSACTION.getName().equalsIgnoreCase(resourceType)) {
				Long resolved = APMInsightDBUtil.getTxnIdForKeyTxnMon(resID);
				if (resolved != null) {
					txnId = resolved;
				}
			}
			// The transaction id stays as resID unless a secondary transaction monitor maps to a
			// transaction id.
			resolvedTableName = resolveTransactionTablePrefix(txnId);
			// Columns the BGT schema lacks would break the query against the BGT tables, so an
			// empty query is returned instead.
			if (APMInsightReportsUtil.isBgtIncompatibleColumn(valueColName)) {
				if (resolvedTableName.startsWith("apm_bgt_raw") || resolvedTableName.startsWith("apm_bgt_group_raw")) {
					AMLog.debug("[APMInsightServerUtil] [processQueryForReportbasedOnAttr] Skipping column '" + valueColName + "' for BGT table '" + resolvedTableName + "' — column not present in BGT schema");
					return valueQuery;
				}
			}
		}

		// The resolved table name drives partition lookup, while the outer alias below keeps the
		// caller's table name.
		String query = APMInsightServerUtil.getAPMInsightQuery(columnDetails, resID, resolvedTableName, startTime, endTime, innerConditionQuery, isSecondaryMO);

		if(!StringUtils.isEmptyString(query)){
			// Shape: select time, value from ( union ) as table where resource = id [time
			// condition] [group by] order by time desc. The time condition is passed in by the
			// caller and must start with " and ".
			valueQuery = new StringBuilder().append("select ").append(colTimeColumnName).append(", ").append(valueColName).append(" from ( ").append(query).append(" ) as ").append(tableName).append(" where ").append(resourceIdValidation).append(colTimeCondition).append(outerGroupByCondition).append(" order by ").append(colTimeColumnName).append(" desc").toString();
		}

		return valueQuery;
	}

	/**
	 * Maps the transaction's TYPE to its raw table family: BGT_GROUP to apm_bgt_group_raw,
	 * HTTP_GROUP to apm_wt_group_raw and BGT to apm_bgt_raw. Any other type, a missing row or a
	 * failure gives apm_wt_raw.
	 */
	private static String resolveTransactionTablePrefix(long txnId) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT TYPE FROM apm_webtransactions WHERE TRANSACTIONID = ?");
			ps.setLong(1, txnId);
			rs = ps.executeQuery();
			if (rs != null && rs.next()) {
				String type = rs.getString("TYPE");
				if (TransactionType.BGT_GROUP.name().equals(type)) {
					return "apm_bgt_group_raw";
				}
				if (TransactionType.HTTP_GROUP.name().equals(type)) {
					return "apm_wt_group_raw";
				}
				if (TransactionType.BGT.name().equals(type)) {
					return "apm_bgt_raw";
				}
			}
			return "apm_wt_raw";
		} catch (Exception e) {
			AMLog.debug("[APMInsightServerUtil] [resolveTransactionTablePrefix] Exception for txnId " + txnId + ": " + e.getMessage());
			return "apm_wt_raw";
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * Runs only when at least one application exists. Every autoscale task is removed from the
	 * "APMInsight_DataCleanUp" scheduler, then one new task is scheduled an hour or a day from
	 * now, depending on the retention-by-hour setting. The loop walks a clone of the task vector
	 * so that removeTask does not change the list being iterated.
	 */
	public static void resetAutoScaleScheduler(){
		try{
				if(!APMInsightDBUtil.getAllApplicationInfo().isEmpty()) {
					Scheduler apmInsightScheduler =  Scheduler.getScheduler("APMInsight_DataCleanUp");
					Vector tasks = (Vector)apmInsightScheduler.getTasks().clone();
					for(Object task : tasks) {
						if(task instanceof APMInsightAutoscaleScheduler ){
							apmInsightScheduler.removeTask((Runnable) task);
						}
					}
					if(apmInsightScheduler != null){
						boolean isCleanUpByHours = DBUtil.getGlobalConfigValueasBoolean("apminsight.isautoscale.rentention.by.hour");
						long cleanUpInterval = isCleanUpByHours ? 3600000 : 86400000; //One hour : 24 hours (1 day)
						AMLog.debug("APMInsightServerUtil :: resetAutoScaleScheduler() :: isCleanUpByHours :: "+isCleanUpByHours + " :: Next Scheduled Run :: "+(System.currentTimeMillis() + cleanUpInterval));
						apmInsightScheduler.scheduleTask(new APMInsightAutoscaleScheduler(),System.currentTimeMillis() + cleanUpInterval);
					}
				}	
		} catch(Exception e){
			AMLog.debug("APMInsightServerUtil :: resetAutoScaleScheduler :: Exception while resetting the auto scale scheduler :: "+e);
		}
	}
	
	/**
	 * Reloads application info for all application resources, then refreshes the active instances.
	 * Only SQLException is caught; other exceptions reach the caller.
	 */
	public static void updateAppInsCacheAfterMonDeletion(){
		try{
			Long[] resourceIds = DBUtil.getResourceIdForType(new String[]{ResourceType.APPLICATION.getName()},null);
			if(resourceIds!=null){
				InsightUtilApi.getAllApplicationInfo(Arrays.asList(resourceIds));
			}
			ApmReferencedUtil.updateActiveInstances();
			
		}
		catch(SQLException e){
			AMLog.debug("[APMInsightServerUtil] :: [updateAppInsCacheAfterMonDeletion] Exception occured while updating the cache details for Application & Instance." +
				"Error Message ::"+e);
		}

	}
	/**
	 * Each id that resolves to a display name becomes a map holding the id, the name and a
	 * showresource URL; ids without a name are left out.
	 */
	private static List<Map<String, String>> getServerMonitorDetails(List<Long> serverIds) throws SQLException {
		Map<Long, String> serverDisplayNames = DBUtil.getResourceIdsAndDisplayNameForIds(serverIds);
		return serverDisplayNames.entrySet().stream()
			.map(entry -> {
				Map<String, String> serverData = new HashMap<>();
				serverData.put("serverId", String.valueOf(entry.getKey()));
				serverData.put("serverDispName", entry.getValue());
				serverData.put("serverurl","/showresource.do?resourceid=" + entry.getKey() + "&method=showResourceForResourceID");
				return serverData;
			})
			.collect(Collectors.toList());
	}

	/**
	 * Clears the server mapping of instances whose mapped server no longer exists.
	 * Instance-to-server pairs are read, the server ids that still exist are queried, and an
	 * update clearing the server id is built for every other instance. Updates run without a
	 * transaction, and then each affected application's cached info entries are removed.
	 * Exceptions raised inside the lambdas are wrapped in RuntimeException and reach the outer
	 * catch, which logs them.
	 */
	public static void validateAndRemoveServerMapping(){
		try{
			String sqlQuery = SQLQueryAPI.getSQLString("get.instance.servermapping");
			Map<Object,Object> mappedInstances = SQLQueryAPI.getAsMapForColumnKey(sqlQuery,1, true, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
			if (mappedInstances != null && !mappedInstances.isEmpty()) {
				List<Object> serverIds = new ArrayList<>(mappedInstances.values());
				sqlQuery = SQLQueryAPI.getSQLString("get.server.details.by.resourceids", new Object[]{StringUtils.getAsCSV(serverIds, true)});
				List<Object> validServerIds = SQLQueryAPI.getAsList(sqlQuery, 1, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
				Set<Object> validServerIdsSet = (validServerIds != null) ? new HashSet<>(validServerIds) : Collections.emptySet();
				List<String> queries = new ArrayList<>();
				// The update text is added inside map, so the query list and the removed-instance
				// list stay in the same order and length.
				List<Long> removedInstance = mappedInstances.entrySet().stream().filter(entry -> !validServerIdsSet.contains(Long.parseLong(entry.getValue().toString()))).map(entry -> {
					try {
						queries.add(SQLQueryAPI.getSQLString("update.instance.serverid", new Object[]{"", Long.parseLong(entry.getKey().toString())}));
					} catch (Exception e){
						throw new RuntimeException(e);
					}
					return Long.parseLong(entry.getKey().toString());
				}).collect(Collectors.toList());
				if (!removedInstance.isEmpty()) {
					SQLQueryAPI.executeUpdateSQLsInNONTxn(queries, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
					removedInstance.forEach(instance -> {
						long appId = 0;
						try{
							appId = APMInsightDBUtil.getAppIdForInsId(instance);
						} catch(Exception e){
							throw new RuntimeException(e);
						}
						String appInfoCacheKey = APMInsightCacheAPI.getCacheKeyWithUserId("APPLICATION_INFO_MAP");
						APMInsightCacheAPI.removeFromMap(appInfoCacheKey, appId);
						APMInsightCacheAPI.removeFromCache(APMInsightCacheAPI.getCacheKeyWithId("APPLICATION_INFO_OBJECT", appId));
						APMInsightLogger.getLogger().log(Level.INFO, "[APMInsightServerUtil] :: [validateAndRemoveServerMapping] :: Server Mapping removed for the instance:"+instance);
					});
				}
			}
		} catch(Exception e) {
			APMInsightLogger.getLogger().log(Level.SEVERE, "[APMInsightServerUtil] :: [validateAndRemoveServerMapping] :: Exception while checking and removing server mapping", e);
		}
	}
	/**
	 * Properties hold resource id against name; the result is inverted to name against id. When
	 * two ids share a name, the first one met is kept.
	 */
	private static Map<String, Long> getResourceDetailsForResourceType(String resourceType) {
		Properties resources = DBUtil.getResourceNameAndIdForType(resourceType);
		Map<String, Long> resourceIds = resources.stringPropertyNames().stream().collect(
			Collectors.toMap(k-> resources.getProperty(k),k -> Long.parseLong(k), (first, second) -> first)
		);
		return resourceIds;
	}
	/**
	 * Maps pod names to their parent monitor ids. The data table is found through attribute id
	 * 79551; rows are [pod name, resource id]. Each resource id is replaced by its parent, or kept
	 * when it has none, and only ids of "Kubernetes" type survive. A missing table name or table
	 * gives an empty map.
	 */
	private static Map<String, Long> getKubernetesResources(){
		Map<String, Long> kubernetesMonitorIds = new HashMap<>();
		try {
			String dataTableName ="";
			String query = SQLQueryAPI.getSQLString("get.tablename.byattributeid", new Object[]{"79551"});
			Object serverObj = SQLQueryAPI.getFirstValue(query, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
			if (serverObj == null || StringUtils.isEmptyString(serverObj.toString())) {
				APMInsightLogger.getLogger().log(Level.INFO, "[APMInsightServerUtil] :: [getKubernetesResources] :: Data table name is null or empty for attribute ID 79551");
				return kubernetesMonitorIds;
			}
			dataTableName = serverObj.toString();
			if(!DBUtil.isTableExists(dataTableName)) {
				APMInsightLogger.getLogger().log(Level.WARNING, "[APMInsightServerUtil] :: [getKubernetesResources] :: Data table ''{0}'' does not exist; skipping Kubernetes resource fetch", dataTableName);
				return kubernetesMonitorIds;
			}
			String columnName = DBQueryUtil.escapeDBColumn("PodsName");
			String qry = SQLQueryAPI.getSQLString("get.resources.bytablename", new Object[]{columnName, dataTableName});
			List<Object[]> resource = SQLQueryAPI.getAsListOfArray(qry,SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
			List<Long> kubernetesResourceIds = resource.stream()
				.map(obj -> (Long) obj[1]).collect(Collectors.toList());
			Map<Long, Long> parentMonitors = DBUtil.getParentIdsForChildMos(kubernetesResourceIds);
			List<Long> validMonitors = Arrays.asList(DBUtil.getResourceIdForType(new String[]{"Kubernetes"}));
			resource.forEach(obj -> {
				Long serverId = (Long) obj[1];
				Long parentId = parentMonitors.getOrDefault(serverId,serverId);
				if(validMonitors.contains(parentId)){	
                    kubernetesMonitorIds.put(String.valueOf(obj[0]), parentId);
				}
			});
			return kubernetesMonitorIds;
		} catch (Exception e) {
			APMInsightLogger.getLogger().log(Level.SEVERE, "[APMInsightServerUtil] :: [getKubernetesResources] :: Exception while getting mapped Container Monitor ID for Kubernetes", e);
		}
		return kubernetesMonitorIds;
	}
	/**
	 * Maps VM names to monitor ids read from the AM_ARGS_ table of the VM type. A type id of "-1"
	 * returns null rather than an empty map; getServerIdFromResourceList treats both alike. On
	 * failure, the entries added so far are returned.
	 */
	private static Map<String, Long> getAzureResources(){
		String query = null;
		Map<String, Long> azureMOIds = new HashMap<>();
		try {
			String typeId = Constants.getTypeId("AzureVirtualMachine");
			if("-1".equals(typeId)) {
				APMInsightLogger.getLogger().log(Level.INFO, "[APMInsightServerUtil] :: [getAzureResources] :: No TYPEID found for the given monitor type: AzureVirtualMachine");
				return null;
			}
			String argsTableName = new StringBuilder("AM_ARGS_").append(typeId).toString();
			String columnName = DBQueryUtil.escapeDBColumn("VMName");
			query = SQLQueryAPI.getSQLString("get.resources.bytablename",new Object[]{columnName, argsTableName});
			List<Object[]> resource = SQLQueryAPI.getAsListOfArray(query,SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
			for (Object[] obj:resource){
				azureMOIds.put(String.valueOf(obj[0]), Long.valueOf((Integer)obj[1]));
			}
			return azureMOIds;
		}catch (Exception e){
			APMInsightLogger.getLogger().log(Level.SEVERE, "[APMInsightServerUtil] :: [getAzureResources] :: Exception while fetching resource id for server mapping  ", e.getMessage());
		}
		return azureMOIds;
	}
	/**
	 * Rows are read by getMatchedHostId as [server id, host, IP list, FQDN]; an empty or failed
	 * query gives an empty list.
	 */
	private static List<Object[]> getserverMonitorResources(){
		List<Object[]> serverMonitorResources = new ArrayList<Object[]>();
		try {
			String sqlQuery = SQLQueryAPI.getSQLString("get.server.monitor.resources");
			serverMonitorResources = SQLQueryAPI.getAsListOfArray(sqlQuery, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
			if (serverMonitorResources == null || serverMonitorResources.isEmpty()) {
				APMInsightLogger.getLogger().log(Level.INFO, "[APMInsightServerUtil] :: [getserverMonitorResources] :: No server monitor resources found");
				return serverMonitorResources;
			}
			return serverMonitorResources;
		} catch (Exception e) {
			APMInsightLogger.getLogger().log(Level.SEVERE, "[APMInsightServerUtil] :: [getserverMonitorResources] :: Exception while fetching server monitor resources", e);
		}
		return serverMonitorResources;
	}

	/**
	 * Returns the id of the first row that matches. A row matches when any comma-separated agent
	 * IP equals the monitor's host or appears in the monitor's comma-separated IP list; failing
	 * that, when the agent host equals the monitor host or the agent FQDN equals the monitor FQDN.
	 * No rows or no match gives null.
	 */
	private static String getMatchedHostId(List<Object[]> serverMonitorIds, String host , String fqdn, String ipAddress) {
		if (serverMonitorIds == null || serverMonitorIds.isEmpty()) {
			APMInsightLogger.getLogger().log(Level.WARNING, "[ApmReferencedUtil] :: [getServerIdFromResourceList] :: No sever monitors found");
			return null;
		}
		String serverId = serverMonitorIds.stream()
			.filter(row -> {
				String monitorHost = (row[1] != null) ? row[1].toString() : "";
				String monitorIp   = (row[2] != null) ? row[2].toString() : "";
				String monitorFqdn = (row[3] != null) ? row[3].toString() : "";
				List<String> apmInsIPList = (ipAddress != null && !ipAddress.isEmpty()) ? Arrays.asList(ipAddress.split(",")) : Collections.emptyList();
				List<String> serverIPList = (monitorIp != null && !monitorIp.isEmpty()) ? Arrays.asList(monitorIp.split(",")) : Collections.emptyList();

						for (String apmInsIP : apmInsIPList) {
							if (apmInsIP.equals(monitorHost) || serverIPList.contains(apmInsIP)) {
								return true;
							}
						}
				return	(host != null && host.equals(monitorHost)) ||
						(fqdn != null && fqdn.equals(monitorFqdn));
			})
			.map(row -> (row[0] != null) ? row[0].toString() : null)
			.findFirst()
			.orElse(null);

		if (serverId != null) {
			APMInsightLogger.getLogger().log(Level.FINE, "[ApmReferencedUtil] :: [getServerIdFromResourceList] :: Server ID found: " + serverId);
		}
		return serverId;
	}
	
	/**
	 * Keys are matched case-insensitively. Because the result goes through String.valueOf, a
	 * missing key returns the text "null", not null, which is why callers check both.
	 */
	private static String getServerIdFromResourceList(Map<String, Long> resourceList, String uniqueKey) {
		if (resourceList == null || resourceList.isEmpty()) {
			APMInsightLogger.getLogger().log(Level.WARNING, "[ApmReferencedUtil] :: [getServerIdFromResourceList] :: Found Empty resource list");
			return null;
		}	
		String serverId = String.valueOf(resourceList.entrySet()
			.stream()
			.filter(entry -> entry.getKey().equalsIgnoreCase(uniqueKey))
			.map(Map.Entry::getValue)
			.findFirst()
			.orElse(null));
		if (serverId != null && !("null").equals(serverId)) {
			APMInsightLogger.getLogger().log(Level.FINE, "[ApmReferencedUtil] :: [getServerIdFromResourceList] :: Server ID found for Mapping: " + serverId);
			}
			return serverId;
	} 
	/**
	 * Rows are [instance id, application id, host, IPs, uuid, cloud id, FQDN, cloud type]. Every
	 * lookup map is built once before the loop. For each instance the attempts run in order,
	 * stopping at the first id found: container type tries the container map by host, then the map
	 * from getKubernetesResources by host; a cloud type containing "azure" tries the map from
	 * getAzureResources by host; a non-empty cloud id tries the "EC2Instance" map; last comes
	 * host, FQDN and IP matching. Updates run together afterwards on the raw-data adapter.
	 */
	public static void mapServerMonitors(List<Object[]> instanceRows) throws Exception{
		Long insId, appId;
		String host, ipAddress, uuid, cloudId, fqdn, cloudType, serverId;
		Map<String, Map<String, Long>> resourcesList = new HashMap<>();
		List<Long> mappedAPMInstanceList = new ArrayList<>();
		List<String> queries = new ArrayList<>();
		resourcesList.put("EC2Instance", getResourceDetailsForResourceType("EC2Instance"));
		resourcesList.put("Docker Container", getResourceDetailsForResourceType("Docker Container"));
		resourcesList.put("KUBERNETES", getKubernetesResources());
		resourcesList.put("AzureVirtualMachine", getAzureResources());
		List<Object[]> serverMonitorIds = getserverMonitorResources();
		for(Object[] instanceRow : instanceRows){
			insId = (instanceRow[0] != null) ? StringUtils.getAsLong(instanceRow[0]) : -1L;
			appId = (instanceRow[1] != null) ? StringUtils.getAsLong(instanceRow[1]) : -1L;
			host  = (instanceRow[2] != null) ? instanceRow[2].toString() : "";
			ipAddress  = (instanceRow[3] != null) ? instanceRow[3].toString() : "";		
			uuid  = (instanceRow[4] != null) ? instanceRow[4].toString() : "";
			cloudId  = (instanceRow[5] != null) ? instanceRow[5].toString() : "";
			fqdn  = (instanceRow[6] != null) ? instanceRow[6].toString() : "";
			cloudType  = (instanceRow[7] != null) ? instanceRow[7].toString() : "";
			// The container check compares cloudType to "Docker" ignoring case; the cloud VM check
			// below lower-cases both sides before the contains test.
			boolean isDocker = cloudType !=null && cloudType.equalsIgnoreCase("Docker") ? true : false;
			serverId = null;			
			if (isDocker) {
				serverId = getServerIdFromResourceList(resourcesList.get("Docker Container"), host);
				if((serverId == null || ("null").equals(serverId))) {
					serverId = getServerIdFromResourceList(resourcesList.get("KUBERNETES"), host);
				}
			} else if(cloudType!= null && cloudType.toLowerCase().contains("AZURE".toLowerCase())) {
				serverId = getServerIdFromResourceList(resourcesList.get("AzureVirtualMachine"), host);
			}
			if((serverId == null || ("null").equals(serverId)) && cloudId !=null && !cloudId.isEmpty()) {
				serverId = getServerIdFromResourceList(resourcesList.get("EC2Instance"), cloudId);
			}
			if((serverId == null || ("null").equals(serverId))) {
				serverId = getMatchedHostId(serverMonitorIds, host, fqdn,ipAddress);
			}
			// A match queues the server-id update and drops the application's cached info, so the
			// next read reflects the new mapping.
			if(serverId != null && !("null").equals(serverId) && !serverId.isEmpty()) {			
				String query = SQLQueryAPI.getSQLString("update.instance.serverid", new Object[]{serverId,insId});
				queries.add(query);
				mappedAPMInstanceList.add(insId);
				String appInfoCacheKey = APMInsightCacheAPI.getCacheKeyWithUserId("APPLICATION_INFO_MAP");
				APMInsightCacheAPI.removeFromMap(appInfoCacheKey, appId);
				APMInsightCacheAPI.removeFromCache(APMInsightCacheAPI.getCacheKeyWithId("APPLICATION_INFO_OBJECT", appId));
			}
	  	}
		if (!mappedAPMInstanceList.isEmpty() && !queries.isEmpty()) {
			SQLQueryAPI.executeUpdateSQLsInNONTxn(queries, SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
			APMInsightLogger.getClientLogger().log(Level.FINE,"Successfully mapped "+mappedAPMInstanceList.size()+" APM Instances to Server monitors");
		} else {
			APMInsightLogger.getClientLogger().log(Level.FINE,"No Server monitors are mapped to APM Instances");
		}			
	}

	/**
	 * Returns milestones of the monitor whose marker time falls in the pair's range. Rows are [id,
	 * marker time in ms, label, notes]; null label or notes become "". The marker time is given
	 * both ISO-formatted and in ms. A null monitor id gives an empty object.
	 */
	public static JSONObject getMilestoneDetails(Long monitorId,Long[] timePair){
		JSONObject details = new JSONObject();
		SimpleDateFormat formatter = I18NHandlerApi.getISOFormatter();
		try{
			if(monitorId != null){
			    String sqlQuery = SQLQueryAPI.getSQLString("get.milestones.bymarkertime", new Object[] {monitorId, timePair[0], timePair[1]});
				List<Object[]> milestoneList = SQLQueryAPI.getAsListOfArray(sqlQuery, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
				JSONArray array = new JSONArray();
				for (Object[] list : milestoneList){
					JSONObject temp = new JSONObject();
					temp.put("milestoneId",StringUtils.getAsLong(list[0]));
					temp.put("marker_time",formatter.format(new Date(StringUtils.getAsLong(list[1]))));
					temp.put("label",list[2]!=null ? list[2] : "");
					temp.put("notes", list[3]!=null ? list[3] : "");
					temp.put("marker_time_in_millis",StringUtils.getAsLong(list[1]));
					array.add(temp);
				}
				details.put("total_count",milestoneList.size());
				details.put("milestone_list",array);
			}
		} catch(Exception e){
			AMLog.debug("APMInsightserverUtil :: getMilestoneDetails :: Exception while retrieving milestone details: " + e.getMessage());
		}
		return details;
	}
	/**
	 * Reads the cache first and the database on a miss; only positive ids are cached, stored as
	 * strings. Returns -1 when neither source has a positive id or on failure.
	 */
	public static Long getKeyTxnMonIdForTxnId(Long txnId){
		Long keyTxnId = -1L;
		try{
			String cacheKey = APMInsightCacheAPI.getCacheKeyWithUserId("TXNID_VS_KEYTXN_MO_ID");
			keyTxnId = StringUtils.getAsLong(APMInsightCacheAPI.getMapValue(cacheKey,txnId));
			if(keyTxnId > 0){
				return keyTxnId;
			}
			String query = SQLQueryAPI.getSQLString("get.keytxn.id.by.txnid", new Object[]{txnId});
			keyTxnId = StringUtils.getAsLong(SQLQueryAPI.getFirstValue(query, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter()));
			if(keyTxnId > 0){
				APMInsightCacheAPI.addToMap(cacheKey, String.valueOf(txnId), String.valueOf(keyTxnId));
			}
		} catch(Exception e){
			APMInsightLogger.getLogger().log(Level.SEVERE, "Exception in getting key transaction monitor id for transaction id : "+txnId,e);
		}
		return keyTxnId;
	}

	/**
	 * Returns the mapped RUM monitor's agent properties plus its "resourceid", or null when no
	 * positive id is mapped or a failure occurs.
	 */
	public static JSONObject getMappedRUMApplication(Long monitorId){
		try {
				String query = SQLQueryAPI.getSQLString("get.mappedrum.resourceid",new Object[]{monitorId, Constants.getEMBEDPrimaryTypes()});
				Long rumId = (Long)SQLQueryAPI.getFirstValue(query, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
				if (rumId != null && rumId > 0){
					Properties argsValues = RUMUtil.getAgentProperitesOfResource(Math.toIntExact(rumId));
					JSONObject appInfo = new JSONObject();
					for(String key : argsValues.stringPropertyNames()){
						appInfo.put(key,argsValues.getProperty(key));
					}
					appInfo.put("resourceid",rumId);
					return appInfo;
				}
				else{
					APMInsightLogger.getClientLogger().log(Level.FINE,"[APMInsightServerUtil] :: [getMappedRUMApplication] :: No RUM Monitor is Mapped for APMInsight Application "+monitorId);
				}
		} catch (Exception e){
			APMInsightLogger.getClientLogger().log(Level.SEVERE,"[APMInsightServerUtil] :: [getMappedRUMApplication] :: Exception while fetching APMInsight Mapped RUM Monitor details",e);			
		}
		return null;
	}
	
	/**
	 * True when at least one instance of the application has a high enough agent: Java 6.4 or
	 * later, PHP 4.4 or later, or .NET 7.1 or later. For example, a Java agent at 6.3 does not
	 * qualify and a PHP agent at 4.5 does. An instance whose info cannot be loaded counts as not
	 * qualifying.
	 */
	public static boolean isRUMOptionAllowed(Long applicationId){
		try {
			ApplicationInfo appInfo = APMInsightDBUtil.getApplicationInfo(applicationId);
			if(appInfo == null || appInfo.getInstanceIds() == null) {
				return false;
			}
			return Arrays.stream(appInfo.getInstanceIds()).anyMatch(insId -> {
				InstanceInfo iInfo = null;
				try{
					iInfo = APMInsightDBUtil.getInstanceInfoForInsId(insId);
				}
				catch (Exception e1){
					APMInsightLogger.getClientLogger().log(Level.SEVERE,"[APMInsightServerUtil] :: [isRUMOptionAllowed] :: Exception while fetching Instance details",e1);
				}
				if (iInfo == null) return false;
				InstanceType iType = iInfo.getiType();	
				float agentVersion = iInfo.getAgentVersion();	
				boolean isJavaAgent  = iType.isJava() && agentVersion >= 6.4F;    
                boolean isPhpAgent   = iType.isPhp() && agentVersion >= 4.4F;
                boolean isDotnetAgent   = iType.isDotnet() && agentVersion >= 7.1F;

				return isJavaAgent || isPhpAgent || isDotnetAgent;
			});
		} catch (Exception e) {
			APMInsightLogger.getClientLogger().log(Level.SEVERE,"[APMInsightServerUtil] :: [isRUMOptionAllowed] :: Exception while checking if the APMInsight Application is supported for Auto RUM Injection",e);
		}
		return false;
	}

	/**
	 * A true argument always gives false without reading config. Otherwise the application
	 * config's RUM-injection value is returned, with false when the config or the value is null.
	 */
	public static boolean isRumInjectionAllowed(Long applicationId, boolean isrumInjectionAllowed) {
		ApplicationConfig applicationConfig = isrumInjectionAllowed ? null : InsightUtilApi.getAppConfig(applicationId);
		return !isrumInjectionAllowed && (applicationConfig !=null && applicationConfig.isRumInjectionEnabled() != null)? applicationConfig.isRumInjectionEnabled(): false;
	}

	public static boolean isAPMInsightFSOAgentEnabled(){
		return true;
	}

	/**
	 * Schedules the migration task to start 5 seconds later when the migration flag is not yet
	 * set. The "Ended" line is logged right after scheduling, before the task runs.
	 */
	public static void initiateJVMMigrationTask() {
		try {
			if(!DBUtil.getGlobalConfigValueAsBooleanFromDB("apminsight.collector.upgrade.jvm.migration")) {
				APMInsightLogger.getLogger().warning("APMInsight JVM Table Migration Started");
				ExecutorsUtil.getSingleThreadScheduledExecutor().schedule(APMInsightHandler.getAPMInsightJVMMigrationTask(), 5, TimeUnit.SECONDS);
				APMInsightLogger.getLogger().warning("APMInsight JVM Table Migration Ended");
			}
		} catch (Exception e) {
			APMInsightLogger.getLogger().log(Level.SEVERE,"[APMInsightServerUtil] : [initiateJVMMigrationTask] Exception occurred while executing the task",e);
		}
	}

	/**
	 * Column names from the raw-data database are kept only when they pass the column-name pattern
	 * check, then joined as an unquoted comma list for the insert-select.
	 */
	public static String getColumnsForTableMigration(String tableName) throws Exception {
		String query = SQLQueryAPI.getSQLString("get.column.name", new Object[]{tableName});
		List<String> columnList = SQLQueryAPI.getAsListOfString(query,1, SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
		List<String> validColumns = new ArrayList<>();
		for(String column : columnList) {
			String validated = AMSecurityUtil.matchColumnNamePattern(column);
			if(validated != null) validColumns.add(validated);
		}
		return StringUtils.getAsCSV(validColumns, false);
	}
	/**
	 * Serializes migrateJVMTables so two runs cannot copy or drop the same tables at once.
	 */
	private static final Object JVM_MIGRATION_LOCK = new Object();
	/**
	 * One hour in milliseconds; a thread profile recorded more recently than this is reused
	 * instead of starting a new one.
	 */
	private static final long THREAD_PROFILE_COOLDOWN_MS = 3600000L;

	/**
	 * Skipped on a fresh start and when both flags are already set. Data migration runs first and
	 * sets its flag only after every insert succeeds, so a failed run is retried on a later call.
	 * Old tables are dropped only after migration is marked done, and with no old tables nothing
	 * happens.
	 */
	public static void migrateJVMTables() {
		try {
			synchronized (JVM_MIGRATION_LOCK) {
				if (NmsUtil.isFreshStart()) return;
				boolean migrationDone = DBUtil.getGlobalConfigValueAsBooleanFromDB("apminsight.collector.upgrade.jvm.migration");
				boolean deletionDone  = DBUtil.getGlobalConfigValueAsBooleanFromDB("apminsight.collector.upgrade.jvm.table.deletion");
				if (migrationDone && deletionDone) return;
				String userId = String.valueOf(InsightUtilApi.getActualUserId());
				String oldQuery = SQLQueryAPI.getSQLString("get.jvm.oldtables", new Object[]{userId});
				java.util.List<String> oldTableList = SQLQueryAPI.getAsListOfString(oldQuery, 1, SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
				if (oldTableList == null || oldTableList.isEmpty()) {
					AMLog.debug("APMInsightServerUtil :: migrateJVMTables :: No old JVM tables found for migration.");
					return;
				}
				if (!migrationDone && performJVMDataMigration(userId, oldTableList)) {
					migrationDone = true;
				}
				if (migrationDone && !deletionDone) {
					performOldTableDeletion(userId, oldTableList);
				}
			}
		} catch (Exception e) {
			AMLog.debug("APMInsightServerUtil :: migrateJVMTables :: Unexpected exception: " + e.getMessage(), e);
		}
	}

	private static boolean performJVMDataMigration(String userId, java.util.List<String> oldTableList) {
		try {
			// The lazy group stops at the first "_raw", "_hr" or "_dly" that is followed by an
			// underscore and a digit: "apm_jvm_gc_hr_5" gives prefix "apm_jvm_gc_hr". When two old
			// tables share a prefix, the later one replaces the earlier in the map.
			java.util.regex.Pattern prefixPattern = java.util.regex.Pattern.compile("^(apm_jvm_.*?_(raw|hr|dly))_\\d");
			Map<String, String> prefixToOldTable = new HashMap<>();
			Map<String, String> columnMappings = new HashMap<>();
			for (String oldTable : oldTableList) {
				java.util.regex.Matcher m = prefixPattern.matcher(oldTable);
				if (!m.find()) continue;
				String prefix = m.group(1);
				prefixToOldTable.put(prefix, oldTable);
				// Only old tables with at least one valid column get a mapping, which
				// buildMigrationQueries needs before it will emit an insert.
				String cols = getColumnsForTableMigration(oldTable);
				if (cols != null && !cols.isEmpty()) {
					columnMappings.put(oldTable, cols);
				}
			}
			String newQuery = SQLQueryAPI.getSQLString("get.jvm.newtables", new Object[]{userId});
			java.util.List<String> newTableList = SQLQueryAPI.getAsListOfString(newQuery, 1, SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
			if (newTableList == null || newTableList.isEmpty()) {
				AMLog.debug("APMInsightServerUtil :: performJVMDataMigration :: No new JVM tables found for migration.");
				return false;
			}
			java.util.List<String> migrationQueries = buildMigrationQueries(newTableList, prefixToOldTable, columnMappings);
			// No matching pair of old and new tables means nothing to copy, and the migration flag
			// stays unset.
			if (migrationQueries.isEmpty()) return false;
			SQLQueryAPI.executeUpdateSQLsInNONTxn(migrationQueries, SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
			AMLog.debug("APMInsightServerUtil :: performJVMDataMigration :: Successfully migrated JVM data to new tables.");
			DBUtil.insertOrUpdateGlobalConfigValue("apminsight.collector.upgrade.jvm.migration", "true");
			return true;
		} catch (Exception e) {
			AMLog.debug("APMInsightServerUtil :: performJVMDataMigration :: JVM table migration FAILED: " + e.getMessage(), e);
			return false;
		}
	}

	/**
	 * Pairs each new table with the old table of the same prefix and emits one insert-select per
	 * pair. New tables with no prefix match, no old table or no usable columns are skipped.
	 */
	private static java.util.List<String> buildMigrationQueries(java.util.List<String> newTableList,
			Map<String, String> prefixToOldTable, Map<String, String> columnMappings) throws Exception {
		java.util.List<String> migrationQueries = new java.util.ArrayList<>();
		java.util.regex.Pattern prefixPattern = java.util.regex.Pattern.compile("^(apm_jvm_.*?_(raw|hr|dly))_\\d");
		for (String newTable : newTableList) {
			java.util.regex.Matcher m = prefixPattern.matcher(newTable);
			if (!m.find()) continue;
			String oldTable = prefixToOldTable.get(m.group(1));
			if (oldTable == null) continue;
			String cols = columnMappings.get(oldTable);
			if (cols == null || cols.isEmpty()) continue;
			// The application id is the text after the last underscore: "apm_jvm_memory_raw_3"
			// gives "3".
			String appId = newTable.substring(newTable.lastIndexOf('_') + 1);
			migrationQueries.add(SQLQueryAPI.getSQLString("insert.jvm.data", new Object[]{newTable, cols, cols, oldTable, appId}));
		}
		return migrationQueries;
	}

	/**
	 * Limits each IN list when deleting partition rows: 250 tables give three deletes of 100, 100
	 * and 50 names.
	 */
	private static final int PARTITION_DELETE_BATCH_SIZE = 100;

	/**
	 * Drops every old table, then deletes their partition records in batches, all in one
	 * non-transactional run. The deletion flag is set only when a re-query finds no old tables
	 * left; otherwise the next run tries again. Failures are logged.
	 */
	private static void performOldTableDeletion(String userId, java.util.List<String> oldTableList) {
		try {
			java.util.List<String> deleteQueries = new java.util.ArrayList<>();
			for (String oldTable : oldTableList) {
				deleteQueries.add(SQLQueryAPI.getSQLString("drop.table", new Object[]{oldTable}));
			}
			for (int i = 0; i < oldTableList.size(); i += PARTITION_DELETE_BATCH_SIZE) {
				java.util.List<String> batch = oldTableList.subList(i, Math.min(i + PARTITION_DELETE_BATCH_SIZE, oldTableList.size()));
				deleteQueries.add("DELETE FROM apm_partitioninfo WHERE PARTITIONEDTABLE IN (" + StringUtils.getAsCSV(batch, true) + ")");
			}
			if (!deleteQueries.isEmpty()) {
				SQLQueryAPI.executeUpdateSQLsInNONTxn(deleteQueries, SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
				AMLog.debug("APMInsightServerUtil :: performOldTableDeletion :: Successfully deleted old JVM tables.");
				String oldQuery2 = SQLQueryAPI.getSQLString("get.jvm.oldtables", new Object[]{userId});
				java.util.List<String> remainingTables = SQLQueryAPI.getAsListOfString(oldQuery2, 1, SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
				if (remainingTables != null && !remainingTables.isEmpty()) {
					AMLog.debug("APMInsightServerUtil :: migrateJVMTables :: JVM table deletion verification failed - " + remainingTables.size() + " tables still exist");
				} else {
					DBUtil.insertOrUpdateGlobalConfigValue("apminsight.collector.upgrade.jvm.table.deletion", "true");
				}
			}
		} catch (Exception e) {
			AMLog.debug("APMInsightServerUtil :: migrateJVMTables :: JVM table deletion FAILED: " + e.getMessage(), e);
		}
	}

	/**
	 * Builds a multi-attribute query for one resource. The inner union reads the tablePrefix
	 * tables with filters for error codes, memory pool and time; the outer select shapes the
	 * result. With an aggregate function and a range, primary 0 and a positive interval give one
	 * row per time bucket; otherwise one row per resource. Attributes in
	 * AGGREGATION_REQUIRED_ATTRS, or extra error columns, group by resource and time. Otherwise
	 * the columns are passed through. Equal start and end times request the latest single polled
	 * row.
	 */
	public static String getAPMInsightMultiAttrMetricQuery(List<Long> columnsForQuery, long resId, String columnsToQuery,
															String tablePrefix, String resIdCol, String colTimeCol,
															long startTime, long endTime, String monType,
															String aggregateFunction, long interval, int primary,
															String sortOrder, Long sortByAttrId, int limit) {
		String metricQuery = "";
		String resourceIDValidation = resIdCol + " = " + resId;
		Boolean isSecondaryMO = AMSecondaryManagedObjectUtil.isSecondLevelSupportedMO(monType);
		// For a secondary transaction monitor the resource filter uses the underlying transaction
		// id.
		if (isSecondaryMO && ResourceType.TRANSACTION.getName().equalsIgnoreCase(monType)) {
			Long txnId = APMInsightDBUtil.getTxnIdForKeyTxnMon(resId);
			resourceIDValidation = resIdCol + "=" + txnId;
		}
		List<String> attributeNames = Arrays.asList(columnsToQuery.split(","))
			.stream()
			.map(String::trim)
			.filter(s -> !s.isEmpty())
			.collect(Collectors.toList());
		StringBuilder conditionBuilder = new StringBuilder();
		StringBuilder additionalQueryColumns = new StringBuilder();
		String innerGroupByCondition = "";
		List<String> columnsForQueryStr = columnsForQuery.stream().map(String::valueOf).collect(Collectors.toList());
		// The constant arrays hold attribute ids as strings, so the requested ids are compared in
		// String form.
		boolean hasFourxxAttr = !Collections.disjoint(Arrays.asList(Constants.FOURXX_ATTRIBUTE_IDS), columnsForQueryStr);
		boolean hasFivexxAttr = !Collections.disjoint(Arrays.asList(Constants.FIVEXX_ATTRIBUTE_IDS), columnsForQueryStr);
		boolean hasErrorCountValueAttr = !Collections.disjoint(Arrays.asList(Constants.ERRORCOUNTVALUE_ATTRIBUTE_IDS), columnsForQueryStr);	
		// Extra sums split error counts into 4xx and 5xx per group, so both can be returned from
		// one scan.
		if ("apm_errors_raw".equals(tablePrefix)) {
			if (hasFourxxAttr) {
				additionalQueryColumns.append(" , SUM(CASE WHEN TRANSACTIONID = 0 AND EXCEPTIONID >= 400 AND EXCEPTIONID < 500 THEN COUNT ELSE 0 END) AS fourxxCount");
			}
			if (hasFivexxAttr) {
				additionalQueryColumns.append(" , SUM(CASE WHEN TRANSACTIONID = 0 AND EXCEPTIONID >= 500 AND EXCEPTIONID < 600 THEN COUNT ELSE 0 END) AS fivexxCount");
			}
			if (hasErrorCountValueAttr) {
				conditionBuilder.append(" WHERE ISERRORCODE = 1 AND TRANSACTIONID = 0");
			} else {
				// When no error-count-value attribute is requested, the filter keeps the 4xx
				// range (400 to 499) if only 4xx attributes are present, the 5xx range (500 to
				// 599) if no 4xx attribute is present, and both ranges (400 to 599) when 4xx and
				// 5xx are requested together.
				int lowerBound = hasFourxxAttr ? 400 : 500;			
				int upperBound = (hasFourxxAttr && !hasFivexxAttr) ? 500 : 600;
				conditionBuilder.append(" WHERE exceptionid >= ").append(lowerBound).append(" AND exceptionid < ").append(upperBound).append(" AND ISERRORCODE = 1 AND TRANSACTIONID = 0");
			}
		} 
		// Only pool type 0 rows are read from the memory table.
		if("apm_jvm_memory_metrics_raw".equals(tablePrefix)) {
			conditionBuilder.append(" WHERE pooltype = 0 ");
		}
		StringBuilder innerConditions = new StringBuilder();
		boolean hasWhereClause = conditionBuilder.length() > 0;
		if(hasWhereClause) {
			innerConditions.append(conditionBuilder);
			innerConditions.append(" AND ").append(resourceIDValidation);
		} else {
			innerConditions.append(" WHERE ").append(resourceIDValidation);
		}		
		// Equal start and end times mean a polled read, so no time range is added here.
		if (startTime != endTime) {
			innerConditions.append(" AND ").append(colTimeCol).append(" >= ").append(startTime);
			innerConditions.append(" AND ").append(colTimeCol).append(" <= ").append(endTime);
		}
		
		// Aggregation needs both a function name and a real range; a polled read never aggregates.
		boolean needsAggregation = !StringUtils.isEmptyString(aggregateFunction) && startTime != endTime;
		boolean isTimeSeriesGraph = (primary == 0) && needsAggregation;
		boolean hasAggregationRequiredAttr = attributeNames.stream()
			.map(String::toUpperCase)
			.anyMatch(AGGREGATION_REQUIRED_ATTRS::contains);
		String timeBucketExpr = "";
		boolean hasAdditionalAggregates = additionalQueryColumns.length() > 0;
		String rawColumnQuery;
		if (isTimeSeriesGraph && interval > 0) {
			
			rawColumnQuery = APMInsightCommonUtil.getAggregatedRawColumnQuery(attributeNames);
			// Buckets are interval minutes wide: with interval 5 the width is 300000 ms, and a
			// time of 1000123 gives floor(3.33) * 300000 = 900000.
			timeBucketExpr = "(FLOOR((" + colTimeCol + ") / (" + interval + "*60*1000)) * " + interval + "*60*1000)";
			innerGroupByCondition = " GROUP BY " + resIdCol + ", " + timeBucketExpr;
		} else if (needsAggregation) {
			
			rawColumnQuery = APMInsightCommonUtil.getAggregatedRawColumnQuery(attributeNames);
			innerGroupByCondition = " GROUP BY " + resIdCol;
		} else if (hasAggregationRequiredAttr || hasAdditionalAggregates) {
			
			rawColumnQuery = APMInsightCommonUtil.getAggregatedRawColumnQuery(attributeNames);
			innerGroupByCondition = " GROUP BY " + resIdCol + ", " + colTimeCol;
		} else {			
			rawColumnQuery = APMInsightCommonUtil.getColumnQuery(columnsToQuery);
		}
		StringBuilder columnDetailsBuilder = new StringBuilder();
		columnDetailsBuilder.append(resIdCol);
		if (!StringUtils.isEmptyString(rawColumnQuery)) {
			columnDetailsBuilder.append(",").append(rawColumnQuery);
		}		
		if (isTimeSeriesGraph && !StringUtils.isEmptyString(timeBucketExpr)) {
			columnDetailsBuilder.append(",").append(timeBucketExpr).append(" AS time_bucket");
		} else if (!needsAggregation) {
			columnDetailsBuilder.append(",").append(colTimeCol);
		}
		columnDetailsBuilder.append(additionalQueryColumns);		
		if (!StringUtils.isEmptyString(innerGroupByCondition)) {
			innerConditions.append(innerGroupByCondition);
		} else if(additionalQueryColumns.length() > 0 ) {
			innerConditions.append(" GROUP BY ").append(resIdCol).append(",").append(colTimeCol);
		}
		String columnDetails = columnDetailsBuilder.toString();

		String query = APMInsightServerUtil.getAPMInsightQuery(columnDetails, resId, tablePrefix, startTime, endTime, innerConditions.toString(), isSecondaryMO);
		
		if (!StringUtils.isEmptyString(query)) {
			String outerColumns;
			String outerGroupByClause = "";
			// Minutes in the range, passed to the summed expressions: start 0 and end 3600000 give
			// 60, and a range under one minute gives 1.
			long timeIntervalMinutes = (endTime - startTime) / (60 * 1000);
			if (timeIntervalMinutes <= 0) {
				timeIntervalMinutes = 1;
			}			
			if (needsAggregation) {
				outerColumns = APMInsightCommonUtil.getInsightExpressionColumnsQueryWithSum(attributeNames, timeIntervalMinutes);
				if (isTimeSeriesGraph) {
					outerGroupByClause = " GROUP BY " + resIdCol + ", time_bucket";
				} else {
					outerGroupByClause = " GROUP BY " + resIdCol;
				}
			} else if (hasAggregationRequiredAttr) {
				outerColumns = APMInsightCommonUtil.getInsightExpressionColumnsQueryWithSum(attributeNames, timeIntervalMinutes);
				outerGroupByClause = " GROUP BY " + resIdCol + ", " + colTimeCol;
			} else {
				outerColumns = columnsToQuery;
			}
			// For the errors table, the requested error columns replace the outer columns and sum
			// the inner per-group counts. Outside time-series mode, the grouping is reset to match
			// the aggregation mode.
			if ("apm_errors_raw".equals(tablePrefix)) {
				List<String> outerColumnsList = new ArrayList<>();
				if (hasFourxxAttr) {
					outerColumnsList.add("SUM(fourxxCount) AS \"4XXERRORCOUNT\"");
				}
				if (hasFivexxAttr) {
					outerColumnsList.add("SUM(fivexxCount) AS \"5XXERRORCOUNT\"");
				}
				if (hasErrorCountValueAttr) {
					outerColumnsList.add("SUM(COUNT) AS ERRORCOUNTVALUE");
				}
				if (!outerColumnsList.isEmpty()) {
					outerColumns = String.join(",", outerColumnsList);
					if (!isTimeSeriesGraph) {
						if (needsAggregation) {
							outerGroupByClause = " GROUP BY " + resIdCol;
						} else {
							outerGroupByClause = " GROUP BY " + resIdCol + ", " + colTimeCol;
						}
					}
				}
			}
			String orderByClause = "";
			String collectionTimeExpr;
			boolean isPolledData = startTime == endTime;

			if (isPolledData) {
				collectionTimeExpr = colTimeCol + " AS collection_time";
			} else if (isTimeSeriesGraph) {
				collectionTimeExpr = "time_bucket AS collection_time";
			} else if (needsAggregation) {
				collectionTimeExpr = "";
			} else {
				collectionTimeExpr = colTimeCol + " AS collection_time";
			}
			// Any sort order other than "DESC" (in any case) sorts ascending.
			String sortDirection = (sortOrder != null && sortOrder.equalsIgnoreCase("DESC")) ? "DESC" : "ASC";

			if (isPolledData) {
				orderByClause = " ORDER BY " + colTimeCol + " DESC";
			} else if (sortByAttrId != null && sortByAttrId > 0) {
				String sortAttrName = AttributesGlobalCache.getAttributeName(sortByAttrId);
				if (sortAttrName != null && !sortAttrName.isEmpty()) {
					String escapedCol = DBQueryUtil.escapeDBColumn(sortAttrName.toUpperCase());
					// SQL Server lacks NULLS LAST, so a CASE term orders nulls after values for
					// the same effect.
					if (DBQueryUtil.isMssql()) {
						orderByClause = " ORDER BY CASE WHEN " + escapedCol + " IS NULL THEN 1 ELSE 0 END, " + escapedCol + " " + sortDirection;
					} else {
						orderByClause = " ORDER BY " + escapedCol + " " + sortDirection + " NULLS LAST";
					}
				}
			} else if (isTimeSeriesGraph) {
				orderByClause = " ORDER BY collection_time";
			}
			StringBuilder metricQueryBuilder = new StringBuilder();
			// A polled read always returns one row; otherwise a non-positive limit adds no limit.
			// SQL Server takes it as TOP after select, other databases as a trailing LIMIT.
			int effectiveLimit = isPolledData ? 1 : limit;
			if(effectiveLimit > 0 && DBQueryUtil.isMssql()) metricQueryBuilder.append("select TOP ").append(effectiveLimit).append(" ");
			else metricQueryBuilder.append("select ");
			metricQueryBuilder.append(resIdCol).append(",").append(outerColumns);
			if (!StringUtils.isEmptyString(collectionTimeExpr)) {
				metricQueryBuilder.append(",").append(collectionTimeExpr);
			}
			metricQueryBuilder.append(" from (").append(query).append(") as ").append(tablePrefix).append(outerGroupByClause).append(orderByClause);
			if(effectiveLimit > 0 && !DBQueryUtil.isMssql()) metricQueryBuilder.append(" LIMIT ").append(effectiveLimit);
			metricQuery = metricQueryBuilder.toString();
		}
		return metricQuery;
	}

	/**
	 * Produces "ins1 (App Name: shop)" from "ins1" and "shop"; updateAPMiChildDisplayNames
	 * rewrites the part after "App Name: ".
	 */
	public static String formatInstanceDisplayName(String insName, String appName) {
		return insName + " (App Name: " + appName + ")";
	}

	/**
	 * Reads the alarm time (TTIME) and entity id from the alarm's replacement values, loads the
	 * action's settings, installs the API key in a thread-local, and resolves the alarm resource
	 * to an instance or application. Within the one-hour cooldown the earlier profile URL is
	 * reused; otherwise the profiler is invoked. The mail is built only when a resource was
	 * resolved. The finally block restores the previous key, or removes it when none was saved,
	 * including after the early return for a missing key.
	 */
	public static void executeThreadProfileAction(int actionID, String alarmResId, Hashtable additionalInfo) {
		long colTime = 0L;
		String referenceID = null;
		if (additionalInfo != null) {
			HashMap replacevals = (HashMap) additionalInfo.get("replacevalues");
			if (replacevals != null) {
				Object ttime = replacevals.get("TTIME");
				// A TTIME that is not a Long becomes 0, which later stops the debug record from
				// being written.
				colTime = (ttime instanceof Long) ? (long) ttime : 0L;
				referenceID = (String) replacevals.get("entityId");
			}
		}
		String savedApiKey = null;
		try {
			int[] actionConfig = loadThreadProfileActionConfig(actionID);
			int topN = actionConfig[0];
			int durationMins = actionConfig[1];
			String apiKey = resolveProfilerApiKey(actionID);
			if (apiKey == null) return;
			try {
				savedApiKey = (String) ThreadLocalsPropagator.userApiKey.get();
				ThreadLocalsPropagator.userApiKey.set(apiKey);
			} catch (Throwable t) {
				AMLog.debug("[executeThreadProfileAction] warning: unable to set API key in thread-local: " + t.getMessage());
			}

			Long[] target = resolveProfilerTarget(alarmResId);
			Long resourceId = target[0];
			boolean isApplicationAlarm = Long.valueOf(1).equals(target[1]);

			if (resourceId != null) {
				String existingUrl = getProfilerCooldownUrl(resourceId, actionID);
				boolean cooldownSkipped = existingUrl != null;
				String profileViewURL = cooldownSkipped
						? existingUrl
						: invokeProfilerAndRecordDebugInfo(resourceId, isApplicationAlarm, durationMins, topN, referenceID, colTime, actionID);
				sendThreadProfileActionEmail(additionalInfo, resourceId, profileViewURL, durationMins, colTime, actionID, cooldownSkipped);
			}

		} catch (Exception e) {
			AMLog.debug("[executeThreadProfileAction] error for actionId=" + actionID + ": " + e.getMessage());
		} finally {
			try {
				if (savedApiKey != null) {
					ThreadLocalsPropagator.userApiKey.set(savedApiKey);
				} else {
					ThreadLocalsPropagator.userApiKey.remove();
				}
			} catch (Throwable t) {
				AMLog.debug("[executeThreadProfileAction] warning: unable to clean up thread-local API key: " + t.getMessage());
			}
		}
	}

	/**
	 * The DELAY column is read as the top-N count and COUNT as the duration in minutes; an unknown
	 * action id gives {0, 0}.
	 */
	private static int[] loadThreadProfileActionConfig(int actionID) throws Exception {
		int topN = 0;
		int durationMins = 0;
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select DELAY,COUNT from AM_JREACTIONS where ID = ?");
			ps.setInt(1, actionID);
			rs = ps.executeQuery();
			if (rs.next()) {
				topN = rs.getInt("DELAY");
				durationMins = rs.getInt("COUNT");
			}
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return new int[]{topN, durationMins};
	}

	/**
	 * The sync key is preferred and the admin user's API key is the fallback; when both are
	 * missing or empty, the action is skipped.
	 */
	private static String resolveProfilerApiKey(int actionID) {
		String syncKey = Constants.getSyncKey();
		String apiKey = (syncKey != null && !syncKey.isEmpty()) ? syncKey : UserUtil.getAPIKeyForUser("admin");
		if (apiKey == null || apiKey.isEmpty()) {
			AMLog.debug("[executeThreadProfileAction] no API key available; skipping profiler request for actionId=" + actionID);
			return null;
		}
		return apiKey;
	}

	/**
	 * Looks the alarm id up as a Java or .NET instance id and as an application id in one UNION
	 * ALL query. The first row returned decides, and the query has no ORDER BY. Returns {id, 1}
	 * for an application, {id, 0} for an instance, and {null, 0} for a null or "0" id, no match or
	 * a failure.
	 */
	private static Long[] resolveProfilerTarget(String alarmResId) {
		if (alarmResId == null || alarmResId.equals("0")) return new Long[]{null, 0L};
		PreparedStatement apmPs = null;
		ResultSet apmrs = null;
		try {
			apmPs = AMConnectionPool.getPreparedStatement(
				"SELECT RESOURCEID, 'ins' AS RESTYPE FROM APM_INSTANCES WHERE TYPE IN ('JAVA', 'DOTNET') AND RESOURCEID=? " +
				"UNION ALL " +
				"SELECT APPLICATIONID AS RESOURCEID, 'app' AS RESTYPE FROM APM_INSTANCES WHERE TYPE IN ('JAVA', 'DOTNET') AND APPLICATIONID=?");
			long parsedResId = AMSecurityUtil.parseLong(alarmResId);
			apmPs.setLong(1, parsedResId);
			apmPs.setLong(2, parsedResId);
			apmrs = apmPs.executeQuery();
			if (apmrs.next()) {
				long resourceId = apmrs.getLong("RESOURCEID");
				long isApp = "app".equals(apmrs.getString("RESTYPE")) ? 1L : 0L;
				return new Long[]{resourceId, isApp};
			}
		} catch (Exception e) {
			AMLog.debug("[executeThreadProfileAction] error resolving alarmResId=" + alarmResId + ": " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(apmrs, apmPs);
		}
		return new Long[]{null, 0L};
	}

	/**
	 * Returns the newest thread-profile URL recorded for the resource within the last hour, or
	 * null when there is none or the check fails.
	 */
	private static String getProfilerCooldownUrl(Long resourceId, int actionID) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			long cooldownThreshold = System.currentTimeMillis() - THREAD_PROFILE_COOLDOWN_MS;
			ps = AMConnectionPool.getPreparedStatement(
				"SELECT URL FROM AM_MONITOR_DEBUG_INFO WHERE RESOURCEID=? AND TYPE='Thread Profile' AND COLLECTIONTIME>=? ORDER BY COLLECTIONTIME DESC");
			ps.setLong(1, resourceId);
			ps.setLong(2, cooldownThreshold);
			rs = ps.executeQuery();
			if (rs.next()) {
				AMLog.debug("[executeThreadProfileAction] skipping profiler request - already triggered within last 1 hour for resourceId=" + resourceId + " actionId=" + actionID);
				return rs.getString("URL");
			}
		} catch (Exception e) {
			AMLog.debug("[executeThreadProfileAction] error checking cooldown for resourceId=" + resourceId + ": " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return null;
	}

	/**
	 * Sends the profiler request through the registered handle, with a JSON body of "duration" and
	 * "n_value". For instance 42 the request URI is "/apminsight/ins/42/profiler". On success the
	 * view URL is recorded and returned; a missing handle or a failed call returns null. An
	 * InvocationTargetException is unwrapped so that the log shows the underlying cause.
	 */
	private static String invokeProfilerAndRecordDebugInfo(Long resourceId, boolean isApplicationAlarm, int durationMins, int topN, String referenceID, long colTime, int actionID) {
		if (resourceId == null) {
			AMLog.debug("[executeThreadProfileAction] no Java APM_INSTANCES resolved for actionId=" + actionID);
			return null;
		}
		if (tpSendProfilerHandle == null) {
			AMLog.debug("[executeThreadProfileAction] profiler handle not yet registered, skipping for actionId=" + actionID);
			return null;
		}
		String appOrInstance = isApplicationAlarm ? "app" : "ins";
		String requestURI = "/apminsight/" + appOrInstance + "/" + resourceId + "/profiler";
		String profileViewURL = "/apminsight.do?method=viewAPMInsightHome&redirectTo=/apm/apminsight/appdata/" + resourceId + "/" + appOrInstance + "/thread-profile/table/profile/all?timePeriod=H";
		org.json.simple.JSONObject formatData = new org.json.simple.JSONObject();
		formatData.put("duration", durationMins);
		formatData.put("n_value", topN);
		try {
			Object result = tpSendProfilerHandle.invoke(requestURI, formatData.toJSONString());
			AMLog.debug("[executeThreadProfileAction] sendProfilerRequest result=" + result + " resourceId=" + resourceId + " actionId=" + actionID);
			recordThreadProfileDebugInfo(resourceId, profileViewURL, referenceID, colTime, actionID);
			return profileViewURL;
		} catch (Throwable e) {
			Throwable cause = (e instanceof InvocationTargetException) ? e.getCause() : e;
			AMLog.debug("[executeThreadProfileAction] error invoking sendProfilerRequest for resourceId=" + resourceId + " actionId=" + actionID + ": " + (cause != null ? cause.getMessage() : e.getMessage()));
		}
		return null;
	}

	/**
	 * Writes a debug row only when the alarm carried an entity id and a positive time. The insert
	 * lists no columns, so values must follow the table's column order: resource id, URL,
	 * reference id, type, collection time.
	 */
	private static void recordThreadProfileDebugInfo(Long resourceId, String profileViewURL, String referenceID, long colTime, int actionID) {
		if (referenceID == null || referenceID.isEmpty() || colTime <= 0) return;
		PreparedStatement tpPs = null;
		try {
			tpPs = AMConnectionPool.getPreparedStatement("INSERT INTO AM_MONITOR_DEBUG_INFO values (?,?,?,?,?)");
			tpPs.setLong(1, resourceId);
			tpPs.setString(2, profileViewURL);
			tpPs.setLong(3, AMSecurityUtil.parseLong(referenceID));
			tpPs.setString(4, "Thread Profile");
			tpPs.setLong(5, colTime);
			AMConnectionPool.executeUpdateStmt(tpPs);
		} catch (Exception dbEx) {
			AMLog.debug("[executeThreadProfileAction] failed to insert AM_MONITOR_DEBUG_INFO for actionId=" + actionID + ": " + dbEx.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(tpPs);
		}
	}

	/**
	 * Builds an HTML table and substitutes it for the "~threaddumpinfo~" placeholder in the
	 * alarm's htmlMess. Three variants exist: cooldown skipped, with a link to the earlier
	 * profile; triggered, with the duration and a link; otherwise an error note. Links always use
	 * http with "webserver.port". The action name gets the action id in brackets, and mail
	 * failures are logged without being thrown.
	 */
	private static void sendThreadProfileActionEmail(Hashtable additionalInfo, Long resourceId, String profileViewURL, int durationMins, long colTime, int actionID, boolean cooldownSkipped) {
		if (additionalInfo == null) return;
		try {
			StringBuffer temp = new StringBuffer();
			String hostName = InetAddress.getLocalHost().getHostName();
			String port     = System.getProperty("webserver.port");
			temp.append("<table border='0' cellpadding='0' cellspacing='0' width='100%'>");
			StringBuffer tempurl = new StringBuffer();
			java.util.Date logDate = new java.util.Date(colTime);
			tempurl.append("<tr>");
			tempurl.append("<td><br><a class='resourcename' href=\"http://" + hostName + ":" + port + profileViewURL + "\" target='_blank'>" + logDate + "</a></td>");
			tempurl.append("</tr>");
			if (resourceId != null && cooldownSkipped) {
				temp.append("<tr>");
				temp.append("<td>" + com.adventnet.appmanager.util.FormatUtil.getString("am.threadprofile.action.mail.skipped") + "</td>");
				temp.append("</tr>");
				if (profileViewURL != null) {
					temp.append("<tr>");
					temp.append("<td><a href=\"http://" + hostName + ":" + port + profileViewURL + "\" target='_blank'>" + com.adventnet.appmanager.util.FormatUtil.getString("am.threadprofile.action.mail.skipped.viewlink") + "</a></td>");
					temp.append("</tr>");
				}
			} else if (resourceId != null && profileViewURL != null) {
				temp.append("<tr><td>" + com.adventnet.appmanager.util.FormatUtil.getString("am.threadprofile.action.mail.triggered") + "</td></tr>");
				temp.append("<tr><td>" + com.adventnet.appmanager.util.FormatUtil.getString("am.threadprofile.action.mail.msg.delay", new String[]{Integer.toString(durationMins)}) + "</td></tr>");
				temp.append("<tr><td>" + com.adventnet.appmanager.util.FormatUtil.getString("am.threadprofile.action.mail.viewtab") + "</td></tr>");
				temp.append(tempurl);
			} else {
				temp.append("<tr><td bgcolor='#F9F9F5'><font face='verdana, helvetica, arial' size='2'>" + com.adventnet.appmanager.util.FormatUtil.getString("am.threadprofile.action.threadprofileinfo") + "</font></td></tr>");
				temp.append("<tr>");
				temp.append("<td>" + com.adventnet.appmanager.util.FormatUtil.getString("am.threadprofile.action.noapminsight.error") + "</td>");
				temp.append("</tr>");
			}
			temp.append("</table>");
			String fullHtmlMess = (String) additionalInfo.get("htmlMess");
			String reas = com.adventnet.appmanager.util.FormatUtil.findReplace(fullHtmlMess, "~threaddumpinfo~", temp.toString());
			additionalInfo.put("htmlMess", reas);
			additionalInfo.put("actionName", additionalInfo.get("name") + " [" + actionID + "]");
			try {
				JDK15Util.sendThreadProfileEmail(additionalInfo, colTime);
			} catch (Exception e) {
				AMLog.debug("[executeThreadProfileAction] error sending thread profile email for actionId=" + actionID + ": " + e.getMessage());
			}
		} catch (Exception e) {
			AMLog.debug("[executeThreadProfileAction] error building thread profile email content for actionId=" + actionID + ": " + e.getMessage());
		}
	}

	/**
	 * Volatile so that a handle set by one thread is seen by threads running the action; null
	 * until registered.
	 */
	private static volatile MethodHandle tpSendProfilerHandle = null;

	/**
	 * Double-checked locking: the first non-null handle wins and later calls are ignored. A null
	 * argument leaves the field open for a later registration.
	 */
	public static void setProfilerHandle(java.lang.invoke.MethodHandle handle) {
		if(tpSendProfilerHandle == null) {
			synchronized(APMInsightServerUtil.class) {
				if(tpSendProfilerHandle == null) tpSendProfilerHandle = handle;
			}
		}
	}
}
