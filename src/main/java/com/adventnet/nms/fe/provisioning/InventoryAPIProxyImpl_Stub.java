/*
 * Client-side proxy for the InventoryAPI remote interface. Each of its twelve methods sends its
 * arguments to the remote object behind the inherited RemoteRef and returns whatever comes back.
 * The static initializer picks one of two call paths once, for the whole class. On the reflective
 * path, a call goes through RemoteRef.invoke with a cached Method and a per-method hash. On the
 * older path, a RemoteCall is opened by index into the operations table with the interface hash;
 * arguments are written to it, the call is invoked, any result is read back, and the call is
 * released with done. Every method then handles exceptions the same way: runtime, remote and
 * declared checked exceptions pass through unchanged, and any other checked exception is wrapped
 * in UnexpectedException.
 */
package com.adventnet.nms.fe.provisioning;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.provisioning.ProvisioningStorageException;
import com.adventnet.nms.provisioning.inventorydb.InventoryAPI;
import com.adventnet.nms.provisioning.inventorydb.NetworkInventory;
import com.adventnet.nms.provisioning.inventorydb.ProvisioningVariant;

import java.io.IOException;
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

public final class InventoryAPIProxyImpl_Stub extends RemoteStub implements InventoryAPI, Remote
{
  /**
   * Signatures used by the older call path. A method's position here is the index it passes to
   * newCall, so this order must match both the index literals below and the server's own table.
   * For example, index 7 is the two-String getInventory, and index 6 is the one-String overload.
   */
  private static final Operation[] operations = { new Operation("void addInventory(com.adventnet.nms.provisioning.inventorydb.NetworkInventory)"), new Operation("void addVariant(com.adventnet.nms.provisioning.inventorydb.ProvisioningVariant)"), new Operation("void deleteInventory(java.lang.String)"), new Operation("void deleteVariant(java.lang.String)"), new Operation("java.util.Vector getCompleteInventoryList()"), new Operation("java.util.Vector getCompleteVariantList()"), new Operation("com.adventnet.nms.provisioning.inventorydb.NetworkInventory getInventory(java.lang.String)"), new Operation("com.adventnet.nms.provisioning.inventorydb.NetworkInventory getInventory(java.lang.String, java.lang.String)"), new Operation("java.util.Vector getInventoryNamesWithProps(java.util.Properties)"), new Operation("com.adventnet.nms.provisioning.inventorydb.ProvisioningVariant getVariant(java.lang.String)"), new Operation("void updateInventory(com.adventnet.nms.provisioning.inventorydb.NetworkInventory)"), new Operation("void updateVariant(com.adventnet.nms.provisioning.inventorydb.ProvisioningVariant)") };
  
  /**
   * Hash of the whole interface, sent on every call on the older path.
   */
  private static final long interfaceHash = 7786812406995441878L;
  
  /**
   * Kept fixed so that serialized instances of this stub stay readable by other builds of the
   * class.
   */
  private static final long serialVersionUID = 2L;
  
  /**
   * Written only by the static initializer and read at the start of every method to choose the
   * call path. It is true only when the reflective invoke and all twelve Method lookups succeed.
   */
  private static boolean useNewInvoke;
  /**
   * These Method fields are filled only on the reflective path. When useNewInvoke is false they
   * may be null or partly set, but no method reads them.
   */
  private static Method $method_addInventory_0;
  private static Method $method_addVariant_1;
  private static Method $method_deleteInventory_2;
  private static Method $method_deleteVariant_3;
  private static Method $method_getCompleteInventoryList_4;
  private static Method $method_getCompleteVariantList_5;
  private static Method $method_getInventory_6;
  private static Method $method_getInventory_7;
  private static Method $method_getInventoryNamesWithProps_8;
  private static Method $method_getVariant_9;
  private static Method $method_updateInventory_10;
  private static Method $method_updateVariant_11;
  
  static
  {
    // Use the reflective RemoteRef.invoke when the runtime provides it, else fall back to the operation-based calls.
    try
    {
      // This probe throws NoSuchMethodException if RemoteRef lacks the four-argument invoke, which
      // skips straight to the catch before the flag is set.
      java.rmi.server.RemoteRef.class.getMethod("invoke", new java.lang.Class[] { java.rmi.Remote.class, java.lang.reflect.Method.class, java.lang.Object[].class, long.class });
      useNewInvoke = true;
      // If any of these lookups fails after the flag was set, the catch resets it to false. That
      // way, a half-filled set of Method fields is never used.
      $method_addInventory_0 = com.adventnet.nms.provisioning.inventorydb.InventoryAPI.class.getMethod("addInventory", new java.lang.Class[] { com.adventnet.nms.provisioning.inventorydb.NetworkInventory.class });
      $method_addVariant_1 = com.adventnet.nms.provisioning.inventorydb.InventoryAPI.class.getMethod("addVariant", new java.lang.Class[] { com.adventnet.nms.provisioning.inventorydb.ProvisioningVariant.class });
      $method_deleteInventory_2 = com.adventnet.nms.provisioning.inventorydb.InventoryAPI.class.getMethod("deleteInventory", new java.lang.Class[] { java.lang.String.class });
      $method_deleteVariant_3 = com.adventnet.nms.provisioning.inventorydb.InventoryAPI.class.getMethod("deleteVariant", new java.lang.Class[] { java.lang.String.class });
      $method_getCompleteInventoryList_4 = com.adventnet.nms.provisioning.inventorydb.InventoryAPI.class.getMethod("getCompleteInventoryList", new java.lang.Class[] {  });
      $method_getCompleteVariantList_5 = com.adventnet.nms.provisioning.inventorydb.InventoryAPI.class.getMethod("getCompleteVariantList", new java.lang.Class[] {  });
      $method_getInventory_6 = com.adventnet.nms.provisioning.inventorydb.InventoryAPI.class.getMethod("getInventory", new java.lang.Class[] { java.lang.String.class });
      $method_getInventory_7 = com.adventnet.nms.provisioning.inventorydb.InventoryAPI.class.getMethod("getInventory", new java.lang.Class[] { java.lang.String.class, java.lang.String.class });
      $method_getInventoryNamesWithProps_8 = com.adventnet.nms.provisioning.inventorydb.InventoryAPI.class.getMethod("getInventoryNamesWithProps", new java.lang.Class[] { java.util.Properties.class });
      $method_getVariant_9 = com.adventnet.nms.provisioning.inventorydb.InventoryAPI.class.getMethod("getVariant", new java.lang.Class[] { java.lang.String.class });
      $method_updateInventory_10 = com.adventnet.nms.provisioning.inventorydb.InventoryAPI.class.getMethod("updateInventory", new java.lang.Class[] { com.adventnet.nms.provisioning.inventorydb.NetworkInventory.class });
      $method_updateVariant_11 = com.adventnet.nms.provisioning.inventorydb.InventoryAPI.class.getMethod("updateVariant", new java.lang.Class[] { com.adventnet.nms.provisioning.inventorydb.ProvisioningVariant.class });
    } catch (NoSuchMethodException e) {
      // Falls back to the operation-index path for every method of this class.
      useNewInvoke = false;
    }
  }
  
  /**
   * Builds a stub with no remote reference. Every method dereferences ref, so such a stub can make
   * calls only after a reference has been set, as RemoteObject deserialization does.
   */
  public InventoryAPIProxyImpl_Stub() {}
  
  public InventoryAPIProxyImpl_Stub(RemoteRef ref)
  {
    // Stores the reference to the remote object that all calls on this stub go through.
    super(ref);
  }
  
  /**
   * Sends the inventory object to the server. The void return means nothing is read back on either
   * path.
   */
  public void addInventory(NetworkInventory inventory)
    throws UserTransactionException, ProvisioningStorageException, RemoteException
  {
    try
    {
      if (useNewInvoke) {
        // The trailing long identifies this method to the server and must equal the server's value
        // for this exact signature, or the call is rejected.
        this.ref.invoke(this, $method_addInventory_0, new Object[] { inventory }, -3528140725549324749L);
      } else {
        // Index 0 selects the addInventory entry in operations. The interface hash lets the server
        // check that both sides agree on the whole interface.
        RemoteCall call = this.ref.newCall(this, operations, 0, interfaceHash);
        try {
          ObjectOutput out = call.getOutputStream();
          // An IOException while writing becomes a MarshalException. That is a RemoteException, so
          // the outer handler passes it on unwrapped.
          out.writeObject(inventory);
        } catch (IOException e) {
          throw new MarshalException("error marshalling arguments", e);
        }
        this.ref.invoke(call);
        // Releases the call once invoke has returned normally. Nothing is read first because the
        // method is void.
        this.ref.done(call);
      }
    } catch (RuntimeException e) {
      // RuntimeException and RemoteException are caught ahead of Exception so they reach the
      // caller as they are, rather than being wrapped below.
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (UserTransactionException e) {
      throw e;
    } catch (ProvisioningStorageException e) {
      throw e;
    } catch (Exception e) {
      // Only checked exceptions that the interface method does not declare get here. They are
      // wrapped so callers see a RemoteException subtype.
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Same flow as addInventory, using the variant object, hash and operation index 1.
   */
  public void addVariant(ProvisioningVariant variant)
    throws UserTransactionException, ProvisioningStorageException, RemoteException
  {
    try
    {
      if (useNewInvoke) {
        this.ref.invoke(this, $method_addVariant_1, new Object[] { variant }, 2979760851202134886L);
      } else {
        // Index 1 is the addVariant signature in operations.
        RemoteCall call = this.ref.newCall(this, operations, 1, interfaceHash);
        try {
          ObjectOutput out = call.getOutputStream();
          out.writeObject(variant);
        } catch (IOException e) {
          throw new MarshalException("error marshalling arguments", e);
        }
        this.ref.invoke(call);
        this.ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (UserTransactionException e) {
      throw e;
    } catch (ProvisioningStorageException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Forwards only the name. A null name is written as a null reference on the older path, and what
   * it means is up to the server.
   */
  public void deleteInventory(String name)
    throws UserTransactionException, ProvisioningStorageException, RemoteException
  {
    try
    {
      if (useNewInvoke) {
        this.ref.invoke(this, $method_deleteInventory_2, new Object[] { name }, -1589100565621356436L);
      } else {
        // Index 2 is deleteInventory(String) in operations.
        RemoteCall call = this.ref.newCall(this, operations, 2, interfaceHash);
        try {
          ObjectOutput out = call.getOutputStream();
          out.writeObject(name);
        } catch (IOException e) {
          throw new MarshalException("error marshalling arguments", e);
        }
        this.ref.invoke(call);
        this.ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (UserTransactionException e) {
      throw e;
    } catch (ProvisioningStorageException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Mirrors deleteInventory for variants, using operation index 3.
   */
  public void deleteVariant(String name)
    throws UserTransactionException, ProvisioningStorageException, RemoteException
  {
    try
    {
      if (useNewInvoke) {
        this.ref.invoke(this, $method_deleteVariant_3, new Object[] { name }, -8624778817041001811L);
      } else {
        RemoteCall call = this.ref.newCall(this, operations, 3, interfaceHash);
        try {
          ObjectOutput out = call.getOutputStream();
          out.writeObject(name);
        } catch (IOException e) {
          throw new MarshalException("error marshalling arguments", e);
        }
        this.ref.invoke(call);
        this.ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (UserTransactionException e) {
      throw e;
    } catch (ProvisioningStorageException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Returns the Vector produced by the server. Its contents are whatever the remote method put
   * there.
   */
  public Vector getCompleteInventoryList()
    throws UserTransactionException, ProvisioningStorageException, RemoteException
  {
    try
    {
      if (useNewInvoke)
      {
        // The argument array is null because the method takes no parameters.
        Vector result = (Vector)this.ref.invoke(this, $method_getCompleteInventoryList_4, null, -7993233452045101416L);
        return result;
      }
      
      // No arguments need writing, so invoke follows newCall directly with no marshalling step.
      RemoteCall call = this.ref.newCall(this, operations, 4, interfaceHash);
      
      this.ref.invoke(call);
      try
      {
        // A result of the wrong type raises ClassCastException. Being a RuntimeException, it
        // passes through the outer handler unwrapped.
        Vector result = (Vector)call.getInputStream().readObject();
        return result;
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        // Runs after the read, whether it succeeds, fails with an UnmarshalException, or throws on
        // the cast, so the call is always released once invoke has returned.
        this.ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (UserTransactionException e) {
      throw e;
    } catch (ProvisioningStorageException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Same shape as getCompleteInventoryList, using operation index 5 and its own method hash.
   */
  public Vector getCompleteVariantList()
    throws UserTransactionException, ProvisioningStorageException, RemoteException
  {
    try
    {
      if (useNewInvoke)
      {
        Vector result = (Vector)this.ref.invoke(this, $method_getCompleteVariantList_5, null, -3584982376903579938L);
        return result;
      }
      
      RemoteCall call = this.ref.newCall(this, operations, 5, interfaceHash);
      
      this.ref.invoke(call);
      try
      {
        Vector result = (Vector)call.getInputStream().readObject();
        return result;
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        this.ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (UserTransactionException e) {
      throw e;
    } catch (ProvisioningStorageException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Looks up one inventory by a single String. The result is cast from what the server returns and
   * may be null if the server sends null.
   */
  public NetworkInventory getInventory(String name)
    throws UserTransactionException, ProvisioningStorageException, RemoteException
  {
    try
    {
      if (useNewInvoke)
      {
        NetworkInventory result = (NetworkInventory)this.ref.invoke(this, $method_getInventory_6, new Object[] { name }, 1764745233490007519L);
        
        return result;
      }
      // Index 6 selects the one-argument getInventory. Using 7 here would run the two-String
      // overload on the server.
      RemoteCall call = this.ref.newCall(this, operations, 6, interfaceHash);
      try {
        ObjectOutput out = call.getOutputStream();
        out.writeObject(name);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }
      // The name must be fully written before invoke sends the call. The result is read only after
      // invoke returns.
      this.ref.invoke(call);
      try {
        NetworkInventory result = (NetworkInventory)call.getInputStream().readObject();
        return result;
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        this.ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (UserTransactionException e) {
      throw e;
    } catch (ProvisioningStorageException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Unlike the other methods, this one does not declare UserTransactionException. A
   * UserTransactionException from the remote side therefore falls through to the generic handler
   * and arrives wrapped in UnexpectedException.
   */
  public NetworkInventory getInventory(String arg1, String arg2)
    throws ProvisioningStorageException, RemoteException
  {
    try
    {
      if (useNewInvoke)
      {
        NetworkInventory result = (NetworkInventory)this.ref.invoke(this, $method_getInventory_7, new Object[] { arg1, arg2 }, -4590211790851722320L);
        
        return result;
      }
      RemoteCall call = this.ref.newCall(this, operations, 7, interfaceHash);
      try {
        ObjectOutput out = call.getOutputStream();
        // Arguments are written in declaration order, arg1 then arg2, because the server reads
        // them back in that same order.
        out.writeObject(arg1);
        out.writeObject(arg2);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }
      this.ref.invoke(call);
      try {
        NetworkInventory result = (NetworkInventory)call.getInputStream().readObject();
        return result;
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        this.ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (ProvisioningStorageException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Sends the Properties object as the query and returns the server's Vector of results unchanged.
   */
  public Vector getInventoryNamesWithProps(Properties properties)
    throws UserTransactionException, ProvisioningStorageException, RemoteException
  {
    try
    {
      if (useNewInvoke)
      {
        Vector result = (Vector)this.ref.invoke(this, $method_getInventoryNamesWithProps_8, new Object[] { properties }, -8949503555380460883L);
        
        return result;
      }
      // Index 8 is the getInventoryNamesWithProps signature in operations.
      RemoteCall call = this.ref.newCall(this, operations, 8, interfaceHash);
      try {
        ObjectOutput out = call.getOutputStream();
        out.writeObject(properties);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }
      this.ref.invoke(call);
      try {
        Vector result = (Vector)call.getInputStream().readObject();
        return result;
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        this.ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (UserTransactionException e) {
      throw e;
    } catch (ProvisioningStorageException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Fetches one variant by name, using operation index 9 on the older path.
   */
  public ProvisioningVariant getVariant(String name)
    throws UserTransactionException, ProvisioningStorageException, RemoteException
  {
    try
    {
      if (useNewInvoke)
      {
        ProvisioningVariant result = (ProvisioningVariant)this.ref.invoke(this, $method_getVariant_9, new Object[] { name }, 3610545997816434196L);
        
        return result;
      }
      RemoteCall call = this.ref.newCall(this, operations, 9, interfaceHash);
      try {
        ObjectOutput out = call.getOutputStream();
        out.writeObject(name);
      } catch (IOException e) {
        throw new MarshalException("error marshalling arguments", e);
      }
      this.ref.invoke(call);
      try {
        // The returned object is cast to ProvisioningVariant. A wrong type raises
        // ClassCastException, which propagates unwrapped.
        ProvisioningVariant result = (ProvisioningVariant)call.getInputStream().readObject();
        return result;
      } catch (IOException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } catch (ClassNotFoundException e) {
        throw new UnmarshalException("error unmarshalling return", e);
      } finally {
        this.ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (UserTransactionException e) {
      throw e;
    } catch (ProvisioningStorageException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Same flow as addInventory but selects operation index 10, so the server runs its update
   * instead of its add.
   */
  public void updateInventory(NetworkInventory inventory)
    throws UserTransactionException, ProvisioningStorageException, RemoteException
  {
    try
    {
      if (useNewInvoke) {
        // This hash differs from addInventory's even though the parameter type is the same,
        // because the server tells the methods apart by hash, not by argument type.
        this.ref.invoke(this, $method_updateInventory_10, new Object[] { inventory }, 7329108491964797326L);
      } else {
        RemoteCall call = this.ref.newCall(this, operations, 10, interfaceHash);
        try {
          ObjectOutput out = call.getOutputStream();
          out.writeObject(inventory);
        } catch (IOException e) {
          throw new MarshalException("error marshalling arguments", e);
        }
        this.ref.invoke(call);
        this.ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (UserTransactionException e) {
      throw e;
    } catch (ProvisioningStorageException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
  
  /**
   * Last entry in the table. Its operation index 11 must stay equal to the final position in
   * operations.
   */
  public void updateVariant(ProvisioningVariant variant)
    throws UserTransactionException, ProvisioningStorageException, RemoteException
  {
    try
    {
      if (useNewInvoke) {
        this.ref.invoke(this, $method_updateVariant_11, new Object[] { variant }, -537192529116946587L);
      } else {
        // Index 11 is updateVariant in operations. Adding a method to the table anywhere but the
        // end would shift this index.
        RemoteCall call = this.ref.newCall(this, operations, 11, interfaceHash);
        try {
          ObjectOutput out = call.getOutputStream();
          out.writeObject(variant);
        } catch (IOException e) {
          throw new MarshalException("error marshalling arguments", e);
        }
        this.ref.invoke(call);
        this.ref.done(call);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (UserTransactionException e) {
      throw e;
    } catch (ProvisioningStorageException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
}
