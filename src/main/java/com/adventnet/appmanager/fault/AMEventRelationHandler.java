/*
 * Writes events and their alerts to the Event and Alert tables, then hands the resulting alerts to
 * registered alert listeners. triggerEventActions is the entry point: a single Event goes through
 * addEventToDB, and a Vector of events goes through addEventVectorToDB. The batch path queues
 * every insert and update, and if the batch fails it reloads the cached severities for those
 * entities and retries each event alone. Whether an alert row is inserted or updated depends on
 * the static alertCache, which maps an entity to its PREVIOUSSEVERITY and SEVERITY, is shared by
 * every instance, and is written after each successful write. The four prepared statements are
 * instance fields reused across calls, so each event's parameters must be executed or batched
 * before the next event overwrites them. pickUpAlert and unPickAlert set or clear the WHO column
 * of an alert by entity.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertActionInformer;
import com.adventnet.nms.alertdb.AlertListener;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.joor.Reflect;

public class AMEventRelationHandler
{
	/**
	 * SQL text is kept so the statements can be prepared again when they are closed or the
	 * connection drops.
	 */
	private String addEventQuery,addAlertQuery,updateAlertQuery,updateAlertWhoQuery ;
	/**
	 * Shared, reused statements: each event's parameters are set on them and executed or batched
	 * before the next event's parameters replace them. createCRUDStatement replaces all four at
	 * once.
	 */
	private PreparedStatement addEventPs= null,addAlertPs= null,updateAlertPs= null,updateAlertWhoPS = null;
	 /**
	  * Static per-entity cache holding the keys PREVIOUSSEVERITY and SEVERITY. Every instance
	  * reads it to choose between update and insert, and to set the previous severity on built
	  * alerts.
	  */
	 private static ConcurrentHashMap <String,HashMap<String,Integer>> alertCache=new ConcurrentHashMap <String,HashMap<String,Integer>>();
	 /**
	  * Holds the listeners that triggerEventActions notifies. Entries are cast to AlertListener
	  * there, so anything added must implement it.
	  */
	 private Vector <Object> alertListenerNotifier=new Vector <Object>();
	 /**
	  * Records during one batch pass whether any insert (ADD_ALERT) or update (UPDATE_ALERT) was
	  * queued, so that only non-empty alert batches are executed.
	  */
	 private HashMap <String, Boolean> batchWatcher = null;
	 /**
	  * When true, triggerEventActions closes the statements after each call and notifies listeners
	  * only on an admin server with the admin trigger setting on. A duplicate-key failure in
	  * addEventToDB is also rethrown.
	  */
	 private boolean eventAddedUsingPushModel = false;
	 /**
	  * this() runs first. Unless am.fault.skip.queue is false, the listener class is instantiated
	  * and added there, and is then not added again here.
	  */
	 public AMEventRelationHandler(boolean isEventAddedUsingPushModel)
	{
		this();
		eventAddedUsingPushModel = isEventAddedUsingPushModel;
		if(eventAddedUsingPushModel && alertListenerNotifier.isEmpty())
		{
			Object alertListener=null;
			String className = "com.adventnet.appmanager.fault.AMAlertListener";
			try
			{
				Class classDefinition = Class.forName(className);
				// Class.newInstance needs a public no-argument constructor. Any failure is only
				// printed and leaves the listener list unchanged.
				alertListener=classDefinition.newInstance(); 
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			if(alertListener!=null)
			{
				alertListenerNotifier.add(alertListener);
			}
		}
	}
	 
	/**
	 * Prepares all four statements at once. A failure in createCRUDStatement is only printed,
	 * leaving some fields null. Later calls prepare them again only for the mssql and pgsql server
	 * types.
	 */
	public AMEventRelationHandler()
	{
		batchWatcher = new HashMap<String, Boolean>();
		addEventQuery = "INSERT INTO Event (ID,TEXT,CATEGORY,NODE,ENTITY,SEVERITY,TTIME,SOURCE,GROUPNAME,OWNERNAME) VALUES (?,?,?,?,?,?,?,?,?,?)";
		// Sixteen placeholders, filled in column order by createAddAlertStatement.
		addAlertQuery ="INSERT INTO Alert(ID,GROUPNAME,CATEGORY,SEVERITY,PREVIOUSSEVERITY,ENTITY,CREATETIME,MODTIME,MMESSAGE,SOURCE,OWNERNAME,WHO,STAGE,PRIORITY,MAPNAME,WEBNMS) VALUES "
			 		+ "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		// Matches by ENTITY, so every Alert row of that entity is changed. The parameters are
		// filled by createUpdateAlertStatement.
		updateAlertQuery = "UPDATE Alert SET ID=?, PREVIOUSSEVERITY=?, SEVERITY=?, MMESSAGE=?, MODTIME=?, WHO=? WHERE ENTITY=?";
		// Used by pickUpAlert with a user name and by unPickAlert with null.
		updateAlertWhoQuery ="UPDATE Alert SET WHO=? WHERE ENTITY=?";
		createCRUDStatement();
		// The actions of a changed alert run from its listener (AMAlertListener) unless the setting is
		// false: no queue of actions is in this server for them to wait in.
		if(!"false".equalsIgnoreCase(DBUtil.getGlobalConfigValue("am.fault.skip.queue"))){
			setAlertListner();
		}	
	}
	
	/**
	 * Instantiates the listener class by reflection. When that fails, the error is printed and
	 * nothing is registered, so triggerEventActions has no such listener to notify.
	 */
	private void setAlertListner() {
		
		Object alertListener = null;
		String className = "com.adventnet.appmanager.fault.AMAlertListener";

		try {
			Class classDefinition = Class.forName(className);
			alertListener = classDefinition.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (alertListener != null) {
			alertListenerNotifier.add(alertListener);
		}
	}

	/**
	 * Prepares the four statements from the pool, replacing the fields. It runs at construction
	 * and again after an error message shows a closed connection or statement. The first failing
	 * step stops the rest, so the later fields keep their earlier values.
	 */
	public void createCRUDStatement()
	{
		try 
		{
			addEventPs = AMConnectionPool.getPreparedStatement(addEventQuery);
			addAlertPs=AMConnectionPool.getPreparedStatement(addAlertQuery);
			updateAlertPs=AMConnectionPool.getPreparedStatement(updateAlertQuery);
			updateAlertWhoPS = AMConnectionPool.getPreparedStatement(updateAlertWhoQuery);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
	}
	/**
	 * Creates the inner map for a new entity, then overwrites both keys. A later call for the same
	 * entity replaces the values and never adds a second entry.
	 */
	public static void setAlertCache(String entity,int previousSeverity,int severity)
	{
		HashMap<String,Integer>severityMap=alertCache.get(entity);
		if(severityMap==null)
		{
			severityMap=new HashMap<String,Integer>();
			alertCache.put(entity, severityMap);
		}
		severityMap.put("PREVIOUSSEVERITY", previousSeverity);
		severityMap.put("SEVERITY", severity);
	}
	
	/**
	 * Once an entity is removed, the next single event for it is inserted as a new alert instead
	 * of updating the old one.
	 */
	public static void removeAlertCache(String entity)
	{
		alertCache.remove(entity);
	}
	
	/**
	 * Presence of the key alone decides between update and insert in setAlertDetailsInStmt.
	 */
	public static boolean isAlertExistsInCache(String entity) {
		return alertCache.containsKey(entity);
	}
	
	/**
	 * Returns a shallow copy, so callers cannot change the cached map. Returns null when the
	 * entity is not cached.
	 */
	public static HashMap <String,Integer> getAlertCacheInfo(String entity)
	{
		HashMap <String,Integer> map = alertCache.get(entity);
		if(map != null)
			return (HashMap<String, Integer>) map.clone();	
		return null;
	}
	
	
	/**
	 * Listeners added here are notified by triggerEventActions in insertion order. The Vector
	 * accepts the same listener twice.
	 */
	public boolean regiesterAlertListener(AlertListener reference)
	{
		return alertListenerNotifier.add(reference);
	}
	/**
	 * Removes the first matching entry and returns false when the listener is not registered.
	 */
	public boolean deregiesterAlertListener(AlertListener reference)
	{
		return alertListenerNotifier.remove(reference);
	}
	
	/**
	 * Accepts an Event or a Vector of Events; anything else is logged and ignored. Alerts produced
	 * by successful writes are collected in alertVector. Each listener then gets one informer: a
	 * single-alert informer for one alert, or a batch informer carrying the list for several. With
	 * zero alerts, as when every write failed, nothing is sent. Example: a Vector of three events
	 * written successfully gives alertVecSize 3 and one batch informer per listener.
	 */
	public void triggerEventActions(Object event) throws NmsStorageException
	{
		// Only for these two server types are missing or closed statements prepared again before
		// use. Other types use the statements as they were last prepared.
		if("mssql".equalsIgnoreCase(System.getProperty("am.dbserver.type"))||"pgsql".equalsIgnoreCase(System.getProperty("am.dbserver.type")))
		{
			try
			{
				if(addEventPs==null || (addEventPs!=null && addEventPs.isClosed()))
				{
					addEventPs = AMConnectionPool.getPreparedStatement(addEventQuery);
				}
				if(addAlertPs==null || (addAlertPs!=null && addAlertPs.isClosed()))
				{
					addAlertPs=AMConnectionPool.getPreparedStatement(addAlertQuery);
				}
				if(updateAlertPs==null || (updateAlertPs!=null && updateAlertPs.isClosed()))
				{
					updateAlertPs=AMConnectionPool.getPreparedStatement(updateAlertQuery);
				}
			}
			catch( SQLException | UserTransactionException sqe)
			{
				throw new NmsStorageException("Error in constructing PreparedStatement", sqe);
			}
		}
		try 
		{
			Event eventObj = null;
			Vector alertVector = new Vector ();
			if (event instanceof Event) 
			{
				eventObj = (Event) event;
				addEventToDB(eventObj, alertVector, false);
			}
			else if(event instanceof Vector)
			{
				Vector eventsVector = (Vector)event;
				addEventVectorToDB(eventsVector, alertVector);
			}
			else
			{
				NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("Invalid event log object."),
						3);
				return;
			}
			
			// Listeners run for a non-push instance. For a push instance they run only on an admin
			// server with am.server.actionTriggerInAdmin.enabled on.
			if(!eventAddedUsingPushModel || (EnterpriseUtil.isAdminServer() && eventAddedUsingPushModel && DBUtil.getGlobalConfigValueasBoolean("am.server.actionTriggerInAdmin.enabled")))
			{
				NmsLogMgr.EVENTUSER.log("Triggering notifier for Alert listeners.",1);
				for(Object obj : alertListenerNotifier)
				{
					AlertListener eventListener = (AlertListener)obj;
					int alertVecSize = alertVector.size();
					try
					{
						if(alertVecSize == 1)
						{
							AlertActionInformer actionInformer = createAlertActionInformer((Alert)alertVector.get(0));
							eventListener.listenAlert(actionInformer);
						}
						else if (alertVecSize > 1)
						{
							AlertActionInformer actionInformer = createAlertActionInformer(alertVector);
							eventListener.listenAlert(actionInformer);
						}
					}
					catch (RemoteException rme) 
					{
						rme.printStackTrace();
					}
				}
				NmsLogMgr.EVENTUSER.log("End of triggering notifier for Alert listeners.",1);
			}
		}
		catch(NmsStorageException sqe) 
		{
			throw sqe;
		}
		finally
		{
			// Push-model instances release the statements after every call. The next call
			// therefore depends on the step at the top that prepares them again.
			if(eventAddedUsingPushModel)
			{
				AMConnectionPool.closePreparedStatement(addEventPs);
				AMConnectionPool.closePreparedStatement(addAlertPs);
				AMConnectionPool.closePreparedStatement(updateAlertPs);
			}
		}
	}
	/**
	 * Wraps one alert with operation code 43, the same code used by the list form below.
	 */
	private AlertActionInformer createAlertActionInformer(Alert alert) 
	{
		AlertActionInformer actionInformer = new AlertActionInformer();
        actionInformer.setOperation(43);
        actionInformer.setAlert(alert);
		return actionInformer;
	}
	
	/**
	 * Batch form: carries the whole alert list with the batch flag set, so listeners get one
	 * informer for all alerts of a Vector.
	 */
	private AlertActionInformer createAlertActionInformer(Vector alertList) 
	{
		AlertActionInformer actionInformer = new AlertActionInformer();
        actionInformer.setOperation(43);
        actionInformer.setAlertList(alertList);
        actionInformer.setBatchUpdate(true);
		return actionInformer;
	}
	
	/**
	 * Reads the fields from the event's Properties rather than its getters. The strings must
	 * therefore parse: id, time and source as longs, and severity as an int. A null or non-numeric
	 * value throws NumberFormatException.
	 */
	private void setEventDetailsInStmt(Event event) throws SQLException
	{
		Properties eventProps = event.getProperties();
		addEventPs.setLong(1, Long.valueOf(eventProps.getProperty("id")));
		addEventPs.setString(2, eventProps.getProperty("text"));
		addEventPs.setString(3, eventProps.getProperty("category"));
		addEventPs.setString(4, eventProps.getProperty("node"));
		addEventPs.setString(5, eventProps.getProperty("entity"));
		addEventPs.setLong(6, Integer.valueOf(eventProps.getProperty("severity")));
		addEventPs.setLong(7, Long.valueOf(eventProps.getProperty("time")));
		addEventPs.setLong(8, Long.valueOf(eventProps.getProperty("source")));
		addEventPs.setString(9, eventProps.getProperty("groupName"));
		// A missing owner is stored as the literal text NULL, not SQL NULL.
		if (eventProps.getProperty("ownerName") == null)
		{
			addEventPs.setString(10, "NULL");
		}
		else
		{
			addEventPs.setString(10, eventProps.getProperty("ownerName"));						
		}
	}

	/**
	 * Parameter 1 rewrites ID to the new event's id, so the alert row carries the id of its latest
	 * event. WHO is set to the text NULL, which replaces any user stored by pickUpAlert.
	 */
	private void createUpdateAlertStatement(Event event,int previousSeverity) throws SQLException
	{
		updateAlertPs.setLong(1, event.getId());
		updateAlertPs.setLong(2, Long.parseLong(""+previousSeverity));
		updateAlertPs.setLong(3, event.getSeverity());
		updateAlertPs.setString(4, event.getText());
		updateAlertPs.setLong(5, event.getTime());
		updateAlertPs.setString(6, "NULL");
		updateAlertPs.setString(7, event.getEntity());
	}
	
	
	
	/**
	 * Fills the insert in column order. Create and mod time both take the event time, and previous
	 * severity takes the special-purpose severity. Owner, WHO, map name and the web field get the
	 * text NULL, while stage and priority get 0.
	 */
	private void createAddAlertStatement(Event event) throws SQLException
	{
		addAlertPs.setLong(1, event.getId());
		addAlertPs.setString(2, event.getGroupName());
		addAlertPs.setString(3, event.getCategory());
		addAlertPs.setLong(4, event.getSeverity());
		addAlertPs.setLong(5, SeverityInfo.getInstance().getSpecialPurposeSeverity());
		addAlertPs.setString(6, event.getEntity());
		addAlertPs.setLong(7, event.getTime());
		addAlertPs.setLong(8, event.getTime());
		addAlertPs.setString(9, event.getText());
		// Source must be numeric text, or parseLong throws NumberFormatException.
		addAlertPs.setLong(10, Long.parseLong(event.getSource()));
		addAlertPs.setString(11, "NULL");
		addAlertPs.setString(12, "NULL");
		addAlertPs.setInt(13, 0);
		addAlertPs.setInt(14, 0);
		addAlertPs.setString(15, "NULL");
		addAlertPs.setString(16, "NULL");
		// A new alert that starts at clear severity is marked isAlertNewlyCreated on the event.
		// createAlert moves this mark onto the Alert, so it must run after this method.
		if(event.getSeverity()==SeverityInfo.getInstance().getClear())
		{
			event.setUserProperty("isAlertNewlyCreated", Boolean.TRUE.toString());								
		}
	}
	
	//returns true if the existing alert is updated, false if a new alert is added
	private boolean setAlertDetailsInStmt(Event event,Map <String,Integer>mgEventList) throws SQLException
	{
		boolean updateAlertFlag=false;
		String entity=event.getEntity();
		HashMap<String,Integer>alertInfo=alertCache.get(entity);
		if(alertInfo!=null)
		{
			updateAlertFlag=true;
			// The cached SEVERITY becomes the PREVIOUSSEVERITY of the updated row.
			int previousSeverity=alertInfo.get("SEVERITY");
			createUpdateAlertStatement(event,previousSeverity);
		}
		else if(mgEventList.containsKey(entity))
		{
			updateAlertFlag=true;
			int previousSeverity=mgEventList.get(entity);
			createUpdateAlertStatement(event,previousSeverity);
		}	
		else
		{
			createAddAlertStatement(event);
		}
		return updateAlertFlag;
	}
	
	
	//returns true if the existing alert is updated, false if a new alert is added
	private boolean setAlertDetailsInStmt(Event event) throws SQLException
	{
		boolean updateAlertFlag=false;
		String entity=event.getEntity();
		// The single-event form consults only the shared cache, because no other event is pending
		// alongside it.
		HashMap<String,Integer>alertInfo=alertCache.get(entity);
		if(alertInfo!=null)
		{
			updateAlertFlag=true;
			int previousSeverity=alertInfo.get("SEVERITY");
			createUpdateAlertStatement(event,previousSeverity);
		}
		else
		{
			createAddAlertStatement(event);
		}
		return updateAlertFlag;
	}
	
	/**
	 * Inserts the event, then its alert. On success the finally logs the event, queues it for
	 * sync, updates the cache and appends the alert for listeners. On failure it throws
	 * NmsStorageException, and the finally reloads the entity's event cache entry and deletes
	 * downtime and health rows stamped with the event time. isTriggeredFromBulkFailure is true
	 * only for the retry after a failed batch.
	 */
	private void addEventToDB(Event event, Vector alertListForTriggerAction, boolean isTriggeredFromBulkFailure) throws NmsStorageException
	{
		NmsLogMgr.EVENTUSER.log("AMEventRelationHandler:: Event props:"+event.getProperties(),1);
		boolean isEventAddedSuccessFully = false;
		Alert alert = null;
		try 
		{
			setEventDetailsInStmt(event);
			AMConnectionPool.executeUpdateStmt(addEventPs);
			alert = addAlertToDB(event);
			isEventAddedSuccessFully = true;
		} 
		catch (SQLException | UserTransactionException | NmsStorageException  se) 
		{
			boolean isEventFailedDueToDuplicate = false;
			if(se instanceof NmsStorageException)
			{
				// During a batch retry, a duplicate key is treated as the event row already
				// existing. Only addAlertToDB runs again, and its success counts as a full add.
				isEventFailedDueToDuplicate = (se.getMessage().indexOf("duplicate key value")!=-1);
				if(isTriggeredFromBulkFailure && isEventFailedDueToDuplicate)
				{
					NmsLogMgr.EVENTERR.fail("addEventToDB :NmsStorageException : Adding Event/Alert to DB failed :" + event.getProperties() +
											" with exception message:"+se.getMessage(), se);
					try
					{
						alert = addAlertToDB(event);
						isEventAddedSuccessFully = true;
					}
					catch (SQLException | UserTransactionException e) 
					{
						throw new NmsStorageException("Adding Events/Alert to DB Failed", se);
					}
				}
				else
				{
					NmsLogMgr.EVENTERR.fail("addEventToDB : Adding Event/Alert to DB failed :" + event.getProperties() + 
											" with exception message:"+se.getMessage(),se);
				}
				// On a push-model instance, a duplicate key ends the call with its own message.
				if(isEventFailedDueToDuplicate && eventAddedUsingPushModel)
				{
					throw new NmsStorageException("Duplicate key value for Events/Alert", se);
				}
			}
			String message = se.getMessage().toLowerCase();
			
			// These messages mean the pooled connection or statement is unusable. All four
			// statements are prepared again before the error is rethrown, so the next event uses
			// fresh ones.
			if(message != null && (	message.indexOf("connection has been closed") != -1 ||
									message.indexOf("connection object is closed") != -1 ||
									message.indexOf("connection reset") != -1 ||
									message.indexOf("preparedstatement object is closed") != -1))
            {
               NmsLogMgr.EVENTERR.log("refreshing the db connection for event handling", 1);
               createCRUDStatement();
            }    
			throw new NmsStorageException("Adding Events/Alert to DB Failed", se);
		}
		finally
		{
			// The alert is non-null here, because the flag is set only after addAlertToDB has
			// returned.
			if(isEventAddedSuccessFully)
			{
				String logStr =new String("New Event with entity "+ event.getEntity()+" and id "+ event.getId()+" generated :"+new Date(event.getTime()));
				NmsLogMgr.EVENTUSER.log(logStr+" "+ severityStr(event.getSeverity())+". Event: "+event, 1);
							
				addEventToPushBuffer(event);
				// The cache is written from the built alert. Its severity becomes the previous
				// severity for the next event of this entity.
				setAlertCache(alert.getEntity(), alert.getPreviousSeverity(), alert.getSeverity());
				alertListForTriggerAction.add(alert);				
				// When the integration reports itself on, the alert's mod time is saved under
				// am.alert.modify.time, and a failure of that save is only printed. The alert is
				// also buffered if the integration is enabled.
				if(AlarmsOneUtil.isAlarmsOneIntegrated())
				{
			    	try
			    	{
			    		DBUtil.insertOrUpdateGlobalConfigValue("am.alert.modify.time",String.valueOf(alert.getModTime()));
			    	}
			    	catch(Exception e)
			    	{
			    		e.printStackTrace();
			    	}
			    	if(AlarmsOneUtil.isAlarmsOneEnabled())
					{
						AlarmsOneBuffer.addAlertToBuffer(alert);
					}
				}
				// On an admin server with am.admin.exportalert on, alerts whose group name equals
				// the fixed group string go to AlertMarkerHandler.
				if(EnterpriseUtil.isAdminServer() && DBUtil.getServerConfigValueasBoolean("am.admin.exportalert") &&
						"AppManager".equals(alert.getGroupName()))
				{
						AlertMarkerHandler.trigger(alert);
				}
			}
			else
			{
				NmsLogMgr.EVENTUSER.log("Failed to add event to the DB. Refreshing the cache.",1);
				//updating the cache entry to null for this particular entry, which will be again fetched when the next event comes up  for that same entity
    			Reflect.on("com.adventnet.appmanager.fault.FaultUtil").call("deleteEventFromCache", new Object[]{event.getEntity()});
    			// FaultUtil is reached through reflection. The delete is followed at once by a get
    			// for the same entity.
    			Reflect.on("com.adventnet.appmanager.fault.FaultUtil").call("getEventFromCache", new Object[]{event.getEntity(), Boolean.valueOf(false) });
    			
    			// Removes downtime and health rows stamped with this event's time, so those tables
    			// do not keep a state change whose event was not stored.
    			deleteDowntimeAndHealthAlertData(event);
			}
		}
	}
	
	/**
	 * Chooses update or insert through setAlertDetailsInStmt and runs exactly one statement. The
	 * Alert is built before the cache changes, so createAlert sees the severity cached before this
	 * event. An audit log line is written only on success, and exceptions pass through unchanged.
	 */
	private Alert addAlertToDB(Event event) throws SQLException, NmsStorageException, UserTransactionException
	{
		String logStr = null;
		Date dd = new Date(event.getTime());
		Alert alert = null; 
		Boolean updateAlertFlag = null;
		boolean isAlertAddedSuccessfully = false;
		try
		{
			updateAlertFlag =setAlertDetailsInStmt(event);
			
    		// Must follow setAlertDetailsInStmt, which may set isAlertNewlyCreated on the event
    		// that createAlert then copies.
    		alert=createAlert(event);
    	    if(updateAlertFlag)
    	    {
    	    	AMConnectionPool.executeUpdateStmt(updateAlertPs);
    	    }
    	    else
    	    {
    		    AMConnectionPool.executeUpdateStmt(addAlertPs);
    	    }						        
    	    isAlertAddedSuccessfully = true;
		}
		catch (SQLException | NmsStorageException | UserTransactionException e)
		{
			throw e;
		}
		finally 
		{
			if(isAlertAddedSuccessfully && updateAlertFlag!= null)
			{
				if(updateAlertFlag)
				{
					// A clear is logged as a system clear without the two severity names.
					if(SeverityInfo.getInstance().isClear(alert.getSeverity()))
						logStr =new String("System Clear for entity "+ alert.getEntity()
								+": "+dd);
					else
						logStr =new String("Update for entity "+ alert.getEntity()
									+":  At " +dd+". "+severityStr(alert.getSeverity())+" from " +severityStr(alert.getPreviousSeverity()));
					NmsLogMgr.ALERT_AUDITUSER.log(logStr+". Alert: "+alert, 1);
				}
				else
				{
					logStr =new String("New Alert with entity "+ alert.getEntity()+" generated : "+new Date(alert.getModTime()));
					NmsLogMgr.ALERT_AUDITUSER.log(logStr+" "+ severityStr(alert.getSeverity())+". Alert: "+alert, 1);
				}
			}
		}
		return alert;
	}
	
	

    /**
     * Builds three deletes that match the resource id taken from the event source and rows whose
     * DOWNTIME or UPTIME equals the event time. After all three run, each is passed to
     * EnterpriseUtil.addUpdateQueryToFile. A non-numeric source throws before the try.
     */
    private void deleteDowntimeAndHealthAlertData(Event event) {
    	Long eventTime = event.getTime();
    	Long resId = Long.parseLong(event.getSource());
    	String downtimeQuery = "DELETE FROM AM_MO_DowntimeData WHERE RESID='"+resId+"' AND (DOWNTIME="+eventTime+" OR UPTIME="+eventTime+")";
    	String healthAlertQuery = "DELETE FROM AM_HEALTH_ALERTDATA WHERE RESID='"+resId+"' AND (DOWNTIME="+eventTime+" OR UPTIME="+eventTime+")";
    	
    	//Clear Health and Downtime Alert too.
    	String secondaryDowntimeQuery = "DELETE FROM AM_Tabular_MO_DowntimeData WHERE RESID='"+resId+"' AND (DOWNTIME="+eventTime+" OR UPTIME="+eventTime+")";
    	
    	// Any failure is logged rather than thrown, and it skips the remaining deletes and all
    	// three file writes.
    	try
    	{
    		AMConnectionPool.executeUpdateStmt(downtimeQuery);
    		AMConnectionPool.executeUpdateStmt(secondaryDowntimeQuery);
    		AMConnectionPool.executeUpdateStmt(healthAlertQuery);
    		EnterpriseUtil.addUpdateQueryToFile(downtimeQuery);
    		EnterpriseUtil.addUpdateQueryToFile(secondaryDowntimeQuery);
    		EnterpriseUtil.addUpdateQueryToFile(healthAlertQuery);
    	}
    	catch(Exception e)
    	{
    		NmsLogMgr.EVENTUSER.fail("Failed to delete AM_MO_DowntimeData/AM_HEALTH_ALERTDATA from the DB.", e);
    	}
    	
    }
    
    /**
     * Queues every event in the event batch and each alert in either the insert or the update
     * batch. It then runs the event, insert and update batches in that order. On an SQL or
     * transaction error nothing is thrown: the cache is reloaded for the batch's entities, and
     * every event is retried alone through addEventToDB, whose failures are only logged.
     */
    private void addEventVectorToDB(Vector eventVec, Vector alertListForTriggerAction) throws NmsStorageException
    {
    	int totalSize = 0;
    	boolean isEventAddedSuccessfully = false;
    	Vector <Alert> alertVector = new Vector <Alert >();
    	Map <String,Integer>mgEventList=new HashMap <String,Integer>();
    	try 
	    {
    		int eventAddedSize = 0;
    		int alertAddedSize = 0;
    		int alertUpdatedSize = 0;
    		Event event;
    		Enumeration en=eventVec.elements();
    		while(en.hasMoreElements())
    		{
    			event=(Event)en.nextElement();
    			setEventDetailsInStmt(event);
    			boolean updateAlertFlag=setAlertDetailsInStmt(event,mgEventList);
    			// Recorded after the choice, so a later event for the same entity in this batch
    			// becomes an update, with this severity as its previous one.
    			mgEventList.put(event.getEntity(), event.getSeverity());
    			// createAlert reads the previous severity only from the shared cache, not from
    			// mgEventList.
    			Alert alert = createAlert(event);
    			alertVector.add(alert);
    			Date dd = new Date(alert.getModTime());
				// addBatch keeps the parameters set above, which lets the same statement take the
				// next event's values.
				addEventPs.addBatch();
				String logStr =new String("New Event with entity "+ event.getEntity()+" and id "+ event.getId()+" added to batch :"+new Date(event.getTime()));
				NmsLogMgr.EVENTUSER.log(logStr+" "+ severityStr(event.getSeverity())+". Event: "+event, 1);
    			if(updateAlertFlag)
    			{
    				updateAlertPs.addBatch();
    				if(SeverityInfo.getInstance().isClear(alert.getSeverity()))
    					logStr = new String("System Clear added to batch: "+dd);
    				else
    					logStr = new String("Update added to batch:  At "+dd+". "+ severityStr(alert.getSeverity())+" from " +severityStr(alert.getPreviousSeverity()));
    				NmsLogMgr.ALERT_AUDITUSER.log(logStr+". Alert: "+alert, 1);
    				batchWatcher.put("UPDATE_ALERT", true);
    			}
    			else
    			{
    				addAlertPs.addBatch();
    				logStr =new String("New Alert with entity "+ alert.getEntity()+" added to batch : "+new Date(alert.getModTime()));
    				NmsLogMgr.ALERT_AUDITUSER.log(logStr+" "+ severityStr(alert.getSeverity())+". Alert: "+alert, 1);
    				batchWatcher.put("ADD_ALERT", true);
    			}
    		}
    		// Presence of the key, not its value, decides. A kind with no queued alerts skips its
    		// execute.
    		boolean executeAddBatchAlert = batchWatcher.get("ADD_ALERT") == null?false:true;
    		boolean executeUpdateBatchAlert = batchWatcher.get("UPDATE_ALERT") == null?false:true;
	    	// Each count is the length of the update-count array, one entry per batched statement,
	    	// and totalSize sums them for logging. Example: 3 events giving 2 inserts and 1 update
	    	// gives 3 + 2 + 1 = 6.
	    	eventAddedSize = AMConnectionPool.executeBatch(addEventPs).length;
	    	totalSize += eventAddedSize;
	    	NmsLogMgr.EVENTUSER.log("addEventVectorToDB : Events added successfully :"+eventVec.size()+
	    										" and totalSize of queries executed:"+eventAddedSize, 1);
	    	
	    	if(executeAddBatchAlert)
	    	{
		    	alertAddedSize = AMConnectionPool.executeBatch(addAlertPs).length;
		    	totalSize += alertAddedSize;
		    	NmsLogMgr.EVENTUSER.log("addEventVectorToDB : Alert added successfully :"+eventVec.size()+
											" and totalSize of queries executed:"+alertAddedSize, 1);
            }
	    	
	    	if(executeUpdateBatchAlert)
	    	{
    	    	alertUpdatedSize = AMConnectionPool.executeBatch(updateAlertPs).length;
    	    	totalSize += alertUpdatedSize;
    	    	NmsLogMgr.EVENTUSER.log("addEventVectorToDB : Alert updated successfully :"+eventVec.size()+
    											" and totalSize of queries executed:"+alertUpdatedSize, 1);
	    	}
	    	NmsLogMgr.ALERT_AUDITUSER.log("addEventVectorToDB : Total Number of Events :"+eventVec.size()+
											" and totalSize of queries executed:"+totalSize, 1);
	    	isEventAddedSuccessfully = true;
	    }
	    catch (SQLException | UserTransactionException e) 
	    {
			// Chained SQLExceptions from a batch are joined into one message for the log.
			if(e instanceof SQLException)
			{
				String s = e.getMessage();
				SQLException se = ((SQLException)e).getNextException();
				
				while(se != null)
				{
					s = s + ", due to: " + se.getMessage();
					se = se.getNextException();
				}
				NmsLogMgr.EVENTERR.fail("addEventVectorToDB : Error while adding events in db using batch. " +
						"Total Number of Events :"+eventVec.size()+" and totalSize of queries executed:"+totalSize+ 
						"\nError Message:" + s, e);
				
				// Same check as in addEventToDB: messages about closed connections or statements
				// make all four statements be prepared again.
				String message = e.getMessage().toLowerCase();
				
				if(message != null && (	message.indexOf("connection has been closed") != -1 ||
										message.indexOf("connection object is closed") != -1 ||
										message.indexOf("connection reset") != -1 ||
										message.indexOf("preparedstatement object is closed") != -1))
                {
                   NmsLogMgr.EVENTERR.log("refreshing the db connection for event handling", 1);
                   createCRUDStatement();
                }    
			}
			
	    }
    	finally
    	{
    		// Cleared on every path, so the flags never carry over into the next batch.
    		batchWatcher.clear();
    		if(isEventAddedSuccessfully)
    		{
    			// Events are queued in order, and the cache is updated alert by alert in event
    			// order. The last event of an entity therefore leaves the final severity.
    			addEventToPushBuffer(eventVec);
    			for(Alert alert:alertVector)
    			{
    				setAlertCache(alert.getEntity(), alert.getPreviousSeverity(), alert.getSeverity());
					alertListForTriggerAction.add(alert);
    				if(AlarmsOneUtil.isAlarmsOneIntegrated() && AlarmsOneUtil.isAlarmsOneEnabled())
					{
						AlarmsOneBuffer.addAlertToBuffer(alert);
					}
					if(EnterpriseUtil.isAdminServer() && DBUtil.getServerConfigValueasBoolean("am.admin.exportalert") &&
							"AppManager".equals(alert.getGroupName()))
					{
						AlertMarkerHandler.trigger(alert);
					}
				}
    			// The saved mod time is the last alert's. An empty vector makes lastElement throw
    			// NoSuchElementException, which the catch prints.
    			if(AlarmsOneUtil.isAlarmsOneIntegrated())
				{
			    	try
			    	{
			    		alertVector.lastElement().getModTime();
			    		DBUtil.insertOrUpdateGlobalConfigValue("am.alert.modify.time",String.valueOf(alertVector.lastElement().getModTime()));
			    	}
			    	catch(Exception e)
			    	{
			    		e.printStackTrace();
			    	}
				}
    			
    		}
    		else
    		{
    			NmsLogMgr.ALERT_AUDITUSER.log("Adding events/alert in batch failed for the events list and try adding individually.",1);
    			// Reload is limited to this batch's entities, so each retry chooses insert or
    			// update from the database state left by the failed batch.
    			refreshAlertCache(eventVec);
    			Event event;
    			Enumeration en=eventVec.elements();
    			while(en.hasMoreElements())
    			{
    				event=(Event)en.nextElement();
    				try 
    				{
    					// true marks the call as a retry, so a duplicate event row is treated as
    					// already written.
    					addEventToDB(event, alertListForTriggerAction, true);
    				}
    				catch(NmsStorageException se)
    				{
    					NmsLogMgr.EVENTERR.fail("addEventToDB : Adding Event/Alert to DB failed :" + event.getProperties() +
								" with exception message:"+se.getMessage(), se);
    				}
    			}
    		}
    	}
	}
	
	/**
	 * Builds an Alert from the event without touching the database. The previous severity is the
	 * cached SEVERITY for the entity, or the special-purpose severity when none is cached. The
	 * user properties isAlertNewlyCreated, CURRENT_ATTRIBUTE_VALUE, DC_TIME and previousSeverity
	 * are removed from the event and moved onto the alert, so a second call on the same event does
	 * not find them.
	 */
	public Alert createAlert(Event event)
	{
		Alert alert=new Alert();
		alert.setId(event.getId());
		alert.setMessage(event.getText());
		alert.setSource(event.getSource());
		alert.setSeverity(event.getSeverity());
		HashMap<String ,Integer>alertInfo=alertCache.get(event.getEntity());
		int previousSeverity=SeverityInfo.getInstance().getSpecialPurposeSeverity();
		if(alertInfo!=null)
		{
			previousSeverity=alertInfo.get("SEVERITY");

		}
		alert.setSeverity(event.getSeverity());
		alert.setPreviousSeverity(previousSeverity);
		alert.setCategory(event.getCategory());
		alert.setEntity(event.getEntity());
		alert.setOwnerName(event.getOwnerName());
		alert.setCreateTime(event.getTime());
		alert.setModTime(event.getTime());
		alert.setWebNMS(event.getWebNMS());
		// Null, blank or literal null text gives a fixed placeholder note.
		if(event.getText()==null||event.getText().trim().equals("")||event.getText().trim().equalsIgnoreCase("null"))
			alert.setNotes("<New Alert Generated with null text>");
		else
			alert.setNotes(event.getText());

		// The group name is copied only when it is non-empty and not the text null; otherwise the
		// Alert keeps its default.
		if(event.getGroupName() != null && !(event.getGroupName().equals("")) && !(event.getGroupName().equals("null")))
		{
			alert.setGroupName(event.getGroupName());
		}
		String isAlertNewlyCreated = event.removeUserProperty("isAlertNewlyCreated");
		if(isAlertNewlyCreated!=null)
			alert.setUserProperty("isAlertNewlyCreated",""+isAlertNewlyCreated);
		String attributeCurrentValue = event.removeUserProperty("CURRENT_ATTRIBUTE_VALUE");
		if(attributeCurrentValue!=null)
			alert.setUserProperty("CURRENT_ATTRIBUTE_VALUE", attributeCurrentValue);
		
		String dctime = event.removeUserProperty("DC_TIME");
		if(dctime!=null)
			alert.setUserProperty("DC_TIME", dctime);
		// An event raised with no earlier state (a trap, a notification) runs its actions where it is raised.
		String eventPreviousSeverity = event.removeUserProperty("previousSeverity");
		if(eventPreviousSeverity!=null)
			alert.setUserProperty("previousSeverity", eventPreviousSeverity);

		return alert;

	}
	/**
	 * Severities with no registered name are shown as All.
	 */
	private String severityStr(int sev)
	{
		String name= SeverityInfo.getInstance().getName(sev);
				if(name==null)
					name="All";
				return name;

	}
	
	/**
	 * Sets WHO to the given user for every alert row of the alert's entity, then buffers the alert
	 * when the integration is enabled. The statement is closed in finally on every call. The next
	 * call relies on preparing it again, which happens only for mssql or pgsql.
	 */
	public void pickUpAlert(Alert alert,String who) throws NmsStorageException	{
		String entity=alert.getEntity();
		try
		{
			if(("mssql".equalsIgnoreCase(System.getProperty("am.dbserver.type")) || "pgsql".equalsIgnoreCase(System.getProperty("am.dbserver.type")))){
				if(updateAlertWhoPS==null||(updateAlertWhoPS!=null && updateAlertWhoPS.isClosed()))
				{
					updateAlertWhoPS=AMConnectionPool.getPreparedStatement(updateAlertWhoQuery);
				}
			}
			updateAlertWhoPS.setString(1,who);
			updateAlertWhoPS.setString(2, entity);
			AMConnectionPool.executeUpdateStmt(updateAlertWhoPS);
			if(AlarmsOneUtil.isAlarmsOneEnabled())
			{
				AlarmsOneBuffer.addAlertToBuffer(alert);
			}			
		}
		catch (SQLException | UserTransactionException sqe)
		{	
			// On connection-type messages the statement is prepared again, and the original error
			// is still thrown afterwards.
			String message = sqe.getMessage().toLowerCase();  
			if(message != null && (	message.indexOf("connection has been closed") != -1 ||
									message.indexOf("connection object is closed") != -1 ||
									message.indexOf("connection reset") != -1 ||
									message.indexOf("preparedstatement object is closed") != -1))
			{
				NmsLogMgr.EVENTERR.log("refreshing the db connection for event handling", 1);
				try{
				updateAlertWhoPS=AMConnectionPool.getPreparedStatement(updateAlertWhoQuery);
				}
				catch(NmsStorageException | UserTransactionException e)
				{
					throw new NmsStorageException(sqe.getMessage(), e);
				}
			}
			throw new NmsStorageException(sqe.getMessage(), sqe);
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(updateAlertWhoPS);
		}
	}
	
	/**
	 * Same flow as pickUpAlert, but sets WHO to SQL null and buffers nothing.
	 */
	public void unPickAlert(Alert alert,String who) throws NmsStorageException	{
		String entity=alert.getEntity();
		try
		{
			if(("mssql".equalsIgnoreCase(System.getProperty("am.dbserver.type"))|| "pgsql".equalsIgnoreCase(System.getProperty("am.dbserver.type")))){
				if(updateAlertWhoPS==null||(updateAlertWhoPS!=null && updateAlertWhoPS.isClosed()))
				{
					updateAlertWhoPS=AMConnectionPool.getPreparedStatement(updateAlertWhoQuery);
				}
			}
			updateAlertWhoPS.setString(1,null);
			updateAlertWhoPS.setString(2, entity);
			AMConnectionPool.executeUpdateStmt(updateAlertWhoPS);
			
		}
		catch (SQLException | UserTransactionException sqe)
		{	
			String message = sqe.getMessage().toLowerCase();  
			if(message != null && (	message.indexOf("connection has been closed") != -1 ||
									message.indexOf("connection object is closed") != -1 ||
									message.indexOf("connection reset") != -1 ||
									message.indexOf("preparedstatement object is closed") != -1))
			{
				NmsLogMgr.EVENTERR.log("refreshing the db connection for event handling", 1);
				try{
				updateAlertWhoPS=AMConnectionPool.getPreparedStatement(updateAlertWhoQuery);
				}
				catch(NmsStorageException | UserTransactionException e)
				{
					throw new NmsStorageException(sqe.getMessage(), e);
				}
			}
			throw new NmsStorageException(sqe.getMessage(), sqe);
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(updateAlertWhoPS);
		}
	}
	
	/**
	 * null means every alert is reloaded.
	 */
	public void refreshAlertCache()
	{
		refreshAlertCache(null);
	}
	
	/**
	 * Loads SEVERITY and PREVIOUSSEVERITY per entity from Alert rows joined to AM_ManagedObject on
	 * source equal to resource id, skipping entity -1. When events are given, only their entities
	 * are loaded. Rows only add or overwrite entries, so cached entities without a row stay as
	 * they are. Errors are logged, and the method returns.
	 */
	public void refreshAlertCache(Vector eventVec)
	{
		ResultSet result=null;
		PreparedStatement ps= null;
		ArrayList<String> entityList = new ArrayList<String>();
		StringBuilder alertQuery = new StringBuilder();
		if(eventVec!=null)
		{
			for(Object event : eventVec)
			{
				// Non-Event entries are ignored. A vector with no Event leaves the list empty, so
				// the whole table is read.
				if(event instanceof Event)
				{
					entityList.add(((Event) event).getEntity());
				}
			}
		}
		alertQuery.append("SELECT SEVERITY, PREVIOUSSEVERITY, ENTITY FROM Alert, AM_ManagedObject "
	    		+ "WHERE ENTITY!='-1' AND Alert.SOURCE=AM_ManagedObject.RESOURCEID");
		if(!entityList.isEmpty())
		{
			alertQuery.append(" AND ENTITY");
			// Placeholders are bound one per entity, in list order, by the loop below.
			alertQuery.append(DBQueryUtil.getInPreparedStmt(entityList.size()));
		}
		
		try
		{
			
			ps=AMConnectionPool.getPreparedStatement(alertQuery.toString());
			for(int i=0;i<entityList.size();i++)
			{
				ps.setString(i+1, entityList.get(i));
			}
			if(!entityList.isEmpty())
			{
				NmsLogMgr.EVENTUSER.log("Entity list in refreshAlertCache is "+entityList,3);
			}
			result = AMConnectionPool.executeQuery(ps);
			while(result.next())
			{
				setAlertCache(result.getString("ENTITY"), result.getInt("PREVIOUSSEVERITY"),result.getInt("SEVERITY"));
			}
		}
		catch (Exception se)
		{
			NmsLogMgr.EVENTERR.fail("Exception occured in AMEventRelationalHandler on refreshing the cache", se);
			return;
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(result, ps);
		}
	}
	
	/**
	 * Queues events for sync only on a registered managed server with admin sync and push-model
	 * syncing on, and with the buffer reporting sync in the admin server. A Vector is queued
	 * element by element; other types are ignored.
	 */
	private void addEventToPushBuffer(Object obj) {  
		boolean isManagedServer = EnterpriseUtil.isManagedServer() && EnterpriseUtil.isMASRegistered();
		boolean isSyncEnabled = EnterpriseUtil.isAdminSyncEnabled() && AMEventBuffer.getInstance().isPushModelSynchingEnabled();
	    if(isManagedServer && isSyncEnabled && AMEventBuffer.getInstance().isEventSynchedInAdminServer() ){     
	    	if(obj instanceof Event){
	    		Event event = (Event)obj;
	    		AMEventBuffer.getInstance().addObject(event);
	    	}else if(obj instanceof Vector){
	    		Vector eventVec = (Vector)obj;
	    		Enumeration en=eventVec.elements();
	    		Event event;
	    		while(en.hasMoreElements())
	    		{
	    			event=(Event)en.nextElement();
	    			AMEventBuffer.getInstance().addObject(event);
	    		}
	    	}
	    }
	}
	
	/**
	 * Hands the shared alert cache and both ids to AMCacheHandler.updateMoIDsInCache.
	 */
	public static void updateMoIDsInAlertCache(long oldMo, long newMo)
	{
		AMCacheHandler.updateMoIDsInCache(alertCache, oldMo, newMo);
	}
}
