package com.adventnet.appmanager.server.framework.datacollection;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.DependentDeviceUtil;
import com.adventnet.appmanager.fault.ExecuteSDPTicketAction;
import com.adventnet.appmanager.fault.ThresholdAssociationUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.ADM.ADMUtil;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.server.hostresources.util.ServerMOUtil;
import com.adventnet.appmanager.util.AMMODeletionAuditUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DashboardUtil;
import com.adventnet.appmanager.util.DataCollectionComponent;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MyThreadLocal;
import com.adventnet.appmanager.util.Site24X7Util;
import com.adventnet.appmanager.util.debug.DebugStorageDAO;
import com.calvodex.apm.anomaly.AnomalyAPIImpl;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.appmanager.util.RUMUtil;
import com.calvodex.appmanager.util.heartbeat.HeartbeatMonitorUtil;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.joor.Reflect;

public class DataCollectionControllerUtil {
    
    public static boolean isallowed(String monType) {
      
    	try{
    		if(PluginUtil.isOPMPlusElBasedLic()) {
    			return true;
    		}
        	
            int noOfMonitorsUsed = Constants.getNoofMonitors_withoutnatives();
            int noOfMonitorsPermitted = FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsPermitted();
            // A value of -1 for either count means no limit is enforced.
            if(noOfMonitorsUsed == -1 || noOfMonitorsPermitted == -1 || noOfMonitorsPermitted > noOfMonitorsUsed){
            	return true;
            }else{
            	// at the exact limit, only a Heartbeat monitor may still be added, depending on the heartbeat monitor ratio
            	if(EnterpriseUtil.isAdminServer() || noOfMonitorsPermitted != noOfMonitorsUsed || !("Heartbeat".equalsIgnoreCase(monType))) {
            		// Refused on an admin server, when the used count is above the permitted
            		// count, or for any type other than Heartbeat.
            		return false;
            	}
            	else {
            		int totalLicensedMonitors = HeartbeatMonitorUtil.getTotalHeartBeatMonitors();
            		// At the exact limit, the Heartbeat monitor is refused only when the current
            		// heartbeat total divides evenly by the ratio. With a ratio of 5.0, a total of
            		// 10 gives 0.0 and is refused, while 7 gives 2.0 and is allowed.
            		if (totalLicensedMonitors%HeartbeatMonitorUtil.hbmLicensedMonitorRatioInDouble == 0) {
            			return false; 
            		}
            		else {
            			return true;
            		}
            	}
            }
    	}
    	catch(Exception e){
    		// Any exception while checking the license allows the monitor to be added.
    		return true;
    	}
    }

    public static boolean isallowed() {

        try {
            if (PluginUtil.isOPMPlusElBasedLic()) {
                return true;
            }
            if (Constants.getNoofMonitors_withoutnatives() == -1
                    || FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsPermitted() == -1 
                    || FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsPermitted() > Constants.getNoofMonitors_withoutnatives()) {
                return true;
            } else {
                // Unlike the typed overload, reaching the exact limit is always refused here.
                return false;
            }
        }
        catch (Exception e) {
            return true;
            }
    }
    
    /**
     * <code>hasReachedLimit</code> method checks if the existing monitor count (excluding natives) has 
     * reached the given percentile of the permitted limit in current license.
     * 
     * For example, to check whether the existing monitor count has reached 70% of the
     * permitted limit, pass 0.70 as the argument.
     * 
     * @param	limitPercentile a double whose value ranges between 0.0 to 1.0
     * @return	Properties holding existingMonitorCount, hasReachedLimit, monLimitForCurrentLicense and limitPercentile
     */    
    public static Properties hasReachedLimit(double limitPercentile) {
    	Properties toReturn = null;
    	// This is read outside the try, so a failure while counting propagates to the caller
    	// instead of being caught below.
    	int existingMonitorCount = PluginUtil.isOPMPlusElBasedLic() ? ((Integer)Constants.getSAMCategoryCount(true).get(Constants.SAM_BUNDLE.OPMPLUS_USED_COUNT.toString())).intValue() : Constants.getNoofMonitors_withoutnatives();
    	boolean hasReachedLimit = false;
    	try {
    	    toReturn = new Properties();
    		// The limit is reached when permitted * percentile <= existing. With 50 permitted and
    		// 0.70, the threshold is 35, so 35 existing monitors reports true. A count of 0, or a
    		// permitted value of 0 or -1, always reports false.
    		if(existingMonitorCount > 0 && FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsPermitted() > 0 && (FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsPermitted() * limitPercentile <= existingMonitorCount)) {
    			hasReachedLimit = true;
    		}
    	}
    	catch(Exception exception) {
    		AMLog.debug("DataCollectionControllerUtil :: hasReachedLimit() :: Exception while checking if the existing monitor count has reached a particular percentile of permitted limit in current license :: Error message - "+exception.getMessage());
    		return toReturn;
    	}
    	finally {
    	    // This also runs when the catch returns, and it fills the same object the catch handed
    	    // back, so callers always get all four keys. toReturn is created first in the try, so
    	    // it is not null here.
    	    toReturn.setProperty("existingMonitorCount", String.valueOf(existingMonitorCount));
            toReturn.setProperty("hasReachedLimit", String.valueOf(hasReachedLimit));
            toReturn.setProperty("monLimitForCurrentLicense", String.valueOf(FreeEditionDetails.getFreeEditionDetails().getNumberOfMonitorsPermitted()));
            // The percentile is stored scaled by 100, so 0.70 is reported as roughly 70.
            toReturn.setProperty("limitPercentile", String.valueOf(limitPercentile * 100.0));
    	}
    	return toReturn;
    }
    
    public static boolean isRUMDCAllowed() {
        try {
            FreeEditionDetails fed = FreeEditionDetails.getFreeEditionDetails();
            // A page view count of -1 always allows collection. So does any exception.
            if(RUMUtil.getPageViewsCount() == -1 || fed.getMaximumPageViewsAllowed() > RUMUtil.getPageViewsCount()){
                return true;
            }else{
                return false;
            }
        }catch (Exception e) {
            e.printStackTrace();
            return true;
            }
    }

    public static String getCondition(String column, Vector v) {
        StringBuffer sb = new StringBuffer(column + " in (");
        if (v != null && v.size() > 0) {
            for (int i = 0; i < v.size(); i++) {

                if ((i + 1) == v.size()) {
                    sb.append(v.get(i) + ")");
                } else {
                    sb.append(v.get(i) + ",");
                }
            }
        } else {
            // For a null or empty vector this yields "column in (-10)", which keeps the SQL well
            // formed. For column RESOURCEID and [1, 2], the result is "RESOURCEID in (1,2)".
            sb.append("-10)");
        }
        return  sb.toString();
    }
    
    public static String getConditionWithQuotes(String column, Vector v) {
        StringBuffer sb = new StringBuffer(column + " in ('");
        if (v != null && v.size() > 0) {
            for (int i = 0; i < v.size(); i++) {

                if ((i + 1) == v.size()) {
                    // Single quotes inside values are doubled, so ["a", "b'c"] gives "col in
                    // ('a','b''c')".
                    sb.append(String.valueOf(v.get(i)).replaceAll("'", "''") + "')");
                } else {
                    sb.append(String.valueOf(v.get(i)).replaceAll("'", "''") + "','");
                }
            }
        } else {
            // For a null or empty vector this yields "column in (' ')".
            sb.append(" ')");
        }
        return  sb.toString();
    }

     public static String getAuthenticationTableName(String typeName){


        // The map is rebuilt on every call. Hashtable lookups are case-sensitive and throw on a
        // null typeName.
        Hashtable<String,String> h1 = getAuthenticationTables();
        String tableName = h1.get(typeName);
        
        // For types missing from the fixed map, the table name falls back to "AM_ARGS_" plus the
        // type id. The result is null when neither lookup succeeds.
        if(tableName==null||tableName.length()==0){
           String typeId = Constants.getTypeId(typeName);
           if(typeId!=null&&typeId.length()>0){
              tableName = "AM_ARGS_"+typeId;
           }
        }
        return tableName;
    }

     
    private static Hashtable getAuthenticationTables(){
        Hashtable to_return = new Hashtable();
        to_return.put("JDK1.5", "AM_RESOURCECONFIG");
        to_return.put("WEBLOGIC-server", "AM_RESOURCECONFIG");
        to_return.put("MSSQL-DB-server", "AM_RESOURCECONFIG");
        to_return.put("MYSQL-DB-server", "AM_RESOURCECONFIG");
        to_return.put("DB2-server", "AM_RESOURCECONFIG");

        to_return.put("WindowsNT", "HostDetails");
        to_return.put("SUN","HostDetails");
        to_return.put("AIX","HostDetails");
        to_return.put("FreeBSD","HostDetails");
        to_return.put("Linux", "HostDetails");
        to_return.put("Mac OS", "HostDetails");
        to_return.put("Windows 2000", "HostDetails");
        to_return.put("Windows 2003", "HostDetails");
        to_return.put("Windows 2008", "HostDetails");
        to_return.put("Windows XP", "HostDetails");
        to_return.put("Windows Vista", "HostDetails");
        to_return.put("Windows 7", "HostDetails");
        to_return.put("Windows 8", "HostDetails");
        to_return.put("Windows 10", "HostDetails");
        to_return.put("Windows 2012", "HostDetails");
        to_return.put("Windows 2016", "HostDetails");
        to_return.put("Windows 11", "HostDetails");
        to_return.put("Windows 2022", "HostDetails");
        to_return.put("Windows 2019", "HostDetails");
        to_return.put("Windows95", "HostDetails");
        to_return.put("Windows", "HostDetails");
        to_return.put("WindowsNT_Server", "HostDetails");
        to_return.put("Windows 2025", "HostDetails");
        to_return.put("SUN PC", "HostDetails");
        to_return.put("Sun Solaris", "HostDetails");
        to_return.put("HP-UX", "HostDetails");
        to_return.put(".Net", "AM_RESOURCECONFIG");
        to_return.put("WLS-Cluster", "AM_RESOURCECONFIG");
        to_return.put("snmp-node", "HostDetails");
        to_return.put("Node", "HostDetails");
        return to_return;
    }
    
    /**
     * Deletes the given child resources
     * @param resourceIds
     * @return
     */
    public static boolean deleteChild(String... resourceIds) {
            // A parent id of 0 skips the deletion audit.
            return DataCollectionControllerUtil.deleteChild(0l, resourceIds);
    }
    
    /* Deletes the given child resources; when a parent id is given, the deletion is audited against that parent.*/
    public static boolean deleteChild(long parentResourceId, String... resourceIds) {
        Vector<String> childIds=new Vector<String>();
        boolean toReturn = false;
        // Only a positive parent id turns on auditing. Ids that fail to parse are still deleted
        // but are not audited.
        if (parentResourceId > 0l) {
        	List<Long> resourceIdList = new ArrayList<Long>();
        	Map<Long, Map<String, String>> resourceDetails = new HashMap<Long, Map<String,String>>();
        	Map<Long, Long> rootParentIds = new HashMap<Long, Long>();
        	for (String idStr : resourceIds) {
        		try {
        			childIds.add(idStr);
        			long resourceIdLong = Long.parseLong(idStr);
        			resourceIdList.add(resourceIdLong);
        			rootParentIds.put(resourceIdLong, parentResourceId);
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        	}
        	AMMODeletionAuditUtil.fetchResourceDetails(resourceIdList, resourceDetails);
        	// "000" is passed as the parent id of the children. The audit runs only if deleteMO
        	// reports success.
        	toReturn = DataCollectionControllerUtil.deleteMO("000", childIds, true);
        	if (toReturn) {
        		AMMODeletionAuditUtil.auditDeletedResources(rootParentIds, resourceDetails, null);
        	}
        	
        } else {
        	for(String idStr : resourceIds) {
            childIds.add(idStr);
        	}
        	toReturn = DataCollectionControllerUtil.deleteMO("000", childIds, true);
        }
        return toReturn;

    }


    public static boolean deleteMO(String parentResId, Vector resIds, boolean deleteAlerts)
    {
        // Delegates with isMonitorDeleted false, so no monitor deletion audit is written.
        return DataCollectionControllerUtil.deleteMO(parentResId, resIds, deleteAlerts, false);
    }

    /**
     * Utility method to remove data related to AM_MANAGEDOBJECT
     *
     * @param parentResId
     * @param resIds
     * @param deleteAlerts
     * @param isMonitorDeleted
     * @return
     */
    public static boolean deleteMO(String parentResId, Vector resIds, boolean deleteAlerts, boolean isMonitorDeleted) {
   	 
   	 StringBuilder deleteMOprint = new StringBuilder("");
   	 String userName = EnterpriseUtil.isAdminServer ? "systemadmin_enterprise" : ""; // NO I18N
   	 
    	boolean toReturn = true;
    	Statement s = null;
    	boolean templateAudit = false;
    	boolean deleteRowAlone = false;
    	// The cache is cleared before anything else, even when the method later returns false.
    	DBUtil.deleteBussinessViewCache();
    	String parentType = null;
        try {
            s = AMConnectionPool.getConnection().createStatement();
            // If the connection or the parsing of the ids fails, the method returns false before
            // any row is deleted.
            resIds = (Vector) AMSecurityUtil.getParsedVector(resIds,true);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        
        if (parentResId == null) {
        	if (resIds != null &&resIds.size() > 0) {
        		String temp = resIds.toString(); 
        		// With no parent id, the resource ids stand in as parents: Vector [101, 102]
        		// prints as "[101, 102]", which is cut to "101, 102". The split below then yields
        		// "101" and " 102", which is why later uses trim each entry.
        		parentResId = temp.substring(1, temp.length() - 1);
        	}
        	else {
        		return false;
        	}
        }
        List<String> parentResourceIdsList = Arrays.asList(parentResId.split(","));
        // The resource names are looked up now, before any of the deletes below run.
        Vector<String> resNames = getResourceNameforResourceIDs(resIds);
        try {
        	// Delete the entries from AM_HOST_CONFIG_INFO table
        	if(EnterpriseUtil.isAdminServer() && resIds != null && resIds.size() > 0){
                String query = "delete from AM_HOST_CONFIG_INFO where "+DBUtil.getConditionForLongColumn("RESOURCEID", resIds);
                AMConnectionPool.executeUpdateStmt(query);
        	}
        } catch (Exception e) {
          e.printStackTrace();
        }
      
        if (deleteAlerts) {
            try {
                if (resIds != null && resIds.size() > 0) {
                    String resID_condition = DBUtil.getConditionForLongColumn("SOURCE",resIds);
                    // Alert and Event rows are removed in their own batch, executed immediately,
                    // separate from the batch run at the end.
                    s.addBatch("delete from Alert where " + resID_condition);
                    s.addBatch("delete from Event where " + resID_condition);
                    s.executeBatch();
                    s.clearBatch();
                    DataCollectionControllerUtil.deleteFromCache(resIds);
                }
                else {
                    AMLog.info("DataCollectionControllerUtil.deleteMO() :: No resource ids found to delete alerts for");
                }
                for(String res : parentResourceIdsList) {
                	long resLong = AMSecurityUtil.parseLong(res.trim());
                	   // on the admin server, skip resources in the managed server range
                	   if(EnterpriseUtil.isAdminServer() && (!EnterpriseUtil.isAdminServer() || resLong >= EnterpriseUtil.RANGE)){
                           continue;  
                       }
                	   // For each remaining parent of the resource, excluding a self-mapping, RCA
                	   // is reapplied so the parent's status no longer reflects the removed child.
                	   String parentsquery ="select PARENTRESOURCEID , PARENT_RESOURCEATTRIBUTEMAPPERID from  AM_RCAMAPPER where AM_RCAMAPPER.CHILDRESOURCEID="+resLong+" and AM_RCAMAPPER.PARENTRESOURCEID !="+resLong;
                       ArrayList rcaMapperDet = DBUtil.getRows(parentsquery);
                       for(int i = 0;i<rcaMapperDet.size();i++) {
                           ArrayList ids =(ArrayList) rcaMapperDet.get(i);
                           new AMRCAnalyser().applyRCA(Integer.parseInt((String)ids.get(0)), Integer.parseInt((String)ids.get(1)), System.currentTimeMillis(), true, false, 2);
                       }
                }
                
                // The ticket close message says "resolved" or "closed" depending on the
                // am.servicenow.resolve.state setting.
                ExecuteSDPTicketAction.closeTicketUsingRestApi(new ArrayList<String>(resIds), FormatUtil.getString("am.webclient.action.ticket." + (DBUtil.getGlobalConfigValueasBoolean("am.servicenow.resolve.state") ? "resolved" : "closed") + ".msg", new String[]{FormatUtil.getString("am.webclient.fault.mondelete.txt")}),true);
                
            } catch (Exception e) {
            	// A failure anywhere in the alert cleanup marks the result false, but deletion of
            	// the other data still goes ahead.
            	toReturn = false;
            	e.printStackTrace();
            }
        }

        
        
        if(resIds != null && resIds.size() >0){      
            Reflect.on("com.adventnet.appmanager.server.hostresources.util.HostUtil").call("deleteResourceIds",new Object[]{resIds});
            ServerMOUtil.clearCache(resIds);
        }
        List<DeleteTable> delteTablesList = new ArrayList<DeleteTable>();
        List<DeleteTable> deleteTableListWithResourceName = new ArrayList<DeleteTable>();
        Map<String, String> parResDelTableMap = getParResDelTablemapForResIdCriteria();
        if(parentResId != null && ! ("".equalsIgnoreCase(parentResId)) && parResDelTableMap != null && parResDelTableMap.size() > 0) {
        	String parsedParentresId = AMSecurityUtil.splitAndParseAsLong(parentResId, ",", false);
        	delteTablesList.addAll(getDeleteTableList(parResDelTableMap, parsedParentresId));
        }
        
        Map<String, String> resDelTableMapForResIdCri = getResDeltableMapForResIdCriteria(deleteAlerts);
        if(resIds != null && resIds.size() > 0 && resDelTableMapForResIdCri != null && resDelTableMapForResIdCri.size() > 0) {
        	String temp = resIds.toString();
			temp = temp.substring(1, temp.length() - 1);
			
			String parsedTemp = AMSecurityUtil.splitAndParseAsLong(temp, ",", false);
	        
			delteTablesList.addAll(getDeleteTableList(resDelTableMapForResIdCri, parsedTemp));
        }
        
        Map<String, String> resDelTableMapForResNameCri = getResDeltableMapForResNameCriteria();
        if(resNames != null && resNames.size() > 0 && resDelTableMapForResNameCri != null && resDelTableMapForResNameCri.size() > 0) {
        	String temp = resNames.toString();
            temp = temp.substring(1, temp.length() - 1);
            AMLog.info("DataCollectionControllerUtil.deleteMO() v2 vals : "+temp);
            String parsedTemp = AMSecurityUtil.splitAndParseAsLong(temp, ",", false);
            deleteTableListWithResourceName.addAll(getDeleteTableList(resDelTableMapForResNameCri, parsedTemp));
        }
        
        if(delteTablesList != null && !delteTablesList.isEmpty()){
        	for(DeleteTable delTable : delteTablesList ){ 
        		try {
        			String query = delTable.getDeleteQuery();
                    // Deleting from the threshold or action mapper tables flags a template audit,
                    // which runs per resource only when the thread-local key is deleteRowByUser.
                    if (query.contains("AM_ATTRIBUTETHRESHOLDMAPPER") || query.contains("AM_ATTRIBUTEACTIONMAPPER")) {
                     templateAudit = true;
                    }
					s.addBatch(query);
				} catch (Exception e) {
					toReturn = false;
					e.printStackTrace();
				}
        	}
        }
        
        try{
          
          String templateAuditKey = MyThreadLocal.getTemplateAuditKey();
          // Only the key deleteRowByUser, compared case-insensitively, enables the per-row
          // template audit.
          if("deleteRowByUser".equalsIgnoreCase(templateAuditKey)){
              deleteRowAlone = true;
          }
        }catch(Exception ex) {
        ex.printStackTrace();  
        }
        ADMUtil admutilObj = new ADMUtil();
        Set<Object> distinctResIDs = new HashSet<Object>();
        distinctResIDs.addAll(resIds);
        List<Long> resourceIdList = new ArrayList<Long>();
        Map<Long, Long> rootParentIds = new HashMap<Long, Long>();
        Map<Long, Map<String, String>> resourceDetails = new HashMap<Long, Map<String, String>>();
        for(Object resourceID : distinctResIDs){
        	String resType = DBUtil.getResourceType(resourceID.toString());
        	// The parent entry is left out of the deletion log when other ids are deleted with it,
        	// unless its type is known and getBaseTypeID returns -1 for it.
        	if(parentResId.equals(resourceID) && distinctResIDs.size() > 1 && (resType == null || admutilObj.getBaseTypeID(resType) != -1))
        	{
        		continue;
        	}
        	if(deleteMOprint.length() > 0) {
        		deleteMOprint.append("\n");
        	}
        	deleteMOprint.append(getInfoForLoggingMODeletion(resourceID.toString(), userName ,true));
        }
        
        try {
        	if(isMonitorDeleted){
        		// The parent's details are read before the batch deletes run, so the audit at the
        		// end still has them. A comma-separated parentResId fails to parse here and is
        		// only printed.
        		parentType = DBUtil.getResourceType(parentResId);
        		resourceIdList.add(Long.parseLong(parentResId));
        		AMMODeletionAuditUtil.fetchResourceDetails(resourceIdList, resourceDetails);
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        for (Object resourceId : resIds){
            AnomalyAPIImpl.getInstance().deleteAnomaly(Long.parseLong(resourceId.toString()),true);
            if(templateAudit && deleteRowAlone){
             Long parentIDforChildMO = DBUtil.getParentIdForChildMo(Long.valueOf(resourceId.toString()));
             ThresholdAssociationUtil.auditForNewRowTemplateAssociationOrDeletion(Long.valueOf(resourceId.toString()), parentIDforChildMO, false);
            }
            // The threshold configuration cache is cleared per resource only when alerts are kept.
            if(!deleteAlerts) {
               AMCacheHandler.removeThresholdConfigurationForResourceId(String.valueOf(resourceId));
            }
        }
        // Each cleanup step has its own try, so one failure does not stop the others. It only
        // makes the method return false.
        for(String res : parentResourceIdsList) {
        	res=res.trim();
        	//remove dependent device details
            try {
                DependentDeviceUtil.getInstance().removeDependentDeviceOnMODeletion(res);
            } catch (Exception e) {
            	toReturn = false;
            	e.printStackTrace();
            }
                 
            //remove data from data collection component
            try {
                DataCollectionComponent.removeComponent(res);
            } catch (Exception exc) {
            	toReturn = false; 
            	exc.printStackTrace();
            }
                 
            //remove cached Site24x7 data
            try {
                Site24X7Util.removeDataFromCache(res);
            } catch (Exception exc) {
            	toReturn = false; 
            	exc.printStackTrace();
            }
            
            try {
            	DBUtil.removeConfigDataForResIdFromCache(res);
            } catch (Exception exc) {
            	toReturn = false; 
            	exc.printStackTrace();
            }
        }
      
        try {
        	// Runs every delete queued on the shared Statement as one batch, so nothing from the
        	// table lists above touches the database until this point. The name-based deletes
        	// follow, each on its own PreparedStatement, and their failures are only printed
        	// without changing the returned result.
        	s.executeBatch();
        	if(deleteTableListWithResourceName != null && !deleteTableListWithResourceName.isEmpty()) {
        		for(DeleteTable delTable : deleteTableListWithResourceName ){
        			PreparedStatement ps = null;
        			try{
        				String query = delTable.getDeleteQueryWithPreparedStatement();
        				ps = AMConnectionPool.getPreparedStatement(query);
        				ps.setString(1, delTable.getInCriteria());
        				AMConnectionPool.executeUpdateStmt(ps);
        			} catch (Exception e) {
        				e.printStackTrace();
        			} finally{
        				AMConnectionPool.closePreparedStatement(ps);
        			}
        		}
        	}
            // On a managed server the deletion is forwarded to the admin server only after the
            // batch has succeeded.
            if (EnterpriseUtil.isManagedServer()) {
                //For Deleting from Admin server when deleted from Managed Server.
                EnterpriseUtil.handleDeletionInAAM((String[]) resIds.toArray(new String[resIds.size()]));
            }
        } catch (SQLException e) {
        	toReturn = false;
            e.printStackTrace();
        } finally {
            // The statement is closed whether or not the batch succeeded.
            if (s != null) {
                try {
                    s.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        // Delete debug storage responses for the deleted resources
        try {
            List<Long> debugModuleIdList = new ArrayList<Long>();
            // Blank ids are skipped. Any failure here is logged at debug level and does not affect
            // the returned value.
            for (Object resIdObj : resIds) {
                String trimmed = resIdObj.toString().trim();
                if (!trimmed.isEmpty()) {
                    debugModuleIdList.add(Long.parseLong(trimmed));
                }
            }
            DebugStorageDAO.deleteDebugResponsesByModuleIds(debugModuleIdList);
        } catch (Exception e) {
            AMLog.debug("DataCollectionControllerUtil :: deleteMO :: Error deleting debug responses for resourceIds: " + resIds + " :: " + e.getMessage());
        }
        try {
			if (isMonitorDeleted) {
				AMMODeletionAuditUtil.auditDeletedResources(rootParentIds, resourceDetails, parentType);
			}
        	// The node and category counts are refreshed after the deletes. hasReachedLimit reads
        	// the category count under OPMPlus licensing.
        	setUnmanaged_nodes(DataCollectionControllerUtil.getUnManagedNodes());
        	setManaged_nodes(DataCollectionControllerUtil.getManagedNodes());
            Constants.refreshSAMCategoryCount();
        	AMCacheHandler.removeSuppressAlertsCache(parentResId, resIds);
        	DashboardUtil.removeDashboardMappings(resIds);
		} catch (Exception exc) {
			AMLog.debug("Exception while updating data, in the related modules, after deleting MO. Exception : " + exc.getMessage());
			exc.printStackTrace();
		}
        if(deleteMOprint.length() > 0) {
        	AMLog.logDeleteMO(deleteMOprint);
        }
        return toReturn;
   
    }
}
