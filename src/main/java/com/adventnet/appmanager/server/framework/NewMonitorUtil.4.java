package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.ReportUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class NewMonitorUtil
{
    
	/**
	 * Synchronized so concurrent callers do not draw the same attribute IDs. tableAttributes holds
	 * string, numeric and primary names at 0, 1 and 2. When it has five entries, 3 and 4 hold ID
	 * strings parallel to 0 and 1. att_name_id_mapper is filled with each cleaned attribute name
	 * mapped to its ID.
	 */
	public static synchronized boolean insertQMTableAttributes(ArrayList tableAttributes,String tablename,int resourceid,String delimiter,int mon_healthid,String toappend, Properties att_name_id_mapper , String t_availId, String t_hthId, String monType, String archivalTable, int existingtableId )
	{
		ArrayList sattributes=(ArrayList)tableAttributes.get(0);
		ArrayList nattributes=(ArrayList)tableAttributes.get(1);
		ArrayList pattributes=(ArrayList)tableAttributes.get(2);
		ArrayList sattributes_ids = null;
		ArrayList nattributes_ids = null;
		tablename = tablename.trim();
        monType = monType.trim();
	
		// The ID lists are read only when exactly five entries are present; otherwise IDs are
		// assigned in sequence.
		if(tableAttributes.size() == 5)
		{
			sattributes_ids=(ArrayList)tableAttributes.get(3);
			nattributes_ids=(ArrayList)tableAttributes.get(4);
		}
		
		String primary_column="";
		// The empty check applies only when creating a table. An existing table may be refreshed
		// with no string or numeric attributes.
		if(existingtableId == -1 && sattributes.size()==0 && nattributes.size()==0)
		{
			System.out.println("Either Primary Attributes or the combination of the String and Numeric Attributes size is 0 ->Insertion");
			return false;
		}

		// Primary names are joined with '#', so ["NAME","PORT"] gives "NAME#PORT". An empty list
		// gives "".
		for(int i=0;i<pattributes.size();i++)
		{
			primary_column+=pattributes.get(i);
			if (i!=(pattributes.size()-1))
				primary_column+="#";

		}
		int att_type=3; //for String attributes the type is 3
		AMConnectionPool.getInstance();
		String type = "Script Monitor";
        Statement toinsert=null,depinsert=null;
        PreparedStatement attrInsert = null;
        PreparedStatement pstmt = null;    
		try {
			String toExecute = "insert into AM_ATTRIBUTES(ATTRIBUTEID,RESOURCETYPE,ATTRIBUTE,TYPE,DISPLAYNAME) VALUES(?,?,?,?,?)";
            attrInsert = AMConnectionPool.getPreparedStatement(toExecute);
			toinsert = AMConnectionPool.getInstance().getConnection().createStatement();
			depinsert = AMConnectionPool.getInstance().getConnection().createStatement();
			
			String key = getKeyValue(monType, tablename);
			
			int tableid=-1;
			String error_message="";
			if(existingtableId!=-1)
			{
				tableid = existingtableId;			
				/**
				* When the table already exists in the database, only its primary column is
				* updated according to the user input.
				*/
                PreparedStatement ps = null;
				ResultSet rst = null;
				String existingPrimaryColumn = "";
				try
				{
					ps = AMConnectionPool.getPreparedStatement("SELECT PRIMARY_COLUMN FROM AM_SCRIPT_TABLES WHERE TABLEID=?");				
					ps.setInt(1, existingtableId);				
					rst = AMConnectionPool.executeQuery(ps);
					if(rst.next())
					{
						existingPrimaryColumn = rst.getString("PRIMARY_COLUMN");
					}
					AMConnectionPool.closePreparedStatement(ps);

					// The stored primary column changes only when a new one is given and differs
					// ignoring case.
					if(!"".equals(primary_column) && !existingPrimaryColumn.equalsIgnoreCase(primary_column))
					{
						String scriptStmt = "UPDATE AM_SCRIPT_TABLES set PRIMARY_COLUMN = ? WHERE TABLEID=?";
						ps = AMConnectionPool.getPreparedStatement(scriptStmt);
						ps.setString(1, primary_column);
						ps.setInt(2, existingtableId);				
						AMConnectionPool.executeUpdateStmt(ps);
					}
					
					if(DBUtil.getGlobalConfigValueasBoolean("am.webclient.querymonitor.debug.enabled")) {
						AMLog.debug("Debug: NewMonitorUtil :: insertQMTableAttributes :: Existing table found with TABLEID : " + existingtableId + " and PRIMARY_COLUMN : " + existingPrimaryColumn + ". Updated with new PRIMARY_COLUMN : " + primary_column + "resourceid : " + resourceid + "tablename : " + tablename);
						AMLog.logOracleMonitorDebug("Debug: NewMonitorUtil :: insertQMTableAttributes :: Existing table found with TABLEID : " + existingtableId + " and PRIMARY_COLUMN : " + existingPrimaryColumn + ". Updated with new PRIMARY_COLUMN : " + primary_column + "resourceid : " + resourceid + "tablename : " + tablename);
					}
				}
				catch(Exception e)
				{	
					AMLog.debug("NewMonitorUtil :: insertQMTableAttributes :: Error occured while updating primary column : " + e.getMessage());
					e.printStackTrace();
				}
				finally
				{
					AMConnectionPool.closeResultSetandPrepStmt(rst, ps);
				}			
			}
			else
			{
				tableid=getNextTableId("AM_SCRIPT_TABLES","TABLEID");
				if(DBUtil.getGlobalConfigValueasBoolean("am.webclient.querymonitor.debug.enabled")) {
					AMLog.debug("Debug: NewMonitorUtil :: insertQMTableAttributes :: No existing table found. Generated new TABLEID : " + tableid + " for resourceid : " + resourceid + "tablename : " + tablename);
					AMLog.logOracleMonitorDebug("Debug: NewMonitorUtil :: insertQMTableAttributes :: No existing table found. Generated new TABLEID : " + tableid + " for resourceid : " + resourceid + "tablename : " + tablename);
				}
				
				// A failed table ID lookup stops before any attribute rows are written.
				if(tableid==-1)
				{
					return false;
				}			
				PreparedStatement psq = AMConnectionPool.getPreparedStatement("insert into AM_SCRIPT_TABLES(SCRIPTID,TABLENAME,TABLEID,PRIMARY_COLUMN,COL_DELIMITER,ERROR) values(?,?,?,?,?,?)");
				PreparedStatement ps = null;
				ResultSet rs_checkRows = null;
				try{
					ps = AMConnectionPool.getPreparedStatement("SELECT SCRIPTID FROM AM_SCRIPT_TABLES WHERE SCRIPTID=? AND TABLENAME=?");
					ps.setInt(1, resourceid);
					ps.setString(2, tablename);
					rs_checkRows = AMConnectionPool.executeQuery(ps);
						// A table row is inserted only if this script has none with the same name.
						// If one exists, the newly generated tableid is still used for the
						// attribute rows below.
						if(!rs_checkRows.next())
						{
							psq.setInt(1,resourceid);
							psq.setString(2,tablename);
							psq.setInt(3,tableid);
							psq.setString(4,primary_column);
							psq.setString(5,delimiter);
							psq.setString(6,error_message);
							AMConnectionPool.executeUpdateStmt(psq);
							if(DBUtil.getGlobalConfigValueasBoolean("am.webclient.querymonitor.debug.enabled")) {
								AMLog.debug("Debug: NewMonitorUtil :: insertQMTableAttributes :: Inserted new record in AM_SCRIPT_TABLES with TABLEID : " + tableid + " for resourceid : " + resourceid + "tablename : " + tablename + " and PRIMARY_COLUMN : " + primary_column);
								AMLog.logOracleMonitorDebug("Debug: NewMonitorUtil :: insertQMTableAttributes :: Inserted new record in AM_SCRIPT_TABLES with TABLEID : " + tableid + " for resourceid : " + resourceid + "tablename : " + tablename + " and PRIMARY_COLUMN : " + primary_column);
							}
						}
					}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					AMConnectionPool.closeResultSetandPrepStmt(rs_checkRows, ps);
					AMConnectionPool.closePreparedStatement(psq);
				}
			}
			String am_cam_attributes_entry="";
			int displaytype=0,graphtype=0;
			String expression="";
			
			// IDs come from one fetched value. For a new table with none supplied, if it returns
			// 100 then Availability is 100, Health is 101 and the first attribute is 102. For an
			// existing table nothing is reserved here, so attributes start at 100.
			int temp_attid=getAttributeId();
			long idToUpdateCache = temp_attid;
			int availabilityid = temp_attid;
			if(t_availId != null)
			{
				availabilityid = Integer.parseInt(t_availId);
			}
			// Leftover rows at the Availability ID are removed before it is reused. temp_attid
			// moves past it so Health takes the next value.
			if(existingtableId == -1)
			{
				deleteAttributes(availabilityid);
				temp_attid++;
			}
			int healthid = temp_attid;
			if(t_hthId != null)
			{
				healthid = Integer.parseInt(t_hthId);
			}
			// Old dependencies for this table's Health ID are cleared before new ones are added.
			if(existingtableId == -1)
			{
				deleteDependency(tableid, healthid);
			}
			
			String rowresourcetype="SCRIPT_ROW";
			// The row resource type embeds the table name, e.g. "QueryMonitor" with table "T1"
			// gives "QueryMonitor_T1_ROW". Any other type gives "<monType>_T1_ROW".
			if(monType != null && monType.equals("QueryMonitor"))
			{
				rowresourcetype = "QueryMonitor_"+tablename+"_ROW";
			}
			else if(monType != null && monType.equals("Script Monitor"))
			{
				rowresourcetype = "SCRIPT_"+tablename+"_ROW";
			}
			else
			{
				rowresourcetype = monType+"_"+tablename+"_ROW";
			}
			Constants.addNewTypeinSet(rowresourcetype);
			
			ArrayList<String> insertQueryList = new ArrayList<String>();
			ArrayList<String> insertQueryListEntry = new ArrayList<String>();
			List<List<Object>> insertQueryParams = new ArrayList<List<Object>>();
			List<List<Object>> insertQueryParamsEntry = new ArrayList<List<Object>>();
			String table_avail="Custom_Row_Availability";
			table_avail="Availability";
			// The default archive table is per resource, e.g. AM_5_MinMaxAvgData for resource 5.
			String arch_tname = "AM_"+resourceid+"_MinMaxAvgData";
			if(archivalTable!=null)
			{
				arch_tname = archivalTable;
			}
			// This marker value makes the archive per table, e.g. resource 5 and table 7 give
			// AM_5_7_MinMaxAvgData.
			if(archivalTable!=null && archivalTable.equals("usebaseidandtableid")){		
				arch_tname = "AM_"+resourceid+"_"+tableid+"_MinMaxAvgData";				
			}
			arch_tname = AMSecurityUtil.matchTableNamePattern(arch_tname);
			// A name rejected by the pattern check falls back to the per-resource default.
			if(arch_tname == null ) 
			{
			    arch_tname = "AM_"+resourceid+"_MinMaxAvgData";
			}
            // Only other monitor types get their own archival table. They also get two cleanup
            // entries, DURATION=1 on the hourly interval and DURATION=2 on the daily one, plus a
            // mapping under key.
            if (monType != null && !monType.equals("QueryMonitor") && !monType.equals("Script Monitor") && !monType.equals("ApplogQueryMonitor")) {
                String query = "insert into AM_Custom_Archival_Mapping(NAME,TABLENAME) values(?,?)";
                pstmt = AMConnectionPool.getPreparedStatement(query);
                pstmt.setString(1, key);
                pstmt.setString(2, arch_tname);
                String archival_table = "create table "+arch_tname+"(ARCHIVEDTIME BIGINT,RESID BIGINT not null,DURATION integer not null,ATTRIBUTEID integer not null,MINVALUE BIGINT,MAXVALUE BIGINT,TOTAL BIGINT,TOTALCOUNT BIGINT,PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID))";
                String archival_table_cl_dur1 = "insert into AM_DataCleanupInfo (TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ('"+arch_tname+"','ARCHIVEDTIME','0','NotExecuted','3','1','"+ReportUtil.checkHourlyScheduleInterval()+"','DURATION=1')";
                String archival_table_cl_dur2 = "insert into AM_DataCleanupInfo (TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ('"+arch_tname+"','ARCHIVEDTIME','0','NotExecuted','3','1','"+ReportUtil.checkDailyScheduleInterval()+"','DURATION=2')";
                toinsert.addBatch(archival_table);
                toinsert.addBatch(archival_table_cl_dur1);
                toinsert.addBatch(archival_table_cl_dur2);
            }
               // Availability and Health rows are created only for a new table. Health depends on
               // Availability, and both are listed under the table.
               if(existingtableId == -1 )
               {
                    attrInsert.setInt(1, availabilityid);
                    attrInsert.setString(2, rowresourcetype);
                    attrInsert.setString(3, "Availability");
                    attrInsert.setInt(4, 1);
                    attrInsert.setString(5, "Availability");
                    attrInsert.addBatch();
                    String attr_avail_ext="INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ATTRIBUTE_SHORTNAME,CONDITIONS) VALUES ("+availabilityid+",'AM_ManagedObjectData','RESID','-1','AVAILABILITY','COLLECTIONTIME','1','','Availability','')";
                    String am_table_avail="insert into AM_CAM_DC_ATTRIBUTES(ATTRIBUTEID,ATTRIBUTENAME,DISPLAYNAME,TYPE,GROUPID,DISPLAYTYPE,EXPRESSION,GRAPHTYPE) values("+availabilityid+",'Availability','Availability',1,"+tableid+",-1,'-1',-1)";
                    AMAttributesCache.addToSecondaryLevelAvailAttrCache(availabilityid,rowresourcetype);
                    attrInsert.setInt(1, healthid);
                    attrInsert.setString(2, rowresourcetype);
                    attrInsert.setString(3, "Health");
                    attrInsert.setInt(4, 2);
                    attrInsert.setString(5, "Health");
                    attrInsert.addBatch();
                    String attr_health_ext="INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ATTRIBUTE_SHORTNAME,CONDITIONS) VALUES ("+healthid+",'AM_ManagedObjectData','RESID','-1','HEALTH','COLLECTIONTIME','1','','Health','')";
                    String am_table_health="insert into AM_CAM_DC_ATTRIBUTES(ATTRIBUTEID,ATTRIBUTENAME,DISPLAYNAME,TYPE,GROUPID,DISPLAYTYPE,EXPRESSION,GRAPHTYPE) values("+healthid+",'Health','Health',2,"+tableid+",-1,'-1',-1)";
                    AMAttributesCache.addToSecondaryLevelHealthAttrCache(healthid,rowresourcetype);
                    String health_avail_qry =  "insert into AM_ATTRIBUTESDEPENDENCY VALUES ("+healthid+","+availabilityid+")";
                    String att_tab_entry_avail="insert into AM_TABLE_ATTRIBUTES values("+resourceid+","+tableid+","+availabilityid+")";
                    String att_tab_entry_hth="insert into AM_TABLE_ATTRIBUTES values("+resourceid+","+tableid+","+healthid+")";
                    // This skips past the Health ID so string attributes start after it.
                    temp_attid++;  
                    
                    toinsert.addBatch(attr_avail_ext); 
                    toinsert.addBatch(am_table_avail);
                    toinsert.addBatch(attr_health_ext);
                    toinsert.addBatch(am_table_health);
                    toinsert.addBatch(health_avail_qry);
                    toinsert.addBatch(att_tab_entry_avail);
                    toinsert.addBatch(att_tab_entry_hth);
                }
                
                // String attributes use type 3. Each is listed under the table and made a
                // dependency of the row Health.
                for(int i=0;i<sattributes.size();i++)
                {
                    // Rows at the computed ID are cleared before it is used.
                    deleteAttributes(temp_attid);
                    String attributename = (String)sattributes.get(i);
                    // Single quotes are removed, so "it's" is stored and mapped as "its".
                    if(attributename.trim().contains("'"))
                    {
                    	attributename = attributename.replaceAll("'", "");
                    } 
                    
                    if(sattributes_ids != null)
                    {
                    	// A supplied ID replaces the counter. The increment at the end continues
                    	// from it.
                    	temp_attid = Integer.parseInt((String)sattributes_ids.get(i));
                    }
                    att_name_id_mapper.setProperty(attributename, String.valueOf(temp_attid));
                    
                    attrInsert.setInt(1, temp_attid);
                    attrInsert.setString(2, rowresourcetype);
                    attrInsert.setString(3, attributename);
                    attrInsert.setInt(4, att_type);
                    attrInsert.setString(5, attributename);
                    attrInsert.addBatch();
                    
                    String am_attributes_ext_entry="INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ATTRIBUTE_SHORTNAME,CONDITIONS) VALUES (?,?,?,?,?,?,?,?,?,?)"; 
                    insertQueryListEntry.add(am_attributes_ext_entry); //add to AM_ATTRIBUTES_EXT
                    insertQueryParamsEntry.add(Arrays.asList(new Object[] { temp_attid, "AM_CAM_COLUMNAR_DATA"+toappend, "ROWID", "ATTRIBUTEID", "VALUE",
                    									"COLLECTIONTIME", 2, "", "Health", "" }));
                    
                    insertQueryList.add("insert into AM_CAM_DC_ATTRIBUTES(ATTRIBUTEID,ATTRIBUTENAME,DISPLAYNAME,TYPE,GROUPID,DISPLAYTYPE,EXPRESSION,GRAPHTYPE) values(?, ?, ?, ?, ?, ?, ?, ?)");
					insertQueryParams.add(Arrays.asList(new Object[] { temp_attid, attributename ,attributename, att_type, tableid, displaytype,expression, graphtype}));
					
                    String att_tab_entry="insert into AM_TABLE_ATTRIBUTES values("+resourceid+","+tableid+","+temp_attid+")";
                    toinsert.addBatch(att_tab_entry);
                                    
                    String qry = "insert into AM_ATTRIBUTESDEPENDENCY VALUES ("+healthid+","+temp_attid+")";
                    
                    depinsert.addBatch(qry);
                    temp_attid++;  
                }
                // Numeric attributes use type 0.
                att_type=0;
                for(int i=0;i<nattributes.size();i++)
                {
                    deleteAttributes(temp_attid);
                    String attributename = (String)nattributes.get(i);
                    if(attributename.trim().contains("'"))
                    {
                    	attributename = attributename.replaceAll("'", "");
                    } 
                    
                    if(nattributes_ids != null)
                    {
                    	temp_attid = Integer.parseInt((String)nattributes_ids.get(i));
                    }
                    att_name_id_mapper.setProperty(attributename, String.valueOf(temp_attid));
                    
                    attrInsert.setInt(1, temp_attid);
                    attrInsert.setString(2, rowresourcetype);
                    attrInsert.setString(3, attributename);
                    attrInsert.setInt(4, att_type);
                    attrInsert.setString(5, attributename);
                    attrInsert.addBatch();
                    insertQueryList.add("insert into AM_CAM_DC_ATTRIBUTES(ATTRIBUTEID,ATTRIBUTENAME,DISPLAYNAME,TYPE,GROUPID,DISPLAYTYPE,EXPRESSION,GRAPHTYPE) values(?, ?, ?, ?, ?, ?, ?, ?)");
					insertQueryParams.add(Arrays.asList(new Object[] { temp_attid, attributename ,attributename, att_type, tableid, displaytype,expression, graphtype}));
                    
					String hql_attr_ext="INSERT INTO AM_ATTRIBUTES_EXT(ATTRIBUTEID,DATATABLE,RESID_COL,ATTID_COL,VALUE_COL,COLTIME_VAL,ATTRIBUTE_LEVEL,EXPRESSION,ARCHIVEDDATA_TABLENAME,ATTRIBUTE_SHORTNAME,CONDITIONS) VALUES (?,?,?,?,?,?,?,?,?,?,?)"; 
					insertQueryListEntry.add(hql_attr_ext);
					// Numeric attributes keep the archive table name so their min/max/avg data can
					// be found.
					insertQueryParamsEntry.add(Arrays.asList(new Object[] { temp_attid, "AM_SCRIPT_TABULAR_NUMERIC_DATA"+toappend, "RESID","ATTRIBUTEID", "VALUE", 
														"COLLECTIONTIME", 2, "", ""+arch_tname, ""+attributename, "" }));
					
                    String att_tab_entry="insert into AM_TABLE_ATTRIBUTES values("+resourceid+","+tableid+","+temp_attid+")";
                    toinsert.addBatch(att_tab_entry);
                                    
                    String qry = "insert into AM_ATTRIBUTESDEPENDENCY VALUES ("+healthid+","+temp_attid+")";
                    depinsert.addBatch(qry);
                    temp_attid++;  
                }
                
                // Plain statements run first, so the archival table exists before anything refers
                // to it. Then come AM_ATTRIBUTES, AM_CAM_DC_ATTRIBUTES and AM_ATTRIBUTES_EXT. A
                // failure here is printed, and the dependencies below are still written.
                try
                {
                    toinsert.executeBatch();
                    toinsert.clearBatch();             
                    attrInsert.executeBatch();
	                attrInsert.clearBatch();
	                AMBatchStmtExecutor.executeBatchPrepared(insertQueryList, insertQueryParams);
	                AMBatchStmtExecutor.executeBatchPrepared(insertQueryListEntry, insertQueryParamsEntry);
					// The mapping insert runs only after the batch above has tried to create the
					// archival table it names.
					if(pstmt != null) {
						AMConnectionPool.executeQuery(pstmt);
					}
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }

                // A new table's Health is made a dependency of the monitor's Health, linking rows
                // into the monitor's status.
                if(existingtableId == -1 )
                {
                    depinsert.addBatch("insert into AM_ATTRIBUTESDEPENDENCY VALUES("+mon_healthid+","+healthid+")");
                }
                
				// This batch runs outside the inner catch, so its failure goes to the outer catch.
				depinsert.executeBatch();
				depinsert.clearBatch();
				
				// The cache is refreshed from the first fetched ID, not from any supplied ones.
				AttributesGlobalCache.updateAttributesDetailsinCache(idToUpdateCache, true);
				return true;
				
		} 
		catch (Exception exc){
			exc.printStackTrace();
			// Any failure reaching this catch still reports true. Only the empty-attribute check
			// and a failed table ID lookup return false.
			return true;
		}
		finally{
			// Statements are closed whether or not the inserts succeeded.
			if(pstmt != null) {
				AMConnectionPool.closePreparedStatement(pstmt);
			}
			AMConnectionPool.closePreparedStatement(attrInsert);
			try
			{
				toinsert.close();
				depinsert.close();
			}
			catch(Exception exc)
			{
				exc.printStackTrace();
			}
		}
	}
    
  
}
