/*
 * Runs a one-off command-line check of whether a SQL Server connection authenticates with
 * Kerberos. It reads positional arguments, probes the host and port with MSSQL discovery and
 * prints the timing. It then builds a JDBC URL and driver properties for Kerberos, with optional
 * TLS and certificate validation against the APM truststore. After connecting it asks the server
 * how its own session authenticated and prints success or an NTLM fallback notice; any error is
 * printed and logged, and the result set and connection are closed in finally.
 */
package com.adventnet.appmanager.server.mssql.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBSocketConnection;
import com.adventnet.appmanager.util.FIPSUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.nms.appln.mssql.discovery.server.MssqlDiscovery;
import com.adventnet.nms.applnfw.discovery.server.model.DiscoveryInfo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

public class MSSQLKerberosAuthenticationTest {
	
	public static void getKerberosConnection(String[] args){
		// Arguments run host, port, auth type, password, then optional instance, TLS flag,
		// validate flag and keystore password; index 2 is not read here, and fewer than four
		// arguments throw before the try is reached.
		String hostName = args[0];
		String port = args[1];
		String password = args[3];
		String instanceName = null;
		boolean sslEncryption = false;
		boolean validateServerCertificate = false;
		String apmKeystorePassword = null;
		
		if (args.length >= 5) {
			instanceName = args[4];
		}
		if (args.length >= 6) {
			// Any value other than "true", in any letter case, leaves the flag off.
			sslEncryption = "true".equalsIgnoreCase(args[5]);
		}
		if (args.length >= 7) {
			validateServerCertificate = "true".equalsIgnoreCase(args[6]);
			if (validateServerCertificate) {
				if (args.length < 8) {
					StartUtil.printStr("APM Keystore password is required when ValidateServerCertificate is true. This can be found under Settings -> Manage Certificates -> List Certificates -> Keystore Password (apm.keystore)");
					StartUtil.printStr("Usage: MSSQLDebug host port Kerberos password [instanceName] [sslEncryption] [validateServerCertificate] [apmKeystorePassword]");
					// Exits the JVM with status 0 when certificate validation is requested without
					// a keystore password.
					System.exit(0);
				}
				apmKeystorePassword = args[7];
			}
		}
		
		String connectionUrl = null;
		
		Connection con = null;
		ResultSet rs = null;
		try {
			long responseTime = System.currentTimeMillis();
			// Parsing inside the try sends a non-numeric port to the catch, where it is reported
			// while the URL is still null.
			Integer.parseInt(port);
			 DiscoveryInfo discInfo = new DiscoveryInfo();
			 discInfo.setTargetAddress(hostName);
			 discInfo.setPortNo(Integer.parseInt(port));
			 MssqlDiscovery mssql = new MssqlDiscovery();
			 
			 long start = System.currentTimeMillis();
			 // The probe result is only printed; the Kerberos connection is attempted whether
			 // discovery succeeds or fails.
			 if(mssql.checkResourceType(discInfo, Constants.socketTimeOut)){
				 //Discovery for database using hostname <server ip>and port no <server port no>successful after <milliseconds> millisecond
				  System.out.println(" Discovery for database using hostname "+hostName+" and port number "+port+" successfull after "+(System.currentTimeMillis()-start)+ " ms \n");
			  }else{
				  System.out.println(" Discovery for database using hostname "+hostName+" and port number "+port+" failed after "+(System.currentTimeMillis()-start)+ " ms \n");
			  }
			 
			 connectionUrl = "jdbc:sqlserver://" + hostName + ":"+port+";databaseName=master;"+"sendStringParametersAsUnicode=true;"+"applicationName=ApplicationsManager;";
			 if(instanceName != null){
				 connectionUrl = "jdbc:sqlserver://" + hostName+"\\"+instanceName + ":"+port+";databaseName=master;"+"sendStringParametersAsUnicode=true;"+"applicationName=ApplicationsManager;";
			 }
			 Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
			 Properties dbConProp = new Properties();
			 // Integrated security with the JavaKerberos scheme makes the driver log in with a
			 // Kerberos ticket rather than a SQL login.
			 dbConProp.put("integratedSecurity", "true");
			 dbConProp.put("authenticationScheme", "JavaKerberos");
			 dbConProp.put("password", password);
			 if (sslEncryption) {
				 dbConProp.put("encrypt", "true");
			 } else {
				 dbConProp.put("encrypt", "false");
			 }
			 if (validateServerCertificate) {
				 // With trustServerCertificate false the driver checks the server certificate
				 // against the APM truststore; the else branch accepts any server certificate.
				 dbConProp.put("trustServerCertificate", "false");
				 dbConProp.put("trustStore", Constants.APM_TRUSTSTORE_PATH);
				 dbConProp.put("trustStorePassword", apmKeystorePassword);
				 dbConProp.put("trustStoreType",FIPSUtil.getKeyStoreType());
			 } else {
				 dbConProp.put("trustServerCertificate", "true");
			 }
			 
			 DBSocketConnection dbCon = new DBSocketConnection();
			 // The returned Properties replaces the local one, so the connection uses whatever
			 // Kerberos settings this call adds.
			 dbConProp = dbCon.configureKerberosParametersForMSSQL(dbConProp);
			 con = DriverManager.getConnection(connectionUrl,dbConProp);
			 
			 Statement st = con.createStatement();
			 // @@spid is this session's ID, so the returned row describes how this very connection
			 // authenticated.
			 rs = st.executeQuery("select auth_scheme from sys.dm_exec_connections where session_id=@@spid");
			 
			 if(rs.next()){
			 		// Any other scheme, such as NTLM, means the login succeeded without Kerberos;
			 		// if the query returns no row, nothing is printed.
			 		if(rs.getString("auth_scheme").equalsIgnoreCase("KERBEROS")){
			 			System.out.println("Connection successfully established via Kerberos using the url-> "+ connectionUrl+ " and port "+port + " after "+(System.currentTimeMillis()-responseTime) + " ms \n");
			 		}else{
			 			System.out.println("Connection failed via Kerberos using the url-> "+ connectionUrl + " and port "+ port +" \n But Connection via NTLM is Successful after "+(System.currentTimeMillis()-responseTime) + " ms \n");	
			 			System.out.println("For further help about Kerberos authentication please check if you have performed the prerequisites steps given in the below link.");
			 			System.out.println("https://support.example/portal/kb/articles/enabling-kerberos-authentication-for-sql-server-in-applications-manager");
			 		}
			 } 
		}catch(Exception e){
			System.out.println("Error while establishing connection using the url-> "+ connectionUrl+ " and port "+port + "\n ERROR : "+ e.getMessage());
			System.out.println("For further help about Kerberos authentication please check if you have performed the prerequisites steps given in the below link.");
 			System.out.println("https://support.example/portal/kb/articles/enabling-kerberos-authentication-for-sql-server-in-applications-manager");
			AMLog.logMsSQLMonitorError("MSSQL::MSSQLKerberosAuthenticationTest::getKerberosConnection()::",e);
			}finally{
				// Each close has its own try, so a failure closing the result set still lets the
				// connection close.
				try{
					if(rs != null){
						rs.close();
					}
				}catch(Exception e){
					AMLog.logMsSQLMonitorError("MSSQL::MSSQLKerberosAuthenticationTest::getKerberosConnection()::",e);
				}
				try{	
					if(con != null){
						con.close();
					}
				}catch(Exception e){
					AMLog.logMsSQLMonitorError("MSSQL::MSSQLKerberosAuthenticationTest::getKerberosConnection()::",e);
				}
				
			}
	  }

	}
