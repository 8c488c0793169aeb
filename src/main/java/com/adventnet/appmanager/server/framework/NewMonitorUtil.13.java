package com.adventnet.appmanager.server.framework;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.MOCacheProvider;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.fault.RuleAnalyser;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DowntimeScheduleUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ReportUtil;
import com.adventnet.management.scheduler.Scheduler;
import java.sql.BatchUpdateException;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

// Static helpers that create applications and parent-child mappings, delete applications
// and dashboards, and build archival table entries.
public class NewMonitorUtil
{

        /**
	 * This API is used for creating a new Application.The return value is the holistic application created
	 * @param applicationname - The application name.
	 * @param displayName - Application's Display Name.
	 * @param description - Any description about the application.
	 * @param owner - The owner of the application.
	 * @param isSubGroup - Whether the application is a sub group.
	 * @param groupType - The group type stored for the application.
	 * @return the AMManagedObject, or null if creation fails with a non-SQL error.
	 * @throws Exception
	 */

	public static AMManagedObject createManagedApplication(String applicationname,String displayName,String description,String owner,String [] resources,String [] j2eeapps, boolean isSubGroup, int groupType)throws Exception
	{
                AMConnectionPool.getInstance();
                try
                {
                    AMManagedObject ammo = new AMManagedObject();
                    String appname = applicationname;
                    ammo.setRESOURCENAME(appname);
                    ammo.setType("HAI");
                    ammo.setDISPLAYNAME(displayName);
                    ammo.setDESCRIPTION(description);
                    AMManagedObjectDao managedObjectDao = AMManagedObjectDao.getAMManagedObjectDao();
                    // The DAO create must come first: every insert below uses the RESOURCEID it
                    // leaves on ammo as HAID or RESID.
                    managedObjectDao.create(ammo);
                    new Date(System.currentTimeMillis()).toString();
                    String haidinsert = "insert into AM_HOLISTICAPPLICATION (HAID,OWNER,CREATIONDATE,MODIFIEDDATE,TYPE,GROUPTYPE) values(" + ammo.getRESOURCEID() + ",?," + System.currentTimeMillis() + "," + System.currentTimeMillis() + ",0," + groupType + ")";
                    // TYPE is 0 for an application and 1 for a sub group. Creation and modified
                    // times come from separate clock reads and can differ by a millisecond.
                    if(isSubGroup) {
                        haidinsert = "insert into AM_HOLISTICAPPLICATION (HAID,OWNER,CREATIONDATE,MODIFIEDDATE,TYPE,GROUPTYPE) values(" + ammo.getRESOURCEID() + ",?," + System.currentTimeMillis() + "," + System.currentTimeMillis() + ",1," + groupType + ")";
                    }
                    PreparedStatement haidps = null;
                    try {
                        haidps = AMConnectionPool.getPreparedStatement(haidinsert);
                        // String.valueOf turns a null owner into the text "null".
                        haidps.setString(1, String.valueOf(owner));
                        AMConnectionPool.executeUpdateStmt(haidps);
                    } finally {
                        AMConnectionPool.closePreparedStatement(haidps);
                    }
                    // This insert gives values by position, so it depends on the column order of
                    // AM_ManagedObjectData.
                    String ammodatainsert = "insert into AM_ManagedObjectData values (" + ammo.getRESOURCEID() + ",1,5,-1," + System.currentTimeMillis() + ")";
                    AMConnectionPool.executeUpdateStmt(ammodatainsert);
                    //add default rules
                    try {
                        // A failed rule insert is only logged, and the application is still
                        // returned with its rows in place.
                        if(!RuleAnalyser.insertDefaultRules(ammo.getRESOURCEID(), isSubGroup)) {
                            AMLog.debug("Inserting Default Rules Fails");
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    return ammo;
                }
                catch(SQLException se){
					throw se;
                }
				catch(Exception e)
				{
                    e.printStackTrace();
                    return null;
				}

	}

       /**
    * This API is used for insert the given parent and its children Mapper.
    * @param associatedMonitorList - this Hash Table contains the Parent name and its child's properties like said below
    * HashTable<String parent(name of the Parent ,ArrayList<HashMap>>>
    *	<br>	HashMap - properties refer to the child
    *	<br>			key - Name
    *	<br>			value - name of the child
    * @param nameVsResourceIDMapper - maps resource names to resource ids.
    */
	public static void insertParentChildMapper(Hashtable<String, ArrayList<HashMap<String,String>>> associatedMonitorList,Properties nameVsResourceIDMapper )
	{
            AMAttributesDependencyAdder attributesAdder = new AMAttributesDependencyAdder();
            // A null or empty map does nothing. Otherwise nameVsResourceIDMapper must be non-null.
            if(associatedMonitorList != null && !associatedMonitorList.isEmpty())
            {
                final Enumeration<String> enu = associatedMonitorList.keys();
                while(enu.hasMoreElements()){
                    final String parentResName = enu.nextElement();
                    final String parentIdStr = nameVsResourceIDMapper.getProperty(parentResName);
                    final ArrayList<HashMap<String,String>> list = associatedMonitorList.get(parentResName);
                    // Hashtable holds no null values, so list is never null here.
                    for(final HashMap<String,String> map : list){
                        final String childResName = map.get("Name");
                        final String childIdStr = nameVsResourceIDMapper.getProperty(childResName);
                        // A pair whose parent or child name has no id is skipped silently.
                        if(parentIdStr != null && childIdStr != null){
                                // A non-numeric id throws out of the method. Pairs handled before
                                // it stay inserted.
                                final int parentID = Integer.parseInt(parentIdStr);
                                final int childID = Integer.parseInt(childIdStr);
                                DBUtil.insertParentChildMapper(parentID, childID);
                                // The parent-child row is inserted before the dependent attributes
                                // are added for the pair.
                                attributesAdder.addDependentAttributes(parentID, childID);
                            
                        }
                    }
                }
            }
	}

    public static void deleteAssociatedMonitorList(Hashtable<String, ArrayList<HashMap<String,String>>> deleteAssociatedMonitor){}

	/**
	 * This API is used for deleting a managed application in the database.
	 * @param applications - Application to be deleted.
	 * @return int 1 on success, otherwise an error code.
	 */
	
	public static int deleteApplications(String [] applications)throws Exception
	{
        Statement ps = null;
        long appId = -1;

		try {
            ps = AMConnectionPool.getConnection().createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);

            // A null array skips the loop, executes an empty batch and still returns 1.
            for (int i = 0; applications != null && i < applications.length; i++) {
                try {
                    // Ids are trimmed before parsing. Entries that fail to parse are skipped, and
                    // the rest are still deleted.
                    appId = Long.parseLong(applications[i].trim());
                } catch (Exception e) {
                    AMLog.debug("Delete Application: Error occured while parsing application id:" + applications[i]);
                    e.printStackTrace();
                    continue;
                }
                // These deletes are only queued until executeBatch at the end of the method, so
                // the GROUPTYPE lookup below still finds the AM_HOLISTICAPPLICATION row.
                ps.addBatch("delete from AM_PARENTCHILDMAPPER where PARENTID=" + appId);
                ps.addBatch("delete from AM_HOLISTICAPPLICATION where HAID=" + appId);
                ps.addBatch("delete from AM_ManagedObject where RESOURCEID=" + appId);
                ps.addBatch("delete from AM_RCAMAPPER where PARENTRESOURCEID=" + appId);
                ps.addBatch("delete from AM_RCARULESMAPPER where RESOURCEID=" + appId);
                ps.addBatch("delete from AM_ATTRIBUTEACTIONMAPPER where ID=" + appId);
                ps.addBatch("delete from Alert where  SOURCE=" + appId);
                ps.addBatch("delete from Event where SOURCE=" + appId);
                ps.addBatch("delete from AM_ManagedObjectHistoryData where RESID=" + appId);
                ps.addBatch("delete from AM_ManagedObjectData where RESID=" + appId);
                ps.addBatch("delete from AM_MO_DowntimeData where RESID=" + appId);
                ps.addBatch("delete from AM_HOLISTICAPPLICATION_OWNERS where HAID=" + appId);
                ps.addBatch("delete from AM_UnManagedNodes where resid="+appId);
                ps.addBatch("delete from AM_FLASHVIEW_COORDINATES where PARENTID=" + appId + " or CHILDID=" + appId);
                ps.addBatch("delete from AM_MONITORGROUP_FLASHVIEWCONFIG where HAID="+appId);
                ps.addBatch("delete from AM_FLASHVIEW_FILTER where HAID="+appId);
                ps.addBatch("delete from AM_TASKIDRESOURCEIDMAPPER where RESOURCEID="+appId);
				ps.addBatch("delete from AM_GMapCountryResourceRel where ID="+appId);
                ps.addBatch("delete from AM_MYFIELDS_ENTITYDATA WHERE RESOURCEID="+appId);
                ps.addBatch("delete from AM_MYFIELDS_LABELDATA WHERE RESOURCEID="+appId);
                ps.addBatch("delete from AM_MYFIELDS_TEXTDATA WHERE RESOURCEID="+appId);
                ps.addBatch("delete from AM_MYFIELDS_LISTDATA WHERE RESOURCEID="+appId);
                ps.addBatch("delete from AM_TABUSERMAPPING where TABID="+appId);
                //Archival Table Entry Deletion
                ArrayList<String> list = DBUtil.getArchiveingTableNamesForResource(applications[i]);
                if(list != null){
                    for(String tableName : list){
                        ps.addBatch("delete from "+tableName+" where RESID="+appId);
                    }
                }
                //Admin server only: update the sync details.
                try {
                    if (EnterpriseUtil.isAdminServer()) {
                        // The sync update, dashboard removal and event-cache removal run right
                        // away, not in the batch. They stay done even if the batch later fails.
                        DowntimeScheduleUtil.updateMASSYNCHDETAILS(applications[i], "edit");
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
                try {
                    deleteMGDashboard(applications[i]);
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
                FaultUtil.deleteEventFromCache(applications[i]);

                ResultSet rs = null;
                try {
                    // Only these group types get extra cleanup, and their deletes join the same
                    // pending batch.
                    String haiTypeQuery = "select GROUPTYPE from AM_HOLISTICAPPLICATION where HAID=" + appId + "  and GROUPTYPE in (3,1009,1010,1012,1013,5,1017)";
                    rs = AMConnectionPool.executeQueryStmt(haiTypeQuery);
					if (rs.next()) {
						int groupType = rs.getInt("GROUPTYPE");
						if (groupType == 1010 || groupType == 1012) {
							String rawTable = (groupType == 1010) ? "AM_VMWARECLUSTER_METRICS" : "AM_VMWARERESOURCEPOOL_METRICS";
							ps.addBatch("delete from " + rawTable + " where RESOURCEID=" + appId);
							ps.addBatch("delete from AM_ATTRIBUTETHRESHOLDMAPPER where ID=" + appId);
							ps.addBatch("delete from AM_ANOMALY_RESOURCEATTRIBUTE_MAPPER where RESOURCEID=" + appId);
							ps.addBatch("DELETE FROM AM_PARENTCHILDMAPPER WHERE CHILDID=" + appId);
						}
						if (groupType == 1013) {
							ps.addBatch("DELETE FROM AM_RESOURCEPOOL_ARGS WHERE RESOURCEID=" + appId);
							ps.addBatch("DELETE FROM AM_RESOURCEPOOL_METRICS WHERE RESOURCEID=" + appId);
						}
						if (groupType == 3  || groupType == 1013) {
							// The collector is looked up by the raw id string, not by the parsed
							// appId.
							AM_KeyValueDataCollector amkv = (AM_KeyValueDataCollector) AMScriptProcess.resid_instance.get(String.valueOf(applications[i]));
							Scheduler schedular = Scheduler.getScheduler("KeyValue_Monitor");
							if (amkv != null) {
								schedular.removeTask(amkv);
								amkv.setEnabled(false);
							}
						}
					}
				} catch (Exception exc) {
					exc.printStackTrace();
				} finally {
					AMConnectionPool.closeStatement(rs);
				}
			}
            // All queued deletes for every application go out in one batch. On a
            // BatchUpdateException the driver's error code is returned, and MOCacheProvider is
            // notified only after a successful batch.
            ps.executeBatch();
            // This gets the raw array, including entries skipped above because they did not parse
            // as numbers.
            MOCacheProvider.safeOnResourcesDeleted(applications);
			return 1;
		}
		catch(BatchUpdateException bex)
		{
            // The update counts are only logged; the return value is the error code alone.
            int[] updateCounts = bex.getUpdateCounts();
            AMLog.debug("Managed Application :BatchUpdateException: updateCounts =======>" + Arrays.toString(updateCounts));
            return bex.getErrorCode();
		}
		catch(SQLException se)
		{
            se.printStackTrace();
            return se.getErrorCode();
		}
		catch(Exception e)
		{
            e.printStackTrace();
            return -404;
		}finally{
            try{
                // Only the statement is closed here; the pooled connection is left open.
                if(ps != null) ps.close();
            }catch(Exception ee){ee.printStackTrace();}
        }
    
    }

	public static void deleteMGDashboard(String mgID)
	{
            new AMConnectionPool();
            ResultSet rs = null;
            Statement stmt = null;
            try{
                // mgID is parsed without trimming. A parse failure is caught below, and no
                // dashboard rows are deleted.
                String dashboardQuery = "select PAGEID from AM_MYPAGE_TEMPLATE_MGS where RESOURCEID="+Integer.parseInt(mgID);
                stmt = AMConnectionPool.getConnection().createStatement();
                rs = AMConnectionPool.executeQueryStmt(dashboardQuery);
                String associatedResTypeDelQuery = null;
				String widgetDeleteQuery = null;
				String widgetAttributesQuery = null;
				String widgetMonitorsQuery = null;
				String deletefromwidgetmapping = null;
				String layoutDeleteQuery = null;
				String deletefromDashBoards = null;
				String pagekeysdeleteQuery = null;
				String templatemgDeletQuery = null;
				String pageDeleteQuery = null;
				String dashboardLayoutDeleteQuery = null;

				// The result set is read to the end before the queued deletes run. With no
				// dashboards, an empty batch is executed.
				while(rs.next()){
                    int pageid = rs.getInt("PAGEID");
					associatedResTypeDelQuery = "DELETE FROM AM_WIDGETS_ASSOCIATEDTYPES WHERE WIDGETID IN (SELECT AM_MYPAGE_WIDGETS.WIDGETID FROM AM_MYPAGE_WIDGET_MAPPING,AM_MYPAGE_WIDGETS WHERE AM_MYPAGE_WIDGET_MAPPING.PAGEID='"+pageid+"' AND AM_MYPAGE_WIDGETS.WIDGETID=AM_MYPAGE_WIDGET_MAPPING.WIDGETID)";
					// This multi-table "delete T from A,B" form is not standard SQL, so it runs
					// only where the database accepts it.
					widgetDeleteQuery = "delete AM_MYPAGE_WIDGETS from AM_MYPAGE_WIDGET_MAPPING,AM_MYPAGE_WIDGETS where AM_MYPAGE_WIDGET_MAPPING.PAGEID="+pageid+" and AM_MYPAGE_WIDGETS.WIDGETID=AM_MYPAGE_WIDGET_MAPPING.WIDGETID";
					widgetAttributesQuery = "delete AM_MYPAGE_WIDGET_ATTRIBUTES from AM_MYPAGE_WIDGET_MAPPING,AM_MYPAGE_WIDGET_ATTRIBUTES where AM_MYPAGE_WIDGET_MAPPING.PAGEID="+pageid+" and AM_MYPAGE_WIDGET_ATTRIBUTES.WIDGETID=AM_MYPAGE_WIDGET_MAPPING.WIDGETID";
					widgetMonitorsQuery = "delete AM_MYPAGE_WIDGET_MONITORS from AM_MYPAGE_WIDGET_MAPPING,AM_MYPAGE_WIDGET_MONITORS where AM_MYPAGE_WIDGET_MAPPING.PAGEID="+pageid+" and AM_MYPAGE_WIDGET_MONITORS.WIDGETID=AM_MYPAGE_WIDGET_MAPPING.WIDGETID";
					// The mapping row is queued after the four widget deletes because those
					// deletes find their rows by joining through AM_WIDGET_MAPPING. Queued
					// earlier, it would leave their widget rows behind.
					deletefromwidgetmapping = "delete from AM_MYPAGE_WIDGET_MAPPING where PAGEID="+pageid;
					layoutDeleteQuery = "delete from AM_MYPAGE_LAYOUT where PAGEID="+pageid;
					deletefromDashBoards = "delete from AM_DASHBOARDS where PAGEID="+pageid;
					pagekeysdeleteQuery = "delete from AM_MYPAGE_PUBLISHKEYS where PAGEID="+pageid;
					templatemgDeletQuery = "delete from  AM_MYPAGE_TEMPLATE_MGS where PAGEID="+pageid;
					pageDeleteQuery = "delete from AM_MYPAGES where PAGEID="+pageid;
					dashboardLayoutDeleteQuery = "delete from AM_MYPAGE_WIDGETS_POSITION where PAGEID="+pageid;

                    stmt.addBatch(associatedResTypeDelQuery);
                    stmt.addBatch(widgetDeleteQuery);
                    stmt.addBatch(widgetAttributesQuery);
                    stmt.addBatch(widgetMonitorsQuery);
                    stmt.addBatch(layoutDeleteQuery);
                    stmt.addBatch(deletefromDashBoards);
                    stmt.addBatch(deletefromwidgetmapping);
                    stmt.addBatch(pagekeysdeleteQuery);
                    stmt.addBatch(templatemgDeletQuery);
                    stmt.addBatch(pageDeleteQuery);
                    stmt.addBatch(dashboardLayoutDeleteQuery);

                }
                stmt.executeBatch();
                stmt.clearBatch();
			}catch(Exception ex){ex.printStackTrace();}
            finally{
                AMConnectionPool.closeResultSet(rs);
                AMConnectionPool.closeStatement(stmt);
            }
    }


	public static String getSpecialCharToAppend()
	{
		String specialChar = ConfMonitorUtil.getSpecialCharToAppend();
		return specialChar;
	}

    public static String getQueryValue(String query)
    {
        // Returns "" when there is no row or the query fails, and null when the first column is
        // SQL NULL. The query runs exactly as given.
        String toreturn = "";
		ResultSet rs = null;
		try
		{
			rs = AMConnectionPool.executeQueryStmt(query);
			if(rs.next())
			{
				toreturn = rs.getString(1);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}finally{
            AMConnectionPool.closeStatement(rs);
        }
		return toreturn;
    }

	public static boolean isEUMParent(String resId,String type)
	{
		int baseId = NewMonitorUtil.getBaseId(type);
		boolean isEumParent = false;
		// When getBaseId returns -1, no query runs and the result is false.
		if(baseId !=  -1)
		{
			String charToappend = NewMonitorUtil.getSpecialCharToAppend();
			String query = "select "+charToappend+"isParent"+charToappend+" from AM_ARGS_"+baseId+" where RESOURCEID=?";
			ResultSet rs = null;
            PreparedStatement ps = null;
			try{
                // A non-numeric resId is caught below and yields false.
                Long resourceId = Long.parseLong(resId);
                ps = AMConnectionPool.getPreparedStatement(query);
                ps.setLong(1, resourceId);
				rs = AMConnectionPool.executeQuery(ps);
				while(rs.next())
				{
					String isparent = rs.getString("isParent");
					// Only the exact text "true" counts, and any matching row is enough. A null
					// value throws here, and the catch returns the value found so far.
					if(isparent.equals("true"))
					{
						isEumParent=true;
					}
				}
			}catch(Exception e){
                e.printStackTrace();
                
            }
			finally{
				AMConnectionPool.closeResultSet(rs);
                AMConnectionPool.closePreparedStatement(ps);
    			
			}
		}
		return isEumParent;
	}

        public static int getArchivalTableEntries(String type,String archivalTable, ArrayList toinsertList,int cleanUpId)
        {
            // With toAddAttr false and a null list, nothing is written, though cleanUpId still
            // comes back advanced by two.
            return getArchivalTableEntries(type, archivalTable, toinsertList, cleanUpId, false);
        }

        public static int getArchivalTableEntries(String type,String archivalTable, ArrayList toinsertList,int cleanUpId,boolean toAddAttr)
        {
			if(toinsertList != null){
				// In list mode the name is checked here. A rejected name returns cleanUpId
				// unchanged and adds nothing.
				archivalTable = AMSecurityUtil.matchTableNamePattern(archivalTable);
				if(archivalTable == null){
					return cleanUpId;
				}
			}
			String archival_table =  "create table "+archivalTable+" (ARCHIVEDTIME BIGINT,RESID BIGINT not null,DURATION integer not null,ATTRIBUTEID integer not null,MINVALUE BIGINT,MAXVALUE BIGINT,TOTAL BIGINT,TOTALCOUNT BIGINT,PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID))";
			// These strings are built, and cleanUpId advanced by two, before either branch is
			// chosen, so the IDs move even when nothing is inserted. With cleanUpId 10, these rows
			// use 10 and 11; list mode and the no-op path return 12, and the direct path uses 12
			// and 13 and returns 14.
			String archival_table_dur1 = "insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) " +
					"values ("+cleanUpId++ +",'"+archivalTable+"','ARCHIVEDTIME','0','NotExecuted','3','1','"+ReportUtil.checkHourlyScheduleInterval()+"','DURATION=1')";
			String archival_table_dur2 = "insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) " +
					"values ("+cleanUpId++ +",'"+archivalTable+"','ARCHIVEDTIME','0','NotExecuted','3','1','"+ReportUtil.checkDailyScheduleInterval()+"','DURATION=2')";
			// Single quotes in type are doubled for the literal, and a null type is stored as the
			// text 'null'.
			String archivalMappingQry = "insert into AM_Custom_Archival_Mapping(NAME,TABLENAME) values('"+(type == null ? null : type.replace("'", "''"))+"','"+archivalTable+"')";
			if(toinsertList != null){
				// The caller receives these statements in execution order: create table, the
				// hourly and daily cleanup rows, then the mapping row.
				toinsertList.add(archival_table);
				toinsertList.add(archival_table_dur1);
				toinsertList.add(archival_table_dur2);
                toinsertList.add(archivalMappingQry);
			}else if(toAddAttr){
                PreparedStatement ps = null, ps1=null, ps2=null;
                try {
                    archivalTable = AMSecurityUtil.matchTableNamePattern(archivalTable);
                    if(archivalTable == null){
                        return cleanUpId;
                    }
                    // The table is created at once, before the inserts. If an insert then fails,
                    // the table remains, the error is only printed, and the advanced cleanUpId is
                    // still returned.
                    ps = AMConnectionPool.getPreparedStatement("create table "+archivalTable+" (ARCHIVEDTIME BIGINT,RESID BIGINT not null,DURATION integer not null,ATTRIBUTEID integer not null,MINVALUE BIGINT,MAXVALUE BIGINT,TOTAL BIGINT,TOTALCOUNT BIGINT,PRIMARY KEY (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID))");
                    AMConnectionPool.executeUpdateStmt(ps);

                    ps1 = AMConnectionPool.getPreparedStatement("insert into AM_DataCleanupInfo (ID,TABLENAME, COLUMNNAME, VALUE, MESSAGE, STATUS, SCHEDULE, SCHEDULE_INTERVAL,CONDITIONS) "
                            + "values (?,?,'ARCHIVEDTIME','0','NotExecuted',3,1,?,?)");
                    ps1.setInt(1, cleanUpId++);
                    ps1.setString(2, archivalTable);
                    // DURATION=1 rows use the hourly interval and DURATION=2 rows the daily one,
                    // matching the list-mode statements.
                    ps1.setLong(3, ReportUtil.checkHourlyScheduleInterval());
                    ps1.setString(4, "DURATION=1");
                    ps1.addBatch();

                    ps1.setInt(1, cleanUpId++);
                    ps1.setString(2, archivalTable);
                    ps1.setLong(3,ReportUtil.checkDailyScheduleInterval());
                    ps1.setString(4, "DURATION=2");
                    ps1.addBatch();

                    ps2 = AMConnectionPool.getPreparedStatement("insert into AM_Custom_Archival_Mapping(NAME,TABLENAME) values(?,?)");
                    ps2.setString(1, type);
                    ps2.setString(2, archivalTable);
                    ps2.addBatch();

                    AMConnectionPool.executeBatchandClose(ps1);
                    AMConnectionPool.executeBatchandClose(ps2);
                } catch (Exception e) {
                    e.printStackTrace();
                }finally{
                    AMConnectionPool.closePreparedStatement(ps);
                    AMConnectionPool.closePreparedStatement(ps1);
                    AMConnectionPool.closePreparedStatement(ps2);
       			}
            }
			return cleanUpId;
        }

	
}
