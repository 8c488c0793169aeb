package com.adventnet.appmanager.server.framework;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AttributesDependencyUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ReportUtil;
import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

/**
 * Each method runs a one-time migration guarded by a GlobalConfig flag. The flag is written only
 * after the work succeeds, so an exception before that point leaves it unset and the step is tried
 * again on the next run.
 */
public class AMServicePackFixes {

	/**
	 * Adding the Hardware attribute names in the GlobalConfig and Individual Monitor Disable Configuration for the already existing monitors
	 */
	  private void updateHardwareEnabledAttributes() {
		  try {
			  if (!DBUtil.getGlobalConfigValueasBoolean("am.hardware.globalEnabledAttrs.migrated")) {
				  if(DBUtil.hasGlobalConfigValue("am.server.enable.hardware")) {
					  String hwGlobalValue = DBUtil.getGlobalConfigValue("am.server.enable.hardware");
					  // An empty or null stored value would otherwise produce a leading "|". With
					  // a value of "Fan", the result becomes "Fan|Memorydevice|Voltage|Battery".
					  hwGlobalValue = (hwGlobalValue!=null && !"".equals(hwGlobalValue)) ? hwGlobalValue + "|Memorydevice|Voltage|Battery" : "Memorydevice|Voltage|Battery";
					  DBUtil.updateGlobalConfigValue("am.server.enable.hardware", hwGlobalValue);
				  } else {
					  // With no existing key, every hardware attribute is enabled, including the
					  // three new ones.
					  DBUtil.insertIntoGlobalConfig("am.server.enable.hardware", "Temperature|Fan|Cpu|Disk|Array|Chassis|PowerSupply|Memorydevice|Voltage|Battery");
				  }
				  // This flag is separate from the individual-monitor flag below, so each half of
				  // the migration can complete or retry on its own.
				  DBUtil.insertIntoGlobalConfig("am.hardware.globalEnabledAttrs.migrated", "true");
			  }
		  } catch (Exception e) {
			  AMLog.debug("AMServicePackFixes :: updateHardwareEnabledAttributes() :: GLOBAL CONFIG :: Exception occured :: " + e.getMessage());
			  e.printStackTrace();
		  }
		  PreparedStatement ps = null;
		  try {
			  if (!DBUtil.getGlobalConfigValueasBoolean("am.hardware.individualEnabledAttrs.migrated")) {
				  ResultSet rs = null;
				  HashMap updatedHashMap = new HashMap();
				  ArrayList updatedResourceIds = new ArrayList();
				  StringBuffer componentName = new StringBuffer();
				  String query = null;
				  try {
					  ps = AMConnectionPool.getPreparedStatement("UPDATE AM_MONITOR_DISABLECOLLECTION SET "+DBQueryUtil.escapeDBColumn("COMPONENTNAME")+"=? WHERE RESOURCEID=?");
					  query = "SELECT RESOURCEID,COMPONENTNAME FROM AM_MONITOR_DISABLECOLLECTION";
					  rs = AMConnectionPool.executeQueryStmt(query);
					  while (rs.next()) {
						  Long resourceID = rs.getLong("RESOURCEID");
						  String componentNameString = rs.getString("COMPONENTNAME");
						  // Splitting only when "|" is present keeps a single name whole. A null
						  // COMPONENTNAME would throw here and end the loop.
						  String[] Components = (componentNameString.indexOf("|") != -1) ? componentNameString.split("\\|") : new String[] {componentNameString};
						  // A row is extended only if it already disables at least one hardware
						  // attribute. Rows that share nothing with Constants.HARDWARE_ATTRIBUTES
						  // are left untouched.
						  Boolean notHardwareComponent = Collections.disjoint(Arrays.asList(Constants.HARDWARE_ATTRIBUTES), Arrays.asList(Components));
						  if (notHardwareComponent) {
							  continue;
						  }
						  componentNameString = componentNameString + "|Memorydevice|Voltage|Battery";
						  ps.setString(1, componentNameString);
						  ps.setLong(2, resourceID);
						  ps.addBatch();
						  // The updates are collected in one batch and sent after the result set
						  // is closed, rather than one statement per row.
						  ps.clearParameters();
					  }
				  } catch (Exception e) {
					  AMLog.debug("AMServicePackFixes :: updateHardwareEnabledAttributes() :: INDIVIDUAL CONFIG :: Exception occured :: " + e.getMessage());
					  e.printStackTrace();
				  } finally {
					  AMConnectionPool.closeResultSet(rs);
				  }
				  // The batch runs even when the scan above failed partway, so rows already added
				  // are still applied.
				  try {
					  AMConnectionPool.executeBatch(ps);
				  } catch (Exception e) {
					  AMLog.debug("AMServicePackFixes :: updateHardwareEnabledAttributes() :: INDIVIDUAL CONFIG :: Exception occured while executing update queries :: " + e.getMessage());
					  e.printStackTrace();
				  }
				  // The flag is set even if building or executing the batch failed, so this step
				  // is not retried after such a failure.
				  DBUtil.insertIntoGlobalConfig("am.hardware.individualEnabledAttrs.migrated", "true");
			  }
		  } catch (Exception e) {
			  AMLog.debug("AMServicePackFixes :: updateHardwareEnabledAttributes() :: INDIVIDUAL CONFIG :: Exception occured :: " + e.getMessage());
			  e.printStackTrace();
		  } finally {
			  AMConnectionPool.closePreparedStatement(ps);
		  }
	  }

	  private void insertADDMDiscoverySchedulerSize() {
		  try {
			  if(!DBUtil.hasGlobalConfigValue("am.addmdiscovery.scheduler.size.inserted")) {
				  // rootdir is unused. The path is built again directly from the same property.
				  String rootdir = System.getProperty("webnms.rootdir");
				  String filename = System.getProperty("webnms.rootdir")+File.separator+"conf"+File.separator+"threads.conf";
				  String key = "addmdiscovery";
				  String value = "4";
				  String commentFlag = " ";
				  try {
					  AMCacheHandler.updateOrInsertPropinConfFile(filename , key , value , commentFlag , false);
					  // The flag is written only after the conf file update returns, so an
					  // IOException leaves the flag unset and the file update is retried.
					  DBUtil.insertIntoGlobalConfig("am.addmdiscovery.scheduler.size.inserted","true");
				  } catch (IOException e) {
					  e.printStackTrace();
				  } catch (Exception e) {
					  e.printStackTrace();
				  }
			  }
		  } catch (Exception e) {
			  AMLog.debug("AMServicePackFixes :: insertADDMDiscoverySchedulerSize() :: GLOBAL CONFIG :: Exception occured :: " + e.getMessage());
			  e.printStackTrace();
		  }
	  }

	  private void alterAS400Tables() {
		  ResultSet rs1 = null,rs2 = null;
		  try
		  {
			  String query = "";
			  if(!DBUtil.hasGlobalConfigValue("am.as400.message.table.updated"))
			  {
				  // If the 2840→2869 dependency already exists anywhere, the per-resource inserts
				  // are skipped so that rows are not duplicated.
				  rs1 = AMConnectionPool.executeQueryStmt("select * from AM_RCAMAPPER where PARENT_RESOURCEATTRIBUTEMAPPERID in(2840) and CHILD_RESOURCEATTRIBUTEMAPPERID in (2869)");
				  if(!rs1.next())
				  {
					  try
					  {
						  rs2 = AMConnectionPool.executeQueryStmt("select distinct(PARENTRESOURCEID) from AM_RCAMAPPER where PARENT_RESOURCEATTRIBUTEMAPPERID=2840");
						  while(rs2.next())
						  {
							  // The parent and child resource IDs are the same value. For resource
							  // 15 the row is (15,2840,15,2869).
							  AMConnectionPool.executeUpdateStmt("insert into AM_RCAMAPPER values ("+rs2.getLong(1)+",2840,"+rs2.getLong(1)+",2869)");
						  }
						  AMConnectionPool.closeResultSet(rs2);
						  AMLog.debug("Dependend attributes added for as400 monitored jobs");
					  }
					  catch(Exception exp)
					  {
						  exp.printStackTrace();
					  }
				  }
				  // The flag is set even when the insert loop failed, because the inner catch
				  // swallows the error.
				  DBUtil.insertIntoGlobalConfig("am.as400.message.table.updated","true");
			  }

		  }
		  catch(Exception e)
		  {
			  e.printStackTrace();
			  return;
		  }
		  finally
		  {
			  AMConnectionPool.closeResultSet(rs1);
			  AMConnectionPool.closeResultSet(rs2);
		  }

	  }

	  private void cleanErroneousDBEntries() {
		  try {
			  // This removes monitor-group rows whose HAID no longer has a managed object. It runs
			  // on every call and has no flag.
			  AMConnectionPool.executeUpdateStmt("DELETE FROM AM_HOLISTICAPPLICATION WHERE HAID NOT IN (SELECT RESOURCEID FROM AM_ManagedObject)");
		  } catch(Exception e) {
			  AMLog.debug("AMServicePackFixes :: cleanErroneousDBEntries() :: Error occured while executing AM_HOLISTICAPPLICATION cleanup query. Error message : " + e.getMessage());
			  e.printStackTrace();
		  }
	  }

	  private void createReplTablesForExistingMonitors()
	  {
		  AMLog.debug("AMServicePackFixes :: Creating Repl Tables for Existing MSSQL Servers");
		  if(!DBUtil.getGlobalConfigValueasBoolean("am.replicationtables.migration"))
		  {
			  try
			  {

				  Long[] listOfResIds=DBUtil.getResourceIdForType(new String[] {"MSSQL-DB-server"});
				  for(Long resID:listOfResIds){
					  // A per-resource table is created only if missing, so a rerun after a
					  // partial failure skips the tables already made.
					  if(!DBUtil.isTableExists("AM_MSSQL_REPLAGENTHISTORY_"+resID)){
						  // MSSQL needs DATETIME and NVARCHAR, while other databases get TIMESTAMP
						  // and VARCHAR. Both keep the same columns and primary key.
						  if (DBQueryUtil.isMssql()) {
							  AMConnectionPool.executeUpdateStmt("CREATE TABLE AM_MSSQL_REPLAGENTHISTORY_"+resID+"(RESOURCEID BIGINT NOT NULL,AGENTID BIGINT NOT NULL,LASTSTARTTIME DATETIME,STATUS VARCHAR(20),DURATION INT,LASTACTION NVARCHAR(1024),TIMESTAMP VARCHAR(100),LASTSTARTTIMEINMILLIS BIGINT NOT NULL DEFAULT 0,PRIMARY KEY(RESOURCEID, AGENTID, TIMESTAMP))");
						  }
						  else {
							  AMConnectionPool.executeUpdateStmt("CREATE TABLE AM_MSSQL_REPLAGENTHISTORY_"+resID+"(RESOURCEID BIGINT NOT NULL,AGENTID BIGINT NOT NULL,LASTSTARTTIME TIMESTAMP,STATUS VARCHAR(20),DURATION INT,LASTACTION VARCHAR(1024),TIMESTAMP VARCHAR(100),LASTSTARTTIMEINMILLIS BIGINT NOT NULL DEFAULT 0,PRIMARY KEY(RESOURCEID, AGENTID, TIMESTAMP))");
						  }
						  // The cleanup row is added only together with a newly created table,
						  // which keeps AM_DataCleanupInfo to one entry per table.
						  AMConnectionPool.executeUpdateStmt("insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ('"+DBQueryUtil.getIncrementedID("ID", "AM_DataCleanupInfo")+"','AM_MSSQL_REPLAGENTHISTORY_"+resID+"','LASTSTARTTIMEINMILLIS','0','NotExecuted','1','1','"+ReportUtil.checkreplAgentHistoryScheduleInterval()+"',null)");
					  }


				  }
				  DBUtil.insertIntoGlobalConfig("am.replicationtables.migration","true");
			  }catch (SQLException e)
			  {
				  e.printStackTrace();
			  }
			  catch (Exception e) {
				  e.printStackTrace();
			  }
		  }
	  }

	  private void createSESSIONDETAILSTable()
	  {
		  ResultSet rs = null;
		  try
		  {
			  AMLog.debug("Checking if key exists : session.tables.migrated");
			  if(!DBUtil.hasGlobalConfigValue("session.tables.migrated"))
			  {
				  // Unlike the replication tables, there is no existence check. A rerun after a
				  // partial failure would try to create tables that already exist, and the error
				  // aborts the loop before the flag is written.
				  rs = AMConnectionPool.executeQueryStmt("select RESOURCEID from AM_ManagedObject where TYPE='MSSQL-DB-server'");
				  while(rs.next())
				  {
					  if (DBQueryUtil.isMssql()) {
						  AMConnectionPool.executeUpdateStmt("CREATE TABLE AM_SESSIONDETAILS_"+rs.getLong("RESOURCEID")+" (RESOURCEID BIGINT NOT NULL,PID INTEGER NOT NULL,STATUS NCHAR(30),USERNAME NVARCHAR(128),HOST NCHAR(128),PROGRAM NCHAR(128),MEMUSAGE FLOAT,CPUTIME FLOAT,IO BIGINT,BLOCKED INTEGER ,DBNAME NVARCHAR(128),COMMANDNAME NCHAR(16),LASTBATCH VARCHAR(25),LOGINTIME VARCHAR(25),NETLIBRARY NCHAR(12),COLLECTIONTIME BIGINT NOT NULL,QUERYTEXT NVARCHAR(max) NOT NULL DEFAULT '-',WAITTIME BIGINT,LASTWAITTYPE NCHAR(32),WAITRESOURCE NCHAR(256),PRIMARY KEY (RESOURCEID,PID,COLLECTIONTIME))");

					  }
					  else {
						  AMConnectionPool.executeUpdateStmt("CREATE TABLE AM_SESSIONDETAILS_"+rs.getLong("RESOURCEID")+" (RESOURCEID BIGINT NOT NULL,PID INTEGER NOT NULL,STATUS VARCHAR(30),USERNAME VARCHAR(128),HOST VARCHAR(128),PROGRAM VARCHAR(128),MEMUSAGE FLOAT,CPUTIME FLOAT,IO BIGINT,BLOCKED INTEGER,DBNAME VARCHAR(128),COMMANDNAME VARCHAR(16),LASTBATCH VARCHAR(25),LOGINTIME VARCHAR(25),NETLIBRARY VARCHAR(12),COLLECTIONTIME BIGINT NOT NULL,QUERYTEXT TEXT NOT NULL DEFAULT '-',WAITTIME BIGINT,LASTWAITTYPE VARCHAR(32),WAITRESOURCE VARCHAR(256),PRIMARY KEY (RESOURCEID,PID,COLLECTIONTIME))");
					  }
				  }
				  // The flag is written only after every MSSQL server's table has been created.
				  DBUtil.insertIntoGlobalConfig("session.tables.migrated", "true");
			  }
		  }
		  catch(Exception e)
		  {
			  e.printStackTrace();
			  return;
		  }
		  finally
		  {
			  AMConnectionPool.closeResultSet(rs);
		  }
	  }

	  private void updateDefaultZoomLevelAsZero()
	  {
		  if(!DBUtil.hasGlobalConfigValue("am.updated.default.zoomlevel")) {
			  try {
				  // There is no WHERE clause, so every monitor group's zoom level is reset once.
				  String query = "update AM_MONITORGROUP_FLASHVIEWCONFIG set ZOOMLEVEL=0";
				  AMConnectionPool pool = AMConnectionPool.getInstance();
				  pool.executeUpdateStmt(query);
				  DBUtil.insertIntoGlobalConfig("am.updated.default.zoomlevel", "true");
			  } catch(Exception e) {
				  e.printStackTrace();
			  }
		  }
	  }
	  public void insertPredefinedThresholdForSAPHANA() {
		  try{
			  String resourceType="SapHana";
			  String qry ="";
			  if(!DBUtil.getGlobalConfigValueasBoolean("SAPHANA.HEALTH.THRESHOLDADDED")){
				  // The new IDs continue from the current maximum. With a max of 1200, the service
				  // status threshold gets 1201 and disk health gets 1202. If the table is empty,
				  // the result is null and nothing is inserted and no flag is set, so the step is
				  // attempted again on each run.
				  String thresId= DBUtil.getSingleDataFromDB("select max(ID) from AM_THRESHOLDCONFIG");
				  if(thresId!=null){
					  int thresholdId= Integer.parseInt(thresId)+1;
					  String thresholdinsert = "insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE) values ("+thresholdId+",'SAP HANA Service Status',3,'This is a preconfigured Threshold for SAP HANA Service Status','QL',-1,'SAP HANA health is Down','QL',-1,'SAP HANA health is in warning state','QL',-1,'SAP HANA health is Up')";
					  AMConnectionPool.executeUpdateStmt(thresholdinsert);
					  // The cache is updated right after each insert so the new profile can be
					  // looked up before the next steps.
					  AMCacheHandler.setThresholdProfileinCache(thresholdId);
					  // The pattern matcher row shares the threshold's ID and maps the service
					  // states NO, STOPPING and YES to critical, warning and info.
					  String patternconfig = "insert into AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values ("+thresholdId+",'NO','STOPPING','YES')";
					  AMConnectionPool.executeUpdateStmt(patternconfig);
					  String predefinedthresh = "insert into AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,RESOURCETYPE,TEMPLATEID) values (67070,"+thresholdId+",'"+resourceType+"',"+AttributesDependencyUtil.getExistOrNewTemplateId(0L, resourceType, 67070L)+")";
					  AMConnectionPool.executeUpdateStmt(predefinedthresh);
					  // The disk-health threshold takes the next ID after the status threshold.
					  thresholdId = thresholdId+1;

					  // For disk health, below 5 is critical, exactly 5 is warning and above 5 is
					  // normal.
					  thresholdinsert = "insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE) values ("+thresholdId+",'SAP HANA Disk Health',1,'This is a preconfigured Threshold for SAP HANA Disk Health','LT',5,'SAP HANA Disk Health is critical','EQ',5,'SAP HANA Disk Health is warning','GT',5,'SAP HANA Disk Health is normal')";
					  AMConnectionPool.executeUpdateStmt(thresholdinsert);
					  AMCacheHandler.setThresholdProfileinCache(thresholdId);

					  predefinedthresh = "insert into AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,RESOURCETYPE,TEMPLATEID) values (67049,"+thresholdId+",'"+resourceType+"',"+AttributesDependencyUtil.getExistOrNewTemplateId(0L, resourceType, 67049L)+")";
					  AMConnectionPool.executeUpdateStmt(predefinedthresh);
					  // The flag is written only after both thresholds are inserted. A failure
					  // partway leaves it unset, and the next run will use a fresh max(ID).
					  DBUtil.insertIntoGlobalConfig("SAPHANA.HEALTH.THRESHOLDADDED","true");

				  }


			  }
		  }catch(Exception ex){
			  ex.printStackTrace();
		  }

	  }

	  public void deleteDefaultEEAdminThresholds() {
		  try {
			  // This runs only on an admin server, and only while the flag is "true". It is reset
			  // to "false" afterwards so the deletion happens once until the flag is set again.
			  if(EnterpriseUtil.isAdminServer() && DBUtil.getGlobalConfigValueasBoolean("am.ee.defaultthresholds.delete")) {
				  // IDs below 1000 are treated as the default thresholds. Related rows are cleared
				  // from all four tables by the same bound.
				  AMConnectionPool.executeUpdateStmt("DELETE FROM AM_THRESHOLDCONFIG WHERE ID < 1000");
				  AMConnectionPool.executeUpdateStmt("DELETE FROM AM_PredefinedThreshold WHERE THRESHOLDCONFIGURATIONID < 1000");
				  AMConnectionPool.executeUpdateStmt("DELETE FROM AM_PATTERNMATCHERCONFIG WHERE ID < 1000");
				  AMConnectionPool.executeUpdateStmt("DELETE FROM AM_FLOAT_THRESHOLDCONFIG WHERE ID < 1000");

				  DBUtil.updateGlobalConfigValue("am.ee.defaultthresholds.delete", "false");
				  AMLog.debug("AMServicePackFixes :: deleteDefaultAdminThresholds() :: Default Thresholds deleted ");
			  }
		  } catch(Exception e) {
			  AMLog.debug("AMServicePackFixes :: deleteDefaultAdminThresholds() :: Error occured while executing query. Error message : " + e.getMessage());
			  e.printStackTrace();
		  }
	  }	
}
