package com.adventnet.appmanager.server.framework.QueryMonitor;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import java.net.URLDecoder;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * This is common util for all Query Monitors. It includes static methods which the Query Monitors
 * must use to fetch all the common details for reporting the results onto the AppManager dashboard.
 * This methods are specific to the Database Query
 */
public class QueryUtil{
    private static String getUsername(String monType, Long mappedResourceID) {
        ResultSet result = null;
        String query = "";
        try {
            // This is normalised before the lookups below, which compare against "ORACLE-RAC".
            if ("OracleRAC".equals(monType)) {
                monType = "ORACLE-RAC";
            }
            String monitorType = "";
            // A mapped resource that is itself a Query Monitor takes its username from the Query
            // Monitor table, not the database type table.
            if (isQueryMonitor(Long.toString(mappedResourceID))) {
                monitorType = "QueryMonitor";
            } else {
                monitorType = QueryUtil.getconcernedMonitorType(monType);
            }
              if(monitorType!="QueryMonitor" && (monType.equals("MsSQL") || monType.equals("MySQL") || monType.equals("DB2")))
                  {
                      // For these three types the username is read from AM_RESOURCECONFIG instead
                      // of the monitor's authentication table.
                      query = "select USERNAME as Username from AM_ManagedObject join InetService on AM_ManagedObject.RESOURCENAME=InetService.NAME join AM_RESOURCECONFIG on AM_ManagedObject.RESOURCEID=AM_RESOURCECONFIG.RESOURCEID and AM_ManagedObject.RESOURCEID ="+mappedResourceID;
                      result = AMConnectionPool.executeQueryStmt(query);
                      if (result.next()) {
                          // A null column gives "". The bytes are decoded with the platform
                          // default charset.
                          return result.getBytes("Username") == null ? "" : new String(result.getBytes("Username"));// No I18N
                      }
                      return "";
                  }

           DBQueryUtil.getSpecialCharToAppend();
           String monitorTable = DataCollectionControllerUtil.getAuthenticationTableName(monitorType);
           query = "select "+DBQueryUtil.escapeDBColumn("Username")+" from " + monitorTable + " where ResourceID=" + mappedResourceID;
          // The username column is spelled differently across the authentication tables, so the
          // column name depends on the monitor type.
          if(("SapHana").equalsIgnoreCase(monitorType)){
              query = "select "+DBQueryUtil.escapeDBColumn("dbUser")+" from " + monitorTable + " where ResourceID=" + mappedResourceID;
          }else if(("ORACLE-DB-server").equalsIgnoreCase(monitorType) || ("AS400DB2").equalsIgnoreCase(monitorType) || ("Informix").equalsIgnoreCase(monitorType) || ("Sybase").equalsIgnoreCase(monitorType) || ("ORACLE-RAC").equalsIgnoreCase(monitorType)) {
          	query = "select "+DBQueryUtil.escapeDBColumn("username")+" from " + monitorTable + " where ResourceID=" + mappedResourceID;
          }else if(("MaxDB").equalsIgnoreCase(monitorType) || ("DamengDB").equalsIgnoreCase(monitorType) || ("PostgreSQL").equalsIgnoreCase(monitorType) || ("Kingbase").equalsIgnoreCase(monitorType)){
          	query = "select "+DBQueryUtil.escapeDBColumn("UserName")+" from " + monitorTable + " where ResourceID=" + mappedResourceID;
            }
           result = AMConnectionPool.executeQueryStmt(query);
           if (result.next()) {
             return result.getString(1);
            }
           } catch (Exception e) {
        	   e.printStackTrace();
             AMLog.debug("Query Util : Error while getting Username for Monitor type =" + monType + ", mappedResourceID = " + mappedResourceID + ", Error =" + e.getMessage());// No I18N
           } finally {
           		AMConnectionPool.closeResultSet(result);
           }
        return "";// No I18N
    }
    
    public static String getconcernedMonitorType(String monType) {
        if (monType!=null) {
        	if(monType.equals("MsSQL") || monType.equals("MySQL") || monType.equals("Sybase") || monType.equals("DB2") || monType.equals("Oracle") || monType.equals("Postgres") || monType.equals("SAPHANA") || monType.equals("MaxDB") || monType.equals("DamengDB") || monType.equals("Kingbase")){
        		// "Postgres" is the final fallthrough of this chain and maps to "PostgreSQL".
        		// Unlisted names and null are returned unchanged.
        		return monType.equals("MsSQL") ? "MSSQL-DB-server" : monType.equals("MySQL") ? "MYSQL-DB-server" : monType.equals("Sybase") ? "SYBASE-DB-server" : monType.equals("DB2") ? "DB2-server" : monType.equals("Oracle") ?  "ORACLE-DB-server" : monType.equals("SAPHANA") ? "SapHana" : monType.equals("MaxDB") ? "MaxDB" : monType.equals("DamengDB") ? "DamengDB" : monType.equals("Kingbase") ? "Kingbase" : "PostgreSQL";// No I18N	
            } else {
        	   return monType;
            }
        }
        return monType;
    }
    
    public static boolean isPresent(Long mappedResourceID) {
        ResultSet result = null;
        try {
            result = AMConnectionPool.executeQueryStmt("select RESOURCEID from AM_ManagedObject where RESOURCEID=" + mappedResourceID);// No I18N
            if (result.next()) {
                return true;
            }
            return false;
        } catch (Exception e) {
        	e.printStackTrace();
            AMLog.debug("Query Util : Exception while checking if the ResourceID is present for ResourceID =" + mappedResourceID + ", Message = " +  e.getMessage());// No I18N
            return false;
        } finally {
            AMConnectionPool.closeResultSet(result);
        }
    }
    private static String getMappedResourceID(Long resourceID) {
        ResultSet result = null;
        try {
            result = AMConnectionPool.executeQueryStmt("select MAPPEDRESOURCEID from " + DataCollectionControllerUtil.getAuthenticationTableName("QueryMonitor") + " where RESOURCEID=" + resourceID);// No I18N
            if (result.next()) {
                return result.getString("MAPPEDRESOURCEID");// No I18N
            }
        } catch (Exception e) {
        	e.printStackTrace();
            AMLog.debug("Query Util : Failed while retrieving Mapped ResourceID = " + resourceID + ", Message =" + e.getMessage());// No I18N
        } finally {
            AMConnectionPool.closeResultSet(result);
        }
        // "-1" signals both "no row" and "lookup failed".
        return "-1";
    }
    
    public static Boolean isQueryMonitor(String mappedResourceID){
    	// Integer.parseInt throws NumberFormatException for a non-numeric ID, and this method does
    	// not catch it.
    	if("QueryMonitor".equalsIgnoreCase(DBUtil.getTypeName(Integer.parseInt(mappedResourceID)))){// No I18N
    		return true;
    	}
    	return false;
    }
    
    /**
     * Returns true when the query is rejected. A null or blank query is always rejected, even when
     * read-only mode is off.
     */
    public static boolean validateQueryWithSelect(String query) {
    	// Read-only checks apply only when the read-only flag is on and stored procedures are not
    	// enabled.
    	boolean readOnly = DBUtil.getServerConfigValueasBoolean("am.dbconnection.readonly.enabled") && !("true".equalsIgnoreCase(DBUtil.getServerConfigValue("am.scriptmonitor.storedprocedures.enable")));
    	if(query == null || query.trim().equals("") ) {
    		return true;
    	}
    	boolean queryFail = false;
    	if(readOnly) {
			 // Splitting on ";" lets a single trailing semicolon through, since "select 1;" yields
			 // one element, but "select 1; drop t" yields two and is rejected. The keyword must be
			 // followed by a space, so "select\n..." is rejected.
			 String[] queryArr = query.toLowerCase().trim().split(";");// No I18N
    		if(queryArr.length == 1 && (queryArr[0].startsWith("select ") || queryArr[0].startsWith("show "))) {// No I18N
    			queryFail = false;
    		}else {
    			queryFail = true;
    		}
    	}
    	return queryFail;
    }
    
    public static List<String> sslSupported() {
		// A new list is built on every call, so callers may modify it.
		List<String> sslMonitors = new ArrayList<>();
		sslMonitors.add("MsSQL");
		sslMonitors.add("MySQL");
		sslMonitors.add("Postgres");
		sslMonitors.add("Oracle");
		sslMonitors.add("DB2");
		sslMonitors.add("Kingbase");
		return sslMonitors;
	}
    
    public static List<String> restrictedQueries() {
		List<String> query = new ArrayList<>();
		query.add("CREATE");
		query.add("UPDATE");
		query.add("ALTER");
		query.add("DELETE");
		query.add("DROP");
		query.add("TRUNCATE");
		return query;
	}

	
	public static Properties getHostdetailsfromString(String existingDB) {
		Properties p= new Properties();
		try
		{
		// The expected layout is "type#mappedResourceID/host/port(username)" plus optional driver
		// options after ")". For "MySQL#1001/db1/3306(root)#mysqldriver" this gives host "db1",
		// port "3306", username "root", ID 1001 and type "MySQL". Host runs from the first "/" to
		// the last "/", so a host containing "/" is kept whole.
		p.setProperty("HostName", decodeExistingDBComponent(existingDB.substring(existingDB.indexOf("/")+1, existingDB.lastIndexOf("/"))));//No I18N
		p.setProperty("port", decodeExistingDBComponent(existingDB.substring(existingDB.lastIndexOf("/")+1,existingDB.indexOf("("))));//No I18N
		// Decoding runs before the replace, which collapses each doubled backslash into one.
		p.setProperty("username", decodeExistingDBComponent(existingDB.substring(existingDB.indexOf("(")+1,existingDB.indexOf(")"))).replace("\\\\", "\\"));//No I18N
		long mappedResourceID = Long.parseLong(existingDB.substring(existingDB.indexOf("#")+1,existingDB.indexOf("/")));//No I18N
		p.setProperty("mappedResourceID",String.valueOf(mappedResourceID ));//No I18N
		String dbType = existingDB.substring(0,existingDB.indexOf("#"));//No I18N
		p.setProperty("Database", dbType);//No I18N
		String password = QueryUtil.getPassword(dbType,mappedResourceID);
		p.setProperty("password", password);
		if("MsSQL".equalsIgnoreCase(dbType)) {
			// MsSQL options look like ")true#jtdsjdbcdriver": kerberos is the text between ")" and
			// the last "#", and drivertype is everything after that "#". With no "#" after ")",
			// the defaults below are used.
			boolean isAdditionalOptionsPresent = existingDB.lastIndexOf("#") > existingDB.indexOf(")");
			if(isAdditionalOptionsPresent) {
				p.setProperty("kerberos", existingDB.substring(existingDB.indexOf(")")+1,existingDB.lastIndexOf("#")));
				p.setProperty("drivertype", existingDB.substring(existingDB.lastIndexOf("#")+1));
			}else {
				p.setProperty("kerberos", "false");
				p.setProperty("drivertype", "jtdsjdbcdriver");
			}
		}else if("MySQL".equalsIgnoreCase(dbType)) {
			boolean isAdditionalOptionsPresent = existingDB.lastIndexOf("#") > existingDB.indexOf(")");
			if(isAdditionalOptionsPresent) {
				// The +2 skips both ")" and "#", so ")#mysqldriver" yields "mysqldriver". With no
				// options, no drivertype is set.
				p.setProperty("drivertype", existingDB.substring(existingDB.indexOf(")")+2,existingDB.length()));
			}
		}
		}catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("QueryUtil : Error while getting the required host details from the String, ExistingDB String ="+existingDB+", Message ="+ e.getMessage());
		}
		return p;
	}
	
	/**
	 * To decode the db component values while parsing the Host details
	 * 
	 */
	private static String decodeExistingDBComponent(String value){
		if(value ==null) {
			return "";
		}
		try{
			return URLDecoder.decode(value, "UTF-8");// No I18N			
		}catch (Exception ex) {
			return value;
		}
	}
    /**
     * Stores the given MySQL driver type in the existing database detail of the Query Monitor
     */
    public static void checkAndUpdateDriverTypeForMySQL(long mappedResId, String driverType){
    	ResultSet rs = null;
    	PreparedStatement ps = null;
    	try {
    		String baseid = "-1";
    		baseid = Constants.getTypeId("QueryMonitor");
    		String tableName = "AM_ARGS_"+baseid;
    		String existingDBDetail = "";

			String existingDBDetailQuery = "SELECT "+ DBQueryUtil.escapeDBColumn("ExistingDatabaseDetail") +" FROM "+ tableName +" WHERE "+DBQueryUtil.escapeDBColumn("mappedresourceid")+" = '"+mappedResId+"'";
			rs = AMConnectionPool.executeQueryStmt(existingDBDetailQuery);
			if(rs.next()){
				existingDBDetail = rs.getString(1);
				// If a driver suffix is already present, its name is swapped in place. Otherwise
				// "#driverType" is appended. No update is issued when no row matches.
				if(existingDBDetail.contains("#mariadbdriver") || existingDBDetail.contains("#mysqldriver")){
					if(!existingDBDetail.contains(driverType)){
						if(existingDBDetail.contains("mariadbdriver")) {
							existingDBDetail = existingDBDetail.replace("mariadbdriver", driverType);
						}
						else if(existingDBDetail.contains("mysqldriver")) {
							existingDBDetail = existingDBDetail.replace("mysqldriver", driverType);
						}
					}
				}
				else{
					existingDBDetail = existingDBDetail + "#" +driverType;
				}
				String updateExistingDBQuery = "UPDATE "+tableName+" set "+ DBQueryUtil.escapeDBColumn("ExistingDatabaseDetail")+" = ? WHERE "+DBQueryUtil.escapeDBColumn("mappedresourceid")+" = ?";

				ps = AMConnectionPool.getPreparedStatement(updateExistingDBQuery);
				ps.setString(1, existingDBDetail);
				ps.setString(2, String.valueOf(mappedResId));
				AMConnectionPool.executeUpdateStmt(ps);
	        }
    	} catch (Exception e) {
    			e.printStackTrace();
    			return;
    	} finally {
    		AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
       }
    }
    
    private static String getDriverTypeForResourceID(long mappedResourceID){
    	
    	String driverType = "";
    	ResultSet rs = null;
    	try {
    		Long typeID = AMSecurityUtil.parseLong(Constants.getTypeId("QueryMonitor"),false);
    		String driverTypeQuery = "SELECT " + DBQueryUtil.escapeDBColumn("mysqlDriverType") + " FROM AM_ARGS_"+typeID+" WHERE RESOURCEID = "+mappedResourceID;
    		rs = AMConnectionPool.executeQueryStmt(driverTypeQuery);
    		if (rs.next()) {
    			driverType = rs.getString(1);
            }
    		// Only an empty string triggers the fallback lookup. A null from the first query is
    		// returned as is.
    		if("".equals(driverType)) {
    			// The first result set is closed before the variable is reused, so only the second
    			// is left for the finally block.
    			AMConnectionPool.closeResultSet(rs);
    			rs = null;
    			driverTypeQuery = "SELECT DRIVERFORDBCONNECTION FROM AM_RESOURCECONFIG_EXT WHERE RESOURCEID = "+mappedResourceID;
    			rs = AMConnectionPool.executeQueryStmt(driverTypeQuery);
    			if (rs.next()) {
    				driverType = rs.getString(1);
                }
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}  finally {
			AMConnectionPool.closeResultSet(rs);
		}
    	return driverType;
    }
    

}
