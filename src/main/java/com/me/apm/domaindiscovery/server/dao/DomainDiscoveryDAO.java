/*
 * Keeps a database cache of discovered domains grouped under a root domain, called the anchor, and
 * reads the monitor data that decides whether each anchor is still in use. save first reads an
 * anchor's rows through getByAnchor, then updates the times of known domains and inserts new ones.
 * The two cleanup paths, clearDomainDiscoveryCache for a single monitor and purgeOrphanAnchors for
 * every anchor, both derive anchors from URL Monitor URLs with DomainDiscoveryUtil.getAnchor. Both
 * do nothing on the admin server, and both clear DomainDiscoveryAddTracker only after the database
 * delete. save, getByAnchor and resolveTarget throw APMDomainDiscoveryException; most other
 * readers log the error and return an empty, partial, false or null result.
 */
package com.me.apm.domaindiscovery.server.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.me.apm.domaindiscovery.server.exception.APMDomainDiscoveryException;
import com.me.apm.domaindiscovery.server.response.DomainDiscoveryErrorCodesImpl;
import com.me.apm.domaindiscovery.server.service.DomainDiscoveryAddTracker;
import com.me.apm.domaindiscovery.util.DomainDiscoveryUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public final class DomainDiscoveryDAO {

    /**
     * Type value compared with AM_ManagedObject.TYPE and with DBUtil.getResourceType; it is the
     * only monitor type resolveTarget accepts.
     */
    public static final String URL_MONITOR_TYPE = "UrlMonitor";

    /**
     * Prefix of an ASCII-encoded internationalised domain label; isAnchorLive checks anchors that
     * contain it without the SQL substring filter.
     */
    private static final String PUNYCODE_PREFIX = "xn--";

    /**
     * Upserts one anchor's domains with a single timestamp: keys already stored get an UPDATE and
     * the rest get an INSERT. For example, with stored {d1} and domains [d1, d2], d1 goes into the
     * update batch and d2 into the insert batch. A null or empty collection returns before any
     * database access.
     */
    public static void save(String anchor, Collection<String> domains, long discoveredTime) throws APMDomainDiscoveryException {
        if (domains == null || domains.isEmpty()) {
            return;
        }
        // The existing rows are read before any write, so a failed read throws
        // DOMAIN_FETCH_DB_ERROR and writes nothing; matching against them is exact and
        // case-sensitive.
        Map<String, Long> existingDomains = getByAnchor(anchor);
        PreparedStatement updatePstmt = null;
        PreparedStatement insertPstmt = null;
        // Each statement is prepared only when its first row appears, so a call with only new
        // domains never prepares the UPDATE; the same flags decide which batches get executed.
        boolean updateInitialized = false;
        boolean insertInitialized = false;
        try {
            for (String domain : domains) {
                if (existingDomains.containsKey(domain)) {
                    if (!updateInitialized) {
                        updatePstmt = AMConnectionPool.getPreparedStatement("UPDATE AM_DOMAIN_DISCOVERY_DETAILS SET LASTDISCOVEREDTIME = ? WHERE ROOTDOMAIN = ? AND DOMAIN = ?");
                        updateInitialized = true;
                    }
                    updatePstmt.setLong(1, discoveredTime);
                    updatePstmt.setString(2, anchor);
                    updatePstmt.setString(3, domain);
                    updatePstmt.addBatch();
                } else {
                    if (!insertInitialized) {
                        insertPstmt = AMConnectionPool.getPreparedStatement("INSERT INTO AM_DOMAIN_DISCOVERY_DETAILS (ROOTDOMAIN, DOMAIN, LASTDISCOVEREDTIME) VALUES (?,?,?)");
                        insertInitialized = true;
                    }
                    insertPstmt.setString(1, anchor);
                    insertPstmt.setString(2, domain);
                    insertPstmt.setLong(3, discoveredTime);
                    insertPstmt.addBatch();
                }
            }
            // The update batch runs before the insert batch, and each is a separate executeBatch
            // call.
            if (updateInitialized) {
                AMConnectionPool.executeBatch(updatePstmt);
            }
            if (insertInitialized) {
                AMConnectionPool.executeBatch(insertPstmt);
            }
        } catch (Exception exp) {
            AMLog.debug("DomainDiscoveryDAO :: save() :: Unable to persist discovered domains :: " + exp.getMessage() + " :: " + anchor);
            throw new APMDomainDiscoveryException(DomainDiscoveryErrorCodesImpl.DOMAIN_INSERT_DB_ERROR, exp);
        } finally {
            // One of these statements is still null if that kind of row never occurred.
            AMConnectionPool.closePreparedStatement(insertPstmt);
            AMConnectionPool.closePreparedStatement(updatePstmt);
        }
    }

    /**
     * Returns domain to last-discovered time for one anchor, in DOMAIN order because the ORDER BY
     * is kept by the LinkedHashMap. An anchor with no rows gives an empty map, while a query
     * failure throws DOMAIN_FETCH_DB_ERROR.
     */
    public static Map<String, Long> getByAnchor(String anchor) throws APMDomainDiscoveryException {

        Map<String, Long> domains = new LinkedHashMap<String, Long>();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = AMConnectionPool.getPreparedStatement("SELECT DOMAIN, LASTDISCOVEREDTIME FROM AM_DOMAIN_DISCOVERY_DETAILS WHERE ROOTDOMAIN = ? ORDER BY DOMAIN");
            pstmt.setString(1, anchor);
            rs = AMConnectionPool.executeQuery(pstmt);
            while (rs.next()) {
                domains.put(rs.getString("DOMAIN"), rs.getLong("LASTDISCOVEREDTIME"));
            }
        } catch (Exception exp) {
            AMLog.debug("DomainDiscoveryDAO :: getByAnchor() :: Unable to read discovered domains :: " + exp.getMessage() + " :: " + anchor);
            throw new APMDomainDiscoveryException(DomainDiscoveryErrorCodesImpl.DOMAIN_FETCH_DB_ERROR, exp);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, pstmt);
        }
        return domains;
    }

    /**
     * @return all cached root domains and their discovered domains, keyed by the root domain
     */
    public static Map<String, List<String>> getAllDomains() {

        // Rows arrive sorted by ROOTDOMAIN, so each anchor's domains are contiguous and the map
        // keeps anchors in sorted order. A read failure is only logged, so the caller may get the
        // rows read so far.
        Map<String, List<String>> domains = new LinkedHashMap<String, List<String>>();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = AMConnectionPool.getPreparedStatement("SELECT ROOTDOMAIN, DOMAIN FROM AM_DOMAIN_DISCOVERY_DETAILS ORDER BY ROOTDOMAIN, DOMAIN");
            rs = AMConnectionPool.executeQuery(pstmt);
            while (rs.next()) {
                String rootDomain = rs.getString("ROOTDOMAIN");
                List<String> discoveredDomains = domains.get(rootDomain);
                // A list is created on the first row of each root domain and filled by the rows
                // that follow.
                if (discoveredDomains == null) {
                    discoveredDomains = new ArrayList<String>();
                    domains.put(rootDomain, discoveredDomains);
                }
                discoveredDomains.add(rs.getString("DOMAIN"));
            }
        } catch (Exception exp) {
            AMLog.debug("DomainDiscoveryDAO :: getAllDomains() :: Unable to read the discovery cache :: " + exp.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, pstmt);
        }
        return domains;
    }

    /**
     * Asks for at most one row through DBQueryUtil.getTopNValues, since only presence matters. A
     * database error returns false, which clearDomainDiscoveryCache treats as nothing to clear.
     */
    public static boolean existsByAnchor(String anchor) {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            String query = DBQueryUtil.getTopNValues("SELECT ROOTDOMAIN FROM AM_DOMAIN_DISCOVERY_DETAILS WHERE ROOTDOMAIN = ?", "1");
            pstmt = AMConnectionPool.getPreparedStatement(query);
            pstmt.setString(1, anchor);
            rs = AMConnectionPool.executeQuery(pstmt);
            return rs.next();
        } catch (Exception exp) {
            AMLog.debug("DomainDiscoveryDAO :: existsByAnchor() :: Unable to read discovered domains :: " + exp.getMessage() + " :: " + anchor);
            return false;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, pstmt);
        }
    }

    /**
     * Checks whether the monitor's site has rows in the cache.
     */
    public static boolean hasStoredMonitors(long resourceId) {
        try {
            // resolveTarget throws for an unknown id or a type other than URL Monitor; the catch
            // turns either case into false.
            String anchor = DomainDiscoveryUtil.getAnchor(resolveTarget(resourceId));
            return anchor != null && existsByAnchor(anchor);
        } catch (Exception exp) {
            AMLog.debug("DomainDiscoveryDAO :: hasStoredMonitors() :: Unable to resolve the monitor's site :: " + exp.getMessage() + " :: " + resourceId);
            return false;
        }
    }

    /**
     * @return the ids of the monitor groups that contain the monitor
     */
    public static List<Long> getMonitorGroups(long resourceId) {
        // Collects parents of the monitor in AM_PARENTCHILDMAPPER whose own type is 'HAI'; a
        // failure returns the ids read so far, possibly none.
        List<Long> groupIds = new ArrayList<Long>();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = AMConnectionPool.getPreparedStatement("SELECT AM_PARENTCHILDMAPPER.PARENTID FROM AM_PARENTCHILDMAPPER, AM_ManagedObject WHERE AM_PARENTCHILDMAPPER.PARENTID = AM_ManagedObject.RESOURCEID AND AM_ManagedObject.TYPE = 'HAI' AND AM_PARENTCHILDMAPPER.CHILDID = ?");
            pstmt.setLong(1, resourceId);
            rs = AMConnectionPool.executeQuery(pstmt);
            while (rs.next()) {
                groupIds.add(rs.getLong("PARENTID"));
            }
        } catch (Exception exp) {
            AMLog.debug("DomainDiscoveryDAO :: getMonitorGroups() :: Unable to read the monitor groups :: " + exp.getMessage() + " :: " + resourceId);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, pstmt);
        }
        return groupIds;
    }

    public static String getMonitorType(long resourceId) {
        String type = DBUtil.getResourceType(String.valueOf(resourceId));
        // A null or blank type is turned into null so that resolveTarget needs a single check for
        // an unknown id.
        return StringUtils.isBlank(type) ? null : type;
    }

    /**
     * @return monitor target, which is the URL for a URL Monitor
     */
    public static String resolveTarget(long resourceId) throws APMDomainDiscoveryException {
        // An unknown id gives INVALID_MONITOR_ID and any other non-URL type gives
        // UNSUPPORTED_MONITOR_TYPE; a URL Monitor with no AM_URL row returns null rather than
        // throwing.
        String type = getMonitorType(resourceId);
        if (type == null) {
            AMLog.debug("DomainDiscoveryDAO :: resolveTarget() :: No monitor for the id :: " + resourceId);
            throw new APMDomainDiscoveryException(DomainDiscoveryErrorCodesImpl.INVALID_MONITOR_ID);
        }
        if (URL_MONITOR_TYPE.equals(type)) {
            return resolveUrlMonTarget(resourceId);
        }
        // Only URL Monitor is supported for discovery
        AMLog.debug("DomainDiscoveryDAO :: resolveTarget() :: Monitor type not supported for discovery :: " + type + " :: " + resourceId);
        throw new APMDomainDiscoveryException(DomainDiscoveryErrorCodesImpl.UNSUPPORTED_MONITOR_TYPE);
    }

    /**
     * Returns the URL of the first AM_URL row for the id, or null when there is no row or the
     * query fails; the finally block closes the statement even after the early return.
     */
    public static String resolveUrlMonTarget(long resourceId) {

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = AMConnectionPool.getPreparedStatement("SELECT URL FROM AM_URL WHERE URLID = ?");
            pstmt.setLong(1, resourceId);
            rs = AMConnectionPool.executeQuery(pstmt);
            if (rs.next()) {
                return rs.getString("URL");
            }
        } catch (Exception exp) {
            AMLog.debug("DomainDiscoveryDAO :: resolveUrlMonTarget() :: Unable to resolve the URL target :: " + exp.getMessage() + " :: " + resourceId);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, pstmt);
        }
        return null;
    }

    /**
     * Clears the corresponding domain if the monitor is the last monitor for that domain.
     */
    public static void clearDomainDiscoveryCache(long resourceId, String target) {
        try {
            // The checks run cheapest first: the admin server, a blank anchor, no cached rows, and
            // only then the scan of other monitors' URLs.
            if (EnterpriseUtil.isAdminServer()) {
                return;
            }
            String anchor = DomainDiscoveryUtil.getAnchor(target);
            if (StringUtils.isBlank(anchor)) {
                return;
            }
            if (!existsByAnchor(anchor)) {
                return;
            }
            // The removed monitor's own id is excluded so that it cannot keep its anchor alive.
            // isAnchorLive also answers true when its lookup fails, so rows are kept whenever
            // liveness is uncertain.
            if (isAnchorLive(anchor, resourceId)) {
                AMLog.debug("DomainDiscoveryDAO :: clearDomainDiscoveryCache() :: Anchor still monitored, rows kept :: " + anchor + " :: " + resourceId);
                return;
            }
            // The tracker is cleared only after the rows are deleted; any exception from these
            // steps is logged and swallowed.
            deleteByAnchor(anchor);
            DomainDiscoveryAddTracker.clearAnchor(anchor);
        } catch (Exception exp) {
            AMLog.debug("DomainDiscoveryDAO :: clearDomainDiscoveryCache() :: Cleanup skipped :: " + exp.getMessage() + " :: " + resourceId);
        }
    }

    /**
     * Deletes the cached anchors that are no longer monitored by any URL Monitor.
     */
    public static int purgeOrphanAnchors() {
        // Reads every URL Monitor URL once, with no name filter and -1 as the excluded id, and
        // builds the set of their anchors. It then deletes each cached anchor outside that set.
        // For example, cached {A, B, C} with monitors mapping only to {A} deletes B and C and
        // returns 2, if both deletes remove rows.
        int purged = 0;
        try {
            if (EnterpriseUtil.isAdminServer()) {
                return purged;
            }
            long start = System.currentTimeMillis();
            List<String> anchors = getAnchors();
            // An empty cache returns before the monitor query runs.
            if (anchors.isEmpty()) {
                return purged;
            }
            Set<String> liveAnchors = new HashSet<String>();
            for (String monitorUrl : findUrlMonitorUrls(null, -1L)) {
                String anchor = DomainDiscoveryUtil.getAnchor(monitorUrl);
                // URLs for which getAnchor gives null add nothing, so if no monitor yields an
                // anchor, every cached anchor is deleted.
                if (anchor != null) {
                    liveAnchors.add(anchor);
                }
            }
            for (String anchor : anchors) {
                if (!liveAnchors.contains(anchor)) {
                    // An anchor counts as purged, and its tracker entry is cleared, only when the
                    // delete removed rows; a failed delete returns 0 and leaves the tracker alone.
                    if (deleteByAnchor(anchor) > 0) {
                        DomainDiscoveryAddTracker.clearAnchor(anchor);
                        purged++;
                    }
                }
            }
            AMLog.debug("DomainDiscoveryDAO :: purgeOrphanAnchors() :: Orphan anchors removed :: " + purged + " of " + anchors.size() + " :: " + (System.currentTimeMillis() - start) + " ms");
        } catch (Exception exp) {
            AMLog.debug("DomainDiscoveryDAO :: purgeOrphanAnchors() :: Sweep failed :: " + exp.getMessage());
        }
        return purged;
    }

    /**
     * The SQL LIKE filter only narrows the candidate URLs by substring. Exact equality of
     * getAnchor on each URL rejects false hits, such as a URL whose host merely contains the
     * anchor text.
     */
    private static boolean isAnchorLive(String anchor, long excludedResourceId) {
        try {
            // A Punycode anchor may not appear literally in the URL, so it is matched without the name filter
            String nameFilter = anchor.contains(PUNYCODE_PREFIX) ? null : anchor;
            for (String monitorUrl : findUrlMonitorUrls(nameFilter, excludedResourceId)) {
                if (anchor.equals(DomainDiscoveryUtil.getAnchor(monitorUrl))) {
                    return true;
                }
            }
        } catch (Exception exp) {
            // Any failure is treated as live, so cleanup keeps the rows instead of deleting data
            // that might still be in use.
            AMLog.debug("DomainDiscoveryDAO :: isAnchorLive() :: Unable to check the anchor, treating it as live :: " + exp.getMessage() + " :: " + anchor);
            return true;
        }
        return false;
    }

    private static int deleteByAnchor(String anchor) {
        // A blank anchor returns 0 without touching the database.
        if (StringUtils.isBlank(anchor)) {
            return 0;
        }
        PreparedStatement pstmt = null;
        try {
            pstmt = AMConnectionPool.getPreparedStatement("DELETE FROM AM_DOMAIN_DISCOVERY_DETAILS WHERE ROOTDOMAIN = ?");
            pstmt.setString(1, anchor);
            // The returned row count is what purgeOrphanAnchors uses to decide whether an anchor
            // counts as purged.
            int deletedRows = AMConnectionPool.executeUpdateStmt(pstmt);
            AMLog.debug("DomainDiscoveryDAO :: deleteByAnchor() :: Removed cached domains :: " + deletedRows + " :: " + anchor);
            return deletedRows;
        } catch (Exception exp) {
            AMLog.debug("DomainDiscoveryDAO :: deleteByAnchor() :: Unable to remove cached domains :: " + exp.getMessage() + " :: " + anchor);
            return 0;
        } finally {
            AMConnectionPool.closePreparedStatement(pstmt);
        }
    }

    /**
     * Lists each cached anchor once; a failure gives a partial or empty list, and an empty one
     * makes purgeOrphanAnchors stop early.
     */
    private static List<String> getAnchors() {
        List<String> anchors = new ArrayList<String>();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = AMConnectionPool.getPreparedStatement("SELECT DISTINCT ROOTDOMAIN FROM AM_DOMAIN_DISCOVERY_DETAILS");
            rs = AMConnectionPool.executeQuery(pstmt);
            while (rs.next()) {
                anchors.add(rs.getString("ROOTDOMAIN"));
            }
        } catch (Exception exp) {
            AMLog.debug("DomainDiscoveryDAO :: getAnchors() :: Unable to read the cached anchors :: " + exp.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, pstmt);
        }
        return anchors;
    }

    /**
     * Unlike the other readers it lets exceptions escape, so each caller picks the outcome:
     * isAnchorLive treats the anchor as live and purgeOrphanAnchors abandons the sweep.
     */
    private static List<String> findUrlMonitorUrls(String lowercaseNameFilter, long excludeResourceId) throws Exception {

        List<String> monitorUrls = new ArrayList<String>();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            StringBuilder query = new StringBuilder("SELECT AM_URL.URL FROM AM_URL, AM_ManagedObject WHERE AM_URL.URLID = AM_ManagedObject.RESOURCEID AND AM_ManagedObject.TYPE = ? AND AM_URL.URLID <> ?");
            if (lowercaseNameFilter != null) {
                // The third placeholder exists only when a filter is given, which is why parameter
                // 3 is bound under the same condition.
                query.append(" AND LOWER(AM_URL.URL) LIKE ?");
            }
            pstmt = AMConnectionPool.getPreparedStatement(query.toString());
            pstmt.setString(1, URL_MONITOR_TYPE);
            pstmt.setLong(2, excludeResourceId);
            if (lowercaseNameFilter != null) {
                // Lowercasing with Locale.ENGLISH and comparing against LOWER(URL), with % on both
                // sides, gives a case-insensitive substring match.
                pstmt.setString(3, "%" + lowercaseNameFilter.toLowerCase(Locale.ENGLISH) + "%");
            }
            rs = AMConnectionPool.executeQuery(pstmt);
            while (rs.next()) {
                monitorUrls.add(rs.getString("URL"));
            }
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, pstmt);
        }
        return monitorUrls;
    }

    /**
     * @return resource ids and URL of all the URL Monitors
     */
    public static Map<Long, String> getUrlMonitorUrls() {
        // The monitor type is bound as the single string argument, and the results come back
        // ordered by URLID.
        String query = "SELECT AM_URL.URLID, AM_URL.URL FROM AM_URL, AM_ManagedObject WHERE AM_URL.URLID = AM_ManagedObject.RESOURCEID AND AM_ManagedObject.TYPE = ? ORDER BY AM_URL.URLID";
        return readResourceIdToValueMap(query, "URLID", "URL", URL_MONITOR_TYPE);
    }

    /**
     * @return resource ids and value of the column of the entity's ARGS table
     */
    public static Map<Long, String> getArgsColumn(int entity, String columnName) {
        // The entity number becomes part of the table name; for example, entity 5 reads AM_ARGS_5.
        // The column name is escaped in the SQL but read back from the result set by its given
        // name, and no parameters are bound.
        String query = "SELECT RESOURCEID, " + DBQueryUtil.escapeDBColumn(columnName) + " FROM AM_ARGS_" + entity + " ORDER BY RESOURCEID";
        return readResourceIdToValueMap(query, "RESOURCEID", columnName);
    }

    /**
     * @return resource ids and value of the column of the entity's ARGS table, for the rows marked as parent
     */
    public static Map<Long, String> getParentArgsColumn(int entity, String columnName) {
        // Only rows whose escaped isParent column equals the string 'true' are returned.
        String query = "SELECT RESOURCEID, " + DBQueryUtil.escapeDBColumn(columnName) + " FROM AM_ARGS_" + entity + " WHERE " + DBQueryUtil.escapeDBColumn("isParent") + "='true' ORDER BY RESOURCEID";
        return readResourceIdToValueMap(query, "RESOURCEID", columnName);
    }

    /**
     * The varargs are bound in order as strings starting at parameter 1. A repeated resource id
     * overwrites the earlier value while keeping its first position, and a failure returns the
     * rows read so far.
     */
    private static Map<Long, String> readResourceIdToValueMap(String query, String resourceIdColumn, String valueColumn, String... arguments) {

        Map<Long, String> resourceIdToValueMap = new LinkedHashMap<Long, String>();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = AMConnectionPool.getPreparedStatement(query);
            for (int i = 0; i < arguments.length; i++) {
                pstmt.setString(i + 1, arguments[i]);
            }
            rs = AMConnectionPool.executeQuery(pstmt);
            while (rs.next()) {
                resourceIdToValueMap.put(rs.getLong(resourceIdColumn), rs.getString(valueColumn));
            }
        } catch (Exception exp) {
            AMLog.debug("DomainDiscoveryDAO :: readResourceIdToValueMap() :: Unable to read the existing monitors :: " + exp.getMessage() + " :: " + valueColumn);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, pstmt);
        }
        return resourceIdToValueMap;
    }
}
