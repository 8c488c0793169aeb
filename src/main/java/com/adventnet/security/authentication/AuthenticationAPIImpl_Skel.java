/*
 * Server-side RMI dispatcher for AuthenticationAPIImpl: dispatch receives either an operation
 * number or a method hash, unmarshals the arguments, invokes the matching method on the server
 * object and marshals the return value. Exceptions thrown by the server methods pass out of
 * dispatch unchanged, while stream errors become UnmarshalException or MarshalException.
 */
package com.adventnet.security.authentication;

import java.io.IOException;
import java.io.ObjectInput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

/*************************************************************************
 *
 * Skeleton for remote interface com.adventnet.security.authentication.AuthenticationAPI
 */

public final class AuthenticationAPIImpl_Skel implements Skeleton {
    /**
     * Order matters: each index is the opnum that the switch in dispatch handles, so reordering
     * entries would route calls to the wrong method.
     */
    private static final Operation[] operations = new Operation[] {
	new Operation("java.lang.String getChallenge(java.lang.String)"),
	new Operation("void init(java.lang.Object)"),
	new Operation("boolean isPasswordAged(java.lang.String)"),
	new Operation("boolean isUserEnabled(java.lang.String)"),
	new Operation("boolean verifyCredentials(java.lang.String, com.adventnet.security.authentication.AuthenticationTicket)"),
	new Operation("boolean verifyCredentials(java.lang.String, java.lang.String)")};

    /**
     * Checked when a caller sends an explicit operation number, so caller and server must agree on
     * the same interface.
     */
    private static final long interfaceHash = 7326075858696355062L;

    public void dispatch(Remote obj, RemoteCall call, int opnum, long hash)	throws Exception
    {
	// A negative opnum means the caller identifies the method by a per-method hash; each constant
	// maps to one index of operations, and unknown hashes are rejected.
	if (opnum < 0) {
	    if (hash == 4979149848150101293L)
		opnum = 0;
	    else if (hash == -5959005821997279769L)
		opnum = 1;
	    else if (hash == -5698671476061930568L)
		opnum = 2;
	    else if (hash == -331952528774008242L)
		opnum = 3;
	    else if (hash == -704164157158732293L)
		opnum = 4;
	    else if (hash == -5766259343954017882L)
		opnum = 5;
	    else {
		throw new UnmarshalException("invalid method hash");
            }
	} else {
	    if (hash != interfaceHash)
		throw new SkeletonMismatchException("interface hash mismatch");
        }


	// The cast throws ClassCastException if the exported object is not an AuthenticationAPIImpl.
	com.adventnet.security.authentication.AuthenticationAPIImpl server =
	    (com.adventnet.security.authentication.AuthenticationAPIImpl) obj;
	switch (opnum) {
	case 0: // java.lang.String getChallenge(java.lang.String)
	{
            java.lang.String result; 
            java.lang.String user;
            try {
		// Arguments are read in declaration order, and the input stream is released in finally
		// before the server method runs, so it is freed even when unmarshalling fails.
		ObjectInput in = call.getInputStream();
		user = (java.lang.String) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		call.releaseInputStream();
	    }
            // An exception from getChallenge propagates out of dispatch, and no result stream is
            // opened here.
            result = server.getChallenge( user );
	    try {
		// getResultStream(true) marks a normal return before the String result is written.
		java.io.ObjectOutput out = call.getResultStream(true);
		out.writeObject(result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
        }
	case 1: // void init(java.lang.Object)
	{
            java.lang.Object relationalAPI;
            try {
		ObjectInput in = call.getInputStream();
		relationalAPI = in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		call.releaseInputStream();
	    }
            server.init( relationalAPI );
	    try {
		// init returns void, so the result stream is opened only to signal a normal return.
		call.getResultStream(true);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
        }
	case 2: // boolean isPasswordAged(java.lang.String)
	{
            boolean result; 
            java.lang.String user;
            try {
		ObjectInput in = call.getInputStream();
		user = (java.lang.String) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		call.releaseInputStream();
	    }
            result = server.isPasswordAged( user );
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		// Primitive results are written with writeBoolean rather than as objects.
		out.writeBoolean(result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
        }
	case 3: // boolean isUserEnabled(java.lang.String)
	{
            boolean result; 
            java.lang.String user;
            try {
		ObjectInput in = call.getInputStream();
		user = (java.lang.String) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		call.releaseInputStream();
	    }
            result = server.isUserEnabled( user );
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		out.writeBoolean(result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
        }
	case 4: // boolean verifyCredentials(java.lang.String, com.adventnet.security.authentication.AuthenticationTicket)
	{
            boolean result; 
            java.lang.String user;
            com.adventnet.security.authentication.AuthenticationTicket ticket;
            try {
		ObjectInput in = call.getInputStream();
		user = (java.lang.String) in.readObject();
		// The ticket is deserialized as an AuthenticationTicket; its concrete class, such as
		// AuthTicket, must be loadable, or ClassNotFoundException becomes UnmarshalException.
		ticket = (com.adventnet.security.authentication.AuthenticationTicket) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		call.releaseInputStream();
	    }
            result = server.verifyCredentials( user, ticket );
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		out.writeBoolean(result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
        }
	case 5: // boolean verifyCredentials(java.lang.String, java.lang.String)
	{
            boolean result; 
            java.lang.String user;
            java.lang.String response;
            try {
		ObjectInput in = call.getInputStream();
		user = (java.lang.String) in.readObject();
		// The two strings are read in the order the caller wrote them: user, then response.
		response = (java.lang.String) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		call.releaseInputStream();
	    }
            result = server.verifyCredentials( user, response );
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		out.writeBoolean(result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
        }
	default:
	    // Only reachable with an explicit opnum outside 0 to 5, since the hash path assigns only
	    // those values.
	    throw new UnmarshalException("invalid method number");
	}
    }

    /**
     * Returns a copy so callers cannot alter the shared static array.
     */
    public Operation[] getOperations() { return operations.clone(); }
}
