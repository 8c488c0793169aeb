package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ReportUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;

public class NewMonitorUtil {


    /**
     * Builds and runs the DDL for one monitor type's raw and archive tables, then registers the
     * tables for data cleanup. It returns false only when the archive table name fails the pattern
     * check or an error escapes before the statement loop. Each statement's own failure is only
     * logged, and the method still returns true.
     */
    public static boolean createDataTables(int typeid,String resourcetype,String archivalTable)
	{
		boolean tablescreated=false;
		// With no archival table given, typeid 5 gives "AM_5_MinMaxAvgData".
		String arch_table="AM_"+typeid+"_MinMaxAvgData";
		if(archivalTable != null)
		{
			arch_table = archivalTable;
		}

		// Only the validated name goes into the DDL. A null result stops the method before
		// anything is built or run.
		String validTableName = AMSecurityUtil.matchTableNamePattern(arch_table);
		if (validTableName == null){
			com.adventnet.appmanager.logging.AMLog.debug("NewMonitorUtil : createDataTables : Invalid table name pattern for archival table "+arch_table);
			return false;
		}

		String largeDataType =  ConfMonitorConfiguration.getInstance().getLargeDataType(resourcetype);
		// This stays 5 when the server config value is missing or not an integer.
		int rawDataCleanupTime = 5;
		try {
			rawDataCleanupTime = Integer.parseInt(DBUtil.getServerConfigValue("am.rawdata.cleanuptime"));
		} catch (Exception x) {
			x.printStackTrace();
		}
		
		try
		{
			boolean isConfMonitor = false;
		
			String tab_num="",tab_str="",scal_num="",scal_str="",archival_table="";
			String tab_num_cl="",tab_str_cl="",scal_num_cl="",scal_str_cl="",archival_table_cl_dur1="",archival_table_cl_dur2="";
			// One id is read here and then incremented once per cleanup insert that is built, so
			// six consecutive ids are used. For example, 100 gives 100 to 105. The ids are used
			// even for rows that are never queued.
			int cleanUpId = getNextTableId("AM_DataCleanupInfo","ID"); 
			// MSSQL stores numbers as numeric(38,2) and long strings as VARCHAR(max). Other
			// databases use float(53) and TEXT.
			if(DBQueryUtil.getDBType().equals("mssql"))
			{
				tab_num="create table AM_SCRIPT_TABULAR_NUMERIC_DATA_"+typeid+"(RESID bigint not null,ATTRIBUTEID int not null,VALUE numeric(38,2),ORIGINAL_VALUE numeric(38,2),COLLECTIONTIME bigint,PRIMARY KEY(RESID,ATTRIBUTEID,COLLECTIONTIME))";
				tab_str="create table AM_CAM_COLUMNAR_DATA_"+typeid+"(ATTRIBUTEID INTEGER,ROWID BIGINT,COLLECTIONTIME BIGINT,VALUE VARCHAR(max),primary key (ATTRIBUTEID,ROWID,COLLECTIONTIME))";
				scal_num="create table AM_Script_Numeric_Data_"+typeid+"(RESOURCEID BIGINT NOT NULL,ATTRIBUTEID INT NOT NULL,VALUE numeric(38,2),ORIGINAL_VALUE numeric(38,2),COLLECTIONTIME BIGINT,PRIMARY KEY(RESOURCEID,ATTRIBUTEID,COLLECTIONTIME))";

				if(largeDataType != null && largeDataType.trim().equalsIgnoreCase("YES")){
					scal_str="create table AM_Script_String_Data_"+typeid+"(RESOURCEID BIGINT NOT NULL,ATTRIBUTEID INT NOT NULL,VALUE TEXT,COLLECTIONTIME BIGINT,PRIMARY KEY(RESOURCEID,ATTRIBUTEID,COLLECTIONTIME))";
				} else {
					scal_str="create table AM_Script_String_Data_"+typeid+"(RESOURCEID BIGINT NOT NULL,ATTRIBUTEID INT NOT NULL,VALUE VARCHAR(255),COLLECTIONTIME BIGINT,PRIMARY KEY(RESOURCEID,ATTRIBUTEID,COLLECTIONTIME))";
				}

				archival_table="create table "+validTableName+" (ARCHIVEDTIME BIGINT,RESID BIGINT not null,DURATION integer not null,ATTRIBUTEID integer not null,MINVALUE BIGINT,MAXVALUE BIGINT,TOTAL BIGINT,TOTALCOUNT BIGINT,PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID))";
			
				tab_num_cl="insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL) values ("+(cleanUpId++)+",'AM_SCRIPT_TABULAR_NUMERIC_DATA_" + typeid + "','COLLECTIONTIME','0','NotExecuted','3','1','" + rawDataCleanupTime + "')";
				tab_str_cl="insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL) values ("+(cleanUpId++)+",'AM_CAM_COLUMNAR_DATA_" + typeid + "','COLLECTIONTIME','0','NotExecuted','3','1','" + rawDataCleanupTime + "')";
				scal_num_cl="insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL) values ("+(cleanUpId++)+",'AM_Script_Numeric_Data_" + typeid + "','COLLECTIONTIME','0','NotExecuted','3','1','" + rawDataCleanupTime + "')";
				scal_str_cl="insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL) values ("+(cleanUpId++)+",'AM_Script_String_Data_" + typeid + "','COLLECTIONTIME','0','NotExecuted','3','1','" + rawDataCleanupTime + "')";
				// Cleanup rows for the archive always name AM_<typeid>_MinMaxAvgData, even when a
				// different archival table was passed in.
				archival_table_cl_dur1="insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ("+(cleanUpId++)+",'AM_" + typeid + "_MinMaxAvgData','ARCHIVEDTIME','0','NotExecuted','3','1','" + ReportUtil.checkHourlyScheduleInterval() + "','DURATION=1')";
				archival_table_cl_dur2="insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ("+(cleanUpId++)+",'AM_" + typeid + "_MinMaxAvgData','ARCHIVEDTIME','0','NotExecuted','3','1','" + ReportUtil.checkDailyScheduleInterval() + "','DURATION=2')";
			}
			else
			{
				tab_num="create table AM_SCRIPT_TABULAR_NUMERIC_DATA_"+typeid+"(RESID bigint not null,ATTRIBUTEID int not null,VALUE float(53),ORIGINAL_VALUE float(53),COLLECTIONTIME bigint,PRIMARY KEY(RESID,ATTRIBUTEID,COLLECTIONTIME))";
				tab_str="create table AM_CAM_COLUMNAR_DATA_"+typeid+"(ATTRIBUTEID INTEGER,ROWID BIGINT,COLLECTIONTIME BIGINT,VALUE TEXT,primary key (ATTRIBUTEID,ROWID,COLLECTIONTIME))";

				scal_num="create table AM_Script_Numeric_Data_"+typeid+"(RESOURCEID BIGINT NOT NULL,ATTRIBUTEID INT NOT NULL,VALUE float(53),ORIGINAL_VALUE float(53),COLLECTIONTIME BIGINT,PRIMARY KEY(RESOURCEID,ATTRIBUTEID,COLLECTIONTIME))";

				if(largeDataType != null && largeDataType.trim().equalsIgnoreCase("YES")){
					scal_str="create table AM_Script_String_Data_"+typeid+"(RESOURCEID BIGINT NOT NULL,ATTRIBUTEID INT NOT NULL,VALUE TEXT,COLLECTIONTIME BIGINT,PRIMARY KEY(RESOURCEID,ATTRIBUTEID,COLLECTIONTIME))";
				} else {
					scal_str="create table AM_Script_String_Data_"+typeid+"(RESOURCEID BIGINT NOT NULL,ATTRIBUTEID INT NOT NULL,VALUE VARCHAR(255),COLLECTIONTIME BIGINT,PRIMARY KEY(RESOURCEID,ATTRIBUTEID,COLLECTIONTIME))";
				}

				// isConfMonitor is set only in this non-MSSQL branch. On MSSQL it stays false, so
				// the raw-data cleanup rows are always queued there.
				Properties amProps = getClass(resourcetype);
				// If the properties lack "amcreated", this throws. Control then goes to the outer
				// catch before any statement runs, and the method returns false.
				if((amProps != null) && (amProps.getProperty("amcreated").equals("YES"))) {
					if(!resourcetype.equals("QueryMonitor") && !resourcetype.equals("ApplogQueryMonitor")){
						isConfMonitor = true;
					}
				}
			
				archival_table="create table " + validTableName + " (ARCHIVEDTIME BIGINT,RESID BIGINT not null,DURATION integer not null,ATTRIBUTEID integer not null,MINVALUE BIGINT,MAXVALUE BIGINT,TOTAL BIGINT,TOTALCOUNT BIGINT,PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID))";												
			
				tab_num_cl="insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL) values ("+(cleanUpId++)+",'AM_SCRIPT_TABULAR_NUMERIC_DATA_"+typeid+"','COLLECTIONTIME','0','NotExecuted','3','1','"+rawDataCleanupTime+"')";
				tab_str_cl="insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL) values ("+(cleanUpId++)+",'AM_CAM_COLUMNAR_DATA_"+typeid+"','COLLECTIONTIME','0','NotExecuted','3','1','"+rawDataCleanupTime+"')";	
				scal_num_cl="insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL) values ("+(cleanUpId++)+",'AM_Script_Numeric_Data_"+typeid+"','COLLECTIONTIME','0','NotExecuted','3','1','"+rawDataCleanupTime+"')";	
				scal_str_cl="insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL) values ("+(cleanUpId++)+",'AM_Script_String_Data_"+typeid+"','COLLECTIONTIME','0','NotExecuted','3','1','"+rawDataCleanupTime+"')";	
				archival_table_cl_dur1="insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ("+(cleanUpId++)+",'AM_"+typeid+"_MinMaxAvgData"+"','ARCHIVEDTIME','0','NotExecuted','3','1','"+ReportUtil.checkHourlyScheduleInterval()+"','DURATION=1')";
				archival_table_cl_dur2="insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) values ("+(cleanUpId++)+",'AM_"+typeid+"_MinMaxAvgData"+"','ARCHIVEDTIME','0','NotExecuted','3','1','"+ReportUtil.checkDailyScheduleInterval()+"','DURATION=2')";
			}

			ArrayList<String> qList = new ArrayList<String>();
			qList.add(tab_num);
			qList.add(tab_str);
			qList.add(scal_num);
			qList.add(scal_str);

			// The two shared archive tables are never created here. Their names are only
			// registered for cleanup.
			if((!validTableName.equalsIgnoreCase("am_responsetime_minmaxavgdata")) && (!validTableName.equalsIgnoreCase("am_minmaxavgdata"))) {
				qList.add(archival_table);
			}

			// Monitors flagged as configuration monitors get no raw-data cleanup rows. The two
			// archive cleanup rows below are always queued.
			if(!isConfMonitor) {
				qList.add(tab_num_cl);
				qList.add(tab_str_cl);
				qList.add(scal_num_cl);
				qList.add(scal_str_cl);		
			}

			qList.add(archival_table_cl_dur1);
			qList.add(archival_table_cl_dur2);

			com.adventnet.appmanager.db.AMConnectionPool.getInstance();
			// Each statement runs on its own, in list order: creates first, then cleanup inserts.
			// One failure, such as an existing table, does not stop the rest.
			for(int i=0;i<qList.size();i++)
			{
				try{
					com.adventnet.appmanager.db.AMConnectionPool.executeUpdateStmt((String)qList.get(i));
				}catch(Exception e){
					com.adventnet.appmanager.logging.AMLog.debug("#### creation of datatables failed===>"+(String)qList.get(i));
					e.printStackTrace();
				}
			}			
			tablescreated=true;
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		
		return tablescreated;
    }


	/**
	 * Inserts the AM_MONITOR_TYPES row positionally, with the fixed 'NO','','' values between the
	 * fifth and sixth parameters. It then maps the type, and its sub group if that differs, to the
	 * scheduler group res_group. Any failure is logged and not rethrown.
	 */
	public static void typeMapping(int typeid,String resourcetype,String baseType,String res_group,String delimiter,String version)
	{
    	PreparedStatement ps = null;
		try
		{
			int masid = EnterpriseUtil.getManagedServerIndex();
			ps = com.adventnet.appmanager.db.AMConnectionPool.getPreparedStatement("insert into AM_MONITOR_TYPES values(?,?,?,?,?,'NO','','',?,?)");
			ps.setInt(1,typeid);
			ps.setString(2,resourcetype);
			ps.setString(3,baseType);
			ps.setInt(4,masid);
			ps.setString(5,delimiter);
			ps.setString(6,version);
			String parenttype = ConfMonitorConfiguration.getInstance().getParentType(resourcetype);
			// A missing parent type is stored as SQL NULL rather than skipped, so the column count
			// still matches.
			if(parenttype != null){
				ps.setString(7,parenttype);
			}else{
				ps.setNull(7,java.sql.Types.VARCHAR);
			}
			ps.executeUpdate();
			// This is reached only when the type row was inserted. If that insert throws, no
			// scheduler mapping is made.
			addScheduleResTypeMapping(resourcetype, res_group);
			
			String subGroup =  ConfMonitorConfiguration.getInstance().getSubGroup(resourcetype);
			com.adventnet.appmanager.logging.AMLog.debug("NewMonitorUtil.typeMapping ::: resourcetype::"+resourcetype+ " subGroup::"+subGroup);
			if(subGroup!=null && !resourcetype.equals(subGroup))
			{
				addScheduleResTypeMapping(subGroup, res_group);
			}
			
		}
		catch(Exception exc)
		{
			com.adventnet.appmanager.logging.AMLog.debug("Some pbm in mapping typeid and baseType or making an entry in the Reports table");
			exc.printStackTrace();
		}
		finally {
			com.adventnet.appmanager.db.AMConnectionPool.closePreparedStatement(ps);
		}
    }
	

	/**
	 * Static synchronized, so within this JVM the check, the max(ID) read and the insert cannot
	 * interleave between callers. Two callers therefore cannot compute the same id here.
	 */
	private static synchronized void addScheduleResTypeMapping(String resourcetype, String res_group){

		boolean isScheduleNotMapped = checkScheduleResTypemapping(resourcetype);

		if(isScheduleNotMapped){
			
			ResultSet rs = null;
			PreparedStatement ps = null;
			try{
				String qry = "select max(ID) from AM_SCHEDULER_RESOURCETYPE";
				com.adventnet.appmanager.db.AMConnectionPool.getInstance();
				rs = com.adventnet.appmanager.db.AMConnectionPool.executeQueryStmt(qry);
				// On an empty table, max(ID) returns one row holding NULL. getInt reads that as 0,
				// so the first id is 1.
				if(rs.next()){					

					int id = rs.getInt(1);
					id++;

					ps = com.adventnet.appmanager.db.AMConnectionPool.getPreparedStatement("insert into AM_SCHEDULER_RESOURCETYPE (ID,RESOURCETYPE,RESOURCEVALUE) values(?,?,?)");

					ps.setInt(1,id);
					ps.setString(2,resourcetype);
					ps.setString(3,res_group);
					ps.executeUpdate();
				}
			}catch(Exception e){	
				e.printStackTrace();
			}finally{
				com.adventnet.appmanager.db.AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
			}
			
		}
	}

	/**
	 * Returns true only when the query succeeds and finds no row for resType. A query error
	 * returns false, so the caller skips the insert.
	 */
	public static boolean checkScheduleResTypemapping(String resType){

		boolean isScheduleNotMapped = true;

		com.adventnet.appmanager.db.AMConnectionPool.getInstance();
		ResultSet rs =null;
		PreparedStatement ps = null;
		try{			
			String qry = "select ID  from AM_SCHEDULER_RESOURCETYPE where RESOURCETYPE=?";

			ps = com.adventnet.appmanager.db.AMConnectionPool.getPreparedStatement(qry);
			ps.setString(1,resType);
			
			rs = com.adventnet.appmanager.db.AMConnectionPool.executeQuery(ps);
			if(rs.next()){

				isScheduleNotMapped = false;
			}
		}catch(Exception e)	{
			e.printStackTrace();
			isScheduleNotMapped = false;
		}finally {
			com.adventnet.appmanager.db.AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
		return isScheduleNotMapped;
	}
	
    /**
     * Deletes the attribute from every table that references it. Each delete is both batched here
     * and passed to EnterpriseUtil.addUpdateQueryToFile. The RCA mapper delete is added only when
     * RCA is enabled.
     */
    public static void deleteAttribute(int att_id)
	{
		try
		{
			com.adventnet.appmanager.db.AMConnectionPool.getInstance();
			Statement todelete=com.adventnet.appmanager.db.AMConnectionPool.getConnection().createStatement();
			todelete.addBatch("delete from AM_ATTRIBUTES where ATTRIBUTEID="+att_id);
			todelete.addBatch("delete from AM_ATTRIBUTES_EXT where ATTRIBUTEID="+att_id);
			todelete.addBatch("delete from AM_MGVIEW where ATTRIBUTEID="+att_id);
			todelete.addBatch("delete from AM_CAM_DC_ATTRIBUTES where ATTRIBUTEID="+att_id);
			todelete.addBatch("delete from AM_Script_String_Data where ATTRIBUTEID="+att_id);
			todelete.addBatch("delete from AM_Script_Numeric_Data where ATTRIBUTEID="+att_id);
			todelete.addBatch("delete from AM_Script_Resource_Attributes_Mapper where attributeid="+att_id);
			todelete.addBatch("delete from AM_ATTRIBUTESDEPENDENCY where CHILDID="+att_id);  

			EnterpriseUtil.addUpdateQueryToFile("delete from AM_ATTRIBUTES where ATTRIBUTEID="+att_id);
			EnterpriseUtil.addUpdateQueryToFile("delete from AM_ATTRIBUTES_EXT where ATTRIBUTEID="+att_id);
			EnterpriseUtil.addUpdateQueryToFile("delete from AM_MGVIEW where ATTRIBUTEID="+att_id);
			EnterpriseUtil.addUpdateQueryToFile("delete from AM_CAM_DC_ATTRIBUTES where ATTRIBUTEID="+att_id);
			EnterpriseUtil.addUpdateQueryToFile("delete from AM_Script_String_Data where ATTRIBUTEID="+att_id);
			EnterpriseUtil.addUpdateQueryToFile("delete from AM_Script_Numeric_Data where ATTRIBUTEID="+att_id);
			EnterpriseUtil.addUpdateQueryToFile("delete from AM_Script_Resource_Attributes_Mapper where attributeid="+att_id);
			EnterpriseUtil.addUpdateQueryToFile("delete from AM_ATTRIBUTESDEPENDENCY where CHILDID="+att_id);
			if(com.adventnet.appmanager.fault.FaultUtil.isRCAEnabled()) {
				todelete.addBatch("delete from AM_RCAMAPPER  where CHILD_RESOURCEATTRIBUTEMAPPERID="+att_id);
				EnterpriseUtil.addUpdateQueryToFile("delete from AM_RCAMAPPER  where CHILD_RESOURCEATTRIBUTEMAPPERID="+att_id);
			}
			// The batch runs only after all file entries are written, so those entries exist even
			// if this batch fails.
			todelete.executeBatch();
			todelete.clearBatch();
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		// The attribute cache is reloaded and the entry removed even when the deletes above
		// failed.
		try{
			ReportUtil.loadAllAttributeDetails();
			com.adventnet.appmanager.util.AttributesGlobalCache.removeAttributesFromCache(String.valueOf(att_id));
		}
		catch (Exception ee){
			ee.printStackTrace();
		}
    }

	
	/**
	 * Returns the first attributeid with type 2 in the given group. It returns -1 when there is
	 * none or the query fails.
	 */
	public static int getHealthforTable(int tableid)
	{
		int toret=-1;
		com.adventnet.appmanager.db.AMConnectionPool.getInstance();
		ResultSet rs=null;
		try
		{
			rs=com.adventnet.appmanager.db.AMConnectionPool.executeQueryStmt("select attributeid from AM_CAM_DC_ATTRIBUTES where groupid="+tableid+" and type=2");
			if(rs.next())
			{
	    		toret=rs.getInt(1);
			}
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		finally {
			com.adventnet.appmanager.db.AMConnectionPool.closeResultSet(rs);
		}
		return toret;
	}
	
	/**
	 * Passes null for both trailing arguments of the full overload.
	 */
	public static void addAttribute(String name,String att_type,int tableid,String attributeId,String archivalTable,String resourceType,String displayName,boolean isConfMonitor)
	{
		addAttribute(name,att_type,tableid,attributeId,archivalTable,resourceType,displayName,isConfMonitor,null,null);
	}

	/**
	 * Passes null only for the ninth argument and forwards newAttrList.
	 */
	public static void addAttribute(String name,String att_type,int tableid,String attributeId,String archivalTable,String resourceType,String displayName,boolean isConfMonitor, ArrayList<Integer> newAttrList)
	{
		addAttribute(name,att_type,tableid,attributeId,archivalTable,resourceType,displayName,isConfMonitor,null,newAttrList);
	}
    
}
