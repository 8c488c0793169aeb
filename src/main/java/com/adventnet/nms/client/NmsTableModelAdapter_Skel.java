/*
 * Server-side RMI skeleton for NmsTableModelAdapter. Its one operation, numbered 0, reads an
 * NmsTableModelEvent from the call and passes it to tableChanged on the target object. It then
 * signals a normal return.
 */
package com.adventnet.nms.client;

public final class NmsTableModelAdapter_Skel
    implements java.rmi.server.Skeleton
{
    private static final java.rmi.server.Operation[] operations = new java.rmi.server.Operation[] {
	new java.rmi.server.Operation("void tableChanged(com.adventnet.nms.server.NmsTableModelEvent)")
    };
    
    /**
     * Must match the hash the caller sends with a non-negative opnum, or dispatch throws
     * SkeletonMismatchException.
     */
    private static final long interfaceHash = -8457924128976806276L;
    
    public java.rmi.server.Operation[] getOperations() {
	return operations.clone();
    }
    
    public void dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall call, int opnum, long hash)
	throws java.lang.Exception
    {
	if (opnum < 0) {
	    // The hash form of the call is accepted only for tableChanged and is turned into operation
	    // number 0 for the switch.
	    if (hash == 2767792584086427523L) {
		opnum = 0;
	    } else {
		throw new java.rmi.UnmarshalException("invalid method hash");
	    }
	} else {
	    if (hash != interfaceHash)
		throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
	}
	
	NmsTableModelAdapter server = (NmsTableModelAdapter) obj;
	switch (opnum) {
	    /* -- tableChanged(com.adventnet.nms.server.NmsTableModelEvent evt) -- -method---number--- */
	case 0:
	    {
		com.adventnet.nms.server.NmsTableModelEvent $param_NmsTableModelEvent_1;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    // Deserializing the event needs its class on the server; a missing class becomes an
		    // UnmarshalException.
		    $param_NmsTableModelEvent_1 = (com.adventnet.nms.server.NmsTableModelEvent) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}

		// Any exception thrown by tableChanged propagates from dispatch, and no result stream is
		// opened.
		server.tableChanged($param_NmsTableModelEvent_1);
		try {
		    // tableChanged returns void, so only a normal-return header is opened and nothing is
		    // written to the stream.
		    call.getResultStream(true);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling return", e);
		}
	    }
	    break;
	default:
	    throw new java.rmi.UnmarshalException("invalid method number");
	}
    }
}
