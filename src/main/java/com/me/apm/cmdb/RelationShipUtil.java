/*
 * Finds the monitors that belong to one host for a given user by merging four lookups: child URL
 * and script monitors under the host resource, file and directory monitors, custom script-host
 * monitors, and configuration-based monitors whose configured host resolves to the server. Each
 * lookup builds SQL text, runs it through AMConnectionPool (mostly via getRows, which returns
 * every column as a String or null), and turns matching rows into maps keyed RESOURCEID,
 * DISPLAYNAME, TYPE, IMAGEPATH and similar. A host matches when its name equals the server name
 * ignoring case, or when the two share a DNS-resolved IP address. For owners other than "admin",
 * getResourceIdentity gathers the resource ids that owner can see, and getCondition turns them
 * into an IN clause. Exceptions are logged and swallowed, so callers get partial, empty or null
 * lists rather than errors.
 */
package com.me.apm.cmdb;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.SegmentReportUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class RelationShipUtil {
	/**
	 * Named logger that receives most of the swallowed exceptions here; query text is logged
	 * through AMLog instead.
	 */
	private static Logger logger = Logger.getLogger("CMDB");

	/**
	 * to get all the monitors for a given host resource.
	 */
	public static List<Map<String, String>> getAllMonitors(String resName, String resourceId, String owner) {
		// Results are concatenated in a fixed order: associated, file/directory, custom, then
		// configuration-based; nothing is de-duplicated, so a monitor found by two lookups appears
		// twice.
		List<Map<String, String>> monitorsUnderThis = new ArrayList<Map<String, String>>();

		List<Map<String, String>> al1 = getAssociatedMonitorsForHost(resName, resourceId, owner);
		List<Map<String, String>> al2 = getFileDirMonitorsForHost(resName, resourceId, owner);
		List<Map<String, String>> al3 = getCustomMonitorsForHost(resName, resourceId, owner);
		List<Map<String, String>> al4 = getConfBasedMonitorsForHost(resName, resourceId, owner);

		// Three of the helpers can return null (for example on an empty server name), so these
		// checks keep the combined result a non-null list.
		if (al1 != null && al1.size() > 0) {
			monitorsUnderThis.addAll(al1);
		}
		if (al2 != null && al2.size() > 0) {
			monitorsUnderThis.addAll(al2);
		}
		if (al3 != null && al3.size() > 0) {
			monitorsUnderThis.addAll(al3);
		}
		if (al4 != null && al4.size() > 0) {
			monitorsUnderThis.addAll(al4);
		}

		return monitorsUnderThis;
	}

	/**
	 * Configuration based monitors whose host column resolves to the given server.
	 */
	public static List<Map<String, String>> getConfBasedMonitorsForHost(String serverName, String resourceId, String owner) {
		// Stays null when serverName is empty or the type query finds nothing; it becomes a list
		// as soon as at least one type row exists, even if no monitor matches later.
		List<Map<String, String>> confMonitors = null;
		if (serverName == null || serverName.length() == 0) {
			return confMonitors;
		}

		// Excludes the resource ids listed by Constants.getEUMChildString() from the per-type
		// queries below.
		String eumChildListCond = "AM_ManagedObject.resourceid NOT IN (" + Constants.getEUMChildString() + ")";
		// Resolved once and reused for every row passed to checkHost; if the name does not resolve
		// this is null, and only exact name matches can succeed.
		final String[] ipAddrs = getAllHostIp(serverName);
		StringBuffer query = new StringBuffer();
		// Lists the distinct monitor types that have managed objects and are flagged AMCREATED,
		// minus the type names listed; each row is [TYPEID, TYPENAME, IMAGEPATH].
		query.append("select DISTINCT TYPEID ,TYPENAME,IMAGEPATH from AM_MONITOR_TYPES,AM_ManagedObject, AM_ManagedResourceType where AM_ManagedObject.TYPE=AM_MONITOR_TYPES.TYPENAME  and AM_ManagedResourceType.RESOURCETYPE=AM_MONITOR_TYPES.TYPENAME  and AM_MONITOR_TYPES.AMCREATED='YES' "
				+ "and AM_MONITOR_TYPES.TYPENAME NOT IN ('VMWare ESX/ESXi ','VirtualMachine','Hyper-V-Server','HyperVVirtualMachine','RDSInstance','EC2Instance','Amazon','SSLCertificateMonitor')");
		// owner must be non-null; only the exact, case-sensitive name "admin" skips restricting
		// the result to the owner's resource ids.
		if (!owner.equals("admin")) {
			query.append(" and ");
			Vector resourceid = getResourceIdentity(owner);
			String condn = getCondition("AM_ManagedObject.RESOURCEID", resourceid);
			query.append(condn);
		}

		query.append(" order by TYPEID asc");

		try {
			AMLog.info("ViewCreator : getConfBasedMonitorsForHost: query 1:" + query.toString());
			ArrayList<ArrayList<String>> rows = getRows(query.toString());
			if (rows == null || rows.size() == 0) {
				return confMonitors;
			}
			confMonitors = new ArrayList<Map<String, String>>();

			String typeID = "";
			StringBuffer queryBuff = new StringBuffer();

			int i = 0;
			for (i = 0; i < rows.size(); i++) {
				ArrayList<String> typeInfoList = rows.get(i);
				typeID = typeInfoList.get(0);

				// Asks the configuration cache which column of this type's AM_ARGS_ table holds
				// the host; types with no such column (empty, null, or the text "null") are
				// skipped.
				String confHost = getColumnNameUsedForHost(typeInfoList.get(1));
				if (confHost == null || confHost.length() == 0 || confHost.equalsIgnoreCase("null")) {
					continue;
				}
				// Parsing as int keeps the table suffix numeric; a non-numeric TYPEID throws,
				// which ends the whole loop through the catch below and returns whatever was
				// gathered so far.
				int typeIdInt = Integer.parseInt(typeID);

				// For type id 5 and host column H this builds "select
				// AM_ManagedObject.RESOURCEID,H,DISPLAYNAME from AM_ARGS_5,AM_ManagedObject where
				// ...", giving rows of [id, host value, display name].
				queryBuff.append("select AM_ManagedObject.RESOURCEID,");
				queryBuff.append(confHost);
				queryBuff.append(",DISPLAYNAME from AM_ARGS_");
				queryBuff.append(typeIdInt);
				queryBuff.append(",AM_ManagedObject where AM_ManagedObject.RESOURCEID=AM_ARGS_");
				queryBuff.append(typeIdInt);
				queryBuff.append(".RESOURCEID and " + eumChildListCond);

				if (EnterpriseUtil.isAdminServer()) {
					// On the admin server ids are grouped in blocks of ten million; integer
					// division floors resourceId to its block, e.g. 23456789 gives startID
					// 20000000 and endID 30000000, so only monitors in the host's block are kept.
					// BETWEEN is inclusive, so endID itself also matches.
					int startID = (Integer.parseInt(resourceId) / 10000000) * 10000000;
					int endID = startID + 10000000;

					queryBuff.append(" and (AM_ManagedObject.RESOURCEID between ");
					queryBuff.append(startID);
					queryBuff.append(" and ");
					queryBuff.append(endID);
					queryBuff.append(")");
				}

				AMLog.info("ViewCreator : getConfBasedMonitorsForHost: query 2:" + queryBuff.toString());

				ArrayList<ArrayList<String>> confMonArgsList = getRows(queryBuff.toString());

				// getRows returns a list even on failure, so a query error here just yields no
				// rows for this type.
				for (int j = 0; j < confMonArgsList.size(); j++) {
					ArrayList<String> resourceInfoList = confMonArgsList.get(j);
					String confHostName = resourceInfoList.get(1);
					// A configured "localhost" is replaced by this machine's host name, so it can
					// be compared with the server name or its addresses.
					if (confHostName != null && confHostName.equalsIgnoreCase("localhost")) {
						confHostName = getLocalHost(0);
					}
					boolean hostChk = checkHost(serverName, ipAddrs, confHostName);

					if (hostChk) {
						Map<String, String> hm = new HashMap<String, String>();
						hm.put("RESOURCEID", resourceInfoList.get(0));
						// RESOURCENAME stores the host value as read from the row, not the
						// substituted local name used for matching.
						hm.put("RESOURCENAME", resourceInfoList.get(1));
						hm.put("DISPLAYNAME", resourceInfoList.get(2));
						hm.put("TYPE", typeInfoList.get(1)); // type is fetched
																// from AM_MONITOR_TYPES
						hm.put("IMAGEPATH", typeInfoList.get(2));
						confMonitors.add(hm);
					}
				}
				// Cleared so the next type starts a fresh statement; without it each query would
				// be appended to the previous one.
				queryBuff.delete(0, queryBuff.length());
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Exception occured {0}", ex);
		}
		query.delete(0, query.length());
		query = null;
		return confMonitors;
	}

	/**
	 * Associated monitors are monitors created as child of a given resource.
	 */
	public static List<Map<String, String>> getAssociatedMonitorsForHost(String serverName, String resourceId, String owner) {
		// Passes "both", which matches neither "Url" nor "Script" and so selects the combined list
		// of URL and script monitor types.
		List al = getAssociatedMonitorsForHost(serverName, resourceId, owner, "both");
		return al;
	}

	/**
	 * Associated monitors are monitors created as child of a given resource.
	 */
	public static List<Map<String, String>> getAssociatedMonitorsForHost(String serverName, String resourceId, String owner, String monType) {
		ResultSet rs = null;
		List<Map<String, String>> aListUrlMons = null;

		try {
			// monType is compared ignoring case and must be non-null; any value other than Url or
			// Script falls to the combined type list.
			String appendType = "";
			if (monType.equalsIgnoreCase("Url")) {
				appendType = "('UrlMonitor','UrlSeq','RBM','RBMURL')";
			} else if (monType.equalsIgnoreCase("Script")) {
				appendType = "('Script Monitor')";
			} else {
				appendType = "('UrlMonitor','UrlSeq','RBM','RBMURL','Script Monitor')";
			}
			aListUrlMons = new ArrayList<Map<String, String>>();

			StringBuffer queryBuff = new StringBuffer();
			queryBuff.append("select AM_ManagedObject.RESOURCEID as resid,AM_ManagedObject.RESOURCENAME as resname,AM_ManagedObject.DISPLAYNAME as dispname,AM_ManagedObject.TYPE as type,AM_ManagedResourceType.IMAGEPATH as image from AM_ManagedObject,AM_PARENTCHILDMAPPER,AM_ManagedResourceType where AM_ManagedObject.type in ");
			queryBuff.append(appendType);
			queryBuff.append(" and AM_PARENTCHILDMAPPER.PARENTID=");
			// Parsing as long puts only a number into the SQL; a non-numeric resourceId throws, is
			// logged, and the already created empty list is returned.
			queryBuff.append(Long.parseLong(resourceId));

			String eumChildListCond = "AM_ManagedObject.resourceid NOT IN (" + Constants.getEUMChildString() + ")";

			queryBuff.append(" and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_ManagedResourceType.RESOURCETYPE=AM_ManagedObject.TYPE and " + eumChildListCond);

			if (!owner.equals("admin")) {
				queryBuff.append(" and ");
				Vector resourceid = getResourceIdentity(owner);
				String condn = getCondition("AM_ManagedObject.RESOURCEID", resourceid);
				queryBuff.append(condn);
			}
			queryBuff.append(" order by AM_ManagedObject.DISPLAYNAME asc");

			AMLog.info("ViewCreator : getAssociatedMonitorsForHost: query " + queryBuff.toString());

			// Read by column alias rather than through getRows, so each map is filled straight
			// from the aliased columns; a failure midway returns the rows added so far.
			rs = AMConnectionPool.executeQueryStmt(queryBuff.toString());

			while (rs.next()) {
				Map<String, String> hm = new HashMap<String, String>();
				hm.put("RESOURCEID", rs.getString("resid"));
				hm.put("RESOURCENAME", rs.getString("resname"));
				hm.put("DISPLAYNAME", rs.getString("dispname"));
				hm.put("TYPE", rs.getString("type"));
				hm.put("IMAGEPATH", rs.getString("image"));
				aListUrlMons.add(hm);
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Exception occured {0}", ex);
		} finally {
			try {
				// A failure while closing is ignored; the list is returned either way.
				AMConnectionPool.closeStatement(rs);
			} catch (Exception ex) {
			}
		}

		return aListUrlMons;
	}

	/**
	 * Custom monitors whose script host matches the given server.
	 */
	public static List<Map<String, String>> getCustomMonitorsForHost(String serverName, String resourceId, String owner) {
		List<Map<String, String>> customMonitors = null;

		if (serverName == null || serverName.length() == 0) {
			return customMonitors;
		}

		String[] ipAddrs = getAllHostIp(serverName);
		boolean hostChk = false;

		StringBuffer query = new StringBuffer();
		// Joins each custom monitor to its script host details; columns are [id, resource name,
		// host name, display name, resource type, image path].
		query.append("select wmi.RESOURCEID,RESOURCENAME,HOSTNAME,amo.DISPLAYNAME,amrt.RESOURCETYPE,IMAGEPATH from AM_ManagedObject amo,AM_CAM_WMI_EXT_INFO wmi,AM_SCRIPTHOSTDETAILS amscr,AM_ManagedResourceType amrt where wmi.RESOURCEID=amo.RESOURCEID and amscr.ID=wmi.HOSTID and amrt.RESOURCETYPE=amo.TYPE");

		if (!owner.equals("admin")) {
			query.append(" and ");
			Vector resourceid = getResourceIdentity(owner);
			String condn = getCondition("amo.RESOURCEID", resourceid);
			query.append(condn);
		}

		query.append(" order by RESOURCENAME asc");

		try {
			AMLog.info("ViewCreator : getCustomMonitorsForHost: query :" + query.toString());
			ArrayList<ArrayList<String>> rows = getRows(query.toString());
			if (rows == null || rows.size() == 0) {
				return customMonitors;
			}
			customMonitors = new ArrayList<Map<String, String>>();

			for (int i = 0; i < rows.size(); i++) {
				ArrayList<String> resourceInfoList = rows.get(i);
				// The script host's name is compared with the server by name first, then by shared
				// IP address.
				String childHostName = resourceInfoList.get(2);
				hostChk = checkHost(serverName, ipAddrs, childHostName);

				if (hostChk) {
					Map<String, String> hm = new HashMap<String, String>();
					hm.put("RESOURCEID", resourceInfoList.get(0));
					hm.put("RESOURCENAME", resourceInfoList.get(1));
					// Only this lookup adds a HOSTNAME key to its maps.
					hm.put("HOSTNAME", resourceInfoList.get(2));
					hm.put("DISPLAYNAME", resourceInfoList.get(3));
					hm.put("TYPE", resourceInfoList.get(4));
					hm.put("IMAGEPATH", resourceInfoList.get(5));
					customMonitors.add(hm);
				}
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Exception occured {0}", ex);
		}

		query.delete(0, query.length());
		query = null;
		return customMonitors;
	}

	/**
	 * File/directory monitors located on the given server.
	 */
	public static List<Map<String, String>> getFileDirMonitorsForHost(String serverName, String resourceId, String owner) {
		// matched carries across loop iterations and is reset only after a match is added; rows
		// whose SERVERSITE is neither "1" nor "2" leave it false.
		boolean matched = false;

		List<Map<String, String>> fileDirMonitors = null;

		StringBuffer querybuf = new StringBuffer();

		// Every file/directory monitor is fetched and filtered by host row by row below; columns
		// are [id, display name, path, MTYPE, SERVERSITE, image path].
		querybuf.append("select amo.RESOURCEID,amo.DISPLAYNAME,fdir.FILE_DIR,fdir.MTYPE,fdir.SERVERSITE,IMAGEPATH from AM_ManagedObject amo join AM_FILEDIR fdir on amo.RESOURCEID=fdir.RESOURCEID  join AM_ManagedResourceType on AM_ManagedResourceType.RESOURCETYPE=amo.TYPE");

		querybuf.append(" order by DISPLAYNAME asc");

		try {
			AMLog.info("ViewCreator : getFileDirMonitorsForHost: query 1:" + querybuf.toString());

			ArrayList<ArrayList<String>> rows = getRows(querybuf.toString());
			if (rows == null || rows.size() == 0) {
				return fileDirMonitors;
			}
			fileDirMonitors = new ArrayList<Map<String, String>>();

			for (int i = 0; i < rows.size(); i++) {
				ArrayList<String> resourceInfoList = rows.get(i);
				String site = resourceInfoList.get(4);

				// For SERVERSITE "1" the server matches if it equals this machine's host name or,
				// failing that, its canonical host name, ignoring case.
				if (site.equals("1")) // check whether the file dir is in local
										// or remote site
				{
					String hostName = getLocalHost(0);
					if (hostName != null && hostName.equalsIgnoreCase(serverName)) {
						matched = true;
					} else {
						hostName = getLocalHost(2);
						if (hostName != null && hostName.equalsIgnoreCase(serverName)) {
							matched = true;
						}
					}
				} else if (site.equals("2")) {
					// For SERVERSITE "2" the monitor id is used as SCRIPTID to find its host,
					// either from the script host details or, through the union, from the resource
					// name of a managed host.
					int scriptId = Integer.parseInt(resourceInfoList.get(0));
					// querybuf is reused; the main query's rows are already held in rows, so
					// clearing it does not affect the loop.
					querybuf.delete(0, querybuf.length());
					querybuf.append("select HOSTNAME from AM_SCRIPTHOSTDETAILS,AM_SCRIPTHOST_MAPPER where AM_SCRIPTHOST_MAPPER.HOSTID=AM_SCRIPTHOSTDETAILS.ID and AM_SCRIPTHOST_MAPPER.SCRIPTID=");
					querybuf.append(scriptId);
					querybuf.append(" union select m.RESOURCENAME from AM_ManagedObject m, AM_SCRIPTHOST_MAPPER smap,HostDetails h where m.resourceid=smap.HOSTID and h.RESOURCENAME=m.RESOURCENAME and h.COMPONENTNAME='HOST' and smap.SCRIPTID=");
					querybuf.append(scriptId);

					ArrayList hostNameRow = getRows(querybuf.toString());
					AMLog.info("ViewCreator : getFileDirMonitorsForHost: query 2:" + querybuf.toString());
					if (hostNameRow == null || hostNameRow.size() == 0) {
						continue;
					}
					// Only the first returned host name is checked, even when the union yields
					// several.
					String hostName = (String) ((ArrayList) hostNameRow.get(0)).get(0);
					String[] ipAddrs;
					ipAddrs = getAllHostIp(serverName);
					// Assigned directly, so the outcome for this row does not depend on earlier
					// rows.
					matched = checkHost(serverName, ipAddrs, hostName);
				}
				if (matched) {
					Map<String, String> hm = new HashMap<String, String>();
					hm.put("RESOURCEID", resourceInfoList.get(0));
					hm.put("DISPLAYNAME", resourceInfoList.get(1));
					hm.put("FILEDIR", resourceInfoList.get(2));
					hm.put("TYPE", resourceInfoList.get(3));
					hm.put("IMAGEPATH", resourceInfoList.get(5));
					// RESOURCENAME is the requested server name, not a value read from the row.
					hm.put("RESOURCENAME", serverName);

					fileDirMonitors.add(hm);
					matched = false;
				}
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Exception occured {0}", ex);
		}
		querybuf.delete(0, querybuf.length());
		querybuf = null;
		return fileDirMonitors;
	}

	/**
	 * getLocalHost(): returns the local host name (0), address (1) or
	 * canonical host name (2)
	 * 
	 * @return value for the selected field
	 */
	public static String getLocalHost(int i) {
		// Any selector other than 0, 1 or 2 returns null, as does a failure to resolve the local
		// host, which is logged.
		InetAddress inetAddr;
		String result = null;
		try {
			inetAddr = InetAddress.getLocalHost();
			if (inetAddr == null) {
				return result;
			}
			if (i == 0) {
				result = inetAddr.getHostName();
			} else if (i == 1) {
				result = inetAddr.getHostAddress();
			} else if (i == 2) {
				result = inetAddr.getCanonicalHostName();
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Exception occured {0}", ex);
		}
		return result;
	}

	/**
	 * Get all ips of the host
	 * 
	 * @param hostName
	 * @return
	 */
	public static String[] getAllHostIp(String hostName) {
		// Returns the textual form of every address the name resolves to; an unknown host is
		// logged at debug level only and gives null rather than an empty array.
		InetAddress[] inetAddr;
		String[] hostIps = null;
		try {
			inetAddr = InetAddress.getAllByName(hostName);

			if (inetAddr != null) {
				hostIps = new String[inetAddr.length];
				for (int i = 0; i < inetAddr.length; i++) {
					hostIps[i] = inetAddr[i].getHostAddress();
				}
			}
		} catch (UnknownHostException ue) {
			AMLog.debug("Host " + hostName + " not known, so no IP address for the host could be found.");
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Exception occured {0}", ex);
		}
		return hostIps;
	}

	private static boolean checkHost(String qualHostName, String[] allIPAddr, String childHostName) {
		boolean ok = false;
		int i, j;

		if (qualHostName != null && qualHostName.equalsIgnoreCase(childHostName)) {
			return true;
		} else if (allIPAddr != null && allIPAddr.length != 0) {
			String[] confHostAllIp = getAllHostIp(childHostName);
			if (confHostAllIp != null && confHostAllIp.length != 0) {
				for (i = 0; i < allIPAddr.length; i++) {
					for (j = 0; j < confHostAllIp.length; j++) {
						if (allIPAddr[i].equals(confHostAllIp[j])) {
							ok = true;
							break;
						}
					}// for j
					// The inner break leaves only the j loop; this check stops the outer loop at
					// the first shared address.
					if (ok) {
						break;
					}
				}// for i
			}// not null
		}// not null
		return ok;
	}

	/**
	 * Runs the query and returns one list of Strings per row in column order, never null. DOUBLE
	 * and FLOAT are read via getFloat and give "-" for SQL NULL; INTEGER goes through getInt, so
	 * NULL becomes "0"; other types use getString and may be null. On failure the stack trace is
	 * printed and the rows read so far are returned.
	 */
	public static ArrayList getRows(String query) {
		ResultSet set = null;
		ArrayList v = new ArrayList();

		try {
			set = AMConnectionPool.executeQueryStmt(query);
			ResultSetMetaData metadata = set.getMetaData();
			int columncount = metadata.getColumnCount();
			while (set.next()) {
				ArrayList row = new ArrayList(columncount);
				for (int i = 1; i <= columncount; i++) {
					int columnType = metadata.getColumnType(i);
					String name = "";
					if (columnType == Types.DOUBLE || columnType == Types.FLOAT) {
						name = "" + set.getFloat(i);
						if (set.wasNull()) {
							name = "-";
						}
					} else if (columnType == Types.INTEGER) {
						name = String.valueOf(set.getInt(i));
					}

					else {
						name = set.getString(i);
					}
					row.add(name);
				}
				v.add(row);
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		} finally {
			try {
				if (set != null) {
					set.close();
				}
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}
		return v;
	}

	public static Vector getResourceIdentity(String owner) {
		// Owner-only form that passes no request or widget properties.
		return getResourceIdentity(owner, null, null);
	}

	/**
	 * Collects, as id strings, the resources an owner can see: groups they own, the owned groups'
	 * children except the listed types, ids that SegmentReportUtil adds for those children, and
	 * monitors under nested subgroups found by getChildIDs. The same id can be added more than
	 * once.
	 */
	public static Vector getResourceIdentity(String owner, HttpServletRequest request, HashMap widgetProps) {
		Vector v = new Vector();
		// tempvec holds only the owned group ids, used later as roots for the subgroup walk.
		Vector tempvec = new Vector();
		// quotes doubled so the user name cannot break out of the SQL literal
		String ownerName = String.valueOf(owner).replace("'", "''");
		AMConnectionPool.getInstance();
		String query1 = "SELECT AM_HOLISTICAPPLICATION.HAID hd FROM AM_HOLISTICAPPLICATION,AM_HOLISTICAPPLICATION_OWNERS,AM_UserPasswordTable where AM_HOLISTICAPPLICATION.HAID=AM_HOLISTICAPPLICATION_OWNERS.HAID and AM_HOLISTICAPPLICATION_OWNERS.OWNERID=AM_UserPasswordTable.USERID and AM_UserPasswordTable.USERNAME='" + ownerName + "'";
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query1);
			while (rs.next()) {
				v.add(String.valueOf(rs.getLong("hd")));
				tempvec.add(String.valueOf(rs.getLong("hd")));
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception occured {0}", e);
		} finally {
			try {
				AMConnectionPool.closeStatement(rs);
			} catch (Exception e) {
			}
		}

		ConfMonitorConfiguration.getInstance();
		String query = "select CHILDID from AM_PARENTCHILDMAPPER,AM_HOLISTICAPPLICATION,AM_HOLISTICAPPLICATION_OWNERS,AM_UserPasswordTable,AM_ManagedObject WHERE AM_PARENTCHILDMAPPER.PARENTID=AM_HOLISTICAPPLICATION.HAID and AM_HOLISTICAPPLICATION.HAID=AM_HOLISTICAPPLICATION_OWNERS.HAID and AM_HOLISTICAPPLICATION_OWNERS.OWNERID=AM_UserPasswordTable.USERID AND AM_ManagedObject.RESOURCEID = AM_PARENTCHILDMAPPER.CHILDID AND AM_ManagedObject.TYPE NOT IN ('VMWare ESX/ESXi_DataStore Details_ROW', 'OVMRepository', 'OVMStorage', 'ClusterNetwork', 'ClusterNetMsg', 'ClusterSharedVolume')  and AM_UserPasswordTable.USERNAME='" + ownerName + "'";
		ResultSet rs1 = null;
		// Built as a quoted, comma-separated list such as '101','102' for the SegmentReportUtil
		// calls.
		String parentIds = "";
		try {
			rs1 = AMConnectionPool.executeQueryStmt(query);
			while (rs1.next()) {
				v.add(String.valueOf(rs1.getLong("CHILDID")));
				if (parentIds.trim().equals("")) {
					parentIds = "'" + rs1.getString("CHILDID") + "'";
				} else {
					parentIds = parentIds + ",'" + rs1.getString("CHILDID") + "'";
				}

			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception occured {0}", e);
		} finally {
			try {
				AMConnectionPool.closeStatement(rs1);
			} catch (Exception exc3) {
				exc3.printStackTrace();
			}
		}

		// Skipped when the owner has no child resources, so those calls never receive an empty
		// list.
		if (!parentIds.trim().equals("")) {
			SegmentReportUtil.getchildsAssociated(v, parentIds);
			SegmentReportUtil.getEUMchildsAssociated(v, parentIds);
		}

		try {
			for (int i = 0; tempvec != null && i < tempvec.size(); i++) {
				Vector subgrouplist = new Vector();
				// subgrouplist receives the nested subgroups below group i, but not group i
				// itself, whose direct children were already added above.
				getChildIDs(subgrouplist, (String) tempvec.get(i));

				// With no subgroups the condition becomes PARENTID in (-10), which matches only a
				// parent id of -10; children of type HAI are left out so only non-group resources
				// are added.
				String childquery = "select CHILDID from AM_PARENTCHILDMAPPER,AM_ManagedObject where " + getCondition("AM_PARENTCHILDMAPPER.PARENTID", subgrouplist) + " and  AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID and AM_ManagedObject.TYPE !='HAI'";
				ArrayList rows = getRows(childquery);
				for (int j = 0; rows != null && j < rows.size(); j++) {
					ArrayList singlerow = (ArrayList) rows.get(j);
					v.add(AMSecurityUtil.parseLongtoStr(String.valueOf(singlerow.get(0)), false));
				}
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Exception occured {0}", ex);
		}

		return v;
	}

	/**
	 * Depth-first walk that appends each child of resourceid that is an HAI object with
	 * AM_HOLISTICAPPLICATION.TYPE 1, then recurses into it, so a subgroup always appears before
	 * its own subgroups. The vector is both accumulator and output, and resourceid must parse as a
	 * long.
	 */
	public static void getChildIDs(Vector toreturn, String resourceid) {
		AMConnectionPool.getInstance();
		ResultSet hasChildrenRes = null;
		try {
			hasChildrenRes = AMConnectionPool.executeQueryStmt("select AM_PARENTCHILDMAPPER.CHILDID  from AM_PARENTCHILDMAPPER  left outer join AM_ManagedObject on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID left outer join AM_HOLISTICAPPLICATION on AM_HOLISTICAPPLICATION.HAID=AM_ManagedObject.RESOURCEID  where AM_PARENTCHILDMAPPER.PARENTID=" + Long.parseLong(resourceid) + " and AM_ManagedObject.TYPE='HAI' and AM_HOLISTICAPPLICATION.TYPE=1");
			while (hasChildrenRes.next()) {
				String chResId = String.valueOf(hasChildrenRes.getLong(1));
				toreturn.add(chResId);
				// Each recursive level opens its own result set while the caller's is still open,
				// so open result sets grow with nesting depth.
				getChildIDs(toreturn, chResId);
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Exception occured {0}", ex);
		} finally {
			try {
				if (hasChildrenRes != null) {
					hasChildrenRes.close();
				}
			} catch (Exception ex) {
				logger.log(Level.WARNING, "Exception occured {0}", ex);
			}
		}
	}

	/**
	 * Appends the vector's elements unquoted, e.g. ["1","2"] gives "col in (1,2)"; an empty vector
	 * gives "col in (-10)", which keeps the SQL valid and matches only an id of -10.
	 */
	public static String getCondition(String column, Vector v) {
		StringBuffer sb = new StringBuffer(column + " in (");
		if (v.size() > 0) {
			for (int i = 0; i < v.size(); i++) {
				if ((i + 1) == v.size()) {
					sb.append(v.get(i) + ")");
				} else {
					sb.append(v.get(i) + ",");
				}
			}
		} else {
			sb.append("-10)");
		}
		return sb.toString();
	}

	public static String getColumnNameUsedForHost(String resourceType) {
		// Passes true as the second argument; the returned column name is inserted unquoted into
		// SQL by getConfBasedMonitorsForHost, which skips the type when it is null, empty or
		// "null".
		String columnName = ConfMonitorConfiguration.getInstance().getColumnNameUsedForHost(resourceType, true);
		return columnName;
	}

}
