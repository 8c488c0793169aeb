package com.adventnet.appmanager.server.framework.datacollection;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Set;


/**
 * <p> Description of the Class for the types as Script Monitor, ApplicationLogs and other Generic Types
 * <p> Class name: com.adventnet.appmanager.server.framework.datacollection.AMScriptDataCollector.java
 */

public class AMScriptDataCollector implements AMMonitorInf
{
    protected String error_message=""; // Error message for the faults
    protected int availabilityid=2200; // Availability attributeid
    protected int healthid=2201; // Health attributeid
    protected int responsetimeid=2202; //ResponseTime attribuetid
    protected static int globalSeverityid; //GlobalScripteExceptionSeverity attribuetid
    protected long collectiontime=-1; // Initialised with default value as -1
    protected long exit_code=0; // Exit code taken from the cmd output
    protected AMThresholdApplier thresholdobj=null; // Applying the thresholds for the numerical value
    private ArrayList<String> errorTableNames = new ArrayList<String>(); // add tableName that contains error while setting helath in AMScriptMoniter
    protected long exit_code1=0; // To store the exit code from the script execution rather than from the output file
    protected String serversite = "1"; // When "2", a non zero exit_code1 is reported as a problem in reading the output file
    protected String message = ""; // Used as the error message when scriptmessage is true
    protected String alertException = ""; // Exception text matched against the global severity exception lists
    protected boolean scriptmessage=false; // When true, message is used as the error message
    protected double responseTime=0.0;
    protected int availability=1; // By default the availability of the managedobj is up
    protected int health=5; // By default the health of the managedobj is clear
    protected long startTime=-1; // Initialised with default value as -1
    protected boolean connectException=false; // When an exception comes while connecting to the host flag is set as true
    protected boolean isTimedoutOccurs=false; // To give the availability down status while executing a script having sleep command more than the execution time
    protected long nextpoll=System.currentTimeMillis()+300000L;
    protected String scalar_numeric="AM_Script_Numeric_Data"; // For storing the value of the responsetime attrid
	protected String custom_error_message="am.datacollection.success"; // Success message for the faults
	protected String custom_error_code="information"; // error code for fault clearance	
	protected ArrayList custom_errors=new ArrayList(); // stores the error_message (first) and the error_code (second)
	private String rcaMessage = "";
	public HashMap rowMap = null;
	public Set retainRowtables = null;
	public String url = "";
	private boolean isGlobalseverity = false;
	private String scriptrow="none";
    protected ArrayList<Long> disabledRows = new ArrayList<Long>();
     
   
	/**
     *<p> Method Name :  updateResponse
     * To post the data in AppManager database after Monitoring target using the ScriptMonitor / ApplicationLogs Monitors 
     * @param opfile OutputFile Name if Any
     * @param delimiter The delimiter used in the Output of the Script / Application Logs
     * @param resourceid ResourceID of the managed object
     * @param output Hashtable containing the output of the monitoring task directly from the terminal
     * @param resourcetype ResourceType of the Managed Object
     * @param baseid BaseId refers to AttributeId of delimiters, Groupids etc
     * @param oldmos Rows of the previous poll marked as PRESENT or ABSENT
     * @param amcreated - "YES" when the error message and code are taken from custom_errors
     *@param isScriptexecutionfailed  If there is an exception during executing Script/Applicationlogs Monitors providing an information to monitor
     *
     */ 
	public void updateResponse(String opfile, char delimiter, int resourceid, Hashtable output,String resourcetype,int baseid,Properties oldmos, String amcreated, Properties oldmos_resid, boolean isScriptexecutionfailed,Properties oldmos_type)
	{
		try 
		{
		
			int i=0; //Used for storing the comma separated resource Ids to be deleted (if any)
			int delCount=0; //Used for checking whether any rows has been deleted
			int presCount=0; //used for checking the rows which are present
			String todel=""; //given to scriptmonitor to delete a row where the value of of todel corresponds to row being deleted
			AMLog.debug("[ AMScriptDataCollector] [ UpdateResponse Function ]");
			File opfilename=new File(opfile);
			int prevCount=0; //prvCount refers to previous count of rows retrieved for a management object 
			
			String filecontent=null;
			HashMap ht=new HashMap(); //Hashmap stores the attrid and the values from the output file given by the user 
			if(output.containsKey("scriptoutput")) 
			{
				String outputforcommand=String.valueOf(output.get("scriptoutput"));
				StringBuffer sbf=new StringBuffer();
				
            	/*
				*<p>OutputParser method is used to parse the output obtained from the command
        		* The result is set in the hashmap ht 
				* @see method <code> properties_fileparser </code>
				*/ 
			
				outputParser(outputforcommand,ht,sbf,delimiter,baseid,resourceid,oldmos,resourcetype);
									
			}
			else
			{
                       
					if(!opfile.equals(""))
					{
						AMLog.debug("Output file Exists for resource "+resourceid); //for script monitor.
						
						ht=properties_fileparser(opfilename,delimiter,filecontent,resourceid,output,resourcetype,baseid,oldmos);
						
					}								
			}												
			
			/*
			* <p> InsertAttributes function inserts the result obtained from the output into database
			* @param resourceid ResourceId of the managed object
			* @param ht hashmap contaains the attrids and attr values from the output file
			* @see method <code> insertAttributes</code>
			*/ 
		if(baseid != -1){
		        insertAttributes(resourceid,delimiter,ht,baseid);
                }
                else{
		        insertAttributes(resourceid,delimiter,ht);
                }
            //Setting Severity Attribute as Critical / Warning / Clear based on the error counts in the database on the tables belongs to this Scriptid from previous poll data	
            try{
    			alertSet(resourceid);
    			// Error table names gathered by alertSet are per script run and are cleared so
    			// that the next script run through this instance starts empty.
    			errorTableNames.clear(); //clearing error tablenames for other scripts run
            }catch(Exception e){
            	e.printStackTrace();
            	AMLog.debug("Error while affecting health with error attribute " + resourceid);
            }
		// Global severity alerting replaces alertGeneration only when this instance has
		// isGlobalseverity set and the server config also enables the exception list; otherwise
		// alerting is driven by the exit code.
		if(isGlobalseverity && DBUtil.getServerConfigValueasBoolean("am.scriptmonitor.global.exceptionlist.enable")) { // Checking whether Error Exception severity are enabled or not
			alertByGlobalSeverity(resourceid,isScriptexecutionfailed, alertException); // Alerting by using global severity exception key
		} else {
			/**
			* <p> alertGeneration funtion sets the availability status based on the exit code from the executed script that is stored in exit code global varible</>
			* If this global variable contains error code the status is down and vice versa
			*/
			alertGeneration(resourceid,isScriptexecutionfailed);
		}
			// If error_message created in alertGeneartion is not null then initialize the custom error message and code to
			// error_message for fault clearance			
			
			if((error_message!=null && !(error_message.trim().equals(""))) && !isScriptexecutionfailed)
			{
				custom_error_message=error_message;
				custom_error_code="error";
			}
			if(isScriptexecutionfailed)
			{
				isScriptexecutionfailed = false;
			}	
			try
			{
				// For amcreated "YES", custom_errors overrides both the message and the code, even
				// one just set from error_message; index 0 is the message and 1 is the code, and
				// each is applied only if present.
				if(amcreated.equals("YES"))
				{
					if(custom_errors.size()>0)
					{
						custom_error_message=(String)custom_errors.get(0);
					}
					if(custom_errors.size()>1)
					{
						custom_error_code=(String)custom_errors.get(1);
					}
				}
			}
			catch(Exception exc)
			{
				exc.printStackTrace();
			}
			
			/**
			* <p> Constants.updateErrors function updates the error / success response of the script monitor
			* @see <code> Constants.updateErrors </code> 
			*/ 
     		if(!("NotAnError").equals(custom_error_message))
			{
	     		Constants.updateErrors(resourceid,custom_error_code,custom_error_message,startTime,nextpoll,-1,startTime);//since for script monitor, linkedTimestamp is same as startTime
			}
			//Delete or unmanage the rows of the previous poll data that are absent in this poll
            try
            {
                // to fetch the old managed objects from the previous poll data
                Enumeration en;
                ArrayList<Long> absentMos = new ArrayList<Long>();
                ArrayList<Long> presentMos = new ArrayList<Long>();
                Map<Long, Long> resIdVsHealthId = new HashMap<Long, Long>();
                Map<String, Long> scriptTableTypeVsHealthId = new HashMap<String, Long>();
                if("Script Monitor".equals(resourcetype))
                {
                    scriptTableTypeVsHealthId = getTableHealthIdsofScriptMonitor(resourceid);
                }
                int oldmos_size=0;
                if(oldmos!=null)
                {
                   oldmos_size=oldmos.size();
                }
                if(oldmos_size!=0)
                {
                    en = oldmos.propertyNames();
                    String ele="";
                    
                    String resid = ""; 
                    /** 
                    * 'retainMos' marks the rows whose previous alert is retained.
                    * For these rows the availability is applied again from the properties in rowMap. */ 
                    boolean retainMos = false;
		    
		    Properties retainRowProps = null;

		    while(en.hasMoreElements())
                    {
                    	try{
			    ele = (String) en.nextElement();
			    if(!oldmos_resid.isEmpty()){
                    	    resid = oldmos_resid.getProperty(ele);
			    retainMos = false;
			    retainRowProps = null;
			    String resType = oldmos_type.getProperty(ele);
			
			if(retainRowtables != null){
			  // A row type listed in retainRowtables keeps its previous alert: its availability is
			  // applied again from rowMap ("avail", "rcamsg"), and the row is never deleted or
			  // unmanaged.
			  retainMos = retainRowtables.contains(resType);
			  retainRowProps = (Properties) rowMap.get(resType);
			}
			
			if(retainMos){
				thresholdobj=new AMThresholdApplier();
				int avail = Integer.parseInt(retainRowProps.getProperty("avail"));
				String rcaMessage = retainRowProps.getProperty("rcamsg");
				
				thresholdobj.applyThreshold(Integer.parseInt(resid),Integer.parseInt(getAvailabilityId(oldmos_type.getProperty(ele))),avail,System.currentTimeMillis(), FormatUtil.getString(rcaMessage)); 

			}
				
                    
                        // Parsed before the ABSENT/PRESENT checks; if oldmos_resid has no entry
                        // for ele, resid is null, the parse throws, and the row is skipped by the
                        // catch below while still counting toward prevCount.
                        long rowResid = Long.parseLong(resid);
			// Only rows marked ABSENT that are not retained, and that are not the query
			// execution-time row, become candidates for deletion; a row whose alert is retained is
			// never deleted here even if it is absent.
			if(oldmos.getProperty(ele)!=null && oldmos.getProperty(ele).equals("ABSENT") && !retainMos && !"QueryMonitor_Execution Time_ROW".equals(resType)) //for Query Monitor Execution Time Row we do not want to delete the row from database
                        {   
                            if(i==0)
                            {
                                // todel builds a comma separated id list, for example
                                // "101,102,105", which deleteScriptRow receives as one string.
                                todel=resid;
                                i++;
                            }
                            else{
                                todel = todel+","+resid;
                            }
                            // Disabled rows are still added to todel and counted in delCount, but
                            // they are kept out of the unmanage lists so their DCSTARTED state is
                            // left alone.
                            if(!disabledRows.contains(rowResid))
                            {
                                absentMos.add(rowResid);
                            } 
                            delCount++;
                        }
                        else if(oldmos.getProperty(ele)!=null && oldmos.getProperty(ele).equals("PRESENT") && !"QueryMonitor_Execution Time_ROW".equals(resType)){ //not performing any operation for Query Monitor Execution Time attribute, because this row has only one column attribute which represents the query execution time
                            if(!disabledRows.contains(rowResid))
                            {
                                presentMos.add(rowResid);
                                if("Script Monitor".equals(resourcetype))
                                {
                                    // For Script Monitor the table-specific health id from
                                    // AM_CAM_DC_ATTRIBUTES is preferred; the cached health id for
                                    // the type is only used when the table has none.
                                    resIdVsHealthId.put(rowResid,scriptTableTypeVsHealthId.containsKey(resType) ? scriptTableTypeVsHealthId.get(resType) : Long.parseLong(AMAttributesCache.getHealthId(resType)));
                                }
                                else if("QueryMonitor".equals(resourcetype))
                                {
                                    resIdVsHealthId.put(rowResid, Long.parseLong(AMAttributesCache.getQueryMonitorTableHealthId(resType, rowResid, resourceid)));
                                }
                                else if("ApplogQueryMonitor".equals(resourcetype) && !"ApplogQueryMonitor_Query Summary_ROW".equals(resType) && !"ApplogQueryMonitor_Scalar Query Results_ROW".equals(resType))
                                {
                                    String cachedHealthId = AMAttributesCache.getHealthId(resType);
                                    if(cachedHealthId!=null && !cachedHealthId.isEmpty())
                                    {
                                        resIdVsHealthId.put(rowResid, Long.parseLong(cachedHealthId));
                                    }
                                }
                                else
                                {
                                    resIdVsHealthId.put(rowResid, Long.parseLong(AMAttributesCache.getHealthId(resType)));
                                }
                            }
                            presCount++; //count for the resid/rows which is present.
                        }
			}
		     }catch(Exception exc){
				exc.printStackTrace();
		     } 
		     // prevCount counts every previous row, including skipped or failed ones, so the later
		     // comparison with delCount means every previous row was marked absent.
		     prevCount++;
	  }
	}
				
			// This block also runs with an empty todel when the row action is unmanage or delete,
			// so the unmanage path and the health recalculation happen even when no row is absent.
			if((todel != null && !todel.trim().equals("")) || "unmanage".equals(scriptrow) || "delete".equals(scriptrow) || "Delete Row".equals(scriptrow) || "Unmanage Row and Reset Status".equals(scriptrow))
			{
                boolean delete=true;
                 if((resourcetype.equals("WebsphereMQ") || resourcetype.equals("Microsoft MQ")) && Constants.mqdelrow.equals("false")){ //this is to check already existing rows with the MQ condition if no delete and deleteroweverypoll property false this will not delete
                delete=false;
                }
                 else if((prevCount==delCount) && presCount==0 && (exit_code==1) && availability==0 )
                 {
                     delete=false;
                 }
                  if("unmanage".equals(scriptrow) || "Unmanage Row and Reset Status".equals(scriptrow))
                  {
                      unmanageOldScriptRows(resourceid, resourcetype,presentMos,absentMos,resIdVsHealthId);
                  }
				/** 
				* <p>'deleteScriptRow' used to delete the rows that are marked as Absent
				*</p>
				*/
				else  
				{
                                  if(delete)
                                  {
                                      ScheduleScriptDataCollection.deleteScriptRow(todel,true,String.valueOf(baseid),resourcetype,"",resourceid);
                                  }
				}
                                // Health is recomputed after rows are deleted or unmanaged,
                                // because those rows may no longer count toward the root cause,
                                // and it overwrites the health stored for this collectiontime.
                                int health = new AMRCAnalyser().applyRCA(resourceid, healthid, collectiontime);
                                
                                //Health should not be clear, if any error for deleted rows. 
                                String qry = "update AM_ManagedObjectData set health="+health+" where resid="+resourceid+" and collectiontime="+ collectiontime; 
                                AMConnectionPool.getInstance();
                                AMConnectionPool.executeUpdateStmt(qry);                                           
			}	
			
                } //end of try where present rows check 
            catch(Exception exc)
            {
            	AMLog.fatal("##Exception##"+exc);
            }
                        
                        
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			
		}
	}
	
	/** This method is used to handle scripts using Global severity key for alerting. This method is used 
	 * when boolean variable isGlobalseverity is true. The severity is based on the condition where 
	 * global key matches with system alert 
	 * @param resourceid 
	 * @param isScriptexecutionfailed
	 * @param alertException
	 */
	private void alertByGlobalSeverity(int resourceid, boolean isScriptexecutionfailed, String alertException) {
		availability = 1;//Availability Up
		String enabled;
		String clearAlert;
		String criticalAlert;
		String warningAlert;
		
		// With no exception text, only the global severity attribute is cleared (5); availability
		// stays up and the insert below still runs.
		if(alertException == null || alertException.isEmpty()){ //No exception: the global severity is cleared
			AMThresholdApplier applyThreshold = new AMThresholdApplier();
			String rcMessage = FormatUtil.getString("eum.dc.errorcode.7010");
			applyThreshold.applyThreshold(resourceid,globalSeverityid, 5L, collectiontime, rcMessage.toString());//clear alert
		} else {
			enabled = DBUtil.getServerConfigValue("am.scriptmonitor.global.exceptionlist.enable");
			clearAlert = DBUtil.getServerConfigValue("am.scriptmonitor.global.ClearException");
			criticalAlert = DBUtil.getServerConfigValue("am.scriptmonitor.global.CriticalException");
			warningAlert = DBUtil.getServerConfigValue("am.scriptmonitor.global.WarningException");
			
			// Only the literal "true" enables alerting here, and a null config value throws; the
			// caller's boolean check may accept other forms.
			if(enabled.equals("true")){
				if(!isScriptexecutionfailed)
				{
					if(exit_code==0)
					{      
						if(serversite!=null && serversite.equals("2"))
						{      
							if(exit_code1!=0)
							{
								error_message="Problem in reading the output file";
							} else {
								error_message="";
							}
						}
					} 
					else 
					{
						if(alertException.indexOf("Exit code") != -1){
							error_message=FormatUtil.getString("am.scriptmonitor.scripterrormessage.url.text",new String[]{custom_error_message,url});
						} else {
							if(error_message.trim().equals(""))
							{
								error_message= FormatUtil.getString("am.scriptmonitor.errormessage.exitcode.text.url",new String[]{String.valueOf(exit_code),url}); 
							}
						}
					}
				}
				else 
				{
					if (connectException) {
						error_message = FormatUtil.getString("am.scripthost.connectexception.error");
						custom_error_message = error_message;
					}
					else if(isTimedoutOccurs) 
					{
						error_message=FormatUtil.getString("am.scriptmonitor.scripterrormessage.url.text",new String[]{custom_error_message,url});
						custom_error_message=error_message;
					} 
					else 
					{
						if(alertException.indexOf("Exit code") != -1){
							error_message=FormatUtil.getString("am.scriptmonitor.scripterrormessage.url.text",new String[]{custom_error_message,url});
							custom_error_message=error_message;
						}
					} 
				}
				// A health id of 4301 switches the response time attribute to 4303; the change
				// stays on this instance for later polls.
				if(healthid==4301)//To set the availability for After Script Type
				{
					responsetimeid=4303;
				}
				if(scriptmessage){
					error_message = message;
				}
				//Alerting based on global severity 
				if ((!"".equals(clearAlert) || !"null".equals(clearAlert)) && clearAlert.contains(alertException)){
					alertScriptByGlobalKey(resourceid, error_message, clearAlert, "clear");
				}
				if ((!"".equals(criticalAlert) || !"null".equals(criticalAlert)) && criticalAlert.contains(alertException)){
					alertScriptByGlobalKey(resourceid, error_message, criticalAlert, "critical");
				}
				if ((!"".equals(warningAlert) || !"null".equals(warningAlert)) && warningAlert.contains(alertException)){
					alertScriptByGlobalKey(resourceid, error_message, warningAlert, "warning");
				}
			}
		}
		
		try 
		{
			// Availability is always 1 in this method, so the error message is always blanked
			// before it is stored with availability.
			if(availability==1)
			{
				error_message="";
			}
			// thresholdobj is not created here, so this relies on an earlier assignment; if it is
			// null, the catch logs the failure and the data inserts still run.
			thresholdobj.applyThreshold(resourceid,availabilityid,availability,collectiontime, error_message);
			thresholdobj.applyThreshold(resourceid,responsetimeid,responseTime,collectiontime);
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
    	int health = new AMRCAnalyser().applyRCA(resourceid, healthid, collectiontime);
    	
    	// applyRCA may return -1, and health is then stored as clear (5).
    	if(health == -1){
    		health = 5;
		}
    	PreparedStatement ps = null;
		PreparedStatement ps1 = null;
		String query = "";
		try
		{
			query = "insert into AM_ManagedObjectData values(?,?,?,?,?)";
			ps=AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, resourceid);
			ps.setLong(2, availability);
			ps.setLong(3, health);
			// Response time is truncated to whole units by the long cast; for example, 12.9 is
			// stored as 12, both here and in the scalar table.
			ps.setLong(4, (long)responseTime);
			ps.setLong(5, collectiontime);
			AMConnectionPool.executeUpdateStmt(ps);
			
			query = "insert into "+scalar_numeric+" values(?,?,?,?,?)";
			ps1=AMConnectionPool.getPreparedStatement(query);
			ps1.setLong(1, resourceid);
			ps1.setLong(2, responsetimeid);
			ps1.setLong(3, (long)responseTime);
			ps1.setLong(4,(long)responseTime);
			ps1.setLong(5, collectiontime);
			AMConnectionPool.executeUpdateStmt(ps1);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			AMLog.debug("AMScriptDataCollector alertByGlobalSeverity Exception in query execution"+e.getMessage());
		}
		finally 
		{
			AMConnectionPool.closePreparedStatement(ps);
			AMConnectionPool.closePreparedStatement(ps1);
		}

	}

	/** This method is used to handle scripts using the given Global severity key for alerting.
	 * @param resourceid 
	 * @param erromsg
	 * @param value '|' separated list of exceptions for the severity
	 * @param severity clear, critical or warning
	 */
	private void alertScriptByGlobalKey(int resourceid, String erromsg, String value, String severity){
		try{
			AMThresholdApplier applyThreshold = new AMThresholdApplier();
			boolean result = false;
			// value is split on '|' as a literal character; for example, "IOException|Timeout"
			// matches only alertException values of exactly "IOException" or "Timeout".
			String errorArr[] = value.split("\\|");
			for(String error : errorArr)
			{
				if(error.equals(alertException))
				{
					result = true;
				}
			}
			// The severity codes passed are 1 for critical, 4 for warning and 5 for clear.
			if(result && "critical".equals(severity)){
				//Sending Critical severity
				applyThreshold.applyThreshold(resourceid,globalSeverityid,1L,collectiontime, error_message);
			}else if (result && "warning".equals(severity)){
				//Sending Warning severity
				applyThreshold.applyThreshold(resourceid,globalSeverityid,4L,collectiontime, error_message);
			}else if (result && "clear".equals(severity)){
				//Sending clear severity
				applyThreshold.applyThreshold(resourceid,globalSeverityid,5L,collectiontime, error_message);
			}
		}catch(Exception e){
			e.printStackTrace();
			AMLog.debug("AMScriptDataCollector alert empty row"+e.getMessage()+"Resourceid"+resourceid+"error"+e.getMessage());
		}
	}
	/**
	 * Maps each table row resource type of this script to its health attribute (dc.TYPE = 2); if
	 * the query fails, the map is returned empty and callers fall back to the cached health id.
	 */
	private Map<String, Long> getTableHealthIdsofScriptMonitor(int resourceid)
	{
            Map<String, Long> typeHealthids = new HashMap<String, Long>();
            PreparedStatement ps = null;
            ResultSet rs = null;
            try {
                String query = "select RESOURCETYPE,ATTRIBUTEID from AM_ATTRIBUTES where ATTRIBUTEID in "
                        + "(select dc.ATTRIBUTEID from AM_CAM_DC_ATTRIBUTES dc,AM_SCRIPT_TABLES st WHERE dc.GROUPID = st.TABLEID and dc.TYPE = 2 and st.SCRIPTID = ?)";
                ps = AMConnectionPool.getPreparedStatement(query);
                ps.setLong(1, resourceid);
                rs = AMConnectionPool.executeQuery(ps);
                while(rs.next()){
                    typeHealthids.put(rs.getString("RESOURCETYPE"), rs.getLong("ATTRIBUTEID"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSet(rs);
                AMConnectionPool.closePreparedStatement(ps);
            }
            return typeHealthids;
	}
	/**
     * <p> Description of the Method:: Updates the previous polled rows based on present poll data for all parent types like Script Monitor,Query Monitor and Applog Query Monitor 
     * @param resourceid
     * @param parentResourcetype - Represents parent type eg. Script Monitor, Query Monitor , Applog Query Monitor
     * @param presentMos
     * @param absentMos
     * @param resIdVsHealthId
     */
    private void unmanageOldScriptRows(int resourceid, String parentResourcetype, ArrayList<Long> presentMos, ArrayList<Long> absentMos, Map<Long,Long> resIdVsHealthId) {
        PreparedStatement updateUnmanagePs = null;
        PreparedStatement updateSecondaryMOUnmanagePs = null;
        PreparedStatement deleteRcaPs = null;
        PreparedStatement updateManagePs = null;
        PreparedStatement updateSecondaryManagePs = null;
        PreparedStatement insertRcaPs = null;
        String mos;
        try {
            if (absentMos.size() > 0) {
                // ArrayList.toString gives "[1, 2]"; stripping the brackets leaves "1, 2" for the
                // IN clause.
                mos = absentMos.toString();
                mos = mos.substring(1, mos.length() - 1);
                AMLog.debug("Script/Custom Monitor:Manage/Unmanage rows:Resourceid:" + resourceid + " Rows unmanaged:" + mos);
                updateUnmanagePs = AMConnectionPool.getPreparedStatement("UPDATE AM_ManagedObject SET DCSTARTED = 5 WHERE DCSTARTED = 1 AND RESOURCEID in (" + mos + ")");
                AMConnectionPool.executeUpdateStmt(updateUnmanagePs);
                if("ApplogQueryMonitor".equals(parentResourcetype))
                {
                    updateSecondaryMOUnmanagePs = AMConnectionPool.getPreparedStatement("UPDATE AM_Secondary_ManagedObject SET DCSTARTED = 5 WHERE DCSTARTED = 1 AND RESOURCEID in (" + mos + ")");
                    AMConnectionPool.executeUpdateStmt(updateSecondaryMOUnmanagePs);
                }
                // The RCA links are removed so that unmanaged rows no longer affect the parent's
                // health, and their open alerts are deleted one resource at a time.
                deleteRcaPs = AMConnectionPool.getPreparedStatement("DELETE FROM AM_RCAMAPPER WHERE PARENTRESOURCEID=? AND CHILDRESOURCEID in (" + mos + ")");
                deleteRcaPs.setLong(1, resourceid);
                AMConnectionPool.executeUpdateStmt(deleteRcaPs);
                for (long resid : absentMos) {
                   FaultUtil.deleteAlertsForResource(String.valueOf(resid));
                }
            }
            if (presentMos.size() > 0) {
                // Parsed before anything for the present rows; a missing cached health id for the
                // parent type throws and skips the whole present-row step.
                long parentHealthId = Long.parseLong(AMAttributesCache.getHealthId(parentResourcetype));
                mos = presentMos.toString();
                mos = mos.substring(1, mos.length() - 1);
                AMLog.debug("Script/Custom Monitor:Manage/Unmanage rows:Resourceid:" + resourceid + " Rows Managed:" + mos);
                updateManagePs = AMConnectionPool.getPreparedStatement("UPDATE AM_ManagedObject SET DCSTARTED = 1 WHERE DCSTARTED = 5 AND RESOURCEID in (" + mos + ")");
                AMConnectionPool.executeUpdateStmt(updateManagePs);
                // The left join with a null child keeps only present rows that are not yet linked
                // to this parent, so the insert below never duplicates a link.
                String query = "select mo.RESOURCEID from AM_ManagedObject mo left join AM_RCAMAPPER r on mo.RESOURCEID=r.CHILDRESOURCEID and r.PARENTRESOURCEID = " + resourceid + " where mo.RESOURCEID in (" + mos + ") and r.CHILDRESOURCEID is null";
                if("ApplogQueryMonitor".equals(parentResourcetype))
                {
                    updateSecondaryManagePs = AMConnectionPool.getPreparedStatement("UPDATE AM_Secondary_ManagedObject SET DCSTARTED = 1 WHERE DCSTARTED = 5 AND RESOURCEID in (" + mos + ")");
                    AMConnectionPool.executeUpdateStmt(updateSecondaryManagePs);
                    query = "select mo.RESOURCEID from AM_ManagedObject mo left join AM_RCAMAPPER r on mo.RESOURCEID=r.CHILDRESOURCEID and r.PARENTRESOURCEID = " + resourceid + " where mo.RESOURCEID in (" + mos + ") and r.CHILDRESOURCEID is null "
                            + " UNION select mo.RESOURCEID from AM_Secondary_ManagedObject mo left join AM_RCAMAPPER r on mo.RESOURCEID=r.CHILDRESOURCEID and r.PARENTRESOURCEID = " + resourceid + " where mo.RESOURCEID in (" + mos + ") and r.CHILDRESOURCEID is null ";
                }
                //Get resource Ids from present rows of previous poll data to add these mos to RCA table.
                
                ArrayList<String> resIdsForRCA = DBUtil.getRowsForSingleColumn(query);
                if (resIdsForRCA.size() > 0) {
                    insertRcaPs = AMConnectionPool.getPreparedStatement("INSERT INTO AM_RCAMAPPER(PARENTRESOURCEID,PARENT_RESOURCEATTRIBUTEMAPPERID,CHILDRESOURCEID,CHILD_RESOURCEATTRIBUTEMAPPERID) VALUES (?,?,?,?)");
                    for (String resid : resIdsForRCA) {
                        insertRcaPs.setLong(1, resourceid);
                        insertRcaPs.setLong(2, parentHealthId);
                        insertRcaPs.setLong(3, Long.parseLong(resid));
                        // Unboxing a missing entry throws NullPointerException, which aborts the
                        // whole batch; the entry comes from resIdVsHealthId, which has no entry
                        // for the rows skipped above.
                        insertRcaPs.setLong(4, resIdVsHealthId.get(Long.parseLong(resid)));
                        insertRcaPs.addBatch();
                    }
                    AMConnectionPool.executeBatch(insertRcaPs);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(updateUnmanagePs);
            AMConnectionPool.closePreparedStatement(deleteRcaPs);
            AMConnectionPool.closePreparedStatement(updateManagePs);
            AMConnectionPool.closePreparedStatement(insertRcaPs);
            AMConnectionPool.closePreparedStatement(updateSecondaryMOUnmanagePs);
            AMConnectionPool.closePreparedStatement(updateSecondaryManagePs);
        }
    }

    
}
