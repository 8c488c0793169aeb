package com.adventnet.appmanager.server.confmonitor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.commons.collections4.map.MultiValueMap;

public class ConfMonitorUtil {

	/**
	 * Fills and returns one map for a monitor's tab or UI table. An empty uiTableDisplayName
	 * selects tab mode, which fills VALUES, GRAPH, TOOLTIP and A-LINK. A non-empty name selects
	 * table mode, which fills TABLES, or GRAPH when isTableGraph is set.
	 */
	public static HashMap getDataforResource(String resourceid, long collectiontime, String resourceType, String tabId, String uiTableDisplayName, HashMap parameterList,Properties timeProp,boolean isTableGraph,long rowId){
		String periodicity = (String) parameterList.get("Periodicity");
		String granularity = (String) parameterList.get("Granularity");
		ArrayList attributesinTab=new ArrayList();
		ArrayList graphAttributes=new ArrayList();
		ArrayList stringAttributesList=new ArrayList();
		ArrayList configAttributesList = new ArrayList();
		HashMap<String,String> attrIDWithDC=new HashMap<String,String>();
		HashMap tableDetails=null;
		HashMap toreturn = new HashMap();
		HashMap attributeValues = new HashMap();
		HashMap graphValues= new HashMap();
		HashMap toolTipValues = new HashMap();
		HashMap  aLinkValues = new HashMap();
		HashMap<String,String> queryForAttrWithDC = new HashMap<String,String>();
		HashMap graphProperties = null;
		String ui_tableName="";
		String childType = "";
		toreturn.put("RESID", resourceid);
		boolean showAllRows = false;
		String showEUMLocationTable = null;
		if(uiTableDisplayName.trim().equals("")){
			attributesinTab = ConfMonitorConfiguration.getInstance().getTabVsAttributeList(resourceType, tabId, "NUMERIC"); //Numeric Attributes List
			stringAttributesList = ConfMonitorConfiguration.getInstance().getTabVsAttributeList(resourceType, tabId, "STRING");
			configAttributesList = ConfMonitorConfiguration.getInstance().getTabVsAttributeList(resourceType, tabId, "CONFIG");
			if(ConfMonitorConfiguration.getInstance().getTabVsAttributeWithDC(resourceType, tabId,"ATTR_WITH_DC") !=null){ //ATTR_WITH_DC
				attrIDWithDC = ConfMonitorConfiguration.getInstance().getTabVsAttributeWithDC(resourceType, tabId,"ATTR_WITH_DC");
			}
			graphAttributes = ConfMonitorConfiguration.getInstance().getAttributesForGraph(resourceType, tabId);
			toreturn.put("VALUES", attributeValues);
			toreturn.put("GRAPH", graphValues);
			toreturn.put("TOOLTIP", toolTipValues);
			toreturn.put("A-LINK", aLinkValues);
			toreturn.put("RESNAME", (String)parameterList.get("Resourcename"));
			toreturn.put("IsEEAdmin", (Boolean)parameterList.get("IsEEAdmin"));
			toreturn.put("ATT-DIS-NAME", new HashMap());
			toreturn.putAll(timeProp);
			// The config list is left out of this check, so a tab with only config attributes
			// still goes on to query.
			if(attributesinTab==null && stringAttributesList==null && graphAttributes==null ){
				return toreturn;
			}
			setDisplayNameOfAttributes(attributesinTab,toreturn,1,resourceType);
			setDisplayNameOfAttributes(stringAttributesList,toreturn,0,resourceType);
			setDisplayNameOfAttributes(configAttributesList,toreturn,2,resourceType);
		}
		else{ 
			if(isTableGraph){ 	
				tableDetails = new HashMap();
				graphProperties = new HashMap();
				graphProperties = ConfMonitorConfiguration.getInstance().getUIGraphProperties(resourceType+"_"+uiTableDisplayName);
				tableDetails.putAll(graphProperties);
				// A new MO is assumed unless CREATE-MO is exactly "NO". Without new MOs, the
				// primary id attribute is graphed next to each attribute.
				boolean createNewMO = graphProperties.get("CREATE-MO") == null || !((String)graphProperties.get("CREATE-MO")).equals("NO");
				ArrayList<HashMap<String,String>> attrList=(ArrayList)tableDetails.get("ATTRIBUTES");
				for(HashMap<String,String> attr : attrList){
					graphAttributes.add(ConfMonitorConfiguration.getInstance().getAttributeName(resourceType,attr.get("ATTRIBUTEID")));
					if (!createNewMO) {
						graphAttributes.add(ConfMonitorConfiguration.getInstance().getAttributeName(resourceType,attr.get("PRIMARYID")));
					}
				}
				ui_tableName = (String)tableDetails.get("TABLENAME");
				toreturn.put("GRAPH", graphValues);
			}
			else{
				tableDetails = new HashMap();
				HashMap tableData = ConfMonitorConfiguration.getInstance().getUITableDetails(resourceType+"_"+uiTableDisplayName);
				showEUMLocationTable = tableData.get("ShowEUMLocationTable")!=null?(String)tableData.get("ShowEUMLocationTable"):null;
				tableDetails.putAll(tableData); 
				ui_tableName = (String)tableDetails.get("NAME");
				// Child-type attributes are cached only when tableDetails has no NUMERIC list for
				// this table yet. The three lists below are read from tableDetails, so this step
				// must come first.
				if(tableDetails.get("CHILD-TYPE") != null && !((String)tableDetails.get("CHILD-TYPE")).trim().equals("") && tableDetails.get("Tab-"+uiTableDisplayName+"-NUMERIC")  == null){  
					ArrayList attList = (ArrayList)tableDetails.get("ATTRIBUTELIST");
					ArrayList attIdList = (ArrayList)tableDetails.get("ATTRIBUTEIDLIST");
					ConfMonitorConfiguration.getInstance().cacheTabAttributes((String)tableDetails.get("CHILD-TYPE"), attList,tableDetails,uiTableDisplayName,null,null,attIdList);
				}
				attributesinTab = (ArrayList)tableDetails.get("Tab-"+uiTableDisplayName+"-NUMERIC");
				stringAttributesList = (ArrayList)tableDetails.get("Tab-"+uiTableDisplayName+"-STRING");
				configAttributesList = (ArrayList)tableDetails.get("Tab-"+uiTableDisplayName+"-CONFIG"); 
				toreturn.put("TABLES", attributeValues);
			}
		}
		if(tableDetails !=null){
			childType = (String)tableDetails.get("CHILD-TYPE");
			// The showAllRows flag lives in tableDetails only for this call. It is removed again
			// near the end.
			showAllRows = parameterList.get("showAllRows")!=null?(Boolean)parameterList.get("showAllRows"):false;
			if(showAllRows)
			{
				tableDetails.put("showAllRows", showAllRows);
			}
			// For a child type, the lookups below use the child type and no UI table name, and
			// rows are read as MOs rather than RAW table rows.
			if(childType !=null && !childType.trim().equals("")){ 
				resourceType = childType;
				ui_tableName ="";
				setTableDetailValues(resourceType, attributeValues, resourceid, tableDetails, isTableGraph,"MO",resourceType,rowId);
			}else{ 
				setTableDetailValues(ui_tableName, attributeValues, resourceid, tableDetails, isTableGraph,"RAW",resourceType,rowId);
			}
		}
		HashMap prefixVsTableListMap  = getInstance().getTables(resourceType, ui_tableName, (Long)timeProp.get("STARTTIME"), (Long)timeProp.get("ENDTIME"));
		Iterator prefixes = prefixVsTableListMap.keySet().iterator();
		// The EUM location table returns early with a map that holds only TABLES. It skips every
		// query built below.
		if("YES".equals(showEUMLocationTable))
		{
			HashMap<String,HashMap> toReturn = new HashMap<String,HashMap>();
			toReturn.put("TABLES", getAgentLocationTableData(resourceid, resourceType, tableDetails, timeProp, prefixVsTableListMap, periodicity));
			return toReturn;
		}
		ArrayList queryList = new ArrayList();
		ArrayList gqueryList = new ArrayList();
		ArrayList stringqueryList = new ArrayList();
		ArrayList dcQueryList = new ArrayList();
		while(prefixes.hasNext()){ 
			String tablePrefix = (String)prefixes.next();
			ArrayList dbtables = (ArrayList)prefixVsTableListMap.get(tablePrefix);
			String latestTable = "";
			// Only the last table in the prefix list is used for string attributes. When the list
			// is empty, latestTable stays "" and matches no table.
			if(dbtables.size() != 0)
			{ 
				latestTable = (String) dbtables.get(dbtables.size()-1);
			}
			else
			{
				AMLog.debug(String.format("ConfMonitorUtil.getDataforResource() :: Raw data table not found for monitor type: %s, for UI Table: %s, within the time interval %d to %d", resourceType, uiTableDisplayName, timeProp.get("STARTTIME"), timeProp.get("ENDTIME")));
			}
			ArrayList attListInPrefixTables = getInstance().getAttlistForPrefix(tablePrefix);
			int noOfdbTables = dbtables.size();
			if(!uiTableDisplayName.trim().equals("") && (childType == null || childType.trim().equals(""))){
				// The prefix attribute list is fetched a second time only when the monitor type
				// has a non-empty table list.
				if(attListInPrefixTables == null){
					ArrayList tablesList =ConfMonitorConfiguration.getInstance().getTablesList(resourceType);
					if(tablesList !=null && !tablesList.isEmpty()){
						attListInPrefixTables = getInstance().getAttlistForPrefix(tablePrefix);
					}
				}
			}
			else{
				if(attListInPrefixTables == null){
					HashMap scalarAttrMap = ConfMonitorConfiguration.getInstance().getScalarAttributeMap(resourceType);
					if(scalarAttrMap !=null && !scalarAttrMap.isEmpty()){
						ArrayList scalarids = (ArrayList)scalarAttrMap.get("SCALARNUMERICIDS");
						if(scalarids !=null && !scalarids.isEmpty()){
							attListInPrefixTables = getInstance().getAttlistForPrefix(tablePrefix);
						}
					}
					else {
						// Without a scalar attribute map, an empty list is used so that
						// responsetime can still be added below.
						attListInPrefixTables = new ArrayList();
					}
				}
				// Outside plain UI tables, responsetime is always queried for the prefix.
				if(!attListInPrefixTables.contains("responsetime")){
					attListInPrefixTables.add("responsetime");
				}
				
			}
			// One table is averaged. Over several tables the values are summed instead, for
			// example two tables give Sum.
			String aggregateFunction = "Avg";
			if(noOfdbTables > 1){
				aggregateFunction = "Sum";
			}
			Properties attListAvailable = new Properties();
			if(uiTableDisplayName.trim().equals("") && (attrIDWithDC != null && !attrIDWithDC.isEmpty())){
				attListAvailable = getAttributeListAvailable(Integer.parseInt(resourceid),attListInPrefixTables,attributesinTab,stringAttributesList,graphAttributes,periodicity,granularity,graphProperties,tablePrefix,false,aggregateFunction,attrIDWithDC,queryForAttrWithDC);
			}
			else{
				attListAvailable = getAttributeListAvailable(Integer.parseInt(resourceid),attListInPrefixTables,attributesinTab,stringAttributesList,graphAttributes,periodicity,granularity,graphProperties,tablePrefix,false,aggregateFunction);
			}
			Iterator dbtablesList = dbtables.iterator();
			while(dbtablesList.hasNext()){
				String dbtableName = (String)dbtablesList.next();
				String query = null;
				Properties finalAttListAvailable = new Properties();
				HashMap queryAttr = new HashMap();
				// Attributes with a DC query are split out only in tab mode, and only when both DC
				// maps are non-empty.
				if(uiTableDisplayName.trim().equals("") && (attrIDWithDC != null && !attrIDWithDC.isEmpty()) && (queryForAttrWithDC != null && !queryForAttrWithDC.isEmpty())){
					finalAttListAvailable = appendTableName(attListAvailable,dbtableName,tablePrefix,queryForAttrWithDC);
					queryAttr = (HashMap) finalAttListAvailable.get("ATTR_WITH_DC");
				}
				else{
					finalAttListAvailable = appendTableName(attListAvailable,dbtableName,tablePrefix);
				}
				// For the current polled data of a single table, numeric and string attributes go
				// into one query. Otherwise numeric values are queried per table, and strings only
				// from the latest table.
				if(noOfdbTables == 1 && periodicity.equals("0") && granularity.equals("PolledData"))
				{
					HashMap numericAndStringAtts = new HashMap();
					if(finalAttListAvailable.get("NUMERIC")!=null) numericAndStringAtts.putAll((HashMap)finalAttListAvailable.get("NUMERIC"));
					if(finalAttListAvailable.get("STRING")!=null) numericAndStringAtts.putAll((HashMap)finalAttListAvailable.get("STRING"));
					if(queryAttr !=null && !queryAttr.isEmpty()){
						dcQueryList.add(getQueryforDCAttr(resourceid,dbtableName,timeProp,periodicity,granularity,collectiontime,queryAttr));
					}
					query = getQueries(resourceid,dbtableName,numericAndStringAtts,timeProp,periodicity,granularity,collectiontime,false,false,tableDetails);
					if(query != null && !query.trim().equals("")){
						queryList.add(query);
					}
				}
				else{ 
					if(queryAttr !=null && !queryAttr.isEmpty()){
						dcQueryList.add(getQueryforDCAttr(resourceid,dbtableName,timeProp,periodicity,granularity,collectiontime,queryAttr));
					}
					query = getQueries(resourceid,dbtableName,(HashMap)finalAttListAvailable.get("NUMERIC"),timeProp,periodicity,granularity,collectiontime,false,false,tableDetails);
					if(query != null && !query.trim().equals("")){  
						queryList.add(query);
					}
					if(dbtableName.equals(latestTable))
					{ 
						// Granularity is passed as "" for string queries.
						stringqueryList.add(getQueries(resourceid,dbtableName,(HashMap)finalAttListAvailable.get("STRING"),timeProp,periodicity,"",collectiontime,true,false,tableDetails));
					}
				}
				// A graph query is added for every table, whatever the periodicity.
				gqueryList.add(getQueries(resourceid,dbtableName,(HashMap)finalAttListAvailable.get("GRAPH"),timeProp,periodicity,granularity,collectiontime,false,true,tableDetails));
			}
			// The flag passed as true is set only for these periodicity codes when data spans more
			// than one table.
			if(noOfdbTables > 1 && (periodicity.equals("6") || periodicity.equals("-7") || periodicity.equals("16"))){
				if(dcQueryList !=null && !dcQueryList.isEmpty()){
					getAttributeValues(resourceType,queryList,stringqueryList,attributeValues,false,tableDetails,true,toreturn,dcQueryList);
				}
				else{
					getAttributeValues(resourceType,queryList,stringqueryList,attributeValues,false,tableDetails,true,toreturn);
				}
				getGraphValues(gqueryList,graphValues,resourceType,tableDetails,true);
			}
			else{
				if(dcQueryList !=null && !dcQueryList.isEmpty()){
					getAttributeValues(resourceType,queryList,stringqueryList,attributeValues,false,tableDetails,false,toreturn,dcQueryList);
				}
				else{
					getAttributeValues(resourceType,queryList,stringqueryList,attributeValues,false,tableDetails,false,toreturn);
				}
				getGraphValues(gqueryList,graphValues,resourceType,tableDetails,false);
			}
			
		}
		// Config attributes are read separately from AM_CONFIGURATION_INFO and marked with the
		// config flag.
		if(configAttributesList != null && !configAttributesList.isEmpty()){
			Properties confAttList = getAttributeListAvailable(Integer.parseInt(resourceid),null,configAttributesList,null,null,periodicity,granularity,null,null,true,"");
			HashMap confAttMap = new HashMap();
			confAttMap.put("CONFIG",confAttList.getProperty("CONFIG"));
			ArrayList confQueryList = new ArrayList();
			confQueryList.add(getQueries(resourceid,"AM_CONFIGURATION_INFO",confAttMap,timeProp,periodicity,"",collectiontime,false,false,tableDetails));
			getAttributeValues(resourceType,confQueryList,null,attributeValues,true,tableDetails,false,toreturn);
		}
		if((tableDetails != null) && showAllRows)
		{
			tableDetails.remove("showAllRows");
		}
		// moCount is dropped so it is not returned as an attribute value.
		if(attributeValues !=null && attributeValues.containsKey("moCount"))
		{
			attributeValues.remove("moCount");
		}
		if(("").equals(uiTableDisplayName.trim()) && attributeValues.size() > 0  )
		{
			// In tab mode, each mapped column has its type mapping applied to the values using the
			// upper-cased column name, and the result is stored under VALUES.
			ArrayList<String> mappedAttrList =ConfMonitorConfiguration.getInstance().getTabAttrMappedArgs(resourceType, tabId);
			if(mappedAttrList != null && mappedAttrList.size() > 0)
			{
				for(int i=0; i < mappedAttrList.size(); i++)
				{
					String columnName = mappedAttrList.get(i);
					HashMap mapDetails = ConfMonitorConfiguration.getInstance().getMappedArgsforAttribute(resourceType, columnName);
					if(mapDetails != null && mapDetails.containsKey("MAPPED_MONITORTYPE"))
					{
						String resType =String.valueOf(mapDetails.get("MAPPED_MONITORTYPE"));
						String argsName = String.valueOf(mapDetails.get("MAPPED_ARGS"));
						ArrayList data = new ArrayList();
						data.add(attributeValues);			
						HashMap updateData = includeTypeMapping(data, resType,argsName, columnName.toUpperCase(), true);
						toreturn.put("VALUES", updateData);
					}	
				}
			}
		}
		return toreturn;
	}
	
	/**
	 * Builds the EUM location table: rows are keyed by primary column value, with one entry per
	 * agent MO. Returns null when there are no agent MOs.
	 */
	private static HashMap getAgentLocationTableData(String resourceid, String resourceType, HashMap tableDetails, Properties timeProp, HashMap prefixVsTableListMap, String periodicity) {
		HashMap toReturn = new HashMap();
		String table = (String) tableDetails.get("NAME");
		String moType = getMonitorType(Integer.parseInt(resourceid));
		// Row MOs of this table have the type monitorType_table_ROW. This type is used both for
		// the attribute id lookup and for the child query.
		String tableMonitorType = moType +"_"+table+"_ROW";
		String primaryColumn = (String) tableDetails.get("PRIMARYCOLUMN");
		String primaryColumnAttributeId = DBUtil.getAttrID(tableMonitorType, primaryColumn);
		String[] primaryColumnAttributeDetails = DBUtil.getAttributeDetails(primaryColumnAttributeId);
		ArrayList<String> agentMOs = getAgentMOIdsforEUMParent(resourceid);
		Properties agentVsResourceMap = getResourceAgentMap(agentMOs);
		String attributeOfInterest = getTableAttribute(tableDetails, moType);
		String [] attributeDetails = DBUtil.getAttributeDetails(attributeOfInterest); 
		// Index 0 of the attribute details is the attribute type. Index 1 is read as the display
		// name for the column header.
		int attributeType = Integer.parseInt(attributeDetails[0]);
		if(agentMOs == null)
		{
			return null;
		}
		MultiValueMap<String, String> multiValueMap = getResourceidsForPrimaryColumn(agentMOs, tableMonitorType);
		HashMap<String, ArrayList<String>> primaryColumnResIDMap = new HashMap<String, ArrayList<String>>();
		
		// The multi-value map is copied into plain ArrayLists, then into a TreeMap so primary
		// column values come out sorted.
		for (Map.Entry<String, Object> entry : multiValueMap.entrySet()) {
		    List<String> values = (List<String>) entry.getValue();
		    primaryColumnResIDMap.put(entry.getKey(), new ArrayList<String>(values));
		}
		
		// Attribute types 0 and 3 at periodicity "0" read the last polled value. Every other case
		// lists the row MOs per agent instead.
		if( (attributeType ==0 || attributeType ==3) && "0".equals(periodicity)){  // If the attribute is numeric and the polling interval is current,									
			String tableKey = "AM_"+moType+"_"+table;
			Properties tableData = getLastPolledData(attributeDetails, prefixVsTableListMap, tableKey, agentMOs, periodicity);
			toReturn.put("tableData", tableData);
		}
		else{ //If the attribute is not numeric or the period is not the current one.				
			ArrayList<String> tableIDList = new ArrayList<String>();  //Collects the table ids found for the agents			
			Properties tableData = getStatusData(attributeOfInterest, agentMOs, tableMonitorType, tableIDList);
			toReturn.put("tableData", tableData);
			toReturn.put("tableIdList", tableIDList);
		}
		TreeMap orderedMap = new TreeMap();
		orderedMap.putAll(primaryColumnResIDMap);
		toReturn.put("tableName", FormatUtil.getString((String)tableDetails.get("DISPLAY")));
		toReturn.put("primaryColumnResIDMap", orderedMap);
		toReturn.put("agentMOs", agentMOs);
		toReturn.put("columnName", FormatUtil.getString(primaryColumnAttributeDetails[1]));
		toReturn.put("agentVsResourceMap", agentVsResourceMap);
		toReturn.put("tableAttribute", attributeOfInterest);
		toReturn.put("tableAttributeType", attributeDetails[0]);
		return toReturn;
	}
	
	/**
	 * Maps "agentId#tableId" to tableId for each child of the given agents whose type is
	 * tableMonitorType. It also collects the table ids in tableIDList.
	 */
	private static Properties getStatusData(String attributeOfInterest, ArrayList<String> agentMOs, String tableMonitorType, ArrayList<String> tableIDList) {
		Properties toReturn = new Properties();
		String qry = null;
		// A fixed id stands in for an empty agent list, so the IN clause is never empty.
		String agentMO = "-10";
		if(agentMOs != null && agentMOs.size() > 0)
		{
			// The list's toString gives "[1, 2]". The brackets are cut off before the ids go into
			// the IN clause.
			agentMO = agentMOs.toString();
			agentMO = AMSecurityUtil.getLongArrayasString(agentMO.substring(1, agentMO.length()-1));
		}
		qry = "select AM_PARENTCHILDMAPPER.CHILDID as TABLEID,AM_ManagedObject.DISPLAYNAME,AM_PARENTCHILDMAPPER.PARENTID as RESOURCEID from AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE AM_PARENTCHILDMAPPER.PARENTID in ("+agentMO+") and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE=?";
		PreparedStatement ps = null;
		ResultSet result =null;
		try {
			ps = AMConnectionPool.getPreparedStatement(qry);
			ps.setString(1, tableMonitorType);
			result = AMConnectionPool.executeQuery(ps);
			while(result.next())
			{
				toReturn.setProperty(result.getString("RESOURCEID")+"#"+result.getString("TABLEID"), result.getString("TABLEID"));
				tableIDList.add(result.getString("TABLEID"));
			}
		}
		catch (SQLException e) {
			// On failure, the rows read so far are returned. The finally block still closes the
			// result set and statement.
			e.printStackTrace();
			return toReturn;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return toReturn;
		}
		finally {
			AMConnectionPool.closeResultSetandPrepStmt(result, ps);
		}
		return toReturn;
	}
	
}
