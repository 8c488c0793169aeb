package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.AMPreparedStatementHandler;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

public final class DBUtil
{

    private static PreparedStatement stmt;
    private static int preparedStmtForInsertServerStartUp;
    private static int preparedStmtForUpdateServerStartUp;

    public static Properties getUserInfo(String userName)
    {
        Properties toReturn = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try
        {
            // The APIKEY column goes through DBQueryUtil.decodeToString and is aliased back to
            // APIKEY, so the property key stays APIKEY.
            String query = "select AM_UserPasswordTable.USERNAME,GROUPNAME as ROLE,USERID,EMAILID,DESCRIPTION," + DBQueryUtil.decodeToString("APIKEY") + " as APIKEY,RESTRICTEDADMIN from AM_UserGroupTable,AM_UserPasswordTable"
                    + " where AM_UserPasswordTable.USERNAME=AM_UserGroupTable.USERNAME"
                    + " and UPPER(AM_UserPasswordTable.USERNAME)=? order by GROUPNAME";
            ps = AMConnectionPool.getPreparedStatement(query);
            // A null userName throws inside the try, so null is returned.
            ps.setString(1, userName.toUpperCase());
            rs = ps.executeQuery();
            ResultSetMetaData metadata = rs.getMetaData();
            // Only the first row is read. A user in several groups gets as ROLE the group name
            // that sorts first. Returns null when no user matches or the query fails.
            if (rs.next())
            {
                toReturn = new Properties();
                for (int i = 1; i <= metadata.getColumnCount(); i++)
                {
                    // Each selected column becomes a property keyed by the column name the driver
                    // reports. SQL NULL is stored as "" because Properties rejects null values.
                    toReturn.setProperty(metadata.getColumnName(i), rs.getString(i) != null ? rs.getString(i) : "");
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            return toReturn;
        } finally
        {
            AMConnectionPool.closeStatement(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return toReturn;
    }

    public static List getActionIDList(String resourceID, int attributeID, int severity)
    {
        ArrayList<Integer> actionIDList = new ArrayList<Integer>();
        ResultSet rs = null;
        try
        {
            rs = AMConnectionPool.executeQueryStmt("select ACTIONID FROM AM_ATTRIBUTEACTIONMAPPER WHERE ID='"
                    + AMSecurityUtil.parseLong(resourceID)
                    + "' AND ATTRIBUTE="
                    + attributeID
                    + " AND SEVERITY="
                    + severity);
            // Only the first matching row is read, so the list holds at most one action ID. It is
            // empty when nothing matches or the query fails.
            if (rs.next())
            {
                actionIDList.add(rs.getInt("ACTIONID"));
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            return actionIDList;
        } finally
        {
            AMConnectionPool.closeStatement(rs);
        }
        return actionIDList;
    }

    /**
     * Returns the ID of the profile with this name and type, or -1 when none matches or the lookup
     * fails.
     */
    public static int getActionId(String profileName, int type)
    {
        ResultSet rs = null;
        PreparedStatement ps = null;
        try
        {
            String query = "select ID from AM_ACTIONPROFILE where NAME= ? and TYPE= ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, profileName);
            ps.setLong(2, (new Integer(type)).longValue());
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next())
            {
                return rs.getInt(1);
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
            return -1;
        } finally
        {
            AMConnectionPool.closeStatement(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return -1;
    }

    public static ArrayList<ArrayList> getActionDetails(int actionid, int type)
    {
        ArrayList<ArrayList> actionDetails = new ArrayList<ArrayList>();
        try
        {
            String query = null;
            // Only type 1 builds a query. The left outer join keeps email actions with no
            // business-hour mapping; their BUSINESSHOURID and mapper TYPE come back null.
            if (type == 1)
            {
                query = "select AM_ACTIONPROFILE.NAME,FROMADDRESS,TOADDRESS,SUBJECT,MESSAGE,MAILFORMAT,SMTPSERVER,SMTPPORT,APPENDMESSAGE,BUSINESSHOURID,AM_ACTION_BUSINESSHOURMAPPER.TYPE"
                        + " from AM_ACTIONPROFILE,AM_EMAILACTION "
                        + " LEFT OUTER JOIN AM_ACTION_BUSINESSHOURMAPPER on AM_ACTION_BUSINESSHOURMAPPER.ACTIONID=AM_EMAILACTION.ID"
                        + " WHERE AM_EMAILACTION.ID=AM_ACTIONPROFILE.ID and AM_ACTIONPROFILE.ID=" + actionid
                        + " and AM_ACTIONPROFILE.TYPE = " + type;
            }
            actionDetails = getRows(query);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return actionDetails;
    }

    public static Properties getticketReqDetails(String actionID)
    {
        Properties props = null;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement("select REQUESTER, ACCOUNT, SITE from TicketProfileRequesterMapping where PROFILEID= ?");
            // actionID must parse as a long. Otherwise the exception is caught and null is
            // returned.
            ps.setLong(1, Long.parseLong(actionID));
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next())
            {
                props = new Properties();
                // REQUESTER is set without a null check. A null REQUESTER makes setProperty throw,
                // and the catch then returns the empty Properties created above. ACCOUNT and SITE
                // are checked because Properties rejects null values.
                props.setProperty("requester", rs.getString("REQUESTER"));
                if (rs.getString("ACCOUNT") != null)
                {
                    props.setProperty("account", rs.getString("ACCOUNT"));
                }
                if (rs.getString("SITE") != null)
                {
                    props.setProperty("site", rs.getString("SITE"));
                }
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
            return props;
        } finally
        {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return props;
    }

    public static boolean isTicketReqMapExists(int actionID)
    {
        ResultSet rs = null;
        try
        {
            rs = AMConnectionPool.executeQueryStmt("select REQUESTER from TicketProfileRequesterMapping where PROFILEID=" + actionID);
            if (rs.next())
            {
                return true;
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        } finally
        {
            AMConnectionPool.closeStatement(rs);
        }
        return false;
    }

    /**
     * Numeric thresholds are those with TYPE other than 3.
     */
    public Map getNumericThreshold()
    {
        return getThresholdConfig(true);
    }

    /**
     * String thresholds are those with TYPE 3.
     */
    public Map getStringThreshold()
    {
        return getThresholdConfig(false);
    }

    /**
     * Returns -1 when no threshold has this name or the lookup fails.
     */
    public static int getThresholdID(String name)
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        int id = -1;

        try
        {
            ps = AMConnectionPool.getConnection().prepareStatement("select ID from AM_THRESHOLDCONFIG where NAME=?");
            ps.setString(1, name);
            rs = ps.executeQuery();
            if (rs.next())
            {
                id = rs.getInt("ID");
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
            return id;
        } finally
        {
            if (rs != null)
            {
                AMConnectionPool.closeResultSet(rs);
            }
            AMConnectionPool.closePreparedStatement(ps);
        }
        return id;
    }

    public static HashMap getThresholdConfig(boolean isNumeric)
    {
        ResultSet thresholdset = null;
        HashMap thresholdmap = new HashMap();
        // IDs 1 and 2, the URL-description row and the three named thresholds are left out of both
        // maps. TYPE 3 separates string thresholds from numeric ones.
        String thresholdquery = "select ID,NAME from AM_THRESHOLDCONFIG where ID <> 1 AND ID <> 2 AND (DESCRIPTION <>'##Threshod for URL##') AND NAME NOT IN ('Marker THRESHOLD','Availability Threshold','Health Threshold')";
        thresholdquery += isNumeric ? " and TYPE != 3" : " and TYPE = 3";
        try
        {
            thresholdset = AMConnectionPool.executeQueryStmt(thresholdquery);
            while (thresholdset.next())
            {
                int thresholdid = thresholdset.getInt(1);
                String thresholdname = thresholdset.getString(2);
                // Keys are boxed Integer IDs. A repeated ID would keep only the last name.
                thresholdmap.put(thresholdid, thresholdname);
            }
        } catch (Exception exc)
        {
            exc.printStackTrace();
            return thresholdmap;
        } finally
        {
            AMConnectionPool.closeStatement(thresholdset);
        }
        return thresholdmap;
    }

    /**
     * A row is inserted only when no agent row exists for the local resource ID, so repeated calls
     * add no second row. All failures are printed and swallowed.
     */
    public static void insertLocalAgentinDB()
    {
        try
        {
            String localId = EnterpriseUtil.getDistributedStartResourceId();
            String selectquery = "select AGENTID from AM_RBMAGENTDATA where AGENTID=" + AMSecurityUtil.parseLong(localId);
            ResultSet set = null;
            PreparedStatement stmt = null;
            boolean isInserted = false;

            try
            {
                set = AMConnectionPool.executeQueryStmt(selectquery);
                if (set.next())
                {
                    isInserted = true;
                }
                if (!isInserted)
                {
                    String insertQuery = "insert into AM_RBMAGENTDATA(AGENTID,AGENTNAME,AGENTIP,STATUS,DISPLAYNAME) values(?,?,?,?,?)";
                    stmt = AMConnectionPool.getConnection().prepareStatement(insertQuery);
                    try
                    {
                        stmt.setInt(1, Integer.parseInt(localId));
                        String name = InetAddress.getLocalHost().getHostName();
                        // A host "node1" is stored as "node1(Local)", used as both AGENTNAME and
                        // DISPLAYNAME.
                        name += "(Local)";
                        stmt.setString(2, name);
                        String ip = InetAddress.getLocalHost().getHostAddress();
                        stmt.setString(3, ip);
                        stmt.setInt(4, 0);
                        stmt.setString(5, name);
                        stmt.executeUpdate();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    } finally
                    {
                        try
                        {
                            if (stmt != null)
                            {
                                stmt.close();
                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            } finally
            {
                AMConnectionPool.closeStatement(set);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Time elapsed since the last recorded collection, in the unit of the stored times, e.g.
     * 1700000300000 - 1700000000000 = 300000. Returns -1 when no earlier time is stored. A
     * currDataCollTime older than the stored time gives a negative result.
     */
    public static long getActualPollInterval(int resourceId, long currDataCollTime)
    {
        long prevDataCollTime = getLastDataCollectionTime(resourceId);
        AMLog.debug("HOST ACTUAL POLL INTERVAL: resourceId: " + resourceId + "  Last DC Time: " + prevDataCollTime);
        if (prevDataCollTime <= 0)
        {
            return -1;
        }
        long pollInterval = currDataCollTime - prevDataCollTime;
        return pollInterval;
    }

    public static long getLastDataCollectionTime(int resourceId)
    {
        long dc_time = -1;
        ResultSet rs = null;
        String query = "SELECT COLLECTIONTIME FROM AM_HOST_CONFIG_INFO WHERE RESOURCEID="
                + resourceId + " AND ATTRIBUTEID=10008 AND LATEST=1";
        try
        {
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next())
            {
                dc_time = rs.getLong(1);
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
            return dc_time;
        } finally
        {
            AMConnectionPool.closeStatement(rs);
        }
        return dc_time;
    }

    public static long getMonitorLastDataCollectionTime(int resourceId)
    {
        long dc_time = -1;
        ResultSet rs = null;
        // MAX over no rows still yields one row holding NULL, and getLong returns 0 for SQL NULL,
        // so a monitor with no data gives 0 here, not -1.
        String query = "select max(COLLECTIONTIME) as time from AM_ManagedObjectData where RESID=" + resourceId;
        try
        {
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next())
            {
                dc_time = rs.getLong(1);
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
            return dc_time;
        } finally
        {
            AMConnectionPool.closeStatement(rs);
        }
        return dc_time;
    }

    /**
     * The match ignores case because both sides are upper-cased. "-1" is returned when no user
     * matches, the query fails or username is null.
     */
    public static String getUserID(String username)
    {
        long userid = -1l;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement("select USERID from AM_UserPasswordTable where UPPER(USERNAME)=?");
            ps.setString(1, username.toUpperCase());
            rs = ps.executeQuery();
            if (rs.next())
            {
                userid = rs.getLong("USERID");
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        } finally
        {
            AMConnectionPool.closeStatement(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return String.valueOf(userid);
    }

    /**
     * The key is compared with the decoded APIKEY column. "-1" is returned when no user has the
     * key or the lookup fails.
     */
    public static String getUserIDForAPIKey(String apiKey)
    {
        long userid = -1l;
        ResultSet rs = null;
        PreparedStatement ps = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement("select USERID from AM_UserPasswordTable where " + DBQueryUtil.decodeToString("APIKEY") + " = ?");
            ps.setString(1, apiKey);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next())
            {
                userid = rs.getLong("USERID");
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        } finally
        {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return String.valueOf(userid);
    }

    /**
     * Only SQLException is caught and logged; runtime exceptions reach the caller.
     */
    public static void insertServerStartTime(long startTime)
    {
        try
        {
            PreparedStatement stmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(preparedStmtForInsertServerStartUp);
            stmt.setLong(1, startTime);
            stmt.executeUpdate();
        } catch (SQLException e)
        {
            AMLog.debug("[ClassName:DBUtil,MethodName:insertServerStartTime()] Error while inserting table AM_SERVER_STARTUP_DETAILS with startTime:" + startTime + "\n Error Message:" + e.getMessage());
        }
    }

    public static Vector getResIdsOfGivenResTypes(ArrayList<String> monitorLevelResType)
    {
        Vector resourceids = new Vector();
        // A null or empty type list returns an empty Vector without querying.
        if (monitorLevelResType != null && monitorLevelResType.size() > 0) {
            int arrSize = monitorLevelResType.size();
            String queryTofilterResIds = "select RESOURCEID from AM_ManagedObject where TYPE" + DBQueryUtil.getInPreparedStmt(arrSize);
            PreparedStatement ps = null;
            ResultSet filteredIds = null;
            try {
                ps = AMConnectionPool.getPreparedStatement(queryTofilterResIds);
                for (int i = 0; i < arrSize; i++) {
                    // Each type is bound to its own placeholder, so the IN clause must provide
                    // exactly arrSize placeholders.
                    ps.setString(i+1, monitorLevelResType.get(i));
                }
                filteredIds = AMConnectionPool.executeQuery(ps);
                while (filteredIds.next()) {
                    // Resource IDs are returned as Strings, not numbers.
                    resourceids.add(String.valueOf(filteredIds.getLong(1)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(filteredIds, ps);
            }
        }
        return resourceids;
    }

    @Deprecated
    public static Vector getResIdsOfGivenResTypes(String monitorLevelResType) {
        ArrayList<String> monLevelResType = new ArrayList<String>();
        if (monitorLevelResType != null && monitorLevelResType.indexOf(",") != -1) {
            String[] monLevelResTypeArr = monitorLevelResType.split(",");
            for (String monType : monLevelResTypeArr) {
                monType = monType.replace("'", ""); // No I18N
                monLevelResType.add(monType.trim());
            }
        } else {
            monLevelResType.add(monitorLevelResType);
        }
        return getResIdsOfGivenResTypes(monLevelResType);
    }

    public static void updateServerStartUpInfo(long startTime, long endTime, int type, String message)
    {
        try
        {
            // Parameters are bound as endTime, type, message, then startTime. The statement held
            // by the handler must use the same placeholder order.
            PreparedStatement stmt = AMPreparedStatementHandler.getInstance().getPreparedStatement(preparedStmtForUpdateServerStartUp);
            stmt.setLong(1, endTime);
            stmt.setInt(2, type);
            stmt.setString(3, message);
            stmt.setLong(4, startTime);
            stmt.executeUpdate();
        } catch (SQLException e)
        {
            AMLog.debug("[ClassName:DBUtil,MethodName:insertServerStartTime()] Error while inserting table AM_SERVER_STARTUP_DETAILS with startTime:" + startTime + "\n Error Message:" + e.getMessage());
        }
    }

    public static boolean isMonitorLevelResource(String resourceType)
    {
        if (resourceType == null)
        {
            return false;
        }
        // These types count as monitor level without a query. Any type containing "windows" in any
        // case counts unless it ends with "_ROW". Any type containing "novell" counts.
        // "WLS-Cluster" ignores case; the rest must match exactly.
        if (!(resourceType.equals("Tomcat-server")
                || resourceType.equals("MYSQL-DB-server")
                || resourceType.equals("WEBLOGIC-server")
                || "WLS-Cluster".equalsIgnoreCase(resourceType)
                || resourceType.equals("JBOSS-server")
                || resourceType.equals("WEB-server")
                || resourceType.equals("Apache-server")
                || resourceType.equals("PHP")
                || resourceType.equals("IIS-server")
                || resourceType.equals("Script Monitor")
                || resourceType.equals("QENGINE")
                || resourceType.equals("SMTP-server")
                || resourceType.equals("POP-server")
                || resourceType.equals("MAIL-server")
                || resourceType.equals("ORACLE-DB-server")
                || resourceType.equals("SNMP")
                || resourceType.equals("RMI")
                || resourceType.equals("MSSQL-DB-server")
                || resourceType.equals("SYBASE-DB-server")
                || resourceType.equals("DB2-server")
                || (resourceType.toLowerCase().indexOf("windows") != -1 && !resourceType.endsWith("_ROW"))
                || resourceType.equals("SUN")
                || resourceType.toLowerCase().indexOf("novell") != -1
                || resourceType.equals("Linux")
                || resourceType.equals("WebSphere-server")
                || resourceType.equals("JMX1.2-MX4J-RMI")
                || resourceType.equals("Port-Test")
                || resourceType.equals("TELNET")
                || resourceType.equals("Custom-Application")
                || resourceType.equals("UrlMonitor")
                || resourceType.equals("UrlSeq")
                || resourceType.equals("UrlEle")
                || resourceType.equals("AIX")
                || resourceType.equals("AS400/iSeries")
                || resourceType.equals("HP-UX")
                || resourceType.equals("HP-TRU64")
                || resourceType.equals("FreeBSD")
                || resourceType.equals("Mac OS")
                || resourceType.equals("Exchange-server")
                || resourceType.equals("WTA")
                || resourceType.equals(".Net")
                || resourceType.equals("ORACLE-APP-server")
                || resourceType.equals("Web Service")
                || resourceType.equals("Generic WMI")
                || resourceType.equals("Node")
                || resourceType.equals("JDK1.5")
                || resourceType.equals("WEBLOGIC-Integration")
                || resourceType.equals("file")
                || resourceType.equals("directory")
                || resourceType.equals("Files/Directories")
                || resourceType.equals("Ping Monitor") || resourceType.equals("SAP")
                || resourceType.equals("SAP-CCMS")
                || resourceType.equals("RBM")  || "APM-Insight-Instance".equals(resourceType) || "APM-Insight-Application".equals(resourceType)))
        {

            ResultSet rs = null;
            try
            {
                // Other types are looked up first in ConfMonitorConfiguration, then in
                // AM_MONITOR_TYPES. Any exception yields false.
                List<String> confTypesList = ConfMonitorConfiguration.getInstance().getAllMonitorTypes();
                if(confTypesList != null && confTypesList.size() > 0 && confTypesList.contains(resourceType)) {
                    return true;
                }
                boolean isPresent = false;
                rs = AMConnectionPool.executeQueryStmt("select TYPENAME from AM_MONITOR_TYPES");
                while (rs.next())
                {
                    if (resourceType.equals(rs.getString(1)))
                    {
                        isPresent = true;
                        break;
                    }
                }
                return isPresent;
            } catch (Exception exc)
            {
                exc.printStackTrace();
                return false;
            } finally
            {
                AMConnectionPool.closeResultSet(rs);
            }
        }
        return true;
    }

    public static String getBaseId(String type)
    {
        int baseid = -1;

        // Constants.getTypeId is consulted first. The database is queried only when it returns
        // null, and "-1" is returned when neither source knows the type.
        String toreturn = Constants.getTypeId(type);
        if (toreturn != null)
        {
            return toreturn;
        }
        ResultSet set = null;
        PreparedStatement ps = null;
        try
        {
            ps = AMConnectionPool.getPreparedStatement("SELECT TYPEID FROM AM_MONITOR_TYPES  WHERE TYPENAME=?");
            ps.setString(1, type);
            set = ps.executeQuery();
            if (set.next())
            {
                baseid = set.getInt("TYPEID");
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            AMConnectionPool.closeResultSetandPrepStmt(set, ps);
        }

        return String.valueOf(baseid);

    }
    public static HashMap<String, ArrayList> taborderList;

    public static void reloadOrderedTabIdList(String username, String userid)
    {
        ResultSet res = null;
        String taborderquery = null;
        try
        {
            taborderquery = "select amtabs.TABNAME,taborder.TABID,amtabs.TABLINK,taborder.TABTYPE, taborder.VIEWTYPE,taborder.USERID from AM_TABUSERMAPPING taborder LEFT JOIN AM_TABS amtabs on amtabs.TABID=taborder.TABID  where taborder.USERID="+AMSecurityUtil.parseLong(userid)+" order by  taborder.USERID,TABORDER";
            res = AMConnectionPool.executeQueryStmt(taborderquery);
            ArrayList alllst = new ArrayList();
            String userId = "0";//No I18N
            while (res.next())
            {
                ArrayList sub = new ArrayList();
                // Each row list holds TABNAME, TABID, TABLINK, TABTYPE, VIEWTYPE and USERID in
                // that order. TABNAME is null when the left join finds no AM_TABS row.
                sub.add(res.getString(1));
                sub.add(res.getString(2));
                sub.add(res.getString(3));
                sub.add(res.getString(4));
                sub.add(res.getString(5));
                sub.add(res.getString(6));
                // userId ends as the USERID of the last row read; with no rows it stays "0", so an
                // empty list is stored under a key such as "admin_0".
                userId = res.getString(6);
                alllst.add(sub);
            }
            // The key is the lower-cased user name, "_" and the user ID, e.g. "Admin" with user 5
            // gives "admin_5". A later reload replaces the list stored under the same key. A null
            // username throws here and nothing is stored.
            taborderList.put(username.toLowerCase() + "_" + userId, alllst);//No I18N
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            AMConnectionPool.closeStatement(res);
        }
    }
}
