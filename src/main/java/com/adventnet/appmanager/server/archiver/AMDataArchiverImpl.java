/*
 * Rolls raw monitoring samples up into min, max, sum and count rows in three tiers. The hourly
 * pass writes DURATION=1 rows; scheduled tasks then fold hourly rows into daily rows (DURATION=2)
 * and daily rows into monthly rows (DURATION=3). archiveData drives the hourly pass: for each
 * source, getTimeStamps gives a window from the last archived time up to the newest raw time
 * rounded down, an INSERT ... SELECT copies that window, and insertLastArchivedTime stores the
 * window end as the next watermark. The last archived time comes from a watermark row, or else
 * from the archive table's newest ARCHIVEDTIME, or else from just before the oldest raw row.
 * Static state is shared by the whole run: minMaxTime caches windows, customArchivedList tells
 * archiveDataFromGivenConfig which script tables archiveCustomTypes already archived, and
 * getValuesForAcheving and config are rebuilt from AM_ATTRIBUTES_EXT before the attribute loop.
 */
package com.adventnet.appmanager.server.archiver;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.server.datacorrection.AMDataCorrectionUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.APMInsightReportsUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.InventoryDetailsLoader;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.appmanager.pgdump.AMPgsqlDumpUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

/**
 * Holds per-instance flags that keep at most one daily and one monthly generator pending at a
 * time. The watermark caches and lookup maps are static, so every instance sees the same values.
 */
public class AMDataArchiverImpl implements DataArchiver
{
	/**
	 * One hour in milliseconds, 3,600,000. archiveData walks any AM_ManagedObjectData window
	 * longer than this in hour-sized steps, so each step writes one hourly history row per
	 * resource.
	 */
	private static final long HOUR = 60 * 60 * 1000L;
	/**
	 * Set when archiveData schedules a DailyReportGenerator and cleared as that task starts
	 * running. The next archiveData call after a daily run therefore schedules the following one.
	 */
	private boolean scheduleForDailyReport = false;
	private boolean scheduleForWeeklyReport = false;
	/**
	 * Same protocol as the daily flag, for MonthlyReportGenerator. It is set by archiveData or
	 * WeeklyReportGenerator and cleared when the monthly task starts.
	 */
	private boolean scheduleForMonthlyReport = false;
	/**
	 * Seeded once from AM_MO_DowntimeData in the static block. calculateLastArchivedTime later
	 * replaces it with the newest Event TTIME, and shutDown writes it to AM_GLOBALCONFIG.
	 */
	private static long lastArchivedTime = 0;
	/**
	 * True once the static query has returned its row. shutDown then updates the existing
	 * lastArchivedTime row in AM_GLOBALCONFIG instead of inserting a new one.
	 */
	private static boolean update = false;
	/**
	 * Maps a key of the form dataTable#archiveTable#valueCol#residCol#isSecondary to a
	 * comma-separated list of attribute ids. It is rebuilt by getAllDetailsForArcheving at every
	 * archiveData run.
	 */
	public static Map getValuesForAcheving = null;
	/**
	 * One Properties object per entry of getValuesForAcheving, built by getConfigRows. It must be
	 * refreshed after that map, because it is derived from it.
	 */
	public static List config = null;
    /**
     * Maps a monitor type, or type#tableName for tabular groups, to its archive table name. The
     * rows come from AM_Custom_Archival_Mapping.
     */
    public static Hashtable customArchiving = null;
    
    /**
     * Archive tables written by archiveCustomTypes during the current run.
     * archiveDataFromGivenConfig returns early for these tables, so the same script rows are not
     * aggregated a second time.
     */
    private static List<String> customArchivedList = null;
    
    /**
     * Maps a monitor type to a flag. archiveCustomTypes skips types flagged "YES" whenever the
     * CONFTABLEMIGRATION global config is true.
     */
    private static HashMap<String, String> amcreatedMap = new HashMap<String, String>();
    /**
     * Per-run cache of the windows returned by the three-argument getTimeStamps. The key is the
     * validated raw table name, plus #key for APMINSIGHT lookups, so later calls for the same
     * table in one run reuse the first window computed.
     */
    private static HashMap<String, long[]> minMaxTime = new HashMap<String, long[]>();
	
	/**
	 * Runs once when the class loads. It fills amcreatedMap and customArchiving and seeds
	 * lastArchivedTime before any archiving method can run.
	 */
	static
	{
		ResultSet set = null;
		try
		{
		    amcreatedMap = DBUtil.getAmcreatedMap();
			loadCustomArchiving();
	     	AMConnectionPool.getInstance();
			// An aggregate without GROUP BY returns exactly one row, even for an empty table.
			// next() is therefore true whenever the query succeeds, and the SQL NULL maxima read
			// as 0.
			set = AMConnectionPool.executeQueryStmt("select max(DOWNTIME) as DOWN , max(UPTIME) as UP  from AM_MO_DowntimeData");
			if(set.next())
			{
				// Keeps the later of the two maxima. For example, DOWN 5000 and UP 7000 give 7000,
				// while equal values take DOWN.
				if(set.getLong("DOWN") >= set.getLong("UP"))
				{
					lastArchivedTime = set.getLong("DOWN");	
				}
				else 
				{
					lastArchivedTime = set.getLong("UP");	
				}//End of else
				update = true;
			}//End of next
		}//End of try
		catch(Exception exp)
		{
		    // On failure, lastArchivedTime stays 0 and update stays false, so shutDown will insert
		    // a new AM_GLOBALCONFIG row rather than update one.
		    AMLog.fatal("DataArchiver : Cannot the load lastArchivedTime "+exp);
		    exp.printStackTrace();
		}//End of catch
		try
		{
			// Done in its own try so the result set is released even when the query above threw.
			closeResultSet(set);
		}//End of try
		catch(Exception ee8)
		{}
	}
	
      
    /** Loads the custom archive table mapping from AM_Custom_Archival_Mapping.
     */
    public static void loadCustomArchiving()
        {
           // Rebuilds the mapping from scratch on every call, so rows removed from the table no
           // longer apply afterwards.
           AMConnectionPool.getInstance()   ;
           String qry = "select * from AM_Custom_Archival_Mapping";
           // A fresh Hashtable replaces the old one rather than clearing it. Hashtable also
           // refuses null values, which is why rows with a null table name are filtered out below.
           customArchiving = new Hashtable();
           ResultSet rs  = null;
           try
                {
                   // Column 1 is the type key, in the form produced by getKeyforCustom, and column
                   // 2 is the archive table name.
                   rs = AMConnectionPool.executeQueryStmt(qry);
	           while( rs.next())
	              {
		           // a type whose file names no archive table is mapped to none (MonitorsAdder stores NULL)
		           if (rs.getString(2) != null)
		           customArchiving.put(rs.getString(1),rs.getString(2));
	              }
	          }
	     	catch(Exception exc)
	          {
		      // A failure part-way through leaves the mappings read up to that point in place.
		      exc.printStackTrace(); 
	          }
		finally
		 {
		   AMConnectionPool.closeResultSet(rs);
		  }
	}
	

    /**
     * Generate key for column reference in custom table
     * 
     * @param monName
     * @param tableName
     * @return 
     */
    public static String  getKeyforCustom(String monName,String tableName)
        {
             // Produces the keys used in customArchiving. For example, ("MyType", "Disk") gives
             // "MyType#Disk", while ("MyType", "") or a null table name gives plain "MyType".
             if(tableName == null || tableName.equals(""))
                 {
                    return monName;
                 }            
             else
               {
                  return (monName + "#"+tableName); 
               }
        }	 
 	
	/**
	 * Returns the stored watermark for an exact NAME match. It returns 0 for a null key, a missing
	 * row or any error, and callers treat 0 as "no watermark yet".
	 */
	public long getMaximumArchivedTime(String key)
	{
		ResultSet rs =null;
        PreparedStatement ps = null;
       
		long archivedtime = 0L;
		try
		{
			if (key !=null)
			{
				final String maxQuery = "select LASTARCHIVEDTIME  as ARCHIVEDTIME from AM_ATTRIBUTES_ARCHIVEDTIME_MAPPING where NAME=?";
               ps = AMConnectionPool.getPreparedStatement(maxQuery);
               // The key is compared exactly as given. insertLastArchivedTime trims keys before
               // storing them, so a lookup key with surrounding spaces will not find its row.
               ps.setString(1, key);
               rs = AMConnectionPool.executeQuery(ps);

				if(rs.next())
				{
					archivedtime = rs.getLong("ARCHIVEDTIME");
				}
			}//End of if
		}//End of try
		catch(Exception ex)
		{
		    ex.printStackTrace();
		    
		}//End of catch
		finally
               {
                 AMConnectionPool.closeResultSet(rs);
                 AMConnectionPool.closePreparedStatement(ps);
               }

		return archivedtime;
	}//End of method	get maximum archived time

    
	 /**
	   * Called by archiveData method to process the 
	   * custom type using AM_Custom_Archival_Mapping
     */ 
      
	 public void archiveCustomTypes()
	      {
	        try{
	             // Gives only an initial window; each type replaces it. Because the attribute is
	             // "SCRIPT", the window end is the current time rounded down.
	             long timestamps[] =  getTimeStamps("AM_Script_Numeric_Data" ,"SCRIPT",null);   
	            // Reset on every call, so the list reflects only the tables archived in this run.
	            customArchivedList = new ArrayList();
                long startTime = timestamps[0];
	            long endTime= timestamps[1];
	     	    
       	            Hashtable ht = Constants.getCustomMonitors();
       	            // Resource type ids in the NWD, EMO and SAN resource groups; custom types with
       	            // these ids are skipped.
       	            ArrayList nonConftypeIdList = getNonConfMonitors();
       	            
		     Enumeration en = ht.keys();
		     // Reloads the mapping so that changes to AM_Custom_Archival_Mapping apply in this
		     // run.
		     this.loadCustomArchiving();
		     while(en.hasMoreElements())
		     {
			      String type = (String)en.nextElement();
			      String typeid = Constants.getTypeId(type);
                  if (nonConftypeIdList.contains(typeid))                    
                    {
                      continue;   
                    } 
                  else if( type != null && "YES".equals(amcreatedMap.get(type)) && DBUtil.getGlobalConfigValueasBoolean("CONFTABLEMIGRATION")) 
                    {
                      continue;
                    }
                  
			      Properties p = (Properties) ht.get(type);
			      AMLog.debug("Archieving Conf type::"+type);
			      ArrayList tablelists = new ArrayList();
	              ArrayList tableids= new ArrayList();
	              ResultSet rs  = null;
		          
	              try
	                   {
				      // tablelists and tableids are parallel lists: index i holds the name and id
				      // of the same tabular group, and the loop at the end pairs them by index.
				      String qry = "select TABLENAME,TABLEID from AM_SCRIPT_TABLES WHERE SCRIPTID="+typeid;
				      AMConnectionPool.getInstance();
				      rs = AMConnectionPool.executeQueryStmt(qry);
				      while( rs.next())
	                      {
		                      tablelists.add(rs.getString(1));
		                      tableids.add(String.valueOf(rs.getLong(2)));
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
		 
		          if(p != null)
		            {
			          String attributeid = p.getProperty("ResponseTime");
			          // The per-type scalar table name is the base name plus the type id. For
			          // example, type id 10001 gives AM_Script_Numeric_Data_10001.
			          String rawTableName = "AM_Script_Numeric_Data_"+typeid;
			          // The four-argument form takes its start from the newest ARCHIVEDTIME of
			          // this attribute in the type's ResponseTime archive table. It is not cached.
			          timestamps =  getTimeStamps(rawTableName,"ResponseTime","",attributeid);
				      startTime = timestamps[0];
	                  endTime= timestamps[1];	   
                          
                      // May be null when the type has no mapping. archivescalarData then logs and
                      // archives nothing.
                      String archiveTable = (String)customArchiving.get(type);

                      try
	                   {
				      // Selects the attributes of this type marked for reports, together with the
				      // value and resource-id columns they are stored in.
				      String qry = "SELECT ext.ATTRIBUTEID,ext.ATTRIBUTE_SHORTNAME,ext.VALUE_COL,ext.RESID_COL from AM_ATTRIBUTES_EXT as ext, AM_Script_Resource_Attributes_Mapper sram WHERE sram.RESOURCEID="+typeid+" AND sram.REPORTS='1' and ext.ATTRIBUTEID=sram.ATTRIBUTEID";
				      ArrayList<ArrayList> attInfo = DBUtil.getRows(qry);
				            if(attInfo.size() > 0)
	                              {
                                         String tableKey = "AM_MinMaxAvgData";
	                                 StringBuffer attBuff = new StringBuffer();
	                                 // Joins the attribute ids with commas. tableKey keeps only
	                                 // the value and resource columns of the last row.
	                                 for(int j=0; j < attInfo.size(); j++)
	                                        {
	                        	      	attBuff.append((String)attInfo.get(j).get(0));
			                        if(j != attInfo.size()-1)
			                                attBuff.append(",");

		                                String valCol = (String) attInfo.get(j).get(2);
				                String resIdCol = (String) attInfo.get(j).get(3);
		                                // For example,
		                                // "custom_AM_Script_Numeric_Data_10001#AM_X_MinMaxAvgData#VAL#RESID".
		                                // getTimeStamps takes the second #-part and reads the
		                                // watermark "custom_AM_X_MinMaxAvgData", which
		                                // archivescalarData writes.
		                                tableKey = "custom_"+rawTableName+ "#" + archiveTable+"#" +valCol+"#"+resIdCol;
	                                       }

	                                 if(attBuff != null && attBuff.length() > 0)
		                                {
	                            	         // Replaces the ResponseTime-based window with one
	                            	         // based on the custom watermark. This call is cached
	                            	         // by raw table name for the rest of the run.
	                            	         timestamps =  getTimeStamps(rawTableName,attBuff.toString(),tableKey);
				                 startTime = timestamps[0];
		                        	       endTime= timestamps[1];
		                          }
	                            }                                  				
		         }
	     	       catch(Exception exc)
	     	           {	
  		                 exc.printStackTrace(); 
	                    }			      
			       // Runs even if the attribute query failed, in which case it uses the window
			       // from the four-argument call above.
			       archivescalarData(startTime,endTime,rawTableName,archiveTable);
                               // The shared ResponseTime table is left out of the list, so the
                               // generic config loop still archives its other attributes.
                               if(archiveTable != null && !archiveTable.equals("AM_RESPONSETIME_MinMaxAvgData"))
                               customArchivedList.add(archiveTable);

			          // Tabular rows for every group of this type share one raw table, which is
			          // distinguished by tableid inside the archive query.
			          rawTableName = "AM_SCRIPT_TABULAR_NUMERIC_DATA_"+typeid;
			          timestamps =  getTimeStamps(rawTableName,"ResponseTime","",attributeid);
				      startTime = timestamps[0];
	                  endTime= timestamps[1];
	                  for(int i=0; i < tableids.size(); i++)
                          {
        	                 String tableid = (String)tableids.get(i);
        	                 
        	                 // Builds the type#tableName key so that each tabular group can have
        	                 // its own archive table.
        	                 String archive_key = getKeyforCustom(type,(String)tablelists.get(i));
        	                 archiveTable = (String)customArchiving.get(archive_key);
			       
			         // Groups with no mapped archive table are skipped entirely.
			         if(archiveTable != null)
                             {
                                try
                                  {        	                 
		           		      String qry = "SELECT ext.ATTRIBUTEID,cam.ATTRIBUTENAME,ext.VALUE_COL,ext.RESID_COL from AM_ATTRIBUTES_EXT as ext, AM_CAM_DC_ATTRIBUTES cam,AM_SCRIPT_TABLES st WHERE st.SCRIPTID="+typeid+" AND st.TABLEID="+tableid +" AND cam.GROUPID=st.TABLEID AND cam.TYPE=0 and ext.ATTRIBUTEID=cam.ATTRIBUTEID";
				              ArrayList<ArrayList> attInfo = DBUtil.getRows(qry);
				              if(attInfo.size() > 0)
	                                        {
                                                   String tableKey = "AM_MinMaxAvgData";
	                                           StringBuffer attBuff = new StringBuffer();
	                                           for(int j=0; j < attInfo.size(); j++)
	                                              {
	                        	      	           attBuff.append((String)attInfo.get(j).get(0));
			                                   if(j != attInfo.size()-1)
			                                        attBuff.append(",");
		                                           String valCol = (String) attInfo.get(j).get(2);
				                           String resIdCol = (String) attInfo.get(j).get(3);
		                                           tableKey = "custom_"+rawTableName + "#" + archiveTable+"#"+valCol+"#"+resIdCol;
	                                              }
	                                    
	                                          if(attBuff != null && attBuff.length() > 0)
		                                     {
	                            	                 // The window is cached by raw table name, so every
	                            	                 // tabular group after the first one in this type
	                            	                 // reuses the first group's window in this run.
	                            	                 timestamps =  getTimeStamps(rawTableName,attBuff.toString(),tableKey);
				                         startTime = timestamps[0];
		                        	         endTime= timestamps[1];
		                              }
	                                         }                                  				
		                          }
	     	                        catch(Exception exc)
	     	                          {	
  		                             exc.printStackTrace(); 
	                                  }
	                                archiveTabularData(startTime,endTime,rawTableName,archiveTable,tableid);	
                                       // archiveTable is non-null here because of the check above,
                                       // so no null test is needed.
                                       if(!archiveTable.equals("AM_RESPONSETIME_MinMaxAvgData"))
                                       customArchivedList.add(archiveTable);
	                            }
                             }//for			      
			  	  } //if p !=null
	              }
	       }
	        catch(Exception exc)
	           {
		         exc.printStackTrace();
	           }
	} 
               
	
	/**
     * Archives data into archive database..
     */
	public void archiveData()
	{
		     if(!this.scheduleForDailyReport)
		     {
			    // Schedules the next daily roll-up on the shared "Archiving" scheduler. The flag
			    // set below prevents a second schedule until that task runs.
			    Date d = ArchiverUtil.getDailyReportGenerationDate(System.currentTimeMillis());
			    Scheduler.getScheduler("Archiving").scheduleTask(new DailyReportGenerator(), d);
			    AMLog.debug("Hourly data archiving into Daily Data is scheduled @ "+ d);
			    this.scheduleForDailyReport = true;
		    }
            if(!this.scheduleForMonthlyReport)
		    {
        		Date d = null;
        		// If monthly rows already exist, or every monitor was created after the end of
        		// last month, the task waits for the regular monthly date. Otherwise it runs one
        		// second from now to backfill past months.
        		if(isAlreadyArchived("3"))
        		{
        			d = ArchiverUtil.getMonthlyReportGenerationDate(System.currentTimeMillis());
        		}
        		else
        		{
        			d = new Date(System.currentTimeMillis()+1000);
        		}		
			
        		AMLog.debug("Monthly Archiving Scheduled @ "+d);
        		Scheduler.getScheduler("Archiving").scheduleTask(new MonthlyReportGenerator(),d);
        		AMLog.debug("Daily data archiving into Monthly Data is scheduled @ "+ d);
        		this.scheduleForMonthlyReport = true;
		    } 
          /*
          * use for cache
          */
          minMaxTime.clear();
          // Clearing before reassigning also empties the previous map for any code still holding
          // it. Every getTimeStamps call in this run starts from an empty cache.
          minMaxTime = new HashMap<String, long[]>();
	
             // Script, custom, WSM, CAM, WMI, process and WebLogic thread data are archived only
             // when this is not the admin server.
             if(!EnterpriseUtil.isAdminServer()){//No I18N
                long timestamps[] =  getTimeStamps("AM_Script_Numeric_Data" ,"SCRIPT",null);		
                long startTime = timestamps[0];
                long endTime= timestamps[1];
	            if(startTime != 0)
	              {
                    archiveScriptData(startTime, endTime);
	              }//End of if
	            else
	              {
                    AMLog.debug("DataArchiver : No Data in AM_Script_Numeric_Data");
	              }//End of else
	            
	            timestamps =  getTimeStamps("AM_SCRIPT_TABULAR_NUMERIC_DATA","SCRIPT_ROW",null);
                startTime = timestamps[0];
                endTime= timestamps[1];
		        if(startTime != 0)
		          {
			    	archiveScriptRowData(startTime,endTime);
		          }//End of if
		        else
		          {
    			     AMLog.debug("DataArchiver : No Data in AM_Script_Numeric_Data");
		          }//End of else
		    
               // Must run before the config loop below, because archiveDataFromGivenConfig
               // consults the customArchivedList this fills.
               archiveCustomTypes();
            }//End of if !adminserver
	
            EventDataArchiver eda = new EventDataArchiver();
            eda.archiveData();
	     
            // A null attribute makes getTimeStamps take its start from the newest ARCHIVEDTIME in
            // AM_ManagedObjectHistoryData, the hourly availability history.
            long[] timestamps =  getTimeStamps("AM_ManagedObjectData",null,null);		
            long startTime = timestamps[0];
            long endTime = timestamps[1];
	     
            // On PostgreSQL, availability data and the response-time tables gated at the
            // doArchRespData check are archived only after the dump migration has completed.
            boolean doArchMOData = !DBQueryUtil.isPgsql() || AMPgsqlDumpUtil.getInstance().isMigrationCompleted();
            if(startTime != 0 && doArchMOData)
              {
        	//calculating hourly archiving
        	while((endTime-startTime)>HOUR)
        	  {
        	    // Each step ends at ArchiverUtil.nearestHour(startTime), and the next step starts
        	    // from there. This continues until at most one hour is left, which the two calls
        	    // after the loop cover.
        	    long tempEndTime  = ArchiverUtil.nearestHour(startTime);
        	    archiveAvailabilityAndHealthData(startTime, tempEndTime);
        	    archiveAndStoreErrorData(startTime, tempEndTime);
        	    startTime = tempEndTime;
        	  }
        	archiveAvailabilityAndHealthData(startTime, endTime);   
        	archiveAndStoreErrorData(startTime, endTime);
	      }//End of if
	     else 
	      {
        	 AMLog.debug("No data to archive in AM_ManagedObjectData");	
	      }//End of if
        
	     ResultSet set =null;
             try{
		closeResultSet(set);
              // Both lists are rebuilt on every run, so enabling or disabling archiving for an
              // attribute takes effect at the next hourly pass.
              getValuesForAcheving = getAllDetailsForArcheving();
	      config = getConfigRows();
	      int size = config.size();

          // Instance table names whose rows are archived one table at a time for APM Insight
          // attributes.
          List<String> tableNameForInsight = APMInsightReportsUtil.getInsightCurrentTableForReports();

          // Attributes of configurable monitors whose data tables can change over time. Their
          // column names are quoted with a special character in the generated SQL.
          ArrayList confAttList = ConfMonitorConfiguration.getInstance().getAttListInDataTables();

	      for(int i=0; i < size; i++)
		{
		    String tableName = "";
		  String attributeColumnName = "";
                  String attributeID ="";
                  String resourceColumnName = ""; 
                  String archiveDataTableName = "";
                  boolean isConfMonitorsMidNightArchiving = false;
                  boolean isSecondaryMOTable = false;
                  
		  try
		   {
		    Properties props = (Properties)config.get(i);
	   	    tableName = props.getProperty("tableName");
		   attributeID = props.getProperty("attributeID");
		 
           try{
		      // At the midnight run, a configurable monitor attribute may have been stored in
		      // another data table during the previous hour. That table is looked up so the last
		      // hour of the day is archived from where its rows actually are.
		      if(confAttList.contains(attributeID) && ArchiverUtil.isMidnightArchiving() ) 
		      {  // curr Time : 00.00.50 , zerothHour : 00.00.00
		        long currentTime  = System.currentTimeMillis();
                long zerothHour = ArchiverUtil.roundOffBackWard(currentTime);
                // The lookup range is the hour just ended. For example, with zerothHour at
                // 00:00:00, the range is 23:00:00 of the previous day up to 23:59:59.
                long eleventhHour = zerothHour - (60*60*1000);
                // Subtracting one second keeps the upper bound inside the previous hour rather
                // than on the new hour's boundary.
                zerothHour = zerothHour - 1000L; // milleSec
                String dataTableNameForgivenTime = ConfMonitorUtil.getInstance().getDataTableForGivenID(attributeID, eleventhHour, zerothHour);
		        // The table is switched only when the lookup returns a non-blank name that differs
		        // from the configured one.
		        if( (dataTableNameForgivenTime != null) && (!dataTableNameForgivenTime.trim().equals("")) && (!dataTableNameForgivenTime.equalsIgnoreCase(tableName) )  ) {
                    tableName = dataTableNameForgivenTime;                    
                  }
		        isConfMonitorsMidNightArchiving = true;
                     }
                   }catch( Exception e){ e.printStackTrace();  }
		  attributeColumnName = props.getProperty("attributeColumnName");
		  resourceColumnName = props.getProperty("resourceColumnName");
		  archiveDataTableName = props.getProperty("archiveDataTable");
                  // The fifth key part, "true" or "false", comes from the SECONDARY_MO_TABLE
                  // column. It selects AM_Secondary_ManagedObject for the join.
                  if(props.containsKey("isSecondMOTable"))
                  {
                	  isSecondaryMOTable = Boolean.parseBoolean(props.getProperty("isSecondMOTable"));
                  }
		  
		  long sttime = System.currentTimeMillis();
		  // The same four-part key that archiveDataFromGivenConfig writes as its watermark, so the
		  // start read here matches the end stored there. It uses the midnight-adjusted table name
		  // if one was chosen above.
		  String keyCreation = tableName+"#"+archiveDataTableName+"#"+attributeColumnName+"#"+resourceColumnName;

         long[] timestamp = null;

          // Script tables and AM_CAM_DC_ATTRIBUTES rows are not archived generically; they only
          // reach the REST API branch at the bottom.
          if(!props.getProperty("tableName").equals("AM_Script_Numeric_Data") && !props.getProperty("tableName").equals("AM_SCRIPT_TABULAR_NUMERIC_DATA") && !props.getProperty("tableName").equals("AM_CAM_DC_ATTRIBUTES"))
          {
              // For tables with APM Insight report support, every matching instance table is
              // archived separately, with its own window and watermark key.
              if(APMInsightReportsUtil.reportSupportedTables != null && APMInsightReportsUtil.reportSupportedTables.contains(tableName))
              {
                  // Transactional attributes of secondary MO tables are matched against any
                  // transaction raw-table prefix instead of the configured table name.
                  boolean isTransactionAttr = isSecondaryMOTable
                          && APMInsightReportsUtil.transactionRawTables != null
                          && APMInsightReportsUtil.transactionRawTables.contains(tableName)
                          && APMInsightReportsUtil.containsTransactionalAttribute(attributeID);

                  for (String tempTablename : tableNameForInsight)
                  {
                	  String instanceTableName = AMSecurityUtil.matchTableNamePattern(tempTablename);
                	  try {
                          boolean tableMatches = isTransactionAttr
                                  ? (APMInsightReportsUtil.transactionRawTables != null && APMInsightReportsUtil.transactionRawTables.stream()
                                        .anyMatch(prefix -> instanceTableName.startsWith(prefix)))
                                  : (instanceTableName.startsWith(tableName));

                          if (tableMatches)
                          {
                              // The watermark key is built from the instance table. It then passes
                              // through buildDerivedArchivedTimeKey with the full attribute list,
                              // which is the same derivation archiveDataFromGivenConfig uses when
                              // it stores derived-attribute watermarks.
                              String insightBaseKey = instanceTableName+"#"+archiveDataTableName+"#"+attributeColumnName+"#"+resourceColumnName;
                              String insightkeyCreation = APMInsightReportsUtil.buildDerivedArchivedTimeKey(insightBaseKey, attributeID);

                              // Runs before getTimeStamps, so a key seen for the first time starts
                              // from a predecessor's watermark instead of from the oldest raw row.
                              adoptPredecessorArchivedTime(insightkeyCreation, insightBaseKey, attributeID);

                              // "APMINSIGHT" makes the cache key table#key and takes the start
                              // only from the stored watermark, with no fallback query on the
                              // archive table.
                              timestamp =  getTimeStamps(instanceTableName, "APMINSIGHT", insightkeyCreation);
                              startTime = timestamp[0];
                              endTime = timestamp[1];

                              if (startTime != 0)
                              {
                                  archiveDataFromGivenConfig(instanceTableName, attributeID, attributeColumnName, resourceColumnName, startTime, endTime, archiveDataTableName, isSecondaryMOTable);
                              }
                              else
                              {
                                  AMLog.debug("DataArchiver :: No Data for APMInsight attributes :: Table name :: " + instanceTableName + " :: Attribute Name :: " + attributeColumnName);
                              }
                          }
                	  }catch(Exception ex) {
                		  AMLog.debug("DataArchiver :: Error while archiving APMInsight attributes :: Table name :: " + instanceTableName + " :: Attribute Name :: " + attributeColumnName + " :: Error Message :: "+ ex.getMessage());
                          ex.printStackTrace();
                	  }
                  }
              }
              else
              {
            	  // The attribute argument is the comma-separated id list. It is used by the
            	  // fallback query on the archive table when no watermark is stored.
            	  timestamp =  getTimeStamps(tableName,props.getProperty("attributeID"),keyCreation);
                  startTime = timestamp[0];
                  endTime = timestamp[1];
                  AMLog.debug("startTime===>"+startTime);
                  AMLog.debug("endTime===>"+endTime);
                
          // Lower-cased because getAllOracleDataTables holds lower-case names.
          String lowertablename = tableName.toLowerCase();
		  if(startTime != 0)
		   {
		     ArrayList allOracleTables = getAllOracleDataTables();
		    
		     // The Oracle tables identify resources by RESOURCENAME rather than by id, so they
		     // need their own join.
		     if(allOracleTables.contains(lowertablename))
		      {			  
		       archiveOracleData(tableName,attributeID,attributeColumnName,resourceColumnName,startTime,endTime,archiveDataTableName);			  
			   long ettime1 = System.currentTimeMillis() - sttime;
			   AMLog.debug("The Archiving Time taken for the table =====>"+archiveDataTableName+" is===>"+ettime1);
           }//End of if
		     else 
                       {
                        // At midnight, an empty window (start equal to end) is stretched to the
                        // current time rounded down, so the day's last hour is still archived from
                        // the switched table.
                        if(isConfMonitorsMidNightArchiving  && startTime == endTime  )
                          {
                           AMLog.debug("AMDataArchiver Midnight Archiving startTime ::" + new Date(startTime) + "::Endtime::" + new Date(endTime));
                           endTime = ArchiverUtil.roundOffBackWard(System.currentTimeMillis());
                           AMLog.debug("AMDataArchiver Midnight Archiving startTime ::" + new Date(startTime) + "::Endtime::" + new Date(endTime));
                          } 
                        // Only the two response-time archive tables and AM_ManagedObjectData wait
                        // for the PostgreSQL migration; every other table is archived regardless.
                        boolean doArchRespData = ("AM_ResponseTime_MinMaxAvgData".equalsIgnoreCase(archiveDataTableName) || "AM_WEBSERVICES_RESPONSETIME_MinMaxAvgData".equalsIgnoreCase(archiveDataTableName) || "AM_ManagedObjectData".equalsIgnoreCase(tableName)) ? doArchMOData : true;
                        if(doArchRespData) {
                        archiveDataFromGivenConfig(tableName, attributeID, attributeColumnName, resourceColumnName, startTime, endTime, archiveDataTableName,isSecondaryMOTable);
                        }
                        long ettime = System.currentTimeMillis() - sttime;
                        AMLog.debug("The Archiving Time taken for the table =====>"+archiveDataTableName+" is===>"+ettime);
	           }
		   }//End of if
		  else
		   {
			 AMLog.debug("DataArchiver : No Data in table "+tableName+" attribute "+attributeID+" column "+attributeColumnName+" resColumn "+resourceColumnName);
		   }//End of else
              }//End of if
          }
          else
          {
        	  // The REST API custom attributes have their own named queries. Their window is read
        	  // from the data table recorded for attribute 68505, or 68519 for sequences.
        	  boolean restAPITable = archiveDataTableName.equals("AM_RestAPI_MinMaxAvgData");
        	  boolean restAPISequenceTable = archiveDataTableName.equals("AM_RESTAPISummary_MinMaxAvgData");
        	  if(restAPITable || restAPISequenceTable)
        	  {
        		  String tempTableName = tableName;
        		  ResultSet rs = null;
        		  try
        		  {
        			  // If several rows come back, the last one read decides the table used for
        			  // the window.
        			  String confTableQuery = "select DATATABLE from AM_ATTRIBUTES_EXT where ATTRIBUTEID=68505";
        			  if(restAPISequenceTable)
        			  {
        				  confTableQuery = "select DATATABLE from AM_ATTRIBUTES_EXT where ATTRIBUTEID=68519";
        			  }
        			  rs = AMConnectionPool.executeQueryStmt(confTableQuery);
        			  while(rs.next())
        			  {
        				  tempTableName = rs.getString(1);
        			  }
        		  }
        		  catch(Exception e)
        		  {
        			  e.printStackTrace();
        		  }
        		  finally
        		  {
        			  AMConnectionPool.closeResultSet(rs);
        		  }
        		  timestamp =  getTimeStamps(tempTableName,props.getProperty("attributeID"),keyCreation);
                  startTime = timestamp[0];
                  endTime = timestamp[1];
                  if(startTime != 0)
    			  {
                	  if(restAPITable)
                	  {
                		  archiveRestAPICustomData(startTime,endTime);
                	  }
                	  else
                	  {
                		  archiveRestAPISequenceCustomData(startTime,endTime);
                	  }
    			  }
                  else
                  {
              		AMLog.debug("DataArchiver : No Data for custom attributes in REST API Monitoring");
              	  }
        	  }
          }
          
		  }//End of try
		  catch(Exception exp)
		  {
			// A failure for one config row is logged, and the loop continues with the next row.
			AMLog.fatal("DataArchiver : Error Occured : Cannot archive data from Table "+tableName+" attribute "+attributeID+" column "+attributeColumnName+" resColumn "+resourceColumnName,exp);
			exp.printStackTrace();
		  }//End of catch
		}//End of for

	     }//End of try
	     catch(Exception exp)
	     {
		AMLog.fatal("DataArchiver : Exception in AMDataArchiverImpl.",exp);
	     }//End of catch

         // These sources run after the config loop, each with its own fixed watermark name.
         if(!EnterpriseUtil.isAdminServer()){
        timestamps =  getTimeStamps("AM_WSM_OperationData","WSM",null);
		startTime = timestamps[0];
		endTime  = timestamps[1];
		if(startTime != 0)
		  {
		    archiveWSMData(startTime, endTime);
		  }//End of if
		else 
		  {
		        AMLog.debug("DataArchiver : No Data in AM_WSM_OperationData");
		  }//End of if 

        timestamps =  getTimeStamps("AM_CAM_NUMERIC_DATA","CAM",null);
		startTime = timestamps[0];
		endTime  = timestamps[1];
		if(startTime != 0)
		  {
		    archiveCAMData(startTime, endTime);
		  }//End of if
		else 
		  {
	                AMLog.debug("DataArchiver : No Data in AM_CAM_NUMERIC_DATA");
		  }//End of if 

        timestamps =  getTimeStamps("AM_CAM_COLUMNAR_DATA","WMI",null);
		startTime = timestamps[0];
		endTime  = timestamps[1];
		if(startTime != 0)
		  {
		    archiveWMIData(startTime, endTime);
		  }//End of if
		else 
		  {
		        AMLog.debug("DataArchiver : No Data in AM_CAM_COLUMNAR_DATA");
		  }//End of if 

         timestamps =  getTimeStamps("AM_HOST_PROCESS_CPUMEM","PROCESS",null);
         startTime = timestamps[0];
         endTime  = timestamps[1];
	    if(startTime != 0)
	          {
                try{
                   // Each of the three inserts stamps its rows with endTime. It counts only
                   // processes listed in AM_HOST_PROCESS_ENABLEREPORTS, with DCTIME BETWEEN both
                   // window bounds inclusive.
                   executeQuery("insert into AM_PROCESS_CPUDETAILS_MinMaxAvgData select "+endTime+",AM_ManagedObject.RESOURCEID,1,AM_ATTRIBUTES.ATTRIBUTEID,min(PCPU),max(PCPU),sum(PCPU),count(PCPU) from AM_HOST_PROCESS_CPUMEM,AM_ManagedObject,AM_ATTRIBUTES,AM_HOST_PROCESS_ENABLEREPORTS where AM_ATTRIBUTES.RESOURCETYPE='Process' and AM_ATTRIBUTES.ATTRIBUTE='CPU Usage' and AM_ManagedObject.RESOURCEID in(AM_HOST_PROCESS_ENABLEREPORTS.RESOURCEID) and AM_HOST_PROCESS_CPUMEM.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_HOST_PROCESS_CPUMEM.DCTIME between "+startTime+"  and "+endTime+" group by AM_ManagedObject.RESOURCEID,AM_ATTRIBUTES.ATTRIBUTEID");
                   executeQuery("insert into AM_PROCESS_MEMORYDETAILS_MinMaxAvgData select "+endTime+",AM_ManagedObject.RESOURCEID,1,AM_ATTRIBUTES.ATTRIBUTEID,min(PMEM),max(PMEM),sum(PMEM),count(PMEM) from AM_HOST_PROCESS_CPUMEM,AM_ManagedObject,AM_ATTRIBUTES,AM_HOST_PROCESS_ENABLEREPORTS where AM_ATTRIBUTES.RESOURCETYPE='Process' and AM_ATTRIBUTES.ATTRIBUTE='Memory Usage' and AM_ManagedObject.RESOURCEID in(AM_HOST_PROCESS_ENABLEREPORTS.RESOURCEID) and AM_HOST_PROCESS_CPUMEM.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_HOST_PROCESS_CPUMEM.DCTIME between "+startTime+"  and "+endTime+" group by AM_ManagedObject.RESOURCEID,AM_ATTRIBUTES.ATTRIBUTEID");
		   executeQuery("insert into AM_PROCESS_HANDLESDETAILS_MinMaxAvgData select "+endTime+",AM_ManagedObject.RESOURCEID,1,AM_ATTRIBUTES.ATTRIBUTEID,min(PHANDLES),max(PHANDLES),sum(PHANDLES),count(PHANDLES) from AM_HOST_PROCESS_CPUMEM,AM_ManagedObject,AM_ATTRIBUTES,AM_HOST_PROCESS_ENABLEREPORTS where AM_ATTRIBUTES.RESOURCETYPE='Process' and AM_ATTRIBUTES.ATTRIBUTE='Handles' and AM_ManagedObject.RESOURCEID in(AM_HOST_PROCESS_ENABLEREPORTS.RESOURCEID) and AM_HOST_PROCESS_CPUMEM.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_HOST_PROCESS_CPUMEM.DCTIME between "+startTime+"  and "+endTime+" group by AM_ManagedObject.RESOURCEID,AM_ATTRIBUTES.ATTRIBUTEID");
                   // Written only after all three inserts, inside the same try. The trailing space
                   // is removed by insertLastArchivedTime before parsing.
                   insertLastArchivedTime("PROCESS",endTime+" ");
                  }catch(Exception e){ e.printStackTrace();}
		   }//End of if
		 else 
		   {
			  AMLog.debug("DataArchiver : No Data in AM_HOST_PROCESS_CPUMEM TABLE"); 
		   }//End of if 

         timestamps =  getTimeStamps("AM_WLS_ThreadData","WLSTHREAD",null);
		startTime = timestamps[0];
		endTime  = timestamps[1];
		if(startTime != 0)
		  {
		    archiveWLSThreadData(startTime, endTime);
		  }//End of if
		else 
		  {
		        AMLog.debug("DataArchiver : No Data in AM_WLS_ThreadData");
		  }//End of if 
	
         }////End of if !adminserver

		 try{
	     // Runs after archiving so that availability corrections see the new history rows.
	     AMDataCorrectionUtil.correctAllResourcesForAvailability();
		}catch(Exception exp){
		AMLog.fatal("DataArchiver : Exception in event table archiving ",exp);
		}
		 try{
		AMLog.debug("FAULT: ArrayList in which we have printed the resourceids which is need to be updated in AM_MO_DOWNTIMEDATA table that is "+"these are the resources currently DOWN====> "+Constants.availabiltyresourceids);
		}
		catch(Exception ee)
		{
		  ee.printStackTrace();
		}
		try{

		// Moves lastArchivedTime to the newest Event TTIME; shutDown persists it.
		calculateLastArchivedTime();
		}
                catch(Exception exp){
			AMLog.fatal("DataArchiver : Exception in event table archiving while calculating LastArchivedTime  ",exp);
			}

		InventoryDetailsLoader.loadData();
	}//End of method
	
	/**
	 * Archives the process CPU, memory and handles attributes that have archiving enabled.
	*/
	private void archiveProcessAttributes() {
	        String query = "SELECT ATTRIBUTEID FROM AM_ATTRIBUTES_EXT WHERE ATTRIBUTEID IN (717, 718, 719, 723) AND ISARCHIVEING=1";
		ResultSet rs = null;
		List<Long> attributeList = new ArrayList<Long>();
                boolean fetchCPUMemRawTable = false;
                try {
                    rs = AMConnectionPool.executeQueryStmt(query);
                    while(rs.next()) {
                        Long attributeId = rs.getLong("ATTRIBUTEID");
                        // Only CPU (718) and memory (719) trigger the raw-table read. Handles
                        // (723) is therefore archived only when one of those two is enabled as
                        // well.
                        if((attributeId == 718) || (attributeId == 719)) {
                              fetchCPUMemRawTable = true;
                        }
			attributeList.add(attributeId);
                    }//End of while
	    }//End of try
            catch(Exception e)
	    {
	      e.printStackTrace();
	      AMLog.debug("AMServicePackFixes14 :: Error occured getting the process attribute archiving details , Message ="+e.getMessage());
	    }
	    finally {
		    AMConnectionPool.closeResultSet(rs);
	    }
                if(fetchCPUMemRawTable) {
	        long timestamps[] =  getTimeStamps("AM_HOST_PROCESS_CPUMEM","PROCESS",null);
                long startTime = timestamps[0];
                long endTime  = timestamps[1];

                   // contains(718L) works because the list holds Long values and Long equality
                   // compares by value.
                   if(startTime != 0 && attributeList.contains(718L)) {
                       executeQuery("insert into AM_PROCESS_CPUDETAILS_MinMaxAvgData select "+endTime+",AM_ManagedObject.RESOURCEID,1,AM_ATTRIBUTES.ATTRIBUTEID,min(PCPU),max(PCPU),sum(PCPU),count(PCPU) from AM_HOST_PROCESS_CPUMEM,AM_ManagedObject,AM_ATTRIBUTES,AM_HOST_PROCESS_ENABLEREPORTS where AM_ATTRIBUTES.RESOURCETYPE='Process' and AM_ATTRIBUTES.ATTRIBUTE='CPU Usage' and AM_ManagedObject.RESOURCEID in(AM_HOST_PROCESS_ENABLEREPORTS.RESOURCEID) and AM_HOST_PROCESS_CPUMEM.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_HOST_PROCESS_CPUMEM.DCTIME between "+startTime+"  and "+endTime+" group by AM_ManagedObject.RESOURCEID,AM_ATTRIBUTES.ATTRIBUTEID");
                   }
                  
                   if(startTime != 0 && attributeList.contains(719L)) {
                       executeQuery("insert into AM_PROCESS_MEMORYDETAILS_MinMaxAvgData select "+endTime+",AM_ManagedObject.RESOURCEID,1,AM_ATTRIBUTES.ATTRIBUTEID,min(PMEM),max(PMEM),sum(PMEM),count(PMEM) from AM_HOST_PROCESS_CPUMEM,AM_ManagedObject,AM_ATTRIBUTES,AM_HOST_PROCESS_ENABLEREPORTS where AM_ATTRIBUTES.RESOURCETYPE='Process' and AM_ATTRIBUTES.ATTRIBUTE='Memory Usage' and AM_ManagedObject.RESOURCEID in(AM_HOST_PROCESS_ENABLEREPORTS.RESOURCEID) and AM_HOST_PROCESS_CPUMEM.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_HOST_PROCESS_CPUMEM.DCTIME between "+startTime+"  and "+endTime+" group by AM_ManagedObject.RESOURCEID,AM_ATTRIBUTES.ATTRIBUTEID");
                   }
                   if(startTime != 0 && attributeList.contains(723L)) {
		       executeQuery("insert into AM_PROCESS_HANDLESDETAILS_MinMaxAvgData select "+endTime+",AM_ManagedObject.RESOURCEID,1,AM_ATTRIBUTES.ATTRIBUTEID,min(PHANDLES),max(PHANDLES),sum(PHANDLES),count(PHANDLES) from AM_HOST_PROCESS_CPUMEM,AM_ManagedObject,AM_ATTRIBUTES,AM_HOST_PROCESS_ENABLEREPORTS where AM_ATTRIBUTES.RESOURCETYPE='Process' and AM_ATTRIBUTES.ATTRIBUTE='Handles' and AM_ManagedObject.RESOURCEID in(AM_HOST_PROCESS_ENABLEREPORTS.RESOURCEID) and AM_HOST_PROCESS_CPUMEM.RESOURCEID=AM_ManagedObject.RESOURCEID and AM_HOST_PROCESS_CPUMEM.DCTIME between "+startTime+"  and "+endTime+" group by AM_ManagedObject.RESOURCEID,AM_ATTRIBUTES.ATTRIBUTEID");
                   }
                   // The PROCESS watermark is written whenever the raw table was read, whichever
                   // of the three inserts actually ran.
                   insertLastArchivedTime("PROCESS",endTime+" ");
                }//End of if
                else 
		        {
                    AMLog.debug("DataArchiver : No Data in AM_HOST_PROCESS_CPUMEM TABLE");
                }	//End of else
        }
       
        /**
	 * @param rawTableName to get the type
	 * @param attributeid to find the appropriate type.
	 *
	*/
        private static String getTypefromAttribute(String rawTableName,String attributeid){
            // A non-numeric id throws NumberFormatException here. In getTimeStamps that exception
            // is caught, and the window stays {0,0}.
            return getTypefromAttribute(rawTableName,Long.parseLong(attributeid));
        }
        private static String getTypefromAttribute(String rawTableName,long attributeid)
        {
           AMConnectionPool.getInstance()   ;
           ResultSet rs  = null;
           try
               {
	           // Looks the attribute up in AM_ATTRIBUTES first; if it is not found there, it
	           // resolves the type through the custom data-collection group and its script.
	           String qry = "select RESOURCETYPE from AM_ATTRIBUTES where ATTRIBUTEID="+attributeid;
                        rs = AMConnectionPool.executeQueryStmt(qry);
	           if( rs.next())
	             {
		        String toreturn =   rs .getString(1);
		        return toreturn;
		     }
	           qry = "select RESOURCETYPE from AM_CAM_DC_ATTRIBUTES,AM_SCRIPT_TABLES,AM_ManagedResourceType WHERE AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID="+attributeid+" AND GROUPID=TABLEID AND SCRIPTID=RESOURCETYPEID";
	        // Closes the first result set before reusing the variable for the second query.
	        AMConnectionPool.closeResultSet(rs);//No I18N
                    rs = AMConnectionPool.executeQueryStmt(qry);
	     	 if( rs.next())
	             {
		        String toreturn =   rs .getString(1);
		        return toreturn;
		     }
	           // The literal "Script Montior" is the fallback type whenever neither lookup finds a
	           // row.
	           return "Script Montior";
	        }	
	       	catch(Exception exc)
	        {
		    exc.printStackTrace(); 
	        }
	     	finally
	     	 {
		  AMConnectionPool.closeResultSet(rs);
	     	 }
	     	    
		return "Script Montior";
        }


    /**
     * Seeds a new watermark key from the first predecessor key that has a positive watermark. It
     * does nothing if the new key already has a watermark or none of the predecessors has one.
     */
    private void adoptPredecessorArchivedTime(final String newKey,
            final String baseKey,
            final String attributeID)
        {
        try
            {
            if(newKey != null && getMaximumArchivedTime(newKey) <= 0L)
                {
                for(final String predecessor : APMInsightReportsUtil.predecessorArchivedTimeKeys(baseKey, attributeID))
                    {
                    // The candidates may include the new key itself, which has no watermark yet at
                    // this point.
                    if(predecessor.equals(newKey))
                        {
                        continue;
                        }
                    final long inherited = getMaximumArchivedTime(predecessor);
                    if(inherited > 0)
                        {
                        insertLastArchivedTime(newKey, String.valueOf(inherited));
                        AMLog.info("APM Insight archival: batch [" + attributeID + "] carried its watermark from ["
                                + predecessor + "] to [" + newKey + "]; without this the batch would re-archive its history.");
                        return;
                        }
                    }
                }
            }
        catch(final Exception e)
            {
            // Failures are logged only at debug level, and the key then keeps no watermark.
            AMLog.debug("APM Insight archival: could not carry a previous watermark onto " + newKey + " : " + e.getMessage());
            }
        }

	
	/**
	 * Window for a per-type script table, with its start taken from the type's ResponseTime
	 * archive table. It returns {0,0} when the raw table is empty or the lookups fail.
	 */
	private final long[] getTimeStamps(String rawTableName, String attribute, String Tablekeys, String attributeid)
	{
		long toReturn[] =new long[2];
	    AMConnectionPool.getInstance();
		toReturn[0] =0L; 
		toReturn[1] =0L;
		ResultSet set = null;
		String query ="";
		query="select min(COLLECTIONTIME) as mintime,max(COLLECTIONTIME) as maxtime from "+rawTableName;
		long dataTableMinTime = 0L;
		long dataTableMaxTime = 0L;
		try
         {
            set = AMConnectionPool.executeQueryStmt(query);
            if(set.next())
             {
                dataTableMinTime = set.getLong("mintime");
                dataTableMaxTime = set.getLong("maxtime");     
                AMLog.debug("Calling script specific for rawTableName--->"+rawTableName);
                AMLog.debug("DataArchiver : RawTableMinTime : "+new Date(dataTableMinTime)+" RawTableMaxTime :"+new Date(dataTableMaxTime)+" for table "+rawTableName+" attribute "+attribute);
                closeResultSet(set);   
             }
	    if(dataTableMaxTime > 0)
             {
                // Resolves attribute → monitor type → type properties → ResponseTime attribute id
                // → the archive table configured for that id.
                String montiorType = getTypefromAttribute(rawTableName,attributeid);
                Properties p = Constants.getAttributeProps(montiorType);
		String responsetimeid = p.getProperty("ResponseTime");
		// Used when AM_ATTRIBUTES_EXT has no row for the ResponseTime id.
		String arc_table = "AM_ResponseTime_MinMaxAvgData";
		String qry = "select ARCHIVEDDATA_TABLENAME from AM_ATTRIBUTES_EXT where attributeid="+AMSecurityUtil.parseLongtoStr(responsetimeid);
		ResultSet rs = null;
                try
                {
		rs = AMConnectionPool.executeQueryStmt(qry);
		  if (rs.next())
		     arc_table = rs.getString("ARCHIVEDDATA_TABLENAME");
		}
		catch(Exception exc)
		{
		  exc.printStackTrace();
		}
		finally
		{
		 closeResultSet(rs);
                }
		arc_table = AMSecurityUtil.matchTableNamePattern(arc_table);
                if(arc_table != null){
		// The watermark is the newest ARCHIVEDTIME of the attribute passed in, not of the
		// ResponseTime id used to find the table.
		set = AMConnectionPool.executeQueryStmt("select max(ARCHIVEDTIME) as ARCHIVEDTIME from "+arc_table+" where attributeid="+AMSecurityUtil.parseLong(attributeid));
				if(set.next()){
				  long LastArchivedTime = set.getLong("ARCHIVEDTIME");
				if(LastArchivedTime > 0L)
                           {
                                 toReturn[0] = LastArchivedTime;
                       			 toReturn[1] = ArchiverUtil.roundOffBackWard(dataTableMaxTime);
                       	        // If nothing new has reached a full rounded boundary, the end
                       	        // moves to the next boundary so the partial period is archived
                       	        // rather than skipped.
                       	        if(toReturn[0] ==  toReturn[1])
                       	        {
                                 toReturn[1] = ArchiverUtil.roundOffForWard(dataTableMaxTime);
                               }
                           }
				else
                                 {
				// Starting one millisecond before the oldest row lets the archive queries' strict
				// "> start" bound include that row.
				toReturn[0] = dataTableMinTime - 1;
				toReturn[1] = ArchiverUtil.roundOffBackWard(dataTableMaxTime);
                                 }
				}
							
			}
		 }
		}
		catch(	Exception exc)
		{
		  exc.printStackTrace();
		}
		finally
		{
					  closeResultSet(set);
		}
		AMLog.debug("DataArchiver : getTimeStamps1 : toReturn[0]===>"+toReturn[0]);
		AMLog.debug("DataArchiver : getTimeStamps1 : toReturn[1]===>"+toReturn[1]);
		return toReturn;
}

	
	/**
	 * @param rawTableName to get min time and max time
	 * @param attribute attribute list
	 * 
	*/
	private final long[] getTimeStamps(String rawTableName, String attribute, String Tablekeys)
	{
        long toReturn[] =new long[2];
        toReturn[0] =0L; 
        toReturn[1] =0L;
        ResultSet set = null;
        String query ="";
        // A name that fails validation gives {0,0}, which is not cached, and no query runs.
        rawTableName = AMSecurityUtil.matchTableNamePattern(rawTableName);
        if(rawTableName != null)
        {
        	String cacheKey = rawTableName;
        	if("APMINSIGHT".equals(attribute)) {
        		cacheKey = rawTableName + "#" + Tablekeys;
        	}
        	// A cache hit returns the same array instance that was cached, so callers must not
        	// modify it.
        	if((minMaxTime != null) && minMaxTime.containsKey(cacheKey))
        	{
        		return (minMaxTime.get(cacheKey));
        	}
        
        // On the admin server, only resources below EnterpriseUtil.RANGE count towards the raw
        // range.
        if(EnterpriseUtil.isAdminServer() && rawTableName.equals("AM_ManagedObjectData"))
         {
          query="select min(COLLECTIONTIME) as mintime,max(COLLECTIONTIME) as maxtime from "+rawTableName+" where RESID <"+EnterpriseUtil.RANGE;//No I18N
         }//No I18N
        else if("AM_HOST_PROCESS_CPUMEM".equalsIgnoreCase(rawTableName) || "AM_HOST_PROCESS_INSTANCE".equalsIgnoreCase(rawTableName))
         {
                 query="select min(DCTIME) as mintime,max(DCTIME) as maxtime from "+rawTableName;//No  I18N
         }
                else{
                 query="select min(COLLECTIONTIME) as mintime,max(COLLECTIONTIME) as maxtime from "+rawTableName;//No  I18N
                }
		AMConnectionPool.getInstance();
		long dataTableMinTime = 0L;
		long dataTableMaxTime = 0L;
		long LastArchivedTime = 0L;
		try
	    {
	    	set = AMConnectionPool.executeQueryStmt(query);
	    	if(set.next())
	    	{
	    		dataTableMinTime = set.getLong("mintime");//No I18N
	    		dataTableMaxTime = set.getLong("maxtime");//No I18N     
	    		AMLog.debug("DataArchiver : RawTableMinTime : "+new Date(dataTableMinTime)+" RawTableMaxTime :"+new Date(dataTableMaxTime)+" for table "+rawTableName+" attribute "+attribute);//No  I18N
	    	}
	    	// An empty raw table leaves the window at {0,0}, and callers treat a start of 0 as
	    	// "nothing to archive".
	    	if(dataTableMaxTime > 0)
	    	{
	    		closeResultSet(set);
	    		set=null;
	    		if(attribute == null)
	    		{
	    			if(!EnterpriseUtil.isAdminServer()){
	    				set= AMConnectionPool.executeQueryStmt("select max(ARCHIVEDTIME) as ARCHIVEDTIME from AM_ManagedObjectHistoryData");//No I18N
	    			}      
	    			else
	    			{
	    				set= AMConnectionPool.executeQueryStmt("select max(ARCHIVEDTIME) as ARCHIVEDTIME from AM_ManagedObjectHistoryData where RESID<"+EnterpriseUtil.RANGE);//No I18N
	    			}    
	    		}
	    		else if(attribute.equals("CAM"))//No I18N
	    		{
	    			if(!EnterpriseUtil.isAdminServer())
	    			{
	    				LastArchivedTime = getMaximumArchivedTime("CAM");//No I18N
	    				if(LastArchivedTime == 0)
	    				{
	    					set= AMConnectionPool.executeQueryStmt("select max(ARCHIVEDTIME) as ARCHIVEDTIME from AM_RESPONSETIME_MinMaxAvgData where attributeid in (1862,1752)");//No I18N
	    				}
	    			}
	    		}
	    		else if(attribute.equals("SCRIPT") || attribute.equals("SCRIPT_ROW") || attribute.equals("QM_ROW"))//No I18N
	    		{
	    			if(!EnterpriseUtil.isAdminServer())
	    			{
	    				LastArchivedTime = 0L;
	    				if(LastArchivedTime == 0)
	    				{
	    					set= AMConnectionPool.executeQueryStmt("select max(ARCHIVEDTIME) as ARCHIVEDTIME from AM_RESPONSETIME_MinMaxAvgData where attributeid=2202");//No I18N
		    				
	    					// max() without GROUP BY always yields a row, so this branch is the
	    					// usual path. Re-running the query gives a fresh cursor for the read
	    					// at the end of the method.
	    					if (set.next()) 
	    					{
    					        AMConnectionPool.closeResultSet(set);
	    						set= AMConnectionPool.executeQueryStmt("select max(ARCHIVEDTIME) as ARCHIVEDTIME from AM_RESPONSETIME_MinMaxAvgData where attributeid=2202");//No I18N
	    					} else {
    					        // Only the first custom monitor type returned by the enumeration
    					        // supplies the ResponseTime id.
    					        Hashtable ht = Constants.getCustomMonitors();
                                Enumeration en = ht.keys();
                                if ( en.hasMoreElements()) {
	    						    String type = (String)en.nextElement();
	                                Properties p = (Properties) ht.get(type);
	                                if (p != null) {
                                        String rstime_id = p.getProperty("ResponseTime");
	                    				AMConnectionPool.closeResultSet(set);
                                        set= AMConnectionPool.executeQueryStmt("select max(ARCHIVEDTIME) as ARCHIVEDTIME from AM_RESPONSETIME_MinMaxAvgData where attributeid="+AMSecurityUtil.parseLongtoStr(rstime_id));//No I18N
	                                } 
	    					    } 
	    				    } 
	    			    }
	    			}
	    		}	    		
	    		else if(attribute.equals("WMI"))//No I18N
	    		{
	    			if(!EnterpriseUtil.isAdminServer())
	    			{
	    				LastArchivedTime = getMaximumArchivedTime("WMI");//No I18N
	    				if(LastArchivedTime == 0)
	    				{
	    					set= AMConnectionPool.executeQueryStmt("select max(ARCHIVEDTIME) as ARCHIVEDTIME from AM_MinMaxAvgData,AM_ARCHIVERCONFIG_EXTN where AM_MinMaxAvgData.ATTRIBUTEID=AM_ARCHIVERCONFIG_EXTN.ATTRIBUTEID ");//No I18N			      

	    				}
	    			}
	    		}
	    		else if(attribute.equals("EXCHANGE"))//No I18N
	    		{
	    			if(!EnterpriseUtil.isAdminServer())
	    			{
	    				LastArchivedTime = getMaximumArchivedTime("EXCHANGE");//No I18N
	    				if(LastArchivedTime == 0)
	    				{
	    					set= AMConnectionPool.executeQueryStmt("select max(ARCHIVEDTIME) as ARCHIVEDTIME from AM_EXCHANGESTATS_MinMaxAvgData where ATTRIBUTEID in (3203,3204,3254,3255,3212,3253,3230,3232)");//No I18N
	    				}
	    			}
	    		}
	    		else if(attribute.equals("WLSTHREAD"))//No I18N
	    		{
	    			if(!EnterpriseUtil.isAdminServer())
	    			{
	    				LastArchivedTime = getMaximumArchivedTime("WLSTHREAD");//No I18N
	    				if(LastArchivedTime == 0)
	    				{
	    					set= AMConnectionPool.executeQueryStmt("select max(ARCHIVEDTIME) as ARCHIVEDTIME from AM_THREAD_MinMaxAvgData where ATTRIBUTEID in (235)");//No I18N
	    				}
	    			}
	    		}
                else if(attribute.equals("PROCESS"))//No I18N
                {
                        // Unlike the branches above, PROCESS and WSM are evaluated on the admin
                        // server as well.
                        LastArchivedTime = getMaximumArchivedTime("PROCESS");//No I18N
                        if(LastArchivedTime == 0)
                              {
                                     set= AMConnectionPool.executeQueryStmt("select max(ARCHIVEDTIME) as ARCHIVEDTIME from AM_PROCESS_CPUDETAILS_MinMaxAvgData where ATTRIBUTEID in (718,719)");//No I18N
                               }
                }
                else if(attribute.equals("WSM"))//No I18N
                {
                        LastArchivedTime = getMaximumArchivedTime("WSM");//No I18N
                        if(LastArchivedTime == 0)
                         {
                          set= AMConnectionPool.executeQueryStmt("select max(ARCHIVEDTIME) as ARCHIVEDTIME from AM_WEBSERVICE_MinMaxAvgData mmd,AM_WSM_Instance i where mmd.resid=i.id");//No I18N
                         }
                }
                else 
	    		{ 	
	    			if("APMINSIGHT".equals(attribute)) {
                    LastArchivedTime = getMaximumArchivedTime(Tablekeys);
	    			}
	    			else {
		    			// Generic rows default to AM_MinMaxAvgData. For a key like
		    			// "T#AM_DISK_MinMaxAvgData#VAL#RESID", the archive table is the second
		    			// part and the watermark is read under the full key.
		    			String Tname = "AM_MinMaxAvgData";
		    			if(Tablekeys!=null)
		    			{
		    			 String ArchivedTableNames[] = Tablekeys.split("#");
		    		   	 if(ArchivedTableNames.length >1){ Tname = ArchivedTableNames[1]; }
		    		   	 // Custom keys store their watermark under "custom_" plus the archive
		    		   	 // table, which is the name archivescalarData and archiveTabularData
		    		   	 // write.
		    		   	 LastArchivedTime = (Tablekeys.startsWith("custom_") && ArchivedTableNames.length > 0) ? getMaximumArchivedTime("custom_"+ArchivedTableNames[1]) : getMaximumArchivedTime(Tablekeys); 
                        }
				
		    			Tname = AMSecurityUtil.matchTableNamePattern(Tname);
		    			if(LastArchivedTime == 0 && Tname != null)
		    			{
		    		  		if(!EnterpriseUtil.isAdminServer())
		    		  		{
                                // The attribute string is a comma-separated id list and is turned
                                // into the IN list of the fallback query.
                                set= AMConnectionPool.executeQueryStmt("select max(ARCHIVEDTIME) as ARCHIVEDTIME from "+Tname+" where ATTRIBUTEID in ("+AMSecurityUtil.getLongArrayasString(attribute)+")");//No I18N
		    		  		} 
		    		  		else
		    		  		{
                                set= AMConnectionPool.executeQueryStmt("select max(ARCHIVEDTIME) as ARCHIVEDTIME from "+Tname+" where RESID<"+EnterpriseUtil.RANGE+" and ATTRIBUTEID in ("+AMSecurityUtil.getLongArrayasString(attribute)+")");//No I18N//No I18N
		    	   		}
	    			}                    
	    			}
	    		}
                
	    		// APMINSIGHT never falls back, because set is still null in that branch.
	    		if((LastArchivedTime == 0) && !"APMINSIGHT".equals(attribute))//No I18N
	    		{
                    if(set.next()) 
                      { 
                       LastArchivedTime = set.getLong("ARCHIVEDTIME");//No I18N
                      }
	    		}
              // With a watermark, the start is the watermark. The end is the rounded raw maximum
              // if that lies past the watermark, and otherwise the current time rounded down, so
              // the window is never inverted.
              if(LastArchivedTime > 0)
                {
                   try{
                      toReturn[0] = LastArchivedTime;
                      // Script windows always end at the current time rounded down, regardless of
                      // the raw maximum.
                      if("SCRIPT".equals(attribute) || "SCRIPT_ROW".equals(attribute) || "QM_ROW".equals(attribute)){//No I18N
                        toReturn[1] = ArchiverUtil.roundOffBackWard(System.currentTimeMillis());
                      }else{
                        long rawMaxRound = ArchiverUtil.roundOffBackWard(dataTableMaxTime);
                         if(rawMaxRound > LastArchivedTime){//Rawmin and max are fine for this table.
                            AMLog.debug("AMDataArchiverImpl : getTimeStamps : "+rawTableName+" attribute:"+attribute+" dataTableMaxTime:"+dataTableMaxTime+" rawMaxRound:"+rawMaxRound);
                            toReturn[1] = rawMaxRound; 
                         }else{      
                         toReturn[1] = ArchiverUtil.roundOffBackWard(System.currentTimeMillis());
                        AMLog.debug("AMDataArchiverImpl : getTimeStamps : "+rawTableName+" attribute:"+attribute+" rawMaxRound:"+rawMaxRound+" rawMaxRound = LastArchivedTime So roundoff current time :"+toReturn[1]);
                        }                   
                      }
                   }catch(Exception ee){
                      ee.printStackTrace();
                      // fall back to the raw table min time and the current time
                      AMLog.debug("AMDataArchiverImpl : getTimeStamps : Error Occured ===> rawTableName:"+rawTableName+" attribute:"+attribute+" error"+ee.getMessage());
		    		  toReturn[0] = dataTableMinTime;
		    		  toReturn[1] = ArchiverUtil.roundOffBackWard(System.currentTimeMillis());
                      AMLog.debug("AMDataArchiverImpl : getTimeStamps : Error Occured, So replacing with raw table timestamps ===> rawTableName:"+rawTableName+" attribute:"+attribute+" dataTableMinTime="+dataTableMinTime+" dataTableMaxTime="+dataTableMaxTime+" toReturn[1]="+toReturn[1]);
                   }
	    		}
	    		else
	    		{                                
		    		// With no watermark, archiving starts just before the oldest raw row: a window
		    		// takes the rows after its start up to its end.
		    		toReturn[0] = dataTableMinTime - 1;
                    // The SCRIPT family ends at the current time even without a watermark; every
                    // other table ends at its rounded raw maximum.
                    if("SCRIPT".equals(attribute) || "SCRIPT_ROW".equals(attribute) || "QM_ROW".equals(attribute)){//No I18N
                       toReturn[1] = ArchiverUtil.roundOffBackWard(System.currentTimeMillis());
                       }else{
		    		   toReturn[1] = ArchiverUtil.roundOffBackWard(dataTableMaxTime);
                    }			
	    		}
	    	}
	    }
	    catch(Exception exp)
	    {
	    	exp.printStackTrace();
	    }//End of catch
	    finally
	    {
	    	AMConnectionPool.closeResultSet(set);
		}//End of finally
	    AMLog.debug("DataArchiver : getTimeStamps2 : toReturn[0]===>"+toReturn[0]);
		AMLog.debug("DataArchiver : getTimeStamps2 : toReturn[1]===>"+toReturn[1]);
		// Empty {0,0} windows are cached too, so a table found empty is not queried again during
		// this run.
		minMaxTime.put(cacheKey,toReturn);
        }
		return toReturn;

}//End of method	
	
	
	/**
	* @param startTime start time
	* @param endTime endtime
	* 
	*/
	private final void archiveAndStoreErrorData(long startTime, long endTime)
	{
		try
		{
		  String archiveQuery = DBQueryUtil.getDBQuery("am.amdataarchiverimpl.eventhistoryupdate", new String[]{String.valueOf(startTime), String.valueOf(endTime)});
                  if(EnterpriseUtil.isAdminServer()){
                     archiveQuery = DBQueryUtil.getDBQuery("am.amdataarchiverimpl.eventhistoryupdate.admin", new String[]{String.valueOf(startTime), String.valueOf(endTime)});    
                  }
		  AMConnectionPool.executeUpdateStmt(archiveQuery);
		}//End of try
		catch(Exception exp)
        {
        	AMLog.debug("DataArchiver : Error while archiving Alerts between "+startTime+" and "+endTime+" : "+exp.getMessage());
        	exp.printStackTrace();
        }//End of catch
	}//End of method	
	
	/**
	 * @param tableName to arhive to archiveDataTable
	 * @param attributeID
	 * @param attributeColumnName
	 * @param resourceColumnName
	 * @param startTime
	 * @param endTime
	 * @param archiveDataTableName
	 * 
	*/
	
	public static final void archiveOracleData(String tableName, String attributeID,String attributeColumnName, String resourceColumnName,long startTime, long endTime,String archiveDataTableName)
    {
      
	 try
	     {
               AMConnectionPool.getInstance();
               String createKey = tableName+"#"+archiveDataTableName+"#"+attributeColumnName+"#"+resourceColumnName;
                // Attributes 2411 and 2405 keep their watermarks under the fixed names BUFFER and
                // USERS instead of the four-part key.
                if("2411".equals(attributeID))
                {
	           createKey = "BUFFER";
                }
                if("2405".equals(attributeID))
                {
	           createKey = "USERS";
                }
                
                String query = "";
 	     query = "insert into "+archiveDataTableName+" select "+endTime+",AM_ManagedObject.RESOURCEID,1,ATTRIBUTEID,min("+tableName+"."+attributeColumnName+"),max("+tableName+"."+attributeColumnName+"),sum("+tableName+"."+attributeColumnName+"),count("+tableName+"."+attributeColumnName+") from AM_ManagedObject,AM_ATTRIBUTES,"+tableName+" where "+tableName+".RESOURCENAME=AM_ManagedObject.RESOURCENAME and AM_ManagedObject.TYPE=AM_ATTRIBUTES.RESOURCETYPE and AM_ATTRIBUTES.ATTRIBUTEID in ("+attributeID+")   and COLLECTIONTIME between "+startTime+"  and "+endTime+" group by AM_ManagedObject.RESOURCEID,ATTRIBUTEID"; //No I18N
		
		         try 
                         {                          
                            AMConnectionPool.executeUpdateStmt(query);
                            // In the same try as the insert, so the watermark advances only if the
                            // insert did not throw.
                            insertLastArchivedTime(createKey, endTime+" ");
                          }
			 catch (Exception e)
			  {
			   e.printStackTrace();
                          }
	    }     
	 catch(Exception ex)
          {
           ex.printStackTrace();
         }
    }    
	      
	/**
	 * @param tableName table for archiving
	 * @param attributeID
	 * @param attributeColumnName
	 * @param resourceColumnName
	 * @param startTime
	 * @param endTime
	 * @param archiveDataTableName
	 * 
	*/
	
      public static final void archiveDataFromGivenConfig(String tableName, String attributeID,String attributeColumnName, String resourceColumnName,long startTime, long endTime,String archiveDataTableName)
    {
        archiveDataFromGivenConfig(tableName, attributeID,attributeColumnName, resourceColumnName, startTime, endTime, archiveDataTableName,false);
    } 
      
      /**
       * Builds and runs one INSERT ... SELECT that aggregates the window (startTime, endTime] per
       * resource and attribute, skips -1 values and stamps the rows with endTime, then stores
       * endTime as the watermark. The query shape is chosen by the first matching case: admin
       * server, attribute 5004, AM_MinMaxAvgData, non-script tables, and finally script tables.
       */
      public static final void archiveDataFromGivenConfig(String tableName, String attributeID,String attributeColumnName, String resourceColumnName,long startTime, long endTime,String archiveDataTableName, boolean isSecondaryMOTable)
      {
		String query="";
		String queryASdisk="";
		String colletiontimecolumn = "COLLECTIONTIME";
        // Secondary objects use AM_Secondary_ManagedObject for both the type join and the resource
        // join.
        String moTable = isSecondaryMOTable ? "AM_Secondary_ManagedObject" : "AM_ManagedObject"; 
		try
		{
		 	if("AM_HOST_PROCESS_CPUMEM".equalsIgnoreCase(tableName) || "AM_HOST_PROCESS_INSTANCE".equalsIgnoreCase(tableName))
			 {
                         colletiontimecolumn = "DCTIME"; 	
			 }
		 
		  // Must equal the keyCreation key archiveData uses when reading the window, or the next
		  // run would start from the wrong watermark.
		  String createKey = tableName+"#"+archiveDataTableName+"#"+attributeColumnName+"#"+resourceColumnName;
		 if(EnterpriseUtil.isAdminServer())//No I18N
		  {
			if("AM_MinMaxAvgData".equals(archiveDataTableName))
			{
			    // On the admin server, the join also keeps only resources below
			    // EnterpriseUtil.RANGE.
			    query = "insert into AM_MinMaxAvgData select "+endTime+","+tableName+"."+resourceColumnName+",1,AM_ATTRIBUTES.ATTRIBUTEID,min("+tableName+"."+attributeColumnName+") as MINVALUE,max("+tableName+"."+attributeColumnName+") as MAXVALUE,sum("+tableName+"."+attributeColumnName+") as TOTAL,count("+tableName+"."+attributeColumnName+") as TOTALCOUNT from "+tableName+","+moTable+",AM_ATTRIBUTES  where  AM_ATTRIBUTES.ATTRIBUTEID in ("+attributeID+") and AM_ATTRIBUTES.RESOURCETYPE="+moTable+".TYPE and "+moTable+".RESOURCEID<"+EnterpriseUtil.RANGE+" and "+moTable+".RESOURCEID="+tableName+"."+resourceColumnName+" and "+tableName+"."+colletiontimecolumn+" > "+startTime+" and "+tableName+"."+colletiontimecolumn+" <= "+endTime+" and "+tableName+"."+attributeColumnName+" <> -1 group by "+tableName+"."+resourceColumnName+",AM_ATTRIBUTES.ATTRIBUTEID";//No I18N
          }else{
            String specialChar = "" ;           
            ArrayList confAttList = ConfMonitorConfiguration.getInstance().getAttListInDataTables();
           if( confAttList.contains(attributeID) ) {
            // Columns of configurable monitors are wrapped in a quoting character so the generated
            // SQL reads them as column names.
            specialChar = ConfMonitorUtil.getSpecialCharToAppend();
            }
			query = "insert into "+archiveDataTableName+" select "+endTime+","+tableName+"."+resourceColumnName+",1,AM_ATTRIBUTES.ATTRIBUTEID,min("+tableName+"."+specialChar+attributeColumnName+specialChar+") as MINVALUE,max("+tableName+"."+specialChar+attributeColumnName+specialChar+") as MAXVALUE,sum("+tableName+"."+specialChar+attributeColumnName+specialChar+") as TOTAL,count("+tableName+"."+specialChar+attributeColumnName+specialChar+") as TOTALCOUNT from "+tableName+","+moTable+",AM_ATTRIBUTES  where  AM_ATTRIBUTES.ATTRIBUTEID in ("+attributeID+") and AM_ATTRIBUTES.RESOURCETYPE="+moTable+".TYPE and "+moTable+".RESOURCEID<"+EnterpriseUtil.RANGE+" and "+moTable+".RESOURCEID="+tableName+"."+resourceColumnName+" and "+tableName+"."+colletiontimecolumn+" > "+startTime+" and "+tableName+"."+colletiontimecolumn+" <= "+endTime+" and "+tableName+"."+specialChar+attributeColumnName+specialChar+" <> -1 group by "+tableName+"."+resourceColumnName+",AM_ATTRIBUTES.ATTRIBUTEID";//No I18N
            }
			  	
		}//End of if
		else if(attributeID.equals("5004"))
		{
			// Attribute 5004 aggregates every row whose attribute has ISARCHIVEING=1, joining on
			// the raw table's own ATTRIBUTEID rather than on the monitor type.
			query = "insert into AM_QM_MinMaxAvgData select "+endTime+","+tableName+"."+resourceColumnName+",1,AM_ATTRIBUTES.ATTRIBUTEID,min("+tableName+"."+attributeColumnName+") as MINVALUE,max("+tableName+"."+attributeColumnName+") as MAXVALUE,sum("+tableName+"."+attributeColumnName+") as TOTAL,count("+tableName+"."+attributeColumnName+") as TOTALCOUNT from "+tableName+",AM_ATTRIBUTES,AM_ATTRIBUTES_EXT where "+tableName+".ATTRIBUTEID = AM_ATTRIBUTES.ATTRIBUTEID  and AM_ATTRIBUTES_EXT.attributeid=AM_ATTRIBUTES.attributeid and AM_ATTRIBUTES_EXT.isarchiveing=1 and "+tableName+".COLLECTIONTIME > "+startTime+" and "+tableName+".COLLECTIONTIME <= "+endTime+" group by "+tableName+"."+resourceColumnName+",AM_ATTRIBUTES.ATTRIBUTEID";//No I18N //No I18N //No I18N //No I18N //No I18N //No I18N
		}//No I18N
		else if("AM_MinMaxAvgData".equals(archiveDataTableName))
		 {
          String specialChar = "" ;           
          ArrayList confAttList = ConfMonitorConfiguration.getInstance().getAttListInDataTables();
          if( confAttList.contains(attributeID) )
           {
            specialChar = ConfMonitorUtil.getSpecialCharToAppend();
           }
			query = "insert into AM_MinMaxAvgData select "+endTime+","+tableName+"."+resourceColumnName+",1,AM_ATTRIBUTES.ATTRIBUTEID,min("+tableName+"."+specialChar+attributeColumnName+specialChar+") as MINVALUE,max("+tableName+"."+specialChar+attributeColumnName+specialChar+") as MAXVALUE,sum("+tableName+"."+specialChar+attributeColumnName+specialChar+") as TOTAL,count("+tableName+"."+specialChar+attributeColumnName+specialChar+") as TOTALCOUNT from "+tableName+","+moTable+",AM_ATTRIBUTES  where  AM_ATTRIBUTES.ATTRIBUTEID in ("+attributeID+") and AM_ATTRIBUTES.RESOURCETYPE="+moTable+".TYPE and "+moTable+".RESOURCEID="+tableName+"."+resourceColumnName+" and "+tableName+"."+colletiontimecolumn+" > "+startTime+" and "+tableName+"."+colletiontimecolumn+" <= "+endTime+" and "+tableName+"."+specialChar+attributeColumnName+specialChar+" <> -1 group by "+tableName+"."+resourceColumnName+",AM_ATTRIBUTES.ATTRIBUTEID";//No I18N
		 }//No I18N
		else if(((tableName.indexOf("AM_SCRIPT_TABULAR_NUMERIC_DATA")==-1) && (tableName.indexOf("AM_Script_Numeric_Data")==-1)) || customArchivedList.contains(archiveDataTableName))
		{		 
		   // script data already archived into a monitor type specific table is skipped
		   if(customArchivedList != null && customArchivedList.contains(archiveDataTableName))
                   {
                      // Returns without writing a watermark, because archiveCustomTypes already
                      // archived these rows and stored its own custom_ watermark.
                      return ;
                   }
		   // These three tables carry their own ATTRIBUTEID column. They take the else-branch
		   // query below, which also joins AM_ATTRIBUTES.ATTRIBUTEID to it.
		   if(!"AM_EXCHANGESTATS".equals(tableName) && !"AM_VMWARECLUSTER_METRICS".equals(tableName) && !"AM_RESOURCEPOOL_METRICS".equals(tableName))//No I18N
		   {
		     if((tableName.indexOf("AM_CAM_COLUMNAR_DATA_")) !=-1)//No I18N
		      {
		      AMLog.debug("*********No data archeiveing for AM_CAM_COLUMNAR_DATA_%");//No I18N
			  // Per-id CAM columnar tables are neither aggregated nor given a watermark here.
			  return;//No I18N
		      }//No I18N
                // Splits the id list: each derived id is archived through APMInsightReportsUtil,
                // and the rest go through a recursive call. For example, "101,102,103" with only
                // 102 derived archives 102 alone and recurses with "101,103".
                if("AM_APM_Insight_MinMaxAvgData".equals(archiveDataTableName) && APMInsightReportsUtil.containsDerivedAttribute(attributeID))
                  {
                  StringBuilder nonDerivedAttributeIds = new StringBuilder();
                  boolean isDerivedAttributeArchived = false;

                  for(final String attrId : attributeID.split(","))
                  {
                   final String eachAttributeId = attrId.trim();
                      
                   if(eachAttributeId.isEmpty())
                   {
                    continue;
                   }
                   
                   if(APMInsightReportsUtil.isDerivedAttribute(eachAttributeId))
                    {
                    APMInsightReportsUtil.archiveDataForDerivedAttributes(tableName, eachAttributeId, attributeColumnName, resourceColumnName, startTime, endTime, archiveDataTableName, isSecondaryMOTable);
                     isDerivedAttributeArchived = true;
                    }
                   else
                    {
                        if(nonDerivedAttributeIds.length() > 0)
                         {
                          nonDerivedAttributeIds.append(",");
                         }
                    nonDerivedAttributeIds.append(eachAttributeId);
                    }
                   }
                  
                  if(isDerivedAttributeArchived)
                   {
                    // derived attributes keep their own last archived time
                    insertLastArchivedTime(APMInsightReportsUtil.buildDerivedArchivedTimeKey(createKey, attributeID), String.valueOf(endTime));
                   }
                  if(nonDerivedAttributeIds.length() > 0)
                   {
                     // The recursive call receives only ids for which isDerivedAttribute was
                     // false. It writes the plain createKey watermark.
                     archiveDataFromGivenConfig(tableName, nonDerivedAttributeIds.toString(), attributeColumnName, resourceColumnName, startTime, endTime, archiveDataTableName, isSecondaryMOTable);
                    }
                  return;
                  }
          String specialChar = "";
           ArrayList confAttList = ConfMonitorConfiguration.getInstance().getAttListInDataTables();
           if(confAttList.contains(attributeID))
            {
             specialChar = ConfMonitorUtil.getSpecialCharToAppend();
            }
           // Transactional attributes roll their values up to the owning resource: raw rows join
           // apm_keytransactions through transaction_id and are grouped by its RESOURCE_ID.
           boolean isTransactionAttribute = isSecondaryMOTable  && APMInsightReportsUtil.transactionalAttributes.contains(attributeID);
           
           StringBuilder queryBuilder = new StringBuilder();
           queryBuilder.append("INSERT INTO ").append(archiveDataTableName).append(" ");
           queryBuilder.append("SELECT ").append(endTime).append(", ");
           if (!isTransactionAttribute) 
            {
              queryBuilder.append(tableName).append(".").append(resourceColumnName).append(", ");
            } 
           else
             {
           	  String secondaryMOTable = "apm_keytransactions" ;
           	  String secondaryTableResourceId = "RESOURCE_ID" ;
              queryBuilder.append(secondaryMOTable).append(".").append(secondaryTableResourceId).append(", ");
              }
           queryBuilder.append("1, ");
           queryBuilder.append("AM_ATTRIBUTES.ATTRIBUTEID, ");
           queryBuilder.append("MIN(").append(tableName).append(".").append(specialChar).append(attributeColumnName).append(specialChar).append(") AS MINVALUE, ");
           queryBuilder.append("MAX(").append(tableName).append(".").append(specialChar).append(attributeColumnName).append(specialChar).append(") AS MAXVALUE, ");
           queryBuilder.append("SUM(").append(tableName).append(".").append(specialChar).append(attributeColumnName).append(specialChar).append(") AS TOTAL, ");
           queryBuilder.append("COUNT(").append(tableName).append(".").append(specialChar).append(attributeColumnName).append(specialChar).append(") AS TOTALCOUNT ");
           queryBuilder.append("FROM ").append(tableName).append(", ");
           queryBuilder.append(moTable).append(", ");
           queryBuilder.append("AM_ATTRIBUTES");
           if (isTransactionAttribute) 
            {
              queryBuilder.append(", apm_keytransactions ");
            }
           queryBuilder.append(" WHERE AM_ATTRIBUTES.ATTRIBUTEID IN (").append(attributeID).append(") ");
           queryBuilder.append("AND AM_ATTRIBUTES.RESOURCETYPE = ").append(moTable).append(".TYPE ");
           if (isTransactionAttribute) 
            {
              queryBuilder.append("AND ").append(moTable).append(".RESOURCEID = apm_keytransactions.resource_id ");
              queryBuilder.append("AND apm_keytransactions.transaction_id = ").append(tableName).append(".").append(resourceColumnName).append(" ");
            } 
           else
              {
            	queryBuilder.append("AND ").append(moTable).append(".RESOURCEID = ").append(tableName).append(".").append(resourceColumnName).append(" ");
               }
           // Exclusive start and inclusive end, so consecutive windows sharing a boundary count
           // each raw row exactly once.
           queryBuilder.append("AND ").append(tableName).append(".").append(colletiontimecolumn).append(" > ").append(startTime).append(" AND ").append(tableName).append(".").append(colletiontimecolumn).append(" <= ").append(endTime).append(" ");
           queryBuilder.append("AND ").append(tableName).append(".").append(specialChar).append(attributeColumnName).append(specialChar).append(" <> -1 ");
           queryBuilder.append("GROUP BY ");
           if (!isTransactionAttribute) 
            {
              queryBuilder.append(tableName).append(".").append(resourceColumnName).append(", ");
              } 
           else 
              {
        	  String secondaryMOTable = "apm_keytransactions" ;
        	  String secondaryTableResourceId = "RESOURCE_ID" ;
              queryBuilder.append(secondaryMOTable).append(".").append(secondaryTableResourceId).append(", ");
               }
           queryBuilder.append(" AM_ATTRIBUTES.ATTRIBUTEID");
           
           query = queryBuilder.toString();
           // The ids are matched as substrings of the comma list. AS400 disks are archived a
           // second time with the attribute type fixed to 'Disk' and the object type fixed to
           // 'AS400_disk'.
           if(archiveDataTableName.equals("AM_DISK_MinMaxAvgData")  && (attributeID.contains("711") || attributeID.contains("712") || attributeID.contains("736") || attributeID.contains("737") || attributeID.contains("738") ))
            {
               queryASdisk = "insert into "+archiveDataTableName+" select "+endTime+","+tableName+"."+resourceColumnName+",1,AM_ATTRIBUTES.ATTRIBUTEID,min("+tableName+"."+specialChar+attributeColumnName+specialChar+") as MINVALUE,max("+tableName+"."+specialChar+attributeColumnName+specialChar+") as MAXVALUE,sum("+tableName+"."+specialChar+attributeColumnName+specialChar+") as TOTAL,count("+tableName+"."+specialChar+attributeColumnName+specialChar+") as TOTALCOUNT from "+tableName+","+moTable+",AM_ATTRIBUTES  where  AM_ATTRIBUTES.ATTRIBUTEID in ("+attributeID+") and AM_ATTRIBUTES.RESOURCETYPE='Disk' and "+moTable+".TYPE='AS400_disk' and "+moTable+".RESOURCEID="+tableName+"."+resourceColumnName+" and "+tableName+"."+colletiontimecolumn+" > "+startTime+" and "+tableName+"."+colletiontimecolumn+" <= "+endTime+" and "+tableName+"."+specialChar+attributeColumnName+specialChar+" <> -1 group by "+tableName+"."+resourceColumnName+",AM_ATTRIBUTES.ATTRIBUTEID";//No I18N

            }                                
		   }
		   else
		   {
                        query = "insert into "+archiveDataTableName+" select "+endTime+","+tableName+"."+resourceColumnName+",1,AM_ATTRIBUTES.ATTRIBUTEID,min("+tableName+"."+attributeColumnName+") as MINVALUE,max("+tableName+"."+attributeColumnName+") as MAXVALUE,sum("+tableName+"."+attributeColumnName+") as TOTAL,count("+tableName+"."+attributeColumnName+") as TOTALCOUNT from "+tableName+","+moTable+",AM_ATTRIBUTES  where  AM_ATTRIBUTES.ATTRIBUTEID in ("+attributeID+") and AM_ATTRIBUTES.RESOURCETYPE="+moTable+".TYPE and "+moTable+".RESOURCEID="+tableName+"."+resourceColumnName+" and AM_ATTRIBUTES.ATTRIBUTEID="+tableName+".ATTRIBUTEID and "+tableName+"."+colletiontimecolumn+" > "+startTime+" and "+tableName+"."+colletiontimecolumn+" <= "+endTime+" and "+tableName+"."+attributeColumnName+" <> -1 group by "+tableName+"."+resourceColumnName+",AM_ATTRIBUTES.ATTRIBUTEID";//No I18N
                        AMLog.debug("*********the exchangestats/vmwaremetrics archiving query is====>"+query);
		   }
		}    
		else
		 {
			// Script tables are aggregated over every attribute flagged ISARCHIVEING=1, grouped by
			// the raw table's resource column.
			query = "insert into "+archiveDataTableName+" select "+endTime+","+tableName+"."+resourceColumnName+",1,AM_ATTRIBUTES.ATTRIBUTEID,min("+tableName+"."+attributeColumnName+") as MINVALUE,max("+tableName+"."+attributeColumnName+") as MAXVALUE,sum("+tableName+"."+attributeColumnName+") as TOTAL,count("+tableName+"."+attributeColumnName+") as TOTALCOUNT from "+tableName+",AM_ATTRIBUTES,AM_ATTRIBUTES_EXT where "+tableName+".ATTRIBUTEID = AM_ATTRIBUTES.ATTRIBUTEID  and AM_ATTRIBUTES_EXT.attributeid=AM_ATTRIBUTES.attributeid and AM_ATTRIBUTES_EXT.isarchiveing=1 and "+tableName+".COLLECTIONTIME > "+startTime+" and "+tableName+".COLLECTIONTIME <= "+endTime+" group by "+tableName+"."+resourceColumnName+",AM_ATTRIBUTES.ATTRIBUTEID";//No I18N
		}//End of else
	    AMLog.debug("*********the archiving query for attribute ID is "+attributeID +"====>"+query);
	    // executeQuery catches its own exceptions, so the watermark below is written even when
	    // this insert fails.
	    executeQuery(query);
	    if(!queryASdisk.equals("") && queryASdisk.length()>1)
	      {
		       AMLog.debug("*********the archiving query for AS400 disk is====>"+queryASdisk);
		       executeQuery(queryASdisk);
          }
		  insertLastArchivedTime(createKey,endTime+" ");
   
 	  }
	 catch(Exception ee)
      {
	     ee.printStackTrace();
      }
	
   }//function

	/**
	 * Upserts a watermark: it reads the row by NAME and then updates it or inserts a new one. Key
	 * and value are trimmed, and a value that does not parse as a long is logged and nothing is
	 * stored.
	 */
	public static void insertLastArchivedTime(String key, String value){
		ResultSet set = null;
		PreparedStatement ps = null;
        PreparedStatement ps1 = null;
		try {
		    String insertquery = "insert into AM_ATTRIBUTES_ARCHIVEDTIME_MAPPING values(?,?)";
            String updatequery = "update AM_ATTRIBUTES_ARCHIVEDTIME_MAPPING set LASTARCHIVEDTIME=? where NAME=?";
            String selectquery = "select LASTARCHIVEDTIME from AM_ATTRIBUTES_ARCHIVEDTIME_MAPPING where NAME=?";
	    	ps = AMConnectionPool.getPreparedStatement(selectquery);
	    	ps.setString(1, key.trim());
	    	set = AMConnectionPool.executeQuery(ps);
	    	if(set.next())
			{
	    	    ps1 = AMConnectionPool.getPreparedStatement(updatequery);
	    	    ps1.setLong(1, Long.parseLong(value.trim()));
            	ps1.setString(2, key.trim());
			}//End of if
	    	else
			{
	    	    ps1 = AMConnectionPool.getPreparedStatement(insertquery);
		    	ps1.setString(1, key.trim());
		    	ps1.setLong(2, Long.parseLong(value.trim()));
			}//End of else
            AMConnectionPool.executeUpdateStmt(ps1);
		}//End of try
		catch(Exception ex){
		    ex.printStackTrace();
        }//End of catch
		finally {
			AMConnectionPool.closeResultSet(set);
			AMConnectionPool.closePreparedStatement(ps1);
			AMConnectionPool.closePreparedStatement(ps);
		}//End of finally
	}//

	   /**
	    * Always returns a new empty list.
	    */
	   public static ArrayList getCustomTypeAttributes()
	      {
	          ArrayList al = new ArrayList();
	          
                  return al;
                  
	     }
	   
   
	/**
	 * Lower-case names of the tables archived through archiveOracleData. Callers compare them
	 * against lower-cased table names.
	 */
	public static ArrayList getAllOracleDataTables()
   {
	   ArrayList toReturn = new ArrayList();
	   try
	   {
		  toReturn.add("oracleblockers");
		  toReturn.add("oraclewaiters");
		  toReturn.add("sessioninfo");
		  toReturn.add("datafiles");
		    
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

	   return toReturn;
   }

	
    /**
     * Groups every archiving-enabled attribute of the monitor types in use by its storage layout.
     * Attribute type 3 and template types are excluded. If the query fails, an empty map is
     * returned, because the result map is filled only after the loop.
     */
    public static Map getAllDetailsForArcheving()
    	{
		ResultSet set = null;	
                new AMConnectionPool();
		Map data = new LinkedHashMap();
		try
		{
			Map tempdata = new LinkedHashMap();
			Vector v = null;
			// The union covers types of primary and secondary managed objects; the 'true' or
			// 'false' column tells them apart. The ORDER BY, with the LinkedHashMap, fixes the
			// order in which tables are archived.
			String Query = "SELECT ext.ATTRIBUTEID,ext.DATATABLE,ext.ARCHIVEDDATA_TABLENAME,ext.VALUE_COL,ext.RESID_COL,'false' as SECONDARY_MO_TABLE FROM (SELECT DISTINCT TYPE FROM AM_ManagedObject WHERE TYPE NOT LIKE '%TEMPLATE') mo INNER JOIN AM_ATTRIBUTES att ON mo.TYPE = att.RESOURCETYPE INNER JOIN AM_ATTRIBUTES_EXT ext ON att.ATTRIBUTEID = ext.ATTRIBUTEID AND att.TYPE<>3 AND ext.ISARCHIVEING=1  UNION SELECT ext.ATTRIBUTEID,ext.DATATABLE,ext.ARCHIVEDDATA_TABLENAME,ext.VALUE_COL,ext.RESID_COL,'true' as SECONDARY_MO_TABLE FROM (SELECT DISTINCT TYPE FROM AM_Secondary_ManagedObject WHERE TYPE NOT LIKE '%TEMPLATE') mo INNER JOIN AM_ATTRIBUTES att ON mo.TYPE = att.RESOURCETYPE INNER JOIN AM_ATTRIBUTES_EXT ext ON att.ATTRIBUTEID = ext.ATTRIBUTEID AND att.TYPE<>3 AND ext.ISARCHIVEING=1 ORDER BY ARCHIVEDDATA_TABLENAME,DATATABLE,VALUE_COL";//No I18N
			if(EnterpriseUtil.isAdminServer())//No I18N
			{
				// The admin server also limits resources to ids below EnterpriseUtil.RANGE and
				// leaves out the MSSQL availability group tables.
				Query = "SELECT ext.ATTRIBUTEID, ext.DATATABLE, ext.ARCHIVEDDATA_TABLENAME, ext.VALUE_COL, ext.RESID_COL, 'false' as SECONDARY_MO_TABLE FROM ( SELECT DISTINCT TYPE FROM AM_ManagedObject WHERE TYPE NOT LIKE '%TEMPLATE' AND RESOURCEID < "+EnterpriseUtil.RANGE+" ) mo INNER JOIN AM_ATTRIBUTES att ON mo.TYPE = att.RESOURCETYPE INNER JOIN AM_ATTRIBUTES_EXT ext ON att.ATTRIBUTEID = ext.ATTRIBUTEID AND att.TYPE <> 3 AND ext.ISARCHIVEING = 1 AND ext.DATATABLE NOT IN ('AM_MSSQL_AVAILABILITYREPLICA','AM_MSSQL_AVAILABILITYGROUP','AM_MSSQL_AVAILABILITYDATABASE') UNION SELECT ext.ATTRIBUTEID, ext.DATATABLE, ext.ARCHIVEDDATA_TABLENAME, ext.VALUE_COL, ext.RESID_COL, 'true' as SECONDARY_MO_TABLE FROM ( SELECT DISTINCT TYPE FROM AM_Secondary_ManagedObject WHERE TYPE NOT LIKE '%TEMPLATE' AND RESOURCEID < "+EnterpriseUtil.RANGE+" ) mo INNER JOIN AM_ATTRIBUTES att ON mo.TYPE = att.RESOURCETYPE INNER JOIN AM_ATTRIBUTES_EXT ext ON att.ATTRIBUTEID = ext.ATTRIBUTEID AND att.TYPE <> 3 AND ext.ISARCHIVEING = 1 AND ext.DATATABLE NOT IN ('AM_MSSQL_AVAILABILITYREPLICA','AM_MSSQL_AVAILABILITYGROUP','AM_MSSQL_AVAILABILITYDATABASE') ORDER BY ARCHIVEDDATA_TABLENAME, DATATABLE, VALUE_COL";//No I18N
			}
		
		AMLog.info("Query to get details for archiving ==>  "+Query);//No I18N
		set = AMConnectionPool.executeQueryStmt(Query);
		while(set.next())
		{
			String attId = set.getString("ATTRIBUTEID");//No I18N
			String dataTable = set.getString("DATATABLE");//No I18N
			String archivedTable = set.getString("ARCHIVEDDATA_TABLENAME");//No I18N
			String valueColumn = set.getString("VALUE_COL");//No I18N
			String residColumn = set.getString("RESID_COL");//No I18N
                        String isSecondLevelMO = set.getString("SECONDARY_MO_TABLE");
			// Attributes stored in the same table and columns share one key. For example, two rows
			// with ids 701 and 702 and identical tables and columns become one entry "701,702".
			String createKey = dataTable+"#"+archivedTable+"#"+valueColumn+"#"+residColumn+"#"+isSecondLevelMO;//No I18N
			if(!tempdata.containsKey(createKey))
			{
				v = new Vector();
				tempdata.put(createKey, v);				
			}
			else
			{
				v = (Vector)tempdata.get(createKey);	
			}
			v.add(attId);
		}
    	Set  keyset = tempdata.keySet();
    	Iterator itr = keyset.iterator();
    	while(itr.hasNext())
		{
			String tablename = itr.next().toString();
    		Vector attids = (Vector)tempdata.get(tablename);
    		String attributeids = getConvertedToString(attids);
    		data.put(tablename,attributeids);
		}
		return data;
    }
	catch(Exception ex)
	{
		ex.printStackTrace();
	}
	finally
	{
		try
		{
			closeResultSet(set);
		}//End of try
		catch(Exception e)
		{
			e.printStackTrace();
		}//End of catch
	}
	return data;
    }

    /**
     * Joins the elements with commas and no spaces. For example, [1, 2, 3] gives "1,2,3", and a
     * null or empty vector gives "".
     */
    public static String getConvertedToString(Vector RESV)
    	{

		StringBuffer condition = new StringBuffer("");
		try
		 {

		   if(RESV != null && RESV.size() > 0)
	              {

		        for ( int i=0; i < RESV.size(); i++)
	                  {

  		          if(i+1 == RESV.size())
		            {
	                      condition = condition.append(""+RESV.get(i));

		            }
		          else
		            {
		              condition = condition.append(RESV.get(i)+",");
		            }

	                  }

  		      }

 		  }
		catch(Exception ex)
		 {
		   ex.printStackTrace();
		 }
	        String s = condition.toString();

		return s;
    
    }
    
    
    
    /**
     * Turns each getValuesForAcheving key back into a Properties row. It must run after that map
     * is assigned; otherwise the exception is caught and an empty list is returned.
     */
    public static final List getConfigRows()
    	{
    		List al = new LinkedList();
	   ResultSet set1 = null;
        try{
    Set  keyset = getValuesForAcheving.keySet();
    	Iterator itr = keyset.iterator();
    
    while(itr.hasNext()){
    	
    	String keys = itr.next().toString();
    	
    	String temp[] = keys.split("#");
        // Keys with fewer than five #-separated parts are dropped. For example,
        // "T#AM_MinMaxAvgData#VAL#RESID#false" gives tableName T and isSecondMOTable "false".
        if(temp.length >= 5)
         {	
	    	Properties configRow = new Properties();
	    	
				configRow.setProperty("tableName",temp[0]);//No  I18N
		        configRow.setProperty("archiveDataTable",temp[1]);
		        configRow.setProperty("attributeColumnName",temp[2]);
		        configRow.setProperty("resourceColumnName",temp[3]);
                configRow.setProperty("isSecondMOTable",temp[4]);//No  I18N
				configRow.setProperty("attributeID",getValuesForAcheving.get(keys).toString());//No  I18N
			    al.add(configRow);
         }
        }
    }
    catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    	finally
    		{	
    			try
				{
					closeResultSet(set1);
				}//End of try
				catch(Exception e)
				{
				}//End of catch
    		
		}
    return al;
    }

	/** Method for inserting Rest API sequence monitors
	 * custom attribute hourly aggregation data.
	 *
	 * @param startTime long type of start time.
	 * @param endTime long type of end time.
	*/
	public static final void archiveRestAPISequenceCustomData(long startTime,long endTime)
	{
		try
		{
			String query = DBQueryUtil.getDBQuery("am.amdataarchiverimpl.archiveRestAPISequenceCustomData", new String[] {startTime+"",endTime+""});
			DBQueryUtil.executeUpdateStmt(query);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as the sequence variant, using the query for plain REST API custom attributes.
	 */
	public static final void archiveRestAPICustomData(long startTime,long endTime)
	{
		try
		{
		 String query = DBQueryUtil.getDBQuery("am.amdataarchiverimpl.archiveRestAPICustomData", new String[] {startTime+"",endTime+""});
		 DBQueryUtil.executeUpdateStmt(query);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}//End of method	archiveRestAPICustomData
    
    /**
     * method to insert wsm data archiving
     * @param startTime
     * @param endTime
     */
    public static final void archiveWSMData(long startTime, long endTime)
	{
     try{
		// BETWEEN includes both window ends, and -1 execution times are left out.
		String query = "insert into AM_WEBSERVICE_MinMaxAvgData select "+endTime+",i.ID,1,3506,min(od.executiontime),max(od.executiontime),sum(od.executiontime),count(executiontime) from AM_WSM_OperationData od,AM_WSM_Instance i where od.instanceid=i.id and od.executiontime<>-1 and od.collectiontime between "+startTime+" and "+endTime+" group by i.id";//No I18N
		executeQuery(query);
        query = DBQueryUtil.getDBQuery("am.amdataarchiverimpl.archiveWSMCustomData", new String[] {startTime+"",endTime+""});
        DBQueryUtil.executeUpdateStmt(query);   
        insertLastArchivedTime("WSM",endTime+"");     
        AMLog.debug("archiveWSMCustomData===>"+query);
        }
        catch(Exception ex)
        {
		ex.printStackTrace();
	    }
	}//End of method	archiveWSMData

	
	/**
	 * @param startTime for archiving starttime
	 * @param endTime for archivaing end Time
	 * 
	*/
	
	public static final void archiveCAMData(long startTime, long endTime)
    { 
       executeQuery("insert into AM_MinMaxAvgData select "+endTime+",AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID,1,AM_ArchiverCAMConfig.ATTRIBUTEID,min(VALUE),max(VALUE),sum(VALUE),count(VALUE) from AM_CAM_NUMERIC_DATA,AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER,AM_ArchiverCAMConfig where AM_CAM_NUMERIC_DATA.ATTRIBUTEID= AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID and AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.ATTRIBUTEID = AM_ArchiverCAMConfig.ATTRIBUTEID  and AM_CAM_NUMERIC_DATA.COLLECTIONTIME between "+startTime+"  and "+endTime+" and AM_CAM_NUMERIC_DATA.VALUE <> -1 group by AM_CAM_DC_RESOURCE_ATTRIBUTES_MAPPER.RESOURCEID,AM_ArchiverCAMConfig.ATTRIBUTEID");//No I18N
		insertLastArchivedTime("CAM",endTime+" ");
	}
	
	/**
	 * @param startTime for archiving start Time
	 * @param endTime for archiving end time
	*/

	public static final void archiveWMIData(long startTime, long endTime)
	{
          String query = "";
	try
	   {
	    query = DBQueryUtil.getDBQuery("am.amdataarchiverimpl.archiveWMIData", new String[] {startTime+"",endTime+""});
	  
	    DBQueryUtil.executeUpdateStmt(query);
	    insertLastArchivedTime("WMI",endTime+"");
            AMLog.debug("archiveWMIData===>"+query);
           }
	 catch(Exception ex)
	  {
	    ex.printStackTrace();
          }
	}

      /**
      * @param startTime
      * @param endTime
      */

	public static final void archiveWLSThreadData(long startTime, long endTime)
    	{
		try
		{
			executeQuery("insert into AM_THREAD_MinMaxAvgData select "+endTime+",AM_WLS_ThreadData.ID,1,235,MIN(EXECUTETHREADS-EXECUTETHREADCURRENTIDLECOUNT) AS MIN ,MAX(EXECUTETHREADS-EXECUTETHREADCURRENTIDLECOUNT) AS MAX,SUM(EXECUTETHREADS-EXECUTETHREADCURRENTIDLECOUNT)  AS SUM , COUNT(EXECUTETHREADS-EXECUTETHREADCURRENTIDLECOUNT) AS COUNT from AM_WLS_ThreadData where AM_WLS_ThreadData.COLLECTIONTIME between "+startTime+"  and "+endTime+" and AM_WLS_ThreadData.EXECUTETHREADS <> -1 group by AM_WLS_ThreadData.ID");//No I18N
			insertLastArchivedTime("WLSTHREAD",endTime+" ");
		}//End of try
		catch(Exception exp)
		{
			exp.printStackTrace();
		}//End of catch
	}//End of ArchiveWLSThreadData

    /**
     * 
     * @param startTime
     * @param endTime
     * @param rawtablename
     * @param archivedTable
     */
    
	public static final void archivescalarData(long startTime, long endTime,String rawtablename,String archivedTable)
	  {
			
	  String query = "";
	 try
	    {
	    archivedTable = AMSecurityUtil.matchTableNamePattern(archivedTable); 
            if(archivedTable != null && !archivedTable.trim().equals(""))
              {
                query = DBQueryUtil.getDBQuery("am.amdataarchiverimpl.archivescalarData", new String[] {startTime+"",endTime+"",rawtablename,archivedTable});
	        DBQueryUtil.executeUpdateStmt(query);
                insertLastArchivedTime("custom_"+archivedTable,endTime+" ");        
                AMLog.debug("CustomtQuery===>"+query);
              }
              else
              {
                  AMLog.debug("CustomtQuery===>"+"Type is null");
              }
	    }
	 catch(Exception ex)
	    {
	      ex.printStackTrace();
	    }
	  }
	
	/**
	 * @param startTime start tiem for archiving
	 * @param endTime end time for archiving
	 * @param rawtablename table to archive the tabular data 
	 * @param archivedTable archived table
	 * @param tableid
	*/
	public static final void archiveTabularData(long startTime, long endTime,String rawtablename,String archivedTable,String tableid)
	  {
	    String validatedTableName = AMSecurityUtil.matchTableNamePattern(archivedTable);
	    if(validatedTableName == null) {
	        AMLog.debug("archiveTabularData: The archived table name is null. Skipping archiving for table: " + archivedTable);
	        return;
	    }
	    String query = DBQueryUtil.getDBQuery("am.amdataarchiverimpl.archiveTabularData", new String[] {startTime+"",endTime+"",rawtablename,validatedTableName,tableid});
	    DBQueryUtil.executeUpdateStmt(query);
		AMLog.debug("CustomtQuery===>"+query);
		insertLastArchivedTime("custom_"+archivedTable,endTime+" ");        
	}
	
	/**
	 * Aggregates the shared script scalar table through a named query and stores the SCRIPT
	 * watermark. Exceptions are not caught here and reach the caller.
	 */
	public static final void archiveScriptData(long startTime,long endTime)
	  { 

	 String query = DBQueryUtil.getDBQuery("am.amdataarchiverimpl.archiveScriptData", new String[] {startTime+"",endTime+""});					     
	   DBQueryUtil.executeUpdateStmt(query);
	   AMLog.debug("scriptQuery===>"+query);
	   insertLastArchivedTime("SCRIPT",endTime+" ");        	   
	  }

	/**
	 * The row-level counterpart of archiveScriptData, storing the SCRIPT_ROW watermark.
	 */
	public static final void archiveScriptRowData(long startTime, long endTime)
	  {
		
     String query = DBQueryUtil.getDBQuery("am.amdataarchiverimpl.archiveScriptRowData", new String[] {startTime+"",endTime+""});
	  DBQueryUtil.executeUpdateStmt(query);
	  AMLog.debug("scriptRowQuery===>"+query);
	  insertLastArchivedTime("SCRIPT_ROW",endTime+" ");        	
	  }
	
	
     /**
      * Aggregates the tabular table whose name ends with "_" plus id over every archiving-enabled
      * attribute. It stores the QM_ROW watermark even when the insert fails.
      */
     public static final void archiveQMRowData(String archiveTable,String id,long startTime, long endTime)
          {
	  String toappend = "_"+id;
          String query = "insert into "+archiveTable+" select "+endTime+", AM_SCRIPT_TABULAR_NUMERIC_DATA"+toappend+".RESID,1,AM_ATTRIBUTES.ATTRIBUTEID,min(VALUE),max(VALUE),sum(VALUE),count(VALUE) from AM_SCRIPT_TABULAR_NUMERIC_DATA"+toappend+",AM_ATTRIBUTES,AM_ATTRIBUTES_EXT where  AM_SCRIPT_TABULAR_NUMERIC_DATA"+toappend+".ATTRIBUTEID = AM_ATTRIBUTES.ATTRIBUTEID  and AM_ATTRIBUTES_EXT.attributeid=AM_ATTRIBUTES.attributeid and AM_ATTRIBUTES_EXT.isarchiveing=1 and AM_SCRIPT_TABULAR_NUMERIC_DATA"+toappend+".COLLECTIONTIME between "+startTime+"  and "+endTime+" group by AM_SCRIPT_TABULAR_NUMERIC_DATA"+toappend+".RESID,AM_ATTRIBUTES.ATTRIBUTEID";//No I18N
	  AMLog.debug("QMQuery===>"+query);
	  executeQuery(query);
          insertLastArchivedTime("QM_ROW",endTime+" ");        	
			}//QMRow Data	
	
	
	
	/**
	 * @param query to execute
	 * 
	*/
	
       private static final void executeQuery(String query)
          {
		
		AMConnectionPool.getInstance();
		try
		{
		  AMConnectionPool.executeUpdateStmt(query);
		}//End of try
		catch(Exception exp)
		{
			exp.printStackTrace();
		}//End of catch
   }//End of method

   /**
    * Writes one hourly AM_ManagedObjectHistoryData row per resource for (startTime, endTime].
    * Health -1 rows are excluded, and all rows are sent as one batch at the end.
    */
   private final void archiveAvailabilityAndHealthData(long startTime, long endTime) {
        ResultSet set = null;
        String query = "";
     if(EnterpriseUtil.isAdminServer){
            // Grouping by resource and health, ordered by resource, puts all rows of a resource
            // next to each other, so they can be totalled in a single pass.
            query = "select RESID,HEALTH,count(*),sum(case when AVAILABILITY=1 then 1 else 0 end) from AM_ManagedObjectData where COLLECTIONTIME > "+startTime+" and COLLECTIONTIME <= "+endTime+" and RESID < "+EnterpriseUtil.RANGE+" and HEALTH <> -1 group by RESID,HEALTH order by RESID";
     }
    else{
      query = "select RESID,HEALTH,count(*),sum(case when AVAILABILITY=1 then 1 else 0 end) from AM_ManagedObjectData where COLLECTIONTIME > "+startTime+" and COLLECTIONTIME <= "+endTime+" and HEALTH <> -1 group by RESID,HEALTH order by RESID";
     }
     
		AMConnectionPool.getInstance();		
        PreparedStatement pst = null;

		try{
			pst = AMConnectionPool.getPreparedStatement("insert into AM_ManagedObjectHistoryData (ARCHIVEDTIME,RESID,DURATION,AVAILABILITYCOUNT,CLEARCOUNT,CRITICALCOUNT,WARNINGCOUNT,TOTALCOUNT) values(?,?,?,?,?,?,?,?)");
			long resID = 0L;
            int totalCount = 0;
			int uptimeCount = 0;
			int downtimeCount = 0;
			int clearCount = 0;
			int warningCount = 0;
			int criticalCount = 0;
			set = AMConnectionPool.executeQueryStmt(query);
            boolean gotData = false;	
			while(set.next())
			{    
                gotData = true;
                long curresID = set.getLong("RESID");
                // 0 marks "no resource seen yet", so the first row sets the current resource
                // without emitting anything.
                if(resID == 0L) {
                    resID = curresID;
                }
                // A new resource id means the previous resource is complete, so its totals are
                // batched and all counters reset.
                if(resID != curresID) {
					pst.setLong(1,endTime);
					pst.setLong(2,resID);
					pst.setInt(3,1);
					pst.setLong(4,uptimeCount);
					pst.setLong(5,clearCount);
					pst.setLong(6,criticalCount);
					pst.setLong(7,warningCount);
					pst.setLong(8,totalCount);
                    AMLog.debug("Archiver : ResourceId : "+resID+" Archived data Bt "+new Date(startTime)+" and "+new Date(endTime)+" => CRITICAL : "+criticalCount+" CLEAR : "+clearCount+" WARNING : "+warningCount);
                    pst.addBatch();
				    resID = curresID;
					totalCount = 0;
				    uptimeCount = 0;
				    downtimeCount = 0;
				    clearCount = 0;
				    warningCount = 0;
				    criticalCount = 0;
                }       
				// Each (resource, health) pair is one row, so the health counts below are assigned
				// rather than added. For example, rows (health 5, count 10, up 10) and (health 1,
				// count 2, up 0) give total 12, availability 10, clear 10 and critical 2.
				int count = set.getInt(3);
                totalCount = totalCount + count;
                uptimeCount = uptimeCount + set.getInt(4);
				int health = set.getInt("HEALTH");
				// Health 1 is counted as critical, 4 as warning and 5 as clear. Other values add
				// to the total only.
				if(health == 1)
				{
					criticalCount = count;     
				}
				else if(health == 4)
				{
					warningCount  = count;
				}
                else if(health == 5)
				{
					clearCount = count;
				}
			}
            // The last resource has no following row to trigger its emit, so it is batched here.
            // The batch executes only when the query returned data.
            if(gotData) {
                   	pst.setLong(1,endTime);
					pst.setLong(2,resID);
					pst.setInt(3,1);
					pst.setLong(4,uptimeCount);
					pst.setLong(5,clearCount);
					pst.setLong(6,criticalCount);
					pst.setLong(7,warningCount);
					pst.setLong(8,totalCount);
                    pst.addBatch();
                    AMLog.debug("Archiver : ResourceId : "+resID+" Archived data Bt "+new Date(startTime)+" and "+new Date(endTime)+"Archiver => CRITICAL : "+criticalCount+" CLEAR : "+clearCount+" WARNING : "+warningCount);
					AMConnectionPool.executeBatch(pst);
            }
		}//End of try
		catch(Exception exp)
		{
			exp.printStackTrace();
		}//End of catch
		finally {
			closeResultSet(set);
			AMConnectionPool.closePreparedStatement(pst);
		}//End of finally
	}//End of method	archiveAvailabilityAndHealthData
        
   /**
    * 
    * @throws Exception
    */

  public static final void calculateLastArchivedTime() throws Exception
  {
      AMConnectionPool.getInstance() ;
      long maxTime = 0L;    
      String checkQuery = "select max(TTIME) from Event";//No I18N
      ResultSet set = null;
      try
       {
          set = AMConnectionPool.executeQueryStmt(checkQuery);
          if(set.next()) 
              {
                maxTime = set.getLong(1);
              }
              if(maxTime > 0L)
              {
                  lastArchivedTime = maxTime;
              }
	}//End of try
	finally {
	    AMConnectionPool.closeResultSet(set);
	}//End of finally
  }   

    
	/**
	* Saves the last archived time into AM_GLOBALCONFIG.
	*/
	public void shutDown()
	{
		try
		{
			if(update)
			{
				AMConnectionPool.getInstance();
				AMConnectionPool.executeUpdateStmt("update AM_GLOBALCONFIG set VALUE='"+String.valueOf(lastArchivedTime)+"' where NAME='lastArchivedTime'");
			}//End of if
			else
			{
				AMConnectionPool.getInstance();
				AMConnectionPool.executeUpdateStmt("insert into AM_GLOBALCONFIG values('lastArchivedTime','"+String.valueOf(lastArchivedTime)+"')");
		 }//End of else
		}//End of try
		catch(Exception exp)
		{
                 AMLog.fatal("DataArchiver : Exception while saving the last archived time ",exp);
		}//End of catch
	}//End of method shutDown
	
	/**
	* @param set resultset to close
	* 
	 */
	private static final void closeResultSet(ResultSet set)
    {
		try
		{
			if(set != null)
			{
				AMConnectionPool.closeStatement(set);
			}//End of if
		}//End of try
		catch(Exception ex)
		{
			ex.printStackTrace();
		}//End of catch
	}//End of method
	
	/**
	 * Inner class implementation of DailyReportGenerator
	 *
	 */
	class DailyReportGenerator implements Runnable
	{
		/** 
		 * In this method hourly data is archived into daily data.
		 */
		public void run()
		{
			// Cleared first, so the next archiveData call schedules the following daily run.
			AMDataArchiverImpl.this.scheduleForDailyReport = false;
			ResultSet set = null;
			AMConnectionPool.getInstance();
			long minTimeInHistoryTable = 0L;
			long maxTimeInHistoryTable = 0L;
			String checkQuery = "";
			String query = "";
			long startTime = 0L;
			long endTime = 0L;
            PreparedStatement pst = null;
            PreparedStatement pst1 = null;
            try
            {
			try
			{
 			 	pst = AMConnectionPool.getPreparedStatement("insert into AM_ManagedObjectHistoryData (ARCHIVEDTIME,RESID,DURATION,AVAILABILITYCOUNT,CLEARCOUNT,CRITICALCOUNT,WARNINGCOUNT,TOTALCOUNT) values(?,?,?,?,?,?,?,?)");
				// GROUP BY makes this return no row when there are no hourly rows. Both bounds
				// then stay 0 and nothing is summed.
				query = "select min(ARCHIVEDTIME),max(ARCHIVEDTIME) from AM_ManagedObjectHistoryData where DURATION=1 group by DURATION";
				checkQuery = "select max(ARCHIVEDTIME) as lastArchivedTime from AM_ManagedObjectHistoryData where DURATION=2";
				set = AMConnectionPool.executeQueryStmt(query);//No I18N
				if(set.next())
				{
					minTimeInHistoryTable = set.getLong(1);
					maxTimeInHistoryTable = set.getLong(2);
				}//End of if
				closeResultSet(set);
				set = AMConnectionPool.executeQueryStmt(checkQuery);//No I18N
				// max() always yields a row, so with no daily rows yet the start reads as 0, and
				// every hourly row before endTime is summed.
				if(set.next())
				{
					startTime =  set.getLong(1);
					endTime = maxTimeInHistoryTable;
				}//End of if
				else
				{
					startTime = minTimeInHistoryTable;
					endTime = maxTimeInHistoryTable;
				}//End of else
				closeResultSet(set); 
                String qu = "";
				if(EnterpriseUtil.isAdminServer())//No I18N
				{
					qu = "select RESID,sum(AVAILABILITYCOUNT),sum(CLEARCOUNT),sum(CRITICALCOUNT),sum(WARNINGCOUNT),sum(TOTALCOUNT) from AM_ManagedObjectHistoryData where DURATION=1 and ARCHIVEDTIME >="+startTime+" and ARCHIVEDTIME <"+endTime+" and RESID<"+EnterpriseUtil.RANGE+" group by RESID";//No I18N
				}//End of if
				else
				{
					// The half-open range [start, end) leaves the newest hourly row out. The next
					// run starts at this endTime, the stamp of the daily rows written here, so
					// every hourly row lands in exactly one day.
					qu = "select RESID,sum(AVAILABILITYCOUNT),sum(CLEARCOUNT),sum(CRITICALCOUNT),sum(WARNINGCOUNT),sum(TOTALCOUNT) from AM_ManagedObjectHistoryData where DURATION=1 and ARCHIVEDTIME >="+startTime+" and ARCHIVEDTIME <"+endTime+" group by RESID";//No I18N
				}//End of else
				set = AMConnectionPool.executeQueryStmt(qu);//No I18N
				while(set.next())
				{
					pst.setLong(1,endTime);
					pst.setLong(2,set.getLong(1));
					pst.setInt(3,2);
					pst.setLong(4,set.getLong(2));
					pst.setLong(5,set.getLong(3));
					pst.setLong(6,set.getLong(4));
					pst.setLong(7,set.getLong(5));
					pst.setLong(8,set.getLong(6));
					pst.addBatch();
				}//End of while
                String exceptionMessage = "DataArchiver : Executed Houly - Daily data ";//No I18N
				AMLog.debug(exceptionMessage);
				// The daily availability batch executes only if every step above succeeded; event
				// and attribute roll-ups still run after a failure.
				pst.executeBatch();
                EnterpriseUtil.setSynchDailyReport(true);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally 
			{
				closeResultSet(set);
			}
			//End of hourly archiving
			
			//Below lines of code are for - Event table archiving 
			EventDataArchiver eda = new EventDataArchiver();
			// Event archiving uses the same start and end times, but takes the hourly rows after
			// startTime up to and including endTime.
			eda.archiveDailyData(startTime, endTime);
			//End of Event table archiving
			
			//Below lines of code are for - Attribute wise hourly archiving data into Daily Data
			ArrayList ATables = DBUtil.getAllArchiveTableNames();
			// Applies the same window to every archive table: the minimum of the minimums, the
			// maximum of the maximums, and sums of TOTAL and TOTALCOUNT. Averages stay derivable
			// as TOTAL / TOTALCOUNT.
			for(int k = 0; k < ATables.size(); k++)
			{
				try
				{
					String tableName = ATables.get(k).toString();
					tableName = AMSecurityUtil.matchTableNamePattern(tableName);
					if(tableName != null){
					pst1 = AMConnectionPool.getPreparedStatement("insert into "+tableName+" (ARCHIVEDTIME,RESID,DURATION,ATTRIBUTEID,MINVALUE,MAXVALUE,TOTAL,TOTALCOUNT) values(?,?,?,?,?,?,?,?)");
					String qu1 = "";
					if(EnterpriseUtil.isAdminServer())//No I18N
					{
						qu1 = "select RESID,ATTRIBUTEID,min("+tableName+".MINVALUE),max("+tableName+".MAXVALUE),sum("+tableName+".TOTAL),sum("+tableName+".TOTALCOUNT) from "+tableName+" where DURATION=1 and ARCHIVEDTIME >="+startTime+" and ARCHIVEDTIME <"+endTime+" and RESID<"+EnterpriseUtil.RANGE+" group by RESID,ATTRIBUTEID";//No I18N
					}//End of if
					else
					{
						qu1 = "select RESID,ATTRIBUTEID,min("+tableName+".MINVALUE),max("+tableName+".MAXVALUE),sum("+tableName+".TOTAL),sum("+tableName+".TOTALCOUNT) from "+tableName+" where DURATION=1 and ARCHIVEDTIME >="+startTime+" and ARCHIVEDTIME <"+endTime+" group by RESID,ATTRIBUTEID";//No I18N
					}//End of else
					set = AMConnectionPool.executeQueryStmt(qu1);//No I18N
					while(set.next())
					{
						pst1.setLong(1,endTime);
						pst1.setLong(2,set.getLong(1));
						pst1.setInt(3,2);
						pst1.setInt(4,set.getInt(2));
						pst1.setLong(5,set.getLong(3));
						pst1.setLong(6,set.getLong(4));
						pst1.setLong(7,set.getLong(5));
						pst1.setLong(8,set.getLong(6));
						pst1.addBatch();
					}//End of while
					// Each table gets its own statement and batch, closed in finally, so one
					// failing table does not stop the rest.
					pst1.executeBatch();
					}
				}//End of try
				catch(Exception e)
				{
					e.printStackTrace();
				}//End of catch
				finally 
				{
					closeResultSet(set);
					AMConnectionPool.closePreparedStatement(pst1);
				}//End of finally
			}//End of for loop
			//End of Attribute wise hourly archiving data into Daily Data
            }
            catch(Exception exp)
            {
                exp.printStackTrace();
            }
            finally
            {
                closeResultSet(set);
                AMConnectionPool.closePreparedStatement(pst);
            }
		}//End of run method
		
	}//End of DailyReportGenerator
	
	/**
	 * When it runs, it clears the weekly flag and schedules the monthly roll-up if none is
	 * pending.
	 */
	class WeeklyReportGenerator implements Runnable
	{

		public void run()
		{
			AMDataArchiverImpl.this.scheduleForWeeklyReport = false;
			if(!AMDataArchiverImpl.this.scheduleForMonthlyReport)
			{
				Date d = ArchiverUtil.getMonthlyReportGenerationDate(System.currentTimeMillis());
				Scheduler.getScheduler("Archiving").scheduleTask(new MonthlyReportGenerator(), d);
				AMDataArchiverImpl.this.scheduleForMonthlyReport = true;
			}//End of if
		}//End of run method
	}//End of WeeklyReportGenerator
	
	/**
	 * Sums daily rows into monthly rows. The start is the newest monthly stamp, or the oldest
	 * daily time when there are none, and the end is the newest daily time.
	 */
	class MonthlyReportGenerator implements Runnable
	{
		public void run()
		{
			AMDataArchiverImpl.this.scheduleForMonthlyReport = false;
			long startTime = 0L;
			long endTime = 0L;
			ResultSet set = null;
			AMConnectionPool.getInstance();
			Date date = new Date(System.currentTimeMillis());
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			PreparedStatement pst = null;
			long minTimeInHistoryTable = 0L;
			long maxTimeInHistoryTable = 0L;
			String checkQuery = "";
			String query = "";
			Hashtable timeStamps = new Hashtable();
			boolean isArchived = true;
			try{
				pst = AMConnectionPool.getPreparedStatement("insert into AM_ManagedObjectHistoryData (ARCHIVEDTIME,RESID,DURATION,AVAILABILITYCOUNT,CLEARCOUNT,CRITICALCOUNT,WARNINGCOUNT,TOTALCOUNT) values(?,?,?,?,?,?,?,?)");
				query = "select min(ARCHIVEDTIME),max(ARCHIVEDTIME) from AM_ManagedObjectHistoryData where DURATION=2 group by DURATION";
				checkQuery = "select max(ARCHIVEDTIME) as lastArchivedTime from AM_ManagedObjectHistoryData where DURATION=3";
				set = AMConnectionPool.executeQueryStmt(query);
				if(set.next())
				{
					minTimeInHistoryTable = set.getLong(1);
					maxTimeInHistoryTable = set.getLong(2);
				}
				closeResultSet(set);
				set = AMConnectionPool.executeQueryStmt(checkQuery);
				// Unlike the daily task, this requires a positive maximum, so an empty result
				// falls back to the oldest daily time.
				if(set.next() && set.getLong(1) > 0)
				{
					startTime = set.getLong(1);
					endTime = maxTimeInHistoryTable;
				}
				else
				{
					startTime = minTimeInHistoryTable;
					endTime = maxTimeInHistoryTable;
				}//End of else
				closeResultSet(set);
				set = null;
                String qu = "";
				// Nothing is written unless the window has a positive start and a positive length.
				if(!(startTime>0 && endTime>startTime))
				{
					return;
				}
				// When monthly data already exists, the whole window becomes a single range whose
				// rows are stamped at 23:00:00 on the last day of the previous month.
				if(isAlreadyArchived("3"))
				{
					ArrayList temp = new ArrayList();
    				temp.add(""+startTime);//No I18N
    				temp.add(""+endTime);//No I18N
    				// The key is the Integer 1, which matches the get(j) lookups in the loop
    				// below.
    				timeStamps.put(1, temp);
    				cal.add(Calendar.MONTH,-1);
    				cal.set(Calendar.DAY_OF_MONTH,cal.getActualMaximum(Calendar.DATE));
    				cal.set(Calendar.HOUR_OF_DAY,23);
    				cal.set(Calendar.SECOND,0);
    				cal.set(Calendar.MILLISECOND, 0);
    				cal.set(Calendar.MINUTE,0);
				}
				else
				{
					// For a first backfill, the window is split into month ranges, each stamped
					// with its own end.
					timeStamps = getMonthlyTimeStamp(startTime, endTime);
					isArchived = false;
				}
    			for(int j = 1; j <= timeStamps.size() ; j++)
    			{
    				try
    				{
        	     		ArrayList tempList = (ArrayList)timeStamps.get(j);
    					// entries are either strings or Long values from getMonthlyTimeStamp
    					String starttime = tempList.get(0) == null ? null : tempList.get(0).toString();
    					String endtime = tempList.get(1) == null ? null : tempList.get(1).toString();
    					// Ranges missing either bound are skipped.
    					if(!(starttime != null && endtime!= null))
    					{
    						continue;
    					}
        				if(EnterpriseUtil.isAdminServer())//No I18N
                     	{
        					qu = "select RESID,sum(AVAILABILITYCOUNT),sum(CLEARCOUNT),sum(CRITICALCOUNT),sum(WARNINGCOUNT),sum(TOTALCOUNT) from AM_ManagedObjectHistoryData where DURATION=2 and ARCHIVEDTIME >="+starttime+" and ARCHIVEDTIME <"+endtime+" and RESID<"+EnterpriseUtil.RANGE+" group by RESID";//No I18N
        				}//End of if
        				else
        				{
        					qu = "select RESID,sum(AVAILABILITYCOUNT),sum(CLEARCOUNT),sum(CRITICALCOUNT),sum(WARNINGCOUNT),sum(TOTALCOUNT) from AM_ManagedObjectHistoryData where DURATION=2 and ARCHIVEDTIME >="+starttime+" and ARCHIVEDTIME <"+endtime+" group by RESID";//No I18N
        				}//End of else
        				set = AMConnectionPool.executeQueryStmt(qu);//No I18N
          				while(set.next())
        				{
        					if(isArchived)
        					{
        						// A single range uses the fixed month-end stamp; backfilled ranges
        						// use each range's end.
        						pst.setLong(1,cal.getTimeInMillis());
        					}//End of if
        					else
        					{
        						pst.setLong(1,Long.parseLong(endtime));
        					}//End of else
        					pst.setLong(2,set.getLong(1));
        					pst.setInt(3,3);
        					pst.setLong(4,set.getLong(2));
        					pst.setLong(5,set.getLong(3));
       						pst.setLong(6,set.getLong(4));
        					pst.setLong(7,set.getLong(5));
        					pst.setLong(8,set.getLong(6));
        					pst.addBatch();
        				}//End of while
                        AMLog.debug("DataArchiver : Executed Daily - Monthly data ");//No I18N
                  		AMConnectionPool.executeBatch(pst);
    				}//End of try
    				catch(Exception e)
    				{
    					e.printStackTrace();
    				}
    				finally
    				{
    					closeResultSet(set);
    					set = null;
    				}
    			}//End of for
			}//End of try
			catch(Exception e)
			{
				e.printStackTrace();
			}//End of catch
			finally 
			{
				closeResultSet(set);
				AMConnectionPool.closePreparedStatement(pst);
			}
		}//End of run method
	}//End of MonthlyReportGenerator

	
	
	/**
	 * True if any AM_ManagedObjectHistoryData row has the given duration, or if the earliest
	 * monitor creation time is after 23:00:00 on the last day of the previous month.
	 */
	private static boolean isAlreadyArchived(String duration)
	{
		boolean flag = false;
		ResultSet set = null;
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		cal.add(Calendar.MONTH,-1);
		cal.set(Calendar.DAY_OF_MONTH,cal.getActualMaximum(Calendar.DATE));
		cal.set(Calendar.HOUR_OF_DAY,23);
		cal.set(Calendar.SECOND,0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.MINUTE,0);
		try
		{
			AMConnectionPool.getInstance();
			String query = "select * from AM_ManagedObjectHistoryData where DURATION="+duration;
			set = AMConnectionPool.executeQueryStmt(query);
			if(set.next())
			{
				flag = true;
			}
			closeResultSet(set);
			query = "select min(CREATIONTIME) from AM_ManagedObject";
			set = AMConnectionPool.executeQueryStmt(query);
			while(set.next())
			{
				// monitors created after the end of last month
				if(set.getLong(1) > cal.getTimeInMillis())
				{
					// Returns before the flag is checked, but both paths give true.
					return true;
				}	
			}
			if(flag)
			{
				return true;
			}
		}//End of try
		catch(Exception e)
		{
			e.printStackTrace();
		}//End of catch
		finally
		{
			try
			{
				closeResultSet(set);
			}//End of try
			catch(Exception e1)
			{}
		}//End of finally
		return false;
	}//End of isAlreadyArchived
	

	/**
	 * Returns month ranges keyed 1, 2, …, each a pair of Long month-end times at 23:00:00. For
	 * example, with startTime in month M and endTime in month M+2, the result is (end of M−1, end
	 * of M) and (end of M, end of M+1); the partial current month is left out.
	 */
	private static Hashtable getMonthlyTimeStamp(long startTime,long endTime)
	{
		
		Hashtable data = new Hashtable();
		boolean firstTime = true;
		int i = 0;
		Calendar cal = null;
		try
		{
			while(true)
			{		
				i++;
				ArrayList timeStamps = new ArrayList();
				cal = Calendar.getInstance();
				cal.setTime(new Date(startTime));
				if(firstTime)
				{
					// Only the first range steps back one month, so that it starts at the end of
					// the month before startTime.
					cal.add(Calendar.MONTH,-1);
					firstTime = false;
				}
				cal.set(Calendar.DAY_OF_MONTH,cal.getActualMaximum(Calendar.DATE));
				cal.set(Calendar.HOUR_OF_DAY,23);
				cal.set(Calendar.SECOND,0);
				cal.set(Calendar.MILLISECOND, 0);
				cal.set(Calendar.MINUTE,0);
				Calendar caln = Calendar.getInstance();
				caln.setTime(cal.getTime());
				caln.add(Calendar.MONTH,1);
				// Moving one month ahead can land on a shorter day count, so the day is reset to
				// that month's last day.
				caln.set(Calendar.DAY_OF_MONTH,caln.getActualMaximum(Calendar.DATE));
				startTime = caln.getTimeInMillis();
				// Stops once the next month end passes endTime; a month is added only when it is
				// complete.
				if(endTime < startTime)
				{
					break;
				}//End of if
				timeStamps.add(Long.valueOf(cal.getTimeInMillis()));
				timeStamps.add(Long.valueOf(startTime));
				data.put(Integer.valueOf(i),timeStamps);
			}//End of While
		}//End of try
		catch(Exception e)
		{
			e.printStackTrace();
		}//End of catch
		return data;
	}//End of getMonthlyTimeStamp


	/**
	 * Returns, as strings, the resource type ids in the NWD, EMO and SAN groups.
	 * archiveCustomTypes skips custom types with these ids; on error the list holds whatever was
	 * read.
	 */
	public ArrayList getNonConfMonitors()
	{
    	
          AMConnectionPool.getInstance();
    	  ResultSet rs = null;
          ArrayList networkDeviceList = new ArrayList();
          try{
    	
          String query = "select RESOURCETYPEID from AM_ManagedResourceType where RESOURCEGROUP IN('NWD','EMO','SAN')";
          rs = AMConnectionPool.executeQueryStmt(query);
          while(rs.next()){     		  
        	  networkDeviceList.add(rs.getString("RESOURCETYPEID"));    		  
          }    		
    	
          }catch( Exception e)
             		{
             		  e.printStackTrace();
             		}finally
             		{			  
             		  AMConnectionPool.closeResultSet(rs);
             		}
          
         return networkDeviceList; 
    	}
	
}//End of AMDataArchiverImpl
