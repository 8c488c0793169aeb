package com.adventnet.appmanager.server.framework.datacollection;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.serveragent.model.ActionDetailsPojo;
import com.adventnet.appmanager.serveragent.util.ServerAgentUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.calvodex.apminsight.apm.mo.ApmInsightMOManager;
import com.calvodex.apminsight.common.response.ResponseCode;
import com.calvodex.apminsight.server.util.InsightUtilApi;
import com.site24x7.plus.server.util.enums.ServerAgentWMSActions;
import java.sql.BatchUpdateException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

/**
 * Moves monitors between managed and unmanaged state, updates the related
 * filter lists and downtime records, and triggers agent actions.
 */
public class DataCollectionControllerUtil {

	 /**
	  * Manages either the single id in resid or, when resid is null or blank, every id in
	  * resourceid. Row deletes and error updates are only queued on one Statement and run together
	  * near the end, while downtime rows are closed at once, as each id is handled.
	  */
	 public static void updateManageMonitors(String[] resourceid, String resid) throws Exception
    {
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
            // resid is normalised here before it is spliced into any SQL below, so every later
            // query and cache key uses this form.
            resid = AMSecurityUtil.parseLongtoStr(resid, false);
            int needsManage = 0;
            HashMap managedNodes = getManaged_nodes();
            String monitorType = DBUtil.getMonitorTypeforResourceID(Integer.parseInt(resid));
            boolean isAPMiResource = monitorType.equalsIgnoreCase("APM-Insight-Application") || monitorType.equalsIgnoreCase("APM-Insight-Instance");
            if(isAPMiResource) {
                // APM Insight applications and instances need their related ids handled too, so
                // this runs before the managed-node check.
                appendAPMInsightApplicationIDsToManage(new String[]{resid}, stmt, true);
            }
            if (managedNodes != null && managedNodes.size() > 0) {
                if (managedNodes.containsKey(resid)) {
                    manageChildNode(resid,stmt);
                    manageEUMParentNode(resid,stmt);
                    stmt.addBatch("delete from AM_UnManagedNodes where resid='" + resid + "'");
                    stmt.addBatch("update AM_MONITOR_ERRORS set ERROR_TYPE=2,ERROR_MESSAGE='am.datacollection.managed' where RESOURCEID=" + resid);

                    try{
                        // On this path only the open downtime row with TYPE 2 is closed; the path
                        // below closes an open row of any TYPE.
                        select = AMConnectionPool.executeQueryStmt("select DOWNTIME from AM_MO_DowntimeData where RESID = "+resid+" and TYPE = 2 and UPTIME = 0");
                        if(select.next())
                        {
                            updateAM_MO_DowntimeData(resid,select.getLong("DOWNTIME"),System.currentTimeMillis());
                        }
                    }
                    finally{
                        AMConnectionPool.closeResultSet(select);
                    }
                    // The same delete is also written out through EnterpriseUtil, apart from the
                    // local batch.
                    EnterpriseUtil.addUpdateQueryToFile("delete from AM_UnManagedNodes where resid='" + resid + "'");
                    syncMonitorErrorsTable(Long.valueOf(resid));
                }
                else{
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
            // Run after the batch is queued, so the APM Insight unmanaged list is refreshed
            // whichever path was taken.
            if(isAPMiResource)
            	InsightUtilApi.updateUnManagedNodes();
            updateArgsTableFilterList(Integer.parseInt(resid),true);
            ConfMonitorConfiguration.getInstance().removeUnmanagedChild(resid);
            // The int result is widened and boxed, so parentResId is never null here; -1 means the
            // monitor has no parent.
            parentResId = ((long)DBUtil.getParentIdForChildMo(Integer.parseInt(resid)));
            // A child monitor's START_MONITORING goes to its parent with the child id attached; a
            // top-level monitor is addressed by its own id.
            ActionDetailsPojo action = (parentResId != null && parentResId != -1L) ? ActionDetailsPojo.builder().setAction(ServerAgentWMSActions.START_MONITORING).setResourceId(parentResId).setChildId(Long.parseLong(resid)).build() : ActionDetailsPojo.builder().setAction(ServerAgentWMSActions.START_MONITORING).setResourceId(Long.parseLong(resid)).build();
            new ServerAgentUtil().triggerAgentActions(action);
            ServerAgentUtil.triggerServerAgentAppAction(resid, ServerAgentWMSActions.ACTIVATE_APP_MONITORING);
        } else if (resourceid != null)//if resourceid's are in an array for multiple teargets.
        {
            // The returned array replaces the input, so the loop below covers whatever ids it
            // hands back.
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

                // Database rows change only for ids that are still unmanaged, but the filter list,
                // cache and agent steps below run for every id.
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
                updateArgsTableFilterList(Integer.parseInt(resourceid[i]),true);
                ConfMonitorConfiguration.getInstance().removeUnmanagedChild(resourceid[i]);
                parentResId = ((long)DBUtil.getParentIdForChildMo(Integer.parseInt(resourceid[i])));
                ActionDetailsPojo action = (parentResId != null && parentResId != -1L) ? ActionDetailsPojo.builder().setAction(ServerAgentWMSActions.START_MONITORING).setResourceId(parentResId).setChildId(Long.parseLong(resourceid[i])).build() : ActionDetailsPojo.builder().setAction(ServerAgentWMSActions.START_MONITORING).setResourceId(Long.parseLong(resourceid[i])).build();
                new ServerAgentUtil().triggerAgentActions(action);
                ServerAgentUtil.triggerServerAgentAppAction(resourceid[i], ServerAgentWMSActions.ACTIVATE_APP_MONITORING);
            }
        }
        // All deletes and error updates queued above, including those from manageChildNode and
        // manageEUMParentNode, run in this one batch.
        try {
            stmt.executeBatch();
            stmt.clearBatch();
            stmt.close();
            // APM Insight state is changed only when not in SQL-manager mode. In the single-id
            // path resourceid is passed as given, which may be null.
            if(!Constants.sqlManager)
			{
				ApmInsightMOManager.updateApmInsightMOState(resourceid, ResponseCode.MANAGE_AGENT);
			}
        } catch(BatchUpdateException bex) {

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
        // The caches are reloaded only after the batch has run, so they reflect the deleted
        // AM_UnManagedNodes rows.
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
			// Only children of WebSphere or JBoss servers have a filter list; for any other
			// monitor the method returns here. The parent's args table is AM_ARGS_<TYPEID>.
			query="select PM.PARENTID, MT.TYPENAME, MT.TYPEID from AM_ManagedObject MO, AM_PARENTCHILDMAPPER PM, AM_MONITOR_TYPES MT where MO.RESOURCEID=PM.PARENTID and MO.TYPE in ('WebSphere-server','JBOSS-server')  and MO.TYPE not like 'HAI' and MT.TYPENAME=MO.TYPE and  PM.CHILDID="+resid;
		    rs=AMConnectionPool.executeQueryStmt(query);
		    if(rs.next()){
		    	monType=rs.getString("TYPENAME");
		    	parentID=rs.getInt("PARENTID");
		    	argsTableName="AM_ARGS_"+rs.getInt("TYPEID");
		    }else{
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
				// Nothing changes unless the parent has filtering turned on.
				if(rs.getString("filterEnabled").equalsIgnoreCase("true"))//If filter enabled
				{
					String node="nodeName";
					String server="serverName";
					// JBoss stores node and server under different column names than WebSphere.
					if(monType.equalsIgnoreCase("JBOSS-server")){
						node="HostController";
						server="ServerName";
					}
					query="select args."+DBQueryUtil.escapeDBColumn(node)+",args."+DBQueryUtil.escapeDBColumn(server)+" FROM "+argsTableName+" args where args."+DBQueryUtil.escapeDBColumn("resourceid")+"="+resid;
					AMLog.debug("DataCollectionControllerUtil : updateArgsTableFilterList : Query to get the child Node and server details : "+query);
					try{
				    rs1=AMConnectionPool.executeQueryStmt(query);
					StringBuffer appServerList =new StringBuffer(rs.getString("AppServers"));
						boolean update=false;
					    if(rs1.next()){ //the child node and server detail
					    	StringBuffer tempList=new StringBuffer(rs.getString("AppServers").toLowerCase());
						    // Include plus manage, or exclude plus unmanage, means the child's
						    // node:server pair must be in the list.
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
								update=true;
						    }
						    // Include plus unmanage, or exclude plus manage, means the pair must
						    // be removed, and only when both node and server are found.
						    if((rs.getString("filterCondition").equalsIgnoreCase("include") && !isManage)  || (rs.getString("filterCondition").equalsIgnoreCase("exclude") && isManage))//if want to remove the node - server from list
						    {
								AMLog.info("Going to reomve node "+rs1.getString(node)+" with servers"+rs1.getString(server)+"into the filter");
								if(appServerList!=null && appServerList.length() > 2 && tempList.indexOf(rs1.getString(node).toLowerCase())!=-1 && tempList.indexOf(rs1.getString(server).toLowerCase())!=-1){
									appServerList=processFilterCondition(appServerList,rs1.getString(node),rs1.getString(server),false); //remove node - server from existing list
									update=true;
								}
						    }
	                    if(update)
		                    {
		                    	// An emptied list is stored as an empty string.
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
				    	if(!isAddServer){   // remove the server from list
					    	// Removing s1 from "n1:s1,s2;n2:s3;" gives "n1:s2;n2:s3;".
					    	for(String server : serverList.trim().split(","))
							{
								AMLog.info("Server  Name  inside for is : "+server);
								if(!server.equalsIgnoreCase(serverName))
									remainingServers=remainingServers.append(server).append(",");
							}
							AMLog.info("Remaining Server Name after removing Servers form List : "+remainingServers);
							// Above 1 means at least one server plus its trailing comma. When the
							// last server is removed, the whole node entry is dropped, so "n1:s1;"
							// becomes "".
							if(!remainingServers.equals("")&& remainingServers.length()>1 )
							{temp=temp.append(node).append(":"); temp=temp.append(remainingServers.substring(0,remainingServers.length()-1)).append(";");}
				    	}else{// add the server to list
				    		temp=temp.append(node).append(":");
				    		// This server test is a case-sensitive substring match. Adding s2 to
				    		// "n1:s1;" gives "n1:s1,s2;".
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

        /**
         * Queues the manage steps for a parent's child monitors on the caller's Statement; the
         * caller runs the batch. Only some parents qualify: MSSQL when databases are marked down
         * with their server, WebLogic, RBM, types that have a child type, and agent-enabled types.
         */
        private static void manageChildNode(String parentid, Statement conn) {
		String montypename = DBUtil.getTypeName(Integer.parseInt(parentid));
		ConfMonitorConfiguration conf = ConfMonitorConfiguration.getInstance();
		// A type with no description counts as having no agent.
		String isAgentEnabled = "NO";
		if(conf.getTypeDescription(montypename) != null) {
			isAgentEnabled = conf.getTypeDescription(montypename).getProperty("IS-AGENT-ENABLED");
		}
		if (("MSSQL-DB-server".equals(montypename) && DBUtil.getGlobalConfigValueasBoolean("markDatabasesDownWhenDBServerDown")) || "WEBLOGIC-server".equals(montypename) || (conf.getChildType(montypename) != null || isAgentEnabled.equalsIgnoreCase("YES")) || (montypename != null && montypename.equalsIgnoreCase("RBM"))) {
			String childmonquery = "select CHILDID from AM_ManagedObject amo, AM_PARENTCHILDMAPPER apc where amo.RESOURCEID=apc.CHILDID and amo.TYPE in " + Constants.resourceTypes + " and PARENTID=" + Integer.parseInt(parentid);
			if("MSSQL-DB-server".equals(montypename))
			{
				// For MSSQL only DataBase children are managed, and DCSTARTED is read for the
				// downtime rule below.
				childmonquery = "select CHILDID, amo.DCSTARTED from AM_ManagedObject amo, AM_PARENTCHILDMAPPER apc where amo.RESOURCEID=apc.CHILDID and amo.TYPE='DataBase'  and PARENTID=" + Integer.parseInt(parentid);
			}
			if("WEBLOGIC-server".equals(montypename))
			{
				// For WebLogic only WLS-Cluster children are managed.
				childmonquery = "select CHILDID from AM_ManagedObject amo, AM_PARENTCHILDMAPPER apc where amo.RESOURCEID=apc.CHILDID and amo.TYPE ='WLS-Cluster' and PARENTID=" + Integer.parseInt(parentid);
			}
			ResultSet childset = null;
			ResultSet childdowntime = null;
			try {
				childset = AMConnectionPool.executeQueryStmt(childmonquery);
				while (childset.next()) {
					int childid = childset.getInt("CHILDID");
					// Non-MSSQL children default to 1 so the DCSTARTED check never skips them.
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

					conn.addBatch("delete from AM_UnManagedNodes where resid=" + childid);
					conn.addBatch("update AM_MONITOR_ERRORS set ERROR_TYPE=2,ERROR_MESSAGE='am.datacollection.managed' where RESOURCEID=" + childid);
					String childDowntimeQuery = "select DOWNTIME from AM_MO_DowntimeData where RESID = "+childid+" and TYPE = 2 and UPTIME = 0";
					if("MSSQL-DB-server".equals(montypename))
					{
						// MSSQL database downtime is kept in the tabular downtime table.
						childDowntimeQuery = "select DOWNTIME from AM_Tabular_MO_DowntimeData where RESID = "+childid+" and TYPE = 2 and UPTIME = 0";
					}
					childdowntime = AMConnectionPool.executeQueryStmt(childDowntimeQuery);
					try{

						if(childdowntime.next())
						{
							if("MSSQL-DB-server".equals(montypename) && DBUtil.getGlobalConfigValueasBoolean("markDatabasesDownWhenDBServerDown"))
							{
								// A database with DCSTARTED 2 keeps its open downtime row.
								if(childDcStarted != 2)
								{
									String availId = String.valueOf(Constants.getAvailIDforResourceID(String.valueOf(childid)));
									HashMap<String, String> latestEventDetails = FaultUtil.getLatestEvent(childid + "_" + availId);
									// With no latest event on record, severity 5 is passed.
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
								updateAM_MO_DowntimeData(String.valueOf(childid), childdowntime.getLong("DOWNTIME"), System.currentTimeMillis());
							}
						}
					}
					finally{
						AMConnectionPool.closeResultSet(childdowntime);
						// Nulled after closing so the outer finally does not close it a second
						// time.
						childdowntime = null;
					}
					EnterpriseUtil.addUpdateQueryToFile("delete from AM_UnManagedNodes where resid='" + childid + "'");
					syncMonitorErrorsTable(Long.valueOf(childid));


				}
			} catch (Exception exc) {
				// A failure stops the remaining children of this parent but does not reach the
				// caller, so the batch still runs.
				exc.printStackTrace();
			}
			finally {
				AMConnectionPool.closeResultSet(childset);
				AMConnectionPool.closeResultSet(childdowntime);
			}
		}
	}
}
