/*
 * Receives events, passes each one through the loaded parsers and filters, numbers the survivors
 * and hands them to observers, and also sets up and shuts down the event and fault subsystem.
 * callMain fills option values from the command line or from server parameters into the shared
 * instance emgr, then calls initialize. initialize builds, in order, the event store and id
 * window, the remote event API, the fault manager, the topology hook, the trap input with its
 * parsers and filters, and the notifier. Producers append to inQ through addEvent or addEvents.
 * run, rescheduled roughly every 100 ms on the shared scheduler, drains inQ into outQ through
 * moveToOutQ, triggers event actions, notifies observers and then clears outQ. Ids come from
 * seqNum, which is seeded from the largest id in the Event table, and logger.startId through
 * logger.endId bound the window of events that queries return.
 */
package com.adventnet.nms.eventdb;

import com.adventnet.appmanager.fault.AMEventRelationHandler;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.admin.InvalidParameterException;
import com.adventnet.nms.alertdb.FaultMgr;
import com.adventnet.nms.rmi.RMIUtil;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.store.Notifier;
import com.adventnet.nms.store.relational.RelationalEventFilter;
import com.adventnet.nms.store.relational.RelationalUtil;
import com.adventnet.nms.util.CommonUtil;
import com.adventnet.nms.util.HotStandbyListener;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.ParseOptions;
import com.adventnet.nms.util.PureServerUtilsBE;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.RunProcessInterface;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.rmi.Remote;
import java.rmi.server.UnicastRemoteObject;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Properties;
import java.util.Vector;

public class EventMgr extends Observable implements Runnable,RunProcessInterface,HotStandbyListener{
    /**
     * Created in setUpLogger over the event store's relational API. Every populate*DB method
     * writes through it, so none of them may run before setUpLogger.
     */
    private RelationalEventFilter relationalFilter;
    /**
     * Static hook loaded by class name in setEventToTopoImpl; getObjectNamesWithProps uses it to
     * expand a SourceGroup criterion into object names.
     */
    private static EventToTopoIfc eventToTopoImpl;
    
    /**
     * Static event store built in setUpLogger; query, execute, getObjects, deleteEvent and the id
     * lookups all delegate to it.
     */
    static transient CommonEventAPI comapi=null;
    public static TrapObservable trapforwarder=new TrapObservable();
    /**
     * Registered as the only observer of eventNotifier in setUpNotifier, so it receives every
     * batch that moveToOutQ produces.
     */
    public static EventObservable eventforwarder=new EventObservable();
    /**
     * Stays null until setUpNotifier runs near the end of initialize; moveToOutQ catches and logs
     * whatever its notify call throws.
     */
    private Notifier eventNotifier;
    /**
     * Static reference set by the constructor to the most recently built instance; callMain and
     * getAlertWindowSizeFromDB write their settings through it.
     */
    public static EventMgr emgr;

    /**
     * Next id to assign. setUpLogger sets it to logger.endId + 1, and so does moveToOutQ after a
     * failover. It advances by one for each event that passes the parsers and filters, except kept
     * high AAM ids.
     */
    int  seqNum=1; //event serial number
    private boolean securityFlag = false;

    public  static int SAVE_FREQ=120;

    private boolean alertLock = false;

    /**
     * Default is 7 days, 604,800,000 ms, which fits in an int product. callMain and setLogInterval
     * replace it from a day count; run starts the nightly cleanup only while it is positive.
     */
    public static long LOG_INTERVAL=1000*3600*24*7; //occurs in milliseconds 
    /**
     * Time of the last hourly housekeeping check in run. It starts at 0, so the first run always
     * performs the check.
     */
    long lastLogCheck=0;

    /**
     * Default 24 hours, 86,400,000 ms. callMain sets it from a count of hours, and a count of 0
     * also turns on clearDelete for the fault manager.
     */
    public static long ALERT_DELETE_INTERVAL=1000*3600*24; //occurs in milliseconds 

    /**
     * Handed to TrapInput when it is built; setEventModuleParams can change it at run time.
     */
    private boolean transientPduFlag=false;
    private boolean clearDelete=false;
    /**
     * True while a CleanLogs thread is running; run starts no new cleanup while it is set.
     */
    private boolean isProcessed=false;
    private int eventLogsSize=500;
    private int alertLogsSize=500; //Overridden at startup by the value stored in the database, if any
    private int annotationTableSize=500;
    public static EventAPIImpl eventapi;
    private boolean eventUseJDBC=true;
    private boolean alertUseJDBC=true;
    private boolean batchUpdate=false;
    private boolean createAlertHistory=true;
    /**
     * Handed to the fault manager. callMain accepts only none, history, annotation or both and
     * stores the value in the case it was given.
     */
    private String onDeletingAlert="both";
    /**
     * Handed to the fault manager; callMain accepts only none, delete or clear.
     */
    private String onDeletingMO="delete";
    boolean shutDownFlag=false;
    /**
     * callMain accepts max, latest or none and stores the value lowercased; it is read back
     * through getAlertToManagedObjectPropogation.
     */
    private String alertToManagedObjectPropogation="max";
    /**
     * Same accepted values and lowercasing as alertToManagedObjectPropogation, exposed through
     * getGroupAlertsMode.
     */
    private String groupAlertsMode="none";
    /**
     * Passed unchecked to the fault manager as its alert user-property mode.
     */
    private String alertsUserProperty="none";

    /**
     * Incoming events. Every access that changes it synchronizes on the vector itself, and
     * moveToOutQ swaps in a fresh Vector under that lock.
     */
    private Vector inQ=new Vector();
    /**
     * Holds one processing cycle's events. moveToOutQ fills it, and the finally block of run
     * empties it.
     */
    private Vector outQ=new Vector();
    /**
     * Replaced as a whole by initializeParsersAndFilters and applied in order to each event in
     * moveToOutQ.
     */
    public Vector parsers=new Vector();
    /**
     * Replaced as a whole by initializeParsersAndFilters; each filter is init'ed once in
     * setUpParsersAndFilters, then applied in order in moveToOutQ.
     */
    public Vector filters=new Vector();
    EventLog logger=null;
    public AMEventRelationHandler amEventHandler=null;
    static FaultMgr fmgr;
    /**
     * Passed to CommonEventAPI together with EVENTS_IN_MEMORY when the store is built.
     */
    private int eventsPerFile=100;
    private int EVENTS_IN_MEMORY=0;
    private int ALERTS_IN_MEMORY=250;
    /**
     * Threshold that is_inQ_SizeBeyondLimit compares with the inQ size; nothing in this class
     * rejects events because of it.
     */
    private int EVENT_PROCESSING_QUEUE=500;
    /**
     * When true, shutDown keeps driving run until both queues are empty; the value is also passed
     * to TrapInput and the fault manager.
     */
    private boolean gracefulShutDown=false;
    private int batchSize=60;
    private boolean eventPersistence=true;
    /**
     * Null until initializeParsersAndFilters runs. On a hot standby that happens only in
     * preFailOverNotification, so every method that dereferences it needs that step first.
     */
    private TrapInput tinput=null;
    /**
     * Alert lock timeout in seconds, as the usage text gives it; passed to the fault manager.
     */
    private int setAlertLockTime=5;

    /**
     * Set by preFailOverNotification so that the next non-empty moveToOutQ reloads the id window
     * from the database before it assigns ids.
     */
    private boolean findEventId=false;

    /**
     * Registers the new instance as the static emgr, so building a second instance redirects every
     * static user to it. The logger gets this manager as its owner.
     */
    public EventMgr() {
        emgr=this;
        logger=new EventLog(this);
    }

    /**
     * Directory handed to the fault manager and the EA server; it can be changed later through
     * setEventModuleParams.
     */
    private String saveDir=null;
    private String printcmd=null;

    private boolean DEBUG=false;
    private boolean NO_FILE_OUTPUT=false;
    private boolean DROP_TRAP_WHILE_UNMANAGED=false;

    private String portString="";

    /**
     * Reads options into values, where slot i always belongs to options[i]; for example values[3]
     * is SAVE_DIR and values[7] is ALERT_DELETE_INTERVAL. Adding an option means appending to both
     * arrays and keeping the indexes aligned. Bad numbers are logged and the field keeps its
     * default. initialize runs at the end whatever happened.
     */
    public  void callMain(String[] argv ){
        NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("Main called:EventMgr"),1);
        String usage="java com.adventnet.nms.eventdb.EventMgr [TRAP_PORT trapport] [EVENT_DEBUG true/false]\n" +
                "[EAS_PORT eas_port] [SAVE_DIR save_dir] "+
                "[EVENT_PASSWORD password]\n"+
                "[PRINT_COMMAND print_command] [CLEAN_EVENT_INTERVAL num_days] \n" +
                "[ALERT_DELETE_INTERVAL num_hours] [EVENT_WINDOW_SIZE logsize] [EVENTS_PER_FILE num_events] \n"+
                "[EVENT_OBJECTS_IN_MEMORY num] [MAX_EVENT_PROCESS_QUEUE num] [ALERT_OBJECTS_IN_MEMORY num] \n" +
                "[EVENT_JDBC true/false] [ALERT_JDBC true/false] [ALERT_TO_MANAGEDOBJECT_PROPOGATION max/latest] [GROUP_ALERTS_MODE none/max/latest] [DROP_TRAP_WHILE_UNMANAGED true/false] [ALERT_WINDOW_SIZE alertLogsSize] " +
                "[ALERTS_USER_PROPERTY none/latest/append] [TRANSIENT_TRAP_PDU_IN_EVENT true/false]" +
                " [CREATE_ALERT_HISTORY true/false] [ON_DELETING_ALERT_DELETE none/history/annotation/both] "+
                "[ACTION_ON_DELETING_MO delete/clear/none] [ANNOTATION_TABLE_SIZE num]" +
                "[AUTHORIZATION true/false][V3_AUTH true/false] [NEED_INFORM_ACK true/false]" +
                "[ALERT_LOCK true/false] [GRACEFUL_SHUT_DOWN true/false] [BATCH_UPDATE true/false] " +
                "[MAX_ALERTS_PER_BATCH num] [EVENT_PERSISTENCE true/false] [ALERT_LOCK_TIMEOUT seconds]";
        String[]  options={"TRAP_PORT","EVENT_DEBUG","EAS_PORT","SAVE_DIR","EVENT_PASSWORD",
                           "PRINT_COMMAND","CLEAN_EVENT_INTERVAL","ALERT_DELETE_INTERVAL",
                           "EVENT_WINDOW_SIZE","EVENTS_PER_FILE","EVENT_OBJECTS_IN_MEMORY", "MAX_EVENT_PROCESS_QUEUE", 
                           "ALERT_OBJECTS_IN_MEMORY", "EVENT_JDBC", "ALERT_JDBC", "ALERT_TO_MANAGEDOBJECT_PROPOGATION",
                           "GROUP_ALERTS_MODE", "DROP_TRAP_WHILE_UNMANAGED", "ALERT_WINDOW_SIZE", "ALERTS_USER_PROPERTY", 
                           "TRANSIENT_TRAP_PDU_IN_EVENT", "CREATE_ALERT_HISTORY", "ON_DELETING_ALERT_DELETE", 
                           "ACTION_ON_DELETING_MO", "ANNOTATION_TABLE_SIZE","AUTHORIZATION","V3_AUTH",
                           "NEED_INFORM_ACK","ALERT_LOCK","GRACEFUL_SHUT_DOWN","BATCH_UPDATE", 
                           "MAX_ALERTS_PER_BATCH","EVENT_PERSISTENCE","ALERT_LOCK_TIMEOUT"};
        String[] values={null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null,null};
        // Fills values by position from argv; the checks below refer to each slot by its index in
        // options.
        ParseOptions options1=new ParseOptions(argv,options,values,usage);

        // Command-line values take precedence, because the server parameter is looked up only for
        // slots that are still null.
        for(int i=0;i<options.length;i++){
            if(values[i]==null) values[i]=NmsUtil.getParameter(options[i]);
        }
        // Options are written through emgr. When the instance came from main, emgr is this same
        // object because the constructor set it.
        if(values[3]!=null) emgr.saveDir=values[3];
        if(values[5]!=null){
            emgr.printcmd=values[5];
            // The print command is also copied into the static EventSessionBE.printCommand.
            EventSessionBE.printCommand=values[5];
        }
        try{
            try {
                // The trap port file is read before any option is applied. If reading fails,
                // portString keeps its empty default and the error is only logged.
                emgr.portString = getTrapPortFromFile(PureUtils.rootDir + "conf/trapport.conf"); // No I18N
            }
            catch (Exception ex) {
                NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception caught in EventMgr while reading Trap port from file. ") +
                                        ex +
                                        NmsUtil.GetString(". Restoring to default trap port 162."),null); // No I18N
            }
            if(values[6]!=null) {
                try{
                    // Days to milliseconds in long arithmetic, for example 3 becomes
                    // 3*24*3600*1000 = 259,200,000. A non-numeric value keeps the 7-day default.
                    LOG_INTERVAL=Long.parseLong(values[6])*24*3600*1000; // No I18N
                }catch(NumberFormatException numex){
                    NmsLogMgr.EVENTERR.fail(MessageFormat.format(NmsUtil.GetString("Exception caught in EventMgr.  Invalid Integer argument for CLEAN_EVENT_INTERVAL : {0} days. Restoring to default 7 days."),new String[]{values[6]}),null); 
                }
            }
            if(values[7]!=null){
                try{
                    long interval=Long.parseLong(values[7]);
                    // A value of 0 both sets clearDelete and makes ALERT_DELETE_INTERVAL 0.
                    if(interval==0){
                        clearDelete=true;
                    }
                    ALERT_DELETE_INTERVAL=interval*3600*1000; // No I18N
                }catch(NumberFormatException numex){
                    NmsLogMgr.EVENTERR.fail(MessageFormat.format(NmsUtil.GetString("Exception caught in EventMgr.  Invalid Integer argument for ALERT_DELETE_INTERVAL : {0} hours. Restoring to default 24 hours."),new String[]{values[7]}),null);
                }
            }
            if(values[8]!=null){
                try{
                    // Zero and negative sizes are rejected and logged, and the default of 500
                    // stays.
                    if(Integer.parseInt(values[8])<=0){
                        NmsLogMgr.EVENTERR.fail(MessageFormat.format(NmsUtil.GetString("Invalid Value for EVENT_WINDOW_SIZE : {0}. Restoring Default size of 500"),new String[]{values[8]}),null); // No I18N
                    }
                    else{
                        emgr.eventLogsSize=Integer.parseInt(values[8]);
                    }
                }catch(NumberFormatException numex){
                    NmsLogMgr.EVENTERR.fail(MessageFormat.format(NmsUtil.GetString("Exception caught in EventMgr.  Invalid Integer argument for EVENT_WINDOW_SIZE : {0}. Restoring to default size of 500."),new String[]{values[8]}),null); // No I18N
                }
            }
            if(values[10]!=null){
                try{
                    // No range check here; whatever integer is given goes to CommonEventAPI.
                    emgr.EVENTS_IN_MEMORY=Integer.parseInt(values[10]);
                }catch(NumberFormatException numex){
                    NmsLogMgr.EVENTERR.fail(MessageFormat.format(NmsUtil.GetString("Exception caught in EventMgr.  Invalid Integer argument for EVENT_OBJECTS_IN_MEMORY : {0}. Restoring to default size of 500."),new String[]{values[10]}),null);
                }
            }
            if(values[11]!=null){
                try {
                    // The value is parsed twice, once for the check and once to store;
                    // non-positive values leave the field at its initial 500.
                    if(Integer.parseInt(values[11])<=0){
                        NmsLogMgr.EVENTERR.fail(MessageFormat.format(NmsUtil.GetString("Invalid value for MAX_EVENTS_PROCESS_QUEUE : {0}. Setting default value of 250."),new String[]{values[11]}),null);
                    }
                    else{
                        emgr.EVENT_PROCESSING_QUEUE=Integer.parseInt(values[11]);
                    }
                }catch(NumberFormatException numex){
                    NmsLogMgr.EVENTERR.fail(MessageFormat.format(NmsUtil.GetString("Exception caught in EventMgr.  Invalid Integer argument for MAX_EVENTS_PROCESS_QUEUE : {0}. Restoring to default size of 250."),new String[]{values[11]}),null);
                }
            }
            if(values[12]!=null){
                try{
                    emgr.ALERTS_IN_MEMORY=Integer.parseInt(values[12]);
                }catch(NumberFormatException numex){
                    NmsLogMgr.EVENTERR.fail(MessageFormat.format(NmsUtil.GetString("Exception caught in EventMgr.  Invalid Integer argument for ALERT_OBJECTS_IN_MEMORY : {0}. Restoring to default size of 250."),new String[]{values[12]}),null);
                }
            }
            if (values[15] != null) {
                // Accepted case-insensitively and stored lowercased, so "MAX" becomes "max";
                // anything else is logged and the field keeps "max".
                if (values[15].equalsIgnoreCase("max") || values[15].equalsIgnoreCase("latest") || values[15].equalsIgnoreCase("none")) {
                    emgr.setAlertToManagedObjectPropogation((values[15]).toLowerCase());
                }
                else {
                    NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Invalid option for ALERT_TO_MANAGEDOBJECT_PROPAGATION")+
                                            " in EventMgr Command Line. Defaulting to \"max\"",null); // No I18N
                }
            }
            if (values[16] != null) {
                if (values[16].equalsIgnoreCase("max") || values[16].equalsIgnoreCase("latest") || values[16].equalsIgnoreCase("none")) {
                    emgr.setGroupAlertsMode((values[16]).toLowerCase());
                }
                else {
                    NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Invalid option for GROUP_ALERTS_MODE")+
                                            " in EventMgr Command Line. Defaulting to \"none\"",null); // No I18N
                }
            }
            // Only "true", in any case, enables dropping; every other value leaves the flag false.
            if((values[17] != null) && (values[17].equalsIgnoreCase("true"))){
                emgr.DROP_TRAP_WHILE_UNMANAGED = true;
            }
            if(values[18]!=null){
                try{
                    // No range check is applied to this value on the command line.
                    emgr.alertLogsSize=Integer.parseInt(values[18]);
                }catch(NumberFormatException numex){
                    NmsLogMgr.EVENTERR.fail(MessageFormat.format(NmsUtil.GetString("Exception caught in EventMgr.  Invalid Integer argument for ALERT_WINDOW_SIZE : {0}. Restoring to default size of 500."),new String[]{values[18]}),null);
                }
            }
            if (values[19] != null) {
                // Stored exactly as given, with no check of the value or its case.
                emgr.alertsUserProperty = values[19];
            }
            if((values[20]!=null) && (values[20].equalsIgnoreCase("true"))){
                emgr.transientPduFlag=true;
            }
            // Alert history is on by default, and only "false", in any case, turns it off.
            if((values[21]!=null) && (values[21].equalsIgnoreCase("false"))){
                emgr.createAlertHistory=false;
            }
            // Accepted values are stored in their original case; anything else silently keeps
            // "both".
            if((values[22]!=null) && (values[22].equalsIgnoreCase("none") || values[22].equalsIgnoreCase("both") || values[22].equalsIgnoreCase("history") || values[22].equalsIgnoreCase("annotation"))){
                emgr.onDeletingAlert=values[22];
            }
            if((values[23]!=null) && (values[23].equalsIgnoreCase("none") || values[23].equalsIgnoreCase("delete") || values[23].equalsIgnoreCase("clear"))){
                emgr.onDeletingMO=values[23];
            }
            if(values[24]!=null){
                try{
                    // Zero is allowed here, unlike the window sizes; only negative values are
                    // rejected.
                    if(Integer.parseInt(values[24])<0){
                        NmsLogMgr.EVENTERR.fail(MessageFormat.format(NmsUtil.GetString("Invalid value for ANNOTATION_TABLE_SIZE : {0}. Setting default size of 500."),new String[]{values[24]}),null);
                    }
                    else{
                        emgr.annotationTableSize=Integer.parseInt(values[24]);
                    }
                }catch(NumberFormatException nfe){
                    NmsLogMgr.EVENTERR.fail(MessageFormat.format(NmsUtil.GetString("Exception caught in EventMgr.  Invalid Integer argument for ANNOTATION_TABLE_SIZE : {0}. Restoring to default size of 500."),new String[]{values[24]}),null);
                }
            }
            if((values[25]!=null) && (values[25].equalsIgnoreCase("true"))){
                securityFlag = true;
            }
            if((values[26]!=null) && (values[26].equalsIgnoreCase("true"))){
                // Static TrapInput settings, so they affect every TrapInput created later.
                TrapInput.v3Auth=true;
            }
            if((values[27]!=null) && (values[27].equalsIgnoreCase("true"))){
                TrapInput.needInformAck = true;
            }
            if((values[28] != null) && (values[28].equalsIgnoreCase("true"))){
                emgr.alertLock = true;
            }
            if((values[29] != null) && (values[29].equalsIgnoreCase("true"))){
                gracefulShutDown=true;
            }
            if((values[30] != null) && (values[30].equalsIgnoreCase("true"))){
                batchUpdate=true;
            }
            if(values[31]!=null){
                try{
                    if(Integer.parseInt(values[31])<=0){
                        NmsLogMgr.EVENTERR.fail(MessageFormat.format(NmsUtil.GetString("Invalid value for MAX_ALERTS_PER_BATCH : {0}. Setting default size of 60."),new String[]{values[31]}),null);
                    }
                    else{
                        emgr.batchSize=Integer.parseInt(values[31]);
                    }
                }catch(NumberFormatException nfe){
                    NmsLogMgr.EVENTERR.fail(MessageFormat.format(NmsUtil.GetString("Exception caught in EventMgr.Invalid Integer argument for MAX_ALERTS_PER_BATCH : {0}. Restoring to default size of 60."),new String[]{values[31]}),null);
                }
            }
            if((values[32]!=null) && (values[32].equalsIgnoreCase("false"))){
                emgr.eventPersistence=false;
            }
            if(values[33]!=null){
                try{    
                    // No range check. A non-numeric value is caught here and keeps 5, and the
                    // message goes to standard output rather than to the error log.
                    emgr.setAlertLockTime = Integer.parseInt(values[33]);
                }catch(Exception e)
                {
                    System.out.println("Wrong value passed for setAlertLockTime. Setting the default value 5 to setAlertLockTime");
                }
            }
        }catch(Exception e){
            // Any other exception skips the remaining options, but initialize below still runs
            // with what was set so far.
            NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception caught in EventMgr.  Invalid Argument for some parameter in the conf file :")+e,e); // No I18N
        }
        emgr.initialize();
    }

    /**
     * Static, so it is shared by all instances. initialize, setUpLogger and startFaultMgr all
     * return at once after the first successful initialization.
     */
    private static transient boolean isInitialized=false;

    public boolean isInitialized(){
        return isInitialized;
    }

    public static void main(String[] argv) {
        EventMgr emgr=new EventMgr();
        emgr.callMain(argv);
    }

    public static EventFilterAPI eventFilterAPI;
    public static EventParserAPI eventParserAPI;
    public static TrapAPI trapAPI;
    /**
     * Runs once, because the static eventapi guards it. It registers the API with NmsUtil and,
     * when rmiBind is set, binds it in the RMI registry as "EventAPI"; shutDown unexports it and
     * unbinds that name. A failure is logged and leaves eventapi null.
     */
    private void publishEventAPI(){
        if(eventapi!=null) return;
        try{
            eventapi=new EventAPIImpl(this);
            NmsUtil.setAPI("EventAPI",eventapi);        // NO I18N               
            if(PureServerUtilsBE.rmiBind) RMIUtil.bindObjectInRegistry(eventapi,"EventAPI",true);    // No I18N
        }catch(Exception e){
            NmsLogMgr.EVENTERR.fail(NmsUtil.GetString(" Exception publishishing the eventapi ")+e,e);// No I18N
        }
    }
    /**
     * Builds the fault manager, applies every setting and only then calls initialize on it, so the
     * settings are in place for its start-up. getAlertWindowSizeFromDB queries through comapi, so
     * setUpLogger must already have run. The EA server is created afterwards and shares saveDir.
     */
    private void startFaultMgr() throws NmsStorageException {
        if(isInitialized) return;
        fmgr=new FaultMgr(this, ALERTS_IN_MEMORY, alertUseJDBC);
        fmgr.setSaveDirectory(saveDir);
        fmgr.setAlertWindowSize(getAlertWindowSizeFromDB());
        fmgr.setDebug(DEBUG); 
        fmgr.setSecurityFlag(securityFlag);
        fmgr.setAlertUserProperties(alertsUserProperty);
        fmgr.setPrintCommand(printcmd);
        fmgr.setCreateAlertHistory(createAlertHistory);
        fmgr.setOnDeletingAlert(onDeletingAlert);
        fmgr.setOnDeletingMO(onDeletingMO);
        fmgr.setAlertLock(alertLock);
        fmgr.setGracefulShutDown(gracefulShutDown);
        fmgr.setBatchUpdate(batchUpdate);
        fmgr.setClearDelete(clearDelete);
        fmgr.setBatchSize(batchSize);
        fmgr.setAlertLockTimeout(setAlertLockTime);
        fmgr.initialize();
        easerver = new EAServerBE(this);
        easerver.saveDir = saveDir;
    }

    boolean getSecurityFlag(){
        return securityFlag;
    }
    
    /**
     * In JDBC mode the id window comes from the Event table through setIdForEvents; otherwise the
     * logger keeps its current ids. seqNum continues after the last id, so an endId of 4200 makes
     * the next event 4201.
     */
    private void setUpLogger()throws NmsStorageException{
        if(isInitialized) return;
        logger.EVENT_WINDOW_SIZE=eventLogsSize;

        if(eventUseJDBC){
            comapi=new CommonEventAPI(EVENTS_IN_MEMORY,eventsPerFile, true);
            setIdForEvents();         //here it fetches the max and min of Id
        }else{
            comapi=new CommonEventAPI(EVENTS_IN_MEMORY,eventsPerFile, false);
        }
        seqNum=logger.endId+1;
        logger.setTranscationAPI(comapi.comtorel.relapi.getTransactionAPI());
        relationalFilter = new RelationalEventFilter(comapi.comtorel.relapi);
    }

    private void setUpParsersAndFilters(){
        // Filters are init'ed only after every parser and filter has been loaded.
        initializeParsersAndFilters(); //Here it loads only the parsers and doesn't write any thing to the DB

        //***************************************
        //This code is to be executed once all the configuration details are loaded/generated.
        // Otherwise the init routines may use incorrect values.
        Enumeration filterEnum=filters.elements();
        while(filterEnum.hasMoreElements()){
            EventFilter ef=(EventFilter)filterEnum.nextElement();
            ef.init();
        }
        //***************************************
    }

    /**
     * A fresh Notifier is created on each call, with eventforwarder as its only observer.
     */
    private void setUpNotifier(){
        eventNotifier = new Notifier();
        eventNotifier.addObserver(eventforwarder);
    }

    /**
     * Each API object is built separately, so a failure in one leaves that static field unchanged
     * and does not stop the other.
     */
    private void publishParsersAndFilters(){
        try{
            eventParserAPI=new EventParserAPIImpl();
        }catch(Exception e) {e.printStackTrace();}
        try{
            eventFilterAPI=new EventFilterAPIImpl();
        }catch(Exception e){e.printStackTrace();}
    }

    /**
     * Wraps the current tinput. In hot-standby mode this runs only from preFailOverNotification,
     * after tinput has been built.
     */
    private void publishTrapAPI(){
        try{
            TrapAPIImpl timpl=new TrapAPIImpl();
            timpl.setTrapParameters(tinput);
            trapAPI=timpl;
        }catch(Exception e){e.printStackTrace();}
    }

    /**
     * The order matters. setUpLogger creates comapi and relationalFilter, which startFaultMgr and
     * populateDB need, and the event API must exist before the fault manager starts. On a hot
     * standby the trap input, parsers, filters, database population and the run loop are all
     * skipped until preFailOverNotification. A storage error aborts with isInitialized still
     * false, so a later call starts over.
     */
    void initialize(){
        if(isInitialized) return;
        try{
            setUpLogger();
            publishEventAPI();
            amEventHandler=new AMEventRelationHandler(); // handles Event Actions and Relationships.

            startFaultMgr();
            setEventToTopoImpl();
            if(!NmsUtil.isHotStandbyEnabled()){
                //Code to be executed in a standalone environment.
                setUpParsersAndFilters();
                publishTrapAPI();
            }
            publishParsersAndFilters();
            setUpNotifier();
            // Set before populateDB and schedule, so the run loop and the database writes start
            // only after initialization has finished.
            isInitialized=true;

            NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("Fault Module Initialized. "),2); // NO I18N

            if(!NmsUtil.isHotStandbyEnabled()){
                // The database writes are deferred by one second on the scheduler, so initialize
                // returns without waiting for them.
                populateDB();
                schedule();
            }
        }
        catch(NmsStorageException nse){
            NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("NmsStorageException thrown on EventMgr initialization - Initialization Aborted"),nse);// No I18N
        }
        catch(Exception anye){
            NmsLogMgr.EVENTERR.fail(MessageFormat.format(NmsUtil.GetString("Exception in initializing Event Manager. Shut down and restart the {0} server. Please" + // No I18N
                                                                           " report the following StackTrace to {1}"),new String[]{NmsUtil.GetString("Web NMS"),NmsUtil.GetString("nms-support@adventnet.com")}),anye);// No I18N
        }
    }

    /**
     * Looks up the implementation class under the key "eventToTopo" in the interface list, builds
     * it with its no-argument constructor and calls init(this). Any failure is logged and not
     * rethrown.
     */
    private void setEventToTopoImpl(){
        try{
            Properties nmsIfcList = NmsUtil.loadInterfacesList();
            String className = null;
            if(nmsIfcList != null){
                className = (String)nmsIfcList.get("eventToTopo");          // No I18N
            }
            if(className != null){
                Class esiClass = Class.forName(className);
                eventToTopoImpl = (EventToTopoIfc)esiClass.newInstance();
            }
            eventToTopoImpl.init(this);
        }catch(Exception e){
            NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception caught while creating EventToTopoImpl instance in EventMgr. ") + // No I18N
                                    e,null);
        }
    }


    public static EventToTopoIfc getEventToTopoImpl(){
        return eventToTopoImpl;
    }

    transient int save=0;
    /**
     * One processing cycle. The run loop, the graceful path of shutDown and nothing else call it.
     * Actions and observers receive the Event itself when there is one and the whole Vector when
     * there are several, so observers must handle both argument types.
     */
    public void run() {
        try{
            moveToOutQ();
            if (outQ.size() > 1) {
                amEventHandler.triggerEventActions(outQ);
                // Observable.notifyObservers does nothing unless the changed flag is set first, so
                // setChanged must come right before each call.
                setChanged();
                try {
                    notifyObservers(outQ);
                }catch (Exception ee) {
                    NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception while notifying Event Observers. ") + ee,null); // No I18N
                }
            }
            else if (outQ.size() == 1) {
                Event evt=(Event)outQ.firstElement();
                amEventHandler.triggerEventActions(evt);
                setChanged();
                try {
                    notifyObservers(evt);
                }catch (Exception ee) {
                    NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception while notifying Event Observers. ") + ee,null); // NO I18N
                }
            }

            // Housekeeping runs at most once per hour. The annotation size is pushed to the fault
            // manager each time, even when no cleanup starts.
            if(System.currentTimeMillis()>(lastLogCheck+(1000*60*60))){ //once every hour
                fmgr.setAnnotationTableSize(annotationTableSize);
                // A non-positive LOG_INTERVAL disables cleanup, and isProcessed stops a second
                // cleanup while one is still running.
                if((LOG_INTERVAL>0)&&!(isProcessed)){
                    NmsLogMgr.EVENTUSER.log("CLEAN EVENT LOGS ::: LOG_INTERVAL::"+LOG_INTERVAL+"\tisProcessed:"+isProcessed,3); // No I18N
                    Date date=new Date(System.currentTimeMillis());
                    Calendar cldr= Calendar.getInstance();
                    int hourOfDay=cldr.get(Calendar.HOUR_OF_DAY);
                    // The hour comes from the default calendar, so cleanup can start only between
                    // 01:00 and 02:59 local time. With checks at 01:10 and 02:10, a second cleanup
                    // starts at 02:10 if the first one has already finished.
                    if(hourOfDay==1 || hourOfDay ==2){ //logs are cleaned only between 1 and 3 AM
                        NmsLogMgr.EVENTUSER.log("CLEAN EVENT LOGS ::: hourOfDay::"+hourOfDay,3); // No I18N
                        new CleanLogs().start();
                    }
                }
                lastLogCheck=System.currentTimeMillis();
            }
        }
        catch(Exception anye){
            NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception in EventMgr.run() method Thread ")+anye,anye); // No I18N
            // Returning here still runs the finally block, so an exception neither leaves events
            // in outQ nor stops the loop.
            return;
        }
        finally{
            outQ.removeAllElements();
            // Each cycle schedules the next one, so the loop continues until shutDown sets
            // shutDownFlag.
            if(!shutDownFlag) schedule();
        }
    }


    /**
     * Queues this manager on the shared scheduler 100 ms from now. Callers are initialize,
     * preFailOverNotification and the end of each run.
     */
    void schedule(){
        NmsUtil.scheduler.scheduleTask(this,System.currentTimeMillis()+100);
    }

    /**
     * Only queues the event, trimming its entity first. Parsing, filtering, numbering and
     * notification happen in the next run cycle.
     */
    public void addEvent(Event e){
        synchronized(inQ){
            e.setEntity(e.getEntity().trim());       // No I18N
            inQ.addElement(e); //no moving of events from inQ to outQ.
        }
    }

    /**
     * This loop adds events while holding the inQ lock, as addEvent does.
     */
    public void addEvents(Vector v){
        // The whole vector goes in under a single lock, so run never sees only part of the batch.
        synchronized(inQ){
            Enumeration en=v.elements();
            while(en.hasMoreElements()){
                Event e=(Event)en.nextElement();
                e.setEntity(e.getEntity().trim());  // No I18N
                inQ.addElement(e);
            }
        }
    }

    /**
     * Looks the event up in the logger by its id string.
     */
    public Event getEvent(String idstring){
        return logger.getEvent(idstring);
    }

    /**
     * Runs on the processing cycle. Holding the lock only for the swap lets producers keep adding
     * while the swapped-out batch is processed. Events leave in arrival order, and each one that
     * survives gets the next seqNum.
     */
    public void moveToOutQ(){//move from the inQ to the outQ  //increment the Event Id before inserting into the EventQ
        Vector inQCopy = null;
        synchronized(inQ){
            inQCopy = inQ;
            inQ = new Vector();
        }
        int count = inQCopy.size();
        // After a failover the standby's id window may be stale, so ids are reloaded from the
        // database once, when the first non-empty batch arrives.
        if(count!=0 && findEventId){
            findEventId=false;
            setIdForEvents();
            seqNum=logger.endId+1; //continue from the last id in the database
        }
        for(int i=0;i<count;i++){
            Event evt=(Event)inQCopy.elementAt(i);
            Enumeration parserEnum=parsers.elements();
            // Each parser receives the previous parser's result. A null result is passed on to the
            // remaining parsers, and the event is dropped only after the loop.
            while(parserEnum.hasMoreElements()){
                EventParser ep=(EventParser)parserEnum.nextElement();
                evt=ep.parseEvent(evt);
            }
            if(evt==null){
                continue;
            }
            Enumeration filterEnum=filters.elements();
            // Filters run in load order on the parsed event, and a null from the chain means the
            // event is dropped.
            while(filterEnum.hasMoreElements()){
                EventFilter ef=(EventFilter)filterEnum.nextElement();
                evt=ef.doFilter(evt);
            }
            if(evt==null){
                continue;
            }   //the event is filtered !!!!
            String serverType = System.getProperty("serverType");
            int k=evt.getId();
            // On an AAM server, an event that already has an id of 10000000 or more keeps it, and
            // seqNum does not advance. Incoming id 10000005 stays 10000005, while incoming id 0
            // gets the current seqNum.
            if ((serverType!=null) && (serverType.equals("AAM")) && (k>=10000000)) evt.setId(k);
            else{
                evt.setId(seqNum);
                seqNum++;                //increment id
            }
            outQ.addElement(evt);
        }
        try {
            int outQSize = outQ.size();
            // The notifier gets a single Event for one survivor and the Vector for several, the
            // same convention that run uses for observers.
            if(outQSize==1) eventNotifier.notify(outQ.get(0));
            else if(outQSize>1) eventNotifier.notify(outQ);
        }catch (Exception e) {
            NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception occured in EventMgr while notifying EventObservers. ") + e,e); //No I18N
        }
        inQCopy=null;

    }

    public void saveMemoryEvents(){
    }

    void saveState(){
    }

    void recoverState(){
    }

// Loads the trap input, parsers and filters; nothing is written to the database here.
    void initializeParsersAndFilters(){
        // The new TrapInput takes the current portString and flags. If the filters file fails to
        // load, the parsers have already been replaced and the filters keep their previous vector.
        try{
            tinput = new TrapInput(portString, transientPduFlag,DROP_TRAP_WHILE_UNMANAGED, gracefulShutDown);
            ParserList list=new ParserList();
            list.loadParsers(PureUtils.rootDir+"conf/event.parsers");
            parsers=list.parsers;
            FilterList filterlst=new FilterList();
            filterlst.loadFilters(PureUtils.rootDir+"conf/event.filters");
            filters=filterlst.filters;
        }catch(Exception exp){
            NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception caught in EventMgr. ")+exp,exp);// No I18N
        }
    }

    /**
     * The database writes run once on the scheduler, one second later and off the caller's thread;
     * their exceptions are only logged.
     */
    private void populateDB(){
        Runnable r=new Runnable(){
                public void run(){
                    try{
                        populateParsersAndFiltersDB();
                    }catch(Exception exp){
                        NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception caught in EventMgr. ")+exp,exp);// No I18N
                    }
                }
            };
        NmsUtil.scheduler.scheduleTask(r,System.currentTimeMillis()+1000);
    }

    TrapInput getTrapInput(){
        return tinput;
    }
    /**
     * Writes trap ports, trap filters, trap parsers and event parsers, in that order. A storage
     * exception stops the sequence, skips the event filters and is rethrown, while any other
     * exception is logged and the event filters are still written.
     */
    private void populateParsersAndFiltersDB()throws NmsStorageException{
        try{
            populateTrapPortDB();
            populateTrapFilterDB();
            populateTrapParserDB();
            populateEventParserDB(parsers);
        }catch(NmsStorageException nmse){
            NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("NmsStorageException caught in EventMgr. ")+nmse,nmse); // No I18N
            throw nmse;
        }
        catch(Exception ee){
            NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception occured in EventMgr while populating Event Parser table.  ")+ee,null); // No I18N
        }
        try{
            populateEventFilterDB(filters);
        }catch(NmsStorageException nmse){
            NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("NmsStorageException caught in EventMgr. ")+nmse,nmse); // No I18N
            throw nmse;
        }catch(Exception ee){
            NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception occured in EventMgr while populating EventFilter table.  ")+ee,null); // No I18N
        }
    }

    /**
     * Writes the current portString and logs every failure instead of passing it on.
     */
    private void populateTrapPortDB(){
        try{
            populateTrapPortDB(portString);
        }catch(NmsStorageException nmse){
            NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("NmsStorageException caught in EventMgr. ")+nmse,nmse);// No I18N
        }
        catch(Exception ee){
            NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception occured in EventMgr while populating Trap Portdata into database. ")+ee,ee);// No I18N
        }
    }

    public void populateTrapPortDB(String portString)throws NmsStorageException{
        try{
            relationalFilter.populateTrapPortDB(portString);
        }catch(NmsStorageException nmse){
            throw nmse;
        }
    }

    /**
     * When tinput is null, as on a standby before failover, nothing is written.
     */
    private void populateTrapFilterDB() throws NmsStorageException {
        TrapInput ti=getTrapInput();
        if(ti!=null){
            try{
                populateTrapFilterDB(ti.getTrapFilters());
            }catch(NmsStorageException nmse){
                NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("NmsStorageException caught in EventMgr ")+nmse,nmse); // No I18N
                throw nmse;
            }
        }
    }

    /**
     * A null vector writes nothing. Holders whose properties are empty are skipped, so only filled
     * property sets reach the table.
     */
    public void populateTrapFilterDB(Vector filterVector)throws NmsStorageException {
        try{
            if (filterVector == null) {
                return;
            }
            Vector tempVector = new Vector();
            for (int i = 0; i < filterVector.size(); i++) {
                TrapFilterHolder tfh = (TrapFilterHolder) filterVector.elementAt(i);
                Properties tempProperties = tfh.getProperties();
                if(tempProperties.size() != 0) {
                    tempVector.addElement(tempProperties);
                }
            }
            relationalFilter.populateTrapFilterDB(tempVector);
        }catch(NmsStorageException nmse){
            throw nmse;
        }
    }

    private void populateTrapParserDB() throws NmsStorageException{
        TrapInput ti=getTrapInput();

        if(ti!=null) {
            try{
                populateTrapParserDB(ti.getTrapParsers());
            }
            catch(NmsStorageException nmsExp){
                throw nmsExp;
            }
            catch(Exception ee){
                NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception occured in EventMgr while populating Trap Parser table.  ")+ee,ee);// No I18N
            }
        }
    }

    /**
     * Null entries and parsers with null or empty properties are skipped; the rest are written as
     * one vector.
     */
    public void populateTrapParserDB(Vector parserVector)throws NmsStorageException{
        Vector tempVector = new Vector();
        if (parserVector == null) {
            return;
        }
        try{
            Enumeration parserEnum = parserVector.elements();
            while(parserEnum.hasMoreElements()){
                TrapParser tp = (TrapParser)parserEnum.nextElement();
                if(tp==null){
                    continue;
                }
                Properties prop = tp.getProperties();
                if((prop != null) && (prop.size() != 0)){
                    tempVector.addElement(prop);
                }
            }
            relationalFilter.populateTrapParserDB(tempVector);
        }catch(NmsStorageException nmse){
            NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("NmsStorageException caught in EventMgr. ")+nmse,nmse); // No I18N
            throw nmse;
        }
    }

    /**
     * Same rule as for trap parsers: null entries and null or empty properties are not written.
     */
    public void populateEventParserDB(Vector parserVector) throws NmsStorageException {
        Vector tempVector = new Vector();
        if (parserVector == null) {
            return;
        }
        try{
            Enumeration parserEnum = parserVector.elements();
            while(parserEnum.hasMoreElements()){
                EventParser ep = (EventParser)parserEnum.nextElement();
                if(ep==null){
                    continue;
                }
                Properties prop = ep.getProperties();
                if((prop != null) && (prop.size() != 0)){
                    tempVector.addElement(prop);
                }
            }
            relationalFilter.populateEventParserDB(tempVector);
        }catch(NmsStorageException nmse){
            throw nmse;
        }
    }

    /**
     * A filter is stored only if it has a non-empty name and at least one action. Each action's
     * properties get a "className" entry and are grouped under the filter's name in tempHash. When
     * two filters share a name, both rows are written, but the later one's actions replace the
     * earlier ones in tempHash.
     */
    public void populateEventFilterDB(Vector filterVector) throws NmsStorageException{
        Vector tempVector = new Vector();
	Hashtable tempHash = new Hashtable();
        if (filterVector == null) {
            return;
        }
        try{
            Enumeration filterEnum = filterVector.elements();
            while(filterEnum.hasMoreElements()){
                EventFilter ef = (EventFilter)filterEnum.nextElement();
                if(ef==null){
                    continue;
                }
                Properties prop = ef.getProperties();
                String filterName = (String)prop.get("name"); // No I18N
                if((prop != null) && (prop.size() != 0) && (filterName != null) && (!filterName.equals(""))){
                    Vector actionVector = ef.getActionProperties();
                    if(actionVector != null && actionVector.size() != 0){
                        tempVector.addElement(prop);
                        Vector propActionVector = new Vector();
                        Enumeration actionEnum = actionVector.elements();
                        while(actionEnum.hasMoreElements()){
                            FilterAction faction = (FilterAction)actionEnum.nextElement();
                            String className = faction.getClass().getName();
                            if(className == null){
                                continue;
                            }
                            Properties prop1 = faction.getProperties();
                            prop1.put("className",className); // No I18N
                            propActionVector.addElement(prop1);
                        }
                        tempHash.put(filterName, propActionVector);
                    }
                }
            }
            relationalFilter.populateEventFilterDB(tempVector);
            relationalFilter.populateEventFilterActionDB(tempHash);
        }catch(NmsStorageException nmse){
            throw nmse;
        }
    }

    /**
     * Returns the trapport attribute as text, or an empty string if the file is unreadable, is not
     * XML, has a root other than TRAP_PORT, or has no element child with that attribute. For a
     * root TRAP_PORT whose first such child has trapport="8001", the result is "8001".
     */
    public String getTrapPortFromFile(String fileName){
        String returnPort = "";
        BufferedReader br = null;
        String line = null;
        InputStream streamOne=null;
        InputStream stream=null;
        try {
            File file = new File(fileName);
            if(!file.canRead()){
                return returnPort;
            }
            streamOne = CommonUtil.openFile(file);
            br = new BufferedReader(new InputStreamReader(streamOne));
        }catch(Exception ioe) {
            NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception caught in EventMgr while reading Trap Port from file : ")+ioe,null); // No I18N
        }

        try{
            // Blank lines are skipped, so line ends up as the first non-blank line, or null when
            // there is none.
            while((line = br.readLine())!=null){
                line=line.trim();
                if(line.equals("")) continue; // No I18N
                break;
            }
            if((line != null) && (line.startsWith("<?xml"))){ // No I18N
                // The XML reader gets a separate stream opened from the beginning of the file,
                // because br has already read past the first line.
                stream=new FileInputStream(fileName);
                XMLDataReader xmlReader = new XMLDataReader(stream);
                XMLNode rootNode = xmlReader.getRootNode();
                // The root element must be TRAP_PORT. Of its element children, the
                // first one with a trapport attribute gives the value.
                if(!(rootNode.getNodeName()).equals("TRAP_PORT")){
                    NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("Please Load a Valid trapport file "),1); // No I18N
                    return returnPort;
                }
                Vector children = xmlReader.getRootChildNodes();
                // The first element child that carries a trapport attribute wins, and any later
                // ones are ignored.
                for(Enumeration en = children.elements();en.hasMoreElements();){
                    XMLNode childNode = (XMLNode)en.nextElement();
                    if(childNode.getNodeType() == XMLNode.ELEMENT){
                        String val = null;
                        Hashtable indhash = childNode.getAttributeList();
                        if(indhash != null)
                            if((val = (String)indhash.get("trapport")) != null){ // No I18N
                                returnPort = val;
                                break;
                            }
                    }
                }
            }
        }catch(IOException ioe){
            NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("IOException caught while reading Trap Port from filein EventMgr.  ")+ioe,null);
        }
        finally{
            // All three streams are closed here, whichever return path was taken.
            try{
                if(br!=null){
                    br.close();
                }
                if(streamOne!=null){
                    streamOne.close();
                }
                if(stream!=null){
                    stream.close();
                }
            }catch(IOException ioe){
                NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("IOException caught while closing the IOStreams.  ")+ioe,null);
            }
        }

        return returnPort;
    }


    /**
     * Returns null when the logger has no event with that id.
     */
    public Properties getPropertiesOfEvent(String idstring){
        Event evt=logger.getEvent(idstring);
        if(evt==null) return null;
        return evt.getProperties();
    }

    /**
     * Without an id criterion, the store is asked for ids from logger.startId upward by adding an
     * id entry to the caller's Properties, which therefore changes. With an id criterion, results
     * below startId are removed afterwards; for example, with startId 501, ids 480 and 520 leave
     * only 520.
     */
    Vector getObjects(String classname,Properties match) throws NmsStorageException{
        String id=match.getProperty("id"); // No I18N
        if(id==null) {
            match.setProperty("id","<between> "+logger.startId +" and ");
            return comapi.getObjects(classname,match);
        }

        //so there was an id specified...
        Vector result=comapi.getObjects(classname,match); //have to do the filtering
        Vector windowVector=new Vector();
        if(result==null||result.size()==0){
            return result;
        }
        for(int i=0;i<result.size();i++){
            Event evt=(Event)result.elementAt(i);
            if(evt.getId()>=logger.startId)
                 windowVector.addElement(evt);
        }
        return windowVector;

    }

    /**
     * Null input returns null, while an empty Properties returns every id in the window as text,
     * ordered by time. A SourceGroup criterion is removed from the caller's Properties and, unless
     * it is blank or "*", is replaced by a comma-separated source list. When no object matches,
     * the result is an empty Vector. When the store cannot filter fast, the result is null.
     */
    public Vector getObjectNamesWithProps(Properties p){
        if(p==null) return null;
        if(p.size()==0) {
            Vector temp=new Vector();
            Statement stmt=null;
            ResultSet rs=null;
            try{
                String queryString="select "+RelationalUtil.getAlias("id")+
                    ","+RelationalUtil.getAlias("time")+" from Event where "+ // No I18N
                    RelationalUtil.getAlias("id")+" >= "+logger.startId+" and "+ // No I18N
                    RelationalUtil.getAlias("id")+" <= "+logger.endId+" order by "+ // No I18N
                    RelationalUtil.getAlias("time"); // No I18N
                stmt=query(queryString,true);
                if(stmt!=null) // No I18N
                    rs=stmt.getResultSet();
                if(rs!=null){
                    while(rs.next()){
                        int nextId=rs.getInt(1);
                        temp.addElement(String.valueOf(nextId));
                    }
                }
            }catch(NmsStorageException nse){
                NmsLogMgr.EVENTERR.fail (NmsUtil.GetString("NmsStorageException occured while getting Id's in EventMgr.getObjectNamesWithProps().  ")+nse,null); // No I18N
            }
            catch(Exception ee){
                NmsLogMgr.EVENTERR.fail (NmsUtil.GetString("Exception occured while getting Id's in EventMgr.getObjectNamesWithProps().  ")+ee,null); // No I18N
            }
            finally{
                try{
                    if(rs!=null) rs.close();
                    if(stmt!=null) stmt.close();
                }catch(Exception e){System.err.println(NmsUtil.GetString("Exception while closing ResultSet and Statements in EventMgr.getObjectNamesWithProps.  ")+e);} // No I18N
            }
            return temp;
        }

        if(p.containsKey("SourceGroup")){ // No I18N
            // Removing the key changes the caller's Properties, so the group criterion is never
            // passed to the store.
            String sourceGroups = (String)p.remove("SourceGroup");
                    if(!sourceGroups.trim().equals("") && !sourceGroups.trim().equals("*")){
                        Properties groupProps = new Properties();
                        groupProps.put("groupNames",sourceGroups); // No I18N
                        try{
                            Vector objects = null;
                            if(eventToTopoImpl!=null) objects = eventToTopoImpl.getObjectNamesWithProps(groupProps);
                            if((objects!=null)&&(objects.size()!=0)){
                                StringBuffer str = new StringBuffer();
                                // Joins names with commas and no trailing comma, so names a and b
                                // become "a,b".
                                for(int g=0;g<objects.size();g++){
                                    String objectName = (String)objects.elementAt(g);
                                    if(g<objects.size()-1){
                                        str.append(objectName+",");
                        }
                        else{
                            str.append(objectName);
                        }
                    }
                                p.put("source",str.toString()); // No I18N
                            }else{
                                // The group matched no objects, so no event can match and an empty
                                // result is returned without querying the store.
                                return new Vector(0);
                            }
                        }
                        catch(Exception ex){
                            NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception while using TopoAPI from EventMgr : ")+ex,ex);
                        }
           }
        }

        Vector temp=null;
        // Only criteria that the store reports it can filter in the database are handled; anything
        // else returns null, which callers must handle.
        if(comapi.canYouDoThisFilteringFast(p)){//gonna do filtering in the database
            try{
                temp=comapi.getObjectNamesWithProps(p);
            }catch(NmsStorageException nse){
                NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception thrown in getObjectNamesWithProp method in RDBMS mode: ")+nse,null);
                temp=new Vector(0);
            }catch(Exception ex){
                NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception thrown in getObjectNamesWithProp method in RDBMS mode: "),ex);
                temp=new Vector(0);
            }
            for(int i=0;i<temp.size();i++){ //find the events that are in the window
                String idInString=(String) temp.elementAt(i);
                // An entry may carry tab-separated fields after the id, and only the text before
                // the first tab is parsed.
                int tempInteger= idInString.indexOf("\t");
                if(tempInteger!=-1) idInString=idInString.substring(0,tempInteger);
                int id=Integer.parseInt(idInString.trim());
                if(id<logger.startId) {
                    temp.removeElementAt(i);
                    // After a removal the next entry shifts into slot i, so i is stepped back to
                    // recheck it. With startId 500, ["498\tx","510"] drops the first entry, goes
                    // back to index 0 and keeps "510".
                    i--;
                    // reset the index to make sure all the events
                    //in the window are taken into consideration
                }
            }

            return temp;
        }else{
            return null;
        }
    }

    /**
     * Asks the logger to remove every stored event log; storage and transaction errors reach the
     * caller.
     */
    void purgeEventDB() throws NmsStorageException, UserTransactionException{
        logger.removeAllLogs();
    }


    private boolean checkProp(String propval,String objval){ //This is same as NmsUtil routine
        return NmsUtil.checkString(objval,propval);
    }

    public static FaultMgr getFaultMgr(){
        return fmgr;
    }

    /**
     * Uses a strict comparison, so with a limit of 500 the queue counts as beyond the limit only
     * from 501 entries.
     */
    public boolean is_inQ_SizeBeyondLimit(){
        return (inQ.size()>EVENT_PROCESSING_QUEUE);
    }

    public void setAlertToManagedObjectPropogation(String s) {
    alertToManagedObjectPropogation = s;
    }

    public String getAlertToManagedObjectPropogation() {
    return(alertToManagedObjectPropogation);
    }

    public void setGroupAlertsMode(String groupAlertsModeTemp) {
    groupAlertsMode = groupAlertsModeTemp;
    }

    public String getGroupAlertsMode() {
    return(groupAlertsMode);
    }

    int getEventQueueSize(){
        return inQ.size();
    }

    /**
     * The query and execute overloads pass SQL straight to the event store; the Statement form is
     * the one used for the id and window queries here.
     */
    public ResultSet query(String sqlString)throws NmsStorageException{
        return comapi.query(sqlString);
    }

    public ResultSet[] query(String sqlString,String delimiter)throws NmsStorageException {
        return comapi.query(sqlString,delimiter);
    }

    public Statement query(String sqlString,boolean bool)throws NmsStorageException {
        return comapi.query(sqlString,bool);
    }

    public void execute(String sqlString)throws NmsStorageException{
        comapi.execute(sqlString);
    }

    private void unbindObjectFromRegistry(String api){
        try{
            NmsUtil.unbindObjectFromRegistry(api);
        }catch(Exception e){
            NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception in unbinding : ")+api+". "+e,null); // No I18N
        }
    }

    /**
     * Remote APIs are unexported and unbound first, so no new remote calls arrive. shutDownFlag
     * then stops run from rescheduling itself, and trap input is cleaned up so that no new traps
     * are queued. In graceful mode run is called directly every 500 ms until both queues are
     * empty. The fault manager and the SNMP target are cleaned up last.
     */
    public void shutDown(){
        unexportObject (eventapi,true);
        unbindObjectFromRegistry("EventAPI"); // No I18N
        unbindObjectFromRegistry("AlertAPI"); // No I18N

        unexportObject (trapAPI,true);
        unbindObjectFromRegistry("TrapAPI"); // No I18N

        unexportObject (eventFilterAPI,true);
        unbindObjectFromRegistry("EventFilterAPI"); // No I18N
        unbindObjectFromRegistry("AlertFilterAPI"); // No I18N

        unexportObject (eventParserAPI,true);
        unbindObjectFromRegistry("EventParserAPI"); // No I18N

        // Must be set before the graceful loop, because each direct run call would otherwise
        // schedule yet another cycle.
        shutDownFlag=true;                                               //this flag is used to check whether the run() method of the EventMgr scheduled again or not.
        tinput.cleanUp();

        // Without graceful shutdown, events still in the queues are not processed before the fault
        // manager is cleaned up.
        while(gracefulShutDown&&((inQ.size()>0)||(outQ.size()>0))){ //graceful shutdown: keeps processing queued events until both queues are empty
            run();
            try{
                Thread.sleep(500);
            }catch(Exception e){
                NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception  while  shut down the  Server"),e); // No I18N
            }
        }
        fmgr.cleanUp();
        tinput.cleanSnmpTarget();

        NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("Event Manager has been gracefully Shut Down"),1); // No I18N
    }

    public void setDropTrapWhileUnmanaged(boolean DROP_TRAP_WHILE_UNMANAGED) {
	this.DROP_TRAP_WHILE_UNMANAGED = DROP_TRAP_WHILE_UNMANAGED;
    }

    public boolean getDropTrapWhileUnmanaged() {
	return DROP_TRAP_WHILE_UNMANAGED;
    }

    // sets the endId and startId from the Event table; on failure both are reset to 0
    void setIdForEvents(){
        if(eventUseJDBC){
            Statement stmt=null;
            ResultSet rsId=null;
            try{
                int id=0;
                String serverType = System.getProperty("serverType");
                String queryString;

                if ((serverType!=null) && (serverType.equals("AAM"))) {
                    queryString="select max("+RelationalUtil.getAlias("id")+") from Event where "
                            + RelationalUtil.getAlias("id") + "<10000000";
                    // Starting value for AAM, so if the query returns no row, endId still becomes
                    // 10000.
                    id = 10000;
                }
                else queryString="select max("+RelationalUtil.getAlias("id")+") from Event"; // gets the greatest event id
                stmt=query(queryString,true);
                if(stmt!=null) rsId=stmt.getResultSet();
                if(rsId!=null){
                    if(rsId.next()) id=rsId.getInt(1);
                    // With an AAM maximum of 42, endId becomes 10000, so the next event gets
                    // 10001.
                    if ((serverType!=null) && (serverType.equals("AAM"))) if (id<10000) id=10000;
                    logger.endId=id;
                    rsId.close();
                    stmt.close();
                }

                if ((serverType!=null) && (serverType.equals("AAM")))
                    queryString="select min("+RelationalUtil.getAlias("id")+") from Event where "
                    + RelationalUtil.getAlias("id") + "<10000000";
                else queryString="select min("+RelationalUtil.getAlias("id")+") from Event"; // gets the lowest event id
                stmt=query(queryString,true);
                if(stmt!=null) rsId=stmt.getResultSet();
                if(rsId!=null){
                    if(rsId.next()) id=rsId.getInt(1);
                    if ((serverType!=null) && (serverType.equals("AAM"))) if (id>10000000) id=0; 
                    logger.startId=id;
                }

                // startId becomes max(minimum, endId - eventLogsSize + 1). With ids 1 to 2000 and
                // a size of 500, startId is 1501; with ids 1 to 300 it stays 1.
                logger.startId =(logger.startId>=(logger.endId-eventLogsSize+1))?logger.startId:(logger.endId-eventLogsSize+1); // No I18N
                //Adjust start Event to have a window size of eventLogsSize.
            }catch(NmsStorageException nse){
                NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("NmsStorageException thrown in retrieving Id for Events; setting ids to default value"),nse); // No I18N
                // Both ids go back to 0, so callers that set seqNum to endId + 1 restart numbering
                // at 1.
                logger.endId=logger.startId=0;
            }catch(Exception sqle){
                NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception in retrieving Id ")+NmsUtil.GetString("for Events setting ids to default value"),sqle); // No I18N
                logger.endId=logger.startId=0;
            }finally{
               try{
                 if(rsId!=null) rsId.close();
                 if(stmt!=null) stmt.close();
               }catch(Exception ee){
                    NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception in closing java.sql.ResultSet / java.sql.Statment ")+NmsUtil.GetString("for Events in EventMgr.setIdForEvents().  "),ee); //No I18N
               }//end try
            }
        }//end if
    }

    boolean isTransientPduSet(){
        return transientPduFlag;
    }

    /**
     * Removes the event from the store and only logs failures, so callers cannot tell whether it
     * worked.
     */
    public void deleteEvent(Event evt){
        try{
            comapi.deleteObject(evt);
        }catch(NmsStorageException nse){
            NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("NmsStorageException thrown while deleting event object in Event Manager "),nse); // No I18N
        }catch(Exception ex){
            NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Run time Exception while deleting event object in Event Manager"),ex); // No I18N
        }
    }

    /**
     * Converts milliseconds to whole days, truncating, so 36 hours reads back as 1.
     */
    public int getLogInterval(){
        return (int)(LOG_INTERVAL/(1000*3600*24));
    }

    public void setLogInterval(int CLEAN_EVENT_INTERVAL){
        // The cast to long comes before the multiplication. 30 days is 2,592,000,000 ms, which is
        // more than the int maximum of 2,147,483,647.
        LOG_INTERVAL=(long)CLEAN_EVENT_INTERVAL*24*3600*1000; // No I18N
    }

    /**
     * Stops the trap input from receiving traps; tinput must already exist.
     */
    void disableTrapInput(){
        tinput.deRegisterForTraps();
    }
    void enableTrapInput(){
        tinput.registerForTraps();
    }

    void setPortString(String str){
        portString = str;
    }

    int getEventWindowSize(){
        return this.eventLogsSize;
    }

    /**
     * Returns the ports that the current TrapInput holds; tinput must already exist.
     */
    int[] getTrapPorts(){
        TrapInput ti = getTrapInput();
        String portString=ti.getPortString();
        return ti.getPortArray();
    }

    /**
     * Removes the object from the RMI runtime so it stops accepting calls; any exception is logged
     * instead of thrown.
     */
    public void unexportObject (Remote obj,boolean force){
        try{
            UnicastRemoteObject.unexportObject(obj,true);
        }catch (Exception e) {
            NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception in unexporting the remote object"+obj+": ")+e,null); // No I18N
        }
    }
    
    boolean isEventPersistence(){
        return this.eventPersistence;
    }
    
    boolean isBatchUpdate(){
        return this.batchUpdate;
    }
    
    private EAServerBE easerver=null;
    
    /**
     * Applies only the keys that are present. Each valid value takes effect at once and is pushed
     * to the EA server, the fault manager or the trap input. Booleans must be exactly "true" or
     * "false", unlike the case-insensitive parsing in callMain. The trap-related keys need tinput
     * to exist.
     */
    void setEventModuleParams(Properties prop) throws InvalidParameterException{
        String errorString="";
        if(prop==null || prop.size()==0) return;
        
        String value=null;
        if((value=(String)prop.get("SAVE_DIR"))!=null){ // No I18N
            saveDir=value;
            easerver.setSaveDirectory(value);
            fmgr.setSaveDirectory(value);            
        }
        if((value=(String)prop.get("PRINT_COMMAND"))!=null){ // No I18N
            printcmd=value;
            EventSessionBE.printCommand=value;            
            fmgr.setPrintCommand(printcmd);            
        }
        if((value=(String)prop.get("CLEAN_EVENT_INTERVAL"))!=null){ // No I18N            
            long cleanInterval=0;
            try{
                cleanInterval=Long.parseLong(value)*24*3600*1000;
                // A non-positive interval is logged but not added to errorString, so it causes no
                // exception and LOG_INTERVAL stays unchanged.
                if(cleanInterval<=0)
                    NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("CLEAN_EVENT_INTERVAL value  is ")+value+" ; "+NmsUtil.GetString(".  Events will not be deleted based on CLEAN_EVENT_INTERVAL.  "),null);  // No I18N                
                else
                    LOG_INTERVAL=cleanInterval;                            
            }catch(Exception ne){
                errorString+=NmsUtil.GetString("Illegal value for CLEAN_EVENT_INTERVAL ")+value+" ; "+NmsUtil.GetString("Current value is  ")+(LOG_INTERVAL/86400000)+"\n"; // No I18N
                NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Illegal value for CLEAN_EVENT_INTERVAL ")+value+" ; "+NmsUtil.GetString("Current value is  ")+(LOG_INTERVAL/86400000),ne); // No I18N
            }
        }
        if((value=(String)prop.get("MAX_EVENT_PROCESS_QUEUE"))!=null){ // No I18N
            try{
                // No range check here, unlike callMain, so zero or negative values are stored.
                EVENT_PROCESSING_QUEUE=Integer.parseInt(value);
            }catch(Exception ne){
                errorString+=NmsUtil.GetString("Illegal value for MAX_EVENT_PROCESS_QUEUE ")+value+" ; "+NmsUtil.GetString("Current value is  ")+EVENT_PROCESSING_QUEUE+"\n"; // No I18N
                NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Illegal value for MAX_EVENT_PROCESS_QUEUE ")+value+" ; "+NmsUtil.GetString("Current value is  ")+EVENT_PROCESSING_QUEUE,ne); // No I18N
            }
        }
        if((value=(String)prop.get("TRANSIENT_TRAP_PDU_IN_EVENT"))!=null){ // No I18N
            if(value.equals("true")){
                transientPduFlag=true;                
                tinput.setTransientPduFlag(transientPduFlag);                
            }
            else if(value.equals("false")){ // No I18N
                transientPduFlag=false;                
                tinput.setTransientPduFlag(transientPduFlag);                
            }
            else{
                errorString+=NmsUtil.GetString("Illegal value for TRANSIENT_TRAP_PDU_IN_EVENT  ")+value+" ; "+NmsUtil.GetString("Current value is  ")+transientPduFlag+"\n"; // No I18N                
                NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Illegal value for TRANSIENT_TRAP_PDU_IN_EVENT  ")+value+" ; "+NmsUtil.GetString("Current value is  ")+transientPduFlag,null); // No I18N                
            }
        }
        if((value=(String)prop.get("DROP_TRAP_WHILE_UNMANAGED"))!=null){ // No I18N                        
            if(value.equals("true")){
                DROP_TRAP_WHILE_UNMANAGED=true;
                tinput.setDropTrapWhileUnmanaged(DROP_TRAP_WHILE_UNMANAGED);
            }
            else if(value.equals("false")){ // No I18N                
                DROP_TRAP_WHILE_UNMANAGED=false;
                tinput.setDropTrapWhileUnmanaged(DROP_TRAP_WHILE_UNMANAGED);
            }
            else{
                errorString+=NmsUtil.GetString("Illegal value for DROP_TRAP_WHILE_UNMANAGED  ")+value+" ; "+NmsUtil.GetString("Current value is  ")+DROP_TRAP_WHILE_UNMANAGED+"\n"; // No I18N                
                NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Illegal value for DROP_TRAP_WHILE_UNMANAGED  ")+value+" ; "+NmsUtil.GetString("Current value is  ")+DROP_TRAP_WHILE_UNMANAGED,null); // No I18N                
            }
        }
        if((value=(String)prop.get("GRACEFUL_SHUT_DOWN"))!=null){ //No I18N                                    
            if(value.equals("true")){
                gracefulShutDown=true;                
                tinput.setGracefulShutDown(gracefulShutDown);
                fmgr.setGracefulShutDown(gracefulShutDown);
            }
            else if(value.equals("false")){ // No I18N                
                gracefulShutDown=false;                
                tinput.setGracefulShutDown(gracefulShutDown);
                fmgr.setGracefulShutDown(gracefulShutDown);
            }
            else{
                errorString+=NmsUtil.GetString("Illegal value for GRACEFUL_SHUT_DOWN  ")+value+" ; "+NmsUtil.GetString("Current value is  ")+gracefulShutDown+"\n"; // No I18N                
                NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Illegal value for GRACEFUL_SHUT_DOWN  ")+value+" ; "+NmsUtil.GetString("Current value is  ")+gracefulShutDown,null); // No I18N                
            }
        }
        if((value=(String)prop.get("V3_AUTH"))!=null){ // No I18N                        
            if(value.equals("true")){
                TrapInput.v3Auth=true;                
            }
            else if(value.equals("false")){ // No I18N
                TrapInput.v3Auth=false;
            }
            else{
                errorString+=NmsUtil.GetString("Illegal value for V3_AUTH  ")+value+" ; "+NmsUtil.GetString("Current value is  ")+TrapInput.v3Auth+"\n"; // No I18N                
                NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Illegal value for V3_AUTH  ")+value+" ; "+NmsUtil.GetString("Current value is  ")+TrapInput.v3Auth,null); // No I18N                
            }
        }
        if((value=(String)prop.get("NEED_INFORM_ACK"))!=null){ // No I18N            
            if(value.equals("true")){
                TrapInput.needInformAck=true;
            }
            else if(value.equals("false")){ // No I18N                                           
                TrapInput.needInformAck=false;                
            }
            else{
                errorString+=NmsUtil.GetString("Illegal value for NEED_INFORM_ACK  ")+value+" ; "+NmsUtil.GetString("Current value is  ")+TrapInput.needInformAck+"\n"; // No I18N                
                NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Illegal value for NEED_INFORM_ACK  ")+value+" ; "+NmsUtil.GetString("Current value is  ")+TrapInput.needInformAck,null); // No I18N                
            }
        }
        if((value=(String)prop.get("AUTHORIZATION"))!=null){ //No I18N                                    
            if(value.equals("true")){
                securityFlag = true;      
                fmgr.setSecurityFlag(securityFlag);
            }
            else if(value.equals("false")){
                securityFlag = false; // No I18N                                           
                fmgr.setSecurityFlag(securityFlag);
            }
            else{
                errorString+=NmsUtil.GetString("Illegal value for AUTHORIZATION  ")+value+" ; "+NmsUtil.GetString("Current value is  ")+securityFlag+"\n"; // No I18N                
                NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Illegal value for AUTHORIZATION  ")+value+" ; "+NmsUtil.GetString("Current value is  ")+securityFlag,null); // No I18N                
            }
        }
        // Thrown only after every valid key has been applied, so a call can partly succeed and
        // still fail; the message lists each rejected key on its own line.
        if(!errorString.equals("")) throw new InvalidParameterException(1,errorString);
    }
    
    /**
     * Returns the current settings as text, with the clean interval in whole days at 86,400,000 ms
     * per day. The two directory and command keys appear only when set.
     */
    Properties getEventModuleParams(){
        Properties p=new Properties();
        if(saveDir!=null) p.put("SAVE_DIR",saveDir);                                    
        if(printcmd!=null) p.put("PRINT_COMMAND",printcmd);           
        p.put("CLEAN_EVENT_INTERVAL",String.valueOf((LOG_INTERVAL/(86400000)))); // No I18N        
        p.put("MAX_EVENT_PROCESS_QUEUE",String.valueOf(EVENT_PROCESSING_QUEUE)); // No I18N
        p.put("TRANSIENT_TRAP_PDU_IN_EVENT",String.valueOf(transientPduFlag)); // No I18N
        p.put("DROP_TRAP_WHILE_UNMANAGED",String.valueOf(DROP_TRAP_WHILE_UNMANAGED)); // No I18N
        p.put("GRACEFUL_SHUT_DOWN",String.valueOf(gracefulShutDown)); // No I18N
        p.put("V3_AUTH",String.valueOf(TrapInput.v3Auth)); // No I18N
        p.put("NEED_INFORM_ACK",String.valueOf(TrapInput.needInformAck)); // No I18N
        p.put("AUTHORIZATION",String.valueOf(securityFlag)); // No I18N
        p.put("EVENT_OBJECTS_IN_MEMORY",String.valueOf(EVENTS_IN_MEMORY)); // No I18N        
        p.put("EVENT_WINDOW_SIZE",String.valueOf(eventLogsSize)); // No I18N
                   
        return p;
    }

    public void setAnnotationTableSize(int size){
        this.annotationTableSize=size;
    }
    
    /**
     * Turns a standby into the active server. It rereads the trap port, loads the parsers and
     * filters, publishes the trap API, marks the id window for reload and starts the run loop
     * before telling the fault manager.
     */
    public void preFailOverNotification(){
        emgr.portString = getTrapPortFromFile(PureUtils.rootDir+"conf/trapport.conf"); //No I18N        
        setUpParsersAndFilters();
        publishTrapAPI();
        findEventId=true;
        schedule();
        fmgr.preFailOverNotification();
    }
    
    /**
     * Called after the switch; the logger and the fault manager each get the notice.
     */
    public void postFailOverNotification(){
        logger.postFailOverNotification();
        fmgr.postFailOverNotification();
    }
    
    /**
     * Reads the AlertValue row of AM_GLOBALCONFIG into emgr.alertLogsSize. With no row or a null
     * value, the current size is returned. Any failure, including a non-numeric value or a missing
     * store, is printed and also leaves the current size.
     */
    public int getAlertWindowSizeFromDB(){
        Statement alertsizeStmt=null;
        ResultSet alertsizeRs=null;
        try{
            String alertretainsizequery = "select VALUE from AM_GLOBALCONFIG where NAME='AlertValue'";
            alertsizeStmt=query(alertretainsizequery,true);
            alertsizeRs =alertsizeStmt.getResultSet();
            if(alertsizeRs.next()){
                String alertwindowSize=alertsizeRs.getString(1);   
                if(alertwindowSize!=null){
                    System.out.println("EVENTMGR ALERTWINDOW "+alertwindowSize);
                    emgr.alertLogsSize=Integer.parseInt(alertwindowSize);
                }
            }                
            alertsizeStmt.close();
        }
        catch(Throwable exc){
            exc.printStackTrace();
        }finally{
            try{       
                if(alertsizeRs!=null)alertsizeRs.close();
                if(alertsizeStmt!=null)alertsizeStmt.close();
            }catch(Throwable exc){
                exc.printStackTrace();
            }        
        }
        return emgr.alertLogsSize;
    }
    
    /**
     * Runs one cleanup pass on its own thread, with isProcessed set for the duration so that run
     * does not start another pass. Events are cleaned using LOG_INTERVAL as the age limit.
     */
    class CleanLogs extends Thread{
        public void run(){
            isProcessed=true;            
            logger.cleanLogs(LOG_INTERVAL);
            isProcessed=false;
        }
    }
}
