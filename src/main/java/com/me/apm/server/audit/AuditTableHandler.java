/*
 * Creates a new audit table for a category once its current table is absent or has reached the
 * configured row limit, and records it in AM_AUDIT_CREATEDTABLES_INFO. run first loads the column
 * definitions for the detected database, then handles either the one category given to the
 * constructor or, when none was given, every category in AuditUtil.categoryList. The numbered
 * suffix comes from a global config counter, and AuditUtil's cached row counts are refreshed as a
 * side effect. Tables retired here get a LASTUSEDTIME that the monthly cleanup relies on to drop
 * them.
 */
package com.me.apm.server.audit;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.calvodex.appmanager.util.PrepopulationUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

public class AuditTableHandler extends Thread {

    /**
     * An empty string makes run handle all categories.
     */
    private String category = "";
    /**
     * Maps a category name to its column list for CREATE TABLE; run fills it before any table is
     * built, and it stays empty on a database other than PostgreSQL, SQL Server or MySQL, in which
     * case no table is created.
     */
    HashMap<String, String> createTableInfo = new HashMap<String, String>();

    public AuditTableHandler() {
    }

    public AuditTableHandler(String category) {
        this.category = category;
    }

    @Override
    public void run() {
        AMLog.audit("Audit Table Creation: Invoked.");
        try {
            loadCreatetableInfo();
            if ("".equals(category)) {
                for (String eachCategory : AuditUtil.categoryList) {
                    createTableForCategory(eachCategory);
                }
                // Boolean.getBoolean reads a JVM system property, not a config value; the registry
                // table is recorded for prepopulation only on the all-categories path.
                if(Boolean.getBoolean("isDataPrePopulationStart")) {
                    PrepopulationUtil.addEntryForPrepopulationModule("AM_AUDIT_CREATEDTABLES_INFO");
                }
            } else {
                createTableForCategory(category);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true when the current name ends in _0, when the row count reaches the configured
     * limit, or when any step throws; returns false when the count query yields no row or the
     * count is below the limit, caching that count in AuditUtil. E.g. a limit of 100000 with 99999
     * rows caches 99999 and returns false.
     */
    private boolean isNewtableRequired(String category) {
        StringBuilder query = new StringBuilder("SELECT COUNT(*) FROM ");
        ResultSet rs = null;
        try {
            String tableName = AuditUtil.getCurrentAuditTablename(category);
            // A _0 suffix is treated as no table yet, so no count query runs.
            if(tableName.endsWith("_0")) {
                return true;
            }
            query.append(tableName);
            rs = AMConnectionPool.executeQueryStmt(query.toString());
            if (!rs.next()) {
                return false;
            }
            int rowCount = rs.getInt(1);
            AMLog.audit("Audit Table Creation: Current Table:" + tableName + " Row Count:" + rowCount);
            if (rowCount < Integer.parseInt(DBUtil.getServerConfigValue("am.audit.tables.rowscount"))) {
                if ("MONITORGROUP".equals(category)) {
                    AuditUtil.row_Count_MonitorGroup = rowCount;
                } else {
                    AuditUtil.row_Count_Changes = rowCount;
                }
                return false;
            } else {
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return true;
    }

    /**
     * The lock is this handler object, so calls made through one instance are serialized.
     */
    private synchronized void createTableForCategory(String eachCategory) {
        PreparedStatement ps = null;
        PreparedStatement ps1 = null;
        try {
            String tableName = "";
            int tableSuffixCount = 0;
            long startauditid = 0;
            // Read before the new table exists, so this is the outgoing table whose LASTUSEDTIME
            // is stamped below.
            String currentTableName = AuditUtil.getCurrentAuditTablename(eachCategory);
            if (!isNewtableRequired(eachCategory)) {
                AMLog.audit("Audit Table Creation: Table already exists for Category:" + eachCategory);
                return;
            }
            AMLog.audit("Audit Table Creation: Table creation started for Category:" + eachCategory);
            if ("MONITORGROUP".equals(eachCategory)) {
                // E.g. a stored count of 4 yields AM_AUDIT_MG_5; the counter is saved only after
                // the table has been created.
                tableSuffixCount = Integer.parseInt(DBUtil.getGlobalConfigValue("audit.mg.tablecount")) + 1;
                tableName = "AM_AUDIT_MG_" + tableSuffixCount;
            } else {
                tableSuffixCount = Integer.parseInt(DBUtil.getGlobalConfigValue("audit.changes.tablecount")) + 1;
                tableName = "AM_AUDIT_CHANGES_" + tableSuffixCount;
            }
            if (!createTableInfo.containsKey(eachCategory)) {
                AMLog.audit("Audit Table Creation:No Create Statements were declared for category:" + eachCategory);
                return;
            }
            String createTableStmt = "CREATE TABLE " + tableName + "(" + createTableInfo.get(eachCategory) + ")";
            AMLog.audit("Audit Table Creation: Create Table Statement:" + createTableStmt);
            AMConnectionPool.executeUpdateStmt(createTableStmt);
            // Stamping LASTUSEDTIME marks the previous table as retired, which lets the cleanup
            // drop it once that time is older than its cutoff.
            ps1 = AMConnectionPool.getPreparedStatement("update AM_AUDIT_CREATEDTABLES_INFO set LASTUSEDTIME= ? where TABLENAME = ?");
            ps1.setLong(1, System.currentTimeMillis());
            ps1.setString(2, currentTableName);
            ps1.executeUpdate();
            if ("MONITORGROUP".equals(eachCategory)) {
                DBUtil.insertOrUpdateGlobalConfigValue("audit.mg.tablecount", String.valueOf(tableSuffixCount));
                AuditUtil.row_Count_MonitorGroup = 0;
                // The new table's first audit id is one past the last id handed out, and the
                // cached row count restarts at zero for the empty table.
                startauditid = AuditUtil.audit_monitorgroup_id + 1;
            } else {
                DBUtil.insertOrUpdateGlobalConfigValue("audit.changes.tablecount", String.valueOf(tableSuffixCount));
                AuditUtil.row_Count_Changes = 0;
                startauditid = AuditUtil.audit_changes_id + 1;
            }
            
            // LASTUSEDTIME is not set here, so the new table counts as in use until it is replaced
            // in turn.
            ps = AMConnectionPool.getPreparedStatement("insert into AM_AUDIT_CREATEDTABLES_INFO(CATEGORY,TABLENAME,CREATIONTIME,AUDITSTARTID) values(?,?,?,?)");
            ps.setString(1, eachCategory);
            ps.setString(2, tableName);
            ps.setLong(3, System.currentTimeMillis());
            ps.setLong(4, startauditid);
            ps.executeUpdate();
        }
        catch (Exception e) {
            // A failure stops the remaining steps for this category only; the loop in run still
            // moves on to the next one.
            e.printStackTrace();
        }
        finally {
            AMConnectionPool.closePreparedStatement(ps);
            AMConnectionPool.closePreparedStatement(ps1);
        }
    }

    /**
     * Chooses column types per database; only the PARAMS type differs, TEXT on PostgreSQL and
     * MySQL versus VARCHAR(MAX) on SQL Server.
     */
    private void loadCreatetableInfo() {
        if (DBQueryUtil.isPgsql()) {
            loadCreateAuditTablePGSQL();
        } else if (DBQueryUtil.isMssql()) {
            loadCreateAuditTableMSSQL();
        } else if (DBQueryUtil.isMysql()) {
            loadCreateAuditTableMYSQL();
        }
    }

    private void loadCreateAuditTableMYSQL() {
        createTableInfo.put("MONITORGROUP", "AUDITID BIGINT NOT NULL, USERNAME VARCHAR(100) NOT NULL, HOSTNAME VARCHAR(255),OPERATIONDONEFROM  VARCHAR(50), OPERATION INTEGER NOT NULL, RESOURCEID INTEGER,DESCRIPTION VARCHAR(255), COLLECTIONTIME BIGINT, PRIMARY KEY(AUDITID)");
        createTableInfo.put("CHANGES", "AUDITID BIGINT NOT NULL,USERNAME VARCHAR(100),ACCESSSEDHOST VARCHAR(255),OPERATIONID INTEGER NOT NULL,ID BIGINT,MESSAGE VARCHAR(300),PARAMS TEXT,MODIFIEDTIME BIGINT,PRIMARY KEY (AUDITID)");
    }

    private void loadCreateAuditTableMSSQL() {
        createTableInfo.put("MONITORGROUP", "AUDITID BIGINT NOT NULL, USERNAME VARCHAR(100) NOT NULL, HOSTNAME VARCHAR(255),OPERATIONDONEFROM  VARCHAR(50), OPERATION INTEGER NOT NULL, RESOURCEID INTEGER,DESCRIPTION VARCHAR(255), COLLECTIONTIME BIGINT, PRIMARY KEY(AUDITID)");
        createTableInfo.put("CHANGES", "AUDITID BIGINT NOT NULL,USERNAME VARCHAR(100),ACCESSSEDHOST VARCHAR(255),OPERATIONID INTEGER NOT NULL,ID BIGINT,MESSAGE VARCHAR(300),PARAMS VARCHAR(MAX),MODIFIEDTIME BIGINT,PRIMARY KEY (AUDITID)");
    }

    private void loadCreateAuditTablePGSQL() {
        createTableInfo.put("MONITORGROUP", "AUDITID BIGINT NOT NULL, USERNAME VARCHAR(100) NOT NULL, HOSTNAME VARCHAR(255),OPERATIONDONEFROM  VARCHAR(50), OPERATION INTEGER NOT NULL, RESOURCEID INTEGER,DESCRIPTION VARCHAR(255), COLLECTIONTIME BIGINT, PRIMARY KEY(AUDITID)");
        createTableInfo.put("CHANGES", "AUDITID BIGINT NOT NULL,USERNAME VARCHAR(100),ACCESSSEDHOST VARCHAR(255),OPERATIONID INTEGER NOT NULL,ID BIGINT,MESSAGE VARCHAR(300),PARAMS TEXT,MODIFIEDTIME BIGINT,PRIMARY KEY (AUDITID)");
    }
}
