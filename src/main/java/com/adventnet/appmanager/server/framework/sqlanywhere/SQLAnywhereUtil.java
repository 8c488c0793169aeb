/*
 * Collects monitoring data from a SAP SQL Anywhere server through the jConnect TDS driver and
 * renders it as one text block: key=value lines followed by three tables whose columns are
 * separated by a tab and a pipe. checkConnection opens the connection, times it and records the
 * outcome in the instance fields postProp and sqlanywhereData. getSQLAnywhereData takes that open
 * connection from its dbprops argument, calls getServerpropertyInfo for server-wide values, lists
 * the databases and closes the connection. It then opens one new connection per database and calls
 * getDBproperties and runs disk and connection queries on each. The connection time and the output
 * builder live in the instance, so checkConnection has to run before getSQLAnywhereData on the
 * same object.
 */
package com.adventnet.appmanager.server.framework.sqlanywhere;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBSocketConnection;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.iam.security.SecurityUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

public class SQLAnywhereUtil {
	public static HashMap<String, HashMap<String, String>> lastCollectionData = new HashMap<String, HashMap<String, String>>();
	/**
	 * Output builder shared by checkConnection and getSQLAnywhereData. It is never cleared, so
	 * every call on the same instance appends after what earlier calls wrote.
	 */
	StringBuilder sqlanywhereData =  new StringBuilder();
	/**
	 * Result of checkConnection; getSQLAnywhereData later reads its ConnectionTime entry from
	 * here.
	 */
	Properties postProp =  new Properties();
	String url = new String();
	/**
	 * Written as script_responsetime. It stays -1 when no ConnectionTime was recorded, for example
	 * after a failed checkConnection.
	 */
	long connectiontime = -1;
	/**
	 * Written as script_availability. It is "0" on the normal path and becomes "1" when no
	 * statement can be created, matching the value checkConnection writes on failure.
	 */
	String availability = "0";
	 	
	/**
	 * Opens a connection from the HostName, Port, UserName and Password entries of dbprops.
	 * Returns postProp with authentication set to passed or failed, sqlanywhereData holding any
	 * error lines, ConnectionTime in milliseconds on success, and the open Connection, which
	 * getSQLAnywhereData later closes.
	 */
	public Properties checkConnection(Properties dbprops) {
		Connection con = null;
		String result = "failed";
		try {
			DBSocketConnection dbCon = new DBSocketConnection();
			final String hostStr = dbprops.getProperty("HostName");
			String host = hostStr;
			// A colon marks an IPv6 literal, which the URL needs in brackets: fe80::1 becomes
			// [fe80::1], while a host name or IPv4 address stays unchanged.
			if (hostStr.indexOf(":") != -1) {
				host = "["+hostStr+"]";
			}
			
			Properties dbConProp = new Properties();
			String driverName = "com.sybase.jdbc4.jdbc.SybDriver";
			url = "jdbc:sybase:Tds:" + host + ":" + dbprops.getProperty("Port") + "?APPLICATIONNAME=ApplicationsManager";	
			AMLog.debug("[SQLAnywhereUtil : checkConnection] - URL for Connecting SQLAnywhere Server is :"+url+" with Username : "+dbprops.getProperty("UserName") + " for SQLAnywhere ResourceID :"+ dbprops.getProperty("resourceid"));
			dbConProp.setProperty("driverName", driverName);
			dbConProp.setProperty("url", url);
			dbConProp.setProperty("userName", dbprops.getProperty("UserName"));	
			dbConProp.setProperty("passWord", dbprops.getProperty("Password"));			
			// Only the connect call is timed; for example, a start of 1000 and an end of 1250
			// store ConnectionTime 250.
			long starttime = System.currentTimeMillis();
			con = dbCon.connect(dbConProp);
			if (con == null) {
				// DBSocketConnection gives no connection and no SQLException when the driver (SAP
				// jConnect) cannot be loaded
				throw new Exception(FormatUtil.getString("am.webclient.discovery.db2.nodriver.text"));
			}
			long endtime = System.currentTimeMillis();
			// This declares a local variable, so the field connectiontime is not set here;
			// getSQLAnywhereData reads the value back from postProp.
			long connectiontime = endtime - starttime;
			postProp.setProperty("ConnectionTime", Long.toString(connectiontime));
			result = "passed";
		} catch (Exception pe) {
			// The raw message is mapped to a localized hint by matching the text of the wrapped
			// cause: unknown host, bad port number, or a refused connection or failed login. Any
			// other message is HTML-encoded before it enters the output.
			String error = pe.getMessage();
			pe.printStackTrace();
			if (error.indexOf("java.net.UnknownHostException:") != -1)
				error = FormatUtil.getString("am.webclient.sqlanywhere.errmsg.validHost");
			else if (error.indexOf("java.lang.NumberFormatException:") != -1)
				error = FormatUtil.getString("am.webclient.sqlanywhere.errmsg.validPort");		
			else if ((error.indexOf("java.net.ConnectException:") != -1) || (error.indexOf("Login failed.") != -1))
				error = FormatUtil.getString("am.webclient.sqlanywhere.errmsg.validcredentials");
			else
				error = AMSecurityUtil.encodeHTML(error);
			// These three lines make the collection report the server as unavailable with this
			// error; the same text also goes into postProp under error.
			sqlanywhereData.append("script_availability=1 \n");
			sqlanywhereData.append("custom_dc_error_message=" + error + "\n");
			sqlanywhereData.append("custom_dc_error_code=error \n");
			postProp.setProperty("error", error);
			result = "failed";
			AMLog.debug("[SQLAnywhereUtil : checkConnection] - Error while creating Connection for the url : "+url+" with Username : "+dbprops.getProperty("UserName") + " is ::" + error + " for SQLAnywhere ResourceID :"+ dbprops.getProperty("resourceid"));
		} finally {
			try {
				if (con != null) {
					// The Connection is stored as an object value in the Properties table, so it
					// must be read back with get rather than getProperty, as getSQLAnywhereData
					// does.
					postProp.put("Connection", con);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		postProp.setProperty("authentication", result);
		postProp.setProperty("sqlanywhereData", sqlanywhereData.toString());
		return postProp;
	}
	
	
	/**
	 * Appends server-wide values to sqlanywhereData using the given statement, in two independent
	 * steps, so a failed version query does not stop the property step. resourceid only labels log
	 * lines.
	 */
	public void getServerpropertyInfo(StringBuilder  sqlanywhereData, Statement stmt,long resourceid, Properties dbprops) {
		ResultSet rs = null;
		Properties serverProperty = new Properties();
		try {
		    // Only the first column of the first row is used; an empty result writes
		    // sybaseVersion=NA.
		    rs = stmt.executeQuery("select @@version");
		    if(rs.next()) {
		        sqlanywhereData.append("sybaseVersion="+rs.getString(1)+"\n");
			} else {
		    sqlanywhereData.append("sybaseVersion="+"NA"+"\n");
			}
		} catch (Exception e) {
			AMLog.debug("[SQLAnywhereUtil : getServerpropertyInfo] - Some Problem in collecting sybaseVersion for SQLAnywhere ResourceID :"+resourceid);
			e.printStackTrace();
		}
		finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
		    // sa_eng_properties() returns one name/value row per property. Null values are stored
		    // as NA because Properties cannot hold a null value.
		    rs = stmt.executeQuery("select PropName, Value from sa_eng_properties()");
		    while(rs.next()) {
		    	if(null == rs.getString(2)) {
		    		serverProperty.setProperty(rs.getString(1), "NA");
		    	} else {
		    		serverProperty.setProperty(rs.getString(1), rs.getString(2));
		    	}
		    }
			// Absent numeric properties default to 0, but a present non-integer value such as NA
			// throws at its parseInt. The lines already appended stay and the rest of this block
			// is skipped: for example, CacheFileDirty=NA leaves only the two HTTP request counts.
			try 
			{
			    sqlanywhereData.append("httpNumActiveReq="+Integer.parseInt(serverProperty.getProperty("HttpNumActiveReq","0"))+"\n");
			    sqlanywhereData.append("httpsNumActiveReq="+Integer.parseInt(serverProperty.getProperty("HttpsNumActiveReq","0"))+"\n");
			    sqlanywhereData.append("cacheFileDirty="+Integer.parseInt(serverProperty.getProperty("CacheFileDirty","0"))+"\n");
			    sqlanywhereData.append("cachePinned="+Integer.parseInt(serverProperty.getProperty("CachePinned","0"))+"\n");
			    sqlanywhereData.append("cacheReplacements="+Integer.parseInt(serverProperty.getProperty("CacheReplacements","0"))+"\n");
			    sqlanywhereData.append("currentCacheSize="+Integer.parseInt(serverProperty.getProperty("CurrentCacheSize","0"))+"\n");
			    sqlanywhereData.append("maxCacheSize="+Integer.parseInt(serverProperty.getProperty("MaxCacheSize","0"))+"\n");
			    sqlanywhereData.append("mainHeapPages="+Integer.parseInt(serverProperty.getProperty("MainHeapPages","0"))+"\n");
			    sqlanywhereData.append("peakCacheSize="+Integer.parseInt(serverProperty.getProperty("PeakCacheSize","0"))+"\n");
			    sqlanywhereData.append("totalConnectionCount="+Integer.parseInt(serverProperty.getProperty("ConnCount" ,"0"))+"\n");
			    sqlanywhereData.append("httpNumConnections="+Integer.parseInt(serverProperty.getProperty("HttpNumConnections","0"))+"\n");
			    sqlanywhereData.append("httpsNumConnections="+Integer.parseInt(serverProperty.getProperty("HttpsNumConnections","0"))+"\n");
			    sqlanywhereData.append("httpNumSessions="+Integer.parseInt(serverProperty.getProperty("HttpNumSessions","0"))+"\n");
			    sqlanywhereData.append("licenseCount="+Integer.parseInt(serverProperty.getProperty("LicenseCount","0"))+"\n");
			    sqlanywhereData.append("unschReq="+Integer.parseInt(serverProperty.getProperty("UnschReq","0"))+"\n");
			} 
			catch(Exception conv) {
			AMLog.debug("[SQLAnywhereUtil : getServerpropertyInfo] - Some Problem in Integer convertion while collecting getServerpropertyInfo from sa_eng_properties() view for SQLAnywhere ResourceID :"+resourceid);
			conv.printStackTrace();
			}
		    // These string values are written even after a conversion failure above; an absent
		    // property is printed as null by string concatenation.
		    sqlanywhereData.append("serverName="+serverProperty.getProperty("ServerName")+"\n");
		    sqlanywhereData.append("serverLanguage="+serverProperty.getProperty("Language")+"\n");
		    sqlanywhereData.append("licenseType="+serverProperty.getProperty("LicenseType")+"\n");
		    sqlanywhereData.append("licensedCompany="+serverProperty.getProperty("LicensedCompany")+"\n");
		    sqlanywhereData.append("licensedUser="+serverProperty.getProperty("LicensedUser")+"\n");
		    sqlanywhereData.append("isNetworkServer="+serverProperty.getProperty("IsNetworkServer")+"\n");
		    
		    // drop the fractional seconds of the StartTime value
		    String startTime = serverProperty.getProperty("StartTime");
		    // Everything from the first dot on is dropped, such as a trailing .123. A StartTime
		    // that is absent or has no dot throws here, the outer catch logs it, and no startTime
		    // line is written.
		    int index = startTime.indexOf(".");
		    startTime = startTime.substring(0, index);
		    sqlanywhereData.append("startTime="+startTime+"\n");
		}
		catch(Exception e) {
			AMLog.debug("[SQLAnywhereUtil : getServerpropertyInfo] - Some Problem in collecting getServerpropertyInfo from sa_eng_properties() view for SQLAnywhere ResourceID :"+resourceid);
			e.printStackTrace();
		}
		finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * Appends the middle of a Databases table row for database number dbID: three counters, four
	 * mirroring states and the lock count, each followed by a tab and pipe, in the header order
	 * set in getSQLAnywhereData. The caller writes the name column before this and the size
	 * columns after it.
	 */
	public void getDBproperties(StringBuilder dbpropertiesData,Statement stmt,long resourceid,int dbID) {
		    ResultSet rs = null;
		    try{
		    	// dbID is an int read from sa_db_info(), so concatenating it into the SQL text
		    	// adds only digits.
		    	rs = stmt.executeQuery("select PropName, Value from sa_db_properties("+dbID+")");
		    	Properties dbproperty = new Properties();
		    	while(rs.next()) {
		    		if(null == rs.getString(2)) {
		    			// Null values become empty strings here, unlike getServerpropertyInfo,
		    			// which uses NA.
		    			dbproperty.setProperty(rs.getString(1), "");
		    		} else {
		    			dbproperty.setProperty(rs.getString(1), rs.getString(2));
		    		}
		    	}
		    	// parseInt on an empty string throws, so a null counter skips itself and the
		    	// counters after it in this row, while the mirror columns below are still written.
		    	try 
		    	{	                	
		    		dbpropertiesData.append(Integer.parseInt(dbproperty.getProperty("DiskRead" ,"0"))+"\t|");
		    		dbpropertiesData.append(Integer.parseInt(dbproperty.getProperty("DiskWrite" ,"0"))+"\t|");
		    		dbpropertiesData.append(Integer.parseInt(dbproperty.getProperty("ConnCount" ,"0"))+"\t|");
		    	} 
		    	catch(Exception conv) 
		    	{
		    		AMLog.debug("[SQLAnywhereUtil : getDBproperties] - Some Problem in Integer convertion while collecting getDBdetails from sa_db_properties("+dbID+") view for SQLAnywhere ResourceID :"+resourceid);
		    		conv.printStackTrace();
		    	}
		    	// Absent mirror properties are printed as null.
		    	dbpropertiesData.append(dbproperty.getProperty("MirrorMode")+"\t|");
		    	dbpropertiesData.append(dbproperty.getProperty("MirrorState")+"\t|");
		    	dbpropertiesData.append(dbproperty.getProperty("PartnerState")+"\t|");
		    	dbpropertiesData.append(dbproperty.getProperty("ArbiterState")+"\t|");
		    }
		    catch(Exception e) 
		    {
		    	AMLog.debug("[SQLAnywhereUtil : getDBproperties] - Problem in fetching the SQLAnywhere database details for a database, resourceid:"+resourceid);
		    	e.printStackTrace();
		    }
		    finally {
		    	try {
		    		if (rs != null) {
		    			rs.close();
		    		}
		    	} catch (Exception e) {
		    		e.printStackTrace();
		    	}
		    }
		    // The statement is reused once the previous result set is closed. The value -1 remains
		    // when the count query returns no row, and if the query fails no lock column is
		    // appended.
		    int locks = -1;
		    try {
		    	rs = stmt.executeQuery("SELECT COUNT(*) FROM sa_locks()");
		    	if (rs.next())
		    		locks = Integer.parseInt(rs.getString(1));
		    	dbpropertiesData.append(locks+"\t|");
		    } catch (Exception e) {
		    	AMLog.debug("[SQLAnywhereUtil : getDBproperties] - Problem in fetching the SQLAnywhere database lock count for a database, resourceid:"+resourceid);
		    	e.printStackTrace();
		    }
		    finally {
		    	try {
		    		if (rs != null) {
		    			rs.close();
		    		}
		    	} catch (Exception e) {
		    		e.printStackTrace();
		    	}
		    }
	}
	
	/**
	 * Returns the full collection text. dbprops must hold the open Connection under the key
	 * Connection, plus HostName, Port, UserName and Password. The first phase uses and then closes
	 * that connection; the second logs in again to each listed database.
	 */
	public String getSQLAnywhereData(long resourceid, Properties dbprops) {
		ResultSet rs = null;
		Statement stmt = null;
		double dbsize = 0.0;
		double dbfreesize = 0.0;
		ArrayList<String> databases= new ArrayList<String>();
		String url = null;
		Connection conn = null;
		StringBuilder dbpropertiesData = new StringBuilder();
		StringBuilder dbdetailsData = new StringBuilder();
		StringBuilder connectionData = new StringBuilder();
		// Each table is framed by start and end marker lines and has a header row; the data rows
		// appended later must follow these column orders.
		connectionData.append("<--table DB Connections starts-->\n");
		connectionData.append("connID\t|user\t|connhost\t|connName\t|commLink\t|lastRequest\t|blockedon\t|db\n");
		dbpropertiesData.append("<--table Databases starts-->\n");
		dbpropertiesData.append("DBname\t|DiskRead\t|DiskWrite\t|ConnCount\t|mirrorMode\t|mirrorState\t|partnerState\t|arbiterState\t|lockscount\t|DBsize\t|DBused\t|DBfree\n");
		dbdetailsData.append("<--table FileAndDBSpaceDetails starts-->\n");
		dbdetailsData.append("pKey\t|dbname\t|dbspace\t|disktotal\t|diskfree\t|filename\t|filesize\t|free\t|used\t|Display Name\n");
		// Maps each database alias to the number that getDBproperties passes to sa_db_properties.
		Hashtable < String, Integer > DBVsDBID = new Hashtable < String, Integer > ();
		try {
			// Without a Connection entry, conn is null and createStatement throws, which takes the
			// error branch below.
			conn =(Connection)dbprops.get("Connection");
			try 
			{
				stmt=conn.createStatement();
			}
			catch (Exception e) 
			{
				// Without a statement no data can be read: availability 1 and the error lines are
				// written and the method returns at once. The outer finally block still closes the
				// connection.
				availability = "1";
				sqlanywhereData.append("script_availability=" + availability + "\n");
				sqlanywhereData.append("script_message=" + FormatUtil.getString("am.webclient.sqlanywhere.errmsg.createStatement") + "\n");
				sqlanywhereData.append("script_code=error \n");
				sqlanywhereData.append("custom_dc_error_message=" + FormatUtil.getString("am.webclient.sqlanywhere.errmsg.createStatement") + "\n");
				sqlanywhereData.append("custom_dc_error_code=error \n");
				AMLog.debug("[SQLAnywhereUtil : getSQLAnywhereData] - DataCollection returned when caught in Exception for ID::" + resourceid + " ,url :: " + url + " with username :: " + dbprops.getProperty("UserName"));
				e.printStackTrace();
				return sqlanywhereData.toString();
			}
			sqlanywhereData.append("script_availability=" + availability + "\n");
			// connectiontime keeps -1 when checkConnection recorded no time on this instance.
			if (postProp != null && postProp.getProperty("ConnectionTime") != null) {
				connectiontime = Long.parseLong(postProp.getProperty("ConnectionTime").toString());
			} 
			else {
				AMLog.debug("[SQLAnywhereUtil : getSQLAnywhereData] - SQLAnywhere connectiontime null for SQLAnywhere ResourceID " + resourceid + " ,url :: " + url + " with username :: " + dbprops.getProperty("UserName"));
			}
			sqlanywhereData.append("script_responsetime=" + connectiontime + "\n");
			// server properties data
			getServerpropertyInfo(sqlanywhereData,stmt,resourceid,dbprops);
			// Lists the databases the server runs. Errors in this phase are only logged, so
			// databases keeps whatever was read before a failure, and the loop below handles just
			// those.
			rs = stmt.executeQuery("select alias,Number from sa_db_info()");
			while (rs.next()) {
				databases.add(rs.getString(1));
				DBVsDBID.put(rs.getString(1),rs.getInt(2));
			}

		} 
		catch(Exception e) 
		{
			AMLog.debug("[SQLAnywhereUtil : getSQLAnywhereData] - Problem in collecting data for SQLAnywhere ResourceID :"+resourceid+" ,url :: "+url+" with username :: "+dbprops.getProperty("UserName"));
		} 
		finally 
		{
			// The first connection is closed here in every case; the per-database phase below
			// opens its own connections.
			try 
			{
				if (rs != null) {
					rs.close();
				}
			} 
			catch (Exception e) 
			{
				AMLog.debug("[SQLAnywhereUtil : getSQLAnywhereData] - Problem in closing the resultset for SQLAnywhere ResourceID :"+resourceid+" ,url :: "+url+" with username :: "+dbprops.getProperty("UserName"));
			}
			try 
			{
				if (stmt != null) {
					stmt.close();
				}
			} 
			catch (Exception e) 
			{
				AMLog.debug("[SQLAnywhereUtil : getSQLAnywhereData] - Problem in closing the Statement for SQLAnywhere ResourceID :"+resourceid+" ,url :: "+url+" with username :: "+dbprops.getProperty("UserName"));
			}
			try 
			{
				if (conn != null) {
					conn.close();
				}
			} 
			catch (Exception e1) {
				AMLog.debug("[SQLAnywhereUtil : getSQLAnywhereData] - Problem in closing the connection for SQLAnywhere ResourceID :" + resourceid + " ,url :: " + url + " with username :: " + dbprops.getProperty("UserName"));

			}
		}
			
		// Collect properties, dbspace usage and connections of each database
		Connection conn1 = null;
		Statement stmt1 = null;
		ResultSet rs1 = null;
		DBSocketConnection connForEachDB = new DBSocketConnection();
		final String hostStr = dbprops.getProperty("HostName");
		String host = hostStr;
		// Same IPv6 bracketing as in checkConnection.
		if (hostStr.indexOf(":") != -1) {
			host = "["+hostStr+"]";
		}
		
		Properties dbConnProp = new Properties();
		String driverName = "com.sybase.jdbc4.jdbc.SybDriver";	      			      
		dbConnProp.setProperty("driverName", driverName);
		dbConnProp.setProperty("userName", dbprops.getProperty("UserName"));	
		dbConnProp.setProperty("passWord", dbprops.getProperty("Password"));
		double allocatedFileSize=0;
		double freeFileSize=0;
		String dbspace = null;
		try {
			int dbcount = databases.size();

			for(int ind=0;ind<dbcount;ind++){
				// The alias goes into the connection URL, so it must start with a letter, _, @ or
				// # and continue with at most 256 letters, digits, _, $, @ or #. Other names are
				// logged and skipped.
				if(databases.get(ind)!=null && SecurityUtil.matchPattern(databases.get(ind),"^[\\p{L}_@#][\\p{L}\\p{N}_$@#]{0,256}$"))
				{
					// The /alias part of the URL selects that database, so the per-database
					// queries below run against it.
					url = "jdbc:sybase:Tds:"+ host+":"+dbprops.getProperty("Port")+"/"+databases.get(ind)+"?APPLICATIONNAME=ApplicationsManager";
					dbConnProp.setProperty("url", url);
					try {
					// A null connection makes createStatement throw before anything is appended
					// for this database.
					conn1 = connForEachDB.connect(dbConnProp);						
					stmt1=conn1.createStatement();
					// Starts the Databases row with the name; getDBproperties adds the next eight
					// columns, and the size columns below close the row.
					dbpropertiesData.append(databases.get(ind)+"\t|");
					int DBID = DBVsDBID.get(databases.get(ind));
					getDBproperties(dbpropertiesData,stmt1,resourceid,DBID);
					// Returns one row per dbspace with six columns in this order: name, free disk
					// and total disk in whole MB, file size and free space in MB to two decimals
					// (pages times page size), and a file path chosen by the dbspace kind.
					rs1 = stmt1.executeQuery("select sa_disk_free_space.dbspace_name as name, " +
							"CAST (truncnum(sa_disk_free_space.free_space / (1024*1024),0) as BIGINT) AS freedisk, " +
							"CAST (truncnum(sa_disk_free_space.total_space / (1024*1024),0) as BIGINT) AS totaldisk, " +
							"truncnum(DB_EXTENDED_PROPERTY('FILESIZE',name) * PROPERTY('PAGESIZE') / (1024*1024),2) as filesize, " +
							"truncnum(DB_EXTENDED_PROPERTY('FREEPAGES',name) * PROPERTY('PAGESIZE') / (1024*1024),2) as freesize, " +
							"CASE name WHEN 'system' THEN DB_PROPERTY('FILE') " +
							"WHEN 'temporary' THEN DB_PROPERTY('TempFileName') " +
							"WHEN 'translog' THEN DB_PROPERTY('LogName') " +
							"WHEN 'translogmirror' THEN DB_PROPERTY('LogMirrorName') " +
							"ELSE (SELECT SYSFILE.file_name from SYSFILE where SYSFILE.dbspace_name = name) END AS file " +
							"FROM sa_disk_free_space()");
					while(rs1.next()){
						// pKey is the alias and the dbspace joined by one backslash, such as
						// demo\system. Total disk (column 3) is written before free disk (column
						// 2) to follow the header order.
						dbdetailsData.append(databases.get(ind)+"\\"+rs1.getString(1)+"\t|");
						dbdetailsData.append(databases.get(ind)+"\t|");
						dbspace = rs1.getString(1);
						dbdetailsData.append(dbspace+"\t|");
						dbdetailsData.append(rs1.getString(3)+"\t|");
						dbdetailsData.append(rs1.getString(2)+"\t|");
						dbdetailsData.append(rs1.getString(6)+"\t|");
						allocatedFileSize = Double.parseDouble(rs1.getString(4));
						dbdetailsData.append(allocatedFileSize+"\t|");
						freeFileSize = Double.parseDouble(rs1.getString(5));
						dbdetailsData.append(freeFileSize+"\t|");
						// Sums over all dbspaces of this database feed the DBsize, DBused and
						// DBfree columns.
						dbsize = dbsize+allocatedFileSize;
						dbfreesize = dbfreesize+freeFileSize;
						dbdetailsData.append(allocatedFileSize-freeFileSize);
						dbdetailsData.append("\t|");									
						dbdetailsData.append(dbspace);
						dbdetailsData.append("\n");																
					}
					// For example, dbspaces of 100.0 MB with 30.0 free and 20.0 MB with 5.0 free
					// give DBsize 120.0, DBused 85.0 and DBfree 35.0. The sums are then reset for
					// the next database.
					dbpropertiesData.append(dbsize+"\t|");
					dbpropertiesData.append((dbsize-dbfreesize)+"\t|");
					dbpropertiesData.append(dbfreesize+"\n");
					dbsize=0.0;
					dbfreesize=0.0;
					try {
						if (rs1 != null) {
							rs1.close();
						}
					} catch (Exception e) {
						AMLog.debug("[SQLAnywhereUtil : getSQLAnywhereData] - Problem in closing the resultset for SQLAnywhere ResourceID :"+resourceid+" ,url :: "+url+" with username :: "+dbprops.getProperty("UserName"));
					}
					
						int index = -1;
						String connhost = null;
						String connName = null;
						// Joins each connection with its AppInfo and BlockedOn rows from
						// sa_conn_properties(), giving one row per connection that carries both
						// values.
						rs1 = stmt1.executeQuery("select t1.number, t1.userid, t2.value as host, t1.name, t1.CommLink, t1.ReqType, t3.value as blockedon from sa_conn_info() as t1 JOIN sa_conn_properties() as t2 on t1.number=t2.number JOIN sa_conn_properties() as t3 on t1.number=t3.number where t3.PropName = 'BlockedOn' AND t2.PropName = 'AppInfo'");

						while (rs1.next()) {
							connName = rs1.getString(4);
							// Connections whose name contains this package string are left out of
							// the table.
							if(connName.indexOf("com.adventnet.appmanager.util") == -1) {
							connectionData.append(Integer.parseInt(rs1.getString(1))+"\t|");
							connectionData.append(rs1.getString(2)+"\t|");
							connhost=rs1.getString(3);

							// AppInfo is a semicolon-separated list, and the part containing HOST
							// supplies the text after its =, so HOST=ws1;PID=42 gives ws1. Without
							// such a part, the whole AppInfo text is written.
							String arr[]=connhost.split(";");
							for(String str:arr)
							{
								if(str.indexOf("HOST") !=-1)
								{
									index=str.indexOf("=");
									connhost=str.substring(index+1,str.length());                                  
								}
							}
							connectionData.append(connhost+"\t|");
							connectionData.append(connName+"\t|");
							connectionData.append(rs1.getString(5)+"\t|");
							connectionData.append(rs1.getString(6)+"\t|");
							// A BlockedOn of 0 is written as an empty column; any other value is
							// written as it is.
							int blockedOn = Integer.parseInt(rs1.getString(7));
							if (blockedOn == 0)
								connectionData.append("\t|");
							else
								connectionData.append(String.valueOf(blockedOn)+"\t|");
							// The last column names the database whose connection produced the
							// row.
							connectionData.append(databases.get(ind)+"\n");
						}
						}	
					} 
					catch(Exception e) 
					{
						// A failure drops the remaining rows of this database only. The finally
						// block below still closes its statement and connection.
						AMLog.debug("[SQLAnywhereUtil : getSQLAnywhereData] - Error while collecting Connection info for the url : " + url + " with Username : " + dbprops.getProperty("UserName") + "for SQLAnywhere ResourceID :" + resourceid);
						e.printStackTrace();
					}
					finally 
					{
						try 
						{
							if (rs1 != null) {
								rs1.close();
							}
						} catch (Exception e) 
						{
							AMLog.debug("[SQLAnywhereUtil : getSQLAnywhereData] - Problem in closing the ResultSet for SQLAnywhere ResourceID :" + resourceid + " ,url :: " + url + " with username :: " + dbprops.getProperty("UserName"));

						}
						try 
						{
							if (stmt1 != null) 
							{
								stmt1.close();
							}
						} 
						catch (Exception e) 
						{
							AMLog.debug("[SQLAnywhereUtil : getSQLAnywhereData] - Problem in closing the Statement for SQLAnywhere ResourceID :"+resourceid+" ,url :: "+url+" with username :: "+dbprops.getProperty("UserName"));
						}
						try 
						{
							if (conn1 != null) 
							{
								conn1.close();
							}
						} 
						catch (Exception e1) 
						{
							AMLog.debug("[SQLAnywhereUtil : getSQLAnywhereData] - Problem in closing the connection for SQLAnywhere ResourceID :"+resourceid+" ,url :: "+url+" with username :: "+dbprops.getProperty("UserName"));
						}
					}
				}
				else
				{
					AMLog.debug("[SQLAnywhereUtil : getSQLAnywhereData] - Database name "+databases.get(ind)+" is not valid as it failed the regex validation");
				}
			}
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}
		// Whenever the method gets here, all three tables are appended with their end markers in
		// this fixed order, even if collection failed part way.
		dbdetailsData.append("<--table FileAndDBSpaceDetails ends-->\n");
		dbpropertiesData.append("<--table Databases ends-->\n");
		connectionData.append("<--table DB Connections ends-->\n");
		sqlanywhereData.append(dbpropertiesData);
		sqlanywhereData.append(dbdetailsData);
		sqlanywhereData.append(connectionData);
		return sqlanywhereData.toString();
	}    
}
