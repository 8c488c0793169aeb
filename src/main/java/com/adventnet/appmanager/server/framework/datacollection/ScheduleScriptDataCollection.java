/*
 * Removes a monitored resource and the data that hangs off it from the database, disk folders,
 * schedulers and caches. deleteDataCollection reads the resource row to pick a per-type table
 * suffix and a base type id, gathers child resource IDs into resourceList, and runs type-specific
 * cleanup. It then queues most of its SQL into one list run by AMBatchStmtExecutor, unregisters
 * the collector task and finally passes resourceList to DataCollectionControllerUtil.deleteMO.
 * Tabular row resources go through deleteTable and deleteChildMOTable, which both call
 * deleteScriptRow, and deleteTable may also drop table definitions through deleteTableAttributes.
 * Many statements are also handed to EnterpriseUtil.addUpdateQueryToFile, and failures are mostly
 * printed or logged so that later steps still run.
 */
package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.dbcache.MOCacheProvider;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorConstants;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.framework.AMScriptProcess;
import com.adventnet.appmanager.server.framework.AM_KeyValueDataCollector;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.restapisequence.RESTAPISequenceDataCollector;
import com.adventnet.appmanager.util.AMMODeletionAuditUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;
import com.adventnet.appmanager.util.RealBrowserUtil;
import com.adventnet.appmanager.util.StartUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionHandler;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.utilities.file.FileUtils;
import com.calvodex.appmanager.util.OracleDBConnectionUtil;
import com.calvodex.appmanager.util.RUMUtil;
import com.calvodex.appmanager.util.WPAUtil;
import com.calvodex.appmanager.util.heartbeat.HeartbeatMonitorUtil;
import com.me.apm.core.prometheus.PrometheusConfUtil;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements AMDCInf with no fields. All state lives in locals, and the deletion helpers are
 * static, so they can be called without an instance.
 */
public class ScheduleScriptDataCollection implements AMDCInf {
	
	/**
	 * Does no scheduling work and returns true whatever it is given.
	 */
	public boolean ScheduleDataCollection(Properties prop) 
	{
		return true;
	}
	/**
	 * Ignores the given properties and returns a new Properties holding authentication=passed, so
	 * every check made through this method succeeds.
	 */
	public Properties CheckAuthentication(Properties p) 
	{
		Properties props = new Properties();
		props.setProperty("authentication","passed");
		return props;
	}

	/**
	 * Deletes one resource and its dependants. The RESOURCENAME and RESOURCETYPE entries of
	 * properties are only defaults; both are overwritten from the AM_ManagedObject row. Returns
	 * false when that row is missing, when its lookup fails or when TopoAPI can't be obtained, and
	 * in each of those cases nothing has been deleted yet. Otherwise it returns deleteMO's result,
	 * or true if that call throws.
	 */
	public boolean deleteDataCollection(int resourceid,Properties properties)
	{
		StartUtil.printErrStr("ScheduleScriptDataCollection : deleteDataCollection called for resourceid : " + resourceid + ", Property : " + properties);
		TopoAPI tapi = null;
		ResultSet rs = null;
		AMConnectionPool.getInstance();
		String resourcename = properties.getProperty("RESOURCENAME");
		String type = properties.getProperty("RESOURCETYPE");
		String resourcedetails = "select * from AM_ManagedObject where RESOURCEID="+resourceid;
		// Suffix appended to per-type data table names. For a configured type it is "_" plus the
		// type id, so a type id of 500 gives "_500" and AM_Script_Numeric_Data_500. For the two
		// query monitor types it is "_" plus resourceid. It stays empty for types outside
		// ConfMonitorConfiguration, which later turns off the table drops.
		String toappend="";
		boolean isArgs =false;
		// "-1" marks a type outside ConfMonitorConfiguration's monitor types. Many later branches
		// test for it to choose between the generic script tables and the per-type tables.
		String baseid = "-1";
		String displayName = "";
		String monName = null;
		// Starts with the resource itself. Child IDs found below are appended, and the whole list
		// goes to deleteMO at the end.
		Vector resourceList = new Vector();
		resourceList.add(String.valueOf(resourceid));
		try
		{
			rs = AMConnectionPool.executeQueryStmt(resourcedetails);		
			// The row drives everything that follows; without it the method returns false before
			// touching any data.
			if (rs.next())
			{
				resourcename = rs.getString("RESOURCENAME");
				displayName = rs.getString("DISPLAYNAME");
				type = rs.getString("TYPE");
				try {
					// A failure inside this block is only logged and leaves baseid at "-1", so the
					// generic script-monitor path is taken.
					if(type!=null && ConfMonitorConfiguration.getInstance().getAllMonitorTypes().contains(type)) 
					{
						baseid = Constants.getTypeId(type);
						toappend="_"+baseid;
						// Query monitors keep their data in tables of their own, so the suffix is
						// built from the resource id instead of the type id.
						if ("QueryMonitor".equals(type) || "ApplogQueryMonitor".equals(type)) {
							toappend="_"+resourceid;
						}
						monName =type;

						// isArgs later decides whether this resource's AM_ARGS_<baseid> row, its
						// guest OS mapping and its archival rows are queued for deletion.
						if(ConfMonitorConfiguration.getInstance().isConfMonitor(type)) {
							isArgs=true;
						}
					}
				} catch (Exception exc) {
					AMLog.debug("Exception Occured in deleteDataCollection: 1: "+exc.getMessage());
				}
			}
			else
			{
				return false;
			}
		}
		catch(Exception e)
		{
			AMLog.debug("Exception Occured in deleteDataCollection: 2: "+e.getMessage());
			return false;
		}
		finally
		{
			try
			{
				// If the query threw before rs was set, rs is null here, and the resulting
				// exception is caught and logged by this handler.
				rs.close();
			}
			catch(Exception e1)
			{
				AMLog.debug("Exception Occured in deleteDataCollection : 3: "+e1.getMessage());
			}
		}
		
		// Computed from the type before any rows are removed, then passed unchanged to
		// deleteChildMOTable and to the final deleteMO call.
		boolean isMonitorDeleted = DBUtil.isValidMonitorType(type);
		
		try
		{
			// A failure here returns false before any deletion has run.
			tapi = (TopoAPI)NmsUtil.getAPI("TopoAPI");
		}
		catch(Exception e)
		{
			AMLog.debug("Exception Occured in deleteDataCollection: 4: "+e.getMessage());
			return false;
		}
		
    	try
    	{
    		// For types whose description sets IS-CONNECTION-POOL-ENABLED to YES, the pooled
    		// connection held for this resource is closed first. Any exception, including one from
    		// a description without that key, is printed and deletion goes on.
    		String monType = DBUtil.getTypeName(resourceid);
    		if(ConfMonitorConfiguration.getInstance().getTypeDescription(monType)!=null && ConfMonitorConfiguration.getInstance().getTypeDescription(monType).get("IS-CONNECTION-POOL-ENABLED").equals("YES")){
    			NewMonitorUtil.closePooledConnection(String.valueOf(resourceid), monType);
    		}
    		
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    	}
		ResultSet resourceRs=null;
		try
		{
			// Handles an Oracle DB server that has an ORACLE-RAC parent. Its own rows are the
			// children whose RESOURCENAME matches '%_<resourceid>', excluding datastore rows and
			// ORACLE-DB-server_OracleResourceLimits_ROW rows.
			if("ORACLE-DB-server".equals(type) && !"".equalsIgnoreCase(DBUtil.getParentID(resourceid, "ORACLE-RAC")))
			{
				ResultSet rs2 = null;
				try 
				{
					// Kept apart from resourceList because, depending on the container check
					// below, these children may be detached from this resource instead of deleted.
					Vector resourceList_temp = new Vector();
					rs2 = AMConnectionPool.executeQueryStmt("SELECT CHILDID FROM AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID AND AM_ManagedObject.TYPE NOT LIKE 'VMWare ESX/ESXi_DataStore Details%' AND PARENTID="+resourceid+" AND RESOURCENAME like '%_"+resourceid+"' AND TYPE!='ORACLE-DB-server_OracleResourceLimits_ROW'");
					while(rs2.next())
			     	{
						resourceList_temp.add(String.valueOf(rs2.getLong("CHILDID")));
			    	}
					AMConnectionPool.closeResultSet(rs2);

					Integer commonDataContainerResID = new OracleDBConnectionUtil().checkAndUpdateCommonDataContainerResID(resourceid, true, false);

					// This branch is taken when the returned id is non-null, not -1 and different
					// from resourceid, for example 7002 for resource 7001. The mapper and RCA rows
					// tying resourceList_temp to this resource are then deleted immediately,
					// outside the later batch.
					if (commonDataContainerResID != null && commonDataContainerResID != -1 && commonDataContainerResID != resourceid) {//Dedicated container exists
				
						AMConnectionPool.executeUpdateStmt("delete from AM_PARENTCHILDMAPPER where "+DBUtil.getCondition("CHILDID", resourceList_temp)+" and PARENTID="+resourceid);
						AMConnectionPool.executeUpdateStmt("delete from AM_RCAMAPPER where "+DBUtil.getCondition("CHILDRESOURCEID", resourceList_temp) +" and PARENTRESOURCEID="+resourceid);
						// With those mapper rows gone, this requery finds only the name-matched
						// children that resourceList_temp left out, such as the ResourceLimits
						// rows. The children just detached are therefore kept out of resourceList
						// and out of deleteMO.
						rs2 = AMConnectionPool.executeQueryStmt("SELECT CHILDID FROM AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID AND AM_ManagedObject.TYPE NOT LIKE 'VMWare ESX/ESXi_DataStore Details%' AND PARENTID="+resourceid+" AND RESOURCENAME like '%_"+resourceid+"'");
						while(rs2.next())
				     	{
							resourceList.add(String.valueOf(rs2.getLong("CHILDID")));
				    	}
					} else {
						// When there is no dedicated container, every non-datastore child of the
						// resource goes into resourceList.
						String resourceListQuery = "SELECT CHILDID FROM AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID AND AM_ManagedObject.TYPE NOT LIKE 'VMWare ESX/ESXi_DataStore Details%' AND PARENTID='"+resourceid+"'";
						resourceRs = AMConnectionPool.executeQueryStmt(resourceListQuery);
						while(resourceRs.next())
				     	{
							resourceList.add(String.valueOf(resourceRs.getLong("CHILDID")));
				    	}
					}
				
				} catch(Exception e)
				{
					e.printStackTrace();
				} finally
				{
					AMConnectionPool.closeResultSet(rs2);
				}
			} 
			else
			{
				// Other types collect children from both the primary and the secondary
				// managed-object tables. Datastore children are left out here; for VM and ESX
				// hosts, getDeletableDatastoreID adds back those that have no other non-HAI
				// parent.
				String resourceListQuery = "SELECT CHILDID FROM AM_ManagedObject JOIN AM_PARENTCHILDMAPPER ON RESOURCEID = CHILDID "
						+ "WHERE TYPE NOT LIKE 'VMWare ESX/ESXi_DataStore Details%' AND PARENTID = "+resourceid + ""
							+ " UNION ALL SELECT CHILDID FROM AM_Secondary_ManagedObject JOIN AM_PARENTCHILDMAPPER"
							+ " ON RESOURCEID = CHILDID WHERE PARENTID="+resourceid ; 
				
				resourceRs = AMConnectionPool.executeQueryStmt(resourceListQuery);
				while(resourceRs.next())
		     	{
					resourceList.add(String.valueOf(resourceRs.getLong("CHILDID")));
		    	}
				if("ORACLE-RAC".equals(type))
				{
					// getChildIDsMigratedFromOldOracleMon appends the children of every id already
					// listed, one level below the RAC's own children, into this same Vector and
					// returns it.
					resourceList.addAll(getChildIDsMigratedFromOldOracleMon(resourceList));
				}
				// getDeletableDatastoreID also deletes the datastore mapper entries of each
				// datastore it selects, at the moment it finds it.
				if("VirtualMachine".equals(type) || "VMWare ESX/ESXi".equals(type))
				{
					resourceList.addAll(getDeletableDatastoreID(resourceid));
				}
			}
		}
		catch(SQLException e)
		{
			AMLog.debug("Exception Occured in deleteDataCollection: 5: "+e.getMessage());
		}
		catch(Exception e)
		{
			AMLog.debug("Exception Occured in deleteDataCollection: 5: "+e.getMessage());
		}
		finally
		{
			AMConnectionPool.closeResultSet(resourceRs);
		}
		try
		{
			// The collection framework's record is removed by name and type. This step is skipped
			// when the name is null.
			if(resourcename!=null)
			{
				ApplnDataCollectionHandler.getInstance().deleteDataCollection(resourcename,type);
			}
		}
		catch(Exception e)
		{
			AMLog.debug("Exception Occured in deleteDataCollection: 6: "+e.getMessage());
		}
		try
		{
			// Generic WMI monitors keep their data keyed through AM_CAM_DC_GROUPS. The joined
			// deletes run before wmiquery7 removes the group rows, because after that the joins
			// would match nothing. Each statement has its own try, so one failure doesn't stop the
			// rest.
			if(type.equals("Generic WMI"))
			{
				try
				{
					String wmiquery1 = "delete AM_CAM_COLUMNAR_DATA from AM_CAM_COLUMNAR_DATA,"+
									"AM_CAM_DC_GROUPS where AM_CAM_DC_GROUPS.RESOURCEID="+resourceid+
									" and AM_CAM_DC_GROUPS.GROUPID=AM_CAM_COLUMNAR_DATA.ROWID";
					String wmiquery2 = "delete AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER from "+
									"AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER,"+
									"AM_CAM_DC_GROUPS where AM_CAM_DC_GROUPS.RESOURCEID="+resourceid+
									" and AM_CAM_DC_GROUPS.GROUPID=AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID";
					String wmiquery3 = "delete from AM_RCAMAPPER where PARENTRESOURCEID="+resourceid;
					String wmiquery4 = "delete AM_RCARULESMAPPER from AM_RCARULESMAPPER,"+
									"AM_CAM_DC_GROUPS where AM_CAM_DC_GROUPS.RESOURCEID="+resourceid+
									" and AM_CAM_DC_GROUPS.GROUPID=AM_RCARULESMAPPER.RESOURCEID";
					String wmiquery5 = "delete AM_MinMaxAvgData from AM_MinMaxAvgData,AM_CAM_DC_GROUPS "+
										"where AM_CAM_DC_GROUPS.RESOURCEID="+
										resourceid+" and AM_CAM_DC_GROUPS.GROUPID=AM_MinMaxAvgData.RESID";
					String wmiquery6 = "delete AM_ARCHIVERCONFIG_EXTN from " +
									"AM_ARCHIVERCONFIG_EXTN,AM_CAM_DC_GROUPS where " +
									"AM_CAM_DC_GROUPS.RESOURCEID="+resourceid+
									" and AM_CAM_DC_GROUPS.GROUPID=AM_ARCHIVERCONFIG_EXTN.RESOURCEID";
					String wmiquery7 = "delete from AM_CAM_DC_GROUPS where AM_CAM_DC_GROUPS.RESOURCEID="+
									resourceid;
					String wmiquery8 = "delete from AM_PARENTCHILDMAPPER where AM_PARENTCHILDMAPPER.PARENTID="+
									resourceid;
					String wmiquery9 = "delete from AM_CAM_WMI_EXT_INFO where RESOURCEID="+
							resourceid;
					
					
					// PostgreSQL has no DELETE t FROM t, u form, so the joined deletes are
					// rewritten as DELETE ... USING. The plain single-table deletes need no
					// change.
					if(DBQueryUtil.isPgsql())
					{
						wmiquery1 = "delete from AM_CAM_COLUMNAR_DATA using AM_CAM_DC_GROUPS where AM_CAM_DC_GROUPS.RESOURCEID="+resourceid+
								" and AM_CAM_DC_GROUPS.GROUPID=AM_CAM_COLUMNAR_DATA.ROWID";
						wmiquery2 = "delete from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER using "+
							"AM_CAM_DC_GROUPS where AM_CAM_DC_GROUPS.RESOURCEID="+resourceid+
							" and AM_CAM_DC_GROUPS.GROUPID=AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID";
						wmiquery4 = "delete from AM_RCARULESMAPPER using AM_CAM_DC_GROUPS where AM_CAM_DC_GROUPS.RESOURCEID="+resourceid+
								" and AM_CAM_DC_GROUPS.GROUPID=AM_RCARULESMAPPER.RESOURCEID";
						wmiquery5 = "delete from AM_MinMaxAvgData using AM_CAM_DC_GROUPS where AM_CAM_DC_GROUPS.RESOURCEID="+resourceid+
								" and AM_CAM_DC_GROUPS.GROUPID=AM_MinMaxAvgData.RESID";
						wmiquery6 = "delete from AM_ARCHIVERCONFIG_EXTN using " +
						"AM_CAM_DC_GROUPS where " +
						"AM_CAM_DC_GROUPS.RESOURCEID="+resourceid+
						" and AM_CAM_DC_GROUPS.GROUPID=AM_ARCHIVERCONFIG_EXTN.RESOURCEID";

					}

					try {AMConnectionPool.executeUpdateStmt(wmiquery1);	}
					catch (Exception ex) { AMLog.debug("Exception Occured in deleteDataCollection: 7: "+ex.getMessage());}
					try{AMConnectionPool.executeUpdateStmt(wmiquery2); }
					catch (Exception ex) { AMLog.debug("Exception Occured in deleteDataCollection: 8: "+ex.getMessage());}
					try {AMConnectionPool.executeUpdateStmt(wmiquery3);}
					catch (Exception ex) { AMLog.debug("Exception Occured in deleteDataCollection: 9: "+ex.getMessage()); }
					try {AMConnectionPool.executeUpdateStmt(wmiquery4); }
					catch (Exception ex) { AMLog.debug("Exception Occured in deleteDataCollection: 10: "+ex.getMessage());}
					
					try {AMConnectionPool.executeUpdateStmt(wmiquery6); }
					catch (Exception ex) {AMLog.debug("Exception Occured in deleteDataCollection: 12: "+ex.getMessage());}
					try {AMConnectionPool.executeUpdateStmt(wmiquery7); }  
					catch (Exception ex) {AMLog.debug("Exception Occured in deleteDataCollection: 13: "+ex.getMessage());}
					try {AMConnectionPool.executeUpdateStmt(wmiquery8);			   }
					catch (Exception ex) { AMLog.debug("Exception Occured in deleteDataCollection: 14: "+ex.getMessage()); }
					// Of the WMI statements run here, wmiquery9 is the one also written with
					// addUpdateQueryToFile.
					try {AMConnectionPool.executeUpdateStmt(wmiquery9);	
						EnterpriseUtil.addUpdateQueryToFile(wmiquery9);
					}
					catch (Exception ex) {AMLog.debug("Exception Occured in deleteDataCollection: 15: "+ex.getMessage()); }
				}
				catch(Exception ex)
				{
					System.out.println("Problem in deleting resource"+resourceid);
					AMLog.debug("Exception Occured in deleteDataCollection: 16: "+ex.getMessage());
				}
			}
			else if(type.equals("File System Monitor") || (type.equals("file")) || (type.equals("directory")))
			{
				Statement stmt = null;
				try
				{
				
					// For file and directory monitors, the five deletes go into one JDBC batch on
					// a new statement, which is closed in finally. In this branch, the
					// AM_SCRIPTHOST_MAPPER delete is the one then written to the enterprise query
					// file.
					stmt = AMConnectionPool.getConnection().createStatement();
					stmt.addBatch("delete from AM_FILEDIR where resourceid="+resourceid);
					stmt.addBatch("delete from AM_FILE where resourceid="+resourceid);
					stmt.addBatch("delete from AM_DIR where resourceid="+resourceid);
					stmt.addBatch("delete from AM_SCRIPTHOST_MAPPER where SCRIPTID="+resourceid);
					stmt.addBatch("delete from CREDENTIALTORESOURCEMAPPING where RESOURCEID="+resourceid);
					
					stmt.executeBatch();
					EnterpriseUtil.addUpdateQueryToFile("delete from AM_SCRIPTHOST_MAPPER where SCRIPTID="+resourceid);
					// The debug folder lives under webnms.rootdir/Debug-Info/FileMonitor and is
					// named by the display name with spaces removed; "App Logs" gives "AppLogs". A
					// failure here is logged and doesn't undo the batch that already ran.
					String amp = System.getProperty("webnms.rootdir");
					if(displayName.indexOf(" ") != -1) {
						displayName = displayName.replaceAll(" ","");
					}
					File dir=new File(File.separator+amp+File.separator+"Debug-Info"+File.separator+"FileMonitor"+File.separator+displayName);
					boolean dirDone = FileUtils.deleteDir(dir);
					System.out.println("the directory deleted=======>:"+dirDone);
				}catch(Exception se) {
					AMLog.debug("Exception Occured in deleteDataCollection: 8: "+se.getMessage());
				}finally
				{
					AMConnectionPool.closeStatement(stmt);
				}
			}
			else
			{
				// Holds plain SQL strings for this branch. They are handed in list order to one
				// AMBatchStmtExecutor.executeBatch call near the end, so the order of adding
				// matters where one statement joins on rows another removes.
				ArrayList todelete = new ArrayList();
				String query = "delete from AM_Script_Resource_Attributes_Mapper where resourceid="+resourceid;
				String query1 ="";
				String query2 ="";
				// Configured monitors clear the shared numeric and string data tables only when
				// the type is listed in monitorWithCustomAttr. Other configured types leave query1
				// and query2 empty, and blank queries are left out when the batch is built.
				if(ConfMonitorConfiguration.getInstance().isConfMonitor(type)) {
					if(ConfMonitorConstants.monitorWithCustomAttr.contains(type)) {
						 query1 = "delete AM_Script_Numeric_Data"+toappend+" from AM_Script_Numeric_Data"+toappend
						+", AM_Script_Resource_Attributes_Mapper where AM_Script_Resource_Attributes_Mapper.resourceid="+resourceid
						+" and AM_Script_Numeric_Data"+toappend+
						".attributeid=AM_Script_Resource_Attributes_Mapper.attributeid";
						
						 query2 = "delete AM_Script_String_Data"+toappend+" from AM_Script_String_Data"+toappend
						+", AM_Script_Resource_Attributes_Mapper where AM_Script_Resource_Attributes_Mapper.resourceid="+resourceid
						+" and AM_Script_String_Data"+toappend+
						".attributeid=AM_Script_Resource_Attributes_Mapper.attributeid";
					}
				}if(!ConfMonitorConfiguration.getInstance().isConfMonitor(type)) {
					 // Non-configured types start with both data-table deletes, joined through
					 // this resource's attribute mapper rows.
					 query1 = "delete AM_Script_Numeric_Data"+toappend+" from AM_Script_Numeric_Data"+toappend
					+", AM_Script_Resource_Attributes_Mapper where AM_Script_Resource_Attributes_Mapper.resourceid="+resourceid
					+" and AM_Script_Numeric_Data"+toappend+
					".attributeid=AM_Script_Resource_Attributes_Mapper.attributeid";
					
					 query2 = "delete AM_Script_String_Data"+toappend+" from AM_Script_String_Data"+toappend
					+", AM_Script_Resource_Attributes_Mapper where AM_Script_Resource_Attributes_Mapper.resourceid="+resourceid
					+" and AM_Script_String_Data"+toappend+
					".attributeid=AM_Script_Resource_Attributes_Mapper.attributeid";
				}
				
				// These remove the attribute definitions mapped to this resource. They are queued
				// further down only when baseid is "-1", and they go before the mapper delete in
				// query because they join on it.
				String query5 = "delete AM_ATTRIBUTES from AM_ATTRIBUTES,AM_Script_Resource_Attributes_Mapper where AM_Script_Resource_Attributes_Mapper.resourceid="+resourceid
				+" and AM_Script_Resource_Attributes_Mapper.attributeid=AM_ATTRIBUTES.attributeid";
				String query6 = "delete AM_ATTRIBUTES_EXT from AM_ATTRIBUTES_EXT, AM_Script_Resource_Attributes_Mapper where resourceid="+resourceid
				+" and AM_Script_Resource_Attributes_Mapper.attributeid=AM_ATTRIBUTES_EXT.attributeid";
				String query7 = "delete AM_ATTRIBUTESDEPENDENCY from AM_ATTRIBUTESDEPENDENCY, "+
				"AM_Script_Resource_Attributes_Mapper where resourceid="+resourceid+" and attributeid=AM_ATTRIBUTESDEPENDENCY.CHILDID";
				
				// PostgreSQL forms of the same statements, again using DELETE ... USING instead of
				// a multi-table DELETE.
				if(DBQueryUtil.isPgsql())
				{
                    if(ConfMonitorConfiguration.getInstance().isConfMonitor(type)) {
                    	if(ConfMonitorConstants.monitorWithCustomAttr.contains(type)) {
        						 query1 = "delete from AM_Script_Numeric_Data"+toappend
        						+" using AM_Script_Resource_Attributes_Mapper where AM_Script_Resource_Attributes_Mapper.resourceid="+resourceid
        						+" and AM_Script_Numeric_Data"+toappend+
        						".attributeid=AM_Script_Resource_Attributes_Mapper.attributeid";
        						
        						 query2 = "delete  from AM_Script_String_Data"+toappend
        						+" using AM_Script_Resource_Attributes_Mapper where AM_Script_Resource_Attributes_Mapper.resourceid="+resourceid
        						+" and AM_Script_String_Data"+toappend+
        						".attributeid=AM_Script_Resource_Attributes_Mapper.attributeid";
        					
                    	}                    }
                    if(!ConfMonitorConfiguration.getInstance().isConfMonitor(type)) {
				
						 query1 = "delete from AM_Script_Numeric_Data"+toappend
						+" using AM_Script_Resource_Attributes_Mapper where AM_Script_Resource_Attributes_Mapper.resourceid="+resourceid
						+" and AM_Script_Numeric_Data"+toappend+
						".attributeid=AM_Script_Resource_Attributes_Mapper.attributeid";
						
						 query2 = "delete  from AM_Script_String_Data"+toappend
						+" using AM_Script_Resource_Attributes_Mapper where AM_Script_Resource_Attributes_Mapper.resourceid="+resourceid
						+" and AM_Script_String_Data"+toappend+
						".attributeid=AM_Script_Resource_Attributes_Mapper.attributeid";
                    }
					query5 = "delete from AM_ATTRIBUTES using AM_Script_Resource_Attributes_Mapper where AM_Script_Resource_Attributes_Mapper.resourceid="+resourceid
					+" and AM_Script_Resource_Attributes_Mapper.attributeid=AM_ATTRIBUTES.attributeid";
					query6 = "delete from AM_ATTRIBUTES_EXT using AM_Script_Resource_Attributes_Mapper where resourceid="+resourceid
					+" and AM_Script_Resource_Attributes_Mapper.attributeid=AM_ATTRIBUTES_EXT.attributeid";
					query7 = "delete from AM_ATTRIBUTESDEPENDENCY using AM_Script_Resource_Attributes_Mapper where resourceid="+resourceid+" and attributeid=AM_ATTRIBUTESDEPENDENCY.CHILDID";
					
				} 
				
				
				// For configured types other than the query monitors, query1 becomes a delete on
				// the current scalar table. Each tabular table of the type then gets a delete
				// covering the child monitors.
				if(!baseid.equals("-1") && !type.equals("QueryMonitor") && !type.equals("ApplogQueryMonitor"))
				{
					// The tables list and the current scalar and tabular table names are all
					// resolved from the type name kept in monName. A null from
					// matchTableNamePattern skips that table.
					ArrayList tablesList = ConfMonitorConfiguration.getInstance().getTablesList(monName);
					String scalarTableName = AMSecurityUtil.matchTableNamePattern(ConfMonitorUtil.getInstance().getCurrentScalarTableName(monName));
					if(scalarTableName != null)
					{
						query1 = "delete from "+scalarTableName+" where RESOURCEID="+resourceid;
					}
					if(tablesList!=null && !tablesList.isEmpty()){
					for(Object tableMap : tablesList)
					{
						HashMap table = (HashMap) tableMap;
						Vector parentid = new Vector();
						parentid.add(resourceid);
						// Child monitor ids are looked up again for each table, from a one-element
						// parent list holding this resource.
						Vector resids = DBUtil.getChildMonitors(parentid);
						String tableName = ConfMonitorUtil.getInstance().getCurrentTabularTableName(monName,""+table.get("NAME"));
						
						tableName  = AMSecurityUtil.matchTableNamePattern(tableName);
						if(!resids.isEmpty() && tableName!=null){
							// Builds "delete from T where RESOURCEID in (a,b,...)". For children
							// 201 and 202 the loop yields "(201,202,", and deleteCharAt removes
							// the trailing comma. The isEmpty check keeps an empty IN list from
							// being built.
							StringBuffer tabdelQuery = new StringBuffer("delete from ");
							tabdelQuery.append(tableName).append(" where RESOURCEID in (");
							for(Object resid : resids){
								tabdelQuery.append(resid).append(",");
							}
							tabdelQuery.deleteCharAt(tabdelQuery.length()-1);
							tabdelQuery.append(")");
							AMLog.debug("tabdelQuery:"+tabdelQuery.toString());
							todelete.add(tabdelQuery.toString());
						}
					
					}}
					if(DBQueryUtil.isPgsql())
					{
						 query5 = "delete from AM_ATTRIBUTES using AM_Script_Resource_Attributes_Mapper where AM_Script_Resource_Attributes_Mapper.resourceid="+baseid
						+" and AM_Script_Resource_Attributes_Mapper.attributeid=AM_ATTRIBUTES.attributeid";
						 query6 = "delete from AM_ATTRIBUTES_EXT using AM_Script_Resource_Attributes_Mapper where resourceid="+baseid
						+" and AM_Script_Resource_Attributes_Mapper.attributeid=AM_ATTRIBUTES_EXT.attributeid";
						 query7 = "delete from AM_ATTRIBUTESDEPENDENCY  using AM_Script_Resource_Attributes_Mapper where resourceid="+baseid+" and attributeid=AM_ATTRIBUTESDEPENDENCY.CHILDID";
					}else
					{
						query5 = "delete AM_ATTRIBUTES from AM_ATTRIBUTES,AM_Script_Resource_Attributes_Mapper where AM_Script_Resource_Attributes_Mapper.resourceid="+baseid
						+" and AM_Script_Resource_Attributes_Mapper.attributeid=AM_ATTRIBUTES.attributeid";
						query6 = "delete AM_ATTRIBUTES_EXT from AM_ATTRIBUTES_EXT, AM_Script_Resource_Attributes_Mapper where resourceid="+baseid
						+" and AM_Script_Resource_Attributes_Mapper.attributeid=AM_ATTRIBUTES_EXT.attributeid";
						query7 = "delete AM_ATTRIBUTESDEPENDENCY from AM_ATTRIBUTESDEPENDENCY, "+
						"AM_Script_Resource_Attributes_Mapper where resourceid="+baseid+" and attributeid=AM_ATTRIBUTESDEPENDENCY.CHILDID";
					}
				}
					
				// query9 targets AM_ARGS_<baseid>, for example AM_ARGS_500. It is written to the
				// enterprise file right away but queued for execution only further down, when the
				// type declares arguments.
				String query4 = "delete from AM_ScriptArgs where resourceid="+resourceid;
				String query8 = "delete from AM_PARENTCHILDMAPPER WHERE PARENTID="+resourceid;
				String query9 = "delete from AM_ARGS_"+baseid+" where resourceid="+resourceid;
				EnterpriseUtil.addUpdateQueryToFile(query9);
				
				String query12 = "delete from AM_SCRIPTHOST_MAPPER where SCRIPTID="+resourceid;
				String query11 = "delete from AM_MinMaxAvgData where RESID="+resourceid;
				// Credential mappings are queued for every type that reaches this branch.
				todelete.add("delete from CREDENTIALTORESOURCEMAPPING where RESOURCEID="+resourceid);
				
				// Query Monitor: remove the execution time row MOs and their mapper entries
				if (type.equals("QueryMonitor"))
				{
				       // For query monitors, each execution-time row resource and its RCA mapping
				       // are queued, followed by the mapper rows themselves. parseLongtoStr turns
				       // ROWID into a numeric string before it is concatenated into SQL. An
				       // SQLException from this query skips the rest of the cleanup, including the
				       // batch, but deleteMO still runs at the end.
				       String exeQry = "select ROWID from AM_QUERY_EXETIME_MAPPER where RESOURCEID="+resourceid;
				       ResultSet rsExe = null;
					   try {
						   rsExe = AMConnectionPool.executeQueryStmt(exeQry);
						   while (rsExe.next())
						   {
							   String row_id = AMSecurityUtil.parseLongtoStr(rsExe.getString("ROWID"), false);
							   todelete.add("delete from AM_ManagedObject where RESOURCEID="+row_id);
							   EnterpriseUtil.addUpdateQueryToFile("delete from AM_ManagedObject where RESOURCEID="+row_id);
							   todelete.add("delete from AM_RCAMAPPER where PARENTRESOURCEID="+row_id);                                        
							   EnterpriseUtil.addUpdateQueryToFile("delete from AM_RCAMAPPER where PARENTRESOURCEID="+row_id);
						   }
					   } finally {
						   AMConnectionPool.closeResultSet(rsExe);
					   }
					  
                       String query21 = "delete from AM_QUERY_EXETIME_MAPPER where RESOURCEID="+resourceid;
                       todelete.add(query21);
                       EnterpriseUtil.addUpdateQueryToFile(query21);
				}
				else if (type.equals("XenServerHost"))
				{
					 // For XenServerHost, the cached config details of this resource supply the
					 // master UUID under key 15019. With no cache entry or an empty value, nothing
					 // more happens for this host.
					 String masterUuid = null;
					 String poolResID = null;
					 HashMap<String, String> confDetails = DBUtil.configdetailsCache.get(resourceid);
					 if(confDetails != null){
						masterUuid = confDetails.get("15019"); 
					 }
						if(masterUuid != null && !masterUuid.equals("")) {
							String poolQuery = "SELECT AM_RESOURCEPOOL_ARGS.RESOURCEID AS POOL_RESOURCEID FROM AM_RESOURCEPOOL_ARGS WHERE MASTER_UUID= ? ";
							PreparedStatement ps = null;
							ResultSet res = null;
							try {
				        	     ps = AMConnectionPool.getPreparedStatement(poolQuery);
				        	     ps.setString(1,masterUuid);
				        	     res = AMConnectionPool.executeQuery(ps);
				        	     // Only the first AM_RESOURCEPOOL_ARGS row with that UUID is used.
				        	     // Its pool resource is then deleted as an application through
				        	     // NewMonitorUtil.deleteApplications.
				        	     if(res.next()){
				        	    	  poolResID = res.getString(1);
				        	     }
				        	     if(poolResID != null){
				        	    	 String[] monitorId = {poolResID};
				        	    	 NewMonitorUtil.deleteApplications(monitorId);
				        	     }
	        	     } catch(Exception sqe) {
	        	    	 sqe.printStackTrace();
	        	     }finally{
	        	    	AMConnectionPool.closeResultSet(res);
	        	    	AMConnectionPool.closePreparedStatement(ps);
	        	     }
						}
						
				}
				else if (type.equals("RBM"))
				{
					// For real browser monitors, the Selenium script, the screenshot folders named
					// in AM_SELENIUMIMAGEDATA and the data rows are removed. Folders are deleted
					// at once, while the row deletes are only queued.
					RealBrowserUtil.deleteSeleniumScript(resourceid);
					todelete.add("delete from AM_SeleniumScriptData where RESOURCEID="+resourceid);
					EnterpriseUtil.addUpdateQueryToFile("delete from AM_SeleniumScriptData where RESOURCEID="+resourceid);
					String image_query = "select IMAGELOCATION from AM_SELENIUMIMAGEDATA where RESOURCEID="+resourceid;
										
					ResultSet image_rs = null;
					try
					{
						image_rs = AMConnectionPool.executeQueryStmt(image_query);
						
						if(image_rs != null)
						{
							File folder;
							while(image_rs.next())
							{
								// Screenshot folders sit under
								// RealBrowserUtil.getScreenshotsLocation, one per IMAGELOCATION
								// value, and are skipped when they don't exist.
								folder = new File(RealBrowserUtil.getScreenshotsLocation()+File.separator+image_rs.getString(1));	   //deleting the screenshots of the script resource
								if(folder.exists())
								{
									FileUtils.deleteDir(folder);
								}
							}
						}
					}
				
					catch(Exception e)
					{
						e.printStackTrace();
					}finally
					{
						if(image_rs != null)	AMConnectionPool.closeResultSet(image_rs);
					}
					
					
					todelete.add("delete from AM_SELENIUMIMAGEDATA where RESOURCEID="+resourceid);
					EnterpriseUtil.addUpdateQueryToFile("delete from AM_SELENIUMIMAGEDATA where RESOURCEID="+resourceid);
					todelete.add("delete from AM_RBMDATA where RESOURCEID="+resourceid);
					EnterpriseUtil.addUpdateQueryToFile("delete from AM_RBMDATA where RESOURCEID="+resourceid );
					// Existing schedule rows are deleted immediately, and one row per agent in
					// AM_RESOURCE_AGENT_MAPPING is inserted with STATUS DELETED. This works
					// because the agent mapping delete is only queued and runs later in the batch.
					// The schedule delete queued for agent-enabled types spares rows whose STATUS
					// is DELETED.
					PreparedStatement ps = null;
					try
					{
						AMConnectionPool.executeUpdateStmt( "delete from AM_RBMAGENTSCHEDULE where RESOURCEID="+resourceid);
						// Parameter 2, the agent id, is set inside the loop; parameters 1, 3, 4
						// and 5 are the same for each batch entry. With agents 3 and 8, two rows
						// are inserted, both carrying the display name as SCRIPT and the current
						// time.
						ps = AMConnectionPool.getPreparedStatement("insert into AM_RBMAGENTSCHEDULE (RESOURCEID,AGENTID,SCRIPT,TIME,STATUS) values(?,?,?,?,?)");
						ps.setInt(1, resourceid);
						ps.setString(3, DBUtil.getDisplaynameforResourceID(""+resourceid));
						ps.setLong(4, System.currentTimeMillis());
						ps.setString(5, "DELETED");
						image_rs = AMConnectionPool.executeQueryStmt("select AGENTID from AM_RESOURCE_AGENT_MAPPING where RESOURCEID="+resourceid);
						while(image_rs.next())
						{
							ps.setInt(2, image_rs.getInt(1));
							ps.addBatch();
						}
						ps.executeBatch();
						
					}
						
					
					catch(Exception e)
					{
						e.printStackTrace();
					}finally
					{
						AMConnectionPool.closeResultSet(image_rs);
						AMConnectionPool.closePreparedStatement(ps);
					}
				}
				
				else if (type.equals("VirtualMachine"))
				{
					// For virtual machines, rows keyed by resource name are removed from three
					// tables right away. Each delete has its own try, so one failure doesn't skip
					// the others, and the name is bound as a parameter.
					PreparedStatement ps = null;
					try{
						ps = AMConnectionPool.getPreparedStatement("delete from CollectData where RESOURCENAME=?");
						ps.setString(1, resourcename);
						AMConnectionPool.executeUpdateStmt(ps);
					}
					catch(Exception e)
					{
						AMLog.debug("Exception Occured in deleteDataCollection: VirtualMachine data : "+e.getMessage());
						e.printStackTrace();
					}
					finally
					{
						AMConnectionPool.closePreparedStatement(ps);
					}
					
					try{
						ps = AMConnectionPool.getPreparedStatement("delete from ManagedObject where NAME=?");
						ps.setString(1, resourcename);
						AMConnectionPool.executeUpdateStmt(ps);
					}
					catch(Exception e)
					{
						AMLog.debug("Exception Occured in deleteDataCollection: VirtualMachine data : "+e.getMessage());
						e.printStackTrace();
					}
					finally
					{
						AMConnectionPool.closePreparedStatement(ps);
					}
					
					try{
						ps = AMConnectionPool.getPreparedStatement("delete from HostDetails where RESOURCENAME=?");
						ps.setString(1, resourcename);
						AMConnectionPool.executeUpdateStmt(ps);
					}
					catch(Exception e)
					{
						AMLog.debug("Exception Occured in deleteDataCollection: VirtualMachine data : "+e.getMessage());
						e.printStackTrace();
					}
					finally
					{
						AMConnectionPool.closePreparedStatement(ps);
					}
				}
				
				else if (type.equals("RESTAPIMonitor")){
					// For REST API monitors, the query returns mapper rows whose attribute is
					// mapped to no resource other than this one. An attribute mapped to this
					// resource and also to resource 200 appears in the subquery and is therefore
					// kept. Each attribute found is deleted through
					// NewMonitorUtil.deleteAttribute, and the mapper and group rows are queued
					// afterwards.
					todelete.add("delete from AM_RESTAPI_DETAILS where RESOURCEID="+resourceid);
					//don't delete attributes used by other resources
					ResultSet delAttr = null;
					try{
						delAttr = AMConnectionPool.executeQueryStmt("select ATTRIBUTEID from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where ATTRIBUTEID not in (select ATTRIBUTEID from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where RESOURCEID!="+resourceid+")");
						while(delAttr.next()){
							NewMonitorUtil.deleteAttribute(delAttr.getInt("ATTRIBUTEID"));
						}
					}catch(Exception e){
						e.printStackTrace();
					}finally{
						AMConnectionPool.closeResultSet(delAttr);
					}
					todelete.add("delete from AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER where RESOURCEID="+resourceid);
					todelete.add("delete from AM_CAM_DC_GROUPS where GROUPID="+resourceid);
				}
				
				else if (type.equals("WebpageAnalyzer")){
					// Webpage analyzer files for this resource are removed from the WPA folder
					// immediately.
					WPAUtil.deleteFolder(AMSecurityUtil.AMFolders.WPA_FILE_PATH, String.valueOf(resourceid));
				}
				else if (type.equals("RESTAPISequence")){
					// For REST API sequences, child step rows are removed through
					// RESTAPISequenceDataCollector when the parent-child mapper lists any
					// children. Failures are printed and deletion continues.
					try{
						ArrayList childIds = DBUtil.getChildIdsFromParentChildMapper(resourceid);
						if(childIds.size()>0) 
						{
							 RESTAPISequenceDataCollector rdc = new RESTAPISequenceDataCollector();
							 rdc.deleteRows(String.valueOf(resourceid), childIds, true);
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				else if(type.equals("RUM") || type.equals("MobileAPM")){
					// For RUM and MobileAPM, agent-to-monitor mappings are removed at once.
					RUMUtil.deleteAgentToMonitorMapping(resourceid);
				}
				else if (type.equals("Heartbeat")) {
					// For Heartbeat, the row is deleted immediately and the monitor key is dropped
					// from HeartbeatMonitorUtil.
					AMConnectionPool.executeUpdateStmt("DELETE FROM HEARTBEAT_MONITOR WHERE RESOURCEID="+resourceid);
					HeartbeatMonitorUtil.removeMonitorKey(resourceid);
				}
				else if(type.equals("ORACLE-DB-server")) {
					// The Oracle history tables are cleared immediately inside one try, so a
					// failure stops the statements after it in this block.
					try {
						AMConnectionPool.executeUpdateStmt("delete from OracleBufferGets where RESOURCEID="+resourceid);
						AMConnectionPool.executeUpdateStmt("delete from OracleDiskReads where RESOURCEID="+resourceid);
						AMConnectionPool.executeUpdateStmt("delete from OracleSessionWaits where RESOURCEID="+resourceid);
						AMConnectionPool.executeUpdateStmt("delete from SessionInfoExt where RESOURCEID="+resourceid);
						AMConnectionPool.executeUpdateStmt("delete from OracleBlockers where RESOURCEID="+resourceid);
						AMConnectionPool.executeUpdateStmt("delete from OracleWaiters where RESOURCEID="+resourceid);
						AMConnectionPool.executeUpdateStmt("delete from OracleLocks where RESOURCEID="+resourceid);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}                 
				// query1 and query2 are queued only when non-blank, which drops the empty ones
				// left for configured types outside monitorWithCustomAttr.
				if(StringUtils.isNotBlank(query1)){
					todelete.add(query1);
				}
				if(StringUtils.isNotBlank(query2)){
				todelete.add(query2);
				}
				// The script-host mapping, argument rows and child mappings of this resource are
				// queued whatever its type.
				todelete.add(query12);
				todelete.add(query4);
				todelete.add(query8);
				
				EnterpriseUtil.addUpdateQueryToFile(query1);
				EnterpriseUtil.addUpdateQueryToFile(query2);
				EnterpriseUtil.addUpdateQueryToFile(query4);
				EnterpriseUtil.addUpdateQueryToFile(query8);
				EnterpriseUtil.addUpdateQueryToFile(query12);
				// Agent-enabled types also lose their agent mapping, their EUM parent link and
				// their pending agent schedule rows. Rows with STATUS DELETED, such as those
				// inserted for RBM above, are kept.
				ConfMonitorConfiguration conf = ConfMonitorConfiguration.getInstance();
				if(conf.getTypeDescription(type) != null ){
					String isAgentEnabled = conf.getTypeDescription(type).getProperty("IS-AGENT-ENABLED");
					// The YES check ignores case, and a missing property counts as disabled.
					if (isAgentEnabled != null && isAgentEnabled.equalsIgnoreCase("YES")){
						String delFrmResMapping = "delete from AM_RESOURCE_AGENT_MAPPING where RESOURCEID ="+resourceid;
						String delFrmEumParentMapping = "delete from AM_EUM_PARENTCHILD_MAPPING where CHILDID="+resourceid;
						String delFrmEumSchedule = "delete from AM_RBMAGENTSCHEDULE where STATUS!='DELETED' and RESOURCEID="+resourceid;
						todelete.add(delFrmResMapping);
						todelete.add(delFrmEumParentMapping);
						todelete.add(delFrmEumSchedule);
						EnterpriseUtil.addUpdateQueryToFile(delFrmResMapping);
						EnterpriseUtil.addUpdateQueryToFile(delFrmEumParentMapping);
					}
				}
				// For configured types, the AM_ARGS row is queued when the type declares
				// arguments. VirtualMachine also queues its guest OS mappings.
				if (!baseid.equals("-1") && isArgs) {
					ArrayList argsList = ConfMonitorConfiguration
							.getInstance().getNewMonitorArguments(type);
					if (argsList != null && argsList.size() > 0) {
						todelete.add(query9);
						EnterpriseUtil.addUpdateQueryToFile(query9);
					}
					if("VirtualMachine".equals(type))
					{
						String delvmGuestOSMapper = "delete from AM_VM_GUESTOSMAPPING where RESID="+resourceid;
						todelete.add(delvmGuestOSMapper);
						EnterpriseUtil.addUpdateQueryToFile(delvmGuestOSMapper);
					}
					// The archival table named by AM_Custom_Archival_Mapping must pass
					// matchTableNamePattern and must exist before its RESID delete is queued.
					String archivalTable = AMSecurityUtil.matchTableNamePattern(getArchivalTableForCM(monName));
					if(archivalTable != null){
						if(DBUtil.isTableExists(archivalTable))
						todelete.add("delete from " + archivalTable + " where RESID="+ resourceid);
					}
				} else {
					// Here baseid is set but the type isn't a ConfMonitor type. For the query
					// monitor types, baseid becomes the resource id so the table lookups below use
					// it.
					if (!baseid.equals("-1")) {
						if (type.equals("QueryMonitor") || "ApplogQueryMonitor".equals(type)) {
								baseid= String.valueOf(resourceid);
						}
					} else {
						// For generic script monitors, the attribute definitions, extensions and
						// dependencies are queued before query, the mapper delete they join on.
						todelete.add(query5);
						todelete.add(query6);
						todelete.add(query7);
						todelete.add(query);
						EnterpriseUtil.addUpdateQueryToFile(query);

						EnterpriseUtil.addUpdateQueryToFile(query5);
						EnterpriseUtil.addUpdateQueryToFile(query6);
						EnterpriseUtil.addUpdateQueryToFile(query7);
					}
				}
				// Embedded-monitor rows that name this resource as the secondary are removed.
				if(Constants. getEMBEDSecondaryTypes().contains(type)){
					todelete.add("DELETE FROM AM_MONITORS_EMBED WHERE SECONDARYID = "+resourceid);
				}
				// For query monitors, the resource id replaces the type id as SCRIPTID in the
				// table lookup below and as baseid for deleteTable; resource 12345 gives
				// SCRIPTID=12345.
				if (type.equals("QueryMonitor") || "ApplogQueryMonitor".equals(type)) {
					baseid= String.valueOf(resourceid);
				}
				// Tables are found by SCRIPTID: the resource id for generic script monitors,
				// otherwise baseid. Configured types with parent tables first select only the
				// child tables, those with a non-empty PARENT_TABLENAME.
				String tables_qry = "SELECT TABLENAME,TABLEID FROM AM_SCRIPT_TABLES WHERE SCRIPTID="+resourceid;
				boolean deleteChildTables=false;
				if(!baseid.equals("-1") && baseid!=null){
					
					tables_qry = "SELECT TABLENAME,TABLEID FROM AM_SCRIPT_TABLES WHERE SCRIPTID="+Long.parseLong(baseid);
					
					//delete all child monitor data
					if(ConfMonitorConfiguration.getInstance().isConfMonitor(type) && ConfMonitorConfiguration.getInstance().isMonitorHasParentTable(type))
					{
						tables_qry = "SELECT TABLENAME,TABLEID FROM AM_SCRIPT_TABLES WHERE PARENT_TABLENAME is NOT NULL and PARENT_TABLENAME!=''  and  SCRIPTID="+Long.parseLong(baseid);
						deleteChildTables=true;
					}
				}


				ResultSet rs2 = null;
				// Child tables go first because deleteChildMOTable finds its rows through the
				// two-level parent-child mapping. The parent-table pass below deletes the mapper
				// rows of the intermediate rows through deleteScriptRow, which would break that
				// lookup. The flag is reset so the next block switches to the parent-table query.
				if(deleteChildTables){
				try{
					rs2 = AMConnectionPool.executeQueryStmt(tables_qry);
					while(rs2.next()){
						deleteChildMOTable(resourceid,rs2.getString("TABLENAME"),rs2.getString("TABLEID"),type,baseid,isMonitorDeleted);
					}
				}catch(Exception e){
					AMLog.debug("ScheduleScriptDataCollection :: deleteDataCollection : Exception occur in deleting child tabular MOs data : "+e.getMessage());
					e.printStackTrace();
				}finally{
					AMConnectionPool.closeResultSet(rs2);
				}
				deleteChildTables=false;}
				//delete parent mo data
				
				try
				{	
					// Configured types with parent tables now select the top-level tables, those
					// whose PARENT_TABLENAME is empty or null. Other types reuse the query built
					// above.
					if(!deleteChildTables && !baseid.equals("-1") && baseid!=null){
					if(ConfMonitorConfiguration.getInstance().isConfMonitor(type) && ConfMonitorConfiguration.getInstance().isMonitorHasParentTable(type))
					{
						tables_qry = "SELECT TABLENAME,TABLEID FROM AM_SCRIPT_TABLES WHERE (PARENT_TABLENAME is NULL or PARENT_TABLENAME='') and SCRIPTID="+Long.parseLong(baseid);
					}}
					rs2 = AMConnectionPool.executeQueryStmt(tables_qry);
					
					while(rs2.next())
					{
						// Generic script monitors also drop the table definitions. Query monitors
						// additionally queue retry and consecutive-poll cleanup and drop their
						// definitions too. Other configured types delete only the row resources
						// and keep the table definitions.
						if (baseid.equals("-1")) {
							deleteTable(resourceid,rs2.getString("TABLEID"),type,"-1",true);
						} else {
							if(type.equals("QueryMonitor") || "ApplogQueryMonitor".equals(type)) {
							String q1 = "delete from AM_RETRIES_CONFIG WHERE RESOURCEID="+resourceid;
							String q2 = "delete from AM_CONSECUTIVE_POLLSDATA WHERE RESOURCEID="+resourceid;
							EnterpriseUtil.addUpdateQueryToFile(q1);
							EnterpriseUtil.addUpdateQueryToFile(q2);
							todelete.add(q1);
							todelete.add(q2);
							deleteTable(resourceid,rs2.getString("TABLEID"),type,baseid,true);
							} else {
								deleteTable(resourceid,rs2.getString("TABLEID"),type,baseid);
							}
						}
					}
				}
				catch(Exception e1)
				{
					AMLog.debug("Exception Occured in deleteDataCollection: 18: "+e1.getMessage());
				}				
				finally
				{
					AMConnectionPool.closeStatement(rs2);
				}
				
				// Query monitors drop their five per-resource tables and remove their
				// AM_DataCleanupInfo entries; for resource 12345 the names are
				// AM_12345_MinMaxAvgData, AM_Script_Numeric_Data_12345 and so on. An empty
				// toappend means the type wasn't configured, and then nothing is dropped.
				if (!toappend.trim().equals("") && type.equals("QueryMonitor")) {
					todelete.add("drop table AM"+toappend+"_MinMaxAvgData");
					todelete.add("drop table AM_Script_Numeric_Data"+toappend);
					todelete.add("drop table AM_Script_String_Data"+toappend);
					todelete.add("drop table AM_SCRIPT_TABULAR_NUMERIC_DATA"+toappend);
					todelete.add("drop table AM_CAM_COLUMNAR_DATA"+toappend);
					todelete.add("DELETE from AM_DataCleanupInfo where TABLENAME in ('AM"+toappend+"_MinMaxAvgData','AM_Script_Numeric_Data"+toappend+"','AM_Script_String_Data"+toappend+"','AM_SCRIPT_TABULAR_NUMERIC_DATA"+toappend+"','AM_CAM_COLUMNAR_DATA"+toappend+"')");
				}
				// ApplogQueryMonitor also clears this resource from its two shared min/max/avg
				// tables before the same drops.
				if (!toappend.trim().equals("") && "ApplogQueryMonitor".equals(type)) {
					todelete.add("DELETE from AM_APPLOGQM_SQR_MinMaxAvgData where RESID="+resourceid);
					todelete.add("DELETE from AM_APPLOGQM_QS_MinMaxAvgData where RESID="+resourceid);
					todelete.add("drop table AM"+toappend+"_MinMaxAvgData");
					todelete.add("drop table AM_Script_Numeric_Data"+toappend);
					todelete.add("drop table AM_Script_String_Data"+toappend);
					todelete.add("drop table AM_SCRIPT_TABULAR_NUMERIC_DATA"+toappend);
					todelete.add("drop table AM_CAM_COLUMNAR_DATA"+toappend);
					todelete.add("DELETE from AM_DataCleanupInfo where TABLENAME in ('AM"+toappend+"_MinMaxAvgData','AM_Script_Numeric_Data"+toappend+"','AM_Script_String_Data"+toappend+"','AM_SCRIPT_TABULAR_NUMERIC_DATA"+toappend+"','AM_CAM_COLUMNAR_DATA"+toappend+"')");
				}				

				AMLog.debug("type = "+type);
				// For MongoDB, the process column of this resource's AM_ARGS row is read,
				// defaulting to mongod when there is no row. For mongos, the direct child monitors
				// are deleted through DataCollectionDBUtil.deleteMonitors and their own children
				// are collected; otherwise the direct children are collected. The collected nodes'
				// AM_ARGS rows are then deleted at once with one IN list.
				if(type.equals("MongoDB")){
					String bvresID = null;
					int count = -1;
					// Both AM_ARGS queries parse baseid to a long before building the table name,
					// so a non-numeric baseid throws here.
					String sql = "select bvresourceid from AM_ARGS_"+Long.parseLong(baseid)+" where resourceid="+resourceid;
					ResultSet rss = null;
					ResultSet rss1= null;
					String delQuery = "";
					PreparedStatement mongoPs=null;
					String selectProcessQuery = "select process from AM_ARGS_"+Long.parseLong(baseid)+" where resourceid="+resourceid;
					ResultSet processRs = AMConnectionPool.executeQueryStmt(selectProcessQuery);
					String process = "mongod";
					if(processRs.next())
					{
						process = processRs.getString(1);
					}
					List<String> shardNodes = new ArrayList<String>();
					String aamResIds = "";
					int mongosCounter = 1;

					try{
						if("mongos".equals(process)) {
							List<String> unManagedNodes = ParentChildRelationalUtil.getListOfChildMonitors(resourceid,type);
							if(unManagedNodes!=null) {

								DataCollectionDBUtil.deleteMonitors(unManagedNodes,type);

								for (int i=0; i<unManagedNodes.size(); i++) {
									shardNodes.addAll(ParentChildRelationalUtil.getListOfChildMonitors(Integer.parseInt(unManagedNodes.get(i)),type)); 
								}
							}
							
						} else {
							shardNodes.addAll(ParentChildRelationalUtil.getListOfChildMonitors(resourceid,type));
						}
						// The IN clause gets one placeholder per collected node, matching the
						// setInt calls that follow.
						delQuery = "delete from AM_ARGS_"+Long.parseLong(baseid)+" where resourceid "+ DBQueryUtil.getInPreparedStmt(shardNodes.size());
						mongoPs = AMConnectionPool.getPreparedStatement(delQuery);
						for (int i = 0; i < shardNodes.size(); i++) {
							// mongosCounter is the 1-based parameter index and moves in step with
							// i. The same ids are joined into aamResIds so that the statement can
							// be written to the enterprise file with matching parameters, each
							// typed int.
							mongoPs.setInt(mongosCounter++, Integer.parseInt(shardNodes.get(i)));
							aamResIds += Integer.parseInt(shardNodes.get(i)) + ",";
						}
						AMConnectionPool.executeUpdateStmt(mongoPs);
						String[] aamResIdsArray = aamResIds.split(",");
						String[] aamResIdsDataType = new String[aamResIdsArray.length];
						
						for(int i=0;i<aamResIdsArray.length;i++)
						{
							aamResIdsDataType[i] = "int";
						}
						EnterpriseUtil.addUpdateQueryToFile(delQuery, aamResIdsArray, aamResIdsDataType);
					}catch(Exception e){
						e.printStackTrace();
						AMLog.debug("ScheduleScriptDataCollection::Error occured in MongoDB mo deletion handling:: "+e.getMessage());
					}finally{
						AMConnectionPool.closePreparedStatement(mongoPs);
						AMConnectionPool.closeResultSet(processRs);
					} 
					// This resource's own AM_ARGS row still exists because the queued batch hasn't
					// run yet, while the node rows deleted just above no longer count. A count of
					// 1 for its bvresourceid therefore means no other row shares it, and the
					// managed object with that id is queued for deletion too.
					try{
						rss = AMConnectionPool.executeQueryStmt(sql);
						if(rss.next()){
							bvresID = rss.getString("bvresourceid");
						}
						// A null or empty bvresourceid leaves count at -1, so nothing more is
						// queued.
						if(bvresID!=null && !bvresID.equals("")){
							String sql1 = "select count(*) from AM_ARGS_"+Long.parseLong(baseid)+" where bvresourceid='"+Long.parseLong(bvresID)+"'";
							rss1 = AMConnectionPool.executeQueryStmt(sql1);
							if(rss1.next()){
								count = rss1.getInt(1);
							}
						}
						if(count == 1){
							String qqq = "delete from AM_ManagedObject where RESOURCEID = "+AMSecurityUtil.parseLong(bvresID, false);
							todelete.add(qqq);
						}
					}catch(Exception ee){
						ee.printStackTrace();
					}finally{
						try{if(rss!=null)rss.close(); if(rss1!=null)rss1.close();}catch(Exception e){e.printStackTrace();}
					}
				}

				AMLog.debug("todelete queries = "+ todelete);
				try {
					// The queued statements run in one batch. A failure is printed, and the cache,
					// scheduler and deleteMO steps still follow.
					AMBatchStmtExecutor.executeBatch(todelete);
				}catch(Exception exc) {
					exc.printStackTrace();
				}
				// The resource cache is told the resource is gone after the batch, whatever the
				// batch's outcome.
				MOCacheProvider.safeOnResourceDeleted(resourceid);
			}
			
			try
			{
				// Ping Monitor resources are skipped. For the rest, the collector instance
				// registered for this resource, if any, is removed from a scheduler chosen by
				// Prometheus support first and then by type, with KeyValue_Monitor as the
				// fallback, and is then disabled.
				if(!type.equals("Ping Monitor"))
				{
				// resid_instance is keyed by the resource id as a string. A missing entry means
				// there is no task to remove.
				AM_KeyValueDataCollector amkv = (AM_KeyValueDataCollector)AMScriptProcess.resid_instance.get(String.valueOf(resourceid));
				if (amkv != null) {
					if(amkv.isPrometheusSupportedMonitor()) {
						Scheduler schedular =Scheduler.getScheduler("Prometheus");
						AMLog.info("Removing prometheus resource "+resourceid+ " from prometheus scheduler");
						// Prometheus-supported collectors also lose their Prometheus configuration
						// before their task is removed.
						PrometheusConfUtil.deleteMonitor(resourceid);
						schedular.removeTask(amkv);
					} else if (type.equals("WebsphereMQ")) {
						  Scheduler schedular =Scheduler.getScheduler("MQSeries");

						  schedular.removeTask(amkv);
					  }
					else if ("QueryMonitor".equals(type)){
						  Scheduler schedular =Scheduler.getScheduler("QueryMonitor");

						  schedular.removeTask(amkv);
					  }
					else if ("ApplogQueryMonitor".equals(type)){
						  Scheduler schedular =Scheduler.getScheduler("ApplogQueryMonitor");

						  schedular.removeTask(amkv);
					  }
					else
					{
						Scheduler schedular =Scheduler.getScheduler("KeyValue_Monitor");

						schedular.removeTask(amkv);

					}
					amkv.setEnabled(false);
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		catch(SQLException sqlexc)
		{
			// An SQLException thrown anywhere in the type cleanup above lands here. The steps
			// after the failing one, possibly including the batch and the scheduler removal, are
			// skipped, but deleteMO below still runs.
			System.out.println("Some problem in deletion");
			sqlexc.printStackTrace();
		}
		
		try {
			// The cached Oracle services entry is dropped. deleteMO is then given resourceList and
			// the isMonitorDeleted flag; its result is returned, or true if it throws.
			if(("ORACLE-DB-server").equals(type)){
				DBUtil.resourceIDVsServices.remove(resourceid);
			}
			return DataCollectionControllerUtil.deleteMO(String.valueOf(resourceid),resourceList,true, isMonitorDeleted);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Looks up the archival table name for a monitor type: the second column of the first
	 * AM_Custom_Archival_Mapping row whose NAME matches. Returns null when there is no row or a
	 * step fails. The caller checks the name against the table-name pattern and for existence
	 * before deleting from it.
	 */
	private static String getArchivalTableForCM(String monName) {
		
		String archivalTable = null;
		PreparedStatement psQuery = null;
		try {
			String q2 = "select * from AM_Custom_Archival_Mapping where NAME =?";		
			psQuery = AMConnectionPool.getPreparedStatement(q2);
			psQuery.setString(1, monName);
			ResultSet rs1 = null;
			try{
				rs1 = AMConnectionPool.executeQuery(psQuery);
				if(rs1.next()){
					archivalTable = rs1.getString(2);
				}
			}catch(Exception e){
				e.printStackTrace();
			} finally{
				closeResultSet(rs1);
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		} finally {
			AMConnectionPool.closePreparedStatement(psQuery);
		}
		
		return archivalTable;
	}
	/**
	 * Closes a result set through closeStatement and prints any failure, so the error can't escape
	 * the finally block that calls this.
	 */
	private static void closeResultSet(ResultSet rs) {
		try {
			AMConnectionPool.closeStatement(rs);
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Shorthand with no type, baseid "-1" and dropTable false.
	 */
	public static boolean deleteTable(int resourceid,String tableid)
	{
		return deleteTable(resourceid,tableid,null,"-1");
	}
	/**
	 * Shorthand with a type, baseid "-1" and dropTable false.
	 */
	public static boolean deleteTable(int resourceid,String tableid,String type1)
	{
		return deleteTable(resourceid,tableid,type1,"-1");
	}
	/**
	 * Keeps the table definitions, since dropTable is false.
	 */
	public static boolean deleteTable(int resourceid,String tableid,String type1,String baseid)
	{
		return deleteTable(resourceid,tableid,type1,baseid,false);
	}
	
	/**
	 * Returns the trimmed table name for a numeric table id, or "" when the id doesn't parse, no
	 * row matches or the query fails. deleteTable treats "" as an unknown table.
	 */
	public static String getTableName(String tableid)
	{
		 String toreturn ="";
		 AMConnectionPool.getInstance();
		 ResultSet rs = null;
		 Long tableid1 = null;
		 
		 try
		 {
			 	// A non-numeric tableid throws here and is caught, so the method returns "".
			 	tableid1 = Long.parseLong(tableid);
			 	String q1 = "select tablename from AM_SCRIPT_TABLES where tableid="+tableid1;
				rs= AMConnectionPool.executeQueryStmt(q1);
				if(rs.next())
				{
					toreturn = (rs.getString(1)).trim();
				 }
		 }catch(Exception exc)
		 {
			 exc.printStackTrace();
		 }
		 finally{
		 AMConnectionPool.closeResultSet(rs);
		 }
		 return toreturn;
	}
	/**
	 * Deletes the row resources of one script table that belongs to resourceid and, when dropTable
	 * is set, the table's attributes, definition rows and archival table. tableid must parse as a
	 * long, and so must baseid unless it is null, blank or "-1"; otherwise false is returned
	 * before any deletion. Returns false when the final batch fails, even though the per-row
	 * deleteScriptRow calls have already run by then.
	 */
	public static boolean deleteTable(int resourceid,String tableid, String type1, String baseid, boolean dropTable)
	{
		boolean toreturn =true;
		AMConnectionPool.getInstance();
		Long tableIDLong = null;
		Long baseIDLong = null ;
		try{
			tableIDLong = Long.parseLong(tableid);
			tableid = String.valueOf(tableIDLong);
			if (baseid != null && !"".equals(baseid.trim()) && !"-1".equals(baseid)) {
				baseIDLong = Long.parseLong(baseid);
				baseid = String.valueOf(baseIDLong);
			}
		}catch(Exception ex){
			ex.printStackTrace();
			AMLog.debug("DeleteTable:Error occured while parsing params tableid:"+tableid+" baseid:"+baseid);
			return false;
		}
		String tablename = getTableName(tableid);
		// && binds tighter than ||, so the table is processed when it has a name, when type1 is
		// null, or for QueryMonitor even without a name. Any other case returns false.
		if(tablename != null && !tablename.equals("") || type1==null || type1.equals("QueryMonitor"))
		{
			try
			{
				Statement todelete = AMConnectionPool.getConnection().createStatement();
				// The row resource type pattern is QueryMonitor_<table>_ROW, SCRIPT_<table>_ROW
				// for Script Monitor, or <type1>_<table>_ROW otherwise. type1 "MyType" with table
				// "Disks" gives MyType_Disks_ROW, and a null type1 makes the last form start with
				// "null_".
				String type = "SCRIPT_ROW";
				if(type1!=null && type1.equals("QueryMonitor")) {
					type = "QueryMonitor_"+tablename+"_ROW";
				}else if(type1!=null && type1.equals("Script Monitor")){
					type = "SCRIPT_"+tablename+"_ROW";
				} else {
					type = type1+"_"+tablename+"_ROW";
				}
				ArrayList resIds = new ArrayList();
				// Datastore tables use getDeletableDatastoreID so that datastores with another
				// parent are kept. Each id is wrapped in a one-element list to match the row shape
				// that DBUtil.getRows yields and the loop below reads.
				if (type.indexOf("VMWare ESX/ESXi_DataStore Details") != -1)
				{
					ArrayList deletableResIds = ScheduleScriptDataCollection.getDeletableDatastoreID(resourceid);
					for(int i=0;i<deletableResIds.size();i++)
					{
						ArrayList row = new ArrayList();
						row.add(deletableResIds.get(i));
						resIds.add(row);
					}
				}
				else
				{
					PreparedStatement ps_q1 = null;
				    try {
				    	// The pattern is matched with LIKE against rows under resourceid. The
				    	// secondary managed-object table is used when the configuration marks this
				    	// table as secondary.
				    	String query = "SELECT RESOURCEID FROM AM_ManagedObject JOIN AM_PARENTCHILDMAPPER ON RESOURCEID=CHILDID WHERE TYPE LIKE ? AND PARENTID=?";
						if (ConfMonitorConfiguration.getInstance().isSecondaryMOTable(type1, tablename)) {
							query = "SELECT RESOURCEID FROM AM_Secondary_ManagedObject JOIN AM_PARENTCHILDMAPPER ON RESOURCEID=CHILDID WHERE TYPE LIKE ? AND PARENTID=?";
						}
				        ps_q1 = AMConnectionPool.getPreparedStatement(query);
				        ps_q1.setString(1, type);
				        ps_q1.setInt(2, resourceid);
						resIds = DBUtil.getRows(ps_q1);
				    } catch (Exception e) {
				        e.printStackTrace();
				    } finally {
				        AMConnectionPool.closePreparedStatement(ps_q1);
				    }
				}
				
				// Each row resource is cleaned by deleteScriptRow in single mode, then its
				// managed-object rows are queued on the shared statement. The isMonitorDeleted
				// flag is looked up again on each pass.
				for (int i=0; i<resIds.size();i++)
				{	
					ArrayList resID = (ArrayList) resIds.get(i);
					boolean isMonitorDeleted = DBUtil.isParentMonitor(resourceid);
					String resid = (String) resID.get(0);
					deleteScriptRow(resid, false, baseid, type1, tableid, resourceid,null,isMonitorDeleted);
					// The row id is parsed to a long for the batched SQL, while the enterprise
					// file receives the string as read.
					todelete.addBatch("delete from AM_ManagedObject where resourceid="+Long.parseLong(resid));
					todelete.addBatch("delete from AM_Secondary_ManagedObject where resourceid="+Long.parseLong(resid));
					EnterpriseUtil.addUpdateQueryToFile("delete from AM_ManagedObject where resourceid="+resid);
					EnterpriseUtil.addUpdateQueryToFile("delete from AM_Secondary_ManagedObject where resourceid="+resid);

				}
				// Stays -1 when no attribute of the table has TYPE "2", and the two dependency
				// deletes then use -1.
				int healthid = -1;
				// Each attribute of the table is removed through deleteTableAttributes, which runs
				// its statements at once. The attribute with TYPE "2" is kept as healthid for the
				// dependency deletes.
				if(dropTable){
				ResultSet dropRs = null;
				try{
					dropRs = AMConnectionPool.executeQueryStmt("SELECT ATTRIBUTEID,TYPE FROM AM_CAM_DC_ATTRIBUTES WHERE GROUPID="+tableIDLong);
					while(dropRs.next()){
						deleteTableAttributes(dropRs.getString("ATTRIBUTEID"),resourceid);
						if(dropRs.getString(2).equals("2")){
							healthid = dropRs.getInt("ATTRIBUTEID");
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				} finally{
					AMConnectionPool.closeStatement(dropRs);
				}
				
				// Queued only after the attribute loop and run with the batch at the end, so
				// deleteTableAttributes has already read each attribute's table through these
				// rows.
				todelete.addBatch("delete from AM_SCRIPT_TABLES WHERE TABLEID="+tableIDLong);
				todelete.addBatch("delete from AM_CAM_DC_ATTRIBUTES WHERE GROUPID="+tableIDLong);
				todelete.addBatch("delete from AM_TABLE_CONSECUTIVE_POLLSDATA where TABLEID="+tableIDLong);
				todelete.addBatch("delete from AM_ATTRIBUTESDEPENDENCY where PARENTID="+healthid);
				todelete.addBatch("delete from AM_ATTRIBUTESDEPENDENCY where CHILDID="+healthid);
				EnterpriseUtil.addUpdateQueryToFile("delete from AM_SCRIPT_TABLES WHERE TABLEID="+tableIDLong);
				EnterpriseUtil.addUpdateQueryToFile("delete from AM_TABLE_CONSECUTIVE_POLLSDATA where TABLEID=?",new String[]{String.valueOf(tableIDLong)},new String[]{"long"});
				EnterpriseUtil.addUpdateQueryToFile("delete from AM_CAM_DC_ATTRIBUTES WHERE GROUPID="+tableIDLong);
				EnterpriseUtil.addUpdateQueryToFile("delete from AM_ATTRIBUTESDEPENDENCY where PARENTID="+healthid);
				EnterpriseUtil.addUpdateQueryToFile("delete from AM_ATTRIBUTESDEPENDENCY where CHILDID="+healthid);
				
				// The per-table archival table is AM_<baseid>_<tableid>_MinMaxAvgData, for example
				// AM_500_7_MinMaxAvgData. It is dropped with IF EXISTS on PostgreSQL and MySQL,
				// behind an OBJECT_ID check on SQL Server, and with a plain drop elsewhere. Query
				// monitors and baseid "-1" skip this step.
				if(!baseid.equals("-1") && !type1.equals("QueryMonitor")){
					
					String archivalData = "AM_"+baseIDLong+"_"+tableIDLong+"_MinMaxAvgData";
					String dropArchDataQry = "drop table "+archivalData;
					if(DBQueryUtil.isPgsql() || DBQueryUtil.isMysql()){
						dropArchDataQry = "drop table IF EXISTS "+archivalData;
					} else if(DBQueryUtil.isMssql()){
						dropArchDataQry = "IF OBJECT_ID('"+archivalData+"') IS NOT NULL DROP TABLE "+archivalData;
					}
					String q = "delete from AM_Custom_Archival_Mapping where TABLENAME = '"+archivalData+"'";
					todelete.addBatch(q);
					EnterpriseUtil.addUpdateQueryToFile(q);
					//drop table
					todelete.addBatch(dropArchDataQry);
					}
				}
				// Everything queued on this statement runs in one JDBC batch, and a failure makes
				// the result false.
				try{
					todelete.executeBatch();
					todelete.clearBatch();
				}
				catch(Exception exc)
				{
					toreturn = false;
					exc.printStackTrace();
				}
			}catch(Exception exc1)
			{
				toreturn = false;
				exc1.printStackTrace();
			}
			return toreturn;
		}else{
			return false;
		}
	}

	/**
	 * Deletes the grandchildren of resourceId, the rows two mapper levels below it, through
	 * deleteScriptRow, then batches their managed-object deletes. childTableName is used only in
	 * log messages. Returns false when the lookup fails; a failed batch is logged and the result
	 * stays true.
	 */
	public static boolean deleteChildMOTable(int resourceId,String childTableName, String childTableId,String monitorType,String baseid,boolean isMonitorDeletion){
			
		boolean toreturn =true;
		Statement st1 = null;
		ResultSet rs = null;
		try
		{
			// p2 links each intermediate parent to resourceId, and the join on m2 keeps only paths
			// whose top parent has an AM_ManagedObject row.
			String query = "SELECT m1.RESOURCEID FROM AM_PARENTCHILDMAPPER p1 JOIN AM_ManagedObject m1 ON p1.CHILDID=m1.RESOURCEID"+
					" JOIN AM_PARENTCHILDMAPPER p2 ON p2.CHILDID=p1.PARENTID JOIN AM_ManagedObject m2 ON m2.RESOURCEID=p2.PARENTID"+
					" AND p2.PARENTID="+resourceId;
			rs = AMConnectionPool.executeQueryStmt(query);
			st1 = AMConnectionPool.getConnection().createStatement();
			while(rs.next()){
				long resid = rs.getLong("RESOURCEID");
				// childTableId decides the table suffix inside deleteScriptRow, and the rows are
				// deleted one at a time.
				deleteScriptRow(""+resid, false, baseid, monitorType, childTableId, resourceId,null,isMonitorDeletion);
				st1.addBatch("delete from AM_ManagedObject where resourceid="+resid);
				EnterpriseUtil.addUpdateQueryToFile("delete from AM_ManagedObject where resourceid="+resid);
			}
			try{
				st1.executeBatch();
				st1.clearBatch();
			}catch(Exception e){
				e.printStackTrace();
				AMLog.debug("ScheduleScriptDataCollection ::: deleteChildMOTable : Exception occur in deleting MO entries from Managed Object table for child table : "+childTableName+" of resourceid : "+resourceId);
			}
		}catch(Exception e){
			e.printStackTrace();
			AMLog.debug("ScheduleScriptDataCollection :: dleteChildMOTable :: Exception occur in deleting MO for child table : "+childTableName+" for monitor with resourcied : "+resourceId);
			toreturn = false;
		}finally
		{
			AMConnectionPool.closeResultSet(rs);
			try{ if(st1!=null)st1.close();}catch(Exception e){e.printStackTrace();}
		}
		return toreturn;
	}

	/**
	 * Single-row shorthand.
	 */
	public static boolean deleteScriptRow(String rowid)
	{
		return deleteScriptRow(rowid, false);
	}
	/**
	 * Uses baseid "-1" and an empty type and table id, so no per-type table suffix is applied.
	 */
	public static boolean deleteScriptRow(String rowid, boolean bulkDelete)
	{
		return deleteScriptRow(rowid, bulkDelete, "-1", "", "");		
	}
	public static boolean deleteScriptRow(String rowid, boolean bulkDelete, String baseid, String type1, String tableid)
	{
		return deleteScriptRow(rowid, bulkDelete, baseid, type1, tableid, -1);
	}
	public static boolean deleteScriptRow(String rowid, boolean bulkDelete, String baseid, String type1, String tableid, int resourceid)
	{
		return deleteScriptRow(rowid, bulkDelete, baseid, type1, tableid, resourceid, null);
	}
	
	public static boolean deleteScriptRow(String rowid, boolean bulkDelete, String baseid, String type1, String tableid, int resourceid,String tableName)
	{
		return deleteScriptRow(rowid, bulkDelete, baseid, type1, tableid, resourceid, tableName, false);
	}
	
	/**
	 * Deletes one or more row resources given as comma-separated ids in rowid; quotes are allowed.
	 * The deletes are prepared with the ids bound as longs, collected in todelete and run one by
	 * one. bulkDelete also removes the managed-object, secondary and RCA rows and calls deleteMO,
	 * whereas the single form leaves managed-object rows to its caller. Audits the deletion unless
	 * isMonitorDeletion is set, and on a managed server reports the ids to the admin server.
	 */
	public static boolean deleteScriptRow(String rowid, boolean bulkDelete, String baseid, String type1, String tableid, int resourceid,String tableName,boolean isMonitorDeletion)
	{
		boolean success  = true;
		List<PreparedStatement> todelete = new ArrayList<PreparedStatement>();
		ConfMonitorConfiguration conf = ConfMonitorConfiguration.getInstance();
		boolean isConfMonitor = conf.isConfMonitor(type1);
		// Types in the daily list use periodicity 2 when the current tabular table name is
		// resolved; others use 1.
		ArrayList monTypesDaily = ConfMonitorConfiguration.getInstance().getMonitorTypesDaily();
		int periodicity=1;
		Long baseIDLong = null;
		Long tableIDLong = null;
		// The ids are split with their quotes stripped, so the placeholder count in inCondition
		// matches the number of comma-separated tokens. For rowid "11,12,13", len is 3 and
		// inCondition has three placeholders.
		String[] resourceIds = rowid.replaceAll("'", "").split(",");
		String inCondition = DBQueryUtil.getInPreparedStmt(resourceIds.length);
		int len = resourceIds.length;
		if(monTypesDaily!=null && monTypesDaily.contains(type1)) {
			periodicity=2;
		}
		try {
		try{
			// Quotes are stripped and the list is passed through getLongArrayasString. A failure
			// there, or in parsing baseid or tableid, returns false before anything is deleted.
			rowid = rowid.replaceAll("'", "");
			rowid = AMSecurityUtil.getLongArrayasString(rowid);
			if (baseid != null && !"".equals(baseid.trim()) && !"-1".equals(baseid)) {
				baseIDLong = Long.parseLong(baseid);
				baseid = String.valueOf(baseIDLong);
			}
			if (tableid != null && !"".equals(tableid.trim()) && !"-1".equals(tableid)) {
				tableIDLong = Long.parseLong(tableid);
				tableid = String.valueOf(tableIDLong);
			}

		}catch(Exception ex){
			ex.printStackTrace();
			AMLog.debug("DeleteScriptRow: Error occured while parsing rowid :"+rowid+" baseid:"+baseid+" tableid:"+tableid);
			return false;
		}
		AMConnectionPool.getInstance();
		String	to_append ="";
		String	table_append = "";
		String  to_append1="";
		List<String> archivalTableName = new ArrayList<String>();
		ArrayList toSynchdelete = new ArrayList();
		// Configured non-query types use "_<baseid>" as the suffix for the tabular and columnar
		// tables. Query monitors queue deletes on the "_<baseid>" tables right away and use
		// "_<resourceid>" for the later ones. deleteDataCollection passes the resource id as
		// baseid, so both suffixes match there, for example AM_SCRIPT_TABULAR_NUMERIC_DATA_12345.
		if(!baseid.equals("-1") && type1!=null && !tableid.equals(""))
		{
			if(!type1.equals("QueryMonitor") && !"ApplogQueryMonitor".equals(type1)){
				table_append = baseid+"_"+tableid+"_";
				to_append = "_"+Long.valueOf(baseid);
			}else{
				to_append1 = "_"+Long.valueOf(baseid);
				 
				 PreparedStatement ps = null;
				 PreparedStatement ps1 = null;
				 StringBuilder query = new StringBuilder().append("delete from AM_SCRIPT_TABULAR_NUMERIC_DATA"+to_append1+" where resid");
				 query.append(inCondition);
				 ps = AMConnectionPool.getPreparedStatement(query.toString());
				 for(int i=1;i<=len;i++) { 
					 ps.setLong(i,Long.parseLong(resourceIds[i-1].trim()));
				 }
				 todelete.add(ps);
				 
				 
				 
				 StringBuilder query1 = new StringBuilder().append("delete from AM_CAM_COLUMNAR_DATA"+to_append1+" where rowid");
				 query1.append(inCondition);
				 ps1 = AMConnectionPool.getPreparedStatement(query1.toString());
				 for(int i=1;i<=len;i++) { 
					 ps1.setLong(i,Long.parseLong(resourceIds[i-1].trim()));
				 }
				 todelete.add(ps1);
				 
				// to_append is then keyed by the monitor's resource id for the generic tabular
				// deletes below.
				to_append=  "_"+(long)resourceid;
			}
		}
		
		String typeName = null;
		if(!baseid.equals("-1")){
			try{
			String q1 = "select * from AM_MONITOR_TYPES WHERE TYPEID="+baseIDLong+" AND AMCREATED='YES'";
			
			ResultSet rs = null;
			try
			{
				
				rs = AMConnectionPool.executeQueryStmt(q1);				
				if(rs.next())
				{
					typeName = rs.getString("TYPENAME").trim();
				}
			}
			finally
			{
				AMConnectionPool.closeResultSet(rs);
			}
			
			
			// When no table name was passed, it is read from AM_SCRIPT_TABLES. The Oracle job
			// cache step and the tabular-table lookup below depend on it.
			if(tableName==null && !tableid.trim().equals("")){
				String q2 = "select tablename from AM_SCRIPT_TABLES WHERE TABLEID="+tableIDLong;
				ResultSet rs1 = null;
				try{
					rs1 = AMConnectionPool.executeQueryStmt(q2);
					if(rs1.next()){
						tableName = rs1.getString(1);
					}
				}finally{
					AMConnectionPool.closeResultSet(rs1);
				}
			}
			}catch (Exception exc){
				exc.printStackTrace();
			}
		}
		// For query monitors, the name and type of the first matching row resource decide whether
		// an execution-time row is being removed. type1 must not be null from here on.
		if(type1.equals("QueryMonitor"))
		{
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			try{
			StringBuilder query = new StringBuilder();
			String removedEntry = new String(); 
			String queryType = new String();
			List<Long> rowIdList = new ArrayList<Long>();
			// The ids are parsed back to longs so they can be bound as parameters.
			for(String id : rowid.split(",")){
				rowIdList.add(Long.valueOf(Long.parseLong(id.trim())));
	        }
			//Selecting the Query Name where the ROWID is in Selected Resources.
			try{
				//this code finds the Query name using the ROWID and stores it in removedEntry.
				//this code finds the Query Type using ROWID passed and stores it in queryType
				pstmt = AMConnectionPool.getPreparedStatement("select RESOURCENAME, TYPE from AM_ManagedObject where RESOURCEID "+DBQueryUtil.getInPreparedStmt(rowIdList.size()));
				for(int i=0;i<rowIdList.size();i++){
					pstmt.setLong(i+1,  rowIdList.get(i).longValue());
				}
				rs = AMConnectionPool.executeQuery(pstmt);
				if(rs.next()){
					removedEntry = rs.getString("RESOURCENAME");
					queryType = rs.getString("TYPE");
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}finally{
				AMConnectionPool.closeResultSetandPrepStmt(rs, pstmt);
			}
			
			// queryType stays "" when no row is found, so this branch is skipped.
			if(queryType.equals("QueryMonitor_Execution Time_ROW")){
				//to edit "Query"  in the AM_ARGS table. 
				query = new StringBuilder();
				query.append("select \"Queries\" from AM_ARGS_").append(baseIDLong).append(" where RESOURCEID = ").append(resourceid);
				String sql = "select \"Queries\" from AM_ARGS_"+baseIDLong+" where RESOURCEID = ?";
				try{
					pstmt = AMConnectionPool.getPreparedStatement(sql);
					pstmt.setInt(1,resourceid);
					rs = AMConnectionPool.executeQuery(pstmt);
					if(rs.next()){	
						query = new StringBuilder(rs.getString(1));
					}
					
				}catch(Exception ex)
				{
					AMLog.debug("Unable to fetch query entries while removing Query Monitor resources: "+ex.getMessage());
				}
				finally{
					AMConnectionPool.closeResultSetandPrepStmt(rs, pstmt);
				}
				// The stored Queries text holds one query per line. With Queries "select a\nselect
				// b" and resourceid 12345, removing the row named "Execution Time_select b_12345"
				// sets queryToRemove to "select b". Carriage returns are ignored when comparing
				// names.
				String[] temp = query.toString().split("\n");        
	            String queryResName = null;
	            String queryToRemove = null;
	            for(int i=0; i<temp.length; i++) {				
	                queryResName = "Execution Time_"+temp[i].replace("\n", "").replace("\r", "")+"_"+resourceid;
		            if(queryResName.equalsIgnoreCase(removedEntry)){
	            			queryToRemove = temp[i];
	            		}
	            }
	            if(queryToRemove != null && query.indexOf(queryToRemove) != -1){
            			// Deletes the line plus the newline after it. For a last line with no
            			// newline, StringBuilder.delete clamps the end to the length, so "select
            			// a\nselect b" becomes "select a\n". The shortened text is written back at
            			// once.
            			query.delete(query.indexOf(queryToRemove), query.indexOf(queryToRemove)+queryToRemove.length()+1);
            		 
	            		PreparedStatement ps = null;
	            		try{
	            			StringBuilder insertQuery = new StringBuilder();
	            			insertQuery.append("update AM_ARGS_").append(baseIDLong).append(" set \"Queries\" = ? where RESOURCEID = ?");
	            			ps = AMConnectionPool.getConnection().prepareStatement(insertQuery.toString());
	            			ps.setString(1, query.toString());
	            			ps.setInt(2, resourceid);
	            			ps.executeUpdate();
	            		}catch(Exception e){
	            			e.printStackTrace();
	            		}finally{
	            			AMConnectionPool.closePreparedStatement(ps);
	            		}
	 			}
				// Deleting data from the tabular tables AM_SCRIPT_TABULAR_NUMERIC_DATA (+baseid) 
				// and AM_CAM_COLUMNAR_DATA (+baseid) for the rows of the passed table
				if(tableid!=null && !tableid.trim().equals(""))
				{
					//Getting ROWID entry from AM_TABLE_ROWS for the Query tabled passed during deletion.
					StringBuilder childids = new StringBuilder();
					// The if reads one ROWID for the table, and the tabular and columnar deletes
					// below use that id.
					try{
						pstmt = AMConnectionPool.getPreparedStatement("select ROWID from AM_TABLE_ROWS where TABLEID = ?");
						pstmt.setLong(1, tableIDLong);
						rs = AMConnectionPool.executeQuery(pstmt);
						if(rs.next()){	
							childids.append(rs.getInt("ROWID")).append(",");
						}
					}catch(Exception e){
						e.printStackTrace();
					}finally{
						AMConnectionPool.closeResultSetandPrepStmt(rs, pstmt);
					}
					
					// Runs only when a ROWID was found. The trailing comma is removed before
					// splitting.
					if(childids.indexOf(",")!=-1)
					{
						childids.deleteCharAt(childids.length()-1);
						String[] resourceId = childids.toString().split(",");
						String condition = DBQueryUtil.getInPreparedStmt(resourceId.length);
						StringBuilder query1 = new StringBuilder();
						query1.append("delete from AM_SCRIPT_TABULAR_NUMERIC_DATA").append(to_append1).append(" where resid");
						query1.append(condition);
						PreparedStatement ps1 = AMConnectionPool.getPreparedStatement(query1.toString());
						for(int i=1;i<=resourceId.length;i++) { 
							ps1.setLong(i,Long.parseLong(resourceId[i-1].trim()));
						}
						todelete.add(ps1);
						
						StringBuilder query2 = new StringBuilder();
						query2.append("delete from AM_CAM_COLUMNAR_DATA").append(to_append1).append(" where rowid");
						query2.append(condition);
						PreparedStatement ps2 = AMConnectionPool.getPreparedStatement(query2.toString());
						for(int i=1;i<=resourceId.length;i++) { 
							ps2.setLong(i,Long.parseLong(resourceId[i-1].trim()));
						}
						todelete.add(ps2);
					}
					
					String tabId = null;
					// The table whose group holds attribute 5006 keeps its AM_SCRIPT_TABLES row,
					// while any other table's definition is removed. Its AM_TABLE_ROWS rows are
					// removed either way.
					String exeTimeId = "SELECT GROUPID FROM AM_CAM_DC_ATTRIBUTES WHERE ATTRIBUTEID = 5006";
					try{
					
						rs = AMConnectionPool.executeQueryStmt(exeTimeId);
						if(rs.next()){
							tabId = rs.getString("GROUPID");
						}
					}catch(Exception e){
						e.printStackTrace();
					}finally{
						AMConnectionPool.closeResultSet(rs);
					}
					
					// tableid is compared as text with GROUPID read as a string, so a null tabId
					// counts as different.
					if(!tableid.equals(tabId)){
						StringBuilder query1 = new StringBuilder();
						query1.append("delete from AM_SCRIPT_TABLES where TABLEID = ? ");
						PreparedStatement ps1 = AMConnectionPool.getPreparedStatement(query1.toString());
						ps1.setLong(1, Long.valueOf(tableid));
						todelete.add(ps1);
					}
					StringBuilder query1 = new StringBuilder();
					query1.append("delete from AM_TABLE_ROWS where TABLEID = ? ");
					PreparedStatement ps1 = AMConnectionPool.getPreparedStatement(query1.toString());
					ps1.setLong(1, Long.valueOf(tableid));
					todelete.add(ps1);
				}
			}else {
				// Other query-monitor rows only have their AM_TABLE_ROWS entries queued.
				PreparedStatement ps = null;
				StringBuilder query1 = new StringBuilder().append("delete from AM_TABLE_ROWS where ROWID");
				 query1.append(inCondition);
				 ps = AMConnectionPool.getPreparedStatement(query1.toString());
				 for(int i=1;i<=len;i++) { 
					 ps.setLong(i,Long.parseLong(resourceIds[i-1].trim()));
				 }
				 todelete.add(ps);
			}
			}
			catch (Exception e) {
				e.printStackTrace();
			}finally{
				AMConnectionPool.closeResultSetandPrepStmt(rs, pstmt);
			}
			
		}
		
		// Cached last-run times of Oracle scheduled jobs are dropped for the deleted rows.
		if("ORACLE-DB-server".equals(type1) && "OracleScheduledJobs".equals(tableName)) {
			String[] rowResIds = rowid.split(",");
			for(String resId: rowResIds){
				ConfMonitorUtil.oracleJobsLastRunTime.remove(Long.parseLong(resId));
			}
		}
		
		// These are the audit inputs. Each row id maps to resourceid unless a whole monitor is
		// being deleted, and resource details are fetched before the rows go so the audit can
		// still describe them afterwards.
		Map<Long, Long> rootParentIds = new HashMap<Long, Long>();
		Map<Long, Map<String, String>> resourceDetails = new HashMap<Long, Map<String, String>>();
		List<Long> resourceIdList = new ArrayList<Long>();
		
		// The bulk form deletes the data tables and also removes the managed-object, secondary
		// managed-object, parent-child and RCA rows itself.
		if(bulkDelete) {
			String[] rowResIds = rowid.split(",");
			for(String resId: rowResIds){
				resourceIdList.add(Long.valueOf(Long.parseLong(String.valueOf(resId))));
				if(!isMonitorDeletion) {
					rootParentIds.put(Long.parseLong(String.valueOf(resId)), Long.parseLong(String.valueOf(resourceid)));
				}
			}
			
			AMMODeletionAuditUtil.fetchResourceDetails(resourceIdList, resourceDetails);
			
			// while delete the tabular NumericData table
			if(isConfMonitor && !type1.equals("QueryMonitor") && !type1.equals("ApplogQueryMonitor") && tableName!=null && !tableName.trim().equals("")) {
				// Configured types with a known table name keep their rows in the current tabular
				// table and delete them by RESOURCEID. Other types use the generic suffixed tables
				// plus the execution-time and application-log query mappers.
				String table = AMSecurityUtil.matchTableNamePattern(ConfMonitorUtil.getInstance().getCurrentTabularTableName(type1, tableName, periodicity));
				if(table!=null){
					PreparedStatement ps = null;
					 StringBuilder query = new StringBuilder().append("delete from "+table+" where RESOURCEID");
					 query.append(inCondition);
					 ps = AMConnectionPool.getPreparedStatement(query.toString());
					 for(int i=1;i<=len;i++) { 
						 ps.setLong(i,Long.parseLong(resourceIds[i-1].trim()));
					 }
					 todelete.add(ps);
				}
			}else{
				PreparedStatement ps = null;
				PreparedStatement ps1 = null;
				PreparedStatement ps2 = null;
				PreparedStatement ps3 = null;
				StringBuilder query = new StringBuilder().append("delete from AM_SCRIPT_TABULAR_NUMERIC_DATA"+to_append+" where resid");
				 StringBuilder query1 = new StringBuilder().append("delete from AM_CAM_COLUMNAR_DATA"+to_append+" where rowid");
				 StringBuilder query2 = new StringBuilder().append("delete from AM_QUERY_EXETIME_MAPPER where ROWID");
				 StringBuilder query3 = new StringBuilder().append("delete from AM_APPLOGQM_MAPPER where QUERY_ROWID");
				 StringBuilder query4 = new StringBuilder().append("delete from AM_APPLOGQM_MAPPER where DEPENDENCY_ID");
				 query.append(inCondition);
				 query1.append(inCondition);
				 query2.append(inCondition);
				 query3.append(inCondition);
				 query4.append(inCondition);
				 ps = AMConnectionPool.getPreparedStatement(query.toString());
				 ps1 = AMConnectionPool.getPreparedStatement(query1.toString());
				 ps2 = AMConnectionPool.getPreparedStatement(query2.toString());
				 ps3 = AMConnectionPool.getPreparedStatement(query3.toString());
				 PreparedStatement ps4 = AMConnectionPool.getPreparedStatement(query4.toString());
				 for(int i=1;i<=len;i++) { 
					 ps.setLong(i,Long.parseLong(resourceIds[i-1].trim()));
					 ps1.setLong(i,Long.parseLong(resourceIds[i-1].trim()));
					 ps2.setLong(i,Long.parseLong(resourceIds[i-1].trim()));
					 ps3.setLong(i,Long.parseLong(resourceIds[i-1].trim()));
					 ps4.setLong(i,Long.parseLong(resourceIds[i-1].trim()));
				 }
				 todelete.add(ps);
				 todelete.add(ps1);
				 todelete.add(ps2);
				 todelete.add(ps3);
				 todelete.add(ps4);
			}

			if(archivalTableName!=null) {
				for(String table : archivalTableName){
					if(DBUtil.isTableExists(table)){
						StringBuilder query1 = new StringBuilder();
						query1.append("delete from "+table+" where resid");
						query1.append(inCondition);
						PreparedStatement ps1 = AMConnectionPool.getPreparedStatement(query1.toString());
						for(int i=1;i<=len;i++) { 
							ps1.setLong(i,Long.parseLong(resourceIds[i-1].trim()));
						}
						todelete.add(ps1);
					}
				}
			}
			PreparedStatement ps = null;
			PreparedStatement ps1 = null;
			PreparedStatement ps2 = null;
			PreparedStatement pssm = null;
			StringBuilder query = new StringBuilder().append("delete from AM_ManagedObject where resourceid");
			StringBuilder querysm = new StringBuilder().append("delete from AM_Secondary_ManagedObject WHERE RESOURCEID");
			StringBuilder query1 = new StringBuilder().append("delete from AM_PARENTCHILDMAPPER where childid");
			StringBuilder query2 = new StringBuilder().append("delete from AM_RCAMAPPER where childresourceid");
			 query.append(inCondition);
			 querysm.append(inCondition);
			 query1.append(inCondition);
			 // The RCA delete has two IN lists. For three ids, parameters 1 to 3 bind
			 // childresourceid and parameters 4 to 6 bind parentresourceid.
			 query2.append(inCondition).append(" OR parentresourceid").append(inCondition);
			 ps = AMConnectionPool.getPreparedStatement(query.toString());
			 pssm = AMConnectionPool.getPreparedStatement(querysm.toString());
			 ps1 = AMConnectionPool.getPreparedStatement(query1.toString());
			 ps2 = AMConnectionPool.getPreparedStatement(query2.toString());
			 for(int i=1;i<=len;i++) {
				 ps.setLong(i,Long.parseLong(resourceIds[i-1].trim()));				 
				 pssm.setLong(i,Long.parseLong(resourceIds[i-1].trim()));
				 ps1.setLong(i,Long.parseLong(resourceIds[i-1].trim()));
				 ps2.setLong(i,Long.parseLong(resourceIds[i-1].trim()));
			 }

			 for(int i=1;i<=len;i++) { 
				 ps2.setLong(i+len,Long.parseLong(resourceIds[i-1].trim()));
			 }
			 
			 todelete.add(ps);
			 todelete.add(pssm);
			 todelete.add(ps1);
			 todelete.add(ps2);
			 
			try
			{
				// The literal string "null" is treated as no ids. The tokens are collected both
				// for deleteMO, which is called with "000" as its id, and for the admin-server
				// sync list.
				if(rowid!=null && !rowid.equals("null"))
				{
					System.out.println("The rowid here ====>"+rowid);
					
					if(type1.equals("Script Monitor"))
					{
						PreparedStatement ps3 = null;
						StringBuilder query3 = new StringBuilder().append("delete from AM_TABLE_ROWS where ROWID");
						query3.append(inCondition);
						ps3 = AMConnectionPool.getPreparedStatement(query3.toString());
						 for(int i=1;i<=len;i++) { 
							 ps3.setLong(i,Long.parseLong(resourceIds[i-1].trim()));
						 }
						todelete.add(ps3);
					}
				StringTokenizer st = new StringTokenizer(rowid,",");
				Vector v = new Vector();
				String token = new String();
				while(st.hasMoreTokens())
				{
					token = st.nextToken();
					System.out.println("The token====>"+token);
					if(token != null && token.startsWith("'"))
					{
						token = token.substring(1,token.length());
					}
					System.out.println("The tokenafter ====>"+token);
					if(token != null && token.endsWith("'"))
					{
						token = token.substring(0,token.length()-1);
					}
					v.add(token);
					toSynchdelete.add(token);
				}
				
				StartUtil.printStr("DataCollectionController's deleteMo resourceid===>"+resourceid+" v==="+v);
				DataCollectionControllerUtil.deleteMO("000",v,true);
				}
			}
			catch(Exception exc)
			{
				exc.printStackTrace();
			}
		}
		else
		{
			// The single form doesn't touch managed-object rows; deleteTable and
			// deleteChildMOTable queue those after this call returns. It removes the configuration
			// info rows instead.
			String[] rowResIds = rowid.split(",");
			for(String resId: rowResIds){
				resourceIdList.add(Long.valueOf(Long.parseLong(String.valueOf(resId))));
				if(!isMonitorDeletion) {
					rootParentIds.put(Long.parseLong(String.valueOf(resId)), Long.parseLong(String.valueOf(resourceid)));
				}
			}
			AMMODeletionAuditUtil.fetchResourceDetails(resourceIdList, resourceDetails);
			
			
			// while delete the tabular NumericData table
			if(isConfMonitor && !type1.equals("QueryMonitor") && !type1.equals("ApplogQueryMonitor") && tableName!=null && !tableName.trim().equals("")) {

				String tabularTableName = AMSecurityUtil.matchTableNamePattern(ConfMonitorUtil.getInstance().getCurrentTabularTableName(type1, tableName, periodicity));
				if(tabularTableName!=null){
					PreparedStatement ps3 = null;
					StringBuilder query3 = new StringBuilder().append("delete from "+tabularTableName+" where RESOURCEID");
					 query3.append(inCondition);
					 ps3 = AMConnectionPool.getPreparedStatement(query3.toString());
					 for(int i=1;i<=len;i++) { 
						 ps3.setLong(i,Long.parseLong(resourceIds[i-1].trim()));
					 }
					 todelete.add(ps3);
				}

			}else{
				PreparedStatement ps = null;
				PreparedStatement ps1 = null;
				StringBuilder query = new StringBuilder().append("delete from AM_SCRIPT_TABULAR_NUMERIC_DATA"+to_append+" where resid");
				 StringBuilder query1 = new StringBuilder().append("delete from AM_CAM_COLUMNAR_DATA"+to_append+" where rowid");
				 query.append(inCondition);
				 query1.append(inCondition);
				 ps = AMConnectionPool.getPreparedStatement(query.toString());
				 ps1 = AMConnectionPool.getPreparedStatement(query1.toString());
				 for(int i=1;i<=len;i++) { 
					 ps.setLong(i,Long.parseLong(resourceIds[i-1].trim()));
					 ps1.setLong(i,Long.parseLong(resourceIds[i-1].trim()));
				 }
				 todelete.add(ps);
				 todelete.add(ps1);
			}

			if(archivalTableName!=null) {
				for(String table : archivalTableName){
					if(DBUtil.isTableExists(table)){
						PreparedStatement ps1 = null;
						StringBuilder query1 = new StringBuilder();
						query1.append("delete from "+table+" where resid");
						query1.append(inCondition);
						ps1 = AMConnectionPool.getPreparedStatement(query1.toString());
						 for(int i=1;i<=len;i++) { 
							 ps1.setLong(i,Long.parseLong(resourceIds[i-1].trim()));
						 }
						 todelete.add(ps1);
					}
				}
			}
			PreparedStatement ps = null;
			PreparedStatement ps1 = null;
			PreparedStatement applogMapper = null;
			PreparedStatement applogDependencyId = null;
			StringBuilder query = new StringBuilder().append("delete from AM_PARENTCHILDMAPPER where childid");
			StringBuilder query1 = new StringBuilder().append("delete from AM_QUERY_EXETIME_MAPPER where ROWID");
			 StringBuilder appQmRowId = new StringBuilder().append("delete from AM_APPLOGQM_MAPPER where QUERY_ROWID");
			 StringBuilder appQmDepId = new StringBuilder().append("delete from AM_APPLOGQM_MAPPER where DEPENDENCY_ID");
			 query.append(inCondition);
			 query1.append(inCondition);
			 appQmRowId.append(inCondition);
			 appQmDepId.append(inCondition);
			 ps = AMConnectionPool.getPreparedStatement(query.toString());
			 ps1 = AMConnectionPool.getPreparedStatement(query1.toString());
			 applogMapper = AMConnectionPool.getPreparedStatement(appQmRowId.toString());
			 applogDependencyId = AMConnectionPool.getPreparedStatement(appQmDepId.toString());
			 for(int i=1;i<=len;i++) { 
				 ps.setLong(i,Long.parseLong(resourceIds[i-1].trim()));
				 ps1.setLong(i,Long.parseLong(resourceIds[i-1].trim()));
				 applogMapper.setLong(i, Long.parseLong(resourceIds[i-1].trim()));
				 applogDependencyId.setLong(i, Long.parseLong(resourceIds[i-1].trim()));
			 }
			 todelete.add(ps);
			 todelete.add(ps1);
			 todelete.add(applogMapper);
			 todelete.add(applogDependencyId);
					
			if(type1.equals("Script Monitor"))
			{
				PreparedStatement ps3 = null;
				StringBuilder query3 = new StringBuilder().append("delete from AM_TABLE_ROWS where ROWID");
				query3.append(inCondition);
				ps3 = AMConnectionPool.getPreparedStatement(query3.toString());
				 for(int i=1;i<=len;i++) { 
					 ps3.setLong(i,Long.parseLong(resourceIds[i-1].trim()));
				 }
				todelete.add(ps3);
			}
			PreparedStatement ps4 = null;
			StringBuilder query4 = new StringBuilder().append("delete from AM_CONFIGURATION_INFO where RESOURCEID");
			query4.append(inCondition);
			ps4 = AMConnectionPool.getPreparedStatement(query4.toString());
			 for(int i=1;i<=len;i++) { 
				 ps4.setLong(i, Long.parseLong(resourceIds[i-1].trim()));
			 }
			 todelete.add(ps4);
			// deleteMO receives the whole rowid string both as its id and as the single list
			// element.
			try
				{
					Vector v = new Vector();
					v.add(rowid);
					DataCollectionControllerUtil.deleteMO(String.valueOf(rowid),v,true);
				}
				catch(Exception exc)
				{
					exc.printStackTrace();
				}
		}
		
		try{
			PreparedStatement ps = null;
			// AM_SCRIPT_ROWS is queued last. The statements then run in list order, each in its
			// own try and closed in finally, so a failed delete doesn't stop the ones after it.
			StringBuilder query = new StringBuilder().append("delete from AM_SCRIPT_ROWS where ROWID");
			query.append(inCondition);
			ps = AMConnectionPool.getPreparedStatement(query.toString());
			 for(int i=1;i<=len;i++) {
				 ps.setLong(i,Long.parseLong(resourceIds[i-1].trim()));
			 }
			todelete.add(ps);
			for(PreparedStatement psmt : todelete){
				try{
					AMConnectionPool.executeUpdateStmt(psmt);
				}catch(Exception e){
					e.printStackTrace();
				}finally {
					AMConnectionPool.closePreparedStatement(psmt);
				}
			}
				
			
			// The audit runs after the deletes, using the details fetched before them.
			if(!isMonitorDeletion){
				AMMODeletionAuditUtil.auditDeletedResources(rootParentIds, resourceDetails, null);
			}			
			}
		catch(Exception exc)
		{
			success = false;
			exc.printStackTrace();
		} finally {
			// Each collected statement is closed again in case the loop above stopped early.
			for(PreparedStatement psmt : todelete){
				try{
					AMConnectionPool.closePreparedStatement(psmt);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}

		// The single form didn't fill the sync list, so the ids are tokenized here with quotes
		// stripped.
		if (toSynchdelete.isEmpty() && rowid != null && !rowid.equals("null")){
			StringTokenizer st = new StringTokenizer(rowid,",");
			String token = new String();
			while(st.hasMoreTokens())
			{
				token = st.nextToken();
				if(token != null && token.startsWith("'"))
				{
					token = token.substring(1,token.length());
				}
				if(token != null && token.endsWith("'"))
				{
					token = token.substring(0,token.length()-1);
				}
				toSynchdelete.add(token);
			}
		}
		// On a managed server, the deleted ids are passed to EnterpriseUtil.handleDeletionInAAM;
		// failures are printed.
		if(EnterpriseUtil.isManagedServer())
		{
			AMLog.debug(" In ManagedServer rows deleted::"+todelete);
			if(!toSynchdelete.isEmpty()){
				String[] delIdArray = new String[toSynchdelete.size()];
				toSynchdelete.toArray(delIdArray);
				try
				{
					EnterpriseUtil.handleDeletionInAAM(delIdArray);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		}
		catch(Exception exc)
		{
			success = false;
			exc.printStackTrace();
		}
		return success;
	}
	public static void deleteTableAttributes(String attributeid)
	{
		deleteTableAttributes(attributeid , -1);
	}
		
	/**
	 * Deletes one attribute of a script table together with its thresholds, actions, widgets,
	 * archiving and data. The owning type, its id, the table id and AMCREATED come from the
	 * attribute's group table; if no row is found and resourceid is -1, nothing is deleted. Each
	 * statement is also written to the enterprise file.
	 */
	public static void deleteTableAttributes(String attributeid, int resourceid)
	{
			ResultSet rs = null;
			
			try
			{
				// attributeid must parse as a long; otherwise the exception is printed and nothing
				// is deleted.
				Long att_id = Long.parseLong(attributeid);
				String query = "select TYPENAME,TYPEID,TABLEID,AMCREATED from AM_CAM_DC_ATTRIBUTES,AM_MONITOR_TYPES,AM_SCRIPT_TABLES "+
						"WHERE ATTRIBUTEID= "+att_id+" AND GROUPID=TABLEID and AM_MONITOR_TYPES.TYPEID=SCRIPTID";
				AMLog.debug("Delete Table Attributes ===>"+query);
				rs = AMConnectionPool.executeQueryStmt(query);
				String resType = null;
				int baseid = 0;
				int tableid= 0;
				String amcreated=null;
				String toAppend="";
				String tableAppend = "";
				if(rs.next())
				{
					resType = rs.getString(1);
					baseid = rs.getInt(2);
					tableid = rs.getInt(3);
					amcreated = rs.getString(4);
				}
				AMConnectionPool.closeResultSet(rs);
				// Types with AMCREATED "NO" use suffixed tables: baseid 500, tableid 7 and
				// attribute 42 give AM_SCRIPT_TABULAR_NUMERIC_DATA_500 and AM_500_7_MinMaxAvgData.
				// Otherwise, when a resourceid is given, the type is reread from that resource:
				// QueryMonitor gives "_<resourceid>" and AM_<resourceid>_MinMaxAvgData, and others
				// use the unsuffixed AM_MinMaxAvgData.
				if("NO".equals(amcreated))
				{
					tableAppend = baseid+"_"+tableid+"_";
					toAppend = "_"+baseid;
				}
				else if(resourceid != -1) {
					
					String query1 = "select TYPE from AM_ManagedObject where resourceid ="+resourceid;	
					rs = AMConnectionPool.executeQueryStmt(query1);
					if(rs.next()){
					resType = rs.getString(1);
					}
					if("QueryMonitor".equals(resType)){
					toAppend = "_"+resourceid;
					tableAppend = resourceid+"_";
					}else{
						tableAppend ="";
					}
				
			}
				AMConnectionPool.getInstance();
				Statement todelete = AMConnectionPool.getConnection().createStatement();
				String q2 = "";
				String q1 = "";
				if(resType!=null)
				{
					// Script Monitor data lives in the unsuffixed shared tables. For other types
					// not marked "NO", q1 and q2 stay empty strings and are added to the batch as
					// they are.
					if("Script Monitor".equals(resType))
					{
							q1 = "delete from AM_SCRIPT_TABULAR_NUMERIC_DATA WHERE ATTRIBUTEID="+att_id;
							q2 = "delete from AM_CAM_COLUMNAR_DATA WHERE ATTRIBUTEID="+att_id;
					}else if("NO".equals(amcreated))
					{
						q1 = "delete from AM_SCRIPT_TABULAR_NUMERIC_DATA"+toAppend+" WHERE ATTRIBUTEID="+att_id;
						q2 = "delete from AM_CAM_COLUMNAR_DATA"+toAppend+" WHERE ATTRIBUTEID="+att_id;
					}
					
					
					String q3 = "delete from AM_TABLE_ATTRIBUTES WHERE ATTRIBUTEID="+att_id;
					String q4 = "delete from AM_CAM_DC_ATTRIBUTES WHERE ATTRIBUTEID="+att_id;
					String q5 = "delete from AM_ATTRIBUTES WHERE ATTRIBUTEID="+att_id;
					String q6 = "delete from AM_ATTRIBUTESDEPENDENCY WHERE CHILDID="+att_id;
					String q7 = "delete from AM_ArchiverCAMConfig where ATTRIBUTEID="+att_id;
					// The min/max/avg table name is AM_ plus tableAppend plus MinMaxAvgData, so an
					// empty tableAppend gives AM_MinMaxAvgData.
					String q8 = "delete from AM_"+tableAppend+"MinMaxAvgData where ATTRIBUTEID="+att_id;
					String q9 = "delete from AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID="+att_id;
					String q10 = "delete from AM_ArchiverConfig WHERE ATTRIBUTEID="+att_id;
					String q11 = "delete from AM_RCAMAPPER WHERE CHILD_RESOURCEATTRIBUTEMAPPERID="+att_id;
					String q12 = "delete from AM_ATTRIBUTETHRESHOLDMAPPER WHERE ATTRIBUTE="+att_id;
					String q13 = "delete from AM_ATTRIBUTEACTIONMAPPER WHERE ATTRIBUTE="+att_id;
					String q14 = "delete from AM_PredefinedThreshold WHERE ATTRIBUTEID="+att_id;
					String q15 = "delete from AM_PredefinedAction WHERE ATTRIBUTEID="+att_id;
					String q16 = "delete from AM_ANOMALYTHRESHOLDMAPPER WHERE ATTRIBUTEID="+att_id;
					String q17 = "delete from AM_WIDGET_ALLTYPES WHERE ATTRIBUTEID="+att_id;
					String q18 = "delete from AM_MYPAGE_WIDGET_ATTRIBUTES WHERE ATTRIBUTEID="+att_id;
					String q19 = "delete from AM_CONSECUTIVE_POLLSDATA WHERE ATTRIBUTEID="+att_id;
					String q20 = "delete from AM_CUSTOM_MONITOR_GROUPS_DEFINITION WHERE ATTRIBUTEID="+att_id;
					String q21 = "delete from AM_RETRIES_CONFIG WHERE ATTRIBUTEID="+att_id;
					String q22 = "delete from AM_MYPAGE_WIDGET_ATT_RESTYPE_MAPPING WHERE ATTRIBUTEID="+att_id;
					
					
					
					// All 22 statements go into one JDBC batch on a new statement, which is closed
					// in finally. A batch failure is logged.
					todelete.addBatch(q1);
				      todelete.addBatch(q2);
				      todelete.addBatch(q3);
				      todelete.addBatch(q4);
				      todelete.addBatch(q5);
				      todelete.addBatch(q6);
				      todelete.addBatch(q7);
				      todelete.addBatch(q8);
				      todelete.addBatch(q9);
				      todelete.addBatch(q10);
				      todelete.addBatch(q11);
				      todelete.addBatch(q12);
				      todelete.addBatch(q13);
				      todelete.addBatch(q14);
				      todelete.addBatch(q15);
				      todelete.addBatch(q16);
				      todelete.addBatch(q17);
				      todelete.addBatch(q18);
				      todelete.addBatch(q19);
				      todelete.addBatch(q20);
				      todelete.addBatch(q21);
				      todelete.addBatch(q22);
				      
				      EnterpriseUtil.addUpdateQueryToFile(q1);
				      EnterpriseUtil.addUpdateQueryToFile(q2);
				      EnterpriseUtil.addUpdateQueryToFile(q3);
				      EnterpriseUtil.addUpdateQueryToFile(q4);
				      EnterpriseUtil.addUpdateQueryToFile(q5);
				      EnterpriseUtil.addUpdateQueryToFile(q6);
				      EnterpriseUtil.addUpdateQueryToFile(q7);
				      EnterpriseUtil.addUpdateQueryToFile(q8);
				      EnterpriseUtil.addUpdateQueryToFile(q9);
				      EnterpriseUtil.addUpdateQueryToFile(q10);
				      EnterpriseUtil.addUpdateQueryToFile(q11);
				      EnterpriseUtil.addUpdateQueryToFile(q12);
				      EnterpriseUtil.addUpdateQueryToFile(q13);
				      EnterpriseUtil.addUpdateQueryToFile(q14);
				      EnterpriseUtil.addUpdateQueryToFile(q15);
				      EnterpriseUtil.addUpdateQueryToFile(q16);
				      EnterpriseUtil.addUpdateQueryToFile(q17);
				      EnterpriseUtil.addUpdateQueryToFile(q18);
				      EnterpriseUtil.addUpdateQueryToFile(q19);
				      EnterpriseUtil.addUpdateQueryToFile(q20);
				      EnterpriseUtil.addUpdateQueryToFile(q21);
				      EnterpriseUtil.addUpdateQueryToFile(q22);
				      
				      try
					{
				    	  
					  todelete.executeBatch();
					  todelete.clearBatch();//now clean the batch
					}
					catch(Exception exc)
					{
						AMLog.debug("ScheduleScriptDataCollection :: deleteTableAttribiutes : Exception occured while executing batch statement"+ exc.getMessage());
					  exc.printStackTrace();
					}
					finally
					{
						try{ 
							if(todelete!=null)todelete.close();
					  	} catch (Exception e) {
					  		e.printStackTrace();
						}
					}
					
					
				}
			}catch(Exception exc)
			{
				exc.printStackTrace();
			}finally
			{
				AMConnectionPool.closeResultSet(rs);
			}
	}
	
	/**
	 * Deletes a script file from ../scripts/<name>_dir, where the folder name is the first element
	 * returned by AMScriptDataCollector.getfile, then tries to remove that folder. The path is
	 * relative to the working directory. Returns the result of the folder delete, which overwrites
	 * the file result, or false on an exception.
	 */
	public static boolean deleteFile(String scriptname)
	{
			boolean file_status = false;
			try
			{
				String[] file_checkname = AMScriptDataCollector.getfile(scriptname);		
				File filename = new File(".."+File.separator+"scripts"+File.separator+file_checkname[0]+"_dir"+File.separator+scriptname);
				file_status = filename.delete();
			
				if( file_status )
				{
					System.out.println("The file "+scriptname+" is deleted");
				}
				else
				{
					System.out.println("The file "+scriptname+" could not be deleted");
				}
		
				File dirname = new File(".."+File.separator+"scripts"+File.separator+file_checkname[0]+"_dir");
				// File.delete removes a directory only when it is empty, which is what the message
				// below points to.
				file_status = dirname.delete();
				if( file_status )
				{
					System.out.println("The directory "+dirname+" is deleted");
				}
				else
				{
					System.out.println("The directory "+dirname+" could not be deleted");
					System.out.println("check whether the folder "+dirname+" is empty");
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return file_status;
	}
	
	/**
	 * Appends the children of every id in resourceList to that same Vector and returns it, so the
	 * caller's list grows in place. Failures are printed, and the list is returned as it stood.
	 */
	public static Vector getChildIDsMigratedFromOldOracleMon(Vector resourceList)
	{
		ResultSet resultCheck = null;
		// DBUtil.getCondition builds the PARENTID condition from the listed ids.
		String query ="SELECT CHILDID FROM AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID AND "
				+ DBUtil.getCondition("PARENTID", resourceList);
		try
		{
			resultCheck = AMConnectionPool.executeQueryStmt(query);
			while(resultCheck.next())
			{
				resourceList.add(String.valueOf(resultCheck.getLong("CHILDID")));
			}
		} catch(Exception e)
		{
			e.printStackTrace();
		} finally
		{
			AMConnectionPool.closeResultSet(resultCheck);
		}
		return resourceList;
	}

	/**
	 * Returns the datastore children of resourceid that have no parent other than resourceid,
	 * ignoring HAI parents. The datastore mapper entries of each such datastore are deleted as it
	 * is found, so calling this changes data even when the result is discarded.
	 */
	public static ArrayList getDeletableDatastoreID(int resourceid)
	{
		ResultSet datastoreResultCheck = null;
		ArrayList resourceList = new ArrayList();
		String query ="SELECT CHILDID FROM AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE AM_PARENTCHILDMAPPER.CHILDID=AM_ManagedObject.RESOURCEID AND AM_ManagedObject.TYPE LIKE 'VMWare ESX/ESXi_DataStore Details%' AND PARENTID="+resourceid;
		try
		{
			datastoreResultCheck = AMConnectionPool.executeQueryStmt(query);
			while(datastoreResultCheck.next())
			{
				ResultSet parentCheckSet = null;
				try
				{
					// Looks for a second parent. If none exists, the datastore belongs to this
					// resource alone and is added to the result.
					query = "SELECT PARENTID,CHILDID FROM AM_PARENTCHILDMAPPER,AM_ManagedObject WHERE CHILDID="+datastoreResultCheck.getInt("CHILDID")+" AND PARENTID!="+resourceid+" AND PARENTID=RESOURCEID AND TYPE != 'HAI'";
					parentCheckSet = AMConnectionPool.executeQueryStmt(query);
					if(!parentCheckSet.next())
					{
						resourceList.add(datastoreResultCheck.getString("CHILDID"));
						DataCollectionControllerUtil.deleteEntriesinDatastoreMapper(datastoreResultCheck.getLong("CHILDID"));
					}
				} finally
				{
					AMConnectionPool.closeResultSet(parentCheckSet);
				}
			}
		} catch(Exception e)
		{
			e.printStackTrace();
		} finally
		{
			AMConnectionPool.closeResultSet(datastoreResultCheck);
		}
		return resourceList;
	}
}
