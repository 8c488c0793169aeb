/*
 * Creates, threshold-configures, renames and deletes process and service managed objects under a
 * host monitor, and runs template-driven process discovery. applyProcessTemplate matches running
 * processes against discovery templates with getTemplateIfConfigured, creates missing ones with
 * createProcessMO, records the template association and binds thresholds through
 * associateThresholdToProcessMO; template-added processes that stop matching pass through
 * removeUnMatchedProcessMOs into deleteProcessMO. On an admin server, edits and deletes are
 * forwarded to managed servers as queued sync tasks, and several SQL statements are also recorded
 * through EnterpriseUtil.addUpdateQueryToFile. The class keeps no state of its own, and errors are
 * mostly caught and printed inside each method rather than thrown to the caller.
 */
package com.adventnet.appmanager.server.template;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.AMPreparedStatementHandler;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.dbcache.MOCacheProvider;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.fault.ThresholdAssociationUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.dao.AMManagedObjectDao;
import com.adventnet.appmanager.server.framework.AMPredefinedThresholdConfiguration;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.server.hostresources.datacollection.HostResourceMonitor;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MASSyncUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.apm.anomaly.AnomalyAPIImpl;
import com.calvodex.apm.anomaly.AnomalyErrorCode;
import com.calvodex.apm.anomaly.AnomalyRuntimeException;

import java.sql.BatchUpdateException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

public class	AMProcessMOUtil {
    
	/**
	 * Defaults the match criteria to Contains; the next overload then makes the display name equal
	 * to the process name.
	 */
	public static int createProcessMO(int serverid,String processname,String processarg,int templatetype){
		return createProcessMO(serverid, processname, processarg, templatetype, "Contains");
	}
	
   /**
    * Uses the process name as display name and leaves the monitoring mode null, so for services
    * the mode is later read from AM_HOSTINFO.
    */
   public static int createProcessMO(int serverid,String processname,String processarg,int templatetype,String matchcriteria){
	   return createProcessMO(serverid, processname, processarg, templatetype, matchcriteria, processname, null);
   }
   
   /**
    * Same as the previous overload but with an explicit monitoring mode, which saves the
    * AM_HOSTINFO lookup for services.
    */
   public static int createProcessMO(int serverid,String processname,String processarg,int templatetype,String matchcriteria,String modeOfMonitor){
	   return createProcessMO(serverid, processname, processarg, templatetype, matchcriteria, processname, modeOfMonitor);
   }
	   /**
	    * @param templatetype if 0 create process MO, if 1 create Service MO
	    * @return the resource id of the MO, or -1
	    */
		public static int createProcessMO(int serverid,String processname,String processarg,int templatetype,String matchcriteria,String processDispname,String modeOfMonitor){
			// Stays -1 when creation fails before an id is assigned, or when templatetype is
			// neither 0 nor 1.
			int processid=-1;
			ResultSet rs=null;
			PreparedStatement insertSnmpService = null;
			PreparedStatement ps = null;
			try{
				if(templatetype == 0){
					// Arguments that fail SecurityUtil.isValid become an empty string before the
					// existence check, so the lookup and the stored COMMAND use the same value.
					processarg = SecurityUtil.isValid(processarg) ? processarg : "";
					// An existing process MO under this server with the same name and arguments is
					// reused instead of creating another; -1 means none was found.
					processid = HostUtil.checkProcessAlreadyExists(serverid,processname,processarg);
					if(processid == -1){
						AMManagedObjectDao dao = AMManagedObjectDao.getAMManagedObjectDao();
						AMManagedObject ammo = new AMManagedObject();
						AMAttributesDependencyAdder attributesAdder = new AMAttributesDependencyAdder();
							ammo.setRESOURCENAME(processname);
							ammo.setDISPLAYNAME(processDispname);
							ammo.setType("Process");
							ammo.setDESCRIPTION("Process Monitoring for System is added");
							// create assigns the resource id, which is read back next and then
							// used for the parent-child mapping and both dependency additions.
							dao.create(ammo);
							processid = ammo.getRESOURCEID() ;
							// Links the new process to its host so it is recorded as a child of
							// serverid.
							DBUtil.insertParentChildMapper(serverid, processid);
							//add any inter-dependent attributes
							attributesAdder.addInterDependentAttributes(processid);

							//add any attributes that depend on the server's attributes
							attributesAdder.addDependentAttributes(serverid, processid);
					}	
					
				}else if(templatetype == 1){
					// For services processarg carries the resource name and Service is the type;
					// whatever id the helper returns becomes processid.
					processid=DataCollectionDBUtil.CheckandinsertAMMO(processarg, "Service", processDispname, serverid, true,true);
				}
				// Runs for both a newly created and a reused process id.
				if(templatetype == 0){
					ps=AMConnectionPool.getPreparedStatement("insert into AM_HOST_PROCESS_INFO (PARENTID, RESOURCEID, DISPLAYNAME, PROCESSNAME, COMMAND, MATCHCRITERIA) values (?,?,?,?,?,?)");
					ps.setInt(1,serverid);
					ps.setInt(2,processid);
					ps.setString(3, processDispname);
					ps.setString(4,processname);
					// A null argument and the literal text null are both stored as an empty
					// command.
					if(processarg == null)
					{
						ps.setString(5,"");
					}
					else if(processarg != null && processarg.equals("null"))
							{
								ps.setString(5,"");                
							}
					else{
						String modified = processarg;
						modified = FormatUtil.findReplace(modified,"'","'");
						// HTML-escaped quotes from the input are stored as literal double quotes,
						// e.g. run &quot;a b&quot; is stored as run "a b".
						modified = FormatUtil.findReplace(modified, "&quot;", "\"");
						AMLog.debug("PROCESS ARG "+modified.length());
						ps.setString(5,modified);
					}
					ps.setString(6,matchcriteria);
					ps.executeUpdate();
				}
				if(templatetype == 1) {
					if(modeOfMonitor == null) {
							// With no mode given, the host's MODE column decides; if the host row
							// is missing the mode stays null and no SNMP row is written.
							String modeQuery="SELECT MODE FROM AM_HOSTINFO WHERE RESOURCEID="+serverid;
							rs =AMConnectionPool.executeQueryStmt(modeQuery);
							if(rs.next()) {
							modeOfMonitor = rs.getString("MODE");
							}
					}
					// SNMP-monitored hosts get a row per service in the index mapper, stored with
					// the index value none.
					if("SNMP".equalsIgnoreCase(modeOfMonitor)) {
					String serviceOidquery="INSERT INTO AM_WINDOWSSERVICE_SNMP_INDEXMAPPER VALUES (?, ?)";
					// A failure here is printed but does not change the returned id, because the
					// service MO already exists by this point.
					try {
						insertSnmpService=AMConnectionPool.getPreparedStatement(serviceOidquery);
						insertSnmpService.setLong(1, processid);
						insertSnmpService.setString(2, "none");
						insertSnmpService.executeUpdate();
					}catch (Exception e) {
						e.printStackTrace();
					}
				 }
			   }
			}catch(Exception e){
				e.printStackTrace();
			}
			finally {
				// Closes the SNMP insert statement together with the mode result set; the process
				// info statement is closed on the next line.
				AMConnectionPool.closeResultSetandPrepStmt(rs,insertSnmpService);
				AMConnectionPool.closePreparedStatement(ps);
			}
			return processid;
		}
		
		/**
		 * Defaults templateType to 0, the process case.
		 */
		public static void associateThresholdToProcessMO(int processid,Map attributethresholdmap,PreparedStatement[] prepstmtarr){
			associateThresholdToProcessMO(processid,attributethresholdmap,prepstmtarr,0);
		}
		/**
		 * @param templateType 0 for process, 1 for service. The health attribute is only considered
		 * in configure alarm when templateType is 0.
		 */
		public static void associateThresholdToProcessMO(int processid,Map attributethresholdmap,PreparedStatement[] prepstmtarr,int templateType){
			int processthresholdassnid=-1;
			int processactionassnid=-1;
			PreparedStatement processthresholdstmt=null;	
			PreparedStatement processactionstmt=null;
			// When the caller supplies statements, index 0 must insert threshold mappings and
			// index 1 action mappings; this method only adds rows and leaves executing the batches
			// to the caller.
			if(prepstmtarr!=null){
				processthresholdstmt =prepstmtarr[0];
				processactionstmt =prepstmtarr[1];
			}else{

				// Otherwise statements are borrowed from the shared handler by id, executed after
				// the loop and released in the finally block.
				String processthresholdassnqry="insert into AM_ATTRIBUTETHRESHOLDMAPPER values(?,?,?)";
				String processactionassnqry="insert into AM_ATTRIBUTEACTIONMAPPER values(?,?,?,?)";
				processthresholdassnid = AMPreparedStatementHandler.getInstance().getPSId(processthresholdassnqry);
				processactionassnid = AMPreparedStatementHandler.getInstance().getPSId(processactionassnqry);
				processthresholdstmt=AMPreparedStatementHandler.getInstance().getPreparedStatement(processthresholdassnid);
				processactionstmt=AMPreparedStatementHandler.getInstance().getPreparedStatement(processactionassnid);
			}
			
			String resourceType = "Process";
			if (templateType == 1){
				resourceType = "Service";
			}

			
			AMLog.debug("ATTRIBUTE THRESHOLD MAP "+attributethresholdmap+" PROCID "+processid);
			
			
		  	Iterator thresholdactionItr=attributethresholdmap.keySet().iterator();
		  	try{
			  	// Collects attributes whose info map is non-empty; on the admin server every other
			  	// attribute of the resource type has its alarm removed at the end.
			  	HashSet<String> currentlyConfiguredAttrbIds = new HashSet<String>();
				
		  	//Thresholds and actions of managed server resources, synced from the admin server
			ArrayList<HashMap<String, Long>> thresholdList = new ArrayList<HashMap<String, Long>>();
			ArrayList<HashMap<String, Long>> actionList = new ArrayList<HashMap<String, Long>>();
				
		  	while(thresholdactionItr.hasNext())  
		  	{
		  		try
		  		{
				  	String attributeid=(String)thresholdactionItr.next();
				  	// Attribute ids arrive as strings; a non-numeric id throws and only this
				  	// attribute is skipped through the inner catch.
				  	HashMap singleattributethresholdinfo=(HashMap)attributethresholdmap.get(attributeid); 
				  	String thresholdid=(String) singleattributethresholdinfo.get("thresholdid");
				  	int attribute_id = Integer.parseInt(attributeid);
				  	
				  	if(thresholdid!=null){
			  			// Resources above EnterpriseUtil.RANGE on the admin server are not written
			  			// locally; the threshold goes into the sync list with thresholdType 1.
			  			if(EnterpriseUtil.isAdminServer && processid > EnterpriseUtil.RANGE){
			  				HashMap<String, Long> threshold = new HashMap<String, Long>();
			  				threshold.put("thresholdid", AMSecurityUtil.parseLong(thresholdid));
			  				threshold.put("attributeid", Long.valueOf(attribute_id));
			  				threshold.put("thresholdType", 1L);
			  				thresholdList.add(threshold);
			  			}
			  			else{
			  				// Locally the mapping row is batched while ThresholdAssociationUtil,
			  				// AMCacheHandler and Constants are updated at once, before
			  				// executeBatch runs after the loop.
			  				processthresholdstmt.setInt(1,processid);
						  	processthresholdstmt.setInt(2,attribute_id);
						  	processthresholdstmt.setInt(3,Integer.parseInt(thresholdid));
						  	processthresholdstmt.addBatch();
							ThresholdAssociationUtil.handleMLModelForProfileChange(Integer.parseInt(thresholdid), processid, attribute_id);
							AMCacheHandler.setThresholdconfiguration(processid+"_"+attribute_id, thresholdid);
							 Constants.addThresholdEntry(attribute_id,  processid);
			  			}
				  	}else{
				  		// With no threshold in the map, the existing association is cleared only
				  		// if an event is cached under the process_attribute key, e.g. 101_7 for
				  		// process 101 and attribute 7, and only for attribute types other than 1
				  		// and 2.
				  		if(FaultUtil.getEventFromCache(processid+"_"+attribute_id)!=null){
					  		String[] attribdetails=DBUtil.getAttributeDetails(attributeid);
							String attrtype=attribdetails[0];
				  			if(Integer.parseInt(attrtype) != 1 && Integer.parseInt(attrtype) != 2) { 
				  			Constants.removeThresholdEntry(attributeid, String.valueOf(processid));
							AMCacheHandler.removeThresholdConfiguration(processid+"_"+attribute_id);
							try {
								ThresholdAssociationUtil.deleteMLModelForAdaptiveIfExists(processid, attribute_id);
							}
							catch(AnomalyRuntimeException e){
   							if(!e.getErrorCode().equals(AnomalyErrorCode.MODEL_DOES_NOT_EXISTS)){
   								e.printStackTrace();
   							} 
							} 
							FaultUtil.deleteAlertsForEntity(processid+"_"+attribute_id);
				  			}
				  		}
				  	}
				  	
				  	
				  	// Critical actions use severity 1, warning actions 4 and clear actions 5, both
				  	// in the sync lists and in parameter 3 of the action row.
				  	List<String>criticalactions=(List) singleattributethresholdinfo.get("criticalactions");
				  	if(criticalactions!=null){
					  	for(String criticalaction:criticalactions){
				  			if(EnterpriseUtil.isAdminServer && processid > EnterpriseUtil.RANGE){
				  				HashMap<String, Long> action = new HashMap<String, Long>();
				  				action.put("attributeid", AMSecurityUtil.parseLong(attributeid));
				  				action.put("severity", 1L);
				  				action.put("actionid", AMSecurityUtil.parseLong(criticalaction));
				  				actionList.add(action);
				  			}
				  			else{
			  					processactionstmt.setInt(1,processid);
							  	processactionstmt.setInt(2,Integer.parseInt(attributeid));
							  	processactionstmt.setInt(4,Integer.parseInt(criticalaction));
							  	processactionstmt.setInt(3,1);
							  	processactionstmt.addBatch();
				  			}
					  	}
				  	}
				  	
				  	List<String>warningactions=(List) singleattributethresholdinfo.get("warningactions");
				  	// The attribute type is looked up again for every entry; warning actions are
				  	// skipped for type 1 attributes.
				  	String[] attribdetails=DBUtil.getAttributeDetails(attributeid);
					String attrtype=attribdetails[0];
					
				  	if(warningactions!=null && Integer.parseInt(attrtype) != 1){
					  	for(String warningaction:warningactions){
				  			if(EnterpriseUtil.isAdminServer && processid > EnterpriseUtil.RANGE){
				  				HashMap<String, Long> action = new HashMap<String, Long>();
				  				action.put("attributeid", AMSecurityUtil.parseLong(attributeid));
				  				action.put("severity", 4L);
				  				action.put("actionid", AMSecurityUtil.parseLong(warningaction));
				  				actionList.add(action);
				  			}
				  			else{
			  					processactionstmt.setInt(1,processid);
							  	processactionstmt.setInt(2,Integer.parseInt(attributeid));
							  	processactionstmt.setInt(4,Integer.parseInt(warningaction));
							  	processactionstmt.setInt(3,4);
							  	processactionstmt.addBatch();
				  			}
					  	}
				  	}
				  	
				  	List<String>clearactions=(List) singleattributethresholdinfo.get("clearactions");
				  	if(clearactions!=null){
					  	for(String clearaction:clearactions){
				  			if(EnterpriseUtil.isAdminServer && processid > EnterpriseUtil.RANGE){
				  				HashMap<String, Long> action = new HashMap<String, Long>();
				  				action.put("attributeid", Long.parseLong(attributeid));
				  				action.put("severity", 5L);
				  				action.put("actionid", Long.parseLong(clearaction));
				  				actionList.add(action);
				  			}
				  			else{
					  			processactionstmt.setInt(1,processid);
							  	processactionstmt.setInt(2,Integer.parseInt(attributeid));
							  	processactionstmt.setInt(4,Integer.parseInt(clearaction));
							  	processactionstmt.setInt(3,5);
							  	processactionstmt.addBatch();
				  			}
					  	}
				  	}
				  	// An entry with an empty info map counts as unconfigured, so on the admin
				  	// server its alarm is removed below.
				  	if (!singleattributethresholdinfo.isEmpty()){
				  		currentlyConfiguredAttrbIds.add(attributeid);
				  	}
				  	
		  		}	
		  		catch (Exception e){
		  			// An error on one attribute is logged and the loop moves on; rows already
		  			// batched for earlier attributes stay in the batch.
		  			AMLog.debug("AMProcessMOUtil :: associateThresholdToProcessMO() :: Error while associating threshold/action for processid "+processid+". Error message :: "+e.getMessage());
		  			e.printStackTrace();
		  			continue;
		  		}
		  	}
		  	
		  	
		  	// Only self-acquired statements are executed here; supplied ones are left for the
		  	// caller to run.
		  	if (prepstmtarr == null){
				processthresholdstmt.executeBatch();
				processthresholdstmt.clearBatch();
				processactionstmt.executeBatch();
				processactionstmt.clearBatch();
			}
		  	
		  	if (EnterpriseUtil.isAdminServer && (processid > EnterpriseUtil.RANGE)){
				AMLog.debug("AMProcessMOUtil.associateThresholdToProcessMO(): resourceType:"+resourceType);
				AMLog.debug("AMProcessMOUtil.associateThresholdToProcessMO(): resourceid:"+processid+"    configured attributes list:"+currentlyConfiguredAttrbIds);
				//Configure alarm for resources in admin server
				HashMap<String, ArrayList<HashMap<String, Long>>> managedThresholdActions = new HashMap<String, ArrayList<HashMap<String, Long>>>();
				managedThresholdActions.put("thresholdlist",thresholdList);
				managedThresholdActions.put("actionlist",actionList);
				AMPredefinedThresholdConfiguration.synchConfigureAlarms(managedThresholdActions, processid, 0L, false);
				
				// Starts from every attribute id of the resource type, adds health (processes
				// only) and availability, then subtracts the configured ones; e.g. {A, B, health,
				// availability} with A configured leaves {B, health, availability} for alarm
				// removal.
				ArrayList<String> allAttrbIdsList = new ArrayList<>(AMAttributesCache.getAllAttributeIds(resourceType).values());
				String healthId = AMAttributesCache.getHealthId(resourceType);
				String availabilityId = AMAttributesCache.getAvailabilityId(resourceType);
				if (templateType == 0 && !allAttrbIdsList.contains(healthId)){
					allAttrbIdsList.add(healthId);
				}
				if (!allAttrbIdsList.contains(availabilityId)){
					allAttrbIdsList.add(availabilityId);
				}
				allAttrbIdsList.removeAll(currentlyConfiguredAttrbIds);
				AMLog.debug("AMProcessMOUtil.associateThresholdToProcessMO(): processid:"+processid+"    removeAlarms for attributes:"+allAttrbIdsList);
				//Remove Alarm for Resources in admin server
				AMPredefinedThresholdConfiguration.callRemoveAlarmsRestApi(processid, allAttrbIdsList);
			}
		  	
		  	}
		  	catch (Exception exc){
		  		exc.printStackTrace();
		  	}
		  	finally{
				// Releases the handler's statements only when this method obtained them; with
				// supplied statements both ids stay -1 and are not used.
				if(prepstmtarr == null){
					AMPreparedStatementHandler.getInstance().remove(processthresholdassnid);
				    AMPreparedStatementHandler.getInstance().remove(processactionassnid);
				}
			}
		}
		
	/**
	 * processidArr holds process MO ids to remove; resourceidArr holds parent monitor ids whose
	 * health is recomputed afterwards. A per-id error sets the result false, but a later
	 * successful executeBatch sets it back to true; a failing batch returns false.
	 */
	public static boolean deleteProcessMO(Set<String> processidArr, Set<String> resourceidArr){
		StringBuilder processIDs = new StringBuilder();
		StringBuilder monitorIds = new StringBuilder();
		Long processIDLong = null;
		Set< Long> processIDsToBeDeleted = new HashSet<Long>();
		boolean deleted = true;
		Statement stmt=null;
		try
		{
			 // One Statement accumulates every delete for all ids and is executed once after the
			 // loop.
			 stmt = AMConnectionPool.getConnection().createStatement();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		for(String processid:processidArr){
			try{
				// Parsing to long keeps each interpolated id numeric; a non-numeric id throws,
				// skips its deletes and marks the result false.
				processIDLong = Long.parseLong(processid);
				processIDs.append(processid+",");
				processIDsToBeDeleted.add(processIDLong);
		    stmt.addBatch("delete from AM_HOST_PROCESS_INFO where RESOURCEID="+processIDLong);
		    stmt.addBatch("delete from AM_HOST_PROCESS_INSTANCE where RESOURCEID="+processIDLong);
		    stmt.addBatch("delete from AM_HOST_PROCESS_CPUMEM where RESOURCEID="+processIDLong);
		    stmt.addBatch("delete from AM_ManagedObject where RESOURCEID="+processIDLong);
		    stmt.addBatch("delete from Event where SOURCE="+processIDLong);
		    stmt.addBatch("delete from Alert where SOURCE="+processIDLong);
		    // Removes the mapping in both directions, as child of its host and as parent of
		    // anything under it.
		    stmt.addBatch("delete from AM_PARENTCHILDMAPPER where CHILDID="+processIDLong+" OR PARENTID="+processIDLong);
	    	stmt.addBatch("delete from AM_RCAMAPPER where CHILDRESOURCEID="+processIDLong);
	    	stmt.addBatch("delete from AM_ATTRIBUTEACTIONMAPPER where ID="+processIDLong);
		    stmt.addBatch("delete from AM_ATTRIBUTETHRESHOLDMAPPER where ID="+processIDLong);
		    stmt.addBatch("delete from AM_RCARULESMAPPER where RESOURCEID="+processIDLong);
			
			ArrayList<String> list = DBUtil.getArchiveingTableNamesForResource(processid);
			if(list!=null){
				for(String tableName:list){
					// Only archive table names returned by matchTableNamePattern are used in a
					// delete; others are skipped.
					String tableName_Verified = AMSecurityUtil.matchTableNamePattern(tableName);
					if(tableName_Verified !=null)
					{
				
				    stmt.addBatch("delete from "+tableName_Verified+" where RESID="+processIDLong);
					}
				}
			}
			
			
			// The cached event is dropped while the batch is still being built, before any delete
			// runs.
			FaultUtil.deleteEventFromCache(processid);
			}catch(Exception e){
				deleted = false;
				e.printStackTrace();
			}
		}
		try
		{
			if(!processIDsToBeDeleted.isEmpty())
			{
				// Set.toString gives [1, 2, 3]; cutting the first and last character leaves 1, 2,
				// 3 for the IN list.
				String commaSeperatedIDs = processIDsToBeDeleted.toString();
				commaSeperatedIDs = commaSeperatedIDs.substring(1, commaSeperatedIDs.length() - 1);
				String associationRemovalQry = "DELETE FROM AM_TEMPLATE_MONITOR_ASSOCIATION WHERE PROCESSID IN (" + commaSeperatedIDs + ")";
				stmt.addBatch(associationRemovalQry);
				AMLog.debug("Syncing process MO template association delete query to admin -> " + associationRemovalQry);
				// The same query is also recorded through addUpdateQueryToFile.
				EnterpriseUtil.addUpdateQueryToFile(associationRemovalQry);
			}
			AMLog.logProcessTemplateInfo("DeletingProcessMOs :: deleteProcessMO() :: IDS:" + processIDsToBeDeleted);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		try{
			// All deletes run in one executeBatch; cache removal and anomaly deletion follow only
			// when it succeeds.
			stmt.executeBatch();
			MOCacheProvider.safeOnResourcesDeletedFromStrings(processidArr);
			deleted = true;
			for (String processid:processidArr) {
			     try {
			             AnomalyAPIImpl.getInstance().deleteAnomaly(Long.valueOf(Long.parseLong(processid)));
			     }catch(AnomalyRuntimeException are){
			    	// ANOMALY_NOT_DELETED errors are not printed; any other anomaly error is.
			    	if(!are.getErrorCode().equals(AnomalyErrorCode.ANOMALY_NOT_DELETED))
			    	{ 
			    		are.printStackTrace();
			    	}    
			     }
			}
		}
		catch(Exception e){
			deleted = false;
			AMLog.fatal("HOSTRESOURCE : PROBLEM IN DELETING THE DATA IN THE HOST TABLES FOR PROCESS");
			e.printStackTrace();
		}
		finally{
			// Runs whether or not the batch succeeded: collects comma-terminated monitor ids for
			// the managed-server call and reapplies root cause analysis to each monitor's health
			// attribute at the current time.
			for(String resourceid : resourceidArr)
			{
				
			monitorIds.append(resourceid+",");
			//applyRCA for health attribute after deletion for respective resource 
			new AMRCAnalyser().applyRCA(Integer.parseInt(resourceid),Constants.getHealthIDforResourceID(resourceid),System.currentTimeMillis());	
				
			}
			try{
				stmt.clearBatch();
		        stmt.close();
			}catch(Exception exc){
				exc.printStackTrace();
			}
			
		}
		
		// On the admin server the deletion is forwarded to managed servers; on a managed server
		// the ids are handed to handleDeletionInAAM instead.
		if(EnterpriseUtil.isAdminServer() && processIDs.length()>0)
		{
			deleteProcessInManagedServer(processIDs, monitorIds);
			
			
		}
		
		
		if(EnterpriseUtil.isManagedServer()){
			AMLog.logProcessTemplateInfo("Sending process MO resourceids to admin server for delete:"+processidArr);
			EnterpriseUtil.handleDeletionInAAM(processidArr.toArray(new String[0]));
		}
		
		return deleted;
	}

		/**
		 * This will update Process/Service MO info(Display name and Process Unique name) to all the process/services which are associated
		 * to the modified template processes.
		 * @param templatetype 0 for process and 1 for service
		 */
	 public static void updateProcessMOName(int templatetype,String modifiedprocessids,Map<String,String[]> modifiedPinfo){
		ResultSet procinfoset=null;
		PreparedStatement updatePNameHostInfoStmt=null;
		PreparedStatement updatePNameMOStmt=null;
		HashMap<String, StringBuilder> templateprocessMap = new HashMap<String, StringBuilder>();
		try{	
			// Joining AM_ManagedObject keeps only associations whose MO still exists; template ids
			// pass through toNumericIdList so only numbers reach the IN clause.
			String currentPInfoQry="select atpd.TEMPLATEPROCESSID,atma.PROCESSID from AM_TEMPLATE_PROCESS_DEFINITION atpd JOIN "+
								   "AM_TEMPLATE_MONITOR_ASSOCIATION atma on atpd.TEMPLATEPROCESSID=atma.TEMPLATEPROCESSID and atpd.TEMPLATEPROCESSID "+
								   "in ("+toNumericIdList(modifiedprocessids)+") JOIN AM_ManagedObject mo on atma.PROCESSID=mo.RESOURCEID";//Added Join for excluding the deleted/invalid Process MOs.
			String updatePNameMO="update AM_ManagedObject set DISPLAYNAME=?,RESOURCENAME=? where RESOURCEID=?";
			if(templatetype == 0){
				updatePNameHostInfoStmt = AMConnectionPool.getPreparedStatement("update AM_HOST_PROCESS_INFO set DISPLAYNAME=?,PROCESSNAME=?,COMMAND=?,MATCHCRITERIA=? where RESOURCEID=?");
			}
			updatePNameMOStmt=AMConnectionPool.getPreparedStatement(updatePNameMO);
			
			procinfoset=AMConnectionPool.executeQueryStmt(currentPInfoQry);
			while(procinfoset.next()){
				String templateprocessid=procinfoset.getString(1);
				String moprocessid=procinfoset.getString(2);
				String[] processdefn=modifiedPinfo.get(templateprocessid);
				if(processdefn!=null){
					String isprocessregex=processdefn[2];
					String iscmdregex=processdefn[3];
					String matchcriteria = "Contains";
					// Match criteria is Contains unless either flag is 1, in which case it is the
					// two flags joined, e.g. flags 1 and 0 give 1,0.
					if(Integer.parseInt(isprocessregex) == 1 || Integer.parseInt(iscmdregex) == 1){
						matchcriteria = isprocessregex + "," + iscmdregex;
					}
					
					if(templatetype == 0){
						updatePNameHostInfoStmt.setString(1,processdefn[4]);
						updatePNameHostInfoStmt.setString(2,processdefn[0]);
						updatePNameHostInfoStmt.setString(3,FormatUtil.findReplace(processdefn[1], "&quot;", "\""));
						updatePNameHostInfoStmt.setString(4,matchcriteria);
						updatePNameHostInfoStmt.setInt(5,Integer.parseInt(moprocessid));
						// Groups MO ids per template id as a comma-terminated list, e.g. 101,102,
						// for the managed-server sync; this grouping happens only for processes.
						StringBuilder processids = templateprocessMap.get(templateprocessid);
						if(processids == null){
							processids = new StringBuilder();
							templateprocessMap.put(templateprocessid, processids);
						}
						processids.append(moprocessid+",");
						updatePNameHostInfoStmt.addBatch();
						
						updatePNameMOStmt.setString(1,processdefn[4]);
						updatePNameMOStmt.setString(2,processdefn[0]);
						updatePNameMOStmt.setString(3,moprocessid);
						updatePNameMOStmt.addBatch();
						// A literal SQL copy with single quotes doubled is recorded through
						// addUpdateQueryToFile, e.g. O'Neil is written as O''Neil.
						String eeupdateQuery = "update AM_ManagedObject set DISPLAYNAME='"+String.valueOf(processdefn[4]).replace("'", "''")+"',RESOURCENAME='"+String.valueOf(processdefn[0]).replace("'", "''")+"' where RESOURCEID="+moprocessid;
						EnterpriseUtil.addUpdateQueryToFile(eeupdateQuery);
						
					}else if(templatetype == 1){
						updatePNameMOStmt.setString(1,processdefn[0]);
						updatePNameMOStmt.setString(2,processdefn[1]);
						updatePNameMOStmt.setString(3,moprocessid);
						updatePNameMOStmt.addBatch();
						String eeupdateQuery = "update AM_ManagedObject set DISPLAYNAME='"+String.valueOf(processdefn[0]).replace("'", "''")+"',RESOURCENAME='"+String.valueOf(processdefn[1]).replace("'", "''")+"' where RESOURCEID="+moprocessid;
						EnterpriseUtil.addUpdateQueryToFile(eeupdateQuery);
					}
				}
			}
			
			if(templatetype == 0){
				updatePNameHostInfoStmt.executeBatch();
			}
			updatePNameMOStmt.executeBatch();
		}catch(Exception exc){
			// For batch failures the chained next exception is printed first, as it can hold the
			// driver's detailed cause.
			if(exc instanceof BatchUpdateException){
				BatchUpdateException ex=(BatchUpdateException)exc;
				if(ex.getNextException() != null){
					ex.getNextException().printStackTrace();
				}
			}
			exc.printStackTrace();
		}
		finally{
			AMConnectionPool.closeStatement(procinfoset);
			try{
				if(updatePNameMOStmt!=null){
					updatePNameMOStmt.executeBatch();
					updatePNameMOStmt.clearBatch();
				}
				if(updatePNameHostInfoStmt!=null){
					updatePNameHostInfoStmt.executeBatch();
					updatePNameHostInfoStmt.clearBatch();
				}
				// Sync to managed servers happens only on the admin server and only when process
				// rows were grouped, which never happens for services because the map is filled
				// only in the process branch.
				if(templateprocessMap.size()>0 && EnterpriseUtil.isAdminServer()){
					boolean synchedtoManaged = editProcessMoToManagedServers(templatetype,templateprocessMap,modifiedPinfo);
					if(!synchedtoManaged)
					{
						AMLog.debug("Process Synching to ManagedServer is Failed");
					}
				}
			}catch(Exception exc){
				exc.printStackTrace();
			}
			AMConnectionPool.closePreparedStatement(updatePNameHostInfoStmt);
			AMConnectionPool.closePreparedStatement(updatePNameMOStmt);
		}
	}
	 
	 /**
	  * Turns a comma-separated id string into parsed longs joined by commas, skipping blank
	  * entries; e.g. " 5, ,07" gives 5,7. A non-numeric entry throws NumberFormatException to the
	  * caller.
	  */
	 private static String toNumericIdList(String ids){
		StringBuilder idList = new StringBuilder();
		for(String id : ids.split(",")){
			String trimmed = id.trim();
			if(trimmed.isEmpty()){
				continue;
			}
			if(idList.length() > 0){
				idList.append(',');
			}
			idList.append(Long.parseLong(trimmed));
		}
		return idList.toString();
	 }

	 /**
	  * For each template, rebuilds the name, command, match criteria and display name the same way
	  * updateProcessMOName does, splits its MO ids by managed server and queues one POST task per
	  * server to the process edit API. Returns false if an exception stops the loop, after tasks
	  * for earlier templates may already have been queued.
	  */
	 public static boolean editProcessMoToManagedServers(int templateType,HashMap<String,StringBuilder> processIdMap,Map<String,String[]> processDefs){
			/**
			 * This will edit the same template associated Process MOs in managed servers
			 */
		 try{
			 	for(String templateprocessid : processIdMap.keySet()){
			 		String[] processdefn = processDefs.get(templateprocessid);
			 		String pdispname = processdefn[4];
			 		String pname = processdefn[0];
			 		String pcmd = FormatUtil.findReplace(processdefn[1], "&quot;", "\"");
			 		String isprocessregex = processdefn[2];
			 		String iscmdregex = processdefn[3];
			 		String matchcriteria = "Contains";
					if(Integer.parseInt(isprocessregex) == 1 || Integer.parseInt(iscmdregex) == 1){
						matchcriteria = isprocessregex + "," + iscmdregex;
					}
					StringBuilder processids = processIdMap.get(templateprocessid);
					// Cuts the trailing comma left by updateProcessMOName before mapping the ids
					// to servers.
					HashMap<String, String> serverProcessMap = EnterpriseUtil.maptoManagedServers(processids.substring(0, processids.length() - 1));//Grouping based on MASid....
					String apiurl = "/AppManager/xml/process/edit";
					HashMap<String, String> processDetails = new HashMap<String, String>();
					processDetails.put("displayname", pdispname);
					processDetails.put("name", pname);
					processDetails.put("command", pcmd);
					processDetails.put("matchcriteria", matchcriteria);
					processDetails.put("type",String.valueOf(templateType));
					for(String masid : serverProcessMap.keySet()){
						// Server key 0 is skipped, so ids grouped under it are not sent.
						if(masid.equals("0")){
							continue;
						}
						String processidsinMAS = serverProcessMap.get(masid);
						// Only processid changes between servers; the other fields in the map stay
						// the same for the whole template.
						processDetails.put("processid", processidsinMAS);
						MASSyncUtil.addTasktoSync(processDetails, apiurl, masid, "POST", 7,  1);
					}
				}
		}catch(Exception excep){
			excep.printStackTrace();
			return false;
		}
		return true;
	}
	 /**
	  * Applies an edit received from the admin server: the same display name, name, command and
	  * match criteria go to every id in the comma-separated list, in both AM_ManagedObject and
	  * AM_HOST_PROCESS_INFO. templatetype is not used here. Returns true once both batches have
	  * run.
	  */
	 public static boolean updateProcessMOFromAdmin(String processids,String templatetype,String processname,String processcmd,String matchcriteria,String displayname){
			PreparedStatement updatePMOStmt = null;
				PreparedStatement hostpInfoStmt = null;
				boolean editedsuccess = false;
				try{
					updatePMOStmt = AMConnectionPool.getPreparedStatement("update AM_ManagedObject set DISPLAYNAME=?,RESOURCENAME=? where RESOURCEID=?");
					hostpInfoStmt = AMConnectionPool.getPreparedStatement("update AM_HOST_PROCESS_INFO set DISPLAYNAME=?,PROCESSNAME=?,COMMAND=?,MATCHCRITERIA=? where RESOURCEID=?");

					String[] moprocessids = processids.split(",");
					for(String processid : moprocessids){
						updatePMOStmt.setString(1, displayname);
						updatePMOStmt.setString(2, processname);
						// A non-numeric id throws before any batch runs, so no row is updated and
						// false is returned.
						updatePMOStmt.setInt(3,Integer.parseInt(processid));
						updatePMOStmt.addBatch();
						
						hostpInfoStmt.setString(1, displayname);
						hostpInfoStmt.setString(2, processname);
						hostpInfoStmt.setString(3,processcmd);
						hostpInfoStmt.setString(4, matchcriteria);
						hostpInfoStmt.setInt(5, Integer.parseInt(processid));
						hostpInfoStmt.addBatch();
						
					}
					if(moprocessids.length > 0){
						updatePMOStmt.executeBatch();
						hostpInfoStmt.executeBatch();
					}
					editedsuccess = true;
					updatePMOStmt.clearBatch();
					hostpInfoStmt.clearBatch();
				}catch(Exception e){
					e.printStackTrace();
					return editedsuccess;
				}finally{
					AMConnectionPool.closePreparedStatement(updatePMOStmt);
					AMConnectionPool.closePreparedStatement(hostpInfoStmt);
				}
				return editedsuccess;
			}
	 /**
	  * Groups the deleted process ids and their monitor ids by managed server and queues one POST
	  * per server to the process delete API, with monitorid left empty when none of the monitor
	  * ids map to that server. Both builders arrive comma-terminated, so their last character is
	  * cut before mapping.
	  */
	 public static void deleteProcessInManagedServer(StringBuilder processIds, StringBuilder monitorIds){
			/**
			 * This will delete the process in the respective managed servers for same MonitorID
			 */
		 try{
			 	// processIds must be non-empty here; deleteProcessMO checks its length before
			 	// calling, whereas monitorIds is checked below.
			 	HashMap<String, String> processIdServerMap = EnterpriseUtil.maptoManagedServers(processIds.substring(0, processIds.length() - 1));
				HashMap<String, String> monitorIdServerMap = new HashMap<String, String>();//Grouping based on MASid....
				if(monitorIds.length()>0)
			{
					monitorIdServerMap = EnterpriseUtil.maptoManagedServers(monitorIds.substring(0, monitorIds.length() - 1));
			}					
			
					String apiurl = "/AppManager/xml/process/delete";
					HashMap<String, String> deleteprocess = new HashMap<String, String>();
					for(String masid : processIdServerMap.keySet()){
						if(masid.equals("0")){
							continue;
						}
						String processids = processIdServerMap.get(masid);
						String monitorids = monitorIdServerMap.get(masid);
						deleteprocess.put("processid", processids);
						deleteprocess.put("monitorid", "");
						if(monitorids!=null)
						{
						deleteprocess.put("monitorid", monitorids);
						}
						MASSyncUtil.addTasktoSync(deleteprocess, apiurl, masid, "POST", 7,  1);
					}
			}catch(Exception e){
			e.printStackTrace();
				
			}
		
	}
	    /**
	     * Creates process MOs for running processes that match a discovery template and removes
	     * template-added process MOs that no longer match.
	     * @param mode monitoring mode; the output is parsed first unless the mode is SNMP
	     * @return the newly added process MO rows
	     */
		public static Vector applyProcessTemplate(int monitorResourceID, Vector processDCOutput, String mode, Vector alreadyAddedProcessList) {
			String faultString = "-";
			int processid;
			Vector newlyAddedProcesses = new Vector();
			try {
				// With no discovery templates for this monitor nothing is created or removed and
				// an empty vector is returned.
				ArrayList<HashMap<String, String>> processes = AMProcessDiscovery.getDiscoveryProcessForMonitor(monitorResourceID);
				if(processes.isEmpty()){
					return newlyAddedProcesses;
				}
				HostResourceMonitor hrm = new HostResourceMonitor();
				Vector runningProcesses = processDCOutput;
				// SNMP output is used as is; other modes are parsed into rows where index 0 is the
				// process name and index 3 its arguments.
				if(!mode.equals("SNMP")){
					runningProcesses = hrm.parseVector(processDCOutput, new Vector(), "", mode);
				}
				HashMap<String, String> processConfig = null;
				HashMap<Integer, Map> thresholdsForTemplate = new HashMap<Integer, Map>();
				Set<String> unMatchedProcessMOs = new HashSet<String>();
				
				// alreadyAddedProcessList rows hold id, name and arguments at indexes 0, 1 and 2;
				// arguments there carry doubled backslashes, so each pair is turned back into one
				// before template matching.
				for (Object object : alreadyAddedProcessList) {
					Vector addedProcess = (Vector) object;
					String addedProcessName = (String) addedProcess.get(1);
					String addedProcessArgs = (String) addedProcess.get(2);
					addedProcessArgs = addedProcessArgs.replaceAll("\\\\\\\\", "\\\\");
					processConfig = getTemplateIfConfigured(addedProcessName, addedProcessArgs, processes);
					boolean isProcessMatchNotFoundInTemplate = processConfig == null;
					if (isProcessMatchNotFoundInTemplate) {
						unMatchedProcessMOs.add(String.valueOf(Integer.parseInt((String) addedProcess.get(0)))); //If we have values like 013, then while getting as string integer conversion is needed
					}
				}//Get processes which are not in template
				
				// Each running process is handled on its own; an exception is logged and the next
				// process is tried.
				for (Object object : runningProcesses){
					try{
						Vector process = (Vector) object;
						String runningProcessName = (String) process.get(0);
						String runningProcessArgs = (String) process.get(3);
						processConfig = getTemplateIfConfigured(runningProcessName, runningProcessArgs, processes);
						boolean isProcessMatchFoundInTemplate = processConfig != null;
						// isProcessMOAlreadyAdded doubles the backslashes itself, so the raw
						// arguments are passed.
						int processMOId = isProcessMOAlreadyAdded(runningProcessName, runningProcessArgs, alreadyAddedProcessList);
						boolean isMOExistsForThisProcess = processMOId != -1;
						if(isProcessMatchFoundInTemplate && !isMOExistsForThisProcess){
							int templateID = Integer.parseInt(processConfig.get("TEMPLATEID"));
							int templateProcessID = Integer.parseInt(processConfig.get("TEMPLATEPROCESSID"));
							// Template process ids below EnterpriseUtil.RANGE are treated as admin
							// templates in the managed-server branch below.
							boolean isEEAdminTemplateProcess = templateProcessID < EnterpriseUtil.RANGE;
							// The host's mode is passed so createProcessMO needs no lookup; match
							// criteria is Contains and the display name is the process name.
							processid = createProcessMO(monitorResourceID,runningProcessName,runningProcessArgs,0, "Contains", runningProcessName, mode);
							if(processid != -1){
								Vector<String> newProcessMO = new Vector<String>();
								newProcessMO.add(String.valueOf(processid));
								newProcessMO.add(runningProcessName);
								newProcessMO.add(runningProcessArgs.replaceAll("\\\\", "\\\\\\\\"));
								newProcessMO.add(faultString);
								// The new row is appended to alreadyAddedProcessList too, so a
								// second running instance with the same name and arguments is not
								// created again in this pass.
								alreadyAddedProcessList.add(newProcessMO);
								newlyAddedProcesses.add(newProcessMO);
								AMLog.logProcessTemplateInfo("AMProcessMOUtil :: ProcessDiscovery :: Process MO created :: MonitorID:" + monitorResourceID + "::groupID:" + "::ProcessID:" + processid + "::mode:" + mode + ":: processConfig:" + processConfig);
								// Any earlier association row for the id is deleted first, since
								// createProcessMO may return an existing MO id, keeping a single
								// association per process.
								String mappingRemovalQry = "DELETE FROM AM_TEMPLATE_MONITOR_ASSOCIATION WHERE PROCESSID=" + processid;
								AMConnectionPool.executeUpdateStmt(mappingRemovalQry);
								String mappingQuery = "insert into AM_TEMPLATE_MONITOR_ASSOCIATION values ("+templateID+","+templateProcessID+","+monitorResourceID+","+processid+");";
								AMConnectionPool.executeUpdateStmt(mappingQuery);
								AMLog.logProcessTemplateInfo("AMProcessMOUtil :: ProcessDiscovery :: insertMOToTemplateAssociation() :: isEEAdminTemplateProcess:"+isEEAdminTemplateProcess+":: mapping query =>" + mappingQuery);
								// On a managed server with an admin template, no thresholds are
								// bound here and both association queries are recorded through
								// addUpdateQueryToFile; in all other cases the template's
								// thresholds are bound at once.
								if(EnterpriseUtil.isManagedServer() && isEEAdminTemplateProcess) {
									EnterpriseUtil.addUpdateQueryToFile(mappingRemovalQry);
									EnterpriseUtil.addUpdateQueryToFile(mappingQuery);
								}
								else{
									// Threshold details are fetched once per template id within
									// one call and reused for later matches of the same template.
									Map thresholdDetails = thresholdsForTemplate.get(templateID);
									if(thresholdDetails == null){
										thresholdDetails = AMProcessTemplateManager.fetchThresholdInformation(String.valueOf(templateID), "Process");
										thresholdsForTemplate.put(templateID, thresholdDetails);
									}
									associateThresholdToProcessMO(processid, thresholdDetails, null);
									AMLog.logProcessTemplateInfo("AMProcessMOUtil :: ProcessDiscovery :: Process " + processid + " associated with thresholds");
								}
							}
						}
						// A running process whose MO exists but no longer matches any template
						// becomes a removal candidate.
						if(!isProcessMatchFoundInTemplate && isMOExistsForThisProcess){
							unMatchedProcessMOs.add(String.valueOf(processMOId));
						}
					}catch (Exception e){
						AMLog.logProcessTemplateInfo("AMProcessMOUtil :: ProcessDiscovery  :: Process MO creation failed :: ExMessage:"+e.getMessage()+"::processConfig"+ processConfig);
						e.printStackTrace();
					}
				}
				// Only candidates that the database shows were added through a discovery template
				// on this monitor are actually deleted.
				removeUnMatchedProcessMOs(monitorResourceID, unMatchedProcessMOs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return newlyAddedProcesses;
		}

		/**
		 * Filters candidate ids to those associated with this monitor through a template process
		 * with DISCOVERY=1, then deletes them with no parent monitor ids, so deleteProcessMO
		 * reapplies no root cause analysis.
		 */
		private static void removeUnMatchedProcessMOs(int serverMonitorID, Set<String> processMOs){
			if(processMOs.isEmpty()){
				return;
			}
			ResultSet rs=null;
			try {

				Set<String> processMOsAddedViaTemplate = new HashSet<String>();
				// The ids come from parsed integers in applyProcessTemplate, so the joined IN list
				// holds numbers only.
				String ids = String.join(",", processMOs);
				rs = AMConnectionPool.executeQueryStmt("SELECT ASSOCIATION.PROCESSID FROM AM_TEMPLATE_MONITOR_ASSOCIATION ASSOCIATION, AM_TEMPLATE_PROCESS_DEFINITION ATP WHERE ASSOCIATION.TEMPLATEPROCESSID=ATP.TEMPLATEPROCESSID AND ATP.DISCOVERY=1 AND ASSOCIATION.MONITORID=" + serverMonitorID + " AND ASSOCIATION.PROCESSID IN (" + ids + ")");
				while (rs.next()) {
					processMOsAddedViaTemplate.add(String.valueOf(rs.getInt(1)));
				}
				if (!processMOsAddedViaTemplate.isEmpty()) {
					AMLog.logProcessTemplateInfo("ProcessDiscovery :: removeUnMatchedProcessMOs :: IDs :" + processMOsAddedViaTemplate);
					deleteProcessMO(processMOsAddedViaTemplate, new HashSet<>());
				}
			}catch (Exception e) {
				AMLog.logProcessTemplateInfo("AMProcessMOUtil :: ProcessDiscovery  :: Unmatched Process MO deletion failed :: ExMessage:" + e.getMessage() + "::serverMonitorID:" + serverMonitorID + "::processConfig" + processMOs);
				e.printStackTrace();
			}finally {
			    AMConnectionPool.closeResultSet(rs);
			}
		}


		/**
		 * Linear search for exact name and argument equality; returns the id of the first matching
		 * row or -1. Arguments are compared after doubling each backslash, the form the rows
		 * store, e.g. C:\bin becomes C:\\bin. An error is logged and leaves the result at -1.
		 */
		private static int isProcessMOAlreadyAdded(String processName, String processArgs, Vector alreadyAddedProcessList) {
			int resourceID = -1;
			Vector addedProcess =null;
			try {
		        processArgs = processArgs.replaceAll("\\\\", "\\\\\\\\");
		        for (Object object : alreadyAddedProcessList) {
		            addedProcess = (Vector) object;
		            String addedProcessName = (String) addedProcess.get(1);
		            String addedProcessArgs= (String) addedProcess.get(2);
		            if (processName.equals(addedProcessName) && processArgs.equals(addedProcessArgs)) {
		                resourceID = Integer.parseInt((String) addedProcess.get(0));
		                break;
		            }  
		        }
			}catch(Exception e) {
				AMLog.logProcessTemplateInfo("AMProcessMOUtil :: isProcessMOAlreadyAdded() failed :: ExMessage:"+e.getMessage()+"::processName:" + processName + "::processArgs:" + processArgs + "::addedProcess:" + addedProcess);
			}
			return resourceID;
		}

		/**
		 * Returns the last template entry whose name matches (regex or exact) and whose arguments
		 * are empty or match (regex or exact), since later matches overwrite earlier ones; returns
		 * null when no entry matches.
		 */
		private static HashMap<String,String> getTemplateIfConfigured(String processName, String processArgs, ArrayList<HashMap<String,String>> processesInTemplate) {
			HashMap<String,String> configToReturn = null;
			for (HashMap<String,String> templateConfig : processesInTemplate) {
				String processNameInTemplate = templateConfig.get("PROCESSNAME");
				String processArgsInTemplate = templateConfig.get("PROCESSCMD");
				boolean applyRegexForName = "1".equals(templateConfig.get("ISPROCESSREGEX"));
				boolean applyRegexForArgs = "1".equals(templateConfig.get("ISCMDREGEX"));
				boolean isNameMatched = false;
				if(applyRegexForName){
					// Patterns are compiled on every call; a malformed pattern throws out of this
					// method to the caller.
					Pattern pattern = Pattern.compile(processNameInTemplate);
					if (HostUtil.isRegexPatternMatches(pattern, processName)) {
						isNameMatched = true;
					}
				}else if (processName.equals(processNameInTemplate)){
					isNameMatched = true;
				}
				
				
				if(isNameMatched){
					if(processArgsInTemplate.isEmpty()){
						configToReturn = templateConfig;
						continue;//empty args in the template match any args once the name is matched
					}
					
					if(applyRegexForArgs){
						Pattern pattern = Pattern.compile(processArgsInTemplate);
						if (HostUtil.isRegexPatternMatches(pattern, processArgs)) {
							configToReturn = templateConfig;
						}
					}else if(processArgsInTemplate.equals(processArgs)){
						configToReturn = templateConfig;
					}
				}
				
			}
			return configToReturn;
		}
		
		/**
		 * values is one association row with the template id at index 0 and the process MO id at
		 * index 3; the id is filed by managed server index and then template, e.g. MO 5 on server
		 * 2 with template 7 adds 5 under masIDVsProcessIDs[2]["7"]. Errors are printed and the row
		 * skipped.
		 */
		public static void addDataForAssociation(String[] values,HashMap<Integer, Map> masIDVsProcessIDs){
			try{
				String templateID = values[0].trim();
				int processMOID  = Integer.parseInt(values[3].trim());
				int masId = EnterpriseUtil.getManagedServerIndex(processMOID);
				
				Map templateVsProcessIDs = masIDVsProcessIDs.get(masId);
				if(templateVsProcessIDs == null)
				{
				templateVsProcessIDs = new HashMap();
				masIDVsProcessIDs.put(masId, templateVsProcessIDs);
				}
				
				// Template keys are trimmed strings, which
				// associateAdminTemplateThresholdForProcesses reads back with toString.
				List<Integer> processIDs = (List<Integer>) templateVsProcessIDs.get(templateID);
				if(processIDs==null)
				{
					processIDs = new ArrayList<Integer>();
					templateVsProcessIDs.put(templateID, processIDs);
				}
				processIDs.add(processMOID);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		public static void associateAdminTemplateThresholdForProcesses(HashMap<Integer, Map> masIDVsProcessIDs){
			/*
			 * PerTemplate and ManagedServers we need to associate threshold.
			 * */
			if(masIDVsProcessIDs == null){
				return;
			}
			// A failure for one managed server is logged and the other servers continue; templates
			// after the failing one on that server are skipped.
			for(Integer masId : masIDVsProcessIDs.keySet()){
				Map templateVsProcessIDs = masIDVsProcessIDs.get(masId);
				try{
					for(Object templateIDObj : templateVsProcessIDs.keySet()){
						String templateID = templateIDObj.toString();
						List<Integer> processIDs = (List<Integer>) templateVsProcessIDs.get(templateID);
						Map thresholdDetails = AMProcessTemplateManager.fetchThresholdInformation(String.valueOf(templateID), "Process");
						// The product masId * EnterpriseUtil.RANGE is passed to
						// syncThresholdforProcess together with that template's process ids.
						int masIDRange = masId * EnterpriseUtil.RANGE;
						AMProcessTemplateManager.syncThresholdforProcess(processIDs, thresholdDetails, masIDRange);
						for (Integer processID : processIDs) {
							// Each process is then bound locally, with
							// associateThresholdToProcessMO obtaining and executing its own
							// statements.
							associateThresholdToProcessMO(processID, thresholdDetails, null);
						}
						AMLog.logProcessTemplateInfo("AMProcessMOUtil :: ProcessDiscovery :: Process associating thresholds from admin to MAS "  + masId +" :: templateID:" + templateID + ":: processIDs:" + processIDs);
					}
				}catch(Exception e){
					AMLog.logProcessTemplateInfo("AMProcessMOUtil :: ProcessDiscovery :: Exception occurred while synching MAS " + masId + "!!! :: templateVsProcessIDs:"+templateVsProcessIDs + " :: ExMsg:" + e.getMessage());
				}
			}
		}

		/**
		 * Removes the template-process associations and template monitor selections of the given
		 * monitors, records both queries through addUpdateQueryToFile and drops each monitor from
		 * the discovery cache. Null or empty input does nothing.
		 */
		public static void deleteMonitorEntries(Set<Integer> resourceIDs){
			try {
				if (resourceIDs == null || resourceIDs.isEmpty()){
					return;
				}
				String commaSeperatedIds = resourceIDs.toString();
				// Set.toString gives [3, 9]; cutting the brackets leaves 3, 9 for both IN lists.
				commaSeperatedIds = commaSeperatedIds.substring(1, commaSeperatedIds.length() - 1);
				String processAssociationQuery = "DELETE FROM AM_TEMPLATE_MONITOR_ASSOCIATION WHERE MONITORID IN (" + commaSeperatedIds + ")";
				String monitorAssociationQuery = "DELETE FROM AM_PROCESS_TEMPLATE_SELECTED_MONITORS WHERE MONITORID IN ("+ commaSeperatedIds + ")";
				
				int process =  AMConnectionPool.executeUpdateStmt(processAssociationQuery);
				int monitors=AMConnectionPool.executeUpdateStmt(monitorAssociationQuery);
				
				EnterpriseUtil.addUpdateQueryToFile(processAssociationQuery);
				EnterpriseUtil.addUpdateQueryToFile(monitorAssociationQuery);
				
				for (Integer resourceID : resourceIDs) {
                              // Runs only after both deletes succeed; an earlier failure skips the
                              // cache cleanup and is printed.
                              AMProcessDiscovery.removeMonitorEntriesFromCache(resourceID, null);
                      }
				
				AMLog.logProcessTemplateInfo("Deleted " + monitors + " associations and " + process + " associations of monitors" + " =>" + resourceIDs);
			} catch(Exception e){
				 e.printStackTrace();
			 }
		}
	}
