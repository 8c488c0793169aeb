/*
 * Static helpers that track per-monitor collection state: whether a poll is a full collection,
 * whether a monitor is unmanaged or inside a scheduled maintenance window, and whether the license
 * still allows more monitors. The maintenance checks read the daily, weekly, one-time and monthly
 * task tables, keep the active window in shared Hashtables and write rows into the downtime
 * tables. Manage, unmanage and delete flows queue or batch SQL, cascade to child and EUM parent
 * monitors, notify agents and then refresh the cached managed and unmanaged maps. The static block
 * fills maintenanceTable first, and updateMaintenanceTable raises islocked while it rebuilds that
 * list.
 */
package com.adventnet.appmanager.server.framework.datacollection;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import java.sql.PreparedStatement;
import java.util.Collections;
import java.util.Comparator;
import java.util.Properties;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.DependentDeviceUtil;
import com.adventnet.appmanager.fault.ExecuteSDPTicketAction;
import com.adventnet.appmanager.fault.ThresholdAssociationUtil;
import com.adventnet.appmanager.server.discovery.ADM.ADMUtil;
import com.adventnet.appmanager.server.hostresources.util.ServerMOUtil;
import com.adventnet.appmanager.util.AMMODeletionAuditUtil;
import com.adventnet.appmanager.util.DashboardUtil;
import com.adventnet.appmanager.util.DataCollectionComponent;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MyThreadLocal;
import com.adventnet.appmanager.util.Site24X7Util;
import com.adventnet.appmanager.util.debug.DebugStorageDAO;
import com.calvodex.apm.anomaly.AnomalyAPIImpl;
import com.calvodex.appmanager.util.RUMUtil;
import com.calvodex.appmanager.util.heartbeat.HeartbeatMonitorUtil;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Map;
import org.joor.Reflect;
import com.adventnet.appmanager.fault.FaultUtil;
import java.util.Date;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.util.CalendarUtil;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;
import java.text.DateFormat;
import com.adventnet.appmanager.db.AMConnectionBreakHandlerImpl;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.server.framework.AMScriptProcess;
import com.adventnet.appmanager.server.framework.AM_KeyValueDataCollector;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.ReportUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.me.apm.core.prometheus.cache.PrometheusCacheHandler;
import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.serveragent.model.ActionDetailsPojo;
import com.adventnet.appmanager.serveragent.util.ServerAgentUtil;
import com.calvodex.apminsight.apm.mo.ApmInsightMOManager;
import com.calvodex.apminsight.apm.util.ApmInsightLicenseUtil;
import com.calvodex.apminsight.common.response.ResponseCode;
import com.calvodex.apminsight.common.util.StringUtils;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.server.attributes.APMInsightManageUnmanager;
import com.calvodex.apminsight.server.dao.ApplicationInfo;
import com.calvodex.apminsight.server.db.APMInsightDBUtil;
import com.calvodex.apminsight.server.util.InsightUtilApi;
import com.site24x7.plus.server.util.enums.ServerAgentWMSActions;
import com.adventnet.appmanager.server.discovery.DiscoveryUtil;
import com.adventnet.appmanager.util.DiagnosticsUtil;
import com.adventnet.appmanager.util.DowntimeScheduleUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.calvodex.apminsight.apm.util.APMInsightServerUtil;
import com.calvodex.apminsight.server.APMInsightCacheAPI;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;
import com.calvodex.appmanager.vservers.bkpmgmt.VeeamDataCollector;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import org.json.JSONArray;
import java.util.stream.Collectors;

/**
 * All fields and methods are static, so the tables and flags below are process-wide state shared
 * by every thread that calls these helpers; nothing here is per instance.
 */
public class DataCollectionControllerUtil {
    /**
     * Maps a resource id string to the poll number its next call will use. isFullDataCollection
     * reads and bumps it. setDcCount can swap in a whole new table, for example to reset every
     * counter at once.
     */
    private static Hashtable dcCount = new Hashtable();
    private static final int POLLING_RESTRICTION_TIME_IN_SECONDS = 60;
    /**
     * Every how-many polls a full collection is reported. The static block loads it from the
     * POLLING_COUNT row of AM_GLOBALCONFIG and keeps 1 when that row is missing, is "0" or fails
     * to parse.
     */
    private static int polling = 1;
    /**
     * Ids of maintenance tasks whose window underMaintenanceTaskCheck last found active. That
     * method removes an id when it starts and adds it back on a match, so the set follows the
     * latest check of each task.
     */
    public static Set<String> activeTasks = new HashSet<String>();
    /**
     * Distinct resource ids that are mapped to any maintenance task. When it is empty, both
     * maintenance checks return at once without querying the task tables, so it must be refilled
     * whenever task mappings change.
     */
    private static ArrayList maintenanceTable;
    /**
     * Resource id string mapped to the window Hashtable (StartTime, EndTime, TaskName, TimeZone,
     * TaskDescription, optionally StartTimeInSelectedTimezone) that underMaintenance last matched.
     * The message and end-time helpers read it, and checkMaintenance reads its StartTime and
     * EndTime to write downtime rows.
     */
    private static Hashtable messageTable;
    /**
     * True while updateMaintenanceTable clears and refills maintenanceTable. Both maintenance
     * checks sleep in 200 ms steps until it turns false, so they never read the list half-built.
     */
    private static boolean islocked = false;
    /**
     * The three flags are loaded from AM_GLOBALCONFIG by updateAvailabilityStatusUnderMaintenance
     * and updateHealthUnderMaintenance. They decide whether a maintenance hit applies an
     * availability threshold, clears the health alert or clears all dependent alerts.
     */
    private static boolean availabilityUnderMaintenance = false;
    private static boolean healthUnderMaintenance = false;
    private static boolean alertsUnderMaintenance = false;
    private static String amHome = null;
    /**
     * Same window Hashtables as messageTable, but an entry is removed when a check finds the
     * resource outside every window. The database maintenance methods read the parent server's
     * window from here, so underMaintenance must have run for the server first.
     */
    public static Hashtable resunderMaintenance;
    /**
     * Window Hashtables written by checkMaintenanceStatusForResourceIds. Its keys are Long ids,
     * unlike the String keys of messageTable, which is why
     * retrieveMaintenanceEndTimeForMonitorGroup takes a Long.
     */
    private static Hashtable messageTableForEndTime;
    
    static {
        // Class load runs four steps in order: poll count, managed and unmanaged caches, active
        // maintenance tasks, and then the remaining tables. Each step catches its own exceptions,
        // so one failure does not stop the next.
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("select VALUE from AM_GLOBALCONFIG where NAME='POLLING_COUNT'");
            // The value "0" is treated as unset and leaves polling at 1. A value that is not a
            // plain integer, such as " 3" with a leading space, makes parseInt throw into the
            // catch, which also leaves polling at 1.
            if (rs.next() && (!rs.getString(1).trim().equals("0"))) {
                polling = Integer.parseInt(rs.getString(1));
            }
        }
        catch (Exception exc) {
            AMLog.debug("PROBLEM IN GETTING THE POLL COUNT");
            exc.printStackTrace();
        }
        finally {
            AMConnectionPool.closeResultSet(rs);
        }
        try {
            // Seeds the DBUtil caches that getManaged_nodes and getUnmanaged_nodes return, so they
            // are filled before any caller asks for them.
            DBUtil.setUnmanaged_nodes(getUnManagedNodes());
            DBUtil.setManaged_nodes(getManagedNodes());
        }
        catch (Exception exc1) {
            AMLog.debug("PROBLEM IN GETTING THE UNMANAGED AND MANAGED NODES");
            exc1.printStackTrace();
        }
        List<String> tasks = new ArrayList<String>();
        try {
            // Collects the tasks mapped to resources that still have an open TYPE 3 downtime row
            // (UPTIME 0). checkMaintenance writes TYPE 3 rows when a maintenance window starts, so
            // these tasks are the candidates to mark active after a restart.
            rs = AMConnectionPool.executeQueryStmt("select distinct(TASKID) from AM_TASKIDRESOURCEIDMAPPER where RESOURCEID in (select RESID from AM_MO_DowntimeData where TYPE=3 and UPTIME=0)");
            while(rs.next()){
            	tasks.add(String.valueOf(rs.getInt("TASKID")));
            }
        }catch(Exception e) {
        	e.printStackTrace();
        }finally{
        	AMConnectionPool.closeResultSet(rs);
        }
        try {
        	// maintenanceTable has to be filled before the loop runs, because
        	// underMaintenanceTaskCheck returns "1" at once when the list is empty and no task
        	// would ever be marked active.
        	maintenanceTable = new ArrayList();
        	updateMaintenanceTable();
        	for(int i=0;i<tasks.size();i++){
        		// The task id is passed in the parameter that method calls resourceid, and
        		// attribute and collection time are 0. Per its javadoc "4" means an active window;
        		// the method also adds the id to activeTasks itself, and the set ignores the
        		// repeated add.
        		String state = underMaintenanceTaskCheck(tasks.get(i), 0, 0);
        		if("4".equalsIgnoreCase(state)){
        			activeTasks.add(tasks.get(i));  
        		}
        	}
        }catch(Exception e){
        	AMLog.debug("[DataCollectionControllerUtil][static block] Issue while initializing active tasks list on start up");
        }
        // These assignments come after the task loop, which is safe here because
        // underMaintenanceTaskCheck does not touch messageTable, resunderMaintenance or
        // messageTableForEndTime.
        messageTable = new Hashtable();
        islocked = false;
        availabilityUnderMaintenance = false;
        healthUnderMaintenance = false;
        alertsUnderMaintenance = false;
        amHome = System.getProperty("webnms.rootdir");
        resunderMaintenance = new Hashtable();
        messageTableForEndTime = new Hashtable();
    }

    /**
     * Recomputes both resource maps from the database and stores them through the DBUtil-backed
     * setters, unmanaged first. Call it after anything that changes AM_UnManagedNodes or
     * AM_ManagedObject outside the manage and unmanage methods, which already refresh both maps.
     */
    public static void setMan_UnMan() {
        try {
            AMLog.debug("DataCollectionControllerUtil | setMan_UnMan() | Setting the Managed and UnManaged nodes");
            setUnmanaged_nodes(getUnManagedNodes());
            setManaged_nodes(getManagedNodes());
        }
        catch (Exception exc1) {
            AMLog.debug("PROBLEM IN GETTING THE UNMANAGED AND MANAGED NODES");
            exc1.printStackTrace();
        } 
    }

    /**
     * Counts calls per resource and returns true on every polling-th call. With polling 3 the
     * calls for one id return false, false, true, false, false, true, because the stored value
     * runs 1, 2, 3 and only multiples of 3 pass the modulo test.
     */
    public static boolean isFullDataCollection(String resid) {
        // The first call for an id stores 1. With polling 1 it returns true at once without
        // bumping the counter, so the next call sees 1 again, 1 % 1 is 0, and every call returns
        // true.
        if (!dcCount.containsKey(resid)) {
            dcCount.put(resid, new Integer(1));
            if (polling == 1) return true;
        }

        int resid_value = ((Integer) dcCount.get(resid)).intValue();

        boolean to_return = false;
        // The value tested is the stored count before it is increased, so the first full
        // collection for polling N happens on the N-th call, not the first.
        if ((resid_value % polling) == 0) {
            to_return = true;
        }
        resid_value++;

        dcCount.put(resid, new Integer(resid_value));
        return to_return;
    }

    /**
     * Reports DBUtil's unmanaged state, except that one data-collection call may pass for an
     * unmanaged monitor. underMaintenance records the resource and calling thread when it is
     * called with an attribute id and collection time, and isDataCollectionCall checks that
     * record.
     */
    public static boolean isUnManaged(String resId) {
        if (DBUtil.isUnManaged(resId)) {
            String threadName = Thread.currentThread().getName();
            // Check for DC call to be made, if yes bypass the unmanage condition.
            // Only if monitor is unmanaged with suppress alerts, then allow manual data collection for the resource.
            // If suppress alerts is disabled, restrict manual data collection.
            // Manual data collection is also restricted when the edition restricts data collection.
            if(AMCacheHandler.isDataCollectionCall(resId, threadName) && DBUtil.isSuppressAlerts(resId) && !FreeEditionDetails.getFreeEditionDetails().isDataCollectionRestricted()) {
                // Drops the resource's entry from the cache that underMaintenance filled through
                // setDcResourceIdVsThreadNameCache, so a later call on this thread needs a new
                // record before it can pass again.
                AMCacheHandler.removeDcResourceIdVsThreadNameCache(resId);
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
    
    /**
     * No-request form: no tenant filter is applied, so every managed monitor of the known resource
     * types is returned.
     */
    public static HashMap getManagedNodes() {
    	return getManagedNodes(null);
    }
    
    /**
     * Returns resource id mapped to display name for monitors that are not unmanaged. On a query
     * failure the map gathered so far is returned, which may be empty or partial.
     */
    public static HashMap getManagedNodes(HttpServletRequest request) {
        HashMap managed = new HashMap();
        String resFilterCondn = "";
        // The tenant filter applies only when a request is given and the MSP edition is active;
        // otherwise resFilterCondn stays empty and adds nothing to the query.
        if(request != null && EnterpriseUtil.isIt360MSPEdition()) {
        	Vector resVector = EnterpriseUtil.filterResourceIds(request, true);
        	resFilterCondn = " and " + EnterpriseUtil.getCondition("AM_ManagedObject.resourceid", resVector);
        }
        // The left join to AM_UnManagedNodes with "resid is null" keeps only rows that have no
        // unmanaged entry. Rows of type 'HAI' are excluded, and DisplayName falls back to
        // RESOURCENAME when displayname is null.
        String query = "select distinct AM_ManagedObject.resourceid,COALESCE(AM_ManagedObject.displayname,AM_ManagedObject.RESOURCENAME)DisplayName,AM_ManagedResourceType.RESOURCETYPE from AM_ManagedObject left outer join AM_ManagedResourceType on AM_ManagedObject.type=AM_ManagedResourceType.RESOURCETYPE left outer join AM_UnManagedNodes on AM_UnManagedNodes.resid=AM_ManagedObject.resourceid where type in " + Constants.resourceTypes + " and AM_ManagedResourceType.RESOURCETYPE!='HAI' and  AM_UnManagedNodes.resid is null " + resFilterCondn + " order by AM_ManagedResourceType.RESOURCETYPE";
        ResultSet rs = null;
        try {
            AMConnectionPool.getInstance();
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                // The query can return one row per id and type, and a later row with the same id
                // simply overwrites the map value.
                managed.put(rs.getString(1), rs.getString(2));
            }
        }
        catch (Exception exc) {
            exc.printStackTrace();
            return managed;
        }
        finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return managed;
    }

    /**
     * No-request form passes isInsert false to DBUtil, while the request form below passes true;
     * what that flag changes is decided inside DBUtil.getUnManagedNodes.
     */
    public static HashMap getUnManagedNodes() {
    	return getUnManagedNodes(null, false);
    }
    
    public static HashMap getUnManagedNodes(HttpServletRequest request) {
    	return getUnManagedNodes(request, true);
    }

    public static HashMap getUnManagedNodes(HttpServletRequest request, boolean isInsert) {
        return DBUtil.getUnManagedNodes(request, isInsert);
    }
    
    /**
     * Lists every maintenance task, because an empty search text becomes the pattern "%%" in each
     * LIKE clause.
     */
    public static ArrayList getDowntimeList() {
    	return getDowntimeList("");
    }

	/**
	 * Returns one Properties per maintenance task, built from a union query for one-time, weekly
	 * and daily tasks plus a separate monthly query, merged and sorted by TASKID. Start and end
	 * times are formatted as text by the database, so the format differs per dialect.
	 */
	public static ArrayList getDowntimeList(String searchQ,Vector<String> taskIds){
		
		String checkquery = "";
		String checkqueryMonthly = "";
		String delegated_check = " ";
		// A null taskIds means no task filter. A non-null vector limits every part of both queries
		// to the listed task ids through delegated_check.
		if(taskIds != null){
			String sanitizedTaskIds = null;
			if(taskIds.size() > 0){
				// Vector.toString gives "[3, 7]", and the substring strips the brackets to "3, 7"
				// before AMSecurityUtil turns it into a list of longs.
				sanitizedTaskIds = AMSecurityUtil.getLongArrayasString(taskIds.toString().substring(1, taskIds.toString().length()-1));
			}
			// An empty vector, or a list the sanitizer rejects, becomes "-1", so the IN clause
			// stays valid and only a task with id -1 could match.
			if(sanitizedTaskIds == null){
				sanitizedTaskIds = "-1";
			}
			// The same condition text is appended to the three union parts and to the monthly
			// query, so all four are filtered alike.
			delegated_check = " AND AM_MAINTENANCECONFIG.TASKID IN ("+sanitizedTaskIds+") ";
		}
		// Three dialects follow: the first branch uses the CONVERT, DATENAME and string-plus
		// syntax, the second uses to_char and ||, and the final else uses IF, DATE_FORMAT and
		// CONCAT. Each builds the same column names so the merged rows share keys.
		if(DBQueryUtil.isMssql()){
			// Each union part has exactly one "TASKNAME like ?" placeholder, which is why three
			// setString calls follow for checkquery. TASKDESCRIPTION is cast to VARCHAR(100) so
			// the union can compare it, which also cuts longer descriptions to 100 characters.
			checkquery = "(SELECT AM_MAINTENANCECONFIG.TASKID,CAST(AM_MAINTENANCECONFIG.TASKDESCRIPTION AS VARCHAR(100)) AS TASKDESCRIPTION,AM_MAINTENANCECONFIG.DATACOLLECTION,AM_MAINTENANCECONFIG.TIMEZONE,AM_MAINTENANCECONFIG.TASKNAME,'Only Once' as TYPE,"
					+"CASE WHEN AM_MAINTENANCECONFIG.STATUS = '1'  THEN 'Enabled' ELSE 'Disabled'  END as STATUS,"
					+" cast(DATEPART(day,STARTTIME) as char)+' '+cast(DATENAME(month,STARTTIME) as varchar)+' '+cast(DATEPART(year, STARTTIME) as varchar)+','+cast(DATENAME (dw,STARTTIME) as varchar)+' '+SUBSTRING(CONVERT(VARCHAR,STARTTIME,108),1,5) as STARTTIME,(cast(DATEPART(day,ENDTIME)as varchar)+' '+cast(DATENAME (month,ENDTIME)as varchar)+' '+ cast(DATEPART(year, ENDTIME)as varchar)+','+cast(DATENAME (dw,ENDTIME) as varchar)"
					+"+' '+SUBSTRING(CONVERT(VARCHAR,ENDTIME,108),1,5)) as ENDTIME, null as EFFECTFROMTIME "
					+" FROM  AM_MAINTENANCECONFIG,AM_CUSTOMMAINTENANCE WHERE\t AM_CUSTOMMAINTENANCE.TASKID  = AM_MAINTENANCECONFIG.TASKID  and TASKNAME like ?"+delegated_check+" ) "
			+" union (select AM_MAINTENANCECONFIG.TASKID,CAST(AM_MAINTENANCECONFIG.TASKDESCRIPTION AS VARCHAR(100)) AS TASKDESCRIPTION,AM_MAINTENANCECONFIG.DATACOLLECTION ,AM_MAINTENANCECONFIG.TIMEZONE,AM_MAINTENANCECONFIG.TASKNAME, 'Weekly' as TYPE,"
			+"CASE WHEN AM_MAINTENANCECONFIG.STATUS = '1'  THEN 'Enabled' ELSE 'Disabled'  END as STATUS, AM_WEEKLYMAINTENANCE.STARTDAY+' '+SUBSTRING(CONVERT(VARCHAR,STARTTIME,108),1,5) as STARTTIME,AM_WEEKLYMAINTENANCE.ENDDAY+' '+SUBSTRING(CONVERT(VARCHAR,ENDTIME,108),1,5) as ENDTIME, null as EFFECTFROMTIME from AM_MAINTENANCECONFIG,"
			+" AM_WEEKLYMAINTENANCE where AM_WEEKLYMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID  and TASKNAME like ?"+delegated_check+" )"
			+" union (select AM_MAINTENANCECONFIG.TASKID,CAST(AM_MAINTENANCECONFIG.TASKDESCRIPTION AS VARCHAR(100)) AS TASKDESCRIPTION,AM_MAINTENANCECONFIG.DATACOLLECTION,AM_MAINTENANCECONFIG.TIMEZONE, AM_MAINTENANCECONFIG.TASKNAME, 'Daily' as TYPE,"
			+" CASE WHEN AM_MAINTENANCECONFIG.STATUS = '1'  THEN 'Enabled' ELSE 'Disabled'  END as STATUS,SUBSTRING(CONVERT(VARCHAR,STARTTIME,108),1,5) as STARTTIME,SUBSTRING(CONVERT(VARCHAR,ENDTIME,108),1,5)  as ENDTIME, SUBSTRING(CONVERT(VARCHAR,EFFECTFROMTIME,120),1,16) as EFFECTFROMTIME  from AM_MAINTENANCECONFIG, AM_DAILYMAINTENANCE "
			+" where AM_DAILYMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID  and TASKNAME like ?"+delegated_check+")";
			
			// The monthly query left-joins both the week-wise and date-wise tables, so a row
			// carries columns for both and the DATEWISE flag tells which set is filled.
			checkqueryMonthly="select AM_MONTHLYMAINTENANCE.TASKID,CAST(AM_MAINTENANCECONFIG.TASKDESCRIPTION AS VARCHAR(100)) AS TASKDESCRIPTION,AM_MAINTENANCECONFIG.DATACOLLECTION,TASKNAME,"
					+"CASE WHEN AM_MAINTENANCECONFIG.STATUS = '1'  THEN 'Enabled' ELSE 'Disabled'  "
		            +"END as STATUS,'Monthly' as TYPE,TIMEZONE,DATEWISE,FREQUENCY,SCHEDULEDMONTHS,LAST,STARTSON,STARTDAY,SUBSTRING(CONVERT(VARCHAR,AMW.STARTTIME,108),1,5) "
		            +"as WEEKWISESTARTTIME,ENDAFTER,SUBSTRING(CONVERT(VARCHAR,AMW.ENDTIME,108),1,5) as WEEKWISEENDTIME,SUBSTRING(CONVERT(VARCHAR,AMD.STARTTIME,108),1,5) "
		            +"as DATEWISESTARTTIME,SUBSTRING(CONVERT(VARCHAR,AMD.ENDTIME,108),1,5) "
		            +"as DATEWISEENDTIME,AMD.STARTDATE,AMD.ENDDATE,SUBSTRING(CONVERT(VARCHAR,EFFECTFROMTIME,120),1,16) "
		            +"as EFFECTFROMTIME from AM_MAINTENANCECONFIG,AM_MONTHLYMAINTENANCE left join AM_MONTHLYMAINTENANCE_WEEKWISE AMW on AMW.TASKID=AM_MONTHLYMAINTENANCE.TASKID "
		            +"left join  AM_MONTHLYMAINTENANCE_DATEWISE AMD on AMD.TASKID=AM_MONTHLYMAINTENANCE.TASKID where AM_MONTHLYMAINTENANCE.taskid=AM_MAINTENANCECONFIG.TASKID "
		            + "and AM_MAINTENANCECONFIG.TYPE='4' and TASKNAME like ? "+delegated_check;
			
			
		}else if(DBQueryUtil.isPgsql()){
			// EFFECTFROMTIME is null for one-time and weekly rows and filled only for daily ones,
			// so every part still returns the same column list.
			checkquery = "(select AM_MAINTENANCECONFIG.TASKID as TASKID,AM_MAINTENANCECONFIG.TASKDESCRIPTION,AM_MAINTENANCECONFIG.DATACOLLECTION,AM_MAINTENANCECONFIG.TIMEZONE as TIMEZONE, AM_MAINTENANCECONFIG.TASKNAME,'Only Once' as TYPE, CASE WHEN AM_MAINTENANCECONFIG.STATUS = '1'  THEN 'Enabled' ELSE 'Disabled'  END as STATUS, to_char(AM_CUSTOMMAINTENANCE.STARTTIME, 'dd Month YYYY, Day HH24:MI') as STARTTIME, to_char(AM_CUSTOMMAINTENANCE.ENDTIME, 'dd Month YYYY, Day HH24:MI') as ENDTIME, null as EFFECTFROMTIME from AM_MAINTENANCECONFIG, AM_CUSTOMMAINTENANCE where AM_CUSTOMMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID  and TASKNAME like ?"+delegated_check+") "
			+"union (select AM_MAINTENANCECONFIG.TASKID as TASKID,AM_MAINTENANCECONFIG.TASKDESCRIPTION,AM_MAINTENANCECONFIG.DATACOLLECTION,AM_MAINTENANCECONFIG.TIMEZONE as TIMEZONE, AM_MAINTENANCECONFIG.TASKNAME, 'Weekly' as TYPE, CASE WHEN AM_MAINTENANCECONFIG.STATUS = '1'  THEN 'Enabled' ELSE 'Disabled'  END as STATUS, (AM_WEEKLYMAINTENANCE.STARTDAY || ' ' || to_char(AM_WEEKLYMAINTENANCE.STARTTIME,'HH24:MI')) as STARTTIME, (AM_WEEKLYMAINTENANCE.ENDDAY || ' ' || to_char(AM_WEEKLYMAINTENANCE.ENDTIME,'HH24:MI')) as ENDTIME, null as EFFECTFROMTIME from AM_MAINTENANCECONFIG, AM_WEEKLYMAINTENANCE where AM_WEEKLYMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID  and TASKNAME like ?"+delegated_check+") "
			+"union (select AM_MAINTENANCECONFIG.TASKID as TASKID,AM_MAINTENANCECONFIG.TASKDESCRIPTION,AM_MAINTENANCECONFIG.DATACOLLECTION,AM_MAINTENANCECONFIG.TIMEZONE as TIMEZONE, AM_MAINTENANCECONFIG.TASKNAME, 'Daily' as TYPE, CASE WHEN AM_MAINTENANCECONFIG.STATUS = '1'  THEN 'Enabled' ELSE 'Disabled'  END as STATUS, to_char(AM_DAILYMAINTENANCE.STARTTIME,'HH24:MI') as STARTTIME, to_char(AM_DAILYMAINTENANCE.ENDTIME,'HH24:MI') as ENDTIME, to_char(EFFECTFROMTIME, 'yyyy-mm-dd HH24:MI') as EFFECTFROMTIME from AM_MAINTENANCECONFIG, AM_DAILYMAINTENANCE  where AM_DAILYMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID and TASKNAME like ?"+delegated_check+") order by TASKID";	
			checkqueryMonthly="select AM_MONTHLYMAINTENANCE.TASKID,AM_MAINTENANCECONFIG.TASKDESCRIPTION,TASKNAME,AM_MAINTENANCECONFIG.DATACOLLECTION,CASE WHEN AM_MAINTENANCECONFIG.STATUS = '1'  THEN 'Enabled' ELSE 'Disabled'  END as STATUS,'Monthly' as TYPE,TIMEZONE,DATEWISE,FREQUENCY,SCHEDULEDMONTHS,LAST,STARTSON,STARTDAY,to_char(AMW.STARTTIME,'HH24:MI') "
		            +"as WEEKWISESTARTTIME,ENDAFTER,to_char(AMW.ENDTIME,'HH24:MI') as WEEKWISEENDTIME,to_char(AMD.STARTTIME,'HH24:MI') "
		            +"as DATEWISESTARTTIME,to_char(AMD.ENDTIME,'HH24:MI') "
		            +"as DATEWISEENDTIME,AMD.STARTDATE,AMD.ENDDATE,to_char(EFFECTFROMTIME,'yyyy-mm-dd HH24:MI') "
		            +"as EFFECTFROMTIME from AM_MAINTENANCECONFIG,AM_MONTHLYMAINTENANCE left join AM_MONTHLYMAINTENANCE_WEEKWISE AMW on AMW.TASKID=AM_MONTHLYMAINTENANCE.TASKID "
		            +"left join  AM_MONTHLYMAINTENANCE_DATEWISE AMD on AMD.TASKID=AM_MONTHLYMAINTENANCE.TASKID where AM_MONTHLYMAINTENANCE.taskid=AM_MAINTENANCECONFIG.TASKID "
		            + "and AM_MAINTENANCECONFIG.TYPE='4' and TASKNAME like ? "+delegated_check;
		}
		else{
			// The weekly and daily times go through TIME_FORMAT with a leading space in the
			// pattern, so those values start with a space in this dialect.
			checkquery="(select AM_MAINTENANCECONFIG.TASKID as TASKID,AM_MAINTENANCECONFIG.TASKDESCRIPTION,AM_MAINTENANCECONFIG.DATACOLLECTION,AM_MAINTENANCECONFIG.TIMEZONE as TIMEZONE,AM_MAINTENANCECONFIG.TASKNAME,'Only Once' as TYPE, "
					+"IF(AM_MAINTENANCECONFIG.STATUS='1','Enabled','Disabled')  as STATUS, DATE_FORMAT(AM_CUSTOMMAINTENANCE.STARTTIME, '%d %M %Y,%W %H:%i') as STARTTIME, DATE_FORMAT(AM_CUSTOMMAINTENANCE.ENDTIME, '%d %M %Y, %W %H:%i') as ENDTIME, null as EFFECTFROMTIME from AM_MAINTENANCECONFIG, AM_CUSTOMMAINTENANCE "
					+"where AM_CUSTOMMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID  and TASKNAME like ?"+delegated_check+") "
			+"union (select AM_MAINTENANCECONFIG.TASKID as TASKID,AM_MAINTENANCECONFIG.TASKDESCRIPTION,AM_MAINTENANCECONFIG.DATACOLLECTION,AM_MAINTENANCECONFIG.TIMEZONE as TIMEZONE, AM_MAINTENANCECONFIG.TASKNAME, 'Weekly' as TYPE, "
			+"IF(AM_MAINTENANCECONFIG.STATUS='1','Enabled','Disabled') as STATUS, CONCAT(AM_WEEKLYMAINTENANCE.STARTDAY,' ',TIME_FORMAT(AM_WEEKLYMAINTENANCE.STARTTIME,' %H:%i')) as STARTTIME, "
			+"CONCAT(AM_WEEKLYMAINTENANCE.ENDDAY,' ',TIME_FORMAT(AM_WEEKLYMAINTENANCE.ENDTIME,' %H:%i')) as ENDTIME, null as EFFECTFROMTIME from AM_MAINTENANCECONFIG, "
			+"AM_WEEKLYMAINTENANCE where AM_WEEKLYMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID  and TASKNAME like ?"+delegated_check+") "
			+"union (select AM_MAINTENANCECONFIG.TASKID as TASKID,AM_MAINTENANCECONFIG.TASKDESCRIPTION,AM_MAINTENANCECONFIG.DATACOLLECTION,AM_MAINTENANCECONFIG.TIMEZONE as TIMEZONE, AM_MAINTENANCECONFIG.TASKNAME, 'Daily' as TYPE, "
			+"IF(AM_MAINTENANCECONFIG.STATUS='1','Enabled','Disabled') as STATUS, TIME_FORMAT(AM_DAILYMAINTENANCE.STARTTIME,' %H:%i') as STARTTIME, TIME_FORMAT(AM_DAILYMAINTENANCE.ENDTIME,' %H:%i') as ENDTIME, "
			+"DATE_FORMAT(EFFECTFROMTIME,'%d-%m-%Y %H:%i') as EFFECTFROMTIME from AM_MAINTENANCECONFIG, AM_DAILYMAINTENANCE  where AM_DAILYMAINTENANCE.TASKID=AM_MAINTENANCECONFIG.TASKID "
			+"and TASKNAME like ?"+delegated_check+") order by TASKID";
			checkqueryMonthly="select AM_MONTHLYMAINTENANCE.TASKID,AM_MAINTENANCECONFIG.TASKDESCRIPTION,AM_MAINTENANCECONFIG.DATACOLLECTION,TASKNAME,CASE WHEN AM_MAINTENANCECONFIG.STATUS = '1'  THEN 'Enabled' ELSE 'Disabled'  END as STATUS,'Monthly' as TYPE,TIMEZONE,DATEWISE,FREQUENCY,SCHEDULEDMONTHS,LAST,STARTSON,STARTDAY,TIME_FORMAT(AMW.STARTTIME,'%H:%i') "
					+"as WEEKWISESTARTTIME,ENDAFTER,TIME_FORMAT(AMW.ENDTIME,'%H:%i') as WEEKWISEENDTIME,TIME_FORMAT(AMD.STARTTIME,'%H:%i') "
					+"as DATEWISESTARTTIME,TIME_FORMAT(AMD.ENDTIME,'%H:%i') "
					+"as DATEWISEENDTIME,AMD.STARTDATE,AMD.ENDDATE,DATE_FORMAT(EFFECTFROMTIME,'%d-%m-%Y %H:%i') "
					+"as EFFECTFROMTIME from AM_MAINTENANCECONFIG,AM_MONTHLYMAINTENANCE left join AM_MONTHLYMAINTENANCE_WEEKWISE AMW on AMW.TASKID=AM_MONTHLYMAINTENANCE.TASKID "
					+"left join  AM_MONTHLYMAINTENANCE_DATEWISE AMD on AMD.TASKID=AM_MONTHLYMAINTENANCE.TASKID where AM_MONTHLYMAINTENANCE.taskid=AM_MAINTENANCECONFIG.TASKID "
					+ "and AM_MAINTENANCECONFIG.TYPE='4' and TASKNAME like ? "+delegated_check;
		}
		// Stays empty when the queries fail, so callers always get a list and never null.
		ArrayList list = new ArrayList();
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;

		
		try
		{
			// Binds the same "%search%" pattern to the three LIKE placeholders of the union; a
			// search of "db" becomes "%db%" in each part.
			ps = AMConnectionPool.getPreparedStatement(checkquery);
			ps.setString(1, "%"+searchQ+"%");
			ps.setString(2, "%"+searchQ+"%");
			ps.setString(3, "%"+searchQ+"%");
			ps1 = AMConnectionPool.getPreparedStatement(checkqueryMonthly);
			// The monthly query has only one placeholder.
			ps1.setString(1, "%"+searchQ+"%");
			list = DBUtil.getPropertiesList(ps);
			ArrayList monthlyWise = DBUtil.getPropertiesList(ps1);
			list.addAll(monthlyWise);
			// The union and monthly rows are merged first and then sorted, so a monthly task
			// appears in TASKID order among the others instead of at the end.
			Collections.sort(list, new Comparator()
			{
				/** Orders the result rows by ascending TASKID. */
				@Override
				public int compare( Object o1, Object o2 )
			   {
				   Properties p1 = (Properties)o1;
			     Properties p2 = (Properties)o2;
			     // Subtraction is used as the comparison; a TASKID that does not parse throws
			     // NumberFormatException into the catch, which returns the list gathered up to
			     // that point.
			     return Integer.parseInt(p1.getProperty("TASKID")) - Integer.parseInt(p2.getProperty("TASKID"));
			
			   }
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return list;
		}
		finally{
			AMConnectionPool.closePreparedStatement(ps);
			AMConnectionPool.closePreparedStatement(ps1);
			}
		return list;	
	}

	/**
	 * Search by task name only, with no task id filter.
	 */
	public static ArrayList getDowntimeList(String searchQ){
		return getDowntimeList(searchQ, null);
	}

	/**
	 * Counts unmanaged monitors of the known resource types, leaving out EUM child ids and two
	 * monitor types named in the query. Returns 0 when the query fails.
	 */
	public static int getUnmanagedCount(int suppresstype, boolean withNativeid) {
		StringBuilder query = new StringBuilder();
		int count = 0;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			query.append("select count(mo.RESOURCEID) as COUNT from AM_UnManagedNodes umo,AM_ManagedObject mo where mo.TYPE in "+Constants.resourceTypes+" and mo.RESOURCEID=umo.resid and mo.RESOURCEID NOT IN ("+Constants.getEUMChildString()+") and mo.TYPE NOT IN ('APM-Insight-Application', 'WebpageDefacementMonitor')");
			// Only 0 and 1 add a SUPPRESSTYPE filter; any other value, such as -1, counts every
			// suppress type.
			if(suppresstype == 0 || suppresstype == 1){
				query.append(" and SUPPRESSTYPE = "+suppresstype);
			}
			// When native monitors are to be left out, the ids come from Constants and, on the
			// admin server, also from every AM_GLOBALCONFIG value whose name starts with the
			// prefix below.
			if(!withNativeid){
				ArrayList nativeIdArr = new ArrayList();
			        nativeIdArr.addAll(Constants.getNative_ids());
			        if(EnterpriseUtil.isAdminServer()){
			            ResultSet rs1 = null;
			            try{
			                // Each matching row holds a list of ids as text, which
			                // EnterpriseUtil.convertStringToList splits before it is added.
			                String query1 = "select VALUE as NativeId from AM_GLOBALCONFIG where name like 'am.diagnostics.mas.ids.nativemonitors%'";
			                rs1 = AMConnectionPool.executeQueryStmt(query1);
			                while(rs1.next()){
			                    nativeIdArr.addAll(EnterpriseUtil.convertStringToList(rs1.getString("NativeId")));
			                }
			        }catch(Exception e){
			            e.printStackTrace();
			        }finally {
			                AMConnectionPool.closeResultSet(rs1);
			            }
			        }
				String nativeResids = DBQueryUtil.getConditionLong("mo.RESOURCEID",nativeIdArr);
				// Turns the IN condition into NOT IN by text replacement, which only works while
				// DBQueryUtil.getConditionLong starts its result with exactly "mo.RESOURCEID in".
				nativeResids = nativeResids.replace("mo.RESOURCEID in", "mo.RESOURCEID NOT IN ");
				query.append(" and "+nativeResids);
			}
			
			ps = AMConnectionPool.getPreparedStatement(query.toString());
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				count = rs.getInt("COUNT");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return count;
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
		
		return count;
	}

	/**
	 * True when toadd more monitors still fit the license. A count or limit of -1 means unlimited.
	 * With 48 used and 50 permitted, toadd 2 gives 50 <= 50 and true; toadd 3 gives 51 and false.
	 * Any exception returns true.
	 */
	public static boolean isallowed(int toadd){
		try{
			// This license kind skips the monitor-count check entirely.
			if(PluginUtil.isOPMPlusElBasedLic())
			{
				return true;
			}
			if(Constants.getNoofMonitors_withoutnatives() == -1) return true;
			else if(FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsPermitted() == -1) return true;
			else if((Constants.getNoofMonitors_withoutnatives()+toadd) <= FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsPermitted()) {
				return true;
			}
			else return false;
		}
		catch(Exception e){
			return true;
		}
	}

    /**
     * Same limit check for a monitor type. Below the limit it returns true. At exactly the limit
     * only a "Heartbeat" monitor may still be added, and only off the admin server. Above the
     * limit it returns false. Any exception returns true.
     */
    public static boolean isallowed(String monType) {
      
    	try{
    		if(PluginUtil.isOPMPlusElBasedLic()) {
    			return true;
    		}
        	
            int noOfMonitorsUsed = Constants.getNoofMonitors_withoutnatives();
            int noOfMonitorsPermitted = FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsPermitted();
            // -1 for either count means unlimited, and a permitted count above the used count
            // leaves room for one more.
            if(noOfMonitorsUsed == -1 || noOfMonitorsPermitted == -1 || noOfMonitorsPermitted > noOfMonitorsUsed){
            	return true;
            }else{
            	// at the exact limit, only a Heartbeat monitor may still be added, depending on the heartbeat monitor ratio
            	if(EnterpriseUtil.isAdminServer() || noOfMonitorsPermitted != noOfMonitorsUsed || !("Heartbeat".equalsIgnoreCase(monType))) {
            		return false;
            	}
            	else {
            		// At the limit a heartbeat monitor is refused when the total heartbeat count
            		// is an exact multiple of the ratio. With a ratio of 5, a total of 10 leaves
            		// remainder 0 and returns false, while 12 leaves 2 and returns true.
            		int totalLicensedMonitors = HeartbeatMonitorUtil.getTotalHeartBeatMonitors();
            		if (totalLicensedMonitors%HeartbeatMonitorUtil.hbmLicensedMonitorRatioInDouble == 0) {
            			return false; 
            		}
            		else {
            			return true;
            		}
            	}
            }
    	}
    	catch(Exception e){
    		return true;
    	}
    }

    /**
     * Same rule as isallowed(String) below the limit, but with no heartbeat exception: at or above
     * the limit it returns false. Any exception returns true.
     */
    public static boolean isallowed() {

        try {
            if (PluginUtil.isOPMPlusElBasedLic()) {
                return true;
            }
            if (Constants.getNoofMonitors_withoutnatives() == -1
                    || FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsPermitted() == -1 
                    || FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsPermitted() > Constants.getNoofMonitors_withoutnatives()) {
                return true;
            } else {
                return false;
            }
        }
        catch (Exception e) {
            return true;
            }
    }

    /**
     * <code>hasReachedLimit</code> method checks if the existing monitor count (excluding natives) has 
     * reached the given percentile of the permitted limit in current license.
     * 
     * For example, to check whether the existing monitor count has reached 70% of the
     * permitted limit, pass 0.70 as the argument.
     * 
     * @param	limitPercentile a double whose value ranges between 0.0 to 1.0
     * @return	Properties holding existingMonitorCount, hasReachedLimit, monLimitForCurrentLicense and limitPercentile
     */    
    public static Properties hasReachedLimit(double limitPercentile) {
    	// The used count comes from a different counter for the license kind checked first and is
    	// computed outside the try, so an exception there reaches the caller instead of the catch.
    	Properties toReturn = null;
    	int existingMonitorCount = PluginUtil.isOPMPlusElBasedLic() ? ((Integer)Constants.getSAMCategoryCount(true).get(Constants.SAM_BUNDLE.OPMPLUS_USED_COUNT.toString())).intValue() : Constants.getNoofMonitors_withoutnatives();
    	boolean hasReachedLimit = false;
    	try {
    	    toReturn = new Properties();
    		// Only positive counts can reach the limit. With 100 permitted and limitPercentile
    		// 0.70, 100 × 0.70 = 70, so 72 existing monitors give true and 65 give false.
    		if(existingMonitorCount > 0 && FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsPermitted() > 0 && (FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsPermitted() * limitPercentile <= existingMonitorCount)) {
    			hasReachedLimit = true;
    		}
    	}
    	catch(Exception exception) {
    		AMLog.debug("DataCollectionControllerUtil :: hasReachedLimit() :: Exception while checking if the existing monitor count has reached a particular percentile of permitted limit in current license :: Error message - "+exception.getMessage());
    		// The finally block still runs after this return, so the returned Properties is filled
    		// even on the error path.
    		return toReturn;
    	}
    	finally {
    	    // All four keys are written in finally, so a caller can read them whether or not the
    	    // check itself failed.
    	    toReturn.setProperty("existingMonitorCount", String.valueOf(existingMonitorCount));
            toReturn.setProperty("hasReachedLimit", String.valueOf(hasReachedLimit));
            toReturn.setProperty("monLimitForCurrentLicense", String.valueOf(FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsPermitted()));
            // Stored as a percent, so 0.5 becomes "50.0".
            toReturn.setProperty("limitPercentile", String.valueOf(limitPercentile * 100.0));
    	}
    	return toReturn;
    }

    /**
     * True when the page-view count is -1 or below the edition's maximum. Any exception returns
     * true, so collection is not stopped by a failed check.
     */
    public static boolean isRUMDCAllowed() {
        try {
            FreeEditionDetails fed = FreeEditionDetails.getFreeEditionDetails();
            if(RUMUtil.getPageViewsCount() == -1 || fed.getMaximumPageViewsAllowed() > RUMUtil.getPageViewsCount()){
                return true;
            }else{
                return false;
            }
        }catch (Exception e) {
            e.printStackTrace();
            return true;
            }
    }

    /**
     * Builds an unquoted SQL IN clause; the column "RESOURCEID" with values 1 and 2 gives
     * "RESOURCEID in (1,2)". Values are appended as they are, so callers must pass numeric ids.
     */
    public static String getCondition(String column, Vector v) {
        StringBuffer sb = new StringBuffer(column + " in (");
        if (v != null && v.size() > 0) {
            for (int i = 0; i < v.size(); i++) {

                if ((i + 1) == v.size()) {
                    sb.append(v.get(i) + ")");
                } else {
                    sb.append(v.get(i) + ",");
                }
            }
        } else {
            // A null or empty vector gives "column in (-10)", which keeps the SQL valid with a
            // single placeholder value.
            sb.append("-10)");
        }
        return  sb.toString();
    }

    /**
     * Same as getCondition but quotes each value and doubles any single quote inside it; the
     * values a'b and c give "col in ('a''b','c')".
     */
    public static String getConditionWithQuotes(String column, Vector v) {
        StringBuffer sb = new StringBuffer(column + " in ('");
        if (v != null && v.size() > 0) {
            for (int i = 0; i < v.size(); i++) {

                if ((i + 1) == v.size()) {
                    sb.append(String.valueOf(v.get(i)).replaceAll("'", "''") + "')");
                } else {
                    sb.append(String.valueOf(v.get(i)).replaceAll("'", "''") + "','");
                }
            }
        } else {
            // A null or empty vector gives "col in (' ')", a single one-space string that keeps
            // the SQL valid.
            sb.append(" ')");
        }
        return  sb.toString();
    }

     /**
      * Looks the type up in the fixed table below, and otherwise falls back to "AM_ARGS_" plus the
      * type id from Constants. Returns null when neither gives a name.
      */
     public static String getAuthenticationTableName(String typeName){


        Hashtable<String,String> h1 = getAuthenticationTables();
        String tableName = h1.get(typeName);
        
        if(tableName==null||tableName.length()==0){
           String typeId = Constants.getTypeId(typeName);
           if(typeId!=null&&typeId.length()>0){
              tableName = "AM_ARGS_"+typeId;
           }
        }
        return tableName;
    }

    /**
     * Rebuilt on every call; each listed type reads its credentials either from AM_RESOURCECONFIG
     * or from HostDetails.
     */
    private static Hashtable getAuthenticationTables(){
        Hashtable to_return = new Hashtable();
        to_return.put("JDK1.5", "AM_RESOURCECONFIG");
        to_return.put("WEBLOGIC-server", "AM_RESOURCECONFIG");
        to_return.put("MSSQL-DB-server", "AM_RESOURCECONFIG");
        to_return.put("MYSQL-DB-server", "AM_RESOURCECONFIG");
        to_return.put("DB2-server", "AM_RESOURCECONFIG");

        to_return.put("WindowsNT", "HostDetails");
        to_return.put("SUN","HostDetails");
        to_return.put("AIX","HostDetails");
        to_return.put("FreeBSD","HostDetails");
        to_return.put("Linux", "HostDetails");
        to_return.put("Mac OS", "HostDetails");
        to_return.put("Windows 2000", "HostDetails");
        to_return.put("Windows 2003", "HostDetails");
        to_return.put("Windows 2008", "HostDetails");
        to_return.put("Windows XP", "HostDetails");
        to_return.put("Windows Vista", "HostDetails");
        to_return.put("Windows 7", "HostDetails");
        to_return.put("Windows 8", "HostDetails");
        to_return.put("Windows 10", "HostDetails");
        to_return.put("Windows 2012", "HostDetails");
        to_return.put("Windows 2016", "HostDetails");
        to_return.put("Windows 11", "HostDetails");
        to_return.put("Windows 2022", "HostDetails");
        to_return.put("Windows 2019", "HostDetails");
        to_return.put("Windows95", "HostDetails");
        to_return.put("Windows", "HostDetails");
        to_return.put("WindowsNT_Server", "HostDetails");
        to_return.put("Windows 2025", "HostDetails");
        to_return.put("SUN PC", "HostDetails");
        to_return.put("Sun Solaris", "HostDetails");
        to_return.put("HP-UX", "HostDetails");
        to_return.put(".Net", "AM_RESOURCECONFIG");
        to_return.put("WLS-Cluster", "AM_RESOURCECONFIG");
        to_return.put("snmp-node", "HostDetails");
        to_return.put("Node", "HostDetails");
        return to_return;
    }

    /**
     * Deletes the given child resources
     * @param resourceIds
     * @return
     */
    public static boolean deleteChild(String... resourceIds) {
            // Passing 0 as the parent id selects the unaudited path of the overload below.
            return DataCollectionControllerUtil.deleteChild(0l, resourceIds);
    }

    /* Deletes the given child resources; when a parent id is given, the deletion is audited against that parent.*/
    public static boolean deleteChild(long parentResourceId, String... resourceIds) {
        // With a positive parent id, the children's details are read before deletion and audited
        // against that parent only when deleteMO succeeds. Otherwise the ids are just handed to
        // deleteMO. Both paths use "000" as the parent and delete alerts.
        Vector<String> childIds=new Vector<String>();
        boolean toReturn = false;
        if (parentResourceId > 0l) {
        	List<Long> resourceIdList = new ArrayList<Long>();
        	Map<Long, Map<String, String>> resourceDetails = new HashMap<Long, Map<String,String>>();
        	Map<Long, Long> rootParentIds = new HashMap<Long, Long>();
        	for (String idStr : resourceIds) {
        		try {
        			// The id is added before it is parsed, so an id that does not parse is still
        			// passed to deleteMO but is left out of the audit maps.
        			childIds.add(idStr);
        			long resourceIdLong = Long.parseLong(idStr);
        			resourceIdList.add(resourceIdLong);
        			rootParentIds.put(resourceIdLong, parentResourceId);
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        	}
        	// Details must be read before deleteMO runs, because the rows they come from are
        	// deleted there.
        	AMMODeletionAuditUtil.fetchResourceDetails(resourceIdList, resourceDetails);
        	toReturn = DataCollectionControllerUtil.deleteMO("000", childIds, true);
        	if (toReturn) {
        		// Audited only after a successful delete, so a failed deletion leaves no audit
        		// entry.
        		AMMODeletionAuditUtil.auditDeletedResources(rootParentIds, resourceDetails, null);
        	}
        	
        } else {
        	for(String idStr : resourceIds) {
            childIds.add(idStr);
        	}
        	toReturn = DataCollectionControllerUtil.deleteMO("000", childIds, true);
        }
        return toReturn;

    }

    public static boolean deleteMO(String parentResId, Vector resIds, boolean deleteAlerts)
    {
        // Convenience form that passes isMonitorDeleted false, so no deletion audit is written.
        return DataCollectionControllerUtil.deleteMO(parentResId, resIds, deleteAlerts, false);
    }

    /**
     * Utility method to remove data related to AM_MANAGEDOBJECT
     *
     * @param parentResId
     * @param resIds
     * @param deleteAlerts
     * @param isMonitorDeleted
     * @return
     */
    public static boolean deleteMO(String parentResId, Vector resIds, boolean deleteAlerts, boolean isMonitorDeleted) {
   	 
   	 // Removes every trace of the given resources: alerts and events, RCA mappings, ticket
   	 // closure, rows keyed by id in many tables, rows keyed by resource name, caches, anomalies
   	 // and debug data. Each step catches its own exceptions, so later steps still run; any failure
   	 // makes the method return false.
   	 StringBuilder deleteMOprint = new StringBuilder("");
   	 // On the admin server the deletion log names a fixed system user; elsewhere the user stays
   	 // empty and getInfoForLoggingMODeletion leaves out the "Deleted By" part.
   	 String userName = EnterpriseUtil.isAdminServer ? "systemadmin_enterprise" : ""; // NO I18N
   	 
    	// Starts true and is only set to false by failing steps; deletion continues after a
    	// failure, so false means "partly done", not "nothing deleted".
    	boolean toReturn = true;
    	Statement s = null;
    	boolean templateAudit = false;
    	boolean deleteRowAlone = false;
    	// Business-view cache is dropped first, before any rows are touched.
    	DBUtil.deleteBussinessViewCache();
    	String parentType = null;
        try {
            // One Statement from a pooled connection carries both batches below. If opening it or
            // parsing the ids fails, the method returns false before anything is deleted.
            s = AMConnectionPool.getConnection().createStatement();
            resIds = AMSecurityUtil.getParsedVector(resIds,true);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        
        // When no parent id is given, the id list itself becomes the parent list: a vector of 5
        // and 9 prints as "[5, 9]" and becomes "5, 9". An empty list returns false.
        if (parentResId == null) {
        	if (resIds != null &&resIds.size() > 0) {
        		String temp = resIds.toString(); 
        		parentResId = temp.substring(1, temp.length() - 1);
        	}
        	else {
        		return false;
        	}
        }
        // Entries may carry spaces after the comma, such as " 9", so each one is trimmed where it
        // is used.
        List<String> parentResourceIdsList = Arrays.asList(parentResId.split(","));
        // Names are read now, because the AM_ManagedObject rows they come from are deleted further
        // down.
        Vector<String> resNames = getResourceNameforResourceIDs(resIds);
        try {
        	// Delete the entries from AM_HOST_CONFIG_INFO table
        	if(EnterpriseUtil.isAdminServer() && resIds != null && resIds.size() > 0){
                String query = "delete from AM_HOST_CONFIG_INFO where "+DBUtil.getConditionForLongColumn("RESOURCEID", resIds);
                AMConnectionPool.executeUpdateStmt(query);
        	}
        } catch (Exception e) {
          e.printStackTrace();
        }
      
        // When alerts are deleted, the rows are removed in their own batch first, followed by the
        // in-memory event and threshold caches for each attribute of the resources.
        if (deleteAlerts) {
            try {
                if (resIds != null && resIds.size() > 0) {
                    String resID_condition = DBUtil.getConditionForLongColumn("SOURCE",resIds);
                    // SOURCE holds the resource id in both tables, so one condition serves both
                    // deletes.
                    s.addBatch("delete from Alert where " + resID_condition);
                    s.addBatch("delete from Event where " + resID_condition);
                    s.executeBatch();
                    s.clearBatch();
                    DataCollectionControllerUtil.deleteFromCache(resIds);
                }
                else {
                    AMLog.info("DataCollectionControllerUtil.deleteMO() :: No resource ids found to delete alerts for");
                }
                for(String res : parentResourceIdsList) {
                	long resLong = AMSecurityUtil.parseLong(res.trim());
                	   // on the admin server, skip resources in the managed server range
                	   if(EnterpriseUtil.isAdminServer() && (!EnterpriseUtil.isAdminServer() || resLong >= EnterpriseUtil.RANGE)){
                           continue;  
                       }
                	   // For each parent id, finds RCA mappings where it is the child of some
                	   // other resource and re-runs RCA for each such parent resource and
                	   // attribute at the current time, with the flag values given here.
                	   String parentsquery ="select PARENTRESOURCEID , PARENT_RESOURCEATTRIBUTEMAPPERID from  AM_RCAMAPPER where AM_RCAMAPPER.CHILDRESOURCEID="+resLong+" and AM_RCAMAPPER.PARENTRESOURCEID !="+resLong;
                       ArrayList rcaMapperDet = DBUtil.getRows(parentsquery);
                       for(int i = 0;i<rcaMapperDet.size();i++) {
                           ArrayList ids =(ArrayList) rcaMapperDet.get(i);
                           new AMRCAnalyser().applyRCA(Integer.parseInt((String)ids.get(0)), Integer.parseInt((String)ids.get(1)), System.currentTimeMillis(), true, false, 2);
                       }
                }
                
                // Closes tickets for every deleted id; a boolean global config value chooses
                // between the resolved and the closed message key.
                ExecuteSDPTicketAction.closeTicketUsingRestApi(new ArrayList<String>(resIds), FormatUtil.getString("am.webclient.action.ticket." + (DBUtil.getGlobalConfigValueasBoolean("am.servicenow.resolve.state") ? "resolved" : "closed") + ".msg", new String[]{FormatUtil.getString("am.webclient.fault.mondelete.txt")}),true);
                
            } catch (Exception e) {
            	// A failure here marks the result false but does not stop the table deletes below.
            	toReturn = false;
            	e.printStackTrace();
            }
        }

        
        
        if(resIds != null && resIds.size() >0){      
            // Calls the host utility through reflection by class name, so this class does not
            // import it at compile time.
            Reflect.on("com.adventnet.appmanager.server.hostresources.util.HostUtil").call("deleteResourceIds",new Object[]{resIds});
            ServerMOUtil.clearCache(resIds);
        }
        List<DeleteTable> delteTablesList = new ArrayList<DeleteTable>();
        List<DeleteTable> deleteTableListWithResourceName = new ArrayList<DeleteTable>();
        // Tables keyed by the parent id (unmanaged entries, custom field data, dependent monitors,
        // configuration info) are deleted with the parent criteria, not the child list.
        Map<String, String> parResDelTableMap = getParResDelTablemapForResIdCriteria();
        if(parentResId != null && ! ("".equalsIgnoreCase(parentResId)) && parResDelTableMap != null && parResDelTableMap.size() > 0) {
        	// Splits the comma list and keeps only values that parse as longs, so the IN criteria
        	// holds only numbers.
        	String parsedParentresId = AMSecurityUtil.splitAndParseAsLong(parentResId, ",", false);
        	delteTablesList.addAll(getDeleteTableList(parResDelTableMap, parsedParentresId));
        }
        
        // Passing deleteAlerts has no effect inside the shown map builder; the same table set is
        // returned either way.
        Map<String, String> resDelTableMapForResIdCri = getResDeltableMapForResIdCriteria(deleteAlerts);
        if(resIds != null && resIds.size() > 0 && resDelTableMapForResIdCri != null && resDelTableMapForResIdCri.size() > 0) {
        	String temp = resIds.toString();
			temp = temp.substring(1, temp.length() - 1);
			
			String parsedTemp = AMSecurityUtil.splitAndParseAsLong(temp, ",", false);
	        
			// One DeleteTable per table and column, all sharing the same id list.
			delteTablesList.addAll(getDeleteTableList(resDelTableMapForResIdCri, parsedTemp));
			// These tables are keyed by a second column that a single map entry cannot hold.
			delteTablesList.add(new DeleteTable("AM_RCAMAPPER", "PARENTRESOURCEID", parsedTemp));
			delteTablesList.add(new DeleteTable("AM_PARENTCHILDMAPPER", "PARENTID", parsedTemp));
			delteTablesList.add(new DeleteTable("AM_HOST_DRIVETYPE", "HOSTID", parsedTemp));
        }
        
        // Tables keyed by resource name are deleted one by one after the id batch, through
        // prepared statements.
        Map<String, String> resDelTableMapForResNameCri = getResDeltableMapForResNameCriteria();
        if(resNames != null && resNames.size() > 0 && resDelTableMapForResNameCri != null && resDelTableMapForResNameCri.size() > 0) {
        	String temp = resNames.toString();
            temp = temp.substring(1, temp.length() - 1);
            AMLog.info("DataCollectionControllerUtil.deleteMO() v2 vals : "+temp);
            // The quoted names from getResourceNameforResourceIDs go through the same long parser
            // before they become the bound criteria.
            String parsedTemp = AMSecurityUtil.splitAndParseAsLong(temp, ",", false);
            deleteTableListWithResourceName.addAll(getDeleteTableList(resDelTableMapForResNameCri, parsedTemp));
        }
        
        if(delteTablesList != null && !delteTablesList.isEmpty()){
        	for(DeleteTable delTable : delteTablesList ){ 
        		try {
        			String query = delTable.getDeleteQuery();
                    // Notes whether threshold or action mappings are being deleted; the template
                    // audit below runs only when this is set.
                    if (query.contains("AM_ATTRIBUTETHRESHOLDMAPPER") || query.contains("AM_ATTRIBUTEACTIONMAPPER")) {
                     templateAudit = true;
                    }
					s.addBatch(query);
				} catch (Exception e) {
					toReturn = false;
					e.printStackTrace();
				}
        	}
        }
        
        try{
          
          String templateAuditKey = MyThreadLocal.getTemplateAuditKey();
          // The thread-local key "deleteRowByUser" marks a deletion of a single row started by a
          // user; only then is the template association audited.
          if("deleteRowByUser".equalsIgnoreCase(templateAuditKey)){
              deleteRowAlone = true;
          }
        }catch(Exception ex) {
        ex.printStackTrace();  
        }
        ADMUtil admutilObj = new ADMUtil();
        // A set removes duplicate ids so each resource is logged once.
        Set<Object> distinctResIDs = new HashSet<Object>();
        distinctResIDs.addAll(resIds);
        List<Long> resourceIdList = new ArrayList<Long>();
        Map<Long, Long> rootParentIds = new HashMap<Long, Long>();
        Map<Long, Map<String, String>> resourceDetails = new HashMap<Long, Map<String, String>>();
        for(Object resourceID : distinctResIDs){
        	String resType = DBUtil.getResourceType(resourceID.toString());
        	// When several ids are deleted, the parent's own log line is skipped if its type is
        	// unknown or has a base type id other than -1; a lone id is always logged.
        	if(parentResId.equals(resourceID) && distinctResIDs.size() > 1 && (resType == null || admutilObj.getBaseTypeID(resType) != -1))
        	{
        		continue;
        	}
        	if(deleteMOprint.length() > 0) {
        		deleteMOprint.append("\n");
        	}
        	deleteMOprint.append(getInfoForLoggingMODeletion(resourceID.toString(), userName ,true));
        }
        
        try {
        	// Parent details are read before the batch runs. Long.parseLong needs a single id
        	// here; a comma list throws into the catch and leaves the audit maps empty.
        	if(isMonitorDeleted){
        		parentType = DBUtil.getResourceType(parentResId);
        		resourceIdList.add(Long.parseLong(parentResId));
        		AMMODeletionAuditUtil.fetchResourceDetails(resourceIdList, resourceDetails);
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        for (Object resourceId : resIds){
            // Anomaly data is removed for every id in the list, not only the parents.
            AnomalyAPIImpl.getInstance().deleteAnomaly(Long.parseLong(resourceId.toString()),true);
            if(templateAudit && deleteRowAlone){
             Long parentIDforChildMO = DBUtil.getParentIdForChildMo(Long.valueOf(resourceId.toString()));
             ThresholdAssociationUtil.auditForNewRowTemplateAssociationOrDeletion(Long.valueOf(resourceId.toString()), parentIDforChildMO, false);
            }
            // When alerts were deleted, deleteFromCache already removed each threshold
            // configuration; otherwise it is removed here so no stale threshold stays cached.
            if(!deleteAlerts) {
               AMCacheHandler.removeThresholdConfigurationForResourceId(String.valueOf(resourceId));
            }
        }
        // Per parent id, dependent-device data, data-collection components, external-monitor cache
        // data and cached config data are removed; each failure sets the result false but the loop
        // goes on.
        for(String res : parentResourceIdsList) {
        	res=res.trim();
        	//remove dependent device details
            try {
                DependentDeviceUtil.getInstance().removeDependentDeviceOnMODeletion(res);
            } catch (Exception e) {
            	toReturn = false;
            	e.printStackTrace();
            }
                 
            //remove data from data collection component
            try {
                DataCollectionComponent.removeComponent(res);
            } catch (Exception exc) {
            	toReturn = false; 
            	exc.printStackTrace();
            }
                 
            //remove cached Site24x7 data
            try {
                Site24X7Util.removeDataFromCache(res);
            } catch (Exception exc) {
            	toReturn = false; 
            	exc.printStackTrace();
            }
            
            try {
            	DBUtil.removeConfigDataForResIdFromCache(res);
            } catch (Exception exc) {
            	toReturn = false; 
            	exc.printStackTrace();
            }
        }
      
        try {
        	// Runs every queued delete from the id-keyed tables in one batch; a SQLException here
        	// skips the name-keyed deletes and the managed-server call.
        	s.executeBatch();
        	if(deleteTableListWithResourceName != null && !deleteTableListWithResourceName.isEmpty()) {
        		for(DeleteTable delTable : deleteTableListWithResourceName ){
        			PreparedStatement ps = null;
        			try{
        				String query = delTable.getDeleteQueryWithPreparedStatement();
        				ps = AMConnectionPool.getPreparedStatement(query);
        				// Each name-keyed delete binds the whole criteria string as one parameter;
        				// a failure is printed and the next table is tried.
        				ps.setString(1, delTable.getInCriteria());
        				AMConnectionPool.executeUpdateStmt(ps);
        			} catch (Exception e) {
        				e.printStackTrace();
        			} finally{
        				AMConnectionPool.closePreparedStatement(ps);
        			}
        		}
        	}
            // A managed server also asks the admin server to delete the same ids.
            if (EnterpriseUtil.isManagedServer()) {
                //For Deleting from Admin server when deleted from Managed Server.
                EnterpriseUtil.handleDeletionInAAM((String[]) resIds.toArray(new String[resIds.size()]));
            }
        } catch (SQLException e) {
        	toReturn = false;
            e.printStackTrace();
        } finally {
            // The Statement is closed here whatever happened, so nothing after this point may use
            // s.
            if (s != null) {
                try {
                    s.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        // Delete debug storage responses for the deleted resources
        try {
            // Empty ids are skipped; a non-numeric one throws into the catch, which only logs it,
            // so debug data is not removed for that call.
            List<Long> debugModuleIdList = new ArrayList<Long>();
            for (Object resIdObj : resIds) {
                String trimmed = resIdObj.toString().trim();
                if (!trimmed.isEmpty()) {
                    debugModuleIdList.add(Long.parseLong(trimmed));
                }
            }
            DebugStorageDAO.deleteDebugResponsesByModuleIds(debugModuleIdList);
        } catch (Exception e) {
            AMLog.debug("DataCollectionControllerUtil :: deleteMO :: Error deleting debug responses for resourceIds: " + resIds + " :: " + e.getMessage());
        }
        try {
			// Audited with the details read earlier, while the rows still existed.
			if (isMonitorDeleted) {
				AMMODeletionAuditUtil.auditDeletedResources(rootParentIds, resourceDetails, parentType);
			}
        	// Caches and counts are refreshed only after the rows are gone, so the managed,
        	// unmanaged and category counts no longer include the deleted monitors.
        	setUnmanaged_nodes(DataCollectionControllerUtil.getUnManagedNodes());
        	setManaged_nodes(DataCollectionControllerUtil.getManagedNodes());
            Constants.refreshSAMCategoryCount();
        	AMCacheHandler.removeSuppressAlertsCache(parentResId, resIds);
        	DashboardUtil.removeDashboardMappings(resIds);
		} catch (Exception exc) {
			AMLog.debug("Exception while updating data, in the related modules, after deleting MO. Exception : " + exc.getMessage());
			exc.printStackTrace();
		}
        // One log call covers all deleted resources, one line each.
        if(deleteMOprint.length() > 0) {
        	AMLog.logDeleteMO(deleteMOprint);
        }
        return toReturn;
   
    }

    /**
     * Removes event and threshold cache entries for every attribute of each given resource, keyed
     * "resourceid_attributeid"; resource 10001 with attribute 700 gives "10001_700". An empty
     * vector returns before any query.
     */
    public static void deleteFromCache(Vector<String> v)
    {
        AMLog.debug("Modified HashMap before Deletion----->" + AMCacheHandler.events.size());
        
        if (v.isEmpty()) {
            AMLog.debug("DataCollectionControllerUtil | deleteFromCache | Resourceid vector empty hence returning ");
            return;
        }
        ResultSet rs = null;
        
        try{
            rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID,ATTRIBUTEID FROM AM_ManagedObject,AM_ATTRIBUTES WHERE "+ getCondition("AM_ManagedObject.RESOURCEID",v) + " AND AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE");
            while(rs.next()){
                String entity = rs.getString("RESOURCEID") +"_"+rs.getString("ATTRIBUTEID");
                FaultUtil.deleteEventFromCache(entity);
                AMCacheHandler.removeThresholdConfiguration(entity);
            }
            
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs);
        }
        AMLog.debug("Modified HashMap after Deletion----->" + AMCacheHandler.events.size());
    }

    /**
     * Sets the flag in memory only; updateAvailabilityStatusUnderMaintenance overwrites it from
     * the database when next called.
     */
    public static void changeAvailabilityUpUnderMaintenance(boolean b) {
        availabilityUnderMaintenance = b;
    }

    public static boolean getAvailabilityUnderMaintenance() {
        return availabilityUnderMaintenance;
    }

    public static boolean getHealthUnderMaintenance() {
        return healthUnderMaintenance;
    }

    public static boolean getAlertsClearUnderMaintenance()
    {
        return alertsUnderMaintenance;        
    }

    /**
     * Both setters change memory only, like changeAvailabilityUpUnderMaintenance.
     */
    public static void changeHealthClearUnderMaintenance(boolean b) {
        healthUnderMaintenance = b;
    }

    public static void changeAlertsClearUnderMaintenance(boolean b)
    {
        alertsUnderMaintenance = b;        
    }

    /**
     * Integer id form; the empty-string concatenation turns it into the string the main overload
     * parses.
     */
    public static boolean underMaintenance(int resid) {
        return underMaintenance("" + resid, 0, 0L);
    }

    public static boolean underMaintenance(long resid) {
        return underMaintenance("" + resid, 0, 0L);
    }

    /**
     * Returns "true" as soon as one child of the group is under maintenance, otherwise "false".
     * Each child check is a full underMaintenance call, with the same downtime writes and cache
     * updates.
     */
    public static String getMGUnderMaintenance(String haid) {
        AMConnectionPool.getInstance();
        ResultSet rs1Mian = null;
        // The id is spliced into the SQL text here but the query only runs after the digit check
        // below.
        String rs1Query = "select CHILDID from AM_PARENTCHILDMAPPER,AM_ManagedObject where AM_PARENTCHILDMAPPER.PARENTID='" + haid + "' and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE in " + Constants.resourceTypes;
        boolean maintenance = false;
        String maintenanceStr = ""+maintenance;
        try{
            // the id goes into the query text, so only plain numeric ids are run
            if (haid == null || !haid.matches("\\d+")) {
                return maintenanceStr;
            }
            rs1Mian = AMConnectionPool.executeQueryStmt(rs1Query);
            while(rs1Mian.next()){
                // Stops at the first child in maintenance, so later children are not checked, and
                // their downtime rows are not updated by this call.
                maintenance = underMaintenance(rs1Mian.getString("CHILDID"));
                if(maintenance){
                    maintenanceStr = ""+maintenance;
                    break;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs1Mian);
        }
        return maintenanceStr;
    }

    /**
     * Builds the unmanaged tooltip from the AM_UNMANAGEDNODES row: one message part chosen by
     * suppress type and one with the unmanage time, or "." when there is no positive timestamp.
     */
    public static String getTimeandTypeforUnmanaged(String resourceid,boolean role) {
        ResultSet rs1Mian = null;
        long timestamp = -1;
        String message1 = null;
        String message2 = null;
        int type = 0;
        // The id goes through parseLong before it is spliced into the quoted condition.
        String rs1Query = "select timestamp , suppresstype from AM_UNMANAGEDNODES where resid='" + AMSecurityUtil.parseLong(resourceid) + "'";
        try{
            rs1Mian = AMConnectionPool.executeQueryStmt(rs1Query);
            if(rs1Mian.next()){
                timestamp = AMSecurityUtil.parseLong(rs1Mian.getString("timestamp"));
                type = Integer.parseInt(rs1Mian.getString("suppresstype"));
            }
            // With no row the timestamp stays -1; the date object is still built, but message2
            // falls back to "." because the timestamp is not positive.
            Object[] obj = new Object[] {(new Date(timestamp)).toString()};
           
            // Suppress type 0 picks the first message key; any other value picks the second.
            message1 = type == 0 ? FormatUtil.getString("am.webclient.unmanaged.message.text.type") : FormatUtil.getString("am.webclient.unmanaged.message.text.type.supress");
            message2 = timestamp > 0 ?  FormatUtil.getString("am.webclient.unmanaged.message.text.timestamp", obj): "." ;
           
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs1Mian);
        }
        return  message1+message2;
    }

    /**
     * Integer id form; the empty-string concatenation gives the string the main overload parses.
     */
    public static boolean underMaintenance(int resid, int attributeid,long collectiontime) {
        return underMaintenance("" + resid, attributeid, collectiontime);
    }

    /**
     * Loads availabilityUnderMaintenance from its AM_GLOBALCONFIG row; when no row exists the flag
     * keeps its current value.
     */
    public static void updateAvailabilityStatusUnderMaintenance() {
        ResultSet rs = null;
        AMConnectionPool.getInstance();
        
        try{
            rs = AMConnectionPool.executeQueryStmt("select * from AM_GLOBALCONFIG where NAME='availability.up.under.maintenance'");
            while (rs.next()) {
                // The boolean is read from the VALUE column; if several rows matched, the last one
                // would win.
                availabilityUnderMaintenance = rs.getBoolean("VALUE");
            }
        }catch(Exception e){
            rs = null;
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * Loads both clear flags from their AM_GLOBALCONFIG rows in one query; a missing row leaves
     * that flag as it is.
     */
    public static void updateHealthUnderMaintenance() {
        ResultSet rs = null;
        AMConnectionPool.getInstance();
        try{
            rs = AMConnectionPool.executeQueryStmt("select * from AM_GLOBALCONFIG where NAME in ('health.clear.under.maintenance', 'alerts.clear.under.maintenance')");
            while (rs.next()) {
                // Column 1 is compared with the name, so this relies on NAME being the first
                // column of AM_GLOBALCONFIG in the select *.
                if ("health.clear.under.maintenance".equals(rs.getString(1))) {
                    healthUnderMaintenance = rs.getBoolean("VALUE");                    
                } else if ("alerts.clear.under.maintenance".equals(rs.getString(1))) {
                    alertsUnderMaintenance = rs.getBoolean("VALUE");                    
                }
            }
        }catch(Exception e){
            rs = null;
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /** Returns true if the resource is under maintenance,
    * checked with no attribute and a collection time of 0.
    */
    public static boolean underMaintenance(String resourceid) {
        return underMaintenance(resourceid, 0, 0L);
    }

    /**
     * Same check without a known resource type; the main overload looks the type up.
     */
    public static boolean underMaintenance(String resourceid, int attributeid,long collectiontime) {
        return underMaintenance(resourceid, attributeid, collectiontime,null);
    }

	/**
     * This method is used to check the current resource is under
     * maintenance or not
     */
	public static boolean underMaintenance(String resourceid, int attributeid, long collectiontime, String resType) {
		// Normalises the id through Integer.parseInt, so "007" becomes "7"; a non-numeric id or
		// one beyond int range throws to the caller, since this is outside any try.
		resourceid = String.valueOf(Integer.parseInt(resourceid));
		
		// The type is looked up only when the caller did not pass it.
		if(resType == null) {
			resType = DBUtil.getMonitorTypeforResourceID(Integer.parseInt(resourceid));
		}
		// Types whose name contains the literal checked here are never treated as under
		// maintenance.
		if(resType != null && resType.contains("Site24x7")) { //No I18N
				return false;
		}
		
		boolean isDataCollectionCall = false;
		boolean isDcDuringMaintenance = false;
		String name = Thread.currentThread().getName();
		// A call with both an attribute id and a collection time is a data-collection call. Its id
		// is dropped from dataCollectionResourceId and the thread is recorded, so isUnManaged can
		// let this thread through.
		if (collectiontime > 0 && attributeid > 0) {
			isDataCollectionCall = true;
			if (AMCacheHandler.dataCollectionResourceId.contains(resourceid)) {
				AMCacheHandler.dataCollectionResourceId.remove(resourceid);
			}
			AMCacheHandler.setDcResourceIdVsThreadNameCache(resourceid, name);
		}
		boolean isConnectionRefreshed = false;
		// Threads whose names mark them as HTTP connector workers skip this wait; every other
		// thread sleeps in 200 ms steps while a connection-pool refresh is running.
		if(name!=null){
			if((!name.contains("http-nio")) && (!name.contains("https-jsse-nio"))){
				while (AMConnectionPool.isRefreshInProgress()) {
					isConnectionRefreshed = true;
					try {
						Thread.sleep(200l);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		if(isConnectionRefreshed) {
			com.adventnet.appmanager.logging.AMLog.logDowntimeScheduler("under maintenance process has been started after connection refresh for the resourceId : "+resourceid);
		}
		// Waits for updateMaintenanceTable to finish, so maintenanceTable is never read while it
		// is half-built.
		while (islocked) {
			try {
				Thread.sleep(200l);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			// No resource mapped to any task means no window can apply; the id is removed from
			// underMaintenanceList so that cache agrees with this result.
			if (maintenanceTable.isEmpty()){
				if (AMCacheHandler.underMaintenanceList != null) {
					AMCacheHandler.underMaintenanceList.remove(resourceid);
				}
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// undermaintenance is the result. isDataCollection records the DATACOLLECTION value of the
		// last window that matched. isDcDuringMaintenance means "in a window that allows
		// collection, and this is a collection call".
		boolean undermaintenance = false;
		boolean isDataCollection = false; 
		ResultSet rs = null;
		AMConnectionPool.getInstance();
		String attributeid_health = null;
		String timezone = null;
		try {
			long creationtime = 0;
			// Reads the resource's creation time and its attributes of TYPE 2 or id 731, with its
			// parent from AM_PARENTCHILDMAPPER. Each row sets creationtime and attributeid_health,
			// so the last row's values are the ones used below.
			String querysubgroup = "select PARENTID ,RESOURCEID ,CREATIONTIME ,ATTRIBUTEID, RESOURCETYPE from AM_ATTRIBUTES,AM_ManagedObject left outer join AM_PARENTCHILDMAPPER on RESOURCEID=CHILDID where AM_ManagedObject.RESOURCEID=" + resourceid + " and AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE and (AM_ATTRIBUTES.TYPE=2 or AM_ATTRIBUTES.ATTRIBUTEID=731)"; //No I18N
			Vector gruoparray = new Vector();
			rs = AMConnectionPool.executeQueryStmt(querysubgroup);
			while (rs.next()) {
				creationtime = rs.getLong("CREATIONTIME");
				attributeid_health = rs.getString("ATTRIBUTEID");
				// With a parent, the task query must also match tasks mapped to the parent, so the
				// parent id is collected. For "Process" and "Service" resources the resource's own
				// id is collected instead, and attributeid is replaced.
				if (rs.getString("PARENTID") != null && !rs.getString("PARENTID").trim().equalsIgnoreCase("null")) {
					if(rs.getString("RESOURCETYPE").equals("Process")||rs.getString("RESOURCETYPE").equals("Service")){
						gruoparray.addElement(rs.getString("RESOURCEID"));
						// For these two types attributeid becomes 731 when the row's attribute is
						// 731, and otherwise the row's attribute id minus one.
						if(rs.getString("ATTRIBUTEID").equals("731")){
							attributeid=Integer.parseInt(rs.getString("ATTRIBUTEID"));
						}else{
							attributeid = Integer.parseInt(attributeid_health) - 1;
						}					
					}else
						gruoparray.addElement(rs.getString("PARENTID"));
				}
				// An incoming attribute id of 2200 is replaced by the health attribute id of this
				// row minus one.
				if (attributeid == 2200){
					attributeid = Integer.parseInt(attributeid_health) - 1;
					com.adventnet.appmanager.logging.AMLog.logDowntimeScheduler("under maintenance method has been called for resid : "+resourceid+"attributeid "+attributeid);
				}
			}
			AMConnectionPool.closeResultSet(rs);
			String groupidstring = "";
			// Adds an OR clause so the task queries also match the collected group ids.
			if (!gruoparray.isEmpty()) {
				groupidstring = "or " + DBUtil.getConditionForLongColumn("AM_TASKIDRESOURCEIDMAPPER.RESOURCEID", gruoparray); 
			}

			// Non-monthly tasks of status 1 mapped to the resource or its group ids, ordered by
			// DATACOLLECTION descending. Since the loop stops at the first window that matches,
			// tasks whose DATACOLLECTION is 1 are tried before those with 0.
			String query = 
					"select AM_TASKIDRESOURCEIDMAPPER.TASKID, AM_TASKIDRESOURCEIDMAPPER.RESOURCEID as RESID, " + //No I18N
					"AM_MAINTENANCECONFIG.TASKNAME, AM_MAINTENANCECONFIG.TASKDESCRIPTION, AM_MAINTENANCECONFIG.TYPE, AM_MAINTENANCECONFIG.TIMEZONE as TIMEZONE, AM_MAINTENANCECONFIG.DATACOLLECTION as DATACOLLECTION ," + //No I18N
					"AM_DAILYMAINTENANCE.STARTTIME as DAILY_STARTTIME, AM_DAILYMAINTENANCE.ENDTIME as DAILY_ENDTIME, AM_DAILYMAINTENANCE.EFFECTFROMTIME as DAILY_EFFECTFROMTIME, " + //No I18N
					"AM_WEEKLYMAINTENANCE.STARTDAY as WEEKLY_STARTDAY, AM_WEEKLYMAINTENANCE.STARTTIME as WEEKLY_STARTTIME, " + //No I18N
					"AM_WEEKLYMAINTENANCE.ENDDAY as WEEKLY_ENDDAY, AM_WEEKLYMAINTENANCE.ENDTIME as WEEKLY_ENDTIME, " + //NO I18N
					"AM_CUSTOMMAINTENANCE.STARTTIME as CUSTOM_STARTTIME, AM_CUSTOMMAINTENANCE.ENDTIME as CUSTOM_ENDTIME " + //No I18N
					"from AM_TASKIDRESOURCEIDMAPPER, AM_MAINTENANCECONFIG " + //No I18N
					"left outer join AM_DAILYMAINTENANCE on AM_DAILYMAINTENANCE.TASKID = AM_MAINTENANCECONFIG.TASKID " + //No I18N
					"left outer join AM_WEEKLYMAINTENANCE on AM_WEEKLYMAINTENANCE.TASKID = AM_MAINTENANCECONFIG.TASKID " + //No I18N 
					"left outer join AM_CUSTOMMAINTENANCE on AM_CUSTOMMAINTENANCE.TASKID = AM_MAINTENANCECONFIG.TASKID " + //No I18N
					"where AM_MAINTENANCECONFIG.TASKID=AM_TASKIDRESOURCEIDMAPPER.TASKID and AM_MAINTENANCECONFIG.STATUS=1 " + //No I18N
					"and AM_MAINTENANCECONFIG.TYPE not in('4') " + //No I18N
					"and (AM_TASKIDRESOURCEIDMAPPER.RESOURCEID="+resourceid+" "+groupidstring+") order by AM_MAINTENANCECONFIG.DATACOLLECTION DESC";
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				timezone = rs.getString("TIMEZONE"); //No I18N
				// Current time in the task's timezone, as computed by CalendarUtil; the windows
				// below are built from its date and hour fields.
				Calendar calendar = CalendarUtil.computeCurrentTime(timezone);
				String resid = rs.getString("RESID"); //No I18N
				if (rs.getInt("TYPE") == 1) {
					try {
						Hashtable h = new Hashtable();
							// A daily task counts only after its effective-from time has passed.
							if(rs.getTimestamp("DAILY_EFFECTFROMTIME").getTime()<calendar.getTimeInMillis()){
								Calendar calendar1 = Calendar.getInstance();
								Calendar calendar2 = Calendar.getInstance();
								Time starttime = rs.getTime("DAILY_STARTTIME");
								Time endtime = rs.getTime("DAILY_ENDTIME");
								// Starts with today's date at the start time; the branches below
								// move the start to yesterday or the end to tomorrow when the
								// window crosses midnight.
								calendar1.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),starttime.getHours(),starttime.getMinutes(),0);
								// Start hour later than end hour means an overnight window. For
								// 22:00 to 06:00 at 03:00, 06:00 is still ahead, so the window is
								// yesterday 22:00 to today 06:00. At 12:00 it is today 22:00 to
								// tomorrow 06:00, and 12:00 is outside.
								if(starttime.getHours()>endtime.getHours()){
									if(endtime.getHours()>calendar.get(Calendar.HOUR_OF_DAY) || (endtime.getHours()==calendar.get(Calendar.HOUR_OF_DAY) && endtime.getMinutes()>=calendar.get(Calendar.MINUTE))){
										calendar1.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)-1,starttime.getHours(),starttime.getMinutes(),0);
										calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),endtime.getHours(),endtime.getMinutes(),0);
									}else{
										// The day arithmetic relies on Calendar leniency: a date
										// of 0 or 32 rolls into the neighbouring month.
										calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)+1,endtime.getHours(),endtime.getMinutes(),0);	
									}	
								}else if(starttime.getHours()==endtime.getHours()){
									// Same hour with the start minute after the end minute, such
									// as 10:45 to 10:15, is a window of almost 24 hours that wraps
									// the same way as the overnight case.
									if(starttime.getMinutes()>endtime.getMinutes()){
										// Before 10:45 the window started yesterday at 10:45 and
										// ends today at 10:15; from 10:45 on it runs until 10:15
										// tomorrow.
										if(starttime.getHours()>calendar.get(Calendar.HOUR_OF_DAY) || (starttime.getHours()==calendar.get(Calendar.HOUR_OF_DAY) && starttime.getMinutes()>calendar.get(Calendar.MINUTE)) ){
											calendar1.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)-1,starttime.getHours(),starttime.getMinutes(),0);
											calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),endtime.getHours(),endtime.getMinutes(),0);
										}else{
											calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)+1,endtime.getHours(),endtime.getMinutes(),0);
										}	
									}else{
										// Same hour with the end minute at or after the start
										// minute, such as 10:15 to 10:45, stays within today.
										calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),endtime.getHours(),endtime.getMinutes(),0);
									}
								}else{
									// Start hour before end hour, such as 09:00 to 17:00, is a
									// plain same-day window.
									calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),endtime.getHours(),endtime.getMinutes(),0);
								}
								// Zeroing milliseconds makes the window edges exact minutes, since
								// Calendar.getInstance keeps the current millisecond.
								calendar1.set(Calendar.MILLISECOND, 0);
								calendar2.set(Calendar.MILLISECOND, 0);
								/*Daily Constraint checking*/
								if(!(calendar1.getTimeInMillis()>calendar.getTimeInMillis()|| calendar2.getTimeInMillis()<calendar.getTimeInMillis())){
									undermaintenance = true;
									com.adventnet.appmanager.logging.AMLog.logDowntimeScheduler("UNDER MAINTENANCE : For the Monitor : "+resourceid+"  started @ "+calendar1.getTime()+","+calendar1.getTimeInMillis()+" and completed @ "+calendar2.getTime()+","+calendar2.getTimeInMillis());
									try {
										// Removes the old entry first, so a stale window from
										// another task is not left behind if building the new one
										// fails.
										if (messageTable.containsKey(resourceid)) {
											messageTable.remove(resourceid);
										}
										// Start reported: the window start when effective-from is
										// earlier and the monitor existed before it, else the
										// creation time. When effective-from is later than the
										// window start, it is used unless the monitor was created
										// after it.
										if (rs.getTimestamp("DAILY_EFFECTFROMTIME").getTime() < calendar1.getTimeInMillis()) {
											if (creationtime < calendar1.getTimeInMillis()) {
												if ((timezone != null) && !("null".equals(timezone))) {
													SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
													formatter.setTimeZone(TimeZone.getTimeZone(timezone));
													// The window start is printed without zone and
													// parsed as wall-clock time in the task's timezone;
													// parse's result is dropped and the instant is read
													// from the formatter's calendar, which keeps it
													// after setTimeZone.
													formatter.parse(new Timestamp(calendar1.getTimeInMillis()).toString());
													formatter.setTimeZone(TimeZone.getDefault());
													h.put("StartTime", formatter.getCalendar().getTimeInMillis());
													// The raw window start is kept too, and
													// getMaintenanceStartAndEndTime prefers it for
													// display.
													h.put("StartTimeInSelectedTimezone",new Long(calendar1.getTimeInMillis()));
												} else {
													h.put("StartTime", new Long(calendar1.getTimeInMillis()));
												}
											} else {
												h.put("StartTime", creationtime);
											}
										} else {
											if ((rs.getTimestamp("DAILY_EFFECTFROMTIME").getTime() < creationtime)) {
												h.put("StartTime", creationtime);
											} else {
												if ((timezone != null) && !("null".equals(timezone))) {
													SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
													formatter.setTimeZone(TimeZone.getTimeZone(timezone));
													formatter.parse(rs.getTimestamp("DAILY_EFFECTFROMTIME").toString());
													formatter.setTimeZone(TimeZone.getDefault());
													h.put("StartTime", formatter.getCalendar().getTimeInMillis());
													h.put("StartTimeInSelectedTimezone",rs.getTimestamp("DAILY_EFFECTFROMTIME").getTime());
												} else {
													h.put("StartTime", rs.getTimestamp("DAILY_EFFECTFROMTIME").getTime());

												}
											}
										}
										// EndTime is the window end as computed, with no timezone
										// conversion.
										h.put("EndTime", new Long(calendar2.getTimeInMillis()));
										h.put("TaskName", rs.getString("TASKNAME")); //No I18N
										h.put("TimeZone", (timezone != null && !"null".equals(timezone)) ? timezone : ""); //No I18N
										h.put("TaskDescription", rs.getString("TASKDESCRIPTION")); //No I18N
										
										// Stored under both the mapped RESID, which may be the
										// parent group, and the queried resource, so messages work
										// for either id.
										messageTable.put(resid, h);
										messageTable.put(resourceid, h);
										resunderMaintenance.put(resid, h);
										resunderMaintenance.put(resourceid, h);
										// Writes or updates the maintenance downtime row for the
										// resource and for the mapped id.
										checkMaintenance(resourceid,messageTable,undermaintenance);
										checkMaintenance(resid,messageTable,undermaintenance);
										
										// Collection stays allowed when the task's DATACOLLECTION
										// is 1 and this is a collection call.
										isDataCollection = (rs.getInt("DATACOLLECTION") == 1);
										if (isDataCollection && isDataCollectionCall) {
											isDcDuringMaintenance = true;
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									// The first matching daily window ends the loop, so a later
									// task cannot replace the stored window.
									break;
								}
							}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if(rs.getInt("TYPE") == 2) {
					try {
						Hashtable h = new Hashtable();
							// Maps day names to Calendar's DAY_OF_WEEK numbers, Sunday 1 through
							// Saturday 7; a day name not in the map throws and the row is skipped.
							h.put("Sunday","1");
							h.put("Monday","2");
							h.put("Tuesday","3");
							h.put("Wednesday","4");
							h.put("Thursday","5");
							h.put("Friday","6");
							h.put("Saturday","7");
							Calendar calendar1 = Calendar.getInstance();
							Calendar calendar2 = Calendar.getInstance();
							Calendar calendar3 = Calendar.getInstance();
							Calendar calendar4 = Calendar.getInstance();
							Time starttime = rs.getTime("WEEKLY_STARTTIME");
							Time endtime = rs.getTime("WEEKLY_ENDTIME");
							String startday = rs.getString("WEEKLY_STARTDAY");
							String endday = rs.getString("WEEKLY_ENDDAY");
							
							int startday_int = Integer.parseInt((String)h.get(startday));
							int endday_int = Integer.parseInt((String)h.get(endday));
							
							// Sets start and end on the current calendar week, taking the time
							// fields from the stored times.
							calendar1.set(Calendar.DAY_OF_WEEK,startday_int);
							calendar1.set(Calendar.HOUR_OF_DAY, starttime.getHours());
							calendar1.set(Calendar.MINUTE, starttime.getMinutes());
							calendar1.set(Calendar.SECOND, starttime.getSeconds());
							calendar1.set(Calendar.MILLISECOND, 0);
							calendar2.set(Calendar.DAY_OF_WEEK,endday_int);
							calendar2.set(Calendar.HOUR_OF_DAY, endtime.getHours());
							calendar2.set(Calendar.MINUTE, endtime.getMinutes());
							calendar2.set(Calendar.SECOND, endtime.getSeconds());
							calendar2.set(Calendar.MILLISECOND, 0);
							// A window whose start falls after its end in the same week, such as
							// Saturday 22:00 to Monday 06:00, gets its end moved a week later.
							if(calendar1.getTimeInMillis() > calendar2.getTimeInMillis()){
								calendar2.add(Calendar.DAY_OF_MONTH, 7);
							}
							// Copies moved back a week cover a window that began last week and is
							// still running. On Monday 03:00, the Saturday 22:00 to Monday 06:00
							// window of this week has not started, but last week's copy contains
							// 03:00.
							calendar3 = (Calendar)calendar1.clone();
							calendar4 = (Calendar)calendar2.clone();
							calendar3.add(Calendar.DAY_OF_MONTH,-7);
							calendar4.add(Calendar.DAY_OF_MONTH,-7);
							
							boolean thisweek = true;
							// Edges are inclusive, as in the daily check.
							if(!(calendar1.getTimeInMillis()>calendar.getTimeInMillis() || calendar2.getTimeInMillis()<calendar.getTimeInMillis())){
								undermaintenance = true;
						 		com.adventnet.appmanager.logging.AMLog.logDowntimeScheduler("UNDER MAINTENANCE : For the Monitor : "+resourceid+"  started @ "+calendar1.getTime()+","+calendar1.getTimeInMillis()+" and completed @ "+calendar2.getTime()+","+calendar2.getTimeInMillis());
							}
							 else if(!(calendar3.getTimeInMillis()>calendar.getTimeInMillis() || calendar4.getTimeInMillis()<calendar.getTimeInMillis())){
								 undermaintenance = true;
								 com.adventnet.appmanager.logging.AMLog.logDowntimeScheduler("UNDER MAINTENANCE : For the Monitor : "+resourceid+"  started @ "+calendar3.getTime()+","+calendar3.getTimeInMillis()+" and completed @ "+calendar4.getTime()+","+calendar4.getTimeInMillis());
								 thisweek = false;
							}
							// Same recording steps as the daily case, using this week's or last
							// week's window.
							if(undermaintenance){
								try {
									Hashtable table = new Hashtable();
									if (messageTable.containsKey(resourceid)) {
										messageTable.remove(resourceid);
									}
									if(thisweek){
										// The reported start is never before the monitor's
										// creation time.
										if (calendar1.getTimeInMillis() < creationtime) {
											table.put("StartTime",creationtime);
										} else {
											if ((timezone != null) && !("null".equals(timezone))) {
												SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
												formatter.setTimeZone(TimeZone.getTimeZone(timezone));
												formatter.parse(new Timestamp(calendar1.getTimeInMillis()).toString());
												formatter.setTimeZone(TimeZone.getDefault());
												table.put("StartTime", formatter.getCalendar().getTimeInMillis());
												table.put("StartTimeInSelectedTimezone",new Long(calendar1.getTimeInMillis()));
											} else {
												table.put("StartTime",new Long(calendar1.getTimeInMillis()));
											}
										}
										table.put("EndTime",new Long(calendar2.getTimeInMillis()));
									}
									else{
										if (calendar3.getTimeInMillis() < creationtime) {
											table.put("StartTime",creationtime);
										} else {
											if ((timezone != null) && !("null".equals(timezone))) {
												SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
												formatter.setTimeZone(TimeZone.getTimeZone(timezone));
												formatter.parse(new Timestamp(calendar3.getTimeInMillis()).toString());
												formatter.setTimeZone(TimeZone.getDefault());
												table.put("StartTime", formatter.getCalendar().getTimeInMillis());
												table.put("StartTimeInSelectedTimezone",new Long(calendar3.getTimeInMillis()));
											} else {
												table.put("StartTime", new Long(calendar3.getTimeInMillis()));
											}	
										}
										table.put("EndTime",new Long(calendar4.getTimeInMillis()));
									}
									table.put("TaskName", rs.getString("TASKNAME")); //No I18N
									table.put("TimeZone", (timezone != null && !"null".equals(timezone)) ? timezone : ""); //No I18N
									table.put("TaskDescription", rs.getString("TASKDESCRIPTION")); //No I18N

									messageTable.put(resourceid, table);
									messageTable.put(resid, table);
									resunderMaintenance.put(resourceid, table);
									resunderMaintenance.put(resid, table);
									checkMaintenance(resourceid,messageTable,undermaintenance);
									checkMaintenance(resid,messageTable,undermaintenance);
									
									isDataCollection = (rs.getInt("DATACOLLECTION") == 1);
									if (isDataCollection && isDataCollectionCall) {
										isDcDuringMaintenance = true;
									}
								} catch (Exception e) {
									e.printStackTrace();
									// A failure while recording moves on to the next task row
									// without stopping the loop.
									continue;
								}
								// The first matching weekly window ends the loop.
								break;
							}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (rs.getInt("TYPE") == 3) {
					try {
						// A one-time window is active when the current time is between its start
						// and end, both inclusive.
						if(!(rs.getTimestamp("CUSTOM_STARTTIME").getTime() > calendar.getTimeInMillis() || rs.getTimestamp("CUSTOM_ENDTIME").getTime() < calendar.getTimeInMillis())){
							undermaintenance = true;
							com.adventnet.appmanager.logging.AMLog.logDowntimeScheduler("UNDER MAINTENANCE : For the Monitor : "+resourceid+"  started @ "+new java.util.Date(rs.getTimestamp("CUSTOM_STARTTIME").getTime())+",,"+rs.getTimestamp("CUSTOM_STARTTIME").getTime()+" and completed @ "+new java.util.Date(rs.getTimestamp("CUSTOM_ENDTIME").getTime())+","+rs.getTimestamp("CUSTOM_ENDTIME").getTime());
							try {
								Hashtable h = new Hashtable();
								if (messageTable.containsKey(resourceid)) {
									messageTable.remove(resourceid);
								}
								
								// The reported start is the window start unless the monitor was
								// created later, in which case the creation time is used.
								if (rs.getTimestamp("CUSTOM_STARTTIME").getTime() > creationtime) {
									if ((timezone != null) && !("null".equals(timezone))) {
										SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
										formatter.setTimeZone(TimeZone.getTimeZone(timezone));
										// The timestamp is read as text and parsed as wall-clock
										// time in the task's timezone.
										formatter.parse(rs.getString("CUSTOM_STARTTIME"));
										formatter.setTimeZone(TimeZone.getDefault());
										h.put("StartTime",formatter.getCalendar().getTimeInMillis());
										h.put("StartTimeInSelectedTimezone",new Long(rs.getTimestamp("CUSTOM_STARTTIME").getTime()));
									} else {
										h.put("StartTime",new Long(rs.getTimestamp("CUSTOM_STARTTIME").getTime()));
									}
								} else {
									h.put("StartTime", creationtime);
								}
								h.put("EndTime",new Long(rs.getTimestamp("CUSTOM_ENDTIME").getTime()));
								h.put("TaskName", rs.getString("TASKNAME")); //No I18N
								h.put("TimeZone", (timezone != null && !"null".equals(timezone)) ? timezone : ""); //No I18N
								h.put("TaskDescription", rs.getString("TASKDESCRIPTION")); //No I18N
								
								messageTable.put(resourceid, h);
								messageTable.put(resid, h);
								resunderMaintenance.put(resourceid, h);
								resunderMaintenance.put(resid, h);
								checkMaintenance(resourceid,messageTable,undermaintenance);
								checkMaintenance(resid,messageTable,undermaintenance);
								
								isDataCollection = (rs.getInt("DATACOLLECTION") == 1);
								if (isDataCollection && isDataCollectionCall) {
									isDcDuringMaintenance = true;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					// Only types 1, 2 and 3 are handled; monthly tasks come from the next query.
					continue;
				}
			}
			
			// A collection call inside a window whose DATACOLLECTION is 1 is not treated as under
			// maintenance, so collection goes ahead.
			if(isDataCollection && isDataCollectionCall) {
				undermaintenance = false;
			}
			
			AMConnectionPool.closeResultSet(rs);
			rs = null;
			// Monthly tasks of status 1 mapped to the resource or its group, with both week-wise
			// and date-wise columns from left joins; the DATEWISE flag tells which set applies.
			query = 
					"select AM_MONTHLYMAINTENANCE.TASKID,TASKNAME,TASKDESCRIPTION,RESOURCEID as RESID,AM_MAINTENANCECONFIG.DATACOLLECTION as DATACOLLECTION,"+ //No I18N
					"TYPE,TIMEZONE, "+ //No I18N
					"EFFECTFROMTIME,SCHEDULEDMONTHS,DATEWISE,LAST,STARTSON,STARTDAY,AMW.STARTTIME as WEEKWISESTARTTIME,ENDAFTER,AMW.ENDTIME as WEEKWISEENDTIME,AMD.STARTTIME as DATEWISESTARTTIME,AMD.ENDTIME as DATEWISEENDTIME,AMD.STARTDATE,AMD.ENDDATE "+ //No I18N
					"from AM_TASKIDRESOURCEIDMAPPER,AM_MAINTENANCECONFIG,AM_MONTHLYMAINTENANCE "+ //No I18N
					"left join AM_MONTHLYMAINTENANCE_WEEKWISE AMW on AMW.TASKID=AM_MONTHLYMAINTENANCE.TASKID "+ //No I18N
					"left join  AM_MONTHLYMAINTENANCE_DATEWISE AMD on AMD.TASKID=AM_MONTHLYMAINTENANCE.TASKID "+ //No I18N
					"where AM_MONTHLYMAINTENANCE.taskid=AM_MAINTENANCECONFIG.TASKID and AM_MAINTENANCECONFIG.TYPE=4 "+ //No I18N
					"and AM_MAINTENANCECONFIG.TASKID=AM_TASKIDRESOURCEIDMAPPER.TASKID and AM_MAINTENANCECONFIG.TASKID=AM_MONTHLYMAINTENANCE.TASKID "+ //No I18N
					"and AM_MAINTENANCECONFIG.STATUS=1 and (AM_TASKIDRESOURCEIDMAPPER.RESOURCEID="+resourceid+" "+groupidstring+") order by AM_MAINTENANCECONFIG.DATACOLLECTION DESC" ;

			// This dialect reads the four time columns through TIME(); the rest of the query is
			// the same.
			if (DBQueryUtil.isMysql()) {
		    	query = 
		    			"select AM_MONTHLYMAINTENANCE.TASKID,TASKNAME,TASKDESCRIPTION,RESOURCEID as RESID,AM_MAINTENANCECONFIG.DATACOLLECTION as DATACOLLECTION,"+ //No I18N
		    			"TYPE,TIMEZONE, "+ //No I18N
		    			"EFFECTFROMTIME,SCHEDULEDMONTHS,DATEWISE,LAST,STARTSON,STARTDAY,TIME(AMW.STARTTIME) as WEEKWISESTARTTIME,ENDAFTER,TIME(AMW.ENDTIME) as WEEKWISEENDTIME,TIME(AMD.STARTTIME) as DATEWISESTARTTIME,TIME(AMD.ENDTIME) as DATEWISEENDTIME,AMD.STARTDATE,AMD.ENDDATE "+ //No I18N
		    			"from AM_TASKIDRESOURCEIDMAPPER,AM_MAINTENANCECONFIG,AM_MONTHLYMAINTENANCE "+ //No I18N
		    			"left join AM_MONTHLYMAINTENANCE_WEEKWISE AMW on AMW.TASKID=AM_MONTHLYMAINTENANCE.TASKID "+ //No I18N
		    			"left join  AM_MONTHLYMAINTENANCE_DATEWISE AMD on AMD.TASKID=AM_MONTHLYMAINTENANCE.TASKID "+ //No I18N
		    			"where AM_MONTHLYMAINTENANCE.taskid=AM_MAINTENANCECONFIG.TASKID and AM_MAINTENANCECONFIG.TYPE=4 "+ //No I18N
		    			"and AM_MAINTENANCECONFIG.TASKID=AM_TASKIDRESOURCEIDMAPPER.TASKID and AM_MAINTENANCECONFIG.TASKID=AM_MONTHLYMAINTENANCE.TASKID "+ //No I18N
		    			"and AM_MAINTENANCECONFIG.STATUS=1 and (AM_TASKIDRESOURCEIDMAPPER.RESOURCEID="+resourceid+" "+groupidstring+") order by AM_MAINTENANCECONFIG.DATACOLLECTION DESC" ;
			}
			
			rs = AMConnectionPool.executeQueryStmt(query);
	    	while(rs.next()) {
	    		// Stops once the result is settled: already under maintenance and either
	    		// collection already allowed or this is not a collection call. A collection call
	    		// keeps looking for a monthly window that allows collection.
	    		if((isDcDuringMaintenance || !isDataCollectionCall) && undermaintenance) {
	    			break;
	    		}
	    		timezone = rs.getString("TIMEZONE");
	    		Calendar calendar = CalendarUtil.computeCurrentTime(timezone);
	    		String resid=rs.getString("RESID"); //No I18N
	    		Calendar calendar1 = null;
				Calendar calendar2 = null;
				boolean isMonthlySceduled = false;
				if(rs.getInt("TYPE") == 4){
					// A monthly task counts only from its effective-from time on.
					if(rs.getTimestamp("EFFECTFROMTIME").getTime()<=calendar.getTimeInMillis()){
						String scheduledMonths = rs.getString("SCHEDULEDMONTHS");
						try{
							// SCHEDULEDMONTHS holds one flag character per month, January at index
							// 0; "101000000000" selects January and March only.
							if(scheduledMonths.charAt(calendar.get(Calendar.MONTH))=='1'){
								boolean startOverFlow = false;
								boolean endOverFlow = false;
								if(rs.getBoolean("DATEWISE")){
									Time starttime = rs.getTime("DATEWISESTARTTIME");
									Time endtime = rs.getTime("DATEWISEENDTIME");
									int startdate_int = rs.getInt("STARTDATE");
									int enddate_int = rs.getInt("ENDDATE");
									
									// Negative dates count back from the month's end: in a 31-day
									// month -1 becomes 31 and -2 becomes 30. Both must be negative
									// for the conversion to run.
									if(startdate_int < 0 && enddate_int < 0) {
										startdate_int = CalendarUtil.getMaxDays(Calendar.getInstance())+ startdate_int + 1;
										enddate_int = CalendarUtil.getMaxDays(Calendar.getInstance())+ enddate_int + 1;
									}
									// If CalendarUtil returns a different day than asked for, as
									// with day 31 in a 30-day month, the start has overflowed and
									// the window is not applied below.
									calendar1 = CalendarUtil.getDateTimeOfMonth(startdate_int,starttime.getHours(),starttime.getMinutes(),starttime.getSeconds());
									if(calendar1.get(Calendar.DATE)!=startdate_int){
										startOverFlow = true;
									}
									calendar2 = CalendarUtil.getDateTimeOfMonth(enddate_int,endtime.getHours(),endtime.getMinutes(),endtime.getSeconds());
									if(calendar2.get(Calendar.DATE)!=enddate_int){
										endOverFlow = true;
									}
									// If only the end overflowed, the window ends at the last
									// moment of the start's month.
									if(!startOverFlow && endOverFlow){
										calendar2 = CalendarUtil.getMaxTimeStampInMonth(calendar1);
									}
								}else{
									Time starttime = rs.getTime("WEEKWISESTARTTIME");
									Time endtime = rs.getTime("WEEKWISEENDTIME");
									int startday_int = rs.getInt("STARTDAY");
									int endafter_int = rs.getInt("ENDAFTER");
									int startson_int = rs.getInt("STARTSON");
									
									calendar1 = Calendar.getInstance();
									calendar1 = CalendarUtil.getDate(startday_int, startson_int, calendar1.get(Calendar.MONTH), calendar1.get(Calendar.YEAR));
									
									calendar1.set(Calendar.HOUR_OF_DAY,starttime.getHours());
									calendar1.set(Calendar.MINUTE,starttime.getMinutes());
									// For the week-wise variant the start comes from the start day
									// and STARTSON values and the end from ENDAFTER, both through
									// CalendarUtil.
									calendar2 = CalendarUtil.computeEndDate(calendar1,endafter_int,endtime.getHours(),endtime.getMinutes());
								}
								// Applied only without start overflow and with the current time
								// within both edges, inclusive.
								if(!startOverFlow && calendar1.getTimeInMillis()<=calendar.getTimeInMillis() && calendar2.getTimeInMillis()>=calendar.getTimeInMillis()){
									undermaintenance = true;
									isMonthlySceduled = true;
									com.adventnet.appmanager.logging.AMLog.logDowntimeScheduler("UNDER MAINTENANCE : For the Monitor : "+resourceid+"  started @ "+calendar1.getTime()+","+calendar1.getTimeInMillis()+" and completed @ "+calendar2.getTime()+","+calendar2.getTimeInMillis());
									isDataCollection = (rs.getInt("DATACOLLECTION") == 1);
								}
							}
							// Records the window with the same keys as the other types. The start
							// is effective-from when that is later than the window start and not
							// before creation; otherwise the creation time or the window start.
							if(undermaintenance && isMonthlySceduled) {
								try {
									Hashtable table = new Hashtable();
									if (messageTable.containsKey(resourceid)) {
										messageTable.remove(resourceid);
									}
									if (calendar1.getTimeInMillis() < rs.getTimestamp("EFFECTFROMTIME").getTime() && rs.getTimestamp("EFFECTFROMTIME").getTime() >= creationtime) {
										table.put("StartTime",rs.getTimestamp("EFFECTFROMTIME").getTime());
									} else if (calendar1.getTimeInMillis() < creationtime) {
										table.put("StartTime",creationtime);
									} else {
										if ((timezone != null) && !("null".equals(timezone))) {
											SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
											formatter.setTimeZone(TimeZone.getTimeZone(timezone));
											formatter.parse(new Timestamp(calendar1.getTimeInMillis()).toString());
											formatter.setTimeZone(TimeZone.getDefault());
											table.put("StartTime", formatter.getCalendar().getTimeInMillis());
											table.put("StartTimeInSelectedTimezone",new Long(calendar1.getTimeInMillis()));
										} else {
											table.put("StartTime",new Long(calendar1.getTimeInMillis()));
										}
									}
									table.put("EndTime",new Long(calendar2.getTimeInMillis()));
									table.put("TaskName", rs.getString("TASKNAME"));//No I18N
									table.put("TimeZone", (timezone != null && !"null".equals(timezone)) ? timezone : ""); //No I18N
									table.put("TaskDescription", rs.getString("TASKDESCRIPTION")); //No I18N
									messageTable.put(resourceid, table);
									messageTable.put(resid, table);
									resunderMaintenance.put(resourceid, table);
									resunderMaintenance.put(resid, table);
									checkMaintenance(resourceid,messageTable,undermaintenance);
									checkMaintenance(resid,messageTable,undermaintenance);
									// Only a collection call in a window with DATACOLLECTION 1
									// stops here; otherwise the loop goes on, and the early break
									// at its top ends it once the result is settled.
									if (isDataCollection && isDataCollectionCall) {
										isDcDuringMaintenance = true;
										break;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}		
				}
	    	}
	    	
	    	// A window that allows collection during a collection call does not count as
	    	// maintenance.
	    	if (isDcDuringMaintenance) {
	    		undermaintenance = false;
	    	}
	    	
			// Outside every window, closeable maintenance rows of the group ids and the resource
			// are ended by checkMaintenanceUpTime and the resource leaves resunderMaintenance.
			// When collection is allowed in a window, this clean-up is skipped.
			if(!undermaintenance && !isDcDuringMaintenance) {
				if(!gruoparray.isEmpty()){
					for(int i=0;i<gruoparray.size();i++){
						checkMaintenanceUpTime((String)gruoparray.get(i));
					}
				}
				checkMaintenanceUpTime(resourceid);
				// Only the queried id is removed; an entry stored under a parent group id stays.
				resunderMaintenance.remove(resourceid);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(rs!=null){
				try{
					AMConnectionPool.closeResultSet(rs);
				}catch(Exception ex){
					ex.printStackTrace();
				}		
			}
		}
		// With the availability flag on, the availability threshold is applied with the value 1 at
		// the given collection time for any non-zero attribute in a window.
		if(attributeid!=0 && getAvailabilityUnderMaintenance() && (undermaintenance || isDcDuringMaintenance)){
			AMThresholdApplier apply = new AMThresholdApplier();
			apply.applyThreshold(Integer.parseInt(resourceid), attributeid, 1L, collectiontime);
		}
		// With the alerts flag on, every alert of the resource and its children is cleared;
		// otherwise only the health alert is cleared, and only when the health flag is on.
		if(undermaintenance || isDcDuringMaintenance){
			if(getAlertsClearUnderMaintenance()){
				clearAllDependatantAlerts(resourceid);
			}else{
				if(attributeid_health!=null && getHealthUnderMaintenance()){
					com.adventnet.appmanager.fault.FaultUtil.clearAlert(resourceid+"_"+attributeid_health,false);
				}
			}
		}
		/** Keeps AMCacheHandler.underMaintenanceList in step with the
		* result of this check.*/
		try{
				if(undermaintenance && !AMCacheHandler.underMaintenanceList.contains(resourceid)){
					AMCacheHandler.underMaintenanceList.add(resourceid);
				}else if(!undermaintenance){
					AMCacheHandler.underMaintenanceList.remove(resourceid);
				}	
		}catch(Exception ee){
				ee.printStackTrace();
		} 
		
		// Records that this resource is collecting during maintenance, so other code can check
		// dataCollectionResourceId.
		if (isDcDuringMaintenance) {
			AMCacheHandler.dataCollectionResourceId.add(resourceid);
		}
		return undermaintenance;
	}

    //Maintenance code end

    public static void clearAllDependatantAlerts(String resourceid) {
       // Clears each alert raised on the resource or any child found by ParentChildRelationalUtil,
       // with a message naming the attribute and resource. A failure stops the loop and leaves
       // later alerts in place.
       try {
            Vector<String> childIds = new Vector<String>();
            ParentChildRelationalUtil.getAllChildwithParentMonitors(childIds, resourceid + "");
            childIds.add(resourceid);
            Map<String, HashMap<String, String>> entityList = getEntityList(childIds);
            for (Map.Entry<String, HashMap<String, String>> entry : entityList.entrySet()) {
                String entity = entry.getKey();
                String displayName = FormatUtil.getString(entry.getValue().get("DISPLAYNAME"));
                String resourceName = entry.getValue().get("RESOURCENAME");
                FaultUtil.clearAlert(entity, true, "", FormatUtil.getString("am.fault.maintenance.alertcleared.attributes.text", new String[]{displayName, resourceName}));
            }
        }
        catch (Exception e) {
         e.printStackTrace();
        }
    }

    public static Map<String,HashMap<String,String>> getEntityList(Vector<String> resIds){
        // Maps each alert ENTITY of the given resources to its attribute display name and resource
        // name. A non-numeric id throws before the try and reaches the caller.
        Map<String,HashMap<String,String>> entityList=new HashMap<>();
        ResultSet rs=null;
        List<Long> resIdsList=new ArrayList<>();
         for (String resId:resIds){
             resIdsList.add(Long.parseLong(resId));
         }
         try{
             
              // Alert.CATEGORY is text, so the attribute id is cast to varchar for the join; each
              // row also costs one resource-name lookup.
              rs= AMConnectionPool.executeQueryStmt("SELECT ENTITY, DISPLAYNAME, SOURCE from Alert inner join AM_ATTRIBUTES attr on Alert.CATEGORY =CAST( attr.ATTRIBUTEID AS varchar) where SOURCE IN " + DBUtil.getInConditonQueryfromListLong(resIdsList));
              while (rs.next()){
                  HashMap<String,String> details=new HashMap<>();
                  details.put("DISPLAYNAME",rs.getString("DISPLAYNAME"));
                  details.put("RESOURCENAME", DBUtil.getResourceNameFromId(rs.getString("SOURCE")));
                  entityList.put(rs.getString("ENTITY"), details);
              }
         }catch(Exception e){
            e.printStackTrace();
        }finally{
             AMConnectionPool.closeResultSet(rs);
         }
         return entityList;
    }

    public static void updateMaintenanceTable() {
        // Raises islocked so the maintenance checks wait while the list is empty or half-filled;
        // the finally block always drops it, even when the query fails.
        islocked = true;
        ResultSet rs = null;
        AMConnectionPool.getInstance();
        try {
            rs = AMConnectionPool.executeQueryStmt("select distinct(RESOURCEID) from AM_TASKIDRESOURCEIDMAPPER");
            // Cleared only after the query has run, so a query that throws leaves the old list in
            // place.
            maintenanceTable.clear();
            while (rs.next()) {
                maintenanceTable.add(rs.getString(1));
            }
        } catch (Exception e) {
            rs=null;
        	e.printStackTrace();
        }finally{
                islocked = false;
            AMConnectionPool.closeResultSet(rs);
        }
    }

    public static String getMaintenanceMessageForMG(String resourceid) {
        // Default monitor-group tooltip unless messageTable holds a window for the group; then the
        // text shows the window start and end.
        String message = FormatUtil.getString("am.webclient.tooltip.monitorgroup.undermaintenance.msg");
        try {
            if ((resourceid != null) && (messageTable.containsKey(resourceid))) {
                String temp = getMaintenanceStartAndEndTime(resourceid);
                String[] time = temp.split(";");
                message = FormatUtil.getString("am.webclient.tooltip.monitorgroup.undermaintenance.txt", new String[]{time[0],time[1]});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    public static String getMaintenanceStartAndEndTime(String resourceid) {
        // The caller must make sure messageTable has the id, since h would be null otherwise. The
        // start shown is StartTimeInSelectedTimezone when present, else StartTime, formatted as a
        // medium date with short time in the default locale.
        Hashtable h = new Hashtable();
        h = (Hashtable) messageTable.get(resourceid);
        Long startTime = (Long) h.get("StartTime");
        if (h.containsKey("StartTimeInSelectedTimezone")) {
            startTime = (Long) h.get("StartTimeInSelectedTimezone");
        }
        String starttime = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(startTime));
        String endtime = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date((Long) h.get("EndTime")));
        String timezone = (String) h.get("TimeZone");
        // The empty branch leaves the times without a timezone when none is stored or it is the
        // text "null"; otherwise ",<timezone>" is appended to both.
        if ((timezone == null) || (timezone.equalsIgnoreCase("null"))) {
        } else {
            starttime = starttime.concat(",").concat(timezone);
            endtime = endtime.concat(",").concat(timezone);
        }
        return starttime.concat(";").concat(endtime);
    }

    public static String getMaintenanceMessage(String resourceid) {
        // Default details-page tooltip unless messageTable holds a window for the id, then the
        // text with start and end.
        String message = FormatUtil.getString("am.webclient.tooltip.undermaintenance.detailspagetxt");
        try {
            if ((resourceid != null) && (messageTable.containsKey(resourceid))) {
                String temp = getMaintenanceStartAndEndTime(resourceid);
                String[] time = temp.split(";");
                message = FormatUtil.getString("am.webclient.tooltip.undermaintenance.detailspagemsg", new String[]{time[0],time[1]});
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return message;
    }

	/**
	 * Checks whether the maintenance task is currently active.
	 * 
	 * @return "1" when no maintenance applies, "2" when the task has no mapped
	 *         monitor, "3" when a custom maintenance has expired, "4" when under
	 *         maintenance
	 */
	public static String underMaintenanceTaskCheck(String resourceid, int attributeid, long collectiontime) {
		// Checks a task id, not a resource id. "1" is the default, "2" means no mapped resource,
		// "3" an expired one-time window, "4" an active window. The id is first removed from
		// activeTasks, so it stays there only when this check finds it active.
		String underMaintenanceStatus = "1";
		long residLong = AMSecurityUtil.parseLong(resourceid);
		boolean noExpiredSatusForTask = false;
		activeTasks.remove(resourceid);

		// Waits out both the maintenance list rebuild and any connection refresh before reading
		// the task tables.
		while (islocked) {
			try {
				Thread.sleep(200L);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		while (AMConnectionBreakHandlerImpl.isRefreshInProgress()) {
			try {
				Thread.sleep(200L);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			// With no mapped resources at all, no task can be active.
			if (maintenanceTable == null || maintenanceTable.isEmpty()) {
				return "1";
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "1";
		}

		boolean undermaintenance = false;
		String type = "";

		ResultSet rs1 = null;
		ResultSet rs = null;
		AMConnectionPool cp = AMConnectionPool.getInstance();
		try {
			// Reads the type of the task's first mapped resource, with the task id parsed to a
			// long before it is spliced into the SQL.
			rs1 = cp.executeQueryStmt("select AM_ManagedObject.TYPE from AM_ManagedObject,AM_TASKIDRESOURCEIDMAPPER where "
					+ "AM_ManagedObject.RESOURCEID=AM_TASKIDRESOURCEIDMAPPER.RESOURCEID and AM_TASKIDRESOURCEIDMAPPER.TASKID=" + residLong);
			if (rs1.next()) {
				// A task on a monitor group ("HAI") counts only if the group has at least one
				// child; an empty group returns "2".
				type = ("HAI".equals(rs1.getString("TYPE")))?"group":"";
				if(type.equals("group")){
					ResultSet rs2 = null;
					try{
						rs2 = cp.executeQueryStmt("select AM_TASKIDRESOURCEIDMAPPER.TASKID,AM_ManagedObject.RESOURCEID,AM_PARENTCHILDMAPPER.CHILDID from " +
								"AM_ManagedObject,AM_TASKIDRESOURCEIDMAPPER,AM_PARENTCHILDMAPPER where " +
								"AM_ManagedObject.RESOURCEID=AM_TASKIDRESOURCEIDMAPPER.RESOURCEID and " +
								"AM_ManagedObject.TYPE='HAI' and " +
								"AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID and " +
								"AM_TASKIDRESOURCEIDMAPPER.TASKID="+residLong);
						if(rs2.next()) {
							underMaintenanceStatus = "1";
						}else {
							underMaintenanceStatus = "2";
							activeTasks.remove(resourceid);
							return underMaintenanceStatus;
						}
					}catch(Exception e) {
						e.printStackTrace();
					}finally {
						cp.closeResultSet(rs2);
					}
				}

			} else {
				// A task with no mapped resource returns "2".
				underMaintenanceStatus = "2";
				activeTasks.remove(resourceid);
				return underMaintenanceStatus;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cp.closeResultSet(rs1);
		}


		try {
			// Non-monthly windows of the task with status 1, one row per mapping; the rules match
			// underMaintenance, but nothing is written to messageTable or the downtime tables
			// here.
			String query = "select AM_TASKIDRESOURCEIDMAPPER.TASKID, AM_TASKIDRESOURCEIDMAPPER.RESOURCEID, AM_MAINTENANCECONFIG.TASKNAME, " +
					"AM_MAINTENANCECONFIG.TYPE,AM_MAINTENANCECONFIG.TIMEZONE as TIMEZONE, " +
					"AM_DAILYMAINTENANCE.STARTTIME as DAILY_STARTTIME, " +
					"AM_DAILYMAINTENANCE.ENDTIME as DAILY_ENDTIME, " +
					"AM_DAILYMAINTENANCE.EFFECTFROMTIME as DAILY_EFFECTFROMTIME, " +
					"AM_WEEKLYMAINTENANCE.STARTDAY as WEEKLY_STARTDAY, " +
					"AM_WEEKLYMAINTENANCE.STARTTIME as WEEKLY_STARTTIME, " +
					"AM_WEEKLYMAINTENANCE.ENDDAY as WEEKLY_ENDDAY, " +
					"AM_WEEKLYMAINTENANCE.ENDTIME as WEEKLY_ENDTIME, " +
					"AM_CUSTOMMAINTENANCE.STARTTIME as CUSTOM_STARTTIME, " +
					"AM_CUSTOMMAINTENANCE.ENDTIME as CUSTOM_ENDTIME " +
					"from AM_TASKIDRESOURCEIDMAPPER, AM_MAINTENANCECONFIG " +
					"left outer join AM_DAILYMAINTENANCE on AM_DAILYMAINTENANCE.TASKID = AM_MAINTENANCECONFIG.TASKID " +
					"left outer join AM_WEEKLYMAINTENANCE on AM_WEEKLYMAINTENANCE.TASKID = AM_MAINTENANCECONFIG.TASKID " +
					"left outer join AM_CUSTOMMAINTENANCE on AM_CUSTOMMAINTENANCE.TASKID = AM_MAINTENANCECONFIG.TASKID " +
					"where AM_MAINTENANCECONFIG.TASKID=AM_TASKIDRESOURCEIDMAPPER.TASKID and " +
					"AM_MAINTENANCECONFIG.STATUS=1 and " +
					"AM_TASKIDRESOURCEIDMAPPER.TASKID=" + residLong+" and AM_MAINTENANCECONFIG.TYPE not in('4') "+
					"order by AM_TASKIDRESOURCEIDMAPPER.TASKID";

			String timezone = null ;

			rs = cp.executeQueryStmt(query);
			while (rs.next()) {
				timezone = rs.getString("TIMEZONE") ;
				Calendar calendar = CalendarUtil.computeCurrentTime(timezone) ;

				/**
				 * Type 1->Daily
				 * Type 2->Weekly
				 * Type 3->Custom
				 */

				// Daily
				if(rs.getInt("TYPE")  == 1){
					try{
						Hashtable h = new Hashtable();
						// The daily window starts counting only after its effective-from time.
						if (((rs.getTimestamp("DAILY_EFFECTFROMTIME")).getTime()) < (calendar.getTimeInMillis())) {
							Calendar calendar1 = Calendar.getInstance();
							Calendar calendar2 = Calendar.getInstance();
							Time starttime = rs.getTime("DAILY_STARTTIME");
							Time endtime = rs.getTime("DAILY_ENDTIME");
							calendar1.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE),starttime.getHours(),starttime.getMinutes(),0);
							// Same overnight and same-hour wrap rules as in underMaintenance; for
							// 22:00 to 06:00 at 03:00 the window is yesterday 22:00 to today
							// 06:00.
							if (starttime.getHours() > endtime.getHours()) {
								if (endtime.getHours() > calendar.get(Calendar.HOUR_OF_DAY) || (endtime.getHours() == calendar.get(Calendar.HOUR_OF_DAY) && endtime.getMinutes() >= calendar.get(Calendar.MINUTE))) {
									calendar1.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),(calendar.get(Calendar.DATE)-1),starttime.getHours(),starttime.getMinutes(),0);
									calendar2.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE),endtime.getHours(),endtime.getMinutes(),0);
								} 
								else {
									calendar2.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),(calendar.get(Calendar.DATE)+1),endtime.getHours(),endtime.getMinutes(),0);
								}	
							}
							else if (starttime.getHours() == endtime.getHours()){
								if (starttime.getMinutes() > endtime.getMinutes()) {
									if( starttime.getHours() > calendar.get(Calendar.HOUR_OF_DAY) || (starttime.getHours() == calendar.get(Calendar.HOUR_OF_DAY) && starttime.getMinutes() > calendar.get(Calendar.MINUTE))) {
										calendar1.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),(calendar.get(Calendar.DATE)-1),starttime.getHours(),starttime.getMinutes(),0);
										calendar2.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE),endtime.getHours(),endtime.getMinutes(),0);
									}
									else {
										calendar2.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),(calendar.get(Calendar.DATE)+1),endtime.getHours(),endtime.getMinutes(),0);
									}
								}
								else {
									calendar2.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE),endtime.getHours(),endtime.getMinutes(),0);
								}
							}
							else {
								calendar2.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE),endtime.getHours(),endtime.getMinutes(),0);
							}
							// Inclusive window test; a hit returns "4" after the monthly query,
							// which cannot undo it.
							if( calendar1.getTimeInMillis()<=calendar.getTimeInMillis() && calendar2.getTimeInMillis()>=calendar.getTimeInMillis()) 
							{
								undermaintenance = true;
								AMLog.debug("UNDER MAINTENANCE : For the Monitor : "+(resourceid) + "  started @ "+calendar1.getTime()+","+calendar1.getTimeInMillis()+" and completed @ "+calendar2.getTime()+","+calendar2.getTimeInMillis());
								underMaintenanceStatus = "4";
								activeTasks.add(resourceid);
								break;
							}
						}


					}catch(Exception e){
						e.printStackTrace();
					}
				}

				// Weekly
				else if(rs.getInt("TYPE") == 2) {
					// Weekly window for this task, built through CalendarUtil.getDateTimeOfWeek
					// instead of setting fields on a Calendar.
					try{
						Hashtable h = new Hashtable();
						h.put("Sunday","1");
						h.put("Monday","2");
						h.put("Tuesday","3");
						h.put("Wednesday","4");
						h.put("Thursday","5");
						h.put("Friday","6");
						h.put("Saturday","7");

						Calendar calendar1 = Calendar.getInstance();
						Calendar calendar2 = Calendar.getInstance();
						Calendar calendar3 = Calendar.getInstance();
						Calendar calendar4 = Calendar.getInstance();
						
						boolean thisweek = true;
						Time starttime = rs.getTime("WEEKLY_STARTTIME");
						Time endtime = rs.getTime("WEEKLY_ENDTIME");
						String startday = rs.getString("WEEKLY_STARTDAY");
						String endday = rs.getString("WEEKLY_ENDDAY");

						int startday_int = Integer.parseInt((String)h.get(startday));
						int endday_int = Integer.parseInt((String)h.get(endday));

						calendar1 = CalendarUtil.getDateTimeOfWeek(startday_int,starttime.getHours(),starttime.getMinutes(),starttime.getSeconds());
						calendar2 = CalendarUtil.getDateTimeOfWeek(endday_int,endtime.getHours(),endtime.getMinutes(),endtime.getSeconds());
						
						if(calendar1.getTimeInMillis() > calendar2.getTimeInMillis())	//When week rolls-over
							calendar2.add(Calendar.DATE, 7);
						
						// Copies one week back catch a window that started last week and is still
						// open.
						calendar3 = (Calendar)calendar1.clone();
						calendar4 = (Calendar)calendar2.clone();
						calendar3.add(Calendar.DATE, -7);
						calendar4.add(Calendar.DATE, -7);
						
						if( calendar1.getTimeInMillis()<=calendar.getTimeInMillis() && calendar2.getTimeInMillis()>=calendar.getTimeInMillis()) 
						{
							undermaintenance = true;
							AMLog.debug("UNDER MAINTENANCE : For the Monitor : "+(resourceid) + "  started @ "+calendar1.getTime()+","+calendar1.getTimeInMillis()+" and completed @ "+calendar2.getTime()+","+calendar2.getTimeInMillis());
							underMaintenanceStatus = "4";
							activeTasks.add(resourceid);
						} 
						else if(calendar3.getTimeInMillis()<=calendar.getTimeInMillis() && calendar4.getTimeInMillis()>=calendar.getTimeInMillis())
						{
							// Same result as a hit this week; only which window is logged differs.
							undermaintenance = true;
							AMLog.debug("UNDER MAINTENANCE : For the Monitor : "+(resourceid) + "  started @ "+calendar3.getTime()+","+calendar3.getTimeInMillis()+" and completed @ "+calendar4.getTime()+","+calendar4.getTimeInMillis());
							underMaintenanceStatus = "4";
							activeTasks.add(resourceid);
							thisweek = false;
						}
						if(undermaintenance) break;
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				// Custom
				else if(rs.getInt("TYPE") == 3) {
					try{
						// An ended one-time window sets "3" and moves to the next row, so a later
						// row can still set "4".
						if( (rs.getTimestamp("CUSTOM_ENDTIME")).getTime() < calendar.getTimeInMillis()) 
						{
							underMaintenanceStatus = "3";	
							continue;
						}
						// Inclusive test: a running one-time window gives "4" and stops the loop.
						if( (rs.getTimestamp("CUSTOM_STARTTIME")).getTime() <= calendar.getTimeInMillis() && (rs.getTimestamp("CUSTOM_ENDTIME")).getTime() >= calendar.getTimeInMillis()) 
						{
							undermaintenance = true;
							AMLog.debug("UNDER MAINTENANCE : For the Monitor : "+(resourceid) + "  started @ "+rs.getTimestamp("CUSTOM_STARTTIME").getTime()+" and completed @ "+rs.getTimestamp("CUSTOM_ENDTIME").getTime());
							underMaintenanceStatus = "4";
							activeTasks.add(resourceid);
							break;
						}else if( rs.getTimestamp("CUSTOM_STARTTIME").getTime() > calendar.getTimeInMillis() ) 
						{
							// A one-time window still in the future is remembered, so "3" can be
							// turned back into "1" at the end.
							noExpiredSatusForTask=true;
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cp.closeResultSet(rs);
		}

		try {
			// Monthly windows of the task; the same rules as in underMaintenance decide whether
			// the current time falls in one.
			String query = "select AM_MONTHLYMAINTENANCE.TASKID,RESOURCEID as RESID,TYPE,TIMEZONE, EFFECTFROMTIME,SCHEDULEDMONTHS,DATEWISE,LAST,STARTSON,STARTDAY,"
					+ "AMW.STARTTIME as WEEKWISESTARTTIME,ENDAFTER,AMW.ENDTIME as WEEKWISEENDTIME,"
					+ "AMD.STARTTIME as DATEWISESTARTTIME,AMD.ENDTIME as DATEWISEENDTIME,AMD.STARTDATE,AMD.ENDDATE from AM_TASKIDRESOURCEIDMAPPER,AM_MAINTENANCECONFIG,AM_MONTHLYMAINTENANCE "
					+ "left join AM_MONTHLYMAINTENANCE_WEEKWISE AMW on AMW.TASKID=AM_MONTHLYMAINTENANCE.TASKID "
					+ "left join  AM_MONTHLYMAINTENANCE_DATEWISE AMD on AMD.TASKID=AM_MONTHLYMAINTENANCE.TASKID "
					+ "where AM_MONTHLYMAINTENANCE.taskid=AM_MAINTENANCECONFIG.TASKID and "
					+ "AM_MAINTENANCECONFIG.TASKID=AM_TASKIDRESOURCEIDMAPPER.TASKID and "
					+ "AM_MAINTENANCECONFIG.TASKID=AM_MONTHLYMAINTENANCE.TASKID and "
					+ "AM_MAINTENANCECONFIG.STATUS=1 and " + "AM_MAINTENANCECONFIG.TYPE=4 and "
					+ "AM_TASKIDRESOURCEIDMAPPER.TASKID=" + residLong + " "
					+ "order by AM_TASKIDRESOURCEIDMAPPER.TASKID";
			// This dialect reads the four time columns through TIME().
			if (DBQueryUtil.isMysql()) {
				query = "select AM_MONTHLYMAINTENANCE.TASKID,RESOURCEID as RESID,TYPE,TIMEZONE, EFFECTFROMTIME,SCHEDULEDMONTHS,DATEWISE,LAST,STARTSON,STARTDAY,"
						+ "TIME(AMW.STARTTIME) as WEEKWISESTARTTIME,ENDAFTER,TIME(AMW.ENDTIME) as WEEKWISEENDTIME,"
						+ "TIME(AMD.STARTTIME) as DATEWISESTARTTIME,TIME(AMD.ENDTIME) as DATEWISEENDTIME,AMD.STARTDATE,AMD.ENDDATE from AM_TASKIDRESOURCEIDMAPPER,AM_MAINTENANCECONFIG,AM_MONTHLYMAINTENANCE "
						+ "left join AM_MONTHLYMAINTENANCE_WEEKWISE AMW on AMW.TASKID=AM_MONTHLYMAINTENANCE.TASKID "
						+ "left join  AM_MONTHLYMAINTENANCE_DATEWISE AMD on AMD.TASKID=AM_MONTHLYMAINTENANCE.TASKID "
						+ "where AM_MONTHLYMAINTENANCE.taskid=AM_MAINTENANCECONFIG.TASKID and "
						+ "AM_MAINTENANCECONFIG.TASKID=AM_TASKIDRESOURCEIDMAPPER.TASKID and "
						+ "AM_MAINTENANCECONFIG.TASKID=AM_MONTHLYMAINTENANCE.TASKID and "
						+ "AM_MAINTENANCECONFIG.STATUS=1 and " + "AM_MAINTENANCECONFIG.TYPE=4 and "
						+ "AM_TASKIDRESOURCEIDMAPPER.TASKID=" + residLong + " "
						+ "order by AM_TASKIDRESOURCEIDMAPPER.TASKID";
			}

			String timezone = null;

			rs = cp.executeQueryStmt(query);
			while (rs.next()) {
				timezone = rs.getString("TIMEZONE");
				Calendar calendar = CalendarUtil.computeCurrentTime(timezone);
				Calendar calendar1 = null;
				Calendar calendar2 = null;

				if (rs.getInt("TYPE") == 4) {
					if (((rs.getTimestamp("EFFECTFROMTIME")).getTime()) <= (calendar.getTimeInMillis())) {
						String scheduledMonths = rs.getString("SCHEDULEDMONTHS");
						try {
							// Month flags as in underMaintenance: index 0 is January.
							if (scheduledMonths.charAt(calendar.get(Calendar.MONTH)) == '1') {
								boolean startOverFlow=false;
								boolean endOverFlow=false;

								if (rs.getBoolean("DATEWISE")) { //case where DATEWISE is selected
									Time starttime = rs.getTime("DATEWISESTARTTIME");
									Time endtime = rs.getTime("DATEWISEENDTIME");
									int startdate_int = rs.getInt("STARTDATE");
									int enddate_int = rs.getInt("ENDDATE");

									// negative dates count back from the end of the month
									if(startdate_int<0 && enddate_int<0)
									{
										startdate_int=CalendarUtil.getMaxDays(Calendar.getInstance())+startdate_int+1;
										enddate_int=CalendarUtil.getMaxDays(Calendar.getInstance())+enddate_int+1;											
									}

									calendar1 = CalendarUtil.getDateTimeOfMonth(startdate_int, starttime.getHours(),	starttime.getMinutes(), starttime.getSeconds());
									// A start day the month lacks skips the window; an end day it
									// lacks is clamped to the month's end.
									if(calendar1.get(Calendar.DATE)!=startdate_int)
										startOverFlow=true;

									calendar2 = CalendarUtil.getDateTimeOfMonth(enddate_int, endtime.getHours(),
											endtime.getMinutes(), endtime.getSeconds());
									if(calendar2.get(Calendar.DATE)!=enddate_int)                      
										endOverFlow=true;

									if(!startOverFlow && endOverFlow)
										calendar2=CalendarUtil.getMaxTimeStampInMonth(calendar1);

								} else {														//case where WEEKWISE is selected 
									Time starttime = rs.getTime("WEEKWISESTARTTIME");
									Time endtime = rs.getTime("WEEKWISEENDTIME");
									int startday_int = rs.getInt("STARTDAY");
									int endafter_int = rs.getInt("ENDAFTER");
									int startson_int = rs.getInt("STARTSON");

									calendar1 = Calendar.getInstance();
									calendar1 = CalendarUtil.getDate(startday_int, startson_int,calendar1.get(Calendar.MONTH), calendar1.get(Calendar.YEAR));
									calendar1.set(Calendar.HOUR_OF_DAY, starttime.getHours());
									calendar1.set(Calendar.MINUTE, starttime.getMinutes());
									calendar2 = CalendarUtil.computeEndDate(calendar1, endafter_int, endtime.getHours(),
											endtime.getMinutes());

								}

								// Applied only without start overflow and with the current time
								// inside both edges, inclusive.
								if ( ((!startOverFlow) && (calendar1.getTimeInMillis()) <= (calendar.getTimeInMillis())
										&& (calendar2.getTimeInMillis()) >= (calendar
										.getTimeInMillis()))) {
									undermaintenance = true;
									AMLog.debug("UNDER MAINTENANCE : For the Monitor : " + (resourceid) + "  started @ "
											+ calendar1.getTimeInMillis() + "," + calendar1.getTime()
											+ " and completed @ " + calendar2.getTimeInMillis() + ","
											+ calendar2.getTime());
									underMaintenanceStatus = "4";
									activeTasks.add(resourceid);
								}
								if (undermaintenance) {
									break;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cp.closeResultSet(rs);
		}
		// A task with one expired window and one still to come is reported as "1", not "3". With
		// windows that ended yesterday and start tomorrow, the first row sets "3", the second sets
		// the flag, and "1" is returned.
		if(underMaintenanceStatus.equals("3") && noExpiredSatusForTask){
			underMaintenanceStatus = "1";
		}
		return underMaintenanceStatus;
	}

	/**
	 * Returns the stored window end formatted as a medium date with short time, or an empty string
	 * when no window is stored for the id.
	 */
	public static String getMaintenanceEndTime(String resourceid) {
		String message = "";
		try {
			if (resourceid != null && messageTable.containsKey(resourceid)) {
				Hashtable h = new Hashtable();
				h = (Hashtable) messageTable.get(resourceid);
				String endtime = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
						.format(new Date(((Long)h.get("EndTime")).longValue()));
				message = endtime;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}

	/**
	 * Initialises the key value(Script montors) datacollection
	 */
	public static Properties rescheduleScriptDataCollection(int resourceid,String resourcetype){

		// Restarts collection for a script monitor at once. The returned Properties is empty on
		// success and holds message "AlreadyRunning" when a run started under 60 seconds ago.
		Properties toReturn = new Properties();
		ResultSet rs = null;
		try
		{
			AM_KeyValueDataCollector amkv = (AM_KeyValueDataCollector)AMScriptProcess.resid_instance.get(String.valueOf(resourceid));
			if(amkv != null)
			{
				if(amkv.getDCStatus())
				{
					// Age of the running collection in seconds; a run started 45 seconds ago gives
					// 45, below 60, so no new run is started.
					long dctime = (System.currentTimeMillis() - amkv.getStartedTime()) / 1000;
					if(dctime  < 60)
					{
						AMLog.debug("DataCollectionControllerUtil.rescheduleCustomDataCollection() :: Warning! Already a thread for resourceid "+resourceid+" has been initiated recently since quiting to initiate the PollNow for now.");
						toReturn.setProperty("message", "AlreadyRunning");
						return toReturn;
					}
				}

				// The old collector is deactivated and removed from its scheduler before the new
				// one is made, so both never run at the same time.
				amkv.setActive(false);
				Scheduler.getScheduler("KeyValue_Monitor").removeTask(amkv);
			}
			// The registry entry is removed even when there was no collector, so the put below
			// always stores the new one.
			AMScriptProcess.resid_instance.remove(String.valueOf(resourceid));
			String resourcename="";
			AMConnectionPool.getInstance();
			rs = AMConnectionPool.executeQueryStmt("select RESOURCENAME from AM_ManagedObject where RESOURCEID="+resourceid);
			if(rs.next())
			{
				resourcename = rs.getString("RESOURCENAME");
			}

			// A fresh collector gets the resource name from AM_ManagedObject, or "" when the row
			// is missing, and is scheduled for the current time.
			amkv = new AM_KeyValueDataCollector(String.valueOf(resourceid),resourcename,resourcetype);
			Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv, System.currentTimeMillis());
			AMScriptProcess.resid_instance.put(String.valueOf(resourceid),amkv);


		}catch(Exception exc){
			AMLog.debug("Exception is thrown while rescheduling the Datacollection scheduler");
			exc.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return toReturn;
	}

	/**
	 * Initialises the CustomMonitor datacollection
	 */
	public static Properties rescheduleCustomDataCollection(int resourceid, String resourcetype,int baseid,String basetype){
		// Restarts collection for a custom monitor, choosing the scheduler by type. Returns
		// "AlreadyRunning" for a busy EUM monitor or a run started under 60 seconds ago; otherwise
		// returns empty Properties after the new collector is scheduled.
		Properties toReturn = new Properties();
		ResultSet rs = null;
		try
		{
			AM_KeyValueDataCollector amkv = (AM_KeyValueDataCollector)AMScriptProcess.resid_instance.get(String.valueOf(resourceid));
			Properties p = getAttributeProps(resourcetype);
			boolean isPrometheusSupported=false;
			boolean skipChildDiscovery = false;
			// Without a running collector, the scheduler choice comes from PrometheusCacheHandler;
			// with one, it comes from the collector's own flag below.
			if(amkv == null) {
				isPrometheusSupported=PrometheusCacheHandler.isMonitorAddedbyPrometheus(resourceid);
			}
			if(amkv != null)
			{
				// For EUM types, AgentUtil decides whether a reschedule is still in progress; if
				// so, nothing is changed.
				if(Constants.resourceTypesEUMList.contains(resourcetype) && (AgentUtil.getInstance().checkForEUMMonitorsReschedule(resourceid,resourcetype))){
					AMLog.debug("DataCollectionControllerUtil.rescheduleCustomDataCollection() :: Warning! EUM Monitor with resourceid "+resourceid+" has been in progress since quiting to initiate the PollNow for now.");
					 toReturn.setProperty("message", "AlreadyRunning");
				         return toReturn;
				}
				if(amkv.getDCStatus())
				{
					long dctime = (System.currentTimeMillis() - amkv.getStartedTime()) / 1000;
					if(dctime  < 60)
					{
						AMLog.debug("DataCollectionControllerUtil.rescheduleCustomDataCollection() :: Warning! Already a thread for resourceid "+resourceid+" has been initiated recently since quiting to initiate the PollNow for now.");
						toReturn.setProperty("message", "AlreadyRunning");
						return toReturn;
					}

					// A collector that is still running and already doing child discovery makes
					// the new one skip discovery, so two threads do not discover the same
					// children.
					if (ConfMonitorConfiguration.getInstance().isChildMonitorDiscoverySupported(resourcetype)
							&& amkv.getChildDiscoveryStatus()) {
						skipChildDiscovery = true;
					}
				}
				
				// The old collector is removed from the scheduler matching its flag or type; any
				// other type uses the default key-value scheduler.
				amkv.setActive(false);
				isPrometheusSupported = amkv.isPrometheusSupportedMonitor();
				if(isPrometheusSupported) {
					Scheduler.getScheduler("Prometheus").removeTask(amkv);
				} 
				else if(resourcetype != null && resourcetype.equals("QueryMonitor")) {
					Scheduler.getScheduler("QueryMonitor").removeTask(amkv);
				}
				else if(resourcetype != null && resourcetype.equals("WebsphereMQ")) {
					Scheduler.getScheduler("MQSeries").removeTask(amkv);
				} else {
					Scheduler.getScheduler("KeyValue_Monitor").removeTask(amkv);
				}
			}
			AMScriptProcess.resid_instance.remove(String.valueOf(resourceid));

			String resourcename="";
			String amcreated="NO";
			String dcclass="";
		        String dctype ="";
		        int dcstarted =1;
			AMConnectionPool.getInstance();
			// Only rows whose monitor type has base type 'Script Monitor' fill these values;
			// otherwise the defaults above stay.
			rs = AMConnectionPool.executeQueryStmt("select RESOURCEID,RESOURCENAME,AMCREATED,DCCLASS,DCTYPE,DCSTARTED from AM_ManagedObject,AM_MONITOR_TYPES where BASETYPE='Script Monitor' and AM_ManagedObject.TYPE=AM_MONITOR_TYPES.TYPENAME and RESOURCEID="+resourceid);
			if(rs.next())
			{
				resourcename = rs.getString("RESOURCENAME");
				amcreated= rs.getString("AMCREATED");
				dcclass = rs.getString("DCCLASS");
		                dctype = rs.getString("DCTYPE");
		                dcstarted = rs.getInt("DCSTARTED");
			}

			// Monitors marked AMCREATED "YES" get the longer constructor carrying the collector
			// class, type and started state.
			if(amcreated!=null && amcreated.equals("YES"))
		        {
		                amkv = new AM_KeyValueDataCollector(String.valueOf(resourceid),resourcename,resourcetype,basetype,baseid,p,amcreated,dcclass,dctype,dcstarted);
		        }else{
			amkv = new AM_KeyValueDataCollector(String.valueOf(resourceid),resourcename,resourcetype,basetype,baseid,p);
			}
			// With discovery skipped, the new collector is also marked as having a running thread.
			if (skipChildDiscovery) {
				AMLog.debug("DataCollectionControllerUtil.rescheduleCustomDataCollection() :: Warning! Already a thread for resourceid "
						+ resourceid + " has been initiated. Skkipped child monitor discovery for the new polled thread");
				amkv.setAllowInstantDiscovery(false);
				amkv.setDCThreadRunning(true);
			}
			else {
				amkv.setAllowInstantDiscovery(true);
			}

			// The new collector is scheduled on the scheduler matching its flag or type for
			// immediate start, and then registered under the resource id.
			if(isPrometheusSupported) {
				amkv.setPrometheusSupported(true);
				Scheduler.getScheduler("Prometheus").scheduleTask(amkv, System.currentTimeMillis());
			}
			
			else if(resourcetype != null && resourcetype.equals("QueryMonitor")) {
				Scheduler.getScheduler("QueryMonitor").scheduleTask(amkv, System.currentTimeMillis());
			}
			else if(resourcetype != null && resourcetype.equals("ApplogQueryMonitor"))
			{
				Scheduler.getScheduler("ApplogQueryMonitor").scheduleTask(amkv, System.currentTimeMillis());
			}
			else if(resourcetype != null && resourcetype.equals("WebsphereMQ")) {
				Scheduler.getScheduler("MQSeries").scheduleTask(amkv, System.currentTimeMillis());
			} else {
				Scheduler.getScheduler("KeyValue_Monitor").scheduleTask(amkv, System.currentTimeMillis());
			}
			AMScriptProcess.resid_instance.put(String.valueOf(resourceid),amkv);

		}catch(Exception exc){
			AMLog.debug("Exception is thrown while rescheduling the Datacollection scheduler");
			exc.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return toReturn;
	}

	/**
	 * Gets Attribute Properties
	 */
	public static Properties getAttributeProps(String type){

		// Common attribute ids for the type, keyed 2, 1 and 0; a missing key is stored as the text
		// "null" because String.valueOf receives a null object.
		HashMap<Integer,Long> commonattr = AttributesGlobalCache.getAllCommonAttributeIds(type);
		Properties p = new Properties();
		p.setProperty("Health",String.valueOf(commonattr.get(Integer.valueOf(2))));
		p.setProperty("Availability",String.valueOf(commonattr.get(Integer.valueOf(1))));
		p.setProperty("ResponseTime",String.valueOf(commonattr.get(Integer.valueOf(0))));
		AMLog.debug("The gAP  to be returned====>"+p);
		return p;
	}

	/**
	 * Gets polling
	 */
	public static int getPolling() {
		// Value loaded at class load, unless setPolling changed it later.
		return polling;
	}

	/**
	 * Sets polling
	 */
	public static void setPolling(int aPolling) {
		polling = aPolling;
	}

	/**
	 * Get dc count
	 */
	public static Hashtable getDcCount() {
		// Returns the live table, not a copy, so changes made by the caller affect
		// isFullDataCollection.
		return dcCount;
	}

	/**
	 * Sets dc count
	 */
	public static void setDcCount(Hashtable aDcCount) {
		dcCount = aDcCount;
	}

	/**
	 * Both the getters and setters here delegate to DBUtil, which holds the cached maps.
	 */
	public static HashMap getUnmanaged_nodes() {
		return DBUtil.getUnmanaged_nodes();
	}

	public static void setUnmanaged_nodes(HashMap aUnmanaged_nodes) {
		AMLog.debug("DataCollectionControllerUtil | setUnmanaged_nodes | Setting unmanaged nodes");
		DBUtil.setUnmanaged_nodes(aUnmanaged_nodes);
	}

	public static HashMap getManaged_nodes() {
		return DBUtil.getManaged_nodes();
	}

	public static void setManaged_nodes(HashMap aManaged_nodes) {
		AMLog.debug("DataCollectionControllerUtil | setManaged_nodes | Setting managed nodes");
		DBUtil.setManaged_nodes(aManaged_nodes);
	}

	public static void updateChildCacheForSuppressAlarms(String resId,String[] resIds) {
		// A null child array becomes an empty list before the ids are passed on.
		List resIdList=new ArrayList();
		if(resIds != null) {
			resIdList=Arrays.asList(resIds);
		}
		AMCacheHandler.updateDowntimeChangedResIds(resId,resIdList);
	}

	// Records the start of a scheduled maintenance downtime
	public static void checkMaintenance(String resid, Hashtable schTable, boolean value) {
		// Writes the maintenance downtime row for a resource, using the window in schTable under
		// its id; that entry must exist. The latest row other than TYPE 4 decides whether to
		// close, delete or skip before a TYPE 3 row is added from the window start.
		resid = AMSecurityUtil.parseLongtoStr(resid, false);
		Hashtable h = (Hashtable)schTable.get(resid);
		long startMain = ((Long)h.get("StartTime")).longValue();
		long endMain = ((Long)h.get("EndTime")).longValue();
		long downtime = 0L;
		long uptime = 0L;
		int type = 0;
		
		// Runs of whitespace in the description become one space before it is stored as a downtime
		// note.
		String taskDesc = null;
		if (h.containsKey("TaskDescription")) {
			taskDesc = (String) h.get("TaskDescription");
			// Collapse whitespace runs into single spaces
			taskDesc = taskDesc.trim().replaceAll("\\s+", " ");
		}
 		AMConnectionPool.getInstance();
		ResultSet select = null;
		String selectQuery = "select DOWNTIME, UPTIME, TYPE from AM_MO_DowntimeData where RESID = "+resid+" AND TYPE!=4 order by DOWNTIME desc";
		// Keeps only the newest row, by DOWNTIME.
		selectQuery = DBQueryUtil.getTopNValues(selectQuery,"1");
		try {
			select = AMConnectionPool.executeQueryStmt(selectQuery);
			if(select.next()) {
				downtime = select.getLong("DOWNTIME");
				uptime = select.getLong("UPTIME");
				type = select.getInt("TYPE");
				AMLog.debug("The Query OUTPUT is ===> : DOWNTIME is : "+downtime+"UPTIME is :  "+uptime+"TYPE is :  "+type);

				// An open row of TYPE 1 or 2 is closed at the window start before the maintenance
				// row begins.
				if(uptime == 0 && value) {
					if(type == 1 || type == 2) {
						String updateQuery = "update AM_MO_DowntimeData set UPTIME = "+startMain+" where RESID = "+resid+" and DOWNTIME = "+downtime;
						// An open row that began after the window start is deleted instead: with
						// the window starting 10:00 and the row at 10:05, the row goes and the
						// maintenance row starts at 10:00.
						if(downtime > startMain) {
							updateQuery = "delete from AM_MO_DowntimeData where RESID = "+resid+" and DOWNTIME = "+downtime;
						}
						try {
							AMConnectionPool.executeUpdateStmt(updateQuery);
							// Every write is also sent to EnterpriseUtil.addUpdateQueryToFile with
							// the same SQL.
							EnterpriseUtil.addUpdateQueryToFile(updateQuery);
							AMLog.debug("BEFORE SCHEDULED MAINTENANCE : For the Monitor : "+resid+" DOWNTIME started @ "+FormatUtil.formatDT(downtime+"")+" and completed @ "+FormatUtil.formatDT(startMain+"")+" and took "+(startMain - downtime)+" ms");

						} catch(Exception ex1) {
							ex1.printStackTrace();
						}
						// Maintenance row from the window start, with UPTIME 0 to mark it open.
						String insertQuery = "insert into AM_MO_DowntimeData (RESID, DOWNTIME, UPTIME, TYPE) values('"+resid+"', '"+startMain+"', 0, 3)";
						try {
							AMConnectionPool.executeUpdateStmt(insertQuery);
							if(taskDesc != null && !"".equals(taskDesc)) {
								ReportUtil.insertDowntimeNote(taskDesc,-1,Long.parseLong(resid),startMain);
							}
						} catch(Exception ex2) {
							ex2.printStackTrace();
						}
						EnterpriseUtil.addUpdateQueryToFile(insertQuery);
					} else if(type == 3) {
						// An open TYPE 3 row means maintenance is already recorded; repeated
						// checks during the same window add nothing.
						AMLog.debug("ALREADY INSERTED WITH TYPE = 3 so SKIP ");
					}
				} 
				// With the latest row closed, a maintenance row is added only while the current
				// time is inside [start, end).
				if(uptime != 0 && value) {
					String insertQuery = null;
					if((System.currentTimeMillis() >= startMain) && (System.currentTimeMillis() < endMain)) {
						// If the closed row ended inside the window, the new row starts now so the
						// two rows do not overlap. For a 10:00 to 12:00 window, a row closed at
						// 10:30 and a check at 11:00 gives a row from 11:00.
						if(startMain <= uptime && uptime <= System.currentTimeMillis()) {
							long downTime = System.currentTimeMillis();
							insertQuery = "insert into AM_MO_DowntimeData (RESID, DOWNTIME, UPTIME, TYPE) values('"+resid+"', '"+downTime+"', 0, 3)";
							try {
								AMConnectionPool.executeUpdateStmt(insertQuery);
								if(taskDesc != null && !"".equals(taskDesc)) {
									ReportUtil.insertDowntimeNote(taskDesc,-1,Long.parseLong(resid),downTime);
								}
							} catch(Exception ex5) {
								ex5.printStackTrace();
							}
						} else {
							// If the closed row ended before the window, the maintenance row
							// starts at the window start.
							insertQuery = "insert into AM_MO_DowntimeData (RESID, DOWNTIME, UPTIME, TYPE) values('"+resid+"', '"+startMain+"', 0, 3)";
							try {
								AMConnectionPool.executeUpdateStmt(insertQuery);
								if(taskDesc != null && !"".equals(taskDesc)) {
									ReportUtil.insertDowntimeNote(taskDesc,-1,Long.parseLong(resid),startMain);
								}
							} catch(Exception ex6) {
								ex6.printStackTrace();
							}
						}			
					}
					// insertQuery stays null when the current time is outside the window, and then
					// nothing is written.
					if(insertQuery != null) {
						EnterpriseUtil.addUpdateQueryToFile(insertQuery);
					}
				}
			}else{
				// insert only when the value is true
				if(value) {
					// A resource with no downtime rows yet gets its first row from the window
					// start.
					String insertQuery = "insert into AM_MO_DowntimeData (RESID, DOWNTIME, UPTIME, TYPE) values('"+resid+"', '"+startMain+"', 0, 3)";
					try {
						AMConnectionPool.executeUpdateStmt(insertQuery);
						if(taskDesc != null && !"".equals(taskDesc)) {
							ReportUtil.insertDowntimeNote(taskDesc,-1,Long.parseLong(resid),startMain);
						}
					} catch(Exception ex6) {
						ex6.printStackTrace();
					}
					EnterpriseUtil.addUpdateQueryToFile(insertQuery);		
				}
			}
		} catch(Exception exx) {
			exx.printStackTrace();
		} finally {
			if(select != null) {
				try {
					AMConnectionPool.closeResultSet(select);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// Opens a downtime row when the monitor's latest availability event is down and none is open yet
	public static void updateDowntime(String resourceid,long downtime) {
		// Opens a TYPE 1 row at the given time when the latest availability event has severity 1
		// and no open TYPE 1 row exists.
		AMConnectionPool.getInstance();
		ResultSet select = null;
		// The availability attribute id is looked up for the resource so the event can be found
		// under "resourceid_availid".
		String availId = String.valueOf(Constants.getAvailIDforResourceID(resourceid));
		if(FaultUtil.getLatestEvent(resourceid+"_"+availId) != null) {
			int severity = Integer.parseInt(FaultUtil.getLatestEvent(resourceid+"_"+availId).get("SEVERITY"));
			if(severity == 1) {
				try {
					// An open TYPE 1 row means the down period is already recorded.
					select = AMConnectionPool.executeQueryStmt("select DOWNTIME from AM_MO_DowntimeData where RESID = "+resourceid+" and UPTIME = 0 and TYPE = 1");
					if(select.next()) {
						AMLog.debug("Already Inserted");
					} else {
						// New down row with UPTIME 0 and reason id -1.
						String query = "insert into AM_MO_DowntimeData (RESID, DOWNTIME, UPTIME, TYPE, REASONID) values ('"+resourceid+"','"+downtime+"', 0, 1, -1)";
						AMConnectionPool.executeUpdateStmt(query);
						EnterpriseUtil.addUpdateQueryToFile(query);
					}
				} catch(Exception ex) {
					ex.printStackTrace();
				} finally {
					if(select != null) {
						try {
							AMConnectionPool.closeResultSet(select);
						} catch(Exception e) {
						}
					}
				}
			}
		}
	}

	public static void updateAM_MO_DowntimeData(String resid, long down, long up) {
		try {
			// Closes the TYPE 2 row that began at down with uptime up, then opens a down row at up
			// if the monitor is currently down. Every exception is dropped silently.
			resid = AMSecurityUtil.parseLongtoStr(resid, false);
			AMConnectionPool.getInstance();
			// Only the row with TYPE 2 and exactly that DOWNTIME is closed.
			String updateQuery = "update AM_MO_DowntimeData set UPTIME = "+up+" where RESID = "+resid+" and TYPE = 2 and DOWNTIME = "+down;
			AMConnectionPool.executeUpdateStmt(updateQuery);
			EnterpriseUtil.addUpdateQueryToFile(updateQuery);
			// The down row starts where the unmanaged row ended, so the history has no gap.
			updateDowntime(resid, up);
			AMLog.debug("COMPLETED UNMANAGED TIME: For the Monitor : "+resid+" started @ "+FormatUtil.formatDT(down+"")+" and completed @ "+FormatUtil.formatDT(up+"")+" and took "+(up - down)+" ms");
		} catch(Exception ex) {}
	}

	public static void updateAM_MO_DowntimeDataOld(int resid) {
		updateAM_MO_DowntimeDataOld(String.valueOf(resid));
	}

	/**
	 * logs donwtime for the old caches.
	 */
	public static void updateAM_MO_DowntimeDataOld(String resid) {

		// Returns at once when the resource is under maintenance; that check itself writes any
		// maintenance rows.
		if(underMaintenance(resid))
			return;

		AMConnectionPool.getInstance();
		ResultSet sel = null;
		ResultSet selUnmg = null;
		long curTime = 0;
		try {
			// An open row of any type except 2 is closed now and a new row starts at the same
			// instant through DBUtil.
			sel = AMConnectionPool.executeQueryStmt("select DOWNTIME from AM_MO_DowntimeData where RESID = "+resid+" and UPTIME = 0 and TYPE != 2");
			curTime = System.currentTimeMillis();
			if(sel.next()) {
				AMConnectionPool.executeUpdateStmt("update AM_MO_DowntimeData set UPTIME = "+curTime+" where RESID = "+resid+" and DOWNTIME = "+sel.getLong("DOWNTIME"));
				EnterpriseUtil.addUpdateQueryToFile("update AM_MO_DowntimeData set UPTIME = "+curTime+" where RESID = "+resid+" and DOWNTIME = "+sel.getLong("DOWNTIME"));
				insertAM_MO_DowntimeData(resid,curTime);
			} else {
				// With no such row, a new row is added only when no open TYPE 2 row exists, so a
				// repeated unmanage does not open a second one.
				selUnmg = AMConnectionPool.executeQueryStmt("select DOWNTIME from AM_MO_DowntimeData where RESID = "+resid+" and TYPE = 2 and UPTIME = 0");
				if(selUnmg.next()) {
					AMLog.debug("Already the Row is inserted in AM_MO_DowntimeData");
				} else {
					insertAM_MO_DowntimeData(resid,curTime);
				}
			}
		} catch(Exception exx) {
			exx.printStackTrace();
		} finally {
			if(sel != null) {
				try {
					AMConnectionPool.closeResultSet(sel);
				} catch(Exception e) {}
			}
			if(selUnmg != null) {
				try {
					AMConnectionPool.closeResultSet(selUnmg);
				} catch(Exception e) {}
			}
		}
	}

	/**
	 * Inserts a downtime row starting at the given time.
	 *
	 */
	public static void insertAM_MO_DowntimeData(String resid, long down) {
		// Delegates entirely to DBUtil, which decides the row's type and other columns.
		DBUtil.insertAM_MO_DowntimeData(resid, down);
	}

	 public static String []  appendAPMInsightApplicationIDsToUnmanage( String[] resourceid, ArrayList<String> unmanageNodes,boolean isAPI ){
	    	// Adds the application ids of the given instances to the list when each application
	    	// should go unmanaged with them, and returns the grown array. In the API case the SQL
	    	// is also queued and downtime written; the suspended state is always written here.
	    	try {
	    	    	String tempResourceIdAsCSV = StringUtils.getAsCSV(resourceid,false);
	        
	    	        tempResourceIdAsCSV = AMSecurityUtil.getLongArrayasString(tempResourceIdAsCSV);
	        
	        // Uses the named query from SQLQueryAPI to find application ids for the instance ids.
	        String query = SQLQueryAPI.getSQLString("get.apm_appid.byinstanceid", new Object[] { tempResourceIdAsCSV } );
	        ArrayList<Long> apmInsightResourceIds = (ArrayList)SQLQueryAPI.getAsList(query, 1, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
                        
	        if( apmInsightResourceIds.size() > 0 ) {
	            boolean appToBeUnmanaged = true;
	            ArrayList<String> tempResourceidList = new ArrayList<String>(Arrays.asList(resourceid));
                    for (Long appId : apmInsightResourceIds) {

                        ApplicationInfo appInfo = APMInsightDBUtil.getApplicationInfo(appId);
                        if(appInfo != null) {
                            // With autoscale supported, an application is never added here.
                            boolean isAutoscaleSupported = new APMInsightManageUnmanager().isAutoscaleAction();
                            Long[] appInstanceIds = appInfo.getInstanceIds();
                            // An application with several instances goes unmanaged only when each
                            // instance is already unmanaged or is in this request. With instances
                            // 1 and 2 where 2 is managed and not requested, it stays managed.
                            if(appInstanceIds.length > 1) {
                                appToBeUnmanaged = true;
                                // The application is unmanaged only when every other instance is unmanaged or being unmanaged now
                                for (long appInstanceId : appInstanceIds) {
                                    if(isAutoscaleSupported || !InsightUtilApi.isUnManaged(appInstanceId) && !tempResourceidList.contains(String.valueOf(appInstanceId))) {
                                        appToBeUnmanaged = false;
                                        break;
                                    }
                                }
                            }
                            else {
                                // A single-instance application follows its instance unless
                                // autoscale is supported.
                                appToBeUnmanaged = !isAutoscaleSupported;
                                }
                            if(appToBeUnmanaged) {
                            	// Only API calls queue the AM_UnManagedNodes insert and write
                            	// downtime and args updates here; the other callers handle the
                            	// returned ids themselves.
                            	if(isAPI) {
    	                            unmanageNodes.add( "insert into AM_UnManagedNodes(resid) values("+ appId + ")");                            
                                        EnterpriseUtil.addUpdateQueryToFile("insert into AM_UnManagedNodes(resid) values(" +appId + ")");
    	                            updateAM_MO_DowntimeDataOld(Integer.parseInt(String.valueOf(appId)));
    	                            updateArgsTableFilterList(Integer.parseInt(String.valueOf(appId)),false);
                            	}

	                            // Marks the application suspended through the named update,
	                            // whether or not this is an API call.
	                            String applicationTableUpdatequery = SQLQueryAPI.getSQLString("update.applications.suspendedstate", new Object[] { 1, appId } );
	                            SQLQueryAPI.executeUpdate(applicationTableUpdatequery,SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
	                            
	                            // Adds the application to the list so later checks in this loop
	                            // treat it as unmanaged.
	                            tempResourceidList.add(String.valueOf(appId));
	                        }
                        } else {
                            AMLog.debug("DataCollectionControllerUtil :: appendAPMInsightApplicationForUnmanage :: Some Error occured While fetching Application info for instances");
                        }
                    }	                
                resourceid = tempResourceidList.stream().toArray(String[]::new);	                	                
	        }else if(isAPI){
                // With no application found, an API call expands its first id through the license
                // helper into the application and instance ids and queues each.
                String[] appAndInstanceIDs = {String.valueOf(resourceid[0])};
                appAndInstanceIDs = ApmInsightLicenseUtil.getInstance().getAppInstanceResourceIds(appAndInstanceIDs);
                for (String resId : appAndInstanceIDs) {
                    unmanageNodes.add( "insert into AM_UnManagedNodes(resid) values("+ resId + ")");
                        EnterpriseUtil.addUpdateQueryToFile("insert into AM_UnManagedNodes(resid) values(" +resId + ")");
		                updateAM_MO_DowntimeDataOld(Integer.parseInt(String.valueOf(resId)));
		                updateArgsTableFilterList(Integer.parseInt(String.valueOf(resId)),false);
                }
                resourceid = appAndInstanceIDs;
            }
	    	}catch(Exception e) {
	    	    AMLog.debug("DataCollectionControllerUtil :: addAppIdForUnManageMonitors :: Unable to add Application Id to unmanage "+ e.getMessage());
	    	}
	    	
	    	return resourceid;
	    }

	 public static void updateUnManageMonitors(String[] resourceid, String resid) throws Exception
	    {
	        // Plain unmanage with timestamp -1 and suppress type 0.
	        updateUnManageMonitors(resourceid, resid, -1, 0);
	    }

	 public static void updateUnManageMonitors(String[] resourceid, String resid, long timestamp, int suppressAlerts) throws Exception 
		{
			AMConnectionPool.getInstance();
			Statement tempStmt = AMConnectionPool.getConnection().createStatement();
			AMConnectionPool.getInstance();
			Long parentResId=null;
			
			int count=0;
			String unManage =  null;
	        ArrayList<String> unmanageNodes = new ArrayList<String>();
			// Sets a monitor-check flag in FreeEditionDetails before anything is unmanaged.
			FreeEditionDetails.setCheckMonitor(true);
	        // A single id takes the first path; otherwise the array path runs. Inserts are only
	        // queued in unmanageNodes and run in one batch after both paths, while downtime writes
	        // happen at once.
	        if ((resid!= null) && (!resid.trim().equals("") ) ) {
	        			resid = AMSecurityUtil.parseLongtoStr(resid);
	                    if ((resid != null) && (!DBUtil.isUnManaged(resid, false)))
	                    {
	                        // The returned array is not used here; the queued inserts in
	                        // unmanageNodes are the part that takes effect.
	                        appendAPMInsightApplicationIDsToUnmanage(new String[]{resid}, unmanageNodes, true);
	                        // Children, then the EUM parent, then the resource itself are queued.
	                        unmanageChildNode(resid,unmanageNodes,timestamp,suppressAlerts);
	                        unmanageEUMParenNode(resid,unmanageNodes);
	                        unmanageNodes.add("insert into AM_UnManagedNodes values(" + resid + "," + timestamp + "," + suppressAlerts +")");
	                        updateAM_MO_DowntimeDataOld(resid);
	                        EnterpriseUtil.addUpdateQueryToFile("insert into AM_UnManagedNodes values(" + resid + "," + timestamp + "," + suppressAlerts +")");
	                        String monType = DBUtil.getTypeName(Integer.valueOf(resid).intValue());
	                        // Types whose config has IS-CONNECTION-POOL-ENABLED "YES" get their
	                        // pooled connection closed.
	                        if(ConfMonitorConfiguration.getInstance().getTypeDescription(monType)!=null && 
	                        		ConfMonitorConfiguration.getInstance().getTypeDescription(monType).get("IS-CONNECTION-POOL-ENABLED")!=null && 
	                        		ConfMonitorConfiguration.getInstance().getTypeDescription(monType).get("IS-CONNECTION-POOL-ENABLED").equals("YES"))
	                        {
	                            NewMonitorUtil.closePooledConnection(resid,monType);
	                        }
	                        updateArgsTableFilterList(Integer.parseInt(resid),false);
	                    }
	                    else
	                    {
	                        // An already unmanaged monitor only gets its timestamp and suppress
	                        // type updated, and the same values are pushed to its children.
	                        updateUnmanageMonitorsWithSuppressAlerts(resid, timestamp, suppressAlerts);
	                        unmanageChildNode(resid,unmanageNodes,timestamp,suppressAlerts);
	                    }
	    				// A resource with a parent sends STOP_MONITORING for the parent with this
	    				// id as child; otherwise the action targets the resource itself.
	    				parentResId = (long) DBUtil.getParentIdForChildMo(Integer.parseInt(resid));
	    				ActionDetailsPojo action = null;
	    		        if(parentResId != null && parentResId != -1) {
	    		        	action = ActionDetailsPojo.builder()
		        			.setAction(ServerAgentWMSActions.STOP_MONITORING)
		        			.setResourceId(parentResId)
		        			.setChildId(Long.parseLong(resid))
		        			.build();
	    		        }else {
		        			action = ActionDetailsPojo.builder()
		        			.setAction(ServerAgentWMSActions.STOP_MONITORING)
		        			.setResourceId(Long.parseLong(resid))
		        			.build();
	    		        }
	    				new ServerAgentUtil().triggerAgentActions(action);
	    				ServerAgentUtil.triggerServerAgentAppAction(resid, ServerAgentWMSActions.SUSPEND_APP_MONITORING);
	        }
	        else if(null != resourceid) {
	        	// The array grows with any application ids that should go unmanaged alongside
	        	// their instances.
	        	resourceid = appendAPMInsightApplicationIDsToUnmanage(resourceid, unmanageNodes, false);
	        	for (int i = 0; i < resourceid.length; i++) {
	        		if ((resourceid[i] != null) && (!DBUtil.isUnManaged(resourceid[i], false)))	{
	        			String res_id = AMSecurityUtil.parseLongtoStr(resourceid[i]);
                        
                        unmanageChildNode(res_id,unmanageNodes,timestamp,suppressAlerts);
                        
	                    	unManage =  "insert into AM_UnManagedNodes values(" + res_id + "," + timestamp + "," + suppressAlerts +")";
	                                                
	                    	
							// Skips the insert when the same statement is already queued, for
							// example because an earlier id's cascade added it.
							if((res_id != null) && (!res_id.trim().equals(""))&& (!unmanageNodes.contains(unManage))) {
								unmanageNodes.add("insert into AM_UnManagedNodes values(" + res_id + "," + timestamp + "," + suppressAlerts +")");	
	                        	
							}
							// The EUM parent is queued when none of its other children stay
							// managed.
							unmanageEUMParenNode(res_id,unmanageNodes);
							updateAM_MO_DowntimeDataOld(res_id);
							EnterpriseUtil.addUpdateQueryToFile("insert into AM_UnManagedNodes values(" + res_id + "," + timestamp + "," + suppressAlerts +")");
							try{
								String monType = DBUtil.getTypeName(Integer.valueOf(res_id).intValue());
								if(ConfMonitorConfiguration.getInstance().getTypeDescription(monType)!=null && 
										ConfMonitorConfiguration.getInstance().getTypeDescription(monType).get("IS-CONNECTION-POOL-ENABLED")!=null && 
										ConfMonitorConfiguration.getInstance().getTypeDescription(monType).get("IS-CONNECTION-POOL-ENABLED").equals("YES"))
								{
		                            NewMonitorUtil.closePooledConnection(res_id,monType);
								}
								updateArgsTableFilterList(Integer.parseInt(res_id),false);
							}catch (Exception e) {
								e.printStackTrace();
							}
							
	        		}
	        		else
	        		{
	        			// Already unmanaged: update timestamp and suppress type and cascade to
	        			// children.
	        			updateUnmanageMonitorsWithSuppressAlerts(resourceid[i], timestamp, suppressAlerts);
	        			String res_id = AMSecurityUtil.parseLongtoStr(resourceid[i]);
                        unmanageChildNode(res_id,unmanageNodes,timestamp,suppressAlerts);
	        		}
	                // The agent action is sent for every id, whether it was newly unmanaged or
	                // only updated.
	                parentResId = (long) DBUtil.getParentIdForChildMo(Integer.parseInt(resourceid[i]));
	                ActionDetailsPojo action = null;
			        if(parentResId != null && parentResId != -1) {
	 		        	action = ActionDetailsPojo.builder()
	        			.setAction(ServerAgentWMSActions.STOP_MONITORING)
	        			.setResourceId(parentResId)
	        			.setChildId(Long.parseLong(resourceid[i]))
	        			.build();
			        }else {
			        	action = ActionDetailsPojo.builder()
		        			.setAction(ServerAgentWMSActions.STOP_MONITORING)
		        			.setResourceId(Long.parseLong(resourceid[i]))
		        			.build();
			        }
					new ServerAgentUtil().triggerAgentActions(action);
					ServerAgentUtil.triggerServerAgentAppAction(resourceid[i], ServerAgentWMSActions.SUSPEND_APP_MONITORING);
	        	}
	        }
	        
	        try
	        {
                // All queued inserts and updates run in one batch; a failure is logged and the
                // cache refresh below still runs.
                AMBatchStmtExecutor.executeBatch(unmanageNodes);
	        }
	        catch (Exception e)
	        {
	            AMLog.debug("SOME PROBLEM IN UPDATING THE UNMANAGED NODES");
	            e.printStackTrace();
	        }
	        finally
	        {
	            tempStmt.close();
	        }
	        try
	        {
	            // Maps and counts are refreshed after the batch so they include the new entries.
	            setUnmanaged_nodes(getUnManagedNodes());
	            
	            setManaged_nodes(getManagedNodes());
	            
                updateChildCacheForSuppressAlarms(resid, resourceid);
                Constants.refreshSAMCategoryCount();
	        }
	        catch (Exception exc)
	        {
	            AMLog.debug("Some problem in updating the memory for UNManaged Nodes");
	            exc.printStackTrace();
	        }
	        if(!Constants.sqlManager){
		    	ApmInsightMOManager.updateApmInsightMOState(resourceid , ResponseCode.UNMANAGE_AGENT );
	        }
	        
            // Drop cached real-time attribute values of the unmanaged monitors
            if ( null != resourceid ) {
                // Drops cached real-time values for each id; a null array skips this.
                for ( String currResId : resourceid ) {
                    AMAttributesCache.removeRealTimeAttrValues(Integer.parseInt(currResId));
                }
            }
	}

	 private static void updateUnmanageMonitorsWithSuppressAlerts(String resId, long timestamp, int type)
	    {
	        // Updates timestamp and suppress type of an existing AM_UnManagedNodes row, and sends
	        // the same update with typed parameters to the sync file.
	        PreparedStatement ps = null;
	        try
	        {
	            ps = AMConnectionPool.getPreparedStatement("UPDATE AM_UnManagedNodes SET TIMESTAMP = ?, SUPPRESSTYPE = ? WHERE RESID = ?");
	            ps.setLong(1, timestamp);
	            ps.setInt(2, type);
	            ps.setLong(3,  Long.parseLong(resId));

	            AMConnectionPool.executeUpdateStmt(ps);
	            EnterpriseUtil.addUpdateQueryToFile("UPDATE AM_UnManagedNodes SET TIMESTAMP =? , SUPPRESSTYPE=?  WHERE RESID = ? "
						,new String[]{String.valueOf(timestamp),String.valueOf(type), resId},new String[]{"long", "int", "int"});

	        }
	        catch (Exception e)
	        {
	            e.printStackTrace();
	        }
	        finally
	        {
	            AMConnectionPool.closePreparedStatement(ps);
	        }
	    }

	  public static String []  appendAPMInsightApplicationIDsToManage( String[] resourceid, Statement stmt,boolean isAPI ){
	    	// Returns the array grown by every application and instance id linked to the given
	    	// ids; for each that is currently unmanaged it closes the unmanaged row and syncs the
	    	// error table.
	    	try {
	    	    	String tempResourceIdAsCSV = StringUtils.getAsCSV(resourceid,false);
	    	        
	    	        tempResourceIdAsCSV = AMSecurityUtil.getLongArrayasString(tempResourceIdAsCSV);
	    	        
	    	        List<Long> apmInsightResourceIds = new ArrayList<Long>();
		            List<String> tempResIds = new ArrayList<String>(Arrays.asList(resourceid));
		            // Matches ids either as instance ids or as application ids, so passing an
		            // application brings in all its instances and passing an instance brings in
		            // its application.
		            String query = new StringBuilder("SELECT RESOURCEID , APPLICATIONID FROM apm_instances WHERE RESOURCEID IN (")
	    												.append(tempResourceIdAsCSV)
	    												.append(") OR APPLICATIONID IN (")
	    												.append(tempResourceIdAsCSV)
	    												.append(")").toString();	    	        
	    	        ResultSet rs = null;
	    	        try
	    	        {
	    	            rs = AMConnectionPool.executeQueryStmt(query);
		    	        while ( rs.next ( ) ){
		    	        	long appId = rs.getLong("APPLICATIONID");
		    	        	long resId = rs.getLong("RESOURCEID");
		    	        	// Each id is added once even when it appears in many rows.
		    	        	if(!apmInsightResourceIds.contains(appId)){
		    	        		apmInsightResourceIds.add(appId);
		    	        	}
		    	        	if(!apmInsightResourceIds.contains(resId)){
		    	        		apmInsightResourceIds.add(resId);
		    	        	}
		    	        }
	    	        }
	    	        finally
	    	        {
	    	            AMConnectionPool.closeResultSet(rs);
	    	        }
		            
		            if( apmInsightResourceIds.size() > 0 ){
		            	List<Long> unmanagedResIds = new ArrayList<Long>();
                        AMConnectionPool.getInstance();
	                    
	                    for (Long appId : apmInsightResourceIds) {
		                    // Only currently unmanaged ids get their open row closed now and their
		                    // error row synced.
		                    if ( InsightUtilApi.isUnManaged(appId)) {
		                            unmanagedResIds.add(appId);
		                            
		                            query = "select DOWNTIME from AM_MO_DowntimeData where RESID = "+appId+" and UPTIME = 0" ;
		                            ResultSet select = null;
		                            try
		                            {
		                                select = AMConnectionPool.executeQueryStmt(query);
    		                            if(select.next())
    		                            {
    		                                // updateAM_MO_DowntimeData closes only a TYPE 2 row
    		                                // starting at this DOWNTIME and then opens a down row
    		                                // if the monitor is down.
    		                                updateAM_MO_DowntimeData(String.valueOf(appId), select.getLong("DOWNTIME"), System.currentTimeMillis());
    		                            }
		                            }
		                            finally
		                            {
		                                AMConnectionPool.closeResultSet(select);
		                            }
		                            syncMonitorErrorsTable(appId);
		                    }
		                    
		                    // Collect the application and instance ids into the resource id list
		                    if(!tempResIds.contains(String.valueOf(appId))){
		                    	tempResIds.add(String.valueOf(appId));	
		                    }
	                    }
						// The returned array includes the original ids followed by the new ones.
						resourceid = tempResIds.toArray(new String[0]);
		            }
	    	}catch(Exception e) {
	    	    AMLog.debug("DataCollectionControllerUtil :: appendAPMInsightApplicationIDsToManage :: Unable to add applicationid in resourceid array"+resourceid.toString()+"The Error is"+e.getMessage());
	    	}
	    	return resourceid;
	    }

	 public static void updateManageMonitors(String[] resourceid, String resid) throws Exception
    {
        // Manages one id or an array of ids: deletes their AM_UnManagedNodes rows, marks their
        // error rows as managed, closes unmanaged downtime, cascades to children and the EUM
        // parent, sends START_MONITORING, and refreshes the caches. The queued SQL runs in one
        // batch at the end.
        AMConnectionPool cp = AMConnectionPool.getInstance();
        Statement stmt = cp.getConnection().createStatement();
        AMConnectionPool.getInstance();
        ResultSet select = null;
        ResultSet selectUnmg =null;
        Long parentResId=null;
        int count=0;
        int totalMonitors = Constants.getNoofMonitors_withoutnatives();

        if ((resid != null) && (!(resid.trim()).equals(""))) //if only one single resourcid is used for managing
        {
            resid = AMSecurityUtil.parseLongtoStr(resid, false);
            int needsManage = 0;
            HashMap managedNodes = getManaged_nodes();
            String monitorType = DBUtil.getMonitorTypeforResourceID(Integer.parseInt(resid));
            // Application and instance types have their linked ids handled first; the returned
            // array is not used on this path.
            boolean isAPMiResource = monitorType.equalsIgnoreCase("APM-Insight-Application") || monitorType.equalsIgnoreCase("APM-Insight-Instance");
            if(isAPMiResource) {
                appendAPMInsightApplicationIDsToManage(new String[]{resid}, stmt, true);
            }
            if (managedNodes != null && managedNodes.size() > 0) {
                // An id already in the managed map still gets its unmanaged row and TYPE 2
                // downtime cleared, in case the map and the table disagree.
                if (managedNodes.containsKey(resid)) {
                    manageChildNode(resid,stmt);
                    manageEUMParentNode(resid,stmt);
                    stmt.addBatch("delete from AM_UnManagedNodes where resid='" + resid + "'");
                    stmt.addBatch("update AM_MONITOR_ERRORS set ERROR_TYPE=2,ERROR_MESSAGE='am.datacollection.managed' where RESOURCEID=" + resid);

                    try{
                        select = AMConnectionPool.executeQueryStmt("select DOWNTIME from AM_MO_DowntimeData where RESID = "+resid+" and TYPE = 2 and UPTIME = 0");
                        if(select.next())
                        {
                            updateAM_MO_DowntimeData(resid,select.getLong("DOWNTIME"),System.currentTimeMillis());
                        }
                    }
                    finally{
                        AMConnectionPool.closeResultSet(select);
                    }
                    EnterpriseUtil.addUpdateQueryToFile("delete from AM_UnManagedNodes where resid='" + resid + "'");
                    syncMonitorErrorsTable(Long.valueOf(resid));
                }
                else{
                    // An id missing from the map, or an empty map, takes the second branch, which
                    // closes an open row of any type.
                    needsManage = 1;
                }
            }
            else{
                needsManage = 1;
            }

            if(needsManage == 1){

                manageChildNode(resid,stmt);
                manageEUMParentNode(resid,stmt);
                stmt.addBatch("delete from AM_UnManagedNodes where resid='" + resid + "'");
                stmt.addBatch("update AM_MONITOR_ERRORS set ERROR_TYPE=2,ERROR_MESSAGE='am.datacollection.managed' where RESOURCEID=" + resid);

                try{
                    // This query has no TYPE filter; updateAM_MO_DowntimeData still only closes a
                    // TYPE 2 row with that downtime.
                    select = AMConnectionPool.executeQueryStmt("select DOWNTIME from AM_MO_DowntimeData where RESID = "+resid+" and UPTIME = 0");
                    if(select.next())
                    {
                        updateAM_MO_DowntimeData(resid,select.getLong("DOWNTIME"),System.currentTimeMillis());
                    }
                }
                finally{
                    AMConnectionPool.closeResultSet(select);
                }
                EnterpriseUtil.addUpdateQueryToFile("delete from AM_UnManagedNodes where resid='" + resid + "'");
                syncMonitorErrorsTable(Long.valueOf(resid));
            }
            // Refreshes the unmanaged list kept on the application and instance side.
            if(isAPMiResource)
            	InsightUtilApi.updateUnManagedNodes();
            updateArgsTableFilterList(Integer.parseInt(resid),true);
            ConfMonitorConfiguration.getInstance().removeUnmanagedChild(resid);
            parentResId = ((long)DBUtil.getParentIdForChildMo(Integer.parseInt(resid)));
            // With a parent, START_MONITORING goes to the parent with this id as child; otherwise
            // to the resource.
            ActionDetailsPojo action = (parentResId != null && parentResId != -1L) ? ActionDetailsPojo.builder().setAction(ServerAgentWMSActions.START_MONITORING).setResourceId(parentResId).setChildId(Long.parseLong(resid)).build() : ActionDetailsPojo.builder().setAction(ServerAgentWMSActions.START_MONITORING).setResourceId(Long.parseLong(resid)).build();
            new ServerAgentUtil().triggerAgentActions(action);
            ServerAgentUtil.triggerServerAgentAppAction(resid, ServerAgentWMSActions.ACTIVATE_APP_MONITORING);
        } else if (resourceid != null)//if resourceid's are in an array for multiple teargets.
        {
            // The array grows with application and instance ids linked to the given ones.
            resourceid = appendAPMInsightApplicationIDsToManage(resourceid, stmt, false);
            HashMap managedNodes = getManaged_nodes();
            if (managedNodes != null && managedNodes.size() > 0) {
                for (int i = 0; i < resourceid.length; i++) {
                    if (managedNodes.containsKey(resourceid[i])) {
                        count++;
                    }
                }
            }
            for (int i = 0; i < resourceid.length; i++) {

                // Only ids that are currently unmanaged have their rows cleared; isUnManaged may
                // let a recorded data-collection thread through, as described there.
                if (resourceid[i] != null && isUnManaged(resourceid[i])) {
                    String res_id = AMSecurityUtil.parseLongtoStr(resourceid[i], false);
                    manageChildNode(res_id, stmt);
                    manageEUMParentNode(res_id,stmt);
                    stmt.addBatch("delete from AM_UnManagedNodes where resid='" + res_id + "'");
                    stmt.addBatch("update AM_MONITOR_ERRORS set ERROR_TYPE=2,ERROR_MESSAGE='am.datacollection.managed' where RESOURCEID=" + res_id);
                    select = AMConnectionPool.executeQueryStmt("select DOWNTIME from AM_MO_DowntimeData where RESID = "+res_id+" and UPTIME = 0");
                    try{
                        if(select.next())
                        {
                            updateAM_MO_DowntimeData(res_id,select.getLong("DOWNTIME"),System.currentTimeMillis());
                        }
                    }
                    finally{
                        AMConnectionPool.closeResultSet(select);
                    }
                    EnterpriseUtil.addUpdateQueryToFile("delete from AM_UnManagedNodes where resid='" + res_id + "'");
                    syncMonitorErrorsTable(Long.valueOf(res_id));
                }
                // Args filters, child config and agent actions are updated for every id in the
                // array, managed or not.
                updateArgsTableFilterList(Integer.parseInt(resourceid[i]),true);
                ConfMonitorConfiguration.getInstance().removeUnmanagedChild(resourceid[i]);
                parentResId = ((long)DBUtil.getParentIdForChildMo(Integer.parseInt(resourceid[i])));
                ActionDetailsPojo action = (parentResId != null && parentResId != -1L) ? ActionDetailsPojo.builder().setAction(ServerAgentWMSActions.START_MONITORING).setResourceId(parentResId).setChildId(Long.parseLong(resourceid[i])).build() : ActionDetailsPojo.builder().setAction(ServerAgentWMSActions.START_MONITORING).setResourceId(Long.parseLong(resourceid[i])).build();
                new ServerAgentUtil().triggerAgentActions(action);
                ServerAgentUtil.triggerServerAgentAppAction(resourceid[i], ServerAgentWMSActions.ACTIVATE_APP_MONITORING);
            }
        }
        try {
            // Runs all queued deletes and updates at once; a failure is logged and the caches are
            // still refreshed.
            stmt.executeBatch();
            stmt.clearBatch();
            stmt.close();
            if(!Constants.sqlManager)
			{
				ApmInsightMOManager.updateApmInsightMOState(resourceid, ResponseCode.MANAGE_AGENT);
			}
        } catch (Exception exe) {
            AMLog.debug("DataCollectionControllerUtil :: UpdateManageMonitors :: SOME PROBLEM IN UPDATING THE MANAGED NODES" + exe.getMessage());
            exe.printStackTrace();
        }
        finally{
            stmt.close();
            if(select != null)
                select.close();
            if(selectUnmg != null)
                selectUnmg.close();
        }
        // Maps, child suppress cache and category counts are refreshed after the batch so they
        // reflect the managed state.
        setUnmanaged_nodes(getUnManagedNodes());
        setManaged_nodes(getManagedNodes());
        updateChildCacheForSuppressAlarms(resid, resourceid);
        Constants.refreshSAMCategoryCount();
    }

	 /**
	  * Update the Node name, Server Name in the args table filter condition when monitor is managed or unmanaged
	  * @param resid, the resource for which the data is to be updated
	  * @param isManage, to determine whether the process is add or remove to the node name or server name to args table
	  */
	 public static void updateArgsTableFilterList(int resid,boolean isManage)
	 {
		 	// Adds or removes a child's node and server in its parent's AppServers filter list
		 	// when the parent is one of the two application-server types in the query and
		 	// filtering is enabled. Any other parent returns early.
		 	PreparedStatement ps = null;
			ResultSet rs=null;
			ResultSet rs1=null;
			String query = null;
			int parentID=-1;
			String argsTableName=null;
			String monType=null;
			//get the parent ID
			try
			{
			// Parent, type name and type id of the child's parent, limited to two type names; the
			// args table name is built from the type id.
			query="select PM.PARENTID, MT.TYPENAME, MT.TYPEID from AM_ManagedObject MO, AM_PARENTCHILDMAPPER PM, AM_MONITOR_TYPES MT where MO.RESOURCEID=PM.PARENTID and MO.TYPE in ('WebSphere-server','JBOSS-server')  and MO.TYPE not like 'HAI' and MT.TYPENAME=MO.TYPE and  PM.CHILDID="+resid;
		    rs=AMConnectionPool.executeQueryStmt(query);
		    if(rs.next()){
		    	monType=rs.getString("TYPENAME");
		    	parentID=rs.getInt("PARENTID");
		    	argsTableName="AM_ARGS_"+rs.getInt("TYPEID");
		    }else{
		    	// No matching parent means no filter to change; the finally block still closes rs.
		    	return;
		    }
			}catch(Exception ex){ex.printStackTrace(); }
			finally{AMConnectionPool.closeResultSet(rs);}
			try{
			query="select args."+DBQueryUtil.escapeDBColumn("filterEnabled")+",args."+DBQueryUtil.escapeDBColumn("filterCondition")+",args."+DBQueryUtil.escapeDBColumn("AppServers")+" FROM "+argsTableName+" args where args."+DBQueryUtil.escapeDBColumn("resourceid")+"="+parentID;
			AMLog.debug("DataCollectionControllerUtil : updateArgsTableFilterList : Query to get the filter conditions : "+query);
			rs=AMConnectionPool.executeQueryStmt(query);
			if(rs.next())
			{
				// Only parents whose filterEnabled column is "true" have their list changed.
				if(rs.getString("filterEnabled").equalsIgnoreCase("true"))//If filter enabled
				{
					String node="nodeName";
					String server="serverName";
					// One of the two types stores node and server under different column names.
					if(monType.equalsIgnoreCase("JBOSS-server")){
						node="HostController";
						server="ServerName";
					}
					query="select args."+DBQueryUtil.escapeDBColumn(node)+",args."+DBQueryUtil.escapeDBColumn(server)+" FROM "+argsTableName+" args where args."+DBQueryUtil.escapeDBColumn("resourceid")+"="+resid;
					AMLog.debug("DataCollectionControllerUtil : updateArgsTableFilterList : Query to get the child Node and server details : "+query);
					try{
				    rs1=AMConnectionPool.executeQueryStmt(query);
					// AppServers holds entries like "node1:server1,server2;node2:server3;".
					StringBuffer appServerList =new StringBuffer(rs.getString("AppServers"));
						boolean update=false;
					    if(rs1.next()){ //the child node and server detail
					    	StringBuffer tempList=new StringBuffer(rs.getString("AppServers").toLowerCase());
						    // With an include filter, managing adds the child; with an exclude
						    // filter, unmanaging adds it.
						    if((rs.getString("filterCondition").equalsIgnoreCase("include") && isManage)  || (rs.getString("filterCondition").equalsIgnoreCase("exclude") && !isManage))//If want to add the node - server to the list
						    {
								AMLog.info("Going to add node "+rs1.getString(node)+" with servers : "+rs1.getString(server)+"into the filter");
								//check it is already present
								if(appServerList!=null && appServerList.length() > 2 && tempList.indexOf(rs1.getString(node).toLowerCase())!=-1 && tempList.indexOf(rs1.getString(server).toLowerCase())==-1){
									appServerList=processFilterCondition(appServerList,rs1.getString(node),rs1.getString(server),true);//add server to existing list
								}else if((appServerList!=null && appServerList.length() > 2 &&  tempList.indexOf(rs1.getString(node).toLowerCase())==-1 && tempList.indexOf(rs1.getString(server).toLowerCase())==-1) || appServerList.length()<2){
										if(appServerList.lastIndexOf(";")==(appServerList.length()-1))
											appServerList=appServerList.append(rs1.getString(node)+":"+rs1.getString(server)+";");
										else
											appServerList=appServerList.append(";"+rs1.getString(node)+":"+rs1.getString(server)+";");//add node:server to list
								}
								// Marked for update even when nothing was appended, so an
								// unchanged list is written back.
								update=true;
						    }
						    // With an include filter, unmanaging removes the child; with an
						    // exclude filter, managing removes it.
						    if((rs.getString("filterCondition").equalsIgnoreCase("include") && !isManage)  || (rs.getString("filterCondition").equalsIgnoreCase("exclude") && isManage))//if want to remove the node - server from list
						    {
								AMLog.info("Going to reomve node "+rs1.getString(node)+" with servers"+rs1.getString(server)+"into the filter");
								// Removes the server only when both node and server appear in the
								// list.
								if(appServerList!=null && appServerList.length() > 2 && tempList.indexOf(rs1.getString(node).toLowerCase())!=-1 && tempList.indexOf(rs1.getString(server).toLowerCase())!=-1){
									appServerList=processFilterCondition(appServerList,rs1.getString(node),rs1.getString(server),false); //remove node - server from existing list
									update=true;
								}
						    }
	                    if(update)
		                    {
		                    	// An empty list is written as ''; otherwise the new list is bound
		                    	// as a parameter.
		                    	if(appServerList.length()<=0)
		                    		ps=AMConnectionPool.getPreparedStatement("update "+argsTableName+" set "+DBQueryUtil.escapeDBColumn("AppServers")+"='' where resourceid="+parentID);
								else{
			                    	ps=AMConnectionPool.getPreparedStatement("update "+argsTableName+" set "+DBQueryUtil.escapeDBColumn("AppServers")+"=? where resourceid="+parentID);
			                    	ps.setString(1,appServerList.toString());
								}
		                    	AMLog.debug("DataCollectionControllerUtil : updateArgsTableFilterList : Query to update args table is : "+ps.toString());
		                    	AMConnectionPool.executeUpdateStmt(ps);
		                     }
					    }
						}catch(Exception ex){AMLog.debug("DataCollectionControllerUtil : updateArgsTable : Error occur in updating filter for resourceid : "+resid+" Error is : "+ex.getMessage());
						ex.printStackTrace();}
				}
			}else{
				AMLog.debug("The selected monitor is not having the Parent monitor"+resid);
				return;
			}
			}
			catch(Exception ex) {
				AMLog.debug("DataCollectionControllerUtil : updateArgsTable : Error occur in updating filter for resourceid : "+resid+" Error is : "+ex.getMessage());
				ex.printStackTrace();
				return;
			}
			finally {
				AMConnectionPool.closeResultSet(rs1);
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}

		}

		/**
		 * Add/Remove the node name and server name from AppServers list corresponding to an Application
		 * @param appServerList, List having the node name and server name with : as the delimiter and semicolon(;) to seperate the child
		 * @param nodeName, Child monitor's node name
		 * @param serverName, Child monitor's Server Name
		 * @param isAddServer, If true add the child node to list
		 * 					   If false remove the child node from list
		 * @return the format of return stringBuffer will be nodeName1:serverName1;nodeName2:serverName2;nodeName3:servername3;
		 */
		private static StringBuffer processFilterCondition(StringBuffer appServerList,String nodeName,String serverName,boolean isAddServer)
		{
			 // Rebuilds the list entry by entry. Entries without ":" are dropped, other nodes are
			 // copied unchanged, and only the named node is changed. Removing s1 from
			 // "n1:s1,s2;n2:s3;" gives "n1:s2;n2:s3;"; adding s2 to "n1:s1;" gives "n1:s1,s2;".
			 StringBuffer temp=new StringBuffer();
			 AMLog.info("DataCollectionControllerUtil : processFilterCondition : Child Node Name : "+nodeName+" Server Name : "+serverName);
			 try{
			    for(String nodesAndServer:appServerList.toString().split(";"))
			    {
					if(nodesAndServer.indexOf(":") != -1){
				    String node=nodesAndServer.trim().split(":")[0];
				    String serverList=nodesAndServer.trim().split(":")[1];
				    //Check if the current node is the one we are looking for
				    if(!node.equalsIgnoreCase(nodeName))
				    	temp=temp.append(node).append(":").append(serverList).append(";");
				    else{
				    	StringBuffer remainingServers =new StringBuffer();
				    	// Server names are compared case-insensitively; the node is dropped from
				    	// the list when none of its servers remain.
				    	if(!isAddServer){   // remove the server from list
					    	for(String server : serverList.trim().split(","))
							{
								AMLog.info("Server  Name  inside for is : "+server);
								if(!server.equalsIgnoreCase(serverName))
									remainingServers=remainingServers.append(server).append(",");
							}
							AMLog.info("Remaining Server Name after removing Servers form List : "+remainingServers);
							if(!remainingServers.equals("")&& remainingServers.length()>1 )
							{temp=temp.append(node).append(":"); temp=temp.append(remainingServers.substring(0,remainingServers.length()-1)).append(";");}
				    	}else{// add the server to list
				    		temp=temp.append(node).append(":");
				    		// The presence test for adding is a case-sensitive substring match on
				    		// that node's server list.
				    		if(serverList.indexOf(serverName)==-1)
				    			temp=temp.append(serverList).append(",").append(serverName).append(";");
				    		else
				    			temp=temp.append(serverList).append(";");
						}
				    }
					}
				}
    }catch(Exception ex){ AMLog.debug("DataCollectionController : processFilterCondition : Exception occur in updating the AppServer List "+ex.getMessage()); }
		    return temp;
		}

        private static void manageChildNode(String parentid, Statement conn) {
		// Queues SQL that manages the parent's children and closes their unmanaged downtime. It
		// applies to the types the condition lists and to types with child types or agents;
		// hypervisor children whose add-VMs value is 0 or 1 are unmanaged instead.
		String montypename = DBUtil.getTypeName(Integer.parseInt(parentid));
		ConfMonitorConfiguration conf = ConfMonitorConfiguration.getInstance();
		String isAgentEnabled = "NO";
		if(conf.getTypeDescription(montypename) != null) {
			isAgentEnabled = conf.getTypeDescription(montypename).getProperty("IS-AGENT-ENABLED");
		}
		if (("MSSQL-DB-server".equals(montypename) && DBUtil.getGlobalConfigValueasBoolean("markDatabasesDownWhenDBServerDown")) || "WEBLOGIC-server".equals(montypename) || (conf.getChildType(montypename) != null || isAgentEnabled.equalsIgnoreCase("YES")) || (montypename != null && montypename.equalsIgnoreCase("RBM"))) {
			String childmonquery = "select CHILDID from AM_ManagedObject amo, AM_PARENTCHILDMAPPER apc where amo.RESOURCEID=apc.CHILDID and amo.TYPE in " + Constants.resourceTypes + " and PARENTID=" + Integer.parseInt(parentid);
			if("MSSQL-DB-server".equals(montypename))
			{
				// For this type only database children are managed, along with their DCSTARTED
				// value.
				childmonquery = "select CHILDID, amo.DCSTARTED from AM_ManagedObject amo, AM_PARENTCHILDMAPPER apc where amo.RESOURCEID=apc.CHILDID and amo.TYPE='DataBase'  and PARENTID=" + Integer.parseInt(parentid);
			}
			if("WEBLOGIC-server".equals(montypename))
			{
				// For this type only cluster children are managed.
				childmonquery = "select CHILDID from AM_ManagedObject amo, AM_PARENTCHILDMAPPER apc where amo.RESOURCEID=apc.CHILDID and amo.TYPE ='WLS-Cluster' and PARENTID=" + Integer.parseInt(parentid);
			}
			ResultSet childset = null;
			ResultSet childdowntime = null;
			try {
				childset = AMConnectionPool.executeQueryStmt(childmonquery);
				while (childset.next()) {
					int childid = childset.getInt("CHILDID");
					int childDcStarted = 1;
					if("MSSQL-DB-server".equals(montypename))
					{
						childDcStarted = childset.getInt("DCSTARTED");
					}

					// EUM children whose agent is disabled stay unmanaged.
					if (getIsEUMId(String.valueOf(childid)) && isAgentDisabled(childid)) {
						continue;
					}

					if ("VMWare ESX/ESXi".equalsIgnoreCase(montypename) || "XenServerHost".equalsIgnoreCase(montypename) || "Hyper-V-Server".equalsIgnoreCase(montypename) || "KVM".equalsIgnoreCase(montypename) || "Nutanix".equalsIgnoreCase(montypename)
								||"RHEV Host".equalsIgnoreCase(montypename) ||"OracleVM Server".equalsIgnoreCase(montypename)) {

						String baseid = Constants.getTypeId(montypename);
						int addVMsValue = DBUtil.getAddVMsValueForHypervisor(Integer.parseInt(baseid), Integer.parseInt(parentid));

						// VMs that are not to be added stay unmanaged
						if(addVMsValue == 0 || addVMsValue == 1) {
							updateUnManageMonitors(null, String.valueOf(childid));
							continue;
						}
					}

					// Queued on the caller's Statement and run in its batch.
					conn.addBatch("delete from AM_UnManagedNodes where resid=" + childid);
					conn.addBatch("update AM_MONITOR_ERRORS set ERROR_TYPE=2,ERROR_MESSAGE='am.datacollection.managed' where RESOURCEID=" + childid);
					String childDowntimeQuery = "select DOWNTIME from AM_MO_DowntimeData where RESID = "+childid+" and TYPE = 2 and UPTIME = 0";
					if("MSSQL-DB-server".equals(montypename))
					{
						// For this type the children's downtime is kept in the tabular downtime
						// table.
						childDowntimeQuery = "select DOWNTIME from AM_Tabular_MO_DowntimeData where RESID = "+childid+" and TYPE = 2 and UPTIME = 0";
					}
					childdowntime = AMConnectionPool.executeQueryStmt(childDowntimeQuery);
					try{

						if(childdowntime.next())
						{
							// With that global setting on, children whose DCSTARTED is not 2 close
							// their row through DBUtil with the latest availability severity, or 5
							// when no event exists.
							if("MSSQL-DB-server".equals(montypename) && DBUtil.getGlobalConfigValueasBoolean("markDatabasesDownWhenDBServerDown"))
							{
								if(childDcStarted != 2)
								{
									String availId = String.valueOf(Constants.getAvailIDforResourceID(String.valueOf(childid)));
									HashMap<String, String> latestEventDetails = FaultUtil.getLatestEvent(childid + "_" + availId);
									int currentSeverity = 5;
									if(latestEventDetails!=null)
									{
										currentSeverity = Integer.parseInt(latestEventDetails.get("SEVERITY"));
									}

									DBUtil.updateMSSQLDBDowntimeData(String.valueOf(childid), childdowntime.getLong("DOWNTIME"), System.currentTimeMillis(), currentSeverity);
								}
							}
							else
							{
								// Other children close their TYPE 2 row and open a down row if
								// they are down.
								updateAM_MO_DowntimeData(String.valueOf(childid), childdowntime.getLong("DOWNTIME"), System.currentTimeMillis());
							}
						}
					}
					finally{
						AMConnectionPool.closeResultSet(childdowntime);
						childdowntime = null;
					}
					EnterpriseUtil.addUpdateQueryToFile("delete from AM_UnManagedNodes where resid='" + childid + "'");
					// Sends the managed error state to the sync file; the local update is in the
					// batch above.
					syncMonitorErrorsTable(Long.valueOf(childid));


				}
			} catch (Exception exc) {
				exc.printStackTrace();
			}
			finally {
				AMConnectionPool.closeResultSet(childset);
				AMConnectionPool.closeResultSet(childdowntime);
			}
		}
	}

    // To manage the EUM parent node when an EUM child node gets managed
    private static void manageEUMParentNode(String childid, Statement stmt) {

        // Queues the EUM parent's managing when every other child of the parent is already
        // managed, or when the given child is its only child.
        ResultSet parentdowntime = null;

        boolean manage = false; // manage the parent only if none of the other childs are unmanaged
        String montypename = DBUtil.getTypeName(Integer.parseInt(childid));
        ConfMonitorConfiguration conf = ConfMonitorConfiguration.getInstance();
        String isAgentEnabled = "NO";
        if (conf.getTypeDescription(montypename) != null) {
            isAgentEnabled = conf.getTypeDescription(montypename).getProperty("IS-AGENT-ENABLED");
        }
        try {
            if ((conf.getChildType(montypename) != null || isAgentEnabled.equalsIgnoreCase("YES") || (montypename != null && montypename.equalsIgnoreCase("RBM")))) {
                // Lists all children of every parent of this child; parentId ends up as the last
                // row's parent.
                ArrayList list = DBUtil
                        .getRows("select PARENTID, CHILDID  from AM_EUM_PARENTCHILD_MAPPING where PARENTID IN (select PARENTID from AM_EUM_PARENTCHILD_MAPPING where CHILDID=" + Integer.parseInt(childid)
                                + ")");
                int parentId = -1;
                Vector childIds = new Vector();
                for (int i = 0; i < list.size(); i++) {
                    ArrayList row = (ArrayList) list.get(i);
                    parentId = Integer.parseInt("" + row.get(0));
                    int cId = Integer.parseInt("" + row.get(1));
                    childIds.addElement("" + cId);
                }

                // With siblings A (this one), B managed and C unmanaged, unManagedCnt is 1, so the
                // parent stays unmanaged.
                if (childIds.size() > 1) { // Checking all of the child nodes
                    // are unmanaged
                    int managedCnt = 0;
                    int unManagedCnt = 0;
                    for (int i = 0; i < childIds.size(); i++) {
                        String cid = "" + childIds.get(i);
                        if (!cid.equals(childid)) {
                            if (isUnManaged("" + childIds.get(i)))
                                                                  // the child is unmanaged
                            {
                                unManagedCnt++;
                            } else {
                                managedCnt++;
                            }
                        }
                    }

                    if (unManagedCnt == 0) {
                        manage = true;
                    }
                } else if (childIds.size() == 1) {
                    manage = true;
                }

                // Only a parent that is currently unmanaged is changed.
                if (manage && parentId != -1 && isUnManaged(parentId + "")) {
                    stmt.addBatch("delete from AM_UnManagedNodes where resid=" + parentId);
                    stmt.addBatch("update AM_MONITOR_ERRORS set ERROR_TYPE=2,ERROR_MESSAGE='am.datacollection.managed' where RESOURCEID=" + parentId);

                    parentdowntime = AMConnectionPool.executeQueryStmt("select DOWNTIME from AM_MO_DowntimeData where RESID = " + parentId + " and TYPE = 2" + " and UPTIME = 0");
                    if (parentdowntime.next()) {
                        // Closes the parent's TYPE 2 row now and opens a down row if it is down.
                        updateAM_MO_DowntimeData(String.valueOf(parentId), parentdowntime.getLong("DOWNTIME"), System.currentTimeMillis());
                    }

                    // To manage particular monitor in slave
                    EnterpriseUtil.addUpdateQueryToFile("delete from AM_UnManagedNodes where resid='" + parentId + "'");
                    syncMonitorErrorsTable((long) parentId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(parentdowntime);
        }
    }

    public static void unmanageEUMParenNode(String childid, ArrayList unmanageNodes) {
        // Queues unmanaging of the EUM parent when no other child of it stays managed, or when
        // this child is its only child. The parent's downtime is written at once.
        ResultSet rst = null;
        boolean unmanage = false; // unmanage the parent only if none of the other childs are managed
        try {
            rst = AMConnectionPool
                    .executeQueryStmt("select PARENTID, CHILDID  from AM_EUM_PARENTCHILD_MAPPING where PARENTID IN (select PARENTID from AM_EUM_PARENTCHILD_MAPPING where CHILDID="
                            + AMSecurityUtil.parseLongtoStr(childid, false) + ")");
            int parentId = -1;
            Vector childIds = new Vector();
            while (rst.next()) {
                parentId = rst.getInt("PARENTID");
                int cId = rst.getInt("CHILDID");
                childIds.addElement("" + cId);
            }

            // With siblings A (this one), B unmanaged and C managed, managedCnt is 1, so the
            // parent stays managed.
            if (childIds.size() > 1) { // Checking all of the child nodes are
                // unmanaged
                int managedCnt = 0;
                int unManagedCnt = 0;
                for (int i = 0; i < childIds.size(); i++) {
                    String cid = "" + childIds.get(i);
                    if (!cid.equals(childid)) {
                        if (isUnManaged("" + childIds.get(i))) // the child is unmanaged
                        {
                            unManagedCnt++;
                        } else {
                            managedCnt++;
                        }
                    }
                }

                if (managedCnt == 0) {
                    unmanage = true;
                }

            } else if (childIds.size() == 1) {
                unmanage = true;
            }
            // Only a parent not yet unmanaged is queued, with the resid column alone.
            if (unmanage && parentId != -1 && (!isUnManaged(parentId + ""))) {
                unmanageNodes.add("insert into AM_UnManagedNodes(resid) values(" + parentId + ")");
                EnterpriseUtil.addUpdateQueryToFile("insert into AM_UnManagedNodes(resid) values(" + parentId + ")");
                // now update the parent's downtime data
                updateAM_MO_DowntimeDataOld(parentId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rst);
        }
    }

    // Method For Application Server Child Nodes.
    public static void unmanageChildNode(String parentid, ArrayList<String> unmanageNodes, long timestamp, int suppressAlerts) {
        // For the types in the condition and types with child types or agents, queues each child's
        // unmanage: an insert for managed children, an update of timestamp and suppress type for
        // ones already unmanaged.
        String unManage = null;

        String montypename = DBUtil.getTypeName(Integer.parseInt(parentid));
        ConfMonitorConfiguration conf = ConfMonitorConfiguration.getInstance();
        String isAgentEnabled = "NO";
        if (conf.getTypeDescription(montypename) != null) {
            isAgentEnabled = conf.getTypeDescription(montypename).getProperty("IS-AGENT-ENABLED");
        }
        if ("WEBLOGIC-server".equals(montypename) || "MSSQL-DB-server".equals(montypename) || (conf.getChildType(montypename) != null || isAgentEnabled.equalsIgnoreCase("YES") || (montypename != null && montypename.equalsIgnoreCase("RBM")))) {
            String childmonquery = "select CHILDID from AM_ManagedObject amo, AM_PARENTCHILDMAPPER apc where amo.RESOURCEID=apc.CHILDID and amo.TYPE in " + Constants.resourceTypes + " and PARENTID="
                    + Integer.parseInt(parentid);

            if ("WEBLOGIC-server".equals(montypename)) {
                childmonquery = "select CHILDID from AM_ManagedObject amo, AM_PARENTCHILDMAPPER apc where amo.RESOURCEID=apc.CHILDID and amo.TYPE ='WLS-Cluster' and PARENTID="
                        + Integer.parseInt(parentid);
            } else if ("MSSQL-DB-server".equals(montypename) && DBUtil.getGlobalConfigValueasBoolean("markDatabasesDownWhenDBServerDown")) {
                // With the database-down setting on, only database children are handled for this
                // type.
                childmonquery = "select CHILDID from AM_ManagedObject amo, AM_PARENTCHILDMAPPER apc where amo.RESOURCEID=apc.CHILDID and amo.TYPE ='DataBase' and PARENTID=" + Integer.parseInt(parentid);
            }

            ResultSet childset = null;
            try {
                childset = AMConnectionPool.executeQueryStmt(childmonquery);
                while (childset.next()) {
                    int childid = childset.getInt("CHILDID");
                    if (!(DBUtil.isUnManaged(String.valueOf(childid), false))) {
                        unManage = "insert into AM_UnManagedNodes values(" + childid + "," + timestamp + "," + suppressAlerts + ")";
                        // The same statement is not queued twice, though the sync file gets it on
                        // each call.
                        if (!unmanageNodes.contains(unManage) ) {
                        unmanageNodes.add("insert into AM_UnManagedNodes values(" + childid + "," + timestamp + "," + suppressAlerts + ")");
                    }
                        EnterpriseUtil.addUpdateQueryToFile("insert into AM_UnManagedNodes values(" + childid + "," + timestamp + "," + suppressAlerts + ")");

                        if ("MSSQL-DB-server".equals(montypename) && DBUtil.getGlobalConfigValueasBoolean("markDatabasesDownWhenDBServerDown")) {
                            // Database children write their unmanaged downtime through DBUtil,
                            // unless they are under maintenance now.
                            if(!underMaintenance(String.valueOf(childid))) {
                                DBUtil.updateAndInsertMSSQLDBUnmanagedDowntimeData(String.valueOf(childid));
                            }
                        } else {
                            updateAM_MO_DowntimeDataOld(childid);
                        }
                    }
                    else {
            			// Already unmanaged children keep their row and take the new timestamp and
            			// suppress type.
            			unManage = "UPDATE AM_UnManagedNodes SET TIMESTAMP = "+ timestamp +", SUPPRESSTYPE = "+ suppressAlerts +" WHERE RESID = "+ childid;
                        if (!unmanageNodes.contains(unManage) ) {
            	            unmanageNodes.add("UPDATE AM_UnManagedNodes SET TIMESTAMP = "+ timestamp +", SUPPRESSTYPE = "+ suppressAlerts +" WHERE RESID = "+ childid);    
                        }
            			EnterpriseUtil.addUpdateQueryToFile("UPDATE AM_UnManagedNodes SET TIMESTAMP = "+ timestamp +", SUPPRESSTYPE = "+ suppressAlerts +" WHERE RESID = "+ childid);		
                    }
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSet(childset);
            }
        }
    }

    /**
     * Check the uptime of the resource and do required maintenance action.
     */
    public static void checkMaintenanceUpTime(String resid) {
        // Ends the resource's open TYPE 3 rows now. Then it either opens an unmanaged row or
        // manages the monitor, depending on a global setting, and opens a down row if the monitor
        // is currently down.
        boolean isUnmanagedFlag = false;
        ResultSet select = null;
        resid = AMSecurityUtil.parseLongtoStr(resid, false);
        String selectQuery = "select AM_MO_DowntimeData.RESID,AM_MO_DowntimeData.DOWNTIME, AM_MO_DowntimeData.UPTIME, " 
        + "AM_MO_DowntimeData.TYPE as moType,"
        + "AM_ManagedObject.TYPE as resType from AM_MO_DowntimeData"
        +",AM_ManagedObject where AM_MO_DowntimeData.RESID= " + resid 
        + " and AM_MO_DowntimeData.UPTIME ='0' and AM_ManagedObject.RESOURCEID=AM_MO_DowntimeData.RESID and AM_MO_DowntimeData.TYPE='3' ";

        try {
            select = AMConnectionPool.executeQueryStmt(selectQuery);
            long curTime = System.currentTimeMillis();
            while (select.next()) {
                String type = select.getString("moType");
                if (type.equals("3")) {
                    // The row is matched by its exact DOWNTIME so only this open row is closed.
                    String updateQuery = "update AM_MO_DowntimeData set UPTIME=" + curTime + " where RESID = " + resid + " and UPTIME ='0' and TYPE= '3' and DOWNTIME="
                            + AMSecurityUtil.parseLongtoStr(select.getString("DOWNTIME"), false);
                    AMConnectionPool.executeUpdateStmt(updateQuery);
                    EnterpriseUtil.addUpdateQueryToFile(updateQuery);
                    FaultUtil.updateProperDowntime(Long.parseLong(resid), 1L);
                    String query = "select * from AM_UnManagedNodes where  resid='" + resid + "'";
                    ResultSet r = null;
                    try {
                        r = AMConnectionPool.executeQueryStmt(query);
                        if (r.next()) {
                            // For an unmanaged resource, a true setting keeps it unmanaged with a
                            // new TYPE 2 row from now; otherwise it is managed, which deletes its
                            // AM_UnManagedNodes row.
                            if (DBUtil.getGlobalConfigValueasBoolean("unmanage.monitor.after.maintenance")) {
                                updateQuery = "insert into AM_MO_DowntimeData (RESID,DOWNTIME,UPTIME,TYPE,REASONID) values ('" + resid + "','" + curTime + "','0','2','-1')";
                                try {
                                    AMConnectionPool.executeUpdateStmt(updateQuery);
                                    EnterpriseUtil.addUpdateQueryToFile(updateQuery);
                                    isUnmanagedFlag = true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                updateManageMonitors(null, resid);
                                getUnmanaged_nodes();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (r != null) {
                            AMConnectionPool.closeResultSet(r);
                        }
                    }
                    // Unless a TYPE 2 row was just added, a latest availability severity of "1"
                    // opens a down row from now.
                    if (!isUnmanagedFlag) {
                        String resType = select.getString("resType");
                        String availid = resid+ "_" + AMAttributesCache.getAvailabilityId(resType);
                        HashMap availEntitys = FaultUtil.getLatestEvent(availid);
                        String availstatusStr = (String) availEntitys.get("SEVERITY");
                        if (availstatusStr.equals("1")) {
                            String query1 = "insert into AM_MO_DowntimeData (RESID,DOWNTIME,UPTIME,TYPE,REASONID) values ('" + resid + "','" + curTime + "','0','1','-1')";
                            AMConnectionPool.executeUpdateStmt(query1);
                            EnterpriseUtil.addUpdateQueryToFile(query1);
                        }
                    }
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(select);
        }
    }

    public static Vector deleteMonitorsForType(String type) {
        // Deletes without alerts.
        return deleteMonitorsForType(type,false);
    }

    public static Vector deleteMonitorsForType(String type,boolean deletealerts) {
        // Returns the ids it found; an empty list means no monitor of that type and nothing is
        // deleted.
        Vector deleteMoList = DBUtil.getResIdsOfGivenResTypes(type);
        if (deleteMoList.isEmpty()) {
            // No need to go further as there is no monitor of this type
            return deleteMoList;
        }

        try {
            // A managed server tells the admin server first, then deletes locally.
            if (EnterpriseUtil.isManagedServer()) {
                EnterpriseUtil.handleDeletionInAAM(new ArrayList(deleteMoList));
            }

            deleteMO("000", deleteMoList,deletealerts);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deleteMoList;
    }

    private static Vector<String> getResourceNameforResourceIDs(Vector v){
        // Returns each resource name in single quotes for the name-keyed deletes in deleteMO. URL
        // types and types not in Constants.serverTypes are skipped, the latter by a
        // case-insensitive substring test.
        ResultSet rs = null;
        Vector<String> v2 = new Vector<String>();
        try{
            String moResourceNameQuery = "SELECT RESOURCENAME,TYPE from AM_ManagedObject where "+DataCollectionControllerUtil.getCondition("RESOURCEID", v);
            rs = AMConnectionPool.executeQueryStmt(moResourceNameQuery);
            while(rs.next()){
                String type = rs.getString("TYPE");
                if(type.equals("UrlMonitor") || type.equals("UrlSeq") || type.equals("UrlEle")){
                    continue;
                }
                else if(Constants.serverTypes.toLowerCase().indexOf(type.toLowerCase().trim())==-1){
                    continue;
                }

                String resName = rs.getString("RESOURCENAME");
                // Single quotes inside the name are doubled only for this dialect.
                if(DBQueryUtil.isPgsql())
                    resName = resName.replaceAll("'", "''");
                v2.add(new StringBuilder("'").append(resName).append("'").toString());
            }
        }
        catch(Exception exc){
            exc.printStackTrace();
        }
        finally{
            AMConnectionPool.closeResultSet(rs);
        }
        return v2;
    }

    private static Map<String, String> getParResDelTablemapForResIdCriteria() {
        // Tables deleted by the parent id list in deleteMO.
        Map<String, String> toReturn = new HashMap<String, String>();
        toReturn.put("AM_UnManagedNodes", "resid");
        toReturn.put("AM_MYFIELDS_ENTITYDATA", "RESOURCEID");
        toReturn.put("AM_MYFIELDS_LABELDATA", "RESOURCEID");
        toReturn.put("AM_MYFIELDS_LISTDATA", "RESOURCEID");
        toReturn.put("AM_MYFIELDS_TEXTDATA", "RESOURCEID");
        toReturn.put("AM_DEPENDENTMONITOR", "CHILDID");
        toReturn.put("AM_CONFIGURATION_INFO", "RESOURCEID");
        return toReturn;
    }

    private static Map<String, String> getResDeltableMapForResNameCriteria() {
        // Tables deleted by resource name in deleteMO.
        Map<String, String> toReturn = new HashMap<String, String>();
        toReturn.put("CollectData", "RESOURCENAME");
        toReturn.put("HostDetails", "RESOURCENAME");
        toReturn.put("ManagedObject", "NAME");
        toReturn.put("Node", "NAME");
        toReturn.put("TopoObject", "NAME");
        return toReturn;
    }

    private static Map<String, String> getResDeltableMapForResIdCriteria(boolean deleteAlerts) {
        // Tables deleted by the id list in deleteMO; the deleteAlerts argument does not change the
        // set.
        Map<String, String> toReturn = new HashMap<String, String>();
        toReturn.put("AM_ATTRIBUTETHRESHOLDMAPPER", "ID");
        toReturn.put("AM_ATTRIBUTEACTIONMAPPER", "ID");
        toReturn.put("AM_RCAMAPPER", "PARENTRESOURCEID");
        // A map holds one column per table, so this later put replaces PARENTRESOURCEID; deleteMO
        // adds the PARENTRESOURCEID delete separately, and does the same for AM_PARENTCHILDMAPPER
        // and AM_HOST_DRIVETYPE.
        toReturn.put("AM_RCAMAPPER", "CHILDRESOURCEID");
        toReturn.put("AM_RCARULESMAPPER", "RESOURCEID");
        toReturn.put("AM_ManagedObjectDataCollectionInfo", "RESOURCEID");
        toReturn.put("AM_ManagedObject", "RESOURCEID");
        toReturn.put("AM_Secondary_ManagedObject", "RESOURCEID");
        toReturn.put("AM_ManagedObjectData", "RESID");
        toReturn.put("AM_ManagedObjectHistoryData", "RESID");
        toReturn.put("AM_MinMaxAvgData", "RESID");
        toReturn.put("AM_MO_DowntimeData", "RESID");
        toReturn.put("AM_Tabular_MO_DowntimeData", "RESID");
        toReturn.put("AM_PARENTCHILDMAPPER", "PARENTID");
        toReturn.put("AM_PARENTCHILDMAPPER", "CHILDID");
        toReturn.put("AM_NETWORKINTERFACE", "RESID");
        toReturn.put("AM_MONITOR_ERRORS", "RESOURCEID");
        toReturn.put("AM_AssociatedExtDevices", "RESID");
        toReturn.put("AM_ATTRIBUTEACTIONSTATUS", "RESOURCEID");
        toReturn.put("AM_HEALTH_ALERTDATA", "RESID");
        toReturn.put("AM_DataCollectionConfig", "COMPONENTID");
        toReturn.put("AM_HOST_DRIVETYPE", "HOSTID");
        toReturn.put("AM_HOST_DRIVETYPE", "DRIVEID");
        toReturn.put("AM_RESOURCEPOOL_ARGS", "RESOURCEID");
        toReturn.put("AM_VM_GUESTOSMAPPING", "RESID");
        toReturn.put("AM_AssociatedExternalMonitors", "RESID");
        toReturn.put("AM_HOSTINFO", "RESOURCEID");
        toReturn.put("AM_HOSTEVENTLOGSTATUS", "RESOURCEID");
        toReturn.put("AM_EVENTLOGRESOURCESTATUS", "RESOURCEID");
        toReturn.put("AM_TABLE_CONSECUTIVE_POLLSDATA", "RESOURCEID");
        toReturn.put("AM_MONITOR_DISCOVER_INFO", "RESOURCEID");
        toReturn.put("AM_RESOLVED_HOSTS", "RESOURCEID");
        toReturn.put("AM_MONITORS_EMBED", "PRIMARYID");
        toReturn.put("AM_PREDEFINED_TEMPLATE_MAPPER", "RESOURCEID");
        toReturn.put("WM_APPLOG_PROFILE_MAPPER", "RESOURCE_ID");
        toReturn.put("AM_MILESTONES", "RESOURCEID");
        // The admin server also deletes external device, flash view and task mapping rows;
        // ExternalDeviceDetails is skipped when Constants says that add-on is present.
        if (EnterpriseUtil.isAdminServer) {
            if (!Constants.isOPMAddedInAdmin()) {
                toReturn.put("ExternalDeviceDetails", "RID");
            }
            toReturn.put("ExternalDeviceInterfaceDetails", "RID");
            toReturn.put("AM_FLASHVIEW_COORDINATES", "PARENTID");
            toReturn.put("AM_MONITORGROUP_FLASHVIEWCONFIG", "HAID");
            toReturn.put("AM_FLASHVIEW_FILTER", "HAID");
            toReturn.put("AM_TASKIDRESOURCEIDMAPPER", "RESOURCEID");
        }
        return toReturn;
    }

    // Builds one DeleteTable per table/column pair, all sharing the same IN criteria
    private static List<DeleteTable> getDeleteTableList(Map<String, String> tableMap, String inCriteria) {
        List<DeleteTable> toReturn = new ArrayList<DeleteTable>();
        for (Map.Entry<String, String> mapEntry : tableMap.entrySet()) {
            String tableName = mapEntry.getKey();
            String columnName = mapEntry.getValue();
            DeleteTable deleteTable = new DeleteTable(tableName, columnName, inCriteria);
            toReturn.add(deleteTable);
        }
        return toReturn;
    }

    public static boolean isAgentDisabled(long resid) {
		// True when the resource's agent has status 3 or -1; no agent mapping, or any exception,
		// gives false.
		ResultSet rs = null;
		try{
			boolean toreturn = false;
	        rs = AMConnectionPool.executeQueryStmt("select AGENTID from AM_RESOURCE_AGENT_MAPPING where RESOURCEID=" + resid);
	        if (rs.next()) {
	            long agentid = rs.getLong(1);
	            if (AgentUtil.getAgentStatus(agentid) == 3 || AgentUtil.getAgentStatus(agentid) == -1) {
	                return true;
	            }
	        }
	        return toreturn;
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
        return false;
    }

    // Checks whether the resource is of one of the EUM types.
    public static boolean getIsEUMId(String resId){
    	// A non-numeric id fails parseLong inside the try and gives false.
    	ResultSet rs	=	null;
    	String eumTypes	=	Constants.resourceTypesEUM;
    	boolean toreturn = false;
    	try{
    		String qry		=	"select RESOURCEID from AM_ManagedObject where RESOURCEID="+Long.parseLong(resId)+" and TYPE in "+eumTypes;
    		rs	=	AMConnectionPool.executeQueryStmt(qry);
    		if(rs.next()){
    			toreturn = true;
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}finally{
    		AMConnectionPool.closeResultSet(rs);
    	}
    	return toreturn;
    }

	public static boolean deleteMonitor(String[] resourceid, HttpServletRequest request) throws Exception {
		
		// Deletes the given monitors and any agents named in the request's "selectagent"
		// parameter. The request must not be null even with a null id array, since its parameters
		// are read after this block.
		if (resourceid != null)
		{
		    	DiscoveryUtil discoveryUtil = new DiscoveryUtil();
        		discoveryUtil.deleteMonitorsFromDependencyMapAndUpdateMap(resourceid);
			List<String> resList = new ArrayList<String>(Arrays.asList(resourceid));
			int userId = DelegatedUserRoleUtil.getLoginUserid(request);
			// A delegated admin can only delete ids that DelegatedUserRoleUtil lists for them; the
			// rest are dropped.
			if(DBUtil.isDelegatedAdminEnabled() && DelegatedUserRoleUtil.isDelegatedAdmin(String.valueOf(userId))){
				Vector<String> resources = DelegatedUserRoleUtil.getResIDsForUser(request);
				resList.retainAll(resources);
				resourceid =  resList.toArray(new String[0]);
			}
			for(String currResId : resourceid)
			{
				try
				{
					// A single invalid id makes the whole call return false; with several, the bad
					// one is dropped and the rest go on.
					Long.parseLong(currResId);
				}
				catch(Exception e )
				{
					e.printStackTrace();
					if(resList.size()==1)
					{
						return false;
					}
					else
					{
						resList.remove(currResId);
						continue;
					}
				}
				// Caches, native list entries and type-specific cached sessions are cleared before
				// the rows are deleted.
				AMAttributesCache.removeRealTimeAttrValues(Integer.parseInt(currResId));
				AMAttributesCache.clearExchangeRateRawValuesCache(currResId);
				AMAttributesCache.removeFromProcessMaintenanceCache(currResId);
				AMAttributesCache.removeFromProcessUnManagedCache(currResId);
				removefromNativeList(currResId);
				String monType = DBUtil.getTypeName(Integer.valueOf(currResId));
					if("WebSphere-server".equalsIgnoreCase(monType)){
						removeWASConnectionCache(Integer.parseInt(currResId));
					}
					if("SNMP".equalsIgnoreCase(monType))
					{
						ResultSet rs=null;
							try
							{
								String host=null;
								String port=null;
								// For SNMP monitors the target address and port are read so their
								// USM entry can be cleared.
								String query="select TARGETADDRESS, PORTNO  from InetService,  AM_ManagedObject where AM_ManagedObject.RESOURCENAME = InetService.NAME and AM_ManagedObject.RESOURCEID="+Integer.parseInt(currResId);
								rs=AMConnectionPool.executeQueryStmt(query);
								if(rs.next())
								{
									host=rs.getString(1);
									port=rs.getString(2);
								}

								if(host!=null && port!=null)
								{
									DiagnosticsUtil diagUtil=new DiagnosticsUtil();
									diagUtil.clearUSMEntry(host,Integer.parseInt(port));
								}

							}
							catch(Exception ex)
							{
								AMLog.debug("Exception wjile clearing usm entries"); ex.printStackTrace();
							}
							finally
							{
								AMConnectionPool.closeResultSet(rs);
							}
					}
			}
			// The array is rebuilt from the filtered list, so dropped and invalid ids are not
			// deleted.
			resourceid=resList.toArray(new String[0]);
		}
		String[] rbmAgents= request.getParameterValues("selectagent");
		Properties p=new Properties();
		String group=request.getParameter("group");
		if(rbmAgents != null && rbmAgents.length > 0)
		{
			for(int i=0;i<rbmAgents.length;i++)
			{
				Long agentId =  -1l;
				try
				{
					agentId = Long.parseLong(rbmAgents[i]);
				}
				catch(Exception e )
				{
					e.printStackTrace();
					// A single invalid agent id returns false; with several, it is skipped.
					if(rbmAgents.length==1)
					{
						return false;
					}
					continue;
				}
				AgentUtil.deleteAgent(agentId);
			}
		}

		try{
					try
					{
						if (resourceid != null && Constants.sqlManager == false) {
							// The application side may return a different array, which replaces
							// the ids for the rest of the deletion.
							resourceid = (String[]) ApmInsightMOManager.updateApmInsightMOState(resourceid, ResponseCode.DELETE_AGENT);
							if(EnterpriseUtil.isManagedServer()){
								String instanceIdsString = StringUtils.getAsCSV(resourceid, false);
								EnterpriseUtil.addUpdateQueryToFile(SQLQueryAPI.getSQLString("delete.apm_instances.by_resourceid", new Object[]{instanceIdsString}));
							}
						}
					}
					catch(Exception exc1)
					{
						exc1.printStackTrace();
						AMLog.debug("DataCollectionController : deleteMO : ERROR Thrown when updateApmInsightMOState CALLED :"+exc1.getMessage());
					}
			String[] fdresourceid=new String[0];
			ResultSet rs1=null;
			StringBuilder hostid=new StringBuilder();
			if (resourceid != null) {
					for (int i = 0; i < resourceid.length; i++) {
						long parsedResourceId = Long.parseLong(resourceid[i]);
						hostid.append(parsedResourceId).append(",");
					}
			}
			if(hostid.length()>1){
				hostid.setLength(hostid.length()-1);
				ArrayList fdresids=new ArrayList();
				// Finds file, directory and script children mapped to the deleted hosts so they
				// are deleted under their own types.
				String qry="select pcm.CHILDID from AM_PARENTCHILDMAPPER pcm,AM_ManagedObject mo,AM_SCRIPTHOST_MAPPER smap  where pcm.PARENTID in("+hostid.toString()+") and pcm.CHILDID=smap.SCRIPTID and smap.SCRIPTID=mo.RESOURCEID and (mo.TYPE='file' OR mo.TYPE='directory' OR mo.TYPE='Script Monitor')";
				try
				 	{
					rs1 = AMConnectionPool.executeQueryStmt(qry);
		
						while(rs1.next()){
							
								fdresids.add(rs1.getString(1));
							}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
		
					finally
					{
						AMConnectionPool.closeResultSet(rs1);
					}
				
				if(fdresids.size()>0)
				{
					fdresourceid=(String[]) fdresids.toArray(new String[0]);
				}
						if (fdresourceid.length > 0)
					{
						com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil.deleteMonitor(fdresourceid,p,"File System Monitor");
						com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil.deleteMonitor(fdresourceid,p,"Script Monitor");
					}
			}	
			
			// Without a "group" parameter the request's "type" names the type; otherwise the group
			// value is passed.
			if(group==null && resourceid!=null && resourceid.length>0)
			{
				com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil.deleteMonitor(resourceid,p,request.getParameter("type"));

			}
			else if(resourceid!=null && resourceid.length>0)
			{
				com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil.deleteMonitor(resourceid,p,group);
			}
			
			// For this hypervisor type only the first id's event rows are removed.
			if("VMWare ESX/ESXi".equalsIgnoreCase(request.getParameter("type"))) {
				deleteEntriesOfLatestEvents(Long.valueOf(resourceid[0]));
			}
			if("VeeamEnterpriseManager".equals(request.getParameter("type"))) {
				VeeamDataCollector.removeSessionFromCache(Long.valueOf(resourceid[0]));
			}
			if(resourceid != null){
				int resourceLength = resourceid.length;
				if(resourceid != null && resourceLength > 0){
					JSONArray jsArr = new JSONArray();
					for (int i=0; i< resourceLength; i++){
							jsArr.put(resourceid[i]);
						}
						if(jsArr != null){
							// Removes the deleted monitors from admin monitor groups used for
							// dependency.
							DBUtil.deleteMonitorsAssociatedToAdminMGForDependency(jsArr);
						}	
					}
			}
			try
			{
				APMInsightCacheAPI.removeFromCacheWithNS("APMINSIGHT_APP_CREATION");
				APMInsightCacheAPI.removeFromCacheWithNS("APMINSIGHT_INS_CREATION");
				APMInsightServerUtil.updateAppInsCacheAfterMonDeletion();
			}
			catch(Exception e)
			{
				AMLog.debug("[DataCollectionController] :: [deleteMO] Exception occured while updating cache for Application/Instance name while deletion cache info.Error Message ::"+e);
			}

			StartUtil.printStr("Finished the deletion.....");
		}
		catch (Throwable e){
			e.printStackTrace();
		}
		return true;
	}

	public static void deleteEntriesOfLatestEvents(long resourceId) {
		// Removes the resource's rows from both event tables; a failure is logged, and both
		// statements are closed in finally.
		PreparedStatement ps1 = null, ps2 = null;
		try {
			ps1 = AMConnectionPool.getConnection().prepareStatement("DELETE FROM AM_VMWARE_EVENTS WHERE RESOURCEID= ? ");
			ps2 = AMConnectionPool.getConnection().prepareStatement("DELETE FROM AM_CONFIGURED_EVENTS WHERE RESOURCEID= ? ");
			ps1.setLong(1, resourceId);
			ps2.setLong(1, resourceId);
			ps1.executeUpdate();
			ps2.executeUpdate();
		} catch (Exception e) {
			AMLog.debug("Error while deleting Latest Event entries for resourceId ==> "+resourceId);
			e.printStackTrace();
		}finally {
			AMConnectionPool.closePreparedStatement(ps1);
			AMConnectionPool.closePreparedStatement(ps2);
		}
	}

	public static void removeWASConnectionCache(int resourceid)
    {
        // Calls the static removeWASConnectionCache(int) of the collector class named in the
        // string through reflection; a missing class or method is logged and not thrown.
        try {
            Class cls = Class.forName("com.me.apm.server.websphere.datacollection.WASDataCollector");
            Class[] argTypes = new Class[]{int.class};
            Method removeWASConnectionCache
                    = cls.getDeclaredMethod("removeWASConnectionCache", argTypes);
            Object[] mainArgs = {resourceid};
            removeWASConnectionCache.invoke(null, mainArgs);
        } catch (ClassNotFoundException | IllegalAccessException | InvocationTargetException | NoSuchMethodException ex) {
            AMLog.debug("Error while invoking WASDataCollector.removeWASConnectionCache()");
        }
    }

	public static void deleteEntriesinDatastoreMapper(long resourceId) {
		// Removes datastore mappings whose DS_UUID equals the resource's RESOURCENAME.
		PreparedStatement ps1 = null;
		try {
			ps1 = AMConnectionPool.getConnection().prepareStatement(
					"DELETE FROM AM_DATASTORE_RESOURCE_MAPPING WHERE DS_UUID IN (SELECT RESOURCENAME FROM AM_ManagedObject WHERE RESOURCEID=?)");
			ps1.setLong(1, resourceId);
			ps1.executeUpdate();
		} catch (Exception e) {
			AMLog.debug("Error while deleting datastore entries for resourceId ==> "+resourceId);
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps1);
		}
	}

	public static void syncMonitorErrorsTable(Long resourceId){
		// Writes only to the sync file; the callers add the matching local update to their own
		// batch.
		EnterpriseUtil.addUpdateQueryToFile("update AM_MONITOR_ERRORS set ERROR_TYPE=?,ERROR_MESSAGE=? where RESOURCEID=?", new String[] {"2","am.datacollection.managed",String.valueOf(resourceId)} , new String[] {"long","string","long"});
	}

	public static StringBuilder getInfoForLoggingMODeletion(String resID, String userName, boolean isConsolidated){
		
		// Builds the deletion log text for one resource. The separator is "  |  " when
		// consolidated, a newline when there is no parent, and "  |  " again when the user is
		// empty or the enterprise system user, which wins over the others.
		StringBuilder info = new StringBuilder("");
		String separator = isConsolidated ? "  |  " : "  \n  ";
		ResultSet rs = null;
			PreparedStatement ps = null;
		try
		{
			String parentID = String.valueOf(ParentChildRelationalUtil.getParentResourceID(Long.parseLong(resID),true));
			if(parentID.equals("-1")) 
			{
				separator = "\n";
			}

			if("".equals(userName) || userName.equals("systemadmin_enterprise") )			{
				separator = "  |  ";
			}

			String query = "SELECT RESOURCENAME, TYPE, DISPLAYNAME, CREATIONTIME FROM AM_ManagedObject where RESOURCEID = ?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, AMSecurityUtil.parseLong(resID));
			rs = AMConnectionPool.executeQuery(ps);
		
			if(rs.next())
			{
				// Output looks like "Resource ID : 10001  |  Resource Name : ... | Creation time :
				// ...", with the same separator between fields.
				info.append("Resource ID : "+ resID + separator +
					"Resource Name : " + rs.getString("RESOURCENAME") + separator + 
					"Resource type : " +rs.getString("TYPE") +	separator +
					"Display name : " + rs.getString("DISPLAYNAME") + separator + 
					"Creation time : " + FormatUtil.formatDT(String.valueOf(rs.getLong("CREATIONTIME"))));
			}

			if(!"".equals(userName)){
				info.append(separator + 
					"Deleted By : " + userName);
			}

			// A child resource also gets its parent's id, name and type.
			if(!parentID.equals("-1")){
				info.append(separator + 
					"Parent ID : "+parentID + separator +
					"Parent Name : "+DBUtil.getResourceNameFromId(parentID) + separator +
					"Parent Type : "+DBUtil.getTypeName(Integer.parseInt(parentID)));
			}
			
		}

		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}

		return info;
	}

	 public static void cleanUpDowntimeSchedule() {
	        // Deletes one-time maintenance tasks whose every window ended more than the cleanup
	        // period ago, 180 days unless the global config value sets another. A task with
	        // windows that ended 200 and 100 days ago is kept, because the 100-day one is inside
	        // the period.
	        ResultSet rs = null;
	        try {
	            ArrayList<Long> taskIdList = new ArrayList<Long>();
	            int cleanUpInterval = 180;
	            if (DBUtil.hasGlobalConfigValue("downtime.schedule.cleanup.period")) {
	                cleanUpInterval = Integer.parseInt(DBUtil.getGlobalConfigValue("downtime.schedule.cleanup.period"));
	            }
	            // The default query uses EXTRACT(EPOCH ...) and now(); the dialect checked next
	            // gets DATEDIFF_BIG instead.
	            String query = "SELECT DISTINCT(TASKID) FROM AM_CUSTOMMAINTENANCE WHERE (EXTRACT(EPOCH FROM (now()- INTERVAL '" + cleanUpInterval + " days'))*1000) > (EXTRACT(EPOCH FROM ENDTIME) * 1000) " +
	                    "AND TASKID NOT IN (SELECT DISTINCT(TASKID) FROM AM_CUSTOMMAINTENANCE WHERE (EXTRACT(EPOCH FROM (now()- INTERVAL '" + cleanUpInterval + " days'))*1000) <= (EXTRACT(EPOCH FROM ENDTIME) * 1000))";
	            if (DBQueryUtil.isMssql()) {
	                query = "SELECT DISTINCT(TASKID) FROM AM_CUSTOMMAINTENANCE WHERE DATEDIFF_BIG(MILLISECOND, '1970-01-01',GETDATE()-" + cleanUpInterval + ") > DATEDIFF_BIG(MILLISECOND, '1970-01-01',ENDTIME) " +
	                        "AND TASKID NOT IN (SELECT DISTINCT(TASKID) FROM AM_CUSTOMMAINTENANCE WHERE DATEDIFF_BIG(MILLISECOND, '1970-01-01',GETDATE()-" + cleanUpInterval + ") <= DATEDIFF_BIG(MILLISECOND, '1970-01-01',ENDTIME))";
	            }
	            rs = AMConnectionPool.executeQueryStmt(query);
	            while (rs.next()) {
	                long id = rs.getLong("TASKID");
	          // A managed server deletes only tasks whose ids are at or above
	          // EnterpriseUtil.RANGE.
	          if(EnterpriseUtil.isManagedServer){ 
	              if(id>=EnterpriseUtil.RANGE){
	                    taskIdList.add(id);
	                } 
	            }
	                else{
	                    taskIdList.add(id);
	                }
	            }
	            if (!taskIdList.isEmpty()) {
	                // Audited before deletion, since the audit reads the task rows through
	                // getDowntimeList.
	                auditDowntimeSchedulersForDelete(taskIdList);
	                int configId = -1;
	                for(int i =0;i<taskIdList.size();i++){
	                    configId = taskIdList.get(i).intValue();
	                DelegatedUserRoleUtil.deleteEntryFromConfigUserTable(configId,5);
	                }
	                // "[4, 9]" becomes "4,9" for the IN lists.
	                String taskIds = taskIdList.toString().replace("[", "").replace("]", "").replace(" ", "");
	                AMConnectionPool.executeUpdateStmt("DELETE FROM AM_TASKIDRESOURCEIDMAPPER WHERE TASKID IN ( " + taskIds + " )");
	                AMConnectionPool.executeUpdateStmt("DELETE FROM AM_CUSTOMMAINTENANCE WHERE TASKID IN ( " + taskIds + " )");
	                AMConnectionPool.executeUpdateStmt("DELETE FROM AM_MAINTENANCECONFIG WHERE TASKID IN ( " + taskIds + " )");
	            	AMConnectionPool.executeUpdateStmt("DELETE FROM AM_DOWNTIME_USER_TABLE WHERE TASKID IN ( " + taskIds + " )");
	                // Refreshes the mapped resource list so removed tasks no longer count.
	                updateMaintenanceTable();
	                AMLog.maintenanceAudit("DataCollectionControllerUtil :: cleanUpDowntimeSchedule() - deleted downtimes are " + taskIdList);
	                // The admin server also syncs the deletion and removes user mappings for each
	                // task in one batch.
	                if(EnterpriseUtil.isAdminServer()){
					      try
					       {
					            DowntimeScheduleUtil.handleMASSYNCHDETAILS(taskIds, "delete",null);
					            }catch(Exception ee)
					       {
					            ee.printStackTrace();
					       }
					       	PreparedStatement todelete = null;
					   try
				       {
				            todelete = AMConnectionPool.getPreparedStatement("delete from AM_MAINTENANCETASK_USER_MAPPING where TASKID=?");
				            for (Long l: taskIdList) {
					              long taskID = l;
                                  todelete.setInt(1, (int)taskID);
                                  todelete.addBatch();
                              }
                              AMConnectionPool.executeBatchandClose(todelete);
		                           }
		                catch (Exception e) {
		                            e.printStackTrace();
		                          }
		                finally {
		                AMConnectionPool.closePreparedStatement(todelete);
		                           }
				            }
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	            AMLog.maintenanceAudit("DataCollectionControllerUtil :: cleanUpDowntimeSchedule() - Error occured while executing cleanup queries. Error message is : " + e.getMessage());
	        } finally {
	            AMConnectionPool.closeResultSet(rs);
	        }

	    }

	private static void removefromNativeListCache(String resourceid)
	{
		// Removes the id from the cached native list; a managed server also stores the new count.
		ArrayList native_ids =  Constants.getNative_ids();
		if(native_ids !=null && native_ids.contains(resourceid)){
			native_ids.remove(resourceid);
			   if(EnterpriseUtil.isManagedServer)
			    {
			    Constants.setCurrentNativeMonitors(native_ids.size());
			    }
			Constants.setNative_ids(native_ids);
		}
		
	}

	// resets the AM_GLOBALCONFIG diagnostics entries that point to the resource and drops it from the native list
		public static void removefromNativeList(String resourceid)
		{
			// Every diagnostics config entry whose value is this id is set to "-1", and the id is
			// removed from the cached native list.
			String name="";
			PreparedStatement ps=null;
			ResultSet rs=null;
			
			try {
				String query="select NAME from AM_GLOBALCONFIG where NAME like 'am.diagnostics.%' and VALUE = ?";
				ps=AMConnectionPool.getPreparedStatement(query);
				ps.setString(1, resourceid);
				rs=AMConnectionPool.executeQuery(ps);
				while(rs.next())
				{
					name=rs.getString("NAME");
					DBUtil.updateGlobalConfigValue(name, "-1");
					removefromNativeListCache(resourceid);
					
				}
				
			} catch (Exception e) {
				
					e.printStackTrace();
				
			}
			finally
			{
				AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
			}
			
		}

		/***********Passing the task IDs which are deleted to get the downtime list*****************/
		private  static void auditDowntimeSchedulersForDelete(ArrayList<Long> taskIdList) {
			// Reads the deleted tasks' rows through getDowntimeList, filtered by their ids,
			// converts them for display and writes the audit under the cleanup source.
			ArrayList downTimeDatagettingDeleted=null;
			  String sourceOfAuditAction="am.downtimeschedule.cleanup";
			  
				 String[] id=new String[taskIdList.size()];
				 for(int i=0;i<taskIdList.size();i++){
					
			            id[i] = String.valueOf(taskIdList.get(i));
				 }
				if (id != null) {
					downTimeDatagettingDeleted = getDowntimeList("", new Vector<String>(Arrays.asList(id)));
					if(downTimeDatagettingDeleted!=null && !downTimeDatagettingDeleted.isEmpty()){
						downTimeDatagettingDeleted = DowntimeScheduleUtil.convertTo18N(downTimeDatagettingDeleted);
					}
				}
				try {
					DowntimeScheduleUtil.downtimeScheduleAuditDelete(id,downTimeDatagettingDeleted,sourceOfAuditAction);
				} catch(Exception e) {
					e.printStackTrace();
				}
			
		}

    // Returns those of the given resources that are in a maintenance window right now, either directly or through a
    // parent group, and records the window details of each in messageTableForEndTime
    public static List<Long> checkMaintenanceStatusForResourceIds(List<String> resIds) {

        // Returns the given ids that are in a window, and the parents found for them, adding
        // children whose parent is in one. Unlike underMaintenance it writes no downtime and no
        // messageTable entries.
        ResultSet rs = null;
        List<Long> maintenanceResIds = new ArrayList();
        // A non-numeric id throws here, before the try, and reaches the caller.
        List<Long> longResIds = resIds.stream().map(Long::parseLong).collect(Collectors.toList());
        try {
            if (maintenanceTable.isEmpty()) {
                return maintenanceResIds;
            }
            // Points to the same list as longResIds, so the parent ids added below grow the list
            // that was passed in.
            List<Long> resourceIdsAndParentIds = longResIds;
            // Parent rows for the given ids, excluding Process and Service resources.
            String querysubgroup = "select PARENTID ,RESOURCEID ,CREATIONTIME ,ATTRIBUTEID, RESOURCETYPE from AM_ATTRIBUTES,AM_ManagedObject "
                    + "left outer join AM_PARENTCHILDMAPPER on RESOURCEID=CHILDID where AM_ManagedObject.RESOURCEID IN "
                    + DBUtil.getInConditonQueryfromListLong(resourceIdsAndParentIds)
                    + " and AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE and (AM_ATTRIBUTES.TYPE=2 or AM_ATTRIBUTES.ATTRIBUTEID=731) and AM_ATTRIBUTES.RESOURCETYPE not in ('Process','Service')";
            HashMap<Long, Set<Long>> resIdVsParentGroup = new HashMap<Long, Set<Long>>();
            rs = AMConnectionPool.executeQueryStmt(querysubgroup);
            try {
                while (rs.next()) {
                    long resourceId = rs.getLong("RESOURCEID");
                    // getLong gives 0 for a NULL PARENTID, so a resource without a parent records
                    // 0 as its parent.
                    long parentId = rs.getLong("PARENTID");
                    Set<Long> resId = resIdVsParentGroup.get(resourceId);
                    if (resId == null) {
                        resId = new HashSet<Long>();
                        resId.add(parentId);
                    } else {
                        if (!resId.contains(resourceId)) {
                            resId.add(parentId);
                        }
                    }
                    resIdVsParentGroup.put(resourceId, resId);
                    if (!resourceIdsAndParentIds.contains(parentId)) {
                        resourceIdsAndParentIds.add(parentId);
                    }
                }
            } finally {
                AMConnectionPool.closeResultSet(rs);
            }

            String timezone = null;
            Long resourceid = null;
            boolean undermaintenance = false;
            String query = "select AM_TASKIDRESOURCEIDMAPPER.TASKID, AM_TASKIDRESOURCEIDMAPPER.RESOURCEID as RESID, "
                    + "AM_MAINTENANCECONFIG.TASKNAME, AM_MAINTENANCECONFIG.TASKDESCRIPTION, AM_MAINTENANCECONFIG.TYPE, "
                    + "AM_MAINTENANCECONFIG.TIMEZONE as TIMEZONE, AM_DAILYMAINTENANCE.STARTTIME as DAILY_STARTTIME, "
                    + "AM_DAILYMAINTENANCE.ENDTIME as DAILY_ENDTIME, AM_DAILYMAINTENANCE.EFFECTFROMTIME as DAILY_EFFECTFROMTIME, "
                    + "AM_WEEKLYMAINTENANCE.STARTDAY as WEEKLY_STARTDAY, AM_WEEKLYMAINTENANCE.STARTTIME as WEEKLY_STARTTIME, "
                    + "AM_WEEKLYMAINTENANCE.ENDDAY as WEEKLY_ENDDAY, AM_WEEKLYMAINTENANCE.ENDTIME as WEEKLY_ENDTIME, "
                    + "AM_CUSTOMMAINTENANCE.STARTTIME as CUSTOM_STARTTIME, AM_CUSTOMMAINTENANCE.ENDTIME as CUSTOM_ENDTIME from "
                    + "AM_TASKIDRESOURCEIDMAPPER, AM_MAINTENANCECONFIG left outer join AM_DAILYMAINTENANCE on AM_DAILYMAINTENANCE.TASKID = "
                    + "AM_MAINTENANCECONFIG.TASKID left outer join AM_WEEKLYMAINTENANCE on AM_WEEKLYMAINTENANCE.TASKID = "
                    + "AM_MAINTENANCECONFIG.TASKID left outer join AM_CUSTOMMAINTENANCE on AM_CUSTOMMAINTENANCE.TASKID = "
                    + "AM_MAINTENANCECONFIG.TASKID where AM_MAINTENANCECONFIG.TASKID=AM_TASKIDRESOURCEIDMAPPER.TASKID "
                    + "and AM_MAINTENANCECONFIG.STATUS=1 "
                    + "and AM_MAINTENANCECONFIG.TYPE not in('4') and (AM_TASKIDRESOURCEIDMAPPER.RESOURCEID IN "
                    + DBUtil.getInConditonQueryfromListLong(resourceIdsAndParentIds) + ") order by AM_TASKIDRESOURCEIDMAPPER.TASKID";
            rs = AMConnectionPool.executeQueryStmt(query);
            // Never read from the database here, so it stays 0 and the start-time branches always
            // use the window or effective-from time.
            long creationtime = 0;
            try {
                while (rs.next()) 
									{
                            Hashtable h = new Hashtable();
                            timezone = rs.getString("TIMEZONE");
                            resourceid = rs.getLong("RESID");
                            // A resource already found in a window is skipped for later rows.
                            if (maintenanceResIds.contains(resourceid))
                                ;
                            else {
                                Calendar calendar = CalendarUtil.computeCurrentTime(timezone);
                                if (rs.getInt("TYPE") == 1) {
                                    try {
                                        if (rs.getTimestamp("DAILY_EFFECTFROMTIME").getTime() < calendar.getTimeInMillis()) {
                                            Calendar calendar1 = java.util.Calendar.getInstance();
                                            Calendar calendar2 = java.util.Calendar.getInstance();
                                            Time starttime = rs.getTime("DAILY_STARTTIME");
                                            Time endtime = rs.getTime("DAILY_ENDTIME");
                                            // Same daily window rules as underMaintenance; 22:00
                                            // to 06:00 at 03:00 gives yesterday 22:00 to today
                                            // 06:00.
                                            calendar1.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), starttime.getHours(), starttime.getMinutes(), 0);
                                            if (starttime.getHours() > endtime.getHours()) {

                                                if (endtime.getHours() > calendar.get(Calendar.HOUR_OF_DAY) || (endtime.getHours() == calendar.get(Calendar.HOUR_OF_DAY) && endtime.getMinutes() >= calendar.get(Calendar.MINUTE))) {
                                                    calendar1.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE) - 1, starttime.getHours(), starttime.getMinutes(), 0);
                                                    calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), endtime.getHours(), endtime.getMinutes(), 0);
                                                } else {
                                                    calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE) + 1, endtime.getHours(), endtime.getMinutes(), 0);
                                                }
                                            } else if (starttime.getHours() == endtime.getHours()) {
                                                if (starttime.getMinutes() > endtime.getMinutes()) {
                                                    if (starttime.getHours() > calendar.get(Calendar.HOUR_OF_DAY) || (starttime.getHours() == calendar.get(Calendar.HOUR_OF_DAY) && starttime.getMinutes() > calendar.get(Calendar.MINUTE))) {
                                                        calendar1.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE) - 1, starttime.getHours(), starttime.getMinutes(), 0);
                                                        calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), endtime.getHours(), endtime.getMinutes(), 0);
                                                    } else {
                                                        calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE) + 1, endtime.getHours(), endtime.getMinutes(), 0);
                                                    }
                                                } else {
                                                    calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), endtime.getHours(), endtime.getMinutes(), 0);
                                                }
                                            } else {
                                                calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), endtime.getHours(), endtime.getMinutes(), 0);
                                            }
                                            calendar1.set(Calendar.MILLISECOND, 0);
                                            calendar2.set(Calendar.MILLISECOND, 0);
                                            // Inclusive test; a hit stores the window under the
                                            // Long id in messageTableForEndTime.
                                            if (calendar1.getTimeInMillis() <= calendar.getTimeInMillis() && calendar2.getTimeInMillis() >= calendar.getTimeInMillis()) {
                                                undermaintenance = true;
                                                Hashtable table = h;
                                                if (messageTableForEndTime.containsKey(resourceid)) {
                                                    messageTableForEndTime.remove(resourceid);

                                                }
                                                if (rs.getTimestamp("DAILY_EFFECTFROMTIME").getTime() < calendar1.getTimeInMillis()) {
                                                    if (creationtime < calendar1.getTimeInMillis()) {
                                                        if (timezone != null && !"null".equals(timezone)) {
                                                            java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                            formatter.setTimeZone(TimeZone.getTimeZone(timezone));
                                                            formatter.parse(new Timestamp(calendar1.getTimeInMillis()).toString());
                                                            formatter.setTimeZone(TimeZone.getDefault());
                                                            table.put("StartTime", formatter.getCalendar().getTimeInMillis());
                                                            table.put("StartTimeInSelectedTimezone", new Long(calendar1.getTimeInMillis()));
                                                        } else {
                                                            table.put("StartTime", new Long(calendar1.getTimeInMillis()));
                                                        }
                                                    } else {
                                                        table.put("StartTime", creationtime);
                                                    }
                                                } else if (rs.getTimestamp("DAILY_EFFECTFROMTIME").getTime() < creationtime) {
                                                    table.put("StartTime", creationtime);
                                                } else {
                                                    if (timezone != null && !"null".equals(timezone)) {
                                                        java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                        formatter.setTimeZone(TimeZone.getTimeZone(timezone));
                                                        formatter.parse(rs.getTimestamp("DAILY_EFFECTFROMTIME").toString());
                                                        formatter.setTimeZone(TimeZone.getDefault());
                                                        table.put("StartTime", formatter.getCalendar().getTimeInMillis());
                                                        Long storedTime = rs.getTimestamp("DAILY_EFFECTFROMTIME").getTime();
                                                        table.put("StartTimeInSelectedTimezone", storedTime);
                                                    } else {
                                                        table.put("StartTime", rs.getTimestamp("DAILY_EFFECTFROMTIME").getTime());
                                                    }

                                                }
                                                table.put("EndTime", new Long(calendar2.getTimeInMillis()));
                                                table.put("TaskName", rs.getString("TASKNAME"));
                                                table.put("TimeZone", timezone != null && !"null".equals(timezone) ? timezone : "");
                                                table.put("TaskDescription", rs.getString("TASKDESCRIPTION"));
                                                messageTableForEndTime.put(resourceid, table);

                                            }

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (rs.getInt("TYPE") == 2) {
                                    try {
                                        // The weekly branch fills h with day names first and
                                        // replaces the table before storing, so the stored window
                                        // has no day keys.
                                        Hashtable table = h;
                                        table.put("Sunday", "1");
                                        table.put("Monday", "2");
                                        table.put("Tuesday", "3");
                                        table.put("Wednesday", "4");
                                        table.put("Thursday", "5");
                                        table.put("Friday", "6");
                                        table.put("Saturday", "7");
                                        Calendar calendar1 = java.util.Calendar.getInstance();
                                        Calendar calendar2 = java.util.Calendar.getInstance();
                                        Calendar calendar3 = java.util.Calendar.getInstance();
                                        Calendar calendar4 = java.util.Calendar.getInstance();
                                        Time starttime = rs.getTime("WEEKLY_STARTTIME");
                                        Time endtime = rs.getTime("WEEKLY_ENDTIME");
                                        String startday = rs.getString("WEEKLY_STARTDAY");
                                        String endday = rs.getString("WEEKLY_ENDDAY");
                                        int startday_int = Integer.parseInt((String) table.get(startday));
                                        int endday_int = Integer.parseInt((String) table.get(endday));
                                        calendar1.set(Calendar.DAY_OF_WEEK, startday_int);
                                        calendar1.set(Calendar.HOUR_OF_DAY, starttime.getHours());
                                        calendar1.set(Calendar.MINUTE, starttime.getMinutes());
                                        calendar1.set(Calendar.SECOND, starttime.getSeconds());
                                        calendar1.set(Calendar.MILLISECOND, 0);
                                        calendar2.set(Calendar.DAY_OF_WEEK, endday_int);
                                        calendar2.set(Calendar.HOUR_OF_DAY, endtime.getHours());
                                        calendar2.set(Calendar.MINUTE, endtime.getMinutes());
                                        calendar2.set(Calendar.SECOND, endtime.getSeconds());
                                        calendar2.set(Calendar.MILLISECOND, 0);
                                        // A window whose start falls after its end moves its end a
                                        // week later, and one-week-back copies catch a window
                                        // still open from last week.
                                        if (calendar1.getTimeInMillis() > calendar2.getTimeInMillis()) {
                                            calendar2.add(Calendar.DATE, 7);
                                        }
                                        calendar3 = (Calendar) calendar1.clone();
                                        calendar4 = (Calendar) calendar2.clone();
                                        Calendar calendar5 = calendar3;
                                        calendar3.add(Calendar.DATE, -7);
                                        Calendar calendar6 = calendar4;
                                        calendar4.add(Calendar.DATE, -7);
                                        boolean thisweek = true;

                                        if (calendar1.getTimeInMillis() <= calendar.getTimeInMillis() && calendar2.getTimeInMillis() >= calendar.getTimeInMillis()) {
                                            undermaintenance = true;
                                            AMLog.debug("UNDER MAINTENANCE : For the Monitor : " + resourceid + "  started @ " + calendar1.getTime() + "," + calendar1.getTimeInMillis() + " and completed @ " + calendar2.getTime() + "," + calendar2.getTimeInMillis());
                                        } else if (calendar3.getTimeInMillis() <= calendar.getTimeInMillis() && calendar4.getTimeInMillis() >= calendar.getTimeInMillis()) {
                                            undermaintenance = true;
                                            AMLog.debug("UNDER MAINTENANCE : For the Monitor : " + resourceid + "  started @ " + calendar3.getTime() + "," + calendar3.getTimeInMillis() + " and completed @ " + calendar4.getTime() + "," + calendar4.getTimeInMillis());
                                            thisweek = false;
                                        }
                                        if (undermaintenance) {
                                            try {
                                                table = new Hashtable();
                                                if (messageTableForEndTime.containsKey(resourceid)) {
                                                    messageTableForEndTime.remove(resourceid);
                                                }
                                                if (thisweek) {
                                                    if (calendar1.getTimeInMillis() < creationtime) {
                                                        table.put("StartTime", creationtime);
                                                    } else if (timezone != null && !"null".equals(timezone)) {
                                                        java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                        formatter.setTimeZone(TimeZone.getTimeZone(timezone));
                                                        formatter.parse(new Timestamp(calendar1.getTimeInMillis()).toString());
                                                        formatter.setTimeZone(TimeZone.getDefault());
                                                        table.put("StartTime", formatter.getCalendar().getTimeInMillis());
                                                        table.put("StartTimeInSelectedTimezone", new Long(calendar1.getTimeInMillis()));
                                                    } else {
                                                        table.put("StartTime", new Long(calendar1.getTimeInMillis()));
                                                    }
                                                    table.put("EndTime", new Long(calendar2.getTimeInMillis()));
                                                } else {
                                                    if (calendar3.getTimeInMillis() < creationtime) {
                                                        table.put("StartTime", creationtime);
                                                    } else if (timezone != null && !"null".equals(timezone)) {
                                                        java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                        formatter.setTimeZone(TimeZone.getTimeZone(timezone));
                                                        formatter.parse(new Timestamp(calendar3.getTimeInMillis()).toString());
                                                        formatter.setTimeZone(TimeZone.getDefault());
                                                        table.put("StartTime", formatter.getCalendar().getTimeInMillis());
                                                        table.put("StartTimeInSelectedTimezone", new Long(calendar3.getTimeInMillis()));

                                                    } else {
                                                        table.put("StartTime", new Long(calendar3.getTimeInMillis()));
                                                    }
                                                    table.put("EndTime", new Long(calendar4.getTimeInMillis()));
                                                }
                                                table.put("TaskName", rs.getString("TASKNAME"));
                                                table.put("TimeZone", timezone != null && !"null".equals(timezone) ? timezone : "");
                                                table.put("TaskDescription", rs.getString("TASKDESCRIPTION"));
                                                messageTableForEndTime.put(resourceid, table);

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (rs.getInt("TYPE") == 3) {
                                    try {
                                        // A one-time window counts when the current time is within
                                        // its start and end, both inclusive.
                                        if (rs.getTimestamp("CUSTOM_STARTTIME").getTime() <= calendar.getTimeInMillis() && rs.getTimestamp("CUSTOM_ENDTIME").getTime() >= calendar.getTimeInMillis()) {
                                            undermaintenance = true;
                                            AMLog.logDowntimeScheduler("UNDER MAINTENANCE : For the Monitor : " + resourceid + "  started @ " + new java.util.Date(rs.getTimestamp("CUSTOM_STARTTIME").getTime()) + ",," + rs.getTimestamp("CUSTOM_STARTTIME").getTime() + " and completed @ " + new java.util.Date(rs.getTimestamp("CUSTOM_ENDTIME").getTime()) + "," + rs.getTimestamp("CUSTOM_ENDTIME").getTime());
                                            try {
                                                Hashtable table = h;
                                                if (messageTableForEndTime.containsKey(resourceid)) {
                                                    messageTableForEndTime.remove(resourceid);

                                                }
                                                if (rs.getTimestamp("CUSTOM_STARTTIME").getTime() > creationtime) {
                                                    if (timezone != null && !"null".equals(timezone)) {
                                                        java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                        formatter.setTimeZone(TimeZone.getTimeZone(timezone));
                                                        formatter.parse(rs.getString("CUSTOM_STARTTIME"));
                                                        formatter.setTimeZone(TimeZone.getDefault());
                                                        table.put("StartTime", formatter.getCalendar().getTimeInMillis());
                                                        table.put("StartTimeInSelectedTimezone", new Long(rs.getTimestamp("CUSTOM_STARTTIME").getTime()));
                                                    } else {
                                                        table.put("StartTime", new Long(rs.getTimestamp("CUSTOM_STARTTIME").getTime()));
                                                    }
                                                } else {
                                                    table.put("StartTime", creationtime);
                                                }
                                                table.put("EndTime", new Long(rs.getTimestamp("CUSTOM_ENDTIME").getTime()));
                                                table.put("TaskName", rs.getString("TASKNAME"));
                                                table.put("TimeZone", timezone != null && !"null".equals(timezone) ? timezone : "");
                                                table.put("TaskDescription", rs.getString("TASKDESCRIPTION"));
                                                messageTableForEndTime.put(resourceid, table);

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                                // Each id is added once even if several tasks match it.
                                if (undermaintenance && !maintenanceResIds.contains(resourceid)) {
                                    maintenanceResIds.add(resourceid);
                                }

                                // Reset for the next row.
                                undermaintenance = false;
                            }
                        
            }		} finally {
                AMConnectionPool.closeResultSet(rs);
            }
            // Monthly windows for all ids and parents; no TIME() variant is used here.
            query = "select AM_MONTHLYMAINTENANCE.TASKID,TASKNAME,TASKDESCRIPTION,RESOURCEID as RESID,TYPE,TIMEZONE,"
                    + " EFFECTFROMTIME,SCHEDULEDMONTHS,DATEWISE,LAST,STARTSON,STARTDAY,AMW.STARTTIME as WEEKWISESTARTTIME,"
                    + "ENDAFTER,AMW.ENDTIME as WEEKWISEENDTIME,AMD.STARTTIME as DATEWISESTARTTIME,AMD.ENDTIME as"
                    + " DATEWISEENDTIME,AMD.STARTDATE,AMD.ENDDATE from AM_TASKIDRESOURCEIDMAPPER,AM_MAINTENANCECONFIG,"
                    + "AM_MONTHLYMAINTENANCE left join AM_MONTHLYMAINTENANCE_WEEKWISE AMW on AMW.TASKID=AM_MONTHLYMAINTENANCE.TASKID left join "
                    + " AM_MONTHLYMAINTENANCE_DATEWISE AMD on AMD.TASKID=AM_MONTHLYMAINTENANCE.TASKID where AM_MONTHLYMAINTENANCE.taskid"
                    + "=AM_MAINTENANCECONFIG.TASKID and AM_MAINTENANCECONFIG.TYPE=4 and AM_MAINTENANCECONFIG.TASKID=AM_TASKIDRESOURCEIDMAPPER.TASKID "
                    + "and AM_MAINTENANCECONFIG.TASKID=AM_MONTHLYMAINTENANCE.TASKID and AM_MAINTENANCECONFIG.STATUS=1 and "
                    + "(AM_TASKIDRESOURCEIDMAPPER.RESOURCEID IN "
                    + DBUtil.getInConditonQueryfromListLong(resourceIdsAndParentIds) + ") order by AM_TASKIDRESOURCEIDMAPPER.TASKID";
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                timezone = rs.getString("TIMEZONE");
                Calendar calendar = CalendarUtil.computeCurrentTime(timezone);
                resourceid = rs.getLong("RESID");
                if (maintenanceResIds.contains(resourceid))
                    ;
                else {
                    Calendar calendar1 = null;
                    Calendar calendar2 = null;
                    if (rs.getInt("TYPE") == 4 && rs.getTimestamp("EFFECTFROMTIME").getTime() <= calendar.getTimeInMillis()) {

                        String scheduledMonths = rs.getString("SCHEDULEDMONTHS");
                        try {
                            // Same month flags, negative dates and overflow rules as in
                            // underMaintenance.
                            if (scheduledMonths.charAt(calendar.get(Calendar.MONTH)) == '1') {
                                boolean startOverFlow = false;
                                boolean endOverFlow = false;
                                if (rs.getBoolean("DATEWISE")) {
                                    Time starttime = rs.getTime("DATEWISESTARTTIME");
                                    Time endtime = rs.getTime("DATEWISEENDTIME");
                                    int startdate_int = rs.getInt("STARTDATE");
                                    int enddate_int = rs.getInt("ENDDATE");
                                    if (startdate_int < 0 && enddate_int < 0) {
                                        startdate_int = CalendarUtil.getMaxDays(Calendar.getInstance()) + startdate_int + 1;
                                        enddate_int = CalendarUtil.getMaxDays(Calendar.getInstance()) + enddate_int + 1;
                                    }
                                    calendar1 = CalendarUtil.getDateTimeOfMonth(startdate_int, starttime.getHours(), starttime.getMinutes(), starttime.getSeconds());
                                    if (calendar1.get(Calendar.DATE) != startdate_int) {
                                        startOverFlow = true;
                                    }
                                    calendar2 = CalendarUtil.getDateTimeOfMonth(enddate_int, endtime.getHours(), endtime.getMinutes(), endtime.getSeconds());
                                    if (calendar2.get(Calendar.DATE) != enddate_int) {
                                        endOverFlow = true;
                                    }
                                    if (startOverFlow == false && endOverFlow == true) {
                                        calendar2 = CalendarUtil.getMaxTimeStampInMonth(calendar1);
                                    }
                                } else {
                                    Time starttime = rs.getTime("WEEKWISESTARTTIME");
                                    Time endtime = rs.getTime("WEEKWISEENDTIME");
                                    int startday_int = rs.getInt("STARTDAY");
                                    int endafter_int = rs.getInt("ENDAFTER");
                                    int startson_int = rs.getInt("STARTSON");
                                    calendar1 = java.util.Calendar.getInstance();
                                    calendar1 = CalendarUtil.getDate(startday_int, startson_int, calendar1.get(java.util.Calendar.MONTH), calendar1.get(java.util.Calendar.YEAR));
                                    calendar1.set(Calendar.HOUR_OF_DAY, starttime.getHours());
                                    calendar1.set(Calendar.MINUTE, starttime.getMinutes());
                                    calendar2 = CalendarUtil.computeEndDate(calendar1, endafter_int, endtime.getHours(), endtime.getMinutes());
                                }

                                if (startOverFlow == false && calendar1.getTimeInMillis() <= calendar.getTimeInMillis() && calendar2.getTimeInMillis() >= calendar.getTimeInMillis()) {
                                    undermaintenance = true;
                                    AMLog.debug("UNDER MAINTENANCE : For the Monitor : " + resourceid + "  started @ " + calendar1.getTime() + "," + calendar1.getTimeInMillis() + " and completed @ " + calendar2.getTime() + "," + calendar2.getTimeInMillis());
                                }
                                if (undermaintenance) {
                                    try {
                                        Hashtable table = new Hashtable();
                                        if (messageTableForEndTime.containsKey(resourceid)) {
                                            messageTableForEndTime.remove(resourceid);

                                        }

                                        if (calendar1.getTimeInMillis() < rs.getTimestamp("EFFECTFROMTIME").getTime() && rs.getTimestamp("EFFECTFROMTIME").getTime() >= creationtime) {
                                            table.put("StartTime", rs.getTimestamp("EFFECTFROMTIME").getTime());

                                        } else if (calendar1.getTimeInMillis() < creationtime) {
                                            table.put("StartTime", creationtime);

                                        } else {
                                            if (timezone != null && !"null".equals(timezone)) {
                                                java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                formatter.setTimeZone(TimeZone.getTimeZone(timezone));
                                                formatter.parse(new Timestamp(calendar1.getTimeInMillis()).toString());
                                                formatter.setTimeZone(TimeZone.getDefault());

                                                table.put("StartTime", formatter.getCalendar().getTimeInMillis());
                                                table.put("StartTimeInSelectedTimezone", new Long(calendar1.getTimeInMillis()));
                                            } else {
                                                table.put("StartTime", new Long(calendar1.getTimeInMillis()));
                                            }
                                        }

                                        table.put("EndTime", new Long(calendar2.getTimeInMillis()));
                                        table.put("TaskName", rs.getString("TASKNAME"));
                                        table.put("TimeZone", timezone != null && !"null".equals(timezone) ? timezone : "");
                                        table.put("TaskDescription", rs.getString("TASKDESCRIPTION"));
                                        messageTableForEndTime.put(resourceid, table);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    if (undermaintenance && !maintenanceResIds.contains(resourceid)) {
                        maintenanceResIds.add(resourceid);
                    }


                    undermaintenance = false;
                }
            }
            // A resource whose parent group is under maintenance is under maintenance too
            for (long resId : resourceIdsAndParentIds) {
                // Children with a parent in a window are added with the parent's window. Resource
                // 5 with parent 9 in a one-time window is returned and gets 9's stored window.
                if (!maintenanceResIds.contains(resId) && resIdVsParentGroup.get(resId) != null) {
                    for (long parentResId : resIdVsParentGroup.get(resId)) {
                        if (maintenanceResIds.contains(parentResId)) {
                            maintenanceResIds.add(resId);
                            if (messageTableForEndTime.get(parentResId) != null) {
                                messageTableForEndTime.put(resId, messageTableForEndTime.get(parentResId));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return maintenanceResIds;
    }

	public static String retrieveMaintenanceEndTimeForMonitorGroup(Long resourceid) {
		// Returns the stored end time for the Long id, or an empty string when none is stored.
		String message = "";
		try {
			if (resourceid == null || !messageTableForEndTime.containsKey(resourceid)) {
				return message;
			}
			Hashtable h = new Hashtable();
			h = (Hashtable) messageTableForEndTime.get(resourceid);
			String endtime = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(((Long) h.get("EndTime")).longValue()));
			message = endtime;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}

	public static void handleMSSQLDatabaseMaintenance(String taskId, Long resId, boolean isUnderMaintenance, int reasonID) {
		// Writes database-level maintenance rows for a server of type "MSSQL-DB-server" when the
		// database-down setting is on; any other type, or a server without database children,
		// returns early.
		try {
			if (!DBUtil.getGlobalConfigValueasBoolean("markDatabasesDownWhenDBServerDown")) {
				return;
			}
			
			// Check if parent monitor is an MSSQL server
			String monType = DBUtil.getMonitorTypeforResourceID(resId.intValue());
			if ((monType == null) || monType.trim().isEmpty() || !monType.equalsIgnoreCase("MSSQL-DB-server")) {
				return;
			}

			AMLog.logDowntimeScheduler("[DowntimeSchedulerHandler handleMSSQLDatabaseMaintenance] Uptime report changes started for the resourceID : " + resId + ", taskId : " + taskId);

			Vector databaseResIDs = DBUtil.getChildMonitorsMatchingType(String.valueOf(resId), "DataBase");
			if (databaseResIDs == null || databaseResIDs.isEmpty()) {
				return;
			}
			
			if (isUnderMaintenance) {
				// A negative reason id is looked up from the task when a task id is given.
				if (reasonID < 0 && taskId != null) {
					reasonID = DBUtil.getReasonIDForResourceID(resId, Integer.parseInt(taskId));
				}
				checkMaintenanceForMSSQLDatabases(resId, databaseResIDs, reasonID);
			} else {
				checkMaintenanceUpTimeForMSSQLDatabases(resId, databaseResIDs);
			}
			
		} catch (Exception e) {
			AMLog.logDowntimeScheduler("DowntimeSchedulerHandler :: Exception occurred in handleMSSQLDatabaseMaintenance for the resource : " + resId + " => " + e.getMessage());
			e.printStackTrace();
		}
	}

	public static void checkMaintenanceForMSSQLDatabases(long parentID, Vector childMOResIDs, int reasonID) {
		// Opens maintenance rows for each database of the parent using the parent's window from
		// resunderMaintenance. Open TYPE 1 or 2 rows are closed now; databases with no rows get a
		// new one.
		ResultSet select = null;
		PreparedStatement ps = null;

		List<Object[]> updateBatchData = new ArrayList<Object[]>();
		List<Object[]> insertBatchData = new ArrayList<Object[]>();
		List<String> updateQueryListToSync = new ArrayList<String>();
		Set<Long> processedResIDs = new HashSet<Long>();

		try {
			Hashtable h = (Hashtable) resunderMaintenance.get(String.valueOf(parentID));
			if (h == null) {
				AMLog.debug("[DataCollectionControllerUtil checkMaintenanceForMSSQLDatabases] Maintenance window not found for parentID: " + parentID);
				return;
			}
			
			long startMain = (Long) h.get("StartTime");
			long endMain = (Long) h.get("EndTime");
			// Runs of whitespace in the description become one space.
			String taskDesc = h.containsKey("TaskDescription") ? ((String) h.get("TaskDescription")).trim().replaceAll("\\s+", " ") : null;
			
			// Newest row per database: NOT EXISTS leaves out a row when a later one exists, and
			// only databases of this parent in AM_DATABASES are kept.
			String selectQuery = "SELECT AD.RESID, AD.DOWNTIME, AD.UPTIME, AD.TYPE " +
					"FROM AM_Tabular_MO_DowntimeData AD " +
					"WHERE AD.RESID " + DBQueryUtil.getInPreparedStmt(childMOResIDs.size()) +
					" AND AD.RESID IN (SELECT DATABASEID FROM AM_DATABASES WHERE PARENTID=?) " +
					"AND NOT EXISTS (SELECT 1 FROM AM_Tabular_MO_DowntimeData AS AD2 " +
					"WHERE AD2.RESID = AD.RESID AND AD2.DOWNTIME > AD.DOWNTIME)";
			
			ps = AMConnectionPool.getConnection().prepareStatement(selectQuery);
			for (int i = 0; i < childMOResIDs.size(); i++) {
				ps.setLong(i + 1, Long.parseLong((String) childMOResIDs.get(i)));
			}
			ps.setLong(childMOResIDs.size() + 1, parentID);
			
			select = AMConnectionPool.executeQuery(ps);
			// Ids start from DBUtil's value and are counted up locally for each queued insert.
			long nextId = DBUtil.getMaxIdWithMASRange("AM_Tabular_MO_DowntimeData", "ID");
			
			// Get current time once for all operations - maintenance is starting now
			long currTime = System.currentTimeMillis(); 

			while (select.next()) {
				long resid = select.getLong("RESID");
				long downtime = select.getLong("DOWNTIME");
				long uptime = select.getLong("UPTIME");
				int type = select.getInt("TYPE");
				AMLog.info("[DataCollectionControllerUtil checkMaintenanceForMSSQLDatabases] Query OUTPUT: RESID=" + resid + ", DOWNTIME=" + downtime + ", UPTIME=" + uptime + ", TYPE=" + type);

				if (uptime == 0) {
					// Database is currently open-ended
					if (type == 1 || type == 2) {
						// Type 1 (Down) or Type 2 (Unmanaged)
						updateBatchData.add(new Object[] { currTime, resid, downtime });
						// The update is also queued for the sync file.
						updateQueryListToSync.add("update AM_Tabular_MO_DowntimeData set UPTIME = " + currTime + " where RESID = " + resid + " and DOWNTIME = " + downtime);
						
						// Debug: Calculate how long downtime started before scheduled maintenance
						AMLog.info("[DataCollectionControllerUtil checkMaintenanceForMSSQLDatabases] BEFORE SCHEDULED MAINTENANCE : For database " + resid + " DOWNTIME started @ " + FormatUtil.formatDT(downtime + "") + " and took " + (startMain - downtime) + " ms");
						
						// Insert maintenance record - maintenance starts at current time
						insertBatchData.add(new Object[] { nextId++, resid, currTime, reasonID });
					} else {
						// Type 3 (Maintenance) - already in maintenance, nothing to do
						AMLog.debug("[DataCollectionControllerUtil checkMaintenanceForMSSQLDatabases] TYPE = 3 (Maintenance), skipping for resid: " + resid);
					}
					
				} else {
					// Database has a closed downtime record (uptime > 0)
					if (System.currentTimeMillis() >= startMain && System.currentTimeMillis() < endMain) {
						// We are within the maintenance window
						long downTime = (startMain <= uptime && uptime <= System.currentTimeMillis()) ? 
								System.currentTimeMillis() : startMain;
						insertBatchData.add(new Object[] { nextId++, resid, downTime, reasonID });
					}
				}
				
				// Each database seen here is remembered so the loop below skips it.
				processedResIDs.add(resid);
			}

			if (!updateBatchData.isEmpty()) {
				String updateQuery = "UPDATE AM_Tabular_MO_DowntimeData SET UPTIME = ? WHERE RESID = ? AND DOWNTIME = ?";
				// Closing updates run in one batch with their sync SQL; the inserts pass an empty
				// sync list.
				AMBatchStmtExecutor.executeBatchUpdate(updateQuery, updateBatchData, updateQueryListToSync);
			}

			if (!insertBatchData.isEmpty()) {
				String insertQuery = "INSERT INTO AM_Tabular_MO_DowntimeData (ID, RESID, DOWNTIME, UPTIME, TYPE, REASONID) values(?, ?, ?, 0, 3, ?)";
				AMBatchStmtExecutor.executeBatchUpdate(insertQuery, insertBatchData, new ArrayList<String>());

				// Insert maintenance notes for tracking
				if (taskDesc != null && !taskDesc.isEmpty()) {
					for (Object[] data : insertBatchData) {
						long resid = (long) data[1];
						long downTime = (long) data[2];
						int reason = (int) data[3]; 
						ReportUtil.insertDowntimeNote(taskDesc, reason, resid, downTime);
					}
				}
			}

			// Handle databases that didn't have any previous downtime records
			List<Object[]> remainingInsertData = new ArrayList<Object[]>();
			// The id is read again after the first inserts so new ids start past them.
			nextId = DBUtil.getMaxIdWithMASRange("AM_Tabular_MO_DowntimeData", "ID");

			for (Object resIdObj : childMOResIDs) {
				long resid = Long.parseLong((String) resIdObj);
				// Databases without any downtime row get a maintenance row from now.
				if (!processedResIDs.contains(resid)) {
					remainingInsertData.add(new Object[] { nextId++, resid, currTime, reasonID });
				}
			}

			if (!remainingInsertData.isEmpty()) {
				String insertQuery = "INSERT INTO AM_Tabular_MO_DowntimeData (ID, RESID, DOWNTIME, UPTIME, TYPE, REASONID) values(?, ?, ?, 0, 3, ?)";
				AMBatchStmtExecutor.executeBatchUpdate(insertQuery, remainingInsertData, new ArrayList<String>());

				if (taskDesc != null && !"".equals(taskDesc)) {
					for (Object[] data : remainingInsertData) {
						long resid = (long) data[1];
						long downTime = (long) data[2];
						int reason = (int) data[3];
						ReportUtil.insertDowntimeNote(taskDesc, reason, resid, downTime);
					}
				}
			}

		} catch (Exception exx) {
			AMLog.debug("[DataCollectionControllerUtil checkMaintenanceForMSSQLDatabases] Exception occurred: " + exx.getMessage());
			exx.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(select, ps);
		}
	}

	public static void checkMaintenanceUpTimeForMSSQLDatabases(long resID, Vector databaseResIDs) {
		// Ends the databases' open maintenance rows at the parent's maintenance start, then opens
		// a TYPE 2 row for databases with DCSTARTED 2 or a TYPE 1 row for ones whose availability
		// severity is "1".
		PreparedStatement ps = null;
		ResultSet select = null;

		List<Object[]> updateTypeBatchData = new ArrayList<Object[]>();
		List<Object[]> insertUnmanagedBatchData = new ArrayList<Object[]>();
		List<Object[]> insertDownBatchData = new ArrayList<Object[]>();
		List<String> updateQueryListToSync = new ArrayList<String>(); // Collect queries for sync

		try {

			
			//fetch unmanaged databases among the given ones
		Set<Long> unmanagednodeResIds = new HashSet<>();
		PreparedStatement unmanagedPs = null;
		ResultSet unmanagedRs = null;
		try {
		    String unmanageQuery = "select RESOURCEID from AM_ManagedObject where DCSTARTED=2 AND RESOURCEID "+DBQueryUtil.getInPreparedStmt(databaseResIDs.size());
		    unmanagedPs = AMConnectionPool.getConnection().prepareStatement(unmanageQuery);
		    for (int i = 0; i < databaseResIDs.size(); i++) {
		        unmanagedPs.setLong(i + 1, Long.parseLong((String) databaseResIDs.get(i)));
		    }
		    unmanagedRs = AMConnectionPool.executeQuery(unmanagedPs);
		    while (unmanagedRs.next()) {
		        unmanagednodeResIds.add(unmanagedRs.getLong("RESOURCEID"));
		    }
		} catch (Exception e) {
		    AMLog.debug("[DataCollectionControllerUtil checkMaintenanceUpTimeForMSSQLDatabases] Error fetching unmanaged nodes: " + e.getMessage());
		    e.printStackTrace();
		} finally {
		    AMConnectionPool.closeResultSetandPrepStmt(unmanagedRs, unmanagedPs);
		}

			// The parent's open TYPE 3 start is used when found; otherwise the current time.
			long parentDownTime = System.currentTimeMillis();
			try {
				select = AMConnectionPool.executeQueryStmt("SELECT DOWNTIME FROM AM_Tabular_MO_DowntimeData WHERE RESID=" + resID + " AND TYPE=3 AND UPTIME=0 ORDER BY DOWNTIME DESC");
				if (select.next()) {
					parentDownTime = select.getLong("DOWNTIME");
				}
			} catch (Exception e) {
				AMLog.debug("[DataCollectionControllerUtil checkMaintenanceUpTimeForMSSQLDatabases] Error while fetching parent downtime, Error Message : " + e.getMessage());
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSet(select); // Ensure select ResultSet is closed
			}
			
			// Open TYPE 3 rows of the given databases, with each resource's type for the
			// availability lookup.
			String selectQuery = "SELECT mod.RESID, mod.DOWNTIME, mod.UPTIME, mod.TYPE,AM_ManagedObject.TYPE as resType FROM AM_Tabular_MO_DowntimeData mod,AM_ManagedObject where mod.RESID "+ DBQueryUtil.getInPreparedStmt(databaseResIDs.size())+"  and mod.UPTIME ='0' and AM_ManagedObject.RESOURCEID=mod.RESID and mod.TYPE='3' ";
			ps = AMConnectionPool.getPreparedStatement(selectQuery);
			for (int i = 0; i < databaseResIDs.size(); i++) {
				ps.setLong(i + 1, Long.parseLong((String) databaseResIDs.get(i)));
			}
			select = AMConnectionPool.executeQuery(ps);

			long nextId = DBUtil.getMaxIdWithMASRange("AM_Tabular_MO_DowntimeData", "ID");
			// Process the selected rows
			while (select.next()) {
				int type = select.getInt("TYPE");
				if (type == 3) {
					Long resid = select.getLong("RESID");
					long downtime = select.getLong("DOWNTIME");
					// Each row is closed at parentDownTime, and the same update is queued for
					// sync.
					updateTypeBatchData.add(new Object[]{parentDownTime, resid, downtime});
					String updateQuery = "UPDATE AM_Tabular_MO_DowntimeData set UPTIME=" + parentDownTime + " where RESID = " + resid +" and UPTIME ='0' and TYPE= '3' and DOWNTIME=" +downtime;
					updateQueryListToSync.add(updateQuery);
					
					if(unmanagednodeResIds.contains(resid)) {
						// The ID is counted up locally from the maximum read before the loop.
						insertUnmanagedBatchData.add(new Object[]{nextId++, resid, parentDownTime});
					}
					else {
						String resType = select.getString("resType");
						String availid = resid + "_" + AMAttributesCache.getAvailabilityId(resType);
						HashMap availEntitys = FaultUtil.getLatestEvent(availid);
						String availstatusStr = (String) availEntitys.get("SEVERITY");
						if (availstatusStr.equals("1")) {
							insertDownBatchData.add(new Object[]{nextId++, resid, parentDownTime});
						}
					}
				}
			}
			// The three batches run in order: close, unmanaged inserts, down inserts.
			String updateTypeQuery = "UPDATE AM_Tabular_MO_DowntimeData set UPTIME=? where RESID=? and UPTIME=0 and TYPE=3 and DOWNTIME=?";
			AMBatchStmtExecutor.executeBatchUpdate(updateTypeQuery, updateTypeBatchData, updateQueryListToSync);
			// Execute batch for unmanaged inserts
			String insertUnmanagedQuery = "INSERT INTO AM_Tabular_MO_DowntimeData (ID, RESID, DOWNTIME, UPTIME, TYPE, REASONID) values(?, ?, ?, 0, 2, -1)";
			AMBatchStmtExecutor.executeBatchUpdate(insertUnmanagedQuery, insertUnmanagedBatchData,new ArrayList<String>());

			// Execute batch for inserting new down records
			String insertDownQuery = "INSERT INTO AM_Tabular_MO_DowntimeData (ID, RESID, DOWNTIME, UPTIME, TYPE, REASONID) values(?, ?, ?, 0, 1, -1)";
			AMBatchStmtExecutor.executeBatchUpdate(insertDownQuery, insertDownBatchData, new ArrayList<String>());
		
		} catch (Exception exc) {
			exc.printStackTrace();
		} finally {
			 AMConnectionPool.closeResultSetandPrepStmt(select, ps);
		}
	}

	public static void updateDatabaseDowntimeForUnderMaintenanceMSSQL(List<Long> listOfSQLResIDsInMaintenance) {
	    // For every server of type "MSSQL-DB-server" with a task mapping, if it has a window in
	    // resunderMaintenance, adds it to the output list and writes its databases' maintenance
	    // rows. A server mapped to several tasks appears once per task.
	    ResultSet rs_downtimeQuery = null;
	    try {
	        String downtimeQuery = "SELECT MO.RESOURCEID, TASKID"
	        		+ " FROM AM_ManagedObject MO"
	        		+ " JOIN AM_TASKIDRESOURCEIDMAPPER TRM ON TRM.RESOURCEID=MO.RESOURCEID AND MO.TYPE='MSSQL-DB-server'"
	        		+ " GROUP BY MO.RESOURCEID, TASKID";
	        rs_downtimeQuery = AMConnectionPool.executeQueryStmt(downtimeQuery);
	        while (rs_downtimeQuery.next()) {
	            long resId = rs_downtimeQuery.getLong("RESOURCEID");
	            int taskId = rs_downtimeQuery.getInt("TASKID");
	            if(resunderMaintenance.containsKey(String.valueOf(resId))) {
	            	listOfSQLResIDsInMaintenance.add(resId);
	            	handleMSSQLDatabaseMaintenance(String.valueOf(taskId),resId,true, -1);
	            }
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	        AMLog.debug("[DataCollectionControllerUtil updateDatabaseDowntimeForUnderMaintenanceMSSQL] Error while updating downtime for MSSQL databases in under maintenance: " + e.getMessage());
	    } finally {
	        AMConnectionPool.closeResultSet(rs_downtimeQuery);
	    }
	}

	public static void updateDatabaseDowntimeForUnmanagedMSSQL(List<Long> listOfSQLResIDs) {
		// For each unmanaged server in the list, inserts unmanaged downtime for all its databases
		// at the current time in one bulk call.
		try {
	        for (Long resID : listOfSQLResIDs) {
	            if (DBUtil.isUnManaged(String.valueOf(resID))) {
	        	PreparedStatement ps = null;
				ResultSet rs_downtimeQuery = null;
				List<Long> resourceIds = new ArrayList<Long>();
	        	try {
	    			String unmanageQuery = "SELECT RESOURCEID FROM AM_ManagedObject WHERE RESOURCEID IN (SELECT DATABASEID FROM AM_DATABASES WHERE PARENTID=?)";
	    			ps = AMConnectionPool.getConnection().prepareStatement(unmanageQuery);
	    			ps.setLong(1, resID);
	    			rs_downtimeQuery = AMConnectionPool.executeQuery(ps);
	    			while (rs_downtimeQuery.next()) {
	    				resourceIds.add(rs_downtimeQuery.getLong("RESOURCEID"));
	    			}
	    			DBUtil.insertUnmanagedMSSQLDBDowntimeDataInBulk(resourceIds, System.currentTimeMillis());
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    			AMLog.debug("[DataCollectionControllerUtil updateDatabaseDowntimeForUnderMaintenanceMSSQL] Error while updating downtime for MSSQL databases in unmanaged state : " + e.getMessage());
	    		} finally {
	    			AMConnectionPool.closeResultSetandPrepStmt(rs_downtimeQuery, ps);
	    		}
	            }
	        }	
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void updateDowntimeForUnmanagedDatabases(List<Long> listOfSQLResIDs) {
		// Inserts unmanaged downtime now for databases with DCSTARTED 2 under any of the given
		// servers.
		ResultSet rs_downtimeQuery = null;
		PreparedStatement ps_unmanageQuery = null;
		long databaseResourceID = -1;
		try {
			String unmanageQuery = "SELECT RESOURCEID FROM AM_ManagedObject where DCSTARTED=2 AND RESOURCEID IN (SELECT DATABASEID FROM AM_DATABASES WHERE PARENTID "+ DBQueryUtil.getInPreparedStmt(listOfSQLResIDs.size()) + ")";
			ps_unmanageQuery = AMConnectionPool.getPreparedStatement(unmanageQuery);
			int i = 0;
			for(Long resourceId : listOfSQLResIDs){
				i++;
				ps_unmanageQuery.setLong(i, resourceId);
			}
			rs_downtimeQuery = AMConnectionPool.executeQuery(ps_unmanageQuery);
			List<Long> resourceIds = new ArrayList<Long>();
			while (rs_downtimeQuery.next()) {
				databaseResourceID = rs_downtimeQuery.getLong("RESOURCEID");
				resourceIds.add(databaseResourceID);
			}
			DBUtil.insertUnmanagedMSSQLDBDowntimeDataInBulk(resourceIds, System.currentTimeMillis()); // calling in bulk
		}
		catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("[DataCollectionControllerUtil updateDatabaseDowntimeForUnderMaintenanceMSSQL] Error while updating downtime for MSSQL databases which are down : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs_downtimeQuery, ps_unmanageQuery);
		}
	}

	public static void clearMSSQLDatabaseDowntimeData() {
		// For each database with tabular rows, updates its latest row through DBUtil with the
		// current severity, or 5 without an event; down or unmanaged databases get a new TYPE 1
		// row from that latest downtime.
		String insertQuery = "INSERT INTO AM_Tabular_MO_DowntimeData (ID, RESID, DOWNTIME, UPTIME, TYPE, REASONID) VALUES (?, ?, ?, '0', '1', '-1')";
		String selectQuery = "SELECT MO.RESOURCEID, MO.DCSTARTED, MAX(MD.DOWNTIME) AS MAX_DOWNTIME FROM AM_ManagedObject MO JOIN AM_Tabular_MO_DowntimeData MD ON MD.RESID=MO.RESOURCEID JOIN AM_DATABASES AD ON MD.RESID=AD.DATABASEID GROUP BY MO.RESOURCEID, MO.DCSTARTED ORDER BY MAX_DOWNTIME DESC";

		int batchCount = 0;
		PreparedStatement selectStmt = null;
		ResultSet rs = null;
		PreparedStatement insertStmt = null;
		try {
			long curTime = System.currentTimeMillis();
			long nextId = 0;
			selectStmt = AMConnectionPool.getPreparedStatement(selectQuery);
			rs = selectStmt.executeQuery();
			insertStmt = AMConnectionPool.getPreparedStatement(insertQuery);
			while (rs.next()) {
				long resId = rs.getLong("RESOURCEID");
				long downTime = rs.getLong("MAX_DOWNTIME");
				int dcStarted = rs.getInt("DCSTARTED");
				String availId = String.valueOf(Constants.getAvailIDforResourceID(resId + ""));
				HashMap<String, String> latestEventDetails = FaultUtil.getLatestEvent(resId + "_" + availId);
				int currentSeverity = 5; // Default severity when no event exists
				if (latestEventDetails != null) {
					currentSeverity = Integer.parseInt(latestEventDetails.get("SEVERITY"));
				}
				DBUtil.updateMSSQLDBDowntimeData(resId + "", downTime, curTime, currentSeverity);
				if (isDatabaseInDownOrUnmanagedState(resId, dcStarted)) {
					// Queued rows are not in the table yet, so the id is at least one past the
					// last queued id even when DBUtil reports a lower maximum.
					nextId = Math.max(DBUtil.getMaxIdWithMASRange("AM_Tabular_MO_DowntimeData", "ID"), nextId + 1);
					insertStmt.setLong(1, nextId);
					insertStmt.setLong(2, resId);
					insertStmt.setLong(3, downTime);
					insertStmt.addBatch();
					batchCount++;
				}
				// Every 100 rows the batch runs and a new statement is opened.
				if (batchCount >= 100) {
					AMConnectionPool.executeBatchandClose(insertStmt);
					insertStmt = null;
					batchCount = 0;
					insertStmt = AMConnectionPool.getPreparedStatement(insertQuery);
				}
			}
			if (batchCount > 0) {
				AMConnectionPool.executeBatchandClose(insertStmt);
				insertStmt = null;
			}
		} catch (Exception e) {
			AMLog.debug("[DataCollectionControllerUtil clearMSSQLDatabaseDowntimeData] Exception: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(insertStmt);
			AMConnectionPool.closeResultSetandPrepStmt(rs, selectStmt);
		}
	}

	private static boolean isDatabaseInDownOrUnmanagedState(long resId, int dcStarted) {
	    // DCSTARTED 2 counts as unmanaged at once; otherwise severity "1" of the latest
	    // availability event counts as down.
	    if (dcStarted == 2) {
	        return true; // Unmanaged
	    }

	    try {
	        String availid = resId + "_" + AMAttributesCache.getAvailabilityId("DataBase");
	        HashMap availEntity = FaultUtil.getLatestEvent(availid);

	        if (availEntity == null) {
	            return false; // No availability data found
	        }

	        Object severityObj = availEntity.get("SEVERITY");
	        if (severityObj == null) {
	            return false; // No severity recorded
	        }

	        String severity = severityObj.toString();
	        return "1".equals(severity); // Returning true if severity is "1" (down)

	    } catch (Exception e) {
	        AMLog.debug("[DataCollectionControllerUtil isDatabaseInDownOrUnmanagedState] Error checking availability: " + e.getMessage());
	    }

	    return false;
	}

	public static void addMSSQLDatabaseDowntimeData(){
		// Order matters: servers in maintenance are collected first and removed from the list, so
		// the unmanaged passes only handle the remaining servers.
		try {
			List<Long> listOfSQLResIDsInMaintenance = new ArrayList<>();
			updateDatabaseDowntimeForUnderMaintenanceMSSQL(listOfSQLResIDsInMaintenance);
			Long[] listOfSQLResIDsArr = DBUtil.getResourceIdForType(new String[] { "MSSQL-DB-server" });
			List<Long> listOfSQLResIDs = listOfSQLResIDsArr != null ? new ArrayList<>(Arrays.asList(listOfSQLResIDsArr)) : new ArrayList<>();
			listOfSQLResIDs.removeAll(listOfSQLResIDsInMaintenance);
			updateDatabaseDowntimeForUnmanagedMSSQL(listOfSQLResIDs);
			updateDowntimeForUnmanagedDatabases(listOfSQLResIDs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
