/*
 * Runs once a minute on the "RUM_AgentThread" scheduler, marking silent RUM agents as down and
 * marking RUM and Mobile APM monitors unavailable. Each run refreshes the cached page-view count
 * and then reads whether RUM data collection is allowed; that flag goes to the license checks and
 * chooses the availability path. Agent checks run every minute, but monitor checks run only when
 * the shared static counter is zero. If collection is not allowed, every managed monitor is forced
 * down; otherwise only monitors idle past the configured limit are. Each run then schedules itself
 * again on the same scheduler.
 */
package com.adventnet.appmanager.server.framework.rum;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.appmanager.util.MobileAPMUtil;
import com.calvodex.appmanager.util.RUMUtil;
import com.calvodex.rum.apm.server.util.RUMLicenseUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class RUMAgentThread implements Runnable{
	private Scheduler scheduler=null;
	/**
	 * Attribute ids are looked up once, when the class loads, and shared by every instance and
	 * run.
	 */
	private static  int rumavailabilityid = (int)AttributesGlobalCache.getAvailabilityId("RUM");
	private static int rumhealthid = (int)AttributesGlobalCache.getHealthId("RUM");
	private static  int mobileapmavailabilityid = (int) AttributesGlobalCache.getAvailabilityId("MobileAPM");
	private static int mobileapmhealthid = (int) AttributesGlobalCache.getHealthId("MobileAPM");
	/**
	 * Static, so the six-run cycle is shared across instances of this class.
	 */
	private static int scheduleCount = 0;
	public RUMAgentThread() {
		scheduler=Scheduler.getScheduler("RUM_AgentThread");
	}

	/**
	 * Steps run in a fixed order, and the flag is read once so both license calls and the
	 * availability branch see the same value within one run.
	 */
	public void run() {
		AMLog.rumInfo("RUMAgentThread :: Scheduler started!");
		RUMUtil.updatePageViewsCountInCache();
		boolean rumDCAllowed = DataCollectionControllerUtil.isRUMDCAllowed();
		// Agent and monitor checks are skipped on the admin server.
		if(!EnterpriseUtil.isAdminServer()) {
			checkAgentAvailability();	
			RUMLicenseUtil.auditPageViewsExceed(rumDCAllowed);
			// monitor availability is checked once every six runs
			if(scheduleCount == 0) {
				RUMUtil.getTotalPageViewsCountFromAdminServer();
					if(!rumDCAllowed) {
						affectAllRUMMonitorsAvailability();
						affectAllMobileAPMMonitorsAvailability();
					}
					else {
						checkMonitorAvailability();  		
					checkMobileAPMMonitorAvailability();
					}
			}else if(scheduleCount == 5){
				scheduleCount = -1;
			}
			scheduleCount++;
		}
		// License scheduler reset and usage notification run on any server that is neither managed
		// nor a plugin, so a standalone server does both this block and the one above.
		if(!EnterpriseUtil.isManagedServer() && !PluginUtil.isPlugin()) {
			RUMLicenseUtil.resetTaskScheduler(rumDCAllowed);
			RUMLicenseUtil.checkPageViewsPercentageAndNotifyUser();
		}
		// The next run is scheduled only after all the work above, so runs are 60 seconds apart
		// plus the time the work takes.
		scheduler.scheduleTask(this, System.currentTimeMillis()+60000L);
	}



	/**
	 * Only agents with status 0 are read, so an agent already marked 1 or 2 is neither rechecked
	 * nor mailed again by this method.
	 */
	private void checkAgentAvailability() {
		ResultSet set = null;
		try {
			String query="SELECT AGENTID,AGENTNAME,AGENTIP,DISPLAYNAME,LASTUPDATEDTIME,STATUS FROM AM_RUMAGENTDATA WHERE STATUS=0";
			set=AMConnectionPool.executeQueryStmt(query);
			while(set.next()){
				long agentId=set.getLong("AGENTID");
				long lastUpdateTime=set.getLong("LASTUPDATEDTIME");
				int status=set.getInt("STATUS");
				// An agent counts as down when its last update is more than 300000 ms (5 minutes)
				// old; for example, an update 6 minutes ago gives 360000 ms and triggers the
				// change.
				if(System.currentTimeMillis()-lastUpdateTime>300000L){
					AMLog.rumDebug("RUMAgentThread :: checkAgentAvailability() :: RUM Agent is down :: Agent id :: "+agentId);
					String agentName=set.getString("AGENTNAME")+" ("+set.getString("AGENTIP")+")";
					// Status 2 is stored only when the alert setting is on and the mail was sent
					// without error; in every other case the agent gets status 1. Because of the
					// short-circuit, no mail is attempted while the setting is off.
					if(DBUtil.getGlobalConfigValueasBoolean("RUMAgentDownAlert") && sendMailNotification(""+agentId, set.getString("DISPLAYNAME"),agentName)) status=2;
					else status=1;
					updateAgentStatus(status, agentId);
				}	
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
				AMConnectionPool.closeResultSet(set);
		}
	}

	/**
	 * Writes the new status locally and, on a managed server, also records the same statement with
	 * its parameters for replay elsewhere.
	 */
	private void updateAgentStatus(int status, long agentId){
		PreparedStatement ps=null;
		try{
			String query="UPDATE AM_RUMAGENTDATA SET STATUS=? WHERE AGENTID=?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1, status);
			ps.setLong(2, agentId);
			AMConnectionPool.executeUpdateStmt(ps);
			if(EnterpriseUtil.isManagedServer()){
				String[] params={String.valueOf(status),String.valueOf(agentId)};
				// The type names must match the placeholder order: status is an int, agentId a
				// long.
				String[] dataType={"int","long"};
				EnterpriseUtil.addUpdateQueryToFile(query, params,dataType);
			}
		}catch(Exception ex){
			AMLog.rumDebug("RUMAgentThread :: updateAgentStatus() :: Exception while getting agent status :: Agent id ::"+agentId+" :: Message :: "+ex.getMessage());
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Returns true only when a sender address exists and the send call throws nothing; the caller
	 * uses this result to choose between status 2 and 1.
	 */
	private boolean sendMailNotification(String agentId, String agentDisplayName, String agentHost) {
		if(Constants.ADMIN_EMAIL_ADDRESS == null || Constants.ADMIN_EMAIL_ADDRESS.trim().length()<1) {
			Constants.initAdminEmailID();
		}
		String fromId= Constants.EMAIL_ADDRESS;
		// The recipient falls back to the sender address when the admin address is null or shorter
		// than two characters.
		String toId= (Constants.ADMIN_EMAIL_ADDRESS != null && Constants.ADMIN_EMAIL_ADDRESS.length()>1 ?Constants.ADMIN_EMAIL_ADDRESS:fromId);
		AMLog.rumDebug("RUMAgentThread :: sendMailNotification() :: Sending Mail Notification for RUM Agent down alert :: From :: "+fromId+" :: To :: "+toId);
		if(fromId!=null && fromId.length()>1){
			try{
				AgentUtil.sendShutDownNotificationMail(fromId,toId, FormatUtil.getString("eum.notification.header"),
						FormatUtil.getString("rum.agent.shutdown.reason", new String[]{agentDisplayName}), "",
						FormatUtil.getString("am.webclient.rum.shutdown.notification.subject"),agentDisplayName,agentHost);
				return true;
			}catch(Exception ex){
				ex.printStackTrace();
				return false;
			}
		}else{
			AMLog.rumDebug("RUMAgentThread :: sendMailNotification() :: Admin Mail ID not found. So Skip sending mail to Admin");
			return false;
		}
	}

	/**
	 * A monitor is forced down when its arguments ask to affect availability, it is managed and
	 * not in maintenance, its latest availability event is not severity 1, and it has never
	 * collected data or has been idle too long.
	 */
	private void checkMonitorAvailability(){
		ResultSet rs = null;
		try{
			// The setting is in minutes and becomes milliseconds; for example, 10 gives 10*60*1000
			// = 600000 ms.
			long idleTime = Integer.parseInt(DBUtil.getGlobalConfigValue("am.rum.monitors.max.idle.time"))*60*1000;
			AMThresholdApplier thresholdobj = new AMThresholdApplier();
			long curTime= System.currentTimeMillis();
			String query ="SELECT RESOURCEID,"+RUMUtil.sc+"affectMonitorAvailability"+RUMUtil.sc+" FROM AM_ARGS_"+RUMUtil.getRUMTypeId();
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				// The try/catch is per row, so a bad value or failed call for one monitor does not
				// stop the remaining rows.
				try{
					if(Boolean.parseBoolean(rs.getString("affectMonitorAvailability"))) {
						int resourceId = Integer.parseInt(rs.getString("RESOURCEID"));
						if(DataCollectionControllerUtil.isUnManaged(String.valueOf(resourceId)) || DataCollectionControllerUtil.underMaintenance(resourceId, 73111, System.currentTimeMillis())) {
							continue;
						}
						String entity = resourceId+"_"+rumavailabilityid;
						HashMap<String,String> event = FaultUtil.getLatestEvent(entity);
						// An existing severity-1 event on this availability entity skips the
						// monitor, so it is not marked down again on every cycle.
						if(event == null || Integer.parseInt(event.get("SEVERITY"))!=1){
							long lastPollTime = DBUtil.getMonitorLastDataCollectionTime(resourceId);
							long timeDifference = System.currentTimeMillis() - lastPollTime;
							// A last collection time of zero or less means the monitor never
							// collected and is treated as idle.
							if((lastPollTime <=0) || timeDifference > idleTime) {
								thresholdobj.applyThreshold(resourceId , rumavailabilityid, 0, curTime,FormatUtil.getString("am.webclient.rum.idle.state"));
								// Health is recomputed right after availability changes, using the
								// same timestamp.
								new AMRCAnalyser().applyRCA(resourceId,rumhealthid,curTime);
								AMLog.rumDebug("RUMAgentThread :: checkAvailability() :: Making the monitor down :: "+resourceId);
							}
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}catch(Exception ex){
			AMLog.rumDebug("RUMAgentThread :: checkMonitorAvailability() :: Exception while checking availability :: Message :: "+ex.getMessage());
			ex.printStackTrace();
		}finally{
				AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Same logic as the RUM check, but uses the Mobile APM type table, attribute ids, maintenance
	 * code and idle message.
	 */
	private void checkMobileAPMMonitorAvailability(){
		ResultSet rs = null;
		try{
			long idleTime = Integer.parseInt(DBUtil.getGlobalConfigValue("am.rum.monitors.max.idle.time"))*60*1000;
			AMThresholdApplier thresholdobj = new AMThresholdApplier();
			long curTime= System.currentTimeMillis();
			String query ="SELECT RESOURCEID,"+RUMUtil.sc+"affectMonitorAvailability"+RUMUtil.sc+" FROM AM_ARGS_"+MobileAPMUtil.getMobileAPMTypeID();
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				try{
					if(Boolean.parseBoolean(rs.getString("affectMonitorAvailability"))) {
						int resourceId = Integer.parseInt(rs.getString("RESOURCEID"));
						if(DataCollectionControllerUtil.isUnManaged(String.valueOf(resourceId)) || DataCollectionControllerUtil.underMaintenance(resourceId, 68851, System.currentTimeMillis())) {
							continue;
						}
						String entity = resourceId+"_"+mobileapmavailabilityid;
						HashMap<String,String> event = FaultUtil.getLatestEvent(entity);
						if(event == null || Integer.parseInt(event.get("SEVERITY"))!=1){
							long lastPollTime = DBUtil.getMonitorLastDataCollectionTime(resourceId);
							long timeDifference = System.currentTimeMillis() - lastPollTime;
							if((lastPollTime <=0) || timeDifference > idleTime) {
								thresholdobj.applyThreshold(resourceId , mobileapmavailabilityid, 0, curTime,FormatUtil.getString("am.webclient.mobile.apm.idle.state"));
								new AMRCAnalyser().applyRCA(resourceId,mobileapmhealthid,curTime);
								AMLog.rumDebug("RUMAgentThread :: checkMobileAPMMonitorAvailability() :: Making the monitor down :: "+resourceId);
							}
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}catch(Exception ex){
			AMLog.rumDebug("RUMAgentThread :: checkMobileAPMMonitorAvailability() :: Exception while checking availability :: Message :: "+ex.getMessage());
			ex.printStackTrace();
		}finally{
				AMConnectionPool.closeResultSet(rs);
		}	
	}

	/**
	 * Used when RUM data collection is not allowed: every managed RUM monitor not under
	 * maintenance is marked down with the page-views-exceeded message. Unlike the idle check, no
	 * earlier event is consulted, so this repeats on each monitor-check cycle.
	 */
	private void affectAllRUMMonitorsAvailability(){
		ArrayList<String> resType = new ArrayList<String>();
		resType.add("RUM");
		Vector rumMonitors = DBUtil.getResIdsOfGivenResTypes(resType);
		AMThresholdApplier thresholdobj = new AMThresholdApplier();
		long curTime= System.currentTimeMillis();
		for(int i=0;i<rumMonitors.size();i++){
			try{
				// Ids arrive as strings; a value that fails to parse is logged and skipped without
				// stopping the loop.
				int resourceId = Integer.parseInt((String)rumMonitors.get(i));
				if(!DataCollectionControllerUtil.isUnManaged(String.valueOf(resourceId)) && !DataCollectionControllerUtil.underMaintenance(resourceId, 73111, System.currentTimeMillis())) {
					thresholdobj.applyThreshold(resourceId , rumavailabilityid, 0, curTime,FormatUtil.getString("am.webclient.rum.page.views.exceeded"));
					new AMRCAnalyser().applyRCA(resourceId,rumhealthid,curTime);
				}
			}catch(Exception ex){
				AMLog.rumDebug("RUMAgentThread :: affectAllRUMMonitorsAvailability() :: Exception while affecting monitor availability :: Message :: "+ex.getMessage());
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Mobile APM counterpart of the RUM forced-down pass, with its own attribute ids, maintenance
	 * code and message.
	 */
	private void affectAllMobileAPMMonitorsAvailability(){
		ArrayList<String> resType = new ArrayList<String>();
		resType.add("MobileAPM");
		Vector mobileAPMMonitors = DBUtil.getResIdsOfGivenResTypes(resType);
		AMThresholdApplier thresholdobj = new AMThresholdApplier();
		long curTime= System.currentTimeMillis();
		for(int i=0;i<mobileAPMMonitors.size();i++){
			try{
				int resourceId = Integer.parseInt((String)mobileAPMMonitors.get(i));
				if(!DataCollectionControllerUtil.isUnManaged(String.valueOf(resourceId)) && !DataCollectionControllerUtil.underMaintenance(resourceId, 68851, System.currentTimeMillis())) {
					thresholdobj.applyThreshold(resourceId , mobileapmavailabilityid, 0, curTime,FormatUtil.getString("am.webclient.mobile.apm.page.views.exceeded"));
					new AMRCAnalyser().applyRCA(resourceId,mobileapmhealthid,curTime);
				}
			}catch(Exception ex){
				AMLog.rumDebug("RUMAgentThread :: affectAllMobileAPMMonitorsAvailability() :: Exception while affecting monitor availability :: Message :: "+ex.getMessage());
				ex.printStackTrace();
			}
		}
	}
}
