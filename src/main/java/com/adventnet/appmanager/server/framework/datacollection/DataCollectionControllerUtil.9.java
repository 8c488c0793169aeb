package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.serveragent.model.ActionDetailsPojo;
import com.adventnet.appmanager.serveragent.util.ServerAgentUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataCollectionControllerUtil{

	 /**
	  * Adds the APM Insight application of each given instance to the ids being unmanaged, but
	  * only when no other instance of that application stays managed. Errors are only logged, and
	  * the input array is then returned unchanged. Any rows queued or updated before the failure
	  * stay in place.
	  */
	 public static String []  appendAPMInsightApplicationIDsToUnmanage( String[] resourceid, ArrayList<String> unmanageNodes,boolean isAPI ){
	    	try {
	    	    	String tempResourceIdAsCSV = StringUtils.getAsCSV(resourceid,false);
	        
	    	        tempResourceIdAsCSV = AMSecurityUtil.getLongArrayasString(tempResourceIdAsCSV);
	        
	        String query = SQLQueryAPI.getSQLString("get.apm_appid.byinstanceid", new Object[] { tempResourceIdAsCSV } );
	        ArrayList<Long> apmInsightResourceIds = (ArrayList)SQLQueryAPI.getAsList(query, 1, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
                        
	        if( apmInsightResourceIds.size() > 0 ) {
	            boolean appToBeUnmanaged = true;
	            ArrayList<String> tempResourceidList = new ArrayList<String>(Arrays.asList(resourceid));
                    for (Long appId : apmInsightResourceIds) {

                        ApplicationInfo appInfo = APMInsightDBUtil.getApplicationInfo(appId);
                        if(appInfo != null) {
                            boolean isAutoscaleSupported = new APMInsightManageUnmanager().isAutoscaleAction();
                            Long[] appInstanceIds = appInfo.getInstanceIds();
                            if(appInstanceIds.length > 1) {
                                // Reset for each application, since a previous application may
                                // have left it false.
                                appToBeUnmanaged = true;
                                // The application is unmanaged only when every other instance is unmanaged or being unmanaged now
                                for (long appInstanceId : appInstanceIds) {
                                    // Precedence reads as isAutoscaleSupported || (instance
                                    // managed && not in this request). So with autoscale the
                                    // application is never unmanaged here, whatever its instances'
                                    // state.
                                    if(isAutoscaleSupported || !InsightUtilApi.isUnManaged(appInstanceId) && !tempResourceidList.contains(String.valueOf(appInstanceId))) {
                                        appToBeUnmanaged = false;
                                        break;
                                    }
                                }
                            }
                            else {
                                // A single instance, or none, unmanages the application unless
                                // autoscale applies.
                                appToBeUnmanaged = !isAutoscaleSupported;
                                }
                            if(appToBeUnmanaged) {
                            	// Only the API path queues the application's own AM_UnManagedNodes
                            	// row. Otherwise the caller's loop queues it, because the
                            	// application id is appended to the returned array.
                            	if(isAPI) {
    	                            unmanageNodes.add( "insert into AM_UnManagedNodes(resid) values("+ appId + ")");                            
                                        EnterpriseUtil.addUpdateQueryToFile("insert into AM_UnManagedNodes(resid) values(" +appId + ")");
    	                            // The application id must fit in an int. A larger value
    	                            // throws, and the outer catch ends processing of the remaining
    	                            // applications.
    	                            updateAM_MO_DowntimeDataOld(Integer.parseInt(String.valueOf(appId)));
    	                            updateArgsTableFilterList(Integer.parseInt(String.valueOf(appId)),false);
                            	}

	                            String applicationTableUpdatequery = SQLQueryAPI.getSQLString("update.applications.suspendedstate", new Object[] { 1, appId } );
	                            SQLQueryAPI.executeUpdate(applicationTableUpdatequery,SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
	                            
	                            // Adding the application id here also makes it count as "being
	                            // unmanaged" for the instance checks of later applications.
	                            tempResourceidList.add(String.valueOf(appId));
	                        }
                        } else {
                            AMLog.debug("DataCollectionControllerUtil :: appendAPMInsightApplicationForUnmanage :: Some Error occured While fetching Application info for instances");
                        }
                    }	                
                resourceid = tempResourceidList.stream().toArray(String[]::new);	                	                
	        }else if(isAPI){
                // Only the first id is expanded, which suits the single-id call from the API path.
                // An empty array throws and is caught, returning the input.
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
	 /**
	  * Unmanages with timestamp -1 and suppressAlerts 0.
	  */
	 public static void updateUnManageMonitors(String[] resourceid, String resid) throws Exception
	    {
	        updateUnManageMonitors(resourceid, resid, -1, 0);
	    }
	 
	 /**
	  * A non-empty resid takes precedence and resourceid is then not iterated. All
	  * AM_UnManagedNodes inserts are queued in unmanageNodes and run as one batch at the end.
	  */
	 public static void updateUnManageMonitors(String[] resourceid, String resid, long timestamp, int suppressAlerts) throws Exception 
		{
			AMConnectionPool.getInstance();
			Statement tempStmt = AMConnectionPool.getConnection().createStatement();
			AMConnectionPool.getInstance();
			Long parentResId=null;
			
			int count=0;
			String unManage =  null;
	        ArrayList<String> unmanageNodes = new ArrayList<String>();
			FreeEditionDetails.setCheckMonitor(true);
	        if ((resid!= null) && (!resid.trim().equals("") ) ) {
	        			resid = AMSecurityUtil.parseLongtoStr(resid);
	                    // The else branch runs both for an id that is already unmanaged and for
	                    // one parseLongtoStr returned null for.
	                    if ((resid != null) && (!DBUtil.isUnManaged(resid, false)))
	                    {
	                        // With isAPI true the application rows are queued into unmanageNodes
	                        // inside the call, so the returned array is not needed here.
	                        appendAPMInsightApplicationIDsToUnmanage(new String[]{resid}, unmanageNodes, true);
	                        unmanageChildNode(resid,unmanageNodes,timestamp,suppressAlerts);
	                        unmanageEUMParenNode(resid,unmanageNodes);
	                        // Full row: resid, timestamp, suppress type. The application rows
	                        // queued above fill only resid.
	                        unmanageNodes.add("insert into AM_UnManagedNodes values(" + resid + "," + timestamp + "," + suppressAlerts +")");
	                        updateAM_MO_DowntimeDataOld(resid);
	                        EnterpriseUtil.addUpdateQueryToFile("insert into AM_UnManagedNodes values(" + resid + "," + timestamp + "," + suppressAlerts +")");
	                        String monType = DBUtil.getTypeName(Integer.valueOf(resid).intValue());
	                        // Pooled connections are closed only for monitor types whose
	                        // description sets IS-CONNECTION-POOL-ENABLED to YES.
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
	                        // An already unmanaged id keeps its row. Only its timestamp and
	                        // suppress type are rewritten, so no duplicate insert is queued.
	                        updateUnmanageMonitorsWithSuppressAlerts(resid, timestamp, suppressAlerts);
	                        unmanageChildNode(resid,unmanageNodes,timestamp,suppressAlerts);
	                    }
	    				// -1 means no parent. A child is stopped through its parent's agent, with
	    				// the child id attached.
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
	    				// The agents are notified even when the id was already unmanaged.
	    				ServerAgentUtil.triggerServerAgentAppAction(resid, ServerAgentWMSActions.SUSPEND_APP_MONITORING);
	        }
	        else if(null != resourceid) {
	        	// isAPI false: application ids come back inside the array, so this loop queues
	        	// their rows like any other id.
	        	resourceid = appendAPMInsightApplicationIDsToUnmanage(resourceid, unmanageNodes, false);
	        	for (int i = 0; i < resourceid.length; i++) {
	        		if ((resourceid[i] != null) && (!DBUtil.isUnManaged(resourceid[i], false)))	{
	        			String res_id = AMSecurityUtil.parseLongtoStr(resourceid[i]);
                        
                        unmanageChildNode(res_id,unmanageNodes,timestamp,suppressAlerts);
                        
	                    	unManage =  "insert into AM_UnManagedNodes values(" + res_id + "," + timestamp + "," + suppressAlerts +")";
	                                                
	                    	
							// Skips an identical insert already in the batch, so one id is not
							// inserted twice in the same run.
							if((res_id != null) && (!res_id.trim().equals(""))&& (!unmanageNodes.contains(unManage))) {
								unmanageNodes.add("insert into AM_UnManagedNodes values(" + res_id + "," + timestamp + "," + suppressAlerts +")");	
	                        	
							}
							unmanageEUMParenNode(res_id,unmanageNodes);
							updateAM_MO_DowntimeDataOld(res_id);
							EnterpriseUtil.addUpdateQueryToFile("insert into AM_UnManagedNodes values(" + res_id + "," + timestamp + "," + suppressAlerts +")");
							// Failures here are caught per id, so the remaining ids are still
							// processed.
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
	        			updateUnmanageMonitorsWithSuppressAlerts(resourceid[i], timestamp, suppressAlerts);
	        			String res_id = AMSecurityUtil.parseLongtoStr(resourceid[i]);
                        unmanageChildNode(res_id,unmanageNodes,timestamp,suppressAlerts);
	        		}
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
	        
	        // The batch runs only after every id, child and application has been queued. A failure
	        // is only logged, so the memory refresh below still runs.
	        try
	        {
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
	            // Must follow the batch so the reloaded managed and unmanaged sets include the new
	            // rows.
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
                for ( String currResId : resourceid ) {
                    // Each id must parse as an int, otherwise this throws out of the method after
                    // the database work is done.
                    AMAttributesCache.removeRealTimeAttrValues(Integer.parseInt(currResId));
                }
            }
	}
	 /**
	  * Updates the existing AM_UnManagedNodes row of an already unmanaged id. Errors are only
	  * printed, and the file entry is written only after the database update succeeds.
	  */
	 private static void updateUnmanageMonitorsWithSuppressAlerts(String resId, long timestamp, int type)
	    {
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
	  /**
	   * Expands the given ids to whole APM Insight applications for managing. Any currently
	   * unmanaged id among them has its open downtime closed and its errors synced. On failure the
	   * input array is returned unchanged.
	   */
	  public static String []  appendAPMInsightApplicationIDsToManage( String[] resourceid, Statement stmt,boolean isAPI ){
	    	try {
	    	    	String tempResourceIdAsCSV = StringUtils.getAsCSV(resourceid,false);
	    	        
	    	        tempResourceIdAsCSV = AMSecurityUtil.getLongArrayasString(tempResourceIdAsCSV);
	    	        
	    	        List<Long> apmInsightResourceIds = new ArrayList<Long>();
		            List<String> tempResIds = new ArrayList<String>(Arrays.asList(resourceid));
		            // Matching either column lets an application id or any of its instance ids
		            // pull in the application and all its instances.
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
		    	        	// An application id appears once per instance row, so ids are kept
		    	        	// only once.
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
		                    if ( InsightUtilApi.isUnManaged(appId)) {
		                            unmanagedResIds.add(appId);
		                            
		                            // Only the downtime row with UPTIME 0 is selected, and at most
		                            // the first one is closed with the current time.
		                            query = "select DOWNTIME from AM_MO_DowntimeData where RESID = "+appId+" and UPTIME = 0" ;
		                            ResultSet select = null;
		                            try
		                            {
		                                select = AMConnectionPool.executeQueryStmt(query);
    		                            if(select.next())
    		                            {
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
						// Caller ids keep their order, and the application and instance ids found
						// follow in query order.
						resourceid = tempResIds.toArray(new String[0]);
		            }
	    	}catch(Exception e) {
	    	    AMLog.debug("DataCollectionControllerUtil :: appendAPMInsightApplicationIDsToManage :: Unable to add applicationid in resourceid array"+resourceid.toString()+"The Error is"+e.getMessage());
	    	}
	    	return resourceid;
	    }	
}
