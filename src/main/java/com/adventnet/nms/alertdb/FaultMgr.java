/*
 * Turns incoming events into stored alerts and runs operator actions on them: pick up, clear,
 * delete and annotate. Producers call update() or addEvent() to queue events in inQ. The scheduled
 * run() swaps that queue out and passes each event through the pluggable correlator and the alert
 * filters. It collects [alert, flag, old alert] entries in outQ for the AlertLog, the
 * alertNotifier observers and the AlertActionInformer listeners. A second scheduled loop,
 * UpdateStatus, pushes severity changes to the faultToTopo implementation and the propagation
 * filters. initialize() must run before either loop starts, and per-key entries in lockObjectTable
 * guard concurrent edits when alert locking is on.
 */
package com.adventnet.nms.alertdb;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.admin.InvalidParameterException;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.eventdb.FilterAction;
import com.adventnet.nms.fault.FaultUtil;
import com.adventnet.nms.rmi.RMIUtil;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.store.Notifier;
import com.adventnet.nms.store.relational.RelationalAlertFilter;
import com.adventnet.nms.store.relational.RelationalUtil;
import com.adventnet.nms.util.AccessDeniedException;
import com.adventnet.nms.util.CommonUtil;
import com.adventnet.nms.util.LockableObject;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.nms.util.PureServerUtilsBE;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.TimeoutException;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLDataWriter;
import com.adventnet.nms.util.XMLNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.Vector;

/**
 * As an Observer it receives events from the event side; as a Runnable it is the scheduled alert
 * loop, which queues itself again about 100 ms after each pass ends.
 */
public class FaultMgr extends Observable implements Runnable,Observer {

  /**
   * Carries outQ-shaped update vectors to observers. It stays null until setUpNotifier runs inside
   * initialize(), which registers alertforwarder as its observer.
   */
  private Notifier alertNotifier;
  /**
   * True while run() is executing; cleanUp() polls it so shutdown waits for the current pass to
   * finish.
   */
  private boolean isFmgrScheduled=false;
  /**
   * When set, cleanUp() keeps calling run() on its own thread until both inQ and outQ are empty.
   */
  private boolean gracefulShutDown=false;
  /**
   * Set by cleanUp(). It stops run() and preFailOverNotification's loop from scheduling again, and
   * it releases producers waiting in update().
   */
  private boolean shutDownFlag=false;
  private RelationalAlertFilter relationalFilter;

  private String userProperties = "none"; //No I18N
  /**
   * Gates the history rows written by addAlertHistoryIfNeeded. It is set from CREATE_ALERT_HISTORY
   * or setCreateAlertHistory; addHistory does not consult it.
   */
  private boolean wantAlertHistory=true;
  /**
   * Set by initCorrelator when the correlator reports needed alert properties. The stored
   * Properties of an alert are then passed to the correlator's getAlert, and createAlert skips
   * that call when no stored alert exists.
   */
  private boolean fetchPropsFromDB=false;
  private EventToAlertCorrelator corr=null;
  /**
   * Selects processBatchEvents over per-event processing and skips user-property copying. It must
   * be set before initialize(), which hands the flag to comapi once and lets initCorrelator read
   * it.
   */
  private boolean batchUpdate = false;
  /**
   * When true, clears become deletes. clearAlert delegates to deleteAlert, and a correlated clear
   * update is rewritten to the special-purpose severity. An ALERT_DELETE_INTERVAL of 0 turns it
   * on.
   */
  private boolean clearDelete=false;
  /**
   * Chunk size for processBatchEvents and resolveBatchAlerts. MAX_ALERTS_PER_BATCH changes it only
   * while batch mode is already on.
   */
  private int batchSize=60;


  /**
   * Which companion records actionOnDeletingAlert removes with an alert: none, both, history, or
   * any other value meaning annotations only.
   */
  private String onDeletingAlert = "both"; //No I18N
  /**
   * What actionOnDeletingMO does with the alerts of a deleted managed object: delete, clear or
   * none.
   */
  private String onDeletingMO = "delete"; //No I18N


  /**
   * Upper bound for the save counter that run() increments on each pass.
   */
  int SAVE_FREQ = EventMgr.SAVE_FREQ;

  long lastDelCheck=0;
  private boolean firstTime=true;

  EventMgr emgr=null;

  public static AlertAPIImpl alertapi;

  CommonAlertAPI comapi;

  /**
   * Events waiting for the next pass. Producers append under the inQ monitor, and processEvents
   * swaps in a fresh Vector so that each pass works on its own snapshot.
   */
  private Vector inQ;
  /**
   * Results of the current pass. Each entry is a Vector [alert] for a new alert or [alert,
   * Boolean.TRUE, previous alert] for an update; AlertLog.update and alertNotifier consume them
   * and the vector is then emptied.
   */
  private Vector outQ;

  Vector senders =  new Vector();

  public Vector filters = new Vector();
  public Vector propFilters = new Vector();

  /**
   * Per-source entries that getMiniAlertForUpdate removes once a source's entity list becomes
   * empty outside database mode.
   */
  private Hashtable sourceFailureTable = new Hashtable(40);

  public AlertObservable alertforwarder;
  public AlertMessanger alertMessanger;
  /**
   * Alerts accepted in the current pass, handed to the listeners as one batch with action 43 and
   * cleared together with outQ.
   */
  private Vector alertsVector = new Vector();

  /**
   * Replaced by a new AlertActionInformer on each notifyListeners call.
   */
  private AlertActionInformer informer;

  AlertLog logger=null;

  /**
   * Handoff from createAlert and processEventVector to processAlert. updateFlag marks the alert
   * being processed as an update of a stored alert, and oldAlert holds its pre-update clone.
   * processAlert resets both, so they describe one alert at a time.
   */
  private boolean updateFlag =false;
  private Alert oldAlert=null;

  private String saveDir=null;
  private String printcmd=null;

  private boolean DEBUG=false;
  private boolean securityFlag = false;

  /**
   * Constructor(Alert) of the EXTENDED-CLASS named in propagation.filters. baseMiniAlertFlag is
   * set once it is found; after that createMiniAlert builds that subclass, and later
   * EXTENDED-CLASS tags are not read.
   */
  private Constructor baseMiniAlertConstructor = null;
  private boolean baseMiniAlertFlag = false;

  /**
   * Read from ALERT_PERSISTENCE in the constructor. When false, the store is not JDBC-backed,
   * stored alerts are not loaded at start, and getObjectNamesWithProps returns null.
   */
  private boolean alertPersistence = true; //used to set if alerts are stored in database

  /**
   * Carries AlertActionInformer objects and bulk-delete XMLNodes to alert action listeners. This
   * is separate from alertNotifier, which carries alert update vectors.
   */
  public Notifier notifi=new Notifier();

   //time out to be alloted for lock request.
  private int alertLockTimeout = 0;

  /**
   * The Constructor
   */

  public FaultMgr(EventMgr emanager,int ALERTS_IN_MEMORY,boolean useJDBC) throws NmsStorageException {
	// Both queues must exist before update() or addEvent() can accept events.
	inQ=new Vector();
    outQ=new Vector();
    // ALERT_PERSISTENCE defaults to true. Any value other than "true" (ignoring case) turns
    // persistence off, because Boolean(String) parses every other text as false.
    String req=NmsUtil.getParameter("ALERT_PERSISTENCE");
    if(req!=null){
        alertPersistence=new Boolean(req).booleanValue();
    }
	emgr=emanager;

	// The store is JDBC-backed only when the caller asks for JDBC and persistence is on; otherwise
	// CommonAlertAPI is built with false.
	if(useJDBC && alertPersistence){
		comapi=new CommonAlertAPI(ALERTS_IN_MEMORY,true);
	}
	else{
		comapi=new CommonAlertAPI(ALERTS_IN_MEMORY,false);
	}
	logger=new AlertLog(this);
    lastDelCheck=System.currentTimeMillis();
	// lockObjectTable has to exist before any lock or unlock call. getLockClassName then resolves
	// the LockableObject implementation from LOCK_CLASS.
	lockObjectTable = new Hashtable();
	getLockClassName();
  }
  private void initCorrelator() {
	 // The correlator class comes from the interfaces list under eventCorrelator, with
	 // DefaultEventToAlertCorrelator as the fallback.
	 String classname=getClassName("eventCorrelator");
	 if(classname==null){
		classname= "com.adventnet.nms.alertdb.DefaultEventToAlertCorrelator"; 
	 }
	 try{
        // If loading fails, corr stays null and the error is only logged. passThroughCorrelator
        // then catches the failure for each event and returns null, so events are discarded.
        corr=(EventToAlertCorrelator)Class.forName(classname).newInstance(); //throws ClassNotFoundException and CastException
        NmsLogMgr.ALERTUSER.log(NmsUtil.GetString("Event Correlator class name ")+classname,2); 
	 }catch(Exception ee){
		NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception while loading EventToAlertCorrelator. It is advisable to correct the error and restart")+classname,ee); 
	 }
	 if(corr!=null){
		corr.init();
		// A non-empty set of needed properties switches on fetchPropsFromDB, so the stored
		// Properties reach the correlator's getAlert.
		Hashtable prop=corr.getNeededAlertProps();
		if(prop!=null && prop.size()!=0)
			fetchPropsFromDB=true;
		// the store's correlator query reads the needed properties, or the keys of a batch update
		if(fetchPropsFromDB || batchUpdate)
			comapi.setAlertProperties(prop);
	 }
  }
  /**
   * Looks up an implementation class name in NmsUtil's interfaces list; it returns null when the
   * list or the key is absent.
   */
  private String getClassName(String ifcName) {
	  Properties ifcList=NmsUtil.loadInterfacesList();
       String className=null;
        if(ifcList!=null)
            className  = (String)ifcList.get(ifcName);
	  return className;
  }

  /**
   * Used to execute an  user defined SQL query.
   * "sqlString" should contain the complete SQL query string to be given to the database
   */

  public ResultSet bulkQuery(String sqlString)throws NmsStorageException, UserTransactionException {
	return comapi.bulkQuery(sqlString);
  }

  /**
   * Used to delete Alert objects from the database based on an user defined SQL query.
   * "sqlString" should contain the complete SQL query string to be given to the Database.
   */

  public int bulkDeleteQuery(String  sqlString)throws NmsStorageException, UserTransactionException	{
	return comapi.bulkDeleteQuery(sqlString);
  }

  /**
   *  Clear to be treated as delete
   */
  public void setClearDelete(boolean clearDelete){
	this.clearDelete=clearDelete;
  }
  /**
   *  Do batch updation. 
   */
  public void setBatchUpdate(boolean flag){
	  // The flag reaches the store only if this is called before initialize(), which passes it to
	  // comapi once.
	  batchUpdate=flag;	
	  NmsLogMgr.ALERTUSER.log(NmsUtil.GetString("Setting BATCH_UPDATE to ")+flag,2); 
  }
  boolean isBatchUpdate(){
	  return batchUpdate;
  }
  

  /**
   * Method used to get the security flag.
   */

  public boolean getSecurityFlag() {
      return securityFlag;
  }

  /**
   * Method used to set the security flag.
   */

  public void setSecurityFlag(boolean flag) {
      securityFlag = flag;
  }
  /**
   * Sets the time out for lock request.
   */
  public void setAlertLockTimeout(int nTime){
  	alertLockTimeout = nTime; 
  }
  /**
   * Gets the time out for lock request.
   * 
   */
  public int getAlertLockTimeout(){
  	return alertLockTimeout;
  }
  /**
   * Loads stored alerts into AlertLog when persistence is on, then builds the alert notifier and
   * the relational filter helper. If loading throws, the error is logged and the notifier and
   * relationalFilter are left unset.
   */
  private void setUpLogger() {
      try {
          //Initializing logger
          if(isInitialized) {
              return;
          }
          if(alertPersistence)
              logger.loadAlerts(onDeletingAlert);
          setUpNotifier();
          // relationalFilter is what populateAlertFilterDB writes filters and actions through, so
          // it must exist before populateDB runs.
          relationalFilter = new RelationalAlertFilter(comapi.comtorel.relapi);
      }catch(NmsStorageException nmsExp) {
          NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("NmsStorageException in Fault Manager setUpLogger Method "),nmsExp);
      }catch(UserTransactionException usrExp) {
          NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("UserTransactionException in Fault Manager setUpLogger  Method "),usrExp);
      }
  }

  transient int save=0;
  /**
   * Makes initialize() and its setup helpers run once; it is set even when setup threw.
   */
  transient boolean isInitialized = false;
/**
 * Published by publishAlertFilterAPI: after populateDB in normal mode, or directly in hot-standby
 * mode.
 */
public static AlertFilterAPI alertFilterAPI;
  /**
   * Create the Parsers and Filter objects for taking out alerts
   * This method loads all the necessary classes - parsers and filters.
   */
  private void setUpParsersAndFilters() {
	  if(isInitialized) {
       return;
     }
    
    // Propagation filters load in every mode. Alert filters are loaded and init()-ed here only
    // without hot standby; otherwise preFailOverNotification does it after takeover.
    initializePropagationFilter();
    if(!NmsUtil.isHotStandbyEnabled()) {
      //if hot standby is enabled,this initialization part is done behind after the server become active.
          
        initializeParsersAndFilters();
        Enumeration filterEnum = filters.elements();
        while(filterEnum.hasMoreElements()) {
            AlertFilter ef = (AlertFilter)filterEnum.nextElement();
            ef.init();
        }
    
    }
    // alserver is created only here. setSaveDirectory before initialize() therefore just records
    // saveDir, which is copied over on the next line.
    alserver=new ALServerBE(this);
    alserver.saveDir=this.saveDir;
  }
  private void setUpNotifier(){
    // alertforwarder is registered as the observer of alertNotifier.
    alertforwarder = new AlertObservable();            
    alertNotifier=new Notifier();
    alertNotifier.addObserver(alertforwarder);
  }
  private void publishAlertFilterAPI(){
    try{
      alertFilterAPI = new AlertFilterAPIImpl();
    }catch(Exception e){
      e.printStackTrace();
    }
  }
  /**
   * Initializes the Fault Manager
   *
   */
  public void initialize() {
    if(isInitialized) {
       return;
    }
    try {

        // The print command is pushed to AlertSessionBE before the rest of setup.
        AlertSessionBE.printCommand=this.printcmd;
        // Order matters. The logger and notifier must exist before the APIs are published, and
        // comapi must know the batch mode before initCorrelator sets alert properties. faultToTopo
        // is created before its init(this) call and before UpdateStatus uses it.
        setUpLogger();

        publishAlertAPI();
        setFaultToTopoImpl();
        comapi.setBatchUpdate(batchUpdate);
        initCorrelator();
        if(faultToTopo != null){
            faultToTopo.init(this);
        }
        setUpParsersAndFilters();
    }catch(Exception anye) {
        NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception in initializing Fault Manager. Shut down and restart WebNMS server.  Please report the following StackTrace to ")+NmsUtil.GetString("support@vendor.example"),anye);
    }
   
     // Marked initialized even after a failure, so a second call does not retry the setup.
     isInitialized = true;

    // Without hot standby, both loops start now and the alert-filter tables are filled about one
    // second later. With hot standby, they wait for preFailOverNotification and
    // postFailOverNotification.
    if(!NmsUtil.isHotStandbyEnabled()) {
        UpdateStatus us = new UpdateStatus();
        us.schedule();
        populateDB();
        NmsLogMgr.ALERTUSER.log(NmsUtil.GetString("Fault Manager scheduler invoked."),2); 
        schedule();//run() is called, as it implements Runnable objects are invoked through run()
    }else {
        NmsLogMgr.ALERTUSER.log(NmsUtil.GetString("Fault Manager is not scheduled."),2); 
        publishAlertFilterAPI();
    }
  }
private void publishAlertAPI(){
    //Publishing AlertAPI
    try{
        // Registers the API locally under AlertAPI, and binds it into the RMI registry only when
        // PureServerUtilsBE.rmiBind is set.
        alertapi=new AlertAPIImpl(this);
        NmsUtil.setAPI("AlertAPI",alertapi); 
        if(PureServerUtilsBE.rmiBind)
            RMIUtil.bindObjectInRegistry(alertapi,"AlertAPI",true);
    }catch(Exception e){
        NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("AlertAPI instantiation error:")+e.getMessage(),e);
    }
}
  public void run(){
    try{
    
    // Raised for the whole pass so cleanUp() can wait for it; the finally block lowers it.
    isFmgrScheduled=true;

    // In batch mode processEvents flushes each batch itself, so outQ is normally empty here. In
    // per-event mode outQ holds whatever was not flushed early by checkAndNotifyAlertLogger.
    processEvents();

    ////////// Inform all the listeners about the new Alert creation           
	if (outQ.size()>0) {
        // The logger stores the entries before observers and listeners hear of them. The third
        // argument is the removeLock flag, as clearAlert names it.
        logger.update(this,outQ,true);
		try {
          alertNotifier.notify(outQ);
          notifyListeners(43,null,alertsVector,null);
		} catch (Exception e){
			  NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception in FaultMgr while notifying Observers.")+e,e); 
      }
	}

	// Queues are emptied even when notification failed, so a failed batch is not sent again.
	outQ.removeAllElements();
    alertsVector.removeAllElements();

    // Deleted managed objects queued by addOnDeletingMOVector are handled once per pass, after the
    // new alerts are out.
    actionOnDeletingMO();

    // The test uses the value before the increment. With SAVE_FREQ 10, the pass that finds save at
    // 11 sets it back to 0.
    if(save++>SAVE_FREQ){
     save=0;
   }

   }catch(UserTransactionException usrExp) {
       NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("UserTransactionException in Fault Manager run Method "),usrExp);
       outQ.removeAllElements();
       alertsVector.removeAllElements();
       return ;
   }catch(Exception anyexc){
	  NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception in Fault Manager thread ")+anyexc,anyexc); 
      outQ.removeAllElements();
    alertsVector.removeAllElements();
    return ;
    }finally{
       // Scheduling again from finally keeps the loop alive after exceptions; only shutDownFlag,
       // set by cleanUp(), ends it.
       isFmgrScheduled=false;
       if(!shutDownFlag){
        schedule();
       }
    }
  }
  void schedule() {
      // Queues this manager on the shared scheduler 100 ms from now.
      NmsUtil.scheduler.scheduleTask(this,System.currentTimeMillis()+100) ;
  }
  private void processBatchEvents(Vector copy)throws UserTransactionException{
      int totalSize=copy.size();
      if(totalSize==0)return;
      int iterationSize =0 ;
      // Ceiling division. For example, 130 events with batchSize 60 give 129/60+1 = 3 chunks
      // covering 0-59, 60-119 and 120-129, while exactly 60 events give 1 chunk.
      iterationSize=(totalSize-1)/batchSize +1; 
      for(int i=0;i<iterationSize;i++) {
          int loopCount=i*batchSize;
          Vector eventVector=new Vector();
          Vector keyVector=new Vector();
          // Only the last chunk stops at totalSize; every earlier chunk is a full batchSize.
          if(i==iterationSize-1){
              for(int j=loopCount;j<totalSize;j++){
                  Event evt=(Event)copy.elementAt(j);
                  checkAndAddEventInVector(evt,eventVector,keyVector);
              }
          }else {
              for(int j=loopCount;j<loopCount+batchSize;j++){
                  Event evt=(Event)copy.elementAt(j);
                  checkAndAddEventInVector(evt,eventVector,keyVector);
              }
          }
          // Whatever checkAndAddEventInVector left in the two vectors is correlated and flushed
          // once per chunk.
          processEventVector(eventVector,keyVector);
      }
  }
	/**
	 * Takes a lock for each key of a batch. A key whose lock times out is logged and left out of
	 * the table, and processEventVector later drops its alert because the lookup returns null.
	 */
	private Hashtable getLockTable(Vector keyVector){
		Object lock=null;
		Hashtable lockTable=new Hashtable();
		for(int i=0;i<keyVector.size();i++){
			String key=(String)keyVector.elementAt(i);
			try{
			lock=getLockObjectId(key,getAlertLockTimeout());
			lockTable.put(key,lock);
			}catch(TimeoutException ee){
			   NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Failed to lock Alert within default time out while batch update ")+key,ee);
			}
		}	
		return lockTable;
	}
  private void processEventVector(Vector eventVector,Vector keyVector){
      Hashtable lockTable=null;
	  if(alertLock){
		 lockTable=getLockTable(keyVector);
	  }
      // One store round trip fetches the stored properties of every key in the batch. A key
      // missing from the result has no stored alert yet.
      Hashtable resultFromDB=comapi.getBatchAlerts(keyVector);
      
      // eventVector and keyVector are index-aligned: key i is the alert key of event i, and each
      // key appears once per batch.
      for(int i=0;i<keyVector.size();i++){
          Alert a=null;
          String key=(String)keyVector.elementAt(i);
          Event fail=(Event)eventVector.elementAt(i);
          Properties prop=(Properties)resultFromDB.get(key);
          // No stored alert: a clear event is dropped, and any other event goes to the
          // correlator's createNewAlert (operation 1).
          if(prop==null ){
              if(!SeverityInfo.getInstance().isClear(fail.getSeverity())){//filter out clear
                a= passThroughCorrelator(fail,prop,null,1);
              }
          }
          else{
	     
             // Stored alert: operation 2 asks the correlator to rebuild it, passing the stored
             // properties only when the correlator asked for them.
             if(fetchPropsFromDB){
	    
                a=passThroughCorrelator(fail,prop,null,2);
            }
            else{
               a=passThroughCorrelator(fail,null,null,2);
             }
			// A stored alert must map to an alert. A null here releases the key's lock and skips
			// the event.
			if(a==null){  
                NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Invalid return value from EventToAlertCorrelator. old Alert can't return null. Discarding Alert in BatchUpdate"),null);
                if(alertLock){
				   Object lock=lockTable.get(key);
				   unlock(lock,key);
				}
				continue;
			}
            // The pre-update clone becomes oldAlert, so processAlert can log it next to the
            // update.
            oldAlert=(Alert)a.clone();
            // Operation 3 merges the event into a copy of the stored alert. A null result means
            // the event causes no update.
            a= passThroughCorrelator(fail,prop,a,3);
            if(a!=null){
               updateFlag=true;
            }
          }
          if(a==null){
			  if(alertLock){
				Object lock=lockTable.get(key);
				unlock(lock,key);
			  }
          }
          else{
			  if(alertLock){
				Object lock=lockTable.get(key);
                  // No lock was obtained for this key in getLockTable, so the alert is dropped and
                  // the update handoff is reset.
                  if(lock==null){
                      updateFlag=false;
                      oldAlert=null;
                      continue;
                  }
				a.setLockId(lock);
			  }
              setUserProperties(a,fail);
              // A fresh table per alert: batch mode does not need tempTable for duplicate
              // detection, because checkAndAddEventInVector already splits batches on repeated
              // keys.
              processAlert(a,new Hashtable());//tempTable
          }
      }
      // Each batch is stored and announced before the next batch reads the store, so a later event
      // for the same key sees this update.
      notifyAlertLogger();
  }  
    /**
     * Wraps the three correlator calls chosen by operation. 1 builds a new alert, 2 maps an event
     * and stored properties to the stored alert, and 3 merges the event into a copy of that alert.
     * Exceptions and null results both return null. The fields the server keeps (entity, owner,
     * id, times, previous severity, group, picker) are then overwritten from the event or the old
     * alert.
     */
    private Alert passThroughCorrelator(Event fail,Properties prop,Alert oldAlert,int operation){
     
      Alert a=null;
      if(operation==2){
          try{       
                a=corr.getAlert(fail,prop);
            }catch(Exception ee){
                NmsLogMgr.ALERTERR.fail(NmsUtil.GetString(" Exception in EventToAlertCorrelator Discarding Alert Update"),ee); 
                return null;
            }
            if(a==null){
              return null;
          }
          a.setEntity(fail.getEntity());
          a.setOwnerName(fail.getOwnerName());
      }
      else if(operation==1){
          try{
             a = corr.createNewAlert(fail);
          }catch(Exception ee){
               NmsLogMgr.ALERTERR.fail(NmsUtil.GetString(" Exception in EventToAlertCorrelator. Discarding new Alert "),ee); 
               return null;
            }
            if(a==null){
              return null;
          }
             a.setEntity(fail.getEntity());
             a.setOwnerName(fail.getOwnerName());
             // New alerts start from the special-purpose previous severity.
             // addAlertHistoryIfNeeded later reads that value as the mark of a new alert.
             a.setPreviousSeverity(SeverityInfo.getInstance().getSpecialPurposeSeverity());
             a.setCreateTime(fail.getTime());
             a.setModTime(fail.getTime());
             a.setId(fail.getId());
          
      }
      else if(operation==3){
          
            try{
                a = corr.createUpdatedAlert(fail,(Alert)(oldAlert.clone()));
            }catch(Exception ee){
                  NmsLogMgr.ALERTERR.fail(NmsUtil.GetString(" Exception in EventToAlertCorrelator. Discarding updated Alert "),ee);
                  return null;
            }
            if(a==null){
                 return null;
            }
             a.setEntity(fail.getEntity());
               a.setOwnerName(fail.getOwnerName());
             // Previous severity, group, creation time and picker are kept from the stored alert,
             // so a correlator cannot reset them; only id, entity, owner and mod time come from
             // the event.
             a.setPreviousSeverity(oldAlert.getSeverity());
             a.setGroupName(oldAlert.getGroupName());
             a.setId(fail.getId());
             a.setCreateTime(oldAlert.getCreateTime());
             a.setModTime(fail.getTime()); 
             a.setWho(oldAlert.getWho());
      }
      return a;
  }
  private void checkAndAddEventInVector(Event fail,Vector eventVector,Vector keyVector){
      // The alert key joins entity and owner name. A batch can hold each key only once, because
      // getBatchAlerts returns one entry per key.
      String failEntity=NmsUtil.getKey(fail.getEntity(),fail.getOwnerName());
      if(!keyVector.contains(failEntity)){
          eventVector.add(fail);
          keyVector.add(failEntity);
      }else{//Clear those from Vector and process
          // A repeated key flushes the batch built so far and starts a new one with this event, so
          // the second event is correlated against the stored result of the first. For example,
          // keys A, B, A are processed as [A, B] and then [A].
          processEventVector(eventVector, keyVector);
          eventVector.clear();
          keyVector.clear();
          eventVector.add(fail);
          keyVector.add(failEntity);          
      }           
  }
  void processEvents(){
      int count=inQ.size();
      Vector inQCopy=null;
      // The swap happens under inQ's monitor, so an event added by addEvent lands either in the
      // snapshot or in the new Vector.
      synchronized(inQ){ 
        inQCopy = inQ;
        if(count<=0) return ;// If there is no event to be process no new Vector is created
        inQ = new Vector();
      }
      try{  
              count=inQCopy.size();
              if(isBatchUpdate()){
                  processBatchEvents(inQCopy);
              }else {
                  // tempTable records the keys emitted in this pass, so a second event for the
                  // same key first flushes outQ through checkAndNotifyAlertLogger.
                  Hashtable tempTable = new Hashtable();
                  for(int i=0;i<count;i++){        
                      Event evt = (Event)inQCopy.elementAt(i);
                      if(evt!=null) {
                          Alert a = null;// create an Alert from the Event
                          // The flush must come before createAlert. createAlert reads the stored
                          // alert, and without the flush it would see the state from before this
                          // pass's earlier event.
                          checkAndNotifyAlertLogger(evt,tempTable);
                          a=createAlert(evt);
                          processAlert(a,tempTable);
                      }
                  }
              }
      }catch(UserTransactionException usrExp){
          NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception in processEvents "),usrExp); 
      }
      catch(RemoteException reme) {
          NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception in processEvents "),reme); 
      }
  }
  private void processAlert(Alert a,Hashtable tempTable){
      if(a !=null) {
          // The key is taken before filtering because the filters may return null, and the lock
          // for that key must still be cleared.
          String tempKey = a.getKey();
          a =  passThroughFilters(a);	
          if(a!=null){
              // The source event is detached before the alert is queued for the logger.
              a.setEvent(null);
              Vector vect=new Vector(3);
              vect.addElement(a);
               alertsVector.addElement(a);
              String logStr="";
              // Update path: the entry becomes [alert, TRUE, oldAlert], and the audit text depends
              // on the new severity.
              if(updateFlag){
                  vect.addElement(new Boolean(true));
                  if(oldAlert!=null){
                      vect.addElement(oldAlert);
                      oldAlert=null;
                  }
                updateFlag=false;
                Date dd=new Date(a.getModTime());
                String alertHistory=null;
                // With clearDelete on, a clear update is rewritten to the special-purpose
                // severity, the same value the delete path uses, and is recorded as a delete in
                // history and audit.
                if(clearDelete && a.getSeverity()==SeverityInfo.getInstance().getClear()){
                    a.setSeverity(SeverityInfo.getInstance().getSpecialPurposeSeverity());
                   alertHistory = NmsUtil.GetString("Alert Deleted");
                   logStr=new String("Delete:  At "+dd+". from "+severityStr(a.getPreviousSeverity())); 
                }else if(SeverityInfo.getInstance().isClear(a.getSeverity())){
                    logStr=new String("System Clear: "+dd); 
                }else{
                   logStr=new String("Update:  At "+dd+". "+severityStr(a.getSeverity()) +" from "+severityStr(a.getPreviousSeverity())); 
                }
                  try{
                      addAlertHistoryIfNeeded(a , alertHistory) ;
                  }catch(Exception e) {
                      NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception while adding Alert history object. "),e); 
                  }  
                  NmsLogMgr.ALERT_AUDITUSER.log(logStr+". Alert: "+a,1); 
              }else{
                /*don't store alerts without corresponding raised/down event*/
                  if((SeverityInfo.getInstance().isClear(a.getSeverity()) && !a.getCategory().equals("3200")) ||
                        a.getSeverity()==SeverityInfo.getInstance().getSpecialPurposeSeverity()){
                   // Category "3200" is the one case that lets a clear event through as a new
                   // alert; a special-purpose severity is never stored as new.
                   return;//to avoid storing clear events which failed the correlator
                }
                  try{
                      addAlertHistoryIfNeeded(a , null) ;
                  }catch(Exception e) {
                      NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception while adding Alert history object. "),e); 
                  }
                logStr=new String("New Alert generated : "+new Date(a.getModTime())); 
                NmsLogMgr.ALERT_AUDITUSER.log(logStr+" "+severityStr(a.getSeverity())+". Alert: "+a,1); 
              }            
              // Queued for the logger, while tempTable keeps a clone under the alert key for
              // duplicate detection later in the pass.
              outQ.addElement(vect);
              tempTable.put(a.getKey(),a.clone());
          }else{
              
              try{               
                  // Filters rejected the alert, so lock type 3 on its key is cleared and the key
                  // is not left locked.
                  clearLockForObject(tempKey,3);
              }catch(Exception re){
                  NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception while clearing lock for object ")+tempKey,re);  
              }
              updateFlag=false;
          }
      }
      else {
          updateFlag=false;
      }
  }
  /**
   * Same flush as in run(): it stores outQ, notifies observers with it and listeners with
   * alertsVector (action 43), then empties both even after an exception.
   */
  private void notifyAlertLogger(){
        if (outQ.size()>0) {
           try {
              logger.update(this,outQ,true);
              alertNotifier.notify(outQ);
              notifyListeners(43,null,alertsVector,null);
           }catch (Exception e){
              NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception in FaultMgr while notifying Observers.")+e,e); 
        }
      }           
        outQ.clear();
        alertsVector.clear();
  }
  /**
   * If this event's key already produced an alert in the current pass, it flushes outQ and resets
   * tempTable so the next set of keys starts empty.
   */
  private void checkAndNotifyAlertLogger(Event evt,Hashtable tempTable)throws  RemoteException,RuntimeException{
      try{
          
          String failEntity = NmsUtil.getKey(evt.getEntity(),evt.getOwnerName());
          Object alert = tempTable.get(failEntity);
          if(alert != null) {
              notifyAlertLogger();
              tempTable.clear();
          }
      }catch(RuntimeException runExp) {
           throw runExp;
      }
  }
    private void addAlertHistoryIfNeeded(Alert a,String actionByNMS) throws UserTransactionException {
      if(wantAlertHistory){
	      AlertHistory altHistory=null;
	      // No explicit text: an alert whose previous severity is the special-purpose value is
	      // treated as new and recorded with severity, source and message. Otherwise the note
	      // records the change from the previous severity to the current one.
	      if(actionByNMS==null) {
	          if(a.getPreviousSeverity() == SeverityInfo.getInstance().getSpecialPurposeSeverity()) {
	             altHistory = new AlertHistory();
        		 altHistory.setEntity(a.getEntity());
	             altHistory.setModTime(a.getModTime());
        		 altHistory.setOwnerName(a.getOwnerName());
		         altHistory.setNotes(MessageFormat.format(NmsUtil.GetString("Severity : {0}. Source : {1}. Message : {2}"), new String[] { a.severityStr(),a.getSource(),a.getMessage()}));
	          }else {
	             altHistory = createAlertHistory(a);
                 altHistory.setNotes(MessageFormat.format(NmsUtil.GetString("Update : From {0} to {1}. Source : {2}. Message : {3}"), new String[] {FaultUtil.severityStr(a.getPreviousSeverity()), FaultUtil.severityStr(a.getSeverity()),a.getSource(),a.getMessage()}));
	          }
	      }else {
	          // Explicit text, such as a clear or delete note, is stored as the history note as
	          // given.
	          altHistory=createAlertHistory(a,actionByNMS);
          }
        try{
            // UserTransactionException propagates so the caller's transaction can abort. Other
            // storage failures are only logged, and the alert change still goes ahead.
            comapi.addObject(true,altHistory);
        }catch(UserTransactionException userTran) {
            throw userTran;
        }catch(NmsStorageException nmse) {
            NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Storage Exception while adding Alert History Object during alert updation operation - "),nmse);
        }catch (Exception ex) {
            NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception while adding Alert History Object during alert updation operation - "),ex);
        }
    }
    
  }
  

  private void actionOnDeletingAlert(Alert alt)throws NmsStorageException, UserTransactionException {
    // Comparisons ignore case. Any value other than none, both or history, for example
    // "annotation", removes annotations only.
    if (onDeletingAlert.equalsIgnoreCase("none")) return;
    if (onDeletingAlert.equalsIgnoreCase("both")) deleteAlertHistoryAndAnnotation(alt.getKey());
    else if (onDeletingAlert.equalsIgnoreCase("history")) deleteAlertHistory(alt.getKey());
    else deleteAlertAnnotation(alt.getKey());
  }

  public void cleanUp(){
	  try{
          // Forced unexport also ends calls in progress. A failure is logged and shutdown
          // continues.
          UnicastRemoteObject.unexportObject(alertapi,true);
	  }catch(Exception e){
		  NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception in unexporting the remote object alertapi: ")+e,null);
	  }
	try{
	  UnicastRemoteObject.unexportObject(alertFilterAPI,true);
      }catch(Exception e){
    	  NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception in unexporting the remote object alertFilterAPI: ")+e,null);
      }
	// Set before waiting so that the running pass does not schedule itself again.
	shutDownFlag=true;
        
	//exiting only when scheduler is not running
	while(isFmgrScheduled){
		try{
			Thread.sleep(500);
		}catch(Exception e){
			
		}
	}
	// Graceful mode drains the queues by running passes on this thread. run() does not schedule
	// itself because shutDownFlag is set.
	while(gracefulShutDown && (inQ.size()>0 || outQ.size()>0) ) {

		run();
			try{
                        Thread.sleep(500);
			}catch(Exception e){ 
               NmsLogMgr.ALERTERR.fail(NmsUtil.GetString(" Exception while shut down the server ")+e,e); 
            }
	}
  NmsLogMgr.ALERTUSER.log(NmsUtil.GetString("FaultMgr shut down gracefully."),2); 
  }
  private Alert passThroughFilters (Alert a) {
    if(a==null) return null;
    // With no filters, the original alert is returned as is, not a clone.
    if(filters.size()==0) {
	return a;
    }
    // Filters work on a clone. Each filter receives the previous filter's output, and any filter
    // can drop the alert by returning null.
    Alert ra=(Alert)a.clone();
    try{
      Enumeration fe=filters.elements();
      while(fe.hasMoreElements()){
        ra=((AlertFilter)(fe.nextElement())).doFilter(ra);
        if(ra==null){
	      break;
        }
	// The key (entity plus owner) is fixed: if a filter changes it, entity and owner are restored
	// from the input.
	if(!a.getKey().equals(ra.getKey())){
          NmsLogMgr.ALERTUSER.log(NmsUtil.GetString("User not allowed to change the alert's Key:Ignoring the change"),2); 
          ra.setEntity(a.getEntity());
          ra.setOwnerName(a.getOwnerName());
	}
      }
    }catch(Exception anye){
       NmsLogMgr.ALERTERR.fail(NmsUtil.GetString(" Exception passing through alert filters ")+anye,anye); 
    }
    if(ra!=null){
	// Lock id and previous severity are copied back from the input, so filters cannot alter
	// locking or the history baseline.
	ra.setLockId(a.getLockId());
        ra.setPreviousSeverity(a.getPreviousSeverity());
    }
    return ra;
  }
  /**
   * Builds an alert directly from an event, without the correlator. Blank, missing or literal
   * "null" text gets a placeholder note, and such group names are not copied.
   */
  private Alert createNewAlert(Event fail){
	Alert a = new Alert();
    a.setId(fail.getId());
    a.setMessage(fail.getText());
    a.setSource(fail.getSource());
    a.setSeverity(fail.getSeverity());
    a.setPreviousSeverity(SeverityInfo.getInstance().getSpecialPurposeSeverity());
    a.setCategory(fail.getCategory());
    a.setEntity(fail.getEntity());
      a.setOwnerName(fail.getOwnerName());
    a.setCreateTime(fail.getTime());
    a.setModTime(fail.getTime());
    
    if(fail.getText()!=null && !fail.getText().trim().equals("") && !fail.getText().trim().equalsIgnoreCase("null"))
      a.setNotes(fail.getText());
    else
      a.setNotes("<New Alert Generated with null text>");
    
    if(fail.getGroupName()!=null && !fail.getGroupName().equals("") && !fail.getGroupName().equals("null"))
      a.setGroupName(fail.getGroupName());
    return a;
  }

  /**
   * Copies the event's severity, source, id, text, category and time onto a stored alert after
   * moving its severity into previousSeverity. It locks the alert first when locking is on,
   * returns null if the lock fails, and sets updateFlag for processAlert.
   */
  private Alert updateOldAlert(Alert a,Event fail){
    Alert temp=a;
    if(alertLock){
			try{
			 a=lock(a,3,5);
		   }catch(TimeoutException exe){
			 NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("TimeoutException thrown while locking the Alert object in faultMgr.updateOldALert for the event ")+temp, exe);
			 return null;
		   }catch(RemoteException rem){
			 NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("RemoteException thrown while locking the Alert object in faultMgr.updateOldALert for the event ")+ temp,rem);
			 return null;
		   }
	}
	updateFlag = true;
	a.setPreviousSeverity(a.getSeverity());
	a.setSeverity(fail.getSeverity());
	a.setSource(fail.getSource());
	a.setId(fail.getId());
	a.setMessage(fail.getText());
	a.setCategory(fail.getCategory());
	a.setModTime(fail.getTime());
   return a;
 }
 private Alert createAlert(Event fail) { 
      Alert a=null;
      String failentity = NmsUtil.getKey(fail.getEntity(),fail.getOwnerName());
      Object lock=null;
      // The key lock is taken before the store read, so another locking writer cannot change the
      // alert between this read and the logger update.
      if(alertLock){
          try{
              lock=getLockObjectId(failentity,getAlertLockTimeout());
          }catch(TimeoutException ee){
              NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Failed to lock Alert within default time out single update ")+failentity,ee);
              return null;
          }
      }
      Vector vect=new Vector();
      vect.addElement(failentity);
      // A single-key use of the batch fetch; a missing entry means there is no stored alert.
      Hashtable table=comapi.getBatchAlerts(vect);
      Properties prop=null;
      if(table!=null){
          prop=(Properties)table.get(failentity);
      }  
      // When the correlator wants stored properties and none exist, operation 2 is skipped and the
      // event goes straight to the new-alert branch below.
      if(fetchPropsFromDB && prop==null){
      }
      else{
        a=passThroughCorrelator(fail,prop,null,2);
      }
      // A stored alert that the correlator cannot map is an error: the event is discarded and its
      // lock released.
      if(a==null && prop!=null){
          NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Invalid return value from EventToAlertCorrelator. oldAlert can't return null. Discarding Alert"),null);
          if(alertLock){
              unlock(lock,failentity);
          }
          return null;
      }
      if(a==null){
          // Only non-clear events, or clear events of category "3200", may open a new alert.
          if(!SeverityInfo.getInstance().isClear(fail.getSeverity()) ||
                (SeverityInfo.getInstance().isClear(fail.getSeverity()) && fail.getCategory().equals("3200"))){//filter out clear
          a= passThroughCorrelator(fail,prop,null,1);
          }
      }
      else {
          oldAlert=(Alert)a.clone();
          a= passThroughCorrelator(fail,null,a,3);
          if(a!=null){
              updateFlag=true;
          }
      }
      if(a==null){
          if(alertLock){
              unlock(lock,failentity);
          }
          return null;
      }
      // The lock id travels with the alert so that the logger and checkForAccess can match it
      // against the lock object.
      if(alertLock){
          a.setLockId(lock);
      }
      setUserProperties(a,fail); 
      return a;
  }
  private void setUserProperties(Alert a,Event fail) {
    // The event is attached even in batch mode; processAlert removes it before the alert is
    // queued.
    a.setEvent(fail);
    if(isBatchUpdate())return;
    // "append" adds or overwrites the event's keys, while "latest" first removes every key the
    // alert had. For example, with alert {a=1,b=2} and event {b=3}, append gives {a=1,b=3}, latest
    // gives {b=3}, and any other setting leaves {a=1,b=2}.
    if(userProperties.trim().equalsIgnoreCase("append")){ //No I18N
        Properties eventUserProp = fail.getUserProperties();

        if(eventUserProp != null){
            Enumeration eee = eventUserProp.keys();
            while(eee.hasMoreElements()){
                String key = (String)eee.nextElement();
                a.setUserProperty(key,fail.getUserProperty(key));
            }
        }
    }
    else if(userProperties.trim().equalsIgnoreCase("latest")){ //No I18N
        Properties eventUserProp = fail.getUserProperties();
        Properties alertUserProp = a.getUserProperties();

        if(alertUserProp != null){
            Enumeration eee = alertUserProp.keys();
            while(eee.hasMoreElements()){
                String key = (String)eee.nextElement();
                a.removeUserProperty(key);
            }
        }
        if(eventUserProp != null){
            Enumeration eee = eventUserProp.keys();
            while(eee.hasMoreElements()){
                String key = (String)eee.nextElement();
                a.setUserProperty(key,fail.getUserProperty(key));
            }
        }
    }//End of else ifs
  }

  /**
   * Decides whether an event changes an alert. No-criticality alerts give false; otherwise a
   * severity change, a source change or a message difference gives true, and so does a null source
   * on either side. For example, same severity and source with messages "down" and "up" give true,
   * and both messages null give false.
   */
  private boolean doWeNeedToUpdate(Alert a,Event fail) {
  
    if(SeverityInfo.getInstance().isNoCriticality(a.getSeverity())){
       return false;
    }

    if(a.getSeverity() != fail.getSeverity()){
	return true;
    }

	if(a.getSource()!=null && fail.getSource() !=null){
      		if(!a.getSource().equals(fail.getSource())){
          		return true;
          	}
      		else{
			if(a.getMessage()==null && fail.getText()==null){
  				return false;
			}
			if((a.getMessage()==null && fail.getText()!=null) ||
		   		(a.getMessage()!=null && fail.getText()==null) ||
		   		(!a.getMessage().equals(fail.getText()))){
				return true;
	   		}
  			return false;
		}
	}
	return true;
  }


  /**
   * Update an existing alert statistics in the Database
   * @param a The alert to update. "a" should be a valid alert and <b> should exist in the Alert database.
   */

  boolean updateAlert(Alert a, String userName, boolean dealWithLock) throws AccessDeniedException, TimeoutException, UserTransactionException, RemoteException, NmsStorageException {
    boolean retVal  = false ;
    // Entity and source are required. Invalid input returns false without throwing.
    if(a==null ||a.getEntity()==null||a.getSource()==null){
	  return retVal;
    }

    try{
	 if(dealWithLock){
		if(alertLock){
	    	checkForAccess(a);
		}
	 }
      // Deleted (special-purpose) and no-criticality severities cannot be written through this
      // path.
      if(a.getSeverity() == SeverityInfo.getInstance().getSpecialPurposeSeverity() ||
			SeverityInfo.getInstance().isNoCriticality(a.getSeverity())){
          return retVal;
      }
	Alert previousAlert = null;
      try{
         // The stored version supplies previousSeverity and the old-alert slot of the update
         // entry. An alert missing from the store makes the method return false.
         previousAlert = (Alert)comapi.getObject(a.getKey());
      }catch(UserTransactionException usrExp) {
          throw usrExp;
      }catch(NmsStorageException nmse) {
          throw nmse;
      }catch(Exception ex) {
          NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception thrown while accessing the Alert object from Database in updateAlert "),ex);
      }
      if(previousAlert == null) {
          return retVal;
      }
	
      a.setPreviousSeverity(previousAlert.getSeverity());
      a.setModTime(System.currentTimeMillis());
      Vector vect=new Vector(3);
      vect.addElement(a);
      vect.addElement(new Boolean(true));
      vect.addElement(previousAlert);
      Vector parent = new Vector(1);
      parent.addElement(vect);
      // The logger receives a one-entry outQ-shaped vector, and false keeps the caller's locks in
      // place.
      logger.update(this,parent,false) ;
      String logStr=new String("Update: from "+ severityStr(a.getPreviousSeverity()) + " to "+severityStr(a.getSeverity())+" at "+new Date(a.getModTime())+". Alert: "); 
      NmsLogMgr.ALERT_AUDITUSER.log(logStr+a,1); 
	
     addAlertHistoryIfNeeded(a , null) ;
 try{
          alertNotifier.notify(parent);
      notifyListeners(41,userName,a,null);
      }catch (Exception e){
		NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception in FaultMgr while notifying Observers.")+e,e); 
      } 
 }catch(UserTransactionException usrExp) {
     throw usrExp;
 }catch(NmsStorageException nmse) {
     throw nmse;
 }catch(AccessDeniedException acExp) {
     throw acExp;
 }

  // Reached after the logger update even if notifying observers failed.
  retVal = true;
  return retVal;
  }


  /**
   * pick up alerts for the given user name.
   * @param v Contains alert objects to pickup
   * @param who Contains the user name to pick the alert.
   */

  public void pickupAlert(Vector v, String who, boolean dealWithLock) throws UserTransactionException, RemoteException, NmsStorageException {
 
    if(v==null||v.size()==0||who==null||who.equals("")){
      return;
    }
	Vector updateForLog = new Vector();
    Vector pickupVector = new Vector();
    Vector unpickupVector = new Vector();

    Alert alt=null;
    // Elements may be Alert objects or alert keys. Keys are loaded, and locked when both
    // dealWithLock and alert locking are on; elements of other types are skipped.
    for(int i=0;i<v.size();i++){
	  boolean tobeUnlocked=false;
	  Object obj = v.elementAt(i);
	  if(obj instanceof Alert){
		alt=(Alert)obj;
	  }
	  else if(obj instanceof String){
		if(dealWithLock && alertLock){
	    		try{
					alt=getAlertWithLock((String)obj, 5);
					tobeUnlocked=true;
		     	} catch(TimeoutException exe){
		     		NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("TimeoutException thrown while locking for the Alert object")+ obj+ NmsUtil.GetString(" in faultMgr.pickupAlert for vector of objects "), exe);
		     		continue;
		     	}
		}
	    else{
					try{
			  	  		alt=getAlert((String)obj);
					}catch(Exception e){
		         		NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception thrown while getting the Alert object")+ obj+ NmsUtil.GetString(" in faultMgr.pickupAlert for vector of objects "), e);
		        		continue;
		        	}
		}
    }  
	else{
	  continue;
	}
    if(alt!=null){
        // An alert that is already picked is unpicked instead, so the call toggles ownership per
        // alert.
        if(alt.getWho() != null && !alt.getWho().equals("")) {
		   try{
           	  unPickAlert(alt, who, dealWithLock, true);
		   }catch(AccessDeniedException acc){
		     NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("AccessDeniedException thrown while locking the Alert object in faultMgr.unpickAlert ")+alt,acc);
		     if(tobeUnlocked){
		       unlock(alt);
		     }
		     for(int j=0;j<pickupVector.size();j++){
		       unlock((Alert)pickupVector.elementAt(j));
		     }
		     return;
		   }catch(UserTransactionException usrExp) {
               throw usrExp;
           }catch(NmsStorageException nmse) {
               throw nmse;
           }
           if(tobeUnlocked){
               unlock(alt);
           }
           unpickupVector.addElement(alt);
        }
        else{
          
          // The clone is the pre-pickup state for the update entry; the fourth slot carries the
          // current severity.
          Alert lastAlert = (Alert)alt.clone();
          alt.setWho(who) ;
          alt.setNotes("Picked");  //TODO Internationalize this.
          alt.setModTime(System.currentTimeMillis());
      
          String pickUpNotes = NmsUtil.GetString("Picked up")+ " ";
          AlertAnnotation altan = createAlertAnnotation(alt,who, pickUpNotes);
          
          Vector vect=new Vector(4);
          vect.addElement(alt);
          vect.addElement(new Boolean(true));
          vect.addElement(lastAlert);
          vect.addElement(new Integer(alt.getSeverity()));
          updateForLog.addElement(vect);
		  pickupVector.addElement(alt);
          
          try{                  
            // The annotation is stored per alert before the batch update. A storage failure here
            // is logged and the pickup still proceeds.
            comapi.addObject(true,altan);
          }catch(NmsStorageException nse) {
              NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("NmsStorageException while adding annotation while picking up the Alert - pickup(Vector, String)"),nse);
          }catch(Exception ex) {
              NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Error while adding annotation while picking up the Alert - pickup(Vector, String)"),ex);
          }
          
            
          
        }
      }
    }
        // One logger update and one observer notification cover every picked alert. Listeners get
        // action 39 for the picked set and 40 for the unpicked set, each as one batch.
        try{
          if(updateForLog.size()>0){
              logger.update(this,updateForLog,true);
            alertNotifier.notify(updateForLog);
          }
          if(pickupVector.size()>0) {
              notifyListeners(39,who,pickupVector,null);
          }
          if(unpickupVector.size()>0){
              notifyListeners(40,who,unpickupVector,null);
          }
        }catch(UserTransactionException usrExp) {
             throw usrExp ;
        }catch(NmsStorageException nmse) {
             throw nmse ;
        }catch (Exception e){
         NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception in FaultMgr while notifying Observers.")+e,e); 
        }
  }
  /**
   * Toggles ownership of one alert with lock checks on, and returns the properties of an
   * annotation that describes the change, or null when access is denied. The annotation built here
   * is only for the reply; the stored one is written by pickupAlert or unPickAlert.
   */
  Properties getAnnotationAfterPickup(Alert alert, String who)  throws TimeoutException, UserTransactionException, RemoteException, NmsStorageException {


    if(alert == null)
      return null;
  try{
    if(alert.getWho() == null || alert.getWho().equals("") )
    {
      try{
        pickupAlert(alert, who, true,true); //take locks
      }catch(UserTransactionException usrExp) {
          throw usrExp;
      }catch(NmsStorageException nmse) {
          throw nmse;
      }catch(AccessDeniedException acc) {
          NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("AccessDeniedException thrown while locking the Alert object in faultMgr.getAnnotationAfterPickup ")+alert,acc);
         return null;
      }
      AlertAnnotation altan = createAlertAnnotation(alert,who,NmsUtil.GetString("Picked Up"));
      return (altan.getProperties());
    }
    else
    {
      try{
        unPickAlert(alert, who, true, true); //take locks
      }catch(AccessDeniedException acc) {
          NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("AccessDeniedException thrown while locking the Alert object in faultMgr.getAnnotationAfterUnpickkAlert ")+alert,acc);
         return null;
      }catch(UserTransactionException usrExp) {
          throw usrExp;
      }catch(NmsStorageException nmse) {
          throw nmse;
      }
      AlertAnnotation altan = createAlertAnnotation(alert,who,NmsUtil.GetString("Unpicked"));
      return (altan.getProperties());
    }
    }catch(UserTransactionException usrExp) {
        throw usrExp;
    }catch(TimeoutException tmExp) {
        throw tmExp;
    }

  }

  public String tempPickupAlert(Vector entities, String who){

    if(entities == null || entities.size()== 0 || who == null || who.equals("")){
      
      return null;
    }    
    // Only the first key of entities is used.
    String key = (String)(entities.elementAt(0)) ;

    Alert alert = null ;


    if(key!=null){
      try{

       alert = getAlert(key);
      }catch(Exception e){
          NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception thrown in FaultMgr.tempPickupAlert()"),e);
      }


    }

    if(alert == null){
      return null;
    }    
    try{
          Properties p = getAnnotationAfterPickup(alert, who) ;
          if(p == null){
            return null;
          }              
          // The reply is the annotation Properties rendered with toString(), or null on any
          // failure.
          return (p.toString());
    }catch(Exception e){
        NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception in FaultMgr.tempPickupAlert().")+e,e);
      return null;
    }
  }

  /**
   * pick up alerts for the given user name.
   * @param alert The alert object to pickup
   * @param who Contains the user name to pick the alert.
   */

  public void pickupAlert(Alert alert, String who, boolean dealWithLock, boolean removeLock)throws AccessDeniedException, TimeoutException, UserTransactionException, RemoteException, NmsStorageException {
  
    if(alert == null)
	 return;

    String entity = alert.getKey();
    if(entity == null || entity.equals("")) {
          return;
      }
      try{
          // The alert must exist in the store, but the passed object, not the stored one, is what
          // gets changed.
          if(getAlert(entity) == null)
              return;
      }catch(NmsStorageException nmse) {
          throw nmse;
      }


    if(who==null || who.equals("")){
      return ;
    }
    try{
	
    if(dealWithLock){
		if(alertLock){
	    	checkForAccess(alert);
		}
    }
  
    
    // An alert that is already picked is left unchanged, without an error.
    if(alert.getWho() == null || alert.getWho().equals(""))
    {
      Alert lastAlert = (Alert)alert.clone();
      alert.setWho(who) ;
      alert.setNotes("Picked");  //TODO Internationalize this.
	  // Mod time is refreshed unless the alert's getUpdateModTime() flag is set.
	  if (!alert.getUpdateModTime() )
      		alert.setModTime(System.currentTimeMillis());
      
      String pickUpNotes = NmsUtil.GetString("Picked up")+ " ";
      AlertAnnotation altan = createAlertAnnotation(alert,who, pickUpNotes);
      // The event manager's handler is told about the pickup before the annotation is written.
      emgr.amEventHandler.pickUpAlert(alert,who);	  
      try{                  
	  altan.setModTime(System.currentTimeMillis());
      comapi.addObject(true,altan);
      }catch(NmsStorageException nse) {
	 	 NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("NmsStorageException while adding annotation while picking up the Alert - pickup(Alert,String) "),nse);
      }catch(UserTransactionException userTran) {
	 throw userTran;
      }catch(Exception ex) {
	 NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Error while adding annotation while picking up the Alert - pickup(Alert,String) "),ex);
      }

        try{
	 
	  // Observers get the outQ-shaped update vector and listeners action 39; a failure here is
	  // only logged.
	  alertNotifier.notify(createVectorForUpdate(alert,lastAlert));
                  notifyListeners(39,who,alert,null);
	
      }catch (Exception e){
		NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception in FaultMgr while notifying Observers.")+e,e); 
      }
    }

    }catch(UserTransactionException usrExp) {
        throw usrExp;
    }
   }
  public  void pickupAlert(String entity,String who) throws Exception{
      // Key-based variant: it goes through assignUserForAlert, which reads the row with SQL and
      // takes no lock.
      assignUserForAlert(entity,who,true) ;
  }
  void unPickAlert(Alert alert, String who, boolean dealWithLock, boolean removeLock)throws AccessDeniedException, UserTransactionException,RuntimeException, RemoteException, NmsStorageException
  {
  
    if(alert == null)
      return;

  
    if(who==null||who.equals("")){
      return;
    }
    try{
        if(dealWithLock){
		if(alertLock){
	    	checkForAccess(alert);
		}
        }
     
      // Only a picked alert is changed. The picker is cleared, and the "UnPicked" annotation is
      // credited to the caller, who may differ from the picker.
      if(alert.getWho() != null && !alert.getWho().equals(""))
      {
          
        Alert lastAlert = (Alert)alert.clone();
        alert.setWho(null) ;
        alert.setNotes("Unpicked");
	  if (!alert.getUpdateModTime() )
      		alert.setModTime(System.currentTimeMillis());
        String pickUpNotes = NmsUtil.GetString("UnPicked");
        AlertAnnotation altan = createAlertAnnotation(alert,who, pickUpNotes);
      emgr.amEventHandler.unPickAlert(alert,who);	  
        try{                  
	    altan.setModTime(System.currentTimeMillis());                  
		comapi.addObject(true,altan);
        }catch(NmsStorageException nse) {
              NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("NmsStorageException while adding annotation for unpicking an Alert - unPickAlert(Alert,String) "),nse);
        }catch(UserTransactionException userTran) {
             throw userTran ;
        }catch(Exception ex) {
              NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Error while adding annotation for unpicking an Alert - unPickAlert(Alert,String)"),ex);
        }
        try{
            alertNotifier.notify(createVectorForUpdate(alert,lastAlert));
              // Listeners receive action 40 for the single alert.
              notifyListeners(40,who,alert,null);
        }catch (Exception e){
		NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception in FaultMgr while notifying Observers.")+e,e); 
	}
    }
    }catch(UserTransactionException usrExp) {
        throw usrExp;
    }catch(RuntimeException runExp) {
        throw runExp;
    }




  }  
  public void unPickAlert(String entity,String who) throws Exception {
      // Key-based variant through assignUserForAlert, with no lock and the row read by SQL.
      assignUserForAlert(entity,who,false) ;
  }


    public Alert getAlertObject(String entity)
    {
		    // single quotes are doubled so that the entity cannot end the SQL literal
		    String queryString="SELECT * FROM Alert WHERE ENTITY='"+(entity==null ? null : entity.replace("'","''"))+"'"; //No I18N
    		Statement stmt=null;

			ResultSet rs=null;
			Alert alert=null;
            try{
            // query returns a Statement whose result set is read here; closeStatement in finally
            // closes both on every path.
            stmt=query(queryString);

              
            if(stmt!=null){
        	 rs=stmt.getResultSet();
            }

            // Only the first matching row is used, and no row leaves alert null.
            if(rs != null && rs.next()){
			  alert=new Alert();                       
              Properties prop = new Properties();
              prop.setProperty("id",rs.getString("ID"));//No I18N
	      prop.setProperty("entity",rs.getString("ENTITY"));//No I18N
	      alert.setEntity(entity);
	      prop.setProperty("severity",rs.getString("SEVERITY"));//No I18N
	      prop.setProperty("previousSeverity",rs.getString("PREVIOUSSEVERITY"));//No I18N
	      prop.setProperty("stage",rs.getString("STAGE"));//No I18N
	      prop.setProperty("createTime",rs.getString("CREATETIME"));//No I18N
	      prop.setProperty("modTime",rs.getString("MODTIME"));//No I18N
	      prop.setProperty("groupName",rs.getString("GROUPNAME"));//No I18N
	      prop.setProperty("source",rs.getString("SOURCE"));//No I18N
	      prop.setProperty("webNMS",rs.getString("WEBNMS"));//No I18N
	      prop.setProperty("category",rs.getString("CATEGORY"));//No I18N
	      prop.setProperty("message",rs.getString("MMESSAGE"));//No I18N
	      // who is copied only when the column is non-empty, so an unpicked row yields an alert
	      // without a picker.
	      if(rs.getString("WHO") != null && !rs.getString("WHO").equals(""))//No I18N
			    prop.setProperty("who",rs.getString("WHO"));//No I18N
	      prop.setProperty("mapName",rs.getString("MAPNAME"));//No I18N
	      prop.setProperty("ownerName",rs.getString("OWNERNAME"));//No I18N
	      prop.setProperty("priority",rs.getString("PRIORITY"));//No I18N
	      alert.setProperties(prop);
            }
            }catch(Exception ex)
            {
               NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception caught in FaultMgr.getAlertObject(). ")+ex,null);
			   return alert;
			}finally{
			 closeStatement(rs,stmt);
		    }
           return alert;

         }

  public  void assignUserForAlert(String entity,String who,boolean pickUp) throws Exception
  {
    boolean isSuccess = false;
    // entity must be non-empty and who non-null; an empty who is accepted.
    if(entity==null || (who==null||entity.equals("")))
      return;
    // Reads the row directly with SQL instead of through comapi, and takes no lock.
    Alert alert = getAlertObject(entity);
    if(alert==null)
		return ;

    Alert lastAlert = (Alert)alert.clone();
	// Mod time is refreshed before it is known whether anything changes. If nothing changes, the
	// method returns without storing it.
	if (!alert.getUpdateModTime() )
      alert.setModTime(System.currentTimeMillis());

    String pickUpNotes =  null;
    try
    {
      // pickUp=true acts only on unpicked alerts and pickUp=false only on picked ones; the other
      // combinations return quietly.
      if(pickUp==true && (alert.getWho() == null || alert.getWho().equals("")) )
      {
        alert.setWho(who) ;
        alert.setNotes("Picked");
        pickUpNotes = NmsUtil.GetString("Picked up")+ " ";
      emgr.amEventHandler.pickUpAlert(alert,who);	  
        isSuccess = true;
      }
      if(pickUp==false && (alert.getWho() != null && !alert.getWho().equals("")))
      {
        alert.setWho(null) ;
        alert.setNotes("Unpicked");
        pickUpNotes = NmsUtil.GetString("UnPicked");
      emgr.amEventHandler.unPickAlert(alert,who);	  
        isSuccess = true;
      }
      if(!isSuccess)
          return ;
      
      AlertAnnotation altan = createAlertAnnotation(alert,who, pickUpNotes);
      altan.setModTime(System.currentTimeMillis());
      // Annotation failures are logged and rethrown, so the caller sees them before any
      // notification.
      comapi.addObject(true,altan);
    }catch(NmsStorageException nse){
        NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("NmsStorageException while adding annotation while "+(pickUp?"picking":"unpicking")+" the Alert"),nse);
        throw nse;
      }catch(Exception ex){
        NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Error while adding annotation while "+(pickUp?"picking":"unpicking")+" the Alert"),ex);
        throw ex;
      }

    try{

      alertNotifier.notify(createVectorForUpdate(alert,lastAlert));
      if(pickUp){
        notifyListeners(39,who,alert,null);
      }
      else {
        notifyListeners(40,who,alert,null);
      }

    }catch (Exception e){
      NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception in FaultMgr while notifying Observers.")+e,e);
      // Notification failures are rethrown here, unlike in most other methods of this class, which
      // only log them.
      throw e ;
    }

  }
  /**
   * Clear multiple alerts. 
   * @param v Contains alert objects to clear
   */
  
  public   void clearAlert(Vector v,String userName, boolean dealWithLock) throws UserTransactionException, RemoteException, NmsStorageException, NmsStorageException {


   // With clearDelete on, a clear request is handled as a delete.
   if(clearDelete){
	deleteAlert(v,userName,dealWithLock);
	return;
   }	
    if(v==null||v.size()==0){
      return;
    }
	Vector updateForLog  = new Vector();
    Vector updateForListener  = new Vector();
    

    Alert alt=null;
    for(int i=0;i<v.size();i++){
	  boolean tobeUnlocked=false;
	  Object obj = v.elementAt(i);
	  // Elements are Alert objects or keys, handled as in pickupAlert; elements of other types are
	  // skipped.
	  if(obj instanceof Alert){
		alt=(Alert)obj;
	  }
	  else if(obj instanceof String){
		if(dealWithLock && alertLock){
	    	  	try{
					alt=getAlertWithLock((String)obj,5);
					tobeUnlocked=true;
	     	  	}catch(TimeoutException exe){
	     	     NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("TimeoutException thrown while locking for the Alert object")+ obj+ NmsUtil.GetString(" in faultMgr.clearAlert for vector of objects "), exe);
		     	 continue;
	     	  	}catch(Exception e){
				  NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception thrown while locking for the Alert object")+ obj+ NmsUtil.GetString(" in faultMgr.clearAlert for vector of objects "), e);
				}
		}
	    else{
					try{
			  	  		alt=getAlert((String)obj);
					}catch(UserTransactionException userTran) {
 	         			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("UserTransaction Exception thrown while getting the Alert object")+ obj+ NmsUtil.GetString(" in faultMgr.clearAlert for vector of objects "), userTran);
		        		continue;
                    }catch(NmsStorageException nmse) {
 	         			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("NmsStorageException thrown while getting the Alert object")+ obj+ NmsUtil.GetString(" in faultMgr.clearAlert for vector of objects "), nmse);
		        		continue;
                    }
		}
      }  
 	  else{
	    continue;
	  }
      if(alt!=null){
        // Alerts that are already clear are skipped and any lock taken for them is released.
        if ( SeverityInfo.getInstance().isClear(alt.getSeverity()) ) {
		  if(tobeUnlocked){
			unlock(alt);
		  }
		  continue ;
	    }
       	Alert lastAlert = (Alert)alt.clone();
	    // The pre-clear severity moves to previousSeverity, and modTime becomes now.
	    alt.setPreviousSeverity(alt.getSeverity());
        alt.setSeverity(SeverityInfo.getInstance().getClear());
	 	alt.setModTime(System.currentTimeMillis());
		
	    Vector vect=new Vector(3);
        vect.addElement(alt);
        vect.addElement(new Boolean(true));
	    vect.addElement(lastAlert);
		updateForLog.addElement(vect);
	  	updateForListener.addElement(alt);
	  	String logStr=null;
		 // A null userName means a system clear: the history reads "Alert Cleared by NMS", and
		 // listeners get action 43 instead of 37.
		 if(userName!=null){
			addAlertHistoryIfNeeded(alt ,MessageFormat.format(NmsUtil.GetString("Alert Cleared by {0}"), new String[] {userName}));
			logStr=new String("Alert Cleared by "+userName+": "+new Date(alt.getModTime())); 
		  }else{
			addAlertHistoryIfNeeded(alt, NmsUtil.GetString("Alert Cleared by NMS"));
		 	logStr=new String("Alert Cleared by NMS: "+new Date(alt.getModTime())); 
		  }
		NmsLogMgr.ALERT_AUDITUSER.log(logStr+". Alert: "+alt,1); 
 	}
	}

    try{
	// One logger update and one observer notification cover the whole set.
	if(updateForLog.size()>0){
	  logger.update(this,updateForLog,true);
      alertNotifier.notify(updateForLog);
    }
	if(updateForListener.size()>0){
	  if(userName==null){
		notifyListeners(43,null,updateForListener,null);
	  }
	  else{
		notifyListeners(37,userName,updateForListener,null);
	  }
    }
    }catch(UserTransactionException usrExp){
		throw usrExp;
	 }catch(NmsStorageException nmse){
		throw nmse;
	 }catch (Exception e){
	  NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception in FaultMgr while notifying Observers.")+e,e); 
    }




  }



  /**
   * Notifies.
   * @param action contains action.
   * @param user User name.
   * @param alerts  Alerts Vector
   */

  void notifyListeners(int action,String user,Vector alerts,String notes)
  {
      // Batch form: it sets the alert list and leaves the single alert null, with the batch flag
      // on.
      informer = new AlertActionInformer();
      informer.setUserName(user);
      informer.setOperation(action);
      informer.setAlertList(alerts);
      informer.setNotes(notes);
      informer.setBatchUpdate(true);
      informer.setAlert(null) ;
      try {
	    notifi.notify(informer);
      }catch(Exception ee)
      {
       NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception occurs in nofifying listeners"),ee) ;
      }
  }
   /**
   * Notifies.
   * @param action contains action.
   * @param user User name.
   * @param al Alert.
   */

  void notifyListeners(int action,String user,Alert al,String notes)
  {
      // Single-alert form: the list is null and the batch flag is off.
      informer = new AlertActionInformer();
      informer.setUserName(user);
      informer.setOperation(action);
	  informer.setAlertList(null); 
      informer.setNotes(notes);
      informer.setBatchUpdate(false);
      informer.setAlert(al) ;
      try {
	    notifi.notify(informer);
      }catch(Exception ee)
      {
        NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Excepion occurs in notifying listeners"),ee) ;
      }
  }
  void notifyListeners(String nodeName,String query){// Only used for bulk delete
      // Bulk form: listeners get an XMLNode named nodeName with a DATA child whose sqlQuery
      // attribute holds the selecting query; purgeAlertDB, for example, sends PURGE_ALERT.
      XMLNode node = new XMLNode();
      node.setNodeType(XMLNode.ELEMENT);
      node.setNodeName(nodeName);
      XMLNode subNode = new XMLNode();
      subNode.setNodeType(XMLNode.ELEMENT);
      subNode.setNodeName("DATA"); //No I18N
      subNode.setAttribute("sqlQuery",query); //No I18N
      node.addChildNode(subNode);
      try {
        notifi.notify(node);
      }catch(Exception e) {
        NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception occurs in nofifying listeners for bulk delete"),e);
      }
  }
  /**
   * Clear an alert. Keeps history of it. 
   * @param a The alert to be cleared.
   */
  
  public   void clearAlert(Alert a, boolean dealWithLock,String userName) throws AccessDeniedException, UserTransactionException, RemoteException, NmsStorageException {

   if(clearDelete){
	  deleteAlert(a,userName,dealWithLock);
	  return;		
	}	
    if(a==null){
      return;
    }
    String entity = a.getKey();
      if(entity == null || entity.equals("")) {
          return;
      }
      
      
      try{
         try{
          // The alert must exist in the store, but the passed object is what gets written.
          if(getAlert(entity) == null)
          {
              NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Alert : Tried to Clear a non Existing Alert with key : ")+entity,null);
              return;
          }
         }catch(NmsStorageException nmse) {
             throw nmse;
         }
      if(dealWithLock){
		if(alertLock){
	    	checkForAccess(a);
		}
	}

      /*Dont clear if it is already cleared*/
      if ( SeverityInfo.getInstance().isClear(a.getSeverity()) )
        return ;

      Alert lastAlert = (Alert)a.clone();

      a.setPreviousSeverity(a.getSeverity());
      a.setSeverity(SeverityInfo.getInstance().getClear());
	  	a.setModTime(System.currentTimeMillis());
	    Vector vect=new Vector(3);
        vect.addElement(a);
        vect.addElement(new Boolean(true));
	    vect.addElement(lastAlert);
       
       Vector parent = new Vector(1);
       parent.addElement(vect);
       boolean removeLock=true;
        // A caller named "RMIUser" keeps its locks after the update; any other caller has them
        // released.
        if("RMIUser".equals(userName)){//No I18N
           removeLock=false;
       }
       logger.update(this,parent,removeLock);
       
       
       String clearString = null ;
	if(userName!=null){
            clearString = MessageFormat.format(NmsUtil.GetString("Alert Cleared by {0}"), new String[] {userName});          
    }else {
        clearString = NmsUtil.GetString("Alert Cleared by NMS");
    }
        // History and audit share the clear text, for example "Alert Cleared by <user>", or the
        // NMS variant when userName is null.
        addAlertHistoryIfNeeded(a ,clearString); 
        String logStr=new String(clearString+": "+new Date(a.getModTime())); //No I18N
        NmsLogMgr.ALERT_AUDITUSER.log(logStr+". Alert: "+a,1); //No I18N
	  try{
		alertNotifier.notify(parent);
	    if(userName!=null){
			notifyListeners(37,userName,a,null);
	    }else{
			notifyListeners(43,null,a,null);
		}
	   }catch (Exception e){
		  NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception in FaultMgr while notifying Observers.")+e,e); 
	   }
      }catch(UserTransactionException usrExp) {
          throw usrExp;
      }catch(NmsStorageException nmse) {
          throw nmse;
      }catch(RuntimeException runExp) {
           throw runExp;
      }

  }
  public   void clearAlert(String entity,String userName)throws  UserTransactionException, RemoteException, NmsStorageException
  {
  
    Alert a = null ;
      try {
    // Loads by key and clears without lock checks; a missing key does nothing.
    a= getAlert(entity);
      }catch(NmsStorageException nmse) {
         throw nmse;
      }
    if(a!=null)
    {
      try{
            clearAlert(a,false,userName);
      }catch(AccessDeniedException acc)
      {
        NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("AccessDeniedException thrown while locking the Alert object in faultMgr.clearAlert ")+a,acc);
        return ;
      }catch(UserTransactionException usrExp) {
          throw usrExp;
      }
    }
  }
  /**
   * Clears a particular set of alerts. 
   * @param prop Contains the list of objects to be cleared.
   */
  
  public   void clearAlert(Properties prop,String userName)throws  UserTransactionException, RemoteException, NmsStorageException
  {
    try{
      if(prop==null||prop.size()==0)
        return;
      // Matches alerts through getObjectNamesWithProps and clears the resulting keys with lock
      // handling; no match does nothing.
      Vector v =  getObjectNamesWithProps(prop);
      if(v==null||v.size()==0)
          return;
      clearAlert(v,userName,true);
    }catch(NmsStorageException nse) {
         throw nse;
    }catch(UserTransactionException usrExp) {
        throw usrExp;
    }
  }
  /**
   * Clear an alert. Keeps history of it. 
   * @param alt Alert that to be cleared.
   */
  
  public   void clearAlert(Alert alt,String userName)throws UserTransactionException, RemoteException, NmsStorageException
  {
  
    if(alt!=null){
      try{
	// Like the key variant but with lock checks; an access failure is logged and not rethrown.
	clearAlert(alt,true,userName);
      }catch(AccessDeniedException acc) {
             NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("AccessDeniedException thrown while locking the Alert object in faultMgr.clearAlert ")+alt,acc);
           return ;
      }catch(UserTransactionException usrExp) {
             throw usrExp;
      }
    }
  }
  /**
   * delete an alert. does not keep history of it.
   * @param v contains list of alerts that to be deleted.
   */
  
  
  public void deleteAlert(Vector v,String userName, boolean dealWithLock) throws  UserTransactionException, RuntimeException, RemoteException, NmsStorageException {
	if(v==null||v.size()==0){
		return;
	}

	Vector updateForLog  = new Vector();
    Vector updateForListener  = new Vector();
	// Index-aligned with updateForLog: slot i holds the previousSeverity that alert i had before
	// this delete, and the logger receives it alongside the alert.
	Vector updateForLogOldSeverity = new Vector();
    Alert alt=null;
	for(int i=0;i<v.size();i++){
		Object obj = v.elementAt(i);
		if(obj instanceof Alert){
			alt=(Alert)obj;
		}
		else if(obj instanceof String){
			if(dealWithLock && alertLock){
					try{
						alt=getAlertWithLock((String)obj,5);
		     	  	}catch(Exception exe){
	     	        	NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception thrown while locking for the Alert object ")+ obj+ NmsUtil.GetString(" in faultMgr.deleteAlert for vector of objects "), exe);
			     		continue;
	     	  		}
			}
		    else{
					try{
			  	  		alt=getAlert((String)obj);
					}catch(NmsStorageException nmse) {
 	         			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("NmsStorageException thrown while getting the Alert object ")+ obj+ 
							NmsUtil.GetString(" in faultMgr.deleteAlert()."), nmse);
			        	//We simply proceed with continuing the loop
		        		continue;
                    }
			}
		}
	 	else{
		    continue;
	  	}
        if(alt != null) {
			updateForLogOldSeverity.addElement(new Integer(alt.getPreviousSeverity()));
			alt.setPreviousSeverity(alt.getSeverity());
			// Deletion is expressed by the special-purpose severity; the alert itself is handed to
			// the logger rather than removed here.
			alt.setSeverity(SeverityInfo.getInstance().getSpecialPurposeSeverity());
        	updateForLog.addElement(alt);
			updateForListener.addElement(alt);
			String logStr=null;
	  		alt.setModTime(System.currentTimeMillis());
			if(userName!=null){
			  logStr=new String("Alert Deleted by User "+userName+": "+new Date(alt.getModTime()));
                         addAlertHistoryIfNeeded(alt ,MessageFormat.format(NmsUtil.GetString("Alert Deleted by User {0}"), new String[] {userName }));
            }else{
				  logStr=new String("Alert Deleted : "+new Date(alt.getModTime()));  //No I18N
                         addAlertHistoryIfNeeded(alt ,NmsUtil.GetString("Alert Deleted"));
			}
            // Companion history and annotation records are removed per alert, before the batch
            // logger update.
            actionOnDeletingAlert(alt);
			NmsLogMgr.ALERT_AUDITUSER.log(logStr+NmsUtil.GetString(". Alert: ")+alt,1); 
	   }
	}
	try{
		if(updateForLog.size()>0){
      		logger.update(this,updateForLog,updateForLogOldSeverity, true) ;
      		alertNotifier.notify(updateForLog);
    	}
		if(updateForListener.size()>0){
	  		if(userName==null){
				notifyListeners(43,null,updateForListener,null);
	  		}
	  	    else{
				// A named user gets action 38; a system delete gets 43.
				notifyListeners(38,userName,updateForListener,null);
	  		}
		}
	}catch(UserTransactionException usrExp){
		throw usrExp;
     }catch(RuntimeException runExp) {
         throw runExp;
     }catch(NmsStorageException nmse){
		throw nmse;
	}catch (Exception e){
			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception in FaultMgr while notifying Observers.")+e,e); 
    }
 }

  /**
   * delete an alert. does not keep history of it.
   * @param a Alert to be deleted
   */
  
  public synchronized void deleteAlert(Alert a,String userName, boolean dealWithLock) throws AccessDeniedException, UserTransactionException, RemoteException, NmsStorageException  {
   // This is the one synchronized method of the class, so it serializes concurrent single-alert
   // deletes only with each other.
   try{
      if(a==null){
      return;
    }
       String entity = a.getKey();
      
      if(entity == null || entity.equals("")) {
          return;
      }
    if(getAlert(entity) != null){
     
     /*We have to lock the object while releasing to prevent inserting of an older Alert by updateAlert thread when a deleteAlert thread is doing a simultaneous delete.*/
      if(dealWithLock){
		if(alertLock){
	    	checkForAccess(a);
		}
	}
	 	// The old previousSeverity is passed to the logger separately, because the next line
	 	// overwrites it.
	 	Integer tempInteger = new Integer(a.getPreviousSeverity());
      a.setPreviousSeverity(a.getSeverity());
      a.setSeverity(SeverityInfo.getInstance().getSpecialPurposeSeverity());
      Date dd = new Date();
      a.setModTime(dd.getTime()) ;
      logger.update(this ,a,tempInteger,true);
      String historyString = null ;
      if(userName == null) {
          historyString = NmsUtil.GetString("Alert Deleted");
      }else {
           historyString = MessageFormat.format(NmsUtil.GetString("Alert Deleted by {0}"), new String[] {userName });
      }
      addAlertHistoryIfNeeded(a, historyString) ;
        String logStr = new String("Alert Deleted : "+dd); 
    	  NmsLogMgr.ALERT_AUDITUSER.log(logStr + ". Alert: " +a,1);
      try{
        alertNotifier.notify(a);
        if(userName==null){
		    notifyListeners(43,null,a,null); 
        }else{
		    notifyListeners(38,userName,a,null); 
	    }
      }catch (Exception e){
       NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception in FaultMgr while notifying Observers.")+e,e);
      }
      // Companion records go after the listeners have been told, unlike the batch delete, which
      // removes them first.
      actionOnDeletingAlert(a);
    }
	  else
	  {
        NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Alert : Tried to Delete a non Existing Alert with key : ")+entity,null) ;
		// An alert missing from the store still has its lock released.
		unlock(a);
      }
   }catch(UserTransactionException usrExp) {
       throw usrExp;
   }catch(NmsStorageException nmse) {
       throw nmse;
   }
  }
  /**
   * Deletes an alert. does not keep history of it.
   * @param entity Contains list of alerts that to be deleted.
   */
  
  
  public   void deleteAlert(String entity,String userName)throws UserTransactionException, RemoteException, NmsStorageException
  {
  
    Alert a = null;
    try {
    // Loads by key and deletes without lock checks; a missing key is only logged.
    a= getAlert(entity);
    }catch(NmsStorageException nmse) {
        throw nmse;
    }
    if(a!=null){
      try{
            deleteAlert(a,userName,false);
      }catch(AccessDeniedException acc)
      {
        NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("AccessDeniedException thrown while locking the Alert object in faultMgr.deleteAlert ")+a,acc);
        return ;
      }catch(UserTransactionException usrExp) {
          throw usrExp;
      }
    }
    else
        NmsLogMgr.ALERTUSER.log(NmsUtil.GetString("Corresponding Alert object is null in - deleteAlert(String)"),2); 
  }
  /**
   * delete an alert. does not keep history of it.
   * @param prop contains the list of alerts to be deleted.
   */
  
  public   void deleteAlert(Properties prop,String userName)throws UserTransactionException, RemoteException, NmsStorageException
   {
  try{
    if(prop==null||prop.size()==0)
      return;
    // Matches alerts by properties and deletes the resulting keys with lock handling.
    Vector v =  getObjectNamesWithProps(prop);
    if(v==null || v.size()==0)
        return;
    deleteAlert(v,userName,true);
    }catch(NmsStorageException nse) {
         throw nse;
     }catch(UserTransactionException usrExp) {
         throw usrExp;
     }
  }
  /**
   * Update the notes field of an alert.
   * @param alert The alert to be updated.
   */
  
  public   void updateNotes(Alert alert,String notes)throws UserTransactionException, RemoteException, NmsStorageException {
    if(notes==null || notes.trim().equals("")){
      return;
    }
    if(alert==null){
      return;
    }
    String entity =alert.getKey();
      if(entity == null || entity.equals("")) {
          return;
      }
      try{
          if(getAlert(entity) == null)
          {
              NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Alert : Tried to Update a non Existing Alert with key : ")+entity,null);
              return;
          }
    Alert lastAlert = (Alert)alert.clone();
      // The alert's notes field becomes "Annotated", while the actual text goes into an annotation
      // credited to "Default User".
      alert.setNotes("Annotated");
    
      AlertAnnotation altan = createAlertAnnotation(alert,"Default User",notes); //No I18N

    // Locks are kept (false). Two separate update vectors are built, one for the logger and one
    // for observers.
    logger.update(this,createVectorForUpdate(alert,lastAlert),false);
    try{                  
              comapi.addObject(true,altan);
    }catch(NmsStorageException nse) {
        throw nse;
    }catch(UserTransactionException userTran){
        throw userTran;
    }

    try{
	  alertNotifier.notify(createVectorForUpdate(alert,lastAlert));
    }catch (Exception e){
       NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception in FaultMgr while notifying Observers.")+e,e); 
    }
      }catch(UserTransactionException usrExp) {
          throw usrExp;
      }catch(NmsStorageException nmse) {
          throw nmse;
      }
  }
  /**
   * Updates the notes field of an alert.
   * @param entity confains the entity.
   * @param notes The notes to be updated.
   */
  
  void updateNotes(String entity,String notes)throws UserTransactionException, RemoteException, NmsStorageException {
    if(notes==null || notes.trim().equals("")){
      return;
    }
    Alert a = null ;
    try {
    // Loads by key and delegates; a missing alert does nothing.
    a = getAlert(entity);
    if(a!=null) {
      updateNotes(a,notes);
    }
    }catch(UserTransactionException usrExp) {
        throw  usrExp;
    }catch(NmsStorageException nmse) {
        throw nmse;
    }
  }
  /**
   * Update the notes field of an alert.
   * @param entity contains the entity.
   * @param username Contains the user name who updates.
   * @param notes The notes to be updated.
   */
  
  void updateNotes(String entity, String username, String notes, boolean dealWithLock, boolean removeLock)throws AccessDeniedException, TimeoutException, UserTransactionException, RemoteException, NmsStorageException {
    // Loads the alert, with a lock when dealWithLock and alert locking are both on, and delegates.
    // A lock timeout is logged and rethrown.
    if(notes==null || notes.trim().equals("") || username==null || username.trim().equals("")){
      return;
    }
    Alert a = null;
    try{
        if(dealWithLock){
        	if(alertLock){
        		try{
     		    	a = getAlertWithLock(entity, 5);
        		}catch(TimeoutException exe){
				    NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("TimeoutException thrown while locking for the Alert object")+ entity+ NmsUtil.GetString(" in faultMgr.pickupAlert for vector of objects "), exe);
		    		throw exe;
        		}
		    }
		    else{
        		a = getAlert(entity) ;
		   	}
		}
	 	else{
        		a = getAlert(entity) ;
		}
    	if(a!=null)
    	{
      		updateNotes(a,username,notes, dealWithLock, removeLock);
    	}
    }catch(UserTransactionException usrExp) {
         throw usrExp;
    }catch(TimeoutException tmExp) {
         throw tmExp ;
    }catch(AccessDeniedException acExp)
    {
          NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("AccessDeniedException thrown while locking the Alert object in faultMgr.pickupAlert "), acExp);
          throw acExp;
    }catch(NmsStorageException nmse) {
            throw nmse;
    }
  }

  /**
   * Update the notes field of an alert.
   * @param a The alert to be updated.
   * @param who Contains the user name
   * @param notes The notes to be updated.
   */
  
  void updateNotes(Alert a,String who,String notes, boolean dealWithLock, boolean removeLock)throws AccessDeniedException, UserTransactionException, RemoteException, NmsStorageException {

    if((notes==null || notes.trim().equals("")) || who==null || who.trim().equals(""))
    {
        return;
    }
    if(a==null){
      return;
    }
    String entity = a.getKey();
      if(entity == null || entity.equals("")) {
          return;
      }
    try{

              // Existence is checked in the store first, then write access is checked against the
              // alert's lock id.
              if(getAlert(entity) == null)
                  return;
	       if(dealWithLock){
		if(alertLock){
	    	checkForAccess(a);
		}
        }
    Alert lastAlert = (Alert)a.clone();
    a.setNotes("Annotated"); //No I18N
    // The stored annotation is the localized "Annotation" label plus the notes, while the plain
    // notes go to listeners with action 42.
    AlertAnnotation altan = createAlertAnnotation(a,who," "+NmsUtil.GetString("Annotation")+" : "+notes); //No I18N
    // removeLock decides whether the logger releases the caller's locks.
    logger.update(this,createVectorForUpdate(a,lastAlert), removeLock);
    try{                  
   comapi.addObject(true,altan);
      }catch(NmsStorageException nse) {
           throw nse;
    }catch(Exception ex) {
          NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Error while adding annotation using updateNotes(Alert,String,String) method "),ex);
    }
    try{
          alertNotifier.notify(createVectorForUpdate(a,lastAlert));
          notifyListeners(42,who,a,notes);
    }catch (Exception e){
         NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception in FaultMgr while notifying Observers/AlertListeners")+e,e);
    }
    }catch(UserTransactionException usrExp) {
        throw usrExp;
    }catch(NmsStorageException nmse) {
        throw nmse;
    }
  }


  void addHistory(AlertHistory altHistory) throws UserTransactionException, RemoteException, NmsStorageException{
    // Stamps the stored alert and the history record with the same current time, and updates the
    // alert's modTime while keeping locks. It then stores the history, regardless of
    // wantAlertHistory; a missing alert means nothing is stored.
    try{
        Alert a = null;
       try {
           a = (Alert)comapi.getObject(altHistory.getKey());
       }catch(NmsStorageException nse) {
           throw nse;
       }catch(UserTransactionException usrExp) {
           throw usrExp;
       }catch(Exception ex) {
           NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception while accessing the Alert object in addHistory(AlertHistory) method"),ex);
       }
        if(a!=null) {
            Alert lastAlert = (Alert)a.clone();
            a.setModTime(System.currentTimeMillis());
            altHistory.setModTime(a.getModTime());
            logger.update(this,createVectorForUpdate(a,lastAlert),false); //To update the lastModified field in the Alert table...not removing the locks
            try{                  
                comapi.addObject(true,altHistory);
            }catch(NmsStorageException nse) {
                throw nse;
            }
            
            try{
              alertNotifier.notify(createVectorForUpdate(a,lastAlert));
            }catch (Exception e){
             NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception in FaultMgr while notifying Observers.")+e,e); 
            }
        }
    }catch(UserTransactionException usrExp) {
        throw usrExp;
    }
  }
  /**
   * Add an annotation.
   * @param altan AlertAnnotation to be added
   */
  
  void addAnnotation(AlertAnnotation altan,String userName)throws UserTransactionException, RuntimeException, RemoteException, NmsStorageException{
    try {
        // Blank notes or a blank author are ignored.
        if(altan.getNotes() == null || altan.getNotes().trim().equals("") || altan.getWho() == null || altan.getWho().trim().equals(""))
        {
           return;
        }
        Alert a=null;
         try {
             a = (Alert)comapi.getObject(altan.getKey());
         }catch(NmsStorageException nse) {
             NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("NmsStorageException while accessing Alert object in adding history, using addAnnotation(AlertAnnotation) "),nse);
             throw nse;
         }catch(UserTransactionException usrExp) {
             throw usrExp;
         }catch(Exception ex) {
             NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception while accessing Alert object in adding history, using addAnnotation(AlertAnnotation) "),ex);
         }
		
      // Same sequence as addHistory: a shared timestamp, a logger update that keeps locks, the
      // annotation insert, then observers and listeners (action 42).
      if(a!=null){   
        Alert lastAlert = (Alert)a.clone();
      	a.setModTime(System.currentTimeMillis());

        altan.setModTime(a.getModTime());
                  
	logger.update(this,createVectorForUpdate(a,lastAlert),false);
	try{
          comapi.addObject(true,altan);
        }catch(NmsStorageException nse) {
              NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("NmsStorageException while adding annotation, using the addAnnotation(Annotation) method "),nse);
              throw nse;
        }
	try{
          alertNotifier.notify(createVectorForUpdate(a,lastAlert));
          notifyListeners(42,altan.getWho(),a,altan.getNotes());
      }catch (Exception e){
        NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception in FaultMgr while notifying Observers.")+e,e); 
      }
    }
    }catch(UserTransactionException usrExp) {
        throw usrExp;
    }catch(RuntimeException ex) {
        throw ex;
    }
  }
  /**
   * Builds the one-entry update batch [[alt, TRUE, lastAlert, severity]] that logger.update and
   * alertNotifier take; lastAlert is the state before the change.
   */
  private Vector  createVectorForUpdate(Alert alt,Alert lastAlert){
       Vector vect=new Vector(4);
        vect.addElement(alt);
        vect.addElement(new Boolean(true));
        vect.addElement(lastAlert);
        vect.addElement(new Integer(alt.getSeverity()));
        Vector parent = new Vector(1);
        parent.addElement(vect);
        return parent;
  }

  /**
   * Uses the current time and the alert's own picker and notes.
   */
  private AlertAnnotation createAlertAnnotation(Alert a){
    AlertAnnotation altan = new AlertAnnotation();
    altan.setEntity(a.getEntity());
    altan.setModTime(System.currentTimeMillis());
    altan.setWho(a.getWho());
    altan.setNotes(a.getNotes());
    altan.setOwnerName(a.getOwnerName());
    return altan;
  }

  /**
   * Uses the alert's modTime so the annotation lines up with the update it describes.
   */
  private AlertAnnotation createAlertAnnotation(Alert a,String who,String notes){
    AlertAnnotation altan = new AlertAnnotation();
    altan.setEntity(a.getEntity());
    altan.setModTime(a.getModTime());
    altan.setWho(who);
    altan.setNotes(notes);
    altan.setOwnerName(a.getOwnerName());
    return altan;

  }
 /**
  * History record stamped with the alert's modTime and carrying the alert's own notes.
  */
 private AlertHistory createAlertHistory(Alert a){
    AlertHistory altan = new AlertHistory();
    altan.setEntity(a.getEntity());
    altan.setModTime(a.getModTime());
    altan.setNotes(a.getNotes());
    altan.setOwnerName(a.getOwnerName());
    return altan;

  }

  /**
   * History record stamped with the alert's modTime and carrying the given notes.
   */
  private AlertHistory createAlertHistory(Alert a, String notes){
    AlertHistory altan = new AlertHistory();
    altan.setEntity(a.getEntity());
    altan.setModTime(a.getModTime());
    altan.setNotes(notes);
    altan.setOwnerName(a.getOwnerName());
    return altan;

  }
	/**
	 * Monitor that producers wait on in update() while inQ is over waitSize.
	 */
	private Integer tempInt = new Integer(1);
		/**
		 * Serves as both the queue limit (3000 events) and the wait time in milliseconds.
		 */
		int waitSize = 3000 ;
  public void update(Observable ob, Object obj) {
			// Back-pressure: a producer facing more than 3000 queued events waits in steps of up
			// to 3000 ms until run() drains the queue or shutdown starts.
			while(inQ.size() > waitSize && !shutDownFlag) {
				synchronized(tempInt) {
					try{
						tempInt.wait(waitSize);
					}catch(InterruptedException e) {
					}
				}
			}

	  // Accepts a single Event or a Vector of Events; other objects are ignored.
	  if(obj instanceof Event){
      Event e = (Event)obj;
      addEvent(e);
    }
    else if(obj instanceof Vector){
      for(Enumeration en=((Vector)obj).elements();en.hasMoreElements();){
          Event e = (Event)en.nextElement();
          addEvent(e) ;
      }
    }
  }

  // Names of deleted ManagedObjects whose alerts are yet to be acted upon
  private Vector onDeletingMOVector = new Vector();

  /**
   * Queues a ManagedObject name whose alerts are to be acted upon as per ACTION_ON_DELETING_MO.
   */
  public void addOnDeletingMOVector(String objName) {
  	// Nothing is queued in none mode, and repeated names are stored once.
  	if(onDeletingMO.equalsIgnoreCase("none")) {
		return;
	}
    if(!onDeletingMOVector.contains(objName)) {
    	onDeletingMOVector.addElement(objName);
    }
  }

  /**
   * Method to act based on parameter value of ACTION_ON_DELETING_MO.
   */
  private void actionOnDeletingMO() {
  	try {
		if(onDeletingMOVector.size() <= 0) {
			return;
		}// If there is no Alert to be deleted then it returns
  		if(!onDeletingMO.equalsIgnoreCase("none")) {
			// Swapped before processing, so names added meanwhile wait for the next pass.
			Vector tempVector = onDeletingMOVector; 
			onDeletingMOVector = new Vector();
			Vector addVector = new Vector();
			for(int i = 0; i < tempVector.size(); i++) {
  				Properties prop = new Properties();
				// Alerts are matched by a source property equal to the object name.
				prop.put("source" , (String) tempVector.elementAt(i)); //No I18N
  				Vector v = getObjectNamesWithProps(prop);
				if(v != null && v.size() > 0) {
					for(int j = 0; j < v.size(); j++) {
						addVector.addElement((String)v.elementAt(j));
					}
				}
			}
    		// All matching keys are deleted or cleared in one batch with lock handling and no user
    		// name, so listeners see action 43.
    		if(onDeletingMO.equalsIgnoreCase("delete")) {
				deleteAlert(addVector,null,true);
  			}else if(onDeletingMO.equalsIgnoreCase("clear")) {
				clearAlert(addVector,null,true);
  			}
  		}
  	}catch(NmsStorageException nse) {
		NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("NmsStorageException caught in FaultMgr.actionDeeleteOnMo().")+" "+nse,null);
  	}catch(UserTransactionException usrExp) {
		NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception while doing action of Deleting MO"),usrExp);
  	}catch(RemoteException reme) {
		NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Remote Exception while doing action of Deleting MO"),reme);
  	}
  }

  /************************************************************************
   * Action methods for events and acks
   **********************************************************************/

  /**
   * addEvent creates an alert.
   * @param e Event
   */
  public void addEvent(Event e){
    // No-criticality events, and events whose key comes back null, are dropped before queuing.
    int failSeverity=e.getSeverity();
    if(SeverityInfo.getInstance().isNoCriticality(failSeverity)){
      return;
    }
    String failentity = NmsUtil.getKey(e.getEntity(),e.getOwnerName());
    if(failentity == null)
        return ;

    synchronized(inQ){
          inQ.addElement(e);
     }
	}
	void cleanAlerts(long interval) throws RemoteException, UserTransactionException, NmsStorageException {

	  try{
		// Delegates the age-based clean-up to AlertLog, then marks this Observable changed;
		// notifyObservers is not called here.
		logger.cleanAlerts(interval);
		setChanged();
	  }catch(UserTransactionException usrExp){
		 throw usrExp;
	  }
	}
  public void saveState(){
  }
  /**
   * updateManagedObjectCount in batch
   * @param tempVector Content source vector
   */
  void updateMOAsBatch(Vector tempVector,Hashtable tempTable) {
	if(emgr.getAlertToManagedObjectPropogation().equals("none") ) {
		return;
	}
	// Guarded by sourceVector's monitor, which UpdateStatus also takes when it swaps the
	// collections.
	synchronized(sourceVector) {
		if(isBatchUpdate()) {
			for(int i=0 ; i < tempVector.size() ; i++ ) {
				String source = (String)tempVector.elementAt(i);
                if(source != null){
                    // A repeated source is moved to the end, so the order reflects the latest
                    // update and each source appears once. For example, [a, b] plus b stays [a,
                    // b], and [a, b] plus a becomes [b, a].
                    int index = sourceVector.indexOf(source);
                    if(index != -1){
                        sourceVector.removeElementAt(index);
                    }
                    sourceVector.addElement(source);
                }
			}
		// One alert per source key; later batches overwrite earlier entries for the same source.
		updateMOTable.putAll(tempTable);
		}
    }
  }
  /**
   * updateManagedObject
   * @param a alert
   */
  void updateManagedObject(Alert a){
    if(!isBatchUpdate() && a!=null&&a.getSource()!=null&&!emgr.getAlertToManagedObjectPropogation().equals("none")){
     int updateSeverity=-1;
     SeverityInfo info = SeverityInfo.getInstance();
        try{
    	    // latest: a deleted alert (special-purpose severity) asks the store for the latest
    	    // remaining severity of its source; otherwise the alert's own severity is used.
    	    if(emgr.getAlertToManagedObjectPropogation().equals("latest")){
                if(a.getSeverity()==info.getSpecialPurposeSeverity()){
        	        updateSeverity=comapi.getUpdateSeverity(a.getSource(),a.getOwnerName(),true);
                }else{
        	      updateSeverity=a.getSeverity();
        	    }
      	    }else if(emgr.getAlertToManagedObjectPropogation().equals("max")){
                int max=SeverityInfo.getInstance().getIterator().getCurrent();
                if(a.getSeverity()==max){
                             updateSeverity=max;
                }else{
                    updateSeverity=comapi.getUpdateSeverity(a.getSource(),a.getOwnerName(),false);
                }
      	    }

          MiniAlert ma = createMiniAlert(a);
      	  ma.setMaxOrLatestSeverityAgainstSource(updateSeverity);
      	  // Queued for UpdateStatus, which passes it to faultToTopo and the propagation filters.
      	  updateManagedObjectVector.addElement(ma);
    	}catch(Exception ee){
           NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Updating ManagedObject from Alerts Exception "), ee);
    	}
      applyPropogation(a);
    }

  }
  void applyPropogation(Alert alt){// No-op
  }
  /**
   * Keeps v, the per-source list of entity severities, in step with alert a, and returns a
   * MiniAlert carrying the source's resulting severity. a's own entry is updated, or removed when
   * a is clear or deleted, and an unseen non-clear alert is appended. In max mode the result is
   * the highest of a's severity and the other entries by SeverityInfo.compare; a special-purpose
   * start value is replaced by the next other entry.
   */
  private MiniAlert getMiniAlertForUpdate(Vector v,Alert a) {
	  	int maxSev=a.getSeverity();
        int inSeverity=maxSev;
		int spSeverity = SeverityInfo.getInstance().getSpecialPurposeSeverity();
       if(v!=null) {
		   boolean found=false;
		   SourceEntity toRemove=null;
          for(Enumeration e=v.elements();e.hasMoreElements();){
              SourceEntity se=(SourceEntity) e.nextElement();
			  int intSev=Integer.parseInt(se.severity);
              // Entries match on entity and owner name, where two null owners count as equal.
              if(a.getEntity().equals(se.entity) && (a.getOwnerName()==se.ownerName || (a.getOwnerName()!=null && a.getOwnerName().equals(se.ownerName))) ){
				  if( ! SeverityInfo.getInstance().isClear(a.getSeverity())&&a.getSeverity()!=spSeverity){
						se.severity=String.valueOf(inSeverity);
					}
					else{
						toRemove=se;
					}
			   		found=true;
		   		}else if(maxSev==spSeverity || SeverityInfo.getInstance().compare(maxSev,intSev)<0){
			   		maxSev=intSev;
				}
           	}//for
		    if(found){
				if(toRemove!=null){
					v.removeElement(toRemove);
					// Outside database mode, an emptied list drops the source from
					// sourceFailureTable.
					if(!(comapi.isDatabaseMode()) && v.size()==0){
						sourceFailureTable.remove(a.getSource());
					}
				}			
			}
		    else if(!SeverityInfo.getInstance().isClear(inSeverity) && !(inSeverity==spSeverity)){
				SourceEntity se = new SourceEntity();
          		se.entity = a.getEntity();
				se.severity=String.valueOf(inSeverity);
          		se.ownerName = a.getOwnerName() ;
				v.addElement(se);
			}
        }
        MiniAlert ma = null;
          ma = createMiniAlert(a);
      if(emgr.getAlertToManagedObjectPropogation()  == null || emgr.getAlertToManagedObjectPropogation().equals("max")) {
	    	ma.setMaxOrLatestSeverityAgainstSource(maxSev) ;
	  	}else if(emgr.getAlertToManagedObjectPropogation().equals("latest")){
			// latest mode: a deleted alert falls back to the severity of the last remaining entry,
			// if any.
			if(inSeverity==spSeverity && v!=null && !(v.size()==0))
			{
          		SourceEntity sentity = (SourceEntity)(v.elementAt(v.size()-1));
				inSeverity=Integer.parseInt( sentity.severity);
			}
	  		ma.setMaxOrLatestSeverityAgainstSource(inSeverity) ;
	  	}
      return ma;
  }
  private MiniAlert createMiniAlert(Alert a) {
      MiniAlert ma = null;
        // With an EXTENDED-CLASS configured, the subclass is built through its (Alert) constructor
        // and the core fields are copied over; a null result or an exception falls back to a plain
        // MiniAlert.
        if (baseMiniAlertFlag){
              try {
                  Object[] array = { a };
                  ma = (MiniAlert)baseMiniAlertConstructor.newInstance(array);
                  if(ma != null){
                      ma.setId(a.getId());
                      ma.setSource(a.getSource());
                      ma.setEntity(a.getEntity());
                      ma.setSeverity(a.getSeverity());
                      ma.setOwnerName(a.getOwnerName());
                
                  }else
                      ma =  new MiniAlert(a);
              }
              catch (Exception exp){
                  NmsLogMgr.ALERTUSER.log(NmsUtil.GetString("Error creating an instance of MiniAlert: ")+exp,2);
                  ma =  new MiniAlert(a);
              }
           }
           else
              ma =  new MiniAlert(a);
          return ma;

  }
  void initializeParsersAndFilters() {
    try {
      // Loads conf/alert.filters only while no filters are present, so a repeated call keeps the
      // list already loaded.
      if(filters == null || filters.size() == 0) {

          FilterList filterlst = new FilterList();
          filterlst.loadFilters(PureUtils.rootDir+"conf/alert.filters");//No I18N
          filters = filterlst.filters;
      }

    }catch(Exception exp){
      NmsLogMgr.ALERTUSER.log(NmsUtil.GetString("Error while initaling the filter: ")+exp,1);
    }
  }
    void initializePropagationFilter(){
        String file = PureUtils.rootDir+"conf/propagation.filters";//No I18N
          BufferedReader is = null;
        String line=null;
        try{
	    is = new BufferedReader(new InputStreamReader(CommonUtil.openFile(new File(file))));
	    // The mark lets the plain-text branch rewind to the start after the first content line has
	    // been read.
	    is.mark(100);
	    // Skips blank and # lines to find the first content line, which decides the file format.
	    while((line = is.readLine())!=null){
		  	line = line.trim();
	    	if(line.equals("") || line.startsWith("#"))//No I18N
	      		continue;
	    	else
	      		break;
	    }//while
	    // XML format: FILTER tags name PropagationFilter classes, and the first usable
	    // EXTENDED-CLASS tag names a MiniAlert subclass for createMiniAlert.
	    if(line!= null && line.startsWith("<?xml")){//No I18N
            /*** XML File Parser ***/
            XMLDataReader xmlReader  = new XMLDataReader(file,false) ;
                if(xmlReader.getRootNode()== null) { //Xml file is not in the correct format
                    NmsLogMgr.ALERTERR.fail(MessageFormat.format(NmsUtil.GetString("Problem : There is some problem while Parsing the {0} file. It is advisable to check the file and restart the Server. The Server will continue to run, but Propagation Filter services will be disabled."), new String[] { file }),null);
                    return;
                }
                Vector children = xmlReader.getRootChildNodes();
                Enumeration en = children.elements();
                while(en.hasMoreElements()) {
                    XMLNode node = (XMLNode)en.nextElement();
                    if(node.getNodeType() == XMLNode.ELEMENT) {
			  			if(node.getNodeName().equals("FILTER")) {//No I18N
			  		        Hashtable hash = node.getAttributeList() ;
							if(hash != null && !hash.isEmpty()) {
						         String filterClass = (String)hash.get("className");//No I18N
						         if(filterClass != null)
						            addPropFilter(filterClass) ;
														
						    }
						}else if(!baseMiniAlertFlag && node.getNodeName().equals("EXTENDED-CLASS")) {//No I18N
							String miniAlertClass = (String)(node.getAttribute("className"));//No I18N
							if (miniAlertClass != null)
							{
								try{
									// The class must extend MiniAlert and offer a public (Alert)
									// constructor; otherwise default MiniAlert instances are used.
									if (!com.adventnet.nms.alertdb.MiniAlert.class.isAssignableFrom(Class.forName(miniAlertClass))) {
										NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("The EXTENDED-CLASS ")+miniAlertClass+NmsUtil.GetString(" specified in Propagation Filter doesn't extend com.adventnet.nms.alertdb.MiniAlert. Default MiniAlert instances will be passed to applyPropagation(MiniAlert) method."),null);
										continue;
									}//if
									Class[] array = { Alert.class } ;
									baseMiniAlertConstructor = Class.forName(miniAlertClass).getConstructor(array);
									if(baseMiniAlertConstructor != null) {
										baseMiniAlertFlag = true;
									}
								}catch (ClassNotFoundException ce){
									NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("ClassNotFoundException occured while instantiating the EXTENDED-CLASS in Propagation Filter. Default MiniAlert instances will be passed to applyPropagation(MiniAlert) method: ")+miniAlertClass +": ",ce);
									
								}catch(Exception ex) {
									NmsLogMgr.ALERTUSER.log(NmsUtil.GetString("Error in instantiating the EXTENDED-CLASS in Propagation Filter: ")+miniAlertClass+": "+ex,2);
                    			}							
							}
						
			    		}else{
			      			// Any other element name is reported and skipped.
			      			NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Invalid Tag found in conf/propagation.filters file. That tag will be omitted:"+node.getNodeName()),null);
                    	}//else
		    		}//if
                }//while
		  		return;    
            }
            else{
              /*** Conventional File Parser ***/
              Vector filterList = new Vector();
              // Plain format: each non-blank line not starting with # is a class name, which is
              // loaded and remembered for the rewrite.
              is.reset();
              while((line = is.readLine())!=null){
                if(line.trim().equals("") || line.startsWith("#"))//No I18N
                  continue;
                addPropFilter(line) ;
                filterList.addElement(line) ;
              }
              File f = new File(file);
              // After a backup into conf/backup, the file is rewritten as XML with one FILTER per
              // class, so later starts take the XML branch.
              PureServerUtils.backupFile(f ,new File(PureUtils.rootDir+"conf/backup")) ;
	      		if(PureServerUtils.isEveryThingOk(f)) {
                  /*** Writing it to File as XML ***/

                  XMLNode root = new XMLNode() ;
                  root.setNodeName("PROPAGATION_FILTERS") ; //No I18N
                  root.setNodeType(XMLNode.ELEMENT) ;

                  XMLNode commNode = new XMLNode() ;
                  commNode.setNodeType(XMLNode.COMMENT) ;
                  commNode.setNodeValue(getComments()) ;
                  root.addChildNode(commNode) ;

                  for(int i = 0;i<filterList.size();i++ ){
                      XMLNode clasEntry = new XMLNode() ;
                      clasEntry.setNodeName("FILTER") ;//No I18N
                      clasEntry.setNodeType(XMLNode.ELEMENT) ;
                      root.addChildNode(clasEntry) ;
                      clasEntry.setAttribute("className",(String)filterList.elementAt(i)) ;//No I18N
                  }
                  new XMLDataWriter(file,root) ;
                }else{
                  NmsLogMgr.ALERTUSER.log(NmsUtil.GetString("Error writing in XML format: ")+file,2);
              }//if
            }//if
        }
        catch(IOException e){
          NmsLogMgr.ALERTUSER.log(NmsUtil.GetString("PropagationFilter File Error: ")+file+": "+e,2);

        }
        finally{
            try{
                if(is!=null){
                    is.close();
                    is = null;
                }
            }catch(IOException ioe){
		          NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("IOException caught while closing the IOStreams.  ")+ioe,null);
            }
        }
    }

    /*
     *  populateDB
     */
    private void populateDB() {
        // Runs populateAlertFilterDB and then publishes the filter API on the shared scheduler
        // about one second later, off the initialize() thread.
        Runnable r = new Runnable () {
			public void run() {
                try{
                		populateAlertFilterDB();
                		publishAlertFilterAPI();
                }catch(Exception exp) {
                    NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception caught in FaultMgr. ")+exp,exp);
                }
			}
		};
		NmsUtil.scheduler.scheduleTask(r,System.currentTimeMillis()+1000) ;
    }
    
    /**
     * This method is to populate Alert filters, that are instantiated already in NMS,
     * in Relational Table.
     */
    private void populateAlertFilterDB() throws NmsStorageException {
        try{
            populateAlertFilterDB(filters);
        }catch(NmsStorageException nmse) {
            NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("NmsStorageException caught in FaultMgr. ")+nmse,nmse);
            throw nmse;
        }catch(Exception ee) {
            NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception occured in FaultMgr while populating Alert Filter table.  ")+ee,ee);
        }
    }
    
    /**
     * This method is to populate AlertFilter Vector onto the RelationalTable.
     * @param filterVector - Vector of AlertFilter objects
     */
   public void populateAlertFilterDB(Vector filterVector) throws NmsStorageException {
        
        Vector tempVector = new Vector();
        Hashtable tempHash = new Hashtable();
        
        if(filterVector == null){
            return; // Just return the control
        }
        
        try{
            for(Enumeration filterEnum = filterVector.elements();filterEnum.hasMoreElements();) {
                AlertFilter af = (AlertFilter)filterEnum.nextElement();
                
                // Get Name and put it in Hashtable so that it can be used for both the
                // Tables, AlertFilter and AlertFilterAction
                Properties prop = af.getProperties();
                String filterName = (String)prop.get("name");
                
                // A filter is stored only if it has properties, a name and at least one action;
                // its actions go into tempHash under the filter name.
                if( (prop != null && prop.size() != 0) && (filterName != null) ) {
                    Vector actionVector = af.getActionProperties();
                    
                    if( (actionVector != null) && (actionVector.size() != 0) ){
                        tempVector.addElement(prop);
                        
                        Vector propActionVector = new Vector();
                        for(Enumeration actionEnum = actionVector.elements();actionEnum.hasMoreElements();) {
                            FilterAction faction = (FilterAction)actionEnum.nextElement();
                            String className = faction.getClass().getName();                            
                            Properties prop1 = faction.getProperties();    
                            // Records each action's implementation class next to its properties.
                            prop1.put("className",className);
                            
                            propActionVector.addElement(prop1);
                        }
                        tempHash.put(filterName,propActionVector);
                    }
                }
            }
            // Filters first, then their actions, both written through the relational helper built
            // in setUpLogger.
            relationalFilter.populateAlertFilterDB(tempVector);
            relationalFilter.populateAlertFilterActionDB(tempHash);
        }catch(NmsStorageException nmse) {
            throw nmse;
        }
    }

    /**
     * Instantiates a PropagationFilter by class name through its no-argument constructor and
     * appends it to propFilters; any failure is logged and the filter skipped.
     */
    void addPropFilter(String type){
	    try{
	      Class cls = Class.forName(type.trim());
	      if (cls == null) {
		NmsLogMgr.ALERTUSER.log(NmsUtil.GetString("No such class found as mentioned in propagation.filters: ")+type,2);
	      }
	      else{
		PropagationFilter filter = (PropagationFilter)cls.newInstance();
		if (filter == null) {
		  NmsLogMgr.ALERTUSER.log(NmsUtil.GetString("Cannot instantiate class: ")+type,2);
		}
		else {
		  propFilters.addElement(filter);
		}
	      }
	    }catch(Exception e){
	      NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("In FaultMgr: Exception instantiating filter: ")+type+": ",e);
	    }
  }

  /*##################################################
   * Getter methods
   *######################################################*/

  public Properties getPropertiesOfAlert(String entity) throws NmsStorageException, UserTransactionException{
     Alert alt = null;
      try {
       // Properties of the stored alert for this key, or null when it is missing or the lookup
       // failed with an unexpected error.
       alt = (Alert)comapi.getObject(entity);
      }catch(NmsStorageException nse) {
           throw nse;
      }catch(UserTransactionException userTran) {
          throw  userTran;
      }catch(Exception ex) {
          NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception while accessing Alert object in getPropertiesOfAlert(String) method"),ex);
      }
      if(alt == null)
          return null;

    return (alt.getProperties());
  }

  /**
   * Method used to return the Objects that satisfies the properties.
   * @param prop contains the properties to be matched.
   */

  public Vector getObjectNamesWithProps(Properties prop) throws UserTransactionException, NmsStorageException {

    // Nothing is returned when prop is null or persistence is off.
    if(prop==null || (!alertPersistence))
      return null;

    // The marker key selects the four-column listing below instead of a property match.
    boolean specialPropertyFlag = prop.containsKey("<SPLL_PRO_PER_TY>");//No I18N

    // Real criteria are answered by comapi, but only when it reports it can filter them fast;
    // otherwise the result is null. For example, {source=x} goes to comapi, while {} or the marker
    // key alone falls through to the full listing.
    if(prop.size() !=0 && !(specialPropertyFlag && prop.size()==1) ){
        Vector v = null;
        if ( comapi.canYouDoThisFilteringFast(prop) ){
            try{
                v=comapi.getObjectNamesWithProps(prop);
            }catch(UserTransactionException usrExp) {
                throw usrExp;
            }catch(NmsStorageException nmse) {
                throw nmse;
            }catch(Exception ex) {
                NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception thrown in getObjectNamesWithProp method"),ex);
                // Unexpected errors yield an empty Vector rather than null.
                v=new Vector(0);
            }
            return v;
        }
        return null;
    }
    Vector v = new Vector();

    String queryVariable = (RelationalUtil.getAlias("entity"));//No I18N

    if(specialPropertyFlag){
        queryVariable = queryVariable+" , "+ RelationalUtil.getAlias("severity")+" , "+ RelationalUtil.getAlias("modTime")+" , "+ RelationalUtil.getAlias("groupName");//No I18N
    }else{
        queryVariable = queryVariable+","+ RelationalUtil.getAlias("modTime");	   //No I18N
    }
	
	// Lists every alert ordered by modTime, oldest first. The plain form returns only the entity
	// column, without owner names.
	String queryString = "select "+queryVariable+" from Alert order by "+ RelationalUtil.getAlias("modTime"); //No I18N
    Statement stmt=null;
    ResultSet rs=null;
        try{
        stmt=query(queryString);
        if(stmt!=null) {
        rs=stmt.getResultSet();
        }
        if(rs!=null) {
	// Marker form: each element is a String[4] of entity, severity, modTime and group name.
	if(specialPropertyFlag){
            while(rs.next()){
		String[] array = new String[4];
                // For one database name, modTime is read as a string; for the others it is read as
                // a long and converted.
                if(PureServerUtils.getDatabaseName().equalsIgnoreCase("TIMESTEN")){
                    array[0] = rs.getString(1);//entity
                    array[1] = rs.getString(2);//severity
                    array[2] = rs.getString(3);//modtime
                    array[3] = rs.getString(4);//group name
                }else{
                    array[0] = rs.getString(1);//entity
                    array[1] = rs.getString(2);//severity
                    array[2] = String.valueOf(rs.getLong(3));//modtime
                    array[3] = rs.getString(4);//group name
                }
                v.addElement(array);
            }//while
        }else {
             while(rs.next()){
                String nextId = rs.getString(1);
                        v.addElement(nextId);
      		 }//while
	    }
        }//if

        }catch(UserTransactionException usrExp) {
            throw usrExp;
        }catch(NmsStorageException nse) {
            NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("NmsStorageException caught in FaultMgr.getObjectNamesWithProps().")+specialPropertyFlag + " "+ nse ,null);
            throw nse;
        }catch(Exception ex) {
            NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception caught in FaultMgr.getObjectNamesWithProps(). ")+ specialPropertyFlag+" "+ex ,null);
        }finally{
          closeStatement(rs,stmt);
        }
        return v;
    }

  /**
  * Getall the alerts count.
  */

  public  Properties getAllAlertCounts(){
	// Totals kept by AlertLog's count server.
	return logger.countServer.getAlertCounts("Totals");
  }

  /**
   * Purges the Alert database and clears the status of the ManagedObjects that had alerts.
   */

    void purgeAlertDB(String userName)throws NmsStorageException, UserTransactionException{
        // Listeners are told first, with a query that selects the alerts about to be purged.
        notifyListeners("PURGE_ALERT","select "+RelationalUtil.getAlias("entity") + ","+RelationalUtil.getAlias("ownerName")+" from Alert");//No I18N
        Statement stmt=null;
        ResultSet rs=null;

        Vector updateMOStatusOnPurgeVector = new Vector();

        try{
            // Collects the sources of alerts whose managed object is not clear, as "source\towner"
            // keys (owner appended unless null or the text NULL), so their status can be reset
            // after the purge.
            stmt=query("select DISTINCT(Alert."+RelationalUtil.getAlias("source")+"), Alert."+RelationalUtil.getAlias("ownerName")+" from Alert , ManagedObject where Alert."+RelationalUtil.getAlias("source")+" = ManagedObject."+RelationalUtil.getAlias("name")+" AND ManagedObject."+RelationalUtil.getAlias("status")+" != "+SeverityInfo.getInstance().getClear());//No I18N

            rs=stmt.getResultSet();
            if(rs !=null){
                while(rs.next()) {
                    StringBuffer sb = new StringBuffer(rs.getString(1));
                    if(rs.getString(2)!=null && !rs.getString(2).equalsIgnoreCase("NULL")){//To check old Data  //No I18N
                        sb.append("\t");//No I18N
                        sb.append(rs.getString(2));
                    }
                    updateMOStatusOnPurgeVector.add(sb.toString());
                }
            }

        }catch(SQLException sqle){
            NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception caught in FaultMgr while updating the Managed objects after purging the database. ")+sqle,sqle);
        }finally{
            closeStatement(rs,stmt);
        }
        // Removes all alerts and, following onDeletingAlert, their companion records; the lock
        // objects are dropped with them.
        logger.removeAllLogs(onDeletingAlert);
		lockObjectTable.clear();
        // Sets each collected managed object's status to clear through faultToTopo.
        new UpdateStatus().updateMOStatusOnPurge(updateMOStatusOnPurgeVector);
        NmsLogMgr.ALERT_AUDITUSER.log(NmsUtil.GetString("Purge AlertDB invoked by the user : ")+userName,1);
    }

  private boolean checkProp(String propval,String objval) {
    return NmsUtil.checkString(objval,propval);
  }

  String getGroupViewMode() {
  		return emgr.getGroupAlertsMode();
  }

  /**
   *this method is used to get the group record from group list
   *in the AVector and the size of this Vector is equals to no of groups
   *present in Alert table.
   *@return null if grptab = none... also the  group list
   **/
  Vector getAlertsBasedOnGroupViewMode() throws NmsStorageException, UserTransactionException
  {
      // Returns null when group mode is none or the store is not in database mode.
      String groupViewMode = getGroupViewMode();
      if(groupViewMode.equals("none"))
          return null;
      Vector retVect = null;
      if(comapi.isDatabaseMode()) {
      try{
              retVect = comapi.getAlertsBasedOnGroupViewMode(getGroupViewMode());
      }catch(NmsStorageException nse) {
        throw nse;
      }catch(UserTransactionException userTran) {
        throw userTran;
      }catch(Exception ex) {
          NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception thrown on executing getAlertsBasedonGroupViewMode "),ex);
      }
      }
      return retVect;
  }
    /**
   *this method is used to get the next alert record of the given group.
   *@return null if grptab = none
   **/
  Vector getNextAlertBasedOnGroupViewMode(String groupName) throws UserTransactionException, NmsStorageException {
      // Returns null when group mode is none or the store is not in database mode; errors other
      // than storage and transaction failures are logged and also give null.
      String groupViewMode = getGroupViewMode();
      if(groupViewMode.equals("none"))
          return null;
         Vector retVect = null;
         if(comapi.isDatabaseMode())
          try{
      		retVect = comapi.getNextAlertBasedOnGroupViewMode(groupName,getGroupViewMode());
          }catch(NmsStorageException nse){
              throw nse;
          }catch(UserTransactionException userTran) {
              throw userTran;
          }catch(Exception ex) {
              NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception thrown on executing getNextAlertBasedGroupViewMode : ")+groupName,ex);
          }
          return retVect;
  }
  /**
   * Returns the index of the group's Vector in toBeReturned, whose first element is the group
   * name, or -1 if the group is absent. String entries are sources without alerts and are skipped.
   */
  private int checkIfGroupAlreadyAdded(Vector toBeReturned,String groupName) {
	 for(int i=0;i<toBeReturned.size();i++){
		Object obj = toBeReturned.elementAt(i);
		if (obj instanceof String) { // Source with no Alerts
		} else {
	    	Vector alertVector = (Vector) obj;
	    	String grp = (String) alertVector.elementAt(0); //Group name
		 	if(grp.equals(groupName)){
		  		return i;
			}
		}
  	 }
        return -1;
  }
  /**
   * Inserts the modTime before the first larger element and returns the index at which it was inserted.
   **/
   private int getIndexAtWhichToInsert(Vector modTimes,long modTimeToInsert){
	  // Keeps modTimes ascending. For example, [10, 20, 30] with 25 becomes [10, 20, 25, 30] and
	  // returns 2; 40 is appended and returns 3; a value equal to an existing one goes after it.
	  for(int i=0;i<modTimes.size();i++){
		Long modTime= (Long)modTimes.elementAt(i);
		if(modTimeToInsert<modTime.longValue()){
		  modTimes.insertElementAt(new Long(modTimeToInsert),i);
		  return i;
		}
	 }
	 modTimes.addElement(new Long(modTimeToInsert));
	 return (modTimes.size()-1);
   }
   public int getStatus(String objName) {
   	   	// Status is unknown while propagation is off.
   	   	if(emgr.getAlertToManagedObjectPropogation().equals("none") ) {
		 	return SeverityInfo.getInstance().getUnknown();
	   	}
	 	return getStatus(objName,emgr.getAlertToManagedObjectPropogation());
   }
   public int getStatus(String objName, String moPropogation) {
   		if(moPropogation!=null && !moPropogation.equalsIgnoreCase("none")){
	   		int status=SeverityInfo.getInstance().getClear();
			String source=objName;
			String ownerName=null;
	        // objName may carry the owner after a tab: "nodeA\tuserX" splits into source "nodeA"
	        // and owner "userX".
	        int index = objName.indexOf("\t");//No I18N
    	    if(index != -1) {
        		source = objName.substring(0,index); 
        		ownerName = objName.substring(index+1); 
            }
    		try{
	    		if(moPropogation.equalsIgnoreCase("max")){//No I18N
					int updateSeverity=comapi.getUpdateSeverity(source,ownerName,false);
					// A special-purpose result means no alert remains, so the status stays clear.
					if(updateSeverity!=SeverityInfo.getInstance().getSpecialPurposeSeverity()){
						status = updateSeverity;
		   			}
		    	}else if(moPropogation.equalsIgnoreCase("latest")){//No I18N
					int updateSeverity=comapi.getUpdateSeverity(source,ownerName,true);
					if(updateSeverity!=SeverityInfo.getInstance().getSpecialPurposeSeverity()){
						status = updateSeverity;
		    		}
		    	}
    		}catch(NmsStorageException ee){
				NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception while getting Status for MO"),ee); 
   			}
    		return status;
        }
        // A null or none mode gives unknown.
        return SeverityInfo.getInstance().getUnknown();
   }
   /**
    * Severity of one alert entity of a source, kept as a string and parsed wherever it is
    * compared.
    */
   class SourceEntity{
      String severity;
      String entity;
      String ownerName = null;
      public String toString()
      {
          if(ownerName != null)
            return "Severity : " + severity +" -- "+ "Entity : " +entity +" -- "+"OwnerName : "+ownerName;
          else
            return "Severity : " + severity +" -- "+ "Entity : " +entity ;
      }
   }
  /**
   * MiniAlerts queued by updateManagedObject for UpdateStatus in per-event mode.
   */
  Vector updateManagedObjectVector = new Vector();
  /**
   * Batch-mode source-to-alert table, filled by updateMOAsBatch and swapped out together with
   * sourceVector by UpdateStatus.
   */
  Hashtable updateMOTable = new Hashtable();
  /**
   * Batch-mode order of pending sources; each appears once, most recent last.
   */
  Vector sourceVector = new Vector();
  /**
   * Second scheduled loop: it takes the pending managed-object updates, passes each severity to
   * faultToTopo and then to each propagation filter, and schedules itself again. An idle pass just
   * schedules again in 100 ms.
   */
  class UpdateStatus implements Runnable
  {
   public void run()
    {
      try{
          Vector tempVect = null;
          if(isBatchUpdate())
            {
                if(sourceVector.size() == 0 )
                  {
                        schedule(100);
					return ;
				}
  				Vector batchVector = null;
                Hashtable tempTable = null;
                // Both collections are swapped together under the lock, so each source still has
                // its alert in the table.
                synchronized(sourceVector){
                    batchVector = sourceVector ;
                    tempTable =  updateMOTable;
                    sourceVector = new Vector();
                    updateMOTable = new Hashtable();
                }
  				tempVect = resolveBatchAlerts(batchVector,tempTable);
  			}else{
	    		if(updateManagedObjectVector.size() == 0  ) {
                        schedule(100);
				  return ;
				}
        		// Swapping the queue lets updateManagedObject keep adding while this batch runs.
        		tempVect = updateManagedObjectVector;
        		updateManagedObjectVector = new Vector();
      		}
      		int count = tempVect.size();
			for(int i =0 ;i<count;i++){
				MiniAlert ma = (MiniAlert)tempVect.elementAt(i);
			
                try {
                    if(faultToTopo != null){
                        // A special-purpose severity, meaning no alert is left, is sent as clear.
                        if(ma.getMaxOrLatestSeverityAgainstSource() != SeverityInfo.getInstance().getSpecialPurposeSeverity())
                            faultToTopo.updateStatus(NmsUtil.getKey(ma.getSource(),ma.getOwnerName()),ma.getMaxOrLatestSeverityAgainstSource());
                        else
                            faultToTopo.updateStatus(NmsUtil.getKey(ma.getSource(),ma.getOwnerName()), SeverityInfo.getInstance().getClear());
                    }

    	    	// Propagation filters run after faultToTopo; a failing filter is logged and the
    	    	// rest still run.
    	    	Enumeration fe = propFilters.elements();
      			while(fe.hasMoreElements()) {
				    PropagationFilter pf = null;
                    try{
				    	pf=(PropagationFilter)fe.nextElement();
				    	pf.applyPropagation(ma);
                    }catch(Exception e){
						NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception occured in ")+pf.getClass().getName()+NmsUtil.GetString(", a User defined Propagation Filter class. ")+e,null);
                    }
				}
                }catch(Exception e) {
                    NmsLogMgr.ALERTERR.fail("",e);
                }
			}//for
	 	schedule();
	}catch(Exception ee) {
        NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception in UpdateStatus thread =="),ee);
		schedule();//reschedule
	}
  }
  void schedule() {
      schedule(100);
  }
  /**
   * The delay is floored at 100 ms: 50 gives 100, and 500 gives 500.
   */
  void schedule(long delay) {
      long interval = 100;
      if(delay > interval)
           interval = delay;
      NmsUtil.scheduler.scheduleTask(this,System.currentTimeMillis()+interval);
  }
  /**
   * Used after a purge: each "source\towner" key gets clear status.
   */
  void updateMOStatusOnPurge(Vector v){
    if(faultToTopo != null){
        for(int i=0; i<v.size();i++){
            faultToTopo.updateStatus(v.elementAt(i).toString(), SeverityInfo.getInstance().getClear());
        }
    }
  }
  }
  private Vector resolveBatchAlerts(Vector batchVector,Hashtable alertTable){
	 Vector resultVector=new Vector();
     SeverityInfo info = SeverityInfo.getInstance();
	  int specialPurposeSeverity=info.getSpecialPurposeSeverity();
      // The severity SeverityInfo's iterator reports as current is used as the maximum, as in
      // updateManagedObject.
      int maxSeverity=info.getIterator().getCurrent();
	  // max: a source whose alert already has that severity is decided at once. The rest are
	  // looked up in chunks of batchSize, using the same ceiling division as processBatchEvents.
	  if(emgr.getAlertToManagedObjectPropogation().equals("max")){
       Properties mainTable = new Properties();
       int totalSize=batchVector.size();
       int iterationSize=(totalSize-1)/batchSize+1;
       for(int i=0;i<iterationSize;i++){
            Vector subSourceVector=new Vector();
            int loopCount=i*batchSize;
            if(i==iterationSize-1){
                for(int j=loopCount;j<totalSize;j++){
                  String source=(String)batchVector.elementAt(j);
                  Alert alt=(Alert)alertTable.get(source);
                  if(alt.getSeverity()==maxSeverity){
                      mainTable.setProperty(source,String.valueOf(maxSeverity));
                  }else{
                      subSourceVector.addElement(source);
                  }
                }    
            }else{
                for(int j=loopCount;j<loopCount+batchSize;j++){
                   String source=(String)batchVector.elementAt(j);
                  Alert alt=(Alert)alertTable.get(source);
                  if(alt.getSeverity()==maxSeverity){
                      mainTable.setProperty(source,String.valueOf(maxSeverity));
                  }else{
                      subSourceVector.addElement(source);
                  }
                }
            }
            Properties iterTable =  new Properties();
            try{
                iterTable = comapi.getBatchUpdateSeverity(subSourceVector);
            }catch(NmsStorageException ee){
                NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Updating ManagedObject from Max Batch Alerts Exception "), ee);
            }
            mainTable.putAll(iterTable);
       }
       // A source the store returned nothing for keeps the special-purpose severity, which
       // UpdateStatus sends as clear.
       for(int i=0;i<batchVector.size();i++){
		  int updateSeverity=specialPurposeSeverity;
		  String source=(String)batchVector.elementAt(i);
          String stringSeverity = mainTable.getProperty(source);
          if(stringSeverity != null)
            updateSeverity = Integer.parseInt(stringSeverity);
	  	  MiniAlert miniAlert=createMiniAlert((Alert)alertTable.get(source));
	      miniAlert.setMaxOrLatestSeverityAgainstSource(updateSeverity);
	      resultVector.add(miniAlert);	
	   }
	 }else if(emgr.getAlertToManagedObjectPropogation().equals("latest")){
		 // latest: a deleted alert asks the store for the latest remaining severity of its source;
		 // otherwise the alert's own severity is used.
		 int updateSeverity=specialPurposeSeverity;	
		 for(int i=0; i<batchVector.size() ; i++){
			String source=(String)batchVector.elementAt(i);
            Alert a=(Alert)alertTable.get(source);
            if(a.getSeverity()==specialPurposeSeverity){
    		  try{
    		  	updateSeverity=comapi.getUpdateSeverity(source,a.getOwnerName(),true);
              }catch(NmsStorageException ee){
              	NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Updating ManagedObject from Latest Batch Alerts Exception "),ee);
          	  }
            }else {
              updateSeverity = a.getSeverity() ;
            }
            MiniAlert miniAlert=createMiniAlert(a);
	      	miniAlert.setMaxOrLatestSeverityAgainstSource(updateSeverity);
            resultVector.add(miniAlert);
		 }
	}
	return resultVector;
  }
  /**
   * Turns per-source String[] rows (entity, severity) into SourceEntity lists. It leaves out the
   * entity of that source's own alert and gives each entry that alert's owner name.
   */
  private Hashtable getSourceEntityObjects(Hashtable stringArrayTable,Hashtable alertTable){
    Hashtable resultTable = new Hashtable();
    Enumeration keys = stringArrayTable.keys();
    while(keys.hasMoreElements()) {
       String source = (String)keys.nextElement();
       Vector stringArrayVector = (Vector)stringArrayTable.get(source);
       Alert a = (Alert)alertTable.get(source);
       Vector sourceEntityVector = new Vector();
       for(int i=0;i<stringArrayVector.size();i++){
           String[] array = (String[])stringArrayVector.elementAt(i);
           SourceEntity se = new SourceEntity();
           se.entity = array[0];
           se.severity = array[1];
           if(!se.entity.trim().equals(a.getEntity().trim())) {
               se.ownerName = a.getOwnerName();
               sourceEntityVector.addElement(se);
           }
       }
       resultTable.put(source,sourceEntityVector);
    }
    return resultTable;
  }
  int getAlertQueueSize()
	{
		return inQ.size();
	}
    /**
     * Used to execute an  user defined SQL query.
     * "sqlString" should contain the complete SQL query string to be given to the database
     */

    public Statement query(String sqlString) throws NmsStorageException, UserTransactionException {

        // The caller must close the returned Statement and its ResultSet, as closeStatement does
        // in this class.
        return comapi.query(sqlString);

    }
    /**
     * Used to execute an  user defined SQL query.
     * "sqlString" should contain the complete SQL query string to be given to the database
     */

    public ResultSet[] query(String sqlString, String delimiter) throws NmsStorageException, UserTransactionException {

        return comapi.query(sqlString,delimiter);

    }
    /**
     * Used to execute an  user defined SQL query.
     * "sqlString" should contain the complete SQL query string to be executed( updateQuery)updating database
     */

    public void execute(String sqlString) throws NmsStorageException, UserTransactionException {

          comapi.execute(sqlString);

    }
  

  /**
   * get save directory
   */

  public String getSaveDirectory()
  {
	  return saveDir;
  }


  /**
   * set save directory
   */

  public void setSaveDirectory(String saveDir){
	  this.saveDir=saveDir;
          // Before initialize() there is no alserver yet; setUpParsersAndFilters copies saveDir
          // into it later.
          if(alserver != null)
              alserver.setSaveDirectory(saveDir);
  }


  /**
   * get print command
   */

  public String getPrintCommand()
  {
	  return printcmd;
  }


  /**
   * set print command
   */

  public void setPrintCommand(String printcmd)
  {
	  this.printcmd=printcmd;
          // Also pushed to AlertSessionBE at once, so sessions see the change.
          AlertSessionBE.printCommand=printcmd;
  }

  /**
   * get debug
   */

  public boolean getDebug()
  {
	  return DEBUG;
  }


  /**
   * set debug
   */

  public void setDebug(boolean DEBUG)
  {
	  this.DEBUG=DEBUG;
  }
  /**
   * Configures how the user properties of an event are carried into the alert
   * ("append", "latest" or "none").
   * @param alertsUserProperty
   */
  public void setAlertUserProperties(String alertsUserProperty){
	 // setUserProperties compares this value trimmed and ignoring case, so it can be stored as
	 // given.
	 userProperties = alertsUserProperty;
  }
    /**
     * Only stored here and reported by getAlertModuleParams.
     */
    private int alertWindowSize = 500;
	public void setAlertWindowSize(int size){
		alertWindowSize=size;
	}
  	public int getAlertWindowSize(){
	return alertWindowSize;
  }
   /**
   * This method configures whether alert history needs to be maintained or not.
   */
  public void setCreateAlertHistory(boolean bool){
      wantAlertHistory = bool;
  }
  public void setOnDeletingAlert(String str){
      onDeletingAlert = str;
  }
  public void setOnDeletingMO(String str){
      onDeletingMO = str;
  }
  /**
   * Static, so one hook is shared by all FaultMgr instances. It is set from the faultToTopo entry
   * of the interfaces list in initialize(); null turns off status pushes.
   */
  private static FaultToTopoIfc faultToTopo ;
  /**
   * Resolved once by createLockObject from lockClassName and then reused.
   */
  transient Class lockClass;
  private void getLockClassName() {
	try{
			// LOCK_CLASS names the LockableObject implementation; when it is absent, or reading it
			// fails, DefaultLockableObject is used.
			lockClassName= NmsUtil.getParameter("LOCK_CLASS");
			if (lockClassName==null) {
				lockClassName="com.adventnet.nms.util.DefaultLockableObject";
			}
		}catch(Exception e) {
			 lockClassName="com.adventnet.nms.util.DefaultLockableObject";
			 NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Using Default implementation of Lockableinterface  as an Exception occured while trying to instantiating the Lockable implementation : ")+e,e);
		}
  }

    /**
     * Used to configure Alert locking
     */
  public void setAlertLock(boolean lock){
	  alertLock=lock;
  }

    /**
     * Header comment written into propagation.filters when the file is converted to XML.
     */
    private String getComments() {
        String lineSep = System.getProperty("line.separator");//No I18N
        StringBuffer buff = new StringBuffer();
        buff.append(lineSep);
        buff.append("   This file lists Java classes to be run as propagation filters");//No I18N
        buff.append(lineSep);
        buff.append("   The classes must implement com.adventnet.nms.alertdb.PropagationFilter");//No I18N
        buff.append(lineSep);
        buff.append(lineSep);
        buff.append("   The classes that implements the interface com.adventnet.nms.alertdb.PropagationFitler");//No I18N
        buff.append(lineSep);
        buff.append("   should be mentioned with their exact package name in this file.");//No I18N
        buff.append(lineSep);
        buff.append("   The classes that are mentioned here will be instantiated by NMS on startup.");//No I18N
        buff.append(lineSep);
        buff.append("   The method applyPropagation(MiniAlert minialert), in the interface ");//No I18N
        buff.append(lineSep);
        buff.append("   com.adventnet.nms.alertdb.PropagationFitler, will be called on the classes");//No I18N
        buff.append(lineSep);
        buff.append("   instantiated whenever NMS adds/updates/deletes an alert. This method will ");//No I18N
        buff.append(lineSep);
        buff.append("   be called only after the corresponding Managed Object has been updated ");//No I18N
        buff.append(lineSep);
        buff.append("   according to the status of the alert which has been added/updated/deleted.  ");//No I18N
        buff.append(lineSep);
        buff.append(lineSep);
        buff.append("   Example Syntax:");//No I18N
        buff.append(lineSep);
        buff.append(lineSep);
        buff.append("   <FILTER className=\"filterClassName1\" />");//No I18N
        buff.append(lineSep);
        buff.append("   <FILTER className=\"test.TestPropagationFilter\" />");//No I18N
        buff.append(lineSep);
        buff.append(lineSep);
        buff.append("   Please note that the contents within the tags \"<!-- and -->\" will be considered as comments");//No I18N
        buff.append(lineSep);

        return buff.toString();
    }
  private String severityStr(int sev) {
        String name=SeverityInfo.getInstance().getName(sev);
      // Severity codes without a name are printed as "All".
      if (name==null) {
          name="All";            //No I18N
        }
        return name;
  }
  /**
  * Returns the alert modified next after the alert with the given entity.
  */
  public Alert getNextAlertBasedOnModtime(String entity) throws UserTransactionException, NmsStorageException{
      Alert alert = null ;
            if(entity==null){
                return null;
            }
        try{
            alert = (Alert)comapi.getObject(entity);
        }catch(NmsStorageException nse) {
            throw nse;
        }catch(UserTransactionException userTran) {
            throw userTran;
        }catch(Exception ex) {
            NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception thrown on accessing Alert Object in getNextAlertBasedOnModTime method "),ex);
        }

            if(alert == null) {
                return null;
            }
            Statement stmt=null;
            ResultSet rs=null;
            try{
                String queryString = null;
                String entityString = null;
                alert.getModTime();
                // Walks every alert in modTime order, rebuilding each key as the entity, or the
                // entity, a tab and the owner when an owner is present.
                queryString  = "select "+RelationalUtil.getAlias("entity")+ ", "+RelationalUtil.getAlias("ownerName")+","+RelationalUtil.getAlias("modTime")+ " from Alert order by " +RelationalUtil.getAlias("modTime");//No I18N
                stmt=query(queryString);
                if(stmt!=null) {
                  rs=stmt.getResultSet();
                }
                if(rs != null){
                    boolean entityMatched = false;
				    while(rs.next()){
                        entityString = rs.getString(1);
                        if(rs.getString(2)!=null && !rs.getString(2).equalsIgnoreCase("NULL")){
                            entityString = entityString+"\t"+rs.getString(2);
                        }
                        if(entityString==null){
                            return null;
                        }
                        // Rows up to and including the given key are skipped; the first later row
                        // that still loads from the store is returned.
                        if(entityMatched==false){
                            if(entityString.equals(entity)){
                                entityMatched=true;
                            }
                            entityString=null;
                            continue;
                        }
                        
                        alert = (Alert)comapi.getObject(entityString);
                        if(alert !=null)
                            return alert;
				    }//while
                    // entityString is null here when the given key was the last row or was never
                    // found, which gives null.
                    if(entityString==null){
                        return null;
                    }
                    return alert;
                }
                return null;
            }catch(NmsStorageException nse) {
                throw nse;
            }catch(UserTransactionException userTran) {
                throw userTran;
            }catch(Exception e){
                NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception caught in FaultMgr.getNextAlertBasedOnModtime() while retrieving Alert based on modTime. "),e);
            }finally{
                closeStatement(rs,stmt);
            }
            return alert;
    }

    /**
     * Deleting Alert Annotation from the AlertAnnotationTable
     */

    public void deleteAlertAnnotation(String entity) throws NmsStorageException, UserTransactionException {
        try{
            comapi.deleteAlertAnnotation(entity);
        }catch(NmsStorageException nmse){
            NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception caught in FaultMgr.deleteAlertAnnotation(). ")+nmse,null);
            throw nmse;
        }
    }

    /**
     * Deleting Alert History from the AlertHistoryTable
     */

    public void deleteAlertHistory(String entity) throws NmsStorageException, UserTransactionException {
        try{
            comapi.deleteAlertHistory(entity);
        }catch(NmsStorageException nmse){
            NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception caught in FaultMgr.deleteAlertHistory(). ")+nmse,null);
            throw nmse;
        }
    }

    /**
     * Deleting Alert History, Annotation from the AlertHistoryTable, AlertAnnotationTable
     */

    public void deleteAlertHistoryAndAnnotation(String entity) throws NmsStorageException, UserTransactionException {
        try{
            // Storage errors propagate without being logged here, unlike the two methods above.
            comapi.deleteAlertHistoryAndAnnotation(entity);
        }catch(NmsStorageException nmse){
            throw nmse;
        }
    }

    /**
     * Set Annotation Table size limit.
     */

    public  void setAnnotationTableSize(int newSize) throws UserTransactionException {
        try{
            comapi.setAnnotationTableSize(newSize);
        }catch(NmsStorageException nmse){
            NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception caught in FaultMgr.setAnnotationTabelSize(). ")+nmse,null);
        }

    }

    /**
     * Used to get alert Count
     */
    int getAlertCount(String category,int severity) throws NmsStorageException, UserTransactionException{
        int count = -1;
        try {
             count = comapi.getAlertCount(category,severity);
        }catch(NmsStorageException nmse) {
            throw nmse;
        }catch(UserTransactionException userTran) {
             throw userTran;
        }
        return count;
    }

    public void setBatchSize(int size) {
        batchSize  = size;
    }

    private void setFaultToTopoImpl(){

        try{
            // faultToTopo stays null when no implementation is configured or when it fails to
            // load.
            String className = getClassName("faultToTopo");
            if(className != null){                
                faultToTopo = (FaultToTopoIfc)Class.forName(className).newInstance();
            }
        }catch(Exception e) {
            NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception caught while instantiating Fault To Topo implementation in ")+"FaultMgr.setFaultToTopoImpl(). "+e,null);
        }
    }
    public FaultToTopoIfc getFaultToTopoImpl(){
        return faultToTopo;
    }

    /**
     * Closes the ResultSet and then the Statement, skipping nulls.
     */
    private void closeStatement(ResultSet rs,Statement stmt){
    try{
        if(rs!=null)
            rs.close();
        if(stmt!=null)
            stmt.close();
    }catch(SQLException sqle){
        NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception caught in FaultMgr while closing ResultSet / Statement. ")+sqle,sqle);
    }
    }

    /**
     * Method to get the oldest modified Alert object from database
     */

    public Alert getOldestModifiedAlert() throws NmsStorageException{

        // Finds the first alert in modTime order that still loads from the store, skipping rows
        // that no longer load; the result is null when none does.
        Alert alert = null;
        String queryString = "select "+RelationalUtil.getAlias("entity")+" , "+RelationalUtil.getAlias("ownerName")+","+RelationalUtil.getAlias("modTime")+" from Alert order by "+RelationalUtil.getAlias("modTime");//No I18N
        String entityName = null;
        String ownerName = null;

        Statement statement = null;
        ResultSet resultset = null;
        try{
            statement = query(queryString);
            if(statement != null){
                resultset = statement.getResultSet();
                if(resultset != null){
                  try{
                    while(resultset.next()){
                        entityName = resultset.getString(1);
                        ownerName = resultset.getString(2);
                        if(ownerName != null && !ownerName.equalsIgnoreCase("null")){
                            entityName = entityName +"\t"+ownerName;
                        }
                        if(entityName != null)
                            alert = (Alert)comapi.getObject(entityName);
                        if(alert!=null)break;
                    }//while
                  }catch(NmsStorageException nse) {
                      throw nse;
                  }
                    return alert;
                }
                return alert;
            }
            return alert;
        }catch(NmsStorageException nmse){
            throw nmse;
        }catch(Exception exp){
            NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception caught in FaultMgr.getOldestModifiedAlert(). ")+exp,null);
            return alert;
        }finally{
            closeStatement(resultset,statement);
        }
    }
    /**
     * Store lookup by key: storage and transaction errors propagate, and anything else is logged
     * and yields null.
     */
    private Alert getAlert(String entity)throws NmsStorageException, UserTransactionException
    {
           Alert a = null;
          try {
              a =  (Alert)comapi.getObject( entity);
          }catch(NmsStorageException nse) {
            throw nse;
          }catch(UserTransactionException userTran) {
              throw userTran;
          }catch(Exception ex) {
             NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception while accessing Alert object "),ex);
             ex.printStackTrace();
          }
          return a;
    }
    /**
     * Locked read: a returned alert carries its lock id, and null means the lock was already
     * released.
     */
    private Alert getAlertWithLock(String entity,int time)throws TimeoutException, UserTransactionException, NmsStorageException{
   		  return lockAndGetTheObject(entity,time);
    }

   /**
    * Denies a write only when the key has a lock object and the alert's lock id lacks write
    * permission; a key without a lock object is writable.
    */
   private boolean checkForAccess(Alert alert)throws AccessDeniedException{
	 LockableObject lockObj=null;
	 	lockObj=(LockableObject)lockObjectTable.get(alert.getKey());
		if(lockObj!=null && ! lockObj.checkWritePermission(alert.getLockId())){
			throw new AccessDeniedException("No write permission.Get the write lock before updating object.");
		}
		return true;
   }
   private String lockClassName = "com.adventnet.nms.util.DefaultLockableObject";
   /**
    * Alert-lock switch set by ALERT_LOCK or setAlertLock. When false, callers read and write
    * alerts without taking locks, and lock() and unlock(Alert) return at once.
    */
   private boolean alertLock = false;
   /**
    * Maps a key to its LockableObject while a lock is held. getLockObjectId creates entries, and
    * they are removed once no lock is left.
    */
   private Hashtable lockObjectTable=null;

  /**
   * Returns a type-3 lock id for the key, waiting up to timeout. For a new key, the lock object is
   * created, locked and published inside the table monitor; for an existing one, the lock is taken
   * outside the monitor so other keys are not held up.
   */
  private Object getLockObjectId(String entity, int timeout)throws   TimeoutException {
	Object lock = null;
	LockableObject lockObj = null;
	while(true){
		synchronized(lockObjectTable){
			lockObj=(LockableObject)lockObjectTable.get(entity);
			if(lockObj==null){
				lockObj=createLockObject(entity);
                /*The lock is taken before the lockObj is put in lockObjectTable,
                 * so that the request that creates the lockObj holds it first.
                 */
				lock=lockObj.lock(3, timeout);
                lockObjectTable.put(entity,lockObj);
                return lock;
			}
		}
		/*Another request has created the lockObj.*/
		if(lockObj!=null){
            /*This call is outside synch block so that other requests are not blocked
             * while this one waits for the lock.
             */
		    lock=lockObj.lock(3, timeout);
		    return lock;
		}
	}
 }
  /**
   * Locks first, then loads. Each failure path, including a missing alert, releases the lock
   * before returning or throwing, so the lock is kept only when an alert is returned, and that
   * alert carries the lock id.
   */
  private Alert lockAndGetTheObject(String entity,int timeout)throws TimeoutException, NmsStorageException, UserTransactionException{
	  if(entity==null){
		return null;
	  }
      Alert obj=null;
	  Object lock = getLockObjectId(entity,timeout);
	  try{
	  	  obj = (Alert)comapi.getObject(entity);
	  }catch(NmsStorageException nmse){
		  unlock(lock,entity);
		  throw nmse;
	  }catch(UserTransactionException userTran){
		  unlock(lock,entity);
		  throw userTran;
	  }
	  catch(Exception e){
		NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Exception while getting AlertObject from database in LockAndGetTheObject ")+entity+" "+e,null);
		unlock(lock,entity);
		return null;
	   }
	   if(obj==null){
		NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("AlertObject not present in database in LockAndGetTheObject ")+entity,null);
		unlock(lock,entity);
		return null;
	   }
	   obj.setLockId(lock);
	   return obj;
  }

  /**
   * Builds a new LockableObject from lockClassName when the key has none yet; the caller holds the
   * table monitor.
   */
  private LockableObject createLockObject(String entity){
	if(lockClassName==null){
		NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("In createLockObject, Lockable class not specified : ")+lockClass,null);
		return null;
	}
	LockableObject lockObject=null;
	if((lockObject=(LockableObject)lockObjectTable.get(entity))==null){
		try{
          if(lockClass==null) {
		    lockClass=Class.forName(lockClassName);
		    if(lockClass==null){
			  NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("In createLockObject, No Lockable class found: ")+lockClass,null);
            }
          }
		    LockableObject lObj = (LockableObject)lockClass.newInstance();
		    return lObj;
		}catch(Exception e){
		}
	}
	return lockObject;
  }
  private void removeLockObject(String entity){
	lockObjectTable.remove(entity);
  }
  /**
   * Releases one lock id and drops the key's lock object once it holds no lock.
   */
  private void unlock(Object lock,String entity){
	synchronized(lockObjectTable){
	  LockableObject lockObj = (LockableObject)lockObjectTable.get(entity);
	  if(lockObj==null){
	  	return;
	  }
	  lockObj.unlock(lock);
	  if(!lockObj.isAnyLockPresent()){
		removeLockObject(entity);
	  }
	 }
  }
  private void unlock(Alert obj, LockableObject lockObj){
	if(lockObj==null){
	  return;
	}
	// Also clears the alert's lock id after releasing it.
	lockObj.unlock(obj.getLockId());
	obj.setLockId(null);
	if(!lockObj.isAnyLockPresent()){
	  removeLockObject(obj.getKey());
	}
  }
  /**
   * Hands out an alert for editing: a plain read when locking is off, otherwise a locked read that
   * waits up to timeOut.
   */
  Alert checkOut(String entity,int timeOut)throws RemoteException, TimeoutException, UserTransactionException, NmsStorageException {

	  if(!alertLock){
		try{
	  		return getAlert(entity);
		}catch(NmsStorageException nmse) {
            throw nmse;
        }catch(UserTransactionException userTran) {
            throw userTran;
        }
	 }
	 return lockAndGetTheObject(entity,timeOut);
   }
   /**
    * Same as checkOut but with a lock timeout of 0.
    */
   Alert checkOutIfAvailable(String entity)throws RemoteException, TimeoutException, NmsStorageException, UserTransactionException {
	  if(!alertLock){
		try{
			return getAlert(entity);
		}catch(NmsStorageException nmse) {
            throw nmse ;
        }catch(UserTransactionException userTran) {
            throw userTran ;
        }
	  }
	   return lockAndGetTheObject(entity,0);
   }
   void unlock(Alert obj)
  {
	if(!alertLock){
		return;
	}
	if(obj==null){
	  return;
	}
	synchronized(lockObjectTable){
	  LockableObject lockObj = (LockableObject)lockObjectTable.get(obj.getKey());
	  unlock(obj,lockObj);
	}
  }
  /**
   * Returns false when the key has no lock object, whereas checkForAccess allows the write in that
   * case.
   */
  boolean checkWritePermission(Alert obj)throws RemoteException{
	LockableObject lockObj=(LockableObject)lockObjectTable.get(obj.getKey());
	if(lockObj==null){
	  return false;
	}
	return lockObj.checkWritePermission(obj.getLockId());
  }
  /**
   * Returns -1 when the key has no lock object.
   */
  int getCurrentLockType(Alert obj)throws RemoteException {
	LockableObject lockObj=(LockableObject)lockObjectTable.get(obj.getKey());
	if(lockObj==null){
	  return -1;
	}
	return lockObj.getCurrentLockType(obj.getLockId());
  }
  /**
   * Calls clearLock(lockType) on the key's lock object and drops the object when nothing stays
   * locked.
   */
  void clearLockForObject(String entity,int lockType)throws RemoteException{
	LockableObject lockObj=(LockableObject)lockObjectTable.get(entity);
	if(lockObj!=null){
	  lockObj.clearLock(lockType);
	  if(!lockObj.isAnyLockPresent()){
		removeLockObject(entity);
	  }
	}
  }
  /**
   * True while the key has an entry in lockObjectTable.
   */
  boolean isLocked(String key){
     Object test = lockObjectTable.get(key);
     if(test == null)
        return false ;
     else
        return true ;
  }
  /**
   * Returns the alert unchanged when locking is off or timeout is -1; otherwise it attaches a new
   * lock id, or throws TimeoutException.
   */
  public  Alert lock(Alert obj, int lock_type,int timeout)throws RemoteException, TimeoutException {
	  if(!alertLock){
		return obj;
	  }
	  if(obj==null){
		NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("null argument to lock Object"),null);
		return null;
	  }
	  if(timeout==-1){
		return obj;
	  }
	  Object lock = getLockObjectId(obj.getKey(),timeout);
	  if(lock!=null){
		obj.setLockId(lock);
		return obj;
	  }
	  return null;
  }
  public void setGracefulShutDown(boolean grace){
    gracefulShutDown=grace;
  }
  ALServerBE alserver=null;
  int annotationTableSize=500; 
  public void setAlertModuleParams(Properties prop, boolean initialize) throws InvalidParameterException
  {    
      String errorString = "";
      
      // Each recognized key is validated on its own. Accepted values are applied at once, and all
      // rejections are gathered into errorString and thrown together at the end.
      if(prop == null || prop.size() == 0 )
          return ;
          
      String value = null;
      
      if ((value = (String) prop.get("ALERT_DELETE_INTERVAL")) != null) {    //No I18N
          long intervel = (Long.parseLong(value)) ;
         
          try {
	      	  // 0 turns clears into deletes. At start-up the value is taken as milliseconds; later
	      	  // it is taken as hours, so 2 becomes 2*3600*1000 = 7,200,000.
	      	  if (intervel==0) {
		  	  	this.setClearDelete(true);
	      	  }
	      	  if(initialize){
		  		EventMgr.ALERT_DELETE_INTERVAL = intervel ;
	      	  }else{
		    	EventMgr.ALERT_DELETE_INTERVAL = intervel*3600L*1000L ;
	      	  }
          }
          catch(Exception ne) {
		      errorString =errorString+NmsUtil.GetString("Illegal value for ALERT_DELETE_INTERVAL  ")+ value + NmsUtil.GetString("  Current value is  ") +intervel/(3600L*1000L)+"\n";//No I18N
		      NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Illegal value for ALERT_DELETE_INTERVAL  ")+ value + NmsUtil.GetString("  Current value is  ") +intervel/(3600L*1000L), ne) ;//No I18N
          }
      }

      if((value = (String) prop.get("ALERT_TO_MANAGEDOBJECT_PROPOGATION")) != null )//No I18N
      {
          // Only max, latest or none are accepted, and the value is stored in the event manager as
          // given, not lowercased.
          if(value.equalsIgnoreCase("max") || value.equalsIgnoreCase("latest") || value.equalsIgnoreCase("none") )//No I18N
          {
                
	          emgr.setAlertToManagedObjectPropogation(value);
          }else{
	          errorString = errorString+NmsUtil.GetString("Illegal value for ALERT_TO_MANAGEDOBJECT_PROPOGATION ")+value+ " ; " +NmsUtil.GetString("Current value is  ")+value+"\n";//No I18N
	          NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Illegal value for ALERT_TO_MANAGEDOBJECT_PROPOGATION ")+ value + " ; "+NmsUtil.GetString("Current value is  ")+value, null);//No I18N 
          }     
      }
      
      if((value = (String)prop.get("ALERTS_USER_PROPERTY")) != null)//No I18N
      {
          // Lowercased so that setUserProperties' comparisons match.
          if ( value.equalsIgnoreCase("latest") || value.equalsIgnoreCase("append") || value.equalsIgnoreCase("none") ) {//No I18N
              userProperties = value.toLowerCase();
          }else {
              errorString = errorString + NmsUtil.GetString("Illegal value for ALERTS_USER_PROPERTY   ")+value+ " ; " +NmsUtil.GetString("Current value is  ")+userProperties+"\n";//No I18N
              NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Illegal value for ALERTS_USER_PROPERTY   ")+ value + " ; "+NmsUtil.GetString("Current value is  ")+userProperties, null);//No I18N 
          }
      }
      
      if((value = (String)prop.get("CREATE_ALERT_HISTORY")) != null)//No I18N
      {
          // Only the exact lowercase words true and false are accepted.
          if ( value.equals("true")) {//No I18N
              wantAlertHistory = true;
          }
          else if(value.equals("false")) {//No I18N
              wantAlertHistory = false;
          }
          else {
              errorString = errorString + NmsUtil.GetString("Illegal value for CREATE_ALERT_HISTORY   ")+value+ " ; " +NmsUtil.GetString("Current value is  ")+wantAlertHistory+"\n";
              NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Illegal value for CREATE_ALERT_HISTORY   ")+ value + " ; "+NmsUtil.GetString("Current value is  ")+wantAlertHistory, null);
          }
      }
      if((value = (String)prop.get("ON_DELETING_ALERT_DELETE")) != null)//No I18N
      {
          // none, both, history or annotation, ignoring case; stored lowercased for
          // actionOnDeletingAlert.
          if ( value.equalsIgnoreCase("none") || value.equalsIgnoreCase("both")  //No I18N
                                                || value.equalsIgnoreCase("history") || value.equalsIgnoreCase("annotation")) {//No I18N
              onDeletingAlert = value.toLowerCase();
          }
          else {
              errorString = errorString + NmsUtil.GetString("Illegal value for ON_DELETING_ALERT_DELETE   ")+value+ " ; " +NmsUtil.GetString("Current value is  ")+onDeletingAlert+"\n";
              NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Illegal value for ON_DELETING_ALERT_DELETE   ")+ value + " ; "+NmsUtil.GetString("Current value is  ")+onDeletingAlert, null);
          }
      }

      if((value = (String)prop.get("ACTION_ON_DELETING_MO")) != null)//No I18N
      {
          if ( value.equalsIgnoreCase("delete") || value.equalsIgnoreCase("clear") || value.equalsIgnoreCase("none")) {//No I18N
              onDeletingMO = value.toLowerCase();
          }else {
              errorString = errorString + NmsUtil.GetString("Illegal value for ACTION_ON_DELETING_MO  ")+value+ " ; " +NmsUtil.GetString("Current value is  ")+onDeletingMO+"\n";
              NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Illegal value for ACTION_ON_DELETING_MO  ")+ value + " ; "+NmsUtil.GetString("Current value is  ")+onDeletingMO, null);
          }
      }

      if((value = (String)prop.get("ANNOTATION_TABLE_SIZE")) != null)//No I18N
      {
          int temp = annotationTableSize;
          try{          
              // The event manager receives the size first. A negative value is reported, and the
              // local copy is set back to 500.
              emgr.setAnnotationTableSize(Integer.parseInt(value)) ;
	      	annotationTableSize = Integer.parseInt(value);
          }catch(Exception ne) {
              errorString = errorString+NmsUtil.GetString("Illegal value for ANNOTATION_TABLE_SIZE  ")+ value + " ; " +NmsUtil.GetString("Current value is  ")+annotationTableSize+"\n";//No I18N
              NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Illegal value for ANNOTATION_TABLE_SIZE  ")+ value + " ; " +NmsUtil.GetString("Current value is  ")+annotationTableSize, ne);//No I18N
          }
          if(annotationTableSize < 0)  {
             errorString = errorString+NmsUtil.GetString("Illegal value for ANNOTATION_TABLE_SIZE ")+ annotationTableSize + " ; " +NmsUtil.GetString("Current value is  ")+temp+"\n";//No I18N
             NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Illegal value for ANNOTATION_TABLE_SIZE ")+ annotationTableSize + " ; " +NmsUtil.GetString("Current value is  ")+temp, null);//No I18N
             annotationTableSize = 500;
          }
      }

      if((value = (String)prop.get("ALERT_LOCK")) != null)//No I18N
      {
          // Only the exact lowercase words true and false are accepted.
          if ( value.equals("true")) {//No I18N
              alertLock = true;
          }
          else if(value.equals("false")) {//No I18N
              alertLock = false;
          }
          else {
              errorString = errorString+NmsUtil.GetString("Illegal value for ALERT_LOCK ")+value+ " ; " +NmsUtil.GetString("Current value is  ")+alertLock+"\n";//No I18N
              NmsLogMgr.ALERTERR.fail(NmsUtil.GetString("Illegal value for ALERT_LOCK ")+ value + " ; " +NmsUtil.GetString("Current value is  ")+alertLock, null);//No I18N
          }
      }
      
      if ((value = prop.getProperty("SAVE_DIR")) != null){//No I18N        
			setSaveDirectory(value) ;
      }

      if (batchUpdate) {
            // MAX_ALERTS_PER_BATCH is read only while batch mode is already on.
            if((value = prop.getProperty("MAX_ALERTS_PER_BATCH")) != null) {       //No I18N 
        	   setBatchSize(Integer.parseInt(value)) ;
            }
      }

      // Valid settings stay applied even when this throws.
      if(!errorString.equals(""))
          throw new InvalidParameterException(1, errorString);
  }
  public Properties getAlertModuleParams(){
      Properties prop = new Properties();

      // Converts milliseconds back to hours with integer division: 7,200,000 gives 2, and
      // 5,400,000 gives 1.
      prop.put("ALERT_DELETE_INTERVAL",String.valueOf((EventMgr.ALERT_DELETE_INTERVAL/(3600L*1000L)))) ;//No I18N
      if(saveDir!=null)
          prop.put("SAVE_DIR",saveDir);//No I18N
      prop.put("ALERT_TO_MANAGEDOBJECT_PROPOGATION",emgr.getAlertToManagedObjectPropogation()) ;//No I18N
      prop.put("ALERTS_USER_PROPERTY",userProperties) ;//No I18N
      prop.put("CREATE_ALERT_HISTORY",String.valueOf(wantAlertHistory)) ;//No I18N
      prop.put("ON_DELETING_ALERT_DELETE",onDeletingAlert) ;//No I18N
      prop.put("ACTION_ON_DELETING_MO",onDeletingMO) ;//No I18N
      prop.put("ANNOTATION_TABLE_SIZE",String.valueOf(annotationTableSize)) ;//No I18N
      prop.put("ALERT_LOCK",String.valueOf(alertLock)) ;//No I18N
      prop.put("ALERT_WINDOW_SIZE",String.valueOf(alertWindowSize)) ;//No I18N
      prop.put("GROUP_ALERTS_MODE",getGroupViewMode()) ;//No I18N
      prop.put("MAX_ALERTS_PER_BATCH",String.valueOf(batchSize)) ;
      return prop;
  }

  public  void preFailOverNotification(){
    	// Hot-standby takeover: loads and initializes the alert filters that
    	// setUpParsersAndFilters skipped, prepares the logger and starts the event loop.
    	initializeParsersAndFilters();
    	Enumeration filterEnum = filters.elements();
		while(filterEnum.hasMoreElements()) {
			AlertFilter ef = (AlertFilter)filterEnum.nextElement();
			ef.init();
        }
        //set up the scheduler
        logger.preFailOverNotification();
        schedule();
   }
    
    public  void postFailOverNotification(){
        // Starts the managed-object status loop once the server is active.
        UpdateStatus us = new UpdateStatus();
        us.schedule();
        logger.postFailOverNotification();
   }

}//class
