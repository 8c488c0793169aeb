/*
 * Records network connections found during application discovery as rows of ADMDISCOVERYINFO, and
 * later fills in the application id, port and type at both ends of those rows. One insert path
 * takes connection lists grouped by kind and looks up each destination among rows already stored
 * as sources. The other takes netstat-style JSON rows and stores them with unknown "toFind" types.
 * The update path sets source details on rows matching the source IP and its ports or process
 * names, then sets destination details on rows whose destination IP and port match. Each path
 * scopes its SQL by a discovery start time, held in a per-instance cache keyed by discovery id.
 */
package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.ADM.ADMUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers use the shared instance from getInstance, so the start-time cache below is shared by all
 * of them.
 */
public class AddToSynchronizedTable {

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static AddToSynchronizedTable insertToSyncTables;

	/**
	 * Caches each discovery id's start time so that repeated calls during one discovery read the
	 * database once; entries stay until removeDiscoveryStartTimeForDiscID drops them.
	 */
	Map<Long, Long> discIdVsStartTimeMap = new HashMap<Long, Long>(); 
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static AddToSynchronizedTable getInstance() {
		
		if(insertToSyncTables == null){
			
			insertToSyncTables = new AddToSynchronizedTable();
		}
		
		return insertToSyncTables;
		
	}

	/**
	 * To Update the ADMDISCOVERYINFO table with source App Id and Port if the source adds in file is Monitor and its processname is not obtained 
	 * and From the remote discovery the source port details will be having then check in the table if that discoveryid and sourceip are there then update the
	 * source details
	 * multiplePorts-This value contains the ports sent while remote service discovery which will be multiple for this purpose
	 */
	public boolean updateADMDiscoveryInfo(String sourceIP, int sourcePort, long SourceAppId, String sourceType, String processName, JSONArray multiplePorts, long discoveryID, boolean isFromRemoteDiscovery) {
		// A null port list is replaced by an empty one so the length checks and put calls below
		// can run.
		if(multiplePorts == null){
			multiplePorts = new JSONArray();
		}
		ADMUtil admUtil = new ADMUtil();
		// Rows of this discovery match only when they carry this start time; rows of any other
		// discovery id match whatever their start time, through the "or DISCOVERYID!=?" clause.
		long discoveryStartTime = getDiscoveryStartTimeForDiscId(discoveryID);
		boolean isUpdated = Boolean.FALSE;
		if(multiplePorts.length() == 0 && isFromRemoteDiscovery){
			//no ports were sent from remote discovery, so only the source port is used for the destination update
			multiplePorts.put(sourcePort);
			isUpdated = updateDestinationInfoInADMDiscoveryInfo(sourceIP, sourcePort, SourceAppId, sourceType, multiplePorts, discoveryID, discoveryStartTime);

		}
		else	{

			// The source port is added unless its string form is already present; e.g. ports
			// [8080, 9090] with source 8080 stay two entries, while source 443 makes three, and
			// each entry becomes one IN placeholder below.
			if(doesJsonArrayContainsValue(multiplePorts, String.valueOf(sourcePort)) == false){
				multiplePorts.put(sourcePort);
			}

		String updateSourceAppIdQuery="";
		String[] listOfProcessDetails = null;
		// A process name that is null, empty or the literal text "null" leaves matching on source
		// port alone; otherwise a row matches on either process name or source port.
		if(processName == null || processName.isEmpty() || processName.equalsIgnoreCase("null")){
			updateSourceAppIdQuery = "update ADMDISCOVERYINFO set SOURCEAPPID=?, SOURCEPORT=?, SOURCETYPE=? where (SOURCEIP=? and ((DISCOVERYID=? and DISCOVERYSTARTTIME='"+discoveryStartTime+"') or DISCOVERYID!=?) and SOURCEPORT "+DBQueryUtil.getInPreparedStmt(multiplePorts.length())+")";
		}else{
			// Single quotes are stripped and each comma-separated name becomes one placeholder;
			// e.g. "'java','httpd'" gives java and httpd, two values.
			listOfProcessDetails = processName.replaceAll("'","").split(",");
			updateSourceAppIdQuery = "update ADMDISCOVERYINFO set SOURCEAPPID=?, SOURCEPORT=?, SOURCETYPE=? where (SOURCEIP=? and ((DISCOVERYID=? and DISCOVERYSTARTTIME='"+discoveryStartTime+"') or DISCOVERYID!=?) and (PROCESSNAME "+DBQueryUtil.getInPreparedStmt(listOfProcessDetails.length)+" or SOURCEPORT "+DBQueryUtil.getInPreparedStmt(multiplePorts.length())+"))";
		}
		PreparedStatement ps = null;
		try{
			ps = AMConnectionPool.getPreparedStatement(updateSourceAppIdQuery);
			// queryValues and queryTypes mirror the bound parameters in the same order, so the
			// copy handed to addUpdateQueryToFile carries matching values and types.
			List<String> queryValues = new ArrayList<String>(Arrays.asList(String.valueOf(SourceAppId), String.valueOf(sourcePort), sourceType, sourceIP, String.valueOf(discoveryID), String.valueOf(discoveryID)));
			List<String> queryTypes = new ArrayList<String>(Arrays.asList("long", "int", "string", "string", "long", "long"));
			ps.setLong(1, SourceAppId);
			ps.setInt(2, sourcePort);
			ps.setString(3, sourceType);
			ps.setString(4, sourceIP);
			ps.setLong(5, discoveryID);
			ps.setLong(6, discoveryID);
			// Placeholders 1 to 6 are fixed; process names bind from 7 and ports after them, the
			// same order as the IN lists in the query text. E.g. two names and three ports bind
			// 7–8, then 9–11.
			int paramCount = 7;
			if(processName!= null && !processName.isEmpty() && !processName.equalsIgnoreCase("null") && listOfProcessDetails != null){
				for(int i=0; i<listOfProcessDetails.length; i++){
					ps.setString(paramCount++, listOfProcessDetails[i]);
					queryValues.add(listOfProcessDetails[i]);
					queryTypes.add("string");
				}
			}
			for(int i=0; i<multiplePorts.length(); i++){
				// If an entry cannot be read as an int, the exception skips both updates, and
				// isUpdated stays false.
				int port = multiplePorts.getInt(i);
				ps.setInt(paramCount++, port);
				queryValues.add(String.valueOf(port));
				queryTypes.add("int");
			}
			ps.executeUpdate();
			if(EnterpriseUtil.isManagedServer()){
				EnterpriseUtil.addUpdateQueryToFile(updateSourceAppIdQuery,
						queryValues.toArray(new String[0]),
						queryTypes.toArray(new String[0]));}
			// The destination update runs only after the source update executed, and its result is
			// returned, so true means that statement ran, not that any row changed.
			isUpdated = updateDestinationInfoInADMDiscoveryInfo(sourceIP, sourcePort, SourceAppId, sourceType, multiplePorts, discoveryID, discoveryStartTime);
		} 
		
		catch(Exception e){
			// Failures are only printed; the method then returns false.
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
		}
		return isUpdated;
	}
	/**
	 * Makes the given app id, port and type the destination of rows whose destination IP equals
	 * sourceIP and whose destination port is in multiplePorts, skipping rows that already carry
	 * this app id. The SET clause also writes this run's start time into every matched row,
	 * including rows of other discovery ids. Returns true once the statement executes, even if no
	 * row matched.
	 */
	private boolean updateDestinationInfoInADMDiscoveryInfo(String sourceIP, int sourcePort, long SourceAppId, String sourceType, JSONArray multiplePorts, long discoveryID, long discoveryStartTime){
		boolean isUpdated = Boolean.FALSE;
		
		String updateSourceAppIdQueryForMultiple = "";
		PreparedStatement ps=null;
		ADMUtil admUtil = new ADMUtil();
		try{
			// Placeholder order: new app id, port and type, then the app id to exclude, the IP,
			// the discovery id twice, then one port per IN entry.
			updateSourceAppIdQueryForMultiple = "update ADMDISCOVERYINFO set DESTINATIONAPPID=?, DESTINATIONPORT=?, DESTINATIONTYPE=?,DISCOVERYSTARTTIME='"+discoveryStartTime+"' where ( DESTINATIONAPPID!=? and DESTINATIONIP=? and ((DISCOVERYID=? and DISCOVERYSTARTTIME='"+discoveryStartTime+"') or DISCOVERYID!=?) and DESTINATIONPORT "+DBQueryUtil.getInPreparedStmt(multiplePorts.length())+")";
			ps=	AMConnectionPool.getPreparedStatement(updateSourceAppIdQueryForMultiple);
			ps.setLong(1,SourceAppId);
			ps.setInt(2, sourcePort);
			ps.setString(3, sourceType);
			ps.setLong(4, SourceAppId);
			ps.setString(5, sourceIP);
			ps.setLong(6, discoveryID);
			ps.setLong(7, discoveryID);
			List<String> queryValues = new ArrayList<String>(Arrays.asList(String.valueOf(SourceAppId), String.valueOf(sourcePort), sourceType, String.valueOf(SourceAppId), sourceIP, String.valueOf(discoveryID), String.valueOf(discoveryID)));
			List<String> queryTypes = new ArrayList<String>(Arrays.asList("long", "int", "string", "long", "string", "long", "long"));
			// Port placeholders start at 8, after the seven fixed ones.
			int paramCount = 8;
			for(int i=0; i<multiplePorts.length(); i++){
				int port = multiplePorts.getInt(i);
				ps.setInt(paramCount++, port);
				queryValues.add(String.valueOf(port));
				queryTypes.add("int");
			}
			ps.executeUpdate();
			if(EnterpriseUtil.isManagedServer()){
				EnterpriseUtil.addUpdateQueryToFile(updateSourceAppIdQueryForMultiple,
						queryValues.toArray(new String[0]),
						queryTypes.toArray(new String[0]));}
			isUpdated = Boolean.TRUE;
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		 finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		return isUpdated; 
	}

	/**
	 * Compares each element's string form with value, ignoring case; an element whose getString
	 * call throws is printed and skipped, so it never counts as a match.
	 */
	private static Boolean doesJsonArrayContainsValue(JSONArray jsonArray, String value){
		for (int i=0; i<jsonArray.length(); i++){
			try {
				if(jsonArray.getString(i).equalsIgnoreCase(value)){
					return Boolean.TRUE;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return Boolean.FALSE;
	}

	/**
	 * conDetails holds "connections", whose "CONNECTION_DETAILS" entry maps a kind key such as
	 * JDBC to a list of connection maps, plus discoveryID and the source fields. One row is
	 * inserted per connection map. Nothing is added to the returned Properties in this method.
	 */
	public Properties addToADMDiscoveryInfo(Map conDetails){
		ADMUtil admUtil = new ADMUtil();
		AMLog.debug("Adding connections in ADMDiscoveryInfo table::" + conDetails);
		Properties resultProps = new Properties();
		long sourceHostResId = -1, discoveryId = -1, sourceAppId = -1, destinationsHostId = -1, destinationAppId =-1;
		String destinationType = "toFind", processName = "-1", sourceIp = "", destinationIp = "" , sourceType ="", otherDetails="";
		int destinationPort = -1, sourcePort = -1;
		long discoveryStartTime = -1;


		int masId = 0;
		long infoID = -1L;
		Map<String, Map<String, List<Map<String, String>>>>  connections = (Map<String, Map<String, List<Map<String, String>>>>) conDetails.get("connections");
		// discoveryID must be present and numeric; otherwise parsing throws before any insert, and
		// the exception reaches the caller.
		discoveryId = Long.parseLong(conDetails.get("discoveryID").toString());
		discoveryStartTime = getDiscoveryStartTimeForDiscId(discoveryId);
		Map<String, List<Map<String, String>>> connMap = connections.get("CONNECTION_DETAILS");

		for ( Map.Entry<String, List<Map<String, String>>> entry : connMap.entrySet()) {
			List<Map<String, String>> jdbcList  = entry.getValue();
			String keyForList = entry.getKey();
			// Empty lists are skipped, so they neither fetch an id nor prepare a statement.
			if(!jdbcList.isEmpty()){

				if(EnterpriseUtil.isManagedServer()){
					masId = EnterpriseUtil.getManagedServerIndex();		
				}
				// The next INFOID is fetched once per list and then incremented per row, so ids
				// within one batch are consecutive.
				infoID = admUtil.getNextID("ADMDISCOVERYINFO","INFOID");
				// These reads sit outside the try, so a missing or non-numeric source field throws
				// out of the method.
				sourceHostResId = Long.parseLong(conDetails.get("sourceHostResourceId").toString());
				sourceAppId = Long.parseLong(conDetails.get("sourceAppId").toString());
				sourceIp = (String) conDetails.get("sourceIp");
				sourcePort = Integer.parseInt(conDetails.get("sourcePort").toString());
				sourceType = (String) conDetails.get("sourceType");

				PreparedStatement statementToADMInsert = null;
				try{

					String insertIntoADMDiscoveryInfo = "insert into ADMDISCOVERYINFO values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

					statementToADMInsert = AMConnectionPool.getConnection().prepareStatement(insertIntoADMDiscoveryInfo);
					long startTime = System.currentTimeMillis();
					for (Map<String, String> map : jdbcList) {
						destinationIp = map.get("destinationIp");
						destinationPort = Integer.parseInt(map.get("destinationPort"));
						// The whole connection map is stored as text in the other-details column.
						otherDetails = map.toString();
						// A destination is recognised when some stored row has it as its source IP
						// and port; that row's source host, app and type become this row's
						// destination values.
						Properties destinationProps = getDestinationDetails(destinationIp, destinationPort);
						// Destination values are reset for each row. When a lookup finds
						// nothing, the host and app stay -1 and the type stays "toFind".
						if(!destinationProps.isEmpty()){
							destinationsHostId = Long.parseLong(destinationProps.getProperty("destHostResourceId"));
							destinationAppId = Long.parseLong(destinationProps.getProperty("destAppResourceId"));
							destinationType = destinationProps.getProperty("destType");
						}else{
							destinationsHostId = -1;
							destinationAppId = -1;
							destinationType = "toFind";
						}
						// An unknown destination in the JDBC list takes its type from the map's
						// DB_TYPE and is added as a new monitor. The returned resourceID becomes
						// the destination app id, while the destination host stays -1. A missing
						// resourceID makes parseLong throw, and the whole list's batch is dropped.
						if(destinationType.equalsIgnoreCase("toFind") && keyForList.equalsIgnoreCase("JDBC")){
							destinationType = map.get("DB_TYPE");
							DiscoveryUtil discUtil = new DiscoveryUtil();
							Properties resProps = discUtil.addMonitorToAPM(destinationIp, String.valueOf(destinationPort), destinationType, new Properties());
							destinationAppId = Long.parseLong(resProps.getProperty("resourceID"));
							AMLog.logDiscoveryInfo("New Monitor added via Deep Discovery..." + destinationAppId);
						}
						// The insert names no columns, so this binding order must follow the
						// table's column order: info id, discovery id, source host, IP, port, app,
						// type, then destination host, IP, port, app, type, then process name,
						// other details and start time.
						statementToADMInsert.setLong(1, infoID++);
						statementToADMInsert.setLong(2, discoveryId);
						statementToADMInsert.setLong(3, sourceHostResId);
						statementToADMInsert.setString(4, sourceIp);
						statementToADMInsert.setLong(5, sourcePort);
						statementToADMInsert.setLong(6, sourceAppId);
						statementToADMInsert.setString(7, sourceType);
						statementToADMInsert.setLong(8, destinationsHostId);
						statementToADMInsert.setString(9, destinationIp);
						statementToADMInsert.setLong(10, destinationPort);
						statementToADMInsert.setLong(11, destinationAppId);
						statementToADMInsert.setString(12, destinationType);
						// processName keeps its initial "-1" for every row on this path.
						statementToADMInsert.setString(13, processName);
						statementToADMInsert.setString(14, otherDetails);
						statementToADMInsert.setLong(15, discoveryStartTime);
						AMLog.debug("ADDING Connection Details TO BATCH ====<>");

						statementToADMInsert.addBatch();
					}
					long endTime = System.currentTimeMillis();
					AMLog.debug("Time taken for the adding insert queries for "+conDetails.get("sourceIp") +"_"+ conDetails.get("sourceType") +"_"+ conDetails.get("sourcePort") +" in batch is  ::"+(endTime-startTime)+"msec i.e :"+((endTime-startTime)/1000)+" sec");
					// One batch runs per list; an exception here is printed, and the remaining
					// lists are still processed.
					statementToADMInsert.executeBatch();

				}
				catch(Exception e){
					e.printStackTrace();
				}
				finally{
					AMConnectionPool.closePreparedStatement(statementToADMInsert);
				}
			}
		}
		AMLog.debug("resultProps from adding connections in ADMDiscoveryInfo table::" + resultProps);
		return resultProps;

	}

	
	/**
	 * Finds the first stored row whose source IP and port equal the given destination, using TOP 1
	 * on SQL Server and LIMIT 1 elsewhere. Returns empty Properties when no row matches or the
	 * query throws before any property is set.
	 */
	public Properties getDestinationDetails(String destIp, int destPort){
		Properties props = new Properties();
		String query = "";
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try{
			if(DBQueryUtil.isMssql()) {
				pstmt = AMConnectionPool.getPreparedStatement("select top 1 SOURCEHOSTID,SOURCEAPPID,SOURCETYPE from ADMDISCOVERYINFO where SOURCEIP=? and SOURCEPORT=?");
			} else {
				pstmt = AMConnectionPool.getPreparedStatement("select SOURCEHOSTID,SOURCEAPPID,SOURCETYPE from ADMDISCOVERYINFO where SOURCEIP=? and SOURCEPORT=? limit 1");
			}
			AMLog.debug("query for getting destination details:" + query);
			pstmt.setString(1, destIp);
			pstmt.setInt(2, destPort);
			rs = AMConnectionPool.executeQuery(pstmt);
			if(rs.next()){
				props.setProperty("destHostResourceId", rs.getString("SOURCEHOSTID"));
				props.setProperty("destAppResourceId", rs.getString("SOURCEAPPID"));
				props.setProperty("destType", rs.getString("SOURCETYPE"));
			}
			AMLog.debug("destination details Props:" + props);
		}catch(Exception e){
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, pstmt);
		}
		return props;
	}
	
	
	/**
	 * The database is read only when the id has no cached entry; whatever value it returns,
	 * including -1, is cached and returned for later calls.
	 */
	public long getDiscoveryStartTimeForDiscId(long discoveryId){
		AMLog.logDiscoveryInfo("###Rediscovery##getDiscoveryStartTimeForDiscId API Called" + discoveryId);
		long discoveryStartTime = -1;
		if(discIdVsStartTimeMap.get(discoveryId) == null){
			ADMUtil admUtil = new ADMUtil();
			discoveryStartTime = admUtil.getDiscoveryStartTime(discoveryId);
			discIdVsStartTimeMap.put(discoveryId, discoveryStartTime);
			AMLog.logDiscoveryInfo("###Rediscovery##Getting DiscoveryStartTime for discoveryID:"+discoveryId + " from DB.."+discoveryStartTime);
		}
		discoveryStartTime = discIdVsStartTimeMap.get(discoveryId);
		return discoveryStartTime;
	}
	
	/**
	 * Returns true only when an entry existed and was removed; the next lookup for that id then
	 * reads the database again.
	 */
	public boolean removeDiscoveryStartTimeForDiscID(long discoveryId){
		boolean isRemoved = false;
		if(discIdVsStartTimeMap.get(discoveryId) != null){
			AMLog.logDiscoveryInfo("Removing discoveryStartTime for discoveryId"+discoveryId+ " startTime:"+discIdVsStartTimeMap.get(discoveryId));
			discIdVsStartTimeMap.remove(discoveryId);
			return true;
		}
		
		return isRemoved;
	}
	
	/**
	 * Builds one key per stored row of the discovery in the form
	 * #sourceIP#sourcePort#destIP#destPort#, e.g. "#hostA#8080#hostB#3306#". The netstat insert
	 * path compares against these keys to skip rows already stored.
	 */
	public ArrayList getADMEntriesForDiscoveryID(long discoveryId){
		ResultSet rs = null;
		ArrayList admentries = new ArrayList();
		PreparedStatement ps = null;
		try{
			ps = AMConnectionPool.getPreparedStatement("SELECT DISCOVERYID,SOURCEHOSTID,SOURCEIP,SOURCEPORT,SOURCEAPPID, DESTINATIONIP, DESTINATIONPORT, DESTINATIONAPPID, DESTINATIONTYPE from ADMDISCOVERYINFO where DISCOVERYID = ?");
			ps.setLong(1, discoveryId);
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()){
				String admStr = "#"+rs.getString("SOURCEIP")+"#"+rs.getString("SOURCEPORT")+"#"+rs.getString("DESTINATIONIP")+"#"+rs.getString("DESTINATIONPORT")+"#";
				admentries.add(admStr);
			}

		}catch(Exception e){
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		AMLog.logDiscoveryInfo("getADMEntriesForDiscoveryID : All adm discovery connections : "+admentries);
		return admentries;
	}
	
	/**
	 * Stores each netstat row under the given resource id and sourceIPAdd. Source and destination
	 * types are "toFind", app ids and destination host are -1, and the process string is kept. For
	 * discovery id 1212, rows whose key already exists are skipped. isAdded is set to "true" only
	 * when the batch ran without an exception.
	 */
	public Properties addToADMDiscoveryInfo(long resourceID, long discoveryID, JSONArray netStatOutput,String sourceIPAdd){

		ADMUtil admUtil = new ADMUtil();
		Properties resultProps = new Properties();
		Statement batchStatment = null;
		ArrayList admEntries = new ArrayList();
		// Existing keys are loaded only for discovery id 1212; for every other id the list stays
		// empty.
		if(discoveryID == 1212){
			admEntries = getADMEntriesForDiscoveryID(discoveryID);
		}
		
		int masId = 0;
		long infoID = -1L;
		AMLog.logDiscoveryInfo("###Rediscovery##Source IPAddress==>"+sourceIPAdd);
		long discoveryStartTime = getDiscoveryStartTimeForDiscId(discoveryID);

		// Destination IPs matching the local-host pattern built from the source IP are rewritten
		// to that source IP before the duplicate check and insert.
		String localHostPattern = admUtil.getLocalHostPattern(sourceIPAdd);
		Pattern patternLocalHost = Pattern.compile(localHostPattern);
		AMLog.debug("NETSTAT JSON ====<>"+netStatOutput);
		// INFOID is fetched once and incremented only for rows actually added, so skipped
		// duplicates use no id.
		infoID = admUtil.getNextID("ADMDISCOVERYINFO","INFOID");

		PreparedStatement statementToADMInsert = null;
		try{
			if(EnterpriseUtil.isManagedServer()){
				masId = EnterpriseUtil.getManagedServerIndex((int)resourceID);		
			}
			String insertIntoADMDiscoveryInfo = "insert into ADMDISCOVERYINFO values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

			AMConnectionPool.getInstance();
			statementToADMInsert = AMConnectionPool.getConnection().prepareStatement(insertIntoADMDiscoveryInfo);
			batchStatment = AMConnectionPool.getConnection().createStatement();
			for(int i=0; i<netStatOutput.length(); ++i)
			{   
				JSONObject getSingleConn = netStatOutput.getJSONObject(i);
				String sourceIp = getSingleConn.getString("sourceIp");
				// Ports arrive as strings; a non-numeric value throws, and the catch below means
				// no row of this call is inserted.
				int sourcePort = Integer.parseInt(getSingleConn.getString("sourcePort"));
				String destinationIp = getSingleConn.getString("destinationIp");
				int destinationPort = Integer.parseInt(getSingleConn.getString("destinationPort"));
				String processString = getSingleConn.getString("processString");
				String sourceType = "toFind";
				
				Matcher matchLocalHost = patternLocalHost.matcher(destinationIp);
				if (matchLocalHost.find()) {
					AMLog.debug("PATTERN MATCHED ::: ADMDISCOVERYINFO"+matchLocalHost.toString());
					destinationIp = sourceIPAdd;
				}
				if(discoveryID == 1212){
					// The key is built from sourceIPAdd and the rewritten destination, the same
					// values written to the row, so it lines up with keys built from stored rows.
					String admStr = "#"+sourceIPAdd+"#"+sourcePort+"#"+destinationIp+"#"+destinationPort+"#";
					if(admEntries.contains(admStr)){
						AMLog.logDiscoveryInfo("ADMdiscoveryinfo entry exists : "+admStr);
						continue;
					}
				}
				
				statementToADMInsert.setLong(1, infoID++);
				statementToADMInsert.setLong(2, discoveryID);
				statementToADMInsert.setLong(3, resourceID);
				statementToADMInsert.setString(4, sourceIPAdd);
				statementToADMInsert.setLong(5, sourcePort);
				statementToADMInsert.setLong(6,-1);
				statementToADMInsert.setString(7, sourceType);
				statementToADMInsert.setLong(8, -1);
				statementToADMInsert.setString(9, destinationIp);
				statementToADMInsert.setLong(10, destinationPort);
				statementToADMInsert.setLong(11, -1);
				statementToADMInsert.setString(12, sourceType);
				statementToADMInsert.setString(13, processString);
				statementToADMInsert.setString(14, "OtherDetails");
				statementToADMInsert.setLong(15, discoveryStartTime);

				AMLog.debug("ADDED TO BATCH ====<>");

				statementToADMInsert.addBatch();

			}
			// All rows go to the database in this single batch.
			statementToADMInsert.executeBatch();
			AMLog.debug("Excecuted BATCH ====<>");

			String hostIDUpdateQuery = "update ADMDISCOVERYINFO set DESTINATIONHOSTID="+resourceID+" where DESTINATIONIP='"+sourceIPAdd+"'";
			AMLog.debug("Executed UUUUpdate ===<>");
			resultProps.setProperty("isAdded", "true");

		}
		catch(SQLException e){
			e.printStackTrace();
			// A failing batch can chain further SQLExceptions, so the next one is printed as well.
			if(e.getNextException() != null){
				e.getNextException().printStackTrace();
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		finally{

			AMConnectionPool.closePreparedStatement(statementToADMInsert);
			// Closing is wrapped in its own try, so a failure here is only printed and the method
			// still returns resultProps.
			try{
				batchStatment.clearBatch();
				batchStatment.close();

			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return resultProps;
	}
	
	
}
