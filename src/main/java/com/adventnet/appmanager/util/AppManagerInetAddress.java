/*
 * Resolves the host of each monitored resource into a host name, IP address, FQDN and loopback
 * flag, keeps one row per resource in AM_RESOLVED_HOSTS, and mirrors each row in the static
 * hostMapping map keyed by resource id. The insert and update methods follow one order: write the
 * table, put the Properties into the map, then replay the same statement through EnterpriseUtil
 * when running as a managed server. The per-id getters read only the map, so they return nothing
 * until loadHostMappingCache, resolveLocalHost or a write has filled it;
 * getHostDetailsByResourceID also falls back to the table. initHostResolving runs insert-or-update
 * on its own thread, and scheduledResolvedHostDetails re-resolves a batch and returns the ids it
 * could not resolve. The remaining static queries match hosts, list monitors on the same server
 * and count service and process children.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.iam.security.SecurityUtil;

import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.conn.util.InetAddressUtils;

public class AppManagerInetAddress
{
	/**
	 * Single instance returned by getInstance, created on its first call.
	 */
	private static AppManagerInetAddress inetAddress = null;
	/**
	 * The local host fields are set only by resolveLocalHost and stay null until it runs;
	 * isLocalHost compares against them.
	 */
	private static String localHostName = null;
	private static String localCanonicalHostName = null;
	private static String localIpAddress = null;
	private static boolean islocallookback = false;

	/**
	 * Resource id under which the machine's own resolved row is stored in the table and in
	 * hostMapping.
	 */
	public static final long APMHOST_RESOURCEID= 1;

	/**
	 * Shared by every instance and every thread; the map is synchronized, so calls from the
	 * resolving threads started in initHostResolving and from callers of the getters are serialized.
	 */
	private static Map<Long,Properties> hostMapping=Collections.synchronizedMap(new HashMap<Long,Properties>());


	public static AppManagerInetAddress getInstance()
	{
		if(inetAddress == null)
		{
			inetAddress = new AppManagerInetAddress();
		}
		return inetAddress;
	}

	/**
	 * Passes true, so the row is stored with PERIODIC_RESOLVE set to 'YES'.
	 */
	public void insertResolvedHostDetails(final String inputHost, final long resourceid) {
		insertResolvedHostDetails(inputHost, resourceid,true);
	}

	/**
	 * Finds the monitor's host name through AppManagerHostConstants with an empty resource type,
	 * then resolves and inserts it with PERIODIC_RESOLVE 'YES'; a failed lookup is only logged,
	 * and nothing is written.
	 */
	public void insertResolvedHostDetails(final long resourceId) {
		Properties p = new Properties();
		try{
			String host = AppManagerHostConstants.getHostNameforSingleMonitor(resourceId,"");
			insertResolvedHostDetails(host,resourceId,true);
		}catch(Exception e){
			AMLog.debug("AppManagerInetAddress :: insertResolvedHostDetails : Exception occur in finding host name details for given resourceid "+resourceId+" with exception "+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Stores host details that were already resolved, without a lookup. PERIODIC_RESOLVE is not
	 * set by either form of the insert. ISLOOPBACK is optional and picks between a five-column and
	 * a six-column statement.
	 */
	public void insertWithoutResolvingHostDetails(final Properties inputHost, final long resourceid)
	{
		PreparedStatement ps = null;
		try {
			String insertQuery = "Insert into AM_RESOLVED_HOSTS" +
					"(RESOURCEID,HOSTNAME,IPADDRESS,FQDN,RESOLVEDTIME) VALUES(?,?,?,?,?)";
			// The method returns without writing or caching when the properties are null or empty,
			// or when any of HOSTNAME, IPADDRESS or FQDN is missing or blank.
			if(inputHost == null || inputHost.isEmpty()) {
				AMLog.debug("AppManagerInetAddress :: insertWithoutResolvingHostDetails : Invalid host properties provided for resourceid "+resourceid);
				return;
			} else if (inputHost.getProperty("HOSTNAME") == null || StringUtils.isBlank(inputHost.getProperty("HOSTNAME"))
			|| inputHost.getProperty("IPADDRESS") == null || StringUtils.isBlank(inputHost.getProperty("IPADDRESS"))			
			|| inputHost.getProperty("FQDN") == null || StringUtils.isBlank(inputHost.getProperty("FQDN"))) {
				AMLog.debug("AppManagerInetAddress :: insertWithoutResolvingHostDetails : Incomplete host properties provided for resourceid "+resourceid);
				return;
			} else if(inputHost.containsKey("ISLOOPBACK")){
				insertQuery = "Insert into AM_RESOLVED_HOSTS" +
						"(RESOURCEID,HOSTNAME,IPADDRESS,FQDN,RESOLVEDTIME,ISLOOPBACK) VALUES(?,?,?,?,?,?)";
			}
			long resolvedTime = System.currentTimeMillis();
			ps = AMConnectionPool.getPreparedStatement(insertQuery);
			ps.setLong(1,resourceid);
			ps.setString(2, inputHost.getProperty("HOSTNAME"));
			ps.setString(3, inputHost.getProperty("IPADDRESS"));
			ps.setString(4, inputHost.getProperty("FQDN"));
			ps.setLong(5, resolvedTime);
			if(inputHost.containsKey("ISLOOPBACK")) {
				// Boolean.parseBoolean gives true only for "true" in any case, so "TRUE" becomes
				// true and "yes" or an empty value becomes false.
				boolean loop = Boolean.parseBoolean(inputHost.getProperty("ISLOOPBACK"));
				ps.setBoolean(6, loop);
			}
			AMConnectionPool.executeUpdateStmt(ps);

			// The map holds the caller's Properties object itself, so changes the caller makes to
			// it afterwards are seen by the per-id getters.
			hostMapping.put(resourceid, inputHost);

			// The replayed parameters follow the statement's columns, including ISLOOPBACK when
			// the statement carries it.
			if(EnterpriseUtil.isManagedServer()){
				if(inputHost.containsKey("ISLOOPBACK")) {
					EnterpriseUtil.addUpdateQueryToFile(insertQuery,
							new String[]{String.valueOf(resourceid), inputHost.getProperty("HOSTNAME"), inputHost.getProperty("IPADDRESS"), inputHost.getProperty("FQDN"), String.valueOf(resolvedTime), String.valueOf(Boolean.parseBoolean(inputHost.getProperty("ISLOOPBACK")))},
							new String[]{"long", "string", "string", "string", "long", "boolean"});
				} else {
					EnterpriseUtil.addUpdateQueryToFile(insertQuery,
							new String[]{String.valueOf(resourceid), inputHost.getProperty("HOSTNAME"), inputHost.getProperty("IPADDRESS"), inputHost.getProperty("FQDN"), String.valueOf(resolvedTime)},
							new String[]{"long", "string", "string", "string", "long"});
				}
			}

			AMLog.debug("AppManagerInetAddress :: insertResolvedHostDetails : Host Name resolved and inserted for resourceid "+resourceid);
		}catch(Exception e){
			AMLog.debug("AppManagerInetAddress :: insertResolvedHostDetails : Exception occur in inserting resolved host of the monitor "+resourceid+" with error "+e.getMessage());
			e.printStackTrace();
		}finally {
			AMConnectionPool.closePreparedStatement(ps);
		}

	}

	/**
	 * Resolves inputHost and inserts the result. When SecurityUtil rejects the name,
	 * getHostResolvedProps returns null and nothing is written. When the lookup fails, the
	 * fallback from getHostResolvedProps puts the input string in all three name fields, so a row
	 * is still inserted. isScheduleResolveRequired is stored as 'YES' or 'NO' in PERIODIC_RESOLVE.
	 */
	public void insertResolvedHostDetails(final String inputHost, final long resourceid, boolean isScheduleResolveRequired)
	{
		PreparedStatement ps = null;
		Properties p = new Properties();
		try {
			p = getHostResolvedProps(inputHost);
			// Only a rejected host reaches this branch, because the non-schedule lookup never
			// returns empty properties; nothing is written, cached or logged.
			if(p == null || p.isEmpty()) {

			} else {
				String insertQuery = "Insert into AM_RESOLVED_HOSTS" +
						"(RESOURCEID,HOSTNAME,IPADDRESS,FQDN,ISLOOPBACK,RESOLVEDTIME,PERIODIC_RESOLVE) VALUES(?,?,?,?,?,?,?)";

				long resolvedTime = System.currentTimeMillis();
				String scheduleIncluded = isScheduleResolveRequired?"YES":"NO";
				ps = AMConnectionPool.getPreparedStatement(insertQuery);
				ps.setLong(1,resourceid);
				ps.setString(2, p.getProperty("HOSTNAME"));
				ps.setString(3, p.getProperty("IPADDRESS"));
				ps.setString(4, p.getProperty("FQDN"));
				// The fallback value "FALSE" also parses to false.
				boolean loop = Boolean.parseBoolean(p.getProperty("ISLOOPBACK"));
				ps.setBoolean(5, loop);
				ps.setLong(6, resolvedTime);
				ps.setString(7, scheduleIncluded);
				AMConnectionPool.executeUpdateStmt(ps);

				hostMapping.put(resourceid, p);

				if(EnterpriseUtil.isManagedServer()){
					// The replay passes ISLOOPBACK as its raw string, for example "FALSE" after a
					// failed lookup, under the type "boolean".
					EnterpriseUtil.addUpdateQueryToFile(insertQuery,
							new String[]{String.valueOf(resourceid), p.getProperty("HOSTNAME"), p.getProperty("IPADDRESS"), p.getProperty("FQDN"), p.getProperty("ISLOOPBACK"), String.valueOf(resolvedTime), scheduleIncluded},
							new String[]{"long", "string", "string", "string", "boolean", "long", "string"});
				}
				AMLog.debug("AppManagerInetAddress :: insertResolvedHostDetails : Host Name resolved and inserted for resourceid "+resourceid);
			}
		}catch(Exception e){
			AMLog.debug("AppManagerInetAddress :: insertResolvedHostDetails : Exception occur in inserting resolved host of the monitor "+resourceid+" with error "+e.getMessage());
			e.printStackTrace();
		}finally {
			AMConnectionPool.closePreparedStatement(ps);
		}

	}

	/**
	 * Puts every table row into hostMapping, replacing cached entries for the same ids and keeping
	 * entries for ids that have no row.
	 */
	public void loadHostMappingCache(){
		ResultSet rs=null;
		try{
			String query = "select RESOURCEID,HOSTNAME,IPADDRESS,FQDN,ISLOOPBACK from AM_RESOLVED_HOSTS";
			rs = AMConnectionPool.executeQueryStmt(query);

			while(rs.next()){
				Properties p = new Properties();
				p.setProperty("HOSTNAME",rs.getString("HOSTNAME"));
				p.setProperty("IPADDRESS",rs.getString("IPADDRESS"));
				p.setProperty("FQDN",rs.getString("FQDN"));
				// getBoolean returns false for SQL NULL, so a NULL flag is cached as "false". A
				// NULL name column makes setProperty throw, which ends the loop in the catch below
				// and leaves only the rows read so far in the cache.
				p.setProperty("ISLOOPBACK",String.valueOf(rs.getBoolean("ISLOOPBACK")));

				hostMapping.put(rs.getLong("RESOURCEID"), p);
			}
		}catch(Exception e){
			AMLog.debug("AppManagerInetAddress :: loadHostMappingCache : Exception occur in loading cache with error "+e.getMessage());
			e.printStackTrace();
		} finally { 
			AMConnectionPool.closeResultSet(rs);
		} 

	}

	/**
	 * Writes the given HOSTNAME, IPADDRESS and FQDN over an existing row when any of them differs
	 * from the current details, read from the cache or else the table. ISLOOPBACK is neither
	 * compared nor written. The returned value holds the details from before the update. The
	 * result is empty when the resource has no row, in which case nothing is inserted.
	 */
	public Properties updateHostWithoutResolving(Properties host, final long resourceid)
	{
		PreparedStatement ps = null;
		Properties p = new Properties();
		try {

			p = getHostDetailsByResourceID(resourceid);

			if(!p.isEmpty() && (!host.getProperty("HOSTNAME").equals(p.getProperty("HOSTNAME")) || !host.getProperty("IPADDRESS").equals(p.getProperty("IPADDRESS")) || !host.getProperty("FQDN").equals(p.getProperty("FQDN")))){
				String updateQuery = "Update AM_RESOLVED_HOSTS set HOSTNAME=?, IPADDRESS=?, FQDN=?, RESOLVEDTIME=? where RESOURCEID=?";
				long resolvedTime = System.currentTimeMillis();
				ps = AMConnectionPool.getPreparedStatement(updateQuery);

				ps.setString(1,host.getProperty("HOSTNAME"));
				ps.setString(2,host.getProperty("IPADDRESS"));
				ps.setString(3,host.getProperty("FQDN"));
				ps.setLong(4,resolvedTime);
				ps.setLong(5,resourceid);
				AMConnectionPool.executeUpdateStmt(ps);
				hostMapping.put(resourceid, host);
				if(EnterpriseUtil.isManagedServer()){
					EnterpriseUtil.addUpdateQueryToFile(updateQuery,
							new String[]{host.getProperty("HOSTNAME"), host.getProperty("IPADDRESS"), host.getProperty("FQDN"), String.valueOf(resolvedTime), String.valueOf(resourceid)},
							new String[]{"string", "string", "string", "long", "long"});
				}

				AMLog.debug("AppManagerInetAddress : updateResolvedHostDetails : resolved host details updated for the resourceid "+resourceid);

			}
		}catch(Exception e){
			AMLog.debug("AppManagerInetAddress :: updateResolvedHostDetails : Exception occur in updating resolved host for  "+resourceid+" with error "+e.getMessage());
			e.printStackTrace();
		}finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		return p;

	}

	/**
	 * The empty host tells the three-argument overload to find the host name from the resource id
	 * and type.
	 */
	public Properties updateResolvedHostDetails(final long resourceid, final String resourcetype) {
		return updateResolvedHostDetails("",resourceid,resourcetype);
	}

	/**
	 * Re-resolves the host and updates the existing row when any of the four fields has changed.
	 * It returns the details as they were before the call, not the newly resolved ones. A resource
	 * with no row gets no insert.
	 */
	public Properties updateResolvedHostDetails(String host, final long resourceid, final String resourcetype)
	{
		PreparedStatement ps = null;
		Properties p = new Properties();
		try {

			p = getHostDetailsByResourceID(resourceid);
			// Only the exact empty string triggers the lookup; a null host is passed on to
			// getHostResolvedProps unchanged.
			if("".equals(host)){
				host = AppManagerHostConstants.getHostNameforSingleMonitor(resourceid,resourcetype);
			}
			Properties resolvedProps = getHostResolvedProps(host);

			if(resolvedProps == null || resolvedProps.isEmpty()) {

			}else if(!resolvedProps.isEmpty() && !p.isEmpty() && (!resolvedProps.getProperty("HOSTNAME").equals(p.getProperty("HOSTNAME")) || !resolvedProps.getProperty("IPADDRESS").equals(p.getProperty("IPADDRESS"))  || !resolvedProps.getProperty("FQDN").equals(p.getProperty("FQDN")) || !resolvedProps.getProperty("ISLOOPBACK").equals(p.getProperty("ISLOOPBACK"))) ){
				String updateQuery = "Update AM_RESOLVED_HOSTS set HOSTNAME=?, IPADDRESS=?, FQDN=?, ISLOOPBACK=?, RESOLVEDTIME=? where RESOURCEID=?";
				long resolvedTime = System.currentTimeMillis();
				ps = AMConnectionPool.getPreparedStatement(updateQuery);

				ps.setString(1,resolvedProps.getProperty("HOSTNAME"));
				ps.setString(2,resolvedProps.getProperty("IPADDRESS"));
				ps.setString(3,resolvedProps.getProperty("FQDN"));
				ps.setBoolean(4,Boolean.parseBoolean(resolvedProps.getProperty("ISLOOPBACK")));
				ps.setLong(5,resolvedTime);
				ps.setLong(6,resourceid);
				AMConnectionPool.executeUpdateStmt(ps);

				hostMapping.put(resourceid, resolvedProps);
				if(EnterpriseUtil.isManagedServer()){
					EnterpriseUtil.addUpdateQueryToFile(updateQuery,
							new String[]{resolvedProps.getProperty("HOSTNAME"), resolvedProps.getProperty("IPADDRESS"), resolvedProps.getProperty("FQDN"), resolvedProps.getProperty("ISLOOPBACK"), String.valueOf(resolvedTime), String.valueOf(resourceid)},
							new String[]{"string", "string", "string", "boolean", "long", "long"});
				}

				AMLog.debug("AppManagerInetAddress : updateResolvedHostDetails : resolved host details updated for the resourceid "+resourceid);
			}
		}catch(Exception e){
			AMLog.debug("AppManagerInetAddress :: updateResolvedHostDetails : Exception occur in updating resolved host for  "+resourceid+" with error "+e.getMessage());
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		return p;

	}
	/**
	 * Loads the local machine's row under APMHOST_RESOURCEID into the static local fields and the
	 * cache. When there is no such row, it resolves InetAddress.getLocalHost, stores the result
	 * with PERIODIC_RESOLVE 'YES' and caches it. Unlike the other writers here, this insert is not
	 * passed to EnterpriseUtil.
	 */
	public void resolveLocalHost() {

		PreparedStatement ps = null;
		ResultSet rs=null;
		try{
			Properties p = new Properties();
			rs = AMConnectionPool.executeQueryStmt("select HOSTNAME,IPADDRESS,FQDN,ISLOOPBACK from AM_RESOLVED_HOSTS where RESOURCEID="+APMHOST_RESOURCEID);
			if(rs.next()) {

				localHostName = rs.getString("HOSTNAME");
				localCanonicalHostName = rs.getString("FQDN");
				localIpAddress = rs.getString("IPADDRESS");
				// getBoolean gives false when the stored flag is NULL.
				islocallookback = rs.getBoolean("ISLOOPBACK");

				p.setProperty("HOSTNAME",localHostName);
				p.setProperty("IPADDRESS",localIpAddress);
				p.setProperty("FQDN",localCanonicalHostName);
				p.setProperty("ISLOOPBACK",String.valueOf(islocallookback));

				hostMapping.put(APMHOST_RESOURCEID, p);

			}else{
				InetAddress addr = InetAddress.getLocalHost();

				p.setProperty("HOSTNAME",addr.getHostName());
				p.setProperty("IPADDRESS",addr.getHostAddress());
				p.setProperty("FQDN",addr.getCanonicalHostName());
				p.setProperty("ISLOOPBACK",String.valueOf(addr.isLoopbackAddress()));

				localHostName = p.getProperty("HOSTNAME");
				localCanonicalHostName = p.getProperty("FQDN");
				localIpAddress = p.getProperty("IPADDRESS");
				islocallookback = addr.isLoopbackAddress();

				String insertQuery = "Insert into AM_RESOLVED_HOSTS" +
						"(RESOURCEID,HOSTNAME,IPADDRESS,FQDN,ISLOOPBACK,RESOLVEDTIME,PERIODIC_RESOLVE) VALUES(?,?,?,?,?,?,?)";
				ps = AMConnectionPool.getPreparedStatement(insertQuery);
				ps.setLong(1,APMHOST_RESOURCEID);
				ps.setString(2, p.getProperty("HOSTNAME"));
				ps.setString(3, p.getProperty("IPADDRESS"));
				ps.setString(4, p.getProperty("FQDN"));
				ps.setBoolean(5,Boolean.parseBoolean(p.getProperty("ISLOOPBACK")));
				ps.setLong(6, System.currentTimeMillis());
				ps.setString(7, "YES");
				AMConnectionPool.executeUpdateStmt(ps);

				hostMapping.put(APMHOST_RESOURCEID, p);
			}

		}
		catch(Exception e){
			AMLog.debug("AppManagerInetAddress : resolveLocalHost : Exception occur in resolving local host with error "+e.getMessage());
			e.printStackTrace();

		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}

	}

	/**
	 * Marks the row so that periodic resolving passes it by. Only the table changes; the cache
	 * stays as it is, and the statement is not replayed through EnterpriseUtil.
	 */
	public void skipHostfromScheduleResolve(final long resourceid){
		try{
			String updateQuery = "update AM_RESOLVED_HOSTS set PERIODIC_RESOLVE='NO' where RESOURCEID="+resourceid;
			AMConnectionPool.executeUpdateStmt(updateQuery);
		}catch(Exception e){
			AMLog.debug("AppManagerInetAddress: skipHostfromScheduleResolve : exception occur in disabling schedule for host with id "+resourceid);
			e.printStackTrace();
		}

		}
	/**
	 * Uses the non-schedule mode, so a failed lookup yields fallback values instead of empty
	 * properties.
	 */
	private Properties getHostResolvedProps(final String inputHost) {
		return getHostResolvedProps(inputHost,false);
	}
	/**
	 * Returns null when SecurityUtil.isValid rejects the input, and otherwise four keys taken from
	 * InetAddress. When getByName throws, non-schedule callers get the input string as HOSTNAME,
	 * IPADDRESS and FQDN with ISLOOPBACK "FALSE", while schedule callers get empty properties,
	 * which they count as unresolved.
	 */
	private Properties getHostResolvedProps(final String inputHost,boolean isSchedule)
	{
		Properties p = new Properties();
		if(SecurityUtil.isValid(inputHost)) {
		try {
			InetAddress addr = InetAddress.getByName(inputHost);
			p.setProperty("HOSTNAME",addr.getHostName());
			p.setProperty("IPADDRESS",addr.getHostAddress());
			p.setProperty("FQDN",addr.getCanonicalHostName());
			p.setProperty("ISLOOPBACK",String.valueOf(addr.isLoopbackAddress()));
			
		}catch(Exception e){
			AMLog.debug("AppManagerInetAddress :: getHostResolvedProps : Exception occur in resolving host of the monitor "+inputHost+" with error "+e.getMessage());
			if(!isSchedule){
				p.setProperty("HOSTNAME",inputHost);
				p.setProperty("IPADDRESS",inputHost);
				p.setProperty("FQDN",inputHost);
				p.setProperty("ISLOOPBACK","FALSE");
			}
		}
		return p;
	}
		return null;
	}



	/**
	 * Reads the table only, never the cache, and returns the first row joined on the resource
	 * name. When several resources share a name, the rest are dropped. When none match, the result
	 * is empty.
	 */
	public Properties getHostDetailsByResourceName(final String resourceName)
	{
		ResultSet rs = null;
		PreparedStatement ps = null;
		Properties p = new Properties();
		try {
			ps = AMConnectionPool.getPreparedStatement("select HOSTNAME,IPADDRESS,FQDN,ISLOOPBACK from AM_RESOLVED_HOSTS r join AM_ManagedObject m on m.RESOURCEID = r.RESOURCEID and m.RESOURCENAME=?");
			ps.setString(1, resourceName);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()) {
				p.setProperty("HOSTNAME",rs.getString("HOSTNAME"));
				p.setProperty("IPADDRESS",rs.getString("IPADDRESS"));
				p.setProperty("FQDN",rs.getString("FQDN"));
				p.setProperty("ISLOOPBACK",String.valueOf(rs.getBoolean("ISLOOPBACK")));
			}
		} catch(Exception ex)  {
			AMLog.debug("AppManagerInetAddress :: getHostDetailsByResourceName : Exception occur in getting host names for "+resourceName+" with error "+ex.getMessage());
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return p;
	}

	/**
	 * Never inserts; a resource without a row gives empty properties.
	 */
	public Properties getHostDetailsByResourceID(final long resourceId) {
		return getHostDetailsByResourceID(resourceId, false);
	}

	/**
	 * Checks the cache first and then the table. A row found in the table is returned but not
	 * added to the cache. With toInsertIfNotExist, a missing row is resolved and inserted, and the
	 * result is read back from the cache. If that insert stored nothing, for example because the
	 * host name was rejected, hostMapping.get returns null and so does this method.
	 */
	public Properties getHostDetailsByResourceID(final long resourceId, boolean toInsertIfNotExist)
	{

		ResultSet rs = null;
		Properties p = new Properties();
		try {
			if(hostMapping.containsKey(resourceId)) {
				// The returned object is the one held in the map, so a caller that modifies it
				// changes the cached details too.
				p =hostMapping.get(resourceId);
			} else {
				rs = AMConnectionPool.executeQueryStmt("select HOSTNAME,IPADDRESS,FQDN,ISLOOPBACK from AM_RESOLVED_HOSTS where RESOURCEID="+resourceId);
				if(rs.next()) {
					p.setProperty("HOSTNAME",rs.getString("HOSTNAME"));
					p.setProperty("IPADDRESS",rs.getString("IPADDRESS"));
					p.setProperty("FQDN",rs.getString("FQDN"));
					p.setProperty("ISLOOPBACK",String.valueOf(rs.getBoolean("ISLOOPBACK")));
				}else if(toInsertIfNotExist){
					insertResolvedHostDetails(resourceId);
					p = hostMapping.get(resourceId);
				}
			}

		}catch(Exception ex) {
			AMLog.debug("AppManagerInetAddress :: getHostDetailsByResourceID : Exception occur in getting host names for "+resourceId+" with error "+ex.getMessage());
			ex.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return p;
	}

	/**
	 * Finds the first resource in the 'SYS' resource group whose resolved host matches the value.
	 * The column name reaches the SQL text only after it has been checked against HOSTNAME,
	 * IPADDRESS and FQDN, ignoring case. Any other name is turned into ALL, which matches the
	 * value against all three columns. The result is empty for blank input, when nothing matches,
	 * or on failure.
	 */
	public Properties getMatchedHostDetails(String columnNameToMatch, String valueToMatch) {

		ResultSet rs = null;
		PreparedStatement ps = null;
		Properties p = new Properties();
		String conditionToAppend = "";
		try{
			if(StringUtils.isBlank(valueToMatch) || StringUtils.isBlank(columnNameToMatch)) {
				AMLog.debug("AppManagerInetAddress :: getMatchedHostDetails : Invalid column name or value to match");
				return p;
			}
			if(!(columnNameToMatch.equalsIgnoreCase("HOSTNAME")||columnNameToMatch.equalsIgnoreCase("IPADDRESS")||columnNameToMatch.equalsIgnoreCase("FQDN"))) {
				AMLog.debug("AppManagerInetAddress :: getMatchedHostDetails : Invalid column name to match "+columnNameToMatch);
				columnNameToMatch = "ALL";
			}

			if("ALL".equalsIgnoreCase(columnNameToMatch) || "".equals(columnNameToMatch.trim())){
				conditionToAppend = "(AM_RESOLVED_HOSTS.HOSTNAME=? or AM_RESOLVED_HOSTS.IPADDRESS=? or AM_RESOLVED_HOSTS.FQDN=?)";
			}else{
				conditionToAppend = "AM_RESOLVED_HOSTS."+columnNameToMatch+"=?";
			}

			ps = AMConnectionPool.getPreparedStatement(
					"select m.RESOURCEID,HOSTNAME,IPADDRESS,FQDN,ISLOOPBACK,m.TYPE from AM_RESOLVED_HOSTS " +
					"join AM_ManagedObject m on AM_RESOLVED_HOSTS.RESOURCEID = m.RESOURCEID " +
					"join AM_ManagedResourceType mt on mt.RESOURCETYPE=m.TYPE " +
					"where mt.RESOURCEGROUP='SYS' and "+conditionToAppend);

			ps.setString(1, valueToMatch);
			// The number of parameters bound here must match the placeholders built above: three
			// for ALL and one otherwise.
			if("ALL".equalsIgnoreCase(columnNameToMatch) || "".equals(columnNameToMatch.trim())){
				ps.setString(2, valueToMatch);
				ps.setString(3, valueToMatch);
			}

			AMLog.debug("AppManagerInetAddress :: getMatchedHostDetails : Host details for column name "+columnNameToMatch+" with value "+valueToMatch+" is being fetched from AM_RESOLVED_HOSTS table");
			rs = AMConnectionPool.executeQuery(ps);

			if(rs != null && rs.next()) {
				AMLog.debug("AppManagerInetAddress :: getMatchedHostDetails : No matching host found in AM_RESOLVED_HOSTS for column "+columnNameToMatch+" with value "+valueToMatch);
				p.setProperty("RESOURCEID", String.valueOf(rs.getLong("RESOURCEID")));
				// NULL columns become "" because a Properties object cannot hold a null value.
				p.setProperty("HOSTNAME", rs.getString("HOSTNAME")!=null?rs.getString("HOSTNAME"):"");
				p.setProperty("IPADDRESS", rs.getString("IPADDRESS")!=null?rs.getString("IPADDRESS"):"");
				p.setProperty("FQDN", rs.getString("FQDN")!=null?rs.getString("FQDN"):"");
				p.setProperty("ISLOOPBACK",String.valueOf(rs.getBoolean("ISLOOPBACK")));
				p.setProperty("TYPE", rs.getString("TYPE")!=null?rs.getString("TYPE"):"");
			}else{
				AMLog.debug("AppManagerInetAddress :: getMatchedHostDetails : No host found for the given column name "+columnNameToMatch+" with value "+valueToMatch);
			}
		}
		catch(Exception e){
			AMLog.debug("AppManagerInetAddress :: getMatchedHostDetails : Exception occur in getting matched host details for column name "+columnNameToMatch+" with value "+valueToMatch+" with error "+e.getMessage());
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return p;
	}

	/**
	 * This and the three getters below read only hostMapping and never the table; each returns
	 * null when the id is not cached.
	 */
	public String getHostNameforId(final long resourceid){
		String hostName = null;
		if(!hostMapping.isEmpty()){
			if(hostMapping.containsKey(resourceid)){
				hostName = hostMapping.get(resourceid).getProperty("HOSTNAME");
			}
		}

		return hostName;
	}
	public String getCanonicalHostNameforId(final long resourceid){
		String canonicalHostName = null;
		if(!hostMapping.isEmpty()){
			if(hostMapping.containsKey(resourceid)){
				canonicalHostName = hostMapping.get(resourceid).getProperty("FQDN");
			}
		}
		return canonicalHostName;
	}
	public String getIpAddressforId(final long resourceid){
		String ipaddress = null;
		if(!hostMapping.isEmpty()){
			if(hostMapping.containsKey(resourceid)){
				ipaddress = hostMapping.get(resourceid).getProperty("IPADDRESS");
			}
		}
		return ipaddress;
	}
	/**
	 * Returns false both when the id is not cached and when the cached flag is anything other than
	 * "true" in some case.
	 */
	public boolean isLoopbackAddressforId(final long resourceid){
		boolean isLookback = false;
		if(!hostMapping.isEmpty()){
			if(hostMapping.containsKey(resourceid)){
				isLookback = Boolean.parseBoolean(hostMapping.get(resourceid).getProperty("ISLOOPBACK"));
			}
		}
		return isLookback;
	}

	/**
	 * The local values are null until resolveLocalHost has run.
	 */
	public String getLocalHostName(){
		return localHostName;

	}

	public String getLocalCanonicalHostName(){
		return localCanonicalHostName;

	}
	public String getLocalIpAddress(){
		return localIpAddress;

	}

	/**
	 * Checks the name and then resolves it on a new unnamed thread, so the call returns before
	 * anything is stored. A new host is always inserted. An existing one is inserted when neither
	 * the cache nor the table has a row, and is updated otherwise. Errors inside the thread are
	 * caught and logged by the methods it calls.
	 */
	public void initHostResolving(final String hostName, final long resourceid, final boolean isNewHost){
		try {
			if(!SecurityUtil.isValid(hostName)) {
				AMLog.debug("AppManagerInetAddress :: initHostResolving : Invalid Hostname: "+hostName);
				return;
			}
			Thread hostResolvingThread=new Thread(new Runnable()
			{
				public void run()
				{
					AMLog.debug("AppManagerInetAddress :: initHostResolving : Host resolving called for host : "+hostName+" with resourceid "+resourceid);
					if(isNewHost){
						insertResolvedHostDetails(hostName,resourceid);
					}else{
						Properties p = getHostDetailsByResourceID(resourceid);
						if(p.isEmpty()){
							insertResolvedHostDetails(hostName,resourceid);
						}else{
							updateResolvedHostDetails(hostName,resourceid,"");
						}
					}
				}
			});
			hostResolvingThread.start();

		}catch(Exception e){
			AMLog.debug("AppManagerInetAddress :: initHostResolving : Exception occur in initiating thread while add/update monitor with error "+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Re-resolves each id's host in schedule mode, so a failed lookup gives empty properties and
	 * the id is added to the returned list along with ids whose names are rejected. Ids in
	 * newResourceIds are inserted with ISLOOPBACK and without PERIODIC_RESOLVE. Other ids are
	 * updated only when a row exists and a field has changed. An id with neither a row nor a cache
	 * entry is neither written nor listed, and an id whose processing throws is logged and left
	 * off the list.
	 */
	public ArrayList<Long> scheduledResolvedHostDetails(Map<Long,String> resolvehostId , HashSet<Long> newResourceIds)
	{
		PreparedStatement ps = null;
		ArrayList<Long> unresolvedHost = new ArrayList<Long>();
		String updateQuery = "Update AM_RESOLVED_HOSTS set HOSTNAME=?, IPADDRESS=?, FQDN=?, ISLOOPBACK=?, RESOLVEDTIME=? where RESOURCEID=?";
		// The statement variable is shared across iterations and closed in the finally block after
		// each id, so each update prepares a fresh statement.
		for(Map.Entry<Long,String> entry:resolvehostId.entrySet())
		{
			long resourceid = entry.getKey();
			String host = entry.getValue();
			try {
				if(!SecurityUtil.isValid(host)) {
					AMLog.debug("AppManagerInetAddress :: scheduledResolvedHostDetails : Invalid host name found for resourceid "+resourceid);
					unresolvedHost.add(resourceid);
				}else{
					if(newResourceIds.contains(resourceid)){
						Properties resolvedProps = getHostResolvedProps(host,true);
						if(resolvedProps == null || resolvedProps.isEmpty()) {
							unresolvedHost.add(resourceid);
						} else {
							insertWithoutResolvingHostDetails(resolvedProps,resourceid);
							AMLog.debug("AppManagerInetAddress : scheduledResolvedHostDetails : resolved host details inserted for the new resourceid "+resourceid);
						}
					}else{
						Properties p = getHostDetailsByResourceID(resourceid);
						Properties resolvedProps = getHostResolvedProps(host,true);
						if(resolvedProps == null || resolvedProps.isEmpty()) {
							unresolvedHost.add(resourceid);
						} else {

							// Schedule mode has no "FALSE" fallback, so ISLOOPBACK here is always
							// "true" or "false" from String.valueOf, the same form the cache
							// holds, and the string comparison matches the boolean one.
							if(!resolvedProps.isEmpty() && !p.isEmpty() && (!resolvedProps.getProperty("HOSTNAME").equals(p.getProperty("HOSTNAME")) || !resolvedProps.getProperty("IPADDRESS").equals(p.getProperty("IPADDRESS")) || !resolvedProps.getProperty("FQDN").equals(p.getProperty("FQDN")) || !resolvedProps.getProperty("ISLOOPBACK").equals(p.getProperty("ISLOOPBACK")))) {
								ps = AMConnectionPool.getPreparedStatement(updateQuery);
								long resolvedTime = System.currentTimeMillis();

								ps.setString(1,resolvedProps.getProperty("HOSTNAME"));
								ps.setString(2,resolvedProps.getProperty("IPADDRESS"));
								ps.setString(3,resolvedProps.getProperty("FQDN"));
								boolean loop = Boolean.parseBoolean(resolvedProps.getProperty("ISLOOPBACK"));
								ps.setBoolean(4,loop);
								ps.setLong(5,resolvedTime);
								ps.setLong(6,resourceid);
								AMConnectionPool.executeUpdateStmt(ps);
								hostMapping.put(resourceid, resolvedProps);
								if(EnterpriseUtil.isManagedServer()){
									EnterpriseUtil.addUpdateQueryToFile(updateQuery,
											new String[]{resolvedProps.getProperty("HOSTNAME"), resolvedProps.getProperty("IPADDRESS"), resolvedProps.getProperty("FQDN"), resolvedProps.getProperty("ISLOOPBACK"), String.valueOf(resolvedTime), String.valueOf(resourceid)},
											new String[]{"string", "string", "string", "boolean", "long", "long"});
								}
								AMLog.debug("AppManagerInetAddress : scheduledResolvedHostDetails : resolved host details updated for the resourceid "+resourceid);
							}

							}
						}
					}
					}catch(Exception e){
						AMLog.debug("AppManagerInetAddress :: scheduledResolvedHostDetails : Exception occur in updating resolved host for id "+resourceid+" with error "+e.getMessage());
					e.printStackTrace();
					}finally {
						AMConnectionPool.closePreparedStatement(ps);
					}
				}
		return unresolvedHost;
		}

		public boolean isLocalHost(String host) {
		boolean isLocalHost = false;
		try {
				if(SecurityUtil.isValid(host)) {
					host = host.trim();
					if(host.equalsIgnoreCase("localhost") || (InetAddressUtils.isIPv4Address(host) && host.startsWith("127.")) || host.equalsIgnoreCase(getLocalHostName()) || host.equalsIgnoreCase(getLocalCanonicalHostName()) || host.equalsIgnoreCase(getLocalIpAddress())) {
						isLocalHost = true;
					}
				}
		} catch(Exception ex) {
			ex.printStackTrace(); 
		}
		return isLocalHost;
	}
		
		
		/**
		 * Returns the ids of resources outside the 'SYS' group whose HOSTNAME or FQDN equals
		 * hostName or starts with hostName followed by a dot, or whose IPADDRESS equals ipAddress.
		 * For example, "web01" matches an FQDN of "web01.corp". Both inputs must be non-blank, or
		 * the list is empty.
		 */
		public ArrayList<Long> getAllMatchedHostDetails(final String hostName, final String ipAddress) {
		    AMLog.info("AppManagerInetAddress :: getAllMatchedHostDetails : Host details for hostName "+hostName+" and ipAddress "+ipAddress);
	   
		    ResultSet rs = null;
		    PreparedStatement ps = null;
		    ArrayList<Long> matchedHostDetails = new ArrayList<Long>();
		    try {
		        if (StringUtils.isBlank(hostName) || StringUtils.isBlank(ipAddress)) {
		            AMLog.debug("AppManagerInetAddress :: getAllMatchedHostDetails : Invalid hostName or ipAddress to match");
		            return matchedHostDetails;
		        }
		        String query = "SELECT M.RESOURCEID FROM AM_RESOLVED_HOSTS JOIN AM_ManagedObject as M ON AM_RESOLVED_HOSTS.RESOURCEID = M.RESOURCEID "
		                + "JOIN AM_ManagedResourceType as MT ON MT.RESOURCETYPE = M.TYPE "
		                + "WHERE MT.RESOURCEGROUP!='SYS' AND (AM_RESOLVED_HOSTS.HOSTNAME=? OR AM_RESOLVED_HOSTS.HOSTNAME LIKE ? OR "
		                + "AM_RESOLVED_HOSTS.IPADDRESS=? OR AM_RESOLVED_HOSTS.FQDN=? OR AM_RESOLVED_HOSTS.FQDN LIKE ?)";
		        ps = AMConnectionPool.getPreparedStatement(query);

		        ps.setString(1, hostName);
		        // The name is placed in the LIKE pattern as it is, so a % or _ inside hostName
		        // also acts as a wildcard.
		        ps.setString(2, (hostName + ".%"));
		        ps.setString(3, ipAddress);
		        ps.setString(4, hostName);
		        ps.setString(5, (hostName + ".%"));
		        rs = AMConnectionPool.executeQuery(ps);

		        while (rs.next()) {
		            matchedHostDetails.add(rs.getLong("RESOURCEID"));
		        }

		    } catch (Exception e) {
		        AMLog.debug("AppManagerInetAddress :: getAllMatchedHostDetails : Exception occurred for hostName " + hostName + " and ipAddress " + ipAddress + ", error :" + e.getMessage());
		        e.printStackTrace();
		    } finally {
		        AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		    }
		    AMLog.info("AppManagerInetAddress :: getAllMatchedHostDetails : matched host details for hostName "+hostName+" and ipAddress "+ipAddress + " is " + matchedHostDetails);
		    return matchedHostDetails;
		}
		
		/**
		 * Joins the resource's own row (RH1) to every other row (RH2) that shares its host name,
		 * IP or FQDN, where neither row is loopback and the other resource's id is above 10000. It
		 * reads the table directly, not the cache. Each entry is formatted as "DisplayName
		 * [TypeName]", using the raw TYPE when no type row exists. On failure, the names collected
		 * so far are returned.
		 */
		public static List<String> getMonitorsOnSameServer(long resourceId){
		    ResultSet rs = null;
		    PreparedStatement ps = null;
		    List<String> monitorNames = new ArrayList<>();
		    try {
		        // RH1 holds the resolved host details of the given resourceId
		        // RH2 holds the details of other monitors hosted on the same server as that monitor
		        ps = AMConnectionPool.getPreparedStatement("SELECT MO.DISPLAYNAME AS DISPLAYNAME, COALESCE(MRT.DISPLAYNAME, MO.TYPE) AS TYPE_DISPLAYNAME FROM AM_RESOLVED_HOSTS RH1" +
		                " INNER JOIN AM_RESOLVED_HOSTS RH2" +
		                " ON RH2.RESOURCEID <> RH1.RESOURCEID AND RH2.ISLOOPBACK = ? AND (RH2.HOSTNAME = RH1.HOSTNAME OR RH2.IPADDRESS = RH1.IPADDRESS OR RH2.FQDN = RH1.FQDN)" +
                        " INNER JOIN AM_ManagedObject MO ON MO.RESOURCEID = RH2.RESOURCEID" +
                        " LEFT JOIN AM_ManagedResourceType MRT ON MRT.RESOURCETYPE = MO.TYPE" +
                        " WHERE RH1.RESOURCEID = ? AND RH1.ISLOOPBACK = ? AND MO.RESOURCEID>10000");
		        ps.setBoolean(1, false);
		        ps.setLong(2, resourceId);
		        ps.setBoolean(3, false);
		        rs = AMConnectionPool.executeQuery(ps);
		        while(rs.next()) {
	               monitorNames.add(rs.getString("DISPLAYNAME")+" ["+ FormatUtil.getString(rs.getString("TYPE_DISPLAYNAME"))+"]");
		        }
		    }catch(Exception ex){
		        AMLog.debug("AppManagerInetAddress :: getMonitorsOnSameServer() :: Exception occurred while fetching other monitors on the same server for ResourceId: " +
		            resourceId + ". Error Message: " + ex.getMessage());
		    }
		    finally {
		        AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		    }
		    return monitorNames;
		}
		
		/**
		 * Counts the direct children in AM_PARENTCHILDMAPPER of type 'Service' and 'Process'. A
		 * type with no children keeps its initial 0, so three services and no processes give {3,
		 * 0}; the result is {0, 0} on failure.
		 */
		public static int[] getServiceAndProcessCounts(long resourceId) {
		    ResultSet rs = null;
		    PreparedStatement ps = null;
		    int[] counts = new int[2]; // counts[0] = services count and counts[1] = processes count

		    try {
		        ps = AMConnectionPool.getPreparedStatement("SELECT MO.TYPE AS TYPE, COUNT(MO.RESOURCEID) AS TYPE_COUNT FROM AM_PARENTCHILDMAPPER PCM" +
		                " INNER JOIN AM_ManagedObject MO ON MO.RESOURCEID = PCM.CHILDID" +
		                " WHERE PCM.PARENTID = ? AND MO.TYPE IN ('Service', 'Process')" +
		                " GROUP BY MO.TYPE");
		        ps.setLong(1, resourceId);
		        rs = AMConnectionPool.executeQuery(ps);
		        while(rs.next()) {
		            String type = rs.getString("TYPE");
		            if("Service".equals(type)) counts[0] = rs.getInt("TYPE_COUNT");
		            else if("Process".equals(type)) counts[1] = rs.getInt("TYPE_COUNT");
		        }
		    } catch(Exception ex) {
		        AMLog.debug("AppManagerInetAddress :: getServiceAndProcessCounts() :: Exception occurred while fetching the service/process counts for ResourceId: " +
		    	    resourceId + ". Error Message: " + ex.getMessage());
		    } finally {
		        AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		    }
		    return counts;
		}
		
	}
