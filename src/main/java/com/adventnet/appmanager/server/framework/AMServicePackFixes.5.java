package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ExtProdUtil;
import com.adventnet.utilities.file.FileUtils;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.appmanager.plugin.RequestUtil;
import com.calvodex.appmanager.util.ModifyCredentialInCredentialMgr;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class AMServicePackFixes
{
	
	private void alterAPMInsightTableColumns()
	{
		// The log tag reads AMServicePackFixes11 and not this class name.
		AMLog.debug("AMServicePackFixes11 :: alterAPMInsightTableColumns => called");
		
		// The admin server skips the whole change, so it never touches the APM Insight tables.
		if(EnterpriseUtil.isAdminServer()) {
			AMLog.debug("AMServicePackFixes11 :: alterAPMInsightTableColumns => skipped execution in admin server");
			return;
		}
		ResultSet rs = null;
		boolean isTransactionIdAutoIncremented = false;
		boolean isTransactionsExist = false;
		boolean isOperationIdAutoIncremented = false;
		boolean isDBOperationsExist = false;
		try
		{
			// Only the result set metadata and whether a row exists are used. isAutoIncrement(1)
			// reports whether the first column is an identity or serial column.
			rs = AMConnectionPool.executeQueryStmt("SELECT TRANSACTIONID FROM apm_webtransactions WHERE TRANSACTIONID = (SELECT MAX(TRANSACTIONID) FROM apm_webtransactions)");
			isTransactionIdAutoIncremented = rs.getMetaData().isAutoIncrement(1);
			if (rs.next()) {
				isTransactionsExist = true;
			}			
			// The first result set is not closed before rs is reassigned; only this second one is
			// closed in finally.
			rs = AMConnectionPool.executeQueryStmt("SELECT OPERATIONID FROM apm_dboperations WHERE OPERATIONID = (SELECT MAX(OPERATIONID) FROM apm_dboperations)");
			isOperationIdAutoIncremented = rs.getMetaData().isAutoIncrement(1);
			if (rs.next()) {
				isDBOperationsExist = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally 
		{
			AMConnectionPool.closeStatement(rs);
		}
		// A dummy row is written to an empty table so that MAX() below is not NULL. With at least
		// one row, setval gets a real value and the next generated id starts above the distributed
		// start id.
		try
		{
			// The dummy id is the first resource id of this distributed range. For example, if the
			// range starts at 10000000, the dummy row takes 10000000 and new ids are generated
			// from 10000001 on.
			String dummyId = String.valueOf(AMSecurityUtil.parseLong(EnterpriseUtil.getDistributedStartResourceId()));
			ArrayList<String> queryList = new ArrayList<String>();
			if (!isTransactionsExist)
			{
				// An explicit value can go into an IDENTITY column only while IDENTITY_INSERT is
				// ON, so the three statements run as one batch.
				if (DBQueryUtil.isMssql() && isTransactionIdAutoIncremented)
				{
					queryList.add("SET IDENTITY_INSERT apm_webtransactions ON");
					queryList.add(MessageFormat.format("INSERT INTO apm_webtransactions (TRANSACTIONID, TRANSACTIONNAME, APPLICATIONID) VALUES ({0}, ''{1}'', {2})", dummyId, "DUMMY_trans", dummyId));
					queryList.add("SET IDENTITY_INSERT apm_webtransactions OFF");
					AMBatchStmtExecutor.executeBatch(queryList);
				}
				else
				{
					AMConnectionPool.executeUpdateStmt(MessageFormat.format("INSERT INTO apm_webtransactions (TRANSACTIONID, TRANSACTIONNAME, APPLICATIONID) VALUES ({0}, ''{1}'', {2})", dummyId, "DUMMY_trans", dummyId));
				}
			}
			if (!isDBOperationsExist)
			{
				if (DBQueryUtil.isMssql() && isOperationIdAutoIncremented)
				{
					queryList = new ArrayList<String>();
					queryList.add("SET IDENTITY_INSERT apm_dboperations ON");
					queryList.add(MessageFormat.format("INSERT INTO apm_dboperations (OPERATIONID, OPERATIONNAME, TABLENAME, APPLICATIONID) VALUES ({0}, ''{1}'', ''{2}'', {3})", dummyId, "DUMMY_op", "DUMMY_table", dummyId));
					queryList.add("SET IDENTITY_INSERT apm_dboperations OFF");
					AMBatchStmtExecutor.executeBatch(queryList);
				}
				else
				{
					AMConnectionPool.executeUpdateStmt(MessageFormat.format("INSERT INTO apm_dboperations (OPERATIONID, OPERATIONNAME, TABLENAME, APPLICATIONID) VALUES ({0}, ''{1}'', ''{2}'', {3})", dummyId, "DUMMY_op", "DUMMY_table", dummyId));
				}
			}
			// This runs after the dummy inserts so that each table has at least one row when it is
			// copied or when its sequence is set.
			if (DBQueryUtil.isMssql())
			{
				queryList = new ArrayList<String>();
				if (!isTransactionIdAutoIncremented)
				{
					// Same rebuild as for apm_dboperations: rename, recreate with an IDENTITY key,
					// copy rows keeping their ids, then drop the temp table. The copy must run
					// between IDENTITY_INSERT ON and OFF or explicit ids are rejected.
					queryList.add("SP_RENAME 'apm_webtransactions', 'apm_webtransactions_temp'");
					queryList.add("CREATE TABLE apm_webtransactions(\"TRANSACTIONID\" BIGINT NOT NULL IDENTITY, \"TRANSACTIONNAME\" VARCHAR(200), \"APPLICATIONID\" BIGINT, PRIMARY KEY(TRANSACTIONID))");
					queryList.add("SET IDENTITY_INSERT apm_webtransactions ON");
					queryList.add("INSERT INTO apm_webtransactions (transactionid, transactionname, applicationid) SELECT transactionid,transactionname,applicationid FROM apm_webtransactions_temp");
					queryList.add("SET IDENTITY_INSERT apm_webtransactions OFF");
					queryList.add("DROP table apm_webtransactions_temp");
					AMBatchStmtExecutor.executeBatch(queryList);
				}
				if (!isOperationIdAutoIncremented)
				{
					queryList = new ArrayList<String>();
					queryList.add("SP_RENAME 'apm_dboperations', 'apm_dboperations_temp'");
					queryList.add("CREATE TABLE apm_dboperations(\"OPERATIONID\" BIGINT NOT NULL IDENTITY, \"OPERATIONNAME\" VARCHAR(20), \"TABLENAME\" VARCHAR(65), \"APPLICATIONID\" BIGINT, primary key (OPERATIONID))");
					queryList.add("SET IDENTITY_INSERT apm_dboperations ON");
					queryList.add("INSERT INTO apm_dboperations (operationid, operationname, tablename, applicationid) SELECT operationid,operationname,tablename,applicationid FROM apm_dboperations_temp");
					queryList.add("SET IDENTITY_INSERT apm_dboperations OFF");
					// SQL Server cannot add IDENTITY to an existing column, so the table is
					// renamed, recreated with IDENTITY, refilled with the old ids kept under
					// IDENTITY_INSERT, and the temp copy dropped. If any step fails partway, the
					// rows remain only in apm_dboperations_temp.
					queryList.add("DROP table apm_dboperations_temp");
					AMBatchStmtExecutor.executeBatch(queryList);
				}
			}
			else if (DBQueryUtil.isPgsql())
			{
				// On PostgreSQL a sequence is created, set to the current max id, made the column
				// default, and then tied to the column so that it is dropped with it. The order
				// matters because setval must see the dummy row.
				if (!isTransactionIdAutoIncremented)
				{
					AMConnectionPool.executeUpdateStmt("CREATE SEQUENCE apm_webtransactions_transactionid_seq");
					AMConnectionPool.executeQueryStmt("SELECT setval('apm_webtransactions_transactionid_seq', (SELECT max(TRANSACTIONID) FROM apm_webtransactions))");
					AMConnectionPool.executeUpdateStmt("ALTER TABLE apm_webtransactions ALTER COLUMN TRANSACTIONID SET DEFAULT nextval('apm_webtransactions_transactionid_seq'::regclass)");
					AMConnectionPool.executeUpdateStmt("ALTER SEQUENCE apm_webtransactions_transactionid_seq OWNED BY apm_webtransactions.TRANSACTIONID");
				}
				else
				{
					// The column is already serial, so only the sequence is moved up to the
					// current max. This keeps generated ids from colliding with the dummy row or
					// with ids inserted explicitly.
					AMConnectionPool.executeQueryStmt("SELECT setval('apm_webtransactions_transactionid_seq', (SELECT max(TRANSACTIONID) FROM apm_webtransactions))");
				}
				if (!isOperationIdAutoIncremented)
				{
					AMConnectionPool.executeUpdateStmt("CREATE SEQUENCE apm_dboperations_operationid_seq");
					AMConnectionPool.executeQueryStmt("SELECT setval('apm_dboperations_operationid_seq', (SELECT max(OPERATIONID) FROM apm_dboperations))");
					AMConnectionPool.executeUpdateStmt("ALTER TABLE apm_dboperations ALTER COLUMN OPERATIONID  SET DEFAULT nextval('apm_dboperations_operationid_seq'::regclass);");
					AMConnectionPool.executeUpdateStmt("ALTER SEQUENCE apm_dboperations_operationid_seq OWNED BY apm_dboperations.OPERATIONID");
				}
				else
				{
					AMConnectionPool.executeQueryStmt("SELECT setval('apm_dboperations_operationid_seq', (SELECT max(OPERATIONID) FROM apm_dboperations))");
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * Method to update RID and MODTIME of associated external devices, run once
	 */
	private static void updateExtDeviceTables() {
		try {
			// This runs when the flag is missing or anything other than "true". Setting it to
			// "false" on failure makes the update retry on the next call.
			if(!DBUtil.hasGlobalConfigValue("updateRID")
					|| !DBUtil.getGlobalConfigValue("updateRID").equalsIgnoreCase("true")) { //No I18N
				AMLog.debug("[AMServicePackFixes] Updating RID and MODTIME"); //No I18N
				ExtProdUtil.updateAllAssoExtDev();
				DBUtil.insertOrUpdateGlobalConfigValue("updateRID", "true"); //No I18N
			}
		} catch (Exception e) {
			try {
				DBUtil.insertOrUpdateGlobalConfigValue("updateRID", "false"); //No I18N
			} catch (Exception e1) {
				AMLog.debug("[AMServicePackFixes][updateRID] Error while updating AM_GlobalConfig"); //No I18N
			}
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears the values in AM_RBMAGENTSCHEDULE table.
	 */
	private void clearScheduledEUMDataCollections() {
		try {
			AMConnectionPool.executeUpdateStmt("delete from AM_RBMAGENTSCHEDULE"); //No i18N
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Migrate Existing credentials of the given type in Credential Manager
	 */
	private void migrateCredentialsInCredentialManager(String credentialType) {
		ModifyCredentialInCredentialMgr modifyCredentials = new ModifyCredentialInCredentialMgr();
		modifyCredentials.modifyRequiredFields(credentialType);
	}
	
	
	private void makeEntriesforMissingGenericWMIAttributes() {
		String query = null;
		ResultSet rs = null;
		List<Long> missingAttrIds = new ArrayList<Long>();
		try {
			
			// Every attribute mapped to a Generic WMI group is inserted, even ones that already
			// have a row. Inserts that fail, such as duplicates, are only logged, so the loop goes
			// on to the next id.
			query = "select ATTRIBUTEID from  AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where RESOURCEID IN (select GROUPID from AM_CAM_DC_GROUPS where RESOURCEID IN (select RESOURCEID from AM_ManagedObject where TYPE='Generic WMI'))";
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				Long attrId = rs.getLong("ATTRIBUTEID");
				missingAttrIds.add(attrId);
			}
			// The ids are collected first, so the result set is read fully before any insert runs.
			for (Long attrId : missingAttrIds) {			
				query = "INSERT INTO AM_ATTRIBUTES_EXT (ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME ,CONDITIONS) VALUES ("+attrId+",'AM_CAM_DC_ATTRIBUTES','RESID','-1','ATTRIBUTENAME','COLLECTIONTIME',1,'',0,0,'AM_MinMaxAvgData',NULL,NULL)";
				try {
					AMConnectionPool.executeUpdateStmt(query);
				}
				catch(Exception e) {
					AMLog.debug("AMServicePackFixes :: makeEntriesforMissingGenericWMIAttributes : Exception while inserting missing Generic WMI attributes in AM_ATTRIBUTES_EXT table for attribute id : "+attrId);
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	
	}
	
	private void updatePluginScritps(){		
		if (PluginUtil.isPlugin()){
			try{
				File source_script_file=new File(RequestUtil.APM_IFRAME_RESIZE_PARENT_SCRIPT);
				File dest_script_file=new File(RequestUtil.OPM_IFRAME_RESIZE_SCRIPT); 	
				// The source script is moved: it is deleted after copying, so later calls do
				// nothing once it is gone.
				if(source_script_file.exists()){
					FileUtils.copyFile(source_script_file, dest_script_file);
					source_script_file.delete();		
				}	
			} catch(Exception e) {
				AMLog.debug("APM Plugin scripts : Exception during copying Iframe resize scripts..!");
				e.printStackTrace();
			}
		}
	}

public static void deleteStrayEntriesFromConfigurationInfoTable() {
		
		try {
			// Each cleanup is guarded by its own global config flag, so it runs once. The flag is
			// written after the work even if the batch inside failed, because exceptions are
			// caught below.
			if( !DBUtil.getGlobalConfigValueasBoolean("configAttributes.stray.entries.deleted") ) {
				int deletedCount = AMConnectionPool.executeUpdateStmt("delete from AM_CONFIGURATION_INFO where RESOURCEID not in(select RESOURCEID from AM_ManagedObject)");
				DBUtil.insertIntoGlobalConfig("configAttributes.stray.entries.deleted", "true");
				AMLog.debug("Total stray MOs deleted from AM_CONFIGURATION_INFO table::"+deletedCount);
			}
			if( !DBUtil.getGlobalConfigValueasBoolean("configAttributes.latest.stray.entries.deleted") ) {
				// Only pairs with more than one latest=1 row are picked. All of their latest=1
				// rows are deleted, not just the extra ones.
				String query = "select count(*) as latestValuesCount,RESOURCEID,ATTRIBUTEID from AM_CONFIGURATION_INFO where latest=1 group by resourceid,attributeid having count(*) > 1";
				ResultSet rs = null;
				Statement toinsert = null;
				try {
					rs = AMConnectionPool.executeQueryStmt(query); 
					AMConnectionPool.getInstance();
					// This statement comes from a connection obtained separately from the one used
					// by executeQueryStmt.
					toinsert = AMConnectionPool.getConnection().createStatement();
					while( rs.next() ) {
						long resourceid = rs.getLong("RESOURCEID"); 
						long attId = rs.getLong("ATTRIBUTEID");
						toinsert.addBatch("delete from AM_CONFIGURATION_INFO where RESOURCEID="+resourceid+" and ATTRIBUTEID="+attId+" and latest=1");
					}
					// An empty batch is run when no duplicates are found.
					toinsert.executeBatch();
					toinsert.clearBatch();
				} catch(Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if(rs != null) {
							AMConnectionPool.closeResultSet(rs);
						}
						if( toinsert != null) {
							toinsert.close(); 
						}
					} catch(Exception ex1) { 
						ex1.printStackTrace();
					}
				}
				
				DBUtil.insertIntoGlobalConfig("configAttributes.latest.stray.entries.deleted", "true");
			}
		}catch(Exception ee) {
			AMLog.debug("Error Deleting stray entries from AM_CONFIGURATION_INFO Table");
			ee.printStackTrace();
		}
	}

public static void deleteStaleDownTimeScheduleEntries(){
		try{
		  // Stale sync rows for SY-type servers are removed only on the admin server.
		  if(EnterpriseUtil.isAdminServer()){ 
			String delQuery = "delete amsd from AM_MAS_SYNCHDETAILS amsd INNER JOIN AM_MAS_SERVER ams ON ams.ID=amsd.MASID where ams.SERVERTYPE = 'SY'";
			String delCQuery = "delete acms from AM_CUSTOMFIELDS_MASSYNCH_DETAILS acms INNER JOIN AM_MAS_SERVER ams ON ams.ID=acms.MASID where ams.SERVERTYPE='SY'";
			// PostgreSQL does not accept DELETE with alias and JOIN, so it uses DELETE ... USING
			// with the same filter.
			if(DBQueryUtil.isPgsql()) {
				delQuery = "delete from AM_MAS_SYNCHDETAILS amsd USING AM_MAS_SERVER ams WHERE ams.ID=amsd.MASID and ams.SERVERTYPE = 'SY'";
				delCQuery = "delete from AM_CUSTOMFIELDS_MASSYNCH_DETAILS acms USING AM_MAS_SERVER ams where ams.ID=acms.MASID and ams.SERVERTYPE='SY'";
			} 
			int delCount = AMConnectionPool.executeUpdateStmt(delQuery);
			int delCCount = AMConnectionPool.executeUpdateStmt(delCQuery);
			AMLog.debug("DownTime Stale Entries removed deleteDCount=" + delCount + " deleteCCount = " + delCCount);
		}
		}catch(Exception exc){
			exc.printStackTrace();
		}
	}
/**
 * Used to update isArchiving and reports enabled flags for already existing custom reports
 */
private void updateMissingCustomReportAttributes() {
	try {
	AMConnectionPool.executeUpdateStmt("update AM_ATTRIBUTES_EXT set ISARCHIVEING=1, REPORTS_ENABLED=1 where ATTRIBUTEID in (select ATTRIBUTEID from AM_ArchiverCAMConfig)");
	} catch(Exception exc) {
		exc.printStackTrace();
	}
}	
/**
 * Used to copy rxtxSerial.dll file from jre_1.7/bin to jre/bin directory, on Windows only
 */
private void copyRxtxDllFile() {
	String srcFilePath = System.getProperty("user.dir") + File.separator + "jre_1.7" + File.separator + "bin" + File.separator+"rxtxSerial.dll";
	String destFilePath = System.getProperty("user.dir") + File.separator + "jre" + File.separator + "bin" + File.separator+"rxtxSerial.dll";
	
	File srcFile = new File(srcFilePath);
	File destFile = new File(destFilePath);
	
	String osName = System.getProperty("os.name").toLowerCase();
	
	FileInputStream fis = null;
	FileOutputStream fos = null;
	AMLog.debug("srcFilePath:"+srcFilePath+"\tdestFilePath:"+destFilePath);
	AMLog.debug("osName:"+osName+"\tsrcFile exists:"+srcFile.exists()+"\tdestFile exists:"+destFile.exists());
	// The copy happens only on Windows, when the source exists and the destination does not. An
	// existing DLL is never overwritten.
	if( osName.startsWith("windows") && srcFile.exists() && !destFile.exists() ) { //No i18N
		try {
			fis = new FileInputStream(srcFile);
			fos = new FileOutputStream(destFile);
			byte[] buffer = new byte[1024];
			int noOfBytes = 0;
			// read returns -1 at end of file. Only the bytes actually read are written, so a short
			// final chunk is not padded out to 1024 bytes.
			while ((noOfBytes = fis.read(buffer)) != -1) {
				fos.write(buffer, 0, noOfBytes);
			}
		} catch( Exception ex ) {
			ex.printStackTrace();
		} finally {
			try {
				if( fis != null ) {
					fis.close();
				}
			} catch( Exception ex ) {
				ex.printStackTrace();
			}
			try {
				if( fos != null ) {
					fos.close();
				}
			} catch( Exception ex ) {
				ex.printStackTrace();
			}
		}
	}
	
}

/*
 * Deleting WebSphere entries from Service Discovery, once
 */
private void removeWASFromServiceDiscovery() {
	try {
		// The flag is checked only for presence, not for its value. It is written after the
		// delete, so a failed delete is retried on the next call.
		if(!DBUtil.hasGlobalConfigValue("am.was.delete.service.discovery")) {
			String query = "DELETE FROM AM_SERVICE_DISCOVERY WHERE RESOURCETYPE='WebSphere-server'";
			AMConnectionPool.executeUpdateStmt(query);
			DBUtil.insertIntoGlobalConfig("am.was.delete.service.discovery", "true");
		}
	}
	catch(Exception e) {
		e.printStackTrace();
		AMLog.debug("AMServicePackFixes :: removeWASFromServiceDiscovery : Exception while removing entry from service discovery :: "+e.getMessage());
	}
}
}
