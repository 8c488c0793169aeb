/*
 * Collects data for a database query monitor. callMain opens a connection from the monitor's
 * properties and runs up to five newline-separated queries through getQryOutput. It returns one
 * text of key=value lines and pipe-separated tables framed by "<--table NAME starts-->" markers,
 * ending with an execution-time table and script_availability/script_message. getQryOutput times
 * each query, renders its result set, registers or reuses a table definition in AM_SCRIPT_TABLES
 * and records the query's row in AM_QUERY_EXETIME_MAPPER. The static cache queryTableDetails is
 * reloaded at the start of callMain and after every getQryOutput, and errors gathered in errorMsg
 * and tableGrowth are written out by callMain after its loop.
 */
package com.adventnet.appmanager.server.framework.QueryMonitor;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.StartUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Implements CustomDCInf: callMain performs a poll, while CheckAuthentication only tries to
 * connect.
 */
public class AMQueryDataCollector implements CustomDCInf {

	/**
	 * Type names of the form QueryMonitor_<table>_ROW that checkTablegrowth found too large;
	 * callMain joins a non-empty list into one error message after the query loop.
	 */
	ArrayList<String> tableGrowth = new ArrayList<String>();

	/**
	 * Error text shared by callMain and getQryOutput; callMain emits it as one final Not Executed
	 * status when it is not blank.
	 */
	private String errorMsg = "";
	/**
	 * Static and so shared by every instance: resource id maps to (query text maps to an ArrayList
	 * of [table name, table id as String]), rebuilt per resource by updateGlobalQueryDetails.
	 */
	private static HashMap queryTableDetails = new HashMap();
	/**
	 * Row cap read once at construction; getQryOutput uses 50 rows when it is zero or less, and a
	 * non-numeric value makes the constructor throw.
	 */
	private  int rowCount = Integer.parseInt(AMAutomaticPortChanger.getRowCount());
	/**
	 * Statement timeout in seconds; getQryOutput replaces it from AMAutomaticPortChanger before
	 * each query.
	 */
	private int timeout=60;
	/**
	 * Upper bound for setMaxRows, e.g. a configured rowCount of 8000 is applied as 5000.
	 */
	private static final int MAX_ALLOWED_ROWS = 5000;
	/**
	 * Returns all per-query outputs followed by the execution-time table; getQryOutput can append
	 * to errorMsg and tableGrowth, which are read here only after the loop.
	 */
	@Override
	public String callMain(Properties dbData)
	{
		String dbType = dbData.getProperty("Database");
		String port = dbData.getProperty("Port");
		String hostName =dbData.getProperty("HostName");
		String databaseName = dbData.getProperty("Database Name");
		String resourceid = dbData.getProperty("resourceid");
		String dbservername="";
		String hostType = dbData.getProperty("HostType");

		if(dbType.equalsIgnoreCase("Informix")){
			dbservername = dbData.getProperty("DBServerName");
		}
		String qryAvailability = "0";
		String qryMessage = "";
		StringBuffer output=new StringBuffer();
		StringBuffer qryOutput = new StringBuffer();
		StringBuffer exeOutput = new StringBuffer();
		Connection con = null;
		long startTime = System.currentTimeMillis();
		String dcType = "";
		String dcMessage = "";
		AMConnectionPool conPool = AMConnectionPool.getInstance();
		Hashtable tableDetailsInfo = new Hashtable();
		try {
			String query = dbData.getProperty("Queries");
			ArrayList queries = new ArrayList();
			// Refreshes the cache before reading it, so the lookups below see mappings stored by
			// earlier polls.
			updateGlobalQueryDetails(resourceid);
			HashMap tableDetails = (HashMap) queryTableDetails.get(resourceid);

			// The result carries either a non-empty "error" text or the open Connection under
			// "connection".
			Properties db_con = QueryUtil.getConnection(dbData);

			// Without a connection no query runs: each one is listed with time -1, availability
			// becomes 1 and the connection error becomes the script message.
			if(db_con.getProperty("error")!=null && !db_con.getProperty("error").equals("")){
				String qry = "";
				qryAvailability = "1";
				qryMessage = db_con.getProperty("error");
				StringTokenizer stQuery = new StringTokenizer(query,"\n");
				exeOutput.append("<--table Execution Time starts-->"+"\n");
				exeOutput.append("Queries|Execution Time|Row Count|Status"+"\n");
				while(stQuery.hasMoreTokens()){
					qry = stQuery.nextToken();
					// Only one leading space is removed, so a line indented by two spaces keeps
					// one.
					if(qry.charAt(0) == ' '){
						qry = qry.substring(1,qry.length());
					}
					// the query's row, as a poll that runs the query makes it: a monitor that never connected has none yet
					QueryUtil.getRowResid(qry.trim(),"Execution Time",Integer.parseInt(resourceid),5006,-1);
					exeOutput.append(qry+"|-1|-"+"\n");
				}
				exeOutput.append("<--table Execution Time ends-->"+"\n");
			}else{
				con = (Connection) db_con.get("connection");
			}

			// i numbers queries from 1 and also counts whitespace-only lines, so those take part
			// in the five-query limit and the status indexes.
			int i = 1;
			if(con != null){
				String tName = "";
				String qry = "";
				String results = dbData.getProperty("Show Query Output");
				try{

					StringTokenizer st = new StringTokenizer(query,"\n");

					exeOutput.append("<--table Execution Time starts-->"+"\n");
					exeOutput.append("Queries|Execution Time|Row Count|Status"+"\n");

					Connection childCon = AMConnectionPool.getConnection();

					qryOutput = new StringBuffer();
					while(st.hasMoreTokens()){
						String statusMsg = FormatUtil.getString("Success");
						qryOutput = new StringBuffer();
						// Checked before reading the next token, so a sixth line stops the loop
						// with an information message and later queries are not listed.
						if(i > 5){
							dcType = "information"; dcMessage = "You can monitor only 5 queries per monitor.";
							exeOutput.append("\ncustom_dc_error_code="+ dcType +"\ncustom_dc_error_message=" + dcMessage +"\n");
							break;
						}
						qry = st.nextToken();
						if(qry==null || qry.trim().equals("")){
							i++;
							continue;
						}
						if(qry.charAt(0) == ' ')
							qry = qry.substring(1,qry.length());

						// Re-read on each pass because getQryOutput refreshes the cache after
						// every query; "-" means no table is mapped to this trimmed query, which
						// makes getQryOutput derive a name from the result set.
						tableDetails = (HashMap) queryTableDetails.get(resourceid);
						tName = "-";
						if(tableDetails!=null && tableDetails.get(qry.trim()) != null){
							System.out.println("the tableDetails in loop:"+tableDetails);
							ArrayList tblInfo = (ArrayList) tableDetails.get(qry.trim());
							tName = (String) tblInfo.get(0);
							System.out.println("the tname for output:"+tName);
						}
						// The verb is the text before the first space, e.g. "select" from "select
						// * from t"; a line with no space throws here and the catch below ends the
						// loop.
						String slt = qry.substring(0,qry.indexOf(" "));

						System.out.println("the dbType:"+dbType);
						// Restricted verbs are never run; the message depends on whether stored
						// procedures are enabled.
						if(QueryUtil.restrictedQueries().contains(slt.trim().toUpperCase())){
							if("true".equalsIgnoreCase(DBUtil.getServerConfigValue("am.scriptmonitor.storedprocedures.enable"))) 
							{
								errorMsg = FormatUtil.getString("am.quermonitor.restrictedquery.text");
							}
							else
							{
								errorMsg = FormatUtil.getString("am.quermonitor.restrictedquery.text")+FormatUtil.getString("am.quermonitor.selecterror.text");
							}
						}else{
							// MySQL also accepts SHOW; other databases accept only SELECT, unless
							// stored procedures are enabled, in which case any verb is passed on.
							if(dbType.equalsIgnoreCase("Mysql"))
							{
								if(slt.trim().equalsIgnoreCase("select") || slt.trim().equalsIgnoreCase("show") || "true".equalsIgnoreCase(DBUtil.getServerConfigValue("am.scriptmonitor.storedprocedures.enable")))
								{
										qryOutput=getQryOutput(qry,dbType,con,i,results,resourceid,startTime,tName,query);
								}else{
									// This assignment replaces earlier text in errorMsg, and
									// qryOutput stays empty, so the query is listed as Not
									// Executed below.
									errorMsg = "status"+i+"=Not Executed"+"\ncustom_dc_error_code=error"+"\ncustom_dc_error_message=" + errorMsg + FormatUtil.getString("am.quermonitor.selecterror.text")+"\nPlease check the query : "+AMSecurityUtil.encodeHTML(qry);
								}
							}else{
								if(slt.trim().equalsIgnoreCase("select") || "true".equalsIgnoreCase(DBUtil.getServerConfigValue("am.scriptmonitor.storedprocedures.enable"))) {
									qryOutput=getQryOutput(qry,dbType,con,i,results,resourceid,startTime,tName,query);
								}
								else{
									errorMsg = "status"+i+"=Not Executed"+"\ncustom_dc_error_code=error"+"\ncustom_dc_error_message=" + errorMsg + FormatUtil.getString("am.quermonitor.selecterror.text")+"\nPlease check the query : "+AMSecurityUtil.encodeHTML(qry);
								}
							}
						}
						// Each query's raw output precedes the execution-time table in the
						// returned string.
						output.append(qryOutput+"\n");
						// Only getQryOutput writes "Execution Time1" (the 1 is fixed, not the
						// query index), so its absence means the query was rejected in this loop.
						if(qryOutput.indexOf("Execution Time1")!=-1){
							if(qryOutput.indexOf("Not Executed")!=-1){
								// 24 is the length of "custom_dc_error_message=", so the status
								// becomes the error text after it.
								statusMsg = qryOutput.substring(qryOutput.indexOf("custom_dc_error_message=")+24);
							}
							String exeTime = "0";
							String rowCount = "0";
							try{
								// 16 skips "Execution Time1=" and 11 skips "Row Count<n>=", which
								// fits because n is at most 5; e.g. "Execution Time1=12\nRow
								// Count2=40status2=Executed" gives 12 and 40. The local rowCount
								// hides the field of that name.
								exeTime = qryOutput.substring(qryOutput.indexOf("Execution Time1")+16,qryOutput.lastIndexOf("Row Count")).trim();
								rowCount = qryOutput.substring(qryOutput.indexOf("Row Count")+11,qryOutput.lastIndexOf("status")).trim();
							}catch(Exception ex){
								ex.printStackTrace();
							}
							// Pipes in the query are replaced by a marker so they do not split the
							// pipe-delimited columns.
							qry = qry.replace("|", "$!##pIpESymbol##$");
							exeOutput.append(qry.trim()+"|"+exeTime+"|"+rowCount+"|"+statusMsg+"\n");
						}else{
							exeOutput.append(qry.trim()+"|Not Executed|0|Error"+"\n");
						}
						i++;
					}
					// tableGrowth is filled by getQryOutput; the joined type names are added to
					// errorMsg, which is emitted after the loop.
					if(!tableGrowth.isEmpty())
					{
						errorMsg=errorMsg+FormatUtil.getString("am.webclient.querymonitor.message.tablecount", new String[]{AMSecurityUtil.encodeHTML(String.join(",", tableGrowth))});
						qryOutput.append("custom_dc_error_code=error\n"+ "custom_dc_error_message=" + errorMsg +"\n");
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
				exeOutput.append("<--table Execution Time ends-->"+"\n");
			}
			// i is one past the last index used, so the combined error gets its own entry, e.g.
			// status4 after three queries.
			if(!errorMsg.trim().equals("")){
				exeOutput.append("status"+i+"=Not Executed"+"\ncustom_dc_error_code=error"+"\ncustom_dc_error_message=" + errorMsg +"\n");
			}
			// Availability stays 0 when a connection was obtained and is 1 when it failed.
			exeOutput.append("\nscript_availability="+qryAvailability+"\nscript_message="+qryMessage);
		}catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			
			// Closes the monitored database connection obtained from QueryUtil.
			if(con != null){
				try{
					con.close();
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
			
		}
		output.append(exeOutput) ;
		return new String(output);
	}


	/**
	 * Executes one query on dbCon and returns its output for callMain: an optional table block,
	 * then "Execution Time1=", "Row Count<z>=" and "status<z>=" entries, z being the query's
	 * index. tableName is the cached name or "-", and query is the monitor's full query text. A
	 * failed run returns early with an error entry; otherwise the table is registered,
	 * AM_QUERY_EXETIME_MAPPER is updated and the static cache is reloaded.
	 */
	public StringBuffer getQryOutput(String qry,String dbType,Connection dbCon,int z,String results,String resourceid,long dcStartTime,String tableName,String query){
		StringBuffer qryOutput = new StringBuffer();
		AMConnectionPool conPool = AMConnectionPool.getInstance();
		HashMap tableInfo = new HashMap();
		String exeTime = "-1";

		AMThresholdApplier tApplier = new AMThresholdApplier();
		int availability = 1;
		String error = "";
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		PreparedStatement ps2 = null;
		ResultSet rsQry = null;
		boolean isPresent = false;
		boolean formAttributes = false;
		String appendQry = "";			
		Collection qryDetails = null;
		int tableid = -1;
		Connection con = dbCon;
		CallableStatement cStmt = null;
		int rows = 0;
		int counter = 0;
		HashMap primaryKey_Id = new HashMap();
		ResultSet rsQry1 = null;
		List<String> currentColumnNamesList=new ArrayList<>();
		try{

			// Read on every call, so a changed timeout applies from the next query.
			timeout=AMAutomaticPortChanger.getQueryTimeout();
			Statement stmt = null;
			String slt = qry.substring(0,qry.indexOf(" "));

			boolean executeStatement = true;
			// With stored procedures enabled, non-SELECT/SHOW text is first tried as a callable
			// statement; last() and getRow count its rows, and beforeFirst rewinds for rendering.
			if(!(slt.trim().equalsIgnoreCase("select")||slt.trim().equalsIgnoreCase("show")) && "true".equalsIgnoreCase(DBUtil.getServerConfigValue("am.scriptmonitor.storedprocedures.enable"))){
				try{
					cStmt = con.prepareCall(qry);
					long startTime = System.currentTimeMillis();
					rsQry = cStmt.executeQuery();
					long endTime = System.currentTimeMillis();
					rsQry.last();
					rows = rsQry.getRow();
					rsQry.beforeFirst();
					exeTime = String.valueOf((endTime - startTime));
					ResultSetMetaData metaData = rsQry.getMetaData();
					executeStatement = false;
				}catch(Exception ex){
					AMLog.debug("The Query "+qry+" in resourceid "+resourceid+" is non callable hence it is executed in executable statement");
				}
			}
			// Also runs when the callable attempt failed and left rsQry null.
			if(executeStatement||rsQry==null){

				// SAP HANA gets a default statement, DB2 and Sybase scroll-insensitive, others
				// scroll-sensitive; the scrollable types let last() count rows.
				if(dbType.equalsIgnoreCase("SAPHANA"))
					stmt = con.createStatement();
				else if(dbType.equalsIgnoreCase("DB2")||dbType.equalsIgnoreCase("Sybase")){
					stmt = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				}else{
					stmt = con.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
				}
				// Postgres statements get no query timeout.
				if(!dbType.equals("Postgres"))
				{
				stmt.setQueryTimeout(timeout);
				}
				
				// This first, untimed run counts every row before any limit is set, so Row Count
				// reports the full size while the rendered table is capped; a failure leaves rows
				// at 0 and is only printed.
				try{
					rsQry1 = stmt.executeQuery(qry+appendQry);
					rsQry1.last();
					rows = rsQry1.getRow();
				}catch(Exception exec){
					exec.printStackTrace();
				}
				boolean limitCheck = true;
				// MySQL 5.5 and later is limited with a LIMIT clause instead of setMaxRows; a
				// metadata failure keeps setMaxRows.
				if(dbType.equalsIgnoreCase("Mysql")){
					int DBMajVersion=1;
					int DBMinVersion=1;
					String DBProdVersion="";
					try{
						DBMajVersion = con.getMetaData().getDatabaseMajorVersion();
						DBMinVersion = con.getMetaData().getDatabaseMinorVersion();
						DBProdVersion = con.getMetaData().getDatabaseProductVersion();
						float version = Float.parseFloat(DBProdVersion.substring(0,DBProdVersion.lastIndexOf(".")));
						if(DBMajVersion == 5 && DBMinVersion >= 5){
							limitCheck = false;
						}
					}catch(Exception e){
						e.printStackTrace();
					}

				}
				// e.g. rowCount 200 allows 200 rows, and 0 allows 50.
				if(limitCheck){
					if(rowCount > 0) {
						stmt.setMaxRows(Math.min(rowCount, MAX_ALLOWED_ROWS));
					} else {
						stmt.setMaxRows(50);
					}
				}else{
					String limitCnt = "50";
					if(rowCount > 0) {
						limitCnt = ""+rowCount;
					}else{
						limitCnt = "50";
					}


					// Appended only when "limit" appears nowhere in the query and it does not end
					// with ";", e.g. "select * from t" runs as "select * from t limit 50" when
					// rowCount is 0.
					if(dbType.equalsIgnoreCase("Mysql") && qry.toLowerCase().indexOf("limit")==-1 && !qry.trim().endsWith(";")){
						appendQry = " limit "+limitCnt;
					}else if(dbType.equalsIgnoreCase("Mysql") && qry.indexOf("limit")!=-1){
						appendQry = "";
					}
				}
			}
			String status = "Executed";
			String primary = "";
			try{
			
			    // SHOW statements run without an appended LIMIT.
			    if(slt.trim().equalsIgnoreCase("show")){
			    	
			    	appendQry="";
		          }

			}catch(Exception ex){
				ex.printStackTrace();
			}
			try{
				// The timed run; the callable path has already set rsQry and exeTime.
				if(executeStatement||rsQry==null){
					long startTime = System.currentTimeMillis();
					rsQry = stmt.executeQuery(qry+appendQry);
					long endTime = System.currentTimeMillis();
					exeTime = String.valueOf((endTime - startTime));
				}
			}catch(Exception ex){
				ex.printStackTrace();				
				status = "Not Executed";
				 StringBuilder errorMessage = new StringBuilder();
				// Newlines are flattened so the message stays on one output line.
				String ermsg = AMSecurityUtil.encodeHTML(ex.getMessage().replaceAll("\n", " ").trim());
				errorMessage.append(errorMessage).append(FormatUtil.getString("am.webclient.querymonitor.errmsg.qry.text", new String[]{ermsg,AMSecurityUtil.encodeHTML(qry)}));
				if(dbType.equals("MsSQL")){
					if(ex.getMessage().indexOf("Invalid object name")!=-1)
						errorMessage.append(". Check if the Table exist or provide the Table name as DatabaseName.SchemaName.TableName in the query");
				}else if(dbType.equals("Oracle") || dbType.equals("OracleRAC")){
					// ORA-00911 or "invalid character" adds a hint about special characters.
					if((ex.getMessage().trim().indexOf("ORA-00911")!=-1)||ex.getMessage().trim().indexOf("invalid character")!=-1)
						errorMessage.append(" "+ FormatUtil.getString("am.webclient.querymonitor.splchars.errmsg.text"));
				}
				// The text goes into the shared errorMsg for callMain, and the return below skips
				// table rendering and the AM_QUERY_EXETIME_MAPPER update.
				errorMsg += errorMessage.toString().replaceAll("\n", " ");
				availability = 0;
				// the query's row, as a poll that runs the query makes it: the table's availability is applied to it
				QueryUtil.getRowResid(qry.trim(),"Execution Time",Integer.parseInt(resourceid),5006,tableid);
				// exeTime is still -1 here because the timed run failed.
				qryOutput.append("Execution Time1="+exeTime+"\n");
				// callMain reads the time up to the row count
				qryOutput.append("Row Count"+z+"=0");
				// callMain takes the text after custom_dc_error_message= as this query's status.
				qryOutput.append("status"+z+"="+status+"\ncustom_dc_error_code=error\ncustom_dc_error_message="+ermsg);
				return qryOutput;
			}
			
			// Only "yes" renders the result table and registers table attributes; otherwise just
			// timing and row count are reported.
			if(results.equals("yes")){
				ResultSetMetaData metaData = rsQry.getMetaData();
				
				String temp = "";
				
					// No cached name: one is built from the result set's table names, starting
					// from "-" and appending "|" plus each name that differs from the previous
					// column's; e.g. columns from EMP give "-|EMP", trimmed to "EMP" below.
					if(tableName.equals("-")){
						for(int k=1; k<=metaData.getColumnCount();k++){
							if(!tableName.equals("") ){
								if(!metaData.getTableName(k).equals("") && !temp.trim().equals(metaData.getTableName(k).trim())){
									tableName = tableName + "|" +metaData.getTableName(k);
									temp = metaData.getTableName(k);
								}
							}else{
								tableName = metaData.getTableName(k);
								temp = metaData.getTableName(k);
							}
						}
						// Drivers that report no table names leave "-", which is cleared so the
						// name is parsed from the query.
						if(tableName.equals("-"))
							tableName="";
						if(tableName.trim().equals("")){
							// Takes the text after "from " up to the next space and turns commas
							// into pipes, e.g. "select * from a,b where x=1" gives "a|b".
							tableName = qry.substring(qry.toLowerCase().indexOf("from")+5);
							if(tableName.indexOf(" ")!=-1)
								tableName = tableName.substring(0,tableName.indexOf(" "));
							StringTokenizer st = new StringTokenizer(tableName,",");
							String tname = "";
							while(st.hasMoreTokens()){
								if(tname.trim().equals("")){
									tname = st.nextToken();
								}else{
									tname = tname + "|" +st.nextToken();
								}
							}
							tableName = tname;
						}
						// Strips the leading "-|" built above.
						if(tableName.indexOf("|")==1)
							tableName = tableName.substring(2);
						
						// Filled only when the number of cached mappings differs from the number
						// of query lines; otherwise empty, which leaves primaryKey_Id null.
						tableInfo = updateTableInfo(query,resourceid);
						primaryKey_Id = (HashMap) tableInfo.get(tableName);			


						//					Checking for multiple queries in same table
						System.out.println("the prmaryKey_Id:"+primaryKey_Id);
						// Counts registered tables named like this one or like it plus one
						// trailing character, e.g. keys EMP and EMP1 give counter 2 for EMP.
						Set tables = tableInfo.keySet();
						Iterator itr = tables.iterator();
						String table_exists = "";
						while(itr.hasNext())
						{
							table_exists = (String) itr.next();						
							if(table_exists.contains(tableName) && tableName.length()!=table_exists.length()){
								table_exists = table_exists.substring(0, table_exists.length()-1);
							}
							System.out.println("the table_exists:"+table_exists);
							if(tableName.equals(table_exists))
							{
								counter++;
							}
						}	        


						// A missing cache entry for the resource throws here and is only printed,
						// leaving formAttributes false.
						try{
							qryDetails=((HashMap)queryTableDetails.get(resourceid)).values();
						}catch(Exception ex){
							ex.printStackTrace();
						}
						System.out.println("the qryDetails:"+qryDetails);
						if(qryDetails!= null && qryDetails.size()> 0){
							Iterator itr1 = qryDetails.iterator();
							while(itr1.hasNext())
							{
								ArrayList values = new ArrayList();
								values = (ArrayList) itr1.next();
								// formAttributes marks that some cached query already maps to this
								// table name.
								if(values.contains(tableName))
								{
									formAttributes = true;
									break;
								}
							}
						}
						
						// A table that is registered and already mapped gets a numbered copy, e.g.
						// EMP becomes EMP2 when counter is 2, and all later output uses that name.
						if(primaryKey_Id != null && counter >= 1 && formAttributes == true){
							if (DBUtil.getGlobalConfigValueasBoolean("am.webclient.querymonitor.debug.enabled"))
							{  
								AMLog.debug("Debug :: Query Monitor : The table " + tableName + " is already present for QueryMonitor Resourceid="+resourceid+" with same primary key combination. Hence skipping the creation of attributes.");
								AMLog.logOracleMonitorDebug("Debug :: Query Monitor : The table " + tableName + " is already present for QueryMonitor Resourceid="+resourceid+" with same primary key combination. Hence skipping the creation of attributes.");
							}
							QueryUtil.insertTableAttributes(qry,dbType,con,NewMonitorUtil.getBaseId("QueryMonitor"),Integer.parseInt(resourceid),null,false ,tableName +counter);
							tableName = tableName +counter;
						}else if(primaryKey_Id != null){ 
							primaryKey_Id = (HashMap) tableInfo.get(tableName);				
							System.out.println("the primaryKey_Id:"+primaryKey_Id);
							String db_tableId = (String) primaryKey_Id.get("tableId");
							tableid = Integer.parseInt(db_tableId);
							QueryUtil.deleteDupAttributes();
						}
						
						
						ResultSet rs_checkRows = null;
						PreparedStatement pstmt = null;
						try{

							// Registers the table's attributes when no AM_SCRIPT_TABLES row of
							// this monitor has the name, compared in lower case; failures are only
							// logged.
							String checkRows = "SELECT SCRIPTID FROM AM_SCRIPT_TABLES WHERE SCRIPTID = ? AND LOWER(TABLENAME) = ?";
							pstmt = AMConnectionPool.getPreparedStatement(checkRows);
							pstmt.setInt(1,Integer.parseInt(resourceid));
							pstmt.setString(2,tableName.toLowerCase());
							rs_checkRows = AMConnectionPool.executeQuery(pstmt);
							if(!rs_checkRows.next())
							{
								if (DBUtil.getGlobalConfigValueasBoolean("am.webclient.querymonitor.debug.enabled"))
								{  
									AMLog.debug("Debug :: AMQueryDataCollector :: getQryOutput : Query Monitor : The table " + tableName + " is not present for QueryMonitor Resourceid="+resourceid+". Hence creating attributes for the table.");
									AMLog.logOracleMonitorDebug("Debug :: AMQueryDataCollector :: getQryOutput : Query Monitor : The table " + tableName + " is not present for QueryMonitor Resourceid="+resourceid+". Hence creating attributes for the table.");
								}
								QueryUtil.insertTableAttributes(qry,dbType,con,NewMonitorUtil.getBaseId("QueryMonitor"),Integer.parseInt(resourceid),null,false ,tableName );
							}
							
						}catch(Exception exec){
							AMLog.debug("Query Monitor : The Table is not created for QueryMonitor Resourceid="+resourceid);
						}finally{
							AMConnectionPool.closeResultSetandPrepStmt(rs_checkRows, pstmt);
						}
					}

						// Header line: column names joined by "|", with pipes masked and single
						// quotes removed; currentColumnNamesList keeps names without quotes for
						// the primary-key and column comparisons.
						qryOutput.append("<--table "+tableName+" starts-->\n");
						String tableOutput = "";
						for(int i=1;i<=metaData.getColumnCount();i++){	
						String colName = metaData.getColumnName(i);
								currentColumnNamesList.add(colName.replaceAll("'", ""));
								colName = colName.replace("|", "$!##pIpESymbol##$");
						if(colName.trim().contains("'"))
						{
							colName = colName.replaceAll("'", "");
							
						}
						
							if(metaData.getColumnCount() != i)
							{
									
									tableOutput = tableOutput +colName+"|";
								
							}
								else{
								
								tableOutput = tableOutput +colName+"\n";
								
							}
						}
						// Only select-all or keyword-led queries check for columns added since the
						// table was registered.
						if((QueryUtil.isSelectAllFromQuery(qry) || QueryUtil.startsWithKeyword(qry))){
									refreshMonitoredColumns(resourceid, qry.trim(), tableName, metaData, primary);
						}
						
						// Each data row ends with "|" after its last value, unlike the header;
						// null or blank values print as NA and line breaks become two spaces.
						while(rsQry.next())
						{
							String colOutput = "";
							for(int j=1;j<=metaData.getColumnCount();j++)
							{
								try{
									colOutput = "NA";
									if(rsQry.getString(j) != null && !rsQry.getString(j).trim().equals(""))
										colOutput = rsQry.getString(j).replace("|", "$!##pIpESymbol##$");
									if(colOutput!= null && colOutput.contains(System.getProperty("line.separator"))){
										colOutput = colOutput.replaceAll(System.getProperty("line.separator"),"  ");
									}
									if(colOutput!= null && (colOutput.contains("\r") || colOutput.contains("\n"))){
										colOutput = colOutput.replaceAll("(\\r\\n)+|(\\r)+|(\\n)+","  ");
									}
										tableOutput = tableOutput + colOutput + "|";
								}
								catch(Exception ex){
									ex.printStackTrace();
								}
							}
							tableOutput = tableOutput + "\n";
						}
						int count=rsQry.getRow();
						if(count>=rowCount){
							error="The query has more than "+rowCount+" rows.";
						}
						
						rsQry.close();
						qryOutput.append(tableOutput);
						qryOutput.append("<--table "+tableName+" ends-->\n");                    

						// Reads the table's primary column text; if several rows match the last
						// one wins, and none leaves it empty.
						String primary_key = "SELECT PRIMARY_COLUMN from AM_SCRIPT_TABLES where SCRIPTID=? and TABLENAME=?";
						PreparedStatement preparedStmt = null;
						ResultSet rsPrim = null;
						String primCol ="";
						try{
							preparedStmt = AMConnectionPool.getPreparedStatement(primary_key);
							preparedStmt.setInt(1, Integer.parseInt(resourceid));
							preparedStmt.setString(2, tableName.trim());							
							rsPrim = AMConnectionPool.executeQuery(preparedStmt);
							while(rsPrim.next()){
								primCol= rsPrim.getString("PRIMARY_COLUMN");
							}
						}catch(Exception ex){
							ex.printStackTrace();
						}finally{
							AMConnectionPool.closeResultSetandPrepStmt(rsPrim, preparedStmt); 
						}
						System.out.println("the primCol:"+primCol);
						// A lower-case substring match: a current column whose name occurs in the
						// primary column text counts as present, e.g. "ID" inside "EMP_ID".
						for(String colName:currentColumnNamesList){
							StartUtil.printStr("the col:"+colName);
							if(primCol.toLowerCase().contains(colName.toLowerCase())){
								isPresent = true;
							}
						}
								String errorCode="";
								// When no result column is part of the primary key, the error goes
								// both to errorMsg and to this query's output.
								if(!isPresent){
									errorMsg = errorMsg+FormatUtil.getString("am.webclient.querymonitor.message.primkey", new String[]{AMSecurityUtil.encodeHTML(tableName)});
									errorCode = "error";
									qryOutput.append("custom_dc_error_code="+ errorCode +"\ncustom_dc_error_message=" + errorMsg +"\n");
								}
								// Records the row type name for callMain when the table has grown
								// past the limit.
								if(checkTablegrowth(Long.parseLong(resourceid),tableName)){
									tableGrowth.add("QueryMonitor"+"_"+tableName+"_"+"ROW");
								}
						
						status = "Executed";
					}
					// rows comes from the first, unlimited run or the callable count, so it can
					// exceed the rows rendered.
					qryOutput.append("Execution Time1="+exeTime+"\n");
					// No newline before status; callMain reads the row count up to the last
					// "status".
					qryOutput.append("Row Count" +z+"="+rows);	
					qryOutput.append("status"+z+"="+status+"\n");	
					
						// Looks up this query's existing mapper row by resource id and trimmed
						// query text.
						String checkQry = "select ROWID,TABLEID from AM_QUERY_EXETIME_MAPPER where RESOURCEID=? and QUERY=?";
						ps = conPool.getConnection().prepareStatement(checkQry);
					
					System.out.println("the checkQry:select ROWID,TABLEID from AM_QUERY_EXETIME_MAPPER where RESOURCEID="+resourceid+" and QUERY='"+qry.trim()+"'");
					ps.setInt(1,Integer.valueOf(resourceid));
					ps.setString(2,qry.trim());
					ResultSet rsAtt = null;
					try{

					try{
						rsAtt =ps.executeQuery();
					}catch(Exception ex){
						ex.printStackTrace();
					}
					String rowid = "";
					int tabId=-1;

					if(rsAtt.next()){
						rowid = rsAtt.getString("ROWID");
						tabId =rsAtt.getInt("TABLEID");

						// An existing row with no error text is stored as "-".
						if(error.trim().equals("")){
							error = "-";

						}
						System.out.println("the tableid in updation:"+tableid);
						// The row has no table yet but one was resolved above: attributes are
						// inserted for it when its mapped columns and the current ones differ as
						// sorted lists, then the row gets the table id.
						if((tabId == -1)&&(tableid!=-1)){
							List<String> existingColumnsList=getMappedColumns(tableid);
							Collections.sort(existingColumnsList);
							Collections.sort(currentColumnNamesList);
							if(!existingColumnsList.equals(currentColumnNamesList)) {
								HashMap existingTable = new HashMap();
								existingTable.put("tablId", tableid);
								existingTable.put("tablename", tableName);
								QueryUtil.insertTableAttributes(qry, dbType, con, NewMonitorUtil.getBaseId("QueryMonitor"), Integer.parseInt(resourceid), null,
										false, "",existingTable);
							}
							String attribUpdateQry="update AM_QUERY_EXETIME_MAPPER set ERROR=?,TABLEID=? where ROWID=?";
							ps2 = conPool.getConnection().prepareStatement(attribUpdateQry);
							ps2.setString(1,error);
							ps2.setInt(2, tableid);
							ps2.setInt(3,Integer.parseInt(rowid));
						}
						else{
							ps2 = conPool.getConnection().prepareStatement("update AM_QUERY_EXETIME_MAPPER set ERROR=? where ROWID=?");
							ps2.setString(1,error);
							ps2.setInt(2,Integer.parseInt(rowid));
						}
						ps2.executeUpdate();

					}else{
						// New query: getRowResid supplies the row id, any mapper row of this
						// resource with that id is deleted, then a fresh row with the next ID is
						// inserted.
						rowid=String.valueOf(QueryUtil.getRowResid(qry.trim(),"Execution Time",Integer.parseInt(resourceid),5006,tableid));

						System.out.println("the tableid in inserting:"+tableid);
						try{
							AMConnectionPool.executeUpdateStmt("delete from AM_QUERY_EXETIME_MAPPER where RESOURCEID="+Integer.parseInt(resourceid)+" and ROWID="+Integer.parseInt(rowid));
						}catch(Exception ex){
							ex.printStackTrace();
						}
						ps1 = conPool.getConnection().prepareStatement("insert into AM_QUERY_EXETIME_MAPPER (ID,QUERY,RESOURCEID,ROWID,ERROR,TABLEID) values(?,?,?,?,?,?)");
						ps1.setInt(1,DBQueryUtil.getIncrementedID("ID","AM_QUERY_EXETIME_MAPPER"));
						ps1.setString(2,qry.trim());
						ps1.setInt(3,Integer.parseInt(resourceid));
						ps1.setInt(4,Integer.parseInt(rowid));	
						ps1.setString(5,error);
						ps1.setInt(6,tableid);
						try{
							ps1.executeUpdate();
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}

						rsAtt.close();
					
				}catch(Exception ex){
					ex.printStackTrace();
				}finally{					
					// Closes the statement and the result sets of both runs.
					if(stmt!=null){
						try{
							stmt.close();
						}catch(Exception exestmt){
							exestmt.printStackTrace();
						}
					}
					if(rsQry!=null){
						try{
							rsQry.close();
						}catch(Exception exeQry){
							exeQry.printStackTrace();
						}
					}
					if(rsQry1!=null){
						try{
							rsQry1.close();
						}catch(Exception exeQry){
							exeQry.printStackTrace();
						}
					}
				}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			try{
				if(cStmt != null){
					cStmt.close();
				}
				if(ps!=null){
					ps.close();
				}
				if(ps1!=null){
					ps1.close();
				}

				if(ps2!=null){
					ps2.close();
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}

		}
		// Reloads the cache so the next query in callMain sees the tables and mappings this one
		// stored.
		updateGlobalQueryDetails(resourceid);
		return qryOutput;
	}

	/**
	 * Checks and triggers the insertion of newly added attributes to monitored tables  
	 */
	private void refreshMonitoredColumns(String resourceid,String query,String tableName,ResultSetMetaData metaData, String primary){
		int tableIDOfQuery=-1;
		ArrayList attributes = new ArrayList(), stringAttributes = new ArrayList(), numericAttributes = new ArrayList(),primaryAttributes = new ArrayList()  ;
		Hashtable attributeDetails = new Hashtable();
		ArrayList numericArchiveAttributes = new ArrayList();
		List primaryKey = new ArrayList();    
		ArrayList<ArrayList<String>> groupedAttributesByDataType = new ArrayList<ArrayList<String>>();  
		String tablenameInCache="";
		try{
			HashMap queryResultTableInfo= new HashMap();
			// A resource missing from the cache throws here and is only logged, so no columns are
			// added.
			queryResultTableInfo = (HashMap) queryTableDetails.get(resourceid);
			if(queryResultTableInfo.containsKey(query)){
				ArrayList tableDetails=(ArrayList) queryResultTableInfo.get(query);
				tablenameInCache=(String)tableDetails.get(0);
				tableIDOfQuery=Integer.parseInt((String)tableDetails.get(1));
			}
				// Proceeds only when the table cached for this exact query text equals tableName
				// ignoring case and has a positive id; a numbered copy such as EMP2 does not match
				// EMP.
				if(tableName.equalsIgnoreCase(tablenameInCache)&&tableIDOfQuery>0){
					HashMap existingTable = new HashMap();
					existingTable.put("tablId", tableIDOfQuery);
					existingTable.put("tablename", tableName);
					// Sorts the result columns into lists by data type under "attributes" in
					// attributeDetails; checkAttributes then compares them with the table's
					// existing attributes.
					QueryUtil.groupAttributesBasedOnDatatype(metaData,primaryKey,primary,stringAttributes,numericAttributes,primaryAttributes,attributes,numericArchiveAttributes,tableName,attributeDetails);
					groupedAttributesByDataType = (ArrayList<ArrayList<String>>) attributeDetails.get("attributes");	
					HashMap existingTableAttributes=new HashMap();
					QueryUtil.checkAttributes(existingTable,existingTableAttributes,Integer.parseInt(resourceid),groupedAttributesByDataType);
					// Inserts only when the first or second group is still non-empty after that
					// comparison.
					if((groupedAttributesByDataType.size()>0)&&((!groupedAttributesByDataType.get(0).isEmpty())||(!groupedAttributesByDataType.get(1).isEmpty())))
					{
						AMLog.debug("AMQueryDataCollector : Newly added attributes in QueryMonitor Resourceid="+resourceid+", table="+tableName+", tableid="+tableIDOfQuery+" are "+attributeDetails);
						Properties att_name_id_mapper = new Properties();
						QueryUtil.insertNewlyAddedAttributes(tableName,tableIDOfQuery,Integer.parseInt(resourceid),"|",5001,
								"_"+Long.parseLong(resourceid),existingTable,existingTableAttributes,att_name_id_mapper,groupedAttributesByDataType);
					}					
				}else{
					AMLog.debug("AMQueryDataCollector : No table details found for QueryMonitor Resourceid="+resourceid+", query="+query);
				}
			

		}
		catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("AMQueryDataCollector : Error while inserting newly added attributes in QueryMonitor Resourceid="+resourceid+", table="+tableName+", tableid="+tableIDOfQuery);			
		}
		


	}	

	/**
	 * Returns the attribute names mapped to a table, leaving out table attributes of TYPE 1 and 2;
	 * on a database error it returns what was read so far, possibly nothing.
	 */
	private List<String> getMappedColumns(int tableid) {

		PreparedStatement ps=null;
		ResultSet rs = null;
		List<String> existingColumnNames = new ArrayList<String>();

		String query1 = "SELECT ATTRIBUTE FROM AM_ATTRIBUTES WHERE ATTRIBUTEID IN(SELECT ATTRIBUTEID FROM AM_TABLE_ATTRIBUTES WHERE TABLEID = ? AND TYPE !=1 AND TYPE!=2)";
		try {
			ps=AMConnectionPool.getPreparedStatement(query1);
			ps.setInt(1,tableid);
			rs=AMConnectionPool.executeQuery(ps);
			while(rs.next()){ 
				existingColumnNames.add(rs.getString("ATTRIBUTE"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
		return existingColumnNames;
	}

	/**
	 * True when the monitor has more than five times the configured am.querymonitor.rowcount
	 * children of type QueryMonitor_<table>_ROW that are not execution-time rows, e.g. a limit of
	 * 100 and 501 children; query failures return false, but the limit is parsed before the try,
	 * so a non-numeric value throws to the caller.
	 */
	private boolean checkTablegrowth(Long resourceid,String tableName){
		ResultSet rs = null;
		String query = null;
		PreparedStatement ps=null;
		int maxcount = Integer.parseInt(DBUtil.getServerConfigValue("am.querymonitor.rowcount"));
		query = "select count(*) from AM_PARENTCHILDMAPPER where PARENTID = ? and CHILDID not in (select ROWID from AM_QUERY_EXETIME_MAPPER where RESOURCEID =?) and CHILDID in (select RESOURCEID from AM_ManagedObject where TYPE = ?)";
		try{
			ps=AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1,resourceid);
			ps.setLong(2,resourceid);
			ps.setString(3,"QueryMonitor"+"_"+tableName+"_"+"ROW");
			rs=AMConnectionPool.executeQuery(ps);

			if((rs.next())&&(rs.getString(1)!=null)&&(!rs.getString(1).equalsIgnoreCase("null"))&&((maxcount*5)<rs.getInt(1))){
				return true;
			}else{
				return false;
			}
		}catch(Exception exe){
			exe.printStackTrace();
			return false;
		}finally{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
			}
	}

	/**
	 * Only tests the connection and returns QueryUtil's result, the same Properties callMain reads
	 * for "error" and "connection".
	 */
	@Override
	public Properties CheckAuthentication(Properties dbData) {
		Properties status = new Properties();
		status = QueryUtil.getConnection(dbData);
		return status;
	}
	/**
	 * Rebuilds this resource's cache entry from AM_SCRIPT_TABLES joined with
	 * AM_QUERY_EXETIME_MAPPER on TABLEID, so queries without a mapped table are left out; if two
	 * rows share a query text the later one wins, and on failure the exception is dropped and the
	 * old entry stays.
	 */
	private void updateGlobalQueryDetails(String resourceid){
		String qry = "select tablename,AM_SCRIPT_TABLES.tableid,query from AM_SCRIPT_TABLES,AM_QUERY_EXETIME_MAPPER where AM_SCRIPT_TABLES.TABLEID=AM_QUERY_EXETIME_MAPPER.TABLEID and SCRIPTID="+Integer.parseInt(resourceid);
		System.out.println("the global query:"+qry);
		AMConnectionPool  conPool = AMConnectionPool.getInstance();
		ResultSet rs=null;
		HashMap tableDetails = new HashMap();
		try{
			rs = AMConnectionPool.executeQueryStmt(qry);
			while(rs.next()){
				ArrayList details = new ArrayList();
				details.add(rs.getString("tablename"));
				details.add(rs.getString("tableid"));

				tableDetails.put(rs.getString("query"), details);
			}
			conPool.closeStatement(rs);
			queryTableDetails.put(resourceid, tableDetails);
			System.out.println("the global querydetails:"+queryTableDetails);
		}catch(Exception e){

		}
	}
	/**
	 * Returns table name mapped to {primaryKey, tableId} for all tables of the resource, but only
	 * when the cache entry is missing or its size differs from the number of lines in query; e.g.
	 * three query lines and three cached mappings give an empty map.
	 */
	private HashMap updateTableInfo(String query,String resourceid){

		AMConnectionPool  conPool = AMConnectionPool.getInstance();
		ArrayList queries =new ArrayList();
		HashMap tableInfo = new HashMap();
		HashMap tableDetails = (HashMap) queryTableDetails.get(resourceid);
		StringTokenizer stQry = new StringTokenizer(query,"\n");
		while(stQry.hasMoreTokens()){
			String qry = stQry.nextToken();
			queries.add(qry);
		}
		if((tableDetails == null)||(tableDetails.size()!=queries.size())){
			String tableQry = "select TABLENAME,TABLEID,PRIMARY_COLUMN from AM_SCRIPT_TABLES where SCRIPTID="+Integer.valueOf(resourceid);
			ResultSet rsTableInfo=null;
			try{
				rsTableInfo = AMConnectionPool.executeQueryStmt(tableQry);
				while(rsTableInfo.next()){
					HashMap tableName_ID = new HashMap();
					tableName_ID.put("primaryKey",rsTableInfo.getString("PRIMARY_COLUMN") );
					tableName_ID.put("tableId",rsTableInfo.getString("TABLEID") );
					tableInfo.put(rsTableInfo.getString("TABLENAME"),tableName_ID);
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}finally{
				AMConnectionPool.closeResultSet(rsTableInfo);
			}
		}
		return tableInfo;

	}

}
