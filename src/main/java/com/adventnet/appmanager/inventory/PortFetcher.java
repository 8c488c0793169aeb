/*
 * Resolves the port shown for a monitor in the inventory report. The constructor fills
 * preConfPortMap once from the service and host tables, and fetch answers from that map first. For
 * configurable monitor types fetch falls back to querying that type's AM_ARGS_<typeId> table, and
 * a JBoss/WebSphere case loads the whole table into the same map. A value of -1 comes back as "-",
 * and a non-configurable monitor that is not in the map yields an empty string.
 */
package com.adventnet.appmanager.inventory;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.util.FormatUtil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortFetcher {

	/**
	 * Monitor types whose Port column name fetch wraps in the database-specific special character.
	 */
	private List<String> portCaseHandledMonitors = new ArrayList<String>();
	/**
	 * Maps resource id to port string and is shared by the constructor and fetch; the
	 * JBoss/WebSphere branch of fetch adds to it, so entries build up across calls on one
	 * instance.
	 */
	Map<Long, String> preConfPortMap  = new HashMap<Long, String>();

	public PortFetcher()
	{
		portCaseHandledMonitors.add("PostgreSQL");
		portCaseHandledMonitors.add("SilverStream");
		portCaseHandledMonitors.add("Resin");
		portCaseHandledMonitors.add("VMware vFabric tc Server");
		portCaseHandledMonitors.add("Jetty Server");
		portCaseHandledMonitors.add("ApacheGeronimo");
		portCaseHandledMonitors.add("Memcached");
		portCaseHandledMonitors.add("HBase");
		portCaseHandledMonitors.add("OracleNoSQL");
		portCaseHandledMonitors.add("Neo4j");
		portCaseHandledMonitors.add("SQLAnywhere-DB-server");
		portCaseHandledMonitors.add("Nutanix");
		portCaseHandledMonitors.add("GlassFish");
		portCaseHandledMonitors.add("OracleNoSQL");
		initPreConfPorts();
	}

	private void initPreConfPorts(){
		try {
			ResultSet set = null;
			// Both halves yield a resource id and a port, and UNION takes its column names from
			// the first SELECT, so host rows are also read below as PORTNO. Hosts in WMI mode or
			// with no mode give '-1'.
			String preConfPortQuery  = "SELECT mo.RESOURCEID,ins.PORTNO FROM AM_ManagedObject mo,InetService ins WHERE ins.NAME = mo.RESOURCENAME "
					+ "UNION "
					+ "SELECT RESOURCEID,"
					+ "CASE WHEN AM_HOSTINFO.MODE = 'SNMP' then AM_HOSTINFO.SNMPPORT "
					+ "WHEN (AM_HOSTINFO.MODE IS NULL OR AM_HOSTINFO.MODE = 'WMI') THEN '-1' ELSE AM_HOSTINFO.TELNETPORT END as PORT "
					+ "FROM AM_HOSTINFO";
			try{
				set = AMConnectionPool.executeQueryStmt(preConfPortQuery);
				// If two rows share a resource id, the later row overwrites the earlier one.
				while(set.next())
				{
					long resid = set.getLong("RESOURCEID");
					String port = set.getString("PORTNO");
					preConfPortMap.put(resid, port);
				}
			}catch(Exception e)
			{
				// If the query fails, the map stays empty or partly filled, construction still
				// succeeds, and fetch relies on its per-type queries.
				e.printStackTrace();
			}
			finally{
				AMConnectionPool.closeResultSet(set);
			}

		} catch (Exception ee) {
			ee.printStackTrace();
			return;
		}
	}


	public String fetch(long resid, String monitorType, long typeId) {

		String port = "";
		String sc= DBQueryUtil.getSpecialCharToAppend();
		ResultSet set = null;
		ConfMonitorConfiguration cmc = ConfMonitorConfiguration.getInstance();
		// A cached port wins over any type-specific lookup, including ports that an earlier
		// JBoss/WebSphere call loaded.
		if(preConfPortMap.containsKey(resid)){
			port = preConfPortMap.get(resid);
		}else if(cmc.isConfMonitor(monitorType))
		{
			if(portCaseHandledMonitors.contains(monitorType))
			{
				if("Windows Cluster".equals(monitorType)){
					return port;
				}
				try{
					// Listed types get the Port column quoted with DBQueryUtil's special
					// character. A missing row or a query error both give the FormatUtil string
					// for the unknown discovery-status key.
					set = AMConnectionPool.executeQueryStmt("SELECT "+sc+"Port"+sc+" FROM AM_ARGS_"+typeId+" WHERE RESOURCEID = "+resid);
					if(set.next()){
						port = set.getString(1);
					}else{
						port = FormatUtil.getString("webclient.topo.objectdetails.discoverystatus.unknown");
					}
				}catch(Exception ee )
				{
					ee.printStackTrace();
					port = FormatUtil.getString("webclient.topo.objectdetails.discoverystatus.unknown");
				}
				finally{
					AMConnectionPool.closeResultSet(set);
				}

			}else if("JBOSS-server".equals(monitorType) || "WebSphere-server".equals(monitorType) )
			{
				try{
					// Reads every row of the type's table. A child of a WebSphere or JBoss server
					// takes its parent's port, and any other resource keeps its own. All rows are
					// cached, so later calls for these resources return from the first branch.
					set= AMConnectionPool.executeQueryStmt("SELECT args.RESOURCEID,COALESCE(args1.PORT,args.PORT,'') AS PORT FROM AM_ARGS_"+typeId+" args "
							+ "LEFT JOIN AM_PARENTCHILDMAPPER pcm "
							+ "ON pcm.CHILDID = args.RESOURCEID "
							+ " AND  pcm.PARENTID IN (SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE IN ('WebSphere-server','JBOSS-server'))"
							+ "LEFT JOIN AM_ARGS_"+typeId+" args1 ON args1.RESOURCEID = pcm.PARENTID");

					while(set.next()){
						long resourceId = set.getLong(1);
						port = set.getString(2);
						preConfPortMap.put(resourceId, port);
					}
					// An id that is absent or mapped to null gives the not-available string; if
					// the query throws, port keeps whatever was last assigned.
					if(preConfPortMap.containsKey(resid) && preConfPortMap.get(resid)!=null){
						port = preConfPortMap.get(resid);
					}else{
						port = FormatUtil.getString("am.webclient.eumdashboard.na");
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				finally{
					AMConnectionPool.closeResultSet(set);
				}

			}else{
				try{
					set = AMConnectionPool.executeQueryStmt("SELECT Port FROM AM_ARGS_"+typeId+" WHERE RESOURCEID = "+resid);
					if(set.next()){
						port = set.getString(1);
					}else{
						port = FormatUtil.getString("am.webclient.eumdashboard.na");
					}
				}catch(Exception ee )
				{
					ee.printStackTrace();
					port = FormatUtil.getString("am.webclient.eumdashboard.na");
				}finally{
					AMConnectionPool.closeResultSet(set);
				}
			}
		}
		// Turns the '-1' placeholder, for example from a WMI host in the startup query, into "-".
		// Any other value, including "" for unmatched non-configurable types, is returned
		// unchanged.
		return "-1".equals(port) ? "-" : port;
	}
}
