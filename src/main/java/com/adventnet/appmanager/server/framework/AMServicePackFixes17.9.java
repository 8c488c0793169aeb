package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.MonitorDCSettingsUtil;
import com.adventnet.appmanager.util.PerformancePollingUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

/**
 * This class is used for migrating the existing Applications database values and shipping fixes/db migrations.<br>
 * Each migration is guarded by a global config key so that it runs only once for a database.
 */
public class AMServicePackFixes17 {

	//It is used to migrate the RETAIN attribute of the IBM websphere MQ monitor from the AM_Serverconfig to the AM_TABLE_CONSECUTIVE_POLLSDATA table
	public void migrateIBMWebsphereMQRetainRow() 
	{
		try 
		{
			// This needs the DELETE_STATUS column marker to be set first. Without it the method
			// does nothing, and it retries on a later run once the marker exists.
			if (!DBUtil.hasGlobalConfigValue("am.conf.WebsphereMQ.consecutive.migrate") && (DBUtil.hasGlobalConfigValue("am.conf.table.consecutive.delete.column.added"))) {
				String baseid = Constants.getTypeId("WebsphereMQ");

				String mqRows = DBUtil.getServerConfigValue("am.mqdelrow.enabled");

				if(SecurityUtil.isValid(mqRows)) {
					// Only the exact trimmed value "true" maps to 1. Any other valid value maps to
					// 0. The type ID goes through parseLong before it is joined into the SQL.
					String query = "UPDATE AM_TABLE_CONSECUTIVE_POLLSDATA SET DELETE_STATUS = "+(("true".equals(mqRows.trim())) ? "1" :  "0")+" WHERE RESOURCEID = " + AMSecurityUtil.parseLong(baseid);
					AMConnectionPool.executeUpdateStmt(query);
					DBUtil.deleteServerConfigValue("am.mqdelrow.enabled");
					AMLog.debug("AMServicePackFixes17 :: migrateIBMWebsphereMQRetainRow() :: Update Query for migration:: " + query + "Key value (am.mqdelrow.enabled) migrated successfully to AM_TABLE_CONSECUTIVE_POLLSDATA and has been removed from AM_ServerConfig. The key value is:: " + mqRows);
				}
				// The done key is written even when the server config value is absent, so this
				// check is not repeated.
				DBUtil.insertIntoGlobalConfig("am.conf.WebsphereMQ.consecutive.migrate", "true");
			}
		} 
		catch (Exception e) 
		{
			AMLog.debug("AMServicePackFixes17 :: migrateIBMWebsphereMQRetainRow() :: Exception while migrating the key to AM_TABLE_CONSECUTIVE_POLLSDATA :: " + e.getMessage());
			e.printStackTrace();
		}
	}

	// On a fresh start, repeat availability actions are enabled directly.<BR>
	// Otherwise the actions mapped to availability attributes with critical severity are inserted <BR>
	// into AM_ATTRIBUTEACTIONSTATUS with the triggered count as 0, and the repeat keys are then set.<BR>
	public void migrateActionAssociatedwithAvailabilityAttributeToAttributeactionstatus()
	{
		// The admin server is skipped in both cases, so neither key is written there.
		if(EnterpriseUtil.isAdminServer()) {
			return;
		}
		// A fresh start has no existing mappings to copy. Repeat actions are turned on and the
		// migration is marked done, so the branch below never runs later.
		if(NmsUtil.isFreshStart())
		{
			try {
				DBUtil.insertOrUpdateGlobalConfigValue("meam.repeat.availability.actions", "true");
				DBUtil.insertIntoGlobalConfig("repeat.availability.action.migrated", "true");
			} catch (Exception e) {
				AMLog.debug("AMServicePackFixes17 :: migrateActionAssociatedwithAvailabilityAttributeToAttributeactionstatus :: Exeption while inserting meam.repeat.availability.actions key in am_globalconfig :: "+e.getMessage());
				e.printStackTrace();
			}
			return;
		}
		else
		{
		  // If an exception occurs, the migrated key is not written and the inserts run again on
		  // the next start. Rows already inserted could then be duplicated.
		  if(!DBUtil.getGlobalConfigValueAsBooleanFromDB("repeat.availability.action.migrated"))
		  {
			PreparedStatement ps = null;
			ResultSet rs  = null;
			// TYPE 1 and SEVERITY 1 pick out availability attributes with critical severity. The
			// mapper ID is stored as the RESOURCEID of the status row.
			String selectAvailabilityAttributeActionQuery = "SELECT DISTINCT AM_ATTRIBUTEACTIONMAPPER.ID, AM_ATTRIBUTEACTIONMAPPER.ATTRIBUTE, AM_ATTRIBUTEACTIONMAPPER.SEVERITY FROM AM_ATTRIBUTEACTIONMAPPER JOIN AM_ATTRIBUTES ON AM_ATTRIBUTEACTIONMAPPER.ATTRIBUTE = AM_ATTRIBUTES.ATTRIBUTEID WHERE AM_ATTRIBUTES.TYPE = 1 AND AM_ATTRIBUTEACTIONMAPPER.SEVERITY = 1;";
			try{
			   rs = AMConnectionPool.executeQueryStmt(selectAvailabilityAttributeActionQuery);
			   ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_ATTRIBUTEACTIONSTATUS (RESOURCEID, ATTRIBUTEID, SEVERITY, ACTIONTRIGGEREDCOUNT) VALUES (?,?,?,?)");
			   int count = 0;
			   while(rs.next())
			   {
			       ps.setLong(1, rs.getLong("ID"));
			       ps.setLong(2,rs.getLong("ATTRIBUTE"));
			       ps.setLong(3,rs.getLong("SEVERITY"));
			       ps.setLong(4,0L);
			       ps.addBatch();
			       count++;
			       // Rows are flushed every 2000 inserts. The check after the loop sends the
			       // remainder. When the count is zero, or an exact multiple of 2000, no extra
			       // batch runs.
			       if(count % 2000 == 0){
			               AMConnectionPool.executeBatch(ps);
			       }
			   }
			   if(count%2000 != 0)
			  	 AMConnectionPool.executeBatch(ps);
			   // The repeat count becomes -1 when repeat actions were already enabled before this
			   // migration, and 1 otherwise. It must be read before line 99 forces the flag to
			   // true.
			   DBUtil.insertOrUpdateGlobalConfigValue("meam.repeat.availability.action.count", (DBUtil.getGlobalConfigValueAsBooleanFromDB("meam.repeat.availability.actions") ? "-1" : "1"));
			   DBUtil.insertIntoGlobalConfig("repeat.availability.action.migrated", "true");
			   DBUtil.insertOrUpdateGlobalConfigValue("meam.repeat.availability.actions", "true");
			}
			catch(Exception e){
			   AMLog.debug("AMServicePackFixes17 :: migrateActionAssociatedwithAvailabilityAttributeToAttributeactionstatus :: Exeption while inserting rows in am_attributeactionstatus :: "+e.getMessage());
			   e.printStackTrace();
			}
			finally{
			  AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
			}
		   }
	   }
	}
	private void addColumnInMsSQLMemoryDetailsTable(String columnName) {
		String key = "am.mssql.cpuutilization.metric";
		// The guard key is shared by every call, so only the first call adds a column. The column
		// added is always CPUUTILIZATION; the argument is only logged.
		if(!DBUtil.hasGlobalConfigValue(key)) {	
			DBUtil.addColumn("AM_MSSQLMEMORYDETAILS","CPUUTILIZATION","INTEGER",null,"DEFAULT NULL");
			AMLog.debug("AMServicePackFixes17: Column name "+columnName+" is created in AM_MSSQLMEMORYDETAILS table.");
			DBUtil.checkAndInsertGlobalConfigValue(key, "true");
		}
	}
	
	
	public void addEntriesForNewMetricsAddedInSun() {
		try {
			
			if( !DBUtil.hasGlobalConfigValue("am.server.sun.new.metrics.added")) {
				
				AMLog.debug("AMServicePackFixes17 :: addEntriesForNewMetricsAddedInSun ::: started");
				
				String resourceType = "Sun Solaris";
				Properties dcComponentVsStatus = new Properties();
				Properties dcComponentPropsVsIds = new Properties();
				
				PerformancePollingUtil.insertGlobalDisableDC(resourceType,"DiskErrors","false","");
				PerformancePollingUtil.constructDataCollectionPropsForAllMonitor(resourceType,"DiskErrors",false,dcComponentVsStatus,dcComponentPropsVsIds);
				
				
				PerformancePollingUtil.insertGlobalDisableDC(resourceType,"NetworkInterface","false","");
				PerformancePollingUtil.constructDataCollectionPropsForAllMonitor(resourceType,"NetworkInterface",false,dcComponentVsStatus,dcComponentPropsVsIds);
				
				PerformancePollingUtil.insertGlobalDisableDC(resourceType,"IPAddress","false","");
				PerformancePollingUtil.constructDataCollectionPropsForAllMonitor(resourceType,"IPAddress",false,dcComponentVsStatus,dcComponentPropsVsIds);
				
				PerformancePollingUtil.insertGlobalDisableDC(resourceType,"IPMPGroup","false","");
				PerformancePollingUtil.constructDataCollectionPropsForAllMonitor(resourceType,"IPMPGroup",false,dcComponentVsStatus,dcComponentPropsVsIds);
				
				PerformancePollingUtil.insertGlobalDisableDC(resourceType,"Multipath","false","");
				PerformancePollingUtil.constructDataCollectionPropsForAllMonitor(resourceType,"Multipath",false,dcComponentVsStatus,dcComponentPropsVsIds);
				
				PerformancePollingUtil.insertGlobalDisableDC(resourceType,"HBAPort","false","");
				PerformancePollingUtil.constructDataCollectionPropsForAllMonitor(resourceType,"HBAPort",false,dcComponentVsStatus,dcComponentPropsVsIds);
				
				PerformancePollingUtil.insertGlobalDisableDC(resourceType,"Zpool","false","");
				PerformancePollingUtil.constructDataCollectionPropsForAllMonitor(resourceType,"Zpool",false,dcComponentVsStatus,dcComponentPropsVsIds);
				
				PerformancePollingUtil.insertGlobalDisableDC(resourceType,"ServiceFault","false","");
				PerformancePollingUtil.constructDataCollectionPropsForAllMonitor(resourceType,"ServiceFault",false,dcComponentVsStatus,dcComponentPropsVsIds);
				
				PerformancePollingUtil.insertGlobalDisableDC(resourceType,"SystemFault","false","");
				PerformancePollingUtil.constructDataCollectionPropsForAllMonitor(resourceType,"SystemFault",false,dcComponentVsStatus,dcComponentPropsVsIds);

				PerformancePollingUtil.insertGlobalDisableDC(resourceType,"Hardware","false","");
				PerformancePollingUtil.constructDataCollectionPropsForAllMonitor(resourceType,"Hardware",false,dcComponentVsStatus,dcComponentPropsVsIds);
				
				// The differential-polling update is skipped when neither map gained entries from
				// the calls above.
				if (!dcComponentVsStatus.isEmpty() || !dcComponentPropsVsIds.isEmpty()) {
					DifferentialPollingUtil.updateDCComponentForType(resourceType, dcComponentVsStatus, dcComponentPropsVsIds);
				}
				
				// Every setting below is stored against the monitor type template ID of Sun
				// Solaris.
				long monitorBaseID = DBQueryUtil.getMonitorTypeTemplateId(resourceType);
				
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "ErrorAlert_NetworkInterface_Removed", "true");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "ErrorAlert_DiskErrors_Removed", "true");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "ErrorAlert_IPAddress_Removed", "true");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "ErrorAlert_IPMPGroup_Removed", "true");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "ErrorAlert_Multipath_Removed", "true");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "ErrorAlert_HBAPort_Removed", "true");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "ErrorAlert_Zpool_Removed", "true");
				
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "DiskErrors_Delete", "true");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "DiskErrors_Delete_Count", "3");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "DiskErrors_Ignore", "");
				
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "NetworkInterface_Delete", "true");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "NetworkInterface_Delete_Count", "3");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "NetworkInterface_Ignore", "");
				
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "IPAddress_Delete", "true");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "IPAddress_Delete_Count", "3");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "IPAddress_Ignore", "");
				
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "IPMPGroup_Delete", "true");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "IPMPGroup_Delete_Count", "3");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "IPMPGroup_Ignore", "");
				
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "Multipath_Delete", "true");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "Multipath_Delete_Count", "3");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "Multipath_Ignore", "");
				
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "HBAPort_Delete", "true");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "HBAPort_Delete_Count", "3");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "HBAPort_Ignore", "");
				
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "Zpool_Delete", "true");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "Zpool_Delete_Count", "3");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "Zpool_Ignore", "");
				
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "ServiceFault_Ignore", "");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "SystemFault_Ignore", "");
				
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "Hardware_Temperature", "true");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "Hardware_Fan", "true");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "Hardware_Voltage", "true");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "Hardware_Leds", "true");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "Hardware_Current", "true");
				MonitorDCSettingsUtil.insertMonitorDCSettings(monitorBaseID,resourceType, "Hardware_Chassis", "true");
				
				AMLog.debug("AMServicePackFixes17 :: addEntriesForNewMetricsAddedInSun ::: completed");
				
				// The done key is written only after every insert succeeds. A failure partway
				// through repeats all the steps on the next run.
				DBUtil.insertOrUpdateGlobalConfigValue("am.server.sun.new.metrics.added", "true");
				
			}
			
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: addEntriesForNewMetricsAddedInSun ::: Added new entries in GloalDcTable and MonitorDC table");
			e.printStackTrace();
		}
		
	}
	
	public void alterDiskTableToSupportDiskType(){
		if(!DBUtil.hasGlobalConfigValue("am.server.sun.disk.type.column.updated")){
			try {
				// The DISKTYPE column is added to HostDiskUtilDataCollected once, guarded by its
				// own global config key.
				DBUtil.addColumn("HostDiskUtilDataCollected", "DISKTYPE", "VARCHAR(100)", "", "", true);
				DBUtil.insertIntoGlobalConfig("am.server.sun.disk.type.column.updated", "true");
			} catch (Exception e) {
				AMLog.debug("AMServicePackFixes16 :: alterDiskTableToSupportDiskType. Exception occured :: "+e.getMessage());
				e.printStackTrace();
				}
		}
	}
	/**
	 * Moves ticket-type action profiles (TYPE 6, 17, 19) on the admin server to IDs of at least
	 * 10000 and rewrites every table that refers to them. It runs only when the admin server has
	 * not already recorded "am.admin.ticket.action.migration".
	 */
	public void idMigrationforTicketActionsCreatedinAdmin() {
	     Statement ps = null;
	     try{
	    	if(EnterpriseUtil.isAdminServer() && !DBUtil.hasGlobalConfigValue("am.admin.ticket.action.migration")) {
		        // IDs are read in descending order, so the highest old ID receives the first new
		        // value.
		        String query = "SELECT ID FROM AM_ACTIONPROFILE WHERE TYPE IN (6,17,19) ORDER BY ID DESC";
		        ResultSet rs = null;
	            ResultSet rs1 = null;
	            PreparedStatement ps1 = null;
		        // A single Statement gathers every DDL and DML command, and they are sent together
		        // in one executeBatch.
		        ps = AMConnectionPool.getConnection().createStatement();
		        try{
		            rs = AMConnectionPool.executeQueryStmt(query);
			        rs1 = AMConnectionPool.executeQueryStmt("SELECT CONSTRAINT_NAME from INFORMATION_SCHEMA.TABLE_CONSTRAINTS where TABLE_NAME='TicketProfileRequesterMapping' AND CONSTRAINT_TYPE = 'FOREIGN KEY'");
			        int newMax = -1;
			        // The PostgreSQL constraint name is fixed here. Other databases use the first
			        // foreign-key name found in INFORMATION_SCHEMA. If none is found, nothing is
			        // dropped, yet the key is still added at the end.
			        if(DBQueryUtil.isPgsql()){
			        	ps.addBatch("ALTER TABLE TicketProfileRequesterMapping DROP CONSTRAINT ticketprofilerequestermapping_profileid_fkey ");
			        }
			        else if (rs1.next()) {
		                String utMapTableConstraint = rs1.getString("CONSTRAINT_NAME");
		                ps.addBatch("ALTER TABLE TicketProfileRequesterMapping DROP CONSTRAINT " + utMapTableConstraint);
		            }
		            while(rs.next()) {
		                int oldId = rs.getInt("ID");
		                
		                // The first row takes the next incremented ID, raised to at least 10000.
		                // Each later row adds one. For example, a next ID of 42 with three rows
		                // gives 10000, 10001 and 10002.
		                if (newMax == -1) {
		                    newMax = DBQueryUtil.getIncrementedID("ID", "AM_ACTIONPROFILE");
		                    if (newMax < 10000) {
		                        newMax = 10000;
		                    }
		                } else {
		                    newMax++;
		                }
		                // These eight updates must stay together for each ID. Leaving any of them
		                // out would leave rows pointing at the old ID.
		                ps.addBatch("UPDATE AM_ACTIONPROFILE SET ID ="+newMax + " WHERE ID =" + oldId);
		                ps.addBatch("UPDATE AM_SDESK_TICKET_DETAILS SET ID ="+newMax + " WHERE ID =" + oldId);
		                ps.addBatch("UPDATE AM_EMAILACTION SET ID ="+newMax + " WHERE ID =" + oldId);
		                ps.addBatch("UPDATE AM_PredefinedAction SET ACTIONID ="+newMax + " WHERE ACTIONID =" + oldId);
		                ps.addBatch("UPDATE AM_ATTRIBUTEACTIONMAPPER SET ACTIONID ="+newMax + " WHERE ACTIONID =" + oldId);
		                ps.addBatch("UPDATE AM_ACTION_BUSINESSHOURMAPPER SET ACTIONID ="+newMax + " WHERE ACTIONID =" + oldId);
		                ps.addBatch("UPDATE SDP_WORKORDERID SET ACTIONID ="+newMax + " WHERE ACTIONID =" + oldId);
		                ps.addBatch("UPDATE TicketProfileRequesterMapping SET PROFILEID ="+newMax + " WHERE PROFILEID =" + oldId);
		            }
		            // The foreign key is re-added after all PROFILEID rewrites. It comes back with
		            // ON DELETE CASCADE whatever rule the dropped constraint had.
		            ps.addBatch("ALTER TABLE TicketProfileRequesterMapping ADD FOREIGN KEY(PROFILEID) REFERENCES AM_ACTIONPROFILE(ID) ON DELETE CASCADE");
		        } catch(Exception ex) {
		        	ex.printStackTrace();
		        } finally {
		        	AMConnectionPool.closeResultSet(rs);
		            AMConnectionPool.closeStatement(rs1);
		        }
		        DBUtil.insertIntoGlobalConfig("am.admin.ticket.action.migration", "true");
		        // The completion key is written before the batch runs. If executeBatch fails, the
		        // migration is still marked done and will not be retried. If the inner select
		        // failed, only the collected statements run, and the foreign key may still be
		        // re-added.
		        ps.executeBatch();
	    	}
	     } catch (Exception e) {
	    	 AMLog.debug("AMServicePackFixes17 :: idMigrationforTicketActionsCreatedinAdmin() :: Exception occurred while updating the Ticket Action ID in the Admin server. Error Message: "+e.getMessage());
	    	 e.printStackTrace(); 
	     } finally {
	    	 AMConnectionPool.closeStatement(ps);
	     }
	}
	
	/**
	 * Applies only to plugin installs. It gives the PluginAdmin and PluginDelAdmin roles the
	 * monitor write scope once. Because the inserts are not guarded individually, a failure after
	 * the first insert would repeat it on retry.
	 */
	private void insertUserScopeForMonitorWriteOperation() {
		try {
			if(PluginUtil.isPlugin() && !DBUtil.hasGlobalConfigValue("am.user.scope.monitor.write")) {
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginAdmin', 'AppManager.Monitors.WRITE')");
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_USER_ROLESCOPE_MAPPER VALUES('PluginDelAdmin', 'AppManager.Monitors.WRITE')");
				DBUtil.insertIntoGlobalConfig("am.user.scope.monitor.write", "true");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: insertUserScopeForMonitorWriteOperation() :: Exception occurred while inserting user scope mapping for Plugin user role. Error Message: "+e.getMessage());
			e.printStackTrace();
		}
	}
}
