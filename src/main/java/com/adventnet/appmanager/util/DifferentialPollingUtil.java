/*
 * Manages, per monitor type and per resource, whether each configured DC component is collected
 * and how often. Type-wide status lives in AM_GLOBAL_DISABLECOLLECTION and per-resource intervals
 * in AM_MONITOR_DISABLECOLLECTION, each mirrored in a static cache that the poll-time checks read
 * instead of the database. Intervals are minutes: 0 runs on every poll and is kept as the absence
 * of a monitor row, -1 stops collection, and -2 marks a failed Condition. Changes come from
 * configuration load, type-wide edits, bulk edits or changed attributes and arguments. These
 * writes stage batched SQL, update the caches, queue plain SQL copies through
 * EnterpriseUtil.addUpdateQueryToFile and refresh per-resource lists of UI elements whose
 * JavaScript conditions fail. The file also keeps per-table delete status and consecutive-poll
 * counts in AM_TABLE_CONSECUTIVE_POLLSDATA, with a type-level fallback and cached in
 * ConfMonitorConfiguration.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorConstants;
import com.adventnet.iam.security.SecurityUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

public class DifferentialPollingUtil {
	
	/**
	 * Intervals are minutes, since CheckIfDataCollectionIsAllowed divides elapsed milliseconds by
	 * 60000. A resource with no cached entry for a component also reads as this value, so it runs
	 * on every poll.
	 */
	public static final int EVERY_POLLING = 0;
	/**
	 * Any negative interval is written with STATUS 'false', and this one makes the enable and
	 * status checks report the component as off.
	 */
	public static final int DONT_COLLECT_DATA = -1;
	/**
	 * Set when a resource's Condition evaluates false; the bulk and type-wide update paths skip
	 * resources holding this value, both in SQL (POLL_FREQUENCY != -2) and in the cache walk.
	 */
	public static final int CONDITION_FAILED = -2;
	/**
	 * One day expressed in the same minute unit as the polling intervals.
	 */
	public static final int ONCE_IN_A_DAY = 24*60;
	public static final String CUSTOM_INTERVAL = "custom";
	public static final String CUSTOM_INTERVAL_MINUTES = "minutes";
	public static final String CUSTOM_INTERVAL_HOURS = "hours";
	public static final String CONFIG_MONITOR = "Monitor";
	public static final String CONFIG_MONITOR_TYPE = "MonitorType";

	/**
	 * Stored values are Boolean objects; a type or component with no entry reads as disabled in
	 * isDCComponentEnabledForType and as absent in isDCComponentAvailableForType.
	 */
	public static HashMap dcComponentStatusVsType = new HashMap(); //key : Configurable Monitor Type,value: Properties(key: dc comp name,value : status)
	/**
	 * Filled from AM_MONITOR_DISABLECOLLECTION by cacheDCComponentDetailsVsId; inner maps are
	 * plain HashMaps created on demand by addDCComponentToCache. CollectionTime holds a Long in
	 * epoch milliseconds and PollingInterval an Integer.
	 */
	public static ConcurrentHashMap dcComponentVsId = new ConcurrentHashMap(); //key : Resource ID,value: HashMap(key: dc comp name,value: Properties(PollingInterval,Last Collection time))
	
	public static final String CONF_MONITOR_DC_SETTINGS_REQUESTURI = "/AppManager/json/confMonitorDcSettings";
	/**
	 * Resource id to the names of UI elements whose conditions failed; built by
	 * getListOfUIElementsToRemove, edited in place by updateUIElementRemovalList, and dropped to
	 * force a rebuild on the next read.
	 */
	public static ConcurrentHashMap<String, ArrayList> listOfUIElementsToRemove = new ConcurrentHashMap<String, ArrayList>();
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void handlePerformanceDataCollection(String monitorType, int typeid, boolean forMonitorType) {
		// With null values, ARGUMENT variables of conditions are fetched from the database during
		// evaluation instead of coming from the caller.
		handlePerformanceDataCollection(monitorType, typeid, forMonitorType, null);
	}


	/**
	 * @param monitorType
	 * @param typeid
	 * @param forMonitorType
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void handlePerformanceDataCollection(String monitorType, int typeid, boolean forMonitorType, Properties values) {

		handlePerformanceDataCollection(monitorType, typeid, forMonitorType, values, false);
	}

	/**
	 * @param monitorType
	 * @param typeid
	 * @param forMonitorType
	 * @param values
	 * @param onVersionChange
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void handlePerformanceDataCollection(String monitorType, int typeid, boolean forMonitorType, Properties values, boolean onVersionChange) {

		// A type with no configured component map does nothing. typeid is written as RESOURCEID
		// and may equal the type's own base id from Constants.getTypeId, which decides several
		// branches below.
		LinkedHashMap performanceDataCollectionMap = ConfMonitorConfiguration.getInstance().getPerformanceDataCollectionMap(monitorType);
		if(performanceDataCollectionMap != null) {
			// Plain SQL copies of the monitor-level writes, replayed through EnterpriseUtil only
			// after all batches have run; they are queued only for ids other than the type's base
			// id, plus the existing-monitor fill.
			ArrayList<String> queryToSync = new ArrayList<String>();
			Iterator dcComponents = performanceDataCollectionMap.keySet().iterator();
			
			PreparedStatement dcGlobal = null;
			PreparedStatement dcMonitorLevel = null;
			PreparedStatement dcMonitorLevelUpdate = null;
			PreparedStatement dcMonitorLeveldelete = null;

			PreparedStatement updateComponentDetails = null;
			try {
				// Four statements from getStatement and one for COMPONENT_DETAILS collect batches
				// across every component and run together after the loop, so no row reaches the
				// database until all components are staged.
				dcGlobal = AMConnectionPool.getConnection().prepareStatement(getStatement("Insert","GLOBAL"));
				dcMonitorLevel = AMConnectionPool.getConnection().prepareStatement(getStatement("Insert","MONITOR"));
				dcMonitorLevelUpdate = AMConnectionPool.getConnection().prepareStatement(getStatement("Update","MONITOR"));
				dcMonitorLeveldelete = AMConnectionPool.getConnection().prepareStatement(getStatement("Delete","MONITOR"));
				String qry = "UPDATE AM_GLOBAL_DISABLECOLLECTION SET COMPONENT_DETAILS = ? WHERE COMPONENTNAME=? AND MONITORTYPE=?";
				updateComponentDetails = AMConnectionPool.getPreparedStatement(qry);
				String monId = Constants.getTypeId(monitorType);
				// A type without an id gives -1, which turns off both the queued sync copies and
				// the spread to existing monitors.
				int baseId = (monId != null && !"".equals(monId))?Integer.parseInt(monId):-1;
				while(dcComponents.hasNext()) {
					String dcComponentName = null;
					// Each component has its own try, so a failing component is printed and the
					// remaining components are still staged.
					try {
						dcComponentName = (String)dcComponents.next();
						Properties dcComponentProps = (Properties)performanceDataCollectionMap.get(dcComponentName);

						// Components without Show-Polling-Options get neither a global nor a
						// monitor-level row from this method.
						if(dcComponentProps.getProperty("Show-Polling-Options") != null) {
							// Read before this component's status is cached below, so a component
							// first seen in this call also counts as absent for the version-change
							// branch.
							boolean presentInGlobalTable = isDCComponentAvailableForType(monitorType, dcComponentName);
							boolean addExistingMos = false;
							String defaultValue = dcComponentProps.getProperty("Default");
							// Any Default other than exactly DISABLE counts as enabled, including
							// a missing case variant such as disable.
							boolean status = !defaultValue.equals("DISABLE") ? true:false; 

							// New component for the type: a global row is staged and its status
							// cached. The details column holds the mapping text; with tables T1
							// and T2 it is Tables:["T1","T2"], and attribute ids append a space,
							// AttributeIds: and their JSON array.
							if(forMonitorType && !presentInGlobalTable){
								dcGlobal.setString(1, monitorType);
								dcGlobal.setString(2, dcComponentName);
								dcGlobal.setString(3, defaultValue.equals("DISABLE")?"false":"true");
								updateDCComponentStatusToCache(monitorType, dcComponentName, status);


								ArrayList mappedAttributes = (ArrayList) dcComponentProps.get("MappedAttributes");
								ArrayList mappedTables = (ArrayList) dcComponentProps.get("MappedTables");
								String mappedList = "";
								if(mappedTables != null && !mappedTables.isEmpty()) {
									JSONArray jsonArrayOfTables = new JSONArray(mappedTables);
									mappedList = "Tables:"+ jsonArrayOfTables.toString();
								}

								if(mappedAttributes != null && !mappedAttributes.isEmpty()) {
									JSONArray jsonArrayOfAttributes = new JSONArray(mappedAttributes);
									mappedList = mappedList+ " AttributeIds:"+jsonArrayOfAttributes.toString();
								}

								// With attributes but no tables the text begins with a space; trim
								// only decides emptiness, so the stored value keeps it. No
								// mappings at all store NULL.
								if(!mappedList.trim().equals("")) {
									dcGlobal.setString(4, mappedList);
								}else {
									dcGlobal.setString(4, null);
								}

								

								dcGlobal.addBatch();
							}else if(forMonitorType && presentInGlobalTable){
								//Updating the mapped tables and attributes in the COMPONENT_DETAILS column of AM_GLOBAL_DISABLECOLLECTION table 
								ArrayList mappedAttributes = (ArrayList) dcComponentProps.get("MappedAttributes");
								ArrayList mappedTables = (ArrayList) dcComponentProps.get("MappedTables");
								String mappedList = "";
								if(mappedTables != null && !mappedTables.isEmpty()) {
									JSONArray jsonArrayOfTables = new JSONArray(mappedTables);
									mappedList = "Tables:"+ jsonArrayOfTables.toString();
								}

								if(mappedAttributes != null && !mappedAttributes.isEmpty()) {
									JSONArray jsonArrayOfAttributes = new JSONArray(mappedAttributes);
									mappedList = mappedList+ " AttributeIds:"+jsonArrayOfAttributes.toString();
								}

								// For a known component only COMPONENT_DETAILS is refreshed, and
								// only when there is mapping text; the stored STATUS is not
								// touched.
								if(!mappedList.trim().equals("")) {
									updateComponentDetails.setString(1, mappedList);
									updateComponentDetails.setString(2, dcComponentName);
									updateComponentDetails.setString(3, monitorType);
									updateComponentDetails.addBatch();
								}

							}
							// Both reads are cache lookups: the per-id entry for typeid and the
							// type-level Boolean, which defaults to false when absent.
							boolean presentInMonintorTable = isDCComponentAvailableForId(""+typeid, dcComponentName);
							boolean existingStatus = isDCComponentEnabledForType(monitorType, dcComponentName);


							//On version change, reconcile the monitor level entry of an already known component with its new default settings
							if(onVersionChange == true && (onVersionChange == true && presentInGlobalTable == true)) {
								// Enabled before, and now disabled by default or carrying a
								// Default-Polling-Interval: the new interval is -1 when disabled,
								// otherwise resolved for typeid. Example: Default DISABLE gives -1
								// and STATUS 'false', inserted or updated to match.
								if(existingStatus == true && (status == false || dcComponentProps.getProperty("Default-Polling-Interval") != null)) {
									int pollingInterval = DONT_COLLECT_DATA;
									if(status) {
										pollingInterval = getDifferentialPollingIntervalForID(dcComponentName, values, String.valueOf(typeid), monitorType, "ADD");
									}
									String monitorStatus = pollingInterval<0?"false":"true";
									
									if(!presentInMonintorTable) {

										dcMonitorLevel.setInt(1, typeid);
										dcMonitorLevel.setString(2, dcComponentName);

										dcMonitorLevel.setString(3, monitorStatus);

										dcMonitorLevel.setInt(4, pollingInterval);
										dcMonitorLevel.setNull(5, Types.INTEGER);
										dcMonitorLevel.addBatch();

										// Sync copies are queued only when typeid is a resource
										// rather than the type's base id.
										if((baseId != -1) && (baseId != typeid)){
											queryToSync.add("INSERT INTO AM_MONITOR_DISABLECOLLECTION (RESOURCEID,COMPONENTNAME,STATUS,POLL_FREQUENCY,LAST_COLLECTION_TIME)values ("+typeid+",'"+dcComponentName+"','"+monitorStatus+"',"+pollingInterval+",0)");
										}
										// Collection time 0 is not stored by
										// addDCComponentToCache, so only the interval enters the
										// cache.
										addDCComponentToCache(typeid, dcComponentName, 0, pollingInterval);
									}else {
										dcMonitorLevelUpdate.setInt(1, pollingInterval);
										dcMonitorLevelUpdate.setString(2, monitorStatus);
										dcMonitorLevelUpdate.setInt(3, typeid);
										dcMonitorLevelUpdate.setString(4, dcComponentName);
										dcMonitorLevelUpdate.addBatch();
										
										if((baseId != -1) && (baseId != typeid)){
											queryToSync.add("UPDATE AM_MONITOR_DISABLECOLLECTION set POLL_FREQUENCY="+pollingInterval+",STATUS='"+monitorStatus+"' WHERE RESOURCEID="+typeid+" and COMPONENTNAME='"+dcComponentName+"'");
										}
										updatePollingIntervalInCache(typeid, dcComponentName, pollingInterval);
									}
								}else if(existingStatus == false && (status == true && dcComponentProps.getProperty("Default-Polling-Interval") == null)) {
									// Drops only this component from the cached components of this id.
									// Other components of the id keep their cached intervals; the
									// id's UI removal list is dropped so that it is worked out again.
									HashMap dcComponentsOfId = (HashMap)dcComponentVsId.get(""+typeid);
									if(dcComponentsOfId != null) {
										dcComponentsOfId.remove(dcComponentName);
									}
									listOfUIElementsToRemove.remove(""+typeid);
									// For Default ENABLE with no Default-Polling-Interval,
									// getPollingIntervalConfiguredInXML yields 0, and 0 is kept as
									// the absence of a row, so the row is deleted.
									dcMonitorLeveldelete.setInt(1, typeid);
									dcMonitorLeveldelete.setString(2, dcComponentName);
									dcMonitorLeveldelete.addBatch();
									
									if((baseId != -1) && (baseId != typeid)){
										queryToSync.add("DELETE FROM AM_MONITOR_DISABLECOLLECTION WHERE RESOURCEID="+typeid+" and COMPONENTNAME='"+dcComponentName+"'");
									}
									// Only this branch refreshes the cached type status during a
									// version change; the other two leave the cached Boolean as it
									// was.
									updateDCComponentStatusToCache(monitorType, dcComponentName, status);
								}else if(existingStatus == false && (status == false || dcComponentProps.getProperty("Default-Polling-Interval") != null)) {
									// Unlike the first branch this one only updates: an id with no
									// row gets its cache entry set but no new row.
									int pollingInterval = DONT_COLLECT_DATA;
									if(status) {
										pollingInterval = getDifferentialPollingIntervalForID(dcComponentName, values, String.valueOf(typeid), monitorType, "ADD");
									}
									String monitorStatus = pollingInterval<0?"false":"true";
									dcMonitorLevelUpdate.setInt(1, pollingInterval);
									dcMonitorLevelUpdate.setString(2, monitorStatus);
									dcMonitorLevelUpdate.setInt(3, typeid);
									dcMonitorLevelUpdate.setString(4, dcComponentName);
									dcMonitorLevelUpdate.addBatch();
									
									if((baseId != -1) && (baseId != typeid)){
										queryToSync.add("UPDATE AM_MONITOR_DISABLECOLLECTION set POLL_FREQUENCY="+pollingInterval+",STATUS='"+monitorStatus+"' WHERE RESOURCEID="+typeid+" and COMPONENTNAME='"+dcComponentName+"'");
									}
									updatePollingIntervalInCache(typeid, dcComponentName, pollingInterval);
								}
							}else {

								// Normal path, used without a version change or for a component
								// new to the type: the interval is resolved through conditions and
								// the base id's setting.
								int pollingInterval = getDifferentialPollingIntervalForID(dcComponentName, values, ""+typeid, monitorType, "ADD");
								String monitorStatus = pollingInterval<0?"false":"true";
								//pollingInterval =0 when common polling -1 when dont allow polling and -2 when condition failed 
								if(!presentInMonintorTable) {
									// An interval of 0 needs no row, so nothing is inserted and
									// addExistingMos stays false.
									boolean toproceed = pollingInterval == 0?false:true;
									if(toproceed){

										dcMonitorLevel.setInt(1, typeid);
										dcMonitorLevel.setString(2, dcComponentName);

										dcMonitorLevel.setString(3, monitorStatus);

										dcMonitorLevel.setInt(4, pollingInterval);
										dcMonitorLevel.setNull(5, Types.INTEGER);
										dcMonitorLevel.addBatch();

										if((baseId != -1) && (baseId != typeid)) {
											queryToSync.add("INSERT INTO AM_MONITOR_DISABLECOLLECTION (RESOURCEID,COMPONENTNAME,STATUS,POLL_FREQUENCY,LAST_COLLECTION_TIME)values ("+typeid+",'"+dcComponentName+"','"+monitorStatus+"',"+pollingInterval+",0)");
										}
										addDCComponentToCache(typeid, dcComponentName, 0, pollingInterval);
										// Only when typeid is the type's own base id does the new
										// default spread to existing monitors below.
										addExistingMos = baseId == -1?false:(baseId == typeid)?true:false;
									}
								}
								// The spread happens only when Exclude-Existing-Monitors is NO in
								// any case; a missing or other value excludes existing monitors.
								boolean applyforExistingMos = dcComponentProps.getProperty("Exclude-Existing-Monitors") != null && dcComponentProps.getProperty("Exclude-Existing-Monitors").equalsIgnoreCase("NO") ?true:false;
								if(addExistingMos && (pollingInterval != 0) && applyforExistingMos) {
									try{
										// A positive Existing-Polling-Interval replaces the
										// interval for existing monitors only; 0, negative or
										// unparseable values keep the computed one. monitorStatus
										// is not recomputed after the replacement.
										if(StringUtils.isNotBlank(dcComponentProps.getProperty("Existing-Polling-Interval"))){
											int existingPollingInterval = Integer.parseInt(dcComponentProps.getProperty("Existing-Polling-Interval"));
											if(existingPollingInterval > 0){
												pollingInterval = existingPollingInterval; 
											}
										}
									} catch(Exception e) {
										e.printStackTrace();
									}
									addExistingMonitorsVsDCComponents(monitorType, dcComponentName, pollingInterval, monitorStatus, queryToSync);
								}


							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				try {
					// Order: global inserts, monitor inserts, updates, deletes, COMPONENT_DETAILS
					// updates, then sync copies. A failing batch skips the later batches and the
					// sync write, while the caches already hold every staged change.
					dcGlobal.executeBatch();
					dcMonitorLevel.executeBatch();
					dcMonitorLevelUpdate.executeBatch();
					dcMonitorLeveldelete.executeBatch();
					updateComponentDetails.executeBatch();
					if(queryToSync.size() >0) {
						for(int i=0;i<queryToSync.size();i++) {
							EnterpriseUtil.addUpdateQueryToFile(queryToSync.get(i));
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					dcGlobal.close();
					dcMonitorLevel.close();
					dcMonitorLevelUpdate.close();
					dcMonitorLeveldelete.close();
					AMConnectionPool.closePreparedStatement(updateComponentDetails);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}	
	}
	
	/**
	 * @param monitorType
	 * @param dcComponentName
	 * @param status
	 */
	public static void updateDCComponentStatusToCache(String monitorType, String dcComponentName, boolean status) {
		// Creates the type's Properties on first use and stores the status as a Boolean, replacing
		// any earlier value for the component.
		try {
			Properties dcComponentDetails = null;
			if(dcComponentStatusVsType.get(monitorType) != null) {
				dcComponentDetails = (Properties)dcComponentStatusVsType.get(monitorType);
			}else {
				dcComponentDetails = new Properties();
				dcComponentStatusVsType.put(monitorType, dcComponentDetails);
			}
			dcComponentDetails.put(dcComponentName, status);
		}catch(Exception e) {
			AMLog.debug("Caching of DC Component ::" +dcComponentName + " of Monitor Type::'"+monitorType+" with status ::"+status+" failed");
			e.printStackTrace();
		}
	}
	
	/**
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static HashMap getMonitorTypesforDCComponents() {
		// Categories from configuration are extended with fixed type-to-display-name entries;
		// typeMap, as returned by ConfMonitorConfiguration, receives the merged categories through
		// put before the sorted copies are built.
		HashMap<String, HashMap> typeMap = ConfMonitorConfiguration.getInstance().getMonitorsWithDCComponents();
		HashMap data = new HashMap();
		// A missing category starts from an empty map; an existing one gets these entries added,
		// replacing any entry with the same type key.
		if(typeMap.containsKey("Virtualization")){
			data = typeMap.get("Virtualization");
		}
		data.put("XenServerHost", FormatUtil.getString("XenServer"));
		data.put("Hyper-V-Server", FormatUtil.getString("Hyper-V-Server"));
		data.put("Kubernetes", FormatUtil.getString("am.webclient.kubernetes"));
		data.put("OpenShift", FormatUtil.getString("am.webclient.OpenShift"));
		typeMap.put("Virtualization", data);
		data = new HashMap();
		if(typeMap.containsKey("Cloud Apps")){
			data = typeMap.get("Cloud Apps");
		}
		data.put("AzureVirtualMachine", "Azure Virtual Machine");
		data.put("ElasticKubernetesService", FormatUtil.getString("am.amazon.eks.service.name"));
		data.put("AzureKubernetesService", FormatUtil.getString("am.azure.aks.service.name"));
		data.put("OracleCloud",FormatUtil.getString("am.webclient.oraclecloud.text"));
		typeMap.put("Cloud Apps", data);
		data = new HashMap();
		if(typeMap.containsKey("Custom Monitors")){
			data = typeMap.get("Custom Monitors");
		}
		data.put("file", FormatUtil.getString("File / Directory Monitor"));
		data.put("Script Monitor", FormatUtil.getString("am.script.query.monitor"));
		typeMap.put("Custom Monitors", data);
		data = new HashMap();
		if(typeMap.containsKey("ERP")){
			data = typeMap.get("ERP");
		}
		data.put("SAP", "SAP Server");
		data.put("SAPS4HANA", FormatUtil.getString("am.webclient.s4hana.displayname"));
		data.put("OracleEBS", FormatUtil.getString("am.webclient.OracleEBS"));
		typeMap.put("ERP", data);
		data = new HashMap();
		if(typeMap.containsKey("Services")){
			data = typeMap.get("Services");
		}
		data.put("FTPMonitor", FormatUtil.getString("FTP/SFTP Monitor"));
		data.put("JMX1.2-MX4J-RMI", FormatUtil.getString("JMX Applications"));
		data.put("Heartbeat", FormatUtil.getString("Heartbeat Monitoring"));
		typeMap.put("Services", data);
		data = new HashMap();
		if(typeMap.containsKey("Application Servers")){
			data = typeMap.get("Application Servers");
		}
		data.put("JDK1.5", FormatUtil.getString("Java Runtime"));
		typeMap.put("Application Servers", data);
		data = new HashMap();
		if(typeMap.containsKey("Web Server/Services")){
			data = typeMap.get("Web Server/Services");
		}
		data.put("ElasticSearchCluster", FormatUtil.getString("Elasticsearch Cluster"));
		data.put("RBM", FormatUtil.getString("am.webclient.rbm"));
		typeMap.put("Web Server/Services", data);
		data = new HashMap();
		if(typeMap.containsKey("Middleware/Portal")){
			data = typeMap.get("Middleware/Portal");
		}
		data.put("WebsphereMB", FormatUtil.getString("IBM Websphere Message Broker"));
		typeMap.put("Middleware/Portal", data);
		data = new HashMap();
		if(typeMap.containsKey("Database Servers")){
			data = typeMap.get("Database Servers");
		}
		data.put("DamengDB", FormatUtil.getString("am.webclient.name.damengdb"));
		typeMap.put("Database Servers", data);
		HashMap categoryVsmonitor = new HashMap();
		// Each category becomes a LinkedHashMap ordered by display name with String.compareTo,
		// which is case-sensitive: Zeta sorts before alpha.
		for(Map.Entry<String, HashMap> entry : typeMap.entrySet()){
			List<Map.Entry<String, String>> list = new LinkedList(entry.getValue().entrySet());
			Collections.sort(list, (o1, o2) -> o1.getValue().compareTo(o2.getValue()));
			HashMap<String,String> temp = new LinkedHashMap<String,String>();
			for(Map.Entry<String, String> element:list){
				temp.put(element.getKey(), element.getValue());
			}
			categoryVsmonitor.put(entry.getKey(), temp);
		}
		return categoryVsmonitor;
	}
	
	
	/**
	 * @param dcComponentName
	 * @param values
	 * @param resId
	 * @param monType
	 * @param addOrUpdate
	 * @return
	 */
	public static int getDifferentialPollingIntervalForID(String dcComponentName, Properties values, String resId, String monType, String addOrUpdate) {
		// Conditions are evaluated only for ids other than the type's base id; with no Condition
		// text or no Variables the condition counts as passed.
		Properties dcComponentProps = ConfMonitorConfiguration.getInstance().getDCComponentDetails(monType, dcComponentName);
		String condition = dcComponentProps.getProperty("Condition");
		ArrayList variableList = (ArrayList)dcComponentProps.get("Variables");
		boolean isConditionPassed = true;

		String baseId = Constants.getTypeId(monType);
		if((condition != null && !condition.trim().equals("")) && !baseId.equals(resId)) {
			Properties valProps = getPropertiesToCheckConditions(monType,resId,values);
			Properties objValues = getValuesForVariables(variableList,valProps, "DCC");
			// getValuesForVariables always returns a Properties, so evaluation hinges on Variables
			// being non-empty; evaluateCondition fails when any variable lacks a value.
			if(variableList != null && !variableList.isEmpty() &&  objValues != null) {
				isConditionPassed = evaluateCondition(objValues,variableList,condition);
			}
		}
		// ADD with a passing condition: the base id takes the configured interval, any other id
		// inherits the base id's cached interval. Example: base id cached at 60 gives a new
		// resource 60.
		if(isConditionPassed && addOrUpdate.equals("ADD")) {
			int pollingInterval = resId.equals(baseId)?getPollingIntervalConfiguredInXML(dcComponentProps):getPollingIntervalForId(baseId, dcComponentName);
			return pollingInterval;
		}else {
			// UPDATE, or a failing condition, starts from the resource's cached value (0 if none).
			// Passing again after -2 restores the base id's interval; failing turns anything but
			// -1 into -2. Example: cached 30 and failing gives -2, cached -1 stays -1.
			int pollingInterval = getPollingIntervalForId(resId,dcComponentName);
			if(isConditionPassed && pollingInterval == CONDITION_FAILED) {
				pollingInterval = getPollingIntervalForId(baseId, dcComponentName);
			}else if(!isConditionPassed && pollingInterval != DONT_COLLECT_DATA) {
				pollingInterval = CONDITION_FAILED;
			}
			return pollingInterval;
		}
	}

	/**
	 * @param dcComponentProps
	 * @return
	 */
	public static int getPollingIntervalConfiguredInXML(Properties dcComponentProps){
		// Show-Polling-Options YES in any case plus a Default-Polling-Interval gives that number;
		// otherwise Default exactly ENABLE gives 0 and anything else -1. A non-numeric
		// Default-Polling-Interval throws NumberFormatException to the caller.
		int pollingInterval = 0;
		String showPollingOption = dcComponentProps.getProperty("Show-Polling-Options");
		String defaultStatus = dcComponentProps.getProperty("Default");
		if(showPollingOption != null && showPollingOption.equalsIgnoreCase("YES") && dcComponentProps.getProperty("Default-Polling-Interval") != null){
			pollingInterval = Integer.parseInt(dcComponentProps.getProperty("Default-Polling-Interval"));
		} else if(defaultStatus.equals("ENABLE")){
			pollingInterval = 0;
		} else {
			pollingInterval = -1;
		}
		return pollingInterval;
	}


	/**
	 * @param monitorType
	 * @param resourceId
	 * @param propsSendToDCClass
	 */
	public static void getDisabledComponentStatusForServer(String monitorType, int resourceId, Properties propsSendToDCClass) {
		// Each component maps to true only when the resource's interval is -1, so -2 counts as not
		// disabled here. Only types PerformancePollingUtil reports as supported are handled, and
		// an empty result adds nothing.
		try {
			boolean isPerformancePollingSupported = PerformancePollingUtil.isPerformancePollingSupportServerMonitorType(monitorType);
			if(isPerformancePollingSupported) {
				Properties dcComponentVsStatus = new Properties();
				ArrayList<String> dcComponentsList = PerformancePollingUtil.getGlobalDisableDCProperties(monitorType);
				for (String dcComponentName : dcComponentsList){
					dcComponentVsStatus.put(dcComponentName, isDCComponentDisabledForId(""+resourceId, dcComponentName));
				}
				if(!dcComponentVsStatus.isEmpty()){
					propsSendToDCClass.put("DCDisabledComponents", dcComponentVsStatus);
				}
			}
		} catch (Exception ex) {
			AMLog.debug("DifferentialPollingUtil :: isDCComponentDisabledForServers() :: Error while getting the monitor disable data collection details  for Server Monitor. Monitor Type: " + monitorType + " :: ResourceId: " + resourceId + " :: Error message: " + ex.getMessage());
			ex.printStackTrace();
		}
	}
		
	/**
	 * @param monitorType
	 * @param resourceId
	 * @param propsSendToDCClass
	 */
	public static void getDCComponentsStatusForServers(String monitorType, int resourceId, Long collectionTime, Properties propsSendToDCClass) {
		// Same per-poll decision as getDCComponentsStatus, over the global component list of a
		// supported server type. collectionTime is unboxed when a due interval-driven component is
		// stamped, so it must be non-null then.
		try {
			boolean isPerformancePollingSupported = PerformancePollingUtil.isPerformancePollingSupportServerMonitorType(monitorType);
			if(isPerformancePollingSupported) {
				Properties dcComponentVsStatus = new Properties();
				ArrayList<String> dcComponentsList = PerformancePollingUtil.getGlobalDisableDCProperties(monitorType);
				for (String dcComponentName : dcComponentsList){
					if(isDCComponentEnabledForId(resourceId, dcComponentName)) {
						int pollingInterval = getPollingIntervalForId(String.valueOf(resourceId), dcComponentName);
						long lastCollectedTime = getLastCollectedTime(String.valueOf(resourceId), dcComponentName);
						boolean allowDataCollectionForThispoll = CheckIfDataCollectionIsAllowed(pollingInterval, lastCollectedTime);
						// Every-poll components run regardless of time and have no row to stamp,
						// so only interval-driven ones record the collection time.
						if(allowDataCollectionForThispoll && (pollingInterval != EVERY_POLLING)) {
							updateDCComponentCollectionTime(resourceId, dcComponentName, collectionTime);
						}						
						dcComponentVsStatus.put(dcComponentName, allowDataCollectionForThispoll);
					}else {
						dcComponentVsStatus.put(dcComponentName, false);
					}
				}
				if(!dcComponentVsStatus.isEmpty()){
					propsSendToDCClass.put("DCComponents", dcComponentVsStatus);
				}
			}
		} catch (Exception ex) {
			AMLog.debug("DifferentialPollingUtil :: getDCComponentsStatusForServers() :: Error while getting the monitor disable data collection details  for Server Monitor. Monitor Type: " + monitorType + " :: ResourceId: " + resourceId + " :: Error message: " + ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	/**
	 * @param monitorType
	 * @param resourceId
	 * @param collectionTime
	 * @param propsSendToDCClass
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void getDCComponentsStatus(String monitorType, int resourceId, long collectionTime, Properties propsSendToDCClass) {
		// Disabled or condition-failed components get false; others are allowed when due, and a
		// due interval-driven component is stamped in database and cache so the next wait counts
		// from this poll. Example: interval 60, stamped 45 minutes ago gives false, 61 minutes
		// gives true.
		LinkedHashMap dcComponentsMap = ConfMonitorConfiguration.getInstance().getPerformanceDataCollectionMap(monitorType);
		if(dcComponentsMap != null && !dcComponentsMap.isEmpty()) {
			Properties dcComponentVsStatus = new Properties();
			Iterator dcComponents = dcComponentsMap.keySet().iterator();
			while(dcComponents.hasNext()) {
				String dcComponentName = (String)dcComponents.next();
				if(isDCComponentEnabledForId(resourceId, dcComponentName)) {
					int pollingInterval =  getPollingIntervalForId(""+resourceId, dcComponentName);
					long lastCollectedTime = getLastCollectedTime(""+resourceId, dcComponentName);
					boolean allowDataCollectionForThispoll = CheckIfDataCollectionIsAllowed(pollingInterval, lastCollectedTime);
					if(allowDataCollectionForThispoll && (pollingInterval != EVERY_POLLING)) {
						updateDCComponentCollectionTime(resourceId, dcComponentName, collectionTime);
					}
					dcComponentVsStatus.put(dcComponentName, allowDataCollectionForThispoll);
				}else {
					dcComponentVsStatus.put(dcComponentName, false);
				}
			}
			if(!dcComponentVsStatus.isEmpty()) {
				propsSendToDCClass.put("DCComponents",dcComponentVsStatus);
			}
		}
	}
	
	/**
	 * @param monitorType
	 * @param resourceId
	 * @param dcComponentName
	 * @return
	 */
	public static boolean checkDCComponentStatusToUpdate(String monitorType, int resourceId, String dcComponentName) {
		boolean dcComponentStatus = false;
		try {
			// Only -1 blocks re-evaluation; -2 stays eligible so a later passing condition can
			// restore the interval.
			int pollingInterval= getPollingIntervalForId(""+resourceId, dcComponentName);
			if(pollingInterval != DONT_COLLECT_DATA) {
				dcComponentStatus =true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dcComponentStatus;
	}
	
	/**
	 * @param resourceId
	 * @param dcComponentName
	 * @return
	 */
	public static boolean isDCComponentDisabledForId(String resourceId, String dcComponentName) {
		boolean dcComponentStatus = false;
		try {
			// True only for -1; -2 and an uncached component (read as 0) give false, as does any
			// exception.
			int pollingInterval = getPollingIntervalForId(""+resourceId, dcComponentName);
			if(pollingInterval == DONT_COLLECT_DATA) {
				dcComponentStatus = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dcComponentStatus;
	}
	
	/**
	 * @param resourceId
	 * @param dcComponentName
	 * @return
	 */
	public static boolean isDCComponentEnabledForId(int resourceId, String dcComponentName) {
		return isDCComponentEnabledForId(""+resourceId, dcComponentName);
	}
	
	/**
	 * @param resourceId
	 * @param dcComponentName
	 * @return
	 */
	public static boolean isDCComponentEnabledForId(String resourceId, String dcComponentName) {
		boolean status = false;
		try {
			// Any interval other than -1 and -2 counts as enabled, so an uncached resource (read
			// as 0) is enabled.
			int pollingInterval = getPollingIntervalForId(resourceId,dcComponentName);
			if(pollingInterval != DONT_COLLECT_DATA && pollingInterval != CONDITION_FAILED) {
				status = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}
	
	/**
	 * Falls back to the monitor type's interval when the cached value is -3.
	 * @param resourceId
	 * @param dcComponentName
	 * @return
	 */
	public static int getPollingIntervalForId(String resourceId, String dcComponentName) {
		// -3 survives only when the cached value is -3 or cannot be cast to int; the lookup then
		// repeats for the base id of the resource's type, found through DBUtil. No entry or no
		// PollingInterval gives 0.
		int pollingInterval = -3;
		Properties dcComponentProps = getDCComponentProps(resourceId, dcComponentName);
		if(dcComponentProps != null && dcComponentProps.get("PollingInterval") != null) {
			try {
				pollingInterval = (int) dcComponentProps.get("PollingInterval");
			}catch(Exception e) {
				e.printStackTrace();	
			}
			if(pollingInterval == -3) {
				String monType = DBUtil.getTypeName(Integer.parseInt(resourceId));
				String typeid = Constants.getTypeId(monType);
				pollingInterval = getPollingIntervalForId(typeid,dcComponentName);
			}
		}else {
			pollingInterval = EVERY_POLLING;
		}
		return pollingInterval;
	}

	/**
	 * @param resourceId
	 * @param dcComponentName
	 * @return
	 */
	public static Properties getDCComponentProps(String resourceId, String dcComponentName) {
		// Returns the cached Properties object itself, so a put into it changes the cache
		// directly; null when the id or component is not cached.
		Properties dcComponentProps = null;
		if(dcComponentVsId.get(resourceId) != null) {
			try {
				HashMap dcComponentsMap = (HashMap)dcComponentVsId.get(resourceId);
				if(dcComponentsMap != null && dcComponentsMap.get(dcComponentName) != null) {
					dcComponentProps = (Properties)dcComponentsMap.get(dcComponentName);
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		return dcComponentProps;
	}
	
	/**
	 * @param resourceId
	 */
	@SuppressWarnings("unchecked")
	public static void removeDCComponentFromCache(String resourceId) {
		// Drops every cached component of the resource together with its UI removal list; an id
		// with no cached components keeps its UI list.
		if(dcComponentVsId.get(resourceId) != null) {
			try {
				dcComponentVsId.remove(resourceId);
				listOfUIElementsToRemove.remove(resourceId);
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * @param resourceId
	 * @param dcComponentName
	 * @return
	 */
	public static long getLastCollectedTime(String resourceId, String dcComponentName) {
		// -1 when unknown; CheckIfDataCollectionIsAllowed then sees an elapsed time spanning the
		// whole epoch and lets collection run.
		long collectionTime = -1;
		try {
			Properties dcComponentProps = getDCComponentProps(resourceId, dcComponentName);
			if(dcComponentProps != null && dcComponentProps.get("CollectionTime") != null) {
				collectionTime = (long)dcComponentProps.get("CollectionTime");
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return collectionTime;
	}
	
	/**
	 * @param monitorType
	 * @param dcComponentName
	 * @return
	 */
	public static boolean isDCComponentEnabledForType(String monitorType, String dcComponentName) {
		boolean status = false;
		try {
			// An uncached type or component gives false.
			Properties dcComponentVsStatus = (Properties)dcComponentStatusVsType.get(monitorType);
			if(dcComponentVsStatus != null && dcComponentVsStatus.get(dcComponentName) != null) {
				status = (boolean)dcComponentVsStatus.get(dcComponentName);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return status;
	}
	
	/**
	 * @param monitorType
	 * @param dcComponentName
	 * @return
	 */
	public static boolean isDCComponentAvailableForType(String monitorType, String dcComponentName) {
		boolean status = false;
		try {
			// Presence only: true even when the cached status is false.
			Properties dcComponentVsStatus = (Properties)dcComponentStatusVsType.get(monitorType);
			if(dcComponentVsStatus != null && dcComponentVsStatus.get(dcComponentName) != null) {
				status = true;
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return status;
	}
	
	/**
	 * @param resourceId
	 * @param dcComponentName
	 * @return
	 */
	public static boolean isDCComponentAvailableForId(String resourceId, String dcComponentName) {
		boolean status = false;
		try {
			// True for any cached entry of the component, whatever interval it holds.
			Properties dcComponentProps = getDCComponentProps(resourceId, dcComponentName);
			if(dcComponentProps != null) {
				status = true;
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return status;
	}
	
	/**
	 * @param pollingInteval
	 * @param lastCollectedTime
	 * @return
	 */
	public static boolean CheckIfDataCollectionIsAllowed(int pollingInteval, long lastCollectedTime) {
		boolean pollStatus = false;
		// Elapsed minutes use integer division, so a partial minute does not count. Example:
		// interval 30, last collection 29 minutes 59 seconds ago gives 29 and false; at 30 minutes
		// it gives true. -1 and -2 give false.
		if(pollingInteval == EVERY_POLLING) {
			pollStatus = true;
		}else if((pollingInteval != DONT_COLLECT_DATA) && (pollingInteval != CONDITION_FAILED)) {
			try {
				long currentTime = System.currentTimeMillis();
				long timedifference = (currentTime-lastCollectedTime)/(1000*60);
				if(timedifference>=pollingInteval) {
					pollStatus = true;
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}else {
			pollStatus = false;
		}
		return pollStatus;
	}


	/**
	 * @param values
	 * @param variableList
	 * @param condition
	 * @return
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static boolean evaluateCondition(Properties values, ArrayList variableList, String condition) {
		boolean isConditionPassed = false;
		// Empty values or an empty variable list give false, so a condition never passes without
		// inputs.
		if(values.isEmpty()) {
			return isConditionPassed;
		}
		if(variableList.isEmpty()){
			return isConditionPassed;
		}else{
			boolean toProceed = false;
			Iterator variables = variableList.iterator();
			// A fresh engine per call keeps bindings from one condition out of the next.
			// getEngineByName returns null when no JavaScript engine is installed; the later calls
			// then throw and the result stays false.
			ScriptEngineManager manager = new ScriptEngineManager();
			ScriptEngine engine = manager.getEngineByName("javascript");
			
			while(variables.hasNext()){
				try{
					String variable = (String)variables.next();
					String value = values.getProperty(variable);
					if(value != null){
						toProceed = true;
						// Each variable is bound as $ plus its name with a String value, so the
						// script compares strings unless it converts them.
						engine.put("$"+variable, value);
					}else{
						// Any variable without a value stops the loop, and the condition is not
						// evaluated.
						toProceed = false;
						break;
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
			if(toProceed){
				try {
					// The script must yield a Boolean; any other result fails the cast and, like a
					// script error, gives false.
					Object result = engine.eval(condition);
					isConditionPassed = ((Boolean)result).booleanValue();
					return isConditionPassed;
				} catch (Exception e) {
					e.printStackTrace();
					return isConditionPassed;
				}
			}else{
				return isConditionPassed;
			}
		}
	}


	/**
	 * @param variable
	 * @param listToAdd
	 * @param type
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void checkToUpdateDCComponent(String variable, ArrayList listToAdd, String type) {
		// Adds the attribute name to listToAdd only when some component depends on it; types other
		// than ATTRIBUTE are ignored.
		if(type.equals("ATTRIBUTE")) {
			HashMap variableVsDCComponentMap = ConfMonitorConfiguration.getInstance().attributesCtrlingDC;
			if(variableVsDCComponentMap != null && variableVsDCComponentMap.containsKey(variable)) {
				listToAdd.add(variable);
			}
			
		}
	}
	
	/**
	 * @param resid
	 * @param attListToChangeDCComponent
	 * @param type
	 */
	public static void updateDCComponentForResID(String resid, ArrayList attListToChangeDCComponent, String type) {
		updateDCComponentForResID(resid, attListToChangeDCComponent, type, null);
	}
	
	/**
	 * @param resid
	 * @param attListToChangeDCComponent
	 * @param type
	 * @param values
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void updateDCComponentForResID(String resid, ArrayList attListToChangeDCComponent, String type, Properties values) {

		try {
			// ATTRIBUTE uses the global attribute map and ARGUMENT the type's argument map to find
			// the components each changed variable controls. Components at -1 are skipped; the
			// rest are re-evaluated with UPDATE, collected by name and written in one call, a
			// repeated name keeping its last value.
			String monType = DBUtil.getResourceType(resid);
			HashMap dcComponentVsPollingInterval = new HashMap();
			if(!attListToChangeDCComponent.isEmpty()) {
				Iterator attListThatAreChanged = attListToChangeDCComponent.iterator();
				HashMap variableVsDCComponentMap = null;

				try {
					if("ATTRIBUTE".equals(type)){
						variableVsDCComponentMap = ConfMonitorConfiguration.getInstance().attributesCtrlingDC;
					}else if("ARGUMENT".equals(type)){
						variableVsDCComponentMap = ConfMonitorConfiguration.getInstance().getArgumentsCtrlingDCForType(monType);
					}
					while(attListThatAreChanged.hasNext()) {
						String variable = (String)attListThatAreChanged.next();
						ArrayList dcComponentsList = (ArrayList)variableVsDCComponentMap.get(variable);
						Iterator dcComponents = dcComponentsList.iterator();
						while(dcComponents.hasNext()) {
							String dcComponentName = (String)dcComponents.next();
							if(checkDCComponentStatusToUpdate(monType, Integer.parseInt(resid), dcComponentName)) {
								int pollingInterval = getDifferentialPollingIntervalForID(dcComponentName, values, resid, monType, "UPDATE");
								dcComponentVsPollingInterval.put(dcComponentName, new Integer(pollingInterval));
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(dcComponentVsPollingInterval != null && !dcComponentVsPollingInterval.isEmpty()) {
				updateDCComponentPollingInterval(resid, dcComponentVsPollingInterval);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param resourceId
	 * @param dcComponentName
	 */
	public static void updateDCComponentCollectionTime(int resourceId,String dcComponentName, long collectionTime) {
		PreparedStatement updatedcComponent = null;
		try {
			// The database is written first; the cache is updated only if that update does not
			// throw.
			updatedcComponent = AMConnectionPool.getConnection().prepareStatement("UPDATE AM_MONITOR_DISABLECOLLECTION set LAST_COLLECTION_TIME=? WHERE RESOURCEID=? and COMPONENTNAME=?");
			updatedcComponent.setLong(1, collectionTime);
			updatedcComponent.setInt(2, resourceId);
			updatedcComponent.setString(3, dcComponentName);
			updatedcComponent.executeUpdate();
			updateCollectionTimeInCache(resourceId, dcComponentName, collectionTime);
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			try {
				updatedcComponent.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * @param resourceId
	 * @param dcComponentName
	 * @param collectionTime
	 */
	public static void updateCollectionTimeInCache(int resourceId, String dcComponentName, long collectionTime) {
		// An existing stamp is replaced in place; otherwise addDCComponentToCache is called with
		// interval -3, which it ignores, so no cached interval is changed. On that path a time of
		// 0 or less is not stored.
		Properties dcComponentProps = getDCComponentProps(""+resourceId, dcComponentName);
		try {
			if(dcComponentProps != null && dcComponentProps.get("CollectionTime") != null) {
				dcComponentProps.put("CollectionTime", new Long(collectionTime));
			}else {
				addDCComponentToCache(resourceId, dcComponentName, collectionTime, -3);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @param resourceId
	 * @param dcComponentName
	 * @param pollingInterval
	 */
	public static void updatePollingIntervalInCache(int resourceId, String dcComponentName, int pollingInterval) {
		// Same pattern for the interval: replaced in place, or added with time 0, which is not
		// stored.
		Properties dcComponentProps = getDCComponentProps(""+resourceId, dcComponentName);
		try {
			if(dcComponentProps != null && dcComponentProps.get("PollingInterval") != null) {
				dcComponentProps.put("PollingInterval", new Integer(pollingInterval));
			}else {
				addDCComponentToCache(resourceId, dcComponentName, 0, pollingInterval);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @param resourceId
	 * @param dcComponentName
	 * @param collectionTime
	 * @param pollingInterval
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void addDCComponentToCache(int resourceId, String dcComponentName, long collectionTime, int pollingInterval) {
		// Creates the resource's map and the component's Properties on first use and merges into
		// them. Only positive times and intervals above -3 are stored, so 0 and -3 leave a field
		// as it was; e.g. (101, name, 0, 30) sets only PollingInterval 30.
		HashMap dcComponentsMap = null;
		if(dcComponentVsId.get(""+resourceId) != null) {
			dcComponentsMap = (HashMap) dcComponentVsId.get(""+resourceId);
		}else {
			dcComponentsMap = new HashMap();
			dcComponentVsId.put(""+resourceId,dcComponentsMap);
		}
		Properties dcComponentProps = null;
		if(dcComponentsMap.get(dcComponentName) != null) {
			dcComponentProps = (Properties)dcComponentsMap.get(dcComponentName);
		}else {
			dcComponentProps = new Properties();
			dcComponentsMap.put(dcComponentName,dcComponentProps);
		}
		
		try {
			if(collectionTime > 0) {
				dcComponentProps.put("CollectionTime",new Long(collectionTime)) ;
			}
			if(pollingInterval > -3){
				dcComponentProps.put("PollingInterval",new Integer(pollingInterval)) ;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param resourceId
	 * @param dcComponentVsPollingInterval
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void updateDCComponentPollingInterval(String resourceId,HashMap dcComponentVsPollingInterval) { 

		// Each component's cached interval picks the SQL: from 0 to non-zero inserts (no row
		// exists at 0), any target of 0 deletes, anything else updates. The cache is set per
		// component before the batches run.
		PreparedStatement updatedcComponent = null;
		PreparedStatement deletedcComponent = null;
		PreparedStatement insertdcComponent = null;

		try {
			updatedcComponent = AMConnectionPool.getConnection() .prepareStatement(getStatement("Update", "MONITOR"));
			deletedcComponent = AMConnectionPool.getConnection().prepareStatement(getStatement("Delete", "MONITOR"));
			insertdcComponent = AMConnectionPool.getConnection().prepareStatement(getStatement("Insert", "MONITOR"));
			Iterator dcComponents = dcComponentVsPollingInterval.keySet().iterator();
			ArrayList<String> queryToSync = new ArrayList<String>(); 
			while(dcComponents.hasNext()) {
				String dcComponentName = (String)dcComponents.next();
				int currentPollingInterval = getPollingIntervalForId(resourceId, dcComponentName);
				int pollingIntervalToUpdate = (int)dcComponentVsPollingInterval.get(dcComponentName);//update value
				Properties values = new Properties();
				// new Integer parses the String id, so a non-numeric id throws and ends the whole
				// call before any batch runs.
				values.put("RESID", new Integer(resourceId));
				values.put("NAME",dcComponentName);
				values.put("STATUS", pollingIntervalToUpdate<0?"false":"true");
				values.put("POLLINTERVAL",new Integer(pollingIntervalToUpdate));

				// Example: cached 0 and target 60 inserts STATUS true, interval 60 and the
				// monitor's last data collection time, so the first wait counts from its latest
				// poll; target -1 inserts STATUS false with time 0.
				if(currentPollingInterval == EVERY_POLLING && pollingIntervalToUpdate != EVERY_POLLING) {
					if(pollingIntervalToUpdate >= EVERY_POLLING) {
						long lastCollectionTime = DBUtil.getMonitorLastDataCollectionTime(Integer.parseInt(resourceId));
						values.put("LAST_COLLECTION_TIME", lastCollectionTime);
						updateCollectionTimeInCache(Integer.parseInt(resourceId), dcComponentName, lastCollectionTime);
					}
					setValues(insertdcComponent, "Insert",values);
					// The sync copy carries 0 for LAST_COLLECTION_TIME and escapes the component
					// name with quoteSqlText.
					queryToSync.add("INSERT INTO AM_MONITOR_DISABLECOLLECTION (RESOURCEID,COMPONENTNAME,STATUS,POLL_FREQUENCY,LAST_COLLECTION_TIME) values ("+resourceId+",'"+quoteSqlText(dcComponentName)+"','"+values.getProperty("STATUS")+"',"+pollingIntervalToUpdate+",0)");
				}else if(pollingIntervalToUpdate == EVERY_POLLING) {
					setValues(deletedcComponent, "Delete",values);
					queryToSync.add("DELETE FROM AM_MONITOR_DISABLECOLLECTION WHERE RESOURCEID="+resourceId+" and COMPONENTNAME='"+quoteSqlText(dcComponentName)+"'");
				}else {
					setValues(updatedcComponent, "Update",values); 
					queryToSync.add("UPDATE AM_MONITOR_DISABLECOLLECTION set POLL_FREQUENCY="+pollingIntervalToUpdate+",STATUS='"+values.getProperty("STATUS")+"' WHERE RESOURCEID="+resourceId+" and COMPONENTNAME='"+quoteSqlText(dcComponentName)+"'");
				}
				updatePollingIntervalInCache(Integer.parseInt(resourceId), dcComponentName, pollingIntervalToUpdate);
			}
			try {
				// Order: updates, deletes, inserts, then the sync copies; the batches are cleared
				// afterwards.
				updatedcComponent.executeBatch();
				deletedcComponent.executeBatch();
				insertdcComponent.executeBatch();
				if(queryToSync.size() >0) {
					for(int i=0; i<queryToSync.size(); i++) {
						EnterpriseUtil.addUpdateQueryToFile(queryToSync.get(i));
					}
				}
				updatedcComponent.clearBatch();
				deletedcComponent.clearBatch();
				insertdcComponent.clearBatch();
			}catch(Exception e){
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				updatedcComponent.close();
				deletedcComponent.close();
				insertdcComponent.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Runs after the statements are closed, whether or not they failed, so the UI lists follow
		// the cached intervals.
		updateUIElementsReliedOnDCComponents(resourceId, new Vector(dcComponentVsPollingInterval.keySet()), null);
	}
	
	/**
	 * This method is used to cache dc components and its status and polling interval for id
	 */
	public static void cacheDCComponents() {
		try {
			// Type statuses load before per-id rows; both merge into the existing caches rather
			// than replacing them.
			cacheDCComponentStatusVsType();
			cacheDCComponentDetailsVsId();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * This method is used to cache Dc Components Vs its status for type
	 */
	@SuppressWarnings("rawtypes")
	public static void cacheDCComponentStatusVsType() {	
		String query = "select MONITORTYPE,COMPONENTNAME,STATUS from AM_GLOBAL_DISABLECOLLECTION order by MONITORTYPE";
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()) {
				String monType = rs.getString("MONITORTYPE");
				String dcComponentName = rs.getString("COMPONENTNAME");
				String dcStatus = rs.getString("STATUS");
				// Only exactly false, or never in any case, disables; any other text, TRUE
				// included, enables.
				boolean status = (!dcStatus.equals("false") && !dcStatus.equalsIgnoreCase("never"))?true:false; 
				updateDCComponentStatusToCache(monType, dcComponentName, status);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			try {
				if(rs != null) {
					AMConnectionPool.closeStatement(rs);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		AMLog.debug("Cached Details DC Component Status Vs Type::"+dcComponentStatusVsType);
	}
	
	/**
	 * This method is use to cache DC Components vs resource id 	FOR FETCHING EXISTING DATA.
	 */
	public static void cacheDCComponentDetailsVsId() {
		String query = "select RESOURCEID,COMPONENTNAME,POLL_FREQUENCY,LAST_COLLECTION_TIME from AM_MONITOR_DISABLECOLLECTION order by RESOURCEID";
		ResultSet rs = null;
		try {
			rs= AMConnectionPool.executeQueryStmt(query);
			while(rs.next()) {
				int resourceId = rs.getInt("RESOURCEID");
				String dcComponentName =rs.getString("COMPONENTNAME");
				// getInt and getLong return 0 for SQL NULL, so a NULL interval caches as 0 and a
				// NULL time is not stored.
				int pollingInterval = rs.getInt("POLL_FREQUENCY");
				long collectionTime = rs.getLong("LAST_COLLECTION_TIME");
				addDCComponentToCache(resourceId, dcComponentName, collectionTime, pollingInterval);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			try {
				if(rs != null) {
					AMConnectionPool.closeStatement(rs);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}				
	}

	/**
	 * @param monitorType
	 * @param dcComponentVsStatus
	 * @param dcComponentPropsVsIds
	 */
	public static void updateDCComponentForType(String monitorType, Properties dcComponentVsStatus, Properties dcComponentPropsVsIds){
		PreparedStatement updatedcComponent = null;
		try {
			// Status values must be Strings; a failed cast skips that component. Boolean.valueOf
			// caches only true in any case as enabled. The cache changes as each row is staged,
			// before the batch runs, and per-monitor intervals are applied afterwards.
			updatedcComponent = AMConnectionPool.getConnection().prepareStatement(getStatement("Update","GLOBAL"));
			Iterator dcComponents = dcComponentVsStatus.keySet().iterator();
			while(dcComponents.hasNext()){
				try{
					String dcComponentName = (String)dcComponents.next();
					String status = (String)dcComponentVsStatus.get(dcComponentName);
					updatedcComponent.setString(1, status);
					updatedcComponent.setString(2, monitorType);
					updatedcComponent.setString(3, dcComponentName);
					updatedcComponent.addBatch();
					updateDCComponentStatusToCache(monitorType, dcComponentName, Boolean.valueOf(status));
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			try {
				updatedcComponent.executeBatch();
				updatedcComponent.clearBatch();
			}catch(Exception e){
				e.printStackTrace();
			}
			updatedcComponentInMonitorsTable(dcComponentPropsVsIds, monitorType);
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			try {
				updatedcComponent.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * This method is used to update dc component details for its monitors when global data collection is changed
	 * @param dcComponentPropsVsIds
	 * @param monitorType
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void updatedcComponentInMonitorsTable(Properties dcComponentPropsVsIds, String monitorType) {
		// dcComponentPropsVsIds maps a component name to Properties keyed by resource id String,
		// each holding an Integer PollingInterval. Every id gets the same insert, delete or update
		// choice as updateDCComponentPollingInterval, plus a UI list refresh.
		PreparedStatement updatedcComponent = null;
		PreparedStatement deletedcComponent = null;
		PreparedStatement insertdcComponent = null;
		
		try {
			updatedcComponent = AMConnectionPool.getConnection().prepareStatement(getStatement("Update","MONITOR"));
			deletedcComponent = AMConnectionPool.getConnection().prepareStatement(getStatement("Delete","MONITOR"));
			insertdcComponent = AMConnectionPool.getConnection().prepareStatement(getStatement("Insert","MONITOR"));
			Iterator dcComponents = dcComponentPropsVsIds.keySet().iterator();
			ArrayList<String> queryToSync = new ArrayList<String>();
			while(dcComponents.hasNext()){
				String dcComponentName = (String)dcComponents.next();
				Properties resIdProps = (Properties)dcComponentPropsVsIds.get(dcComponentName);
				queryToSync.clear();
				Iterator resIds = resIdProps.keySet().iterator();
				while(resIds.hasNext()){
					try {
						int resourceId = Integer.parseInt((String)resIds.next());
						Properties dcComponentPropsVsresId = (Properties)resIdProps.get(""+resourceId);
						int currentPollingInterval = getPollingIntervalForId(""+resourceId, dcComponentName);
						Integer pollingIntervalToUpdate= (Integer)dcComponentPropsVsresId.get("PollingInterval");//update value
						Properties values = new Properties();
						values.put("RESID", new Integer(resourceId));
						values.put("NAME",dcComponentName);
						values.put("STATUS", pollingIntervalToUpdate.intValue()<0?"false":"true");
						values.put("POLLINTERVAL",new Integer(pollingIntervalToUpdate.intValue()));
						// A resource at -2 keeps it: the type-wide change leaves its row, cache
						// and UI list untouched.
						if(currentPollingInterval == CONDITION_FAILED) {
							continue;
						}
						if(currentPollingInterval == EVERY_POLLING && pollingIntervalToUpdate.intValue() != EVERY_POLLING) {
							if(pollingIntervalToUpdate.intValue() >= EVERY_POLLING) {
								long lastCollectionTime = DBUtil.getMonitorLastDataCollectionTime(resourceId);
								values.put("LAST_COLLECTION_TIME", lastCollectionTime);
								updateCollectionTimeInCache(resourceId, dcComponentName, lastCollectionTime);
							}
							setValues(insertdcComponent, "Insert",values);
							queryToSync.add("INSERT INTO AM_MONITOR_DISABLECOLLECTION (RESOURCEID,COMPONENTNAME,STATUS,POLL_FREQUENCY,LAST_COLLECTION_TIME) values ("+resourceId+",'"+quoteSqlText(dcComponentName)+"','"+values.getProperty("STATUS")+"',"+pollingIntervalToUpdate+",0)");
						}else if(pollingIntervalToUpdate.intValue() == EVERY_POLLING) {
							setValues(deletedcComponent, "Delete",values);
							queryToSync.add("DELETE FROM AM_MONITOR_DISABLECOLLECTION WHERE RESOURCEID="+resourceId+" and COMPONENTNAME='"+quoteSqlText(dcComponentName)+"'");
						}else { 
							setValues(updatedcComponent, "Update",values); 
							queryToSync.add("UPDATE AM_MONITOR_DISABLECOLLECTION set POLL_FREQUENCY="+pollingIntervalToUpdate+",STATUS='"+values.getProperty("STATUS")+"' WHERE RESOURCEID="+resourceId+" and COMPONENTNAME='"+quoteSqlText(dcComponentName)+"'");
						}
						updatePollingIntervalInCache(resourceId, dcComponentName, pollingIntervalToUpdate);
						
						Vector<String> dcComponentList = new Vector<String>();
						dcComponentList.add(dcComponentName);
						// The known monitor type is passed so no per-resource type lookup is
						// needed.
						updateUIElementsReliedOnDCComponents(""+resourceId, dcComponentList, monitorType);								
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
				// Batches are executed and cleared once per component, after all its resource ids
				// are staged. The queued sync list is cleared at the start of each component,
				// so only this component's queries are written.
				try {
					updatedcComponent.executeBatch();
					deletedcComponent.executeBatch();
					insertdcComponent.executeBatch();
					if(queryToSync.size() >0) {
						for(int i=0; i<queryToSync.size(); i++) {
							EnterpriseUtil.addUpdateQueryToFile(queryToSync.get(i));
						}
					}
					updatedcComponent.clearBatch();
					deletedcComponent.clearBatch();
					insertdcComponent.clearBatch();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				updatedcComponent.close();
				insertdcComponent.close();
				deletedcComponent.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * @param resourceId
	 * @param dcComponentsList
	 * @param resourceType
	 */
	public static void updateUIElementsReliedOnDCComponents(String resourceId, Vector dcComponentsList, String resourceType) {
		if(dcComponentsList != null){
			// A null list does nothing; a null type is looked up from the database first.
			if(resourceType == null) {
				resourceType = DBUtil.getResourceType(resourceId);
			}
			updateUIElementsStatusForId(resourceId, resourceType, dcComponentsList, "DCCOMPONENT");
		}
	}
	
	
	/**
	 * @param monitorType
	 * @param dcComponentName
	 * @param pollingInterval
	 * @param status
	 * @param queryToSync
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void addExistingMonitorsVsDCComponents(String monitorType, String dcComponentName, int pollingInterval, String status, ArrayList<String> queryToSync) {
		// One INSERT ... SELECT gives every managed object of the type a row; the int interval is
		// concatenated into the SQL and the other values are bound. Types
		// DBUtil.isValidMonitorType rejects are left alone.
		String insertQuery = "insert into AM_MONITOR_DISABLECOLLECTION (RESOURCEID,COMPONENTNAME,STATUS,POLL_FREQUENCY) (select RESOURCEID,?,?,"+pollingInterval+" from AM_ManagedObject where TYPE=?)";
		PreparedStatement ps = null; 
		try {
			if (DBUtil.isValidMonitorType(monitorType)) {
				ps = AMConnectionPool.getPreparedStatement(insertQuery);
				ps.setString(1, dcComponentName);
				ps.setString(2, status);
				ps.setString(3, monitorType);
				AMConnectionPool.executeUpdateStmt(ps);
				ArrayList mon_types = new ArrayList();
				mon_types.add(monitorType);
				Vector moList = DBUtil.getResIdsOfGivenResTypes(mon_types);
				// Each resource of the type then gets a queued sync copy and a cached interval.
				for(String resourceId:(Vector<String>) moList) {
					queryToSync.add("INSERT INTO AM_MONITOR_DISABLECOLLECTION (RESOURCEID,COMPONENTNAME,STATUS,POLL_FREQUENCY,LAST_COLLECTION_TIME)values ("+resourceId+",'"+quoteSqlText(dcComponentName)+"','"+quoteSqlText(status)+"',"+pollingInterval+",0)");
					updatePollingIntervalInCache(Integer.parseInt(resourceId), dcComponentName, pollingInterval);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * @param dcComponentName
	 * @param resourceIds
	 * @param pollingInterval
	 */
	public static void bulkUpdatePollingStatus(String dcComponentName, ArrayList resourceIds,int pollingInterval, String monitorType) {
		// Joins ids with commas, e.g. 101 and 102 become 101,102; elements must be Strings. A null
		// or empty list does nothing.
		StringBuffer resIdsWithComma = new StringBuffer();
		if(resourceIds != null && !resourceIds.isEmpty()) {
			Iterator resIDs = resourceIds.iterator();

			while(resIDs.hasNext()) {
				String resourceid = (String)resIDs.next();
				if(resIdsWithComma.length() != 0) {
					resIdsWithComma.append(",");
				}
				resIdsWithComma.append(resourceid);

			}
			bulkUpdatePollingStatus(dcComponentName, resIdsWithComma.toString(), pollingInterval, monitorType);
		}
	}
	
	/**
	 * @param dcComponentName
	 * @param resourceIds
	 * @param pollingInterval
	 * @param monitorType
	 */
	public static void bulkUpdatePollingStatus(String dcComponentName, String resourceIds,int pollingInterval, String monitorType) {
		// Two phases. One statement updates the existing rows of these ids, or deletes them for a
		// target of 0, skipping rows at -2. Then each id is checked against the cache, which phase
		// one did not touch: ids cached at 0 had no row, so one is inserted for a non-zero target.
		PreparedStatement ps = null;
		try{
			// Negative targets are stored with STATUS false, all others true.
			String status = pollingInterval<0?"false":"true";
			String queryToSync = "UPDATE AM_MONITOR_DISABLECOLLECTION set POLL_FREQUENCY="+pollingInterval+", STATUS='"+status+"' WHERE RESOURCEID in (" + AMSecurityUtil.getLongArrayasString(resourceIds) + ") and COMPONENTNAME='"+quoteSqlText(dcComponentName)+"' and POLL_FREQUENCY != -2";
			String query = "UPDATE AM_MONITOR_DISABLECOLLECTION set POLL_FREQUENCY=?, STATUS=? WHERE RESOURCEID in (" + AMSecurityUtil.getLongArrayasString(resourceIds) + ") and COMPONENTNAME=? and POLL_FREQUENCY != -2";
			if(pollingInterval == EVERY_POLLING) {
				query = "DELETE FROM AM_MONITOR_DISABLECOLLECTION WHERE RESOURCEID in (" + AMSecurityUtil.getLongArrayasString(resourceIds) + ") and COMPONENTNAME=? and POLL_FREQUENCY != -2";
				queryToSync = "DELETE FROM AM_MONITOR_DISABLECOLLECTION WHERE RESOURCEID in (" + AMSecurityUtil.getLongArrayasString(resourceIds) + ") and COMPONENTNAME='" + quoteSqlText(dcComponentName) + "' and POLL_FREQUENCY != -2";
			}
			ps = AMConnectionPool.getPreparedStatement(query);
			if(pollingInterval == EVERY_POLLING) {
				ps.setString(1, dcComponentName);
			}else {
				ps.setInt(1, pollingInterval);
				ps.setString(2, status);
				ps.setString(3, dcComponentName);
			}
			AMConnectionPool.executeUpdateStmt(ps);
			EnterpriseUtil.addUpdateQueryToFile(queryToSync);
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		
		PreparedStatement insertdcComponent = null;
		try {
			// Example: ids 101,102 with target 30. 101, cached at 60, was updated in phase one;
			// 102, cached at 0, gets an inserted row stamped with its last data collection time.
			// Both caches end at 30.
			StringTokenizer resIds = new StringTokenizer(resourceIds, ",");
			boolean insertRow = false;
			ArrayList<String> qryToSync = new ArrayList<String>();
			while(resIds.hasMoreTokens()){
				int resourceId = Integer.parseInt(resIds.nextToken());
				int currentPollingInterval = getPollingIntervalForId(""+resourceId, dcComponentName);
				// Ids cached at -2 are also skipped for cache and UI, matching the SQL filter.
				if(currentPollingInterval == CONDITION_FAILED) {
					continue;
				}
				if(currentPollingInterval == EVERY_POLLING && pollingInterval != EVERY_POLLING) {
					if(insertdcComponent == null) {
						insertdcComponent = AMConnectionPool.getConnection().prepareStatement(getStatement("Insert","MONITOR"));
					}
					Properties values = new Properties();
					values.put("RESID", resourceId);
					values.put("NAME",dcComponentName);
					values.put("STATUS", pollingInterval<0?"false":"true");
					values.put("POLLINTERVAL",pollingInterval);
					if(pollingInterval >= EVERY_POLLING) {
						long lastCollectionTime = DBUtil.getMonitorLastDataCollectionTime(resourceId);
						values.put("LAST_COLLECTION_TIME", lastCollectionTime);
						updateCollectionTimeInCache(resourceId, dcComponentName, lastCollectionTime);
					}
					setValues(insertdcComponent, "Insert",values);
					qryToSync.add("INSERT INTO AM_MONITOR_DISABLECOLLECTION (RESOURCEID,COMPONENTNAME,STATUS,POLL_FREQUENCY,LAST_COLLECTION_TIME) values ("+resourceId+",'"+quoteSqlText(dcComponentName)+"','"+values.getProperty("STATUS")+"',"+pollingInterval+",0)");
					insertRow = true;
				}
				updatePollingIntervalInCache(resourceId, dcComponentName, pollingInterval);
				
				Vector<String> dcComponentList = new Vector<String>();
				dcComponentList.add(dcComponentName);
				updateUIElementsReliedOnDCComponents(""+resourceId, dcComponentList, monitorType);
			}
			// The insert statement is prepared lazily, so it is executed only when some row was
			// staged.
			if(insertRow) {
				try {
					insertdcComponent.executeBatch();
					if(qryToSync.size() >0) {
						for(int i=0; i<qryToSync.size(); i++) {
							EnterpriseUtil.addUpdateQueryToFile(qryToSync.get(i));
						}
					}
					insertdcComponent.clearBatch();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			try {
				if(insertdcComponent != null) {
					insertdcComponent.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static String quoteSqlText(String value) {
		// Doubles single quotes for a SQL string literal, e.g. it's becomes it''s; null stays
		// null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * @param monitorType
	 * @param dcComponentName
	 * @param status
	 * @return
	 */
	public static boolean isStatusChanged(String monitorType, String dcComponentName, boolean status) {
		// An uncached component counts as disabled, so passing true for it reports a change.
		boolean existingStatus = isDCComponentEnabledForType(monitorType, dcComponentName);
		return (existingStatus != status);
	}

	/**
	 * @param resourceId
	 * @param dcComponentName
	 * @param pollingInterval
	 * @return
	 */
	public static boolean isPollingIntervalChanged(String resourceId, String dcComponentName, int pollingInterval) {
		// An uncached component counts as 0.
		int existingPollingInterval = getPollingIntervalForId(resourceId, dcComponentName);
		return (existingPollingInterval != pollingInterval);
	}

	/**
	 * @param resourceId
	 * @param resourceType
	 * @return
	 */
	public static ArrayList getListOfUIElementsToRemove(String resourceId, String resourceType) {
		// Null for types without UI conditions. The cached list is reused unless it is missing or
		// empty, the type is HBase, or it is a child type with parent arguments; those cases
		// rebuild and cache, so an empty list is rebuilt on every call.
		ArrayList listToRemove = null;
		try {
			if(ConfMonitorConfiguration.getInstance().isUIConditionsAvailableForResourceType(resourceType)) {
				listToRemove = getUIElementsListToRemove(resourceId);
				if(listToRemove == null || listToRemove.isEmpty() || "HBase".equals(resourceType) || ConfMonitorConfiguration.getInstance().isChildTypeWithParentArgs(resourceType)) {
					listToRemove = getUIElementsToRemove(resourceId, resourceType);
					setUIElementsListToRemove(resourceId, listToRemove);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listToRemove;
	}
	
	/**
	 * @param resourceType
	 * @param resourceId
	 * @param uiElementName
	 * @param taskToDo
	 */
	public static void updateUIElementRemovalList(String resourceType, String resourceId, String uiElementName, String taskToDo){
		// Edits the cached list in place: ADD appends once, REMOVE drops it. Nothing happens when
		// the id has no cached list, the type has no UI conditions or taskToDo is neither value.
		if(ConfMonitorConfiguration.getInstance().isUIConditionsAvailableForResourceType(resourceType)){
			ArrayList listToRemove = getUIElementsListToRemove(resourceId);
			if(listToRemove != null) {
				if(taskToDo.equals("ADD") && !listToRemove.contains(uiElementName)) {
					listToRemove.add(uiElementName);
				}else if(taskToDo.equals("REMOVE") && listToRemove.contains(uiElementName)) {
					listToRemove.remove(uiElementName);
				}
			}
		}	
	}

	/**
	 * @param resourceId
	 * @param resourceType
	 * @return
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static ArrayList getUIElementsToRemove(String resourceId, String resourceType) {
		// Lists each conditioned UI element whose condition fails. One valProps is shared across
		// elements and getValuesForVariables stores fetched argument values into it, so later
		// elements reuse them. Errors or no conditions give an empty list.
		ArrayList listToRemove = new ArrayList();
		try {
			HashMap uiElementVsConditions = ConfMonitorConfiguration.getInstance().getUIElementsWithCondition(resourceType);
			if(!uiElementVsConditions.isEmpty()) {
				Iterator uiElements = uiElementVsConditions.keySet().iterator();
				Properties valProps = getPropertiesToCheckConditions(resourceType, resourceId, null);
				while(uiElements.hasNext()) {
					String uiElement = (String) uiElements.next();
					Properties conditionProps = (Properties) uiElementVsConditions.get(uiElement);
					boolean showUIElement = getUIElementStatus(conditionProps, valProps);
					if(!showUIElement) {
						listToRemove.add(uiElement);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listToRemove;
	}

	/**
	 * @param resourceId
	 * @param resourceType
	 * @param objCtrlingUIElements
	 * @param objType
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void updateUIElementsStatusForId(String resourceId, String resourceType, Vector objCtrlingUIElements, String objType) {
		
		// Only UI elements tied to the given objects are rechecked, or to all objects of objType
		// for the type when null. A passing condition removes an element from the hidden list and
		// a failing one adds it; with no cached list yet, the full list is built.
		try {
			boolean isConditionsAvaliableInType = ConfMonitorConfiguration.getInstance().isUIConditionsAvailableForResourceType(resourceType);
			ArrayList objList = ConfMonitorConfiguration.getInstance().getObjectsCtrlingUIElements(resourceType, objType);
			if(isConditionsAvaliableInType && objList != null && !objList.isEmpty()) {
				objCtrlingUIElements = (objCtrlingUIElements != null) ? objCtrlingUIElements : new Vector(objList);
				ArrayList listToRemove = getUIElementsListToRemove(resourceId);
				if(listToRemove != null) {
					Iterator objectsList = objCtrlingUIElements.iterator();
					Properties valProps = getPropertiesToCheckConditions(resourceType, resourceId, null);			
					HashMap uiElementVsConditions = ConfMonitorConfiguration.getInstance().getUIElementsWithCondition(resourceType);
					while(objectsList.hasNext()){
						ArrayList uiElementList = null;
						String objName = (String)objectsList.next();
						uiElementList = ConfMonitorConfiguration.getInstance().getUIElementsReliedOnObjects(resourceType, objType, objName);
						if(uiElementList != null) {
							Iterator uiElements = uiElementList.iterator();
							while(uiElements.hasNext()){
								String uiElementName = (String)uiElements.next();
								Properties conditionProps = (Properties)uiElementVsConditions.get(uiElementName);
								boolean isConditionPassed =getUIElementStatus(conditionProps, valProps);
								String taskToDo = isConditionPassed?"REMOVE":"ADD";
								updateUIElementRemovalList(resourceType, resourceId, uiElementName, taskToDo);
							}
						}
					}			
				}else {
					getListOfUIElementsToRemove(resourceId,resourceType);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param conditionProps
	 * @param valProps
	 * @return
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static boolean getUIElementStatus(Properties conditionProps, Properties valProps) {
		// True means the element's condition passed and it should be shown.
		String resourceType = (String)valProps.get("RESOURCETYPE");
		String resourceId = (String)valProps.get("RESOURCEID");
		String condition = (String)conditionProps.get("Condition");
		ArrayList variableList = (ArrayList)conditionProps.get("Variables");
		Properties values =  getValuesForVariables(variableList, valProps, "UI");
		return 	evaluateCondition(values,variableList,condition);
	}
		

	/**
	 * @param variable
	 * @return
	 */
	public static String getVariableType(String variable) {
		// The prefix decides the value's source; any other name gives an empty type, which
		// getValuesForVariables ignores.
		String type = "";
		if(variable.startsWith("ARG_")) {
			type = "ARGUMENT";
		}else if(variable.startsWith("ATT_")) {
			type = "ATTRIBUTE";
		}else if(variable.startsWith("DCC_")){
			type = "DCCOMPONENT";
		}else if(variable.startsWith("PARENTARG_")) {
			type = "PARENTARGS";
		}
		return type;
	}
	
	
	/**
	 * @param variableList
	 * @param valProps
	 * @param elementType 
	 * @return
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Properties getValuesForVariables(ArrayList variableList, Properties valProps, String elementType) {
		// Resolves each condition variable to a String value for evaluateCondition; variables with
		// no value are left out, which makes the condition fail.
		Properties values = new Properties();
		String resourceType = (String)valProps.get("RESOURCETYPE");
		String resourceId = (String)valProps.get("RESOURCEID");
		Iterator variables = variableList.iterator();
		HashMap confAttributeValues = (HashMap)valProps.get("CONFIG-ATTIRBUTES");
		while(variables.hasNext()) {
			try {
				String variable = (String) variables.next();
				String type = getVariableType(variable);
				// The prefix is cut by length: ARG_port gives port. PARENTARG_ is ten characters,
				// so PARENTARG_host is cut again below to host.
				String variableName = variable.substring(4, variable.length());
				// Attribute values come from the resource's configuration cache placed in valProps
				// by getPropertiesToCheckConditions.
				if(type.equals("ATTRIBUTE") && confAttributeValues != null && confAttributeValues.get(variableName) != null) {
					values.setProperty(variable, (String)confAttributeValues.get(variableName));
				}else if(type.equals("ARGUMENT") || "PARENTARGS".equals(type)) {
					Properties argsValues = (Properties) valProps.get(type);
					if("PARENTARGS".equals(type))
					{
						variableName = variable.substring(10, variable.length());
					}
					// Arguments are fetched only when valProps lacks the name. UI evaluation
					// fetches the objects that control UI elements; any other element type fetches
					// the arguments that control components of the type.
					if(argsValues == null || argsValues.isEmpty() || !argsValues.containsKey(variableName)) {
						ArrayList argsList =null;
						if(elementType.equals("UI")) {
							argsList = ConfMonitorConfiguration.getInstance().getObjectsCtrlingUIElements(resourceType, type);
						}else {
							HashMap argsVsDCComponentList = ConfMonitorConfiguration.getInstance().getArgumentsCtrlingDCForType(resourceType);
							argsList =  new ArrayList(argsVsDCComponentList.keySet());
						}
						if("PARENTARGS".equals(type)){
							// Parent arguments come from the parent resource of the parent type
							// configured for this type; with no parent type argsValues stays as it
							// was.
							String parentType = ConfMonitorConfiguration.getInstance().getParentType(resourceType);
					        if(parentType != null){
							   String parentId = DBUtil.getParentID(Integer.parseInt(resourceId), parentType);
						       argsValues = DBUtil.getConfArgumentsValuesForID(parentType, parentId, argsList);
					        }
						}else{
						    argsValues = DBUtil.getConfArgumentsValuesForID(resourceType, resourceId, argsList);
						}
						if(argsValues != null){
							// Stored back so later variables that share this valProps skip the
							// fetch.
							valProps.put("ARGUMENT", argsValues);
						}
					}
					if(argsValues != null && argsValues.getProperty(variableName) != null) {
						values.setProperty(variable, argsValues.getProperty(variableName));
					}
				} else if(type.equals("DCCOMPONENT")) {
					// DCC_ variables become true or false from isDCComponentEnabledForId for the
					// same resource.
					values.setProperty(variable, String.valueOf(isDCComponentEnabledForId(resourceId, variableName)));
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}

		return values;
	}

	/**
	 * @param resourceType
	 * @param resourceId
	 * @param argsValProps 
	 * @return
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Properties getPropertiesToCheckConditions(String resourceType, String resourceId, Properties argsValProps) {
		Properties valProps = new Properties();
		valProps.put("RESOURCETYPE", resourceType);
		valProps.put("RESOURCEID", resourceId);
		// Attributes are added only when DBUtil.configdetailsCache holds the resource; arguments
		// only when the caller supplies them, otherwise they are fetched during evaluation.
		HashMap confValues = (HashMap)DBUtil.configdetailsCache.get(resourceId);
		if(confValues != null){
			valProps.put("CONFIG-ATTIRBUTES", confValues);
		}
		if(argsValProps != null){
			valProps.put("ARGUMENT", argsValProps);
		}
		return valProps;
	}

	/**
	 * @param transactionType
	 * @return
	 */
	public static String getStatement(String transactionType, String tableName) {
		// Inserts are positional, so bind order follows the table's columns: GLOBAL takes type,
		// component, status, details; MONITOR takes resource id, component, status, interval, last
		// collection time. Unknown transactions give an empty string.
		String stmt = "";
		if(transactionType.equals("Insert")) {
			stmt = tableName.equals("GLOBAL")?"Insert into AM_GLOBAL_DISABLECOLLECTION values (?,?,?,?)":
				"INSERT INTO AM_MONITOR_DISABLECOLLECTION values (?,?,?,?,?)";		
		}else if(transactionType.equals("Delete")) {
			stmt = "DELETE FROM AM_MONITOR_DISABLECOLLECTION WHERE RESOURCEID=? and COMPONENTNAME=?";		
		}else if(transactionType.equals("Update")) {
			stmt = tableName.equals("GLOBAL")?"UPDATE AM_GLOBAL_DISABLECOLLECTION set STATUS=? WHERE MONITORTYPE=? and COMPONENTNAME=?":
				"UPDATE AM_MONITOR_DISABLECOLLECTION set POLL_FREQUENCY=?,STATUS=? WHERE RESOURCEID=? and COMPONENTNAME=?";		
		}
		return stmt;
	}


	
	/**
	 * @param pStatement
	 * @param transactionType
	 * @param values
	 */
	public static void setValues(PreparedStatement pStatement, String transactionType, Properties values) {
		// RESID and POLLINTERVAL must be Integer, NAME and STATUS String, LAST_COLLECTION_TIME a
		// Long; a wrong type throws before the batch add and that row is dropped with a printed
		// trace.
		try {
			if(transactionType.equals("Insert")) {
				pStatement.setInt(1, ((Integer)values.get("RESID")).intValue());
				pStatement.setString(2, (String) values.get("NAME"));		
				pStatement.setString(3, (String) values.get("STATUS"));	
				pStatement.setInt(4, ((Integer)values.get("POLLINTERVAL")).intValue());
				// Inserts without a collection time get 0.
				if(values.get("LAST_COLLECTION_TIME") != null && values.get("LAST_COLLECTION_TIME") != ""){
					pStatement.setLong(5, ((Long)values.get("LAST_COLLECTION_TIME")));
				} else {
					pStatement.setLong(5, 0L);
				}
			}else if(transactionType.equals("Delete")) {
				pStatement.setInt(1, (((Integer)values.get("RESID")).intValue()));
				pStatement.setString(2, (String) values.get("NAME"));
				pStatement.addBatch();
			}else if(transactionType.equals("Update")) {
				pStatement.setInt(1, ((Integer)values.get("POLLINTERVAL")).intValue());
				pStatement.setString(2, (String) values.get("STATUS"));	
				pStatement.setInt(3, (((Integer)values.get("RESID")).intValue()));
				pStatement.setString(4, (String) values.get("NAME"));
			}
			pStatement.addBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param monitorType
	 * @param dcComponentName
	 * @return
	 */
	public static Properties getDCComponentPropsForUI(String monitorType, String dcComponentName) {
		// Form settings for one component at type level: the interval shown is the one cached for
		// the type's base id.
		Properties props = new Properties();
		try {
			String typeId = Constants.getTypeId(monitorType);
			LinkedHashMap performanceDataCollectionMap = ConfMonitorConfiguration.getInstance().getPerformanceDataCollectionMap(monitorType);
			Properties dcComponentProps = (Properties)performanceDataCollectionMap.get(dcComponentName);
			props.put("Display", dcComponentProps.getProperty("Display"));
			props.put("PollingInterval",getPollingIntervalForId(typeId,dcComponentName));
			// A missing Show-Polling-Options is reported as NO.
			String showPollingOption = dcComponentProps.get("Show-Polling-Options") == null? "NO":String.valueOf(dcComponentProps.get("Show-Polling-Options"));
			props.put("ShowPollingOption", showPollingOption);
			props.put("isAdminServer",String.valueOf(EnterpriseUtil.isAdminServer()));
			// Bounds are optional; an unparseable value is logged and left out.
			if(StringUtils.isNotBlank(dcComponentProps.getProperty("Min-Polling-Interval"))){
				try {
					int minPollingInterval = Integer.parseInt(dcComponentProps.getProperty("Min-Polling-Interval"));
					props.put("minPollingInterval", minPollingInterval);
				}catch(Exception e) {
					AMLog.debug("DifferentialPollingUtil ::getDCComponentPropsForUI : Exception in parsing Min-Polling-Interval for monitorType "+monitorType+" Component : "+dcComponentName);
				}
			}
			if(StringUtils.isNotBlank(dcComponentProps.getProperty("Max-Polling-Interval"))){
				try {
					int maxPollingInterval = Integer.parseInt(dcComponentProps.getProperty("Max-Polling-Interval"));
					props.put("maxPollingInterval", maxPollingInterval);
				}catch(Exception e) {
					AMLog.debug("DifferentialPollingUtil ::getDCComponentPropsForUI : Exception in parsing Max-Polling-Interval for monitorType "+monitorType+" Component : "+dcComponentName);
				}
			}
			String tableName = dcComponentProps.getProperty("tableName");
			// Only the first of comma-separated table names is used. delete and pollCount are
			// added only when a delete setting exists, and a count of 0 or less is shown as 1.
			if(SecurityUtil.isValid(tableName)){
				String[] tableNames = tableName.split(",");
				tableName = tableNames[0];
				int tableid = ConfMonitorConstants.getScriptTableID(Integer.parseInt(typeId), tableName);
				props.put("tableName",tableName);
				int delete = getDeleteStatusForID(Long.parseLong(typeId), tableid, monitorType);
				if(delete != -1){
					props.put("delete",delete == 1 ?"true":"false");
					int pollsCount = getDeleteCountForID(Long.parseLong(typeId), tableid, monitorType);
					if(pollsCount <= 0){
						pollsCount = 1;
					}
					props.put("pollCount",pollsCount);
				}

			}
			// Extra server settings for specific type and component pairs; component names match
			// in any case.
			if("ORACLE-DB-server".equals(monitorType) && "TableSpaceDetailsAndStatus".equalsIgnoreCase(dcComponentName)){
			
				props.put("am.oracle.tablespace.autoextension",DBUtil.getServerConfigValue("am.oracle.tablespace.autoextension"));
			}else if("ORACLE-DB-server".equals(monitorType) && "longRunningQuery".equalsIgnoreCase(dcComponentName)){
				
				props.put("am.oracle.longrunningquery.time", DBUtil.getServerConfigValue("am.oracle.longrunningquery.time")); 
			}else if("ORACLE-DB-server".equals(monitorType) && "OracleAlertLog".equalsIgnoreCase(dcComponentName)){
				props.put("am.oracle.alertlog.upperlimit",DBUtil.getServerConfigValue("am.oracle.alertlog.upperlimit")); 
			}else if("OraclePDB".equals(monitorType) && "OraclePDBTableSpaceDetailsAndStatus".equalsIgnoreCase(dcComponentName)){
			
				props.put("am.oraclepdb.tablespace.autoextension",DBUtil.getServerConfigValue("am.oraclepdb.tablespace.autoextension"));
			}else if("AzureRecoveryServiceVault".equals(monitorType) && "BackupJobs".equalsIgnoreCase(dcComponentName)){
				
				props.put("am.azure.rsv.top.jobs.responses",DBUtil.getServerConfigValue("am.azure.rsv.top.jobs.responses"));
			}else if("AzureDataFactory".equals(monitorType) && "PipelineRuns".equalsIgnoreCase(dcComponentName)){
				
				props.put("am.azure.df.pipeline.runs.limit",DBUtil.getServerConfigValue("am.azure.df.pipeline.runs.limit"));
			}else if("AzureDataFactory".equals(monitorType) && "TriggerRuns".equalsIgnoreCase(dcComponentName)){
				
				props.put("am.azure.df.trigger.runs.limit",DBUtil.getServerConfigValue("am.azure.df.trigger.runs.limit"));
			}else if("MicrosoftAzure".equals(monitorType) && "ClientSecretExpiryDetails".equalsIgnoreCase(dcComponentName)){
				
				props.put("am.azure.clientsecretexpiry.min",DBUtil.getServerConfigValue("am.azure.clientsecretexpiry.min"));
				props.put("am.azure.clientsecretexpiry.max",DBUtil.getServerConfigValue("am.azure.clientsecretexpiry.max"));
			}else if("Office365".equals(monitorType) && "ClientSecretExpiryDetails".equalsIgnoreCase(dcComponentName)){
				
				props.put("am.office365.clientsecretexpiry.min",DBUtil.getServerConfigValue("am.office365.clientsecretexpiry.min"));
				props.put("am.office365.clientsecretexpiry.max",DBUtil.getServerConfigValue("am.office365.clientsecretexpiry.max"));
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return props;
	}


	/**
	 * @param resourceId
	 * @return
	 */
	public static ArrayList getUIElementsListToRemove(String resourceId) {
		// Returns the stored list object itself, or null when none is cached.
		return listOfUIElementsToRemove.get(resourceId);
	}


	/**
	 * @param resourceId
	 * @param listToRemoveFromDetailsPage
	 */
	public static void setUIElementsListToRemove(String resourceId, ArrayList listToRemoveFromDetailsPage) {
		// The list must not be null, because ConcurrentHashMap rejects null values.
		listOfUIElementsToRemove.put(resourceId, listToRemoveFromDetailsPage);
	}
	

	/**
	 * @param resourceid
	 * @param tableId
	 * @param delete
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void updateDeleteStatusInCache(long resourceid, int tableId, boolean delete) {
		// Stores 1 or 0 for the table under the resource, creating the inner map when missing and
		// putting it back.
		HashMap<Integer, Integer> tableIdVsDelete = (HashMap) ConfMonitorConfiguration.getInstance().getDeleteRows().get(resourceid);
		if(tableIdVsDelete == null) {
			tableIdVsDelete = new HashMap<Integer, Integer>();
		}
		tableIdVsDelete.put(tableId, delete ? 1 : 0);
		ConfMonitorConfiguration.getInstance().getDeleteRows().put(resourceid, tableIdVsDelete);
	}

	/**
	 * @param resourceid
	 * @param tableId
	 * @param pollCount
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void updateDeleteCountInCache(long resourceid, int tableId, int pollCount) {
		// Same pattern for the consecutive poll count of the table.
		HashMap<Integer, Integer> tableIdVsDeleteCount = (HashMap) ConfMonitorConfiguration.getInstance().getConsecutivePollCount().get(resourceid);
		if(tableIdVsDeleteCount == null) {
			tableIdVsDeleteCount = new HashMap<Integer, Integer>();
		}
		tableIdVsDeleteCount.put(tableId, pollCount);
		ConfMonitorConfiguration.getInstance().getConsecutivePollCount().put(resourceid, tableIdVsDeleteCount);
	}

	/**
	 * @param resourceid
	 * @param tableId
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static int getDeleteStatusForID(long resourceid, int tableId, String monitorType) {
		// Resource-level setting first, then the type's base id entry; monitorType is looked up
		// from the resource when SecurityUtil.isValid rejects it. -1 when neither has the table.
		// Example: no row for resource 101 and type row 0 gives 0.
		HashMap<Integer, Integer> tableIdVsDelete =  (HashMap) ConfMonitorConfiguration.getInstance().getDeleteRows().get(resourceid);
		int deleteStatus = -1;
		if(tableIdVsDelete != null && tableIdVsDelete.containsKey(tableId)) {
			deleteStatus = tableIdVsDelete.getOrDefault(tableId, 1);
		}
		if(deleteStatus == -1) {
			if(!SecurityUtil.isValid(monitorType)) {
				monitorType =  DBUtil.getTypeName(new Long(resourceid).intValue());
			}
			String baseid = Constants.getTypeId(monitorType);
			tableIdVsDelete = (HashMap)ConfMonitorConfiguration.getInstance().getDeleteRows().get(AMSecurityUtil.parseLong(baseid));
			if(tableIdVsDelete != null){
				deleteStatus = tableIdVsDelete.getOrDefault(tableId, -1);
			}
		}
		return deleteStatus;
	}

	/**
	 * @param resourceid
	 * @param tableId
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static int getDeleteCountForID(long resourceid, int tableId, String monitorType) {
		// Same two-level lookup, for consecutive poll counts.
		HashMap<Integer, Integer> tableIdVsDeleteCount =  (HashMap) ConfMonitorConfiguration.getInstance().getConsecutivePollCount().get(resourceid);
		int deletCount = -1;
		if(tableIdVsDeleteCount != null && tableIdVsDeleteCount.containsKey(tableId)) {
			deletCount = tableIdVsDeleteCount.getOrDefault(tableId, -1);
		}
		if(deletCount == -1) {
			if(!SecurityUtil.isValid(monitorType)) {
				monitorType =  DBUtil.getTypeName(new Long(resourceid).intValue());
			}
			String baseid = Constants.getTypeId(monitorType);
			tableIdVsDeleteCount = (HashMap)ConfMonitorConfiguration.getInstance().getConsecutivePollCount().get(AMSecurityUtil.parseLong(baseid));
			if(tableIdVsDeleteCount != null){
				deletCount = tableIdVsDeleteCount.getOrDefault(tableId, -1);
			}
		}
		return deletCount;
	}

	/**
	 * @param tableid
	 * @param status
	 * @param monitorType
	 * @param deleteCount
	 */
	public static void insertOrUpdateDeleteStatusForMonitorType(int tableid, boolean status, String monitorType, int deleteCount) {
		// Sets the type-level status and count, deletes this table's rows for every monitor of the
		// type so they fall back to the type setting, then reloads both caches from the database.
		long typeIdLong = -1;

		try{
			typeIdLong = AMSecurityUtil.parseLong(Constants.getTypeId(monitorType));
			String query;
			if(hasDeleteSettingsForId(typeIdLong, tableid)) {
				int pollCountFromCache = getDeleteCountForID(typeIdLong, tableid, null);
				// POLLSTOCHECK is rewritten only when the count differs from the cached one.
				if(pollCountFromCache == deleteCount) {
					query = "UPDATE AM_TABLE_CONSECUTIVE_POLLSDATA SET DELETE_STATUS = "+(status ? 1 : 0)+" WHERE RESOURCEID = "+typeIdLong+" AND TABLEID = "+tableid;
				} else {
					query = "UPDATE AM_TABLE_CONSECUTIVE_POLLSDATA SET DELETE_STATUS = "+ (status ? 1 : 0) +", POLLSTOCHECK = " + deleteCount + " WHERE RESOURCEID = "+ typeIdLong +" AND TABLEID = "+ tableid;
				}
			}else {
				query = "INSERT INTO AM_TABLE_CONSECUTIVE_POLLSDATA VALUES("+typeIdLong+","+tableid+","+ deleteCount+ ","+(status?1:0)+")";
			}

			AMConnectionPool.executeUpdateStmt(query);
			PreparedStatement ps = null;
			try {
				ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_TABLE_CONSECUTIVE_POLLSDATA WHERE TABLEID = ? and RESOURCEID in (Select RESOURCEID from AM_ManagedObject where TYPE=?)");
				ps.setInt(1,tableid);
				ps.setString(2,monitorType);
				AMConnectionPool.executeUpdateStmt(ps);
			}catch(Exception e) {

				e.printStackTrace();
			}finally {
				AMConnectionPool.closePreparedStatement(ps);
			}
			loadDeleteTableRowsCache();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * @param resourceid
	 * @param tableid
	 * @return
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static boolean hasDeleteSettingsForId(long resourceid, int tableid) {
		// The cache answers when it has any entry for the resource; otherwise the table is
		// queried. A resource cached only for other tables gives false without a query.
		HashMap<Integer, Integer> tableIdVsDelete = (HashMap) ConfMonitorConfiguration.getInstance().getDeleteRows().get(resourceid);
		if(tableIdVsDelete == null) {
			String query = "SELECT RESOURCEID FROM AM_TABLE_CONSECUTIVE_POLLSDATA WHERE RESOURCEID = "+resourceid+" AND TABLEID = "+tableid;
			ResultSet rs = null;
			try {
				rs = AMConnectionPool.executeQueryStmt(query);
				if(rs.next()) {
					return true;
				}else {
					return false;
				}
			}catch(Exception e) {
				e.printStackTrace();
			}finally {
				AMConnectionPool.closeResultSet(rs);
			}
		} else {
			return tableIdVsDelete.get(tableid) != null;
		}
		return false;
	}

	/**
	 * @param resourceid
	 * @param tableid
	 * @param status
	 * @param deleteCount
	 */
	public static void insertOrUpdateDeleteStatusForMonitor(long resourceid, int tableid, boolean status, int deleteCount) {
		// Per-resource override; unlike the type-level method it updates the two cache entries
		// directly instead of reloading.
		String query = null;
		if(hasDeleteSettingsForId(resourceid, tableid)) {
			int pollCountFromCache = getDeleteCountForID(resourceid, tableid, null);
			if(pollCountFromCache == deleteCount) {
				query = "UPDATE AM_TABLE_CONSECUTIVE_POLLSDATA SET DELETE_STATUS = "+(status ? 1 : 0)+" WHERE RESOURCEID = "+resourceid+" AND TABLEID = "+tableid;
			} else {
				query = "UPDATE AM_TABLE_CONSECUTIVE_POLLSDATA SET DELETE_STATUS = "+ (status ? 1 : 0) +", POLLSTOCHECK = " + deleteCount + " WHERE RESOURCEID = "+ resourceid +" AND TABLEID = "+ tableid;
			}
		}else {
			query = "INSERT INTO AM_TABLE_CONSECUTIVE_POLLSDATA VALUES("+resourceid+","+tableid+","+ deleteCount+ ","+(status?1:0)+")";
		}

		try {
			AMConnectionPool.executeUpdateStmt(query);
			updateDeleteStatusInCache(resourceid, tableid, status);
			updateDeleteCountInCache(resourceid, tableid, deleteCount);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param monitorType
	 * @param onVersionChange
	 * @param forNewMonitorType
	 */
	public static void handleForRetainRows(String monitorType, boolean onVersionChange, boolean forNewMonitorType) {
		// Runs when the global config value is absent, on version change or for a new type. Tables
		// of components marked RetainRowsOnDelete with a type_table_ROW entry get a type-level
		// row: status 0 when retainAllRows is true, else 1; count from pollCount, default 1.
		if(!DBUtil.hasGlobalConfigValue("am.delete.rows.insertion") || onVersionChange || forNewMonitorType ) {
			LinkedHashMap performanceDataCollectionMap = ConfMonitorConfiguration.getInstance().getPerformanceDataCollectionMap(monitorType);
			if(performanceDataCollectionMap != null) {
				Iterator dcComponents = performanceDataCollectionMap.keySet().iterator(); 
				long typeIdLong =AMSecurityUtil.parseLong(Constants.getTypeId(monitorType));
				while(dcComponents.hasNext()) {
					String dcComponentName = (String)dcComponents.next();
					ResultSet rs = null;
					Properties dcComponentProps = (Properties)performanceDataCollectionMap.get(dcComponentName);
					if(dcComponentProps.getProperty("RetainRowsOnDelete") == null){
						continue;
					}
					try {
						HashMap<String, Properties> moTypeVsRetainsRowsProps = ConfMonitorConfiguration.getInstance().getRowhandlingMap(monitorType);
						String tableNames = dcComponentProps.getProperty("tableName");
						for(String tableName : tableNames.split(",")) {
							Properties retainRowProps =  moTypeVsRetainsRowsProps.get(monitorType +"_"+tableName+"_ROW");
							if(retainRowProps !=null){
								int delete= "true".equals(retainRowProps.getProperty("retainAllRows")) == true? 0:1;
								int tableid = ConfMonitorConstants.getScriptTableID(new Long(typeIdLong).intValue(),tableName);
								String query = "SELECT RESOURCEID FROM AM_TABLE_CONSECUTIVE_POLLSDATA WHERE RESOURCEID = "+typeIdLong+" and TABLEID = "+tableid;
								rs = AMConnectionPool.executeQueryStmt(query);
								
								try {
									int pollCount = 1;
									try {
										String pollCountStr =String.valueOf(dcComponentProps.get("pollCount"));
										if(SecurityUtil.isValid(pollCountStr)){
											pollCount = Integer.parseInt(pollCountStr);
										}
									}catch(Exception e) {
										e.printStackTrace();
									}
									try {
										query =null;
										// An existing row is changed only on version change; the
										// in-memory delete caches are not refreshed here.
										boolean isPresentInDB = rs.next();
										if(isPresentInDB && onVersionChange){
											query ="UPDATE AM_TABLE_CONSECUTIVE_POLLSDATA SET DELETE_STATUS = "+delete+" , POLLSTOCHECK = "+pollCount+" WHERE RESOURCEID = "+typeIdLong+" AND TABLEID = "+tableid;
										}else if(!isPresentInDB){
											query ="INSERT INTO AM_TABLE_CONSECUTIVE_POLLSDATA VALUES("+typeIdLong+","+tableid+","+pollCount+","+delete+")";
										}
										if(query != null){
											AMConnectionPool.executeUpdateStmt(query);
											AMLog.debug("DifferentialPollingUtil.handleForRetainRows() :: The Delete Status set to "+delete+" and Consecutive Poll Count set to "+pollCount+" for MonitorType: "+monitorType + " and Tableid: "+tableid+" and tablename: "+tableName);
										}
									}catch(Exception e) {
										e.printStackTrace();
									}
								}finally {
									AMConnectionPool.closeResultSet(rs);
									rs = null;
								}

							}
						}
					}catch(Exception e) {
						e.printStackTrace();
					}finally {
						AMConnectionPool.closeResultSet(rs);
					}
				}
			}
		}	
	}
	
	public static void loadDeleteTableRowsCache(){
		// Reads every row into new maps keyed by resource id, then table id, and installs both
		// after the read; type-level rows sit under the type's base id.
		String cacheQuery  = "SELECT * FROM AM_TABLE_CONSECUTIVE_POLLSDATA";
		@SuppressWarnings({ "unused", "unchecked", "rawtypes" })
		HashMap<Long,HashMap<Integer,Integer>> deleteRows = new HashMap();
		@SuppressWarnings("unchecked")
		HashMap<Long,HashMap<Integer,Integer>> consecutivePollCache = new HashMap();
		ResultSet rs = null;
		try{
			rs = AMConnectionPool.executeQueryStmt(cacheQuery);
			HashMap<Integer,Integer> tableIdVsDelete = null;
			HashMap<Integer,Integer> tableIdVsDeleteCount = null;
			while(rs.next())
			{
				long resourceid = rs.getLong("RESOURCEID");
				tableIdVsDelete=deleteRows.get(resourceid);
				if(tableIdVsDelete == null){
					tableIdVsDelete=new HashMap<Integer,Integer>();
					deleteRows.put(resourceid, tableIdVsDelete);
				}
				tableIdVsDelete.put(rs.getInt("TABLEID"), rs.getInt("DELETE_STATUS"));
				tableIdVsDeleteCount= consecutivePollCache.get(resourceid);
				if(tableIdVsDeleteCount == null) {
					tableIdVsDeleteCount = new HashMap<Integer,Integer>();
					consecutivePollCache.put(resourceid, tableIdVsDeleteCount);
				}
				tableIdVsDeleteCount.put(rs.getInt("TABLEID"), rs.getInt("POLLSTOCHECK"));
				
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSet(rs);
		}
		ConfMonitorConfiguration.getInstance().setDeleteRowsCache(deleteRows);
		ConfMonitorConfiguration.getInstance().setConsecutivePollCount(consecutivePollCache);
	
	}
	
	/**
	 * @param monitorType
	 * @param metricType
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static JsonArray getDCComponentStatusForMonitor(String monitorType,String metricType) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		JsonArray monitorDCDetails = new JsonArray();
		try {
			// The left join keeps monitors without a row and reports them as interval 0 and STATUS
			// true, the every-poll default.
			String query = "select ammo.RESOURCEID,ammo.RESOURCENAME, DISPLAYNAME,COALESCE(POLL_FREQUENCY, 0 ) POLL_FREQUENCY,COALESCE(STATUS, 'true' ) STATUS from AM_ManagedObject ammo left outer join AM_MONITOR_DISABLECOLLECTION on ammo.RESOURCEID=AM_MONITOR_DISABLECOLLECTION.RESOURCEID and componentname=? where ammo.type=?";
			ps=AMConnectionPool.getPreparedStatement(query);
			ps.setString(1,metricType);
			ps.setString(2,monitorType);
			rs = AMConnectionPool.executeQuery(ps);


			JsonObject individualMonitorDetails = null;
			while(rs.next()) {
				individualMonitorDetails = new JsonObject();
				long resourceid = rs.getLong("RESOURCEID");
				individualMonitorDetails.addProperty("ResourceId",String.valueOf(resourceid));
				individualMonitorDetails.addProperty("displayName",rs.getString("DISPLAYNAME"));
				individualMonitorDetails.addProperty("resourceName",rs.getString("RESOURCENAME"));
				int pollingInterval = rs.getInt("POLL_FREQUENCY");

				String pollingStatus = FormatUtil.getString("am.admin.dcComponent.monitorType.every.title");
				// Negative shows disabled, 0 every poll, positive hours and minutes. Example: 90
				// gives 1 hours 30 minutes texts, 120 gives 2 hours with a trailing space, 45
				// gives 45 minutes.
				if(pollingInterval < 0) {
					pollingStatus = FormatUtil.getString("am.admin.dcComponent.monitor.dcDisabled.title");
				}else if(pollingInterval == 0) {
					pollingStatus = FormatUtil.getString("am.admin.dcComponent.monitorType.every.title");
				}else if(pollingInterval > 0) {
					pollingStatus = "";
					int pollingHours = pollingInterval/60;
					int pollingMinutes = pollingInterval%60;
					if(pollingHours >0) {
						pollingStatus = pollingHours+" "+FormatUtil.getString("am.admin.dcComponent.monitorType.hours.text")+" ";
					}
					if(pollingMinutes > 0) {
						pollingStatus = pollingStatus+ pollingMinutes+" "+FormatUtil.getString("am.admin.dcComponent.monitorType.Minutes.text");
					}
				}
				individualMonitorDetails.addProperty("pollingStatus",pollingStatus);
				String typeid = Constants.getTypeId(monitorType);
				LinkedHashMap performanceDataCollectionMap = ConfMonitorConfiguration.getInstance().getPerformanceDataCollectionMap(monitorType);
				if(performanceDataCollectionMap != null) {
					Properties dcComponentProps = (Properties)performanceDataCollectionMap.get(metricType);
					String deleteStatus = "-";
					int deleteCount = -1;
					// Delete settings use the first table with resource-then-type fallback;
					// without a setting the row shows - and an empty count.
					if(dcComponentProps.getProperty("tableName") != null) {
						String[] tableNames= dcComponentProps.getProperty("tableName").split(",");
						String tableName = tableNames[0];
						int tableId = ConfMonitorConstants.getScriptTableID(Integer.parseInt(typeid), tableName);
						int delete= DifferentialPollingUtil.getDeleteStatusForID(resourceid, tableId, monitorType);
						deleteCount = DifferentialPollingUtil.getDeleteCountForID(resourceid, tableId, monitorType);
						if(delete ==1) {
							deleteStatus = FormatUtil.getString("Enabled");
						}else if(delete ==0) {
							deleteStatus = FormatUtil.getString("Disabled");
						}else{
							deleteCount = -1;
						}
					}
					individualMonitorDetails.addProperty("delete",deleteStatus);
					individualMonitorDetails.addProperty("deleteCount",deleteCount==-1?"":String.valueOf(deleteCount));

				}
				// The managed server name is added only on the admin server.
				if(EnterpriseUtil.isAdminServer()) {
					individualMonitorDetails.addProperty("managedServer",EnterpriseUtil.getManagedServerNameWithPort(String.valueOf(resourceid)));
				}
				monitorDCDetails.add(individualMonitorDetails);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return monitorDCDetails;
	}
}
