/*
 * Acts as the client-side proxy for UserStorageAPI: each method forwards its call through ref to
 * the remote object and returns the decoded result. The static block picks one calling path,
 * shared by every instance. On one path the stub passes a Method and a per-method hash to
 * RemoteRef.invoke. On the other it opens a RemoteCall with an operation index and interfaceHash,
 * writes the arguments, invokes, reads the result and then calls done. Runtime and declared
 * exceptions are rethrown as they are, and any other checked exception is wrapped in
 * UnexpectedException. Operation order, argument order and hash values must all agree with the
 * skeleton.
 */
package com.adventnet.nms.store;

import com.adventnet.management.transaction.UserTransactionException;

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
import java.util.Properties;
import java.util.Vector;

public final class UserStorageAPIImpl_Stub extends RemoteStub
  implements UserStorageAPI, Remote
{
  /**
   * Must stay in the same order as the skeleton's table. The index passed to newCall selects the
   * matching case there.
   */
  private static final Operation[] operations = { new Operation("boolean addObject(java.lang.Object, java.lang.String)"), new Operation("boolean deleteObject(java.lang.Object, java.lang.String)"), new Operation("java.lang.Object getObject(java.lang.String, java.lang.String)"), new Operation("java.util.Vector getObjects(java.lang.String, java.util.Properties)"), new Operation("boolean isInitialized()"), new Operation("boolean updateObject(java.lang.Object, java.lang.String)") };

  /**
   * Sent only on the index-based path, and must equal the skeleton's value.
   */
  private static final long interfaceHash = -4376324600212106139L;
  private static final long serialVersionUID = 2L;
  /**
   * Decided once, when the class loads, and read by every call.
   */
  private static boolean useNewInvoke;
  /**
   * These Method objects are used only on the reflective path and stay null when the probe fails.
   */
  private static Method $method_addObject_0;
  private static Method $method_deleteObject_1;
  private static Method $method_getObject_2;
  private static Method $method_getObjects_3;
  private static Method $method_isInitialized_4;
  private static Method $method_updateObject_5;

  // Uses the reflective RemoteRef.invoke when available, otherwise the older call protocol
  static
  {
    try {
      // Only the success of this lookup matters; its result is discarded, and a
      // NoSuchMethodException selects the older path.
      RemoteRef.class.getMethod("invoke", Remote.class, Method.class, Object[].class, long.class);
      useNewInvoke = true;
      $method_addObject_0 = UserStorageAPI.class.getMethod("addObject", Object.class, String.class);
      $method_deleteObject_1 = UserStorageAPI.class.getMethod("deleteObject", Object.class, String.class);
      $method_getObject_2 = UserStorageAPI.class.getMethod("getObject", String.class, String.class);
      $method_getObjects_3 = UserStorageAPI.class.getMethod("getObjects", String.class, Properties.class);
      $method_isInitialized_4 = UserStorageAPI.class.getMethod("isInitialized");
      $method_updateObject_5 = UserStorageAPI.class.getMethod("updateObject", Object.class, String.class);
    } catch (NoSuchMethodException e) {
      useNewInvoke = false;
    }
  }

  public UserStorageAPIImpl_Stub()
  {
  }

  /**
   * Every call on this stub goes out through ref.
   */
  public UserStorageAPIImpl_Stub(RemoteRef ref)
  {
    super(ref);
  }

  public boolean addObject(Object obj, String userId) throws UserTransactionException, NmsStorageException, RemoteException
  {
    try {
      if (useNewInvoke) {
        // The literal must equal the skeleton's addObject hash. The result arrives as a Boolean
        // and is unboxed here, and an exception thrown on the server surfaces from invoke.
        Object result = this.ref.invoke(this, $method_addObject_0, new Object[] { obj, userId }, 4501702314453057412L);

        return ((Boolean)result).booleanValue();
      }
      // Index 0 selects the addObject case in the skeleton.
      RemoteCall call = this.ref.newCall(this, operations, 0, interfaceHash);
      try
      {
        ObjectOutput out = call.getOutputStream();
        // Must be written in the order the skeleton reads: the object first, then userId.
        out.writeObject(obj);
        out.writeObject(userId);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }
      // Sends the call and waits. An exception from the server is raised here, before any result
      // is read.
      this.ref.invoke(call);
      try {
        ObjectInput in = call.getInputStream();
        return in.readBoolean();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        // The finally block ends the call whether reading the result succeeds or fails.
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      // Runtime, remote and declared exceptions pass through unchanged, so only other checked
      // exceptions get wrapped and the throws clause holds.
      throw e;
    } catch (RemoteException e) { throw e;
    } catch (UserTransactionException e) {
      throw e;
    } catch (NmsStorageException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    } }

  public boolean deleteObject(Object obj, String userId) throws UserTransactionException, NmsStorageException, RemoteException {
    try {
      if (useNewInvoke) {
        // Follows the same flow as addObject, using the deleteObject hash and index 1.
        Object result = this.ref.invoke(this, $method_deleteObject_1, new Object[] { obj, userId }, -8534513517125555002L);

        return ((Boolean)result).booleanValue();
      }
      RemoteCall call = this.ref.newCall(this, operations, 1, interfaceHash);
      try
      {
        ObjectOutput out = call.getOutputStream();
        out.writeObject(obj);
        out.writeObject(userId);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }
      this.ref.invoke(call);
      try {
        ObjectInput in = call.getInputStream();
        return in.readBoolean();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    } catch (RemoteException e) { throw e;
    } catch (UserTransactionException e) {
      throw e;
    } catch (NmsStorageException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public Object getObject(String userId, String objName) throws UserTransactionException, NmsStorageException, RemoteException {
    try {
      if (useNewInvoke) {
        // Returned without a cast, and may be null when the server found no object.
        Object result = this.ref.invoke(this, $method_getObject_2, new Object[] { userId, objName }, 7582523189070119571L);

        return result;
      }
      RemoteCall call = this.ref.newCall(this, operations, 2, interfaceHash);
      try
      {
        ObjectOutput out = call.getOutputStream();
        out.writeObject(userId);
        out.writeObject(objName);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }
      this.ref.invoke(call);
      try {
        ObjectInput in = call.getInputStream();
        // A ClassNotFoundException here means the client cannot load the returned object's class;
        // it becomes an UnmarshalException.
        Object result = in.readObject();

        return result;
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    } catch (RemoteException e) { throw e;
    } catch (UserTransactionException e) {
      throw e;
    } catch (NmsStorageException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public Vector getObjects(String userId, Properties props) throws UserTransactionException, NmsStorageException, RemoteException {
    try {
      if (useNewInvoke) {
        // A reply that is not a Vector fails the cast with ClassCastException, which passes
        // through as a RuntimeException.
        Object result = this.ref.invoke(this, $method_getObjects_3, new Object[] { userId, props }, 1132154532947967392L);

        return (Vector)result;
      }
      RemoteCall call = this.ref.newCall(this, operations, 3, interfaceHash);
      try
      {
        ObjectOutput out = call.getOutputStream();
        out.writeObject(userId);
        out.writeObject(props);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }
      this.ref.invoke(call);
      try {
        ObjectInput in = call.getInputStream();
        Vector result = (Vector)in.readObject();

        return result;
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    } catch (RemoteException e) { throw e;
    } catch (UserTransactionException e) {
      throw e;
    } catch (NmsStorageException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public boolean isInitialized() throws RemoteException
  {
    try {
      if (useNewInvoke) {
        // No arguments are sent, so the argument array is null.
        Object result = this.ref.invoke(this, $method_isInitialized_4, null, -9085314404410485318L);

        return ((Boolean)result).booleanValue();
      }
      // Nothing is written to an output stream; the call carries only the index and interfaceHash.
      RemoteCall call = this.ref.newCall(this, operations, 4, interfaceHash);

      this.ref.invoke(call);
      try {
        ObjectInput in = call.getInputStream();
        return in.readBoolean();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      // Only RemoteException is declared here, so the storage and transaction exceptions also fall
      // into the UnexpectedException wrapper.
      throw e;
    } catch (RemoteException e) { throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public boolean updateObject(Object obj, String userId) throws UserTransactionException, NmsStorageException, RemoteException {
    try {
      if (useNewInvoke) {
        // Follows the same flow as addObject, using the updateObject hash and index 5.
        Object result = this.ref.invoke(this, $method_updateObject_5, new Object[] { obj, userId }, -1553730438330760016L);

        return ((Boolean)result).booleanValue();
      }
      RemoteCall call = this.ref.newCall(this, operations, 5, interfaceHash);
      try
      {
        ObjectOutput out = call.getOutputStream();
        out.writeObject(obj);
        out.writeObject(userId);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }
      this.ref.invoke(call);
      try {
        ObjectInput in = call.getInputStream();
        return in.readBoolean();
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        this.ref.done(call);
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    } catch (RemoteException e) { throw e;
    } catch (UserTransactionException e) {
      throw e;
    } catch (NmsStorageException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
}
