package com.adventnet.appmanager.server.confmonitor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerInetAddress;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import org.joor.Reflect;

public class ConfMonitorUtil {

    /**
     * Returns the first table name for the attribute within the time range, or "" when none is
     * found or the lookup fails.
     */
    public String getDataTableForGivenID(String attributeID, long startTime, long endTime) {
        String tableName = "";
        try{
            HashMap tablesPrefixMap = this.getTablesForAttribute(attributeID, startTime, endTime);

            Iterator prefixes = tablesPrefixMap.keySet().iterator();

            while(prefixes.hasNext()){
                String tablePrefix = (String) prefixes.next();
                try {
                    // Only the first prefix the iterator yields is consulted. If its list is
                    // empty, "" is returned without looking at other prefixes.
                    ArrayList dbtables = (ArrayList) tablesPrefixMap.get(tablePrefix);
                    if (!dbtables.isEmpty()) {
                        tableName = (String) dbtables.get(0);
                    }
                    return tableName;
                } catch (Exception ex) { ex.printStackTrace(); }
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        return tableName;
    }

    

    public boolean isDiscoverySupported(String resourceType) {
        Properties discoverPageUIDetails = ConfMonitorConfiguration.getInstance().getTypeDescription(resourceType);
        // A missing type description counts as unsupported. The flag matches "YES" in any letter
        // case.
        boolean isDiscoverySupported = discoverPageUIDetails != null && discoverPageUIDetails.getProperty("DISCOVERY-SUPPORTED").equalsIgnoreCase("YES");
        return isDiscoverySupported;
    }

    /**
     * Reconciles each attribute's database column type with its configured type in every table
     * that stores it, using ALTER syntax specific to PostgreSQL, MySQL or SQL Server.
     */
    public static void updateDataType(String monType) {
        HashMap<String,String> attrlist = ConfMonitorConfiguration.getInstance().getDataType(monType);
        if (attrlist == null || attrlist.isEmpty()) return;

        HashMap attridvsrestype = new HashMap();
        boolean isTabular = false;

        String tName = "";

        for (String key : attrlist.keySet()) {//For each attribute
            ResultSet rs = null;
            isTabular = false;//Initializes isTabular to false

            // Resolves which tabular table holds the attribute. The labelled break leaves the
            // block at the first table whose STRINGIDS list contains the key.
            attrLookup:{ //Lookup for attribute's TableName
                if(attridvsrestype.containsKey(key))
                    break attrLookup;
                try {
                    ArrayList tablesList = ConfMonitorConfiguration.getInstance().getTablesList(monType);
                    if (tablesList != null && !tablesList.isEmpty()) {
                        for (Object tableMap : tablesList) {
                            HashMap table = (HashMap) tableMap;
                            ArrayList stringAttrID = (ArrayList) table.get("STRINGIDS");
                            if (stringAttrID.contains(key)) {
                                attridvsrestype.put(key, table.get("NAME"));
                                isTabular = true;
                                break attrLookup;//Resolved; get out of Lookup
                            }
                        }
                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }//Lookup ends here

            if (isTabular) {
                    tName = attridvsrestype.get(key).toString();
            }

            String[] attr_details = DBUtil.getAttributeDetails(key);
            ArrayList tables = new ArrayList();
            tables = getListOfTablesToAlter(monType,tName);


            String column_name = null;

            try {
                int index = 0;
                int colSize = 0;
                String old_datatype = null;
                try{
                column_name = AMSecurityUtil.matchTableNamePattern(attr_details[4].toString());
                // Names that fail the pattern check are never put into SQL; the attribute is
                // skipped.
                if(column_name == null) {
                    AMLog.debug("ConfMonitorUtil.updateDataType() :: Failed to update the datatype since column name has invalid characters :: "+attr_details[4].toString());
                    continue;
                }
                // Only the first listed table is read to learn the current type, and one row is
                // enough because only the result metadata is used.
                String q4 = "select " + DBQueryUtil.getSpecialCharToAppend() + column_name + DBQueryUtil.getSpecialCharToAppend()+ " from " + tables.get(0).toString();
                q4 = DBQueryUtil.getTopNValues(q4, 1);
                rs = AMConnectionPool.executeQueryStmt(q4);
                try{old_datatype = rs.getMetaData().getColumnTypeName(1);}
                finally {
                    AMConnectionPool.closeResultSet(rs);
                    rs=null;
                }
                }
                catch(Exception exc){
                    exc.printStackTrace();
                }
                int cnt = 0;
                String temp_col = null;
                // Size is compared only when both the configured type and the current column are
                // varchar. Any other pair is compared by type name, for example "int4" against
                // "bigint".
                if (attrlist.get(key).toString().toLowerCase().indexOf("varchar") >= 0 && old_datatype != null && old_datatype.equalsIgnoreCase("varchar")) {
                    //Compare varchar columns by size: read the current display size of the column
                    String temp = tables.get(0).toString();
                    String q3 = "select " + DBQueryUtil.getSpecialCharToAppend() + column_name + DBQueryUtil.getSpecialCharToAppend() + " from " + temp;
                    q3 = DBQueryUtil.getTopNValues(q3, 1);
                    rs = AMConnectionPool.executeQueryStmt(q3);
                try {colSize = rs.getMetaData().getColumnDisplaySize(1);}
                finally {
                    AMConnectionPool.closeResultSet(rs);
                    rs=null;
                }

                    // For varchar targets only the length is compared. "varchar(255)" yields
                    // "255", and a current column of display size 100 turns old_datatype into
                    // "100", so the mismatch triggers the alter.
                    temp_col = attrlist.get(key).substring(attrlist.get(key).indexOf("(") + 1, attrlist.get(key).indexOf(")"));
                    old_datatype= Integer.toString(colSize);
                } else {
                    temp_col = attrlist.get(key);
                }
                //Alter needed only when the previous datatype is different
                if (old_datatype != null && !old_datatype.equalsIgnoreCase(temp_col)) { //if old and new datatype is not equal
                    // The index cnt advances inside each dialect branch and in the missing-table
                    // branch, so every branch that builds q2 has to keep its own cnt++ or the loop
                    // never moves on to the next table.
                    while (cnt < tables.size()) {
                        String skippedTable = tables.get(cnt).toString();
                        String q2;
                        // Tables that do not exist are skipped rather than altered, so one absent
                        // table does not stop the others.
                        if (DBUtil.isTableExists(skippedTable)) {
                            q2 = "";
                            if (DBQueryUtil.isPgsql()) {
                                q2 = "ALTER TABLE " + tables.get(cnt++) + " ALTER COLUMN " + DBQueryUtil.getSpecialCharToAppend() + column_name + DBQueryUtil.getSpecialCharToAppend() + " type " + attrlist.get(key);
                            } else if (DBQueryUtil.isMysql()) {
                                q2 = "ALTER TABLE " + tables.get(cnt++) + " MODIFY " + DBQueryUtil.getSpecialCharToAppend() + column_name + DBQueryUtil.getSpecialCharToAppend() + (String) attrlist.get(key);
                            } else if (DBQueryUtil.isMssql()) {
                                q2 = "ALTER TABLE " + tables.get(cnt++) + " ALTER COLUMN " + DBQueryUtil.getSpecialCharToAppend() + column_name + DBQueryUtil.getSpecialCharToAppend() + attrlist.get(key);
                            }
                            AMConnectionPool.executeUpdateStmt(q2);
                        } else {
                            cnt++;
                            AMLog.debug("ConfMonitorUtil.updateDataType:: Table " + skippedTable + " is not altered as it doesn't exists. So iterating to next table for existence check.");
                        }
                    }
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }

    /**
     * Returns 0 when there is no row for the resource and component, or when the query fails.
     */
    public int getDCCPollFrequency(String dcComponentName, long resourceID) {
        ResultSet set = null;
        PreparedStatement pStmt = null;
        int period = 0;
        try {
            String pollFrequencyQuery = "select POLL_FREQUENCY from AM_MONITOR_DISABLECOLLECTION where RESOURCEID =? and COMPONENTNAME=?";
            pStmt = AMConnectionPool.getPreparedStatement(pollFrequencyQuery);
            pStmt.setLong(1, resourceID);
            pStmt.setString(2, dcComponentName);
            set = pStmt.executeQuery();
            if (set.next()) {
                period = set.getInt("POLL_FREQUENCY");
            }
        } catch (Exception e) {
            AMLog.debug("ConfMonitorUtil::getDCCPollFrequency()::ResourceID=" + resourceID+"::Error while retriving DCC time period for DCC="+dcComponentName+"::Period="+period+"::ErrMsg="+e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(set, pStmt);
        }
        return period;
    }

    public static HashMap getDataforDatastore(long parentESXResId) {
        ArrayList<HashMap<String,String>> datastoredetails = new ArrayList();
        HashMap toReturnDSMap = new HashMap();
        HashMap toReturn = new HashMap();
        HashMap<String,String> eachDSDetail = new HashMap();
        try {
            // The utility is located by name and called through jOOR reflection. If it cannot be
            // loaded, the exception is caught and the result lacks both RESID and TABLES.
            Class  vmMDBUtilClss = Class.forName("com.calvodex.appmanager.vservers.util.VMMonitorDBUtil");
            datastoredetails=Reflect.on(vmMDBUtilClss).call("getDatastoresForResid",parentESXResId).get();
            toReturn.put("RESID", parentESXResId);
            for (int count = 0; count < datastoredetails.size(); count++) {
                    eachDSDetail = datastoredetails.get(count);
                    HashMap toReturnEachDS = new HashMap();
                    // Absent values become "-" so each datastore entry always carries every key.
                    toReturnEachDS.put("CAPACITY", eachDSDetail.get("CAPACITY") == null ? "-" : eachDSDetail.get("CAPACITY"));
                    toReturnEachDS.put("DATASTORE READ LATENCY", eachDSDetail.get("DATASTORE_READ_LATENCY") == null ? "-" : eachDSDetail.get("DATASTORE_READ_LATENCY"));
                    toReturnEachDS.put("DATASTORE READ RATE", eachDSDetail.get("DATASTORE_READ_RATE") == null ? "-" : eachDSDetail.get("DATASTORE_READ_RATE"));
                    toReturnEachDS.put("FREE", eachDSDetail.get("FREE") == null ? "-" : eachDSDetail.get("FREE"));
                    toReturnEachDS.put("DATASTORE WRITE LATENCY", eachDSDetail.get("DATASTORE_WRITE_LATENCY") == null ? "-" : eachDSDetail.get("DATASTORE_WRITE_LATENCY"));
                    toReturnEachDS.put("UTILIZATION", eachDSDetail.get("UTILIZATION") == null ? "-" : eachDSDetail.get("UTILIZATION"));
                    toReturnEachDS.put("dsuuid", eachDSDetail.get("NAME") == null ? "-" : eachDSDetail.get("NAME"));
                    toReturnEachDS.put("USED", eachDSDetail.get("USED") == null ? "-" : eachDSDetail.get("USED"));
                    toReturnEachDS.put("FREEPERCENTAGE", eachDSDetail.get("FREEPERCENTAGE") == null ? "-" : eachDSDetail.get("FREEPERCENTAGE"));
                    toReturnEachDS.put("TYPE", eachDSDetail.get("TYPE") == null ? "-" : eachDSDetail.get("TYPE"));
                    toReturnEachDS.put("DATASTORE WRITE RATE", eachDSDetail.get("DATASTORE_WRITE_RATE") == null ? "-" : eachDSDetail.get("DATASTORE_WRITE_RATE"));
                    // Both dsuuid and DATASTORE are filled from NAME.
                    toReturnEachDS.put("DATASTORE", eachDSDetail.get("NAME") == null ? "-" : eachDSDetail.get("NAME"));
                    // RESID must be a numeric string. A missing or non-numeric value throws, which
                    // abandons the remaining datastores and leaves TABLES out of the result.
                    boolean isDisabled = isRowDisabled(Long.parseLong(eachDSDetail.get("RESID")));
                    toReturnEachDS.put("IsDisabled", isDisabled);
                    toReturnDSMap.put(eachDSDetail.get("RESID"), toReturnEachDS);
                }
                // IsRows sits in the same map as the per-datastore entries, so readers iterating
                // it must skip this key.
                if(toReturnDSMap.size() > 0) toReturnDSMap.put("IsRows", true);
                toReturn.put("TABLES",toReturnDSMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toReturn;
    }

    /**
     * A row in AM_SCRIPT_ROWS with this id marks it disabled. Errors are reported as not disabled.
     */
    public static boolean isRowDisabled(long resId) {
        java.sql.PreparedStatement ps = null;
        java.sql.ResultSet rs = null;
        boolean isDisabled = false;
        ArrayList alist = new ArrayList();
        try {
            String qry = "SELECT ROWID FROM AM_SCRIPT_ROWS WHERE ROWID = ?";
            ps = AMConnectionPool.getPreparedStatement(qry);
            ps.setLong(1, resId);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                isDisabled = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return isDisabled;
    }

    public static String getPortForConfMonitors(String monType, int resourceId){
        String port = null;
        String monTypeId = Constants.getTypeId(monType);
        // The args table name is built from the monitor type's id, one table per type.
        String fetchPortQuery = "SELECT PORT FROM AM_ARGS_" + monTypeId +" WHERE RESOURCEID=?";
        PreparedStatement fetchPortStmt = null;
        ResultSet fetchPortSet = null;
        try{
            fetchPortStmt = AMConnectionPool.getPreparedStatement(fetchPortQuery);
            fetchPortStmt.setInt(1, resourceId);
            fetchPortSet = AMConnectionPool.executeQuery(fetchPortStmt);
            // If several rows match, the last one read wins. null means no row was found.
            while(fetchPortSet.next()){
                port = fetchPortSet.getString(1);
            }
        } catch(Exception exception) {
            AMLog.debug("ConfMonitorUtil :: getPortForConfMonitors() :: Exception while getting port value for conf monitors :: resourceid :: "+resourceId+" :: Message :: "+exception.getMessage());
            exception.printStackTrace();
        } finally{
            AMConnectionPool.closeResultSetandPrepStmt(fetchPortSet, fetchPortStmt);
        }
        return port;
    }

    /**
     * Returns true only when the DROP statement ran. Blank, excluded or absent names return false.
     */
    public static boolean dropTable(String tableName) {
        if (tableName == null || tableName.trim().isEmpty()) return false;
        try {
            // The exclusion test is a substring match on one comma-separated string, so any name
            // contained in it, such as "minmaxavgdata", is also treated as excluded.
            boolean isTableNeedToExcluded = "am_minmaxavgdata, am_responsetime_minmaxavgdata, am_webservices_responsetime_minmaxavgdata".contains(tableName.toLowerCase());
            if (isTableNeedToExcluded || !(DBUtil.isTableExists(tableName))) {
                AMLog.debug("ConfMonitorUtil.dropTable() :: "+tableName + " not found in DB for tablename");
                return false;
            }
            String dropTableQuery = "DROP TABLE " + AMSecurityUtil.matchTableNamePattern(tableName);
            AMConnectionPool.executeUpdateStmt(dropTableQuery);
            AMLog.debug("ConfMonitorUtil.dropTable() :: "+tableName+" - table dropped from DB.");
            return true;
        } catch (Exception e) {
            AMLog.debug("ConfMonitorUtil.dropTable() :: Exception dropping table in DB for tablename : " + tableName);
            e.printStackTrace();
        }
        return false;
    }

    public static void resolveExistingConfMonitorHost(){
        ResultSet rs = null;
        try{
            // Picks monitors of types marked AMCREATED='YES' that have no entry in
            // AM_RESOLVED_HOSTS yet.
            rs = AMConnectionPool.executeQueryStmt( "Select RESOURCEID,RESOURCENAME,TYPE from AM_ManagedObject where RESOURCEID not in (Select RESOURCEID from AM_RESOLVED_HOSTS) and TYPE in (Select TYPENAME from AM_MONITOR_TYPES where AMCREATED='YES')");
            while (rs.next()) {
                String resourcename = rs.getString("RESOURCENAME");
                String type = rs.getString("TYPE");
                long resid = rs.getLong("RESOURCEID");
                // Each row has its own try, so one resolution failure does not stop the rest.
                try {
                    boolean resolve = true;
                    if (ConfMonitorConfiguration.getInstance().isHostAvailable(type)) {
                        AppManagerInetAddress.getInstance().insertResolvedHostDetails(resourcename, resid);
                    }else{
                        AMLog.debug("ConfMonitorUtil : resolveExistingConfMonitorHost : Host not available for resourceid : "+resid+" with name "+resourcename);
                    }
                } catch (Exception ex) {
                    AMLog.debug("ConfMonitorUtil : resolveExistingConfMonitorHost : Exception occur in resolving host for resourceid "+resid+"--"+resourcename+" with error "+ex.getMessage());
                    ex.printStackTrace();
                }
            }
        }catch(Exception e){
            AMLog.debug("ConfMonitorUtil : resolveExistingConfMonitorHost : Exception occur in getting missed resourceid with error "+e.getMessage());
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(rs);
        }
    }

    public static ArrayList getTabularColumnValueAsList(String line ,String columnDelimiter){

        ArrayList<String> tabularColumnValueList = new ArrayList<String>();

        // StringTokenizer treats every character of columnDelimiter as a separator and collapses
        // runs of them. "a,,b" with "," gives [a, b], so an empty column shifts later values left.
        StringTokenizer columnValues = new StringTokenizer(line,columnDelimiter);
        while(columnValues.hasMoreTokens()){
            tabularColumnValueList.add(columnValues.nextToken().trim());
        }
        return tabularColumnValueList;
    }

    public static HashMap<Long,String> oracleJobsLastRunTime = new HashMap<>();

    public static void loadCacheForOracleScheduleJobLastRunTime(){

        ResultSet rs = null;
        try{
            String currentTableName = ConfMonitorUtil.getInstance().getCurrentTabularTableName("ORACLE-DB-server", "OracleScheduledJobs");
            // The self left join keeps, per RESOURCEID, the row that has no later COLLECTIONTIME,
            // which is the latest collection. Rows tied on that time all come back, and the last
            // one read wins in the map.
            String jobLastRunTimeQuery = "select data.RESOURCEID, data."+DBQueryUtil.escapeDBColumn("LAST_START_TIME")+
                                         " FROM "+currentTableName+" data left join "+currentTableName+" data1 on data.RESOURCEID = data1.RESOURCEID and data.COLLECTIONTIME < data1.COLLECTIONTIME where data1.RESOURCEID is null";

            rs = AMConnectionPool.executeQueryStmt(jobLastRunTimeQuery);
            while(rs.next()){
                // Entries are only added or overwritten here, never removed, so resources that
                // disappear from the table keep their previous value.
                oracleJobsLastRunTime.put(rs.getLong("RESOURCEID"), rs.getString("LAST_START_TIME"));

            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * Convert the resourceType to display name. By removing prefix and suffix
     * @param resType resource type to convert
     * @return the part between the first '_' and "_ROW", or resType unchanged
     */
    public static String getSecondLevelResTypeDisplayName(String resType) {
        if(resType == null || resType.isEmpty()){
            return resType;
        }
        // For "SAP_TABLE_ROW" the result is "TABLE".
        int prefixIndex = resType.indexOf('_');
        int suffixIndex = resType.indexOf("_ROW");
        if (prefixIndex != -1 && suffixIndex != -1) {
            return resType.substring(prefixIndex + 1, suffixIndex);
        } else {
            return resType;
        }
    }

    public static StringBuilder generateHtmlMessageSAPHANA(ArrayList<String> list) {

        StringBuilder htmlMessage = new StringBuilder();

        for(String line:  list){
            // split drops trailing empty fields, so "h|t|a|s|e|" yields five elements. Each line
            // must give at least six fields or the lookup of columnValue[5] throws.
            String[] columnValue = line.split("\\|");
            // The header is written only while the builder is still empty, that is, for the first
            // line. An empty list returns an empty builder.
            if(htmlMessage.length() == 0) {
                htmlMessage.append("<tr>");
                htmlMessage.append("<tr><td colspan='8' class='title-css'>").append(FormatUtil.getString("am.saphana.slt.replication.debug.title")).append("</td></tr>");
                htmlMessage.append("<td width='15%' class='process-util'>").append(FormatUtil.getString("am.saphana.slt.cihost")).append("</td>");
                htmlMessage.append("<td width='15%' class='process-util'>").append(FormatUtil.getString("am.saphana.slt.tablename")).append("</td>");
                htmlMessage.append("<td width='15%' class='process-util'>").append(FormatUtil.getString("am.saphana.slt.action")).append("</td>");
                htmlMessage.append("<td width='15%' class='process-util'>").append(FormatUtil.getString("am.saphana.starttime")).append("</td>");
                htmlMessage.append("<td width='15%' class='process-util'>").append(FormatUtil.getString("am.saphana.slt.endtime")).append("</td>");
                htmlMessage.append("<td width='15%' class='process-util'>").append(FormatUtil.getString("am.saphana.slt.orderId")).append("</td>");
                htmlMessage.append("</tr>");
            }
            // This is always true once the header has been appended, so every line, including the
            // first, becomes a data row.
            if(htmlMessage.length() > 0) {
                htmlMessage.append("<tr>");
                htmlMessage.append("<td width='15%' class='whitegrayrightalign-process'>" + escapeHtmlText(columnValue[0]) + "</td>");
                htmlMessage.append("<td width='15%' class='whitegrayrightalign-process'>" + escapeHtmlText(columnValue[1]) + "</td>");
                htmlMessage.append("<td width='15%' class='whitegrayrightalign-process'>" + escapeHtmlText(columnValue[2]) + "</td>");
                htmlMessage.append("<td width='15%' class='whitegrayrightalign-process'>" + escapeHtmlText(columnValue[3]) + "</td>");
                htmlMessage.append("<td width='15%' class='whitegrayrightalign-process'>" + escapeHtmlText(columnValue[4]) + "</td>");
                htmlMessage.append("<td width='15%' class='whitegrayrightalign-process'>" + escapeHtmlText(columnValue[5]) + "</td>");
                htmlMessage.append("</tr>");
            }
        }
        return htmlMessage ;
    }

    /**
     * Escapes the five HTML-special characters one at a time, so existing entities are escaped
     * again, for example "&lt;" becomes "&amp;lt;". null is returned as is and then shows as
     * "null" in the concatenated cell.
     */
    private static String escapeHtmlText(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
