/*
 * Wipes the Applications Manager database from the command line, either by dropping the whole
 * database (MODE ALL) or by dropping only the collected-data tables and keeping configuration
 * (MODE DATA). main parses "-MODE value" arguments and loads connection settings from
 * conf/database_params.conf into the static dbpp, dbType and dbName fields. It then confirms that
 * the database exists and can be opened, and acts only when no am.lock file is present.
 * initializeParams must run before getURL, getConnection, checkDBConnection, checkIfDatabaseExist
 * or reInitializeDB, because all of them read those static fields. The process exits with code 1
 * for usage errors or a missing database, 2 for a failed connection and 4 when the server is
 * running.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.util.DBSocketConnection;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.nms.util.DBParamsParser;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import jdbc.DropSchema;

public class AMReinitialize {
	
	private static String dbType = null;
	/**
	 * Database name taken from the DBNAME property of the configured URL and cut at the first ';';
	 * getURL searches for this text in the URL to switch to the server's default database.
	 */
	private static String dbName = null;
	private static DBParamsParser dbpp = null;

	public static void main(String[] args) {
		
		// Fewer than two arguments cannot hold a "-MODE value" pair; printUsage exits the JVM, so
		// nothing after it runs.
		if (args.length < 2) {
			printUsage();
		}
		Hashtable inputs = parseCmdParameters(args);
		
		
		if (inputs.get("MODE") == null) {
			printUsage();
		}
				
		if (!((String)inputs.get("MODE")).equals("ALL") && !((String)inputs.get("MODE")).equals("DATA")) {	
			StartUtil.printStr("The options for MODE are  DATA or ALL");
			System.exit(1);
		}
		
		initializeParams();
		
		// checkDBConnection answers Success, Failed or NotExist, and only Success lets the
		// reinitialize go ahead.
		String dbConnectionStatus = checkDBConnection();
		if(dbConnectionStatus.equals("Failed")) {
			System.exit(2);
		}
		else if(dbConnectionStatus.equals("NotExist")){
			System.exit(1);
		}

		if(dbConnectionStatus.equals("Success")) {
			// The server counts as running only when the am.lock file exists in the working
			// directory, and in that case the tool exits with code 4 without touching the
			// database.
			boolean serverup = checkAMServerIsRunning();
			if (serverup) {
				StartUtil.printStr("Applications Manager is running. Kindly shutdown the server and reinitialize.");
				System.exit(4);
			} 
			else {
				DropSchema dropschema = new DropSchema();
				String[] arr = { "MODE", (String)inputs.get("MODE") };
				if (((String)inputs.get("MODE")).equals("ALL")) {
					reInitializeDB("ALL");
	
				} else if (((String)inputs.get("MODE")).equals("DATA")) {
					reInitializeDB("DATA");
				}
	
				else if (((String)inputs.get("MODE")).equals("CONFIG")) {
	
					try {
	
						dropschema.doreinitialize(arr);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	/**
	 * Loads the database settings into the static fields. For example, a DBNAME of "amdb;x=y" is
	 * stored as "amdb". Any failure, including a missing config file or a URL without DBNAME,
	 * prints the trace and exits with code 1.
	 */
	public static void initializeParams(){
		try
		{
			Thread.sleep(3000);
			dbpp=DBParamsParser.getInstance(new File("."+ File.separator+"conf"+File.separator+"database_params.conf"));
			dbType = dbpp.getDatabaseName();	
			// Publishes the database type as a system property for other code in the same JVM to
			// read.
			System.setProperty("am.dbserver.type", dbType );
			Properties dbProps=AMAutomaticPortChanger.parseURL(dbpp.getURL());
			dbName = dbProps.getProperty("DBNAME");
			if(dbName.indexOf(";") != -1){
				dbName = dbName.substring(0, dbName.indexOf(";"));
			}
		}catch(Exception e){
			e.printStackTrace();
			System.exit(1);
		}
		
		
	}
	public static boolean checkAMServerIsRunning(){
		StartUtil.printStr("Checking for Server Status");
		File lockFile = new File("."+File.separator + "am.lock");
        if (lockFile.exists()) {
           
            return true;
        }
        return false;
	}

	/**
	 * Each "-key value" pair is stored as key to value, so {"-MODE","DATA"} gives MODE=DATA. A
	 * bare argument ends option parsing: only that first bare argument is kept, as a Vector under
	 * OTHERS, and any later argument starting with '-' prints the usage and exits.
	 */
	public static Hashtable parseCmdParameters(String[] args) {

		Hashtable h = new Hashtable();
		Vector v = new Vector();
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			if (arg.startsWith("-")) {
				if (arg.startsWith("-")) {
					// Takes the next argument as the value and advances i, so the loop does not
					// read that value as a key.
					h.put(arg.substring(1, arg.length()), args[++i]);
				} else {
					h.put(arg.substring(1, arg.length()), "NOTGIVEN");
				}
			} else {
				v.add(arg);
				for (++i; i < args.length; ++i) {
					String arg1 = args[i];
					if (arg1.startsWith("-")) {
						printUsage();
					}
				}

			}
		}
		h.put("OTHERS", v);

		return h;
	}
	/**
	 * Connects first to the server's built-in database from getURL(true), so that dbName's
	 * existence can be queried even when it is missing. It then reconnects to dbName itself to
	 * prove that the database can be opened. A null connection or any exception yields "Failed".
	 */
	public static String checkDBConnection(){
		String url = getURL(true);
		Connection test = getConnection(url);
		try
		{
			if (test == null){
				return "Failed";
			}
			else {
				boolean dbExist = checkIfDatabaseExist(test);
				if(dbExist){
					closeConnection(test);
					url = getURL(false);
					test = getConnection(url);
					if (test != null)
					{
						StartUtil.printStr("Database connection make succesfully");
						closeConnection(test);
						return "Success";
					}
					else
					{
						StartUtil.printStr("Unable to make connection with database "+dbName);
						return "Failed";
					}
				}
				else{
					StartUtil.printStr("Database "+dbName+ " not exist");
					return "NotExist";
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
			return "Failed";
		}
		finally{
			if (test != null)
			{
				closeConnection(test);
			}
		}
	}
	
	/**
	 * With isDefaultDB true, every occurrence of dbName in the configured URL is replaced by the
	 * server's built-in database: postgres for pgsql, master for mssql, and mysql for any other
	 * type. For example, a pgsql URL ending in /amdb becomes /postgres. With false, the URL is
	 * returned unchanged.
	 */
	public static String getURL(boolean isDefaultDB){		
		String url = dbpp.getURL();
		if(isDefaultDB){
			if(dbType.equalsIgnoreCase("pgsql")){
				url = url.replace(dbName, "postgres");
			}else if(dbType.equalsIgnoreCase("mssql")){
				url = url.replace(dbName, "master");
			}else{
				url = url.replace(dbName, "mysql");
			}
			
		}
		return url;
		
	}
	/**
	 * Loads the configured driver class by reflection and connects with the user and, if set, the
	 * password. Kerberos or integrated-authentication flags in the URL replace the properties with
	 * those built by DBSocketConnection, and the jTDS forms also copy their flag into them. Any
	 * failure is printed and null is returned, which callers read as a failed connection.
	 */
	public static Connection getConnection(String driverurl){
		Connection con = null;
		try
		{
			Driver d = null;
			d = (java.sql.Driver) (Class.forName(dbpp.getDriverName()).newInstance());
			java.util.Properties p = new java.util.Properties();
			p.put("user", dbpp.getUserName());
			if(dbpp.getPassword()!=null)
			{
				p.put("password", dbpp.getPassword());
			}
			if(driverurl.indexOf("authenticationScheme=JavaKerberos")!=-1)
			{
				p = new DBSocketConnection().configureKerberosParametersForMSSQL(p);
			}
			else if(driverurl.indexOf("authenticationScheme=NativeAuthentication")!=-1)
			{
				p = new DBSocketConnection().configureGMSAParametersForMSSQL(p);
			}
			else if(driverurl.indexOf("useKerberos=true")!=-1)
			{
				p = new DBSocketConnection().configureKerberosParametersForMSSQL(p);
				p.put("useKerberos", "true");
			}
			else if(driverurl.indexOf("useJtdsSSO=true")!=-1)
			{
				p = new DBSocketConnection().configureGMSAParametersForMSSQL(p);
				p.put("useJtdsSSO", "true");
			}
			con = d.connect(driverurl, p);
		}
		catch(Exception e){
			StartUtil.printStr("Exception occur in making connection with database : "+e.getMessage());
		}
		return con;
	}
	/**
	 * Accepts null, and a failure to close is only printed, so callers can use it in cleanup
	 * paths.
	 */
	public static final void closeConnection(Connection con)
	{
		try
		{
			if (con != null){ con.close(); }
		}
		catch(Exception e)
		{
			StartUtil.printStr("Problem in Closing Connection");
		}
	}

	/**
	 * Ends the JVM with exit code 1 after printing the usage, so callers never continue past it.
	 */
	public static void printUsage() {
		StartUtil
				.printStr("Usage :  reinitialize.sh/bat -MODE <Options DATA , ALL>");
		StartUtil
				.printStr("Option : ALL\n\t means delete all the data stored by the Applications Manager");
		StartUtil
				.printStr("Option : DATA\n\t means delete all the collected data and retain all the configuration details");
		System.exit(1);
	}

	/**
	 * ALL connects to the built-in database and runs DROP DATABASE on dbName. DATA connects to
	 * dbName and builds a list of table names from AM_DataCleanupInfo, the config-monitor raw-data
	 * query, per-monitor-type tables and four fixed tables, then drops each one. Errors are
	 * printed rather than thrown, and the finally block closes the result, prepared statement,
	 * statement and connection.
	 */
	public static void reInitializeDB(String mode) {		
		Connection temp = null;
		Statement st = null;
		ResultSet result = null;
		PreparedStatement ps = null;
		try {
			if(mode.equals("ALL")){
				temp = getConnection(getURL(true));
			}
			else{
				temp = getConnection(getURL(false));
			}
			if (temp != null) {				
				st = temp.createStatement();
				ArrayList tableList = new ArrayList();
				if (mode.equalsIgnoreCase("ALL") && null != dbName) {
					StartUtil.printStr("Database Name is :" + dbName);
					st.execute("DROP DATABASE " + dbName);
					StartUtil.printStr(dbName + " Deleted Successfully");
				}

				if (mode.equalsIgnoreCase("DATA")) {
					
					// The group by lists each cleanup table once, even when several
					// AM_DataCleanupInfo rows name it.
					result = st.executeQuery("SELECT TABLENAME FROM AM_DataCleanupInfo group by TABLENAME");
					try {
						while(result.next()){
	                        tableList.add(result.getString(1));
	                    }
					} finally {
						if(result != null){
	                        result.close();
	                        result = null;
	                    }
					}
	                
					// ConfMonitorUtil builds the query text for dbName, and the first column of
					// each row is read as a table name to drop.
					String confRawdataqry = ConfMonitorUtil.getInstance().getConfRawdataTablesQuery(dbName);
					result = st.executeQuery(confRawdataqry);
					try {
						while(result.next()){
	                        tableList.add(result.getString(1));
	                    }
					} finally{
						if(result != null){
	                        result.close();
	                        result = null;
	                    }
					}
					
					// Selects product-created monitor types, other than QueryMonitor, that have no
					// archived attribute among the non-_ROW resource types; their tables are
					// looked up next.
					String monTypeqry = "select typename from AM_MONITOR_TYPES where typename not in (select distinct(resourcetype) from AM_ATTRIBUTES_ARCHIVAL,AM_ATTRIBUTES where AM_ATTRIBUTES.attributeid=AM_ATTRIBUTES_ARCHIVAL.attributeid and resourcetype not like '%_ROW') and  typename !='QueryMonitor' and AMCREATED='YES'";
					result = st.executeQuery(monTypeqry);
					ArrayList<String> monitorTypes = new ArrayList<>();
					try{
		                while (result.next()) {
		                    String monitorType = result.getString("typename");
		                    monitorTypes.add(monitorType);
		                }
					} finally {
						if(result != null){
	                        result.close();
	                        result = null;
	                    }
					}
		        
					ArrayList<String> tempList = new ArrayList<>();
					// with no such monitor type there are no tables of theirs to look up
					if (!monitorTypes.isEmpty()) {
					String confRawdataqrysansscalaratts = ConfMonitorUtil.getInstance().getConfRawDataTablesSansScalarAttsQuery(monitorTypes);
		            // The prepared query has one placeholder per monitor type, each bound as
		            // "%type%" for a pattern match.
		            ps = temp.prepareStatement(confRawdataqrysansscalaratts);
		            for (int i = 0; i < monitorTypes.size(); i++) {
		                ps.setString(i + 1, "%" + monitorTypes.get(i) + "%");
		            }
		            result = ps.executeQuery();
		            try{
		                while (result.next()) {
		                    tempList.add(result.getString(1));
		                }
		            } finally {
		            	if (result != null) {
		                    result.close();
		                    result = null;
		                }
		            }
					}
					
		            // Only names with exactly three '_'-separated parts are added to the drop
		            // list; for example, AM_X_Y is added and AM_X_Y_Z is not.
		            for (String tabName : tempList) {
		                StringTokenizer strTokens = new StringTokenizer(tabName, "_");
		                if (strTokens.countTokens() == 3) {
		                    tableList.add(tabName);
		                }
		            }

	                // These four tables are added in every DATA run, on top of the queried ones.
	                tableList.add("Event");
					tableList.add("Alert");
					tableList.add("AM_EventHistoryData");
					tableList.add("AM_MO_DowntimeData");
					// Each drop runs on its own, so a missing table or a failed drop is reported
					// and the rest still run. A dropped partitioned table's records go back to
					// those of a fresh installation, so the next start partitions it again.
					PreparedStatement metadata = temp.prepareStatement("update AM_TABLE_PARTITION_METADATA set PARTITION_STATUS='NOT_INITIALIZED', START_RANGE=0, END_RANGE=0 where upper(TABLE_NAME)=upper(?)");
					PreparedStatement schema = temp.prepareStatement("update AM_PARTITION_TABLE_SCHEMA set SCHEMA_CREATED='NO' where upper(TABLE_NAME)=upper(?)");
					// The partition metadata and schema updates sit after the drop inside the try,
					// so they run only for a table whose drop succeeded.
					for(int i = 0; i < tableList.size(); i++){					
						try{
							st.execute("drop table "+ tableList.get(i));
							StartUtil.printStr("drop table "+ tableList.get(i)+ " Accomplished");
							metadata.setString(1, (String) tableList.get(i));
							metadata.executeUpdate();
							schema.setString(1, (String) tableList.get(i));
							schema.executeUpdate();
						}catch(Exception e){							
							StartUtil.printStr("drop table "+ tableList.get(i)+ " Failed or No such Table");
						}
					}
					metadata.close();
					schema.close();

					try {
						// AM_CONF_SCHEDULE is emptied rather than dropped, so the table itself
						// remains; a failure here is printed and the method goes on to cleanup.
						st.execute("truncate table AM_CONF_SCHEDULE");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} 
		catch (Exception e) {				
			e.printStackTrace();
		}
		finally{
			try {
				if (result != null) {
					result.close();
				}
				if (ps != null) {
					ps.close();
				}
				if (st != null) {
					st.close();
				}
				if (temp != null) {
					temp.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Chooses the catalog query by dbType: PG_DATABASE by default, INFORMATION_SCHEMA.SCHEMATA for
	 * MYSQL and SYS.DATABASES for MSSQL. Any returned row means the database exists. A query error
	 * is printed and counts as not existing, which checkDBConnection reports as NotExist.
	 */
	public static boolean checkIfDatabaseExist(Connection con) {
		String query = "SELECT DATNAME FROM PG_DATABASE WHERE DATNAME='"+dbName+"'";
		Statement st =  null;
		ResultSet rs = null;
		boolean dbExist = false;
		if( dbType.equalsIgnoreCase("MYSQL")) {
			query = "SELECT SCHEMA_NAME FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME='"+dbName+"'";
		}	
		else if(dbType.equalsIgnoreCase("MSSQL")) {
			query = "SELECT NAME FROM SYS.DATABASES WHERE NAME='"+dbName+"'";
		}
		try {
			st = con.createStatement();
			rs = st.executeQuery(query);
			if (rs.next()) {
				dbExist = true;
			}
		} catch (Exception ex) {
			StartUtil.printStr("Error occur in finding database : "+ex.getMessage());
		}
		finally {
			try {
				if(rs != null) {
					rs.close();
				}
				if(st != null) {
					st.close();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return dbExist;
	}
}
