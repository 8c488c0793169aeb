/*
 * Dispatches incoming calls to RemoteMOProxyImpl under the stub/skeleton form of Java RMI.
 * dispatch first works out which of the six operations a call names. It reads that operation's
 * arguments from the call's input stream, releases the stream, invokes the matching method on the
 * proxy, and writes any return value to the result stream. Exceptions thrown by the proxy method
 * are not caught here and leave dispatch as they are. The order of the operations array defines
 * the operation numbers the switch uses.
 */
package com.adventnet.nms.fe.provisioning;

import java.io.IOException;
import java.io.ObjectInput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;
import java.util.Properties;

public final class RemoteMOProxyImpl_Skel implements java.rmi.server.Skeleton
{
    /**
     * Entry i describes opnum i, so reordering this array would misroute calls unless the switch
     * and the hash table change with it.
     */
    private static final java.rmi.server.Operation[] operations = {
	new java.rmi.server.Operation("java.util.Properties getProperties()"),
	new java.rmi.server.Operation("java.lang.String getProperty(java.lang.String)"),
	new java.rmi.server.Operation("java.lang.Object invokeMethod(java.lang.String, java.lang.Object[])"),
	new java.rmi.server.Operation("void setProperties(java.util.Properties)"),
	new java.rmi.server.Operation("void setProperty(java.lang.String, java.lang.String)"),
	new java.rmi.server.Operation("void update()")
    };
    
    /**
     * Checked only when the caller sends a non-negative operation number; a mismatch throws
     * SkeletonMismatchException before any argument is read.
     */
    private static final long interfaceHash = 8437006414598765064L;
    
    public java.rmi.server.Operation[] getOperations() {
	// Returns a copy so callers cannot alter the shared static array.
	return((java.rmi.server.Operation[]) operations.clone());
    }
    
    public void dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall call, int opnum, long hash)
	throws java.lang.Exception
    {
	// A negative opnum means the method is named by a per-method hash instead; each recognised
	// hash selects the index of its entry in operations, and an unknown hash rejects the call.
	if (opnum < 0) {
	    if (hash == 6672352354970976945L) { opnum = 0; }
	    else if (hash == 77249282285080913L) { opnum = 1; }
	    else if (hash == -2459155270227952825L) { opnum = 2; }
	    else if (hash == 6346932169285354983L) { opnum = 3; }
	    else if (hash == 3451428662662065661L) { opnum = 4; }
	    else if (hash == 1280084423979775606L) { opnum = 5; }
	    else { throw new java.rmi.UnmarshalException("invalid method hash"); }
	} else {
	    if (hash != interfaceHash)
		throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
	}
	
	// Throws ClassCastException if the dispatched object is not a RemoteMOProxyImpl.
	RemoteMOProxyImpl server = (RemoteMOProxyImpl) obj;
	switch (opnum) {
	case 0: // getProperties()
	{
	    // There are no arguments to read, so the input stream is released at once, before the
	    // server method runs.
	    call.releaseInputStream();
	    java.util.Properties $result = server.getProperties();
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (java.io.IOException e) {
		throw new java.rmi.MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	case 1: // getProperty(String)
	{
	    java.lang.String $param_String_1;
	    try {
		java.io.ObjectInput in = call.getInputStream();
		// Arguments are read in declaration order; the finally releases the input stream even when
		// reading fails, and IOException or ClassNotFoundException becomes UnmarshalException.
		$param_String_1 = (java.lang.String) in.readObject();
	    } catch (java.io.IOException e) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		call.releaseInputStream();
	    }
	    java.lang.String $result = server.getProperty($param_String_1);
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (java.io.IOException e) {
		throw new java.rmi.MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	case 2: // invokeMethod(String, Object[])
	{
	    java.lang.String $param_String_1;
	    java.lang.Object[] $param_arrayOf_Object_2;
	    try {
		java.io.ObjectInput in = call.getInputStream();
		$param_String_1 = (java.lang.String) in.readObject();
		$param_arrayOf_Object_2 = (java.lang.Object[]) in.readObject();
	    } catch (java.io.IOException e) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		call.releaseInputStream();
	    }
	    java.lang.Object $result = server.invokeMethod($param_String_1, $param_arrayOf_Object_2);
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (java.io.IOException e) {
		throw new java.rmi.MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	case 3: // setProperties(Properties)
	{
	    java.util.Properties $param_Properties_1;
	    try {
		java.io.ObjectInput in = call.getInputStream();
		$param_Properties_1 = (java.util.Properties) in.readObject();
	    } catch (java.io.IOException e) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		call.releaseInputStream();
	    }
	    server.setProperties($param_Properties_1);
	    try {
		// The result stream is opened though nothing is written, because obtaining it with true
		// marks the call as a normal return for this void method.
		java.io.ObjectOutput out = call.getResultStream(true);
	    } catch (java.io.IOException e) {
		throw new java.rmi.MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	case 4: // setProperty(String, String)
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
		call.releaseInputStream();
	    }
	    server.setProperty($param_String_1, $param_String_2);
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
	    } catch (java.io.IOException e) {
		throw new java.rmi.MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	case 5: // update()
	{
	    call.releaseInputStream();
	    server.update();
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
	    } catch (java.io.IOException e) {
		throw new java.rmi.MarshalException("error marshalling return", e);
	    }
	    break;
	}
	
	default:
	    // Reached only for a non-negative opnum above 5 that passed the interface hash check.
	    throw new java.rmi.UnmarshalException("invalid method number");
	}
    }
}
