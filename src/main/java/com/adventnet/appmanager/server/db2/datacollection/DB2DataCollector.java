/*
 * Polls one DB2 server per call. After the maintenance and unmanaged checks, it either only probes
 * reachability, or opens a JDBC connection and reads server-wide snapshot data, then database,
 * tablespace, session and long running query data. All of it is written to the AM_DB2* tables, and
 * each value is passed to threshold and RCA checks. getCollectedData drives the whole poll and
 * calls the other methods per database; they share the static dbsize field, which
 * getTableSpaceDetails writes and the caller reads back under a class lock. Deltas and rates
 * compare against rows stored at the previous poll's time, which is read before this poll's rows
 * are written.
 */
package com.adventnet.appmanager.server.db2.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.ResourceConfig;
import com.adventnet.appmanager.util.AMDiagnoseUtil;
import com.adventnet.appmanager.util.AMResourceConfigUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBServersCommonUtil;
import com.adventnet.appmanager.util.DBSocketConnection;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.GenURLForHTML;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.nms.applnfw.discovery.server.ResourceTypeIfc;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

public class DB2DataCollector implements ApplnDataCollectionInf  {

	/* Nothing to set up for DB2 data collection. */
	@Override
	public void initialize(String xmlName) 
	{
	}
	static Hashtable previousDatabase = new Hashtable();
    /**
     * Megabyte size of the database last handled by getTableSpaceDetails, which resets it to 0 and
     * then sums or overwrites it. Being static, it is shared by every instance and thread, so
     * getCollectedData reads it inside the same synchronized(DB2DataCollector.class) block that
     * calls getTableSpaceDetails.
     */
    static long dbsize=0;
	/* Collects availability, connection, database, tablespace, session and
	 * long running query data of a DB2 server for one poll. */
        @Override
        public ApplnData[] getCollectedData(CollectData coldata) 
        {
            // Not assigned again below, so the normal path ends by returning null. Only the
            // driver-load and connection-failure exits return an empty array instead.
            ApplnData[] applnData = null;
            int resourceid = -1;
            // Set on the maintenance and unmanaged exits, so the finally block drops the cached
            // collection time for this resource instead of recording how long this poll took.
            boolean removeDcTimeCache = false;
            long collectionTime = System.currentTimeMillis();
            try
            {
                // Time the next poll is due, passed with every status message. With collectionTime
                // at 1,000,000 ms and a 300 second interval it is 1,300,000.
                long nextpoll = collectionTime+coldata.getPollInterval()*1000;
		Connection con                 = null;
		Statement stmt                 = null;
                ResultSet rs                   = null;
		ApplnData[] data               = null;
                long connectiontime            = -1;
		Vector values                  = new Vector();
	        ResourceConfig obj             = (ResourceConfig) coldata;
		resourceid                     = obj.getresourceID();
		AMThresholdApplier apply       = new AMThresholdApplier(); 
		AMAttributesDependencyAdder addattr = new AMAttributesDependencyAdder();
		Properties dbm                 = new Properties();
                ArrayList db                   = new ArrayList();
                String hostName                = obj.getHostName();
                int port                       = obj.getApplnDiscPort();
                // A value of 1 here, or a resource not under full data collection (which forces it
                // to 1 below), selects the reachability-only path and skips the JDBC login.
                int configured                 = obj.getDcStarted();
                int availabilityStatus         = 0;
                String errMsg                  = null;
                
                // Maintenance and unmanaged resources are not contacted at all: an information
                // status is stored and null is returned before any connection is tried.
                if( DataCollectionControllerUtil.underMaintenance(obj.getresourceID(),2600,collectionTime) )
                {
                    removeDcTimeCache = true;
                    Constants.updateErrors(obj.getresourceID(),"information","am.datacollection.maintenance",collectionTime,nextpoll,-1,collectionTime);
                    return null;
                }
                if( DataCollectionControllerUtil.isUnManaged(String.valueOf(obj.getresourceID())) )
                {
                    removeDcTimeCache = true;
                    Constants.updateErrors(obj.getresourceID(),"information","am.datacollection.unmanaged",collectionTime,nextpoll,-1,collectionTime);
                    return null;
                }
                
                if(!DataCollectionControllerUtil.isFullDataCollection(String.valueOf(obj.getresourceID())))
                {
                        configured =1;
                }
                // Reachability-only path. The DB2 discovery class is loaded by name and asked to
                // check the host and port within Constants.socketTimeOut, and the call is timed.
                // Success passes 1 and the measured time to thresholds 2600 and 2602; failure
                // passes 0 and records -1 as the time. Either way a success status is stored and
                // null is returned.
                if(configured==1)	
                {
                    ResourceTypeIfc resTypeIfc = null;
                    DiscoveryInfo discInfo = new DiscoveryInfo();
                    discInfo.setTargetAddress(hostName);
		    discInfo.setPortNo(port);
                    boolean result = false;
                    long start=System.currentTimeMillis();
                    try
                    {
                        resTypeIfc = (ResourceTypeIfc)Class.forName("com.adventnet.appmanager.server.db2.discovery.DB2Discovery").newInstance();
                        result = resTypeIfc.checkResourceType(discInfo,Constants.socketTimeOut);
                    }catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    long end=System.currentTimeMillis();
                    long responsetime=end-start;
                    if (result) 
                    {
                        apply.applyThreshold(obj.getresourceID(),2600,1L,collectionTime);
                        apply.applyThreshold(obj.getresourceID(),2602,responsetime,collectionTime);
                        new AMRCAnalyser().applyRCA(obj.getresourceID(),2601,collectionTime);
			AMDataCollectionHandler.getInstance().insertAvailandHealth(obj.getresourceID(),1,5,responsetime,collectionTime);
		    }
                    else
                    {
                        apply.applyThreshold(obj.getresourceID(),2600,0L,collectionTime);
                        new AMRCAnalyser().applyRCA(obj.getresourceID(),2601,collectionTime);
			AMDataCollectionHandler.getInstance().insertAvailandHealth(obj.getresourceID(),0,1,-1,collectionTime);
                     }
                    Constants.updateErrors(obj.getresourceID(),"information","am.datacollection.success",collectionTime,nextpoll,-1,collectionTime);
		    AMLog.debug("DB2 : DataCollection for "+hostName+" running at port "+port+" started @ "+FormatUtil.formatDT(""+collectionTime)+" completed @"+ FormatUtil.formatDT(""+System.currentTimeMillis()) +" and took "+(System.currentTimeMillis() - collectionTime )+ " ms");
                    return null;
                }
		// The JDBC driver class must load before DBSocketConnection can use it. If it cannot, the
		// resource is recorded with availability 0 and connection time -1, and an empty array is
		// returned, so nothing else is queried.
		String driverName1                    = "com.ibm.db2.jcc.DB2Driver";
                try 
                {
			Class.forName(driverName1).newInstance();
		}
                catch (Exception e) 
                {
			AMDataCollectionHandler.getInstance().updateError(obj.getresourceID(),"Problem in Loading the Driver");					
                        Constants.updateErrors(obj.getresourceID(),"error","am.driverloading.problem",collectionTime,nextpoll,-1,collectionTime);	
                        AMLog.warning("DB2 : Problem in Loading the Driver");
                        AMDataCollectionHandler.getInstance().insertAvailandHealth(obj.getresourceID(),0,1,connectiontime,collectionTime);
                        data = new ApplnData[0];
			e.printStackTrace();
                        return data;
		}
               
                String dbName = obj.getDatabaseName();
		String url     = "jdbc:db2://"+hostName+":"+port+"/"+dbName;
		String userName = obj.getUserName();		
               	DBSocketConnection dbCon = new DBSocketConnection();
               	Properties dbConProp = new Properties();
               	dbConProp.setProperty("driverName",driverName1);
               	dbConProp.setProperty("url",url);
               	dbConProp.setProperty("userName",obj.getUserName());
               	dbConProp.setProperty("passWord",obj.getPassword());
               	// SSL settings are looked up by the resource id widened to long. When there is no
               	// entry, the ssl property is left out of the connection properties.
               	if(AMResourceConfigUtil.sslEncryptionVsResID.get((long)resourceid) != null)
               	{
                   	 dbConProp.put("ssl",AMResourceConfigUtil.sslEncryptionVsResID.get((long)resourceid));
               	}
		String dbVersion = "";
		float versionDB = 0;
		try 
                {
                    // Only the login itself is timed. That time is later passed to threshold 2602
                    // and stored with the availability record.
                    long starttime = System.currentTimeMillis();
                    con = dbCon.connect(dbConProp);
                    long endtime   = System.currentTimeMillis();
                    connectiontime = endtime - starttime;
                    apply.applyThreshold(obj.getresourceID(),2642,5L,collectionTime,FormatUtil.getString("am.datacollection.success")+"<br>");
                }
                catch (SQLException e) 
                {
                    availabilityStatus = 0;
                    errMsg = null;
                    String error = e.getMessage();
                    String exception = e.getMessage();
                    con = null;
                    // When the global flag db2AvailabilityCheck is on, one more attempt is made
                    // after a 10 second pause. If it succeeds, con is set and the error handling
                    // below is skipped entirely, so the poll continues as normal.
                    if(DBUtil.getGlobalConfigValueasBoolean("db2AvailabilityCheck"))
                    {
                        AMLog.debug("DB2 DataCollection : DBSocketConnection => Resourceid : "+obj.getresourceID() +" , Resourcename : "+obj.getDisplayName()+" - Connection failed :: db2AvailabilityCheck is TRUE =>> Attempting to connect again...");
                        try 
                        {
                            try
                                {
                                Thread.sleep(10000);
                            }catch(Exception exp2){
                                exp2.printStackTrace();
                            }
                            long starttime = System.currentTimeMillis();
                            con = dbCon.connect(dbConProp);
                            long endtime   = System.currentTimeMillis();
                            connectiontime = endtime - starttime;
                            apply.applyThreshold(obj.getresourceID(),2642,5L,collectionTime,FormatUtil.getString("am.datacollection.success")+"<br>");
                        }
                        catch (Exception ee) 
                        {
                                error = e.getMessage();
                                exception = e.getMessage();
                                con = null;
                        }
                    }
		    // The message checks run in order and the first match wins, so the specific userid and
		    // password cases must stay ahead of the general authorization failure case. From the
		    // general authorization case onward, the branches pass availability 1 to the
		    // thresholds; the earlier branches and the final else keep 0. The exception text
		    // quoted in most stored messages is HTML-encoded first.
		    if(con == null)
		    {
                        exception   = AMSecurityUtil.encodeHTML(exception);
                        if (error.indexOf("Unknown server") != -1) 
                        {
                            errMsg = "The Machine is down";
                            Constants.updateErrors(obj.getresourceID(),"error",FormatUtil.getString("am.error.machine.down")+" <br>Error Message:<br> "+exception,collectionTime,nextpoll,-1,collectionTime);
                        } 
                        else if (error.indexOf("opening socket") != -1 || error.indexOf("Server may be down")!=-1) 
                        {
                            errMsg = "The DB2 Server is down";
                            Constants.updateErrors(obj.getresourceID(),"error",FormatUtil.getString("am.error.db2server.down")+" <br>Error Message:<br> "+exception,collectionTime,nextpoll,-1,collectionTime);
                        } 
                        else if (error.indexOf("rejected establishment") != -1 && error.indexOf("access a database") != -1) 
                        {
                            errMsg = "The Database name given is wrong. Please configure with correct values";
                            Constants.updateErrors(obj.getresourceID(),"error",FormatUtil.getString("am.mysql.databasename.wrong")+" <br>Error Message:<br> "+exception,collectionTime,nextpoll,-1,collectionTime);
                        }
			else if (error.indexOf("authorization failure") != -1 && error.indexOf("userid invalid") != -1) 
                        {
		            errMsg = "The given Username is wrong. Please configure with correct values";
                            Constants.updateErrors(obj.getresourceID(),"error",FormatUtil.getString("am.db2.username.wrong")+" <br>Error Message:<br> "+exception,collectionTime,nextpoll,-1,collectionTime);
		        }
                        else if (error.indexOf("authorization failure") != -1 && error.indexOf("password invalid") != -1) 
                        {
		            errMsg = "The given Password is wrong. Please configure with correct values";
                            Constants.updateErrors(obj.getresourceID(),"error",FormatUtil.getString("am.db2.password.wrong")+" <br>Error Message:<br> "+exception,collectionTime,nextpoll,-1,collectionTime);
		        }
		        else if (error.indexOf("authorization failure") != -1) 
                        {
                            availabilityStatus = 1;
		            errMsg = "The given Username or Password is wrong. Please configure with correct values";
                            Constants.updateErrors(obj.getresourceID(),"error",FormatUtil.getString("am.db2.authentication.wrong")+" <br>Error Message:<br> "+exception,collectionTime,nextpoll,-1,collectionTime);
		        } 
		        else if (error.indexOf("Login timed out") != -1) 
                        {
                            availabilityStatus = 1;
		            error = error+" "+FormatUtil.getString("am.db2.nonssl.server.enabled.ssl");
                            Constants.updateErrors(obj.getresourceID(),"error",error,collectionTime,nextpoll,-1,collectionTime);
		        }
			else if( ( error.indexOf(" the trustAnchors parameter must be non-empty") != -1 ) || ( error.indexOf("unable to find valid certification path to requested target") != -1 ) ) 
                        {
                            availabilityStatus = 1;
		            errMsg = error+FormatUtil.getString("am.db2.ssl.certs.missing");
                            Constants.updateErrors(obj.getresourceID(),"error",errMsg,collectionTime,nextpoll,-1,collectionTime);
		        }
		        else if(e.getSQLState().indexOf("58009") != -1) 
                        {
                            availabilityStatus = 1;
		            errMsg = error+FormatUtil.getString("am.db2.wrong.ssl.config");
                            Constants.updateErrors(obj.getresourceID(),"error",errMsg,collectionTime,nextpoll,-1,collectionTime);
		        }
			else if(e.getSQLState().indexOf("08001") != -1) 
                        {
                            availabilityStatus = 1;
		            errMsg = error+FormatUtil.getString("am.db2.nonssl.server.enabled.ssl");
                            Constants.updateErrors(obj.getresourceID(),"error",errMsg,collectionTime,nextpoll,-1,collectionTime);
		        }
		        else 
                        {
                            errMsg = "Unable to connect to the DB2 server";
                            Constants.updateErrors(obj.getresourceID(),"error",FormatUtil.getString("am.unabletoconnect.db2")+" <br>Error Message:<br> "+exception,collectionTime,nextpoll,-1,collectionTime);
		        }
                        // Failure bookkeeping: threshold 2642 gets 1 with the raw error, 2600 gets
                        // the chosen availability, and the health returned by RCA is stored
                        // alongside it. An empty array is then returned, so no metric queries run.
                        int health = -1;
		        apply.applyThreshold(obj.getresourceID(),2642,1L,collectionTime,error);
		        apply.applyThreshold(obj.getresourceID(),2600,availabilityStatus,collectionTime);
		        health = new AMRCAnalyser().applyRCA(obj.getresourceID(),2601,collectionTime);
		        data = new ApplnData[0];
		        AMDataCollectionHandler.getInstance().insertAvailandHealth(obj.getresourceID(),availabilityStatus,health,connectiontime,collectionTime);
		        AMLog.fatal("DB2 : Connection failed while trying to connect to DB2 at "+ hostName +" using the URL "+ url + " with user name : " + obj.getUserName() +" due to " +e.getMessage() );
			e.printStackTrace();
                        return data;
		}
	    }
            if(con == null)
            {
                try{
                    stmt.close();
                    con.close();
                }
                catch (Exception e)
                {
                    AMLog.debug("DB2 : Problem while closing the connection and statement for DB2 Database for DB2 server while using the url: " + url + " and user as "+userName +" due to "+ e.getMessage());
                    e.printStackTrace();
                }
                AMDataCollectionHandler.getInstance().insertAvailandHealth(obj.getresourceID(),1,5,connectiontime,collectionTime);
                AMDataCollectionHandler.getInstance().updateError(obj.getresourceID(),"Unable to open a connection to DB2 Server");
                Constants.updateErrors(obj.getresourceID(),"error","am.unabletoopenorconnect.db2",collectionTime,nextpoll,-1,collectionTime);
                return null;
            }
            // Each server query gets a 600 second timeout. Metadata gives the version as
            // major.minor, for example 11.5. dbm is a Properties used as a plain map, so
            // getProperty only returns values that were stored as Strings.
            try 
            {
		stmt = con.createStatement();
		stmt.setQueryTimeout(600);
                DatabaseMetaData con_meta = con.getMetaData();
                String driverName = con_meta.getDriverName();
                String driverVersion = String.valueOf(con_meta.getDriverVersion());
                String databaseVersion = con_meta.getDatabaseMajorVersion() + "." + con_meta.getDatabaseMinorVersion();
                if(databaseVersion ==null || databaseVersion.equalsIgnoreCase("null")){databaseVersion="";}
				if(driverName ==null || driverName.equalsIgnoreCase("null")){driverName="";}
				if(driverVersion ==null || driverVersion.equalsIgnoreCase("null")){driverVersion="";}
                dbm.put("VERSION",databaseVersion);
                dbm.put("DRIVERNAME",driverName);
                dbm.put("DRIVERVERSION",driverVersion);
                // Fixed value, later written to AM_DB2DETAILS as SLOWLOGTIME.
                dbm.put("SLOWQUERY_LOG_INTERVAL",new Long(2));      ////No I18N
            }
            catch (Exception e)
            {
                AMLog.debug("DB2 : Problem in creating the Statement for DB2 server "+ dbm.getProperty("VERSION") +" while trying to connect to the server with an JDBC driver "+ dbm.getProperty("DRIVERNAME") +" Version: "+ dbm.getProperty("DRIVERVERSION") +" using the url: " + url + " and user as "+userName +" due to "+ e.getMessage());
                e.printStackTrace();
            }

		try
		{
		    dbVersion = ""+dbm.get("VERSION");
		    // The float version picks the catalog that every later query uses: from 10 up to but
		    // not including 13 the SYSIBMADM views, otherwise the SYSPROC snapshot functions. If
		    // the version text cannot be parsed, versionDB stays 0 and this block ends in its
		    // catch without reading the snapshot.
		    versionDB = Float.parseFloat(dbVersion.trim());
		    String variablequery = "SELECT * FROM table(SYSPROC.SNAPSHOT_DBM(-2)) DATABASEMANAGER";
		    if(versionDB >= new Float("10") && versionDB < new Float("13"))
		    {
			variablequery = "select * from SYSIBMADM.SNAPDBM DATABASEMANAGER";
		    }
		    rs = stmt.executeQuery(variablequery);
		    if(rs.next())
		    {
			dbm.put("REM_CONS_IN",new Long(rs.getLong("REM_CONS_IN")));
			dbm.put("LOCAL_CONS",new Long(rs.getLong("LOCAL_CONS")));
			dbm.put("AGENTS_REGISTERED",new Long(rs.getLong("AGENTS_REGISTERED")));
			dbm.put("AGENTS_WAITING_ON_TOKEN",new Long(rs.getLong("AGENTS_WAITING_ON_TOKEN")));
			dbm.put("IDLE_AGENTS",new Long(rs.getLong("IDLE_AGENTS")));
		    if(versionDB >= new Float("10") && versionDB < new Float("13"))
			{
			    String db2st = rs.getString("DB2_STATUS");
			    // Newer servers return the status as text, which is mapped to the numbers older
			    // servers return directly: ACTIVE 0, QUIESCE_PEND 1, QUIESCED 2, ROLL_FORWARD 3,
			    // and anything else, including null, 4.
			    Long db2stat = "ACTIVE".equalsIgnoreCase(db2st)?0L:("QUIESCE_PEND".equalsIgnoreCase(db2st)?1L:("QUIESCED".equalsIgnoreCase(db2st)?2L:("ROLL_FORWARD".equalsIgnoreCase(db2st)?3L:4L)));			    
			    dbm.put("DB2_STATUS",db2stat);
				dbm.put("NUM_NODES_IN_DB2_INSTANCE",new Integer(rs.getInt("NUM_NODES_IN_DB2_INSTANCE")));
			}
			else
			{
				dbm.put("DB2_STATUS",new Long(rs.getLong("DB2_STATUS")));			
			}
			dbm.put("DB2START_TIME",rs.getTimestamp("DB2START_TIME"));
			// Derived counters: 12 remote plus 3 local connections give 15 total, and 20
			// registered agents minus 8 idle give 12 active.
			dbm.put("TOTAL_CONS",new Long(rs.getLong("REM_CONS_IN") + rs.getLong("LOCAL_CONS")));
			dbm.put("AGENTS_ACTIVE",new Long(rs.getLong("AGENTS_REGISTERED") - rs.getLong("IDLE_AGENTS")));
		   }
		   rs.close();
                 }
                 catch (Exception e) 
		 {
			// SQL1092 in the message gets its own privilege error status. Any failure here leaves
			// the snapshot keys unset, and the AM_DB2DETAILS write below then fails its casts and
			// is skipped for this poll.
			if(e.getMessage().indexOf("SQL1092") != -1)
			{
			 	AMDataCollectionHandler.getInstance().updateError(obj.getresourceID(),"The given user does not have the proper authority. Please enter a user with proper privileges");
			 	Constants.updateErrors(obj.getresourceID(),"error","am.db2.authorized.failure",collectionTime,nextpoll,-1,collectionTime);
			}
			AMLog.debug("DB2  : Problem in collecting the data for DB2 Database Manager for DB2 server version "+ dbm.getProperty("VERSION") +" while connected to the server with an JDBC driver "+ dbm.getProperty("DRIVERNAME")+" Version: "+ dbm.getProperty("DRIVERVERSION") + " using the url: " + url + " and user as "+userName +" due to "+ e.getMessage());
			e.printStackTrace();
			try{
			 rs.close();
			} 
			catch(Exception ex)
			{
			 rs = null;
			}
		}
                 try
		{				
                     String variablequery = "SELECT * FROM table(SYSPROC.HEALTH_DBM_INFO(-2)) DATABASEMANAGER";
				     if(versionDB >= new Float("10") && versionDB < new Float("13"))
				     {
							variablequery = "select * from SYSIBMADM.ENV_INST_INFO DATABASEMANAGER";
				     }
				     rs = stmt.executeQuery(variablequery);
				     if(rs.next())
				     {
							// The instance name column differs by version. For servers outside 10
							// to 13, the node count is read here instead of from the snapshot. A
							// null, or the text null, becomes an empty string.
							String instanceName = null;
							if(versionDB >= new Float("10") && versionDB < new Float("13"))
							{
								instanceName = rs.getString("INST_NAME");
							}
							else
							{
								instanceName = rs.getString("SERVER_INSTANCE_NAME");
								dbm.put("NUM_NODES_IN_DB2_INSTANCE",new Integer(rs.getInt("NUM_NODES_IN_DB2_INSTANCE")));
							}
                         if ( instanceName != null && ! instanceName.equalsIgnoreCase("null")) {
                             instanceName = instanceName.trim();
                         }
                         else {
                             instanceName="";
                         }
                         dbm.put("SERVER_INSTANCE_NAME",instanceName);
                     }
		   rs.close();
		}
                 catch (Exception e) 
		 {
			AMLog.debug("DB2  : Problem in collecting the information from DB2 Database Manager for DB2 server version "+ dbm.getProperty("VERSION") +" while connected to the server with an JDBC driver "+ dbm.getProperty("DRIVERNAME") +" Version: "+ dbm.getProperty("DRIVERVERSION") +" using the url: " + url + " and user as "+userName +" due to "+ e.getMessage());
			e.printStackTrace();
			try{
			    rs.close();
			}catch(Exception ex){
			    rs = null;
			}
		}
		try 
                {
		    // Returns one row per active database, ordered by name. BACKUP_AGE is computed on the
		    // server from the last backup time.
		    String variablequery = "SELECT DB_NAME, DB_PATH, INPUT_DB_ALIAS, DB_CONN_TIME, DB_STATUS, DIRECT_READS, DIRECT_WRITES, INT_COMMITS, INT_ROLLBACKS, COMMIT_SQL_STMTS, ROLLBACK_SQL_STMTS, SORT_OVERFLOWS, TOTAL_SORTS, DYNAMIC_SQL_STMTS, STATIC_SQL_STMTS, FAILED_SQL_STMTS, DEADLOCKS, TOTAL_LOG_USED, TOTAL_LOG_AVAILABLE, CAT_CACHE_LOOKUPS, CAT_CACHE_INSERTS, PKG_CACHE_LOOKUPS, PKG_CACHE_INSERTS, POOL_DATA_L_READS, POOL_DATA_P_READS, POOL_DATA_WRITES, POOL_INDEX_L_READS, POOL_INDEX_P_READS, ROWS_INSERTED, ROWS_DELETED, ROWS_SELECTED, ROWS_UPDATED, TIMESTAMPDIFF(8, CURRENT_TIMESTAMP-SQLM_ELM_LAST_BACKUP) as BACKUP_AGE FROM SYSIBM.SYSDUMMY1,table(SYSPROC.SNAPSHOT_DATABASE(CAST(NULL AS VARCHAR(255)) ,-2)) DATABASEDETAILS ORDER BY DB_NAME";
		    if(versionDB >= new Float("10") && versionDB < new Float("13"))
		    {
			variablequery = "SELECT DB_NAME, DB_PATH, INPUT_DB_ALIAS, DB_CONN_TIME, DB_STATUS, DIRECT_READS, DIRECT_WRITES, INT_COMMITS, INT_ROLLBACKS, COMMIT_SQL_STMTS, ROLLBACK_SQL_STMTS, SORT_OVERFLOWS, TOTAL_SORTS, DYNAMIC_SQL_STMTS, STATIC_SQL_STMTS, FAILED_SQL_STMTS, DEADLOCKS, TOTAL_LOG_USED, TOTAL_LOG_AVAILABLE, CAT_CACHE_LOOKUPS, CAT_CACHE_INSERTS, PKG_CACHE_LOOKUPS, PKG_CACHE_INSERTS, POOL_DATA_L_READS, POOL_DATA_P_READS, POOL_DATA_WRITES, POOL_INDEX_L_READS, POOL_INDEX_P_READS, ROWS_INSERTED, ROWS_DELETED, ROWS_SELECTED, ROWS_UPDATED, TIMESTAMPDIFF(8, CURRENT_TIMESTAMP-LAST_BACKUP) as BACKUP_AGE FROM SYSIBM.SYSDUMMY1,table(SYSPROC.SNAP_GET_DB(CAST(NULL AS VARCHAR(255)) ,-2)) DATABASEDETAILS ORDER BY DB_NAME";
		    }
                    long execTime = System.currentTimeMillis();
		    rs = stmt.executeQuery(variablequery);
                    execTime = System.currentTimeMillis()-execTime;
		    AMLog.debug("DB2 : Time taken to fetch server properties: "+execTime+" ms");	
		    // Each row becomes its own Properties map in db. Counters are boxed as Long or Double,
		    // and the casts made later expect exactly those types.
		    while(rs.next()) {
                        Properties Database  = new Properties();
                        String db_name = rs.getString("DB_NAME");
                        String db_path = rs.getString("DB_PATH");
                        String db_alias = rs.getString("INPUT_DB_ALIAS");
                        // Names, paths and aliases are trimmed, and null or the text null become
                        // empty strings. This keeps the names matching the DBNAME keys read from
                        // AM_DB2DATABASEDETAILS later.
                        if(db_name ==null || db_name.equalsIgnoreCase("null")){db_name="";}else{db_name = db_name.trim();}
                        if(db_path ==null || db_path.equalsIgnoreCase("null")){db_path="";}else{db_path = db_path.replaceAll("\\\\", "\\\\").trim();}
                        if(db_alias ==null || db_alias.equalsIgnoreCase("null")){db_alias="";}else{db_alias = db_alias.trim();}
                        Database.put("DB_NAME",db_name);
                        Database.put("DB_PATH",db_path);
                        Database.put("INPUT_DB_ALIAS",db_alias);
                        Database.put("DB_CONN_TIME",rs.getTimestamp("DB_CONN_TIME"));
                        if(versionDB >= new Float("10") && versionDB < new Float("13"))
                        {
							String db2st = rs.getString("DB_STATUS");
							Long db2stat = "ACTIVE".equalsIgnoreCase(db2st)?0L:("QUIESCE_PEND".equalsIgnoreCase(db2st)?1L:("QUIESCED".equalsIgnoreCase(db2st)?2L:("ROLL_FORWARD".equalsIgnoreCase(db2st)?3L:4L)));			    
							Database.put("DB_STATUS",db2stat);
                        }
                        else
                        {
							Database.put("DB_STATUS",new Long(rs.getLong("DB_STATUS")));
                        }
			Database.put("DIRECT_READS",new Long(rs.getLong("DIRECT_READS")));
			Database.put("DIRECT_WRITES",new Long(rs.getLong("DIRECT_WRITES")));
			Database.put("INT_COMMITS",new Long(rs.getLong("INT_COMMITS")));
			Database.put("INT_ROLLBACKS",new Long(rs.getLong("INT_ROLLBACKS")));
			Database.put("COMMIT_SQL_STMTS",new Long(rs.getLong("COMMIT_SQL_STMTS")));
			Database.put("ROLLBACK_SQL_STMTS",new Long(rs.getLong("ROLLBACK_SQL_STMTS")));
			Database.put("SORT_OVERFLOWS",new Double(rs.getDouble("SORT_OVERFLOWS")));
			Database.put("TOTAL_SORTS",new Double(rs.getDouble("TOTAL_SORTS")));
			Database.put("DYNAMIC_SQL_STMTS",new Long(rs.getLong("DYNAMIC_SQL_STMTS")));
			Database.put("STATIC_SQL_STMTS",new Long(rs.getLong("STATIC_SQL_STMTS")));
			Database.put("FAILED_SQL_STMTS",new Long(rs.getLong("FAILED_SQL_STMTS")));
			Database.put("DEADLOCKS",new Long(rs.getLong("DEADLOCKS")));
			Database.put("TOTAL_LOG_USED",new Double(rs.getDouble("TOTAL_LOG_USED")));
			Database.put("TOTAL_LOG_AVAILABLE",new Double(rs.getDouble("TOTAL_LOG_AVAILABLE")));
			Database.put("CAT_CACHE_LOOKUPS",new Double(rs.getDouble("CAT_CACHE_LOOKUPS")));
			Database.put("CAT_CACHE_INSERTS",new Double(rs.getDouble("CAT_CACHE_INSERTS")));
			Database.put("PKG_CACHE_LOOKUPS",new Double(rs.getDouble("PKG_CACHE_LOOKUPS")));
			Database.put("PKG_CACHE_INSERTS",new Double(rs.getDouble("PKG_CACHE_INSERTS")));
			Database.put("POOL_DATA_L_READS",new Double(rs.getDouble("POOL_DATA_L_READS")));
			Database.put("POOL_DATA_P_READS",new Double(rs.getDouble("POOL_DATA_P_READS")));
			Database.put("POOL_DATA_WRITES",new Double(rs.getDouble("POOL_DATA_WRITES")));
			Database.put("POOL_INDEX_L_READS",new Double(rs.getDouble("POOL_INDEX_L_READS")));
			Database.put("POOL_INDEX_P_READS",new Double(rs.getDouble("POOL_INDEX_P_READS")));
			Database.put("ROWS_INSERTED",new Double(rs.getDouble("ROWS_INSERTED")));
			Database.put("ROWS_DELETED",new Double(rs.getDouble("ROWS_DELETED")));
			Database.put("ROWS_SELECTED",new Double(rs.getDouble("ROWS_SELECTED")));
			Database.put("ROWS_UPDATED",new Double(rs.getDouble("ROWS_UPDATED")));
			// getString is checked because getLong turns SQL NULL into 0, which could not be told
			// apart from a real age of 0; a null age is stored as -1 instead.
			if(rs.getString("BACKUP_AGE")!= null)
			{
			Database.put("BACKUP_AGE",rs.getLong("BACKUP_AGE"));
			}
			else
			{
			Database.put("BACKUP_AGE",new Long(-1));
			}
                        // A name that fails the pattern is logged and left out of db, so no child
                        // resource or rows are made for it this poll. An earlier child with that
                        // name then stays in the unmatched set and gets status -1. SAMPLE passes,
                        // while 1SAMPLE fails because the first character must be a letter, @, #
                        // or $.
                        if(!SecurityUtil.matchPattern(db_name,"^[a-zA-Z@#$][a-zA-Z0-9@#$]{0,128}$")) { //No I18N
                            AMLog.debug("DB2DataCollector : Database name "+db_name+" is invalid as it doesn't match the regex pattern");
                            continue;
                        }
                        db.add(Database);
                     } 
			rs.close();
		 }
                 catch (Exception e) 
		 {
			AMLog.debug("DB2 : Problem in collecting the data for DB2 Database for DB2 server version "+ dbm.getProperty("VERSION") +" while trying to connect to the server with an JDBC driver "+ dbm.getProperty("DRIVERNAME") +" Version: "+ dbm.getProperty("DRIVERVERSION") +" using the url: " + url + " and user as "+userName +" due to "+ e.getMessage());
                         e.printStackTrace();
			 try{
			     rs.close();
			 }
			 catch(Exception ex){
			     rs= null;
			 }
		 }
		try 
                {
		    // The server-level connection is closed here. Database-level metrics below use a
		    // separate connection for each database.
		    stmt.close();
		    con.close();
		}
                catch (Exception e) 
		{
		    AMLog.debug("DB2 : Problem while closing the connection and statement for DB2 Database for DB2 server version "+ dbm.getProperty("VERSION") +" while connected to the server with an JDBC driver "+ dbm.getProperty("DRIVERNAME") +" Version: "+ dbm.getProperty("DRIVERVERSION") +" using the url: " + url + " and user as "+userName +" due to "+ e.getMessage());
                    e.printStackTrace();
                
		}
                 try
		 {
			// Statement on a pooled connection, used both to read stored rows and to batch the
			// AM_DB2CONNECTION_AGENTS insert. It is closed in the finally at the end of this
			// block.
			Statement toinsert = AMConnectionPool.getConnection().createStatement();
                        PreparedStatement psmt = null;
                        toinsert.setQueryTimeout(600);
			boolean collectStaticData = false;
			long maxcollectiontime = 0L;
			 try{
				// AM_DB2DETAILS holds one row per server resource. When no stored row is found,
				// the static details are inserted below; otherwise they are updated. If this check
				// itself fails, the flag stays false and the update path is taken.
				String variablequery = "SELECT * FROM AM_DB2DETAILS WHERE RESOURCEID ='"+obj.getresourceID()+"'";
				rs = toinsert.executeQuery(variablequery);
				if(!rs.next()){
				    collectStaticData = true;
				}
				rs.close();
			    }
			   catch(Exception e){
				AMLog.debug("DB2 : Problem in DB2 Database while checking whether resource is present in AM_DB2DETAILS for DB2 server version "+ dbm.getProperty("VERSION") +" using the url: " + url + " and user as "+userName +" due to "+ e.getMessage());
                                e.printStackTrace();
			  }
			 try{
				// Gets the previous poll's time, which the delta and rate lookups below need. It
				// must run before the batch below writes this poll's row, or it would return
				// collectionTime itself. With no earlier rows, the null max is read as 0.
				String variablequery = "select max(COLLECTIONTIME) from AM_DB2CONNECTION_AGENTS where RESOURCEID="+obj.getresourceID();
				rs = toinsert.executeQuery(variablequery);
				if(rs.next()){
				    maxcollectiontime = rs.getLong(1);
				}
				rs.close();
			    }
			   catch(Exception e){
				AMLog.debug("DB2 : Problem in DB2 Database while getting the maximum collectiontime for DB2 server version "+ dbm.getProperty("VERSION") +" using the url: " + url + " and user as "+userName +" due to "+ e.getMessage());
                                e.printStackTrace();
			  }
			try
			{
				// If any of these values is missing from dbm, its cast or unboxing throws, and the
				// AM_DB2DETAILS row is not written or changed this poll. The prepared statement is
				// still closed in finally.
				int numberOfNodes = ((Integer)dbm.get("NUM_NODES_IN_DB2_INSTANCE")).intValue();				
				long starttime = ((Timestamp)dbm.get("DB2START_TIME")).getTime();
				Long slowQueryTime = (Long)dbm.get("SLOWQUERY_LOG_INTERVAL");    
				String instanceName = dbm.getProperty("SERVER_INSTANCE_NAME"); 
				String version = dbm.getProperty("VERSION");
				if(collectStaticData){
					String insertSql = "INSERT INTO AM_DB2DETAILS (RESOURCEID, VERSION, INSTANCENAME, NUMBEROFNODES, SERVERSTARTTIME, SLOWLOGTIME) VALUES (?, ?, ?, ?, ?, ?)"; //No I18N
					psmt = AMConnectionPool.getPreparedStatement(insertSql);
					psmt.setInt(1,obj.getresourceID());
					psmt.setString(2,version);
					psmt.setString(3,instanceName);
					psmt.setInt(4, numberOfNodes);
					psmt.setLong(5,starttime);
					psmt.setLong(6,slowQueryTime);
				}else {
					String updateSql = "UPDATE AM_DB2DETAILS SET VERSION = ?, INSTANCENAME = ?, SERVERSTARTTIME = ?, NUMBEROFNODES = ?, SLOWLOGTIME = ? WHERE RESOURCEID = ?";//No I18N
					psmt = AMConnectionPool.getPreparedStatement(updateSql);
					psmt.setString(1, version);
					psmt.setString(2, instanceName);
					psmt.setLong(3, starttime);
					psmt.setInt(4, numberOfNodes);
					psmt.setLong(5, slowQueryTime);
					psmt.setInt(6, obj.getresourceID());
				}				
                                psmt.setQueryTimeout(600);
				AMConnectionPool.executeUpdateStmt(psmt);
			}catch(Exception e){
				AMLog.debug("DB2 : Problem in DB2 Database while inserting into batch for AM_DB2DETAILS for DB2 server version "+ dbm.getProperty("VERSION") +" using the url: " + url + " and user as "+userName +" due to "+ e.getMessage());
                                e.printStackTrace();
			}finally {
				AMConnectionPool.closePreparedStatement(psmt);
			}
			try
			{
				Long remoteConn = (Long)dbm.get("REM_CONS_IN");
				Long localConn = (Long)dbm.get("LOCAL_CONS");
				Long totalConn = (Long)dbm.get("TOTAL_CONS");
                    		Long agentsReg = (Long)dbm.get("AGENTS_REGISTERED");
				Long agentsWaiting = (Long)dbm.get("AGENTS_WAITING_ON_TOKEN");
				Long agentsIdle = (Long)dbm.get("IDLE_AGENTS");
				Long agentsActive = (Long)dbm.get("AGENTS_ACTIVE");	
				Long db2Status = (Long)dbm.get("DB2_STATUS");
				String instanceName = dbm.getProperty("SERVER_INSTANCE_NAME");
				// The row is built as text and queued before the threshold calls. A missing value
				// is written as SQL NULL, and the row is still inserted even when its threshold
				// call below then throws.
				String SqlStringForDbm = "insert into AM_DB2CONNECTION_AGENTS values ( "+obj.getresourceID()+","+remoteConn+","+localConn+","+totalConn+","+agentsReg+","+agentsWaiting+","+agentsIdle+","+agentsActive+","+db2Status+","+collectionTime+")";
				toinsert.addBatch(SqlStringForDbm);
                    		apply.applyThreshold(resourceid,2603,remoteConn.longValue(),collectionTime);
                    		apply.applyThreshold(resourceid,2604,localConn.longValue(),collectionTime);
                    		apply.applyThreshold(resourceid,2605,totalConn.longValue(),collectionTime);
                    		apply.applyThreshold(resourceid,2605,totalConn.longValue(),collectionTime);
                    		apply.applyThreshold(resourceid,2606,agentsReg.longValue(),collectionTime);
                    		apply.applyThreshold(resourceid,2607,agentsWaiting.longValue(),collectionTime);
                    		apply.applyThreshold(resourceid,2608,agentsIdle.longValue(),collectionTime);
                    		apply.applyThreshold(resourceid,2609,agentsActive.longValue(),collectionTime);
                    		
		     }
		    catch(Exception e)
                    {
				AMLog.debug("DB2 : Problem in DB2 Database while inserting into batch for AM_DB2CONNECTION_AGENTS for DB2 server version "+ dbm.getProperty("VERSION") +" using the url: " + url + " and user as "+userName +" due to "+ e.getMessage());
                                e.printStackTrace();
			}
			try
			{
				// Runs only the AM_DB2CONNECTION_AGENTS insert queued above. The AM_DB2DETAILS
				// write has already run through its own prepared statement.
				toinsert.executeBatch();
				toinsert.clearBatch();
			 }
			catch(Exception e)
			{
			    AMLog.debug("DB2 : Problem in DB2 Database while executing the batch for inserting data into AM_DB2DETAILS and AM_DB2CONNECTION_AGENTS for DB2 server version "+ dbm.getProperty("VERSION") +" using the url: " + url + " and user as "+userName +" due to "+ e.getMessage());
                            e.printStackTrace();
			}
			// Maps each database's resource id, as a string, to its name. Below, it is only
			// checked for being non-empty before per-database connections are made.
			HashMap DBMap=new HashMap();
			PreparedStatement stmtForUpdateDbStatus = null;
			try
			{
				Properties temp = new Properties();
				Properties dbNameVsResourceID = new Properties();
				String prepareSqlStringForUpdateDbStatus = "UPDATE AM_DB2DATABASEDETAILS SET DBSTATUS=? WHERE RESOURCEID=?"; //No I18N
				stmtForUpdateDbStatus = AMConnectionPool.getPreparedStatement(prepareSqlStringForUpdateDbStatus);
				String prepareSqlStringForDbDetails = "UPDATE AM_DB2DATABASEDETAILS SET DBNAME=?,DBALIAS=?,DBPATH=?,DBSTATUS=?,DATABASECONNECTEDTIME=?,TIME_SINCE_LAST_BACKUP=? WHERE RESOURCEID=?"; //No I18N
				PreparedStatement stmtForDbDetails = AMConnectionPool.getPreparedStatement(prepareSqlStringForDbDetails);
				String prepareSqlStringForDbStatus = "INSERT INTO AM_DB2DATABASESTATUS VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"; //No I18N
				PreparedStatement stmtForDbStatus = AMConnectionPool.getPreparedStatement(prepareSqlStringForDbStatus);
				String prepareSqlStringForBufferPool = "INSERT INTO AM_DB2BUFFERPOOLSTATS VALUES (?,?,?,?,?,?,?)";//No I18N
				PreparedStatement stmtForBufferPool = AMConnectionPool.getPreparedStatement(prepareSqlStringForBufferPool);
				String prepareSqlStringForDBStmts = "INSERT INTO AM_DB2_ROWSTATS VALUES (?,?,?,?,?,?,?,?,?,?)"; //No I18N
				PreparedStatement stmtForDBStmts = AMConnectionPool.getPreparedStatement(prepareSqlStringForDBStmts);
				// Starts with every database already stored under this server. Each one seen this
				// poll is removed in the loop, so what remains afterwards are the databases not
				// returned this time.
				String variablequery = "SELECT * FROM AM_DB2DATABASEDETAILS WHERE AM_DB2DATABASEDETAILS.PARENTRESOURCEID="+obj.getresourceID();
				rs = toinsert.executeQuery(variablequery);
				while(rs.next())
				{
					dbNameVsResourceID.put(rs.getString("DBNAME"),new Integer(rs.getInt("RESOURCEID")));
				}
				rs.close();
				boolean newdb= false;
				boolean isLongRunningQueryDataCollected = false;
				boolean isSessionDataCollected = false;
				// For each database, every metric group has its own catch, so one failing group
				// does not stop the others. The groups run in this order: details, status with
				// deltas, buffer pool ratios, row rates, then tablespaces, sessions and long
				// running queries over a separate connection.
				for(int i = 0 ; i < db.size() ; i++)
				{
				    int resId = 0;
				    newdb = false;
				    temp     =  (Properties)db.get(i);
					String databaseName = temp.getProperty("DB_NAME");
                    try
                    {
				    	// A known name reuses its stored resource id. A new name gets a managed
				    	// object created as a child of this server, and its detail row is inserted
				    	// directly instead of batched.
				    	if(dbNameVsResourceID.containsKey(databaseName))
				    	{
				    		resId = ((Integer)dbNameVsResourceID.get(databaseName)).intValue();
				    		dbNameVsResourceID.remove(databaseName);
				    	}
				    	else{
				    		resId = CheckandinsertAMMO(databaseName,"DB2-DataBase",databaseName, obj.getresourceID());	    		
				    		newdb = true;
				    	}
				    	DBMap.put(""+resId,databaseName);
                     }
				    catch(Exception ex)
	                {
				        AMLog.debug("DB2 : Problem in DB2 Database while inserting new resource ids for DB2 server version "+ dbm.getProperty("VERSION") +" using the url: " + url + " and user as "+userName +" due to "+ ex.getMessage());
                        ex.printStackTrace();
                    }
				    try
				    {
						String dbPath = temp.getProperty("DB_PATH");
						String dbAlias = temp.getProperty("INPUT_DB_ALIAS");
						long dbStatus = ((Long)temp.get("DB_STATUS")).longValue();
				    	long starttime = ((Timestamp)temp.get("DB_CONN_TIME")).getTime();
						long lastbackup = ((Long)temp.get("BACKUP_AGE")).longValue();
						if(temp.getProperty("DB_PATH")==null||temp.getProperty("DB_PATH").equalsIgnoreCase("null")){dbPath="-";}
						if(temp.getProperty("INPUT_DB_ALIAS")==null||temp.getProperty("INPUT_DB_ALIAS").equalsIgnoreCase("null")){dbAlias="-";}
						// Existing databases are updated in a batch that runs after the loop. The
						// insert path runs at once on a pooled connection and closes its statement
						// in finally.
						if(!newdb) {
							stmtForDbDetails.setString(1,databaseName);
							stmtForDbDetails.setString(2,dbAlias);
							stmtForDbDetails.setString(3,dbPath);
							stmtForDbDetails.setLong(4,dbStatus);
							stmtForDbDetails.setLong(5,starttime);
							stmtForDbDetails.setLong(6, lastbackup);
							stmtForDbDetails.setInt(7,resId);
							stmtForDbDetails.addBatch();
						}
						else {
							PreparedStatement ps = AMConnectionPool.getConnection().prepareStatement("INSERT INTO AM_DB2DATABASEDETAILS VALUES (?,?,?,?,?,?,?,?)");//No I18N
							try
							{
								ps.setLong(1, resId);
								ps.setLong(2, obj.getresourceID());
								ps.setString(3, databaseName);
								ps.setString(4, dbAlias);
								ps.setString(5, dbPath);
								ps.setLong(6, dbStatus);
								ps.setLong(7, starttime);
								ps.setLong(8, lastbackup);
								ps.executeUpdate();
							}
							catch(Exception expex)
							{
								expex.printStackTrace();
							}
							finally
							{
								try{
									if(ps != null){	ps.close();	}
								}catch(Exception exp){ exp.printStackTrace(); }
							}
						}
						// The backup age goes to threshold 2643 of the database's own resource; an
						// age that was null on the server arrives here as -1.
						apply.applyThreshold((long)resId,2643,(double)lastbackup,collectionTime);
				     }
                     catch(Exception ex)
	                 {
	                    AMLog.debug("DB2 : Problem in DB2 Database while updating details about database in table AM_DB2DATABASEDETAILS for DB2 server version "+ dbm.getProperty("VERSION") +" using the url: " + url + " and user as "+userName +" due to "+ ex.getMessage());
                        ex.printStackTrace();
                     }
				     try
					 { 
					 	long intCommits = ((Long)temp.get("INT_COMMITS")).longValue();
					 	long intRollBacks = ((Long)temp.get("INT_ROLLBACKS")).longValue();
					 	long commit_stmts = ((Long)temp.get("COMMIT_SQL_STMTS")).longValue();
					 	long rollBacks_stmts = ((Long)temp.get("ROLLBACK_SQL_STMTS")).longValue();
					 	double totalsortsOverFlowed = ((Double)temp.get("SORT_OVERFLOWS")).doubleValue();
						double totalsorts = ((Double)temp.get("TOTAL_SORTS")).doubleValue();
						long dynSql = ((Long)temp.get("DYNAMIC_SQL_STMTS")).longValue();
						long statSql = ((Long)temp.get("STATIC_SQL_STMTS")).longValue();
						long failSql = ((Long)temp.get("FAILED_SQL_STMTS")).longValue();
						long deadlocks = ((Long)temp.get("DEADLOCKS")).longValue(); 
						double logUsed = ((Double)temp.get("TOTAL_LOG_USED")).doubleValue();
						double logAvailable = ((Double)temp.get("TOTAL_LOG_AVAILABLE")).doubleValue();
						double catCacheLookups = ((Double)temp.get("CAT_CACHE_LOOKUPS")).doubleValue();
						double catCacheInserts = ((Double)temp.get("CAT_CACHE_INSERTS")).doubleValue();
						double pkgCacheLookups = ((Double)temp.get("PKG_CACHE_LOOKUPS")).doubleValue();
						double pkgCacheInserts = ((Double)temp.get("PKG_CACHE_INSERTS")).doubleValue();
						// Successful statements are dynamic plus static minus failed. Units of
						// work add internal and SQL commits and rollbacks. Both are cumulative
						// counts.
						long totalSuccessSql = (dynSql+statSql)-failSql ;
						long unitsOfWork = intCommits+intRollBacks+commit_stmts+rollBacks_stmts;
						long ratedeadlocks = 0;
                        long rateunitsOfWork = 0;
                        long ratetotalSuccessSql = 0;
                        long ratefailSql = 0;
						int logUtil = 0;
						int sortsOverFlowed = 0;
						int catCacheHitratio = 100; 
		   				int pkgCacheHitratio = 100;
						// Percentages are truncated to int and guarded against zero divisors,
						// defaulting to 0 for sorts and log use and to 100 for cache hit ratios.
						// For example, 25 overflows in 200 sorts give 12; 250 used and 750
						// available give 25; 1000 catalog cache lookups with 250 inserts give 75.
						if(totalsorts!=0){
							sortsOverFlowed = (int) (100*( totalsortsOverFlowed/totalsorts));
						}
						if((logUsed+logAvailable)!=0){
    						logUtil = (int) (100*((logUsed)/(logUsed+logAvailable)));
							}
						if(catCacheLookups!=0){
                                                      catCacheHitratio = (int) ( 100* ( 1-(catCacheInserts/catCacheLookups) ) ) ;
						}
						if(pkgCacheLookups!=0){
                                                      pkgCacheHitratio = (int) ( 100* ( 1- (pkgCacheInserts/pkgCacheLookups) ) ) ;
						}
                        try
                        {
                            // Looks up this database's row from the previous poll time.
                            // Differences are per poll, not per second: 1150 units of work now
                            // against 1000 stored gives 150. A negative difference is stored as 0,
                            // and with no stored row all four are 0.
                            variablequery = "SELECT * FROM AM_DB2DATABASESTATUS WHERE AM_DB2DATABASESTATUS.RESOURCEID='"+resId+"' "+"and AM_DB2DATABASESTATUS.COLLECTIONTIME='"+maxcollectiontime+"'";
                            rs = toinsert.executeQuery(variablequery);
                            if(rs.next()){
                                rateunitsOfWork = unitsOfWork - rs.getLong("WORK");
                                ratetotalSuccessSql = totalSuccessSql - rs.getLong("SUCCESSFULSQL");
                                ratefailSql = failSql - rs.getLong("FAILEDSQL");
                                ratedeadlocks = deadlocks - rs.getLong("DEADLOCKS");
                                if(rateunitsOfWork <0){rateunitsOfWork = 0;}
                                if(ratetotalSuccessSql<0){ratetotalSuccessSql = 0;}
                                if(ratefailSql <0){ratefailSql = 0;}
                                if(ratedeadlocks<0){ratedeadlocks=0;}
                            }
                            else {
                                rateunitsOfWork = 0;
                                ratetotalSuccessSql = 0;
                                ratefailSql = 0;
                                ratedeadlocks = 0;
                            }
                            rs.close();
                        }
                        catch(Exception e) {
                            e.printStackTrace();
                            try{
                                rs.close();
                            }catch(Exception ex){
                                rs = null;
                            }
                        }
						// Parameters 1 to 14 are set here, but the row is only added to the batch
						// after the tablespace step sets parameter 15 with the database size. If
						// an exception is thrown before then, this database gets no status row
						// this poll.
						stmtForDbStatus.setInt(1,resId) ;
						stmtForDbStatus.setLong(2,unitsOfWork);
                        stmtForDbStatus.setLong(3,rateunitsOfWork);
                        stmtForDbStatus.setLong(4,sortsOverFlowed);
						stmtForDbStatus.setLong(5,totalSuccessSql);
                        stmtForDbStatus.setLong(6,ratetotalSuccessSql);
						stmtForDbStatus.setLong(7,failSql);
                        stmtForDbStatus.setLong(8,ratefailSql);
						stmtForDbStatus.setLong(9,deadlocks);
                        stmtForDbStatus.setLong(10,ratedeadlocks);
						stmtForDbStatus.setInt(11,logUtil);
						stmtForDbStatus.setInt(12,catCacheHitratio);
						stmtForDbStatus.setInt(13,pkgCacheHitratio);
						stmtForDbStatus.setLong(14,collectionTime);
                	
                        apply.applyThreshold(resId,2611,ratedeadlocks,collectionTime);
                        apply.applyThreshold(resId,2612,logUtil,collectionTime);
                        apply.applyThreshold(resId,2613,sortsOverFlowed,collectionTime);
                        apply.applyThreshold(resId,2614,ratetotalSuccessSql,collectionTime);
                        apply.applyThreshold(resId,2615,ratefailSql,collectionTime);
                        apply.applyThreshold(resId,2616,rateunitsOfWork,collectionTime);
                        apply.applyThreshold(resId,2617,pkgCacheHitratio,collectionTime);
                        apply.applyThreshold(resId,2618,catCacheHitratio,collectionTime);

                    }
                    catch(Exception ex)
	                {
	                   AMLog.debug("DB2 : Problem in DB2 Database while inserting details about database status in table AM_DB2DATABASESTATUS for DB2 server version "+ dbm.getProperty("VERSION") +" using the url: " + url + " and user as "+userName +" due to "+ ex.getMessage());
                       ex.printStackTrace();
                    }
				    try
					{
						long directReads = ((Long)temp.get("DIRECT_READS")).longValue();
						long directWrites = ((Long)temp.get("DIRECT_WRITES")).longValue();
						double poolDataPreads = ((Double)temp.get("POOL_DATA_P_READS")).doubleValue();
						double poolDataLreads = ((Double)temp.get("POOL_DATA_L_READS")).doubleValue();
						double poolIndexPreads = ((Double)temp.get("POOL_INDEX_P_READS")).doubleValue();
						double poolIndexLreads = ((Double)temp.get("POOL_INDEX_L_READS")).doubleValue();
						int dataPageHitratio = 100, indexBufferPoolHitratio = 100, bufferPoolHitratio = 100;
						if(poolDataLreads != 0)
						{
							// Hit ratio is 100 times one minus physical over logical reads,
							// truncated, and 100 when there were no logical reads. With 400
							// logical and 100 physical data reads the data ratio is 75; with 400
							// and 200 for index it is 50; combined, 300 of 800 gives 62.
							dataPageHitratio = (int)(100*( 1- ( poolDataPreads/poolDataLreads )));
						}
						if(poolIndexLreads != 0 )
						{
							indexBufferPoolHitratio = (int)(100*( 1- ( poolIndexPreads/poolIndexLreads ) ));
						}
						if((poolDataLreads+poolIndexLreads) != 0 )
						{
							bufferPoolHitratio = (int)(100*( 1- (( poolDataPreads+poolIndexPreads ) / (poolDataLreads+poolIndexLreads)) ));
						}
						stmtForBufferPool.setInt(1,resId);
						stmtForBufferPool.setLong(2,directReads);
						stmtForBufferPool.setLong(3,directWrites);
						stmtForBufferPool.setInt(4,dataPageHitratio);
						stmtForBufferPool.setInt(5,indexBufferPoolHitratio);
						stmtForBufferPool.setInt(6,bufferPoolHitratio);
						stmtForBufferPool.setLong(7,collectionTime);
						stmtForBufferPool.addBatch();
						
						apply.applyThreshold(resId,2619,bufferPoolHitratio,collectionTime);
                        apply.applyThreshold(resId,2620,indexBufferPoolHitratio,collectionTime);
                        apply.applyThreshold(resId,2621,dataPageHitratio,collectionTime);
                        apply.applyThreshold(resId,2622,directReads,collectionTime);
                        apply.applyThreshold(resId,2623,directWrites,collectionTime);
	 				 }
                     catch(Exception ex)
	                 {
	                     AMLog.debug("DB2 : Problem in DB2 Database while inserting details about database buffer pool in table AM_DB2BUFFERPOOL for DB2 server version "+ dbm.getProperty("VERSION") +" using the url: " + url + " and user as "+userName +" due to "+ ex.getMessage());
                         ex.printStackTrace();
                     }
					 try
					 {
					 	HashMap previous_stats = null;
						// Previous row counts come from AM_DB2_ROWSTATS at the previous poll time.
						// With no such row the map is empty and every rate is -1. Rates are
						// truncated to whole numbers before storing, so -1 stays -1.
						previous_stats = getPreviousStats(resId,maxcollectiontime);
				 		double inserts = ( (Double)temp.get("ROWS_INSERTED") ).doubleValue();
				 		double deletes = ( (Double)temp.get("ROWS_DELETED") ).doubleValue();
				 		double selects = ( (Double)temp.get("ROWS_SELECTED") ).doubleValue();
				 		double updates = ( (Double)temp.get("ROWS_UPDATED") ).doubleValue();
						double insert_rate = calculateRate(inserts,(String)previous_stats.get("ROWS_INSERTED"),maxcollectiontime,collectionTime,resId,2627);
						double delete_rate = calculateRate(deletes,(String)previous_stats.get("ROWS_DELETED"),maxcollectiontime,collectionTime,resId,2628);
						double select_rate = calculateRate(selects,(String)previous_stats.get("ROWS_SELECTED"),maxcollectiontime,collectionTime,resId,2629);
						double update_rate = calculateRate(updates,(String)previous_stats.get("ROWS_UPDATED"),maxcollectiontime,collectionTime,resId,2630);
				 		stmtForDBStmts.setInt(1,resId);
						stmtForDBStmts.setDouble(2,inserts);
						stmtForDBStmts.setDouble(3,new Double(insert_rate).intValue());
						stmtForDBStmts.setDouble(4,deletes);
						stmtForDBStmts.setDouble(5,new Double(delete_rate).intValue());
						stmtForDBStmts.setDouble(6,selects);
						stmtForDBStmts.setDouble(7,new Double(select_rate).intValue());
						stmtForDBStmts.setDouble(8,updates);
						stmtForDBStmts.setDouble(9,new Double(update_rate).intValue());
						stmtForDBStmts.setDouble(10,collectionTime);
						stmtForDBStmts.addBatch();	
					 }
	                 catch(Exception ex)
	                 { 
	                     ex.printStackTrace();
					 }
					 // Per-database connection and statement, closed in the finally below whether
					 // or not the steps succeed.
					 Connection conForEachDB = null;
					 Statement stmtForEachDB = null;
				    try
					{
					    // DBMap is non-empty once any database has been added to it, so from then
					    // on this block runs for every database.
					    if(DBMap != null &&  DBMap.size() > 0)
					    {
						       String prepareSqlStringForTableSpace = "INSERT INTO AM_DB2_TABLESPACESTATS VALUES (?,?,?,?,?)";//No I18N
						       PreparedStatement stmtForTableSpace = AMConnectionPool.getPreparedStatement(prepareSqlStringForTableSpace);
							// dbsize is a static field shared across calls. It is refilled by
							// getTableSpaceDetails and copied here under a class lock, so each
							// database keeps its own size.
							long sizeOfDb = 0;
							String dbname = databaseName;
							// The shared connection properties get this database's URL, so each
							// database is monitored over its own connection. If connecting fails,
							// the tablespace, session and query steps are skipped, but the status
							// row is still added with size 0.
							String urlforeachdb = "jdbc:db2://"+hostName+":"+port+"/"+dbname;
							dbConProp.setProperty("url",urlforeachdb);
							try
							{
							    DBSocketConnection newdbCon = new DBSocketConnection();
							    conForEachDB = newdbCon.connect(dbConProp);
							}
							catch(Exception ex)
							{
							    AMLog.debug("Error occured while creating dbsocket connection for DB2 monitor with database "+dbname+" due to error "+ex.getMessage());			
							    ex.printStackTrace();
							}
							if(conForEachDB != null)
							{
							      stmtForEachDB = conForEachDB.createStatement();
							      synchronized(DB2DataCollector.class)
							      {
								getTableSpaceDetails(""+resId,stmtForEachDB,stmtForTableSpace,versionDB,collectionTime);
								sizeOfDb = dbsize;
							      }
							      try
							      {
								// Tablespace rows are written for each database right after they
								// are queued. The statement is closed each time because a new one
								// is prepared for the next database.
								stmtForTableSpace.executeBatch();
								stmtForTableSpace.clearBatch();
							      }
							      catch(Exception ex)
							      {
								    AMLog.debug("DB2 : Problem while inserting the data for tablespace with database "+databaseName+" due to error "+ex.getMessage());			
								    ex.printStackTrace();
							      }
							      finally
							      {
								try{
								    stmtForTableSpace.close();
								}catch(Exception e)
								{
								     AMLog.debug("DB2 : Problem while closing the stmt for tablespace with database "+databaseName+" due to error "+e.getMessage());	
								     e.printStackTrace();
								}
							      }
							 }
							stmtForDbStatus.setLong(15,sizeOfDb);
							stmtForDbStatus.addBatch();
							apply.applyThreshold(resId,2631,sizeOfDb,collectionTime);
							if(conForEachDB != null)
							{
								// Before the first database in the list adds its sessions, all
								// stored session rows for this server are deleted, so the table
								// holds only this poll's sessions across all databases. The delete
								// runs only when that first database got a connection and the
								// server is 9.7 or later.
								if(i==0 && versionDB >= new Float("9.7")){
								    AMConnectionPool.executeUpdateStmt("delete from AM_DB2_SESSION_DETAILS where RESOURCEID="+obj.getresourceID());//No I18N
								}
								 boolean verBelow10o5 = false;
								 if(versionDB >= new Float("9.7"))
								 {
								 	//Session Details
									String prepareSqlStringForSessionDetails = "INSERT INTO AM_DB2_SESSION_DETAILS VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";//No I18N
									PreparedStatement stmtForSessionDetails = AMConnectionPool.getPreparedStatement(prepareSqlStringForSessionDetails);
									// Servers below 10.5 use a session query without
									// NUM_LOCKS_WAITING.
									if(versionDB < new Float("10.5"))
									{
										verBelow10o5 = true;
									}
									boolean sessionDataCollected = getSessionDetails((long)obj.getresourceID(), stmtForEachDB, stmtForSessionDetails, databaseName, collectionTime,verBelow10o5);
									// Each flag stays true once any database returned rows. The
									// server-wide threshold checks after the loop run only when
									// their flag is true.
									if(!isSessionDataCollected)
									{
										isSessionDataCollected = sessionDataCollected;
									}
									try
									{
										stmtForSessionDetails.executeBatch();
										stmtForSessionDetails.clearBatch();
									}
									catch(Exception e)
	                                	{
								    			AMLog.debug("DB2 : Problem while inserting the data for session details with database "+databaseName+" due to error "+e.getMessage());			
								    			e.printStackTrace();
									}
									finally
									{
										try
										{
											stmtForSessionDetails.close();
										}catch(Exception e)
										{
											AMLog.debug("DB2 : Problem while closing the stmt for session details with database "+databaseName+" due to error "+e.getMessage());	
								     		    e.printStackTrace();
										}
									}
                                                                        String prepareSqlStringForLongRunning = "INSERT INTO AM_DB2_LONGRUNNING_QUERY VALUES (?,?,?,?,?,?,?,?,?,?)"; //No I18N
									PreparedStatement stmtForLongRunning = AMConnectionPool.getPreparedStatement(prepareSqlStringForLongRunning);
									boolean longQueryCollected = getLongRunningQueries((long)obj.getresourceID(), stmtForEachDB, stmtForLongRunning, databaseName, collectionTime);
									if(!isLongRunningQueryDataCollected)
									{
										isLongRunningQueryDataCollected = longQueryCollected;
									}
									try
									{
										stmtForLongRunning.executeBatch();
										stmtForLongRunning.clearBatch();
									}
									catch(Exception e)
	                                	{
								    			AMLog.debug("DB2 : Problem while inserting the data for Long Running Queries with database "+databaseName+" due to error "+e.getMessage());			
								    			e.printStackTrace();
									}
									finally
									{
										try
										{
											stmtForLongRunning.close();
										}catch(Exception e)
										{
											AMLog.debug("DB2 : Problem while closing the stmt for long running queries with database "+databaseName+" due to error "+e.getMessage());	
								     		    e.printStackTrace();
										}
									}
								    }
								    else
								    {
								        AMLog.debug("DB2 : long running Queries & session details are not avialable for this DB2 version"+versionDB);
								    }
								 }
							}
					    }
				           catch(Exception ex)
					   {
					       ex.printStackTrace();
					   }
					   finally
					   {
					       try{
						   if(stmtForEachDB != null){
							stmtForEachDB.close();
						    }
					       }catch(Exception e)
					       {
							AMLog.debug("DB2 : Problem while closing statement for DB2 Database for DB2 server while getting database level metrics");
							e.printStackTrace();
					        }
					       try{
						   if(conForEachDB != null){
							 conForEachDB.close();
						    }
					       }catch(Exception e)
					       {
							AMLog.debug("DB2 : Problem while closing the connection for DB2 Database for DB2 server while getting database level metrics");
							e.printStackTrace();
					        }
					   }
					// Health for this database is worked out after all its metrics have been
					// passed to thresholds.
					new AMRCAnalyser().applyRCA(resId,2610,collectionTime);
				}
				try
				{
					long currPollMaxRunTime = 0;
					long currPollMaxLongQueryTotalCPU = 0;
					long currPollMaxTotalCPU = 0;
					long currPollMaxIOCPU = 0;
					long currPollMaxNetworkCPU = 0;
					long currPollMaxTotalWaitTime = 0;
					// Uses the 10 rows with the longest run time at this server's latest
					// long-running collection time. It tracks the highest run time and total CPU
					// among them for thresholds 2635 and 2636. Report text is built only when the
					// report helper returns something.
					if(isLongRunningQueryDataCollected)
					{
					        StringBuffer runTimesbmessage = new StringBuffer();
						String runTimemessage = "";
						StringBuffer totalCPUsbmessage = new StringBuffer();
						String totalCPUmessage = "";
						List longRunning = new ArrayList();
						ArrayList<String> columnsListForPDFReport = new ArrayList<String>();
						try{
							String query = "SELECT * FROM AM_DB2_LONGRUNNING_QUERY WHERE COLLECTIONTIME=(SELECT max(COLLECTIONTIME) FROM AM_DB2_LONGRUNNING_QUERY where RESOURCEID="+resourceid+") AND RESOURCEID ="+resourceid+" ORDER BY RUN_TIME DESC";//No I18N
							query = DBQueryUtil.getTopNValues(query,10);
							rs = AMConnectionPool.executeQueryStmt(query);
							while(rs.next())
							{
								Map ps = new HashMap();
								ps.put("am.webclient.common.username.text",rs.getString("SESSION_AUTH_ID")); 
								ps.put("am.webclient.mysql.sessionDetail.program",rs.getString("APPLICATION_NAME")); 
								ps.put("am.webclient.mysql.sessionDetail.dbname",rs.getString("DBNAME")); 
								ps.put("am.webclient.db2.longrunning.activity.text",rs.getString("ACTIVITY_STATE")); 
								if(currPollMaxRunTime < rs.getLong("RUN_TIME")) {
								        currPollMaxRunTime = rs.getLong("RUN_TIME");
								}
								ps.put("am.webclient.db2.longrunning.runtime.text",rs.getString("RUN_TIME")); 
								ps.put("am.webclient.mysqldetails.query",rs.getString("QUERY")); 
								if(currPollMaxLongQueryTotalCPU < rs.getLong("TOTAL_CPU_TIME")) {
								        currPollMaxLongQueryTotalCPU = rs.getLong("TOTAL_CPU_TIME");
								}
								ps.put("am.webclient.mysql.costlyquerybycpu.totalcpu",rs.getString("TOTAL_CPU_TIME")); 
								longRunning.add(ps);
							}
						}
						catch(Exception e)
						{
							AMLog.debug("Error occured while fetching the current poll data for AM_DB2_LONGRUNNING_QUERY with resourceid "+(long)obj.getresourceID());
									e.printStackTrace();
						}
						finally
						{
							AMConnectionPool.closeResultSet(rs);
						}
						
						// Column keys for the report; they match the keys of the row maps built
						// above.
						columnsListForPDFReport.add("am.webclient.common.username.text");
						columnsListForPDFReport.add("am.webclient.mysql.sessionDetail.program");                                                                                                // NO I18N
						columnsListForPDFReport.add("am.webclient.mysql.sessionDetail.dbname");
						columnsListForPDFReport.add("am.webclient.db2.longrunning.activity.text");
						columnsListForPDFReport.add("am.webclient.db2.longrunning.runtime.text");
						columnsListForPDFReport.add("am.webclient.mysql.costlyquerybycpu.totalcpu");
						columnsListForPDFReport.add("am.webclient.mysqldetails.query");
                                                // Run time
						runTimesbmessage = AMThresholdApplier.checkThresholdAttributeLevelAndGenReportData(obj.getresourceID(),longRunning,String.valueOf(currPollMaxRunTime),"2635",columnsListForPDFReport,4);     //NO I18N
						if(runTimesbmessage.length()>0){
						    runTimemessage = GenURLForHTML.genURLForDBMonitors(runTimesbmessage,obj.getResourceName(),"DB2","Long Running","Run Time");
						}
						apply.applyThreshold(obj.getresourceID(),2635,currPollMaxRunTime,collectionTime,runTimemessage);
                                                // Total cpu
						totalCPUsbmessage = AMThresholdApplier.checkThresholdAttributeLevelAndGenReportData(obj.getresourceID(),longRunning,String.valueOf(currPollMaxLongQueryTotalCPU),"2636",columnsListForPDFReport,5); //NO I18N
						if(totalCPUsbmessage.length()>0){
						    totalCPUmessage = GenURLForHTML.genURLForDBMonitors(totalCPUsbmessage,obj.getResourceName(),"DB2","Long Running","Total CPU Time");
						}
                        apply.applyThreshold(obj.getresourceID(),2636,currPollMaxLongQueryTotalCPU,collectionTime,totalCPUmessage);
        			
					}
					// Session thresholds use the highest total CPU, IO, network and wait times
					// over every stored session row for this server. When the delete above ran,
					// those are only this poll's rows. Unlike the long running case, the report
					// message is always generated.
					if(isSessionDataCollected)
					{
					        StringBuffer totalCPUsbmessage = new StringBuffer();
						StringBuffer ioCPUsbmessage = new StringBuffer();
						StringBuffer networkCPUsbmessage = new StringBuffer();
						StringBuffer totalWaitCPUsbmessage = new StringBuffer();
						String totalCPUmessage = "";
						String ioCPUmessage = "";
						String networkCPUmessage = "";
						String totalWaitCPUmessage = "";
						List sessions = new ArrayList();
						ArrayList<String> columnsListForPDFReport = new ArrayList<String>();
					    	try{
									String query = "SELECT * FROM AM_DB2_SESSION_DETAILS WHERE RESOURCEID ="+(long)obj.getresourceID(); //No I18N
									rs = AMConnectionPool.executeQueryStmt(query);
									while(rs.next())
									{
								 		Map ps = new HashMap();
								 		// A null client pid is shown as NA. The other columns are
								 		// passed through as read, and the start time is formatted
								 		// for display.
								 		ps.put("am.webclient.mysql.sessionDetail.pid",rs.getString("CLIENT_PID")==null?"NA":rs.getString("CLIENT_PID")); 
								 		ps.put("am.webclient.mysql.sessionDetail.user",rs.getString("SESSION_AUTH_ID")); 
								 		ps.put("am.webclient.db2.sessionDetail.host",rs.getString("CLIENT_HOSTNAME")); 
								 		ps.put("am.webclient.mysql.sessionDetail.program",rs.getString("APPLICATION_NAME")); 
								 		ps.put("am.webclient.mysql.sessionDetail.dbname",rs.getString("DBNAME")); 
			    							if(currPollMaxTotalCPU < rs.getLong("TOTAL_CPU_TIME")) {
				    					        currPollMaxTotalCPU = rs.getLong("TOTAL_CPU_TIME");
					    					}
								 		ps.put("am.webclient.mysql.costlyquerybycpu.totalcpu",rs.getString("TOTAL_CPU_TIME")); 
								 		if(currPollMaxIOCPU < rs.getLong("CPU_IO_TIME")) {
				    					        currPollMaxIOCPU = rs.getLong("CPU_IO_TIME");
					    					}
								 		ps.put("am.webclient.db2.sessionDetail.ioCPU",rs.getString("CPU_IO_TIME")); 
								 		if(currPollMaxNetworkCPU < rs.getLong("NETWORK_COMMUNICATION_CPU_TIME")) {
				    					        currPollMaxNetworkCPU = rs.getLong("NETWORK_COMMUNICATION_CPU_TIME");
					    					}
							 			ps.put("am.webclient.db2.sessionDetail.networkCPU",rs.getString("NETWORK_COMMUNICATION_CPU_TIME")); 
								 		if(currPollMaxTotalWaitTime < rs.getLong("TOTAL_WAIT_TIME")) {
				    					        currPollMaxTotalWaitTime = rs.getLong("TOTAL_WAIT_TIME");
					    					}
							 			ps.put("am.webclient.db2.sessionDetail.totalWaitTime",rs.getString("TOTAL_WAIT_TIME")); 
							 			ps.put("am.webclient.db2.sessionDetail.startTime",DBServersCommonUtil.formatDate(rs.getLong("CONNECTION_START_TIME")));
								 		sessions.add(ps);
									}
							}
							catch(Exception e)
							{
								AMLog.debug("Error occured while fetching the current poll data for AM_DB2_SESSION_DETAILS with resourceid "+(long)obj.getresourceID());
								e.printStackTrace();
							}
							finally
							{
								AMConnectionPool.closeResultSet(rs);
							}
							
							columnsListForPDFReport.add("am.webclient.mysql.sessionDetail.pid");
							columnsListForPDFReport.add("am.webclient.mysql.sessionDetail.user");                                                                                         // NO I18N
							columnsListForPDFReport.add("am.webclient.db2.sessionDetail.host");
							columnsListForPDFReport.add("am.webclient.mysql.sessionDetail.program");
							columnsListForPDFReport.add("am.webclient.mysql.sessionDetail.dbname");
							columnsListForPDFReport.add("am.webclient.mysql.costlyquerybycpu.totalcpu");
							columnsListForPDFReport.add(5,"am.webclient.db2.sessionDetail.ioCPU");
							columnsListForPDFReport.add(5,"am.webclient.db2.sessionDetail.networkCPU");
							columnsListForPDFReport.add("am.webclient.db2.sessionDetail.totalWaitTime");
							columnsListForPDFReport.add("am.webclient.db2.sessionDetail.startTime");
                                                        // Total CPU
       						totalCPUsbmessage = AMThresholdApplier.checkThresholdAttributeLevelAndGenReportData(obj.getresourceID(),sessions,String.valueOf(currPollMaxTotalCPU),"2632",columnsListForPDFReport,5); //NO I18N
							totalCPUmessage = GenURLForHTML.genURLForDBMonitors(totalCPUsbmessage,obj.getResourceName(),"DB2","Session","Total CPU");
							apply.applyThreshold(obj.getresourceID(),2632,currPollMaxTotalCPU,collectionTime,totalCPUmessage);
                                                        // IO CPU
                                                	ioCPUsbmessage = AMThresholdApplier.checkThresholdAttributeLevelAndGenReportData(obj.getresourceID(),sessions,String.valueOf(currPollMaxIOCPU),"2633",columnsListForPDFReport,6); //NO I18N
                                                        ioCPUmessage = GenURLForHTML.genURLForDBMonitors(ioCPUsbmessage,obj.getResourceName(),"DB2","Session","CPU IO");
                                                        apply.applyThreshold(obj.getresourceID(),2633,currPollMaxIOCPU,collectionTime,ioCPUmessage);
                                                        // Network CPU
                                                        networkCPUsbmessage = AMThresholdApplier.checkThresholdAttributeLevelAndGenReportData(obj.getresourceID(),sessions,String.valueOf(currPollMaxNetworkCPU),"2634",columnsListForPDFReport,7); //NO I18N
                                                        networkCPUmessage = GenURLForHTML.genURLForDBMonitors(networkCPUsbmessage,obj.getResourceName(),"DB2","Session","Network CPU");
                                                        apply.applyThreshold(obj.getresourceID(),2634,currPollMaxNetworkCPU,collectionTime,networkCPUmessage);
                                                        // Total wait time for sessions
                                                        totalWaitCPUsbmessage = AMThresholdApplier.checkThresholdAttributeLevelAndGenReportData(obj.getresourceID(),sessions,String.valueOf(currPollMaxTotalWaitTime),"2637",columnsListForPDFReport,8); //NO I18N
                                                        totalWaitCPUmessage = GenURLForHTML.genURLForDBMonitors(totalWaitCPUsbmessage,obj.getResourceName(),"DB2","Session","Total Wait CPU");
                                                        apply.applyThreshold(obj.getresourceID(),2637,currPollMaxTotalWaitTime,collectionTime,totalWaitCPUmessage);       
					}
				}
				catch(Exception e)
				{
				    e.printStackTrace();
				    AMLog.info("Problem while applying thresholds for sessions details and long running query attributes.");
				}
                                // update the status of the already existing databases to UNKNOWN
                                try{
                                    if(dbNameVsResourceID.size()>0){
                                        Set keys = dbNameVsResourceID.keySet();
                                        Iterator itr = keys.iterator();
                                        while(itr.hasNext())  {
                                            // Each leftover database gets -1 as its status, keyed
                                            // by its stored resource id.
                                            stmtForUpdateDbStatus.setLong(1,(long)-1);
                                            stmtForUpdateDbStatus.setInt(2,((Integer)dbNameVsResourceID.get((String)itr.next())).intValue());
                                            stmtForUpdateDbStatus.addBatch();
                                        }
                                    }
                                }
                                catch(Exception e) {
				    AMLog.debug("DB2 : some problem while adding batch entries to update the DB status query which are in unknown state with error message"+e.getMessage());
				    e.printStackTrace();
                                }
                                // An update statement is executed if and only if there are entries in the hashtable dbNameVsResourceID
                                if(dbNameVsResourceID.size()>0) {
                                stmtForUpdateDbStatus.executeBatch();
			    	stmtForUpdateDbStatus.clearBatch();
                                stmtForUpdateDbStatus.close();
                                } 
			        // All per-database batches run only after the loop. If one throws, control
			        // jumps to the catch and the batches after it are not executed this poll.
			        stmtForDbDetails.executeBatch();
			        stmtForDbStatus.executeBatch();
			        stmtForBufferPool.executeBatch();
			        stmtForDBStmts.executeBatch();
					stmtForDbDetails.clearBatch();
					stmtForDbStatus.clearBatch();
					stmtForBufferPool.clearBatch();
					stmtForDBStmts.clearBatch();		        
					stmtForDbDetails.close();
					stmtForDbStatus.close();
					stmtForBufferPool.close();
					stmtForDBStmts.close();
			    }
			    catch(Exception e)
			    {
				AMLog.debug("DB2 : Problem in DB2 Database while getting the adding details about database for DB2 server version "+ dbm.getProperty("VERSION") +" using the url: " + url + " and user as "+userName +" due to "+ e.getMessage());
                                e.printStackTrace();
                            }
			    finally
			    {
				// Always releases the status update statement, even when there were no leftover
				// databases and it was never executed.
				AMConnectionPool.closePreparedStatement(stmtForUpdateDbStatus);
				try{
				    if(toinsert != null){
					toinsert.close();
				    }
				}catch(Exception exp){
				    exp.printStackTrace();
				}
			    }
			}
		 	catch(Exception e)
			{
				AMLog.debug("DB2 : Problem in DB2 Database while inserting the collected values into the DB for the DB2 server version "+ dbm.getProperty("VERSION") +" using the url: " + url + " and user as "+userName +" due to "+ e.getMessage());
                                e.printStackTrace();
                        }
	        // After a full poll the availability threshold gets 1 again. The success status is
	        // stored only when the value it returns is 5.
	        int avail = apply.applyThreshold(obj.getresourceID(),2600,1L,collectionTime);
		if(avail == 5) 
		{
			AMDataCollectionHandler.getInstance().updateError(obj.getresourceID(),"Data Collection Sucessful");
			Constants.updateErrors(obj.getresourceID(),"information","am.datacollection.success",collectionTime,nextpoll,-1,collectionTime);
		}
		if(connectiontime!=-1L){
		apply.applyThreshold(obj.getresourceID(),2602,connectiontime,collectionTime);
		}
		// Server health comes from RCA after all database healths were computed in the loop. It is
		// recorded with availability 1 and the login time.
		int health = new AMRCAnalyser().applyRCA(obj.getresourceID(),2601,collectionTime);
		AMDataCollectionHandler.getInstance().insertAvailandHealth(obj.getresourceID(),1,health,connectiontime,collectionTime);
		long dcEndTime = System.currentTimeMillis();
		AMLog.debug("DB2 : DataCollection for DB2 server running in "+ hostName +" - port "+ port+" - version "+dbm.getProperty("VERSION")+" using JDBC driver version "+dbm.getProperty("DRIVERVERSION")+" and using the database "+ dbName + " started @ "+FormatUtil.formatDT(""+collectionTime) +" completed @ "+ FormatUtil.formatDT(""+dcEndTime) + " and took "+(dcEndTime - collectionTime) + " ms");
		    
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            finally
            {
                // Runs on every exit path, including the early returns. For maintenance or
                // unmanaged resources it removes the cached collection time; otherwise it sets the
                // cache to this poll's elapsed milliseconds.
                try{
                    if(removeDcTimeCache){
                        AMDiagnoseUtil.getAMDiagnoseUtil().removeDatacollectionTimeCache(resourceid);
                    }
                    else {
                        long dcTimeinMilliSecs = System.currentTimeMillis()-collectionTime;
                        AMDiagnoseUtil.getAMDiagnoseUtil().updateDatacollectionTime(resourceid,dcTimeinMilliSecs);
                    }
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }
            }
            return applnData;
	}

	 /**
	  * Creates a managed object for a newly seen database, makes it a child of the given parent
	  * id, adds its attribute dependencies and returns the new resource id. It does not look for
	  * an existing object; the caller only uses it for names not already stored. Failures are
	  * logged. -1 is returned only when the failure happens before the object gets its id.
	  */
	 public int CheckandinsertAMMO(String moname,String type,String displayname,int dependantid)
	{
		AMAttributesDependencyAdder attributesAdder = new AMAttributesDependencyAdder();
	    int id=-1;
	    try
	    {
			AMConnectionPool acp = AMConnectionPool.getInstance();
			AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
			AMManagedObject ammo = new AMManagedObject();
			ammo.setRESOURCENAME(moname);
			ammo.setType(type);
			ammo.setDISPLAYNAME(displayname);
			ammo.setDESCRIPTION("Database for DB2 Server is added");
			dao.create(ammo);
			id = ammo.getRESOURCEID();
			attributesAdder.addInterDependentAttributes(id);
			DBUtil.insertParentChildMapper(dependantid,id);
			attributesAdder.addDependentAttributes(dependantid,id);
		}catch(Exception e)
		{
		   AMLog.debug("DB2 : Problem in DB2 Database while inserting new resource ids for the database "+displayname+" in DB2 due to "+e.getMessage());
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Returns the resource id of the named tablespace under the given parent. It creates the
	 * tablespace, with the same steps as CheckandinsertAMMO, only when the joined lookup finds no
	 * row. For an existing tablespace, the id is read from the first column of the joined row.
	 * Errors are logged and the id reached so far is returned, -1 if none.
	 */
	public int CheckandinsertAMMO_TableSpace(String moname,String type,String displayname,int dependantid)
	{
		PreparedStatement ps = null;
		AMAttributesDependencyAdder attributesAdder = new AMAttributesDependencyAdder();
		int id=-1;
		String query = "select * from AM_ManagedObject,AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.PARENTID=? and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID  and AM_ManagedObject.RESOURCENAME=? and AM_ManagedObject.TYPE='DB2-tablespace'";
		ResultSet set = null;
		try
		{
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setInt(1,dependantid);
			ps.setString(2,moname);
			set = ps.executeQuery();
			if(!set.next())
			{
				AMConnectionPool acp = AMConnectionPool.getInstance();
				AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
				AMManagedObject ammo = new AMManagedObject();
				ammo.setRESOURCENAME(moname);
				ammo.setType(type);
				ammo.setDISPLAYNAME(displayname);
				ammo.setDESCRIPTION("TableSpace for DB2 Server is added");
				dao.create(ammo);
				id = ammo.getRESOURCEID();
				attributesAdder.addInterDependentAttributes(id);
				DBUtil.insertParentChildMapper(dependantid,id);
				attributesAdder.addDependentAttributes(dependantid,id);
			}
			else
			{
				id = set.getInt(1);
			}
		}catch(Exception e)
		{
			AMLog.debug("DB2 : Problem in DB2 TableSpace while inserting new resource ids for the database "+displayname+" in DB2 due to "+e.getMessage());
			e.printStackTrace();
		}
		finally
		{
		      AMConnectionPool.closeResultSetandPrepStmt(set, ps);
		}
		return id;
	}

	/**
	 * Queues one AM_DB2_TABLESPACESTATS row per tablespace of the database behind stmt and applies
	 * thresholds and RCA to each tablespace resource. It leaves the database size in megabytes in
	 * dbsize. Executing the batch is left to the caller.
	 */
	public void getTableSpaceDetails(String resourceid,Statement stmt,PreparedStatement stmtForTableSpace,float dbVersion,long collectionTime)
	{
		ResultSet rs = null;
		// Must be reset here because dbsize is shared. The caller copies it while still holding
		// the class lock.
		dbsize = 0;
		AMThresholdApplier apply = new AMThresholdApplier();
		ArrayList tableSpaceList = new ArrayList();
		try
		{
			stmt.setQueryTimeout(600);
			String variablequery = "select tablespace_name as \"TABLESPACE_NAME\", case (tablespace_type)   when 0 then 'DMS'   else 'SMS' end as \"Type\", case (tablespace_state) when 0 then 'Normal' else 'Other ' || char(tablespace_state) end as \"State\", case(total_pages) when 0 then 0 else int((total_pages*page_size)/1024/1024) end as \"ALLOCATED_SIZE\", case(total_pages) when 0 then 0 else smallint((float(free_pages) / float(total_pages))*100) end as \"PERCENT_FREE_SPACE\", case(free_pages) when 0 then 0 else int((free_pages*page_size) / 1024 / 1024) end as \"MEG_FREE_SPACE\" from SYSIBM.SYSDUMMY1,table(snapshot_tbs_cfg('',-1)) as sntable";
			// Both queries return sizes in megabytes under the same column aliases, so the loop
			// below reads either one.
			if(dbVersion >= new Float("10") && dbVersion < new Float("13"))
			{
			    variablequery = "select TBSP_NAME as \"TABLESPACE_NAME\",TBSP_TYPE as \"Type\",TBSP_STATE as \"State\",case(sum(TBSP_TOTAL_SIZE_KB)) when 0 then 0 else int(sum(TBSP_TOTAL_SIZE_KB)/1024) end as \"ALLOCATED_SIZE\",case(sum(TBSP_TOTAL_PAGES)) when 0 then 0 else smallint((float(sum(TBSP_FREE_PAGES))/float(sum(TBSP_TOTAL_PAGES)))*100) end as \"PERCENT_FREE_SPACE\",case(sum(TBSP_FREE_SIZE_KB)) when 0 then 0 else int(sum(TBSP_FREE_SIZE_KB)/1024) end as \"MEG_FREE_SPACE\" from SYSIBMADM.tbsp_utilization group by TBSP_NAME,TBSP_STATE,TBSP_TYPE order by tablespace_name";
			}
			rs = stmt.executeQuery(variablequery);
			while(rs.next()) {
			        String tablespace_name = rs.getString("TABLESPACE_NAME");
				// Tablespace children are found or created under the database's resource id, which
				// arrives as a string and is parsed back.
				int tablespaceid = CheckandinsertAMMO_TableSpace(tablespace_name, "DB2-tablespace" ,tablespace_name, Integer.parseInt(resourceid));
				long allocatedsize = rs.getLong("ALLOCATED_SIZE");
				long percentfreespace = rs.getLong("PERCENT_FREE_SPACE");
				long freemegbytes = rs.getLong("MEG_FREE_SPACE");
				// Running total of allocated space: tablespaces of 512 and 256 MB give 768, unless
				// the size view below replaces it.
				dbsize += allocatedsize;
				stmtForTableSpace.setInt(1,tablespaceid);
				stmtForTableSpace.setLong(2,allocatedsize);
				stmtForTableSpace.setLong(3,percentfreespace);
				stmtForTableSpace.setLong(4,freemegbytes);
				stmtForTableSpace.setLong(5,collectionTime);
				stmtForTableSpace.addBatch();
				apply.applyThreshold(tablespaceid,2625,percentfreespace,collectionTime);
				apply.applyThreshold(tablespaceid,2626,freemegbytes,collectionTime);
				new AMRCAnalyser().applyRCA(tablespaceid,2624,collectionTime);
				tableSpaceList.add(""+tablespaceid);
			}
			try
			{
				// Tablespace children stored earlier but not returned now are handed over for
				// removal. When no tablespace was returned at all, nothing is removed.
				Vector tableSpaceData = getChildResid(resourceid, "DB2-tablespace"); //No I18N
				if( tableSpaceList!=null && !tableSpaceList.isEmpty()){
					checkAndRemoveChildIds(tableSpaceData, tableSpaceList);
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		 }
		catch(Exception e)
		{
			e.printStackTrace();
		 }
		 finally{
			 try{
				if(rs != null){
					rs.close();
				}
			} catch(Exception ex) {	rs = null;}
		 }
		try{
			// From 9.7 up to but not including 13, the stored database size from SYSTOOLS replaces
			// the tablespace sum when the query returns a row. A failure only logs and keeps the
			// sum.
			if(dbVersion >= new Float("9.7") && dbVersion < new Float("13"))
			{
				rs = stmt.executeQuery("select db_size/1024/1024 as \"DBSIZE\" from systools.stmg_dbsize_info"); //No I18N
				if(rs.next()){
				    dbsize = rs.getLong("DBSIZE"); //No I18N
				}
			}
		}
		catch(Exception ex)
		{
			AMLog.debug("DB2DataCollector : getTableSpaceDetails() :: Could not fetch from SYSTOOLS.STMG_DBSIZE_INFO for version "+dbVersion+" due to "+ex.getMessage());
		}
		finally{
			if(rs != null){
				try{
					rs.close();
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Queues one AM_DB2_SESSION_DETAILS row per connection of the database behind stmt and returns
	 * true when at least one row was added. The caller executes and clears the batch.
	 */
	public boolean getSessionDetails(Long resourceid,Statement stmt,PreparedStatement stmtForSessionDetails,String dbName,long collectionTime,boolean verBelow10o5)
        {    
		ResultSet rs = null;
		boolean isSessionDataCollected = false;
		try
		{    
			 stmt.setQueryTimeout(600);
			 String sessionQuery = "SELECT APPLICATION_HANDLE, CLIENT_PID, SESSION_AUTH_ID, CLIENT_HOSTNAME, APPLICATION_NAME, TOTAL_CPU_TIME/1000 as totalCPUTime, (POOL_READ_TIME + POOL_WRITE_TIME + DIRECT_READ_TIME + DIRECT_WRITE_TIME) as CPU_IO_TIME, (TCPIP_SEND_WAIT_TIME + TCPIP_RECV_WAIT_TIME + IPC_SEND_WAIT_TIME + IPC_RECV_WAIT_TIME) as NETWORK_COMMUNICATION_CPU_TIME, NUM_LOCKS_HELD, NUM_LOCKS_WAITING, CONNECTION_START_TIME, AGENT_WAIT_TIME, CLIENT_IDLE_WAIT_TIME/60000 as CLIENT_IDLE_WAIT_TIME, LOCK_WAIT_TIME, TOTAL_WAIT_TIME FROM TABLE(MON_GET_CONNECTION(CAST(NULL AS BIGINT), -2))";  //No I18N
			 // Servers below 10.5 get a query without NUM_LOCKS_WAITING, so that column is later
			 // set to null without being read.
			 if(verBelow10o5) {
			     sessionQuery = "SELECT APPLICATION_HANDLE, CLIENT_PID, SESSION_AUTH_ID, CLIENT_HOSTNAME, APPLICATION_NAME, TOTAL_CPU_TIME/1000 as totalCPUTime, (POOL_READ_TIME + POOL_WRITE_TIME + DIRECT_READ_TIME + DIRECT_WRITE_TIME) as CPU_IO_TIME, (TCPIP_SEND_WAIT_TIME + TCPIP_RECV_WAIT_TIME + IPC_SEND_WAIT_TIME + IPC_RECV_WAIT_TIME) as NETWORK_COMMUNICATION_CPU_TIME, NUM_LOCKS_HELD, CONNECTION_START_TIME, AGENT_WAIT_TIME, CLIENT_IDLE_WAIT_TIME/60000 as CLIENT_IDLE_WAIT_TIME, LOCK_WAIT_TIME, TOTAL_WAIT_TIME FROM TABLE(MON_GET_CONNECTION(CAST(NULL AS BIGINT), -2))";  //No I18N
			 }
			 rs = stmt.executeQuery(sessionQuery);
			 while(rs.next()) {	
				stmtForSessionDetails.setLong(1,resourceid);		 
				stmtForSessionDetails.setLong(2,rs.getLong("APPLICATION_HANDLE") );
				// Each column is tested with getString first because getLong returns 0 for SQL
				// NULL. A null is stored as NULL of the matching type, and the three CPU times are
				// also raised to 0 when negative.
				if(rs.getString("CLIENT_PID")!=null){
				    stmtForSessionDetails.setLong(3,rs.getLong("CLIENT_PID") );
				}
				else {
				    stmtForSessionDetails.setNull(3,Types.BIGINT);
				}
				if(rs.getString("SESSION_AUTH_ID")!=null){
				   	stmtForSessionDetails.setString(4,rs.getString("SESSION_AUTH_ID") );
				}
				else {
				   	stmtForSessionDetails.setNull(4,Types.VARCHAR);
				}
				if(rs.getString("CLIENT_HOSTNAME")!=null){
				   	stmtForSessionDetails.setString(5,rs.getString("CLIENT_HOSTNAME") );
				}
				else {
				   	stmtForSessionDetails.setNull(5,Types.VARCHAR);
				}
				stmtForSessionDetails.setString(6,dbName);
				if(rs.getString("APPLICATION_NAME")!=null){
				   	stmtForSessionDetails.setString(7,rs.getString("APPLICATION_NAME") );
				}
				else {
				   	stmtForSessionDetails.setNull(7,Types.VARCHAR);
				}
				if(rs.getString("totalCPUTime")!=null){
				    stmtForSessionDetails.setLong(8,(rs.getLong("totalCPUTime")<0?0:rs.getLong("totalCPUTime")) ); //No I18N
				}
				else {
				    stmtForSessionDetails.setNull(8,Types.BIGINT);
				}
				if(rs.getString("CPU_IO_TIME")!=null){
				    stmtForSessionDetails.setLong(9,(rs.getLong("CPU_IO_TIME")<0?0:rs.getLong("CPU_IO_TIME")) ); //No I18N
				}
				else {
				    stmtForSessionDetails.setNull(9,Types.BIGINT);
				}
				if(rs.getString("NETWORK_COMMUNICATION_CPU_TIME")!=null){
				    stmtForSessionDetails.setLong(10,(rs.getLong("NETWORK_COMMUNICATION_CPU_TIME")<0?0:rs.getLong("NETWORK_COMMUNICATION_CPU_TIME")) ); //No I18N
				}
				else {
				    stmtForSessionDetails.setNull(10,Types.BIGINT);
				}
				if(rs.getString("NUM_LOCKS_HELD")!=null){
				    stmtForSessionDetails.setLong(11,rs.getLong("NUM_LOCKS_HELD") );
				}
				else {
				    stmtForSessionDetails.setNull(11,Types.BIGINT);
				}
				// verBelow10o5 is checked first because reading this column from the older query's
				// result would throw.
				if(!verBelow10o5 && rs.getString("NUM_LOCKS_WAITING")!=null){
				    stmtForSessionDetails.setLong(12,rs.getLong("NUM_LOCKS_WAITING") );
				}
				else {
				    stmtForSessionDetails.setNull(12,Types.BIGINT);
				}
				// A null start time throws here and ends the loop. Rows already added stay in the
				// batch, and the result stays true if any were added.
				stmtForSessionDetails.setLong(13,rs.getTimestamp("CONNECTION_START_TIME").getTime());
				if(rs.getString("AGENT_WAIT_TIME")!=null){
				    stmtForSessionDetails.setLong(14,rs.getLong("AGENT_WAIT_TIME") ); //No I18N
				}
				else {
				    stmtForSessionDetails.setNull(14,Types.BIGINT);
				}
				if(rs.getString("CLIENT_IDLE_WAIT_TIME")!=null){
				    stmtForSessionDetails.setLong(15,rs.getLong("CLIENT_IDLE_WAIT_TIME") ); //No I18N
				}
				else {
				    stmtForSessionDetails.setNull(15,Types.BIGINT);
				}
				if(rs.getString("LOCK_WAIT_TIME")!=null){
				    stmtForSessionDetails.setLong(16,rs.getLong("LOCK_WAIT_TIME") ); //No I18N
				}
				else {
				    stmtForSessionDetails.setNull(16,Types.BIGINT);
				}
				if(rs.getString("TOTAL_WAIT_TIME")!=null){
				    stmtForSessionDetails.setLong(17,rs.getLong("TOTAL_WAIT_TIME") ); //No I18N
				}
				else {
				    stmtForSessionDetails.setNull(17,Types.BIGINT);
				}
				stmtForSessionDetails.setLong(18, collectionTime);
				stmtForSessionDetails.addBatch();
				isSessionDataCollected = true;
			 }
		 }
  		 catch(Exception e)
		 {
			AMLog.debug("DB2 : Problem in collecting DB2 Session details for the database "+dbName+" due to "+e.getMessage());
			e.printStackTrace();
		 }
		 finally
		 {
		     try{
				if(rs != null){
					rs.close();
				}
			} catch(Exception ex) {	rs = null;}
		 }
                return isSessionDataCollected;
      }
      /**
       * Queues up to 10 currently running statements of the database, longest first, into
       * AM_DB2_LONGRUNNING_QUERY, and returns true when at least one was added. The caller
       * executes the batch.
       */
      public boolean getLongRunningQueries(Long resourceid,Statement stmt,PreparedStatement stmtForLongRunning,String dbName,long collectionTime) {
		ResultSet rs = null;
		boolean isLongRunningQueryDataCollected = false;
		try
		{    
			 stmt.setQueryTimeout(600);
		 	 String queryForLongRunning = "SELECT APPLICATION_HANDLE, APPLICATION_NAME, SESSION_AUTH_ID, ELAPSED_TIME_SEC AS RUNTIME, ACTIVITY_STATE, "+
										  "TOTAL_CPU_TIME/1000 as totalCPUTime, "+
										  "CASE WHEN (LENGTH(STMT_TEXT) < 65535) THEN SUBSTR(STMT_TEXT,1,LENGTH(STMT_TEXT)) ELSE SUBSTR(STMT_TEXT,1,65535) END AS QUERY "+
										  "FROM SYSIBMADM.MON_CURRENT_SQL "+
										  "ORDER BY RUNTIME DESC FETCH FIRST 10 ROWS ONLY";   //No I18N
			 
			 rs = stmt.executeQuery(queryForLongRunning);
			 while(rs.next()) {	
			 	Object queryObject = null;
				String longRunningQuery = null; 
				stmtForLongRunning.setLong(1,resourceid);		 
				if(rs.getString("APPLICATION_HANDLE")!=null){
				    stmtForLongRunning.setLong(2,rs.getLong("APPLICATION_HANDLE") );
				}
				else {
				    stmtForLongRunning.setNull(2,Types.BIGINT);
				}
				if(rs.getString("APPLICATION_NAME")!=null){
				   	stmtForLongRunning.setString(3,rs.getString("APPLICATION_NAME") );
				}
				else {
				   	stmtForLongRunning.setNull(3,Types.VARCHAR);
				}
				if(rs.getString("SESSION_AUTH_ID")!=null){
				   	stmtForLongRunning.setString(4,rs.getString("SESSION_AUTH_ID") );
				}
				else {
				   	stmtForLongRunning.setNull(4,Types.VARCHAR);
				}
				stmtForLongRunning.setString(5,dbName);	
				if(rs.getString("RUNTIME")!=null){
				    stmtForLongRunning.setLong(6,(rs.getLong("RUNTIME")<0?0:rs.getLong("RUNTIME")) ); //No I18N
				}
				else {
				    stmtForLongRunning.setNull(6,Types.BIGINT);
				}
				if(rs.getString("ACTIVITY_STATE")!=null){
				   	stmtForLongRunning.setString(7,rs.getString("ACTIVITY_STATE") );
				}
				else {
				   	stmtForLongRunning.setNull(7,Types.VARCHAR);
				}
				if(rs.getString("totalCPUTime")!=null){
				    stmtForLongRunning.setLong(8,rs.getLong("totalCPUTime")); //No I18N
				}
				else
				{
				    stmtForLongRunning.setNull(8,Types.BIGINT);
				}
                // The statement text may come back as a Clob or a String. Either way, at most the
                // first 65535 characters are stored, and any other type is stored as NULL. Clob
                // positions start at 1.
                queryObject = rs.getObject("QUERY");
				if(queryObject != null && queryObject instanceof Clob)//No I18N
				{
					Clob qry = (Clob)queryObject;
					longRunningQuery = qry.getSubString(1L, (int)Math.min(qry.length(),65535)); //No I18N
					stmtForLongRunning.setString(9,longRunningQuery);
				}
				else if(queryObject != null && queryObject instanceof String)
				{
					String qry = (String)queryObject;
					longRunningQuery =  qry.length()>65535?qry.substring(0,65535):qry; //No I18N
					stmtForLongRunning.setString(9,longRunningQuery);
				}
				else 
				{
					stmtForLongRunning.setNull(9,Types.VARCHAR);
				}
				stmtForLongRunning.setLong(10, collectionTime);
				stmtForLongRunning.addBatch();
				isLongRunningQueryDataCollected = true;
			 }
		 }
  		 catch(Exception e)
		 {
			AMLog.debug("DB2 : Problem in collecting DB2 Long Running Queries for the database "+dbName+" due to "+e.getMessage());
			e.printStackTrace();
		 }
		 finally
		 {
		     try{
				if(rs != null){
					rs.close();
				}
			} catch(Exception ex) {	rs = null;}
		 }
                return isLongRunningQueryDataCollected;
      }
      

/**
 * Lists the resource ids of the children of the given type under the given parent, as strings, the
 * same form getTableSpaceDetails uses for its ids. On failure, whatever was read so far is
 * returned.
 */
public Vector getChildResid(String resourceid,String type){
    String query = "select RESOURCEID from AM_ManagedObject ammo, AM_PARENTCHILDMAPPER ampcm where ammo.TYPE='"+type+"' and ampcm.CHILDID=ammo.RESOURCEID and ampcm.PARENTID="+resourceid;         //NO I18N
    
    ResultSet rs = null;
    Vector tableSpaceList = new Vector();
    try{
        
        rs = AMConnectionPool.executeQueryStmt(query);
        while(rs.next()){
            String tableSpaceId = rs.getString(1);
            tableSpaceList.add(tableSpaceId);
        }
    }catch(Exception e){
        e.printStackTrace();
    }finally{
        try{
            AMConnectionPool.closeStatement(rs);
        }catch(Exception ex){ex.printStackTrace();}
        
    }
    return tableSpaceList;
    
}

/**
 * Removes from childData every id seen this poll, changing the caller's Vector, and hands what is
 * left to ScheduleDB2DataCollection.deleteChildDataCollection. With stored ids 11, 12 and 13 and
 * seen ids 11 and 13, only 12 is handed over.
 */
public void checkAndRemoveChildIds(Vector childData,ArrayList childList){
    try{
        

        String childId = null;
        for(int i=0;i < childList.size();i++){
            childId = (String)childList.get(i);
            if(childData != null && childData.size() > 0 && childData.contains(childId)){
                childData.remove(childId);
            }
        }
        if(childData != null && childData.size() > 0){
              ScheduleDB2DataCollection.deleteChildDataCollection(childData);
        }
    }catch(Exception ex){
        ex.printStackTrace();
    }
}

       /**
        * Returns the four row counters stored for the resource at the given time, as strings keyed
        * ROWS_INSERTED, ROWS_DELETED, ROWS_SELECTED and ROWS_UPDATED. The map is empty when no row
        * exists or the read fails.
        */
       private HashMap getPreviousStats(int resid,long collectiontime) {
                HashMap toreturn = new HashMap();
		ResultSet rs = null;
                try
                {
                        String statquery = "select RESOURCEID,ROWSINSERTED,ROWSDELETED,ROWSSELECTED,ROWSUPDATED from AM_DB2_ROWSTATS where RESOURCEID="+resid+" and COLLECTIONTIME="+collectiontime;//No Il18N

			rs = AMConnectionPool.executeQueryStmt(statquery);

                        if (rs.next())
                        {
                            toreturn.put("ROWS_INSERTED", rs.getString("ROWSINSERTED"));
                            toreturn.put("ROWS_DELETED", rs.getString("ROWSDELETED"));
                            toreturn.put("ROWS_SELECTED", rs.getString("ROWSSELECTED"));
                            toreturn.put("ROWS_UPDATED", rs.getString("ROWSUPDATED"));
                        }
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		finally
		{
			AMConnectionPool.closeResultSet(rs);
		}
                return toreturn;
       }

	/**
	 * Turns two cumulative counts into a per-second rate over the gap between polls and passes it
	 * to the attribute's threshold. 1500 rows now, 1200 stored and a 60,000 ms gap give 300 / 60 =
	 * 5.0. A missing, unparsable or negative previous value, or a negative rate, returns -1
	 * without a threshold call.
	 */
	private double calculateRate(double current,String previous,long maxcollectiontime,long collectiontime,int resourceid,int attributeid)
	{

		double rate = -1;
		AMThresholdApplier apply = new AMThresholdApplier();
		
		try {

		//to find the time difference
		long diff = collectiontime - maxcollectiontime;
		double diffindouble = Double.parseDouble(""+diff);
		double old = -1;
		try
		{
			// A parse failure leaves old at -1, which the check below turns into a -1 result.
			old = Double.parseDouble(previous);
		}catch(Exception e){}
		
		if(previous == null || previous.equalsIgnoreCase("null") || old < 0)
		{
			return -1;
		}
		else
		{
			rate = (current - old) / (diffindouble/1000);

			if(rate < 0) //a negative rate is reported as -1
			{			
				return -1;
			}
			else
			{
				apply.applyThreshold(resourceid,attributeid,rate,collectiontime);
			}
		}


 		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return rate;
	}

}
