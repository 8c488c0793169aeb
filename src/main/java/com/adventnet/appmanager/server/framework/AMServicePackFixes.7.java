package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * One-time data migrations for service-pack upgrades; each step is guarded by a global-config flag
 * so rerunning it skips work already recorded as done.
 */
public class AMServicePackFixes
{

	
	/**
	 * Runs only while the "MigrationSupportForNewAttrbTrapReceived" key is absent. For each
	 * non-node SYS resource whose type has a TrapReceived attribute with a dependency row, it adds
	 * an RCA mapping and an any-condition rule.
	 */
	public void migrationSupportForNewAttrbTrapReceived() {
        if(!DBUtil.hasGlobalConfigValue("MigrationSupportForNewAttrbTrapReceived")) {
            ResultSet rs = null;
            try {
                new AMAttributesDependencyAdder();
                String query = "select RESOURCEID,dep.PARENTID,dep.CHILDID from AM_ManagedObject mo join "
                    + "AM_ManagedResourceType mrt on mo.TYPE=mrt.RESOURCETYPE join AM_ATTRIBUTES attr on "
                    + "attr.RESOURCETYPE=mo.TYPE join AM_ATTRIBUTESDEPENDENCY dep on dep.CHILDID=attr.ATTRIBUTEID "
                    + "where mrt.RESOURCEGROUP='SYS' and mo.TYPE NOT IN('Node','snmp-node') and "
                    + "attr.ATTRIBUTE='TrapReceived'";
                rs = AMConnectionPool.executeQueryStmt(query);
                ArrayList<String> mappingQueries = new ArrayList<String>();
                while (rs.next()) {
                    Long resid = rs.getLong("RESOURCEID");
                    Long chid = rs.getLong("CHILDID");

                    // Parent and child resource are the same monitor, so TrapReceived feeds RCA
                    // for the resource it belongs to.
                    mappingQueries.add("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values("+resid+","+ rs.getLong("PARENTID") + "," + resid + "," + chid +")" );
                    // The ATTRIBUTE column gets the child attribute id, and ANYCONDITIONVALUE is
                    // fixed at 1.
                    mappingQueries.add("insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE,ANYCONDITIONVALUE) values("+resid+","+chid+",1)");
                }
                // A batch failure is only printed. The flag below is still written, so these
                // mappings are never retried on a later start.
                try{
                    AMBatchStmtExecutor.executeBatch(mappingQueries);
                }
                catch(Exception e)
                {
                	e.printStackTrace();
                }
                // This is reached even when the batch failed, but not when the query itself
                // throws.
                DBUtil.insertIntoGlobalConfig("MigrationSupportForNewAttrbTrapReceived", "true");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if(rs != null) {
                    AMConnectionPool.closeResultSet(rs);
                }
            }
        }
    }
	/**
	 * Adds the default AD replication threshold once. Admin servers return before any database
	 * access.
	 */
	public void insertDefaultADReplicationStatusThresholds()
	{
		if(EnterpriseUtil.isAdminServer()){
			return;
		}
		ResultSet res = null;
		try
		{
			// The new id is max(ID)+1. On an empty table max is SQL NULL, getInt gives 0, and the
			// id becomes 1. For example, a max of 250 yields id 251.
			String maxId = "select max(ID) from AM_THRESHOLDCONFIG";
			int thresholdId = 1;
			res = AMConnectionPool.executeQueryStmt(maxId);
			if(res.next())
			{
				thresholdId = res.getInt(1);
				thresholdId++;
			}
			// The statement is closed here so the inserts below do not hold it open. The finally
			// block closes the same result set again.
			AMConnectionPool.closeStatement(res);
			// The id is computed before this check, so it is discarded when the flag is already
			// set.
			if( !DBUtil.getGlobalConfigValueasBoolean("AD.REPLICATIONSTATUS.THRESHOLDADDED")){
			String thresholdconfig = "insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY) values ("+thresholdId+",'Replication Last Sync Message',3,'This is a preconfigured Threshold for Active Directory Replication Status','CT',-1,'Last Sync Failed','CT',-1,'Last Sync Failed','QL',-1,'Last Sync Successful',-1,2,-1)";
			AMConnectionPool.executeUpdateStmt(thresholdconfig);
			// The cache is updated before the pattern row exists. If the pattern insert fails, the
			// threshold row and cache entry stay, but the flag is not set, so the next run inserts
			// a second threshold under a new id.
			AMCacheHandler.setThresholdProfileinCache(thresholdId);
			// The pattern row shares the threshold's ID. Its critical, warning and info strings
			// line up with the CT, CT and QL conditions above.
			String patternconfig = "insert into AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values ("+thresholdId+",'Failed','Failed','Success')";
			AMConnectionPool.executeUpdateStmt(patternconfig);
			DBUtil.insertIntoGlobalConfig("AD.REPLICATIONSTATUS.THRESHOLDADDED", "true");
			}
		}
		 catch (Exception ex) {
			AMLog.debug("Exception while adding AD Replication Status default threshold."+ex.getMessage());
			ex.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(res);
		}
	}
	/**
	 * Adds a single Windows Cluster row to WMICONFIGDETAILS, guarded by its own flag.
	 */
	private void insertWMIConfigDetailsForCluster() {

		try {
			if (!DBUtil.getGlobalConfigValueasBoolean("WMICONFIG.WINDOWSCLUSTERULEADDED")) {

				String depQuery1 = "insert into WMICONFIGDETAILS (CONFIGFILE,MONTYPE,LOGSCREATED,ENABLED,VERSION) values('NA','Windows Cluster','true','YES','NA')";

				AMConnectionPool.executeUpdateStmt(depQuery1);

				DBUtil.insertIntoGlobalConfig("WMICONFIG.WINDOWSCLUSTERULEADDED", "true");
			}
		} catch (Exception ex) {
			AMLog.debug("Exception while adding Windows Cluster Entry in WMICONFIGDETAILS table. "+ex.getMessage());
			ex.printStackTrace();
		}
	}
	/**
	 * Reserves three consecutive ids, max+1, max+2 and max+3, for node, network and resource-group
	 * thresholds. With a max of 40 they get 41, 42 and 43.
	 */
	private void insertDefaultClusterThresholds(){

		ResultSet res = null;
		try{
			String maxId = "select max(ID) from AM_THRESHOLDCONFIG";
			int thresholdId = 1;
			res = AMConnectionPool.executeQueryStmt(maxId);
			if(res.next())
			{
				thresholdId = res.getInt(1);
				thresholdId++;
			}
			AMConnectionPool.closeStatement(res);	
			// Each helper checks its own flag, so any subset may run. Ids are still advanced for
			// skipped helpers, which leaves gaps.
			insertCluserNodeThreshold(thresholdId);
			thresholdId++;
			insertCluserNetworkThreshold(thresholdId);
			thresholdId++;
			insertClusterResourceGroupThreshold(thresholdId);

		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}finally
		{
			AMConnectionPool.closeStatement(res);
		}
	}
	/**
	 * Node-state threshold. Down or StateUnknown is critical, Paused or Joining is a warning, and
	 * Up clears it.
	 */
	private void insertCluserNodeThreshold(int thresholdId)
	{
		try {
			if (!DBUtil.getGlobalConfigValueasBoolean("WINCLUSTER.NODE.THRESHOLDADDED")) {
				String thresholdinsert = "insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY) values ("+thresholdId+",'Cluster Node State',3,'This is a preconfigured Threshold for Windows Cluster Node State','CT',-1,'Cluster Service is Down','CT',-1,'Cluster Service is not in Up state','QL',-1,'Cluster Service is Up',-1,2,-1)";
				AMConnectionPool.executeUpdateStmt(thresholdinsert);
				AMCacheHandler.setThresholdProfileinCache(thresholdId);
				// A comma-separated list in a value column lists several states for one severity.
				String patternconfig = "insert into AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values ("+thresholdId+",'Down,StateUnknown','Paused,Joining','Up')";
				AMConnectionPool.executeUpdateStmt(patternconfig);
				DBUtil.insertIntoGlobalConfig("WINCLUSTER.NODE.THRESHOLDADDED", "true");
			}
		} catch (Exception ex) {
			AMLog.debug("Exception while adding Windows Cluster default threshold for Node."+ ex.getMessage());
			ex.printStackTrace();
		}
	}
	/**
	 * Network-state threshold. Down, StateUnavailable or StateUnknown is critical, Partitioned is
	 * a warning, and Up clears it.
	 */
	private void insertCluserNetworkThreshold(int thresholdId) {
		try {
			if (!DBUtil.getGlobalConfigValueasBoolean("WINCLUSTER.NETWORK.THRESHOLDADDED")) {
				String thresholdinsert = "insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY) values ("+thresholdId+",'Cluster Network State',3,'This is a preconfigured Threshold for Windows Cluster Network State','CT',-1,'Cluster Network may be Down','CT',-1,'Cluster Network is not in Up state','QL',-1,'Cluster Network is Up',-1,2,-1)";
				AMConnectionPool.executeUpdateStmt(thresholdinsert);
				AMCacheHandler.setThresholdProfileinCache(thresholdId);
				String patternconfig = "insert into AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values ("+thresholdId+",'Down,StateUnavailable,StateUnknown','Partitioned','Up')";
				AMConnectionPool.executeUpdateStmt(patternconfig);
				DBUtil.insertIntoGlobalConfig("WINCLUSTER.NETWORK.THRESHOLDADDED", "true");
			}
		} catch (Exception ex) {
			AMLog.debug("Exception while adding Windows Cluster default threshold for Network."+ ex.getMessage());
			ex.printStackTrace();
		}
	}
	/**
	 * Resource-group threshold. Failed, Offline or StateUnknown is critical, PartialOnline or
	 * Pending is a warning, and Online clears it.
	 */
	private void insertClusterResourceGroupThreshold(int thresholdId){
		try {
			if (!DBUtil.getGlobalConfigValueasBoolean("WINCLUSTER.RESOURCEGROUP.THRESHOLDADDED")) {
				String thresholdinsert = "insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY) values ("+thresholdId+",'Cluster Resource Group State',3,'This is a preconfigured Threshold for Windows Cluster Resource Group State','CT',-1,'Cluster Resource Group may be Offline','CT',-1,'Cluster Resource Group is not in Online state','QL',-1,'Cluster Resource Group is Online',-1,2,-1)";
				AMConnectionPool.executeUpdateStmt(thresholdinsert);
				AMCacheHandler.setThresholdProfileinCache(thresholdId);
				String patternconfig = "insert into AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values ("+thresholdId+",'Failed,Offline,StateUnknown','PartialOnline,Pending','Online')";
				AMConnectionPool.executeUpdateStmt(patternconfig);
				DBUtil.insertIntoGlobalConfig("WINCLUSTER.RESOURCEGROUP.THRESHOLDADDED", "true");
			}
		} 
		catch (Exception ex) 
		{
			AMLog.debug("Exception while adding Windows Cluster default threshold for Resource Group."+ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Sets "showApplyToSimilarMonitors" once, on builds 12410 and later. A non-numeric build
	 * number throws NumberFormatException and only logs.
	 */
	private void allowApplyToSimilarMonitors()
    {
        try
        {
            int buildNumber = Integer.parseInt(AppManagerUtil.getAPMBuildNumber());
            
            if(buildNumber >= 12410)
            {
                // A missing Patch directory beside the root directory marks a fresh install.
                String dirPath = System.getProperty("webnms.rootdir") + File.separator + ".." + File.separator + "Patch";
                
                Boolean isNewInstallation = !(new File(dirPath)).exists();
                
                // An existing value is kept, so a choice already stored is never overwritten.
                if(!DBUtil.hasGlobalConfigValue("showApplyToSimilarMonitors"))
                {
                    // A fresh install hides the option (false), while an upgraded one keeps
                    // showing it (true).
                    if(isNewInstallation)
                    {
                        DBUtil.insertIntoGlobalConfig("showApplyToSimilarMonitors", "false");
                    }
                    else
                    {
                        DBUtil.insertIntoGlobalConfig("showApplyToSimilarMonitors", "true");
                    }
                }
            }
            
        }
        catch(Exception e)
        {
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes :: allowApplyToSimilarMonitors() :: Exception occured :: " + e.getMessage());
        }
    }
	
	/**
	 * Copies RESOURCETYPE from AM_ATTRIBUTES into the predefined threshold and action tables,
	 * once.
	 */
	private void migratePredefinedThresholdandActionTables() 
	{
		try 
		{
			if(!DBUtil.getGlobalConfigValueasBoolean("am.predefinedtemplatetables.migrated"))
			{
				//For Threshold table
				String migrateThresholdQuery = "UPDATE AM_PredefinedThreshold SET RESOURCETYPE = " +
												"(SELECT CASE WHEN AM_ATTRIBUTES.ATTRIBUTEID = 6272 THEN 'ActiveDirectory' " +
												"WHEN (AM_ATTRIBUTES.ATTRIBUTEID = 60527 OR AM_ATTRIBUTES.ATTRIBUTEID = 60532 " +
												"OR AM_ATTRIBUTES.ATTRIBUTEID = 60549) THEN 'Windows Cluster' " +
												"WHEN AM_ATTRIBUTES.ATTRIBUTEID = 410 THEN 'UrlSeq' " +
												"WHEN AM_ATTRIBUTES.ATTRIBUTEID = 8008 THEN 'WTA' " +
												"ELSE AM_ATTRIBUTES.RESOURCETYPE " +
												"END FROM AM_ATTRIBUTES WHERE AM_ATTRIBUTES.ATTRIBUTEID= AM_PredefinedThreshold.ATTRIBUTEID)";
				
				// Listed attribute ids are forced to a fixed type and the rest take the
				// attribute's own type. Rows whose ATTRIBUTEID has no match get NULL, because the
				// scalar subquery returns no row.
				AMConnectionPool.executeUpdateStmt(migrateThresholdQuery);
				
				//For Action Table
				String migrateActionQuery = "UPDATE AM_PredefinedAction SET RESOURCETYPE = (SELECT AM_ATTRIBUTES.RESOURCETYPE FROM AM_ATTRIBUTES " +
										"WHERE AM_ATTRIBUTES.ATTRIBUTEID= AM_PredefinedAction.ATTRIBUTEID)";
				
				// Actions get no overrides. They always take the attribute's RESOURCETYPE, or NULL
				// when there is no match.
				AMConnectionPool.executeUpdateStmt(migrateActionQuery);
				
				// If either update throws, this is skipped and both updates run again next time.
				DBUtil.insertIntoGlobalConfig("am.predefinedtemplatetables.migrated", "true");
			}
		} 
		catch (Exception e) 
		{
			AMLog.debug("AMServicePackFixes :: migratePredefinedThresholdandActionTables :: Exception occured :: " + e.getMessage());
			e.printStackTrace();
		}
	}

    /**
     * For every parent already mapped under one of four parent attribute ids, adds a self-mapping
     * to a paired child id: 40520 to 40522, 40500 to 40502, 40510 to 40512, and 40550 to 40552.
     */
    private void addRCAforHardwareMigration() {
        ArrayList<String> rcaQueries = new ArrayList<String>();
        if(!DBUtil.getGlobalConfigValueasBoolean("am.hardware.migration.rcaadded"))
        {
            try {
                ResultSet rs = null;
                try {
                    // GROUP BY makes each parent appear once, so one row is queued per resource
                    // for each pair.
                    String query = "SELECT PARENTRESOURCEID FROM AM_RCAMAPPER " +
                            "WHERE PARENT_RESOURCEATTRIBUTEMAPPERID=40520 " +
                            "GROUP BY PARENTRESOURCEID";
                    rs = AMConnectionPool.executeQueryStmt(query);
                    while(rs.next())
                    {

                        rcaQueries.add("INSERT INTO AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID," +
                                "CHILD_RESOURCEATTRIBUTEMAPPERID) VALUES("
                                +rs.getInt(1)
                                +","
                                +"40520,"
                                +rs.getInt(1)
                                +","
                                +"40522)");
                    }
                    // Each result set is closed before rs is reassigned. The finally block closes
                    // only the last one.
                    AMConnectionPool.closeResultSet(rs);
                    query = "SELECT PARENTRESOURCEID FROM AM_RCAMAPPER " +
                            "WHERE PARENT_RESOURCEATTRIBUTEMAPPERID=40500 " +
                            "GROUP BY PARENTRESOURCEID";
                    rs = AMConnectionPool.executeQueryStmt(query);
                    while(rs.next())
                    {

                        rcaQueries.add("INSERT INTO AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID," +
                                "CHILD_RESOURCEATTRIBUTEMAPPERID) VALUES("
                                +rs.getInt(1)
                                +","
                                +"40500,"
                                +rs.getInt(1)
                                +","
                                +"40502)");
                    }
                    AMConnectionPool.closeResultSet(rs);
                    query = "SELECT PARENTRESOURCEID FROM AM_RCAMAPPER " +
                            "WHERE PARENT_RESOURCEATTRIBUTEMAPPERID=40510 " +
                            "GROUP BY PARENTRESOURCEID";
                    rs = AMConnectionPool.executeQueryStmt(query);
                    while(rs.next())
                    {

                        rcaQueries.add("INSERT INTO AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID," +
                                "CHILD_RESOURCEATTRIBUTEMAPPERID) VALUES("
                                +rs.getInt(1)
                                +","
                                +"40510,"
                                +rs.getInt(1)
                                +","
                                +"40512)");
                    }
                    AMConnectionPool.closeResultSet(rs);
                    query = "SELECT PARENTRESOURCEID FROM AM_RCAMAPPER " +
                            "WHERE PARENT_RESOURCEATTRIBUTEMAPPERID=40550 " +
                            "GROUP BY PARENTRESOURCEID";
                    rs = AMConnectionPool.executeQueryStmt(query);
                    while(rs.next())
                    {

                        rcaQueries.add("INSERT INTO AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID," +
                                "CHILD_RESOURCEATTRIBUTEMAPPERID) VALUES("
                                +rs.getInt(1)
                                +","
                                +"40550,"
                                +rs.getInt(1)
                                +","
                                +"40552)");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finally{
                    AMConnectionPool.closeResultSet(rs);
                }
                // A batch failure is logged. The flag below is written anyway, so the migration is
                // not attempted again.
                try {
                    AMBatchStmtExecutor.executeBatch(rcaQueries);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    AMLog.debug("AMServicePackFixes :: addRCAforHardwareMigration() :: Exception :: " + e.getMessage());
                }
                DBUtil.insertIntoGlobalConfig("am.hardware.migration.rcaadded", "true");
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.debug("AMServicePackFixes :: addRCAforHardwareMigration() :: Exception :: " + e.getMessage());
            }
        }

    }
}
