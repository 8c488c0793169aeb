package com.calvodex.appmanager.util.dbcorruptionhandler;

import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.util.CustomDBConnectionUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.nms.util.DBParamsParser;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class StandaloneDBUtil {
	private static StandaloneDBUtil util = null;
	private static CustomDBConnectionUtil conn;
	private static Properties amProperties, dbParams;
	private static String socketFile;
	private static Properties startUpProps;
	
	private StandaloneDBUtil() {
	}

	public static synchronized StandaloneDBUtil getInstance() {
		if (util == null) {
			util = new StandaloneDBUtil();
		}
		return util;
	}
	
	private void executeBatch(String pgScriptName) throws IOException, InterruptedException {
		List<String> scriptwithargs = new ArrayList<>();
		String DirToExecute="";
		String osName = System.getProperty("os.name");
		if(osName.startsWith("Windows") || osName.startsWith("windows"))
		{
			DirToExecute = System.getProperty("webnms.rootdir")+ File.separator + "bin";
			Process p = new ProcessBuilder("cmd","/C",pgScriptName+".bat").directory(new File(DirToExecute)).start();
		}else
		{
			DirToExecute = System.getProperty("webnms.rootdir");
			Process p = new ProcessBuilder("."+File.separator + "bin"+ File.separator+pgScriptName+".sh").directory(new File(DirToExecute)).start();
		}

		// The start and stop scripts are not waited on. The fixed 7-second pause is the only delay
		// before checkDBStatus inspects postmaster.pid.
		Thread.sleep(7000);
	}
	
	/*
	 * This method is used to check whether APM default start has happened or not.
	 * This script should be executed only if the base tables of the APM have been created
	 */
	protected boolean isFreshStart() {
		startUpProps = new Properties();
		try {
			startUpProps.load(new FileInputStream(new File(System.getProperty("webnms.rootdir") + File.separator + "logs" + File.separator + "StartupDetails.properties")));
			// Returns false as soon as the startup file says isFirstStarted=true. A missing or
			// unreadable file falls back to the METRACK query.
			if ("true".equals(startUpProps.getProperty("isFirstStarted")))
				return false;
			conn = CustomDBConnectionUtil.getInstance();
			return checkForFreshStart(conn);
		} catch (IOException e) {
			conn = CustomDBConnectionUtil.getInstance();
			return checkForFreshStart(conn);
		}
	}

	private static boolean checkForFreshStart(CustomDBConnectionUtil conn) {
		// The passed connection is replaced by the shared instance, so the argument has no effect.
		conn = CustomDBConnectionUtil.getInstance();
		String sqlForBEFailOver = "select value from METRACK where name = 'APMFirstSuccessfullyStartedTime'";
		ResultSet rs = null;
		try {
			rs = conn.createStatement().executeQuery(sqlForBEFailOver);
			// A fresh start means no APMFirstSuccessfullyStartedTime row exists. A query error,
			// such as the table being absent, also counts as fresh.
			return !rs.next();
		} catch (SQLException e) {
			return true;
		} finally {
			CustomDBConnectionUtil.closeResultSet(rs);
		}
	}
	
	protected CustomDBConnectionUtil getConnection() {
		return CustomDBConnectionUtil.getInstance();
	}
	
	public void setDefaultProps(String userdir) throws FileNotFoundException, IOException{
		System.setProperty("user.dir", userdir);
		// All later paths (logs, conf, bin, pgsql, CorruptionAnalysis) resolve under
		// <userdir>/working through this property.
		System.setProperty("webnms.rootdir", System.getProperty("user.dir") + File.separator + "working");
	}
	
	public void startDBServer() throws Exception{
		StartUtil.printStr("Please wait ! Trying to start database server .....");
		String pgScriptName = "startPGSQL";
		executeBatch(pgScriptName);
		
		if(checkDBStatus()) {
			StartUtil.printStr("Successfully started database server.");
		} else {
			StartUtil.printStr("DBServer not started");
			System.exit(1);
		}
	}
	
	private boolean checkDBStatus() {
		// The server is judged to be running purely by whether postmaster.pid exists. socketFile
		// is set only when checkForDBCompatibility reaches its end.
		if(new File(socketFile).exists()) {
			return true;
		} else {
			return false;
		}
	}
	
	public void stopDBServer() throws Exception{
		StartUtil.printStr("Please wait ! Trying to stop database server .....");
		String pgScriptName = "stopPGSQL";
		executeBatch(pgScriptName);
		if(!checkDBStatus()) {
			StartUtil.printStr("Successfully stopped database server.");
		} else {
			StartUtil.printStr("DBServer could not be Stopped");
			System.exit(1);
		}
	}
	
	public void writeToFile(List<String> list, String filename)
	{
		StartUtil.printStr("Writing corrupted data into "+filename+" text file...");
		String property = System.getProperty("webnms.rootdir");
		
		Writer writer = null;

		try {
			Files.createDirectories(Paths.get(property + File.separator + "CorruptionAnalysis"));
			// FileWriter without append overwrites an earlier file of the same name. Per-table
			// files are named after the table.
			writer = new BufferedWriter(new FileWriter(property + File.separator + "CorruptionAnalysis" + File.separator + filename + ".txt"));
			for (int i = 0; i < list.size(); i++) {
				writer.write(list.get(i) + System.lineSeparator());
			}
		} catch (IOException ex) {
			StartUtil.printStr("Exception while writing corrupted data to text file...");
			StartUtil.printStr("Corrupted Data list ::: " + Arrays.toString(list.toArray()));
			ex.printStackTrace();
			System.exit(1);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception ex) {
					StartUtil.printStr("Exception closing writer...");
					ex.printStackTrace();
				}
			}
			// This is printed from finally, so it also appears after a close failure.
			StartUtil.printStr("Successfully written corrupted tables into \"" + property +File.separator+ "CorruptionAnalysis"+ File.separator + filename +".txt\" file...");
		}
	}
	
	private boolean getProperties() throws FileNotFoundException, IOException {
		String url = DBParamsParser.getInstance(new File(System.getProperty("webnms.rootdir") + File.separator + "conf" + File.separator + "database_params.conf"))
				.getURL();
		amProperties = new Properties();
		amProperties.load(new FileInputStream(new File(System.getProperty("webnms.rootdir") + File.separator + "conf" + File.separator + "AMServer.properties")));
		System.setProperty("am.dbserver.type", amProperties.getProperty("am.dbserver.type"));
		// Only PostgreSQL URLs pass. Any other URL makes doPreChecks fail before any socket check.
		if (url.contains("postgresql")) {
			dbParams = new Properties();
			dbParams = AMAutomaticPortChanger.parseURL(url);
			return true;
		}
		return false;
	}
	
	protected boolean doPreChecks() throws FileNotFoundException, IOException {
		if (getProperties()) {
			StartUtil.printStr("Going to check whether AppManager server is running...");
			// A successful connection on the web server port means the application is up. The tool
			// refuses to run so it does not compete for the database.
			if (checkConnection("localhost", Integer.parseInt(amProperties.getProperty("am.webserver.port")))) {
				StartUtil.printStr(" The APM server is running. Please stop the server and try again.");
				return false;
			} else {
				StartUtil.printStr("APM server is not running..!");
			}
			StartUtil.printStr("Going to check whether DB Server running...");
			if (checkForDBCompatibility()) {
				StartUtil.printStr("The DB server is running. Please stop the PostgreSQL server by executing the "
						+ "stopPGSQL.bat/sh under the AppManager\\working\\bin directory and try again. If the database is MSSQL, this tool is not supported.");
				return false;
			} else {
				StartUtil.printStr("DB server is not running..!");
			}
			return true;
		} else {
			StartUtil.printStr("Please check if DB params are correct in database_params.conf file");
			return false;
		}
	}
	
	private boolean checkForDBCompatibility() {
		try {
			// A non-PGSQL type returns true here, which doPreChecks treats as "DB running" and
			// then refuses to run.
			if (amProperties.getProperty("am.dbserver.type").toUpperCase().equalsIgnoreCase("PGSQL")) {
				if (checkConnection(dbParams.getProperty("HOST"), Integer.parseInt(dbParams.getProperty("PORT")))) {
					return true;
				}
			} else {
				return true;
			}
		}

		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		socketFile = System.getProperty("webnms.rootdir") +File.separator+ "pgsql" + File.separator + "data"+File.separator+"amdb"
				+ File.separator + "postmaster.pid";
		return false;
	}
	
	private boolean checkConnection(String host, int port) {
		boolean connected = false;
		Socket socket = null;
		try {
			// Any connect failure, whether refused, unknown host or timeout, is treated as nothing
			// listening.
			socket = new Socket(host, port);
			connected = true;
		} catch (Exception connectException) {
			// nothing is listening on the port
		} finally {
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (Exception ex) {
				StartUtil.printStr("Exception occured while closing socket : " + ex.getMessage());
				ex.printStackTrace();
			}
		}
		return connected;
	}

	
}
