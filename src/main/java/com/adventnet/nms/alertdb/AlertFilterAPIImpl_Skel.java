/*
 * RMI server skeleton that turns an incoming call on AlertFilterAPIImpl into a local method call.
 * It identifies the method, unmarshals the arguments from the call's input stream, invokes the
 * implementation and marshals the result back. The operations table and the case numbers in
 * dispatch share one order, from 0 for deleteFilterActions to 8 for setFilters. A call arrives
 * either with an operation index, checked against the interface hash, or with a negative index and
 * a per-method hash that selects the index. Exceptions thrown by the implementation are not caught
 * here; they leave dispatch for the RMI runtime to handle.
 */
package com.adventnet.nms.alertdb;

public final class AlertFilterAPIImpl_Skel implements java.rmi.server.Skeleton
{
    /**
     * Method signatures listed in operation-number order. The index a caller sends selects the
     * entry at that position, and each dispatch case number must match it.
     */
    private static final java.rmi.server.Operation[] operations = { 
	new java.rmi.server.Operation("boolean deleteFilterActions(java.lang.String, java.lang.String[])"),
	new java.rmi.server.Operation("boolean deleteFilters(java.lang.String[])"),
	new java.rmi.server.Operation("void enableFilters(java.lang.String[], boolean)"),
	new java.rmi.server.Operation("com.adventnet.nms.server.FilterObject getCompleteList()[]"),
	new java.rmi.server.Operation("com.adventnet.nms.server.FilterObject getFilters(java.lang.String[])[]"),
	new java.rmi.server.Operation("com.adventnet.nms.server.FilterObject getFiltersFromFile(java.lang.String)[]"),
	new java.rmi.server.Operation("boolean saveFiltersToFile(com.adventnet.nms.server.FilterObject[], java.lang.String)"),
	new java.rmi.server.Operation("boolean setFilterActions(java.lang.String, com.adventnet.nms.eventdb.FilterAction[], boolean)"),
	new java.rmi.server.Operation("boolean setFilters(com.adventnet.nms.server.FilterObject[])")
    };
    
    /**
     * When a numbered operation arrives, this is compared with the caller's hash. A different
     * value means the caller's interface definition differs from this one, and the call is
     * refused.
     */
    private static final long interfaceHash = 2054618227237415647L;
    
    
    public java.rmi.server.Operation[] getOperations()
    {
	// Returns a copy so a caller cannot replace entries in the shared static table.
	return operations.clone();
    }
    
    public void dispatch(java.rmi.Remote remoteObject, java.rmi.server.RemoteCall remoteCall, int operationId, long hash)
	throws java.lang.Exception
    {
	// A negative operation number means the caller identified the method by its own hash. Each
	// known hash maps to the index of the matching entry in operations, and any other hash is
	// rejected.
	if (operationId < 0)
        {
            if (hash == 2385160678460269068L)
            {
                operationId = 0;
            }
            else if (hash == 5261108075326224623L)
            {
                operationId = 1;
            }
            else if (hash == 8499157939142304961L)
            {
                operationId = 2;
            }
            else if (hash == 1065985892297048059L)
            {
                operationId = 3;
            }
            else if (hash == -8652781864968134656L)
            {
                operationId = 4;
            }
            else if (hash == 3442142686821296107L)
            {
                operationId = 5;
            }
            else if (hash == 8357099646547656026L)
            {
                operationId = 6;
            }
            else if (hash == -8915607807840519498L)
            {
                operationId = 7;
            }
            else if (hash == 1290805254211994400L)
            {
                operationId = 8;
            }
            else
            {
                throw new java.rmi.UnmarshalException("invalid method hash");
            }
        }
        else
        {
            // With a non-negative number, only the interface-wide hash is checked here; the number
            // itself is validated by the switch's default case.
            if (hash != interfaceHash)
                throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
        }
        
	// The cast requires the remote object to be this implementation class; any other type fails
	// with ClassCastException before an argument is read.
	com.adventnet.nms.alertdb.AlertFilterAPIImpl server = (com.adventnet.nms.alertdb.AlertFilterAPIImpl) remoteObject;
	switch (operationId) 
	{
	case 0:
	{
	    java.lang.String filterName;
	    java.lang.String[] actionNames;
	    try
	    {
		// Arguments are read in the method's parameter order. The finally block releases the input
		// stream whether or not reading succeeds, and always before the server method runs.
		java.io.ObjectInput objstream = remoteCall.getInputStream();
		filterName = (java.lang.String)objstream.readObject();
		actionNames = (java.lang.String[])objstream.readObject();
	    }
	    catch (java.io.IOException e)
	    {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
	    }
	    catch (java.lang.ClassNotFoundException e)
	    {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
	    }
	    finally
	    {
		remoteCall.releaseInputStream();
	    }
	    // An exception from the implementation leaves dispatch here, before any result stream is
	    // opened.
	    boolean result = server.deleteFilterActions(filterName, actionNames);
	    try
	    {
		// getResultStream(true) marks the reply as a normal return, and the boolean is written as
		// a primitive rather than an object.
		java.io.ObjectOutput objstream = remoteCall.getResultStream(true);
		objstream.writeBoolean(result);
	    }
	    catch (java.io.IOException e)
	    {
		throw new java.rmi.MarshalException("error marshalling return", e);
	    }
	    break;
	}
	case 1:
	{
	    java.lang.String[] filterNames;
	    try
	    {
		java.io.ObjectInput objstream = remoteCall.getInputStream();
		filterNames = (java.lang.String[])objstream.readObject();
	    }
	    catch (java.io.IOException e)
	    {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
	    }
	    catch (java.lang.ClassNotFoundException e)
	    {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
	    }
	    finally
	    {
		remoteCall.releaseInputStream();
	    }
	    boolean result = server.deleteFilters(filterNames);
	    try
	    {
		java.io.ObjectOutput objstream = remoteCall.getResultStream(true);
		objstream.writeBoolean(result);
	    }
	    catch (java.io.IOException e)
	    {
		throw new java.rmi.MarshalException("error marshalling return", e);
	    }
	    break;
	}
	case 2:
	{
	    java.lang.String[] filterNames;
	    boolean enable;
	    try
	    {
		java.io.ObjectInput objstream = remoteCall.getInputStream();
		filterNames = (java.lang.String[])objstream.readObject();
		// enable is read as a primitive boolean after the array object, matching the parameter
		// order.
		enable = objstream.readBoolean();
	    }
	    catch (java.io.IOException e)
	    {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
	    }
	    catch (java.lang.ClassNotFoundException e)
	    {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
	    }
	    finally
	    {
		remoteCall.releaseInputStream();
	    }
	    server.enableFilters(filterNames, enable);
	    try
	    {
		// The void method still opens a result stream, so the caller receives a normal return that
		// carries no value.
		remoteCall.getResultStream(true);
	    }
	    catch (java.io.IOException e)
	    {
		throw new java.rmi.MarshalException("error marshalling return", e);
	    }
	    break;
	}
	case 3:
	{
	    // getCompleteList takes no arguments, so the input stream is released without being read.
	    remoteCall.releaseInputStream();
	    com.adventnet.nms.server.FilterObject[] result = server.getCompleteList();
	    try
	    {
		java.io.ObjectOutput objstream = remoteCall.getResultStream(true);
		// The array is written as an object, so a null result, returned when no filters exist,
		// reaches the caller as null.
		objstream.writeObject(result);
	    }
	    catch (java.io.IOException e)
	    {
		throw new java.rmi.MarshalException("error marshalling return", e);
	    }
	    break;
	}
	case 4:
	{
	    java.lang.String[] filterNames;
	    try
	    {
		java.io.ObjectInput objstream = remoteCall.getInputStream();
		filterNames = (java.lang.String[])objstream.readObject();
	    }
	    catch (java.io.IOException e)
	    {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
	    }
	    catch (java.lang.ClassNotFoundException e)
	    {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
	    }
	    finally
	    {
		remoteCall.releaseInputStream();
	    }
	    com.adventnet.nms.server.FilterObject[] result = server.getFilters(filterNames);
	    try
	    {
		java.io.ObjectOutput objstream = remoteCall.getResultStream(true);
		objstream.writeObject(result);
	    }
	    catch (java.io.IOException e)
	    {
		throw new java.rmi.MarshalException("error marshalling return", e);
	    }
	    break;
	}
	case 5:
	{
	    java.lang.String fileName;
	    try
	    {
		java.io.ObjectInput objstream = remoteCall.getInputStream();
		fileName = (java.lang.String)objstream.readObject();
	    }
	    catch (java.io.IOException e)
	    {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
	    }
	    catch (java.lang.ClassNotFoundException e)
	    {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
	    }
	    finally
	    {
		remoteCall.releaseInputStream();
	    }
	    com.adventnet.nms.server.FilterObject[] result = server.getFiltersFromFile(fileName);
	    try
	    {
		java.io.ObjectOutput objstream = remoteCall.getResultStream(true);
		objstream.writeObject(result);
	    }
	    catch (java.io.IOException e)
	    {
		throw new java.rmi.MarshalException("error marshalling return", e);
	    }
	    break;
	}
	case 6:
	{
	    com.adventnet.nms.server.FilterObject[] filters;
	    java.lang.String fileName;
	    try
	    {
		java.io.ObjectInput objstream = remoteCall.getInputStream();
		// The filter array must be read before the file name to match the order of the parameters.
		filters = (com.adventnet.nms.server.FilterObject[])objstream.readObject();
		fileName = (java.lang.String)objstream.readObject();
	    }
	    catch (java.io.IOException e)
	    {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
	    }
	    catch (java.lang.ClassNotFoundException e)
	    {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
	    }
	    finally
	    {
		remoteCall.releaseInputStream();
	    }
	    boolean result = server.saveFiltersToFile(filters, fileName);
	    try
	    {
		java.io.ObjectOutput objstream = remoteCall.getResultStream(true);
		objstream.writeBoolean(result);
	    }
	    catch (java.io.IOException e)
	    {
		throw new java.rmi.MarshalException("error marshalling return", e);
	    }
	    break;
	}
	case 7:
	{
	    java.lang.String filterName;
	    com.adventnet.nms.eventdb.FilterAction[] actions;
	    boolean clear;
	    try
	    {
		java.io.ObjectInput objstream = remoteCall.getInputStream();
		filterName = (java.lang.String)objstream.readObject();
		actions = (com.adventnet.nms.eventdb.FilterAction[])objstream.readObject();
		// clear is read last, as a primitive, after the two objects.
		clear = objstream.readBoolean();
	    }
	    catch (java.io.IOException e)
	    {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
	    }
	    catch (java.lang.ClassNotFoundException e)
	    {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
	    }
	    finally
	    {
		remoteCall.releaseInputStream();
	    }
	    boolean result = server.setFilterActions(filterName, actions, clear);
	    try
	    {
		java.io.ObjectOutput objstream = remoteCall.getResultStream(true);
		objstream.writeBoolean(result);
	    }
	    catch (java.io.IOException e)
	    {
		throw new java.rmi.MarshalException("error marshalling return", e);
	    }
	    break;
	}
	case 8:
	{
	    com.adventnet.nms.server.FilterObject[] filters;
	    try
	    {
		java.io.ObjectInput objstream = remoteCall.getInputStream();
		filters = (com.adventnet.nms.server.FilterObject[])objstream.readObject();
	    }
	    catch (java.io.IOException e)
	    {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
	    }
	    catch (java.lang.ClassNotFoundException e)
	    {
		throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
	    }
	    finally
	    {
		remoteCall.releaseInputStream();
	    }
	    boolean result = server.setFilters(filters);
	    try
	    {
		java.io.ObjectOutput objstream = remoteCall.getResultStream(true);
		objstream.writeBoolean(result);
	    }
	    catch (java.io.IOException e)
	    {
		throw new java.rmi.MarshalException("error marshalling return", e);
	    }
	    break;
	}
	default:
	    // Reached for a non-negative operation number outside 0 to 8 that passed the interface
	    // hash check.
	    throw new java.rmi.UnmarshalException("invalid method number");
	}
    }
}
