/*
 * Keeps in-memory caches of which monitors and job instances each Prometheus integration has
 * turned into monitors, so later checks can skip the database. initializePrometheusCache clears
 * all three collections, refills the MO-name and resource-id caches from every monitor that
 * PrometheusManagerAPI returns, and then records whether any Prometheus integration exists. The
 * specific-monitoring cache is not filled at startup. It grows lazily, because
 * isAddedForSpecificMonitoring copies a key into it whenever the
 * AM_PROMETHEUS_SPECIFICMONITORING_INSTANCES table has a matching row. The add and remove methods
 * for that table write to the database first and touch the cache only after the statement runs
 * without an exception.
 */
package com.me.apm.core.prometheus.cache;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.me.apm.core.common.api.CoreAPIFactory;
import com.me.apm.core.prometheus.PromUtils;
import com.me.apm.core.prometheus.PrometheusManagerAPI;
import com.me.apm.core.prometheus.model.PrometheusMonitor;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class PrometheusCacheHandler {

    private static List<Long> addedMonitorResIds = new Vector();                            //List of resourceids of Monitors that are added by Prometheus.
    private static Map<Long, List<String>> specificMonitorsList = new Hashtable();         //Prometheus ID vs Key for Specific Monitoring Instances {job, instance, endpoint, apmfilter}
    private static Map<Long, List<String>> promIdVsmoData = new Hashtable();               //PrometheusID vs Instances MODisplayNames added under that Integration
    /**
     * Assigned only in initPrometheusIntegrationState, so the flag changes only when
     * initializePrometheusCache runs again.
     */
    private static boolean isPrometheusIntegrationAdded = false;

    public static void initializePrometheusCache() {
        // Clearing first makes a rerun a full rebuild; without it, addMonitorsInCache would append
        // every MO name a second time, since it does not check for names already present.
        promIdVsmoData.clear();
        addedMonitorResIds.clear();
        specificMonitorsList.clear();
        cacheMonitorsData();
        // Runs after the monitor caches are filled, so it uses a separate call that returns the
        // integrations rather than the monitors.
        initPrometheusIntegrationState();
        AMLog.debug("Prometheus cache initialization completed.");
        AMLog.info("PrometheusCacheHandler :: promIdVsmoData=" + promIdVsmoData);
        AMLog.info("PrometheusCacheHandler :: addedMonitorResIds=" + addedMonitorResIds);
    }

    private static void initPrometheusIntegrationState() {
        isPrometheusIntegrationAdded = CoreAPIFactory.getPrometheusManagerAPI().getAllPrometheus().size() > 0;
    }

    public static boolean isPrometheusIntegrationAdded() {
        return isPrometheusIntegrationAdded;
    }

    private static void cacheMonitorsData() {
        try {
            PrometheusManagerAPI promManager = CoreAPIFactory.getPrometheusManagerAPI();
            // addMonitorsInCache catches its own exceptions, so one failing monitor does not stop
            // the loop; only an exception from getAllMonitors itself reaches the catch below.
            for (PrometheusMonitor monitor : promManager.getAllMonitors()) {
                addMonitorsInCache(monitor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void addMonitorsInCache(PrometheusMonitor monitor) {
        try {
            Long promId = monitor.getPrometheusId();
            List<String> moList = promIdVsmoData.get(promId);
            // A new Vector is created for the first monitor of an integration and stored by the
            // put below; for later monitors, the put just stores the same list again.
            if (moList == null) {
                moList = new Vector<>();
            }

            // The name is appended without a duplicate check, so adding the same monitor twice
            // stores its name twice.
            moList.add(monitor.getMOName());
            promIdVsmoData.put(promId, moList);

            long resourceid = monitor.getResourceid();
            // A resource id of -1 is never cached; contains autoboxes the long to Long, so the
            // Vector compares it with equals.
            if (resourceid != -1 && !addedMonitorResIds.contains(resourceid)) {
                addedMonitorResIds.add(resourceid);
            }

            AMLog.info("PrometheusCacheHandler : Adding MO " + monitor.getResourceid() + " : CacheData=" + promIdVsmoData + " : ResIdList=" + addedMonitorResIds + " : specificMonitorsList=" + specificMonitorsList);
        } catch (Exception e) {
            AMLog.debug("PromUtils : addMonitorsInCache() : Exception :: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * If the Prometheus id has no list, the MO name removal is skipped and only the resource id
     * below is removed. List.remove drops only the first occurrence of the MO name.
     */
    public static void deleteMonitorFromCache(PrometheusMonitor monitor) {
        try {
            List<String> moList = promIdVsmoData.get(monitor.getPrometheusId());
            if (moList != null) {
                moList.remove(monitor.getMOName());
            }

            // Removes the boxed resource id by value; a monitor with resource id -1 was never
            // added, so this finds nothing to remove.
            addedMonitorResIds.remove(Long.valueOf(monitor.getResourceid()));

            AMLog.info("PrometheusCacheHandler : Removing MO " + monitor.getResourceid() + " : CacheData=" + promIdVsmoData + " : ResIdList=" + addedMonitorResIds);
        } catch (Exception e) {
            AMLog.debug("PrometheusCacheHandler : deletePromMonitor() : Exception :: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static void deletePrometheusDataFromCache(long prometheusId) {
        try {
            // Only the in-memory entries for the integration go; addedMonitorResIds and the table
            // rows are left as they are, and isAddedForSpecificMonitoring can load matching rows
            // back into the cache.
            promIdVsmoData.remove(prometheusId);
            specificMonitorsList.remove(prometheusId);
            AMLog.info("PrometheusCacheHandler : Removing PrometheusID " + prometheusId + " : CacheData=" + promIdVsmoData + " : ResIdList=" + addedMonitorResIds + " : specificMonitorsList=" + specificMonitorsList);
        } catch (Exception e) {
            AMLog.debug("PrometheusCacheHandler : deletePrometheusDataFromCache() : Exception :: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Answers from the cache alone, with no database lookup; resid is boxed to Long for contains.
     */
    public static boolean isMonitorAddedbyPrometheus(long resid) {
        return addedMonitorResIds.contains(resid);
    }

    /**
     * The match uses the MO name that PromUtils.getMONameOfJobInstance builds from job, instance
     * and endpoint, checked against names that addMonitorsInCache stored from getMOName; the
     * result is false when the integration has no list.
     */
    public static boolean isJobInstanceAddedAsMonitor(long prometheusId, String job, String instance, String endpoint) {
        List<String> moList = promIdVsmoData.get(prometheusId);
        AMLog.info("PrometheusCacheHandler : checking instance " + PromUtils.getMONameOfJobInstance(job, instance, endpoint) + " in  : promIdVsmoData="+promIdVsmoData);
        return moList != null && moList.contains(PromUtils.getMONameOfJobInstance(job, instance, endpoint));
    }

    /**
     * Skips both the insert and the cache update when isAddedForSpecificMonitoring finds the key
     * in the cache or a matching row in the table, so a repeated call writes no second row.
     */
    public static void addToSpecficMonitorsList(long prometheusId, String job, String instance, String endpoint, String apmfilter) {
        PreparedStatement ps = null;
        if (isAddedForSpecificMonitoring(prometheusId, job, instance, endpoint, apmfilter)) {
            return;
        }

        try {
            String query = "INSERT INTO AM_PROMETHEUS_SPECIFICMONITORING_INSTANCES (PROMETHEUS_ID, MASID, JOB, INSTANCE, ENDPOINT, APM_FILTER) VALUES (?, ?, ?, ?, ?, ?)";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, prometheusId);
            // Each row is tagged with this server's managed server index as MASID.
            int masId = EnterpriseUtil.getManagedServerIndex();
            ps.setInt(2, masId);
            ps.setString(3, job);
            ps.setString(4, instance);
            ps.setString(5, endpoint);
            ps.setString(6, apmfilter);
            AMConnectionPool.executeUpdateStmt(ps);

            // Reached only after the insert ran without an exception, so a key whose insert threw
            // is not cached.
            List<String> moList = specificMonitorsList.get(prometheusId);
            if (moList == null) {
                moList = new Vector<>();
            }

            moList.add(PromUtils.getSpecificMonitorCacheKey(job, instance, endpoint, apmfilter));

            specificMonitorsList.put(prometheusId, moList);

            AMLog.info("PrometheusCacheHandler : Adding instance " +PromUtils.getSpecificMonitorCacheKey(job, instance, endpoint, apmfilter)+ " in : specficMonitors=" + specificMonitorsList);

        } catch (Exception e) {
            AMLog.debug("PrometheusCacheHandler : Exception in adding instance " + PromUtils.getSpecificMonitorCacheKey(job, instance, endpoint, apmfilter) + " : prometheusId=" + prometheusId);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Checks the cache first; on a miss it queries the table, and if a row matches it adds the key
     * to the cache so the next call with the same values returns without a query. Exceptions are
     * logged and give false.
     */
    public static boolean isAddedForSpecificMonitoring(long prometheusId, String job, String instance, String endpoint, String apmfilter) {
        List<String> moList = specificMonitorsList.get(prometheusId);
        if (moList != null && moList.contains(PromUtils.getSpecificMonitorCacheKey(job, instance, endpoint, apmfilter))) {
            return true;
        }

        boolean toReturn = false;
        PreparedStatement ps = null;
        ResultSet rs = null;
        int paramIndex = 1;

        try {
            // A field for which SecurityUtil.isValid is false is left out of the WHERE clause, so
            // it matches any stored value. Example: with instance and apmfilter valid and endpoint
            // not, the query ends in "PROMETHEUS_ID = ? AND JOB = ? AND INSTANCE = ? AND
            // APM_FILTER = ?", with parameters 1 to 4.
            Boolean isValidInstance = SecurityUtil.isValid(instance);
            Boolean isValidEndpoint = SecurityUtil.isValid(endpoint);
            Boolean isValidApmFilter = SecurityUtil.isValid(apmfilter);
            StringBuilder query = new StringBuilder("SELECT INSTANCE FROM AM_PROMETHEUS_SPECIFICMONITORING_INSTANCES WHERE PROMETHEUS_ID = ? AND JOB = ?");

            if (isValidInstance) {
                query.append(" AND INSTANCE = ?");
            }
            if (isValidEndpoint) {
                query.append(" AND ENDPOINT = ?");
            }
            if (isValidApmFilter) {
                query.append(" AND APM_FILTER = ?");
            }
            ps = AMConnectionPool.getPreparedStatement(query.toString());
            // paramIndex advances only for the columns appended above, in the same order, which
            // keeps each value on its own placeholder.
            ps.setLong(paramIndex++, prometheusId);
            ps.setString(paramIndex++, job);
            if (isValidInstance) {
                ps.setString(paramIndex++, instance);
            }
            if (isValidEndpoint) {
                ps.setString(paramIndex++, endpoint);
            }
            if (isValidApmFilter) {
                ps.setString(paramIndex++, apmfilter);
            }

            rs = AMConnectionPool.executeQuery(ps);

            if (rs.next()) {
                moList = specificMonitorsList.get(prometheusId);
                if (moList == null) {
                    moList = new Vector<>();
                }

                // The stored key is built from all four given values, including any left out of
                // the query, so a later cache hit needs exactly the same values.
                moList.add(PromUtils.getSpecificMonitorCacheKey(job, instance, endpoint, apmfilter));

                specificMonitorsList.put(prometheusId, moList);
                toReturn = true;
                AMLog.info("PrometheusCacheHandler : Adding instance " + PromUtils.getSpecificMonitorCacheKey(job, instance, endpoint, apmfilter) + " in : specficMonitors="+ specificMonitorsList);
            }

        } catch (Exception e) {
            AMLog.debug("PrometheusCacheHandler : Exception while checking instance " + PromUtils.getSpecificMonitorCacheKey(job, instance, endpoint, apmfilter) + " : prometheusId=" + prometheusId);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }

        return toReturn;

    }

    /**
     * Returns at once when isAddedForSpecificMonitoring finds no match; when it returns true, that
     * call has also made sure the cache list for prometheusId exists.
     */
    public static void removeFromSpecificMonitors(long prometheusId, String job, String instance, String endpoint, String apmfilter) {
        PreparedStatement ps = null;
        if (!isAddedForSpecificMonitoring(prometheusId, job, instance, endpoint, apmfilter)) {
            return;
        }
        int paramIndex = 1;
        try {
            Boolean isValidInstance = SecurityUtil.isValid(instance);
            Boolean isValidEndpoint = SecurityUtil.isValid(endpoint);
            Boolean isValidApmFilter = SecurityUtil.isValid(apmfilter);
            // Uses the same optional columns as isAddedForSpecificMonitoring, so a field failing
            // SecurityUtil.isValid makes the delete match rows with any value in that column.
            StringBuilder query = new StringBuilder("DELETE FROM AM_PROMETHEUS_SPECIFICMONITORING_INSTANCES WHERE PROMETHEUS_ID = ? AND JOB = ?");

            if (isValidInstance) {
                query.append(" AND INSTANCE = ?");
            }
            if (isValidEndpoint) {
                query.append(" AND ENDPOINT = ?");
            }
            if (isValidApmFilter) {
                query.append(" AND APM_FILTER = ?");
            }
            ps = AMConnectionPool.getPreparedStatement(query.toString());

            ps.setLong(paramIndex++, prometheusId);
            ps.setString(paramIndex++, job);
            if (isValidInstance) {
                ps.setString(paramIndex++, instance);
            }
            if (isValidEndpoint) {
                ps.setString(paramIndex++, endpoint);
            }
            if (isValidApmFilter) {
                ps.setString(paramIndex++, apmfilter);
            }

            AMConnectionPool.executeUpdateStmt(ps);

            // Not null here, because the guard at the top returned true only after the key was
            // found in this list or added to it.
            List<String> moList = specificMonitorsList.get(prometheusId);

            // Removes one copy of the exact four-part key, and the put stores the same list back
            // under the id.
            moList.remove(PromUtils.getSpecificMonitorCacheKey(job, instance, endpoint, apmfilter));

            specificMonitorsList.put(prometheusId, moList);

            AMLog.info("PrometheusCacheHandler : Remove instance " + PromUtils.getSpecificMonitorCacheKey(job, instance, endpoint, apmfilter) + " in : specficMonitors="+ specificMonitorsList);

        } catch (Exception e) {
            AMLog.debug("PrometheusCacheHandler : Exception while remove instance " + PromUtils.getSpecificMonitorCacheKey(job, instance, endpoint, apmfilter) + " : prometheusId=" + prometheusId);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
}
