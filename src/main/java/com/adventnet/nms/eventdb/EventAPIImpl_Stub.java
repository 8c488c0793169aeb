/*
 * Forwards every EventAPI call made on this object over Java RMI to a remote implementation and
 * returns its result or exception to the caller. A static initializer chooses the wire protocol
 * once, when the class loads. It probes RemoteRef for the four-argument invoke and resolves one
 * reflective Method per operation into static fields. If that works, each method calls ref.invoke
 * with its Method, a boxed argument array and a per-method hash. Otherwise it opens a RemoteCall
 * by its index in the operations table, marshals the arguments in parameter order, invokes, reads
 * the reply and calls done.
 */
package com.adventnet.nms.eventdb;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.admin.InvalidParameterException;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.fault.FaultException;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.CommonAPI;

import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

// RMI stub for com.adventnet.nms.eventdb.EventAPIImpl
public final class EventAPIImpl_Stub
    extends RemoteStub
    implements EventAPI, Remote
{
    
    //------------------- class members ---------------------
    
    private static final Operation[] operations = {
        new Operation("void addEvent(com.adventnet.nms.eventdb.Event)"),
        new Operation("void addEvent(com.adventnet.nms.eventdb.InputEvent)"),
        new Operation("void clearAlert(com.adventnet.nms.alertdb.Alert)"),
        new Operation("void deleteAlert(com.adventnet.nms.alertdb.Alert)"),
        new Operation("boolean deregister(com.adventnet.nms.eventdb.TrapObserver)"),
        new Operation("boolean deregisterForEvents(com.adventnet.nms.eventdb.EventObserver)"),
        new Operation("com.adventnet.nms.alertdb.Alert getAlert(java.lang.String)"),
        new Operation("java.util.Vector getAlerts(com.adventnet.nms.alertdb.Alert)"),
        new Operation("java.util.Vector getAlerts(com.adventnet.nms.alertdb.Alert, com.adventnet.nms.alertdb.Alert)"),
        new Operation("int getCleanEventInterval()"),
        new Operation("int getClearAlertsCount()"),
        new Operation("java.util.Vector getCompleteList()"),
        new Operation("int getCriticalAlertsCount()"),
        new Operation("com.adventnet.nms.eventdb.Event getEventByID(int)"),
        new Operation("java.util.Properties getEventModuleParams()"),
        new Operation("int getEventQueueSize()"),
        new Operation("int getEventWindowSize()"),
        new Operation("java.util.Vector getEvents(com.adventnet.nms.eventdb.InputEvent)"),
        new Operation("java.util.Vector getEvents(com.adventnet.nms.eventdb.InputEvent, long)"),
        new Operation("java.util.Vector getEvents(com.adventnet.nms.eventdb.InputEvent, com.adventnet.nms.eventdb.InputEvent)"),
        new Operation("int getMajorAlertsCount()"),
        new Operation("int getMaxSeverityofAlerts()"),
        new Operation("int getMinorAlertsCount()"),
        new Operation("java.util.Vector getObjectNamesWithProps(java.util.Properties)"),
        new Operation("java.util.Vector getObjects(java.lang.String, java.util.Properties)"),
        new Operation("java.util.Properties getPropertiesOfObject(java.lang.String)"),
        new Operation("int getTotalEventCount()"),
        new Operation("int getTrapPort()[]"),
        new Operation("int getWarningAlertsCount()"),
        new Operation("boolean is_inQ_SizeBeyondLimit()"),
        new Operation("void pickUpAlert(com.adventnet.nms.alertdb.Alert, java.lang.String)"),
        new Operation("void purgeEventDB()"),
        new Operation("boolean register(com.adventnet.nms.eventdb.TrapObserver)"),
        new Operation("boolean registerForEvents(com.adventnet.nms.eventdb.EventObserver)"),
        new Operation("void saveAlertState()"),
        new Operation("void saveEventState()"),
        new Operation("boolean setAutoCommit(boolean)"),
        new Operation("void setCleanEventInterval(int)"),
        new Operation("void setEventModuleParams(java.util.Properties)"),
        new Operation("void updateNotes(com.adventnet.nms.alertdb.Alert, java.lang.String)")
    };
    
    /**
     * Identifies the whole remote interface in the older protocol. The receiving side must compute
     * the same value, or every call through the newCall path is rejected.
     */
    private static final long interfaceHash = 8216260774910356972L;
    /**
     * Fixes the stream version of the stub's own serialized form, so a stub written by one JVM can
     * be read by another that has this class. If the reading JVM's class declares a different
     * value, deserializing the stub fails with InvalidClassException before any remote method can
     * be called on it.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Set once in the static initializer and read by every remote method to pick a path. True
     * selects ref.invoke(Remote, Method, Object[], long). False selects newCall, invoke and done,
     * keyed by the operation's position in the operations array and by interfaceHash. It ends up
     * true only if the RemoteRef probe and all forty Method lookups succeed; a
     * NoSuchMethodException from any of them leaves it false.
     */
    private static boolean useNewInvoke;
    /**
     * Cached Method objects, one per remote operation, numbered to match the operations array:
     * $method_getEvents_18 and operations[18] describe the same signature. Only the static
     * initializer assigns them, and they are read only on the useNewInvoke branch. If a lookup
     * fails partway through, the fields already assigned keep their values but are never read,
     * because the flag has been reset to false.
     */
    private static java.lang.reflect.Method $method_addEvent_0;
    private static java.lang.reflect.Method $method_addEvent_1;
    private static java.lang.reflect.Method $method_clearAlert_2;
    private static java.lang.reflect.Method $method_deleteAlert_3;
    private static java.lang.reflect.Method $method_deregister_4;
    private static java.lang.reflect.Method $method_deregisterForEvents_5;
    private static java.lang.reflect.Method $method_getAlert_6;
    private static java.lang.reflect.Method $method_getAlerts_7;
    private static java.lang.reflect.Method $method_getAlerts_8;
    private static java.lang.reflect.Method $method_getCleanEventInterval_9;
    private static java.lang.reflect.Method $method_getClearAlertsCount_10;
    private static java.lang.reflect.Method $method_getCompleteList_11;
    private static java.lang.reflect.Method $method_getCriticalAlertsCount_12;
    private static java.lang.reflect.Method $method_getEventByID_13;
    private static java.lang.reflect.Method $method_getEventModuleParams_14;
    private static java.lang.reflect.Method $method_getEventQueueSize_15;
    private static java.lang.reflect.Method $method_getEventWindowSize_16;
    private static java.lang.reflect.Method $method_getEvents_17;
    private static java.lang.reflect.Method $method_getEvents_18;
    private static java.lang.reflect.Method $method_getEvents_19;
    private static java.lang.reflect.Method $method_getMajorAlertsCount_20;
    private static java.lang.reflect.Method $method_getMaxSeverityofAlerts_21;
    private static java.lang.reflect.Method $method_getMinorAlertsCount_22;
    private static java.lang.reflect.Method $method_getObjectNamesWithProps_23;
    private static java.lang.reflect.Method $method_getObjects_24;
    private static java.lang.reflect.Method $method_getPropertiesOfObject_25;
    private static java.lang.reflect.Method $method_getTotalEventCount_26;
    private static java.lang.reflect.Method $method_getTrapPort_27;
    private static java.lang.reflect.Method $method_getWarningAlertsCount_28;
    private static java.lang.reflect.Method $method_is_inQ_SizeBeyondLimit_29;
    private static java.lang.reflect.Method $method_pickUpAlert_30;
    private static java.lang.reflect.Method $method_purgeEventDB_31;
    private static java.lang.reflect.Method $method_register_32;
    private static java.lang.reflect.Method $method_registerForEvents_33;
    private static java.lang.reflect.Method $method_saveAlertState_34;
    private static java.lang.reflect.Method $method_saveEventState_35;
    private static java.lang.reflect.Method $method_setAutoCommit_36;
    private static java.lang.reflect.Method $method_setCleanEventInterval_37;
    private static java.lang.reflect.Method $method_setEventModuleParams_38;
    private static java.lang.reflect.Method $method_updateNotes_39;
    
    static { // begin static
        // The probe and the forty lookups share this one try block. A NoSuchMethodException from
        // any of them, not only from the RemoteRef probe, therefore sends the whole stub to the
        // older protocol. No single method can use the newer path on its own.
        try {
            // the 1.2 stub protocol is used only if RemoteRef offers invoke(Remote, Method, Object[], long)
            RemoteRef.class.getMethod("invoke", new Class[] {
                Remote.class,
                Method.class,
                Object[].class,
                long.class
            });
            // Set before the Method lookups run. The catch at the end of the block resets it, so a
            // lookup that fails after this line still leaves the flag false.
            useNewInvoke = true;

            // Overloads are told apart only by their parameter Class arrays. addEvent(Event) and
            // addEvent(InputEvent) therefore resolve to separate Method objects, matching
            // operations entries 0 and 1. Passing the wrong class array here would either fail the
            // lookup or bind the field to the other overload.
            $method_addEvent_0 = EventAPI.class
                .getMethod("addEvent", new Class[] {
                    Event.class
                });
            $method_addEvent_1 = EventAPI.class
                .getMethod("addEvent", new Class[] {
                    InputEvent.class
                });
            $method_clearAlert_2 = EventAPI.class
                .getMethod("clearAlert", new Class[] {
                    Alert.class
                });
            $method_deleteAlert_3 = EventAPI.class
                .getMethod("deleteAlert", new Class[] {
                    Alert.class
                });
            $method_deregister_4 = EventAPI.class
                .getMethod("deregister", new Class[] {
                    TrapObserver.class
                });
            $method_deregisterForEvents_5 = EventAPI.class
                .getMethod("deregisterForEvents", new Class[] {
                    EventObserver.class
                });
            $method_getAlert_6 = EventAPI.class
                .getMethod("getAlert", new Class[] {
                    String.class
                });
            $method_getAlerts_7 = EventAPI.class
                .getMethod("getAlerts", new Class[] {
                    Alert.class
                });
            $method_getAlerts_8 = EventAPI.class
                .getMethod("getAlerts", new Class[] {
                    Alert.class,
                    Alert.class
                });
            $method_getCleanEventInterval_9 = EventAPI.class
                .getMethod("getCleanEventInterval", new Class[0]);
            $method_getClearAlertsCount_10 = EventAPI.class
                .getMethod("getClearAlertsCount", new Class[0]);
            // Resolved on CommonAPI rather than EventAPI, as are getObjectNamesWithProps and
            // getPropertiesOfObject below. Renaming or re-signing any of these three in CommonAPI
            // makes its lookup throw here. That turns off the newer protocol for every method of
            // the stub, not just this one.
            $method_getCompleteList_11 = CommonAPI.class
                .getMethod("getCompleteList", new Class[0]);
            $method_getCriticalAlertsCount_12 = EventAPI.class
                .getMethod("getCriticalAlertsCount", new Class[0]);
            // Integer.TYPE is the Class object for primitive int, not for java.lang.Integer.
            // Asking for getEventByID(Integer) would find no method and trip the fallback. The
            // same reasoning applies to Long.TYPE and Boolean.TYPE further down.
            $method_getEventByID_13 = EventAPI.class
                .getMethod("getEventByID", new Class[] {
                    Integer.TYPE
                });
            $method_getEventModuleParams_14 = EventAPI.class
                .getMethod("getEventModuleParams", new Class[0]);
            $method_getEventQueueSize_15 = EventAPI.class
                .getMethod("getEventQueueSize", new Class[0]);
            $method_getEventWindowSize_16 = EventAPI.class
                .getMethod("getEventWindowSize", new Class[0]);
            $method_getEvents_17 = EventAPI.class
                .getMethod("getEvents", new Class[] {
                    InputEvent.class
                });
            // The second parameter is a primitive long, hence Long.TYPE. Only this class array
            // separates the overload from getEvents(InputEvent, InputEvent), which is resolved
            // next.
            $method_getEvents_18 = EventAPI.class
                .getMethod("getEvents", new Class[] {
                    InputEvent.class,
                    Long.TYPE
                });
            $method_getEvents_19 = EventAPI.class
                .getMethod("getEvents", new Class[] {
                    InputEvent.class,
                    InputEvent.class
                });
            $method_getMajorAlertsCount_20 = EventAPI.class
                .getMethod("getMajorAlertsCount", new Class[0]);
            $method_getMaxSeverityofAlerts_21 = EventAPI.class
                .getMethod("getMaxSeverityofAlerts", new Class[0]);
            $method_getMinorAlertsCount_22 = EventAPI.class
                .getMethod("getMinorAlertsCount", new Class[0]);
            $method_getObjectNamesWithProps_23 = CommonAPI.class
                .getMethod("getObjectNamesWithProps", new Class[] {
                    Properties.class
                });
            $method_getObjects_24 = EventAPI.class
                .getMethod("getObjects", new Class[] {
                    String.class,
                    Properties.class
                });
            $method_getPropertiesOfObject_25 = CommonAPI.class
                .getMethod("getPropertiesOfObject", new Class[] {
                    String.class
                });
            $method_getTotalEventCount_26 = EventAPI.class
                .getMethod("getTotalEventCount", new Class[0]);
            $method_getTrapPort_27 = EventAPI.class
                .getMethod("getTrapPort", new Class[0]);
            $method_getWarningAlertsCount_28 = EventAPI.class
                .getMethod("getWarningAlertsCount", new Class[0]);
            $method_is_inQ_SizeBeyondLimit_29 = EventAPI.class
                .getMethod("is_inQ_SizeBeyondLimit", new Class[0]);
            $method_pickUpAlert_30 = EventAPI.class
                .getMethod("pickUpAlert", new Class[] {
                    Alert.class,
                    String.class
                });
            $method_purgeEventDB_31 = EventAPI.class
                .getMethod("purgeEventDB", new Class[0]);
            $method_register_32 = EventAPI.class
                .getMethod("register", new Class[] {
                    TrapObserver.class
                });
            $method_registerForEvents_33 = EventAPI.class
                .getMethod("registerForEvents", new Class[] {
                    EventObserver.class
                });
            $method_saveAlertState_34 = EventAPI.class
                .getMethod("saveAlertState", new Class[0]);
            $method_saveEventState_35 = EventAPI.class
                .getMethod("saveEventState", new Class[0]);
            // setAutoCommit takes a primitive boolean, hence Boolean.TYPE. Its stub method below
            // is the only one in this class that declares SQLException.
            $method_setAutoCommit_36 = EventAPI.class
                .getMethod("setAutoCommit", new Class[] {
                    Boolean.TYPE
                });
            $method_setCleanEventInterval_37 = EventAPI.class
                .getMethod("setCleanEventInterval", new Class[] {
                    Integer.TYPE
                });
            $method_setEventModuleParams_38 = EventAPI.class
                .getMethod("setEventModuleParams", new Class[] {
                    Properties.class
                });
            $method_updateNotes_39 = EventAPI.class
                .getMethod("updateNotes", new Class[] {
                    Alert.class,
                    String.class
                });
        } 
        catch (NoSuchMethodException e) {
            // Reached when the probe or any single lookup fails. The stub still works, but every
            // method then runs through newCall with its operations index and interfaceHash.
            useNewInvoke = false;
        }
    } // end static
    
    //-------------------------------------------------------
    
    
    // constructors
    public EventAPIImpl_Stub() {
        // Passes no reference to RemoteStub. Every remote method below dereferences this.ref, so a
        // stub built this way depends on a reference being supplied before any call is made.
        super();
    } 
    /**
     * Binds the stub to the RemoteRef that carries every call. The stub keeps no other connection
     * state; ref is the one field shared by all forty methods.
     */
    public EventAPIImpl_Stub(RemoteRef ref) {
        super(ref);
    } 
    
    // methods from remote interfaces
    
    // implementation of addEvent(Event)
    public void addEvent(Event $param_Event_1)
        throws FaultException, NmsStorageException, RemoteException
    {
         // The try covers both protocols, so a failure on either path passes through the same
         // exception filter at the end of the method.
         try {
            if (useNewInvoke) {
                // The Object returned by invoke is ignored because the method is void. The last
                // argument is this method's hash, which the remote side matches against the hash
                // it computes for its own method, so the value is tied to this exact signature.
                this.ref.invoke(this, $method_addEvent_0, new Object[] {
                    $param_Event_1
                }, 873823235356820754L);
            } else {
                // Index 0 selects operations[0], addEvent(Event). In the older protocol the index
                // and interfaceHash together name the operation, so the order of the operations
                // table and the indices passed to newCall throughout this class must stay in step.
                RemoteCall call = this.ref.newCall(this, operations, 0, interfaceHash);
                try {
                    {
                        java.io.ObjectOutput out = call.getOutputStream();
                        // The Event is written with writeObject, so it and every object it
                        // references must be serializable. Otherwise writeObject raises
                        // NotSerializableException, an IOException, which the catch below turns
                        // into MarshalException before anything is sent.
                        out.writeObject($param_Event_1);
                    } 
                } catch (java.io.IOException ex) {
                    // A marshalling failure becomes MarshalException, a RemoteException subtype,
                    // so callers see it through the declared RemoteException rather than as an
                    // unexpected exception.
                    throw new MarshalException("error marshalling arguments", ex);
                } 
                // Sends the call and waits for the reply. An exception thrown by the remote method
                // is rethrown from here and handled by the catch clauses below, so done on the
                // next line is skipped in that case.
                this.ref.invoke(call);
                // Releases the call after a successful reply. A void method has no return value to
                // read first.
                this.ref.done(call);
            } 
           // Reached only when no exception was thrown; both protocol branches share this return.
           return  ; 
         } catch (RuntimeException ex) {
            // RuntimeException is caught first and rethrown unchanged, so the final catch of
            // Exception never wraps unchecked exceptions. Moving that final catch above this one
            // would not compile, and moving this catch below the checked ones would have no effect
            // on them.
            throw ex;
         } catch (RemoteException ex) {
            throw ex;
         } catch (FaultException ex) {
            // FaultException and NmsStorageException are the checked exceptions addEvent declares,
            // so they reach the caller as thrown by the remote side.
            throw ex;
         } catch (NmsStorageException ex) {
            throw ex;
         } catch (Exception ex) {
            // Any other checked exception is one addEvent does not declare. It is wrapped so the
            // caller still gets a RemoteException subtype, UnexpectedException, with the original
            // as its cause. The catch is needed because ref.invoke declares Exception.
            throw new UnexpectedException("undeclared checked exception", ex);
         } 
    } 
    
    // implementation of addEvent(InputEvent)
    public void addEvent(InputEvent $param_InputEvent_1)
        throws FaultException, NmsStorageException, RemoteException
    {
         try {
            if (useNewInvoke) {
                // Has the same shape as addEvent(Event) but uses its own Method and hash. The
                // Method resolved with InputEvent.class is what lets the remote side choose this
                // overload rather than the Event one.
                this.ref.invoke(this, $method_addEvent_1, new Object[] {
                    $param_InputEvent_1
                }, -7041802729623980474L);
            } else {
                // Index 1 is operations[1], addEvent(InputEvent). Index 0 would name the Event
                // overload even though an InputEvent is the object written below.
                RemoteCall call = this.ref.newCall(this, operations, 1, interfaceHash);
                try {
                    {
                        java.io.ObjectOutput out = call.getOutputStream();
                        out.writeObject($param_InputEvent_1);
                    } 
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                } 
                this.ref.invoke(call);
                this.ref.done(call);
            } 
           return  ; 
         } catch (RuntimeException ex) {
            throw ex;
         } catch (RemoteException ex) {
            throw ex;
         } catch (FaultException ex) {
            throw ex;
         } catch (NmsStorageException ex) {
            throw ex;
         } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
         } 
    } 
    
    // implementation of clearAlert(Alert)
    public void clearAlert(Alert $param_Alert_1)
        throws RemoteException
    {
         // Declares only RemoteException, so the filter has no pass-through for application
         // exceptions. Any checked exception coming back from the remote side reaches the caller
         // wrapped in UnexpectedException.
         try {
            if (useNewInvoke) {
                this.ref.invoke(this, $method_clearAlert_2, new Object[] {
                    $param_Alert_1
                }, -1352342479544426934L);
            } else {
                // Index 2. The Alert is the single argument written to the call's output stream.
                RemoteCall call = this.ref.newCall(this, operations, 2, interfaceHash);
                try {
                    {
                        java.io.ObjectOutput out = call.getOutputStream();
                        out.writeObject($param_Alert_1);
                    } 
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                } 
                this.ref.invoke(call);
                this.ref.done(call);
            } 
           return  ; 
         } catch (RuntimeException ex) {
            throw ex;
         } catch (RemoteException ex) {
            throw ex;
         } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
         } 
    } 
    
    // implementation of deleteAlert(Alert)
    public void deleteAlert(Alert $param_Alert_1)
        throws RemoteException
    {
         try {
            if (useNewInvoke) {
                this.ref.invoke(this, $method_deleteAlert_3, new Object[] {
                    $param_Alert_1
                }, 1089660939158123359L);
            } else {
                // Index 3. It differs from clearAlert only in its Method, hash and index.
                RemoteCall call = this.ref.newCall(this, operations, 3, interfaceHash);
                try {
                    {
                        java.io.ObjectOutput out = call.getOutputStream();
                        out.writeObject($param_Alert_1);
                    } 
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                } 
                this.ref.invoke(call);
                this.ref.done(call);
            } 
           return  ; 
         } catch (RuntimeException ex) {
            throw ex;
         } catch (RemoteException ex) {
            throw ex;
         } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
         } 
    } 
    
    // implementation of deregister(TrapObserver)
    public boolean deregister(TrapObserver $param_TrapObserver_1)
        throws RemoteException
    {
         try {
            if (useNewInvoke) {
                // On the newer path a boolean result comes back boxed as a Boolean in $result and
                // is unboxed on the next line.
                Object $result = this.ref.invoke(this, $method_deregister_4, new Object[] {
                    $param_TrapObserver_1
                }, 757394101016173868L);
                return ((Boolean) $result).booleanValue();
            } else {
                RemoteCall call = this.ref.newCall(this, operations, 4, interfaceHash);
                try {
                    {
                        java.io.ObjectOutput out = call.getOutputStream();
                        out.writeObject($param_TrapObserver_1);
                    } 
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                } 
                // After invoke returns, the reply stream holds the return value. It is read inside
                // a try whose finally calls done, so the call is released whether or not the read
                // succeeds.
                this.ref.invoke(call);
                try {
                    {
                    java.io.ObjectInput in = call.getInputStream();
                    // readBoolean reads a primitive boolean, one byte, from the reply. readObject
                    // would expect a serialized object at this point in the stream.
                    return in.readBoolean();
                    } 
                } catch (java.io.IOException ex) {
                    // A failure to read the reply becomes UnmarshalException, another
                    // RemoteException subtype. It is raised after the remote method has already
                    // run.
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    this.ref.done(call);
                } 
            } 
         } catch (RuntimeException ex) {
            throw ex;
         } catch (RemoteException ex) {
            throw ex;
         } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
         } 
    } 
    
    // implementation of deregisterForEvents(EventObserver)
    public boolean deregisterForEvents(EventObserver $param_EventObserver_1)
        throws RemoteException
    {
         try {
            if (useNewInvoke) {
                Object $result = this.ref.invoke(this, $method_deregisterForEvents_5, new Object[] {
                    $param_EventObserver_1
                }, 6360273713264614392L);
                return ((Boolean) $result).booleanValue();
            } else {
                // Index 5. The argument and return value are handled exactly as in deregister,
                // with an EventObserver in place of a TrapObserver.
                RemoteCall call = this.ref.newCall(this, operations, 5, interfaceHash);
                try {
                    {
                        java.io.ObjectOutput out = call.getOutputStream();
                        out.writeObject($param_EventObserver_1);
                    } 
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                } 
                this.ref.invoke(call);
                try {
                    {
                    java.io.ObjectInput in = call.getInputStream();
                    return in.readBoolean();
                    } 
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    this.ref.done(call);
                } 
            } 
         } catch (RuntimeException ex) {
            throw ex;
         } catch (RemoteException ex) {
            throw ex;
         } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
         } 
    } 
    
    // implementation of getAlert(String)
    public Alert getAlert(String $param_String_1)
        throws RemoteException
    {
         try {
            if (useNewInvoke) {
                // The String key is sent as the only argument. The Object result is cast to Alert,
                // and a null result passes through the cast as null.
                Object $result = this.ref.invoke(this, $method_getAlert_6, new Object[] {
                    $param_String_1
                }, 6667751840263125280L);
                return ((Alert) $result);
            } else {
                RemoteCall call = this.ref.newCall(this, operations, 6, interfaceHash);
                try {
                    {
                        java.io.ObjectOutput out = call.getOutputStream();
                        out.writeObject($param_String_1);
                    } 
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                } 
                this.ref.invoke(call);
                try {
                    {
                    java.io.ObjectInput in = call.getInputStream();
                    // readObject rebuilds the Alert from the reply stream, which needs the Alert
                    // class and the classes of its fields to be loadable on this side.
                    Object $result = in.readObject();
                    return ((Alert) $result);
                    } 
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } catch (ClassNotFoundException ex) {
                    // ClassNotFoundException is raised when a class named in the reply cannot be
                    // loaded here. It is folded into the same UnmarshalException as an I/O error,
                    // and the finally still calls done.
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    this.ref.done(call);
                } 
            } 
         } catch (RuntimeException ex) {
            throw ex;
         } catch (RemoteException ex) {
            throw ex;
         } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
         } 
    } 
    
    // implementation of getAlerts(Alert)
    public Vector getAlerts(Alert $param_Alert_1)
        throws RemoteException
    {
         try {
            if (useNewInvoke) {
                // Returns the raw Vector built from the reply; the stub does not check the types
                // of its elements.
                Object $result = this.ref.invoke(this, $method_getAlerts_7, new Object[] {
                    $param_Alert_1
                }, 8278840449703447852L);
                return ((Vector) $result);
            } else {
                // Index 7 is the one-argument getAlerts; index 8 below is the two-argument
                // overload.
                RemoteCall call = this.ref.newCall(this, operations, 7, interfaceHash);
                try {
                    {
                        java.io.ObjectOutput out = call.getOutputStream();
                        out.writeObject($param_Alert_1);
                    } 
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                } 
                this.ref.invoke(call);
                try {
                    {
                    java.io.ObjectInput in = call.getInputStream();
                    Object $result = in.readObject();
                    return ((Vector) $result);
                    } 
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    this.ref.done(call);
                } 
            } 
         } catch (RuntimeException ex) {
            throw ex;
         } catch (RemoteException ex) {
            throw ex;
         } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
         } 
    } 
    
    // implementation of getAlerts(Alert, Alert)
    public Vector getAlerts(Alert $param_Alert_1, Alert $param_Alert_2)
        throws RemoteException
    {
         try {
            if (useNewInvoke) {
                // Both Alerts go into the argument array in parameter order. Swapping them in the
                // array swaps the parameters the remote method receives.
                Object $result = this.ref.invoke(this, $method_getAlerts_8, new Object[] {
                    $param_Alert_1, $param_Alert_2
                }, 8697271152471470001L);
                return ((Vector) $result);
            } else {
                RemoteCall call = this.ref.newCall(this, operations, 8, interfaceHash);
                try {
                    {
                        java.io.ObjectOutput out = call.getOutputStream();
                        // Writes the first Alert, then the second. The remote side reads the
                        // arguments back in the order they were written, so this order must follow
                        // the parameter list.
                        out.writeObject($param_Alert_1);
                        out.writeObject($param_Alert_2);
                    } 
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                } 
                this.ref.invoke(call);
                try {
                    {
                    java.io.ObjectInput in = call.getInputStream();
                    Object $result = in.readObject();
                    return ((Vector) $result);
                    } 
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    this.ref.done(call);
                } 
            } 
         } catch (RuntimeException ex) {
            throw ex;
         } catch (RemoteException ex) {
            throw ex;
         } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
         } 
    } 
    
    // implementation of getCleanEventInterval()
    public int getCleanEventInterval()
        throws RemoteException
    {
         try {
            if (useNewInvoke) {
                // A no-argument method passes null as the argument array on this path. The int
                // result arrives boxed as an Integer and is unboxed on the next line.
                Object $result = this.ref.invoke(this, $method_getCleanEventInterval_9, null, -6477588188392043309L);
                return ((Integer) $result).intValue();
            } else {
                // Index 9. With no arguments the output stream is never opened, and invoke follows
                // newCall directly.
                RemoteCall call = this.ref.newCall(this, operations, 9, interfaceHash);
                this.ref.invoke(call);
                try {
                    {
                    java.io.ObjectInput in = call.getInputStream();
                    // readInt reads a primitive int, four bytes, from the reply. For example, an
                    // interval of 300 is returned as 300 with no boxing on this path.
                    return in.readInt();
                    } 
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    this.ref.done(call);
                } 
            } 
         } catch (RuntimeException ex) {
            throw ex;
         } catch (RemoteException ex) {
            throw ex;
         } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
         } 
    } 
    
    // implementation of getClearAlertsCount()
    public int getClearAlertsCount()
        throws RemoteException
    {
         try {
            if (useNewInvoke) {
                Object $result = this.ref.invoke(this, $method_getClearAlertsCount_10, null, -3038362628209585897L);
                return ((Integer) $result).intValue();
            } else {
                // Index 10. It follows the same no-argument, int-returning sequence as
                // getCleanEventInterval.
                RemoteCall call = this.ref.newCall(this, operations, 10, interfaceHash);
                this.ref.invoke(call);
                try {
                    {
                    java.io.ObjectInput in = call.getInputStream();
                    return in.readInt();
                    } 
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    this.ref.done(call);
                } 
            } 
         } catch (RuntimeException ex) {
            throw ex;
         } catch (RemoteException ex) {
            throw ex;
         } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
         } 
    } 
    
    // implementation of getCompleteList()
    public Vector getCompleteList()
        throws UserTransactionException, NmsStorageException, RemoteException
    {
         try {
            if (useNewInvoke) {
                // Uses the Method that the static initializer looked up on CommonAPI rather than
                // on EventAPI.
                Object $result = this.ref.invoke(this, $method_getCompleteList_11, null, 7759144329937907649L);
                return ((Vector) $result);
            } else {
                // Index 11. The result is a serialized Vector read with readObject rather than a
                // primitive.
                RemoteCall call = this.ref.newCall(this, operations, 11, interfaceHash);
                this.ref.invoke(call);
                try {
                    {
                    java.io.ObjectInput in = call.getInputStream();
                    Object $result = in.readObject();
                    return ((Vector) $result);
                    } 
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    this.ref.done(call);
                } 
            } 
         } catch (RuntimeException ex) {
            throw ex;
         } catch (RemoteException ex) {
            throw ex;
         } catch (UserTransactionException ex) {
            // UserTransactionException and NmsStorageException are both declared by
            // getCompleteList, so they pass through unwrapped. Their order among the catches does
            // not matter, as long as the catch of Exception stays last.
            throw ex;
         } catch (NmsStorageException ex) {
            throw ex;
         } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
         } 
    } 
    
    // implementation of getCriticalAlertsCount()
    public int getCriticalAlertsCount()
        throws RemoteException
    {
         try {
            if (useNewInvoke) {
                Object $result = this.ref.invoke(this, $method_getCriticalAlertsCount_12, null, 2394795112139352253L);
                return ((Integer) $result).intValue();
            } else {
                // Index 12. The returned count is read as a primitive int.
                RemoteCall call = this.ref.newCall(this, operations, 12, interfaceHash);
                this.ref.invoke(call);
                try {
                    {
                    java.io.ObjectInput in = call.getInputStream();
                    return in.readInt();
                    } 
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    this.ref.done(call);
                } 
            } 
         } catch (RuntimeException ex) {
            throw ex;
         } catch (RemoteException ex) {
            throw ex;
         } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
         } 
    } 
    
    // implementation of getEventByID(int)
    public Event getEventByID(int $param_int_1)
        throws FaultException, RemoteException
    {
         try {
            if (useNewInvoke) {
                // The int id is boxed into an Integer for the argument array. It is matched to
                // getEventByID(int), whose Method was resolved with Integer.TYPE.
                Object $result = this.ref.invoke(this, $method_getEventByID_13, new Object[] {
                    new Integer($param_int_1)
                }, 720417525098411830L);
                return ((Event) $result);
            } else {
                // Index 13.
                RemoteCall call = this.ref.newCall(this, operations, 13, interfaceHash);
                try {
                    {
                        java.io.ObjectOutput out = call.getOutputStream();
                        // writeInt puts the id on the stream as four big-endian bytes rather than
                        // as a serialized Integer object. For example, id 42 is written as 00 00
                        // 00 2A.
                        out.writeInt($param_int_1);
                    } 
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                } 
                this.ref.invoke(call);
                try {
                    {
                    java.io.ObjectInput in = call.getInputStream();
                    Object $result = in.readObject();
                    return ((Event) $result);
                    } 
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    this.ref.done(call);
                } 
            } 
         } catch (RuntimeException ex) {
            throw ex;
         } catch (RemoteException ex) {
            throw ex;
         } catch (FaultException ex) {
            // FaultException is declared by getEventByID, so it reaches the caller unwrapped.
            throw ex;
         } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
         } 
    } 
    
    // implementation of getEventModuleParams()
    public Properties getEventModuleParams()
        throws RemoteException
    {
         try {
            if (useNewInvoke) {
                // The Properties result is deserialized into a new object on this side. Changing
                // the returned object therefore does not change the remote side's settings;
                // setEventModuleParams is the call that sends values back.
                Object $result = this.ref.invoke(this, $method_getEventModuleParams_14, null, -8771541829507236083L);
                return ((Properties) $result);
            } else {
                // Index 14.
                RemoteCall call = this.ref.newCall(this, operations, 14, interfaceHash);
                this.ref.invoke(call);
                try {
                    {
                    java.io.ObjectInput in = call.getInputStream();
                    Object $result = in.readObject();
                    return ((Properties) $result);
                    } 
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    this.ref.done(call);
                } 
            } 
         } catch (RuntimeException ex) {
            throw ex;
         } catch (RemoteException ex) {
            throw ex;
         } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
         } 
    } 
    
    // implementation of getEventQueueSize()
    public int getEventQueueSize()
        throws RemoteException
    {
         try {
            if (useNewInvoke) {
                Object $result = this.ref.invoke(this, $method_getEventQueueSize_15, null, -1128588376183213408L);
                return ((Integer) $result).intValue();
            } else {
                // Index 15.
                RemoteCall call = this.ref.newCall(this, operations, 15, interfaceHash);
                this.ref.invoke(call);
                try {
                    {
                    java.io.ObjectInput in = call.getInputStream();
                    return in.readInt();
                    } 
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    this.ref.done(call);
                } 
            } 
         } catch (RuntimeException ex) {
            throw ex;
         } catch (RemoteException ex) {
            throw ex;
         } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
         } 
    } 
    
    // implementation of getEventWindowSize()
    public int getEventWindowSize()
        throws NmsStorageException, RemoteException
    {
         try {
            if (useNewInvoke) {
                Object $result = this.ref.invoke(this, $method_getEventWindowSize_16, null, 1771468661008698887L);
                return ((Integer) $result).intValue();
            } else {
                // Index 16. Unlike the other int getters, this one declares NmsStorageException,
                // which the filter below lets through.
                RemoteCall call = this.ref.newCall(this, operations, 16, interfaceHash);
                this.ref.invoke(call);
                try {
                    {
                    java.io.ObjectInput in = call.getInputStream();
                    return in.readInt();
                    } 
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    this.ref.done(call);
                } 
            } 
         } catch (RuntimeException ex) {
            throw ex;
         } catch (RemoteException ex) {
            throw ex;
         } catch (NmsStorageException ex) {
            throw ex;
         } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
         } 
    } 
    
    // implementation of getEvents(InputEvent)
    public Vector getEvents(InputEvent $param_InputEvent_1)
        throws FaultException, RemoteException
    {
         try {
            if (useNewInvoke) {
                // The first of three getEvents overloads. Each has its own Method, hash and
                // operations index (17, 18 and 19), and only their parameter types tell them
                // apart.
                Object $result = this.ref.invoke(this, $method_getEvents_17, new Object[] {
                    $param_InputEvent_1
                }, -6957731002652767616L);
                return ((Vector) $result);
            } else {
                // Index 17.
                RemoteCall call = this.ref.newCall(this, operations, 17, interfaceHash);
                try {
                    {
                        java.io.ObjectOutput out = call.getOutputStream();
                        out.writeObject($param_InputEvent_1);
                    } 
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                } 
                this.ref.invoke(call);
                try {
                    {
                    java.io.ObjectInput in = call.getInputStream();
                    Object $result = in.readObject();
                    return ((Vector) $result);
                    } 
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    this.ref.done(call);
                } 
            } 
         } catch (RuntimeException ex) {
            throw ex;
         } catch (RemoteException ex) {
            throw ex;
         } catch (FaultException ex) {
            throw ex;
         } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
         } 
    } 
    
    // implementation of getEvents(InputEvent, long)
    public Vector getEvents(InputEvent $param_InputEvent_1, long $param_long_2)
        throws FaultException, RemoteException
    {
         try {
            if (useNewInvoke) {
                // The long is boxed as a Long after the InputEvent. For example, a value of 5000
                // goes into the array as Long 5000 in the second slot.
                Object $result = this.ref.invoke(this, $method_getEvents_18, new Object[] {
                    $param_InputEvent_1, new Long($param_long_2)
                }, -3261042839970591539L);
                return ((Vector) $result);
            } else {
                // Index 18.
                RemoteCall call = this.ref.newCall(this, operations, 18, interfaceHash);
                try {
                    {
                        java.io.ObjectOutput out = call.getOutputStream();
                        out.writeObject($param_InputEvent_1);
                        // The long follows the object as eight raw bytes via writeLong, so the
                        // receiving side must read an object and then a long, in that order.
                        out.writeLong($param_long_2);
                    } 
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                } 
                this.ref.invoke(call);
                try {
                    {
                    java.io.ObjectInput in = call.getInputStream();
                    Object $result = in.readObject();
                    return ((Vector) $result);
                    } 
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    this.ref.done(call);
                } 
            } 
         } catch (RuntimeException ex) {
            throw ex;
         } catch (RemoteException ex) {
            throw ex;
         } catch (FaultException ex) {
            throw ex;
         } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
         } 
    } 
    
    // implementation of getEvents(InputEvent, InputEvent)
    public Vector getEvents(InputEvent $param_InputEvent_1, InputEvent $param_InputEvent_2)
        throws FaultException, RemoteException
    {
         try {
            if (useNewInvoke) {
                Object $result = this.ref.invoke(this, $method_getEvents_19, new Object[] {
                    $param_InputEvent_1, $param_InputEvent_2
                }, 7527134856174412774L);
                return ((Vector) $result);
            } else {
                // Index 19.
                RemoteCall call = this.ref.newCall(this, operations, 19, interfaceHash);
                try {
                    {
                        java.io.ObjectOutput out = call.getOutputStream();
                        out.writeObject($param_InputEvent_1);
                        // Both InputEvents are serialized on the same call stream. If the same
                        // object is passed for both parameters, it is written once and referenced
                        // the second time, so the remote side receives two references to one copy.
                        out.writeObject($param_InputEvent_2);
                    } 
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                } 
                this.ref.invoke(call);
                try {
                    {
                    java.io.ObjectInput in = call.getInputStream();
                    Object $result = in.readObject();
                    return ((Vector) $result);
                    } 
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    this.ref.done(call);
                } 
            } 
         } catch (RuntimeException ex) {
            throw ex;
         } catch (RemoteException ex) {
            throw ex;
         } catch (FaultException ex) {
            throw ex;
         } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
         } 
    } 
    
    // implementation of getMajorAlertsCount()
    public int getMajorAlertsCount()
        throws RemoteException
    {
         try {
            if (useNewInvoke) {
                Object $result = this.ref.invoke(this, $method_getMajorAlertsCount_20, null, -5516813658996738019L);
                return ((Integer) $result).intValue();
            } else {
                // Index 20.
                RemoteCall call = this.ref.newCall(this, operations, 20, interfaceHash);
                this.ref.invoke(call);
                try {
                    {
                    java.io.ObjectInput in = call.getInputStream();
                    return in.readInt();
                    } 
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    this.ref.done(call);
                } 
            } 
         } catch (RuntimeException ex) {
            throw ex;
         } catch (RemoteException ex) {
            throw ex;
         } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
         } 
    } 
    
    // implementation of getMaxSeverityofAlerts()
    public int getMaxSeverityofAlerts()
        throws RemoteException
    {
         try {
            if (useNewInvoke) {
                // Returns the remote int as it is. The stub gives the number no meaning and
                // applies no range check.
                Object $result = this.ref.invoke(this, $method_getMaxSeverityofAlerts_21, null, -7213728732938134814L);
                return ((Integer) $result).intValue();
            } else {
                // Index 21.
                RemoteCall call = this.ref.newCall(this, operations, 21, interfaceHash);
                this.ref.invoke(call);
                try {
                    {
                    java.io.ObjectInput in = call.getInputStream();
                    return in.readInt();
                    } 
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    this.ref.done(call);
                } 
            } 
         } catch (RuntimeException ex) {
            throw ex;
         } catch (RemoteException ex) {
            throw ex;
         } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
         } 
    } 
    
    // implementation of getMinorAlertsCount()
    public int getMinorAlertsCount()
        throws RemoteException
    {
         try {
            if (useNewInvoke) {
                Object $result = this.ref.invoke(this, $method_getMinorAlertsCount_22, null, -7012481241428415855L);
                return ((Integer) $result).intValue();
            } else {
                // Index 22.
                RemoteCall call = this.ref.newCall(this, operations, 22, interfaceHash);
                this.ref.invoke(call);
                try {
                    {
                    java.io.ObjectInput in = call.getInputStream();
                    return in.readInt();
                    } 
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    this.ref.done(call);
                } 
            } 
         } catch (RuntimeException ex) {
            throw ex;
         } catch (RemoteException ex) {
            throw ex;
         } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
         } 
    } 
    
    // implementation of getObjectNamesWithProps(Properties)
    public Vector getObjectNamesWithProps(Properties $param_Properties_1)
        throws UserTransactionException, NmsStorageException, RemoteException
    {
         try {
            if (useNewInvoke) {
                // Another operation resolved on CommonAPI. The Properties argument is serialized
                // and sent as the only argument.
                Object $result = this.ref.invoke(this, $method_getObjectNamesWithProps_23, new Object[] {
                    $param_Properties_1
                }, 5605228135763525714L);
                return ((Vector) $result);
            } else {
                // Index 23.
                RemoteCall call = this.ref.newCall(this, operations, 23, interfaceHash);
                try {
                    {
                        java.io.ObjectOutput out = call.getOutputStream();
                        out.writeObject($param_Properties_1);
                    } 
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                } 
                this.ref.invoke(call);
                try {
                    {
                    java.io.ObjectInput in = call.getInputStream();
                    Object $result = in.readObject();
                    return ((Vector) $result);
                    } 
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    this.ref.done(call);
                } 
            } 
         } catch (RuntimeException ex) {
            throw ex;
         } catch (RemoteException ex) {
            throw ex;
         } catch (UserTransactionException ex) {
            throw ex;
         } catch (NmsStorageException ex) {
            throw ex;
         } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
         } 
    } 
    
    // implementation of getObjects(String, Properties)
    public Vector getObjects(String $param_String_1, Properties $param_Properties_2)
        throws FaultException, RemoteException
    {
         try {
            if (useNewInvoke) {
                // The String and the Properties go into the array in parameter order, which is the
                // same order the older path writes them in.
                Object $result = this.ref.invoke(this, $method_getObjects_24, new Object[] {
                    $param_String_1, $param_Properties_2
                }, 1132154532947967392L);
                return ((Vector) $result);
            } else {
                // Index 24.
                RemoteCall call = this.ref.newCall(this, operations, 24, interfaceHash);
                try {
                    {
                        java.io.ObjectOutput out = call.getOutputStream();
                        out.writeObject($param_String_1);
                        out.writeObject($param_Properties_2);
                    } 
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                } 
                this.ref.invoke(call);
                try {
                    {
                    java.io.ObjectInput in = call.getInputStream();
                    Object $result = in.readObject();
                    return ((Vector) $result);
                    } 
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    this.ref.done(call);
                } 
            } 
         } catch (RuntimeException ex) {
            throw ex;
         } catch (RemoteException ex) {
            throw ex;
         } catch (FaultException ex) {
            throw ex;
         } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
         } 
    } 
    
    // implementation of getPropertiesOfObject(String)
    public Properties getPropertiesOfObject(String $param_String_1)
        throws UserTransactionException, NmsStorageException, RemoteException
    {
         try {
            if (useNewInvoke) {
                // The third operation resolved on CommonAPI. It sends the String and returns the
                // reply cast to Properties.
                Object $result = this.ref.invoke(this, $method_getPropertiesOfObject_25, new Object[] {
                    $param_String_1
                }, -3623265860312733156L);
                return ((Properties) $result);
            } else {
                // Index 25.
                RemoteCall call = this.ref.newCall(this, operations, 25, interfaceHash);
                try {
                    {
                        java.io.ObjectOutput out = call.getOutputStream();
                        out.writeObject($param_String_1);
                    } 
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                } 
                this.ref.invoke(call);
                try {
                    {
                    java.io.ObjectInput in = call.getInputStream();
                    Object $result = in.readObject();
                    return ((Properties) $result);
                    } 
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    this.ref.done(call);
                } 
            } 
         } catch (RuntimeException ex) {
            throw ex;
         } catch (RemoteException ex) {
            throw ex;
         } catch (UserTransactionException ex) {
            throw ex;
         } catch (NmsStorageException ex) {
            throw ex;
         } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
         } 
    } 
    
    // implementation of getTotalEventCount()
    public int getTotalEventCount()
        throws RemoteException
    {
         try {
            if (useNewInvoke) {
                Object $result = this.ref.invoke(this, $method_getTotalEventCount_26, null, 5865807923897451928L);
                return ((Integer) $result).intValue();
            } else {
                // Index 26.
                RemoteCall call = this.ref.newCall(this, operations, 26, interfaceHash);
                this.ref.invoke(call);
                try {
                    {
                    java.io.ObjectInput in = call.getInputStream();
                    return in.readInt();
                    } 
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    this.ref.done(call);
                } 
            } 
         } catch (RuntimeException ex) {
            throw ex;
         } catch (RemoteException ex) {
            throw ex;
         } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
         } 
    } 
    
    // implementation of getTrapPort()
    public int[] getTrapPort()
        throws RemoteException
    {
         try {
            if (useNewInvoke) {
                // Unlike the int getters, an int[] return is an Object. It is cast directly with
                // no unboxing, and a null reply stays null.
                Object $result = this.ref.invoke(this, $method_getTrapPort_27, null, 1593513327134129233L);
                return ((int[]) $result);
            } else {
                // Index 27.
                RemoteCall call = this.ref.newCall(this, operations, 27, interfaceHash);
                this.ref.invoke(call);
                try {
                    {
                    java.io.ObjectInput in = call.getInputStream();
                    // The array is read with readObject rather than readInt because the reply
                    // holds a serialized array object, length included.
                    Object $result = in.readObject();
                    return ((int[]) $result);
                    } 
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    this.ref.done(call);
                } 
            } 
         } catch (RuntimeException ex) {
            throw ex;
         } catch (RemoteException ex) {
            throw ex;
         } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
         } 
    } 
    
    // implementation of getWarningAlertsCount()
    public int getWarningAlertsCount()
        throws RemoteException
    {
         try {
            if (useNewInvoke) {
                Object $result = this.ref.invoke(this, $method_getWarningAlertsCount_28, null, -8480383534898007738L);
                return ((Integer) $result).intValue();
            } else {
                // Index 28.
                RemoteCall call = this.ref.newCall(this, operations, 28, interfaceHash);
                this.ref.invoke(call);
                try {
                    {
                    java.io.ObjectInput in = call.getInputStream();
                    return in.readInt();
                    } 
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    this.ref.done(call);
                } 
            } 
         } catch (RuntimeException ex) {
            throw ex;
         } catch (RemoteException ex) {
            throw ex;
         } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
         } 
    } 
    
    // implementation of is_inQ_SizeBeyondLimit()
    public boolean is_inQ_SizeBeyondLimit()
        throws RemoteException
    {
         try {
            if (useNewInvoke) {
                Object $result = this.ref.invoke(this, $method_is_inQ_SizeBeyondLimit_29, null, -381547453263970984L);
                // The Boolean result is unboxed as in deregister. With no parameters, null is
                // passed as the argument array.
                return ((Boolean) $result).booleanValue();
            } else {
                // Index 29.
                RemoteCall call = this.ref.newCall(this, operations, 29, interfaceHash);
                this.ref.invoke(call);
                try {
                    {
                    java.io.ObjectInput in = call.getInputStream();
                    return in.readBoolean();
                    } 
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    this.ref.done(call);
                } 
            } 
         } catch (RuntimeException ex) {
            throw ex;
         } catch (RemoteException ex) {
            throw ex;
         } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
         } 
    } 
    
    // implementation of pickUpAlert(Alert, String)
    public void pickUpAlert(Alert $param_Alert_1, String $param_String_2)
        throws RemoteException
    {
         try {
            if (useNewInvoke) {
                this.ref.invoke(this, $method_pickUpAlert_30, new Object[] {
                    $param_Alert_1, $param_String_2
                }, 7529610724329402359L);
            } else {
                // Index 30.
                RemoteCall call = this.ref.newCall(this, operations, 30, interfaceHash);
                try {
                    {
                        java.io.ObjectOutput out = call.getOutputStream();
                        out.writeObject($param_Alert_1);
                        // The String follows the Alert, matching the parameter order that the
                        // remote side reads back.
                        out.writeObject($param_String_2);
                    } 
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                } 
                this.ref.invoke(call);
                this.ref.done(call);
            } 
           return  ; 
         } catch (RuntimeException ex) {
            throw ex;
         } catch (RemoteException ex) {
            throw ex;
         } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
         } 
    } 
    
    // implementation of purgeEventDB()
    public void purgeEventDB()
        throws UserTransactionException, NmsStorageException, RemoteException
    {
         try {
            if (useNewInvoke) {
                // No arguments and no result, so the call is made only for its effect on the
                // remote side. A declared UserTransactionException or NmsStorageException comes
                // back through invoke and passes the filter unwrapped.
                this.ref.invoke(this, $method_purgeEventDB_31, null, 8875078744971113036L);
            } else {
                // Index 31. No output or input stream is opened on this path.
                RemoteCall call = this.ref.newCall(this, operations, 31, interfaceHash);
                this.ref.invoke(call);
                this.ref.done(call);
            } 
           return  ; 
         } catch (RuntimeException ex) {
            throw ex;
         } catch (RemoteException ex) {
            throw ex;
         } catch (UserTransactionException ex) {
            throw ex;
         } catch (NmsStorageException ex) {
            throw ex;
         } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
         } 
    } 
    
    // implementation of register(TrapObserver)
    public boolean register(TrapObserver $param_TrapObserver_1)
        throws RemoteException
    {
         try {
            if (useNewInvoke) {
                Object $result = this.ref.invoke(this, $method_register_32, new Object[] {
                    $param_TrapObserver_1
                }, 2820565750031140226L);
                return ((Boolean) $result).booleanValue();
            } else {
                // Index 32. Argument and return are handled as in deregister at index 4.
                RemoteCall call = this.ref.newCall(this, operations, 32, interfaceHash);
                try {
                    {
                        java.io.ObjectOutput out = call.getOutputStream();
                        out.writeObject($param_TrapObserver_1);
                    } 
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                } 
                this.ref.invoke(call);
                try {
                    {
                    java.io.ObjectInput in = call.getInputStream();
                    return in.readBoolean();
                    } 
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    this.ref.done(call);
                } 
            } 
         } catch (RuntimeException ex) {
            throw ex;
         } catch (RemoteException ex) {
            throw ex;
         } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
         } 
    } 
    
    // implementation of registerForEvents(EventObserver)
    public boolean registerForEvents(EventObserver $param_EventObserver_1)
        throws RemoteException
    {
         try {
            if (useNewInvoke) {
                Object $result = this.ref.invoke(this, $method_registerForEvents_33, new Object[] {
                    $param_EventObserver_1
                }, 7998403333959582790L);
                return ((Boolean) $result).booleanValue();
            } else {
                // Index 33. Argument and return are handled as in deregisterForEvents at index 5.
                RemoteCall call = this.ref.newCall(this, operations, 33, interfaceHash);
                try {
                    {
                        java.io.ObjectOutput out = call.getOutputStream();
                        out.writeObject($param_EventObserver_1);
                    } 
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                } 
                this.ref.invoke(call);
                try {
                    {
                    java.io.ObjectInput in = call.getInputStream();
                    return in.readBoolean();
                    } 
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    this.ref.done(call);
                } 
            } 
         } catch (RuntimeException ex) {
            throw ex;
         } catch (RemoteException ex) {
            throw ex;
         } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
         } 
    } 
    
    // implementation of saveAlertState()
    public void saveAlertState()
        throws RemoteException
    {
         try {
            if (useNewInvoke) {
                this.ref.invoke(this, $method_saveAlertState_34, null, -3729390232315810951L);
            } else {
                // Index 34.
                RemoteCall call = this.ref.newCall(this, operations, 34, interfaceHash);
                this.ref.invoke(call);
                this.ref.done(call);
            } 
           return  ; 
         } catch (RuntimeException ex) {
            throw ex;
         } catch (RemoteException ex) {
            throw ex;
         } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
         } 
    } 
    
    // implementation of saveEventState()
    public void saveEventState()
        throws RemoteException
    {
         try {
            if (useNewInvoke) {
                this.ref.invoke(this, $method_saveEventState_35, null, 5499371165693061793L);
            } else {
                // Index 35.
                RemoteCall call = this.ref.newCall(this, operations, 35, interfaceHash);
                this.ref.invoke(call);
                this.ref.done(call);
            } 
           return  ; 
         } catch (RuntimeException ex) {
            throw ex;
         } catch (RemoteException ex) {
            throw ex;
         } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
         } 
    } 
    
    // implementation of setAutoCommit(boolean)
    public boolean setAutoCommit(boolean $param_boolean_1)
        throws RemoteException, SQLException
    {
         try {
            if (useNewInvoke) {
                // The flag is boxed with new Boolean for the argument array. The Boolean reply is
                // unboxed on the next line.
                Object $result = this.ref.invoke(this, $method_setAutoCommit_36, new Object[] {
                    new Boolean($param_boolean_1)
                }, -1820935680520765769L);
                return ((Boolean) $result).booleanValue();
            } else {
                // Index 36.
                RemoteCall call = this.ref.newCall(this, operations, 36, interfaceHash);
                try {
                    {
                        java.io.ObjectOutput out = call.getOutputStream();
                        // writeBoolean sends one byte, so the argument travels as a primitive
                        // rather than as a serialized Boolean object.
                        out.writeBoolean($param_boolean_1);
                    } 
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                } 
                this.ref.invoke(call);
                try {
                    {
                    java.io.ObjectInput in = call.getInputStream();
                    return in.readBoolean();
                    } 
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    this.ref.done(call);
                } 
            } 
         } catch (RuntimeException ex) {
            throw ex;
         } catch (RemoteException ex) {
            throw ex;
         } catch (SQLException ex) {
            // SQLException is declared by setAutoCommit, so it passes through unwrapped; no other
            // method in this class lets it through.
            throw ex;
         } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
         } 
    } 
    
    // implementation of setCleanEventInterval(int)
    public void setCleanEventInterval(int $param_int_1)
        throws FaultException, RemoteException
    {
         try {
            if (useNewInvoke) {
                // Boxes the int; for example, 600 goes into the array as Integer 600 for the
                // setCleanEventInterval(int) Method resolved with Integer.TYPE.
                this.ref.invoke(this, $method_setCleanEventInterval_37, new Object[] {
                    new Integer($param_int_1)
                }, -5241091706165407767L);
            } else {
                // Index 37. The int is written as four raw bytes below, as in getEventByID.
                RemoteCall call = this.ref.newCall(this, operations, 37, interfaceHash);
                try {
                    {
                        java.io.ObjectOutput out = call.getOutputStream();
                        out.writeInt($param_int_1);
                    } 
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                } 
                this.ref.invoke(call);
                this.ref.done(call);
            } 
           return  ; 
         } catch (RuntimeException ex) {
            throw ex;
         } catch (RemoteException ex) {
            throw ex;
         } catch (FaultException ex) {
            // FaultException is declared by setCleanEventInterval, so it reaches the caller
            // unwrapped.
            throw ex;
         } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
         } 
    } 
    
    // implementation of setEventModuleParams(Properties)
    public void setEventModuleParams(Properties $param_Properties_1)
        throws InvalidParameterException, RemoteException
    {
         try {
            if (useNewInvoke) {
                // Sends a serialized copy of the Properties. Changes the caller makes to the
                // object afterwards are not seen remotely unless it is sent again.
                this.ref.invoke(this, $method_setEventModuleParams_38, new Object[] {
                    $param_Properties_1
                }, 6214498641704548087L);
            } else {
                // Index 38.
                RemoteCall call = this.ref.newCall(this, operations, 38, interfaceHash);
                try {
                    {
                        java.io.ObjectOutput out = call.getOutputStream();
                        out.writeObject($param_Properties_1);
                    } 
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                } 
                this.ref.invoke(call);
                this.ref.done(call);
            } 
           return  ; 
         } catch (RuntimeException ex) {
            throw ex;
         } catch (RemoteException ex) {
            throw ex;
         } catch (InvalidParameterException ex) {
            // InvalidParameterException is declared by setEventModuleParams, so it passes through
            // unwrapped; any other checked exception falls to the wrapping catch below.
            throw ex;
         } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
         } 
    } 
    
    // implementation of updateNotes(Alert, String)
    public void updateNotes(Alert $param_Alert_1, String $param_String_2)
        throws RemoteException
    {
         try {
            if (useNewInvoke) {
                this.ref.invoke(this, $method_updateNotes_39, new Object[] {
                    $param_Alert_1, $param_String_2
                }, -8537633492631029560L);
            } else {
                // Index 39, the last entry in operations. An operation appended to the table would
                // take index 40 and would need its own Method field and lookup in the static
                // initializer.
                RemoteCall call = this.ref.newCall(this, operations, 39, interfaceHash);
                try {
                    {
                        java.io.ObjectOutput out = call.getOutputStream();
                        out.writeObject($param_Alert_1);
                        // The String is written after the Alert, matching the parameter order.
                        out.writeObject($param_String_2);
                    } 
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                } 
                this.ref.invoke(call);
                this.ref.done(call);
            } 
           return  ; 
         } catch (RuntimeException ex) {
            throw ex;
         } catch (RemoteException ex) {
            throw ex;
         } catch (Exception ex) {
            // This filter follows the same rule as every other method here: only RuntimeException,
            // RemoteException and the method's declared checked exceptions escape unchanged.
            throw new UnexpectedException("undeclared checked exception", ex);
         } 
    } 
}
