/*
 * Registers, checks and removes SQL Server monitors for the data collection framework, and also
 * serves as a command-line connectivity diagnostic. ScheduleDataCollection waits until the
 * framework has a collect-data record and a resource id for the monitor name, stores credentials
 * through updateCredentials, creates the per-resource history tables and then schedules polling.
 * CheckAuthentication opens a test connection with either the jTDS or the Microsoft JDBC driver
 * and reports pass or fail in a Properties. deleteDataCollection removes every row, table, cache
 * entry and managed object tied to a resource id and its child monitors. State is shared through
 * static collections: DBUtil.multiSubnetEnabledResids is filled by ScheduleDataCollection and read
 * by CheckAuthentication, and the AMResourceConfigUtil maps are filled by updateCredentials and
 * cleared by deleteDataCollection.
 */
package com.adventnet.appmanager.server.mssql.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.server.framework.datacollection.AMDCInf;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.util.AMResourceConfigUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBServersCommonUtil;
import com.adventnet.appmanager.util.DBSocketConnection;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FIPSUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ReportUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.nms.appln.mssql.discovery.server.MssqlDiscovery;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.google.common.net.InetAddresses;
import com.calvodex.appmanager.mssql.MSSQLConnectivityException;
import com.calvodex.appmanager.mssql.MSSQLUtil;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/**
 * Implements AMDCInf, so the framework calls these instance methods by monitor type; the class
 * holds no instance fields, and all state it touches lives in static collections of other classes
 * or in the database.
 */
public class ScheduleMsSQLDataCollection implements AMDCInf
{
	/**
	 * Class loaded reflectively by CheckAuthentication when the driver type resolves to jTDS,
	 * which is also the fallback for any unknown driver type there.
	 */
	private static final String JTDSJDBC_DRIVER_CLASS = "net.sourceforge.jtds.jdbc.Driver";

	/**
	 * Class loaded reflectively by CheckAuthentication when the driver type is the Microsoft one;
	 * main loads the same class by its literal name.
	 */
	private static final String MICROSOFTJDBC_DRIVER_CLASS = "com.microsoft.sqlserver.jdbc.SQLServerDriver";

	/**
	 * Driver type values are compared after toLowerCase() and used inside a regex alternation, so
	 * both constants must stay lowercase and free of regex metacharacters.
	 */
	private static final String MICROSOFTJDBC_DRIVER_TYPE = "microsoftjdbcdriver";

	/**
	 * Stored in AM_RESOURCECONFIG_EXT.DRIVERFORDBCONNECTION by updateCredentials when the caller
	 * asks for jTDS.
	 */
	private static final String JTDSJDBC_DRIVER_TYPE = "jtdsjdbcdriver";

	/**
	 * Starts collection for one monitor: returns true once collection is scheduled or once a
	 * credentials-only update succeeds, and false on any failure inside the try block, which is
	 * logged with the resolved id (0 if the id was never resolved).
	 */
	@Override
	public boolean ScheduleDataCollection(Properties p) {
        // Parsed before the try block, so a missing or non-numeric pollinterval throws
        // NumberFormatException to the caller instead of producing a false result.
        int poll = Integer.parseInt(p.getProperty("pollinterval"));
        String name = p.getProperty("name");
        ApplnDataCollectionAPI api = (ApplnDataCollectionAPI)NmsUtil.getAPI("ApplnDataCollectionAPI");
        CollectData col = null;
        long resID = 0L;
        try {
            // With updateOnlyCredentials=true only the stored credentials change; nothing is
            // scheduled and no tables are created, and the result of updateCredentials is returned
            // as is.
            boolean updateOnlyCredentials = Boolean.parseBoolean(p.getProperty("updateOnlyCredentials", "false"));
            if (updateOnlyCredentials) {
                return this.updateCredentials(p);
            }else {
                // Polls every 200 ms until the framework returns a record for this name; a lookup
                // that throws counts the same as "not yet registered", and the loop has no upper
                // bound on how long it waits.
                while (col == null) {
                    try{
                        col = api.getCollectData(name, "MSSQL");
                    }catch (Exception e){
                        //do nothing
                    }
                    Thread.sleep(200);
                }
                // Hands the parsed poll interval for this name and type to the handler before the
                // resource id is read.
                AMDataCollectionHandler.getInstance().updateCollectData(name, "MSSQL", poll, true);
                // The returned instance is discarded; only the singleton's initialization matters
                // before the static executeUpdateStmt calls below.
                AMConnectionPool.getInstance();
                ResourceConfig res = (ResourceConfig)api.getCollectData(name, "MSSQL");
                // A resource id of -1 means the record exists but has no id yet, so the record is
                // fetched again every 200 ms until a real id appears.
                while (res.getresourceID() == -1) {
                    Thread.sleep(200);
                    res = (ResourceConfig)api.getCollectData(name, "MSSQL");
                }
                resID = Long.valueOf(res.getresourceID());
                // The resolved id is written back into p because updateCredentials parses p's "id"
                // property; this must happen before the call at the next step or that parse fails.
                p.setProperty("id", String.valueOf(resID));

                // Adds the id to the shared multi-subnet set only once; CheckAuthentication later
                // reads this set to add multiSubnetFailover=true to connection properties for the
                // same id.
                if("true".equals(p.getProperty("multiSubnetFailover")) && !DBUtil.multiSubnetEnabledResids.contains(resID)) {
                    DBUtil.multiSubnetEnabledResids.add(resID);
                    AMLog.logMsSQLMonitorDebug("MSSQL[" + resID + "]::ScheduleDataCollection()::Registered as a multi subnet monitor." + " MSSQL MultiSubnet Enabled ResourceIds ::" + DBUtil.multiSubnetEnabledResids);
                }

                // The boolean result is ignored here; a credential write failure is only logged
                // inside updateCredentials and scheduling continues.
                this.updateCredentials(p);
                // Marks the managed object with DCSTARTED=2 once credentials are stored and before
                // the per-resource tables are prepared.
                AMConnectionPool.executeUpdateStmt("update AM_ManagedObject set DCSTARTED=2 where RESOURCEID='" + resID + "'");

                // Per-resource tables carry the id as a name suffix and are created only when
                // missing, so a repeated scheduling call for the same id keeps existing rows;
                // deleteDataCollection drops them by the same names.
                if (!DBUtil.isTableExists("AM_MSSQL_REPLAGENTHISTORY_" + resID)) {
                    try {
                        if (DBQueryUtil.isMssql()) {
                            // On an MSSQL backend the time column is DATETIME and LASTACTION is
                            // NVARCHAR; the other branch uses TIMESTAMP and VARCHAR for the same
                            // layout and primary key.
                            AMConnectionPool.executeUpdateStmt("CREATE TABLE AM_MSSQL_REPLAGENTHISTORY_" + resID + "(RESOURCEID BIGINT NOT NULL,AGENTID BIGINT NOT NULL,LASTSTARTTIME DATETIME,STATUS VARCHAR(20),DURATION INT,LASTACTION NVARCHAR(1024),TIMESTAMP VARCHAR(100),LASTSTARTTIMEINMILLIS BIGINT NOT NULL DEFAULT 0,PRIMARY KEY(RESOURCEID, AGENTID, TIMESTAMP))");
                        } else {
                            AMConnectionPool.executeUpdateStmt("CREATE TABLE AM_MSSQL_REPLAGENTHISTORY_" + resID + "(RESOURCEID BIGINT NOT NULL,AGENTID BIGINT NOT NULL,LASTSTARTTIME TIMESTAMP,STATUS VARCHAR(20),DURATION INT,LASTACTION VARCHAR(1024),TIMESTAMP VARCHAR(100),LASTSTARTTIMEINMILLIS BIGINT NOT NULL DEFAULT 0,PRIMARY KEY(RESOURCEID, AGENTID, TIMESTAMP))");
                        }
                        // Registers the new table for periodic cleanup on LASTSTARTTIMEINMILLIS;
                        // since it shares the try with CREATE TABLE, a failed create skips this
                        // insert and the failure is only logged.
                        AMConnectionPool.executeUpdateStmt("insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ('" + DBQueryUtil.getIncrementedID("ID", "AM_DataCleanupInfo") + "','AM_MSSQL_REPLAGENTHISTORY_" + resID + "','LASTSTARTTIMEINMILLIS','0','NotExecuted','1','1','" + ReportUtil.checkreplAgentHistoryScheduleInterval() + "',null)");
                    }
                    catch (Exception ex) {
                        AMLog.logMsSQLMonitorError("MSSQL["+resID+"]::ScheduleDatacollection():: Query failed for AM_MSSQL_REPLAGENTHISTORY_"+resID, ex);
                    }
                }
                // Session snapshots differ per backend: MSSQL uses NCHAR/NVARCHAR(max) with a '-'
                // default for QUERYTEXT, PostgreSQL uses VARCHAR/TEXT with the same default, and
                // any other backend has a nullable TEXT without a default.
                if (!DBUtil.isTableExists("AM_SESSIONDETAILS_" + resID)) {
                    try {
                        if (DBQueryUtil.isMssql()) {
                            AMConnectionPool.executeUpdateStmt("CREATE TABLE AM_SESSIONDETAILS_" + resID + " (RESOURCEID BIGINT NOT NULL,PID INTEGER NOT NULL,STATUS NCHAR(30),USERNAME NVARCHAR(128),HOST NCHAR(128),PROGRAM NCHAR(128),MEMUSAGE FLOAT,CPUTIME FLOAT,IO BIGINT,BLOCKED INTEGER ,DBNAME NVARCHAR(128),COMMANDNAME NCHAR(52),LASTBATCH VARCHAR(25),LOGINTIME VARCHAR(25),NETLIBRARY NCHAR(12),COLLECTIONTIME BIGINT NOT NULL,QUERYTEXT NVARCHAR(max) NOT NULL DEFAULT '-',WAITTIME BIGINT,LASTWAITTYPE NCHAR(32),WAITRESOURCE NCHAR(256))");
                        } else if (DBQueryUtil.isPgsql()) {
                            AMConnectionPool.executeUpdateStmt("CREATE TABLE AM_SESSIONDETAILS_" + resID + " (RESOURCEID BIGINT NOT NULL,PID INTEGER NOT NULL,STATUS VARCHAR(30),USERNAME VARCHAR(128),HOST VARCHAR(128),PROGRAM VARCHAR(128),MEMUSAGE FLOAT,CPUTIME FLOAT,IO BIGINT,BLOCKED INTEGER,DBNAME VARCHAR(128),COMMANDNAME VARCHAR(52),LASTBATCH VARCHAR(25),LOGINTIME VARCHAR(25),NETLIBRARY VARCHAR(12),COLLECTIONTIME BIGINT NOT NULL,QUERYTEXT TEXT NOT NULL DEFAULT '-',WAITTIME BIGINT,LASTWAITTYPE VARCHAR(32),WAITRESOURCE VARCHAR(256))");
                        } else {
                            AMConnectionPool.executeUpdateStmt("CREATE TABLE AM_SESSIONDETAILS_" + resID + " (RESOURCEID BIGINT NOT NULL,PID INTEGER NOT NULL,STATUS VARCHAR(30),USERNAME VARCHAR(128),HOST VARCHAR(128),PROGRAM VARCHAR(128),MEMUSAGE FLOAT,CPUTIME FLOAT,IO BIGINT,BLOCKED INTEGER,DBNAME VARCHAR(128),COMMANDNAME VARCHAR(52),LASTBATCH VARCHAR(25),LOGINTIME VARCHAR(25),NETLIBRARY VARCHAR(12),COLLECTIONTIME BIGINT NOT NULL,QUERYTEXT TEXT,WAITTIME BIGINT,LASTWAITTYPE VARCHAR(32),WAITRESOURCE VARCHAR(256))");
                        }
                        // Index on RESOURCEID, PID and COLLECTIONTIME; unlike the other two
                        // tables, this one gets no AM_DataCleanupInfo row here.
                        AMConnectionPool.executeUpdateStmt("CREATE INDEX AM_SESSIONDETAILS_" + resID + "_ndx ON AM_SESSIONDETAILS_" + resID + "(RESOURCEID,PID,COLLECTIONTIME)");
                    }
                    catch (Exception ex) {
                        AMLog.logMsSQLMonitorError("MSSQL["+resID+"]::ScheduleDatacollection():: Query failed for AM_SESSIONDETAILS_"+resID, ex);
                    }
                }
                // The job history table has the same column list on every backend except for type
                // names; STEP_NAME is SYSNAME only on MSSQL.
                if (!DBUtil.isTableExists("AM_MSSQLJOBHISTORY_" + resID)) {
                    try {
                        if (DBQueryUtil.isMssql()) {
                            AMConnectionPool.executeUpdateStmt("create table AM_MSSQLJOBHISTORY_" + resID +"(JOBID BIGINT NOT NULL, INSTANCE_ID INT, STEP_ID INT, STEP_NAME SYSNAME, MESSAGE NVARCHAR(4000), RUN_STATUS INT, RUN_TIME BIGINT, RUN_DURATION INT, RETRIES_ATTEMPTED INT, PRIMARY KEY (JOBID,INSTANCE_ID))");
                        } else if (DBQueryUtil.isPgsql()) {
                            AMConnectionPool.executeUpdateStmt("create table AM_MSSQLJOBHISTORY_" + resID +"(JOBID BIGINT NOT NULL, INSTANCE_ID INTEGER, STEP_ID INTEGER, STEP_NAME VARCHAR(256), MESSAGE VARCHAR(4000), RUN_STATUS INTEGER, RUN_TIME BIGINT, RUN_DURATION INTEGER, RETRIES_ATTEMPTED INTEGER, PRIMARY KEY (JOBID,INSTANCE_ID))");
                        } else {
                            AMConnectionPool.executeUpdateStmt("create table AM_MSSQLJOBHISTORY_" + resID +"(JOBID BIGINT NOT NULL, INSTANCE_ID INTEGER, STEP_ID INTEGER, STEP_NAME VARCHAR(256), MESSAGE VARCHAR(4000), RUN_STATUS INTEGER, RUN_TIME BIGINT, RUN_DURATION INTEGER, RETRIES_ATTEMPTED INTEGER, PRIMARY KEY (JOBID,INSTANCE_ID))");
                        }
                        // Cleanup for job history is keyed on RUN_TIME with an interval taken from
                        // ReportUtil; as above, it is skipped if the CREATE fails.
                        AMConnectionPool.executeUpdateStmt("insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ('" + DBQueryUtil.getIncrementedID("ID", "AM_DataCleanupInfo") + "','AM_MSSQLJOBHISTORY_" + resID + "','RUN_TIME','0','NotExecuted','1','1','" + ReportUtil.checksqlJobsHistoryScheduleInterval() + "',null)");
                    }
                    catch (Exception ex) {
                        AMLog.logMsSQLMonitorError("MSSQL["+resID+"]::ScheduleDatacollection()::Query failed for AM_MSSQLJOBHISTORY_"+resID, ex);
                    }
                }
            }
        }
        catch (Exception e) {
            // resID is still 0 here when the failure happened before the id was resolved, so the
            // log then shows MSSQL[0].
            AMLog.logMsSQLMonitorError("MSSQL["+resID+"]::Datacollection scheduling failed for " + name, e);
            return false;
        }
        AMDataCollectionHandler.getInstance();
        // Runs only on the normal path, where the wait loop guarantees col is non-null.
        AMDataCollectionHandler.scheduleDataCollection(col,true);
        AMLog.logMsSQLMonitorDebug("MSSQL["+resID+"]::Datacollection scheduling completed for " + name);
        return true;
    }

    /**
     * Tests the supplied connection details and returns "authentication" as passed or failed with
     * a message under "error"; for a QueryMonitor call it also returns the open Connection under
     * "Connection", and the caller then owns closing it.
     */
    @Override
    public Properties CheckAuthentication(Properties p)
    {
        Properties toreturn = new Properties();
        String host = p.getProperty("HOST");
        String port = p.getProperty("PORT");
        String user = p.getProperty("username");
        String userWithDomainName = p.getProperty("username");
        String password = p.getProperty("password");
        String instance = p.getProperty("instance");
        String encryption = p.getProperty("encryption");
        String authType = p.getProperty("authType");
        String monitorType = p.getProperty("Call");
        // Every call except QueryMonitor connects to master; QueryMonitor replaces it with the
        // dbname property.
        String dbName = "master";    //No I18N
		String driverName = null;
		String driverType = null;
		boolean useJTDSJDBC = true;

        Properties dbConProp = new Properties();

		// driverType is accepted only when its lowercased value exactly matches one of the two
		// types, so "MicrosoftJDBCDriver" becomes the Microsoft type while null or "odbc" falls
		// back to jTDS, unlike updateCredentials, which falls back to the Microsoft type.
		driverType = ((p.getProperty("driverType") != null) && (p.getProperty("driverType").toLowerCase().matches(MICROSOFTJDBC_DRIVER_TYPE + "|" + JTDSJDBC_DRIVER_TYPE))) ? p.getProperty("driverType").toLowerCase() : JTDSJDBC_DRIVER_TYPE;

        //1. To get the driver details based on the user selected driverType
		if (MICROSOFTJDBC_DRIVER_TYPE.equalsIgnoreCase(driverType)) {
            // Only with the Microsoft driver does a givenhost property replace HOST as the
            // connection host.
            host = p.getProperty("givenhost") != null ? p.getProperty("givenhost")  : host; //No I18N

			useJTDSJDBC = false;

			driverName = MICROSOFTJDBC_DRIVER_CLASS;

		} else { //Default case, Driver type is JTDS JDBC
			driverName = JTDSJDBC_DRIVER_CLASS;
		}

        AMLog.logMsSQLMonitorDebug("MSSQL::CheckAuthentication()::Driver used for Host: " + host + ", Port: " + port + ", user: " + userWithDomainName + " is= " + driverName + ", From DBQ-MSSQL Monitor, mType" + monitorType); //No I18N

        //2. To get the auth type based on the user selected auth type and driverType
        if("QueryMonitor".equals(monitorType))    //No I18N
        {
            dbName = p.getProperty("dbname");
            
            if("true".equals(p.getProperty("multiSubnetFailover"))){
                dbConProp.put("multiSubnetFailover","true");
            }
            
            // A blank authType is inferred: kerberos=true gives Kerberos, a backslash in the
            // username (e.g. DOMAIN\svc) gives NTLM, anything else gives SQL.
            if (((p.getProperty("authType") == null) || (p.getProperty("authType").isEmpty()))) {
                String kerberos = p.getProperty("kerberos");
                if (kerberos != null && "true".equals(kerberos)) {
                    authType = "Kerberos";
                } else if (userWithDomainName.indexOf("\\")!=-1) {  //NO I18N
                    authType = "NTLM";
                } else {
                    authType = "SQL";
                }
            }		
        }
        
        // Without an id property the value is -1, which matches no entry of the shared
        // multi-subnet set.
        long resid = p.getProperty("id") != null ? Long.parseLong(p.getProperty("id")) : -1;
                
        // driverType is always one of the two types by this point, so only membership of the id in
        // the shared multi-subnet set decides whether the flag is added.
        if(((JTDSJDBC_DRIVER_TYPE.equalsIgnoreCase(driverType) || MICROSOFTJDBC_DRIVER_TYPE.equalsIgnoreCase(driverType)) && (DBUtil.multiSubnetEnabledResids.contains(resid)))){
            dbConProp.put("multiSubnetFailover","true");
        } 
                
        //3. To construct db-props
        String validateServerCert = (p.getProperty("validateServerCertificate"));
		// Fills dbConProp with the connection URL and driver properties used by
		// DBSocketConnection; absent encryption or validateServerCertificate values parse as
		// false.
		MSSQLUtil.constructMssqlDBProps(host, Integer.parseInt(port), dbName, instance, userWithDomainName, password, Boolean.parseBoolean(encryption), Boolean.parseBoolean(validateServerCert), authType, dbConProp, useJTDSJDBC);

		String error = null;
        Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		try
		{
			// Loading fails only when the driver jar is absent; the method then returns at once
			// with the no-driver message and no connection is attempted.
			Class.forName(driverName).newInstance();
		}
        catch (Exception e)
        {
            toreturn.setProperty("authentication", "failed");    //No I18N
            toreturn.setProperty("error", FormatUtil.getString("am.webclient.discovery.mssql.nodriver.text", new String[]{DBUtil.getHelpLink()}));    //No I18N
			AMLog.logMsSQLMonitorDebug("MSSQL::CheckAuthentication()::Authentication check " + toreturn.getProperty("authentication") + " as " + toreturn.getProperty("error") + " for mssql in " + host + " : " + port); //No I18N
			return toreturn;
        }
        try
        {
            DBSocketConnection dbCon = new DBSocketConnection();
            // A null connection is treated as an unreachable server in the else branch below, with
            // an extra Kerberos hint for that auth type.
            con = dbCon.connect(dbConProp);
            if (con != null)
            {
				try
				{
					stmt = con.createStatement();
					// Major version 10 or higher is probed through sys.dm_os_performance_counters,
					// older servers through sysperfinfo; the row is never read, only successful
					// execution counts.
					if(con.getMetaData().getDatabaseMajorVersion()>=10)
					{
						rs = stmt.executeQuery("select top 1 object_name from sys.dm_os_performance_counters");    //No I18N
					}
					else
					{
						rs = stmt.executeQuery("select top 1 object_name from sysperfinfo");    //No I18N
					}
				}
				finally{
					if(rs!=null)
					{
		 				try{
			 				rs.close();
			 			}catch(Exception e){
			 				AMLog.logMsSQLMonitorError("MSSQL::ScheduleMsSQLDataCollection::CheckAuthentication()::",e); //No I18N
			 			}
			 			rs = null;
					}
				}
                /**
                 * When a resource is added, CheckAuthentication is called to ensure that the connection is established.
                 * If the server is clustered or HAG (High Availability Group) enabled, multiSubnetFailover=true
                 * is marked so that it is used for the connection from the first data collection onwards.
                 */
                if(!"true".equals(p.getProperty("multiSubnetFailover")) && !DBUtil.multiSubnetEnabledResids.contains(resid)) {
                    try
                    {
                        //If it is Clustered or HAG, mark multiSubnetFailover=true
                        rs = stmt.executeQuery("SELECT CASE WHEN SERVERPROPERTY('IsClustered') = 1 OR SERVERPROPERTY('IsHadrEnabled') = 1 THEN 1 ELSE 0 END AS IsClusteredOrHAG");

                        // The query yields 1 when the server is clustered or has availability
                        // groups enabled, and the flag is then written both into the caller's p
                        // and into the result.
                        if(rs.next() && rs.getInt("IsClusteredOrHAG") == 1)
                        {
                            p.put("multiSubnetFailover","true");
                            toreturn.setProperty("multiSubnetFailover","true");
                            AMLog.logMsSQLMonitorDebug("MSSQL::CheckAuthentication()::"+host+" : "+port+" is clustered / HAG enabled =>> multiSubnetFailover will be used from the first data collection onwards"); //NO I18N  
                        }
                    }
                    catch(Exception e)
                    {
                        // A detection failure is logged but does not set error, so authentication
                        // can still pass.
                        AMLog.logMsSQLMonitorDebug("MSSQL::CheckAuthentication()::Unable to detect clustered / HAG state for "+host+" : "+port+" :: "+e.getMessage());
                        AMLog.logMsSQLMonitorError("MSSQL::ScheduleMsSQLDataCollection::CheckAuthentication()::",e); //NO I18N
                    }
				    finally{
                        if(rs!=null)
                        {
                            try{
                                rs.close();
                            }catch(Exception e){
                                AMLog.logMsSQLMonitorError("MSSQL::ScheduleMsSQLDataCollection::CheckAuthentication()::",e); //NO I18N
                            }
                            rs = null;
                        }
                    }
                }

				// For Kerberos the session's own auth_scheme and login are read to log which
				// scheme was actually used; both branches only log, and neither changes the
				// outcome.
				if("Kerberos".equalsIgnoreCase(authType))
				{
					long responseTime = System.currentTimeMillis();
					rs= stmt.executeQuery("SELECT a.auth_scheme,b.login_name from sys.dm_exec_connections as a join sys.dm_exec_sessions as b on a.session_id = " +
					"b.session_id where a.session_id=@@SPID");
					
					try {
						if (rs.next()) {
							
							if(rs.getString("auth_scheme").equalsIgnoreCase("KERBEROS"))
							{
								// Response time is whole seconds by integer division, so 1500 ms
								// is logged as 1.
								AMLog.logMsSQLMonitorDebug("MSSQL::CheckAuthentication()::"+ "Connection successfully established via " + rs.getString("auth_scheme") +" for => "+ dbConProp.getProperty("url") + ", user:" + rs.getString("login_name") + " with responseTime : " + (System.currentTimeMillis()-responseTime)/1000 + " seconds" );  //NO I18N
							}
							else
							{
								AMLog.logMsSQLMonitorDebug("MSSQL::CheckAuthentication()::"+"Connection successfully established via " + rs.getString("auth_scheme") +" for => "+ dbConProp.getProperty("url") + ", user:" + rs.getString("login_name") + " with responseTime : " + (System.currentTimeMillis()-responseTime)/1000 + " seconds" ); //NO I18N 
							}
						}
					} finally {
						if (rs!=null) {
							try {
								rs.close();
							} catch (Exception e) {
								AMLog.logMsSQLMonitorDebug("ScheduleMsSQLDataCollection: Error closing rs: " +e.getMessage());
							}
						}
					}
				}
			}
            else
            {
                error = FormatUtil.getString("am.unabletoopenorconnect.mssql");
				if("Kerberos".equalsIgnoreCase(authType))
				{
					error = new StringBuffer().append(error).append("<br>").append(FormatUtil.getString("am.webclient.mssql.monitor.prerequisites.for.kerberos.authentication")).toString();
				}
            }
        }
        catch (SQLException e)
        {
            AMLog.logMsSQLMonitorError("MSSQL::ScheduleMsSQLDataCollection::CheckAuthentication()::",e); //No I18N
            error = e.getMessage();
			// The raw driver message is turned into a message using host, port and auth type
			// before being returned as the error.
			error = MSSQLConnectivityException.getMsSQLErrorProps(error, host, port, authType);
        }
        catch (Exception e)
        {
			error = e.getMessage();
            AMLog.logMsSQLMonitorError("MSSQL::ScheduleMsSQLDataCollection::CheckAuthentication()::",e); //No I18N
            // issueWithSSL is true when the message is null or mentions NullPointerException; e.g.
            // a plain "Login failed" message keeps its text, while a null message becomes the
            // encryption error text.
            boolean issueWithSSL = ((error != null) && (error.indexOf("NullPointerException") == -1)) ? false : true; //NO I18N
            
            if(issueWithSSL){ //Show a user friendly error message for SSL issues
                error=FormatUtil.getString("am.mssql.connection.encryption.error");
                
            }
			}
            finally{
    			if(rs!=null)
    			{
     				try{
    	 				rs.close();
    	 			}catch(Exception e){
    	 				AMLog.logMsSQLMonitorError("MSSQL::ScheduleMsSQLDataCollection::CheckAuthentication()::",e); //No I18N
    	 			}
    			}
    			if(stmt!=null)
    			{
     				try{
    	 				stmt.close();
    	 			}catch(Exception e){
    	 				AMLog.logMsSQLMonitorError("MSSQL::ScheduleMsSQLDataCollection::CheckAuthentication()::",e); //No I18N
    	 			}
    			}
    			try{
                    // QueryMonitor callers receive the live connection, so it is not closed here;
                    // any exception from close, including on a null connection, is swallowed.
                    if("QueryMonitor".equals(p.getProperty("Call"))) //No I18N
                    {
                        toreturn.put("Connection",con); //No I18N
                    }
                    else
                    {
                        con.close();
                    }
                }catch(Exception e){
                    con =null;
                }
            }
        // A null error means every step succeeded, including the case where the clustered/HAG
        // probe failed but was only logged.
        if(error == null)
        {
            toreturn.setProperty("authentication", "passed");    //No I18N
            toreturn.setProperty("error", "Authentication Details are correct");    //No I18N
        }
        else
        {
            toreturn.setProperty("authentication", "failed");    //No I18N
            toreturn.setProperty("error", error);    //No I18N
        }
		AMLog.logMsSQLMonitorDebug("MSSQL::CheckAuthentication()::Authentication check " + toreturn.getProperty("authentication") + " as " + toreturn.getProperty("error") + " for mssql in " + host + " : " + port + ", user: " + userWithDomainName); //No I18N
        return toreturn;
    }

    /**
     * Removes one monitor completely: resolves its name and type, gathers its id and all
     * descendant ids, deletes detail rows per backend dialect, drops the per-resource tables,
     * clears shared caches and deletes managed objects; returns false if the lookup, id collection
     * or bulk delete throws, and true otherwise even if later steps fail.
     */
    @Override
    public boolean deleteDataCollection(int resourceid, Properties p)
    {
        TopoAPI tapi = null;
        CredentialManagerUtil credUtil = new CredentialManagerUtil();
        AMConnectionPool.getInstance();
        // These values from p are overwritten by the AM_ManagedObject lookup, so the database row,
        // not the caller, decides name and type.
        String resourcename = p.getProperty("RESOURCENAME");
        String resourcetype = p.getProperty("RESOURCETYPE");
		ResultSet rs = null;
        Vector clusterResID = null;
        List<String> disableDBIds = new ArrayList<String>();
        List<String> disableJobIds = new ArrayList<String>();
        List<String> disableResGrpIds = new ArrayList<String>();
        List<String> disableNetworkIds = new ArrayList<String>();
        List<String> disableNodeIds = new ArrayList<String>();
        List<String> disableStorageIds = new ArrayList<String>();
        Vector availabilityGroupIDs = new Vector();
        Vector availabilityRepicaIDs = new Vector();
        Vector availabilityDatabaseIDs = new Vector();
        Vector publicationsIDs = new Vector();
        Vector mssqlbackupResIds = new Vector();
        try
        {
            tapi = (TopoAPI)NmsUtil.getAPI("TopoAPI");
        }
        catch (Exception e)
        {
            AMLog.logMsSQLMonitorDebug("MSSQL["+resourceid+"]::deleteDataCollection()::Problem while deleting the MS SQL monitor " + resourcename + ", Error message: " + e.getMessage(), e); //No I18N
            return false;
        }
        String resourcedetails = "select RESOURCENAME,TYPE from AM_ManagedObject where RESOURCEID="+resourceid; //No I18N
        try
        {
            rs = AMConnectionPool.executeQueryStmt(resourcedetails);
            if(rs.next()){
                resourcename = rs.getString("RESOURCENAME"); //No I18N
                resourcetype = rs.getString("TYPE"); //No I18N
            }else{
                // With no AM_ManagedObject row for the id nothing is deleted and false is
                // returned.
                return false;
            }
        }
        catch (Exception e)
        {
            AMLog.logMsSQLMonitorError("MSSQL["+resourceid+"]::deleteDataCollection()::",e); //No I18N
            return false;
        }
        finally {
            AMConnectionPool.closeStatement(rs);
        }
        // Computed from the resolved type and passed to every chunked deleteMO call at the end.
        boolean isMonitorDeleted = DBUtil.isValidMonitorType(resourcetype);
        Vector v = new Vector();
        // v collects every managed-object id to delete, starting with the monitor itself and
        // growing with each child query below.
        v.add(String.valueOf(resourceid));

        try
        {
            // The left join keeps databases without children; a null CHILDID is skipped so only
            // real ids enter v.
            rs = AMConnectionPool.executeQueryStmt("SELECT DISTINCT db.DATABASEID,pcm.CHILDID from AM_DATABASES db left join AM_PARENTCHILDMAPPER pcm on pcm.PARENTID=db.DATABASEID where db.PARENTID="+resourceid); //No I18N
            while(rs.next()){
                v.add(rs.getString("DATABASEID")); //No I18N
                if(rs.getString("CHILDID")!=null){
                v.add(rs.getString("CHILDID")); //No I18N
                }
                disableDBIds.add(rs.getString("DATABASEID"));
            }
            AMConnectionPool.closeStatement(rs);
            // Cluster resource groups, networks, nodes and disks are children of MSSQL_Cluster
            // objects that are themselves children of this monitor, hence the nested
            // AM_PARENTCHILDMAPPER subqueries.
            String query = "SELECT DISTINCT resgrp.RESOURCEID from AM_MSSQLCLUSTER_RESOURCEGROUP resgrp where resgrp.RESOURCEID in (SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID IN (SELECT DISTINCT CHILDID FROM AM_PARENTCHILDMAPPER pcm JOIN AM_ManagedObject mo on mo.resourceid = pcm.childid and mo.type = 'MSSQL_Cluster' and pcm.parentid = "+resourceid +"))";
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()){
                disableResGrpIds.add(rs.getString("RESOURCEID"));
            }
            AMConnectionPool.closeStatement(rs);
            query = "SELECT DISTINCT network.RESOURCEID from AM_MSSQLCLUSTER_NETWORKS network where network.RESOURCEID in (SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID IN (SELECT DISTINCT CHILDID FROM AM_PARENTCHILDMAPPER pcm JOIN AM_ManagedObject mo on mo.resourceid = pcm.childid and mo.type = 'MSSQL_Cluster' and pcm.parentid = "+resourceid +"))";
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()){
                disableNetworkIds.add(rs.getString("RESOURCEID"));
            }
            AMConnectionPool.closeStatement(rs);
            query = "SELECT DISTINCT node.RESOURCEID from AM_MSSQLCLUSTER_NODES node where node.RESOURCEID in (SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID IN (SELECT DISTINCT CHILDID FROM AM_PARENTCHILDMAPPER pcm JOIN AM_ManagedObject mo on mo.resourceid = pcm.childid and mo.type = 'MSSQL_Cluster' and pcm.parentid = "+resourceid +"))";
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()){
                disableNodeIds.add(rs.getString("RESOURCEID"));
            }
            AMConnectionPool.closeStatement(rs);
            query = "SELECT DISTINCT disk.RESOURCEID from AM_MSSQLCLUSTER_DISK disk where disk.RESOURCEID in (SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID IN (SELECT DISTINCT CHILDID FROM AM_PARENTCHILDMAPPER pcm JOIN AM_ManagedObject mo on mo.resourceid = pcm.childid and mo.type = 'MSSQL_Cluster' and pcm.parentid = "+resourceid +"))";
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next()){
                disableStorageIds.add(rs.getString("RESOURCEID"));
            }
            AMConnectionPool.closeStatement(rs);
            // This should be before deleting the parentChildMappers
            availabilityGroupIDs = DBUtil.getChildMonitorsMatchingType(String.valueOf(resourceid), "MSSQL-AvailabilityGroup");
            v.addAll(availabilityGroupIDs);
            if (!availabilityGroupIDs.isEmpty()) {
                // Replicas are children of availability groups and databases are children of
                // replicas, so each level is looked up from the previous one, and only when groups
                // exist.
                availabilityRepicaIDs = DBUtil.getChildMonitors(availabilityGroupIDs);
                v.addAll(availabilityRepicaIDs);

                availabilityDatabaseIDs = DBUtil.getChildMonitors(availabilityRepicaIDs);
                v.addAll(availabilityDatabaseIDs);
            }
            // Drops this monitor's cached availability-group list; the key is an Integer, so it is
            // boxed from the int id.
            MsSQLAlwaysOnAvailabilityGroupUtil.monResIDVsAGResIDList.remove(Integer.valueOf(resourceid));
            v.addAll(DBUtil.getChildMonitorsMatchingType(String.valueOf(resourceid), "MSSQL-Jobs"));
            mssqlbackupResIds = DBUtil.getChildMonitorsMatchingType(String.valueOf(resourceid),"MSSQL-Backup");
            v.addAll(mssqlbackupResIds);
            v.addAll(DBUtil.getChildMonitorsMatchingType(String.valueOf(resourceid), "DBConnection"));
            v.addAll(DBUtil.getChildMonitorsMatchingType(String.valueOf(resourceid), "memcomponent"));

            publicationsIDs = DBUtil.getChildMonitorsMatchingType(String.valueOf(resourceid), "MSSQL-Publication");
            v.addAll(publicationsIDs);
            // Children of publications are added as well as the publications themselves.
            v.addAll(DBUtil.getChildMonitors(publicationsIDs));

            v.addAll(DBUtil.getChildMonitorsMatchingType(String.valueOf(resourceid), "MSSQL-Subscription"));
            v.addAll(DBUtil.getChildMonitorsMatchingType(String.valueOf(resourceid), "MSSQL-Replication-Agent"));
            clusterResID = DBUtil.getChildMonitorsMatchingType(String.valueOf(resourceid), "MSSQL_Cluster");
            v.addAll(clusterResID);
            // Cluster children are added in addition to the cluster objects, matching the detail
            // rows deleted later through the same parent links.
            v.addAll(DBUtil.getChildMonitors(clusterResID));
        }catch (Exception e)
        {
            AMLog.logMsSQLMonitorDebug("MSSQL["+resourceid+"]::deleteDataCollection()::Problem while collecting MO's IDs for the MS SQL monitor " + resourcename + ", Error message: " + e.getMessage(), e); //No I18N
            return false;
        }
        finally {
            if(rs!=null){
                AMConnectionPool.closeStatement(rs);
            }
        }
        try {
            // PostgreSQL uses DELETE ... USING joins; the other branch uses the DELETE alias FROM
            // join form, covering the same tables so both backends end in the same state.
            if(DBQueryUtil.isPgsql()){
                AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_VLFDETAILS  A using AM_DATABASES db where A.RESOURCEID=db.DATABASEID and db.PARENTID="+resourceid);
                AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_DATABASEDETAILS A using AM_DATABASES db  where A.RESOURCEID=db.DATABASEID and db.PARENTID="+resourceid); //No I18N
                AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_DATABASEDETAILS_EXT  A using AM_DATABASES db where A.RESOURCEID=db.DATABASEID and db.PARENTID="+resourceid);
                AMConnectionPool.executeUpdateStmt("DELETE from AM_MSSQL_DATAFILESIZEDETAILS A using AM_DATABASES  db where A.RESOURCEID=db.DATABASEID and db.PARENTID="+resourceid);
                // Datafile and logfile rows belong to children of the databases, so they are found
                // through the parent mapper rather than by a direct join.
                AMConnectionPool.executeUpdateStmt("DELETE FROM AM_MSSQL_DATAFILE_DETAILS WHERE RESOURCEID IN (select CHILDID from AM_PARENTCHILDMAPPER WHERE PARENTID IN (select  AM_DATABASES.DATABASEID from AM_DATABASES where AM_DATABASES.PARENTID="+resourceid+"))");//deleting the datafile details
                AMConnectionPool.executeUpdateStmt("DELETE FROM AM_MSSQL_LOGFILE_DETAILS WHERE RESOURCEID IN (select CHILDID from AM_PARENTCHILDMAPPER WHERE PARENTID IN (select  AM_DATABASES.DATABASEID from AM_DATABASES where AM_DATABASES.PARENTID="+resourceid+"))");//deleting the logfile details
                AMConnectionPool.executeUpdateStmt("DELETE FROM AM_MSSQL_MIRRORINGMONITOR_DETAILS A using AM_DATABASES db where A.RESOURCEID=db.DATABASEID and db.PARENTID="+resourceid);//delete mirroring monitor details
                AMConnectionPool.executeUpdateStmt("DELETE FROM AM_MSSQL_MIRRORINGPERFORMANCECOUNTER_DETAILS A using AM_DATABASES db where A.RESOURCEID=db.DATABASEID and db.PARENTID="+resourceid);//delete mirroring perf counter details
            }else {
            AMConnectionPool.executeUpdateStmt("delete AM_MSSQL_VLFDETAILS from AM_MSSQL_VLFDETAILS join AM_DATABASES on AM_MSSQL_VLFDETAILS.RESOURCEID=AM_DATABASES.DATABASEID where AM_DATABASES.PARENTID="+resourceid);
            AMConnectionPool.executeUpdateStmt("delete AM_MSSQL_DATABASEDETAILS from AM_MSSQL_DATABASEDETAILS join AM_DATABASES on AM_MSSQL_DATABASEDETAILS.RESOURCEID=AM_DATABASES.DATABASEID where AM_DATABASES.PARENTID="+resourceid); //No I18N
            AMConnectionPool.executeUpdateStmt("delete AM_MSSQL_DATABASEDETAILS_EXT from AM_MSSQL_DATABASEDETAILS_EXT join AM_DATABASES on AM_MSSQL_DATABASEDETAILS_EXT.RESOURCEID=AM_DATABASES.DATABASEID where AM_DATABASES.PARENTID="+resourceid);
            AMConnectionPool.executeUpdateStmt("DELETE AM_MSSQL_DATAFILESIZEDETAILS  FROM AM_MSSQL_DATAFILESIZEDETAILS join AM_DATABASES on AM_MSSQL_DATAFILESIZEDETAILS.RESOURCEID=AM_DATABASES.DATABASEID where AM_DATABASES.PARENTID="+resourceid);
            AMConnectionPool.executeUpdateStmt("DELETE FROM AM_MSSQL_DATAFILE_DETAILS WHERE RESOURCEID IN (select CHILDID from AM_PARENTCHILDMAPPER WHERE PARENTID IN (select  AM_DATABASES.DATABASEID from AM_DATABASES where AM_DATABASES.PARENTID="+resourceid+"))");//deleting the datafile details
            AMConnectionPool.executeUpdateStmt("DELETE FROM AM_MSSQL_LOGFILE_DETAILS WHERE RESOURCEID IN (select CHILDID from AM_PARENTCHILDMAPPER WHERE PARENTID IN (select  AM_DATABASES.DATABASEID from AM_DATABASES where AM_DATABASES.PARENTID="+resourceid+"))");//deleting the logfile details
            AMConnectionPool.executeUpdateStmt("DELETE AM_MSSQL_MIRRORINGMONITOR_DETAILS FROM AM_MSSQL_MIRRORINGMONITOR_DETAILS join AM_DATABASES on AM_MSSQL_MIRRORINGMONITOR_DETAILS.RESOURCEID=AM_DATABASES.DATABASEID where AM_DATABASES.PARENTID="+resourceid);//delete mirroring monitor details
            AMConnectionPool.executeUpdateStmt("DELETE AM_MSSQL_MIRRORINGPERFORMANCECOUNTER_DETAILS FROM AM_MSSQL_MIRRORINGPERFORMANCECOUNTER_DETAILS join AM_DATABASES on AM_MSSQL_MIRRORINGPERFORMANCECOUNTER_DETAILS.RESOURCEID=AM_DATABASES.DATABASEID where AM_DATABASES.PARENTID="+resourceid);//delete mirroring perf counter details
            }

            // The same condition builder is used for groups, replicas and databases with the id
            // vectors gathered above.
            String availabilityGroupQuery = "DELETE FROM AM_MSSQL_AVAILABILITYGROUP WHERE "
                + DBUtil.getCondition("RESOURCEID", availabilityGroupIDs);
            AMConnectionPool.executeUpdateStmt(availabilityGroupQuery);

            String availabilityReplicaQuery = "DELETE FROM AM_MSSQL_AVAILABILITYREPLICA WHERE "
                + DBUtil.getCondition("RESOURCEID", availabilityRepicaIDs);
            AMConnectionPool.executeUpdateStmt(availabilityReplicaQuery);
            // Group and replica deletes are written to the update file only when both global flags
            // are true, while the availability database delete below is always written.
            if(DBUtil.getGlobalConfigValueasBoolean("am.mssql.alwayson.availabilitygroup.table.synch") && DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup")){	//No I18N
                EnterpriseUtil.addUpdateQueryToFile(availabilityGroupQuery);
                EnterpriseUtil.addUpdateQueryToFile(availabilityReplicaQuery);
            }
            String availabilityDatabaseQuery = "DELETE FROM AM_MSSQL_AVAILABILITYDATABASE WHERE "
                + DBUtil.getCondition("RESOURCEID", availabilityDatabaseIDs);
            AMConnectionPool.executeUpdateStmt(availabilityDatabaseQuery);
            EnterpriseUtil.addUpdateQueryToFile(availabilityDatabaseQuery);

            // The main details row is deleted both locally and through the update file.
            AMConnectionPool.executeUpdateStmt("delete from AM_MSSQLDETAILS where RESOURCEID="+resourceid); //No I18N
            EnterpriseUtil.addUpdateQueryToFile("delete from AM_MSSQLDETAILS where RESOURCEID="+resourceid);	//No I18N

            AMConnectionPool.executeUpdateStmt("delete from AM_MSSQLBUFFERDETAILS where RESOURCEID="+resourceid); //No I18N
            AMConnectionPool.executeUpdateStmt("delete from AM_MSSQLGENERALDETAILS where RESOURCEID="+resourceid); //No I18N
            AMConnectionPool.executeUpdateStmt("delete from AM_MSSQLLOCKDETAILS where RESOURCEID="+resourceid); //No I18N
            AMConnectionPool.executeUpdateStmt("delete from AM_MSSQLLATCHES where RESOURCEID="+resourceid); //No I18N
            AMConnectionPool.executeUpdateStmt("delete from AM_MSSQLCACHEDETAILS where RESOURCEID="+resourceid); //No I18N
            AMConnectionPool.executeUpdateStmt("delete from AM_MSSQLMEMORYDETAILS where RESOURCEID="+resourceid); //No I18N
            AMConnectionPool.executeUpdateStmt("delete from AM_MSSQLSQLDETAILS where RESOURCEID="+resourceid); //No I18N
            // AM_DATABASES rows go only now because the earlier database-detail deletes join on
            // AM_DATABASES.PARENTID and would match nothing afterwards.
            AMConnectionPool.executeUpdateStmt("delete from AM_DATABASES where PARENTID="+resourceid); //No I18N
            AMConnectionPool.executeUpdateStmt("delete from AM_MSSQLACCESSMETHODDETAILS where RESOURCEID="+resourceid); //No I18N
            String delQueryForDBUser = "delete from AM_MSSQL_USERSLIST where RESOURCEID="+resourceid; //No I18N
            AMConnectionPool.executeUpdateStmt(delQueryForDBUser);
            // The users-list delete is written to the update file only under two global flags,
            // unlike the unconditional writes elsewhere.
            if(DBUtil.getGlobalConfigValueasBoolean("am.mssql.dbusers.table.synch") && DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup")){	//No I18N
                EnterpriseUtil.addUpdateQueryToFile(delQueryForDBUser);
            }
            AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_LOCKS where RESOURCEID="+resourceid); //No I18N
            AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_WAITSTATS where RESOURCEID="+resourceid);
            AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_RESTOREBACKUP where RESOURCEID="+resourceid); //No I18N
            AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_QRYBYIO where RESOURCEID="+resourceid); //No I18N
            AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_QRYBYCPU where RESOURCEID="+resourceid); //No I18N
            AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_QRYBYCLR where RESOURCEID="+resourceid); //No I18N
            AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_QRYBYMOE where RESOURCEID="+resourceid); //No I18N
            AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_QRYBYMOB where RESOURCEID="+resourceid); //No I18N
            AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_QRYBYLPR where RESOURCEID="+resourceid); //No I18N
            AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_QRYBYCMI where RESOURCEID="+resourceid); //No I18N
            AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_QRYBYSRQ where RESOURCEID="+resourceid); //No I18N
            AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_QRYBYALRQ where RESOURCEID="+resourceid); //No I18N
            AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_CONFIGDETAILSMAPPING where RESOURCEID="+resourceid); //No I18N
            AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_DBCONNECTION where RESOURCEID="+resourceid); //No I18N
            // Log-shipping children are handled here, with their own managed-object deletion,
            // instead of through v.
            Vector resourceIDs = DBUtil.getChildMonitorsMatchingType(String.valueOf(resourceid),"Logshipping-DataBase");
            if(resourceIDs.size()>0){
                // The IN condition is built from the id vector; the same three deletes are also
                // written to the update file.
                String delLogShippingQuery = "delete from AM_MSSQL_LOGSHIPPING where " + AMSecurityUtil.getINConditionForLongVector("RESOURCEID", resourceIDs);
                AMConnectionPool.executeUpdateStmt(delLogShippingQuery);
                EnterpriseUtil.addUpdateQueryToFile(delLogShippingQuery);

                String delLogShippingSecondaryServerQuery = "delete from AM_MSSQL_LOGSHIPPING_SECONDARYSERVER where " + AMSecurityUtil.getINConditionForLongVector("RESOURCEID", resourceIDs);
                AMConnectionPool.executeUpdateStmt(delLogShippingSecondaryServerQuery);
                EnterpriseUtil.addUpdateQueryToFile(delLogShippingSecondaryServerQuery);

                String delLogShippingConfigQuery = "delete from AM_MSSQL_LOGSHIPPING_CONFIGURATION where " + AMSecurityUtil.getINConditionForLongVector("RESOURCEID", resourceIDs);
                AMConnectionPool.executeUpdateStmt(delLogShippingConfigQuery);
                EnterpriseUtil.addUpdateQueryToFile(delLogShippingConfigQuery);

                DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid), resourceIDs, true);
            }
            // These joins use AM_PARENTCHILDMAPPER rows that still link children to this monitor,
            // so they run before the managed objects are removed at the end.
            if(DBQueryUtil.isPgsql()){
                AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_BACKUP using AM_ManagedObject A,AM_PARENTCHILDMAPPER B where A.TYPE='MSSQL-Backup' and AM_MSSQL_BACKUP.RESOURCEID=B.CHILDID and B.PARENTID="+resourceid); //No I18N
                AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_MEMORYUSEDBYCOMP using AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_ManagedObject.TYPE='memcomponent' and AM_PARENTCHILDMAPPER.PARENTID="+resourceid+"  and AM_PARENTCHILDMAPPER.CHILDID=AM_MSSQL_MEMORYUSEDBYCOMP.RESOURCEID"); //No I18N
                AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_DBDETAILS using AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_ManagedObject.TYPE='DataBase' and AM_PARENTCHILDMAPPER.PARENTID="+resourceid+"  and AM_PARENTCHILDMAPPER.CHILDID=AM_MSSQL_DBDETAILS.DATABASEID"); //No I18N
            }
            else {
            AMConnectionPool.executeUpdateStmt("delete AM_MSSQL_MEMORYUSEDBYCOMP from AM_ManagedObject,AM_PARENTCHILDMAPPER,AM_MSSQL_MEMORYUSEDBYCOMP where AM_ManagedObject.TYPE='memcomponent' and AM_PARENTCHILDMAPPER.PARENTID="+resourceid+"  and AM_PARENTCHILDMAPPER.CHILDID=AM_MSSQL_MEMORYUSEDBYCOMP.RESOURCEID"); //No I18N
            AMConnectionPool.executeUpdateStmt("delete AM_MSSQL_BACKUP from AM_ManagedObject A,AM_PARENTCHILDMAPPER B,AM_MSSQL_BACKUP where A.TYPE='MSSQL-Backup' and AM_MSSQL_BACKUP.RESOURCEID=B.CHILDID and B.PARENTID="+resourceid); //No I18N
            AMConnectionPool.executeUpdateStmt("delete AM_MSSQL_DBDETAILS from AM_ManagedObject,AM_PARENTCHILDMAPPER,AM_MSSQL_DBDETAILS where AM_ManagedObject.TYPE='DataBase' and AM_PARENTCHILDMAPPER.PARENTID="+resourceid+"  and AM_PARENTCHILDMAPPER.CHILDID=AM_MSSQL_DBDETAILS.DATABASEID"); //No I18N
            }
			// For the update file, backup rows are identified by the backup child ids gathered
			// earlier rather than by the join used locally.
			EnterpriseUtil.addUpdateQueryToFile("DELETE FROM AM_MSSQL_BACKUP WHERE "+AMSecurityUtil.getINConditionForLongVector("RESOURCEID", mssqlbackupResIds));
			AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_FAILEDLOGIN where RESOURCEID="+resourceid);
			EnterpriseUtil.addUpdateQueryToFile("delete from AM_MSSQL_FAILEDLOGIN where RESOURCEID="+resourceid);
			AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_DEADLOCK where RESOURCEID="+resourceid);
			EnterpriseUtil.addUpdateQueryToFile("delete from AM_MSSQL_DEADLOCK where RESOURCEID="+resourceid);
            if(DBQueryUtil.isPgsql()){
                AMConnectionPool.executeUpdateStmt("delete from AM_MSSQLJOBDETAILS using AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_ManagedObject.TYPE='MSSQL-Jobs' and AM_PARENTCHILDMAPPER.PARENTID="+resourceid+"  and AM_PARENTCHILDMAPPER.CHILDID=AM_MSSQLJOBDETAILS.JOBID  "); //No I18N
            }
            else {
                AMConnectionPool.executeUpdateStmt("delete AM_MSSQLJOBDETAILS from AM_ManagedObject,AM_PARENTCHILDMAPPER,AM_MSSQLJOBDETAILS where AM_ManagedObject.TYPE='MSSQL-Jobs' and AM_PARENTCHILDMAPPER.PARENTID="+resourceid+"  and AM_PARENTCHILDMAPPER.CHILDID=AM_MSSQLJOBDETAILS.JOBID  "); //No I18N
            }
            // Drops the job history table created during scheduling and its cleanup registration;
            // the session table below has no cleanup row to remove.
            if(DBUtil.isTableExists("AM_MSSQLJOBHISTORY_"+resourceid))
            {
                AMConnectionPool.executeUpdateStmt("drop table AM_MSSQLJOBHISTORY_"+resourceid);
                AMConnectionPool.executeUpdateStmt("delete from AM_DataCleanupInfo where TABLENAME='AM_MSSQLJOBHISTORY_"+resourceid+"'");
            }
            if(DBUtil.isTableExists("AM_SESSIONDETAILS_"+resourceid))
            {
                AMConnectionPool.executeUpdateStmt("drop table AM_SESSIONDETAILS_"+resourceid);
            }
            if(DBQueryUtil.isPgsql()){
                AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_REPLPUBLICATIONS using AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_MSSQL_REPLPUBLICATIONS.PUBLICATIONID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID="+resourceid+" and AM_ManagedObject.TYPE='MSSQL-Publication'");
                AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_REPLSUBSCRIPTIONDETAILS using AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_MSSQL_REPLSUBSCRIPTIONDETAILS.SUBSCRIPTIONID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID="+resourceid+" and AM_ManagedObject.TYPE='MSSQL-Subscription'");
                AMConnectionPool.executeUpdateStmt("delete from AM_MSSQL_REPLAGENTDETAILS using AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_MSSQL_REPLAGENTDETAILS.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID="+resourceid+" and AM_ManagedObject.TYPE='MSSQL-Replication-Agent'");
            }
            else {
                AMConnectionPool.executeUpdateStmt("delete AM_MSSQL_REPLPUBLICATIONS from AM_MSSQL_REPLPUBLICATIONS,AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_MSSQL_REPLPUBLICATIONS.PUBLICATIONID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID="+resourceid+" and AM_ManagedObject.TYPE='MSSQL-Publication'");
                AMConnectionPool.executeUpdateStmt("delete AM_MSSQL_REPLSUBSCRIPTIONDETAILS from AM_MSSQL_REPLSUBSCRIPTIONDETAILS,AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_MSSQL_REPLSUBSCRIPTIONDETAILS.SUBSCRIPTIONID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID="+resourceid+" and AM_ManagedObject.TYPE='MSSQL-Subscription'");
                AMConnectionPool.executeUpdateStmt("delete AM_MSSQL_REPLAGENTDETAILS from AM_MSSQL_REPLAGENTDETAILS,AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_MSSQL_REPLAGENTDETAILS.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_PARENTCHILDMAPPER.PARENTID="+resourceid+" and AM_ManagedObject.TYPE='MSSQL-Replication-Agent'");
            }
            // Drops the replication agent history table and its cleanup row, mirroring the
            // creation in ScheduleDataCollection.
            if(DBUtil.isTableExists("AM_MSSQL_REPLAGENTHISTORY_" + resourceid)){
                AMConnectionPool.executeUpdateStmt("drop table AM_MSSQL_REPLAGENTHISTORY_" + resourceid);
                AMConnectionPool.executeUpdateStmt("delete from AM_DataCleanupInfo where TABLENAME='AM_MSSQL_REPLAGENTHISTORY_" + resourceid + "'");
            }

            // Cluster detail rows are found through children of the cluster ids, and cluster
            // config and configuration info are keyed by the cluster ids themselves.
            if(clusterResID != null)
            {
                if(DBQueryUtil.isPgsql()){

                    AMConnectionPool.executeUpdateStmt("delete from AM_MSSQLCLUSTER_NETWORKS CN using AM_PARENTCHILDMAPPER PC where CN.RESOURCEID=PC.CHILDID and "+ DBUtil.getCondition(" PC.PARENTID", clusterResID));
                    AMConnectionPool.executeUpdateStmt("delete from AM_MSSQLCLUSTER_NODES CN using AM_PARENTCHILDMAPPER PC where CN.RESOURCEID=PC.CHILDID and "+ DBUtil.getCondition(" PC.PARENTID", clusterResID));
                    AMConnectionPool.executeUpdateStmt("delete from AM_MSSQLCLUSTER_DISK CD using AM_PARENTCHILDMAPPER PC where CD.RESOURCEID=PC.CHILDID and "+ DBUtil.getCondition(" PC.PARENTID", clusterResID));
                    AMConnectionPool.executeUpdateStmt("delete from AM_MSSQLCLUSTER_RESOURCEGROUP CRG using AM_PARENTCHILDMAPPER PC where CRG.RESOURCEID=PC.CHILDID and "+ DBUtil.getCondition(" PC.PARENTID", clusterResID));
                }
                else {
                    AMConnectionPool.executeUpdateStmt("delete AM_MSSQLCLUSTER_NETWORKS from AM_MSSQLCLUSTER_NETWORKS , AM_PARENTCHILDMAPPER PC where AM_MSSQLCLUSTER_NETWORKS.RESOURCEID=PC.CHILDID and "+ DBUtil.getCondition(" PC.PARENTID", clusterResID));
                    AMConnectionPool.executeUpdateStmt("delete AM_MSSQLCLUSTER_NODES from AM_MSSQLCLUSTER_NODES , AM_PARENTCHILDMAPPER PC where AM_MSSQLCLUSTER_NODES.RESOURCEID=PC.CHILDID and "+ DBUtil.getCondition(" PC.PARENTID", clusterResID));
                    AMConnectionPool.executeUpdateStmt("delete AM_MSSQLCLUSTER_DISK from AM_MSSQLCLUSTER_DISK , AM_PARENTCHILDMAPPER PC where AM_MSSQLCLUSTER_DISK.RESOURCEID=PC.CHILDID and "+ DBUtil.getCondition(" PC.PARENTID", clusterResID));
                    AMConnectionPool.executeUpdateStmt("delete AM_MSSQLCLUSTER_RESOURCEGROUP from AM_MSSQLCLUSTER_RESOURCEGROUP , AM_PARENTCHILDMAPPER PC where AM_MSSQLCLUSTER_RESOURCEGROUP.RESOURCEID=PC.CHILDID and "+ DBUtil.getCondition(" PC.PARENTID", clusterResID));
                }
                AMConnectionPool.executeUpdateStmt("delete from AM_MSSQLCLUSTER_CONFIG where " + DBUtil.getCondition( " RESOURCEID", clusterResID));
                AMConnectionPool.executeUpdateStmt("delete from AM_CONFIGURATION_INFO where " + DBUtil.getCondition( " RESOURCEID", clusterResID));
            }
            // Ids gathered earlier are removed from DBUtil's shared lists so entries for this
            // monitor do not remain in memory after it is deleted.
            for(String temp : disableDBIds){
                DBUtil.disableDBIds.remove(temp);
            }
            for(String temp : disableResGrpIds){
                DBUtil.disableResGrpIds.remove(temp);
            }
            for(String temp : disableNetworkIds){
                DBUtil.disableNetworkIds.remove(temp);
            }
            for(String temp : disableNodeIds){
                DBUtil.disableNodeIds.remove(temp);
            }
            for(String temp : disableStorageIds){
                DBUtil.disableStorageIds.remove(temp);
            }
            for(String temp : disableJobIds){
                DBUtil.disableJobs.remove(temp);
            }
            // Removes the extension row written by updateCredentials, then the credential mapping
            // and the four per-id caches filled by updateCredentials.
            AMConnectionPool.executeUpdateStmt("delete from AM_RESOURCECONFIG_EXT where RESOURCEID="+resourceid);
            EnterpriseUtil.addUpdateQueryToFile("delete from AM_RESOURCECONFIG_EXT where RESOURCEID=?",new String[]{String.valueOf(resourceid)},new String[]{"long"});
            credUtil.removeFromMapping(""+resourceid);
            AMResourceConfigUtil.sslEncryptionVsResID.remove(Long.valueOf(resourceid));
			AMResourceConfigUtil.authTypeVsResID.remove(Long.valueOf(resourceid));
			AMResourceConfigUtil.driverForDBConnectionVsResID.remove(Long.valueOf(resourceid));
			AMResourceConfigUtil.validateServerCertificateVsResID.remove(Long.valueOf(resourceid));
            try
            {
                // Framework deletion and the collector's configuration table are both keyed by
                // resource name; the new collector instance is discarded and only the static table
                // is touched.
                if(resourcename != null)
                {
                    ApplnDataCollectionHandler.getInstance().deleteDataCollection(resourcename, "MSSQL");
                    new MsSQLDataCollector();
                    MsSQLDataCollector.conftable.remove(resourcename);
                }
            }
            catch (Exception e)
            {
                AMLog.logMsSQLMonitorDebug("MSSQL["+resourceid+"]::deleteDataCollection()::Error ocurred while deleting the MS SQL monitor " + resourcename + ", Error message: " + e.getMessage(), e); //No I18N
            }
            try{
            // A failure here is logged and deletion continues with the topology and managed
            // objects.
            AMConnectionPool.executeUpdateStmt("delete from AM_ACTION_ASSOCIATED_RESOURCES where RESOURCEID="+resourceid);
            }catch(Exception e){
                AMLog.logMsSQLMonitorError("MSSQL["+resourceid+"]::deleteDataCollection()::",e); //No I18N
            }
            try
            {
                // The topology object is found by name and deleted only if present.
                InetService mo = (InetService)tapi.getByName(resourcename);
                if(mo != null)
                {
                    tapi.deleteObject(mo, false, false);
                }
                List<String> resourceIdList = new ArrayList<String>(v);
                int chunkSize = 500;
                AtomicInteger counter = new AtomicInteger();
                // Ids are grouped by position divided by 500, e.g. 1203 ids give groups 0, 1 and 2
                // with 500, 500 and 203 ids; the map's group order is not fixed, but every id
                // lands in exactly one group.
                Collection<List<String>> result = resourceIdList.stream().collect(Collectors.groupingBy(it -> counter.getAndIncrement()/chunkSize)).values();
                List<List<String>> idLists = result.stream().collect(Collectors.toList());
                for(int l = 0; l < idLists.size(); l++){
                Vector resourceIds = new Vector();
                resourceIds.addAll(idLists.get(l));
                // Each chunk is deleted under this monitor's id with the same isMonitorDeleted
                // flag.
                DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid),resourceIds, true,isMonitorDeleted);
                }
            }catch(Exception e){
                AMLog.logMsSQLMonitorDebug("MSSQL["+resourceid+"]::deleteDataCollection()::Problem while deleting monitor related MOs for MS SQL monitor " + resourcename + ", Error message: " + e.getMessage(), e); //No I18N
            }
            // Returned even if the topology or managed-object deletion above threw, since that
            // failure is only logged.
            return true;
        }
        catch (Exception e)
        {
            AMLog.logMsSQLMonitorDebug("MSSQL["+resourceid+"]::deleteDataCollection()::Problem while deleting data from the respective table for MS SQL monitor " + resourcename + ", Error message: " + e.getMessage(), e); //No I18N
            return false;
        }
    }

    /**
     * Replaces each occurrence of find from left to right without overlap, e.g. "DOM\svc" with
     * find "\" and replace "\\" gives "DOM\\svc"; any null argument gives null, and find must not
     * be empty because indexOf("") is always 0 and the loop would never end.
     */
    private String findReplace(String str, String find, String replace)
    {
        if (str == null || find == null || replace == null) {
            return null;
        }
        String des = new String();
        while (str.indexOf(find) != -1) {
            des = des + str.substring(0, str.indexOf(find));
            des = des + replace;
            str = str.substring(str.indexOf(find) + find.length());
        }
        des = des + str;
        return des;
    }

	/**
	 * Compares the requested auth type with the auth scheme the server reports and prints a
	 * message on mismatch; it never throws or returns a result, so callers only get console
	 * output.
	 */
	private static void validateAuthScheme(String authentication, String userWithDomainName, String connectedLogin, String authScheme) {
		// SQL requires a SQL scheme; any other reported scheme prints a failure line.
		if ("SQL".equalsIgnoreCase(authentication)) {
			if(!"SQL".equalsIgnoreCase(authScheme))
			{
				StartUtil.printStr(" SQL authentication validation failed. Connected auth scheme is "+authScheme+"\n");
			}
			return;
		}
		if("Kerberos".equalsIgnoreCase(authentication))
		{
			if(!"KERBEROS".equalsIgnoreCase(authScheme))
			{
				StartUtil.printStr(" Kerberos authentication validation failed. Connected auth scheme is "+authScheme+"\n");
			}
			return;
		}
		// NativeAuthentication accepts either NTLM or KERBEROS as the reported scheme.
		if("NativeAuthentication".equalsIgnoreCase(authentication))
		{
			if(!"NTLM".equalsIgnoreCase(authScheme) && !"KERBEROS".equalsIgnoreCase(authScheme))
			{
				StartUtil.printStr(" NativeAuthentication validation failed. Connected auth scheme is "+authScheme+"\n");
			}
			return;
		}		
		// Any auth type other than the four handled ones returns without output.
		if (!"NTLM".equalsIgnoreCase(authentication)) {
			return;
		}
		//For auth type "NTLM", the username must be given as DomainName\UserName
		if (userWithDomainName == null || userWithDomainName.indexOf("\\")==-1) //NO I18N
		{
			StartUtil.printStr(" NTLM validation failed. Provided username should be in DomainName\\UserName format.\n");
			return;
		}
		// Windows auth may be reported as NTLM or KERBEROS; anything else stops validation with a
		// failure line.
		if(!"NTLM".equalsIgnoreCase(authScheme) && !"KERBEROS".equalsIgnoreCase(authScheme))
		{
			StartUtil.printStr(" Windows authentication validation failed. Connected auth scheme is "+authScheme+"\n");
			return;
		}
		// Kerberos negotiated for an NTLM request is only a notice; the domain and user checks
		// still run afterwards.
		if ("KERBEROS".equalsIgnoreCase(authScheme)) {
			StartUtil.printStr(" Windows authentication negotiated Kerberos instead of NTLM - this is expected when an SPN is registered.\n");
		}
		if (connectedLogin == null || connectedLogin.indexOf("\\") == -1) //NO I18N
		{
			StartUtil.printStr(" Windows domain validation failed. Connected login is "+connectedLogin+"\n");
			return;
		}
		// Both names are split at the first backslash and compared without case, so DOMAIN\svc and
		// domain\SVC match and print nothing.
		String expectedDomain = userWithDomainName.substring(0, userWithDomainName.indexOf("\\")); //NO I18N
		String expectedUser = userWithDomainName.substring(userWithDomainName.indexOf("\\") + 1); //NO I18N
		String connectedDomain = connectedLogin.substring(0, connectedLogin.indexOf("\\")); //NO I18N
		String connectedUser = connectedLogin.substring(connectedLogin.indexOf("\\") + 1); //NO I18N
		if (!expectedDomain.equalsIgnoreCase(connectedDomain)) {
			StartUtil.printStr(" Windows domain validation failed. Expected domain "+expectedDomain+" but connected as "+connectedLogin+"\n");
			return;
		}
		if (!expectedUser.equalsIgnoreCase(connectedUser)) {
			StartUtil.printStr(" Windows username validation failed. Expected user "+expectedUser+" but connected as "+connectedLogin+"\n");
		}
	}

	/**
	 * Prints hints only for certificate trust or untrusted domain errors found anywhere in the
	 * exception's cause chain; other failures print only a blank line.
	 */
	private static void printMicrosoftJdbcTroubleshootingMsg(String authentication, String url, Exception ex) {
		if (ex == null) {
			return;
		}
		StartUtil.printStr("\n");
		// Locale.ENGLISH keeps lowercasing independent of the default locale so the phrase checks
		// below match reliably.
		String allMessages = getAllExceptionMessages(ex).toLowerCase(Locale.ENGLISH);
		boolean certTrustError = allMessages.contains("certificate chain was issued by an authority that is not trusted") || //NO I18N
			allMessages.contains("pkix path building failed") || //NO I18N
			allMessages.contains("unable to find valid certification path"); //NO I18N
		boolean untrustedDomainError = allMessages.contains("untrusted domain"); //NO I18N

		if (!certTrustError && !untrustedDomainError) {
			return;
		}

		StartUtil.printStr("\nMicrosoft JDBC troubleshooting (authType=" + authentication + ", url=" + url + ")\n");
		if (certTrustError) {
			StartUtil.printStr(" TLS trust failure: run sqlcmd -E -S <fqdn>,<port> -d master -C; import SQL Server CA/chain into JVM truststore (or trustServerCertificate=true only for temporary testing).\n");
		}
		if (untrustedDomainError) {
			StartUtil.printStr(" Integrated auth trust failure: run sqlcmd -E -S <fqdn>,<port> -d master -C; if it fails, fix AD trust and SQL login mapping for DOMAIN\\user.\n");
		}
	}

	/**
	 * Walks the cause chain, appending each non-null message followed by a space; a chain without
	 * messages yields an empty string.
	 */
	private static String getAllExceptionMessages(Throwable t) {
		StringBuilder sb = new StringBuilder();
		Throwable current = t;
		while (current != null) {
			if (current.getMessage() != null) {
				sb.append(current.getMessage()).append(' ');
			}
			current = current.getCause();
		}
		return sb.toString();
	}

    //this is for mssql debug
    public static void main(String args[])
    {
        // Connectivity check driven by arguments: host, port and auth type first; Kerberos is
        // delegated to another class, other types need user, password and encryption flag, plus
        // optional instance and certificate validation, and then try discovery and four
        // connections.
        try
        {
            String hostname, ip,portno;
            String authentication, username,userWithDomainName, password="",instancename="";
            boolean validateServerCertificate=false;
            Connection con = null;
            Driver d = null;
            ResultSet rs = null;
            Statement stmt = null;
             // Fewer than three arguments prints usage and exits with status 0.
             if (args.length < 3) {

                StartUtil.printStr("Invalid Syntax\n");
                StartUtil.printStr("Syntax 1 : For Kerberos authentication :\nMSSQLDebug.bat Database_FullyQualified_HostName Port_Number Authentication_Type Password Instance_Name(optional) SSLEncryption<true|false>(optional) ValidateServerCertificate<true|false>(optional)\n");
                StartUtil.printStr("Syntax 2 : For SQL (or) NTLM(Windows) (or) Native Authentication :\nMSSQLDebug.bat Database_Host_Name  Port_Number  Authentication_Type  Username  Password(Should be \"\" for Native authentication type)  SSLEncryption<true|false> Instance_Name(optional) ValidateServerCertificate<true|false>(optional)\n");
                StartUtil.printStr("Authentication_Type - SQL (or) NTLM(Windows) (or) Kerberos (or) NativeAuthentication\nDatabase_FullyQualified_HostName - FQDN should be specified If  authentication is chosen. For example : mssql-test-1.corp.example where mssql-test-1 is SQL server's host and corp.example is its domain name. \nIf ticketCache or Keytab is configured for connection then give some dummy text for password. \nIf you want to connect using a Named SQL instance, mention the Instance Name in Instance_Name field \n");
                System.exit(0);
             }
             if("Kerberos".equalsIgnoreCase(args[2]))
            {
                // Kerberos is handled entirely by the Kerberos test class, and the else branch
                // with all later checks is skipped.
                MSSQLKerberosAuthenticationTest.getKerberosConnection(args);
            }
             else{
                 // Non-Kerberos types need at least six arguments, since args[5] is read as the
                 // encryption flag.
                 if (args.length < 6) {
				StartUtil.printStr("Invalid Syntax\n");
				StartUtil.printStr("case 1 : For Kerberos authentication :\nMSSQLDebug.bat Database_FullyQualified_HostName Port_Number Authentication_Type Password Instance_Name(optional) SSLEncryption<true|false>(optional) ValidateServerCertificate<true|false>(optional)\n");
				StartUtil.printStr("case 2 : For SQL or NTLM(Windows) or Native Authentication :\nMSSQLDebug.bat Database_Host_Name  Port_Number  Authentication_Type  Username  Password(Should be \"\" for Native authentication type)  SSLEncryption<true|false> Instance_Name(optional) ValidateServerCertificate<true|false>(optional)\n");
				StartUtil.printStr("Authentication_Type - SQL (or) NTLM(Windows) (or) Kerberos (or) NativeAuthentication\nDatabase_FullyQualified_HostName - FQDN should be specified If  authentication is chosen. For example : mssql-test-1.corp.example where mssql-test-1 is SQL server's host and corp.example is its domain name. \nIf ticketCache or Keytab is configured for connection then give some dummy text for password. \nIf you want to connect using a Named SQL instance, mention the Instance Name in Instance_Name field \n");
				System.exit(0);
            }
            hostname = args[0];
		ip = args[0];		
            portno = args[1];
		authentication = args[2];
		username = args[3];
            userWithDomainName = args[3];
            password = args[4];
		instancename = "";
		validateServerCertificate=false;
            // Exactly seven arguments sets only the instance; eight or more also read args[7] as
            // the certificate validation flag.
            if (args.length == 7) {
                instancename = args[6];
            }
            else if(args.length >= 8){
                instancename = args[6];
                validateServerCertificate = "true".equalsIgnoreCase(args[7]);
            }
            //validating auth type
            boolean methodJTDS_hostname=false,methodJTDS_hostip=false, methodJDBC_hostname=false, methodJDBC_hostip=false;
            // matches is case-sensitive and anchored, so "sql" or "ntlm" is rejected here although
            // later comparisons ignore case.
            if(!(authentication.matches("SQL|NTLM|Kerberos|NativeAuthentication")))
            {
                StartUtil.printStr(" Invalid authentication type selected. Choose either SQL or NTLM or Kerberos or NativeAuthentication\n");
            System.exit(0);
             }
		try {
			// The canonical name is used only when it is a name and not an IP literal, since
			// getCanonicalHostName returns the address text when reverse lookup fails.
			String canonical = InetAddress.getByName(args[0]).getCanonicalHostName();
			if (canonical != null && !InetAddresses.isInetAddress(canonical)) {
				hostname = canonical;
			} else {
				hostname = args[0]; // fallback: the host as given
			}
		} catch (Exception e) {
            StartUtil.printStr(" Problem in getting the fully qualified hostname name for host " + hostname + " \n");
            AMLog.logMsSQLMonitorError("MSSQL::ScheduleMsSQLDataCollection::main()::",e); //No I18N
		}
            try
            {
                // The address is resolved from the possibly canonical hostname; on failure ip
                // keeps the argument as given.
                ip = InetAddress.getByName(hostname).getHostAddress();
            }
            catch (Exception e) {
                StartUtil.printStr(" Problem in getting ip address for the host " + ip + " \n");
                AMLog.logMsSQLMonitorError("MSSQL::ScheduleMsSQLDataCollection::main()::",e); //No I18N
            }
            try
            {
                // This jTDS driver instance is used directly for both jTDS attempts below without
                // DriverManager.
                d = (Driver)Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            }
            catch (Exception e) {
                StartUtil.printStr(" The class path for MsSQL jars are not properly set \n");
                System.exit(0);
            }

            String url_hostname = "", url_ip = "";
            if (!"SQL".equalsIgnoreCase(authentication)) {
			// Native authentication is supported only on Windows and needs PsExec.exe under
			// ../PSTools relative to the working directory; when present the gMSA account is
			// tested first.
			if(authentication.equalsIgnoreCase("NativeAuthentication"))
			{
				String os= System.getProperty("os.name").toLowerCase();
				if(os.startsWith("windows"))
				{
					Path path = Paths.get( ".."+File.separator+"PSTools"+File.separator+"PsExec.exe");
					boolean fileExist = true;
					if (Files.notExists(path)) {
						fileExist =false;
						StartUtil.printStr("To verify SQL connectivity using the provided gMSA account, PsExec.exe from the PSTools suite is required. \nDownload the PSTools package and place it in the installation folder as instructed in the following KB. Once this step is completed, proceed with the installation to validate the connection.\n https://support.example/kb/gmsa-account-authentication\n");
					}
					if(fileExist)
					{
						DBServersCommonUtil.testGMSAAccount(hostname,instancename, username,null,"fromMSSQLDebugScript",path);
					}
				}
				else
				{
					StartUtil.printStr("Native authentication/gMSA account is supported only on Windows based Applications Manager Installation. Please provide the correct authentication type."); //NO I18N
					System.exit(0);
				}
			}
			else if ((authentication.equalsIgnoreCase("NTLM")) && (username.indexOf("\\") == -1)) {
                StartUtil.printStr(" For Windows based authentication for SQL server, you have to provide the username as DomainName\\UserName \n");
            System.exit(0);
        } 
            }  
            //jtds props 
            Properties dbConProp_jtds = new Properties();
            Properties dbConProp_jdbc = new Properties();
            String urlName_jdbcHost = "", urlName_jdbcIp = "";
            //sslEncryption setting
            if("true".equalsIgnoreCase(args[5]))
            {
                dbConProp_jdbc.put("sslProtocol","TLSv1.2");
                dbConProp_jtds.setProperty("ssl","request");
            }

            //discovery will be using our MssqlDiscovery.java
            DiscoveryInfo discInfo = new DiscoveryInfo();
            // Discovery is checked first by hostname, then by IP, printing elapsed milliseconds
            // for each.
            discInfo.setTargetAddress(hostname);
            discInfo.setPortNo(Integer.parseInt(portno));
            MssqlDiscovery mssql = new MssqlDiscovery();
            long start = System.currentTimeMillis();
            if(mssql.checkResourceType(discInfo, 15)){
                StartUtil.printStr(" Discovery for database using hostname "+hostname+" and port number "+portno+" successfull after "+(System.currentTimeMillis()-start)+" ms \n");
            }
            else{
                StartUtil.printStr(" Discovery for database using hostname "+hostname+" and port number "+portno+" failed after "+(System.currentTimeMillis()-start)+" ms \n");
            }
            discInfo.setTargetAddress(ip);
                start = System.currentTimeMillis();
            if(mssql.checkResourceType(discInfo, 15)){
                StartUtil.printStr(" Discovery for database using ip address "+ip+" and port number "+portno+" successfull after "+(System.currentTimeMillis()-start)+" ms \n");
            }
            else{
                StartUtil.printStr(" Discovery for database using ip address "+ip+" and port number "+portno+" failed after "+(System.currentTimeMillis()-start)+" ms \n");
            }

             //discovery done
            //CHECK FOR DIFFERENT POSSIBLE connections:
            //jtds- hostname
            try
            {
                StartUtil.printStr("---------------------------------------\n");
                StartUtil.printStr(" Trying to establish connection using jTDS JDBC Driver\n");

                // setLoginTimeout takes seconds, so this sets 60 seconds.
                DriverManager.setLoginTimeout(60);
                MSSQLUtil.constructMssqlDBProps(hostname, Integer.parseInt(portno), "master", instancename, userWithDomainName, password, Boolean.parseBoolean(args[5]), validateServerCertificate, authentication, dbConProp_jtds, true);

                if(authentication.equalsIgnoreCase("NativeAuthentication"))
                {
                    // For native authentication the gMSA settings replace the jTDS properties
                    // before the URL is read.
                    dbConProp_jtds = new DBSocketConnection().configureGMSAParametersForMSSQL(dbConProp_jtds);
                }

                url_hostname= dbConProp_jtds.getProperty("url");
                long t1 = System.currentTimeMillis();
                con = d.connect(url_hostname,dbConProp_jtds);
                long t2 = System.currentTimeMillis();
                //connection established successfully
                methodJTDS_hostname = true;
                StartUtil.printStr("Connection successfully established while using the url-> "+ url_hostname +" and user "+username+" after "+(t2-t1)+" ms \n\n");
            }catch(Exception e){
                StartUtil.printStr("Unable to connect to MsSQL server while using the url-> "+ url_hostname +" and user "+username+" \n\n");
                AMLog.logMsSQLMonitorError("MSSQL::ScheduleMsSQLDataCollection::main()::",e); //No I18N
            }

            //jtds-ip
            try{
                DriverManager.setLoginTimeout(60);
                long t1 = System.currentTimeMillis();
                // The IP variant replaces every occurrence of the hostname in the URL with the
                // address; if the first attempt failed before building the URL, this URL is empty
                // too.
                url_ip = url_hostname.replace(hostname, ip);
                con = d.connect(url_ip, dbConProp_jtds);
                long t2 = System.currentTimeMillis();
                //connection established successfully
                methodJTDS_hostip = true;
                StartUtil.printStr("Connection successfully established while using the url-> "+ url_ip +" and user "+username+" after "+(t2-t1)+" ms \n\n");
            }catch(Exception e){
                StartUtil.printStr("Unable to connect to MsSQL server while using the url-> "+ url_ip +" and user "+username+" \n\n");
                AMLog.logMsSQLMonitorError("MSSQL::ScheduleMsSQLDataCollection::main()::",e); //No I18N
            }

            //MS_JDBC-hostname
            try{
                StartUtil.printStr("---------------------------------------\n");
                StartUtil.printStr(" Trying to establish connection using Microsoft JDBC Driver\n");

            	boolean encryption = Boolean.parseBoolean(args[5]);

				MSSQLUtil.constructMssqlDBProps(hostname, Integer.parseInt(portno), "master", instancename, userWithDomainName, password, encryption, validateServerCertificate, authentication, dbConProp_jdbc, false);

				// encrypt and trustServerCertificate are set explicitly after construction,
				// overriding any value the builder wrote.
				if(encryption) {
					dbConProp_jdbc.put("encrypt", "true"); //NO I18N
				}else{
					dbConProp_jdbc.put("encrypt", "false"); //NO I18N
				}
				// With validation on, the server certificate is checked against the application
				// truststore with its password and keystore type; otherwise the certificate is
				// trusted without checks.
				if(validateServerCertificate){
					dbConProp_jdbc.put("trustServerCertificate", "false"); //NO I18N
					dbConProp_jdbc.put("trustStore", Constants.APM_TRUSTSTORE_PATH); //NO I18N
					dbConProp_jdbc.put("trustStorePassword", AMSecurityUtil.getAPMTrustStorePassword()); //NO I18N
					dbConProp_jdbc.put("trustStoreType", FIPSUtil.getKeyStoreType()); //NO I18N
				}else{
					dbConProp_jdbc.put("trustServerCertificate", "true"); //NO I18N
				}

				if(authentication.equalsIgnoreCase("NativeAuthentication"))
				{
					dbConProp_jdbc = new DBSocketConnection().configureGMSAParametersForMSSQL(dbConProp_jdbc);	
				}

				long t1 = System.currentTimeMillis();
                Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver"); //NO I18N
                urlName_jdbcHost = dbConProp_jdbc.getProperty("url");
                con = DriverManager.getConnection(urlName_jdbcHost,dbConProp_jdbc);
                long t2 = System.currentTimeMillis();
                //connection established successfully
                methodJDBC_hostname = true;
                StartUtil.printStr(" Connection successfully established while using the url-> "+ urlName_jdbcHost +" and user "+username+" after "+(t2-t1)+" ms \n\n");
            }catch(Exception e){
                StartUtil.printStr(" Unable to connect to MsSQL server while using the url-> "+ urlName_jdbcHost +" and user "+username+" \n\n");
                AMLog.logMsSQLMonitorError("MSSQL::ScheduleMsSQLDataCollection::main()::",e); //No I18N
                printMicrosoftJdbcTroubleshootingMsg(authentication, urlName_jdbcHost, e);
            }

            //ms_jdbc-ip
            try {
                long t1 = System.currentTimeMillis();
                Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver"); //NO I18N
                // Built from the Microsoft URL the same way as the jTDS IP variant, so it is empty
                // if the hostname attempt never built a URL.
                urlName_jdbcIp = urlName_jdbcHost.replace(hostname, ip);
                con = DriverManager.getConnection(urlName_jdbcIp,dbConProp_jdbc);
                long t2 = System.currentTimeMillis();
                //connection established successfully
                methodJDBC_hostip = true;
                StartUtil.printStr(" Connection successfully established while using the url-> "+ urlName_jdbcIp +" and user "+username+" after "+(t2-t1)+" ms \n\n");
            }catch(Exception e){
                StartUtil.printStr(" Unable to connect to MsSQL server while using the url-> "+ urlName_jdbcIp +" and user "+username+" \n\n");
                AMLog.logMsSQLMonitorError("MSSQL::ScheduleMsSQLDataCollection::main()::",e); //No I18N
                printMicrosoftJdbcTroubleshootingMsg(authentication, urlName_jdbcIp, e);
            }
            //At least one of the 4 connection methods succeeded
            if(methodJTDS_hostname || methodJTDS_hostip || methodJDBC_hostname || methodJDBC_hostip)
            {
                try{
                    // con holds the connection of the latest successful attempt; e.g. if only the
                    // two jTDS attempts succeeded, it is the jTDS connection by IP.
                    stmt = con.createStatement();
                    int dbMajorVersion = con.getMetaData().getDatabaseMajorVersion();
                    long t1 = System.currentTimeMillis();
                    // The same version split as CheckAuthentication chooses the probe table; the
                    // elapsed time covers only query execution.
                    if(dbMajorVersion >= 10)
                    {
                        rs = stmt.executeQuery("select top 1 object_name from sys.dm_os_performance_counters");
                    }
                    else
                    {
                        rs = stmt.executeQuery("select top 1 object_name from sysperfinfo");
                    }
                    long t2 = System.currentTimeMillis();
                    if(rs.next()){
                        StartUtil.printStr(" Query successfully executed after "+(t2-t1)+" ms \n\n");
                    }
                    else{
                        StartUtil.printStr(" Query successfully executed after "+(t2-t1)+" ms but no results obtained from query \n\n");
                    }
                    rs.close();
                    rs = null;
                    if(dbMajorVersion >= 10)
                    {
                        // On version 10 or newer the original login and auth scheme of this
                        // session are read and passed to validateAuthScheme; older versions skip
                        // the check.
                        rs = stmt.executeQuery("SELECT ORIGINAL_LOGIN() AS LoginName, auth_scheme FROM sys.dm_exec_connections WHERE session_id = @@SPID");
                        if(rs.next()) {
                            StartUtil.printStr("Connected login is " + rs.getString("LoginName") + "\n");
                            validateAuthScheme(authentication, userWithDomainName, rs.getString("LoginName"), rs.getString("auth_scheme"));
                        }
                    }
                    else
                    {
                        StartUtil.printStr(" Auth scheme validation skipped - not supported on SQL Server major version "+dbMajorVersion+"\n");
                    }
                }
                catch(Exception e){
				// Nulling rs and stmt makes the finally block skip them, and closing an already
				// closed connection again in finally has no effect under JDBC.
				rs = null;
				stmt = null;
                    con.close();
                    StartUtil.printStr(" Unable to execute query \n");
                    AMLog.logMsSQLMonitorError("MSSQL::ScheduleMsSQLDataCollection::main()::",e); //No I18N
                }
                finally{
                    if(rs!=null)
                    {
                        try{
                            rs.close();
                        }catch(Exception e){
                            AMLog.logMsSQLMonitorError("MSSQL::ScheduleMsSQLDataCollection::main()::",e); //No I18N
                        }
                    }
                    if(stmt!=null)
                    {
                        try{
                            stmt.close();
                        }catch(Exception e){
                            AMLog.logMsSQLMonitorError("MSSQL::ScheduleMsSQLDataCollection::main()::",e); //No I18N
                        }
                    }
                    if(con!=null)
                    {
                        try{
                            con.close();
                        }catch(Exception e){
                            AMLog.logMsSQLMonitorError("MSSQL::ScheduleMsSQLDataCollection::main()::",e); //No I18N
                        }
                    }
                }
            }
            }
        }
        catch (Exception exp)
        {
            // Catches anything that escapes the steps above, including a null con if no attempt
            // succeeded before createStatement.
            StartUtil.printStr(" Error occured while connecting to the database \n");
            AMLog.logMsSQLMonitorError("MSSQL::ScheduleMsSQLDataCollection::main()::",exp); //No I18N
        }
    }


    /**
     * Stores username, password and optionally instance in AM_RESOURCECONFIG, then upserts
     * encryption, auth type, driver type and certificate validation in AM_RESOURCECONFIG_EXT and
     * mirrors them into the per-id caches; returns true unless a step outside the inner try blocks
     * throws.
     */
    public boolean updateCredentials(Properties p) {
        String username = null;
        String password = null;
        username = p.getProperty("username");
        password = p.getProperty("password");
        String instance = "";
        if (p.getProperty("instance") != null) {
            instance = p.getProperty("instance");
        }
        // Parsed outside the try, so a missing or non-numeric id throws to the caller;
        // ScheduleDataCollection catches it and returns false.
        Long resourceId = Long.parseLong(p.getProperty("id"));
        boolean updateOnlyCredentials = Boolean.parseBoolean(p.getProperty("updateOnlyCredentials","false"));

        try {
            // The backslash in domain usernames is doubled only for backends other than mssql and
            // pgsql, e.g. DOM\svc is stored as DOM\\svc there.
            if (!DBQueryUtil.getDBType().equals("mssql") && !DBQueryUtil.getDBType().equals("pgsql")) {
                username = findReplace(username, "\\", "\\\\");
            }
            PreparedStatement ps = null;
            try {
                // A credentials-only update leaves DATABASENAME unchanged; the full update also
                // writes the instance there, using an empty string when it is absent.
                if(updateOnlyCredentials) {
                    // The password placeholder is wrapped by the backend-specific encoding and
                    // bound as the password's bytes in the platform default charset; a null
                    // password throws here and is only logged.
                    ps = AMConnectionPool.getPreparedStatement("update AM_RESOURCECONFIG  set USERNAME=? , PASSWORD=" + DBQueryUtil.encodetoBytes("?") + " where RESOURCEID=?");
                    ps.setString(1, username);
                    ps.setBytes(2, password.getBytes());
                    ps.setLong(3, resourceId);
                    // The update-file entry carries only username and id, not the password.
                    EnterpriseUtil.addUpdateQueryToFile("UPDATE AM_RESOURCECONFIG  SET USERNAME=?  WHERE RESOURCEID=?",new String[]{username,String.valueOf(resourceId)},new String[]{"string","long"});
                } else {
                    ps = AMConnectionPool.getPreparedStatement("update AM_RESOURCECONFIG  set USERNAME=? , DATABASENAME=? , PASSWORD=" + DBQueryUtil.encodetoBytes("?") + " where RESOURCEID=?");
                    ps.setString(1, username);
                    ps.setString(2, instance);
                    ps.setBytes(3, password.getBytes());
                    ps.setLong(4, resourceId);
                    EnterpriseUtil.addUpdateQueryToFile("UPDATE AM_RESOURCECONFIG  SET USERNAME=? , DATABASENAME=?  WHERE RESOURCEID=?",new String[]{username,instance,String.valueOf(resourceId)},new String[]{"string","string","long"});
                }
                // A failure in this block is logged, and the method still goes on to the extension
                // table and can return true.
                AMConnectionPool.executeUpdateStmt(ps);
            } catch (Exception e) {
                AMLog.logMsSQLMonitorDebug("MSSQL[" + resourceId + "]::updateCredentials()::Error occurred while updating credentials of the MS SQL resource",e);
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
            String encryption = "false";
            // Encryption is stored as lowercase "true" or "false"; any other or absent value
            // becomes "false".
            if (p.getProperty("encryption") != null && p.getProperty("encryption").toLowerCase().matches("true|false")) {
                encryption = p.getProperty("encryption").toLowerCase();
            }

            String authType = "SQL";
            // authType must exactly match one of the four names with this case, otherwise SQL is
            // stored.
            if (p.getProperty("authType") != null && p.getProperty("authType").matches("SQL|NTLM|Kerberos|NativeAuthentication")) {
                authType = p.getProperty("authType");
            }

			// Here an absent or unknown driver type defaults to the Microsoft driver, unlike
			// CheckAuthentication, which defaults to jTDS.
			String driverType = MICROSOFTJDBC_DRIVER_TYPE;

            if(((p.getProperty("driverType") != null) && (p.getProperty("driverType").toLowerCase().matches(MICROSOFTJDBC_DRIVER_TYPE + "|" + JTDSJDBC_DRIVER_TYPE)))) {
                driverType = p.getProperty("driverType").toLowerCase();
            }
            boolean validateServerCert = false;
            // Only the text true or false in any case is parsed; anything else leaves validation
            // off.
            if(p.getProperty("validateServerCertificate") != null && p.getProperty("validateServerCertificate").toLowerCase().matches("true|false")){
                validateServerCert = Boolean.parseBoolean(p.getProperty("validateServerCertificate"));
            }
            // Upsert: an existing extension row is updated and the update is written to the file,
            // otherwise a row is inserted without a file entry.
            if (DBUtil.checkIfRowExists("AM_RESOURCECONFIG_EXT", "RESOURCEID", resourceId, true)) {
                try {
                    ps = AMConnectionPool.getPreparedStatement("update AM_RESOURCECONFIG_EXT set SSLENCRYPTION=?, AUTHTYPE=?, DRIVERFORDBCONNECTION=?, VALIDATESERVERCERTIFICATE=? where RESOURCEID=?");
                    ps.setString(1, encryption);
                    ps.setString(2, authType);
					ps.setString(3, driverType);
                    ps.setBoolean(4,validateServerCert);
                    ps.setLong(5, resourceId);
                    AMConnectionPool.executeUpdateStmt(ps);
					EnterpriseUtil.addUpdateQueryToFile("update AM_RESOURCECONFIG_EXT set SSLENCRYPTION=?, AUTHTYPE=?, DRIVERFORDBCONNECTION=?, VALIDATESERVERCERTIFICATE=? where RESOURCEID=?",new String[]{encryption,authType,driverType,String.valueOf(validateServerCert),String.valueOf(resourceId)},new String[]{"string","string","string","boolean","long"});
                } catch (Exception e) {
                    AMLog.logMsSQLMonitorDebug("MSSQL[" + resourceId + "]::updateCredentials()::Error occurred while updating details in resourceconfig ext table",e);
                } finally {
                    AMConnectionPool.closePreparedStatement(ps);
                }
            } else {
                try {
                    ps = AMConnectionPool.getPreparedStatement("insert into AM_RESOURCECONFIG_EXT (RESOURCEID, SSLENCRYPTION, AUTHTYPE,DRIVERFORDBCONNECTION,VALIDATESERVERCERTIFICATE) values (?,?,?,?,?)");
                    ps.setLong(1, resourceId);
                    ps.setString(2, encryption);
                    ps.setString(3, authType);
					ps.setString(4, driverType);
                    ps.setBoolean(5, validateServerCert);
                    AMConnectionPool.executeUpdateStmt(ps);
                } catch (Exception e) {
                    AMLog.logMsSQLMonitorDebug("MSSQL[" + resourceId + "]::updateCredentials()::Error occurred while inserting details in resourceconfig ext table",e);
                } finally {
                    AMConnectionPool.closePreparedStatement(ps);
                }
            }
            // The caches are updated even when the database writes above failed, since those
            // failures were only logged.
            AMResourceConfigUtil.sslEncryptionVsResID.put(resourceId,encryption);
			AMResourceConfigUtil.authTypeVsResID.put(resourceId,authType);
			AMResourceConfigUtil.driverForDBConnectionVsResID.put(resourceId,driverType);			
            AMResourceConfigUtil.validateServerCertificateVsResID.put(resourceId,validateServerCert);
            AMLog.logMsSQLMonitorDebug("MSSQL[" + resourceId + "]::updateCredentials()::SQL credential is updated successfully, username: " + username+", instance :" + instance+", encryption :" + encryption+", authType : " + authType+", validateServerCertificate : " + validateServerCert);
            return true;
        } catch (Exception ex) {
            AMLog.logMsSQLMonitorDebug("MSSQL[" + resourceId + "]::updateCredentials()::Error occurred while updating SQL credential ", ex);
            return false;
        }
    }
}
