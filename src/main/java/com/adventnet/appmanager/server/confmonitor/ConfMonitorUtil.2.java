package com.adventnet.appmanager.server.confmonitor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import org.apache.commons.lang3.StringUtils;

public class ConfMonitorUtil {

	//Drops the given columns from all scalar tables of the given monitorType
	public static void dropColumns(String monitorType, ArrayList columns) {
		
		int dcTablePeriod = 1;
		int periodicity = 1;
		ArrayList monTypesDaily = ConfMonitorConfiguration.getInstance().getMonitorTypesDaily();
		
		// Daily monitor types keep a week of tables (time units 0..7) at periodicity 2; all others
		// keep two (0..1) at periodicity 1.
		if(monTypesDaily != null && monTypesDaily.contains(monitorType)) {
			dcTablePeriod = 7;
			periodicity = 2;
		}
		
		StringBuffer query = new StringBuffer();
		if(!DBQueryUtil.getDBType().equals("mysql")) {
			query.append(" DROP COLUMN ");
		}
		for (Object colName : columns) {
			
			if(DBQueryUtil.getDBType().equals("mysql") || DBQueryUtil.getDBType().equals("pgsql")) {
				query.append(" DROP COLUMN ");
			}
			query.append(ConfMonitorUtil.getSpecialCharToAppend()).append(colName).append(ConfMonitorUtil.getSpecialCharToAppend()).append(","); 
		}
		// Trims the trailing comma after the last column, so columns must be non-empty.
		query.delete(query.length()-1, query.length());
		
		String finalTable = ConfMonitorUtil.getInstance().getFinalTableForDayOrWeek(periodicity, monitorType, false, null);
		
		// Walks the per-period scalar tables from time unit 0 up to dcTablePeriod inclusive (2
		// tables for ordinary types, up to 8 for daily types), stopping early once the final table
		// for the day or week has been altered.
		for(long timeunit = 0L ; timeunit <= dcTablePeriod;timeunit++) {
			String scalartable = ConfMonitorUtil.getInstance().getScalarTableName(timeunit, monitorType, periodicity);
			ConfMonitorUtil.executeTableQueries(new StringBuffer("ALTER TABLE ").append(scalartable).append(query));
			
			if(periodicity == 1) {
				// For periodicity 1, a week that is split also has its columns in a second table,
				// which needs the same drop.
				if(isSplitWeek(timeunit)) {
					ConfMonitorUtil.executeTableQueries(new StringBuffer("ALTER TABLE ").append(ConfMonitorUtil.getInstance().getScalarTableName(timeunit, monitorType)).append(query));
				}
			}
			
			if(scalartable.equals(finalTable)) {
				break;
			}
		}
	}
	
	public static StringBuffer getScalarCreateQuery(String monitorType, ArrayList scalarnumericNames, ArrayList scalarstringNames, ArrayList configids) {
		// $table is a placeholder for the real table name; every column ends in a comma so the
		// PRIMARY KEY clause can follow directly.
		StringBuffer scalarQuery = new StringBuffer("CREATE TABLE $table");
		
		scalarQuery.append(" (RESOURCEID BIGINT NOT NULL,RESPONSETIME BIGINT NOT NULL,COLLECTIONTIME BIGINT NOT NULL,");    // No I18N
		
		if(scalarnumericNames != null && !scalarnumericNames.isEmpty()) {
			scalarQuery.append(getColumns(getNumericDataType(), scalarnumericNames,configids,monitorType,null));
		}
		
		if(scalarstringNames != null && !scalarstringNames.isEmpty()) {
			scalarQuery.append(getColumns(getStringDataType(), scalarstringNames,configids,monitorType,null));
		}
		
		scalarQuery.append("PRIMARY KEY (RESOURCEID,COLLECTIONTIME))");    // No I18N
		return scalarQuery;
	} 
	
	public static StringBuffer getTabularCreateQuery(String monitorType, HashMap table, ArrayList configids) {
		
		StringBuffer tabularQuery = new StringBuffer("CREATE TABLE $table");
		tabularQuery.append(" (RESOURCEID BIGINT NOT NULL,COLLECTIONTIME BIGINT NOT NULL,");    // No I18N
		
		tabularQuery.append(getColumns(getNumericDataType(), (ArrayList) table.get("NUMERICNAMES"), configids,monitorType,""+table.get("NAME")));
		tabularQuery.append(getColumns(getStringDataType(), (ArrayList) table.get("STRINGNAMES"), configids,monitorType,""+table.get("NAME")));
		
		boolean addPrimaryKeyConstraint = ConfMonitorConfiguration.getInstance().createNewMOForRows(monitorType, (String)table.get("NAME"));
		if(addPrimaryKeyConstraint) {
			tabularQuery.append("PRIMARY KEY (RESOURCEID,COLLECTIONTIME))");    // No I18N
		} else {
			// replace the trailing comma with the closing bracket
			tabularQuery.deleteCharAt(tabularQuery.length()-1);
			tabularQuery.append(")");
		}
		
		
		if(!addPrimaryKeyConstraint) {
			
			AMLog.debug("This table does not have primary column::"+table.get("NAME"));
		}

		return tabularQuery;
	}
	private static StringBuffer getColumns(String dataType, ArrayList columns,ArrayList configIDs,String monitorType,String tableName) {
		StringBuffer query = new StringBuffer();
		for (Object columnName : columns) {
			// Columns whose attribute ID is listed in configIDs are left out; a null or empty list
			// keeps every column.
			if(configIDs == null || configIDs.isEmpty() || !configIDs.contains(ConfMonitorUtil.getInstance().getAttributeID(monitorType, ""+columnName,tableName))) {
				query.append(ConfMonitorUtil.getSpecialCharToAppend()).append(columnName).append(ConfMonitorUtil.getSpecialCharToAppend()).append(" ");
				query.append(dataType).append(",");    // No I18N
			}
		}	
		return query;
		
	}
	
	public static String getNumericDataType() {
		if(DBQueryUtil.getDBType().equals("mysql")) {
			return "DOUBLE";	
		}
		// float(53) gives double precision on databases other than MySQL.
		return "float(53)";
	}
	public static String getStringDataType() {
		return "VARCHAR(255)";	
	}

	public static HashMap includeTypeMapping(ArrayList values, String mappedResType, String mappedArgsName, String attrName, boolean isGroup) {
		// Parsed outside the try, so a non-numeric type id throws to the caller.
		long typeid = Long.parseLong(Constants.getTypeId(mappedResType));
		ResultSet rs = null;
		HashMap toReturn = new HashMap();
		HashMap<Long, String> monitorMap = new HashMap<Long, String>();
		HashMap<Long, String> monitorDisplayName = new HashMap<Long, String>();
		try {
			String column = DBQueryUtil.escapeDBColumn(mappedArgsName); //NO I18N
			String qry = "Select a.resourceid," + column + ",mo.DISPLAYNAME from AM_ARGS_" + typeid + " a JOIN AM_ManagedObject mo on a.RESOURCEID=mo.RESOURCEID" ; //NO I18N
			AMLog.debug("ConfMonitorUtil :: includeTypeMapping: Query to find monitor mapping :"+ qry);
			rs = AMConnectionPool.executeQueryStmt(qry);
			while (rs.next()) {
				monitorMap.put(rs.getLong("resourceid"), rs.getString(2));
				monitorDisplayName.put(rs.getLong("resourceid"), rs.getString(3));
			}
			if(isGroup){
				// Only the first element of values is read, and it is updated in place before
				// being copied into the result.
				HashMap<String, String> valueMap = (HashMap<String, String>) values.get(0);
				String value = valueMap.get(attrName);
				if(value != null && !value.equals("null") && !value.equals("")){
					// Matches case-insensitively and takes the first hit from a HashMap, so if
					// several monitors share the value, which one wins is not fixed; -1 means no
					// match.
					long mappedId = (long) monitorMap.entrySet().stream().filter(entry -> value.equalsIgnoreCase(entry.getValue())).map(Map.Entry::getKey).findFirst().orElse(-1L);
					if(mappedId != -1){
						valueMap.put("MAPPEDRESID_"+attrName, String.valueOf(mappedId));
						valueMap.put("MAPPEDDISPLAYNAME_"+attrName, monitorDisplayName.get(mappedId));
					}
				}
				if(valueMap.size() > 0){
					toReturn.putAll(valueMap);
				}
			} else {
				HashMap valueMap = (HashMap) values.get(0);
				
				boolean isOrderByExsit = false;
				
				
				Map<String, HashMap<String, String>> map = new LinkedHashMap<>();
				if(valueMap.containsKey("ORDERBY-VALUES") && valueMap.get("ORDERBY-VALUES") != null) {
					// Ordered rows sit under ORDERBY-VALUES as a LinkedHashMap; otherwise
					// valueMap's own entries are the rows.
					map = (LinkedHashMap)valueMap.get("ORDERBY-VALUES");
					isOrderByExsit = true;
				} else {
					map.putAll(valueMap);
				}
				for (Map.Entry<String, HashMap<String, String>> data : map.entrySet()) {
					
					if(data.getValue() instanceof HashMap) {
						HashMap<String , String> temp = new HashMap<String , String>();
						temp = (HashMap<String, String>) data.getValue();
						// Tries the upper-cased attribute key first, then the name as given; a
						// blank or literal "null" value gets no mapping.
						String attrValue = temp.get(attrName.toUpperCase());
						if(StringUtils.isBlank(attrValue)){
							attrValue = temp.get(attrName);
						}
						
						if(StringUtils.isNotBlank(attrValue) && !"null".equals(attrValue)){
							String finalAttrValue = attrValue;
						long mappedId = (long) monitorMap.entrySet().stream().filter(entry -> finalAttrValue.equalsIgnoreCase(entry.getValue())).map(Map.Entry::getKey).findFirst().orElse(-1L);
						if (mappedId != -1) {
							temp.put("MAPPEDRESID_" + attrName, String.valueOf(mappedId));
							temp.put("MAPPEDDISPLAYNAME_" + attrName, monitorDisplayName.get(mappedId));
						}
						AMLog.debug("ConfMonitorUtil :: includeTypeMapping: Found mapped monitor resourceid " + mappedId + " for attribute " + attrName + " with value " + attrValue);
						map.put(data.getKey(), temp);
					}else {
						AMLog.debug("Attribute value is "+temp.toString()+" - "+ attrValue);
					}
					}
				}
				
					if(valueMap.size() > 0){
						if(isOrderByExsit) {
							// Removes ORDERBY-VALUES from the caller's map and puts the updated
							// ordered map back under the same key in the result.
							valueMap.remove("ORDERBY-VALUES");
							toReturn.putAll(valueMap);
							toReturn.put("ORDERBY-VALUES", map);
						}else {
							toReturn.putAll(valueMap);	
						}
						
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				AMLog.debug("updateMapwithMappedId :: Exeption in getting linked resourceid of the attribute " + attrName + " with error " + e.getMessage());
			}
			finally{
			AMConnectionPool.closeResultSet(rs);
			}
			return toReturn;
	}
	
	public static HashMap getDataforResource(String resourceid, long collectiontime, String resourceType, String tabId, String uiTableDisplayName, HashMap parameterList, Properties timeProp) {
		// -1L stands for no specific row.
		return getDataforResource(resourceid,collectiontime,resourceType,tabId,uiTableDisplayName,parameterList,timeProp,-1L);
	}
	
	public static HashMap getDataforResource(String resourceid, long collectiontime, String resourceType, String tabId, String uiTableDisplayName, HashMap parameterList, Properties timeProp, long rowId) {
	
		return getDataforResource(resourceid,collectiontime,resourceType,tabId,uiTableDisplayName,parameterList,timeProp,false, rowId);
	
	}
}
