/*
 * Server-side RMI skeleton for ClientSessionImpl. dispatch checks the caller's operation number or
 * method hash, then reads the String argument from the call and invokes send on the target. It
 * then opens an empty result stream for the void return.
 */
package com.adventnet.nms.client;

public final class ClientSessionImpl_Skel
    implements java.rmi.server.Skeleton
{
    /**
     * An operation's position in this array is the number dispatch switches on.
     */
    private static final java.rmi.server.Operation[] operations = new java.rmi.server.Operation[] {
	new java.rmi.server.Operation("void send(java.lang.String)")
    };
    
    private static final long interfaceHash = 3533918754377558018L;
    
    public java.rmi.server.Operation[] getOperations() {
	// Returns a clone so callers cannot replace entries in the shared static array.
	return operations.clone();
    }
    
    public void dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall call, int opnum, long hash)
	throws java.lang.Exception
    {
	// A negative opnum means the caller named the method by hash; only one hash is accepted,
	// mapping to operation 0, otherwise opnum must come with interfaceHash.
	if (opnum < 0) {
	    if (hash == 4948365269230768819L) {
		opnum = 0;
	    } else {
		throw new java.rmi.UnmarshalException("invalid method hash");
	    }
	} else {
	    if (hash != interfaceHash)
		throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
	}
	
	ClientSessionImpl server = (ClientSessionImpl) obj;
	switch (opnum) {
	    /* ------------ send(java.lang.String message) ------ -method---number--- */
	case 0:
	    {
		java.lang.String $param_String_1;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_String_1 = (java.lang.String) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    // Released in finally, so the stream is freed before send runs, even on a read error.
		    call.releaseInputStream();
		}

		server.send($param_String_1);
		try {
		    // send returns void, so the result stream signals a normal return and nothing is
		    // written.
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
