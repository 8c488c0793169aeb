/*
 * Static helpers for attribute reports: they pick 95th-percentile values from lists of averages,
 * build SQL text that merges two response-time tables, read per-resource archived averages,
 * resolve monitor category, type and host details, map attribute keys to display names, name
 * report files, find tables that still hold a FIFTHMINUTE column, and read a retention setting.
 * getNFTileValuesForMetrics hands its params map to getOverallAveragesOfArchivedData and runs
 * getNFTileValue on each resource's list, so both read the same map keys. The two methods that
 * take resource-id sets switch to a temporary table above 2000 ids; that table is created and
 * batch-filled before the main query and dropped in finally. Every database method except
 * getReportsTableWithUnusedColumnNames prints the stack trace on failure and returns a default or
 * partial result instead of throwing.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Holds only static methods and no fields, so calls share no state beyond the database.
 */
public class AttributeReportUtil {

	/**
	 * Nearest-rank 95th percentile: after sorting, it returns the element at ceil(n*0.95), counted
	 * from one. Lists of zero or one element return -1, which getNFTileValuesForMetrics treats as
	 * "no value". The list must hold Float objects to fit the Float[] copy.
	 */
	public static float getNFTileValue(List avgList){
	    float _95percentileAvg =-1.0F;
	    int _95percentileLength = -1;
	    int length = avgList.size();
	    if(length > 1) {
	        Float[] array = (Float[]) avgList.toArray(new Float[length]);
	        Arrays.sort(array);
	        // For 10 values ceil(9.5)=10 picks the largest; for 20 values ceil(19.0)=19 picks the
	        // second largest (index 18).
	        _95percentileLength = (int)Math.ceil((length*95)/100.0);
	        _95percentileAvg =  array[_95percentileLength-1];
	    }
	    return _95percentileAvg;    
	}
	
	/**
	 * Same union, with no resource filter added to either branch.
	 */
	public static String getResponseTimeUnionSubquery(String safeAttributeIDs, String periodCondition) {
		return getResponseTimeUnionSubquery(safeAttributeIDs, periodCondition, null);
	}

	/**
	 * Produces a parenthesized UNION ALL of both response-time tables, each filtered by the same
	 * attribute-ID list and the same raw condition text. The conditions are appended directly
	 * after the closing IN parenthesis, so they must start with a space and a conjunction. For
	 * example, ids "1,2" and period " and DURATION=1" give "(SELECT * FROM
	 * AM_RESPONSETIME_MinMaxAvgData WHERE ATTRIBUTEID IN (1,2) and DURATION=1 UNION ALL SELECT *
	 * FROM AM_WEBSERVICES_RESPONSETIME_MinMaxAvgData WHERE ATTRIBUTEID IN (1,2) and DURATION=1)".
	 * SELECT * in a UNION needs both tables to have matching column lists.
	 */
	public static String getResponseTimeUnionSubquery(String safeAttributeIDs,
													  String periodCondition,
													  String resourceCondition) {
		// A null condition becomes empty text, so no "null" literal ends up in the SQL.
		String period = (periodCondition != null) ? periodCondition : "";
		String resFilter = (resourceCondition != null) ? resourceCondition : "";
		return "(SELECT * FROM AM_RESPONSETIME_MinMaxAvgData WHERE ATTRIBUTEID IN ("
				+ safeAttributeIDs + ")" + period + resFilter
				+ " UNION ALL SELECT * FROM AM_WEBSERVICES_RESPONSETIME_MinMaxAvgData WHERE ATTRIBUTEID IN ("
				+ safeAttributeIDs + ")" + period + resFilter + ")";
	}

	/**
	 * Swaps the archived table for the union, but only where it appears as "from <table>," or
	 * "JOIN <table> ON". Matching is exact and case-sensitive, so "FROM <table>," or a table that
	 * ends the FROM list stays unchanged. The union is given the table's own name as its alias, so
	 * column references such as <table>.RESID still resolve.
	 */
	public static String applyResponseTimeUnion(String query, String archivedTableName, String unionSubquery) {
		String aliasedUnion = unionSubquery + " " + archivedTableName;
		query = query.replace("from " + archivedTableName + ",", "from " + aliasedUnion + ",");
		query = query.replace("JOIN " + archivedTableName + " ON", "JOIN " + aliasedUnion + " ON");
		return query;
	}

	/**
	 * Linear-interpolation percentile with rank 1+(n-1)*0.95, rounded to two decimals; null or
	 * fewer than two values give NaN. For 10,20,30,40,50: rank=4.8, lowerIndex=4, frac=0.8,
	 * lower=arr[3]=40, result=40+0.8*(50-40)=48.0. Because rank is always below n, arr[lowerIndex]
	 * stays in bounds.
	 */
	public static double get95thPercentileInterpolated(List<Float> values){
	    if(values==null || values.size()<2){
	        return Double.NaN;
	    }
	    int length = values.size();
	    Float[] arr = values.toArray(new Float[length]);
	    Arrays.sort(arr);
	    double rank = 1 + (length - 1) * 95.0 / 100.0;
	    int lowerIndex = (int) Math.floor(rank);
	    double frac = rank - lowerIndex;
	    double lower = arr[lowerIndex - 1];
	    // A zero fraction means the rank lands on an element, so no neighbour is read; for n=21
	    // the rank is exactly 20 and arr[19] is returned.
	    double result = frac == 0 ? lower : lower + frac * (arr[lowerIndex] - lower);
	    // Math.round gives a long of hundredths; dividing by 100.0 brings it back to two decimals,
	    // e.g. 48.456 -> 4845.6 -> 4846 -> 48.46.
	    return Math.round(result*100.0)/100.0;
	}

	/**
	 * Returns resource id -> percentile text. It loops over the requested resource ids, not over
	 * the query result, so every requested id gets an entry: "-" when there is no data, only one
	 * average, or the -1 sentinel. If anything throws, the entries built so far are returned.
	 */
	public static Map<Long, String> getNFTileValuesForMetrics(Map<String, Object> params) {
		Map<Long, String> nfTileValues = new HashMap<>();
		try {
			Map<String, Set<Long>> attributeAndResourceIdValues = (Map<String, Set<Long>>) params.get("attributeAndResourceIds");
			Map<Long, List<Float>> overallAvgData = AttributeReportUtil.getOverallAveragesOfArchivedData(params);
			Set<Long> resourceIds = attributeAndResourceIdValues.get("resourceIds");
			for (Iterator<Long> resourceIdsIterator = resourceIds.iterator(); resourceIdsIterator.hasNext();) {
				long resourceId = resourceIdsIterator.next();
				List<Float> avgList = overallAvgData.get(resourceId);
				float nfPercentile = -1;
				if (avgList != null) {
					nfPercentile = AttributeReportUtil.getNFTileValue(avgList);
				}
				// -1 is the sentinel from getNFTileValue; a real percentile of exactly -1 would
				// also show as "-".
				if (nfPercentile == -1) {
					nfTileValues.put(resourceId, "-");
				} else {
					nfTileValues.put(resourceId, String.valueOf(nfPercentile));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nfTileValues;
	}
	
	/**
	 * Reads the params keys attributeAndResourceIds (a map with "attributeIds" and "resourceIds"
	 * sets), archivedTableName, expression (SQL text placed right after the ROUND term),
	 * timeStamps, businessRule, needsResponseTimeUnion and safeAttributeIDs. It returns resource
	 * id -> list of per-row averages. timeStamps[0..1] bound the DURATION=1 window and [2..3] the
	 * DURATION=2 window, so the array needs at least three entries, and four when [2] > 0.
	 */
	public static Map<Long, List<Float>> getOverallAveragesOfArchivedData(Map<String,Object> params){
		
		Map <String, Set<Long>> attributeAndResourceIdValues = (Map<String, Set<Long>>)params.get("attributeAndResourceIds");
		String archivedTableName = (String) params.get("archivedTableName");
		String expression = (String) params.get("expression");
		long timeStamp[] = (long[]) params.get("timeStamps");
		String businessRule = (String) params.get("businessRule");

		Set<Long> attributeIds = attributeAndResourceIdValues.get("attributeIds");
		Set<Long> resourceIds = attributeAndResourceIdValues.get("resourceIds");
		
		Iterator<Long> attributeIdsIterator = attributeIds.iterator();
		Iterator<Long> resourceIdsItertator = resourceIds.iterator();
		
		// Next JDBC bind index. It starts at 1 and is shared by the resource and attribute loops,
		// so attribute ids bind right after the resource ids.
		int numberOfIterations = 1;
		boolean forbHr = false;
		ResultSet avgListSet = null;
		PreparedStatement avgListStatement = null;
		Calendar cal = Calendar.getInstance();
		Map<Long, List<Float>> OverallResourceAvgData = new HashMap<Long, List<Float>>();
		List<Float> individualResourceAvgList = null;
		PreparedStatement createTempTablePS = null;
		PreparedStatement insertIntoTempTablePS = null;
		String avgListQuery = "";
		// The millisecond suffix gives each call its own staging-table name, which the finally
		// block drops.
		String tempTable = "OverallAvgDataTempTable_"+System.currentTimeMillis();
		// Above 2000 ids, the ids go into a table instead of one bind placeholder each.
		boolean hasGreaterThanTwoThousandResources = resourceIds.size() > 2000;
		try {
			// A placeholder IN-list sized to the resource set; the resource loop below binds it
			// one id at a time.
			String queryResidCondition =  DBQueryUtil.getInPreparedStmt(resourceIds.size());
			if(hasGreaterThanTwoThousandResources) {
				String createTempTableQuery = "CREATE TABLE " + tempTable + " (RESOURCEID BIGINT)";
				createTempTablePS =  AMConnectionPool.getPreparedStatement(createTempTableQuery);
				AMLog.debug("AttributeReportUtil : Done creating temp table : " + tempTable);
				AMConnectionPool.executeUpdateStmt(createTempTablePS);
				
				String insertIntoTempTableQuery = "INSERT INTO " + tempTable + " VALUES (?)";
				insertIntoTempTablePS = AMConnectionPool.getPreparedStatement(insertIntoTempTableQuery);
				
				for(Long l : resourceIds) {
					long resourceId = l;
					insertIntoTempTablePS.setLong(1, resourceId);
					insertIntoTempTablePS.addBatch();
				}
				AMConnectionPool.executeBatch(insertIntoTempTablePS);
				
				// Once the ids sit in the temp table, the condition becomes a subselect, and the
				// resource bind loop further down is skipped.
				queryResidCondition = " IN (SELECT RESOURCEID FROM " + tempTable +")";
			}
			// The ORDER BY RESID is needed by the grouping loop below: it starts a new list
			// whenever resid changes. Without it, a resource that came back later would get a
			// fresh list that replaces the earlier one in the map.
			String dailyRptCondition = " and DURATION=1 and ARCHIVEDTIME <= "+ timeStamp[1]+" and ARCHIVEDTIME >= "+ timeStamp[0]+" order by RESID";

			if(timeStamp[2] > 0 ){
				// AND binds tighter than OR, so the outer parentheses keep both duration windows
				// together under the preceding RESID and ATTRIBUTEID filters.
				dailyRptCondition = " and (DURATION=1 and ARCHIVEDTIME <= "+ timeStamp[1]+" and ARCHIVEDTIME >= "+ timeStamp[0] + " OR DURATION=2 and ARCHIVEDTIME <="+ timeStamp[3]+" and ARCHIVEDTIME >= "+ timeStamp[2]+") order by RESID";
			}

			// Check if response time union is needed
			boolean needsResponseTimeUnion = Boolean.TRUE.equals(params.get("needsResponseTimeUnion"));
			// Boolean.TRUE.equals makes a missing or non-Boolean flag count as false.
			String safeAttributeIDs = (String) params.get("safeAttributeIDs");

			String fromTable;
			if (needsResponseTimeUnion && safeAttributeIDs != null) {
				// The ORDER BY is removed because the period text is repeated inside each union
				// branch, and that is not where the ordering belongs. The union is then aliased
				// with the validated archived-table name, so the outer SELECT reads it like the
				// plain table.
				String innerPeriodCondition = dailyRptCondition.replace(" order by RESID", "");
				String responseTimeUnionSubquery = getResponseTimeUnionSubquery(safeAttributeIDs, innerPeriodCondition);
				fromTable = responseTimeUnionSubquery + " " + AMSecurityUtil.matchTableNamePattern(archivedTableName);
			} else {
				fromTable = AMSecurityUtil.matchTableNamePattern(archivedTableName);
			}

			// TOTAL*1.0 forces non-integer division before rounding to three places. Column 2 is
			// RESID and column 3 is the average, which the loop reads by position.
			avgListQuery = "SELECT ARCHIVEDTIME, RESID, ROUND(TOTAL*1.0/TOTALCOUNT,3)"+expression+" as Average "
					+ "FROM "+fromTable
					+ " WHERE RESID "+queryResidCondition
					+ " AND ATTRIBUTEID "+DBQueryUtil.getInPreparedStmt(attributeIds.size())+dailyRptCondition;


			// Business-hour bounds are keyed "<weekday>_StHour" and "<weekday>_EndHour". weekday
			// is Calendar.DAY_OF_WEEK minus one, so Sunday is 0 and Saturday is 6.
			Hashtable bHourDetail = new Hashtable();
			// A null rule, or the value "oni", leaves forbHr false, so every row is kept.
			if(businessRule != null && !businessRule.equals("oni")){
				bHourDetail = SegmentReportUtil.getBusinessRule(businessRule);
				forbHr = true;
			}
			
			avgListStatement = AMConnectionPool.getPreparedStatement(avgListQuery);
			// With the temp table in use the query has no resource placeholders, so binding starts
			// with the attribute ids.
			if(!hasGreaterThanTwoThousandResources) {
				while(resourceIdsItertator.hasNext()) {
					avgListStatement.setLong(numberOfIterations++, resourceIdsItertator.next());
				}
			}

			while(attributeIdsIterator.hasNext()) {
				avgListStatement.setLong(numberOfIterations++, attributeIdsIterator.next());
			}
			avgListSet = AMConnectionPool.executeQuery(avgListStatement);
			// No real RESID matches -1, so the first row always opens a new list.
			long tempResid = -1;
			while(avgListSet.next()){
				boolean isbHrdata = false;
				try{
					// When forbHr is set but the rule table is empty, isbHrdata stays false and no
					// row is kept.
					if(bHourDetail.size() != 0){
					// ARCHIVEDTIME is read as epoch milliseconds and split into weekday and hour
					// in the JVM's default time zone.
					cal.setTimeInMillis(avgListSet.getLong("ARCHIVEDTIME"));
					int weekday = cal.get(cal.DAY_OF_WEEK) - 1;
					int hour = cal.get(cal.HOUR_OF_DAY);
					// A missing key unboxes null and throws; the inner catch then leaves the row
					// outside business hours and the loop carries on.
					int BHr_Start = (Integer)bHourDetail.get(String.valueOf(weekday)+"_StHour");
					int BHr_End = (Integer)bHourDetail.get(String.valueOf(weekday)+"_EndHour");
					// A bound of 25 on either side leaves that weekday with no qualifying hour.
					if(BHr_Start != 25 && BHr_End != 25){
						// The start hour is exclusive and the end hour inclusive: with start 9 and
						// end 18, rows at hours 10 through 18 count and hour 9 does not.
						if(BHr_Start < hour && BHr_End >= hour){
							isbHrdata = true;
						}
					}
					}
				}catch(Exception e){
					e.printStackTrace();
				}

				// In business-hour mode only qualifying rows are added, and continue skips the
				// general path so no row is added twice.
				if(forbHr){
					if(forbHr && isbHrdata){
						long resid = avgListSet.getLong(2);
						float average = avgListSet.getFloat(3);
						if(resid != tempResid){
							tempResid = resid;
							individualResourceAvgList = new ArrayList<Float>();
							OverallResourceAvgData.put(resid, individualResourceAvgList);
							individualResourceAvgList.add(average);
						}else{
							individualResourceAvgList.add(average);
						}

					}
					continue;
				}
				long resid = avgListSet.getLong(2);
				float average = avgListSet.getFloat(3);
				if(resid != tempResid){
					tempResid = resid;
					individualResourceAvgList = new ArrayList<Float>();
					OverallResourceAvgData.put(resid, individualResourceAvgList);
					individualResourceAvgList.add(average);
				}else{
					individualResourceAvgList.add(average);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The table is dropped even after a failure, in its own try, so a failed drop still
			// lets the statements below be closed.
			if(hasGreaterThanTwoThousandResources) {
				try {
					String dropTempTableQuery = "DROP TABLE " + tempTable;
					AMConnectionPool.executeUpdateStmt(dropTempTableQuery);
					AMLog.debug("AttributeReportUtil : Done dropping temp table : " + tempTable);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			AMConnectionPool.closePreparedStatement(createTempTablePS);
			AMConnectionPool.closePreparedStatement(insertIntoTempTablePS);
			AMConnectionPool.closeResultSetandPrepStmt(avgListSet, avgListStatement);
		}
		// Logged after finally, so the query text is recorded even when execution failed; it is
		// empty if building the query threw.
		AMLog.info("ReportUtil : getOverallAverageListOfArchivedData : Average List Query : "+avgListQuery);
		return OverallResourceAvgData;
	}
	
	/**
	 * This method is to check whether the resource is a monitor or not
	 * @param resourceID resource id
	 * @return true if the resource is a monitor else false. If there is any exception,returns false
	 */
	public static boolean isValidMonitorResourceid(long resourceID){
		ResultSet rs = null;
		try{
			// resourceID is a long, so the concatenated text is always numeric. Only the first
			// TYPE row is checked.
			rs = AMConnectionPool.executeQueryStmt("Select TYPE from AM_ManagedObject WHERE RESOURCEID = "+resourceID);
			if(rs.next()){
				return DBUtil.isValidMonitorType(rs.getString(1));
			}
			return false;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}finally{
			// Runs on every return path, including the early returns inside try.
			AMConnectionPool.closeResultSet(rs);
		}
	}
    
    /**
     * Returns RESOURCEGROUP for the resource's own type, for its parent's type (isTabularMO), or
     * for its grandparent's type (both flags true), found through AM_PARENTCHILDMAPPER.
     * isThirdLevelAttribute has no effect unless isTabularMO is true. No row or an error gives "".
     */
    public static String getMonitorCategoryOfAResource(long resourceID, boolean isTabularMO, boolean isThirdLevelAttribute) {
    	String query = "SELECT RESOURCEGROUP FROM AM_ManagedResourceType INNER JOIN AM_ManagedObject ON AM_ManagedObject.TYPE = AM_ManagedResourceType.RESOURCETYPE AND AM_ManagedObject.RESOURCEID = ?";
    	if(isTabularMO) {
    		if(isThirdLevelAttribute) {
        		query = "SELECT RESOURCEGROUP FROM AM_ManagedResourceType INNER JOIN AM_ManagedObject ON AM_ManagedObject.TYPE = AM_ManagedResourceType.RESOURCETYPE INNER JOIN AM_PARENTCHILDMAPPER pcm1 ON pcm1.PARENTID = AM_ManagedObject.RESOURCEID INNER JOIN AM_PARENTCHILDMAPPER pcm2 ON pcm2.PARENTID = pcm1.CHILDID WHERE pcm2.CHILDID = ?";
    		} else {
    			query = "SELECT RESOURCEGROUP FROM AM_ManagedResourceType INNER JOIN AM_ManagedObject ON AM_ManagedObject.TYPE = AM_ManagedResourceType.RESOURCETYPE INNER JOIN AM_PARENTCHILDMAPPER ON AM_PARENTCHILDMAPPER.PARENTID = AM_ManagedObject.RESOURCEID WHERE AM_PARENTCHILDMAPPER.CHILDID = ?";
    		}
    	}
    	PreparedStatement ps = null;
    	ResultSet rs = null;
    	try{
    		ps = AMConnectionPool.getPreparedStatement(query);
    		ps.setLong(1, resourceID);
    		rs = AMConnectionPool.executeQuery(ps);
    		if(!rs.next()){
    			return "";
    		}
    		return rs.getString("RESOURCEGROUP");
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}finally{
    		AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
    	}
    	return "";
    }
    
    /**
     * Level 2 uses the parent's type and level 3 the grandparent's type; every other level uses
     * the resource's own type. No row or an error gives "".
     */
    public static String getMonitorTypeDisplayNameOfAResource(long resourceID, int attributeLevel) {
    	String query = "SELECT AM_ManagedResourceType.DISPLAYNAME FROM AM_ManagedResourceType INNER JOIN AM_ManagedObject ON AM_ManagedObject.TYPE = AM_ManagedResourceType.RESOURCETYPE AND AM_ManagedObject.RESOURCEID = ?";
    	if(attributeLevel == 2) {
    		query = "SELECT AM_ManagedResourceType.DISPLAYNAME FROM AM_ManagedResourceType INNER JOIN AM_ManagedObject ON AM_ManagedObject.TYPE = AM_ManagedResourceType.RESOURCETYPE INNER JOIN AM_PARENTCHILDMAPPER ON AM_PARENTCHILDMAPPER.PARENTID = AM_ManagedObject.RESOURCEID WHERE AM_PARENTCHILDMAPPER.CHILDID = ?";
		} else if(attributeLevel == 3) {
			query = "SELECT AM_ManagedResourceType.DISPLAYNAME FROM AM_ManagedResourceType INNER JOIN AM_ManagedObject ON AM_ManagedObject.TYPE = AM_ManagedResourceType.RESOURCETYPE INNER JOIN AM_PARENTCHILDMAPPER pcm1 ON pcm1.PARENTID = AM_ManagedObject.RESOURCEID INNER JOIN AM_PARENTCHILDMAPPER pcm2 ON pcm2.PARENTID = pcm1.CHILDID WHERE pcm2.CHILDID = ?";
		}
    	PreparedStatement ps = null;
    	ResultSet rs = null;
    	try{
    		ps = AMConnectionPool.getPreparedStatement(query);
    		ps.setLong(1, resourceID);
    		rs = AMConnectionPool.executeQuery(ps);
    		if(!rs.next()){
    			return "";
    		}
    		return rs.getString(1);
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}finally{
    		AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
    	}
    	return "";
	}
    
    /**
     * Returns id -> [hostName, ipAddress], with "-" for either part when missing. Tabular children
     * are keyed by the child id but take host details from the parent, or the grandparent at third
     * level. The latest CONFVALUE for a host replaces the FQDN when the FQDN is itself an IP
     * address, or when the FQDN is null but an IP is known.
     */
    public static Map<Long, List<String>> getIPAddressAndHostNameForResources(Set<Long> resourceIds, boolean isTabularMO, boolean isThirdLevelAttribute){
		Map<Long, List<String>> hostNameAndIPAddressMap = new HashMap<Long, List<String>>();
		PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		ResultSet rs = null;
		ResultSet rs1 = null;
		PreparedStatement createTempTablePS = null;
		PreparedStatement insertIntoTempTablePS = null;
		AppManagerInetAddress inetAddress = AppManagerInetAddress.getInstance();
		String queryCondition = DBQueryUtil.getInPreparedStmt(resourceIds.size());
		String tempTable = "IpAddressAndHostNameTempTable_"+System.currentTimeMillis();
		boolean hasGreaterThanTwoThousandResources = resourceIds.size() > 2000;
		
		try {
			if(hasGreaterThanTwoThousandResources) {
				String createTempTableQuery = "CREATE TABLE " + tempTable + " (RESOURCEID BIGINT)";
				createTempTablePS =  AMConnectionPool.getPreparedStatement(createTempTableQuery);
				AMConnectionPool.executeUpdateStmt(createTempTablePS);
				AMLog.debug("AttributeReportUtil : getIPAddressAndHostNameForResources : Done creating temp table : " + tempTable);
				
				String insertIntoTempTableQuery = "INSERT INTO " + tempTable + " VALUES (?)";
				insertIntoTempTablePS = AMConnectionPool.getPreparedStatement(insertIntoTempTableQuery);
								
				for(Long l : resourceIds) {
					long resourceId = l;
					insertIntoTempTablePS.setLong(1, resourceId);
					insertIntoTempTablePS.addBatch();
				}
				AMConnectionPool.executeBatch(insertIntoTempTablePS);
				queryCondition = " IN (SELECT RESOURCEID FROM " + tempTable +")";
			}
			
			if(isTabularMO) {
				// The LEFT JOIN keeps parents with no config row and COALESCE marks them '-1'.
				// Requested ids with no parent mapping produce no row and are left out of the map.
				String query = "SELECT AM_PARENTCHILDMAPPER.PARENTID, AM_PARENTCHILDMAPPER.CHILDID, COALESCE(TEMP1.CONFVALUE, '-1') AS CONFVALUE FROM AM_PARENTCHILDMAPPER "
						+ "LEFT JOIN (SELECT AM_HOST_CONFIG_INFO.RESOURCEID,CONFVALUE FROM AM_HOST_CONFIG_INFO INNER JOIN (SELECT RESOURCEID,MAX(COLLECTIONTIME) AS COLLECTIONTIME FROM AM_HOST_CONFIG_INFO WHERE ATTRIBUTEID = 10001 AND LATEST = 1 GROUP BY RESOURCEID) AS TEMP ON AM_HOST_CONFIG_INFO.COLLECTIONTIME=TEMP.COLLECTIONTIME AND AM_HOST_CONFIG_INFO.RESOURCEID=TEMP.RESOURCEID AND AM_HOST_CONFIG_INFO.ATTRIBUTEID = 10001 AND AM_HOST_CONFIG_INFO.LATEST = 1 ) AS TEMP1 ON TEMP1.RESOURCEID = AM_PARENTCHILDMAPPER.PARENTID "
						+ "WHERE AM_PARENTCHILDMAPPER.CHILDID"+queryCondition;

				if(isThirdLevelAttribute) {
					// pcm1.PARENTID is the grandparent and pcm2.CHILDID the requested id; the id
					// filter sits in the join condition instead of a WHERE clause.
					query = "SELECT pcm1.PARENTID,pcm2.CHILDID,COALESCE(TEMP1.CONFVALUE,'-1') AS CONFVALUE FROM AM_PARENTCHILDMAPPER pcm1 INNER JOIN AM_PARENTCHILDMAPPER pcm2 ON pcm1.CHILDID = pcm2.PARENTID AND pcm2.CHILDID"+queryCondition
							+ "  LEFT JOIN (SELECT AM_HOST_CONFIG_INFO.RESOURCEID,CONFVALUE FROM AM_HOST_CONFIG_INFO INNER JOIN (SELECT RESOURCEID,MAX(COLLECTIONTIME) AS COLLECTIONTIME FROM AM_HOST_CONFIG_INFO WHERE ATTRIBUTEID = 10001 AND LATEST = 1 GROUP BY RESOURCEID) AS TEMP ON AM_HOST_CONFIG_INFO.COLLECTIONTIME=TEMP.COLLECTIONTIME AND AM_HOST_CONFIG_INFO.RESOURCEID=TEMP.RESOURCEID AND AM_HOST_CONFIG_INFO.ATTRIBUTEID = 10001 AND AM_HOST_CONFIG_INFO.LATEST = 1 ) AS TEMP1 ON TEMP1.RESOURCEID = pcm1.PARENTID";
				}
				
				ps = AMConnectionPool.getPreparedStatement(query);
				AMLog.debug("AttributeReportUtil : getIPAddressAndHostNameForResources : Query to get IP address and Hostname : "+query);
				int i = 1;
				// Placeholders exist only when the ids were not staged in the temp table.
				if(!hasGreaterThanTwoThousandResources) {
					for(Long l : resourceIds) {
						long resourceId = l;
						ps.setLong(i++, resourceId);
					}
				}
				rs = AMConnectionPool.executeQuery(ps);
				
				while(rs.next()) {
					long parentId = rs.getLong("PARENTID");
					long childId = rs.getLong("CHILDID");
					
					Properties ipAddressAndHost = inetAddress.getHostDetailsByResourceID(parentId);
					String ipAddress = ipAddressAndHost.getProperty("IPADDRESS");
					String hostName = ipAddressAndHost.getProperty("FQDN");
					String hostNameFromHostConfigInfo = rs.getString("CONFVALUE");
					List<String> ipAndHostNameList = new ArrayList<String>();
					
					// "-1" is the COALESCE marker for "no config value", so only real config
					// values can replace the host name.
					if(!"-1".equalsIgnoreCase(hostNameFromHostConfigInfo) && ( ( hostName != null && AMSecurityUtil.validateIPAddress(hostName)) || ( ipAddress != null && hostName == null) ) ){
						hostName = hostNameFromHostConfigInfo;
					}
					
					if(hostName != null) {
						ipAndHostNameList.add(hostName);
					} else {
						ipAndHostNameList.add("-");
					}
					if(ipAddress != null) {
						ipAndHostNameList.add(ipAddress);
					} else {
						ipAndHostNameList.add("-");
					}
					// If one child id came back in several rows, the last row's details win.
					hostNameAndIPAddressMap.put(childId, ipAndHostNameList);
				}
			} else {
				// Non-tabular path: one query collects the latest config value per host, then the
				// loop over the requested ids gives every id an entry.
				String hostConfigInfoQuery = "SELECT AM_HOST_CONFIG_INFO.RESOURCEID,CONFVALUE FROM AM_HOST_CONFIG_INFO INNER JOIN (SELECT RESOURCEID,MAX(COLLECTIONTIME) AS COLLECTIONTIME FROM AM_HOST_CONFIG_INFO WHERE ATTRIBUTEID = 10001 AND LATEST = 1 GROUP BY RESOURCEID) AS TEMP ON AM_HOST_CONFIG_INFO.COLLECTIONTIME=TEMP.COLLECTIONTIME AND AM_HOST_CONFIG_INFO.RESOURCEID=TEMP.RESOURCEID AND AM_HOST_CONFIG_INFO.ATTRIBUTEID = 10001 AND AM_HOST_CONFIG_INFO.LATEST = 1 AND AM_HOST_CONFIG_INFO.RESOURCEID"+queryCondition;
				int i = 1;
				Map<Long, String> hostConfigInfo = new HashMap<Long, String>();
				ps1 = AMConnectionPool.getPreparedStatement(hostConfigInfoQuery);
				if(!hasGreaterThanTwoThousandResources) {
					for(Long l : resourceIds) {
						long resourceId = l;
						ps1.setLong(i++, resourceId);
					}
				}
				rs1 = AMConnectionPool.executeQuery(ps1);
				AMLog.debug("AttributeReportUtil : getIPAddressAndHostNameForResources : Query to get Host Config Info : "+hostConfigInfoQuery);
				while(rs1.next()) {
					hostConfigInfo.put(rs1.getLong("RESOURCEID"), rs1.getString("CONFVALUE"));
				}
				
				for(Long l : resourceIds) {
					long resourceId = l;
					Properties ipAddressAndHost = inetAddress.getHostDetailsByResourceID(resourceId);
					String ipAddress = ipAddressAndHost.getProperty("IPADDRESS");
					String hostName = ipAddressAndHost.getProperty("FQDN");
					List<String> ipAndHostNameList = new ArrayList<String>();
					
					// A host whose CONFVALUE is null still passes containsKey, so its host name
					// becomes null and shows as "-".
					if(hostConfigInfo.containsKey(resourceId) && ( ( hostName != null && AMSecurityUtil.validateIPAddress(hostName)) || ( ipAddress != null && hostName == null) ) ){
						hostName = hostConfigInfo.get(resourceId);
					}
					
					if(hostName != null) {
						ipAndHostNameList.add(hostName);
					} else {
						ipAndHostNameList.add("-");
					}
					if(ipAddress != null) {
						ipAndHostNameList.add(ipAddress);
					} else {
						ipAndHostNameList.add("-");
					}
					hostNameAndIPAddressMap.put(resourceId, ipAndHostNameList);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Drops the staging table even when the lookup failed; the statements are closed
			// afterwards in any case.
			if(hasGreaterThanTwoThousandResources) {
				try {
					String dropTempTableQuery = "DROP TABLE " + tempTable;
					AMConnectionPool.executeUpdateStmt(dropTempTableQuery);
					AMLog.debug("AttributeReportUtil : getIPAddressAndHostNameForResources : Done dropping temp table : " + tempTable);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			AMConnectionPool.closeResultSetandPrepStmt(rs1, ps1);
			AMConnectionPool.closePreparedStatement(createTempTablePS);
			AMConnectionPool.closePreparedStatement(insertIntoTempTablePS);
		}
		return hostNameAndIPAddressMap;
	}
    
    /**
     * The subgroups "Windows" and "VirtualMachine" (any case) return fixed names without a query.
     * Others take DISPLAYNAME from the first row matching SUBGROUP, or "" when none matches or the
     * query fails.
     */
    public static String getDisplayNameForAResourceTypeSubGroup(String subgroup) {
    	String query = "SELECT DISPLAYNAME FROM AM_ManagedResourceType WHERE SUBGROUP = ?";
    	PreparedStatement ps = null;
    	ResultSet rs = null;
    	String displayName = "";
    	if("Windows".equalsIgnoreCase(subgroup)) {
    		displayName = "Windows";
    	} else if("VirtualMachine".equalsIgnoreCase(subgroup)) {
    		displayName = "Virtual_Machine";
    	} else {
    		try{
    			ps = AMConnectionPool.getPreparedStatement(query);
    			ps.setString(1, subgroup);
    			rs = AMConnectionPool.executeQuery(ps);
    			if(rs.next()){
    				displayName = rs.getString("DISPLAYNAME");
    			}
    		}
    		catch(Exception e){
    			e.printStackTrace();
    		}finally{
    			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
    		}
    	}
    	return displayName;
    }
    
    /**
     * Takes RESOURCEGROUP from the first row matching the subgroup; "" when no row matches or the
     * query fails.
     */
    public static String getResourceCategoryOfAResourceTypeSubGroup(String subgroup) {
    	String query = "SELECT RESOURCEGROUP FROM AM_ManagedResourceType WHERE SUBGROUP = ?";
    	PreparedStatement ps = null;
    	ResultSet rs = null;
    	String resourceGroup = "";
    	try{
    		ps = AMConnectionPool.getPreparedStatement(query);
    		ps.setString(1, subgroup);
    		rs = AMConnectionPool.executeQuery(ps);
    		if(rs.next()){
    			resourceGroup = rs.getString("RESOURCEGROUP");
    		}
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}finally{
    		AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
    	}
    	return resourceGroup;
    }

    /**
     * Built fresh on each call, so callers can change the returned map freely. Lookups are
     * case-sensitive, which is why both "connectionTime" and "connectiontime" appear. Values are
     * mostly resource keys, but some are literal text such as "Memory Usage" or "PAGEIN".
     */
    public static Map getI18NkeysMapForCommonAttributes() {
        Map i18NkeysMapForCommonAttributes = new HashMap();
        i18NkeysMapForCommonAttributes.put("responseTime", "am.webclient.hometab.highresptimemonitors.columnheader.resptime");//NO I18N
        i18NkeysMapForCommonAttributes.put("connectionTime", "am.reporttab.connectiontime.text"); //NO I18N
        i18NkeysMapForCommonAttributes.put("connectiontime", "am.reporttab.connectiontime.text"); //NO I18N
        i18NkeysMapForCommonAttributes.put("cpuid", "am.reporttab.shortname.cpuutilisation.text");//NO I18N
        i18NkeysMapForCommonAttributes.put("jdkcpuid", "am.reporttab.shortname.cpuutilisation.text");//NO I18N
        i18NkeysMapForCommonAttributes.put("jvm", "am.reporttab.shortname.jvm.text");//NO I18N
        i18NkeysMapForCommonAttributes.put("mem", "Memory Usage");//NO I18N
        i18NkeysMapForCommonAttributes.put("memmb", "Memory Usage");//NO I18N
        i18NkeysMapForCommonAttributes.put("disk", "am.reporttab.shortname.disk.text");//NO I18N
        i18NkeysMapForCommonAttributes.put("jdbc", "am.reporttab.shortname.connectionpool.text");//NO I18N
        i18NkeysMapForCommonAttributes.put("thread", "am.reporttab.shortname.thread.text");//NO I18N
        i18NkeysMapForCommonAttributes.put("session", "am.reporttab.shortname.session.text");//NO I18N
        i18NkeysMapForCommonAttributes.put("buffer", "am.reporttab.shortname.bufferhitratio.text");//NO I18N
        i18NkeysMapForCommonAttributes.put("cache", "am.reporttab.shortname.cachehitratio.text");//NO I18N
        i18NkeysMapForCommonAttributes.put("throughput", "am.reporttab.shortname.requestthroughput.text");//NO I18N
        i18NkeysMapForCommonAttributes.put("webappthroughput", "am.reporttab.shortname.requestthroughput.text");//NO I18N
        i18NkeysMapForCommonAttributes.put("operationExecutionTime", "am.reporttab.shortname.operationexecutiontime.text");//NO I18N
        i18NkeysMapForCommonAttributes.put("sapcpu", "am.reporttab.shortname.cpuutilisation.text");//NO I18N
		i18NkeysMapForCommonAttributes.put("sapmemory", "am.webclient.memoryutilization.heading");//NO I18N
		i18NkeysMapForCommonAttributes.put("sapdisk", "am.reporttab.shortname.disk.text");//NO I18N
		i18NkeysMapForCommonAttributes.put("sappagein", "PAGEIN");//NO I18N
        i18NkeysMapForCommonAttributes.put("sappageout", "PAGEOUT");//NO I18N
        i18NkeysMapForCommonAttributes.put("sutilization", "SUTILIZATION");//NO I18N
        i18NkeysMapForCommonAttributes.put("butilization", "BUTILIZATION");//NO I18N
        i18NkeysMapForCommonAttributes.put("sapferestime", "FRONTENDRESPONSETIME");//NO I18N
        i18NkeysMapForCommonAttributes.put("sapenqreq", "ENQUEUEREQUESTS");//NO I18N
        i18NkeysMapForCommonAttributes.put("sapccmscontime", "Connection Time");//NO I18N
        i18NkeysMapForCommonAttributes.put("wlithread", "am.reporttab.shortname.thread.text"); //NO I18N
        i18NkeysMapForCommonAttributes.put("wlisession", "am.reporttab.shortname.session.text"); //NO I18N
        i18NkeysMapForCommonAttributes.put("wlijdbc", "am.reporttab.shortname.connectionpool.text"); //NO I18N
        i18NkeysMapForCommonAttributes.put("wlijvm", "am.reporttab.shortname.jvm.text"); //NO I18N

        return i18NkeysMapForCommonAttributes;
    }

    /**
     * An attribute not in the map returns ""; known ones pass their mapped value, key or literal,
     * through FormatUtil.getStringEn.
     */
    public static String getDisplayNameForACommonAttribute(String attribute) {
        String displayName = "";
        Map i18NkeysMapForCommonAttributes = getI18NkeysMapForCommonAttributes();
        if(i18NkeysMapForCommonAttributes.containsKey(attribute)) {
            displayName = FormatUtil.getStringEn((String)i18NkeysMapForCommonAttributes.get(attribute));
        }
        return displayName;
    }

	/**
	 * Default name is "AttributeReport_<time>". When the report name, attribute display name and
	 * type display name are all non-empty, it becomes "<type>_<attribute>_<report>_<time>", with
	 * every character other than letters, digits, '_', '-' and '.' turned into '_'. For example
	 * "Windows", "CPU Utilization", "Daily" gives "Windows_CPU_Utilization_Daily_<time>". Any
	 * exception keeps the name built so far.
	 */
	public static String getFileNameForIndividualMonitorAttributeReport(long resourceID, long attributeID, int attributeLevel, String reportName) {
		String fileName = new StringBuilder("AttributeReport_").append(FormatUtil.getCurrentTimeForFileName()).toString();
		String attributeDisplayName = "";
		String resourceTypeDisplayName = "";
		try {
			attributeDisplayName = FormatUtil.getStringEn(AttributesGlobalCache.getAttributeDisplayName(attributeID));
			resourceTypeDisplayName = FormatUtil.getStringEn(getMonitorTypeDisplayNameOfAResource(resourceID, attributeLevel));
			if(reportName != null && attributeDisplayName != null && resourceTypeDisplayName != null && !"".equalsIgnoreCase(reportName) && !"".equalsIgnoreCase(attributeDisplayName) && !"".equalsIgnoreCase(resourceTypeDisplayName)) {
				StringBuilder sb = new StringBuilder().append(resourceTypeDisplayName).append("_").append(attributeDisplayName);
				sb.append("_").append(reportName).append("_").append(FormatUtil.getCurrentTimeForFileName());
				fileName = sb.toString();
				// The character cleanup runs only on the composed name; the default name is
				// returned as built.
				fileName = fileName.replaceAll("[^a-zA-Z0-9_\\-\\.]", "_");
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return fileName;
	}

    /**
     * Lists table names that still have a FIFTHMINUTE column, limited to tables whose names
     * contain "minmaxavgdata" and archived-data tables named in AM_ATTRIBUTES_EXT. Unlike the
     * other lookups, it rethrows after printing the error.
     */
    public static List<String> getReportsTableWithUnusedColumnNames() throws Exception{
    	List<String> tableNames = new ArrayList<String>();
    	PreparedStatement ps = null;
    	ResultSet rs = null;
    	try{
    		if(DBQueryUtil.isMssql()){
    			// Both sides are lowercased so the match ignores case, and the catalog is bound to
    			// the current database name so only its tables are listed.
    			String query = "SELECT DISTINCT TABLE_NAME FROM information_schema.columns WHERE lower(TABLE_CATALOG)=? AND "
    					+ "(lower(TABLE_NAME) IN (SELECT lower(AM_ATTRIBUTES_EXT.ARCHIVEDDATA_TABLENAME) FROM AM_ATTRIBUTES_EXT) OR lower(TABLE_NAME) LIKE '%minmaxavgdata%') "
    					+ "AND lower(COLUMN_NAME)=lower('FIFTHMINUTE')";
    			ps = AMConnectionPool.getPreparedStatement(query);
    			ps.setString(1, DBUtil.getDatabaseName().toLowerCase());
    		}else{
    			// PostgreSQL catalog query: relkind 'r' keeps ordinary tables, attnum > 0 skips
    			// system columns and attisdropped skips dropped ones. Unquoted identifiers are
    			// stored lowercase, hence 'fifthminute'. LEFT(...,63) matches names that
    			// PostgreSQL truncated to its 63-byte identifier limit.
    			String query = "SELECT c.relname AS TABLE_NAME FROM pg_catalog.pg_class c "
    					+ "JOIN pg_catalog.pg_namespace n ON n.oid = c.relnamespace "
    					+ "JOIN pg_catalog.pg_attribute a ON a.attrelid = c.oid "
    					+ "WHERE n.nspname = 'public' "
    					+ "AND c.relkind = 'r' "
    					+ "AND a.attname = 'fifthminute' "
    					+ "AND a.attnum > 0 "
    					+ "AND NOT a.attisdropped "
    					// Scope to MinMaxAvgData tables and archived-data tables
    					+ "AND (c.relname LIKE '%minmaxavgdata%' "
    					+ "OR EXISTS (SELECT 1 FROM AM_ATTRIBUTES_EXT ext "
    					+ "WHERE ext.ARCHIVEDDATA_TABLENAME IS NOT NULL "
    					+ "AND lower(c.relname) = lower(LEFT(ext.ARCHIVEDDATA_TABLENAME,63))))";
	    			AMLog.debug("AttributeReportUtil : getReportsTableWithUnusedColumnNames : Query to get tables with unused columns : "+query);
	    			ps = AMConnectionPool.getPreparedStatement(query);
	    		}
    		rs = AMConnectionPool.executeQuery(ps);
    		while(rs.next()){
    			// Each name goes through matchTableNamePattern before being returned.
    			tableNames.add(AMSecurityUtil.matchTableNamePattern(rs.getString("TABLE_NAME")));
    		}
    	} catch(Exception e){
    		e.printStackTrace();
    		throw e;
    	} finally{
    		AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
    	}
    	return tableNames;
    }

    /**
     * Defaults to 24 when the setting is missing or not an integer; Integer.parseInt throws on
     * null, and that is caught here too.
     */
    public static int getRawDataRetentionPeriod(){
    	int retentionPeriod = 24;
    	try {
    		retentionPeriod = Integer.parseInt(DBUtil.getGlobalConfigValue("am.rawdata.cleanuptime"));
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return retentionPeriod;
    }
}
