package com.adventnet.appmanager.server.framework.QueryMonitor;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;
import java.net.URLDecoder;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class QueryUtil {

	/**
	 * Deletes duplicate attributes found in AM_CAM_DC_ATTRIBUTES from the attribute tables.
	 */
	public static void deleteDupAttributes() {
		AMConnectionPool.getInstance();
		Statement todelete=null; ResultSet rs=null;
		try {
			AMConnectionPool.getInstance();
			todelete=AMConnectionPool.getConnection().createStatement();
			String chkDupQry="select GROUPID,count(*) as cnt " +
			" from AM_CAM_DC_ATTRIBUTES where TYPE NOT in (1,2) " +
			" group by groupid,ATTRIBUTENAME having count(*)>1 order by groupid";
			chkDupQry=DBQueryUtil.getTopNValues(chkDupQry, 1);
			rs=AMConnectionPool.executeQueryStmt(chkDupQry);

			ArrayList tableid_count=DBUtil.getRows(chkDupQry);
			if(tableid_count.size()>0){
				StringBuffer ids= new StringBuffer();
				for(int z=0;z<tableid_count.size();z++)
				{
					ArrayList tableids=(ArrayList) tableid_count.get(z);
					// Each GROUPID goes through AMSecurityUtil.parseLong before being joined into
					// the IN list, e.g. groups 5 and 9 give "5,9".
					Long table_ids = AMSecurityUtil.parseLong(String.valueOf(tableids.get(0)));
					if(z==0){
						ids.append(table_ids);
					}
					else{
						ids.append(","+table_ids);
					}
				 
				}

				String attQry="select ATTRIBUTEID,ATTRIBUTENAME from AM_CAM_DC_ATTRIBUTES" +
						" where GROUPID in ("+ids+") order by ATTRIBUTEID";

				ArrayList attInfo=DBUtil.getRows(attQry);
				try{

					if(attInfo.size()>0){  
						ArrayList attIds;
						Map dupAtts=new HashMap();
						int x=0,k=1;
						StringBuffer attids_buffer = new StringBuffer();
						StringBuffer todel = new StringBuffer();
						for(int y=0;y<attInfo.size();y++){
							attIds=(ArrayList) attInfo.get(y);
							// Rows are ordered by ATTRIBUTEID, and each "Availability" row marks
							// the start of one set of attributes for a group.
							if(x==0 && ((String)attIds.get(1)).trim().equals("Availability")){
                                                        attids_buffer.append(AMSecurityUtil.parseLong((String)attIds.get(0)));
							attids_buffer.append(",");
							x++;
							}else{
							if(!((String)attIds.get(1)).equals("Availability")){
							attids_buffer.append(AMSecurityUtil.parseLong((String)attIds.get(0)));
							attids_buffer.append(",");
							x++;
							}else{
							// Revisiting this row with x reset to zero lets the "Availability" row
							// open the next run through the first branch; resetting x is what
							// stops the loop from repeating forever. The buffer is never cleared,
							// so todel gets every id collected so far, and the ids from the last
							// "Availability" onward are never added. For ids 10 (Availability),
							// 11, 12, 20 (Availability), 21, 22, todel ends as "10,11,12", so 20
							// to 22 are kept.
							y--;x=0;k++;
							todel.append(attids_buffer.substring(0, attids_buffer.lastIndexOf(",")));
							}
							}

						}

						//todelete statement 
						System.out.println("the todel for QM:"+todel);
						if(todel!=null && todel.length()>0){
							todelete.addBatch("delete from AM_ATTRIBUTES where ATTRIBUTEID in ("+todel+")");
							todelete.addBatch("delete from AM_ATTRIBUTES_EXT where ATTRIBUTEID in ("+todel+")");
							todelete.addBatch("delete from AM_CAM_DC_ATTRIBUTES where ATTRIBUTEID in ("+todel+")");
							todelete.addBatch("delete from AM_ATTRIBUTESDEPENDENCY where CHILDID in ("+todel+")");
							todelete.addBatch("delete from AM_TABLE_ATTRIBUTES where ATTRIBUTEID in ("+todel+")");
							// Cache entries are dropped when the deletes are queued, before
							// executeBatch at the end runs them.
							AttributesGlobalCache.removeAttributesFromCache(todel.toString());
						}
					}

					
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
			// Runs even when no duplicate group was found, in which case the batch is empty.
			todelete.executeBatch();
			todelete.clearBatch();
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
			try {
				todelete.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Keys run 0, 1, 2 ... in insertion order: QueryMonitor rows for this database type come
	 * first, then rows of the matching database monitors. The counter carries on across both
	 * parts.
	 */
	private static Map<Integer, Map<String, String>> getMonitorDetailsForDBQMonitor(String monType)
	{
		Map<Integer, Map<String, String>> l = new LinkedHashMap<Integer, Map<String, String>>();
		int count = 0;
		ResultSet result = null;
		String sc = DBQueryUtil.getSpecialCharToAppend();
		String queryTable = DataCollectionControllerUtil.getAuthenticationTableName("QueryMonitor");
		PreparedStatement ps = null;
		try
		{
			// The "Database" column name is wrapped in the backend's special quote character.
			String query = "select * from " + queryTable + " where " + sc + "Database" + sc + "= ? order by RESOURCEID";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, monType);
			result = ps.executeQuery();
			while (result.next()) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("RESOURCEID",result.getString("RESOURCEID"));
				map.put("HostName",result.getString("HostName"));
				map.put("Port", result.getString("Port"));
				map.put("username", result.getString("Username"));
				if(monType.equals("MsSQL")){
					map.put("kerberos", result.getString("Kerberos"));
					map.put("DriverType", result.getString("DriverType"));
				}else if("MySQL".equals(monType)){
					map.put("DriverType", result.getString("mysqlDriverType"));
				}
				l.put(count, map);
				count++;}
		}catch(Exception e){
			AMLog.debug("Query Util : getMonitorDetailsForDBQMonitor :: Exception occured while executing Query for Monitor Type" + monType + " : Exception :: " +  e.getMessage());
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSet(result);
			AMConnectionPool.closePreparedStatement(ps);
		}

		String query ;
		String monitorType = getconcernedMonitorType(monType);
		if ("MsSQL".equals(monType) || "MySQL".equals(monType) || "DB2".equals(monType)) {
			try{
				query = "select AM_ManagedObject.RESOURCEID,InetService.TARGETNAME,InetService.PORTNO,AM_RESOURCECONFIG.USERNAME,AM_RESOURCECONFIG.PASSWORD from AM_ManagedObject join InetService on AM_ManagedObject.RESOURCENAME=InetService.NAME join AM_RESOURCECONFIG on AM_ManagedObject.RESOURCEID=AM_RESOURCECONFIG.RESOURCEID and AM_ManagedObject.type = ?";
				if("MSSQL-DB-server".equals(monitorType)){
					query = "select AM_ManagedObject.RESOURCEID,InetService.TARGETNAME,InetService.PORTNO,AM_RESOURCECONFIG.USERNAME,AM_RESOURCECONFIG.PASSWORD,AM_RESOURCECONFIG_EXT.AUTHTYPE,AM_RESOURCECONFIG_EXT.DRIVERFORDBCONNECTION from AM_ManagedObject join InetService on AM_ManagedObject.RESOURCENAME=InetService.NAME join AM_RESOURCECONFIG on AM_ManagedObject.RESOURCEID=AM_RESOURCECONFIG.RESOURCEID and AM_ManagedObject.TYPE = ?" +
							" join AM_RESOURCECONFIG_EXT on AM_RESOURCECONFIG_EXT.RESOURCEID=AM_ManagedObject.RESOURCEID";
				}else if("MYSQL-DB-server".equals(monitorType)){
					query = "select AM_ManagedObject.RESOURCEID,InetService.TARGETNAME,InetService.PORTNO,AM_RESOURCECONFIG.USERNAME,AM_RESOURCECONFIG.PASSWORD,AM_RESOURCECONFIG_EXT.DRIVERFORDBCONNECTION from AM_ManagedObject join InetService on AM_ManagedObject.RESOURCENAME=InetService.NAME join AM_RESOURCECONFIG on AM_ManagedObject.RESOURCEID=AM_RESOURCECONFIG.RESOURCEID and AM_ManagedObject.type = ?" +
					" join AM_RESOURCECONFIG_EXT on AM_RESOURCECONFIG_EXT.RESOURCEID=AM_ManagedObject.RESOURCEID";
				}
	
				// On an admin server, resources listed in AM_GLOBALCONFIG under the diagnostics
				// name for the matching backend are left out.
				if(EnterpriseUtil.isAdminServer() && DBQueryUtil.isMssql() && ("MSSQL-DB-server".equals(monitorType))){
					query+=" AND AM_ManagedObject.RESOURCEID not in (select cast(VALUE as int) from AM_GLOBALCONFIG where NAME = 'am.diagnostics.mssql')";
				}else if(EnterpriseUtil.isAdminServer() && DBQueryUtil.isMysql() && ("MYSQL-DB-server".equals(monitorType))){
					query+=" AND AM_ManagedObject.RESOURCEID not in (select cast(VALUE as int) from AM_GLOBALCONFIG where NAME = 'am.diagnostics.mysql')";
				}
				
				query+=" order by AM_ManagedObject.RESOURCEID";
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setString(1, monitorType);
				result = AMConnectionPool.executeQuery(ps);
	
				try{
					while (result.next()) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("RESOURCEID",result.getString("RESOURCEID"));
						map.put("HostName",result.getString("TARGETNAME"));
						map.put("Port", result.getString("PORTNO"));
						map.put("username", result.getString("USERNAME"));
						// AUTHTYPE and driverfordbconnection are only selected by the
						// MSSQL-DB-server form of the query, which this branch depends on.
						if(monType.equals("MsSQL")){
							// kerberos is "true" only when AUTHTYPE equals "Kerberos" ignoring
							// case.
							if("Kerberos".equalsIgnoreCase(result.getString("AUTHTYPE"))){
								map.put("kerberos", "true");
							}else{
								map.put("kerberos", "false");
							}
							map.put("authType" , result.getString("AUTHTYPE"));
							map.put("DriverType", result.getString("driverfordbconnection"));
						}else if("MySQL".equals(monType)){
							map.put("DriverType", result.getString("driverfordbconnection"));
						}
						l.put(count, map);
						count++;
					}
				}catch (SQLException e) {
					AMLog.debug("Query Util : getMonitorDetailsForDBQMonitor :: Exception occured while executing Query for Monitor Type" + monType + " : Exception :: " +  e.getMessage());
					e.printStackTrace();
				}finally{
					AMConnectionPool.closeResultSetandPrepStmt(result, ps);
				}
			}catch (Exception exe) {
				AMLog.debug("Query Util : getMonitorDetailsForDBQMonitor :: Exception occured while executing Query for Monitor Type" + monType + " : Exception :: " +  exe.getMessage());
				exe.printStackTrace();
			}
		}
		else {
			// The authentication table is looked up under "ORACLE-RAC", not "OracleRAC".
			if(monitorType.equals("OracleRAC")){
				monitorType = "ORACLE-RAC";
			}
			queryTable = DataCollectionControllerUtil.getAuthenticationTableName(monitorType);
			try
			{
				query = "select * from "+queryTable;
				if(EnterpriseUtil.isAdminServer() && DBQueryUtil.isPgsql() && "PostgreSQL".equals(monitorType)){
					query+=" where RESOURCEID not in (select cast(VALUE as int) from AM_GLOBALCONFIG where NAME='am.diagnostics.pgsql')";
				}
				result = AMConnectionPool.executeQueryStmt(query);
				while (result.next()) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("RESOURCEID",result.getString("RESOURCEID"));
					if(monitorType.equals("AS400DB2")){
						map.put("HostName",result.getString("HostName"));
						// AS400DB2 rows have no port here, so "0" is stored.
						map.put("Port", "0");
						map.put("username", result.getString("username"));
					}
					else if(monitorType.equals("Informix")){
						map.put("HostName",result.getString("hostname"));
						map.put("Port", result.getString("port"));
						map.put("username", result.getString("username"));
					}
					else if(monitorType.equals("ORACLE-DB-server")||monitorType.equals("ORACLE-RAC")){
						map.put("HostName",result.getString("host"));
						map.put("Port", result.getString("port"));
						map.put("username", result.getString("username"));
					}
					else if(monitorType.equals("PostgreSQL")){
						map.put("HostName",result.getString("HostName"));
						map.put("Port", result.getString("Port"));
						map.put("username", result.getString("UserName"));
					}else if(monitorType.equals("SapHana")) {
						// On-demand SapHana rows are skipped and do not use up a counter value.
						if("true".equals(result.getString("isOndemand"))){
							continue;
						}
						map.put("HostName",result.getString("host"));
						map.put("Port", result.getString("port"));
						map.put("username", result.getString("dbUser"));
					}else if(monitorType.equals("MaxDB")) {
						map.put("HostName",result.getString("host"));
						map.put("Port", result.getString("port"));
						map.put("username", result.getString("UserName"));
					}else if(monitorType.equals("DamengDB")) {
						map.put("HostName",result.getString("HostName"));
						map.put("Port", result.getString("Port"));
						map.put("username", result.getString("UserName"));
					}else if(monitorType.equals("Kingbase")) {
						map.put("HostName",result.getString("HostName"));
						map.put("Port", result.getString("Port"));
						map.put("username", result.getString("UserName"));
                    } else if(monitorType.equals("SYBASE-DB-server")) {
                        map.put("HostName",result.getString("host"));
                        map.put("Port", result.getString("port"));
						map.put("username", result.getString("username"));
                    }
					// For types with no branch above, the map holds only RESOURCEID.
					l.put(count, map);
					count++;
				}
			}
			catch(Exception e)
			{
				AMLog.debug("Query Util : getMonitorDetailsForDBQMonitor :: Exception occured while executing Query for Monitor Type" + monType + " : Exception :: " +  e.getMessage());
				e.printStackTrace();
			}
			finally
			{
				AMConnectionPool.closeResultSet(result);
			}
		}
		return l;
	}

	public static LinkedHashMap getexistinghostdetailsForDBQMonitor(String monType, HttpServletRequest request)
	{
		LinkedHashMap hm = new LinkedHashMap();
		try
		{
			String value = "";
			Map<Integer, Map<String, String>> l = getMonitorDetailsForDBQMonitor(monType);
			int ind = 1;
			ArrayList<String> values = new ArrayList<String>();
			HashMap<String, Integer> counter = new HashMap<String, Integer>();
			for(Integer p : l.keySet())
			{
				Map<String, String> map = l.get(p);
				{
					String resourceId = request.getParameter("resourceid");
					if(resourceId == null || resourceId.isEmpty())
					{
						// fall back to the resourceid parameter of the referring page
						String referer = request.getHeader("Referer");
						if(referer!=null){
							int q = referer.indexOf('?');
							if(q>=0 && q+1<referer.length()){
								String query = referer.substring(q+1);
								for(String part : query.split("&"))
								{
									String[] kv = part.split("=", 2);
									if(kv.length==2 && "resourceid".equals(kv[0]))
									{
										resourceId = URLDecoder.decode(kv[1], "UTF-8");
										break;
									}
								}
							}
						}
					}
                    boolean sameResource = ((null != map.get("RESOURCEID")) && (null != resourceId) && (map.get("RESOURCEID").equalsIgnoreCase(resourceId)));
					// The row for the resource currently being edited is skipped, matched ignoring
					// case. A delegated admin only gets rows for resources they own, and rows with
					// no RESOURCEID always pass.
					if(!sameResource && (!DBUtil.isDelegatedAdmin(request.getRemoteUser())||(map.get("RESOURCEID")==null||DelegatedUserRoleUtil.isResourceOwnedByDelegatedAdmin(Long.parseLong(map.get("RESOURCEID")),request))))
					{

						String hostname = map.get("HostName").toString();
						String port = map.get("Port").toString();
						String username = map.get("username").toString();
						String dbnameuserid = hostname + "/" + port + "("+ username+")";
						// For host db1, port 1433, user sa and resource 10001, the key is
						// "db1/1433(sa)" and the value is "MsSQL#10001/db1/1433(sa)". MsSQL and
						// MySQL then append their extras with no separator after ")".
						value = monType + "#"+ map.get("RESOURCEID").toString() + "/" + dbnameuserid;
						if(monType.equals("MsSQL"))
						{
							String additionalValue = "false#jtdsjdbcdriver";
							if(map.get("kerberos")!=null && map.get("DriverType")!=null ){
								additionalValue= map.get("kerberos").toString()+"#"+map.get("DriverType").toString();
							}
							// A host/port/user seen before with the same kerberos flag and driver,
							// compared in lower case, is not listed again. A new combination for
							// the same host/port/user gets a "-1" style suffix on its key.
							if(!values.contains((dbnameuserid + additionalValue).toLowerCase()))
							{
								int ct = 0;
								value+= additionalValue;

								if(hm.containsKey(dbnameuserid))
								{
									ct = counter.get(dbnameuserid)+1;
									String temp0 = (String) hm.get(dbnameuserid);
									String temp1 = temp0.substring(temp0.indexOf(")")+1);
									dbnameuserid= dbnameuserid+"-"+ct;
								}
	
	
								hm.put(dbnameuserid,value);
								counter.put(dbnameuserid, ct);
								values.add((dbnameuserid + additionalValue).toLowerCase());
							}
						}
						else if("MySQL".equals(monType)){
							String additionalValue = "#mariadbdriver";
							// MySQL rows with no DriverType are left out of the result.
							if(map.get("DriverType")!=null && !"".equals(map.get("DriverType"))){
								additionalValue = "#"+map.get("DriverType").toString();
								value+= additionalValue;
								hm.put(dbnameuserid,value);
							}
						}
						else{
							// A later row with the same host/port/user key replaces the earlier
							// value, but the key keeps its first position in the map.
							hm.put(dbnameuserid,value);
						}
					}
				}
			}
		}
		catch(Exception e){
			AMLog.debug("Query Util : Error while getting Host Details : for MonitorType ="+monType+", Error ="+e.getMessage());
			e.printStackTrace();
		}
		return hm;
	}

	public static String getPassword(String monType, Long mappedResourceID)
	{
		ResultSet result = null;
		String query = "";
		try
		{
			// Renamed before the lookups below, so they all see "ORACLE-RAC".
			if("OracleRAC".equals(monType)){
				monType = "ORACLE-RAC";
			}
			String monitorType = "";
			// A mapped resource that is a query monitor always reads its password from the
			// QueryMonitor authentication table.
			if(QueryUtil.isQueryMonitor(Long.toString(mappedResourceID))){
				monitorType = "QueryMonitor";
			}
			else{
				monitorType = getconcernedMonitorType(monType);
			}

			if(monitorType != "QueryMonitor"&&(monType.equals("MsSQL") || monType.equals("MySQL") || monType.equals("DB2")))
			{
				query = "select "+DBQueryUtil.decodeBytes("AM_RESOURCECONFIG.PASSWORD")+" as PASSWORD from AM_ManagedObject join InetService on AM_ManagedObject.RESOURCENAME=InetService.NAME join AM_RESOURCECONFIG on AM_ManagedObject.RESOURCEID=AM_RESOURCECONFIG.RESOURCEID and AM_ManagedObject.RESOURCEID ="+mappedResourceID;
				
					result = AMConnectionPool.executeQueryStmt(query);
					if(result.next()) {
		        		// A null password column gives "", otherwise the bytes are turned into a
		        		// String with the platform default charset.
		        		return (result.getBytes("PASSWORD") == null ? "" : new String(result.getBytes("PASSWORD")));
		        	}
			}else{
				String sc =  DBQueryUtil.getSpecialCharToAppend();
				String monitorTable = DataCollectionControllerUtil.getAuthenticationTableName(monitorType);
				// The password column is quoted "Password" by default. It is unquoted for a MySQL
				// backend (except SapHana) and for Oracle, Oracle RAC, AS400DB2 and Informix; it
				// is dbPassword for SapHana and lower-case password for Sybase.
				query = "select "+DBQueryUtil.decode("\"Password\"")+" as PASSWORD from "+monitorTable+" where ResourceID="+mappedResourceID;
				if((DBQueryUtil.isMysql() && !"SapHana".equalsIgnoreCase(monitorType)) || "ORACLE-DB-server".equalsIgnoreCase(monitorType) || "AS400DB2".equalsIgnoreCase(monitorType) || "Informix".equalsIgnoreCase(monitorType) || "ORACLE-RAC".equalsIgnoreCase(monitorType)){
					query = "select "+DBQueryUtil.decode("Password")+" as PASSWORD from "+monitorTable+" where ResourceID="+mappedResourceID;
				}else if("SapHana".equalsIgnoreCase(monitorType)){
					query = "select "+DBQueryUtil.decode(sc +"dbPassword"+ sc)+" as PASSWORD from "+monitorTable+" where ResourceID="+mappedResourceID;
				}else if("Sybase".equalsIgnoreCase(monitorType)) {
					query = "select "+DBQueryUtil.decode("password")+" as PASSWORD from "+monitorTable+" where ResourceID="+mappedResourceID;
				}
				result = AMConnectionPool.executeQueryStmt(query);
				if(result.next()){
					return result.getString("PASSWORD");
				}
			}
			// An empty string comes back when no row matches, and also on any exception.
			return "";
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.debug("Query Util : Error while getting password for Monitor type ="+monType+", mappedResourceID = "+mappedResourceID+", Error ="+e.getMessage());
			return "";
		}
		finally
		{
			AMConnectionPool.closeResultSet(result);
		}
	}

}
