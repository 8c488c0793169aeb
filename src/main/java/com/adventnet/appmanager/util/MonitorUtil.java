/*
 * Builds SQL that reads a monitor's stored metric values for chosen attributes and time windows.
 * groupAttributeTypes splits attribute ids into a scalar group and per-data-table groups.
 * getQueries turns those groups into query text: it first lets getTimeInterval fill the time
 * window, then picks source tables, through getTables and getSuffixPart for monitors held in
 * ConfMonitorConfiguration or through data-table lookups otherwise, and hands them to frameQuery.
 * For three listed monitor types the SQL comes instead from a builder method resolved at runtime.
 * A single Properties object carries startTime, endTime, interval, aggregate and the sort and
 * limit options between these methods, so getTimeInterval must run before frameQuery reads them.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Stateless apart from its static fields, so callers share one instance through getInstance.
 */
public class MonitorUtil
{
	//Singleton
	private static MonitorUtil monUtil=null;
	/**
	 * Attribute ids whose values are summed rather than averaged in getAttributeNameforQuery
	 * whenever a query function is set; isCounterAttribute checks membership.
	 */
	private static ArrayList<Long> counterAttributes = new ArrayList<> (Arrays.asList(73114L, 73115L, 73132L, 73133L,73269L,73275L));
	/**
	 * Resolved on the first call of invokeAPMInsightQuery and reused on every later call, so the
	 * reflective lookup happens at most once while it succeeds.
	 */
	private static MethodHandle cachedMethodHandle = null;

	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static MonitorUtil getInstance(){
		if(monUtil==null){
			monUtil= new MonitorUtil();
		}
		return monUtil;
	}

	/**
	 * Returns a map whose "SCALAR" key holds scalar attribute ids and whose other keys are data
	 * table names holding that table's ids. Ids of types 5 and 6 are collected separately and are
	 * not added to the returned map. On an exception the stack trace is printed and the map built
	 * so far is returned.
	 */
	public HashMap<String, ArrayList<Long>> groupAttributeTypes(Long[] attrIds,String monType){
		ArrayList<Long> scalarAttributes = new ArrayList<Long>();
		ArrayList<Long> tabularAttributes = new ArrayList<Long>();

		ArrayList<Long> scalarConfigAttributes = new ArrayList<Long>();
		ArrayList<Long> tabularConfigAttributes = new ArrayList<Long>();
		HashMap<String, ArrayList<Long>> groupedAttributes=new HashMap<String, ArrayList<Long>>();
		try {
			for (int i = 0; i < attrIds.length; i++) {
				int attrLevel = String.valueOf(AttributesGlobalCache.getAttributeLevel(attrIds[i])) != null ? AttributesGlobalCache.getAttributeLevel(attrIds[i]): -1;
				int attrTypeId = String.valueOf(AttributesGlobalCache.getAttributeType(attrIds[i])) != null ? AttributesGlobalCache.getAttributeType(attrIds[i]) : -1;
				// A level or type of -1 drops the id, so it appears in no group.
				if((attrLevel == -1) || (attrTypeId == -1)){
					continue;
				}
				// Level 1 attributes count as scalar unless they belong to a table that creates
				// separate managed objects, which are grouped by table like tabular attributes.
				if (attrLevel == 1 && !AttributesGlobalCache.isNOMOTableAttribute(attrIds[i])) {
					if(attrTypeId == 5 || attrTypeId == 6){
						scalarConfigAttributes.add(attrIds[i]);
					}else{
						//scalar graph attribute category
						scalarAttributes.add(attrIds[i].longValue());
					}
				} else{
					if(attrTypeId == 5 || attrTypeId == 6){
						tabularConfigAttributes.add(attrIds[i]);
					}else{
						//table graph attributes
						tabularAttributes.add(attrIds[i]);
					}
				}
			}
			// Empty groups are left out, so callers can treat a missing "SCALAR" key as having no
			// scalar attributes.
			if (!scalarAttributes.isEmpty()) {
				groupedAttributes.put("SCALAR", scalarAttributes);
			}
			if(!tabularAttributes.isEmpty()){
				// Adds the tabular ids to the same result map under their data table names.
				groupTablesvsAttributes(groupedAttributes, tabularAttributes, monType);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return groupedAttributes;
	}

	/**
	 * Returns a table keyed by group ("SCALAR" or a row name) and table name or prefix, holding
	 * one SQL string per cell. The params object is modified in place: time window, interval and
	 * aggregate are written into it. A group only yields a query when it has at least one
	 * attribute. For monitors that are neither configured nor one of the three listed types, only
	 * the "SCALAR" group yields a query. Any exception is logged and the queries built up to that
	 * point are returned.
	 */
	public Table getQueries(Properties params,HashMap<String, ArrayList<Long>> attrProps,long resourceid,String monType){
		Table queries = HashBasedTable.create();
		try {
			// Must run first, because the startTime and endTime parsed just below come from it.
			getTimeInterval(params,resourceid);
			// An empty aggregate makes frameQuery select raw rows at one collection time. A real
			// range switches it to "Avg", so a single point in time reads the latest sample and
			// any range is averaged.
			params.setProperty("aggregate","");
			long startTime = Long.parseLong(params.getProperty("startTime"));
			long endTime = Long.parseLong(params.getProperty("endTime"));
			boolean isConfMonitor=ConfMonitorConfiguration.getInstance().isConfMonitor(monType);
			if(startTime!=endTime){
				params.setProperty("aggregate","Avg");
			}
			for(Map.Entry<String, ArrayList<Long>> entry:attrProps.entrySet()){
				String tableName=entry.getKey();
				ArrayList<Long> attrList =entry.getValue();

				ArrayList<Long> rowIds=null;
				ArrayList<String> dbTables=null;
				String queryTemplate="";

				// Configured monitors store data in tables named by prefix plus a date or week
				// suffix, so the table list is computed rather than looked up.
				if(attrList.size()>0 && isConfMonitor){
					//rowids for digging in to child rows
					dbTables=new ArrayList<String> ();
					if("SCALAR".equals(tableName)){
						// An empty name makes getTables use the scalar prefix for the monitor
						// type.
						tableName=""; //for scalar, tableName will be from getScalarTablePrefix method
					}else{
						//tableName represents row name for child instance tables
						rowIds=new ArrayList<Long>();
						// When rows are separate child monitors, their resource ids become the
						// rows to read. Otherwise the monitor's own id is the only row, which
						// frameQuery treats as the single-row case.
						if(ConfMonitorConfiguration.getInstance().createNewMOForRows(monType,tableName)){
							//get child monitors as row values
							String childType = monType+"_"+tableName+"_ROW";//to get child rows
							ArrayList<String> tempList = ParentChildRelationalUtil.getListOfChildMonitors(	Integer.parseInt(String.valueOf(resourceid)),childType);
							for(int m=0;m<tempList.size();m++){
								rowIds.add(Long.parseLong(tempList.get(m)));
							}
						} else {
							//the monitor itself is the only row
							rowIds.add(resourceid);
						}
					}

					//map with keyvalue tableprefix and tablelist. 
					//Here we always have only one entry in map
					HashMap<String, ArrayList> prefixVsTableListMap = getTables(monType, tableName, startTime, endTime);
					// getTables puts exactly one prefix into the map, so its first key is that
					// prefix.
					String firstKey = prefixVsTableListMap.keySet().iterator().next();//by design this map will contain one entry
					dbTables=prefixVsTableListMap.get(firstKey);
					// With more than one dated table, the values are summed and counted per table
					// before being combined. params is shared across the loop, so this setting
					// also applies to groups handled after this one.
					if(dbTables.size()>1){
						params.setProperty("aggregate","SUM");//as more cmo then need to sum values from all tables before applying aggr function. If only one table, no need to sum values
					}
					//create query for given table and given attr list in that table
					queryTemplate=frameQuery(dbTables,attrList,params,resourceid,isConfMonitor,rowIds);
					// The original group key is used here, not the emptied tableName, so scalar
					// results stay under "SCALAR".
					queries.put(entry.getKey(),firstKey,queryTemplate);
				}else if (attrList.size()>0 && ("APM-Insight-Application".equals(monType) || "APM-Insight-Instance".equals(monType) || "APM-Insight-Transaction".equals(monType))) {
					HashMap<String, ArrayList<Long>> tableVsAttrMap = new HashMap<String, ArrayList<Long>>();
					groupTablesvsAttributes(tableVsAttrMap, attrList, monType);

					// Defaults used when a key is absent or does not parse: no aggregate, interval
					// 0, primary 1, ascending order, sort attribute -1 and limit 0.
					String aggregateFunction = params.getProperty("aggregate", "");
					long interval  = NumberUtils.toLong(params.getProperty("interval"), 0L);
                    int primary = NumberUtils.toInt(params.getProperty("primary"), 1);
                    String sortOrder  = params.getProperty("sort", "ASC");
                    String sortAttrStr = params.getProperty("sortAttr");
                    Long sortByAttrId = NumberUtils.toLong(sortAttrStr, -1L);
                    int limit = NumberUtils.toInt(params.getProperty("limit"), 0);
					for(Map.Entry<String, ArrayList<Long>> table : tableVsAttrMap.entrySet() ) {
						ArrayList<Long> attributeList = table.getValue();
						if(attributeList == null || attributeList.isEmpty()) {
							continue;
						}
						// Only the first attribute of the table decides the collection-time and
						// resource-id column names used for the whole table.
						long attrId = attributeList.get(0);

						if(attrId == -1L) {
							continue;
						}
						String collectionTimeColumn = AttributesGlobalCache.getCollectionTimeColumnName(attrId);
						String resourceIdColumnName = AttributesGlobalCache.getResidColumnName(attrId);

						if(collectionTimeColumn == null || resourceIdColumnName == null) {
							AMLog.debug("[MonitorUtil]::[getQueries] Missing column info for attr: " + attrId);
							continue;
						}

						try {
							String tableName_entry = table.getKey();
	                        // Comma-joined attribute names with unknown names dropped. For
	                        // example, ids whose names are A, unknown and C give "A,C".
	                        String columnsToQuery = attributeList.stream()
	                            .map(AttributesGlobalCache::getAttributeName)
	                            .filter(Objects::nonNull)
	                            .collect(Collectors.joining(","));

	                        if(columnsToQuery.isEmpty()) {
	                            continue;
	                        }
	                        // Returns an empty string when the builder cannot be resolved or
	                        // fails, and the check below then skips storing it.
	                        queryTemplate = invokeAPMInsightQuery(attributeList, resourceid, 
	                        	columnsToQuery, tableName_entry, resourceIdColumnName,  collectionTimeColumn, 
	                        	startTime, 
	                        	endTime, 
	                        	monType, 
	                        	aggregateFunction, 
	                        	interval,
	                        	primary,
	                        	sortOrder, 
	                        	sortByAttrId,
	                        	limit);
							if(queryTemplate != null && !queryTemplate.trim().isEmpty()) {
								queries.put("SCALAR", tableName_entry, queryTemplate);
							}
						} catch (Exception e) {
							AMLog.debug("[MonitorUtil]::[getQueries] Error for table " + table.getKey() + ": " + e.getMessage(), e);
						}
					}

				}else if(attrList.size()>0 && !isConfMonitor && "SCALAR".equals(tableName)){
					//for scalar data
					HashMap<String, ArrayList<Long>> tableVsAttrMap = new HashMap<String, ArrayList<Long>>();
					// Non-configured monitors keep each attribute's data table in the attribute
					// metadata, so every data table gets one query under "SCALAR".
					groupTablesvsAttributes(tableVsAttrMap, attrList, monType);
					if(tableVsAttrMap.size()>0){
						for(Map.Entry<String, ArrayList<Long>> table : tableVsAttrMap.entrySet() ) {
							dbTables=new ArrayList<String>();
							dbTables.add(table.getKey());
							queryTemplate=frameQuery(dbTables,table.getValue(),params,resourceid);
							queries.put("SCALAR",table.getKey(),queryTemplate);
						}
					}	
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			AMLog.debug("MonitorMetricsDAO ::  Exception occur in framing queries to get raw data with error "+e.getMessage());
		}
		return queries;
	}

	/**
	 * Appends into the caller's map: new table names get a new list and existing ones get the id
	 * added to their list. Configured monitors resolve tables through the script table
	 * definitions, other monitors through each attribute's data table. On failure the map keeps
	 * whatever was added before the exception.
	 */
	public void groupTablesvsAttributes(HashMap<String, ArrayList<Long>> groupedAttributes,ArrayList<Long> attrList,String monType){
		ResultSet rs=null;
		boolean isConfMonitor=ConfMonitorConfiguration.getInstance().isConfMonitor(monType);
		try {
			// Joins ids with commas without a leading comma. For example, 11 and 12 reduce as ""
			// then "11" then "11,12".
			String attr = attrList.stream().map(String::valueOf)
					.reduce("",(str1,str2)->str1.isEmpty() ? str2 : str1+","+str2);
			String query="Select TABLENAME,ATTRIBUTEID from AM_SCRIPT_TABLES s join AM_CAM_DC_ATTRIBUTES c on s.TABLEID=c.GROUPID and c.ATTRIBUTEID in ("+attr+")";
			if(!isConfMonitor){
				query="Select DATATABLE, ATTRIBUTEID from AM_ATTRIBUTES_EXT where ATTRIBUTEID in ("+attr+")";
			}
			rs=AMConnectionPool.executeQueryStmt(query);
			while (rs.next()) {
				String tName=rs.getString(1);
				if(groupedAttributes.containsKey(tName)){
					ArrayList<Long> temp=groupedAttributes.get(tName);
					temp.add(rs.getLong("ATTRIBUTEID"));
				}
				else{
					ArrayList<Long> temp= new ArrayList<Long>();
					temp.add(rs.getLong("ATTRIBUTEID"));
					groupedAttributes.put(tName, temp);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
	}

	/**
	 * Builds the comma-separated select list, or the ORDER BY list when appendAliasName is false,
	 * where only the upper-cased escaped alias is emitted. For example, an attribute named cpu of
	 * type 1 with queryFunction "Avg" and case-insensitive columns becomes "Avg(<its value
	 * column>) as <escaped CPU>".
	 */
	public String getAttributeNameforQuery(ArrayList<Long> attrList,boolean isColumnCaseSensitive,boolean appendAliasName,String queryFunction){
		List<String> names = new ArrayList<>();
		for(int i=0;i<attrList.size();i++){
			String attrName = AttributesGlobalCache.getAttributeName(attrList.get(i));
			String attributeValueColumn = attrName;
			// Case-insensitive mode reads from the attribute's value column; case-sensitive mode
			// uses the attribute name itself, escaped unless it is the response time attribute.
			if(!isColumnCaseSensitive){ //for all columns other than config columns
				attributeValueColumn = AttributesGlobalCache.getValueColumnName(attrList.get(i));
			}
			int type = AttributesGlobalCache.getAttributeType(attrList.get(i));
			if(isColumnCaseSensitive && !AttributesGlobalCache.isResponseTimeId(attrList.get(i))){
				attributeValueColumn=DBQueryUtil.escapeDBColumn(attrName);//config columns are case sensitive
			}
			String aliasName=DBQueryUtil.escapeDBColumn(attrName.toUpperCase());
			if(appendAliasName){
				// Types 3 and 5 are read as plain values, never aggregated.
				if(type == 3 || type == 5){ //for configuration attributes
					attrName = attributeValueColumn + " as " + aliasName;
				}else if(counterAttributes.contains(attrList.get(i)) && !"".equals(queryFunction)){ //for count attr
					attrName = "SUM("+attributeValueColumn+") as " + aliasName;
				}else if("Avg".equals(queryFunction)){ //general case(avg func)
					attrName = "Avg("+attributeValueColumn+") as "+ aliasName;
				}else if("SUM".equals(queryFunction)){ //for scalar table mo with multiple instance (sum func)
					// The extra COUNT column lets a caller turn the summed values from several
					// tables into an average.
					attrName = "SUM("+attributeValueColumn+") as "+ aliasName+", COUNT("+attributeValueColumn+") as \"COUNT("+AttributesGlobalCache.getAttributeName(attrList.get(i)).toUpperCase()+")\"";
				}else {
					attrName = attributeValueColumn + " as " + aliasName;
				}
			}else{
				// Alias only, so ORDER BY refers to the names produced by the select list.
				attrName=aliasName;
			}
			names.add(attrName);
		}

		return String.join(",",names);
	}

	/**
	 * Non-case-sensitive, no-rows form used for non-configured monitors.
	 */
	public String frameQuery(ArrayList<String> tablelist, ArrayList<Long> attrList,Properties queryFilters, long resourceid){
		return this.frameQuery(tablelist,attrList,queryFilters,resourceid,false,null);
	}
	public String frameQuery(ArrayList<String> tablelist, ArrayList<Long> attrList,Properties queryFilters,long resourceid,boolean isColumnCaseSensitive){

		return this.frameQuery(tablelist,attrList,queryFilters,resourceid,isColumnCaseSensitive,null);
	}

	/**
	 * Reads startTime, endTime, aggregate, interval, primary, sortAttr, sort and limit from
	 * queryFilters. Builds one SELECT per table and joins them with UNION. attrList must be
	 * non-empty, and endTime and startTime must parse as longs. Any exception is printed and the
	 * text built so far is returned.
	 */
	public String frameQuery(ArrayList<String> tablelist, ArrayList<Long> attrList, Properties queryFilters, long resourceid,boolean isColumnCaseSensitive,ArrayList<Long> rowIds) {
		StringBuilder query=new StringBuilder();
		String queryFunction = queryFilters.getProperty("aggregate");
		boolean appendDefaultCollectionTime=false;
		boolean isTimeSeriesGraph=false;
		String residColumn="RESID";
		String collectionTimeColumn="COLLECTIONTIME";
		String colName="";
		long idTofindColumns=-1;
		// The response time attribute does not define the table's column names, so the next
		// attribute is used. If it is the only attribute, the first table is replaced with
		// AM_ManagedObjectData in the caller's list and the default RESID and COLLECTIONTIME
		// columns are kept.
		if(AttributesGlobalCache.isResponseTimeId(attrList.get(0))){
			if(attrList.size()>1){
				idTofindColumns=attrList.get(1);
			} else {
				tablelist.set(0, "AM_ManagedObjectData");
			}
		}else{
			idTofindColumns=attrList.get(0);
		}
		if(idTofindColumns!=-1){
			collectionTimeColumn=AttributesGlobalCache.getCollectionTimeColumnName(idTofindColumns);
			residColumn=AttributesGlobalCache.getResidColumnName(idTofindColumns);
		}
		String groupBy="group by "+residColumn;

		// primary 0 asks for time-series data bucketed by interval; any other value gives one
		// aggregated row per group.
		if(queryFilters.containsKey("primary")){
			if(Integer.parseInt(queryFilters.getProperty("primary")) == 0){
				//primary 0 requests time series graph data
				isTimeSeriesGraph=true;
			}
		}
		if(isTimeSeriesGraph){
			// Buckets are interval minutes wide. With interval 5, a collection time of 1000000 ms
			// gives FLOOR(1000000/300000)*300000 = 900000.
			groupBy = "group by "+residColumn+ ",(FLOOR(("+collectionTimeColumn+") /("+ queryFilters.getProperty("interval") +"*60*1000))*" + queryFilters.getProperty("interval") +"*60*1000)";
		}
		// Both bounds are exclusive.
		String colTimeRange = "and "+collectionTimeColumn+"<"+Long.parseLong(queryFilters.getProperty("endTime"))+" " +
				"and "+collectionTimeColumn+">"+Long.parseLong(queryFilters.getProperty("startTime"));

		if( "".equals(queryFilters.getProperty("aggregate")) ) { //latest data
			// With no aggregate, only rows stamped exactly at startTime are read; getTimeInterval
			// sets startTime to the monitor's latest collection time in that case.
			colTimeRange = "and "+collectionTimeColumn+"="+Long.parseLong(queryFilters.getProperty("startTime"));
			appendDefaultCollectionTime=true; //to make union query happenning smoothly
		}
		boolean createnomo = AttributesGlobalCache.isNOMOTableAttribute(attrList.get(0));
		// Several child rows are joined with AM_ManagedObject so each result row carries the
		// child's id and display name.
		if(rowIds != null && rowIds.size() >0 && !createnomo) {
			groupBy="group by AM_ManagedObject.RESOURCEID , AM_ManagedObject.DISPLAYNAME";
			if(isTimeSeriesGraph){
				groupBy +=",(FLOOR(("+collectionTimeColumn+") /("+ queryFilters.getProperty("interval") +"*60*1000))*" + queryFilters.getProperty("interval") +"*60*1000)";
			}
		} else if(rowIds != null && rowIds.size()==1 && rowIds.get(0)== resourceid && createnomo){
			// For a table that creates no separate managed objects and is read for the monitor
			// itself, the table's primary column identifies each row.
			colName=DBQueryUtil.escapeDBColumn(getPrimaryColumnofTable(attrList.get(0)));
			groupBy="group by "+residColumn+", "+DBQueryUtil.escapeDBColumn(colName);
			if(isTimeSeriesGraph){
				groupBy += ",(FLOOR(("+collectionTimeColumn+") /("+ queryFilters.getProperty("interval") +"*60*1000))*" + queryFilters.getProperty("interval") +"*60*1000)";
			}
		}
		// Raw latest-value rows are not aggregated, so grouping is dropped.
		if( "".equals(queryFilters.getProperty("aggregate")) ) { //latest data
			groupBy="";
		}
		try {
			for(int k=0;k<tablelist.size();k++){
				// In latest mode the collection time column is selected too, so every UNION branch
				// returns it.
				String querysuffix=(appendDefaultCollectionTime?","+collectionTimeColumn+" from ":" from ")+tablelist.get(k)+" where "+residColumn+"="+resourceid;
				if(rowIds != null && rowIds.size() > 0 && !createnomo) {
					querysuffix=(appendDefaultCollectionTime?","+collectionTimeColumn+",":",")+"AM_ManagedObject.RESOURCEID,AM_ManagedObject.DISPLAYNAME"+
							" from AM_ManagedObject,"+tablelist.get(k)+" where AM_ManagedObject.RESOURCEID="+tablelist.get(k)+"."+residColumn;
					// Comma-joined child ids for the IN list, built the same way as in
					// groupTablesvsAttributes.
					String row = rowIds.stream().map(String::valueOf)
							.reduce("",(str1,str2)->str1.isEmpty() ? str2 : str1+","+str2);
					querysuffix += " and AM_ManagedObject.RESOURCEID in ("+row+")";
				} else if(rowIds != null && rowIds.size()==1 && rowIds.get(0)== resourceid && createnomo) {
					// Exposes the primary column as both RESOURCENAME and DISPLAYNAME ahead of the
					// FROM part.
					querysuffix=","+residColumn+","+colName+" as "+DBQueryUtil.escapeDBColumn("RESOURCENAME")+","+colName+" as "+
							DBQueryUtil.escapeDBColumn("DISPLAYNAME")+" "+querysuffix;
				}
				if(isTimeSeriesGraph){
					query = query.append("SELECT (FLOOR(("+collectionTimeColumn+") /("+ queryFilters.getProperty("interval") +"*60*1000))*" + queryFilters.getProperty("interval") +"*60*1000) " +
							"AS collection_time,");
				}	else {
					query = query.append("SELECT ");
				}
				query = query.append(getAttributeNameforQuery(attrList,isColumnCaseSensitive,true,queryFunction));
				query = query.append(querysuffix);
				query = query.append(" ").append(colTimeRange);
				query = query.append(" ").append(groupBy);
				// UNION goes between branches only, not after the last one.
				if(k+1 != tablelist.size()){
					query = query.append(" UNION ");
				}
			}
			// Empty or missing sortAttr and limit are both treated as unset.
			String orderBy = queryFilters.containsKey("sortAttr") && !"".equals(queryFilters.getProperty("sortAttr")) ? queryFilters.getProperty("sortAttr") : "";
			String limit = queryFilters.containsKey("limit") && !"".equals(queryFilters.getProperty("limit")) ? queryFilters.getProperty("limit") : "";
			try{
				if(orderBy!=""){
					// Only sort ids that are in this query's attribute list are kept, and ORDER BY
					// is added only if at least one remains.
					Long[] sortAttIds = AMSecurityUtil.getLongArray(orderBy);
					ArrayList<Long> attrToSort = new ArrayList<Long>();
					for (int i = 0; i < sortAttIds.length; i++) {
						if(attrList.contains(sortAttIds[i])){
							attrToSort.add(sortAttIds[i]);
						}
					}
					orderBy = getAttributeNameforQuery(attrToSort,isColumnCaseSensitive,false,queryFunction);

					String sortingOrder = queryFilters.containsKey("sort") && !"".equals(queryFilters.getProperty("sort")) ?
							queryFilters.getProperty("sort") : "ASC";
						// Any sort value other than DESC, in any case, falls back to ASC.
						orderBy = "ORDER BY " + orderBy + " " + ("DESC".equalsIgnoreCase(sortingOrder) ? "DESC" : "ASC") + " NULLS LAST";
						if(!attrToSort.isEmpty()){
							query = query.append(" ").append(orderBy);
						}
				} else if(isTimeSeriesGraph){
					// Time-series results without a sort attribute come back in bucket order.
					orderBy = " ORDER BY collection_time";
					query = query.append(orderBy);
				}
			}catch(Exception e){
				// A sort value that fails to parse only loses the ORDER BY; the query is still
				// returned.
				AMLog.debug("MonitorMetrcisDAO :: Invalid attributeid given for sorting "+orderBy);
			}
			// A limit is applied only to a single-table query, and only when it is greater than
			// zero.
			if ( !("".equals(limit)) && Integer.parseInt(limit) > 0 && tablelist.size() == 1 ) {
				// SQL Server has no LIMIT clause, so the whole query is wrapped in a TOP subquery.
				if("mssql".equals(DBQueryUtil.getDBType())) {
					query.insert(0, "select TOP " + limit + " * from (");
					query.append(") tmpTable ");
				}
				else {
					query.append(" LIMIT " + limit);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return query.toString();
	}

	/**
	 * Writes startTime, endTime (epoch ms) and interval (minutes, since frameQuery multiplies it
	 * by 60*1000) into params for the chosen period. Each named period ends now and starts its
	 * configured number of minutes earlier. An unknown or missing period, or any exception, falls
	 * back to the monitor's latest collection time with start equal to end.
	 */
	public void getTimeInterval(Properties params,long resourceid){
		String period=params.getProperty("period");
		try {
			Instant currentInstant=Instant.now();
			if (MonitorConstants.TimeIntervals.LAST_30_MIN.getFilter().equals(period)) {
				Instant last30MinutesStart = currentInstant.minus(MonitorConstants.TimeIntervals.LAST_30_MIN.getMinutes(), ChronoUnit.MINUTES);
				params.setProperty("startTime", String.valueOf(last30MinutesStart.toEpochMilli()));
				params.setProperty("interval", String.valueOf(MonitorConstants.TimeIntervals.LAST_30_MIN.getDataPointInterval()));
				params.setProperty("endTime", String.valueOf(currentInstant.toEpochMilli()));
				
			}else if (MonitorConstants.TimeIntervals.LAST_1_HOUR.getFilter().equals(period)) {
				Instant last1HourStart = currentInstant.minus(MonitorConstants.TimeIntervals.LAST_1_HOUR.getMinutes(), ChronoUnit.MINUTES);
				params.setProperty("startTime", String.valueOf(last1HourStart.toEpochMilli()));
				params.setProperty("interval", String.valueOf(MonitorConstants.TimeIntervals.LAST_1_HOUR.getDataPointInterval()));
				params.setProperty("endTime", String.valueOf(currentInstant.toEpochMilli()));
				
			}else if (MonitorConstants.TimeIntervals.LAST_3_HOURS.getFilter().equals(period)) {
				Instant last3HoursStart = currentInstant.minus(MonitorConstants.TimeIntervals.LAST_3_HOURS.getMinutes(), ChronoUnit.MINUTES);
				params.setProperty("startTime", String.valueOf(last3HoursStart.toEpochMilli()));
				params.setProperty("interval", String.valueOf(MonitorConstants.TimeIntervals.LAST_3_HOURS.getDataPointInterval()));
				params.setProperty("endTime", String.valueOf(currentInstant.toEpochMilli()));
				
			}  else if (MonitorConstants.TimeIntervals.LAST_6_HOURS.getFilter().equals(period)) {
				Instant last6HoursStart = currentInstant.minus(MonitorConstants.TimeIntervals.LAST_6_HOURS.getMinutes(), ChronoUnit.MINUTES);
				params.setProperty("startTime", String.valueOf(last6HoursStart.toEpochMilli()));
				params.setProperty("interval", String.valueOf(MonitorConstants.TimeIntervals.LAST_6_HOURS.getDataPointInterval()));
				params.setProperty("endTime", String.valueOf(currentInstant.toEpochMilli()));
				
			}else if (MonitorConstants.TimeIntervals.LAST_12_HOURS.getFilter().equals(period)) {
				Instant last12HoursStart = currentInstant.minus(MonitorConstants.TimeIntervals.LAST_12_HOURS.getMinutes(), ChronoUnit.MINUTES);
				params.setProperty("startTime", String.valueOf(last12HoursStart.toEpochMilli()));
				params.setProperty("interval", String.valueOf(MonitorConstants.TimeIntervals.LAST_12_HOURS.getDataPointInterval()));
				params.setProperty("endTime", String.valueOf(currentInstant.toEpochMilli()));
				
			}else if (MonitorConstants.TimeIntervals.LAST_24_HOURS.getFilter().equals(period)) {	
				Instant last24HoursStart = currentInstant.minus(MonitorConstants.TimeIntervals.LAST_24_HOURS.getMinutes(), ChronoUnit.MINUTES);
				params.setProperty("startTime", String.valueOf(last24HoursStart.toEpochMilli()));
				params.setProperty("interval", String.valueOf(MonitorConstants.TimeIntervals.LAST_24_HOURS.getDataPointInterval()));
				params.setProperty("endTime", String.valueOf(currentInstant.toEpochMilli()));
				
			}else if (MonitorConstants.TimeIntervals.YESTERDAY.getFilter().equals(period)) {				
				ZonedDateTime currentDateTime = ZonedDateTime.now();
				LocalDateTime currentDate = currentDateTime.toLocalDate().atStartOfDay();
				// Start of today in the server's default time zone.
				long startOfDayMilliseconds = currentDate.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
				// Counts back from midnight the minutes the YESTERDAY period defines, and ends one
				// second before midnight.
				params.setProperty("startTime", String.valueOf(startOfDayMilliseconds - MonitorConstants.TimeIntervals.YESTERDAY.getMinutes()*60*1000));
				params.setProperty("endTime", String.valueOf(startOfDayMilliseconds - 1000));
				params.setProperty("interval", String.valueOf(MonitorConstants.TimeIntervals.YESTERDAY.getDataPointInterval()));
				
			}else if (MonitorConstants.TimeIntervals.LAST_7_DAYS.getFilter().equals(period)) {
				Instant last7daysStart = currentInstant.minus(MonitorConstants.TimeIntervals.LAST_7_DAYS.getMinutes(), ChronoUnit.MINUTES);
				params.setProperty("startTime", String.valueOf(last7daysStart.toEpochMilli()));
				params.setProperty("endTime", String.valueOf(currentInstant.toEpochMilli()));
				params.setProperty("interval", String.valueOf(MonitorConstants.TimeIntervals.LAST_7_DAYS.getDataPointInterval()));
				
			} else if (MonitorConstants.TimeIntervals.LAST_3_DAYS_DAILY.getFilter().equals(period)) {
				Instant startInstant = currentInstant.minus(MonitorConstants.TimeIntervals.LAST_3_DAYS_DAILY.getMinutes(), ChronoUnit.MINUTES);
				params.setProperty("startTime", String.valueOf(startInstant.toEpochMilli()));
				params.setProperty("endTime", String.valueOf(currentInstant.toEpochMilli()));
				params.setProperty("interval", String.valueOf(MonitorConstants.TimeIntervals.LAST_3_DAYS_DAILY.getDataPointInterval()));
				
			}else if (MonitorConstants.TimeIntervals.LAST_3_DAYS_HOURLY.getFilter().equals(period)) {
				Instant startInstant = currentInstant.minus(MonitorConstants.TimeIntervals.LAST_3_DAYS_HOURLY.getMinutes(), ChronoUnit.MINUTES);
				params.setProperty("startTime", String.valueOf(startInstant.toEpochMilli()));
				params.setProperty("endTime", String.valueOf(currentInstant.toEpochMilli()));
				params.setProperty("interval", String.valueOf(MonitorConstants.TimeIntervals.LAST_3_DAYS_HOURLY.getDataPointInterval()));
			} else if("CR".equals(period) && !"".equals(params.getProperty("startTime")) && !"".equals(params.getProperty("endTime")) ){  // "CR" -> custom range
				// A custom range expects startTime and endTime already in epoch ms, as
				// validateCustomRange stores them. A missing value fails to parse here and falls
				// to the catch block.
				long startTime = Long.parseLong(params.getProperty("startTime"));
				long endTime = Long.parseLong(params.getProperty("endTime"));
				long interval = endTime - startTime;
				// Span to bucket size: up to one day gives 5 minutes, over three days gives 30,
				// anything between gives 15. For example, a two-day span of 172800000 ms gives 15.
				if(interval <= (24*60*60*1000) ){
					interval = 5;
				}else if(interval > (3*24*60*60*1000)){
					interval = 30;
				}else{
					interval = 15;
				}
				params.setProperty("interval",String.valueOf(interval));
			} else {
				// Start equal to end makes getQueries keep the aggregate empty, so only the latest
				// sample is read.
				long time = getMaxCollectionTime(resourceid);
				params.setProperty("startTime", String.valueOf(time));
				params.setProperty("endTime", String.valueOf(time));
				params.setProperty("interval", String.valueOf(MonitorConstants.TimeIntervals.LAST_30_MIN.getDataPointInterval()));
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			long time = getMaxCollectionTime(resourceid);
			params.setProperty("startTime", String.valueOf(time));
			params.setProperty("endTime", String.valueOf(time));
			params.setProperty("interval", String.valueOf(MonitorConstants.TimeIntervals.LAST_30_MIN.getDataPointInterval()));
		}
	}

	/**
	 * Returns 1 when both values parse and end is not before start, and replaces them in params
	 * with epoch ms. Returns 0 when end is before start, -2 when either value does not match the
	 * format, and -1 when either is blank. Parsing uses the JVM default time zone.
	 */
	public int validateCustomRange(Properties params){
		int error=1;
		if(!StringUtils.isBlank(params.getProperty("startTime")) && !StringUtils.isBlank(params.getProperty("endTime"))){
			try {
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy/HH.mm");
				Date startdate=dateFormat.parse(params.getProperty("startTime"));
				long startTime= startdate.getTime();
				Date endDate=dateFormat.parse(params.getProperty("endTime"));
				long endTime= endDate.getTime();	
				if(endTime<startTime){
					error=0;
				}else{
					params.setProperty("startTime", String.valueOf(startTime));
					params.setProperty("endTime", String.valueOf(endTime));
				}
			} catch (ParseException e) {			
				error=-2;			
			}
		}else{
			error=-1;
		}
		return error;	
	}
	/**
	 * Falls back to the current time only when the query fails. An aggregate query always yields
	 * one row, and getLong reads SQL NULL as 0, so a monitor with no data gives 0.
	 */
	public long getMaxCollectionTime(long resourceid){
		long collectiontime  = System.currentTimeMillis();
		ResultSet rs = null;
		try{
			rs=AMConnectionPool.executeQueryStmt("Select max(collectiontime) as time from AM_ManagedObjectData where RESID="+resourceid);
			if(rs.next()){
				collectiontime=rs.getLong("time");
			}
		}catch(Exception e){
			AMLog.debug("MonitorMetricsDAO :: getMaxCollectionTime : Exception occur in getting collection time of the monitor with resourceid "+resourceid);
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return collectiontime;
	}

	/**
	 * Returns a map with exactly one entry: the table prefix mapped to the existing dated tables
	 * that cover the range.
	 */
	public HashMap<String, ArrayList> getTables(String monType, String uiTableName, long startTime, long endTime) {
		HashMap<String, ArrayList> tabularMap = new HashMap<String, ArrayList>();
		ArrayList monTypesDaily = ConfMonitorConfiguration.getInstance().getMonitorTypesDaily();
		// Periodicity 2 means daily tables, 1 means weekly tables.
		int periodicity = (monTypesDaily != null && monTypesDaily.contains(monType)) ? 2 : 1;
		// A null or empty table name selects the monitor-wide scalar prefix.
		String tablePrefix = (uiTableName != null && !uiTableName.equals("")) ? getTabularTablePrefix(monType, uiTableName): getScalarTablePrefix(monType);
		ArrayList<String> tablesList = new ArrayList<String>();
		getSuffixPart(tablesList, tablePrefix, startTime, endTime, periodicity, false);
		tabularMap.put(tablePrefix, tablesList);
		return tabularMap;
	}

	public String getTabularTablePrefix(String monType, String tName){
		HashMap tableidMap = ConfMonitorConfiguration.getInstance().getTableidMap(monType);		
		StringBuffer tableName=new StringBuffer("AM_");
		tableName.append(monType).append("_").append(tableidMap.get(tName));
		// Strips slash, whitespace, hyphen and !@#$%^&*() and upper-cases the result. For example,
		// type "My-DB" with table id 7 gives "AM_MYDB_7".
		return tableName.toString().replaceAll("[\\/\\s\\-!@#$%^&*()]", "").toUpperCase();

	}
	public String getScalarTablePrefix(String monType){
		StringBuffer tableName=new StringBuffer("AM_");
		tableName.append(monType);
		return tableName.toString().replaceAll("[\\/\\s\\-!@#$%^&*()]", "").toUpperCase();
	}

	/**
	 * Adds names of the form prefix_suffix to tablesList, skipping duplicates and tables that do
	 * not exist. For weekly tables with isLongPeriod false, only the weeks of startTime and
	 * endTime are visited.
	 */
	public void getSuffixPart(ArrayList tablesList, String tablePrefix, long startTime, long endTime, int periodicity, boolean isLongPeriod) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(startTime);
		boolean lesserThanDay=false;
		if(endTime-startTime<86400000){ //i.e start time and end time are less than a day apart
			lesserThanDay=true;
		}
		while (cal.getTimeInMillis() <= endTime) {
			StringBuffer tableName = new StringBuffer(tablePrefix);
			tableName.append("_");
			if (periodicity == 1) {
				tableName.append(getFormattedWeek(cal.getTimeInMillis()));
				// When start equals end, stepping one ms past the end stops the loop after this
				// single table.
				if(cal.getTimeInMillis()==endTime){
					cal.setTimeInMillis(endTime+1);//if start==end then we add time to escape this tablename
				}else{
					if (isLongPeriod) {
						cal.add(Calendar.MILLISECOND, 86400000);
					}
					else {
						cal.setTimeInMillis(endTime);
					}				
				}
			}else {
				tableName.append(getFormattedDate(cal.getTimeInMillis()));
				// For ranges under a day, the next step jumps straight to endTime so the end day's
				// table is added. Later steps then move past the end and stop.
				if(lesserThanDay){
					cal.setTimeInMillis(endTime);
					lesserThanDay=false;
				}
				else{
					// Steps a fixed 24 hours. For example, from 10:00 on day 1 to 08:00 on day 3,
					// the visits are day 1, day 2 and then, because 10:00 on day 3 overshoots,
					// endTime itself, giving three tables.
					cal.add(Calendar.MILLISECOND, 86400000);	
					if(cal.getTimeInMillis()>endTime && !tableName.toString().endsWith(getFormattedDate(endTime))){
						cal.setTimeInMillis(endTime);
					}
				}
				
			}
			// Only tables that currently exist are kept, so a range with no stored data yields an
			// empty list.
			if(!tablesList.contains(tableName.toString()) && DBUtil.isTableExists(tableName.toString())){
				tablesList.add(tableName.toString());
			}
		}
	}

	/**
	 * Week of month, English month abbreviation and two-digit year, upper-cased. The fixed locale
	 * keeps names the same whatever the server's locale.
	 */
	public String getFormattedWeek(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("WMMMyy", new Locale("en", "US"));
		return sdf.format(time).toUpperCase();
	}

	/**
	 * Day, English month abbreviation and two-digit year, upper-cased, for daily tables.
	 */
	public String getFormattedDate(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyy", new Locale("en", "US"));
		return sdf.format(time).toUpperCase();
	}

	/**
	 * Returns an empty string when the attribute has no script table or the query fails. The
	 * stored name is passed through AMSecurityUtil.matchTableNamePattern before it is returned.
	 */
	public String getPrimaryColumnofTable(long attributeid){
		ResultSet rs =null;
		String primaryColumn="";
		try {
			rs=AMConnectionPool.executeQueryStmt("Select PRIMARY_COLUMN from AM_SCRIPT_TABLES s join AM_CAM_DC_ATTRIBUTES c on s.TABLEID=c.GROUPID and c.ATTRIBUTEID="+attributeid);
			if(rs.next()){
				primaryColumn=rs.getString("PRIMARY_COLUMN");
				primaryColumn=AMSecurityUtil.matchTableNamePattern(primaryColumn);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return primaryColumn;

	}

	/**
	 * Looks up by monitor type and table name with bound parameters. Returns an empty string when
	 * nothing matches or on any error, including a type id that is not an integer.
	 */
	public String getPrimaryColumnofTable(String monType, String tableName) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		String primaryColumn = "";
		try {
			int scriptid = Integer.parseInt(Constants.getTypeId(monType));

			ps = AMConnectionPool.getPreparedStatement("Select PRIMARY_COLUMN from AM_SCRIPT_TABLES where SCRIPTID=? and TABLENAME=?");
			ps.setInt(1, scriptid);
			ps.setString(2, tableName);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				primaryColumn = rs.getString("PRIMARY_COLUMN");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return primaryColumn;
	}

	/**
	 * The long is boxed to Long, so membership is checked by value.
	 */
	public boolean isCounterAttribute(long attributeid) {
		return  counterAttributes.contains(attributeid);
	}

	/**
	 * Forwards every argument to a static builder method found by class and method name at
	 * runtime, with the exact parameter list declared below.
	 */
	private static String invokeAPMInsightQuery(
	        List<Long> columnsForQuery, 
	        long resId, 
	        String columnsToQuery, 
	        String tablePrefix, 
	        String resIdCol,
	        String colTimeCol, 
	        long startTime, 
	        long endTime, 
	        String monType, 
	        String aggregateFunction, 
	        long interval,
            int primary,
            String sortOrder,
            Long sortByAttrId, 
            int limit) {
	    
	    try {
	        if (cachedMethodHandle == null) {
	            Class<?> clazz = Class.forName("com.calvodex.apminsight.apm.util.APMInsightServerUtil");

	            MethodType mt = MethodType.methodType(String.class,List.class,
	            	long.class, String.class, String.class, String.class, String.class, long.class, long.class, String.class,
	                String.class, long.class, int.class, String.class, Long.class, 
	                int.class);
	            // The lookup requires a static method with exactly this return type and parameter
	            // types; any mismatch throws and is handled by the catch below.
	            cachedMethodHandle = MethodHandles.lookup().findStatic(clazz, "getAPMInsightMultiAttrMetricQuery", mt);
	        }

	        // invokeExact needs the call-site types to equal the handle's type, which is why the
	        // list is cast to List and the result to String.
	        return (String) cachedMethodHandle.invokeExact((List) columnsForQuery, resId, columnsToQuery, tablePrefix,
	                      resIdCol, colTimeCol, startTime, endTime, monType, aggregateFunction, 
	                      interval, primary,sortOrder,sortByAttrId,limit);

	    } catch (Throwable e) {
	        AMLog.debug("[MonitorUtil]::[invokeAPMInsightQuery] MethodHandle error: " + e.getMessage());
	        
	        // Any failure, including the class being absent, gives an empty string, which
	        // getQueries treats as no query.
	        return "";
	    }
	}
	
}
