/*
 * Runs the APM Insight module's one-time upgrade steps at startup, each guarded by a boolean flag
 * in the global config table so it takes effect once. update() is the only entry point and calls
 * the steps in a fixed order. Most steps share one shape: on a fresh install they only record
 * their flag; otherwise they return if the flag is set, apply a schema or data change, and set the
 * flag last, so a step that throws is retried on the next start. Most steps catch and log their
 * own exceptions, so one failing step does not stop the rest. The steps share two pieces of state:
 * the static dbType read at class load, and the MISMATCHED_HOST_DETAILS map that
 * trackMisMatchedHostDetails fills.
 */
package com.calvodex.apminsight.apm.initializer;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.APMInsightAPMConstants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.apminsight.apm.server.api.APMInsightAPI;
import com.calvodex.apminsight.apm.util.APMInsightAgentConfigProfileUtil;
import com.calvodex.apminsight.common.util.StringUtils;
import com.calvodex.apminsight.framework.db.QueryEnvironment;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.server.APMInsightCacheAPI;
import com.calvodex.apminsight.server.dao.ApplicationInfo;
import com.calvodex.apminsight.server.db.APMInsightDBUtil;
import com.calvodex.apminsight.server.mo.ApmInsightMOCreater;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

public class APMInsightServicePackFixes17{

     /**
      * Flag key for migrationM30, which creates the default agent configuration profiles.
      */
     private static final String APMINSIGHT_M30 = "APMINSIGHT_M30";

     /**
      * Agent types for which createAgentConfigProfile builds a default profile, one per entry, in
      * array order.
      */
     private static final String[] AGENT_TYPES = APMInsightAPMConstants.ALL_AGENT_TYPES;

     /**
      * Flag key for groupDefaultMonitorTransactions, which writes the transaction merge pattern
      * file.
      */
     private static final String GROUP_APMINSIGHT_DEF_MONITOR_TXNS = "GROUP_APMINSIGHT_DEF_MONITOR_TXNS";

     /**
      * Flag key for APM_INSIGHT_COLLECTOR_APR_23, which adds IS_MANUAL_STATE_CHANGE to
      * apm_instances.
      */
     private static final String APM_INSIGHT_COLLECTOR_APR_23="APM_INSIGHT_COLLECTOR_APR_23";

     /**
      * Flag key for DataExporterUpgrade1_5, which widens two name columns of apm_dboperations.
      */
     private static final String APM_INSIGHT_DE_1_5="APM_INSIGHT_DE_1_5";
    
     /**
      * Flag key for AlterAPMApplicationsSchema, which adds IS_MANUAL_STATE_CHANGE to
      * apm_applications.
      */
     private static final String  APM_INSIGHT_COLLECTOR_SEP_26 = "APM_INSIGHT_COLLECTOR_SEP_26";
     
     /**
      * Flag key for fixAPMInsightEnhancementM1, which changes the condition of two attributes.
      */
     private static final String APMINSIGHT_ENHANCEMENT_M1_FIXES = "APMINSIGHT_ENHANCEMENT_M1_FIXES";

	 /**
	  * Flag key for migrateTxnAndDBOperationIncorrectRange. It uses the dotted lower-case style,
	  * so any lookup must use this exact text.
	  */
	 private static final String APMINSIGHT_TXN_DB_MIGRATION_FIX = "apminsight.txn.db.range.migration.fix";

	 /**
	  * Flag key for clearAPMStrayAppEntries.
	  */
	 private static final String APMINSIGHT_CLEAR_STRAY_APP_ENTRIES = "APMINSIGHT_CLEAR_STRAY_APP_ENTRIES";

	 /**
	  * These are the only ID columns that are looked up and rewritten. generateUpdateQueries
	  * upper-cases each checked column name and compares it with this list, so every entry must
	  * stay in upper case.
	  */
	 private static final String[] ID_COLUMNS_TO_MIGRATE = new String[]{"TRANSACTIONID", "OPERATIONID"};

	 /**
	  * Flag key guarding updateAttributeM1Columns.
	  */
	 private static final String APMINSIGHT_ATTRIBUTES_M2_FIXES = "APMINSIGHT_ATTRIBUTES_M2_FIXES";

	 /**
	  * Public flag key guarding migrateKeyTxnAsSecondaryMO.
	  */
	 public static final String APMINSIGHT_UPDATE_KEY_TXN_TABLES = "apminsight.update.key.txn.tables";

	 /**
	  * Flag key guarding fixJvmPartitionDuplicates.
	  */
	 private static final String APMINSIGHT_JVM_PARTITION_DUPLICATE_FIX = "APMINSIGHT_JVM_PARTITION_DUPLICATE_FIX";
     
     /**
      * Flag key for checkAndCreateOtelAgentConfigProfile. It is read with
      * getGlobalConfigValueasBoolean rather than the FromDB variant used by most other steps.
      */
     private static final String APMINSIGHT_OTEL_CONFIGURATION_PROFILE_CREATION = "apminsight.otel.agentprofile.created";

	/**
	 * The database type is captured once, when the class loads. generateUpdateQueries compares it
	 * with MSSQL to choose the copy-and-reseed path; the other steps ask DBQueryUtil instead.
	 */
	private static QueryEnvironment.DBType dbType = SQLQueryAPI.getQueryEnvironment().getDBType();


    /**
     * Calls every step in a fixed order. Because each step keeps its own flag, the steps stay
     * independent across restarts, except where one step's change is later completed by another,
     * as AlterAPMApplicationsSchema is by updateTableColumnAndConfig.
     */
    public static void update() {

        // The two schema steps run before the pre-population check, so their columns are added
        // even on a start that skips the data migrations below.
        APM_INSIGHT_COLLECTOR_APR_23();
        updateCollectorSchema_Dec_2025();

		// Boolean.getBoolean reads a JVM system property, not the database. When
		// isDataPrePopulationStart is "true", the seven calls in this block are skipped for this
		// start; their flags are not touched, so they run on a later start.
		if (!Boolean.getBoolean("isDataPrePopulationStart")) {
			checkAndCreateOtelAgentConfigProfile();
			migrationM30();
			groupDefaultMonitorTransactions();
			migrateTxnAndDBOperationIncorrectRange();
			clearAPMStrayAppEntries();
			migrateKeyTxnAsSecondaryMO();
			fixJvmPartitionDuplicates();
		}
        // Everything from here on runs whatever the pre-population property holds.
        updateAPMInsightResourceLimits();
        removeAPMInsightUnusedFiles();
        syncAPMInstanceTable();
        AlterAPMApplicationsSchema();
        DataExporterUpgrade1_5();
        updateApplicationToMonitorType();
        fixAPMInsightEnhancementM1();
        removeAdaptiveThresholdStrayEntries();
        updateInstanceDisplayNames();
		trackMisMatchedHostDetails();
		updateTableColumnAndConfig();
		updateCollectorSchema();
		updateAttributeM1Columns();
    }

    /**
     * Unlike most steps, this one has no fresh-install shortcut: a fresh managed server still gets
     * its default profiles created here before the flag is set.
     */
    private static void migrationM30() {
		try {
		   
		   if (DBUtil.getGlobalConfigValueAsBooleanFromDB(APMINSIGHT_M30)) {
			   return;
		   }

			//creating agent configuartion profile only for managed server.
			if (!EnterpriseUtil.isAdminServer()) {
				createAgentConfigProfile();

			}
		    DBUtil.checkAndInsertGlobalConfigValue(APMINSIGHT_M30, "true");
		    AMLog.logAPMIDebugMsg("[APMInsightServicePackFixes17] [migrationM30] Migration completed successfully");
		} 
		catch (Exception e) {
		    AMLog.logAPMIDebugMsg("[APMInsightServicePackFixes17] [migrationM30] Exception occurred: " + e.getMessage());
		}
   }

   /**
    * Creates a default profile for each type in AGENT_TYPES, then a JAVA self-monitor profile
    * whose id is stored in global config under APMINSIGHT_SELFMONITOR_PROFILE. An exception from
    * any type skips the remaining types and the self-monitor profile.
    */
   private static void createAgentConfigProfile() {
		try {
		    // Creating Default Agent configuration profiles for all agent types
		    for (String agentType : AGENT_TYPES) {
			   APMInsightAgentConfigProfileUtil.createDefaultAPMAgentConfigurationProfile(agentType);
		    }
		   	JSONObject defaultProfileJson = APMInsightAgentConfigProfileUtil.createDefaultSelfMonitorAgentConfigProfile("JAVA");
			// When the self-monitor profile call returns null, no profile id is stored, and the
			// caller goes on regardless.
			if (defaultProfileJson != null) {
				Long defaultProfileId = StringUtils.getAsLong(defaultProfileJson.get("profile_id"));
				DBUtil.checkAndInsertGlobalConfigValue("APMINSIGHT_SELFMONITOR_PROFILE", String.valueOf(defaultProfileId));
				
			}
		} 
		catch (Exception e) {
		    AMLog.logAPMIDebugMsg("[APMInsightServicePackFixes17] [createAgentConfigProfile] Exception occurred: " + e.getMessage());
		}
   }

 	/**
 	 * On an upgraded install, deletes the server config value am.apminsight.data.retention once,
 	 * using a separate flag key to remember that this was done. A fresh install only records that
 	 * flag.
 	 */
 	private static void updateAPMInsightResourceLimits() {
		try {
			if (NmsUtil.isFreshStart()) {
			DBUtil.checkAndInsertGlobalConfigValue("am.apminsight.cleanup.retentionperiod.migrated", "true");
			return;
		}
		if(!DBUtil.getGlobalConfigValueAsBooleanFromDB("am.apminsight.cleanup.retentionperiod.migrated")){
			DBUtil.deleteServerConfigValue("am.apminsight.data.retention");
			DBUtil.checkAndInsertGlobalConfigValue("am.apminsight.cleanup.retentionperiod.migrated", "true");
		}
		
		} catch (Exception e) {
			AMLog.logAPMIDebugMsg("[APMInsightServicePackFixes17] [updateAPMInsightResourceLimits] Exception: " + e.getMessage());
		}
    }

	/**
	 * Adds the December collector columns, each only when its table exists. The flag is set even
	 * if some tables are absent, so a table created later does not get these columns from this
	 * step. update() calls it before the pre-population check.
	 */
	public static void updateCollectorSchema_Dec_2025() {
		try {
			if(NmsUtil.isFreshStart()) {
				DBUtil.checkAndInsertGlobalConfigValue("apminsight.collector.upgrade.dec_2025", "true");
				return;
			}
			if(DBUtil.getGlobalConfigValueAsBooleanFromDB("apminsight.collector.upgrade.dec_2025")) {
				return;
			}
			if(DBUtil.isTableExists("apm_instances")) {
				// AGENTVERSIONINFO is a VARCHAR of length 25 that defaults to 0 and cannot be
				// null, so existing rows get a value when the column is added.
				DBUtil.addColumn("apm_instances", "AGENTVERSIONINFO", "VARCHAR", "25", "DEFAULT 0 NOT NULL", true);
			}
			
			if( DBUtil.isTableExists("apm_agentconfiginfo") ){
				// Existing agent config rows get a CLOUD_INSTANCE_CLEANUP_THRESHOLD of 3.
				// BUSINESSTXNPROFILEID has no default or constraint, so it stays null on existing
				// rows.
				DBUtil.addColumn("apm_agentconfiginfo", "CLOUD_INSTANCE_CLEANUP_THRESHOLD", "INT", "", "DEFAULT 3 NOT NULL", true); 
				DBUtil.addColumn("apm_agentconfiginfo", "BUSINESSTXNPROFILEID", "BIGINT", "", "", true);
			}
			
			if (DBUtil.isTableExists("apm_webtransactions")) {
                DBUtil.addColumn("apm_webtransactions", "ISBUSINESSTXN", "INTEGER", "", "DEFAULT 0 NOT NULL", true);
            }
			
			DBUtil.checkAndInsertGlobalConfigValue("apminsight.collector.upgrade.dec_2025", "true");
		} catch (Exception e) {
			AMLog.logAPMIDebugMsg("[APMInsightServicePackFixes17] [updateCollectorSchema_Dec_2025] Exception occurred while updating DB details: " + e.getMessage());
		}
	}
	
    /**
     * Points RESID_COL at INSTANCEID for five fixed attribute ids in AM_ATTRIBUTES_EXT, using the
     * raw-data adapter. On an upgrade, a failed update leaves the flag unset, so the update is
     * tried again on the next start.
     */
    public static void updateAttributeM1Columns(){
        if (NmsUtil.isFreshStart()) {
			try {
                 DBUtil.checkAndInsertGlobalConfigValue(APMINSIGHT_ATTRIBUTES_M2_FIXES, "true");
				
			} catch (Exception e) {
				AMLog.logAPMIDebugMsg("APMInsightServicePackFixes17 :: updateAttributeM1Columns :: Issue occured while inserting default Values"+e);
			}
		}
		else if (!DBUtil.getGlobalConfigValueAsBooleanFromDB(APMINSIGHT_ATTRIBUTES_M2_FIXES)) {	
            try {
				 String[] attrIdsForUpdate = {"20064", "20068", "20066", "20067", "20065"};
			     // The IN list is built from the fixed id literals with StringUtils.getAsCSV, not
			     // from any input.
			     String query = new StringBuilder().append("update AM_ATTRIBUTES_EXT set RESID_COL = 'INSTANCEID' where ATTRIBUTEID in (").append(StringUtils.getAsCSV(attrIdsForUpdate, false)).append(")").toString();
			     SQLQueryAPI.executeUpdate(query, SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
                 DBUtil.checkAndInsertGlobalConfigValue(APMINSIGHT_ATTRIBUTES_M2_FIXES, "true");
			} catch (Exception e) {
			AMLog.logAPMIDebugMsg("APMInsightServicePackFixes17 :: updateAttributeM1Columns :: Issue in changing attributes condition" + e);
			}
		}
	}

	/**
	 * Closes duplicate open JVM partitions. Rows with endtime -1 and a lookupinfo starting with
	 * apm_jvm are grouped by lookupinfo; within each group only the highest id stays open, and the
	 * others get the current time in epoch milliseconds. For example, open rows with ids 5, 9 and
	 * 12 under one lookupinfo leave 12 open and close 5 and 9.
	 */
	private static void fixJvmPartitionDuplicates() {
		// The fresh-install branch is outside any try, so an exception from recording the flag
		// leaves this method.
		if (NmsUtil.isFreshStart()) {
			DBUtil.checkAndInsertGlobalConfigValue(APMINSIGHT_JVM_PARTITION_DUPLICATE_FIX, "true");
			return;
		}
		if (!DBUtil.getGlobalConfigValueAsBooleanFromDB(APMINSIGHT_JVM_PARTITION_DUPLICATE_FIX)) {
			
			PreparedStatement psForUpdate = null;

			try {
				
				String updateQuery;

				// SQL Server path. DATEDIFF returns an int of seconds, about 1.7 billion today;
				// multiplying that by 1000 would overflow int, so it is cast to BIGINT before the
				// multiplication.
				if (DBQueryUtil.isMssql()) {
					updateQuery =
						"UPDATE apm_partitioninfo " +
						"SET endtime = CAST(DATEDIFF(SECOND, '1970-01-01', GETUTCDATE()) AS BIGINT) * 1000 " +
						"WHERE endtime = -1 " +
						"AND lookupinfo LIKE 'apm_jvm%' " +
						"AND id NOT IN ( " +
						"    SELECT max_id FROM ( " +
						"        SELECT MAX(id) as max_id " +
						"        FROM apm_partitioninfo " +
						"        WHERE endtime = -1 " +
						"        AND lookupinfo LIKE 'apm_jvm%' " +
						"        GROUP BY lookupinfo " +
						"    ) as subquery " +
						")";
				} else {
					// Non-MSSQL path, written in PostgreSQL syntax: EXTRACT(EPOCH FROM NOW())
					// gives seconds since 1970, which are scaled to milliseconds to match endtime.
					updateQuery =
						"UPDATE apm_partitioninfo " +
						"SET endtime = EXTRACT(EPOCH FROM NOW()) * 1000 " +
						"WHERE endtime = -1 " +
						"AND lookupinfo LIKE 'apm_jvm%' " +
						"AND id NOT IN ( " +
						"    SELECT MAX(id) " +
						"    FROM apm_partitioninfo " +
						"    WHERE endtime = -1 " +
						"    AND lookupinfo LIKE 'apm_jvm%' " +
						"    GROUP BY lookupinfo " +
						")";
				}


				psForUpdate = AMConnectionPool.getPreparedStatement(updateQuery);
				
				// The row count is only logged. The flag is set whether zero or many rows were
				// closed.
				int rowsUpdated =  AMConnectionPool.executeUpdateStmt(psForUpdate);

            	if (rowsUpdated > 0) {
					AMLog.logAPMIDebugMsg("[APMInsightServicePackFixes17] [fixJvmPartitionDuplicates] Closed " + rowsUpdated + " duplicate JVM partition entries");
            	} else {
					AMLog.logAPMIDebugMsg("[APMInsightServicePackFixes17] [fixJvmPartitionDuplicates] No duplicate JVM partition entries found");
            	}

				DBUtil.checkAndInsertGlobalConfigValue(APMINSIGHT_JVM_PARTITION_DUPLICATE_FIX, "true");

			} catch (Exception e) {
				AMLog.logAPMIDebugMsg("[APMInsightServicePackFixes17] [fixJvmPartitionDuplicates] Exception occurred while fixing duplicate JVM partition entries: " + e.getMessage());
			} finally {
				// The statement is closed on both success and failure, after the flag insert or
				// after the logged exception.
				AMConnectionPool.closePreparedStatement(psForUpdate);
			}
		}
	}
	

	/**
	 * Sets CONDITIONS to 'isDerived' for two fixed attribute ids in AM_ATTRIBUTES_EXT, using the
	 * raw-data adapter, and then records the flag.
	 */
	public static void fixAPMInsightEnhancementM1() {
		try {
			if (NmsUtil.isFreshStart()) {
				DBUtil.checkAndInsertGlobalConfigValue(APMINSIGHT_ENHANCEMENT_M1_FIXES, "true");
				return;
			}

			if(DBUtil.getGlobalConfigValueAsBooleanFromDB(APMINSIGHT_ENHANCEMENT_M1_FIXES)) {
				return;
			}

			String query = "update AM_ATTRIBUTES_EXT set CONDITIONS = 'isDerived' where ATTRIBUTEID in (20004 , 20008)";
			SQLQueryAPI.executeUpdate(query,SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter()); 	

			DBUtil.checkAndInsertGlobalConfigValue(APMINSIGHT_ENHANCEMENT_M1_FIXES, "true");
			AMLog.logAPMIDebugMsg("[APMInsightServicePackFixes17] [fixAPMInsightEnhancementM1] Attributes condition update completed successfully");
		} catch (Exception e) {
			AMLog.logAPMIDebugMsg("[APMInsightServicePackFixes17] [fixAPMInsightEnhancementM1] Exception: " + e.getMessage());
		}
	}


	 /**
	  * Adds IS_MANUAL_STATE_CHANGE to apm_applications through the five-argument addColumn, with
	  * no default or constraint, so existing rows hold null. updateTableColumnAndConfig, called
	  * later in update(), fills those nulls with 1 and makes the column NOT NULL with default 1.
	  */
	 public static void AlterAPMApplicationsSchema()
	 {
		 try {
			if(NmsUtil.isFreshStart())
			{
				DBUtil.checkAndInsertGlobalConfigValue(APM_INSIGHT_COLLECTOR_SEP_26,"true");
				return;
			}
			if(DBUtil.getGlobalConfigValueAsBooleanFromDB(APM_INSIGHT_COLLECTOR_SEP_26))
			{
				return;
			}
			DBUtil.addColumn("apm_applications","IS_MANUAL_STATE_CHANGE","INTEGER",null,null); 
			DBUtil.checkAndInsertGlobalConfigValue(APM_INSIGHT_COLLECTOR_SEP_26,"true");
			AMLog.logAPMIDebugMsg("[APMInsightServicePackFixes17] [AlterAPMApplicationsSchema] Schema update completed successfully");
		} catch (Exception e) {
			AMLog.logAPMIDebugMsg("[APMInsightServicePackFixes17] [AlterAPMApplicationsSchema] Exception: "+ e.getMessage());
		}
	 }

	 /**
	  * Widens operationname and tablename in apm_dboperations to varchar(75).
	  * DBQueryUtil.getAlterColumnQuery builds the statement, and both statements run on the
	  * raw-data adapter.
	  */
	 public static void DataExporterUpgrade1_5()
	 {
		try {
			if(NmsUtil.isFreshStart())
			{
				DBUtil.checkAndInsertGlobalConfigValue(APM_INSIGHT_DE_1_5,"true");
				return;
			}
			if(DBUtil.getGlobalConfigValueAsBooleanFromDB(APM_INSIGHT_DE_1_5))
			{
				return;
			}
			SQLQueryAPI.executeUpdate(DBQueryUtil.getAlterColumnQuery("apm_dboperations","operationname","varchar(75)"),SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
			// Both alters share one try. If the second fails, the first is already applied but the
			// flag stays unset, so both run again on the next start.
			SQLQueryAPI.executeUpdate(DBQueryUtil.getAlterColumnQuery("apm_dboperations","tablename","varchar(75)"),SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
			
			DBUtil.checkAndInsertGlobalConfigValue(APM_INSIGHT_DE_1_5, "true");
			AMLog.logAPMIDebugMsg("[APMInsightServicePackFixes17] [DataExporterUpgrade1_5] Schema update completed successfully");

		}  catch (Exception e) {
			AMLog.logAPMIDebugMsg("[APMInsightServicePackFixes17] [DataExporterUpgrade1_5] Exception: "+ e.getMessage());
		}
	 }
	
	 /**
	  * Deletes each listed obsolete JS file under <user.dir>/apminsight/js/. There is no
	  * fresh-install branch, and the flag check sits outside any try. A failed delete is logged
	  * and the loop goes on; the flag is set after the loop either way.
	  */
	 public static void removeAPMInsightUnusedFiles() {
		if(DBUtil.getGlobalConfigValueAsBooleanFromDB("apminsight.unused.files.removed")) {
			return;
		}
		String[] filesToBeRemoved = APMInsightAPMConstants.unUsedJsfilesToBeRemoved;
		String FS =File.separator;
		String filePath = System.getProperty("user.dir")+FS+"apminsight"+FS+"js"+FS;
		for(String fileName : filesToBeRemoved) {
			try {
				// Files.deleteIfExists does not throw when the file is absent; it returns false,
				// and that result is ignored.
				Files.deleteIfExists(Paths.get(filePath+fileName));
				AMLog.logAPMIDebugMsg("APMInsightServicePackFixes17 ::removeAPMInsightUnusedFiles :: File Name => "+fileName+" Deleted SuccessFully");
			}catch(Exception e) {
				AMLog.logAPMIDebugMsg("APMInsightServicePackFixes17 :: removeAPMInsightUnusedFiles :: Error occured while Trying to delete the Unused File"+ e.getMessage());
			}
		}
		DBUtil.checkAndInsertGlobalConfigValue("apminsight.unused.files.removed", "true");
	}

	/**
	 * Writes transaction_merge_patterns.conf next to apminsight.conf in the self-monitor
	 * directory, but only when apminsight.conf exists. The flag is set in both cases, so if that
	 * file is missing at this point the merge file is never written by this step.
	 */
	private static void groupDefaultMonitorTransactions() {
		try {
			// Check if configuration is already set
			if (DBUtil.getGlobalConfigValueAsBooleanFromDB(GROUP_APMINSIGHT_DEF_MONITOR_TXNS)) {
				return;
			}

			// File path setup
			String selfMonitorFilePath = System.getProperty("user.dir") + File.separator + "apminsight" + File.separator
					+ "self-monitor" + File.separator;
			String confFilePath = selfMonitorFilePath + "apminsight.conf";

			File file = new File(confFilePath);

			// Check if the configuration file exists
			if (file.exists()) {
				String mergeConfFilePath = selfMonitorFilePath + "transaction_merge_patterns.conf";
				File mergeConfFile = new File(mergeConfFilePath);
				// createNewFile does nothing when the file already exists. The FileWriter in
				// writeMapToFile truncates it in any case.
				mergeConfFile.createNewFile();

				// A LinkedHashMap keeps insertion order, so the file lines follow the put order
				// below. Within each prefix, the specific section patterns come before the broad
				// catch-all.
				Map<String, String> propsMap = new LinkedHashMap<>();

				// Adding instance grouping mappings first
				propsMap.put("api/.*/apminsight/ins/.*/tr/.*", "api/apminsight/ins/resid/tr");
				propsMap.put("api/.*/apminsight/ins/.*/txn/.*", "api/apminsight/ins/resid/txn");
				propsMap.put("api/.*/apminsight/ins/.*/thread_dump/.*", "api/apminsight/ins/resid/thread_dump");
				propsMap.put("api/.*/apminsight/ins/.*/threads/.*", "api/apminsight/ins/resid/threads");
				propsMap.put("api/.*/apminsight/ins/.*/service_map/.*", "api/apminsight/ins/resid/service_map");
				propsMap.put("api/.*/apminsight/ins/.*/jvm/.*", "api/apminsight/ins/resid/jvm");
				propsMap.put("api/.*/apminsight/ins/.*/graph/.*", "api/apminsight/ins/resid/graph");
				propsMap.put("api/.*/apminsight/ins/.*/exc/.*", "api/apminsight/ins/resid/exc");
				propsMap.put("api/.*/apminsight/ins/.*/error/.*", "api/apminsight/ins/resid/error");
				propsMap.put("api/.*/apminsight/ins/.*/db/.*", "api/apminsight/ins/resid/db");
				propsMap.put("api/.*/apminsight/ins/.*/appparam/.*", "api/apminsight/ins/resid/appparam");
				propsMap.put("api/.*/apminsight/ins/.*/availability/.*", "api/apminsight/ins/resid/availability");
				propsMap.put("api/.*/apminsight/ins/.*/comp/.*", "api/apminsight/ins/resid/comp");
				propsMap.put("api/.*/apminsight/ins/.*/keytxn/.*", "api/apminsight/ins/resid/keytxn");
				propsMap.put("api/.*/apminsight/ins/.*/errtxn/.*", "api/apminsight/ins/resid/errtxn");
				propsMap.put("api/.*/apminsight/ins/.*/bgtxn/.*", "api/apminsight/ins/resid/bgtxn");
				propsMap.put("api/.*/apminsight/ins/.*/dttrace/.*", "api/apminsight/ins/resid/dttrace");
				propsMap.put("api/.*/apminsight/ins/.*/http/.*", "api/apminsight/ins/resid/http");
				// appparamview maps to the same resid/appparam target as appparam, so both paths
				// fall into one group.
				propsMap.put("api/.*/apminsight/ins/.*/appparamview/.*", "api/apminsight/ins/resid/appparam");
				// The broad instance pattern is put last among the instance entries, after every
				// more specific instance pattern.
				propsMap.put("api/.*/apminsight/ins/.*", "api/apminsight/ins/timeperiod");

				// Adding application grouping mappings after them
				propsMap.put("api/.*/apminsight/app/.*/tr/.*", "api/apminsight/app/resid/tr");
				propsMap.put("api/.*/apminsight/app/.*/txn/.*", "api/apminsight/app/resid/txn");
				propsMap.put("api/.*/apminsight/app/.*/thread_dump/.*", "api/apminsight/app/resid/thread_dump");
				propsMap.put("api/.*/apminsight/app/.*/threads/.*", "api/apminsight/app/resid/threads");
				propsMap.put("api/.*/apminsight/app/.*/service_map/.*", "api/apminsight/app/resid/service_map");
				propsMap.put("api/.*/apminsight/app/.*/jvm/.*", "api/apminsight/app/resid/jvm");
				propsMap.put("api/.*/apminsight/app/.*/graph/.*", "api/apminsight/app/resid/graph");
				propsMap.put("api/.*/apminsight/app/.*/exc/.*", "api/apminsight/app/resid/exc");
				propsMap.put("api/.*/apminsight/app/.*/error/.*", "api/apminsight/app/resid/error");
				propsMap.put("api/.*/apminsight/app/.*/db/.*", "api/apminsight/app/resid/db");
				propsMap.put("api/.*/apminsight/app/.*/appparam/.*", "api/apminsight/app/resid/appparam");
				propsMap.put("api/.*/apminsight/app/.*/availability/.*", "api/apminsight/app/resid/availability");
				propsMap.put("api/.*/apminsight/app/.*/comp/.*", "api/apminsight/app/resid/comp");
				propsMap.put("api/.*/apminsight/app/.*/keytxn/.*", "api/apminsight/app/resid/keytxn");
				propsMap.put("api/.*/apminsight/app/.*/errtxn/.*", "api/apminsight/app/resid/errtxn");
				propsMap.put("api/.*/apminsight/app/.*/bgtxn/.*", "api/apminsight/app/resid/bgtxn");
				propsMap.put("api/.*/apminsight/app/.*/dttrace/.*", "api/apminsight/app/resid/dttrace");
				propsMap.put("api/.*/apminsight/app/.*/http/.*", "api/apminsight/app/resid/http");
				propsMap.put("api/.*/apminsight/app/.*/appparamview/.*", "api/apminsight/app/resid/appparam");
				// The broad application pattern likewise comes after all specific application
				// patterns.
				propsMap.put("api/.*/apminsight/app/.*", "api/apminsight/app/timeperiod");

				writeMapToFile(propsMap, mergeConfFilePath);
			}

	
			// Marking the configuration as complete
			DBUtil.checkAndInsertGlobalConfigValue(GROUP_APMINSIGHT_DEF_MONITOR_TXNS, "true");
	
			AMLog.logAPMIDebugMsg("[APMInsightServicePackFixes17] [groupDefaultMonitorTransactions] completed successfully");
		} catch (Exception e) {
			AMLog.logAPMIDebugMsg("[APMInsightServicePackFixes17] [groupDefaultMonitorTransactions] Exception: " + e.getMessage());
		}
	}
	

	private static void writeMapToFile(Map<String, String> map, String filePath) {
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(filePath))) {
			 for (Map.Entry<String, String> entry : map.entrySet()) {
				writer.write(entry.getKey() + "=" + entry.getValue());
				writer.newLine(); // Move to the next line for the next entry
			 }
		} catch (IOException e) {
			AMLog.logAPMIDebugMsg("[APMInsightServicePackFixes17] [writeMapToFile] Error writing to file: "+ e.getMessage());
		}
	}


	  /**
	   * Adds IS_MANUAL_STATE_CHANGE to apm_instances with default 1 NOT NULL, skipping the add if
	   * the column already exists. It is the first call in update().
	   */
	  public static void APM_INSIGHT_COLLECTOR_APR_23()
	  {
		try {
			if(NmsUtil.isFreshStart())
			{
				DBUtil.checkAndInsertGlobalConfigValue(APM_INSIGHT_COLLECTOR_APR_23,"true");
				return;
			}
			if(DBUtil.getGlobalConfigValueAsBooleanFromDB(APM_INSIGHT_COLLECTOR_APR_23))
			{
				return;
			}

			if(!DBUtil.isColumnExists("apm_instances", "IS_MANUAL_STATE_CHANGE")) {
				DBUtil.addColumn("apm_instances","IS_MANUAL_STATE_CHANGE","INTEGER","","DEFAULT 1 NOT NULL",true);
			}

			DBUtil.checkAndInsertGlobalConfigValue(APM_INSIGHT_COLLECTOR_APR_23,"true");
			AMLog.logAPMIDebugMsg("[APMInsightServicePackFixes17] [APM_INSIGHT_COLLECTOR_APR_23] Schema update completed successfully");
		} catch (Exception e) {
       		AMLog.logAPMIDebugMsg("[APMInsightServicePackFixes17] [APM_INSIGHT_COLLECTOR_APR_23] Exception: "+ e.getMessage());
		}
	  }

	/**
	 * Runs only on an admin server that has not yet recorded apminsight.ins.table.sync. When the
	 * server config am.lama.integ.enabled is true, it returns without setting the flag, so the
	 * check repeats on every start. Errors are printed with printStackTrace rather than AMLog.
	 */
	public static void syncAPMInstanceTable() {
		// Check if the sync has already been applied
		if (!DBUtil.getGlobalConfigValueasBoolean("apminsight.ins.table.sync") && EnterpriseUtil.isAdminServer()) {
			if(DBUtil.getServerConfigValueasBoolean("am.lama.integ.enabled")){
				return;
			}
			try {
				// COALESCE makes the next id 1 on an empty table; otherwise it is MAX(id)+1. For
				// example, a largest id of 41 inserts the row with id 42.
				Long syncTablemaxId = (Long) SQLQueryAPI.getFirstValue("SELECT COALESCE(MAX(id), 0) + 1 FROM AM_SYNC_TABLE_DETAILS",SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
				Long syncTableIdToInsert = syncTablemaxId;
				syncTablemaxId += 1L;
				// Registers apm_instances as a STATICTABLE keyed by RESOURCEID with QUICKSYNC. The
				// positional VALUES list must match the column order of AM_SYNC_TABLE_DETAILS.
				SQLQueryAPI.executeUpdate("INSERT INTO AM_SYNC_TABLE_DETAILS VALUES('"+syncTableIdToInsert.toString()+"' , '-1', '', 'apm_instances', 'STATICTABLE', 'RESOURCEID', 'RESOURCEID', 'QUICKSYNC', '', 100, 0)",SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
				DBUtil.checkAndInsertGlobalConfigValue("apminsight.ins.table.sync", "true");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sets GROUPNAME on every Alert row and every Event row whose CATEGORY is '20002', using the
	 * default adapter. Both updates share one try, so a failure in the second leaves the flag
	 * unset and both are repeated.
	 */
	public static void updateApplicationToMonitorType() {
		try {
			if (NmsUtil.isFreshStart()) {
				DBUtil.checkAndInsertGlobalConfigValue("apminsight.app.as.monitor.type", "true");
				return;
			}
	
			if (DBUtil.getGlobalConfigValueAsBooleanFromDB("apminsight.app.as.monitor.type")) {
				return;
			}
	
			 
			SQLQueryAPI.executeUpdate("UPDATE Alert SET GROUPNAME='AppManager' WHERE CATEGORY='20002'",SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
			SQLQueryAPI.executeUpdate("UPDATE Event SET GROUPNAME='AppManager' WHERE CATEGORY='20002'",SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
			
			DBUtil.checkAndInsertGlobalConfigValue("apminsight.app.as.monitor.type", "true");
			AMLog.logAPMIDebugMsg("[APMInsightServicePackFixes17] [updateApplicationToMonitorType] Monitor type update completed successfully");
		} catch (Exception e) {
			AMLog.logAPMIDebugMsg("[APMInsightServicePackFixes17] [updateApplicationToMonitorType] Exception: " + e.getMessage());
		}
	}


	/**
	 * Deletes predefined thresholds, and then attribute-threshold mappings, for attributes 20003
	 * and 20007 that belong to the default threshold configuration named 'Response Time
	 * Deviation(%)'.
	 */
	public static void removeAdaptiveThresholdStrayEntries() {
		try {
			if (NmsUtil.isFreshStart()) {
				DBUtil.checkAndInsertGlobalConfigValue("apminsight.del.adaptive.threshold.strays", "true");
				return;
			}
	
			if(DBUtil.getGlobalConfigValueAsBooleanFromDB("apminsight.del.adaptive.threshold.strays")) {
				return;
			}
	
			// The subquery is compared with '=', so it must return at most one row. More than one
			// matching default config raises a database error, which is caught with the flag left
			// unset.
			SQLQueryAPI.executeUpdate("DELETE FROM AM_PredefinedThreshold WHERE ATTRIBUTEID IN (20003, 20007) AND THRESHOLDCONFIGURATIONID = ( SELECT ID FROM AM_THRESHOLDCONFIG WHERE NAME = 'Response Time Deviation(%)' AND ISDEFAULT = '1' ) ",SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
			SQLQueryAPI.executeUpdate("DELETE FROM AM_AttributeThresholdMapper WHERE ATTRIBUTE IN (20003, 20007) AND THRESHOLDCONFIGURATIONID = ( SELECT ID FROM AM_ThresholdConfig WHERE NAME = 'Response Time Deviation(%)' AND ISDEFAULT = '1' )",SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());

			DBUtil.checkAndInsertGlobalConfigValue("apminsight.del.adaptive.threshold.strays", "true");
			AMLog.logAPMIDebugMsg("[APMInsightServicePackFixes17] [removeAdaptiveThresholdStrayEntries] Stray entries removed successfully");
		} catch (Exception e) {
			AMLog.logAPMIDebugMsg("[APMInsightServicePackFixes17] [removeAdaptiveThresholdStrayEntries] Exception: " + e.getMessage());
		}
	}
	
	/**
	 * Reconciles monitor display names with instance names. The AM_ManagedObject statement runs
	 * first, because the apm_instances statement then reads the DISPLAYNAME it has just written.
	 * Afterwards both name caches are cleared so readers reload the new names.
	 */
	public static void updateInstanceDisplayNames() {
		try {
			if (NmsUtil.isFreshStart()) {
                DBUtil.checkAndInsertGlobalConfigValue("apminsight.update.instance.disp.names", "true");
                return;
            }
			
			if(DBUtil.getGlobalConfigValueAsBooleanFromDB("apminsight.update.instance.disp.names")){
				return;
			}

			
			if(DBQueryUtil.isPgsql()){
				// PostgreSQL path. If INSTANCENAME already equals HOST:PORT, or DISPLAYNAME equals
				// INSTANCENAME, the display name is kept. Otherwise its leading "a:b" token, up to
				// the first space, is replaced by INSTANCENAME. For example, with HOST h1, PORT
				// 8080, INSTANCENAME "shop" and DISPLAYNAME "h1:8080 (prod)", the display name
				// becomes "shop (prod)".
				SQLQueryAPI.executeUpdate("UPDATE AM_ManagedObject am SET DISPLAYNAME = CASE WHEN CONCAT(ai.HOST, ':', ai.PORT) = ai.INSTANCENAME THEN am.DISPLAYNAME WHEN am.DISPLAYNAME = ai.INSTANCENAME THEN am.DISPLAYNAME ELSE REPLACE(am.DISPLAYNAME, SUBSTRING(am.DISPLAYNAME FROM '^[^:]+:[^ ]+'), ai.INSTANCENAME) END FROM apm_instances ai WHERE ai.RESOURCEID = am.RESOURCEID;",SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
				// Every instance name becomes HOST:PORT; the CASE branches differ only when it
				// already is. In the example above, INSTANCENAME "shop" becomes "h1:8080".
				SQLQueryAPI.executeUpdate("UPDATE apm_instances ai SET INSTANCENAME = CASE WHEN CONCAT(ai.HOST, ':', ai.PORT) = ai.INSTANCENAME THEN ai.INSTANCENAME WHEN am.DISPLAYNAME = ai.INSTANCENAME THEN CONCAT(ai.HOST, ':', ai.PORT) ELSE CONCAT(ai.HOST, ':', ai.PORT) END FROM AM_ManagedObject am WHERE ai.RESOURCEID = am.RESOURCEID;",SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
			}
			else{
				// SQL Server form of the same rewrite, using the UPDATE alias ... FROM join
				// syntax. The token is rebuilt as the text before the first ':', then ':', then
				// the text after it up to the first space. Appending ':' and ' ' to the searched
				// text keeps CHARINDEX from returning 0 when either character is absent.
				SQLQueryAPI.executeUpdate("UPDATE am SET DISPLAYNAME = CASE WHEN CONCAT(ai.HOST, ':', ai.PORT) = ai.INSTANCENAME THEN am.DISPLAYNAME WHEN am.DISPLAYNAME = ai.INSTANCENAME THEN am.DISPLAYNAME ELSE REPLACE(am.DISPLAYNAME, LEFT(am.DISPLAYNAME, CHARINDEX(':', am.DISPLAYNAME + ':') - 1) + ':' + LEFT(SUBSTRING(am.DISPLAYNAME, CHARINDEX(':', am.DISPLAYNAME + ':') + 1, LEN(am.DISPLAYNAME)), CHARINDEX(' ', SUBSTRING(am.DISPLAYNAME, CHARINDEX(':', am.DISPLAYNAME + ':') + 1, LEN(am.DISPLAYNAME)) + ' ') - 1), ai.INSTANCENAME ) END FROM AM_ManagedObject am INNER JOIN apm_instances ai ON ai.RESOURCEID = am.RESOURCEID;",SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
				SQLQueryAPI.executeUpdate("UPDATE ai SET INSTANCENAME = CASE WHEN CONCAT(ai.HOST, ':', ai.PORT) = ai.INSTANCENAME THEN ai.INSTANCENAME WHEN am.DISPLAYNAME = ai.INSTANCENAME THEN CONCAT(ai.HOST, ':', ai.PORT) ELSE CONCAT(ai.HOST, ':', ai.PORT) END FROM apm_instances ai INNER JOIN AM_ManagedObject am ON ai.RESOURCEID = am.RESOURCEID;",SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
			}

			// The cache keys are built with getCacheKeyWithUserId. Both entries are removed so the
			// application map and the display-name cache no longer serve names from before the
			// update.
			String cacheKey = APMInsightCacheAPI.getCacheKeyWithUserId("APPLICATION_INFO_MAP");
            String dispNameCacheKey = APMInsightCacheAPI.getCacheKeyWithUserId("MONITOR_DISPLAY_NAME_CACHE");
            APMInsightCacheAPI.removeFromCache(cacheKey);
            APMInsightCacheAPI.removeFromCache(dispNameCacheKey);
			DBUtil.checkAndInsertGlobalConfigValue("apminsight.update.instance.disp.names", "true");
			AMLog.logAPMIDebugMsg("[APMInsightServicePackFixes17] [updateInstanceDisplayNames] Instance display names updated successfully");
		} catch (Exception e) {
			AMLog.logAPMIDebugMsg("[APMInsightServicePackFixes17] [updateInstanceDisplayNames] Exception: " + e.getMessage());
		}
	}
	
	/**
	 * Runs only on managed servers. It loads the rows that a named SQL query reports as having
	 * mismatched host details and stores them in the shared static MISMATCHED_HOST_DETAILS map.
	 * The flag is set only when the map ends up empty, so while mismatches remain, this repeats
	 * and refills the map on every start.
	 */
	public static void trackMisMatchedHostDetails() {
		if (EnterpriseUtil.isAdminServer() || DBUtil.getGlobalConfigValueAsBooleanFromDB("apminsight.track.instance.disp.names.vm")) {
			return;
		}

		try {
			String query="";  
			if(DBQueryUtil.isPgsql()){
				// The query text is looked up by name, with one variant for PostgreSQL and one for
				// every other database.
				query =  SQLQueryAPI.getSQLString("get.mismatch.host.details.pgsql");
			}
			else{
				query= SQLQueryAPI.getSQLString("get.mismatch.host.details.mssql");
			}
			List<Object[]> insDetails = SQLQueryAPI.getAsListOfArray(query,SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());

			for(Object[] ins :insDetails){
				Long resId = (Long)ins[3];
				// The key joins the first three columns with '-', and the value is the fourth
				// column as a string. For example, the row (7, "h1", 8080, 1234L) stores
				// "7-h1-8080" mapped to "1234". The casts require the columns to come back as
				// Long, String, Integer and Long.
				String uniqueKey =(Long) ins[0] + "-" + (String) ins[1] + "-" +(Integer) ins[2];
				APMInsightAPMConstants.MISMATCHED_HOST_DETAILS.put(uniqueKey, resId.toString());
			}

			// If nothing was found, mark this config as done
			if (APMInsightAPMConstants.MISMATCHED_HOST_DETAILS.isEmpty()) {
				DBUtil.checkAndInsertGlobalConfigValue("apminsight.track.instance.disp.names.vm", "true");
			}
		} catch (Exception e) {
			AMLog.logAPMIDebugMsg("[APMInsightServicePackFixes17] [trackMisMatchedHostDetails] Exception occurred while tracking host details " + e.getMessage());
		}
	}
	
	
	/**
	 * Drops the apm_slowtransactions table if it exists, then makes
	 * apm_applications.IS_MANUAL_STATE_CHANGE a NOT NULL integer with default 1, adding the column
	 * if it is absent. On a database that is neither MSSQL nor PostgreSQL, an existing column is
	 * left unchanged but the flag is still set.
	 */
	public static void updateTableColumnAndConfig() {
		try {
			if (NmsUtil.isFreshStart()) {
				DBUtil.checkAndInsertGlobalConfigValue("apminsight.update.table.column.config", "true");
				return;
			}
	
			if(DBUtil.getGlobalConfigValueAsBooleanFromDB("apminsight.update.table.column.config")){
				return;
			}
	
			if(DBUtil.isTableExists("apm_slowtransactions")){
				AMConnectionPool.executeUpdateStmt("DROP TABLE apm_slowtransactions"); 
			}   

			if(DBUtil.isColumnExists("apm_applications","IS_MANUAL_STATE_CHANGE"))
			{
		        if (DBQueryUtil.isMssql()) {
		            // Nulls are filled with 1 before NOT NULL is applied, because altering a
		            // column to NOT NULL fails while any row holds null.
		            AMConnectionPool.executeUpdateStmt("UPDATE apm_applications SET IS_MANUAL_STATE_CHANGE = 1 WHERE IS_MANUAL_STATE_CHANGE IS NULL;");
		            AMConnectionPool.executeUpdateStmt("ALTER TABLE apm_applications ALTER COLUMN IS_MANUAL_STATE_CHANGE INTEGER NOT NULL;");
                    // SQL Server attaches a default through a named constraint, here
                    // DF_IS_MANUAL_STATE_CHANGE, rather than through ALTER COLUMN.
                    AMConnectionPool.executeUpdateStmt("ALTER TABLE apm_applications ADD CONSTRAINT DF_IS_MANUAL_STATE_CHANGE DEFAULT 1 FOR IS_MANUAL_STATE_CHANGE;");
		        } else if(DBQueryUtil.isPgsql()){
		            // PostgreSQL changes type, default and nullability in separate statements, and
		            // again fills nulls first so that SET NOT NULL succeeds.
		            AMConnectionPool.executeUpdateStmt("UPDATE apm_applications SET IS_MANUAL_STATE_CHANGE = 1 WHERE IS_MANUAL_STATE_CHANGE IS NULL;");
		            AMConnectionPool.executeUpdateStmt("ALTER TABLE apm_applications ALTER COLUMN IS_MANUAL_STATE_CHANGE SET DATA TYPE INTEGER;");
		            AMConnectionPool.executeUpdateStmt("ALTER TABLE apm_applications ALTER COLUMN IS_MANUAL_STATE_CHANGE SET DEFAULT 1;");
		            AMConnectionPool.executeUpdateStmt("ALTER TABLE apm_applications ALTER COLUMN IS_MANUAL_STATE_CHANGE SET NOT NULL;");
				}
			}
			else{
				DBUtil.addColumn("apm_applications","IS_MANUAL_STATE_CHANGE","INTEGER","","DEFAULT 1 NOT NULL",true);
			}
	
			DBUtil.checkAndInsertGlobalConfigValue("apminsight.update.table.column.config", "true");
	
		} catch (Exception e) {
			AMLog.logAPMIDebugMsg("[APMInsightServicePackFixes17] [updateDBChanges] Exception occurred while updating DB details " + e.getMessage());
		}
	}
	

	/**
	 * Moves TRANSACTIONID and OPERATIONID values into the distributed id range. It finds every
	 * matching table and column, builds all statements in memory, runs them as one batch and then
	 * records the flag. The prefix list includes the two base tables by their full names.
	 */
	public static void migrateTxnAndDBOperationIncorrectRange() {
		try {
		    if (NmsUtil.isFreshStart()) {
				DBUtil.checkAndInsertGlobalConfigValue(APMINSIGHT_TXN_DB_MIGRATION_FIX, "true");
				return;
		    }
		    if (DBUtil.getGlobalConfigValueAsBooleanFromDB(APMINSIGHT_TXN_DB_MIGRATION_FIX)) {
				return;
		    }

		    String[] PREFIXES = new String[] {"apm_wt_", "apm_dbo_", "apm_st_", "apm_components_", "apm_bgt_", "apm_errors_","apm_ins_db_","apm_webtransactions","apm_dboperations"};

		    Map<String, List<String>> tableColumnsMap = getTableNamesWithPrefixesAndColumns(PREFIXES, ID_COLUMNS_TO_MIGRATE);
		    // If generateUpdateQueries returns null after an error, the size call below throws,
		    // the outer catch logs it, and the flag stays unset.
		    List<String> queriesList = generateUpdateQueries(tableColumnsMap);
		    AMLog.logAPMIDebugMsg("APMInsightServicePackFixes17 :: migrateTxnAndDBOperationIncorrectRange => No.of Tables to migrate" + queriesList.size());
		    AMBatchStmtExecutor.executeBatch(queriesList);
		    DBUtil.checkAndInsertGlobalConfigValue(APMINSIGHT_TXN_DB_MIGRATION_FIX, "true");
		    AMLog.logAPMIDebugMsg("APMInsightServicePackFixes17 :: migrateTxnAndDBOperationIncorrectRange => Migration completed successfully");

		} catch (Exception e) {
		    AMLog.logAPMIDebugMsg("APMInsightServicePackFixes17 :: migrateTxnAndDBOperationIncorrectRange : Exception message " + e.getMessage());
		}
    }

	    /**
	     * Builds, but does not run, the statements for each table. SQL Server keeps these IDs in
	     * identity columns, which UPDATE cannot change, so on MSSQL the two base tables are
	     * rebuilt through a copy. Every other table, and every table on other databases, gets an
	     * in-place UPDATE. Table and column names pass AMSecurityUtil pattern checks before
	     * concatenation, because identifiers cannot be bound as parameters.
	     */
	    private static List<String> generateUpdateQueries(Map<String, List<String>> tableColumnsMap) {
		List<String> queriesList = new ArrayList<>();

		for (Map.Entry<String, List<String>> entry : tableColumnsMap.entrySet()) {
			ResultSet rs = null;
			PreparedStatement ps = null;
			try {
			    String tableName = AMSecurityUtil.matchTableNamePattern(entry.getKey());
			    List<String> columns = entry.getValue();
				if(dbType.equals(QueryEnvironment.DBType.MSSQL) && (tableName.equals("apm_webtransactions") || tableName.equals("apm_dboperations"))){
					// SELECT INTO creates tempTable as a copy of the base table's rows. The next
					// statements drop the copy's ID column and add it back as an identity column
					// that starts at the range start plus 1 and steps by 1, which renumbers every
					// copied row.
					queriesList.add("Select * into tempTable from "+tableName);
				    	for (String column : columns) {
						column = AMSecurityUtil.matchColumnNamePattern(column);
						if (column == null || !Arrays.asList(ID_COLUMNS_TO_MIGRATE).contains(column.toUpperCase())) {
							AMLog.logAPMIDebugMsg("APMInsightServicePackFixes17 :: generateUpdateQueries : Invalid column name detected: " + column);
							column = null;
						}
						queriesList.add("Alter table tempTable drop column "+column);
						// For example, with a distributed start of 10000000, three copied rows get
						// IDs 10000001, 10000002 and 10000003. All rows are renumbered, including
						// any that were already in range.
						queriesList.add("Alter table tempTable add "+column+" bigint Identity("+ (Long.parseLong(EnterpriseUtil.getDistributedStartResourceId()) + 1) +",1)");
					}
					ps = AMConnectionPool.getPreparedStatement("Select column_name from information_schema.columns where lower(table_name)=lower(?)");
				    ps.setString(1, tableName);
					rs = ps.executeQuery();
					String columnNames = "";
					// Every column of the table is listed, so the copy-back keeps all row data of
					// the emptied table.
					while(rs.next()) {
						String column = AMSecurityUtil.matchColumnNamePattern(rs.getString("column_name"));
						if (column == null) {
							AMLog.logAPMIDebugMsg("APMInsightServicePackFixes17 :: generateUpdateQueries : Invalid column name detected from DB: " + tableName + ":" + column);
							continue;
						}
						columnNames = columnNames.concat(column).concat(",");
					}
					// Strips only the final comma, so "A,B," becomes "A,B".
					columnNames = columnNames.replaceAll(",$", "");
					if (!columnNames.trim().isEmpty()) {
						// Reseeds the base table's identity to the range start, empties the table,
						// and reinserts the copy with explicit IDs. IDENTITY_INSERT must be ON for
						// that insert. The explicit column list lets the re-added ID column sit at
						// the end of tempTable.
						queriesList.add("DBCC CHECKIDENT (" + tableName + ",reseed," + (Long.parseLong(EnterpriseUtil.getDistributedStartResourceId()) + 1) + ")");
						queriesList.add("delete from " + tableName);
						queriesList.add("Set IDENTITY_INSERT " + tableName + " ON");
						String query = "insert into " + tableName +"(" + columnNames + ") select " + columnNames +" from tempTable";
						queriesList.add(query);
						queriesList.add("Set IDENTITY_INSERT " + tableName + " OFF");
					}
					// tempTable is dropped even when no column names were found and the copy-back
					// was skipped.
					queriesList.add("drop table tempTable");
				}
				else{
					for (String column : columns) {
						column = AMSecurityUtil.matchColumnNamePattern(column);
						if (column == null || !Arrays.asList(ID_COLUMNS_TO_MIGRATE).contains(column.toUpperCase())) {
							AMLog.logAPMIDebugMsg("APMInsightServicePackFixes17 :: generateUpdateQueries : Invalid column name detected: " + column);
							column = null;
						}
						// The range start is parsed for each column. A value that is not numeric
						// throws NumberFormatException, which the catch below handles.
						long distributedStartId = Long.parseLong(EnterpriseUtil.getDistributedStartResourceId());

						// Shifts only values strictly between 0 and the range start, so values of
						// 0 or below and values already in range stay unchanged. For example, with
						// a start of 10000000, 42 becomes 10000042, and a second run leaves it
						// there.
						String query = "UPDATE " + tableName + " SET " + column + " = " + column + " + " + distributedStartId +
								" WHERE " + column + " < " + distributedStartId + " AND " + column + " > 0";
						queriesList.add(query);

						if ("apm_webtransactions".equalsIgnoreCase(tableName)) {
							// Moves the PostgreSQL sequence up to the new largest TRANSACTIONID so
							// that later generated ids continue above the shifted values.
							String seqUpdateQuery = "SELECT setval('apm_webtransactions_transactionid_seq', (SELECT max(TRANSACTIONID) FROM apm_webtransactions))";
							queriesList.add(seqUpdateQuery);
						} else if ("apm_dboperations".equalsIgnoreCase(tableName)) {
							// Same sequence realignment for OPERATIONID in apm_dboperations.
							String seqUpdateQuery = "SELECT setval('apm_dboperations_operationid_seq', (SELECT max(OPERATIONID) FROM apm_dboperations))";
							queriesList.add(seqUpdateQuery);
						}
					}
				}

			} catch (Exception e) {
			    AMLog.logAPMIDebugMsg("APMInsightServicePackFixes17 :: generateUpdateQueries : Exception message " + e.getMessage());
			    queriesList = null;
			}
			finally {
				// The result set and statement exist only on the MSSQL path. They are closed after
				// each table so handles do not build up across the loop.
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
		}
		return queriesList;
    }

    /**
     * Lists the (table, column) pairs from information_schema.columns whose table name starts with
     * any given prefix and whose lower-cased column name matches any given column. Pairs are
     * grouped by table name. On an error, the map holds whatever rows were read before it,
     * possibly none.
     */
    private static Map<String, List<String>> getTableNamesWithPrefixesAndColumns(String[] prefixes, String[] columns) {
		Map<String, List<String>> tableColumnsMap = new HashMap<>();

		StringBuilder query = new StringBuilder("SELECT table_name, column_name FROM information_schema.columns WHERE (");

		// With two prefixes and two columns, the SQL reads "... WHERE (table_name LIKE ? OR
		// table_name LIKE ?) AND (lower(column_name) = ? OR lower(column_name) = ?)".
		for (int i = 0; i < prefixes.length; i++) {
		    query.append("table_name LIKE ?");
		    if (i < prefixes.length - 1) {
				query.append(" OR ");
		    }
		}
		query.append(") AND (");
		for (int i = 0; i < columns.length; i++) {
		    query.append("lower(column_name) = ?"); 
		    if (i < columns.length - 1) {
				query.append(" OR ");
		    }
		}
		query.append(")");

		try (PreparedStatement ps = AMConnectionPool.getPreparedStatement(query.toString())) {
		    // Parameters are bound in the same order as the placeholders: each prefix with '%'
		    // appended, then each column in lower case.
		    int index = 1;
		    for (String prefix : prefixes) {
				ps.setString(index++, prefix + '%');
		    }
		    for (String column : columns) {
				ps.setString(index++, column.toLowerCase());
		    }

		    try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					String tableName = rs.getString("table_name");
					String columnName = rs.getString("column_name");

					// A table with both ID columns collects both names in one list.
					tableColumnsMap.computeIfAbsent(tableName, k -> new ArrayList<>()).add(columnName);
				}
		    }
		} catch (Exception e) {
		    AMLog.logAPMIDebugMsg("APMInsightServicePackFixes17 :: getTableNamesWithPrefixesAndColumns : Exception message " + e.getMessage());
		}

		return tableColumnsMap;
    }

	/**
	 * Removes application records that no instance references any more. The flag is set after the
	 * deletes, on fresh installs, and on both server kinds.
	 */
	public static void clearAPMStrayAppEntries() {
		try {
			if (NmsUtil.isFreshStart()) {
				DBUtil.checkAndInsertGlobalConfigValue(APMINSIGHT_CLEAR_STRAY_APP_ENTRIES, "true");
				return;
			}

			if (DBUtil.getGlobalConfigValueAsBooleanFromDB(APMINSIGHT_CLEAR_STRAY_APP_ENTRIES)) {
				return;
			}

			//clearing applications, applications_ext, AM_ManagedObject (of apm_applications) and apm_partitioninfo (of applications) that have no instances; partitions with APPLICATIONID EnterpriseUtil.RANGE are kept
			if(!EnterpriseUtil.isAdminServer()) {
				// Each delete has its own NOT EXISTS test against apm_instances, so the order of
				// the four statements does not change which rows go.
				List<String> queriesList = Arrays.asList("DELETE FROM apm_applications WHERE NOT EXISTS (SELECT 1 FROM apm_instances WHERE apm_instances.APPLICATIONID = apm_applications.RESOURCEID)",
														"DELETE FROM apm_applications_ext WHERE NOT EXISTS (SELECT 1 FROM apm_instances WHERE apm_instances.APPLICATIONID = apm_applications_ext.APPLICATIONID)",
														"DELETE FROM AM_ManagedObject WHERE TYPE LIKE 'APM-Insight-Application' AND NOT EXISTS (SELECT 1 FROM apm_instances WHERE apm_instances.APPLICATIONID = AM_ManagedObject.RESOURCEID)",
														"DELETE FROM apm_partitioninfo WHERE APPLICATIONID != " + EnterpriseUtil.RANGE + " AND NOT EXISTS (SELECT 1 FROM apm_instances WHERE apm_instances.APPLICATIONID = apm_partitioninfo.APPLICATIONID)");

				AMBatchStmtExecutor.executeBatch(queriesList);
			}else{
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ManagedObject WHERE TYPE LIKE 'APM-Insight-Application' AND NOT EXISTS (SELECT 1 FROM apm_instances WHERE apm_instances.APPLICATIONID = AM_ManagedObject.RESOURCEID)");	
			}
			

			DBUtil.checkAndInsertGlobalConfigValue(APMINSIGHT_CLEAR_STRAY_APP_ENTRIES, "true");
			AMLog.logAPMIDebugMsg("[APMInsightServicePackFixes17] [clearAPMStrayAppEntries] Successfully cleared stray entries.");
		} catch (Exception e) {
			AMLog.logAPMIDebugMsg("[APMInsightServicePackFixes17] [clearAPMStrayAppEntries] Exception: " + e.getMessage());
		}
	}

	/**
	 * Adds the June collector columns, each only when its table exists, then enables three Java
	 * agent settings. updateAgentConfigKeys catches its own exceptions, so the flag is set even if
	 * that part fails.
	 */
	public static void updateCollectorSchema() {
		try {
			if (NmsUtil.isFreshStart()) {
				DBUtil.checkAndInsertGlobalConfigValue("apminsight.collector.upgrade.june", "true");
				return;
			}
			if(DBUtil.getGlobalConfigValueAsBooleanFromDB("apminsight.collector.upgrade.june")) {
				return;
			}

			if(DBUtil.isTableExists("apm_instances")) {
				
				// CLOUD_ID, UUID and FQDN are added with no default or constraint, so existing
				// instances hold null in them.
				DBUtil.addColumn("apm_instances", "CLOUD_ID", "VARCHAR", "100", null, true);
				DBUtil.addColumn("apm_instances", "UUID", "VARCHAR", "200", null, true);
				DBUtil.addColumn("apm_instances", "FQDN", "VARCHAR", "255", null, true);

			}

			if(DBUtil.isTableExists("apm_applications_ext")) {
				// Existing application rows get -1 for AGENTCOMMUNICATIONTIME.
				DBUtil.addColumn("apm_applications_ext", "AGENTCOMMUNICATIONTIME", "BIGINT","", "DEFAULT -1 NOT NULL", true);
			}
			if(DBUtil.isTableExists("apm_instances_ext")) {
				DBUtil.addColumn("apm_instances_ext", "SERVERID", "VARCHAR", "100", null, true);
			}

			updateAgentConfigKeys();

			DBUtil.checkAndInsertGlobalConfigValue("apminsight.collector.upgrade.june", "true");
		} catch (Exception e) {
			AMLog.logAPMIDebugMsg("[APMInsightServicePackFixes17] [updateCollectorSchema] Exception occurred while updating DB details: " + e.getMessage());
		}


	}
	
	/**
	 * Fetches the ids of the JAVA agent configuration profiles through a named query, reading the
	 * first result column. Each profile is loaded as JSON, its three keys are set inside
	 * agent_specific_info, and the whole object is saved through APMInsightAPI. A single try
	 * encloses the loop, so an exception on one profile skips every profile after it.
	 */
	private static void updateAgentConfigKeys() {
		// Enable capture.jvm.metrics, smart.sampler.enabled and rt.include.async.time for all Java agent configuration profiles
		List<Long> profiles = null;
		try {
			String agentConfigQuery = SQLQueryAPI.getSQLString("get.allagentconfigprofiles.byagenttype",new Object[]{"JAVA"} );
			profiles = SQLQueryAPI.getAsList(agentConfigQuery,1,SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());

		    for (Long profileId : profiles) {
				JSONObject agent_configs = APMInsightAgentConfigProfileUtil.getAPMAgentConfigurationProfileById(profileId);

		        if (agent_configs == null) {
					AMLog.logAPMIDebugMsg("[APMInsightServicePackFixes17] [updateAgentConfigKeys] Agent config profile not found for profile id: " + profileId);
					continue;
		        }
		        // A profile without agent_specific_info yields null here, and the put below then
		        // throws into the catch.
		        JSONObject configInfo = (JSONObject) agent_configs.get("agent_specific_info");
		        configInfo.put("capture.jvm.metrics",true);
		        configInfo.put("smart.sampler.enabled",true);
				configInfo.put("rt.include.async.time",true);
		        agent_configs.put("agent_specific_info",configInfo);
		        // The updated profile is passed to the API as its JSON string form.
		        APMInsightAPI.updateAgentConfigProfile(profileId,String.valueOf(agent_configs));
			}
		} catch (Exception e) {
			AMLog.logAPMIDebugMsg("[APMInsightServicePackFixes17] [updateAgentConfigKeys] Exception occurred while updating agent configs for Java agent: " + e.getMessage());
		}
	}


	/**
	 * Makes every key transaction (ISKEYTXN = 1) a key-transaction monitor under its application.
	 * An application that fails, or whose ApplicationInfo is missing, is logged and skipped. The
	 * flag is still set after the loop, so skipped applications are not processed on a later
	 * start.
	 */
	public static void migrateKeyTxnAsSecondaryMO(){
		try {
			if(NmsUtil.isFreshStart()){
				DBUtil.checkAndInsertGlobalConfigValue(APMINSIGHT_UPDATE_KEY_TXN_TABLES,"true");
				return;
			}
			if(DBUtil.getGlobalConfigValueAsBooleanFromDB(APMINSIGHT_UPDATE_KEY_TXN_TABLES)){
				return;
			}

			String keyTxnQuery = "SELECT TRANSACTIONID, APPLICATIONID FROM apm_webtransactions WHERE ISKEYTXN = 1";
			Map<Long, List<Long>> appToTxnMap = new HashMap<>();

			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				ps = AMConnectionPool.getPreparedStatement(keyTxnQuery);
				rs = ps.executeQuery();
				// Groups transaction ids by application. For example, rows (101, 5), (102, 5) and
				// (200, 7) give {5: [101, 102], 7: [200]}. getLong returns 0 for a SQL NULL, so
				// such rows group under application 0.
				while (rs.next()) {
					long transactionId = rs.getLong("TRANSACTIONID");
					long applicationId = rs.getLong("APPLICATIONID");
					List<Long> txnList = appToTxnMap.computeIfAbsent(applicationId, k -> new ArrayList<>());
					txnList.add(transactionId);
				}
				AMLog.logAPMIDebugMsg("APMInsightServicePackFixes17 :: updateKeyTxnDetails => Found key transactions for " + appToTxnMap.size() + " applications");

			}finally {
				// This inner try has no catch: a query failure is handled by the outer catch, and
				// the flag stays unset.
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
			for(Map.Entry<Long, List<Long>> entry : appToTxnMap.entrySet()){
				try{
					Long applicationId = entry.getKey();
					List<Long> newKeyTxnList = entry.getValue();
					if (!newKeyTxnList.isEmpty()) {
						AMLog.logAPMIDebugMsg("APMInsightServicePackFixes17 :: Processing " + newKeyTxnList.size() + " key transactions for application " + applicationId);

						// Convert List<Long> to List<Object> for ApmInsightMOCreater.checkAndCreateKeyTransactionMonitor()
						List<Object> txnListAsObjects = new ArrayList<>(newKeyTxnList);

						// Create paramsMap with the required parameters
						HashMap<String, Object> paramsMap = new HashMap<>();
						ApplicationInfo appInfo=APMInsightDBUtil.getApplicationInfo(applicationId);
						if(appInfo == null){
							AMLog.logAPMIDebugMsg("APMInsightServicePackFixes17 :: migrateKeyTxnAsSecondaryMO => ApplicationInfo not found for applicationId: " + applicationId);
							continue;
						}
						String appName = appInfo.getApplicationName();
						paramsMap.put("APPLICATION_NAME", appName);
						paramsMap.put("source", "apm_webtransactions");
						paramsMap.put("action", "configure");

						// The params map supplies the application name, plus a source and an
						// action that tell the creator this is a configure request coming from
						// apm_webtransactions.
						ApmInsightMOCreater.checkAndCreateKeyTransactionMonitor(txnListAsObjects, applicationId, paramsMap);

					} 
				}
				catch(Exception e){
					AMLog.logAPMIDebugMsg("APMInsightServicePackFixes17 :: migrateKeyTxnAsSecondaryMO => Exception while processing application " + entry.getKey() + ": " + e.getMessage());
				}

			}
			DBUtil.checkAndInsertGlobalConfigValue(APMINSIGHT_UPDATE_KEY_TXN_TABLES, "true");
			AMLog.logAPMIDebugMsg("APMInsightServicePackFixes17 :: Key transaction migration completed successfully");

		} catch (Exception e) {
			AMLog.logAPMIDebugMsg("[APMInsightServicePackFixes17] [migrateKeyTxnAsSecondaryMO] Exception occurred while updating key txn tables: " + e.getMessage());
		}
	}




    /**
     * Creates the default OTEL agent profile only when the named profile query returns no rows,
     * then adds OTELVERSION to apm_instances_ext. There is no fresh-install branch. Both steps
     * share one try, so a failure leaves the flag unset and both are attempted again. update()
     * calls this first among the pre-population-gated steps.
     */
    public static void checkAndCreateOtelAgentConfigProfile() {

		if (!DBUtil.getGlobalConfigValueasBoolean(APMINSIGHT_OTEL_CONFIGURATION_PROFILE_CREATION)) {
			try {
				String agentConfigQuery = SQLQueryAPI.getSQLString("get.allagentconfigprofile.byagenttype", new Object[] { "OTEL", true });
				// Only the row count is used. Any result, even a single row, counts as a profile
				// that already exists.
				int length=SQLQueryAPI.getAsListOfArray(agentConfigQuery,SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter()).size();
				
				if (length == 0) {
				    APMInsightAgentConfigProfileUtil.createDefaultAPMAgentConfigurationProfile("OTEL");
				}

				if (DBUtil.isTableExists("apm_instances_ext")) {
					// OTELVERSION is a string column, so its default is the quoted '0'; existing
					// rows get that value.
					DBUtil.addColumn("apm_instances_ext", "OTELVERSION", "VARCHAR", "25", "DEFAULT '0' NOT NULL", true);
				}

				DBUtil.checkAndInsertGlobalConfigValue(APMINSIGHT_OTEL_CONFIGURATION_PROFILE_CREATION,"true");
			} catch (Exception e) {
				AMLog.logAPMIDebugMsg("[APMInsightServicePackFixes17] [checkAndCreateOtelAgentConfigProfile] Error creating OTEL agent config profile" + e.getMessage());
			}
		}
    }
}
