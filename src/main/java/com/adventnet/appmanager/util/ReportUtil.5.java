package com.adventnet.appmanager.util;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class ReportUtil {

    //Attributes whose negative values are left out of the top-N queries
    private static List<String> excludeNegativeValuesForAttributes = new ArrayList<>();

    public static Hashtable getTopNValues(String attributeid, String haid, String sys) {
        ResultSet result = null;
        String query = "";
        String attrType = "";
        PreparedStatement ps  = null;
        try {
            long attributeID = AMSecurityUtil.parseLong(attributeid);
            AMSecurityUtil.parseLong(haid);
            boolean isRawTable = false;
            String type = "";
            StringBuffer resids = ReportUtil.getMonitorsInMG(haid, null, sys);
            // An empty monitor group returns an empty table before any attribute query is run.
            if (resids.length() <= 0) {
                return new Hashtable();
            }
            // getMonitorsInMG ends every id with a comma, so the last one is dropped before the
            // list goes into an IN clause, e.g. "12,15," becomes "12,15".
            resids = resids.deleteCharAt(resids.length() - 1);

            query = "select VALUE_COL from AM_ATTRIBUTES_EXT where ATTRIBUTEID=" + attributeID;
            result = AMConnectionPool.executeQueryStmt(query);
            if (result.next()) {
                // This looks up every attribute that shares the value column of the requested
                // attribute, so their tables are reported together.
                ps = AMConnectionPool.getPreparedStatement("select ATTRIBUTEID from AM_ATTRIBUTES_EXT where VALUE_COL like ?");
                ps.setString(1, result.getString(1));
            }
            result.close();
            result = AMConnectionPool.executeQuery(ps);
            query = "select DATATABLE,ARCHIVEDDATA_TABLENAME,RESID_COL,VALUE_COL from AM_ATTRIBUTES_EXT where ATTRIBUTEID in (";
            while (result.next()) {
                query += result.getLong(1) + ",";
            }
            // The closing bracket and the archiving filter are added only when at least one
            // matching attribute id was found.
            if (query.endsWith(",")) {
                query = query.substring(0, query.length() - 1) + ") and ISARCHIVEING=1";
            }

            result.close();
            HashSet rawTables = new HashSet();
            HashSet archivedTables = new HashSet();
            result = AMConnectionPool.executeQueryStmt(query);
            while (result.next()) {
                // Only the value column of the last row read is kept, and that value drives both
                // the aggregate column and the negative-value check.
                type = AMSecurityUtil.matchPattern(result.getString(4), AMSecurityUtil.AMSafeRegex.ATTRIBUTE_VALUE);
                // Each entry is stored as "table:residColumn", and the entry is split again at its
                // first colon when the select is built. The sets keep a table once even when
                // several attributes share it.
                rawTables.add(AMSecurityUtil.matchTableNamePattern(result.getString(1)) + ":" + AMSecurityUtil.matchPattern(result.getString(3), AMSecurityUtil.AMSafeRegex.ATTRIBUTE_VALUE));
                archivedTables.add(AMSecurityUtil.matchTableNamePattern(result.getString(2)));
            }
            result.close();

            Iterator iter1 = rawTables.iterator();
            Iterator archIter = archivedTables.iterator();
            query = "";
            boolean excludeNegativeValues = false;
            // The negative-value filter is applied when the value column read last is listed in
            // excludeNegativeValuesForAttributes.
            if (excludeNegativeValuesForAttributes.contains(type)) {
                excludeNegativeValues = true;
            }
            if (isRawTable) {
                while (iter1.hasNext()) {
                    String table = iter1.next().toString();
                    // On an admin server the host CPU/memory table is replaced by the archived
                    // tables, and the loop then moves on to the next raw table.
                    if (EnterpriseUtil.isAdminServer() && table.indexOf("HostCpuMemDataCollected") != -1) {
                        while (archIter.hasNext()) {
                            String archTable = archIter.next().toString();
                            query = query + "select AM_ManagedObject.DISPLAYNAME, RESID, max(MAXVALUE) as MAX, min(MINVALUE) as MIN, avg(TOTAL/TOTALCOUNT) as AVERAGE from " + archTable + ",AM_ManagedObject where " + archTable + ".RESID in (" + resids.toString() + ") and RESID=AM_ManagedObject.RESOURCEID ";
                            if (excludeNegativeValues) {
                                // For archived rows every stored aggregate must be non-negative,
                                // not just the value column.
                                query = new StringBuilder(query).append(" and MAXVALUE>=0 and MINVALUE>=0 and TOTAL >=0 and TOTALCOUNT>=0 ").toString();
                            }
                            query = new StringBuilder(query).append(" group by RESID").toString();
                            // Each table gets one select joined by UNION. The ordering and the
                            // top-5 limit are added only after the last select, so they apply to
                            // the whole union.
                            if (archIter.hasNext()) {
                                query = query + " union ";
                            } else {
                                query = query + " order by AVERAGE desc ";
                                query = DBQueryUtil.getTopNValues(query, 5);
                                if (result != null) {
                                    result.close();
                                }
                            }
                        }
                        continue;
                    }
                    query = query + "select AM_ManagedObject.DISPLAYNAME, " + table.substring(0, table.indexOf(":")) + "." + table.substring(table.indexOf(":") + 1) + " as RESID,max(" + type + ") as MAX, min(" + type + ") as MIN, avg(" + type + ") as AVERAGE from " + table.substring(0, table.indexOf(":")) + ",AM_ManagedObject where " + table.substring(0, table.indexOf(":")) + "." + table.substring(table.indexOf(":") + 1) + " in (" + resids.toString() + ") and " + table.substring(0, table.indexOf(":")) + "." + table.substring(table.indexOf(":") + 1) + "=AM_ManagedObject.RESOURCEID ";
                    if (excludeNegativeValues) {
                        query = new StringBuilder(query).append(" and ").append(type).append(">=0").toString();
                    }
                    query = query + " group by AM_ManagedObject.DISPLAYNAME," + table.substring(0, table.indexOf(":")) + "." + table.substring(table.indexOf(":") + 1);
                    if (iter1.hasNext()) {
                        query = query + " union ";
                    } else {
                        query = query + " order by AVERAGE desc ";
                        query = DBQueryUtil.getTopNValues(query, 5);
                        if (result != null) {
                            result.close();
                        }
                    }
                }
            } else {
                Iterator iter2 = archivedTables.iterator();
                while (iter2.hasNext()) {
                    String table = iter2.next().toString();
                    query = query + "select AM_ManagedObject.DISPLAYNAME, RESID, max(MAXVALUE) as MAX, min(MINVALUE) as MIN, avg(TOTAL/TOTALCOUNT) as AVERAGE from " + table + ",AM_ManagedObject where " + table + ".RESID in (" + resids.toString() + ") and RESID=AM_ManagedObject.RESOURCEID ";
                    if (excludeNegativeValues) {
                        query = new StringBuilder(query).append(" and MAXVALUE>=0 and MINVALUE>=0 and TOTAL >=0 and TOTALCOUNT>=0 ").toString();
                    }
                    query = new StringBuilder(query).append(" group by RESID ").toString();
                    // The ordering and the limit are added only after the last archived table, so
                    // the sort covers every table in the union.
                    if (iter2.hasNext()) {
                        query = query + " union ";
                    } else {
                        query = query + " order by AVERAGE desc ";
                        // This keeps the five rows with the highest average.
                        query = DBQueryUtil.getTopNValues(query, 5);
                        if (result != null) {
                            result.close();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            AMConnectionPool.closeStatement(result);
            AMConnectionPool.closePreparedStatement(ps);
            AMLog.debug("Query to fetch TopNValues of ["+attrType+"]: "+query);
        }
        // This runs outside the try, so the query is executed with whatever text had been built,
        // even if an exception stopped the building part way.
        return populateTop5Values(query);
    }

    private static Hashtable populateTop5Values(String top5Query) {
        boolean isTableExist = false;
        ResultSet result = null;
        Hashtable output = new Hashtable();
        String query = "";
        try {
            result = AMConnectionPool.executeQueryStmt(top5Query);
            while (result.next()) {
                ArrayList tempList = new ArrayList();
                tempList.add(result.getString(2));
                tempList.add(result.getString(1));
                tempList.add(result.getString(3));
                tempList.add(result.getString(4));
                // getInt truncates the average to a whole number, e.g. 42.7 becomes 42.
                tempList.add(Integer.valueOf(result.getInt(5)));
                // The key is the 1-based row number, so keys follow the "AVERAGE desc" order. The
                // values are resource id, display name, max, min and average, in that order.
                output.put(result.getRow(), tempList);
            }


        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            try {
                result.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return output;
    }

    /*
    * If type is null, retrieves all monitors in the monitor group,
    * else retrieves either application or system monitors in it.
    * type "sys" for retrieving system monitors in the monitor group
    * return: monitor ids in the monitor group in StringBuffer format, each followed by a comma
    */
    public static StringBuffer getAllMonitorsInMG(String haid, StringBuffer resids, String type) {
        return getMonitorsInMG(haid, resids, type);
    }

    private static StringBuffer getMonitorsInMG(String haid, StringBuffer resids, String type) {
        // MSSQL and PostgreSQL resolve nested groups in one recursive CTE query. Other databases
        // walk the groups with one query per level.
        if (DBQueryUtil.isMssql() || DBQueryUtil.isPgsql()) {
            return getMonitorsInMG_1(haid, resids, type);
        } else {
            return getMonitorsInMG_2(haid, resids, type);
        }
    }

    private static StringBuffer getMonitorsInMG_1(String haid, StringBuffer resids, String type) {
        StringBuilder builder = null;
        ResultSet rs = null;
        // A caller can pass a buffer so that ids from several calls build up in one buffer.
        if (resids == null) {
            resids = new StringBuffer();
        }
        try {
            long haId = AMSecurityUtil.parseLong(haid);
            builder = new StringBuilder();

            //CTE query to get all the child resources of the health app
            if (DBQueryUtil.isMssql()) {
                // MSSQL takes no RECURSIVE keyword in a CTE, but PostgreSQL needs it for the
                // self-reference to CHILDRESOURCES_CTE.
                builder.append("WITH CHILDRESOURCES_CTE(RESOURCEID,TYPE,RESOURCENAME) AS ");
            } else {
                builder.append("WITH RECURSIVE CHILDRESOURCES_CTE(RESOURCEID,TYPE,RESOURCENAME) AS ");
            }
            builder.append("(");
            builder.append("SELECT DISTINCT AM_ManagedObject.RESOURCEID, AM_ManagedObject.TYPE,AM_ManagedObject.RESOURCENAME FROM AM_ManagedObject,AM_PARENTCHILDMAPPER WHERE AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID AND AM_ManagedObject.TYPE='HAI' AND AM_PARENTCHILDMAPPER.PARENTID=").append(haId);
            builder.append(" UNION ALL ");
            // Recursion only descends from rows of type HAI, so a monitor's own children are not
            // expanded.
            builder.append("SELECT AM_PARENTCHILDMAPPER.CHILDID,childmo.TYPE,childmo.RESOURCENAME FROM AM_PARENTCHILDMAPPER INNER JOIN AM_ManagedObject parentmo on AM_PARENTCHILDMAPPER.PARENTID = parentmo.RESOURCEID INNER JOIN AM_ManagedObject childmo on AM_PARENTCHILDMAPPER.CHILDID= childmo.RESOURCEID INNER JOIN CHILDRESOURCES_CTE ON CHILDRESOURCES_CTE.RESOURCEID = AM_PARENTCHILDMAPPER.PARENTID where CHILDRESOURCES_CTE.TYPE='HAI'");
            builder.append(")");
            if (type != null && type.equalsIgnoreCase("sys")) {
                // DISTINCT removes monitors that appear under more than one nested group.
                // RESOURCEID!=haId keeps the group itself out of the result.
                builder.append(" SELECT DISTINCT RESOURCEID,TYPE,RESOURCENAME FROM CHILDRESOURCES_CTE WHERE RESOURCEID!=").append(haId).append(" AND TYPE  IN ").append(Constants.serverTypes);
            } else if (type != null && type.equalsIgnoreCase("application")) {
                builder.append(" SELECT DISTINCT RESOURCEID,TYPE,RESOURCENAME FROM CHILDRESOURCES_CTE WHERE RESOURCEID!=").append(haId).append(" AND TYPE  NOT IN ").append(Constants.serverTypes).append(" AND TYPE NOT LIKE '%OpManager%' AND TYPE NOT LIKE '%OpStor%'");
            } else {
                builder.append(" SELECT DISTINCT RESOURCEID,TYPE,RESOURCENAME FROM CHILDRESOURCES_CTE WHERE RESOURCEID!=").append(haId);
            }
            
            StartUtil.printStr("ReportUtil.getMonitorsInMG_1():CTE query to get child resources ===> " + builder);
            rs = AMConnectionPool.executeQueryStmt(builder.toString());
            while (rs.next()) {
                resids.append(String.valueOf(rs.getLong("RESOURCEID")) + ",");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }

        return resids;
    }

    private static StringBuffer getMonitorsInMG_2(String haid, StringBuffer resids, String type) {
        ResultSet result = null;
        String query = "";
        if (resids == null) {
            resids = new StringBuffer();
        }
        try {

            long haId = AMSecurityUtil.parseLong(haid);
            if (type != null && type.equalsIgnoreCase("sys")) //For getting server monitors
            {
                query = "Select CHILDID,TYPE from AM_PARENTCHILDMAPPER,AM_ManagedObject where PARENTID=" + haId + " and CHILDID=RESOURCEID and AM_ManagedObject.TYPE  IN " + Constants.serverTypes;
            } else if (type != null && type.equalsIgnoreCase("application")) //For getting application monitors
            {
                query = "Select CHILDID,TYPE from AM_PARENTCHILDMAPPER,AM_ManagedObject where PARENTID=" + haId + " and CHILDID=RESOURCEID and AM_ManagedObject.TYPE  NOT IN " + Constants.serverTypes + " AND AM_ManagedObject.TYPE NOT LIKE '%OpManager%' AND AM_ManagedObject.TYPE NOT LIKE '%OpStor%'";
            } else {
                query = "Select CHILDID,TYPE from AM_PARENTCHILDMAPPER,AM_ManagedObject where PARENTID=" + haId + " and CHILDID=RESOURCEID";
            }

            result = AMConnectionPool.executeQueryStmt(query);
            while (result.next()) {
                // nested monitor groups are walked recursively
                if (result.getString(2).equalsIgnoreCase("hai")) {
                    // A nested group's members are appended before the group's own id. Nested
                    // groups are reached only when the type filter lets their HAI row through.
                    // This recursion has no guard against a group that contains itself.
                    getMonitorsInMG_2(result.getString(1), resids, type);
                }
                // Every id, including a nested group's, is followed by a comma, which callers
                // strip.
                resids.append(String.valueOf(result.getLong(1)) + ",");
            }
            result.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resids;
    }

}
