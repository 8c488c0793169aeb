/*
 * Runs a fixed sequence of startup migrations that repair database rows, stored credentials, key
 * store files and configuration keys, plus several public threshold and mapping migrations that
 * fixIssues does not call. Most steps guard themselves with a flag key in the global or server
 * config table: they return when the key exists or is true, do their work, and write the key only
 * after the work succeeds, so a failed step is retried on the next start. Most steps catch their
 * own exceptions, so a failure is printed and logged and the later steps in fixIssues still run. A
 * few steps also update shared in-memory state, such as RuleAnalyser.dependentGrpValue, the
 * ping-response flag in PingTestConstants, threshold caches in AMCacheHandler, and the trust store
 * path and password held by APMCertificateManager.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AttributesDependencyUtil;
import com.adventnet.appmanager.fault.RuleAnalyser;
import com.adventnet.appmanager.fault.SlackConstant;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.mssql.util.MSSQLServerUtil;
import com.adventnet.appmanager.server.framework.certificate.APMCertificateManager;
import com.adventnet.appmanager.server.framework.certificate.APMKeystore;
import com.adventnet.appmanager.server.framework.certificate.CertificateUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.util.AMMailAction;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FIPSUtil;
import com.adventnet.appmanager.util.MathUtil;
import com.adventnet.appmanager.util.PingTestConstants;
import com.adventnet.appmanager.util.ProcessBuilderUtil;
import com.calvodex.appmanager.mssql.MSSQLUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.me.apm.usermanagement.util.DefaultAuthenticationUtil;
import com.me.helpdesk.object.TicketSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no instance fields; every method works directly against the database through
 * AMConnectionPool and DBUtil, so an instance carries no state from one call to the next.
 */
public class AMServicePackFixes14 {

	/**
	 * Runs the startup fixes in a fixed order. One dependency is visible here:
	 * renameAndUpdateOracleKeyStore runs before updateIBMWebsphereMQKeystores, so the MQ
	 * certificates are copied into whatever trust store path and password the earlier step left in
	 * APMCertificateManager.
	 */
	public void fixIssues(){
		checkDependencyAlert();
		updateSNMPV3CredentialLists();
		updateRESTAPIMethod();
		addMaximumLimit_EUMAgent();
		Constants.addBlackListedCommands();
		encryptHostInfoPasswordColumns();
		updateMonitorDataCollectionForDBCCCHECKDBComponents();
		renameAndUpdateOracleKeyStore();
        updateKubernetesThresholdProfile();
        updateUserPwdToEmptyForPlugin();
        updateDiskDisplayNameIfNonInEnglish();
        addDefaultSSLForMySQL();
		addMissedCleanupEntries();
		createMySQLSessionDetailsTable();
        insertKeyToTruncateClearMessage();
		// Boolean.getBoolean reads a JVM system property, not a config value; when that property
		// is true, both the time zone write and the third-party integration load are skipped.
		if (!Boolean.getBoolean("isDataPrePopulationStart")) {
			insertOrUpdateTimeZoneIdInGlobalConfig();
			SlackConstant.getThirdPartyIntegrationProperties();
		}
        addDefaultEntryForExecuteProgramActionStatus();
		updateMSSQLClusterDetails();
		encryptSMSGateway();
        updateDisplayNameforAPMInsightInstances();
		insertKeyToShowPingResponseinAvailRCA();
        initiateProbeKeyRegenarationTimer();
        insertKeyforRCAOrdering();
        updateTicketSettings();
		enableWeakAlgo();
		unmanageIE_BasedRBM();
		truncateAM_CONSECUTIVE_POLLSDATA();
		deleteStorageTab();
		updateUserSession();
		stopLongRunningProcesses();
		deleteDuplicateHwMOs();
		updateIBMWebsphereMQKeystores();
		insertKeyToAWSS3BucketsCloudWatchAPIOption();
	}

	/**
	 * Writes the option key once. Its value is true only on a fresh install, recognised by
	 * DBINITIALISED not yet being present in global config, so an upgraded server gets false.
	 */
	private void insertKeyToAWSS3BucketsCloudWatchAPIOption() {

		if(!DBUtil.hasGlobalConfigValue("am.awsS3BucketsCloudWatchAPIOption")){

			try{
				String isFreshInstallation = "true";
				if(DBUtil.hasGlobalConfigValue("DBINITIALISED")){
					isFreshInstallation = "false";
				}
				DBUtil.insertIntoGlobalConfig("am.awsS3BucketsCloudWatchAPIOption",isFreshInstallation);
			}catch(Exception e){
				AMLog.debug("AMServicePackFixes14 :: insertKeyToAWSS3BucketsCloudWatchAPIOption() :: Exception occurred="+e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Copies every certificate from two MQ key stores under the install's mqseries/ssl folder into
	 * the APM trust store, then renames the whole mqseries folder to mqseries_bck. The rename is
	 * what stops a repeat: on the next start mqPath no longer exists and nothing is copied.
	 */
	private void updateIBMWebsphereMQKeystores() {
		try {
			
			// user.dir falls back to the current directory when the property is unset; the path
			// ends with a separator so the store file names can be appended directly.
			String mqPath=System.getProperty("user.dir", ".")+File.separator+"mqseries"+File.separator+"ssl"+File.separator;
			if(new File(mqPath).exists()) {
				// One source password literal serves both MQ stores, and the destination path and
				// password are read from APMCertificateManager at call time.
				CertificateUtil.getInstance().addAllCertsToKeystore(mqPath+"mqservertruststore.jks", "passw0rd", "JKS",APMCertificateManager.getInstance().getTrustStorePath(),APMCertificateManager.getInstance().getTrustStorePass(), "JKS" );
				CertificateUtil.getInstance().addAllCertsToKeystore(mqPath+"mqclientkeystore.jks", "passw0rd", "JKS",APMCertificateManager.getInstance().getTrustStorePath(),APMCertificateManager.getInstance().getTrustStorePass(), "JKS");
				File file = new File(System.getProperty("user.dir", ".")+File.separator+"mqseries");
				File newFile = new File(System.getProperty("user.dir", ".")+File.separator+"mqseries_bck");
				file.renameTo(newFile);
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Encrypts URL, PARAMS and REQUESTHEADER of gateway row 1 in place, then writes the flag key.
	 * If row 1 does not exist the flag is still written and the step is not retried; if any
	 * encryptData call throws, the flag is skipped and the whole step repeats on the next start.
	 */
	public void encryptSMSGateway(){
		ResultSet rs = null;
		if(DBUtil.hasGlobalConfigValue("am.smsgateway.mssql.columns.encrypted")){
			return;
		}
		try {
			rs = AMConnectionPool.executeQueryStmt("SELECT URL,PARAMS,REQUESTHEADER FROM AM_SMSGATEWAY WHERE ID = 1");
			if (rs.next()) {
				String url = rs.getString(1);
				String params = rs.getString(2);
				String headers = rs.getString(3);
				// Only on MSSQL do URL and PARAMS use the column and nvarchar variant of the
				// encode expression; REQUESTHEADER takes the plain variant on every database.
				if(DBQueryUtil.isMssql()) {
					encryptData("URL", url, true, true);
					encryptData("PARAMS", params, true, true);
				}else {
					encryptData("URL", url, false, false);
					encryptData("PARAMS", params, false, false);
				}
				encryptData("REQUESTHEADER", headers, false, false);
			}
			DBUtil.insertIntoGlobalConfig("am.smsgateway.mssql.columns.encrypted", "true");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}
	
	/**
	 * Writes a value back through an UPDATE whose right-hand side is the database-side encode
	 * expression built around the ? placeholder with Constants.ENCODEKEY, so the plain text is
	 * bound as a parameter and encrypted by the database. The statement has no WHERE clause, so
	 * the column is set on every row of AM_SMSGATEWAY.
	 */
	private void encryptData(String column,String value,boolean isColumn,boolean isNvarchar) throws Exception
	{
		// Both branches issue the same statement. The non-nvarchar branch prints the cause and
		// throws a new Exception without a message, while the nvarchar branch lets the original
		// exception through; either way the caller's catch skips the flag.
		if(!isNvarchar) {
			PreparedStatement ps =null;
			try {
				ps = AMConnectionPool.getPreparedStatement("UPDATE AM_SMSGATEWAY SET " + column + " = " + DBQueryUtil.encode("?",Constants.ENCODEKEY,null,isColumn));
				ps.setString(1,value);
				ps.executeUpdate();
			}catch(Exception e) {
				e.printStackTrace();
				throw new Exception();
			}finally {
				AMConnectionPool.closePreparedStatement(ps);
			}
		}else {
			PreparedStatement ps =null;
			try {
				ps = AMConnectionPool.getPreparedStatement("UPDATE AM_SMSGATEWAY SET " + column + " = " + DBQueryUtil.encode("?",Constants.ENCODEKEY,null,isColumn));
				ps.setString(1,value);
				ps.executeUpdate();
			}finally {
				AMConnectionPool.closePreparedStatement(ps);
			}
		}
	}
	
	/**
	 * Appends the owning application's display name to each APM Insight instance's display name,
	 * so instance Node1 of application Orders becomes Node1 (App Name: Orders). The flag key
	 * matters because the new name is built from the current one, so a second run would append the
	 * suffix again.
	 */
	private void updateDisplayNameforAPMInsightInstances() {

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			boolean isUpdated=DBUtil.getGlobalConfigValueasBoolean("apminsight.instance.displayname.updated");
			if (isUpdated){
				return;
			}
			// Joins each apm_instances row twice to AM_ManagedObject: M1 is the instance's own
			// object and M2 the application object named by APPLICATIONID. Instances whose
			// application object is missing drop out of the inner join and are not renamed.
			rs=AMConnectionPool.executeQueryStmt("SELECT M1.RESOURCEID,M1.DISPLAYNAME AS INSTANCENAME, M2.DISPLAYNAME AS APPLICATIONNAME FROM apm_instances, AM_ManagedObject as M1, AM_ManagedObject as M2 WHERE apm_instances.RESOURCEID  = M1.RESOURCEID AND apm_instances.APPLICATIONID = M2.RESOURCEID");
			ps = AMConnectionPool.getPreparedStatement("UPDATE AM_ManagedObject SET DISPLAYNAME=? WHERE RESOURCEID=?");
			while (rs.next())
			{
				long resourceId = rs.getLong("RESOURCEID");
				String instanceDisplayName = rs.getString("INSTANCENAME");
				String applicationDisplayName = rs.getString("APPLICATIONNAME");
				String updatedAppDisplayName = instanceDisplayName + " (App Name: " + applicationDisplayName + ")";
				AMLog.debug("APM Instance - updating name for ::" + resourceId + " : " + instanceDisplayName + " : " + updatedAppDisplayName);
				ps.setString(1, updatedAppDisplayName);
				ps.setLong(2, resourceId);
				ps.addBatch();
			}
			// All renames are queued and sent as one batch; the flag is written only after the
			// batch returns without throwing.
			ps.executeBatch();
			DBUtil.insertIntoGlobalConfig("apminsight.instance.displayname.updated","true");
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("APM-Insight-Instance Display Name update error :: "
					+ e.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}

	}
	
	/**
	 * Creates one session-details table and index per existing MySQL monitor, named after its
	 * resource id, for example AM_MYSQLSESSIONDETAILS_10000055 with index
	 * AM_MYSQLSESSIONDETAILS_10000055_ndx. If any CREATE throws, the loop stops, the flag is not
	 * written, and the next start tries every monitor again, including those whose tables already
	 * exist.
	 */
	private void createMySQLSessionDetailsTable() {
		ResultSet rs = null;
		try {
			if(DBUtil.hasGlobalConfigValue("MYSQL_SESSIONDETAILS_TABLES_ADDED")) {
				return ;
			}
			rs = AMConnectionPool.executeQueryStmt("SELECT RESOURCEID FROM AM_ManagedObject where TYPE='MYSQL-DB-server'");
			while(rs.next()) {
				// The primary key is RESOURCEID, COLLECTIONTIME and THD_ID, so a given thread id
				// can appear once per collection time for a monitor.
				AMConnectionPool.executeUpdateStmt("CREATE TABLE AM_MYSQLSESSIONDETAILS_" + rs.getLong("RESOURCEID") + " (RESOURCEID BIGINT NOT NULL,"
												+ "THD_ID BIGINT NOT NULL,PID INTEGER,STATUS VARCHAR(64),SES_USER VARCHAR(128),PROGRAM VARCHAR(128),MEMUSAGE FLOAT," 
												+ "CPUTIME FLOAT,DBNAME VARCHAR(64),COMMAND VARCHAR(16),COLLECTIONTIME BIGINT NOT NULL,QUERYTEXT TEXT," 
												+ "LOCK_LATENCY FLOAT,LAST_QUERY TEXT,LAST_QUERY_CPUTIME FLOAT," 
												+ "PRIMARY KEY (RESOURCEID,COLLECTIONTIME,THD_ID))");
				// The extra index orders rows by RESOURCEID, PID and COLLECTIONTIME, a column
				// order the primary key does not offer.
				AMConnectionPool.executeUpdateStmt("CREATE INDEX AM_MYSQLSESSIONDETAILS_" + rs.getLong("RESOURCEID") + "_ndx ON AM_MYSQLSESSIONDETAILS_" + rs.getLong("RESOURCEID") + "" 
													+ "(RESOURCEID,PID,COLLECTIONTIME)");
			}
			DBUtil.insertIntoGlobalConfig("MYSQL_SESSIONDETAILS_TABLES_ADDED", "true");
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}
	
	/*
	 * pre-defining threshold for MYSQL-DB-server group-replication server state attribute
	 *                              MYSQL-DB-server group-replication connection-service state attribute
	 *                              MYSQL-DB-server group-replication applier status attribute
	 */
	
	public void predefinedDefaultThresholdsForMySQLGroupReplAttrs(){
		// Adds three predefined pattern-match thresholds for MySQL group replication attributes
		// 3165, 3166 and 3170 and attaches them to every existing MYSQL-DB-server monitor. Runs
		// once: the flag is checked here and written after the inserts.
		ResultSet rs = null;
		try{
			if(DBUtil.getGlobalConfigValueasBoolean("MYSQL_GROUP_REPL_PREDEFINEDTHRESHOLDSADDED")){
				return;
			}
			// New threshold ids are max(ID)+1, +2 and +3; with a current maximum of 500 the three
			// profiles get ids 501, 502 and 503. thresholdId itself is only the base and is not
			// inserted.
			int thresholdId = -1;
			int thresholdId1 = -1;
			int thresholdId2 = -1;
			int thresholdId3 = -1;
			// On an admin server no rows are inserted, yet the flag below is still written, so the
			// step is not attempted there again.
			if(!EnterpriseUtil.isAdminServer()){
				// If the max query does not return a number, parseInt throws, the catch logs it
				// and the flag stays unwritten, so the step is retried on the next start.
				thresholdId=Integer.parseInt(DBUtil.getSingleDataFromDB("select max(ID) from AM_THRESHOLDCONFIG"));
				thresholdId1=thresholdId+1;
				AMConnectionPool.executeUpdateStmt("insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION" +
						",CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,"+
						"INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY"+
						",MIN_CRITICAL_POLLSTOTRY,MIN_WARNING_POLLSTOTRY,MIN_CLEAR_POLLSTOTRY) values "+
						"("+thresholdId1+",'MySql Replication Server State',3,'Preconfig Threshold for Group Replication server state', 'QL', -1, "+
						"'Server State of Group Replication Member is critical.', 'QL', -1,'Server State of Group Replication Member is in warning state.'"+
						",'QL',-1,'Server State of Group Replication Member is clear.',-1,-1,-1,-1,-1,-1)");
				// Each profile is put into the cache right after its AM_THRESHOLDCONFIG row exists
				// and before its pattern values are inserted.
				AMCacheHandler.setThresholdProfileinCache(thresholdId1);
				// Pattern values are comma-separated state lists per severity: a server state of
				// UNREACHABLE or ERROR is critical, RECOVERING or OFFLINE is warning, and ONLINE
				// is clear.
				AMConnectionPool.executeUpdateStmt("insert into AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values ("+thresholdId1+
						",'UNREACHABLE,ERROR','RECOVERING,OFFLINE','ONLINE')");
				// Links attribute 3165 of the MYSQL-DB-server type to the new profile under the
				// template id that getExistOrNewTemplateId returns for that type and attribute.
				AMConnectionPool.executeUpdateStmt("insert into AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,RESOURCETYPE,TEMPLATEID) " +
						"values (3165,"+thresholdId1+",'MYSQL-DB-server',"+AttributesDependencyUtil.getExistOrNewTemplateId
						(0l, "MYSQL-DB-server", 3165L)+")");
				
				thresholdId2=thresholdId1+1;
				AMConnectionPool.executeUpdateStmt("insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION" +
						",CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,"+
						"INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY"+
						",MIN_CRITICAL_POLLSTOTRY,MIN_WARNING_POLLSTOTRY,MIN_CLEAR_POLLSTOTRY) values"+
						"("+thresholdId2+",'MySql Replication Connection Service State',3,'Preconfig Threshold for Group Replication Connection Service State', 'QL', -1, "+
						"'Connection Service State of Group Replication Member is critical.', 'QL', -1,'Connection Service State of Group Replication Member is in warning state.'"+
						",'QL',-1,'Connection Service State of Group Replication Member is clear.',-1,-1,-1,-1,-1,-1)");
				AMCacheHandler.setThresholdProfileinCache(thresholdId2);
				AMConnectionPool.executeUpdateStmt("insert into AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values" +
						"("+thresholdId2+",'OFF','CONNECTING','ON')");
				AMConnectionPool.executeUpdateStmt("insert into AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,RESOURCETYPE,TEMPLATEID) " +
						"values (3166,"+thresholdId2+",'MYSQL-DB-server',"+AttributesDependencyUtil.getExistOrNewTemplateId
						(0l, "MYSQL-DB-server", 3166L)+")");
				
				thresholdId3=thresholdId2+1;
				AMConnectionPool.executeUpdateStmt("insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION" +
						",CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,"+
						"INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY"+
						",MIN_CRITICAL_POLLSTOTRY,MIN_WARNING_POLLSTOTRY,MIN_CLEAR_POLLSTOTRY) values"+
						"("+thresholdId3+",'MySql Replication Applier Status',3,'Preconfig Threshold for Group Replication Replication Applier Status', 'QL', -1, "+
						"'Replication Applier status of Group Replication Member is critical.', 'QL', -1,'Replication Applier status of Group Replication Member  is in warning state.'"+
						",'QL',-1,'Replication Applier status of Group Replication Member  is clear.',-1,-1,-1,-1,-1,-1)");
				AMCacheHandler.setThresholdProfileinCache(thresholdId3);
				// The applier status profile puts '-' in the warning slot, so OFF is critical and
				// ON is clear.
				AMConnectionPool.executeUpdateStmt("insert into AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values" +
						"("+thresholdId3+",'OFF','-','ON')");
				AMConnectionPool.executeUpdateStmt("insert into AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,RESOURCETYPE,TEMPLATEID) " +
						"values (3170,"+thresholdId3+",'MYSQL-DB-server',"+AttributesDependencyUtil.getExistOrNewTemplateId
						(0l, "MYSQL-DB-server", 3170L)+")");
				
				// One INSERT with a SELECT and two UNIONs maps all three attributes for every
				// existing MySQL monitor; monitor 7 with base 500 gets rows (7, 3170, 503), (7,
				// 3166, 502) and (7, 3165, 501). Monitors added later are not covered by this
				// statement.
				int result = AMConnectionPool.executeUpdateStmt("insert into AM_ATTRIBUTETHRESHOLDMAPPER select RESOURCEID, "+3170+", "+thresholdId3 +
						" from AM_ManagedObject where TYPE='MYSQL-DB-server' union select RESOURCEID, "+3166+", "+thresholdId2 +
						" from AM_ManagedObject where TYPE='MYSQL-DB-server' union select RESOURCEID, "+3165+", "+thresholdId1 +" from AM_ManagedObject where TYPE='MYSQL-DB-server'");
				// A result of -1 is treated as a failed insert and the in-memory caches are left
				// untouched; the flag is still written afterwards.
				if(result != -1) {
					rs = AMConnectionPool.executeQueryStmt("select RESOURCEID from AM_ManagedObject where TYPE='MYSQL-DB-server'");
					while(rs.next()) {
						int resID = rs.getInt("RESOURCEID");
						// Cache keys have the form resourceId_attributeId, for example 7_3165,
						// mapped to the profile id as a string; Constants.addThresholdEntry
						// records the same attribute and resource pairs.
						AMCacheHandler.setThresholdconfiguration(resID+"_3165",String.valueOf(thresholdId1));
						AMCacheHandler.setThresholdconfiguration(resID+"_3166",String.valueOf(thresholdId2));
						AMCacheHandler.setThresholdconfiguration(resID+"_3170",String.valueOf(thresholdId3));
						Constants.addThresholdEntry(3165, resID);
						Constants.addThresholdEntry(3166, resID);
						Constants.addThresholdEntry(3170, resID);
					}
				}
			}
			DBUtil.insertIntoGlobalConfig("MYSQL_GROUP_REPL_PREDEFINEDTHRESHOLDSADDED", "true");
		}catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14 : predefinedDefaultThresholdsForMySQLGroupReplAttrs : Error occur in adding predefined thresholds for mssql monitor job & replication status attributes : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Decides whether monitor-group dependency alerting is on and keeps
	 * RuleAnalyser.dependentGrpValue in step with the server config key. On the first run the
	 * value is derived from the data and stored; on later runs it is read back, so a value changed
	 * in the config wins over the table contents.
	 */
	private void checkDependencyAlert() {
		try {
			if (!DBUtil.hasServerConfigValue("am.monitorGroupDependency.enabled") ) {
				ResultSet rs = null;
				try {
					rs = AMConnectionPool.executeQueryStmt("SELECT * FROM AM_MG_DEPENDENTGROUPS");
					// Any row in AM_MG_DEPENDENTGROUPS turns the feature on; an empty table leaves
					// the static at whatever value it already held, and that value is what gets
					// stored.
					if (rs.next())  {
						RuleAnalyser.dependentGrpValue = true;
					}
				}
				catch (Exception ee) {
					ee.printStackTrace();
				}finally{
					AMConnectionPool.closeResultSet(rs);
				}
				// Stored as the string form of the boolean; if the query above failed, the current
				// static value is stored anyway.
				DBUtil.insertIntoServerConfig("am.monitorGroupDependency.enabled", RuleAnalyser.dependentGrpValue+"", 1);
			} else  {
				RuleAnalyser.dependentGrpValue =  DBUtil.getServerConfigValueasBoolean("am.monitorGroupDependency.enabled");
			}
			// On MySQL the key's SHOWKEYINUI and KEYREQUIRERESTART columns are set to 1 on every
			// start, whichever branch ran above.
			if(DBQueryUtil.isMysql()) {
				String updateQuerry = "UPDATE AM_SERVERCONFIG SET SHOWKEYINUI='1' WHERE NAME='am.monitorGroupDependency.enabled'";
				AMConnectionPool.executeUpdateStmt(updateQuerry);
				updateQuerry = "UPDATE AM_SERVERCONFIG SET KEYREQUIRERESTART='1' WHERE NAME='am.monitorGroupDependency.enabled'";
				AMConnectionPool.executeUpdateStmt(updateQuerry);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds an SNMP privacy-protocol dropdown row to every stored SNMP v3 credential whose security
	 * level is AUTHPRIV. Each credential is a JSON array of form rows, and the new row is placed
	 * just before the last one.
	 */
	private static void updateSNMPV3CredentialLists() {

		if(DBUtil.hasGlobalConfigValue("am.snmpv3.credentiallists.updated")){
			return;
		}

		ResultSet rs = null;
		try {

			// The dropdown offers DES and AES_128, whose stored value is AES, preselects DES and
			// starts hidden with display none.
			JSONObject privProtocol = new JSONObject();
			JSONArray dropDownElementProperties = new JSONArray();

			JSONObject dropDownElement1 = new JSONObject();
			dropDownElement1.put("dropDownDisplayName", "DES");
			dropDownElement1.put("dropDownValue", "DES");
			dropDownElementProperties.put(dropDownElement1);

			JSONObject dropDownElement2 = new JSONObject();
			dropDownElement2.put("dropDownDisplayName", "AES_128");
			dropDownElement2.put("dropDownValue", "AES");
			dropDownElementProperties.put(dropDownElement2);

			privProtocol.put("dropDownValuesAndProperties", dropDownElementProperties);
			privProtocol.put("rowName", "snmpPrivProtocol");
			privProtocol.put("rowDisplayName", "SNMP Priv Protocol");
			privProtocol.put("rowID", "snmpPrivProtocol");
			privProtocol.put("dropDownName", "snmpPrivProtocol");
			privProtocol.put("width", "25%");
			privProtocol.put("rowType", "dropDown");
			privProtocol.put("onChangeMethod", "");
			privProtocol.put("dropDownSelected", "DES");
			privProtocol.put("display", "none");

			// Only credentials whose manager type is exactly 'SNMP v3' are read.
			String query = "select cd.CREDENTIALID, cd.CREDENTIALVALUES from CREDENTIALDETAILS cd, CREDENTIALMANAGER cm where cd.CREDENTIALID = cm.CREDENTIALID and cm.TYPE='SNMP v3'";

			rs = AMConnectionPool.executeQueryStmt(query);

			String updateQuery = "UPDATE CREDENTIALDETAILS set CREDENTIALVALUES = ? where CREDENTIALID = ?";
			PreparedStatement ps = AMConnectionPool.getPreparedStatement(updateQuery);

			while (rs.next()) {
				int credId = rs.getInt(1);
				String jsonString = rs.getString(2);

				// A CREDENTIALVALUES string that is not a JSON array makes the constructor throw,
				// which ends the loop and leaves the flag unwritten.
				JSONArray credential = new JSONArray(jsonString);

				for (int i = 0; i < credential.length(); i++) {
					JSONObject obj = credential.getJSONObject(i);

					// Matching stops at the first security-level row set to AUTHPRIV.
					// JSONObject.get throws for a row without rowName, or a security-level row
					// without dropDownSelected, which also aborts the whole step.
					if("snmpSecurityLevel".equals(obj.get("rowName")) && "AUTHPRIV".equals(obj.get("dropDownSelected"))){
						// Moves the last element one slot right and puts the new row in its place:
						// for [a, b, c], temp is c, index 2 becomes the priv row and c is appended
						// at index 3, giving [a, b, priv, c].
						Object temp = credential.get(credential.length() - 1);
						credential.put(credential.length() - 1, privProtocol);
						credential.put(credential.length(), temp);
						break;
					}
				}

				// Every SNMP v3 credential is written back, including unchanged ones. The new row
				// is not looked for beforehand, so without the flag key a second run would insert
				// a second priv row into the same credential.
				ps.setString(1, credential.toString());
				ps.setInt(2, credId);
				ps.executeUpdate();
			}
			DBUtil.insertIntoGlobalConfig("am.snmpv3.credentiallists.updated", "true");
		} catch (Exception ex) {
			AMLog.debug("AMServicePackFixes14: updateSNMPV3CredentialLists() : Exception "+ex.getMessage());
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}
	
	/**
	 * Rewrites the REST API monitor's stored method value from its message-key form to the literal
	 * DELETE. There is no flag key; later runs find no rows still holding the key and change
	 * nothing.
	 */
	public void updateRESTAPIMethod()
	{
		try
		{
			// DBUtil.getBaseId returns the type id as text; -1 means the type is unknown, and a
			// non-numeric result throws NumberFormatException into the catch.
			int typeID = Integer.parseInt(DBUtil.getBaseId("RESTAPIMonitor"));
			if(typeID != -1)
			{
				/**
                Replaces the stored key (am.webclient.hostdiscovery.restapi.delete) with the actual DELETE method value
				 **/
                String updateQuery = "UPDATE AM_ARGS_"+typeID+" SET "+DBQueryUtil.escapeDBColumn("Method")+"='DELETE' WHERE "+DBQueryUtil.escapeDBColumn("Method")+"='am.webclient.hostdiscovery.restapi.delete'";
				AMConnectionPool.executeUpdateStmt(updateQuery);
			}
		}
		catch(Exception e){
			AMLog.debug("updateRESTAPIMethod | Exception while updating the method value in AM_ARGS table");
			e.printStackTrace();
		}
	}

	/**
	 * Moves the APM trust store to its current location and password. If the older
	 * Cert/apmOracle.keystore still exists, it is backed up, saved again under a newly generated
	 * password and renamed to Constants.APM_TRUSTSTORE_PATH. Otherwise, outside data
	 * pre-population, a missing store is rebuilt from the backup file or created empty, and an
	 * existing store only has its password moved out of the DBPOLL table.
	 */
	public void renameAndUpdateOracleKeyStore(){
		FileOutputStream fileOutputStream = null;
		InputStream keyStoreStream = null;
		try {
			File oldFileName = new File(System.getProperty("user.dir", ".") + File.separator + "Cert" + File.separator + "apmOracle.keystore");
			File newFileName = new File(Constants.APM_TRUSTSTORE_PATH);
			File backupFileName = new File(Constants.APM_TRUSTSTORE_BACKUP_PATH);
			// Set when the backup cannot be loaded or reopened, which sends the flow to the
			// empty-keystore fallback further down.
			boolean isBackupCorrupted = false;
			// The keystore type comes from FIPSUtil; this one instance is used to load, store, or
			// create the empty store on every path.
			KeyStore ks = KeyStore.getInstance(FIPSUtil.getKeyStoreType());

			// The target directory must exist before renameTo or a FileOutputStream can place a
			// file in it.
			if(!newFileName.getParentFile().exists()) {
				newFileName.getParentFile().mkdirs();
			}

			if(oldFileName.exists()) {

				// The copy taken before any change is named with the current millis and the thread
				// id, so each run keeps its own backup beside the original.
				File backupFile = new File(System.getProperty("user.dir", ".") + File.separator + "Cert" + File.separator + "apmOracle_backup_" + System.currentTimeMillis() + "_" + Thread.currentThread().getId() + ".keystore");
				FileUtils.copyFile(oldFileName, backupFile);

				String oldPassword = "appmanager";
				String newPassword = CertificateUtil.regenerateTrustStorePasswordForAPM();

				keyStoreStream = new FileInputStream(oldFileName);
				// The file must be fully loaded before the FileOutputStream below opens it,
				// because opening that stream truncates the file.
				ks.load(keyStoreStream, oldPassword.toCharArray());

				fileOutputStream = new FileOutputStream(oldFileName);

				AMLog.debug("AMServicePackFixes14.renameAndUpdateOracleKeyStore() -> Updating the keystore file with the new password...");
				ks.store(fileOutputStream,newPassword.toCharArray());

				// Both streams are closed before renameTo, since an open handle on the file can
				// block a rename on Windows. The finally block closes them again, which has no
				// effect on streams already closed.
				keyStoreStream.close();
				fileOutputStream.close();

				oldFileName.renameTo(newFileName);

				// The new password is published to AMSecurityUtil and, with the new path, to the
				// shared APMCertificateManager before the store is reopened through APMKeystore.
				AMSecurityUtil.setAPMTrustStorePassword(newPassword);
				APMCertificateManager.getInstance().setTrustStorePath(Constants.APM_TRUSTSTORE_PATH);
				APMCertificateManager.getInstance().setTrustStorePass(newPassword);

				// The DBPOLL flag is set here so the restore branches below do not read the
				// password from DBPOLL after this migration.
				if(!DBUtil.hasGlobalConfigValue("apm.keystore.dbpollEntry.deleted")) {
					DBUtil.insertIntoGlobalConfig("apm.keystore.dbpollEntry.deleted", "true");
				}

				//Update the passwords for all the keys also
				APMKeystore keystore = APMKeystore.openAPMTrustStoreFile();
				if(keystore != null){

					Enumeration<String> aliases = keystore.getAliases();

					String alias;
					// Each private-key entry is read with the old password and stored again
					// through setKeyEntry with the same certificate chain. An entry whose key
					// cannot be recovered is logged and left as it was, and the loop moves on to
					// the next alias.
					while(aliases.hasMoreElements()){

						alias = aliases.nextElement();
						if(keystore.isKeyEntry(alias)){

							try{

								PrivateKey key = keystore.getKey(alias, oldPassword);
								Certificate[] chain = keystore.getCertificateChain(alias);
								keystore.setKeyEntry(alias, key, chain);

							}catch(UnrecoverableKeyException uke){
								uke.printStackTrace();
								AMLog.debug("AMServicePackFixes14.renameAndUpdateOracleKeyStore() | UnrecoverableKeyException when updating password for the key with alias:" + alias);
							}
						}
					}
					// The store is saved once after all aliases are processed, then backed up
					// through backupKeystore.
					keystore.saveKeystore();
					AMLog.debug("AMServicePackFixes14.renameAndUpdateOracleKeyStore() -> Password updated Successfully => taking backup of the keystore file... ");
					keystore.backupKeystore();
				}
			} else if(!Boolean.getBoolean("isDataPrePopulationStart"))	{

				// Reached only outside data pre-population. When the target store is missing, it
				// is rebuilt from the backup if one exists, otherwise created empty.
				if(!newFileName.exists()){

					AMLog.debug("apm.keystore file is not present => is backup file present : "+backupFileName.exists());
					if(backupFileName.exists()){

						String currentPassword = null;
						// Chooses where the backup's current password comes from: while neither
						// the password config file nor the flag exists it is read from DBPOLL,
						// whose row is then deleted and the flag set; otherwise AMSecurityUtil
						// supplies it.
						if( !new File(Constants.APM_TRUSTSTORE_PASSWORD_CONFIG_PATH).exists() && !DBUtil.hasGlobalConfigValue("apm.keystore.dbpollEntry.deleted") ) {

							currentPassword = AMSecurityUtil.getKeyStorePasswordFromDBPoll();
							AMConnectionPool.executeUpdateStmt("DELETE from DBPOLL where KEYSTRING='apmKeystorePassword'");
							DBUtil.insertIntoGlobalConfig("apm.keystore.dbpollEntry.deleted", "true");

						}else{
							currentPassword = AMSecurityUtil.getAPMTrustStorePassword();
						}

						// The restored file is written under the password AMSecurityUtil reports
						// now; in the non-DBPOLL case that is the same value as currentPassword.
						String newPassword = AMSecurityUtil.getAPMTrustStorePassword();

						keyStoreStream= new FileInputStream(backupFileName);

						try{

							// A wrong password or damaged backup makes load throw; the catch marks
							// the backup corrupted and the store is then created empty further
							// down.
							ks.load(keyStoreStream, currentPassword.toCharArray());
							fileOutputStream = new FileOutputStream(newFileName);
							ks.store(fileOutputStream, newPassword.toCharArray());

							APMCertificateManager.getInstance().setTrustStorePath(Constants.APM_TRUSTSTORE_PATH);
							APMCertificateManager.getInstance().setTrustStorePass(newPassword);

							//Update the passwords for all the keys also
							APMKeystore keystore = APMKeystore.openAPMTrustStoreFile();
							// A null from openAPMTrustStoreFile counts as a corrupted backup even
							// though the new file was already written.
							if(keystore == null){
								isBackupCorrupted = true;
							}else{

								Enumeration<String> aliases = keystore.getAliases();

								String alias;
								while(aliases.hasMoreElements()){

									alias = aliases.nextElement();
									if(keystore.isKeyEntry(alias)){

										try{

											PrivateKey key = keystore.getKey(alias, currentPassword);
											Certificate[] chain = keystore.getCertificateChain(alias);
											keystore.setKeyEntry(alias, key, chain);

										}catch(UnrecoverableKeyException uke){

											uke.printStackTrace();
											AMLog.debug("AMServicePackFixes14.renameAndUpdateOracleKeyStore() | UnrecoverableKeyException when updating password for the key with alias:" + alias);
										}
									}
								}

								keystore.saveKeystore();
								AMLog.debug("AMServicePackFixes14.renameAndUpdateOracleKeyStore() -> Keystore file created successfully from backup!");
							}
						}catch(Exception e){
							isBackupCorrupted = true;
							e.printStackTrace();
						}
					}
					// Reached when no backup exists or it could not be used: the DBPOLL entry is
					// removed if still pending and an empty store is created at the target path.
					if(isBackupCorrupted || !backupFileName.exists()){
						if (!DBUtil.hasGlobalConfigValue("apm.keystore.dbpollEntry.deleted")) {

							AMConnectionPool.executeUpdateStmt("DELETE from DBPOLL where KEYSTRING='apmKeystorePassword'");
							DBUtil.insertIntoGlobalConfig("apm.keystore.dbpollEntry.deleted", "true");
						}
						AMLog.debug("AMServicePackFixes14.renameAndUpdateOracleKeyStore() -> Unable to load or find the backup keystore file!");
						CertificateUtil.createNewEmptyKeystore(ks, newFileName);
					}

				} else {
					// The store already exists, so only the password storage is migrated: the
					// trust store password is regenerated and the DBPOLL row deleted, once,
					// guarded by the config file and the flag.
					if (!new File(Constants.APM_TRUSTSTORE_PASSWORD_CONFIG_PATH).exists() && !DBUtil.hasGlobalConfigValue("apm.keystore.dbpollEntry.deleted")) {

						CertificateUtil.getInstance().regenerateAPMTrustStorePassword();
						AMConnectionPool.executeUpdateStmt("DELETE from DBPOLL where KEYSTRING='apmKeystorePassword'");
						DBUtil.insertIntoGlobalConfig("apm.keystore.dbpollEntry.deleted", "true");
						AMLog.debug("AMServicePackFixes14.renameAndUpdateOracleKeyStore() -> DBpoll entry is deleted & config file is created!");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every exit, including after an exception between opening and the explicit
			// close calls above.
			if(keyStoreStream != null) {
				try {
					keyStoreStream.close();
				} catch(IOException  e) {
					e.printStackTrace();
				}
			}
			if(fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch(IOException  e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sets the EUM agent limit once. Below 20 agents the limit is 20; at 20 or more it is the
	 * count passed through MathUtil.roundOffNextNearestTen. For example, 5 agents give a limit of
	 * 20.
	 */
	private void addMaximumLimit_EUMAgent()
	{
		if(DBUtil.hasGlobalConfigValue("am.eumagent.allowed.limit"))
			return;
		try {
			int agentCount = DBUtil.getTotalEUMAgentCount();
			if(agentCount < 20)
				DBUtil.insertIntoGlobalConfig("am.eumagent.allowed.limit", "20");
			else
				DBUtil.insertIntoGlobalConfig("am.eumagent.allowed.limit", Integer.toString(MathUtil.roundOffNextNearestTen(agentCount)));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Encrypts AUTHPASSWORD and PRIVPASSWORD of every AM_HOSTINFO row with one database-side
	 * expression. The flag key stops a second run from encoding values that are already encoded.
	 */
	private static void  encryptHostInfoPasswordColumns(){
		if(DBUtil.getGlobalConfigValueasBoolean("am.host.info.encode.pwds")){
			return;
		}
		AMLog.debug("Inside : encryptHostInfoPasswordColumns()");
		try{
		AMConnectionPool.executeUpdateStmt("UPDATE AM_HOSTINFO SET AUTHPASSWORD ="+ DBQueryUtil.encodetoBytes("AUTHPASSWORD", true)+", PRIVPASSWORD ="+ DBQueryUtil.encodetoBytes("PRIVPASSWORD", true));
		DBUtil.insertIntoGlobalConfig("am.host.info.encode.pwds", "true");
		} catch (Exception ex) {
			ex.printStackTrace();
			AMLog.debug("AMServicePackFixes14: encryptHostInfoPasswordColumns() : Exception "+ex.getMessage());
		}
	}
	
	/**
	 * Moves the DBCC CHECKDB and DBCC INDEX components of MSSQL monitors from a poll frequency of
	 * 0 or 60 to 1440, only where the component's STATUS is 'true'. There is no flag key: once
	 * moved, the rows no longer match IN (0,60), so later runs change nothing.
	 */
	private void updateMonitorDataCollectionForDBCCCHECKDBComponents() {
	    ResultSet rs = null;
	    try {
	    	Vector resList = new Vector();
	    	// The join only collects resource ids of DataBase or MSSQL-DB-server objects; the
	    	// UPDATE below repeats the component, status and frequency tests and adds a
	    	// resource-id condition built from this list.
	    	String query = "SELECT AM_ManagedObject.RESOURCEID as RESOURCEID FROM AM_ManagedObject JOIN AM_MONITOR_DISABLECOLLECTION "+
	    				                   "ON AM_ManagedObject.RESOURCEID=AM_MONITOR_DISABLECOLLECTION.RESOURCEID AND AM_MONITOR_DISABLECOLLECTION.COMPONENTNAME IN "+
	    			                       "('DB-DBCC CHECKDB','DB-DBCC INDEX') AND (AM_ManagedObject.TYPE='DataBase' OR AM_ManagedObject.TYPE='MSSQL-DB-server') AND "+
	    				                   "STATUS='true' AND AM_MONITOR_DISABLECOLLECTION.POLL_FREQUENCY IN (0,60)";
	    	rs = AMConnectionPool.executeQueryStmt(query);
	    	while(rs.next()) {
	    		resList.add(rs.getLong("RESOURCEID"));
	    	}
	    	// With no matching resource the update is skipped, so no condition is built from an
	    	// empty list.
	    	if(resList.size() > 0) {
			  AMConnectionPool.executeUpdateStmt("UPDATE AM_MONITOR_DISABLECOLLECTION SET POLL_FREQUENCY=1440 WHERE COMPONENTNAME IN "+
					                              "('DB-DBCC CHECKDB','DB-DBCC INDEX') AND STATUS='true' AND POLL_FREQUENCY IN (0,60) AND "+DataCollectionControllerUtil.getCondition("RESOURCEID", resList));
	    	}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14: updateMonitorDataCollectionForDBCCCHECKDBComponents() : Exception "+e.getMessage());
		} finally{
			AMConnectionPool.closeResultSet(rs);
		}
	 }

    /**
     * Upgrades the predefined pattern profile of attribute 79556 only while all three severity
     * values still hold the old defaults NotRunning, Not used as of now and Running, compared
     * ignoring case. If no profile row exists the values stay null and the test is false; after
     * the update the test fails too, so no flag key is needed.
     */
    private void updateKubernetesThresholdProfile(){
		ResultSet rs=null;
		try{
			String query="select * from AM_PATTERNMATCHERCONFIG where Id=(select THRESHOLDCONFIGURATIONID from AM_PredefinedThreshold where ATTRIBUTEID=79556)";
			rs=AMConnectionPool.executeQueryStmt(query);
			String critical=null;
			String warning=null;
			String clear=null;
			if(rs.next()){
				critical=rs.getString("CRITICALTHRESHOLDVALUE");
				warning=rs.getString("WARNINGTHRESHOLDVALUE");
				clear=rs.getString("INFOTHRESHOLDVALUE");
			}
			if("NotRunning".equalsIgnoreCase(critical) && "Not used as of now".equalsIgnoreCase(warning) && "Running".equalsIgnoreCase(clear)){
				// The two UPDATEs change the state lists and the matching messages of the same
				// profile, each looking up its id by subquery.
				AMConnectionPool.executeUpdateStmt("Update AM_PATTERNMATCHERCONFIG SET CRITICALTHRESHOLDVALUE='Terminated,Failed', WARNINGTHRESHOLDVALUE='Unknown', INFOTHRESHOLDVALUE='Running,Succeeded,Completed' where Id=(Select THRESHOLDCONFIGURATIONID from AM_PredefinedThreshold where ATTRIBUTEID=79556)");
				AMConnectionPool.executeUpdateStmt("Update AM_THRESHOLDCONFIG  SET CRITICALTHRESHOLDMESSAGE='Status is Terminated or Failed', WARNINGTHRESHOLDMESSAGE='Status is Unknown', INFOTHRESHOLDMESSAGE='Status is Running or Succeeded or Completed' where Id=(Select THRESHOLDCONFIGURATIONID from AM_PredefinedThreshold where ATTRIBUTEID=79556)");
			}
		}catch(Exception ex){
			ex.printStackTrace();
			AMLog.debug("AMServicePackFixes14: updateKubernetesThresholdProfile() : Exception "+ex.getMessage());
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
	}
	
	/**
	 * Sets the password of every user other than admin and systemadmin_enterprise to the hash of
	 * an empty string, using the configured hashing algorithm and a freshly generated salt.
	 */
	private static void updateUserPwdToEmptyForPlugin() {
		
		// This runs only on a plugin build, and only when the flag is not yet true.
		if(!PluginUtil.isPlugin() || DBUtil.getGlobalConfigValueasBoolean("am.update.plugin.userpwd.toempty")) {
			return;
		}
		String passwordHashingAlgorithm = DefaultAuthenticationUtil.getPasswordHashingAlgorithm();
		// For bcrypt the SALT column is not written and only two parameters are bound; other
		// algorithms store the salt through DBQueryUtil.encode, which supplies the third
		// placeholder.
		Boolean isBCrypt = "bcrypt".equalsIgnoreCase(passwordHashingAlgorithm);
		String passwordHashingSalt = DefaultAuthenticationUtil.generateSalt(passwordHashingAlgorithm);
		// One hash is computed and shared by all updated users, matching the single salt they all
		// receive.
		String hashedPassword = DefaultAuthenticationUtil.getHashedPassword("",passwordHashingSalt,passwordHashingAlgorithm);
		PreparedStatement ps = null;
		try {
			String userPasswordQuery = isBCrypt?"UPDATE AM_UserPasswordTable set PASSWORD=?,ALGORITHM=? WHERE USERNAME NOT IN ('admin','systemadmin_enterprise')":
					"UPDATE AM_UserPasswordTable set PASSWORD=?,ALGORITHM=?,SALT="+DBQueryUtil.encode("?")+" WHERE USERNAME NOT IN ('admin','systemadmin_enterprise')";
			ps = AMConnectionPool.getPreparedStatement(userPasswordQuery);
			ps.setString(1, hashedPassword);
			ps.setString(2, passwordHashingAlgorithm);
			if(!isBCrypt) {
				ps.setString(3, passwordHashingSalt);
			}
			AMConnectionPool.executeUpdateStmt(ps);
			// insertOrUpdate is used because the key may already exist with the value false.
			DBUtil.insertOrUpdateGlobalConfigValue("am.update.plugin.userpwd.toempty","true");
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	//Resets the display name of disks to their resource name unless it is a DiskUtilization name
	private void updateDiskDisplayNameIfNonInEnglish() {

		if(DBUtil.getGlobalConfigValueasBoolean("am.server.update.disk.displayname")){
			return;
		}

		AMLog.info("Inside updateDiskDisplayNameIfNonInEnglish");

		try{

			// NOT LIKE '%DiskUtilization-%' matches anywhere in the name, so a disk whose display
			// name contains DiskUtilization- keeps it; every other Disk object gets its
			// RESOURCENAME back as display name.
			String query = "update AM_ManagedObject set DISPLAYNAME=RESOURCENAME where DISPLAYNAME not like '%DiskUtilization-%' and TYPE='Disk'";
			AMConnectionPool.executeUpdateStmt(query);
			DBUtil.insertIntoGlobalConfig("am.server.update.disk.displayname", "true");

		}catch(Exception e){
			AMLog.debug("AMervicePackFixes14 :: updateDiskDisplayNameIfNonInEnglish :: Exception occurred="+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Two parts share one flag key. While the key is not true, each MySQL monitor gets an
	 * AM_RESOURCECONFIG_EXT row with SSLENCRYPTION false; then, on every call, MySQL
	 * credential-manager entries lacking a useSSL row get an unchecked SSL checkbox row appended.
	 * The second part skips credentials already carrying useSSL, so repeated runs leave them
	 * unchanged.
	 */
	private void addDefaultSSLForMySQL()
	{
		String query = null;
		long resourceId = 1L;

		ResultSet rs = null;
		String getResIDs = "SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE = 'MYSQL-DB-server'";
		try
		{
			if(!DBUtil.getGlobalConfigValueasBoolean("MYSQL_DEFAULT_SSL_ADDED")){

				rs = AMConnectionPool.executeQueryStmt(getResIDs);
				while (rs.next())
				{
					resourceId = rs.getLong(1);
					query = "INSERT INTO AM_RESOURCECONFIG_EXT (RESOURCEID, SSLENCRYPTION) values (" + resourceId + ",'false')";
					AMConnectionPool.executeUpdateStmt(query);
				}
				// Closed here because rs is reused for the credential query below; the finally
				// only closes the last result set held in rs.
				AMConnectionPool.closeResultSet(rs);
			}

			// The left join returns a credential once per mapped resource, or once with a null
			// RESOURCEID when it is not mapped; only the first two columns are read.
			query = "select cd.CREDENTIALID, cd.CREDENTIALVALUES, cr.RESOURCEID from CREDENTIALDETAILS cd join CREDENTIALMANAGER cm on cd.CREDENTIALID = cm.CREDENTIALID left join CREDENTIALTORESOURCEMAPPING cr on cm.CREDENTIALID = cr.CREDENTIALID where cm.TYPE='MYSQLDB:3306'";
			try {
				rs = AMConnectionPool.executeQueryStmt(query);
				while (rs.next()) {
					int credId = rs.getInt(1);
					String jsonString = rs.getString(2);

					boolean encryptionStatus = false;

					JSONArray credential = new JSONArray(jsonString);

					JSONObject sslCredObject = null;

					int size = credential.length();
					for (int i = 0; i < size; i++) {
						JSONObject objectInArray = credential.getJSONObject(i);
						// getString throws when a row lacks rowName; the inner catch then ends the
						// credential loop, but the flag below is still written.
						String rowName = objectInArray.getString("rowName");
						if ("useSSL".equals(rowName)) {
							encryptionStatus = true;
							break;
						}
					}

					if (!encryptionStatus) {
						sslCredObject = new JSONObject();
						sslCredObject.put("rowType", "checkbox");
						sslCredObject.put("rowID", "useSSL");
						sslCredObject.put("argsToHide", "");
						sslCredObject.put("width", "25%");
						sslCredObject.put("rowDisplayName", "am.webclient.mysql.connection.ssl.encryption.enabled");
						sslCredObject.put("display", "display:table-row");
						sslCredObject.put("rowName", "useSSL");
						sslCredObject.put("argsToShow", "");
						sslCredObject.put("checked", "");

						// Putting at index length() appends, so the checkbox becomes the last form
						// row of the credential.
						credential.put(credential.length(), sslCredObject);


						String updateQuery = "UPDATE CREDENTIALDETAILS set CREDENTIALVALUES = ? where CREDENTIALID = ?";
						PreparedStatement updatePs = null;
						try {
							updatePs = AMConnectionPool.getPreparedStatement(updateQuery);
							updatePs.setString(1, credential.toString());
							updatePs.setInt(2, credId);
							updatePs.executeUpdate();
						} finally {
							AMConnectionPool.closePreparedStatement(updatePs);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("AMServicePackFixes14 :: addDefaultSSLForMySQL :: Exception occurred while upadting credentialdetails:: " + e.getMessage());
			}
			DBUtil.insertIntoGlobalConfig("MYSQL_DEFAULT_SSL_ADDED", "true");
		}
		catch(Exception e){
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14 :: addDefaultSSLForMySQL :: Exception occurred :: " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Base query for the new AlwaysOn threshold ids; the method adds one to its result before the
	 * first insert.
	 */
	private static final String ALWAYSON_REPLICA_ID_MAX = "SELECT MAX(ID) FROM AM_THRESHOLDCONFIG";
	/**
	 * Column-list prefix for AM_THRESHOLDCONFIG inserts; callers append the parenthesised value
	 * tuple.
	 */
	private static final String ALWAYSON_REPLICA_THRESHOLD_CONFIG = "INSERT INTO AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,"
																	+ "WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,"
																	+ "WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY,MIN_CRITICAL_POLLSTOTRY,MIN_WARNING_POLLSTOTRY,MIN_CLEAR_POLLSTOTRY) values ";
	/**
	 * Prefix that callers complete with the profile id, the critical, warning and clear state
	 * lists, and the closing parenthesis.
	 */
	private static final String ALWAYSON_REPLICA_PATTERN_MATCHER = "INSERT INTO AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values (";
	/**
	 * Prefix that callers complete with the attribute id, threshold id, quoted resource type,
	 * template id and closing parenthesis.
	 */
	private static final String ALWAYSON_REPLICA_PRE_DEFINED = "INSERT INTO AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,RESOURCETYPE,TEMPLATEID) values (";
	/**
	 * Same column list as ALWAYSON_REPLICA_THRESHOLD_CONFIG, used for the synchronization-health
	 * and connection-status profiles.
	 */
	private static final String ALWAYSON_REPLICA_TEMP_THRESHOLD_CONFIG = "INSERT INTO  AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,"
																			+ "WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,"
																			+ "WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY,MIN_CRITICAL_POLLSTOTRY,MIN_WARNING_POLLSTOTRY,MIN_CLEAR_POLLSTOTRY) values ";

	/**
	 * pre-define thresholds for MSSQL AlwaysOn availability replica and availability database attributes.
	 */
	public void predefinedThresholdsForMsSQLAlwaysOnAvailabiltyReplicasAndDbsAttr() {
		// Creates eight predefined pattern profiles for MSSQL AlwaysOn attributes 71064 to 71071,
		// four for replicas and four for availability databases, each with its threshold row,
		// state lists and predefined-threshold link. Unlike the MySQL methods, no
		// AM_ATTRIBUTETHRESHOLDMAPPER rows are added for existing monitors.
		ResultSet rs = null;
		try {
			if(DBUtil.getGlobalConfigValueasBoolean("MSSQL_ALWAYSON_AVAIL_REPLICAS_PREDEFINEDTHRESHOLDS")) {
				return;
			}
			int thresholdId = -1;
			if(!EnterpriseUtil.isAdminServer()) {
				//Replica
				thresholdId=Integer.parseInt(DBUtil.getSingleDataFromDB(ALWAYSON_REPLICA_ID_MAX));
				// Ids run consecutively from max(ID)+1: with a maximum of 900 the eight profiles
				// take 901 to 908, each thresholdId++ moving to the next.
				thresholdId++;
				
				//Role
				AMConnectionPool.executeUpdateStmt(ALWAYSON_REPLICA_THRESHOLD_CONFIG+"("+thresholdId+",'MS SQL AlwaysOn - Availability Replica Role',3,'This is a preconfigured Threshold for  Replica Role', 'QL', -1, 'Replica Role is in resolving state', 'QL', -1,'Replica Role is in resolving state','QL',-1,'Replica Role is healthy',-1,-1,-1,-1,-1,-1)");
				AMCacheHandler.setThresholdProfileinCache(thresholdId);
				// For the role profile 'Resolving' is listed as both critical and warning, while
				// Primary and Secondary are clear.
				AMConnectionPool.executeUpdateStmt(ALWAYSON_REPLICA_PATTERN_MATCHER+thresholdId+",'Resolving','Resolving','Primary,Secondary')");
				AMConnectionPool.executeUpdateStmt(ALWAYSON_REPLICA_PRE_DEFINED+"71064,"+thresholdId+",'MSSQL-DB-server',"+AttributesDependencyUtil.getExistOrNewTemplateId
						(0l, "MSSQL-DB-server", 71064L)+")");
				
				//Synchronization Health
				thresholdId++;
				AMConnectionPool.executeUpdateStmt(ALWAYSON_REPLICA_TEMP_THRESHOLD_CONFIG+"("+thresholdId+",'MS SQL AlwaysOn - Availability Replica Synchronization Health',3,'This is a preconfigured Threshold for Replica Synchronization Health', 'QL', -1, 'Replica Synchronization is not healthy', 'QL', -1,'Replica Synchronization is partially healthy','QL',-1,'Replica Synchronization is healthy',-1,-1,-1,-1,-1,-1)");
				AMCacheHandler.setThresholdProfileinCache(thresholdId);
				AMConnectionPool.executeUpdateStmt(ALWAYSON_REPLICA_PATTERN_MATCHER+thresholdId+",'Not Healthy','Partially Healthy','Healthy')");
				AMConnectionPool.executeUpdateStmt(ALWAYSON_REPLICA_PRE_DEFINED+"71065,"+thresholdId+",'MSSQL-DB-server',"+AttributesDependencyUtil.getExistOrNewTemplateId
						(0l, "MSSQL-DB-server", 71065L)+")");
				
				//Conection Status
				thresholdId++;
				AMConnectionPool.executeUpdateStmt(ALWAYSON_REPLICA_TEMP_THRESHOLD_CONFIG+"("+thresholdId+",'MS SQL AlwaysOn - Availability Replica Connection Status',3,'This is a preconfigured Threshold for Replica Connection Status', 'QL', -1, 'Replica is disconnected', 'QL', -1,'Replica is disconnected','QL',-1,'Replica is connected',-1,-1,-1,-1,-1,-1)");
				AMCacheHandler.setThresholdProfileinCache(thresholdId);
				AMConnectionPool.executeUpdateStmt(ALWAYSON_REPLICA_PATTERN_MATCHER+thresholdId+",'Disconnected','Disconnected','Connected')");
				AMConnectionPool.executeUpdateStmt(ALWAYSON_REPLICA_PRE_DEFINED+"71066,"+thresholdId+",'MSSQL-DB-server',"+AttributesDependencyUtil.getExistOrNewTemplateId
						(0l, "MSSQL-DB-server", 71066L)+")");

				//Replica State
				thresholdId++;
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY,MIN_CRITICAL_POLLSTOTRY,MIN_WARNING_POLLSTOTRY,MIN_CLEAR_POLLSTOTRY) values ("+thresholdId+",'MS SQL AlwaysOn - Availability Replica State',3,'This is a preconfigured Threshold for Replica State', 'QL', -1, 'Replica is in critical state', 'QL', -1,'Replica is in warning state','QL',-1,'Replica is in online state',-1,-1,-1,-1,-1,-1)");
				AMCacheHandler.setThresholdProfileinCache(thresholdId);
				// A state list may hold several comma-separated values; here Offline, Pending
				// Failover, Failed and Failed No Quorum are all critical.
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values ("+thresholdId+",'Offline,Pending Failover,Failed,Failed No Quorum','Pending','Online,Not Local')");
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,RESOURCETYPE,TEMPLATEID) values (71067,"+thresholdId+",'MSSQL-DB-server',"+AttributesDependencyUtil.getExistOrNewTemplateId(0l, "MSSQL-DB-server", 71067L)+")");
				
				//Databases
				//Database Synchronization State
				thresholdId++;
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY,MIN_CRITICAL_POLLSTOTRY,MIN_WARNING_POLLSTOTRY,MIN_CLEAR_POLLSTOTRY) values ("+thresholdId+",'MS SQL AlwaysOn - Availability Database Synchronization State',3,'This is a preconfigured Threshold for Database Synchronization State', 'QL', -1, 'Synchronization State of the database is critical', 'QL', -1,'Synchronization State of the database is in warning','QL',-1,'Synchronization State of the database is clear',-1,-1,-1,-1,-1,-1)");
				AMCacheHandler.setThresholdProfileinCache(thresholdId);
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values ("+thresholdId+",'Not Synchronizing','Reverting,Initializing','Synchronizing,Synchronized')");
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,RESOURCETYPE,TEMPLATEID) values (71068,"+thresholdId+",'MSSQL-DB-server',"+AttributesDependencyUtil.getExistOrNewTemplateId(0l, "MSSQL-DB-server", 71068L)+")");
				
				//Database Synchronization Health
				thresholdId++;
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY,MIN_CRITICAL_POLLSTOTRY,MIN_WARNING_POLLSTOTRY,MIN_CLEAR_POLLSTOTRY) values ("+thresholdId+",'MS SQL AlwaysOn - Availability Database Synchronization Health',3,'This is a preconfigured Threshold for Database Synchronization Health', 'QL', -1, 'Synchronization of the database is not healthy', 'QL', -1,'Synchronization of the database is partially healthy','QL',-1,'Synchronization of the database is healthy',-1,-1,-1,-1,-1,-1)");
				AMCacheHandler.setThresholdProfileinCache(thresholdId);
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values ("+thresholdId+",'Not Healthy','Partially Healthy','Healthy')");
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,RESOURCETYPE,TEMPLATEID) values (71069,"+thresholdId+",'MSSQL-DB-server',"+AttributesDependencyUtil.getExistOrNewTemplateId(0l, "MSSQL-DB-server", 71069L)+")");
				
				//Database failover Readiness
				thresholdId++;
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY,MIN_CRITICAL_POLLSTOTRY,MIN_WARNING_POLLSTOTRY,MIN_CLEAR_POLLSTOTRY) values ("+thresholdId+",'MS SQL AlwaysOn - Availability Database Failover Readiness',3,'This is a preconfigured Threshold for Failover Readiness', 'QL', -1, 'Database is not ready for failover (Failover is possible with data loss)', 'QL', -1,'Database is not ready for failover (Failover is possible with data loss)','QL',-1,'Database is ready for failover',-1,-1,-1,-1,-1,-1)");
				AMCacheHandler.setThresholdProfileinCache(thresholdId);
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values ("+thresholdId+",'Data Loss','Data Loss','No Data Loss')");
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,RESOURCETYPE,TEMPLATEID) values (71070,"+thresholdId+",'MSSQL-DB-server',"+AttributesDependencyUtil.getExistOrNewTemplateId(0l, "MSSQL-DB-server", 71070L)+")");
				
				//Database State
				thresholdId++;
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION,CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY,MIN_CRITICAL_POLLSTOTRY,MIN_WARNING_POLLSTOTRY,MIN_CLEAR_POLLSTOTRY) values ("+thresholdId+",'MS SQL AlwaysOn - Availability Database State',3,'This is a preconfigured Threshold for Database State', 'QL', -1, 'Database is suspended', 'QL', -1,'Database is suspended','QL',-1,'Database is resumed',-1,-1,-1,-1,-1,-1)");
				AMCacheHandler.setThresholdProfileinCache(thresholdId);
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values ("+thresholdId+",'Suspended','Suspended','Resumed')");
				AMConnectionPool.executeUpdateStmt("INSERT INTO AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,RESOURCETYPE,TEMPLATEID) values (71071,"+thresholdId+",'MSSQL-DB-server',"+AttributesDependencyUtil.getExistOrNewTemplateId(0l, "MSSQL-DB-server", 71071L)+")");
			}

			// As in the MySQL methods, an admin server skips the inserts and only writes the flag.
			DBUtil.insertIntoGlobalConfig("MSSQL_ALWAYSON_AVAIL_REPLICAS_PREDEFINEDTHRESHOLDS", "true");
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14 : PredefinedThresholdsForMsSQLAlwaysOnAvailabiltyReplicasAndDbsAttr : Error occur in adding predefined thresholds for mssql alwayson availability replicas and databases attributes : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Schedules the missing cleanup-entry repair to run once, one hour from now, on a new
	 * java.util.Timer. The flag is checked only at scheduling time and the task sets it only if
	 * every insert succeeds, so a restart before the task has run schedules it again.
	 */
	public void addMissedCleanupEntries(){

		if(DBUtil.getGlobalConfigValueasBoolean("isMissedCleanupAdded")) {
			return;
		}

		Timer timer = new Timer() ;
		Calendar date = Calendar.getInstance();
		// Calendar.HOUR with +1 adds one hour to the current time; schedule with a Date runs the
		// task once at that moment.
		date.add(Calendar.HOUR, 1);
		timer.schedule(new TimerTask(){
			@Override
			public void run(){
				addMissingCleanupEntries();
			}
		}, date.getTime());

		AMLog.logCleanupInfo("AMServicePackFixes : adding missed tables in AM_DataCleanupInfo scheduled at"+date.getTime().toString()); 
	}

	/**
	 * Ensures each listed data table has an AM_DataCleanupInfo row. The tables in the list are
	 * keyed on COLLECTIONTIME; the four handled after the loop use DCTIME, DISPATCH_DATE or
	 * STARTTIME instead.
	 */
	private void addMissingCleanupEntries() {
		
		ArrayList<String> tablesToCheck = new ArrayList<String>();
		tablesToCheck.add("AM_NETWORKADAPTER");
		tablesToCheck.add("AM_SCHEDULEDTASKSMONITORDATA");
		tablesToCheck.add("AM_ApacheDetails");
		tablesToCheck.add("AM_DB2DATABASESTATUS");
		tablesToCheck.add("AM_DB2BUFFERPOOLSTATS");
		tablesToCheck.add("AM_DB2CONNECTION_AGENTS");
		tablesToCheck.add("AM_Script_Numeric_Data");
		tablesToCheck.add("AM_Script_String_Data");
		tablesToCheck.add("AM_PHPDETAILS");
		tablesToCheck.add("AM_MSSQLBUFFERDETAILS");
		tablesToCheck.add("AM_MSSQLGENERALDETAILS");
		tablesToCheck.add("AM_MSSQLLOCKDETAILS");
		tablesToCheck.add("AM_MSSQLLATCHES");
		tablesToCheck.add("AM_MSSQLCACHEDETAILS");
		tablesToCheck.add("AM_MSSQLMEMORYDETAILS");
		tablesToCheck.add("AM_MSSQLSQLDETAILS");
		tablesToCheck.add("AM_MSSQL_DATABASEDETAILS");
		tablesToCheck.add("AM_MSSQLACCESSMETHODDETAILS");
		tablesToCheck.add("AM_EJBTxData");
		tablesToCheck.add("AM_EJBPoolData");
		tablesToCheck.add("AM_EJBCacheData");
		tablesToCheck.add("AM_CAM_COLUMNAR_DATA");
		tablesToCheck.add("AM_JB_JDBCData");
		tablesToCheck.add("HostDataCollected");
		tablesToCheck.add("AM_DOTNET_PERFORMANCE");
		tablesToCheck.add("AM_DOTNET_APPSTATS");
		tablesToCheck.add("AM_URLData");
		tablesToCheck.add("AM_OAS_HostData");
		tablesToCheck.add("AM_OAS_ProcessData");
		tablesToCheck.add("AM_OAS_JVMData");
		tablesToCheck.add("AM_OAS_EJBData");
		tablesToCheck.add("AM_OAS_WebAppData");
		tablesToCheck.add("AM_OAS_ServletData");
		tablesToCheck.add("AM_OAS_JMSData");
		tablesToCheck.add("AM_OAS_HTTPServerData");
		tablesToCheck.add("AM_OAS_DataSourceData");
		tablesToCheck.add("AM_OAS_TOMCATRESPONSESTATS");
		tablesToCheck.add("AM_EVENTLOGMONITORDATA");
		tablesToCheck.add("AM_WSM_WebServiceData");
		tablesToCheck.add("AM_WSM_OperationData");
		tablesToCheck.add("OracleBufferGets");
		tablesToCheck.add("OracleDiskReads");
		tablesToCheck.add("OracleSessionWaits");
		tablesToCheck.add("AM_WLS_ClusterData");
		tablesToCheck.add("AM_JDK15_VMINFO");
		tablesToCheck.add("AM_JDK15_THREADINFO");
		tablesToCheck.add("AM_JDK15_MEMORYINFO");
		tablesToCheck.add("AM_JDK15_HEAPMEMORYINFO");
		tablesToCheck.add("AM_JDK15_NONHEAPMEMORYINFO");
		tablesToCheck.add("AM_WLI_BPM");
		tablesToCheck.add("AM_WLI_AI");
		tablesToCheck.add("AM_WLI_MB");
		tablesToCheck.add("AM_FILE");
		tablesToCheck.add("AM_DIR");
		tablesToCheck.add("AM_JMSData");
		tablesToCheck.add("AM_SAFData");
		tablesToCheck.add("AM_SCRIPT_TABULAR_NUMERIC_DATA");
		tablesToCheck.add("SessionInfoExt");
		tablesToCheck.add("OracleBlockers");
		tablesToCheck.add("OracleWaiters");
		tablesToCheck.add("OracleLocks");
		tablesToCheck.add("HostCpuMemDataCollected");
		tablesToCheck.add("HostSysLoadDataCollected");
		tablesToCheck.add("HostDiskUtilDataCollected");
		tablesToCheck.add("HostDiskIODataCollected");
		tablesToCheck.add("AM_SAP_BackgroundInfo");
		tablesToCheck.add("AM_SAP_BufferInfo");
		tablesToCheck.add("AM_SAP_DialogInfo");
		tablesToCheck.add("AM_SAP_EnqueueInfo");
		tablesToCheck.add("AM_SAP_OSInfo");
		tablesToCheck.add("AM_SAP_SpoolInfo");
		tablesToCheck.add("AM_DB2_TABLESPACESTATS");
		tablesToCheck.add("AM_DB2_ROWSTATS");
		tablesToCheck.add("AM_NETWORKINTERFACE");
		tablesToCheck.add("AM_MYSQLQUERYSTATS");
		tablesToCheck.add("AM_JDK15_HEAPMEMORYINFO_BGC");
		tablesToCheck.add("AM_JDK15_NONHEAPMEMORYINFO_BGC");
		tablesToCheck.add("AM_JDK15_HEAPMEMORYINFO_AGC");
		tablesToCheck.add("AM_JDK15_NONHEAPMEMORYINFO_AGC");
		tablesToCheck.add("AM_JDK15_GCINFO");
		tablesToCheck.add("AM_JB_EJBData");  
		tablesToCheck.add("AM_EJBMethodDetails"); 
		tablesToCheck.add("AM_JVMData");
		tablesToCheck.add("AM_WLS_ThreadData");
		tablesToCheck.add("AM_WLS_ServletData");
		tablesToCheck.add("AM_WLS_WebAppData");
		tablesToCheck.add("AM_WLS_JDBCData");
		tablesToCheck.add("AM_MYSQLDBTUNING"); 
		tablesToCheck.add("AM_MYSQLPERFORMANCE");
		tablesToCheck.add("AM_MYSQLSERVERTUNING");
		tablesToCheck.add("AM_MYSQLTABLELOCKS");
		tablesToCheck.add("AM_MYSQLMEMORY");
		tablesToCheck.add("SessionInfo");
		tablesToCheck.add("AM_CAM_STRING_DATA");
		tablesToCheck.add("AM_CAM_NUMERIC_DATA");
		tablesToCheck.add("AM_ManagedObjectData");
		
		// correctedList gathers the tables that got a new row, only for the log; isProblemOccured
		// records any failed insert and decides whether the flag is written.
		List<String> correctedList = new ArrayList<>();
		boolean[] temp = null;
		boolean isProblemOccured = false;

		for(int i=0;i<tablesToCheck.size();i++) {

			// temp[0] says a row was missing and an insert was tried, temp[1] whether it
			// succeeded; a table that already had a row changes neither list nor the problem flag.
			temp = checkAndInsertCleanupValues(tablesToCheck.get(i),"COLLECTIONTIME");
			if(temp[0]) {
				if(temp[1]) {
					correctedList.add(tablesToCheck.get(i));
				}
				else {
					isProblemOccured = true;
				}
			}
		}

		temp = checkAndInsertCleanupValues("AM_HOST_PROCESS_INSTANCE","DCTIME");
		if(temp[0]) {
			if(temp[1]) {
				correctedList.add("AM_HOST_PROCESS_INSTANCE");
			}
			else {
				isProblemOccured = true;
			}
		}

		temp = checkAndInsertCleanupValues("AM_HOST_PROCESS_CPUMEM","DCTIME");
		if(temp[0]) {
			if(temp[1]) {
				correctedList.add("AM_HOST_PROCESS_CPUMEM");
			}
			else {
				isProblemOccured = true;
			}
		}

		temp = checkAndInsertCleanupValues("SMS_OUT","DISPATCH_DATE");
		if(temp[0]) {
			if(temp[1]) {
				correctedList.add("SMS_OUT");
			}
			else {
				isProblemOccured = true;
			}
		}
		
		temp = checkAndInsertCleanupValues("AM_ManagedObjectDataCollectionInfo","STARTTIME");
		if(temp[0]) {
			if(temp[1]) {
				correctedList.add("AM_ManagedObjectDataCollectionInfo");
			}
			else {
				isProblemOccured = true;
			}
		}

		AMLog.debug("AMServicePackFixes : Adding missing Cleanup Successful for the tables : "+correctedList);

		try {
			// A single failed insert keeps the flag unset; the next start then schedules the task
			// again and only tables still without a row get inserts.
			if(!isProblemOccured) {
				DBUtil.insertOrUpdateGlobalConfigValue("isMissedCleanupAdded", "true");
			}
			else {
				AMLog.logCleanupInfo("AMServicepackfixes : Error Occured while adding missing entries in AM_DataCleanupInfo");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns two booleans: [0] true when the table had no cleanup row and an insert was
	 * attempted, [1] false when that insert or the lookup failed. They start as false and true,
	 * the result for a table that already has a row; if the lookup itself throws, the result is
	 * false and false.
	 */
	private boolean[] checkAndInsertCleanupValues(String tableName, String columnName) {

		boolean[] toReturn = new boolean[2];
		toReturn[0] = false;
		toReturn[1] = true;

		PreparedStatement ps = null;
		ResultSet rs = null;

		// The raw-data cleanup time from server config becomes the SCHEDULE_INTERVAL of each new
		// row, parsed with AMSecurityUtil.parseLong.
		String rawcleanupTime = DBUtil.getServerConfigValue("am.rawdata.cleanuptime");

		try {
			rs = AMConnectionPool.executeQueryStmt("SELECT * FROM AM_DataCleanupInfo WHERE TABLENAME = '" + tableName + "'");

			if (!rs.next()) {
				toReturn[0] = true;
				try {
					ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL) VALUES(?,?,?,?,?,?,?,?)");

					// The new id comes from DBQueryUtil.getIncrementedID on the ID column of
					// AM_DataCleanupInfo.
					ps.setLong(1, DBQueryUtil.getIncrementedID("ID", "AM_DataCleanupInfo"));
					ps.setString(2, tableName);
					ps.setString(3, columnName);
					ps.setString(4,"0");
					ps.setString(5, "NotExecuted");
					ps.setLong(6, 3);
					ps.setLong(7, 1);
					ps.setLong(8, AMSecurityUtil.parseLong(rawcleanupTime));
					AMConnectionPool.executeUpdateStmt(ps);
				} catch (Exception e) {
					// An insert failure clears only [1], so the caller sees an attempted insert
					// that failed.
					e.printStackTrace();
					toReturn[1] = false;
				}

			}
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes : Exception While adding missed table :" +tableName + " in AMDatacleanupinfo : "+e.getMessage());
			e.printStackTrace();
			toReturn[1] = false;
			return toReturn;
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return toReturn;
	}

	/**
	 * Same fresh-install rule as the other key inserts: true only when DBINITIALISED is absent.
	 * The key is written once and kept afterwards.
	 */
	private void insertKeyToTruncateClearMessage(){

		if(!DBUtil.hasGlobalConfigValue("am.rca.truncate.healthmessage.forclearalert")){
			try{
				String isFreshInstallation = "true";
				if(DBUtil.hasGlobalConfigValue("DBINITIALISED")){
					isFreshInstallation = "false";
				}
				DBUtil.insertIntoGlobalConfig("am.rca.truncate.healthmessage.forclearalert",isFreshInstallation);
				AMLog.debug("AMServicePackFixes14 :: insertKeyToTruncateClearMessage() - truncate clear message key inserted with value : "+isFreshInstallation);

			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on every start outside data pre-population and overwrites ServerTimeZone with the JVM
	 * default zone id, such as Europe/Berlin, so the stored value follows the host's current zone.
	 */
	private void insertOrUpdateTimeZoneIdInGlobalConfig() {
		try {
			DBUtil.insertOrUpdateGlobalConfigValue("ServerTimeZone", TimeZone.getDefault().getID());
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14.insertOrUpdateTimeZoneIdInGlobalConfig() | " +
					"Exception while updating time zone in AM_GLOBALCONFIG table due to "+e.getMessage());
		}
	}

	/**
	 * Stores a default notification setting for each execute-program action (TYPE 3) other than
	 * 'Restart The Service', once, under a flag key whose name contains spaces.
	 */
	private void addDefaultEntryForExecuteProgramActionStatus(){

		boolean isActionsAlreadyAdded = DBUtil.getGlobalConfigValueasBoolean("Execute Program Action Status");
		if(!isActionsAlreadyAdded){

			String getActionIds = "SELECT ID FROM AM_ACTIONPROFILE WHERE TYPE = 3 AND NAME != 'Restart The Service'";
			ResultSet rs = null;
			long actionId = 0L;

			try{

				rs = AMConnectionPool.executeQueryStmt(getActionIds);
				while(rs.next()){

					actionId = rs.getLong("ID");
					AMMailAction.saveNotificationActions(actionId, 0l, 0l, 2, false);
				}
				// insertOrUpdate replaces an existing false value; if saving any action throws,
				// the flag stays unset and every action is processed again on the next start.
				DBUtil.insertOrUpdateGlobalConfigValue("Execute Program Action Status", "true");
			}catch(Exception e){

				AMLog.debug("AMServicePackFixes14 :: addDefaultEntryForExecuteProgramActionStatus() - Error occurred in this function. Error messsage is : "+e.getMessage());
				e.printStackTrace();
			}finally{
				AMConnectionPool.closeResultSet(rs);
			}
		}
	}
	/**
	 * Reshapes MSSQL cluster monitors so their row objects for networks, nodes, resource groups
	 * and disks hang under the cluster object instead of the cluster's own parent, then rebuilds
	 * the matching RCA and attribute-dependency links. Runs once under its flag key.
	 */
	private void updateMSSQLClusterDetails() {
		ResultSet rs = null;
		try{
			if(!DBUtil.getGlobalConfigValueasBoolean("UPDATE_ATTRIBUTE_LEVEL_FOR_MSSQL_CLUSTER")){
				String updateQuery=null;
				rs=AMConnectionPool.executeQueryStmt("select mo.RESOURCEID ,pcm.PARENTID from AM_ManagedObject mo inner join AM_PARENTCHILDMAPPER pcm on pcm.CHILDID=mo.RESOURCEID where mo.TYPE='MSSQL_Cluster'");
				while(rs.next()){
					long resid=rs.getLong("RESOURCEID");
					// For cluster 200 whose parent is server 100, every row object of the four row
					// types currently under 100 gets 200 as its parent.
					updateQuery="update AM_PARENTCHILDMAPPER set PARENTID="+resid+" where CHILDID in (select mo.RESOURCEID from AM_ManagedObject mo inner join AM_PARENTCHILDMAPPER pcm on pcm.CHILDID=mo.RESOURCEID where mo.TYPE in ('MSSQL_Cluster_Networks_ROW','MSSQL_Cluster_Nodes_ROW','MSSQL_Cluster_ResourceGroup_ROW','MSSQL_Cluster_Disk_ROW') and pcm.PARENTID="+rs.getLong("PARENTID")+")";
					AMConnectionPool.executeUpdateStmt(updateQuery);
					AMConnectionPool.executeUpdateStmt("Update AM_RCAMAPPER set PARENTRESOURCEID="+resid+",PARENT_RESOURCEATTRIBUTEMAPPERID=71001 where CHILD_RESOURCEATTRIBUTEMAPPERID in (71015,71019,71024,71034)");
				}
				// The listed row-level attributes are moved to attribute level 3.
				AMConnectionPool.executeUpdateStmt("Update AM_ATTRIBUTES_EXT set ATTRIBUTE_LEVEL=3 where ATTRIBUTEID in (71016,71017,71020,71021,71022,71025,71026,71027,71028,71029,71030,71031,71032,71035,71036,71037,71038,71039)");
				// Builds four two-step dependency chains ending at 71001: 71014 under 71015, 71018
				// under 71019, 71023 under 71024 and 71033 under 71034, each of the second ids
				// then under 71001.
				AMConnectionPool.executeUpdateStmt("Update AM_ATTRIBUTESDEPENDENCY set PARENTID=71015 where CHILDID=71014");
				AMConnectionPool.executeUpdateStmt("Update AM_ATTRIBUTESDEPENDENCY set PARENTID=71001 where CHILDID=71015");
				AMConnectionPool.executeUpdateStmt("Update AM_ATTRIBUTESDEPENDENCY set PARENTID=71019 where CHILDID=71018");
				AMConnectionPool.executeUpdateStmt("Update AM_ATTRIBUTESDEPENDENCY set PARENTID=71001 where CHILDID=71019");
				AMConnectionPool.executeUpdateStmt("Update AM_ATTRIBUTESDEPENDENCY set PARENTID=71024 where CHILDID=71023");
				AMConnectionPool.executeUpdateStmt("Update AM_ATTRIBUTESDEPENDENCY set PARENTID=71001 where CHILDID=71024");
				AMConnectionPool.executeUpdateStmt("Update AM_ATTRIBUTESDEPENDENCY set PARENTID=71034 where CHILDID=71033");
				AMConnectionPool.executeUpdateStmt("Update AM_ATTRIBUTESDEPENDENCY set PARENTID=71001 where CHILDID=71034");
				//Updating AM_RCAMAPPER
				AMConnectionPool.executeUpdateStmt("Update AM_RCAMAPPER set PARENTRESOURCEID=CHILDRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID=71015 where CHILD_RESOURCEATTRIBUTEMAPPERID=71014");
				AMConnectionPool.executeUpdateStmt("Update AM_RCAMAPPER set PARENTRESOURCEID=(select PARENTID from AM_PARENTCHILDMAPPER where CHILDID=CHILDRESOURCEID),PARENT_RESOURCEATTRIBUTEMAPPERID=71001 where CHILD_RESOURCEATTRIBUTEMAPPERID=71015");
				AMConnectionPool.executeUpdateStmt("Update AM_RCAMAPPER set PARENTRESOURCEID=CHILDRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID=71019 where CHILD_RESOURCEATTRIBUTEMAPPERID=71018");
				AMConnectionPool.executeUpdateStmt("Update AM_RCAMAPPER set PARENTRESOURCEID=(select PARENTID from AM_PARENTCHILDMAPPER where CHILDID=CHILDRESOURCEID),PARENT_RESOURCEATTRIBUTEMAPPERID=71001 where CHILD_RESOURCEATTRIBUTEMAPPERID=71019");
				AMConnectionPool.executeUpdateStmt("Update AM_RCAMAPPER set PARENTRESOURCEID=CHILDRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID=71024 where CHILD_RESOURCEATTRIBUTEMAPPERID=71023");
				AMConnectionPool.executeUpdateStmt("Update AM_RCAMAPPER set PARENTRESOURCEID=(select PARENTID from AM_PARENTCHILDMAPPER where CHILDID=CHILDRESOURCEID),PARENT_RESOURCEATTRIBUTEMAPPERID=71001 where CHILD_RESOURCEATTRIBUTEMAPPERID=71024");
				AMConnectionPool.executeUpdateStmt("Update AM_RCAMAPPER set PARENTRESOURCEID=CHILDRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID=71034 where CHILD_RESOURCEATTRIBUTEMAPPERID=71033");
				AMConnectionPool.executeUpdateStmt("Update AM_RCAMAPPER set PARENTRESOURCEID=(select PARENTID from AM_PARENTCHILDMAPPER where CHILDID=CHILDRESOURCEID),PARENT_RESOURCEATTRIBUTEMAPPERID=71001 where CHILD_RESOURCEATTRIBUTEMAPPERID=71034");
				DBUtil.insertOrUpdateGlobalConfigValue("UPDATE_ATTRIBUTE_LEVEL_FOR_MSSQL_CLUSTER", "true");
			}
		}catch (Exception exp) {
			exp.printStackTrace();
			AMLog.debug("AMServicePackFixes14 :: updatePrimaryKeyCustomMaintenance() :: Error updating MSSQL CLuster details due to error: "+exp.getMessage());
		}
		finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}


	/**
	 * Moves the ping-response RCA key from global config to server config. With neither key, a
	 * server key is created with the fresh-install value; with only the global key, its boolean is
	 * copied to a server key and the global key deleted; with both, the global key is only
	 * deleted; with only the server key, nothing happens. PingTestConstants changes only when a
	 * server key is written here.
	 */
	private void insertKeyToShowPingResponseinAvailRCA() {
		try{
			if(!DBUtil.hasGlobalConfigValue("am.server.availability.RCA.pingresponse") && !DBUtil.hasServerConfigValue("am.server.availability.RCA.pingresponse")){
				String isFreshInstallation = "true";
				if(DBUtil.hasGlobalConfigValue("DBINITIALISED")){
					isFreshInstallation = "false";
				}
				DBUtil.insertOrUpdateServerConfigValue("am.server.availability.RCA.pingresponse",isFreshInstallation,7);
				PingTestConstants.ping_Response_RCA_Server_Enabled=Boolean.valueOf(isFreshInstallation);
			}else if(DBUtil.hasGlobalConfigValue("am.server.availability.RCA.pingresponse") && !DBUtil.hasServerConfigValue("am.server.availability.RCA.pingresponse"))	{
				if(DBUtil.getGlobalConfigValueasBoolean("am.server.availability.RCA.pingresponse")){
					DBUtil.insertOrUpdateServerConfigValue("am.server.availability.RCA.pingresponse","true",7);
					PingTestConstants.ping_Response_RCA_Server_Enabled=true;
				}else{
					DBUtil.insertOrUpdateServerConfigValue("am.server.availability.RCA.pingresponse","false",7);
					PingTestConstants.ping_Response_RCA_Server_Enabled=false;
				}
				DBUtil.deleteGlobalConfigValue("am.server.availability.RCA.pingresponse");
			}
			else if(DBUtil.hasGlobalConfigValue("am.server.availability.RCA.pingresponse")){
				DBUtil.deleteGlobalConfigValue("am.server.availability.RCA.pingresponse");
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}

    /**
     * Creates the server config key for the probe key regeneration timer on first start, then
     * calls EnterpriseUtil.intiateProbKeyRegeneration with false on every start.
     */
    private void initiateProbeKeyRegenarationTimer() {
        try {
			if(!(DBUtil.hasServerConfigValue("am.restart.proberegenerationkey.timer"))){
				DBUtil.insertIntoServerConfig("am.restart.proberegenerationkey.timer", "1", 0, true, 130, false, "AAM");
			}
            EnterpriseUtil.intiateProbKeyRegeneration(false);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.debug("AMServicePackFixes14 :: Error occured while initiateProbeKeyRegenarationTimer , Message ="+e.getMessage());
        }

    }
	/**
	 * Same fresh-install rule for the rca_sorting key: true when DBINITIALISED is absent, false
	 * otherwise; written once.
	 */
	private void insertKeyforRCAOrdering() {

		if(!DBUtil.hasGlobalConfigValue("rca_sorting")){
			try{
				String isFreshInstallation = "true";
				if(DBUtil.hasGlobalConfigValue("DBINITIALISED")){
					isFreshInstallation = "false";
				}
				DBUtil.insertIntoGlobalConfig("rca_sorting",isFreshInstallation);
				AMLog.debug("AMServicePackFixes14 :: insertKeyforRCAOrdering() - key inserted with value : "+isFreshInstallation);

			}catch(Exception e){
				e.printStackTrace();
			}
		}

	}

	/**
	 * Splits MSSQL backup objects that cover several backup rows into one object per row, renames
	 * them to a name holding server, backup type and database, and copies thresholds and actions
	 * to the new objects. A second, independent part sets the key that decides whether table-level
	 * backup attributes are shown.
	 */
	public void createOrUpdateMSSQLBackupMo()
	{
		ResultSet rs=null;
		Vector<String> existingBackupIDs=new Vector<String>();
		Map<Long,Long> newBackupIDs=new HashMap<>();
		Map<String,String> backupDisplayNameMap=new HashMap<>();
		Map<String,Integer> backupParentIDMap=new HashMap<>();
		Map<String,Long> backupResourceIDMap=new HashMap<>();
		Map<String,String> backupTypeMap=new HashMap<>();

		if(!DBUtil.hasGlobalConfigValue("updateMSSQLBackupMos"))
		{
			PreparedStatement updateStmt=null, insertStmtThreshold = null,insertStmtAction=null;
			try{
				// Rows come sorted by DBNAME then BKUPTYPE, and one backup object may appear in
				// several rows. The first row seen for a BACKUPID renames that object; every later
				// row for the same id is queued to become a separate object.
				rs=AMConnectionPool.executeQueryStmt("select mo.RESOURCEID as BACKUPID,BKUPTYPE,DBNAME,pcm.PARENTID,mo1.RESOURCENAME as SQLRESOURCE from AM_ManagedObject mo inner join  AM_PARENTCHILDMAPPER pcm on pcm.CHILDID=mo.RESOURCEID inner join AM_MSSQL_BACKUP b on mo.RESOURCEID=b.RESOURCEID inner join AM_ManagedObject mo1 on mo1.RESOURCEID=pcm.PARENTID where mo.TYPE='MSSQL-Backup' order by DBNAME,BKUPTYPE");
				updateStmt=AMConnectionPool.getPreparedStatement("update AM_ManagedObject set RESOURCENAME=?,DISPLAYNAME=? where RESOURCEID=?");
				while(rs.next())
				{
					// Names combine the parent's resource name, the label that
					// MSSQLUtil.backupType maps the type code to, and the database name:
					// SQL1#label#master as resource name and master[BackupType:label] as display
					// name.
					String backupResourceName = rs.getString("SQLRESOURCE")+"#"+MSSQLUtil.backupType.get(rs.getString("BKUPTYPE"))+"#"+rs.getString("DBNAME");
					String backupDbsdispName = rs.getString("DBNAME")+"[BackupType:"+MSSQLUtil.backupType.get(rs.getString("BKUPTYPE"))+"]";
					// existingBackupIDs holds ids as strings, matching the getString lookup used
					// in this test.
					if(!existingBackupIDs.contains(rs.getString("BACKUPID")))
					{
						updateStmt.setString(1, backupResourceName);
						updateStmt.setString(2, backupDbsdispName);
						updateStmt.setLong(3,rs.getLong("BACKUPID"));
						existingBackupIDs.add(rs.getString("BACKUPID"));
						updateStmt.addBatch();
					}
					else
					{
						// Queued rows are keyed by the new resource name; two rows producing the
						// same name keep only the values of the last one.
						backupDisplayNameMap.put(backupResourceName, backupDbsdispName);
						backupParentIDMap.put(backupResourceName, rs.getInt("PARENTID"));
						backupResourceIDMap.put(backupResourceName, rs.getLong("BACKUPID"));
						backupTypeMap.put(backupResourceName, rs.getString("BKUPTYPE"));
					}
				}
				updateStmt.executeBatch();
				updateStmt.clearBatch();

				Iterator backupNameIterator=backupDisplayNameMap.keySet().iterator();
				updateStmt=AMConnectionPool.getPreparedStatement("update AM_MSSQL_BACKUP set RESOURCEID=? where RESOURCEID=? and BKUPTYPE=?");
				while(backupNameIterator.hasNext())
				{
					String backupResourceName = (String)backupNameIterator.next();
					// CheckandinsertAMMO returns the resource id for the new name under the same
					// parent, and the AM_MSSQL_BACKUP row found by old id and backup type is moved
					// to that id.
					int resID=MSSQLServerUtil.CheckandinsertAMMO(backupResourceName, "MSSQL-Backup", backupDisplayNameMap.get(backupResourceName), backupParentIDMap.get(backupResourceName));
					updateStmt.setInt(1, resID);
					updateStmt.setLong(2,backupResourceIDMap.get(backupResourceName));
					updateStmt.setString(3,backupTypeMap.get(backupResourceName));
					// newBackupIDs maps each new object id to the id it was split from.
					newBackupIDs.put((long)resID, backupResourceIDMap.get(backupResourceName));
					updateStmt.addBatch();
				}
				updateStmt.executeBatch();
				updateStmt.clearBatch();

				// The INSERT with a SELECT copies the old object's threshold mappings for
				// attributes 3833, 3834 and 3838 to the new id; the action insert below does the
				// same for action mappings.
				insertStmtThreshold =AMConnectionPool.getPreparedStatement("insert into AM_ATTRIBUTETHRESHOLDMAPPER select ?, ATTRIBUTE,THRESHOLDCONFIGURATIONID from AM_ATTRIBUTETHRESHOLDMAPPER "
						+ "where ATTRIBUTE in (3833,3834,3838) and ID=?");
				insertStmtAction = AMConnectionPool.getPreparedStatement("insert into AM_ATTRIBUTEACTIONMAPPER select ?  , ATTRIBUTE,SEVERITY,ACTIONID from "
						+ "AM_ATTRIBUTEACTIONMAPPER where ATTRIBUTE in (3833,3834,3838) and ID=?");
				for(Long backupDBId:newBackupIDs.keySet()){
					insertStmtThreshold.setLong(1,backupDBId);
					insertStmtThreshold.setLong(2, newBackupIDs.get(backupDBId));
					insertStmtThreshold.addBatch();
					insertStmtAction.setLong(1,backupDBId);
					insertStmtAction.setLong(2, newBackupIDs.get(backupDBId));
					insertStmtAction.addBatch();
				}
				insertStmtThreshold.executeBatch();
				insertStmtThreshold.clearBatch();
				insertStmtAction.executeBatch();
				insertStmtAction.clearBatch();
				for(Long newbackupDBId:newBackupIDs.keySet()){
					// Once the copied mappings are inserted, each newId_attribute key for the
					// three attributes is passed to the cache handler.
					AMCacheHandler.setThresholdconfiguration(newbackupDBId+"_"+3833);
					AMCacheHandler.setThresholdconfiguration(newbackupDBId+"_"+3834);
					AMCacheHandler.setThresholdconfiguration(newbackupDBId+"_"+3838);
				}
				DBUtil.insertIntoGlobalConfig("updateMSSQLBackupMos","true");
			}catch(Exception e)
			{
				AMLog.debug("AMServicePackFixes14 :: Updating the resoure name of the MSSQL-Backup Mos. Exception occured :: "+e.getMessage());
				e.printStackTrace();
			}
			finally
			{
				AMConnectionPool.closeResultSet(rs);
				AMConnectionPool.closePreparedStatement(updateStmt);
				AMConnectionPool.closePreparedStatement(insertStmtThreshold);
				AMConnectionPool.closePreparedStatement(insertStmtAction);
			}
		}

		// Independent of the part above and under its own key: true when any threshold mapping
		// exists for attribute 3839 or 3864, false otherwise.
		if(!DBUtil.hasGlobalConfigValue("showTableLevelBackupAttributes"))
		{
			AMLog.debug("UpdateMSSQLBackupMo :: Enable/Diable show table level attributes");
			try{
					rs=AMConnectionPool.executeQueryStmt("select distinct ID from AM_ATTRIBUTETHRESHOLDMAPPER where ATTRIBUTE in (3839,3864)");
					if(rs.next())
					{
						DBUtil.insertIntoGlobalConfig("showTableLevelBackupAttributes","true");
					}
					else
					{
						DBUtil.insertIntoGlobalConfig("showTableLevelBackupAttributes","false");
					}

				}catch(Exception e)
				{
					AMLog.debug("AMServicePackFixes14 :: Enabling/Disabling to show table level sql backup attributes . Exception occured :: "+e.getMessage());
					e.printStackTrace();
				}
				finally
				{
					AMConnectionPool.closeResultSet(rs);
				}
			}
	}

	/**
	 * Converts the older am.cmdb.sdpDoNotUpdateTicket setting: when it is true, a help-desk
	 * settings row with TYPE 2, ID 13 and the UPDATE_NOTES policy is inserted and the old key
	 * deleted, so this runs only once. If the insert fails, the old key stays and the conversion
	 * is retried on the next start.
	 */
	private void updateTicketSettings() {
		if(DBUtil.getGlobalConfigValueasBoolean("am.cmdb.sdpDoNotUpdateTicket")){
			PreparedStatement ps = null;
			try {
				ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_HD_SETTINGS (TYPE,ID,VALUE) VALUES(?, ?, ?)");
				ps.setShort(1, new Integer(2).shortValue());
				ps.setShort(2, new Integer(13).shortValue());
				ps.setString(3, TicketSettings.UpdateTicketPolicy.UPDATE_NOTES.toString());
				AMConnectionPool.executeUpdateStmt(ps);
				DBUtil.deleteGlobalConfigValue("am.cmdb.sdpDoNotUpdateTicket");
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("AMServicePackFixes14 | Exception thrown while updating ticket settings for HelpDeskIntegration due to "+e.getMessage());
			} finally {
				AMConnectionPool.closePreparedStatement(ps);
			}
		}
	}

	/**
	 * Stores whether weak algorithms are enabled, based on whether any TLS algorithms are disabled in the JDK security properties
	 */
	private void enableWeakAlgo() {

		try {
			// The key is written once: true when jdk.tls.disabledAlgorithms is null or empty,
			// false when any algorithm is listed. The "".equals test comes first but cannot fail
			// on null, since equals returns false for a null argument.
			String enabledAlgos = Security.getProperty("jdk.tls.disabledAlgorithms");
			if (!DBUtil.hasGlobalConfigValue("enableWeakAlgo")) {
				if ("".equals(enabledAlgos) || enabledAlgos == null)
					DBUtil.insertIntoGlobalConfig("enableWeakAlgo", "true");
				else
					DBUtil.insertIntoGlobalConfig("enableWeakAlgo", "false");
			}
		}catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14 | Exception while updating value of 'enableWeakAlgo' in GlobalConfig table");
		}
	}

	/**
	 * Unmanages every RBM monitor whose browserType argument is '3' in the RBM type's AM_ARGS
	 * table, on every start, with no flag key. A type id of 0 or less skips the step.
	 */
	private void unmanageIE_BasedRBM() {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			Long typeID = Long.parseLong(DBUtil.getBaseId("RBM"));
			if(typeID > 0) {
				String rbmArgsTableName = "AM_ARGS_"+typeID;
				StringBuilder resIds = new StringBuilder("");
				// browserType is a quoted identifier, so its mixed case is kept in the query, and
				// it is compared as the text '3'.
				ps = AMConnectionPool.getPreparedStatement("select RESOURCEID from "+ rbmArgsTableName + " where \"browserType\" = '3'");
				rs = AMConnectionPool.executeQuery(ps);
				while(rs.next()) {
					Long resId = rs.getLong("RESOURCEID");
					// Ids collect as 11,12, with a trailing comma; a length above 1 means at least
					// one id was added, and the final comma is cut off before splitting.
					resIds.append(resId).append(",");
				}
				if(resIds.length() > 1) {
					AMLog.debug("Unmanaging the IE based RBM monitors. Resids: "+resIds.toString());
					String truncatedResIds = resIds.substring(0, resIds.length()-1);
					String[] toUmanageResIds = truncatedResIds.split(",");
					DataCollectionControllerUtil.updateUnManageMonitors(toUmanageResIds, null);
				}
			}
		}
		catch (Exception e) {
			AMLog.debug("Exception inside unmanage IE Based RBM. Exception: "+ e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	/**
	 * Attaches AlwaysOn availability databases and replicas that have no replica or group parent:
	 * the expected parent is found by name, mapped in AM_PARENTCHILDMAPPER and given RCA links,
	 * while objects whose parent cannot be found are deleted with their children. Runs once under
	 * its flag key.
	 */
	public void updateParentChildMapperForAlwaysOn(){
		ResultSet rs = null;
		ResultSet rcaAlreadyAdded = null;
		ResultSet	rcaRulesAlreadyAdded = null;
		Vector<String> resIDsToRemove=new Vector<String>();
		Map<Integer,Integer> parentChildIDs=new HashMap<Integer,Integer>();
		// Computed before the flag check. nextID starts one below the next relationship id and is
		// raised before each insert, so the first new mapping gets exactly the value
		// getNextRelationshipid returned.
		long nextID=DBUtil.getNextRelationshipid()-1;
		PreparedStatement ps = null;
		if(!DBUtil.hasGlobalConfigValue("updateAlwaysOnParentChildMapper"))
		{

			try{
				PreparedStatement update_stmt = AMConnectionPool.getPreparedStatement("UPDATE  AM_PARENTCHILDMAPPER SET "+ " PARENTID=? where CHILDID=?");
				PreparedStatement insert_stmt = AMConnectionPool.getPreparedStatement("INSERT INTO AM_PARENTCHILDMAPPER (RELATIONSHIPID, PARENTID,CHILDID) values (?,?,?)");
				// The left join keeps only objects of the two types with no mapping to a replica
				// or group parent, shown by aa.RESOURCEID being null.
				String getunMappedAlwaysOnMOs_query = "select distinct mo.RESOURCEID,TYPE,RESOURCENAME,DISPLAYNAME from AM_ManagedObject mo  left join (select distinct pcm.CHILDID as RESOURCEID from AM_PARENTCHILDMAPPER pcm inner join AM_ManagedObject mo1 on mo1.RESOURCEID=pcm.PARENTID where mo1.TYPE in ('MSSQL-AvailabilityReplica','MSSQL-AvailabilityGroup')) aa on mo.RESOURCEID=aa.RESOURCEID where aa.RESOURCEID IS NULL and mo.TYPE in ('MSSQL-AvailabilityDataBase','MSSQL-AvailabilityReplica')";
					rs = AMConnectionPool.executeQueryStmt(getunMappedAlwaysOnMOs_query);
					while (rs.next()) {
						String res_id=String.valueOf(rs.getLong("RESOURCEID"));
						String resourceName=null;
						// The name goes through MSSQLServerUtil.findReplace to turn each backslash
						// into two on PostgreSQL and into four on MySQL; on other databases it is
						// used as read.
						if(DBQueryUtil.isPgsql()) {
							resourceName=MSSQLServerUtil.findReplace(rs.getString("RESOURCENAME"), "\\", "\\\\");
						}else if(DBQueryUtil.isMysql()){
							resourceName=MSSQLServerUtil.findReplace(rs.getString("RESOURCENAME"), "\\", "\\\\\\\\");
						}else {
							resourceName=rs.getString("RESOURCENAME");
						}
						String resourceDispName = "#"+rs.getString("DISPLAYNAME");
						StringBuffer parentResName=new StringBuffer(resourceName);	
						// The parent name is the resource name with its last #DisplayName part cut
						// off: SQL1#AG1#Replica1 with display name Replica1 gives SQL1#AG1. If
						// that suffix is not found, lastIndexOf returns -1, replace throws, and
						// the catch leaves the flag unwritten.
						parentResName.replace(resourceName.lastIndexOf(resourceDispName), resourceName.length(), "");	
						// A replica's parent is an availability group; a database's parent is a
						// replica.
						if("MSSQL-AvailabilityReplica".equals(rs.getString("TYPE"))) {
							ps=AMConnectionPool.getPreparedStatement("SELECT RESOURCEID from AM_ManagedObject where RESOURCENAME =? and TYPE='MSSQL-AvailabilityGroup'");
						}else{
							ps=AMConnectionPool.getPreparedStatement("SELECT RESOURCEID from AM_ManagedObject where RESOURCENAME =? and TYPE='MSSQL-AvailabilityReplica'");
						}
						ps.setString(1, String.valueOf(parentResName));
						// null when no object with that name and type exists; String.valueOf then
						// yields the text null, which is used only in the non-null branch.
						Long parentIDToMapLong=(Long)DBUtil.getSingleDataFromDB(ps);
						String parentIDToMap=String.valueOf(parentIDToMapLong);
						if(parentIDToMapLong != null)
						{
							boolean isParentChildMapped = DBUtil.isParentChildMapped(Long.valueOf(parentIDToMap),Long.valueOf(rs.getLong("RESOURCEID")));
							if(!isParentChildMapped) {
								// A child that already has a mapping row is repointed with an
								// UPDATE; one with none gets a new row with the next relationship
								// id.
								if(DBUtil.isChildAlreadyAdded(rs.getString("RESOURCEID")))
								{
									update_stmt.setInt(1, Integer.parseInt(parentIDToMap));
									update_stmt.setInt(2, rs.getInt("RESOURCEID"));
									update_stmt.addBatch();
								} 
								else
								{
									nextID = nextID+1;            
									insert_stmt.setLong(1, nextID);
									insert_stmt.setInt(2, Integer.parseInt(parentIDToMap));
									insert_stmt.setInt(3, rs.getInt("RESOURCEID"));
									insert_stmt.addBatch();
								}
								// Newly linked pairs are kept by parent id for the RCA inserts
								// below.
								parentChildIDs.put(Integer.parseInt(parentIDToMap), rs.getInt("RESOURCEID"));
							}
						}
						else
						{
							Vector<String> parentIdToremove=new Vector<String>();
							parentIdToremove.add(res_id);
							resIDsToRemove.addAll(DBUtil.getChildMonitors(parentIdToremove));
							resIDsToRemove.add(res_id);
						}
					}
				
				AMConnectionPool.executeBatchandClose(update_stmt);
				AMConnectionPool.executeBatchandClose(insert_stmt);
				PreparedStatement rcaInsert_stmt=AMConnectionPool.getPreparedStatement("insert into AM_RCAMAPPER (PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) values(?,?,?,?)");
				PreparedStatement rcaRuleInsert_stmt=AMConnectionPool.getPreparedStatement("insert into AM_RCARULESMAPPER (RESOURCEID,ATTRIBUTE, ANYCONDITIONVALUE) values (?,?,?)");
				if(!parentChildIDs.isEmpty())
				{
					for(Integer parentID:parentChildIDs.keySet())
					{
						// An RCA link from attribute 71059 of the parent to 71061 of the child,
						// and a rule row with ANYCONDITIONVALUE 1 for the child, are added only
						// when not already present.
						rcaAlreadyAdded = AMConnectionPool.executeQueryStmt("select PARENTRESOURCEID from AM_RCAMAPPER where PARENTRESOURCEID="+parentID+" and PARENT_RESOURCEATTRIBUTEMAPPERID=71059 and CHILDRESOURCEID="+parentChildIDs.get(parentID)+" and CHILD_RESOURCEATTRIBUTEMAPPERID=71061");
						if(!rcaAlreadyAdded.next())
						{
							rcaInsert_stmt.setInt(1, parentID);
							rcaInsert_stmt.setInt(2, 71059);
							rcaInsert_stmt.setInt(3, parentChildIDs.get(parentID));
							rcaInsert_stmt.setInt(4, 71061);
							rcaInsert_stmt.addBatch();
						}
						rcaRulesAlreadyAdded = AMConnectionPool.executeQueryStmt("select ANYCONDITIONVALUE from AM_RCARULESMAPPER where RESOURCEID="+parentChildIDs.get(parentID)+" and ATTRIBUTE=71061");
						if(!rcaRulesAlreadyAdded.next())
						{
							rcaRuleInsert_stmt.setInt(1, parentChildIDs.get(parentID));
							rcaRuleInsert_stmt.setInt(2, 71061);
							rcaRuleInsert_stmt.setInt(3, 1);
							rcaRuleInsert_stmt.addBatch();
						}
					}
				}
				AMConnectionPool.executeBatchandClose(rcaInsert_stmt);
				AMConnectionPool.executeBatchandClose(rcaRuleInsert_stmt);
				// Objects whose expected parent was not found are deleted in one call, together
				// with the children that getChildMonitors returned for them.
				if(resIDsToRemove.size() > 0) {
					DataCollectionControllerUtil.deleteMO("000", resIDsToRemove,true);
				}	
				DBUtil.insertIntoGlobalConfig("updateAlwaysOnParentChildMapper","true");
			} catch (Exception exp) {
				AMLog.debug("AMServicePackFixes14 :: Parentchild mapper is updated for AlwaysOn related MOs . Exception occured :: "+exp.getMessage());
				exp.printStackTrace();
			}finally
			{
				AMConnectionPool.closeResultSet(rs);
				AMConnectionPool.closeResultSet(rcaAlreadyAdded);
				AMConnectionPool.closeResultSet(rcaRulesAlreadyAdded);
				AMConnectionPool.closePreparedStatement(ps);
			}
		}
	}

	/**
	 * Empties AM_CONSECUTIVE_POLLSDATA once. A missing key leads to a truncate and a new true key;
	 * a key present but false also truncates and is set true; a true key does nothing.
	 */
	private void truncateAM_CONSECUTIVE_POLLSDATA() {
		try {
			if(!DBUtil.hasGlobalConfigValue("am.truncate.AM_CONSECUTIVE_POLLSDATA"))
			{
				AMConnectionPool.executeUpdateStmt("TRUNCATE TABLE AM_CONSECUTIVE_POLLSDATA");
				DBUtil.insertIntoGlobalConfig("am.truncate.AM_CONSECUTIVE_POLLSDATA", "true");
			}
			else if(!DBUtil.getGlobalConfigValueasBoolean("am.truncate.AM_CONSECUTIVE_POLLSDATA"))
			{
				AMConnectionPool.executeUpdateStmt("TRUNCATE TABLE AM_CONSECUTIVE_POLLSDATA");
				DBUtil.insertOrUpdateGlobalConfigValue("am.truncate.AM_CONSECUTIVE_POLLSDATA", "true");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14 :: truncateAM_CONSECUTIVE_POLLSDATA :: Exception occurred="+e.getMessage());
		}
	}

	/**
	 * Removes tab 19 from AM_TABS and from every user's tab mapping once, then writes the flag
	 * key.
	 */
	private void deleteStorageTab() {
		try {
			if(!DBUtil.hasGlobalConfigValue("am.delete.storagetab"))
			{
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_TABS WHERE TABID=19");
				AMConnectionPool.executeUpdateStmt("DELETE FROM AM_TABUSERMAPPING WHERE TABID=19");
				DBUtil.insertIntoGlobalConfig("am.delete.storagetab", "true");
			}
		} catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14 : deleteStorageTab :: Exception occurred = "+e.getMessage());
		}
	}
	
	/**
	 * On Windows only, starts the StopAllProcess.ps1 startup script through PowerShell, passing
	 * the script path and the install root; other systems skip the step. The launch does not wait
	 * for the script to finish.
	 */
	private void stopLongRunningProcesses() {
		String osName = System.getProperty("os.name");
		if(osName.startsWith("Windows") || osName.startsWith("windows")) {
			try {
				String psFilePath = "conf"+File.separator+"application"+File.separator+"scripts"+File.separator+"startup"+File.separator+"StopAllProcess.ps1";
				File psFile = new File(psFilePath);
				String psFileAbsPath = psFile.getAbsolutePath();
				// The install root is the absolute path up to where the relative script path
				// begins: for C:\APM\conf\application\scripts\startup\StopAllProcess.ps1 it is
				// C:\APM\ .
				String processKillerScript = ProcessBuilderUtil.POWERSHELL_PATH + " -ExecutionPolicy Bypass -NoLogo -NonInteractive -NoProfile -WindowStyle Hidden \"&{&'"+psFileAbsPath+"' '"+psFileAbsPath.substring(0,psFileAbsPath.indexOf(psFilePath))+"'}\"";
				AMLog.debug("AMServicePackFixes14 :: stopLongRunningProcesses :: Command to execute : "+processKillerScript);
				Process proc = Runtime.getRuntime().exec(processKillerScript);
				// Closing the process's standard input tells the script that no input will arrive
				// on it.
				proc.getOutputStream().close();
			} catch(Exception e) {
				e.printStackTrace();
				AMLog.debug("AMServicePackFixes14 :: stopLongRunningProcesses :: Exceptoion while killing long running process during startup : "+e.getMessage());
			}
		}
	}
	
	/**
	 * Runs on every start with no flag: any session still marked open with LOGOUTTIME 0 gets the
	 * current time as logout time and a restart message key.
	 */
	public static void updateUserSession() {
		try {
			AMConnectionPool.executeUpdateStmt("UPDATE AM_UserSession SET LOGOUTTIME = "+System.currentTimeMillis()+", DETAILS = 'am.webclient.UM.session.logout.restart.msg' WHERE LOGOUTTIME = 0");
		} catch (Exception e) {
			AMLog.debug("AMServicePackFixes14 :: updateUserSession :: Exception while updating the Logout Details of existing users during restart. Error Message: "+e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes hardware child objects whose name occurs more than once under the same parent for
	 * the same child type. Skipped on an admin server.
	 */
	private void deleteDuplicateHwMOs() {
		PreparedStatement ps = null;
		ResultSet rs = null;
		ResultSet rs1 = null;
		if(EnterpriseUtil.isAdminServer()) {
			return;
		}
		try {
			// Groups children of the eight Hw_ types by parent and child name and type; HAVING
			// COUNT greater than 1 keeps only duplicated names.
			String qry="SELECT M.RESOURCEID as PARENT_RESOURCEID,M.RESOURCENAME AS PARENT_RESOURCENAME,M1.RESOURCENAME AS MO_NAME,COUNT(P.CHILDID) AS MO_COUNT,M1.TYPE AS MO_TYPE FROM AM_ManagedObject M JOIN AM_PARENTCHILDMAPPER P ON P.PARENTID=M.RESOURCEID JOIN AM_ManagedObject M1 ON M1.RESOURCEID=P.CHILDID AND M1.TYPE IN ('Hw_Temperature','Hw_PowerSupply','Hw_Fan','Hw_Disk','Hw_Cpu','Hw_Array','Hw_Memorydevice','Hw_Chassis') GROUP BY M.RESOURCENAME,M1.RESOURCENAME,M.TYPE,M1.TYPE,M.RESOURCEID HAVING COUNT(P.CHILDID)>1";
			rs = AMConnectionPool.executeQueryStmt(qry);
			while(rs.next()) {
				AMLog.debug("AMServicePackFixes14 : deleteDuplicateHwMOs :: Query Output for AM_ManagedObject: PARENT_RESOURCEID:"+rs.getString("PARENT_RESOURCEID")+" PARENT_RESOURCENAME:"+rs.getString("PARENT_RESOURCENAME")+" MO_NAME:"+rs.getString("MO_NAME")+" MO_COUNT:"+ rs.getString("MO_COUNT")+" MO_TYPE:"+rs.getString("MO_TYPE"));
				Vector<String> childMOs = new Vector<String>();
				String childMOID="";
				String moName=rs.getString("MO_NAME");
				// For a duplicated name, every object with that RESOURCENAME is collected, of any
				// type and under any parent, and all of them are deleted along with their events
				// and alerts.
				String childMOListQry="SELECT RESOURCEID FROM AM_ManagedObject WHERE RESOURCENAME=?";
				ps=AMConnectionPool.getPreparedStatement(childMOListQry);
				ps.setString(1, moName);
				rs1=ps.executeQuery();
				while(rs1.next()) {
					childMOs.add(String.valueOf(rs1.getLong("RESOURCEID")));
				}
				// Vector.toString gives [101, 102]; cutting off the brackets leaves 101, 102 for
				// the IN lists below.
				childMOID = childMOs.toString();
				childMOID = childMOID.substring(1, childMOID.length()-1);
				String eventDeleteQry = "DELETE FROM Event WHERE SOURCE IN ("+childMOID+")";
				// Each delete query is passed to EnterpriseUtil.addUpdateQueryToFile before it
				// runs against the local database.
				EnterpriseUtil.addUpdateQueryToFile(eventDeleteQry);
				AMConnectionPool.executeUpdateStmt(eventDeleteQry);
				String alertDeleteQry = "DELETE FROM Alert WHERE SOURCE IN ("+childMOID+")";
				EnterpriseUtil.addUpdateQueryToFile(alertDeleteQry);
				AMConnectionPool.executeUpdateStmt(alertDeleteQry);
				DataCollectionControllerUtil.deleteMO("000", childMOs, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14 : deleteDuplicateHwMOs :: Exception occurred = "+e.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closeResultSetandPrepStmt(rs1, ps);
		}
	}
	
	
	/*
	 * pre-defining threshold for MYSQL-DB-server slave io running attribute
	 *                              MYSQL-DB-server slave sql running attribute
	 *                              MYSQL-DB-server last error attribute
	 */
	public void predefinedDefaultThresholdsForMySQLReplAttrs(){
		// Same pattern as predefinedDefaultThresholdsForMySQLGroupReplAttrs for replication
		// attributes 3172, 3173 and 3174 under its own flag key: three consecutive ids from
		// max(ID)+1, profiles cached, linked as predefined thresholds and mapped onto every
		// existing MySQL monitor.
		ResultSet rs = null;
		try{
			if(DBUtil.getGlobalConfigValueasBoolean("MYSQL_REPL_PREDEFINED_THRESHOLDS_ADDED")){
				return;
			}
			int thresholdId = -1;
			int thresholdId1 = -1;
			int thresholdId2 = -1;
			int thresholdId3 = -1;
			if(!EnterpriseUtil.isAdminServer()){
				thresholdId=Integer.parseInt(DBUtil.getSingleDataFromDB("select max(ID) from AM_THRESHOLDCONFIG"));
				thresholdId1=thresholdId+1;
				AMConnectionPool.executeUpdateStmt("insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION" +
						       ",CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,"+
						       "INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY"+
						       ",MIN_CRITICAL_POLLSTOTRY,MIN_WARNING_POLLSTOTRY,MIN_CLEAR_POLLSTOTRY) values "+
						       "("+thresholdId1+",'MySql Replication Slave IO',3,'Preconfig Threshold for Slave IO running', 'QL', -1, "+
						       "'Slave IO is not running', 'QL', -1,'Slave IO is connecting'"+
						       ",'QL',-1,'Slave IO is running',-1,-1,-1,-1,-1,-1)");
				AMCacheHandler.setThresholdProfileinCache(thresholdId1);
				// For slave IO, No is critical, Connecting is warning and Yes is clear.
				AMConnectionPool.executeUpdateStmt("insert into AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values ("+thresholdId1+
						",'No','Connecting','Yes')");
				AMConnectionPool.executeUpdateStmt("insert into AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,RESOURCETYPE,TEMPLATEID) " +
						"values (3172,"+thresholdId1+",'MYSQL-DB-server',"+AttributesDependencyUtil.getExistOrNewTemplateId
						(0l, "MYSQL-DB-server", 3172L)+")");
				
				thresholdId2=thresholdId1+1;
				AMConnectionPool.executeUpdateStmt("insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION" +
									",CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,"+
									"INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY"+
									",MIN_CRITICAL_POLLSTOTRY,MIN_WARNING_POLLSTOTRY,MIN_CLEAR_POLLSTOTRY) values"+
									"("+thresholdId2+",'MySql Replication Slave SQL',3,'Preconfig Threshold for Slave SQL running', 'QL', -1, "+
									"'Slave SQL is not running', 'QL', -1,''"+
									",'QL',-1,'Slave SQL is running',-1,-1,-1,-1,-1,-1)");
				AMCacheHandler.setThresholdProfileinCache(thresholdId2);
				AMConnectionPool.executeUpdateStmt("insert into AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values" +
									"("+thresholdId2+",'No','-','Yes')");
				AMConnectionPool.executeUpdateStmt("insert into AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,RESOURCETYPE,TEMPLATEID) " +
									"values (3173,"+thresholdId2+",'MYSQL-DB-server',"+AttributesDependencyUtil.getExistOrNewTemplateId
									(0l, "MYSQL-DB-server", 3173L)+")");
				
				thresholdId3=thresholdId2+1;
				// The last-error profile uses the NQ condition for critical where the other
				// profiles use QL, and its state lists put No Errors in both the critical and
				// clear slots.
				AMConnectionPool.executeUpdateStmt("insert into AM_THRESHOLDCONFIG (ID,NAME,TYPE,DESCRIPTION,CRITICALTHRESHOLDCONDITION" +
									",CRITICALTHRESHOLDVALUE,CRITICALTHRESHOLDMESSAGE,WARNINGTHRESHOLDCONDITION,WARNINGTHRESHOLDVALUE,WARNINGTHRESHOLDMESSAGE,INFOTHRESHOLDCONDITION,"+
									"INFOTHRESHOLDVALUE,INFOTHRESHOLDMESSAGE,CRITICAL_POLLSTOTRY,WARNING_POLLSTOTRY,CLEAR_POLLSTOTRY"+
									",MIN_CRITICAL_POLLSTOTRY,MIN_WARNING_POLLSTOTRY,MIN_CLEAR_POLLSTOTRY) values"+
									"("+thresholdId3+",'MySql Replication Last Error',3,'Preconfig Threshold for Replication Last Error', 'NQ', -1, "+
									"'Errors', 'QL', -1,''"+
									",'QL',-1,'No Errors',-1,-1,-1,-1,-1,-1)");
				AMCacheHandler.setThresholdProfileinCache(thresholdId3);
				AMConnectionPool.executeUpdateStmt("insert into AM_PATTERNMATCHERCONFIG (ID,CRITICALTHRESHOLDVALUE,WARNINGTHRESHOLDVALUE,INFOTHRESHOLDVALUE) values" +
									"("+thresholdId3+",'No Errors','-','No Errors')");
				AMConnectionPool.executeUpdateStmt("insert into AM_PredefinedThreshold (ATTRIBUTEID,THRESHOLDCONFIGURATIONID,RESOURCETYPE,TEMPLATEID) " +
									"values (3174,"+thresholdId3+",'MYSQL-DB-server',"+AttributesDependencyUtil.getExistOrNewTemplateId
									(0l, "MYSQL-DB-server", 3174L)+")");
				int result = AMConnectionPool.executeUpdateStmt("insert into AM_ATTRIBUTETHRESHOLDMAPPER select RESOURCEID, "+3174+", "+thresholdId3 +
									" from AM_ManagedObject where TYPE='MYSQL-DB-server' union select RESOURCEID, "+3173+", "+thresholdId2 +
									" from AM_ManagedObject where TYPE='MYSQL-DB-server' union select RESOURCEID, "+3172+", "+thresholdId1 +" from AM_ManagedObject where TYPE='MYSQL-DB-server'");
				// As in the group replication method, a -1 result skips the cache updates while
				// the flag is still written.
				if(result != -1) {
					rs = AMConnectionPool.executeQueryStmt("select RESOURCEID from AM_ManagedObject where TYPE='MYSQL-DB-server'");
					while(rs.next()) {
						int resID = rs.getInt("RESOURCEID");
						AMCacheHandler.setThresholdconfiguration(resID+"_3172",String.valueOf(thresholdId1));
						AMCacheHandler.setThresholdconfiguration(resID+"_3173",String.valueOf(thresholdId2));
						AMCacheHandler.setThresholdconfiguration(resID+"_3174",String.valueOf(thresholdId3));
						Constants.addThresholdEntry(3172, resID);
						Constants.addThresholdEntry(3173, resID);
						Constants.addThresholdEntry(3174, resID);
					}
				}
			}
			DBUtil.insertIntoGlobalConfig("MYSQL_REPL_PREDEFINED_THRESHOLDS_ADDED", "true");
		}catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMServicePackFixes14 : predefinedDefaultThresholdsForMySQLReplAttrs : Error occur in adding predefined thresholds for mysql monitor replication status attributes : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
	}
}
