/*
 * Server-side RMI dispatcher for ThinEventAPIImpl. It takes an incoming RemoteCall, works out
 * which operation it names, reads the arguments from the call's input stream, invokes the matching
 * method on the target object, and writes the return value to the result stream. The operations
 * array lists nine signatures in the same order as the switch cases, so an array index and its
 * case number must stay aligned. A negative opnum selects the operation by method hash. A
 * non-negative opnum is used directly, but only after the interface hash matches. Exceptions
 * thrown by the invoked method are not caught here and propagate out of dispatch.
 */
package com.adventnet.nms.fe.event;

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
import java.util.Properties;
import java.util.Vector;

public final class ThinEventAPIImpl_Skel implements Skeleton {

    /**
     * An entry's position in this array is the operation number that dispatch switches on.
     */
    private static final Operation[] operations = {
	new Operation("int getCleanEventInterval(java.lang.String)"),
	new Operation("java.util.Vector getCompleteList()"),
	new Operation("int getEventWindowSize(java.lang.String)"),
	new Operation("java.util.Vector getObjectNamesWithProps(java.util.Properties)"),
	new Operation("java.util.Vector getObjects(java.lang.String, java.lang.String, java.util.Properties)"),
	new Operation("java.util.Properties getPropertiesOfObject(java.lang.String)"),
	new Operation("int getTotalEventCount(java.lang.String)"),
	new Operation("int getTrapPort(java.lang.String)[]"),
	new Operation("void setCleanEventInterval(java.lang.String, int)")
    };
    
    /**
     * Checked against the caller's hash only when an explicit operation number is sent; a mismatch
     * means client and server disagree on the interface.
     */
    private static final long interfaceHash = 8313303203582970735L;

    public void dispatch(Remote obj, RemoteCall call, int opnum, long hash) throws Exception
    {
	// A negative opnum means the operation is resolved from the method hash. Each known constant
	// maps to one index from 0 to 8, and an unknown hash is rejected before any argument is read.
	if (opnum < 0) {
	    if (hash == 2621485215077792429L) {
		opnum = 0;
	    } else if (hash == 7759144329937907649L) {
		opnum = 1;
	    } else if (hash == -741318345286368127L) {
		opnum = 2;
	    } else if (hash == 5605228135763525714L) {
		opnum = 3;
	    } else if (hash == -352275205214725932L) {
		opnum = 4;
	    } else if (hash == -3623265860312733156L) {
		opnum = 5;
	    } else if (hash == -3246440364127682666L) {
		opnum = 6;
	    } else if (hash == 2335496746996965206L) {
		opnum = 7;
	    } else if (hash == -6917698813990366643L) {
		opnum = 8;
	    } else {
		throw new UnmarshalException("invalid method hash");
	    }
	} else {
	    if (hash != interfaceHash)
		throw new SkeletonMismatchException("interface hash mismatch");
	}

	// The cast throws ClassCastException if the object this skeleton was given is not a
	// ThinEventAPIImpl.
	ThinEventAPIImpl server = (ThinEventAPIImpl) obj;
	switch (opnum) {
	case 0: // getCleanEventInterval(String)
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
		// The finally block releases the input stream whether or not reading succeeded, and always
		// before the server method runs.
		call.releaseInputStream();
	    }
	    int $result = server.getCleanEventInterval($param_String_1);
	    try {
		// Passing true marks a normal return. The int result is then written with writeInt rather
		// than as an object, matching how it must be read back.
		ObjectOutput out = call.getResultStream(true);
		out.writeInt($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 1: // getCompleteList()
	{
	    // This operation takes no arguments, so the input stream is released at once without
	    // reading.
	    call.releaseInputStream();
	    // This dispatches to the no-argument overload, so the userName variant of getCompleteList
	    // is not reached through this case.
	    Vector $result = server.getCompleteList();
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 2: // getEventWindowSize(String)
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
	    // An NmsStorageException from this call is not caught here and leaves dispatch as is.
	    int $result = server.getEventWindowSize($param_String_1);
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeInt($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 3: // getObjectNamesWithProps(Properties)
	{
	    Properties $param_Properties_1;
	    try {
		ObjectInput in = call.getInputStream();
		$param_Properties_1 = (Properties) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		call.releaseInputStream();
	    }
	    // This calls the overload without userName, since the wire signature carries only
	    // Properties.
	    Vector $result = server.getObjectNamesWithProps($param_Properties_1);
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 4: // getObjects(String, String, Properties)
	{
	    String $param_String_1;
	    String $param_String_2;
	    Properties $param_Properties_3;
	    try {
		ObjectInput in = call.getInputStream();
		$param_String_1 = (String) in.readObject();
		$param_String_2 = (String) in.readObject();
		$param_Properties_3 = (Properties) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		call.releaseInputStream();
	    }
	    // The three arguments were read in declaration order: first String, second String, then
	    // Properties.
	    Vector $result = server.getObjects($param_String_1,
					       $param_String_2,
					       $param_Properties_3);
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 5: // getPropertiesOfObject(String)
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
	    // This resolves to the one-argument overload of getPropertiesOfObject on the server
	    // object.
	    Properties $result = server.getPropertiesOfObject($param_String_1);
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 6: // getTotalEventCount(String)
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
	    int $result = server.getTotalEventCount($param_String_1);
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeInt($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 7: // getTrapPort(String)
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
	    int[] $result = server.getTrapPort($param_String_1);
	    try {
		ObjectOutput out = call.getResultStream(true);
		// An int array is serialized as an object, so writeObject is used here. A null array from
		// a missing handle is written as null.
		out.writeObject($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	case 8: // setCleanEventInterval(String, int)
	{
	    String $param_String_1;
	    int $param_int_2;
	    try {
		ObjectInput in = call.getInputStream();
		$param_String_1 = (String) in.readObject();
		// The int argument follows the String on the stream and is read with readInt, as a
		// primitive.
		$param_int_2 = in.readInt();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		call.releaseInputStream();
	    }
	    server.setCleanEventInterval($param_String_1,
					 $param_int_2);
	    try {
		// A void method still opens the result stream so the client receives a normal-return
		// header; nothing is written after it.
		call.getResultStream(true);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}

	default:
	    // This is reached only for a non-negative opnum above 8, since hash resolution always
	    // yields 0 through 8.
	    throw new UnmarshalException("invalid method number");
	}
    }

    public Operation[] getOperations() {
	// Returns a copy so callers cannot replace or reorder entries in the shared static array.
	return operations.clone();
    }
}
