/*
 * Stores named counters in AM_METRACK_TOUCHPOINTS_DATA, one row per server id, module and name,
 * and reads them back summed across servers. Writes go through insertOrUpdateCountforMetrack,
 * which first looks up the current row with getMetrackValue and then either inserts or updates it.
 * On a managed server those inserts and updates are also passed to
 * EnterpriseUtil.addUpdateQueryToFile with the query, its parameters as strings and their type
 * names in matching order. Every method logs and swallows its exceptions, so callers get no
 * failure signal, and each closes its statement in finally.
 */
package com.calvodex.metrack.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public class APMTouchpointsTrackerUtil {

    /**
     * Server id used for the admin server's rows; other servers use their own resource id, see
     * getServerId.
     */
    private static final long ADMIN_SERVER_ID = 1;

    /**
     * The string values are what gets stored in the MODULE column and passed as moduleName.
     */
    public static enum Modules {
        RUM_ONBOARDING("RUMOnboarding"),
        DOMAIN_DISCOVERY("DomainDiscovery");

        private final String moduleName;

        Modules(String name) {
            this.moduleName = name;
        }

        public String getValue() {
            return this.moduleName;
        }
    }

    /**
     * Long.parseLong is not guarded here, so a resource id that is not a number after trimming
     * raises NumberFormatException to the caller.
     */
    public static long getServerId() {
        //If admin server then serverid =1
        if(EnterpriseUtil.isAdminServer()) {
            return ADMIN_SERVER_ID;
        }
        // If managed server then serverId = resource id of the distributed APM.
        return Long.parseLong(EnterpriseUtil.getDistributedStartResourceId().trim());
    }
    /**
     * Adds to or overwrites a counter. Example: with a stored value of 5 and value 3, updateCount
     * true stores 8 and false stores 3; with no row, 3 is inserted whatever updateCount is.
     */
    public static void insertOrUpdateCountforMetrack(long id,String moduleName,String name, long value,boolean updateCount) {
        PreparedStatement ps = null;
        try {
            long oldValue = getMetrackValue(id,moduleName,name);
            // -1 is what getMetrackValue returns both when no row matches and when its query
            // fails, so either case leads to an insert.
            if ( oldValue == -1) {
                insertMetrackData(id,moduleName,name,value);
            }
            else {
                if(updateCount) {
                    value += oldValue;
                }
                String query = "UPDATE AM_METRACK_TOUCHPOINTS_DATA SET VALUE=? WHERE SERVERID=? AND MODULE=? AND NAME=?";
                ps = AMConnectionPool.getPreparedStatement(query);
                ps.setLong(1, value);
                ps.setLong(2, id);
                ps.setString(3, moduleName);
                ps.setString(4, name);
                AMConnectionPool.executeUpdateStmt(ps);
                // The params and dataType arrays follow the order of the placeholders in the
                // query, so they must stay aligned with it if the query changes.
                if (EnterpriseUtil.isManagedServer()) {
                    String[] params = new String[]{String.valueOf(value), String.valueOf(id), moduleName, name};
                    String[] dataType = new String[]{"long", "long", "string", "string"};
                    EnterpriseUtil.addUpdateQueryToFile(query, params, dataType);
                }
            }
        }
        catch (Exception ex) {
            AMLog.logTrackerInfo("APMTouchpointsTrackerUtil :: insertOrUpdateCountforMetrack() :: Exception occured while insert or update value for "+ name +"" + "  key in AM_METRACK_TOUCHPOINTS_DATA table. Error Message: "+ ex.getMessage());
            ex.printStackTrace();
        }
        finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Returns the first matching row's VALUE, or -1 when there is no row or the lookup throws.
     */
    public static long getMetrackValue(long id,String moduleName,String name) {
        long toreturn = -1;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String query = "SELECT VALUE FROM AM_METRACK_TOUCHPOINTS_DATA WHERE SERVERID=? AND MODULE=? AND NAME=?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, id);
            ps.setString(2, moduleName);
            ps.setString(3, name);
            rs = AMConnectionPool.executeQuery(ps);
            if(rs.next()) {
                toreturn = rs.getLong("VALUE");
            }
        }
        catch(Exception e){
            AMLog.logTrackerInfo("APMTouchpointsTrackerUtil :: getMetrackValue() :: An exception occurred while getting value for the name: "+ name + " for the Module: "+ moduleName +" in the AM_METRACK_TOUCHPOINTS_DATA table. Error Message: " + e.getMessage());
            e.printStackTrace();
        }
        finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return toreturn;
    }

    public static void insertMetrackData(long id,String moduleName,String name, long value) {
        PreparedStatement ps = null;
        try {
            // Rows with a null or empty module or name are silently skipped; the server id is not
            // checked.
            if (StringUtils.isNotEmpty(moduleName) && StringUtils.isNotEmpty(name)) {
                String query = "INSERT INTO AM_METRACK_TOUCHPOINTS_DATA(SERVERID,MODULE,NAME,VALUE) " +
                        "VALUES(?,?,?,?)";
                ps = AMConnectionPool.getPreparedStatement(query);
                ps.setLong(1, id);
                ps.setString(2, moduleName);
                ps.setString(3, name);
                ps.setLong(4, value);
                AMConnectionPool.executeUpdateStmt(ps);
                if (EnterpriseUtil.isManagedServer()) {
                    String[] params = new String[]{String.valueOf(id), moduleName, name, String.valueOf(value)};
                    String[] dataType = new String[]{"long", "string", "string", "long"};
                    EnterpriseUtil.addUpdateQueryToFile(query, params, dataType);
                }
            }
        }
        catch (Exception ex) {
            AMLog.logTrackerInfo("APMTouchpointsTrackerUtil :: insertMetrackData() :: An exception occurred while inserting the name: " + name + " :: in the AM_METRACK_TOUCHPOINTS_DATA table. Error Message: "+ ex.getMessage());
            ex.printStackTrace();
        }
        finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Zeroes the counter for every name and every server id in the module; no row is created for a
     * module that has none yet.
     */
    public static void resetCountForMetrack(String moduleName)  {
        PreparedStatement ps = null;
        try {
            if (StringUtils.isNotEmpty(moduleName)) {
                String query = "UPDATE AM_METRACK_TOUCHPOINTS_DATA SET VALUE=? WHERE MODULE=?";
                ps = AMConnectionPool.getPreparedStatement(query);
                ps.setLong(1, 0);
                ps.setString(2, moduleName);
                AMConnectionPool.executeUpdateStmt(ps);
            }
        }
        catch (Exception ex) {
            AMLog.logTrackerInfo("APMTouchpointsTrackerUtil :: resetCountForMetrack() :: An exception occurred while updating the module: "+ moduleName + " :: in the AM_METRACK_TOUCHPOINTS_DATA table. Error Message: "+ ex.getMessage());
            ex.printStackTrace();
        }
        finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Fills the caller's Properties with one entry per NAME whose value is the decimal sum of
     * VALUE over all servers for that module; an existing key with the same name is overwritten
     * and other keys are left alone. Example: rows (1, A, 4) and (2, A, 6) give A=10.
     */
    public static void getTouchPointsCountData(Properties props, String module) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String query = "SELECT NAME, SUM(VALUE) AS VALUE FROM AM_METRACK_TOUCHPOINTS_DATA WHERE MODULE=? GROUP BY NAME";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, module);
            rs= AMConnectionPool.executeQuery(ps);
            while(rs.next()) {
                String name= rs.getString("NAME");
                // JDBC getLong gives 0 when the sum is SQL NULL.
                long value = rs.getLong("VALUE");
                props.setProperty(name, String.valueOf(value));
            }
        }
        catch (Exception ex) {
            AMLog.logTrackerInfo("APMTouchpointsTrackerUtil :: getTouchPointsCountData() :: Exception while getting count data :: Error Message: "+ ex.getMessage());
            ex.printStackTrace();
        }
        finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }
}
