package com.adventnet.appmanager.server.framework.QueryMonitor;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.ibm.as400.access.AS400JDBCDriver;
import com.calvodex.appmanager.pgsql.PgSQLUtil;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Helpers for query monitors: checks which database a connection really reaches, reads SSL
 * settings, opens DB2 for iSeries connections and creates the managed objects behind monitored
 * table rows.
 */
public class QueryUtil {
     /**
      * Resource IDs whose connections are opened with multiSubnetFailover set; it is static, so it
      * is shared by every caller in the JVM.
      */
     private static ArrayList<Long> multiSubnetSQLQueryMonitor = new ArrayList<Long>();
	 
	 /**
	  * A resourceID of -1 never matches the list, so in that case the mapped resource ID is always
	  * written under "id".
	  */
	 private static void checkAndUpdateMultiSubnetInfo(Properties p,long multiSubnetSQLMappedResourceID,long resourceID){
		if(resourceID!=-1 && multiSubnetSQLQueryMonitor.contains(resourceID)){
			p.put("multiSubnetFailover","true");
		}else{
			p.put("id",String.valueOf(multiSubnetSQLMappedResourceID));
		}
	}
	
    /**
     * Returns true when the connected server is not the requested type: a Kingbase server for
     * "Postgres" or a Postgres server for "Kingbase". In that case status is marked failed and the
     * connection is closed. A match, or any exception during the check, returns false and leaves
     * the connection open.
     */
    private static boolean isProperKingbaseOrPostgresConnection(Connection con, Properties status, String type) {
        Statement stmt = null;
       try {
           PgSQLUtil putil = new PgSQLUtil();
            stmt = con.createStatement();
            boolean isKingbaseDB = putil.isKingBaseDB(stmt, 0L);
           if ((isKingbaseDB && type.equalsIgnoreCase("Postgres")) || (!isKingbaseDB && type.equalsIgnoreCase("Kingbase"))) {
               status.setProperty("authentication", "failed");
                // The message names the type the server actually is, not the type that was asked
                // for.
                String errorString = isKingbaseDB ?
                       FormatUtil.getString("am.webclient.postgres.notvaliddb.text") :
                       FormatUtil.getString("am.webclient.kingbase.notvaliddb.text");
               status.setProperty("error", errorString);
                try {
                    if (con != null) {
                        con.close();
                    }
               } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
       } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
           } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;

    }
	/**
	 * Returns the SSLEnabled value as a string, or "false" when no row is found or the lookup
	 * throws.
	 */
	private static String getSSLStatus(String monType,long mappedResourceID){    	
    	String query = "";
    	String monitorType = "";
    	String sc = DBQueryUtil.getSpecialCharToAppend();
    	ResultSet result = null;
    	// A query monitor resource reads its own authentication table, whatever monType says.
    	if(isQueryMonitor(Long.toString(mappedResourceID))) {
    		monitorType = "QueryMonitor";
    	} else {
    		monitorType = getconcernedMonitorType(monType);
    	}
        String monitorTable = DataCollectionControllerUtil.getAuthenticationTableName (monitorType);
    	try {
    		if("QueryMonitor".equals(monitorType) || "Postgres".equals(monType) || "Oracle".equals(monType) || "Kingbase".equals(monType)) {
    			// sc goes on both sides of the column name so the label read back is SSLEnabled in
    			// this branch too.
    			query = "select "+sc+"SSLEnabled"+sc+" from "+monitorTable+" where ResourceID="+mappedResourceID;	
    		} else if(("MsSQL").equals(monType) || ("MySQL").equals(monType) ||("DB2").equals(monType) ){
        		// SSLENCRYPTION is aliased to SSLEnabled so both branches read the same column
        		// label. No query is built for any other monType.
        		query = "select SSLENCRYPTION as "+sc+"SSLEnabled"+sc+" from AM_RESOURCECONFIG_EXT where RESOURCEID="+mappedResourceID;	
    		}
    		result = AMConnectionPool.executeQueryStmt(query);
    		if(result.next()) {
    			return result.getString("SSLEnabled");
    		}
    		return "false";
    	}catch(Exception exe){
    		exe.printStackTrace();
            AMLog.debug("Query Util : Error while getting SSLStatus for Monitor type ="+ monType +", mappedResourceID = "+ mappedResourceID +", Error =" + exe.getMessage());
    		return "false";
    	}finally{
    		AMConnectionPool.closeResultSet(result);
    	}
    }
	
	public static Connection getAS400Connection (String hostname, String username, String password, String url){
		try{
			// A failure to register the driver is only logged; the connection attempt still goes
			// ahead.
			DriverManager.registerDriver(new AS400JDBCDriver());
		}catch(Exception e){
			AMLog.debug("DB2 for iSeries Query Monitor : Unable to load IBM Toolbox for Java JDBC driver");
		}
		
		Connection connection = null;
		try{
			// A non-blank URL wins and is used on its own, without the username or password.
			if(url != null && (!url.trim().isEmpty())) {
				connection = DriverManager.getConnection(url);
				return connection;
			} else {
			// The username must be 1 to 1024 letters, digits or the listed punctuation; anything
			// else returns null before a connection is tried.
			if (!SecurityUtil.matchPattern(username, "^[\\p{L}\\p{N}\\`\\~\\!\\@\\#\\$\\%\\^\\*\\(\\)\\-\\_\\=\\+\\ \\{\\[\\}\\]\\|\\\\\\:\\'\\\"\\<\\,\\>\\.\\?\\/]{1,1024}$")) {
                    AMLog.debug("DB2 for iSeries Query Monitor : username failed validation");
                    return null;
                }
			// prompt=false keeps the Toolbox from opening a sign-on prompt, so bad credentials
			// raise an exception instead.
			String builtUrl = "jdbc:as400://" + hostname + ";prompt=false;errors=full;";
			connection = DriverManager.getConnection(builtUrl, username, password);
			}
			return connection;
		}catch(Exception e){
			AMLog.debug(
							"DB2 for iSeries Query Monitor : Unable to get DriverManager Connection."
									+ "For the  user:" + username
									+ " while connecting " + hostname);
		}
		
		return connection;
	}

    /**
     * Arguments: DBType Hostname Port Username [Password] DatabaseName. With five arguments the
     * password is empty. The connection is tried once with the hostname and once with its resolved
     * IP.
     */
    public static void main (String[] args){
        Properties dbParam = new Properties();
        String hostname = args.length > 1 ? args[1] : "";
        String ip = "";
        if (args.length < 5) {
           System.out.println("Usage : <Script Name> DBType Hostname Port Username Password DatabaseName \n");
            System.exit(0);
       }
       if (args.length == 5) {
            dbParam.setProperty("Database", args[0]);
            dbParam.setProperty("HostName", hostname);
            dbParam.setProperty("Port", args[2]);
            dbParam.setProperty("Username", args[3]);
            dbParam.setProperty("Database Name", args[4]);
            dbParam.setProperty("Password", "");
        }
       else if (args.length == 6) {
            dbParam.setProperty("Database", args[0]);
            dbParam.setProperty("HostName", hostname);
            dbParam.setProperty("Port", args[2]);
            dbParam.setProperty("Username", args[3]);
            dbParam.setProperty("Password", args[4]);
            dbParam.setProperty("Database Name", args[5]);
        }
       dbParam.setProperty("fromMain", "true");
       Properties dbStatus = QueryUtil.getConnection(dbParam);
        if(dbStatus.size() > 0 && dbStatus != null && (dbStatus.getProperty("authentication").equals("passed"))) {
            System.out.println("\n Connection for database "+""+args[0]+" using hostname "+""+ args[1] +" and port number "+""+args[2]);
        }

       System.out.println("============================================================================================================");
        System.out.println("                                Trying to connect using IP address");
        System.out.println("============================================================================================================");

       try{
            ip = InetAddress.getByName(hostname).getHostAddress();
       }
       catch(Exception e){
            System.out.println("\n Problem in getting ip address for the host "+""+hostname+" \n");
            e.printStackTrace();
        }

       // If name resolution failed, ip is still empty and the second attempt uses an empty host.
       dbParam.setProperty("HostName", ip);  
        dbStatus = QueryUtil.getConnection(dbParam);
        if(dbStatus.size() > 0 && dbStatus != null && (dbStatus.getProperty("authentication").equals("passed"))) {
            System.out.println("\n Connection for database "+""+args[0]+" using IP "+""+ip +" and port number "+""+args[2]);
        }
    }

    /**
     * Returns the resource ID of the managed object for one table row, creating it and its
     * mappings when none exists. Returns -1 if an error occurs before the object is created.
     */
    public static int getRowResid(String mocontainer , String tablename , int scriptid , int table_healthid,int tableid){
       int rowresid = -1;
        boolean isRowidExists = true;
        AMConnectionPool.getInstance();
        PreparedStatement ps=null;
        ResultSet rs=null;
        String tempId = null;
        try{
            // For long query text, an existing ROWID for the full text and script is reused, but
            // only while that ID still resolves to a resource name.
            if(mocontainer.length() > 1960){
                ps = AMConnectionPool.getPreparedStatement("SELECT ROWID FROM AM_QUERY_EXETIME_MAPPER WHERE QUERY=? AND RESOURCEID="+scriptid);
                ps.setString(1, mocontainer);
                rs = ps.executeQuery();
                if(rs.next()){
                    tempId = DBUtil.getResourceNameFromId(String.valueOf(rs.getInt("ROWID"))) != null ? String.valueOf(rs.getInt("ROWID")) : null;
                }
                if(tempId != null){
                    return Integer.parseInt(tempId);
                }else{
                    // No usable ROWID was found, so a new managed object is created even if the
                    // name lookup below matches.
                    isRowidExists = false;
                }
               // The name is built from the first 1960 characters. Example: table "T", script 42
               // and 2000 characters of text give "T_" + 1960 characters + "_42", 1965 in all.
               mocontainer = mocontainer.substring(0,1960);
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }
            String mo_name = tablename+"_"+mocontainer+"_"+scriptid;
            // Control characters are stripped so the stored name matches on the next lookup.
            mo_name = mo_name.replaceAll("[\\p{Cntrl}]","");
            System.out.println("the mo_name:"+mo_name);
            ps = AMConnectionPool.getConnection().prepareStatement("SELECT RESOURCEID FROM AM_ManagedObject Where RESOURCENAME=?");
            ps.setString(1,mo_name);
            rs = ps.executeQuery();
            if(rs.next() && isRowidExists){
                rowresid =rs.getInt(1);
                System.out.println("the rowresid:"+rowresid);
            }else{
                //to get ManagedObjectDao Object
               AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
                //Creating ManagedObjectEntry for row
               AMManagedObject ammo = new AMManagedObject();
                String rowresourcetype = "QueryMonitor_"+tablename+"_ROW";
                ammo.setType(rowresourcetype);
                // The display name is capped at 100 characters; the resource name keeps the full
                // mo_name.
                if(mocontainer.length()>100){
					mocontainer = mocontainer.substring(0, 100);
				}
                ammo.setDISPLAYNAME(mocontainer);
                mocontainer = tablename+"_"+mocontainer+"_"+scriptid;
                ammo.setRESOURCENAME(mo_name);
                ammo.setDESCRIPTION("Script Table  Monitoring: for " + mocontainer);
                dao.create(ammo);
                rowresid = ammo.getRESOURCEID();

               // Links the new row to its script and table, then to its parent script.
               rowEntry(scriptid,tableid,rowresid);

               try{
                   AMConnectionPool.getInstance();
                    Statement toinsert = AMConnectionPool.getConnection().createStatement();
                    DBUtil.insertParentChildMapper(scriptid , rowresid);
                    new AMAttributesDependencyAdder();
                    // These RCA entries map the row's attributes to the table health ID and its
                    // rules. They are added only when RCA is enabled.
                    if(FaultUtil.isRCAEnabled()){
                        String rcamapperentry = "insert into AM_RCAMAPPER values (" + rowresid + "," + table_healthid + "," + rowresid + "," + "5005" + ")";
                        String rcamapperentry1 = "insert into AM_RCAMAPPER values (" + rowresid + "," + table_healthid + "," + rowresid + "," + "5004" + ")";
                        String rcamapperentry2 = "insert into AM_RCAMAPPER values (" + rowresid + "," + table_healthid + "," + rowresid + "," + "5003" + ")";
                        String rcamapperentry3 = "insert into AM_RCAMAPPER values (" + rowresid + "," + table_healthid + "," + rowresid + "," + "6050" + ")";
                        String rcamapperentry4 = "insert into AM_RCAMAPPER values (" + rowresid + "," + table_healthid + "," + rowresid + "," + "6051" + ")";
                        System.out.println("the rcamapperentry:"+rcamapperentry);
                        System.out.println("the rcamapperentry1:"+rcamapperentry1);
                        System.out.println("the rcamapperentry2:"+rcamapperentry2);
                        toinsert.addBatch(rcamapperentry);
                        toinsert.addBatch(rcamapperentry1);
                        toinsert.addBatch(rcamapperentry2);
                        toinsert.addBatch(rcamapperentry3);
                        toinsert.addBatch(rcamapperentry4);

                       String rcarulesmapper = "insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values(" + rowresid + "," + "5003,1)";
                        String rcarulesmapper1 = "insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values(" + rowresid + "," + "5004,1)";
                        String rcarulesmapper2 = "insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values(" + rowresid + "," + "5005,1)";
                        String rcarulesmapper3 = "insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values(" + rowresid + "," + "6050,1)";
                        String rcarulesmapper4 = "insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values(" + rowresid + "," + "5006,1)";
                        String rcarulesmapper5 = "insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values(" + rowresid + "," + "6051,1)";
                        System.out.println("the rcarulesmapper:"+rcarulesmapper);
                        System.out.println("the rcarulesmapper1:"+rcarulesmapper1);
                        System.out.println("the rcarulesmapper2:"+rcarulesmapper2);
                        System.out.println("the rcarulesmapper3:"+rcarulesmapper3);
                        toinsert.addBatch(rcarulesmapper);
                        toinsert.addBatch(rcarulesmapper1);
                        toinsert.addBatch(rcarulesmapper2);
                        toinsert.addBatch(rcarulesmapper3);
                        toinsert.addBatch(rcarulesmapper4);
                        toinsert.addBatch(rcarulesmapper5);
                    }
                    try{
                        // This entry is batched whether or not RCA is enabled.
                        String rca2 = "insert into AM_RCAMAPPER values(" + scriptid + "," + 5001 + "," + rowresid + "," + 5006 + ")";
                        System.out.println("the rca2:"+rca2);
                        toinsert.addBatch(rca2);
                   }catch(Exception e){}
                   // All batched inserts run together. A failure here is only logged, and the
                   // row's resource ID is still returned even though the object already exists.
                   toinsert.executeBatch();
                    toinsert.close();
               }catch(Exception exc){
                  exc.printStackTrace();
                }
           }
       }catch(Exception exc){
           exc.printStackTrace();
        }
        finally{
            try{
                AMConnectionPool.closeStatement(rs);
                if(ps!=null){
                    ps.close();
                }
           } catch(Exception ex){
               ex.printStackTrace();
            }
        }
        return rowresid;

    }
	/**
	 * Values are positional: resource, table, row. A failed insert is only logged.
	 */
	public static void rowEntry(int resourceid,int tableid,int rowid){
    	try{
    		AMConnectionPool.getInstance();
    		String qry = "insert into AM_TABLE_ROWS values("+resourceid+","+tableid+","+rowid+")";
    		AMConnectionPool.executeUpdateStmt(qry);
    	}catch(Exception exc){
    		exc.printStackTrace();
    	}
    }
	/**
	 * Delegates with null, false and an empty string for the extra arguments.
	 */
	public static boolean insertQryAttributes(Properties dbData, int resourceid, int baseid, Connection con){
		return QueryUtil.insertQryAttributes(dbData, resourceid, baseid, con, null, false, "");
	}
}
