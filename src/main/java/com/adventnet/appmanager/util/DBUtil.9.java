package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import java.sql.BatchUpdateException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Database lookup and update helpers for monitors, monitor groups, attributes and resource identifiers.
 */
public final class DBUtil {

	public static Hashtable<String, JSONArray> getMonitorsInAdminMG(String haid, String masRange) {
		
		
		String masConditionQuery = "";
		
		if (masRange != null) {
			masRange = AMSecurityUtil.parseLongtoStr(masRange, false);
			// With masRange given, the upper bound is masRange's text followed by
			// EnterpriseUtil.RANGE's text, joined as strings rather than added. The lower bound in
			// the main query is then masRange itself. Without masRange, the lower bound is RANGE
			// and there is no upper bound.
			masConditionQuery = " AND CHILDID < "+masRange+EnterpriseUtil.RANGE;
		}
		else {
			masRange = ""+EnterpriseUtil.RANGE;
		}
		
		
		Hashtable<String,JSONArray> table = new Hashtable<>();
    	String query="SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID='"+AMSecurityUtil.parseLong(haid, false)+"' AND CHILDID>"+masRange+masConditionQuery;
    	ResultSet rs = null;
    	try {
    		rs = AMConnectionPool.executeQueryStmt(query);
    		// Groups the child ids by managed server index, keyed by that index as a string. On an
    		// SQLException the ids read so far are returned.
    		while(rs.next()) {
    			String resourceID = rs.getString(1);
    			// A CHILDID outside int range makes Integer.parseInt throw NumberFormatException.
    			// Only SQLException is caught, so that exception leaves the method after the
    			// finally block.
    			String masId = ""+EnterpriseUtil.getManagedServerIndex(Integer.parseInt(resourceID));
    			JSONArray jsArr = table.get(masId);
    			if (jsArr != null){
    				jsArr.put(resourceID);
    				continue;
    			}
    			jsArr = new JSONArray();
    			jsArr.put(resourceID);
    			table.put(masId, jsArr);
    		}
    		
    	}
    	catch(SQLException e){
    		AMLog.debug("[ClassName:DBUtil, MethodName:getMonitorsInAdminMG()] Error while getting the monitors associated to the monitor group with id:"+haid+" \nError Message:"+e.getMessage());
    		e.printStackTrace();
    	}
    	finally {
    		try{
    			if(rs != null) {
    				rs.close();
    			}
    			
    		}catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	
    	return table;
    	
	}
	
	public static void addMonitorsAssociatedToAdminMGForDependency(String mgResourceID, JSONArray resourceList, boolean checkDependency){
		// Stored as 1 or 0 in CHECKDEPENDENCY.
		int checkDependencyVal = checkDependency == true ? 1 : 0;
		PreparedStatement ps = null;
		int resLen = resourceList != null ? resourceList.length() : 0;
		if(resourceList != null && resLen > 0){
	        try {
	        	
	        	String query =  "insert into AM_ADMINMONITORGROUP_ASSOCIATED_MONITOR_DETAILS(RESOURCEID,MG_RESOURCEID,CHECKDEPENDENCY) values (?,?,?)";
	        	ps = AMConnectionPool.getPreparedStatement(query);
	        	for(int i=0;i<resLen;i++){
		        	// Per-row try: an id that fails to parse is logged and left out of the batch,
		        	// and the remaining ids are still inserted.
		        	try {
		        		ps.setLong(1, Long.parseLong(resourceList.getString(i)));
		        		ps.setLong(2,Long.parseLong(mgResourceID));
		        		ps.setInt(3, checkDependencyVal);
		        		ps.addBatch();
		        	}
		        	catch(Exception e){
		        		AMLog.debug("[addMonitorsAssociatedToAdminMGForDependency]Error while creating an insert statement for values : "+resourceList.getString(i)+","+ mgResourceID);
		        		e.printStackTrace();
		        	}
	        	}
	        	ps.executeBatch();
	        	ps.clearBatch();
	        }
	  		catch(SQLException e) {
	  			// Matched on the exception message text, case-sensitive. Only a
	  			// BatchUpdateException carrying that text is passed over without a stack trace.
	  			if(e instanceof BatchUpdateException && e.getMessage().indexOf("Duplicate key") != -1){
	  				// already associated entries are ignored
	  			}
	  			else {
	  				e.printStackTrace();
	  			}
	  		}
	        catch(JSONException jsex){
	        	jsex.printStackTrace();
	        }
	        catch(Exception e){
	        	e.printStackTrace();
	        }
	        finally{
	        	// Closed whether or not the batch ran. A null or empty list inserts nothing.
	        	AMConnectionPool.closePreparedStatement(ps);
	        }
		}
	}
	
    public static void deleteMonitorsAssociatedToAdminMGForDependency(JSONArray resourceList){
    	// Unlike the two-argument overload, this removes the rows for these resources under every
    	// monitor group.
    	String query="DELETE FROM AM_ADMINMONITORGROUP_ASSOCIATED_MONITOR_DETAILS WHERE RESOURCEID IN (";
    	StringBuffer buff = new StringBuffer();
    	int resLen = resourceList != null ? resourceList.length() : 0;
    	int i = 0;
		if (resourceList != null && resLen > 0) {
			try {
				// Each id is written as AMSecurityUtil.parseLongtoStr returns it, with a comma
				// after every id but the last, so three ids give "IN (a,b,c)".
				buff.append(query);
				for (i = 0; resourceList.length() > i; i++) {
					buff.append(AMSecurityUtil.parseLongtoStr(resourceList.getString(i)));
					if (i >= 0 && i != resLen - 1) {
						buff.append(",");
					}
				}
				if (resLen == i) {
					buff.append(")");
				}
				AMConnectionPool.executeUpdateStmt(buff.toString());
			}
			catch (SQLException e){
		        e.printStackTrace();
		    }
			catch(JSONException jsex){
	        	jsex.printStackTrace();
	        }
	        catch(Exception e){
	        	e.printStackTrace();
	        }
		}
	}
	
    public static void deleteMonitorsAssociatedToAdminMGForDependency(final String mgResourceID, final JSONArray resourceList){
    	
    	if(resourceList != null) {
			int resLen = resourceList.length();
			if (resLen > 0) {
			    		PreparedStatement ps = null;
			    		try {
			    			String deleteQuery="DELETE FROM AM_ADMINMONITORGROUP_ASSOCIATED_MONITOR_DETAILS WHERE MG_RESOURCEID=? AND RESOURCEID=?";
			    			ps = AMConnectionPool.getPreparedStatement(deleteQuery);
			    			// One try covers building and running the batch. A single unparsable
			    			// id means executeBatch never runs and nothing is deleted.
			    			try{
				    			for(int i=0;i<resLen;i++){
				    				ps.setLong(1, Long.parseLong(mgResourceID));
				    				ps.setLong(2, Long.parseLong(resourceList.getString(i)));
				    				ps.addBatch();
				    			}
				    			ps.executeBatch();
				    			ps.clearBatch();
			    			}
			    			catch(Exception ex){
			    				AMLog.debug("[deleteMonitorsAssociatedToAdminMGForDependency]Error while creating the delete statement for values : "+resourceList.toString()+","+ mgResourceID);
			    				ex.printStackTrace();
			    			}
			    		}
			        	catch (Exception e) {
			        		e.printStackTrace();
			        	}
			        	finally{
			        		AMConnectionPool.closePreparedStatement(ps);
			        	}
			}
    	}
		
	}
    
    public static boolean isMonitorAssociatedInAdminDependentConfiguredMG(final String resourceid) {
	    	String query = "SELECT CHECKDEPENDENCY FROM AM_ADMINMONITORGROUP_ASSOCIATED_MONITOR_DETAILS WHERE RESOURCEID="+AMSecurityUtil.parseLongtoStr(resourceid,false);
	    	ResultSet rs = null;
	    	boolean dependencyExists = false;
	    	try {
	    		rs = AMConnectionPool.executeQueryStmt(query);
	    		// Only the first matching row is read. No row or an SQLException gives false, and
	    		// a CHECKDEPENDENCY of 1 reads as true.
	    		if(rs.next()) {
	    			dependencyExists = rs.getBoolean(1);
	    		}
	    	}
	    	catch (SQLException e) {
				e.printStackTrace();
			}
	    	finally {
	    		AMConnectionPool.closeStatement(rs);
	    	}
	    	return dependencyExists;
	}
	
	public static Hashtable<String, Hashtable<String, JSONArray>> getAllMonitorsUnderSubGroupForMonitorGroup(String monitorGroupID, boolean onlyFromAdminServer) {
    	
    	ResultSet rs = null;
    	Hashtable<String, Hashtable<String, JSONArray>> toRet = new Hashtable<>();
    	try {
    		// The optional CHILDID filter below is appended inside the subquery. It limits which
    		// subgroups are read, not which of their children are returned.
    		String query = "SELECT PARENTID,CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID IN (SELECT CHILDID AS SUBGROUP FROM AM_PARENTCHILDMAPPER WHERE  PARENTID='"+AMSecurityUtil.parseLong(monitorGroupID, false)+"'";
    		if(onlyFromAdminServer) {
    			query +=" AND CHILDID < 10000000";
    		}
    		// Closes the subquery, so it must come after the optional filter.
    		query +=")";
    		rs = AMConnectionPool.executeQueryStmt(query);
    		while(rs.next()) {
    			String parentID = rs.getString(1);
    			String childID = rs.getString(2);
    			String masID = ""+EnterpriseUtil.getManagedServerIndex(Integer.parseInt(childID));
    			Hashtable<String, JSONArray> table = toRet.get(parentID);
    			if(table == null) {
    				table = new Hashtable<>();
    			}
    			JSONArray jsArr = table.get(masID);
    			if(jsArr == null) {
    				jsArr = new JSONArray();
    			}
				jsArr.put(childID);
				table.put(masID, jsArr);
    			toRet.put(parentID,table);
    		}
    	}
    	catch (SQLException e) {
    		e.printStackTrace();
    	}
    	finally {
    		AMConnectionPool.closeStatement(rs);
    	}
    	return toRet;
		
	}
    
    public static String getResourceidForIP(String ipaddress, String port,String resourceType) {
    	String resourceId = null;
    	String query = null;
    	PreparedStatement ps = null;
    	ResultSet rs = null;
    	try {
    		// Returns null when any argument is null, when no row matches, or when anything fails,
    		// including a non-numeric port. Only the first match is used.
    		if (ipaddress != null && port != null && resourceType != null) {
    			query = "select RESOURCEID from AM_ManagedObject,CollectData where TARGETADDRESS=? and APPLNDISCPORT=? and TYPE=? and AM_ManagedObject.RESOURCENAME=CollectData.RESOURCENAME";
    			ps = AMConnectionPool.getPreparedStatement(query);
    			ps.setString(1, ipaddress);
    			ps.setLong(2, Long.parseLong(port));
    			ps.setString(3,resourceType);
    			rs = ps.executeQuery();
    			if (rs.next()){
    				resourceId = String.valueOf(rs.getLong("RESOURCEID"));
    			}
    		}
    	}
    	catch (Exception ez){
    		ez.getMessage();
    	}
    	finally {
    		AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
    	}
    	return resourceId;
    }
    
    /**
     * An int argument selects this overload and a long selects the next one. This one reads
     * CHILDID with getLong, so a NULL becomes "0", while the next uses getString and keeps null.
     * Both rethrow after logging.
     */
    public static ArrayList getChildIdsFromParentChildMapper(int parentId)throws Exception
    {
    	ResultSet rs=null;
    	ArrayList childIds= new ArrayList();
    	try
    	{
    		String query="SELECT AM_PARENTCHILDMAPPER.CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID="+parentId;
        	rs=AMConnectionPool.executeQueryStmt(query);
        	while(rs.next())
        	{
        		Long childId=rs.getLong(1);
        		childIds.add(childId.toString());
        	}
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		throw e;
    	}
    	finally {
    		AMConnectionPool.closeStatement(rs);
    	}
    	return childIds;
    }
    
    public static ArrayList<String> getChildIdsFromParentChildMapper(long parentId) throws Exception {
    PreparedStatement ps = null;
	ResultSet rs = null;
	ArrayList<String> childIds = new ArrayList<>();
    		try {
    			String query = "SELECT PCM.CHILDID FROM AM_PARENTCHILDMAPPER PCM WHERE PARENTID = ?";
				ps = AMConnectionPool.getPreparedStatement(query);
				ps.setLong(1, parentId);
				rs = AMConnectionPool.executeQuery(ps);
				while(rs.next()) {
					childIds.add(rs.getString(1));
				}
			} catch (Exception e) {
				AMLog.debug("DBUtil :: getChildIdsFromParentChildMapper() :: Exception : "+e.getMessage());
				throw e;
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}   	
	   	return childIds;
    }
    
    public static boolean isChildType(String attribId)
    {
    	boolean toreturn=false;
    	try
    	{
    		int attType = 0;
			String parentAttId = attribId;
			try {
				String[] attributeDetails = getAttributeDetails(attribId);
				attType = Integer.parseInt(attributeDetails[0]);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
			// attType stays 0 when the details lookup fails, so the parent attribute id is then
			// used.
			if(attType!=2) {
				parentAttId = ReportDataUtilities.getParentAttributeID(attribId);		
			}
			
			// True when that id appears as CHILDID in AM_ATTRIBUTESDEPENDENCY for an attribute
			// whose resource type exists in AM_ManagedResourceType.
			ArrayList attList=getRows("select AM_ATTRIBUTES.ATTRIBUTEID from AM_ManagedResourceType,AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY where AM_ManagedResourceType.RESOURCETYPE=AM_ATTRIBUTES.RESOURCETYPE and PARENTID=ATTRIBUTEID and CHILDID="+AMSecurityUtil.parseLongtoStr(parentAttId,false));
    		if(attList!=null && attList.size()>0)
    		{
    			toreturn=true;
    		}
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    	return toreturn;
    }
    
    /**
     * Returns the matching child ids as an IN list such as "(10,12)", or null when there are none
     * or on failure. The table name from getMOTableName is placed in the SQL text, and only TYPE
     * is bound.
     */
    public static String getResIdsForSimilarResType(String resType)
    {
    	String toreturn=null;
    	String moTableName = AMSecondaryManagedObjectUtil.getMOTableName(resType);
		try{
			PreparedStatement ps = AMConnectionPool.getPreparedStatement("SELECT distinct AM_PARENTCHILDMAPPER.CHILDID FROM AM_PARENTCHILDMAPPER,"+moTableName+" AS MO WHERE MO.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID AND MO.TYPE=?");
			ps.setString(1, resType);
			ArrayList<String> resList = DBQueryUtil.getRowsForSingleLongColumn(ps);
			if(resList.size() > 0)
			{
				toreturn="("+String.join(",",resList)+")"; // No I18N
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return toreturn;
	}
    /**
	 *  / For a given resourceType, it returns the attributeid for the attribute name passed...!!
	 * @param resourceType
	 * @param attributeName
	 * @return
	 * @throws Exception
	 */
	public static int getAttributeId(String resourceType, String attributeName) throws Exception{
		PreparedStatement ps = null;
		ResultSet rs = null;
		// -1 means no match or a failure; exceptions are printed, not thrown.
		int attributeId = -1;
		try{
			String query = "SELECT ATTRIBUTEID FROM AM_ATTRIBUTES WHERE RESOURCETYPE=? AND ATTRIBUTE=?";
			ps = AMConnectionPool.getConnection().prepareStatement(query);
			ps.setString(1, resourceType);
			ps.setString(2, attributeName);
			rs = ps.executeQuery();
			if(rs.next()){
				attributeId = rs.getInt(1);
			}
		}catch(Exception e){e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return attributeId;
	}
	/**
	 * / Returns the attribute name for corresponding attribute id. 
	 * This can be used in case where you want to contruct the display name
	 * for the attribute. 
	 * @param resourceType
	 * @param attributeids
	 * @return
	 * @throws Exception
	 */
	public static ArrayList getAttNamesForAttids(String resourceType,String[]attributeids)throws Exception{
		return getAttNamesForAttids(resourceType, attributeids, false);
	}
	
	
	/**
	 * / Returns the attribute name for corresponding attribute id. 
	 * This can be used in case where you want to contruct the display name
	 * for the attribute. 
	 * @param resourceType
	 * @param attributeids
	 * @param isToUppercase : if true. then the attnames will be retured in uppercase.
	 * @return
	 * @throws Exception
	 */
	public static ArrayList getAttNamesForAttids(String resourceType,String[]attributeids, boolean isToUppercase)throws Exception
	{
		ArrayList attnames=new ArrayList();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String quote = "'";
		try
		{
			// Names come back in result-set order, not in attributeids order, and unknown ids are
			// dropped, so the list can be shorter. A null array is caught and yields an empty
			// list.
			String query = "SELECT ATTRIBUTE FROM AM_ATTRIBUTES WHERE RESOURCETYPE=? AND ATTRIBUTEID"+DBQueryUtil.getInPreparedStmt(attributeids.length);
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, resourceType);
			DBQueryUtil.setStringArrayAsLongValuesInPrepStmt(ps, attributeids, 2);
			rs=AMConnectionPool.executeQuery(ps);
			while(rs.next())
			{
			    if(isToUppercase){
			        attnames.add(rs.getString("ATTRIBUTE").toUpperCase());
			    }else{
			        attnames.add(rs.getString("ATTRIBUTE"));
			    }
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();	
		}
		finally {
		       AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		    }
		return attnames;
	}
	
	public static HashMap getAttidsForAttnames(String resourceType,String[]attributeNames)throws Exception
	{
		HashMap<String, Integer> attnameid=new HashMap();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			StringBuffer query = new StringBuffer("SELECT ATTRIBUTE,ATTRIBUTEID FROM AM_ATTRIBUTES WHERE RESOURCETYPE=?"); // No i18N
			query.append(" AND ATTRIBUTE IN (");
			// One "?," per name, then the trailing comma is cut, so 3 names give "IN (?,?,?)". At
			// least one name is needed.
			for(String column:attributeNames){
				query.append("?");
				query.append(",");
			}
			query.delete(query.length()-1,query.length());
			query.append(")");
			ps = AMConnectionPool.getPreparedStatement(query.toString());
			ps.setString(1, resourceType);
			for(int i=0;i<attributeNames.length;i++){
				ps.setString(i+2, attributeNames[i]);
			}
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next())
			{
				// A name returned twice keeps the last id read.
				attnameid.put(rs.getString("ATTRIBUTE"),rs.getInt("ATTRIBUTEID"));
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return attnameid;
	}
	/** 
	* Method to get the ResourceId for given resource type.
	* @param resourceTypes : String array containing resourceTypes.
	* @return Long[] of ResouceId's.
	* @throws SQLException
	*/
	public static Long[] getResourceIdForType(String[] resourceTypes) throws SQLException{
		return getResourceIdForType(resourceTypes,null);
	}
	/**
	 * Method to get the ResourceId for given resource type. if resIds is also given then only the given resourceIds will be looked for.
	 * @param resourceTypes : String array containing resourceTypes.
	 * @param resIds : comma separated resourceIds.
	 * @return
	 * @throws SQLException
	 */
	public static Long[] getResourceIdForType(String[] resourceTypes,String resIds) throws SQLException {
		ResultSet rs = null;
		PreparedStatement ps = null;
		// Stays null on any failure, while no match gives an empty array. A null or blank resIds
		// adds no id filter. Ids are split on "," without trimming, so " 5" fails to parse and the
		// result is null.
		Long[] resourceIds = null;
		try {
			String[] resIDs = null;
			int resourceIdsLength= 0, resourceTypeLength = resourceTypes.length;
			StringBuilder query = new StringBuilder("SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE");
			query.append(DBQueryUtil.getInPreparedStmt(resourceTypeLength));
			if(resIds != null && !"".equals(resIds.trim()) ) {
				query.append(" AND RESOURCEID");
				resIDs = resIds.split(",");
				resourceIdsLength = resIDs.length;
				query.append(DBQueryUtil.getInPreparedStmt(resourceIdsLength));
			}
			ps = AMConnectionPool.getPreparedStatement(query.toString());
			for(int i=0;i<resourceTypeLength;i++){
				ps.setString(i+1, resourceTypes[i]);
			}
			// Ids are bound after the types: with 2 types and 3 ids, the types take indexes 1-2
			// and the ids 3-5.
			for(int i=0;i<resourceIdsLength;i++){
				ps.setLong(resourceTypeLength+i+1, Long.parseLong(resIDs[i]));
			}
			rs = AMConnectionPool.executeQuery(ps);
			List<Long> list = new ArrayList<Long>();
			while(rs.next()){
			list.add(rs.getLong("RESOURCEID"));
			}
			resourceIds = list.toArray(new Long[list.size()]);
		} catch (Exception e) {
			AMLog.debug("DBUtil :: getResourceIdForType :: Exception while fetcing the resourceId for the given resource Type: "+resourceTypes+
							  			  " :: ResourceId: "+resIds+". Error Message :: " + e.getMessage());
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return resourceIds;
	}
	/** Method to form the string from the object array with each object id is separated by quote. 
	* @param objects
	* @param quote: if true, each object will be surrounded by single quote.
	* @return String eg: 'Object1','Object2','Object3'
	*/
	public static String getAsCSV(Object[] objects,boolean quote){
		// Null elements are skipped, and a null or empty array gives "". With quote true,
		// {1,null,2} gives "'1','2'".
		if(objects==null || objects.length==0){
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for(Object o:objects){
			if(o!=null){
				if(quote){
					sb.append('\'').append(o.toString()).append('\'');
				}else{
					sb.append(o.toString());
				}
				sb.append(',');
			}
		}
		// Removes the comma left after the last element. If every element was null the builder is
		// empty and "" is returned.
		if(sb.length()>0 && sb.charAt(sb.length()-1)==','){
			sb.deleteCharAt(sb.length()-1);
		}
		return sb.toString();
	}
	
	public static List<HashMap> getAllMOs(String resourceType) {
		String query = "select RESOURCEID, RESOURCENAME, TYPE, DISPLAYNAME from AM_ManagedObject where TYPE=?";
		PreparedStatement ps = null;
		ResultSet resultSet = null;
		List<HashMap> allMOsList = new ArrayList<HashMap>();
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, resourceType);
			resultSet = AMConnectionPool.executeQuery(ps);
			// On failure, the rows read so far are returned.
			while(resultSet.next()){
				allMOsList.add(getHashMapfromResultSetRow(resultSet));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeResultSetandPrepStmt(resultSet, ps);
		}
		return allMOsList;
	}
	
	/**
	 * Gives the count for a query.
	 * @param query
	 * @return
	 */
	public static int getCount(String query){
		// The count is the first column of the first row, and 0 when there is no row or on
		// failure.
		int count=0;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getConnection().prepareStatement(query);
			count = getCount(ps);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		return count;
	}
	
	
	/**
	 * Closes the given statement as well as its result set, so a caller must not reuse ps after
	 * this call. Returns 0 both for an empty result and on any failure.
	 */
	public static int getCount(PreparedStatement ps){
		int count=0;
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()) {				
				count = rs.getInt(1); // return the first column
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return count;
	}
	
	
	/**
	 * Maps each HAID to the Process and Service resource ids under it. A resource under several
	 * groups is listed under each.
	 */
	public static HashMap<String,Vector<String>>getAllProcessAndServiceAssociatedToMG()
	{
		String query="SELECT HAID,RESOURCEID FROM AM_ManagedObject,AM_PARENTCHILDMAPPER,AM_HOLISTICAPPLICATION WHERE AM_ManagedObject.TYPE IN ('Process','Service') AND  AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID  AND AM_PARENTCHILDMAPPER.PARENTID=AM_HOLISTICAPPLICATION.HAID";
		ResultSet rs=null;
		HashMap<String,Vector<String>> toRet=new HashMap();
		try
		{
			rs=AMConnectionPool.executeQueryStmt(query);
			while(rs.next())
			{
				String haid=rs.getString(1);
				String resId=rs.getString(2);
				Vector<String> vec=toRet.get(haid);
				if(vec==null)
				{
					vec=new Vector<>();
					toRet.put(haid, vec);
				}
				vec.add(resId);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
		return toRet;
	}
	
	/**
	 * Builds "select count(*)" plus the text from the first "from" up to the first "order by", and
	 * within that up to the first "group by". The search ignores case, but the kept text keeps its
	 * original case. Example: "SELECT a FROM t WHERE x=1 GROUP BY a ORDER BY a" gives "select
	 * count(*) FROM t WHERE x=1 ". A null query returns null. A query without "from" makes
	 * substring throw StringIndexOutOfBoundsException.
	 */
	public static String getCountQuery(String query) {
		if(query==null) {
			return null;
		}
		String cloneQuery=query;
		cloneQuery=cloneQuery.toLowerCase();
		String countQuery="";
		int fromIndex=cloneQuery.indexOf("from");
		int orderIndex=cloneQuery.indexOf("order by");
		int lastIndex;
		if(orderIndex!=-1) {
			lastIndex=orderIndex;
		}
		else {
			lastIndex=query.length();
		}
		query=query.substring(fromIndex,lastIndex);
		cloneQuery=query;
		cloneQuery=cloneQuery.toLowerCase();
		// Dropping GROUP BY makes the result count the ungrouped rows, not the groups.
		int groupIndex=cloneQuery.indexOf("group by");
		if(groupIndex!=-1) {
			lastIndex=groupIndex;
		}
		else {
			lastIndex=query.length();
		}
		query=query.substring(0,lastIndex);
		countQuery="select count(*) "+query;
		return countQuery;
	}
	
	/**
	 * Collects the child ids of the given resource into toreturn.
	 * @param toreturn
	 * @param resourceid
	 */
	public static void getChildIDs(Vector toreturn,String resourceid) {
		// Same as passing false for includeBSG.
		getChildIDs(toreturn, resourceid, false);
	}
	
	public static void getChildIDs(Vector toreturn,String resourceid, boolean includeBSG) {
		// Passes false for the fourth flag.
		getChildIDs(toreturn, resourceid, includeBSG, false);
	}

}
