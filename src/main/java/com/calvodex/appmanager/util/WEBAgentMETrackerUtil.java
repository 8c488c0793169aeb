/*
 * Records a web agent's installation, startup, connectivity and memory figures, read from request
 * parameters, into RUMAGENT_METRACKDATA or EUMAGENT_METRACKDATA. Each method checks whether the
 * agent already has a row, picks an INSERT or an UPDATE, and builds a params array with a matching
 * dataType array, index by index. Both arrays go to WEBAgentUtil.updateOrInsertQuery, and on a
 * managed server an update is also passed to EnterpriseUtil.addUpdateQueryToFile. Errors are
 * logged, not thrown.
 */
package com.calvodex.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.sql.PreparedStatement;

import javax.servlet.http.HttpServletRequest;

public class WEBAgentMETrackerUtil {
	
	/**
	 * This Method is used to update a DB with a Agent Info
	 * @param req
	 */
	public void updateRUMAgentMETrackData(HttpServletRequest req){
		PreparedStatement ps = null;
		try{
			AMLog.debug("RUMServlet :: updateRUMAgentMETrackData() :: Going to update METRACK data");
			// Request parameter names are case-sensitive; the RUM path reads agentId, while the
			// EUM path reads agentid.
			String agentId = req.getParameter("agentId");
			String InstallationStartTime = req.getParameter("InstallationStartTime");
			String InstallationEndTime = req.getParameter("InstallationEndTime");
			String AgentFirstStartedTime = req.getParameter("AgentFirstStartedTime");
			String AgentFirstSuccessfullyStartedTime = req.getParameter("AgentFirstSuccessfullyStartedTime");
			String AgentStartedTime = req.getParameter("AgentStartedTime");
			String AgentSuccessfullyStartedTime = req.getParameter("AgentSuccessfullyStartedTime");
			String APMFirstConnectivityTime = req.getParameter("APMFirstConnectivityTime");
			String APMConnectivityTime = req.getParameter("APMConnectivityTime");
			String MemoryConsumption = req.getParameter("MemoryConsumption");
			String NoOfMonitorsInCache = req.getParameter("NoOfMonitorsInCache");
			String CollectionTime = req.getParameter("CollectionTime");
			String osType = req.getParameter("OSType");
			// Becomes true only on the update path, so only updates are forwarded to
			// EnterpriseUtil below.
			boolean syncAdmin = false;
			String query = null;
			String[] params=null,dataType=null;
			
			// The existence check on this table decides between inserting a new row and updating
			// the existing one.
			if(!WEBAgentUtil.isAgentPresentinDB(agentId,"RUMAGENT_METRACKDATA")){
				/*
				 * It's New Agent, So Insert New Data.
				 */
				query = "INSERT INTO RUMAGENT_METRACKDATA (AGENTID,INSTALLATIONSTARTTIME,INSTALLATIONENDTIME,AGENTFIRSTSTARTEDTIME,AGENTFIRSTSUCCESSFULLYSTARTEDTIME,AGENTSTARTEDTIME,"
						+ "AGENTSUCCESSFULLYSTARTEDTIME,APMFIRSTCONNECTIVITYTIME,APMCONNECTIVITYTIME,MEMORYCONSUMPTION,NUMBEROFMONITORSINCACHE,OSTYPE,COLLECTIONTIME) "
						+ "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
				
				// The order matches the INSERT column list, with agentId first for AGENTID.
				params = new String[]{agentId,InstallationStartTime,InstallationEndTime,AgentFirstStartedTime,AgentFirstSuccessfullyStartedTime,
						AgentStartedTime,AgentSuccessfullyStartedTime,APMFirstConnectivityTime,APMConnectivityTime,MemoryConsumption,NoOfMonitorsInCache,osType,CollectionTime};
				
				// Thirteen types, one for each placeholder in order: int for AGENTID, string for
				// OSTYPE and long for the rest.
				dataType = new String[]{"int","long","long","long","long","long","long","long","long","long","long","string","long"};
			}
			else {
				/*
				 * Existing Agent, So Update Previous Data.
				 */
				syncAdmin = true;
				
				// AGENTID moves to the WHERE clause, so agentId goes last in params and its int
				// type goes last in dataType.
				query = "UPDATE RUMAGENT_METRACKDATA SET INSTALLATIONSTARTTIME=?,INSTALLATIONENDTIME=?,AGENTFIRSTSTARTEDTIME=?,AGENTFIRSTSUCCESSFULLYSTARTEDTIME=?,AGENTSTARTEDTIME=?,"
						+ "AGENTSUCCESSFULLYSTARTEDTIME=?,APMFIRSTCONNECTIVITYTIME=?,APMCONNECTIVITYTIME=?,MEMORYCONSUMPTION=?,NUMBEROFMONITORSINCACHE=?,OSTYPE=?,COLLECTIONTIME=? "
						+ "WHERE AGENTID=?";
				
				params = new String[]{InstallationStartTime,InstallationEndTime,AgentFirstStartedTime,AgentFirstSuccessfullyStartedTime,
						AgentStartedTime,AgentSuccessfullyStartedTime,APMFirstConnectivityTime,APMConnectivityTime,MemoryConsumption,NoOfMonitorsInCache,osType,CollectionTime,agentId};
				
				dataType = new String[]{"long","long","long","long","long","long","long","long","long","long","string","long","int"};
			}
			
			// One call runs whichever statement was chosen above, using the parallel params and
			// dataType arrays.
			WEBAgentUtil.updateOrInsertQuery(query,params,dataType);
			
			// On a managed server, an update for an existing agent is also passed to
			// addUpdateQueryToFile; a first-time insert is not.
			if(EnterpriseUtil.isManagedServer() && syncAdmin) {
				EnterpriseUtil.addUpdateQueryToFile(query, params, dataType);
			}
			AMLog.debug("RUMServlet :: updateRUMAgentMETrackData() :: RUM Metrack data updated successfully.");
		} catch (Exception ex) {
			// Failures, including those from the existence check, are only logged, so the caller
			// cannot tell whether the row was written.
			AMLog.debug("RUMServlet :: updateRUMAgentMETrackData() :: Exception occured while updating data in RUMAGENT_METRACKDATA table. Error Message :: "+ex.getMessage());
			ex.printStackTrace();    
		}
		finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * This Method is used to update a DB with a Agent Info
	 * @param req
	 */
	public void updateEUMAgentMETrackData(HttpServletRequest req){
		PreparedStatement ps = null;
		try{
			AMLog.debug("AgentUtil :: updateEUMAgentMETrackData() :: Going to update METRACK data");
			// EUM rows have no NUMBEROFMONITORSINCACHE column, so this method reads one parameter
			// fewer than the RUM method.
			String agentId = req.getParameter("agentid");//the agent id parameter is lowercase agentid for EUM
			String InstallationStartTime = req.getParameter("InstallationStartTime");
			String InstallationEndTime = req.getParameter("InstallationEndTime");
			String AgentFirstStartedTime = req.getParameter("AgentFirstStartedTime");
			String AgentFirstSuccessfullyStartedTime = req.getParameter("AgentFirstSuccessfullyStartedTime");
			String AgentStartedTime = req.getParameter("AgentStartedTime");
			String AgentSuccessfullyStartedTime = req.getParameter("AgentSuccessfullyStartedTime");
			String APMFirstConnectivityTime = req.getParameter("APMFirstConnectivityTime");
			String APMConnectivityTime = req.getParameter("APMConnectivityTime");
			String MemoryConsumption = req.getParameter("MemoryConsumption");
			String CollectionTime = req.getParameter("CollectionTime");
			String osType = req.getParameter("OSType");
			boolean syncAdmin = false;
			String query = null;
			String[] params=null,dataType=null;
			
			if(!WEBAgentUtil.isAgentPresentinDB(agentId,"EUMAGENT_METRACKDATA")){
				/*
				 * It's New Agent, So Insert New Data.
				 */
				query = "INSERT INTO EUMAGENT_METRACKDATA (AGENTID,INSTALLATIONSTARTTIME,INSTALLATIONENDTIME,AGENTFIRSTSTARTEDTIME,AGENTFIRSTSUCCESSFULLYSTARTEDTIME,AGENTSTARTEDTIME,"
						+ "AGENTSUCCESSFULLYSTARTEDTIME,APMFIRSTCONNECTIVITYTIME,APMCONNECTIVITYTIME,MEMORYCONSUMPTION,OSTYPE,COLLECTIONTIME) "
						+ "VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
				
				// Twelve values in the INSERT column order, with agentId first.
				params = new String[]{agentId,InstallationStartTime,InstallationEndTime,AgentFirstStartedTime,AgentFirstSuccessfullyStartedTime,
						AgentStartedTime,AgentSuccessfullyStartedTime,APMFirstConnectivityTime,APMConnectivityTime,MemoryConsumption,osType,CollectionTime};
				
				// Twelve types aligned by index with params: int for AGENTID, string for OSTYPE
				// and long for the rest.
				dataType = new String[]{"int","long","long","long","long","long","long","long","long","long","string","long"};
			}
			else {
				/*
				 * Existing Agent, So Update Previous Data.
				 */
				syncAdmin = true;
				
				query = "UPDATE EUMAGENT_METRACKDATA SET INSTALLATIONSTARTTIME=?,INSTALLATIONENDTIME=?,AGENTFIRSTSTARTEDTIME=?,AGENTFIRSTSUCCESSFULLYSTARTEDTIME=?,AGENTSTARTEDTIME=?,"
						+ "AGENTSUCCESSFULLYSTARTEDTIME=?,APMFIRSTCONNECTIVITYTIME=?,APMCONNECTIVITYTIME=?,MEMORYCONSUMPTION=?,OSTYPE=?,COLLECTIONTIME=? "
						+ "WHERE AGENTID=?";
				
				// The same values as the insert, with agentId moved to the end to match the WHERE
				// placeholder.
				params = new String[]{InstallationStartTime,InstallationEndTime,AgentFirstStartedTime,AgentFirstSuccessfullyStartedTime,
						AgentStartedTime,AgentSuccessfullyStartedTime,APMFirstConnectivityTime,APMConnectivityTime,MemoryConsumption,osType,CollectionTime,agentId};
				
				// Aligned with the update params, so the int type for agentId is now last.
				dataType = new String[]{"long","long","long","long","long","long","long","long","long","string","long","int"};
			}
			
			WEBAgentUtil.updateOrInsertQuery(query,params,dataType);
			
			// As in the RUM method, only updates made on a managed server are passed to
			// addUpdateQueryToFile.
			if(EnterpriseUtil.isManagedServer() && syncAdmin) {
				EnterpriseUtil.addUpdateQueryToFile(query, params, dataType);
			}
			AMLog.debug("AgentUtil :: updateEUMAgentMETrackData() :: EUM Metrack data updated successfully.");
		} catch (Exception ex) {
			AMLog.debug("AgentUtil :: updateEUMAgentMETrackData() :: Exception occured while updating data in EUMAGENT_METRACKDATA table. Error Message :: "+ex.getMessage());
			ex.printStackTrace();    
		}
		finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	
}
