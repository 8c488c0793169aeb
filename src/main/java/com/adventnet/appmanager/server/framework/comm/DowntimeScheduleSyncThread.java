/*
 * Pushes pending downtime-schedule changes queued in AM_MAS_SYNCHDETAILS to the managed probe
 * servers over HTTPS, then records each outcome back in that table. run first sends grouped delete
 * requests per MAS id from getTasksToDelete. It then gathers every TOSYNCH mas/task pair through
 * getmasIDvsTaskID and builds request parameters with getTaskDetails and its weekly, monthly and
 * custom helpers. Each pair goes to synchDataToMAS, or to the paired secondary through
 * synchUsingSecondary when the primary's STATE is not "1000". Rows are marked SYNCHED or deleted
 * only when decodeResponse reads "Success"; the nested UnmanagedSyncThread reschedules itself
 * every five minutes to re-manage monitors whose unmanage time has passed.
 */
package com.adventnet.appmanager.server.framework.comm;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AMRegexUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DowntimeScheduleUtil;
import com.adventnet.appmanager.util.EnterpriseConnectionUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ReportUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.me.apm.server.audit.AuditUtil;

import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Synchs the pending Downtime Schedules to the probe servers
 * 
 *
 */
public final class DowntimeScheduleSyncThread extends Thread {


	/*
	 * Main method which does all sort of db and network operations!
	 * @see java.lang.Thread#run()
	 */
	public void run() {

		//Removing the task from the Probe server where it has to be deleted 
		Properties masidsVsDelTasks= getTasksToDelete();
		// Deletions are handled first, with one request per MAS id carrying every task id queued
		// for deletion on it, so masids is the comma-joined key set passed to getMASInfo in a
		// single lookup.
		if(masidsVsDelTasks!=null && masidsVsDelTasks.size()> 0) {
			String masids = AMRegexUtil.joiner(masidsVsDelTasks.keySet().iterator(), ",");
			List<Map<String, String>> masList = DowntimeScheduleUtil.getMASInfo(masids);
			for(Map<String, String> singleMasInfo:masList){

				String masid =singleMasInfo.get("ID");
				String masactive =singleMasInfo.get("STATE");
				Map<String,String> singleTaskHash = new HashMap<String,String>();

				singleTaskHash.put("action-method", "delete");

				String taskToDelete = masidsVsDelTasks.getProperty(masid);
				singleTaskHash.put("TASKID",taskToDelete);
				// The key is the MAS id plus the comma list, e.g. "5#12,14"; synchDataToMAS splits
				// it on '#' and binds each listed task id when it removes the synch rows.
				String key = singleMasInfo.get("ID")+"#"+taskToDelete;
				// A STATE of "1000" sends straight to this server; any other state tries the
				// paired secondary instead.
				if("1000".equals(masactive)){
					synchDataToMAS(singleMasInfo, singleTaskHash,key);
				} 
				else {
					synchUsingSecondary(singleMasInfo,singleTaskHash,key);
				}
			}
		}
		// getmasIDvsTaskID fills this vector with each distinct task id as a side effect, so it
		// must run before getTaskDetails. Because the delete phase ran first, rows it already
		// removed are no longer selected here; remaining LASTTASKACTION 3 rows come back with the
		// action "delete".
		Vector taskToSynch = new Vector();
		Map<String,String> masIDvsTaskID = getmasIDvsTaskID(taskToSynch);
		AMLog.maintenanceAudit("Enterprise : DowntimeScheduleSyncThread : ===============taskToSynch = "+taskToSynch);
		if(taskToSynch!=null && !taskToSynch.isEmpty()){
			// One detail map per task id is shared by every MAS that needs that task; the
			// action-method put below overwrites it for each pair just before the send, and
			// getPropsFromMap copies it, so each request carries its own action.
			Map<String,Map<String,String>> paramsList = getTaskDetails(taskToSynch);

			for(Map.Entry<String,String> masIdTaskId:masIDvsTaskID.entrySet()){
				String masTaskId =masIdTaskId.getKey();
				String action = masIdTaskId.getValue(); 
				// Keys here hold a single task id, e.g. "5#12" gives masId 5 and taskId 12.
				String[] masIdTaskArray = masTaskId.split("#");
				String masId = masIdTaskArray[0];
				String taskId = masIdTaskArray[1];
				try{
					Map<String,String> singleTaskHash = paramsList.get(taskId);
					ArrayList<Map<String,String>> masInfoList = DowntimeScheduleUtil.getMASInfo(masId);
					if(!masInfoList.isEmpty()){
						Map<String,String> masInfo = masInfoList.get(0);
						// A null map means getTaskDetails found no AM_MAINTENANCECONFIG row for
						// the task, so nothing is sent and the synch row is left as it was.
						if(singleTaskHash!=null){
							singleTaskHash.put("action-method", action);
							String masactive =masInfo.get("STATE");
							if("1000".equals(masactive)){
								synchDataToMAS(masInfo, singleTaskHash, masTaskId);
							} 
							else {
								synchUsingSecondary(masInfo, singleTaskHash, masTaskId);
							}
						}
						else{
							AMLog.maintenanceAudit("Task for Id"+masTaskId+" for Mas "+masId+" not deleted");
						}
					}
				}
				catch(Exception exc){
					AMLog.maintenanceAudit("Unable to delete task for Id "+masTaskId+" for Mas "+masId);
					exc.printStackTrace();
				}				
			}
		}
	}

	/**
	 * synchs the current event to the secndaries of the given mas info
	 * @param masInfo
	 * @param singleTaskHash
 	 * @param key
	 */
	private void synchUsingSecondary(Map<String, String> masInfo,Map<String, String> singleTaskHash,String key) {

		String masid = masInfo.get("ID") ;
		String stype = masInfo.get("SERVERTYPE");
		// The paired server's id is offset by 10000: a server with id 3 looks up 10003, while a
		// server of type "SY" with id 10003 looks up 3.
		int syId=Integer.parseInt(masid)+10000;
		if("SY".equals(stype)){
			syId=Integer.parseInt(masid)-10000;
		}
		List<Map<String,String>> symasInfoList = DowntimeScheduleUtil.getMASInfo(String.valueOf(syId));
		if(symasInfoList!=null && !symasInfoList.isEmpty()){
			Map<String,String> symasInfo = symasInfoList.get(0);
			// The secondary's info keeps its own host and ports but carries the original MAS id;
			// the synch-row update in synchDataToMAS still goes by the key argument.
			symasInfo.put("ID", masid);
			String secondaryActive =symasInfo.get("STATE");
			// When the secondary is not in state "1000" either, only a log line is written and the
			// rows stay TOSYNCH for a later run.
			if("1000".equals(secondaryActive)){
				synchDataToMAS(symasInfo,singleTaskHash,key);
			} else {
				AMLog.maintenanceAudit("DowntimeScheduleSync : Synching pending for MASID "+masid+" for task "+singleTaskHash.get("TASKID"));
			}
		}

	}
	/**
	 * gets the task which needs to synch in to the probe server
	 * @param taskids
	 * @return
	 */
	private Map<String, String[]> getTaskToSynch(Vector taskids) {

		Map<String, String[]> taskToSynch = new HashMap<String, String[]>();
		ResultSet rs=null;
		try{
			String query = "select MASID,TASKID,LASTTASKACTION from AM_MAS_SYNCHDETAILS where TASKTYPE=1 and STATUS='TOSYNCH'";
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()) {
				taskToSynch.put(rs.getString("MASID"), new String[]{rs.getString("TASKID"),rs.getString("LASTTASKACTION")});
			}

		}
		catch(Exception ee){
			ee.printStackTrace();
		}
		closeStatement(rs);
		return taskToSynch;

	}

	/**
	 * gets the task details of the given task ids and converts it into a format string formatted way
	 * @param taskIDs
	 * @return
	 */

	private Map<String,Map<String,String>> getTaskDetails(Vector taskIDs) {

		Map<String,Map<String,String>> retMap = new HashMap<String,Map<String,String>>();
		ResultSet rs=null;
		String query = "";
		Map<String,String> taskIDResIDHash = new HashMap<String,String>();

		// getting all moIds associated with taskIDs
		for(int i=0;i<taskIDs.size();i++){
			Vector residForTask = new Vector();
			StringBuffer moInMG = new StringBuffer();
			query ="select RESOURCEID from AM_TASKIDRESOURCEIDMAPPER where TASKID="+taskIDs.get(i).toString();
			try{
				rs = AMConnectionPool.executeQueryStmt(query);
				while(rs.next()) {
					residForTask.add(rs.getLong("RESOURCEID"));
				}
			}
			catch(Exception ee){
				ee.printStackTrace();
			}
			finally{
				// Each result set is closed in finally because rs is reused for the next query in
				// the same loop pass.
				AMConnectionPool.closeResultSet(rs);
			}

			// The condition limits the group check to ids already mapped to this task, so only
			// this task's groups are expanded.
			query="select RESOURCEID from AM_ManagedObject where TYPE='HAI' and RESOURCEID < "+EnterpriseUtil.RANGE+" and "
					+DBUtil.getCondition("RESOURCEID", residForTask);

			try{
				rs = AMConnectionPool.executeQueryStmt(query);
				while(rs.next()) {
					String haid = rs.getString("RESOURCEID");
					StringBuffer tempBuffer = ReportUtil.getAllMonitorsInMG(haid, new StringBuffer(), null);
					if(tempBuffer!=null && tempBuffer.length()>0)
						moInMG.append(tempBuffer.toString());
				}
			}
			catch(Exception ee){
				ee.printStackTrace();
			}
			finally{
				AMConnectionPool.closeResultSet(rs);
			}

			// The direct ids come first; group members are appended after a comma only when some
			// group produced text.
			String tempResidForTask = DowntimeScheduleUtil.getCommaSeperated(residForTask);
			if(moInMG!=null && moInMG.length()>0)
				tempResidForTask=tempResidForTask+","+moInMG.toString();
			taskIDResIDHash.put(taskIDs.get(i).toString(), tempResidForTask);
		}

		// getting details of all task ids
		if(DBQueryUtil.isMssql()){
			query = "select AM_MAINTENANCECONFIG.TASKID, TASKNAME, DATACOLLECTION,TASKDESCRIPTION," +
			" STATUS, TYPE,AM_MAINTENANCECONFIG.TIMEZONE, SUBSTRING(CONVERT(VARCHAR,AM_DAILYMAINTENANCE.STARTTIME,108),1,5) as STARTTIME," +
			" SUBSTRING(CONVERT(VARCHAR,AM_DAILYMAINTENANCE.ENDTIME,108),1,5) as ENDTIME,"+
			" SUBSTRING(CONVERT(VARCHAR,AM_DAILYMAINTENANCE.EFFECTFROMTIME,120),1,16) as EFFECTFROMTIME," +
			" SUBSTRING(CONVERT(VARCHAR,AM_CUSTOMMAINTENANCE.STARTTIME,120),1,16)  as CUSTOMSTARTTIME," +
			"SUBSTRING(CONVERT(VARCHAR,AM_CUSTOMMAINTENANCE.ENDTIME,120),1,16) as CUSTOMENDTIME" +
			" from AM_MAINTENANCECONFIG left outer join AM_DAILYMAINTENANCE on AM_DAILYMAINTENANCE.TASKID = AM_MAINTENANCECONFIG.TASKID " +
			" left outer join AM_CUSTOMMAINTENANCE on AM_CUSTOMMAINTENANCE.TASKID = AM_MAINTENANCECONFIG.TASKID where ";
		}
		else if(DBQueryUtil.isMysql()){
			query = "select AM_MAINTENANCECONFIG.TASKID, TASKNAME,DATACOLLECTION, TASKDESCRIPTION," +
			" STATUS, TYPE,AM_MAINTENANCECONFIG.TIMEZONE,TIME_FORMAT(AM_DAILYMAINTENANCE.STARTTIME,'%H:%i') as STARTTIME," +
			" TIME_FORMAT(AM_DAILYMAINTENANCE.ENDTIME,'%H:%i') as ENDTIME,"+
			" DATE_FORMAT(AM_DAILYMAINTENANCE.EFFECTFROMTIME, '%Y-%m-%d %H:%i') as EFFECTFROMTIME," +
			" DATE_FORMAT(AM_CUSTOMMAINTENANCE.STARTTIME, '%Y-%m-%d %H:%i') as CUSTOMSTARTTIME," +
			" DATE_FORMAT(AM_CUSTOMMAINTENANCE.ENDTIME, '%Y-%m-%d %H:%i') as CUSTOMENDTIME" +
			" from AM_MAINTENANCECONFIG left outer join AM_DAILYMAINTENANCE on AM_DAILYMAINTENANCE.TASKID = AM_MAINTENANCECONFIG.TASKID " +
			" left outer join AM_CUSTOMMAINTENANCE on AM_CUSTOMMAINTENANCE.TASKID = AM_MAINTENANCECONFIG.TASKID where ";
		}
		else
		{
			query = "select AM_MAINTENANCECONFIG.TASKID, TASKNAME,DATACOLLECTION, TASKDESCRIPTION," +
			" STATUS, TYPE,AM_MAINTENANCECONFIG.TIMEZONE,to_char(AM_DAILYMAINTENANCE.STARTTIME,'HH24:MI') as STARTTIME," +
			" to_char(AM_DAILYMAINTENANCE.ENDTIME,'HH24:MI') as ENDTIME,"+
			" to_char(AM_DAILYMAINTENANCE.EFFECTFROMTIME,'YYYY-MM-DD HH24:MI') as EFFECTFROMTIME," +
			" to_char(AM_CUSTOMMAINTENANCE.STARTTIME, 'YYYY-MM-DD HH24:MI') as CUSTOMSTARTTIME," +
			" to_char(AM_CUSTOMMAINTENANCE.ENDTIME, 'YYYY-MM-DD HH24:MI') as CUSTOMENDTIME" +
			" from AM_MAINTENANCECONFIG left outer join AM_DAILYMAINTENANCE on AM_DAILYMAINTENANCE.TASKID = AM_MAINTENANCECONFIG.TASKID " +
			" left outer join AM_CUSTOMMAINTENANCE on AM_CUSTOMMAINTENANCE.TASKID = AM_MAINTENANCECONFIG.TASKID where ";
		}

		// The WHERE clause is only the TASKID condition built from the same vector, so one query
		// returns the details of all tasks at once.
		query+=	DBUtil.getCondition("AM_MAINTENANCECONFIG.TASKID", taskIDs);

		try{
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()) {
				Map<String,String> retHash = new HashMap<String,String>();

				retHash.put("TASKID",rs.getString("TASKID"));
				retHash.put("TASKNAME",rs.getString("TASKNAME"));
				retHash.put("TASKDESCRIPTION",rs.getString("TASKDESCRIPTION"));
				retHash.put("STATUS",rs.getString("STATUS"));
				retHash.put("TYPE",rs.getString("TYPE"));
				retHash.put("TIMEZONE",rs.getString("TIMEZONE"));
				retHash.put("STARTTIME",rs.getString("STARTTIME"));
				retHash.put("ENDTIME",rs.getString("ENDTIME"));
				retHash.put("EFFECTFROMTIME",rs.getString("EFFECTFROMTIME"));
				// getInt gives 0 for a SQL NULL, so a missing DATACOLLECTION is sent as "0".
				retHash.put("DATACOLLECTION", ""+rs.getInt("DATACOLLECTION"));

				// The schedule TYPE adds extra keys: 2 adds the weekly slots, 4 the monthly
				// settings and 3 the custom window from DowntimeScheduleUtil; a NULL TYPE adds
				// none of them.
				if(rs.getString("TYPE")!=null){
					if(rs.getInt("TYPE")==2){
						retHash.putAll(getWeeklyMaintenanceTime(rs.getLong("TASKID")));
					}
					if(rs.getInt("TYPE")==4){
						retHash.putAll(getMonthlyMaintenanceTime(rs.getLong("TASKID")));
					}
					if(rs.getInt("TYPE")==3){
						retHash.putAll(DowntimeScheduleUtil.getCustomMaintenanceTime(rs.getLong("TASKID")));
					}
				}

				// The lookup key is the TASKID text, which matches the toString of the vector
				// entries used as keys in the first loop.
				retHash.put("RESIDS", taskIDResIDHash.get(rs.getString("TASKID")));

				retMap.put(rs.getString("TASKID"), retHash);
			}
		}
		catch(Exception ee){
			ee.printStackTrace();
		}
		closeStatement(rs);
		return retMap;		
	}

	/**
	 * returns a properties from the given map,
	 * @param paramsForDowntimeSchedule
	 * @return
	 */
	private Properties getPropsFromMap(Map paramsForDowntimeSchedule) {
		// Properties extends Hashtable, which throws NullPointerException on a null key or value,
		// so null entries such as absent times are left out of the request rather than sent.
		Properties props = new Properties();
		for(Iterator i = paramsForDowntimeSchedule.keySet().iterator();i.hasNext();) {
			Object key = i.next();
			Object value = paramsForDowntimeSchedule.get(key);
			if(key != null && value != null){
				props.put(key, value);
			}
		}
		return props;
	}

	/**
	 * returns all the probe objects which need to be synched
	 * @param taskToSynch
	 * @return
	 */
	private Map<String, String> getmasIDvsTaskID(List<String> taskToSynch) {

		ResultSet rs = null;
		// Rows whose MASID has no entry in AM_MAS_SERVER are not selected, so they are never sent
		// from this phase.
		String query = "select MASID,TASKID,LASTTASKACTION from AM_MAS_SYNCHDETAILS where TASKTYPE=1 and STATUS='TOSYNCH' and MASID IN (SELECT ID FROM AM_MAS_SERVER ) order by MASID";
		Map<String, String> retHash = new HashMap<String, String>();
		try{
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()) {
				// LASTTASKACTION 2 maps to "edit", 3 to "delete", and any other value, including a
				// NULL read as 0, to "create".
				String lastaction = "create";
				if(rs.getInt("LASTTASKACTION")==2){
					lastaction="edit";
				}
				else if(rs.getInt("LASTTASKACTION")==3){
					lastaction="delete";
				}
				String taskid = String.valueOf(rs.getLong("TASKID"));
				retHash.put(rs.getString("MASID")+"#"+taskid,lastaction);
				// A task queued for several MAS ids is added only once, so getTaskDetails builds
				// its details once and they are reused for each server.
				if(!taskToSynch.contains(taskid)){
					taskToSynch.add(taskid);
				}
			}
		}
		catch(Exception ee){
			ee.printStackTrace();
		}

		closeStatement(rs);
		return retHash;

	}

	/**
	 * synchs the downtime schedules to the probe machines
	 * @param masInfo
	 * @param paramsForDowntimeSchedule
	 * @param masVStaskID 
	 */
	private void synchDataToMAS(Map masInfo, Map paramsForDowntimeSchedule,String masVStaskID) {
		try{
			String host = (String)masInfo.get("HOST");
			String port = (String)masInfo.get("PORT");
			String sslport = (String)masInfo.get("SSLPORT");
			String serverId = (String)masInfo.get("ID");
			String serverType = (String)masInfo.get("SERVERTYPE");
			int syServerId = 0;
			if(serverType!= null && serverType.equals("PY")){
				syServerId = Integer.parseInt(serverId)+10000;
			}
			else if(serverType!= null && serverType.equals("SY")){
				syServerId = Integer.parseInt(serverId)-10000;
			}

			// The request parameters are the detail map plus action-method, copied into Properties
			// and converted back to a map for the connection.
			Properties formProps = getPropsFromMap(paramsForDowntimeSchedule);
			AMLog.maintenanceAudit("Enterprise : DowntimeScheduleSyncThread : Before sending request to MAS ");
			String servletUrl = "/servlet/DowntimeScheduler";
			String url = "https://"+host+":"+sslport+servletUrl;
			// The request goes to the SSL port; ALLOTED_GLOBAL_RANGE from the MAS info selects the
			// managed-server index passed to getProbeServerResponse.
			HTTPResponse responseFromMAS = new EnterpriseConnectionUtil().initProbeConnection(host, Integer.parseInt(sslport),servletUrl).setParam(EnterpriseConnectionUtil.convertToMap(formProps)).getProbeServerResponse(EnterpriseUtil.getManagedServerIndex(Integer.parseInt((String) masInfo.get("ALLOTED_GLOBAL_RANGE"))));
			AMLog.maintenanceAudit("Enterprise : DowntimeScheduleSyncThread : ===============url = "+url);
			String prevLine = null;
			// Only a 200 reply is parsed; otherwise prevLine stays null, so no synch row is
			// changed below.
			if(responseFromMAS.getResponseCode() == 200)
			{
				prevLine = decodeResponse(responseFromMAS.getInputStream());
				AMLog.maintenanceAudit("Enterprise : DowntimeScheduleSyncThread : ===============status code = "+responseFromMAS.getResponseCode() +" === response text= "+prevLine);
			}             
			else
			{
				/**
				 * Remove cached ticket if response code is not 200
				 */

				String urlToFetchProbeData = (new StringBuffer(("true".equals(System.getProperty("server.secure")) ? "https://" : "http://")).append(host).append(":"+ ("true".equals(System.getProperty("server.secure"))?sslport:port))).toString();
				// The cached ticket is keyed by scheme, host and port, choosing https with SSLPORT
				// or http with PORT by the server.secure system property; removing it drops the
				// cached entry for this server.
				EnterpriseUtil.probeUserTickets.remove(urlToFetchProbeData);
				AMLog.maintenanceAudit("Enterprise : DowntimeScheduleSyncThread : ===============status code = "+responseFromMAS.getResponseCode());

			}
			// masVStaskID is "masid#ids", where ids is one task id from the second phase or a
			// comma list from the delete phase.
			String temp[] = masVStaskID.split("#");
			if(prevLine!=null && "Success".equals(prevLine)){
				PreparedStatement psUpdate = null;
				PreparedStatement psDelete = null;
				try{
					String[] taskIdArr = temp[1].split(",");
					String updateQuery = "";
					int count=0;
					// For a delete the synch rows are removed, limited to LASTTASKACTION 3; the
					// MAS id binds at index 1 and the task ids from 2, so key "5#12,14" binds 5,
					// 12 and 14 at indexes 1, 2 and 3.
					if(paramsForDowntimeSchedule.get("action-method")!=null && "delete".equals(paramsForDowntimeSchedule.get("action-method").toString())){

						updateQuery = "delete from AM_MAS_SYNCHDETAILS where TASKTYPE=1 and MASID=? and TASKID "+DBQueryUtil.getInPreparedStmt(taskIdArr.length)+" and LASTTASKACTION=3"; 
						psDelete = AMConnectionPool.getPreparedStatement(updateQuery);
						psDelete.setLong(++count, AMSecurityUtil.parseLong(temp[0]));
						for(int i=0;i<taskIdArr.length;i++){
							psDelete.setLong(i+2, AMSecurityUtil.parseLong(taskIdArr[i]));
						}
						AMConnectionPool.executeUpdateStmt(psDelete);
					}
					else{
						// Any other action marks the rows SYNCHED with the current time at index
						// 1, the MAS id at 2 and the task ids from 3; rows whose last action is a
						// delete are not marked, so they remain TOSYNCH for the delete phase.
						updateQuery = "update AM_MAS_SYNCHDETAILS set LASTSYNCHTIME=?, STATUS='SYNCHED' where TASKTYPE=1 and LASTTASKACTION!=3 and MASID= ? and TASKID "+DBQueryUtil.getInPreparedStmt(taskIdArr.length); 
						psUpdate = AMConnectionPool.getPreparedStatement(updateQuery);
						psUpdate.setLong(++count, System.currentTimeMillis());
						psUpdate.setLong(++count, AMSecurityUtil.parseLong(temp[0]));
						for(int i=0;i<taskIdArr.length;i++){
							psUpdate.setLong(i+3, AMSecurityUtil.parseLong(taskIdArr[i]));
						}
						AMConnectionPool.executeUpdateStmt(psUpdate);
					}
					AMLog.maintenanceAudit("Enterprise : DowntimeScheduleSyncThread : ===============AM_MAS_SYNCHDETAILS updateQuery = "+updateQuery);

					AMLog.maintenanceAudit("Enterprise : DowntimeScheduleSyncThread :  Update AM_MAS_SYNCHDETAILS table");
				}catch(Exception eee){
					eee.printStackTrace();
				}
				finally {
					AMConnectionPool.closePreparedStatement(psDelete);
					AMConnectionPool.closePreparedStatement(psUpdate);
				}
			}

		}catch(Exception exc){
			exc.printStackTrace();
			// On any failure only LASTSYNCHTIME is stamped; STATUS stays TOSYNCH, so the row is
			// selected again by the next run's queries.
			try{
				String temp[] = masVStaskID.split("#");
				String updateTimeQuery = "update AM_MAS_SYNCHDETAILS set LASTSYNCHTIME="+System.currentTimeMillis()
										+" where TASKTYPE=1 and MASID="+AMSecurityUtil.parseLong(temp[0])
										+" and TASKID in ("+AMSecurityUtil.parseLong(temp[1])+")";
				AMConnectionPool.executeUpdateStmt(updateTimeQuery);	
			}
			catch(Exception eee){
				eee.printStackTrace();
			}
		}

	}



	/**
	 * gets the tasks to be deleted from the probe servers, as comma separated task ids per MASID
	 * @return
	 */
	private Properties getTasksToDelete() {
		ResultSet rs = null;
		Properties masidTask = new Properties();
		// Rows are ordered by TASKID so each MAS id's list is ascending, e.g. rows (5,12), (7,13),
		// (5,14) give 5="12,14" and 7="13".
		String query = "select MASID,TASKID from AM_MAS_SYNCHDETAILS where TASKTYPE=1 and STATUS='TOSYNCH'and LASTTASKACTION=3 order by TASKID";
		String taskid="";
		try{
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()) {
				String masid  = rs.getString("MASID");
				taskid = rs.getString("TASKID");
				if(masidTask.containsKey(masid)){
					StringBuilder taskidsb =new  StringBuilder(masidTask.getProperty(masid));
					taskidsb.append(",").append(taskid);
					masidTask.setProperty(masid, taskidsb.toString());
				}
				else{
					masidTask.setProperty(masid,taskid);
				}
			}
		}
		catch(Exception ee){
			ee.printStackTrace();
		}
		closeStatement(rs);
		return masidTask;

	}

	/**
	 * gets the weekly Maintenance time for the given taskid
	 * @param taskID
	 * @return
	 */
	private Map<String,String> getWeeklyMaintenanceTime(long taskID){

		ResultSet rs = null;
		Map<String,String> retMap = new HashMap<String,String>();

		// The default query uses to_char; SQL Server and MySQL replace it so every variant returns
		// times as "HH:MM".
		String query = "select TASKID,STARTDAY,to_char(STARTTIME,'HH24:MI') as STARTTIME,ENDDAY,to_char(ENDTIME,'HH24:MI') as ENDTIME from AM_WEEKLYMAINTENANCE where TASKID=?";
		if(DBQueryUtil.isMssql()){
			query = "select TASKID,STARTDAY,SUBSTRING(CONVERT(VARCHAR,STARTTIME,108),1,5) as STARTTIME,ENDDAY,SUBSTRING(CONVERT(VARCHAR,ENDTIME,108),1,5) as ENDTIME from AM_WEEKLYMAINTENANCE where TASKID=?"; 
		}
		else if(DBQueryUtil.isMysql()){
			query = "select TASKID,STARTDAY,TIME_FORMAT(STARTTIME,'%H:%i') as STARTTIME,ENDDAY,TIME_FORMAT(ENDTIME,'%H:%i') as ENDTIME from AM_WEEKLYMAINTENANCE where TASKID=?";
		}
		int i=0;
		PreparedStatement ps = null;

		try{
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, taskID);
			rs = ps.executeQuery();

			while(rs.next()) {
				// Each weekly slot gets indexed keys and numbers holds the count, e.g. two rows
				// fill startDay(0) through endTime(1) and set numbers to "2"; with no rows numbers
				// is "0".
				retMap.put("startDay("+i+")",rs.getString("STARTDAY"));
				retMap.put("startTime("+i+")",rs.getString("STARTTIME"));
				retMap.put("endDay("+i+")",rs.getString("ENDDAY"));
				retMap.put("endTime("+i+")",rs.getString("ENDTIME"));
				i++;
			}
			retMap.put("numbers",""+i);
		}
		catch(Exception ee){
			ee.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}

		return retMap;
	}

	/**
	 * Closes the statement of the given result set
	 * @param rs
	 */
	private void closeStatement(ResultSet rs) {
		// Errors from closing are printed and swallowed so callers still return whatever they
		// collected.
		try {
			AMConnectionPool.closeStatement(rs);
		}
		catch (Exception ee) {
			ee.printStackTrace();
		}
	}
	/**
	 * Decodes the XML response from the probe server
	 * @param bAIStream The response stream
	 * @return Returns the text of the last message element
	 * @throws SAXException Throws the SAXException
	 * @throws ParserConfigurationException
	 * @throws IOException
	 */
	private String decodeResponse(InputStream bAIStream) throws SAXException, ParserConfigurationException, IOException
	{
		String errorText = null;

		try{
			DocumentBuilder docBuilder = SecurityUtil.getDocumentBuilder();
			Document doc = docBuilder.parse(bAIStream);

			doc.getDocumentElement().normalize();

			Element root = doc.getDocumentElement();

			// When several message elements exist the loop keeps overwriting errorText, so the
			// text of the last one is returned; with none, null is returned.
			NodeList errorNode = root.getElementsByTagName("message");
			int totalElements =  errorNode.getLength();

			for(int i=0;i<totalElements;i++)
			{
				Node root2 = errorNode.item(i);
				Node errorRoot = root2.getFirstChild();
				errorRoot.normalize();
				errorText = errorRoot.getNodeValue();
			}
		}
		catch(Exception exc){
			// A parse failure is only logged, and the null or last text read is returned, which
			// synchDataToMAS treats as not successful.
			AMLog.fatal("Exception occured in decoding response : "+exc.getMessage());
		}
		return errorText;
	}


	/**
	 * Inner (non-static) thread, so an instance needs an enclosing DowntimeScheduleSyncThread; the
	 * list names the VM monitor types whose hypervisor setting is checked before they are
	 * re-managed.
	 */
	public class UnmanagedSyncThread extends Thread  {
		private final ArrayList<String> virtualMachines = new ArrayList<String>(Arrays.asList(
				"KVMVirtualMachine",
				"VirtualMachine",
				"HyperVVirtualMachine",
				"OVMVirtualMachine",
				"RHEVVirtualMachine",
				"XenServerVM",
				"NutanixVirtualMachine"
		));

		AuditUtil auditUtil = new AuditUtil();

		public void run()
		{
			// The next time is taken before the check runs, so successive runs start about five
			// minutes apart however long the check takes, and this same instance is handed back to
			// the main scheduler.
			long nextInterval = System.currentTimeMillis() + (5*60*1000L); // 5 minutes
			checkUnmanageExpireTime();
			Scheduler.getScheduler("main").scheduleTask(this, nextInterval);
		}

		private void checkUnmanageExpireTime() {
			ResultSet r = null;
			ResultSet rs = null;
			long currentTime = System.currentTimeMillis();
			try {
				// Columns are read by position: the first three of AM_UnManagedNodes are taken as
				// resource id, expiry timestamp and suppress flag, with TYPE from AM_MANAGEDOBJECT
				// fourth.
				String query = "select AM_UnManagedNodes.* , AM_MANAGEDOBJECT.TYPE from AM_UnManagedNodes,AM_MANAGEDOBJECT where AM_MANAGEDOBJECT.RESOURCEID=AM_UnManagedNodes.resid and AM_UnManagedNodes.TIMESTAMP > 0";
				r = AMConnectionPool.executeQueryStmt(query);
				List<String> resIds = new ArrayList<String>();
				while(r.next()) {
					long resId = r.getLong(1);
					long timeStamp = r.getLong(2);
					int suppressAlerts = r.getInt(3);
					String type = r.getString(4);
					// An entry expires once the current time passes its timestamp; entries not yet
					// due are left for a later run.
					if(timeStamp > 0 && (currentTime > timeStamp)){
						if(virtualMachines.contains(type)){
							// VMs whose hypervisor has an add-VMs value of 0 or 1 are kept unmanaged and skipped;
							// all other VMs are managed again like any other monitor.
							String parentIdForChild = "select PARENTID, TYPE from AM_PARENTCHILDMAPPER inner join AM_MANAGEDOBJECT "+
							"ON AM_MANAGEDOBJECT.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID and "+
							"  Type IN ('VMWare ESX/ESXi','KVM', 'Hyper-V-Server', 'OracleVM Server','RHEV Host','XenServerHost','Nutanix') and "+
							"CHILDID ="+resId;
							// If no hypervisor parent row is found, the VM falls through to the
							// normal re-manage path below.
							rs = AMConnectionPool.executeQueryStmt(parentIdForChild);
							try {
								if(rs.next()){
									String parentId = rs.getString(1);
									String resType = rs.getString(2);
									String baseId = DBUtil.getBaseId(resType);
									int addVms = DBUtil.getAddVMsValueForHypervisor(Integer.parseInt(baseId), Integer.parseInt(parentId));
									if(addVms == 0 || addVms == 1) {
										AMLog.logDowntimeScheduler(" UnmanagedSyncThread :: checkUnmanageExpireTime resId " + resId + " parent id " + parentId + " baseId " + baseId + " resType " + resType + " addVms "  + addVms);
										// These VMs are passed to updateUnManageMonitors and
										// skipped by continue, so they get no audit entry and are
										// not in the batch re-managed after the loop.
										DataCollectionControllerUtil.updateUnManageMonitors(null, String.valueOf(resId));
										continue;
									}
								}
							} finally {
								AMConnectionPool.closeResultSet(rs);
								// Setting rs to null after the inner close keeps the outer finally
								// from closing the same result set a second time.
								rs = null;
							}
						}
						// A suppress flag of 1 selects the alarm-suppression text for the audit
						// entry; any other value selects the monitoring-suppression text.
						String dataCollectionStatus = 1 == suppressAlerts ? FormatUtil.getString("am.webclient.unmanage.datetimepicker.supresslarm") : FormatUtil.getString("am.webclient.unmanage.datetimepicker.supressmonitoring");
						resIds.add(String.valueOf(resId));
						Date date = new Date(timeStamp);
						String dateTime = date.toString();
						auditUtil.addChangestoAudit(141, 0L, "am.audit.manageMonitor.desc.suppresstype", new String[]{AuditUtil.getDisplayNameAndTypeForResId(String.valueOf(resId)), dateTime, dataCollectionStatus}, currentTime,"Localhost", "-");
						AMLog.logDowntimeScheduler(" UnmanagedSyncThread :: checkUnmanageExpireTime resId " + resId + " date time " + dateTime + " datacollection status " + dataCollectionStatus);
					}
				}
				// All expired monitors that were not skipped are re-managed in one
				// updateManageMonitors call after the loop.
				if (!resIds.isEmpty() && resIds.size() > 0) {
					AMLog.logDowntimeScheduler(" UnmanagedSyncThread :: checkUnmanageExpireTime resId list " + resIds);
					DataCollectionControllerUtil.updateManageMonitors(resIds.toArray(new String[resIds.size()]), null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSet(r);
				AMConnectionPool.closeResultSet(rs);
			}
		}
	}   

	/**
	 * gets the Monthly Maintenance time for the given taskid
	 * @param taskID
	 * @return
	 */
	private Map<String,String> getMonthlyMaintenanceTime(long taskID){

		ResultSet rs = null;
		String query = "";
		String dateOrWeek="";
		PreparedStatement ps = null;

		Map<String,String> retMap = new HashMap<String,String>();
		query = "select * from AM_MONTHLYMAINTENANCE where TASKID=?";

		try{
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, taskID);
			rs = ps.executeQuery();
			// Only the first AM_MONTHLYMAINTENANCE row is read; with none, dateOrWeek stays empty
			// and the second query takes the week-wise branch.
			if(rs.next()){
				retMap.put("frequency", rs.getString("FREQUENCY"));
				if(rs.getBoolean("DATEWISE")){
					retMap.put("dateOrWeekWise", "date");
					dateOrWeek="date";
				}	
				else{
					dateOrWeek="week";
					retMap.put("dateOrWeekWise", "week");
				}
				String scheduledMonths = rs.getString("SCHEDULEDMONTHS");
				// SCHEDULEDMONTHS is a string of flags where a '1' at index i adds month(i)="on",
				// e.g. "101000000000" adds month(0) and month(2).
				for(int i=0;i<scheduledMonths.length();i++){
					if(scheduledMonths.charAt(i)=='1'){
						retMap.put("month("+i+")", "on");
					}
				}
				// Text after the last colon is cut off, dropping the seconds, so a value ending in
				// "10:30:00" ends in "10:30".
				retMap.put("taskEffectFromMonthly",rs.getString("EFFECTFROMTIME").substring(0,rs.getString("EFFECTFROMTIME").lastIndexOf(":")));

			}
		}
		catch(Exception ee){
			ee.printStackTrace();
		}
		finally{
			try{
				AMConnectionPool.closeResultSet(rs);
				AMConnectionPool.closePreparedStatement(ps);
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
		if(dateOrWeek.equalsIgnoreCase("date")){
			query = "select * from AM_MONTHLYMAINTENANCE_DATEWISE where TASKID=?";
			// Only MySQL gets an explicit column list with TIME(); other databases read every
			// column.
			if(DBQueryUtil.isMysql()){
				query = "select TASKID,LAST,STARTDATE,TIME(STARTTIME) as STARTTIME,ENDDATE,TIME(ENDTIME) as ENDTIME from AM_MONTHLYMAINTENANCE_DATEWISE where TASKID=?";
			}
		}else{
			query = "select * from AM_MONTHLYMAINTENANCE_WEEKWISE where TASKID=?";
			if(DBQueryUtil.isMysql()){
				query = "select TASKID,STARTSON,STARTDAY,TIME(STARTTIME) as STARTTIME,ENDAFTER,TIME(ENDTIME) as ENDTIME from AM_MONTHLYMAINTENANCE_WEEKWISE where TASKID=?";
			}
		}
		int i=0;
		try{

			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, taskID);
			rs = ps.executeQuery();
			if(dateOrWeek.equalsIgnoreCase("date")){
				while(rs.next()) {
					String last=rs.getString("LAST");
					// A LAST that is null, empty or the text "null" counts as a plain date range
					// whose day numbers are zero-padded, e.g. "5" to "05"; otherwise the Rev keys
					// carry LAST and unpadded days.
					if(last==null||last.equalsIgnoreCase("")||last.equalsIgnoreCase("null")){
						retMap.put("startDateMonthlyDateWise("+i+")",((rs.getString("STARTDATE").length()<2)?("0"+rs.getString("STARTDATE")):rs.getString("STARTDATE")));
						// The Time value's text is "HH:mm:ss", so cutting at the last colon leaves
						// "HH:mm", matching the format of the other schedule types.
						retMap.put("startTimeMonthlyDateWise("+i+")",(""+rs.getTime("STARTTIME")).substring(0,(""+rs.getTime("STARTTIME")).lastIndexOf(":")));
						retMap.put("endDateMonthlyDateWise("+i+")",((rs.getString("ENDDATE").length()<2)?("0"+rs.getString("ENDDATE")):rs.getString("ENDDATE")));
						retMap.put("endTimeMonthlyDateWise("+i+")",(""+rs.getTime("ENDTIME")).substring(0,(""+rs.getTime("ENDTIME")).lastIndexOf(":")));
					}else{
						retMap.put("last("+i+")",rs.getString("last"));
						retMap.put("startDateMonthlyDateWiseRev("+i+")",rs.getString("STARTDATE"));
						retMap.put("startTimeMonthlyDateWiseRev("+i+")",(""+rs.getTime("STARTTIME")).substring(0,(""+rs.getTime("STARTTIME")).lastIndexOf(":")));
						retMap.put("endDateMonthlyDateWiseRev("+i+")",rs.getString("ENDDATE"));
						retMap.put("endTimeMonthlyDateWiseRev("+i+")",(""+rs.getTime("ENDTIME")).substring(0,(""+rs.getTime("ENDTIME")).lastIndexOf(":")));
					}
					i++;
				}
			}else{
				while(rs.next()) {
					retMap.put("startsonMonthlyWeekWise("+i+")",rs.getString("STARTSON"));
					retMap.put("startDayMonthlyWeekWise("+i+")",rs.getString("STARTDAY"));
					retMap.put("startTimeMonthlyWeekWise("+i+")",(""+rs.getTime("STARTTIME")).substring(0,(""+rs.getTime("STARTTIME")).lastIndexOf(":")));
					retMap.put("endAfterMonthlyWeekWise("+i+")",rs.getString("ENDAFTER"));
					retMap.put("endTimeMonthlyWeekWise("+i+")",(""+rs.getTime("ENDTIME")).substring(0,(""+rs.getTime("ENDTIME")).lastIndexOf(":")));
					i++;
				}
			}
			// numbersMonthly counts rows from either branch; the index i is shared by the forward
			// and Rev keys, so each row fills only one set at its index.
			retMap.put("numbersMonthly",""+i);
		}
		catch(Exception ee){
			ee.printStackTrace();
		}
		finally{

			// The statement from the first query was closed above, so ps here is the second
			// prepared statement.
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}

		return retMap;
	}
}
