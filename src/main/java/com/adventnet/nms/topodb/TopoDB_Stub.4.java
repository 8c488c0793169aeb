package com.adventnet.nms.topodb;

import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.AccessDeniedException;
import com.adventnet.nms.util.TimeoutException;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteStub;
import java.util.Properties;

/**
 * RMI client stub for TopoAPI. Each method either calls RemoteRef.invoke with a Method handle and
 * a per-method hash, or opens a RemoteCall by operation number and writes the arguments itself.
 * Operation numbers 15 to 31 index the operations array, and each call also sends the interface
 * hash. Both have to match the server skeleton exactly, so reordering or adding methods on the
 * interface means regenerating this class.
 */
public final class TopoDB_Stub
    extends RemoteStub implements TopoAPI, Remote {
    
   /**
    * Whether calls go through the reflective RemoteRef.invoke instead of
    * the operation-number protocol.
    */
   private static boolean useNewInvoke;
   
   /** Reflective method handles used when useNewInvoke is set. */
   private static Method $method_changePingRetries_15;
   
   private static Method $method_changePollInterval_16;
   
   private static Method $method_changeSnmpRetries_17;
   
   private static Method $method_checkOut_18;
   
   private static Method $method_checkOut_19;
   
   private static Method $method_checkOutIfAvailable_20;
   
   private static Method $method_checkWritePermission_21;
   
   private static Method $method_clearLockForObject_22;
   
   private static Method $method_clearRouterBusyFlag_23;
   
   private static Method $method_deleteObject_24;
   
   private static Method $method_deleteObject_25;
   
   private static Method $method_deleteObject_26;
   
   private static Method $method_deleteObjectAndSubElements_27;
   
   private static Method $method_deleteObjectAndSubElements_28;
   
   private static Method $method_deleteObjects_29;
   
   private static Method $method_deleteObjects_30;
   
   private static Method $method_deregisterTopoSubscriber_31;
   
   public boolean changePingRetries(String ipAddress, int val)
      throws RemoteException {
      try {
	 if (useNewInvoke) {
	    // The Integer box carries the int argument through the reflective path. The long is the
	    // method hash the server uses to pick the target method.
	    Object $result = ref.invoke(this, $method_changePingRetries_15,
				    new Object[] {ipAddress, new Integer(val)},
				    -3521146895446203215L);
	    // The reflective path returns the boolean boxed. A null result would make unboxing throw
	    // NullPointerException.
	    return ((Boolean) $result).booleanValue();
	 } else {
	    // Operation 15 selects changePingRetries in the skeleton. Arguments must be written in
	    // declaration order (String, then raw int) because the skeleton reads them back
	    // positionally.
	    RemoteCall call = ref.newCall(this, operations, 15,
					  8624375873540180946L);
	    try {
	       ObjectOutput out = call.getOutputStream();
	       out.writeObject(ipAddress);
	       out.writeInt(val);
	    } catch (IOException e) {
	       throw new MarshalException("error marshalling arguments", e);
	    }
	    // Dispatches the call and waits for the reply. A server-side exception surfaces here,
	    // before any return value is read.
	    ref.invoke(call);
	    // The boolean is read as a primitive because the skeleton writes it with writeBoolean.
	    // Reading it with readObject would desynchronize the stream.
	    try {
	       ObjectInput in = call.getInputStream();
	       boolean $result = in.readBoolean();
	       return $result;
	    } catch (IOException e) {
	       throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
	       // Releases the call's connection whether or not reading the result succeeded. Skipping
	       // done would leave the connection unavailable for reuse.
	       ref.done(call);
	    }
	 }
      } catch (RuntimeException e) {
	 throw e;
      } catch (RemoteException e) {
	 throw e;
      } catch (Exception e) {
	 throw new UnexpectedException("undeclared checked exception", e);
      }
   }
   
   public boolean changePollInterval(String ipAddress, int val)
      throws RemoteException {
      try {
	 if (useNewInvoke) {
	    Object $result = ref.invoke(this, $method_changePollInterval_16,
				    new Object[] {ipAddress, new Integer(val)},
				    56947293354604212L);
	    return ((Boolean) $result).booleanValue();
	 } else {
	    RemoteCall call = ref.newCall(this, operations, 16,
					  8624375873540180946L);
	    try {
	       ObjectOutput out = call.getOutputStream();
	       out.writeObject(ipAddress);
	       out.writeInt(val);
	    } catch (IOException e) {
	       throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    try {
	       ObjectInput in = call.getInputStream();
	       boolean $result = in.readBoolean();
	       return $result;
	    } catch (IOException e) {
	       throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
	       ref.done(call);
	    }
	 }
      } catch (RuntimeException e) {
	 throw e;
      } catch (RemoteException e) {
	 throw e;
      } catch (Exception e) {
	 throw new UnexpectedException("undeclared checked exception", e);
      }
   }
   
   public boolean changeSnmpRetries(String ipAddress, int val)
      throws RemoteException {
      try {
	 if (useNewInvoke) {
	    Object $result = ref.invoke(this, $method_changeSnmpRetries_17,
				    new Object[] {ipAddress, new Integer(val)},
				    -3207598811151938155L);
	    return ((Boolean) $result).booleanValue();
	 } else {
	    RemoteCall call = ref.newCall(this, operations, 17,
					  8624375873540180946L);
	    try {
	       ObjectOutput out = call.getOutputStream();
	       out.writeObject(ipAddress);
	       out.writeInt(val);
	    } catch (IOException e) {
	       throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    try {
	       ObjectInput in = call.getInputStream();
	       boolean $result = in.readBoolean();
	       return $result;
	    } catch (IOException e) {
	       throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
	       ref.done(call);
	    }
	 }
      } catch (RuntimeException e) {
	 throw e;
      } catch (RemoteException e) {
	 throw e;
      } catch (Exception e) {
	 throw new UnexpectedException("undeclared checked exception", e);
      }
   }
   
   public com.adventnet.nms.topodb.ManagedObject checkOut(String mnsName)
      throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, com.adventnet.nms.util.TimeoutException, RemoteException {
	 try {
	 if (useNewInvoke) {
	    Object $result = ref.invoke(this, $method_checkOut_18,
				    new Object[] {mnsName},
				    7478391711885269134L);
	    // A null reply from the server casts to null here without error.
	    return ((com.adventnet.nms.topodb.ManagedObject) $result);
	 } else {
	    RemoteCall call = ref.newCall(this, operations, 18,
					  8624375873540180946L);
	    try {
	       ObjectOutput out = call.getOutputStream();
	       out.writeObject(mnsName);
	    } catch (IOException e) {
	       throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    try {
	       ObjectInput in = call.getInputStream();
	       // The returned ManagedObject arrives as a serialized object, so a missing class on the
	       // client shows up as ClassNotFoundException. Both that and I/O failures are reported as
	       // UnmarshalException.
	       com.adventnet.nms.topodb.ManagedObject $result = (com.adventnet.nms.topodb.ManagedObject)
							  in.readObject();
	       return $result;
	    } catch (IOException e) {
	       throw new UnmarshalException("error unmarshalling return", e);
	    } catch (ClassNotFoundException e) {
	       throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
	       ref.done(call);
	    }
	 }
      } catch (RuntimeException e) {
	 throw e;
      } catch (RemoteException e) {
	 throw e;
      } catch (com.adventnet.management.transaction.UserTransactionException e) {
	 throw e;
      } catch (com.adventnet.nms.store.NmsStorageException e) {
	 throw e;
      } catch (com.adventnet.nms.util.TimeoutException e) {
	 throw e;
      } catch (Exception e) {
	 throw new UnexpectedException("undeclared checked exception", e);
      }
   }
   
   public com.adventnet.nms.topodb.ManagedObject checkOut(String mnsName,
                                                           int flags)
       throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException,
              TimeoutException, RemoteException {
      try {
	 if (useNewInvoke) {
	    Object $result = ref.invoke(this, $method_checkOut_19,
				    new Object[] {mnsName, new Integer(flags)},
				    -2071843367859049487L);
	    return ((com.adventnet.nms.topodb.ManagedObject) $result);
	 } else {
	    RemoteCall call = ref.newCall(this, operations, 19,
					  8624375873540180946L);
	    try {
	       ObjectOutput out = call.getOutputStream();
	       out.writeObject(mnsName);
	       out.writeInt(flags);
	    } catch (IOException e) {
	       throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    try {
	       ObjectInput in = call.getInputStream();
	       com.adventnet.nms.topodb.ManagedObject $result = (com.adventnet.nms.topodb.ManagedObject)
							  in.readObject();
	       return $result;
	    } catch (IOException e) {
	       throw new UnmarshalException("error unmarshalling return", e);
	    } catch (ClassNotFoundException e) {
	       throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
	       ref.done(call);
	    }
	 }
      } catch (RuntimeException e) {
	 throw e;
      } catch (RemoteException e) {
	 throw e;
      } catch (com.adventnet.management.transaction.UserTransactionException e) {
	 throw e;
      } catch (com.adventnet.nms.store.NmsStorageException e) {
	 throw e;
      } catch (TimeoutException e) {
	 throw e;
      } catch (Exception e) {
	 throw new UnexpectedException("undeclared checked exception", e);
      }
   }
   
   public com.adventnet.nms.topodb.ManagedObject checkOutIfAvailable(final String mnsName)
       throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException,
              TimeoutException, RemoteException {
      try {
	 if (useNewInvoke) {
	    Object $result = ref.invoke(this, $method_checkOutIfAvailable_20,
				    new Object[] {mnsName},
				    6847254356709247786L);
	    return ((com.adventnet.nms.topodb.ManagedObject) $result);
	 } else {
	    RemoteCall call = ref.newCall(this, operations, 20,
					  8624375873540180946L);
	    try {
	       ObjectOutput out = call.getOutputStream();
	       out.writeObject(mnsName);
	    } catch (IOException e) {
	       throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    try {
	       ObjectInput in = call.getInputStream();
	       com.adventnet.nms.topodb.ManagedObject $result = (com.adventnet.nms.topodb.ManagedObject)
							  in.readObject();
	       return $result;
	    } catch (IOException e) {
	       throw new UnmarshalException("error unmarshalling return", e);
	    } catch (ClassNotFoundException e) {
	       throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
	       ref.done(call);
	    }
	 }
      } catch (RuntimeException e) {
	 throw e;
      } catch (RemoteException e) {
	 throw e;
      } catch (com.adventnet.management.transaction.UserTransactionException e) {
	 throw e;
      } catch (com.adventnet.nms.store.NmsStorageException e) {
	 throw e;
      } catch (TimeoutException e) {
	 throw e;
      } catch (Exception e) {
	 throw new UnexpectedException("undeclared checked exception", e);
      }
   }
   
   public boolean checkWritePermission(com.adventnet.nms.topodb.ManagedObject mo)
      throws RemoteException {
      try {
	 if (useNewInvoke) {
	    Object $result = ref.invoke(this, $method_checkWritePermission_21,
				    new Object[] {mo},
				    796637148216691043L);
	    return ((Boolean) $result).booleanValue();
	 } else {
	    RemoteCall call = ref.newCall(this, operations, 21,
					  8624375873540180946L);
	    try {
	       ObjectOutput out = call.getOutputStream();
	       out.writeObject(mo);
	    } catch (IOException e) {
	       throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    try {
	       ObjectInput in = call.getInputStream();
	       boolean $result = in.readBoolean();
	       return $result;
	    } catch (IOException e) {
	       throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
	       ref.done(call);
	    }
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
    * Resolves a class by name for static initialization of method handles. A missing class becomes
    * NoClassDefFoundError, since a stub without its interface cannot work.
    */
   static Class class$(String name) {
      try {
	 return Class.forName(name);
      } catch (ClassNotFoundException e) {
	 throw new NoClassDefFoundError(e.getMessage());
      }
   }
   
   public void clearLockForObject(String target, int lockID)
      throws RemoteException {
      try {
	 if (useNewInvoke) {
	    ref.invoke(this, $method_clearLockForObject_22,
				    new Object[] {target, new Integer(lockID)},
				    89029844252996380L);
	 } else {
	    RemoteCall call = ref.newCall(this, operations, 22,
					  8624375873540180946L);
	    try {
	       ObjectOutput out = call.getOutputStream();
	       out.writeObject(target);
	       out.writeInt(lockID);
	    } catch (IOException e) {
	       throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    // Void methods read no result, but done is still called so the connection is released. It
	    // is not in a finally block, so if invoke throws, done is skipped on this path.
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
   
   public void clearRouterBusyFlag()
      throws RemoteException {
      try {
	 if (useNewInvoke) {
	    // No arguments, so null is passed instead of an empty array.
	    ref.invoke(this, $method_clearRouterBusyFlag_23,
				    null,
				    -2266171354563817895L);
	 } else {
	    RemoteCall call = ref.newCall(this, operations, 23,
					  8624375873540180946L);
	    // With no arguments the output stream is never opened. The call is invoked directly.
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
   
   public boolean deleteObject(com.adventnet.nms.topodb.ManagedObject object)
      throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, RemoteException {
	 try {
	 if (useNewInvoke) {
	    Object $result = ref.invoke(this, $method_deleteObject_24,
				    new Object[] {object},
				    2585550436639858551L);
	    return ((Boolean) $result).booleanValue();
	 } else {
	    RemoteCall call = ref.newCall(this, operations, 24,
					  8624375873540180946L);
	    try {
	       ObjectOutput out = call.getOutputStream();
	       out.writeObject(object);
	    } catch (IOException e) {
	       throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    try {
	       ObjectInput in = call.getInputStream();
	       boolean $result = in.readBoolean();
	       return $result;
	    } catch (IOException e) {
	       throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
	       ref.done(call);
	    }
	 }
      } catch (RuntimeException e) {
	 throw e;
      } catch (RemoteException e) {
	 throw e;
      } catch (com.adventnet.management.transaction.UserTransactionException e) {
	 throw e;
      } catch (com.adventnet.nms.store.NmsStorageException e) {
	 throw e;
      } catch (Exception e) {
	 throw new UnexpectedException("undeclared checked exception", e);
      }
   }
   
   public boolean deleteObject(com.adventnet.nms.topodb.ManagedObject mo,
                               boolean deleteRelations)
       throws com.adventnet.management.transaction.UserTransactionException,
              NmsStorageException, RemoteException {
      try {
	 if (useNewInvoke) {
	    Object $result = ref.invoke(this, $method_deleteObject_25,
				    new Object[] {mo, new Boolean(deleteRelations)},
				    2505631160798136077L);
	    return ((Boolean) $result).booleanValue();
	 } else {
	    RemoteCall call = ref.newCall(this, operations, 25,
					  8624375873540180946L);
	    try {
	       ObjectOutput out = call.getOutputStream();
	       // mo is serialized by value, so changes the server makes to it are not seen by this
	       // caller's object.
	       out.writeObject(mo);
	       out.writeBoolean(deleteRelations);
	    } catch (IOException e) {
	       throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    try {
	       ObjectInput in = call.getInputStream();
	       boolean $result = in.readBoolean();
	       return $result;
	    } catch (IOException e) {
	       throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
	       ref.done(call);
	    }
	 }
      } catch (RuntimeException e) {
	 throw e;
      } catch (RemoteException e) {
	 throw e;
      } catch (com.adventnet.management.transaction.UserTransactionException e) {
	 throw e;
      } catch (NmsStorageException e) {
	 throw e;
      } catch (Exception e) {
	 throw new UnexpectedException("undeclared checked exception", e);
      }
   }
   
   public boolean deleteObject(com.adventnet.nms.topodb.ManagedObject mo,
                               boolean forceDelete, boolean deleteBasedOn)
       throws com.adventnet.management.transaction.UserTransactionException, NmsStorageException, AccessDeniedException, RemoteException {
	 try {
	 if (useNewInvoke) {
	    Object $result = ref.invoke(this, $method_deleteObject_26,
				    new Object[] {mo, new Boolean(forceDelete), new Boolean(deleteBasedOn)},
				    -1880355972416569838L);
	    return ((Boolean) $result).booleanValue();
	 } else {
	    RemoteCall call = ref.newCall(this, operations, 26,
					  8624375873540180946L);
	    try {
	       ObjectOutput out = call.getOutputStream();
	       out.writeObject(mo);
	       // The two flags must stay in this order, forceDelete then deleteBasedOn. They are
	       // written as raw booleans and the skeleton reads them positionally.
	       out.writeBoolean(forceDelete);
	       out.writeBoolean(deleteBasedOn);
	    } catch (IOException e) {
	       throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    try {
	       ObjectInput in = call.getInputStream();
	       boolean $result = in.readBoolean();
	       return $result;
	    } catch (IOException e) {
	       throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
	       ref.done(call);
	    }
	 }
      } catch (RuntimeException e) {
	 throw e;
      } catch (RemoteException e) {
	 throw e;
      } catch (com.adventnet.management.transaction.UserTransactionException e) {
	 throw e;
      } catch (com.adventnet.nms.store.NmsStorageException e) {
	 throw e;
      } catch (com.adventnet.nms.util.AccessDeniedException e) {
	 throw e;
      } catch (Exception e) {
	 throw new UnexpectedException("undeclared checked exception", e);
      }
   }
   
   public boolean deleteObjectAndSubElements(String mnsName)
      throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, RemoteException {
	 try {
	 if (useNewInvoke) {
	    Object $result = ref.invoke(this, $method_deleteObjectAndSubElements_27,
				    new Object[] {mnsName},
				    -9146923384441998805L);
	    return ((Boolean) $result).booleanValue();
	 } else {
	    RemoteCall call = ref.newCall(this, operations, 27,
					  8624375873540180946L);
	    try {
	       ObjectOutput out = call.getOutputStream();
	       out.writeObject(mnsName);
	    } catch (IOException e) {
	       throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    try {
	       ObjectInput in = call.getInputStream();
	       boolean $result = in.readBoolean();
	       return $result;
	    } catch (IOException e) {
	       throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
	       ref.done(call);
	    }
	 }
      } catch (RuntimeException e) {
	 throw e;
      } catch (RemoteException e) {
	 throw e;
      } catch (com.adventnet.management.transaction.UserTransactionException e) {
	 throw e;
      } catch (com.adventnet.nms.store.NmsStorageException e) {
	 throw e;
      } catch (Exception e) {
	 throw new UnexpectedException("undeclared checked exception", e);
      }
   }
   
   /**
    * This overload shares its name with the boolean-returning deleteObjectAndSubElements but has
    * its own operation number (28) and method hash. The two can only be told apart by their
    * parameter lists.
    */
   public void deleteObjectAndSubElements(String target, int objectCount)
      throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, RemoteException {
	 try {
	 if (useNewInvoke) {
	    ref.invoke(this, $method_deleteObjectAndSubElements_28,
				    new Object[] {target, new Integer(objectCount)},
				    -5969740335565797793L);
	 } else {
	    RemoteCall call = ref.newCall(this, operations, 28,
					  8624375873540180946L);
	    try {
	       ObjectOutput out = call.getOutputStream();
	       out.writeObject(target);
	       out.writeInt(objectCount);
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
      } catch (com.adventnet.management.transaction.UserTransactionException e) {
	 throw e;
      } catch (com.adventnet.nms.store.NmsStorageException e) {
	 throw e;
      } catch (Exception e) {
	 throw new UnexpectedException("undeclared checked exception", e);
      }
   }
   
   public void deleteObjects(String criteria, Properties props)
      throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, RemoteException {
	 try {
	 if (useNewInvoke) {
	    ref.invoke(this, $method_deleteObjects_29,
				    new Object[] {criteria, props},
				    6820668268748489816L);
	 } else {
	    RemoteCall call = ref.newCall(this, operations, 29,
					  8624375873540180946L);
	    try {
	       ObjectOutput out = call.getOutputStream();
	       out.writeObject(criteria);
	       // Properties is written as a serialized object, so every key and value must be
	       // serializable, and a null props is sent as null.
	       out.writeObject(props);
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
      } catch (com.adventnet.management.transaction.UserTransactionException e) {
	 throw e;
      } catch (com.adventnet.nms.store.NmsStorageException e) {
	 throw e;
      } catch (Exception e) {
	 throw new UnexpectedException("undeclared checked exception", e);
      }
   }
   
   public void deleteObjects(String criteria, Properties props, int flags)
      throws com.adventnet.management.transaction.UserTransactionException, com.adventnet.nms.store.NmsStorageException, RemoteException {
	 try {
	 if (useNewInvoke) {
	    ref.invoke(this, $method_deleteObjects_30,
				    new Object[] {criteria, props, new Integer(flags)},
				    8616793636325761085L);
	 } else {
	    RemoteCall call = ref.newCall(this, operations, 30,
					  8624375873540180946L);
	    try {
	       ObjectOutput out = call.getOutputStream();
	       out.writeObject(criteria);
	       out.writeObject(props);
	       // flags is written after criteria and props, matching the order of the parameters in
	       // the declaration.
	       out.writeInt(flags);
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
      } catch (com.adventnet.management.transaction.UserTransactionException e) {
	 throw e;
      } catch (com.adventnet.nms.store.NmsStorageException e) {
	 throw e;
      } catch (Exception e) {
	 throw new UnexpectedException("undeclared checked exception", e);
      }
   }
   
   public boolean deregisterTopoSubscriber(final com.adventnet.nms.topodb.TopoSubscriber subscriber)
      throws RemoteException {
      try {
	 if (useNewInvoke) {
	    Object $result = ref.invoke(this, $method_deregisterTopoSubscriber_31,
				    new Object[] {subscriber},
				    1325771701006931471L);
	    return ((Boolean) $result).booleanValue();
	 } else {
	    RemoteCall call = ref.newCall(this, operations, 31,
					  8624375873540180946L);
	    try {
	       ObjectOutput out = call.getOutputStream();
	       // The subscriber is marshalled like any argument. If it is an exported remote object,
	       // RMI sends its stub instead of a copy.
	       out.writeObject(subscriber);
	    } catch (IOException e) {
	       throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    try {
	       ObjectInput in = call.getInputStream();
	       boolean $result = in.readBoolean();
	       return $result;
	    } catch (IOException e) {
	       throw new UnmarshalException("error unmarshalling return", e);
	    } finally {
	       ref.done(call);
	    }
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
