package com.calvodex.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerInetAddress;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.IPV6Util;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.applnfw.datacollection.server.PerformDataCollection;
import com.adventnet.nms.store.NameToClassName;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.store.relational.CommonTopoToRelational;
import com.adventnet.nms.topodb.DBServer;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.me.apm.server.audit.AuditUtil;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.PTRRecord;
import org.xbill.DNS.Record;
import org.xbill.DNS.ReverseMap;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.Type;

public class UpdateIPUtil {
	/**
	 * Returns a map keyed by resource id, each value holding display name, type, resource name,
	 * address and, for host monitors, the services found on the same address. The key "resIDList"
	 * holds the caller's list, from which ids already covered by a requested host have been
	 * removed. Callers must skip that key when walking the ids. If an exception is thrown before
	 * the end, the map is returned without it.
	 */
	public static HashMap<String,Object> getHostAndAssociatedServiceDetails(List<String> resIdList)
	{
		String resids_forquery = "("+EnterpriseUtil.convertListToString(resIdList)+")";
		HashMap<String,Object> resourceDetailsList= new HashMap<String,Object>();
		PreparedStatement ps=null;
		ResultSet results = null;
		try {
			// The first half of the UNION returns host monitors from their CollectData HOST row.
			// The second half returns services from InetService, where the RESOURCENAME column is
			// filled from TARGETNAME and COMPONENTNAME is filled from InetService.NAME. So only
			// host rows carry "HOST" in COMPONENTNAME, and that is the test the loop below uses to
			// tell the two apart.
			String getResourceDetailsquery = "select AM_ManagedObject.RESOURCEID, AM_ManagedObject.DISPLAYNAME, AM_ManagedObject.TYPE, AM_ManagedObject.RESOURCENAME, CollectData.TARGETADDRESS, CollectData.COMPONENTNAME from AM_ManagedObject inner join CollectData on AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME and AM_ManagedObject.type=CollectData.RESOURCETYPE where RESOURCEID "+ DBQueryUtil.getInPreparedStmt(resIdList.size()) +" and CollectData.COMPONENTNAME='HOST' union select AM_ManagedObject.RESOURCEID, AM_ManagedObject.DISPLAYNAME, AM_ManagedObject.TYPE, InetService.TARGETNAME, InetService.TARGETADDRESS, InetService.NAME from AM_ManagedObject join InetService on AM_ManagedObject.RESOURCENAME=InetService.NAME where RESOURCEID "+ DBQueryUtil.getInPreparedStmt(resIdList.size()) +"";
			ps = AMConnectionPool.getConnection().prepareStatement(getResourceDetailsquery);
			// Each id is bound twice, once for each half of the UNION. The modulo walks the list
			// again for the second half: for ids [5, 9], parameters 1 to 4 get 5, 9, 5, 9.
			int arrSize = resIdList.size()*2;
			for(int i = 0;i < arrSize;i++)
			{
				ps.setInt(i+1, Integer.parseInt(resIdList.get(i%resIdList.size())));
			}
			results = ps.executeQuery();

			while(results.next())
			{
				HashMap<Object, Object> resourceDetailsMap= new HashMap<Object,Object>();
				String id = results.getString("RESOURCEID");
				String ipAddress=results.getString("TARGETADDRESS");
				boolean needToSkip=false;
				// Host rows collect the services bound to their address so that they can be shown
				// and updated together. Service rows are checked instead against the requested
				// host monitors.
				if ("HOST".equals(results.getString("COMPONENTNAME"))) {
					ArrayList<HashMap<String, String>> servicesforIP = UpdateIPUtil.getResourceDetailsForServices(ipAddress, Long.parseLong(id));
					if (servicesforIP.size()>0)
					{
						resourceDetailsMap.put("services",  servicesforIP);
					}
				} else {
					// A service is dropped when a host monitor with the same address is also in
					// the request, because that host's entry already lists the service.
					needToSkip=UpdateIPUtil.checkServiceIPAlreadyExistsInServer(resIdList,ipAddress);
				}
				if (needToSkip)
				{
					// This removes the id from the caller's own list; remove(Object) is used
					// because id is a String. The trimmed list is what is returned under
					// "resIDList".
					resIdList.remove(id);
					continue;
				}
				resourceDetailsMap.put("resourceid", id);
				resourceDetailsMap.put("dispname", results.getString("DISPLAYNAME"));
				resourceDetailsMap.put("resType", results.getString("TYPE"));
				resourceDetailsMap.put("resourcename", results.getString("RESOURCENAME"));
				resourceDetailsMap.put("ipAddress", ipAddress);
				resourceDetailsList.put(id, resourceDetailsMap);
			}
			resourceDetailsList.put("resIDList",  resIdList);
		} catch (Exception exception) {
			AMLog.debug("UpdateIPUtil -- Exception caught in getHostAndAssociatedServiceDetails for resIDLis ==> "+resIdList);
			exception.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet(results);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return resourceDetailsList;
	}

	/**
	 * Returns true when any host monitor whose CollectData address equals targetAddress has its
	 * resource id, written as a decimal string, in residList. It returns false when there is no
	 * match and also when the query throws.
	 */
	private static boolean checkServiceIPAlreadyExistsInServer(List<String> residList,String targetAddress)
	{
		boolean needToSkip=false;
		ResultSet serversIpIdSet=null;
		PreparedStatement ps=null;
		String serverIpIdQuery=null;
		long resID=0l;
		try {
			serverIpIdQuery = "SELECT AM_ManagedObject.RESOURCEID FROM Collectdata INNER JOIN AM_ManagedObject ON Collectdata.RESOURCENAME=AM_ManagedObject.RESOURCENAME AND AM_ManagedObject.TYPE=CollectData.RESOURCETYPE WHERE COMPONENTNAME='HOST' AND TARGETADDRESS=?";
			ps = AMConnectionPool.getPreparedStatement(serverIpIdQuery);
			ps.setString(1, targetAddress);
			serversIpIdSet = AMConnectionPool.executeQuery(ps);
			while (serversIpIdSet.next()) {
				resID = serversIpIdSet.getLong("RESOURCEID");
				// The ids in the list are strings, so the long column value is turned into a
				// string before the comparison; for example 10005 becomes "10005".
				if (residList.contains(String.valueOf(resID)))
				{
					needToSkip=true;
					break;
				}
			}
		} catch (Exception e) {
			AMLog.debug("Exception in UpdateIpUtil -> checkToSkipthisResID for IP " +targetAddress);
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(serversIpIdSet, ps);
		}
		return needToSkip;
	}
	/**
	 * Returns the resource name of the first host monitor, other than resID and not of type Node,
	 * that already uses givenNewIP. When replaceIP is true, the value is compared with the target
	 * address; otherwise it is compared with the resource name, so a new host name is checked
	 * against existing names. The method returns null when nothing matches or the query fails, and
	 * the caller treats null as "free to use".
	 */
	public static String checkIPAddressExistsForOtherHosts(String givenNewIP,Long resID,boolean replaceIP)
	{
		ResultSet rs = null;
		PreparedStatement ps = null;
		StringBuilder query = new StringBuilder(); 
		try {
			query.append("SELECT CollectData.RESOURCENAME FROM CollectData INNER JOIN AM_ManagedObject ON CollectData.RESOURCENAME=AM_ManagedObject.RESOURCENAME AND AM_ManagedObject.TYPE=CollectData.RESOURCETYPE WHERE ");
			query.append(replaceIP ? "TARGETADDRESS" : "Collectdata.RESOURCENAME");
			query.append("=? AND CollectData.COMPONENTNAME='HOST' AND CollectData.RESOURCETYPE != 'Node' AND AM_ManagedObject.RESOURCEID != ?");
			ps = AMConnectionPool.getPreparedStatement(query.toString());
			ps.setString(1, givenNewIP);
			ps.setLong(2, resID);
			rs = ps.executeQuery();
			if (rs.next()) {
				return rs.getString("RESOURCENAME");
			}
		} catch (Exception e) {
			AMLog.debug("Exception in UpdateIpUtil -> checkGivenIPAlreadyExist API for IP " +givenNewIP);
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return null;
	}

	/**
	 * Collects every service monitor bound to targetAddress into one list of maps that share the
	 * same keys. resourceid is used only in the error log, which is why the update path passes
	 * null for it. The result is an empty list when nothing matches or the first query fails.
	 */
	public static ArrayList<HashMap<String, String>> getResourceDetailsForServices(String targetAddress,Long resourceid) {
		ResultSet rSet1 = null;
		ResultSet rSet2 = null;
		PreparedStatement ps1=null;
		PreparedStatement ps2=null;
		ArrayList<HashMap<String, String>> servicesforIP= new ArrayList<HashMap<String, String>>();
		String getResDetailsQuery1=null;
		// The first query pairs an InetService row with the non-HOST CollectData row that has the
		// same address and whose resource name equals the service name.
		getResDetailsQuery1 = "SELECT InetService.TARGETNAME,CollectData.RESOURCENAME, CollectData.RESOURCETYPE, AM_ManagedResourceType.IMAGEPATH, CollectData.DISPLAYNAME FROM InetService INNER JOIN CollectData ON InetService.TARGETADDRESS = CollectData.TARGETADDRESS INNER JOIN AM_ManagedResourceType ON AM_ManagedResourceType.RESOURCETYPE=CollectData.RESOURCETYPE  WHERE CollectData.RESOURCENAME=InetService.NAME AND InetService.TARGETADDRESS = ? AND CollectData.COMPONENTNAME!='HOST'";
		try 
		{
			ps1 = AMConnectionPool.getPreparedStatement(getResDetailsQuery1);
			ps1.setString(1, targetAddress);
			rSet1 = AMConnectionPool.executeQuery(ps1);
			while (rSet1.next())
			{
				HashMap<String, String> eachServiceforIP= new HashMap<String, String>();
				eachServiceforIP.put("dispname", rSet1.getString("DISPLAYNAME"));
				eachServiceforIP.put("resourcename", rSet1.getString("TARGETNAME"));
				eachServiceforIP.put("resType", rSet1.getString("RESOURCETYPE"));
				eachServiceforIP.put("imagePath", rSet1.getString("IMAGEPATH"));
				eachServiceforIP.put("resourcename_service", rSet1.getString("RESOURCENAME"));
				eachServiceforIP.put("targetAddress", targetAddress);
				servicesforIP.add(eachServiceforIP);
			}
			// The second query adds the SNMP and JMX monitors, which are matched through
			// AM_ManagedObject and not through CollectData. The "TYPE" column fills resType here.
			String getResDetailsQuery2 = "SELECT AM_ManagedObject.DISPLAYNAME,InetService.TARGETNAME,AM_ManagedObject.TYPE,AM_ManagedObject.RESOURCENAME,AM_ManagedResourceType.IMAGEPATH FROM InetService INNER JOIN AM_ManagedObject ON InetService.NAME=AM_ManagedObject.RESOURCENAME INNER JOIN AM_ManagedResourceType ON AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE AND AM_ManagedObject.TYPE IN ('SNMP','JMX1.2-MX4J-RMI') AND InetService.TARGETADDRESS = ?";
			ps2 = AMConnectionPool.getPreparedStatement(getResDetailsQuery2);
			ps2.setString(1, targetAddress);
			rSet2 = AMConnectionPool.executeQuery(ps2);
			while(rSet2.next())
			{
				HashMap<String, String> eachServiceforIP= new HashMap<String, String>();
				eachServiceforIP.put("dispname", rSet2.getString("DISPLAYNAME"));
				eachServiceforIP.put("resourcename", rSet2.getString("TARGETNAME"));
				eachServiceforIP.put("resType", rSet2.getString("TYPE"));
				eachServiceforIP.put("imagePath", rSet2.getString("IMAGEPATH"));
				eachServiceforIP.put("resourcename_service", rSet2.getString("RESOURCENAME"));
				eachServiceforIP.put("targetAddress", targetAddress);
				servicesforIP.add(eachServiceforIP);
			}
		}
		catch (Exception e)
		{
			AMLog.debug("Exception in UpdateIpUtil -> getResourcenameforServices API for resourceid " +resourceid);
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSetandPrepStmt(rSet1, ps1);
			AMConnectionPool.closeResultSetandPrepStmt(rSet2, ps2);
		}
		return servicesforIP;
	}
	/**
	 * A true result means the change must be refused. That happens when the host row has
	 * ISKERBEROS set and the given value is not a fully qualified host name. The method returns
	 * false when no AM_HOSTINFO row exists for the id or the query fails.
	 */
	public static boolean isKerberosEnabledForHostAndValidateFQDN(long resourceid,String givenNewIP) {
		boolean kerberosConditionPassed=false;
		ResultSet checkKerberosStmt = null;
		try {
			checkKerberosStmt = AMConnectionPool.executeQueryStmt("SELECT ISKERBEROS FROM AM_HOSTINFO WHERE RESOURCEID = " + resourceid);
			if(checkKerberosStmt.next())
			{
				if(checkKerberosStmt.getBoolean("ISKERBEROS") == true && !IPV6Util.isHostnameFullyQualified(givenNewIP))
				{
					kerberosConditionPassed=true;
				}
			}
		}catch (SQLException e) {
			AMLog.debug("Exception in UpdateIpUtil -> checkKerberosConditions API for resourceid " +resourceid);
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet(checkKerberosStmt);
		}
		return kerberosConditionPassed;
	}
	/**
	 * Builds a map from resource id to RESOURCENAME, DISPLAYNAME, TARGETADDRESS, TYPE and
	 * COMPONENTNAME in two passes that write into the same map. The second pass writes over the
	 * first for SNMP and JMX monitors. If an id returns several rows, the last row read decides
	 * each value.
	 */
	public static Map<String, HashMap<String, String>>  getResIdsAndOldIps(List<String> resids)
	{
		Map<String, HashMap<String,String>> resourceMap= new HashMap<String, HashMap<String,String>>();
		ResultSet rsqueryToFindDetails = null;
		PreparedStatement ps=null;
		String ridsAndOldIpQuery=null;
		try {
			// The LEFT JOIN keeps monitors that have no InetService row; for those, INET_IP is
			// null until a HOST row replaces it with the CollectData address.
			ridsAndOldIpQuery = "SELECT RESOURCEID, InetService.TARGETADDRESS AS INET_IP,AM_ManagedObject.RESOURCENAME,AM_ManagedObject.DISPLAYNAME,CollectData.COMPONENTNAME, AM_ManagedObject.TYPE, CollectData.TARGETADDRESS AS COLLECT_IP from AM_ManagedObject INNER JOIN CollectData ON CollectData.RESOURCENAME=AM_ManagedObject.RESOURCENAME LEFT JOIN InetService ON InetService.NAME=AM_ManagedObject.RESOURCENAME WHERE RESOURCEID " + DBQueryUtil.getInPreparedStmt(resids.size());
			ps = AMConnectionPool.getPreparedStatement(ridsAndOldIpQuery);
			int paramIndex = 1;
			for (String resourceId : resids) {
				ps.setLong(paramIndex++, AMSecurityUtil.parseLong(resourceId));
			}
			rsqueryToFindDetails=AMConnectionPool.executeQuery(ps);
			while (rsqueryToFindDetails.next())
			{
				String resId = rsqueryToFindDetails.getString("RESOURCEID");
				String componentName = null;
				HashMap<String, String> map = resourceMap.get(resId);
				if (map == null) {
					map = new HashMap<String, String>();
				}
				map.put("RESOURCENAME", rsqueryToFindDetails.getString("RESOURCENAME"));
				map.put("DISPLAYNAME", rsqueryToFindDetails.getString("DISPLAYNAME"));
				componentName=rsqueryToFindDetails.getString("COMPONENTNAME");
				map.put("TARGETADDRESS",rsqueryToFindDetails.getString("INET_IP"));
				map.put("TYPE",rsqueryToFindDetails.getString("TYPE"));
				// Host monitors take their current address from CollectData, while services keep
				// the InetService address written just above.
				if (componentName.equals("HOST")){
					map.put("TARGETADDRESS",rsqueryToFindDetails.getString("COLLECT_IP"));
				}
				map.put("COMPONENTNAME",rsqueryToFindDetails.getString("COMPONENTNAME"));
				resourceMap.put(resId,map);
			}
			// The first statement is closed here because ps and the result set variable are reused
			// for the second query, and the finally block closes only the last pair.
			AMConnectionPool.closeResultSetandPrepStmt(rsqueryToFindDetails, ps);
			ridsAndOldIpQuery=null;
			// For SNMP and JMX monitors, the monitor type is stored as COMPONENTNAME as well.
			// updateHostnameIP then passes it to updateDetailsInDB as the component type, which
			// skips the CollectData update for these two types.
			ridsAndOldIpQuery = "SELECT AM_ManagedObject.RESOURCEID,InetService.TARGETADDRESS AS INET_IP, AM_ManagedObject.RESOURCENAME, AM_ManagedObject.DISPLAYNAME, AM_ManagedObject.TYPE FROM  InetService INNER JOIN AM_ManagedObject ON InetService.NAME=AM_ManagedObject.RESOURCENAME INNER JOIN AM_ManagedResourceType ON AM_ManagedObject.TYPE=AM_ManagedResourceType.RESOURCETYPE  AND AM_ManagedObject.TYPE IN ('SNMP','JMX1.2-MX4J-RMI') AND AM_ManagedObject.RESOURCEID " + DBQueryUtil.getInPreparedStmt(resids.size());
			ps = AMConnectionPool.getPreparedStatement(ridsAndOldIpQuery);
			paramIndex = 1;
			for (String resourceId : resids) {
				ps.setLong(paramIndex++, AMSecurityUtil.parseLong(resourceId));
			}
			rsqueryToFindDetails=AMConnectionPool.executeQuery(ps);
			while (rsqueryToFindDetails.next())
			{
				String resId =rsqueryToFindDetails.getString("RESOURCEID");
				HashMap<String, String> map = resourceMap.get(resId);
				if (map == null) {
					map = new HashMap<String, String>();
				}
				map.put("RESOURCENAME", rsqueryToFindDetails.getString("RESOURCENAME"));
				map.put("DISPLAYNAME", rsqueryToFindDetails.getString("DISPLAYNAME"));
				map.put("TARGETADDRESS",rsqueryToFindDetails.getString("INET_IP"));
				map.put("TYPE",rsqueryToFindDetails.getString("TYPE"));
				map.put("COMPONENTNAME",rsqueryToFindDetails.getString("TYPE"));
				resourceMap.put(resId,map);
			}
		}
		catch (SQLException|NmsStorageException|UserTransactionException e) {
			AMLog.debug("UpdateIPUtil --> getResIdsAndOldIps for resids ==> "+resids);
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rsqueryToFindDetails, ps);
		}
		return resourceMap;
	}

	/**
	 * Applies one resource's change and returns the status string from updateHostTables or
	 * updateDetailsInDB. In the host path, the results of the extra per-type updates are
	 * discarded. If the cache refresh throws after the tables were updated, the status already set
	 * is still returned.
	 */
	private static String updateHostnameIP(String resID, String newHostname, String newIp, String oldIp,boolean updateAllMonitors,HashMap<String, String> resourceMap) {
		String componentName = resourceMap.get("COMPONENTNAME");
		String oldResourceName = resourceMap.get("RESOURCENAME");
		String monitorType = resourceMap.get("TYPE");
		String toReturn = null;
		try {
			// ".Net" is mapped to ".NET" so that it matches the DOTNET monitor type, which is used
			// to build the "IF-<host>_<type>" name patterns.
			if (".Net".equals(monitorType))
			{
				monitorType=".NET";
			}
			if(componentName.equals("HOST")) {
				toReturn = updateHostTables(newIp, newHostname, oldIp, oldResourceName, monitorType);
				if(updateAllMonitors){
					// When updateAllMonitors is set, every preconfigured monitor type bound to the
					// host's old address is renamed as well. Each call finds its own rows by the
					// "_"+type suffix in the service names.
					for(PRECONFMONITORS preMonitors : PRECONFMONITORS.values()) {
						updateDetailsInDB(newIp, newHostname, oldIp, preMonitors.getMonitorType(),preMonitors.getComponentName());
					}
				}
			}
			else
			{
				toReturn = updateDetailsInDB(newIp, newHostname, oldIp, monitorType, componentName);
			}
			// This runs for both paths, so the topology caches drop the old address and name even
			// when the tables reported "sameIps".
			updateWebNmsCache(oldIp,oldResourceName, newIp,newHostname);
		} catch (Exception e) {
			AMLog.debug("UpdateIPUtil - Exception caught in updateHostnameIP for resid --> "+resID);
			e.printStackTrace();
		}
		return toReturn;
	}

	/**
	 * Pairs each monitor type, as it appears in resource names and ManagedObject TYPE, with the
	 * component name that CollectData stores for it. updateHostnameIP walks these constants to
	 * rename every dependent monitor of a host.
	 */
	private static enum PRECONFMONITORS
	{
		MSSQL("MSSQL-DB-server","MSSQL"),
		MYSQL("MYSQL-DB-server","MySQL"),
		DB2("DB2-server","DB2"),
		SYBASE("SYBASE-DB-server","SYBASE"),
		APACHE("Apache-server","APACHE"),
		DOTNET(".NET","DOTNET"),
		ORACLEAS("ORACLE-APP-server","ORACLEAS"),
		JDK("JDK1.5","JDK1.5"),
		SAP("SAP","SAP"),
		WLS("WEBLOGIC","WLS"),
		SNMP("SNMP","SNMP"),
		JMX("JMX1.2-MX4J-RMI","JMX");
		private String monitorType,componentName;
		/**
		 * This map, keyed by monitor type, is filled once in the static block below. That block
		 * runs after all constants exist, so values() returns the full set.
		 */
		private static Map<String, PRECONFMONITORS > idvsTypeMapper = new Hashtable<String, PRECONFMONITORS >();
		static {
		    for (PRECONFMONITORS ct : PRECONFMONITORS.values()) {
		        idvsTypeMapper.put(ct.getMonitorType(), ct);
		    }
		}
		private String getMonitorType() {
			return monitorType;
		}
		private String getComponentName() {
			return componentName;
		}
		PRECONFMONITORS(String monitorType,String componentName) {
			this.componentName = componentName;
			this.monitorType = monitorType;
		}
	}

	/**
	 * Renames a server monitor from oldResourceName to newHost and moves it to newIp across the
	 * topology and monitor tables. Interface rows follow the same rename using the "IF-" prefix.
	 * It returns "sameIps" when neither the address nor the name changes, "failure" when an update
	 * statement failed, and "success" otherwise.
	 */
	public static String updateHostTables(String newIp, String newHost, String oldIp, String oldResourceName,String type) throws SQLException
	{
		String oldHost = null;
		PreparedStatement ps = null;
		String toReturn = null;
		oldHost = oldResourceName;
		// oldResourceName equals oldHost, so in the usual case the result is simply newHost. The
		// brackets are escaped because replaceAll reads its first argument as a regex; with
		// oldHost "srv[1]", the unescaped pattern would be a character class and would not match
		// the name itself.
		String newResourceName = oldResourceName.replaceAll(escapeSquareBracket(oldHost), newHost);
		// "sameIps" is returned only when both the address and the name are unchanged. The cache
		// clearing and task update below still run in that case.
		if(newIp.equals(oldIp) && oldResourceName.equals(newResourceName)) {
			toReturn = "sameIps";
		}
		else {
			String query = null;
			// Each statement below runs in its own try block. A failure sets "failure" and the
			// remaining statements still run, so a later success does not clear the flag.
			query = "UPDATE TopoObject set IPADDRESS=?, NAME=?  where NAME=?";
			EnterpriseUtil.addUpdateQueryToFile(query, new String[] { newIp,
					newHost, oldHost }, new String[] { "string", "string",
				"string" });
			try {
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setString(1, newIp);
				ps.setString(2, newHost);
				ps.setString(3, oldHost);
				ps.executeUpdate();
			} catch (Exception e) {
				toReturn = "failure";
				e.printStackTrace();
			}
			finally
			{
				AMConnectionPool.closePreparedStatement(ps);
			}
			query = null;
			// Interface rows of the host are named "IF-" plus the host name; they get the new
			// address and the matching "IF-" name.
			query = "UPDATE TopoObject set IPADDRESS=? , NAME=?  where NAME=?";
			EnterpriseUtil.addUpdateQueryToFile(query, new String[] { newIp, "IF-"+newHost, "IF-"+oldHost }, new String[] { "string",
				"string", "string" });
			try {
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setString(1, newIp);
				ps.setString(2, "IF-"+newHost);
				ps.setString(3, "IF-"+oldHost);
				ps.executeUpdate();
			} catch (Exception e) {
				toReturn = "failure";
				e.printStackTrace();
			}
			finally
			{
				AMConnectionPool.closePreparedStatement(ps);
			}
			query = null;
			query = "UPDATE Node set NAME=? where NAME=?";
			EnterpriseUtil.addUpdateQueryToFile(query, new String[] { newHost, oldHost }, new String[] { "string",
				"string"});
			try {
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setString(1, newHost);
				ps.setString(2, oldHost);
				ps.executeUpdate();
			} catch (Exception e) {
				toReturn = "failure";
				e.printStackTrace();
			}
			finally
			{
				AMConnectionPool.closePreparedStatement(ps);
			}
			query = null;
			// IP address rows point to their host through PARENTNODE, so they are moved to the new
			// host and renamed to its interface name.
			query = "UPDATE IpAddress set PARENTNODE=? , NAME=?  where PARENTNODE=?";
			EnterpriseUtil.addUpdateQueryToFile(query, new String[] { newHost, "IF-"+newHost, oldHost }, new String[] { "string",
				"string", "string" });
			try {
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setString(1, newHost);
				ps.setString(2, "IF-"+newHost);
				ps.setString(3, oldHost);
				ps.executeUpdate();
			} catch (Exception e) {
				toReturn = "failure";
				e.printStackTrace();
			}
			finally
			{
				AMConnectionPool.closePreparedStatement(ps);
			}
			query = null;
			query = "UPDATE HostDetails set RESOURCENAME=? where RESOURCENAME=?";
			EnterpriseUtil.addUpdateQueryToFile(query, new String[] { newHost, oldHost }, new String[] { "string",
				"string"});
			try {
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setString(1, newHost);
				ps.setString(2, oldHost);
				ps.executeUpdate();
			} catch (Exception e) {
				toReturn = "failure";
				e.printStackTrace();
			}
			finally
			{
				AMConnectionPool.closePreparedStatement(ps);
			}
			query = null;
			query = "UPDATE CollectData set TARGETADDRESS=?, RESOURCENAME=?, DISPLAYNAME=? where RESOURCENAME=?";
			EnterpriseUtil.addUpdateQueryToFile(query, new String[] { newIp, newHost, newHost, oldHost }, new String[] { "string",
				"string", "string", "string" });
			try {
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setString(1, newIp);
				ps.setString(2, newHost);
				ps.setString(3, newHost);
				ps.setString(4, oldHost);
				ps.executeUpdate();
			} catch (Exception e) {
				toReturn = "failure";
				e.printStackTrace();
			}
			finally
			{
				AMConnectionPool.closePreparedStatement(ps);
			}
			query = null;
			// REPLACE combined with the prefix LIKE renames the host row and any row that begins
			// with the old name. With oldHost "web01" and newHost "web02", "web01_x" becomes
			// "web02_x"; a name such as "web010" also begins with "web01" and becomes "web020".
			query = "UPDATE AM_ManagedObject set RESOURCENAME=REPLACE(RESOURCENAME, ?, ?) where RESOURCENAME like ?";
			EnterpriseUtil.addUpdateQueryToFile(query, new String[] { oldHost, newHost, oldHost+"%" }, new String[] { "string",
				"string", "string" });
			try {
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setString(1, oldHost);
				ps.setString(2, newHost);
				ps.setString(3, oldHost+"%");
				ps.executeUpdate();
			} catch (Exception e) {
				toReturn = "failure";
				e.printStackTrace();
			}
			finally
			{
				AMConnectionPool.closePreparedStatement(ps);
			}
			query = null;
			query = "UPDATE AM_ManagedObject set DISPLAYNAME=REPLACE(DISPLAYNAME, ?, ?) where DISPLAYNAME like ? ";
			EnterpriseUtil.addUpdateQueryToFile(query, new String[] { oldHost, newHost, oldHost+"%" }, new String[] { "string",
				"string", "string" });
			try {
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setString(1, oldHost);
				ps.setString(2, newHost);
				ps.setString(3, oldHost+"%");
				ps.executeUpdate();
			} catch (Exception e) {
				toReturn = "failure";
				e.printStackTrace();
			}
			finally
			{
				AMConnectionPool.closePreparedStatement(ps);
			}
			query = null;
			query = "UPDATE ManagedObject set NAME=? where NAME=?";
			EnterpriseUtil.addUpdateQueryToFile(query, new String[] { newHost, oldHost }, new String[] { "string",
				"string"});
			try {
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setString(1, newHost);
				ps.setString(2, oldHost);
				ps.executeUpdate();
			} catch (Exception e) {
				toReturn = "failure";
				e.printStackTrace();
			}
			finally
			{
				AMConnectionPool.closePreparedStatement(ps);
			}
			query = null;
			// This is an exact match on the "IF-" interface name, limited to rows of type
			// Interface.
			query = "UPDATE AM_ManagedObject set RESOURCENAME=? where RESOURCENAME=? and TYPE='Interface'";
			EnterpriseUtil.addUpdateQueryToFile(query, new String[] { "IF-"+newHost, "IF-"+oldHost }, new String[] { "string",
				"string"});
			try {
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setString(1, "IF-"+newHost);
				ps.setString(2, "IF-"+oldHost);
				ps.executeUpdate();
			} catch (Exception e) {
				toReturn = "failure";
				e.printStackTrace();
			}
			finally
			{
				AMConnectionPool.closePreparedStatement(ps);
			}
			query = null;
			query = "UPDATE AM_Secondary_ManagedObject set RESOURCENAME=REPLACE(RESOURCENAME, ?, ?) where RESOURCENAME like ?";
			EnterpriseUtil.addUpdateQueryToFile(query, new String[] { oldHost, newHost, oldHost+"%" }, new String[] { "string",
				"string", "string" });
			try {
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setString(1, oldHost);
				ps.setString(2, newHost);
				ps.setString(3, oldHost+"%");
				ps.executeUpdate();
			} catch (Exception e) {
				toReturn = "failure";
				AMLog.debug("UpdateIPUtil :: updateIP() :: Failed to update AM_Secondary_ManagedObject RESOURCENAME for oldHost=" + oldHost + ": " + e.getMessage());
			}
			finally
			{
				AMConnectionPool.closePreparedStatement(ps);
			}
			query = null;
			query = "UPDATE AM_Secondary_ManagedObject set DISPLAYNAME=REPLACE(DISPLAYNAME, ?, ?) where DISPLAYNAME like ? ";
			EnterpriseUtil.addUpdateQueryToFile(query, new String[] { oldHost, newHost, oldHost+"%" }, new String[] { "string",
				"string", "string" });
			try {
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setString(1, oldHost);
				ps.setString(2, newHost);
				ps.setString(3, oldHost+"%");
				ps.executeUpdate();
			} catch (Exception e) {
				toReturn = "failure";
				AMLog.debug("UpdateIPUtil :: updateIP() :: Failed to update AM_Secondary_ManagedObject DISPLAYNAME for oldHost=" + oldHost + ": " + e.getMessage());
			}
			finally
			{
				AMConnectionPool.closePreparedStatement(ps);
			}
			query = "UPDATE ManagedObject set NAME=? where NAME=? and TYPE='Interface'";
			try {
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setString(1, "IF-"+newHost);
				ps.setString(2, "IF-"+oldHost);
				ps.executeUpdate();
			} catch (Exception e) {
				toReturn = "failure";
				e.printStackTrace();
			}
			finally
			{
				AMConnectionPool.closePreparedStatement(ps);
			}
			query = null;
			// Whenever the names or address differ, the method returns "success" here, unless a
			// statement above set "failure".
			if (toReturn == null) {
				toReturn="success";
			}

		}
		// The cache is cleared for both names, so entries stored under either name are dropped.
		// The class is loaded by name at run time, and any failure here is only logged.
		try {
			Class<?> serverMOUtilClass = Class.forName("com.adventnet.appmanager.server.hostresources.util.ServerMOUtil");
			Method clearCacheMethod = serverMOUtilClass.getMethod("clearCacheForMonitor", String.class);
			clearCacheMethod.invoke(null, oldResourceName);
			clearCacheMethod.invoke(null, newHost);
		} catch (Exception e) {
			AMLog.debug("UpdateIPUtil :: updateIP() :: Failed to clear ServerMOUtil cache: " + e.getMessage());
		}
		// Running tasks still carry the old name, so they are replaced with tasks under the new
		// one. This call returns at once when the name did not change.
		updateScheduleTaskHashTable(newHost, oldResourceName);
		AMLog.debug("HOST :: "+ "Host name for Server monitor & Its interface has been updated successfully. New IP" + newHost + "  Old " + oldHost);
		return toReturn;

	}
	/**
	 * Replaces scheduled collection tasks after a rename. It reads the renamed CollectData rows
	 * whose name contains newHost and, for each row, finds the task stored under
	 * "<oldHost>\t<component>". It marks that task to stop and constructs a new
	 * PerformDataCollection with the new resource name, component and poll interval. Rows with no
	 * matching task are skipped, and the new object is not kept in a local variable.
	 */
	public static void updateScheduleTaskHashTable(String newHost, String oldHost)  {
		AMLog.debug("HOST UPDATE IP: [PerfomnDataCollection object update] oldhost: "+oldHost+" \tnewhost: "+newHost);
		if(oldHost.equals(newHost)){
			return;
		}
		int pollInterval=0;
		String resourceName="";
		String componentName="";
		ResultSet rs=null;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT RESOURCENAME,COMPONENTNAME,POLLINTERVAL FROM CollectData WHERE RESOURCENAME like ?");
			// The table must already hold the new name when this runs, since the rows are found by
			// newHost; both update paths call this method only after their UPDATE statements.
			ps.setString(1, "%"+newHost+"%");
			rs=ps.executeQuery();
			while(rs.next()){
				resourceName=rs.getString(1);
				componentName=rs.getString(2);
				pollInterval=rs.getInt(3);
				Hashtable tasks = PerformDataCollection.getScheduledTasks();
				// The key joins the old name and the component with a tab, for example
				// "web01\tHOST".
				PerformDataCollection pdc=(PerformDataCollection)tasks.get(oldHost+"\t"+componentName);
				if (pdc == null) {
					continue;
				}
				pdc.stopMonitoring=true;
				new PerformDataCollection(resourceName, componentName, pollInterval, false);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/**
	 * Returns the host name from the CollectData HOST row. If there is no such row, it returns the
	 * service's InetService TARGETNAME. It returns null when neither row exists or the query
	 * fails.
	 */
	public static String getResourceNamefromResID(Long resID) {
		ResultSet getDetailsforService=null;
		ResultSet resultSet = null;
		String oldResourceName=null;
		try {
			getDetailsforService  = AMConnectionPool.executeQueryStmt("SELECT CollectData.RESOURCENAME FROM AM_ManagedObject INNER JOIN CollectData ON AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME WHERE RESOURCEID=" +resID+" AND COMPONENTNAME='HOST'");
			if(getDetailsforService.next())
			{
				oldResourceName = getDetailsforService.getString("RESOURCENAME");
			}
			else
			{
				resultSet = AMConnectionPool.executeQueryStmt("SELECT TARGETNAME FROM AM_ManagedObject INNER JOIN InetService ON AM_ManagedObject.RESOURCENAME=InetService.NAME WHERE RESOURCEID=" +resID);
				if (resultSet.next()) {
					oldResourceName = resultSet.getString("TARGETNAME");
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("UpdateIPUtil.java : getResourceNamefromResID : Exception while fetching resourcename for service : " + resID );
		}
		finally
		{
			AMConnectionPool.closeResultSet(getDetailsforService);
			AMConnectionPool.closeResultSet(resultSet);
		}
		return oldResourceName;
	}

	public static String getResolvedname(String givenIpOrHostName,String choosenType) {
		String resolvedname = null;
		try {
			SimpleResolver resolver = new SimpleResolver();
			// SimpleResolver's int timeout is in seconds, so each query waits up to 10 seconds.
			resolver.setTimeout(10);
			Lookup lookupObj=null;
			if ("resolveall".equalsIgnoreCase(choosenType) || "replaceHost".equalsIgnoreCase(choosenType))
			{
				lookupObj =new Lookup(ReverseMap.fromAddress(givenIpOrHostName), Type.PTR);
			}
			else 
			{
				lookupObj =new Lookup(givenIpOrHostName, Type.A);
			}
			lookupObj.setResolver(resolver);
			lookupObj.setCache(null);
			Record[] records = lookupObj.run();
			for (Record record : records) {
				if (record instanceof PTRRecord) {
					PTRRecord ptr = (PTRRecord) record;
					// A PTR target is an absolute DNS name, so its text ends with a dot, for
					// example "host.example.com.".
					resolvedname = ptr.getTarget().toString();
					break;
				} else if(record instanceof ARecord) {
					ARecord atr = (ARecord) record;
					resolvedname = atr.getAddress().getHostAddress();
					break;
				}
			}
		} catch (Exception e) {
			AMLog.debug("Exception in UpdateIpUtil -> getResolvedname API for IP/Hostname :"+givenIpOrHostName);
			e.printStackTrace();
		}
		return resolvedname;
	}

	/**
	 * Keeps the topology caches in step with the renamed tables. The address-to-node cache uses
	 * keys with a "\ttrue" suffix, so the old address key is removed and the new address is mapped
	 * to the new host name. The old name is then removed from the name-to-class cache and from the
	 * node cache that TopoAPI holds.
	 */
	public static void updateWebNmsCache(String oldIp, String oldHost,String newIp, String newHostname) throws RemoteException, NmsStorageException, UserTransactionException {
		CommonTopoToRelational ctr =  DBServer.comapi.comtorel;
		NameToClassName ipaddressCache=ctr.getIpAddressToNodeNameCache();
		NameToClassName objectType=ctr.getNameToClassName();
		ipaddressCache.remove(oldIp+"\ttrue");
		ipaddressCache.put(newIp+"\ttrue", newHostname);
		objectType.remove(oldHost);
		TopoAPI tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
		tapi.deleteNodeFromCache(oldHost);
	}

	/**
	 * Renames every service of monitor type `type` found on oldIp. The host part is taken from
	 * each service name and replaced across CollectData, AM_ManagedObject, ManagedObject and
	 * InetService, and AM_SAP_Config as well for SAP. The method returns null when no service is
	 * bound to oldIp; otherwise it returns the status of the last service processed.
	 */
	private static String updateDetailsInDB(String newIp,String newHost,String oldIp,String type,String comp_type) {
		String query = null;
		PreparedStatement ps = null;
		String oldHost = null;
		String oldResourceName = null;
		String toReturn = null;
		try {
			ArrayList<HashMap<String, String>> serviceDetails = UpdateIPUtil.getResourceDetailsForServices(oldIp, null);
			if(serviceDetails.size()<1){
				return null;
			}
			for (int servicesListCount = 0; servicesListCount < serviceDetails.size(); servicesListCount++) {
				try {
					oldResourceName = serviceDetails.get(servicesListCount).get("resourcename_service");
					// Service names have the form "IF-<host>_<type>...". Skipping the
					// three-character prefix and stopping at "_"+type gives the host:
					// "IF-web01_MSSQL-DB-server_1433" with type "MSSQL-DB-server" gives "web01".
					// Names that lack the suffix make substring throw, so services of other types
					// are skipped.
					oldHost = oldResourceName.substring(3, oldResourceName.indexOf("_"+type));
				}
				catch (Exception exception) {
					continue;
				}
				String newResourceName = oldResourceName.replaceAll(escapeSquareBracket(oldHost), newHost);
				if(newIp.equals(oldIp) && oldResourceName.equals(newResourceName)) {
					toReturn = "sameIps";
				} else {
					// SNMP and JMX monitors have no CollectData row of their own to rewrite, so
					// the CollectData update is done only for other component types.
					if(!("SNMP".equalsIgnoreCase(comp_type) || "JMX1.2-MX4J-RMI".equalsIgnoreCase(comp_type))) {
						// Only rows of this component whose names start with "IF-<oldHost>_<type>"
						// get the new address, and the old host text in their names is replaced.
						query = "UPDATE CollectData set TARGETADDRESS=?, RESOURCENAME=REPLACE(RESOURCENAME, ?, ?) where RESOURCENAME like ? and COMPONENTNAME=?";
						EnterpriseUtil.addUpdateQueryToFile(query, new String[] { newIp, oldHost, newHost,"IF-"+oldHost+"_"+type+"%", comp_type }, new String[] { "string", "string",
							"string", "string", "string" });
						try {
							ps = AMConnectionPool.getPreparedStatement(query);
							ps.setString(1, newIp);
							ps.setString(2, oldHost);
							ps.setString(3, newHost);
							ps.setString(4, "IF-"+oldHost+"_"+type+"%");
							ps.setString(5, comp_type);
							ps.executeUpdate();
						} catch (Exception e) {
							toReturn = "failure";
							e.printStackTrace();
						}
						finally
						{
							AMConnectionPool.closePreparedStatement(ps);
						}
						query = null;
					}
					query = "UPDATE AM_ManagedObject set RESOURCENAME=REPLACE(RESOURCENAME, ?, ?) where RESOURCENAME like ?";
					EnterpriseUtil.addUpdateQueryToFile(query, new String[] { oldHost, newHost, "IF-"+oldHost+"_"+type+"%" }, new String[] { "string",
						"string", "string" });
					try {
						ps = AMConnectionPool.getPreparedStatement(query);
						ps.setString(1, oldHost);
						ps.setString(2, newHost);
						ps.setString(3, "IF-"+oldHost+"_"+type+"%");
						ps.executeUpdate();
					} catch (Exception e) {
						toReturn = "failure";
						e.printStackTrace();
					}
					finally
					{
						AMConnectionPool.closePreparedStatement(ps);
					}
					query = null;
					try {
						ps=AMConnectionPool.getPreparedStatement("UPDATE ManagedObject set NAME=REPLACE(NAME, ?, ?) where NAME like ? and TYPE=?");
						ps.setString(1, oldHost);
						ps.setString(2, newHost);
						ps.setString(3, "IF-"+oldHost+"_"+type+"%");
						ps.setString(4, type);
						ps.executeUpdate();
					} catch (Exception e) {
						toReturn = "failure";
						e.printStackTrace();
					}
					finally
					{
						AMConnectionPool.closePreparedStatement(ps);
					}
					query = null;
					// The new interface name and target name are written only where TARGETNAME is
					// still the old host, so service rows bound to another target are left as they
					// are.
					query = "UPDATE InetService set TARGETADDRESS=?, NAME=REPLACE(NAME, ?, ?), INTERFACENAME=?, TARGETNAME=? where NAME like ? and TARGETNAME=?";
					EnterpriseUtil.addUpdateQueryToFile(query, new String[] { newIp, oldHost, newHost, "IF-"+newHost, newHost, "IF-"+oldHost+"_"+type+"%", oldHost }, new String[] { "string", "string",
						"string", "string", "string", "string", "string" });
					try {
						ps = AMConnectionPool.getPreparedStatement(query);
						ps.setString(1, newIp);
						ps.setString(2, oldHost);
						ps.setString(3, newHost);
						ps.setString(4, "IF-"+newHost);
						ps.setString(5, newHost);
						ps.setString(6, "IF-"+oldHost+"_"+type+"%");
						ps.setString(7, oldHost);
						ps.executeUpdate();
					} catch (Exception e) {
						toReturn = "failure";
						e.printStackTrace();
					}
					finally
					{
						AMConnectionPool.closePreparedStatement(ps);
					}
					query = null;
					if(comp_type.equals("SAP")) {
						try {
							
							// The SAP configuration may store the host as a fully qualified name,
							// as an address or as a short name, so all three forms are computed
							// from the old host by DNS.
							String fqdn = InetAddress.getByName(oldHost).getCanonicalHostName();
							String ip = InetAddress.getByName(oldHost).getHostAddress(); 
							// The lazy group stops before the first dot, so "sap01.corp.local"
							// gives the short name "sap01". A name without a dot is used whole.
							Matcher matcher = Pattern.compile("(.+?)(?=\\.)").matcher(fqdn);
							String host = (matcher.find()) ? matcher.group(1) : fqdn ;
							String preparedStatementquery = null;
							if(DBQueryUtil.isAdminPgsql()) {
								query = "update AM_SAP_Config set HOST='"+newHost+"' where (HOST ilike '"+fqdn+"') OR (HOST ilike '"+ip+"') OR (HOST ilike '"+host+"')";
							}else {
								query = "update AM_SAP_Config set HOST='"+newHost+"' where (HOST like '"+fqdn+"') OR (HOST like '"+ip+"') OR (HOST like '"+host+"')";
							}
							
							// On PostgreSQL, ilike makes the match case-insensitive; other
							// databases use like.
							if(DBQueryUtil.isPgsql()) {
								preparedStatementquery = "UPDATE AM_SAP_Config set HOST=? where (HOST ilike ?) OR (HOST ilike ?) OR (HOST ilike ?)";
							}else {
								preparedStatementquery = "UPDATE AM_SAP_Config set HOST=? where (HOST like ?) OR (HOST like ?) OR (HOST like ?)";
							}
							
							ps=AMConnectionPool.getPreparedStatement(preparedStatementquery);
							ps.setString(1, newHost);
							ps.setString(2, fqdn);
							ps.setString(3, ip);
							ps.setString(4, host);
							ps.executeUpdate();
						} 
						catch (Exception e1) {
							e1.printStackTrace();
						}
						finally
						{
							AMConnectionPool.closePreparedStatement(ps);
						}
					}
					// Tasks are keyed by the full service resource name, so the old "IF-..." name
					// is passed here as the key part.
					updateScheduleTaskHashTable(newHost, oldResourceName);
					toReturn="success";
					AMLog.debug(type+":: "+ "Host name for " + type + " monitor has been updated successfully.New IP" + newHost + "  Old " + oldHost);
				}
			}
		}catch (Exception e) {
			AMLog.debug("Exception in UpdateIpUtil -> updateDetailsInDB API for IP Address :" +oldIp+ " with component type :"+comp_type);
			e.printStackTrace();
		}
		return toReturn;
	}

	/**
	 * Processes the update request and returns a JSON object that maps each processed resource id
	 * to a localized message. params must contain all four flags, because unboxing a missing one
	 * throws and the catch then ends all processing. jsonInputObj must also hold both the id key
	 * and the "newResourceName_" key for every resource, because both are read below; a missing
	 * key stops the loop for all remaining resources.
	 */
	public static JSONObject updateIPInDBAndNmsCache(List<String> resIDList, Map<String,Boolean> params, JSONObject jsonInputObj) {
		String oldResName = null,auditIP=null,auditHN=null;
		AuditUtil au = new AuditUtil();
		Map<String,HashMap<String,String>> resourceIdVsIPMap = new HashMap<String,HashMap<String,String>>();
		resourceIdVsIPMap = getResIdsAndOldIps(resIDList);
		JSONObject responseJsonObj = new JSONObject();
		StringBuffer updateMessage = new StringBuffer();
		boolean replaceHostAndIP,replaceHostAlone,replaceIPAlone,updateAllMonitors,isServerMonitor;
		try {
			replaceHostAndIP = params.get("replaceHostIP");
			replaceHostAlone = params.get("replaceHost");
			replaceIPAlone = params.get("replaceIP");
			updateAllMonitors = params.get("updateAllMonitors");
			for (Iterator<Map.Entry<String, HashMap<String, String>>> updatedResourceMap = resourceIdVsIPMap.entrySet().iterator(); updatedResourceMap.hasNext();) {
				Map.Entry<String, HashMap<String, String>> entrySet = updatedResourceMap.next();
				String resID = entrySet.getKey();
				HashMap<String, String> resourceMap = entrySet.getValue();
				oldResName = resourceMap.get("RESOURCENAME");
				isServerMonitor=false;
				String displayName = resourceMap.get("DISPLAYNAME");
				String oldIp = resourceMap.get("TARGETADDRESS");
				isServerMonitor = "HOST".equals(resourceMap.get("COMPONENTNAME"));
				String givenIp_Hostname = null;
				// The value to validate is the new host name in the host-name modes and the new
				// address in the address-only mode.
				if (replaceHostAlone || replaceHostAndIP) {
					givenIp_Hostname = jsonInputObj.getString("newResourceName_" + resID);
				} else {
					givenIp_Hostname = jsonInputObj.getString(resID);
				}
				boolean ip_hostNotinDomain = isKerberosEnabledForHostAndValidateFQDN(Long.parseLong(resID), givenIp_Hostname);
				if (ip_hostNotinDomain) {
					responseJsonObj.put(resID, FormatUtil.getString("am.webclient.updateip.monitors.kerberosmessage", new String[]{displayName}));
					continue;
				}
				// The comparison column depends on replaceIPAlone. In the other modes, the new
				// host name is compared with existing resource names.
				String existingServerMonitorsWithGivenIp = checkIPAddressExistsForOtherHosts(givenIp_Hostname, Long.valueOf(resID), replaceIPAlone);
				if (existingServerMonitorsWithGivenIp != null) {
					responseJsonObj.put(resID, FormatUtil.getString(FormatUtil.getString("am.webclient.updateip.existing.server", new String[] { existingServerMonitorsWithGivenIp.toString() })));
					continue;
				}
				StringBuffer servicesName=new StringBuffer();
				// The service names are gathered only to widen the success message and the audit
				// text when dependent monitors change with a host.
				if (updateAllMonitors && isServerMonitor) {
					ArrayList<HashMap<String, String>> servicesList = UpdateIPUtil.getResourceDetailsForServices(oldIp, Long.valueOf(resID));
					for (int serviceCount = 0; serviceCount < servicesList.size(); serviceCount++) {
						servicesName.append(", ").append(servicesList.get(serviceCount).get("dispname"));
					}
				}
				String resNameForAudit = UpdateIPUtil.getResourceNamefromResID(Long.valueOf(resID));
				auditIP=null;auditHN=null;
				String newIp = jsonInputObj.getString(resID);
				String newHostname = jsonInputObj.getString("newResourceName_" + resID);
				updateMessage.setLength(0);
				// When more than one flag is set, the checks below take effect in this order. In
				// host-only mode, oldIp is passed as the new address, so only the name changes. In
				// address-only mode, the current name is passed, so the name stays the same.
				if (replaceHostAndIP) {
					String temp = updateHostnameIP(resID, newHostname, newIp, oldIp, updateAllMonitors, resourceMap);
					// A null status is appended as the text "null", which matches none of the
					// checks below, so no message is added for that resource.
					updateMessage.append(temp);
					auditIP = newIp;auditHN = newHostname;
				} else if (replaceHostAlone) {
					String temp = updateHostnameIP(resID, newHostname, oldIp, oldIp, updateAllMonitors, resourceMap);
					updateMessage.append(temp);
					auditIP = oldIp;auditHN = newHostname;
				} else if (replaceIPAlone) {
					String temp = updateHostnameIP(resID, resNameForAudit, newIp, oldIp, updateAllMonitors, resourceMap);
					updateMessage.append(temp);
					auditIP = newIp;auditHN = resNameForAudit;
				}
				// && binds tighter than ||, so this runs for server monitors in combined mode and
				// for every resource in host-only mode.
				if (isServerMonitor && replaceHostAndIP || replaceHostAlone) {
					AppManagerInetAddress.getInstance().initHostResolving(newHostname, Integer.parseInt(resID), false);
				}
				// "sameIps" is checked first, then "failure", then "success". Only the success
				// case is written to the audit log, using the values chosen for the applied mode.
				if (updateMessage.indexOf("sameIps") != -1) {
					responseJsonObj.put(resID, FormatUtil.getString(FormatUtil.getString("am.webclient.updateip.monitors.helpmessage", new String[] { displayName })));
				}
				else if (updateMessage.indexOf("failure") != -1) {
					responseJsonObj.put(resID, FormatUtil.getString(FormatUtil.getString("am.webclient.updateip.monitors.failuremessage", new String[] { displayName })));
				}
				else if (updateMessage.indexOf("success") != -1) {
					responseJsonObj.put(resID, FormatUtil.getString(FormatUtil.getString("am.webclient.updateip.monitors.successmessage", new String[] { displayName + servicesName.toString() })));
					au.addChangestoAudit(242, Long.parseLong(resID), "am.webclient.updateip.success.audit", new String[] { displayName + servicesName , auditIP, auditHN }, System.currentTimeMillis());
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return responseJsonObj;
	}

	/**
	 * Returns {resourceId: {address: name}} for host monitors and services. A null or empty list
	 * returns an empty object without querying. When an id yields several rows, the last one read
	 * replaces the earlier ones under the same key.
	 */
	public static JSONObject getHostnameAndIPfromDB(List<String> resIdsList) {
		ResultSet results = null;
		JSONObject resolvedDetailsJObject= new JSONObject();
		PreparedStatement ps=null;
		if (resIdsList == null || resIdsList.isEmpty()) {
			return resolvedDetailsJObject;
		}
		try {
			String getResourceDetailsquery = "select CollectData.TARGETADDRESS, AM_ManagedObject.RESOURCEID, AM_ManagedObject.RESOURCENAME from AM_ManagedObject join CollectData on AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME and AM_ManagedObject.type=CollectData.RESOURCETYPE where RESOURCEID "+ DBQueryUtil.getInPreparedStmt(resIdsList.size())+" and CollectData.COMPONENTNAME='HOST' union select InetService.TARGETADDRESS, AM_ManagedObject.RESOURCEID, InetService.TARGETNAME from AM_ManagedObject join InetService on AM_ManagedObject.RESOURCENAME=InetService.NAME where RESOURCEID "+DBQueryUtil.getInPreparedStmt(resIdsList.size())+"";
			ps = AMConnectionPool.getPreparedStatement(getResourceDetailsquery);
			int psIndexSetOne = 1;
			// Placeholders 1 to n belong to the first half of the UNION and n+1 to 2n to the
			// second. For ids a and b, the placeholders are set as 1=a, 3=a, 2=b and 4=b.
			int psIndexSetTwo = resIdsList.size() + 1;
			for (String resourceId : resIdsList) {
				ps.setString(psIndexSetOne++, resourceId);
				ps.setString(psIndexSetTwo++, resourceId);
			}
			results = AMConnectionPool.executeQuery(ps);
			while(results.next()) {
				JSONObject innerResolvedDetailsJObject = new JSONObject();
				String resID=results.getString("RESOURCEID");
				innerResolvedDetailsJObject.put(results.getString("TARGETADDRESS"), results.getString("RESOURCENAME"));
				resolvedDetailsJObject.put(resID,innerResolvedDetailsJObject);
			}
		} catch (Exception exception) {
			AMLog.debug("UpdateIPUtil -- Exception caught in getHostnameAndIPfromDB for resIdsList --> "+resIdsList);
			exception.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(results,ps);
		}
		return resolvedDetailsJObject;
	}

	/**
	 * Runs a reverse lookup on each value in the input object and returns the same keys mapped to
	 * the resolved name, or to the localized "not resolved" text.
	 */
	public static JSONObject getResolvednames(JSONObject jupdateDetailsObj) throws JSONException {
		Iterator jsonkeys = jupdateDetailsObj.keys();
		JSONObject resolvedDetailsJObject= new JSONObject();
		while(jsonkeys.hasNext()) {
			String eachkey = (String)jsonkeys.next();
			String givenIP = (String) jupdateDetailsObj.get(eachkey);
			String resolvedname =  UpdateIPUtil.getResolvedname(givenIP,"resolveall");
			if(resolvedname == null) {
				resolvedname = FormatUtil.getString("am.webclient.updateip.notresolve");
			}
			resolvedDetailsJObject.put(eachkey,resolvedname);
		}
		return resolvedDetailsJObject;
	}
	/**
	 * Resolves each requested resource for the review screen. In "replaceIP" mode, the stored host
	 * name is looked up to find its address. In the other modes, the stored address is looked up
	 * in reverse to find a name.
	 */
	public static JSONObject resolveHostNamendIP(List<String> resIdsList,String choosenType) throws JSONException {
		JSONObject resolvedDetailsJObject= new JSONObject();
		Map<String,HashMap<String,String>> resourceIdVsNameInDB = UpdateIPUtil.getResIdsAndOldIps(resIdsList);
		String resolveddetails = null;
		String resourceId=null;
		String hostOrIP=null;
		boolean needToResolve=true;
		for (Iterator<Map.Entry<String, HashMap<String, String>>> resourceIdVsInDB = resourceIdVsNameInDB.entrySet().iterator(); resourceIdVsInDB.hasNext();) {
			Map.Entry<String, HashMap<String, String>> entrySet = resourceIdVsInDB.next();
			resourceId= entrySet.getKey();
			HashMap<String, String> map = entrySet.getValue();
			needToResolve=true;
			if ("replaceIP".equalsIgnoreCase(choosenType))
			{
				// getResourceNamefromResID can return null here; such a name is then reported as
				// not resolved.
				hostOrIP = getResourceNamefromResID(Long.valueOf(resourceId));
				// A monitor whose stored name equals its stored address was added by address, so
				// that value is returned without a DNS query.
				if (hostOrIP != null && hostOrIP.equals(map.get("TARGETADDRESS")))
				{
					needToResolve =false;
					resolveddetails=hostOrIP;
				}
			}
			else {
				hostOrIP = map.get("TARGETADDRESS");
			}
			if (needToResolve)
			{
				// With "replaceIP", getResolvedname does an A lookup of the name; "resolveall" and
				// "replaceHost" do a PTR lookup of the address.
				resolveddetails = getResolvedname(hostOrIP, choosenType);
				if(resolveddetails == null) {
					resolveddetails = FormatUtil.getString("am.webclient.updateip.notresolve");
				}
			}
			resolvedDetailsJObject.put(resourceId,resolveddetails);
		}
		return resolvedDetailsJObject;
	}
	/**
	 * Puts a backslash before each square bracket so that the text can be used as a literal in a
	 * replaceAll pattern; for example "db[2]" becomes "db\[2\]".
	 */
	public static String escapeSquareBracket(String content)
	{
		content = FormatUtil.findAndReplaceAll(content, "[", "\\[");
		content = FormatUtil.findAndReplaceAll(content, "]", "\\]");
		return content;
	}
}
