package com.adventnet.appmanager.server.confmonitor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import org.apache.commons.collections4.map.MultiValueMap;

public class ConfMonitorUtil
{    
    /**
     * Returns a Properties object which maps each given resource id to the name of its agent.
     *
     * @param agentMOs ArrayList of resource ids whose agents need to be queried
     * @return Properties with resource id as key and agent name as value
     */
    private static java.util.Properties getResourceAgentMap(ArrayList<String> agentMOs) {
        java.util.Properties toReturn = new java.util.Properties();
        // When no ids are given, -10 is used so the IN list is never empty, since an empty IN ()
        // is rejected by SQL.
        String qry = null,agentMO = "-10";
        if(agentMOs != null && agentMOs.size() > 0) {
            // ArrayList.toString gives "[101, 102]". Dropping the first and last character leaves
            // "101, 102" for the IN list.
            agentMO = agentMOs.toString();
            agentMO = AMSecurityUtil.getLongArrayasString(agentMO.substring(1, (agentMO.length() - 1)));
        }
        qry = "select RESOURCEID,AGENTNAME from AM_RESOURCE_AGENT_MAPPING,AM_RBMAGENTDATA where " +
                "AM_RESOURCE_AGENT_MAPPING.RESOURCEID in (" +agentMO+ ") and AM_RBMAGENTDATA.AGENTID=AM_RESOURCE_AGENT_MAPPING.AGENTID";

        ResultSet result = null;
        try{
        result = AMConnectionPool.executeQueryStmt(qry);
        while(result.next()){
            // Properties rejects null keys and values, so a null RESOURCEID or AGENTNAME throws
            // NullPointerException, which the SQLException handler does not catch. A repeated
            // resource id keeps the last agent name read.
            toReturn.setProperty(result.getString("RESOURCEID"), result.getString("AGENTNAME"));
        }
       }catch(SQLException e){
            e.printStackTrace();
            // On a query failure the entries read so far are returned. The result set is still
            // closed by finally.
            return toReturn;
       }finally{
            AMConnectionPool.closeResultSet(result);
       }
        return toReturn;
    }

   
    /**
     * Returns a Properties object which contains information about last polled data for the table monitors
     * @param attributeDetails attribute details; index 0 holds the attribute type and index 3 the column to be read
     * @param prefixVsTableListMap Map which contain table name list for monitortype as key
     * @param tableKey table monitortype
     * @param agentMOs ArrayList of resourceids which needs to be queried
     * @return Properties which contains resourceid#tableid as key,value as last polled data for that row
     *
     * This method will be used while getting data for all the resources of table monitors.
     */
    private static java.util.Properties getLastPolledData(String[] attributeDetails, HashMap prefixVsTableListMap, String tableKey, ArrayList<String> agentMOs,String periodicity){
    	java.util.Properties toReturn =  new java.util.Properties();
    	boolean showPolledData = false;
    	int attributeType = Integer.parseInt(attributeDetails[0]);
    	String attributeName = attributeDetails[3];
    	if("0".equals(periodicity) || attributeType==3) {
    		showPolledData = true;
    	}
		StringBuffer qry = new StringBuffer();
		// tableKey must be present in the map, otherwise the loop below dereferences null.
		ArrayList<String> tableList = (ArrayList) prefixVsTableListMap.get(tableKey);
		for(String tableName:tableList) {
			String specialChar = getSpecialCharToAppend();
			qry.append("select PARENTID as RESOURCEID,CHILDID as TABLEID,");
			// The column is wrapped the same way on both sides. The value is later read back by
			// the plain attributeName, so the wrapped name must still resolve to it.
			qry.append(specialChar).append(attributeName).append(specialChar);
			qry.append(" from AM_PARENTCHILDMAPPER").append(",").append(tableName);
			qry.append(" where ").append(getCondition("AM_PARENTCHILDMAPPER.PARENTID",agentMOs,false));
			qry.append(" and AM_PARENTCHILDMAPPER.CHILDID=").append(tableName).append(".RESOURCEID");
			// The subquery yields the latest COLLECTIONTIME of each parent, so only rows from a
			// most recent poll are read.
			qry.append(" and COLLECTIONTIME in ( select max(COLLECTIONTIME) ");
			qry.append(" from AM_PARENTCHILDMAPPER,").append(tableName);
			qry.append(" where ").append(getCondition("AM_PARENTCHILDMAPPER.PARENTID",agentMOs,false));
			qry.append(" and AM_PARENTCHILDMAPPER.CHILDID=").append(tableName).append(".RESOURCEID");
			qry.append(" group by AM_PARENTCHILDMAPPER.PARENTID").append(")");
		}
		ResultSet result = null;
		try{
		result = AMConnectionPool.executeQueryStmt(qry.toString());
		while(result.next()){
		    // Keys join parent and child ids, e.g. parent 101 and row 205 give "101#205".
		    toReturn.setProperty(result.getString("RESOURCEID")+"#"+result.getString("TABLEID"), result.getString(attributeName));
		}
		}catch(SQLException e){
			e.printStackTrace();
			return toReturn;
		}finally{
			AMConnectionPool.closeResultSet(result);
		}
		return toReturn;
    }

    
    /**
     * Returns the first table attribute id of the Tablemonitor other than the primary column attribute.
     * @param tableDetails Hashmap which contains table details like name, attribute ids and primary column
     * @param moType monitor type of table monitor
     * @return the table attributeid, or null if there is none
     */
    private static String getTableAttribute(HashMap tableDetails,String moType)
    {
    	String tableName = (String)tableDetails.get("NAME");
    	// Row types are built as monitor type, table name and "_ROW", e.g. "MT" and "SESSIONS"
    	// give "MT_SESSIONS_ROW".
    	String tableType = moType+"_"+tableName+"_ROW";
	    ArrayList<String> attributeIdList = (ArrayList<String>)tableDetails.get("ATTRIBUTEIDLIST");
    	String primaryColumn = (String)tableDetails.get("PRIMARYCOLUMN");
    	String primaryColumnAttributeId = DBUtil.getAttrID(tableType, primaryColumn);
    	AMLog.info("primaryColumnAttributeId ::::::: "+primaryColumnAttributeId);
	    // This removes from the list held in tableDetails, so the caller's ATTRIBUTEIDLIST loses
	    // the primary column id too. The result depends on list order: the first remaining id is
	    // returned, and null if only the primary column was listed.
	    attributeIdList.remove(primaryColumnAttributeId);
	    if(!attributeIdList.isEmpty()){
    	return attributeIdList.get(0);
    	}else{
    		return null;
    	}

    }
    
    /**
     * Returns a MultiValueMap contains information for the tablemonitor and corresponding rows.
     * @param agentMOs arraylist of resource ids contains resourceids
     * @param tableMonitorType monitor type of the table rows
     * @return MultiValueMap contains display name of each table row as key and resourceid of each table row as value
     *
     * This method  will be used while getting data for all the rows of table monitors
     */
    private static MultiValueMap getResourceidsForPrimaryColumn(ArrayList<String> agentMOs,String tableMonitorType){
    	String qry = null,agentMO = "-10";
        if(agentMOs != null && agentMOs.size() > 0) {
            agentMO = agentMOs.toString();
            agentMO = AMSecurityUtil.getLongArrayasString(agentMO.substring(1, (agentMO.length() - 1)));
        }
        
        qry = "select AM_PARENTCHILDMAPPER.CHILDID as TABLEID,AM_ManagedObject.DISPLAYNAME,AM_PARENTCHILDMAPPER.PARENTID as RESOURCEID from " +
        "AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE AM_PARENTCHILDMAPPER.PARENTID in ("+agentMO+") and AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID and AM_ManagedObject.TYPE=?";
        // MultiValueMap keeps every TABLEID under a shared DISPLAYNAME, so rows with equal display
        // names do not overwrite each other.
        MultiValueMap toReturn =  new MultiValueMap();
        ResultSet result = null;
        PreparedStatement ps = null;
        try{
        	ps = AMConnectionPool.getPreparedStatement(qry);
        	ps.setString(1, tableMonitorType);
        	result = AMConnectionPool.executeQuery(ps);
        	while(result.next()){
        		toReturn.put(result.getString("DISPLAYNAME"),result.getString("TABLEID"));
        	}
       	}catch(SQLException e){
    		e.printStackTrace();
    		return toReturn;
    	}catch(Exception ex){
    		ex.printStackTrace();
    		return toReturn;
    	}finally{
    		AMConnectionPool.closeResultSetandPrepStmt(result,ps);
       	}
       return toReturn;
    }


    /**
     * Returns a Properties object which contains the last collected value of an attribute for each resourceid of the given tables
     * @param attributeId attribute id whose column value is read
     * @param prefixVsTableListMap Map which contain table name list for monitortype as key
     * @return Properties which contains resourceid as key,value as attribute value for that resourceid, or null if nothing was found
     *
     * This method  will be used while getting data for all the rows of table monitors
     */
    private static Properties getLastCollectedData(String attributeId,HashMap prefixVsTableListMap){
        Properties toReturn = new Properties();
        Iterator iterator = prefixVsTableListMap.values().iterator();
        String[] attributeDetails = DBUtil.getAttributeDetails(attributeId);

        ArrayList tableNameList = null;
        StringBuffer qry = new StringBuffer();
        while(iterator.hasNext()){
            boolean firstTable = true;
            tableNameList = (ArrayList)iterator.next();
            for(Object tableNameObj : tableNameList){
                String tableName = (String)tableNameObj;
                    qry.append("select * from ").append(tableName).append(" where COLLECTIONTIME in ");
                    qry.append("(").append("select ").append("max(COLLECTIONTIME) from ").append(tableName);
                    if(!firstTable) {
                        qry.append(" union ");
                    }
                    firstTable = false;
            }
            qry.append(" group by RESOURCEID").append(")");
        }
        ResultSet result = null;
        try{
            result = AMConnectionPool.executeQueryStmt(qry.toString());
            while(result.next()){
                // Index 4 of the attribute details names the column read here. getLastPolledData
                // reads index 3 instead.
                toReturn.setProperty(result.getString("RESOURCEID"), result.getString(attributeDetails[4]));
            }
        }catch(SQLException e){
            e.printStackTrace();
        }finally{
            AMConnectionPool.closeResultSet(result);
        }
        // An empty result, including one caused by a query failure, is returned as null rather
        // than an empty Properties, so callers must check for null.
        if(!toReturn.isEmpty()){
            return toReturn;
        }
        return null;
    }

   
    /** 
     * Returns MOtype for that resourceid
     * @param resourceid of the MO
     * @return MO type for that resource id 
     */
    private static String getMonitorType(int resourceid){
    	// resourceid is an int, so it is concatenated without quoting.
    	String qry = "Select TYPE from AM_ManagedObject where RESOURCEID="+resourceid;
    	ResultSet result = null;
        try{
            result = AMConnectionPool.executeQueryStmt(qry);
            if(result.next()){
            return result.getString("TYPE");
            }
        }catch(SQLException e){
    		e.printStackTrace();
        }finally{
        	AMConnectionPool.closeResultSet(result);
        }
        // null is returned both when no row matches and when the query fails.
        return null;
    }

    /**
     * Returns resource ids of the children for the given parent resource id
     * @param resourceid parent resource id
     * @return ArrayList of resource ids, or null if there are none
     */
    private static ArrayList<String> getAgentMOIdsforEUMParent(String resourceid){
     ArrayList<String> toReturn = new ArrayList<String>();
    	ResultSet result = null;
    	try{
    	    // Long.parseLong throws NumberFormatException for a non-numeric id before any query
    	    // runs, and that exception is not caught here.
    	    result = AMConnectionPool.executeQueryStmt("select RESOURCEID from AM_ManagedObject,AM_PARENTCHILDMAPPER where" +
    	    		" AM_PARENTCHILDMAPPER.PARENTID="+Long.parseLong(resourceid)+" and AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID");
    		while(result.next()){
    		// The id is read as int and turned back into a String.
    		toReturn.add(String.valueOf(result.getInt("RESOURCEID")));
    		}
    	}catch(SQLException e){
    		e.printStackTrace();
        }finally{
    		AMConnectionPool.closeResultSet(result);
        }
    	// No children yields null, not an empty list.
    	if(!toReturn.isEmpty()){
    	return toReturn;
    	}
    	return null;
    }

    
    /**
     * This will append tablename to the attribute names 
     * @param attListAvailable Properties which contain numericquery, numeric groupbyquery, stringquery ,string groupbyquery, graph query and graph groupbyquery
     * @param dbtableName Table name
     * @param tablePrefix Table prefix
     * @return Properties which contains table name appended 
     */    
    public static java.util.Properties appendTableName(java.util.Properties attListAvailable,String dbtableName,String tablePrefix) {
    	// Passing null leaves out the ATTR_WITH_DC entry.
    	return appendTableName(attListAvailable, dbtableName, tablePrefix, null);
    }
    /**
     * This will append tablename to the attribute names 
     * @param attListAvailable Properties which contain numericquery, numeric groupbyquery, stringquery ,string groupbyquery, graph query and graph groupbyquery
     * @param dbtableName Table name
     * @param tablePrefix Table prefix
     * @param queryForAttrWithDC - Map that contains attrwithdatacomp id as key and its query as value.
     * @return Properties which contains table name appended for all the keys in the passed properties
     */    
    public static java.util.Properties appendTableName(java.util.Properties attListAvailable,String dbtableName,String tablePrefix, HashMap<String, String> queryForAttrWithDC) {
        
        java.util.Properties finalAttList = new java.util.Properties();
        // All six keys start as "", so callers can read every entry without a null check even when
        // attListAvailable lacks it.
        String commaSeparatedlist = "";
        HashMap numericMap = new HashMap();
        numericMap.put("NUMERIC",commaSeparatedlist);
        numericMap.put("GROUPBY-NUMERIC",commaSeparatedlist);
        finalAttList.put("NUMERIC", numericMap);
        
        HashMap stringMap = new HashMap();
        stringMap.put("STRING",commaSeparatedlist);
        stringMap.put("GROUPBY-STRING",commaSeparatedlist);
        finalAttList.put("STRING", stringMap);
        
        HashMap graphMap = new HashMap();
        graphMap.put("GRAPH",commaSeparatedlist);
        graphMap.put("GROUPBY-GRAPH",commaSeparatedlist);
        finalAttList.put("GRAPH", graphMap);
        try {
            if(attListAvailable.getProperty("NUMERIC") != null && !attListAvailable.getProperty("NUMERIC").trim().equals("")) {
                // replaceAll reads tablePrefix as a regular expression and dbtableName as a
                // replacement pattern. A '.' in the prefix matches any character, and '$' or '\'
                // in the table name are treated specially.
                commaSeparatedlist = attListAvailable.getProperty("NUMERIC").replaceAll(tablePrefix,dbtableName);
                numericMap.put("NUMERIC",commaSeparatedlist);
            }
           
            if(attListAvailable.getProperty("GROUPBY-NUMERIC") != null && !attListAvailable.getProperty("GROUPBY-NUMERIC").trim().equals("")) {
                commaSeparatedlist = attListAvailable.getProperty("GROUPBY-NUMERIC").replaceAll(tablePrefix,dbtableName);
                numericMap.put("GROUPBY-NUMERIC",commaSeparatedlist);
            }
            
            if(attListAvailable.getProperty("STRING") != null && !attListAvailable.getProperty("STRING").trim().equals("")) {
                commaSeparatedlist = attListAvailable.getProperty("STRING").replaceAll(tablePrefix,dbtableName);
                stringMap.put("STRING",commaSeparatedlist);
            }
            
            if(attListAvailable.getProperty("GROUPBY-STRING") != null && !attListAvailable.getProperty("GROUPBY-STRING").trim().equals("")) {
                commaSeparatedlist = attListAvailable.getProperty("GROUPBY-STRING").replaceAll(tablePrefix,dbtableName);
                stringMap.put("GROUPBY-STRING",commaSeparatedlist);
            }
            
            if(attListAvailable.getProperty("GRAPH") != null && !attListAvailable.getProperty("GRAPH").trim().equals("")) {
                commaSeparatedlist = attListAvailable.getProperty("GRAPH").replaceAll(tablePrefix,dbtableName);
                graphMap.put("GRAPH",commaSeparatedlist);
            }
            
            if(attListAvailable.getProperty("GROUPBY-GRAPH") != null && !attListAvailable.getProperty("GROUPBY-GRAPH").trim().equals("")) {
                commaSeparatedlist = attListAvailable.getProperty("GROUPBY-GRAPH").replaceAll(tablePrefix,dbtableName);
                graphMap.put("GROUPBY-GRAPH",commaSeparatedlist);
            }
          
            if(queryForAttrWithDC != null && !queryForAttrWithDC.isEmpty()){
            	for(String key : queryForAttrWithDC.keySet()){
            		String temp = queryForAttrWithDC.get( key );
            		// This rewrites the caller's map in place. Replacing values of existing keys
            		// while iterating keySet is not a structural change, so the loop does not
            		// fail.
            		temp = temp.replaceAll( tablePrefix,dbtableName );
            		queryForAttrWithDC.put( key, temp );
            	}
            	// The same map object the caller passed in is stored, not a copy.
            	finalAttList.put("ATTR_WITH_DC",queryForAttrWithDC);
            	
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
        return finalAttList;
    }
    
    
    /**
     * Updates  attributevalues HashMap with the table detail value. This method will append the table values like name, moids, primary column, attributeid and value to the attributevalues HashMap
     * @param childType Child MO type
     * @param attributeValues last collected data of all the attributes
     * @param resourceId Table resource moid
     * @param tableDetails Details of table like table name(table prefix), table monitor type, attribute ids(including private attributes), primary column name and primary ids
     * @param isTableGraph boolean value return whether the table is having a graph
     * @param dataType datatype of the child attribytes which will be used to fetch the values
     * @param rowSelected returns the instance number of the row
     */
    public static void setTableDetailValues(String childType,HashMap attributeValues, String resourceId,HashMap tableDetails,boolean isTableGraph, String dataType,String resourceType,long rowSelected) { 
    	
    	StringBuffer qryCondition = new StringBuffer();
    	StringBuffer rowIdsWithComma = new StringBuffer();
    	// The buffers are stored before they are filled, so whatever getAllChildIdsValues appends
    	// is visible to the caller through tableDetails.
    	tableDetails.put("QUERY-CONDITION", qryCondition);
	    tableDetails.put("ROWIDS", rowIdsWithComma);
	    // NAME is used when present, otherwise TABLENAME.
	    boolean createNewMO = ConfMonitorConfiguration.getInstance().createNewMOForRows(resourceType,(tableDetails.get("NAME")!=null?(String)tableDetails.get("NAME"):(String)tableDetails.get("TABLENAME")));
	       
	    if(!createNewMO){
	    	// Without separate MOs for rows, the only row id is the table's own resource id.
	    	rowIdsWithComma.append(resourceId );
        }else{
		
        	// while getting data for all the rows of a table
        	if(dataType.equals("MO")) {
        		// For MO data this overwrites any PRIMARYCOLUMN already set in tableDetails.
        		tableDetails.put("PRIMARYCOLUMN", "PrimaryColumn");
	        }
			
        	getAllChildIdsValues(resourceId, childType, tableDetails, qryCondition, rowIdsWithComma, attributeValues,dataType,resourceType,rowSelected);
			
			if(!isTableGraph){ 
				if(dataType.equals("MO")){
					// Availability keys are cached per child type in a global Hashtable and are
					// loaded only on the first miss.
					Hashtable availabilitykeys = (Hashtable)Constants.getGlobalObject("availabilitykeys");
					String tableAvailability = (String)availabilitykeys.get(childType);
					//Caching table availability keys in the global object.
					if(tableAvailability == null) {
						tableAvailability = ConfMonitorConfiguration.getInstance().getAvailabilityKeys(childType);
						availabilitykeys.put(childType, tableAvailability);
					}
					
					// This must run after getAllChildIdsValues, which fills rowIdsWithComma.
					getUnManagedRows(attributeValues,rowIdsWithComma.toString());// get unmanaged rows
				}
			}
        }
    }
   
    public static void getAttributeValues(String resourceType,ArrayList queryList, ArrayList stringqueryList,HashMap attributeValues, boolean isConf, HashMap tableDetails) {
        // Defaults are no union and no toreturn map.
        getAttributeValues(resourceType,queryList, stringqueryList, attributeValues, isConf, tableDetails,false,null);
    }
    
    public static void getAttributeValues(String resourceType,ArrayList queryList, ArrayList stringqueryList,HashMap attributeValues, boolean isConf, HashMap tableDetails,boolean isunionAvailable,HashMap toreturn) {
        
        getAttributeValues(resourceType,queryList, stringqueryList, attributeValues, isConf, tableDetails, isunionAvailable, toreturn,null);
    }
    
    
    public static void getAttributeValues(String resourceType,ArrayList queryList, ArrayList stringqueryList,HashMap attributeValues, boolean isConf, HashMap tableDetails,boolean isunionAvailable,HashMap toreturn,ArrayList dcQueryList) {
               
        // An empty consolidated query is skipped rather than executed.
        String numericQuery = getConsolidatedQuery(queryList);
        String stringQuery = getConsolidatedQuery(stringqueryList);
       
        if(!numericQuery.trim().equals("")) {
            AMLog.debug("numericQuery::"+numericQuery);
            getValues(resourceType,numericQuery, attributeValues, isConf, tableDetails,isunionAvailable,toreturn);
        }
        if(!stringQuery.trim().equals("")) {
            AMLog.debug("stringQuery::"+stringQuery);
            // The string query always passes false for isunionAvailable, whatever the caller gave.
            getValues(resourceType,stringQuery, attributeValues, isConf, tableDetails,false,toreturn);
        }
        if(dcQueryList != null && !dcQueryList.isEmpty()){
        	for(int i=0;i<dcQueryList.size();i++){
	        	AMLog.debug("DC Component Query : "+dcQueryList.get(i));
	        	// Each data-component query runs on its own and writes into the same
	        	// attributeValues and toreturn.
	        	getValues(resourceType,dcQueryList.get(i).toString(), attributeValues, isConf, tableDetails, false, toreturn);
        	}
        }
    }

}
