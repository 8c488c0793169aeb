package com.adventnet.nms.eventdb;

import com.adventnet.nms.common.corba.Property_CT;
import com.adventnet.nms.eventdb.corba.EventObserver_CI;
import com.adventnet.nms.eventdb.corba._EventAPI_CIOperations;
import com.adventnet.nms.eventdb.corba._EventAPI_CITie;
import com.adventnet.nms.startnms.NmsCorbaMain;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.util.NVProperties;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Vector;

/**
 * EventAPI_CI Class. 
 * CORBA counterpart of the event API, delegating each call
 * to the underlying EventAPIImpl.
 */

public class EventAPI_CIImpl implements _EventAPI_CIOperations {

    private EventAPIImpl event_api = null;
    private transient _EventAPI_CITie m_tie_ref = null;

    public EventAPI_CIImpl(EventAPIImpl event_api) {
        this.event_api = event_api;
    }

    /**
     * This method instantiates an EventDispatcher  and
     * inserts it into the list of Obsevers with the EventForwarder.
     * 
     * @param obs EventObserver
     * @return Returns true if registration is successful, false otherwise.
     */ 
    public boolean registerForEvents_CT(EventObserver_CI obs) {

        NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("EventAPI_CIImpl: Registering EventObserver via CORBA"), 3); 

        // The dispatcher is built before the availability check, so an unused one is discarded
        // when false is returned.
        EventDispatcher ed = new EventDispatcher(obs);
        // Registration needs both an event manager on the wrapped API and the shared forwarder; if
        // either is null nothing is added and false is returned.
        if((event_api.emgr != null) && (EventMgr.eventforwarder != null)) {
            EventMgr.eventforwarder.addObserver(ed);
            
            NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("EventAPI_CIImpl: Successfully registered EventObserver via CORBA"), 3); 
            return true;
        } else { 
            return false;
        }
    }

    /*
     * This method instantiates an EventDispatcher  and deletes it 
     * from the Observers' list from EventForwarder.
     */ 
    public boolean deRegisterForEvents_CT(EventObserver_CI obs) {

        NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("EventAPI_CIImpl: DeRegistering EventObserver via CORBA"), 3); 


        // A fresh dispatcher is passed to deleteObserver, so removal relies on how the forwarder
        // matches it against the one added at registration.
        EventDispatcher ed = new EventDispatcher(obs);
        // Same precondition as registration: with no event manager or forwarder, false is returned
        // and nothing is removed.
        if((event_api.emgr != null) && (EventMgr.eventforwarder != null)) {
            EventMgr.eventforwarder.deleteObserver(ed);
            
            NmsLogMgr.EVENTUSER.log(NmsUtil.GetString("EventAPI_CIImpl: Successfully registered EventObserver via CORBA"), 3); 
            return true;
        } else { 
            return false;
        } 

    }

    /**
     * This turns autocommit ON or OFF.
     * @param opt the autocommit value to set
     * @return true if set operation successful false other wise.
     */
    public boolean setAutoCommit(boolean opt) {
	boolean flag = true;
	try {
            // Both RemoteException and SQLException are logged and turned into false, so a CORBA
            // caller only ever sees a boolean.
            flag = event_api.setAutoCommit(opt);
        } catch(RemoteException exp) {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("EvnetAPI_CIImpl: RemoteException from setAutoCommit() "), exp);
	    flag = false;
        } catch(SQLException exp) {
	    NmsLogMgr.MISCERR.fail(NmsUtil.GetString("EventAPI_CIImpl: SQLException from setAutoCommit() "), exp); 
            flag = false;
        }
        return flag;
    }

    /**
     * This method gets the size of the event queue.
     * @return size of the queue, or -1 on failure
     */
    public int getEventQueueSize() {
	// -1 is the failure value, since a real queue size is never negative.
	int reqQsize = -1; 

        try {
            reqQsize = event_api.getEventQueueSize();
        } catch(RemoteException exp) {
	    NmsLogMgr.MISCERR.fail(NmsUtil.GetString("EventAPI_CIImpl: RemoteException from getEventQueueSize() . Returning -1 . "), exp);
            reqQsize = -1;
	} 
	return reqQsize;    
    }
 
 
    /**
     * This method gets the number of events in the database,
     * or -1 on failure.
     */ 
    public int getTotalEventCount() {
	// -1 marks failure, so callers can tell it from an empty database count of 0.
	int count = -1;

        try {
            count = event_api.getTotalEventCount();
	} catch(RemoteException exp) {
	    NmsLogMgr.MISCERR.fail(NmsUtil.GetString("EventAPI_CIImpl: RemoteException from getTotalEventCount() . Returning -1 . "), exp); 
	    count = -1;
	} 
    
	return count;
    }

    /**
     * This method gets the ports on which traps are received.
     * 
     * @return the trap ports, or null on failure.
     */
    public int[] getTrapPort() {
	// null rather than an empty array marks failure.
	int[] port = null;

        try {
            port = event_api.getTrapPort();
	} catch(RemoteException exp) {
	    NmsLogMgr.MISCERR.fail(NmsUtil.GetString("EventAPI_CIImpl: RemoteException from getTrapPort() . Returning null. "), exp);
	    port = null;
	}

	return port;
    }

    /**
     * This method checks if the size of eventQ is beyond its limit.
     * Returns true on failure.
     */
    public boolean is_inQ_SizeBeyondLimit() {

	// Starts at true so a failed remote call reports the queue as over its limit.
	boolean size_in_limit = true;

        try {
            size_in_limit = event_api.is_inQ_SizeBeyondLimit();
	} catch(RemoteException exp) {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("EventAPI_CIImpl: RemoteException from is_inQ_SizeBeyondLimit() . Returning true . "), exp);
	    size_in_limit = true;
	}

	return size_in_limit;
    }

    /**
     * This method saves the event state.
     */ 
    public void saveEventState() {

        try { 
            event_api.saveEventState();
        } catch(RemoteException exp) {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("EventAPI_CIImpl: RemoteException from saveEventState() "), exp);
        }
    }

    /**
     * This gets the tie reference for the CORBA object that 
     * links to the CORBA interface in IDL for this class
     */
    public _EventAPI_CITie getTieRef() {
        // The tie is created and connected to the ORB once on first use; later calls return the
        // same reference.
        if (m_tie_ref == null) {
            m_tie_ref  = new _EventAPI_CITie(this);
            NmsCorbaMain.getInstance().getOrb().connect(m_tie_ref);
        }
        return m_tie_ref;
    }

    /**
     * This method returns NVProperties of the Object
     * specified, in the form of an array of Property_CT's
     * Property_CT is a CORBA object structure.
     * @param objectName the name of the Object
     * @return an array of Property_CT's
     */
    public Property_CT[] getPropertiesOfObject_CT(String objectName) {

	NVProperties nvpp = null;
	Property_CT[] nvprops=null;

	try {
            // Any exception here returns null, so the array conversion below only runs on a
            // successful lookup.
            nvpp = (NVProperties) event_api.getPropertiesOfObject(objectName);
        } catch(RemoteException exp) {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("EventAPI_CIImpl: RemoteException from getPropertiesOfObject() - ")+objectName, exp);
            return null;
        } catch(Exception exp) {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("EventAPI_CIImpl: Exception from getPropertiesOfObject() - ")+objectName, exp);
            return null;
        }

        nvprops = nvpp.getPropertyArray();
	return nvprops;
    }

    /**
     * Wraps the CORBA property array in NVProperties, asks the wrapped API for matching object
     * names and copies them into a String array; returns null on any exception.
     */
    public String[] getObjectNamesWithProps_CT(Property_CT[] reqd_prop) {
        String[] obj_names = null;
	NVProperties nvp = new NVProperties(reqd_prop);
        Vector obj_names_vect = new Vector();

        try {
            obj_names_vect = event_api.getObjectNamesWithProps(nvp);
        } catch(RemoteException exp) {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("EventAPI_CIImpl: RemoteException from getObjectNamesWithProps() "), exp);
            return null;
        } catch(Exception exp) {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("EventAPI_CIImpl: Exception from getObjectNamesWithProps() "), exp);
            return null;
        }

        // The result vector is copied element by element into a plain array for CORBA; each
        // element is cast to String.
        obj_names = new String[obj_names_vect.size()];
        for(int i=0;i<obj_names_vect.size();i++) {
            obj_names[i] = (String)obj_names_vect.elementAt(i);
        }

	return obj_names;
    }

    /**
     * Returns every name from the wrapped API's complete list as a String array, or null on any
     * exception.
     */
    public String[] getCompleteList_CT() {
        String[] comp_list = null;
        Vector comp_list_vect = new Vector();

        try {
            comp_list_vect = event_api.getCompleteList();
        } catch(RemoteException exp) {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Event_APIImpl: RemoteException from getCompleteList() "), exp);
            return null;
        } catch(Exception exp) {
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Event_APIImpl: Exception from getCompleteList() "), exp);
            return null;
        }

        comp_list = new String[comp_list_vect.size()];
        for(int i=0;i<comp_list_vect.size();i++) {
            comp_list[i] = (String) comp_list_vect.elementAt(i);
        }

	return comp_list;
    }
 
}
