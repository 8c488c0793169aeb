package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class ReportUtil {
	public static Hashtable allservers = new Hashtable();
	public static HashMap servermap = new HashMap();
	public static Properties rescategoryTypes = new Properties();
	public static HashMap attributeIdMap = new HashMap();
	private static Hashtable tempwhHeadings = new Hashtable();
	private static HashMap displayDivmap = new HashMap();
	private static ArrayList scheduleRepList = new ArrayList();
	public static boolean isinvokedAlready=false;
	private static String allResourceTypesForSchedule=null;

		public static List getAttributesForScript(String scriptID){
		
		List attList = new ArrayList();
		
		ResultSet rs = null;
		String query = null;
		
		try{
			long scriptid = AMSecurityUtil.parseLong(scriptID);
			// UNION removes duplicate ids that appear in both the mapper table and the script
			// tables.
			query = "select ATTRIBUTEID from AM_Script_Resource_Attributes_Mapper where RESOURCEID="+scriptid+" and REPORTS='1'"+
			" UNION "+
			"select cat.ATTRIBUTEID from AM_CAM_DC_ATTRIBUTES as cat,AM_SCRIPT_TABLES as st where st.SCRIPTID="+scriptid+" and st.TABLEID=cat.GROUPID";

			rs  = AMConnectionPool.executeQueryStmt(query);
								
			while(rs.next()){
				attList.add(rs.getString("ATTRIBUTEID"));
			}//end of while.
		}//end of try...
		catch(Exception ee){
			ee.printStackTrace();
		}
		finally{
				try{
					if(rs != null){
						AMConnectionPool.closeStatement(rs);
					}
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
		}
							
		return attList;
	}	
        public static List getAttributesForQuerymonitor(String resid){		
		List attList = new ArrayList();	
		ResultSet rs = null;
		String query = null;
		String healthid=null;
			try{
				
                                query = "select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE,AM_ATTRIBUTES.DISPLAYNAME,AM_ATTRIBUTES.UNITS,AM_ATTRIBUTES_EXT.REPORTS_ENABLED,AM_ATTRIBUTES_EXT.ISARCHIVEING from AM_ATTRIBUTES,AM_ATTRIBUTES_EXT where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID " +
                                         "and AM_ATTRIBUTES.resourcetype in ('QueryMonitor') " +
                                         "and AM_ATTRIBUTES.TYPE < 3 " +
                                         "AND AM_ATTRIBUTES_EXT.ISARCHIVEING<>-2 " +
                                         "AND AM_ATTRIBUTES_EXT.REPORTS_ENABLED < 2 " +
                                         "AND AM_ATTRIBUTES.ATTRIBUTE not in ('Availability') ";
       			ArrayList result = new ArrayList();
                        try {
                                rs  = AMConnectionPool.executeQueryStmt(query);
                                String aname = null;
                                String aid = null;
                                String unit = null;
                                while(rs.next()){
                                  // The Health attribute is not listed itself. Its id is kept to
                                  // look up the child Health attributes below. If several rows are
                                  // named Health, the last one wins.
                                  if("Health".equals(rs.getString("DISPLAYNAME"))){
                                      healthid = rs.getString("ATTRIBUTEID");
                                  }else{
                                    aid = rs.getString("ATTRIBUTEID");
                                    // trim() on a null DISPLAYNAME throws. That exception is
                                    // caught, which stops the loop, so the list keeps only the
                                    // rows read before it.
                                    aname = FormatUtil.getString(rs.getString("DISPLAYNAME").trim());
                                    unit = FormatUtil.getString(rs.getString("UNITS"));
                                    if(unit != null && !"-".equalsIgnoreCase(unit) && !"".equalsIgnoreCase(unit)){
                                              // Entries have the form "id#name", with " in <unit>"
                                              // added when a unit is present. A unit of "-" or
                                              // empty counts as absent.
                                              attList.add(aid+"#"+aname+" "+FormatUtil.getString("in")+" "+unit);
                                    }else{
                                              attList.add(aid+"#"+aname);
                                    }
                                  }
                                }
                            }
                            catch(Exception ex){
                                ex.printStackTrace();
                            }
                            finally{
                                    if(rs != null){
                                        AMConnectionPool.closeStatement(rs);
                                    }
                            }
                        // This is reached only when a Health attribute was found. Its child Health
                        // ids for this resid are collected in v, and then the attributes under
                        // those children are listed.
                        if(healthid!=null){
                            ArrayList a1 = new ArrayList();                          
                            Vector v = new Vector();
                            try {
                                    // resid must be a parseable long. Otherwise the outer catch
                                    // ends the method and returns only the direct attributes
                                    // gathered so far.
                                    query = "select ATTRIBUTEID,RESOURCETYPE from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY, AM_RCAMAPPER where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and AM_ATTRIBUTESDEPENDENCY.parentid in ("+AMSecurityUtil.parseLong(healthid)+")  and ATTRIBUTEID not in (2201)  and ATTRIBUTE  in ('Health') and AM_RCAMAPPER.PARENTRESOURCEID="+Long.parseLong(resid)+" and AM_ATTRIBUTESDEPENDENCY.CHILDID=AM_RCAMAPPER.CHILD_RESOURCEATTRIBUTEMAPPERID group by ATTRIBUTEID,RESOURCETYPE";
                                    rs  = AMConnectionPool.executeQueryStmt(query);
                                    while(rs.next()){
                                                    v.add(String.valueOf(rs.getLong("ATTRIBUTEID")));
                                    }
                            }
                            catch(Exception ex){
                                    ex.printStackTrace();
                            }
                            finally{
                                   if(rs != null){
                                        AMConnectionPool.closeStatement(rs);
                                     }
                            }
                            try {
                                        String query1 = "select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE,AM_ATTRIBUTES.DISPLAYNAME,UNITS from AM_ATTRIBUTES,AM_ATTRIBUTESDEPENDENCY,AM_ATTRIBUTES_EXT where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTESDEPENDENCY.childid and "+ DBUtil.getCondition("AM_ATTRIBUTESDEPENDENCY.parentid",v) +" and AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.attributeid and AM_ATTRIBUTES_EXT.ISARCHIVEING<>-2  and ATTRIBUTE not in ('Availability','Health') and AM_ATTRIBUTES.TYPE<>3";
                                        rs  = AMConnectionPool.executeQueryStmt(query1);
                                        String attid = null;
                                        String restype = null;
                                        String disname = null;
                                        String unit = null;
                                        String aname = null;
                                        while(rs.next()){
                                                    attid = rs.getString("ATTRIBUTEID");
                                                    restype = FormatUtil.getString(rs.getString("RESOURCETYPE"));
                                                    disname = FormatUtil.getString(rs.getString("DISPLAYNAME").trim());
                                                    unit = FormatUtil.getString(rs.getString("UNITS"));                        
                                                    // Child attributes carry their resource type in
                                                    // parentheses, e.g. "Rows (QueryMonitor)". This is
                                                    // because they can belong to different types.
                                                    aname = disname+" ("+restype+")";
                                                    if(unit != null && !"-".equalsIgnoreCase(unit) && !"".equalsIgnoreCase(unit)){
                                                            aname = disname+" "+FormatUtil.getString("in")+" "+unit+" ("+restype+")";
                                                    }
                                                    a1.add(attid+"#"+aname);
                                        }                                    
                                       
                             }
                            catch(Exception ex){
                                    ex.printStackTrace();
                            }
                            finally{
                               AMConnectionPool.closeResultSet(rs);
                            }
                            // Child attributes are appended after the direct ones, so the direct
                            // ones always come first.
                            for(int i=0; i<a1.size();i++){
                                attList.add(a1.get(i).toString());
                            }    
                   }                                 
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return attList;
	}
        
        public static List getAttributesForApplogQueryMonitor(String resid){		
		List attList = new ArrayList();	
		ResultSet rs = null;
		String query = null;
			try{
                                	// This matches every resource type that starts with
                                	// ApplogQueryMonitor. Health and Availability are excluded.
                                	query = 	"select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE,AM_ATTRIBUTES.DISPLAYNAME,AM_ATTRIBUTES.UNITS from AM_ATTRIBUTES,AM_ATTRIBUTES_EXT where AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID " +
										"and AM_ATTRIBUTES.resourcetype LIKE 'ApplogQueryMonitor%' " +
										"and AM_ATTRIBUTES.TYPE < 3 " +
                                        "and AM_ATTRIBUTES_EXT.ISARCHIVEING<>-2 " +
										"and AM_ATTRIBUTES_EXT.REPORTS_ENABLED < 2 " +
										"and AM_ATTRIBUTES.ATTRIBUTE not in ('Availability','Health')";
							try{
								rs  = AMConnectionPool.executeQueryStmt(query);
								
                               String aid = null;
								String aname = null;
								String unit = null;
								while(rs.next()){
									aid = rs.getString("ATTRIBUTEID");
									aname = FormatUtil.getString(rs.getString("DISPLAYNAME").trim());
									unit = FormatUtil.getString(rs.getString("UNITS"));
										if(unit != null && !"-".equalsIgnoreCase(unit) && !"".equalsIgnoreCase(unit)){
												attList.add(aid+"#"+aname+" "+FormatUtil.getString("in")+" "+unit);
										}else{
												attList.add(aid+"#"+aname);
										}
								}
							}
							catch(Exception ex){
								ex.printStackTrace();
							}
							finally{
        					if(rs != null){
					    		AMConnectionPool.closeStatement(rs);
                // rs is reset so that, if the second query throws before it assigns rs, the
                // finally below does not close this statement a second time.
                rs = null;
                }
        				}
			
									// These are script-table attributes for the given script id.
									// resid must parse as a long, or the outer catch returns only
									// the first query's rows.
									query = "select AM_ATTRIBUTES.ATTRIBUTEID,AM_ATTRIBUTES.RESOURCETYPE,AM_ATTRIBUTES.DISPLAYNAME,AM_ATTRIBUTES.UNITS from AM_ATTRIBUTES,AM_CAM_DC_ATTRIBUTES,AM_SCRIPT_TABLES,AM_ATTRIBUTES_EXT where AM_CAM_DC_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES.ATTRIBUTEID and AM_ATTRIBUTES.ATTRIBUTEID=AM_ATTRIBUTES_EXT.ATTRIBUTEID and AM_CAM_DC_ATTRIBUTES.GROUPID=AM_SCRIPT_TABLES.TABLEID and AM_SCRIPT_TABLES.SCRIPTID="+Long.parseLong(resid)+
                " and AM_ATTRIBUTES.TYPE < 3 " +
                 "and AM_ATTRIBUTES_EXT.ISARCHIVEING<>-2 " +
                 "and AM_ATTRIBUTES_EXT.REPORTS_ENABLED < 2 " +
									"and AM_ATTRIBUTES.ATTRIBUTE not in ('Availability','Health')";
							try{
								rs  = AMConnectionPool.executeQueryStmt(query);
								String aid = null;
								String aname = null;
								String unit = null;
                                String restype = null;
                                String displayName;
								while(rs.next()){
									aid = rs.getString("ATTRIBUTEID");
									aname = FormatUtil.getString(rs.getString("DISPLAYNAME").trim());
									unit = FormatUtil.getString(rs.getString("UNITS"));
                                    restype = FormatUtil.getString(rs.getString("RESOURCETYPE"));
                                                                        // The resource type is put before the unit, e.g.
                                                                        // "Name (Type) in ms". In the child list of
                                                                        // getAttributesForQuerymonitor it comes after the
                                                                        // unit.
                                                                        displayName = aname + " " + "(" + restype + ")";
										if(unit != null && !"-".equalsIgnoreCase(unit) && !"".equalsIgnoreCase(unit)){
												attList.add(aid+"#"+displayName+" "+FormatUtil.getString("in")+" "+unit);
										}else{
												attList.add(aid+"#"+displayName);
										}
								}
							}
							catch(Exception ex){
								ex.printStackTrace();
							}
							finally{
							     if(rs != null){
								   AMConnectionPool.closeStatement(rs);
                             }
						    }
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return attList;
	}
	
	/**
	 * To get the report start and end time for each report type.
	 * @param reportId
	 * @return String[]
	 */
        public static String[] getTimeForRoid(String reportId){
		int hrToMs = 3600000;	
		int roId = Integer.parseInt(reportId);
		Long start_time = null;
		Date end_date = new Date(System.currentTimeMillis());
		Long end_time = end_date.getTime();
	
		if(roId==1){//Last 12 hours
			start_time = end_time - 12*hrToMs;	
		}
		else if(roId==12){//Last 6 hours
			start_time = end_time - 6*hrToMs;// Will give last 6hours i.e. from current time to 6 hours before.
		}
		else if(roId==13){//Last 1 hour
			start_time = end_time - 1*hrToMs;// Will give last 1 hour i.e. from current time to 1 hour before.
		}
		else if(roId==2){////Last 24 Hours 
			start_time = end_time - 24*hrToMs;// Will give last 24hours i.e. from current time to yesterday same time.
		}
                else if(roId==3){////Today 
			start_time =  getTodayStartDate().getTime();
		}
		else if(roId==4){//Yesterday 
			// "Yesterday" ends at today's start and covers the 24 hours before it. The end is
			// therefore not the current time.
			end_time =  getTodayStartDate().getTime();
			start_time = end_time - 24*hrToMs;
		}
		else if(roId==5){//Last 7 Days
			start_time = end_time - 168*hrToMs;
		}
		else if(roId==6){
			// The product is computed in long because 30*24*3600000 = 2,592,000,000, which is more
			// than Integer.MAX_VALUE (2,147,483,647) and would wrap in int arithmetic. The 7-day
			// case, 168*3600000 = 604,800,000, still fits in an int.
			long val1 = 30*24;
			long val2 =  val1 * hrToMs;
			start_time = end_time - val2 ;// Will give last 30*24hours i.e. from current time to 30 days before.
		}
		else if(roId==7){// This Week
			// getDay() returns 0 for Sunday, so the week starts on Sunday. The time of day is not
			// reset, so start_time is the current clock time on that Sunday, not midnight. On a
			// Sunday the range is zero-length.
			Date from_date = new Date();
			from_date.setDate(from_date.getDate() - from_date.getDay());
			start_time = from_date.getTime();
		}
		else if(roId==8){//This Month
			// As with "This Week", only the day is moved back to the 1st. The hours, minutes and
			// seconds stay at the current time.
			Date from_date = new Date();
			from_date.setDate(1);
			start_time = from_date.getTime();
		}
		
		String[] ar = new String[2];
		ar[0]=start_time.toString();
		ar[1]=end_time.toString();
		
		return ar;
	}
	
	/**
	 * This clears hours, minutes and seconds in the JVM's local time zone, but not milliseconds.
	 * The result can be up to 999 ms after midnight.
	 */
	public static Date getTodayStartDate(){
		Date today_st_date = new Date();
		today_st_date.setHours(0);
		today_st_date.setMinutes(0);
		today_st_date.setSeconds(0);
		return today_st_date;
	}	
	
	/**
	 *	To get all the existing attribute IDs for resource with a particular type.
	 * @param restype
	 * @return List
	 */
	public static List getAttributeIDsforResType(String restype){
		
		List attList = new ArrayList();
		
		ResultSet rs = null;
		// Single quotes are doubled so the type name stays inside the literal. A null restype
		// becomes the text 'null' and matches only a type with that name.
		String query = "select ATTRIBUTEID from AM_ATTRIBUTES where RESOURCETYPE='"+(restype != null ? restype.replace("'", "''") : null)+"' and TYPE not in (1,2)";
		
		try{
			rs  = AMConnectionPool.executeQueryStmt(query);
								
			while(rs.next()){
				attList.add(rs.getString("ATTRIBUTEID"));
			}//end of while.
		}//end of try...
		catch(Exception ee){
			ee.printStackTrace();
		}
		finally{
				try{
					if(rs != null){
						AMConnectionPool.closeStatement(rs);
					}
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
		}
							
		return attList;
	}
	/**
	 * Adds the custom monitor types (except file and directory) to the schedule report list
	 * and appends them to allForSchedule.
	 * @param scheduleRepList
	 * @param allForSchedule
	 */
		
	public static void getCustomMonitors(ArrayList scheduleRepList,StringBuilder allForSchedule){
		ResultSet rs = null;
                StringBuilder categoryServers = new StringBuilder();
		// RESOURCEGROUP='CAM' rows, with file and directory excluded below. Rows come in
		// RESOURCETYPE order.
		String query = "select distinct(man.RESOURCETYPE),man.DISPLAYNAME  from AM_ManagedResourceType man where RESOURCEGROUP='CAM' order by RESOURCETYPE";
		Properties servers = new Properties();
                Properties cusServers = new Properties();
                try{
			rs  = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
                            if(!(rs.getString(1).equals("file") || rs.getString(1).equals("directory"))){
                                categoryServers.append(rs.getString(1));
                                // Types are joined with "','" so that a caller can wrap the whole
                                // string in single quotes to get a SQL IN list, e.g. a','b becomes
                                // 'a','b'.
                                categoryServers.append("','");
                                // The key is the localized display name. Two types with the same
                                // display name overwrite each other, and the last one wins.
                                servers.setProperty(FormatUtil.getString(rs.getString(2)),rs.getString(1));
                                // allForSchedule keeps its trailing "','" separator, because other
                                // groups may be appended after it.
                                allForSchedule.append(rs.getString(1));
                                allForSchedule.append("','");
				}
                        }
                            // This drops the trailing three-character separator "','". When no
                            // rows match, the string stays empty and nothing is removed.
                            if(categoryServers.toString().endsWith(",'")){
                                    categoryServers.delete(categoryServers.length()-3, categoryServers.length());
                            }
                        cusServers.setProperty(FormatUtil.getString("Custom Monitors"),categoryServers.toString());
                        // The summary Properties is added first and the per-type Properties
                        // second. Readers of scheduleRepList depend on that pairwise order. Both
                        // are skipped if the query fails.
                        scheduleRepList.add(cusServers);
                        scheduleRepList.add(servers);
		}
		catch(Exception ee){
			ee.printStackTrace();
		}
		finally{
				try{
					if(rs != null){
						AMConnectionPool.closeStatement(rs);
					}
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
		}
	}
	/**
	 * This method is to retrieve name of newly created custom monitors 
	 * @return ArrayList
	 */
	public static ArrayList getNewCustomMonitorNames(){
		ResultSet rs = null;
		// This uses the same filter and ordering as getNewCustomMonitorTypes, so both lists are
		// built row by row from the same result order.
		String query = "select typename from AM_ManagedResourceType,AM_MONITOR_TYPES where AMCREATED='NO' and RESOURCEGROUP NOT IN('NWD','EMO','SAN') and resourcetype=AM_MONITOR_TYPES.typename order by TYPEID";
		ArrayList customMonitorNameList=new ArrayList();
		try{
			rs  = AMConnectionPool.executeQueryStmt(query);			
			while(rs.next()){
				customMonitorNameList.add(rs.getString("typename"));				
			}			
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		finally{
				try{					
					// If the query failed, rs is null and close() throws a NullPointerException.
					// That exception is caught and printed here.
					rs.close();
				}
				catch(Exception e){
					e.printStackTrace();
				}
		}
		return customMonitorNameList;
	}
        /**
	 * This method is to retrieve resourceType of newly created custom monitors
	 * @return ArrayList
	 */
	public static ArrayList getNewCustomMonitorTypes(){
		ResultSet rs = null;
                String query = "select resourcetype from AM_ManagedResourceType,AM_MONITOR_TYPES where AMCREATED='NO' and RESOURCEGROUP NOT IN('NWD','EMO','SAN') and resourcetype=AM_MONITOR_TYPES.typename order by TYPEID";
		ArrayList customMonitorNameList=new ArrayList();
		try{
			rs  = AMConnectionPool.executeQueryStmt(query);
			while(rs.next()){
				customMonitorNameList.add(rs.getString("resourcetype"));
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		finally{
				try{
					rs.close();
				}
				catch(Exception e){
					e.printStackTrace();
				}
		}
		return customMonitorNameList;
	}
	
	/**
	 * These getters return the shared static objects themselves. A change made by one caller is
	 * seen by every other caller.
	 */
	public static HashMap getServerMap(){
		return servermap;
	}
	public static HashMap getAttributeIdMap(){
		return attributeIdMap;
	}
	
	public static Hashtable getTempwhHeadings(){
		return tempwhHeadings;
	}
	public static HashMap getDisplayDivmap(){
		return displayDivmap;
	}
	public static ArrayList getScheduleRepList(){
		return scheduleRepList;
	}
	public static Hashtable getserversTypes(){
		return allservers;
	}
	
	public static Properties getRescategoryTypes(){
		return rescategoryTypes;
	}
	
	public static String getRescategoryType(String resDisplayName){
		return rescategoryTypes.getProperty(resDisplayName);
	}
	
	
	public static boolean getisInvokedAlready(){
		return isinvokedAlready;
	}
	
	public static String getAllResourceTypesForSchedule(){
		return allResourceTypesForSchedule;
	}
        
        public static List getAttributesForVMClusters(){              		
		List attList = new ArrayList();
		ResultSet rs = null;			
		// The bounds are exclusive, so this covers ids 7911 to 7939. It sits directly below the
		// resource pool range and does not overlap it.
		String query = "select ATTRIBUTEID,DISPLAYNAME,UNITS from AM_ATTRIBUTES where ATTRIBUTEID > 7910 and ATTRIBUTEID < 7940 and TYPE=0 and RESOURCETYPE='HAI'";			
		try{
			rs  = AMConnectionPool.executeQueryStmt(query);
			String aid = null;
			String aname = null;
			String unit = null;
			while(rs.next()){
				aid = rs.getString("ATTRIBUTEID");
				aname = FormatUtil.getString(rs.getString("DISPLAYNAME"));
				unit = FormatUtil.getString(rs.getString("UNITS"));
				// Unlike the query monitor lists, a unit of "-" is not treated as absent here.
				if(unit != null && !"".equals(unit)){
					aname = aname+" "+FormatUtil.getString("in")+" "+unit;					
				}
				attList.add(aid+"#"+aname);				
			}
		}
		catch(Exception ee){
			ee.printStackTrace();
		}
		finally{
				try{
					if(rs != null){
						AMConnectionPool.closeStatement(rs);
					}
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
		}			
		return attList;
	}
        
        public static List getAttributesForVMRPools(){              		
		List attList = new ArrayList();
		ResultSet rs = null;			
		// The bounds are exclusive, so this covers ids 7940 to 7949, directly after the cluster
		// range.
		String query = "select ATTRIBUTEID,DISPLAYNAME,UNITS from AM_ATTRIBUTES where ATTRIBUTEID > 7939 and ATTRIBUTEID < 7950 and TYPE=0 and RESOURCETYPE='HAI'";			
		try{
			rs  = AMConnectionPool.executeQueryStmt(query);
			String aid = null;
			String aname = null;
			String unit = null;
			while(rs.next()){
				aid = rs.getString("ATTRIBUTEID");
				aname = FormatUtil.getString(rs.getString("DISPLAYNAME"));
				unit = FormatUtil.getString(rs.getString("UNITS"));
				if(unit != null && !"".equals(unit)){
					aname = aname+" "+FormatUtil.getString("in")+" "+unit;					
				}
				attList.add(aid+"#"+aname);				
			}
		}
		catch(Exception ee){
			ee.printStackTrace();
		}
		finally{
				try{
					if(rs != null){
						AMConnectionPool.closeStatement(rs);
					}
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
		}			
		return attList;
	}
}
