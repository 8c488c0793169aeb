package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Vector;

public final class DBUtil
{
	/**
	 * Enables the given rows: adds the RCA mapper entries, removes the rows from AM_SCRIPT_ROWS and updates the dcstarted field to 1.
	 * @param resourceid Table monitor id
	 * @param rowIds an ArrayList with row ids
	 * @param type monitor type like Script Monitor
	 * @param tableName name of the table contains the given rows
	 * @param mon_health monitor health
	 * @param table_health table health
	 * @param tableId id of the table, used for ApplogQueryMonitor when tableName is null
	 * @return boolean returns true if the rows are enabled else returns false
	 */
	public static boolean enableRows(long resourceid, ArrayList<Long> rowIds, String type, String tableName, long mon_health, long table_health, int tableId)
	{
		// Strips the brackets from ArrayList.toString, so [4, 9] becomes "4, 9" for the SQL IN
		// lists. It is taken before rowIds is filtered below, so later statements built from it
		// still cover every requested row.
		String rowids = rowIds.toString().substring(1,rowIds.toString().length()-1);
		boolean isRowEnabled = false;
		// For conf monitors with an unknown health id, the monitor health comes from the type. The
		// table health comes from the UI table details keyed "type-tableName", or stays -1 when no
		// details exist.
		if((mon_health == -1 || table_health == -1) && (type != null && ConfMonitorConfiguration.getInstance().isConfMonitor(type)))
		{
			mon_health  = AttributesGlobalCache.getHealthId(type);
			if(tableName != null)
			{
				HashMap tableDetails = ConfMonitorConfiguration.getInstance().getUITableDetails(type + "-" + tableName);
				table_health = (tableDetails != null) ? Long.parseLong((String.valueOf(tableDetails.get("HEALTHATTRIBUTEID")))) : -1;	
			}			
		}
		if((table_health == -1) && (!ConfMonitorConfiguration.getInstance().isConfMonitor(type) || "QueryMonitor".equals(type))){
			HashMap<String , Long> map = getTableDetailsForScriptMonitor(resourceid,rowIds.get(0),type);
			table_health=map.get("tableHealthID");
		}
		// ApplogQueryMonitor callers may pass only the table id, so the name is looked up.
		if((tableName == null) && ((type.equals("ApplogQueryMonitor")) && (tableId != -1)))
		{
			tableName = getTableName(tableId);
		}
		try
		{
			if(ConfMonitorConfiguration.getInstance().isConfMonitor(type))
			{
				boolean isParentTable = ConfMonitorConfiguration.getInstance().isParentTable(type, tableName);
				boolean isSecondaryTableMO = ConfMonitorConfiguration.getInstance().isSecondaryMOTable(type, tableName);
				if(isParentTable)
				{
					try{
						if(DBQueryUtil.getDBType().equalsIgnoreCase("mysql"))
						{
							
							// MySQL needs the UPDATE ... JOIN form. The other databases use UPDATE
							// ... FROM.
							AMConnectionPool.executeUpdateStmt("update AM_ManagedObject JOIN AM_PARENTCHILDMAPPER ON AM_ManagedObject.RESOURCEID = AM_PARENTCHILDMAPPER.CHILDID SET AM_ManagedObject.DCSTARTED=1  where AM_PARENTCHILDMAPPER.PARENTID IN ("+AMSecurityUtil.getLongArrayasString(rowids)+")");
							
						} else if(isSecondaryTableMO){
							AMConnectionPool.executeUpdateStmt("UPDATE AM_Secondary_ManagedObject SET DCSTARTED=1 FROM AM_PARENTCHILDMAPPER where RESOURCEID=CHILDID AND PARENTID IN ("+AMSecurityUtil.getLongArrayasString(rowids)+")");
						}else 
						{
							AMConnectionPool.executeUpdateStmt("update AM_ManagedObject set DCSTARTED=1 from AM_PARENTCHILDMAPPER where AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID and AM_PARENTCHILDMAPPER.PARENTID IN ("+AMSecurityUtil.getLongArrayasString(rowids)+")");
						}
						ResultSet rs = null;
						try
						{
							// For each parent row, children whose type has a health attribute
							// depending on table_health get an RCA mapping under that row. Their
							// AM_SCRIPT_ROWS entries are then cleared.
							for(int i=0;rowIds.size()>i;i++){
								long rowid=rowIds.get(i);//inserting only for parent table and enabling its child table health
								String query1 = "select a.CHILDID as CHILDHEALTHID, p.CHILDID as CHILDRESOURCEID from AM_ATTRIBUTESDEPENDENCY a join AM_ATTRIBUTES b on b.ATTRIBUTEID=a.CHILDID join AM_ManagedObject mo on mo.TYPE=b.RESOURCETYPE join AM_PARENTCHILDMAPPER p on p.CHILDID=mo.RESOURCEID where b.TYPE=2 and a.PARENTID="+table_health+" and p.PARENTID ="+rowid;
								if(isSecondaryTableMO)
								{
									query1 = "Select a.CHILDID as CHILDHEALTHID, p.CHILDID as CHILDRESOURCEID from AM_ATTRIBUTESDEPENDENCY a join AM_ATTRIBUTES b on b.ATTRIBUTEID=a.CHILDID join AM_Secondary_ManagedObject mo on mo.TYPE=b.RESOURCETYPE join AM_PARENTCHILDMAPPER p on p.CHILDID=mo.RESOURCEID where b.TYPE=2 and a.PARENTID="+table_health+" and p.PARENTID ="+rowid;
								}
								rs = AMConnectionPool.executeQueryStmt(query1);
								PreparedStatement ps = null;
								try {
									ps = AMConnectionPool.getPreparedStatement("insert into"+" AM_RCAMAPPER values(?,?,?,?)");
								while(rs.next())
								{
									ps.setLong(1,rowid);
									ps.setLong(2,table_health);
									ps.setLong(3,rs.getLong("CHILDRESOURCEID"));
									ps.setLong(4,rs.getLong("CHILDHEALTHID"));
									ps.addBatch();
								}
								AMConnectionPool.executeBatch(ps);
								}catch(Exception e){
								AMLog.debug("DBUtil :: enableRows :: Exception inserting rca mapper for child resourceid : "+rowid);
								}finally{
									AMConnectionPool.closePreparedStatement(ps);
								}
								// Runs even when the RCA insert above failed, because that failure
								// is only logged.
								AMConnectionPool.executeUpdateStmt("DELETE FROM AM_SCRIPT_ROWS WHERE ROWID IN (Select CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID IN ("+rowid+"))"); // No I18N
							}
						}
						finally{
						AMConnectionPool.closeResultSet(rs);
						}
						
					}
					catch(Exception e){
						// Swallowed so the row-level mapping and restart below still run when
						// child handling fails.
						e.printStackTrace();
					}
				}
			}
			// Column 3 is CHILDRESOURCEID, following the insert order parent resource, parent
			// health, child resource, child health. Rows already mapped to this monitor are
			// dropped so they are not inserted twice.
			String filterDuplicateEntry = "SELECT * FROM AM_RCAMAPPER where PARENTRESOURCEID in("+resourceid+") and PARENT_RESOURCEATTRIBUTEMAPPERID in ("+mon_health+") and CHILDRESOURCEID in ("+AMSecurityUtil.getLongArrayasString(rowids)+") and CHILD_RESOURCEATTRIBUTEMAPPERID in ("+table_health+")";
			ResultSet rsFilter = null;
			PreparedStatement psFilter = null;
			try {	
				psFilter =  AMConnectionPool.getPreparedStatement(filterDuplicateEntry);
				rsFilter = AMConnectionPool.executeQuery(psFilter);
				while(rsFilter.next()){
					if(rowIds.contains(rsFilter.getLong(3))){
						// rsFilter.getLong returns a primitive long, which cannot widen to int, so
						// this boxes to Long and calls remove(Object), removing by value rather
						// than by index. This changes the caller's list.
						rowIds.remove(rsFilter.getLong(3));
					}
				}
			}finally{
				AMConnectionPool.closeResultSetandPrepStmt(rsFilter, psFilter);
			}
			// If every row already had a mapping, nothing below runs: AM_SCRIPT_ROWS and DCSTARTED
			// stay untouched, yet the method still returns true.
			if(!rowIds.isEmpty()){
				PreparedStatement toinsert = null;
				try {
					// Only the child resource id is bound. The parent resource and both health ids
					// are the same for every row in the batch.
					toinsert =  AMConnectionPool.getPreparedStatement("insert into AM_RCAMAPPER VALUES ("+resourceid+","+mon_health+",?,"+table_health+")");
					for(long l:rowIds){
						toinsert.setLong(1, l);
						toinsert.addBatch();
					}
					toinsert.executeBatch();;
				}catch (Exception e) {
					AMLog.debug("DBUtil :: enableRows :: Error adding RCA Mapper entry for Parent Tabular MO : "+rowIds+" with Child Tabular MOs");
					e.printStackTrace();
				}finally{
				AMConnectionPool.closePreparedStatement(toinsert);
				}
				// Uses the unfiltered id string, so rows that were already mapped are also removed
				// from AM_SCRIPT_ROWS and restarted.
				AMConnectionPool.executeUpdateStmt("delete from AM_SCRIPT_ROWS where ROWID in ("+ AMSecurityUtil.getLongArrayasString(rowids)+")");
				
				if(ConfMonitorConfiguration.getInstance().isSecondaryMOTable(type, tableName))
				{
					AMConnectionPool.executeUpdateStmt("UPDATE AM_Secondary_ManagedObject SET DCSTARTED=1 WHERE RESOURCEID IN ("+AMSecurityUtil.getLongArrayasString(rowids)+")");
				}
				else
				{
					AMConnectionPool.executeUpdateStmt("update AM_ManagedObject set DCSTARTED=1 where RESOURCEID in ("+AMSecurityUtil.getLongArrayasString(rowids)+")");
				}				
			}
			// Failures caught by the inner handlers do not reach here, so true means only that the
			// outer block finished.
			isRowEnabled = true;
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		return isRowEnabled;
	}
	
	/**
	 * Returns false on an empty list before the overload reaches rowIds.get(0). The table id is
	 * left at -1 to be resolved from the first row.
	 */
	public static boolean disableRows(long resourceid,String type, String tableName, ArrayList<Long> rowIds)
	{
		if(rowIds.isEmpty()){
			return false;
		}
		long tableid = -1;
		return disableRows(resourceid,rowIds, type, tableName, tableid);
	}
	/**
	 * Disables a row by updating the dcstarted field to 5 in the corresponding tables. Insert the disabled row in the table AM_SCRIPT_ROWS.
	 * @param resourceid Script monitor resource id
	 * @param rowIds An ArrayList of row ids
	 * @param type monitor type
	 * @param tableName name of the table 
	 * @param tableid id of the table, -1 if it has to be looked up
	 * @return boolean returns true if the table rows disabled else returns false
	 */
	public static boolean disableRows(long resourceid, ArrayList<Long> rowIds, String type, String tableName, long tableid)
	{
		// Starts as true and turns false only when an exception is caught.
		boolean isRowDisabled = true;
		String rowids = rowIds.toString().substring(1,rowIds.toString().length()-1);
		
		if(tableid == -1 && (!ConfMonitorConfiguration.getInstance().isConfMonitor(type) || "QueryMonitor".equals(type))){
			HashMap<String , Long> map = getTableDetailsForScriptMonitor(resourceid,rowIds.get(0),type);
			tableid=map.get("tableID");
		}
		if((tableName == null) && ((type.equals("ApplogQueryMonitor"))))
		{
			tableName = getTableName(tableid);
		}
		boolean isamCreated= ConfMonitorConfiguration.getInstance().isConfMonitor(type);
		int attributeId=-1;
		ResultSet attrRs = null;
		ResultSet moRs = null;
		PreparedStatement psQuery = null;
		try
		{
			// Non-conf monitors stop the rows, drop their RCA mappings and record them in
			// AM_SCRIPT_ROWS. Conf monitors are handled after alert deletion.
			if(!isamCreated) {
				AMConnectionPool.executeUpdateStmt("update AM_ManagedObject set DCSTARTED=5 where RESOURCEID IN ("+AMSecurityUtil.getLongArrayasString(rowids)+")");
				AMConnectionPool.executeUpdateStmt("delete from AM_RCAMAPPER where PARENTRESOURCEID="+resourceid+" and CHILDRESOURCEID IN ("+AMSecurityUtil.getLongArrayasString(rowids)+")");
				String qry ="select ATTRIBUTEID from AM_CAM_DC_ATTRIBUTES cam INNER JOIN AM_SCRIPT_TABLES pc on pc.PRIMARY_COLUMN=cam.ATTRIBUTENAME where " + "cam.GROUPID = " + tableid;
				attrRs=AMConnectionPool.executeQueryStmt(qry);
				// AM_SCRIPT_ROWS is filled only when the table has a primary-column attribute.
				// Otherwise the rows are still stopped and unmapped but not recorded.
				if(attrRs.next()) {
					attributeId=attrRs.getInt(1);
					ArrayList<String> sb = new ArrayList();
					ArrayList<Long> resid=new ArrayList<Long>();
					qry="Select DISPLAYNAME, RESOURCEID from AM_ManagedObject where RESOURCEID in ("+AMSecurityUtil.getLongArrayasString(rowids)+")";
					moRs=AMConnectionPool.executeQueryStmt(qry);
					while(moRs.next())
					{
						// The stored row key is attributeId, then "$", then the trimmed display
						// name. For example, 12$disk_C.
						sb.add(attributeId + "$" + moRs.getString(1).trim()); 
						resid.add(moRs.getLong(2));						
					}
					if(!sb.isEmpty()) {
						StringBuilder disableInsertQuery = new StringBuilder();
						disableInsertQuery.append("insert into AM_SCRIPT_ROWS VALUES (?,?)");
						// Builds one multi-row insert. For 3 rows this is VALUES
						// (?,?),(?,?),(?,?), and the loop below binds parameters 1 to 6 with iter
						// at 1, 3 and 5.
						for(int i=1;i<sb.size();i++) {
							disableInsertQuery.append(",(?,?)");
						}
						try
						{
							int iter=1;
							psQuery = AMConnectionPool.getPreparedStatement(disableInsertQuery.toString());
							for(int i=0;i<sb.size();i++) {
								psQuery.setLong(iter, resid.get(i));
								psQuery.setString(iter+1, sb.get(i));
								iter=iter+2;
							}
							psQuery.executeUpdate();
						} catch (Exception e) {
							e.printStackTrace();
						}finally {
							AMConnectionPool.closePreparedStatement(psQuery);
						}
					}
				}
			}
		}
		catch(Exception exc)
		{
			isRowDisabled = false;
			exc.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSet(attrRs);
		    AMConnectionPool.closeResultSet(moRs);
		}
		
		// Alerts for Tabular MO Child
		try {
			// FaultUtil is reached by reflection and runs for both monitor kinds after the
			// database updates. Any failure here is only logged and never changes the returned
			// value.
			Class faultUtilClass = Class.forName("com.adventnet.appmanager.fault.FaultUtil");
			Method getAllChildResids = faultUtilClass.getMethod("getAllChildResids",new Class[]{Vector.class, HashSet.class});
			Method deleteAlertsForResource = faultUtilClass.getMethod("deleteAlertsForResource",new Class[] { HashSet.class });
			HashSet children = (HashSet) getAllChildResids.invoke(null, new Vector(rowIds), new HashSet());
			deleteAlertsForResource.invoke(null, children);
		} catch (InvocationTargetException ite) {
			AMLog.warning("[DBUtil disableRows] Alert deletion failed for resourceid ".concat(String.valueOf(resourceid)), ite.getCause());
		} catch (Exception e) {
			AMLog.warning("[DBUtil disableRows] Unable to invoke FaultUtil.deleteAlertsForResource for resourceid ".concat(String.valueOf(resourceid)), e);
		}

		if(isamCreated) {
			try
			{
				boolean isParentTable = ConfMonitorConfiguration.getInstance().isParentTable(type, tableName);
				boolean isSecondaryTableMO = ConfMonitorConfiguration.getInstance().isSecondaryMOTable(type, tableName);
				if(isParentTable)
				{
					// MySQL needs the UPDATE ... JOIN form. The other databases use UPDATE ...
					// FROM.
					if(DBQueryUtil.getDBType().equalsIgnoreCase("mysql"))
					{
						AMConnectionPool.executeUpdateStmt("update AM_ManagedObject JOIN AM_PARENTCHILDMAPPER ON AM_ManagedObject.RESOURCEID = AM_PARENTCHILDMAPPER.CHILDID SET AM_ManagedObject.DCSTARTED=5  where AM_PARENTCHILDMAPPER.PARENTID in ("+AMSecurityUtil.getLongArrayasString(rowids)+")");
					}
					else if(isSecondaryTableMO){
						AMConnectionPool.executeUpdateStmt("UPDATE AM_Secondary_ManagedObject SET DCSTARTED=5 FROM AM_PARENTCHILDMAPPER WHERE AM_Secondary_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID AND AM_PARENTCHILDMAPPER.PARENTID IN ("+AMSecurityUtil.getLongArrayasString(rowids)+")");
					}
					else
					{
						AMConnectionPool.executeUpdateStmt("update AM_ManagedObject set DCSTARTED=5 from AM_PARENTCHILDMAPPER where AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID and AM_PARENTCHILDMAPPER.PARENTID in ("+AMSecurityUtil.getLongArrayasString(rowids)+")");
					}
					
					// Child mappings are removed before the rows themselves are set to DCSTARTED=5
					// and unmapped from the monitor.
					AMConnectionPool.executeUpdateStmt("DELETE FROM AM_RCAMAPPER WHERE PARENTRESOURCEID IN ("+AMSecurityUtil.getLongArrayasString(rowids)+") AND CHILDRESOURCEID IN (select CHILDID from AM_PARENTCHILDMAPPER WHERE PARENTID IN ("+AMSecurityUtil.getLongArrayasString(rowids)+"))"); //No i18n
				}
				if(isSecondaryTableMO){
					AMConnectionPool.executeUpdateStmt("UPDATE AM_Secondary_ManagedObject SET DCSTARTED=5 WHERE RESOURCEID IN ("+AMSecurityUtil.getLongArrayasString(rowids)+")");
				}
				else{
				AMConnectionPool.executeUpdateStmt("update AM_ManagedObject set DCSTARTED=5 where RESOURCEID in("+AMSecurityUtil.getLongArrayasString(rowids)+")");
				}
				AMConnectionPool.executeUpdateStmt("delete from AM_RCAMAPPER where PARENTRESOURCEID="+resourceid+" and CHILDRESOURCEID in("+AMSecurityUtil.getLongArrayasString(rowids)+")");
				String query;
				// For parent tables the child resources are recorded in AM_SCRIPT_ROWS too.
				// enableRows removes those child entries again when the parent is enabled.
				if(isParentTable && !isSecondaryTableMO)
				{
					query = "SELECT RESOURCEID, DISPLAYNAME FROM AM_ManagedObject WHERE RESOURCEID IN ("+AMSecurityUtil.getLongArrayasString(rowids)+") OR RESOURCEID IN (SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID IN ("+AMSecurityUtil.getLongArrayasString(rowids)+"))"; // No I18N
				}
				else if(isParentTable && isSecondaryTableMO){
					query = "SELECT RESOURCEID, DISPLAYNAME FROM AM_Secondary_ManagedObject WHERE RESOURCEID IN ("+AMSecurityUtil.getLongArrayasString(rowids)+") OR RESOURCEID IN (SELECT CHILDID FROM AM_PARENTCHILDMAPPER WHERE PARENTID IN ("+AMSecurityUtil.getLongArrayasString(rowids)+"))"; // No I18N
				}
				else if (isSecondaryTableMO){
					query = "SELECT RESOURCEID, DISPLAYNAME FROM AM_Secondary_ManagedObject WHERE RESOURCEID IN ("+AMSecurityUtil.getLongArrayasString(rowids)+")"; // No I18N
				}
				else
				{
					query = "SELECT RESOURCEID, DISPLAYNAME FROM AM_ManagedObject WHERE RESOURCEID IN ("+AMSecurityUtil.getLongArrayasString(rowids)+")"; // No I18N
				}
				ResultSet rs=null;
				// Obtained outside the inner try, so a failure here is caught by the outer handler
				// and returns false.
				PreparedStatement toinsert = AMConnectionPool.getPreparedStatement("insert into AM_SCRIPT_ROWS VALUES (?,?)");
				try {
					rs = AMConnectionPool.executeQueryStmt(query);
					while (rs.next()) {
						toinsert.setLong(1, rs.getLong("RESOURCEID"));
						toinsert.setString(2, rs.getString("DISPLAYNAME"));
						toinsert.addBatch();
					}
					toinsert.executeBatch();
				} catch (Exception e) {
					isRowDisabled=false;
					e.printStackTrace();
				}finally 
				{
					AMConnectionPool.closeResultSet(rs);
					toinsert.clearBatch();
					AMConnectionPool.closePreparedStatement(toinsert);
				}
			}
			catch(Exception e){
				isRowDisabled = false;
				e.printStackTrace();
			}
		}
		
		return isRowDisabled;
	}
	
	/**
	 * Returns "" when the id has no table or the lookup fails.
	 */
	public static String getTableName(long tableid){
		String toreturn="";
		AMConnectionPool.getInstance();
		ResultSet rs = null;
		try
		{
			String q1 = "select tablename from AM_SCRIPT_TABLES where tableid="+tableid;
			rs = AMConnectionPool.executeQueryStmt(q1);
			if (rs.next())
			{
				toreturn = rs.getString(1).trim();
			}
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet(rs);
		}
		
		return toreturn;
	}

	/**
	 * Returns a map with "tableID" and "tableHealthID" when found. Either key may be missing, and
	 * the map is empty when nothing matches or a query fails.
	 */
	public static HashMap<String, Long> getTableDetailsForScriptMonitor(long resourceid, long rowid, String type) {
		HashMap<String, Long> tableDetails = new HashMap<String, Long>();
		long tableID = -1;
		// First tries the direct row-to-table link in AM_TABLE_ROWS.
		String qry = "SELECT TABLEID, ATTRIBUTEID from AM_CAM_DC_ATTRIBUTES INNER JOIN AM_TABLE_ROWS on AM_CAM_DC_ATTRIBUTES.GROUPID=AM_TABLE_ROWS.TABLEID WHERE AM_TABLE_ROWS.RESID = " + resourceid + " and AM_TABLE_ROWS.ROWID = " + rowid + " AND TYPE=2";
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.getPreparedStatement(qry).executeQuery();
			if(rs.next()) {
				tableDetails.put("tableID", rs.getLong(1));
				tableDetails.put("tableHealthID", rs.getLong(2));
			}
			AMConnectionPool.closeResultSet(rs);
			if(tableDetails.isEmpty()) {
				// Fallback: list candidate tables. For Script Monitor and QueryMonitor these are
				// the tables of the script that parents the row; otherwise they are the tables of
				// the monitor's resource type.
				HashMap<Long, String> tableNames = new HashMap();
				String tableQuery = "SELECT TABLEID, TABLENAME FROM AM_SCRIPT_TABLES WHERE SCRIPTID in (SELECT PARENTID FROM AM_PARENTCHILDMAPPER WHERE CHILDID="+rowid+")";
				if(!("Script Monitor".equals(type) || "QueryMonitor".equals(type))) 
				{
					tableQuery = "SELECT TABLEID, TABLENAME FROM AM_SCRIPT_TABLES WHERE SCRIPTID= (SELECT RESOURCETYPEID from AM_ManagedResourceType mrt INNER JOIN AM_ManagedObject mo on mo.TYPE=mrt.RESOURCETYPE where mo.RESOURCEID ="+ resourceid +") order by TABLEID ASC";
				}
				rs = AMConnectionPool.getPreparedStatement(tableQuery).executeQuery();
				while (rs.next()) 
				{
					tableNames.put(rs.getLong("TABLEID"), rs.getString("TABLENAME"));
				}
				AMConnectionPool.closeResultSet(rs);
				String tableIdQuery = "SELECT RESOURCENAME FROM AM_MANAGEDOBJECT WHERE RESOURCEID = "+rowid;
				if(!tableNames.isEmpty()) {
					rs = AMConnectionPool.getPreparedStatement(tableIdQuery).executeQuery();
					String resourceName = null;
					if(rs.next()) {
						resourceName = rs.getString("RESOURCENAME");
					}
					// the row's resource name is prefixed with its table name
					if(resourceName != null) {
						for(Map.Entry<Long, String>  entry : tableNames.entrySet()) {
							// The first table whose name plus "_" starts the row's name wins. For
							// example, table 7 "disk" matches row "disk_C", giving tableID 7.
							if(resourceName.startsWith(entry.getValue()+"_")) {
								tableID = entry.getKey();
								tableDetails.put("tableID", tableID);
								break;
							}
						}
					}
					AMConnectionPool.closeResultSet(rs);
					// The health id is looked up only when a table matched.
					if(tableID != -1) {
						qry ="select ATTRIBUTEID from  AM_CAM_DC_ATTRIBUTES where TYPE = 2 and GROUPID  = "+tableID;
						rs = AMConnectionPool.getPreparedStatement(qry).executeQuery();
						if(rs.next()) {
							tableDetails.put("tableHealthID", rs.getLong(1));
						}
						AMConnectionPool.closeResultSet(rs);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return tableDetails;
	}
}
