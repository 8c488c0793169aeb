package com.calvodex.appmanager.diagnostics.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MASSyncUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.calvodex.appmanager.diagnostics.Exception.DiagnosticsException;
import com.calvodex.appmanager.diagnostics.activitymanager.DiagnosticsActivityManager;
import com.calvodex.appmanager.diagnostics.conf.DiagnosticsConf;
import com.calvodex.appmanager.diagnostics.constants.DiagnosticsConstants;
import com.calvodex.appmanager.diagnostics.objects.DiagnosticsData;
import com.calvodex.appmanager.diagnostics.runnable.DiagnosticsRunnable;
import com.calvodex.appmanager.diagnostics.runnable.DiagnosticsRunnableInterface;
import com.calvodex.appmanager.diagnostics.tools.DiagnosticToolInterface;

import java.lang.reflect.Constructor;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Implements DiagnosticsConstants only to inherit its constants; every member is static, so it is
 * used without an instance.
 */
public class DiagnosticsAPIUtil implements DiagnosticsConstants {

    /**
     * <p>
     * This Method will initialize the class of each diagnostic tools and
     * returns the diagnostic tool object
     * </p>
     *
     * @param diagConf DiagnosticsConf Object
     * @throws DiagnosticsException
     */
    public static DiagnosticToolInterface getDiagnosticTool(DiagnosticsConf diagConf) throws Exception {

        // Stays null when the conf is not managed, so callers must handle a null tool for an
        // unmanaged diagnostic.
        DiagnosticToolInterface diagonisticTool = null;
        if (diagConf != null) {
            if (diagConf.isManaged()) {
                // The conf names a class that must have a public constructor taking exactly one
                // DiagnosticsConf; otherwise getConstructor throws NoSuchMethodException. An
                // exception inside that constructor arrives wrapped in InvocationTargetException,
                // and a class that does not implement DiagnosticToolInterface fails the cast with
                // ClassCastException; all of these propagate to the caller.
                Class diagToolDef = Class.forName(diagConf.getDiagonisticTool());
                Class[] constructorArgClasses = {DiagnosticsConf.class};
                Object[] constructorArgs = {diagConf};
                Constructor diagToolConstructor = diagToolDef.getConstructor(constructorArgClasses);
                diagonisticTool = (DiagnosticToolInterface) diagToolConstructor.newInstance(constructorArgs);
            }

        } else {
            // Only a null conf is rejected here; a non-null, unmanaged conf passes through and
            // yields null.
            throw new DiagnosticsException("DiagonisticsRunnable object can't be created as  invalid diagonistic conf obj is passed");
        }
        return diagonisticTool;
    }

    /**
     * <p>
     * This Method will convert the heterogenous data properties to DiagnosticsData Object
     * </p>
     *
     * @param diagProps Properties
     * @throws DiagnosticsException
     */
    public static DiagnosticsData convertToDiagDataObj(Properties diagProps) throws Exception {

        // A null or empty Properties object is rejected with a DiagnosticsException that includes
        // the props in its message.
        if (diagProps != null && !diagProps.isEmpty()) {
            DiagnosticsData diagData = new DiagnosticsData();
            diagData.setDiagnosticName(diagProps.getProperty("DIAGONISTIC_NAME"));
            // When PARENT_NAME is absent the diagnostic becomes its own parent, so parentName is
            // set whenever DIAGONISTIC_NAME is present.
            if (diagProps.getProperty("PARENT_NAME") == null)
                diagData.setParentName(diagData.getDiagnosticName());
            else
                diagData.setParentName(diagProps.getProperty("PARENT_NAME"));

            diagData.setDescription(diagProps.getProperty("DESCRIPTION"));
            diagData.setMessage(diagProps.getProperty("MESSAGE"));
            // STATE is mandatory: a missing or non-numeric value makes Integer.parseInt throw
            // NumberFormatException, which propagates to the caller.
            diagData.setState(Integer.parseInt(diagProps.getProperty("STATE")));
            // CREATED_TIME is optional; when absent the DiagnosticsData keeps whatever default its
            // constructor set.
            if (diagProps.containsKey("CREATED_TIME")) {
                diagData.setCreatedTime(Long.parseLong(diagProps.getProperty("CREATED_TIME")));
            }

            return diagData;
        } else {
            throw new DiagnosticsException(" Invalid diag props passed to convert to diagData obj "+diagProps);
        }

    }

    /**
     * Maps the edition to the code stored in the SERVERTYPES column: "1" professional, "2" admin
     * server, "3" managed server, otherwise an empty string. The checks run in that order, so the
     * first true one wins.
     */
    public static String getAPMBuildType() {
        String toReturn = "";
        if (EnterpriseUtil.isProfEdition()) {
            toReturn = "1";
        } else if (EnterpriseUtil.isAdminServer()) {
            toReturn = "2";
        } else if (EnterpriseUtil.isManagedServer()) {
            toReturn = "3";
        }
        return toReturn;
    }

    /**
     * Replaces the String in the main String with another String
     *
     * @param origString   A orignal String that needs to process
     * @param patternArg   A String that needs to be replaced in the orignal String
     * @param insertStringArg A String that will insert in the orignal String
     * @param fromArg     Start index where the replace check should start
     */
    public static String replaceStringBySpecifiedString(String origString, String patternArg,
                                                        String insertStringArg, int fromArg) {
        // Scans origString left to right from fromArg and replaces every non-overlapping match,
        // copying the text before fromArg unchanged. Example: "a.b.c", pattern ".", insert "-",
        // from 2: "a." is copied, '.' is found at 3, "b-" is appended, scanning resumes at 4, no
        // match remains, so "c" is appended and the result is "a.b-c".
        int from = fromArg;
        int to = fromArg;

        int step = patternArg.length();
        int patternChar = 0;
        // A one-character pattern uses the char overload of indexOf; longer patterns use the
        // String overload, with the same result.
        if (step == 1) {
            patternChar = patternArg.charAt(0);
        }
        // Returns the input unchanged when the start index is negative, when fewer than step
        // characters remain after it, or when the pattern is empty; an empty pattern would
        // otherwise never advance from and loop forever.
        if (from < 0 || from > origString.length() - step || step == 0) {
            return origString;
        }
        StringBuffer processedString = new StringBuffer(origString.length());
        if (from > 0) {
            processedString.append(origString.substring(0, from));
        }
        while (true) {
            if (step == 1) {
                to = origString.indexOf(patternChar, from);
            } else {
                to = origString.indexOf(patternArg, from);
            }
            if (to < 0) {
                processedString.append(origString.substring(from));
                break;
            }
            processedString.append(origString.substring(from, to));
            processedString.append(insertStringArg);
            // Resuming just past the match keeps matches from overlapping: "aaa" with pattern "aa"
            // gives one replacement followed by the trailing "a".
            from = to + step;
        }
        return processedString.toString();
    }

    public static String restrictMessageSize(String message) {
        // Default cap of 500 characters, including the "..." suffix.
        return restrictMessageSize(message, 500);
    }

    public static String restrictMessageSize(String message, int len) {
        // A len of zero or below disables truncation entirely.
        if (len > 0) {
            if (message.length() > len) {
                // Keeps len - 3 characters and adds "...", so the result is exactly len long; with
                // len 10, a 12-character message becomes its first 7 characters plus "...".
                message = message.substring(0, len - 3) + "...";
            }
        }
        return message;
    }

    public static String getDiagnosticDescription(String diagnostcName, String descriptionKey, String criticalValue, String units, String totalMinutes) {

        String description = "";
        try {
            // These two diagnostics use a message template with only the critical value; every
            // other one gets three arguments: critical value, units and total minutes. Any failure
            // in FormatUtil is printed and an empty description is returned.
            if ("DBSTATUS".equals(diagnostcName) || "SYNCINGDELAY".equals(diagnostcName)) {
                description = FormatUtil.getString(descriptionKey, new String[]{criticalValue});
            } else {
                description = FormatUtil.getString(descriptionKey, new String[]{criticalValue, units, totalMinutes});
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return description;

    }

    /**
     * Returns one Hashtable per AM_DIAGNOSTIC_CONF row that passes the DB and server filter,
     * sorted by name; a null diagnosticName returns all such rows, a name returns at most its
     * matches, and an error returns the rows gathered so far.
     */
    public static ArrayList<Hashtable<String, String>> getDiagnosticDetails(String diagnosticName) {
        ArrayList<Hashtable<String, String>> diagnosticinfo = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            StringBuilder query = new StringBuilder("select DIAGNOSTICID,DIAGONISTICNAME,POLLINTERVAL,CONSECUTIVEPOLLCOUNT,CRITICALVALUE,EDITABLE,UNITS,DESCRIPTION,ISMANAGED from AM_DIAGNOSTIC_CONF WHERE ");
            // Every query on AM_DIAGNOSTIC_CONF starts with the DB-type and server-type filter, so
            // rows meant for other databases or editions never appear.
            query.append(diagnosticsFilterQueryCondition());
            if (diagnosticName != null) {
                // The name is bound as a parameter rather than concatenated, and the placeholder
                // is added only when a name is given so the bind at index 1 below matches.
                query.append(" AND DIAGONISTICNAME=?");
            }
            query.append(" order by DIAGONISTICNAME");
            ps = AMConnectionPool.getPreparedStatement(query.toString());
            if (diagnosticName != null) {
                ps.setString(1, diagnosticName);

            }

            rs = ps.executeQuery();
            while (rs.next()) {
                String diagnostcName = rs.getString("DIAGONISTICNAME");
                // Hashtable rejects null values, so a row with a null column here throws
                // NullPointerException; the catch prints it and the list holds only the earlier
                // rows.
                Hashtable<String, String> info = new Hashtable<>();
                info.put("DIAGONISTICNAME", rs.getString("DIAGONISTICNAME"));

                String diagnosticID = rs.getString("DIAGNOSTICID");
                int pollInterval = rs.getInt("POLLINTERVAL");
                int consecutivePollCount = rs.getInt("CONSECUTIVEPOLLCOUNT");
                // The product becomes the third template argument; with POLLINTERVAL 5 and
                // CONSECUTIVEPOLLCOUNT 3 the description receives "15".
                int totalMinutes = pollInterval * consecutivePollCount;
                String criticalValue = rs.getString("CRITICALVALUE");
                String units = rs.getString("UNITS");
                String descriptionKey = rs.getString("DESCRIPTION");
                // The stored DESCRIPTION column is a message key; what goes into the table is the
                // formatted text, not the key.
                String description = getDiagnosticDescription(diagnostcName, descriptionKey, criticalValue, units, String.valueOf(totalMinutes));
                info.put("DIAGNOSTICDISPLAYNAME", SelfDiagnosticUtil.getDiagnosticName(diagnostcName));
                info.put("DIAGNOSTICID", diagnosticID);
                // Numeric columns are stored as strings, so "" + 5 gives "5";
                // isDiagnosticDataUpdated compares against these strings.
                info.put("POLLINTERVAL", "" + pollInterval);
                info.put("CONSECUTIVEPOLLCOUNT", "" + consecutivePollCount);
                info.put("CRITICALVALUE", criticalValue);
                info.put("UNITS", rs.getString("UNITS"));
                info.put("DESCRIPTION", description);
                info.put("ISMANAGED", rs.getString("ISMANAGED"));
                diagnosticinfo.add(info);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Closes the result set and statement whether the query succeeded or threw.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return diagnosticinfo;
    }

    /**
     * Updates one diagnostic from a map keyed by "diagnosticname", "pollinterval", "pollcount",
     * "criticalvalue" and "ismanaged", then returns the freshly formatted description from the
     * table, or null when no row is found or an exception occurs.
     */
    public static String updateDiagnosticDetails(HashMap<String, String> details) {

        String diagDescription = null;
        PreparedStatement ps = null;
        int paramIndex = 1;
        try {
            String diagnosticName = details.get("diagnosticname");

            // The update runs only for a diagnostic the activity manager reports as compatible and
            // only when a value differs from the stored one. isDiagnosticDataUpdated returns false
            // when any of the four value keys is missing, because its equals call on null throws
            // and is caught, so this branch is reached only with all four present.
            if (DiagnosticsActivityManager.isCompatible(diagnosticName) && isDiagnosticDataUpdated(details)) {
                // Each present key adds one "COLUMN = ?," fragment; the order here must match the
                // bind order below.
                StringBuilder query = new StringBuilder("update AM_DIAGNOSTIC_CONF set");
                String pollinterval = details.get("pollinterval");
                if (pollinterval != null) {
                    query.append(" POLLINTERVAL = ?,");
                }
                String pollcount = details.get("pollcount");
                if (pollcount != null) {
                    query.append(" CONSECUTIVEPOLLCOUNT = ?,");
                }
                String criticalvalue = details.get("criticalvalue");
                if (criticalvalue != null) {
                    query.append(" CRITICALVALUE = ?,");
                }
                String isenabled = details.get("ismanaged");
                if (isenabled != null) {
                    query.append(" ISMANAGED = ?,");
                }

                // Drops the trailing comma of the last fragment before adding the WHERE clause.
                StringBuilder updateQuery = new StringBuilder(query.substring(0, query.length() - 1)).append(" where DIAGONISTICNAME=?");
                ps = AMConnectionPool.getPreparedStatement(updateQuery.toString());
                // Binds in the same order the fragments were appended, so with all four values
                // present they take indexes 1 to 4 and the name takes 5.
                if (pollinterval != null) {
                    // pollinterval and pollcount must be integer strings; otherwise parseInt
                    // throws, the catch prints it, and no update is made.
                    ps.setInt(paramIndex++,  Integer.parseInt(pollinterval));
                }
                if (pollcount != null) {
                    ps.setInt(paramIndex++, Integer.parseInt(pollcount));
                }
                if (criticalvalue != null) {
                    ps.setString(paramIndex++, criticalvalue);
                }
                if (isenabled != null) {
                    ps.setString(paramIndex++, isenabled);
                }
                ps.setString(paramIndex, diagnosticName);

                ps.executeUpdate();
                // Runs after the row is written, so the running tool is changed only when the
                // database update succeeded.
                updateDiagnosticsConfObject(details);
                // On an admin server the change is queued for sync through MASSyncUtil, except for
                // SYNCINGDELAY, which is never sent.
                if (EnterpriseUtil.isAdminServer() && !"SYNCINGDELAY".equals(diagnosticName)) {
                    MASSyncUtil.addTasktoSync(details, "/AppManager/xml/diagnosticinfo", "all", "POST", 11, 1);
                }
            }
            // Re-reads the row whether or not an update ran, so the returned description reflects
            // the stored values, including a new critical value.
            ArrayList<Hashtable<String, String>> diagnosticDetails = getDiagnosticDetails(diagnosticName);
            if (diagnosticDetails.size() > 0) {
                Hashtable<String, String> diagDetails = diagnosticDetails.get(0);
                diagDescription = diagDetails.get("DESCRIPTION");
            }

        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return diagDescription;
    }

    /**
     * Looks up a diagnostic name by numeric id; the int parameter is concatenated into the query,
     * and null is returned when no row matches or the query fails.
     */
    public static String getDiagnosticName(int diagnosticid) {

        ResultSet rs = null;
        String diagnosticName = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("select DIAGONISTICNAME from AM_DIAGNOSTIC_CONF where DIAGNOSTICID  = " + diagnosticid);

            if (rs.next()) {
                diagnosticName = rs.getString("DIAGONISTICNAME");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (rs != null) {
                AMConnectionPool.closeStatement(rs);
            }
        }
        return diagnosticName;
    }

    public static HashMap<Integer, Integer> getMonitorPollInterval() {
        // A null vector means no resource filter, so all eligible monitors are returned.
        return getMonitorPollInterval(null);
    }

    /**
     * Builds a resource id to poll interval map in three passes over one statement: CollectData
     * rows first, then a fallback that picks the interval from type-specific tables for ids not
     * yet present, then on a managed server a top-up from ids outside the given set. Earlier
     * passes win for any id. Insertion order is kept by the LinkedHashMap.
     */
    public static LinkedHashMap getMonitorPollInterval(Vector resids) {
        LinkedHashMap<Integer, Integer> pollIntervals = new LinkedHashMap<>();
        java.sql.Statement stmt = null;
        ResultSet rs = null;
        try {
            // condition1 drops every resource that has an AM_MO_DowntimeData row with UPTIME 0 and
            // TYPE 1, 2 or 3; condition, when set, limits the query to the given ids.
            String condition = "", condition1 = " and AM_ManagedObject.RESOURCEID NOT IN (select RESID from AM_MO_DowntimeData where UPTIME=0 and TYPE in (1,2,3))";
            String query = null;
            if (resids != null && resids.size() > 0) {
                condition = " and " + Constants.getCondition("AM_ManagedObject.RESOURCEID", resids);
            }
            if (EnterpriseUtil.isAdminServer()) {
                // On an admin server the first query uses ids below EnterpriseUtil.RANGE and
                // ignores the resids filter.
                query = "select AM_ManagedObject.RESOURCEID , CollectData.POLLINTERVAL AS POLLINT from CollectData,AM_ManagedObject where RESOURCETYPE !='Node' and CollectData.RESOURCETYPE=AM_ManagedObject.TYPE AND AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME and AM_ManagedObject.RESOURCEID <" + EnterpriseUtil.RANGE + " and AM_ManagedObject.RESOURCEID NOT IN (select RESID from AM_MO_DowntimeData where UPTIME=0 and TYPE in (1,2,3))";
            } else {
                query = "select AM_ManagedObject.RESOURCEID , CollectData.POLLINTERVAL AS POLLINT from CollectData,AM_ManagedObject where RESOURCETYPE !='Node' and CollectData.RESOURCETYPE=AM_ManagedObject.TYPE AND AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME " + condition1 + condition;
            }
            // The statement is scrollable because the third pass calls rs.last(); it is reused for
            // all queries, so each result set is closed before the next executeQuery.
            stmt = SelfDiagnosticUtil.getConnection().createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
            rs = stmt.executeQuery(query);
            try {
                while (rs.next()) {
                    pollIntervals.put(rs.getInt("RESOURCEID"), rs.getInt("POLLINT"));
                }
            } finally {
                try {
                    if (rs != null) {
                        rs.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            try {
                // The nested CASE picks the first non-null interval in this order: script args,
                // URL (divided by 1000), the largest child URL interval of a URL sequence (divided
                // by 1000), ping, file/dir, WSM (times 60), SAP (times 60), WMI extension,
                // CollectData, else -1. Rows ending at -1 are dropped. Example: a URL with
                // POLLINTERVAL 300000 yields 300. A failure here is printed and only skips this
                // pass.
                String checkquery = "SELECT TEMP.RESOURCEID, TEMP.POLL FROM (SELECT AM_ManagedObject.RESOURCEID, (CASE WHEN AM_ScriptArgs.POLLINTERVAL IS NULL THEN (CASE WHEN AM_URL.POLLINTERVAL IS NULL THEN (CASE WHEN URLSEQ.POLLINTERVAL IS NULL THEN (CASE WHEN AM_PING.POLLINTERVAL IS NULL THEN (CASE WHEN AM_FILEDIR.POLLINTERVAL IS NULL THEN (CASE WHEN AM_WSM_Config.POLLINTERVAL IS NULL THEN (CASE WHEN AM_SAP_Config.POLLINTERVAL IS NULL THEN (CASE WHEN AM_CAM_WMI_EXT_INFO.POLLINTERVAL IS NULL THEN (CASE WHEN CollectData.POLLINTERVAL IS NULL THEN '-1' ELSE CollectData.POLLINTERVAL END) ELSE AM_CAM_WMI_EXT_INFO.POLLINTERVAL END) ELSE AM_SAP_Config.POLLINTERVAL*60 END) ELSE AM_WSM_Config.POLLINTERVAL*60 END) ELSE AM_FILEDIR.POLLINTERVAL END) ELSE AM_PING.POLLINTERVAL END) ELSE URLSEQ.POLLINTERVAL/1000 END) ELSE AM_URL.POLLINTERVAL/1000 END) ELSE AM_ScriptArgs.POLLINTERVAL END) AS POLL FROM AM_ManagedResourceType, AM_ManagedObject LEFT OUTER JOIN AM_ScriptArgs ON AM_ScriptArgs.RESOURCEID=AM_ManagedObject.RESOURCEID LEFT OUTER JOIN AM_URL ON AM_URL.URLID=AM_ManagedObject.RESOURCEID LEFT OUTER JOIN (SELECT AM_PARENTCHILDMAPPER.PARENTID AS URLID, MAX(AM_URL.POLLINTERVAL) AS POLLINTERVAL FROM AM_URL, AM_ManagedObject, AM_PARENTCHILDMAPPER WHERE AM_URL.URLID=AM_ManagedObject.RESOURCEID AND TYPE='UrlEle' AND AM_PARENTCHILDMAPPER.CHILDID=AM_URL.URLID GROUP BY PARENTID) AS URLSEQ ON URLSEQ.URLID=AM_ManagedObject.RESOURCEID LEFT OUTER JOIN AM_PING ON AM_PING.RESOURCEID=AM_ManagedObject.RESOURCEID  LEFT OUTER JOIN AM_FILEDIR ON AM_FILEDIR.RESOURCEID=AM_ManagedObject.RESOURCEID LEFT OUTER JOIN AM_WSM_Config ON AM_WSM_Config.RESOURCEID=AM_ManagedObject.RESOURCEID LEFT OUTER JOIN AM_SAP_Config ON AM_SAP_Config.RESOURCEID=AM_ManagedObject.RESOURCEID LEFT OUTER JOIN AM_CAM_WMI_EXT_INFO ON AM_CAM_WMI_EXT_INFO.RESOURCEID=AM_ManagedObject.RESOURCEID LEFT OUTER JOIN CollectData on AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME AND CollectData.RESOURCETYPE=AM_ManagedObject.TYPE AND CollectData.RESOURCETYPE !='Node' WHERE AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE AND AM_ManagedObject.TYPE NOT IN ('HAI','Network','APM-Insight-Instance','APM-Insight-Application','Custom-Application','VirtualMachine','HyperVVirtualMachine','XenServerVM') and AM_ManagedObject.RESOURCEID NOT IN (" + Constants.getEUMChildString() + ")" + Constants.excludeWebpageDefacementAndAPMInsightApp + condition1 + condition + ") AS TEMP WHERE TEMP.POLL<>-1";
                rs = stmt.executeQuery(checkquery);
                try {
                    while (rs.next()) {
                        int resourceId = rs.getInt("RESOURCEID");
                        // Keeps the first pass's value when both queries return the same id.
                        if (!pollIntervals.containsKey(resourceId)) {
                            pollIntervals.put(resourceId, rs.getInt("POLL"));
                        }
                    }
                } finally {
                    try {
                        if (rs != null) {
                            rs.close();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            int size = pollIntervals.size();
            // Runs only on a managed server, with a non-empty resids filter, when fewer than 70
            // intervals were found.
            if (size < 70 && EnterpriseUtil.isManagedServer() && resids != null && resids.size() > 0) {
                // Turns an " in " in the id condition into " not in ", so this pass reads monitors
                // outside the given ids; types listed in AM_MONITOR_TYPES are excluded by the
                // query.
                condition = condition.replaceAll(" in ", " not in ");
                query = "select AM_ManagedObject.RESOURCEID , CollectData.POLLINTERVAL AS POLLINT from CollectData,AM_ManagedObject where RESOURCETYPE !='Node' AND CollectData.RESOURCETYPE=AM_ManagedObject.TYPE AND AM_ManagedObject.TYPE NOT IN (SELECT RESOURCETYPE FROM AM_ManagedResourceType, AM_MONITOR_TYPES WHERE RESOURCETYPEID=TYPEID) and AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME " + condition1 + condition;
                rs = stmt.executeQuery(query);
                try {
                    while (rs.next()) {
                        // size counts every row read, added or not. Once it passes 70 the cursor
                        // jumps to the final row, which is then read and added, and the next call
                        // to next() ends the loop. Starting from 65, rows 1 to 6 are processed,
                        // the 7th check sees 71, and only the final row follows.
                        if (size > 70) {
                            rs.last();
                        }
                        int resourceid = rs.getInt("RESOURCEID");
                        if (!pollIntervals.containsKey(resourceid)) {
                            pollIntervals.put(resourceid, rs.getInt("POLLINT"));
                        }
                        size++;
                    }
                } finally {
                    try {
                        if (rs != null) {
                            rs.close();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Returns whatever was collected before any failure.
        return pollIntervals;
    }


    /**
     * Returns how far below the expected poll count a monitor fell between beforeOneHr and
     * recentCollectionTime. It returns 0 when the monitor had a TYPE 2 or 3 downtime row in that
     * window, when it polled at least as often as expected, or when anything fails.
     */
    public static int monitorLoadPercentage(int resourceid, int pollInterval, long beforeOneHr, long recentCollectionTime) {
        int loadPercent = 0;
        try {
            String query = "select (select COUNT(*)  from AM_ManagedObjectData where COLLECTIONTIME between " + beforeOneHr + " and " + recentCollectionTime + " and RESID=" + resourceid + ") AS POLLEDCOUNT,(select count(*)  from AM_MO_DowntimeData where UPTIME between " + beforeOneHr + " and " + recentCollectionTime + " and RESID=" + resourceid + " AND TYPE IN (2, 3)) AS DOWNTIMECOUNT";
            ResultSet set1 = null;
            java.sql.Statement stmt = SelfDiagnosticUtil.getConnection().createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            try {
                set1 = stmt.executeQuery(query);
                if (set1.next()) {
                    boolean wasInDowntime = set1.getInt("DOWNTIMECOUNT") > 0;
                    if (!wasInDowntime) {
                        int noOfTimesPolled = set1.getInt("POLLEDCOUNT");
                        // Integer division: a pollInterval of 300 expects 12 polls. An interval
                        // above 3600 expects 0 polls, so the check below is never true and the
                        // result is 0; an interval of 0 throws ArithmeticException, which is
                        // caught and also gives 0.
                        int noOfTimesExpected = 3600 / pollInterval;
                        if (noOfTimesPolled < noOfTimesExpected) {
                            // With 12 expected and 9 polled: 100 - (900 / 12) = 100 - 75 = 25
                            // percent.
                            loadPercent = 100 - (noOfTimesPolled * 100 / noOfTimesExpected);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                try {
                    if (set1 != null) {
                        set1.close();
                    }
                    if (stmt != null) {
                        stmt.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return loadPercent;
    }

    /**
     * Joins one link per entry into a comma-separated HTML fragment, with the id in the link and
     * the HTML-encoded display name as its text. Entries follow the HashMap's iteration order,
     * which is unspecified.
     */
    public static String getDisplaynameString(HashMap<String, String> displayNames) {
        String output = null;
        try {
            StringBuilder monitorDetails = new StringBuilder();
            Iterator<String> it = displayNames.keySet().iterator();
            while (it.hasNext()) {
                String resourceid = it.next();
                String dispname = displayNames.get(resourceid);
                monitorDetails.append("<a class=\"staticlinks\" href=\"/showresource.do?resourceid=").append(resourceid).append("&method=showResourceForResourceID\">").append(AMSecurityUtil.encodeHTML(dispname)).append("</a>").append(",&nbsp;");
            }
            if (monitorDetails.length() > 0) {
                // Removes the trailing ",&nbsp;" separator, which is 7 characters. An empty map
                // returns null, not "".
                output = monitorDetails.substring(0, monitorDetails.length() - 7);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return output;
    }
    /**
     * Produces plain text with one line per entry, each starting with a newline. Each value must
     * be "displayname:#:type", as built by getMultipleDisplaynamesWithResourceType. A value
     * without the separator throws ArrayIndexOutOfBoundsException, which is caught, so the text
     * built so far is returned.
     */
    public static String getDisplaynameStringWithoutHtmlTag(HashMap<String, String> displayNames) {
        StringBuilder monitorDetails = new StringBuilder();
        try {
            Iterator<String> it = displayNames.keySet().iterator();
            while (it.hasNext()) {
                String resourceid = it.next();
                String[] resourceDetails = displayNames.get(resourceid).split(":#:");
                monitorDetails.append("\n Resource Id: "+ resourceid).append(", Display Name: "+ resourceDetails[0]+", Resource Type: "+ resourceDetails[1]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return monitorDetails.toString();
    }

    /**
     * Collects at most 50 resource id to CollectData poll interval pairs for a polling check,
     * excluding resources with UPTIME 0 downtime rows of TYPE 1 to 3.
     */
    public static Hashtable<Integer, Integer> getResidsforPollingCheck() {
        Hashtable<Integer, Integer> resids = new Hashtable<>();
        try {
            String query = null;
            if (EnterpriseUtil.isAdminServer()) {
                // On an admin server the candidates are ids below EnterpriseUtil.RANGE; otherwise
                // they are limited to the keys of Constants.getDCDelayResids.
                query = "select AM_ManagedObject.RESOURCEID , CollectData.POLLINTERVAL AS POLLINT from CollectData,AM_ManagedObject where RESOURCETYPE !='Node' and AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME and AM_ManagedObject.RESOURCEID <" + EnterpriseUtil.RANGE + " and AM_ManagedObject.RESOURCEID NOT IN (select RESID from AM_MO_DowntimeData where UPTIME=0 and TYPE in (1,2,3))";
            } else {
                HashMap delayResids = Constants.getDCDelayResids();
                Iterator it = delayResids.keySet().iterator();
                Vector ids = new Vector<>();
                while (it.hasNext()) {
                    ids.add(it.next());
                }
                query = "select AM_ManagedObject.RESOURCEID , CollectData.POLLINTERVAL AS POLLINT from CollectData,AM_ManagedObject where RESOURCETYPE !='Node' and AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME and AM_ManagedObject.RESOURCEID NOT IN (select RESID from AM_MO_DowntimeData where UPTIME=0 and TYPE in (1,2,3)) and " + Constants.getCondition("RESID", ids);
            }
            ResultSet rs = null;
            // j counts added rows; on the 51st row rs.last() moves to the final row, so the loop's
            // next next() returns false and nothing more is added.
            int j = 0;
            try {
                rs = AMConnectionPool.executeQueryStmt(query, true);
                while (rs.next()) {
                    if (j < 50) {
                        int resid = rs.getInt("RESOURCEID");
                        int pollint = rs.getInt("POLLINT");
                        resids.put(resid, pollint);
                        j++;
                    } else {
                        rs.last();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (rs != null) {
                    AMConnectionPool.closeStatement(rs);
                }
            }
            // On a managed server the list is topped up to 50 from all eligible monitors, skipping
            // ids already present.
            if (EnterpriseUtil.isManagedServer() && resids.size() <= 50) {
                ResultSet set = null;
                try {
                    set = AMConnectionPool.executeQueryStmt("select AM_ManagedObject.RESOURCEID , CollectData.POLLINTERVAL AS POLLINT from CollectData,AM_ManagedObject where RESOURCETYPE !='Node' and AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME and AM_ManagedObject.RESOURCEID NOT IN (select RESID from AM_MO_DowntimeData where UPTIME=0 and TYPE in (1,2,3))", true);
                    while (set.next()) {
                        int id = set.getInt("RESOURCEID");
                        if (j < 50) {
                            if (!resids.containsKey(id)) {
                                int resid = set.getInt("RESOURCEID");
                                int pollint = set.getInt("POLLINT");
                                resids.put(resid, pollint);
                                j++;
                            }
                        } else {
                            // Both moving to the last row and breaking stop the scan once 50 ids
                            // are held.
                            set.last();
                            break;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (set != null) {
                        AMConnectionPool.closeStatement(set);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resids;
    }

    /**
     * Returns the ids from Constants.getDCDelayResids ordered by their Long value, largest first,
     * keeping only ids that are still eligible: a matching resource type row exists, the type is
     * not HAI and there is no UPTIME 0 downtime row of TYPE 1 to 3. idCount 0 means no limit.
     * Example: delays {7:500, 3:900, 9:200}, eligible {3, 9}, idCount 1 gives [3].
     */
    public static Vector<Integer> getDCDelayResourceids(int idCount) {
        Vector<Integer> resids = new Vector<>();
        try {
            HashMap<Integer, Long> delayResids = Constants.getDCDelayResids();
            java.sql.Statement stmt = null;
            ResultSet rs = null;
            // If this query fails the list stays empty, no id passes the contains check, and an
            // empty vector is returned.
            Vector<Integer> resourceIDS = new Vector<>();
            try {
                stmt = SelfDiagnosticUtil.getConnection().createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
                rs = stmt.executeQuery("select RESOURCEID from AM_ManagedObject, AM_ManagedResourceType where  AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE and AM_ManagedObject.TYPE != 'HAI' and AM_ManagedObject.RESOURCEID NOT IN (select RESID from AM_MO_DowntimeData where UPTIME=0 and TYPE in (1,2,3)) ");
                while (rs.next()) {
                    resourceIDS.add(rs.getInt("RESOURCEID"));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    if (rs != null) {
                        rs.close();
                    }
                    if (stmt != null) {
                        stmt.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            List<Map.Entry<Integer, Long>> list = new ArrayList<>(delayResids.entrySet());
            Collections.sort(list, new Comparator<Map.Entry<Integer, Long>>() {
                @Override
                public int compare(Map.Entry<Integer, Long> o1, Map.Entry<Integer, Long> o2) {
                    // Arguments reversed to sort descending; a null delay value throws
                    // NullPointerException here, which the outer catch prints, returning an empty
                    // vector.
                    return o2.getValue().compareTo(o1.getValue());
                }
            });
            int listSize = list.size();
            for (int i = 0, j = 0; i < listSize; i++) {
                Map.Entry<Integer, Long> entryValue = list.get(i);
                int resourceid = entryValue.getKey();
                // Vector.contains is a linear scan, so this loop costs delay entries times
                // eligible ids.
                if (resourceIDS.contains(resourceid)) {
                    resids.add(resourceid);
                    j++;
                }
                if (idCount != 0 && idCount == j) {
                    // Setting i to listSize ends the loop once idCount ids have been collected.
                    i = listSize;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resids;

    }

    /**
     * Returns an empty map until the current time passes Constants.getDcStartTime. After that it
     * holds "resids" (a Vector of id strings), "errorCount" and "totalCount", the counts stored as
     * strings.
     */
    public static HashMap getErrorMonitorCount() {
        HashMap errorDetails = new HashMap<>();
        try {
            int errorCount = 0;
            int totalMons = 0;
            long currenttime = System.currentTimeMillis();
            Vector resIdList = new Vector<>();
            long dcchecktime = Constants.getDcStartTime();
            if (currenttime > dcchecktime) {
                // 30 * 60 * 1000 = 1,800,000 ms. With now at 10,000,000, the threshold is
                // 8,200,000: a NEXT_POLL of 8,000,000 is counted and 9,000,000 is not.
                long dcThresholdtime = currenttime - (30 * 60 * 1000);
                String query = "SELECT E.RESOURCEID,E.NEXT_POLL FROM AM_MONITOR_ERRORS E WHERE E.RESOURCEID > 0 AND NOT EXISTS (SELECT 1 FROM AM_MO_DowntimeData D WHERE D.RESID = E.RESOURCEID AND D.TYPE IN (2,3) AND D.UPTIME = 0 )";
                try (Statement stmt = SelfDiagnosticUtil.getConnection().createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY)) {
                    try (ResultSet delayedSet = stmt.executeQuery(query)) {
                        while (delayedSet.next()) {
                            long nextPoll = delayedSet.getLong("NEXT_POLL");
                            // A NEXT_POLL of zero or below is never counted.
                            if (nextPoll > 0) {
                                if (nextPoll < dcThresholdtime) {
                                    resIdList.add(delayedSet.getString(1));
                                    errorCount++;
                                }
                            }
                        }
                    }
                    // These entries are put only after the first query finishes; if it throws, the
                    // exception skips them and the map stays empty.
                    errorDetails.put("resids", resIdList);
                    errorDetails.put("errorCount", "" + errorCount);
                    // The total counts every row of AM_MONITOR_ERRORS, including rows excluded
                    // above for downtime or a non-positive NEXT_POLL.
                    query = "select count(*) from  AM_MONITOR_ERRORS";
                    try (ResultSet totalSet = stmt.executeQuery(query)) {
                        if (totalSet.next()) {
                            totalMons = totalSet.getInt(1);
                        }
                    }
                    errorDetails.put("totalCount", "" + totalMons);

                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return errorDetails;
    }

    /**
     * Maps each id's string form, as read from the database, to its DISPLAYNAME, using one IN
     * placeholder per element. Each element's toString must parse as a long; otherwise
     * NumberFormatException is caught and an empty map is returned. Ids with no row are simply
     * absent.
     */
    public static HashMap<String, String> getMultipleDisplaynames(Vector resourceids) {
        HashMap<String, String> displayNames = new HashMap<>();
        try {
            PreparedStatement ps = null;
            ResultSet rs = null;
            try {
                ps = SelfDiagnosticUtil.getConnection().prepareStatement("SELECT RESOURCEID,DISPLAYNAME FROM AM_ManagedObject where RESOURCEID " + DBQueryUtil.getInPreparedStmt(resourceids.size()));
                for (int i = 0; i < resourceids.size(); i++) {
                    ps.setLong(i + 1, Long.parseLong(resourceids.get(i).toString()));
                }
                rs = ps.executeQuery();
                while (rs.next()) {
                    displayNames.put(rs.getString("RESOURCEID"), rs.getString("DISPLAYNAME"));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    if (rs != null) {
                        rs.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    if (ps != null) {
                        ps.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return displayNames;
    }

    /**
     * Same lookup as getMultipleDisplaynames but through AMConnectionPool; each value is
     * "displayname:#:type", the format that getDisplaynameStringWithoutHtmlTag splits.
     */
    public static HashMap<String, String> getMultipleDisplaynamesWithResourceType(Vector resourceids) {
        HashMap<String, String> displayNames = new HashMap<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID,DISPLAYNAME,TYPE FROM AM_ManagedObject where RESOURCEID " + DBQueryUtil.getInPreparedStmt(resourceids.size()));
            for (int i = 0; i < resourceids.size(); i++) {
                ps.setLong(i + 1, Long.parseLong(resourceids.get(i).toString()));
            }
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                displayNames.put(rs.getString("RESOURCEID"), rs.getString("DISPLAYNAME") + ":#:" + rs.getString("TYPE"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return displayNames;
    }

    /**
     * This method used to get the integer representation of the DB
     * (1 -) Represent any other database
     * (2 -) Represent Postgres
     * (3 -) Represent Mysql
     */
    public static String getIntRepresentationforDB() {
        // Postgres is tested first, then MySQL; the code is matched against the DBTYPES column by
        // diagnosticsFilterQueryCondition.
        if (DBQueryUtil.isPgsql()) {
            return "2";
        } else if (DBQueryUtil.isMysql()) {
            return "3";
        } else {
            return "1";
        }

    }

    public static String diagnosticsFilterQueryCondition() {
        // A row passes when it targets ALL or the current code for both DB and server type. For
        // Postgres on an admin server it yields (DBTYPES='ALL' OR DBTYPES='2') AND
        // (SERVERTYPES='ALL' OR SERVERTYPES='2').
        return "(DBTYPES='ALL' OR DBTYPES='" + getIntRepresentationforDB() + "') AND (SERVERTYPES='ALL' OR SERVERTYPES='" + getAPMBuildType() + "')";
    }

    /**
     * This method will enable or disable the self monitoring feature.
     * @param currentConfig new self monitoring status
     */
    public static void enableOrDisableSelfMonitoring(boolean currentConfig) {
        boolean previousConfig = DBUtil.getGlobalConfigValueasBoolean("selfMonitoring");
        // Returning when the value is unchanged avoids rewriting the config and queuing a
        // redundant sync task.
        if (previousConfig == currentConfig) {
            return;
        }
        try {
            DBUtil.updateGlobalConfigValue("selfMonitoring", String.valueOf(currentConfig));
            // Only an admin server queues the change through MASSyncUtil for all targets, tagged
            // with apicallfrom "admin"; other servers just update their own global config.
            if (EnterpriseUtil.isAdminServer()) {
                HashMap<String, String> params = new HashMap<>();
                params.put("key", "selfMonitoring");
                params.put("value", String.valueOf(currentConfig));
                params.put("apicallfrom", "admin");
                MASSyncUtil.addTasktoSync(params, "/AppManager/xml/globalconfig/update", "all", "POST", 9, 2);
                StartUtil.printStr("AdminActions: Self monitoring status is updated "+currentConfig);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This method used to update the diagnostics conf objects
     * stopping or scheduling the diag tool in diagnostics activity manager
     * if self monitoring available and diag objects available.
     * Else no request made to diag activity
     * @param details updated diagnostic values
     */
    public static void updateDiagnosticsConfObject(HashMap<String, String> details) {
        try {
            // Reads the activity manager's live map of scheduled diagnostics, keyed by diagnostic
            // name; changes below mutate those objects in place.
            HashMap<String, DiagnosticsRunnableInterface> allScheduledDiagnostics = DiagnosticsActivityManager.getThreadPoolExecutorObj().getAllScheduledDiagnostics();
            // Nothing is changed when self monitoring is off or nothing is scheduled, so the
            // running tools keep their previous settings until rescheduled.
            if (!DBUtil.getGlobalConfigValueasBoolean("selfMonitoring") || allScheduledDiagnostics == null) {
                AMLog.debug("DiagnosticsAPIUtil :: updateDiagnosticsConfObject :: Update failed :: SELFMONITORING:"+DBUtil.getGlobalConfigValueasBoolean("selfMonitoring"));
                return;
            }

            String diagnosticName = details.get("diagnosticname");
            String pollinterval = details.get("pollinterval");
            String pollcount = details.get("pollcount");
            String criticalvalue = details.get("criticalvalue");
            String managed = details.get("ismanaged");
            if (DiagnosticsActivityManager.isScheduled(diagnosticName)) {

                // Boolean.valueOf is true only for "true" in any case; a missing or other
                // "ismanaged" value stops a scheduled diagnostic.
                if (Boolean.valueOf(managed)) {
                    if (pollinterval != null) {
                        // Rescheduling with the new interval comes before the conf is edited. The
                        // entry is then cast to DiagnosticsRunnable; another implementation throws
                        // ClassCastException, which the catch prints and logs.
                        DiagnosticsActivityManager.reSchedule(diagnosticName, Long.parseLong(pollinterval));
                    }
                    DiagnosticsRunnable obj = ((DiagnosticsRunnable) allScheduledDiagnostics.get(diagnosticName));
                    DiagnosticsConf diagConf = obj.getDiagnosticsConf();
                    // Only the values present in the map overwrite the running conf; absent keys
                    // leave the current settings.
                    if (pollinterval != null) {
                        diagConf.setPollInterval(Long.parseLong(pollinterval));
                    }
                    if (pollcount != null) {
                        diagConf.setConsecutivePollCount(Integer.parseInt(pollcount));
                    }
                    if (criticalvalue != null) {
                        diagConf.setCriticalValue(criticalvalue);
                    }
                    if (managed != null) {
                        diagConf.setIsManaged(managed);
                    }
                } else {
                    DiagnosticsActivityManager.stopDiagonistic(diagnosticName);
                }

            } else {
                // A diagnostic that is not scheduled is started by name only when marked managed;
                // an unmanaged one that is not running needs no action.
                if (Boolean.valueOf(managed)) {
                    DiagnosticsActivityManager.schedule(diagnosticName);
                }
            }
            AMLog.debug("[SELF MONITORING] DiagnosticsAPIUtil :: updateDiagnosticsConfObject :: updated => "+details);
        } catch (Exception ex) {
            ex.printStackTrace();
            AMLog.debug("[SELF MONITORING] DiagnosticsAPIUtil :: updateDiagnosticsConfObject :: Error while updating diagnostics conf object "+details);

        }
    }
    /**
     * Returns true when any of the four submitted values differs from the stored row. The
     * comparison is by string, so "05" against a stored "5" counts as a change.
     */
    public static boolean isDiagnosticDataUpdated(HashMap<String, String> details) {
        List<Hashtable<String, String>> diagnosticDetails = getDiagnosticDetails(details.get("diagnosticname"));
        // This lookup runs outside the try: when no row matches, get(0) throws
        // IndexOutOfBoundsException to the caller, which updateDiagnosticDetails catches and
        // prints.
        Hashtable<String, String> diagDetails = diagnosticDetails.get(0);
        String pollinterval = details.get("pollinterval");
        String pollcount = details.get("pollcount");
        String criticalvalue = details.get("criticalvalue");
        String managed = details.get("ismanaged");
        try {
            // A missing key makes equals run on null and throw NullPointerException; the catch
            // below turns that into false, so a partial map never triggers an update.
            if (!pollinterval.equals(diagDetails.get("POLLINTERVAL")) || !pollcount.equals(diagDetails.get("CONSECUTIVEPOLLCOUNT")) || !criticalvalue.equals(diagDetails.get("CRITICALVALUE")) || !managed.equals(diagDetails.get("ISMANAGED"))) {
                return true;
            }
            return false;
        }catch (Exception e){
            AMLog.debug("[SELF MONITORING] DiagnosticsAPIUtil :: isDiagnosticDataUpdated :: Error while checking diagnostics details object "+details);
            e.printStackTrace();
        }
        return false;
    }
}
