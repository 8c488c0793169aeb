package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.metrack.util.TrackerUtil;
import com.me.apm.genai.dao.GenAIDao;
import com.me.apm.genai.model.GenAIVendor;
import com.me.apm.genai.util.GenAIUtil;
import com.me.apm.integrations.CITSeedDataProcessor;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.StringJoiner;

/**
 * Routines that run one-time upgrade steps: they migrate GenAI and OpenAI data,
 * alter CMDB, CIT and ticket action tables, and record global configuration flags
 * so each step runs only once. It also loads and persists exempt monitor group IDs.
 */
public class AMServicePackFixes18 {
    private void removeAnthropicTemperatureKey() {
        String configKey = "am.genai.anthropic.temperature.removed";
        try {
            if(DBUtil.hasGlobalConfigValue(configKey)) {
                return;
            }
            // The config key is set even when removeVendorProperty reports false, so the removal
            // is attempted only once.
            boolean isKeyRemoved = GenAIUtil.removeVendorProperty("anthropic","ai.text.completion.temperature");
            DBUtil.insertIntoGlobalConfig(configKey, "true");
            AMLog.logGenAI("AMServicePackFixes18 :: removeAnthropicTemperatureKey() :: Is key removed: " + isKeyRemoved);
        } catch (Exception e) {
            AMLog.logGenAI("AMServicePackFixes18 :: removeAnthropicTemperatureKey() :: Error :: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void migrateOpenAIToGenAIFramework() {
        String migrationKey = "am.openai.to.genai.migration";
        try {
            if (DBUtil.hasGlobalConfigValue(migrationKey)) {
                return;
            }

            // Insert the default prompts
            GenAIDao.insertDefaultPrompts();

            if (NmsUtil.isFreshStart()) {
                DBUtil.insertIntoGlobalConfig(migrationKey, "true");
                return;
            }

            // The caller drops AM_OPENAI_DETAILS right after migrateOpenAIData returns, even if
            // that method caught an error and migrated nothing, because it swallows its own
            // exceptions.
            if (DBUtil.isTableExists("AM_OPENAI_DETAILS")) {
                // Migrate OpenAI vendor details and model.
                migrateOpenAIData();
                AMLog.logGenAI("AMServicePackFixes18 :: migrateOpenAIData() :: Migrated OpenAI vendor");

                // Remove the OpenAI Details table as data has been migrated to new vendor table
                AMConnectionPool.executeUpdateStmt("DROP TABLE AM_OPENAI_DETAILS");
                AMLog.logGenAI("AMServicePackFixes18 :: dropLegacyOpenAITable() :: Dropped AM_OPENAI_DETAILS");

                // Update the Audit Operation
                AMConnectionPool.executeUpdateStmt("UPDATE AM_AUDIT_OPERATIONS SET DETAILS = 'am.auditlog.operation.genai.integration' WHERE OPERATION = 290 AND DETAILS = 'am.auditlog.operation.openai.integration'");
                AMLog.logGenAI("AMServicePackFixes18 :: migrateOpenAIAuditToGenAI() :: Updated the Audit Operation for GenAI Framework");
            }

            // Following the migration, the change is recorded in the global configuration table.
            DBUtil.insertIntoGlobalConfig(migrationKey, "true");
            AMLog.logGenAI("AMServicePackFixes18 :: migrateOpenAIToGenAIFramework() :: Migration completed successfully");
        } catch (Exception e) {
            AMLog.logGenAI("AMServicePackFixes18 :: migrateOpenAIToGenAIFramework() :: Error during migration :: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void migrateOpenAIData() {
        ResultSet resultSet = null;
        try {
            // Only the first matching row is migrated; the inner join keeps only rows whose ID is
            // registered as the 'OpenAI' product, so an orphaned details row is ignored.
            String sqlSelect = "SELECT od.ID, od.ORGANIZATION_NAME, od.ORGANIZATION_ID, od.CONSENT_STATUS FROM AM_OPENAI_DETAILS od INNER JOIN AM_INTEGRATEDPRODUCTS ip ON od.ID = ip.ID WHERE ip.PRODUCT_NAME = 'OpenAI'";
            resultSet = AMConnectionPool.executeQueryStmt(sqlSelect);
            if (resultSet.next()) {
                GenAIVendor genAIVendor = new GenAIVendor();

                long productId = resultSet.getLong("ID");
                genAIVendor.setProductId(productId);
                genAIVendor.setVendorKey("openai");

                genAIVendor.setOrganizationName(resultSet.getString("ORGANIZATION_NAME"));
                genAIVendor.setOrganizationId(resultSet.getString("ORGANIZATION_ID"));
                // CONSENT_STATUS is treated as a flag: only the value 1 means consent, any other
                // value including 0 means none.
                genAIVendor.setConsentStatus(resultSet.getInt("CONSENT_STATUS") == 1);

                GenAIDao.insertVendorDetails(genAIVendor);

                String configured = DBUtil.getGlobalConfigValuesFromDB("am.platformai.model.name");
                // With no configured model name, "gpt-4-turbo" is inserted as both the single
                // available model and the default.
                String modelName = configured != null ? configured : "gpt-4-turbo";
                GenAIDao.insertModels(productId, List.of(modelName), modelName);

                // Renaming the product is the last step of the row branch, so a failure in vendor
                // or model insertion leaves the product still named 'OpenAI'.
                AMConnectionPool.executeUpdateStmt("UPDATE AM_INTEGRATEDPRODUCTS SET PRODUCT_NAME = 'GENAI_OPENAI' WHERE PRODUCT_NAME = 'OpenAI'");
            }
            // The legacy model-name key is deleted whether or not a row was found, so it no longer
            // carries a value once this migration has run.
            DBUtil.deleteGlobalConfigValue("am.platformai.model.name");
        } catch (Exception e) {
            AMLog.logGenAI("AMServicePackFixes18 :: migrateOpenAIData() :: Failed :: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(resultSet);
        }
    }

    /**
     * Method to update the Primary Key constraint for CMDB_FIELDS table.
     */
    private void updatePKForCMDBFields() {
        String migrationKey = "cmdb.fields.pk.updated";
        try {
            if(!DBUtil.hasGlobalConfigValue(migrationKey)) {
                if (!NmsUtil.isFreshStart()) {
                    String tableName = "CMDB_FIELDS";
                    // The NOT NULL change must succeed before the key is rebuilt, since APM_TYPE
                    // becomes part of the new primary key. On failure the method returns without
                    // writing the marker, so the upgrade retries on the next start.
                    if (!makeAPMTypeNotNull(tableName)) {
                        return;
                    }
                    DBQueryUtil.dropPrimayKeyConstraint(tableName);
                    // The new primary key is the composite (CI_TYPE_NAME, APM_ATTRIBUTE,
                    // APM_TYPE).
                    DBQueryUtil.addPrimaryKeyConstraint(tableName, "CI_TYPE_NAME, APM_ATTRIBUTE, APM_TYPE");
                    AMLog.logAddOnIntegration("AMServicPackFixes18 :: updatePKForCMDBFields() :: Upgraded the PK constraint for table : " + tableName);
                }
                DBUtil.insertIntoGlobalConfig(migrationKey, "true");
            }
        } catch (Exception e) {
            AMLog.logAddOnIntegration("AMServicPackFixes18 :: updatePKForCMDBFields() :: Exception occurred while updating the PK constraint with message " + e.getMessage());
        }
    }

    /**
     * Method to make the APM_TYPE column of the given table have NOT NULL constraint.
     * @param tableName name of the table
     * @return true if the column was altered, false on failure
     */
    private boolean makeAPMTypeNotNull(String tableName) {
        ResultSet rs = null;
        try {
            String defaultValue = "-";
            // Existing NULLs are filled with "-" first, because adding NOT NULL fails while any
            // row still holds NULL.
            AMConnectionPool.executeUpdateStmt("UPDATE "+tableName+" SET APM_TYPE = '" + defaultValue + "' WHERE APM_TYPE IS NULL");
            if(DBQueryUtil.isMssql()) {
                // On SQL Server a column bound to a DEFAULT constraint cannot be altered, so that
                // constraint is looked up by table and column and dropped first.
                rs = AMConnectionPool.executeQueryStmt("SELECT dc.name FROM sys.default_constraints dc JOIN sys.columns c ON dc.parent_object_id = c.object_id AND dc.parent_column_id = c.column_id WHERE OBJECT_NAME(dc.parent_object_id) = '" + tableName + "' AND c.name = 'APM_TYPE'");
                if (rs != null && rs.next()) {
                    // The constraint name is passed through matchColumnNamePattern before it is
                    // concatenated into DDL; when that returns null the drop is skipped.
                    String constraintName = AMSecurityUtil.matchColumnNamePattern(rs.getString(1));
                    if (constraintName != null) {
                        AMConnectionPool.executeUpdateStmt("ALTER TABLE " + tableName + " DROP CONSTRAINT " + constraintName);
                        AMLog.logAddOnIntegration("AMServicePackFixes18 :: makeAPMTypeNotNull() :: Dropped DEFAULT constraint " + constraintName + " on APM_TYPE");
                    }
                }
                // SQL Server needs the full column type restated when changing nullability, so the
                // type here must match the column's declared type.
                AMConnectionPool.executeUpdateStmt("ALTER TABLE " + tableName + " ALTER COLUMN APM_TYPE NVARCHAR(200) NOT NULL");
            } else {
                // This form is used for every database other than SQL Server.
                AMConnectionPool.executeUpdateStmt("ALTER TABLE " + tableName + " ALTER COLUMN APM_TYPE SET NOT NULL");
            }
            AMLog.logAddOnIntegration("AMServicePackFixes18 :: makeAPMTypeNotNull() :: APM_TYPE column set to NOT NULL for table : " + tableName);
            return true;
        } catch (Exception e) {
            AMLog.logAddOnIntegration("AMServicePackFixes18 :: makeAPMTypeNotNull() :: Exception while altering APM_TYPE column with message " + e.getMessage());
        }finally{
            AMConnectionPool.closeResultSet(rs);
        }
        return false;
    }

    // Add GETWEBHOOKID and STATUSEXPRESSION columns to CITemplate
    private void addCITemplateGetStatusColumns() {
        String configKey = "am.cit.getstatus.columns.added";
        try {
            if (NmsUtil.isFreshStart()) {
                DBUtil.insertIntoGlobalConfig(configKey, "true");
            } else if (!DBUtil.hasGlobalConfigValue(configKey)) {
                DBUtil.addColumn("CITemplate", "GETWEBHOOKID", "BIGINT", null, "");
                DBUtil.addColumn("CITemplate", "STATUSEXPRESSION", "VARCHAR", "250", "");
                DBUtil.insertIntoGlobalConfig(configKey, "true");
                AMLog.debug("AMServicePackFixes18 :: addCITemplateGetStatusColumns() :: GETWEBHOOKID and STATUSEXPRESSION added to CITemplate");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes18 :: addCITemplateGetStatusColumns() :: Exception : " + e.getMessage());
        }
        // The foreign key step runs even if adding the columns failed; it has its own marker and
        // swallows its own errors.
        addCITemplateGetWebhookForeignKey();
    }

    // Add FK for CITemplate.GETWEBHOOKID -> WebHookSettings.ID.
    // Uses ON DELETE NO ACTION for SQL Server and ON DELETE SET NULL for other databases.
    private void addCITemplateGetWebhookForeignKey() {
        String configKey = "am.cit.getstatus.fk.added";
        if (DBUtil.hasGlobalConfigValue(configKey)) {
            return;
        }
        if (NmsUtil.isFreshStart()) {
            try {
                DBUtil.insertIntoGlobalConfig(configKey, "true");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // SQL Server can reject ON DELETE SET NULL for some reference paths, so NO ACTION is used
        // there and deleting a webhook still referenced by a template is refused.
        String onDeleteClause = DBQueryUtil.isMssql() ? "NO ACTION" : "SET NULL";
        try {
            AMConnectionPool.executeUpdateStmt("ALTER TABLE CITemplate ADD CONSTRAINT FK_CITemplate_GETWEBHOOKID FOREIGN KEY (GETWEBHOOKID) REFERENCES WebHookSettings(ID) ON DELETE " + onDeleteClause);
            // The marker is written only after the constraint is added, so a failure retries on
            // each start.
            DBUtil.insertIntoGlobalConfig(configKey, "true");
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes18 :: addCITemplateGetWebhookForeignKey() :: Could not add FK_CITemplate_GETWEBHOOKID (ON DELETE " + onDeleteClause + ") : " + e.getMessage());
        }
    }

    // Add the CIT columns (template, integration name and type, operation type) to AM_TICKET_ACTION_EXECUTION.
    private void addCITColumnsToTicketActionExecution() {
        String configKey = "am.cit.tkactnexec.columns.added";
        try {
            // On a fresh install the marker is set without adding columns, so fresh schemas must
            // already contain these columns.
            if (NmsUtil.isFreshStart()) {
                DBUtil.insertIntoGlobalConfig(configKey, "true");
            } else if (!DBUtil.hasGlobalConfigValue(configKey)) {
                DBUtil.addColumn("AM_TICKET_ACTION_EXECUTION", "TEMPLATEID", "BIGINT", null, "");
                DBUtil.addColumn("AM_TICKET_ACTION_EXECUTION", "INTEGRATIONNAME", "VARCHAR", "255", "");
                DBUtil.addColumn("AM_TICKET_ACTION_EXECUTION", "INTEGRATIONTYPE", "VARCHAR", "20", "");
                DBUtil.addColumn("AM_TICKET_ACTION_EXECUTION", "OPERATIONTYPE", "VARCHAR", "20", "");
                DBUtil.insertIntoGlobalConfig(configKey, "true");
                AMLog.debug("AMServicePackFixes18 :: addCITColumnsToTicketActionExecution() :: CIT columns added to AM_TICKET_ACTION_EXECUTION");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes18 :: addCITColumnsToTicketActionExecution() :: Exception : " + e.getMessage());
        }
    }

    // Update the SCHEMA_CREATION_QUERY for AM_TICKET_ACTION_EXECUTION in AM_PARTITION_TABLE_SCHEMA
    // so that newly created partitions include the CIT columns.
    private void updatePartitionSchemaForTicketActionExecution() {
        String configKey = "am.tktactn.exec.partitionschema.updated";
        try {
            if (DBUtil.hasGlobalConfigValue(configKey)) {
                return;
            }
            if (NmsUtil.isFreshStart()) {
                DBUtil.insertIntoGlobalConfig(configKey, "true");
                return;
            }
            String schemaSQL;
            if (DBQueryUtil.isPgsql()) {
                // This stored CREATE TABLE is used for future partitions, so it must list the same
                // columns as addCITColumnsToTicketActionExecution adds, with matching sizes.
                schemaSQL = "CREATE TABLE AM_TICKET_ACTION_EXECUTION (MAPPINGID BIGINT NOT NULL, "
                        + "ACTIONID BIGINT NOT NULL, ACTIONNAME VARCHAR(255) NOT NULL, "
                        + "ACTIONTYPE BIGINT NOT NULL, ENDPOINTURL VARCHAR(1024), "
                        + "REQUESTPAYLOAD TEXT, RESPONSECODE INTEGER, RESPONSEBODY TEXT, "
                        + "STATUS BOOLEAN, MESSAGE TEXT, HTTPMETHOD VARCHAR(10), "
                        + "EXECUTIONTIME BIGINT, TEMPLATEID BIGINT, "
                        + "INTEGRATIONNAME VARCHAR(255), INTEGRATIONTYPE VARCHAR(20), "
                        + "OPERATIONTYPE VARCHAR(20))";
            } else if (DBQueryUtil.isMssql()) {
                schemaSQL = "CREATE TABLE AM_TICKET_ACTION_EXECUTION (MAPPINGID BIGINT NOT NULL, "
                        + "ACTIONID BIGINT NOT NULL, ACTIONNAME VARCHAR(255) NOT NULL, "
                        + "ACTIONTYPE BIGINT NOT NULL, ENDPOINTURL VARCHAR(1024), "
                        + "REQUESTPAYLOAD NVARCHAR(MAX), RESPONSECODE INTEGER, RESPONSEBODY NVARCHAR(MAX), "
                        + "STATUS BIT, MESSAGE NVARCHAR(MAX), HTTPMETHOD VARCHAR(10), "
                        + "EXECUTIONTIME BIGINT, TEMPLATEID BIGINT, "
                        + "INTEGRATIONNAME VARCHAR(255), INTEGRATIONTYPE VARCHAR(20), "
                        + "OPERATIONTYPE VARCHAR(20))";
            } else {
                // Other databases keep their schema - mark as done without modification.
                DBUtil.insertIntoGlobalConfig(configKey, "true");
                return;
            }
            PreparedStatement ps = null;
            try {
                // A prepared statement carries the long DDL text as a bound value rather than
                // inlining it into the UPDATE.
                ps = AMConnectionPool.getPreparedStatement("UPDATE AM_PARTITION_TABLE_SCHEMA SET SCHEMA_CREATION_QUERY = ? WHERE TABLE_NAME = 'AM_TICKET_ACTION_EXECUTION'");
                ps.setString(1, schemaSQL);
                AMConnectionPool.executeUpdateStmt(ps);
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
            DBUtil.insertIntoGlobalConfig(configKey, "true");
            AMLog.debug("AMServicePackFixes18 :: updatePartitionSchemaForTicketActionExecution() :: SCHEMA_CREATION_QUERY updated for AM_TICKET_ACTION_EXECUTION");
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes18 :: updatePartitionSchemaForTicketActionExecution() :: Exception : " + e.getMessage());
        }
    }

    /**
     * Method to insert the wrapper data for attribute mapping for CIT wrapper
     */
    private void insertCITWrapperInternalData() {
        try {
            new CITSeedDataProcessor().process();
            AMLog.debug("AMServicePackFixes18 :: insertCITWrapperInternalData() :: CIT Wrapper seed data processed via XML");
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes18 :: insertCITWrapperInternalData() :: Exception while processing CIT Wrapper data - " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Insert global config key "am.oracle.racnodes.normalize.hostname.required",
     * if oracle RAC monitor already exists then the below value is true
     * else its value is false
     */
    private void addGCKeyForOracleRACNodesNormalizeHostname() {
        String globalConfigKey = "am.oracle.racnodes.normalize.hostname.required";
        boolean globalConfigValue = false;
        ResultSet rs = null;
        try {
            // Admin servers never get this key; the check runs before the marker lookup, so
            // nothing is recorded there.
            if (EnterpriseUtil.isAdminServer()) {
                return;
            }

            if (DBUtil.hasGlobalConfigValue(globalConfigKey)) {
                return;
            }

            if (NmsUtil.isFreshStart()) {
                // A fresh install has no existing RAC monitors, so the value is false.
                DBUtil.insertIntoGlobalConfig(globalConfigKey, String.valueOf(globalConfigValue));
                return;
            }

            String query = "SELECT COUNT(*) FROM AM_ManagedObject WHERE TYPE='ORACLE-RAC'";

            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                // The value is true when at least one ORACLE-RAC managed object already exists,
                // for example a count of 2 gives "true".
                globalConfigValue = rs.getInt(1) > 0;
            }

            DBUtil.insertIntoGlobalConfig(globalConfigKey, String.valueOf(globalConfigValue));
            AMLog.debug("AMServicePackFixes18 :: addGCKeyForOracleRACNodesNormalizeHostname :: Global config key "+ globalConfigKey + " inserted with value -> " + globalConfigValue);
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes18 :: addGCKeyForOracleRACNodesNormalizeHostname :: Failed to insert global config key "+ globalConfigKey +". ExMsg: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    private void insertAllowDAdminAddJMXMonitorsKey() {
        String key = "allowDAdminAddJMXMonitors";
        try {
            if (!DBUtil.hasGlobalConfigValue(key)) {
                // Upgraded installs keep the older behaviour with "true"; fresh installs start
                // with "false". An existing value is never overwritten.
                boolean value = true;
                if (NmsUtil.isFreshStart()) {
                    value = false;
                }
                String valueStr = String.valueOf(value);
                DBUtil.insertIntoGlobalConfig(key, valueStr);
                AMLog.info("AMServicePackFixes18 :: insertAllowDAdminAddJMXMonitorsKey :: Key inserted with value=" + valueStr);
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes18 :: insertAllowDAdminAddJMXMonitorsKey :: Exception: " + e.getMessage());
        }
    }
    // One-time bootstrap for exempt monitor groups (persisted via TrackerUtil
    // under module="MGRCA", moduleObject="MGRCA"). Completed marker prevents
    // re-execution. On upgrade, exempt IDs are saved then marker is set.
    //
    // Marker values:
    //   "completed" -> one-time setup already performed
    //   "persisted" -> exempt IDs exist in DB and are loaded into cache on each run
    private void handleExemptMGs() {
        try {
            String configKey = "am.mg.exempt.haids";
            String markerValue = DBUtil.getGlobalConfigValue(configKey);

            // Any valid marker means the one-time setup already ran; only "persisted" needs the
            // IDs reloaded into the cache, which this class does on every run.
            if (SecurityUtil.isValid(markerValue)) {
                // Already bootstrapped
                if (markerValue.equals("persisted")) {
                    loadExemptMGsIntoCache();
                }
                return;
            }

            // Fresh install: nothing to exempt, lock immediately
            if (NmsUtil.isFreshStart()) {
                DBUtil.insertIntoGlobalConfig(configKey, "completed");
                return;
            }

            // In-place upgrade:
            // If exempt haids are found, save them as the baseline and mark as "persisted".
            // If not found, mark "completed" to prevent future baseline captures.
            boolean found = persistCriticalWarningMGs();
            // If persisting failed inside persistCriticalWarningMGs, it returns false and the
            // marker becomes "completed", so the baseline is never captured again.
            DBUtil.insertIntoGlobalConfig(configKey, found ? "persisted" : "completed");
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes18 :: handleExemptMGs() :: Exception : " + e.getMessage());
        } finally {
            // The loaded flag is set in finally, so it is true even when loading or persisting
            // threw.
            AMCacheHandler.mgRcaExemptLoaded = true;
        }
    }

    /**
     * Look for the unique monitor groups that have any critical/warning alerts in the Alert table,
     * persist all of the source ids in a single row in DB as comma separated string.
     * Return true if atleast one exempt monitor group was found & persisted.
     * i.e. If true, need to set the state to "persisted" so shall be able to reload from db.
     * Else set it to "completed" which won't perform any action.
     */
    private boolean persistCriticalWarningMGs() {
        ResultSet rs = null;
        StringJoiner haidCommaSep = new StringJoiner(",");
        boolean isDataFound = false;
        try {
            // Step 1: grab all of the HAIDS as comma separated string.
            rs = AMConnectionPool.executeQueryStmt("SELECT DISTINCT SOURCE FROM Alert WHERE CATEGORY IN ('17','18') AND SEVERITY IN (1,4)");
            while (rs.next()) {
                String haid = String.valueOf(rs.getLong("SOURCE"));
                haidCommaSep.add(haid);
                // IDs enter the cache as they are read, before anything is persisted, so a failure
                // in the tracker write leaves them cached for this run only.
                AMCacheHandler.MG_RCA_EXEMPT_HAIDS.add(haid);
                isDataFound = true;
            }
            // Step 2: Insert/Update the above results in TrackerUtil with key MGRCA.
            if (isDataFound) {
                // Module and module object are both "MGRCA"; loadExemptMGsIntoCache reads back the
                // same pair.
                TrackerUtil.insertOrUpdateMETrackDetails("MGRCA", haidCommaSep.toString(), "MGRCA");
                AMLog.debug("AMServicePackFixes18 :: persistCriticalWarningMGs() :: exempt monitor groups = " + haidCommaSep);
            }
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes18 :: persistCriticalWarningMGs() :: Exception : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return isDataFound;
    }

    /**
     * Load persisted exempt MG IDs from TrackerUtil into AMCacheHandler cache.
     */
    private void loadExemptMGsIntoCache() {
        try {
            String idsCsv = TrackerUtil.getMetrackDetailsValue("MGRCA", "MGRCA");
            if (idsCsv == null || idsCsv.trim().isEmpty()) {
                return;
            }
            // Entries are trimmed and empty ones skipped, so stray spaces or doubled commas such
            // as "1, ,2" yield just "1" and "2".
            for (String id : idsCsv.split(",")) {
                id = id.trim();
                if (!id.isEmpty()) {
                    AMCacheHandler.MG_RCA_EXEMPT_HAIDS.add(id);
                }
            }
            AMLog.debug("AMServicePackFixes18 :: loadExemptMGsIntoCache() :: loaded exempt monitor groups = " + idsCsv);
        } catch (Exception e) {
            AMLog.debug("AMServicePackFixes18 :: loadExemptMGsIntoCache() :: Exception : " + e.getMessage());
        }
    }

}
