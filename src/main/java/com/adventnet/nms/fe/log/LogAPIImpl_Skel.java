/*
 * RMI skeleton that unpacks incoming calls for LogAPIImpl, runs err or out on the target object
 * and writes back the boolean result. dispatch first settles the operation: a negative opnum means
 * the call names its method by hash, and otherwise the opnum is used directly once the interface
 * hash matches. Arguments are read in declaration order, and the input stream is released before
 * the method runs. Stream failures surface as UnmarshalException or MarshalException.
 */
package com.adventnet.nms.fe.log;

public final class LogAPIImpl_Skel implements java.rmi.server.Skeleton {
    /**
     * A position in this array is the opnum that dispatch switches on: 0 is err and 1 is out.
     */
    private static final java.rmi.server.Operation[] operations = {
	new java.rmi.server.Operation("boolean err(java.lang.String, java.lang.String, java.lang.Throwable)"),
	new java.rmi.server.Operation("boolean out(java.lang.String, java.lang.String)")
    };
    
    private static final long interfaceHash = -3064097330219529711L;
    
    public java.rmi.server.Operation[] getOperations() {
	// Hands out a copy so that callers cannot alter the shared table.
	return operations.clone();
    }
    
    public void dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall call,
			 int opnum, long hash)
	throws java.lang.Exception
    {
	if (opnum < 0) {
	    // Each known method hash maps to its index in operations, and any other hash is rejected
	    // before the target object is touched.
	    if (hash == 2042285022742599139L) {
		opnum = 0;
	    } else if (hash == -4011326997487189932L) {
		opnum = 1;
	    } else {
		throw new java.rmi.UnmarshalException("invalid method hash");
	    }
	} else {
	    // A nonnegative opnum is accepted only when the caller's hash equals interfaceHash, so a
	    // stub built for a different interface is refused.
	    if (hash != 
		interfaceHash) {
		throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
	    }
	}
	// The cast throws ClassCastException if the exported object is not a LogAPIImpl.
	com.adventnet.nms.fe.log.LogAPIImpl server = (com.adventnet.nms.fe.log.LogAPIImpl) obj;
	switch (opnum) {
	case 0: 
	    java.lang.Throwable $param_Throwable_2;
	    java.lang.String $param_String_1;
	    java.lang.String $param_String_0;
	    try {
		java.io.ObjectInput in = call.getInputStream();
		$param_String_0 = (java.lang.String) in.readObject();
		$param_String_1 = (java.lang.String) in.readObject();
		$param_Throwable_2 = (java.lang.Throwable) in.readObject();
	    } catch (java.io.IOException e) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments",
						      e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments",
						      e);
	    } finally {
		// Released in finally, so the stream is freed even when reading an argument fails.
		call.releaseInputStream();
	    }
	    boolean $result = server.err($param_String_0, $param_String_1,
					 $param_Throwable_2);
	    try {
		// true requests a normal-return stream; an exception thrown by err itself leaves dispatch
		// before this point.
		java.io.ObjectOutput out = call.getResultStream(true);
		out.writeBoolean($result);
	    } catch (java.io.IOException e) {
		throw new java.rmi.MarshalException("error marshalling return",
						    e);
	    }
	    break;
	    
	// Same steps as case 0, with two String arguments and no Throwable.
	case 1: 
	    java.lang.String $param_String_4;
	    java.lang.String $param_String_3;
	    try {
		java.io.ObjectInput in = call.getInputStream();
		$param_String_3 = (java.lang.String) in.readObject();
		$param_String_4 = (java.lang.String) in.readObject();
	    } catch (java.io.IOException e) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments",
						      e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments",
						      e);
	    } finally {
		call.releaseInputStream();
	    }
	    boolean $result_5 = server.out($param_String_3, $param_String_4);
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		out.writeBoolean($result_5);
	    } catch (java.io.IOException e) {
		throw new java.rmi.MarshalException("error marshalling return",
						    e);
	    }
	    break;
	    
	// Reached only for an opnum above 1 that was given directly with a matching interface hash.
	default: 
	    throw new java.rmi.UnmarshalException("invalid method number");
	}
    }
}
