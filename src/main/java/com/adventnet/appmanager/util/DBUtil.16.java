package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.actions.api.v3.constants.ActionsConstants;
import com.me.apm.fault.actions.util.ActionsUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DBUtil {

	
	public static void validateResourceID(String resIDs,List<String> validIds,List<String> invalidIds){
		// This splits on a comma plus any commas or whitespace after it, and on whitespace just
		// before it. For example, "5 ,, 7," gives ["5","7"]; trailing empty pieces are dropped by
		// split.
		String[] resIdArr = resIDs.split("\\s*,[,\\s]*");
		ResultSet rs=null;
 		StringBuffer trimResId = new StringBuffer();
 		String resId = "";
		for(String s : resIdArr){
			try {
				// Every id that parses is first recorded as invalid. It is moved out of invalidIds
				// only when the query below returns it, so ids that parse but are not found stay
				// invalid.
				s = AMSecurityUtil.parseLongtoStr(s);
				invalidIds.add(s);
				trimResId.append(s).append(",");
			} catch (Exception e) {
				// An id that fails to parse is kept in invalidIds in its original form.
				invalidIds.add(s);
			}	
		}
		// When no id parsed, no query runs and validIds is left unchanged.
		if(trimResId.length() > 0) {
			resId = trimResId.substring(0, (trimResId.length()-1));
			// Templates, DUMMY objects and ids of 10 or below never count as valid.
			String query = "Select RESOURCEID from AM_ManagedObject where TYPE not like '%TEMPLATE%' and RESOURCEID>10 and TYPE not like 'DUMMY' and RESOURCEID in ("+resId+")";
			try{
				rs = AMConnectionPool.executeQueryStmt(query);
				while(rs.next()){
					validIds.add(rs.getString(1));
					invalidIds.remove(rs.getString(1));
				}
			}catch(SQLException e){
				e.printStackTrace();
				AMLog.debug("DBUtil: Error while validateResourceID : Error Msg "+e.getMessage());
			}finally
	   		{
	   			AMConnectionPool.closeResultSet(rs);
	   		}
		}
}
	/**
	 * This returns false both when no row matches and when the query fails.
	 */
	public static boolean isValidThresholdID(long thresholdId){
	    String query = "Select ID from AM_THRESHOLDCONFIG where ID="+thresholdId;
	    boolean toReturn = false;
	    ResultSet rs = null;
	    try{
	        rs = AMConnectionPool.executeQueryStmt(query);
	        if(rs.next()){
	            toReturn = true;
	        }else{
	            toReturn = false;
	        }
	    }catch(Exception e){
	        e.printStackTrace();
	        AMLog.debug("Exception in isValidThresholdID:"+e.getMessage());
	        return toReturn = false;
	    }finally{
			   if(rs !=null){
			    AMConnectionPool.closeResultSet(rs);
				}
		}
	    return toReturn;
	}
	public static boolean dropColumns(String tableName,String[] columnNames)
	{
		// Nothing to drop counts as success.
		if(tableName==null || columnNames ==null || columnNames.length<1){
			return true;
		}
		try{
			// All columns go into one ALTER TABLE, with a separator per database. PostgreSQL gives
			// "DROP COLUMN a, DROP COLUMN b", MySQL gives "DROP a, DROP b" and SQL Server gives
			// "DROP COLUMN a,b".
			StringBuilder dropQuery = new StringBuilder("ALTER TABLE ").append(tableName);
			String dropKey = "";
	   		if(DBQueryUtil.isPgsql() ){
	   			dropQuery.append(" DROP COLUMN " + DBQueryUtil.escapeColumn(columnNames[0]));
				dropKey = ", DROP COLUMN ";
	   		}else if(DBQueryUtil.isMysql()){
	   			dropQuery.append(" DROP " + DBQueryUtil.escapeColumn(columnNames[0]));
				dropKey = ", DROP ";
	   		}else if(DBQueryUtil.isMssql()){
	   			dropQuery.append(" DROP COLUMN " + DBQueryUtil.escapeColumn(columnNames[0]));
				dropKey = ",";
				// SQL Server will not drop a column that still has a default constraint, so those
				// constraints are dropped first. Their result is not checked.
				dropDefaultConstraints(tableName, columnNames);
	   		}
	   		for(int i=1;i<columnNames.length;i++){
				dropQuery.append(dropKey).append(DBQueryUtil.escapeColumn(columnNames[i]));
	   		}
	   		AMConnectionPool.executeUpdateStmt(dropQuery.toString());
		} catch(Exception e){
			AMLog.debug("DBUtil.dropColumns() | Exception occured while dropping the columns for the table : " + tableName + " : " + e.getMessage());
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static boolean dropDefaultConstraints(String tableName, String[] columnNames)
	{
		try{
			StringBuilder constraints = new StringBuilder("");
			String[] constraintNames = getDefaultConstraintsForMultipleColumns_MSSQL(tableName, columnNames);
			for(String constraintName : constraintNames){
				// Null slots from the lookup array are skipped. If none remain, no statement runs
				// and the method returns true.
				if(constraintName != null && !"".equals(constraintName)){
					constraints.append(AMSecurityUtil.matchTableNamePattern(constraintName).trim()).append(",");
				}
			}
			if(constraints.length() > 0){
				StringBuilder dropConstraintsQry = new StringBuilder("ALTER TABLE ");
				dropConstraintsQry.append(AMSecurityUtil.matchTableNamePattern(tableName)).append(" DROP CONSTRAINT ");
				dropConstraintsQry.append(constraints.substring(0, (constraints.length()-1)));
				AMConnectionPool.executeUpdateStmt(dropConstraintsQry.toString());
			}
		} catch(Exception e){
			AMLog.debug("DBUtil.dropConstraints() | Exception occured while dropping the default constraints for the table : " + tableName + " : " + e.getMessage());
			e.printStackTrace();
			return false;
		}
		return true;
	}

    public static boolean dropColumn(String tableName,String columnName)
    {
            boolean toReturn = false;
            // A column that is not present counts as already dropped and returns true.
            if(isColumnExists(tableName, columnName)){
                    try{
                    	if(DBQueryUtil.isMssql()){
                	    		/****Droping Constraint****/
                    			String constraintName = null;
                            	constraintName = getDefaultConstraint_MSSQL(columnName, tableName);
                            	constraintName = AMSecurityUtil.matchColumnNamesPattern(constraintName);
                            	// A null or empty name means the column has no default constraint
                            	// to drop first.
                            	if(constraintName != null && !"".equals(constraintName)){
                    	    	AMConnectionPool.executeUpdateStmt("ALTER TABLE "+tableName+" DROP CONSTRAINT "+constraintName.trim());
                        		AMLog.debug("DBUtil.dropColumn() | Droped "+constraintName+" constraint for the "+columnName+" column of "+tableName+" table successfully");
                    	    	}
                    	}
                    	AMConnectionPool.executeUpdateStmt("ALTER TABLE "+tableName+" DROP COLUMN "+columnName);
                    	AMLog.debug("DBUtil.dropColumn() | Droped "+columnName+" column from "+tableName+" table successfully");
                    	toReturn = true;
            		}catch(Exception e){
            			AMLog.debug("DBUtil.dropColumn() | Droping "+columnName+" column from "+tableName+" table. Exception occured : "+e.getMessage());
            			toReturn = false;
            			e.printStackTrace();
            		}
            }else{
            	AMLog.debug("DBUtil.dropColumn() | "+columnName+" column is not found in "+tableName+" table. So skipping the drop column snippet and returning simply true");
        		toReturn = true;
            }
            return toReturn;
    }
    
    public static String getDefaultConstraint_MSSQL(String columnName, String tableName) {
     	PreparedStatement ps = null;
     	ResultSet rs = null;
     	String constraintName =	null;
     	try{
     		ps = AMConnectionPool.getPreparedStatement("select name from sys.default_constraints where parent_object_id = " +
             "OBJECT_ID(?) AND COL_NAME (PARENT_OBJECT_ID, PARENT_COLUMN_ID)=?");
     		ps.setString(1, tableName);
     		ps.setString(2, columnName);
     		rs = AMConnectionPool.executeQuery(ps);
     		// Only the first matching name is used. The result is null when there is none or the
     		// lookup fails.
     		if(rs.next()){
     			constraintName = rs.getString("name");
     		}
     	}catch(Exception e){
     		AMLog.debug("DBUtil.getDefaultConstraint() | Getting default constraint for "+columnName+" column. Exception occured : "+e.getMessage());
     		e.printStackTrace();
     	}finally {
     		AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
     	}
     	return constraintName;
	}
    
    public static String[] getDefaultConstraintsForMultipleColumns_MSSQL(String tableName, String[] columnNames) {
     	PreparedStatement ps = null;
     	ResultSet rs = null;
     	int numberOfColumns = columnNames.length;
     	// Only the first 250 column names are looked up; any later columns get no constraint
     	// lookup.
     	if(numberOfColumns > 250){
     		numberOfColumns = 250;
     	}
     	// Slots beyond the number of rows found stay null, and on an error the whole array is
     	// nulls. Names follow row order, not the order of columnNames.
     	String[] constraints = new String[numberOfColumns];
     	try{
	     	String constraintNameQuery = "select name from sys.default_constraints where parent_object_id = " +
	        	"OBJECT_ID('"+AMSecurityUtil.matchTableNamePattern(tableName)+"') AND COL_NAME (PARENT_OBJECT_ID, PARENT_COLUMN_ID) "+DBQueryUtil.getInPreparedStmt(numberOfColumns);
	     	ps = AMConnectionPool.getPreparedStatement(constraintNameQuery);
	     	// The placeholders added by getInPreparedStmt are bound in order from columnNames.
	     	for(int i=0;i<numberOfColumns;i++){
	     		ps.setString((i+1), columnNames[i]);
	     	}
	     	rs = AMConnectionPool.executeQuery(ps);
	     	int k = 0;
	     	while(rs.next() && k < numberOfColumns){
	     		constraints[k++]= rs.getString("name");
	     	}
     	}catch(Exception e){
     		e.printStackTrace();
     	}finally {
     		AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
     	}
     	return constraints;
	}
    
    
    /**
     * This returns false both when no row matches and when the query fails.
     */
    public static boolean validateBusinessId(long id){
	    ResultSet rs = null;
	    boolean toReturn = false;
	    try{
	        rs = AMConnectionPool.executeQueryStmt("SELECT ID FROM AM_BUSINESSHOURSDETAILS WHERE ID="+id);
	        if(rs.next()){
	            toReturn = true;
	        }
	    }catch(Exception e){
                e.printStackTrace();
	    }finally{
			   AMConnectionPool.closeResultSet(rs);
		}
	    return toReturn;
	}
	public static void filterResourceIdsByGroup(List<String> resIds,List<String> filteredIds, String resourceGroup){
	    // With an empty list, no query runs and filteredIds is left unchanged.
	    if(!resIds.isEmpty()){
	   	// List.toString() gives "[1, 2]", and stripping the brackets leaves "1, 2" for
	   	// splitAndParseAsLong.
	   	String resourceIds = resIds.toString();
	   	resourceIds = resourceIds.substring(1,resourceIds.length()-1);
	    	PreparedStatement ps = null;
	    	ResultSet rs = null;
	    	try{
	    		String query = "SELECT RESOURCEID FROM AM_ManagedObject,AM_ManagedResourceType WHERE AM_ManagedResourceType.RESOURCEGROUP = ? AND AM_ManagedObject.TYPE = AM_ManagedResourceType.RESOURCETYPE AND AM_ManagedObject.RESOURCEID IN ("+AMSecurityUtil.splitAndParseAsLong(resourceIds, ",", false)+")";
	    		ps = AMConnectionPool.getPreparedStatement(query);
	    		ps.setString(1, resourceGroup);
	    		rs = AMConnectionPool.executeQuery(ps);
	    		while(rs.next()){
	    			filteredIds.add(rs.getString("RESOURCEID"));
	    		}
	    	}catch(Exception e){
	    		AMLog.debug("Exception in filterResourceIdsByGroup method : "+e.getMessage());
	    		e.printStackTrace();
	    	}finally{
				AMConnectionPool.closeResultSet(rs);
				AMConnectionPool.closePreparedStatement(ps);
	    	}
	    }
	}
	public static String getResourceGroup(long resId){
	    ResultSet rs = null;
	    // An empty string is returned when the resource is not found or the query fails.
	    String toReturn = "";
	    try{
	    	String query = "SELECT RESOURCEGROUP FROM AM_ManagedResourceType,AM_ManagedObject WHERE AM_ManagedObject.TYPE = AM_ManagedResourceType.RESOURCETYPE AND AM_ManagedObject.RESOURCEID = "+resId;
	    	rs = AMConnectionPool.executeQueryStmt(query);
	    	if(rs.next()){
	    		toReturn = rs.getString("RESOURCEGROUP");
	    	}
	    }catch(Exception e){
	    	AMLog.debug("Exception in getResourceGroup method : "+e.getMessage());
	    	e.printStackTrace();
	    }finally{
			AMConnectionPool.closeResultSet(rs);
		}
	    return toReturn;
	}

	/**
	 * Returns the number of EUM agents whose ID is above the distributed start resource ID.
	 * @return the EUM agent count.
	 */
	public static int getTotalEUMAgentCount(){
		ResultSet rs = null;
		int rbmagentcount = 0;
		try{
			// Only agents whose AGENTID is above the distributed start resource id are counted.
			// The count is 0 on an error.
			rs = AMConnectionPool.executeQueryStmt("select count(*) from AM_RBMAGENTDATA where AGENTID>"+AMSecurityUtil.parseLong(EnterpriseUtil.getDistributedStartResourceId()));
			if(rs.next()){
				rbmagentcount = rs.getInt(1);
			}
		}catch(Exception e){
			AMLog.debug("DBUtil.getTotalEUMAgentCount | Exception while fetching the count of EUMAgents. Exception="+e.getMessage());
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		return rbmagentcount;
	}
	
    public static void updateARGSColumnValue(final String monitorType,final String columnToBeUpdated,final String valueToBeUpdated,final String globalKey){
    	// This is a one-time guard. The flag is set after the append, or when no monitors of this
    	// type exist, so the concat is not applied twice. On an exception, or when the type id is
    	// -1, the flag stays unset and the next call tries again.
    	if(getGlobalConfigValueasBoolean(globalKey))
    		return;
    	AMLog.debug("Inside updateARGSColumnValue()::Key="+globalKey+";;valueToBeUpdated="+valueToBeUpdated+";;monitorType="+monitorType+";;column="+columnToBeUpdated);
    	String updateQuery = null;
    	try {
			List<HashMap> listOfExistingMOs = DBUtil.getAllMOs(monitorType);
			if(listOfExistingMOs != null && !listOfExistingMOs.isEmpty()){
				AMLog.debug("Inside updateARGSColumnValue():: MOs are present for Monitor type="+monitorType);
				int typeID = Integer.parseInt(Constants.getTypeId(monitorType));
				if(typeID !=-1){
					// This appends ",value" to the column in every row of the type's ARGS table.
					// For example, "a,b" becomes "a,b,v".
					updateQuery = "UPDATE AM_ARGS_"+typeID+" SET " + DBQueryUtil.escapeDBColumn(columnToBeUpdated) + " = concat(" + DBQueryUtil.escapeDBColumn(columnToBeUpdated) + ", '," + valueToBeUpdated + "')";
					AMConnectionPool.executeUpdateStmt(updateQuery);
					insertIntoGlobalConfig(globalKey,"true");
				}
			}else{
				AMLog.debug("Inside updateARGSColumnValue():: No existing MOs for Monitor type="+monitorType);
				insertIntoGlobalConfig(globalKey,"true");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("DBUtil::updateARGSColumnValue()::Exception occurred="+e.getMessage()+"UpdateQuery="+updateQuery+"::Key="+globalKey);
		}
    }
    
    public static void updateARGSColumnValue(final String monitorType,final String columnToBeUpdated,final String valueToBeUpdated,final long resourceid, final boolean encryptData){
    	String updateQuery = null;
    	int typeID =-1;
    	PreparedStatement ps = null;
    	try {
			typeID = Integer.parseInt(Constants.getTypeId(monitorType));
			if(typeID !=-1){
				if(encryptData){
					// With encryptData, the placeholder is wrapped by DBQueryUtil.encode, so the
					// bound value goes through that expression. Only the row for resourceid
					// changes.
					updateQuery = "UPDATE AM_ARGS_"+typeID+" SET " + DBQueryUtil.escapeDBColumn(columnToBeUpdated) + " = "+DBQueryUtil.encode("?")+" WHERE RESOURCEID = ?";
				}else{
					updateQuery = "UPDATE AM_ARGS_"+typeID+" SET " + DBQueryUtil.escapeDBColumn(columnToBeUpdated) + " = ? WHERE RESOURCEID = ?";
				}
				ps = AMConnectionPool.getPreparedStatement(updateQuery);
				ps.setString(1, valueToBeUpdated);
				ps.setLong(2, resourceid);
				AMConnectionPool.executeUpdateStmt(ps);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("DBUtil :: updateARGSColumnValue() :: Exception occurred="+e.getMessage()+" :: UpdateQuery="+updateQuery);
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
    }
    
    public static String getChildMonitorHealthId(String parentMonitorType){
    	StringBuffer childHealthId = new StringBuffer();
    	ResultSet rs = null;
    	PreparedStatement ps = null;
    	Map<String, List<Integer>> preConfChildHealthIdMap = new HashMap<String, List<Integer>>();
    	preConfChildHealthIdMap.put("WEBLOGIC-server", Arrays.asList(251, 6102));
        preConfChildHealthIdMap.put("WLS-Cluster", Arrays.asList(218, 6102));
        
        Map<String, List<Integer>> noConfChildHealthIdMap = new HashMap<String, List<Integer>>();
    	noConfChildHealthIdMap.put("APM-Insight-Application", Arrays.asList(20006));
    	
    	try{
    		ps = AMConnectionPool.getConnection().prepareStatement("select AM_ATTRIBUTES.ATTRIBUTEID from AM_ATTRIBUTES, AM_MONITOR_TYPES where AM_ATTRIBUTES.resourcetype=AM_MONITOR_TYPES.TYPENAME and AM_MONITOR_TYPES.PARENTTYPE=? AND AM_ATTRIBUTES.ATTRIBUTE='Health'");
    		ps.setString(1, parentMonitorType);
    		rs = ps.executeQuery();
    		// count stays 1 until something is appended; it only decides whether a separating
    		// comma is needed.
    		int count=1;
    		while(rs.next()){
    			if (count>1) {
    				childHealthId=childHealthId.append(",");
    			}
    			childHealthId=childHealthId.append(rs.getLong(1));
    			count++;
    		}
    		if(preConfChildHealthIdMap.containsKey(parentMonitorType)){
    			if (count>1) {
    				childHealthId.append(",");
    			}
    			// List.toString() gives "[218, 6102]", so stripping the brackets leaves ", "
    			// between the fixed ids. For example, child ids 101 and 102 under WLS-Cluster give
    			// "101,102,218, 6102".
    			childHealthId=childHealthId.append(preConfChildHealthIdMap.get(parentMonitorType).toString().substring(1,preConfChildHealthIdMap.get(parentMonitorType).toString().length()-1));
    			count++;
    		}else if(noConfChildHealthIdMap.containsKey(parentMonitorType)){
    			if (count>1) {
    				childHealthId.append(",");
    			}
    			childHealthId=childHealthId.append(noConfChildHealthIdMap.get(parentMonitorType).toString().substring(1,noConfChildHealthIdMap.get(parentMonitorType).toString().length()-1));
    			count++;
    		}
    		// Nothing was appended, so "0" is returned and the result is never an empty string.
    		if (count==1) {
    			childHealthId.append("0");
    		}
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}finally{
    		AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
    	}
    	return childHealthId.toString();
    }
    
    /**
     * This returns null when no threshold has this id or the query fails.
     */
    public static String returnThresholdName(long thresholdID){
    	String name = null;
   	    PreparedStatement ps = null;
	    ResultSet rs = null;
	    try{
	        ps = AMConnectionPool.getPreparedStatement("SELECT NAME FROM AM_THRESHOLDCONFIG WHERE ID=?");
	        ps.setLong(1, thresholdID);
	        rs = ps.executeQuery();
	        if(rs.next()){
	            name = rs.getString("NAME");
	        }
	    }catch(Exception e){
	    	AMLog.debug("AdminActions : returnThresholdName => Exception occurred while getting threshold name for ID =>"+thresholdID);
	        e.printStackTrace();
	    }finally{
			   AMConnectionPool.closeResultSet(rs);
			   AMConnectionPool.closePreparedStatement(ps);
		}
	    return name;
    }
    /**
     * This returns null when no anomaly profile has this id or the query fails.
     */
    public static String returnAnomalyName(long anomalyID){
    	String name = null;
   	    PreparedStatement ps = null;
	    ResultSet rs = null;
	    try{
	        ps = AMConnectionPool.getPreparedStatement("SELECT NAME FROM AM_ANOMALYDETECTIONDETAILS WHERE ID=?");
	        ps.setLong(1, anomalyID);
	        rs = ps.executeQuery();
	        if(rs.next()){
	            name = rs.getString("NAME");
	        }
	    }catch(Exception e){
	    	AMLog.debug("AdminActions : returnAnomalyName => Exception occurred while getting threshold name for ID =>"+anomalyID);
	        e.printStackTrace();
	    }finally{
			   AMConnectionPool.closeResultSet(rs);
			   AMConnectionPool.closePreparedStatement(ps);
		}
	    return name;
	}
    
    
     /**
      * Each row is a list with one entry per column. The caller keeps ownership of prpdStmt; only
      * the result set is closed here. On an error, the rows read so far are returned.
      */
     public static ArrayList getRows(PreparedStatement prpdStmt) {
		ResultSet set=null;
		ArrayList toReturn = new ArrayList();
		try{
			set = prpdStmt.executeQuery();
			ResultSetMetaData metadata = set.getMetaData();
			int columncount = metadata.getColumnCount();
			while(set.next()) {
				ArrayList row = new ArrayList(columncount);
				for(int i=1;i<=columncount;i++)
				{
					int columnType = metadata.getColumnType(i);
					String columnTypeName = metadata.getColumnTypeName(i);
					String name = "";
					// FLOAT and DOUBLE are read through getFloat, so doubles lose precision. SQL
					// NULL becomes "-" here, while other column types keep null.
					if(columnType == Types.FLOAT || columnType == Types.DOUBLE ) {
						name = "" + set.getFloat(i);
						if(set.wasNull()) {
							name = "-";
						}
					}
					else if(DBQueryUtil.isPgsql() && "bytea".equals(columnTypeName) && set.getObject(i) != null){
						// PostgreSQL bytea is decoded with the platform default charset.
						name = new String(set.getBytes(i));
					}
					else{
						name = set.getString(i);
					}
					row.add(name);
				}
				toReturn.add(row);
			}
			
		}catch(Exception exp){
                        exp.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(set);
		}
		return toReturn;
	}
	/** This method will lists all the profiles from Database.
	 * Primarily used for Action Profile to retrieve the profile details
	 * from the Database.
	 * @param value  - Value which you want to set as value for option 
	 * @param text  - Value which you want to set as value for text field in the option
	 * @param tableName - table name from which the value should be fetched.
	 * @param distinct - if true, only the distinct values of the value column are selected and shown.
	 * @return the option tags as an HTML string.
	 */
	public static String getOptions(final String value, final String text,
	        final String tableName, final boolean distinct,
	        final String condition, String ... args) {
        final StringBuffer sbf = new StringBuffer();
        ArrayList list = null;
        PreparedStatement ps = null;
        int actionTypeIndex=0;

	    try {
	        final String query;
	        if (distinct) {
	            query="SELECT distinct(" + value + ") FROM " + tableName;
	        } else {
	            query="SELECT " + value + "," + text + " FROM " + tableName+" "
	                    + condition;
	        }
	        ps = AMConnectionPool.getPreparedStatement(query);
	        // args are bound in order to the ? placeholders in condition.
	        if(args != null && args.length>0){
	            for(int n=0; n<args.length; n++){
	                ps.setString((n+1), args[n]);
	            }
	        }
	        String[] textSelector= text.split(",");
	        // Row column 0 is the value column, so the TYPE column's row index is its position in
	        // text plus one. For example, text "NAME,AM_ACTIONPROFILE.TYPE" gives index 2.
	        for( int i=0;i<textSelector.length;i++){
	        	if( textSelector[i].trim().equals("AM_ACTIONPROFILE.TYPE")){
	        		actionTypeIndex = i+1;
	        	}
	        }
	        list = getRows(ps);

	        
	        for (int i = 0; i < list.size(); i++) {
	            final ArrayList row = (ArrayList) list.get(i);
	            // A missing or null type gives -1, which becomes the class "general". A
	            // non-numeric type throws and ends the loop, and the options built so far are
	            // still returned.
	            int actionType = (row.size() > actionTypeIndex)?(row.get(actionTypeIndex)!=null)?(int)Integer.parseInt((String)row.get(actionTypeIndex)):-1:-1;
	            String actionTypeName = ActionsConstants.ActionType.getActionTypeName(actionType);
	            if(actionType!=-1){
	            	// For type 29, when row[0] is a numeric profile id accepted by
	            	// ActionsUtil.isCITHelpDeskProfile, the class uses the ticket action name
	            	// instead.
	            	if(actionTypeIndex>0 && actionType==29 && isValidProfileId(row.get(0)) && ActionsUtil.isCITHelpDeskProfile(Long.parseLong((String)row.get(0)))){
	            		actionTypeName = ActionsConstants.ActionType.TICKET_ACTION.getName();
	            	}
	            	actionTypeName = AMSecurityUtil.encodeHTML(FormatUtil.getString(actionTypeName));
	            }else{
	            	actionTypeName = "general";
	            }
	            sbf.append("<option value='").append(AMSecurityUtil.encodeHTMLAttribute((String) row.get(0))).append("' ")
	            .append("class='").append(actionTypeName).append("'>");
	            if (distinct) {
	                sbf.append(AMSecurityUtil.encodeHTML((String) row.get(0)));
	            } else {
	                sbf.append(AMSecurityUtil.encodeHTML((String) row.get(1)));
	            }
	            sbf.append("</option>");
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }finally{
	        AMConnectionPool.closePreparedStatement(ps);
	    }
	    return sbf.toString();
	}

	/**
	 * This guards the Long.parseLong above, so a non-string or non-numeric id yields false instead
	 * of throwing.
	 */
	private static boolean isValidProfileId(Object value) {
		if( !(value instanceof String) ){
			return false;
		}
		try{
			Long.parseLong((String) value);
		}catch(NumberFormatException e){
			return false;
		}
		return true;
	}
	
}
