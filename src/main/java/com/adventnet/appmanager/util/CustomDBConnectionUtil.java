package com.adventnet.appmanager.util;

import com.adventnet.nms.util.DBParamsParser;
import com.calvodex.appmanager.plugin.PluginUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

public class CustomDBConnectionUtil {
	
	private DBParamsParser dbp = null;
	private Connection conn = null;
	private String url = "";
	private Properties p = null;
	private String driverName = "";
	private boolean connectionStatus = false;
	private boolean isWindows = false;
	private int numberOfRetries = 5;	//default retry count
	private String databaseType = "";
	private long minimumExecutionTimeToLog=60000;
	private boolean connectUsingSuperuser=false;
	
	public void setMinimumExecutionTimeToLog(long minimumExecutionTimeToLog){
		this.minimumExecutionTimeToLog=minimumExecutionTimeToLog;
	}
	
	private CustomDBConnectionUtil(String currentDirectory){
		createConnection(currentDirectory);
	}
	
	private CustomDBConnectionUtil(String currentDirectory, int numberOfRetries){
		this.numberOfRetries = numberOfRetries;
		createConnection(currentDirectory);
	}
	
	private CustomDBConnectionUtil(String currentDirectory, String connectionURL){
		createConnection(currentDirectory, connectionURL);
	}
	
	private CustomDBConnectionUtil(String currentDirectory,boolean connectionUsingSuperUser){
		this.connectUsingSuperuser = connectionUsingSuperUser;
		createConnection(currentDirectory);
	}
	
	private CustomDBConnectionUtil(){
		
	}
	
	/**
	 * This method will return the instance of CustomUtil which uses the database_params.conf file config in the conf directory of webnms.rootdir
	 * @return CustomDBConnectionUtil instance which creates the connection according to the default configuration.
	 */
	public static CustomDBConnectionUtil getInstance() {
		return new CustomDBConnectionUtil("");
	}
	/**
	 * This method will return instance of connection on database based on parameter in database_params.conf
	 * @return
	 * @throws Exception
	 */
	public static CustomDBConnectionUtil getInstanceforStanalone() throws Exception {
		CustomDBConnectionUtil customObj = new CustomDBConnectionUtil();
		customObj.createConnection();
		return customObj;
	}
	/**
	 * This method will return the instance of database connection. Based on the value of connectUsingSuperUser the database_params.conf config will get set.
	 * @param connectUsingSuperUser if connectUsingSuperUser is set to true the superuser username and password from the database_params.conf file will be used.
	 * @return
	 */
	public static CustomDBConnectionUtil getInstance(boolean connectUsingSuperUser){
		return new CustomDBConnectionUtil("",connectUsingSuperUser);
	}
	/**
	 * This method will return the instance of CustomUtil which uses the database_params.conf file config according to the given home Directory.
	 * @param currentDirectory
	 * @return CustomDBConnectionUtil instance which creates the connection according to the given home Directory.
	 */
	public static CustomDBConnectionUtil getInstance(String currentDirectory) {
		return new CustomDBConnectionUtil(currentDirectory);
	}
	
	public static CustomDBConnectionUtil getInstance(String currentDirectory, String connectionURL) {
		return new CustomDBConnectionUtil(currentDirectory, connectionURL);
	}
	
	public static CustomDBConnectionUtil getInstance(String currentDirectory, int numberOfRetries){
		return new CustomDBConnectionUtil(currentDirectory, numberOfRetries);
	}
	
	private void loadDatabaseParamsValues(String currentDirectory, boolean isDefaultDBConnection) {
		try {
			String confFilePath = "";
			currentDirectory = currentDirectory.trim();
			if(!"".equals(currentDirectory)){
				confFilePath = currentDirectory + File.separator + "database_params.conf";
			}else{
				confFilePath = System.getProperty("webnms.rootdir")
						+ File.separator + "conf" + File.separator
						+ "database_params.conf";
			}
			File file = new File(confFilePath);
			// With no conf file, p stays null. Callers check p != null and then skip connecting,
			// leaving conn null.
			if (!file.exists()) {
				StartUtil.printStr("CustomDBConnectionUtil : database_params.conf file does not exist in "+confFilePath);
				return;
			}
			dbp = DBParamsParser.getInstance(file);
			url = dbp.getURL();
			driverName = dbp.getDriverName();
			p = new Properties();
			databaseType = dbp.getDatabaseName();
			// Superuser credentials are used only for pgsql, when both are given: for the
			// default-DB path (a connection URL was given) unless running as a plugin, and with the
			// explicit superuser flag. Otherwise the normal user is used, and the password is added
			// only when present.
			if (((isDefaultDBConnection && !PluginUtil.isPlugin()) || connectUsingSuperuser) && "pgsql".equals(getDatabaseType()) && dbp.getSUUserName() != null && dbp.getSUPassword() != null){	//superuser credentials are used only for postgres
				p.put("user", dbp.getSUUserName());
				p.put("password", dbp.getSUPassword());
			}
			else{
				p.put("user", dbp.getUserName());
				if (dbp.getPassword() != null) {
					p.put("password", dbp.getPassword());
				}
			}
			if("pgsql".equals(getDatabaseType())) {
				p.put("loginTimeout",Integer.toString(4 * Constants.socketTimeOut));
				p.put("connectTimeout", Integer.toString(10 * Constants.socketTimeOut));
				p.put("socketTimeout", Integer.toString(10 * Constants.socketTimeOut));
				p.put("ApplicationName","ApplicationsManager_CustomConnection");
			}
			else if ("mssql".equals(getDatabaseType())) {
				if (driverName.indexOf("com.microsoft.sqlserver.jdbc.SQLServerDriver") != -1) {	//microsoft driver for mssql
					p.put("loginTimeout", String.valueOf(4 * Constants.socketTimeOut));
					// The Microsoft driver takes socketTimeout in milliseconds, hence the extra
					// *1000. With socketTimeOut 30 that is loginTimeout "120" and socketTimeout
					// "300000".
					p.put("socketTimeout", String.valueOf(10 * Constants.socketTimeOut * 1000));
					p.put("applicationName","ApplicationsManager_CustomConnection");
					p.put("sendStringParametersAsUnicode", "true");
					//Among Kerberos and GMSA, only one of them is configured.
					if (url.indexOf("authenticationScheme=JavaKerberos") != -1) {
						// The Kerberos and GMSA helpers return a Properties that replaces p, so
						// keys set before the call carry over only if the helper keeps them. The
						// jTDS flags are put after the call so the replacement keeps them.
						p = new DBSocketConnection().configureKerberosParametersForMSSQL(p);
					} else if (url.indexOf("authenticationScheme=NativeAuthentication") != -1) {
						p = new DBSocketConnection().configureGMSAParametersForMSSQL(p);
					}
				} else {							//jtds driver for mssql
					// The jTDS branch stores String values, since Properties.getProperty
					// returns null for non-String values.
					p.put("loginTimeout", String.valueOf(4 * Constants.socketTimeOut));
					p.put("socketTimeout", String.valueOf(10 * Constants.socketTimeOut));
					p.put("appName", "ApplicationsManager");
					if (url.indexOf("useKerberos=true") != -1) {
						p = new DBSocketConnection().configureKerberosParametersForMSSQL(p);
						p.put("useKerberos", "true");
					} else if (url.indexOf("useJtdsSSO=true") != -1) {
						p = new DBSocketConnection().configureGMSAParametersForMSSQL(p);
						p.put("useJtdsSSO", "true");
					}
				}
			}
			// Set before parseURL so the parsed HOST, PORT, DBNAME and URL parameters go into the
			// same Properties passed to driver.connect.
			p.put("url", url);
			parseURL();
			String osName = System.getProperty("os.name");
			isWindows = ((osName.startsWith("Windows")) || (osName.startsWith("windows"))) ? true : false;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	public DBParamsParser getParamsInstance(){
		return dbp;
	}
	private void createConnection(String currentDirectory) {
		createConnection(currentDirectory, "");
	}
	
	private void createConnection(String currentDirectory, String connectionURL) {
		try {
			int i = 0;
			if(!"".equals(connectionURL)){
				// The given URL must still load driver and credentials from the conf file. The
				// "url" property and DBNAME are then overwritten, while the URL actually used for
				// connect is set below.
				loadDatabaseParamsValues(currentDirectory, true);
				p.setProperty("url", connectionURL);
				setDefaultDBName();
			}else{
				loadDatabaseParamsValues(currentDirectory, false);
			}
			
			if (p != null) {
				// This is a reference comparison. It holds for any argument except the shared ""
				// literal, so an equal but distinct empty string would make url empty.
				if(connectionURL != ""){
					url = connectionURL;
				}
				Driver driver = (Driver)Class.forName(driverName).newInstance();
				// Retries up to numberOfRetries times without delay. A numberOfRetries of 0 or
				// less never connects and never removes the password.
				while(conn == null && i < numberOfRetries){
					try{
						conn = driver.connect(url, p);
						connectionStatus = true;
					}catch(Exception e){
						i++;
					}
				}
				// On total failure the password is dropped from the Properties returned by
				// getDBProperties, and no exception reaches the caller. Check getConnectionStatus.
				if(i == numberOfRetries && !connectionStatus){				
			        p.remove("password");
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * This method will create the DB connection and it will throw the exception if it is not able to establish the connection
	 * @throws Exception
	 */
	private void createConnection() throws Exception {
		int i = 0;
		String message = "";
		loadDatabaseParamsValues("", false);
		if (p != null) {
			Driver driver = (Driver)Class.forName(driverName).newInstance();
			while(conn == null && i < numberOfRetries) {
				try{
					conn = driver.connect(url, p);
					connectionStatus = true;
				}catch(Exception e){
					i++;
					message = e.getMessage();
				}
			}
			// Unlike the other path, this throws with the message of the last failed attempt. It
			// connects only from the default conf directory.
			if (i == numberOfRetries && !connectionStatus) {				
			    p.remove("password");
			    throw new Exception(message);
			}
		}
	}
	
	/**
	 * This method will set the DB name as default for connecting to the database with the same user.
	 * e.g. postgres db in postgres database and master db in mssql database
	 */
	private void setDefaultDBName() {
		// Only the DBNAME property changes, to the built-in postgres or master database. Used when
		// connecting through a caller-supplied URL.
		if("pgsql".equals(getDatabaseType())){
			p.setProperty("DBNAME", "postgres");
		}else if("mssql".equals(getDatabaseType())){
			p.setProperty("DBNAME", "master");
		}
	}
	/**
	 * conn is null when connecting failed, so this and the methods below throw
	 * NullPointerException in that case.
	 */
	public Statement createStatement() throws SQLException{
		return conn.createStatement();
	}
	/**
	 * Returns the JDBC DatabaseMetaData object for the Connection
	 * @return
	 * @throws SQLException
	 */
	public DatabaseMetaData getDBMetaData() throws SQLException{
		return conn.getMetaData();
	}
	public PreparedStatement getprepareStatement(String query) throws SQLException{
		return conn.prepareStatement(query);
	}
	/**
	 * This method executes the update query and returns the row count.
	 * @param query
	 * @return
	 * @throws SQLException
	 */
	public int executeUpdateStmt(String query) throws SQLException{
		return executeUpdateStmt(query, false, -1);
	}
	
	/**
	 * This method executes the update query and returns the row count.
	 * @param query
	 * @param useCustomTimeOut if true it uses timeOut parameter otherwise uses the default timeout
	 * @param timeOut in seconds
	 * @return
	 * @throws SQLException
	 */
	public int executeUpdateStmt(String query, boolean useCustomTimeOut, int timeOut)throws SQLException{
		int toReturn=0;
		long startTime=System.currentTimeMillis();
		Statement statement=null;
		try{
			statement=createStatement();
			if(useCustomTimeOut) {
				statement.setQueryTimeout(timeOut);
			}
			toReturn=statement.executeUpdate(query);
			long endTime=System.currentTimeMillis();
			if((endTime-startTime)>minimumExecutionTimeToLog){
				StartUtil.printStr("CustomDBConnection :: Query :"+query+" took :"+(endTime-startTime));
			}
		}catch(SQLException e){
			e.printStackTrace();
			throw e;
		}
		finally{
			if(statement !=null){
				statement.close();
			}
		}
		return toReturn;
	}
	/**
	 * This method will return the resultset object for the specified query executed.
	 * @param query
	 * @return
	 * @throws SQLException
	 */
	public ResultSet executeQueryStmt(String query) throws SQLException{
		ResultSet rs = null;
		long startTime=System.currentTimeMillis();
		// The Statement is not closed here. The caller must release it through closeResultSet or
		// closeStatement, or it leaks.
		rs = createStatement().executeQuery(query);
		long endTime=System.currentTimeMillis();
		if((endTime-startTime)>minimumExecutionTimeToLog){
			StartUtil.printStr("CustomDBConnection :: Query :"+query+" took :"+(endTime-startTime));
		}
		return rs;
	}
	/**
	 * Returns the long value for the select count query executed.
	 * By Default the value contains zero if any exception occurs. 
	 * @param query
	 * @return
	 */
	public long getCountValue(String query) {
		long count = 0;
		ResultSet rs = null;
		try {
			// A failed query leaves rs null and the method returns 0, so an error cannot be told
			// apart from a real count of zero.
			rs = executeQueryStmt(query);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		try {
			if (rs != null && rs.next()) {
				count = rs.getLong(1);
			}							
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		finally {
			closeResultSet(rs);
		}
		return count;
	}
	/**
	 * This method will return the connectionstatus.
	 */
	public boolean getConnectionStatus(){

		try {
			if (conn !=null) {
				if (conn.isClosed()) {
					connectionStatus = false;
				}
			}
		}
		catch(SQLException s) {
			s.printStackTrace();
		}
		return connectionStatus;
	}
	/**
	 * This method will return the properties of the DB connected.
	 * @return
	 */
	public Properties getDBProperties(){
		return p;
	}
	public String getDatabaseType(){
		return databaseType.toLowerCase().trim();
	}
	public boolean isWindows(){
		return isWindows;
	}
	/**
	 * This methods closes the connection to the database.
	 */
	public void closeConnection(){
		if(conn!=null){
			try {
				conn.close();
				connectionStatus = false;
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * This method takes the DB Table resultset and closes the resultset as well creating statement.
	 * @param rs
	 */
	public static void closeResultSet(ResultSet rs) {
		try{
			if(rs != null){
				// A ResultSet from a PreparedStatement closes only itself and leaves the statement
				// to closePreparedStatement. Others close their Statement, which also closes the
				// ResultSet.
				if (rs.getStatement() instanceof PreparedStatement) {
					rs.close();
				}
				else {
					closeStatement(rs);
				}
			}
		} 
		catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * This method takes the resultset as input and closes only the statement object for which the resultset is got created.
	 * @param rs
	 */
	public static void closeStatement(ResultSet rs) {
		try {
			if(rs != null){
				rs.getStatement().close();
			}
		} 
		catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * This method gets the prepared statement object and closes the prepared statement object
	 * @param ps
	 */
	public static void closePreparedStatement(PreparedStatement ps) {
		try {
			if(ps != null) {
				ps.close();
			}
		} 
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * This method gets the resultset and prepared statement object as input 
	 * and closes the resultset , statement  and prepared  statement object.
	 * @param rs
	 * @param ps
	 */
	public static void closeResultSetandPrepStmt(ResultSet rs, PreparedStatement ps) {
		closeResultSet(rs);
		closePreparedStatement(ps);
	}
	/**
	 * This method starts the database
	 * @param appHome is a file path of Application Home directory.
	 * @param isPlugin takes a boolean value which indicates the plugin home directory.
	 * @return
	 */
	public boolean startDB(String appHome,boolean isPlugin) {
		boolean dbStarted = false;
		File f=new File(appHome);
		if (!f.exists()) {
			StartUtil.printStr("Invalid file path given");
			return dbStarted;
		}
		String pgScriptName = "startPGSQL";
		List<String> commandToExecute = new ArrayList<String>();
		if(isPlugin) {
			pgScriptName = "startPgSQL";
		}
		try{
			// dbp is null when no conf file was found; the NullPointerException is caught below
			// and false is returned.
			String dbType=dbp.getDatabaseName().toLowerCase();
			int dbPort = -1;
			if (p.getProperty("PORT") != null) {
				dbPort = Integer.parseInt(p.getProperty("PORT"));
			} else {
				// The default port is used when the URL had none. dbPort is computed but not
				// otherwise used here.
				dbPort = 15432;
			}
			String socketFile = "";
			// Success is judged by postmaster.pid appearing. Plugin installs keep data directly
			// under pgsql/data, others under pgsql/data/amdb.
			if ("pgsql".equals(dbType)) {
				if(isPlugin) {
					socketFile = appHome+File.separator+"pgsql"+File.separator+"data"+File.separator+"postmaster.pid";
				}
				else{
					socketFile = appHome+File.separator+"pgsql"+File.separator+"data"+File.separator+"amdb"+File.separator+"postmaster.pid";
				}
			}
			
			String[] commandPath = null;
			// Only pgsql builds a command. For other types commandPath stays null and
			// ProcessBuilder fails, so false is returned without the hint message.
			if("pgsql".equals(dbType)) {
				if(!isWindows) {
					commandPath = new String[] {"/usr/bin/sh"};
					commandToExecute.add(appHome+File.separator+"bin"+File.separator+pgScriptName+".sh");
					commandToExecute.add(appHome+File.separator+"pgsql"+File.separator);
				} else {
					commandPath = new String[] {System.getenv("SystemRoot") + File.separator + "System32" + File.separator + "cmd.exe"};
					if (System.getProperty("os.name").indexOf("95") >= 0 || System.getProperty("os.name").indexOf("98") >= 0) {
						commandPath = new String[] {System.getenv("SystemRoot") + File.separator + "System32" + File.separator + "command.com" };
					}
					commandToExecute.add("/c");
					commandToExecute.add("\""+appHome+File.separator+"bin"+File.separator+pgScriptName+".bat\"");
				}
			}
			try {
				ProcessBuilder pb = new ProcessBuilder(commandPath);
				pb.command().addAll(commandToExecute);
				pb.start();
				// Waits about 1 s plus up to 10 polls of 1 s, roughly 11 s in all, for the pid
				// file.
				Thread.sleep(1000);
				int count = 0;
				while (count < 10) {
					File sockFilePath = new File(socketFile);
					if (sockFilePath.exists()) {
						dbStarted = true;
						break;
					} else {
						Thread.sleep(1000);
						count++;
					}
				}
			} catch (Exception e) {
				StartUtil.printStr("Database not started. It terminates with exception " + e.getMessage());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (!dbStarted && !commandToExecute.isEmpty()) {
			StartUtil.printStr("Database is not getting started. Try executing the Command to check whether the database is starting or not : " + commandToExecute);
		}
		return dbStarted;
	}
	/**
	 * This method stops the database.
	 * @param appHome is a file path of Application Home directory.
	 * @param isPlugin takes a boolean value which indicates the plugin home directory.
	 * @return
	 */
	public boolean stopDB(String appHome,boolean isPlugin) {
		boolean dbStopped = false;
		File f=new File(appHome);
		if(!f.exists()){
			StartUtil.printStr("Invalid file path given");
			return dbStopped;
		}
		List<String> stopCommand = new ArrayList<String>();
		String pgScriptName = "stopPGSQL";
		if(isPlugin) {
			pgScriptName = "stopPgSQL";
		}
		try{
			String dbType=dbp.getDatabaseName().toLowerCase();
			String socketFile = "";
			if("pgsql".equalsIgnoreCase(dbType)) {
				if(isPlugin){
					socketFile = appHome+File.separator+"pgsql"+File.separator+"data"+File.separator+"postmaster.pid";
				}
				else{
					socketFile = appHome+File.separator+"pgsql"+File.separator+"data"+File.separator+"amdb"+File.separator+"postmaster.pid"; 
				}
			}
			
			String[] commandPath = null;
			if("pgsql".equalsIgnoreCase(dbType)) {
				if(!isWindows) {
					commandPath = new String[]{"/usr/bin/sh"};						
					stopCommand.add(appHome+"/bin/"+pgScriptName+".sh"); 
					stopCommand.add(appHome+File.separator+"pgsql"+File.separator);
				} else {
					commandPath = new String[]{System.getenv("SystemRoot") + File.separator + "System32" + File.separator + "cmd.exe"};
					if ( System.getProperty("os.name").indexOf("95") >= 0 || System.getProperty("os.name").indexOf("98") >= 0) {
						commandPath = new String[]{System.getenv("SystemRoot") + File.separator + "System32" + File.separator + "command.com"};
					}
					stopCommand.add("/c");
					// The Windows stop command is built with literal backslashes and no ".bat"
					// suffix, unlike startDB.
					stopCommand.add("\""+appHome+"\\bin\\"+pgScriptName+"\""); 
				}
			}
			try {
				ProcessBuilder pb = new ProcessBuilder(commandPath);
				pb.command().addAll(stopCommand);
				pb.start();
				// Waits 10 s, then polls up to 5 times at 1 s; the database counts as stopped once
				// postmaster.pid is gone.
				Thread.sleep(10000);
				int count = 0;
				boolean isSocketFileDeleted;
				while(count < 5){
					File sockFilePath = new File(socketFile);
					isSocketFileDeleted = sockFilePath.exists();
					if (!isSocketFileDeleted) {
						dbStopped = true;
						break;
					} else {
						Thread.sleep(1000);
						count++;
					}
				}
			} catch (Exception e) {
				StartUtil.printStr("Database not stopped. It terminates with exception " + e.getMessage());
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		if (!dbStopped && !stopCommand.isEmpty()) {
			StartUtil.printStr("Database is not getting stopped. Try executing the Command to check whether the database is stopped or not : " + stopCommand);
		}
		return dbStopped;
	}
	/**
	 * This method parses the URL and stores its parts in the properties.
	 */
	public void parseURL() {
		try  {
			if (url != null && databaseType != null) {
				String delim = "&";	//for PGSQL
				// pgsql URLs carry query parameters after '?' joined by '&', while mssql URLs
				// carry them after the first ';' joined by ';'. With no separator nothing is
				// parsed, not even HOST or PORT.
				int index = url.indexOf("?");
				if("mssql".equalsIgnoreCase(databaseType)){
					index = url.indexOf(";");
					delim = ";";
				}
				if (index != -1)  {
					String paramString = url.substring((index + 1), url.length());
					String dbHostDetails = url.substring(0,index);
				
					StringTokenizer qp = new StringTokenizer(paramString, delim);
					
					while (qp.hasMoreTokens()) {
						StringTokenizer vp = new StringTokenizer(qp.nextToken(), "=");
						String param = "";
						if (vp.hasMoreTokens()) {
							param = vp.nextToken();
						}
						String value = "";
						if (vp.hasMoreTokens()) {
							value = vp.nextToken();
						}
						
						// A pair such as "ssl=" or "=x" is skipped. A value that itself holds '='
						// is cut at the second '=', because the tokenizer returns only the second
						// token.
						if (value.length() > 0 && param.length() > 0) { // only if both parameter name and value are not empty
							p.put(param, value);
						}
					}
					// Splits on "://" and takes the part after it; a URL without "://" throws here
					// and the catch leaves HOST, PORT and DBNAME unset. The tokenizer returns ':'
					// and '/' as tokens, so "host:5432/amdb" yields HOST=host, PORT=5432,
					// DBNAME=amdb.
					StringTokenizer st = new StringTokenizer(dbHostDetails.split("://")[1], "://", true);

					String  token = st.nextToken();
					// HOST is stored only when more tokens follow it, so a bare "host" with no
					// port or path leaves HOST unset.
					if (st.hasMoreTokens()) {
						p.put("HOST", token);
						if (st.hasMoreTokens()) {
							token = st.nextToken();
						}
					}

					// PORT is read only right after a ':' token; with no port the token stays as
					// HOST or '/', and DBNAME parsing still works.
					if (token.equals(":") && st.hasMoreTokens()) {
						token = st.nextToken();
						p.put("PORT", token);
						if (st.hasMoreTokens()) {
							token = st.nextToken();
						}
					}

					if (token.equals("/") && st.hasMoreTokens()) {
						token = st.nextToken();
						p.put("DBNAME", token);
					}
				}
			}
				
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	public Properties executeCommand(String processName,int timeout,ArrayList<String> commandArgs) {
		return executeCommand(processName, timeout, commandArgs, "", false);
	}
	public Properties executeCommand(String processName,int timeout,ArrayList<String> commandArgs, String streamToRead, boolean appendNewLineToStream) {
		return executeCommand(processName, timeout, commandArgs, streamToRead, appendNewLineToStream, false);
	}
	/**
	 * This method triggers the script which is passed in commandArgs and gives the return status of the script.
	 * @param processName
	 * @param timeout
	 * @param commandArgs
	 * @param streamToRead
	 * @param appendNewLineToStream
	 * @param stickToGivenTimeout
	 * @return
	 */
	public Properties executeCommand(String processName,int timeout,ArrayList<String> commandArgs, String streamToRead, boolean appendNewLineToStream, boolean stickToGivenTimeout) {
		ProcessBuilder pb = null;
		Process p = null;
		Properties toReturn = new Properties();
		try {
			pb = new ProcessBuilder(commandArgs);
			// PGPASSWORD is set in the child's environment so pgsql tools do not ask for a
			// password. The regular user's password is used even on a superuser connection.
			if("pgsql".equalsIgnoreCase(databaseType) && dbp.getPassword() != null) {
				Map<String, String> env = pb.environment();
				env.put("PGPASSWORD", dbp.getPassword());
			}
			p = pb.start();
			toReturn = readStream(p, processName,timeout,streamToRead,appendNewLineToStream, stickToGivenTimeout);
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(p != null) {
					// The process is always destroyed after reading, so it cannot outlive this
					// call even after a timeout.
					p.destroy();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return toReturn;
	}
	/**
	 * This method triggers the shell script present in the array and gives the return status property of the script. 
	 * @param processName
	 * @param timeout
	 * @param commandArgs
	 * @param streamToRead
	 * @param appendNewLineToStream
	 * @param stickToGivenTimeout
	 * @return
	 */
	public Properties executeCommand(String processName,int timeout,String[] commandArgs, String streamToRead, boolean appendNewLineToStream, boolean stickToGivenTimeout) {
		ProcessBuilder pb = null;
		Process p = null;
		Properties toReturn = new Properties();
		try {
			pb = new ProcessBuilder(commandArgs);
			if("pgsql".equalsIgnoreCase(databaseType) && dbp.getPassword() != null) {
				Map<String, String> env = pb.environment();
				env.put("PGPASSWORD", dbp.getPassword());
			}
			p = pb.start();
			toReturn = readStream(p, processName,timeout,streamToRead,appendNewLineToStream, stickToGivenTimeout);
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(p != null) {
					p.destroy();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return toReturn;
	}
	/**
	 * This method read the stream.
	 * toReturn Properties contains errorStream,outputStream and the exitCode of the process executed
	 * @param p
	 * @param processName
	 * @param timeout
	 * @param streamToRead
	 * @param appendNewLineToStream
	 * @param stickToGivenTimeout
	 * @return
	 */
	public Properties readStream(Process p, String processName, int timeout,String streamToRead,boolean appendNewLineToStream, boolean stickToGivenTimeout) {
		Properties toReturn = new Properties();
		boolean isTimeout = false;
		int processStatus = -1;
		// Both stream keys start as empty strings, so callers always find them even on failure.
		toReturn.put("outputStream", "");
		toReturn.put("errorStream", "");
		RuntimeProcessStreamReader streamReader = null;
		try {
			if (!"".equals(streamToRead)) {
				streamReader = new RuntimeProcessStreamReader("localhost", processName, p, timeout, false, streamToRead, false);
			} else {
				streamReader = new RuntimeProcessStreamReader("localhost", processName, p, timeout);
			}
			if(appendNewLineToStream){
				streamReader.setNewLineinStream(appendNewLineToStream);
			}
			if(stickToGivenTimeout){
				streamReader.setFixedTimeout(stickToGivenTimeout);
			}
			streamReader.start();
			// Polls every 100 ms until the reader finishes or reports a timeout. An exception
			// during the sleep is only logged and polling goes on.
			while(!streamReader.finished){
				try {
                    Thread.sleep(100);
                    isTimeout = streamReader.isTimeoutExceeded();
                    if(isTimeout) {
                        break;
                    }
                } catch (Exception e) {
                	e.printStackTrace();
                }
                
			}
			if(!streamReader.finished){
                streamReader.intr();
            }
			if (streamReader.errorBuff != null) {	// to get error message if any error message has been given
				toReturn.put("errorStream", streamReader.errorBuff.toString());
			}
			if(streamReader.outputBuff != null) {	// to get the output of the process
				toReturn.put("outputStream", streamReader.outputBuff.toString());
			}
			// After a timeout exitValue throws if the process is still running; the catch then
			// sets exitCode to -1. waitFor is used only when the reader finished.
			if (isTimeout) {	//to handle timeout case
                processStatus = p.exitValue();
            } else {
                processStatus = p.waitFor();
            }
			// exitCode comes from exitValue again, so processStatus is not used in the result.
			toReturn.put("exitCode",String.valueOf(p.exitValue())); //This will get the return status, whether the task is success or failure
		} catch (Exception e) {
			e.printStackTrace();
			toReturn.put("exitCode",String.valueOf(-1)); // default value
		} finally{
			if(streamReader !=null){
				streamReader.clear();
			}
		}
		return toReturn;
	}
	
}
