package com.adventnet.appmanager.server.confmonitor;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.confparser.ConfMonitorParserAPI;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.util.NmsUtil;

/**
 * Moves monitor types that were built in (a row of AM_ManagedResourceType but none of
 * AM_MONITOR_TYPES) to their conf (XML defined) form when MonitorsAdder loads their conf file, and
 * runs the one-time conf data fixes of ConfMigrationUtil. Each migrated type is marked in
 * AM_GLOBALCONFIG so it is moved once.
 */
public class ConfMonitorMigration {

    private static final String INIT_KEY = "conf.monitor.migration.initialized";

    private final ConfMigrationUtil migrationUtil = new ConfMigrationUtil();

    /** The AM_GLOBALCONFIG key set once the type has been migrated. */
    public static String getMigrationGlobalConfigKey(String monitorType) {
        return "conf.monitor.migration." + monitorType;
    }

    /** Whether the type still stands as a built-in type (not yet migrated to its conf form). */
    public static boolean isMigrationNeededForType(String monitorType) {
        // A null type, or one already marked as migrated, needs nothing. The global config check
        // comes first, which skips the query.
        if (monitorType == null || DBUtil.hasGlobalConfigValue(getMigrationGlobalConfigKey(monitorType))) {
            return false;
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // True only if the type exists as a built-in resource type and has no AM_MONITOR_TYPES
            // row yet.
            ps = AMConnectionPool.getPreparedStatement("SELECT RESOURCETYPEID FROM AM_ManagedResourceType WHERE RESOURCETYPE=? AND RESOURCETYPE NOT IN (SELECT TYPENAME FROM AM_MONITOR_TYPES)");
            ps.setString(1, monitorType);
            rs = AMConnectionPool.executeQuery(ps);
            return rs.next();
        } catch (Exception e) {
            AMLog.debug("ConfMonitorMigration :: isMigrationNeededForType(" + monitorType + ") : " + e.getMessage());
            // A query failure counts as no migration needed, so the type keeps its built-in form
            // until a later check succeeds.
            return false;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /** The one-time conf data fixes, run on the first start of an upgraded installation. */
    public void initConfMonitorMigration() {
        // INIT_KEY makes these fixes run once per installation.
        if (DBUtil.hasGlobalConfigValue(INIT_KEY)) {
            return;
        }
        try {
            // A fresh start has no old data to fix, so only the key is written.
            if (!NmsUtil.isFreshStart()) {
                migrationUtil.updateRawtypes();
                migrationUtil.removeOldCleanupEntries();
                migrationUtil.updateUUIDinConfTable();
                migrationUtil.insertAttributesArchivalEntries();
            }
            // Written only after all fixes succeed, so an exception means every fix runs again on
            // the next start.
            DBUtil.insertIntoGlobalConfig(INIT_KEY, "true");
        } catch (Exception e) {
            AMLog.debug("ConfMonitorMigration :: initConfMonitorMigration : " + e.getMessage());
            e.printStackTrace();
        }
    }

    /** Drops the built-in type's definition so that the conf type is created under the same name. */
    public void deleteExistingMonitorType(String monitorType) {
        PreparedStatement ps = null;
        try {
            // Removes every row of that name. Errors are only logged, so the caller cannot tell
            // whether the rows are gone.
            ps = AMConnectionPool.getPreparedStatement("DELETE FROM AM_ManagedResourceType WHERE RESOURCETYPE=?");
            ps.setString(1, monitorType);
            ps.executeUpdate();
            AMLog.info("ConfMonitorMigration :: deleteExistingMonitorType : built-in type " + monitorType + " removed for its conf form");
        } catch (Exception e) {
            AMLog.debug("ConfMonitorMigration :: deleteExistingMonitorType(" + monitorType + ") : " + e.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /** Copies the existing monitors' settings of the type into its conf argument tables. */
    public void migrateResourceConfiguration(ConfMonitorParserAPI parser, String subgroup) {
        // Only these three types carry settings across; any other type is just logged.
        String monitorType = parser.getTypeDescription().getProperty("MonitorName");
        if ("SYBASE-DB-server".equals(monitorType)) {
            migrationUtil.migrateSybaseConfig();
        } else if ("IIS-server".equals(monitorType)) {
            migrationUtil.migrateIISServerArguments();
        } else if ("RBM".equals(monitorType)) {
            migrationUtil.migrateRBMScriptArguments();
        } else {
            AMLog.debug("ConfMonitorMigration :: migrateResourceConfiguration : no configuration to carry over for " + monitorType + " (" + subgroup + ")");
        }
    }

    /** Renames the existing child monitors of the type to the row types of its conf tables. */
    public void updateChildMOs(ConfMonitorParserAPI parser, String monitorType) throws Exception {
        ArrayList<String> childTypes = new ArrayList<String>();
        ArrayList tables = parser.getTableAttributes();
        // A null list from the parser is treated as empty by the check in the loop condition.
        for (int i = 0; tables != null && i < tables.size(); i++) {
            String tableName = (String) ((HashMap) tables.get(i)).get("NAME");
            // Tables without a NAME are skipped, so they rename no child monitors.
            if (tableName != null) {
                childTypes.add(tableName);
            }
        }
        // With no named tables the child monitors are left as they are.
        if (!childTypes.isEmpty()) {
            migrationUtil.updateChildMOs(parser, monitorType, childTypes);
        }
    }
}
