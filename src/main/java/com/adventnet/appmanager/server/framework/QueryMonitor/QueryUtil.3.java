package com.adventnet.appmanager.server.framework.QueryMonitor;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.ScheduleScriptDataCollection;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

public class QueryUtil
{
	/**
	 * Creates or updates the tables for the queries of a query monitor.
	 * @param dbData monitor properties; "Queries" holds the queries separated by new lines.
	 * @param con connection, closed at the end unless isEdit is true.
	 * @param isEdit true in edit mode, false in add mode.
	 */

	public static boolean insertQryAttributes(Properties dbData, int resourceid, int baseid,Connection con,Hashtable details,boolean isEdit,String queryToAdd)
	{
		int tc = 0;
		String error = "";
		boolean change=false;
		Multimap<Integer, String> deleteAttributes = ArrayListMultimap.create();
		try	{
			String dbType = null;
			ArrayList nt=new ArrayList();
			StringTokenizer st = null;
			dbType = dbData.getProperty("Database");
			int pos = 1;
			String q = dbData.getProperty("Queries");
			String results = dbData.getProperty("Show Query Output");
			st = new StringTokenizer(q,"\n");
			String pre_qry = "";
			List<String> arr=new ArrayList<String>();
			Set<String> newSet = new HashSet<String>();
			Set<String> oldSet = new HashSet<String>();
			HashMap<String, String> tempQueriesMap = new HashMap();
			Multimap oldquerymap = ArrayListMultimap.create();
			Multimap newquerymap = ArrayListMultimap.create();
			ResultSet rs=null;

			// For this montype the earlier queries are not loaded, so oldSet stays empty, every
			// query counts as new and no old table is reused.
			if(dbData.getProperty("montype") !=null && dbData.getProperty("montype").equals("QueryMonitor"))
				change = true;
			else
			{
				try
				{
					String selectdetails="select QUERY from AM_QUERY_EXETIME_MAPPER where ROWID in (select RESOURCEID from AM_ManagedObject where RESOURCENAME like '%_"+resourceid+"' and type = 'QueryMonitor_Execution Time_ROW')";
					rs =AMConnectionPool.executeQueryStmt(selectdetails);
					while(rs.next())
					{
						String quer=rs.getString("QUERY");
						arr.add(quer.trim());
						oldSet.add(quer.trim());
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					AMConnectionPool.closeResultSet(rs);
				}
			}
			if(DBUtil.getGlobalConfigValueasBoolean("am.webclient.querymonitor.debug.enabled")){
				AMLog.debug("Debug :: QueryUtil.insertQryAttributes :: QueryMonitor update for resourceid = "+resourceid+ " :: oldQueriesSet = "+oldSet+" :: newQueriesSet = "+newSet);
				AMLog.logOracleMonitorDebug("Debug :: QueryUtil.insertQryAttributes :: QueryMonitor update for resourceid = "+resourceid+ " :: oldQueriesSet = "+oldSet+" :: newQueriesSet = "+newSet);
			}
			HashMap<String,String> toBeModified= new HashMap<>();
			Map<String,List<String>> queryVsDetails = new HashMap<>();
			String tablId=null;
			ArrayList dupTableNames= new ArrayList();
			while(st.hasMoreTokens())
			{
				String temp=st.nextToken().trim();
				// An unchanged query leaves oldSet here, so oldSet ends up holding only the
				// queries dropped from the input. Kept select queries are recorded by table name,
				// so a new query on the same table is marked duplicate below.
				if(oldSet.contains(temp) && "false".equalsIgnoreCase(dbData.getProperty("NewTable"))){
					oldSet.remove(temp);
					// A query with no space makes indexOf return -1 and substring throw; the outer
					// catch then returns false.
					String slt = temp.substring(0,temp.indexOf(" "));
					if(slt.trim().equalsIgnoreCase("select")){
						tempQueriesMap.put(gettableName(temp,con,dbType),temp);
					}
					continue;
				}
				newSet.add(temp);
			 }
			final HashMap tableDetailsMap = getExistingQueryIdAndTableName(resourceid);
			if("true".equalsIgnoreCase(dbData.getProperty("NewTable"))){
				change=true;
				// With NewTable true, the table of every earlier query that has stored details is
				// queued for deletion, so all tables are rebuilt.
				for(String str:oldSet){
					ArrayList<String> detailsList = (ArrayList<String>)tableDetailsMap.get(str);
					if(detailsList!=null){
						tablId=detailsList.get(1);
                        deleteAttributes.put(resourceid,tablId);
					}
				}
				if(DBUtil.getGlobalConfigValueasBoolean("am.webclient.querymonitor.debug.enabled")){
					AMLog.debug("Debug :: QueryUtil.insertQryAttributes :: NewTable is true for resourceid = "+resourceid+ " :tablId to be deleted = "+tablId+" :: oldQueriesSet = "+oldSet+" :: newQueriesSet = "+newSet);
					AMLog.logOracleMonitorDebug("Debug :: QueryUtil.insertQryAttributes :: NewTable is true for resourceid = "+resourceid+ " :tablId to be deleted = "+tablId+" :: oldQueriesSet = "+oldSet+" :: newQueriesSet = "+newSet);
				}
                // Tables of every earlier query were queued for deletion just above. After this
                // removal, only the queries no longer entered also lose their execution-time rows
                // in deleteQueryExeTimeMOs.
                oldSet.removeAll(newSet);
			}
			else {
				for(String str:oldSet){
					ArrayList<String> detailsList = (ArrayList<String>)tableDetailsMap.get(str);
					if(detailsList!=null) {
						tablId = detailsList.get(1);
						String slt = str.substring(0, str.indexOf(" "));
						if (slt.trim().equalsIgnoreCase("select")) {
							String old_query = str;
							String oldTname = gettableName(old_query, con, dbType);
							oldquerymap.put(oldTname.toLowerCase(), old_query);
							// queryVsDetails holds [table id, table name], the reverse of the
							// [tablename, tableid] order in tableDetailsMap.
							addElement(queryVsDetails, old_query, tablId, oldTname);
							continue;
						}
						deleteAttributes.put(resourceid, tablId);
					}
				}
				for(String str:newSet){
					String slt = str.substring(0,str.indexOf(" "));
					if(slt.trim().equalsIgnoreCase("select")){
					String new_query=str;
					String newTname= gettableName(new_query,con,dbType);
					// A table name seen twice among the new queries, or already used by a kept
					// query, is never paired with an old table.
					if(newquerymap.containsKey(newTname.toLowerCase()) || tempQueriesMap.containsKey(newTname))
					{
						dupTableNames.add(newTname.toLowerCase());
					}
					newquerymap.put(newTname.toLowerCase(),new_query);
					}

				}

				// A new select query reuses an old query's table only when both derive the same
				// table name and that name is not marked duplicate. Removing the pair from
				// oldquerymap keeps that table out of the deletions after the main loop.
				for(Object tableName : newquerymap.keySet()){
					if(oldquerymap.containsKey(tableName) && !dupTableNames.contains(tableName)){
						// On Oracle a derived name containing "select" is never paired, so such a
						// query always gets a new table.
						if("Oracle".equals(dbType) && tableName.toString().contains("select")){
							continue;
						}
						String old_query = String.join("",(Collection<String>) oldquerymap.get(tableName));
						String newQuery= String.join("",(Collection<String>) newquerymap.get(tableName));
						toBeModified.put(newQuery,old_query);
						oldquerymap.remove(tableName,old_query);
						continue;
					}
				}
			}
			deleteQueryExeTimeMOs(oldSet,resourceid,baseid);
			Constants.getTypeId("QueryMonitor");
			ArrayList old_queries=new ArrayList();
			for(String qry:newSet){
				qry = qry.trim();
				if((qry.trim()).equals(""))
					continue;
				if((qry.trim()).equals(pre_qry.trim()))
					continue;
				if(qry.charAt(0) ==' '){
					qry = qry.substring(1);
				}
				String old_query= null;
				String slt = qry.substring(0,qry.indexOf(" "));
				if(!change){
					if(slt.trim().equalsIgnoreCase("select") &&(toBeModified.containsKey(qry))){
						old_query=toBeModified.get(qry);
					}
				}
				if (restrictedQueries().contains(slt.trim().toUpperCase())){
					if("true".equalsIgnoreCase(DBUtil.getServerConfigValue("am.scriptmonitor.storedprocedures.enable"))){
						error = FormatUtil.getString("am.quermonitor.restrictedquery.text");
					}else{
					    error = FormatUtil.getString("am.quermonitor.restrictedquery.text")+FormatUtil.getString("am.quermonitor.selecterror.text");
					}
				}
				else if(dbType.equalsIgnoreCase("Mysql")){
					if(!slt.trim().equalsIgnoreCase("select") && !slt.trim().equalsIgnoreCase("show") && !"true".equalsIgnoreCase(DBUtil.getServerConfigValue("am.scriptmonitor.storedprocedures.enable")))
						error = FormatUtil.getString("am.quermonitor.selecterror.text");
					else {
						// Tables and attributes are written only when "Show Query Output" is
						// "yes".
						if(results.equals("yes")){
							HashMap existingTable = new HashMap();
							if(change == false && old_query!=null) {
                                if(DBUtil.getGlobalConfigValueasBoolean("am.webclient.querymonitor.debug.enabled")){
                                    AMLog.debug("Debug :: QueryUtil.insertQryAttributes : mysql :: For resourceid = "+resourceid+ " :: old_query = "+old_query+" :: Fetching existing table details for the query");
                                    AMLog.logOracleMonitorDebug("Debug :: QueryUtil.insertQryAttributes : mysql :: For resourceid = "+resourceid+ " :: old_query = "+old_query+" :: Fetching existing table details for the query");
                                }
                                // Passing the old table id and name makes insertTableAttributes
                                // work on that table instead of creating one. values is [table id,
                                // table name] as stored by addElement.
                                List<String> values = queryVsDetails.get(old_query);
                                existingTable.put("tablId",values.get(0));
                                existingTable.put("tablename",values.get(1));
							}
							error = insertTableAttributes(qry,dbType,con,baseid,resourceid,details,false,"",existingTable);
						}
					}
				}
				else {
					if(!slt.trim().equalsIgnoreCase("select") && !"true".equalsIgnoreCase(DBUtil.getServerConfigValue("am.scriptmonitor.storedprocedures.enable"))){
						error = FormatUtil.getString("am.querymonitor.selecterror.text");
					}
					else{
						if(results.equals("yes")){
							HashMap existingTable = new HashMap();
							if(change == false && old_query!=null) {
                                if(DBUtil.getGlobalConfigValueasBoolean("am.webclient.querymonitor.debug.enabled")){
                                    AMLog.debug("Debug :: QueryUtil.insertQryAttributes :: For resourceid = "+resourceid+ " :: old_query = "+old_query+" :: Fetching existing table details for the query");
                                    AMLog.logOracleMonitorDebug("Debug :: QueryUtil.insertQryAttributes :: For resourceid = "+resourceid+ " :: old_query = "+old_query+" :: Fetching existing table details for the query");
                                }
                                List<String> values = queryVsDetails.get(old_query);
                                existingTable.put("tablId",values.get(0));
                                existingTable.put("tablename",values.get(1));
							}
							error = insertTableAttributes(qry,dbType,con,baseid,resourceid,details,false,"",existingTable);
						}
					}
				}
				pre_qry = qry;
			}
			// What remains in oldquerymap are old select queries with no new query on the same
			// table; their tables are deleted.
			if(change == false) {
                for (Object tname:oldquerymap.keySet()) {
                    Collection<String> values = (Collection<String>) oldquerymap.get(tname);
                    if (values.size() > 1) {
                        for (String value : values) {
                            List<String> list = queryVsDetails.get(value);
                            deleteAttributes.put(resourceid,list.get(0));
                        }
                    }
                    else{
                        String old_query = String.join("",(Collection<String>) oldquerymap.get(tname));
                        List<String> list = queryVsDetails.get(old_query);
                        deleteAttributes.put(resourceid,list.get(0));
                    }
                }
                if(DBUtil.getGlobalConfigValueasBoolean("am.webclient.querymonitor.debug.enabled")){
                    AMLog.debug("Debug :: QueryUtil.insertQryAttributes :: resourceid : "+resourceid+" ==> tableidsToBeDeleted : "+deleteAttributes);
                    AMLog.logOracleMonitorDebug("Debug :: QueryUtil.insertQryAttributes :: resourceid : "+resourceid+" ==> tableidsToBeDeleted : "+deleteAttributes);
                }
            }
			for(Integer key :deleteAttributes.keySet()){
				Collection<String> values = deleteAttributes.get(key);
				AMLog.debug("QueryUtil :: insertQryAttributes :: resourceid : "+resourceid+" ==> tableidsToBeDeleted : "+values);
				if(values.size() >1){
					for(String value:values) {
                        ScheduleScriptDataCollection.deleteTable(Integer.valueOf(resourceid), value, "QueryMonitor", String.valueOf(baseid), true);
                    }
				}
				else{
					String tabId = values.iterator().next();
					ScheduleScriptDataCollection.deleteTable(Integer.valueOf(resourceid), tabId, "QueryMonitor", String.valueOf(baseid), true);
				}
			}
			deleteAttributes.clear();
		}
		catch(Exception ex){
			ex.printStackTrace();
			return false;
		}
		finally
		{
			if(con!=null && !isEdit)
			{
				try{con.close();}catch(Exception ex){ex.printStackTrace();}
			}
		}
		// The result reports only whether an exception occurred; a rejected or restricted query
		// still returns true.
		return true;
	}

	/**
	 * Deletes the execution-time rows of the given queries of one resource; matching row ids 12
	 * and 15 are passed on as "12,15". An empty set does nothing, and errors are logged and
	 * swallowed.
	 */
	public static void deleteQueryExeTimeMOs(Set<String> oldQueriesSet, int resourceid, int baseid) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		int ind = 0;
		String rowIds = "";
		try {
			if(!oldQueriesSet.isEmpty()) {
				ps = AMConnectionPool.getPreparedStatement("SELECT ROWID FROM AM_QUERY_EXETIME_MAPPER WHERE RESOURCEID =" + resourceid + " AND QUERY " + DBQueryUtil.getInPreparedStmt(oldQueriesSet.size()));
				// Placeholders are bound 1..n in the set's iteration order.
				for (int j = 0; j < oldQueriesSet.size(); j++) {
					ind++;
					ps.setString(ind, oldQueriesSet.toArray()[j].toString());
				}
				rs = AMConnectionPool.executeQuery(ps);
				while (rs.next()) {
					if (rowIds.length() > 0) {
						rowIds += ",";
					}
					rowIds += rs.getString("ROWID");
				}
				ScheduleScriptDataCollection.deleteScriptRow(rowIds, true, String.valueOf(baseid),"QueryMonitor", "");
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
	}

	/**
	 * Stores [table id, table name] under the query text; a second call for the same query
	 * replaces the first.
	 */
	public static void addElement(Map<String,List<String>> queryVsDetails,String str, String tablId,String oldTname){
		List<String> values = new ArrayList();
		values.add(tablId);
		values.add(oldTname);
		queryVsDetails.put(str,values);
	}

	/**
	 * Returns query text mapped to [tablename, tableid] for the tables of one resource; when two
	 * rows share the query text, the last one wins. If the query throws, null is returned.
	 */
	public static HashMap getExistingQueryIdAndTableName( int resourceid){
		String qry = "select tablename,AM_SCRIPT_TABLES.tableid,query from AM_SCRIPT_TABLES,AM_QUERY_EXETIME_MAPPER where AM_SCRIPT_TABLES.TABLEID=AM_QUERY_EXETIME_MAPPER.TABLEID and SCRIPTID="+resourceid ;
		AMConnectionPool.getInstance();
		ResultSet rs = null;
		ArrayList details = null;
		HashMap tableDetailsMap = new HashMap();
		HashMap tableDetails = new HashMap();
		try {
			rs=AMConnectionPool.executeQueryStmt(qry);
			while(rs.next()){
				details = new ArrayList();
				details.add(rs.getString("tablename"));
				details.add(rs.getString("tableid"));
				tableDetails.put(rs.getString("query"),details);
			}
			tableDetailsMap.put(resourceid,tableDetails);
		}
		catch (Exception ex){
			ex.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSet(rs);
		}
		return (HashMap)tableDetailsMap.get(resourceid);
	}

	/**
	 * Compares a table's stored attributes with newAttributes ([0] string names, [1] numeric
	 * names), deletes the stored ones no longer present and replaces each list in place with only
	 * the names to create. Health and availability attributes (types 1 and 2) are never deleted.
	 * They go into existingTableDetails under resourceid together with "pkeyUpdate", which is 1
	 * when a deleted attribute was a primary column. Errors are logged and swallowed.
	 */
	public static ArrayList checkAttributes( HashMap existingDetails,HashMap existingTableDetails,int resourceid,ArrayList newAttributes){
		PreparedStatement ps = null;
		ResultSet rs = null;
		HashMap<String, Integer> stringHashMap = new HashMap<>();
		HashMap<String, Integer> integerHashMap = new HashMap<>();
		HashMap<String, Integer> healthAvailHashMap = new HashMap<>();
		ArrayList newlyArrivedAttributes = null;
		ArrayList attributesToBeDeleted = null;  //attributeids which are to be deleted
		HashMap<String,Integer>existingStrAtt = new HashMap<>();
		HashMap<String,Integer>existingIntAtt = new HashMap<>();
		boolean pkeyUpdate = false;
		// Parsed outside the try, so a missing or non-numeric "tablId" throws to the caller.
		int tablId = Integer.parseInt(existingDetails.get("tablId").toString());
		try{
			//Deriving existing attributes for a query
			String query1="SELECT ATTRIBUTE,ATTRIBUTEID,TYPE FROM AM_ATTRIBUTES WHERE ATTRIBUTEID IN(SELECT ATTRIBUTEID FROM AM_TABLE_ATTRIBUTES WHERE TABLEID = ?)";
			ps = AMConnectionPool.getPreparedStatement(query1);
			ps.setInt(1,tablId);
			rs=AMConnectionPool.executeQuery(ps);
			while(rs.next()){
				int type = rs.getInt("TYPE");
				String attribute = rs.getString("ATTRIBUTE");
				int attributeId = rs.getInt("ATTRIBUTEID");
				if(type == 0)
					integerHashMap.put(attribute.toUpperCase(),attributeId);
				else if(type ==1 || type ==2)
					healthAvailHashMap.put(attribute,attributeId);
				else
					stringHashMap.put(attribute.toUpperCase(),attributeId);
			}
			attributesToBeDeleted = new ArrayList();
			newlyArrivedAttributes = new ArrayList();
			updateAttributes((ArrayList)newAttributes.get(0),stringHashMap,existingStrAtt, newlyArrivedAttributes, newAttributes, attributesToBeDeleted,0);
			updateAttributes((ArrayList)newAttributes.get(1),integerHashMap,existingIntAtt,newlyArrivedAttributes, newAttributes, attributesToBeDeleted,1);

			if(!attributesToBeDeleted.isEmpty()) {
				final String query = "SELECT PRIMARY_COLUMN FROM AM_SCRIPT_TABLES WHERE TABLEID = "+tablId;
				final String pkColumn = DBUtil.getSingleDataFromDB(query);
				ArrayList attrNames = new ArrayList();
				String[] idArray = new String[attributesToBeDeleted.size()];
				Iterator iterator = attributesToBeDeleted.iterator();
				while (iterator.hasNext()) {
					Object attributeid = iterator.next();
					idArray[attributesToBeDeleted.indexOf(attributeid)] = attributeid.toString().toString();
				}
				attrNames = DBUtil.getAttNamesForAttids(("QueryMonitor_" + existingDetails.get("tablename").toString() + "_ROW"), idArray, false);
				if (pkColumn != null && !pkColumn.isEmpty()) {
					// Several primary columns are stored joined by "#".
					String[] pkColumns = pkColumn.split("#");
					for(String pk : pkColumns){
						if (attrNames.contains(pk)){
							pkeyUpdate=true;
							break;
						}
					}
				}
			}
			healthAvailHashMap.put("pkeyUpdate",pkeyUpdate?1:0);
			existingTableDetails.put(resourceid,healthAvailHashMap);
			AMLog.debug("QueryUtil :: checkAttributes :: resourceid:"+resourceid+" ==> String : attributesToBeCreated : "+newAttributes.get(0));
			AMLog.debug("QueryUtil :: checkAttributes :: resourceid:"+resourceid+" ==> Numeric : attributesToBeCreated : "+newAttributes.get(1));
			Iterator iterator = attributesToBeDeleted.iterator();
			while (iterator.hasNext()){
				Object attributeid = iterator.next();
				ScheduleScriptDataCollection.deleteTableAttributes(attributeid.toString(),resourceid);
			}
			AMLog.debug("QueryUtil :: checkAttributes :: resourceid:"+resourceid+" ==> attributesToBeDeleted : "+attributesToBeDeleted);
		}

		catch (Exception e){
			e.printStackTrace();
		}
		finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}

		return newAttributes;
	}

	/**
	 * Matching is case-insensitive because the old names are upper-case keys. Example: old {NAME,
	 * CITY} and new [name, zip] retain NAME, set [zip] at position and add CITY's id for deletion.
	 */
	public static void updateAttributes(ArrayList newQryAttributes, HashMap<String, Integer> oldQryAttributesMap,HashMap attributesToBeRetained, ArrayList attributesToBeCreated,ArrayList newAttributes, ArrayList attributesToBeDeleted,int position){
		// The parameter is replaced, so the names to create reach the caller only through
		// newAttributes at position.
		attributesToBeCreated = new ArrayList();
		//attributes that already exist are retained, the others are to be created and replace the entry at position in newAttributes.
		for(Object attribute:newQryAttributes){
			String attributeToUpperCase = attribute.toString().toUpperCase();
			if(oldQryAttributesMap.containsKey(attributeToUpperCase)){
				int attributeid = oldQryAttributesMap.get(attributeToUpperCase);
				attributesToBeRetained.put(attributeToUpperCase,attributeid);
			}
			else {
				attributesToBeCreated.add(attribute.toString());
			}
		}
		if (attributesToBeCreated.isEmpty()){
			newAttributes.set(position,new ArrayList());
		}
		else{
			newAttributes.set(position,attributesToBeCreated);
		}
		//old attributes that are not retained are added to attributesToBeDeleted.
		for(String key: oldQryAttributesMap.keySet()){
			if(!attributesToBeRetained.containsKey(key)){
				attributesToBeDeleted.add(oldQryAttributesMap.get(key));
			}
		}
	}

}
