package com.calvodex.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Mobile APM monitors ("MobileAPM" type), which report through the RUM agents as RUM monitors do.
 */
public class MobileAPMUtil {

    private static final String MOBILE_APM = "MobileAPM";

    /**
     * Looked up lazily and looked up again while it is empty. Access is not synchronized:
     * concurrent first calls may both look it up, and the last write stays.
     */
    private static String typeID = null;

    /** Per RUM agent id, the Mobile APM monitors whose keys the agent has yet to be told of. */
    private static ConcurrentHashMap<Long, HashSet<Integer>> mobileKeyNodes = new ConcurrentHashMap<>();

    public static String getMobileAPMTypeID() {
        if (StringUtils.isEmpty(typeID)) {
            typeID = Constants.getTypeId(MOBILE_APM);
        }
        return typeID;
    }

    public static boolean isMobileAPMMonitorPresent() {
        ArrayList<String> resType = new ArrayList<String>();
        resType.add(MOBILE_APM);
        // Queries the database on every call; nothing is cached.
        return DBUtil.getResIdsOfGivenResTypes(resType).size() > 0;
    }

    public static void updateMobileKeyNodes(long agentId, HashSet<Integer> resourceIds) {
        // Replaces the agent's whole set rather than merging into it. The given set itself is
        // stored, so later changes to it by the caller show here.
        mobileKeyNodes.put(agentId, resourceIds);
    }

    /**
     * Whether the RUM agent can carry Mobile APM monitors: every agent this server registers (at
     * start and when an agent connects) gets a Mobile APM key-node set; an agent without one is
     * unknown to it.
     */
    public static boolean isMobileAPMSupportedInAgent(long agentId) {
        return mobileKeyNodes.containsKey(agentId);
    }

    /**
     * The RUM agent the monitor's arguments name; -1 when it names none.
     */
    public static long getRUMAgentIdForMobileAPM(long resourceId) {
        // A missing or non-numeric rumAgent value, or missing argument values, ends in the catch
        // and gives -1.
        Properties argsValues = DBUtil.getArgColumnValue(MOBILE_APM, new String[]{"rumAgent"}, resourceId);
        try {
            return Long.parseLong(argsValues.getProperty("rumAgent"));
        } catch (Exception ex) {
            return -1;
        }
    }

    /** The number of Mobile APM monitors of each RUM agent. */
    public static HashMap<Long, Integer> getMobileAPMAgentMonitorMapping() {
        PreparedStatement ps = null;
        ResultSet rs = null;
        HashMap<Long, Integer> agentMonitorMap = new HashMap<Long, Integer>();
        try {
            // Only agents with at least one MobileAPM monitor get a row, so an agent missing from
            // the map has zero.
            ps = AMConnectionPool.getPreparedStatement("SELECT rm.AGENTID, COUNT(rm.RESOURCEID) AS COUNT FROM RUMAGENT_MONITOR_MAPPER rm JOIN AM_ManagedObject mo ON rm.RESOURCEID=mo.RESOURCEID WHERE mo.TYPE=? GROUP BY rm.AGENTID");
            ps.setString(1, MOBILE_APM);
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                agentMonitorMap.put(rs.getLong("AGENTID"), rs.getInt("COUNT"));
            }
        } catch (Exception e) {
            AMLog.rumDebug("MobileAPMUtil :: getMobileAPMAgentMonitorMapping() :: Exception while getting monitor count :: Message :: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return agentMonitorMap;
    }
}
