/*
 * Records deleted monitors in AM_Audit_Monitor_Deletion. For a list of resource ids, a caller
 * first gathers each id's root parent from a configured query and its AM_ManagedObject row into a
 * caller-supplied map, usually through getRootParentIdsWithResourceDetails. It then passes both
 * maps to auditDeletedResources, which writes one row per resource in a single batch. Root parents
 * of type HAI are left out of the parent map, and resources of type HAI are not audited. Database
 * errors are logged and swallowed, so callers see partial or empty results instead of exceptions.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public class AMMODeletionAuditUtil {

    
    /**
     * Builds the parent map first and then fills resourceDetails in place. Both maps are keyed by
     * resource id, which is how auditDeletedResources joins them.
     */
    public static Map<Long, Long> getRootParentIdsWithResourceDetails(List<Long> resourceIdList, Map<Long, Map<String, String>> resourceDetails) {
        Map<Long, Long> parentMap = fetchRootParentIds(resourceIdList);
        fetchResourceDetails(resourceIdList, resourceDetails);
        return parentMap;
    }
     
     public static Map<Long, Long> fetchRootParentIds(List<Long> resourceIdList) {
        Map<Long, Long> parentMap = new HashMap<>();
        ResultSet rs = null;
        PreparedStatement fetchParentStmt = null;

        // Guard: skip if input is empty
        if (resourceIdList.isEmpty()) {
            return parentMap;
        }
        
        // One placeholder per id, so 3 ids give "?, ?, ?", which String.format puts in place of
        // the single %s. The ids are then bound in list order from index 1.
        String placeholders = resourceIdList.stream()
            .map(id -> "?")
            .collect(Collectors.joining(", "));

        // Read from configuration by key. The query needs exactly one %s and must return the
        // columns childid and root_parentid.
        String query = DBQueryUtil.getDBQuery("am.mo.deletion.audit.query");
        String findRootParentQuery = String.format(query, placeholders);

        try {
            fetchParentStmt = AMConnectionPool.getPreparedStatement(findRootParentQuery);
            for (int i = 0; i < resourceIdList.size(); i++) {
                fetchParentStmt.setLong(i + 1, resourceIdList.get(i));
            }
            AMLog.debug("FETCH_ROOT_PARENT_QUERY: " + fetchParentStmt.toString());

            rs = AMConnectionPool.executeQuery(fetchParentStmt);
            while (rs.next()) {
                long childId = rs.getLong("childid");
                long rootParentId = rs.getLong("root_parentid");
                String type = DBUtil.getTypeName((int) rootParentId);
                // A child whose root parent is of type HAI gets no entry, so auditDeletedResources
                // later falls back to the child's own id for it.
                if (!type.equals("HAI")) {
                    parentMap.put(childId, rootParentId);
                }
            }
        } catch (Exception e) {
            // Rows read before the failure stay in parentMap, so a failure midway returns a
            // partial map.
            e.printStackTrace();
            AMLog.debug("Error fetching root parent IDs: " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, fetchParentStmt);
        }
        return parentMap;
    }

    public static void fetchResourceDetails(List<Long> resourceIdList, Map<Long, Map<String, String>> resourceDetails) {
        // Guard: skip if input is empty
        if (resourceIdList.isEmpty()) {
            return;
        }

        ResultSet detailsRs = null;
        PreparedStatement fetchStmt = null;

        String placeholders = resourceIdList.stream()
            .map(id -> "?")
            .collect(Collectors.joining(", "));

        // Uses the same placeholder scheme as fetchRootParentIds. Each returned row is put under
        // its id, so a later row with the same id replaces an earlier one.
        String FETCH_DETAILS_QUERY = "SELECT RESOURCEID, TYPE, RESOURCENAME, DISPLAYNAME, CREATIONTIME FROM AM_ManagedObject WHERE RESOURCEID IN (%s)";
        String formattedFetchQuery = String.format(FETCH_DETAILS_QUERY, placeholders);

        try {
            fetchStmt = AMConnectionPool.getPreparedStatement(formattedFetchQuery);
            int index = 1;
            for (Long resourceId : resourceIdList) {
                fetchStmt.setLong(index++, resourceId);
            }
            AMLog.debug("FETCH_DETAILS_QUERY: " + fetchStmt.toString());

            detailsRs = AMConnectionPool.executeQuery(fetchStmt);
            while (detailsRs.next()) {
                long resourceId = detailsRs.getInt("RESOURCEID");
                Map<String, String> detailsMap = new HashMap<>();
                // Null text columns become empty strings. CREATIONTIME is read with getLong, which
                // yields 0 for SQL NULL, and is stored as decimal text for parseLongOrDefault to
                // read back.
                detailsMap.put("TYPE", Optional.ofNullable(detailsRs.getString("TYPE")).orElse(""));
                detailsMap.put("RESOURCENAME", Optional.ofNullable(detailsRs.getString("RESOURCENAME")).orElse(""));
                detailsMap.put("DISPLAYNAME", Optional.ofNullable(detailsRs.getString("DISPLAYNAME")).orElse(""));
                detailsMap.put("CREATIONTIME", String.valueOf(detailsRs.getLong("CREATIONTIME")));
                resourceDetails.put(resourceId, detailsMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("Error fetching resource details: " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(detailsRs, fetchStmt);
        }
    }

    /**
     * Iterates resourceDetails, not parentMap, so a resource without a details entry is never
     * audited. A non-null parentType is written on every row; when it is null, the type is looked
     * up per row from the root parent id.
     */
    public static void auditDeletedResources(Map<Long, Long> parentMap, Map<Long, Map<String, String>> resourceDetails, String parentType) {
        // Guard: skip if input is empty
        if (resourceDetails.isEmpty()) {
            return;
        }

        PreparedStatement insertStmt = null;
        String INSERT_DELETED_RESOURCE_QUERY = "INSERT INTO AM_Audit_Monitor_Deletion (RESOURCEID, PARENTTYPE, RESOURCENAME, DISPLAYNAME, TYPE, CREATIONTIME, DELETEDTIME) VALUES (?, ?, ?, ?, ?, ?, ?)";

        try {
            insertStmt = AMConnectionPool.getPreparedStatement(INSERT_DELETED_RESOURCE_QUERY);
            boolean hasValidEntries = false;

            for (Map.Entry<Long, Map<String, String>> entry : resourceDetails.entrySet()) {
                long resourceId = entry.getKey();
                Map<String, String> detailsMap = entry.getValue();

                if (detailsMap == null) {
                    continue;
                }

                // Compared case-insensitively here, unlike the exact HAI match in
                // fetchRootParentIds. A missing TYPE is treated as UNKNOWN and is audited.
                String resourceType = detailsMap.getOrDefault("TYPE", "UNKNOWN");
                if ("HAI".equalsIgnoreCase(resourceType)) {
                    continue;
                }

                // The RESOURCEID column receives the root parent id. With the parent map {7 -> 3},
                // resource 7 is written as 3, while resource 9, which has no entry, is written as
                // 9.
                long rootParentId = parentMap.getOrDefault(resourceId, resourceId);
                String effectiveParentType = parentType != null ? parentType : DBUtil.getResourceType(String.valueOf(rootParentId));

                insertStmt.setLong(1, rootParentId);
                insertStmt.setString(2, effectiveParentType);
                insertStmt.setString(3, detailsMap.getOrDefault("RESOURCENAME", "UNKNOWN"));
                insertStmt.setString(4, detailsMap.getOrDefault("DISPLAYNAME", "UNKNOWN"));
                insertStmt.setString(5, resourceType);
                insertStmt.setLong(6, parseLongOrDefault(detailsMap.get("CREATIONTIME"), 0L));
                // Each row reads the clock separately, so rows in one batch can carry slightly
                // different deletion times.
                insertStmt.setLong(7, System.currentTimeMillis());
                insertStmt.addBatch();
                hasValidEntries = true;
            }

            // The flag is set only after a row is added, so an empty batch is never executed.
            if (hasValidEntries) {
                AMLog.debug("INSERT_DELETED_RESOURCE_QUERY: " + insertStmt.toString());
                insertStmt.executeBatch();
                AMLog.debug("Successfully logged resource deletions.");
            } else {
                AMLog.debug("No valid resources to insert. Skipping batch execution.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("Error auditing deleted resource IDs: " + e.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(insertStmt);
        }
    }

    /**
     * Returns defaultValue for null, empty or non-numeric text: "abc" gives the default, while
     * "42" gives 42.
     */
    private static long parseLongOrDefault(String value, long defaultValue) {
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
