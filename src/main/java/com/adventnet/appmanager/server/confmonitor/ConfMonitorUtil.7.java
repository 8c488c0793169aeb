package com.adventnet.appmanager.server.confmonitor;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.utilities.stringutils.StrUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class ConfMonitorUtil {
	/**
	 * The English symbols fix '.' as the decimal point and ',' as the grouping mark whatever the
	 * server locale.
	 */
	private static DecimalFormat twoDecPer = new DecimalFormat("###,###.##", new DecimalFormatSymbols(Locale.ENGLISH));
    public static void getRowdata(String query, HashMap rowidVsValues,HashMap tableDetails,boolean isunionAvailable,boolean isConf,String resourceType){
		LinkedHashMap returnUnOrderedRows = null;
		ResultSetMetaData metaData = null;
		ResultSet rs = null;
		String primaryColId = tableDetails.get("PRIMARYCOLUMN") != null ? (String)tableDetails.get("PRIMARYCOLUMN") : "DisplayName";
		String resIdColumnName = "RESOURCEID";
		boolean isLimitClauseUsedInQry = tableDetails.get("LIMIT") != null;
		boolean createMOForEachRows = (tableDetails.get("CREATE-MO")== null || !((String)tableDetails.get("CREATE-MO")).equalsIgnoreCase("NO"));
		HashMap unionAttMap = null,unionCountMap = null;
		HashMap unionRowCountMap = null,unionRowMap = null;
		ArrayList stringList = null;
		StringBuffer resIds_Limit = null;
		String childType = (String)tableDetails.get("CHILD-TYPE");
		// -1 means getAllChildIdsValues did not record moCount, and it turns off the top-up step
		// after the loop.
		int rowCount = rowidVsValues != null && rowidVsValues.containsKey("moCount") ? Integer.parseInt(String.valueOf(rowidVsValues.get("moCount"))) : -1;
		
		// Picks the map that keeps display order: the primary-sorted map from
		// getAllChildIdsValues, or else the ORDERBY map when one is configured. With showAllRows
		// set, no ordered map is kept.
		if(!tableDetails.containsKey("showAllRows")){
			if(!rowidVsValues.isEmpty() && tableDetails.containsKey("primarySorting") && rowidVsValues.containsKey("ORDERBYPRIMARY") && rowidVsValues.get("ORDERBYPRIMARY") != null){
				returnUnOrderedRows = (LinkedHashMap)rowidVsValues.get("ORDERBYPRIMARY");
				rowidVsValues.remove("ORDERBYPRIMARY");
			}else{
				if(tableDetails.get("ORDERBY")!=null){
					returnUnOrderedRows = rowidVsValues.containsKey("ORDERBY-VALUES") && rowidVsValues.get("ORDERBY-VALUES") != null ? (LinkedHashMap)rowidVsValues.get("ORDERBY-VALUES"):new LinkedHashMap();
				}
			}
		}
		if(isunionAvailable){
			unionRowCountMap = new HashMap();
			unionRowMap = new HashMap();
			stringList = new ArrayList();
			if(childType!=null && !childType.trim().equals("")){
				stringList = ConfMonitorConfiguration.getInstance().getScalarStringAttributeNames(childType);
			}
			else{
				stringList = (ArrayList)tableDetails.get("S-ATTRIBUTELIST");
			}
		}
		//For handling Config Monitor's with child resources.
		resourceType = childType != null && !childType.trim().equals("") ? childType : resourceType;
		try{
			rs = AMConnectionPool.executeQueryStmt(query);
			metaData = rs.getMetaData();
			int dummyID = 0;
			HashMap<String,String> replaceableColumns = new HashMap();
			int replacableTagColumnIndex = -1;
			ArrayList<String> attIds = (ArrayList<String>)tableDetails.get("ATTRIBUTEIDLIST");
			ArrayList<String> attributes = (ArrayList<String>)tableDetails.get("ATTRIBUTELIST"); 
			// Maps each lowercased attribute name to its id when a replacement table exists for
			// that id. ATTRIBUTEIDLIST and ATTRIBUTELIST are read as parallel lists by index.
			if(attIds!=null && attributes!=null){
				for(String id:attIds){
					replacableTagColumnIndex++;
					if(ConfMonitorConfiguration.getInstance().getAttIdVsReplaceValues(id)!=null){
						replaceableColumns.put(attributes.get(replacableTagColumnIndex).toLowerCase(), id);
					}
				}
			}
			while(rs.next()){
				// Without one MO per row, RESOURCEID repeats, so a running suffix keeps each row
				// distinct. For example, rows for resource 7 become "7_0", "7_1" and so on.
				String rowid = createMOForEachRows ? rs.getString(resIdColumnName) : rs.getString(resIdColumnName)+"_"+dummyID++;
				if(rowidVsValues.get("isRows") == null) {
					rowidVsValues.put("IsRows",true);
				}
				HashMap attValues= null;
				if(isunionAvailable)
				{
					if(unionRowMap.containsKey(rowid))
					{
						unionAttMap = (HashMap)unionRowMap.get(rowid);
						unionCountMap = (HashMap)unionRowCountMap.get(rowid);
					}
					else
					{
						unionAttMap = new HashMap();
						unionCountMap = new HashMap();
					}
				}
				if(rowidVsValues.containsKey(rowid))
					attValues = (HashMap)rowidVsValues.get(rowid);
				else
					attValues = new HashMap();
				if(primaryColId.equals("DisplayName") && createMOForEachRows) {
					attValues.put(primaryColId, rs.getString("DISPLAYNAME"));
				}
				for(int i=1;i<=metaData.getColumnCount();i++){
					String colName = metaData.getColumnName(i);
					int columntype = metaData.getColumnType(i);
					if(colName.equals("RESOURCEID") && isLimitClauseUsedInQry){
						if(resIds_Limit == null){
							resIds_Limit = new StringBuffer();
						}
						if(resIds_Limit.length() > 0){
							resIds_Limit.append(",");
						}
						resIds_Limit.append(rs.getString(colName));
					}
					// Bookkeeping columns are skipped. The primary column is skipped too when it
					// was already filled from DISPLAYNAME.
					if(!colName.equals("RESOURCEID") && !colName.equals("DISPLAYNAME") && !colName.equals("DCSTARTED") && !colName.equals("ATTRIBUTEID") && !colName.equals("COLLECTIONTIME") && (!primaryColId.equals(colName) || !createMOForEachRows))
					{
						// In a union query, non-string, non-config values are summed per row id
						// and column rather than stored directly. COUNT(...) columns are summed
						// separately so they can divide the sums afterwards.
						if(isunionAvailable && !stringList.contains(colName) && !isConf)
						{
							String value = rs.getString(colName);
							if(value!=null && !value.trim().equals("") && !value.equals("null"))
							{
								if(colName.indexOf("COUNT(")!=-1)
								{
									if(unionCountMap.containsKey(colName))
										value = (Double.parseDouble((String)unionCountMap.get(colName)) + rs.getDouble(colName))+"";
									unionCountMap.put(colName, value);
								}
								else
								{
									if(unionAttMap.containsKey(colName))
										value= (Double.parseDouble((String)unionAttMap.get(colName)) + rs.getDouble(colName))+"";
									unionAttMap.put(colName, value);
								}
							}
						}
						else
						{
							 String data = rs.getString(colName);
							if(data != null && !data.trim().equals("") && !data.equals("null")) {
								// Numeric values are shown with grouping and at most two decimals:
								// 1234.567 becomes "1,234.57".
								if(DBUtil.isNumericColumn(columntype) && !isConf){
									data= twoDecPer.format(Double.parseDouble(data));
								}else{
									// Values without a configured replacement are formatted; for config data only attributes of type 5
									if((!replaceableColumns.containsKey(colName.toLowerCase()) || 
											ConfMonitorConfiguration.getInstance().getAttIdVsReplaceValues(replaceableColumns.get(colName.toLowerCase())) == null ||
											((HashMap)ConfMonitorConfiguration.getInstance().getAttIdVsReplaceValues(replaceableColumns.get(colName.toLowerCase())).get(data) == null)) && 
											(!isConf || AttributesGlobalCache.getAttributeType(rs.getLong("ATTRIBUTEID")) == 5)){
										data = FormatUtil.getString(data);
									}
									// Angle brackets are escaped only on the non-numeric path,
									// because these values are shown as HTML text.
									data=StrUtil.findReplace(data, "<", "&lt;");
									data=StrUtil.findReplace(data, ">", "&gt;");
								}
								// Config rows carry one attribute per row, so the key is the
								// attribute name looked up from ATTRIBUTEID, not the column name.
								if(isConf){
									String attId = rs.getString("ATTRIBUTEID");
									attValues.put(ConfMonitorConfiguration.getInstance().getAttributeName(resourceType,attId).toUpperCase(),data);
								}else{
									attValues.put(colName, data);
								}
							}else{
								// Null, blank or "null" values are shown as "-".
								attValues.put(colName, "-");
							}
						}
					}
				}
				rowidVsValues.put(rowid,attValues);
				if(returnUnOrderedRows != null){
					returnUnOrderedRows.put(rowid, attValues);
				}
				if(isunionAvailable)
				{
					unionRowCountMap.put(rowid, unionCountMap);
					unionRowMap.put(rowid, unionAttMap);
				}
			}
			// When this query returned fewer rows than the moCount found for child MOs, the
			// ordered map is topped up from rowidVsValues. With a LIMIT, it is topped up only to
			// the limit: limit 10 with 7 ordered rows adds 3.
			if(returnUnOrderedRows != null && rowCount != -1 && rowCount > returnUnOrderedRows.size()){
					if(!isLimitClauseUsedInQry){
						returnUnOrderedRows.putAll(rowidVsValues);
						returnUnOrderedRows.remove("ORDERBY-VALUES");
					}else if(isLimitClauseUsedInQry){
						int limitCount = Integer.parseInt(String.valueOf(tableDetails.get("LIMIT")));
						int rowsToUpdate = returnUnOrderedRows.size() < limitCount ? (limitCount - returnUnOrderedRows.size()) : 0;
						if(rowsToUpdate > 0 ){
							for(Object key :rowidVsValues.keySet()){
								if(!returnUnOrderedRows.containsKey(key) && rowsToUpdate != 0){
									returnUnOrderedRows.put(key,rowidVsValues.get(key));
									rowsToUpdate--;
								}
							}
						}
					}
			}
			if(isunionAvailable && unionRowMap!=null)
			{
				Iterator it = unionRowMap.keySet().iterator();
				while(it.hasNext())
				{
					String rowid = (String)it.next();
					unionAttMap = (HashMap)unionRowMap.get(rowid);
					unionCountMap = (HashMap)unionRowCountMap.get(rowid);
					Iterator colIterate = unionAttMap.keySet().iterator();
					HashMap attValues = (HashMap)rowidVsValues.get(rowid);
					while(colIterate.hasNext())
					{
						String colName = (String)colIterate.next();
						// Each union column's total is divided by the total of its matching
						// "COUNT(col)" column, giving an average across the union parts. For
						// example, sums 30 and 50 with counts 2 and 2 give 80/4 = "20".
						double totcount = Double.parseDouble((String)unionCountMap.get("COUNT("+colName+")"));
						String value = twoDecPer.format((Double.parseDouble((String)unionAttMap.get(colName))/totcount));
						attValues.put(colName,value);
					}
					rowidVsValues.put(rowid, attValues);
					if(returnUnOrderedRows != null){
						returnUnOrderedRows.put(rowid, attValues);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		if(returnUnOrderedRows != null && returnUnOrderedRows.size() > 0){
			rowidVsValues.put("ORDERBY-VALUES", returnUnOrderedRows);
		}
		// When the query uses LIMIT, the comma-separated RESOURCEIDs it returned are handed back
		// through tableDetails as ROWIDS.
		if(isLimitClauseUsedInQry && resIds_Limit != null && resIds_Limit.length() > 0){
			tableDetails.put("ROWIDS", resIds_Limit);
		}
	}
	/**
	 * Loads the child MOs of resourceId into rowidVsValues and also appends their ids to
	 * rowIdsWithComma. For MO data it appends the latest COLLECTIONTIME of each child to
	 * qryCondition. Its outputs moCount and ORDERBYPRIMARY are later read by getRowdata.
	 */
	public static HashMap getAllChildIdsValues(String resourceId,String childType,HashMap tableDetails,StringBuffer qryCondition,StringBuffer rowIdsWithComma,HashMap rowidVsValues,String dataType,String resourceType,long rowSelected)
	{
		ResultSet rs = null;
		PreparedStatement ps = null;
		boolean isRows = false;
		LinkedHashMap<String, HashMap> orderedValues = null;
		boolean limitApplied = false;
		try{
			ArrayList tablesList = getInstance().getCurrentTable(resourceType, "");
			String primaryColId = (String)tableDetails.get("PRIMARYCOLUMN");
			String typeColumn = childType;
			String residColumn = "RESOURCEID";
			String colTimeCondition = ",max(COLLECTIONTIME) COLLECTIONTIME";
			// RAW data matches children of type resourceType_childType_ROW and takes no collection
			// time.
			if(dataType.equals("RAW"))
			{
				String resourceName = ((tableDetails.get("NAME")!=null) ? (String)tableDetails.get("NAME") : (String)tableDetails.get("TABLENAME"));
				typeColumn = resourceType+"_"+childType+"_ROW";
				
				tablesList = getInstance().getCurrentTable(resourceType, resourceName);
				colTimeCondition = "";
			}
			String latestTable = ((String)tablesList.get(0));
			String query = "select AM_ManagedObject.RESOURCEID,DCSTARTED"+colTimeCondition+",DISPLAYNAME from AM_PARENTCHILDMAPPER,AM_ManagedObject left outer join "+latestTable+" on AM_ManagedObject.RESOURCEID="+latestTable+"."+residColumn+" where PARENTID="+Integer.parseInt(resourceId)+" and AM_ManagedObject.RESOURCEID=CHILDID and AM_ManagedObject.TYPE=? group by CHILDID,AM_ManagedObject.RESOURCEID,DCSTARTED,DISPLAYNAME ";
			if("RAW".equals(dataType)) {
				 if(rowSelected!=-1)
				 {
					 query = "select AM_ManagedObject.RESOURCEID,DCSTARTED,DISPLAYNAME from AM_PARENTCHILDMAPPER,AM_ManagedObject where PARENTID="+rowSelected+" and AM_ManagedObject.RESOURCEID=CHILDID and AM_ManagedObject.TYPE=?";
				 }
				 else
				 {
					 query = "select AM_ManagedObject.RESOURCEID,DCSTARTED,DISPLAYNAME from AM_PARENTCHILDMAPPER,AM_ManagedObject where PARENTID="+Integer.parseInt(resourceId)+" and AM_ManagedObject.RESOURCEID=CHILDID and AM_ManagedObject.TYPE=?";
				 }
			}
			
			if(!tableDetails.containsKey("showAllRows")){
				if(tableDetails.containsKey("primarySorting") && tableDetails.get("primarySorting") != null){
					String sorting = (String)tableDetails.get("primarySorting");
					// Only ASC or DESC is appended to the SQL; any other value is logged and the
					// query stays unsorted.
					if(!"ASC".equalsIgnoreCase(sorting) && !"DESC".equalsIgnoreCase(sorting)){
						AMLog.debug("Invalid primarySorting value: "+ sorting + " for table: "+tableDetails.get("TABLENAME"));
					}else{
						String orderBy =" ORDER BY AM_ManagedObject.DISPLAYNAME " + sorting;
						query = query.concat(orderBy);
					}
					orderedValues = new LinkedHashMap<String, HashMap>();
					if(tableDetails.containsKey("LIMIT") && tableDetails.get("LIMIT") != null){
						limitApplied = true;
					}
				}else if(tableDetails.containsKey("LIMIT") && tableDetails.get("LIMIT") != null && tableDetails.get("ORDERBY")== null){
					limitApplied = true;
				}
				if(limitApplied){
					int limit = Integer.parseInt(String.valueOf(tableDetails.get("LIMIT")));
					if(limit>0){
						// MSSQL has no LIMIT, so TOP is inserted after the query's single
						// "select".
						if(DBQueryUtil.getDBType().equals("mssql")){
							query = query.replace("select", "select TOP "+limit);
						}else{
							query = query.concat(" LIMIT "+limit);
						}
					}
				}
			}
			
			// Replaces every occurrence of the table name, including the column qualifiers.
			if(ConfMonitorConfiguration.getInstance().isSecondaryMOTable(resourceType, childType)) {
				query = query.replace("AM_ManagedObject", "AM_Secondary_ManagedObject");
			}
			ps= AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, typeColumn);
			rs = ps.executeQuery();
			int moCount = 0;
			while(rs.next()){
				String rowid = String.valueOf(rs.getLong("RESOURCEID"));
				HashMap attValues = new HashMap();
				isRows = true;
				attValues.put(primaryColId, rs.getString("DISPLAYNAME"));
				// A DCSTARTED value of 5 marks the row as disabled.
				attValues.put("IsDisabled",rs.getInt("DCSTARTED")==5);
				rowIdsWithComma.append(rowIdsWithComma.length()>0 ? ","+rowid : rowid);
				if(dataType.equals("MO"))
				{
					qryCondition.append(qryCondition.length()>0 ? ","+rs.getString("COLLECTIONTIME") : rs.getString("COLLECTIONTIME"));
				}
				rowidVsValues.put(rowid, attValues);
				if(orderedValues != null){
					orderedValues.put(rowid, attValues);
				}
				moCount++;
			}
			rowidVsValues.put("IsRows", isRows);
			rowidVsValues.put("moCount", moCount);
			if(orderedValues != null && orderedValues.size() > 0){
				rowidVsValues.put("ORDERBYPRIMARY", orderedValues);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return rowidVsValues;
	}
	
	public static String getSpecialCharToAppend(){
		String specialChar = "\"";
		String dbType = DBQueryUtil.getDBType();
		// MySQL quotes identifiers with backticks; other databases use double quotes.
		if(dbType.equals("mysql")){
			specialChar = "`";
		}
		return specialChar;
	}
	
	public static HashMap getCompareRowsValues(String resIds,String attributeName,String resourceType,String tableName)
	{
		HashMap tableDetails = new HashMap();
		tableDetails.put("GRAPHTYPE", "LINE");
		HashMap graphValues = new HashMap();
		ArrayList queryList = new ArrayList();
		String dbTableName = (String)getInstance().getCurrentTable(resourceType, tableName).get(0);
		String idList = toIdList(resIds);
		// The ids and the column name are concatenated into SQL, so they are checked first: ids
		// must parse as longs, and the attribute must be a real column of the table.
		if(idList == null || attributeName == null || !isColumnOf(dbTableName, attributeName)) {
			AMLog.debug("Invalid compare rows request for table: "+dbTableName);
			return graphValues;
		}
		String query = "select "+attributeName+",COLLECTIONTIME,DISPLAYNAME,AM_ManagedObject.RESOURCEID from "+dbTableName+",AM_ManagedObject where "+dbTableName+".RESOURCEID in("+idList+") and AM_ManagedObject.RESOURCEID="+dbTableName+".RESOURCEID";
		if(ConfMonitorConfiguration.getInstance().isSecondaryMOTable(resourceType, tableName)) {
			query = query.replace("AM_ManagedObject", "AM_Secondary_ManagedObject");
		}
		queryList.add(query);
		getGraphValues(queryList,graphValues,resourceType,tableDetails,false);
		return graphValues;
	}
	
	/**
	 * Returns null if any piece is not a long, including an empty string. For example, " 1, 2"
	 * becomes "1,2".
	 */
	private static String toIdList(String ids) {
		if(ids == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		try {
			for(String id : ids.split(",")) {
				if(sb.length() > 0) {
					sb.append(",");
				}
				sb.append(Long.parseLong(id.trim()));
			}
		} catch(NumberFormatException e) {
			return null;
		}
		return sb.toString();
	}
	
	private static boolean isColumnOf(String tableName, String columnName) {
		String quote = getSpecialCharToAppend();
		String name = columnName.trim();
		// Strips one pair of the database's identifier quotes before comparing names
		// case-insensitively.
		if(name.length() > 1 && name.startsWith(quote) && name.endsWith(quote)) {
			name = name.substring(1, name.length() - 1);
		}
		ResultSet rs = null;
		try {
			// "where 1=0" returns no rows but still gives the column metadata. Any error yields
			// false.
			rs = AMConnectionPool.executeQueryStmt("select * from "+tableName+" where 1=0");
			ResultSetMetaData md = rs.getMetaData();
			for(int i=1;i<=md.getColumnCount();i++) {
				if(md.getColumnName(i).equalsIgnoreCase(name)) {
					return true;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return false;
	}
	
	/**
	 * Shifts now by timeunit weeks (604800000 ms each). It returns true when the Sunday and the
	 * Saturday of that week fall in different months.
	 */
	public static boolean isSplitWeek(long timeunit)
	{
		Calendar cal = Calendar.getInstance();
		// 604800000 ms = one week
		cal.setTimeInMillis(System.currentTimeMillis()+timeunit*604800000L);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		int weekStartMonth = cal.get(Calendar.MONTH);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
		int weekEndMonth = cal.get(Calendar.MONTH);
		if(weekStartMonth != weekEndMonth)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	public static long getCreationTime(String resourceId)
	{
		long creationTime = 0;
		ResultSet rs = null;
		try{
			// A non-numeric id fails parsing before the SQL is built. The exception is caught and
			// the method returns 0, which is also the result when no row is found.
			String query = "select CREATIONTIME from AM_ManagedObject where RESOURCEID="+Long.parseLong(resourceId);
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next())
			{
				creationTime = rs.getLong("CREATIONTIME");
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		return creationTime;
	}
	
	/**
	 * True when the monitor existed by the end of the range and the range has already started. It
	 * then clamps STARTTIME up to creationTime and ENDTIME down to now, in place.
	 */
	public static boolean isValidDateRange(long creationTime,Properties timeProp)
	{
		boolean toreturn = false;
		long endTime = (Long)timeProp.get("ENDTIME");
		long startTime = (Long)timeProp.get("STARTTIME");
		long currentTime = System.currentTimeMillis();
		if((creationTime<=startTime || creationTime<=endTime) && startTime<currentTime)
		{
			toreturn = true;
		}
		if(toreturn && creationTime>startTime)
		{
			timeProp.put("STARTTIME", new Long(creationTime));
		}
		if(toreturn && endTime>currentTime)
			timeProp.put("ENDTIME", new Long(currentTime));
		return toreturn;
	}
	
	public List<String> getConfSupportedMonTypes(){
		ArrayList confSupportedMonTypes = null;
		ResultSet rs = null;
		try{
			confSupportedMonTypes = new ArrayList();
			// QueryMonitor is left out. On error the list returned may be partly filled.
			String query = "select TYPENAME from AM_MONITOR_TYPES where AMCREATED='YES' AND TYPENAME <> 'QueryMonitor'";
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				String type = rs.getString(1);
				confSupportedMonTypes.add(type);
				
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		return confSupportedMonTypes;
	}
	/**
	 * Builds "col in (1,2)", or "col in ('a','b')" for varchar columns. An empty list gives "in
	 * ('-10')" so the SQL stays valid.
	 */
	public static String getCondition(String column,ArrayList<String> v,boolean isVarcharColumn){
		StringBuffer sb = new StringBuffer(column+" in (");
		if(v.size()>0){
			if(!isVarcharColumn){
				for(int i=0;i<v.size();i++){
					if(i+1 == v.size()){
						sb.append(v.get(i)+")");
					}else{
						sb.append(v.get(i)+",");
					}
				}
			}else{
				for(int i=0;i<v.size();i++){
					sb.append("'"+v.get(i)+"',");
				}
				sb.replace(sb.length()-1, sb.length(), ")");
			}
		}else{
			sb.append("'-10')");
		}
		return sb.toString();
	}
    /**
     * Returns the next Saturday at 02:00:03, a full week ahead when today is Saturday. For
     * example, Wednesday (4) gives 7-4 = 3 days ahead. Milliseconds are kept from now.
     */
    public static Date getNextCleanUpTime() {
		Calendar cal = Calendar.getInstance();
		int dow = cal.get(Calendar.DAY_OF_WEEK);
		int daysTillNextSat = Calendar.SATURDAY - dow;
		if (daysTillNextSat <= 0) {
		   daysTillNextSat+=7;
		}
		cal.add(Calendar.DAY_OF_WEEK ,daysTillNextSat);
		cal.set(Calendar.HOUR_OF_DAY, 2);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 3);
		return  cal.getTime();
	}

}
