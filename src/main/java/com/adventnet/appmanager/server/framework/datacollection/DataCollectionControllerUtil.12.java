package com.adventnet.appmanager.server.framework.datacollection;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.DiscoveryUtil;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DiagnosticsUtil;
import com.adventnet.appmanager.util.DowntimeScheduleUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.calvodex.apminsight.apm.mo.ApmInsightMOManager;
import com.calvodex.apminsight.apm.util.APMInsightServerUtil;
import com.calvodex.apminsight.common.response.ResponseCode;
import com.calvodex.apminsight.common.util.StringUtils;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.server.APMInsightCacheAPI;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;
import com.calvodex.appmanager.vservers.bkpmgmt.VeeamDataCollector;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import org.json.JSONArray;

public class DataCollectionControllerUtil {

	public static boolean deleteMonitor(String[] resourceid, HttpServletRequest request) throws Exception {
		String selectedsqlresourceid="";
		
		if (resourceid != null)
		{
		    	DiscoveryUtil discoveryUtil = new DiscoveryUtil();
        		discoveryUtil.deleteMonitorsFromDependencyMapAndUpdateMap(resourceid);
			// Arrays.asList is fixed-size, so it is copied into an ArrayList because retainAll and
			// remove below change the list.
			List<String> resList = new ArrayList<String>(Arrays.asList(resourceid));
			int userId = DelegatedUserRoleUtil.getLoginUserid(request);
			if(DBUtil.isDelegatedAdminEnabled() && DelegatedUserRoleUtil.isDelegatedAdmin(String.valueOf(userId))){
				Vector<String> resources = DelegatedUserRoleUtil.getResIDsForUser(request);
				// A delegated admin may only delete resources assigned to them; other ids are
				// dropped before any cleanup runs.
				resList.retainAll(resources);
				resourceid =  resList.toArray(new String[0]);
			}
			for(String currResId : resourceid)
			{
				try
				{
					Long.parseLong(currResId);
				}
				catch(Exception e )
				{
					e.printStackTrace();
					// This checks the remaining list, not the original input. A bad id returns
					// false only when it is the last one left; otherwise it is dropped and the
					// loop goes on.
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
			// Rebuilds the array without the ids that failed to parse, so later steps only see
			// numeric ids.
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
					if(rbmAgents.length==1)
					{
						// By this point the per-monitor cache cleanup above has already run, so
						// returning false here does not undo it.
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
							// The id array is replaced by what the APM Insight update returns, and
							// every later step works on that result.
							resourceid = (String[]) ApmInsightMOManager.updateApmInsightMOState(resourceid, ResponseCode.DELETE_AGENT);
							if(EnterpriseUtil.isManagedServer()){
								// On a managed server the instance delete is also written to the
								// update file as one CSV of the ids.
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
						// The ids are parsed to long before being joined into the SQL IN list, so
						// only digits reach the query text.
						long parsedResourceId = Long.parseLong(resourceid[i]);
						hostid.append(parsedResourceId).append(",");
					}
			}
			// A length above 1 means at least one id plus its comma was appended; the trailing
			// comma is trimmed, for example "12,15," becomes "12,15".
			if(hostid.length()>1){
				hostid.setLength(hostid.length()-1);
				ArrayList fdresids=new ArrayList();
				// File, directory and script monitors attached to the hosts being deleted are
				// found here and deleted on their own, under both type labels.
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
			
			// With no group parameter the request's type names the monitor type; otherwise the
			// group value is passed in its place.
			if(group==null && resourceid!=null && resourceid.length>0)
			{
				com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil.deleteMonitor(resourceid,p,request.getParameter("type"));

			}
			else if(resourceid!=null && resourceid.length>0)
			{
				com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil.deleteMonitor(resourceid,p,group);
			}
			
			// Only the first id is used for these type-specific cleanups.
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
							DBUtil.deleteMonitorsAssociatedToAdminMGForDependency(jsArr);
						}	
					}
			}
			// A cache refresh failure is logged and does not abort the deletion.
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
		PreparedStatement ps1 = null, ps2 = null;
		try {
			// Each statement gets its own getConnection call. If the first delete throws, the
			// second is skipped.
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
        try {
            // The class is loaded by name, so when it or its method is absent the error is only
            // logged and deletion continues. The method is static, so invoke gets a null target.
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
		
	/**
	 * DS_UUID is matched against the monitor's RESOURCENAME, so this has to run while the
	 * AM_ManagedObject row still exists.
	 */
	public static void deleteEntriesinDatastoreMapper(long resourceId) {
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
		// The type array lines up with the value array by position: the first value goes in as
		// long, the second as string, and the id as long.
		EnterpriseUtil.addUpdateQueryToFile("update AM_MONITOR_ERRORS set ERROR_TYPE=?,ERROR_MESSAGE=? where RESOURCEID=?", new String[] {"2","am.datacollection.managed",String.valueOf(resourceId)} , new String[] {"long","string","long"});
	}

	public static StringBuilder getInfoForLoggingMODeletion(String resID, String userName, boolean isConsolidated){
		
		StringBuilder info = new StringBuilder("");
		// The separator can be overridden below: a top-level resource uses a newline, and an empty
		// or systemadmin_enterprise user then forces " | ". The later rule wins.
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
		
			// The resource fields are added only when the row exists. On an exception, whatever
			// was built so far is returned.
			if(rs.next())
			{
				info.append("Resource ID : "+ resID + separator +
					"Resource Name : " + rs.getString("RESOURCENAME") + separator + 
					"Resource type : " +rs.getString("TYPE") +	separator +
					"Display name : " + rs.getString("DISPLAYNAME") + separator + 
					"Creation time : " + FormatUtil.formatDT(String.valueOf(rs.getLong("CREATIONTIME"))));
			}

			// "Deleted By" is left out when the user name is empty.
			if(!"".equals(userName)){
				info.append(separator + 
					"Deleted By : " + userName);
			}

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
	        ResultSet rs = null;
	        try {
	            String maintenanceStatus = "1";
	            ArrayList<Long> taskIdList = new ArrayList<Long>();
	            // Defaults to 180 days unless the global config sets
	            // downtime.schedule.cleanup.period.
	            int cleanUpInterval = 180;
	            if (DBUtil.hasGlobalConfigValue("downtime.schedule.cleanup.period")) {
	                cleanUpInterval = Integer.parseInt(DBUtil.getGlobalConfigValue("downtime.schedule.cleanup.period"));
	            }
	            // Selects tasks whose every window ended more than cleanUpInterval days ago; the
	            // NOT IN excludes any task with a window still inside the period. With 180 days, a
	            // task whose windows ended 200 and 10 days ago is kept.
	            String query = "SELECT DISTINCT(TASKID) FROM AM_CUSTOMMAINTENANCE WHERE (EXTRACT(EPOCH FROM (now()- INTERVAL '" + cleanUpInterval + " days'))*1000) > (EXTRACT(EPOCH FROM ENDTIME) * 1000) " +
	                    "AND TASKID NOT IN (SELECT DISTINCT(TASKID) FROM AM_CUSTOMMAINTENANCE WHERE (EXTRACT(EPOCH FROM (now()- INTERVAL '" + cleanUpInterval + " days'))*1000) <= (EXTRACT(EPOCH FROM ENDTIME) * 1000))";
	            if (DBQueryUtil.isMssql()) {
	                // On SQL Server, GETDATE()-N subtracts N days, which matches the INTERVAL used
	                // in the other query.
	                query = "SELECT DISTINCT(TASKID) FROM AM_CUSTOMMAINTENANCE WHERE DATEDIFF_BIG(MILLISECOND, '1970-01-01',GETDATE()-" + cleanUpInterval + ") > DATEDIFF_BIG(MILLISECOND, '1970-01-01',ENDTIME) " +
	                        "AND TASKID NOT IN (SELECT DISTINCT(TASKID) FROM AM_CUSTOMMAINTENANCE WHERE DATEDIFF_BIG(MILLISECOND, '1970-01-01',GETDATE()-" + cleanUpInterval + ") <= DATEDIFF_BIG(MILLISECOND, '1970-01-01',ENDTIME))";
	            }
	            rs = AMConnectionPool.executeQueryStmt(query);
	            while (rs.next()) {
	                long id = rs.getLong("TASKID");
	          // On a managed server only task ids at or above EnterpriseUtil.RANGE are cleaned up.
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
	                // The audit has to run before the deletes, because it reads the downtime rows
	                // that are about to be removed.
	                auditDowntimeSchedulersForDelete(taskIdList);
	                int configId = -1;
	                for(int i =0;i<taskIdList.size();i++){
	                    configId = taskIdList.get(i).intValue();
	                DelegatedUserRoleUtil.deleteEntryFromConfigUserTable(configId,5);
	                }
	                // The list's toString form "[3, 7]" is turned into "3,7" for the IN clause.
	                String taskIds = taskIdList.toString().replace("[", "").replace("]", "").replace(" ", "");
	                AMConnectionPool.executeUpdateStmt("DELETE FROM AM_TASKIDRESOURCEIDMAPPER WHERE TASKID IN ( " + taskIds + " )");
	                AMConnectionPool.executeUpdateStmt("DELETE FROM AM_CUSTOMMAINTENANCE WHERE TASKID IN ( " + taskIds + " )");
	                AMConnectionPool.executeUpdateStmt("DELETE FROM AM_MAINTENANCECONFIG WHERE TASKID IN ( " + taskIds + " )");
	            	AMConnectionPool.executeUpdateStmt("DELETE FROM AM_DOWNTIME_USER_TABLE WHERE TASKID IN ( " + taskIds + " )");
	                updateMaintenanceTable();
	                AMLog.maintenanceAudit("DataCollectionControllerUtil :: cleanUpDowntimeSchedule() - deleted downtimes are " + taskIdList);
	                // The sync and user-mapping cleanup run only on the admin server, and a sync
	                // failure does not stop the mapping delete.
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
		// The list taken from Constants is changed in place and then set back. On a managed server
		// the native monitor count is updated to match.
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
					// This runs once per matching config row, but only the first call finds the id
					// in the list.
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
			ArrayList downTimeDatagettingDeleted=null;
			  String sourceOfAuditAction="am.downtimeschedule.cleanup";
			  
				 String[] id=new String[taskIdList.size()];
				 for(int i=0;i<taskIdList.size();i++){
					
			            id[i] = String.valueOf(taskIdList.get(i));
				 }
				if (id != null) {
					downTimeDatagettingDeleted = getDowntimeList("", new Vector<String>(Arrays.asList(id)));
					if(downTimeDatagettingDeleted!=null && !downTimeDatagettingDeleted.isEmpty()){
						// The conversion runs only on a non-empty list. An audit failure is
						// printed and does not stop the cleanup.
						downTimeDatagettingDeleted = DowntimeScheduleUtil.convertTo18N(downTimeDatagettingDeleted);
					}
				}
				try {
					DowntimeScheduleUtil.downtimeScheduleAuditDelete(id,downTimeDatagettingDeleted,sourceOfAuditAction);
				} catch(Exception e) {
					e.printStackTrace();
				}
			
		}
}
