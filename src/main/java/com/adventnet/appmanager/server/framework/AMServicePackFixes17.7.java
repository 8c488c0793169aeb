package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.customfields.MyFieldUtil;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.RBMConstants;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang3.StringUtils;

/**
 * Database upgrade routines that run as part of a service pack update, such as dropping old constraints,
 * encrypting stored keys, fixing custom field metadata and inserting global config flags.
 */
public class AMServicePackFixes17 {

	/**
	 * Runs once per installation: the global config flag is written after the loop, even if some
	 * drops returned an error result, so they are not retried.
	 */
	private void dropConsecutiveForeignConstraint() {
		if (!DBUtil.hasGlobalConfigValue("am.am_table_consecutive_pollsdata.drop.constraint")) {
			try {
				String tableName = "am_table_consecutive_pollsdata";
				if (!NmsUtil.isFreshStart()) {
					List<String> constraints = DBUtil.getTableForeignConstraints(tableName);
					for(String con : constraints) {
						StringBuilder dropConstraintsQry = null;
						String conTableName = con;
						// Constraint names are checked against the table name pattern before being
						// concatenated into DDL; a name that fails the check is logged and
						// skipped, not dropped.
						con = AMSecurityUtil.matchTableNamePattern(con);
						if(con == null)	{
							AMLog.debug("AMServicePackFixes17 :: dropConsecutiveForeignConstraint() :: matchTableNamePattern returned null for constraint: " +conTableName);
							continue;
						} else {
							if (DBQueryUtil.isPgsql()) {
								/*pgsqldbqueries*/
								dropConstraintsQry = new StringBuilder("ALTER TABLE public.").append(tableName).append(" DROP CONSTRAINT ").append(con);
							} else {
								dropConstraintsQry = new StringBuilder("ALTER TABLE ");
								dropConstraintsQry.append(tableName).append(" DROP CONSTRAINT ");
								dropConstraintsQry.append(con);
							}
							int result = -1;
							result = AMConnectionPool.executeUpdateStmt(dropConstraintsQry.toString());
							AMLog.debug("AMServicePackFixes17 :: dropConsecutiveForeignConstraint() :: DropQuery:: "+dropConstraintsQry.toString() + " - result :: "+result);
						}
					}
				}
				DBUtil.insertIntoGlobalConfig("am.am_table_consecutive_pollsdata.drop.constraint", "true");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void encryptRestApiKeyOfSdpMonitors(){
		ResultSet rs = null;
		boolean exceptionOccurred = false;
		PreparedStatement ps = null;
		try {
			// The flag is only written when every row was rewritten, so a run with any failed row
			// repeats the whole migration on the next start.
			if (!DBUtil.hasGlobalConfigValue("am.monitor.sdp.apikey.encrypted")) {
				
				Long typeID = AMSecurityUtil.parseLong(Constants.getTypeId("SDPMonitor"), false);
				String selectQuery = "SELECT RESOURCEID, " + DBQueryUtil.escapeDBColumn("restapiKey") + " FROM AM_ARGS_" + typeID +";";
				String alterQuery = "ALTER TABLE AM_ARGS_" + typeID + " ALTER COLUMN " + DBQueryUtil.escapeDBColumn("restapiKey") + " TYPE bytea USING "
						+ DBQueryUtil.escapeDBColumn("restapiKey") + "::TEXT::BYTEA;";
				if (!NmsUtil.isFreshStart()) {
					// The keys are read before the column is altered, so each value is fetched in
					// its original text form and then written back through the encode expression.
					rs = AMConnectionPool.executeQueryStmt(selectQuery);
					/*pgsqldbqueries*/
					if(DBQueryUtil.isPgsql()){
					AMConnectionPool.executeUpdateStmt(alterQuery);
					AMLog.debug("SDP Monitor :: Executed the ARGS Table alter query for encrypting the RestAPIKey.");
					}
					// Each row gets its own prepared statement, closed in the inner finally; a
					// failure on one row is recorded and the loop moves on to the next.
					while (rs.next()) {
						long resId = rs.getLong(1);
						String updateQuery = "UPDATE AM_ARGS_" + typeID + " SET "+DBQueryUtil.escapeDBColumn("restapiKey")+" = "+DBQueryUtil.encode("?")+" WHERE RESOURCEID = ? ;";
	
						try {
							ps = AMConnectionPool.getPreparedStatement(updateQuery);
							ps.setString(1, rs.getString(2));
							ps.setLong(2, resId);
							AMConnectionPool.executeUpdateStmt(ps);
						} catch (Exception e) {
							e.printStackTrace();
							exceptionOccurred = true;
						} finally {
							AMConnectionPool.closePreparedStatement(ps);
						}
	
					}
	
					if (!exceptionOccurred) {
						DBUtil.insertIntoGlobalConfig("am.monitor.sdp.apikey.encrypted", "true");
					}
				} else {
					// On a fresh start there are no stored keys to convert, so the step is only
					// marked done.
					DBUtil.insertIntoGlobalConfig("am.monitor.sdp.apikey.encrypted", "true");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	
	
	
	/**
	 * Two flags track the state: newbuild covers installs that still need the three text field
	 * rows inserted, and ppmbuild covers upgrades whose existing text fields need their datatype
	 * rewritten. Only one branch runs per start.
	 */
	private void updateCustomFieldsMetadataDatatype() {
		try {
			if (DBUtil.getGlobalConfigValueasBoolean("am.myfields.metadata.textdata.ppmbuild.updated") && DBUtil.getGlobalConfigValueasBoolean("am.myfields.metadata.textdata.newbuild.updated")) {
				return;
			}
			// A fresh start sets newbuild to false so the insert branch below runs; an upgrade
			// sets ppmbuild to false so the update branch runs instead. Both flags end up true
			// once their branch succeeds.
			if (NmsUtil.isFreshStart()) {
				DBUtil.insertIntoGlobalConfig("am.myfields.metadata.textdata.ppmbuild.updated", "true");
				DBUtil.insertIntoGlobalConfig("am.myfields.metadata.textdata.newbuild.updated", "false");
			} else {
				DBUtil.insertIntoGlobalConfig("am.myfields.metadata.textdata.newbuild.updated", "true");
				DBUtil.insertIntoGlobalConfig("am.myfields.metadata.textdata.ppmbuild.updated", "false");
			}

			if (!DBUtil.getGlobalConfigValueasBoolean("am.myfields.metadata.textdata.newbuild.updated")) {
				String dataType = MyFieldUtil.getDataTypeForTextFields();
				// Field ids 4, 5 and 6 are fixed, so repeating these inserts after a partial
				// failure may collide with rows already present.
				String insertquery1 = "INSERT INTO AM_MYFIELDS_METADATA(FIELDID,ALIASNAME,DISPLAYNAME,DESCRIPTION,DATATYPE,FIELDTYPE,DATATABLE,ENABLED,ISPII) " + "values(4,'VALUE','am.myfield.ciid','am.myfield.ciid.desc','" + dataType + "',1,'AM_MYFIELDS_TEXTDATA',1,'false')";
				String insertquery2 = "INSERT INTO AM_MYFIELDS_METADATA(FIELDID,ALIASNAME,DISPLAYNAME,DESCRIPTION,DATATYPE,FIELDTYPE,DATATABLE,ENABLED,ISPII) " + "values(5,'VALUE','am.myfield.department','am.myfield.department.desc','" + dataType + "',1,'AM_MYFIELDS_TEXTDATA',1,'false')";
				String insertquery3 = "INSERT INTO AM_MYFIELDS_METADATA(FIELDID,ALIASNAME,DISPLAYNAME,DESCRIPTION,DATATYPE,FIELDTYPE,DATATABLE,ENABLED,ISPII) " + "values(6,'VALUE','am.myfield.notes','am.myfield.notes.desc','" + dataType + "',3," + "'AM_MYFIELDS_TEXTDATA',1,'false')";
				AMConnectionPool.executeUpdateStmt(insertquery1);
				AMConnectionPool.executeUpdateStmt(insertquery2);
				AMConnectionPool.executeUpdateStmt(insertquery3);
				
				DBUtil.insertIntoGlobalConfig("am.myfields.metadata.textdata.newbuild.updated", "true");
			} else {
				if (!DBUtil.getGlobalConfigValueasBoolean("am.myfields.metadata.textdata.ppmbuild.updated")) {
					String dataType = MyFieldUtil.getDataTypeForTextFields();
					String textUpdateQuery = "UPDATE AM_MYFIELDS_METADATA SET ALIASNAME = 'VALUE', DATATABLE = 'AM_MYFIELDS_TEXTDATA', DATATYPE = '" + dataType + "' WHERE FIELDTYPE IN (1,3)";
					AMConnectionPool.executeUpdateStmt(textUpdateQuery);
					DBUtil.insertIntoGlobalConfig("am.myfields.metadata.textdata.ppmbuild.updated", "true");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logClientCustomFieldsErr("AMServicePackFixes17::updateMyFieldsMetaTable::Error::" + e.getMessage());
			AMServicePackFixes16.metrackCustomFieldsMigration("Custom Field's DATATYPE Migration failed for AM_MYFIELDS_METADATA", e);
		}
	}
	
	
	/**
	 * Only managed servers run this. A fresh managed server has no stored PII values, so it is
	 * marked as handled at once.
	 */
	private void handleCustomFieldDataCorruption() {
		ResultSet rs = null;
		try {
			
			if(EnterpriseUtil.isManagedServer() && NmsUtil.isFreshStart()) {
				DBUtil.insertIntoGlobalConfig("am.myfields.textdata.pii.data.handled", "true");
			}
			
			 if (EnterpriseUtil.isManagedServer() && !DBUtil.getGlobalConfigValueasBoolean("am.myfields.textdata.pii.data.handled")) {
				 HashMap<Long,String> fields = new HashMap<Long, String>();
				 
				 String query = "select AM_MYFIELDS_TEXTDATA.RELATIONID, AM_MYFIELDS_TEXTDATA.VALUE from AM_MYFIELDS_TEXTDATA, AM_MYFIELDS_METADATA"
						 +" where AM_MYFIELDS_TEXTDATA.FIELDID = AM_MYFIELDS_METADATA.FIELDID AND "
						 +"AM_MYFIELDS_METADATA.ISPII = 'true'";
				 
				 rs = AMConnectionPool.executeQueryStmt(query);
				 while(rs.next()){
					 // Values are collected before any update so the open result set is not read
					 // while rows are being rewritten; one value is kept per RELATIONID, the last
					 // one seen.
					 fields.put(rs.getLong("RELATIONID"), rs.getString("VALUE"));
				 }
	
				 for(Long relationid : fields.keySet()){
					 // A corrupted value is written again from the raw value; if it still reads as
					 // corrupted, it is cleared to an empty string so later reads no longer fail.
					 if(checkIfPIIValueIsCorrupted(relationid)){
						 MyFieldUtil.updatePIIValue(relationid, fields.get(relationid));
						 if (checkIfPIIValueIsCorrupted(relationid)) {
							MyFieldUtil.updatePIIValue(relationid, "");
						}
					 }
					 
				 }
				 handleCustomFieldEncodeIssue();
				 DBUtil.checkAndInsertGlobalConfigValue("am.myfields.textdata.pii.data.handled", "true");
			 }
		 } catch (Exception e) {
				AMServicePackFixes16.metrackCustomFieldsMigration("handleCustomFieldDataCorruption : Exception occurred", e);
				e.printStackTrace();
		 } finally {
			 AMConnectionPool.closeResultSet(rs);
		 }
	}

	
	/**
	 * Reports corruption when decoding fails with a "corrupt data" message, or when the decoded
	 * value is empty, missing, or the literal text "null". Any other error returns false.
	 */
	private boolean checkIfPIIValueIsCorrupted(Long relationid) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		boolean isCorrupted = false;
		String value = null;
		try {
			String dataType = MyFieldUtil.getDataTypeForTextFields();
			String query = "select "+ DBQueryUtil.decodeToString("VALUE",dataType)+" as VALUE from AM_MYFIELDS_TEXTDATA, AM_MYFIELDS_METADATA"
					 +" where AM_MYFIELDS_TEXTDATA.FIELDID = AM_MYFIELDS_METADATA.FIELDID AND "
					 +"AM_MYFIELDS_METADATA.ISPII = 'true' AND "
					 +"AM_MYFIELDS_TEXTDATA.RELATIONID = ? ";
			
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, relationid);
			// The inner catch keeps a decode failure from reaching the outer handler, so it is
			// counted as corruption and not just logged.
			try {
				rs = AMConnectionPool.executeQuery(ps);
				if (rs.next()) {
					value = rs.getString("VALUE");
				}
			} catch (Exception e) {
				if (e.getMessage().toLowerCase().indexOf("corrupt data") != -1) {
					isCorrupted = true;
				}
			}
			// This check also catches the case where no row matched, since the value then stays
			// null.
			if (StringUtils.isEmpty(value) || "null".equalsIgnoreCase(value)) {
				isCorrupted = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes17 :: checkIfPIIValueIsCorrupted :: Unknown exception occurred : "+e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return isCorrupted;
	}

	
	private void updatedWebLogicClusterAlert() {
		try {
			if (!DBUtil.hasGlobalConfigValue("am.update.weblogic.cluster.groupname")) {
				
				/*pgsqldbqueries*/
				AMConnectionPool.executeUpdateStmt("UPDATE ALERT SET GROUPNAME='AppManager' WHERE CATEGORY='251' AND GROUPNAME='AppManager_Component'");
				AMConnectionPool.executeUpdateStmt("UPDATE EVENT SET GROUPNAME='AppManager' WHERE CATEGORY='251' AND GROUPNAME='AppManager_Component'");
				
				DBUtil.insertIntoGlobalConfig("am.update.weblogic.cluster.groupname", "true");
			}
		}
		catch (Exception ex) {
			AMLog.debug("AMServicePackFixes17 :: updatedWebLogicClusterAlert() :: Error while Group Name for the Weblogic Cluster Health Alert. Error Message: " + ex.getMessage());	
			ex.printStackTrace();
		}
	}
	
	private void enableSinchSMSForGlobalUsage() {
		String sinchKey =  "am.sms.gateway.sinch";
		try {
			if (!PluginUtil.isPlugin() && !DBUtil.hasGlobalConfigValue(sinchKey)) {
				DBUtil.insertIntoGlobalConfig(sinchKey, "true");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: enableSinchSMSForGlobalUsage :: Exception : " + e.getMessage());
			e.printStackTrace();
		}
	}   
	
	private void insertProbeMaxLimitRestriction() {
		try {
			if (!DBUtil.hasGlobalConfigValue("am.EE.Probe.Max.Monitor.Limit.Restriction")) {
				DBUtil.insertIntoGlobalConfig("am.EE.Probe.Max.Monitor.Limit.Restriction", "false");
			}
		} catch (Exception ex) {
			AMLog.debug("AMServicePackFixes17 :: insertProbeMaxLimitRestriction() :: Error occurred while inserting m.EE.Probe.Max.Monitor.Limit.Restriction key. Error Message: " + ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	/**
	 * Skipped on the admin server. The flag is read straight from the database, and a fresh start
	 * only sets the flag.
	 */
	private void updateMismatchedWindowsMonitorTypes() {
		if (EnterpriseUtil.isAdminServer()) {
				return;
		}
		if (!DBUtil.getGlobalConfigValueAsBooleanFromDB("am.update.motable.collectdata.type.mismatch")) {
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				if (!NmsUtil.isFreshStart()) {
					HashMap<Integer, String> resourceIDVsType = new HashMap<Integer, String>();
					// Finds Windows monitors whose stored TYPE differs from the host resource type
					// in CollectData, matching on resource name. For example, a monitor stored
					// with one Windows type and collected as "Windows 2016" gets "Windows 2016"
					// written to it.
					rs = AMConnectionPool.executeQueryStmt("SELECT AMO.RESOURCEID, CDATA.RESOURCETYPE FROM AM_ManagedObject AMO, AM_ManagedResourceType MRT, CollectData CDATA WHERE "
						+ "AMO.TYPE=MRT.RESOURCETYPE AND MRT.SUBGROUP='Windows' AND CDATA.COMPONENTNAME='HOST' AND CDATA.RESOURCETYPE LIKE 'Windows %' AND AMO.RESOURCENAME=CDATA.RESOURCENAME AND AMO.TYPE<>CDATA.RESOURCETYPE");
					while (rs.next()) {
						resourceIDVsType.put(rs.getInt(1), rs.getString(2));
					}
					
					AMLog.debug("AMServicePackFixes17 :: updateMismatchedWindowsMonitorTypes :: monitorsToBeUpdated : "+resourceIDVsType);
					// All corrections go out in one batch; an empty map skips the prepared
					// statement entirely.
					if (!resourceIDVsType.isEmpty()) {
						ps = AMConnectionPool.getPreparedStatement("UPDATE AM_ManagedObject SET TYPE=? WHERE RESOURCEID=?");
						for (Map.Entry<Integer, String> entry : resourceIDVsType.entrySet()) {
							ps.setString(1, entry.getValue());
							ps.setInt(2, entry.getKey());
							ps.addBatch();
						}
						AMConnectionPool.executeBatch(ps);
						
						AMLog.debug("AMServicePackFixes17 :: updateMismatchedWindowsMonitorTypes :: update completed");
					}
				}
				// The flag is set only when no exception occurs, so a failed batch is retried on
				// the next start.
				DBUtil.insertIntoGlobalConfig("am.update.motable.collectdata.type.mismatch", "true");
			} catch (Exception e) {
				AMLog.debug("AMServicePackFixes17 :: updateMismatchedWindowsMonitorTypes :: Exeption while update :: "+e.getMessage());
				e.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
		}
	}
	
	/**
	 * Sets the user agent of RBM monitors with browser type 2 or 4 to the desktop medium user agent
	 */
	public void updateRBMUserAgents() {
		if ((!DBUtil.hasGlobalConfigValue("am.rbm.userAgent.updated.v172100")) && (!NmsUtil.isFreshStart())) {
			Long rbmType = -1L;
			PreparedStatement ps = null;
			try {
				rbmType = AMSecurityUtil.parseLong(Constants.getTypeId("RBM"), false);
				// A missing or unparsable RBM type id leaves the table alone, but the flag is
				// still written, so the update is not tried again.
				if ((rbmType != null) && (rbmType != -1)) {
					if (DBUtil.isColumnExists("AM_ARGS_" + rbmType, "userAgent")) {
						ps = AMConnectionPool.getPreparedStatement("UPDATE AM_ARGS_" + rbmType + " SET "+DBQueryUtil.escapeDBColumn("userAgent")+"=? WHERE "+DBQueryUtil.escapeDBColumn("browserType")+" in (?,?)");
						ps.setString(1,RBMConstants.getRbmUserAgent(RBMConstants.RBM_DEVICE_TYPES.RBM_DEVICE_TYPES_DESKTOP_MEDIUM.getDeviceType(),2));
						// The browserType values are bound as strings, in the same way as the
						// other values in the args table.
						ps.setString(2, Integer.toString(2));
						ps.setString(3, Integer.toString(4));
						AMConnectionPool.executeUpdateStmt(ps);
					}
				}
				DBUtil.insertIntoGlobalConfig("am.rbm.userAgent.updated.v172100", "true");
			} catch (Exception e) {
				AMLog.debug("AMServicePackFixes17 :: updateRBMUserAgents() :: Exception while updating the UserAgent - " + e.getMessage());
				e.printStackTrace();
			} finally {
				AMConnectionPool.closePreparedStatement(ps);
			}
		} else {
			if (NmsUtil.isFreshStart() && (!DBUtil.hasGlobalConfigValue("am.rbm.userAgent.updated.v172100"))) {
				try {
					DBUtil.insertIntoGlobalConfig("am.rbm.userAgent.updated.v172100", "true");
				} catch (Exception e) {
					AMLog.debug("AMServicePackFixes17 :: updateRBMUserAgents() :: Exception while updating the UserAgent in Fresh build - " + e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Adds new column DEVICETYPE to AM_SeleniumTestScriptData table and insert the default value(desktop_medium) of existing records
	 */

	public void addColumnForRBM_DeviceType_Support() {
		try {
			if (!DBUtil.hasGlobalConfigValue("am.rbm.browser.deviceType.column.added.v172100")) {
				// The column default fills existing rows with the desktop medium device type when
				// the column is added.
				if (!DBUtil.isColumnExists("AM_SeleniumTestScriptData", "DEVICETYPE")) {
					DBUtil.addColumn("AM_SeleniumTestScriptData","DEVICETYPE","VARCHAR","100", "DEFAULT '"+RBMConstants.RBM_DEVICE_TYPES.RBM_DEVICE_TYPES_DESKTOP_MEDIUM.getDeviceType()+"'");
					AMLog.debug("AMServicePackFixes17 :: addColumnForRBM_DeviceType_Support() | Column DEVICETYPE added successfully to AM_SeleniumTestScriptData ");
				}
				DBUtil.insertIntoGlobalConfig("am.rbm.browser.deviceType.column.added.v172100", "true");
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes17 :: addColumnForRBM_DeviceType_Support() | Exception while adding column DEVICETYPE to AM_SeleniumTestScriptData | Exception - " + e.getMessage());
			e.printStackTrace();
		}
	}

}
