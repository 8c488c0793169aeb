/*
 * Looks up script host records, works out which script host IDs the requesting user may reach, and
 * issues new host IDs in distributed setups. Host rows live in AM_SCRIPTHOSTDETAILS. A user's
 * direct access is a row in AM_CONFIGTOUSER_MAPPING with CONFIGTYPE 15: createConfigMapping writes
 * it, and isConfigExists and getAccessibleListForUser read it. Each lookup returns -1, false or an
 * empty list when nothing matches or the query fails.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class ScriptHostUtil {
	
	/**
	 * Returns the ID of the first host row with this host name and user name, or -1.
	 */
	public static int getScriptHostId(String hostName, String userName) {
		int hostId = -1;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			ps = AMConnectionPool.getPreparedStatement("SELECT ID FROM AM_SCRIPTHOSTDETAILS WHERE HOSTNAME=? AND USERNAME=?");
			ps.setString(1,hostName);
			ps.setString(2,userName);
			rs=AMConnectionPool.executeQuery(ps);
			if(rs.next()) {
				hostId = rs.getInt(1);
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return hostId;
	}
	
	/**
	 * Returns the resource ID of a host monitor whose resource name and login user match and whose
	 * mode is TELNET, SSH, SSH_KEY or WMI. VirtualMachine resources are excluded. It returns -1
	 * when there is no match.
	 */
	public static int getServerMonitorId(String hostName,String userName){
		int monitorId = -1;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			ps = AMConnectionPool.getPreparedStatement("select m.RESOURCEID from HostDetails h,AM_ManagedObject m,AM_HOSTINFO inf where h.RESOURCENAME=m.RESOURCENAME and h.COMPONENTNAME='HOST' and m.RESOURCEID=inf.RESOURCEID and inf.MODE in ('TELNET','SSH','SSH_KEY', 'WMI') and m.TYPE<>'VirtualMachine' and m.RESOURCENAME=? and h.USERNAME=?");
			ps.setString(1,hostName);
			ps.setString(2,userName);
			rs=AMConnectionPool.executeQuery(ps);
			if(rs.next()) {
				monitorId = rs.getInt(1);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return monitorId;
	}
	
	public static List<Long> getAccessibleListForUser(HttpServletRequest request, boolean includeCustom, boolean includeWPC, boolean includeActions){
		List<Long> idList = new ArrayList<>();
		// When isPrivilegedUser is false, the method returns an empty list without querying.
		if(!Constants.isPrivilegedUser(request))	{
			return idList;
		}
		ResultSet rs = null;
		try{
			// A user ID that does not parse as an int throws here, and the method returns an empty
			// list.
			int userId = Integer.parseInt(DBUtil.getUserID(request.getRemoteUser()));
			StringBuilder query =  new StringBuilder();
			query.append("SELECT ID FROM AM_SCRIPTHOSTDETAILS WHERE ID IN (SELECT CONFIGID FROM AM_CONFIGTOUSER_MAPPING WHERE CONFIGTYPE=15 AND USERID="+userId+") ");
			Vector<String> ids = DelegatedUserRoleUtil.getResIDsForUser(request);
			// Each flag adds one UNION branch. Custom scripts and WMI extension data are limited
			// to the user's delegated resource IDs, and actions are limited to the user's
			// delegated config IDs.
			if(includeCustom){
				query.append(" UNION SELECT HOSTID FROM AM_SCRIPTHOST_MAPPER, AM_SCRIPTHOSTDETAILS WHERE ID=HOSTID AND "+DBUtil.getCondition("SCRIPTID", ids));
			}
			if(includeWPC){
				query.append(" UNION SELECT HOSTID FROM AM_CAM_WMI_EXT_INFO WHERE "+DBUtil.getCondition("RESOURCEID", ids));
			}
			if(includeActions){
				Vector<String> actionIds = DelegatedUserRoleUtil.getConfigIDsforDelegatedAdmin(userId);	
				query.append(" UNION SELECT HOSTID FROM AM_ACTIONHOST_MAPPER, AM_SCRIPTHOSTDETAILS WHERE  ID=HOSTID AND "+DBUtil.getCondition("ACTIONID", actionIds));
			}
			String queryToExecute = query.toString();
			AMLog.info("ScriptHostUtil :: getAccessibleListForUser :: query to get Host IDs : "+queryToExecute);
			rs = AMConnectionPool.executeQueryStmt(queryToExecute);
			while(rs.next()){
				// The contains check keeps each ID once, in the order the rows arrive.
				if(!idList.contains(rs.getLong(1))){
					idList.add(rs.getLong(1));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return idList;
	}
	
	public static boolean isAScriptHost(long hostId){
		boolean toReturn = false;
		ResultSet rs = null;
		try{
			rs = AMConnectionPool.executeQueryStmt("SELECT ID FROM AM_SCRIPTHOSTDETAILS WHERE ID ="+hostId);
			if(rs.next()){
				toReturn = true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return toReturn;
	}
	
	/**
	 * True only when a CONFIGTYPE 15 mapping links this host to the request's user.
	 */
	public static boolean isConfigExists(long hostId,HttpServletRequest request){
		boolean toReturn = false;
		ResultSet rs = null;
		try{
			int userId = Integer.parseInt(DBUtil.getUserID(request.getRemoteUser()));
			rs = AMConnectionPool.executeQueryStmt("SELECT CONFIGID FROM AM_CONFIGTOUSER_MAPPING WHERE CONFIGID="+hostId+" AND CONFIGTYPE=15 AND USERID="+userId);
			if(rs.next()){
				toReturn = true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}	
		return toReturn;
	}
	
	public static void createConfigMapping(long hostId,HttpServletRequest request){
		// Checking first keeps a repeated call from adding a second mapping row for the same host
		// and user.
		if(!ScriptHostUtil.isConfigExists(hostId,request)){
			DelegatedUserRoleUtil.addEntryToConfigUserTable(request, hostId, 15);
		}
	}
	
	public static long getDistributedScriptHostId(){
		// The admin server takes the next ID below 10000. Other servers take the next ID above
		// 10000.
		String condition = EnterpriseUtil.isAdminServer() ? "ID < 10000" : "ID > 10000";
		long newHostId = DBQueryUtil.getIncrementedID("ID", "AM_SCRIPTHOSTDETAILS", condition);
		// managed servers start their host ids from their distributed resource id range
		if (newHostId < 10000 && !EnterpriseUtil.isAdminServer()) {
            // Integer division scales the start resource ID. For example, a start ID of "10000000"
            // gives 10000000 / 1000 + 1 = 10001.
            newHostId = 1 + Long.parseLong(EnterpriseUtil.getDistributedStartResourceId()) / 1000;
        }
        // Only the admin path can reach this -1 check, because on other servers -1 is below 10000
        // and is already replaced above.
        return newHostId == -1 ? 1 : newHostId;
	}
}
