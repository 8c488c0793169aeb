package com.adventnet.appmanager.util;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.google.gson.JsonArray;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Helpers for an admin server and its managed servers (MAS). Each MAS owns a block of RANGE ids,
 * so a server id times RANGE gives its alloted global range, and that range divided by RANGE gives
 * the id back.
 */
public class EnterpriseUtil {

	// Alloted range for each MAS
	public static int RANGE = 10000000;
	public static boolean isAdminServer = false;  
	private static String regex = "(token|Token|Key|key|Password|password|pwd)";
	
	/**
	 * These fields are paging cursors shared by every caller. Each GetMinMaxRange call moves its
	 * cursor to the last id it read, so the next call continues after it.
	 */
	public static String maxAMAttributeId = "0";
	public static List<String> missingAttributeIdList = new ArrayList<String>();
	public static long maxAMAttributeExtId = 0;
	public static List<String> missingAttributeExtIdList = new ArrayList<String>();
	public static String maxCollectDataResourceId = START_RESID_RANGE;
	private static List<String> missingCollectDataList = new ArrayList<String>();
	
	/**
	 * -1 means no server has started the sync. allowOtherManagedServerToCheckStaticEntries returns
	 * false for it.
	 */
	public static int staticAttributeSyncInstiatedServerId = -1;
	public static int staticAttributeExtSyncInstiatedServerId = -1;

	/**
	 * Method to get all the MAS in the setup
	 * 
	 * @return List of Properties holding the MAS
	 */
	public static List<Properties> getMASServerDetails() {

		List<Properties> toReturn = new ArrayList<Properties>();
		String query = null;
		ResultSet rs = null;
		try {
			// SERVERID is the alloted range divided by 10000000, the same value as RANGE. For
			// example, a range of 30000000 gives server id 3. Rows come back in ascending id
			// order.
			query = "SELECT (ALLOTED_GLOBAL_RANGE/10000000) AS SERVERID, SERVERNAME, DISPLAYNAME, HOST, PORT, SSLPORT, STATE, SERVERTYPE FROM AM_MAS_SERVER WHERE SERVERSTATUS=1 ORDER BY SERVERID ASC";
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				Properties masDetails = new Properties();
				masDetails.setProperty("SERVERID", rs.getString("SERVERID"));
				masDetails.setProperty("SERVERNAME", rs.getString("SERVERNAME"));
				masDetails.setProperty("DISPLAYNAME",
						rs.getString("DISPLAYNAME"));
				masDetails.setProperty("HOST", rs.getString("HOST"));
				masDetails.setProperty("PORT", rs.getString("PORT"));
				masDetails.setProperty("SSLPORT", rs.getString("SSLPORT"));
				masDetails.setProperty("SERVERTYPE", rs.getString("SERVERTYPE"));

				Long state = rs.getLong("STATE");
				// A STATE of 1000 is reported as Running. Any other value, including a SQL NULL
				// read as 0, is reported as NotRunning.
				masDetails.setProperty("STATUS",
						state == 1000 ? "Running" : "NotRunning");

				toReturn.add(masDetails);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return toReturn;
	}

	public static HashMap<Long, String> getMASServerDisplayName() {

		HashMap<Long, String> toReturn = new HashMap<Long, String>();
		String query = null;
		ResultSet rs = null;
		try {
			query = "SELECT (ALLOTED_GLOBAL_RANGE/10000000) AS SERVERID, SERVERNAME, DISPLAYNAME, HOST, PORT, SSLPORT, STATE, SERVERTYPE FROM AM_MAS_SERVER WHERE SERVERSTATUS=1 ORDER BY SERVERID ASC";
			rs = AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				String serverId = rs.getString("SERVERID");
				String displayName = rs.getString("DISPLAYNAME");
				// Whitespace runs are collapsed first. Backslashes are escaped before quotes so
				// that the backslashes added for quotes are not doubled, which keeps the name
				// usable inside a JSON string.
				displayName = displayName.trim().replaceAll("\\s+", " ").replace("\\", "\\\\").replace("\"", "\\\"");
				String hostname = rs.getString("HOST");
				String sslPort = rs.getString("SSLPORT");
				displayName = displayName +" (" + hostname + "_" + sslPort + ") | " + FormatUtil.getString("am.webclient.managedserver.serverid")+": "+ serverId;
				// The key is the numeric server id, so a non-numeric SERVERID ends the loop
				// through the catch and returns the entries read so far.
				toReturn.put(Long.valueOf(serverId), displayName);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return toReturn;
	}

	public static Map<String, String> GetMinMaxRangeFromAMAttributeTable(String limit) {

		String query;
		ResultSet rs = null;
		PreparedStatement psQuery =null;
		Map<String, String> mapResult = new LinkedHashMap<String, String>();
		int count = 0;
		String minAttributeId = null;
		StringBuilder sb = new StringBuilder();

		try {
			query = "select ATTRIBUTEID from AM_ATTRIBUTES where ATTRIBUTEID>? order by ATTRIBUTEID asc";
			// Long.parseLong rejects a non-numeric limit. The exception is caught, so the method
			// then returns a null min, the unchanged max and an empty list.
			query = DBQueryUtil.getTopNValues(query, String.valueOf(Long.parseLong(limit)));

			psQuery = AMConnectionPool.getPreparedStatement(query);
			psQuery.setLong(1, Long.parseLong(maxAMAttributeId));
			rs = AMConnectionPool.executeQuery(psQuery);

			while (rs.next()) {
				String resId = String.valueOf(rs.getLong("ATTRIBUTEID"));
				if(count==0) {
					minAttributeId = resId;
					sb.append(resId);
				}else {
					sb.append(",").append(resId);
				}
				// The cursor only moves forward when rows are read. An empty page leaves it as it
				// was and leaves minAttributeId null.
				maxAMAttributeId = resId;
				count++;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, psQuery);
		}

		mapResult.put("minAMAttributeId", minAttributeId);
		mapResult.put("maxAMAttributeId", maxAMAttributeId);
		mapResult.put("attributeIdList", sb.toString());

		return mapResult;
	}
	
	public static List<String> getMissingAttributeIdList() {
		return missingAttributeIdList;
	}

	public static void setMissingAttributeIdList(List<String> missingAttributeIdList) {
		EnterpriseUtil.missingAttributeIdList = missingAttributeIdList;
	}

	public static boolean isValueLessThanMillionPresent(String input) {
		// This is true when any id falls below 10000000, the first server's block. Every item must
		// parse as an int, so a blank item or a value above Integer.MAX_VALUE throws
		// NumberFormatException.
		return Arrays.stream(input.split(",")).mapToInt(Integer::parseInt).anyMatch(value -> value < 10000000);
	}
	
	// Filter out any numbers less than 10 million
	public static String removeValuesLessThanThousand(String input) {
		// This keeps only ids of 10000000 and above. For example, "5,10000001" becomes "10000001".
		// The same parse rules as above apply.
		String result = Arrays.stream(input.split(",")).map(Integer::parseInt).filter(value -> value >= 10000000)
				.map(String::valueOf).collect(Collectors.joining(","));

		return result;
	}

	public static Map<String, String> GetMinMaxRangeFromAMAttributeExtTable(String limit) {
		
		String query = null;
		ResultSet rs = null;
		Map<String, String> mapResult = new LinkedHashMap<String, String>();
		int count = 0;
		// Unlike the other two range methods, an empty page reports a min of 0 rather than null.
		long minAttributeExtId = 0;
		StringBuilder sb = new StringBuilder();

		try {
			// The cursor is a long, so it is concatenated into the SQL as a plain number.
			query = "select ATTRIBUTEID from AM_ATTRIBUTES_EXT where ATTRIBUTEID>" + maxAMAttributeExtId	+ " order by ATTRIBUTEID asc";
			query = DBQueryUtil.getTopNValues(query, String.valueOf(Long.parseLong(limit)));

			rs = AMConnectionPool.executeQueryStmt(query);

			while (rs.next()) {
				long resId = rs.getLong("ATTRIBUTEID");
				if(count==0) {
					minAttributeExtId = resId;
					sb.append(resId);
				}else {
					sb.append(",").append(resId);
				}
				maxAMAttributeExtId = resId;
				count++;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		
		mapResult.put("minAMAttributeExtId", String.valueOf(minAttributeExtId));
		mapResult.put("maxAMAttributeExtId", String.valueOf(maxAMAttributeExtId));
		mapResult.put("attributeExtIdList", sb.toString());

		return mapResult;
	}
	
	public static List<String> getMissingAttributeExtIdList() {
		return missingAttributeExtIdList;
	}
	public static void setMissingAttributeExtIdList(List<String> missingAttributeExtIdList) {
		EnterpriseUtil.missingAttributeExtIdList = missingAttributeExtIdList;
	}

	
	public static Map<String, String> GetMinMaxRangeFromCollectDataTable(String limit) {
		String query = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Map<String, String> mapResult = new LinkedHashMap<String, String>();
		int count = 0;
		String minResourceId = null;
		StringBuilder sb = new StringBuilder();

		try {
			query = "SELECT MO.RESOURCEID, CD.RESOURCENAME, CD.TARGETADDRESS "
					+ "FROM AM_ManagedObject MO "
					+ "JOIN CollectData CD ON MO.RESOURCENAME=CD.RESOURCENAME "
					+ "WHERE MO.RESOURCEID > ? ORDER BY MO.RESOURCEID ASC";
			query = DBQueryUtil.getTopNValues(query, String.valueOf(Long.parseLong(limit)));

			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, Long.parseLong(maxCollectDataResourceId));
			rs = AMConnectionPool.executeQuery(ps);

			while (rs.next()) {
				String resId = String.valueOf(rs.getLong("RESOURCEID"));
				String resourceName = rs.getString("RESOURCENAME");
				String targetAddress = rs.getString("TARGETADDRESS");
				
				if(count==0) {
					minResourceId = resId;
					sb.append(resourceName).append("_").append(targetAddress);
				}else {
					sb.append(",").append(resourceName).append("_").append(targetAddress);
				}
				maxCollectDataResourceId = resId;
				count++;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);;
		}

		mapResult.put("minResourceId", minResourceId);
		mapResult.put("maxResourceId", maxCollectDataResourceId);
		mapResult.put("collectDataList", sb.toString());
		return mapResult;
	}

	public static List<String> getMissingCollectDataList() {
		return missingCollectDataList;
	}

	public static void setMissingCollectDataList(List<String> missingCollectDataList) {
		EnterpriseUtil.missingCollectDataList = missingCollectDataList;
	}
	
	public static int getStaticAttributeSyncInstiatedServerId() {
		return staticAttributeSyncInstiatedServerId;
	}

	public static void setStaticAttributeSyncInstiatedServerId(int staticAttributeSyncInstiatedServerId) {
		EnterpriseUtil.staticAttributeSyncInstiatedServerId = staticAttributeSyncInstiatedServerId;
	}

	public static int getStaticAttributeExtSyncInstiatedServerId() {
		return staticAttributeExtSyncInstiatedServerId;
	}

	public static void setStaticAttributeExtSyncInstiatedServerId(int staticAttributeExtSyncInstiatedServerId) {
		EnterpriseUtil.staticAttributeExtSyncInstiatedServerId = staticAttributeExtSyncInstiatedServerId;
	}

	public static boolean isValidJson(String jsonString) {
        try {
            new JSONArray(jsonString);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
	
	public static boolean allowOtherManagedServerToCheckStaticEntries(int masId) {
		boolean returnFlag=false;
		if(masId != -1) {
			// This rebuilds the alloted range from the id, for example 3 * 10000000 = 30000000.
			// Only a server whose STATE is not "1000" lets others check static entries. An id of
			// -1 always gives false.
			Properties prop= getManagedServerProperties(String.valueOf(masId*RANGE), true);
		    if(!("1000").equals(prop.get("STATE"))) {
			    returnFlag= true;
		    }
		}
		return returnFlag;
	}

	public static void insertMasSyncRecords(AMMasSyncInfo record) {
		
		AMLog.logSyncDebugExt("AMMasSyncInfo -->" + record.toString());
		
		PreparedStatement preparedStatement = null;
		String insertSql = "INSERT INTO AM_MAS_SYNC_INFO " +
		                   "(SERVERID, SERVERNAME, SYNCTYPE, SYNCSTARTTIME, " +
		                   "QUERYPREPROCESSINGTIMESEC, MANAGEDSERVERRESPONSEEXECUTIONTIMESEC, " +
		                   "QUERYTOTALEXECUTIONTIMESEC, POSTQUERYTOTALEXECUTIONTIMESEC, " +
		                   "RETRYATTEMPTS, SYNCENDTIME, SYNCEXECUTIONTIMESEC, " +
		                   "LOADFACTOR, SYNCSTATUS, SYNCSTATUSCODE, SQLFILENAME, " +
		                   "SQLFILESIZE, TOTALNOOFQUERYINSQLFILE, SYNCRESULTMESSAGE, COMMENTS, COLLECTIONTIME,QUERYEXITCODE) " +
		                   "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

		try {
			preparedStatement = AMConnectionPool.getPreparedStatement(insertSql);
			preparedStatement.setInt(1, record.getServerId());
			preparedStatement.setString(2, record.getServerName());
			preparedStatement.setString(3, record.getSyncType());
			preparedStatement.setLong(4, record.getSyncStartTime());
			// Each duration pairs two timestamps from the record. Whenever either timestamp is -1,
			// the stored duration is -1.
			preparedStatement.setLong(5, calculateExecutionTimeSeconds(record.getSyncStartTime(), record.getManagedServerRequestSendTime()));  // QUERYPREPROCESSINGTIMESEC
			preparedStatement.setLong(6, calculateExecutionTimeSeconds(record.getManagedServerRequestSendTime(), record.getManagedServerResponseTime()));  // MANAGEDSERVERRESPONSEEXECUTIONTIMESEC
			preparedStatement.setLong(7, calculateExecutionTimeSeconds(record.getQueryExecutionStartTime(), record.getQueryExecutionEndTime()));  // QUERYTOTALEXECUTIONTIMESEC
			preparedStatement.setLong(8, calculateExecutionTimeSeconds(record.getPostQueryExecutionStartTime(), record.getPostQueryExecutionEndTime()));  // POSTQUERYTOTALEXECUTIONTIMESEC
			preparedStatement.setInt(9, record.getRetryAttempts());
			preparedStatement.setLong(10, record.getSyncEndTime());	
			preparedStatement.setLong(11, calculateExecutionTimeSeconds(record.getSyncStartTime(), record.getSyncEndTime()));
			preparedStatement.setString(12, record.getLoadFactor());
			preparedStatement.setString(13, record.getSyncStatus());
			preparedStatement.setInt(14, record.getSyncStatusCode());
			preparedStatement.setString(15, record.getSqlFileName());
			preparedStatement.setInt(16, record.getSqlFileSize());
			preparedStatement.setInt(17, record.getTotalNoOfQueryInSqlFile());
			preparedStatement.setString(18, record.getSyncResultMessage());
			preparedStatement.setString(19, record.getComments());
			// COLLECTIONTIME is the insert time, not the sync time. The timeline filter in
			// getQueryConditionToGetSyncDetails compares against it.
			preparedStatement.setLong(20, System.currentTimeMillis());
			preparedStatement.setInt(21, record.getQueryExitCode());
			AMConnectionPool.executeUpdateStmt(preparedStatement);
			
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("EnterpriseUtil :: insertMasSyncRecords() : Exception while inserting the record to AM_MAS_SYNC_INFO table: " + e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(preparedStatement);
		}
	}

	// Helper method to calculate execution times in seconds
	private static long calculateExecutionTimeSeconds(long startTime, long endTime) {
	    
		long returnVal = -1;
	    // -1 marks a timestamp that was never set. Otherwise the result is truncated to whole
	    // seconds, for example 1500 to 4700 ms gives 3.
	    if (endTime == -1L || startTime == -1L) {
				return returnVal;
		}

		long milliseconds = endTime - startTime;  
	    return (milliseconds / 1000);   
	}
	
	public static String extractTableName(String sql) {
		// Only the first from, update or into keyword counts, in any case. "DELETE FROM AM_X WHERE
		// ..." gives AM_X, and an empty string means no match.
		Pattern pattern = Pattern.compile("(?i)(?:from|update|into)\\s+(\\w+)");
		Matcher matcher = pattern.matcher(sql);
		if (matcher.find()) {
			return matcher.group(1);
		}
		return "";
	}
	
	public static String hashMapToString(Map<String, Integer> hashMap) {
	    StringBuilder stringBuilder = new StringBuilder();
	    try {
	    	for (Map.Entry<String, Integer> entry : hashMap.entrySet()) {
		        stringBuilder.append(entry.getKey()).append(": ").append(entry.getValue()).append(", ");
		    }
		
		    // This drops the trailing ", " after the last entry. An empty map gives "".
		    if (stringBuilder.length() > 1) {
		        stringBuilder.setLength(stringBuilder.length() - 2);
		    }
	    }catch(Exception e) {
	    	e.printStackTrace();
	    }

	    return stringBuilder.toString();
	}
	
	public static String extractLoadFactor(String sqlLine) {

	  String loadFactor = "-1";
	  try {
		    // This local regex hides the class field of the same name. The value is taken from
		    // between single quotes, and "-1" means it was not found.
		    String regex = "LOADFACTOR='([^']+)'";
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(sqlLine);
	
			if (matcher.find()) {
		      loadFactor = matcher.group(1);
		    } 
	  }catch(Exception e) {
		  e.printStackTrace();
	  }

	  return loadFactor; 
	}

	
public static long getSyncDetailsWithLimit(int timeline, long lastSyncDetailsId, int limit,
			JsonArray resultJsonArray, String managedServerList) {

		long lastTime = -1;

		try {
			// timeline is a number of days back from now. Zero or a negative value adds no time
			// filter.
			if (timeline > 0) {
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(System.currentTimeMillis());
				cal.add(Calendar.DATE, -timeline);
				lastTime = cal.getTimeInMillis();
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("EnterpriseUtil :: getSyncDetailsWithLimit() : Exception while getting the lastTime : "	+ e.getMessage());
		}

		String queryCondition = getQueryConditionToGetSyncDetails(lastTime, lastSyncDetailsId, managedServerList);
		String syncDetailsInfoQuery = "SELECT * FROM AM_MAS_SYNC_INFO ";

		if (queryCondition != null && queryCondition.length() > 0) {
			syncDetailsInfoQuery += queryCondition;
		}

		syncDetailsInfoQuery = DBQueryUtil.getTopNValues(syncDetailsInfoQuery, limit);

		AMLog.logSyncDebugExt("Query to Fetch sync details : " + syncDetailsInfoQuery);
		// The returned id is the cursor for the next page. Passing it back as lastSyncDetailsId
		// adds "ID < id", so paging walks backwards.
		lastSyncDetailsId = fetchSyncDetailsForManagedServer(syncDetailsInfoQuery, resultJsonArray);

		return lastSyncDetailsId;
	}

	private static String getQueryConditionToGetSyncDetails(long lastTime, long lastSychDetailsId, String managedServers) {
		AMLog.logSyncDebugExt("getQueryConditionToGetSyncDetails : lasttime:" + lastTime + " lastSychDetailsId : " + lastSychDetailsId + " managedServer Ids : " + managedServers);
		StringBuilder query = new StringBuilder();
	    List<String> conditions = new ArrayList<>();

	    // Add conditions based on non-empty parameters
	    if (isAdminServer() && !managedServers.isEmpty()) {
	    	StringBuilder managedServerQueryCond = new StringBuilder("(");
			String[] managedServerList= managedServers.split(",");
			for(int i = 0; i < managedServerList.length; i++)
			{
				// A non-numeric entry throws NumberFormatException, which is not caught in this
				// method.
				int masId = Integer.parseInt(managedServerList[i]);
				long startId = masId ;
				// Each id gives the half-open interval [id, id+1). For example, "2,5" gives
				// ((SERVERID >= 2 AND SERVERID < 3) OR (SERVERID >= 5 AND SERVERID < 6)).
				long endId = masId+1 ;
				managedServerQueryCond.append("(SERVERID >= " + startId).append(" AND SERVERID < " + (endId)+ ") ");
	
				if(i < (managedServerList.length-1))
					managedServerQueryCond.append(" OR ");
			}
			managedServerQueryCond.append(")");
			conditions.add(managedServerQueryCond.toString());
	    }
		if(lastSychDetailsId > 0) {
            conditions.add(" ID < "+lastSychDetailsId) ;
        } 
		if(lastTime > 0l) {
        	conditions.add("COLLECTIONTIME >= "+lastTime);
        } 

	    // Construct the final query string
	    if (!conditions.isEmpty()) {
	        query.append("WHERE ").append(String.join(" AND ", conditions));
	    }
	    
	    // The newest rows always come first, even when there is no WHERE clause, so the top-N
	    // limit keeps the most recent rows.
	    query.append(" ORDER BY COLLECTIONTIME DESC");

	    return query.toString();
	
	}

	
}
