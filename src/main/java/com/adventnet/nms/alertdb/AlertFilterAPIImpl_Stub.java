/*
 * Client-side RMI stub for AlertFilterAPI, in which each of the nine interface methods sends its
 * arguments to the remote object behind ref and returns the decoded result. A static initializer
 * picks one of two call protocols once, when the class loads. If RemoteRef offers the reflective
 * invoke and every interface Method resolves, useNewInvoke is true and each call passes a cached
 * Method plus an Object[] of boxed arguments. Otherwise each call opens a RemoteCall by its index
 * into operations, streams the arguments and reads the result by hand. Both paths share one
 * exception funnel, so the only checked exceptions that reach callers are RemoteException, the
 * method's declared exceptions, or UnexpectedException.
 */
package com.adventnet.nms.alertdb;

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
import java.rmi.server.RemoteStub;

public final class AlertFilterAPIImpl_Stub extends RemoteStub implements AlertFilterAPI, Remote {
  /**
   * Leaves ref unset; RemoteObject's readObject fills it in when a serialized stub is received.
   */
  public AlertFilterAPIImpl_Stub() {
    super();
  }

  /**
   * Binds the stub to the given remote reference, through which every method below makes its call.
   */
  public AlertFilterAPIImpl_Stub(java.rmi.server.RemoteRef ref) {
    super(ref);
  }

  /**
   * Removes the named actions from one filter on the server and returns the server's boolean
   * answer.
   */
  public boolean deleteFilterActions(java.lang.String filterName, java.lang.String[] actionNames) throws com.adventnet.nms.fault.FaultException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
    // The try spans both protocols, so the catches that follow rethrow runtime exceptions,
    // RemoteException and the declared checked exceptions unchanged, and wrap any other checked
    // exception (reflective invoke declares plain Exception) in UnexpectedException.
    try {
      if (useNewInvoke) {
        Object[] objects = new Object[] {filterName, actionNames};
        // The long argument is the method hash that RemoteRef.invoke uses to pick
        // deleteFilterActions on the server, so it must stay paired with this Method; the boolean
        // reply arrives boxed as a Boolean.
        java.lang.Object objectReturn = ref.invoke(this, deleteFilterActionsMethod, objects, 2385160678460269068L);
        return ((java.lang.Boolean)objectReturn).booleanValue();
      }
      else {
        // Old protocol: 0 is this method's position in operations, and interfaceHash lets both
        // ends check they agree on the interface; reordering operations would route calls to the
        // wrong server method.
        RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
        try {
          ObjectOutput objectOutput = call.getOutputStream();
          // Arguments are written in declaration order and read back in that order, so swapping
          // these two writes would corrupt the call.
          objectOutput.writeObject(filterName);
          objectOutput.writeObject(actionNames);
        }
        catch (IOException ioException) {
          // Write failures become MarshalException, a RemoteException subtype, so the caller's
          // RemoteException handling covers them.
          throw new MarshalException("error marshalling arguments", ioException);
        }
        // Sends the call and waits for the reply; an exception raised by the remote method is
        // rethrown here and passes through the catch chain.
        ref.invoke(call);
        boolean flag;
        try {
          ObjectInput objectInput = call.getInputStream();
          flag = objectInput.readBoolean();
        }
        catch (IOException ioException) {
          throw new UnmarshalException("error unmarshalling return", ioException);
        }
        finally {
          // Runs after both a successful read and a failed one, so the resources held by the call
          // are always released.
          ref.done(call);
        }
        return flag;
      }
    }
    catch (RuntimeException runtimeException) { throw runtimeException; }
    catch (RemoteException remoteException) { throw remoteException; }
    catch (com.adventnet.nms.fault.FaultException faultException) { throw faultException; }
    catch (com.adventnet.nms.store.NmsStorageException nmsStorageException) { throw nmsStorageException; }
    catch (Exception exception) { throw new UnexpectedException("undeclared checked exception", exception); }
  }

  /**
   * Deletes the named filters remotely; opnum 1, with the whole name array written as a single
   * object.
   */
  public boolean deleteFilters(java.lang.String[] filterNames) throws com.adventnet.nms.fault.FaultException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        Object[] objects = new Object[] {filterNames};
        java.lang.Object objectReturn = ref.invoke(this, deleteFiltersMethod, objects, 5261108075326224623L);
        // A null name array is still sent as one argument; how it is handled is up to the server.
        return ((java.lang.Boolean)objectReturn).booleanValue();
      }
      else {
        RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
        try {
          ObjectOutput objectOutput = call.getOutputStream();
          objectOutput.writeObject(filterNames);
        }
        catch (IOException ioException) {
          throw new MarshalException("error marshalling arguments", ioException);
        }
        ref.invoke(call);
        boolean flag;
        try {
          ObjectInput objectInput = call.getInputStream();
          flag = objectInput.readBoolean();
        }
        catch (IOException ioException) {
          throw new UnmarshalException("error unmarshalling return", ioException);
        }
        finally {
          ref.done(call);
        }
        return flag;
      }
    }
    catch (RuntimeException runtimeException) { throw runtimeException; }
    catch (RemoteException remoteException) { throw remoteException; }
    catch (com.adventnet.nms.fault.FaultException faultException) { throw faultException; }
    catch (com.adventnet.nms.store.NmsStorageException nmsStorageException) { throw nmsStorageException; }
    catch (Exception exception) { throw new UnexpectedException("undeclared checked exception", exception); }
  }

  /**
   * Has no return value, so the old path calls done straight after invoke, with no reply to read.
   */
  public void enableFilters(java.lang.String[] filterNames, boolean enable) throws com.adventnet.nms.fault.FaultException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        // The primitive flag is boxed because the reflective invoke accepts only objects.
        Object[] objects = new Object[] {filterNames, new Boolean(enable)};
        ref.invoke(this, enableFiltersMethod, objects, 8499157939142304961L);
      }
      else {
        RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
        try {
          ObjectOutput objectOutput = call.getOutputStream();
          objectOutput.writeObject(filterNames);
          // The old protocol writes the flag as a primitive boolean rather than as an object.
          objectOutput.writeBoolean(enable);
        }
        catch (IOException ioException) {
          throw new MarshalException("error marshalling arguments", ioException);
        }
        ref.invoke(call);
        ref.done(call);
      }
    }
    catch (RuntimeException runtimeException) { throw runtimeException; }
    catch (RemoteException remoteException) { throw remoteException; }
    catch (com.adventnet.nms.fault.FaultException faultException) { throw faultException; }
    catch (com.adventnet.nms.store.NmsStorageException nmsStorageException) { throw nmsStorageException; }
    catch (Exception exception) { throw new UnexpectedException("undeclared checked exception", exception); }
  }

  /**
   * Takes no arguments: the new path passes a null argument array, and the old path writes nothing
   * before invoking. Only RemoteException is declared, so no application exception passes through
   * its catch chain.
   */
  public com.adventnet.nms.server.FilterObject[] getCompleteList() throws java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        Object[] objects = null;
        java.lang.Object objectReturn = ref.invoke(this, getCompleteListMethod, objects, 1065985892297048059L);
        return ((com.adventnet.nms.server.FilterObject[])objectReturn);
      }
      else {
        // Index 3, and no output stream is opened because there is nothing to marshal.
        RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
        ref.invoke(call);
        com.adventnet.nms.server.FilterObject[] ret;
        try {
          ObjectInput objectInput = call.getInputStream();
          // readObject can fail with ClassNotFoundException if FilterObject is not loadable in
          // this JVM; both kinds of read failure become UnmarshalException.
          ret = (com.adventnet.nms.server.FilterObject[])objectInput.readObject();
        }
        catch (IOException ioException) {
          throw new UnmarshalException("error unmarshalling return", ioException);
        }
        catch (ClassNotFoundException classNotFoundException) {
          throw new UnmarshalException("error unmarshalling return", classNotFoundException);
        }
        finally {
          ref.done(call);
        }
        return ret;
      }
    }
    catch (RuntimeException runtimeException) { throw runtimeException; }
    catch (RemoteException remoteException) { throw remoteException; }
    catch (Exception exception) { throw new UnexpectedException("undeclared checked exception", exception); }
  }

  /**
   * Fetches filters by name; opnum 4, declaring FaultException but not NmsStorageException.
   */
  public com.adventnet.nms.server.FilterObject[] getFilters(java.lang.String[] filterNames) throws com.adventnet.nms.fault.FaultException, java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        Object[] objects = new Object[] {filterNames};
        java.lang.Object objectReturn = ref.invoke(this, getFiltersMethod, objects, -8652781864968134656L);
        // The reply is cast straight to FilterObject[]; a null reply stays null.
        return ((com.adventnet.nms.server.FilterObject[])objectReturn);
      }
      else {
        RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
        try {
          ObjectOutput objectOutput = call.getOutputStream();
          objectOutput.writeObject(filterNames);
        }
        catch (IOException ioException) {
          throw new MarshalException("error marshalling arguments", ioException);
        }
        ref.invoke(call);
        com.adventnet.nms.server.FilterObject[] ret;
        try {
          ObjectInput objectInput = call.getInputStream();
          ret = (com.adventnet.nms.server.FilterObject[])objectInput.readObject();
        }
        catch (IOException ioException) {
          throw new UnmarshalException("error unmarshalling return", ioException);
        }
        catch (ClassNotFoundException classNotFoundException) {
          throw new UnmarshalException("error unmarshalling return", classNotFoundException);
        }
        finally {
          ref.done(call);
        }
        return ret;
      }
    }
    catch (RuntimeException runtimeException) { throw runtimeException; }
    catch (RemoteException remoteException) { throw remoteException; }
    catch (com.adventnet.nms.fault.FaultException faultException) { throw faultException; }
    catch (Exception exception) { throw new UnexpectedException("undeclared checked exception", exception); }
  }

  /**
   * Same shape as getFilters, with a single String argument and opnum 5.
   */
  public com.adventnet.nms.server.FilterObject[] getFiltersFromFile(java.lang.String fileName) throws com.adventnet.nms.fault.FaultException, java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        Object[] objects = new Object[] {fileName};
        java.lang.Object objectReturn = ref.invoke(this, getFiltersFromFileMethod, objects, 3442142686821296107L);
        return ((com.adventnet.nms.server.FilterObject[])objectReturn);
      }
      else {
        RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);
        try {
          ObjectOutput objectOutput = call.getOutputStream();
          objectOutput.writeObject(fileName);
        }
        catch (IOException ioException) {
          throw new MarshalException("error marshalling arguments", ioException);
        }
        ref.invoke(call);
        com.adventnet.nms.server.FilterObject[] ret;
        try {
          ObjectInput objectInput = call.getInputStream();
          ret = (com.adventnet.nms.server.FilterObject[])objectInput.readObject();
        }
        catch (IOException ioException) {
          throw new UnmarshalException("error unmarshalling return", ioException);
        }
        catch (ClassNotFoundException classNotFoundException) {
          throw new UnmarshalException("error unmarshalling return", classNotFoundException);
        }
        finally {
          ref.done(call);
        }
        return ret;
      }
    }
    catch (RuntimeException runtimeException) { throw runtimeException; }
    catch (RemoteException remoteException) { throw remoteException; }
    catch (com.adventnet.nms.fault.FaultException faultException) { throw faultException; }
    catch (Exception exception) { throw new UnexpectedException("undeclared checked exception", exception); }
  }

  /**
   * Opnum 6; the filter array is written before the file name, matching the parameter order.
   */
  public boolean saveFiltersToFile(com.adventnet.nms.server.FilterObject[] filters, java.lang.String fileName) throws com.adventnet.nms.fault.FaultException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        Object[] objects = new Object[] {filters, fileName};
        java.lang.Object objectReturn = ref.invoke(this, saveFiltersToFileMethod, objects, 8357099646547656026L);
        return ((java.lang.Boolean)objectReturn).booleanValue();
      }
      else {
        RemoteCall call = ref.newCall(this, operations, 6, interfaceHash);
        try {
          ObjectOutput objectOutput = call.getOutputStream();
          objectOutput.writeObject(filters);
          objectOutput.writeObject(fileName);
        }
        catch (IOException ioException) {
          throw new MarshalException("error marshalling arguments", ioException);
        }
        ref.invoke(call);
        boolean flag;
        try {
          ObjectInput objectInput = call.getInputStream();
          flag = objectInput.readBoolean();
        }
        catch (IOException ioException) {
          throw new UnmarshalException("error unmarshalling return", ioException);
        }
        finally {
          ref.done(call);
        }
        return flag;
      }
    }
    catch (RuntimeException runtimeException) { throw runtimeException; }
    catch (RemoteException remoteException) { throw remoteException; }
    catch (com.adventnet.nms.fault.FaultException faultException) { throw faultException; }
    catch (com.adventnet.nms.store.NmsStorageException nmsStorageException) { throw nmsStorageException; }
    catch (Exception exception) { throw new UnexpectedException("undeclared checked exception", exception); }
  }

  /**
   * Opnum 7 with three arguments: the name, the action array, and then the clear flag as a
   * primitive boolean.
   */
  public boolean setFilterActions(java.lang.String filterName, com.adventnet.nms.eventdb.FilterAction[] actions, boolean clear) throws com.adventnet.nms.fault.FaultException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        // The clear flag is boxed into the argument array, as in enableFilters.
        Object[] objects = new Object[] {filterName, actions, new Boolean(clear)};
        java.lang.Object objectReturn = ref.invoke(this, setFilterActionsMethod, objects, -8915607807840519498L);
        return ((java.lang.Boolean)objectReturn).booleanValue();
      }
      else {
        RemoteCall call = ref.newCall(this, operations, 7, interfaceHash);
        try {
          ObjectOutput objectOutput = call.getOutputStream();
          objectOutput.writeObject(filterName);
          objectOutput.writeObject(actions);
          objectOutput.writeBoolean(clear);
        }
        catch (IOException ioException) {
          throw new MarshalException("error marshalling arguments", ioException);
        }
        ref.invoke(call);
        boolean flag;
        try {
          ObjectInput objectInput = call.getInputStream();
          flag = objectInput.readBoolean();
        }
        catch (IOException ioException) {
          throw new UnmarshalException("error unmarshalling return", ioException);
        }
        finally {
          ref.done(call);
        }
        return flag;
      }
    }
    catch (RuntimeException runtimeException) { throw runtimeException; }
    catch (RemoteException remoteException) { throw remoteException; }
    catch (com.adventnet.nms.fault.FaultException faultException) { throw faultException; }
    catch (com.adventnet.nms.store.NmsStorageException nmsStorageException) { throw nmsStorageException; }
    catch (Exception exception) { throw new UnexpectedException("undeclared checked exception", exception); }
  }

  /**
   * Opnum 8, the last entry of operations.
   */
  public boolean setFilters(com.adventnet.nms.server.FilterObject[] filters) throws com.adventnet.nms.fault.FaultException, com.adventnet.nms.store.NmsStorageException, java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        Object[] objects = new Object[] {filters};
        java.lang.Object objectReturn = ref.invoke(this, setFiltersMethod, objects, 1290805254211994400L);
        return ((java.lang.Boolean)objectReturn).booleanValue();
      }
      else {
        RemoteCall call = ref.newCall(this, operations, 8, interfaceHash);
        try {
          ObjectOutput objectOutput = call.getOutputStream();
          objectOutput.writeObject(filters);
        }
        catch (IOException ioException) {
          throw new MarshalException("error marshalling arguments", ioException);
        }
        ref.invoke(call);
        boolean flag;
        try {
          ObjectInput objectInput = call.getInputStream();
          flag = objectInput.readBoolean();
        }
        catch (IOException ioException) {
          throw new UnmarshalException("error unmarshalling return", ioException);
        }
        finally {
          ref.done(call);
        }
        return flag;
      }
    }
    catch (RuntimeException runtimeException) { throw runtimeException; }
    catch (RemoteException remoteException) { throw remoteException; }
    catch (com.adventnet.nms.fault.FaultException faultException) { throw faultException; }
    catch (com.adventnet.nms.store.NmsStorageException nmsStorageException) { throw nmsStorageException; }
    catch (Exception exception) { throw new UnexpectedException("undeclared checked exception", exception); }
  }

  //--------------------------------------------------------------------------
  // section: Use getMethod to set up method info and protocol of use
  //--------------------------------------------------------------------------

  // stub protocol version
  private static boolean useNewInvoke;

  // cached method objects and class objects
  private static Method deleteFilterActionsMethod;
  /**
   * Each Method field is filled only when the reflective protocol is available and is read only on
   * that path.
   */
  private static Method deleteFiltersMethod;
  private static Method enableFiltersMethod;
  private static Method getCompleteListMethod;
  private static Method getFiltersMethod;
  private static Method getFiltersFromFileMethod;
  private static Method saveFiltersToFileMethod;
  private static Method setFilterActionsMethod;
  private static Method setFiltersMethod;
  /**
   * Class handles resolved in the static block to build the getMethod parameter lists.
   */
  private static Class remoteRefClass;
  private static Class remoteClass;
  private static Class methodClass;
  private static Class objectArrayClass;
  /**
   * Every Method here is looked up on CommonFilterAPI except enableFilters, which is looked up on
   * AlertFilterAPI.
   */
  private static Class commonFilterApiClass;
  private static Class stringClass;
  private static Class stringArrayClass;
  private static Class alertFilterApiClass;
  private static Class filterObjectArrayClass;
  private static Class filterActionArrayClass;

  static {
    // The catch handles only NoSuchMethodException, so any other failure in this block stops the
    // class from loading.
    try {
      remoteRefClass = (remoteRefClass != null)?remoteRefClass:classForName("java.rmi.server.RemoteRef");
      remoteClass = (remoteClass != null)?remoteClass:classForName("java.rmi.Remote");
      methodClass = (methodClass != null)?methodClass:classForName("java.lang.reflect.Method");
      objectArrayClass = (objectArrayClass != null)?objectArrayClass:classForName("[Ljava.lang.Object;");
      // need to get java.lang.reflect.Method objects if remoteRef has invoke(Remote, Method, Object[], long)
      remoteRefClass.getMethod("invoke", new Class[] { remoteClass, methodClass, objectArrayClass, long.class });
      // Reached only if the reflective invoke exists. It is set before the interface lookups, so a
      // NoSuchMethodException from any of them still turns it back to false in the catch.
      useNewInvoke = true;
      commonFilterApiClass = (commonFilterApiClass != null)?commonFilterApiClass:classForName("com.adventnet.nms.server.CommonFilterAPI"); 
      stringClass = (stringClass != null) ? stringClass : classForName("java.lang.String");
      stringArrayClass = (stringArrayClass != null) ? stringArrayClass :classForName("[Ljava.lang.String;");
      // getMethod needs the exact parameter types; any mismatch throws NoSuchMethodException and
      // moves the stub to the old protocol.
      deleteFilterActionsMethod = commonFilterApiClass.getMethod("deleteFilterActions", new Class[] { stringClass, stringArrayClass });
      deleteFiltersMethod = commonFilterApiClass.getMethod("deleteFilters", new Class[] { stringArrayClass });
      alertFilterApiClass = (alertFilterApiClass != null)?alertFilterApiClass:classForName("com.adventnet.nms.alertdb.AlertFilterAPI");
      enableFiltersMethod = alertFilterApiClass.getMethod("enableFilters", new Class[] { stringArrayClass, boolean.class });
      getCompleteListMethod = commonFilterApiClass.getMethod("getCompleteList", new Class[0]);
      getFiltersMethod = commonFilterApiClass.getMethod("getFilters", new Class[] { stringArrayClass });
      getFiltersFromFileMethod = commonFilterApiClass.getMethod("getFiltersFromFile", new Class[] { stringClass });
      filterObjectArrayClass = (filterObjectArrayClass != null)?filterObjectArrayClass:classForName("[Lcom.adventnet.nms.server.FilterObject;");
      saveFiltersToFileMethod = commonFilterApiClass.getMethod("saveFiltersToFile", new Class[] { filterObjectArrayClass, stringClass });
      filterActionArrayClass = (filterActionArrayClass != null)?filterActionArrayClass:classForName("[Lcom.adventnet.nms.eventdb.FilterAction;");
      setFilterActionsMethod = commonFilterApiClass.getMethod("setFilterActions", new Class[] { stringClass, filterActionArrayClass, boolean.class });
      setFiltersMethod = commonFilterApiClass.getMethod("setFilters", new Class[] { filterObjectArrayClass });
    }
    catch (NoSuchMethodException e) {
      // Old protocol: the Method fields may be null or partly filled, which does no harm because
      // only the reflective path reads them.
      useNewInvoke = false;
    }
  }

  /**
   * Converts a missing class into NoClassDefFoundError, an Error that the static block's catch
   * does not handle, so the stub fails to initialize instead of falling back.
   */
  static Class classForName(String name) {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e) {
      throw new java.lang.NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Stubs travel as serialized objects, so the writing and reading JVMs must agree on this value.
   */
  private static final long serialVersionUID = 2;

  /**
   * Signatures listed in the order the old protocol indexes them: the opnum passed to newCall is
   * the position here, from 0 for deleteFilterActions to 8 for setFilters, so reordering breaks
   * that mapping.
   */
  private static final Operation[] operations = {
    new Operation("boolean deleteFilterActions(java.lang.String, java.lang.String[])"),
    new Operation("boolean deleteFilters(java.lang.String[])"),
    new Operation("void enableFilters(java.lang.String[], boolean)"),
    new Operation("com.adventnet.nms.server.FilterObject getCompleteList()[]"),
    new Operation("com.adventnet.nms.server.FilterObject getFilters(java.lang.String[])[]"),
    new Operation("com.adventnet.nms.server.FilterObject getFiltersFromFile(java.lang.String)[]"),
    new Operation("boolean saveFiltersToFile(com.adventnet.nms.server.FilterObject[], java.lang.String)"),
    new Operation("boolean setFilterActions(java.lang.String, com.adventnet.nms.eventdb.FilterAction[], boolean)"),
    new Operation("boolean setFilters(com.adventnet.nms.server.FilterObject[])")
  };

  /**
   * Sent with every old-protocol call so the server can reject a stub built for a different
   * interface definition.
   */
  private static final long interfaceHash = 2054618227237415647L;

}
