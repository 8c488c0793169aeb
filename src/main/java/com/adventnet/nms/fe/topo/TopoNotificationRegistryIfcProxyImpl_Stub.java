/*
 * Client-side RMI stub for the topology notification registry: each of its two methods sends one
 * TopoNotificationFilter to the remote object behind the inherited RemoteRef and returns the
 * boolean the remote side answers. The static initializer checks whether RemoteRef offers the
 * reflective invoke(Remote, Method, Object[], long). If it does, calls go through that method with
 * cached Method objects. Otherwise they use the older newCall, invoke and done sequence, which
 * picks the operation by index into the operations array and writes the argument by hand. Callers
 * only ever see RuntimeException or RemoteException.
 */
package com.adventnet.nms.fe.topo;

public final class TopoNotificationRegistryIfcProxyImpl_Stub
extends java.rmi.server.RemoteStub
implements com.adventnet.nms.topodb.TopoNotificationRegistryIfc, java.rmi.Remote
{
    /**
     * The older call path selects an entry by position, 0 for register and 1 for unregister, so
     * this order must match the indices passed to newCall below.
     */
    private static final java.rmi.server.Operation[] operations = {
	new java.rmi.server.Operation("boolean registerNotificationFilter(com.adventnet.nms.topodb.TopoNotificationFilter)"),
	new java.rmi.server.Operation("boolean unregisterNotificationFilter(com.adventnet.nms.topodb.TopoNotificationFilter)")
    };
    
    /**
     * Passed with every older-style call so the remote side can check that both ends agree on the
     * interface; it must not change unless the remote side changes with it.
     */
    private static final long interfaceHash = -1842716678511601089L;
    
    private static final long serialVersionUID = 2;
    
    /**
     * Decided once at class load; the two Method fields are read only when this is true.
     */
    private static boolean useNewInvoke;
    private static java.lang.reflect.Method $method_registerNotificationFilter_0;
    private static java.lang.reflect.Method $method_unregisterNotificationFilter_1;
    
    static {
	// If either getMethod lookup fails, the catch sets useNewInvoke back to false, so the possibly
	// null Method fields are never used.
	try {
	    java.rmi.server.RemoteRef.class.getMethod("invoke", new java.lang.Class[] {
		java.rmi.Remote.class,
		java.lang.reflect.Method.class,
		java.lang.Object[].class,
		long.class
	    });
	    useNewInvoke = true;
	    $method_registerNotificationFilter_0 = com.adventnet.nms.topodb.TopoNotificationRegistryIfc.class.getMethod("registerNotificationFilter", new java.lang.Class[] {com.adventnet.nms.topodb.TopoNotificationFilter.class});
	    $method_unregisterNotificationFilter_1 = com.adventnet.nms.topodb.TopoNotificationRegistryIfc.class.getMethod("unregisterNotificationFilter", new java.lang.Class[] {com.adventnet.nms.topodb.TopoNotificationFilter.class});
	} catch (java.lang.NoSuchMethodException e) {
	    useNewInvoke = false;
	}
    }
    
    // constructors
    public TopoNotificationRegistryIfcProxyImpl_Stub() {
	super();
    }
    /**
     * Every remote call in this stub goes through the RemoteRef given here, held by the superclass
     * as ref.
     */
    public TopoNotificationRegistryIfcProxyImpl_Stub(java.rmi.server.RemoteRef ref) {
	super(ref);
    }
    
    // methods from remote interfaces
    
    // implementation of registerNotificationFilter(TopoNotificationFilter)
    public boolean registerNotificationFilter(com.adventnet.nms.topodb.TopoNotificationFilter $param_TopoNotificationFilter_1) throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		// The long identifies the remote method to the server, and the reply comes back boxed, so
		// it is cast to Boolean and unboxed.
		Object $result = ref.invoke(this, $method_registerNotificationFilter_0, new java.lang.Object[] {$param_TopoNotificationFilter_1}, -8386734283764082314L);
		return ((Boolean) $result).booleanValue();
	    } else {
		// Operation index 0 selects the register entry in operations.
		java.rmi.server.RemoteCall call = ref.newCall((java.rmi.server.RemoteObject) this, operations, 0, interfaceHash);
		try {
		    java.io.ObjectOutput out = call.getOutputStream();
		    out.writeObject($param_TopoNotificationFilter_1);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		// Sends the marshalled call and waits for the reply; a remote failure surfaces here as an
		// exception.
		ref.invoke(call);
		boolean $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $result = in.readBoolean();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
		    // Runs even when reading the reply fails, so the call is always released after invoke.
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of unregisterNotificationFilter(TopoNotificationFilter)
    public boolean unregisterNotificationFilter(com.adventnet.nms.topodb.TopoNotificationFilter $param_TopoNotificationFilter_1) throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, $method_unregisterNotificationFilter_1, new java.lang.Object[] {$param_TopoNotificationFilter_1}, -1841080788068603628L);
		return ((Boolean) $result).booleanValue();
	    } else {
		// Same sequence as registration, but index 1 selects the unregister entry.
		java.rmi.server.RemoteCall call = ref.newCall((java.rmi.server.RemoteObject) this, operations, 1, interfaceHash);
		try {
		    java.io.ObjectOutput out = call.getOutputStream();
		    out.writeObject($param_TopoNotificationFilter_1);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		boolean $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    // The reply is read as a raw boolean on this path, unlike the boxed Boolean returned
		    // by the reflective path.
		    $result = in.readBoolean();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
}
