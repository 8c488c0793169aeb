/*
 * Resolves the user name shown for a monitor in the inventory report. The constructor caches names
 * from host details and resource config into userMap and forces agent resources to "-". fetch uses
 * that cache only for non-configurable types and loads a whole AM_ARGS_<typeId> table into it for
 * JBoss/WebSphere. Other configurable types query that table's UserName column directly, and an
 * empty string comes back when nothing is found.
 */
package com.adventnet.appmanager.inventory;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.util.DBUtil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserNameFetcher {

	/**
	 * Maps resource id to user name; the constructor fills it and the JBoss/WebSphere branch of
	 * fetch extends it, so later calls see those entries.
	 */
	Map<Long, String> userMap = new HashMap<Long, String>();
	private List<String> userNameCaseHandledMonitors = new ArrayList<String>();

	public UserNameFetcher(){
		// This runs before the type list is built, which works because it does not read that list.
		initPreconfUserName();
		userNameCaseHandledMonitors.add("PostgreSQL");
		userNameCaseHandledMonitors.add("SilverStream");
		userNameCaseHandledMonitors.add("Resin");
		userNameCaseHandledMonitors.add("VMware vFabric tc Server");
		userNameCaseHandledMonitors.add("Jetty Server");
		userNameCaseHandledMonitors.add("ApacheGeronimo");
		userNameCaseHandledMonitors.add("HBase");
		userNameCaseHandledMonitors.add("OracleNoSQL");
		userNameCaseHandledMonitors.add("MaxDB");
		userNameCaseHandledMonitors.add("Neo4j");
		userNameCaseHandledMonitors.add("SQLAnywhere-DB-server");
		userNameCaseHandledMonitors.add("Nutanix");
		userNameCaseHandledMonitors.add("GlassFish");
	}

	private void initPreconfUserName(){
		ResultSet set=null;
		try {
			set = AMConnectionPool.executeQueryStmt("SELECT hd.USERNAME,mo.RESOURCEID FROM HostDetails hd,AM_ManagedObject mo where hd.RESOURCENAME = mo.RESOURCENAME UNION SELECT USERNAME,RESOURCEID from AM_RESOURCECONFIG");
			while (set.next()) {
				String userName = set.getString("USERNAME");
				long resid = set.getLong("RESOURCEID");
				// Agent resources get "-" whatever name is stored; DBUtil.isAgent takes the id as
				// a string.
				if(DBUtil.isAgent(String.valueOf(resid))){
					userName = "-";
				}
				userMap.put(resid, userName);
			}
		} catch (Exception ee) {
			ee.printStackTrace();
			// On failure the map stays empty or partial, and fetch falls back to the per-type
			// queries where its branches allow.
			return;
		}
		finally
		{
			AMConnectionPool.closeResultSet(set);
		}

	}

	public String fetch(long resId, long typeId, String type) {

		String toReturn = "";
		String tempQuery = null;
		ResultSet set = null;
		String sc= DBQueryUtil.getSpecialCharToAppend();
		ConfMonitorConfiguration cmc = ConfMonitorConfiguration.getInstance();
		// Configurable types skip the cache even when their id is present, so their names come
		// from the AM_ARGS queries.
		if (userMap.containsKey(resId) && !cmc.isConfMonitor(type))
		{
			toReturn = userMap.get(resId);

		}else if ("JBOSS-server".equals(type) || "WebSphere-server".equals(type) )
		{
			try
			{
				// The result column is aliased PORT but read by position. A child of a WebSphere
				// or JBoss server takes its parent's UserName before its own.
				set= AMConnectionPool.executeQueryStmt("SELECT args.RESOURCEID,COALESCE(args1.UserName,args.UserName,'') AS PORT FROM AM_ARGS_"+typeId+" args "
						+ "LEFT JOIN AM_PARENTCHILDMAPPER pcm "
						+ "ON pcm.CHILDID = args.RESOURCEID "
						+ " AND  pcm.PARENTID IN (SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE IN ('WebSphere-server','JBOSS-server'))"
						+ "LEFT JOIN AM_ARGS_"+typeId+" args1 ON args1.RESOURCEID = pcm.PARENTID");
				
				while(set.next()){
					long resourceId = set.getLong(1);
					String userName = set.getString(2);
					userMap.put(resourceId, userName);
				}
				// If the id is absent or mapped to null, toReturn stays empty.
				if(userMap.containsKey(resId) && userMap.get(resId)!=null){
					toReturn = userMap.get(resId);
				}

			}catch(Exception e)
			{
				e.printStackTrace();
			}
			finally{
				AMConnectionPool.closeResultSet(set);
			}
		}else if (cmc.isConfMonitor(type))
		{
			if(userNameCaseHandledMonitors.contains(type))
			{
				// Listed types get the column name quoted with DBQueryUtil's special character,
				// and other types use it bare.
				tempQuery = "SELECT "+sc+"UserName"+sc+" FROM AM_ARGS_"+typeId+" WHERE RESOURCEID = "+resId;
			}else{
				tempQuery = "SELECT UserName FROM AM_ARGS_"+typeId+" WHERE RESOURCEID = "+resId;
			}
			try
			{
				set = AMConnectionPool.executeQueryStmt(tempQuery);
				if(set.next()){
					toReturn = set.getString(1);
				}else{
					toReturn ="";
				}
			}catch(Exception e)
			{
				// Query errors give an empty name without printing a stack trace, unlike the other
				// branches.
				toReturn ="";
			}
			finally{
				AMConnectionPool.closeResultSet(set);
			}
		}
		return toReturn;
	}
}
