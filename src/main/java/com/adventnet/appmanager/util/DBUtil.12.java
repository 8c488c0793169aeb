package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

/**
 * This class in utility class which return diff types of details from the database.
 * 		
 */
public final class DBUtil {

    public static HashMap type3Attributes = null;
   
    /**
     * This method will insert/update any configuration data in the db(in case if it is first time
     * otherwise it will udate the Host Config details ) and then will call CI rule
     *
     * @param confdetails Map which contain configuration data which have to be inserted into db.
     *
     * @param resid ResourceId of the resource for which the details should be inserted
     *
     * @param coltime Collectiontime when the data is collected.
     *
     * @param checkDiskInfo whether the keys of confdetails have to be mapped through type3Attributes.
     *
     */
    public static void insertHostConfigurationDetails(Map confdetails, int resid, long coltime, boolean checkDiskInfo) {
    	// confdetail holds the pending attribute-id to value pairs. Entries are removed as they
    	// match or replace a stored row, so after the scan it holds only attributes that still
    	// need a new row.
    	Map confdetail = new HashMap();
        ResultSet rs = null;
        PreparedStatement toinsert = null;
        PreparedStatement toupdate = null;
        boolean firsttime = true;
        String confvalue = null;
        String confkey = null;
        String query = null;
        HashMap<String, String> updatedDetailsMap = new HashMap();
        boolean updateCI = false;
        try {

            if (checkDiskInfo) {

                Set set = confdetails.entrySet();
                Iterator i = set.iterator();
                int l = 0;
                while (i.hasNext()) {
                    Map.Entry me = (Map.Entry) i.next();
                    String confkeys = (String) me.getKey();
 // Only keys present in type3Attributes are kept, stored under their mapped name. Other keys are
 // dropped. A null type3Attributes throws, and the outer catch absorbs it.
 if (type3Attributes.containsKey(confkeys)) {
                        confdetail.put((String) type3Attributes.get(confkeys), (String) confdetails.get(confkeys));
                        l++;

                    }

                }

            } else {
                // The map is cloned so the removals below leave the caller's map untouched. The
                // cast requires a HashMap, or the outer catch ends the method with nothing queued.
                confdetail = (HashMap) ((HashMap) confdetails).clone();

            }


            toinsert = AMConnectionPool.getConnection().prepareStatement("insert into AM_HOST_CONFIG_INFO (RESOURCEID,ATTRIBUTEID,CONFVALUE,LATEST,COLLECTIONTIME) values(?,?,?,1,?)");
            toupdate = AMConnectionPool.getConnection().prepareStatement("update AM_HOST_CONFIG_INFO set LATEST=0 where RESOURCEID=? and ATTRIBUTEID=? and COLLECTIONTIME=? and LATEST=1");

            query = "select * from AM_HOST_CONFIG_INFO where LATEST=1 and RESOURCEID=" + resid;

            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                long collectionTime = rs.getLong("COLLECTIONTIME");
                // This parse is outside the inner try, so a non-numeric ATTRIBUTEID ends the whole
                // scan through the outer catch.
                int attributeId = Integer.parseInt(rs.getString("ATTRIBUTEID"));
                // firsttime stays true only when the resource has no LATEST=1 rows at all.
                firsttime = false;
                try {

                    if ((rs.getString("ATTRIBUTEID") != null) && confdetail.containsKey(rs.getString("ATTRIBUTEID"))) {

                        // The comparison ignores case, so a value that differs only in letter case
                        // counts as unchanged and no new row is written.
                        if (String.valueOf(confdetail.get(rs.getString("ATTRIBUTEID"))).equalsIgnoreCase(rs.getString("CONFVALUE"))) {
                            confdetail.remove(rs.getString("ATTRIBUTEID"));
                        } else {

                            toupdate.setInt(1, resid);
                            toupdate.setInt(2, attributeId);
                            toupdate.setLong(3, collectionTime);
                            toupdate.addBatch();
                            
                            // The same reset is also passed to EnterpriseUtil as a literal
                            // statement.
                            EnterpriseUtil.addUpdateQueryToFile("update AM_HOST_CONFIG_INFO set LATEST=0 where RESOURCEID=" + resid + " and ATTRIBUTEID=" + attributeId + " and COLLECTIONTIME=" + collectionTime + " and LATEST=1");
						
                            updateCI = true;

                            confvalue = String.valueOf(confdetail.get(rs.getString("ATTRIBUTEID")));
                            confkey = rs.getString("ATTRIBUTEID");

                            // On MySQL, backslashes are doubled before binding. For example,
                            // C:\temp is stored as C:\\temp.
                            if (DBQueryUtil.getDBType().equals("mysql")) {
                                confvalue = FormatUtil.findReplace(confvalue, "\\", "\\\\");
                                confkey = FormatUtil.findReplace(confkey, "\\", "\\\\");
                            }

                            toinsert.setInt(1, resid);
                            toinsert.setInt(2, Integer.parseInt(confkey));
                            toinsert.setString(3, confvalue);
                            toinsert.setLong(4, coltime);
                            toinsert.addBatch();

                            // The attribute is removed so the insert loop below does not add it a
                            // second time.
                            confdetail.remove(rs.getString("ATTRIBUTEID"));
                            // The finally block splits this key on "_" and reads the resource id,
                            // then the attribute id, so the key must keep that shape.
                            updatedDetailsMap.put(getCacheKey(resid, attributeId), confvalue);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

            // Every attribute left here has no latest row and is inserted. On the first call that
            // is every entry.
            if (firsttime || (confdetail.size() > 0)) {
                Iterator it = confdetail.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pairs = (Map.Entry) it.next();
                    confkey = String.valueOf(pairs.getKey());
                    confvalue = String.valueOf(pairs.getValue());
                    if (DBQueryUtil.getDBType().equals("mysql")) {
                        confkey = FormatUtil.findReplace(confkey, "\\", "\\\\");
                        confvalue = FormatUtil.findReplace(confvalue, "\\", "\\\\");
                    }
                    toinsert.setInt(1, resid);
                    toinsert.setInt(2, Integer.parseInt(confkey));
                    toinsert.setString(3, confvalue);
                    toinsert.setLong(4, coltime);
                    toinsert.addBatch();
                    updatedDetailsMap.put(getCacheKey(resid, Integer.parseInt(confkey)), confvalue);
                }
                // This is also set when firsttime is true and confdetail is empty, so the first
                // call for a resource always schedules a CI update.
                updateCI = true;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        finally {
            // The update batch must run before the insert batch. The update matches on the old
            // row's COLLECTIONTIME, so if coltime equals it, running the inserts first would also
            // reset the new row to LATEST=0.
            try {
                toupdate.executeBatch();
                toupdate.clearBatch();
                toinsert.executeBatch();
                toinsert.clearBatch();
                // The cache is refreshed only after both batches ran. If either batch throws, the
                // cache is left alone and the statements below are not closed.
                for (Map.Entry<String, String> pair : updatedDetailsMap.entrySet()) {
                    String[] key = pair.getKey().split("_");
                    updateHostConfigAttrValueInCache(Long.parseLong(key[0]), Integer.parseInt(key[1]), pair.getValue());
                }
                AMConnectionPool.closeResultSet(rs);
                AMConnectionPool.closePreparedStatement(toinsert);
                AMConnectionPool.closePreparedStatement(toupdate);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The CI update depends only on whether a change was detected, not on whether the
            // batches succeeded.
            if (updateCI) {
                updateCIUsingScheduler(resid);
            } else {
                AMLog.logAddOnIntegration("DBUtil.insertHostConfigurationDetails(): No changes in Host Configuration details for resourceid : " + resid + ". Hence skipping CI update.");
            }
        }
    }
    /**
     * This method used to get all the table names of the APM database schema, in lower case.
     *
     * @return List of the table names, or null if the database name is not available.
     *
     */
    public static List<String> getAPMTablesFromSchema() {
        ResultSet rs = null;
        List<String> aListTables = null;
        try {
            String dataBaseName = getDatabaseName();
            // Returns null rather than an empty list when the database name is unknown.
            if (dataBaseName == null || dataBaseName.length() == 0) {
                return aListTables;
            }
            aListTables = new ArrayList<String>();
            // For other database types this default query is not filtered by schema, so it lists
            // tables from every schema.
            String allTablesQuery = "SELECT table_name FROM information_schema.tables";
            if (DBQueryUtil.isPgsql()) {
                allTablesQuery = "SELECT TABLE_NAME FROM information_schema.tables where TABLE_SCHEMA='public' and lower(TABLE_CATALOG)='" + dataBaseName.toLowerCase() + "' order by TABLE_NAME";
            } else if (DBQueryUtil.isMysql()) {
                allTablesQuery = "SELECT TABLE_NAME FROM information_schema.tables where lower(TABLE_SCHEMA)='" + dataBaseName.toLowerCase() + "' order by TABLE_NAME";
            } else if (DBQueryUtil.isMssql()) {
                allTablesQuery = "SELECT TABLE_NAME FROM information_schema.tables where lower(TABLE_CATALOG)='" + dataBaseName.toLowerCase() + "' order by TABLE_NAME";
            }
            rs = AMConnectionPool.executeQueryStmt(allTablesQuery);
            while (rs.next()) {
                // Names are trimmed and lower-cased so callers can compare them without regard to
                // case.
                String s1 = rs.getString(1).trim();
                s1 = s1.toLowerCase();
                aListTables.add(s1);
            }
        } catch (Exception ex) {
            AMLog.debug("DBUti:Error while getting the APM tables from information schema  " + ex.toString());
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return aListTables;
    }

    public static void updateType(String monitorType, String tableName, Integer[] resourceIDs) {
        PreparedStatement updateMO = null;
        // For example, monitorType "Foo" and tableName "DISK" give "Foo_DISK_ROW".
        String resType = monitorType + "_" + tableName + "_" + "ROW";

        try {
            String updateMOQuery = "UPDATE AM_ManagedObject set TYPE=? WHERE RESOURCEID=?";

            updateMO = AMConnectionPool.getConnection().prepareStatement(updateMOQuery);
            // Each element is unboxed, so a null id throws and no rows are updated.
            for (int resId : resourceIDs) {
                updateMO.setString(1, resType);
                updateMO.setInt(2, resId);
                updateMO.addBatch();
            }
            updateMO.executeBatch();
            updateMO.clearBatch();
            
        } catch (Exception ee) {
            ee.printStackTrace();
            AMLog.debug("DBUtil : Exception while updating AM_ManagedObject");
        }
        finally {
            try {
                updateMO.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static String truncatePGSQLTableNameToMaxAllowedSize(String tableName) {
        // 63 is the PostgreSQL identifier length limit. Names for other databases are returned
        // unchanged.
        if (tableName != null && tableName.length() > 63 && DBQueryUtil.isPgsql()) {
            tableName = tableName.substring(0, 63);
        }
        return tableName;
    }

    public static boolean isTableExists(String tableName) {
        // skipError defaults to true, so a lookup failure reports the table as existing.
        return isTableExists(tableName, true);
    }

    public static boolean isTableExists(String tableName, boolean skipError) {
        boolean isExist = false;
        PreparedStatement ps = null;
        ResultSet rs = null;
        // This matches the name in any schema, ignoring case.
        String query = "SELECT TABLE_NAME from INFORMATION_SCHEMA.TABLES where lower(TABLE_NAME)=?";
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, tableName.trim().toLowerCase());
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                isExist = true;
            }
        } catch (Exception e) {
            // With skipError, an error counts as "exists". Without it, the method returns false.
            if (skipError) {
                isExist = true;
                AMLog.debug("DBUtil :: isTableExists : Exception occur in finding table from Information_Schema with error : " + e.getMessage());
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return isExist;
    }

    public static String getDatabaseName() {
        String dataBaseName = null;
        try {
            // The method is found by reflection and is static, so the invoke target is ignored.
            // Any Throwable gives null.
            dataBaseName = (String) Class.forName("com.adventnet.appmanager.server.framework.AMAutomaticPortChanger").getMethod("getDatabaseName").invoke(new Object[]{});
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return dataBaseName;
    }

    public static Properties getCredentialColumnsForConf(ArrayList<String> args) {
        Properties returnProps = new Properties();
        try {
            for (String eachArg : args) {
                // The stored value is the argument itself in its own case. For example, "UserName"
                // gives USERNAME=UserName.
                if (eachArg.equalsIgnoreCase("username")) {
                    returnProps.setProperty("USERNAME", eachArg);
                } else if (eachArg.equalsIgnoreCase("password")) {
                    returnProps.setProperty("PASSWORD", eachArg);
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return returnProps;
    }

    public static Properties getAMHostInfo(String resourceid) {
        Properties hostProps = new Properties();
        String mode = null;
        ResultSet rs = null;
        String detailsquery = "SELECT *," + DBQueryUtil.decodeToString("SNMPCOMMUNITY") + " AS SNMPCOMMUNITYSTRING, " + DBQueryUtil.decodeBytes("AUTHPASSWORD") + " AS AUTHPASSWORDSTRING, " + DBQueryUtil.decodeBytes("PRIVPASSWORD") + " AS PRIVPASSWORDSTRING" +
                " FROM AM_HOSTINFO WHERE RESOURCEID=" + Long.parseLong(resourceid);
        try {
            rs = AMConnectionPool.executeQueryStmt(detailsquery);
            if (rs.next()) {
                mode = rs.getString("MODE");
                // Properties rejects null values, so a NULL MODE, TIMEOUT or v3 column throws
                // NullPointerException out of this method.
                hostProps.setProperty("MODE", mode);
                hostProps.setProperty("SNMPPORT", String.valueOf(rs.getInt("SNMPPORT")));
                String snmpVersion = rs.getString("SNMPVERSION");
                // Only "v3" copies the USM fields. Any other or missing version is reported as v2
                // with the community string.
                if (snmpVersion != null && snmpVersion.equalsIgnoreCase("v3")) {
                    hostProps.setProperty("SNMPVERSION", snmpVersion);
                    hostProps.setProperty("SNMPUserName", rs.getString("USERNAME"));
                    hostProps.setProperty("contextName", rs.getString("CONTEXTNAME"));
                    hostProps.setProperty("securityLevel", rs.getString("SECURITYLEVEL"));
                    hostProps.setProperty("authProtocol", rs.getString("AUTHPROTOCOL"));
                    hostProps.setProperty("privProtocol", rs.getString("PRIVPROTOCOL"));
                    // On PostgreSQL the decoded passwords arrive as bytes and are turned into text
                    // with the platform default charset.
                    if (DBQueryUtil.isPgsql()) {
                        if (rs.getBytes("AUTHPASSWORDSTRING") != null) {
                            hostProps.setProperty("authPassword", new String(rs.getBytes("AUTHPASSWORDSTRING")));
                        }
                        if (rs.getBytes("PRIVPASSWORDSTRING") != null) {
                            hostProps.setProperty("privPassword", new String(rs.getBytes("PRIVPASSWORDSTRING")));
                        }
                    } else {
                        hostProps.setProperty("authPassword", rs.getString("AUTHPASSWORDSTRING"));
                        hostProps.setProperty("privPassword", rs.getString("PRIVPASSWORDSTRING"));
                    }
                } else {
                    hostProps.setProperty("SNMPVERSION", "v2");
                    hostProps.setProperty("SNMPCOMMUNITY", rs.getString("SNMPCOMMUNITYSTRING"));
                }

                hostProps.setProperty("TELNETPORT", String.valueOf(rs.getInt("TELNETPORT")));
                hostProps.setProperty("port", String.valueOf(rs.getInt("TELNETPORT")));
                hostProps.setProperty("TIMEOUT", rs.getString("TIMEOUT"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return hostProps;
    }

    public static Properties getXenResourcePoolDetailsForHaid(String resourceId) {
        // Stays null unless the id is a group with GROUPTYPE 1013.
        Properties poolProps = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        String query = "SELECT RESOURCENAME, DISPLAYNAME, DESCRIPTION, DCSTARTED, GROUPTYPE FROM AM_ManagedObject,AM_HOLISTICAPPLICATION WHERE AM_ManagedObject.RESOURCEID=AM_HOLISTICAPPLICATION.HAID AND AM_ManagedObject.RESOURCEID=? AND GROUPTYPE='1013'";
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, Long.parseLong(resourceId));
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                poolProps = new Properties();
                poolProps.setProperty("RESOURCENAME", rs.getString(1));
                poolProps.setProperty("DISPLAYNAME", rs.getString(2));
                String description = rs.getString(3);
                // The literal "null" is treated like SQL NULL, matching the text that
                // getPropertiesList stores for NULL columns.
                poolProps.setProperty("DESCRIPTION", ((description == null) || description.equals("null")) ? "" : description);
                poolProps.setProperty("DCSTARTED", rs.getString(4));
                poolProps.setProperty("GROUPTYPE", rs.getString(5));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return poolProps;
    }

    /**
     * Generate the ArrayList of the prepared statement passed to it, and
     * every value is Properties object and every property is
     * column name and it's value pair.
     *
     * @param ps SELECT statement which need to be executed.
     *
     * @return ArrayList contain the row as Properties object.
     *
     */
    public static ArrayList getPropertiesList(PreparedStatement ps) {
        AMConnectionPool.getInstance();
        ResultSet set = null;
        ArrayList v = new ArrayList();
        try {
            set = AMConnectionPool.executeQuery(ps);
            ResultSetMetaData metadata = set.getMetaData();
            int columncount = metadata.getColumnCount();
            String[] columnNames = new String[columncount];
            // JDBC columns are numbered from 1. If two columns share a name, the later value
            // overwrites the earlier one in each row.
            for (int i = 1; i <= columnNames.length; i++) {
                columnNames[i - 1] = metadata.getColumnName(i);
            }
            while (set.next()) {
                Properties row = new Properties();
                for (int i = 1; i <= columncount; i++) {
                    String name = set.getString(i);
                    // Properties cannot hold null, so SQL NULL is stored as the string "null".
                    if (name == null) {
                        name = "null";
                    }
                    row.setProperty(columnNames[i - 1], name);
                }
                v.add(row);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            // The caller's statement is closed here, so it cannot be run again.
            AMConnectionPool.closeResultSetandPrepStmt(set, ps);
        }
        return v;
    }

    /**
     * Generate the ArrayList of the query passed to it, and
     * every value is Properties object and every property is
     * column name and it's value pair.
     *
     * @param query SELECT query which need to be executed.
     *
     * @return ArrayList contain the row as Properties object.
     *
     */
    public static ArrayList getPropertiesList(String query) {
        AMConnectionPool.getInstance();
        ResultSet set = null;
        ArrayList v = new ArrayList();
        try {
            set = AMConnectionPool.executeQueryStmt(query);
            ResultSetMetaData metadata = set.getMetaData();
            int columncount = metadata.getColumnCount();
            String[] columnNames = new String[columncount];
            for (int i = 1; i <= columnNames.length; i++) {
                columnNames[i - 1] = metadata.getColumnName(i);
            }
            while (set.next()) {
                Properties row = new Properties();
                for (int i = 1; i <= columncount; i++) {
                    String name = set.getString(i);
                    if (name == null) {
                        name = "null";
                    }
                    row.setProperty(columnNames[i - 1], name);
                }
                v.add(row);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            try {
                // Only the result set is closed here. If the query failed, set is null and this
                // close throws, which the catch absorbs.
                set.close();
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
        return v;

    }

    
    public static ArrayList<String> getReportEnabledAttributes(ArrayList attributeIds) {
        ArrayList<String> reportsEnabledIds = new ArrayList<String>();
        StringBuilder attributesBuilder = new StringBuilder();
        try {
            for (int i = 0; i < attributeIds.size(); i++) {
                // Each id is passed through AMSecurityUtil.getLongArrayasString and followed by a
                // comma.
                attributesBuilder.append(AMSecurityUtil.getLongArrayasString("" + attributeIds.get(i))).append(",");
            }
            // substring drops the trailing comma. An empty attributeIds gives substring(0, -1),
            // which throws, so an empty list is returned.
            reportsEnabledIds = getRowsForSingleColumn("select ATTRIBUTEID from AM_ATTRIBUTES_EXT where ATTRIBUTEID IN (" + attributesBuilder.toString().substring(0, attributesBuilder.length() - 1) + ") and REPORTS_ENABLED=1 and ISARCHIVEING=1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reportsEnabledIds;
    }

     public static Properties getAnyConditionValueForAttributes(ArrayList attributeIds) {
        Properties props = new Properties();
        try {
            Vector ids = new Vector(attributeIds);
            // Rows whose ANYCONDITIONVALUE is 1 are left out. If a RESOURCEID repeats, the last
            // row wins.
            ArrayList<ArrayList> configuredIds = DBUtil.getRows("select RESOURCEID,ANYCONDITIONVALUE from AM_RCARULESMAPPER where " + getCondition("ATTRIBUTE", ids) + " and ANYCONDITIONVALUE <> 1");
            for (ArrayList<String> configuredId : configuredIds) {
                props.setProperty(configuredId.get(0), configuredId.get(1));
            }                                                                                        
        } catch (Exception e) {
            e.printStackTrace();
        }
        return props;
    }

    public static void updateAnyConditionValueForAttributes(Properties props){
        PreparedStatement ps = null;
        try {
             ps = AMConnectionPool.getPreparedStatement("update AM_RCARULESMAPPER set ANYCONDITIONVALUE = ? where RESOURCEID = ?");
             // keys() skips default properties. Both key and value must parse as int, or the batch
             // is abandoned before it runs.
             for (Enumeration enumKeys = props.keys(); enumKeys.hasMoreElements();){
                String key = (String) enumKeys.nextElement();
                ps.setInt(1, Integer.parseInt(props.getProperty(key)));
                ps.setInt(2, Integer.parseInt(key));
                ps.addBatch();
            }
            // An empty props never executes the statement.
            if(!props.isEmpty()){
                AMConnectionPool.executeBatch(ps);
            }
       } catch (Exception e) {
            e.printStackTrace();
        }
        finally{
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
}
