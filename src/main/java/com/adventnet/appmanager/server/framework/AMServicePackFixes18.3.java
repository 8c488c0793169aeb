package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecondaryManagedObjectUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DashboardUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.GraphMailUtil;
import com.adventnet.appmanager.util.UserCreationUtil;
import com.adventnet.nms.util.NmsUtil;
import com.me.apm.forecastalert.util.ForecastAlertUtil;
import com.me.apm.notification.server.bean.InAppNotificationCode;
import com.me.apm.notification.server.bean.InAppNotificationDetails;
import com.me.apm.notification.server.util.InAppNotificationService;
import com.me.apm.notification.server.util.InAppNotificationUtil;
import com.me.apm.recommendation.util.RecommendationXMLParser;
import com.me.apm.usermanagement.dao.APMUserManagementDao;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Time;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AMServicePackFixes18 {

	private List<String> fetchWebLogicClusterResourceIds() {
        List<String> resourceIds = new ArrayList<>();
        ResultSet rs = null;
        try {
            // The LEFT JOIN with a RESID IS NULL check keeps only clusters that have no
            // AM_UnManagedNodes row.
            rs = AMConnectionPool.executeQueryStmt("SELECT mo.RESOURCEID FROM AM_ManagedObject mo LEFT JOIN AM_UnManagedNodes um ON mo.RESOURCEID = um.RESID WHERE mo.TYPE = 'WLS-Cluster' AND um.RESID IS NULL");
            while (rs != null && rs.next()) {
                resourceIds.add(rs.getString("RESOURCEID"));
            }
        } catch (Exception ex) {
            // On a query failure, the ids read so far are returned and no exception is thrown.
            AMLog.debug("AMServicePackFixes18 :: fetchWebLogicClusterResourceIds() :: Failed to query WLS-Cluster - " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        AMLog.debug("AMServicePackFixes18 :: fetchWebLogicClusterResourceIds() :: IDs: " + resourceIds);
        return resourceIds;
    }
	private String getWebSphereServerArgsTableName() {
        ResultSet rs       = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(
                    "SELECT RESOURCETYPEID FROM AM_ManagedResourceType " +
                            "WHERE RESOURCETYPE = 'WebSphere-server'");
            if (rs != null && rs.next()) {
                // The table name is built from the type id, for example id 12 gives "AM_ARGS_12".
                // The method returns null when the type row is missing or the query fails.
                return "AM_ARGS_" + rs.getInt("RESOURCETYPEID");
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes18: getWebSphereServerArgsTableName - " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return null;
    }

	private static boolean isWebSphereJarsPresent() {
		String fs = File.separator;
		String workingDir = System.getProperty("webnms.rootdir") + fs;
		File jarDir = new File(workingDir + "classes" + fs + "websphereMQ");
		// Both client jars must exist in the directory under the webnms.rootdir property.
		return new File(jarDir, "com.ibm.ws.admin.client_9.0.jar").exists() &&
		       new File(jarDir, "com.ibm.ws.orb_9.0.jar").exists();
	}

	private static boolean isWebLogic12JarsPresent() {
		String fs = File.separator;
		String workingDir = System.getProperty("webnms.rootdir") + fs;
		File jarDir = new File(workingDir + "classes" + fs + "weblogic" + fs + "version12");
		// Both WebLogic 12 client jars must exist for this to return true.
		return new File(jarDir, "wlclient.jar").exists() &&
		       new File(jarDir, "wlthint3client.jar").exists();
	}


	/**
	 * One-time migration guarded by the global config key. The steps inside log their own failures
	 * and carry on, so the marker is written even if some of them failed. Only an exception
	 * outside those inner blocks keeps the key from being written, and then the whole migration
	 * runs again next time.
	 */
	private void mssqlLogShippingSecondaryMOSupport() {
		String key = "am.mssql.logshipping.secondarymo.support";
		try {
			if (!DBUtil.hasGlobalConfigValue(key)) {
				// Check if it is not fresh start
				if (!NmsUtil.isFreshStart()) {
					// First alter the column data type to BIGINT
					try {
						if (DBQueryUtil.isPgsql()) {
							AMConnectionPool.executeUpdateStmt(
								"ALTER TABLE AM_MSSQL_LOGSHIPPING " +
								"ALTER COLUMN RESOURCEID TYPE BIGINT, " +
								"ALTER COLUMN RESOURCEID SET NOT NULL");
						} else if (DBQueryUtil.isMssql()) {
							// MSSQL: drop constraints, alter, re-add constraint
							DBQueryUtil.dropPrimayKeyConstraint("AM_MSSQL_LOGSHIPPING");
							AMConnectionPool.executeUpdateStmt(
								"ALTER TABLE AM_MSSQL_LOGSHIPPING ALTER COLUMN RESOURCEID BIGINT NOT NULL");
							DBQueryUtil.addPrimaryKeyConstraint("AM_MSSQL_LOGSHIPPING", "RESOURCEID,DBNAME,COLLECTIONTIME");
						}
						AMLog.info("AMServicePackFixes18 :: mssqlLogShippingSecondaryMOSupport :: ALTER TABLE executed successfully");
					} catch (Exception e) {
						// A failed ALTER is logged and the migration goes on. On a rerun against
						// an upgraded schema the column may already be BIGINT.
						AMLog.debug("AMServicePackFixes18 :: mssqlLogShippingSecondaryMOSupport :: ALTER TABLE failed - this may be expected if column is already BIGINT : " + e.getMessage());
					}
					// Delete old rcmapper entries
					try {
						// Only rows whose parent id is below the secondary MO range are removed.
						// Rows that already point at secondary managed objects stay.
						AMConnectionPool.executeUpdateStmt(
							"DELETE FROM AM_RCAMAPPER WHERE CHILD_RESOURCEATTRIBUTEMAPPERID IN (3860, 3861, 71082, 71083, 71084) AND PARENTRESOURCEID < " + AMSecondaryManagedObjectUtil.SECONDARY_MO_RESOURCEID_RANGE);
						AMLog.info("AMServicePackFixes18 :: mssqlLogShippingSecondaryMOSupport :: Old RCMapper entries deleted successfully");
					} catch (Exception e) {
						AMLog.debug("AMServicePackFixes18 :: mssqlLogShippingSecondaryMOSupport :: Failed to delete old RCMapper entries : " + e.getMessage());
					}
				}
				// Add entries to AM_SYNC_TABLE_DETAILS
				if (EnterpriseUtil.isAdminServer() && DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup")) {
					try {
						// Entry for AM_MSSQL_LOGSHIPPING_CONFIGURATION table
						String mssql_logshipping_query ="INSERT INTO AM_SYNC_TABLE_DETAILS "
							+ "SELECT MAX(ID) + 1, -1, '','AM_MSSQL_LOGSHIPPING_CONFIGURATION', 'STATICTABLE', "
							+ "'COLLECTIONTIME', 'RESOURCEID', 'NORMALSYNC', '', 10000, 0 "
							+ "FROM AM_SYNC_TABLE_DETAILS";
						AMConnectionPool.executeUpdateStmt(mssql_logshipping_query);
						// Entry for AM_MSSQL_LOGSHIPPING_SECONDARYSERVER table
						String secondary_server_query ="INSERT INTO AM_SYNC_TABLE_DETAILS "
							+ "SELECT MAX(ID) + 1, -1, '','AM_MSSQL_LOGSHIPPING_SECONDARYSERVER', 'STATICTABLE', "
							+ "'COLLECTIONTIME', 'RESOURCEID', 'NORMALSYNC', '', 10000, 0 "
							+ "FROM AM_SYNC_TABLE_DETAILS";
						AMConnectionPool.executeUpdateStmt(secondary_server_query);
						// Entry for AM_MSSQL_LOGSHIPPING table
						String logshipping_query ="INSERT INTO AM_SYNC_TABLE_DETAILS "
							+ "SELECT MAX(ID) + 1, -1, '','AM_MSSQL_LOGSHIPPING', 'STATICTABLE', "
							+ "'COLLECTIONTIME', 'RESOURCEID', 'NORMALSYNC', '', 10000, 0 "
							+ "FROM AM_SYNC_TABLE_DETAILS";
						AMConnectionPool.executeUpdateStmt(logshipping_query);
						AMLog.info("AMServicePackFixes18 :: mssqlLogShippingSecondaryMOSupport :: Sync table entries added successfully");
					} catch (Exception e) {
						AMLog.debug("AMServicePackFixes18 :: mssqlLogShippingSecondaryMOSupport :: Sync table insertion failed : " + e.getMessage());
					}
				}
				// Loading resource ids for migration of log shipping thresholds
				if (!NmsUtil.isFreshStart()) {
					String migrationKey = "mssql.logshipping.threshold.migration.monitorids";
					try {
						// This key is written once and then never overwritten. An empty value is
						// stored when no MSSQL monitors exist, so the lookup is not repeated on
						// later runs.
						if (!DBUtil.hasGlobalConfigValue(migrationKey)) {
							PreparedStatement mssqlResIdPs = null;
							ResultSet mssqlResIdRs = null;
							try {
								// Get all existing MSSQL monitor resource IDs
								mssqlResIdPs = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE = 'MSSQL-DB-server'");
								mssqlResIdRs = AMConnectionPool.executeQuery(mssqlResIdPs);
								StringBuilder resIdBuilder = new StringBuilder();
								while (mssqlResIdRs.next()) {
									if (resIdBuilder.length() > 0) {
										resIdBuilder.append(",");
									}
									resIdBuilder.append(mssqlResIdRs.getLong("RESOURCEID"));
								}
								String allMssqlResIds = resIdBuilder.toString();
								// The value is a comma-separated list of ids, for example
								// "101,102,205". An empty result is stored as "" so that
								// hasGlobalConfigValue sees the key.
								if (!allMssqlResIds.isEmpty()) {
									DBUtil.insertIntoGlobalConfig(migrationKey, allMssqlResIds);
									AMLog.info("AMServicePackFixes18 :: mssqlLogShippingSecondaryMOSupport :: Loaded " +
											allMssqlResIds.split(",").length + " MSSQL monitor IDs for threshold migration: " + allMssqlResIds);
								} else {
									DBUtil.insertIntoGlobalConfig(migrationKey, "");
									AMLog.info("AMServicePackFixes18 :: mssqlLogShippingSecondaryMOSupport :: No MSSQL monitors found for threshold migration");
								}
							} finally {
								AMConnectionPool.closeResultSetandPrepStmt(mssqlResIdRs, mssqlResIdPs);
							}
						}
					} catch (Exception e) {
						AMLog.debug("AMServicePackFixes18 :: mssqlLogShippingSecondaryMOSupport :: Failed to load MSSQL resource IDs for migration key : " + e.getMessage());
					}
				}
				// Insert the key to AM_GLOBAL_CONFIG table
				DBUtil.insertIntoGlobalConfig(key, "true");
				AMLog.info("AMServicePackFixes18 :: mssqlLogShippingSecondaryMOSupport :: Migration completed successfully");
			}

			// Runs on every call once the key exists and adds the polled data sync attributes
			if (DBUtil.hasGlobalConfigValue(key) && EnterpriseUtil.isAdminServer() && DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup")) {
				// Add synchronized attributes for all secondary attributes
				try {
					// Each call passes the first and last attribute id of a secondary attribute
					// group, and the same three groups are added again every time this method runs
					// while the key exists and the server is an admin server with the customer
					// setup flag on.
					DashboardUtil.addPolledDataSyncedAttributes(3860L, 3861L);
					DashboardUtil.addPolledDataSyncedAttributes(8044L, 8048L);
					DashboardUtil.addPolledDataSyncedAttributes(71082L, 71084L);
					AMLog.info("AMServicePackFixes18 :: mssqlLogShippingSecondaryMOSupport :: Polled data sync attributes added successfully");
				} catch (Exception e) {
					AMLog.debug("AMServicePackFixes18 :: mssqlLogShippingSecondaryMOSupport :: Failed to add polled data sync attributes : " + e.getMessage());
				}
			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes18 :: mssqlLogShippingSecondaryMOSupport :: Exception : " + e.getMessage());
			e.printStackTrace();
		}
	}

	private void updateWebGroupData() {
		// Display names to be updated with their typeid
		final String[][] updates = {
			{"am.webclient.mg.type.urlcomponent", "1001"},
			{"am.webclient.mg.type.webservercomponent", "1002"},
			{"am.webclient.mg.dependency.applicationcomponent", "1003"},
			{"am.webclient.mg.dependency.dbcomponent", "1004"},
			{"am.webclient.mg.dependency.hostservers", "1006"},
			{"am.webclient.mg.dependency.networkdevices", "1007"},
			{"am.webclient.mg.dependency.edgegroup", "1008"}
		};
		PreparedStatement ps = null;
		try {
			// Fresh install: Insert the data to AM_GLOBALCONFIG table
			if (NmsUtil.isFreshStart()) {
				DBUtil.insertIntoGlobalConfig("am.web.group.components.updated", "true");
			} else if (!DBUtil.hasGlobalConfigValue("am.web.group.components.updated")) {
				// Creating prepared statements
				final String sql = "UPDATE AM_MONITORGROUP_TYPES SET DISPLAYNAME = ? WHERE TYPEID = ?";
				ps = AMConnectionPool.getPreparedStatement(sql);
				// Iterate through the display names to be updated
				for (String[] update : updates) {
					// Inserting the values to the prepared statements
					ps.setString(1, update[0]);
					// TYPEIDs are stored as strings alongside the label keys and parsed here. Each
					// one must be a valid integer.
					ps.setInt(2, Integer.parseInt(update[1]));
					// Adding the update to the batch
					ps.addBatch();
				}
				// Executing the prepared statements for updating the displayname of the attributes
				AMConnectionPool.executeBatch(ps);
				// Insert the data to AM_GLOBALCONFIG table
				DBUtil.insertIntoGlobalConfig("am.web.group.components.updated", "true");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes18 :: updateWebGroupData :: Exception in updating web group component labels : " + e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	private void addGCKeyforWeblogicServer() {
		try {
			boolean isHdfcCustomer = DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup");
			// An empty id list is seeded only when the key is absent, so existing values are kept.
			if (!DBUtil.hasGlobalConfigValue("am.weblogic.internal.deployment.enabled.resids")) {
				DBUtil.insertIntoGlobalConfig("am.weblogic.internal.deployment.enabled.resids", "");
			}
			// Internal deployment details are shown when the customer setup flag is set
			if (!DBUtil.hasGlobalConfigValue("am.weblogic.show.internal.deploymentdetails")) {
				// The default copies the customer setup flag, "true" or "false", and it is only
				// set the first time.
				DBUtil.insertIntoGlobalConfig("am.weblogic.show.internal.deploymentdetails", String.valueOf(isHdfcCustomer));
			}
		} catch (Exception ex) {
			AMLog.debug("AMServicePackFixes18 :: addGCKeyforWeblogicServer() :: Error occured while updating the key in AM_GLOBALCONFIG For Weblogic Server: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * If the key already exists it is never changed, so an admin's later edit survives upgrades.
	 */
	private void insertFileMonitorAllowDebugInfoOption() {//It is a serverconfig so will be executed in every upgrade and  if the key exists will not add to the table
		if (DBUtil.hasServerConfigValue("am.file.admin.only.access.for.debug.info")) {
			return;
		}
		ResultSet rs = null;
		try {
			int count=0;
			// Counts the file monitor rows whose FILECHECKTYPE is not -1. If there is at least
			// one, the option is switched on and admins are notified about the change.
			rs= AMConnectionPool.executeQueryStmt("SELECT COUNT(*) FROM AM_FILEDIR WHERE FILECHECKTYPE<>-1");
			// If COUNT returns no row, count stays 0 and the option is stored as false.
			if (rs.next()) {
				count = rs.getInt(1);
			}
			boolean optionToBeEnabled = count>0;
			// KEYORDERINUI is set to MAX+1 of the existing rows, so the new key goes after all the
			// others in the UI. optionToBeEnabled is concatenated in as the literal text 'true' or
			// 'false'.
			String query = "INSERT INTO AM_SERVERCONFIG (NAME, VALUE, TYPE, SHOWKEYINUI, KEYORDERINUI, KEYREQUIRERESTART, SERVERTYPE) select 'am.file.admin.only.access.for.debug.info','"+optionToBeEnabled+"',5,'true',MAX(KEYORDERINUI)+1,'false','ALL' from AM_SERVERCONFIG";
			AMConnectionPool.executeUpdateStmt(query);
			if (optionToBeEnabled) {
				notifyAboutOldHTMLLinks();
			}
			AMLog.debug("AMServicePackFixes18 :: insertFileMonitorAllowDebugInfoOption :: Server config key inserted successfully with value -> " + optionToBeEnabled);
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes18 :: insertFileMonitorAllowDebugInfoOption :: Failed to insert server config key." + "ExMsg:" + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	private void notifyAboutOldHTMLLinks() {
		// In-App Notification
		InAppNotificationDetails notification = new InAppNotificationDetails();
		notification.setTitle("am.file.monitor.notification.title");
		notification.setContent("am.file.monitor.notification.debug.info.links");
		notification.setImagePath("/images/inapp_newsletter_icon.svg");
		// Roles which are allowed to view the notification
		List<String> roles = new ArrayList<>();
		// Only the ADMIN role can see this notification.
		roles.add(UserCreationUtil.ROLES.ADMIN.name());
		InAppNotificationService.notifyAPM(InAppNotificationCode.FILE_MONITORING_DEBUG_INFO_LINK, InAppNotificationUtil.InAppNotificationTemplate.BASIC_NO_LINK, InAppNotificationUtil.InAppNotificationCategory.MONITOR, notification, roles);
	}

	/*
	 * Backfills APIKEY_LAST_REGENERATED for existing users.
	 * Skips if marker already present.
	 */
	public void backfillAPIKeyTimestamp() {
		try {
			// If already migrated, do nothing
			if (DBUtil.hasGlobalConfigValue("am.usermgmt.apiKeyLastRegen.migration.done")) {
				return;
			}

			// Seeding is skipped on fresh start
			if (!NmsUtil.isFreshStart()) {
				int seededCount = APMUserManagementDao.seedLastAPIKeyGenerationForAllUsers();
				AMLog.debug("AMServicePackFixes18 :: backfillAPIKeyTimestamp() :: Migration completed. Seeded APIKEY_LAST_REGENERATED for " + seededCount + " existing user(s).");
			}
			DBUtil.insertIntoGlobalConfig("am.usermgmt.apiKeyLastRegen.migration.done", "true");
		} catch (Exception ex) {
			AMLog.debug("AMServicePackFixes18 :: backfillAPIKeyTimestamp() :: Exception occurred during migration. Error: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	private static void insertDefaultForecastAlert() {
		PreparedStatement ps = null;
		try {
			// Inserting the default forecast alert
			if(!DBUtil.hasGlobalConfigValue("am.forecast.alert.inserted")) {
				final String insertQuery = "INSERT INTO AM_FORECAST_ALERT (ID, Status, StartTime, EndTime, SchedulerTime, OverRideThreshold, EscalateHealth) VALUES (?,?,?,?,?,?,?)";
				ps = AMConnectionPool.getPreparedStatement(insertQuery);
				// The alert id is one above EnterpriseUtil.RANGE.
				ps.setLong(1, EnterpriseUtil.RANGE+1);
				// On a fresh install the default alert starts as Enabled, while upgraded installs
				// get it as Disabled.
				ps.setString(2, NmsUtil.isFreshStart() ? "Enabled" : "Disabled");
				ps.setTime(3, Time.valueOf("10:00:00"));
				ps.setTime(4, Time.valueOf("17:00:00"));
				ps.setTime(5, Time.valueOf("01:30:00"));
				ps.setBoolean(6, false);
				ps.setBoolean(7, true);
				AMConnectionPool.executeUpdateStmt(ps);
				DBUtil.insertIntoGlobalConfig("am.forecast.alert.inserted", "true");
			}
			// This runs on every call, not just the first, as do the scheduler start and the
			// dashboard creation below.
			ForecastAlertUtil.parseAlertRuleXML();
			RecommendationXMLParser.parseRecommendationXML();
			// Schedulers start only on non-admin servers, and only when the
			// isDataPrePopulationStart system property is not true.
			if(!Boolean.getBoolean("isDataPrePopulationStart") && !EnterpriseUtil.isAdminServer()) {
				ForecastAlertUtil.startForecastAlertTaskScheduler();
				ForecastAlertUtil.startForecastAlertRiseScheduler(true);
			}

			// Each one-time data fix has its own marker key, so the fixes are independent. If an
			// earlier one throws, the later ones are skipped until the next run.
			if(!DBUtil.hasGlobalConfigValue("am.forecast.alert.win19.attributeid.migration")) {
				AMConnectionPool.executeUpdateStmt("UPDATE AM_FORECAST_ALERT_RULE SET ATTRIBUTEID=40909 WHERE ATTRIBUTEID=40919");
				DBUtil.insertIntoGlobalConfig("am.forecast.alert.win19.attributeid.migration", "true");
			}
			// Resets the RDS attribute threshold in forecast alert rules
			if(!DBUtil.hasGlobalConfigValue("am.forecast.alert.rds.threshold.migration")) {
				AMConnectionPool.executeUpdateStmt("UPDATE AM_FORECAST_ALERT_RULE SET THRESHOLDVALUE=0 WHERE ATTRIBUTEID=9881");
				DBUtil.insertIntoGlobalConfig("am.forecast.alert.rds.threshold.migration", "true");
			}
			// Creates the forecast recommendation dashboard
			DashboardUtil.createForecastRecommendationDashboard();
		} catch(Exception ex) {
			AMLog.debug("AMServicePackFixes18 :: insertDefaultForecastAlert() :: Exception occurred While inserting the Forecast Alert. Error Message : "+ex.getMessage());
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	public void processEWSMigration() {
		// On a fresh install both sides default to MODERN, and no notification is sent.
		if (NmsUtil.isFreshStart()) {
			try {
				DBUtil.insertIntoGlobalConfig("exchange.implementation.primary", "MODERN");
				DBUtil.insertIntoGlobalConfig("exchange.implementation.secondary", "MODERN");
			} catch (Exception e) {
				AMLog.debug("AMServicePackFixes17 :: initializeEWSImplementationPreference :: Exception : " + e.getMessage());
			}
		} else {
			String primaryImpl = DBUtil.getGlobalConfigValuesFromDB("exchange.implementation.primary");
			String secondaryImpl = DBUtil.getGlobalConfigValuesFromDB("exchange.implementation.secondary");
			
			// Migration runs only when neither preference has been stored yet. If just one of them
			// exists, both are left as they are.
			if (primaryImpl == null && secondaryImpl == null) {
				Map<String, Boolean> stats = GraphMailUtil.getEWSConfigurationStatus();
				// Unboxing fails with a NullPointerException if the map lacks either key. Nothing
				// in this method catches that.
				boolean isPrimaryEWS = stats.get("isPrimaryEWS");
				boolean isSecondaryEWS = stats.get("isSecondaryEWS");
				if (isPrimaryEWS || isSecondaryEWS) {
					InAppNotificationDetails exchangeNotification = new InAppNotificationDetails();
					exchangeNotification.setTitle(FormatUtil.getString("am.webclient.exchange.migration.inappnotification.title"));
					exchangeNotification.setContent(FormatUtil.getString("am.webclient.exchange.migration.inappnotification.description"));
					exchangeNotification.setUrl(FormatUtil.getString("am.webclient.exchange.migration.help.link"));
					exchangeNotification.setImagePath("/images/warning-round.svg");
					List<String> roles = new ArrayList<>();
					roles.add(UserCreationUtil.ROLES.ADMIN.name());
					roles.add(UserCreationUtil.ROLES.ENTERPRISEADMIN.name());
					InAppNotificationService.notifyAPM(InAppNotificationCode.EXCHANGE_INTEGRATION_MIGRATION_NOTIFICATION,
							InAppNotificationUtil.InAppNotificationTemplate.BASIC,
							InAppNotificationUtil.InAppNotificationCategory.GENERAL,
							exchangeNotification, roles);
					// A mailbox that is currently set up on EWS keeps LEGACY. The other side is
					// moved to MODERN.
					primaryImpl = isPrimaryEWS ? "LEGACY" : "MODERN";
					secondaryImpl = isSecondaryEWS ? "LEGACY" : "MODERN";
				} else {
					primaryImpl = "MODERN";
					secondaryImpl = "MODERN";
				}
				try {
					DBUtil.insertIntoGlobalConfig("exchange.implementation.primary", primaryImpl);
					DBUtil.insertIntoGlobalConfig("exchange.implementation.secondary", secondaryImpl);
					// Legacy EWS is marked disabled only when both sides ended up MODERN.
					if ("MODERN".equals(primaryImpl) && "MODERN".equals(secondaryImpl)) {
						GraphMailUtil.markLegacyEWSDisabled();
					}
				} catch (Exception e) {
					AMLog.debug("AMServicePackFixes17 :: initializeEWSImplementationPreference :: Exception : " + e.getMessage());
				}
			}
		}
	}
}
