package com.adventnet.nms.topodb;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.DBVector;
import com.adventnet.nms.store.NmsStorageException;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.Remote;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteStub;
import java.util.Vector;

/**
 * Client-side proxy for TopoAPI. Each method sends its arguments to the remote object and returns
 * the reply. The signature, argument order and numeric constants in every method must match the
 * server side exactly, or calls fail at dispatch or unmarshalling.
 */
public final class TopoDB_Stub
    extends RemoteStub
    implements TopoAPI, Remote
{
    /**
     * Chooses the wire protocol for every call. When true, each call goes through the single-step
     * invoke, keyed by a per-method hash. When false, the older stream protocol is used, keyed by
     * an operation index and an interface hash.
     */
    private static boolean useNewInvoke;
    /**
     * Method handles used only on the single-step path. The numeric suffix matches the operation
     * index that the stream path passes to newCall for the same method.
     */
    private static java.lang.reflect.Method $method_doStatusPoll_32;
    private static java.lang.reflect.Method $method_dontDiscoverNetwork_33;
    private static java.lang.reflect.Method $method_dontDiscoverNode_34;
    private static java.lang.reflect.Method $method_getByName_35;
    private static java.lang.reflect.Method $method_getCompleteList_36;
    private static java.lang.reflect.Method $method_getCurrentLockType_37;
    private static java.lang.reflect.Method $method_getDbObjects_38;
    private static java.lang.reflect.Method $method_getDiscoveryParameters_39;
    private static java.lang.reflect.Method $method_getGroupNames_40;
    private static java.lang.reflect.Method $method_getGroupNamesOfMO_41;
    private static java.lang.reflect.Method $method_getInterface_42;
    private static java.lang.reflect.Method $method_getInterfaceObjectKey_43;
    private static java.lang.reflect.Method $method_getInterfaces_44;
    private static java.lang.reflect.Method $method_getInterfacesOfNetwork_45;
    private static java.lang.reflect.Method $method_getInterfacesOfNode_46;
    private static java.lang.reflect.Method $method_getList_47;
    private static java.lang.reflect.Method $method_getLocalNetworkAddrs_48;
    private static java.lang.reflect.Method $method_getLockedObjectKeys_49;

    /**
     * Asks the server to status-poll the named object. There is no return value, so the stream
     * path reads nothing back after invoking.
     */
    public void doStatusPoll(String moName)
        throws UserTransactionException,
               NmsStorageException,
               java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		// The long literal is this method's hash. The receiver uses it to pick the method, so it
		// changes whenever the remote signature changes.
		ref.invoke(this, $method_doStatusPoll_32, new Object[] {
		    moName
		}, 2880294593929909471L);
	    } else {
		// The stream path sends operation index 32 with the interface hash. The same interface
		// hash appears in every method of this proxy, while the index differs per method.
		RemoteCall call =
		    ref.newCall(this, operations, 32,
				8624375873540180946L);
		try {
		    ObjectOutput out = call.getOutputStream();
		    // A null name is written as a null reference and reaches the server as null.
		    out.writeObject(moName);
		} catch (java.io.IOException ex) {
		    // An IOException while writing arguments means the request may not have been fully
		    // sent. It is reported as MarshalException, which is a RemoteException.
		    throw new java.rmi.MarshalException(
					    "error marshalling arguments", ex);
		}
		ref.invoke(call);
		// The call is released only after invoke returns normally here, because there is no reply
		// to read.
		ref.done(call);
	    }
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.adventnet.management.transaction.UserTransactionException ex) {
	    throw ex;
	} catch (com.adventnet.nms.store.NmsStorageException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
						   ex);
	}
    }

    /**
     * Returns the server's boolean answer for the given address and mask.
     */
    public boolean dontDiscoverNetwork(String ipAddr, String subnetMask)
        throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_dontDiscoverNetwork_33, new Object[] {
		    ipAddr, subnetMask
		}, -7304590387647699065L);
		// The single-step path returns primitives boxed, so the result is unboxed here. A null
		// result would throw NullPointerException, which propagates as a RuntimeException.
		return ((Boolean) $result).booleanValue();
	    } else {
		RemoteCall call =
		    ref.newCall(this, operations, 33,
				8624375873540180946L);
		try {
		    ObjectOutput out = call.getOutputStream();
		    // Arguments are written in parameter order, address first and then mask. The server
		    // reads them in the same order, so swapping these lines would swap the values it sees.
		    out.writeObject(ipAddr);
		    out.writeObject(subnetMask);
		} catch (java.io.IOException ex) {
		    throw new java.rmi.MarshalException(
					    "error marshalling arguments", ex);
		}
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    // The stream path reads the primitive directly rather than a boxed object, to match
		    // how the server writes a boolean return.
		    return in.readBoolean();
		} catch (java.io.IOException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} finally {
		    // The call is released in finally, so the connection is returned even when reading the
		    // reply fails.
		    ref.done(call);
		}
	    }
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
						   ex);
	}
    }

    /**
     * Same wire shape as dontDiscoverNetwork, but with its own hash and operation index 34.
     */
    public boolean dontDiscoverNode(String ipAddr, String subnetMask)
        throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_dontDiscoverNode_34, new Object[] {
		    ipAddr, subnetMask
		}, 5609748377145164712L);
		return ((Boolean) $result).booleanValue();
	    } else {
		RemoteCall call =
		    ref.newCall(this, operations, 34,
				8624375873540180946L);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(ipAddr);
		    out.writeObject(subnetMask);
		} catch (java.io.IOException ex) {
		    throw new java.rmi.MarshalException(
					    "error marshalling arguments", ex);
		}
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    return in.readBoolean();
		} catch (java.io.IOException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
						   ex);
	}
    }

    /**
     * Fetches the managed object registered under the given name.
     */
    public ManagedObject getByName(String objName)
        throws UserTransactionException,
               NmsStorageException,
               java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_getByName_35, new Object[] {
		    objName
		}, -8393971776118907082L);
		// A null reply passes through the cast as null. A reply of another type throws
		// ClassCastException, which reaches the caller as a RuntimeException.
		return (ManagedObject) $result;
	    } else {
		RemoteCall call =
		    ref.newCall(this, operations, 35,
				8624375873540180946L);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(objName);
		} catch (java.io.IOException ex) {
		    throw new java.rmi.MarshalException(
					    "error marshalling arguments", ex);
		}
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    // Deserializing the reply needs the ManagedObject class, and any subclass the server
		    // sends, on the client's classpath. If a class is missing, the ClassNotFoundException
		    // handler below reports it as UnmarshalException.
		    Object $result = in.readObject();
		    return (ManagedObject) $result;
		} catch (java.io.IOException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} catch (java.lang.ClassNotFoundException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.adventnet.management.transaction.UserTransactionException ex) {
	    throw ex;
	} catch (com.adventnet.nms.store.NmsStorageException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
						   ex);
	}
    }

    /**
     * Takes no arguments, so the single-step path passes null instead of an empty array, and the
     * stream path writes nothing before invoking.
     */
    public Vector getCompleteList()
        throws UserTransactionException,
               NmsStorageException,
               java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_getCompleteList_36, null, 7759144329937907649L);
		return (Vector) $result;
	    } else {
		RemoteCall call =
		    ref.newCall(this, operations, 36,
				8624375873540180946L);
		// With no arguments the output stream is never opened, and the request goes out as soon as
		// invoke is called.
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    return (Vector) $result;
		} catch (java.io.IOException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} catch (java.lang.ClassNotFoundException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.adventnet.management.transaction.UserTransactionException ex) {
	    throw ex;
	} catch (com.adventnet.nms.store.NmsStorageException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
						   ex);
	}
    }

    /**
     * Returns the server's lock type as an int. The meaning of each value is defined on the server
     * side.
     */
    public int getCurrentLockType(ManagedObject moobj)
        throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_getCurrentLockType_37, new Object[] {
		    moobj
		}, -4922951323455280987L);
		// The single-step path boxes the int as Integer, so a null here would fail with
		// NullPointerException.
		return ((Integer) $result).intValue();
	    } else {
		RemoteCall call =
		    ref.newCall(this, operations, 37,
				8624375873540180946L);
		try {
		    ObjectOutput out = call.getOutputStream();
		    // The whole object is serialized as the argument. The server works on a copy, so
		    // changes it makes are not seen in the caller's instance.
		    out.writeObject(moobj);
		} catch (java.io.IOException ex) {
		    throw new java.rmi.MarshalException(
					    "error marshalling arguments", ex);
		}
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    // Reads a raw int to match the primitive return type on the stream path.
		    return in.readInt();
		} catch (java.io.IOException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
						   ex);
	}
    }

    /**
     * Unlike the Vector-returning methods, this one declares only RemoteException. The catch chain
     * below therefore has no storage or transaction branches, and any other checked exception is
     * wrapped.
     */
    public DBVector getDbObjects()
        throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_getDbObjects_38, null, -6513800577598504517L);
		return (DBVector) $result;
	    } else {
		RemoteCall call =
		    ref.newCall(this, operations, 38,
				8624375873540180946L);
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    return (DBVector) $result;
		} catch (java.io.IOException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} catch (java.lang.ClassNotFoundException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
						   ex);
	}
    }

    /**
     * The returned Properties is a deserialized copy, so changing it on the client does not affect
     * the server.
     */
    public java.util.Properties getDiscoveryParameters()
        throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_getDiscoveryParameters_39, null, -4457950997964908838L);
		return (java.util.Properties) $result;
	    } else {
		RemoteCall call =
		    ref.newCall(this, operations, 39,
				8624375873540180946L);
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    return (java.util.Properties) $result;
		} catch (java.io.IOException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} catch (java.lang.ClassNotFoundException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
						   ex);
	}
    }

    /**
     * Each call returns a fresh deserialized Vector. Element types are not checked here.
     */
    public Vector getGroupNames()
        throws UserTransactionException,
               NmsStorageException,
               java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_getGroupNames_40, null, 2415019777866646798L);
		return (Vector) $result;
	    } else {
		RemoteCall call =
		    ref.newCall(this, operations, 40,
				8624375873540180946L);
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    return (Vector) $result;
		} catch (java.io.IOException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} catch (java.lang.ClassNotFoundException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.adventnet.management.transaction.UserTransactionException ex) {
	    throw ex;
	} catch (com.adventnet.nms.store.NmsStorageException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
						   ex);
	}
    }

    /**
     * The reply is cast to String[]. If the server returns an array of another component type, the
     * cast throws ClassCastException.
     */
    public String[] getGroupNamesOfMO(String moName)
        throws UserTransactionException,
               NmsStorageException,
               java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_getGroupNamesOfMO_41, new Object[] {
		    moName
		}, 7413359415784466002L);
		return (String[]) $result;
	    } else {
		RemoteCall call =
		    ref.newCall(this, operations, 41,
				8624375873540180946L);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(moName);
		} catch (java.io.IOException ex) {
		    throw new java.rmi.MarshalException(
					    "error marshalling arguments", ex);
		}
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    return (String[]) $result;
		} catch (java.io.IOException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} catch (java.lang.ClassNotFoundException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.adventnet.management.transaction.UserTransactionException ex) {
	    throw ex;
	} catch (com.adventnet.nms.store.NmsStorageException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
						   ex);
	}
    }

    /**
     * Fetches the interface object for the given name as an IpAddress.
     */
    public IpAddress getInterface(String objName)
        throws UserTransactionException,
               NmsStorageException,
               java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_getInterface_42, new Object[] {
		    objName
		}, -5655856242447837691L);
		return (IpAddress) $result;
	    } else {
		RemoteCall call =
		    ref.newCall(this, operations, 42,
				8624375873540180946L);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(objName);
		} catch (java.io.IOException ex) {
		    throw new java.rmi.MarshalException(
					    "error marshalling arguments", ex);
		}
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    return (IpAddress) $result;
		} catch (java.io.IOException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} catch (java.lang.ClassNotFoundException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.adventnet.management.transaction.UserTransactionException ex) {
	    throw ex;
	} catch (com.adventnet.nms.store.NmsStorageException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
						   ex);
	}
    }

    /**
     * Maps an address string to the interface's object key. The server decides whether an unknown
     * address yields null or an exception.
     */
    public String getInterfaceObjectKey(String ipAddr)
        throws UserTransactionException,
               NmsStorageException,
               java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_getInterfaceObjectKey_43, new Object[] {
		    ipAddr
		}, -6070653954150480308L);
		return (String) $result;
	    } else {
		RemoteCall call =
		    ref.newCall(this, operations, 43,
				8624375873540180946L);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(ipAddr);
		} catch (java.io.IOException ex) {
		    throw new java.rmi.MarshalException(
					    "error marshalling arguments", ex);
		}
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    return (String) $result;
		} catch (java.io.IOException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} catch (java.lang.ClassNotFoundException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.adventnet.management.transaction.UserTransactionException ex) {
	    throw ex;
	} catch (com.adventnet.nms.store.NmsStorageException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
						   ex);
	}
    }

    /**
     * Returns all interfaces known to the server in one reply. A large topology means a large
     * serialized payload on this single call.
     */
    public Vector getInterfaces()
        throws UserTransactionException,
               NmsStorageException,
               java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_getInterfaces_44, null, 6032286967050836657L);
		return (Vector) $result;
	    } else {
		RemoteCall call =
		    ref.newCall(this, operations, 44,
				8624375873540180946L);
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    return (Vector) $result;
		} catch (java.io.IOException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} catch (java.lang.ClassNotFoundException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.adventnet.management.transaction.UserTransactionException ex) {
	    throw ex;
	} catch (com.adventnet.nms.store.NmsStorageException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
						   ex);
	}
    }

    /**
     * Interfaces under one network address. The string is sent as given, with no formatting on the
     * client.
     */
    public Vector getInterfacesOfNetwork(String networkAddr)
        throws UserTransactionException,
               NmsStorageException,
               java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_getInterfacesOfNetwork_45, new Object[] {
		    networkAddr
		}, -9026307361914801126L);
		return (Vector) $result;
	    } else {
		RemoteCall call =
		    ref.newCall(this, operations, 45,
				8624375873540180946L);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(networkAddr);
		} catch (java.io.IOException ex) {
		    throw new java.rmi.MarshalException(
					    "error marshalling arguments", ex);
		}
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    return (Vector) $result;
		} catch (java.io.IOException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} catch (java.lang.ClassNotFoundException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.adventnet.management.transaction.UserTransactionException ex) {
	    throw ex;
	} catch (com.adventnet.nms.store.NmsStorageException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
						   ex);
	}
    }

    /**
     * Interfaces belonging to the node identified by the given key.
     */
    public Vector getInterfacesOfNode(String nodeKey)
        throws UserTransactionException,
               NmsStorageException,
               java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_getInterfacesOfNode_46, new Object[] {
		    nodeKey
		}, -7833070116218470887L);
		return (Vector) $result;
	    } else {
		RemoteCall call =
		    ref.newCall(this, operations, 46,
				8624375873540180946L);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(nodeKey);
		} catch (java.io.IOException ex) {
		    throw new java.rmi.MarshalException(
					    "error marshalling arguments", ex);
		}
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    return (Vector) $result;
		} catch (java.io.IOException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} catch (java.lang.ClassNotFoundException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.adventnet.management.transaction.UserTransactionException ex) {
	    throw ex;
	} catch (com.adventnet.nms.store.NmsStorageException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
						   ex);
	}
    }

    /**
     * Operation index 47 on the stream path. Its reply is read the same way as the other Vector
     * queries.
     */
    public Vector getList()
        throws UserTransactionException,
               NmsStorageException,
               java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_getList_47, null, -4033828401923336111L);
		return (Vector) $result;
	    } else {
		RemoteCall call =
		    ref.newCall(this, operations, 47,
				8624375873540180946L);
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    return (Vector) $result;
		} catch (java.io.IOException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} catch (java.lang.ClassNotFoundException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (com.adventnet.management.transaction.UserTransactionException ex) {
	    throw ex;
	} catch (com.adventnet.nms.store.NmsStorageException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
						   ex);
	}
    }

    /**
     * Returns a single String rather than a collection. Any structure inside the string is defined
     * by the server.
     */
    public String getLocalNetworkAddrs()
        throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_getLocalNetworkAddrs_48, null, -2775261237953624078L);
		return (String) $result;
	    } else {
		RemoteCall call =
		    ref.newCall(this, operations, 48,
				8624375873540180946L);
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    return (String) $result;
		} catch (java.io.IOException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} catch (java.lang.ClassNotFoundException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
						   ex);
	}
    }

    /**
     * Keys of objects the server currently holds locked. An empty array or null is passed through
     * as received.
     */
    public String[] getLockedObjectKeys()
        throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_getLockedObjectKeys_49, null, 5616813127141611028L);
		return (String[]) $result;
	    } else {
		RemoteCall call =
		    ref.newCall(this, operations, 49,
				8624375873540180946L);
		ref.invoke(call);
		try {
		    ObjectInput in = call.getInputStream();
		    Object $result = in.readObject();
		    // The array is freshly deserialized, so the caller may modify it without affecting the
		    // server.
		    return (String[]) $result;
		} catch (java.io.IOException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} catch (java.lang.ClassNotFoundException ex) {
		    throw new java.rmi.UnmarshalException(
					    "error unmarshalling return", ex);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (java.lang.RuntimeException ex) {
	    throw ex;
	} catch (java.rmi.RemoteException ex) {
	    throw ex;
	} catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception",
						   ex);
	}
    }

}
