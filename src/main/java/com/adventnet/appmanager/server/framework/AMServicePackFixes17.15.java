package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AMEncryption;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.RBMConstants;
import com.adventnet.appmanager.util.UserCreationUtil;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.me.apm.notification.server.bean.InAppNotificationCode;
import com.me.apm.notification.server.bean.InAppNotificationDetails;
import com.me.apm.notification.server.util.InAppNotificationService;
import com.me.apm.notification.server.util.InAppNotificationUtil;
import com.me.apm.server.messages.AMMessagesProvider;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Upgrade routines that adjust database tables, global configuration flags and scheduled cleanup settings.
public class AMServicePackFixes17 {

	private void enableCleanupForMODeletionAuditTable() {
		PreparedStatement selectPreStmt = null, updatePreStmt = null;
		ResultSet rs = null;
		boolean needsUpdate = false;
		try {
			//Enabling data cleanup in AM_Audit_Monitor_Deletion table
			String cleanupTableName = "AM_Audit_Monitor_Deletion";
			
			if(DBUtil.hasGlobalConfigValue("am.cleanup.monitor.deletion.audit")){
				Long moDelScheduleInterval = AMSecurityUtil.parseLong(DBUtil.getGlobalConfigValue("am.cleanup.monitor.deletion.audit"));
				// SCHEDULE_INTERVAL is rewritten only when no row exists or the stored value
				// differs from the global config value, so the config entry wins over the table.
				selectPreStmt = AMConnectionPool.getPreparedStatement("SELECT SCHEDULE_INTERVAL FROM AM_DataCleanupInfo WHERE TABLENAME = '"+cleanupTableName+"'");
				rs = selectPreStmt.executeQuery();
				needsUpdate = true;
				if (rs.next()) {
					long currentValue = rs.getLong("SCHEDULE_INTERVAL");
					// Long == long unboxes moDelScheduleInterval, so a null from parseLong would
					// throw here and skip the update.
					if (moDelScheduleInterval == currentValue) {
						needsUpdate = false;
					}
				}
				if(needsUpdate) {
					updatePreStmt = AMConnectionPool.getPreparedStatement("UPDATE AM_DataCleanupInfo SET SCHEDULE_INTERVAL = ? WHERE TABLENAME = '"+cleanupTableName+"'");
					updatePreStmt.setLong(1, moDelScheduleInterval);
					AMConnectionPool.executeUpdateStmt(updatePreStmt);
				}
			}else{
				//new config insert
				String insertQuery = "INSERT INTO AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL, CONDITIONS) "
						+ "SELECT MAX(ID)+1,'" + cleanupTableName + "','DELETEDTIME','0','NotExecuted','3','1','4464',NULL FROM AM_DataCleanupInfo";
				AMConnectionPool.executeUpdateStmt(insertQuery);
				// The config value matches the SCHEDULE_INTERVAL inserted above, so the update
				// branch finds nothing to change on the next run.
				DBUtil.insertIntoGlobalConfig("am.cleanup.monitor.deletion.audit", "4464");
			}

		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes17 :: enableCleanupForMonitorDeletionAudit :: Exception : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, selectPreStmt);
			AMConnectionPool.closePreparedStatement(updatePreStmt);
		}
	}
	
	private void addDiscoveryFiltersColumnForOvmRhev() {
		try {
			String configKey = "am.ovm.rhev.discovery.filters.column.added";
			// The marker key makes this run once. Both columns are added before the key is
			// written, so an exception from either one leaves the key unset.
			if (!DBUtil.hasGlobalConfigValue(configKey)) {
				// Add in AM_OVM_ARGS
				DBUtil.addColumn("AM_OVM_ARGS", "DISCOVERYFILTERREGEX", "TEXT", "", "NOT NULL DEFAULT ''", true);
				
				// Add in AM_RHEV_ARGS
				DBUtil.addColumn("AM_RHEV_ARGS", "DISCOVERYFILTERREGEX", "TEXT", "", "NOT NULL DEFAULT ''", true);
				
				DBUtil.insertIntoGlobalConfig(configKey, "true"); 
				AMLog.debug("AMServicePackFixes17 :: addDiscoveryFiltersColumnForOvmRhev() :: Column DISCOVERYFILTERREGEX added successfully to AM_OVM_ARGS and AM_RHEV_ARGS tables");
			}
		}
		catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: addDiscoveryFiltersColumnForOvmRhev() :: Exception while adding DISCOVERYFILTERREGEX column in AM_OVM_ARGS and AM_RHEV_ARGS tables :: Exception - "+e.getMessage());
			e.printStackTrace();
		}
	}

	private void updateOpenFilesUsedPercentageAttribute(){
		ResultSet rs = null;
		try{
			// On a fresh start only the marker is set and no tables are altered. On an upgrade the
			// work below runs once, until the marker is written at the end.
			if(NmsUtil.isFreshStart()){
				DBUtil.insertOrUpdateGlobalConfigValue("am.mysqlmonitor.openfileslimit.attr.name.updated", "true");
			}else if(!DBUtil.hasGlobalConfigValue("am.mysqlmonitor.openfileslimit.attr.name.updated")){
				//New column in AM_MYSQLSERVERTUNING table
				DBUtil.addColumn("AM_MYSQLSERVERTUNING", "OPENFILESUSEDPERCENTAGE","FLOAT","53","DEFAULT 0 NOT NULL",true);
				AMConnectionPool.executeUpdateStmt("UPDATE AM_ATTRIBUTES SET "
						+ "ATTRIBUTE='OpenFilesUsedPercentage', TYPE=0, DISPLAYNAME='am.webclient.mysql.openfilesusedpercentage.name', UNITS='' "
						+ "WHERE ATTRIBUTEID=5266");
				AMConnectionPool.executeUpdateStmt("UPDATE AM_ATTRIBUTES_EXT SET "
						+ "DATATABLE='AM_MYSQLSERVERTUNING', ATTID_COL='-1', VALUE_COL='OPENFILESUSEDPERCENTAGE', ISARCHIVEING=1, REPORTS_ENABLED=0, ARCHIVEDDATA_TABLENAME='AM_MYSQL_TUNING_MinMaxAvgData', ENABLE_THRESHOLD=1 "
						+ "WHERE ATTRIBUTEID=5266");
				
				// The dependency rows are inserted only if the 116→5266 link is missing, so a
				// rerun after a partial failure does not duplicate them.
				rs = AMConnectionPool.executeQueryStmt("SELECT CHILDID FROM AM_ATTRIBUTESDEPENDENCY WHERE AM_ATTRIBUTESDEPENDENCY.PARENTID=116 AND CHILDID=5266");
				boolean depAdded = true;
				if(!rs.next()){
					depAdded = false;
				}
				if(!depAdded){
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) VALUES(116,5266)");
					// Maps parent attribute 116 to child 5266 on the same resource, for every
					// existing MYSQL-DB-server monitor.
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_RCAMAPPER (PARENTRESOURCEID, PARENT_RESOURCEATTRIBUTEMAPPERID, CHILDRESOURCEID, CHILD_RESOURCEATTRIBUTEMAPPERID ) "
							+ "SELECT RESOURCEID,116,RESOURCEID,5266 FROM AM_ManagedObject WHERE TYPE='MYSQL-DB-server'");
				}
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ATTRIBUTES_CONFIG WHERE ATTRIBUTEID=5266");

				// This marker is written last, so an exception in any earlier step leaves it unset
				// and the whole block runs again next start.
				DBUtil.insertIntoGlobalConfig("am.mysqlmonitor.openfileslimit.attr.name.updated", "true");
			}
		}catch(Exception e){
			AMLog.debug("AMServicePackFixes17 :: updateOpenFilesUsedPercentageAttribute() :: Exception while updating open-files-limit attribute name to OpenFilesUsedPercentage : Exception - "+e.getMessage());
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
	}
	
	private void syncDBMonitorCredentailsWithCentral() {
		ResultSet rs = null;
		try {
			if(NmsUtil.isFreshStart()) {
				DBUtil.insertOrUpdateGlobalConfigValue("am.sync.dbmon.credentials", "true");
				return;
			}
			// Runs only on a managed server and only once. For each MSSQL and DB2 monitor it
			// queues an UPDATE of USERNAME and DATABASENAME through
			// EnterpriseUtil.addUpdateQueryToFile, so the current values are sent to the central
			// side.
			if (!DBUtil.hasGlobalConfigValue("am.sync.dbmon.credentials") && EnterpriseUtil.isManagedServer()) {
				rs = AMConnectionPool.executeQueryStmt("SELECT USERNAME,DATABASENAME,rs.RESOURCEID FROM AM_RESOURCECONFIG RS JOIN AM_ManagedObject MO on MO.RESOURCEID=RS.RESOURCEID WHERE TYPE IN ('MSSQL-DB-server','DB2-server')");
				while(rs.next()) {
					String query = "UPDATE AM_RESOURCECONFIG  SET USERNAME=? , DATABASENAME=?  WHERE RESOURCEID=?";
					String userName= rs.getString("USERNAME");
					String instance= rs.getString("DATABASENAME");
					long resourceId = rs.getLong("RESOURCEID");
					// The parameter types are given in the same order as the ? placeholders:
					// username, database name, resource id.
					EnterpriseUtil.addUpdateQueryToFile(query,new String[]{userName,instance,String.valueOf(resourceId)},new String[]{"string","string","long"});
				}
				DBUtil.insertIntoGlobalConfig("am.sync.dbmon.credentials", "true");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes17 :: syncDBMonitorCredentailsWithCentral :: Exception : " + e.getMessage());
		}
		finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}
	
	private void updateRBMScriptNames() {
	   PreparedStatement ps = null;
	   try {   
		  if(NmsUtil.isFreshStart()) { //fresh installation
		     DBUtil.insertIntoGlobalConfig("am.rbm.script.names.updated.176400", "true");
		     return;
		  }
		  long rbmType = AMSecurityUtil.parseLong(Constants.getTypeId("RBM"), false);
		  if(!DBUtil.hasGlobalConfigValue("am.rbm.script.names.updated.176400")) {          
			 // Appends the extension only where the last 3 characters differ from it, so names
			 // already ending in it are left alone and a second run changes nothing. The check is
			 // exact only while "." plus the extension is 3 characters long.
			 ps = AMConnectionPool.getPreparedStatement("UPDATE AM_ARGS_"+rbmType+" SET "+DBQueryUtil.escapeDBColumn("ScriptName")+"=CONCAT("+DBQueryUtil.escapeDBColumn("ScriptName")+","+"'."+RBMConstants.getFileExtension()+"') WHERE "+DBQueryUtil.escapeDBColumn("ScriptName")+" IS NOT NULL AND RIGHT("+DBQueryUtil.escapeDBColumn("ScriptName") +", 3) != '."+RBMConstants.getFileExtension()+"'");
			 AMConnectionPool.executeUpdateStmt(ps);
			 
			 // Same rule as the RBM args table: NULL names are skipped and names that already
			 // carry the extension are not suffixed twice.
			 ps = AMConnectionPool.getPreparedStatement("UPDATE AM_SeleniumScriptData SET SCRIPTNAME = CONCAT(SCRIPTNAME"+","+"'."+RBMConstants.getFileExtension()+"') WHERE SCRIPTNAME IS NOT NULL AND RIGHT(SCRIPTNAME, 3) != '."+RBMConstants.getFileExtension()+"'");
			 AMConnectionPool.executeUpdateStmt(ps);
			 
			 DBUtil.insertIntoGlobalConfig("am.rbm.script.names.updated.176400", "true");
		  }
	   }
	   catch(Exception e) {
		   AMLog.debug("AMServicePackFixes17 :: updateRBMScriptNames() :: Exception while updating RBM args and AM_SeleniumScriptData tables script names :: Exception - "+e.getMessage());
		   e.printStackTrace();
	   }
	   finally {
		   AMConnectionPool.closePreparedStatement(ps);
	   }
	}

	/**
	 * On the first run, every cron job's <ADMIN_API_KEY> placeholder is replaced with a new
	 * AES-CBC encrypted random 32-character key, one key per row. On later runs the flag value
	 * only decides whether the message is re-enabled.
	 */
	public static void replaceAllExistingCronJobAPIKeyWithNewApiKey() {
		if (!DBUtil.hasGlobalConfigValue("am.linux.cronjob.apikey.tag.updated")) {
			ResultSet rs = null;
			PreparedStatement updateBatch = null;
			try {
				updateBatch = AMConnectionPool.getPreparedStatement("UPDATE AM_HOST_CRONJOB_INFO SET CRONJOBDETAILS = ? WHERE RESOURCEID = ? AND CRONID = ?");
				rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID,CRONID,CRONJOBDETAILS FROM AM_HOST_CRONJOB_INFO");
				while (rs.next()) {
					// The per-row try lets a bad row, such as one with NULL CRONJOBDETAILS, be
					// skipped without losing the rest of the batch.
					try{
						String apikey = AMSecurityUtil.getAlphaNumericValue(32);
						apikey = AMEncryption.encrypt_AES_CBC("Framework", apikey);
						String cronJobdetails = rs.getString("CRONJOBDETAILS");
						// replaceAll treats both arguments as regex and replacement patterns; the
						// encrypted key is used as the replacement text.
						cronJobdetails = cronJobdetails.replaceAll("<ADMIN_API_KEY>", apikey);
						updateBatch.setString(1, cronJobdetails);
						updateBatch.setLong(2, rs.getLong("RESOURCEID"));
						updateBatch.setLong(3, rs.getLong("CRONID"));
						updateBatch.addBatch();
					}catch (Exception e){
						AMLog.debug("AMServicePackFixes17 :: replaceAllExistingCronJobAPIKey() :: " +
								"Exception occurred while trying to get already added cron jobs" + e.getMessage());
						e.printStackTrace();
					}
				}
				updateBatch.executeBatch();
				updateBatch.clearBatch();
				// The flag value records whether admins must be told: DONT_NOTIFY on fresh
				// installs, NOTIFY on upgrades, where existing cron jobs now hold a different key.
				if(NmsUtil.isFreshStart()){
					AMMessagesProvider.disableMessageStatus("CRON_API_KEY_UPDATED");
					DBUtil.insertIntoGlobalConfig("am.linux.cronjob.apikey.tag.updated","DONT_NOTIFY");
				}else {
					AMMessagesProvider.enableMessageStatus("CRON_API_KEY_UPDATED");
					DBUtil.insertIntoGlobalConfig("am.linux.cronjob.apikey.tag.updated","NOTIFY");
					notifyToUpdateCronJobAPIKey();
				}
			} catch (Exception e){
				AMLog.debug("AMServicePackFixes17 :: replaceAllExistingCronJobAPIKey() :: " +
						"Exception occurred=" + e.getMessage());
				e.printStackTrace();
			}
			finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs,updateBatch);
			}
		}
		else {
			try {
				String needToNotify = DBUtil.getGlobalConfigValuesFromDB("am.linux.cronjob.apikey.tag.updated");
				// While the flag stays NOTIFY, the message is re-enabled on every start.
				if(needToNotify!=null && "NOTIFY".equals(needToNotify)){
					AMMessagesProvider.enableMessageStatus("CRON_API_KEY_UPDATED");
				}
			} catch (Exception e){
				AMLog.debug("AMServicePackFixes17 :: replaceAllExistingCronJobAPIKey() :: " +
						"Exception occurred=" + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	private static void notifyToUpdateCronJobAPIKey(){
		InAppNotificationDetails yourNotification = new InAppNotificationDetails();
		yourNotification.setTitle("am.webclient.server.linux.cron.apikey.update");
		yourNotification.setContent("am.webclient.server.linux.cron.apikey.update.desc");
		yourNotification.setUrl("am.webclient.server.linux.cron.apikey.update.link");
		yourNotification.setImagePath("/images/inapp_newsletter_icon.svg");
		List<String> roles = new ArrayList<>();
		roles.add(UserCreationUtil.ROLES.ADMIN.name());
		roles.add(UserCreationUtil.ROLES.ENTERPRISEADMIN.name());
		// The notification goes only to the ADMIN and ENTERPRISEADMIN roles, under the SECURITY
		// category.
		InAppNotificationService.notifyAPM(
				InAppNotificationCode.CRON_JOB_KEY_NOTIFICATION,
				InAppNotificationUtil.InAppNotificationTemplate.BASIC,
				InAppNotificationUtil.InAppNotificationCategory.SECURITY,
				yourNotification,
				roles
		);
	}

	public void correctQMHealthIdMismatchInRcaMapper() {
		String globalKey = "am.qm.tablehealth.id.updation";
		PreparedStatement ps = null;
		ResultSet rs = null;
		ArrayList<Long> resIdsList = new ArrayList<>();
		HashMap<Long,Long> rowResIdVsCorrectAttrIdMap= new HashMap<>();
		String qry = "";
		try {

			if (NmsUtil.isFreshStart()) {
				try {
					DBUtil.insertIntoGlobalConfig(globalKey, "true");
				} catch (Exception e) {
					AMLog.debug(
							"AMServicePackFixes17 :: correctQMHealthIdMismatchInRcaMapper :: Exception while inserting am.qm.tablehealth.id.migration key in am_globalconfig :: " +
									e.getMessage());
					e.printStackTrace();
				}
			} else {
				// The marker is set only after the lookup and the batched update finish. If
				// queryTable fails the pattern match and comes back null, the marker is never set
				// and the fix is attempted again next start.
				boolean isTaskDone = DBUtil.getGlobalConfigValueAsBooleanFromDB(globalKey);
				if (!isTaskDone) {

					String query = "";
					String queryTable = DataCollectionControllerUtil.getAuthenticationTableName("QueryMonitor");
					queryTable = AMSecurityUtil.matchTableNamePattern(queryTable);

					if (queryTable != null) {

						query =
								"SELECT RESOURCEID from " + queryTable;

						rs = AMConnectionPool.executeQueryStmt(query);
						while (rs.next()){
							resIdsList.add(rs.getLong("RESOURCEID"));
						}
						AMConnectionPool.closeResultSet(rs);
						// Each QueryMonitor resource id fills both placeholders: the parent of the
						// row children and mo.RESOURCEID. Only rows that have no RCA mapping to
						// their table's health attribute, under parent attribute 5001, are
						// returned.
						qry =
								"SELECT DISTINCT mo1.RESOURCEID AS ROWID, cam.ATTRIBUTEID AS correct_tablehealth_id "
										+ "FROM AM_ManagedObject mo "
										+ "JOIN AM_PARENTCHILDMAPPER pc ON pc.PARENTID = mo.RESOURCEID "
										+ "AND mo.TYPE = 'QueryMonitor' "
										+ "JOIN AM_SCRIPT_TABLES st ON pc.PARENTID = st.SCRIPTID "
										+ "JOIN AM_CAM_DC_ATTRIBUTES cam ON cam.GROUPID = st.TABLEID AND cam.TYPE = 2 "
										+ "JOIN (SELECT RESOURCEID, TYPE FROM AM_ManagedObject MO JOIN AM_PARENTCHILDMAPPER pc1 "
										+ "ON MO.RESOURCEID = pc1.CHILDID AND pc1.PARENTID = ? "
										+ "AND TYPE != 'QueryMonitor_Execution Time_ROW') mo1 "
										+ "ON mo1.RESOURCEID = pc.CHILDID AND mo1.TYPE = concat('QueryMonitor_',st.TABLENAME,'_ROW') "
										+ "WHERE CAST(st.ERROR AS VARCHAR) = 'COMPLETED' AND mo.RESOURCEID = ? "
										+ "AND NOT EXISTS(SELECT 1 FROM AM_RCAMAPPER rca WHERE rca.CHILDRESOURCEID = mo1.RESOURCEID "
										+ "AND rca.PARENTRESOURCEID = mo.RESOURCEID AND rca.PARENT_RESOURCEATTRIBUTEMAPPERID = 5001 "
										+ "AND rca.CHILD_RESOURCEATTRIBUTEMAPPERID = cam.ATTRIBUTEID)";

						if (!resIdsList.isEmpty()) {
							ps = AMConnectionPool.getPreparedStatement(qry);
							for (Long resId : resIdsList) {
								ps.setLong(1, resId);
								ps.setLong(2, resId);
								rs = ps.executeQuery();
								while (rs.next()) {
									// If a row resource shows up for more than one monitor or
									// table, the last attribute id read replaces the earlier ones.
									rowResIdVsCorrectAttrIdMap
											.put(rs.getLong("ROWID"), rs.getLong("correct_tablehealth_id"));
								}
							}
							AMLog.debug("AMServicePackFixes17 :: correctQMHealthIdMismatchInRcaMapper :: rowResIdVsCorrectAttrIdMap : " + rowResIdVsCorrectAttrIdMap);
							AMConnectionPool.closePreparedStatement(ps);

							qry =
									"UPDATE AM_RCAMAPPER SET CHILD_RESOURCEATTRIBUTEMAPPERID = ? "
											+ "WHERE CHILDRESOURCEID = ? AND PARENT_RESOURCEATTRIBUTEMAPPERID = 5001 AND CHILD_RESOURCEATTRIBUTEMAPPERID != 5006";

							int batchSize = 0;
							ps = AMConnectionPool.getPreparedStatement(qry);
							for (Map.Entry<Long, Long> entry : rowResIdVsCorrectAttrIdMap.entrySet()) {
								ps.setLong(1, entry.getValue());
								ps.setLong(2, entry.getKey());
								ps.addBatch();
								batchSize++;
								// The batch is flushed every 100 rows, with the remainder sent
								// after the loop. For example, 250 entries go out as 100, 100 and
								// 50.
								if (batchSize >= 100) {
									ps.executeBatch();
									ps.clearBatch();
									batchSize = 0;
								}
							}
							if (batchSize > 0) {
								ps.executeBatch();
							}
						}
						DBUtil.insertIntoGlobalConfig(globalKey, "true");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes17 :: correctQMHealthIdMismatchInRcaMapper :: Exception : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	public void enableAgentMonitoringForPlugin() {
		try {
			if (PluginUtil.isPlugin() && !DBUtil.hasGlobalConfigValue("am.enable.agent.monitoring.plugin.updated")) {
				DBUtil.updateServerConfigValue("am.enable.agent.monitoring", "true");
				AMLog.debug("AMServicePackFixes17 :: enableAgentMonitoringForPlugin() :: Agent monitoring is enabled for plugin server");
			}
			// The marker is written even when this is not a plugin server, so the check never runs
			// again. A later switch to plugin mode will not turn agent monitoring on.
			DBUtil.insertIntoGlobalConfig("am.enable.agent.monitoring.plugin.updated", "true");
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: enableAgentMonitoringForPlugin() :: " +
					"Exception occurred while updating agent monitoring configuration for plugin server. Error: " + e.getMessage());
			e.printStackTrace();
		}
	}

}
