/*
 * Re-resolves, once a day, the host names of monitors and groups whose resolved-host rows are
 * marked for periodic resolve. run gathers resource IDs by type, and can also add resources that
 * have no resolved-host row yet. Group resources (type HAI) are handled by group type, the others
 * by monitor type. Host names come from AppManagerHostConstants, and AppManagerInetAddress
 * resolves them. For each monitor still unresolved, a per-type alternate query is tried, and its
 * values are stored without a new lookup. The static scheduleTime links run to getScheduleTime so
 * that each finished run schedules the next one for a later day.
 */
package com.adventnet.appmanager.server.schedules;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AppManagerHostConstants;
import com.adventnet.appmanager.util.AppManagerInetAddress;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.IPV6Util;
import com.adventnet.management.scheduler.Scheduler;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class ScheduleAppManagerInetAddress implements Runnable {

    /**
     * Milliseconds the current run took. It is set just before the next run is scheduled and then
     * reset to zero; while it is positive, getScheduleTime always picks the next day.
     */
    private static long scheduleTime = 0L;

    public ScheduleAppManagerInetAddress() {

    }

    /**
     * Schedules the first run on the main scheduler at the next occurrence of the configured hour;
     * from then on each run schedules its own successor.
     */
    public void initHostResolveSchedule() {
        try {
            long millis = getScheduleTime();
            Scheduler.getScheduler("main").scheduleTask(this, millis);
            AMLog.debug("ScheduleAppManagerInetAddress :: AppManager Host resolve scheduled at " + new Date(millis));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        ResultSet rs = null;
        long startTime = System.currentTimeMillis();
        AMLog.debug("Scheduled host resolving thread initiated at .." + startTime);
        Map<Long, String> resourceToHostMap = new HashMap<Long, String>();
        Map<Long, String> typevsmonitors = new HashMap<Long, String>();
        Map<Integer, ArrayList<Long>> groupVsType = new HashMap<>();
        List<Long> groupList = new ArrayList<>();
        HashSet<Long> newIdToAdd = new HashSet<Long>();
        String conditionToAppend = "";
        // On an admin server, only resource IDs below 10000000 are taken.
        if (EnterpriseUtil.isAdminServer) {
            conditionToAppend = "and mo.RESOURCEID < 10000000";//No I18N
        }
        try {
            // Selects resources marked PERIODIC_RESOLVE='YES', except the node, network and other
            // types listed in the query.
            rs = AMConnectionPool.executeQueryStmt("Select r.RESOURCEID,mo.TYPE from AM_RESOLVED_HOSTS r join AM_ManagedObject mo on r.RESOURCEID=mo.RESOURCEID join AM_ManagedResourceType mt on mo.TYPE=mt.RESOURCETYPE and r.PERIODIC_RESOLVE='YES' and mt.RESOURCETYPE not in ('Node','Network','snmp-node','QENGINE','APM-Insight-Application') " + conditionToAppend);//No I18N
            while (rs.next()) {
                // Groups are resolved by group type, so their IDs go to groupList and never into
                // typevsmonitors.
                if ("HAI".equalsIgnoreCase(rs.getString("TYPE"))) {
                    groupList.add(rs.getLong("RESOURCEID"));
                    continue;
                }
                typevsmonitors.put(rs.getLong("RESOURCEID"), rs.getString("TYPE"));
            }
            // checkforResourceid adds resources lacking a resolved-host row directly into
            // typevsmonitors and groupList. It returns their IDs, which later decide between
            // inserting and updating.
            if (DBUtil.getGlobalConfigValueasBoolean("am.resolve.missed.host.inschedule")) {
                newIdToAdd = checkforResourceid(typevsmonitors, groupList);
            }
            AMLog.info("ScheduleAppManagerInetAddress :: Total monitors to resolve host " + typevsmonitors.toString());
            resourceToHostMap = AppManagerHostConstants.getHostNameforMonitor(typevsmonitors);
            if (groupList != null && groupList.size() > 0) {
                // Group IDs are bucketed by GROUPTYPE, and their host names are merged into the
                // same map as the monitors.
                groupVsType = getGroupTypes(groupList);
                if (groupVsType.size() > 0) {
                    Map<Long, String> groupResourceToHost = AppManagerHostConstants.getHostNameforGroups(groupVsType);
                    resourceToHostMap.putAll(groupResourceToHost);
                }
            }
            AMLog.info("ScheduleAppManagerInetAddress :: Total monitors to resolve host " + resourceToHostMap.toString());
            // Returns the IDs whose host could not be resolved; newIdToAdd marks the IDs that need
            // new rows rather than updates.
            ArrayList<Long> unresolvedHost = AppManagerInetAddress.getInstance().scheduledResolvedHostDetails(resourceToHostMap, newIdToAdd);
            AMLog.debug("ScheduleAppManagerInetAddress :: Total unresolved monitors after inetaddress resolution " + unresolvedHost.toString());
            if (unresolvedHost.size() > 0) {
                for (Long resid : unresolvedHost) {
                    // Group IDs are absent from typevsmonitors, so an unresolved group gets a null
                    // type and checkforAlternateHostDetails returns at once for it.
                    checkforAlternateHostDetails(resid, newIdToAdd.contains(resid), typevsmonitors.get(resid), resourceToHostMap.get(resid));
                }
            }
        } catch (Exception e) {
            AMLog.debug("ScheduleAppManagerInetAddress : Exception occur in scheduling host name resolving with error " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            try {
                // The elapsed time is stored before getScheduleTime is called so the next run
                // moves to tomorrow. For example, with hour 6 and a run ending at 06:00:40, the
                // minute is 0, but scheduleTime > 0 still forces the next day.
                scheduleTime = System.currentTimeMillis() - startTime;
                AMLog.debug("Scheduled host resolving thread ends at " + new Date(System.currentTimeMillis()));
                AMLog.debug("Time taken to resolve host in schedule is " + scheduleTime + " ms");
                long nxtSchedule = getScheduleTime();
                scheduleTime = 0L;
                // Rescheduling sits in the finally block, so the next run is scheduled even when
                // this run fails.
                Scheduler.getScheduler("main").scheduleTask(this, nxtSchedule);
                AMLog.debug("ScheduleAppManagerInetAddress :: AppManager Host resolve scheduled at " + new Date(nxtSchedule));
            } catch (Exception e) {
                scheduleTime = 0L;
                AMLog.debug("ScheduleAppManagerInetAddress : Exception occur in scheduling host name resolving with error " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills HOSTNAME, IPADDRESS and FQDN for one unresolved monitor from the host it already has,
     * from the first row of its type's alternate query, or from both. The result is stored without
     * resolving the name.
     */
    private void checkforAlternateHostDetails(Long resourceid, boolean isNewHost, String monitorType, String host) {
        if (monitorType == null || StringUtils.isBlank(monitorType)) {
            return;
        }
        boolean isValidHostFound = true;
        Properties p = new Properties();
        if (!"HAI".equalsIgnoreCase(monitorType)) {
            String query = AppManagerHostConstants.getAlternateQueryForType(monitorType);
            ResultSet rs = null;
            String hostName = "";
            // A known host fills all three properties at first; without one, only a row from the
            // alternate query can make the result valid.
            if (host != null && !StringUtils.isBlank(host)) {
                hostName = host;
                p.setProperty("HOSTNAME", hostName);
                p.setProperty("IPADDRESS", hostName);
                p.setProperty("FQDN", hostName);
            } else {
                isValidHostFound = false;
            }

            if (query != null && !StringUtils.isBlank(query)) {
                // Each $ in the type's query is replaced by the resource ID.
                query = query.replace("$", String.valueOf(resourceid));
                AMLog.info("Alternate query for resource ID " + resourceid + ": " + query);
                try {
                    rs = AMConnectionPool.executeQueryStmt(query);
                    ResultSetMetaData metaData = rs.getMetaData();
                    if (rs.next()) {
                        AMLog.info("Found alternate host for resource ID " + resourceid + ": " + rs.getString(1));
                        int columnCount = metaData.getColumnCount();
                        String ipAddress = null;
                        // Columns are matched by label, so the query may return HOST, IPADDRESS,
                        // both or neither; rows after the first are ignored.
                        for (int i = 1; i <= columnCount; i++) {
                            String columnName = metaData.getColumnLabel(i);
                            if ("HOST".equalsIgnoreCase(columnName)) {
                                hostName = rs.getString("HOST");
                            } else if ("IPADDRESS".equalsIgnoreCase(columnName)) {
                                ipAddress = rs.getString("IPADDRESS");
                            }
                        }
                        // An IPADDRESS value is used only when it has a valid address format.
                        if (ipAddress != null && StringUtils.isNotBlank(ipAddress) && IPV6Util.isValidAddressFormat(ipAddress)) {
                            p.setProperty("IPADDRESS", ipAddress);
                            isValidHostFound = true;
                        } 
                        // hostName still holds the known host if the query has no HOST column, so
                        // it is classified again. An address-shaped name becomes IPADDRESS when
                        // the query gave no IP, a fully qualified name becomes FQDN, and anything
                        // else becomes HOSTNAME.
                        if (hostName != null && StringUtils.isNotBlank(hostName)) {
                            if ((ipAddress == null || StringUtils.isBlank(ipAddress)) && IPV6Util.isValidAddressFormat(hostName)) {
                                p.setProperty("IPADDRESS", hostName);
                            } else if (IPV6Util.isHostnameFullyQualified(hostName)) {
                                p.setProperty("FQDN", hostName);
                            } else {
                                p.setProperty("HOSTNAME", hostName);
                            }
                            isValidHostFound = true;
                        }
                    }
                } catch (Exception e) {
                    AMLog.debug("Exception while executing alternate query for resource ID " + resourceid + ": " + e.getMessage());
                    e.printStackTrace();
                } finally {
                    AMConnectionPool.closeResultSet(rs);
                }
            } 
        }
        // Nothing is written when no host was known and the query gave no usable row. New IDs get
        // an inserted row, and existing ones are updated.
        if (isValidHostFound && p != null && !p.isEmpty()) {
            AMLog.debug("ScheduleAppManagerInetAddress :: checkforAlternateHostDetails : Alternate host details found for resourceid " + resourceid + " with properties " + p.toString());
            if(isNewHost){
                AppManagerInetAddress.getInstance().insertWithoutResolvingHostDetails(p, resourceid);
            }else{
                AppManagerInetAddress.getInstance().updateHostWithoutResolving(p, resourceid);
            }
        }
    }
    /**
     * Looks up the GROUPTYPE of each group ID with a single IN query and maps each type to its
     * IDs. On error it returns whatever it has collected so far, possibly empty.
     */
    private HashMap<Integer, ArrayList<Long>> getGroupTypes(List<Long> groupList) {
        ResultSet rs = null;
        HashMap<Integer, ArrayList<Long>> groupVsType = new HashMap<>();
        try {
            String conditionToAppend = "";
            if (EnterpriseUtil.isAdminServer()) {
                conditionToAppend = "and mo.RESOURCEID < 10000000";//No I18N
            }
            String groupIds = groupList.stream()
                    .map(String::valueOf) // Convert each Long to String
                    .collect(Collectors.joining(","));
            rs = AMConnectionPool.executeQueryStmt("SELECT mo.RESOURCEID, h.GROUPTYPE FROM AM_ManagedObject mo join AM_HOLISTICAPPLICATION h on mo.RESOURCEID=h.HAID WHERE mo.RESOURCEID IN (" + groupIds + ") " + conditionToAppend);//No I18N
            while (rs.next()) {
                if (groupVsType.containsKey(rs.getInt("GROUPTYPE"))) {
                    ArrayList<Long> ids = groupVsType.get(rs.getInt("GROUPTYPE"));
                    ids.add(rs.getLong("RESOURCEID"));
                } else {
                    ArrayList<Long> ids = new ArrayList<Long>();
                    ids.add(rs.getLong("RESOURCEID"));
                    groupVsType.put(rs.getInt("GROUPTYPE"), ids);
                }
            }
        } catch (Exception e) {
            AMLog.debug("ScheduleAppManagerInetAddress :: getGroupTypes : Exception occur in getting group types with error " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return groupVsType;
    }

    /**
     * Finds resources of a known type, outside the excluded subgroups, that have no
     * AM_RESOLVED_HOSTS row. It adds them into the caller's map and list and returns their IDs.
     */
    public HashSet<Long> checkforResourceid(Map<Long, String> typevsmonitors, List<Long> groupList) {
        ResultSet rs = null;
        HashSet<Long> newIdToAdd = new HashSet<Long>();
        try {
            String conditionToAppend = "";
            if (EnterpriseUtil.isAdminServer) {
                conditionToAppend = "and mo.RESOURCEID < 10000000";//No I18N
            }
            rs = AMConnectionPool.executeQueryStmt("SELECT mo.RESOURCEID, mo.TYPE FROM AM_ManagedObject mo LEFT JOIN AM_RESOLVED_HOSTS rh ON mo.RESOURCEID = rh.RESOURCEID LEFT JOIN AM_ManagedResourceType mrt ON mo.TYPE = mrt.RESOURCETYPE WHERE rh.RESOURCEID IS NULL AND (mrt.RESOURCETYPE IS NOT NULL AND mrt.SUBGROUP not in ('Unknown','Node','Network','snmp-node','QENGINE','APM-Insight-Application'))" + conditionToAppend);//No I18N
            while (rs.next()) {
                if ("HAI".equalsIgnoreCase(rs.getString("TYPE"))) {
                    groupList.add(rs.getLong("RESOURCEID"));
                } else {
                    // An ID already queued for resolve is skipped, so it is not marked as new.
                    if (typevsmonitors.containsKey(rs.getLong("RESOURCEID"))) {
                        continue;
                    }
                    typevsmonitors.put(rs.getLong("RESOURCEID"), rs.getString("TYPE"));
                }
                newIdToAdd.add(rs.getLong("RESOURCEID"));

            }
        } catch (Exception e) {
            AMLog.debug("ScheduleAppManagerInetAddress :: checkforResourceid : Exception occur in getting missed resourceid with error " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return newIdToAdd;
    }

    /**
     * Returns the next run time at the configured hour, defaulting to 6. For example, at 05:30 it
     * gives 06:00 today, and at 07:15 it gives 06:00 tomorrow. A non-numeric setting makes
     * parseInt throw.
     */
    public long getScheduleTime() {
        String hr = DBUtil.getGlobalConfigValue("am.host.resolve.schedule.hour");
        int scheduleHr = 6;
        if (StringUtils.isNotEmpty(hr)) {
            scheduleHr = Integer.parseInt(hr);
        }
        Calendar cldr = Calendar.getInstance();
        cldr.setTimeInMillis(System.currentTimeMillis());
        // Move to the next day once today's schedule hour has passed
        if (cldr.get(Calendar.HOUR_OF_DAY) > scheduleHr || (cldr.get(Calendar.HOUR_OF_DAY) == scheduleHr && cldr.get(Calendar.MINUTE) > 0) || scheduleTime > 0) {
            cldr.add(Calendar.DATE, 1);
        }
        cldr.set(Calendar.HOUR_OF_DAY, scheduleHr);
        cldr.set(Calendar.MINUTE, 0);
        cldr.set(Calendar.SECOND, 0);
        cldr.set(Calendar.MILLISECOND, 0);
        return cldr.getTimeInMillis();
    }

}
