package com.adventnet.appmanager.server.framework.datacollection;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.iam.security.SecurityUtil;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class AMScriptDataCollector implements AMMonitorInf {
	
	public ArrayList configidList = null;

    public HashMap <String, Properties> previousRawValues = null; //contains values collected during the previous poll cycle
    
    public ArrayList scalarrawattlist=null;
    
    public void getScalarRawValues(String monType , int resourceid){
    	
        ResultSet rs = null;
        ResultSet rs1 = null;

        try {
        	boolean commonAttrExist = false;
    		StringBuffer sb = new StringBuffer();
    	    LinkedHashMap performanceDataCollectionMap = ConfMonitorConfiguration.getInstance().getPerformanceDataCollectionMap(monType);
    	    sb.append("SELECT ");
    		boolean queryContainsColumn = false;
    		
    		HashMap dataHandlingMap = ConfMonitorConfiguration.getInstance().getDatahandlingMap(monType);
    		HashMap <String,Integer> expressionAloneAttributes = (HashMap<String,Integer>)dataHandlingMap.get("ExpressionAttributesAlone");
    	    if(performanceDataCollectionMap != null){
    	    	StringBuffer sb1 = new StringBuffer();
    	    	String filteredType = AMSecurityUtil.matchResourceTypeNamePattern(monType);
    	    	if(filteredType != null){
	        		String query = "select md.COMPONENTNAME,md.LAST_COLLECTION_TIME from AM_GLOBAL_DISABLECOLLECTION gd,AM_MONITOR_DISABLECOLLECTION md where gd.COMPONENTNAME=md.COMPONENTNAME and gd.COMPONENT_DETAILS like '%AttributeId%' and md.LAST_COLLECTION_TIME>0 and md.resourceid="+resourceid+" and gd.MONITORTYPE='"+filteredType+"'" ;  
	        		rs = AMConnectionPool.executeQueryStmt(query);
		            
	            	ArrayList allMappedAttributes = new ArrayList();
	            	boolean componentsExist = false;
	            	while(rs.next()){
	            		componentsExist=true;
	            		sb1 = sb1.delete(0,sb1.length());
	            		sb1.append("SELECT ");
	            		
	            		Properties dcComponentProps = (Properties)performanceDataCollectionMap.get(rs.getString("COMPONENTNAME"));
	            		int attrCount = 0;
	            		ArrayList mappedAttributes = (ArrayList )dcComponentProps.get("MappedAttributes");
	            		for(int i=0;i<mappedAttributes.size();i++){
	            			String attributeID = String.valueOf(mappedAttributes.get(i));
	            			// An attribute is queried per component only if it is not in
	            			// configidList, is not marked expression-only (value 1), and is a
	            			// scalar raw attribute. The same three filters appear in the common
	            			// query below and must stay in step.
	            			if((configidList == null || configidList.isEmpty() || !configidList.contains(attributeID)) && (expressionAloneAttributes == null || !expressionAloneAttributes.containsKey(attributeID) || expressionAloneAttributes.get(attributeID)!=1) && scalarrawattlist.contains(mappedAttributes.get(i))){
	            				sb1.append(ConfMonitorUtil.getSpecialCharToAppend());
	            				sb1.append(ConfMonitorConfiguration.getInstance().getAttributeName(monType, ""+mappedAttributes.get(i)));
	            				sb1.append(ConfMonitorUtil.getSpecialCharToAppend());
	            				sb1.append(",");
	            				allMappedAttributes.add(mappedAttributes.get(i));
	            				attrCount++;
	            			}
	            		}
	            		if(attrCount > 0){
	            			sb1.append("COLLECTIONTIME FROM ").append(ConfMonitorUtil.getInstance().getCurrentScalarTableName(monType));
	            			sb1.append(" WHERE RESOURCEID = ").append(resourceid);
	            			// Each disabled-collection component is read at its own last
	            			// collection time, because its attributes were not refreshed in the
	            			// latest common poll.
	            			sb1.append(" AND COLLECTIONTIME = "+rs.getLong("LAST_COLLECTION_TIME"));
	            			try{
	            				rs1 = AMConnectionPool.executeQueryStmt(sb1.toString());

		            			if(rs1.next()){
		            				for(int i=0;i<mappedAttributes.size();i++){
		            					Properties props = new Properties();
		            					// Values are stored for every mapped attribute of the
		            					// component, including ones filtered out of the query;
		            					// reading an unselected column throws, and the catch below
		            					// then drops the remaining values of that component.
		            					props.setProperty("value",""+rs1.getDouble(ConfMonitorConfiguration.getInstance().getAttributeName(monType, ""+mappedAttributes.get(i))));
		            					props.setProperty("collectiontime",""+rs1.getLong("COLLECTIONTIME"));
		            					previousRawValues.put(""+mappedAttributes.get(i),props);
		            				}
		            			}
	            			}catch(Exception e){
	            				AMLog.debug("AMScriptDataCollector : Exception occur in getting the value for attributes with DCComponents : "+e.getMessage());
	            			}	            			
		            		finally{
		            			AMConnectionPool.closeStatement(rs1);
		            		}
	            		}
	            	}
	            	AMConnectionPool.closeStatement(rs);
            		// Attributes already read through a component are left out of the common query
            		// so that the older component-time value is not overwritten.
            		for (Object attID : scalarrawattlist) {
            			if(componentsExist && allMappedAttributes.contains(attID)){
	                		//skip
            			}else if(configidList != null && !configidList.isEmpty() && configidList.contains(attID)){
	                		//skip
	                	}else if(expressionAloneAttributes != null && expressionAloneAttributes.containsKey(attID) && expressionAloneAttributes.get(attID)==1){
	                		//skip
	                	}else{
							commonAttrExist = true;
							sb.append(ConfMonitorUtil.getSpecialCharToAppend());
							sb.append(ConfMonitorConfiguration.getInstance().getAttributeName(monType, ""+attID));
							sb.append(ConfMonitorUtil.getSpecialCharToAppend());
							sb.append(",");
							queryContainsColumn = true;
						}
					}
    	    	}
    	    }
    	    else {
    	    	// With no performance data collection map, every scalar raw attribute goes into
    	    	// the single latest-time query.
    	    	commonAttrExist = true;
   	    		for (Object attID : scalarrawattlist) {
	                	if(configidList != null && !configidList.isEmpty() && configidList.contains(attID)){
	                		//skip
	                	}else if(expressionAloneAttributes != null && expressionAloneAttributes.containsKey(attID) && expressionAloneAttributes.get(attID)==1){
	                		//skip
	                	}else{
	        				sb.append(ConfMonitorUtil.getSpecialCharToAppend());
	        				sb.append(ConfMonitorConfiguration.getInstance().getAttributeName(monType, ""+attID));
	        				sb.append(ConfMonitorUtil.getSpecialCharToAppend());
	        				sb.append(",");
	        				queryContainsColumn = true;
	                	}
	                }
       	    	}
	        	// Both flags are needed: commonAttrExist alone can be true with every attribute
	        	// skipped, which would leave a query with no value columns.
	        	if(commonAttrExist && queryContainsColumn){
	        		sb.append("COLLECTIONTIME FROM ").append(ConfMonitorUtil.getInstance().getCurrentScalarTableName(monType));
	        		sb.append(" WHERE RESOURCEID = ").append(resourceid);
	        		// The common query reads the newest row for the resource via
	        		// MAX(COLLECTIONTIME), so all values share one collection time.
	        		sb.append(" AND COLLECTIONTIME = (SELECT MAX(COLLECTIONTIME) FROM ").append(ConfMonitorUtil.getInstance().getCurrentScalarTableName(monType));
	        		sb.append(" WHERE RESOURCEID = ").append(resourceid+")");
			        AMLog.debug("scalar raw query for all attributes = " + sb.toString());
			        
			        
			        rs = AMConnectionPool.executeQueryStmt(sb.toString());
		            if(rs.next()){
		            	// This loop must apply the same filters as the column list, or getDouble
		            	// asks for a column that was not selected.
		            	for(Object attID : scalarrawattlist){
		            		if(configidList != null && !configidList.isEmpty() && configidList.contains(attID)){
		            			//skip
	    	                } else if(expressionAloneAttributes != null && expressionAloneAttributes.containsKey(attID) && expressionAloneAttributes.get(attID)==1) {
	        					//skip
		            		}else{
				            	Properties props = new Properties();
				            	props.setProperty("value",""+rs.getDouble(ConfMonitorConfiguration.getInstance().getAttributeName(monType, ""+attID)));
				            	props.setProperty("collectiontime",""+rs.getLong("COLLECTIONTIME"));
				            	previousRawValues.put(""+attID,props);
		            		}
		            	}
		            }
	        	}
        } catch (Exception exc) {
            // Any failure stops collection for this resource; values already put into
            // previousRawValues stay there.
            AMLog.debug("Excpetion in getting the attributes for the resource -->" + resourceid);
            exc.printStackTrace();
            return;
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
    }
    
    public void getTabularRawValues(String monType, int resourceid) {
    	
    	HashMap <String,ArrayList> counterTables = ConfMonitorConfiguration.getInstance().getRawattsintablemap(monType);
    	ArrayList<String> childTables = ConfMonitorConfiguration.getInstance().getAllSecondaryMOTableName(monType);
    	Map <String,String> attrWithDCC  = null;
    	String query ="";
    	// Each counter table is queried separately; tables with attribute-level data collection
    	// components get one query per component, filtered at that component's last collection
    	// time.
    	for(Map.Entry<String,ArrayList> item : counterTables.entrySet()){
			boolean isChildTable = false;
    		if(!childTables.isEmpty()){
    			isChildTable = childTables.contains(item.getKey());
    		}
    		boolean isTableAttrwithDCC = ConfMonitorConfiguration.getInstance().isMonitorWithTableAttrLevelDCC(monType, item.getKey());
    		if(isTableAttrwithDCC){
    			attrWithDCC = ConfMonitorConfiguration.getInstance().getDCComponentinTableAttr(monType, item.getKey());
    			for(String key : attrWithDCC.keySet()){ 
    				// Attribute ids for a component come as a comma-separated string and are split
    				// into a fresh list.
    				ArrayList attrIds = new ArrayList(Arrays.asList((attrWithDCC.get(key)).split(",")));
    				query = getQueryforRawAttr(monType, item.getKey(), attrIds, isChildTable, resourceid,key);
    				// An empty query is returned when no attribute survives the filters; the
    				// validity check is what keeps it from being run.
    				if(SecurityUtil.isValid(query)){
    					executeQueryToGetRawValues(monType,query,attrIds);
    				}
    			}
    		}else{
    			query = getQueryforRawAttr(monType, item.getKey(), item.getValue(), isChildTable, resourceid,null);
    			if(SecurityUtil.isValid(query)){
					executeQueryToGetRawValues(monType,query,item.getValue());
				}
			}
    	}
	}
    
    public String getQueryforRawAttr(String monType, String tableName,ArrayList attrList,boolean isChildTable,int resourceid, String dcComponentName ) {
    	StringBuffer sb = new StringBuffer();
    	// -1 means no component time, so the query falls back to the latest collection time in the
    	// table.
    	long collectionTime = -1l;
		boolean queryContainsColumn = false;
    	
		HashMap dataHandlingMap = ConfMonitorConfiguration.getInstance().getDatahandlingMap(monType);
		HashMap <String,Integer> expressionAloneAttributes = (HashMap<String,Integer>)dataHandlingMap.get("ExpressionAttributesAlone");
    	if(dcComponentName != null){
    		collectionTime =  DifferentialPollingUtil.getLastCollectedTime(String.valueOf(resourceid), dcComponentName);
    	}
		sb.append("SELECT RESOURCEID,");
		for(Object attID : attrList){
			if((configidList != null && !configidList.isEmpty() && configidList.contains(attID)) || (expressionAloneAttributes != null && expressionAloneAttributes.containsKey(attID) && expressionAloneAttributes.get(attID)==1)){
				//skip
			}else{
				sb.append(ConfMonitorUtil.getSpecialCharToAppend());
				sb.append(ConfMonitorConfiguration.getInstance().getAttributeName(monType, ""+attID));
				sb.append(ConfMonitorUtil.getSpecialCharToAppend());
				sb.append(",");
				queryContainsColumn = true;
			}
		}
   		sb.append("COLLECTIONTIME FROM ").append(ConfMonitorUtil.getInstance().getCurrentTabularTableName(monType, tableName));
   		// Child tables sit two levels below the monitor in AM_PARENTCHILDMAPPER, so the lookup
   		// joins the mapper to itself; other tables use direct children.
   		if(isChildTable){
   			sb.append(" WHERE RESOURCEID IN (SELECT p.CHILDID FROM AM_PARENTCHILDMAPPER p join AM_PARENTCHILDMAPPER p2 on p2.childid=p.parentid WHERE p2.PARENTID = ").append(resourceid+")");
   		}else{
   			sb.append(" WHERE RESOURCEID IN (SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID = ").append(resourceid+")");
   		}
   		// SQL Server has no LIMIT, so the latest-time subquery uses TOP 1 there and LIMIT 1
   		// elsewhere.
   		if(DBQueryUtil.isMssql()){
   			if (collectionTime != -1) {
				sb.append(" AND COLLECTIONTIME = ").append(collectionTime);
			} else {
	   			sb.append(" AND COLLECTIONTIME = (SELECT TOP 1 COLLECTIONTIME FROM ").append(ConfMonitorUtil.getInstance().getCurrentTabularTableName(monType, tableName));
	    		if(isChildTable){
	       			sb.append(" WHERE RESOURCEID IN (SELECT p.CHILDID FROM AM_PARENTCHILDMAPPER p join AM_PARENTCHILDMAPPER p2 on p2.childid=p.parentid WHERE p2.PARENTID = ").append(resourceid+")");
	       		}else{
	       			sb.append(" WHERE RESOURCEID IN (SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID = ").append(resourceid+")");
	       		}
	       		sb.append(" ORDER BY COLLECTIONTIME DESC)");
			}
   		}else{
			if (collectionTime != -1) {
				sb.append(" AND COLLECTIONTIME = ").append(collectionTime);
			} else {
	   			sb.append(" AND COLLECTIONTIME = (SELECT COLLECTIONTIME FROM ").append(ConfMonitorUtil.getInstance().getCurrentTabularTableName(monType, tableName));
	    		if(isChildTable){
	       			sb.append(" WHERE RESOURCEID IN (SELECT p.CHILDID FROM AM_PARENTCHILDMAPPER p join AM_PARENTCHILDMAPPER p2 on p2.childid=p.parentid WHERE p2.PARENTID = ").append(resourceid+")");
	       		}else{
	       			sb.append(" WHERE RESOURCEID IN (SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID = ").append(resourceid+")");
	       		}
	       		sb.append(" ORDER BY COLLECTIONTIME DESC LIMIT 1)");
			}
		}
   			
    	// Returning an empty string lets the caller skip tables whose columns were all filtered
    	// out.
    	if (!queryContainsColumn) {
    		sb = new StringBuffer();
    	}
    	return sb.toString();
    }
    
    private void executeQueryToGetRawValues(String monType,String query,ArrayList attrIds){
        ResultSet rs = null;
    	try{
    		AMLog.debug("getTabularRawValues : Query to execute : " + query);
	        rs = AMConnectionPool.executeQueryStmt(query);
			HashMap dataHandlingMap = ConfMonitorConfiguration.getInstance().getDatahandlingMap(monType);
			HashMap <String,Integer> expressionAloneAttributes = (HashMap<String,Integer>)dataHandlingMap.get("ExpressionAttributesAlone");
	        while (rs.next()) {
	        	for(Object attID : attrIds){
	        		if((configidList != null && !configidList.isEmpty() && configidList.contains(attID)) ||  (expressionAloneAttributes != null && expressionAloneAttributes.containsKey(attID) && expressionAloneAttributes.get(attID)==1)){
	        			//skip
	        		}else{
	        			StringBuffer key = new StringBuffer();
	        			// Tabular values are keyed as attributeId_childResourceId, unlike scalar
	        			// values which use the attribute id alone, so one attribute holds a value
	        			// per row.
	        			key.append(attID).append("_").append(rs.getString("RESOURCEID"));
		            	Properties props = new Properties();
		            	props.setProperty("value",""+rs.getDouble(ConfMonitorConfiguration.getInstance().getAttributeName(monType, ""+attID)));
		            	props.setProperty("collectiontime",""+rs.getLong("COLLECTIONTIME"));
		            	previousRawValues.put(key.toString(),props);
	        		}
	        	}
	        }
       	} catch (Exception exc) {
       		AMLog.debug("Excpetion in getting the attributes for the resource -->"+exc.getMessage());
       		exc.printStackTrace();
       		return;
       	} finally {
            AMConnectionPool.closeResultSet(rs);
       	}
    }
    
    public static HashMap parseAttributes(int resourceid,
	    ArrayList attributes, Properties p) {
    HashMap toreturn = new HashMap();
    String query = "select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.ATTRIBUTE,DISPLAYNAME,TYPE from AM_ATTRIBUTES, AM_Script_Resource_Attributes_Mapper where resourceid="
	    + resourceid
	    + "  and AM_Script_Resource_Attributes_Mapper.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID";
    ResultSet rs = null;
	try {
		rs = AMConnectionPool.executeQueryStmt(query);
		while (rs.next()) {
		    String att = rs.getString(2);
		    String type = rs.getString(4);
		    // Type codes 0, 8 and 6 map to numeric, 7 to float, and any other code to string.
		    if (type.equals("0") || type.equals("8") || type.equals("6")) {
			type = "numeric";
		    } else if (type.equals("7")) {
			type = "float";
		    } else {
			type = "string";
		    }
		    attributes.add(att);
		    toreturn.put(att, type);
		    // The properties map attribute name to attribute id, the reverse of the returned map's
		    // key use.
		    p.setProperty(rs.getString(2), rs.getString(1));
		}
	} catch (Exception exc) {
	    AMLog.debug("Excpetion in getting the attributes for the resource -->"
		    + resourceid);
	    exc.printStackTrace();
	    return toreturn;
	} finally {
	    AMConnectionPool.closeResultSet(rs);
	}
    return toreturn;
    }
        
    public static HashMap parseString(String output, char delimiter, 
	    String []attributes) {
    HashMap toreturn = new HashMap();
    
    StringTokenizer st = new StringTokenizer(output,"\n");
    int i = 0;
    while(st.hasMoreTokens()) {
	String nextString = st.nextToken();
	try {
	    StringTokenizer st1 = new StringTokenizer(nextString, 
		    String.valueOf(delimiter));
	    // Each line must hold a name and a type; a line with fewer tokens throws, is logged and
	    // skipped, and i is not advanced. Too many lines overflow the attributes array, which is
	    // caught the same way.
	    String att = st1.nextToken();
	    String type = st1.nextToken();
	    if( type == null || type.equals("null")) {
		type = "";
	    }
	    attributes[i++] = att;
	    toreturn.put(att, type);
	}
	catch (Exception exc) {
	    exc.printStackTrace();
	}
    }
    
    return toreturn;
    }
    
    public static int char_occurance(String arguements, char delimiter) 
    {
		int count = 0;
		// Blank or whitespace-only input returns -1 rather than 0, so a caller sizing an array as
		// count+1 gets a zero-length array.
		if(arguements.trim().equals("")) {
		    return -1;
		}
		if(delimiter != '\n') {
		    for(int j = 0; j < arguements.length(); j++) {
				if(arguements.charAt(j) == delimiter) {
				    count++;
				}
		    }
		} else {
		    for(int j = 0; j < arguements.length(); j++) {
				if(j == 0 ) {
				    if(arguements.charAt(j) == delimiter) {
					count++;
				    }
				  } else if(arguements.charAt(j) == delimiter && arguements.charAt(j-1) == delimiter) {
				      //do nothing
				  } else if(arguements.charAt(j) == delimiter) {
				      count++;
				 }
			       
		    }
		}
		
		return count;
    }
    public ArrayList parseArg(String s)
    {
    	// A trailing space forces the last token to be flushed by the space branch, so no separate
    	// end-of-string step is needed.
    	s = s + " ";
    	int length = s.length();
    	// odd is true outside quotes; each double quote toggles it, and spaces inside quotes are
    	// kept in the token. Quote characters stay in the token. Example: a "b c" gives [a, "b
    	// c"].
    	boolean odd = true;
    	String temp = "";
    	ArrayList list = new ArrayList();
    	for(int i = 0 ; i < length ; i++){
    	char c = s.charAt(i);
    		if(c != ' ' && c != '"'){
    			temp = temp + c;
    			continue;
    		}
    		else if(c == ' '){
    			if(odd)
    			{
    				// Consecutive spaces outside quotes add empty strings to the list, since temp
    				// is added even when empty.
    				list.add(temp.trim());
    				temp = "";
    			}
    			else
    				temp = temp + c;
    		}
    		else if(c == '"'){
    			temp = temp + c;
    			odd = !odd;
    		}
    	}
    	AMLog.debug("Args List "+ list);
    	return list;
    }
    public static String[] parseArguements(String arguements, char delimiter) 
    {		
		String ret_arr[] = null;
		int i = 0;
		if(arguements == null || arguements.equals("")) {
		    return null;
		}
		// The array is sized from the delimiter count plus one, but StringTokenizer skips empty
		// tokens, so trailing slots stay null when delimiters repeat or sit at the ends. Example:
		// "a,,b" with ',' gives a length-3 array holding "a", "b", null.
		int delim_count = char_occurance(arguements, delimiter);
		ret_arr = new String[delim_count+1];
		StringTokenizer st = new StringTokenizer(arguements, 
			String.valueOf(delimiter));
		while(st.hasMoreTokens()) {
		    ret_arr[i++] = st.nextToken();
		}
		return ret_arr;
    }
    
    private void associateVMforVC(int esxID ,int vmID) {
	
	
    	// Only parents of group types 1009 or 1010 count; ordering by type makes the lowest type
    	// the parent chosen.
    	String upperParentQuery = "select HAID,GROUPTYPE from AM_HOLISTICAPPLICATION,AM_PARENTCHILDMAPPER where CHILDID="
		+ esxID + " and PARENTID=HAID and GROUPTYPE in (1009,1010) order by GROUPTYPE" ;
    	ResultSet parentRs = null;
    	ResultSet childRs = null;
    	try {
	
		boolean isDiscoveredThroughVC = false;
		
		
		String haid = "";
		
		String[] resources = new String[1];
		parentRs = AMConnectionPool.executeQueryStmt(upperParentQuery);
		if (parentRs.next()) {
		
			haid = parentRs.getString("HAID");
			resources[0] = String.valueOf(vmID);
			isDiscoveredThroughVC = true;
		}
		else {
		
			AMLog.logDiscoveryInfo("no result" );
		}
	
		if(isDiscoveredThroughVC){
			
			String crossCheckQuery = "select * from AM_PARENTCHILDMAPPER where CHILDID="+vmID+"  and PARENTID= "+Long.parseLong(haid);
	 		childRs = AMConnectionPool.executeQueryStmt(crossCheckQuery);
	 		// The VM is associated only when no mapping to that parent exists yet, so repeated
	 		// calls add no duplicates.
	 		if(!childRs.next()){
	 			AMLog.debug("AMScriptDataCollector : associateVMforVC : ASSOCIATING PARENT AS "+haid+" FOR "+vmID);
	 			updateManagedApplicationResources(haid, "xyz",resources, new Vector());
	 		}
	 	}
	
    	} catch (Exception ee) {
	
		ee.printStackTrace();
    	} finally {
		AMConnectionPool.closeResultSet(parentRs);
		AMConnectionPool.closeResultSet(childRs);
    	}
    }

	
	
	public int updateManagedApplicationResources(String applicationname ,
		String displayname,  String[] resourcesArg, Vector vect)
		throws SQLException {
		
		try {
			Vector resources = new Vector();
			// Duplicate resource ids are dropped while keeping first-seen order, so each child is
			// mapped once.
			for (int i = 0; resourcesArg != null && i < resourcesArg.length; i++) {
				if(!resources.contains(resourcesArg[i])){
					resources.add(resourcesArg[i]);	
				}
			}
			
			String query="";

			for (int i = 0; i < resources.size(); i++) {
				String resource = (String) resources.get(i);
				
				long id = DBUtil.insertParentChildMapper(
								Integer.parseInt(applicationname),
								Integer.parseInt(resource));

				// When a vector is given, the matching insert statement is recorded in it
				// alongside the database insert.
				if (vect != null) {

					query = "insert into AM_PARENTCHILDMAPPER (RELATIONSHIPID,PARENTID,CHILDID) values( "
					+ id
					+ ","
					+ applicationname
					+ "," + resource + " )";
					vect.add(query);
				}
			
			}

			AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
			for (int i = 0; i < resources.size(); i++) {
				adder.addDependentAttributes(Integer
						.parseInt(applicationname), Integer
						.parseInt((String) resources.get(i)));
			}

			// re-apply RCA for the application after the new associations
			new AMRCAnalyser().applyRCA(Integer.parseInt(applicationname),17,System.currentTimeMillis(),true,true,1);
			// RCA is applied for two attribute codes, 17 and 18, with differing flags; the order
			// matches the call above.
			new AMRCAnalyser().applyRCA(Integer.parseInt(applicationname),18,System.currentTimeMillis(),true,false,2);

			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			
			vect = null;
			// -404 signals failure and 1 signals success; mappings inserted before the failure
			// stay in place.
			return -404;
		}
	}


}
