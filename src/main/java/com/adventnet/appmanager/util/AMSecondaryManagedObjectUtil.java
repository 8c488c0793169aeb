/*
 * Decides whether a resource lives in the primary AM_ManagedObject table or the secondary
 * AM_Secondary_ManagedObject table. The decision comes either from its resource type or from its
 * id, where ids at or above 10,000,000,000 are secondary. Type checks go through hard-coded types,
 * then a preloaded type set, and only then a database lookup. The other helpers split id lists by
 * table, read secondary display names and extend a query with a UNION over the secondary table.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AMSecondaryManagedObjectUtil {
    /**
     * Replaced wholesale by setSecondaryMOResourceTypes; while it is empty, each unknown type
     * costs a database query per call.
     */
    private static Set<String> secondaryMOSupportedResourceTypes = new HashSet<>();

    public static final String SECONDARY_MO_TABLE = "AM_Secondary_ManagedObject";
    public static final String PRIMARY_MO_TABLE = "AM_ManagedObject";
    public static final Long SECONDARY_MO_RESOURCEID_RANGE = 10000000000l;
    public static final String MYSQL_USERS_TYPE = "MYSQL-User";
    public static final String MSSQL_LOGSHIPPING_TYPE = "Logshipping-DataBase";
    /**
     * Matched case-sensitively through contains, unlike the equalsIgnoreCase checks before it.
     */
    private static List<String> preConfMonitorsWithSecondLevelMO = Arrays.asList("Disk","Disk IO Stats","CPU Core","NetInterface");


    private AMSecondaryManagedObjectUtil() {
        throw new AssertionError("Utility class should not be instantiated");
    }

    public static boolean isSecondLevelSupportedMO(String resourceType) {
        if (resourceType == null || resourceType.isEmpty()) {
            return false;
        }
        
        if (resourceType.equalsIgnoreCase("APM-Insight-Transaction") || resourceType.equalsIgnoreCase("MYSQL-User")) {
            return true;
        }
        
        // The prefix check is case-sensitive. The two summary row types are excluded here only, so
        // they still go on to the set or database checks below.
        if (resourceType.startsWith("ApplogQueryMonitor_") 
            && !resourceType.equalsIgnoreCase("ApplogQueryMonitor_Query Summary_ROW") 
            && !resourceType.equalsIgnoreCase("ApplogQueryMonitor_Scalar Query Results_ROW")) {
            return true;
        }

        if (resourceType.equalsIgnoreCase(MSSQL_LOGSHIPPING_TYPE)) {
            return true;
        }
        if (preConfMonitorsWithSecondLevelMO.contains(resourceType)) {
            return true; //Disk,Disk IO Stats,CPU Core,NetInterface
        }
        // Use the preloaded type set when available instead of querying the database
        if (!secondaryMOSupportedResourceTypes.isEmpty()) {
            // Once the set has entries its answer is final: a type missing from it returns false
            // without querying.
            return secondaryMOSupportedResourceTypes.contains(resourceType);
        }

        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT DISTINCT TYPE FROM AM_Secondary_ManagedObject WHERE TYPE = ?");
            ps.setString(1, resourceType);

            rs = AMConnectionPool.executeQuery(ps);

            if (rs.next()) {
                return true;
            } 
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return false;
    }

    public static String getMOTableName(String resourceType) {
        return getMOTableName(isSecondLevelSupportedMO(resourceType));
    }
    
    public static String getMOTableName(boolean isSecondLevelSupportedMO) {
        return isSecondLevelSupportedMO ? SECONDARY_MO_TABLE : PRIMARY_MO_TABLE;
    }

    public static boolean isSecondLevelSupportedMO(long resourceID) {
        // For example, 10000000000 is secondary and 9999999999 is primary.
        return resourceID >= SECONDARY_MO_RESOURCEID_RANGE;
    }

    public static String getMOTableName(long resourceID) {
        return isSecondLevelSupportedMO(resourceID) ? SECONDARY_MO_TABLE : PRIMARY_MO_TABLE;
    }

    public static String getDisplayName(long resourceID) {
        String displayName = "-";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Always reads the secondary table whatever the id; the result stays "-" when no row
            // exists and becomes null when DISPLAYNAME is NULL.
            ps = AMConnectionPool.getPreparedStatement("SELECT DISPLAYNAME FROM " + SECONDARY_MO_TABLE + " WHERE RESOURCEID = ?");
            ps.setLong(1, resourceID);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                displayName = rs.getString("DISPLAYNAME");
            }
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return displayName;
    }

    public static Map<String, List<Long>> getSegregatedListByResourceId(List<?> resourceList) {
        List<Long> primary = new ArrayList<>();
        List<Long> secondary = new ArrayList<>();
        for (Object obj: resourceList) {
            // Entries for which parseToLong returns null are skipped.
            Long resourceId = AMSecurityUtil.parseToLong(obj);
            if (resourceId == null) {
                continue;
            }
            
            if (resourceId >= SECONDARY_MO_RESOURCEID_RANGE) {
                secondary.add(resourceId);
            } 
            else {
                primary.add(resourceId);
            }
        }

        Map<String, List<Long>> result = new HashMap<>();
        // For example, [5, 10000000001] gives primary [5] and secondary [10000000001], while
        // [10000000001] alone gives primary [-1]. The primary list is never empty, but the
        // secondary list may be.
        if (primary.isEmpty()) {
            primary.add(-1L);
        }
        result.put(PRIMARY_MO_TABLE, primary);
        result.put(SECONDARY_MO_TABLE, secondary);

        return result;
    }

    public static String generateQueryWithSecondaryUnion(String query, boolean isUnionAll) {
        String secondaryQuery = query;
        String unionType = isUnionAll ? " UNION ALL " : " UNION ";
        // String.replace swaps every case-sensitive occurrence, so "SELECT NAME FROM
        // AM_ManagedObject" becomes that query, then UNION, then "SELECT NAME FROM
        // AM_Secondary_ManagedObject". UNION drops duplicate rows and UNION ALL keeps them.
        secondaryQuery = secondaryQuery.replace(PRIMARY_MO_TABLE, SECONDARY_MO_TABLE);
        return query + unionType + secondaryQuery;
    }

    public static void setSecondaryMOResourceTypes(Set<String> secondLevelSupportedTypes){
        // Stores the caller's set itself rather than a copy, so later changes to that set affect
        // lookups.
        secondaryMOSupportedResourceTypes = secondLevelSupportedTypes;
    }
}
