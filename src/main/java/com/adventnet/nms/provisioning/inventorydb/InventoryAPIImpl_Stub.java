/*
 * Client-side proxy for InventoryAPI that forwards each of its twelve methods over Java RMI to a
 * remote implementation through the inherited RemoteRef. Class initialization decides once,
 * through useNewInvoke, which call path every method takes. One path is the reflective
 * RemoteRef.invoke with a cached Method and a per-method hash. The other is the older RemoteCall
 * protocol, which names the call by its index in the operations table plus interfaceHash, opens it
 * with newCall, writes arguments, invokes, reads any result and releases it with done. Every
 * method rethrows runtime, remote and its declared exceptions unchanged and wraps any other
 * checked exception in UnexpectedException.
 */
package com.adventnet.nms.provisioning.inventorydb;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.provisioning.ProvisioningStorageException;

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

/**
 * Being final, no subclass can override these forwarding methods. Each method reaches the server
 * only through the protected ref field inherited from RemoteObject, so a stub needs a live
 * reference before any call.
 */
public final class InventoryAPIImpl_Stub extends RemoteStub implements InventoryAPI, Remote {
    /**
     * Signature table for the older call protocol. Each method passes its own position here to
     * newCall, so addInventory uses 0 and the two-argument getInventory uses 7. The order is part
     * of the contract with the server side, so inserting or reordering entries would route calls
     * to the wrong remote method.
     */
    private static final Operation[] operations = {new Operation("void addInventory(com.adventnet.nms.provisioning.inventorydb.NetworkInventory)"),new Operation("void addVariant(com.adventnet.nms.provisioning.inventorydb.ProvisioningVariant)"),new Operation("void deleteInventory(java.lang.String)"),new Operation("void deleteVariant(java.lang.String)"),new Operation("java.util.Vector getCompleteInventoryList()"),new Operation("java.util.Vector getCompleteVariantList()"),new Operation("com.adventnet.nms.provisioning.inventorydb.NetworkInventory getInventory(java.lang.String)"),new Operation("com.adventnet.nms.provisioning.inventorydb.NetworkInventory getInventory(java.lang.String, java.lang.String)"),new Operation("java.util.Vector getInventoryNamesWithProps(java.util.Properties)"),new Operation("com.adventnet.nms.provisioning.inventorydb.ProvisioningVariant getVariant(java.lang.String)"),new Operation("void updateInventory(com.adventnet.nms.provisioning.inventorydb.NetworkInventory)"),new Operation("void updateVariant(com.adventnet.nms.provisioning.inventorydb.ProvisioningVariant)")};
    /**
     * Written only by the static initializer and read by every method to pick its call path. It
     * ends up true only when RemoteRef has the four-argument invoke and all twelve interface
     * lookups below succeed.
     */
    private static boolean useNewInvoke;
    /**
     * Cached interface methods for the reflective path, one per remote method, whose numeric
     * suffix matches that method's index in operations. They may be null or partly filled when
     * useNewInvoke is false, and are read only when it is true.
     */
    private static java.lang.reflect.Method InventoryAPIImpl_Stub_addInventory_0;
    private static java.lang.reflect.Method InventoryAPIImpl_Stub_addVariant_1;
    private static java.lang.reflect.Method InventoryAPIImpl_Stub_deleteInventory_2;
    private static java.lang.reflect.Method InventoryAPIImpl_Stub_deleteVariant_3;
    private static java.lang.reflect.Method InventoryAPIImpl_Stub_getCompleteInventoryList_4;
    private static java.lang.reflect.Method InventoryAPIImpl_Stub_getCompleteVariantList_5;
    private static java.lang.reflect.Method InventoryAPIImpl_Stub_getInventory_6;
    private static java.lang.reflect.Method InventoryAPIImpl_Stub_getInventory_7;
    private static java.lang.reflect.Method InventoryAPIImpl_Stub_getInventoryNamesWithProps_8;
    private static java.lang.reflect.Method InventoryAPIImpl_Stub_getVariant_9;
    private static java.lang.reflect.Method InventoryAPIImpl_Stub_updateInventory_10;
    private static java.lang.reflect.Method InventoryAPIImpl_Stub_updateVariant_11;
    /**
     * Sent with every older-protocol newCall next to the operation index. The server side checks
     * it against its own copy of the interface, so both sides have to agree on it and on the
     * operations table.
     */
    private static final long interfaceHash = 7786812406995441878L;
    /**
     * Fixes the serialized class version so stub instances passed between JVMs deserialize against
     * this class.
     */
    private static final long serialVersionUID = 2;

    static {
        // Use the reflective RemoteRef.invoke when available, otherwise the Operation-based call protocol
        try
        {
            (java.rmi.server.RemoteRef.class).getMethod("invoke", new java.lang.Class[] {java.rmi.Remote.class, java.lang.reflect.Method.class, java.lang.Object[].class, long.class});
            // Set before the interface lookups. If any lookup below throws NoSuchMethodException,
            // the catch resets it to false, so a partly filled set of Method fields is never used.
            useNewInvoke = true;
            InventoryAPIImpl_Stub_addInventory_0 = (com.adventnet.nms.provisioning.inventorydb.InventoryAPI.class).getMethod("addInventory", new java.lang.Class[] {com.adventnet.nms.provisioning.inventorydb.NetworkInventory.class});
            InventoryAPIImpl_Stub_addVariant_1 = (com.adventnet.nms.provisioning.inventorydb.InventoryAPI.class).getMethod("addVariant", new java.lang.Class[] {com.adventnet.nms.provisioning.inventorydb.ProvisioningVariant.class});
            InventoryAPIImpl_Stub_deleteInventory_2 = (com.adventnet.nms.provisioning.inventorydb.InventoryAPI.class).getMethod("deleteInventory", new java.lang.Class[] {java.lang.String.class});
            InventoryAPIImpl_Stub_deleteVariant_3 = (com.adventnet.nms.provisioning.inventorydb.InventoryAPI.class).getMethod("deleteVariant", new java.lang.Class[] {java.lang.String.class});
            InventoryAPIImpl_Stub_getCompleteInventoryList_4 = (com.adventnet.nms.provisioning.inventorydb.InventoryAPI.class).getMethod("getCompleteInventoryList", new java.lang.Class[] {});
            InventoryAPIImpl_Stub_getCompleteVariantList_5 = (com.adventnet.nms.provisioning.inventorydb.InventoryAPI.class).getMethod("getCompleteVariantList", new java.lang.Class[] {});
            // Exact parameter types keep the two overloads apart: getInventory(String) lands in
            // field _6, matching operations index 6.
            InventoryAPIImpl_Stub_getInventory_6 = (com.adventnet.nms.provisioning.inventorydb.InventoryAPI.class).getMethod("getInventory", new java.lang.Class[] {java.lang.String.class});
            // getInventory(String, String) lands in field _7, matching operations index 7.
            InventoryAPIImpl_Stub_getInventory_7 = (com.adventnet.nms.provisioning.inventorydb.InventoryAPI.class).getMethod("getInventory", new java.lang.Class[] {java.lang.String.class, java.lang.String.class});
            InventoryAPIImpl_Stub_getInventoryNamesWithProps_8 = (com.adventnet.nms.provisioning.inventorydb.InventoryAPI.class).getMethod("getInventoryNamesWithProps", new java.lang.Class[] {java.util.Properties.class});
            InventoryAPIImpl_Stub_getVariant_9 = (com.adventnet.nms.provisioning.inventorydb.InventoryAPI.class).getMethod("getVariant", new java.lang.Class[] {java.lang.String.class});
            InventoryAPIImpl_Stub_updateInventory_10 = (com.adventnet.nms.provisioning.inventorydb.InventoryAPI.class).getMethod("updateInventory", new java.lang.Class[] {com.adventnet.nms.provisioning.inventorydb.NetworkInventory.class});
            InventoryAPIImpl_Stub_updateVariant_11 = (com.adventnet.nms.provisioning.inventorydb.InventoryAPI.class).getMethod("updateVariant", new java.lang.Class[] {com.adventnet.nms.provisioning.inventorydb.ProvisioningVariant.class});
        }
        catch(java.lang.NoSuchMethodException $ex) {
            // Reached when RemoteRef lacks the reflective invoke or an interface method cannot be
            // found. Every call then goes through newCall with the operations table.
            useNewInvoke = false;
        }
    }
    
    /**
     * Binds the stub to the reference that carries its calls.
     */
    public InventoryAPIImpl_Stub(RemoteRef remoteRef) {
        // RemoteStub stores the reference in the inherited ref field that every method below
        // reads.
        super(remoteRef);
    }

	/**
	 * Leaves the inherited ref unset. A stub built this way can forward calls only after a
	 * reference is restored, as RemoteObject's deserialization does.
	 */
	public InventoryAPIImpl_Stub() {

	}

    /**
     * Sends the inventory to the remote implementation and returns nothing.
     */
    public void addInventory(NetworkInventory param1) throws UserTransactionException, ProvisioningStorageException, RemoteException {
        // Catch order below matters. RuntimeException and RemoteException pass through untouched,
        // then the two declared checked types do too. Anything else reaching the last clause, such
        // as a checked exception from the server that this method does not declare, is wrapped in
        // UnexpectedException.
        try {
            if(useNewInvoke) {
                // The argument is boxed into an Object array. The long is the hash the server uses
                // to find the method, alongside the Method object.
                ref.invoke(this, InventoryAPIImpl_Stub_addInventory_0, new java.lang.Object[] {param1}, -3528140725549324749L);
            } else {
                // Index 0 selects the addInventory signature in operations.
                RemoteCall $call = ref.newCall(this, operations, 0, interfaceHash);
                try {
                    java.io.ObjectOutput $out = $call.getOutputStream();
                    // The argument is serialized into the call stream, so a NetworkInventory that
                    // cannot be serialized fails here as MarshalException and invoke is never
                    // reached.
                    $out.writeObject(param1);
                } catch(java.io.IOException $ioe) {
                    throw new MarshalException("error marshalling arguments", $ioe);
                } 
                // Runs the remote method. Any exception the server raised is rethrown from this
                // call and then sorted by the outer catches.
                ref.invoke($call);
                // Releases the call after a normal return. With no result to read, done follows
                // invoke directly.
                ref.done($call);
            } 
        } catch(java.lang.RuntimeException runtimeException) {
            throw runtimeException;
        } catch(RemoteException remoteException) {
            throw remoteException;
        } catch(UserTransactionException userTransactionException) {
            throw userTransactionException;
        } catch(ProvisioningStorageException provisioningStorageException) {
            throw provisioningStorageException;
        } catch(java.lang.Exception $ex) {
            throw new UnexpectedException("undeclared checked exception", $ex);
        } 
    }

    /**
     * Same call shape as addInventory, with operation index 1 and the ProvisioningVariant as the
     * single serialized argument.
     */
    public void addVariant(ProvisioningVariant param1) throws UserTransactionException, ProvisioningStorageException, RemoteException {
        try {
            if(useNewInvoke) {
                // Reflective path: one-element argument array plus this method's own hash.
                ref.invoke(this, InventoryAPIImpl_Stub_addVariant_1, new java.lang.Object[] {param1}, 2979760851202134886L);
            } else {
                RemoteCall $call = ref.newCall(this, operations, 1, interfaceHash);
                try {
                    java.io.ObjectOutput $out = $call.getOutputStream();
                    $out.writeObject(param1);
                } catch(java.io.IOException $ioe) {
                    throw new MarshalException("error marshalling arguments", $ioe);
                } 
                ref.invoke($call);
                ref.done($call);
            } 
        } catch(java.lang.RuntimeException runtimeException) {
            throw runtimeException;
        } catch(RemoteException remoteException) {
            throw remoteException;
        } catch(UserTransactionException userTransactionException) {
            throw userTransactionException;
        } catch(ProvisioningStorageException provisioningStorageException) {
            throw provisioningStorageException;
        } catch(java.lang.Exception $ex) {
            throw new UnexpectedException("undeclared checked exception", $ex);
        } 
    }

    /**
     * Sends only the name string, at index 2. A null name is written as a null reference and
     * reaches the server as null.
     */
    public void deleteInventory(String param1) throws UserTransactionException, ProvisioningStorageException, RemoteException {
        try {
            if(useNewInvoke) {
                ref.invoke(this, InventoryAPIImpl_Stub_deleteInventory_2, new java.lang.Object[] {param1}, -1589100565621356436L);
            } else {
                RemoteCall $call = ref.newCall(this, operations, 2, interfaceHash);
                try {
                    java.io.ObjectOutput $out = $call.getOutputStream();
                    $out.writeObject(param1);
                } catch(java.io.IOException $ioe) {
                    throw new MarshalException("error marshalling arguments", $ioe);
                } 
                ref.invoke($call);
                ref.done($call);
            } 
        } catch(java.lang.RuntimeException runtimeException) {
            throw runtimeException;
        } catch(RemoteException remoteException) {
            throw remoteException;
        } catch(UserTransactionException userTransactionException) {
            throw userTransactionException;
        } catch(ProvisioningStorageException provisioningStorageException) {
            throw provisioningStorageException;
        } catch(java.lang.Exception $ex) {
            throw new UnexpectedException("undeclared checked exception", $ex);
        } 
    }

    /**
     * Same shape as deleteInventory, at index 3, sending only the variant's name string.
     */
    public void deleteVariant(String param1) throws UserTransactionException, ProvisioningStorageException, RemoteException {
        try {
            if(useNewInvoke) {
                ref.invoke(this, InventoryAPIImpl_Stub_deleteVariant_3, new java.lang.Object[] {param1}, -8624778817041001811L);
            } else {
                RemoteCall $call = ref.newCall(this, operations, 3, interfaceHash);
                try {
                    java.io.ObjectOutput $out = $call.getOutputStream();
                    $out.writeObject(param1);
                } catch(java.io.IOException $ioe) {
                    throw new MarshalException("error marshalling arguments", $ioe);
                } 
                ref.invoke($call);
                ref.done($call);
            } 
        } catch(java.lang.RuntimeException runtimeException) {
            throw runtimeException;
        } catch(RemoteException remoteException) {
            throw remoteException;
        } catch(UserTransactionException userTransactionException) {
            throw userTransactionException;
        } catch(ProvisioningStorageException provisioningStorageException) {
            throw provisioningStorageException;
        } catch(java.lang.Exception $ex) {
            throw new UnexpectedException("undeclared checked exception", $ex);
        } 
    }

    /**
     * Takes no arguments, so the reflective path passes null rather than an argument array, and
     * the older path skips the output stream.
     */
    public Vector getCompleteInventoryList() throws UserTransactionException, ProvisioningStorageException, RemoteException {
        try {
            if(useNewInvoke) {
                // The returned Object is cast to Vector. A value of another type raises
                // ClassCastException, which the first catch rethrows unchanged.
                return (Vector ) ref.invoke(this, InventoryAPIImpl_Stub_getCompleteInventoryList_4, null, -7993233452045101416L);
            } else {
                RemoteCall $call = ref.newCall(this, operations, 4, interfaceHash);
                // With nothing to write, invoke follows newCall directly.
                ref.invoke($call);
                try {
                    java.io.ObjectInput $in = $call.getInputStream();
                    // The result is read only after invoke has returned, since invoke has already
                    // raised any exception sent back by the server.
                    java.lang.Object $result = $in.readObject();
                    return (java.util.Vector) $result;
                } catch(java.io.IOException $ioe) {
                    // Failures while reading, for example a class inside the Vector that the
                    // client cannot load, become UnmarshalException. Because that is a
                    // RemoteException, callers see it as a remote failure.
                    throw new UnmarshalException("error unmarshalling return", $ioe);
                } catch(java.lang.ClassNotFoundException $cnfe) {
                    throw new UnmarshalException("error unmarshalling return", $cnfe);
                } finally {
                    // Unlike the void methods, done sits in finally here, so the call is released
                    // even when reading or casting the result fails.
                    ref.done($call);
                } 
            } 
        } catch(java.lang.RuntimeException runtimeException) {
            throw runtimeException;
        } catch(RemoteException remoteException) {
            throw remoteException;
        } catch(UserTransactionException userTransactionException) {
            throw userTransactionException;
        } catch(ProvisioningStorageException provisioningStorageException) {
            throw provisioningStorageException;
        } catch(java.lang.Exception $ex) {
            throw new UnexpectedException("undeclared checked exception", $ex);
        } 
    }

    /**
     * Mirror of getCompleteInventoryList for variants, at index 5. Only the container is cast to
     * Vector; its elements are not checked here.
     */
    public Vector getCompleteVariantList() throws UserTransactionException, ProvisioningStorageException, RemoteException {
        try {
            if(useNewInvoke) {
                // Null arguments and this method's own hash, as in the other no-argument call.
                return (Vector ) ref.invoke(this, InventoryAPIImpl_Stub_getCompleteVariantList_5, null, -3584982376903579938L);
            } else {
                RemoteCall $call = ref.newCall(this, operations, 5, interfaceHash);
                ref.invoke($call);
                try {
                    java.io.ObjectInput $in = $call.getInputStream();
                    java.lang.Object $result = $in.readObject();
                    return (java.util.Vector) $result;
                } catch(java.io.IOException $ioe) {
                    throw new UnmarshalException("error unmarshalling return", $ioe);
                } catch(java.lang.ClassNotFoundException $cnfe) {
                    throw new UnmarshalException("error unmarshalling return", $cnfe);
                } finally {
                    ref.done($call);
                } 
            } 
        } catch(java.lang.RuntimeException runtimeException) {
            throw runtimeException;
        } catch(RemoteException remoteException) {
            throw remoteException;
        } catch(UserTransactionException userTransactionException) {
            throw userTransactionException;
        } catch(ProvisioningStorageException provisioningStorageException) {
            throw provisioningStorageException;
        } catch(java.lang.Exception $ex) {
            throw new UnexpectedException("undeclared checked exception", $ex);
        } 
    }

    /**
     * Index 6: writes one name argument like deleteInventory, then reads the result as the list
     * methods do, cast to NetworkInventory.
     */
    public NetworkInventory getInventory(String param1) throws UserTransactionException, ProvisioningStorageException, RemoteException {
        try {
            if(useNewInvoke) {
                // If the server returns null, the cast passes and the caller receives null.
                return (NetworkInventory ) ref.invoke(this, InventoryAPIImpl_Stub_getInventory_6, new java.lang.Object[] {param1}, 1764745233490007519L);
            } else {
                RemoteCall $call = ref.newCall(this, operations, 6, interfaceHash);
                try {
                    java.io.ObjectOutput $out = $call.getOutputStream();
                    $out.writeObject(param1);
                } catch(java.io.IOException $ioe) {
                    throw new MarshalException("error marshalling arguments", $ioe);
                } 
                ref.invoke($call);
                try {
                    java.io.ObjectInput $in = $call.getInputStream();
                    java.lang.Object $result = $in.readObject();
                    return (com.adventnet.nms.provisioning.inventorydb.NetworkInventory) $result;
                } catch(java.io.IOException $ioe) {
                    throw new UnmarshalException("error unmarshalling return", $ioe);
                } catch(java.lang.ClassNotFoundException $cnfe) {
                    throw new UnmarshalException("error unmarshalling return", $cnfe);
                } finally {
                    ref.done($call);
                } 
            } 
        } catch(java.lang.RuntimeException runtimeException) {
            throw runtimeException;
        } catch(RemoteException remoteException) {
            throw remoteException;
        } catch(UserTransactionException userTransactionException) {
            throw userTransactionException;
        } catch(ProvisioningStorageException provisioningStorageException) {
            throw provisioningStorageException;
        } catch(java.lang.Exception $ex) {
            throw new UnexpectedException("undeclared checked exception", $ex);
        } 
    }

    /**
     * Two-argument overload at index 7. It does not declare UserTransactionException, so if the
     * server throws one, that exception is not rethrown as-is; the final catch wraps it in
     * UnexpectedException.
     */
    public NetworkInventory getInventory(String param1, String param2) throws ProvisioningStorageException, RemoteException {
        try {
            if(useNewInvoke) {
                // Both strings go in one argument array in declaration order.
                return (NetworkInventory ) ref.invoke(this, InventoryAPIImpl_Stub_getInventory_7, new java.lang.Object[] {param1, param2}, -4590211790851722320L);
            } else {
                RemoteCall $call = ref.newCall(this, operations, 7, interfaceHash);
                try {
                    java.io.ObjectOutput $out = $call.getOutputStream();
                    // Arguments are written in declaration order, param1 then param2. The
                    // receiving side reads them back in that order, so swapping these writes would
                    // swap the values on the server.
                    $out.writeObject(param1);
                    $out.writeObject(param2);
                } catch(java.io.IOException $ioe) {
                    throw new MarshalException("error marshalling arguments", $ioe);
                } 
                ref.invoke($call);
                try {
                    java.io.ObjectInput $in = $call.getInputStream();
                    java.lang.Object $result = $in.readObject();
                    return (com.adventnet.nms.provisioning.inventorydb.NetworkInventory) $result;
                } catch(java.io.IOException $ioe) {
                    throw new UnmarshalException("error unmarshalling return", $ioe);
                } catch(java.lang.ClassNotFoundException $cnfe) {
                    throw new UnmarshalException("error unmarshalling return", $cnfe);
                } finally {
                    ref.done($call);
                } 
            } 
        } catch(java.lang.RuntimeException runtimeException) {
            throw runtimeException;
        } catch(RemoteException remoteException) {
            throw remoteException;
        } catch(ProvisioningStorageException provisioningStorageException) {
            throw provisioningStorageException;
        } catch(java.lang.Exception $ex) {
            throw new UnexpectedException("undeclared checked exception", $ex);
        } 
    }

    /**
     * Index 8. The Properties object is serialized whole, so the server works on its own copy and
     * changes it makes are not seen by the caller.
     */
    public Vector getInventoryNamesWithProps(Properties param1) throws UserTransactionException, ProvisioningStorageException, RemoteException {
        try {
            if(useNewInvoke) {
                return (Vector ) ref.invoke(this, InventoryAPIImpl_Stub_getInventoryNamesWithProps_8, new java.lang.Object[] {param1}, -8949503555380460883L);
            } else {
                RemoteCall $call = ref.newCall(this, operations, 8, interfaceHash);
                try {
                    java.io.ObjectOutput $out = $call.getOutputStream();
                    // Serializing the Properties argument can fail here as MarshalException before
                    // any remote call, as for the other arguments.
                    $out.writeObject(param1);
                } catch(java.io.IOException $ioe) {
                    throw new MarshalException("error marshalling arguments", $ioe);
                } 
                ref.invoke($call);
                try {
                    java.io.ObjectInput $in = $call.getInputStream();
                    java.lang.Object $result = $in.readObject();
                    // The reply is cast only to Vector; what its elements hold is decided by the
                    // server.
                    return (java.util.Vector) $result;
                } catch(java.io.IOException $ioe) {
                    throw new UnmarshalException("error unmarshalling return", $ioe);
                } catch(java.lang.ClassNotFoundException $cnfe) {
                    throw new UnmarshalException("error unmarshalling return", $cnfe);
                } finally {
                    ref.done($call);
                } 
            } 
        } catch(java.lang.RuntimeException runtimeException) {
            throw runtimeException;
        } catch(RemoteException remoteException) {
            throw remoteException;
        } catch(UserTransactionException userTransactionException) {
            throw userTransactionException;
        } catch(ProvisioningStorageException provisioningStorageException) {
            throw provisioningStorageException;
        } catch(java.lang.Exception $ex) {
            throw new UnexpectedException("undeclared checked exception", $ex);
        } 
    }

    /**
     * Index 9: sends the variant name and reads back the result cast to ProvisioningVariant, in
     * the same shape as the one-argument getInventory.
     */
    public ProvisioningVariant getVariant(String param1) throws UserTransactionException, ProvisioningStorageException, RemoteException {
        try {
            if(useNewInvoke) {
                return (ProvisioningVariant ) ref.invoke(this, InventoryAPIImpl_Stub_getVariant_9, new java.lang.Object[] {param1}, 3610545997816434196L);
            } else {
                RemoteCall $call = ref.newCall(this, operations, 9, interfaceHash);
                try {
                    java.io.ObjectOutput $out = $call.getOutputStream();
                    $out.writeObject(param1);
                } catch(java.io.IOException $ioe) {
                    throw new MarshalException("error marshalling arguments", $ioe);
                } 
                ref.invoke($call);
                try {
                    java.io.ObjectInput $in = $call.getInputStream();
                    java.lang.Object $result = $in.readObject();
                    return (com.adventnet.nms.provisioning.inventorydb.ProvisioningVariant) $result;
                } catch(java.io.IOException $ioe) {
                    throw new UnmarshalException("error unmarshalling return", $ioe);
                } catch(java.lang.ClassNotFoundException $cnfe) {
                    throw new UnmarshalException("error unmarshalling return", $cnfe);
                } finally {
                    // Released in finally, as in every method that reads a result.
                    ref.done($call);
                } 
            } 
        } catch(java.lang.RuntimeException runtimeException) {
            throw runtimeException;
        } catch(RemoteException remoteException) {
            throw remoteException;
        } catch(UserTransactionException userTransactionException) {
            throw userTransactionException;
        } catch(ProvisioningStorageException provisioningStorageException) {
            throw provisioningStorageException;
        } catch(java.lang.Exception $ex) {
            throw new UnexpectedException("undeclared checked exception", $ex);
        } 
    }

    /**
     * Index 10, with the same shape as addInventory. The whole NetworkInventory is serialized
     * again on each call.
     */
    public void updateInventory(NetworkInventory param1) throws UserTransactionException, ProvisioningStorageException, RemoteException {
        try {
            if(useNewInvoke) {
                ref.invoke(this, InventoryAPIImpl_Stub_updateInventory_10, new java.lang.Object[] {param1}, 7329108491964797326L);
            } else {
                RemoteCall $call = ref.newCall(this, operations, 10, interfaceHash);
                try {
                    java.io.ObjectOutput $out = $call.getOutputStream();
                    $out.writeObject(param1);
                } catch(java.io.IOException $ioe) {
                    throw new MarshalException("error marshalling arguments", $ioe);
                } 
                ref.invoke($call);
                // Reached only when invoke returns normally. An exception from invoke skips this
                // line and goes straight to the outer catches.
                ref.done($call);
            } 
        } catch(java.lang.RuntimeException runtimeException) {
            throw runtimeException;
        } catch(RemoteException remoteException) {
            throw remoteException;
        } catch(UserTransactionException userTransactionException) {
            throw userTransactionException;
        } catch(ProvisioningStorageException provisioningStorageException) {
            throw provisioningStorageException;
        } catch(java.lang.Exception $ex) {
            throw new UnexpectedException("undeclared checked exception", $ex);
        } 
    }

    /**
     * Index 11, the last entry of operations and so the highest index the older path sends.
     * Otherwise the same shape as addVariant.
     */
    public void updateVariant(ProvisioningVariant param1) throws UserTransactionException, ProvisioningStorageException, RemoteException {
        try {
            if(useNewInvoke) {
                // Reflective path with the single variant argument and this method's own hash.
                ref.invoke(this, InventoryAPIImpl_Stub_updateVariant_11, new java.lang.Object[] {param1}, -537192529116946587L);
            } else {
                RemoteCall $call = ref.newCall(this, operations, 11, interfaceHash);
                try {
                    java.io.ObjectOutput $out = $call.getOutputStream();
                    $out.writeObject(param1);
                } catch(java.io.IOException $ioe) {
                    throw new MarshalException("error marshalling arguments", $ioe);
                } 
                ref.invoke($call);
                // Releases the call once the remote update has returned, as in the other void
                // methods.
                ref.done($call);
            } 
        } catch(java.lang.RuntimeException runtimeException) {
            throw runtimeException;
        } catch(RemoteException remoteException) {
            throw remoteException;
        } catch(UserTransactionException userTransactionException) {
            throw userTransactionException;
        } catch(ProvisioningStorageException provisioningStorageException) {
            throw provisioningStorageException;
        } catch(java.lang.Exception $ex) {
            // Any checked exception outside the declared set reaches the caller only inside
            // UnexpectedException, with the original kept as its cause.
            throw new UnexpectedException("undeclared checked exception", $ex);
        } 
    }

}
