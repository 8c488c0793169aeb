/*
 * Handles RMI calls for EventParserAPIImpl on the server side. It turns the caller's operation
 * number or method hash into an index, reads the arguments from the call's input stream and
 * releases that stream. It then runs the matching method and writes any result to the result
 * stream. Index order in operations matches the switch cases, so the two must change together.
 * Exceptions from the invoked method leave dispatch unchanged.
 */
package com.adventnet.nms.eventdb;

public final class EventParserAPIImpl_Skel implements java.rmi.server.Skeleton {
    /**
     * Checked only when the caller sends a non-negative operation number. A mismatch means the
     * caller expects a different interface definition.
     */
    private static final long interfaceHash = 7245109625922649411L;
    
    /**
     * Position is the operation number: index 0 is deleteAllEventParsers and 6 is setEventParsers,
     * matching the cases below.
     */
    private static final java.rmi.server.Operation[] operations = {
	new java.rmi.server.Operation("void deleteAllEventParsers()"),
	new java.rmi.server.Operation("boolean deleteEventParser(java.lang.String)"),
	new java.rmi.server.Operation("void enableParsers(java.lang.String[], boolean)"),
	new java.rmi.server.Operation("java.util.Properties getEventParsersFromFile(java.lang.String)[]"),
	new java.rmi.server.Operation("boolean saveEventParsersToFile(java.util.Properties[], java.lang.String)"),
	new java.rmi.server.Operation("boolean setEventParser(java.util.Properties)"),
	new java.rmi.server.Operation("boolean setEventParsers(java.util.Properties[], boolean)")
    };
    
    /**
     * Returns a copy so callers cannot replace entries of the shared static array.
     */
    public java.rmi.server.Operation[] getOperations() {
	return operations.clone();
    }
    
    public void dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall call,
			 int opnum, long hash)
	throws java.lang.Exception
    {
	// A negative opnum means the caller identified the method by hash. Each known hash maps to one
	// index, and an unknown hash is rejected before any argument is read.
	if (opnum < 0) {
	    if (hash == 220887275176242374L) {
		opnum = 0;
	    } else if (hash == -1091371574983429552L) {
		opnum = 1;
	    } else if (hash == 548041952976175935L) {
		opnum = 2;
	    } else if (hash == -6056947466233830916L) {
		opnum = 3;
	    } else if (hash == 6542006235579276503L) {
		opnum = 4;
	    } else if (hash == -6332132690391215607L) {
		opnum = 5;
	    } else if (hash == 3984331948149783607L) {
		opnum = 6;
	    } else {
		throw new java.rmi.UnmarshalException("invalid method hash");
	    }
	} else {
	    if (hash != interfaceHash)
		throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
	}

	// The cast succeeds only for EventParserAPIImpl objects; any other object ends dispatch with
	// ClassCastException.
	EventParserAPIImpl server = (EventParserAPIImpl) obj;
	switch (opnum) {
	case 0:
	{
	    // There are no arguments to read, but the input stream is still released before the method
	    // runs.
	    call.releaseInputStream();
	    server.deleteAllEventParsers();
	    try {
		// Requesting the result stream with true sends a normal-return reply, and void methods
		// write nothing after it.
		java.io.ObjectOutput out = call.getResultStream(true);
	    } catch (java.io.IOException e) {
		throw new java.rmi.MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	case 1:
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
		// Released in finally so the stream is freed even when unmarshalling fails, and the server
		// method then runs with input already released.
		call.releaseInputStream();
	    }
	    // An exception here propagates out of dispatch before any result stream is opened.
	    boolean $result = server.deleteEventParser($param_String_1);
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		out.writeBoolean($result);
	    } catch (java.io.IOException e) {
		throw new java.rmi.MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	case 2:
	{
	    java.lang.String[] $param_arrayOf_String_1;
	    boolean $param_boolean_2;
	    try {
		java.io.ObjectInput in = call.getInputStream();
		// The array and the flag are read in the same order the caller wrote them.
		$param_arrayOf_String_1 = (java.lang.String[]) in.readObject();
		$param_boolean_2 = in.readBoolean();
	    } catch (java.io.IOException e) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		call.releaseInputStream();
	    }
	    server.enableParsers($param_arrayOf_String_1, $param_boolean_2);
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
	    } catch (java.io.IOException e) {
		throw new java.rmi.MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	case 3:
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
		call.releaseInputStream();
	    }
	    java.util.Properties[] $result = server.getEventParsersFromFile($param_String_1);
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		// Written with writeObject, so a null array from the server method reaches the caller as
		// null.
		out.writeObject($result);
	    } catch (java.io.IOException e) {
		throw new java.rmi.MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	case 4:
	{
	    java.util.Properties[] $param_arrayOf_Properties_1;
	    java.lang.String $param_String_2;
	    try {
		java.io.ObjectInput in = call.getInputStream();
		$param_arrayOf_Properties_1 = (java.util.Properties[]) in.readObject();
		$param_String_2 = (java.lang.String) in.readObject();
	    } catch (java.io.IOException e) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		call.releaseInputStream();
	    }
	    boolean $result = server.saveEventParsersToFile($param_arrayOf_Properties_1, $param_String_2);
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		// Primitive boolean results go out with writeBoolean, not as objects.
		out.writeBoolean($result);
	    } catch (java.io.IOException e) {
		throw new java.rmi.MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	case 5:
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
	    boolean $result = server.setEventParser($param_Properties_1);
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		out.writeBoolean($result);
	    } catch (java.io.IOException e) {
		throw new java.rmi.MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	case 6:
	{
	    java.util.Properties[] $param_arrayOf_Properties_1;
	    boolean $param_boolean_2;
	    try {
		java.io.ObjectInput in = call.getInputStream();
		$param_arrayOf_Properties_1 = (java.util.Properties[]) in.readObject();
		$param_boolean_2 = in.readBoolean();
	    } catch (java.io.IOException e) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
	    } catch (java.lang.ClassNotFoundException e) {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		call.releaseInputStream();
	    }
	    boolean $result = server.setEventParsers($param_arrayOf_Properties_1, $param_boolean_2);
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		out.writeBoolean($result);
	    } catch (java.io.IOException e) {
		throw new java.rmi.MarshalException("error marshalling return", e);
	    }
	    break;
	}
	    
	default:
	    // Reached for any opnum outside 0 to 6, including a non-negative number that passed the
	    // interface hash check.
	    throw new java.rmi.UnmarshalException("invalid method number");
	}
    }
}
