package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.archiver.AMAvailabilityEventListener;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.EnterpriseUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Database helpers that clean up and register attribute, dependency and
 * discovery records for monitors, along with overloads that build argument
 * properties for a monitor.
 */
public class NewMonitorUtil {

	/**
	 * Removes the attributes, dependencies and table attributes of a table group, but only when
	 * the group has at least one row in AM_CAM_DC_ATTRIBUTES. Otherwise an empty batch is
	 * executed. Errors are printed, not thrown.
	 */
	public static void deleteDependency(int tableid, int healthid){
		Statement todelete = null;
		String checkAttrib = "select ATTRIBUTEID from AM_CAM_DC_ATTRIBUTES where GROUPID="+ tableid +"";
		ResultSet rs = null;
		try{
			todelete = AMConnectionPool.getInstance().getConnection().createStatement();
			rs = AMConnectionPool.executeQueryStmt(checkAttrib);
			if(rs.next()){
				String am_table_avail = "delete from AM_CAM_DC_ATTRIBUTES where GROUPID="+ tableid +"";
				todelete.addBatch(am_table_avail);
				// Dependencies are removed by parent health id, not by table id, so every child
				// linked under healthid is dropped.
				String attr_dep = "delete from AM_ATTRIBUTESDEPENDENCY where PARENTID="+ healthid +"";
				todelete.addBatch(attr_dep);
				String table_attr = "delete from AM_TABLE_ATTRIBUTES where TABLEID="+ tableid +"";
				todelete.addBatch(table_attr);
			}
			todelete.executeBatch();
			todelete.clearBatch();
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			try{
				AMConnectionPool.closeResultSet(rs);
				todelete.close();
			}catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Deletes the attribute and its extension row only when AM_ATTRIBUTES holds the id. An
	 * extension row with no base row is left in place.
	 */
	public static void deleteAttributes(int temp_attid){
		String checkAttrib = "select ATTRIBUTEID from AM_ATTRIBUTES where ATTRIBUTEID="+ temp_attid +"";
		Statement todelete = null;
		ResultSet rs = null;
		try{
			todelete = AMConnectionPool.getInstance().getConnection().createStatement();
			rs = AMConnectionPool.executeQueryStmt(checkAttrib);
			if(rs.next()){
				String delAttr = "delete from AM_ATTRIBUTES where ATTRIBUTEID="+ temp_attid +"";
				todelete.addBatch(delAttr);
				String delAttrExt = "delete from AM_ATTRIBUTES_EXT where ATTRIBUTEID="+ temp_attid +"";
				todelete.addBatch(delAttrExt);
			}
			todelete.executeBatch();
			todelete.clearBatch();
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			try{
				AMConnectionPool.closeResultSet(rs);
				todelete.close();
			}catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	/**
	 * Returns one more than the highest ATTRIBUTEID across the three attribute tables, but never
	 * less than the distributed start id plus one. With a start id of 30 and table maxima 12, 40
	 * and 25, the result is 41. A missing maximum reads as 0 and so never raises the result.
	 */
	public static int getAttributeId(){
		ResultSet rs = null;
		String query = "select max(ATTRIBUTEID) from AM_ATTRIBUTES union select max(ATTRIBUTEID) from AM_ATTRIBUTES_EXT union select max(ATTRIBUTEID) from AM_CAM_DC_ATTRIBUTES";
		int temp_attid = Integer.parseInt(EnterpriseUtil.getDistributedStartResourceId());
		try {
			rs = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()) {
				if(temp_attid<rs.getInt(1)){
					temp_attid = rs.getInt(1);
				}
			}
			temp_attid++;
		}catch(SQLException sqlexc) {
			// On a query failure the id is still incremented, so the caller gets the start id, or
			// the highest value read so far, plus one.
			temp_attid++;
			sqlexc.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return temp_attid;
	}
	/**
	 * Registers the availability, health and response-time attributes of a monitor type, with
	 * their extension rows, views and dependency links. Failures are logged and swallowed.
	 */
	public static void healthAvailabilityEntry(String type,int availabilityid,int healthid,int responsetimeid,String grouptype){
		ArrayList<String> toinsertList = null;
        // A null or unrecognised grouptype keeps these defaults, which match "CAM".
        int group_avail = 7050,group_health = 7051;
		if(grouptype != null){
            if(grouptype.equals("APP")){
                group_avail = 7000;
                group_health = 7001;
            }
            else if(grouptype.equals("MS")){
                group_avail = 7070;
                group_health = 7071;
            }
            else if(grouptype.equals("DBS")){
                group_avail = 7010;
                group_health = 7011;
            }
            else if(grouptype.equals("WEB")){
                group_avail = 7040;
                group_health = 7041;
            }
            else if(grouptype.equals("SER")){
                group_avail = 7030;
                group_health = 7031;
            }
            else if(grouptype.equals("SYS")){
                group_avail = 7020;
                group_health = 7021;
            }
            else if(grouptype.equals("CAM")){
                group_avail = 7050;
                group_health = 7051;
            }
            else if(grouptype.equals("ERP")){
                group_avail = 3700;
                group_health = 3701;
            }
            else if(grouptype.equals("MOM")){
                group_avail = 7052;
                group_health = 7053;
            }
			else if(grouptype.equals("VIR")){
			    group_avail = 9500;
			    group_health = 9501;
			}			
			else if(grouptype.equals("CLD")){
				group_avail = 9630;
				group_health = 9631;
			}
			else if(grouptype.equals("CIF")){
				group_avail = 78777;
				group_health = 78778;
			}
		}
		PreparedStatement attrInsert = null; 
		PreparedStatement attrResp = null;
		try{
			attrInsert = AMConnectionPool.getPreparedStatement("insert into AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME) values (?,?,?,?,?)");
			attrResp = AMConnectionPool.getPreparedStatement("insert into AM_ATTRIBUTES (ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME,UNITS) values (?,?,?,?,?,?)");
			toinsertList = new ArrayList<String>();

			// FETCH PROPER TABLENAME and DISPLAY NAME FOR RESPONSE TIME
			String responseTimeArchivalTable = ConfMonitorConfiguration.getInstance().getResponseTimeArchivalTable(type);
			// Blank or missing configuration falls back to the default archival table and display
			// name.
			if(responseTimeArchivalTable == null || responseTimeArchivalTable.trim().equals("")){
				responseTimeArchivalTable = "AM_RESPONSETIME_MinMaxAvgData";
			}
			String responseTimeDisplayName = ConfMonitorConfiguration.getInstance().getAttributeDisplayName(type,"RESPONSETIMEID");
			if(responseTimeDisplayName == null || "".equals(responseTimeDisplayName.trim())){
				responseTimeDisplayName = "Response Time";
			}

			// TYPE is 1 for availability, 2 for health and 0 for response time.
			attrInsert.setInt(1,availabilityid);
			attrInsert.setString(2,type);
			attrInsert.setString(3,"Availability");
			attrInsert.setInt(4,1);
			attrInsert.setString(5,"Availability");
			attrInsert.addBatch();

			attrInsert.setInt(1,healthid);
			attrInsert.setString(2,type);
			attrInsert.setString(3,"Health");
			attrInsert.setInt(4,2);
			attrInsert.setString(5,"Health");
			attrInsert.addBatch();

			attrResp.setInt(1,responsetimeid);
			attrResp.setString(2,type);
			attrResp.setString(3,"ResponseTime");
			attrResp.setInt(4,0);
			attrResp.setString(5,responseTimeDisplayName);
			attrResp.setString(6,"ms");
			int enableThresholdForResponseTimeAttribute = ConfMonitorConfiguration.getInstance().isThresholdEnabledForAttribute(String.valueOf(responsetimeid)) ? 1 : 0;
			toinsertList.add("INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ISARCHIVEING,REPORTS_ENABLED,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME,CONDITIONS, ENABLE_THRESHOLD) VALUES ("+responsetimeid+",'AM_ManagedObjectData','RESID','-1','RESPONSETIME','COLLECTIONTIME','1','',1,1,'"+responseTimeArchivalTable+"','ResponseTime','',"+enableThresholdForResponseTimeAttribute+")");
			toinsertList.add("insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values("+healthid+","+responsetimeid+")");
			toinsertList.add("INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ATTRIBUTE_SHORTNAME,CONDITIONS) VALUES ("+availabilityid+",'AM_ManagedObjectData','RESID','-1','AVAILABILITY','COLLECTIONTIME','1','','Availability','')");
			toinsertList.add("INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ATTRIBUTE_SHORTNAME,CONDITIONS) VALUES ("+healthid+",'AM_ManagedObjectData','RESID','-1','HEALTH','COLLECTIONTIME','1','','Health','')");
			toinsertList.add("INSERT INTO AM_MGVIEW VALUES("+availabilityid+",'NO','0','RAW')");
			toinsertList.add("INSERT INTO AM_MGVIEW VALUES("+healthid+",'NO','0','RAW')");
			toinsertList.add("insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values("+group_avail+","+availabilityid+")");
			toinsertList.add("insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values("+group_health+","+healthid+")");
			toinsertList.add("insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(17,"+availabilityid+")");
			toinsertList.add("insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values(18,"+healthid+")");
			toinsertList.add("insert into AM_ATTRIBUTESDEPENDENCY (PARENTID,CHILDID) values("+healthid+","+availabilityid+")");
			toinsertList.add("insert into AM_ArchiverConfig values ('AM_ManagedObjectData','RESPONSETIME','RESID',"+responsetimeid+")");
			// The AM_ATTRIBUTES rows are written before the extension and dependency rows that
			// refer to the same ids.
			attrInsert.executeBatch();
			attrInsert.clearBatch();
			AMConnectionPool.executeUpdateStmt(attrResp);
			AMBatchStmtExecutor.executeBatch(toinsertList);
			// The attribute cache is refreshed only for types that are not configuration-defined
			// monitors.
			if(!ConfMonitorConfiguration.getInstance().isConfMonitor(type))
			{
				AttributesGlobalCache.updateAttributesDetailsinCache(availabilityid+","+healthid+","+responsetimeid);
			}
		}catch(Exception e){
			AMLog.debug("Exception while Executing the batch for the montior type essential attributes entry");
			e.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(attrResp);
			AMConnectionPool.closePreparedStatement(attrInsert);
			try{
				// Runs even when the inserts fail, so the listener's list is refreshed either way.
				AMAvailabilityEventListener.updateAttributesList(String.valueOf(availabilityid));
			}catch(Exception exc){
				exc.printStackTrace();
			}	
		}
	}

	/**
	 * Returns the resource ids as strings. A query failure gives an empty list rather than an
	 * exception.
	 */
	public static ArrayList getResourceIds(String type){
		ArrayList al = new ArrayList();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			ps = AMConnectionPool.getPreparedStatement("select resourceid from AM_ManagedObject where type=?");
			ps.setString(1,type);
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()){
				al.add(String.valueOf(rs.getLong(1)));
			}
		}catch(Exception exc){
			exc.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
		return al;
	}

	/**
	 * Maps the attribute name (Health, Availability or ResponseTime) to its id as a string. Other
	 * attributes are ignored, and a later row with the same name overwrites an earlier one.
	 */
	public static Properties getAttributeProps(String type){
		Properties p = new Properties();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			ps = AMConnectionPool.getPreparedStatement("select ATTRIBUTEID,ATTRIBUTE from AM_ATTRIBUTES where RESOURCETYPE =?");
			ps.setString(1,type);
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()){
				if(rs.getString(2).equals("Health") ||  rs.getString(2).equals("Availability") || rs.getString(2).equals("ResponseTime")){
					p.setProperty(rs.getString(2),rs.getString(1));
				}
			}
		}catch(Exception exc){
			exc.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
		return p;
	}

	/**
	 * Method to check whether the discovery polling has to be called based upon the interval
	 * @param monType,type of the monitor which has to be checked for discovery
	 * @param resId,resourceid of the parent monitor which has to be checked for discovery
	 * @param discoverInterval,Interval at which discovery has to be polled
	 * @return allowDiscovery, true if discovery has to be called, false if discovery need not be called
	 */
	public static boolean checkforDiscoveryStatus(String monType,String resId,int discoverInterval){
		PreparedStatement ps = null,ps1 =null;
		ResultSet rs = null;
		boolean allowDiscovery = false;
		try{
			ps = AMConnectionPool.getPreparedStatement("Select DISCOVEREDTIME from AM_MONITOR_DISCOVER_INFO where LATEST = 1 and RESOURCETYPE = ? and RESOURCEID=?");
			ps.setString(1,monType);
			ps.setLong(2,Long.parseLong(resId));
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				long lastDiscoveredTime = rs.getLong(1);
				// A time of 0, which is also what a NULL DISCOVEREDTIME reads as, means discovery
				// has never run, so it is due.
				if(lastDiscoveredTime == 0 || (((System.currentTimeMillis() - lastDiscoveredTime) > (discoverInterval*60*1000)))){
					allowDiscovery = true;
				}
			}else{
				// The first check for a resource stores a LATEST row with no time and allows
				// discovery, so the next check again reads 0 until a time is recorded. A resId
				// that does not parse lands in the catch block and returns false.
				ps1 = AMConnectionPool.getPreparedStatement("Insert into AM_MONITOR_DISCOVER_INFO(RESOURCEID,RESOURCETYPE,LATEST) VALUES (?,?,?)");
				ps1.setLong(1,Long.parseLong(resId));
				ps1.setString(2,monType);
				ps1.setLong(3,1L);
				AMConnectionPool.executeUpdateStmt(ps1);
				allowDiscovery = true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
			AMConnectionPool.closePreparedStatement(ps1);
		}
		return allowDiscovery;
	}

	/**
	 * @param monType,type of the monitor which has to be inserted with discovery info
	 * @param resId, resourceid of the parent monitor which has to be inserted with discovery infon
	 * @param discoveredTime, timestamp at which discovery has done,to be updated in the table
	 */
	public static void insertorupdateDiscoveryStatus(String monType, long resId, long discoveredTime){
		AMLog.debug("NewMonitorUtil :: insertorupdateDiscoveryStatus : Method invoke to update the latest status of child monitor discovery for the parent monitor with resourceid "+resId);
		PreparedStatement ps = null,ps1=null;
		ResultSet rs = null;
		try{
			try{
				ps = AMConnectionPool.getPreparedStatement("Select DISCOVEREDTIME from AM_MONITOR_DISCOVER_INFO where LATEST = 1 and RESOURCETYPE = ? and RESOURCEID=?");
				ps.setString(1,monType);
				ps.setLong(2,resId);
				rs = AMConnectionPool.executeQuery(ps);
				if(rs.next()){
					// This clears LATEST on rows of every resource type for this resource id, not
					// just monType.
					AMConnectionPool.executeUpdateStmt("Update AM_MONITOR_DISCOVER_INFO set LATEST=0 where LATEST=1 and RESOURCEID="+resId);
				}
			}finally{
				AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
			}
			// The insert runs whether or not an earlier row existed.
			try{
				ps1 = AMConnectionPool.getPreparedStatement("Insert into AM_MONITOR_DISCOVER_INFO(RESOURCEID,RESOURCETYPE,DISCOVEREDTIME,LATEST) VALUES (?,?,?,?)");
				ps1.setLong(1,resId);
				ps1.setString(2,monType);
				ps1.setLong(3,discoveredTime);
				ps1.setInt(4,1);
				AMConnectionPool.executeUpdateStmt(ps1);
			}finally{
				AMConnectionPool.closePreparedStatement(ps1);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Same as the three-argument form with showInDetailsPage false.
	 */
	public static Properties getArgsasProps(String type ,String resourceid){
		return getArgsasProps(type,resourceid,false);
	}

	public static Properties getArgsasProps(String type ,String resourceid, boolean showInDetailsPage){
		// The fourth argument is always false from this overload.
		return getArgsasProps(type,resourceid,showInDetailsPage,false);
	}
}
