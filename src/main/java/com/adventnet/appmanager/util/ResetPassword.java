/*
 * Command-line tool that sets the admin account's password to its first argument. init reads
 * server settings from AMServer.properties into static fields; updatePassword then refuses plugin
 * and FIPS setups, opens the database (starting it if needed), writes a bcrypt hash to
 * AM_UserPasswordTable, changes the password in the security tables through
 * AuthorizationAdminImpl, and adds a history row and an audit row. The static fields carry state
 * between these calls, so init must run before updatePassword.
 */
package com.adventnet.appmanager.util;

import java.io.File;
import java.io.FileInputStream;
import java.rmi.server.UnicastRemoteObject;
import java.util.Properties;

import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.util.DBParamsParser;
import com.adventnet.security.authorization.AuthorizationAdminImpl;
import com.adventnet.security.authorization.RelationalAuthObject;

import org.mindrot.jbcrypt.BCrypt;

public class ResetPassword {

	/**
	 * These defaults stay in force when AMServer.properties is missing or empty: no plugin or FIPS
	 * check blocks the reset, and the audit ID base stays 10000000.
	 */
	private static String dbType = "";
	private static String productHome = "";
	private static String confDir = "";
	private static String password = "admin";
	private static boolean isPlugin = false;
	private static boolean isBuildRunning = false;
	private static boolean isFIPSEnabled = false;
	private static Long startResIDRange = 10000000L;
	private static CustomDBConnectionUtil dbConn = null;

	public static void main(String[] args) throws Exception
	{
		try
		{
			if(args.length < 1)
			{
				System.out.println("\n*******************************************************************************************");
				System.out.println("Minimum of One Argument as to be passed.");
				System.out.println("Usage : ResetPassword <Super_Admin_Password>");
				System.out.println("*******************************************************************************************");
				System.exit(1);
			}
			else
			{
				init(args[0]);
				updatePassword();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private static void init(String newPassword)
	{
		try
		{
			if (System.getProperty("webnms.rootdir") == null) {
				// run from the working folder with no root given: the working folder, as SupportZipUtil takes it
				System.setProperty("webnms.rootdir", ".." + File.separator + "working");
			}
			productHome = System.getProperty("webnms.rootdir");
			confDir = productHome + File.separator + "conf";
			password = newPassword;
			Properties serverProps = new Properties();
			// Properties come from productHome/../conf, while confDir, used for the database
			// connection, is productHome/conf.
			File serverPropertiesFile = new File(productHome + File.separator +".."+File.separator+ "conf"+File.separator+"AMServer.properties");
			if(serverPropertiesFile.exists()){
				serverProps.load(new FileInputStream(serverPropertiesFile));
			}
			if(serverProps != null && !serverProps.isEmpty()){
				dbType = serverProps.getProperty("am.dbserver.type");
				String serverType = serverProps.getProperty("am.server.type", "AAM");
				isPlugin = "PlugIn".equalsIgnoreCase(serverProps.getProperty("am.edition.type", "NA"));
				isFIPSEnabled = "true".equals(serverProps.getProperty("am.fips.isEnabled", "false"));
				// Sets the base used when the audit table is empty: 0 for type AAM, else the
				// configured range times 5 minus 1, e.g. 10000000 gives 49999999.
				if("AAM".equals(serverType)) {
					startResIDRange = 0L; 
				 }else {
					 startResIDRange = Long.valueOf(serverProps.getProperty("am.server.startresidrange", String.valueOf(startResIDRange)));
					 startResIDRange = (startResIDRange * 5L) - 1L;
			 }
		}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private static void updatePassword()
	{
		try
		{
			if(isPlugin) {
				System.out.println("Reset Password is not allowed for this setup.");
				return;
			}
			if(isFIPSEnabled) {
				System.out.println("Reset Password is not allowed for FIPS enabled setup. Please contact our Support team for further assistance");
				return;
			}
			getDBConection();
			// The salt is carried inside the bcrypt hash, which is why SALT is set to null.
			String hashedPassword = BCrypt.hashpw(password, BCrypt.gensalt());
			String query = "UPDATE AM_UserPasswordTable SET PASSWORD='" + hashedPassword + "',ALGORITHM='bcrypt',SALT=null WHERE USERNAME='admin'";
			dbConn.executeUpdateStmt(query);
			// The web client's sign-in checks the security tables: the password is changed there as
			// the user administration changes it (UserPasswordTable and conf/securitydbData.xml,
			// which each start loads into it).
			DBParamsParser params = DBParamsParser.getInstance(new File(confDir, "database_params.conf"));
			AuthorizationAdminImpl authAdmin = new AuthorizationAdminImpl();
			authAdmin.setSecurityConfPath(productHome);
			RelationalAPI relapi = new RelationalAPI(params.getURL(), params.getUserName(), params.getPassword(), params.getDriverName(), false);
			// The database product name is read from a live JDBC connection of the RelationalAPI
			// before init.
			RelationalAuthObject.databaseName = relapi.getConnection().getMetaData().getDatabaseProductName();
			authAdmin.init(relapi);
			authAdmin.changePassword("admin", password);
			UnicastRemoteObject.unexportObject(authAdmin, true);
				long passwordUpdateTime = System.currentTimeMillis();
                query = "INSERT INTO AM_UserPasswordHistory(USERID,PASSWORD,TIME) VALUES(1,'"+hashedPassword+"',"+passwordUpdateTime+")";
           		dbConn.executeUpdateStmt(query);

			// The audit table is chosen by the stored count, e.g. 3 gives AM_AUDIT_CHANGES_3.
			long auditTableCount =	dbConn.getCountValue("SELECT VALUE FROM AM_GLOBALCONFIG WHERE NAME='audit.changes.tablecount'");
			String auditTableName = "AM_AUDIT_CHANGES_"+auditTableCount;
			StringBuffer str = new StringBuffer();
			// max is an aggregate with no GROUP BY, so the SELECT yields exactly one row even on
			// an empty table; the new ID is the highest existing ID plus 1, or the base plus 1
			// when the table is empty.
			str.append("INSERT INTO ").append(auditTableName).append(" SELECT (COALESCE(max(AUDITID), "+ startResIDRange +")+1), '-', 'Localhost', '243', '1', 'am.webclient.admin.userconfig.script.updatePwd.audit', '',");
			str.append(passwordUpdateTime).append(" FROM ").append(auditTableName);
			dbConn.executeUpdateStmt(str.toString());


			System.out.println("Super Administrator account password updated successfully.");
		}
		catch (Exception e) {
			System.err.println("Unable to update password for Super Administrator account.");
			e.printStackTrace();
		}
		finally {
			// The database is stopped only if this run started it and it is not MSSQL; a database
			// that was already running is left up.
			if(dbConn != null && dbConn.getConnectionStatus()) {
				if(!isBuildRunning && !("mssql".equals(dbType))) {
					dbConn.stopDB(productHome, false);
				}
				dbConn.closeConnection();
			}
		}
	}

	public static boolean getDBConection() throws Exception{
		// An existing live connection sets isBuildRunning so the finally block in updatePassword
		// leaves the database running; otherwise the database is started and the instance fetched
		// again. A failed start throws, which updatePassword reports as a failure.
		dbConn = CustomDBConnectionUtil.getInstance(confDir, 2);
				if(dbConn.getConnectionStatus()){
					isBuildRunning = true;
				}
				else {
					boolean isDBStarted = dbConn.startDB(productHome, false);
					if(!isDBStarted){
						System.out.println("ResetPassword :: Password reset for Super Administrator account is failed :: Database is not running. Unable to Start/make connection with the database. Hence terminating process.");
						throw new Exception();
					}
					dbConn = CustomDBConnectionUtil.getInstance(confDir, 2);
				}
				return dbConn.getConnectionStatus();
	}

}
