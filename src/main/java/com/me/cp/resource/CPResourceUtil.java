/*
 * Reads and writes the monitor data that credential-provider sync needs, all through
 * AMConnectionPool. It classifies a monitor by its resource group, overwrites host credentials for
 * server monitors, lists server monitors with their stored user name, and looks up when a PAM
 * account was last updated. Failures are printed and turned into a neutral result (null, false, an
 * empty list or the current time) rather than thrown. isPAMResource and the single-argument
 * getAccountLastUpdatedTime rely on getResourceDetails through getUserName, so they see only the
 * monitors that listing returns.
 */
package com.me.cp.resource;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.me.cp.CredentialProvider;
import com.me.cp.pojo.AppResource;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CPResourceUtil {

    public static final String PROXY_HOST = "PROXY_HOST";
    public static final String PROXY_PORT = "PROXY_PORT";
    public static final String PROXY_USERNAME = "PROXY_USERNAME";
    public static final String PROXY_PASSWORD = "PROXY_PASSWORD";
    public static final String DIRECT_CONNECTION_TO_INTERNET= "DIRECT_CONNECTION_TO_INTERNET";


    /**
     * Returns null when the monitor has no row, when its type has no resource-type row, or when
     * the query fails; otherwise returns the four columns as strings, keyed by column name.
     */
    private HashMap getMonitorDetails(long mo_resid) {
        ResultSet rs = null;
        HashMap<String, String> moDetails = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT mo.RESOURCEID,mo.DISPLAYNAME,mo.TYPE,mrt.RESOURCEGROUP FROM AM_ManagedObject mo INNER JOIN AM_ManagedResourceType mrt ON mo.TYPE = mrt.RESOURCETYPE where mo.RESOURCEID = ?");
            ps.setLong(1,mo_resid);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                moDetails = new HashMap<String, String>();
                moDetails.put("RESOURCEID", rs.getString("RESOURCEID"));
                moDetails.put("DISPLAYNAME",rs.getString("DISPLAYNAME"));
                moDetails.put("TYPE", rs.getString("TYPE"));
                moDetails.put("RESOURCEGROUP", rs.getString("RESOURCEGROUP"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return moDetails;
    }

    public boolean isServerType(long mo_resid) {
        HashMap moDetails = getMonitorDetails(mo_resid);
        // String.valueOf turns a null group into the string "null", which simply fails the
        // comparison.
        if(moDetails != null && "SYS".equals(String.valueOf(moDetails.get("RESOURCEGROUP")))) {
            return true;
        }
        return false;
    }

    public boolean updateServerPassword(long mo_resid, String username, String password) {
        boolean isUpdated = false;
        // The password placeholder is wrapped by DBQueryUtil.encode before binding, and the UPDATE
        // ... FROM join picks the HostDetails row whose RESOURCENAME matches the monitor's.
        try (PreparedStatement ps = AMConnectionPool.getPreparedStatement("UPDATE HostDetails SET USERNAME = ?, PASSWORD = "+ DBQueryUtil.encode("?") +" FROM AM_ManagedObject WHERE HostDetails.RESOURCENAME = AM_ManagedObject.RESOURCENAME AND AM_ManagedObject.resourceid = ?")){
            AMLog.logAddOnIntegration("PAM: Password updated:" + mo_resid + " user:" + username);
            ps.setString(1, username);
            ps.setString(2, password);
            ps.setLong(3, mo_resid);
            AMConnectionPool.executeUpdateStmt(ps);
            // True means only that the statement ran without an exception, even if no HostDetails
            // row matched.
            isUpdated = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isUpdated;
    }

    public List<AppResource> getResourceDetails(List<Long> resid_list) {
        List<AppResource> appresourcelist = new ArrayList<>();
        // A null or empty list returns an empty list without querying, since an IN clause needs at
        // least one placeholder.
        if (resid_list !=null && resid_list.size() > 0) {
            PreparedStatement ps = null;
            ResultSet rs = null;
            try {
                // Only server-group monitors with DCSTARTED = 2 that have both host and host-info
                // rows are returned; the left join keeps monitors with no topology row, whose null
                // address becomes an empty string.
                String query = "select mo.RESOURCEID,mo.RESOURCENAME,mo.TYPE,topo.IPADDRESS,hd.USERNAME,"
                        + DBQueryUtil.decodeToString("inf.SNMPCOMMUNITY") + " as SNMPCOMMUNITY from AM_ManagedObject mo join HostDetails hd on hd.RESOURCENAME = mo.RESOURCENAME JOIN AM_HOSTINFO inf on mo.RESOURCEID = inf.RESOURCEID "
                        +"join AM_ManagedResourceType mrt on mrt.RESOURCETYPE = mo.TYPE and mrt.RESOURCEGROUP = 'SYS' "
                        +"LEFT JOIN Topoobject topo on topo.NAME = mo.RESOURCENAME "
                        +"where mo.RESOURCEID "+ DBQueryUtil.getInPreparedStmt(resid_list.size()) + " AND mo.DCSTARTED = 2";
                ps = AMConnectionPool.getPreparedStatement(query);
                // Binds the IDs in list order, starting at parameter 1, to the placeholders
                // generated for the IN clause.
                DBQueryUtil.setLongListInPrepStmt(ps, resid_list, 1);
                rs = AMConnectionPool.executeQuery(ps);
                while (rs.next()) {
                    /*Skip monitors using API key based authentication*/
                    if (!("keyBasedAuth").equals(rs.getString("SNMPCOMMUNITY"))) {
                        AppResource app_res = new AppResource(rs.getLong("RESOURCEID"),rs.getString("RESOURCENAME"),rs.getString("IPADDRESS")!= null ? rs.getString("IPADDRESS") : "",rs.getString("TYPE"),"APM");
                        // Each resource carries exactly one user name, the one stored in
                        // HostDetails.
                        List<String> username = new ArrayList<>();
                        username.add(rs.getString("USERNAME"));
                        app_res.setUserNames(username);
                        appresourcelist.add(app_res);
                    }
                }
                AMLog.logAddOnIntegration("PAM: Resources Details Returned: " + appresourcelist.size());
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }
        }
        return appresourcelist;
    }

    public List<AppResource> getAllResourceDetails() {
        List<AppResource> appresourcelist = new ArrayList<>();
        // Same selection as getResourceDetails, without the ID filter.
        String query = "select mo.RESOURCEID,mo.RESOURCENAME,mo.TYPE,topo.IPADDRESS,hd.USERNAME,"
                + DBQueryUtil.decodeToString("inf.SNMPCOMMUNITY") + " as SNMPCOMMUNITY from AM_ManagedObject mo join HostDetails hd on hd.RESOURCENAME = mo.RESOURCENAME JOIN AM_HOSTINFO inf on mo.RESOURCEID = inf.RESOURCEID "
                +"join AM_ManagedResourceType mrt on mrt.RESOURCETYPE = mo.TYPE and mrt.RESOURCEGROUP = 'SYS' "
                +"LEFT JOIN Topoobject topo on topo.NAME = mo.RESOURCENAME "
                + "WHERE mo.DCSTARTED = 2";
        List<Long> resource_ids = new ArrayList<>();
        // Resources close in reverse order, so the pool's closeStatement runs before the result
        // set itself is closed.
        try (ResultSet rs = AMConnectionPool.executeQueryStmt(query); AutoCloseable giveBack = () -> AMConnectionPool.closeStatement(rs)) {
            while (rs.next()) {
                /*Skip monitors using API key based authentication*/
                if (!("keyBasedAuth").equals(rs.getString("SNMPCOMMUNITY"))) {
                    AppResource app_res = new AppResource(rs.getLong("RESOURCEID"),rs.getString("RESOURCENAME"),rs.getString("IPADDRESS")!= null ? rs.getString("IPADDRESS") : "",rs.getString("TYPE"),"APM");
                    List<String> username = new ArrayList<>();
                    username.add(rs.getString("USERNAME"));
                    app_res.setUserNames(username);
                    appresourcelist.add(app_res);
                    resource_ids.add(rs.getLong("RESOURCEID"));
                }
            }
            AMLog.logAddOnIntegration("PAM: Resources Details Returned: " + appresourcelist.size());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return appresourcelist;
    }
    /**
     * True only when PAM is configured and enabled, the monitor appears in getResourceDetails, and
     * the provider's user names for it include the stored one; every other case, including an
     * exception, gives false.
     */
    public boolean isPAMResource(Long resourceID){
        try {
            CredentialProvider cp = CredentialProvider.getInstance();
            if (!cp.isPAMConfigured() || !cp.isPAMEnabled()) {
                return false;
            }
            String username = getUserName(resourceID);
            if (username == null) {
                return false;
            }
            List<String> usernames = cp.getUserNames(resourceID);
            if (usernames != null && usernames.contains(username)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Takes the single user name of the first listed resource; null when getResourceDetails
     * filters the monitor out, for example a monitor outside the server group or one using
     * key-based authentication.
     */
    private String getUserName(Long resourceID){
        String username=null; 
        List<Long> appid=new ArrayList<>();
        appid.add(resourceID);
        List<AppResource> applist=getResourceDetails(appid);
        if(applist.size() >0){
            AppResource appdetails=applist.get(0);
            username=appdetails.getUserNames().get(0);
        }
        return username;
    }
    public Timestamp getAccountLastUpdatedTime(long resourceID) {
        // A null user name from getUserName is bound as the account name, which matches no row
        // under SQL equality, so the current time is returned.
        return getAccountLastUpdatedTime(resourceID,getUserName(resourceID));
    }
    public Timestamp getAccountLastUpdatedTime(long resourceID, String username) {

        // The inner join on PAMAccountsMapping keeps only accounts that have a mapping row, and
        // only the first returned row is used.
        String query = "SELECT PAMAccounts.LAST_UPDATED_TIME FROM PAMAccounts INNER JOIN " +
                " PAMResourceMapping ON PAMAccounts.RESOURCE_ID = PAMResourceMapping.RESOURCE_ID INNER JOIN PAMAccountsMapping on PAMAccounts.ACCOUNT_ID = PAMAccountsMapping.ACCOUNT_ID WHERE PAMResourceMapping.MOID = ? " +
                "AND PAMAccounts.ACCOUNT_NAME = ?";
        // The current time is the fallback when no account matches or the query fails; a matching
        // row whose time is NULL yields null.
        Timestamp last_updated_time=new Timestamp(System.currentTimeMillis());
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, resourceID);
            ps.setString(2, username);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                last_updated_time = rs.getTimestamp("LAST_UPDATED_TIME");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return last_updated_time;
    }
}
