/*
 * Supports host-resource monitoring. It reconciles the child managed objects found in each poll
 * (disks, interfaces, services, processes) with the database and with an in-memory name-to-id
 * cache, and deletes objects that disappear. It also counts per-resource collection errors until a
 * retry threshold is met, turns WMI error output into messages and error types, and runs service
 * start, stop and delete actions. In a typical poll, getMODetails loads the existing id/name
 * pairs, getMOId consumes the pair for each object still present, and the leftovers go to
 * deleteMODetails, which can defer deletion by counting missed polls. Static maps hold the error
 * counters, missed-poll counts and id cache for every caller.
 */
package com.adventnet.appmanager.server.hostresources.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.dbcache.MOCacheProvider;
import com.adventnet.appmanager.dbcache.MonitorDCSettingsCacheHandler;
import com.adventnet.appmanager.fault.AMEventRelationHandler;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.server.hostresources.datacollection.HostResourceMonitor;
import com.adventnet.appmanager.serveragent.model.ActionDetailsPojo;
import com.adventnet.appmanager.serveragent.util.ServerAgentUtil;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.AMMODeletionAuditUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.PerformancePollingUtil;
import com.adventnet.appmanager.util.PingTestConstants;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.util.NmsUtil;
import com.site24x7.plus.server.util.enums.ServerAgentWMSActions;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Existing child objects are passed around as flat lists that alternate id and full name, for
 * example [101, "host1:Disk-C:", 102, "host1:Disk-D:"]. getMOId, getMODetails,
 * checkConsecutivePollBeforeDelete and deleteMODetails all expect a name right after its id, so
 * entries must be added and removed in pairs. Full names have the form resourceName + ":" + type +
 * "-" + name, and that same string is the key of hostResourcesIdCache.
 */
public class HostUtil {

    /**
     * WMI error codes that checkWMIError looks for as substrings of the trimmed, lower-cased error
     * output. The legacy branch compares ACCESS_IS_DENIED, ACCESS_DENIED and RPC_UNAVAILABLE
     * without lower-casing them, so these values have to stay lower-case to match there.
     * WMI_ERROR_CONFIGS lower-cases its codes before comparing.
     */
    public static final String ACCESS_IS_DENIED = "80070005";
    public static final String ACCESS_DENIED = "80041003";
    public static final String RPC_UNAVAILABLE = "800706ba";
    public static final String RPC_FAILED = "800706be";
    public static final String CALL_CANCELED = "80010002";
    public static final String INVALID_QUERY = "80041017";
    public static final String INVALID_CLASS = "80041010";
    public static final String INVALID_NAMESPACE = "8004100e";
    public static final String CREDENTIALS_CANNOT_USED_FOR_LOCAL_CONNECTION = "80041064";
    public static final String OBJECT_NOT_FOUND = "80070776";
    /**
     * Plain-text fragments matched in the same substring way. Only the WMI_ERROR_CONFIGS loop uses
     * them, and it lower-cases both sides, so their mixed case does not affect matching.
     */
    public static final String WMI_TIMEOUT = "Script execution time was exceeded for the host";
    public static final String PORT_TEST = "Port Test failed";
    public static final String KERBEROS_ADD_IP = "Hostname not resolved";
    public static final String HOSTRESOURCE_PROTOCOL_NULL = "HostResource xml corrupted";
    public static final String EMPTY_DATA_RESULT = "Empty Result";
    /**
     * Resource-bundle keys used only by the legacy authentication and RPC branches of
     * checkWMIError. The two message keys also become the meTrackerErrorMsg value on those paths,
     * and the KB keys are appended to the message text.
     */
    public static final String AUTHENTICATION_FAILED_MESSAGE = "am.webclient.discovery.host.authentication.text";
    public static final String AUTHENTICATION_FAILED_KB = "am.webclient.troubleshooting.errormessage.text";
    public static final String RPC_MESSAGE = "am.webclient.discovery.host.rpccheck.text";
    public static final String RPC_KB = "am.webclient.troubleshooting.errormessage2.text";

    /**
     * Error types serve as the second half of the resourceId#errorType keys in errorLogsMap and as
     * the errorType returned by checkWMIError. applyErrorToServerHealth also uses them to choose
     * which retry setting applies. Types that method does not list, such as ERROR_PROMPT_IMPROPER
     * or ERROR_LOGIN_FAILED, keep its default threshold of 3.
     */
    public static final int ERROR_DURING_LOGGING_IN = 100;
    public static final int ERROR_SNMP_AGENT_NOT_RUNNING = 1;
    public static final int HOST_RESOURCE_MIB_NOT_IMPL = 2;
    public static final int ERROR_AUTHENTICATION_FAILED = 5;
    public static final int ERROR_PROMPT_IMPROPER = 6;
    public static final int ERROR_LOGIN_FAILED = 7;
    public static final int ERROR_CONNECTION_REFUSED = 8;
    public static final int ERROR_SSH_KEY_NOT_FOUND = 9;
    public static final int ERROR_EOF_RECEIVED = 10;
    public static final int ERROR_ALREADY_IN_USE = 11;
    public static final int ERROR_FAILED_TO_NEGOTIATE_ALG = 12;
    public static final int NO_DATA_AVAILABLE = 13;
    public static final int VBSCRIPT_TIMED_OUT = 14;
    public static final int WMI_CALL_REJECTED = 15;
    public static final int KEX_NOT_SUPPORTED = 16;
    public static final int UNKNOWN_HOST = 17;
    public static final int PROMPT_NOT_MATCHING = 18;
    public static final int WMI_SYNTAX_ERROR = 19;
    public static final int WMI_RPC_CALL_FAILED = 20;

    /**
     * WMI error configuration entry: error code, error type, message key and KB link key.
     */
    private static class WMIErrorMessage {
        /**
         * Compared after lower-casing, as a substring of the error output, so one entry also
         * matches longer text that contains the code.
         */
        final String errorCode;
        /**
         * Entries with -1 make checkWMIError return -1 as errorType instead of its
         * ERROR_DURING_LOGGING_IN default.
         */
        final int errorType;
        final String messageKey;
        /**
         * Empty for some entries; checkWMIError then appends no KB text because the key fails its
         * validity check.
         */
        final String kbLinkKey;
        /**
         * When true and the caller supplies parameters, the parameters are HTML-encoded and
         * formatted into the message. meTrackerErrorMsg then holds the formatted text rather than
         * the bare message key.
         */
        final boolean requiresParams;

        WMIErrorMessage(String errorCode, int errorType, String messageKey, String kbLinkKey, boolean requiresParams) {
            this.errorCode = errorCode;
            this.errorType = errorType;
            this.messageKey = messageKey;
            this.kbLinkKey = kbLinkKey;
            this.requiresParams = requiresParams;
        }
    }

    // Consolidated WMI error configurations
    private static final WMIErrorMessage[] WMI_ERROR_CONFIGS = {
        new WMIErrorMessage(ACCESS_IS_DENIED, ERROR_AUTHENTICATION_FAILED, "am.webclient.wmi.error.80070005", "am.webclient.wmi.error.80070005.kblink", false),
        new WMIErrorMessage(ACCESS_DENIED, ERROR_AUTHENTICATION_FAILED, "am.webclient.wmi.error.80041003", "am.webclient.wmi.error.80041003.kblink", false),
        new WMIErrorMessage(RPC_UNAVAILABLE, WMI_RPC_CALL_FAILED, "am.webclient.wmi.error.800706BA", "am.webclient.wmi.error.800706BA.kblink", false),
        new WMIErrorMessage(RPC_FAILED, WMI_RPC_CALL_FAILED, "am.webclient.wmi.error.800706BE", "am.webclient.wmi.rpc.communication.kblink", false),
        new WMIErrorMessage(CALL_CANCELED, WMI_CALL_REJECTED, "am.webclient.wmi.error.80010002", "am.webclient.wmi.rpc.communication.kblink", false),
        new WMIErrorMessage(INVALID_QUERY, WMI_SYNTAX_ERROR, "am.webclient.wmi.error.80041017", "am.webclient.wmi.query.class.kblink", false),
        new WMIErrorMessage(INVALID_CLASS, WMI_SYNTAX_ERROR, "am.webclient.wmi.error.80041010", "am.webclient.wmi.query.class.kblink", false),
        new WMIErrorMessage(INVALID_NAMESPACE, WMI_SYNTAX_ERROR, "am.webclient.wmi.error.8004100E", "am.webclient.wmi.namespace.kblink", false),
        new WMIErrorMessage(OBJECT_NOT_FOUND, WMI_CALL_REJECTED, "am.webclient.wmi.error.80070776", "am.webclient.wmi.error.80070776.kblink", false),
        new WMIErrorMessage(CREDENTIALS_CANNOT_USED_FOR_LOCAL_CONNECTION, ERROR_CONNECTION_REFUSED, "am.webclient.wmi.error.80041064", "am.webclient.wmi.error.80041064.kblink", false),
        new WMIErrorMessage(WMI_TIMEOUT, VBSCRIPT_TIMED_OUT, "am.webclient.wmi.script.timeout", "am.webclient.wmi.script.timeout.kblink", false),
        new WMIErrorMessage(PORT_TEST, -1, "am.webclient.servers.ping.wmi.port", "am.webclient.wmi.error.port.test.kblink", true),
        new WMIErrorMessage(KERBEROS_ADD_IP, -1, "am.webclient.wmi.error.kerberos", "", false),
        new WMIErrorMessage(HOSTRESOURCE_PROTOCOL_NULL, -1, "am.servermonitor.protocolnull", "", false),
        new WMIErrorMessage(EMPTY_DATA_RESULT, NO_DATA_AVAILABLE, "am.servermonitor.empty.command.result", "am.webclient.wmi.empty.result.kblink", true)
    };

    /**
     * Consecutive failure count per "resourceId#errorType" key, for example "1001#5" for resource
     * 1001 and ERROR_AUTHENTICATION_FAILED. addErrorCount raises it, and removeErrorType or
     * removeAllErrorType clear it.
     */
    private static ConcurrentHashMap<String, Integer> errorLogsMap = new ConcurrentHashMap<>();
    /**
     * Epoch-millisecond time of the last addErrorCount call for each key in errorLogsMap. Entries
     * are removed together with their count.
     */
    private static ConcurrentHashMap<String, Long> errorLogTimeMap = new ConcurrentHashMap<>();
    /**
     * Missed-poll count per MO id, boxed as Long. A key exists only while an object is missing and
     * still under its configured delete count. getMOId removes the key when the object is reported
     * again, and checkConsecutivePollBeforeDelete removes it when the count is reached.
     */
    private static Hashtable<Long, Integer> missingMOPollCount = new Hashtable<Long, Integer>();
    /**
     * Full MO name to resource id for the children of all hosts. getMOId and getMODetails fill it,
     * updateMODetails renames keys, and the deleteResourceId methods prune it.
     */
    private static ConcurrentHashMap<String, Integer> hostResourcesIdCache = new ConcurrentHashMap<String, Integer>();

    /**
     * Same as the full getMOId with no display name and addDependency set to true.
     */
    public static int getMOId(String resourceId, String resourceName, String moType, String moName, ArrayList existMoDetails) {
        int id = getMOId(resourceId, resourceName, moType, moName, existMoDetails, null, true);
        return id;
    }

    /**
     * Same as the full getMOId with no display name, so createMOEntry falls back to moName for
     * display.
     */
    public static int getMOId(String resourceId, String resourceName, String moType, String moName, ArrayList existMoDetails, boolean addDependency) {
        int id = getMOId(resourceId, resourceName, moType, moName, existMoDetails, null, addDependency);
        return id;
    }

    /**
     * Same as the full getMOId with addDependency set to true, so the display name gets the
     * resource and type prefix.
     */
    public static int getMOId(String resourceId, String resourceName, String moType, String moName, ArrayList existMoDetails, String moDispName) {
        int id = getMOId(resourceId, resourceName, moType, moName, existMoDetails, moDispName, true);
        return id;
    }

    /**
     * Returns the id of an existing child, or creates one. Example: resourceName "host1", moType
     * "Disk", moName "C:" with existMoDetails [101, "host1:Disk-C:", 102, "host1:Disk-D:"] finds
     * the name at index 1 and reads 101 from index 0. It then removes that pair, leaving [102,
     * "host1:Disk-D:"]. The caller's list is changed in place, so whatever remains after a full
     * poll lists the objects that were not reported.
     */
    public static int getMOId(String resourceId, String resourceName, String moType, String moName, ArrayList existMoDetails, String moDispName, boolean addDependency) {
        int moId = -1;
        if (existMoDetails != null && existMoDetails.size() > 0) {
            String entity = resourceName + ":" + moType + "-" + moName;
            // indexOf uses equals, so only an exact full-name match counts. The id always sits one
            // slot before its name.
            int idx = existMoDetails.indexOf(entity);
            if (idx != -1) {
                moId = (Integer) existMoDetails.get(idx - 1);
            }
        }
        // -1 here means no list, an empty list, or no matching name. A row is then created through
        // createMOEntry and the name cached. If creation fails, createMOEntry returns -1, and that
        // -1 is cached under the name as well.
        if (moId == -1) {
            moId = createMOEntry(resourceName, moType, moName, resourceId, moDispName, addDependency);
            String nameOfMO = resourceName + ":" + moType + "-" + moName;
            setResourceIdInCache(nameOfMO, moId);
        } else {
            // The object was seen this poll, so any missed-poll count kept by
            // checkConsecutivePollBeforeDelete starts over from zero.
            missingMOPollCount.remove(Long.valueOf(moId));
            // Removing twice at idx takes out the id and then the name that followed it.
            // indexOf(moId) boxes the int to Integer, so it matches an Integer id but not a Long
            // entry with the same value.
            int idx = existMoDetails.indexOf(moId);
            if (idx != -1) {
                existMoDetails.remove(idx);
                existMoDetails.remove(idx);
            }
        }
        return moId;
    }

    /**
     * Renames a child from its element name to its hardware name. The RESOURCENAME and DISPLAYNAME
     * columns are updated by prepared statement. The caller's pair list is then updated, and the
     * cache key moves from the old full name to the new one while keeping the same id.
     */
    public static void updateMODetails(String resourceName, String hwType, String hwName, String elementName, ArrayList alreadyExistsMO) {
        PreparedStatement ps = null;
        String updateQuery = "UPDATE AM_ManagedObject SET RESOURCENAME=?,DISPLAYNAME=? WHERE RESOURCENAME=?";
        String oldMOName = resourceName + ":" + hwType + "-" + elementName;
        String newMOName = resourceName + ":" + hwType + "-" + hwName;
        try {
            ps = AMConnectionPool.getPreparedStatement(updateQuery);
            ps.setString(1, newMOName);
            ps.setString(2, newMOName);
            ps.setString(3, oldMOName);
            ps.executeUpdate();

            // On a managed server the same update is also written to a file as a finished SQL
            // string with no bind parameters. The values are therefore quoted through
            // toSqlStringLiteral.
            if (EnterpriseUtil.isManagedServer()) {
                String newMONameLiteral = toSqlStringLiteral(newMOName);
                String adminUpdateQuery = "UPDATE AM_ManagedObject SET RESOURCENAME=" + newMONameLiteral + ",DISPLAYNAME=" + newMONameLiteral + " WHERE RESOURCENAME=" + toSqlStringLiteral(oldMOName);
                EnterpriseUtil.addUpdateQueryToFile(adminUpdateQuery);
            }
            // Replacing at the same index keeps the id/name pair alignment of the caller's list
            // intact.
            int moIndex = alreadyExistsMO.indexOf(oldMOName);
            if (moIndex != -1) {
                alreadyExistsMO.remove(moIndex);
                alreadyExistsMO.add(moIndex, newMOName);
            }
            // Unboxing needs oldMOName to be present in the cache. If it is absent, the exception
            // is caught and printed after the database update has already run, and the cache
            // entries are left unchanged.
            int resourceId = hostResourcesIdCache.get(oldMOName);
            hostResourcesIdCache.remove(oldMOName);
            hostResourcesIdCache.put(newMOName, resourceId);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Quotes a value for direct inclusion in SQL text. Example: O'Brien becomes 'O''Brien'. On
     * MySQL backslashes are doubled first, so a\b becomes 'a\\b'.
     */
    private static String toSqlStringLiteral(String value) {
        String escaped = value;
        if ("mysql".equals(DBQueryUtil.getDBType())) {
            escaped = escaped.replace("\\", "\\\\");
        }
        return "'" + escaped.replace("'", "''") + "'";
    }

    /**
     * Builds the full name and the display name, then inserts or finds the row through
     * DataCollectionDBUtil. Example: "host1", "Disk", "C:" with no display name gives display
     * "host1:Disk-C:" when addDependency is true and plain "C:" when it is false. parseInt runs
     * outside the try, so a non-numeric strResId throws NumberFormatException to the caller, while
     * failures inside the try return -1.
     */
    public static int createMOEntry(String resourceName, String moType, String moName, String strResId, String displayName, boolean addDependency) {
        int resourceId = Integer.parseInt(strResId);
        int id_MO = -1;
        try {
            String nameOfMO = resourceName + ":" + moType + "-" + moName;
            if (displayName == null) {
                displayName = moName;
            }
            if (addDependency) {
                displayName = resourceName + ":" + moType + "-" + displayName;
            }
            id_MO = DataCollectionDBUtil.CheckandinsertAMMO(nameOfMO, moType, displayName, resourceId, true, addDependency);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return id_MO;
    }

    public static ArrayList getMODetails(String resName, String motype) {
        return getMODetails(resName, motype, true);
    }

    /**
     * Returns the flat id/name pair list of a host's children of one type. The cache is tried
     * first, and the database only when the cache yields nothing or fromCache is false.
     */
    public static ArrayList getMODetails(String resName, String motype, boolean fromCache) {
        if (fromCache) {
            ArrayList al = getMODetailsFromCache(resName, motype);
            // An empty cache result falls through to the query below, which then fills the cache.
            // A host whose children are not cached yet is therefore loaded from the database once.
            if (al != null && al.size() > 0) {
                return al;
            }
        }
        PreparedStatement ps = null;
        ResultSet rs = null;
        ArrayList resultList = null;
        try {
            resName = resName + ":" + motype;
            // Matches by prefix. Example: resName "host1" and motype "Disk" bind the pattern
            // "host1:Disk%" alongside TYPE = "Disk".
            ps = AMConnectionPool.getPreparedStatement("select RESOURCEID,RESOURCENAME from AM_ManagedObject where TYPE=? and " + "RESOURCENAME like ?");
            ps.setString(1, motype);
            ps.setString(2, resName + '%');
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                // Stays null when no row matches or the query fails, unlike getMODetailsFromCache,
                // which returns an empty list. Callers must handle both null and empty results.
                if (resultList == null) {
                    resultList = new ArrayList<Object>();
                }
                int id = rs.getInt("RESOURCEID");
                String name = rs.getString("RESOURCENAME");
                resultList.add(id);
                resultList.add(name);
                // Every row read from the database is also put into the name-to-id cache, so later
                // calls can be served from memory.
                setResourceIdInCache(name, id);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return resultList;
    }

    /**
     * Scans every key in the shared cache and collects id/name pairs whose key starts with
     * "resourceName:moType". The result is a new list, empty when nothing matches and never null
     * unless the constructor itself fails.
     */
    public static ArrayList getMODetailsFromCache(String resourceName, String moType) {
        ArrayList resultList = null;
        try {
            resultList = new ArrayList();
            String findthis = resourceName + ":" + moType;
            Iterator<String> itr = hostResourcesIdCache.keySet().iterator();
            while (itr.hasNext()) {
                String moName = itr.next();
                int moId = hostResourcesIdCache.get(moName);
                if (moName.startsWith(findthis)) {
                    resultList.add(moId);
                    resultList.add(moName);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resultList;
    }

    /**
     * Decides which missing children are deleted this poll. Example with a configured count of 3:
     * on the first miss the counter is set to 1 and the pair is dropped from the result. On the
     * second miss the counter becomes 2 and the pair is dropped again. On the third miss the count
     * reaches 3, so the counter is removed and the pair stays in the result to be deleted.
     */
    private static ArrayList checkConsecutivePollBeforeDelete(long resourceId, ArrayList existingMO, String componentType, String resourcetype) {
        String configuredPollCount = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(resourceId), resourcetype, componentType + "_Delete_Count");
        // A missing or invalid setting counts as 1, which turns deferral off. A non-numeric value
        // throws NumberFormatException out of this method and out of deleteMODetails, which calls
        // it outside its try.
        configuredPollCount = SecurityUtil.isValid(configuredPollCount) ? configuredPollCount : "1";
        int configuredPollCountDelete = Integer.parseInt(configuredPollCount);
        if (configuredPollCountDelete == 1) {
            return existingMO;
        }
        boolean removeMO = false;
        // Pairs are removed from a clone so that the loop over existingMO keeps stable indices.
        // The caller's list is never changed here.
        ArrayList removeMOClone = (ArrayList) existingMO.clone();
        for (int i = 0; i < existingMO.size(); i = i + 2) {
            Object moIdObj = existingMO.get(i);
            long moId = -1;
            if (moIdObj instanceof Integer) {
                moId = ((Integer) moIdObj).longValue();
            } else if (moIdObj instanceof Long) {
                moId = (Long) moIdObj;
            }
            if (moId != -1) {
                // moId is a long, so containsKey and put box it to Long, which matches the keys
                // stored in missingMOPollCount.
                if (missingMOPollCount.containsKey(moId)) {
                    int missedCount = missingMOPollCount.get(moId);
                    missedCount = missedCount + 1;
                    // Once the threshold is reached, the pair stays in the returned list so it
                    // gets deleted, and its counter is cleared.
                    if (missedCount >= configuredPollCountDelete) {
                        missingMOPollCount.remove(moId);
                        AMLog.serverOut("HostUtil : checkConsecutivePollBeforeDelete : for resourceid " + resourceId + "(" + moId + ") :: Configured Poll count reached for the (" + existingMO.get(i + 1) + ")");
                        continue;
                    } else {
                        AMLog.serverOut("HostUtil : checkConsecutivePollBeforeDelete : for resourceid " + resourceId + "(" + moId + ") :: Poll count for the missed " + componentType + "(" + existingMO.get(i + 1) + ") is " + missedCount);
                        missingMOPollCount.put(moId, missedCount);
                        removeMO = true;
                    }
                } else if (!missingMOPollCount.containsKey(moId)) {
                    AMLog.serverOut("HostUtil : checkConsecutivePollBeforeDelete : for resourceid " + resourceId + "(" + moId + ") :: " + componentType + "(" + existingMO.get(i + 1) + ") is missed.");
                    missingMOPollCount.put(moId, 1);
                    removeMO = true;
                }
                // A spared pair is removed from the clone by finding its id object and removing
                // twice at that index, once for the id and once for the name that followed it.
                if (removeMO) {
                    int idx = removeMOClone.indexOf(moIdObj);
                    if (idx != -1) {
                        removeMOClone.remove(idx);
                        removeMOClone.remove(idx);
                    }
                    removeMO = false;
                }
            }
        }
        return removeMOClone;
    }

    /**
     * Parses the id and passes empty component and type names. The settings check and
     * consecutive-poll filtering in the main overload then run only if those empty strings pass
     * SecurityUtil.isValid.
     */
    public static void deleteMODetails(String resourceId, ArrayList aListMOId, boolean checkConsecutivepoll) {
        int id = Integer.parseInt(resourceId);
        deleteMODetails(id, aListMOId, checkConsecutivepoll, "", "", new StringBuffer());
    }

    /**
     * Same as the main deleteMODetails, with a throwaway buffer for the removal message.
     */
    public static void deleteMODetails(int resourceId, ArrayList aListMOIds, boolean checkConsecutivepoll, String componentType, String performanceResourceType) {
        deleteMODetails(resourceId, aListMOIds, checkConsecutivepoll, componentType, performanceResourceType, new StringBuffer());
    }

    /**
     * Deletes the child objects in the pair list, subject to per-monitor settings. All four delete
     * statements are batched per id, caches and alerts are cleared, and details are collected for
     * logging, auditing and admin-server handling. The four batches then run, in table order.
     */
    public static void deleteMODetails(int resourceId, ArrayList aListMOIds, boolean checkConsecutivepoll, String componentType, String performanceResourceType, StringBuffer hostErrorMsg) {
        if (!SecurityUtil.isValidList(aListMOIds)) {
            return;
        }
        ArrayList aListMOId = aListMOIds;
        List<Long> resourceIdList = new ArrayList<Long>();
        Map<Long, Map<String, String>> resourceDetails = new HashMap<>();
        Map<Long, Long> rootParentIds = new HashMap<>();
        // Only when both names are valid: the setting componentType + "_Delete" must read "true",
        // or nothing at all is deleted. When checkConsecutivePollBeforeDelete is enabled, it may
        // then spare pairs that have not yet missed enough polls.
        if (SecurityUtil.isValid(componentType) && SecurityUtil.isValid(performanceResourceType)) {
            String moDeleteStatus = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(resourceId), performanceResourceType, componentType + "_Delete");
            if (!Boolean.valueOf(moDeleteStatus)) {
                return;
            }
            if (checkConsecutivepoll) {
                aListMOId = checkConsecutivePollBeforeDelete(resourceId, aListMOIds, componentType, performanceResourceType);
            }
        }
        PreparedStatement ps1 = null;
        PreparedStatement ps2 = null;
        PreparedStatement ps3 = null;
        PreparedStatement ps4 = null;
        StringBuilder deleteMOprint = new StringBuilder("");
        try {
            ArrayList<String> childIdsToDelInAdmin = new ArrayList<String>();

            String qry1 = "delete from AM_ManagedObject " + "where RESOURCEID=?";
            // The parent id is written into the SQL text while the child id is bound per batch
            // entry. Only this parent's mapping rows are removed.
            String qry2 = "delete from AM_PARENTCHILDMAPPER " + "where PARENTID=" + resourceId + " and CHILDID=?";
            String qry3 = "delete from AM_RCAMAPPER where PARENTRESOURCEID=? OR CHILDRESOURCEID=?";
            String qry4 = "delete from AM_RCARULESMAPPER where RESOURCEID=?";
            ps1 = AMConnectionPool.getPreparedStatement(qry1);
            ps2 = AMConnectionPool.getPreparedStatement(qry2);
            ps3 = AMConnectionPool.getPreparedStatement(qry3);
            ps4 = AMConnectionPool.getPreparedStatement(qry4);
            StringJoiner unPluggedDevices = new StringJoiner(",");
            // Steps by two because the list alternates id and name. An id that is neither Integer
            // nor Long stays -1 and is skipped, name included.
            for (int i = 0; i < aListMOId.size(); i = i + 2) {
                Object moIdObj = aListMOId.get(i);
                long resId = -1;
                if (moIdObj instanceof Integer) {
                    resId = ((Integer) moIdObj).intValue();
                } else if (moIdObj instanceof Long) {
                    resId = (Long) moIdObj;
                }
                if (resId != -1) {
                    ps1.setLong(1, resId);
                    ps1.addBatch();
                    ps2.setLong(1, resId);
                    ps2.addBatch();
                    ps3.setLong(1, resId);
                    ps3.setLong(2, resId);
                    ps3.addBatch();
                    ps4.setLong(1, resId);
                    ps4.addBatch();
                    // Each id feeds the audit maps, the admin-server list, the name cache, the
                    // server-MO cache and alert cleanup. All of this happens before any batch
                    // executes.
                    resourceIdList.add(Long.parseLong(String.valueOf(resId)));
                    rootParentIds.put(Long.parseLong(String.valueOf(resId)), Long.parseLong(String.valueOf(resourceId)));
                    childIdsToDelInAdmin.add(String.valueOf(resId));
                    deleteResourceId(resId);
                    ServerMOUtil.clearCache(resId);
                    FaultUtil.deleteAlertsForResource(String.valueOf(resId));
                    if (deleteMOprint.length() > 0) {
                        deleteMOprint.append("\n");
                    }
                    deleteMOprint.append(DataCollectionControllerUtil.getInfoForLoggingMODeletion(String.valueOf(resId), "", true));
                    // The name that follows the id is cast to String and joined with commas for
                    // the removed-component message.
                    unPluggedDevices.add((String) aListMOId.get(i + 1));
                }
            }
            // Details are fetched before the batches execute, while the rows still exist in
            // AM_ManagedObject.
            if (!resourceIdList.isEmpty()) {
                AMMODeletionAuditUtil.fetchResourceDetails(resourceIdList, resourceDetails);
            }
            // The message is appended to hostErrorMsg only when ErrorAlert_<componentType>_Removed
            // reads "true" and at least one name was collected. For componentType "Disk", for
            // example, the bundle key is am.servermonitor.Disk.removed.
            String showRemovedAlert = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(resourceId), performanceResourceType, "ErrorAlert_" + componentType + "_Removed");
            if (SecurityUtil.isValid(showRemovedAlert) && Boolean.valueOf(showRemovedAlert) && SecurityUtil.isValid(unPluggedDevices.toString())) {
                hostErrorMsg.append(FormatUtil.getString("am.servermonitor." + componentType + ".removed", new String[]{unPluggedDevices.toString()}));
            }
            // If a batch throws, the cache provider notification, admin handling, deletion log and
            // audit below are skipped. The per-id cache and alert clean-up above has already run
            // by then.
            ps1.executeBatch();
            ps2.executeBatch();
            ps3.executeBatch();
            ps4.executeBatch();
            MOCacheProvider.safeOnResourcesDeletedFromNumbers(resourceIdList);
            EnterpriseUtil.handleDeletionInAAM(childIdsToDelInAdmin.toArray(new String[0]));
            AMLog.logDeleteMO(deleteMOprint);
            if (!resourceDetails.isEmpty()) {
                AMMODeletionAuditUtil.auditDeletedResources(rootParentIds, resourceDetails, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps1);
            AMConnectionPool.closePreparedStatement(ps2);
            AMConnectionPool.closePreparedStatement(ps3);
            AMConnectionPool.closePreparedStatement(ps4);
        }
    }

    /**
     * Checks for the latest AM_HOST_CONFIG_INFO row with attribute 10008 for the resource, deletes
     * it when found, and returns whether it existed. A failed delete is only printed, and the
     * method still returns true.
     */
    public static boolean removeUptimeValue(int resourceId) {
        boolean delete = false;
        StringBuffer queryBuf = new StringBuffer();
        ResultSet rs = null;
        try {
            queryBuf.append("SELECT CONFVALUE FROM AM_HOST_CONFIG_INFO where RESOURCEID=").append(resourceId);
            queryBuf.append(" and ATTRIBUTEID=10008").append(" and LATEST=1");
            rs = AMConnectionPool.executeQueryStmt(queryBuf.toString());
            if (rs.next()) {
                delete = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        queryBuf.delete(0, queryBuf.length()); // To Clear the StringBuffer

        if (delete) {
            queryBuf.append("DELETE FROM AM_HOST_CONFIG_INFO where RESOURCEID=").append(resourceId);
            queryBuf.append(" and ATTRIBUTEID=10008").append(" and LATEST=1");
            try {
                AMConnectionPool.executeUpdateStmt(queryBuf.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return delete;
    }

    /**
     * Looks up a child by exact name and type and reads its parent from AM_PARENTCHILDMAPPER
     * through a left join. It returns the child id, -1 when nothing matches, or -2 when duplicate
     * disks were removed. A missing mapping is inserted for a single match.
     */
    public static int checkMappingAndGetResourceId(int parentResId, String moName, String moType) {
        int id = -1;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            int parentIdFromMapperTable = -1;
            String qry = "SELECT RESOURCEID,PARENTID FROM AM_ManagedObject LEFT JOIN AM_PARENTCHILDMAPPER ON CHILDID= AM_ManagedObject.RESOURCEID WHERE AM_ManagedObject.RESOURCENAME=?" + " AND AM_ManagedObject.TYPE=?";
            // MySQL adds a BINARY comparison so the name match is case-sensitive, which needs a
            // third bound value. MSSQL uses a case-sensitive collation instead, so the binding
            // below differs by database type.
            if (DBQueryUtil.getDBType().equals("mysql")) {
                qry = "SELECT RESOURCEID,PARENTID FROM AM_ManagedObject LEFT JOIN AM_PARENTCHILDMAPPER ON CHILDID= AM_ManagedObject.RESOURCEID WHERE AM_ManagedObject.RESOURCENAME=?" + " AND BINARY AM_ManagedObject.RESOURCENAME=?" + " AND AM_ManagedObject.TYPE=?";
            } else if (DBQueryUtil.getDBType().equals("mssql")) {
                qry = "SELECT RESOURCEID,PARENTID FROM AM_ManagedObject LEFT JOIN AM_PARENTCHILDMAPPER ON CHILDID= AM_ManagedObject.RESOURCEID WHERE AM_ManagedObject.RESOURCENAME COLLATE SQL_Latin1_General_CP1_CS_AS LIKE ?" + " AND AM_ManagedObject.TYPE=?";
            }
            ps = AMConnectionPool.getConnection().prepareStatement(qry);
            ps.setString(1, moName);
            if (DBQueryUtil.getDBType().equals("mysql")) {
                ps.setString(2, moName);
                ps.setString(3, moType);
            } else {
                ps.setString(2, moType);
            }
            rs = ps.executeQuery();
            int rowCount = 0;
            Vector<String> v = new Vector<String>();
            // With several rows, id and parentIdFromMapperTable end up holding the last row's
            // values. A NULL PARENTID from the left join reads as 0 through getInt.
            while (rs.next()) {
                id = rs.getInt(1);
                parentIdFromMapperTable = rs.getInt(2);
                v.add(String.valueOf(id));
                rowCount++;
            }
            // When several Disk objects share the name, all of them are deleted along with their
            // RCA and mapping rows and cache entries, and -2 is returned. The method returns -2
            // even when the cleanup throws.
            if (moType.equals("Disk") && rowCount > 1) {
                try {
                    AMConnectionPool.executeUpdateStmt("delete from AM_ManagedObject where " + DataCollectionControllerUtil.getCondition("RESOURCEID", v));
                    AMConnectionPool.executeUpdateStmt("delete from AM_RCAMAPPER where " + DataCollectionControllerUtil.getCondition("CHILDRESOURCEID", v));
                    AMConnectionPool.executeUpdateStmt("delete from AM_PARENTCHILDMAPPER where " + DataCollectionControllerUtil.getCondition("CHILDID", v));
                    MOCacheProvider.safeOnResourcesDeletedFromStrings(v);
                    deleteResourceIds(v);
                    return -2;
                } catch (Exception e) {
                    e.printStackTrace();
                    return -2;
                }
            }
            // Add the parent-child mapping entry if it is missing
            if (rowCount == 1 && parentIdFromMapperTable <= 0) {
                AMLog.serverOut("HostUtil checkMappingAndGetResourceId():  insert missed mapping entry for " + moType + "====>" + moName + "   child id====>" + id + "    parentId=====>" + parentResId);
                DBUtil.insertParentChildMapper(parentResId, id);
                return id;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                AMConnectionPool.closeStatement(rs);
                if (ps != null) {
                    ps.close();
                    ps = null;
                }
            } catch (Exception rsexc) {
                rsexc.printStackTrace();
            }
        }
        // For other types with several matches, this returns the id from the last row read, and no
        // mapping is inserted.
        return id;
    }

    /**
     * Returns the RESOURCEID of every process row under parentId. The list is created before the
     * query, so it is empty rather than null when nothing matches, and partial if reading fails
     * midway.
     */
    public static ArrayList<Integer> getAllProcessMonitorDetails(int parentId) {
        ResultSet rs = null;
        ArrayList<Integer> processMonitorsInfo = null;
        try {
            processMonitorsInfo = new ArrayList<Integer>();
            String query = "select RESOURCEID from AM_HOST_PROCESS_INFO where PARENTID=" + parentId;
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                processMonitorsInfo.add(new Integer(rs.getInt(1)));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return processMonitorsInfo;
    }

    /**
     * Returns the ids of the host's Service children, joined through AM_PARENTCHILDMAPPER. On no
     * rows or an error the result is empty or partial, never null.
     */
    public static ArrayList<Integer> getAllWinServiceMonitorDetails(int parentId) {
        ResultSet rs = null;
        ArrayList<Integer> serviceMonitorsInfo = null;
        try {
            serviceMonitorsInfo = new ArrayList<Integer>();
            String query = "SELECT RESOURCEID FROM AM_ManagedObject,AM_PARENTCHILDMAPPER WHERE RESOURCEID=CHILDID " + "AND TYPE='Service' AND PARENTID=" + parentId;
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                serviceMonitorsInfo.add(new Integer(rs.getInt(1)));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return serviceMonitorsInfo;
    }

    /**
     * Applies attribute 731 with value 0 to every Service child of the host, with a message that
     * names the server. It returns early when there are no services, and any exception stops the
     * remaining services.
     */
    public static void markAllWinServiceMonitorsAsDown(int hostResId, String resourceName, long dcTime) {
        try {
            AMLog.serverOut("HOST RESOURCE DATA COLLECTION: Make windows service monitors down for server " + hostResId + " start @ " + new SimpleDateFormat("dd:MM:yyyy HH:mm:ss S").format(new Date()));
            AMRCAnalyser rca = new AMRCAnalyser();
            AMThresholdApplier apply = new AMThresholdApplier();
            ArrayList<Integer> serviceMonitosInfo = getAllWinServiceMonitorDetails(hostResId);
            AMLog.serverOut("HOST RESOURCE DATA COLLECTION: List of windows service monitors that need to be mark as down: " + serviceMonitosInfo);
            if (serviceMonitosInfo == null || serviceMonitosInfo.size() == 0) {
                return;
            }
            for (int i = 0; i < serviceMonitosInfo.size(); i++) {
                int serviceId = serviceMonitosInfo.get(i);
                apply.applyThreshold(serviceId,
                        731, 0L, dcTime, FormatUtil.getString("am.webclient.host.winservice.down.as.serevr.down.text", new String[]{resourceName}));
            }
            AMLog.serverOut("HOST RESOURCE DATA COLLECTION: Make windows serivce monitors down for server " + hostResId + " end @ " + new SimpleDateFormat("dd:MM:yyyy HH:mm:ss S").format(new Date()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * For every process monitor of the host, applies attribute 715 with value 0 and then runs RCA
     * for 716 at the same collection time. The RCA call comes after the threshold for each
     * process.
     */
    public static void markAllProcessMonitorsAsDown(int hostResId, String resourceName, long dcTime) {
        try {
            AMLog.serverOut("HOST RESOURCE DATA COLLECTION: Make process monitors down for server " + hostResId + " start @ " + new SimpleDateFormat("dd:MM:yyyy HH:mm:ss S").format(new Date()));
            AMRCAnalyser rca = new AMRCAnalyser();
            AMThresholdApplier apply = new AMThresholdApplier();
            ArrayList<Integer> procMonitosInfo = getAllProcessMonitorDetails(hostResId);
            AMLog.serverOut("HOST RESOURCE DATA COLLECTION: List of process monitors that need to be mark as down for resourceid : " + hostResId + " : " + procMonitosInfo);
            if (procMonitosInfo == null || procMonitosInfo.size() == 0) {
                return;
            }
            for (int i = 0; i < procMonitosInfo.size(); i++) {
                int processId = procMonitosInfo.get(i);
                apply.applyThreshold(processId,
                        715, 0L, dcTime, FormatUtil.getString("am.webclient.host.process.down.as.serevr.down.text", new String[]{resourceName}));
                rca.applyRCA(processId,
                        716, dcTime);
            }
            AMLog.serverOut("HOST RESOURCE DATA COLLECTION: Make process monitors down for server " + hostResId + " end @ " + new SimpleDateFormat("dd:MM:yyyy HH:mm:ss S").format(new Date()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Extracts the lines between a "<category>_CMD_OP_ST" marker and its matching
     * "<category>_CMD_OP_END" marker. Example: ["junk", "CPU_CMD_OP_ST", "a", "b",
     * "CPU_CMD_OP_END"] gives fromIndex 2 and toIndex 4, and returns ["a", "b"]. A null or empty
     * input is returned as it is.
     */
    public static Vector getProperOutputOfCommands(String osType, Vector output) {
        if (output == null || output.size() == 0) {
            return output;
        }
        int fromIndex = -1;
        int toIndex = -1;
        String categoryStart = "";
        String categoryEnd = "";
        Vector returnVec = null;
        try {
            for (int i = 0; i < output.size(); i++) {
                // here check whether it is printing start or end
                String line = (String) output.get(i);
                // Later markers overwrite earlier ones, so when there are several blocks only the
                // last start and the last end are used.
                if (line.endsWith("_CMD_OP_ST")) {
                    categoryStart = line.substring(0, line.indexOf("_CMD_OP_ST")).trim();
                    fromIndex = i + 1;
                } else if (line.endsWith("_CMD_OP_END")) {
                    categoryEnd = line.substring(0, line.indexOf("_CMD_OP_END")).trim();
                    toIndex = i;
                }
            }
            // Requires the start to come before the end and both markers to name the same
            // category, ignoring case. Otherwise null is returned, and the logged line records
            // why.
            if (fromIndex >= 0 && toIndex > 0 && fromIndex < toIndex && categoryStart.equalsIgnoreCase(categoryEnd)) {
                returnVec = new Vector(output.subList(fromIndex, toIndex));
            }
            AMLog.serverOut("HOST RESOURCE DATACOLLECTION: checkCommandsOutput method -> fromIndex:\t\t" + fromIndex + "\t\ttoIndex: " + toIndex + "\t\tcategoryStart: " + categoryStart + "\t\tcategoryEnd: " + categoryEnd + "    output after checking: " + returnVec);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return returnVec;
    }

    /**
     * Returns the ids of the network mapped and mount point drives of the given server.
     *
     * @param resourceId
     * @return
     */
    public static HashMap<String, ArrayList<Integer>> getNetworkMappedAndMountPointDrivesId(int resourceId) {
        // Groups this host's drive ids from AM_HOST_DRIVETYPE by type. Only types 2 and 3 are
        // selected, and insertDriveType stores only those.
        ResultSet rs = null;
        HashMap<String, ArrayList<Integer>> toReturn = new HashMap<String, ArrayList<Integer>>();
        ArrayList<Integer> networkMappedIds = new ArrayList<Integer>();
        ArrayList<Integer> mountPointIds = new ArrayList<Integer>();
        try {
            String query = "SELECT DRIVEID,DRIVETYPE FROM AM_HOST_DRIVETYPE WHERE HOSTID="
                    + resourceId + " AND DRIVETYPE IN (2,3)";
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                // Type 2 goes to the network-mapped list. Every other row, which the IN filter
                // restricts to type 3, goes to the mount-point list.
                if (rs.getInt("DRIVETYPE") == 2) {
                    networkMappedIds.add(rs.getInt("DRIVEID"));
                } else {
                    mountPointIds.add(rs.getInt("DRIVEID"));
                }
            }
            // Both keys are added only after the loop. If the query fails, the map comes back
            // empty and get("NetworkMapped") returns null.
            toReturn.put("NetworkMapped", networkMappedIds);
            toReturn.put("MountPoint", mountPointIds);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return toReturn;
    }

    /**
     * Reads the processor count that the command output placed in the process list after a
     * "NUMBER_OF_PROCESSORS" entry. Windows, null or blank types always give 1.
     */
    public static int getNumberOfProcessor(String resourceType, Vector runningProcessList) {
        int NumOfProc = 1;
        try {
            if (resourceType == null || resourceType.trim().length() == 0 || resourceType.toLowerCase().startsWith("windows")) {
                return NumOfProc;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (runningProcessList == null || runningProcessList.size() == 0) {
            return NumOfProc;
        }
        // Without the marker the list is left untouched and 1 is returned.
        int idx = runningProcessList.indexOf("NUMBER_OF_PROCESSORS");
        if (idx == -1) {
            return NumOfProc;
        }
        try {
            // Removing twice at idx drops the marker and the value after it from the caller's
            // list, whether or not the count ends up being used.
            String s1 = (String) runningProcessList.get(idx + 1);
            runningProcessList.remove(idx);
            runningProcessList.remove(idx);
            // Example: resourceType "Linux" reads am.server.linux.process.cpu.usage.irixmodeoff.
            // If the value is missing, blank or "false", 1 is returned even though a count was
            // present.
            String key = "am.server." + resourceType.toLowerCase() + ".process.cpu.usage.irixmodeoff";
            String value = DBUtil.getGlobalConfigValue(key);
            if (value == null || value.trim().length() == 0 || value.equalsIgnoreCase("false")) {
                return 1;
            }
            NumOfProc = Integer.parseInt(s1);
        } catch (ArrayIndexOutOfBoundsException ex) {
            NumOfProc = 1;
            runningProcessList.remove(idx);
        } catch (Exception ex) {
            // A non-numeric count also gives 1, after both entries have already been removed.
            NumOfProc = 1;
        }
        return NumOfProc;
    }

    /**
     * Returns the current consecutive count for the resourceId#errorType key, or 0 when the key
     * has never been counted or was cleared.
     */
    public static int getErrorCount(int resourceId, int errorType) {
        int count = 0;
        String key = resourceId + "#" + errorType;
        Integer obj = errorLogsMap.get(key);
        if (obj == null) {
            return count;
        }
        count = obj;
        return count;
    }

    /**
     * Returns the epoch-millisecond time of the last addErrorCount call for the key, or 0 when
     * there is none.
     */
    public static Long getErrorLogTime(int resourceId, int errorType) {
        Long errorTime = 0L;
        String key = resourceId + "#" + errorType;
        Long time = errorLogTimeMap.get(key);
        if (time == null) {
            return errorTime;
        }
        return time;
    }

    /**
     * Increments and returns the count, and refreshes the timestamp on every call. Example: the
     * first call for resource 1001 with type 5 stores 1 under "1001#5", and the next call stores
     * 2.
     */
    public static int addErrorCount(int resourceId, int errorType) {
        int count = 1;
        Long currTime = System.currentTimeMillis();
        try {
            String key = resourceId + "#" + errorType;
            Integer obj = errorLogsMap.get(key);
            if (obj != null) {
                count = obj;
                count++;
            }
            errorLogsMap.put(key, count);
            errorLogTimeMap.put(key, currTime);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return count;
    }

    /**
     * Clears every error type of one resource. Keys are collected first and removed afterwards.
     * Because of the "#" separator, resource 12 uses the prefix "12#", which matches "12#5" but
     * not "123#5".
     */
    public static void removeAllErrorType(int resourceId) {
        try {
            String check = resourceId + "#";
            ArrayList<String> removeKeys = null;
            Iterator<String> itr = errorLogsMap.keySet().iterator();
            while (itr.hasNext()) {
                String key = itr.next();
                if (!key.startsWith(check)) {
                    continue;
                }
                if (removeKeys == null) {
                    removeKeys = new ArrayList<String>();
                }
                removeKeys.add(key);
            }
            if (removeKeys == null || removeKeys.size() == 0) {
                return;
            }
            for (int i = 0; i < removeKeys.size(); i++) {
                String key = removeKeys.get(i);
                errorLogsMap.remove(key);
                if (errorLogTimeMap.containsKey(key)) {
                    errorLogTimeMap.remove(key);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears the count and the time for a single resourceId#errorType key. It has no effect when
     * the key is absent.
     */
    public static void removeErrorType(int resourceId, int errorType) {
        try {
            String key = resourceId + "#" + errorType;
            errorLogsMap.remove(key);
            if (errorLogTimeMap.containsKey(key)) {
                errorLogTimeMap.remove(key);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Counts this failure and reports whether it has now reached the retry setting for its error
     * type. Example: with a setting of 2, the first failure returns false and the second returns
     * true. The counter is not reset here; resetErrorCache or removeErrorType do that once
     * collection succeeds.
     */
    public static boolean applyErrorToServerHealth(String resourceName, int resourceId, int errorType, String erorrMessage) {
        int count = addErrorCount(resourceId, errorType);
        String value, retryValue;
        int configuredRetryVal = 3;
        boolean applyError = false;
        try {
            // SNMP errors read their own setting, and a null or blank value means 3.
            if ((errorType == ERROR_SNMP_AGENT_NOT_RUNNING) || (errorType == HOST_RESOURCE_MIB_NOT_IMPL)) {
                value = DBUtil.getGlobalConfigValue("am.snmp.agent.error.timedout.retry");
                value = (value == null || value.trim().length() == 0) ? "3" : value;
                configuredRetryVal = Integer.parseInt(value);
            } else if ((errorType == ERROR_CONNECTION_REFUSED) || (errorType == ERROR_AUTHENTICATION_FAILED) || (errorType == ERROR_DURING_LOGGING_IN) || (errorType == NO_DATA_AVAILABLE) || (errorType == VBSCRIPT_TIMED_OUT) || (errorType == WMI_CALL_REJECTED) || (errorType == WMI_SYNTAX_ERROR) || (errorType == WMI_RPC_CALL_FAILED) || (errorType == KEX_NOT_SUPPORTED) || (errorType == UNKNOWN_HOST)) {
                // For the SSH/WMI group, an empty value means 1. A null or non-numeric value
                // throws, the exception is logged below, and the threshold stays at 3.
                value = DBUtil.getGlobalConfigValue("am.ssh.wmi.monitor.level.error.retry.count");
                retryValue = "".equals(value) ? "1" : value;
                configuredRetryVal = Integer.parseInt(retryValue);
            } else if (errorType == PROMPT_NOT_MATCHING) {
                // Prompt mismatches use managedServerDownAlertPollCount, where an empty value
                // means 1. The setting is read twice when it is not empty.
                value = "".equals(DBUtil.getGlobalConfigValue("managedServerDownAlertPollCount")) ? "1" : DBUtil.getGlobalConfigValue("managedServerDownAlertPollCount");
                configuredRetryVal = Integer.parseInt(value);
            }
            AMLog.audit("HOSTRESOURCE:DATACOLLECTION::RETRIES::Resource:" + resourceName + "\tError type: " + errorType + "\tcount: " + count + "\tretry setting:  " + configuredRetryVal + "\t ErrorMessage:" + erorrMessage);
        } catch (Exception ex) {
            AMLog.serverErr("HOSTRESOURCE:DATACOLLECTION::RETRIES::Resource:" + resourceName + "  Exception occurred while getting configured retry value");
        }
        // Any type not listed above keeps the default of 3.
        if (count >= configuredRetryVal) {
            applyError = true;
        }
        return applyError;
    }

    /**
     * Decides from a pipe-separated global setting whether an alert type is shown. Example:
     * "DISK|RESTART" makes DISK_REMOVED_ALERT return true and NETINTER_REMOVED_ALERT return false.
     * Unknown alert names, or any exception such as a null alert, give false.
     */
    public static boolean showAlertInError(String alert) {
        try {
            //Retrieving from Global Config
            String settings = DBUtil.getGlobalConfigValue("am.server.error.alert.settings");
            AMLog.serverOut("HostUtil :: showAlertInError :: " + settings);
            if (settings == null || settings.trim().length() == 0 || settings.equalsIgnoreCase("null")) {
                // A null, blank or literal "null" setting enables all seven alert kinds.
                settings = "DISK|NETINTER|NETADAPTER|RESTART|SCHEDULEDTASK|SCHTASKALERTEVERYPOLL|PROCESSRESTART";
            }
            // Tokens are compared by exact list membership after splitting on "|", so each must
            // match in case and carry no spaces.
            String[] settingsStringList = settings.split("\\|");
            List<String> stringArrayList = new ArrayList<>(Arrays.asList(settingsStringList));
            if (alert.equals("DISK_REMOVED_ALERT") && stringArrayList.contains("DISK")) {
                return true;
            } else if (alert.equals("NETINTER_REMOVED_ALERT") && stringArrayList.contains("NETINTER")) {
                return true;
            } else if (alert.equals("NETADAPTER_REMOVED_ALERT") && stringArrayList.contains("NETADAPTER")) {
                return true;
            } else if (alert.equals("RESTART_ALERT") && stringArrayList.contains("RESTART")) {
                return true;
            } else if (alert.equals("PROCESS_RESTART_ALERT") && stringArrayList.contains("PROCESSRESTART")) {
                return true;
            } else if (alert.equals("SCHEDULEDTASK_REMOVED_ALERT") && stringArrayList.contains("SCHEDULEDTASK")) {
                return true;
            } else if (alert.equals("SCHTASK_EVERYPOLL_ALERT") && stringArrayList.contains("SCHTASKALERTEVERYPOLL")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Deletes Alert and Event rows whose SOURCE is one of the given disk ids, then removes the
     * matching events from the in-memory cache. A null or empty list does nothing.
     */
    public static void removeDiskAlerts(ArrayList<String> disksList) {
        if (disksList == null || disksList.size() == 0) {
            return;
        }
        Statement s = null;
        try {
            // The list's text form is reused as the IN list. For example ["11", "12"] prints as
            // "[11, 12]" and becomes "11,12" once the spaces after commas and the brackets are
            // stripped. The values go into the SQL text unquoted.
            String condn = disksList.toString().replaceAll(", ", ",");
            condn = condn.substring(1, condn.length() - 1);
            s = AMConnectionPool.getConnection().createStatement();
            s.addBatch("delete from Alert where SOURCE IN (" + condn + ")");
            s.addBatch("delete from Event where SOURCE IN (" + condn + ")");
            s.executeBatch();
            s.clearBatch();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (s != null) {
                try {
                    s.close();
                } catch (SQLException e) {
                }
            }
        }
        AMLog.serverOut("Modified HashMap before Deletion----->" + AMCacheHandler.events.size());
        for (int i = 0; i < disksList.size(); i++) {
            String resourceId = disksList.get(i);
            // For each disk, cached events for these six attribute suffixes are dropped to match
            // the deleted rows. The cache size is logged before and after. This runs even if the
            // database delete failed.
            String[] entities = {resourceId + "_710", resourceId + "_711", resourceId + "_712", resourceId + "_736", resourceId + "_737", resourceId + "_738"};
            for (String entity : entities) {
                FaultUtil.deleteEventFromCache(entity);
            }
        }
        AMLog.serverOut("Modified HashMap after Deletion----->" + AMCacheHandler.events.size());
    }

    /**
     * Returns the raw am.host.debug.resources.list setting, or null when it cannot be read.
     */
    public static String getDebugEnabledServers() {
        String severs = null;
        try {
            severs = DBUtil.getGlobalConfigValue("am.host.debug.resources.list");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return severs;
    }

    /**
     * Merges the zone command's output into the memory command's output. The outputs table is
     * keyed by the command text that catIdVsCmd maps each category name to. Both outputs must be
     * non-empty; after the merge the zone entry is removed, so only the memory category carries
     * those lines.
     */
    public static void appendZoneDataToMemoryCategory(Properties catIdVsCmd, Hashtable outputs) {
        try {
            String zoneCmd = catIdVsCmd.getProperty("Zone Server Utilization"); //No I18N
            Vector zoneOutput = (Vector) outputs.get(zoneCmd);
            String memCmd = catIdVsCmd.getProperty("Memory Utilization"); //No I18N
            Vector memOutput = (Vector) outputs.get(memCmd);
            if (zoneOutput == null || zoneOutput.size() == 0) {
                return;
            }
            if (memOutput == null || memOutput.size() == 0) {
                return;
            }
            memOutput.addAll(zoneOutput);
            outputs.remove(zoneCmd);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Builds a comma separated list of the event log types configured in the given rules.
    public static String getConfiguredLogTypesForResource(String resourceName, ArrayList rules, HashMap<String, String> ruletypes) {
        StringBuffer confLogFileTypes = new StringBuffer();
        try {
            // Each rule is a list whose element 0 is a rule-type id. Its log-type name is looked
            // up in ruletypes and lower-cased. Example: types mapping to "System", "Application",
            // "System" give "system,application". A rule-type id with no mapping throws; the
            // exception is logged and the text built so far is returned.
            for (int i = 0; i < rules.size(); i++) {
                String ruletypeid = (String) ((ArrayList) rules.get(i)).get(0);
                String checkLogFile = ruletypes.get(ruletypeid).toLowerCase();
                if (confLogFileTypes.length() == 0) {
                    confLogFileTypes.append(checkLogFile);
                } else {
                    // A name is skipped when it already occurs anywhere in the built string, so a
                    // name that appears inside an earlier one is not added again.
                    if (confLogFileTypes.indexOf(checkLogFile) == -1) {
                        confLogFileTypes.append(",").append(checkLogFile);
                    }
                }
            }
        } catch (Exception ex) {
            AMLog.serverErr("HOSTRESOURCE: " + resourceName + " Exception in getting getAdditionalCondnToQueryEventLog rules " + rules);
        }
        AMLog.serverOut("HOSTRESOURCE: " + resourceName + ": Additional Condition To Query Event Log:" + confLogFileTypes);
        return confLogFileTypes.toString();
    }

    /**
     * Same as the full method, treating the ids as services rather than scheduled tasks.
     */
    public static Hashtable serverServiceActions(String[] serviceids, Properties hostProps, String performaction, int attributeid, String resourceid, String montype, boolean isWMImonitor) {
        return serverServiceActions(serviceids, hostProps, performaction, attributeid, resourceid, montype, isWMImonitor, false);
    }

    /**
     * Performs a service action for one host. "Delete" removes the service (or scheduled-task)
     * monitors and returns a message. Linux and AIX hosts start, stop or restart services through
     * the agent or one remote command. Every other montype goes service by service, through the
     * agent or a WMI script. The result table maps messages or service names to outcome text; null
     * is returned when an exception reaches the outer catch.
     */
    public static Hashtable serverServiceActions(String[] serviceids, Properties hostProps, String performaction, int attributeid, String resourceid, String montype, boolean isWMImonitor, boolean isScheduledTask) {
        ResultSet rs = null;
        AMRCAnalyser rcaAnalyser = new AMRCAnalyser();
        Hashtable resultofaction = new Hashtable();
        ResultSet servicedetails = null;
        Statement stmt = null;
        ResultSet descresult = null;
        Long serviceIdLong = null;
        ServerAgentWMSActions agentAction = null;
        Map<Long, Map<String, String>> resourceDetails = new HashMap<>();
        Map<Long, Long> rootParentIds = new HashMap<>();
        StringBuilder deleteMOprint = new StringBuilder("");
        // On an admin server, the deletion log entries name a fixed system user; elsewhere the
        // user name is empty.
        String userName = EnterpriseUtil.isAdminServer ? "systemadmin_enterprise" : "";
        try {
            boolean deleted = false;
            String servicenamequery = "select RESOURCENAME from AM_ManagedObject where RESOURCEID=";
            // WMI monitors identify a service by its DISPLAYNAME rather than its RESOURCENAME when
            // the Windows branch looks it up.
            if (isWMImonitor) {
                servicenamequery = "select DISPLAYNAME from AM_ManagedObject where RESOURCEID=";
            }
            // In the Delete branch, montype carries the parent's health attribute id, which is
            // parsed as an int for RCA below. A non-numeric service id fails in the parse loop
            // before anything is queued, and the outer catch then makes the method return null.
            if (performaction.equalsIgnoreCase("Delete")) {
                String healthid = montype;
                List<Long> resourceIdList = new ArrayList<>();
                for (String serviceId : serviceids) {
                    resourceIdList.add(Long.parseLong(serviceId));
                }
                try {
                    stmt = AMConnectionPool.getConnection().createStatement();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (int i = 0; i < serviceids.length; i++) {
                    final String serviceid = serviceids[i];
                    if (deleteMOprint.length() > 0) {
                        deleteMOprint.append("\n");
                    }
                    deleteMOprint.append(DataCollectionControllerUtil.getInfoForLoggingMODeletion(serviceid, userName, true));
                    rootParentIds.put(Long.parseLong(serviceid), Long.parseLong(resourceid));
                    try {
                        serviceIdLong = Long.parseLong(serviceid);
                        // Scheduled tasks also lose their collected data and skip-alert
                        // configuration, besides the rows that every deleted service loses.
                        if (isScheduledTask) {
                            stmt.addBatch("delete from AM_SCHEDULEDTASKSMONITORDATA where TASKID=" + serviceIdLong);
                            stmt.addBatch("delete from AM_SCHEDULED_TASK_SKIP_ALERT_CONFIG where RESOURCEID=" + serviceIdLong);
                        }
                        stmt.addBatch("delete from AM_ManagedObject where RESOURCEID=" + serviceIdLong);
                        stmt.addBatch("delete from Event where ENTITY='" + serviceIdLong + '_' + attributeid + "'");
                        stmt.addBatch("delete from Alert where ENTITY='" + serviceIdLong + '_' + attributeid + "'");
                        stmt.addBatch("delete from AM_PARENTCHILDMAPPER where CHILDID=" + serviceIdLong);
                        stmt.addBatch("delete from AM_RCAMAPPER where CHILDRESOURCEID=" + serviceIdLong + " and CHILD_RESOURCEATTRIBUTEMAPPERID=" + attributeid);
                        stmt.addBatch("delete from AM_HOST_SERVICE_DC_INFO where RESOURCEID=" + serviceIdLong);
                        // Archive table names come from DBUtil and are added only when
                        // AMSecurityUtil.matchTableNamePattern returns a verified name.
                        ArrayList<String> list = DBUtil.getArchiveingTableNamesForResource(serviceid);
                        if (list != null) {
                            for (String tableName : list) {
                                String tableName_Verified = AMSecurityUtil.matchTableNamePattern(tableName);
                                if (tableName_Verified != null) {
                                    stmt.addBatch("delete from " + tableName_Verified + " where RESID=" + serviceIdLong);
                                }
                            }
                        }
                    } catch (Exception e) {
                        deleted = false;
                        e.printStackTrace();
                    }
                }
                try {
                    // Details are fetched, and a managed server notifies the admin server, before
                    // the batch runs, while the rows are still present.
                    AMMODeletionAuditUtil.fetchResourceDetails(resourceIdList, resourceDetails);
                    if (EnterpriseUtil.isManagedServer()) {
                        AMLog.serverOut("HostUtil: Deletion of Service/Task in progress in Managed Server. Notifying Admin Server for resourceid " + resourceIdList);
                        EnterpriseUtil.handleDeletionInAAM(serviceids);
                    }
                    // deleted becomes true only after the whole batch succeeds. The deletion log
                    // and the audit follow only on that path.
                    stmt.executeBatch();
                    stmt.clearBatch();
                    stmt.close();
                    deleted = true;
                    if (deleteMOprint.length() > 0) {
                        AMLog.logDeleteMO(deleteMOprint);
                    }
                    AMMODeletionAuditUtil.auditDeletedResources(rootParentIds, resourceDetails, null);
                } catch (Exception e) {
                    deleted = false;
                    AMLog.serverErr("HOSTRESOURCE : PROBLEM IN DELETING THE DATA IN THE HOST TABLES FOR SERVICE");
                    e.printStackTrace();
                }
                // On success, each service's cached event for the given attribute is dropped. RCA
                // on the parent's health runs on both paths, so host health is recalculated even
                // after a failed delete.
                if (deleted) {
                    for (int i = 0; i < serviceids.length; i++) {
                        String serviceid = serviceids[i];
                        String entity = serviceid + "_" + attributeid;
                        FaultUtil.deleteEventFromCache(entity);
                    }
                    rcaAnalyser.applyRCA(Integer.parseInt(resourceid), Integer.parseInt(healthid), System.currentTimeMillis());
                    if (isScheduledTask) {
                        resultofaction.put("appmanager.message", "Scheduled Tasks deleted successfully.");
                    } else {
                        resultofaction.put("appmanager.message", "Services deleted successfully .");
                    }
                } else {
                    rcaAnalyser.applyRCA(Integer.parseInt(resourceid), Integer.parseInt(healthid), System.currentTimeMillis());
                    if (isScheduledTask) {
                        resultofaction.put("appmanager.message", "Problem in deleting Scheduled Tasks.");
                    } else {
                        resultofaction.put("appmanager.message", "Problem in deleting Services.");
                    }
                }
                return resultofaction;
            } else if ("linux".equalsIgnoreCase(montype) || "AIX".equalsIgnoreCase(montype)) {
                // Agent hosts receive one agent action per service. Other hosts get a single
                // command through HostResourceMonitor with all service names joined by spaces.
                boolean isAgentBased = DBUtil.isAgent(resourceid);
                StringBuffer serviceList = new StringBuffer();
                String actionMsg = "";
                String action = "";
                // Only start and stop map to agent actions. For restart, agentAction stays null
                // while the agent is still sent a request for each service, and an unrecognised
                // action leaves action and actionMsg empty.
                if ("start".equalsIgnoreCase(performaction)) {
                    action = "Services Start";
                    actionMsg = FormatUtil.getString("am.webclient.server.service.action.start");
                    agentAction = ServerAgentWMSActions.START_SERVICE;
                } else if ("restart".equalsIgnoreCase(performaction)) {
                    action = "Services Restart";
                    actionMsg = FormatUtil.getString("am.webclient.server.service.action.restart");
                } else if ("stop".equalsIgnoreCase(performaction)) {
                    action = "Services Stop";
                    actionMsg = FormatUtil.getString("am.webclient.server.service.action.stop");
                    agentAction = ServerAgentWMSActions.STOP_SERVICE;
                }
                String servicenameQuery = "select RESOURCENAME,RESOURCEID from AM_ManagedObject where ";
                // All requested ids go into one query, so the service names come back in whatever
                // order the database returns them.
                servicenameQuery += DBQueryUtil.getConditionLong("RESOURCEID", Arrays.asList(serviceids));
                try {
                    servicedetails = AMConnectionPool.executeQueryStmt(servicenameQuery);
                    while (servicedetails.next()) {
                        serviceList.append(servicedetails.getString("RESOURCENAME")).append(" ");
                        String sname = FormatUtil.decodeSplCharacters(servicedetails.getString(1));
                        // Single quotes in the decoded name are escaped with a backslash before
                        // the name is passed to the agent.
                        if (sname.indexOf("'") != -1) {
                            sname = sname.replace("'", "\\'");
                        }
                        if (isAgentBased) {
                            ActionDetailsPojo actions = ActionDetailsPojo
                                    .builder()
                                    .setAction(agentAction)
                                    .setResourceId(Long.parseLong(resourceid))
                                    .setChildId(Long.parseLong(servicedetails.getString("RESOURCEID")))
                                    .setServiceName(sname)
                                    .build();
                            new ServerAgentUtil().triggerAgentActions(actions);
                        }
                    }
                } catch (Exception e) {
                    AMLog.serverErr("HostUtil : serverServiceActions : Error while performing Service action for : " + resourceid);
                } finally {
                    AMConnectionPool.closeResultSet(servicedetails);
                }
                // For non-agent hosts, the command's boolean result selects between the added
                // message and the access-denied message, stored under the translated action text.
                if (!isAgentBased) {
                    boolean out = new HostResourceMonitor().executeCommand(montype, action, hostProps, serviceList.toString());
                    if (out) {
                        resultofaction.put(actionMsg, FormatUtil.getString("am.webclient.server.add.service.msg"));
                    } else {
                        resultofaction.put(actionMsg, FormatUtil.getString("am.webclient.server.service.access.denied.text"));
                    }
                } else {
                    resultofaction.put(actionMsg, FormatUtil.getString("am.webclient.server.agent.service.action"));
                }
                return resultofaction;
            } else {
                // Windows-style and other hosts: each id is looked up on its own, and the result
                // table is keyed by the decoded service name.
                AMAttributesCache.getHealthId(montype);
                WMIDataCollector datacol = new WMIDataCollector();
                AMThresholdApplier apply = new AMThresholdApplier();
                long dctime = System.currentTimeMillis();
                try {
                    for (int i = 0; i < serviceids.length; i++) {
                        servicedetails = AMConnectionPool.executeQueryStmt(servicenamequery + Long.parseLong(serviceids[i]));
                        if (servicedetails.next()) {
                            String sname = FormatUtil.decodeSplCharacters(servicedetails.getString(1));
                            if (sname.indexOf("'") != -1) {
                                sname = sname.replace("'", "\\'");
                            }
                            // The agent path runs only when montype starts with "Windows". Other
                            // montypes on an agent host get no action and no entry in the result.
                            if (DBUtil.isAgent(resourceid)) { //for agent based
                                if (montype.startsWith("Windows") && montype.toLowerCase().indexOf("windows") != -1) {
                                    if ("start".equalsIgnoreCase(performaction)) {
                                        agentAction = ServerAgentWMSActions.START_SERVICE;
                                    } else if ("stop".equalsIgnoreCase(performaction)) {
                                        agentAction = ServerAgentWMSActions.STOP_SERVICE;
                                    }
                                    if (agentAction != null && sname != null) {
                                        ActionDetailsPojo actions = ActionDetailsPojo.builder()
                                                .setAction(agentAction)
                                                .setResourceId(Long.parseLong(resourceid))
                                                .setChildId(Long.parseLong(serviceids[i]))
                                                .setServiceName(sname)
                                                .build();
                                        new ServerAgentUtil().triggerAgentActions(actions);
                                    }
                                    resultofaction.put(sname, FormatUtil.getString("am.webclient.server.agent.service.action"));
                                }
                            } else { //for WMI mode--<starts>
                                // The WMI script receives the action and, when present, the
                                // Kerberos status as arguments. The service name serves as both
                                // the key and the value of the commands table.
                                Hashtable commands = new Hashtable();
                                Vector args = new Vector();
                                args.add(performaction);
                                commands.put(sname, sname);
                                String kerberosStatus = hostProps.getProperty("kerberos_status");
                                if (kerberosStatus != null) {
                                    args.add(kerberosStatus);
                                }
                                Hashtable result = datacol.executeCommands(hostProps.getProperty("resourceName"), hostProps.getProperty("userName"), hostProps.getProperty("password"), commands, args, "restart_service.vbs"); //No I18l
                                // The third element of the vector returned for the service is
                                // taken as the script's return code. It is then looked up in
                                // AM_WMI_RETURNCODE to fill the result table.
                                String outputofcommand = (String) ((Vector) result.get(sname)).get(2);
                                PreparedStatement ps = null;
                                try {
                                    ps = AMConnectionPool.getPreparedStatement("select DESCRIPTION from AM_WMI_RETURNCODE where RETURNCODE=?"); //No I18l
                                    ps.setString(1, outputofcommand.trim());
                                    descresult = AMConnectionPool.executeQuery(ps);
                                    if (descresult.next()) {
                                        resultofaction.put(sname, descresult.getString("DESCRIPTION")); //No I18l
                                    } else {
                                        resultofaction.put(sname, "Status Unknown"); //No I18l
                                    }
                                } catch (Exception e) {
                                    resultofaction.put(sname, "Unknown"); //No I18l
                                    AMLog.serverErr("select DESCRIPTION from AM_WMI_RETURNCODE where RETURNCODE='" + outputofcommand + "'");
                                } finally {
                                    AMConnectionPool.closeResultSetandPrepStmt(descresult, ps);
                                }
                                // Return code "0" or "10" for Start or Restart applies value 1
                                // with the running message, and "0" for Stop applies 0. These
                                // action names are compared in exact case, and any other
                                // combination is only logged.
                                if ((outputofcommand.equals("0") || outputofcommand.equals("10")) && (performaction.equals("Start") || performaction.equals("Restart"))) { //No I18N
                                    apply.applyThreshold(Integer.parseInt(serviceids[i]), attributeid, 1L, dctime, FormatUtil.getString("am.webclient.host.ServiceRunning.text")); //No I18N
                                } else if (outputofcommand.equals("0") && performaction.equals("Stop")) { //No I18N
                                    apply.applyThreshold(Integer.parseInt(serviceids[i]), attributeid, 0L, dctime, FormatUtil.getString("am.webclient.host.ServiceNotRunning.text"));
                                } else {
                                    AMLog.serverOut("Couldnt Restart the service [" + sname + "] of host " + hostProps.getProperty("resourceType") + " due to unknown reason and Return Code is :" + outputofcommand);
                                }
                            }//for WMI mode --<Ends>---
                        }//Else if ServiceDetails
                        AMConnectionPool.closeStatement(servicedetails);
                    }//for loop
                    HostResourceMonitor hostresource = new HostResourceMonitor();
                    // After all services, RCA runs on the host's Health attribute, and the method
                    // pauses three seconds before returning the table.
                    new AMRCAnalyser().applyRCA(Integer.parseInt(resourceid), hostresource.getAttributeId("Health", montype), dctime); //No I18N
                    Thread.sleep(3000);
                    return resultofaction;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
            try {
                if (stmt != null) {
                    stmt.close();
                }
                if (servicedetails != null) {
                    servicedetails.close();
                }
                if (descresult != null) {
                    descresult.close();
                }
            } catch (Exception e) {
            }
        }
        // Reached only when an exception escapes a branch, so callers receive null rather than a
        // table.
        return null;
    }

    /**
     * Tries a TCP connection to host:port and reports "result" as "true" or "false". The timeout
     * is PORTTEST_TIMEOUT_SECONDS times 1000 ms, so a value of 5 allows 5000 ms. "responseTime" in
     * milliseconds is set only when the connect succeeds.
     */
    public static Properties testPort(String host, int port) {
        Properties toReturn = new Properties();
        int timeout = PingTestConstants.PORTTEST_TIMEOUT_SECONDS * 1000;
        AMLog.serverOut("Testing port" + port + " for host " + host + " with timeout as " + timeout + "ms");
        boolean result = false;
        try {
            long start, end, responseTime;
            start = System.currentTimeMillis();
            Socket soc = new Socket();
            InetSocketAddress isa = new InetSocketAddress(host, port);
            soc.connect(isa, timeout);
            result = soc.isConnected();
            end = System.currentTimeMillis();
            responseTime = end - start;
            toReturn.setProperty("responseTime", String.valueOf(responseTime));
            soc.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set on every path. A refused, timed-out or unresolvable connection is printed and
        // reported as "false".
        toReturn.setProperty("result", "" + result);

        return toReturn;
    }

    /**
     * Inserts a parent-child mapping for childId when none exists or its PARENTID reads as 0 or
     * less, for example a NULL read through getInt. An existing positive parent is left untouched,
     * even if it differs from parentResId.
     */
    public static void checkParentIdInMapperTable(int parentResId, int childId) {
        ResultSet rs = null;
        int parentIdFromMapperTable = -1;
        try {
            StringBuilder qryBuilder = new StringBuilder();
            qryBuilder.append("SELECT PARENTID FROM AM_PARENTCHILDMAPPER WHERE CHILDID=").append(childId);
            rs = AMConnectionPool.executeQueryStmt(qryBuilder.toString());
            if (rs.next()) {
                parentIdFromMapperTable = rs.getInt(1);
            }
            // Add the parent-child mapping entry if it is missing
            if (parentIdFromMapperTable <= 0) {
                AMLog.serverOut("HostUtil.getResourceId():  insert missed mapping entry for    parentId=====>" + parentResId + "    childId=====>" + childId);
                DBUtil.insertParentChildMapper(parentResId, childId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }

    /**
     * Puts or replaces the id for a full MO name. A null name makes ConcurrentHashMap throw, which
     * is logged rather than passed on.
     */
    public static void setResourceIdInCache(String resourceName, int resourceId) {
        try {
            hostResourcesIdCache.put(resourceName, resourceId);
        } catch (Exception ex) {
            AMLog.serverErr("HostUtil.setResourceIdInCache():Exception occurred while putting resourcename " + resourceName + " into the cache");
            ex.printStackTrace();
        }
    }

    /**
     * Returns the cached id for a full MO name, or -1 when it is not cached or the lookup fails.
     */
    public static int getResourceIdFromCache(String resourceName) {
        int id = -1;
        try {
            Integer obj = hostResourcesIdCache.get(resourceName);
            if (obj == null) {
                return id;
            }
            id = obj;
        } catch (Exception ex) {
            AMLog.serverErr("HostUtil.getResourceIdFromCache():Exception occurred while getting the resourceid for resourcename " + resourceName + " from the cache");
            ex.printStackTrace();
        }
        return id;
    }

    /**
     * Removes a name from the cache and returns true, including when it was absent. It returns
     * false only when remove throws, as it does for a null name.
     */
    public static boolean deleteResourceId(String resourceName) {
        boolean removed = false;
        try {
            hostResourcesIdCache.remove(resourceName);
            removed = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return removed;
    }

    /**
     * Finds a name by linear search over the values and removes only the first key holding that
     * id. It returns false when no key matches.
     */
    public static boolean deleteResourceId(long resourceId) {
        boolean removed = false;
        try {
            String resourceName = null;
            Iterator<String> itr = hostResourcesIdCache.keySet().iterator();
            while (itr.hasNext()) {
                String key = itr.next();
                long value = hostResourcesIdCache.get(key);
                if (value == resourceId) {
                    resourceName = key;
                    break;
                }
            }
            if (resourceName == null) {
                return removed;
            }
            hostResourcesIdCache.remove(resourceName);
            removed = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return removed;
    }

    /**
     * Each entry must parse as a long. A bad entry throws NumberFormatException to the caller, and
     * the entries after it are not removed.
     */
    public static void deleteResourceIds(Vector<String> resourceIds) {
        for (int i = 0; i < resourceIds.size(); i++) {
            long resId = Long.parseLong(resourceIds.get(i));
            deleteResourceId(resId);
        }
    }

    /**
     * Returns the live shared map, so any change the caller makes affects every user of the cache.
     */
    public static ConcurrentHashMap<String, Integer> getHostResIdCacheObj() {
        return hostResourcesIdCache;
    }

    /**
     * Returns the live error-count map itself, not a copy.
     */
    public static ConcurrentHashMap<String, Integer> getErrorCache() {
        return errorLogsMap;
    }

    /**
     * Logs the count before clearing it, then removes both the count and the time for that error
     * type.
     */
    public static void resetErrorCache(Integer resourceId, String resourceName, int errorType) {
        try {
            int errorCount = getErrorCount(resourceId, errorType);
            AMLog.serverOut("HOSTRESOURCE:" + resourceName + ": Error count " + errorCount + " for type " + errorType + " before resetting");
            removeErrorType(resourceId, errorType);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads ELAPSEDTIME from the process row with the newest DCTIME, taking the first row if
     * several share it. No row, an unparsable value or a negative value all give 0.
     */
    public static long getPreviousElapsedTimeforProcess(int resourceid) {
        long elapsedTime = 0;
        String query = "SELECT ELAPSEDTIME FROM AM_HOST_PROCESS_INSTANCE WHERE RESOURCEID=" + resourceid + " AND DCTIME = (SELECT MAX(DCTIME) FROM AM_HOST_PROCESS_INSTANCE WHERE RESOURCEID=" + resourceid + ")";
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                elapsedTime = Long.valueOf((rs.getString("ELAPSEDTIME")));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            elapsedTime = 0;
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        elapsedTime = elapsedTime < 0 ? 0 : elapsedTime;
        return elapsedTime;
    }

    /**
     * Difference clamped at zero. For example current 50 and pre 200 give 0 rather than -150.
     */
    public static long Delta(long current, long pre) {
        current -= pre;
        if (current < 0) {
            current = 0;
        }
        return current;
    }

    /**
     * Same clamping for doubles: 3.5 - 5.0 gives 0.0.
     */
    public static double Delta(double current, double pre) {
        current -= pre;
        if (current < 0) {
            current = 0;
        }
        return current;
    }

    /**
     * Converts text with an optional K suffix to a double string. " 12k " becomes "12000.0",
     * "1.5K" becomes "1500.0" and "7" becomes "7.0". Text that does not parse gives "-1", while a
     * null input throws.
     */
    public static String convertKToNumberAsString(String input) {
        input = input.trim().toUpperCase();
        double multiplier = 1;
        if (input.endsWith("K")) {
            multiplier = 1000;
            input = input.substring(0, input.length() - 1);
        }
        try {
            double convertedValue = Double.parseDouble(input) * multiplier;
            return String.valueOf(convertedValue);
        } catch (NumberFormatException e) {
            return "-1";
        }
    }

    /**
     * Deletes by the given column without a sensor-type filter.
     */
    public static void deleteComponent(List<Integer> atributeids, String tableName, int resourceID, String whereColumnName) {
        deleteComponent(atributeids, tableName, resourceID, whereColumnName, null);
    }

    /**
     * Deletes by RESOURCEID without a sensor-type filter.
     */
    public static void deleteComponent(List<Integer> atributeids, String tableName, int resourceID) {
        deleteComponent(atributeids, tableName, resourceID, null, null);
    }

    /**
     * Removes a disabled component's raw rows and its alerts and events. Nothing happens unless
     * tableName is valid and the attribute list is non-empty. tableName, whereColumnName and
     * hardwareType are written into the SQL text as given; SENSOR_TYPE is filtered only when both
     * the column and the type are given.
     */
    public static void deleteComponent(List<Integer> atributeids, String tableName, int resourceID, String whereColumnName, String hardwareType) {
        try {
            if (SecurityUtil.isValid(tableName) && SecurityUtil.isValidList(atributeids)) {
                if (whereColumnName != null && hardwareType != null) {
                    AMConnectionPool.executeUpdateStmt("DELETE FROM " + tableName + " WHERE " + whereColumnName + " =" + resourceID + " AND SENSOR_TYPE='" + hardwareType + "'");
                } else if (whereColumnName != null) {
                    AMConnectionPool.executeUpdateStmt("DELETE FROM " + tableName + " WHERE " + whereColumnName + " =" + resourceID);
                } else {
                    AMConnectionPool.executeUpdateStmt("DELETE FROM " + tableName + " WHERE RESOURCEID =" + resourceID);
                }
                AMLog.serverOut("HostUtil :: deleteComponent :: Delete rawtable : " + tableName + " for resourceid : " + resourceID);
                StringJoiner entityList = new StringJoiner(",");
                for (int attrId : atributeids) {
                    String entity = resourceID + "_" + attrId;
                    // Only entities "resourceID_attrId" that have a cached event or alert are
                    // deleted from the database. Example: resource 500 with attributes [10, 11],
                    // where only 500_10 is cached, deletes the rows for '500_10' only.
                    if (AMCacheHandler.events.containsKey(entity) || AMEventRelationHandler.isAlertExistsInCache(entity)) {
                        entityList.add("'" + entity + "'");
                    }
                }
                if (SecurityUtil.isValid(entityList.toString())) {
                    AMConnectionPool.executeUpdateStmt("DELETE FROM Alert WHERE ENTITY IN (" + entityList.toString() + ")");
                    AMConnectionPool.executeUpdateStmt("DELETE FROM Event WHERE ENTITY IN (" + entityList.toString() + ")");
                    // Cache entries are removed for every attribute id, not only for the ones
                    // found cached above.
                    for (int attrId : atributeids) {
                        String entity = resourceID + "_" + attrId;
                        AMCacheHandler.events.remove(entity);
                        AMEventRelationHandler.removeAlertCache(entity);
                    }
                    AMLog.serverOut("HostUtil :: deleteComponent :: Alert & Event deleted for the disabled server component entity :" + entityList.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the child MOs first, then the component's own data rows. A null or empty id list
     * does nothing, and an unrecognised component name deletes only the MOs.
     */
    public static void deleteComponentMO(Vector<Long> resids, String compName) {
        if (!SecurityUtil.isValidList(resids)) {
            return;
        }
        AMLog.serverOut("HostUtil :: deleteComponentMO :: server component metrics : " + compName + " & list of child MO :" + resids);
        try {
            DataCollectionControllerUtil.deleteMO("000", resids, true);
            String query = null;
            if ("Disk IO Stats".equals(compName)) {
                query = "DELETE FROM HostDiskIODataCollected WHERE " + DataCollectionControllerUtil.getCondition("RESOURCEID", resids);
            } else if ("NetInterface".equals(compName)) {
                query = "DELETE FROM AM_NETWORKINTERFACE WHERE " + DataCollectionControllerUtil.getCondition("RESID", resids);
            } else if ("CPU Core".equals(compName)) {
                query = "DELETE FROM HostCpuMemDataCollected WHERE " + DataCollectionControllerUtil.getCondition("RESOURCEID", resids);
            } else if ("NetAdapter".equals(compName)) {
                query = "DELETE FROM AM_NETWORKADAPTER WHERE " + DataCollectionControllerUtil.getCondition("ADAPTERID", resids);
            }
            if (query != null) {
                AMConnectionPool.executeUpdateStmt(query);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns one row per Service child with its latest collected details. The subquery takes a
     * single newest COLLECTIONTIME across all of the host's services, so a service gets collected
     * values only when it has a row at that shared time; otherwise COALESCE supplies 0 or "-".
     */
    public static ArrayList getServiceMonitorInfo(long longResourceId) {
        String ServiceQuery = "SELECT mo.RESOURCEID, COALESCE(hs.MAINPID,0) AS MAINPID, mo.RESOURCENAME, mo.DISPLAYNAME, COALESCE(hs.SMEMUSAGE,0) AS SMEMUSAGE, COALESCE(hs.STARTDATE,0), COALESCE(hs.ACTIVESTATE,'-'), COALESCE(hs.SUBSTATE,'-') AS SUBSTATE FROM AM_ManagedObject AS mo "
                + "JOIN AM_PARENTCHILDMAPPER pc ON mo.RESOURCEID = pc.CHILDID "
                + "AND pc.PARENTID = " + longResourceId + " "
                + "AND mo.TYPE = 'Service' "
                + "LEFT JOIN AM_HOST_SERVICE_DC_INFO hs ON hs.RESOURCEID = mo.RESOURCEID  "
                + "AND hs.COLLECTIONTIME = (SELECT MAX(COLLECTIONTIME) FROM AM_HOST_SERVICE_DC_INFO "
                + "JOIN AM_ManagedObject ON AM_ManagedObject.RESOURCEID = AM_HOST_SERVICE_DC_INFO.RESOURCEID "
                + "JOIN AM_PARENTCHILDMAPPER ON AM_ManagedObject.RESOURCEID = AM_PARENTCHILDMAPPER.CHILDID "
                + "WHERE AM_PARENTCHILDMAPPER.PARENTID = " + longResourceId + " AND AM_ManagedObject.TYPE = 'Service')";
        ArrayList<ArrayList> configuredservices = DBUtil.getRows(ServiceQuery);
        try {
            for (ArrayList out : configuredservices) {
                // Column 5 holds the start time in epoch milliseconds as text. It is replaced by
                // Date.toString() output, or by "-" when the value is "0".
                String timeStamp = (String) out.get(5);
                if (!"0".equalsIgnoreCase(timeStamp)) {
                    Date serviceStartDate = new Date();
                    serviceStartDate.setTime(Long.parseLong(timeStamp));
                    out.set(5, serviceStartDate.toString());
                } else {
                    out.set(5, "-");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.serverErr("HostUtil.getServiceMonitorInfo():Exception occurred while getting the getServiceMonitorInfo  resourceID : " + longResourceId);
        }
        return configuredservices;
    }

    /**
     * Returns the id of a process under serverid with the same name and command, or -1 when there
     * is none or the query fails. On MSSQL, COMMAND is cast to VARCHAR(MAX) before the equality
     * test.
     */
    public static int checkProcessAlreadyExists(int serverid, String processname, String processarg) {
        int id = -1;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            if (DBQueryUtil.isMssql()) {
                ps = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID FROM AM_HOST_PROCESS_INFO WHERE PARENTID=? AND PROCESSNAME=? AND CAST(COMMAND AS VARCHAR(MAX))=?");
            } else {
                ps = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID FROM AM_HOST_PROCESS_INFO WHERE PARENTID=? AND PROCESSNAME=? AND COMMAND=?");
            }
            ps.setInt(1, serverid);
            ps.setString(2, processname);
            ps.setString(3, processarg);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                id = rs.getInt("RESOURCEID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return id;
    }

    /**
     * Uses matches(), so the whole string has to match, not just part of it. A null string throws
     * inside the try and yields false.
     */
    public static boolean isRegexPatternMatches(Pattern pattern, String stringToMatch) {
        boolean reqExpPatternMatched = false;
        try {
            Matcher matcher = pattern.matcher(stringToMatch);
            reqExpPatternMatched = matcher.matches();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reqExpPatternMatched;
    }

    /**
     * Like checkProcessAlreadyExists, but excludes processid itself, so editing a process does not
     * count as a clash with its own row.
     */
    public static int checkProcessAlreadyExistsOnEdit(int serverid, int processid, String processname, String processarg) {
        int id = -1;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            if (DBQueryUtil.isMssql()) {
                ps = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID FROM AM_HOST_PROCESS_INFO WHERE PARENTID=? AND RESOURCEID!=? AND PROCESSNAME=? AND CAST(COMMAND AS VARCHAR(MAX))=?");
            } else {
                ps = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID FROM AM_HOST_PROCESS_INFO WHERE PARENTID=? AND RESOURCEID!=? AND PROCESSNAME=? AND COMMAND=?");
            }
            ps.setInt(1, serverid);
            ps.setInt(2, processid);
            ps.setString(3, processname);
            ps.setString(4, processarg);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                id = rs.getInt("RESOURCEID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return id;
    }

    /**
     * Updates the total Disk Read/Write Bytes/s. If the value is -1, keep it as -1. Otherwise, initialize it as sum of
     * all values.
     *
     * @param value - value to be updated in totalDiskIO.
     * @param totalDiskIO - HashMap to track total Disk Read/Write value.
     * @param diskStatsAttribute - Type of disk value i.e Disk Read/Write
     */
    public static void updateTotalDiskIO(long value, HashMap<String, Long> totalDiskIO, String diskStatsAttribute) {
        // Example for one attribute: values 100, -1, 50 give 100, then 100 (putIfAbsent keeps the
        // sum), then 150. Values -1, 100 give -1, then 0 + 100 = 100. The total stays -1 only
        // while every value seen so far is -1.
        if (value == -1) {
            // If the disk value for the monitor is -1 indicates that the disk value cannot be obtained due to an
            // exception. So, set the total disk attribute value to -1.
            totalDiskIO.putIfAbsent(diskStatsAttribute, (long) -1);
            return;
        }

        // performs merge operation on the given key and its value
        totalDiskIO.merge(diskStatsAttribute, value, (oldValue, newValue) -> {
            oldValue = (oldValue == -1) ? 0 : oldValue; // if the value is -1, then initialize the totalDiskIO value with 0
            return oldValue + newValue;
        });
    }

    /**
     * Fetches the collected "HOST" data for the resource through the ApplnDataCollectionAPI,
     * returning null if the API lookup or the cast fails.
     */
    public static HostDetails getHostInfo(String resourceName) {
        try {
            ApplnDataCollectionAPI api = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
            HostDetails Host1 = (HostDetails) api.getCollectData(resourceName, "HOST");
            return Host1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Availability 1 maps to severity 5 and any other value to 1. The availability attribute is
     * applied only when that severity differs from the stored one, so an unchanged state is not
     * reapplied. The Agent Error attribute is always set to 5 with the success message. The first
     * element of prevStatusDetails must parse as an int.
     */
    public static void applyThresholdForAvailabilityChange(int resourceId, int availability, long downtime, String osType) {
        AMThresholdApplier thresholdApplier = new AMThresholdApplier();
        int availabilityID = (int) AttributesGlobalCache.getAvailabilityId(osType);
        String[] prevStatusDetails = thresholdApplier.getPreviousSeverityAndMessage(resourceId, availabilityID);
        int previousSeverity = Integer.parseInt(prevStatusDetails[0]);
        int currentSeverity = availability != 1 ? 1 : 5;
        if (currentSeverity != previousSeverity) {
            thresholdApplier.applyThreshold(resourceId, availabilityID, availability, downtime, "");
        }
        thresholdApplier.applyThreshold(resourceId,
                Integer.parseInt(AMAttributesCache.getAttributeId("Agent Error", osType)),
                5L, downtime, FormatUtil.getString("am.datacollection.success"));
    }

    /**
     * Marks processes and then services as down, each only when its setting for the OS's
     * performance type reads "true". Each step is controlled by its own setting.
     */
    public static void handleProcessAndServiceDown(int resourceId, String osType, String resourceName, long dcStartTime) {
        String performanceResourceType = PerformancePollingUtil.getPerforamceResourceTypeForOS(osType);
        //Set all the process monitors status to down when server is unreachable.
        String processDownBehavior = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(resourceId), performanceResourceType, "ProcessService_Process_Down_Status_Behavior");
        if (SecurityUtil.isValid(processDownBehavior) && Boolean.valueOf(processDownBehavior)) {
            markAllProcessMonitorsAsDown(resourceId, resourceName, dcStartTime);
        }
        //Set all the service monitors status to down when server is unreachable.
        String serviceDownBehavior = MonitorDCSettingsCacheHandler.getRecursiveMonitorDCSettingsCache(Long.valueOf(resourceId), performanceResourceType, "ProcessService_Service_Down_Status_Behavior");
        if (SecurityUtil.isValid(serviceDownBehavior) && Boolean.valueOf(serviceDownBehavior)) {
            markAllWinServiceMonitorsAsDown(resourceId, resourceName, dcStartTime);
        }
    }

    /**
     * Returns a map containing WMI error information. This is an overloaded method that calls the main method with null
     * parameters.
     */
    public static Map<String, Object> checkWMIError(String errorOutput, boolean isMonitorAddition) {
        // Same as the full checkWMIError without message parameters, so entries that take
        // parameters use their plain message.
        return checkWMIError(errorOutput, isMonitorAddition, null);
    }

    /**
     * @param errorOutput Error string from WMI execution
     * @param isMonitorAddition Whether this is a monitor addition
     * @param messageParams Optional parameters for message formatting
     *
     * @return A map containing: - meTrackerErrorMsg: Error message for tracking - message: Full error message with
     * details - errorType: Numeric error type code
     */
    public static Map<String, Object> checkWMIError(String errorOutput, boolean isMonitorAddition, String[] messageParams) {
        // Normalize input for consistent comparison
        final String trimmedError = errorOutput.trim().toLowerCase();

        // Build the operation failed prefix
        final String operationFailedMsg = isMonitorAddition ? FormatUtil.getString("am.webclient.monitor.addition.failed") : FormatUtil.getString("am.webclient.monitor.datacollection.failed");
        // Classifies WMI error output. Unmatched output keeps type ERROR_DURING_LOGGING_IN, its
        // trimmed lower-cased text as message, and the FAQ KB link. Example: output containing
        // "0x80041017", with newer handling on, gives WMI_SYNTAX_ERROR, a message built from
        // am.webclient.wmi.error.80041017 behind the failure prefix, and the query-class KB text.
        // errorOutput must not be null.
        final String OPERATION_FAILED = operationFailedMsg + " ";

        // Initialize result variables
        String message = trimmedError;
        String meTrackerErrorMsg = "";
        int errorType = ERROR_DURING_LOGGING_IN;
        String kbLinkKey = "am.webclient.wmi.error.faq.kblink";

        // use the newer error messages
        boolean newErrMsg = DBUtil.getGlobalConfigValueasBoolean("am.wmi.dc.error.handling.enabled");

        // Authentication errors (legacy handling)
        if (!newErrMsg && (trimmedError.contains(ACCESS_IS_DENIED) || trimmedError.contains(ACCESS_DENIED))) {
            // The legacy authentication and RPC branches run only while
            // am.wmi.dc.error.handling.enabled is off. When it is on, those same codes are handled
            // by the table. Here the prefix is empty during data collection.
            final String prefix = isMonitorAddition ? FormatUtil.getString("am.webclient.monitor.addition.failed") : "";
            errorType = ERROR_AUTHENTICATION_FAILED;
            message = prefix + FormatUtil.getString(AUTHENTICATION_FAILED_MESSAGE);
            kbLinkKey = AUTHENTICATION_FAILED_KB;
            meTrackerErrorMsg = AUTHENTICATION_FAILED_MESSAGE;
        } // RPC unavailable (legacy handling)
        else if (!newErrMsg && trimmedError.contains(RPC_UNAVAILABLE)) {
            final String prefix = isMonitorAddition ? FormatUtil.getString("am.webclient.monitor.addition.failed") : "";
            errorType = WMI_RPC_CALL_FAILED;
            message = prefix + FormatUtil.getString(RPC_MESSAGE);
            kbLinkKey = RPC_KB;
            meTrackerErrorMsg = RPC_MESSAGE;
        } // Table-driven error matching for all other WMI errors
        else {
            // Entries are tried in array order and the first match wins. Reordering
            // WMI_ERROR_CONFIGS therefore changes the result when output contains more than one
            // code.
            for (WMIErrorMessage config : WMI_ERROR_CONFIGS) {
                if (trimmedError.contains(config.errorCode.toLowerCase())) {
                    errorType = config.errorType;

                    // Build the error message
                    if (config.requiresParams && messageParams != null && messageParams.length > 0) {
                        // Encode parameters for HTML safety
                        for (int i = 0; i < messageParams.length; i++) {
                            // The encoding writes back into the caller's array, so the caller sees
                            // the encoded values after the call.
                            messageParams[i] = AMSecurityUtil.encodeHTML(messageParams[i]);
                        }
                        message = OPERATION_FAILED + FormatUtil.getString(config.messageKey, messageParams);
                        meTrackerErrorMsg = message;
                    } else {
                        message = OPERATION_FAILED + FormatUtil.getString(config.messageKey);
                        meTrackerErrorMsg = config.messageKey;
                    }

                    kbLinkKey = config.kbLinkKey;
                    break; // Stop at first match
                }
            }
        }

        // Handle event log and scheduled task specific error formatting
        if (trimmedError.startsWith("EventLogError#".toLowerCase())) {
            // Output that starts with "eventlogerror#" or "scheduledtask" gets a message naming
            // that component, followed by meTrackerErrorMsg resolved as a bundle key.
            message = FormatUtil.getString("am.webclient.wmi.error", new String[]{FormatUtil.getString("am.webclient.hostinnertabs.eventlog")}) + " " + FormatUtil.getString(meTrackerErrorMsg);
        } else if (trimmedError.startsWith("ScheduledTask".toLowerCase())) {
            message = FormatUtil.getString("am.webclient.wmi.error", new String[]{FormatUtil.getString("am.webclient.hostinnertabs.scheduledtasks")}) + " " + FormatUtil.getString(meTrackerErrorMsg);
        }

        // Fallback: if the message starts with "error #", truncate it and add the operation failed prefix
        if (message.trim().startsWith("error #")) {
            // Applies when the message is still the raw output beginning with "error #". Example:
            // 200 characters become the first 150 plus "...", with the operation-failed prefix in
            // front.
            message = (message.length() > 150 ? message.substring(0, 150) + "..." : message);
            message = OPERATION_FAILED + message;
        }

        // Build and return result map
        Map<String, Object> result = new HashMap<>();
        result.put("meTrackerErrorMsg", meTrackerErrorMsg);
        // KB text is appended after a space only when kbLinkKey is valid, so table entries with an
        // empty KB key add nothing.
        result.put("message", SecurityUtil.isValid(kbLinkKey) ? message + " " + FormatUtil.getString(kbLinkKey) : message);
        result.put("errorType", errorType);

        return result;
    }

    public static boolean areAllWindowsWMINonAgentResources(List<String> resourceIds) {
        if (resourceIds == null || resourceIds.isEmpty()) {
            return false;
        }

        PreparedStatement ps = null;
        ResultSet rs = null;
        int size = resourceIds.size();

        // Counts how many of the ids belong to non-agent hosts in WMI mode, using one bind
        // placeholder per id.
        String query = "SELECT COUNT(*) AS total FROM AM_HOSTINFO WHERE MODE = 'WMI' AND ISAGENT = 0 AND RESOURCEID"
                + DBQueryUtil.getInPreparedStmt(resourceIds.size());

        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            for (int i = 0; i < size; i++) {
                ps.setLong(i + 1, AMSecurityUtil.parseLong(resourceIds.get(i)));
            }

            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                int total = rs.getInt("total");
                // True only when every listed id matched. A duplicate id in the list counts once
                // in the query, so the totals differ and the result is false. Null, empty input or
                // an error also give false.
                return total == size;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("HostUtil :: isValidWindowsList : Exception occurred while checking the validity of Windows resources: " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return false;
    }

    public static void deleteMODowntimeData(long resourceId) {
        String deleteQuery = "DELETE FROM AM_MO_DowntimeData WHERE RESID=?";
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(deleteQuery);
            ps.setLong(1, resourceId);
            // After the local delete, the same parameterized statement, with its value and type,
            // is passed to EnterpriseUtil.addUpdateQueryToFile. Both steps share one try, so a
            // local failure skips the second.
            AMConnectionPool.executeUpdateStmt(ps);
            EnterpriseUtil.addUpdateQueryToFile(deleteQuery, new String[]{String.valueOf(resourceId)}, new String[]{"long"});
            AMLog.debug("HostUtil :: deleteMO :: Deleted the Downtime data for ResourceID : " + resourceId);
        } catch (Exception e) {
            AMLog.debug("HostUtil :: deleteMO :: Exception occurred while deleting the Downtime data for ResourceID : " + resourceId + " :" + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    public static boolean checkMonitorUnderSuppressMonitoring(long resourceId, long downtime, long nextPoll) {
        String resourceIdStr = String.valueOf(resourceId);
        // Maintenance is checked before unmanaged, so a resource that is both reports the
        // maintenance message and adds its children to the maintenance cache. In either state the
        // uptime row and the collection-time cache are cleared, and an information-level error is
        // recorded. True tells the caller to skip server-down handling.
        boolean underMaintenance = DataCollectionControllerUtil.underMaintenance(resourceIdStr);
        boolean isUnManaged = DataCollectionControllerUtil.isUnManaged(resourceIdStr);
        if (underMaintenance || isUnManaged) {
            // If monitor/Resource is in Maintenance or UnManaged state, then skip further processing by sending error message.
            String errorMessage;
            if (underMaintenance) {
                errorMessage = "am.datacollection.maintenance";
                new HostResourceMonitor().addChildResourcesToMaintenanceCache((int) resourceId);
            } else {
                errorMessage = "am.datacollection.unmanaged";
            }
            // Removing host time for Uptime if it present in AM_HOST_CONFIG_INFO table.
            removeUptimeValue((int) resourceId);
            // Removing data collection time for child MO resources of a host.
            AMDiagnoseUtil.getAMDiagnoseUtil().removeDatacollectionTimeCache(resourceIdStr);
            Constants.updateErrors((int) resourceId, "information", FormatUtil.getString(errorMessage), downtime, nextPoll, -1, downtime);
            AMLog.serverAgent("Monitor is in Maintenance/Unmanaged state. So skipping Server Down processing for resourceId :" + resourceId + " Time : " + downtime + " underMaintenance : " + underMaintenance + " isUnManaged : " + isUnManaged);
            return true;
        }
        return false;
    }

    public static Vector filterOpenPortsOutputForADDM(Vector output) {
        Vector filtered = new Vector();
        try {
            //splitting outputs
            int idx = output.indexOf("---OPEN PORTS LIST---");
            if (idx == -1) {
                return filtered;
            }
            filtered = new Vector(output.subList(idx + 1, output.size()));
            output.subList(idx, output.size()).clear();
        } catch (Exception e) {
            AMLog.serverErr("HostUtil :: filterOpenPortsOutputForADDM :: Exception while parsing open ports :: output:" + output + " :: Msg:" + e.getMessage());
            e.printStackTrace();
        }
        return filtered;
    }

    public static String getCategoryForResourceType(String resourceType, String mode) {
        if (!SecurityUtil.isValid(resourceType)) {
            return "Node";
        }
        String osLower = resourceType.toLowerCase();
        // Checks run in order: any type containing "novell", then any containing "windows", then
        // exact names ignoring case. Example: "WindowsNT" with mode "wmi" gives only disk and
        // memory, while "Windows 2019" gives disk, CPU and memory. A blank type, or one not
        // listed, gives "Node".
        if (osLower.contains("novell")) {
            return "System Load,Disk Utilization,CPU Utilization,Memory Utilization";
        } else if (osLower.contains("windows")) {
            if ("windowsnt".equalsIgnoreCase(resourceType) && "WMI".equalsIgnoreCase(mode)) {
                return "Disk Utilization,Memory Utilization";
            }
            return "Disk Utilization,CPU Utilization,Memory Utilization";
        } else if ("linux".equalsIgnoreCase(resourceType)
                || "sun".equalsIgnoreCase(resourceType)
                || "aix".equalsIgnoreCase(resourceType)
                || "hp-ux".equalsIgnoreCase(resourceType)
                || "hp-tru64".equalsIgnoreCase(resourceType)
                || "freebsd".equalsIgnoreCase(resourceType)
                || "mac os".equalsIgnoreCase(resourceType)) {
            return "System Load,Disk Utilization,CPU Utilization,Memory Utilization";
        } else {
            return "Node";
        }
    }

    /**
     * Inserts Drive Type in {@code AM_HOST_DRIVETYPE} for the given {@code diskId}
     * and respective {@code monitorId} if the respective {@code driveType} is 2 or 3
     * i.e. NetworkMapped or MountPoint
     *
     * @param monitorId resource id of the monitor
     * @param diskId resource id of the respective disk
     * @param driveType type of the respective disk
     */
    public static void insertDriveType(long monitorId, long diskId, int driveType) {
        PreparedStatement ps = null;
        try {
            // Only types 2 and 3 are stored, matching what getNetworkMappedAndMountPointDrivesId
            // reads back. Other types are ignored without a message, and insert failures are
            // logged only at debug level.
            if (driveType == 2 || driveType == 3) {
                ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_HOST_DRIVETYPE (HOSTID,DRIVEID,DRIVETYPE) VALUES (?, ?, ?)");
                ps.setLong(1, monitorId);
                ps.setLong(2, diskId);
                ps.setInt(3, driveType);
                AMConnectionPool.executeUpdateStmt(ps);
            }
        } catch (Exception e) {
            AMLog.debug("HostUtil :: insertDriveType() :: Exception Occured while inserting Drive Type for monitorId=" + monitorId + ", diskId=" + diskId + ". Error Message: " + e.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
}
