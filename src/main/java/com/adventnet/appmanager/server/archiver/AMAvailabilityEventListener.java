/*
 * Turns alert events into interval rows: an availability event opens a downtime row with UPTIME 0
 * or closes the open one by setting UPTIME to the event time, and a health event does the same in
 * the health alert table while also matching on severity. Which table an event goes to depends on
 * whether its category is in one of two static attribute-id lists, loaded once the global flag
 * DEFAULTQUERIESEXECUTED is set. The previous severity comes from the alert cache in
 * AMEventRelationHandler and is compared with the event's severity to pick an insert, an update or
 * both. The six prepared statements are instance fields: they are fetched for every event and
 * either executed and closed at once, or queued and marked in batchWatcher so update(Vector) can
 * execute them together.
 */
package com.adventnet.appmanager.server.archiver;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMEventRelationHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ReportUtil;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.eventdb.EventObserver;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.store.NmsStorageException;

import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

/**
 * Records availability and health alert transitions into the downtime and health alert tables.
 */

public class AMAvailabilityEventListener implements EventObserver
{
    /**
     * Each update statement touches only rows whose UPTIME is still 0, that is, the interval
     * currently open for the resource.
     */
    private String addDowntimeQuery,updateDowntimeQuery,addSecondaryDowntimeQuery,updateSecondaryDowntimeQuery,addHealthAlertQuery,updateHealthAlertQuery;
    /**
     * These are held as fields rather than locals so that batch mode can add rows to the same
     * statements across several events and execute them later in update(Vector).
     */
    private PreparedStatement addDowntimePs=null,updateDowntimePs=null,addSecondaryDowntimePs=null,updateSecondaryDowntimePs=null,addHealthAlertPs=null,updateHealthAlertPs=null;
    /**
     * Both lists are static and shared by every listener. Each constructor call runs
     * load_attributes again and appends the same ids again, which contains() tolerates.
     */
    private static ArrayList<String> availabilityAttributesList = new ArrayList<String>();
    private static ArrayList<String> healthAttributesList = new ArrayList<String>();
    
    /**
     * A key such as "ADD_DOWNTIME" is present only once its statement has a queued batch row.
     * update(Vector) executes just those statements and then clears the map.
     */
    private HashMap<String, Boolean> batchWatcher = new HashMap<String, Boolean>();
    
    /**
     * The constructor blocks in load_attributes until the default-queries flag is set.
     */
    public AMAvailabilityEventListener()
    {
        addDowntimeQuery = "INSERT INTO AM_MO_DowntimeData (RESID, DOWNTIME, UPTIME, TYPE) values(?,?,?,?)";
        updateDowntimeQuery = "UPDATE AM_MO_DowntimeData SET UPTIME=? WHERE UPTIME=0 AND RESID=?" ;
        addSecondaryDowntimeQuery = "INSERT INTO AM_Tabular_MO_DowntimeData (ID, RESID, DOWNTIME, UPTIME, TYPE) values(?,?,?,?,?)";
        updateSecondaryDowntimeQuery = "UPDATE AM_Tabular_MO_DowntimeData SET UPTIME=? WHERE UPTIME=0 AND RESID=?" ;
        addHealthAlertQuery = "INSERT INTO AM_HEALTH_ALERTDATA (RESID,ATTRIBUTEID, DOWNTIME, UPTIME,SEVERITY,MESSAGE) values(?,?,?,?,?,?)";
        updateHealthAlertQuery = "UPDATE AM_HEALTH_ALERTDATA SET UPTIME=? WHERE UPTIME=0 AND SEVERITY=? AND RESID=?";
        
        load_attributes();
    }

    /**
     * Polls the global config every 500 ms with no upper bound, then fills both lists. Because the
     * method is static synchronized, concurrent constructors load one at a time.
     */
    public synchronized static void load_attributes()
    {    	
    	// Load only after all the default queries executed.
    	boolean defaultqueriesexecuted = false;
    	try
    	{
    		while(!defaultqueriesexecuted)
    		{
    			if(DBUtil.getGlobalConfigValueasBoolean("DEFAULTQUERIESEXECUTED"))
    			{
    				defaultqueriesexecuted = true;
    			}
    			// The sleep also runs on the pass that finds the flag true, so the wait always
    			// lasts at least 500 ms.
    			Thread.sleep(500);
    		}
    	}
    	catch(Exception ex)
    	{
    		// Any exception, for example an interrupt, ends the waiting early, and loading goes
    		// ahead anyway.
    		ex.printStackTrace();
    	}
    	
        String query=null;
        ResultSet rs=null;
        
        try
        {
            // Availability ids are taken for every resource type, with no join.
            query = "SELECT ATTRIBUTEID FROM AM_ATTRIBUTES WHERE Attribute='Availability'";
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next())
            {  
                availabilityAttributesList.add(rs.getString(1));
            }
            // The first result set is closed here because rs is reassigned next. The finally block
            // closes only whichever set rs holds last.
            rs.close();
            // The join limits health ids to attributes whose resource type has a row in
            // AM_ManagedResourceType.
            query = "SELECT ATTRIBUTEID FROM AM_ATTRIBUTES,AM_ManagedResourceType WHERE AM_ManagedResourceType.RESOURCETYPE=AM_ATTRIBUTES.RESOURCETYPE AND Attribute='Health'";
            rs = AMConnectionPool.executeQueryStmt(query);
            while(rs.next())
            {  
                healthAttributesList.add(rs.getString(1));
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
        // Loads report attribute details if ReportUtil has not loaded them yet.
        if(ReportUtil.isAttribsForResTypeSet() == false){
        	ReportUtil.loadAllAttributeDetails();
        }
    }
    
    /**
     * The id goes into both lists. Because update checks the availability list first, such an id
     * is always handled as availability.
     */
    public static void updateAttributesList(String attributeId)
    {
    	availabilityAttributesList.add(attributeId);
    	healthAttributesList.add(attributeId);
    }

    /**
     * Records the downtime or health alert change carried by the given event.
     * @param event Event which was changed.
     */
    public void update(Event event, boolean isBatch) throws RemoteException {
    	AMLog.debug("inside update :ID:"+event.getId()+"\tENTITY:"+event.getEntity()+"\tTIME:"+event.getTime()+"\tSEVERITY:"+event.getSeverity());
        boolean updateDowntimeFlag = false, updateHealthFlag=false, addDowntimeFlag = false, addHealthFlag = false;
        boolean addSecondaryDowntimeFlag = false, updateSecondaryDowntimeFlag = false;
        // The event source must be a numeric resource id. This parse runs before the try, so a
        // NumberFormatException propagates to the caller.
        long resourceId = Long.parseLong(event.getSource());
        String attributeId = event.getCategory();
        String entity = event.getEntity();
        HashMap<String, Integer> alertInfo = AMEventRelationHandler.getAlertCacheInfo(entity);
        // -1 marks an entity with no cached alert, and the rules below treat it like severity 5
        // when opening a row.
        int previousSeverity = (alertInfo != null)?alertInfo.get("SEVERITY").intValue():-1;
        int currentSeverity = event.getSeverity();
        // On the admin server, events for resources with a nonzero managed server index are
        // dropped before any statement is fetched.
        if(EnterpriseUtil.getManagedServerIndex(resourceId)!=0 && EnterpriseUtil.isAdminServer()) {
        	return;
        }
        
        try{
            // All six statements are fetched on each call, although one event uses at most two of
            // them.
            addDowntimePs = AMConnectionPool.getPreparedStatement(addDowntimeQuery);
            updateDowntimePs = AMConnectionPool.getPreparedStatement(updateDowntimeQuery);
            addSecondaryDowntimePs = AMConnectionPool.getPreparedStatement(addSecondaryDowntimeQuery);
            updateSecondaryDowntimePs = AMConnectionPool.getPreparedStatement(updateSecondaryDowntimeQuery);
            addHealthAlertPs = AMConnectionPool.getPreparedStatement(addHealthAlertQuery);
            updateHealthAlertPs = AMConnectionPool.getPreparedStatement(updateHealthAlertQuery);

            // The availability list is checked first, so an id found in both lists never reaches
            // the health branch.
            if(availabilityAttributesList.contains(attributeId)) 
            {
            	if(currentSeverity==previousSeverity){
            		// A repeated availability severity records nothing. Returning inside the try
            		// still runs the finally block, which closes the statements in non-batch mode.
            		return;
            	}
            	// 3151 is the secondary availability attribute
            	if(String.valueOf(3151).equals(attributeId)) {
            		
            		// Opens a row only for severity 1 after -1 or 5. Example: previous 5, current
            		// 1 at time T gives the row (newId, resId, T, 0, 1). Other pairs, such as 1
            		// after 4, write nothing.
            		if(currentSeverity == 1 && (previousSeverity==-1 || previousSeverity == 5)){
            			
            			// The ID for the secondary table comes from DBUtil.getMaxIdWithMASRange,
            			// whereas the primary table's insert takes no ID column.
            			addSecondaryDowntimePs.setLong(1,DBUtil.getMaxIdWithMASRange("AM_Tabular_MO_DowntimeData","ID"));
                		addSecondaryDowntimePs.setLong(2,resourceId);
                		addSecondaryDowntimePs.setLong(3,event.getTime());
                		addSecondaryDowntimePs.setLong(4,0);
                		addSecondaryDowntimePs.setInt(5,1);
                		addSecondaryDowntimeFlag = true;
                	}
                	else if(currentSeverity == 5 && previousSeverity == 1){
	                    	
                		updateSecondaryDowntimePs.setLong(1,event.getTime());
                		updateSecondaryDowntimePs.setLong(2,resourceId);
                		// The same update is also passed as literal SQL text to
                		// EnterpriseUtil.addUpdateQueryToFile, so this text must stay in line with
                		// the prepared statement.
                		EnterpriseUtil.addUpdateQueryToFile("UPDATE AM_Tabular_MO_DowntimeData SET UPTIME='"+event.getTime()+"' WHERE UPTIME=0 AND RESID='"+resourceId+"'");
                		updateSecondaryDowntimeFlag = true;
                	}
            	}else {
            		// The primary downtime table uses the same open and close rules as the
            		// secondary table above.
            		if(currentSeverity == 1 && (previousSeverity==-1||previousSeverity == 5)){
            			
                		addDowntimePs.setLong(1,resourceId);
                		addDowntimePs.setLong(2,event.getTime());
                		addDowntimePs.setLong(3,0);
                		addDowntimePs.setInt(4,1);
                		addDowntimeFlag = true;
                	}
                	else if(currentSeverity == 5 && previousSeverity == 1){
	                    	
                		updateDowntimePs.setLong(1,event.getTime());
                		updateDowntimePs.setLong(2,resourceId);
                		EnterpriseUtil.addUpdateQueryToFile("UPDATE AM_MO_DowntimeData SET UPTIME='"+event.getTime()+"' WHERE UPTIME=0 AND RESID='"+resourceId+"'");
                		updateDowntimeFlag = true;
                	}
            	}
            }
            else if(healthAttributesList.contains(attributeId))
            {
                // A health row opens at severity 1 or 4 after -1 or 5, and the row stores that
                // severity and the event text.
                if((currentSeverity == 1 || currentSeverity == 4)&&(previousSeverity==-1||previousSeverity == 5)){
                    addHealthAlertPs.setLong(1,resourceId);
                    addHealthAlertPs.setLong(2,Long.parseLong(attributeId));
                    addHealthAlertPs.setLong(3,event.getTime());
                    addHealthAlertPs.setLong(4,0);
                    addHealthAlertPs.setLong(5,currentSeverity);
                    addHealthAlertPs.setString(6,event.getText());
                    addHealthFlag = true;
                }
		else if((currentSeverity == 1 && previousSeverity == 4)|| (currentSeverity == 4 && previousSeverity == 1)|| (currentSeverity == 5 && (previousSeverity == 1||previousSeverity == 4))){
                    updateHealthAlertPs.setLong(1,event.getTime());
                    // Matching on previous severity closes only the row that was opened at that
                    // severity.
                    updateHealthAlertPs.setLong(2,previousSeverity);
                    updateHealthAlertPs.setLong(3,resourceId);
                    EnterpriseUtil.addUpdateQueryToFile("UPDATE AM_HEALTH_ALERTDATA SET UPTIME='"+event.getTime()+"' WHERE UPTIME=0 AND SEVERITY='"+previousSeverity+"' AND RESID='"+resourceId+"'");
                    updateHealthFlag = true;
                    if((currentSeverity == 1 && previousSeverity == 4)|| (currentSeverity == 4 && previousSeverity ==1)) {
                    	addHealthAlertPs.setLong(1,resourceId);
                    	addHealthAlertPs.setLong(2,Long.parseLong(attributeId));
                    	addHealthAlertPs.setLong(3,event.getTime());
                    	addHealthAlertPs.setLong(4,0);
                    	addHealthAlertPs.setLong(5,currentSeverity);
                    	addHealthAlertPs.setString(6,event.getText());
                    	addHealthFlag = true;
                     }
                }
                else if((currentSeverity == 1 || currentSeverity == 4) && currentSeverity==previousSeverity){
		    updateHealthAlertPs.setLong(1,event.getTime());
                    updateHealthAlertPs.setLong(2,previousSeverity);
                    updateHealthAlertPs.setLong(3,resourceId);
                    EnterpriseUtil.addUpdateQueryToFile("UPDATE AM_HEALTH_ALERTDATA SET UPTIME='"+event.getTime()+"' WHERE UPTIME=0 AND SEVERITY='"+previousSeverity+"' AND RESID='"+resourceId+"'");
                    updateHealthFlag = true;
		    addHealthAlertPs.setLong(1,resourceId);
                    addHealthAlertPs.setLong(2,Long.parseLong(attributeId));
                    addHealthAlertPs.setLong(3,event.getTime());
                    addHealthAlertPs.setLong(4,0);
                    addHealthAlertPs.setLong(5,currentSeverity);
                    addHealthAlertPs.setString(6,event.getText());
                    addHealthFlag = true;
                }
            }
            else
            {
            	// An attribute in neither list leaves every flag false, so nothing is written for
            	// this event.
            	AMLog.debug("AMAvailabilityEventListener: Update Availability status failed for enitity "+entity+" for Severity "+event.getSeverity());
            }
            // The event time is in epoch milliseconds, the same value stored as DOWNTIME or
            // UPTIME.
            Date dd = new Date(event.getTime());
            String logStr = null;
            if(updateDowntimeFlag){
            	
            	// In batch mode the row is only queued and marked in batchWatcher. Otherwise it is
            	// executed straight away.
            	if(isBatch) {
            		
            		updateDowntimePs.addBatch();
                	
            		logStr = new String("Downtime update added to batch : " + dd + " TIME:" + event.getTime());
            		AMLog.info(logStr + " " + severityStr(event.getSeverity())+". Alert: "+event);
            		batchWatcher.put("UPDATE_DOWNTIME", true);
            	}else {
            	
            		AMConnectionPool.executeUpdateStmt(updateDowntimePs);
            	
            		logStr = new String("Downtime updated : " + dd + " MODTIME:" + event.getTime());
            		AMLog.info(logStr + " " + severityStr(event.getSeverity())+". Alert: "+event);
            	}
            }
            
            if(addDowntimeFlag){
            	if(isBatch) {
            		
            		addDowntimePs.addBatch();
            		
            		logStr = new String("New Downtime added to batch : " + dd );
            		AMLog.info(logStr + " " + severityStr(event.getSeverity())+". Alert: "+event);
            		batchWatcher.put("ADD_DOWNTIME", true);
            	}else {
            		
            		AMConnectionPool.executeUpdateStmt(addDowntimePs);
            		
            		logStr = new String("New Downtime added : " + dd );
            		AMLog.info(logStr + " " + severityStr(event.getSeverity())+". Alert: "+event);
            	}
            }
            
            if(addSecondaryDowntimeFlag) {
            	if(isBatch) {
            		
            		addSecondaryDowntimePs.addBatch();
            		
            		logStr = new String("New Secondary Downtime added to batch : " + dd );
            		AMLog.info(logStr + " " + severityStr(event.getSeverity())+". Alert: "+event);
            		batchWatcher.put("ADD_SECONDARY_DOWNTIME", true);
            	}else {
            		
            		AMConnectionPool.executeUpdateStmt(addSecondaryDowntimePs);
            		
            		logStr = new String("New Secondary Downtime added : " + dd );
            		AMLog.info(logStr + " " + severityStr(event.getSeverity())+". Alert: "+event);
            	}
            }
            
            if(updateSecondaryDowntimeFlag) {
            	if(isBatch) {
            		
            		updateSecondaryDowntimePs.addBatch();
                	
            		logStr = new String("Secondary Downtime update added to batch : " + dd + " TIME:" + event.getTime());
            		AMLog.info(logStr + " " + severityStr(event.getSeverity())+". Alert: "+event);
            		batchWatcher.put("UPDATE_SECONDARY_DOWNTIME", true);
            	}else {
            	
            		AMConnectionPool.executeUpdateStmt(updateSecondaryDowntimePs);
            	
            		logStr = new String("Secondary Downtime updated : " + dd + " MODTIME:" + event.getTime());
            		AMLog.info(logStr + " " + severityStr(event.getSeverity())+". Alert: "+event);
            	}
            }
	    	
            // The health update must run before the health insert. In the repeat case both share a
            // severity, so running the insert first would let the update close the new row as
            // well.
            if(updateHealthFlag){
            	if(isBatch) {
            		
            		updateHealthAlertPs.addBatch();
            		
            		logStr = new String("HealthAlert update added to batch : " + dd + " MODTIME:" + event.getTime());
            		AMLog.info(logStr + " " + severityStr(event.getSeverity())+". Alert: "+event);
            		batchWatcher.put("UPDATE_HEALTHALERT", true);
            	}else {

            		AMConnectionPool.executeUpdateStmt(updateHealthAlertPs);
            	
            		logStr = new String("HealthAlert updated : " + dd + " MODTIME:" + event.getTime());
            		AMLog.info(logStr + " " + severityStr(event.getSeverity())+". Alert: "+event);
            		
            	}
            	
            }
            // The health insert runs last and so follows any close done above for the same event.
            if(addHealthFlag){
	        	 	if(isBatch) {
	        	 		
	        	 		addHealthAlertPs.addBatch();
	        	 	
            		logStr = new String("New HealthAlert added to batch : " + dd + " MODTIME:" + event.getTime());
            		AMLog.info(logStr + " " + severityStr(event.getSeverity())+". Alert: "+event);
            		batchWatcher.put("ADD_HEALTHALERT", true);
	        	 	}else {
	        	 	
	        	 		AMConnectionPool.executeUpdateStmt(addHealthAlertPs);
	        	 	
            		logStr = new String("New HealthAlert added : " + dd + " MODTIME:" + event.getTime());
            		AMLog.info(logStr + " " + severityStr(event.getSeverity())+". Alert: "+event);
	        	 	}
            }
        }
        catch (SQLException | NmsStorageException | UserTransactionException sqe) {
            // SQL, storage and transaction errors are printed and swallowed. The event's rows are
            // not written, and the caller is not told.
            sqe.printStackTrace();
        }
        finally{
	        	 // In batch mode the statements stay open so their queued rows survive until
	        	 // update(Vector) executes them.
	        	 if(!isBatch) {
		        	AMConnectionPool.closePreparedStatement(addDowntimePs);
		        	AMConnectionPool.closePreparedStatement(updateDowntimePs);
		        	AMConnectionPool.closePreparedStatement(addHealthAlertPs);
		        	AMConnectionPool.closePreparedStatement(updateHealthAlertPs);
		        	AMConnectionPool.closePreparedStatement(addSecondaryDowntimePs);
		        	AMConnectionPool.closePreparedStatement(updateSecondaryDowntimePs);
	        	 }
	        }
    }
    
    /**
     * Processes each event of the given vector.
     * @param eventVector which is changed.
     */
    @Override
    public void update(Vector eventVector) throws RemoteException
    {
        // With isBatch false, each event is executed and its statements are closed inside
        // update(Event, boolean).
        boolean isBatch = false;
        for(Object eventObj : eventVector) {
        	// An element that is not an Event throws ClassCastException and stops the rest of the
        	// vector.
        	Event event = (Event) eventObj;
            update(event, isBatch);
        }
        
        // For each table the update batch runs before the insert batch, the same order
        // update(Event, boolean) uses, and totalSize sums the counts returned.
        if(isBatch) {
        	boolean executeAddBatchDowntime = (batchWatcher.get("ADD_DOWNTIME")!=null), executeupdateBatchDowntime = (batchWatcher.get("UPDATE_DOWNTIME")!=null);
        	boolean executeAddBatchSecondaryDowntime = (batchWatcher.get("ADD_SECONDARY_DOWNTIME")!=null), executeupdateBatchSecondaryDowntime = (batchWatcher.get("UPDATE_SECONDARY_DOWNTIME")!=null);
        	boolean executeAddBatchHealthAlert = (batchWatcher.get("ADD_HEALTHALERT")!=null), executeUpdateBatchHealthAlert = (batchWatcher.get("UPDATE_HEALTHALERT")!=null);
        	AMLog.debug("AMAvailabilityEventListener : batchWatcher:"+batchWatcher);
        	int totalSize = 0;
        	try {
        		
        		if(executeupdateBatchDowntime) {
        			totalSize += AMConnectionPool.executeBatch(updateDowntimePs).length;
        			AMLog.info("AMAvailabilityEventListener:updateDowntimePs totalSize:"+totalSize);
        		}
        		if(executeAddBatchDowntime) {
        			totalSize += AMConnectionPool.executeBatch(addDowntimePs).length;
        			AMLog.info("AMAvailabilityEventListener:addDowntimePs totalSize:"+totalSize);
        		}
        		
        		if(executeupdateBatchSecondaryDowntime) {
        			totalSize += AMConnectionPool.executeBatch(updateSecondaryDowntimePs).length;
        			AMLog.info("AMAvailabilityEventListener:updateSecondaryDowntimePs totalSize:"+totalSize);
        		}
        		if(executeAddBatchSecondaryDowntime) {
        			totalSize += AMConnectionPool.executeBatch(addSecondaryDowntimePs).length;
        			AMLog.info("AMAvailabilityEventListener:addSecondaryDowntimePs totalSize:"+totalSize);
        		}
        		
        		if(executeUpdateBatchHealthAlert) {
        			totalSize += AMConnectionPool.executeBatch(updateHealthAlertPs).length;
        			AMLog.info("AMAvailabilityEventListener:updateHealthAlertPs totalSize:"+totalSize);
        		}
        		if(executeAddBatchHealthAlert) {
        			totalSize += AMConnectionPool.executeBatch(addHealthAlertPs).length;
        			AMLog.info("AMAvailabilityEventListener:addHealthAlertPs totalSize:"+totalSize);
        		}
        		
        	}catch(UserTransactionException | NmsStorageException sqe) {
        		// Only transaction and storage exceptions are caught here. The finally block still
        		// clears the map and closes every statement.
        		sqe.printStackTrace();
        	}finally{
	        	  // Clearing keeps the next vector from re-executing statements that were marked
	        	  // for this one.
	        	  batchWatcher.clear();
	        	  AMConnectionPool.closePreparedStatement(addDowntimePs);
	        	  AMConnectionPool.closePreparedStatement(updateDowntimePs);
	        	  AMConnectionPool.closePreparedStatement(addHealthAlertPs);
	        	  AMConnectionPool.closePreparedStatement(updateHealthAlertPs);
	        	  AMConnectionPool.closePreparedStatement(addSecondaryDowntimePs);
	        	  AMConnectionPool.closePreparedStatement(updateSecondaryDowntimePs);
	          }
        }
        
    }
    
    /**
     * Returns "All" when SeverityInfo has no name for the number. The result is used only in log
     * text.
     */
    private String severityStr(int sev){
		String name = SeverityInfo.getInstance().getName(sev);
		if(name == null) {
			name="All";
		}
		return name;
	}
    
    /**
     * A single event always takes the non-batch path, so its rows are written before this call
     * returns.
     */
    @Override
    public void update(Event event) throws RemoteException {
    	update(event, false);
    }
}
