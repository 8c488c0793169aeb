package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DashboardUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.nms.util.NmsUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class AMServicePackFixes17 {
	
	/**
	 * Adds the product level metric columns to AM_MSSQLDETAILS and, on the admin server,
	 * registers the related polled data attributes for sync
	 */
	private void addNewMetricsInMSSQLDetailsTable ()
	{
		String key = "am.mssql.overview.add.productlevel.metric";
		try {
			// On a fresh install the columns are assumed to exist already, so only the flag is
			// written. An upgrade adds the three columns once and then writes the flag.
			if(NmsUtil.isFreshStart()) { 
				DBUtil.insertIntoGlobalConfig(key,"true");
			}
			else if(!(DBUtil.hasGlobalConfigValue(key))) {
				DBUtil.addColumn ("AM_MSSQLDETAILS","HYPERTHREADRATIO","INTEGER",null,"");
				DBUtil.addColumn ("AM_MSSQLDETAILS","SOCKETS","INTEGER",null,"");
				DBUtil.addColumn ("AM_MSSQLDETAILS","CORES","INTEGER",null,"");
				DBUtil.insertIntoGlobalConfig(key,"true");
			}
			// Runs on every start once the flag is true, including fresh installs; it registers
			// attributes 3891 to 3897 for sync only on the admin server.
			if(DBUtil.getGlobalConfigValueasBoolean(key)) {
				if(EnterpriseUtil.isAdminServer()){					
					long mo1 = 3891;
					long mo2 = 3897;					
					DashboardUtil.addPolledDataSyncedAttributes(mo1, mo2);		
				}
			}		

		}catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes17 :: addNewMetricsInMSSQLDetailsTable :: Exception : "+e.getMessage());
		}
	}
	
	private void synchMSSQLDBUsersTables(){
		try{
			// Runs once per database: the key is set even on a non-admin server, so a later
			// promotion to admin never adds the sync row. The insert only happens when the
			// customer setup flag is true.
			String key = "am.mssql.dbusers.table.synch";
			if(!DBUtil.hasGlobalConfigValue(key) && DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup")){
				if(EnterpriseUtil.isAdminServer()){
					//Sync entry for AM_MSSQL_USERSLIST
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_SYNC_TABLE_DETAILS SELECT COALESCE((max(ID)+1),1), -1, '', 'AM_MSSQL_USERSLIST', 'STATICTABLE', 'RESOURCEID', 'RESOURCEID', 'NORMALSYNC', '', 10000, 0 FROM AM_SYNC_TABLE_DETAILS");
					AMLog.debug("AMServicePackFixes17 :: synchMSSQLDBUsersTables() :: Entries are inserted for sync for tables AM_MSSQL_USERSLIST");	

				}
				DBUtil.insertOrUpdateGlobalConfigValue(key, "true");
			}
			// This block sits outside the once-only guard, so it runs on every start after the key
			// is set; addPolledDataSyncedAttributes is called again each time.
			if(DBUtil.getGlobalConfigValueasBoolean(key)){
				if(EnterpriseUtil.isAdminServer() && DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup"))
				{
					//Sync the related polled data attributes
					long poi1= 71090;   long poi2= 71099;
					DashboardUtil.addPolledDataSyncedAttributes(poi1,poi2);	
					long multipoi1= 71086;   long multipoi2= 71087;           
					DashboardUtil.addPolledDataSyncedAttributes(multipoi1,multipoi2);
					long poiid = 8027;
					DashboardUtil.addPolledDataSyncedAttributes(poiid);		

				}
			}

		}catch(Exception e){
			AMLog.debug("AMServicePackFixes17 :: synchMSSQLDBUsersTables() :: Error while inserting queries in AM_SYNC_TABLE_DETAILS :: ExMsg:"+e.getMessage());
			e.printStackTrace();
		}
	}
	
	
	private void addColumnsForMSSQLDBUserPermissionDetails(){
		try{
			// The guard uses the boolean value, not the key's presence, so a stored value other
			// than "true" makes the columns get added again.
			if(NmsUtil.isFreshStart()){
				DBUtil.insertOrUpdateGlobalConfigValue("UpdateMSSQLDBUserPermissionColumns", "true");
			}
			else if(!DBUtil.getGlobalConfigValueasBoolean("UpdateMSSQLDBUserPermissionColumns")){
				// NOT NULL with a DEFAULT lets the column be added to a table that already holds
				// rows.
				DBUtil.addColumn("AM_MSSQL_USERSLIST", "ISPOLICYCHECKED", "varchar(10)", null, "DEFAULT 'NO' NOT NULL ");
				DBUtil.addColumn("AM_MSSQL_USERSLIST", "ISEXPIRATIONCHECKED", "varchar(10)", null, "DEFAULT 'NO' NOT NULL ");
				DBUtil.addColumn("AM_MSSQL_USERSLIST", "ISEXPIRED", "varchar(10)", null, "DEFAULT 'NO' NOT NULL ");
				DBUtil.addColumn("AM_MSSQL_USERSLIST", "ISLOCKED", "varchar(10)", null, "DEFAULT 'NO' NOT NULL ");
				AMLog.debug("AMServicePackFixes17 :: addColumnsForMSSQLDBUserPasswordDetails() :: Columns added successfully to AM_MSSQL_USERSLIST");
				DBUtil.insertIntoGlobalConfig("UpdateMSSQLDBUserPermissionColumns", "true");
			}
		}
		catch(Exception e){
			AMLog.debug("AMServicePackFixes17 :: addColumnsForMSSQLDBUserPermissionDetails :: Error occurred while adding MSSQL DBUser Permission columns - Error message is : "+e.getMessage());
			e.printStackTrace();
		}	
	}
	private void synchMSSQLAlwaysOnAvailabilityGroupTables(){
		try{
			String key = "am.mssql.alwayson.availabilitygroup.table.synch";
			// Same once-only pattern as the users table: the key is written whether or not this is
			// the admin server, but only when the customer setup flag is true.
			if(!DBUtil.hasGlobalConfigValue(key) && DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup")){
				if(EnterpriseUtil.isAdminServer()){
					
					//Sync entries for the availability group and replica tables
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_SYNC_TABLE_DETAILS SELECT COALESCE((max(ID)+1),1), -1, '', 'AM_MSSQL_AVAILABILITYGROUP', 'STATICTABLE', 'COLLECTIONTIME', 'RESOURCEID', 'NORMALSYNC', '', 10000, 0 FROM AM_SYNC_TABLE_DETAILS");
					AMConnectionPool.executeUpdateStmt("INSERT INTO AM_SYNC_TABLE_DETAILS SELECT COALESCE((max(ID)+1),1), -1, '', 'AM_MSSQL_AVAILABILITYREPLICA', 'STATICTABLE', 'COLLECTIONTIME', 'RESOURCEID', 'NORMALSYNC', '', 10000, 0 FROM AM_SYNC_TABLE_DETAILS");
					AMLog.debug("AMServicePackFixes17 :: synchMSSQLAlwaysOnAvailabilityGroupTables() :: Entries are inserted for sync for tables AM_MSSQL_AVAILABILITYREPLICA and AM_MSSQL_AVAILABILITYGROUP");	

				}
				DBUtil.insertOrUpdateGlobalConfigValue(key, "true");
			}
			if(DBUtil.getGlobalConfigValueasBoolean(key)){				
						
				// Runs again on every start once the key is set, and only on the admin server with
				// the customer setup flag on.
				if(EnterpriseUtil.isAdminServer() && DBUtil.getGlobalConfigValueasBoolean("am.hdfc.customer.setup"))
				{				
				//Sync the related polled data attributes
				long multipoi1= 71060;   long multipoi2= 71067;           
				DashboardUtil.addPolledDataSyncedAttributes(multipoi1,multipoi2);	
				long multipoii1= 71088;   long multipoi2i= 71089;           
				DashboardUtil.addPolledDataSyncedAttributes(multipoii1,multipoi2i);	
			
				}
			}

		}catch(Exception e){
			AMLog.debug("AMServicePackFixes17 :: synchMSSQLAlwaysOnAvailabilityGroupTables() :: Error while inserting queries in AM_SYNC_TABLE_DETAILS :: ExMsg:"+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Method to migrate alert escalation details to support escalation limit
	 */
	public static void migrateAlertEscalationTable() {
		PreparedStatement psInsertEsc = null;
		PreparedStatement psRule = null;
		ResultSet rs = null;
		try {	
			if (NmsUtil.isFreshStart()) {
				DBUtil.insertIntoGlobalConfig("am.webclient.alertrule.max.escalation.count", "5");
			} else if (!DBUtil.hasGlobalConfigValue("am.webclient.alertrule.max.escalation.count")) {
				//Add new columns LEVEL, TIMEPERIOD, TIMEUNIT in AM_ALERTACTIONMAPPER
				DBUtil.addColumn("AM_ALERTACTIONMAPPER", "LEVEL", "INT", null, "DEFAULT 1 NOT NULL");
				DBUtil.addColumn("AM_ALERTACTIONMAPPER", "TIMEPERIOD", "INT", null, "DEFAULT 6 NOT NULL");
				DBUtil.addColumn("AM_ALERTACTIONMAPPER", "TIMEUNIT", "VARCHAR(20)", null, "");
				
				// Copy the TIMEPERIOD and TIMEUNIT from AM_ALERTRULE to AM_ALERTACTIONMAPPER
				psRule = AMConnectionPool.getPreparedStatement("UPDATE AM_ALERTACTIONMAPPER SET LEVEL = 1,TIMEPERIOD = AR.TIMEPERIOD,TIMEUNIT = AR.TIMEUNIT FROM AM_ALERTRULE AR WHERE AM_ALERTACTIONMAPPER.RULEID = AR.RULEID;");
				AMConnectionPool.executeUpdateStmt(psRule);
				AMConnectionPool.closePreparedStatement(psRule);
				
				psRule = AMConnectionPool.getPreparedStatement("SELECT ID, ACTIONID FROM AM_ALERTACTIONMAPPER WHERE ACTIONID IS NOT NULL");
				rs = AMConnectionPool.executeQuery(psRule);

				// A failed insert for one row is logged and skipped, and the loop goes on. Those
				// mappings are lost once ACTIONID is dropped below.
				while (rs.next()) {
					try {
						int escalationId = rs.getInt("ID");
						int actionId = rs.getInt("ACTIONID");
						//Insert escalation-action mapping into AM_ALERTACTION_ESCALATION
						psInsertEsc = AMConnectionPool.getPreparedStatement("INSERT INTO AM_ALERTACTION_ESCALATION (ESCALATIONID, ACTIONID) VALUES (?, ?)");
						psInsertEsc.setInt(1, escalationId);
						psInsertEsc.setInt(2, actionId);
						AMConnectionPool.executeUpdateStmt(psInsertEsc);

					} catch (Exception e) {
						e.printStackTrace();
						AMLog.info("AMServicePackFixes17 :: migrateAlertEscalationTable() :: Exception while inserting AM_AERTACTION_ESCALATION :: ErrorMessage: " + e.getMessage());
					}
				}
				
				//Drop the fields TIMEPERIOD and TIMEUNIT from AM_ALERTRULE table
				DBUtil.dropColumns("AM_ALERTRULE", new String[]{"TIMEPERIOD", "TIMEUNIT"});
				DBUtil.dropColumn("AM_ALERTACTIONMAPPER", "ACTIONID");
				// The limit value 5 also serves as the done marker. A fresh install only writes
				// it, because a new schema is assumed to have the new columns already.
				DBUtil.insertIntoGlobalConfig("am.webclient.alertrule.max.escalation.count", "5");
				AMLog.info("AMServicePackFixes17 :: migrateAlertEscalationTable() :: Alarm Escalation migration completed successfully");
				
			}	
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes17 :: migrateAlertEscalationTable() :: Error during Alarm Escalation insertion :: ErrorMessage: "+ e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, psRule);
			AMConnectionPool.closePreparedStatement(psInsertEsc);
		}
	}

	/**
	* Method is used to modify the expression available in historical report data for the table AM_ATTRIBUTES_EXT
	* As an attribute id 121 and 111 which are associated with mysql database historical report their corresponding expression was modified on table during migration
	**/  
	private void updateMySQLDBMetricsExpressionForHistoryData(){
		try
		{
			if (NmsUtil.isFreshStart()) {
				DBUtil.insertOrUpdateGlobalConfigValue("am.mysql.database.historyreport.expression", "true");
			}
			else if(!DBUtil.hasGlobalConfigValue("am.mysql.database.historyreport.expression")) 
			{
				//This query modifies the EXPRESSION value of multiple rows in AM_ATTRIBUTES_EXT table
				AMConnectionPool.executeUpdateStmt("UPDATE AM_ATTRIBUTES_EXT SET EXPRESSION = '/(1024.0*1024.0)' WHERE ATTRIBUTEID IN (111, 121)");
				DBUtil.insertOrUpdateGlobalConfigValue("am.mysql.database.historyreport.expression", "true");
			}
		}
		catch (Exception e)
		{
			AMLog.debug("AMServicePackFixes17 :: updateMySQLDBMetricsExpressionForHistoryData :: Exception : "+e.getMessage());
			e.printStackTrace();
		}
	}

	
	/**
	 * Method used to change version of Weblogic from 10.0 to 12.0 in the DB for weblogic monitors and their instances
	 */
	private void updateWeblogicVersionInDB(){
		try{
			// No fresh-start branch here: the UPDATE runs once on every install, and on a new
			// database it matches no rows.
			if(!DBUtil.hasGlobalConfigValue("am.weblogic.version.update")){
				// The value changes in both tables, so the monitor config and the service entries
				// stay in agreement.
				AMConnectionPool.executeUpdateStmt("UPDATE AM_RESOURCECONFIG SET DATABASENAME = 'WLS_12_0' WHERE DATABASENAME = 'WLS_10_0'");
				AMConnectionPool.executeUpdateStmt("UPDATE InetService SET PROTOCOLVERSION = 'WLS_12_0' WHERE PROTOCOLVERSION = 'WLS_10_0'");
				AMLog.debug("AMServicePackFixes17 :: updateWeblogicVersionInDB() :: Updated Version of Weblogic Monitor");
				DBUtil.insertIntoGlobalConfig("am.weblogic.version.update", "true");
			}
		}
		catch(Exception e){
			AMLog.debug("AMServicePackFixes17 :: updateWeblogicVersionInDB() :: Exception occurred: "+e.getMessage(),e);
			e.printStackTrace();
		}
	}

	/**
	* Method used to insert SAPLock entry in AM_SAP_DataConfig table 
	*/
	public void addSAPLockUserEntry(){
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			
			// Unlike the other steps, this reads the flag straight from the database rather than
			// through the hasGlobalConfigValue check.
			if(!DBUtil.getGlobalConfigValueAsBooleanFromDB("am.sap.user.locks.update")){
				rs = AMConnectionPool.executeQueryStmt("SELECT NAME FROM AM_SAP_DataConfig"); 
 
				// The SAP_LOCKS rows are added only while AM_SAP_DataConfig is completely empty.
				// If any row already exists, the flag is never written, so the SELECT runs again
				// on every start.
				if(!rs.next()){
					ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_SAP_DataConfig (RESOURCEID, NAME, VALUE) "
							+ " SELECT con.RESOURCEID,?,con.USERNAME FROM AM_SAP_Config con JOIN AM_ManagedObject manObj ON con.RESOURCEID = manObj.RESOURCEID WHERE manObj.type = 'SAP'");
					ps.setString(1, "SAP_LOCKS");
					AMConnectionPool.executeUpdateStmt(ps);
					
					DBUtil.insertIntoGlobalConfig("am.sap.user.locks.update", "true");
				}
			}
			
		}
		catch(Exception e){
			AMLog.debug("AMServicePackFixes17 :: addSAPLockUserEntry() :: Exception occurred while inserting queries: "+e.getMessage());
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}
	
	/**
	 * Method to update email_action_execution schema
	 */
	private void updateActionAuditSchema(){
		try{
			if (NmsUtil.isFreshStart()) {
				DBUtil.insertOrUpdateGlobalConfigValue("am.action.audit.schema.update", "true");
			}
			else if(!DBUtil.hasGlobalConfigValue("am.action.audit.schema.update")) {

				// Non-MSSQL databases get TEXT, while MSSQL gets NVARCHAR(MAX) as its unbounded
				// text type.
				String addColumnQuery = DBQueryUtil.getAlterColumnQuery("AM_EMAIL_ACTION_EXECUTION", "MESSAGE", "TEXT");
				if(DBQueryUtil.isMssql()){
					addColumnQuery = DBQueryUtil.getAlterColumnQuery("AM_EMAIL_ACTION_EXECUTION", "MESSAGE", "NVARCHAR(MAX)");
				}
				AMConnectionPool.executeUpdateStmt(addColumnQuery);
				DBUtil.insertIntoGlobalConfig("am.action.audit.schema.update", "true");
			}
		}
		catch(Exception e){
			AMLog.debug("AMServicePackFixes17 :: updateActionAuditSchema() :: Exception while updating schema :: "+e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears the DiscoveryFilterRegex column of the Oracle DB server arguments table
	 */
	public void updateOracleRegexFilterColumnToEmpty(){
		try{
			if(!DBUtil.hasGlobalConfigValue("am.oracle.filter.column.update.emtpy")){
				// A null or -1 type id means the type is unknown, so the table name cannot be
				// built. The flag is still written, and the clear is never tried again.
				Long typeID = AMSecurityUtil.parseLong(Constants.getTypeId("ORACLE-DB-server"), false);
				if(typeID != null && typeID.longValue() != -1L)
				{
					// The table name comes from the numeric type id, and the column name is
					// escaped for the current database.
					AMConnectionPool.executeUpdateStmt("UPDATE AM_ARGS_"+typeID+" SET "+((DBQueryUtil.escapeDBColumn("DiscoveryFilterRegex")))+" = ''");
				}
				DBUtil.insertOrUpdateGlobalConfigValue("am.oracle.filter.column.update.emtpy", "true");
			}
		}
		catch(Exception e){
			AMLog.debug("AMServicePackFixes17 :: updateOracleRegexFilterColumnToEmpty Error while updating Discovery Filter Regex column to empty");
			e.printStackTrace();
		}
	}

	/**
	 * Updates mail settings that have both TLS and SSL enabled to use TLS only
	 */
	private void updateTLSForMailServerConfiguration() {
		PreparedStatement ps = null;
		Boolean migrationCompleted = false;
		try{
			if (!DBUtil.hasGlobalConfigValue("am.mailserver.configuration.tls.migration")) {
				ps = AMConnectionPool.getPreparedStatement("UPDATE AM_MAILSETTINGS SET TLSEnabled = ?, SSLEnabled = ? WHERE TLSEnabled = ? AND SSLEnabled = ?");
				ps.setInt(1, 1);
				ps.setInt(2, 0);
				ps.setInt(3, 1);
				ps.setInt(4, 1);
				// The row is rewritten only when TLSEnabled and SSLEnabled are both 1, which
				// leaves TLS=1 and SSL=0.
				int updatedRows = ps.executeUpdate();
				// The flag is stored as "false" when no row had both TLS and SSL enabled. Since
				// only the key's presence is checked, this still counts as done and the update
				// never runs again.
				migrationCompleted = (updatedRows > 0) ? true : false;
				DBUtil.insertIntoGlobalConfig("am.mailserver.configuration.tls.migration", migrationCompleted.toString());
			}
		}catch(Exception ex){
			ex.printStackTrace();
			AMLog.debug("AMServicePackFixes17"+" :: "+"updateTLSForMailServerConfiguration"+" :: Exception: "+ex.getMessage(),ex);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	/**
	 * Method used to add columns in AM_MSSQL_USERSLIST
	 */
	private void addColumnsForMSSQLDBUserPasswordDetails(){
		try{
			if(NmsUtil.isFreshStart()){
				DBUtil.insertOrUpdateGlobalConfigValue("UpdateMSSQLDBUserPasswordColumns", "true");
			}
			else if(!DBUtil.getGlobalConfigValueasBoolean("UpdateMSSQLDBUserPasswordColumns")){
				// Existing users get the placeholder 'Never Expire' and -1 day counts until the
				// next poll fills in real values.
				DBUtil.addColumn("AM_MSSQL_USERSLIST", "EXPIRYDATE", "varchar(254)", null, "DEFAULT 'Never Expire' NOT NULL ");
				DBUtil.addColumn("AM_MSSQL_USERSLIST", "DAYSTOEXPIRE", "BIGINT", null, "DEFAULT -1 NOT NULL ");
				DBUtil.addColumn("AM_MSSQL_USERSLIST", "PASSWORDLASTSETTIME", "varchar(254)", null, "DEFAULT 'Never Expire' NOT NULL ");
				DBUtil.addColumn("AM_MSSQL_USERSLIST", "DAYSSINCELASTPASSWORDSET", "BIGINT", null,"DEFAULT -1 NOT NULL ");
				AMLog.debug("AMServicePackFixes17 :: addColumnsForMSSQLDBUserPasswordDetails() :: Columns added successfully to AM_MSSQL_USERSLIST");
				DBUtil.insertIntoGlobalConfig("UpdateMSSQLDBUserPasswordColumns", "true");
			}
		}
		catch(Exception e){
			AMLog.debug("AMServicePackFixes17 :: addColumnsForMSSQLDBUserPasswordDetails :: Error occurred while adding MSSQL DBUser Expiry columns - Error message is : "+e.getMessage());
			e.printStackTrace();
		}
	}
	/**
	 * Removes the dependency between attributes 3101 and 71058 from AM_ATTRIBUTESDEPENDENCY and AM_RCAMAPPER
	 */
	private void deleteAlwaysOnGroupAvailAttrDependency()
	{
		try
		{
			if (NmsUtil.isFreshStart()) {
				DBUtil.insertOrUpdateGlobalConfigValue("am.remove.alwayongroup.availattr.dependency", "true");
			}
			else if(!DBUtil.hasGlobalConfigValue("am.remove.alwayongroup.availattr.dependency"))
			{
				// Both tables store this parent-child link, 3101 to 71058, so both rows are
				// removed together.
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_ATTRIBUTESDEPENDENCY WHERE CHILDID = 71058 and PARENTID=3101");
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_RCAMAPPER WHERE PARENT_RESOURCEATTRIBUTEMAPPERID=3101 and CHILD_RESOURCEATTRIBUTEMAPPERID = 71058");
				DBUtil.insertOrUpdateGlobalConfigValue("am.remove.alwayongroup.availattr.dependency", "true");
			}
		}
		catch (Exception e)
		{
			AMLog.debug("AMServicePackFixes17 :: deleteAlwaysOnGroupAvailAttrDependency :: Exception : "+e.getMessage());
			e.printStackTrace();
		}
	}
	
	private void updateCleanupTimeForDB2LongRunningQuery (){
		try{
			if (NmsUtil.isFreshStart()) {
				DBUtil.insertOrUpdateGlobalConfigValue("UpdateDB2LongRunningQueryTabTableCleanupTime", "true");
			}
			else{
				if(!DBUtil.getGlobalConfigValueasBoolean("UpdateDB2LongRunningQueryTabTableCleanupTime")) {
					// 720 is written as given and replaces the cleanup interval for this table
					// only.
					String updateQuery = "UPDATE AM_DataCleanupInfo SET SCHEDULE_INTERVAL = 720 WHERE TABLENAME IN ('AM_DB2_LONGRUNNING_QUERY')";
					AMConnectionPool.executeUpdateStmt(updateQuery);
					
					//Drop primary key and create it again
					DBQueryUtil.dropPrimayKeyConstraint("AM_DB2_LONGRUNNING_QUERY");
					DBQueryUtil.addPrimaryKeyConstraint("AM_DB2_LONGRUNNING_QUERY", "RESOURCEID, APPLICATION_HANDLE, COLLECTIONTIME");
					DBUtil.insertIntoGlobalConfig("UpdateDB2LongRunningQueryTabTableCleanupTime", "true");
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		
	}


}
