package com.adventnet.appmanager.server.framework.comm;
import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.util.AMMasSyncInfo;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseConnectionUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.eum.url.httpclient.HTTPResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

/**
 * Runs admin-server sync SQL files either through JDBC batches (MSSQL) or an external client
 * process, then optionally refreshes caches and notifies the managed server. The static flags are
 * shared by all callers.
 */
public class CommDBUtil {
    public static String admindbtype = System.getProperty("am.dbserver.type");
	public static boolean isProcessCmdFailed = false;
	private static String windowsCmdPath = "cmd";
	private static final String WORKING_DIR = System.getProperty("user.dir");
   
	/**
	 * Read once when the class loads, so a later change to the setting takes effect only after a
	 * restart.
	 */
	static boolean autoCommit = DBUtil.getGlobalConfigValueasBoolean("am.ee.admin.mssql.synch.autocommit");
   
	
	/**
	 * Executes the queries of the given SQL file against the admin database.
	 * @param fileName Complete File path
	 * @param additionalCriteria All that you need to send other than the file. This can be null
	 *                           Possible Values :
	 *                                  updateEventCacheInQuickSynch
	 *                                  updateUnManagedNodes
	 *                                  refreshAlertCache
	 *                                  alertModTime
	 *                                  eventID
	 *                                  fetchNow
	 *                                  masStartResId
	 *                                  masEndResId
	 *                                  pushStatus
	 *                                  quickSynch
	 *                                  isPushModelEnabledInMAS
	 *                                  mas_host
	 *                                  mas_port
	 * @param dbType The db type of the admin server (mssql or other); when null the admin server's db type is used
	 * @param syncInfo receives the exit code of the query process; may be null
	 * 
	 * @return boolean
	 * @throws Exception
	 */
	public static boolean execQueries (String fileName, Properties additionalCriteria,String dbType,AMMasSyncInfo syncInfo) throws Exception {
		
    	int batchLimitPerExecution =50;
		String adminHost = "localhost";
		String adminUser = "root";
		String adminPassword = "-pappmanager";
		String adminDatabase = "AMDB";

		int noOfWaits = 20;
		int sleepTime = 500;

		boolean sendStatusToManagedServer = false;

		ArrayList<String> pgsqlArgs = new ArrayList<String>();
		ArrayList<String> mysqlArgs = new ArrayList<String>();
		ArrayList mysqlArgs_without_sensitiveInfo = new ArrayList<String>();

        String os = System.getProperty("os.name");
        String[] commandPath = null;
        if( os != null && os.trim().toLowerCase().indexOf("windows") != -1 )
        {
        	 commandPath = new String[] {System.getenv("SystemRoot") + File.separator + "System32" + File.separator + "cmd.exe"};
        }
        else
        {
        	 commandPath = new String[] {"/bin/sh"};
        }
        // When both dbType and am.dbserver.type are null, the next line throws.
        if(dbType == null){
        	dbType = admindbtype;
        }
        if (dbType.equalsIgnoreCase("mssql")) {
        		try {
        			String batchExecutionLimitFromDb = DBUtil.getGlobalConfigValue("am.admin.sync.batch.limit.per.execution");
        			// An empty value keeps 50, and a non-numeric value throws inside the try and
        			// also keeps 50. The limit must be positive, since each round reads at most
        			// this many lines.
        			if(!"".equalsIgnoreCase(batchExecutionLimitFromDb)){
        				batchLimitPerExecution = Integer.parseInt(batchExecutionLimitFromDb);
        				AMLog.logSyncDebug("CommDBUtil.execQueries(): Setting batch limit : " +batchLimitPerExecution+" per execution");
        			}
        		}catch(Exception ee){
        			ee.printStackTrace();
        			AMLog.logSyncDebug("CommDBUtil.execQueries(): exception while getting batchExecutionLimitFromDb : Error "+ee.getMessage());
        		}
        		
        		long l=System.currentTimeMillis();
        		
        			BufferedReader bf = new BufferedReader(new FileReader(fileName));
        			String query ;
            		query = bf.readLine();
            		// Lines are consumed in rounds of batchLimitPerExecution, and query carries
            		// the first unread line into the next round. The counter counts skipped lines
            		// too. With a limit of 50, a 120-line file runs rounds of 50, 50 and 20 lines,
            		// each possibly holding fewer queries.
            		do {
            			ArrayList queries = new ArrayList();    
            			// Stays null when autoCommit is on; every use below is guarded by the
            			// autoCommit check.
            			ArrayList<String> queriesListExecuteOnNoncommitMode = (autoCommit) ? null : new ArrayList<String>();
            			int i=0;
            			
                		while ((i<batchLimitPerExecution) && (query != null ) ) {
             			   
                    		String tempQuery = query.trim().toLowerCase();
                		 	// Status markers, the full-cache-refresh marker, SELECT statements and
                		 	// Event deletes with OWNERNAME='NULL' are dropped. These prefix tests
                		 	// are case-sensitive on the trimmed line, unlike the lowercase test
                		 	// below.
                		 	if ( (query != null && !(query.trim().startsWith("status=")) && !(query.trim().startsWith("--status="))
                			 		&& !query.trim().startsWith("--dofullcacherefresh")
                			 		&& (!query.trim().startsWith("delete from Event") || ( query.trim().indexOf("OWNERNAME='NULL'") == -1)) && !(query.trim().startsWith("select * from")) ) ) {
                		 		 // An update of am_managedobject without a where clause is skipped
                		 		 // and logged with a stack trace, never executed.
                		 		 if(tempQuery.startsWith("update am_managedobject") && tempQuery.indexOf("where") < 0){
                		 			 Thread.dumpStack();
                		 			 AMLog.logSyncDebug("CommDBUtil.execQueries(): Warning : An update query for am_managedobject without where criteria found hence skipping : query :" + query);
                		 		 }else if(autoCommit){
                		 			queries.add(query);
                		 		 }else if(isExecuteAutoCommit(tempQuery)){
                		 			 queries.add(query);
                		 		 }else{
                		 			queriesListExecuteOnNoncommitMode.add(query);
                		 		 }
                			}
                		 	query = bf.readLine();
                		 	i+=1;
                		}
                		
                		// Within a round the auto-commit batch runs before the non-auto-commit
                		// batch, so statements from the two groups do not run in file order.
                		if(queries.size()>0) {
                			AMBatchStmtExecutor.executeBatch(queries);
            			}
                		
                		if(!autoCommit && queriesListExecuteOnNoncommitMode != null && queriesListExecuteOnNoncommitMode.size() > 0) {
                			EnterpriseUtil.batchExecuteWithAutocommitFalse(queriesListExecuteOnNoncommitMode);
                		}
                		     		        			
                	} while(query != null); 
                	
                	bf.close();
                	
                	// The MSSQL path always reports status once the file has been read to the end.
                	sendStatusToManagedServer = true;
                	AMLog.logSyncDebug("CommDBUtil.execQueries(): Enterprise : Data from SQL file : " +fileName+ " processed after "+ (System.currentTimeMillis() - l) +" ms");
                
        } else {
        
        		int processExitValue = 0;
        	
        		if(AMAutomaticPortChanger.getHostName() != null){
        			adminHost = AMAutomaticPortChanger.getHostName();
        		}
        		if(AMAutomaticPortChanger.getUserName() != null){
    				adminUser = AMAutomaticPortChanger.getUserName();
        		}
        		if(AMAutomaticPortChanger.getPassword() != null){
        			// For psql the bare password is passed through PGPASSWORD, while the MySQL
        			// clients take it as one "-p<password>" argument. A null password becomes an
        			// empty string.
        			if (DBQueryUtil.isPgsql()) {
        				adminPassword = AMAutomaticPortChanger.getPassword();
					}else
						adminPassword = "-p" + AMAutomaticPortChanger.getPassword();
    			}else{
    				adminPassword = "";
    			}
        		if(AMAutomaticPortChanger.getDatabaseName() != null){
    				adminDatabase = AMAutomaticPortChanger.getDatabaseName();
        		}

        		// The port goes through AMSecurityUtil.parseInt and back to text, so the clients
        		// get a plain integer string.
        		String mysqlPort = String.valueOf(AMSecurityUtil.parseInt(AMAutomaticPortChanger.getDBPort(), true));
        		
        		boolean isAPMPlugin = false;
        		if (PluginUtil.isPlugin()) {
					isAPMPlugin = true;
				}
        		
        		
        		if (AMAutomaticPortChanger.isWindows()) {
        			if (DBQueryUtil.isPgsql()) {
        				
        				if(isAPMPlugin){
        					if("localhost".equalsIgnoreCase(adminHost)){
        						adminHost="127.0.0.1";
        					}
        					
    	        			// This list goes to Runtime.exec rather than to the ProcessBuilder, so
    	        			// it must start with cmd.exe itself. The '<' redirection is then
    	        			// handled by cmd.
    	        			mysqlArgs.add(commandPath[0]);
                    		mysqlArgs.add("/C");
                    		mysqlArgs.add(".." + File.separator + ".." + File.separator + "pgsql" + File.separator + "bin" + File.separator + "psql");
                    		mysqlArgs.add("-h");
                    		mysqlArgs.add(adminHost);
                    		mysqlArgs.add("-U");
                    		mysqlArgs.add(adminUser);
                    		mysqlArgs.add("-p");
                    		mysqlArgs.add(mysqlPort);
                    		mysqlArgs.add("-d");
                    		mysqlArgs.add(adminDatabase);
                    		mysqlArgs.add("<");
                    		mysqlArgs.add("\"" + fileName + "\"");
    						
    					}else{
    						
    						// Here the list is appended to the ProcessBuilder, which already holds
    						// cmd.exe. The script receives host, user, password, port, database
    						// and file. The MySQL branch passes port before user, so each script
    						// must read its own order.
    						mysqlArgs.add("/C");
        		    		mysqlArgs.add("bin" + File.separator + "insertbulkqueries.bat");
                    		mysqlArgs.add(adminHost);
                    		mysqlArgs.add(adminUser);
                    		mysqlArgs.add(adminPassword);
                    		mysqlArgs.add(mysqlPort);
                    		mysqlArgs.add(adminDatabase);
                    		mysqlArgs.add("\"" + fileName + "\"");
    					}
        			} else {
        				if(isAPMPlugin){
        					
        					// The plugin MySQL command always passes an empty password argument.
        					adminPassword = "";
        					
        					mysqlArgs.add("/C");
        					mysqlArgs.add(".." + File.separator + ".." + File.separator + "mysql" + File.separator + "bin" + File.separator + "mysql");
    						mysqlArgs.add("-h");
    						mysqlArgs.add(adminHost);
    						mysqlArgs.add("-P");
    						mysqlArgs.add(mysqlPort);
    						mysqlArgs.add("-u");
    						mysqlArgs.add(adminUser);
    						mysqlArgs.add(adminPassword);
    						mysqlArgs.add(adminDatabase);
    						mysqlArgs.add("<");
    						mysqlArgs.add("\"" + fileName + "\"");
    						mysqlArgs.add("--default-character-set=utf8 --force");
        					
        				}else{
                        		mysqlArgs.add("/C");
                        		mysqlArgs.add("bin" + File.separator + "insertbulkqueries.bat");
                        		mysqlArgs.add(adminHost);
                        		mysqlArgs.add(mysqlPort);
                        		mysqlArgs.add(adminUser);
                        		mysqlArgs.add(adminPassword);
                        		mysqlArgs.add(adminDatabase);
                        		mysqlArgs.add("\"" + fileName + "\"");
        				}
        			}
        		} else { // non-Windows
        			if (DBQueryUtil.isPgsql()) {
        				if(isAPMPlugin){
        					if("localhost".equalsIgnoreCase(adminHost)){
        						adminHost="127.0.0.1";
        					}
        					
        					
        					// Only this branch fills pgsqlArgs, which makes the later selection
        					// prefer it; it mirrors mysqlArgs exactly. psql reads the file through
        					// -f, so no shell redirection is needed.
        					mysqlArgs.add(new File(WORKING_DIR + File.separator + ".." + File.separator + ".." + File.separator + "pgsql" + File.separator + "bin" + File.separator + "psql").getCanonicalPath());
    						mysqlArgs.add("-h");
    						mysqlArgs.add(adminHost);
    						mysqlArgs.add("-U");
    						mysqlArgs.add(adminUser);
    						mysqlArgs.add("-p");
    						mysqlArgs.add(mysqlPort);
    						mysqlArgs.add("-d");
    						mysqlArgs.add(adminDatabase);
    						mysqlArgs.add("-f");
    						mysqlArgs.add(fileName);
    						
    						pgsqlArgs.add(new File(WORKING_DIR + File.separator + ".." + File.separator + ".." + File.separator + "pgsql" + File.separator + "bin" + File.separator + "psql").getCanonicalPath());
    						pgsqlArgs.add("-h");
    						pgsqlArgs.add(adminHost);
    						pgsqlArgs.add("-U");
    						pgsqlArgs.add(adminUser);
    						pgsqlArgs.add("-p");
    						pgsqlArgs.add(mysqlPort);
    						pgsqlArgs.add("-d");
    						pgsqlArgs.add(adminDatabase);
    						pgsqlArgs.add("-f");
    						pgsqlArgs.add(fileName);
        					
        					
        				}else{
        					mysqlArgs.add (new File(WORKING_DIR + File.separator + "bin" + File.separator + "insertbulkqueries.sh").getCanonicalPath ());
                    		mysqlArgs.add (adminHost);
                    		mysqlArgs.add (adminUser);
                    		mysqlArgs.add (adminPassword);
                    		mysqlArgs.add (mysqlPort);
                    		mysqlArgs.add (adminDatabase);
                    		mysqlArgs.add (fileName);
        				}
        				
        				
        			} else {
        				if(isAPMPlugin){
        					
        					mysqlArgs.add(new File(WORKING_DIR + File.separator + ".." + File.separator + ".." + File.separator + "mysql" + File.separator + "bin" + File.separator + "mysql").getCanonicalPath());
        					mysqlArgs.add("--socket=");
        					mysqlArgs.add(new File(WORKING_DIR + File.separator + ".." + File.separator + ".." + File.separator + "mysql" + File.separator + "mysql.sock").getCanonicalPath());
        					mysqlArgs.add("-h");
        					mysqlArgs.add(adminHost);
        					mysqlArgs.add("-P");
        					mysqlArgs.add(mysqlPort);
        					mysqlArgs.add("-u");
        					mysqlArgs.add(adminUser);
        					mysqlArgs.add(adminPassword);
        					mysqlArgs.add(adminDatabase);
        					mysqlArgs.add("<");
        					mysqlArgs.add(fileName);
        					mysqlArgs.add("--default-character-set=utf8 --force");
        					
        				}else{
        					mysqlArgs.add (new File(WORKING_DIR + File.separator + "bin" + File.separator + "insertbulkqueries.sh").getCanonicalPath ());
                    		mysqlArgs.add (adminHost);
                    		mysqlArgs.add (mysqlPort);
                    		mysqlArgs.add (adminUser);
                    		mysqlArgs.add (adminPassword);
                    		mysqlArgs.add (adminDatabase);
                    		mysqlArgs.add (fileName);
                    		
        				}
        			}
        		}
        		
        		// Only the first list element equal to the password is dropped from the logged
        		// copy. When the password is empty, the first empty argument is dropped instead.
        		mysqlArgs_without_sensitiveInfo = (ArrayList)mysqlArgs.clone();
        		mysqlArgs_without_sensitiveInfo.remove(adminPassword);
        		
        		AMLog.logSyncDebug("CommDBUtil :: execQueries(): cmd Args is "+String.join("++", mysqlArgs_without_sensitiveInfo)+
        				" \n Condition pgsqlArgs:::"+(pgsqlArgs != null && pgsqlArgs.size() > 0) +" isProcessCmdFailed : "+isProcessCmdFailed);

        		Process process = null;

        		ProcessBuilder pb = new ProcessBuilder(commandPath);
        		if(AMAutomaticPortChanger.isWindows()){
        			pb.directory (new File (WORKING_DIR));
        		}
        		// Runtime.exec with an environment array gives the child only PGPASSWORD and none
        		// of this JVM's environment. It also bypasses the ProcessBuilder and its working
        		// directory.
        		if(isAPMPlugin && DBQueryUtil.isPgsql()) {
        			
        			if(pgsqlArgs != null && pgsqlArgs.size() > 0)
        			{
        				process = Runtime.getRuntime().exec((String[]) Arrays.stream(pgsqlArgs.toArray()).toArray(String[]::new),
        						new String[]{"PGPASSWORD=" + adminPassword});
        			
        			}
        			else
        			{
        				process = Runtime.getRuntime().exec((String[]) Arrays.stream(mysqlArgs.toArray()).toArray(String[]::new),
        						new String[]{"PGPASSWORD=" + adminPassword});
        			}
    			}
        		else
        		{
        			if(AMAutomaticPortChanger.isWindows() && !isProcessCmdFailed){
        				pb.command().addAll(mysqlArgs);
        			}
        			else if(pgsqlArgs != null && pgsqlArgs.size() > 0)
        			{
        				pb.command().addAll(pgsqlArgs);
        			}
        			else
        			{
        				pb.command().addAll(mysqlArgs);
        			}

        			process = pb.start();
        		}

        		String errorMsg = null;
        		// The process gets one fixed 1 s head start before its streams are attached.
        		sleepTime = 1000;

        		Thread.sleep (sleepTime);
        	
        		int exitVal = -11;
        		boolean success = false;
        		InputStream is = null;
        		InputStream es = null;

        		try {
        			AMLog.logSyncDebug ("CommDBUtil.execQueries(): Enterprise : Waiting for the process to terminate ... Executing SQL file : " + fileName + "\n");

        			is = process.getInputStream (); 

        			es = process.getErrorStream ();

        			// Both output streams are drained on their own threads so the child cannot
        			// stall on a full pipe while waitFor blocks.
        			ReaderThread inpThread = new ReaderThread (is,fileName);
        			ReaderThread errThread = new ReaderThread (es,fileName);

        			inpThread.start ();
        			errThread.start ();

        			process.waitFor ();

        			AMLog.logSyncDebug("\nCommDBUtil.execQueries(): Enterprise : Process terminated. Exit Value is " + process.exitValue());

        			// waits once more for the error stream to be read before going on
        			while ((!errThread.isStreamReadFullyWithoutErrors()) ) {
        				try {
        		        	   Thread.sleep (5*1000);
        				}
        				catch (InterruptedException intexc) {
        				   		
        				}
        				// Breaks if the stream is still not read fully after one extra 5 s wait,
        				// so the loop sleeps at most once.
        				if (!errThread.isStreamReadFullyWithoutErrors()) {
        					break;
        				}
        			}
        			
        			// On the process path, status is reported only when the error-stream reader
        			// saw no event or alert sync failure.
        			if(!errThread.isEventAndAlertSynchFailed()){
        				sendStatusToManagedServer = true;
        			}
        			
        			/*
        			 * If cmd failed: for the plugin, retry once with the absolute path of cmd.exe;
        			 * otherwise set isProcessCmdFailed so that later runs do not add the Windows cmd arguments.
        			 */
        			if(errThread.isCMDFailed && process.exitValue() != 0 ){
        				// windowsCmdPath is static, so once it holds another value this retry
        				// branch is not taken again. After that, or outside the plugin, the
        				// failure is only recorded in isProcessCmdFailed, which nothing in this
        				// class resets.
        				if(PluginUtil.isPlugin() && "cmd".equals(windowsCmdPath)){
        					windowsCmdPath = getCmdPath();
        					AMLog.logSyncDebug("Enterprise Admin: cmd execution failed || File Name "+fileName+" || Retrying with absolute path of cmd.exe which is "+windowsCmdPath);
        					return execQueries(fileName, additionalCriteria, dbType);
        				}
        				isProcessCmdFailed = true;
        				AMLog.logSyncDebug("Enterprise Admin: isProcessCmdFailed :"+isProcessCmdFailed+" || File Name "+fileName+" process.exitValue() "+process.exitValue());
        			}

        		} // End of try
        		catch(Exception exc) {
        			AMLog.logSyncDebug("CommDBUtil.execQueries():Enterprise : Could not execute the mysqlArgs : " + mysqlArgs_without_sensitiveInfo.toString ()+". Error : "+exc.getMessage());
            		exc.printStackTrace();
        		}
        	
        		processExitValue = process.exitValue();
        		if (syncInfo != null) {
        			syncInfo.setQueryExitCode(processExitValue);
        		}
        	
        }
		
        // Without additional criteria nothing else runs. Every path that returns gives true, so
        // the outcome of the file run shows only through syncInfo and the log.
        if(additionalCriteria == null) return true;
        
        AMLog.logSyncDebug("CommDBUtil.execQueries():additionalCriteria: "+additionalCriteria);

        if (additionalCriteria != null) {
            boolean updateEventCacheInQuickSynch = Boolean.valueOf(additionalCriteria.getProperty("updateEventCacheInQuickSynch")).booleanValue();
            if(updateEventCacheInQuickSynch) {
                updateEventCache(additionalCriteria);
            }
            boolean updateUnManagedNodes = Boolean.valueOf(additionalCriteria.getProperty("updateUnManagedNodes")).booleanValue();
            if(updateUnManagedNodes) {
                DBUtil.setUnmanaged_nodes(DBUtil.getUnManagedNodes());
            }
            
        }
        boolean pushStatus = Boolean.valueOf(additionalCriteria.getProperty("pushStatus")).booleanValue();
        boolean quickSynch =  Boolean.valueOf(additionalCriteria.getProperty("quickSynch")).booleanValue();
        boolean fetchNow =  Boolean.valueOf(additionalCriteria.getProperty("fetchNow")).booleanValue();
        
        boolean isPushModelEnabledInMAS = Boolean.valueOf(additionalCriteria.getProperty("isPushModelEnabledInMAS")).booleanValue();
        AMLog.logSyncDebug("CommDBUtil.execQueries():pushStatus="+pushStatus+"\tquickSynch="+quickSynch+"\tisPushModelEnabledInMAS="+isPushModelEnabledInMAS+"    "+additionalCriteria.getProperty("mas_url")+"\tsendStatusToManagedServer:"+sendStatusToManagedServer);
        // The push-model status is sent only when the file was processed, this is a quick sync
        // that did not already carry pushStatus, and the managed server has push enabled.
        if(sendStatusToManagedServer  && !pushStatus && quickSynch && isPushModelEnabledInMAS) { 
        	ResultSet rs = null;
        	int latestEventID = -1;
        	
        	String masStartID = additionalCriteria.getProperty("masStartResId");
        	String masEndID = additionalCriteria.getProperty("masEndResId");
        	
        	try{
        		// Both bounds are exclusive: start 100 and end 200 look at IDs 101 to 199. With no
        		// matching row, MAX yields SQL NULL and getInt returns 0. A missing or non-numeric
        		// bound throws here, is caught, and -1 is sent.
        		String latestEventQuery = "SELECT MAX(ID) FROM Event WHERE ID > " + toLong(masStartID) + " AND ID < " + toLong(masEndID);
        		rs = AMConnectionPool.executeQueryStmt(latestEventQuery);
        		if(rs.next())
        			latestEventID = rs.getInt(1);
        		
        	}
        	catch (Exception e){
        		e.printStackTrace();
        	}
        	finally{
        		AMConnectionPool.closeStatement(rs);
        	}
        	try {
        		Properties props = new Properties();
                props.setProperty("operation","setPushModelStatus");
                props.setProperty("status","true");
                props.setProperty("EventID",""+latestEventID);
        		// A non-numeric mas_port or masStartResId throws here and is logged below, with no
        		// retry. A response other than 200 is not logged.
        		HTTPResponse responseFromMAS = new EnterpriseConnectionUtil()
                .initProbeConnection(additionalCriteria.getProperty("mas_host"), Integer.parseInt(additionalCriteria.getProperty("mas_port")), "/servlet/SyncEventServlet?info="+latestEventID)
                .setParam(EnterpriseConnectionUtil.convertToMap(props))
                .getProbeServerResponse(EnterpriseUtil.getManagedServerIndex(Integer.parseInt(additionalCriteria.getProperty("masStartResId"))));
                
                int respCode = responseFromMAS.getResponseCode();
                if(respCode==200)
                	AMLog.logSyncDebug("CommDBUtil.execQueries():Push Model enabled successfully............");
        	}
        	catch(Exception e){
        		AMLog.logSyncErr("Exception in enabling push notification",e);
        	}
        }
        return true;
    }


	/**
	 * Rebuilds the admin server's alarm cache and entity list for resources
	 * masStartResId..masEndResId, both ends inclusive here, unlike the Event query in execQueries.
	 * A missing or non-numeric bound throws out of this method.
	 */
	public static void updateEventCache(Properties additionalCriteria) {
		AMCacheHandler cacheEvents ;
		StringBuffer alertQuery = new StringBuffer();
		StringBuffer entityQuery = new StringBuffer();
		String masStartResId = additionalCriteria.getProperty("masStartResId");
		String masEndResId = additionalCriteria.getProperty("masEndResId");
		boolean refreshAlertCache =  Boolean.valueOf(additionalCriteria.getProperty("refreshAlertCache")).booleanValue();
	    boolean fetchNow =  Boolean.valueOf(additionalCriteria.getProperty("fetchNow")).booleanValue();
	    AMLog.logSyncDebug("CommDBUtil : updateEventCache: refreshAlertCache : "+refreshAlertCache+" fetchNow "+fetchNow);
		
		alertQuery.append("SELECT ID, GROUPNAME, CREATETIME, SOURCE AS RESOURCE,MMESSAGE AS MESSAGE,SEVERITY,PREVIOUSSEVERITY,CATEGORY,ENTITY,MODTIME AS TIME FROM Alert WHERE SOURCE BETWEEN '"+toLong(masStartResId)+"' AND '"+toLong(masEndResId)+"'");
		entityQuery.append("SELECT DISTINCT Entity FROM Event WHERE SOURCE BETWEEN '"+toLong(masStartResId)+"' AND '"+toLong(masEndResId)+"'");
		
		// A fetch-now or full alert refresh loads the whole range. Otherwise the queries are
		// narrowed only when eventID is present: to alerts changed after alertModTime and events
		// newer than eventID, leaving out the listed categories.
		if(fetchNow || refreshAlertCache ){
		 
		}else{
			String alertModTime = additionalCriteria.getProperty("alertModTime");
			String eventIDFromAdmin = additionalCriteria.getProperty("eventID");
			if(null != eventIDFromAdmin){
				alertQuery.append(" AND MODTIME > '"+escapeLiteral(alertModTime)+"' and CATEGORY NOT IN ('7000','7001','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','3700','7052','9500','9630','78777')");
				entityQuery.append(" AND ID > "+toLong(eventIDFromAdmin)+" and CATEGORY NOT IN ('7000','7001','7010','7011','7020','7021','7070','7071','7040','7041','7030','7031','7050','7051','3700','7052','9500','9630','78777')");
				AMLog.logSyncDebug("CommDBUtil : updateEventCache: alertQuery : "+alertQuery);
				AMLog.logSyncDebug("CommDBUtil : updateEventCache : entityQuery : "+entityQuery);
			}
		}
		// The two refreshes are independent; a failure in the alarm cache does not stop the entity
		// refresh.
		cacheEvents = new AMCacheHandler();
			try {
				cacheEvents.refreshAlarmCacheInAdminServer(alertQuery.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try{
				cacheEvents.refreshEntityList(entityQuery.toString());
			}catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * Only the parsed number, never the raw text, goes into the SQL. Surrounding whitespace is
	 * allowed; null throws NullPointerException and non-digits throw NumberFormatException.
	 */
	private static long toLong(String value) {
		return Long.parseLong(value.trim());
	}

	/**
	 * Doubles backslashes and single quotes for a quoted SQL literal, so a'b\c becomes a''b\\c.
	 * Null is returned unchanged.
	 */
	private static String escapeLiteral(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}
 
}
