package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

import java.io.File;
import java.io.FileInputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

public class APMInsightCommonUtil {
	
	/**
	 * Maps a raw value column to a SQL SELECT expression that reads one row's values without
	 * aggregating them. Unknown names come back unchanged, and so does null, because the NPE is
	 * caught and logged. The match is case-insensitive for some names and exact for others, so
	 * "heapmemoryusage" in lower case falls through unchanged.
	 */
	public static String getInsightExpressionQuery(String valueColumn) {
		String modifiedColValue=valueColumn;
		try{
			if(valueColumn.equalsIgnoreCase("THROUGHPUT")){
				// NULLIF turns a zero total into SQL NULL, so a row with no calls reads as no
				// value rather than 0.
				modifiedColValue="NULLIF((COUNT+ERRORCOUNT),0) as "+valueColumn;
			}else if(valueColumn.equalsIgnoreCase("SATISFIED") || valueColumn.equalsIgnoreCase("TOLERATING") || valueColumn.equalsIgnoreCase("FRUSTRATED")){
	            // This is a percentage with one decimal place. Multiplying by 1000, rounding, then
	            // dividing by 10.0 gives for example 37/(37+2+1)*1000 = 925.0, which becomes 92.5.
	            modifiedColValue = "ROUND(ROUND(((" + valueColumn + " * 1000)/NULLIF((SATISFIED+TOLERATING+FRUSTRATED),0)),1)/10.0,1) as " + valueColumn;
	        }else if(valueColumn.equalsIgnoreCase("RESPONSETIME")){
				modifiedColValue="ROUND((RESPONSETIME/NULLIF(COUNT,0)),1) as "+valueColumn;
			}else if(valueColumn.equalsIgnoreCase("ERRORCOUNT")) {
	            // Zero or negative error counts are passed through unchanged. Positive counts
	            // become a percentage of ERRORCOUNT+COUNT, for example 5/(5+95)*1000/10.0 = 5.0.
	            modifiedColValue = "CASE WHEN ERRORCOUNT <= 0 THEN ERRORCOUNT ELSE ROUND(ROUND(((ERRORCOUNT * 1000)/NULLIF((ERRORCOUNT+COUNT),0)),1)/10.0,1) END as "+valueColumn;
			}else if(valueColumn.equals("OBJCOLLECTIONCOUNT")){
				modifiedColValue = "SUM(OBJCOLLECTIONCOUNT) as OBJCOLLECTIONCOUNT";
			}else if(valueColumn.equals("OBJCOLLECTIONTIME")){
				modifiedColValue = "SUM(OBJCOLLECTIONTIME) as OBJCOLLECTIONTIME";
			}else if(valueColumn.equals("HEAPMEMORYUSAGE")) {
	            // This expression adds a second output column, pooltype, so callers that split or
	            // count columns see two columns here. The CASE guards against dividing by a zero
	            // SUM(max).
	            modifiedColValue = "CASE WHEN SUM(max) = 0 THEN 0 ELSE ROUND((SUM(used) * 100) / SUM(max), 2) END AS HEAPMEMORYUSAGE, pooltype";     
			}else if(valueColumn.equals("RUNTIMEMEMORYUSAGE")) {
	            // Multiplying by 100.0 forces decimal division. For example (1000-250)*100.0/1000
	            // = 75.00.
	            modifiedColValue = "CASE WHEN RUNTIMETOTALMEMORY = 0 THEN 0 ELSE ROUND(((RUNTIMETOTALMEMORY - RUNTIMEFREEMEMORY) * 100.0 / RUNTIMETOTALMEMORY), 2) END AS RUNTIMEMEMORYUSAGE";                  
			}else if(valueColumn.equals("EXCEPTIONCOUNT")) {
	            modifiedColValue = "(WARNINGCOUNT + FATALCOUNT) AS EXCEPTIONCOUNT";                  
			}else if(valueColumn.equals("ERRORCOUNTVALUE")) {
	            // Unlike the other branches, this has no alias, so the result column is named
	            // COUNT, not ERRORCOUNTVALUE.
	            modifiedColValue = "COUNT";                  
			}else if(valueColumn.equals("ERRORPERCENT")) {
	            modifiedColValue = "CASE WHEN ERRORCOUNT <= 0 THEN 0 ELSE ROUND((ERRORCOUNT * 100.0) / NULLIF((ERRORCOUNT + COUNT), 0), 2) END as "+valueColumn; 
			}else if(valueColumn.equalsIgnoreCase("LIVETHREADCOUNT")) {
	            modifiedColValue = "LIVETHREADS AS LIVETHREADCOUNT";
			}else if (valueColumn.equals("4XXERRORCOUNT") || valueColumn.equals("5XXERRORCOUNT")) {
			    // An empty string means the column has no expression. getColumnQuery and
			    // getInsightExpressionColumnsQuery drop empty results.
			    modifiedColValue = "";
			}
						
		} catch(Exception e){
			AMLog.debug("[APMInsightCommonUtil] [getInsightExpressionQuery] Exception while returning the modified column"+e.getMessage());
		}
		
		return modifiedColValue;
	}
	
	/**
	 * Returns the SQL query expression for a given attribute name.
	 * A custom expression from the attribute mapping is used when present,
	 * otherwise the expression is derived from the column name.
	 * 
	 * @param attributeName The display name of the attribute
	 * @param valueColumn The actual column name in the database
	 * @return The SQL query expression for this attribute
	 */
	public static String getInsightExpressionQueryForAttribute(String attributeName, String valueColumn) {
	    // Check the mapping to see if we have a custom query for this attribute
	    String modifiedColValue = Constants.APMINSIGHT_COLUMN_QUERY_MAP.get(attributeName);
	    
	    // If attribute is not in the map, use column-based query
	    if(modifiedColValue==null) {
	        // The attribute mapping takes precedence. The column-based expression is used only
	        // when attributeName has no entry.
	        modifiedColValue = getInsightExpressionQuery(valueColumn);
	    } 
	    
	    return modifiedColValue;
	}
	
	/**
	 * Returns the list of raw database columns needed for a given attribute.
	 * This is used to query the _raw table for aggregated data when derived metrics
	 * (like Apdex) have to be calculated instead of just summing aggregated data.
	 * 
	 * @param attributeName The attribute name
	 * @return List of raw database columns needed for this attribute
	 */
	public static List<String> getRawColumnsForAttribute(String attributeName) {
		List<String> rawColumns = new ArrayList<String>();
		
		// Null or empty input yields an empty list, not null, so callers can iterate over the
		// result without checking.
		if(attributeName == null || attributeName.isEmpty()) {
			return rawColumns;
		}
		
		// Matching ignores case, but output names are upper case. Unknown attributes become their
		// own upper-cased column name.
		String upperName = attributeName.toUpperCase();
		
		// Apdex: needs SATISFIED, TOLERATING, COUNT
		if(upperName.equals("APDEX")) {
			rawColumns.add("SATISFIED");
			rawColumns.add("TOLERATING");
			rawColumns.add("COUNT");
		}
		// Throughput: needs COUNT + ERRORCOUNT
		else if(upperName.equals("THROUGHPUT")) {
			rawColumns.add("COUNT");
			rawColumns.add("ERRORCOUNT");
		}
		// Satisfied: needs SATISFIED, TOLERATING and FRUSTRATED for calculation
		else if(upperName.equals("SATISFIED")) {
			rawColumns.add("SATISFIED");
			rawColumns.add("TOLERATING");
			rawColumns.add("FRUSTRATED");
		}
		// Tolerating: needs TOLERATING, needs SATISFIED and FRUSTRATED for calculation
		else if(upperName.equals("TOLERATING")) {
			rawColumns.add("SATISFIED");
			rawColumns.add("TOLERATING");
			rawColumns.add("FRUSTRATED");
		}
		// Frustrated: needs FRUSTRATED, needs SATISFIED and TOLERATING for calculation
		else if(upperName.equals("FRUSTRATED")) {
			rawColumns.add("SATISFIED");
			rawColumns.add("TOLERATING");
			rawColumns.add("FRUSTRATED");
			
		}
		// Response Time: needs RESPONSETIME + COUNT
		else if(upperName.equals("RESPONSETIME")) {
			rawColumns.add("RESPONSETIME");
			rawColumns.add("COUNT");
		}
		// Error Count: needs ERRORCOUNT + COUNT
		else if(upperName.equals("ERRORCOUNT")) {
			rawColumns.add("ERRORCOUNT");
			rawColumns.add("COUNT");
		}
		// Heap Memory Usage: needs USED + MAX
		else if(upperName.equals("HEAPMEMORYUSAGE")) {
			rawColumns.add("USED");
			rawColumns.add("MAX");
		}
		// Runtime Memory Usage: needs RUNTIMETOTALMEMORY + RUNTIMEFREEMEMORY
		else if(upperName.equals("RUNTIMEMEMORYUSAGE")) {
			rawColumns.add("RUNTIMETOTALMEMORY");
			rawColumns.add("RUNTIMEFREEMEMORY");
		}
		// Exception Count: needs WARNINGCOUNT + FATALCOUNT
		else if(upperName.equals("EXCEPTIONCOUNT")) {
			rawColumns.add("WARNINGCOUNT");
			rawColumns.add("FATALCOUNT");
		}
		// GC Count: just OBJCOLLECTIONCOUNT sum
		else if(upperName.equals("GCCOUNT")) {
			rawColumns.add("OBJCOLLECTIONCOUNT");
		}
		// GC Time: just OBJCOLLECTIONTIME sum
		else if(upperName.equals("GCTIME")) {
			rawColumns.add("OBJCOLLECTIONTIME");
		}
		// Live Thread Count: just LIVETHREADS average
		else if(upperName.equals("LIVETHREADCOUNT") || upperName.equals("LIVETHREADS")) {
			rawColumns.add("LIVETHREADS");
		}
		// Error Count Value: just COUNT sum
		else if(upperName.equals("ERRORCOUNTVALUE")) {
			rawColumns.add("COUNT");
		}
		// 4XX / 5XX Error Count: no raw columns
		else if(upperName.equals("4XXERRORCOUNT") || upperName.equals("5XXERRORCOUNT")) {
			// These attributes have no raw columns. getAggregatedRawColumnQuery therefore
			// contributes nothing for them, and if they are the only attributes the SELECT
			// fragment is empty.
			return rawColumns;
		}
		// Direct column names
		else if(upperName.equals("COUNT") || upperName.equals("WARNINGCOUNT") || 
		        upperName.equals("FATALCOUNT") || upperName.equals("CPUUTIL") ||
		        upperName.equals("RUNTIMETOTALMEMORY") || upperName.equals("RUNTIMEFREEMEMORY") ||
		        upperName.equals("JITTIME")) {
			rawColumns.add(upperName);
		}
		// Default: treat attribute name as column name
		else {
			rawColumns.add(upperName);
		}
		
		return rawColumns;
	}
	
	/**
	 * Aggregates SELECT clause for multiple attributes by combining their raw columns.
	 * This is used when querying from the _raw table to fetch all needed columns at once.
	 * 
	 * @param attributeNames List of attribute names
	 * @return SQL SELECT clause fragment with all needed raw columns
	 */
	public static String getAggregatedRawColumnQuery(List<String> attributeNames) {
		// Collect all unique raw columns needed for all attributes
		Set<String> allRawColumns = new LinkedHashSet<String>();
		
		// The LinkedHashSet keeps first-seen order and drops duplicates. For example, APDEX and
		// THROUGHPUT together give SATISFIED, TOLERATING, COUNT, ERRORCOUNT, so COUNT appears only
		// once.
		for(String attrName : attributeNames) {
			List<String> rawCols = getRawColumnsForAttribute(attrName);
			allRawColumns.addAll(rawCols);
		}
		
		// Build the SELECT clause with an aggregation for each column
		StringBuilder query = new StringBuilder();
		for(String col : allRawColumns) {
			if(query.length() > 0) {
				query.append(", ");
			}
			// Determine aggregation function based on column type
			String aggFunc = getAggregationFunctionForColumn(col);
			// Each column is aliased to its own name so the aggregated result keeps the raw column
			// name, for example SUM(COUNT) AS COUNT.
			query.append(aggFunc).append("(").append(col).append(") AS ").append(col);
		}
		
		return query.toString();
	}
	
	/**
	 * Determines the correct SQL aggregation function (SUM or AVG) for a raw column.
	 * 
	 * @param columnName The raw column name
	 * @return "SUM" for most columns, "AVG" for average-type columns
	 */
	public static String getAggregationFunctionForColumn(String columnName) {
		// Null or empty input defaults to SUM rather than throwing an exception.
		if(columnName == null || columnName.isEmpty()) {
			return "SUM";
		}
		
		String upperCol = columnName.toUpperCase();
		
		// RUNTIMETOTALMEMORY and RUNTIMEFREEMEMORY should use AVG, not SUM
		// as these are point-in-time measurements, not cumulative metrics
		if(upperCol.equals("RUNTIMETOTALMEMORY") || upperCol.equals("RUNTIMEFREEMEMORY")) {
			return "AVG";
		}
		
		// LIVETHREADS should use AVG as it's a snapshot value
		if(upperCol.equals("LIVETHREADS")) {
			return "AVG";
		}
		
		// CPUUTIL should use AVG as it's an average value (percentage)
		if(upperCol.equals("CPUUTIL")) {
			return "AVG";
		}
		
		if(upperCol.equals("JITTIME")) {
			return "AVG";
		}
		
		// All other columns use SUM
		return "SUM";
	}
	
	/**
	 * Generates the SQL query with aggregation for each of the given attributes,
	 * joined by commas.
	 * 
	 * Example:
	 *   getInsightExpressionQueryWithSum("APDEX") → "ROUND((SUM(SATISFIED) + CAST(SUM(TOLERATING) AS DECIMAL)/2) / NULLIF(SUM(COUNT),0), 3) as APDEX"
	 * 
	 * @param attributeNames The database column names or attribute names
	 * @param timeIntervalMinutes Time interval in minutes for THROUGHPUT calculation; 0 or less means no interval
	 * @return The SQL query with the aggregated column expressions
	 */
	
	public static String getInsightExpressionColumnsQueryWithSum(List<String> attributeNames){
		// An interval of 0 selects the non-rate THROUGHPUT form.
		return getInsightExpressionColumnsQueryWithSum(attributeNames, 0);
	}
	
	public static String getInsightExpressionColumnsQueryWithSum(List<String> attributeNames,long timeIntervalMinutes) {
		StringBuilder query= new StringBuilder();
		for(String attrName : attributeNames) {
			if(query.length() >0) {
				query.append(", ");
			}
			query.append(getInsightExpressionQueryWithSum(attrName,timeIntervalMinutes));
		}
		return query.toString();
	}
	
	public static String getInsightExpressionQueryWithSum(String valueColumn) {
		return getInsightExpressionQueryWithSum(valueColumn, 0);
	}
    /**
     * Builds an aggregating SELECT expression over many rows. Null and empty input are returned
     * unchanged. Unlike getInsightExpressionQuery, the switch runs on the upper-cased name, so
     * matching ignores case.
     */
    public static String getInsightExpressionQueryWithSum(String valueColumn, long timeIntervalMinutes) {
        if(valueColumn == null || valueColumn.isEmpty()) {
            return valueColumn;
        }
        
        String upperCol = valueColumn.toUpperCase();
        String columnQuery = valueColumn; // Default fallback value
        
        try {
            // Handle specific columns based on attribute names
            switch (upperCol) {
                case "APDEX":
                    // The CAST to DECIMAL keeps TOLERATING/2 from being integer-divided. For
                    // example (80 + 10/2)/100 = 0.850.
                    columnQuery = "ROUND((SUM(SATISFIED) + CAST(SUM(TOLERATING) AS DECIMAL)/2) / NULLIF(SUM(COUNT),0), 3) as " + valueColumn;
                    break;
                    
                case "SATISFIED":
                case "TOLERATING":
                case "FRUSTRATED":
                    columnQuery = "ROUND(ROUND(((SUM(" + valueColumn + ") * 1000)/NULLIF((SUM(SATISFIED)+SUM(TOLERATING)+SUM(FRUSTRATED)),0)),1)/10.0,1) as " + valueColumn;
                    break;
                    
                case "THROUGHPUT":
                	// A positive interval turns the total call count into a per-minute rate. For
                	// example (550+50)/10 = 60.00. Otherwise the raw total is returned, with 0
                	// mapped to NULL.
                	if (timeIntervalMinutes > 0)
                	{
                		columnQuery = "ROUND(CAST((SUM(COUNT)+SUM(ERRORCOUNT)) AS DECIMAL)/" + timeIntervalMinutes + ", 2) as " + valueColumn;
                	}else {
                		columnQuery = "NULLIF((SUM(COUNT)+SUM(ERRORCOUNT)),0) as " + valueColumn;
                	}
                    break;
                    
                case "RESPONSETIME":
                    columnQuery = "ROUND((SUM(RESPONSETIME)/NULLIF(SUM(COUNT),0)),1) as " + valueColumn;
                    break;
                    
                case "ERRORCOUNT":
                    columnQuery = "CASE WHEN SUM(ERRORCOUNT) <= 0 THEN SUM(ERRORCOUNT) ELSE ROUND(ROUND(((SUM(ERRORCOUNT) * 1000)/NULLIF((SUM(ERRORCOUNT)+SUM(COUNT)),0)),1)/10.0,1) END as " + valueColumn;
                    break;
                    
                case "ERRORCOUNTVALUE":
                    columnQuery = "SUM(COUNT) AS ERRORCOUNTVALUE";
                    break;
                    
                case "HEAPMEMORYUSAGE":
                    // Here SUM(MAX) is upper case and pooltype is not selected, unlike the
                    // non-aggregated form, so the two forms differ in their output columns.
                    columnQuery = "CASE WHEN SUM(MAX) = 0 THEN 0 ELSE ROUND((SUM(USED) * 100.0) / SUM(MAX), 2) END AS HEAPMEMORYUSAGE";
                    break;
                    
                case "RUNTIMEMEMORYUSAGE":
                    // The AVG calls must match getAggregationFunctionForColumn, which treats these
                    // point-in-time values as averages rather than sums.
                    columnQuery = "CASE WHEN AVG(RUNTIMETOTALMEMORY) = 0 THEN 0 ELSE ROUND(((AVG(RUNTIMETOTALMEMORY) - AVG(RUNTIMEFREEMEMORY)) * 100 / AVG(RUNTIMETOTALMEMORY)), 2) END AS RUNTIMEMEMORYUSAGE";
                    break;
                    
                case "EXCEPTIONCOUNT":
                    columnQuery = "(SUM(WARNINGCOUNT) + SUM(FATALCOUNT)) AS EXCEPTIONCOUNT";
                    break;
                    
                case "GCCOUNT":
                case "OBJCOLLECTIONCOUNT":
                    // Either input name produces the alias GCCOUNT, so a caller asking for
                    // OBJCOLLECTIONCOUNT reads the result under a different name.
                    columnQuery = "SUM(OBJCOLLECTIONCOUNT) AS GCCOUNT";
                    break;
                    
                case "GCTIME":
                case "OBJCOLLECTIONTIME":
                    columnQuery = "SUM(OBJCOLLECTIONTIME) AS GCTIME";
                    break;
                    
                case "LIVETHREADCOUNT":
                case "LIVETHREADS":
                    columnQuery = "ROUND(AVG(LIVETHREADS),0) AS LIVETHREADCOUNT";
                    break;
                    
                case "4XXERRORCOUNT":
                	// The aliases are double-quoted because an identifier that starts with a digit
                	// is not valid unquoted.
                	columnQuery = "SUM(fourxxCount) AS \"4XXERRORCOUNT\"";               
                    break;
                    
                case "5XXERRORCOUNT":
                	columnQuery = "SUM(fivexxCount) AS \"5XXERRORCOUNT\"";
                    break;
                    
                case "CPUUTIL":
                    columnQuery = "CAST(AVG(CPUUTIL) AS DECIMAL(10,2)) AS CPUUTIL";
                    break;
                    
                case "RUNTIMETOTALMEMORY":
                case "RUNTIMEFREEMEMORY":
                case "JITTIME":
                    columnQuery = "ROUND(AVG(" + valueColumn + "),0) AS " + valueColumn;
                    break;
                    
                // Direct column names
                case "COUNT":
                case "WARNINGCOUNT":
                case "FATALCOUNT":
                    columnQuery = "SUM(" + valueColumn + ") AS " + valueColumn;
                    break;
                    
                default:
                    // Default case: use appropriate aggregation function based on column
                    String aggFunc = getAggregationFunctionForColumn(valueColumn);
                    // Unknown columns are aggregated as they are, with no check on the name.
                    columnQuery = aggFunc + "(" + valueColumn + ") AS " + valueColumn;
                    break;
            }
        } catch (Exception e) {
            AMLog.debug("[APMInsightCommonUtil] [getInsightExpressionQueryWithSum] Exception: " + e.getMessage());
            // Fallback to the plain column name
            columnQuery = valueColumn;
        }
        
        return columnQuery;
    }

    /**
     * Generates the SQL query for multiple attributes.
     * Each attribute is converted to its appropriate SQL query based on its derived metric rules.
     * 
     * @param attributeNames List of attribute names
     * @return Comma-separated SQL queries for all attributes
     */
    public static String getInsightExpressionColumnsQuery(List<String> attributeNames) {
        StringBuilder query = new StringBuilder();
        for(String attrName : attributeNames) {
            String expr = getInsightExpressionQuery(attrName);
            if("".equals(expr)) {
                continue;
            }
            if(query.length() > 0) {
                query.append(", ");
            }
            query.append(expr);
        }
        return query.toString();
    }
	
	/**
	 * This method will get the table information where the partitioned metrics data is available for the given resourceId.
	 * @param tableName
	 * @param resourceId
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public static ArrayList<String> getInsightTables(String tableName,Long resourceId,Long startTime,Long endTime){
		ArrayList<String> rawTableNames= new ArrayList<String>();
		try {
			// The partitions returned must overlap the range: end at or after startTime, or still
			// be open (ENDTIME = -1), and start at or before endTime, and their lookup prefix must
			// match tableName. The ascending order on STARTTIME gives a chronological list.
			StringBuilder query = new StringBuilder("SELECT PARTITIONEDTABLE from apm_partitioninfo WHERE ((ENDTIME >= ? OR ENDTIME = -1) AND STARTTIME <= ?) AND LOOKUPINFO LIKE ?");
			
			 // The jvm metrics table is not filtered by application. In that case resourceId is
			 // never bound and may be null.
			 if (!tableName.equalsIgnoreCase("apm_jvm_metrics_raw")) {
			        query.append(" AND APPLICATIONID=?");
			    }			
			query.append(" ORDER BY STARTTIME ASC");
			PreparedStatement ps = null;			
			ps = AMConnectionPool.getPreparedStatement(query.toString());
			ps.setLong(1, startTime);
			ps.setLong(2, endTime);
			ps.setString(3, tableName + "%");			
			
			// This must use the same condition as the one that added the fourth placeholder, or
			// the parameter count will not match.
			if (!tableName.equalsIgnoreCase("apm_jvm_metrics_raw")) {
			    ps.setLong(4, resourceId);
			}
			ResultSet rs = null;
			try {
				rs = AMConnectionPool.executeQuery(ps);
				while(rs.next()){
					String lookupTableName = rs.getString(1);
					rawTableNames.add(lookupTableName);
				}
			} catch (SQLException sqe) {
				sqe.printStackTrace();
			} finally {
				AMConnectionPool.closeResultSet(rs);
				AMConnectionPool.closePreparedStatement(ps);
			}
		}catch(Exception e) {
			AMLog.debug("[APMInsightCommonUtil] [getInsightTables] Exception while fetching partition tables "+e.getMessage());
		}
		// On any failure the result is an empty or partial list, never null.
		return rawTableNames;
	}
	
	public static void syncAdminMetricsToMAS() {
		syncAdminMetricsToMAS(null);
	}
	
	public static String sanitizeFileName(String filePath) {
        // Define a regex pattern for invalid characters in file path
        Pattern invalidCharsPattern = Pattern.compile("[<>:\"/\\\\|?*]");

        // Replace invalid characters with an underscore
        return invalidCharsPattern.matcher(filePath).replaceAll("_");
    }
	
	public static void syncAdminMetricsToMAS(String serverId) {
        try {
            Properties prop = readAPMInsightMetricsFromFile();         
            // This throws an NPE if the file is missing or the key is absent. The catch below
            // swallows it, so the sync is skipped silently.
            if ((prop.getProperty("apminsight.apply.all.mas")).equalsIgnoreCase("true")) {
                HashMap<String, String> params = new HashMap<String, String>((Map) prop);
                params.put("callfromadmin", "admin");
                // A null serverId targets all servers through "all".
                if (serverId == null) {
                    MASSyncUtil.addTasktoSync(params,"/AppManager/json/updateAPMInsightMetrics", "all", "POST", 9, 2);
                } else {
                    MASSyncUtil.addTasktoSync(params,"/AppManager/json/updateAPMInsightMetrics", serverId, "POST", 9, 2);
                }
            }          
        } catch (Exception e) {
            AMLog.debug("APMInsightCommonUtil :: syncAdminMetricsToMAS :: Exception occured while sync metrics  :: "+ e.getMessage());
        }
    } 
    /**
     * Returns null when the file is missing or unreadable, so callers must check for null.
     */
    public static Properties readAPMInsightMetricsFromFile() {	        
        try {
            String path = Constants.APMINSIGHT_FILE_PATH;
            AMLog.debug("read state file"+path);
            File f = new File(path);
            if (!f.exists()) {
                return null;
            }
            Properties prop = new Properties();
            FileInputStream inStream = null;
            try {
                inStream = new FileInputStream(f);
                prop.load(inStream);        
            } catch (Exception exe) {
            	AMLog.debug("Exception while reading data from the file "+exe.getMessage());
            	return null;
            }finally {
            	if(inStream!=null)
					try {
						inStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
            return prop;
        } catch (Exception e) {
            AMLog.debug("APMInsightCommonUtil :: readMetricsFromFile :: Exception while fetching values from the file :: "
                    + e.getMessage());
            return null;
        }        
    }
    
    
	
	
	/**
	 * Modifies the SELECT query param (comma separated col values) for the queries based on the type of metrics to query
	 * @param columnsToQuery 
	 * @return
	 */
	public static String  getColumnQuery(String columnsToQuery) {
		String modifiedQuery ="";
		try {
			
			StringBuilder query = new StringBuilder();
			
			// Entries are not trimmed, so "A, B" passes " B", and the leading space stops it from
			// matching any known name.
			String[] modifiedColValue = columnsToQuery.split(",");
			
			for (String column : modifiedColValue) {
				String expr = getInsightExpressionQuery(column);
				if (!expr.isEmpty()) {
					query.append(expr).append(",");
				}
			}

			// This strips the single trailing comma left by the loop.
			modifiedQuery = query.toString().replaceAll(",$", "");		

		} catch (Exception e) {
			AMLog.debug("[APMInsightCommonUtil] [getColumnQuery] Exception while fecthing modified columns query" + e.getMessage());
		}
		return modifiedQuery;
	}
	
	public static HashMap<String, Object> getAPMInsightAgentInfoByInsId( Long instanceId) {
		HashMap<String, Object> agentDetails = new HashMap<>();
		PreparedStatement ps = null;	
		ResultSet rs =null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select TYPE,AGENTVERSION from apm_instances where RESOURCEID=?");
			ps.setLong(1, instanceId);
			rs =AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
			    agentDetails.put("AgentType", rs.getString("type"));
			    // The agent version is read as a double. A missing instance gives an empty map,
			    // not null.
			    agentDetails.put("AgentVersion", rs.getDouble("agentversion"));
			} else {
			    AMLog.debug("[DBUtil] : [getAPMInsightAgentInfoByInsId] ResultSet return empty");
			}			
		}catch(Exception e){
			AMLog.debug("[DBUtil] : [getAPMInsightAgentInfoByInsId] Exception in getting the agent details for the instance - "+instanceId);
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return agentDetails;
	}
}
