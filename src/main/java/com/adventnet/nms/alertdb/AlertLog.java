/*
 * Keeps the relational alert store, the per-category severity counts and the custom views in step
 * with alert changes reported by FaultMgr. The update methods take an Alert or a Vector of alerts
 * or notification packets and route each alert through updateTheLog. Each alert is added, updated
 * or deleted, its counts in the shared AlertCountServer are moved, and an in-memory alertCount is
 * adjusted. In batch mode one transaction wraps the whole call and the add, update and delete
 * vectors are written together at the end; otherwise each alert commits on its own. Change records
 * go straight to CvcMaintainer or into cvUpdateVector, which a self-rescheduling CustomViewUpdater
 * drains. Other entry points trim the store to the configured window, bulk-delete alerts chosen by
 * an SQL query in an XML message, purge old clear alerts and recount around failover.
 */
package com.adventnet.nms.alertdb;

import com.adventnet.management.transaction.TransactionAPI;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.startnms.CvcMaintainer;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.store.relational.RelationalUtil;
import com.adventnet.nms.util.NmsException;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.nms.util.XMLNode;

import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Properties;
import java.util.Vector;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;

/**
 * The state that several methods share is alertCount, windowEntity, tempInteger and
 * cvUpdateVector, which CustomViewUpdater also reads and replaces when the scheduler runs it.
 */
public class AlertLog {

	/**
	 * Static, so every AlertLog shares one count server, and each constructor call replaces it
	 * with a new AlertCountServer.
	 */
	public static transient AlertCountServer countServer = null;

	/**
	 * Count bucket used whenever an alert, or the old category taken from a notification packet,
	 * is null.
	 */
	String defaultCategory = "No Detail";

	FaultMgr faultMgr = null;

	/**
	 * Running number of alerts in the store: increments on add, decrements on delete, and is reset
	 * from a count(*) query in loadAlerts, deleteObject, deleteObjectsForRestrictedDB and
	 * preFailOverNotification. checkAlertWindowSize compares it with the window size.
	 */
	int alertCount = 0;

	/**
	 * Queue of Vector[4] packets built by addInCustomVector, in the order action, key, old
	 * properties, new properties.
	 */
	Vector cvUpdateVector = null;

	/**
	 * Severity value that marks an alert for deletion. It is also passed to updateAlertCount as
	 * the empty side of a severity pair, and update() uses it as the default previous severity.
	 */
	private int specialSeverityInt = -1;

	/**
	 * Set to true in update() when a notification packet carries a previous severity. The update
	 * methods do not set it back to false.
	 */
	private boolean prevSeverityFlag = false;

	/**
	 * Taken from the relational API in the constructor; begin, commit and rollback all go through
	 * it.
	 */
	private TransactionAPI transapi = null;
	
	/**
	 * A NotSupportedException from JTA means the thread already has a transaction, so it is
	 * swallowed and the work runs in that transaction instead of failing.
	 */
	private void begin() throws UserTransactionException
	{
		try{
			transapi.begin();
		}
		catch(NotSupportedException e){
			//ignore nested transactions are not supported with JTS
		}
		catch(SystemException ex)
		{
			throw new UserTransactionException(ex.getMessage() , ex);
		}
	}
	
	
	/**
	 * A null message selects the no-argument rollback; otherwise the message is handed to the
	 * transaction API.
	 */
	private void rollback(String msg) throws UserTransactionException, RemoteException
	{
		if(msg == null){
			transapi.rollback();		
		}
		else{
			transapi.rollback(msg);
		}
	}
	
	
	/**
	 * Folds the four checked JTA commit failures into UserTransactionException, so callers handle
	 * a single exception type.
	 */
	private void commit() throws UserTransactionException
	{
		try{
			transapi.commit();
		}
		catch(RollbackException ex)
		{
			throw new UserTransactionException(ex.getMessage() , ex);
		}
		catch(HeuristicMixedException ex)
		{
			throw new UserTransactionException(ex.getMessage() , ex);
		}
		catch(HeuristicRollbackException ex)
		{
			throw new UserTransactionException(ex.getMessage() , ex);
		}
		catch(SystemException ex)
		{
			throw new UserTransactionException(ex.getMessage() , ex);
		}
	}
	
	
	/**
	 * Same nested-transaction handling as begin(), but passes the timeout through; every caller in
	 * this class passes -1.
	 */
	private void begin(int timeout) throws UserTransactionException
	{
		try{
			transapi.begin(timeout);
		}
		catch(NotSupportedException e){
			//ignore nested transactions are not supported with JTS
		}
		catch(SystemException ex)
		{
			throw new UserTransactionException(ex.getMessage() , ex);
		}
	}
	
	
	/**
	 * faultMgr has to be assigned before transapi, because the transaction API is reached through
	 * faultMgr.comapi. When hot standby is enabled the custom view updater is not started here;
	 * postFailOverNotification starts it.
	 */
	public AlertLog( FaultMgr faultMgr )  {
		
		countServer = new AlertCountServer();

		this.faultMgr = faultMgr;

		specialSeverityInt= SeverityInfo.getInstance().getSpecialPurposeSeverity();
		
		transapi =  this.faultMgr.comapi.comtorel.relapi.getTransactionAPI();
		
		this.cvUpdateVector = new Vector();
		
		if(!NmsUtil.isHotStandbyEnabled()) {
				(new CustomViewUpdater()).schedule();
			}
	}

	/**
	 * Only flags the count server as changed; the counts themselves are adjusted separately
	 * through updateAlertCount.
	 */
	public void wakeUpCountServer()
	{
		countServer.setCountChanged( true );
	}

	/**
	 * Writes one alert and returns "Deleted", "Updated" or "Added". It returns "" when a
	 * non-storage failure was logged and rolled back, or when a failure was only logged, so the
	 * caller records no change. Outside batch mode each branch runs in its own begin/commit; in
	 * batch mode it writes inside the transaction that update() opened. The alert is unlocked in
	 * the finally block on every exit.
	 */
	private String updateTheLog (Alert alert, String category,
				    int previousSeverity, boolean update, 
				    boolean locked, Vector monitoredObjectsBatchVector, 
				    Hashtable monitoredObjectsBatchHash, Vector batchLockedAlerts) 
		throws UserTransactionException,
		       ArrayIndexOutOfBoundsException,
		       IllegalArgumentException,
		       RemoteException,
		       NmsStorageException
	{

		String updateType = "";
		
		boolean updated = false;

		try {

			// The special-purpose severity marks an alert that is to be deleted
			if( alert.getSeverity() == specialSeverityInt ) {
				
				// Called only outside batch mode; in batch mode the transaction opened by update()
				// is already in place.
				if(!faultMgr.isBatchUpdate())
					begin();
				try {
					faultMgr.comapi.deleteObject( alert );
					// The special severity goes in the second slot and the alert's previous
					// severity in the third, the reverse of the add calls. This takes the alert
					// out of the count for its last severity.
					if( alert.getCategory() == null ) {
						countServer.updateAlertCount( defaultCategory,
				      			specialSeverityInt,
				      			alert.getPreviousSeverity() );
					}
					else {
						countServer.updateAlertCount( alert.getCategory(),
				      			specialSeverityInt,
				      			alert.getPreviousSeverity() );
					}
					// Runs after the store delete so the managed object is brought up to date only
					// once the alert row is gone.
					faultMgr.updateManagedObject( alert );
					// Records the alert's source for updateMOAsBatch, but only when batch mode is
					// on.
					checkAndAddInBatchVector(monitoredObjectsBatchVector, 
							 monitoredObjectsBatchHash, alert, 
							 batchLockedAlerts);
					updateType = "Deleted";
				}
				catch(NmsStorageException nmss)
				{
					NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("NmsStorageException thrown on Alert Deletion in Fault Manager ;Alert key =="+alert.getKey()), nmss);
					// The storage failure is rolled back and rethrown so update() can fail as a
					// whole. The generic catch below rolls back but returns "" instead.
					rollback(nmss.getMessage());
					throw nmss;
				}
				catch(Exception exp) {
					NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception thrown on Alert Deletion in Fault Manager; Alert key=="
								+alert.getKey()), exp);
					rollback(exp.getMessage());
					return updateType;
				}

				// Reached only when the delete succeeded; any failure has already returned or
				// thrown above.
				if(!faultMgr.isBatchUpdate())
					commit();

				// Decremented only after a successful delete and commit, so a failed delete leaves
				// the count unchanged.
				alertCount--;
			}
			else {
			 
				// Update path: the stored row is overwritten and alertCount is not changed, since
				// the alert is already counted.
				if( update ) {
					// If updated alertCount should not be incremented when a alert is updated again.

					if(!faultMgr.isBatchUpdate())
						begin();
					try {
						faultMgr.comapi.updateObject( alert );
						// category and previousSeverity describe the alert before this change, as
						// taken from the notification packet. The first call takes the alert out
						// of that old bucket; the second puts it into the bucket for its current
						// category and severity.
						if( category != null ) {
							countServer.updateAlertCount( category,
				       				specialSeverityInt,
				       				previousSeverity );
						}
						else  {
							countServer.updateAlertCount( defaultCategory,
				       				specialSeverityInt,
				       				previousSeverity );
						}
						if( alert.getCategory() == null ) {
							countServer.updateAlertCount( defaultCategory,
				      				alert.getSeverity(),
				      				specialSeverityInt );
						}
						else {
							countServer.updateAlertCount( alert.getCategory(),
				      				alert.getSeverity(),
				      				specialSeverityInt );
						}
						faultMgr.updateManagedObject(alert);
						checkAndAddInBatchVector(monitoredObjectsBatchVector, 
							 monitoredObjectsBatchHash, alert, 
							 batchLockedAlerts);
						updateType = "Updated";
					}
					catch(NmsStorageException nmss)
					{
						NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("NmsStorageException thrown on Alert Updation in Fault Manager; Alert key is =="
									+alert.getKey()), nmss);
						rollback(nmss.getMessage());
						throw nmss;
					}
					catch(Exception exp) {
						NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception thrown on Alert Updation in Fault Manager; Alert key is =="
									+alert.getKey()), exp);
						rollback(exp.getMessage());
						return updateType;
					}
					
					// Setting updated stops the add block below from running for the same alert.
					updated = true;
					if(!faultMgr.isBatchUpdate())
						commit();
				}

				// Add path, taken whenever update was false. Any failure here is logged, rolled
				// back and returns "", with no special case for storage errors.
				if(updated == false)
				{
					if(!faultMgr.isBatchUpdate())
						begin();

					try {
						faultMgr.comapi.addObject( alert );
						
						if( alert.getCategory() == null ) {
							countServer.updateAlertCount( defaultCategory,
			      				alert.getSeverity(),
			      				specialSeverityInt);
						}
						else {
							countServer.updateAlertCount( alert.getCategory(),
			 					alert.getSeverity(),
			      				specialSeverityInt);
						}
						
						faultMgr.updateManagedObject(alert);
						checkAndAddInBatchVector(monitoredObjectsBatchVector, 
							 monitoredObjectsBatchHash, alert, 
							 batchLockedAlerts);
						
						updateType = "Added";
					}
					catch(Exception exp) {
						NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception thrown on Alert Addition in Fault Manager; Alert key is =="
									+alert.getKey()), exp);
						rollback(exp.getMessage());
						return updateType;
					}

					if(!faultMgr.isBatchUpdate())
						commit();

					// Incremented only after a successful add, keeping alertCount in line with the
					// rows written.
					alertCount++;
				}
			}
		} // end of try block

		catch( NmsStorageException e ) {
			throw e;
		}
		catch( UserTransactionException ue ) {
			throw ue;
		}
		catch( Exception exc ) {
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Error updating alertLogs ") +
			exc, null );
		} // end of catch block
		finally {
			// Runs on every exit, including the early returns after a rollback, so a locked alert
			// is always released or queued for release.
			unLockAlert(alert, locked, batchLockedAlerts);
		}
		return updateType;
	}

	/**
	 * Keys of alerts removed by checkAlertWindowSize. update() skips any alert whose key is
	 * listed, so an alert trimmed from the window is not written back by a later notification. The
	 * list is cleared after a batch write or after a call with no bare Alert.
	 */
	private Vector windowEntity = new Vector(5,5);
	
	/**
	 * Method used to get Alert Count from DB for the given query
	 */
	
	int getAlertCountFromDB(String query) throws UserTransactionException, NmsStorageException{
    		
		// Returns the integer in the first column of the first row, or 0 when there is no
		// statement, no result set or no row. The statement and result set are closed in the
		// finally block, and a close failure is only logged.
		Statement stmt = null;
		ResultSet res = null;
		int alertCount = 0;
		try {
			stmt = faultMgr.query( query );

			if(stmt!=null)
			res = stmt.getResultSet();

			if(res != null && res.next()) {
				alertCount = res.getInt(1);
			}
		}//end of try
		catch( SQLException sqlexc ) {
			throw new NmsStorageException(sqlexc.getMessage(),sqlexc);
		}
		catch( UserTransactionException usrTranexc ) {
			throw usrTranexc;
		}
		catch( NmsStorageException e ){
			throw e;		
		}
		finally{
			try{
				if( res != null) {
				res.close();
				}
				 if( stmt != null) {  
					 stmt.close();
					}
			}//end of inner try
			catch( SQLException sqlexc ) {
				NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception in fetching the alert count in getAlertCountFromDB ") ,sqlexc );
			}
		}
		return alertCount;
	}
		

  	/**
  	 * Deletes the oldest alert, one per pass, while alertCount is at or above the window. For
  	 * example, with a window of 100 and alertCount 100 it deletes the oldest alert. The loop does
  	 * not change alertCount itself; it ends when alertCount falls below the window through other
  	 * methods, or when an unexpected exception breaks it.
  	 */
  	public void checkAlertWindowSize() throws UserTransactionException,NmsStorageException {
		int configWindowSize = faultMgr.getAlertWindowSize();
		// A window size of zero or less turns trimming off.
		if(configWindowSize <= 0) return;
		
		while(alertCount >= configWindowSize) {
			Vector entities=new Vector();
			try{
				// Only the first returned key is used on each pass.
				entities = faultMgr.comapi.getOldestAlertEntity(0L);
				
				String alertKey=(String)entities.elementAt(0);
				Alert alert=(Alert)faultMgr.comapi.getObject(alertKey);
				if(alert!=null) {
					// Any existing lock on the alert is cleared first so that the lock taken next
					// succeeds and the delete can go ahead.
					if(faultMgr.isLocked(alertKey)) {
						NmsLogMgr.ALERTUSER.log( NmsUtil.GetString("Alert already Locked Removing Lock And deleting Alert for ALERT_WINDOW_SIZE with key ") 
							+ alertKey 
							, 2 );
						faultMgr.clearLockForObject(alertKey,3);
					}
					faultMgr.lock(alert, 3,1);
					faultMgr.deleteAlert(alert,null,true);
					// Recorded so that update() ignores this key if the deletion comes back to it
					// as a notification.
					windowEntity.addElement(alertKey);
				}
			
			}//end of try block
			catch( UserTransactionException usrTranexc ) {
				throw usrTranexc;
			}
			catch( NmsStorageException e ){
				throw e;		
			}
			catch ( Exception exc ) {
				// Any other failure is logged and ends the loop, so a repeated failure cannot keep
				// it spinning.
				NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception while trying to check window size of Alerts . ") + " ALERT_WINDOW_SIZE " + configWindowSize + " Alert count ==" + alertCount + " Alert Key ==" + entities.elementAt(0) , exc);
				break;
			}
		}
	}
	
	/**
	 * Hands the previous severity from the four-argument update to the three-argument update. The
	 * single-alert path reads it and sets it back to null.
	 */
	private Integer tempInteger = null;

	/**
	 * Each alert is dispatched on its own with its matching previous severity. For a Vector,
	 * previousSeverityObj has to be a Vector at least as long, with Integer elements; element i
	 * pairs with alert i. An unexpected object type is logged and ignored.
	 */
	void update( Observable alerts, Object updateObj, Object previousSeverityObj, boolean updateACCVector ) throws ArrayIndexOutOfBoundsException, 
					IllegalArgumentException,UserTransactionException,RemoteException,NmsStorageException{
		try
		{
			if( !(alerts instanceof FaultMgr) ) {
				return;
			}
			if( updateObj instanceof Vector ) {
				// The loop stores tempInteger for each element, but a Vector element only reaches
				// the three-argument update as a single Alert, so only the single-alert path reads
				// it.
				for( int i = 0; i < ( (Vector)updateObj ).size(); i++ ) {
					tempInteger = (Integer) ((Vector)previousSeverityObj).elementAt( i );
					update( alerts, ((Vector)updateObj).elementAt( i ), updateACCVector );
				}
				return;
			}
			else if( updateObj instanceof Alert ) {
				tempInteger = (Integer)previousSeverityObj;
				update( alerts, updateObj, updateACCVector );
				return;
			}
			
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Invalid alert log object."), null );
			return;
		}
		catch( UserTransactionException ue ) {
			throw ue;
		}
		catch( IllegalArgumentException ile ){
			throw ile;
		}
		catch( ArrayIndexOutOfBoundsException aiobe ){
			throw aiobe;
		}
	}

 	/**
 	 * Main entry for alert changes. It takes a single Alert or a Vector whose elements are Alerts
 	 * or notification packets. It writes each alert through updateTheLog, collects one change
 	 * record per alert that took effect, writes batch vectors when batch mode is on, updates
 	 * managed objects, and passes the records on to the custom views.
 	 */
 	public void update(Observable alerts, Object updateObj, boolean updateACCVector) throws ArrayIndexOutOfBoundsException, 
					IllegalArgumentException,UserTransactionException,RemoteException,NmsStorageException {
		try
		{
			if( !(alerts instanceof FaultMgr) ) {
				return;
			}
			// Four vectors that stay parallel: index i in each describes the same changed alert,
			// and they are sent to the custom views together.
			Vector aKeyVector = new Vector();
			Vector actionPerformedVector = new Vector();
			Vector oldPropsVector = new Vector();
			Vector newPropsVector = new Vector();
			String category = null;
			// Each alert's previous severity starts as the special severity and is replaced only
			// when a packet carries one.
			int severity = specialSeverityInt;
			boolean locked = false;
			// Becomes true once a bare Alert is seen. It decides whether windowEntity is cleared
			// at the end of a call without batch support.
			boolean singleType = false;
			Hashtable monitoredObjectsBatch = new Hashtable();
			Vector monitoredObjectsBatchVector = new Vector();
			Alert oldAlert = null;
			Vector deletedFromWindow = new Vector();
			
			//Vectors required for batch update
			Vector addAlertsBatch = new Vector();
			Vector updateAlertsBatch = new Vector();
			Vector deleteAlertsBatch = new Vector();
			Vector batchLockedAlerts = new Vector();

			try {

				// A batch update opens a single transaction here. It is committed after all alerts
				// and batch vectors are written, or rolled back when the batch write fails.
				if(faultMgr.isBatchUpdate())
				{	
					// A batch update runs inside one transaction to keep it atomic
					begin(-1);
				}

				if( updateObj instanceof Vector ){ // Update of vector of Alerts requested.

					int len = ((Vector)updateObj ).size();

					// An empty vector returns at once; the finally block below still runs.
					if( len <= 0 ) {
						return;
					}

					for( int i = 0; i < len; i++ ) //for
					{
						Object obj = ( (Vector) updateObj ).elementAt( i );
						Alert alert = null;
						// Packet layout: element 0 is the alert. Element 1 is never read; its
						// presence alone marks the alert as locked. Element 2 is the old Alert,
						// the old category String or the previous severity Integer. When element 2
						// is a String, element 3 is the previous severity. For example, [alert, x,
						// "Topology", 4] gives category "Topology" and previous severity 4.
						if(obj instanceof Vector)
						{
							Vector notificationPacket = (Vector)obj;
							alert = (Alert)notificationPacket.elementAt(0);
							if(notificationPacket.size() > 1)
							{
								// A packet for a window-trimmed alert is skipped. Its index goes
								// into deletedFromWindow, which is not read again in this method.
								if(windowEntity.size() > 0 && windowEntity.contains(alert.getKey()))
								{
									deletedFromWindow.addElement(new Integer(i));
									continue;
								}
								locked = true;
								if(notificationPacket.size() > 2)
								{
									obj = notificationPacket.elementAt(2);
									if(obj instanceof Alert)
									{
										category = ((Alert)obj).getCategory();
										oldAlert = (Alert)obj;
										severity = oldAlert.getSeverity();
										if(notificationPacket.size() > 3)
										{
											prevSeverityFlag = true;
										}
									}
									if(obj instanceof String)
									{
										category = (String)notificationPacket.elementAt(2);
										if(notificationPacket.size() > 3)
										{
											prevSeverityFlag = true;
											severity = ((Integer)notificationPacket.elementAt(3)).intValue();
										}
									}
									else if(obj instanceof Integer)
									{
										prevSeverityFlag = true;
										severity = ((Integer)notificationPacket.elementAt(2)).intValue();
									}
								}
							}
						}
						else
						{
							// Elements that are neither a Vector nor an Alert are skipped without
							// logging.
							if( !(obj instanceof Alert) )
							{
								continue;
							}
							alert = (Alert)obj;
							singleType = true;
							if(windowEntity.size() > 0 && windowEntity.contains(alert.getKey()))
								continue;
						}

						String tmpStr = "";
						// With batch support the eleven-argument updateTheLog only fills the add,
						// update and delete vectors; otherwise each alert is written at once. The
						// local locked flag fills updateTheLog's update parameter and
						// updateACCVector fills its locked parameter. As a result a packet alert
						// takes the update path, a bare alert takes the add path, and unlocking
						// follows updateACCVector.
						if(faultMgr.isBatchUpdate() && NmsUtil.isBatchUpdateSupported())
						{
							tmpStr = updateTheLog( alert, category, severity, locked, updateACCVector, monitoredObjectsBatchVector, monitoredObjectsBatch, batchLockedAlerts, addAlertsBatch, updateAlertsBatch, deleteAlertsBatch );
						}
						else
						{
							tmpStr = updateTheLog( alert, category, severity, locked, updateACCVector, monitoredObjectsBatchVector, monitoredObjectsBatch, batchLockedAlerts );
						}
						
						// Only alerts with a non-empty result get a record. When an old Alert came
						// in the packet its properties are the old side; otherwise the current
						// properties go in the old slot and an empty Properties in the new slot.
						if( tmpStr != null) {
							if( !tmpStr.equals("") ) {
								aKeyVector.addElement( alert.getKey() );
								actionPerformedVector.addElement( tmpStr );
								if(oldAlert != null)
								{
									newPropsVector.addElement( alert.getProperties() );
									oldPropsVector.addElement( oldAlert.getProperties() );
								}
								else
								{
									oldPropsVector.addElement( alert.getProperties() );
									newPropsVector.addElement( new Properties() );
								}
							}
						}

						// Reset so that the next element does not inherit this packet's category,
						// severity, lock or old alert.
						category = null;
						locked = false;
						severity = specialSeverityInt;
						oldAlert = null;
					} // end of for
					
					// The count server is woken once for the whole vector, not once per alert.
					wakeUpCountServer();
				}

				else {

					if( !(updateObj instanceof Alert) ) {
						NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Invalid alert log object."), null );
						return;
					}

					try
					{
						//updateObj is instance of Alert
						Alert alert = (Alert)updateObj;
						singleType = true;
						// A window-trimmed alert is dropped without a record, but singleType is
						// already true, so windowEntity is kept for later calls.
						if(windowEntity.size() <= 0 || !windowEntity.contains(alert.getKey())) {
							String tmpStr = "";

							if(faultMgr.isBatchUpdate() && NmsUtil.isBatchUpdateSupported()) {
								tmpStr = updateTheLog( alert, category, severity, locked, updateACCVector, monitoredObjectsBatchVector, monitoredObjectsBatch, batchLockedAlerts, addAlertsBatch, updateAlertsBatch, deleteAlertsBatch );
							}
							else {
								tmpStr = updateTheLog( alert, category, severity, locked, updateACCVector, monitoredObjectsBatchVector, monitoredObjectsBatch, batchLockedAlerts );
							}

							if( tmpStr != null) {
								if( !tmpStr.equals("") ) {
									aKeyVector.addElement( alert.getKey() );
									actionPerformedVector.addElement( tmpStr );
									// When the four-argument update supplied a previous severity,
									// the old state is rebuilt on a clone of the alert. The clone
									// takes the alert's previous severity as its severity and
									// tempInteger as its previous severity. For example, with
									// severity 2, previous 4 and tempInteger 5, the clone shows
									// severity 4 with previous 5.
									if(tempInteger == null) {
										oldPropsVector.addElement( alert.getProperties() );
										newPropsVector.addElement( new Properties() );
									}
									else {
										Alert oldAlrt = (Alert)alert.clone();
										oldAlrt.setSeverity( alert.getPreviousSeverity() );
										oldAlrt.setPreviousSeverity((int)tempInteger);
										newPropsVector.addElement( alert.getProperties() );
										oldPropsVector.addElement( oldAlrt.getProperties() );
										// Cleared so that a later direct call to this method
										// cannot pick up a stale previous severity.
										tempInteger=null;
										oldAlert = null;
									}
									wakeUpCountServer();
								}
							}
						}
					}
					catch (IllegalArgumentException ile ) {
						throw ile;
					}
					catch( ArrayIndexOutOfBoundsException aiobe ) {
						throw aiobe;
					}	
				}

				// Writes the collected vectors in the order adds, updates, deletes, all inside the
				// transaction begun at the top.
				if(faultMgr.isBatchUpdate() && NmsUtil.isBatchUpdateSupported()){
					try{
						if(addAlertsBatch.size() != 0){
							faultMgr.comapi.addObjects(addAlertsBatch);
						}
						if(updateAlertsBatch.size() != 0){
							faultMgr.comapi.updateObjects(updateAlertsBatch);
						}
						if(deleteAlertsBatch.size() != 0){
							faultMgr.comapi.deleteObjects(deleteAlertsBatch);
						}
					}
					catch(NmsStorageException nmsse){
						//code for remove excess values from alert Count
						if(addAlertsBatch.size() != 0){
							alertCount = alertCount - addAlertsBatch.size();
						}
						if(deleteAlertsBatch.size() != 0){
							alertCount = alertCount + deleteAlertsBatch.size();
						}
						try{
							updateACCPanel();
						}
						catch (Exception e) {
						}
						//throw the exception
						rollback(nmsse.getMessage());
						throw nmsse;
					}
					catch(UserTransactionException ute){
						//code for remove excess values from alert Count
						if(addAlertsBatch.size() != 0){
							alertCount = alertCount - addAlertsBatch.size();
						}
						if(deleteAlertsBatch.size() != 0){
							alertCount = alertCount + deleteAlertsBatch.size();
						}
						try{
							updateACCPanel();
						}
						catch (Exception e) {
						}
						
						throw ute;
					}
					finally{
						//remove all elements form the vector because all the 
						//entities will get deleted here
						windowEntity.removeAllElements();
					}
					// Commits only after all three batch writes succeed.
					commit();
				}
				else if(faultMgr.isBatchUpdate()){
					commit();
				}
					
				// The source vector and hash are filled only in batch mode; outside it they are
				// empty here.
				faultMgr.updateMOAsBatch(monitoredObjectsBatchVector, monitoredObjectsBatch);
			
				// Inside an open transaction the records go to CvcMaintainer at once; otherwise
				// they are queued for CustomViewUpdater.
				if(NmsUtil.relapi.isInTransaction())
				{
                    updateTheCvc(actionPerformedVector, aKeyVector, oldPropsVector, newPropsVector);
				}
				else
				{
                    addInCustomVector(actionPerformedVector, aKeyVector, oldPropsVector, newPropsVector);
				}
				
				// When no bare Alert was seen, all window keys are forgotten, since this call has
				// already checked its packets against them.
				if(!singleType) {
						windowEntity.removeAllElements();
				}
			} 
			finally {
				// batchLockedAlerts is filled only when updateACCVector reached updateTheLog as
				// its locked argument in batch mode, so this guard matches the condition under
				// which locks were deferred.
				if(faultMgr.isBatchUpdate() && updateACCVector){
					removeBatchLocks(batchLockedAlerts);
				}
			}
		} //  end of try block
		
		catch( IllegalArgumentException ile ) {
			throw ile;
		}
		catch( UserTransactionException ue ) {
			throw ue;	 
		}
		catch( ArrayIndexOutOfBoundsException aiobe ) {
			throw aiobe;
		}
	}
    
    /**
     * The slot order, action, key, old properties, new properties, is the order CustomViewUpdater
     * reads back into updateTheCvc.
     */
    private void addInCustomVector(Vector actionPerformedVector, Vector aKeyVector, Vector oldPropsVector, Vector newPropsVector) {
        Vector objectVector[] = new Vector[4];
        objectVector[0] = actionPerformedVector;
        objectVector[1] = aKeyVector;
        objectVector[2] = oldPropsVector;
        objectVector[3] = newPropsVector;
        this.cvUpdateVector.addElement(objectVector);
    }
    
	/**
	 * Releases the locks that unLockAlert deferred during a batch, once the batch is over.
	 */
	private void removeBatchLocks(Vector batchLockedAlerts)
	{
		for(int i=0; i < batchLockedAlerts.size(); i++)
		{
			Alert al = (Alert)batchLockedAlerts.elementAt(i);
			faultMgr.unlock(al);
		}
	}
	
	/**
	 * Indexes are removed in the given order from a vector that shrinks each time. For example,
	 * removing 1 then 3 from [a,b,c,d,e] removes b and then e.
	 */
	private void cleanNotificationVector(Vector deletedAlerts, Vector newVector)
	{
		int len = deletedAlerts.size();

		for(int i=0; i < len; i++)
		{
			Integer index = (Integer)deletedAlerts.elementAt(i);
			newVector.removeElementAt(index.intValue());
		}
	}
	
	/**
	 * Acts only in batch mode and skips alerts with no source. The hash keeps the last alert for
	 * each source, while the vector gets a new entry on every call, so the same source can appear
	 * more than once.
	 */
	private void checkAndAddInBatchVector(Vector monitoredObjectsBatchVector, Hashtable monitoredObjectsBatchHash, Alert alert, Vector batchLockedAlerts)
	{
		if(faultMgr.isBatchUpdate())
		{
			if(alert.getSource() == null)
				return;
			
			monitoredObjectsBatchHash.put(alert.getSource(),alert);
			monitoredObjectsBatchVector.addElement(alert.getSource());
		}
	}
    
	/**
	 * Sends one CvcMaintainer update for each entry in updateType. An empty vector sends nothing,
	 * and failures are logged instead of thrown.
	 */
	public void updateTheCvc ( String elementName, Vector updateType )
	{
		try{
			if(updateType.size()==0) return;
			for( int i=0;i<updateType.size();i++){
				CvcMaintainer.update( "alert",elementName,(String)updateType.elementAt(i));
			}
		}
		catch( Exception exc ) {
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Error updating customViewController for alerts ") +
				exc, null );
		}
	}
    
	/**
	 * Sends all update types in one CvcMaintainer call. An empty vector sends nothing, and
	 * failures are only logged.
	 */
	public void updateTheCvc ( Vector elementName, Vector updateType ){
		try{
			if(updateType.size()==0) return;
			CvcMaintainer.update( "alert",elementName,updateType);
		}
		catch( Exception exc ) {
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Error updating customViewController for alerts ") +
				exc, null );
		}
			
	}


	/**
	 * Used for queued and immediate change records. updateType decides whether anything is sent,
	 * and failures are only logged so a view error cannot stop the caller.
	 */
	public void updateTheCvc ( Vector elementName, Vector updateType, Vector oldProps, Vector newProps ) {
		try{
			if( updateType.size()==0) return;
			CvcMaintainer.update( "alert",elementName,updateType,oldProps,newProps);
		}
		catch( Exception exc ) {
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Error updating customViewController for alerts ") +
				exc, null );
		}
	}

    /**
     * Scheduler task that flushes cvUpdateVector and then schedules itself again. When the queue
     * is empty it only schedules itself again.
     */
    class CustomViewUpdater implements Runnable {
		public void run() {
			if( cvUpdateVector.size() == 0) {
				schedule(200);
				return;
			}
			// The queue is swapped for a new Vector first, so records queued during the flush wait
			// for the next run.
			Vector localVector = cvUpdateVector;
			cvUpdateVector = new Vector();
			int size =  localVector.size();

			for(int i=0;i<size;i++){
				// Always takes element 0 and removes it after sending, so packets are sent in the
				// order they were queued.
				Vector[] v = (Vector[])localVector.elementAt(0);
				Vector v1 = v[0];
				Vector v2 = v[1];
				Vector v3 = v[2];
				Vector v4 = v[3];
				updateTheCvc( v1, v2, v3, v4);
				localVector.removeElementAt(0);
			}
			schedule(200);
    	}
		void schedule() {
			schedule(200);
		}
		void schedule(long interval){
			// Intervals below 200 ms are raised to 200 ms.
			if(interval<200)
				interval=200;
               NmsUtil.scheduler.scheduleTask( this, System.currentTimeMillis() + interval );
        }

    }

	 /**
	  * Returns one string per Alert row: the entity alone, or the entity, a tab and the owner when
	  * the owner is neither SQL null nor the literal text "null".
	  */
	 Vector getAllAlerts()throws UserTransactionException,NmsStorageException{
		 Vector vect = new Vector();
		 ResultSet res = null;
		 Statement statement = null;
		 try {
			 String entityColumnName = RelationalUtil.getAlias("entity");
			 String ownerColumnname = RelationalUtil.getAlias("ownerName");
			 String query = new StringBuffer().append("select ").append(entityColumnName).append("").append(",").append("").append(ownerColumnname).append("").append(" from Alert").toString() ;
			 statement = faultMgr.query( query );
			 res = statement.getResultSet();
			 if( res != null ) {
				 while( res.next() ) {
					 if(res.getString(2)!=null && !res.getString(2).equalsIgnoreCase("null")){
						 vect.addElement( res.getString(1)+"\t"+res.getString(2) );
					 }else{
						 	vect.addElement( res.getString(1) );
					 }
				 }
			 }
		 }
		 catch( SQLException sqlexc ) {
			 throw new NmsStorageException(sqlexc.getMessage(),sqlexc);
		 } 
		 catch( UserTransactionException usrTranexc ) {
			 throw usrTranexc;
		 }
		 catch( NmsStorageException e ){
			 throw e;		
		 }
		 finally {
			 try {
				 if( res != null) {
					 res.close();
				 }
				 if( statement != null) {
					 statement.close();
				 }
			 }
			 catch( Exception exc ) {
				 NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception closing java.sql.ResultSet / java.sql.Statement in AlertLog"), exc );
			 }
		 }
		 return vect;
	 }
	 
	 /**
	  * Deletes the owner's alerts in a single transaction. A storage failure is rolled back and
	  * rethrown, and any other failure is rolled back and wrapped in NmsStorageException. After
	  * the commit the custom views get an AllDeleted bulk notice, the counts are cleared and
	  * alertCount is reset to 0.
	  */
	 void removeAllLogs (String ownerName) throws NmsStorageException,UserTransactionException{
		
	 
	 	try{
			begin(-1);
			faultMgr.comapi.deleteAllAlerts( ownerName );
		}
		catch(NmsStorageException nmsse){ //roll back and throw the exception to upper level
			rollbackTrans(nmsse.getMessage());
			throw nmsse;
		}
		catch(UserTransactionException ute){
			throw ute;
		}
		catch (Exception e) {
			rollbackTrans(e.getMessage());
			throw new NmsStorageException(e.getMessage(), e);
		}
		commit();
		
		CvcMaintainer.update("alert", "BulkDelete",
				 "AllDeleted", new Properties());
		
		countServer.clearCount();
		wakeUpCountServer();
		alertCount = 0;
	 }

	 /**
	  * Nothing is loaded under hot standby. Otherwise alertCount is read from the database, alerts
	  * beyond the window are deleted oldest first, and the count server is seeded from the stored
	  * severity counts.
	  */
	 void loadAlerts( String annotationForAlertLog ) throws UserTransactionException, NmsStorageException {
		 if(NmsUtil.isHotStandbyEnabled()) return;
		int windowSize = faultMgr.getAlertWindowSize();
		String query = "select count(*) from Alert";
			
		try {
			alertCount = getAlertCountFromDB(query);
			// Alerts beyond the window size are deleted oldest first, in batches of entities
			ResultSet tempResultSet = null;
			try{
				if (windowSize > 0 && alertCount > windowSize) {
					begin(-1);
					
					String entityAlias = RelationalUtil.getAlias("entity");
					String modTimeAlias = RelationalUtil.getAlias("modTime");
					String tempQuery = new StringBuffer().append("select ").append(entityAlias)
							.append(",").append(modTimeAlias)
							.append(" from Alert order by ").append(modTimeAlias).toString();
					
					tempResultSet = faultMgr.bulkQuery(tempQuery);
					// Example: 500 stored alerts with a window of 100 gives i = 400. Rows sorted
					// by modTime fill one batch of 240 entities and a second batch of 160, and the
					// loop stops at the 400th row.
					int i = alertCount - windowSize;//to store the count of alerts to be deleted
					int step = 240;//batch size
					Vector deleteStatements = new Vector(20);
					StringBuffer entities = new StringBuffer();
					while(tempResultSet.next()) {
						step--; //decrementing the value of steps
						i--;	//decrementing the value of count
						// Each entity is wrapped in single quotes and followed by a comma, except
						// the last entity of a batch, which closes the list for the IN clause.
						if(step != 0 && i != 0) { //step and entities remain uncleared
							entities.append("'");
							entities.append(tempResultSet.getString(1));
							entities.append("',");
						}
						else {
							entities.append("'");
							entities.append(tempResultSet.getString(1));
							entities.append("'");
							step = 240;
							deleteStatements.add(entities);
							entities = new StringBuffer();
							if(i == 0) {//last alert entity has been reached
								break;
							}
						}
					}
					//close the resultset at the first possible place
					try
					{
						if ( tempResultSet != null)
						{
							tempResultSet.close();
							tempResultSet = null;
						}
					} 
					catch (Exception e)
					{
						//ignoring the exceptions
					}

					int size = deleteStatements.size();
					// For each batch, rows are deleted from Alert, DBALERT (by KEYSTRING),
					// ALERTUSERPROPS (by name) and every other AlertDB table, all inside the
					// transaction begun above.
					for(int j = 0; j < size; j++) {
						StringBuffer sb = (StringBuffer)deleteStatements.get(j);
						String entity = sb.toString();
						String alertTable = "Alert";
						String entityAlias1 =  RelationalUtil.getAlias("entity");
						tempQuery = new StringBuffer().append("delete from ").append(alertTable).append(" where ").append(entityAlias1).append(" in ( ").append(entity).append(" )").toString();
						faultMgr.bulkDeleteQuery(tempQuery);

						String tableName = "DBALERT";
						String entityColName = RelationalUtil.getAlias("KEYSTRING");
						tempQuery = new StringBuffer().append("delete from ").append(tableName).append(" where ").append(entityColName).append(" in ( ").append(entity).append(" )").toString();
						faultMgr.bulkDeleteQuery(tempQuery);

						tableName = "ALERTUSERPROPS";
						String nameAlias = RelationalUtil.getAlias("name");
						tempQuery = new StringBuffer().append("delete from ").append(tableName).append(" where ").append(nameAlias).append(" in ( ").append(entity).append(" )").toString();
						faultMgr.bulkDeleteQuery(tempQuery);

						Vector allAlertTableVector = RelationalUtil.getTablesBelongingToModule("AlertDB");
						for (int k=0; k<allAlertTableVector.size(); k++) {
							String tempStr = (String)allAlertTableVector.elementAt(k);
							if(!tempStr.equals("Alert")) {
								tempQuery = new StringBuffer().append("delete from ").append(tempStr).append(" where ").append(entityAlias1).append(" in ( ").append(entity).append(" )").toString();
								faultMgr.bulkDeleteQuery(tempQuery);
							}
						}

						String annotationTable = "ANNOTATION";
						String annotationAlias = RelationalUtil.getAlias("entity");
						// "both" removes all annotation rows for the entities, "annotation"
						// removes only rows whose who is not like 'NULL', and "history" removes
						// only rows whose who is like 'NULL'. Any other value keeps the
						// annotations.
						if (annotationForAlertLog.equals("both")) {
							tempQuery = new StringBuffer().append("delete from ").append(annotationTable).append(" where ").append(annotationAlias).append(" in ( ").append(entity).append(" )").toString();
							faultMgr.bulkDeleteQuery(tempQuery);
						} else if (annotationForAlertLog.equals("annotation")) {
							String whoAlias = RelationalUtil.getAlias("who");
							tempQuery = new StringBuffer().append("delete from ").append(annotationTable).append(" where ").append(annotationAlias).append(" in ( ").append(entity).append(" ) and ").append(whoAlias).append(" not like 'NULL'").toString();
							faultMgr.bulkDeleteQuery(tempQuery);
						} else if (annotationForAlertLog.equals("history")) {
							String whoAlias = RelationalUtil.getAlias("who");
							tempQuery = new StringBuffer().append("delete from ").append(annotationTable).append(" where ").append(annotationAlias).append(" in ( ").append(entity).append(" ) and ").append(whoAlias).append( " like 'NULL'").toString();
							faultMgr.bulkDeleteQuery(tempQuery);
						}
					}
					commit();
					// After a successful commit exactly windowSize alerts remain, so the count is
					// set without querying again.
					alertCount = windowSize;
				}
			} 
			catch(Exception e) {
				// Any failure in the trim is logged and rolled back, and loading carries on.
				// alertCount keeps the count read before the trim.
				e.printStackTrace();
				NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("NmsStorageException on deleteing Alerts ") + e, null );	
				// roll back the failed deletion
				try{
					rollback(e.toString());
				}
				catch (Exception ex) {
					//ignoring any exception on rollback
				}
			}
			finally {
				try
				{
					if ( tempResultSet != null)
					{
						tempResultSet.close();
					}
				} 
				catch (SQLException e)
				{
					//ignoring the exceptions
				}
			}
			
			// Seeds the count server from the database. Failures are logged so that loading still
			// completes.
			try{
				Vector severityCountVect = faultMgr.comapi.getSeverityCountsByCategory();
				if(severityCountVect != null){
					countServer.updateSeverityCountsByCategory(severityCountVect);
				}
			}
			catch( NmsStorageException exc ) {
				NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("NmsStorageException on accessing Alert Severity Count Summary based on category ") +
			  		exc, null );
				exc.printStackTrace();
			}
			catch( Exception exc ) {
				NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("NmsStorageException on accessing Alert Severity Count Summary based on category ") +
			  		exc, null );
				exc.printStackTrace();
			}
		} // end of try. State is not changed. 
		catch (UserTransactionException usrTranexc ) {
			// Both exception types are rewrapped around the original, keeping its message.
			throw new UserTransactionException(usrTranexc.getMessage() , usrTranexc);
		}
		catch (NmsStorageException nmsTranexc ) {
			throw new NmsStorageException(nmsTranexc.getMessage() , nmsTranexc);
		}
	}
	 
	/**
	 * This method deletes the clear alerts older than the time specified.
	 *
	 */
	public void cleanAlerts(long time) throws NmsStorageException,UserTransactionException {
		
		// Cutoff time. For example, with time = 3600000 the purge selects clear-severity alerts
		// whose modTime is at least one hour old, oldest first.
		long modTime = System.currentTimeMillis()-time;

		Vector entities = new Vector();
		// Alerts are selected only in database mode. In any other mode entities stays empty and
		// nothing is deleted.
		if(faultMgr.comapi.isDatabaseMode()) {
			ResultSet res = null;
			Statement statement = null;
			try{

				String query;

				query = new StringBuffer().append("select ").append(RelationalUtil.getAlias("entity")).append("").append(",").append("").append(RelationalUtil.getAlias("ownerName")).append("").append(",").append("").append(RelationalUtil.getAlias("modTime")).append("").append(" from Alert where (").append(RelationalUtil.getAlias("modTime")).append(" <= ").append(modTime).append(RelationalUtil.and).append(RelationalUtil.getAlias("severity")).append(RelationalUtil.equals).append(SeverityInfo.getInstance().getClear()).append( " ) order by ").append(RelationalUtil.getAlias("modTime")).toString();
				statement = faultMgr.query( query );
				res = statement.getResultSet();
				if( res != null ) {
					while( res.next() ) {
						// Same entity or entity-tab-owner format as getAllAlerts, passed to
						// deleteAlert as one Vector.
						if(res.getString(2)!=null && !res.getString(2).equalsIgnoreCase("null")){
							entities.addElement( res.getString(1)+"\t"+res.getString(2) );
						}else{
							entities.addElement( res.getString(1) );
						}
					}
				}
			}
			catch( SQLException sqlexc ) {
				throw new NmsStorageException(sqlexc.getMessage(),sqlexc);
			}
			catch( NmsStorageException e ){
				throw e;		
			}
			catch( UserTransactionException usrTranexc ) {
				throw usrTranexc;
			}
			catch(Exception e) {
				NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception getting Entities to delete clear alerts ") + e, null );	
			}
			finally {
				try
				{
					if ( res != null)
					{
						res.close();
					}
					if(statement != null)
					{
						statement.close();
					}
				} 
				catch (Exception e)
				{
					NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception closing java.sql.ResultSet / java.sql.Statement in AlertLog"), e );
				}
				res = null;
				statement = null;
			}
		}
  		// A RemoteException from the delete is swallowed; transaction failures still propagate.
  		try{
  			if(entities.size()>0) {
  				faultMgr.deleteAlert(entities, null, true);
  			}
  		}catch(UserTransactionException ute){
  			throw ute;
  		}
  		catch( RemoteException rexc ) {
  		}
	}

	
	/**
	 * Bulk-deletes the alerts whose source is returned by the sqlQuery attribute of the DATA
	 * child, limited to its ownerName and optionally including the parentObjectKey source. The
	 * PROPS child is forwarded to the notification. Alerts are deleted from Alert and every
	 * dependent table, after which the views, the counts and alertCount are refreshed. Transaction
	 * and storage failures are rethrown as NmsException.
	 */
	public boolean deleteObject(XMLNode msgNode) throws NmsException, RemoteException {
		int step = 1000;
		String dbName = getDatabaseName();
		// TimesTen is bulk deleted in smaller batches
		if(dbName.equalsIgnoreCase("timesten")) {
			// A TimesTen database takes the prepared-statement path in batches of 200 instead of
			// one large delete.
			step = 200;
			return deleteObjectsForRestrictedDB(msgNode, step);
		}
		String apostrophy = "\'";
		String tempObject = "";
		String tempQuery = "";
		ResultSet res = null;
		Statement statement = null;
		StringBuffer str = new StringBuffer();
		String ownerName = null;
		boolean subselectQuerySupported = false;

		XMLNode Props=null;
		
		//Get all the attributes from the msgNode
		Enumeration e = msgNode.children();
		while(e.hasMoreElements()) {
  			XMLNode node = (XMLNode)e.nextElement();
  			if(node.getNodeType() == XMLNode.ELEMENT) {
  				if(node.getNodeName().equals("DATA")) {
					Hashtable propsList = node.getAttributeList();
					tempObject = (String)propsList.get("parentObjectKey");
					tempQuery = (String)propsList.get("sqlQuery");
					ownerName = (String)propsList.get("ownerName");
	  			}
	  			if(node.getNodeName().equals("PROPS")) {
					Props=node;
				}
			}
		}
		
		try{
			// With sub-query support the caller's query is embedded in the SQL as it stands;
			// without it the query is run here and its first column is turned into a quoted list.
			if(NmsUtil.isSubQuerySupported()){
				str = new StringBuffer("");
				subselectQuerySupported = true;
			}
			
			if(!subselectQuerySupported ) {
				try {
					//Use bulk transaction for a select query as a preparedstatement cannot be used here
					statement = faultMgr.query( tempQuery );
					res = statement.getResultSet();
					boolean firstEntryOccured = true;

       				// A parent key given as the text "null" is left out; otherwise it is the first
       				// list entry. The list takes the form 'k1', 'k2'.
       				if(!tempObject.equalsIgnoreCase("null")){
	       				str.append(apostrophy);
		   				str.append(tempObject);
        				str.append(apostrophy);
        				firstEntryOccured = false;
       				}
       				if(res != null) {
						while(res.next()) {
							
							if(firstEntryOccured) {
								str.append(apostrophy);
								str.append(res.getString(1));
								str.append(apostrophy);
								firstEntryOccured=false;
							}
							else {
								str.append(", ");
								str.append(apostrophy);
								str.append(res.getString(1));
								str.append(apostrophy);
							}
						}
					}		
				}
				catch( Exception e2) {
					NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exceptionoccured while retrieving MOKeys  in AlertLog") ,e2);	
					throw new NmsException(NmsUtil.GetString("exception occured while retrieving MOKeys during bulk delete"),2);
				}
				finally {
					try {
						res.close();
						statement.close();
              		}
              		catch(Exception exc) {

	              	}
				}
			}
			String sources=str.toString();
    		// Turns a null owner into the literal NULL so the like clause always has a value.
    		ownerName = db2str(ownerName);
			String entityQuery;
			StringBuffer entities = new StringBuffer();
			if(subselectQuerySupported) {
				if(tempObject!=null && !tempObject.equalsIgnoreCase("null")){
					entityQuery = new StringBuffer().append(" select ").append(RelationalUtil.getAlias("entity")).append(" from Alert where (").append(RelationalUtil.getAlias("source")).append(" in ( ").append(tempQuery).append(" ) or ").append(RelationalUtil.getAlias("source")).append(" like ").append("'").append(tempObject).append("') and ").append(RelationalUtil.getAlias("ownerName")).append(" like ").append("'").append(ownerName).append("'").toString();
				}
				else{
					entityQuery = new StringBuffer().append(" select ").append(RelationalUtil.getAlias("entity")).append(" from Alert where ").append(RelationalUtil.getAlias("source")).append(" in ( ").append(tempQuery).append(" ) and ").append(RelationalUtil.getAlias("ownerName")).append(" like ").append("'").append(ownerName).append("'").toString();
				}
			}
			else{
				// Without sub-queries, an empty source list means there is nothing to delete, and
				// the method returns true.
				if(str.toString().trim().equals("")) return true; 
				entityQuery = new StringBuffer().append(" select ").append(RelationalUtil.getAlias(" entity")).append(" from Alert where ").append(RelationalUtil.getAlias("source")).append(" in ( ").append(str).append(" ) and ").append(RelationalUtil.getAlias("ownerName")).append(" like ").append("'").append(ownerName).append("'").toString();
				//Use bulk transaction for a select query as a preparedstatement cannot be used here
				Statement st = null;
				ResultSet rs = null;
				try{
					st = faultMgr.query( entityQuery );
					rs = st.getResultSet();
					boolean firstEntryOccured = true;
					if(!tempObject.equalsIgnoreCase("null")) { 
						entities.append(apostrophy);
						entities.append(tempObject);
						entities.append(apostrophy);
						firstEntryOccured = false;
					}
					if(rs != null) {
        				while(rs.next()) {
							if(firstEntryOccured){
								entities.append(apostrophy);
				 				entities.append(rs.getString(1));
								entities.append(apostrophy);
								firstEntryOccured=false;			
							}
							else{
								entities.append(", ");
								entities.append(apostrophy);
								entities.append(rs.getString(1));
			    				entities.append(apostrophy);
							}	
						}
	 				}
				}
				catch(Exception exc){
					NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exceptionoccured while retiving Alert Entities   in AlertLog") ,exc);
					throw new NmsException(NmsUtil.GetString("exception occured while retrieving Alert Entities  during bulk delete"),2);
				}		 
				finally {
					try{
						if ( rs != null){
							rs.close();
						}
						if(st != null) {
							st.close();
						}
					}
					catch (Exception excep)
					{
						NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception while closing ResultSet") + excep, excep );
					}
					st = null;
					rs = null;
				}
			}  
			// In the sub-query path every dependent delete selects entities from Alert, so the
			// Alert rows have to be deleted last. In the other path the entity list has already
			// been read, so Alert can be deleted before the extended and DBALERT tables.
			if(subselectQuerySupported) {
				updateAlertMessanger(entityQuery,tempObject,ownerName,Props);
				deleteAnnotationTable(entityQuery,ownerName);
				deleteAlertUserProps(entityQuery,ownerName);
				deleteExtendedTables(entityQuery,ownerName);
				deleteDBAlertTable(entityQuery);
				deleteAlertTable(tempQuery,ownerName,tempObject);
			}
			else{
				updateAlertMessanger(entityQuery,tempObject,ownerName,Props);
				if(!(entities.toString().trim().equals(""))){
					deleteAnnotationTable(entities.toString(),ownerName);
					deleteAlertUserProps(entities.toString(),ownerName);
				}
				deleteAlertTable(sources,ownerName,null);
				if(!(entities.toString().trim().equals(""))){
					deleteExtendedTables(entities.toString(),ownerName);
					deleteDBAlertTable(entities.toString());
				}   
			}
			
			NmsLogMgr.ALERT_AUDITUSER.log(NmsUtil.GetString(" Bulk Delete For Parent Object Key: ") + tempObject +" :  "+NmsUtil.GetString(" Alerts whose Source field obtained from the SQL Query are deleted :  ")+tempQuery, 1 );
			
			Properties props3 = new Properties();
			props3.put("ownerName", ownerName);
			CvcMaintainer.update("alert", "BulkDelete",
					tempObject, props3);
			// The counts are rebuilt from the database because this delete bypasses
			// updateAlertCount.
			updateACCPanel();
			
			String query = "select count(*) from Alert";
			
			// alertCount is read again from the database because the deletes do not report how
			// many alerts they removed.
			alertCount = getAlertCountFromDB(query);
		
		}catch(UserTransactionException e1){
			throw new NmsException(e1.getMessage());
		}catch(NmsStorageException e1){
			throw new NmsException(e1.getMessage());
		}
		
		return true;

	}
	/**
	 * The severity counts are fetched before clearCount, so a failed fetch throws with the
	 * existing counts left in place.
	 */
	private void updateACCPanel()throws NmsException{
		Vector severityCountVect = null;
		try {
			severityCountVect = faultMgr.comapi.getSeverityCountsByCategory();
		}
		catch (Exception e) {
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception occured while updatingACC panel   in AlertLog") ,e);
			throw new NmsException(NmsUtil.GetString("Exception occured while updatingACC panel in AlertLog"),2);
		}
		countServer.clearCount();
		wakeUpCountServer();
		
		if(severityCountVect != null){
			countServer.updateSeverityCountsByCategory(severityCountVect);
		}
	}
	
	/**
	 * Deletes the given entities from every table registered for the AlertDB module except Alert
	 * itself. The first failure stops the loop and is rethrown as NmsException.
	 */
	private void deleteExtendedTables(String entities,String ownerName)throws NmsException{
		Vector otherAlertTableVector = RelationalUtil.getTablesBelongingToModule("AlertDB");
		for (int i=0; i<otherAlertTableVector.size(); i++) {
			String tempOtherAlertTable = (String)otherAlertTableVector.elementAt(i);
			if(!tempOtherAlertTable.equals("Alert")) {
				String tempQuery = new StringBuffer().append(" delete from ").append(tempOtherAlertTable).append(" where ").append(RelationalUtil.getAlias("entity")).append(" in ( ").append(entities).append(" ) and ").append(RelationalUtil.getAlias("ownerName")).append(" like ").append("'").append(ownerName).append("'").toString();
				try{
					faultMgr.bulkDeleteQuery(tempQuery);
				}
				catch( Exception e ) {
					NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception occured whiledeleting Extended Alert Table  in AlertLog") ,e);
					throw new NmsException(NmsUtil.GetString("exception occured while deleting Extended Alert Table during bulk delete"),2);
				}
			}
		}
	}
	
	/**
	 * Sends a BULK_DELETE_INFO node whose DATA child holds the entity query, parent key and owner,
	 * with the caller's PROPS node attached as a second child.
	 */
	private void updateAlertMessanger(String tempQuery,String tempObject,String ownerName,XMLNode Props) throws RemoteException{
		XMLNode parentObjectBatch = new XMLNode();
		parentObjectBatch.setNodeType(XMLNode.ELEMENT);
		parentObjectBatch.setNodeName("BULK_DELETE_INFO");

		XMLNode parentObjectBatchQ = new XMLNode();
		parentObjectBatchQ.setNodeType(XMLNode.ELEMENT);
		parentObjectBatchQ.setNodeName("DATA");

		parentObjectBatchQ.setAttribute("sqlQuery", tempQuery);
		parentObjectBatchQ.setAttribute("parentObjKey", tempObject );
		parentObjectBatchQ.setAttribute("ownerName", ownerName);

		parentObjectBatch.addChildNode(parentObjectBatchQ);
		parentObjectBatch.addChildNode(Props);
		faultMgr.notifi.notify(parentObjectBatch);
	}

	private void deleteAnnotationTable(String entities,String ownerName)throws NmsException{
		String tempQuery = new StringBuffer().append("delete from ANNOTATION where ").append(RelationalUtil.getAlias("entity")).append(" in ( ").append(entities).append(" ) and ").append(RelationalUtil.getAlias("ownerName")).append(" like ").append("'").append(ownerName).append("'").toString();
		try{
			faultMgr.bulkDeleteQuery(tempQuery);
		}catch(Exception annotationException){
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception occured while deleting Annotation Table  in AlertLog") ,annotationException);
			throw new NmsException(NmsUtil.GetString("exception occured while deleting AnnotationTable during bulk delete"),2);
		}
	}
	
	private void deleteAlertTable(String sources,String ownerName,String parentKey)throws NmsException{
		String tempQuery;
		// A real parent key adds an OR that also matches alerts whose source is like that key.
		if(parentKey!=null && !parentKey.equalsIgnoreCase("NULL")){
			tempQuery = new StringBuffer().append(" delete from Alert where (").append(RelationalUtil.getAlias("source")).append(" in ( ").append(sources).append(" ) or ").append(RelationalUtil.getAlias("source")).append(" like '").append(parentKey).append("') and ").append(RelationalUtil.getAlias("ownerName")).append(" like ").append("'").append(ownerName).append("'").toString();
		}
		else{
			tempQuery = new StringBuffer().append(" delete from Alert where ").append(RelationalUtil.getAlias("source")).append(" in ( ").append(sources).append(" ) and ").append(RelationalUtil.getAlias("ownerName")).append(" like ").append("'").append(ownerName).append("'").toString();
		}
		try{
			faultMgr.bulkDeleteQuery(tempQuery);
		}catch(Exception e){
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exceptionoccured whiledeleting Alert Table  in AlertLog") ,e);	
			throw new NmsException(NmsUtil.GetString("exception occured while deleting Alert Table during bulk delete"),2);
		}	
	}
	
	private void deleteDBAlertTable(String entities) throws NmsException{
		String tempQuery = new StringBuffer().append("delete from DBALERT where ").append(RelationalUtil.getAlias("KEYSTRING")).append(" in ( ").append(entities).append(" ) ").toString();
		try{
			faultMgr.bulkDeleteQuery(tempQuery);
		}catch(Exception e ) {
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception occured while deleting DBALERT Table in AlertLog") ,e);
			throw new NmsException(NmsUtil.GetString("Exception occured while deleting DBALERT Table during bulk delete"),2);
		}
	}

	private void deleteAlertUserProps(String entities,String ownerName) throws NmsException{
		String tempQuery = new StringBuffer().append(" delete from ALERTUSERPROPS where ").append(RelationalUtil.getAlias("name")).append(" in ( ").append(entities).append(" ) and ").append(RelationalUtil.getAlias("ownerName")).append(" like ").append("'").append(ownerName).append("'").toString();
		try{
			faultMgr.bulkDeleteQuery(tempQuery);
		}catch(Exception e){
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exceptionoccured while deleting AlertUSERProps  Table  in AlertLog") ,e);
			throw new NmsException(NmsUtil.GetString("exception occured while deleting AlertUSERProps Table during bulk delete"),2);
		}
	}

	/**
	 * Maps null to the text NULL; any other value is returned unchanged.
	 */
	private String db2str(String db) {
         return db==null?"NULL":db;
	}
	
	
	/**
	 * Bulk deletes the alerts in batches of the given size, using prepared statements.
	 * @param msgNode
	 * @param step
	 * @throws NmsException
	 * @throws RemoteException
	 */
	private boolean deleteObjectsForRestrictedDB(XMLNode msgNode, int step) throws NmsException, RemoteException {
		
		//properties to bulk delete the alerts
		String tempObject = "";
		// Bulk delete for TimesTen. It reads the source keys with a prepared statement and hands
		// them to getEntityFromTable in batches of at most step keys. The views, counts and
		// alertCount are then refreshed as in deleteObject.
		String apostrophy = "\'";
		String tempQuery = "";
		ResultSet res = null;
		PreparedStatement statement = null;
		String ownerName = null;
		XMLNode Props=null;
		
		
		//Get all the attributes from the msgNode
		Enumeration e = msgNode.children();
		while(e.hasMoreElements()) {
  			XMLNode node = (XMLNode)e.nextElement();
  			if(node.getNodeType() == XMLNode.ELEMENT) {
  				if(node.getNodeName().equals("DATA")) {
					Hashtable propsList = node.getAttributeList();
					tempObject = (String)propsList.get("parentObjectKey");
					tempQuery = (String)propsList.get("sqlQuery");
					ownerName = (String)propsList.get("ownerName");
					// A missing owner, or the text "null", is replaced by the literal NULL for the
					// like clauses.
					if((ownerName==null) || (ownerName.equalsIgnoreCase("null")) ) {
						ownerName = "NULL";
					}
	  			}
	  			if(node.getNodeName().equals("PROPS")) {
					Props=node;
				}
			}
		}
		
		try {
			//prepare the statement and get the result set
			statement = faultMgr.comapi.comtorel.relapi.getPreparedStatement(tempQuery, true);
			if(statement == null) {
				throw new NmsException(NmsUtil.GetString("Problem in getting PreparedStatement for Bulk delete of Alerts."),2);
			}
			res = faultMgr.comapi.comtorel.relapi.executeQuery(statement);
			StringBuffer str = null;
			boolean firstEntryOccured = true;
			// With a real parent key, the first batch starts with that key, so it holds the parent
			// plus up to step - 1 source rows.
			if(!tempObject.equalsIgnoreCase("null")) {
				str = new StringBuffer();
				str.append(apostrophy);
				str.append(tempObject);
				str.append(apostrophy);
				firstEntryOccured = false;
			}
			if(res != null) {
      			// Example with step 200, no parent key and 450 rows: batches hold rows 1 to 200,
      			// then 201 to 400, then 401 to 450. The first branch opens each batch with one row
      			// and the inner loop adds up to 199 more before it is handed on.
      			for(boolean next = res.next(); next;) {
      				if(firstEntryOccured) {
	      				str = new StringBuffer();
						str.append(apostrophy);
						str.append(res.getString(1));
						str.append(apostrophy);
						firstEntryOccured = false;
						next = res.next();
	      			}
	      			else {
	      				int count = 1;
	      				// the row the loop stops on stays for the next batch
	      				for(;count < step && next;count++) { 
							str.append(",");
							str.append(apostrophy);
							str.append(res.getString(1));
							str.append(apostrophy);
							next = res.next();
		      			}
	      				firstEntryOccured = true;
						getEntityFromTable(tempObject, str.toString(), ownerName, step,Props);
	      			}
	      		}
	      		// Flushes a batch that was opened but not yet sent: either the last row opened it,
	      		// or only the parent key was present.
	      		if(!firstEntryOccured) {
	      			getEntityFromTable(tempObject, str.toString(), ownerName, step,Props);
	      		}
      		}
		}
		catch(Exception exc) {
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exceptionoccured while retrieving MOKeys  in AlertLog") ,exc);
			throw new NmsException(NmsUtil.GetString("Exception occured while retrieving MOKeys during bulk delete"),2);
		}
		finally {
			try{
				if(res != null) {
					res.close();
				}
				if(statement != null){
					statement.close();
				}
			}
			catch( Exception exc1) {
				
			}				
		}

		NmsLogMgr.ALERT_AUDITUSER.log(NmsUtil.GetString(" Bulk Delete For Parent Object Key: ") + tempObject +" :  "+NmsUtil.GetString(" Alerts whose Source field obtained from the SQL Query are deleted :  ")+tempQuery, 1 );
		
		
		//send the clear events for the data which has been used in parent Key query
		Properties props3 = new Properties();
		props3.put("ownerName", ownerName);
		CvcMaintainer.update("alert", "BulkDelete",
				tempObject, props3);
		//send clear events to rest of the clients updating the ACC panel
		updateACCPanel();
		
		String query = "select count(*) from Alert";
		try {
			alertCount = getAlertCountFromDB(query);
		}
		catch(UserTransactionException utexc) {
			throw new NmsException(utexc.getMessage());		
		}
		catch(NmsStorageException nmsStoc) {
			throw new NmsException(nmsStoc.getMessage());
		}
		return true;
	}
	
	/**
	 * this method gets entities from the table and delete all the entries from the Alert table
	 * and all others associated with it
	 * @param tempParentKey
	 * @param sources
	 * @param ownerName
	 * @param step
	 * @throws NmsException
	 */
	private void getEntityFromTable(String tempParentKey,String sources, String ownerName, int step,XMLNode Props) throws NmsException{
		// For one batch of sources, selects the matching alert entities for the owner and sends
		// the bulk-delete notification. The entities are then deleted in chunks of step, in the
		// same way as the caller's loop but with ", " as the separator.
		StringBuffer str = null;
		String apostrophy = "\'"; 
		String tempQuery = new StringBuffer().append(" select ").append(RelationalUtil.getAlias("entity")).append(" from Alert where ").append(RelationalUtil.getAlias("source")).append(" in ( ").append(sources).append(" ) and ").append(RelationalUtil.getAlias("ownerName")).append(" like ").append("'").append(ownerName).append("'").toString();
		ResultSet res = null;
		PreparedStatement statement = null;
		try {
			statement =faultMgr.comapi.comtorel.relapi.getPreparedStatement(tempQuery, true);
			if(statement == null) {
				throw new NmsException(NmsUtil.GetString("Problem in getting PreparedStatement for bulk delete of Alerts."),2);
			}

			res = faultMgr.comapi.comtorel.relapi.executeQuery(statement);
			
			//update the alert messenger for the data which has been used in parent Key query
			updateAlertMessanger(tempQuery,tempParentKey,ownerName,Props);
				
			int count = 1;
			boolean firstEntryOccured = true;
			if(!tempParentKey.equalsIgnoreCase("null")) {
				str = new StringBuffer();
				str.append(apostrophy);
				str.append(tempParentKey);
				str.append(apostrophy);
				firstEntryOccured = false;
			}
			if(res!=null) {
      			for(boolean next = res.next(); next;) {
     				if(firstEntryOccured) {
	      				str = new StringBuffer();
						str.append(apostrophy);
						str.append(res.getString(1));
						str.append(apostrophy);
						firstEntryOccured = false;
						next = res.next();
     				}
	      			else {
	     				count = 1;
	      				// the row the loop stops on stays for the next batch
	      				for(;count < step && next; count++) {
	      					str.append(", ");
	      					str.append(apostrophy);
	      					str.append(res.getString(1));
	      					str.append(apostrophy);
	      		 			next = res.next();
	      				}
	      				// Annotation and user property rows go first. The Alert delete then covers
	      				// the whole source list and is repeated for each chunk, followed by the
	      				// extended tables and DBALERT for the chunk.
	      				if(!str.toString().trim().equals("")) {
	      					deleteAnnotationTable(str.toString(),ownerName);
	      					deleteAlertUserProps(str.toString(),ownerName);
	      				}
	      				deleteAlertTable(sources,ownerName,tempParentKey);
	      				if(!str.toString().trim().equals("")) {
	      					deleteExtendedTables(str.toString(),ownerName);
	      					deleteDBAlertTable(str.toString());
						}   
	      				firstEntryOccured = true;
	      			}
	      		}
	      		// Handles the chunk that was opened but not yet deleted when the rows ran out, or
	      		// when only the parent key was present.
	      		if(!firstEntryOccured) {
	      			if(!str.toString().trim().equals("")) {
	      				deleteAnnotationTable(str.toString(),ownerName);
	      				deleteAlertUserProps(str.toString(),ownerName);
	      			}
	      			deleteAlertTable(sources,ownerName,tempParentKey);
	      			if(!str.toString().trim().equals("")) {
	      				deleteExtendedTables(str.toString(),ownerName);
	      				deleteDBAlertTable(str.toString());
	      			}
	      		}
      		}
		}
		catch( Exception e2) {
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exceptionoccured while retiving Alert Entities   in AlertLog") ,e2);	
			throw new NmsException(NmsUtil.GetString("exception occured while retrieving Alert Entities  during bulk delete"),2);
		}
		finally {
			try
			{
				if ( res != null)
				{
					res.close();
				}
				
				if(statement != null) {
					statement.close();
				}
			} 
			catch (Exception exc)
			{
				NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception while closing ResultSet") + exc, exc );
			}
			statement = null;
			res = null;
		}
	}
	/**
	 * Returns null when the vendor name cannot be read.
	 */
	private String getDatabaseName() {
		String dbVendorName = null;
		try{
			dbVendorName = PureServerUtils.getDatabaseName();		
		}
		catch(Exception e)
		{
			//ignore this.
		}  
		return dbVendorName;
	}
	
	/**
	 * Only a RemoteException is swallowed; a UserTransactionException from the rollback still
	 * reaches the caller.
	 */
	void rollbackTrans(String msg) throws UserTransactionException
	{
		try{
			rollback(msg);
		}
		catch (RemoteException e) {
		}
	}
	
	/**
	 * Unlocking is skipped when locked is false. In batch mode it is deferred to removeBatchLocks;
	 * otherwise the lock is released at once.
	 */
	private void unLockAlert(Alert alert, boolean locked, Vector batchLockedAlerts)
	{
		if(locked)
		{
			if(faultMgr.isBatchUpdate())
			{
				batchLockedAlerts.addElement(alert);
			}
			else
			{
				faultMgr.unlock(alert);
			}
		}
	}
	
	/**
	 * Batch version of updateTheLog: it writes nothing to the store. The alert is appended to the
	 * delete, update or add vector, and the counts and alertCount change at once. update() undoes
	 * the alertCount change if the later batch write fails. It returns the same action strings as
	 * the other version.
	 */
	private String updateTheLog (Alert alert, String category,
			    int previousSeverity, boolean update, 
			    boolean locked, Vector monitoredObjectsBatchVector, 
			    Hashtable monitoredObjectsBatchHash, Vector batchLockedAlerts, 
			    Vector addAlertsBatch, Vector updateAlertsBatch, Vector deleteAlertsBatch) 
	throws UserTransactionException,
	       ArrayIndexOutOfBoundsException,
	       IllegalArgumentException,
	       RemoteException,
			NmsStorageException {
		
		String updateType = "";
		boolean updated = false;
		
		if( alert.getSeverity() == specialSeverityInt ) {
			// Same count pairing as the direct delete: the special severity is passed as the new
			// value and the previous severity as the old value.
			deleteAlertsBatch.addElement(alert);
			
			//code to delete alerts from Alert count table
			if( alert.getCategory() == null ) {
				countServer.updateAlertCount( defaultCategory,
		      			specialSeverityInt,
		      			alert.getPreviousSeverity() );
			}
			else {
				countServer.updateAlertCount( alert.getCategory(),
		      			specialSeverityInt,
		      			alert.getPreviousSeverity() );
			}
			
			updateType = "Deleted";
			checkAndAddInBatchVector(monitoredObjectsBatchVector, 
					 monitoredObjectsBatchHash, alert, 
					 batchLockedAlerts);
			
			//need to decrement the alert count a.k.a alertCount
			alertCount--;
			
		}
		else {
			// Takes the alert out of the bucket for the packet's old category and severity, then
			// adds it to the bucket for its current category and severity.
			if( update ) {
				// If updated alertCount should not be incremented when a alert is updated again.
				updateAlertsBatch.addElement(alert);
				
				//code to delete from previous alerts count table
				if( category != null ) {
					countServer.updateAlertCount( category,
		       				specialSeverityInt,
		       				previousSeverity );
				}
				else  {
					countServer.updateAlertCount( defaultCategory,
		       				specialSeverityInt,
		       				previousSeverity );
				}
				
				//code to update to new alerts count table
				if( alert.getCategory() == null ) {
					countServer.updateAlertCount( defaultCategory,
		      				alert.getSeverity(),
		      				specialSeverityInt );
				}
				else {
					countServer.updateAlertCount( alert.getCategory(),
		      				alert.getSeverity(),
		      				specialSeverityInt );
				}
				
				updateType = "Updated";
				updated = true;
				checkAndAddInBatchVector(monitoredObjectsBatchVector, 
						 monitoredObjectsBatchHash, alert, 
						 batchLockedAlerts);
			}
			if(updated == false) {
				try {
					addAlertsBatch.addElement(alert);
					
					//Code to add alerts to the Alert count table
					if( alert.getCategory() != null ) {
						countServer.updateAlertCount( alert.getCategory(),
			 					alert.getSeverity(),
			      				specialSeverityInt );
					}
					else {
						countServer.updateAlertCount( defaultCategory,
			      				alert.getSeverity(),
			      				specialSeverityInt );
					}
					
					updateType = "Added";
					checkAndAddInBatchVector(monitoredObjectsBatchVector, 
										monitoredObjectsBatchHash, alert, 
										batchLockedAlerts);
				}
				catch(Exception exp) {
					// On failure the alert is released or queued for release before the rollback,
					// and the error is rethrown as RemoteException.
					unLockAlert(alert, locked, batchLockedAlerts);
					NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception thrown on Alert Addition in Fault Manager; Alert key is =="
								+alert.getKey()), exp);
					rollback(exp.getMessage());
					throw new RemoteException(exp.getMessage());
				}

				alertCount++;
			}
		}
		// In batch mode this only queues the alert in batchLockedAlerts; update() releases it
		// later.
		unLockAlert(alert, locked, batchLockedAlerts);
		return updateType;
	}
	

    
	/**
	 * Recounts alerts from the database before failover; failures are only printed.
	 */
	void preFailOverNotification() {
		try {
			String query = "select count(*) from Alert";
			alertCount = getAlertCountFromDB(query);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts the custom view updater, which the constructor skips under hot standby, then rebuilds
	 * the severity counts and notifies the count server. Any failure is ignored.
	 */
	void postFailOverNotification() {
		try {
			(new CustomViewUpdater()).schedule();
			updateACCPanel();
			countServer.postFailOverNotification();
		}
		catch (Exception e) {
			//do nothing
		}
	}
} //class end
