package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.AMPreparedStatementHandler;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.MOCacheProvider;
import com.adventnet.appmanager.logging.AMLog;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

public final class DBUtil
{

	private static DecimalFormat twoDecPer = new DecimalFormat("###,###.##");

	public static int subGroupLevels=0;
	private static int insertStmtId;
	private static long parentchildId;
	/**
	 * Shared by the int overload of insertParentChildMapper and only touched while the class lock
	 * is held.
	 */
	private static PreparedStatement stmt;

	public static Vector getAttrNames(String resType)
	{
		Vector toReturn =new Vector ();
		PreparedStatement ps = null;
		ResultSet rs=null;
		String Query = "select ATTRIBUTE from AM_ATTRIBUTES where RESOURCETYPE=?";
		try{
			ps = AMConnectionPool.getPreparedStatement(Query);
			ps.setString(1, resType);
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()){
				toReturn.add(rs.getString("ATTRIBUTE"));
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return toReturn;
	}

	/**
	 * Returns "" when no attribute matches or the lookup fails.
	 */
	public static String getAttrID(String deviceType,String attrName){
		PreparedStatement ps = null;
		ResultSet set = null;
		String attrId = "";
		 try {
			  String query = "select ATTRIBUTEID from AM_ATTRIBUTES where RESOURCETYPE=? and ATTRIBUTE=?";
			 ps = AMConnectionPool.getPreparedStatement(query);
			 ps.setString(1,deviceType);
			 ps.setString(2,attrName);
			 set = AMConnectionPool.executeQuery(ps);
				if (set.next())
				{
				attrId=String.valueOf(set.getLong("ATTRIBUTEID"));
				}
			 } catch (Exception e) {
				e.printStackTrace();
			 }finally {
			  AMConnectionPool.closeResultSetandPrepStmt(set, ps);
			 }

			 return attrId;
	}

	public static Hashtable getParentMGsforChildMGs(ArrayList haids)
	{
		return ParentChildRelationalUtil.getAllParentMGforChildMG(haids,subGroupLevels);
	}

	public static Hashtable getParentMGsforChildMGs(String haids)
	{
		return ParentChildRelationalUtil.getAllParentMGforChildMG(haids,subGroupLevels);
	}

	/**
	 * On an empty table MAX returns NULL, which getLong reads as 0, so the first id is 1. If the
	 * query fails, the previous value of parentchildId is incremented instead.
	 */
	public static long getNextRelationshipid(){
		
		String query = "select MAX(RELATIONSHIPID) from AM_PARENTCHILDMAPPER";
		if(EnterpriseUtil.isAdminServer()){
			// On the admin server only ids below 50000000 are considered. For example, with rows 7
			// and 50000003 present, the next id is 8.
			query = query+" where RELATIONSHIPID < 50000000" ;
		}
		ResultSet result =null;
		try{
			result = AMConnectionPool.executeQueryStmt(query);
			if(result.next()){
				parentchildId = result.getLong(1);	
			}
		}catch(Exception exc){
			exc.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(result);
		}
		parentchildId++;
		return parentchildId;
	}

	 /**
	  * Returns -1 on failure and 0 when the table is empty, because MAX yields NULL and getInt
	  * reads it as 0.
	  */
	 public static int getMaxAttributeId()
	{
		ResultSet rs = null;
		int maxID=-1;
		try
		{
			String query = "select max(ATTRIBUTEID) from AM_ATTRIBUTES";
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next())
			{
				maxID=rs.getInt(1);
			}
		}
		catch(Exception e)
		{
			AMLog.debug("DBUtil :: Exception in getting maximum attributeid from AM_ATTRIBUTES table "+e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet(rs);
		}
		return maxID;
	}

     	/**
     	 * Returns null when no group matches or the query fails.
     	 */
     	public static String getGroupType (long resourceID)
	{
		String groupType=null;
		PreparedStatement getHAIPS =null;
		ResultSet HAISet = null;
		try
		{
			getHAIPS = AMConnectionPool.getConnection().prepareStatement("SELECT GROUPTYPE FROM AM_HOLISTICAPPLICATION WHERE HAID=?");
			getHAIPS.setLong(1, resourceID);
			HAISet = getHAIPS.executeQuery();
			if(HAISet.next())
			{
				groupType=HAISet.getString("GROUPTYPE");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet(HAISet);
			AMConnectionPool.closePreparedStatement(getHAIPS);
		}

		return groupType;
	}

    /**
     * Synchronized on the class, like the int overload, so reading the next relationship id and
     * inserting it cannot interleave between the two.
     */
    public static synchronized Long insertParentChildMapper(Long parentId, Long childId) {
        Long nextID = -1L;
        int rowcount = 0;
        PreparedStatement ps = null;
        try {
            // a monitor is never mapped as its own child
            if (Objects.equals(parentId, childId)) {
                return nextID;
            }
            nextID = getNextRelationshipid();
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_PARENTCHILDMAPPER(RELATIONSHIPID,PARENTID,CHILDID) values(?,?,?)");
            ps.setLong(1, nextID);
            ps.setLong(2, parentId);
            ps.setLong(3, childId);
            rowcount = AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
            // The log entry and the cache update happen only when a row was actually inserted. A
            // skipped self-mapping or a failed insert leaves both untouched.
            if (rowcount > 0) {
                AppManagerUtil.logChildMOAddition(String.valueOf(childId), String.valueOf(parentId));
                MOCacheProvider.safeOnParentChildInserted(parentId, childId);
            }
        }
        return nextID;
    }

	 /**
	  * Returns -1 only for a self-mapping. Otherwise the allocated id is returned whether or not
	  * the insert succeeded.
	  */
	 public static synchronized long insertParentChildMapper(int parentId, int childId)
	 {
        long nextID = -1;
        int rowcount = 0;

		try
		{
			// a monitor is never mapped as its own child
			if(parentId == childId)
			{
				return nextID;
			}
			nextID=getNextRelationshipid();
			// The statement is cached in the handler under insertStmtId. On the first call, or
			// whenever the handler returns null, the SQL is registered again and a fresh id is
			// kept for later calls.
			stmt=AMPreparedStatementHandler.getInstance().getPreparedStatement(insertStmtId);

			if (stmt == null) {
				String sql = "insert into AM_PARENTCHILDMAPPER(RELATIONSHIPID,PARENTID,CHILDID) values(?,?,?)";
				insertStmtId = AMPreparedStatementHandler.getInstance().getPSId(sql);
				stmt=AMPreparedStatementHandler.getInstance().getPreparedStatement(insertStmtId);
			}
			stmt.setLong(1, nextID);
			stmt.setInt(2, parentId);
			stmt.setInt(3, childId);
			rowcount = AMConnectionPool.executeUpdateStmt(stmt);
		}
		 catch(SQLException sql){
		 AMLog.fatal("AM_PARENTCHILDMAPPER insertion failed ", sql);
			 // A cached statement that has been closed is retried once on a new statement from the
			 // pool connection, using the same nextID and values. Any other SQLException is only
			 // logged.
			 if(sql.getMessage()!=null && sql.getMessage().indexOf("PreparedStatement object is closed")!=-1 ){
					 try{
							 stmt=AMConnectionPool.getConnection().prepareStatement("insert into AM_PARENTCHILDMAPPER(RELATIONSHIPID,PARENTID,CHILDID) values(?,?,?)");
							 stmt.setLong(1, nextID);
							 stmt.setInt(2, parentId);
							 stmt.setInt(3, childId);
							 rowcount = AMConnectionPool.executeUpdateStmt(stmt);
						 }
							 catch(Exception exc){
							 exc.printStackTrace();
						 }
				}
			} catch(Exception e)
		 {
			e.printStackTrace();
		 }
		finally
		{
			// Exceptions from logging or the cache update are swallowed, so the id is still
			// returned.
			try{
			if (rowcount > 0) {
				AppManagerUtil.logChildMOAddition(Integer.toString(childId), Integer.toString(parentId));
				MOCacheProvider.safeOnParentChildInserted(parentId,childId);
			}
			} catch (Exception e) {}
		}
		 return nextID;
	 }

	/**
	 * Insert the parent child table for end user monitor application topology
	 * @param parentId
	 * @param childId
	 */
	public static void insertEUMParentChildTable(int parentId, int childId) throws SQLException {
		long nextRowId = DBQueryUtil.getLongIncrementedID("AM_EUM_PARENTCHILD_MAPPING", "RELATIONSHIPID");
		String insertQry = "insert into AM_EUM_PARENTCHILD_MAPPING (RELATIONSHIPID,PARENTID,CHILDID) values ("+nextRowId+","+parentId+","+childId+")";
		AMConnectionPool.executeUpdateStmt(insertQry);
	}


	public static ArrayList<String> getActionIDfromName(String name)
	{
		ArrayList<String> actionIDlist=new ArrayList<String>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			String[] actionname=new String[1];
		       ArrayList<String> actionNamesList = new ArrayList<String>();
		       // Names are split on commas without trimming, so "a, b" looks up "a" and " b".
		       // Placeholders are bound in list order starting at 1.
		       if(name.contains(",")) {
			       actionname=name.split(",");
			       for(String action:actionname) {
				       actionNamesList.add(action);
			       }
		       }else {
			       actionNamesList.add(name);
		       }
		       ps = AMConnectionPool.getPreparedStatement("select ID from AM_ACTIONPROFILE where NAME "+ DBQueryUtil.getInPreparedStmt(actionNamesList.size()));
		       for(int i=0;i<actionNamesList.size();i++) {
					ps.setString(i+1, actionNamesList.get(i));
			   }
		       rs=ps.executeQuery();
					while(rs.next())
				{
					actionIDlist.add(String.valueOf(rs.getLong("ID")));
				}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if(rs!=null){
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
		}
		return actionIDlist;
	}



	public static ArrayList getActionDetails(String resourceId,String attributeId)
	{
	    ArrayList actionInfo = new ArrayList();
	    ResultSet rs = null;
	    try
		{
		rs=AMConnectionPool.executeQueryStmt("SELECT NAME FROM AM_ACTIONPROFILE,AM_ATTRIBUTEACTIONMAPPER  WHERE AM_ATTRIBUTEACTIONMAPPER.ID="+AMSecurityUtil.parseLong(resourceId)+" AND AM_ATTRIBUTEACTIONMAPPER.ATTRIBUTE="+AMSecurityUtil.parseLong(attributeId)+"  AND AM_ATTRIBUTEACTIONMAPPER.ACTIONID=AM_ACTIONPROFILE.ID");

		while(rs.next())
		   {
		    actionInfo.add(rs.getString("NAME"));
		   }
		}
		catch(SQLException e)
		{
		  e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
		return actionInfo;
	}



	/**
	 * Returns -1 when no row matches or the query fails.
	 */
	public static int checkMonitorType(String resourceId)
	{
		ResultSet rs=null;
		try
		{
		rs=AMConnectionPool.executeQueryStmt("SELECT TYPE FROM AM_HOLISTICAPPLICATION WHERE HAID="+AMSecurityUtil.parseLong(resourceId));
		if(rs.next())
		{
		return rs.getInt("TYPE");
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
	    	return -1;
	}



	public static HashMap getResultInHashMap(String query,String key,ArrayList<String> excludes){
		return getResultInHashMap(query,key,excludes,false);
	}

	public static HashMap getResultInHashMap(String query,String key,ArrayList<String> excludes,boolean disableMapUpdate){
		HashMap<String,HashMap> toReturn = new HashMap<String,HashMap>();
		ResultSet rs = null;
		try{
			rs = AMConnectionPool.executeQueryStmt(query);
			ResultSetMetaData metaData = rs.getMetaData();
			int columnCount = metaData.getColumnCount();
			while(rs.next()){
				// With no key column, only the first row is returned as a flat column-to-value
				// map. With no rows at all, the empty outer map is returned.
				if(key == null){			
					return getHashMapfromResultSetRow(rs,excludes);
				}else{
					/*If the disableMapUpdate is enable, then with the given query multiple rows can return for a single key
					 * and only the first row can be taken into consideration*/ 
					if(disableMapUpdate && toReturn.containsKey(rs.getString(key))){
						continue;
					}
					// Without disableMapUpdate, a later row with the same key replaces the earlier
					// one.
					toReturn.put(rs.getString(key),getHashMapfromResultSetRow(rs,excludes));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
		return toReturn;
	}

	public static HashMap getHashMapfromResultSetRow(ResultSet rs){
		return (getHashMapfromResultSetRow(rs,new ArrayList<String>()));
	}

	public static HashMap getHashMapfromResultSetRow(ResultSet rs,ArrayList<String> excludes){
		return getHashMapfromResultSetRow(rs,excludes,0);
	}
	
	public static HashMap getHashMapfromResultSetRow(ResultSet rs,ArrayList<String> excludes,int formatValue){
		return getHashMapfromResultSetRow(rs,excludes,formatValue,new ArrayList());
	}
	
	public static HashMap getHashMapfromResultSetRow(ResultSet rs,ArrayList<String> excludes,int formatValue, ArrayList attrNames){
		HashMap<String,String> toReturn = new HashMap<String,String>();
		if(excludes == null){
			excludes = new ArrayList();
		}
		try{
			ResultSetMetaData metaData = rs.getMetaData();
			int columnCount = metaData.getColumnCount();
			for(int i=1;i<=columnCount;i++){
				if(!excludes.contains(rs.getString(i))){
					// Numeric columns are formatted only when formatValue is 1. For example,
					// 1234567.891 becomes "1,234,567.89", and a NULL stays null.
					if(isNumericColumn(metaData.getColumnType(i))&&formatValue==1){
						String value = rs.getString(i);
						if(value!=null)toReturn.put(metaData.getColumnName(i), twoDecPer.format(Double.parseDouble(value)));
						else toReturn.put(metaData.getColumnName(i), value);
					}else{
						// Columns named in attrNames pass through FormatUtil.getString. All other
						// columns keep their raw string value.
						if(!attrNames.isEmpty()&&attrNames.contains(metaData.getColumnName(i))){
							toReturn.put(metaData.getColumnName(i), FormatUtil.getString(rs.getString(i)));
						}else{
						toReturn.put(metaData.getColumnName(i), rs.getString(i));
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		return toReturn;
	}
	public static String getParentID(long resid, String type){
		PreparedStatement ps = null;
		ResultSet rsForQuery = null;
		String parentIDQuery;
		String parentID="";
		parentIDQuery ="select mo.RESOURCEID from AM_ManagedObject "+"mo, AM_PARENTCHILDMAPPER pmo where pmo.childid="+resid+" and mo.RESOURCEID=pmo.PARENTID AND mo.TYPE=?";

		try {
			ps = AMConnectionPool.getPreparedStatement(parentIDQuery);
			ps.setString(1,type);
			rsForQuery = AMConnectionPool.executeQuery(ps);
			if (rsForQuery.next()){
				parentID = String.valueOf(rsForQuery.getLong("RESOURCEID"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// After a failure, ORACLE-RAC lookups with no parent yield null and other types yield
			// "". A query that simply finds no row returns "" for every type.
			if("ORACLE-RAC".equals(type) && "".equals(parentID))
			{
				return null;
			}
			return parentID;
		}finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rsForQuery, ps);
		}
		return parentID;
	}

	public static HashMap getRuleInfo(String haid)
	{
		HashMap ruleInfo =new HashMap();
		ArrayList critical=new ArrayList();
		ArrayList warning=new ArrayList();
		ArrayList down =new ArrayList();
		ResultSet rs = null;
		try
		{
			rs = AMConnectionPool.executeQueryStmt("SELECT AM_HA_RULE_CONDITION_CONFIG.RULEID, ATTRIBUTE_AFFECTED, TARGET_SEVERITY,CONDITION_ID, CONDITION_ATTRIBUTE, "+ "CONDITION_SEVERITY, NO_OF_MONITORS, RULE_TYPE, MONITOR_CONDITION, AM_HA_RULE_CONDITION_CONFIG.MESSAGE,"+
					"AM_HARULE.MESSAGE AS RULE_MESSAGE,"+
					"AM_HA_RULE_CONDITION_CONFIG.MESSAGE AS CONDITION_MESSAGE"+
					" FROM AM_HA_RULE_CONDITION_CONFIG,AM_HARULE WHERE AM_HARULE.HAID="+AMSecurityUtil.parseLong(haid)+" AND AM_HA_RULE_CONDITION_CONFIG.RULEID=AM_HARULE.RULEID ORDER BY ATTRIBUTE_AFFECTED,TARGET_SEVERITY,CONDITION_ID");

			while(rs.next())
			{
                ArrayList excludes = new ArrayList();
                excludes.add("MONITORS_SELECTED");
                HashMap hash=getHashMapfromResultSetRow(rs, excludes);
                // Set after the row map is built, so this key always holds the ascending list of
                // selected monitor ids for the condition.
                hash.put("MONITORS_SELECTED", getSelectedMonitors(rs.getInt("CONDITION_ID")));
				
                // ATTRIBUTE_AFFECTED 1 with TARGET_SEVERITY 1 goes to down, and 2 with 1 goes to
                // critical. Every other combination goes to warning. Each list keeps the query's
                // ORDER BY.
                if(rs.getInt("ATTRIBUTE_AFFECTED")==1 && rs.getInt("TARGET_SEVERITY")==1)
                    down.add(hash);
                else if(rs.getInt("ATTRIBUTE_AFFECTED")==2 && rs.getInt("TARGET_SEVERITY")==1)
                    critical.add(hash);
                else warning.add(hash);
			}
			// These keys are added only after every row is read. If any row fails, the returned
			// map is empty.
			ruleInfo.put("critical", critical);
			ruleInfo.put("warning", warning);
			ruleInfo.put("down",down);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}finally
		{
			AMConnectionPool.closeStatement(rs);
		}
		return ruleInfo;
	}


	private static ArrayList getSelectedMonitors(int conditionId)
	{
	    ArrayList selectedMOInfo=new ArrayList();
	    ResultSet result = null;
		try {
		    result=AMConnectionPool.executeQueryStmt("SELECT RESID FROM AM_SELECTEDMONITORS_CONDITION WHERE CONDITION_ID="+conditionId+" ORDER BY RESID");
		    while(result.next())
		    {
		        selectedMOInfo.add(String.valueOf(result.getInt(1)));
		        }
		} catch (SQLException e) {
		    e.printStackTrace();
		}
		finally
		{
	    		AMConnectionPool.closeResultSet(result);
		}
		return selectedMOInfo;
	}

	/**
	 * Null or empty input gives "('-1')". ["a","b"] gives "('a','b')", with the trailing comma cut
	 * by the substring.
	 */
	public static String getInConditonQueryfromList(List<String> ids){
		StringBuffer toReturn = new StringBuffer("(");
		if(ids==null||ids.isEmpty()){
			return toReturn.append("'-1')").toString();
		}
		for(int i=0;i<ids.size();i++){
			toReturn.append("'"+ids.get(i)+"'").append(",");
		}
		return toReturn.substring(0,toReturn.length()-1).concat(")");
	}

	/**
	 * Values are quoted like strings. [3,7] gives "('3','7')", and null or empty input gives
	 * "('-1')".
	 */
	public static String getInConditonQueryfromListLong(List<Long> ids){
		StringBuffer toReturn = new StringBuffer("(");
		if(ids==null||ids.isEmpty()){
			return toReturn.append("'-1')").toString();
		}
		for(int i=0;i<ids.size();i++){
			toReturn.append("'"+ids.get(i)+"'").append(",");
		}
		return toReturn.substring(0,toReturn.length()-1).concat(")");
	}

	/**
	 * Returns 0 for a null or empty name, for no match, or on failure. If several rows match, the
	 * last one read wins.
	 */
	public static int getViewID(String viewName) {
		int viewID = 0;
		PreparedStatement ps = null;
		ResultSet viewIDSet = null;
		if(viewName == null || viewName.equals("")){
		      return viewID;
		}
		try {
		   String viewIDQuery = "select VIEWID from AM_STANDALONE_VIEWDETAILS where VIEWNAME=?";
		   ps = AMConnectionPool.getPreparedStatement(viewIDQuery);
		   ps.setString(1,viewName);
		   viewIDSet = AMConnectionPool.executeQuery(ps);
		   while(viewIDSet.next())
	        {
	            viewID = viewIDSet.getInt("VIEWID");
	        }
		} catch (Exception e) {
		   e.printStackTrace();
		}
		finally {
		   AMConnectionPool.closeResultSetandPrepStmt(viewIDSet, ps);
		}
		return viewID;
	}

	/**
	 * IG_ID values that are null, "null" in any case, "" or "0" count as absent. A single other
	 * value in any row makes the result true.
	 */
	public static boolean isIGPresentForBS(String haid) {
		boolean isIGPresent = false;
		ResultSet rs = null;
		if(haid == null || haid.equals("")){
			return isIGPresent;
		}
		try{
			String query = "select IG_ID from BS_Integ_Info where BS_ID="+AMSecurityUtil.parseLong(haid);
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				String igId = rs.getString("IG_ID");
				if((igId != null) && !(igId.equalsIgnoreCase("null")) && !(igId.equals(""))&&!(igId.equals("0")))
				{
					isIGPresent = true;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		return isIGPresent;
	}

	/**
	 * The first column is the key and the second the value, by the column order of select *. A
	 * repeated key keeps the last row read.
	 */
	private static HashMap loadVMGuestOSMapping() {
		HashMap retMap = new HashMap();
		String query = "select * from AM_VM_GUESTOSMAPPING ";
	        ResultSet rs = null;
	        try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()) {
			    retMap.put(rs.getString(1), rs.getString(2));
			}
	        } catch (Exception ee) {
			ee.printStackTrace();
	        }
		finally
		{
	        	AMConnectionPool.closeStatement(rs);
		}
	        return retMap;
	     }

	/**
	 * The first column is the key and the second the value, by the column order of select *. A
	 * repeated key keeps the last row read.
	 */
	private static HashMap<String, String> loadEC2InstanceOSMapping() {
		HashMap<String, String> retMap = new HashMap<String, String>();
		String query = "select * from AM_Amazon_EC2InstanceOSMAPPING ";
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()) {
				retMap.put(rs.getString(1), rs.getString(2));
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
		}
		return retMap;
	}
}
