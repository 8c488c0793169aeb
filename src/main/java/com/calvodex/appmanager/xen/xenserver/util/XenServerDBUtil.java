/*
 * Reads XenServer host connection details and resource pool poll intervals from the database.
 * getXenServerHostDetailsForVMResourceID builds one SQL query. The query joins each given VM to
 * its parent host's managed object and to that host's row in the host arguments table. It binds
 * the VM ids as parameters and groups the rows into one map per host.
 * getPollIntervalForResourcePool runs a single lookup. Both methods print and swallow any
 * exception, close the result set and statement in finally, and return whatever they gathered.
 */
package com.calvodex.appmanager.xen.xenserver.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.util.Constants;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;

public class XenServerDBUtil {

	/**
	 * Returns a map keyed by host resource id. Each inner map holds HOSTNAME, PORT, USERNAME,
	 * PASSWORD and VMHOSTNAME, plus one entry per VM resource id mapped to that VM's RESOURCENAME.
	 * If nothing matches or the query fails, the map is empty.
	 */
	public static HashMap<String, HashMap<String, String>> getXenServerHostDetailsForVMResourceID(List<Integer> vmResourceIds) {

		AMLog.debug("[XenServerDBUtil] inside getXenServerHostDetailsForVMResourceID");
		AMLog.debug("[XenServerDBUtil] vmResourceIds :" + vmResourceIds);

		HashMap<String, HashMap<String, String>> toRet = new HashMap<String, HashMap<String, String>>();

		// Host arguments sit in a per-type table whose name ends with the type id of
		// XenServerHost.
		String am_args_table_host = "AM_ARGS_" + Constants.getTypeId("XenServerHost");

		StringBuffer buff = new StringBuffer();
		buff.append("SELECT VM_MO.DISPLAYNAME, VM_MO.RESOURCENAME , PARENTID , ");
		// Each argument column name is wrapped on both sides in the character from
		// getSpecialCharToAppend.
		buff.append(am_args_table_host
				+ "."
				+ ConfMonitorUtil.getSpecialCharToAppend()
				+ "HostName"
				+ ConfMonitorUtil.getSpecialCharToAppend()
				+ ","
				);
		buff.append(am_args_table_host
				+ "."
				+ ConfMonitorUtil.getSpecialCharToAppend()
				+ "Port"
				+ ConfMonitorUtil.getSpecialCharToAppend()
				+ ","
				);
		buff.append(am_args_table_host
				+ "."
				+ ConfMonitorUtil.getSpecialCharToAppend()
				+ "UserName"
				+ ConfMonitorUtil.getSpecialCharToAppend()
				+ ","
				);
		// The Password column expression goes through DBQueryUtil.decode, so column 7 carries that
		// result rather than the raw column.
		buff.append(DBQueryUtil.decode(am_args_table_host
				+ "."
				+ ConfMonitorUtil.getSpecialCharToAppend()
				+ "Password"
				+ ConfMonitorUtil.getSpecialCharToAppend()
				)
				+ ",");

		// The select order fixes the indices 1 to 8 read in the loop, so change both together.
		buff.append("CHILDID ");

		// getInPreparedStmt supplies one placeholder per VM id, and only XenServerVM objects are
		// matched. A VM's parent comes from AM_PARENTCHILDMAPPER.
		buff.append(" FROM AM_ManagedObject as VM_MO JOIN AM_PARENTCHILDMAPPER ON AM_PARENTCHILDMAPPER.CHILDID=VM_MO.RESOURCEID AND VM_MO.TYPE='XenServerVM' AND VM_MO.RESOURCEID"+DBQueryUtil.getInPreparedStmt(vmResourceIds.size()));
		// These are inner joins, so a VM is dropped unless its parent is a XenServerHost with a
		// row in the arguments table.
		buff.append( " JOIN AM_ManagedObject ON AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.PARENTID AND AM_ManagedObject.TYPE='XenServerHost' JOIN "+am_args_table_host+" ON AM_PARENTCHILDMAPPER.PARENTID="+am_args_table_host+".RESOURCEID");


		String query = buff.toString();

		AMLog.debug("[XenServerDBUtil]::[getXenServerHostDetailsForVMResourceID] query is : " + query);

		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			// Placeholders are 1-based and bound in list order. A null element fails on unboxing,
			// and the catch below then returns an empty map.
			for(int i=0; i<vmResourceIds.size(); i++) {
				ps.setLong(i+1, vmResourceIds.get(i));
			}

			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()) {
				
			String vmHostName = rs.getString(1);
			String vmUuid = rs.getString(2);
			String hostResourceID = rs.getString(3);
			String hostName = rs.getString(4);
			String port = rs.getString(5);
			String userName = rs.getString(6);
			String password = rs.getString(7);
			String vmResourceID = rs.getString(8);

			// One map per host resource id; each VM resource id maps to its resource name
			HashMap<String, String> map = toRet.get(hostResourceID);
			// A host's map is created on its first row. For example, VMs 11 and 12 under host 5
			// give {"5": {HOSTNAME..., "11": name11, "12": name12, VMHOSTNAME: ...}}.
			if(map == null){
				map = new HashMap<String, String>();
				toRet.put(hostResourceID, map);
			}
			
			// The host fields are rewritten on every row. VMHOSTNAME ends up holding the display
			// name of whichever VM row came last for that host.
			map.put("HOSTNAME", hostName);
			map.put("PORT", port);
			map.put("USERNAME", userName);
			map.put("PASSWORD", password);
			map.put(vmResourceID, vmUuid);
			map.put("VMHOSTNAME", vmHostName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The close runs on the failure path as well, so the statement is released even after
			// an exception.
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return toRet;
	}

	/**
	 * 
	 * @param resourcepoolid
	 * @return poll interval of the resource pool, 300 if none is found
	 */
	public static int getPollIntervalForResourcePool(String resourcepoolid) {
		// This value is kept when no row exists or the query fails.
		int toRet = 300;
		ResultSet rs = null;

		// Long.valueOf runs outside the try, so a null or non-numeric id throws
		// NumberFormatException to the caller.
		String query = "SELECT POLLINTERVAL FROM AM_RESOURCEPOOL_ARGS WHERE RESOURCEID='" + Long.valueOf(resourcepoolid) + "'";

		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			// Only the first row is read.
			if (rs.next()) {
				toRet = rs.getInt(1);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}

		return toRet;
	}

}
