/*
 * Opens a JDBC connection to a Dameng database server and reports the outcome as a Properties
 * object. getDamengDBConnection builds the URL and credentials and calls getDBConnection, retrying
 * once after 10 seconds for an existing resource when the dbAvailabilityCheck global setting is
 * on. It then either hands the open connection back or closes it through setAndCloseConnection.
 * getDBConnection times the connect, probes select access for new or edited resources, and leaves
 * status, message and availability in instance fields that the caller copies into its result.
 */
package com.calvodex.appmanager.dameng;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBServersCommonUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;

import dm.jdbc.driver.DMException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

	/**
	 * This Class will Make Connection with Dameng DB Server 
	 * 
	 */
	
	public class DamengDBConnectionUtil 
	{
		/**
		 * These fields carry status from getDBConnection back to getDamengDBConnection, which
		 * resets them at the start of each call, so they hold only the latest call's outcome.
		 */
		private Long resourceId = 0L;
		private Long connectionTime = 0L;
		private String hostName = null; 
		private String userName = null; 
		private Integer port, availability;
		private String connectionURL = null;
		
		private String authMessage = null;
		private String authentication = "failed";
		
	
	/**
	 * Expects HostName, Port, UserName and Password, with optional resourceid, timeout in seconds,
	 * FromEditMonitor and Call; the result holds authMsg, authentication, connectionTime and
	 * availability, plus any kept Connection.
	 */
	public Properties getDamengDBConnection(Properties props)
	{
		Connection con = null;
		connectionTime = 0L;
		authentication = "failed";
		authMessage = "am.vm.discovery.errormsg.authpassed";
		resourceId = Long.parseLong(props.getProperty("resourceid", "0"));
		availability = Integer.parseInt("0");
		Properties toReturn = new Properties();
		Properties dbConProp = new Properties();
		boolean fromEditMonitor = Boolean.valueOf(props.getProperty("FromEditMonitor", "false"));
		
		try 
		{	
			// Properties rejects null values, so a missing HostName, Port, UserName or Password
			// throws here; the outer catch logs it and the defaults set above are returned without
			// a connection.
			dbConProp.setProperty("HostName", props.getProperty("HostName"));
			dbConProp.setProperty("DBHost", props.getProperty("HostName"));
			dbConProp.setProperty("Port", props.getProperty("Port"));
			dbConProp.setProperty("UserName", props.getProperty("UserName"));
			dbConProp.setProperty("Password", props.getProperty("Password"));
			dbConProp.setProperty("FromEditMonitor", props.getProperty("FromEditMonitor", "false"));
			
			// Zero or negative falls back to 40 seconds. Example: "15" gives connectTimeout=15000
			// and "0" gives 40000; a non-numeric value throws and ends in the outer catch.
			long timeout = Integer.parseInt(props.getProperty("timeout", "40"));
			if (timeout <= 0) {
				timeout = 40;
			}
			timeout = timeout * 1000;
			
			connectionURL = "jdbc:dm://" + props.getProperty("HostName") + ":" + props.getProperty("Port") + "?connectTimeout=" +timeout;
			
			AMLog.debug("DamengDBConnectionUtil :: getDamengConnection() :: ResourceID: "+ resourceId  +" :: HostName: "+ hostName + " :: Port: "+ port + " :: UserName: "+ userName +" :: Going to make connection for the above Dameng DB Server.");
			AMLog.info("DamengDBConnectionUtil :: getDamengConnection() :: ResourceID : "+ resourceId +" :: Going to make connection for the Dameng DB Server with the URL : "+ connectionURL);
			try 
			{
				con = getDBConnection(dbConProp);
			} 
			catch(Exception ex) 
			{
				ex.printStackTrace();
				con = null;
				String dbConError = ex.getMessage();
				AMLog.debug("DamengDBConnectionUtil :: getDamengConnection() :: ResourceID:"+resourceId+" :: HostName:" +hostName+ " :: Exception occured while making connection with Dameng DB Server. Error Message: "+dbConError);
				
				// Requests without a positive resourceid, or with the global setting off, fail on
				// the first error.
				if(resourceId > 0 && DBUtil.getGlobalConfigValueasBoolean("dbAvailabilityCheck")) {

				try {
					AMLog.debug("DamengDBConnectionUtil :: getDamengConnection() :: ResourceID:"+resourceId+" :: HostName:" +hostName+ " :: Exception occured while making connection with Dameng DB Server at First, so going to make connection again after 10 sec.");
					
					Thread.sleep(10 * 1000);
					con = getDBConnection(dbConProp);
					
				} catch (Exception ee) {
					con = null;
					dbConError = ee.getMessage();
					AMLog.debug("DamengDBConnectionUtil :: getDamengConnection() :: ResourceID:"+resourceId+" :: HostName:" +hostName+ " :: Exception occured while making connection with Dameng DB Server at Second Time. Error Messsage: "+dbConError);
				} finally {
					// A "QueryMonitor" call keeps any successful connection for the caller to use
					// and close; other calls go through setAndCloseConnection.
					if ("QueryMonitor".equals(props.getProperty("Call"))) {
						if (con != null) {
						toReturn.put("Connection", con);
						}
					} else {
						toReturn = setAndCloseConnection(toReturn,con,fromEditMonitor);
					}
				}
				}
			} finally {
				if ("QueryMonitor".equals(props.getProperty("Call"))) {
					if (con != null) {
					toReturn.put("Connection", con);
					}
				} else {
					toReturn = setAndCloseConnection(toReturn,con,fromEditMonitor);
				}
			}
		}catch (Exception e) 
		{
			AMLog.debug("DamengDBConnectionUtil :: getDamengConnection() :: ResourceID:"+resourceId+" :: HostName:" +hostName+ " :: Exception occured while making connection with Dameng DB Server. Error Message: "+e.getMessage());
			e.printStackTrace();
		}
		toReturn.setProperty("authMsg", authMessage);
		toReturn.setProperty("authentication", authentication);
		toReturn.setProperty("connectionTime", String.valueOf(connectionTime));
		toReturn.setProperty("availability", String.valueOf(availability));
		
		return toReturn;
	}
		
		/**
		 * Keeps the connection in the result for an existing resource outside the edit-monitor
		 * flow, subject to the contains check; otherwise a non-null connection is closed here.
		 * Close errors are only printed.
		 */
		private Properties setAndCloseConnection(Properties toReturn, Connection con, boolean fromEditMonitor)
		{
			try {
				if (resourceId > 0 && con != null && !toReturn.contains("Connection") && !fromEditMonitor) {
					toReturn.put("Connection", con);
				} else if (con != null) {
					con.close();
					}
			} catch (Exception e) {
					e.printStackTrace();
					con = null;
			}
			return toReturn;
		}
		
		/**
		 * Returns an open connection or throws; before throwing it sets authMessage, for some
		 * errors availability too, and closes any connection already opened.
		 */
		private Connection getDBConnection(Properties dbConProp) throws Exception
		{

			Connection con = null;
			ResultSet selectQryPermRs = null;
			Statement stmt = null;

			try 
			{

					// connectionTime covers only the DriverManager.getConnection call, not the
					// permission queries that follow.
					long startTime  = System.currentTimeMillis();
					con = DriverManager.getConnection(connectionURL, dbConProp.getProperty("UserName"), dbConProp.getProperty("Password"));
					long endTime  = System.currentTimeMillis();
					connectionTime = endTime - startTime;

					if (con != null) 
					{
						// New resources (resourceId 0 or below) and edits query four V$ views to
						// prove select access; a missing privilege raises an exception handled
						// below, so success is reported only after all four queries run.
						if (resourceId <= 0 || "true".equals(dbConProp.getProperty("FromEditMonitor"))) {
							// To check SELECT Permission exists or not
							stmt = con.createStatement();
							selectQryPermRs = stmt.executeQuery("SELECT ID FROM V$TRX");
							DBServersCommonUtil.closeStatement(stmt);
							stmt = con.createStatement();
							selectQryPermRs = stmt.executeQuery("SELECT SESS_ID FROM V$SESSIONS");
							DBServersCommonUtil.closeStatement(stmt);
							stmt = con.createStatement();
							selectQryPermRs = stmt.executeQuery("SELECT ID FROM V$THREADS");
							DBServersCommonUtil.closeStatement(stmt);;
							stmt = con.createStatement();
							selectQryPermRs = stmt.executeQuery("SELECT ID FROM V$BUFFERPOOL");
							DBServersCommonUtil.closeStatement(stmt);
						}
						authentication = "passed";
						authMessage = FormatUtil.getString("am.vm.discovery.errormsg.authpassed");
						availability = Integer.parseInt("0");
					}
					AMLog.debug("DamengDBConnectionUtil :: getDBConnection() :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Connection Established with proper permission. Time taken for making connection: " + connectionTime + " ms");
				} 
				catch (DMException de) 
				{
					AMLog.debug("DamengDBConnectionUtil :: getDBConnection() :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Unable to make connection with Dameng DB Server. DM Error Message: " + de.getMessage());
					
					// Messages are matched literally, including the two spaces in "Communication
					// error"; only a connect timeout in the cause sets availability to 1, other
					// communication errors report the health message.
					if (de.getMessage().contains("Communication  error")) {
						if (String.valueOf(de.getCause()).contains("connect timed out")) {
							availability = Integer.parseInt("1");
							authMessage = FormatUtil.getString("am.webclient.damengdb.auth.errormessage.availability");
						} else {
							authMessage = FormatUtil.getString("am.webclient.damengdb.auth.errormessage.health");
						}
					} else if(de.getMessage().contains("No select privilege")) {
						availability = Integer.parseInt("1");
						authMessage = FormatUtil.getString("am.webclient.damengdb.privilegestatus.message");
					} else {
						authMessage = AMSecurityUtil.encodeHTML(de.getMessage());
						
					}
					DBServersCommonUtil.closeConnection(con);
					// Rethrown so getDamengDBConnection sees the failure and can retry; the fields
					// set above survive into its result.
					throw de;
				} 
				catch (Exception ex) 
				{
					AMLog.debug("DamengDBConnectionUtil :: getDBConnection() :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: Unable to make connection with Dameng DB Server. Error Message: " + ex.getMessage());
					authMessage = AMSecurityUtil.encodeHTML(ex.getMessage());
					DBServersCommonUtil.closeConnection(con);
					throw ex;
				} 
				finally 
				{
					if (selectQryPermRs != null) {
						selectQryPermRs.close();
					}
					DBServersCommonUtil.closeStatement(stmt);
				}

			return con;
		}	
	}
