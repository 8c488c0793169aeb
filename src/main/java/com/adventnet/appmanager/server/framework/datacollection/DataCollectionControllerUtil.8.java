package com.adventnet.appmanager.server.framework.datacollection;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMScriptProcess;
import com.adventnet.appmanager.server.framework.AM_KeyValueDataCollector;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ReportUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.me.apm.core.prometheus.cache.PrometheusCacheHandler;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

/**
 * Class to Control the Distributed Data Collection process for the Application Manager
 *
 */
public class DataCollectionControllerUtil{

	private static int polling = 0;
	private static Hashtable dcCount = new Hashtable();

	/**
	 * Initialises the key value(Script montors) datacollection
	 */
	public static Properties rescheduleScriptDataCollection(int resourceid,String resourcetype){

		// On success or on a caught exception the result is empty. Only a refusal sets "message"
		// to "AlreadyRunning".
		Properties toReturn = new Properties();
		ResultSet rs = null;
		try
		{
			AM_KeyValueDataCollector amkv = (AM_KeyValueDataCollector)AMScriptProcess.resid_instance.get(String.valueOf(resourceid));
			if(amkv != null)
			{
				if(amkv.getDCStatus())
				{
					// The age is in whole seconds. A collector started 45000 ms ago gives 45 and
					// the request is refused. One started 90000 ms ago gives 90, so it is stopped
					// and replaced.
					long dctime = (long)((System.currentTimeMillis() - amkv.getStartedTime()) / 1000);
					if(dctime  < 60)
					{
						AMLog.debug("DataCollectionControllerUtil.rescheduleCustomDataCollection() :: Warning! Already a thread for resourceid "+resourceid+" has been initiated recently since quiting to initiate the PollNow for now.");
						toReturn.setProperty("message", "AlreadyRunning");
						return toReturn;
					}
				}

				amkv.setActive(false);
				Scheduler.getScheduler("KeyValue_Monitor").removeTask(amkv);
			}
			// The entry is removed even when nothing was cached. It is put back only after
			// scheduling succeeds, so an exception leaves the resource with no entry.
			AMScriptProcess.resid_instance.remove(String.valueOf(resourceid));
			String resourcename="";
			AMConnectionPool.getInstance();
			// If no row matches, resourcename stays "".
			rs = AMConnectionPool.executeQueryStmt("select RESOURCENAME from AM_ManagedObject where RESOURCEID="+resourceid);
			if(rs.next())
			{
				resourcename = rs.getString("RESOURCENAME");
			}

			amkv = new AM_KeyValueDataCollector(String.valueOf(resourceid),resourcename,resourcetype);
			// The task is scheduled at the current time so the poll starts at once.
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
		Properties toReturn = new Properties();
		ResultSet rs = null;
		try
		{
			AM_KeyValueDataCollector amkv = (AM_KeyValueDataCollector)AMScriptProcess.resid_instance.get(String.valueOf(resourceid));
			Properties p = getAttributeProps(resourcetype);
			boolean isPrometheusSupported=false;
			boolean skipChildDiscovery = false;
			// Prometheus support is looked up only when nothing is cached. Otherwise the cached
			// collector's own flag decides, so the replacement goes to the same kind of scheduler
			// as the removed one.
			if(amkv == null) {
				isPrometheusSupported=PrometheusCacheHandler.isMonitorAddedbyPrometheus(resourceid);
			}
			if(amkv != null)
			{
				// For EUM types this refusal comes before the 60 second check and applies whatever
				// the collector's age.
				if(Constants.resourceTypesEUMList.contains(resourcetype) && (AgentUtil.getInstance().checkForEUMMonitorsReschedule(resourceid,resourcetype))){
					AMLog.debug("DataCollectionControllerUtil.rescheduleCustomDataCollection() :: Warning! EUM Monitor with resourceid "+resourceid+" has been in progress since quiting to initiate the PollNow for now.");
					 toReturn.setProperty("message", "AlreadyRunning");
				         return toReturn;
				}
				if(amkv.getDCStatus())
				{
					long dctime = (long)((System.currentTimeMillis() - amkv.getStartedTime()) / 1000);
					if(dctime  < 60)
					{
						AMLog.debug("DataCollectionControllerUtil.rescheduleCustomDataCollection() :: Warning! Already a thread for resourceid "+resourceid+" has been initiated recently since quiting to initiate the PollNow for now.");
						toReturn.setProperty("message", "AlreadyRunning");
						return toReturn;
					}

					// Child discovery is skipped only when the old collector is still running and
					// is at least 60 seconds old. The new collector then gets no instant discovery
					// and is marked as running.
					if (ConfMonitorConfiguration.getInstance().isChildMonitorDiscoverySupported(resourcetype)
							&& amkv.getChildDiscoveryStatus()) {
						skipChildDiscovery = true;
					}
				}
				
				amkv.setActive(false);
				isPrometheusSupported = amkv.isPrometheusSupportedMonitor();
				// Prometheus support takes precedence over the resource type when choosing the
				// scheduler to remove from.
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
			// These defaults apply when no Script Monitor row matches. With AMCREATED left as
			// "NO", the shorter constructor is used.
			String amcreated="NO";
			String dcclass="";
		        String dctype ="";
		        int dcstarted =1;
			AMConnectionPool.getInstance();
			rs = AMConnectionPool.executeQueryStmt("select RESOURCEID,RESOURCENAME,AMCREATED,DCCLASS,DCTYPE,DCSTARTED from AM_ManagedObject,AM_MONITOR_TYPES where BASETYPE='Script Monitor' and AM_ManagedObject.TYPE=AM_MONITOR_TYPES.TYPENAME and RESOURCEID="+resourceid);
			if(rs.next())
			{
				resourcename = rs.getString("RESOURCENAME");
				amcreated= rs.getString("AMCREATED");
				dcclass = rs.getString("DCCLASS");
		                dctype = rs.getString("DCTYPE");
		                dcstarted = rs.getInt("DCSTARTED");
			}

			// Only AMCREATED exactly "YES" passes DCCLASS, DCTYPE and DCSTARTED to the collector.
			if(amcreated!=null && amcreated.equals("YES"))
		        {
		                amkv = new AM_KeyValueDataCollector(String.valueOf(resourceid),resourcename,resourcetype,basetype,baseid,p,amcreated,dcclass,dctype,dcstarted);
		        }else{
			amkv = new AM_KeyValueDataCollector(String.valueOf(resourceid),resourcename,resourcetype,basetype,baseid,p);
			}
			if (skipChildDiscovery) {
				AMLog.debug("DataCollectionControllerUtil.rescheduleCustomDataCollection() :: Warning! Already a thread for resourceid "
						+ resourceid + " has been initiated. Skkipped child monitor discovery for the new polled thread");
				amkv.setAllowInstantDiscovery(false);
				amkv.setDCThreadRunning(true);
			}
			else {
				amkv.setAllowInstantDiscovery(true);
			}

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

		// Keys 0, 1 and 2 give ResponseTime, Availability and Health. The map must not be null,
		// and a missing id is stored as the string "null".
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
		// The shared table itself is returned, so changes made through it are seen by every
		// caller.
		return dcCount;
	}

	/**
	 * Sets dc count
	 */
	public static void setDcCount(Hashtable aDcCount) {
		dcCount = aDcCount;
	}
    
	/**
	 * Managed and unmanaged node maps are held by DBUtil. These accessors only pass through.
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
		List resIdList=new ArrayList();
		// A null array becomes an empty list, not null.
		if(resIds != null) {
			resIdList=Arrays.asList(resIds);
		}
		AMCacheHandler.updateDowntimeChangedResIds(resId,resIdList);
	}

	// Records the start of a scheduled maintenance downtime
	public static void checkMaintenance(String resid, Hashtable schTable, boolean value) {
		// resid is normalised before it is used as the schTable key and in queries. schTable must
		// hold an entry for it with Long StartTime and EndTime values, or the casts below throw.
		resid = AMSecurityUtil.parseLongtoStr(resid, false);
		Hashtable h = (Hashtable)schTable.get(resid);
		long startMain = ((Long)h.get("StartTime")).longValue();
		long endMain = ((Long)h.get("EndTime")).longValue();
		long downtime = 0L;
		long uptime = 0L;
		int type = 0;
		
		String taskDesc = null;
		if (h.containsKey("TaskDescription")) {
			taskDesc = (String) h.get("TaskDescription");
			// Collapse whitespace runs into single spaces
			taskDesc = taskDesc.trim().replaceAll("\\s+", " ");
		}
 		AMConnectionPool.getInstance();
		ResultSet select = null;
		// Only the single most recent row other than TYPE 4 is read, limited to one row by
		// getTopNValues with "1".
		String selectQuery = "select DOWNTIME, UPTIME, TYPE from AM_MO_DowntimeData where RESID = "+resid+" AND TYPE!=4 order by DOWNTIME desc";
		selectQuery = DBQueryUtil.getTopNValues(selectQuery,"1");
		try {
			select = AMConnectionPool.executeQueryStmt(selectQuery);
			if(select.next()) {
				downtime = select.getLong("DOWNTIME");
				uptime = select.getLong("UPTIME");
				type = select.getInt("TYPE");
				AMLog.debug("The Query OUTPUT is ===> : DOWNTIME is : "+downtime+"UPTIME is :  "+uptime+"TYPE is :  "+type);

				// If the latest row is still open (UPTIME 0) with TYPE 1 or 2, it is closed at
				// startMain and a TYPE 3 row is opened at startMain. If that row began after
				// startMain, it is deleted instead, because closing it would give a negative span.
				// For example, DOWNTIME 1000 with startMain 800 deletes the row.
				if(uptime == 0 && value) {
					if(type == 1 || type == 2) {
						String updateQuery = "update AM_MO_DowntimeData set UPTIME = "+startMain+" where RESID = "+resid+" and DOWNTIME = "+downtime;
						if(downtime > startMain) {
							updateQuery = "delete from AM_MO_DowntimeData where RESID = "+resid+" and DOWNTIME = "+downtime;
						}
						try {
							AMConnectionPool.executeUpdateStmt(updateQuery);
							EnterpriseUtil.addUpdateQueryToFile(updateQuery);
							AMLog.debug("BEFORE SCHEDULED MAINTENANCE : For the Monitor : "+resid+" DOWNTIME started @ "+FormatUtil.formatDT(downtime+"")+" and completed @ "+FormatUtil.formatDT(startMain+"")+" and took "+(startMain - downtime)+" ms");

						} catch(Exception ex1) {
							ex1.printStackTrace();
						}
						String insertQuery = "insert into AM_MO_DowntimeData (RESID, DOWNTIME, UPTIME, TYPE) values('"+resid+"', '"+startMain+"', 0, 3)";
						try {
							AMConnectionPool.executeUpdateStmt(insertQuery);
							// A note is added only for a non-empty description, keyed by the
							// resource and the new row's DOWNTIME.
							if(taskDesc != null && !"".equals(taskDesc)) {
								ReportUtil.insertDowntimeNote(taskDesc,-1,Long.parseLong(resid),startMain);
							}
						} catch(Exception ex2) {
							ex2.printStackTrace();
						}
						EnterpriseUtil.addUpdateQueryToFile(insertQuery);
					} else if(type == 3) {
						AMLog.debug("ALREADY INSERTED WITH TYPE = 3 so SKIP ");
					}
				} 
				// This branch and the one above are exclusive on UPTIME. A closed latest row only
				// leads to an insert while now is within [startMain, endMain). Outside that window
				// insertQuery stays null and nothing is written to the file.
				if(uptime != 0 && value) {
					String insertQuery = null;
					if((System.currentTimeMillis() >= startMain) && (System.currentTimeMillis() < endMain)) {
						// If the latest row closed after maintenance began, the new row starts now
						// so it does not overlap that row. Otherwise it starts at startMain. With
						// startMain 1000 and now 2000, UPTIME 1500 gives DOWNTIME 2000, while
						// UPTIME 500 gives DOWNTIME 1000.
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
					if(insertQuery != null) {
						EnterpriseUtil.addUpdateQueryToFile(insertQuery);
					}
				}
			}else{
				// insert only when the value is true
				if(value) {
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
		AMConnectionPool.getInstance();
		ResultSet select = null;
		String availId = String.valueOf(Constants.getAvailIDforResourceID(resourceid));
		if(FaultUtil.getLatestEvent(resourceid+"_"+availId) != null) {
			// SEVERITY is stored as a String and must parse as an int, or NumberFormatException
			// escapes this method.
			int severity = Integer.parseInt((String)(FaultUtil.getLatestEvent(resourceid+"_"+availId)).get("SEVERITY"));
			if(severity == 1) {
				try {
					// An open TYPE 1 row for the resource keeps a second one from being inserted.
					// New rows carry REASONID -1.
					select = AMConnectionPool.executeQueryStmt("select DOWNTIME from AM_MO_DowntimeData where RESID = "+resourceid+" and UPTIME = 0 and TYPE = 1");
					if(select.next()) {
						AMLog.debug("Already Inserted");
					} else {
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
			resid = AMSecurityUtil.parseLongtoStr(resid, false);
			AMConnectionPool.getInstance();
			// Only the TYPE 2 row whose DOWNTIME equals down exactly is closed. A TYPE 1 row may
			// then open at up, and all exceptions here are dropped.
			String updateQuery = "update AM_MO_DowntimeData set UPTIME = "+up+" where RESID = "+resid+" and TYPE = 2 and DOWNTIME = "+down;
			AMConnectionPool.executeUpdateStmt(updateQuery);
			EnterpriseUtil.addUpdateQueryToFile(updateQuery);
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

		// Nothing is recorded while underMaintenance(resid) is true.
		if(underMaintenance(resid))
			return;

		AMConnectionPool.getInstance();
		ResultSet sel = null;
		ResultSet selUnmg = null;
		long curTime = 0;
		try {
			// An open row of any type but 2 is closed at curTime, and a new row starts at the same
			// instant, so the two spans meet. Only the first row returned is closed.
			sel = AMConnectionPool.executeQueryStmt("select DOWNTIME from AM_MO_DowntimeData where RESID = "+resid+" and UPTIME = 0 and TYPE != 2");
			curTime = System.currentTimeMillis();
			if(sel.next()) {
				AMConnectionPool.executeUpdateStmt("update AM_MO_DowntimeData set UPTIME = "+curTime+" where RESID = "+resid+" and DOWNTIME = "+sel.getLong("DOWNTIME"));
				EnterpriseUtil.addUpdateQueryToFile("update AM_MO_DowntimeData set UPTIME = "+curTime+" where RESID = "+resid+" and DOWNTIME = "+sel.getLong("DOWNTIME"));
				insertAM_MO_DowntimeData(resid,curTime);
			} else {
				// With nothing else open, an open TYPE 2 row blocks the insert. Otherwise a row
				// starts at curTime.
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
		DBUtil.insertAM_MO_DowntimeData(resid, down);
	}
}
