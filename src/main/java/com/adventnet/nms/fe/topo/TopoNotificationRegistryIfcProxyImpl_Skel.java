/*
 * Server-side RMI skeleton that dispatches incoming calls to a
 * TopoNotificationRegistryIfcProxyImpl. For each call it resolves the operation, reads the
 * TopoNotificationFilter argument, invokes registerNotificationFilter or
 * unregisterNotificationFilter, and writes back the boolean result. Streaming errors become
 * UnmarshalException or MarshalException, and unknown operations are rejected.
 */
package com.adventnet.nms.fe.topo;

public final class TopoNotificationRegistryIfcProxyImpl_Skel implements java.rmi.server.Skeleton
{
    /**
     * The array order defines the operation numbers: 0 is register, 1 is unregister.
     */
    private static final java.rmi.server.Operation[] operations = {
	new java.rmi.server.Operation("boolean registerNotificationFilter(com.adventnet.nms.topodb.TopoNotificationFilter)"),
	new java.rmi.server.Operation("boolean unregisterNotificationFilter(com.adventnet.nms.topodb.TopoNotificationFilter)")
    };
    
    /**
     * Checked only when the caller sends an explicit operation number.
     */
    private static final long interfaceHash = -1842716678511601089L;
    
    public java.rmi.server.Operation[] getOperations() {
	// Returns a copy so callers cannot alter the shared static array.
	return operations.clone();
    }
    
    public void dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall call, int opnum, long hash)
	throws java.lang.Exception
    {
	// A negative opnum means the caller identifies the method by hash; each of the two known
	// hashes maps to index 0 or 1, and any other hash is rejected.
	if (opnum < 0) {
	    if (hash == -8386734283764082314L) {
		opnum = 0;
	    } else if (hash == -1841080788068603628L) {
		opnum = 1;
	    } else {
		throw new java.rmi.UnmarshalException("invalid method hash");
	    }
	} else {
	    // With an explicit opnum the whole interface hash must match, otherwise the skeleton does
	    // not fit the stub.
	    if (hash != interfaceHash)
		throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
	}
	
	// The cast fails with ClassCastException if the skeleton is attached to any other remote
	// object.
	TopoNotificationRegistryIfcProxyImpl server = (TopoNotificationRegistryIfcProxyImpl) obj;
	switch (opnum) {
	case 0: {
	    com.adventnet.nms.topodb.TopoNotificationFilter $param_TopoNotificationFilter_1;
	    try {
		java.io.ObjectInput in = call.getInputStream();
		$param_TopoNotificationFilter_1 = ((com.adventnet.nms.topodb.TopoNotificationFilter) in.readObject());
	    } catch (java.io.IOException e) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		// The argument stream is released in every case, before the method runs and the result
		// stream is opened.
		call.releaseInputStream();
	    }
	    boolean $result = server.registerNotificationFilter($param_TopoNotificationFilter_1);
	    try {
		// true marks a normal return rather than an exception result.
		java.io.ObjectOutput out = call.getResultStream(true);
		out.writeBoolean($result);
	    } catch (java.io.IOException e) {
		throw new java.rmi.MarshalException("error marshalling return", e);
	    }
	    break;
	}
	case 1: {
	    com.adventnet.nms.topodb.TopoNotificationFilter $param_TopoNotificationFilter_1;
	    try {
		java.io.ObjectInput in = call.getInputStream();
		$param_TopoNotificationFilter_1 = ((com.adventnet.nms.topodb.TopoNotificationFilter) in.readObject());
	    } catch (java.io.IOException e) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		call.releaseInputStream();
	    }
	    // Same unmarshal, invoke and marshal sequence as case 0, for the unregister operation.
	    boolean $result = server.unregisterNotificationFilter($param_TopoNotificationFilter_1);
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		out.writeBoolean($result);
	    } catch (java.io.IOException e) {
		throw new java.rmi.MarshalException("error marshalling return", e);
	    }
	    break;
	}
	default:
	    // Reached for an opnum of 2 or more, since negative values were mapped to 0 or 1 or
	    // rejected earlier.
	    throw new java.rmi.UnmarshalException("invalid method number");
	}
    }
    
}
