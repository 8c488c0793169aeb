/*
 * Records incoming events in the Event table, counts them in a sliding id window and notifies
 * custom view controllers of changes. Each event passed to update as an Observer is inserted
 * inside a transaction, one row at a time or as a JDBC batch, using a single static prepared
 * statement. It then advances the startId..endId window, which holds at most EVENT_WINDOW_SIZE
 * ids. Finally update queues the event for CustomViewUpdater, which drains the queue every 200 ms.
 * removeAllLogs and cleanLogs delete rows, re-derive startId from the table, prune
 * AMCacheHandler.events and broadcast a BulkDelete; all transactional methods need
 * setTranscationAPI called first.
 */
package com.adventnet.nms.eventdb;

import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.management.transaction.ConnectionBreakHandler;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.management.transaction.TransactionAPI;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.startnms.CvcMaintainer;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.store.relational.RelationalUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.Vector;

import javax.transaction.NotSupportedException;
import javax.transaction.SystemException;

class EventLog implements Observer
{
    /**
     * Upper bound on how many ids the window counts; addToEvents and setIdFromDB both keep endId -
     * startId + 1 at or below this value.
     */
    int EVENT_WINDOW_SIZE = 500;
    
    /**
     * Window bounds. startId stays 0 until the first addToEvents, and getTotalEventCount reports 0
     * while endId is 0.
     */
    public int startId = 0;
    public int endId = 0;

    transient EventMgr emgr = null;
    /**
     * Null until setTranscationAPI is called. Every begin, commit and rollback helper goes through
     * it.
     */
    private transient TransactionAPI transapi = null;

    /**
     * Pending custom view updates, drained periodically by CustomViewUpdater.
     */
    Vector cvUpdateVector = new Vector(); 


    private static int psId = -1;

    /**
     * A single statement shared by every instance, prepared once when the class loads. Both insert
     * paths bind their parameters on it, and it is re-prepared after a connection failure.
     */
    private static PreparedStatement eventPs = null;

    static {
        try {
            // If preparing fails, eventPs stays null; inserts then throw inside addEventToDB,
            // where the exception is only printed.
            eventPs = ConnectionPool.getInstance().prepareStatement("insert into Event (ID,TEXT,"
                    +"CATEGORY,NODE,ENTITY,SEVERITY,TTIME,SOURCE,GROUPNAME,OWNERNAME) values (?,?,?,?,?,?,?,?,?,?)");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public EventLog (EventMgr evtmgr)
    {
	emgr = evtmgr;
        /*
         * Start the periodic custom view updater unless hot standby is enabled.
         */
        if(!NmsUtil.isHotStandbyEnabled()){
            CustomViewUpdater update = new CustomViewUpdater();
            update.schedule(); 
        }
    }
    
    void setTranscationAPI(TransactionAPI transAPI){
	this.transapi = transAPI;
    }
    /**
     * Exceptions from begin are discarded, so the caller goes on whether or not a transaction was
     * started.
     */
    private void begin(){
	try {
	    transapi.begin();
	}catch(Exception e){}
    }
    private void begin(int timeOut){
	try {
	    transapi.begin(timeOut);
	}catch(Exception e){}
    }
    
    /**
     * A null message selects the no-argument rollback; any failure of the rollback itself is
     * swallowed.
     */
    private void rollback(String message){
	try {
	    if(message == null){
		transapi.rollback();
	    }else{
		transapi.rollback(message);
	    }
	}catch(Exception e){}
    }
    /**
     * A failed commit is turned into a rollback carrying the commit's error message; the caller is
     * not told about either.
     */
    private void commit(){
	try {
	    transapi.commit();
	}catch(Exception e){
	    rollback(e.getMessage());
	}
    }
    public Event getEvent(String idstr)
    {
	int idreq = getIntVal(idstr);
	// Ids outside [startId, endId] are read from the Event table too: the server's fault handler
	// (AMEventRelationHandler) stores its events there, past this window. A non-numeric idstr
	// becomes -1 through getIntVal and is rejected by the check for ids of zero or below.
	if (idreq <= 0)
	    return null;

	try {
	    // The lookup uses the original string, not the parsed number, so "007" passes the check as
	    // 7 but is fetched as "007".
	    Event e = (Event)emgr.comapi.getObject(idstr);
	    return e;
	}catch(NmsStorageException nse){
	    NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("NmsStorageException in getting event with id ") + idstr + " : " + nse, null);
	} catch(Exception ee){
	    NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Error getting event with id ") + idstr, ee);
	}
	// Reached after a storage error, so null means either a rejected id or a failed lookup.
	return null;
	
    }
    /**
     * Pass the given event ids and properties on to all CVCs
     */
    private void updateTheCvc(String message, Vector names, Vector props){
	try {
	    // Nothing is sent for an empty list. Errors are logged at level 2 and not rethrown, so one
	    // failing entry does not stop CustomViewUpdater from draining the rest.
	    if(props.size() == 0) return;
	    CvcMaintainer.update("event", message, names, props);
	}catch(Exception npe){
	    NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("Error updating customViewController for events ")
		+ npe, 2);
	}
    }

    public void updateTheCvc(String message, Vector propvect)
    {
	try {
	    if(propvect.size() == 0) return;
            // Names are collected from each Properties' "id" in enumeration order, so names[i]
            // matches propvect[i]; a Properties without "id" contributes a null name.
            Vector v = new Vector();
            Enumeration en = propvect.elements();
            while (en.hasMoreElements()) 
            {
                Properties pp = (Properties)en.nextElement();
                String idst = pp.getProperty("id");
                v.addElement (idst);
            }
	    CvcMaintainer.update("event", message, v, propvect);
	}catch(Exception npe){
	    NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("Error updating customViewController for events ")
		+ npe, 2);
	}
    }
    



    public void update(Observable o, Object arg) 
    {

        // Parallel vectors kept in the same order: event properties and string ids, handed
        // together to addInCustomVector.
        Vector togivetocvc = new Vector();
        Vector idVector = new Vector();
	if(arg instanceof Event){
            Event evt = (Event)arg;
            // The single-event insert and the window advance share one transaction. addEventToDB
            // handles its own exceptions, so the rollback below is reached only by failures in the
            // remaining steps.
            begin();
	    try{
                if( emgr.isEventPersistence() )
                {
                    addEventToDB(evt);
                }
	        addToEvents (evt);
                togivetocvc.addElement(evt.getProperties());
                idVector.addElement(""+evt.getId());
	    } catch(Exception ex) {
		NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Error while adding events " +
		    " - update(Observable,Object), single Event with key") + evt.getKey() + ex, ex);
		rollback(ex.getMessage());
		return;
	    }
	    commit();
	}else if(arg instanceof Vector) {
            // The whole vector is handled in one transaction.
            begin(-1);
            // Batch mode needs both the manager's setting and platform support; otherwise events
            // are inserted one by one below.
            if ( emgr.isBatchUpdate() && NmsUtil.isBatchUpdateSupported()) 
            {
                try {
                    Vector eventsVector = (Vector)arg;
                    if( emgr.isEventPersistence() )
                    {
                        // All rows go in as one JDBC batch before any window advance, so a bind
                        // error on one event skips only that row.
                        addEventVectorToDB(eventsVector);
                    }
                    Enumeration en = eventsVector.elements();
                    while (en.hasMoreElements()) 
                    {
                        Event evt = (Event)en.nextElement();
	                addToEvents (evt);
                        togivetocvc.addElement(evt.getProperties());
                        idVector.addElement(""+evt.getId());
                    }

                } catch(Throwable ex) {
		NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Error while adding bulk events in BATCHUPDATE mode - update(Observable,Object)"), ex);
		    rollback(ex.getMessage());
		    return;
		}
            }
            else 
            {
                // The first failing event rolls back the whole transaction and returns, so no
                // event of this call is queued for the custom views.
                Enumeration en = ((Vector)arg).elements();
	        while(en.hasMoreElements()){
		    Event evt = (Event)en.nextElement();
		    try{
                        if( emgr.isEventPersistence() )
                        {
                            addEventToDB(evt);
                        }
		        addToEvents (evt);
                        togivetocvc.addElement(evt.getProperties());
                        idVector.addElement(""+evt.getId());
		    } catch(Throwable ex) {
		        NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Error while adding events " +
			    " - update(Observable,Object), bulk Events with key ") + evt.getKey() + ex, ex);
			rollback(ex.getMessage());
			return;
		    }
	        }
            }
	    commit();
	}else{
	    NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("Invalid event log object."), 3);
	    return;
	}
        /**
         * The CVC update is queued here and carried out later by CustomViewUpdater
         */
        addInCustomVector("Added" , idVector , togivetocvc);
    }
    /**
     * The entry layout is read back by index in CustomViewUpdater.run: 0 is the instruction, 1 the
     * id vector, 2 the properties vector.
     */
    private void addInCustomVector(String instruction, Vector idVector, Vector togivetocvc)
    {
        Object[] array = new Object[3];
        array[0] = instruction;
        array[1] = idVector;
        array[2] = togivetocvc;
        cvUpdateVector.addElement(array);
    }
    
    
    
    class CustomViewUpdater implements Runnable {
        /**
         * Self-rescheduling task. Each run drains whatever update has queued since the previous
         * run, then posts itself again.
         */
        public void run () {
            if ( cvUpdateVector.size() == 0) {
                schedule(200L);
                return;
            }
            // The queue is swapped for a fresh vector before draining, so entries that update adds
            // meanwhile go to the new vector and wait for the next run.
            Vector temp = cvUpdateVector;
            cvUpdateVector = new Vector();
            int size = temp.size();
            for ( int i = 0; i < size; i++) {
                Object[] array = (Object[])temp.elementAt(i);
                String instruction = (String)array[0];
                Vector names = (Vector)array[1];
                Vector props = (Vector)array[2];
                updateTheCvc(instruction,names,props);
            }
            // The task reschedules itself after a drain as well as when the queue is empty, so one
            // chain keeps polling every 200 ms.
            schedule(200L);
        }
        void schedule () {
            schedule(200L);
        }
        /**
         * The delay is floored at 200 ms: schedule(50) runs 200 ms later, schedule(1000) runs 1000
         * ms later. The scheduler receives an absolute time.
         */
        void schedule(long delay) {
            long minDelay = 200L;
            if (delay > minDelay) {
                minDelay = delay;
            }

            NmsUtil.scheduler.scheduleTask (this, System.currentTimeMillis() + minDelay);
        }
    }

    
    /**
     * Remove all events 
     */
    void removeAllLogs() throws NmsStorageException,
    UserTransactionException
    {
        try {
            // In JTA, NotSupportedException signals that the thread already has a transaction; it
            // is ignored, so work continues in that transaction.
            transapi.begin(-1);
        } catch (SystemException ee) {
            throw new UserTransactionException(ee.getMessage(), ee);
    	}catch(NotSupportedException e){}
        try {
            emgr.comapi.deleteAllEvents();
        } catch(NmsStorageException nse){
            // The delete is undone and the storage exception rethrown to the caller.
            transapi.rollback(nse.getMessage());
            throw nse;
        }
        // The lowest id still stored becomes the new window start through setIdFromDB;
        // RelationalUtil.getAlias supplies the column name for "id".
        String query = "select min("+RelationalUtil.getAlias("id")+") from Event";
        int minId = getIdFromDB(query);
        setIdFromDB(minId);
        try {
            transapi.commit();
        } catch (Exception ee){
            throw new UserTransactionException(ee.getMessage(),ee);
        }
        // Observers hear of the bulk delete only after a successful commit.
        CvcMaintainer.update("event","BulkDelete","AllDeleted",new Properties());
    }


    public void setIdFromDB(int id)
    {
        // Example with endId 1200: a minimum id of 300 gives startId max(300, 701) = 701, while a
        // minimum of 900 gives 900. An id of 0 means no row, and startId = endId + 1 makes
        // getTotalEventCount return 0.
        if(id != 0)
        {
            startId = (id >= (endId - EVENT_WINDOW_SIZE + 1))?id:(endId - EVENT_WINDOW_SIZE + 1);
        }
        else
        {
            startId = endId + 1;
        }
    }
    /**
     * Get the Id from DB for the query passed
     */
    public int getIdFromDB(String queryString)
    {
         Statement stmt = null;
         ResultSet rs = null;
         // Stays 0 when the query yields no statement, no row or an error, which setIdFromDB
         // treats as an empty table.
         int id = 0;
         try
         {
             stmt = emgr.query(queryString, true);
             if (stmt != null) {
                 rs = stmt.getResultSet();
             }
             if ((rs != null) && rs.next()) {
                 // JDBC getInt returns 0 for SQL NULL, which is what min() gives over an empty
                 // table.
                 id = rs.getInt(1);
             }
         }
         catch(NmsStorageException nmse)
         {
             NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception in fetching the minimum id from event in setIdFromDB "), nmse);
         }
         catch(SQLException sql)
         {
             NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception in fetching the minimum id from event in setIdFromDB "), sql);
         }
         finally {
             try {
                 if (rs != null) {
                     rs.close();
                 }
                 if (stmt != null) {
                     stmt.close();
                 }
             } catch (SQLException sql) {
                 NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception in fetching the minimum id from event in setIdFromDB "), sql);
             }
         }
         return id;
    }
    /**
     * Returns the distinct entities of the events in DB whose time is less than the given value
     */
    public ArrayList<String> getEventsFromDB(long interval)
    {
        Statement stmt = null;
        ResultSet rs = null;
        ArrayList<String> list = new ArrayList<String>();
        try
        {
            // interval here is an absolute cut-off time in milliseconds, placed in the SQL as a
            // literal number.
            String queryString = "SELECT DISTINCT(ENTITY) FROM Event WHERE TTIME < "+interval;
            stmt = emgr.query(queryString, true);
            if (stmt != null)
            {
                rs = stmt.getResultSet();
            }
            if (rs != null)
            {
                while(rs.next())
                {
                    list.add(rs.getString(1));
                }
            }
        }
        catch(NmsStorageException nmse)
        {
            NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception in fetching the event for interval less than "+interval), nmse);
        }
        catch(SQLException sql)
        {
            NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception in fetching the event for interval less than "+interval), sql);
        }
        finally
        {
            try
            {
                if (rs != null)
                {
                    rs.close();
                }
                if (stmt != null)
                {
                    stmt.close();
                }
            }
            catch(SQLException sql)
            {
                NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception in fetching the event for interval less than "+interval), sql);
            }
        }
        return list;
    }
    /**
     * Delete Logs which are older than the interval specified
     */
    void cleanLogs(long interval)
    {
        try {
            // Wraps the database delete and the cache pruning in one transaction.
            begin(-1);

            // The database delete, the entity query and the cache check below all use the
            // cut-off now minus interval.
            long ttime = (new Date()).getTime() - interval;
            NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("Cleaning up Events older than :"
                                    + ttime), 1);
            // The entities are read before the bulk delete, because afterwards their rows are gone
            // and could not be listed.
            ArrayList<String> eventsInDB = getEventsFromDB(ttime);
            NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("Events List to be cleaned up before cleanup time interval :"
                    + ttime +"\n"+eventsInDB), 1);
            //Delete all
            emgr.comapi.bulkDeleteOfEvents(ttime);
            //Remove the cleaned up entities from the cache
            for (String entity : eventsInDB)
            {
                HashMap<String,String> infoFromEventCacheMap = AMCacheHandler.events.get(entity);
                // An entity with no cache entry or no "TIME" in it is skipped.
                String modTimeInCache = infoFromEventCacheMap == null ? null : infoFromEventCacheMap.get("TIME");
                // A cache entry is dropped only if its stored TIME is at or before the cut-off. An
                // entity with a newer cached event, for example TIME = ttime + 1, keeps its entry.
                if (modTimeInCache != null && Long.parseLong(modTimeInCache) <= ttime)
                {
                    NmsLogMgr.EVENTUSER.log("Cleaning up Event in Cache with Entity "+entity +" and time in cache:"
                        +modTimeInCache, 1);
                    AMCacheHandler.events.remove(entity);
                }
            }

        }catch(NmsStorageException ex){
            NmsLogMgr.EVENTERR.fail(" Exception while clearing Events for CLEAN_EVENT_INTERVAL ", ex);
            rollback(ex.getMessage());
            return;
        }
        // The CVC broadcast follows the commit and runs only when no storage exception occurred.
        commit();
        Properties p = new Properties();
        CvcMaintainer.update("event","BulkDelete","cleanEventInterval",p);
    }
    
    int getIntVal(String s)
    {
	try {
	    // Returns -1 for non-numeric input; getEvent relies on that to reject such ids.
	    int i = Integer.parseInt(s);
	    return i;
	}catch(NumberFormatException e){
	    NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("Invalid format for integer val in Log File:")+s, 2);
	    return -1;
	}
    }
    long getLongVal(String s)
    {
	try {
	    long i = Long.parseLong(s);
	    return i;
	}catch(NumberFormatException e){
	    NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("Invalid format for long val in Log File:")+s, 2);
	    return -1;
	}
    }
    String getStringVal(String s)
    {
	// The literal text "null", as written in a log file, is read back as a Java null.
	if(s != null && s.equals("null"))
	    return null;
	return s;
    }
    void err(String s)
    {
	NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("Invalid Event in Log File:")+s, 2);
    }
    void addToEvents(Event evt)
    {
	if(evt == null) return;
	addToEvents(evt.getId());
    }

    void addToEvents(int id)
    {
	// Each call moves endId up by one; startId moves only once the span reaches the window size.
	// From an empty window the first call gives 1..1. When endId reaches 501 with startId 1, 501 -
	// 1 = 500 triggers startId 2, which keeps 500 ids counted.
	if(startId == 0) startId = 1;
	endId++;
	if(EVENT_WINDOW_SIZE <= (endId - startId)) startId++;
    }
    public int getTotalEventCount(){
        if(endId!=0){
            // Inclusive count, for example 2..501 gives 500.
            return (endId-startId)+1;
        }
        else{
            return 0;
        }
    }

    /**
     * Posts a customViewUpdater task to the scheduler
     */
    void postFailOverNotification(){
        // Starts another self-rescheduling updater chain. Calling this while one is already
        // running leaves two chains draining the same queue.
        CustomViewUpdater update = new CustomViewUpdater();
        update.schedule();
    }

    private void addEventToDB(Event event)
    {
        try {
           Properties eventProps = event.getProperties(); 

           // Numeric columns are parsed from the event's properties; a missing or non-numeric
           // value throws NumberFormatException, which the last catch prints, and the row is not
           // inserted.
           eventPs.setLong(1,Long.valueOf(eventProps.getProperty("id")).longValue());
           eventPs.setString(2, eventProps.getProperty("text"));
           eventPs.setString(3, eventProps.getProperty("category"));
           eventPs.setString(4, eventProps.getProperty("node"));
           eventPs.setString(5, eventProps.getProperty("entity"));
           eventPs.setLong(6,Integer.valueOf(eventProps.getProperty("severity")).intValue());
           eventPs.setLong(7,Long.valueOf(eventProps.getProperty("time")).longValue());
           eventPs.setLong(8,Long.valueOf(eventProps.getProperty("source")).longValue());
           eventPs.setString(9, eventProps.getProperty("groupName"));
           // A missing owner is stored as the four-character text "NULL", not as SQL NULL.
           if( eventProps.getProperty("ownerName") == null )
               eventPs.setString(10, "NULL");
           else
               eventPs.setString(10, eventProps.getProperty("ownerName"));
           eventPs.execute();
	
        } catch(SQLException sqle){
            String sqlMsg = sqle.getMessage();
            // Only these message fragments count as a broken connection; any other SQLException
            // goes to the table-check branch.
            if ((sqlMsg != null) && (sqlMsg.indexOf("Communication link failure") != -1 || sqlMsg.indexOf("Invalid state") != -1 || sqlMsg.indexOf("Connection.close() has already been called") != -1))
            {
                try {
                    //Here we can not consider all the SQLException as connection exception
                    ConnectionBreakHandler connHandler = NmsUtil.relapi.getConnectionPool().getConnectionBreakHandler();
                    connHandler.handleConnectionFail();
                    // After the break handler runs, the shared statement is prepared again; the
                    // event that failed is not inserted again here.
                    eventPs = ConnectionPool.getInstance().prepareStatement("insert into Event (ID,TEXT,"
                    +"CATEGORY,NODE,ENTITY,SEVERITY,TTIME,SOURCE,GROUPNAME,OWNERNAME) values (?,?,?,?,?,?,?,?,?,?)");
                } catch (Exception inexc) {
                    inexc.printStackTrace();
                }
            }
            else
            {
                // checkAndRepairAlertEventTable returns an empty list, so this branch always
                // re-executes the statement once with the parameters still bound.
                ArrayList tablesNotRepaired = checkAndRepairAlertEventTable();
                if ((tablesNotRepaired != null) &&  !tablesNotRepaired.contains("Event"))
                {
                    try
                    {
                        eventPs.execute();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                sqle.printStackTrace();
            }
        } catch(Exception e1){
            e1.printStackTrace();
        }
    
    }
 
    /**
     * No table check is performed at present; always returns an empty list.
     */
    private ArrayList checkAndRepairAlertEventTable()
    {
          Statement stmt = null;
          ResultSet result = null;
          ArrayList toReturn = new ArrayList();
          try
          {
              if (result != null)
              {
                  result.close();
              }
              if (stmt != null)
              {
                  stmt.close();
              }
          } catch (SQLException sql)
          {
              NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception while repairing Alert and Event table"), sql);
          }
          return toReturn;
    }
    private boolean repairTable(String table)
    {
        return repairTable(table,false);
    }
    private boolean repairTable(String table, boolean isMYICorrupted)
    {
        Statement stmt = null;
        ResultSet res = null;
        // MySQL REPAIR TABLE syntax; USE_FRM is added when the index file is flagged as corrupted.
        String query = "repair table "+table;
        boolean toReturn = true;
        if (isMYICorrupted)
        {
            query = "repair table "+table+" USE_FRM";
        }
        try
        {
            stmt = emgr.query(query,true);
            if (stmt != null)
            {
                res = stmt.getResultSet();
            }
            if (res != null)
            {
                while(res.next())
                {
                    // Any result row whose Msg_type is "error" marks the repair as failed. The
                    // rows are still read to the end, so every error is printed.
                    if (res.getString("Msg_type").equalsIgnoreCase("error"))
                    {
                        System.out.println("Repair Table fails for "+res.getString("Table")+"****"+res.getString("Msg_text"));
                        toReturn = false;
                    }
                }
            }
        } catch (Exception e)
        {
            // An exception leaves the result true, so only reported error rows make this method
            // return false.
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (res != null)
                {
                    res.close();
                }
                if (stmt != null)
                {
                    stmt.close();
                }
            } catch (SQLException sql)
            {
                NmsLogMgr.EVENTERR.fail(NmsUtil.GetString("Exception while repairing Alert and Event table"), sql);
            }
        }
        return toReturn;
    }

    private void addEventVectorToDB(Vector eventsVec)
    {
        // Called with retry set to true, which allows at most one resend after a non-connection
        // SQL error.
        addEventVectorToDB(eventsVec, true);
    }

    private void addEventVectorToDB(Vector eventsVec, boolean retry)
    {
        try
        {   

            Enumeration en = eventsVec.elements();
            while ( en.hasMoreElements() )
            {   
                try
                {   
                    Event evt = (Event)en.nextElement();
                    Properties eventProps = evt.getProperties();
                    
                    // Unlike addEventToDB, every column is bound as a string, so conversion to the
                    // column types is left to the driver.
                    eventPs.setString(1, eventProps.getProperty("id"));
                    eventPs.setString(2, eventProps.getProperty("text"));
                    eventPs.setString(3, eventProps.getProperty("category")    );
                    eventPs.setString(4, eventProps.getProperty("node"));
                    eventPs.setString(5, eventProps.getProperty("entity"));
                    eventPs.setString(6, eventProps.getProperty("severity"));
                    eventPs.setString(7, eventProps.getProperty("time"));
                    eventPs.setString(8, eventProps.getProperty("source"));
                    eventPs.setString(9, eventProps.getProperty("groupName"));
                    if( eventProps.getProperty("ownerName") == null )
                        eventPs.setString(10, "NULL");
                    else
                        eventPs.setString(10, eventProps.getProperty("ownerName"));
                    
                    eventPs.addBatch();
                }
                catch ( Exception exc )
                {
                    exc.printStackTrace();
                }
            }
            
            // All queued rows are sent in one batch. If this fails, the SQLException handling
            // below decides between re-preparing the statement and one resend.
            eventPs.executeBatch();
        }
        catch ( SQLException sqle )
        {
            String sqlMsg = sqle.getMessage();
            if ((sqlMsg != null) && ((sqlMsg.indexOf("Communication link failure") != -1) 
                    || (sqlMsg.indexOf("Invalid state") != -1)
                    || (sqlMsg.indexOf("Connection.close() has already been called") != -1)))
            {
                try
                {
                    // Here we can not consider all the SQLException as connection exception
                    ConnectionBreakHandler connHandler = NmsUtil.relapi.getConnectionPool().getConnectionBreakHandler();
                    connHandler.handleConnectionFail();
                    eventPs = ConnectionPool.getInstance().prepareStatement("insert into Event (ID,TEXT,"
                            + "CATEGORY,NODE,ENTITY,SEVERITY,TTIME,SOURCE,GROUPNAME,OWNERNAME) values (?,?,?,?,?,?,?,?,?,?)");
                } 
                catch ( Exception inexc )
                {
                    inexc.printStackTrace();
                }
            }
            else
            {
                ArrayList tablesNotRepaired = checkAndRepairAlertEventTable();
                if ( (tablesNotRepaired != null) &&  !tablesNotRepaired.contains("Event") )
                {
                    try
                    {
                        // The whole vector is bound and sent once more into the repaired table.
                        eventPs.clearBatch();
                        // The recursive call passes false, so the batch is sent at most twice, and
                        // clearBatch first drops the rows left over from the failed attempt.
                        if (retry) addEventVectorToDB(eventsVec, false);
                    }
                    catch ( Exception e )
                    {
                        e.printStackTrace();
                    }
                }
                sqle.printStackTrace();
            }
        }
        catch ( Exception exc )
        {
            exc.printStackTrace();
        }
    }
}
