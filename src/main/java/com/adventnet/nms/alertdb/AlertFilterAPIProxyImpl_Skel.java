/*
 * Receives remote calls on the server side and routes each one to a method of an
 * AlertFilterAPIProxyImpl instance. dispatch first works out which operation is wanted. It uses
 * either a method hash or an operation number that is checked against the interface hash. It then
 * reads that operation's arguments from the call's input stream, releases the stream, invokes the
 * server method and writes any result to the result stream. Stream failures while reading become
 * UnmarshalException, and failures while writing the return become MarshalException.
 */
package com.adventnet.nms.alertdb;

import com.adventnet.nms.eventdb.FilterAction;
import com.adventnet.nms.server.FilterObject;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

public final class AlertFilterAPIProxyImpl_Skel implements Skeleton {
    /**
     * Index i holds the signature of the method that dispatch runs for opnum i. For example, index
     * 3 is getCompleteList, which case 3 handles. Reordering this table without reordering the
     * switch cases breaks the pairing reported by getOperations.
     */
    private static final Operation[] operations = new Operation[] {
        new Operation("boolean deleteFilterActions(java.lang.String, java.lang.String[])"), 
        new Operation("boolean deleteFilters(java.lang.String[])"), 
        new Operation("void enableFilters(java.lang.String[], boolean)"), 
        new Operation("com.adventnet.nms.server.FilterObject getCompleteList()[]"), 
        new Operation("com.adventnet.nms.server.FilterObject getFilters(java.lang.String[])[]"), 
        new Operation("com.adventnet.nms.server.FilterObject getFiltersFromFile(java.lang.String)[]"), 
        new Operation("boolean saveFiltersToFile(com.adventnet.nms.server.FilterObject[], java.lang.String)"), 
        new Operation("boolean setFilterActions(java.lang.String, com.adventnet.nms.eventdb.FilterAction[], boolean)"), 
        new Operation("boolean setFilters(com.adventnet.nms.server.FilterObject[])")
    };
    
    /**
     * Compared with the caller's hash only when a non-negative operation number is supplied. A
     * mismatch is reported as SkeletonMismatchException before any argument is read.
     */
    private static final long interfaceHash = 2054618227237415647L;
    
    /**
     * obj must be an AlertFilterAPIProxyImpl, or the cast below throws ClassCastException.
     * Exceptions thrown by the invoked server method are not caught here, so they propagate to
     * whoever called dispatch.
     */
    public void dispatch(Remote obj, RemoteCall call, int opnum, long hash)
      throws Exception
    {
	// a negative opnum means the operation is identified by its method hash
	if (opnum < 0) {
	    // Each recognised hash is turned into the index of its signature in operations, so the
	    // single switch below serves both ways of naming an operation. An unrecognised hash is
	    // rejected before obj is touched.
	    if (hash == 2385160678460269068L) {
		opnum = 0;
	    } else if (hash == 5261108075326224623L) {
		opnum = 1;
	    } else if (hash == 8499157939142304961L) {
		opnum = 2;
	    } else if (hash == 1065985892297048059L) {
		opnum = 3;
	    } else if (hash == -8652781864968134656L) {
		opnum = 4;
	    } else if (hash == 3442142686821296107L) {
		opnum = 5;
	    } else if (hash == 8357099646547656026L) {
		opnum = 6;
	    } else if (hash == -8915607807840519498L) {
		opnum = 7;
	    } else if (hash == 1290805254211994400L) {
		opnum = 8;
	    } else {
		throw new UnmarshalException("invalid method hash");
	    }
	} else {
	    if (hash != interfaceHash)
		throw new SkeletonMismatchException("interface hash mismatch");
	}

	// The cast happens only after the operation has been validated, so a bad hash or interface
	// hash fails with an RMI exception rather than a ClassCastException.
	AlertFilterAPIProxyImpl server = (AlertFilterAPIProxyImpl) obj;
	switch (opnum) {
	case 0:
	    {
		String $param_String_1;
		String[] $param_arrayOf_String_2;
		try {
		    ObjectInput in = call.getInputStream();
		    // Arguments are read in the order they appear in the signature. Reading them in a
		    // different order would cast the wrong object and fail with ClassCastException.
		    $param_String_1 = (String) in.readObject();
		    $param_arrayOf_String_2 = (String[]) in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    // Releasing in finally closes the input side whether or not reading succeeded, and
		    // always before the server method runs.
		    call.releaseInputStream();
		}
		boolean $result = server.deleteFilterActions($param_String_1, $param_arrayOf_String_2);
		try {
		    // Passing true marks the reply as a normal return. The boolean result is written as a
		    // primitive, not wrapped in an object.
		    ObjectOutput out = call.getResultStream(true);
		    out.writeBoolean($result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	case 1:
	    {
		String[] $param_arrayOf_String_1;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_arrayOf_String_1 = (String[]) in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		boolean $result = server.deleteFilters($param_arrayOf_String_1);
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeBoolean($result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	case 2:
	    {
		String[] $param_arrayOf_String_1;
		boolean $param_boolean_2;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_arrayOf_String_1 = (String[]) in.readObject();
		    // The flag arrives as a primitive after the array, so it must be read with readBoolean
		    // and only after the array has been consumed.
		    $param_boolean_2 = in.readBoolean();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.enableFilters($param_arrayOf_String_1, $param_boolean_2);
		try {
		    // A void method writes nothing, but the result stream is still opened to signal that
		    // the call completed normally.
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	case 3:
	    {
		// getCompleteList takes no arguments, so the input stream is released without being read.
		call.releaseInputStream();
		FilterObject[] $result = server.getCompleteList();
		try {
		    ObjectOutput out = call.getResultStream(true);
		    // The whole array goes out as one serialized object. A null result is written as null
		    // rather than as an empty array.
		    out.writeObject($result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	case 4:
	    {
		String[] $param_arrayOf_String_1;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_arrayOf_String_1 = (String[]) in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		FilterObject[] $result = server.getFilters($param_arrayOf_String_1);
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	case 5:
	    {
		String $param_String_1;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_String_1 = (String) in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		FilterObject[] $result = server.getFiltersFromFile($param_String_1);
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	case 6:
	    {
		FilterObject[] $param_arrayOf_FilterObject_1;
		String $param_String_2;
		try {
		    ObjectInput in = call.getInputStream();
		    // The FilterObject class must be loadable on this side. Otherwise readObject throws
		    // ClassNotFoundException, which is rethrown as UnmarshalException.
		    $param_arrayOf_FilterObject_1 = 
			(FilterObject[]) in.readObject();
		    $param_String_2 = (String) in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		boolean $result = server.saveFiltersToFile($param_arrayOf_FilterObject_1, $param_String_2);
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeBoolean($result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	case 7:
	    {
		String $param_String_1;
		FilterAction[] $param_arrayOf_FilterAction_2;
		boolean $param_boolean_3;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_String_1 = (String) in.readObject();
		    $param_arrayOf_FilterAction_2 = 
			(FilterAction[]) in.readObject();
		    // The primitive flag follows the FilterAction array, mirroring the parameter order of
		    // setFilterActions.
		    $param_boolean_3 = in.readBoolean();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		boolean $result = server.setFilterActions($param_String_1, $param_arrayOf_FilterAction_2, $param_boolean_3);
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeBoolean($result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	case 8:
	    {
		FilterObject[] $param_arrayOf_FilterObject_1;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_arrayOf_FilterObject_1 = 
			(FilterObject[]) in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		// The result of setFilters is sent back exactly as the server returned it, with no further
		// checks.
		boolean $result = server.setFilters($param_arrayOf_FilterObject_1);
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeBoolean($result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	default:
	    // Reached only when a caller passes an operation number of 9 or more together with the
	    // correct interface hash. Numbers derived from a hash always fall between 0 and 8.
	    throw new UnmarshalException("invalid method number");
	}
    }
    
    public Operation[] getOperations() {
	// A clone is returned so that callers cannot replace entries in the shared static table. The
	// Operation objects themselves are still shared.
	return operations.clone();
    }
}
