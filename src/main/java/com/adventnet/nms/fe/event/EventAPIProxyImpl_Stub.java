/*
 * Client-side RMI proxy that forwards every call on the event and alert API, and on both observer
 * interfaces, to a remote object through the RemoteRef inherited from RemoteStub. A static
 * initializer decides, once per class load, which of two calling conventions all methods use. One
 * is the single-call RemoteRef.invoke with a reflected Method and a per-method hash. The other is
 * the older newCall, invoke and done sequence, which indexes the operations table and writes
 * arguments and reads results by hand. Shared state is all static: the operations table, the
 * Method fields and the useNewInvoke flag.
 */
package com.adventnet.nms.fe.event;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.admin.InvalidParameterException;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.eventdb.EventAPI;
import com.adventnet.nms.eventdb.EventObserver;
import com.adventnet.nms.eventdb.InputEvent;
import com.adventnet.nms.eventdb.TrapObserver;
import com.adventnet.nms.fault.FaultException;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.snmp.snmp2.SnmpPDU;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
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

/**
 * One instance serves as the API handle and can also be passed wherever a TrapObserver or
 * EventObserver is expected. Every method needs ref to be set before it is called, either by the
 * RemoteRef constructor or by RemoteObject deserialization.
 */
public final class EventAPIProxyImpl_Stub extends RemoteStub
  implements EventAPI, EventObserver, TrapObserver, Remote
{
  /**
   * Order is part of the older-protocol contract: the opnum given to newCall is an index into this
   * array, so addEvent(Event) is 0 and updateNotes is 41. Inserting or reordering an entry shifts
   * every later index, and the calls below would then name different operations.
   */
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
    new Operation("void update(com.adventnet.nms.eventdb.Event)"),
    new Operation("void update(com.adventnet.snmp.snmp2.SnmpPDU)"),
    new Operation("void updateNotes(com.adventnet.nms.alertdb.Alert, java.lang.String)")
  };
  
  /**
   * Hash that identifies this whole interface under the older protocol. Each newCall below passes
   * it.
   */
  private static final long interfaceHash = -1763570566174327846L;
  
  /**
   * Fixed stream version for serialized stubs; changing it makes stubs serialized with a different
   * value fail to deserialize with InvalidClassException.
   */
  private static final long serialVersionUID = 2L;
  
  /**
   * True only when this runtime's RemoteRef has the four-argument invoke and every Method lookup
   * below succeeded. When it is false, every call goes down the newCall path. It is written only
   * in the static block and only read afterwards.
   */
  private static boolean useNewInvoke;
  /**
   * Reflected interface methods for the single-call path; the numeric suffix equals the method's
   * index in the operations table. They can be left null when useNewInvoke ends up false, and no
   * method reads them unless the flag is true.
   */
  private static Method $method_addEvent_0;
  private static Method $method_addEvent_1;
  private static Method $method_clearAlert_2;
  private static Method $method_deleteAlert_3;
  private static Method $method_deregister_4;
  private static Method $method_deregisterForEvents_5;
  private static Method $method_getAlert_6;
  private static Method $method_getAlerts_7;
  private static Method $method_getAlerts_8;
  private static Method $method_getCleanEventInterval_9;
  private static Method $method_getClearAlertsCount_10;
  private static Method $method_getCompleteList_11;
  private static Method $method_getCriticalAlertsCount_12;
  private static Method $method_getEventByID_13;
  private static Method $method_getEventModuleParams_14;
  private static Method $method_getEventQueueSize_15;
  private static Method $method_getEventWindowSize_16;
  private static Method $method_getEvents_17;
  private static Method $method_getEvents_18;
  private static Method $method_getEvents_19;
  private static Method $method_getMajorAlertsCount_20;
  private static Method $method_getMaxSeverityofAlerts_21;
  private static Method $method_getMinorAlertsCount_22;
  private static Method $method_getObjectNamesWithProps_23;
  private static Method $method_getObjects_24;
  private static Method $method_getPropertiesOfObject_25;
  private static Method $method_getTotalEventCount_26;
  private static Method $method_getTrapPort_27;
  private static Method $method_getWarningAlertsCount_28;
  private static Method $method_is_inQ_SizeBeyondLimit_29;
  private static Method $method_pickUpAlert_30;
  private static Method $method_purgeEventDB_31;
  private static Method $method_register_32;
  private static Method $method_registerForEvents_33;
  private static Method $method_saveAlertState_34;
  private static Method $method_saveEventState_35;
  private static Method $method_setAutoCommit_36;
  private static Method $method_setCleanEventInterval_37;
  private static Method $method_setEventModuleParams_38;
  private static Method $method_update_39;
  private static Method $method_update_40;
  private static Method $method_updateNotes_41;
  
  static {
    // A single try covers the probe and all lookups, so any NoSuchMethodException lands in one
    // catch that turns the whole class over to the older protocol.
    try
    {
      Class cl = java.rmi.server.RemoteRef.class;
      // Probes for RemoteRef.invoke(Remote, Method, Object[], long). getMethod throws
      // NoSuchMethodException when that overload is absent, which skips every lookup below.
      cl.getMethod("invoke", new Class[] {
          java.rmi.Remote.class,
          java.lang.reflect.Method.class, 
          java.lang.Object[].class,
          long.class
        });
      // Set before the lookups. If any of them fails, the catch resets the flag, so it stays true
      // only when every Method field was resolved.
      useNewInvoke = true;
      
      // Most lookups use EventAPI, but a few name the interface that declares the method:
      // CommonAPI for three of them and the observer interfaces for the two update overloads.
      $method_addEvent_0 = com.adventnet.nms.eventdb.EventAPI.class.getMethod("addEvent", new Class[] {
        com.adventnet.nms.eventdb.Event.class });
      
      $method_addEvent_1 = com.adventnet.nms.eventdb.EventAPI.class.getMethod("addEvent", new Class[] {
        com.adventnet.nms.eventdb.InputEvent.class });
      
      $method_clearAlert_2 = com.adventnet.nms.eventdb.EventAPI.class.getMethod("clearAlert", new Class[] {
        com.adventnet.nms.alertdb.Alert.class });
      
      $method_deleteAlert_3 = com.adventnet.nms.eventdb.EventAPI.class.getMethod("deleteAlert", new Class[] {
        com.adventnet.nms.alertdb.Alert.class });
      
      $method_deregister_4 = com.adventnet.nms.eventdb.EventAPI.class.getMethod("deregister", new Class[] {
        com.adventnet.nms.eventdb.TrapObserver.class });
      
      $method_deregisterForEvents_5 = com.adventnet.nms.eventdb.EventAPI.class.getMethod("deregisterForEvents", new Class[] {
        com.adventnet.nms.eventdb.EventObserver.class });
      
      $method_getAlert_6 = com.adventnet.nms.eventdb.EventAPI.class.getMethod("getAlert", new Class[] {
        java.lang.String.class });
      
      $method_getAlerts_7 = com.adventnet.nms.eventdb.EventAPI.class.getMethod("getAlerts", new Class[] {
        com.adventnet.nms.alertdb.Alert.class });
      
      $method_getAlerts_8 = com.adventnet.nms.eventdb.EventAPI.class.getMethod("getAlerts", new Class[] {
        com.adventnet.nms.alertdb.Alert.class,
        com.adventnet.nms.alertdb.Alert.class });
      
      $method_getCleanEventInterval_9 = com.adventnet.nms.eventdb.EventAPI.class.getMethod("getCleanEventInterval", new Class[] {});
      
      $method_getClearAlertsCount_10 = com.adventnet.nms.eventdb.EventAPI.class.getMethod("getClearAlertsCount", new Class[] {});
      
      // Looked up on CommonAPI rather than EventAPI. The same holds for getObjectNamesWithProps
      // and getPropertiesOfObject further down.
      $method_getCompleteList_11 = com.adventnet.nms.util.CommonAPI.class.getMethod("getCompleteList", new Class[] {});
      
      $method_getCriticalAlertsCount_12 = com.adventnet.nms.eventdb.EventAPI.class.getMethod("getCriticalAlertsCount", new Class[] {});
      
      // Primitive parameter types must be given as int.class, long.class or boolean.class. Passing
      // Integer.class would not find the method and would disable the single-call path for the
      // whole class.
      $method_getEventByID_13 = com.adventnet.nms.eventdb.EventAPI.class.getMethod("getEventByID", new Class[] {
        int.class });
      
      $method_getEventModuleParams_14 = com.adventnet.nms.eventdb.EventAPI.class.getMethod("getEventModuleParams", new Class[] {});
      
      $method_getEventQueueSize_15 = com.adventnet.nms.eventdb.EventAPI.class.getMethod("getEventQueueSize", new Class[] {});
      
      $method_getEventWindowSize_16 = com.adventnet.nms.eventdb.EventAPI.class.getMethod("getEventWindowSize", new Class[] {});
      
      $method_getEvents_17 = com.adventnet.nms.eventdb.EventAPI.class.getMethod("getEvents", new Class[] {
        com.adventnet.nms.eventdb.InputEvent.class });
      
      $method_getEvents_18 = com.adventnet.nms.eventdb.EventAPI.class.getMethod("getEvents", new Class[] {
        com.adventnet.nms.eventdb.InputEvent.class,
        long.class });
      
      $method_getEvents_19 = com.adventnet.nms.eventdb.EventAPI.class.getMethod("getEvents", new Class[] {
        com.adventnet.nms.eventdb.InputEvent.class,
        com.adventnet.nms.eventdb.InputEvent.class });
      
      $method_getMajorAlertsCount_20 = com.adventnet.nms.eventdb.EventAPI.class.getMethod("getMajorAlertsCount", new Class[] {});
      
      $method_getMaxSeverityofAlerts_21 = com.adventnet.nms.eventdb.EventAPI.class.getMethod("getMaxSeverityofAlerts", new Class[] {});
      
      $method_getMinorAlertsCount_22 = com.adventnet.nms.eventdb.EventAPI.class.getMethod("getMinorAlertsCount", new Class[] {});
      
      $method_getObjectNamesWithProps_23 = com.adventnet.nms.util.CommonAPI.class.getMethod("getObjectNamesWithProps", new Class[] {
        java.util.Properties.class });
      
      $method_getObjects_24 = com.adventnet.nms.eventdb.EventAPI.class.getMethod("getObjects", new Class[] {
        java.lang.String.class,
        java.util.Properties.class });
      
      $method_getPropertiesOfObject_25 = com.adventnet.nms.util.CommonAPI.class.getMethod("getPropertiesOfObject", new Class[] {
        java.lang.String.class });
      
      $method_getTotalEventCount_26 = com.adventnet.nms.eventdb.EventAPI.class.getMethod("getTotalEventCount", new Class[] {});
      
      // Lookups match on name and parameter types only, so the int array return of getTrapPort
      // needs no mention here.
      $method_getTrapPort_27 = com.adventnet.nms.eventdb.EventAPI.class.getMethod("getTrapPort", new Class[] {});
      
      $method_getWarningAlertsCount_28 = com.adventnet.nms.eventdb.EventAPI.class.getMethod("getWarningAlertsCount", new Class[] {});
      
      $method_is_inQ_SizeBeyondLimit_29 = com.adventnet.nms.eventdb.EventAPI.class.getMethod("is_inQ_SizeBeyondLimit", new Class[] {});
      
      $method_pickUpAlert_30 = com.adventnet.nms.eventdb.EventAPI.class.getMethod("pickUpAlert", new Class[] {
        com.adventnet.nms.alertdb.Alert.class,
        java.lang.String.class });
      
      $method_purgeEventDB_31 = com.adventnet.nms.eventdb.EventAPI.class.getMethod("purgeEventDB", new Class[] {});
      
      $method_register_32 = com.adventnet.nms.eventdb.EventAPI.class.getMethod("register", new Class[] {
        com.adventnet.nms.eventdb.TrapObserver.class });
      
      $method_registerForEvents_33 = com.adventnet.nms.eventdb.EventAPI.class.getMethod("registerForEvents", new Class[] {
        com.adventnet.nms.eventdb.EventObserver.class });
      
      $method_saveAlertState_34 = com.adventnet.nms.eventdb.EventAPI.class.getMethod("saveAlertState", new Class[] {});
      
      $method_saveEventState_35 = com.adventnet.nms.eventdb.EventAPI.class.getMethod("saveEventState", new Class[] {});
      
      $method_setAutoCommit_36 = com.adventnet.nms.eventdb.EventAPI.class.getMethod("setAutoCommit", new Class[] {
        boolean.class });
      
      $method_setCleanEventInterval_37 = com.adventnet.nms.eventdb.EventAPI.class.getMethod("setCleanEventInterval", new Class[] {
        int.class });
      
      $method_setEventModuleParams_38 = com.adventnet.nms.eventdb.EventAPI.class.getMethod("setEventModuleParams", new Class[] {
        java.util.Properties.class });
      
      // The two update overloads come from different interfaces: update(Event) from EventObserver
      // and update(SnmpPDU) from TrapObserver.
      $method_update_39 = com.adventnet.nms.eventdb.EventObserver.class.getMethod("update", new Class[] {
        com.adventnet.nms.eventdb.Event.class });
      
      $method_update_40 = com.adventnet.nms.eventdb.TrapObserver.class.getMethod("update", new Class[] {
        com.adventnet.snmp.snmp2.SnmpPDU.class });
      
      $method_updateNotes_41 = com.adventnet.nms.eventdb.EventAPI.class.getMethod("updateNotes", new Class[] {
        com.adventnet.nms.alertdb.Alert.class,
        java.lang.String.class });
    }
    catch (NoSuchMethodException e)
    {
      // One missing method is enough to send every call in the class through the older newCall
      // protocol.
      useNewInvoke = false;
    }
  }

  /**
   * Leaves ref unset. A stub made this way can make remote calls only once ref has been supplied,
   * as RemoteObject deserialization does.
   */
  public EventAPIProxyImpl_Stub() {}
  
  public EventAPIProxyImpl_Stub(RemoteRef ref)
  {
    // Every remote call in this class goes through the reference stored here.
    super(ref);
  }
  
  /**
   * Sends one Event and returns nothing, so on the older path done follows invoke directly.
   * FaultException and NmsStorageException raised remotely reach the caller as themselves.
   */
  public void addEvent(Event event)
    throws FaultException, NmsStorageException, RemoteException
  {
    try
    {
      if (useNewInvoke) {
        // Arguments travel as an Object[]. The long is the method hash invoke carries to select
        // the remote method, so it must stay paired with $method_addEvent_0.
        ref.invoke(this, $method_addEvent_0, new Object[] { event }, 873823235356820754L);
      } else {
        // Older protocol: opnum 0 selects addEvent(Event) from the operations table, and
        // interfaceHash identifies the interface as a whole.
        RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
        try {
          ObjectOutput out = call.getOutputStream();
          // Arguments are written in declared order because the receiving side reads them back in
          // that order.
          out.writeObject(event);
        } catch (IOException e) {
          // A write failure becomes MarshalException, which is a RemoteException, so the outer
          // catch passes it on unchanged.
          throw new MarshalException("error marshalling arguments", e);
        }
        // invoke sends the call and waits for the reply; done then lets the reference release or
        // reuse the call's connection.
        ref.invoke(call);
        ref.done(call);
      }
    } catch (RuntimeException e) {
      // RuntimeException and RemoteException are caught first, so the catch-all at the end wraps
      // only checked exceptions.
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (FaultException e) {
      throw e;
    } catch (NmsStorageException e) {
      throw e;
    } catch (Exception e) {
      // Reached only by a checked exception outside the throws clause, which cannot propagate
      // as-is, so it is wrapped in UnexpectedException with the original as cause.
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Same as the Event overload but with opnum 1 and its own Method and hash. On the wire the two
   * overloads are told apart only by these values, not by the argument's runtime class.
   */
  public void addEvent(InputEvent event)
    throws FaultException, NmsStorageException, RemoteException
  {
    try
    {
      if (useNewInvoke) {
        ref.invoke(this, $method_addEvent_1, new Object[] { event }, -7041802729623980474L);
      } else {
        RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
        try {
          ObjectOutput out = call.getOutputStream();
          out.writeObject(event);
        } catch (IOException e) {
          throw new MarshalException("error marshalling arguments", e);
        }
        ref.invoke(call);
        ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (FaultException e) {
      throw e;
    } catch (NmsStorageException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Declares only RemoteException, so any other checked exception the remote side raises arrives
   * wrapped in UnexpectedException.
   */
  public void clearAlert(Alert alert)
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        ref.invoke(this, $method_clearAlert_2, new Object[] { alert }, -1352342479544426934L);
      } else {
        RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
        try {
          ObjectOutput out = call.getOutputStream();
          out.writeObject(alert);
        } catch (IOException e) {
          throw new MarshalException("error marshalling arguments", e);
        }
        ref.invoke(call);
        ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Same one-argument void pattern as clearAlert, using opnum 3. A failed write of the Alert
   * raises MarshalException before invoke runs.
   */
  public void deleteAlert(Alert alert)
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        ref.invoke(this, $method_deleteAlert_3, new Object[] { alert }, 1089660939158123359L);
      } else {
        RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
        try {
          ObjectOutput out = call.getOutputStream();
          out.writeObject(alert);
        } catch (IOException e) {
          throw new MarshalException("error marshalling arguments", e);
        }
        ref.invoke(call);
        ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Returns the remote boolean. The single-call path gets a Boolean back from invoke and unwraps
   * it. The older path reads a raw boolean from the reply stream.
   */
  public boolean deregister(TrapObserver observer)
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        Object result = ref.invoke(this, $method_deregister_4, new Object[] { observer }, 757394101016173868L);
        
        // invoke returns primitives boxed, so the result is cast to Boolean and unwrapped.
        return ((Boolean)result).booleanValue();
      }
      // Reached only when useNewInvoke is false. The early return above takes the place of an
      // else.
      RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
      try {
        ObjectOutput out = call.getOutputStream();
        out.writeObject(observer);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }
      ref.invoke(call);
      try {
        ObjectInput in = call.getInputStream();
        return in.readBoolean();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        // done sits in finally because this path returns from inside the try; the connection is
        // released whether the read succeeds or throws.
        ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Same shape as deregister, but it takes an EventObserver and uses opnum 5.
   */
  public boolean deregisterForEvents(EventObserver observer)
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        Object result = ref.invoke(this, $method_deregisterForEvents_5, new Object[] { observer }, 6360273713264614392L);
        
        return ((Boolean)result).booleanValue();
      }
      RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);
      try {
        ObjectOutput out = call.getOutputStream();
        out.writeObject(observer);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }
      ref.invoke(call);
      try {
        ObjectInput in = call.getInputStream();
        return in.readBoolean();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Looks up one Alert by its String key. On the older path, readObject can also fail with
   * ClassNotFoundException when the reply's class cannot be resolved, and both read failures
   * become UnmarshalException.
   */
  public Alert getAlert(String key)
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        Object result = ref.invoke(this, $method_getAlert_6, new Object[] { key }, 6667751840263125280L);
        
        return (Alert)result;
      }
      RemoteCall call = ref.newCall(this, operations, 6, interfaceHash);
      try {
        ObjectOutput out = call.getOutputStream();
        out.writeObject(key);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }
      ref.invoke(call);
      try {
        ObjectInput in = call.getInputStream();
        // The cast runs on the deserialized object. A reply of another type raises
        // ClassCastException, which passes through as a RuntimeException.
        return (Alert)in.readObject();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * One Alert goes out and a Vector comes back. What the Alert selects is decided on the remote
   * side, not here.
   */
  public Vector getAlerts(Alert alert)
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        Object result = ref.invoke(this, $method_getAlerts_7, new Object[] { alert }, 8278840449703447852L);
        
        return (Vector)result;
      }
      RemoteCall call = ref.newCall(this, operations, 7, interfaceHash);
      try {
        ObjectOutput out = call.getOutputStream();
        out.writeObject(alert);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }
      ref.invoke(call);
      try {
        ObjectInput in = call.getInputStream();
        return (Vector)in.readObject();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Writes alert1 and then alert2, matching parameter order, with opnum 8.
   */
  public Vector getAlerts(Alert alert1, Alert alert2)
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        Object result = ref.invoke(this, $method_getAlerts_8, new Object[] { alert1, alert2 }, 8697271152471470001L);
        
        return (Vector)result;
      }
      RemoteCall call = ref.newCall(this, operations, 8, interfaceHash);
      try {
        ObjectOutput out = call.getOutputStream();
        out.writeObject(alert1);
        out.writeObject(alert2);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }
      ref.invoke(call);
      try {
        ObjectInput in = call.getInputStream();
        return (Vector)in.readObject();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Takes no arguments, so the single-call path passes null for the array and the older path never
   * opens the output stream. The int reply arrives boxed as Integer on one path and is read with
   * readInt on the other.
   */
  public int getCleanEventInterval() throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        Object result = ref.invoke(this, $method_getCleanEventInterval_9, null, -6477588188392043309L);
        
        return ((Integer)result).intValue();
      }
      RemoteCall call = ref.newCall(this, operations, 9, interfaceHash);
      ref.invoke(call);
      try {
        ObjectInput in = call.getInputStream();
        return in.readInt();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Same no-argument int pattern as getCleanEventInterval, using opnum 10.
   */
  public int getClearAlertsCount()
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        Object result = ref.invoke(this, $method_getClearAlertsCount_10, null, -3038362628209585897L);
        
        return ((Integer)result).intValue();
      }
      RemoteCall call = ref.newCall(this, operations, 10, interfaceHash);
      ref.invoke(call);
      try {
        ObjectInput in = call.getInputStream();
        return in.readInt();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Besides RemoteException, lets UserTransactionException and NmsStorageException through. Its
   * Method comes from CommonAPI.
   */
  public Vector getCompleteList()
    throws UserTransactionException, NmsStorageException, RemoteException
  {
    try
    {
      if (useNewInvoke) {
        Object result = ref.invoke(this, $method_getCompleteList_11, null, 7759144329937907649L);
        
        return (Vector)result;
      }
      RemoteCall call = ref.newCall(this, operations, 11, interfaceHash);
      ref.invoke(call);
      try {
        ObjectInput in = call.getInputStream();
        return (Vector)in.readObject();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (UserTransactionException e) {
      throw e;
    } catch (NmsStorageException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * No-argument int getter using opnum 12; the reply is unboxed or read with readInt depending on
   * the path.
   */
  public int getCriticalAlertsCount()
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        Object result = ref.invoke(this, $method_getCriticalAlertsCount_12, null, 2394795112139352253L);
        
        return ((Integer)result).intValue();
      }
      RemoteCall call = ref.newCall(this, operations, 12, interfaceHash);
      ref.invoke(call);
      try {
        ObjectInput in = call.getInputStream();
        return in.readInt();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Example: id 42 is boxed as Integer 42 for invoke, or written as four bytes with writeInt on
   * the older path. The Event reply is deserialized, and FaultException passes through unwrapped.
   */
  public Event getEventByID(int id)
    throws FaultException, RemoteException
  {
    try
    {
      if (useNewInvoke) {
        Object result = ref.invoke(this, $method_getEventByID_13, new Object[] { new Integer(id) }, 720417525098411830L);
        
        return (Event)result;
      }
      RemoteCall call = ref.newCall(this, operations, 13, interfaceHash);
      try {
        ObjectOutput out = call.getOutputStream();
        out.writeInt(id);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }
      ref.invoke(call);
      try {
        ObjectInput in = call.getInputStream();
        return (Event)in.readObject();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (FaultException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Returns a Properties object deserialized from the reply, using opnum 14. No argument is sent.
   */
  public Properties getEventModuleParams()
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        Object result = ref.invoke(this, $method_getEventModuleParams_14, null, -8771541829507236083L);
        
        return (Properties)result;
      }
      RemoteCall call = ref.newCall(this, operations, 14, interfaceHash);
      ref.invoke(call);
      try {
        ObjectInput in = call.getInputStream();
        return (Properties)in.readObject();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * No-argument int getter using opnum 15.
   */
  public int getEventQueueSize()
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        Object result = ref.invoke(this, $method_getEventQueueSize_15, null, -1128588376183213408L);
        
        return ((Integer)result).intValue();
      }
      RemoteCall call = ref.newCall(this, operations, 15, interfaceHash);
      ref.invoke(call);
      try {
        ObjectInput in = call.getInputStream();
        return in.readInt();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Among the no-argument int getters here, it is the only one that also lets NmsStorageException
   * through unwrapped.
   */
  public int getEventWindowSize()
    throws NmsStorageException, RemoteException
  {
    try
    {
      if (useNewInvoke) {
        Object result = ref.invoke(this, $method_getEventWindowSize_16, null, 1771468661008698887L);
        
        return ((Integer)result).intValue();
      }
      RemoteCall call = ref.newCall(this, operations, 16, interfaceHash);
      ref.invoke(call);
      try {
        ObjectInput in = call.getInputStream();
        return in.readInt();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (NmsStorageException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * One InputEvent goes out and a Vector comes back, using opnum 17. FaultException is rethrown as
   * itself.
   */
  public Vector getEvents(InputEvent event)
    throws FaultException, RemoteException
  {
    try
    {
      if (useNewInvoke) {
        Object result = ref.invoke(this, $method_getEvents_17, new Object[] { event }, -6957731002652767616L);
        
        return (Vector)result;
      }
      RemoteCall call = ref.newCall(this, operations, 17, interfaceHash);
      try {
        ObjectOutput out = call.getOutputStream();
        out.writeObject(event);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }
      ref.invoke(call);
      try {
        ObjectInput in = call.getInputStream();
        return (Vector)in.readObject();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (FaultException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * The long is boxed as Long for invoke. On the older path it is written with writeLong after the
   * event, matching parameter order, and uses opnum 18.
   */
  public Vector getEvents(InputEvent event, long time)
    throws FaultException, RemoteException
  {
    try
    {
      if (useNewInvoke) {
        Object result = ref.invoke(this, $method_getEvents_18, new Object[] { event, new Long(time) }, -3261042839970591539L);
        
        return (Vector)result;
      }
      RemoteCall call = ref.newCall(this, operations, 18, interfaceHash);
      try {
        ObjectOutput out = call.getOutputStream();
        out.writeObject(event);
        out.writeLong(time);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }
      ref.invoke(call);
      try {
        ObjectInput in = call.getInputStream();
        return (Vector)in.readObject();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (FaultException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Writes event1 and then event2 and reads back a Vector, using opnum 19.
   */
  public Vector getEvents(InputEvent event1, InputEvent event2)
    throws FaultException, RemoteException
  {
    try
    {
      if (useNewInvoke) {
        Object result = ref.invoke(this, $method_getEvents_19, new Object[] { event1, event2 }, 7527134856174412774L);
        
        return (Vector)result;
      }
      RemoteCall call = ref.newCall(this, operations, 19, interfaceHash);
      try {
        ObjectOutput out = call.getOutputStream();
        out.writeObject(event1);
        out.writeObject(event2);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }
      ref.invoke(call);
      try {
        ObjectInput in = call.getInputStream();
        return (Vector)in.readObject();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (FaultException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * No-argument int getter using opnum 20.
   */
  public int getMajorAlertsCount()
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        Object result = ref.invoke(this, $method_getMajorAlertsCount_20, null, -5516813658996738019L);
        
        return ((Integer)result).intValue();
      }
      RemoteCall call = ref.newCall(this, operations, 20, interfaceHash);
      ref.invoke(call);
      try {
        ObjectInput in = call.getInputStream();
        return in.readInt();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * No-argument int getter using opnum 21. The value is whatever the remote side computes; nothing
   * is derived locally.
   */
  public int getMaxSeverityofAlerts()
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        Object result = ref.invoke(this, $method_getMaxSeverityofAlerts_21, null, -7213728732938134814L);
        
        return ((Integer)result).intValue();
      }
      RemoteCall call = ref.newCall(this, operations, 21, interfaceHash);
      ref.invoke(call);
      try {
        ObjectInput in = call.getInputStream();
        return in.readInt();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * No-argument int getter using opnum 22.
   */
  public int getMinorAlertsCount()
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        Object result = ref.invoke(this, $method_getMinorAlertsCount_22, null, -7012481241428415855L);
        
        return ((Integer)result).intValue();
      }
      RemoteCall call = ref.newCall(this, operations, 22, interfaceHash);
      ref.invoke(call);
      try {
        ObjectInput in = call.getInputStream();
        return in.readInt();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Its Method comes from CommonAPI. UserTransactionException and NmsStorageException pass through
   * unwrapped, and the Properties argument is sent with writeObject.
   */
  public Vector getObjectNamesWithProps(Properties properties)
    throws UserTransactionException, NmsStorageException, RemoteException
  {
    try
    {
      if (useNewInvoke) {
        Object result = ref.invoke(this, $method_getObjectNamesWithProps_23, new Object[] { properties }, 5605228135763525714L);
        
        return (Vector)result;
      }
      RemoteCall call = ref.newCall(this, operations, 23, interfaceHash);
      try {
        ObjectOutput out = call.getOutputStream();
        out.writeObject(properties);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }
      ref.invoke(call);
      try {
        ObjectInput in = call.getInputStream();
        return (Vector)in.readObject();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (UserTransactionException e) {
      throw e;
    } catch (NmsStorageException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Writes the name and then the properties, matching parameter order, and reads a Vector, using
   * opnum 24.
   */
  public Vector getObjects(String name, Properties properties)
    throws FaultException, RemoteException
  {
    try
    {
      if (useNewInvoke) {
        Object result = ref.invoke(this, $method_getObjects_24, new Object[] { name, properties }, 1132154532947967392L);
        
        return (Vector)result;
      }
      RemoteCall call = ref.newCall(this, operations, 24, interfaceHash);
      try {
        ObjectOutput out = call.getOutputStream();
        out.writeObject(name);
        out.writeObject(properties);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }
      ref.invoke(call);
      try {
        ObjectInput in = call.getInputStream();
        return (Vector)in.readObject();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (FaultException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Sends a String name and returns the deserialized Properties, using opnum 25. Its Method comes
   * from CommonAPI.
   */
  public Properties getPropertiesOfObject(String name)
    throws UserTransactionException, NmsStorageException, RemoteException
  {
    try
    {
      if (useNewInvoke) {
        Object result = ref.invoke(this, $method_getPropertiesOfObject_25, new Object[] { name }, -3623265860312733156L);
        
        return (Properties)result;
      }
      RemoteCall call = ref.newCall(this, operations, 25, interfaceHash);
      try {
        ObjectOutput out = call.getOutputStream();
        out.writeObject(name);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }
      ref.invoke(call);
      try {
        ObjectInput in = call.getInputStream();
        return (Properties)in.readObject();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (UserTransactionException e) {
      throw e;
    } catch (NmsStorageException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * No-argument int getter using opnum 26.
   */
  public int getTotalEventCount()
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        Object result = ref.invoke(this, $method_getTotalEventCount_26, null, 5865807923897451928L);
        
        return ((Integer)result).intValue();
      }
      RemoteCall call = ref.newCall(this, operations, 26, interfaceHash);
      ref.invoke(call);
      try {
        ObjectInput in = call.getInputStream();
        return in.readInt();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Returns an int array. Because arrays are objects, the older path reads it with readObject and
   * a cast instead of a primitive read, and must therefore also handle ClassNotFoundException.
   */
  public int[] getTrapPort()
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        Object result = ref.invoke(this, $method_getTrapPort_27, null, 1593513327134129233L);
        
        return (int[])result;
      }
      RemoteCall call = ref.newCall(this, operations, 27, interfaceHash);
      ref.invoke(call);
      try {
        ObjectInput in = call.getInputStream();
        return (int[])in.readObject();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * No-argument int getter using opnum 28.
   */
  public int getWarningAlertsCount()
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        Object result = ref.invoke(this, $method_getWarningAlertsCount_28, null, -8480383534898007738L);
        
        return ((Integer)result).intValue();
      }
      RemoteCall call = ref.newCall(this, operations, 28, interfaceHash);
      ref.invoke(call);
      try {
        ObjectInput in = call.getInputStream();
        return in.readInt();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * No-argument boolean getter using opnum 29. The reply is unwrapped from a Boolean or read with
   * readBoolean, depending on the path.
   */
  public boolean is_inQ_SizeBeyondLimit()
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        Object result = ref.invoke(this, $method_is_inQ_SizeBeyondLimit_29, null, -381547453263970984L);
        
        return ((Boolean)result).booleanValue();
      }
      RemoteCall call = ref.newCall(this, operations, 29, interfaceHash);
      ref.invoke(call);
      try {
        ObjectInput in = call.getInputStream();
        return in.readBoolean();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Void call that writes the Alert and then the user String, using opnum 30.
   */
  public void pickUpAlert(Alert alert, String user)
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        ref.invoke(this, $method_pickUpAlert_30, new Object[] { alert, user }, 7529610724329402359L);
      } else {
        RemoteCall call = ref.newCall(this, operations, 30, interfaceHash);
        try {
          ObjectOutput out = call.getOutputStream();
          out.writeObject(alert);
          out.writeObject(user);
        } catch (IOException e) {
          throw new MarshalException("error marshalling arguments", e);
        }
        ref.invoke(call);
        ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * No arguments and no result, so the older path is just newCall, invoke and done. It is the only
   * void method here that lets UserTransactionException through.
   */
  public void purgeEventDB()
    throws UserTransactionException, NmsStorageException, RemoteException
  {
    try
    {
      if (useNewInvoke) {
        ref.invoke(this, $method_purgeEventDB_31, null, 8875078744971113036L);
      } else {
        RemoteCall call = ref.newCall(this, operations, 31, interfaceHash);
        ref.invoke(call);
        ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (UserTransactionException e) {
      throw e;
    } catch (NmsStorageException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * If the observer is an exported remote object, RMI serialization sends its stub rather than a
   * copy. The boolean reply follows the same path as deregister, using opnum 32.
   */
  public boolean register(TrapObserver observer)
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        Object result = ref.invoke(this, $method_register_32, new Object[] { observer }, 2820565750031140226L);
        
        return ((Boolean)result).booleanValue();
      }
      RemoteCall call = ref.newCall(this, operations, 32, interfaceHash);
      try {
        ObjectOutput out = call.getOutputStream();
        out.writeObject(observer);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }
      ref.invoke(call);
      try {
        ObjectInput in = call.getInputStream();
        return in.readBoolean();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Same as register but for an EventObserver, using opnum 33.
   */
  public boolean registerForEvents(EventObserver observer)
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        Object result = ref.invoke(this, $method_registerForEvents_33, new Object[] { observer }, 7998403333959582790L);
        
        return ((Boolean)result).booleanValue();
      }
      RemoteCall call = ref.newCall(this, operations, 33, interfaceHash);
      try {
        ObjectOutput out = call.getOutputStream();
        out.writeObject(observer);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }
      ref.invoke(call);
      try {
        ObjectInput in = call.getInputStream();
        return in.readBoolean();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * No arguments and no result, using opnum 34. Only RemoteException is declared, so other checked
   * failures arrive wrapped.
   */
  public void saveAlertState()
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        ref.invoke(this, $method_saveAlertState_34, null, -3729390232315810951L);
      } else {
        RemoteCall call = ref.newCall(this, operations, 34, interfaceHash);
        ref.invoke(call);
        ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * No arguments and no result, using opnum 35.
   */
  public void saveEventState()
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        ref.invoke(this, $method_saveEventState_35, null, 5499371165693061793L);
      } else {
        RemoteCall call = ref.newCall(this, operations, 35, interfaceHash);
        ref.invoke(call);
        ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * The only method here that declares SQLException, which is rethrown as itself. The argument
   * goes out as a Boolean or through writeBoolean, and the reply comes back the same way, using
   * opnum 36.
   */
  public boolean setAutoCommit(boolean autoCommit)
    throws RemoteException, SQLException
  {
    try
    {
      if (useNewInvoke) {
        Object result = ref.invoke(this, $method_setAutoCommit_36, new Object[] { new Boolean(autoCommit) }, -1820935680520765769L);
        
        return ((Boolean)result).booleanValue();
      }
      RemoteCall call = ref.newCall(this, operations, 36, interfaceHash);
      try {
        ObjectOutput out = call.getOutputStream();
        out.writeBoolean(autoCommit);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }
      ref.invoke(call);
      try {
        ObjectInput in = call.getInputStream();
        return in.readBoolean();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (SQLException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * The int is boxed as Integer or written with writeInt, using opnum 37. FaultException passes
   * through.
   */
  public void setCleanEventInterval(int interval)
    throws FaultException, RemoteException
  {
    try
    {
      if (useNewInvoke) {
        ref.invoke(this, $method_setCleanEventInterval_37, new Object[] { new Integer(interval) }, -5241091706165407767L);
      } else {
        RemoteCall call = ref.newCall(this, operations, 37, interfaceHash);
        try {
          ObjectOutput out = call.getOutputStream();
          out.writeInt(interval);
        } catch (IOException e) {
          throw new MarshalException("error marshalling arguments", e);
        }
        ref.invoke(call);
        ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (FaultException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Sends the Properties with opnum 38. InvalidParameterException raised remotely reaches the
   * caller unwrapped.
   */
  public void setEventModuleParams(Properties properties)
    throws InvalidParameterException, RemoteException
  {
    try
    {
      if (useNewInvoke) {
        ref.invoke(this, $method_setEventModuleParams_38, new Object[] { properties }, 6214498641704548087L);
      } else {
        RemoteCall call = ref.newCall(this, operations, 38, interfaceHash);
        try {
          ObjectOutput out = call.getOutputStream();
          out.writeObject(properties);
        } catch (IOException e) {
          throw new MarshalException("error marshalling arguments", e);
        }
        ref.invoke(call);
        ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (InvalidParameterException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * The EventObserver callback, using opnum 39 and the Method looked up on EventObserver.
   */
  public void update(Event event)
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        ref.invoke(this, $method_update_39, new Object[] { event }, -5672171538891138496L);
      } else {
        RemoteCall call = ref.newCall(this, operations, 39, interfaceHash);
        try {
          ObjectOutput out = call.getOutputStream();
          out.writeObject(event);
        } catch (IOException e) {
          throw new MarshalException("error marshalling arguments", e);
        }
        ref.invoke(call);
        ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Sends the events one by one through the remote update(Event).
   */
  public void update(java.util.Vector events)
    throws RemoteException
  {
    // A null Vector sends nothing. The size is read again on each pass, and each element is its
    // own remote call. If a call fails, the exception leaves the loop after the earlier elements
    // were delivered; with three events and the second call failing, only the first reaches the
    // remote side. An element that is not an Event stops the loop with ClassCastException.
    for (int i = 0; events != null && i < events.size(); i++) {
      update((Event) events.elementAt(i));
    }
  }

  /**
   * The TrapObserver callback. It sends the SnmpPDU with opnum 40 and the Method looked up on
   * TrapObserver.
   */
  public void update(SnmpPDU pdu)
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        ref.invoke(this, $method_update_40, new Object[] { pdu }, 4619259670547555845L);
      } else {
        RemoteCall call = ref.newCall(this, operations, 40, interfaceHash);
        try {
          ObjectOutput out = call.getOutputStream();
          out.writeObject(pdu);
        } catch (IOException e) {
          throw new MarshalException("error marshalling arguments", e);
        }
        ref.invoke(call);
        ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Last entry in the operations table, opnum 41. It writes the Alert and then the notes String,
   * matching parameter order.
   */
  public void updateNotes(Alert alert, String notes)
    throws RemoteException
  {
    try
    {
      if (useNewInvoke) {
        ref.invoke(this, $method_updateNotes_41, new Object[] { alert, notes }, -8537633492631029560L);
      } else {
        RemoteCall call = ref.newCall(this, operations, 41, interfaceHash);
        try {
          ObjectOutput out = call.getOutputStream();
          out.writeObject(alert);
          out.writeObject(notes);
        } catch (IOException e) {
          throw new MarshalException("error marshalling arguments", e);
        }
        ref.invoke(call);
        ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
}
