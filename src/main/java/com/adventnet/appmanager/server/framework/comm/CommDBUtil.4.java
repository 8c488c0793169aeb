package com.adventnet.appmanager.server.framework.comm;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Builds the data a managed server sends back to the admin server, writing SQL results for each
 * table to a Writer.
 */
public class CommDBUtil {

	private static boolean firstTimeSync=true;
	private static String adminDbName = null;
	//checkbothMssql is set to true when both are mssql
	public static boolean checkbothMssql = false;
	/**
	 * This is set only when the global config "am.enable.direct.mssql.sync" is "true", and nothing
	 * here sets it back to false.
	 */
	public static boolean isDirectMssqlSyncEnabled = false;
	public static boolean syncArgsData = false;
	public static boolean isMODataSynched = false;
	private static String adminServerDbType = null;
	public static boolean isGroupRuleConfigured = false;

    /**
     *  Synchronizes AM_INTEGRATEDPRODUCTS, AM_PROMETHEUS_DETAILS, AM_PROMETHEUS_SELECTED_MONITORTYPES, AM_PROMETHEUS_DISCOVERED_MONITORS table data
     * @param writer
     * @param time - to fetch only the discovered monitors which are discovered after the mentioned time in this field
     */
	private static void synchPrometheusDetailsData(Writer writer, String time) {
		try {
			String sql = "SELECT ID, PRODUCT_NAME, PROTOCOL, HOST, PORT, STATUS, URL, USERNAME, LASTDC, POLLINGINTERVAL, BYPASSAUTH, MASID, ERRORMESSAGE, IS_REMOTE FROM AM_INTEGRATEDPRODUCTS WHERE PRODUCT_NAME = 'PROMETHEUS'" ;
			writeSQL( sql, writer, true, false, true, 0, "AM_INTEGRATEDPRODUCTS" ) ;
			sql = "SELECT ID, MASID, DISPLAYNAME, DC_MODE, DISCOVER_OPTION, MO_DOWN_ACTION, AUTH_MODE FROM AM_PROMETHEUS_DETAILS" ;
			writeSQL( sql, writer, true, false, true, 0, "AM_PROMETHEUS_DETAILS" ) ;
			sql = "SELECT * FROM AM_PROMETHEUS_SELECTED_MONITORTYPES" ;
			writeSQL( sql, writer, true, false, true, 0, "AM_PROMETHEUS_SELECTED_MONITORTYPES" ) ;
			if (time != null) {
				// The time goes through AMSecurityUtil.parseLong before it is joined into the
				// query. With no time, discovered monitors are not sent at all.
				sql = "SELECT * FROM AM_PROMETHEUS_DISCOVERED_MONITORS WHERE CREATIONTIME > " + AMSecurityUtil.parseLong(time);
				writeSQL( sql, writer, "AM_PROMETHEUS_DISCOVERED_MONITORS" ) ;
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logSyncDebug("CommDBUtil : synchPrometheusDetailsData : Exception : " + e.getMessage());
		}
	}
	
	public static void synchWlsDisableStats(Writer writer, String resourceId) {
		if(resourceId == null) {
			return;
		}
            try
            {
				// A non-numeric id makes parseLong throw; the catch logs it and nothing is written
				// for this table.
				Long resId = Long.parseLong(resourceId);
                // Only rows with a RESOURCEID above the given id are sent.
                String query="SELECT * FROM AM_WLS_DISABLE_STATS WHERE RESOURCEID > " + resId;
                writeSQL(query,writer,"AM_WLS_DISABLE_STATS");
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                AMLog.logSyncDebug("CommDBUtil :: synchWlsDisableStats :: Exception occurred while trying to add Synch Queries for table AM_WLS_DISABLE_STATS :: Error message - "+ex.getMessage());
            }
	}
	/**
	 * Fetches information for synchronization and writes the information to a
	 * Writer
	 *
	 * @param sw To which the information about managed servers has to be written to
	 * @param algoInfo
	 * @throws java.lang.Exception
	 */
	public static void fetchDataForSynch(Writer sw, Map algoInfo) throws Exception {
		try {
			String adminDatabaseType = (String) algoInfo.get("dbtype");
			// The admin database type is kept for the class before the MSSQL check, even when that
			// check fails later.
			adminServerDbType = adminDatabaseType;
			String managedDatabaseType = System.getProperty("am.dbserver.type");
			if("mssql".equalsIgnoreCase(managedDatabaseType) ){
			// A null dbtype from the admin server throws here; the catch below only logs it, so
			// the normal sync still runs.
			if (adminDatabaseType.equalsIgnoreCase(managedDatabaseType)) {
				//if both admin and managed server are MSSql. Check if both Admin Server and Managed Server are on same machine.
				String adminDatabaseName = (String) algoInfo.get("adminDatabaseName");
				String adminDatabasePort = (String) algoInfo.get("adminDatabasePort");
				String adminDatabaseHostName = (String) algoInfo.get("adminDatabaseHostName");
				String adminHostName = (String) algoInfo.get("admin_host");
				Properties EERServerProp = com.adventnet.appmanager.util.EnterpriseUtil.getAMServerProperties();
				String managedServerHostName = EERServerProp.getProperty("am.appmanager.hostname");
				String managedDatabaseName = AMAutomaticPortChanger.getDatabaseName();
				String managedDatabasePort = AMAutomaticPortChanger.getDBPort();
				String managedDatabaseHostName = AMAutomaticPortChanger.getHostName();

				AMLog.logSyncInfo("Enterprise : CommDBUtil :: fetchDataForSynch ::  isDirectMssqlSyncEnabled : " + isDirectMssqlSyncEnabled + " managedDatabasePort : " + managedDatabasePort + "managedDatabaseHostName : " + managedDatabaseHostName + " adminDatabaseHostName :" + adminDatabaseHostName + " adminDatabasePort : " + adminDatabasePort
						+ " adminHostName " + adminHostName + " managedServerHostName " + managedServerHostName);

				// The direct MSSQL path needs the same database host and port but a different
				// database name, and runs only while checkbothMssql is still false, so it fires
				// once per process. A "localhost" database host also needs matching server host
				// names, since localhost on two machines is not one server.
				if ((!("localhost".equalsIgnoreCase(adminDatabaseHostName)) && adminDatabaseHostName.equalsIgnoreCase(managedDatabaseHostName) && adminDatabasePort.equalsIgnoreCase(managedDatabasePort) && (!adminDatabaseName.equalsIgnoreCase(managedDatabaseName))&&!checkbothMssql)
						|| (("localhost".equalsIgnoreCase(adminDatabaseHostName)) && adminDatabaseHostName.equalsIgnoreCase(managedDatabaseHostName) && adminDatabasePort.equalsIgnoreCase(managedDatabasePort) && (!adminDatabaseName.equalsIgnoreCase(managedDatabaseName)) && adminHostName.equalsIgnoreCase(managedServerHostName)&& !checkbothMssql)) {
					checkbothMssql = true;
					//add the schedule for resyncing of backdated report data from archive tables to report tables
					adminDbName=AMSecurityUtil.matchTableNamePattern(adminDatabaseName);
					if(!DBUtil.getGlobalConfigValueasBoolean("am.ee.report.resync.direct.scheduler.disabled")){
					EEResyncScheduler.reportResyncForDirectMssql();
					}
					String value = null;
					value = DBUtil.getGlobalConfigValue("am.enable.direct.mssql.sync");
					if (value != null && value.equalsIgnoreCase("true")) {
						isDirectMssqlSyncEnabled = true;
						isGroupRuleConfigured = isMonitorGroupRulesConfigured();
						String masStartResId = EnterpriseUtil.getDistributedStartResourceId();
						// The stored id list is comma separated, and a comma is added only when it
						// already holds ids. For example, "5,7" plus id "9" gives "5,7,9", and an
						// empty value plus "9" gives "9". An id already in the list is not written
						// again.
						StringBuilder directSyncId = new StringBuilder(getAAMGlobalConfigValue("am.direct.mssql.sync.resid"));
						ArrayList<String> directSyncArr = new ArrayList<String>(Arrays.asList(directSyncId.toString().split(",")));
						if (!directSyncArr.contains(masStartResId)) {
							if (directSyncId.length() > 0) {
								directSyncId.append(",");
							}
							directSyncId.append(masStartResId);
							insertOrUpdateAAMGlobalConfigValue("am.direct.mssql.sync.resid", directSyncId.toString());
						}
					}
					AMLog.logSyncDebug("Enterprise : CommDBUtil :: fetchDataForSynch :: checkbothMssql : " + checkbothMssql + " isDirectMssqlSyncEnabled : " + isDirectMssqlSyncEnabled + " managedDatabasePort : " + managedDatabasePort + "managedDatabaseHostName : " + managedDatabaseHostName + " adminDatabaseHostName :" + adminDatabaseHostName + " adminDatabasePort : " + adminDatabasePort);
				}
			}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logSyncDebug("Enterprise : CommDBUtil :: fetchDataForSynch :: Exception : " + e.getMessage());
		}
		// A quick sync returns here, skipping every later step, so firstTimeSync stays unchanged.
		boolean quickSynch = Boolean.parseBoolean((String) algoInfo.get("quickSynch"));
		if (quickSynch) {
			fetchDataForQuickSynch(sw, algoInfo);
			return;
		}
		AMLog.logSyncDebug("Normal Sync started");
		// These three flags depend only on whether the key is present, so any value, even "false",
		// turns them on.
		boolean firstTime = algoInfo.get("firstTime") != null;
		boolean upgradeLicenseFromAdmin = algoInfo.get("ugLe") != null;
		boolean isLicenseExtended = algoInfo.get("isLicenseExtended") != null;
		boolean newlyAdded = Boolean.parseBoolean((String) algoInfo.get("newlyAdded"));
		boolean tempSynchReportsNow = Boolean.parseBoolean((String) algoInfo.get("SynchReportsTableNow"));
		boolean doNormalSync = Boolean.parseBoolean((String) algoInfo.get("doNormalSync"));
		boolean isReportSyncEnabled = Boolean.parseBoolean((String) algoInfo.get("isReportSyncEnabled")); 
		String alottedRangeForThisMAS = (String) algoInfo.get("alottedRangeForMas");
		AMLog.logSyncDebug("the alottedRangeForThisMAS:"+alottedRangeForThisMAS+" isReportSyncEnabled "+isReportSyncEnabled);
		String archivingtables = (String) algoInfo.get("archiving-tables");
		String acount = null, rcount = null;
		if (algoInfo.get("ANOMALYCOUNT") != null) {
			acount = (String) algoInfo.get("ANOMALYCOUNT");
		}
		if (algoInfo.get("RBMCOUNT") != null) {
			rcount = (String) algoInfo.get("RBMCOUNT");
		}
		// A newly added managed server has its argument data resent and its MO data marked
		// unsynched.
		if (newlyAdded) {
			syncArgsData = true;
			isMODataSynched = false;
		}

		List admintableList = getTableList(archivingtables);

		String reSynchReportsTableNames = (String) algoInfo.get("resynch-tables");
		List<String> reSynchReportTableNamesList = new ArrayList<String>();

		if (isReportSyncEnabled && reSynchReportsTableNames != null && !reSynchReportsTableNames.trim().equals("")) {
			// Both comma and space split the names, so "A, B" gives two entries and no empty ones.
			StringTokenizer st = new StringTokenizer(reSynchReportsTableNames, ", ");
			while (st.hasMoreElements()) {
				reSynchReportTableNamesList.add((String) st.nextElement());
			}
		}
		
		String alertsOnly = (String) algoInfo.get("alertsOnly");
		if (upgradeLicenseFromAdmin || tempSynchReportsNow) {
			// The license upgrade runs on its own thread so the sync does not wait for it. Its
			// failures are only logged and do not stop the sync.
			Thread th = new Thread() {
				@Override
				public void run() {
					try {
						if (isLicenseExtended) {
							EnterpriseUtil.setIsLicenseExtended(true);
						}
						EnterpriseUtil.upgradeLicenseFromAdminServer();
						//Update the status in AM_MAS_SERVER table
						String updateQuery = "update AM_MAS_SERVER set LICENSESTATUS='TRUE' where ALLOTED_GLOBAL_RANGE=" + EnterpriseUtil.getDistributedStartResourceId() + " and SERVERSTATUS=1";
						EnterpriseUtil.addUpdateQueryToFile(updateQuery);
						EnterpriseUtil.setUriCollectorAccess(true);
						FreeEditionDetails.getFreeEditionDetails().update();
						FreeEditionDetails.setExtraMonitorsPage(true);
					} catch (Exception ee) {
						AMLog.logSyncErr("Enterprise : Unable to upgrade license from Admin server during datacollection", ee);
					}
				}
			};
			th.start();
		}
		try {
			// The counts are written only if at least one arrived. A missing anomaly count becomes
			// -1, a missing RBM count becomes 0, and "unlimited" becomes -1. A non-numeric value
			// is logged and no count is written.
			if (acount != null || rcount != null) {
				if (acount == null) {
					acount = "-1";
				}
				if (rcount == null) {
					rcount = "0";
				}
				if ("unlimited".equalsIgnoreCase(rcount)) {
					rcount = "-1";
				}

				CommDBUtil.insertAnomalyRBMCount(Integer.parseInt(acount), Integer.parseInt(rcount));
			}
		} catch (Exception ex) {
			AMLog.logSyncErr(ex.getMessage(), ex);
		}
		try {//for update the total count back to ms from as value is changed.
			int currentTotal = EnterpriseUtil.getAdminServerMonitorsCountForManagedServerValidation();
			// A missing "adC" makes parseInt throw; the catch logs it and the stored count stays
			// as it was.
			int totalFromAdmin = Integer.parseInt((String) algoInfo.get("adC"));
			if (currentTotal != totalFromAdmin) {
				EnterpriseUtil.setAdminServerMonitorsCountForManagedServerValidation(totalFromAdmin);
				EnterpriseUtil.setUriCollectorAccess(true);
			}
		} catch (Exception eee) {
			AMLog.logSyncErr("Enterprise : Admin Server total not passed properly to Managed Server", eee);
		}

		SynchHostInfo(sw, (String) algoInfo.get("AM_HOSTINFO"));
		syncMASDefaultMonitors(sw, (String) algoInfo.get("DefaultMonitorCount"), (String) algoInfo.get("serverID"));
		synchMO_DowntimeData(sw, (String) algoInfo.get("DowntimeData_DownTime"));
		syncHealthAlertData(sw, (String) algoInfo.get("DowntimeData_HealthAlertData"));
		AMLog.logSyncDebug("calling synch cam*****************");
		syncCAMReportsConfig(sw, (String) algoInfo.get("Cam_archiverID"));
		AMLog.logSyncDebug("EnterpriseUtil.getDataArchiveInProgress() ==>>> " + EnterpriseUtil.getDataArchiveInProgress() + " EnterpriseUtil.getSynchReportsDataNow() ===>>> " + EnterpriseUtil.getSynchReportsDataNow() + " tempSynchReportsNow ==>>> " + tempSynchReportsNow + " NewlyAdded ===>>> " + newlyAdded);

		// Report data is sent either when reports are due, no archiving is running,
		// LastArchivedTime is present and the server is not newly added, or when
		// SynchReportsTableNow forces it. Both cases also need report sync enabled. A newly added
		// server is skipped unless doNormalSync is set.
		if (((!EnterpriseUtil.getDataArchiveInProgress() && EnterpriseUtil.getSynchReportsDataNow() && algoInfo.get("LastArchivedTime") != null && !newlyAdded && isReportSyncEnabled) || (tempSynchReportsNow && isReportSyncEnabled)) && ((!newlyAdded || doNormalSync))) {

			syncAMMinMaxAvgData(sw, (String) algoInfo.get("LastArchivedTime"));
			AMLog.logSyncDebug("history archivaltime:" + algoInfo.get("HistoryData_ArchTime"));
			synchAMManagedObjectHistoryData(sw, (String) algoInfo.get("HistoryData_ArchTime"));
			syncEventHistoryData(sw, (String) algoInfo.get("EventHistoryData_ArchTime"));
			synchReportsTableData(sw, (String) algoInfo.get("ReportsLastArchivedTime"), admintableList, reSynchReportTableNamesList);
			EnterpriseUtil.setReportSyncEnabled(isReportSyncEnabled);
		}

		if (isReportSyncEnabled) {
			syncConfigurationData(sw, (String) algoInfo.get("AM_CONFIGURATION_INFO"));
			syncMySQLConfigurationData(sw, (String) algoInfo.get("AM_MYSQL_CONFIGURATION_INFO"));
		}

		// A newly added server sends its API key. Any other server only checks whether the key
		// changed. Errors here are logged so the remaining tables still sync.
		try {
			if (newlyAdded) {
				syncManagedAPIKey(sw);
			} else {
				// check for change of API Key
				doManagedServerAPIKeyCheck(sw, algoInfo);
			}
		} catch (Exception e) {
			AMLog.logSyncErr(e.getMessage(), e);
		}

		syncHostConfigurationData(sw, (String) algoInfo.get("AM_HOST_CONFIG_INFO"));

		// Daily report tables follow the same rules as the report sync above and also need
		// ReportsLastArchivedTime.
		if (EnterpriseUtil.getSynchDailyReport() && algoInfo.get("ReportsLastArchivedTime") != null && !newlyAdded && isReportSyncEnabled) {
			sychDailyReportsTableData(sw, (String) algoInfo.get("ReportsLastArchivedTime"), admintableList, reSynchReportTableNamesList);
		}

		synchUnManagedTable(sw, (String) algoInfo.get("unManagedNodeCount"));
		synchMonitorTypesTable(sw, (String) algoInfo.get("RESTYPEID"));

		// Script resource attribute mappings are sent only on a forced report sync or for a newly
		// added server.
		if (tempSynchReportsNow || newlyAdded) {
			syncAMScriptResourceAttributesMapper(sw);
		}
		syncAMArchiverConfigTable(sw, (String) algoInfo.get("ARCHIVERATTRID"));
		syncArchiverConfigExtnTable(sw, (String) algoInfo.get("ARCHIVERRESID"));
		syncRBMData(sw, (String) algoInfo.get("AMRBMDATA_RESID"));
		syncEUMAgentDowntimeData(sw, (String) algoInfo.get("AM_EUMAGENT_DOWNTIMEDATA_RELID"));
		syncCustomFieldsResMapping(sw, (String) algoInfo.get("AM_MYFIELDS_ENTITYDATA_RELID"), (String) algoInfo.get("AM_MYFIELDS_LABELDATA_RELID"), (String) algoInfo.get("AM_MYFIELDS_LISTDATA_RELID"), (String) algoInfo.get("AM_MYFIELDS_TEXTDATA_RELID"));
		syncVMGuestOsMapppingTable(sw, (String) algoInfo.get("GUESTOSMAP_RESID"));
		syncEC2InstanceOsMapppingTable(sw, (String) algoInfo.get("EC2INSTANCEOSMAP_RESID"));
		synchAmResourceConfig(sw, AMSecurityUtil.parseLong((String) algoInfo.get("amResourceConfig"), false));
		synchAmResourceConfigExt(sw, AMSecurityUtil.parseLong((String) algoInfo.get("amResourceConfigExt"), false));
		synchAmApacheConfig(sw, AMSecurityUtil.parseLong((String) algoInfo.get("amApacheconfig"), false));
		synchExtProductTable(sw);
		synchPrometheusDetailsData(sw, (String) algoInfo.get("AM_PROMETHEUS_DISCOVERED_MONITORS_TIME"));

		cleanUpServerIP(algoInfo);

		reSyncTablesMissingData(sw);

		syncMssqlBackupDetails(sw,(String)algoInfo.get("BACKUP_RESOURCEID"));
		String sql = "select * from AM_PROBE_MODULES";
		writeSQL(sql, sw, true, false,false, 0,"AM_PROBE_MODULES");
		synchExternalDownloadInfo(sw, (String)algoInfo.get("serverID"));

		AMLog.logSyncDebug("*************Synching updatequeries****************");
		AMLog.logSyncDebug("\t***************Completed synching**************");
		AMLog.logSyncInfo(sw.toString());
		// This is cleared only when a normal sync gets this far; an exception thrown by an earlier
		// step leaves it true.
		firstTimeSync = false;
	}
}
