/*
 * Serves remote calls for ShutDownAPIFEImpl. dispatch checks the caller's hash, reads two String
 * arguments, invokes shutDownServer(String, String), then sends an empty normal result. Only
 * operation 0 exists.
 */
package com.adventnet.nms.fe.admin;

public final class ShutDownAPIFEImpl_Skel implements java.rmi.server.Skeleton {
    
    private static final java.rmi.server.Operation[] operations = {
	new java.rmi.server.Operation("void shutDownServer(java.lang.String, java.lang.String)")
    };
    
    private static final long interfaceHash = 8252178216438704933L;

    public void dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall call, int opnum, long hash)
	throws java.lang.Exception
    {
	// A negative opnum means the caller names the method by its hash, and only this one method
	// hash maps to operation 0. Otherwise the interface hash must match.
	if (opnum < 0) {
	    if (hash != 2047807266261749729L) {
		throw new java.rmi.UnmarshalException("invalid method hash");
	    } else {
		opnum = 0;
	    }
	} else {
	    if (hash != interfaceHash)
		throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
	}
	
	ShutDownAPIFEImpl server = (ShutDownAPIFEImpl) obj;
	switch (opnum) {
	case 0:
	    {
		java.lang.String $param_String_1;
		java.lang.String $param_String_2;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_String_1 = (java.lang.String) in.readObject();
		    $param_String_2 = (java.lang.String) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    // Released before the server call, even when reading the arguments fails.
		    call.releaseInputStream();
		}
		server.shutDownServer($param_String_1, $param_String_2);
		try {
		    call.getResultStream(true);
		    return;
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling return", e);
		}
	    }
	default:
	    throw new java.rmi.UnmarshalException("invalid method number");
	}
    }
    
    public java.rmi.server.Operation[] getOperations()
    {
	// A clone keeps callers from replacing entries in the shared static array.
	return operations.clone();
    }

}
