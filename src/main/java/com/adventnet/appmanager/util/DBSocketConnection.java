/*
 * Opens a JDBC connection on a separate worker thread and gives up after a bounded wait, so a
 * stalled driver cannot hold the caller indefinitely. connect copies the caller's Properties into
 * fields and derives an authentication type, then starts the inner thread and joins it. The thread
 * reads those same fields to build driver-specific properties, calls Driver.connect, and publishes
 * either the Connection or the caught exception into the shared con field. A responseObtained
 * flag, guarded by the thread object's monitor, decides whether the caller's timeout or the
 * thread's result wins; a Connection that arrives after the timeout is closed by the thread.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.appmanager.util.Krb5Config;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Date;
import java.util.Properties;

public class DBSocketConnection {
	
	String urlName = null;
	String userName = null;
	String passWord = null;
	String driverName = null;
	String servername = null;
	String databaseName = null;
	String instanceName = null;
	boolean migration = false;
	int connectTimeout = 5;
	int connectTimeoutHANA = 20;
	int sessionTimeout = 5;
	int oracleSocketTimeout = 300;
	Object con = null;
	String sslEncryption = null;
	String keyStoreType = null;
	String keyStorePath = null;
	String keyStorePass = null;
	String trustStoreType = null;
	String trustStorePath = null;
	String trustStorePass = null;
	String mssqlKerberosAuth = null;
	String hostInCert = null;
	String hanaDatabaseName = null;
	String useJTDSSSO = null;
	public Exception exception = null;
	boolean publicKeyRetrieval = false;
	boolean multisubnetforMssql = false;
	boolean validateServerCertificate = false;
	String authType = null;
	String callFrom = "";
	String resID = "";
	
	public java.sql.Connection connect(Properties connectProp) throws SQLException {
		// Wait budget in milliseconds, one second longer than four socket timeouts; for example, a
		// socketTimeOut of 10 gives 10*4*1000+1000 = 41000 ms.
		int timeout = Constants.socketTimeOut * 4 * 1000 + 1000;
		urlName = connectProp.getProperty("url");
		userName = connectProp.getProperty("userName");
		passWord = connectProp.getProperty("passWord");
		driverName = connectProp.getProperty("driverName");
		callFrom = connectProp.containsKey("callFrom") ? connectProp.getProperty("callFrom") : "";
		resID = connectProp.containsKey("resID") ? connectProp.getProperty("resID") : "";
		databaseName = connectProp.getProperty("databaseName");
		instanceName = connectProp.getProperty("instanceName");
		connectTimeout = timeout;
		if (connectProp.getProperty("connectTimeout") != null) {
			// Read in seconds and multiplied by 1000 for the HANA driver; a non-numeric value
			// makes parseInt throw before any thread starts.
			connectTimeoutHANA = Integer.parseInt(connectProp.getProperty("connectTimeout"));
		}
		if (connectProp.getProperty("hostnameinCertificate") != null) {
			hostInCert = connectProp.getProperty("hostnameinCertificate");
		}
		hanaDatabaseName = connectProp.getProperty("databaseName");
		// Defaults to 5 when absent and is only used by the DriverSapDB branch, which multiplies
		// it by 60.
		sessionTimeout = Integer.parseInt(connectProp.getProperty("timeout", "5"));
		if (connectProp.getProperty("servername") != null) {
			servername = connectProp.getProperty("servername");
		}
		sslEncryption = connectProp.getProperty("ssl");
		mssqlKerberosAuth = connectProp.getProperty("kerberos");
		useJTDSSSO = connectProp.getProperty("useJtdsSSO");
		// Default is 5*4*socketTimeOut seconds; the Oracle branch multiplies it by 1000 for
		// oracle.jdbc.ReadTimeout.
		oracleSocketTimeout = Integer.parseInt(connectProp.getProperty("oracleSocketTimeout",
				String.valueOf(5 * (4 * Constants.socketTimeOut))));
		try {
			// parseBoolean yields false for null or any text other than a case-insensitive "true".
			migration = Boolean.parseBoolean(connectProp.getProperty("migration"));
		}
		catch (Exception e) {
			migration = false;
		}
		keyStorePath = connectProp.getProperty("javax.net.ssl.keyStore");
		keyStorePass = connectProp.getProperty("javax.net.ssl.keyStorePassword");
		trustStorePath = connectProp.getProperty("javax.net.ssl.trustStore");
		trustStorePass = connectProp.getProperty("javax.net.ssl.trustStorePassword");
		// Key and trust stores share the one type returned here; the Oracle branch passes them
		// only when path and password are also set.
		keyStoreType = FIPSUtil.getKeyStoreType();
		trustStoreType = FIPSUtil.getKeyStoreType();
		// Only the presence of these keys matters, so a value of "false" still turns the option
		// on.
		publicKeyRetrieval = connectProp.containsKey("allowPublicKeyRetrieval");
		multisubnetforMssql = connectProp.containsKey("multiSubnetFailover");
		validateServerCertificate = "true".equalsIgnoreCase(connectProp.getProperty("validateServerCertificate"));
		authType = connectProp.containsKey("authType") ? connectProp.getProperty("authType") : null;
		// Without an explicit authType, the type is inferred from the flags or the URL text, in
		// this order: NativeAuthentication, then Kerberos, then NTLM. urlName must be non-null at
		// this point.
		if (authType == null) {
			if (("true".equalsIgnoreCase(useJTDSSSO)) || (urlName.indexOf("authenticationScheme=NativeAuthentication") != -1)) {
				authType = "NativeAuthentication";
			}
			else if (("true".equalsIgnoreCase(mssqlKerberosAuth)) || (urlName.indexOf("authenticationScheme=JavaKerberos") != -1)) {
				authType = "Kerberos";
			}
			else if (urlName.indexOf("authenticationScheme=NTLM") != -1) {
				authType = "NTLM";
			}
		}
		// All fields above must be set before start, because the thread reads them rather than
		// receiving its own copy.
		dbSoketThread thread = new dbSoketThread();
		thread.setName("DBConnection -" + urlName + "-Time-" + new Date().toString());
		thread.start();
		long startTime = System.currentTimeMillis();
		try {
			// Returns as soon as the thread finishes, or after timeout ms plus one nanosecond at
			// most.
			thread.join(timeout, 1);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (thread.isAlive()) {
				boolean abandonedNow = false;
				// Caller and thread both test and set responseObtained under this monitor, so
				// exactly one of them claims the outcome; if the thread published first, con
				// already holds its result.
				synchronized (thread) {
					if (!thread.responseObtained) {
						thread.responseObtained = true;
						abandonedNow = true;
					}
				}
				if (abandonedNow) {
					AMLog.debug("DBSocketConnection interrupting the thread which is alive more than " + timeout + " ms. for urlname:" + urlName
							+ " with userName::" + userName);
					thread.interrupt();
					// Once the flag is set here, the thread will not overwrite con and will close
					// any Connection it later obtains.
					con = new SQLException("Login timed out");
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// A login timeout against the Microsoft SQL Server driver is retried once with
		// multiSubnetFailover added.
		if (((con instanceof SQLException)) && ("Login timed out".equals(((SQLException)con).getMessage()))) {
			if ((!multisubnetforMssql) && (driverName != null) && (driverName.indexOf("com.microsoft.sqlserver.jdbc.SQLServerDriver") != -1)) {
				AMLog.debug("DBSocketConnection retrying with multiSubnetFailover enabled for urlname:" + urlName + " with userName::" + userName);
				Properties retryProp = new Properties();
				retryProp.putAll(connectProp);
				retryProp.put("multiSubnetFailover", "true");
				// A fresh instance keeps this attempt's fields and con separate. Because retryProp
				// contains multiSubnetFailover, the retry cannot qualify for another retry.
				DBSocketConnection retry = new DBSocketConnection();
				try {
					return retry.connect(retryProp);
				}
				finally {
					// Runs even when the retry throws, so callers of connectWithException still
					// see the retry's stored exception.
					this.exception = retry.exception;
				}
			}
		}
		try {
			thread = null;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// SQLExceptions, whether from the timeout or from the driver, are thrown. A Connection is
		// returned. Other exceptions are kept in exception only for the Oracle and SAP HANA
		// drivers, and every remaining case returns null, including a driver that returned null
		// for an unaccepted URL.
		if (con != null) {
			if ((con instanceof SQLException)) {
				throw ((SQLException)con);
			}
			if ((con instanceof Connection)) {
				return (Connection)con;
			}
			if (((driverName.indexOf("oracle.jdbc.driver.OracleDriver") != -1) || (driverName.indexOf("com.sap.db.jdbc.Driver") != -1))
					&& ((con instanceof Exception))) {
				this.exception = ((Exception)con);
			}
			return null;
		}
		return null;
	}

	/**
	 * Turns the null-with-stored-exception outcome of connect into a thrown exception, so callers
	 * never receive null while a failure is known.
	 */
	public Connection connectWithException(Properties connectProp) throws SQLException, Exception {
		Connection conn = null;
		try {
			conn = connect(connectProp);
		}
		catch (SQLException exception) {
			throw exception;
		}
		catch (Exception e) {
			throw e;
		}
		// exception is set only for non-SQL failures from the Oracle or HANA drivers, or when it
		// is copied back from a retry.
		if ((conn == null) && (exception != null)) {
			throw exception;
		}
		return conn;
	}
	
	/**
	 * Inner class, so run reads the enclosing instance's fields and writes its con field directly.
	 */
	class dbSoketThread extends Thread {
		/**
		 * Read and written only while holding this thread's monitor, by run and by the caller's
		 * timeout check.
		 */
		boolean responseObtained = false;

		dbSoketThread() {
		}

		public void run() {
			Driver d = null;
			try {
				// If loading or instantiating the driver fails, d stays null and the later
				// d.connect throws NullPointerException, which is captured as the result.
				d = (Driver)Class.forName(driverName).newInstance();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			Properties p1 = new Properties();
			// A missing value or the literal "NULL" in any case is sent as an empty string.
			if ((userName == null) || (userName.equalsIgnoreCase("NULL"))) {
				p1.put("user", "");
			}
			else {
				p1.put("user", userName);
			}
			if ((passWord == null) || (passWord.equalsIgnoreCase("NULL"))) {
				p1.put("password", "");
			}
			else {
				p1.put("password", passWord);
			}
			if (servername != null) {
				p1.put("servername", servername);
			}
			// Branches are chosen by substring match on driverName, and only the first match
			// applies. Timeout units differ by driver: some are plain counts, others are
			// multiplied by 1000 into milliseconds.
			if (driverName.indexOf("postgresql") != -1) {
				if (databaseName != null) {
					p1.put("PGDBNAME", databaseName);
				}
				p1.put("loginTimeout", Integer.toString(4 * Constants.socketTimeOut));
				p1.put("connectTimeout", Integer.toString(10 * Constants.socketTimeOut));
				p1.put("socketTimeout", Integer.toString(10 * Constants.socketTimeOut));
				p1.put("ApplicationName", "ApplicationsManager");
			}
			else if (driverName.indexOf("net.sourceforge.jtds.jdbc.Driver") != -1) {
				p1.put("loginTimeout", String.valueOf(4 * Constants.socketTimeOut));
				p1.put("socketTimeout", String.valueOf(10 * Constants.socketTimeOut));
				p1.put("appName", "ApplicationsManager");
				if (instanceName != null) {
					p1.put("instance", instanceName);
				}
				// Native single sign-on strips every credential key before useJtdsSSO is set; the
				// Kerberos path removes user and any blank password.
				if (("NativeAuthentication".equalsIgnoreCase(authType)) || (urlName.indexOf("useJtdsSSO=true") != -1)) {
					p1 = configureGMSAParametersForMSSQL(p1);
					p1.put("useJtdsSSO", "true");
				}
				else if (("Kerberos".equalsIgnoreCase(authType)) || (urlName.indexOf("useKerberos=true") != -1)) {
					p1 = configureKerberosParametersForMSSQL(p1);
					p1.put("useKerberos", "true");
				}
				// A domain= segment in the URL turns on NTLMv2 for jTDS.
				if (urlName.indexOf("domain=") != -1) {
					p1.put("useNTLMv2", "true");
				}
				else {
					p1.put("useNTLMv2", "false");
				}
				// During migration, ssl=request is forced whatever sslEncryption says.
				if (!migration) {
					if ("request".equalsIgnoreCase(sslEncryption)) {
						p1.put("ssl", "request");
					}
				}
				else {
					p1.put("ssl", "request");
				}
				if (multisubnetforMssql) {
					p1.put("multiSubnetFailover", "true");
				}
			}
			else if (driverName.indexOf("com.microsoft.sqlserver.jdbc.SQLServerDriver") != -1) {
				// Copies user into userName before the authentication branches, which may strip
				// both.
				p1.put("userName", p1.getProperty("user"));
				if (databaseName != null) {
					p1.put("databaseName", databaseName);
				}
				if (instanceName != null) {
					p1.put("instanceName", instanceName);
				}
				p1.put("loginTimeout", String.valueOf(4 * Constants.socketTimeOut));
				// socketTimeout is in milliseconds here, while loginTimeout is not multiplied.
				p1.put("socketTimeout", String.valueOf(10 * Constants.socketTimeOut * 1000));
				p1.put("applicationName", "ApplicationsManager");
				p1.put("sendStringParametersAsUnicode", "true");
				p1.put("queryTimeout", DBUtil.getServerConfigValue("am.query.timeout"));
				if ("NativeAuthentication".equalsIgnoreCase(authType)) {
					p1 = configureGMSAParametersForMSSQL(p1);
					p1.put("integratedSecurity", "true");
					p1.put("authenticationScheme", "NativeAuthentication");
				}
				else if ("Kerberos".equalsIgnoreCase(authType)) {
					p1 = configureKerberosParametersForMSSQL(p1);
					p1.put("integratedSecurity", "true");
					p1.put("authenticationScheme", "JavaKerberos");
				}
				else if ((urlName.indexOf("domain=") != -1) || ("NTLM".equalsIgnoreCase(authType))) {
					p1.put("integratedSecurity", "true");
					p1.put("authenticationScheme", "NTLM");
				}
				else {
					p1.put("integratedSecurity", "false");
				}
				// For this driver only the value "request" enables encryption, whereas the DB2,
				// MySQL and HANA branches test for "true".
				if ("request".equalsIgnoreCase(sslEncryption)) {
					p1.put("encrypt", "true");
				}
				else {
					p1.put("encrypt", "false");
				}
				// When validation is on, the server certificate is checked against the application
				// trust store; otherwise any server certificate is accepted.
				if (validateServerCertificate) {
					p1.put("trustServerCertificate", "false");
					p1.put("trustStore", Constants.APM_TRUSTSTORE_PATH);
					p1.put("trustStorePassword", AMSecurityUtil.getAPMTrustStorePassword());
					p1.put("trustStoreType", FIPSUtil.getKeyStoreType());
				}
				else {
					p1.put("trustServerCertificate", "true");
				}
				if (multisubnetforMssql) {
					p1.put("multiSubnetFailover", "true");
				}
			}
			else if (driverName.indexOf("com.ibm.db2.jcc.DB2Driver") != -1) {
				// These two timeouts are stored as Integer objects rather than strings, unlike
				// most entries in other branches.
				p1.put("connectionTimeout", 4 * Constants.socketTimeOut);
				p1.put("commandTimeout", 10 * Constants.socketTimeOut);
				if ("true".equalsIgnoreCase(sslEncryption)) {
					p1.put("sslConnection", "true");
					p1.put("sslTrustStoreLocation", Constants.APM_TRUSTSTORE_PATH);
					p1.put("sslTrustStorePassword", AMSecurityUtil.getAPMTrustStorePassword());
					p1.put("sslTrustStoreType", FIPSUtil.getKeyStoreType());
					p1.put("sslClientHostnameValidation", "OFF");
					AMLog.info("[DBSocketConnection.java : connect] - SSL authentication for DB2 Server with url" + urlName);
				}
			}
			else if (driverName.indexOf("oracle.jdbc.driver.OracleDriver") != -1) {
				// OraclePDB callers are governed by their own config key, and all other callers by
				// am.oracle.disableOOB.
				if ("OraclePDB".equalsIgnoreCase(callFrom)) {
					if (DBUtil.getServerConfigValueasBoolean("am.oraclepdb.disableOOB")) {
						p1.put("oracle.net.disableOob", "true");
					}
				}
				else if (DBUtil.getServerConfigValueasBoolean("am.oracle.disableOOB")) {
					p1.put("oracle.net.disableOob", "true");
				}
				// Sets a session program label with the resource ID appended; QueryMonitor callers
				// get no label.
				if ((!"QueryMonitor".equalsIgnoreCase(callFrom)) && (!"OraclePDB".equalsIgnoreCase(callFrom))) {
					p1.put("v$session.program", "ApplicationsManager_OracleDB_" + resID);
				}
				else if ("OraclePDB".equalsIgnoreCase(callFrom)) {
					p1.put("v$session.program", "ApplicationsManager_OraclePDB_" + resID);
				}
				p1.put("loginTimeout", 4 * Constants.socketTimeOut);
				p1.put("oracle.jdbc.ReadTimeout", String.valueOf(oracleSocketTimeout * 1000));
				// SSL store settings are passed only when type, path and password are all present.
				if ((trustStoreType != null) && (trustStorePath != null) && (trustStorePass != null)) {
					p1.put("javax.net.ssl.trustStoreType", trustStoreType);
					p1.put("javax.net.ssl.trustStore", trustStorePath);
					p1.put("javax.net.ssl.trustStorePassword", trustStorePass);
				}
				if ((keyStoreType != null) && (keyStorePath != null) && (keyStorePass != null)) {
					p1.put("javax.net.ssl.keyStoreType", keyStoreType);
					p1.put("javax.net.ssl.keyStore", keyStorePath);
					p1.put("javax.net.ssl.keyStorePassword", keyStorePass);
				}
			}
			else if ((driverName.indexOf("org.gjt.mm.mysql.Driver") != -1) || (driverName.indexOf("com.mysql.cj.jdbc.Driver") != -1) || (driverName.indexOf("org.mariadb.jdbc.Driver") != -1)) {
				p1.put("connectTimeout", String.valueOf(4 * Constants.socketTimeOut * 1000));
				p1.put("socketTimeout", String.valueOf(4 * Constants.socketTimeOut * 1000));
				// Only MariaDB receives the database name as a property.
				if ((driverName.indexOf("org.mariadb.jdbc.Driver") != -1) && (databaseName != null)) {
					p1.put("database", databaseName);
				}
				if ("true".equalsIgnoreCase(sslEncryption)) {
					p1.put("verifyServerCertificate", "true");
					p1.put("requireSSL", "true");
					p1.put("sslMode", "VERIFY_CA");
					// MariaDB gets only the cache option. The two MySQL drivers instead get trust
					// and client key store URLs, both pointing at the same application trust store
					// file.
					if ((driverName.indexOf("org.gjt.mm.mysql.Driver") == -1) && (driverName.indexOf("com.mysql.cj.jdbc.Driver") == -1)) {
						p1.put("disableSslContextCache", "true");
					}
					else {
						p1.put("useSSL", "true");
						p1.put("trustCertificateKeyStoreUrl", "file:" + Constants.APM_TRUSTSTORE_PATH);
						p1.put("trustCertificateKeyStorePassword", AMSecurityUtil.getAPMTrustStorePassword());
						p1.put("clientCertificateKeyStoreUrl", "file:" + Constants.APM_TRUSTSTORE_PATH);
						p1.put("clientCertificateKeyStorePassword", AMSecurityUtil.getAPMTrustStorePassword());
					}
					AMLog.info("[DBSocketConnection.java : connect] - Force authentication for MySQL Server with url" + urlName);
				}
				else {
					p1.put("useSSL", "false");
					// Public key retrieval is allowed only on the non-SSL path.
					if (publicKeyRetrieval) {
						p1.put("allowPublicKeyRetrieval", "true");
					}
					AMLog.info("[DBSocketConnection.java : connect] - non-SSL authentication for MySQL Server with url" + urlName);
				}
			}
			else if (driverName.indexOf("DriverSapDB") != -1) {
				p1.put("connectiontimeout", 4 * Constants.socketTimeOut * 1000);
				// With the default sessionTimeout of 5, this sends 300.
				p1.put("timeout", sessionTimeout * 60);
			}
			else if (driverName.indexOf("com.sap.db.jdbc.Driver") != -1) {
				// With the default of 20 seconds, this sends 20000 ms.
				p1.put("connectTimeout", connectTimeoutHANA * 1000);
				if (hanaDatabaseName != null) {
					p1.put("databaseName", hanaDatabaseName);
				}
				if ("true".equalsIgnoreCase(sslEncryption)) {
					p1.put("encrypt", "TRUE");
					p1.put("validateCertificate", "TRUE");
					p1.put("keyStore", Constants.APM_TRUSTSTORE_PATH);
					p1.put("keyStorePassword", AMSecurityUtil.getAPMTrustStorePassword());
					p1.put("trustStore", Constants.APM_TRUSTSTORE_PATH);
					p1.put("trustStorePassword", AMSecurityUtil.getAPMTrustStorePassword());
					// The expected certificate host name is sent only when SecurityUtil.isValid
					// accepts it.
					if (SecurityUtil.isValid(hostInCert)) {
						p1.put("hostNameinCertificate", hostInCert);
					}
					AMLog.info("[DBSocketConnection.java : connect] - SSL authentication for SAP HANA with url" + urlName);
				}
			}
			// A separate if, not part of the chain above, so it adds to whatever any earlier
			// branch set.
			if (driverName.indexOf("sybase") != -1) {
				if ((urlName.contains("jdbc:jtds:sybase")) && (databaseName != null)) {
					p1.put("databaseName", databaseName);//jdbc:jtds:sybase//hostname[:port]/databaseName
				}
				p1.setProperty("ENCRYPT_PASSWORD", "true");
				p1.setProperty("JCE_PROVIDER_CLASS", "org.bouncycastle.jce.provider.BouncyCastleProvider");
			}
			Object result;
			try {
				// Any exception, including the NullPointerException from a missing driver, becomes
				// the result instead of escaping the thread.
				result = d.connect(urlName, p1);
			}
			catch (Exception e) {
				result = e;
			}
			// If the caller has not timed out yet, the result is published and the thread ends.
			synchronized (this) {
				if (!responseObtained) {
					responseObtained = true;
					con = result;
					return;
				}
			}
			// The caller has already returned a timeout, so a late Connection is closed here
			// because nothing else holds it; close failures are only printed.
			if ((result instanceof Connection)) {
				AMLog.debug("DBSocketConnection closing the connection opened by the abandoned thread for urlname:" + urlName);
				try {
					((Connection)result).close();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Drops user and a blank password, and sets JVM-wide system properties that affect every
	 * Kerberos login in the process, not just this connection.
	 */
	public Properties configureKerberosParametersForMSSQL(Properties p1) {
		p1.remove("user");
		if(p1.getProperty("password") != null && p1.getProperty("password").trim().isEmpty())
		{
			p1.remove("password");
		}
		String home = System.getProperty("user.dir");
		String filePath = home + File.separator + "conf"+ File.separator+"KerberosConfigurations"+ File.separator+"MSSQL";
		System.setProperty("java.security.krb5.conf", Krb5Config.KRB5_CONFIG_FILE_PATH);
		System.setProperty("javax.security.auth.useSubjectCredsOnly", "false");
		return p1;
	}
	
	/**
	 * Removes both spellings of the user and password keys, so no explicit credentials reach the
	 * driver.
	 */
	public Properties configureGMSAParametersForMSSQL(Properties p1) {
		if(p1.containsKey("user")) {
			p1.remove("user");
		}
		if(p1.containsKey("userName")) {
			p1.remove("userName");
		}
		if(p1.containsKey("password")) {
			p1.remove("password");
		}
		if(p1.containsKey("passWord")) {
			p1.remove("passWord");
		}
		return p1;
	}
}
